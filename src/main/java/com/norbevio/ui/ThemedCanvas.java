/*
 * Base for canvases sharing one look, with drawing helpers for subclasses: a black screen with the
 * /header.png banner and a centred logo, a coloured footer bar with two labels, two centred author
 * lines, and a grid of up to nine icons with left and right arrows. drawHeader records the banner
 * height that drawMenu uses to place the grid, so drawHeader must run first on the same canvas.
 * Each helper reads the canvas size afresh on every call.
 */
package com.norbevio.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ThemedCanvas extends Canvas {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private int width;
    private int height;
    private Image header;
    private int headerHeight;

    public final void drawHeader(Graphics g, Image logo) {
        width = getWidth();
        height = getHeight();

        // Filling the whole canvas wipes anything painted before this call.
        g.setColor(0x00000000);  // black
        g.fillRect(0,0,width,height);

        try {
            header = Image.createImage("/header.png");
        } catch (Exception e) {
        }
        headerHeight = header.getHeight();
        g.drawImage(header,width/2,0,Graphics.HCENTER|Graphics.TOP);
        g.drawImage(logo,width/2,header.getHeight(),Graphics.HCENTER|Graphics.TOP);
    }

    public final void drawFooter(Graphics g, String foot, String back, int color, int textColor, boolean active) {
        width = getWidth();
        height = getHeight();

        // One int per pixel of a 20-row bar, all set to the given colour; alpha processing is on,
        // so the colour's top byte sets transparency, e.g. 0x7FFF0000 gives half-transparent red.
        int[] foot_rgb = new int [20 * width];

        for (int index = 0; index < foot_rgb.length; index++) {
            foot_rgb[index] = color;
        }
        // With scanlength equal to width the array reads as 20 rows of width pixels, drawn over
        // the bottom 20 pixels of the canvas.
        g.drawRGB(foot_rgb,0,width,0,height-20,width,20,true);
        g.setColor(textColor);
        g.setFont(smallFont);
        // The foot label always sits at the right edge, 5 pixels in; the back label appears on the
        // left only when active is true.
        g.drawString(foot,width-5,height-20,Graphics.RIGHT|Graphics.TOP);
        if (active) {
            g.drawString(back,5,height-20,Graphics.LEFT|Graphics.TOP);
        }
    }

    public final void drawAuthor(Graphics g, String description, String author, int color) {
        width = getWidth();
        height = getHeight();

        g.setColor(color);
        g.setFont(smallFont);
        // Both lines are centred with their tops 70 and 50 pixels above the bottom; on a
        // 320-pixel-tall canvas that is y 250 and 270, above the footer starting at 300.
        g.drawString(description,width/2,height-70,Graphics.HCENTER|Graphics.TOP);
        g.drawString("by "+author,width/2,height-50,Graphics.HCENTER|Graphics.TOP);
    }

    /**
     * count picks the highlight: 1 to 9 leaves that grid icon clear while all the others get a
     * dark veil, 10 fills the previous arrow's box and 11 the next arrow's box with menuColor; any
     * other count veils every icon.
     */
    public final void drawMenu(Graphics g, Image[] icons, int count, boolean previous, boolean next, int menuColor) {
        width = getWidth();
        height = getHeight();

        int[] icon_rgb = new int [width * height];

        // semi-transparent black overlay for the icons that are not selected
        for (int index = 0; index < icon_rgb.length; index++) {
            icon_rgb[index] = 0x7f000000;
        }

        // Icons sit in a three-by-three grid with 15-pixel gaps, each offset taken from that
        // icon's own size, so the layout assumes equal icons. With 40x40 icons the columns start
        // at x 15, 70 and 125 and the rows at headerHeight plus 15, 70 and 125. Icons past the
        // ninth match no case and are not drawn.
        for (int index = 1; index <= icons.length; index++) {
            switch (index) {
                case 1  :
                    g.drawImage(icons[index-1],15,headerHeight+15,Graphics.LEFT|Graphics.TOP);
                    if (count != 1) {
                        g.drawRGB(icon_rgb,0,width,15,headerHeight+15,icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 2  :
                    g.drawImage(icons[index-1],30+icons[index-1].getWidth(),headerHeight+15,Graphics.LEFT|Graphics.TOP);
                    if (count != 2) {
                        g.drawRGB(icon_rgb,0,width,30+icons[index-1].getWidth(),headerHeight+15,icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 3  :
                    g.drawImage(icons[index-1],45+(icons[index-1].getWidth()*2),headerHeight+15,Graphics.LEFT|Graphics.TOP);
                    if (count != 3) {
                        g.drawRGB(icon_rgb,0,width,45+(icons[index-1].getWidth()*2),headerHeight+15,icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 4  :
                    g.drawImage(icons[index-1],15,headerHeight+30+icons[index-1].getHeight(),Graphics.LEFT|Graphics.TOP);
                    if (count != 4) {
                        g.drawRGB(icon_rgb,0,width,15,headerHeight+30+icons[index-1].getHeight(),icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 5  :
                    g.drawImage(icons[index-1],30+(icons[index-1].getWidth()),headerHeight+30+icons[index-1].getHeight(),Graphics.LEFT|Graphics.TOP);
                    if (count != 5) {
                        g.drawRGB(icon_rgb,0,width,30+icons[index-1].getWidth(),headerHeight+30+icons[index-1].getHeight(),icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 6  :
                    g.drawImage(icons[index-1],45+(icons[index-1].getWidth()*2),headerHeight+30+icons[index-1].getHeight(),Graphics.LEFT|Graphics.TOP);
                    if (count != 6) {
                        g.drawRGB(icon_rgb,0,width,45+icons[index-1].getWidth()*2,headerHeight+30+icons[index-1].getHeight(),icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 7  :
                    g.drawImage(icons[index-1],15,headerHeight+45+icons[index-1].getHeight()*2,Graphics.LEFT|Graphics.TOP);
                    if (count != 7) {
                        g.drawRGB(icon_rgb,0,width,15,headerHeight+45+icons[index-1].getHeight()*2,icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 8  :
                    g.drawImage(icons[index-1],30+(icons[index-1].getWidth()),headerHeight+45+icons[index-1].getHeight()*2,Graphics.LEFT|Graphics.TOP);
                    if (count != 8) {
                        g.drawRGB(icon_rgb,0,width,30+icons[index-1].getWidth(),headerHeight+45+icons[index-1].getHeight()*2,icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
                case 9  :
                    g.drawImage(icons[index-1],45+(icons[index-1].getWidth()*2),headerHeight+45+icons[index-1].getHeight()*2,Graphics.LEFT|Graphics.TOP);
                    if (count != 9) {
                        g.drawRGB(icon_rgb,0,width,45+icons[index-1].getWidth()*2,headerHeight+45+icons[index-1].getHeight()*2,icons[index-1].getWidth(),icons[index-1].getHeight(),true);
                    }
                    break;
            }
        }

        g.setColor(menuColor);
        
        if (previous) {
            // Left-pointing arrow inside a 20x30 box from x 20 to 40 and y height-65 to height-35,
            // its tip 50 pixels above the bottom.
            g.fillTriangle(40,height-65,40,height-35,20,height-50);

            // The highlight refills the buffer with menuColor and draws it over the arrow's whole
            // box; with alpha processing on, the colour's top byte decides how much of the arrow
            // shows through.
            if (count == 10) {
                for (int index = 0; index < icon_rgb.length; index++) {
                    icon_rgb[index] = menuColor;
                }
                g.drawRGB(icon_rgb,0,width,20,height-65,20,30,true);
            }
        }

        if (next) {
            // Mirror of the previous arrow, in the box from width-40 to width-20 and pointing
            // right.
            g.fillTriangle(width-40,height-65,width-40,height-35,width-20,height-50);
            if (count == 11) {
                for (int index = 0; index < icon_rgb.length; index++) {
                    icon_rgb[index] = menuColor;
                }
                g.drawRGB(icon_rgb,0,width,width-40,height-65,20,30,true);
            }
        }
    }
}
