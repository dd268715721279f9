package com.norbevio.ui;

import javax.microedition.lcdui.Image;

/**
 * Loading animation themed with the app's background image and colours. The screens that wait on
 * a request extend it: configure shows the animation until stop is called.
 */
public class LoadingScreen extends LoadingCanvas {

    /**
     * Shows the animation with the back label in the bar and the message in the middle.
     */
    public final void configure(String backLabel, String message, Image backgroundImage,
            int menuColor, int textColor) {
        setTheme(backgroundImage, menuColor, textColor);
        showLoading(backLabel, message);
    }

    public final void stop() {
        stopAnimation();
    }
}
