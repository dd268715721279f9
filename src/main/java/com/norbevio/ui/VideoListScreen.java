package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* Videos list screen lists all uploaded videos.
 * Videos can be played or removed.
 * All of these operations are performed from a special softkey menu 
 * on the screen. This menu is activated by pressing the OPTIONS key.
 */
public final class VideoListScreen
extends MenuCanvas {
    
    /**
     * Index into both values and keys; the two arrays match only if elements() and keys()
     * enumerate the videos table in the same order.
     */
    private int selected = 0;          // The selected item
    /**
     * Opened and closed by the soft keys; paint only draws it, so a repaint the system asks for
     * leaves it as it is.
     */
    private boolean actionMenuOpen;          // Identifies if a menu is open or not
    private boolean initialized;       // Identifies if the canvas was initialized
    /**
     * Set by up/down navigation so the next paint redraws the current state.
     */
    private boolean needsRepaint;      // Indicates if a repaint is needed
    private String[] values;           // Displayed item names
    private String[] keys;             // Item keys
    /**
     * Fixed at construction from the videos table size; later changes are not reflected.
     */
    private int count;                 // Number of elements to be viewed
    /**
     * Options menu entry: 1 play, 2 remove video.
     */
    private int menuIndex;             // The selected menu item
    private NorbeVio app;
    
    /**
     * The constructor. Get the items from the application.
     */
    public VideoListScreen(NorbeVio a) {
        selected = 0;
        
        app = a;
        
        // Load the video strings
        count = app.getVideos().size();
        // Both arrays are sized from the table once and filled in enumeration order.
        values = new String[count];
        keys = new String[count];
        
        // Create the list
        try {
            // Collect the values
            int idx = 0;
            Enumeration valueList = a.getVideos().elements();
            while (valueList.hasMoreElements()) {
                values[idx] = valueList.nextElement().toString();
                idx++;
            }
        
            // Collect the keys
            idx = 0;
            Enumeration keyList = a.getVideos().keys();
            while (keyList.hasMoreElements()) {
                keys[idx] = keyList.nextElement().toString();
                idx++;
            }
        }
        catch (Exception e) {
            // Do nothing
        }
        
        setFullScreenMode(true);
    }
    
    /** 
     * Paint the screen with the soft keys and item list.
     * @param g the graphics object associated with the canvas
     */
    protected final void paint(Graphics g) {
        // Scroll bar data
        final boolean mustScroll = count > 12;
        
        // First time of painting
        if (!initialized) {
            // Draw the header
            drawHeader(g);
            
            // Display the menu item list
            drawMenuList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
            
            // Draw the bottom menu (to the right - "back" and to the left - "options")
            drawBottomBar(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());
            
            // Draw a scroll bar to indicate the menu length
            drawScrollbar(g, count, selected, app.getMenuColor());
            
            // Update the status field
            initialized = true;
            // The first paint shows the closed state.
            return;
        }
        
        // Navigation repaint: keep the menu state and clear the flag.
        if (needsRepaint) {
            // A submenu is open
            if (actionMenuOpen) {
                // Display the menu item list
                drawMenuList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
                
                // Draw the bottom menu (to the left - "select" and to the right - "cancel")
                drawInfoPanel(g, menuIndex, app.getString("cancel"), app.getString("select"), app.getString("play"), app.getString("removeVideo"), app.getMenuColor(), app.getTextColor());
                
                // Draw a scroll bar to indicate the menu length
                drawScrollbar(g, count, selected, app.getMenuColor());
                
                // Update the status field - menu drawn
                needsRepaint = false;
                return;
            } else {
                // Display the menu item list
                drawMenuList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
                
                // Draw the bottom menu (to the right - "back" and to the left - "options") instead
                drawBottomBar(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());
                
                // Draw a scroll bar to indicate the menu length
                drawScrollbar(g, count, selected, app.getMenuColor());
                
                // Update the status field - menu drawn
                needsRepaint = false;
                return;
            }
        }
        
        // The menu is closed
        if (!actionMenuOpen) {
            // Display the menu item list
            drawMenuList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
            
            // Draw the bottom menu (to the right - "back" and to the left - "options") instead
            drawBottomBar(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());
            
            // Draw a scroll bar to indicate the menu length
            drawScrollbar(g, count, selected, app.getMenuColor());
        } else {
            // Display the menu item list
            drawMenuList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
            
            // Draw the bottom menu (to the left - "select" and to the right - "cancel")
            drawInfoPanel(g, menuIndex, app.getString("cancel"), app.getString("select"), app.getString("play"), app.getString("removeVideo"), app.getMenuColor(), app.getTextColor());
            
            // Draw a scroll bar to indicate the menu length
            drawScrollbar(g, count, selected, app.getMenuColor());
        }
    }
    
    /** 
     * Called when a key is pressed.
     * @param key the pressed key
     */
    protected final void keyPressed(int key) {
        if ( getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
            // Cancel was pressed
            if (actionMenuOpen) {
                actionMenuOpen = false;
                repaint();
            } else {
                // Show the main menu
                app.display.setCurrent(new MainMenu(app));
            }
        }
        
        if ( getKeyName(key).equals("SOFT1") || getKeyName(key).equals("KEY_SOFTKEY1") || getKeyName(key).equals("Left selection key") || key == -6) {
            // With no videos there is nothing to select, and select closes the menu.
            if (actionMenuOpen && count > 0) {
                if (menuIndex == 1) {
                    // getVideoUrls() must hold an entry for the selected key; its string form goes
                    // to VideoLoadScreen together with the key and the displayed name.
                    app.display.setCurrent(new VideoLoadScreen(app, app.getVideoUrls().get(keys[selected]).toString(), keys[selected], values[selected]));
                } else {
                    if (menuIndex == 2) {
                        // Entry 2 removes the selected video by its key.
                        app.display.setCurrent(new RemoveVideoScreen(app, keys[selected]));
                    }
                }
            } else {
                // Open the options menu, always on entry 1, play; or close it when empty
                menuIndex = 1;
                actionMenuOpen = !actionMenuOpen;
                repaint();
            }
        }
        
        // Handle item list up/down events
        switch (getGameAction(key)) {
            case Canvas.UP :
                if (actionMenuOpen) {
                    // Menu selection wraps between 1 and 2.
                    if (menuIndex > 1)
                        menuIndex--;
                    else if (menuIndex == 1)
                        menuIndex = 2;
                }
                else {
                    // List selection wraps: up from the first item goes to the last.
                    if (selected > 0)
                        selected--;
                    else if (selected == 0)
                        selected = values.length-1;
                }
                // Marks a navigation repaint so paint keeps the menu state.
                needsRepaint = true;
                repaint();
                break;
            case Canvas.DOWN :
                if (actionMenuOpen) {
                    if (menuIndex < 2)
                        menuIndex++;
                    else if (menuIndex == 2)
                        menuIndex = 1;
                }
                else {
                    // Down from the last item wraps to the first.
                    if (selected < values.length-1)
                        selected++;
                    else if (selected == values.length-1)
                        selected = 0;
                }
                needsRepaint = true;
                repaint();
                break;
        }
    }
}
