import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * packedSize holds the width in bits 0-11, the height in bits 12-23 and one load flag per bit in
 * 24-31. Sizes above 4095 spill into the next field.
 */
public final class TileImage
{
    private int packedSize;
    
    public Image image;
    
    public final int getWidth() {
        return this.packedSize & 0xFFF;
    }
    
    public final int getHeight() {
        return (this.packedSize & 0xFFF000) >>> 12;
    }
    
    /**
     * This overwrites the flags as well. setSize(100, 50) gives 0x32064.
     */
    private void setSize(final int n, final int n2) {
        this.packedSize = (n | n2 << 12);
    }
    
    /**
     * n must be 0-7 to stay inside the flag byte.
     */
    private void setFlag(final int n) {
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
     * setSize runs first because getRGB uses getWidth(), which is n3, as the scan length. The copy
     * is an alpha-enabled image marked with flag 0.
     */
    public TileImage(final TileImage tileImage, final int n, final int n2, final int n3, final int n4) {
        this.setSize(n3, n4);
        this.setFlag(0);
        final int[] rgb = new int[n3 * n4];
        tileImage.image.getRGB(rgb, 0, this.getWidth(), n, n2, n3, n4);
        this.image = Image.createRGBImage(rgb, n3, n4, true);
    }
    
    /**
     * The image is decoded only on the first load. Later calls only add their flag n.
     */
    public final void load(final byte[] array, final int n) {
        if (this.image == null) {
            this.image = Image.createImage(array, 0, array.length);
            this.setSize(this.image.getWidth(), this.image.getHeight());
        }
        this.setFlag(n);
    }
    
    /**
     * The image is dropped only when no flag is left.
     */
    public final void unload(final int n) {
        this.clearFlag(n);
        if (!this.hasAnyFlag()) {
            this.image = null;
        }
    }
    
    /**
     * The result depends only on whether an image is held, not on n.
     */
    public final boolean isUnloaded(final int n) {
        return this.image == null;
    }
    
    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    public final void draw(final Graphics graphics, final int n, final int n2) {
        this.drawFrame(graphics, n, n2, 20, 0);
    }
    
    public final void draw(final Graphics graphics, final int n, final int n2, final int n3) {
        this.drawFrame(graphics, n, n2, 20, n3);
    }
    
    public final void drawAt(final Graphics graphics, final int n, final int n2, final int n3) {
        this.drawFrame(graphics, n, n2, n3, 0);
    }
    
    /**
     * A non-zero n4 is a transform applied through drawRegion over the whole image. Zero uses a
     * plain drawImage.
     */
    public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (n4 != 0) {
            graphics.drawRegion(this.image, zeroOffsetX(), zeroOffsetY(), this.getWidth(), this.getHeight(), n4, n, n2, n3);
        }
        else {
            graphics.drawImage(this.image, n, n2, n3);
        }
    }
}
