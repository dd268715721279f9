/*
 * Callback pair reporting success or failure, carrying no further details.
 */
package com.norbevio.listeners;

public interface ResultListener {
    public void onSuccess();
    public void onFailure();
}
