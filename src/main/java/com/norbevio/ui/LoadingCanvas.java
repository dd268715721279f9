package com.norbevio.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

public class LoadingCanvas extends GameCanvas implements Runnable {
    //Sprite for loading screen
    private ImageSprite loadingSprite;
    private LayerManager layers;
    //variables which decide the execution of thread
    private volatile boolean running = false;

    //variables which store the canvas height and width
    private int canvasHeight;
    private int canvasWidth;

    //image object which stores the header
    private Image headerImage = null;

    //object of font which is used in drawString functions.
    private static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String footerText;

    private String messageText;

    //theme: the picture under the header (null: /default.png) and the bar and text colours
    private Image themeImage = null;
    private int menuColor = 0x7fff0000;
    private int textColor = 0xffffff;

    public LoadingCanvas() {
        super(true);
        try {
            loadingSprite = new ImageSprite(Image.createImage("/loading.png"),
                    50, 50);
            loadingSprite.defineReferencePixel(25, 25);
            loadingSprite.setRefPixelPosition(this.getWidth() / 2, this
                    .getHeight() / 2);
            layers = new LayerManager();
            layers.append(loadingSprite);
        } catch (Exception e) {
            System.out.println("Unable to read image");
        }
    }

    public final void showLoading(String footerText, String checkPage) {
        this.footerText = footerText;
        this.messageText = checkPage;
        this.startAnimation();
    }

    protected final void setTheme(Image image, int menu, int text) {
        themeImage = image;
        menuColor = menu;
        textColor = text;
    }

    public final void startAnimation() {
        running = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        Graphics g = this.getGraphics();
        while (running) {
            drawFrame(g);
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
                System.out.println("Thread exception");
            }
        }
        // Free up memory for other app objects, here where no frame is being drawn
        loadingSprite = null;
        layers = null;
        headerImage = null;
    }

    private void drawFrame(Graphics g) {
        drawHeader(g);
        drawFooter(g);
        drawMessage(g);
        loadingSprite.nextFrame();
        layers.paint(g, 0, 0);
        this.flushGraphics();
    }

    public final void stopAnimation() {
        running = false;
    }

    /*
     * Method name: drawMessage
     * Parameters: Graphics
     * Functionality: For showing the message.
     */
    private void drawMessage(Graphics g) {
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(messageText, (canvasWidth / 2), (canvasHeight / 2), Graphics.TOP
                | Graphics.HCENTER);
    }

    /*
     * Method name: drawHeader
     * Parameters: Graphics
     * Functionality: For showing the header.
     */
    private void drawHeader(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        //set background to black
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        try {
            headerImage = Image.createImage("/header.png");
        } catch (Exception e) {
        }
        g.drawImage(headerImage, (width / 2), 0, Graphics.TOP
                | Graphics.HCENTER);

        Image defaultPic = themeImage;
        if (defaultPic == null) try {
            defaultPic = Image.createImage("/default.png");
        } catch (Exception e) {
        }
        g.drawImage(defaultPic, (width / 2), headerImage.getHeight(),
                Graphics.TOP | Graphics.HCENTER);
    }

    /*
     * Method name: drawFooter
     * Parameters: Graphics
     * Functionality: For showing the footer.
     */
    private void drawFooter(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        int[] footer = new int[width * 20];
        for (int i = 0; i < footer.length; i++) {
            footer[i] = menuColor;
        }
        g.drawRGB(footer, 0, width, 0, height - 20, width, 20, true);
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(footerText, (width - 5), (height - 20),
                Graphics.TOP | Graphics.RIGHT);
    }
}
