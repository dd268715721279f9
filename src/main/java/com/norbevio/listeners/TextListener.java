/*
 * Callback with a parameterless onReady signal and onText receiving a String.
 */
package com.norbevio.listeners;

public interface TextListener {
    public void onReady();
    public void onText(String param);
}
