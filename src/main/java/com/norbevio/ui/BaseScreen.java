package com.norbevio.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The header and soft key bar of ThemedCanvas, for screens that also show a label above the bar.
 */
public abstract class BaseScreen extends ThemedCanvas {

    /**
     * Clears the screen and draws the header with the image below it.
     */
    public final void drawHeaderAndImage(Graphics g, Image image) {
        drawHeader(g, image);
    }

    /**
     * Draws the soft key bar with right on the right and left on the left.
     */
    public final void drawFooter(Graphics g, String right, String left, int menuColor, int textColor) {
        drawFooter(g, right, left, menuColor, textColor, true);
    }

    /**
     * Draws the soft key bar and clears the label row above it, for drawCenteredLabel.
     */
    public final void drawFooterWithHeight(Graphics g, String right, String left, int menuColor, int textColor) {
        drawFooter(g, right, left, menuColor, textColor, true);
        drawCenteredLabel(g, "");
    }

    /**
     * Draws the text centred in the row above the soft key bar, over what was there before.
     */
    public final void drawCenteredLabel(Graphics g, String text) {
        int top = getHeight() - 20 - smallFont.getHeight();
        g.setColor(0x000000);
        g.fillRect(0, top, getWidth(), smallFont.getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(smallFont);
        g.drawString(text, getWidth() / 2, top, Graphics.HCENTER | Graphics.TOP);
    }
}
