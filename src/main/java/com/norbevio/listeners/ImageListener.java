/*
 * Callback taking a loaded Image through onImage, or a parameterless onCancel.
 */
package com.norbevio.listeners;

import javax.microedition.lcdui.Image;

public interface ImageListener {
    public void onImage(Image image);
    public void onCancel();
}
