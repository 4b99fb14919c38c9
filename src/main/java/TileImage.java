/*
 * Wraps an LCDUI Image and packs its width into bits 0–11, its height into bits 12–23 and up to
 * eight load flags into bits 24–31 of one int. load decodes the image only when none is held and
 * sets the caller's flag, and unload clears that flag and drops the image once no flag is left, so
 * each flag works as a hold on the shared image. All draw calls go through drawFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileImage
{
    private int packedSize;
    
    public Image image;
    
    public final int getWidth() {
        // Twelve bits limit each dimension to 4095. A 100 by 50 image packs as 100 | 50 << 12 =
        // 204900.
        return this.packedSize & 0xFFF;
    }
    
    public final int getHeight() {
        return (this.packedSize & 0xFFF000) >>> 12;
    }
    
    private void setSize(final int n, final int n2) {
        // This overwrites the flag bits too, so the callers set it before any flag.
        this.packedSize = (n | n2 << 12);
    }
    
    private void setFlag(final int n) {
        // Flag n lives at bit n + 24, so n must be 0 to 7.
        this.packedSize |= 1 << n + 24;
    }
    
    private void clearFlag(final int n) {
        this.packedSize &= ~(1 << n + 24);
    }
    
    public final boolean isFlagSet(final int n) {
        return (this.packedSize & 1 << n + 24) != 0x0;
    }
    
    public final boolean hasAnyFlag() {
        return (this.packedSize & 0xFF000000) != 0x0;
    }
    
    private static int zeroOffsetX() {
        return 0;
    }
    
    private static int zeroOffsetY() {
        return 0;
    }
    
    public TileImage() {
    }
    
    public TileImage(final byte[] array) {
        this.load(array, 0);
    }
    
    /**
     * setSize runs first because getRGB uses getWidth(), the new width, as the scan length. The copy
     * is an alpha-enabled image marked with flag 0.
     */
    public TileImage(final TileImage source, final int x, final int y, final int width, final int height) {
        this.setSize(width, height);
        this.setFlag(0);
        final int[] rgb = new int[width * height];
        source.image.getRGB(rgb, 0, this.getWidth(), x, y, width, height);
        this.image = Image.createRGBImage(rgb, width, height, true);
    }
    
    public final void load(final byte[] array, final int n) {
        if (this.image == null) {
            // A later load with another flag only adds that flag and ignores the bytes.
            this.image = Image.createImage(array, 0, array.length);
            this.setSize(this.image.getWidth(), this.image.getHeight());
        }
        this.setFlag(n);
    }
    
    public final void unload(final int n) {
        this.clearFlag(n);
        if (!this.hasAnyFlag()) {
            this.image = null;
        }
    }
    
    public final boolean isUnloaded(final int n) {
        // The flag argument is not used; the result depends only on whether any image is held.
        return this.image == null;
    }
    
    public final void draw(final Graphics graphics, final int x, final int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        this.drawFrame(graphics, x, y, 20, 0);
    }
    
    public final void draw(final Graphics graphics, final int x, final int y, final int transform) {
        this.drawFrame(graphics, x, y, 20, transform);
    }
    
    public final void drawAt(final Graphics graphics, final int x, final int y, final int anchor) {
        this.drawFrame(graphics, x, y, anchor, 0);
    }
    
    /**
     * A non-zero transform is applied through drawRegion over the whole image. Zero uses a
     * plain drawImage.
     */
    public final void drawFrame(final Graphics graphics, final int x, final int y, final int anchor, final int transform) {
        if (transform != 0) {
            graphics.drawRegion(this.image, zeroOffsetX(), zeroOffsetY(), this.getWidth(), this.getHeight(), transform, x, y, anchor);
        }
        else {
            graphics.drawImage(this.image, x, y, anchor);
        }
    }
}
