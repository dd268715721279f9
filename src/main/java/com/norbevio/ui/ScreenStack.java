/*
 * Keeps a back history of screens: pushScreen saves whatever the display shows before switching,
 * and popScreen restores the latest saved one.
 */
package com.norbevio.ui;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenStack extends Stack {
    private Display display;
    private Alert errorAlert;

    public ScreenStack(Display disp) {
        display = disp;
        errorAlert = new Alert("Displayable Stack Error");
        errorAlert.setTimeout(Alert.FOREVER);
    }

    public final void pushScreen(Displayable next) {
        push(display.getCurrent());
        display.setCurrent(next);        
    }

    public final void popScreen() {
        // An empty stack makes this a no-op, so extra backs keep the current screen showing.
        if (!empty())
            display.setCurrent((Displayable)pop());
    }
}
