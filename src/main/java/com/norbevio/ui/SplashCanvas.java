package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.data.RecordStorage;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* This splash screen is shown when the application is launched.
 * The splash screen is displayed for the first 3 seconds of the application life.
 */
public final class SplashCanvas
extends Canvas {
    
    private NorbeVio app;
    private Image splashImage = null;       
    private Timer timer = null;             
    private TimerTask splashTask = null;    
    
    /**
     * The constructor. Load the image to be shown and adjust the 
     * dimensions if necessary (on devices with smaller screens).
     */
    public SplashCanvas(NorbeVio a) {
        app = a;
        
        // Set the canvas type
        setFullScreenMode(true);
        
        // Load the image
        try {
            // If the resource cannot be read, splashImage stays null.
            splashImage = Image.createImage("/splash.png");
        }
        catch (Exception e) {
            // Do nothing
        }
        
        // Screens 240 px wide or less get the image scaled down to 170 px wide.
        if (getWidth() < 241) 
            // Scale the image
            splashImage = scaleSplash(splashImage);
        
        // Schedule the switch to the next screen
        timer = new Timer();
        // Runs once on the timer's own thread 3000 ms after construction.
        splashTask = new TimerTask() { 
            public final void run() { 
                // Check if this is the first time the user runs the application
                if ((new RecordStorage()).storeExists("User")) {
                    // Open the main screen
                    app.openMainScreen();
                }
                else {
                    // Display the registration form
                    app.display.setCurrent(new SignUpForm(app));
                }
                
                // Release the timer objects
                timer.cancel();
                // Cancelling the timer ends its thread; the nulled references let the splash image
                // be collected.
                splashTask.cancel();
                timer = null;
                splashTask = null;
                splashImage = null;
            }
        };
        
        // Will expire in 3 seconds
        timer.schedule(splashTask, 3000);
    }
    
    /**
     * Paint the screen background and center the splash image.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Scale the image to a width of 170 pixels to make it fit smaller screens.
     */
    private static Image scaleSplash (Image sourceImage) {
        final int cw = sourceImage.getWidth();
        final int ch = sourceImage.getHeight();

        int w = 170;
        // Height keeps the aspect ratio: a 240 x 320 source gives 170 x 226.
        int h = w * ch / cw;

        final Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics(); 

        int x, y;
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                // Nearest-neighbour sampling: each target pixel copies source pixel (dx, dy) by
                // clipping to one pixel and shifting the source; with cw 240 and w 170, x 85 takes
                // dx 120.
                int dx = x * cw / w;
                int dy = y * ch / h;
                g.setClip(x, y, 1, 1);
                g.drawImage(sourceImage, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Returns an immutable copy of the scaled mutable image.
        return Image.createImage(img);
    }
}
