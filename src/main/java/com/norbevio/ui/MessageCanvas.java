package com.norbevio.ui;

import com.norbevio.NorbeVio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* This canvas class provides a simple message form to the user regarding the 
 * user's request.
 */
public class MessageCanvas extends Canvas {

    private NorbeVio app;
    private Image header;
    private String title, message;
    /**
     * Refreshed from the canvas at every draw; titleOffset keeps its default 0 in this class, so
     * the title is drawn at y 30.
     */
    private int width, height, titleOffset;
    private boolean fromOptions;
    /**
     * Shared by all instances; the title uses the large bold system font, the message the small
     * one.
     */
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    /** 
     * The constructor. Add properties and prepare variables.
     */
    public MessageCanvas(NorbeVio app, String t, String m, boolean fo) {
        this.app = app;
        title = t;
        message = m;
        // Chooses where the back key returns: the friends list when true, the playlists menu
        // otherwise.
        fromOptions = fo;
           
        // Set the canvas type
        setFullScreenMode(true);
    }
    
    /** 
     * Called when a key is pressed.
     * @param key the pressed key
     */
    protected void keyPressed(int key) {
        // Only the right soft key is handled; every other key is ignored.
        if ( getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
            if (fromOptions) {
                // Show the friends list
                app.display.setCurrent(new FriendListScreen(app));
            }
            else
                // Show the playlists menu
                app.display.setCurrent(new PlaylistMenuScreen(app));
        }
    }
    
    /** 
     * Paint the information.
     * @param g the graphics object associated with the canvas
     */
    protected final void paint(Graphics g) {
        // Draw the background, header image and user's avatar
        drawHeader(g);
        
        // Draw the back button
        drawFooter(g);
        
        // Display the title and message
        drawText(g);
    }
    
    /** 
     * Draw the title and message.
     * @param g the graphics object associated with the canvas
     */
    private void drawText(Graphics g) {
        // Called last from paint so the text is drawn over the header and footer.
        width = getWidth();
        height = getHeight();
                
        // Draw information
        g.setColor(app.getTextColor());
        g.setFont(titleFont);
        g.drawString(title, width / 2, titleOffset + 30, Graphics.TOP | Graphics.HCENTER);
        g.setFont(textFont);
        // A single drawString with no wrapping; the top of the message starts at mid-height.
        g.drawString(message, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    }
    
    /** 
     * Draw the page header.
     * @param g the graphics object associated with the canvas
     */
    private void drawHeader(Graphics g) {
        width = getWidth();
        height = getHeight();
        
        // Fill the background
        g.setColor(0);
        // The black fill clears the whole screen before the header is drawn.
        g.fillRect(0, 0, width, height);
        
        // Load the header image
        try {
            // Read from the resource again on every paint.
            header = Image.createImage("/header.png");
        }
        catch (Exception e) {
            // Do nothing
        }
        
        // Draw the header
        g.drawImage(header, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        
        // Draw the user's avatar
        g.drawImage(app.getAvatar(), width / 2, header.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
    
    /** 
     * Draw the page footer.
     * @param g the graphics object associated with the canvas
     */
    private void drawFooter(Graphics g) {
        // Height of the footer bar
        final int n = 20;
        
        width = getWidth();
        height = getHeight();
        
        // Helper variables
        int i, rgbData[] = null;  // For drawing the footer background
       
        // The footer area is n pixels high
        rgbData = new int[width * n];
        // The loop below walks from the last index down to 0; a 240 px wide screen gives 4800
        // entries.
        i = rgbData.length;
        
        // Run across all the pixels from right to left
        while (--i != -1) {
            // Every pixel gets the menu colour; drawRGB below processes alpha, so the colour's top
            // byte sets its opacity.
            rgbData[i] = app.getMenuColor();
        }
       
        // Fill that area with the selected rgb data
        g.drawRGB(rgbData, 0, width, 0, height - n, width, n, true);
       
        // Define the visual properties of the text to be displayed
        g.setColor(app.getTextColor());
        g.setFont(textFont);
               
        // Draw the back string in the bottom right of the menu
        g.drawString(app.getString("back"), (width - 5), height - n, Graphics.TOP | Graphics.RIGHT);
    }
}
