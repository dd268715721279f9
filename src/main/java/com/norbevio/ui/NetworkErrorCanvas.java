/*
 * Full-screen canvas shown when a network request fails. Each paint draws a black background, the
 * header image, the default picture below it, a half-transparent footer bar with the exit label,
 * and two centred lines of text looked up through app.getString. Key presses are only acted on for
 * the right soft key, which exits the app; left soft key names are matched but do nothing.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NorbeVio Canvas displayed if network request times out
 */
public final class NetworkErrorCanvas extends Canvas {

    //app instance
    private NorbeVio app;

    //Image to store the header
    private Image headerImage;

    //font object needed for drawString in canvas
    private static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Full-screen mode lets paint cover the whole display, including the bottom strip where the
     * footer bar and exit label are drawn.
     */
    public NetworkErrorCanvas(NorbeVio app) {
        this.app = app;
        this.setFullScreenMode(true);
    }

    /**
     * paints the Network error canvas
     */
    protected final void paint(javax.microedition.lcdui.Graphics g) {
        // Get canvas dimensions
        int width = this.getWidth();
        int height = this.getHeight();

        //set background to black
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        //Insert the header
        try {
            // A failed load is swallowed here.
            headerImage = Image.createImage("/header.png");
        } catch (Exception e) {
        }
        g.drawImage(headerImage, (width / 2), 0, Graphics.TOP
                | Graphics.HCENTER);

        Image defaultPic = null;
        try {
            defaultPic = Image.createImage("/default.png");
        } catch (Exception e) {
        }
        // The default picture's top edge sits at the header's height, so it starts right under the
        // header.
        g.drawImage(defaultPic, (width / 2), headerImage.getHeight(),
                Graphics.TOP | Graphics.HCENTER);

        // ARGB value with alpha 0x7f; drawRGB is called with processAlpha true, so the bar is
        // blended over what is already drawn.
        int fontFooterColour = 0x7fffff00;
        // One int per pixel of a width-by-20 strip, e.g. a 240-pixel-wide screen gives 4800
        // entries.
        int[] footer = new int[width * 20];
        for (int i = 0; i < footer.length; i++) {
            footer[i] = fontFooterColour;
        }
        // Scan length equals width and y is height - 20, so the bar fills exactly the bottom 20
        // rows.
        g.drawRGB(footer, 0, width, 0, (height - 20), width, 20, true);
        g.setColor(0xffffff);
        g.setFont(font);
        // Right-aligned 5 pixels in from the right edge, inside the footer bar.
        g.drawString(app.getString("exit"), (width - 5), (height - 20),
                Graphics.TOP | Graphics.RIGHT);

        //Display the error message
        g.setColor(0xffffff);
        // The two lines sit one font height above and one font height below the vertical middle,
        // leaving a line's gap between them.
        g.drawString(app.getString("networkError"), width / 2,
                height / 2 - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawString(app.getString("tryAgain"), width / 2, height / 2
                + font.getHeight(), Graphics.TOP | Graphics.HCENTER);

    }

    /**
     * handles events on key press
     */
    protected final void keyPressed(int keyCode) {
        // Device key names differ, so several names plus the raw code -7 are all treated as the
        // right soft key.
        if (getKeyName(keyCode).equals("SOFT2")
                || getKeyName(keyCode).equals("KEY_SOFTKEY2")
                || getKeyName(keyCode).equals("Right selection key")
                || keyCode == -7) {
            app.exitApp();
            //on left soft key press
        } else if (getKeyName(keyCode).equals("SOFT1")
                || getKeyName(keyCode).equals("KEY_SOFTKEY1")) {
        } else if (getKeyName(keyCode).equals("Left selection key")) {

        }
    }
}
