/**
 * Keeps a sprite's health bar widget (key 66) in step with its health component (key 14).
 * updateStatusIcon sizes the bar and places it above the sprite's shape, or drops keys when either
 * part is missing. updateHealthBar sets the fill and colour from the share of health left, and
 * removes the bar once hp reaches zero.
 */
public final class BarPainter {
    public static final int capacity = Sprite.doubleCellSize;

    public static final void updateStatusIcon(Sprite sprite) {
        int widget = sprite.getValue(66);
        int healthComponent = sprite.lookupValue(14);

        if (widget == -1) {
            sprite.removeKey(17);
            if (healthComponent == -1) {
                sprite.deleteKey(66);
            }
        }

        if (widget != -1 && healthComponent != -1) {
            ProgressBar.setWidth(widget, 26);
            ProgressBar.setHeight(widget, 6);
            ProgressBar.setPadX(widget, 2);
            ProgressBar.setPadY(widget, 2);
            ProgressBar.setColor(widget, TextPanel.packRgb(0, 0, 0));

            int shape;
            if ((shape = sprite.lookupValue(18)) != -1) {
                int height = WordFixer.getSecondWord(shape);
                height = MapManager.scaleForScreenHeight(height);
                height = MapManager.fixedToPixels(height);
                // Lifts the bar above the shape with 13 pixels of margin, so a shape 20 pixels
                // high gives a y offset of -33.
                int offsetY = -height - 7 - 6;
                ProgressBar.setX(widget, -13);
                ProgressBar.setY(widget, offsetY);
                return;
            }

            ProgressBar.setX(widget, -13);
            ProgressBar.setY(widget, -17);
        }
    }

    public static final void updateHealthBar(Sprite sprite, int base) {
        int widget = sprite.getValue(66);
        if (widget == -1) return;

        int healthComponent = sprite.lookupValue(14);
        if (healthComponent == -1) return;

        int hp = Health.getHp(healthComponent);
        // Integer percentage: 40 of 120 hp gives 33, which picks the middle colour, since only
        // values below 33 count as low.
        int percent = hp * 100 / Health.getMaxHp(healthComponent);
        int fullColor = TextPanel.packRgb(255, 192, 0);
        int midColor = TextPanel.packRgb(255, 138, 0);
        int lowColor = TextPanel.packRgb(222, 73, 0);
        int color = percent < 33 ? lowColor : percent < 66 ? midColor : fullColor;

        if (hp > 0) {
            // The percentage is stored shifted left 10 bits, so 40 percent becomes 40960.
            ProgressBar.setValue(widget, percent << 10);
            ProgressBar.setFillColor(widget, color);
            if (readBarValue(base) != 0) {
                // At 40 percent the fill is 10 pixels wide, so the bar starts 5 left of centre and
                // is 9 wide, 4 of them padding.
                int fillWidth = 26 * percent / 100;
                int offsetX = -(fillWidth >> 1);
                ProgressBar.setX(widget, offsetX);
                ProgressBar.setWidth(widget, -offsetX + 4);
                return;
            }
        } else {
            // At zero or negative hp the bar goes away: key 17 is removed and key 66 deleted.
            sprite.removeKey(17);
            sprite.deleteKey(66);
        }
    }

    private static int readBarValue(int base) {
        return Sprite.slotValues[base + 1];
    }
}
