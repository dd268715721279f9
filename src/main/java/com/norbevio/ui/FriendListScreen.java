package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* Friends list screen lists all friends.
 * A friend's playlist can be played or viewed, and a friend can be removed.
 * All of these operations are performed from a special softkey menu 
 * on the screen. This menu is activated by pressing the OPTIONS key.
 */
public final class FriendListScreen extends BaseCanvas  {
    
    /**
     * Index into both values and keys; keys[i] belongs to values[i] only if elements() and keys()
     * enumerate the table in the same order.
     */
    private int selected = 0;          // The selected item
    /**
     * Opened and closed by the soft keys; paint only draws it, so a repaint the system asks for
     * leaves it as it is.
     */
    private boolean menuOpen;          // Identifies if a menu is open or not
    /**
     * Options menu entry from 1 to 3, in the order the play, view playlist and remove friend
     * labels are passed to drawSoftKeysWithMenu.
     */
    private int menuIndex;             // The selected menu item
    private boolean initialized;       // Identifies if the canvas was initialized
    /**
     * Set by up/down navigation so the next paint redraws the current state.
     */
    private boolean needsRepaint;      // Indicates if a repaint is needed
    private String[] values;           // Displayed item names
    private String[] keys;             // Item keys
    /**
     * Fixed at construction; later changes to the friends table are not reflected.
     */
    private int count;                 // Number of elements to be viewed
    private NorbeVio app;
    
    /**
     * The constructor. Get the items from the application.
     */
    public FriendListScreen(NorbeVio a) {
    	selected = 0;
    	
	    app = a;
	    
	    // Load the item strings
	    count = app.getFriends().size();
	    // Both arrays are sized from the table once and filled in enumeration order.
	    values = new String[count];
	    keys = new String[count];
	    
	    initialized = false;
	    
	    // Create the list
	    try {
	       // Collect the values
	       int idx = 0;
	       Enumeration valueList = a.getFriends().elements();
	       while (valueList.hasMoreElements())
	       {
	           values[idx] = valueList.nextElement().toString();
	           idx++;
	       }
	      
	       // Collect the keys
	       idx = 0;
	       Enumeration keyList = a.getFriends().keys();
	       while (keyList.hasMoreElements())
	       {
	           keys[idx] = keyList.nextElement().toString();
	           idx++;
	       }
	    } catch (Exception e) {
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
            drawItemList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
            
            // Draw the bottom menu (to the right - "back" and to the left - "options")
            drawSoftKeys(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());
            
            // Draw a scroll bar to indicate the menu length
            drawScrollBar(g, count, selected, app.getMenuColor());
            
            // Update the status field
            initialized = true;
            // The first paint shows the closed state.
            return;
        }
        
        // Navigation repaint: redraw the current state, then clear the flag.
        if (needsRepaint) {
            // A menu is open
            if (menuOpen) {
                // Draw the header
                drawHeader(g);
                
                // Display the menu item list
                drawItemList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
                
                // Draw the bottom menu (to the right - "cancel" and to the left - "select")
                drawSoftKeysWithMenu(g, menuIndex, app.getString("cancel"), app.getString("select"), app.getString("play"), app.getString("viewPlaylist"), app.getString("removeFriend"), app.getMenuColor(), app.getTextColor());
                
                // Draw a scroll bar to indicate the menu length
                drawScrollBar(g, count, selected, app.getMenuColor());
                
                // Update the status field - menu drawn
                needsRepaint = false;
                return;
            }
            // A menu is not open
            else {
                // Display the menu item list
                drawItemList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
                
                // Draw the bottom menu (to the right - "back" and to the left - "options")
                drawSoftKeys(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());
               
                // Draw a scroll bar to indicate the menu length
                drawScrollBar(g, count, selected, app.getMenuColor());
                
                // Update the status field - menu drawn
                needsRepaint = false;
                return;
            }
        }
        
        // The menu is closed
        if (!menuOpen) {
            // Draw the header
            drawHeader(g);
            
            // Display the menu item list
            drawItemList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
            
            // Draw the bottom menu (to the right - "back" and to the left - "options") instead
            drawSoftKeys(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());

            // Draw a scroll bar to indicate the menu length
            drawScrollBar(g, count, selected, app.getMenuColor());
        }
        else {
            // Draw the header
            drawHeader(g);
        
            // Display the menu item list
            drawItemList(g, values, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor(), mustScroll);
        
            // Draw the bottom menu (to the left - "select" and to the right - "cancel")
            drawSoftKeysWithMenu(g, menuIndex, app.getString("cancel"), app.getString("select"), app.getString("play"), app.getString("viewPlaylist"), app.getString("removeFriend"), app.getMenuColor(), app.getTextColor());
        
            // Draw a scroll bar to indicate the menu length
            drawScrollBar(g, count, selected, app.getMenuColor());
        }
    }
    
    /** 
     * Called when a key is pressed.
     * @param key the pressed key
     */
    protected final void keyPressed(int key) {
        if ( getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
            // Cancel was pressed
            if (menuOpen) {
                menuOpen = false;
                repaint();
            }
            else {
                // Show the main menu
                app.display.setCurrent(new MainMenu(app));
            }
        }
        
        // Left soft key runs the highlighted action if the menu is open, otherwise it opens the
        // menu.
        if ( getKeyName(key).equals("SOFT1") || getKeyName(key).equals("KEY_SOFTKEY1") || getKeyName(key).equals("Left selection key") || key == -6) {
            // With no friends there is nothing to select, and select closes the menu.
            if (menuOpen && count > 0) {
                // Entry numbers follow the label order: 1 play, 2 view playlist, 3 remove friend,
                // each for the selected friend's key.
                if (menuIndex == 1) {
                    app.display.setCurrent(new PlaylistScreen(app, keys[selected], true));
                }
                else if (menuIndex == 2) {
                    app.display.setCurrent(new PlaylistLoadingScreen(app, keys[selected], 1, true));
                }
                else if (menuIndex == 3) {
                    app.display.setCurrent(new RemoveFriendScreen(app, keys[selected]));
                }
            }
            else {
                // Open the options menu, always with its first entry highlighted; or close it
                // when empty
                menuIndex = 1;
                menuOpen = !menuOpen;
                repaint();
            }
        }
        
        // Handle item list up/down events
        switch (getGameAction(key)) {
            case Canvas.UP:
                if (menuOpen) {
                    // Menu selection wraps: up from 1 goes to 3.
                    if (menuIndex > 1)
                        menuIndex--;
                    else if (menuIndex == 1)
                        menuIndex = 3;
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
            case Canvas.DOWN:
                if (menuOpen) {
                    // Down from 3 wraps to 1.
                    if (menuIndex < 3)
                        menuIndex++;
                    else if (menuIndex == 3)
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
