/**
 * Popup layout with an optional progress bar.
 */
public final class PopupLayout {

    public static final int capacity = Sprite.cellSize;

    /**
     * Updates popup layout.
     */
    public static final void layoutPopup(Sprite layout) {
        // The bar fields sit at the slot returned by getValue(66), and the countdown fields at the
        // slot returned by lookupValue(47); a -1 from either skips its part.
        int percentValue;
        int barSlot = layout.getValue(66);
        int slot2Index = layout.lookupValue(47);
        if (slot2Index != -1) {
            int iconSlot = layout.getValue(71);
            if (iconSlot != -1) {
                IconDrawer.setRectW(iconSlot, MapManager.pixelsToFixed(Camera.getScreenWidth()));
                IconDrawer.setRectH(iconSlot, MapManager.pixelsToFixed(Camera.getScreenHeight()));
            }
            int total = LoadingProgress.getTotal(slot2Index);
            // getTotal holds the starting count; 0 means the countdown has not begun, so nothing
            // is laid out.
            if (total == 0)
                return;
            int remaining = LoadingProgress.getRemaining(slot2Index);
            // With one item left, enable(66) runs and the method returns early, so the bar is not
            // updated on that pass.
            if (remaining == 1) {
                layout.enable(66);
                return;
            }
            // The bar is half the screen wide and centred: on a 240-pixel screen, barWidth is 120
            // and x is 120 - 60 = 60.
            int barWidth = Camera.getScreenWidth() >> 1;
            if (barSlot != -1) {
                ProgressBar.setX(barSlot, barWidth - (barWidth >> 1));
                ProgressBar.setY(barSlot, Camera.getScreenHeight() >> 1);
                ProgressBar.setWidth(barSlot, barWidth);
                ProgressBar.setHeight(barSlot, 2);
                ProgressBar.setFillColor(barSlot, TextPanel.packRgb(100, 100, 150));
                ProgressBar.setColor(barSlot, TextPanel.packRgb(50, 50, 75));
                // Multiplication and division bind before the shift, so the percentage is scaled
                // by 1024. ProgressBar.drawBar undoes that scaling. With total 10 and remaining 4:
                // 8 * 100 / 10 = 80, and 80 << 10 = 81920.
                percentValue = (total - remaining + 2) * 100 / total << 10;
                ProgressBar.setValue(barSlot, percentValue);
            }
        }
    }

}
