/*
 * Callback receiving an InputStream through onStream, then a parameterless onDone.
 */
package com.norbevio.listeners;

import java.io.InputStream;

public interface StreamListener {
    public void onStream(InputStream is);
    public void onDone();
}
