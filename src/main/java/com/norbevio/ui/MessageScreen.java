/*
 * Shows a MessageCanvas and handles only the right soft key, which replaces it with a new
 * MainMenu; every other key does nothing.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;

/**
 * A MessageCanvas whose back soft key returns to the main menu.
 */
public final class MessageScreen extends MessageCanvas {

    private NorbeVio app;

    public MessageScreen(NorbeVio app, String title, String message) {
        super(app, title, message, false);
        this.app = app;
    }

    protected final void keyPressed(int key) {
        // The right soft key is matched by any of three key names or by key code -7.
        if (getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
            app.display.setCurrent(new MainMenu(app));
        }
    }
}
