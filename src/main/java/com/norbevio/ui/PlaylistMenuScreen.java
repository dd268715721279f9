package com.norbevio.ui;

import com.norbevio.NorbeVio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* Channel list screen lists the channels the application holds.
 * A channel's playlist can be played, or viewed as thumbnails, from a
 * softkey menu that the OPTIONS key opens.
 */
public final class PlaylistMenuScreen extends BaseCanvas2 {

    private NorbeVio app;
    private String[] channels;         // Channel names, in the order of the app's channels
    private int selected = 0;          // The selected channel
    private boolean menuOpen = false;   // Identifies if the options menu is open
    private int menuIndex = 1;         // The selected menu item: 1 play, 2 view playlist

    public PlaylistMenuScreen(NorbeVio a) {
        app = a;
        channels = new String[app.getChannelCount()];
        app.getChannels().copyInto(channels);
        setFullScreenMode(true);
    }

    /**
     * Paint the list, then either the soft keys or the open options menu.
     */
    protected final void paint(Graphics g) {
        drawHeader(g);
        drawList(g, channels, selected, app.getAvatar(), app.getMenuColor(), app.getTextColor());
        if (menuOpen) {
            drawOptionsBar(g, menuIndex, app.getString("select"), app.getString("cancel"), app.getString("play"), app.getString("viewPlaylist"), app.getMenuColor(), app.getTextColor());
        } else {
            drawSoftKeys(g, app.getString("back"), app.getString("options"), app.getMenuColor(), app.getTextColor());
        }
        drawScrollBar(g, channels.length, selected);
    }

    protected final void keyPressed(int key) {
        if (getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
            // Cancel closes the menu; back returns to the main menu
            if (!menuOpen) {
                app.display.setCurrent(new MainMenu(app));
                return;
            }
            menuOpen = false;
        } else if (getKeyName(key).equals("SOFT1") || getKeyName(key).equals("KEY_SOFTKEY1") || getKeyName(key).equals("Left selection key") || key == -6) {
            // Select runs the highlighted action; options opens the menu on its first entry
            if (!menuOpen) {
                menuOpen = true;
                menuIndex = 1;
            } else if (menuIndex == 1) {
                app.display.setCurrent(new PlaylistScreen(app, channels[selected]));
                return;
            } else {
                app.display.setCurrent(new PlaylistLoadingScreen(app, channels[selected], 1, false));
                return;
            }
        } else {
            // Up and down wrap, through the menu when it is open, else through the list
            switch (getGameAction(key)) {
                case Canvas.UP:
                    if (menuOpen)
                        menuIndex = (menuIndex == 1) ? 2 : 1;
                    else
                        selected = (selected > 0) ? selected - 1 : channels.length - 1;
                    break;
                case Canvas.DOWN:
                    if (menuOpen)
                        menuIndex = (menuIndex == 2) ? 1 : 2;
                    else
                        selected = (selected < channels.length - 1) ? selected + 1 : 0;
                    break;
                default:
                    return;
            }
        }
        repaint();
    }
}
