/*
 * Loading screen shown while a VideoDeleter removes one video. When the request reports ready, the
 * video and its URL are dropped from app state and the video list is shown. Text from the request
 * is shown as a network error message. The right soft key returns to the list, cancels the request
 * and stops the loading screen.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.TextListener;
import com.norbevio.web.VideoDeleter;

/**
 * Class for Remove Video Screen
 */
public final class RemoveVideoScreen extends LoadingScreen implements
        TextListener {
    /**
     * refernce to the video to be deleted
     */
    private String videoId;

    /**
     * refernce to the VideoDeleter request
     */
    private VideoDeleter request;

    private NorbeVio app;

    //Constructor for RemoveVideoScreen which accepts two arguments
    public RemoveVideoScreen(NorbeVio app, String selectedVideoId) {
        super();
        this.app = app;
        videoId = selectedVideoId;
        this.setFullScreenMode(true);
        // The request is built with this screen as its listener, so onReady or onText is called
        // back on it.
        request = new VideoDeleter(this, app, selectedVideoId);
        configure(app.getString("back"), app
                .getString("actionRemoveVideo"),
                app.getBackgroundImage(), app.getMenuColor(), app
                        .getTextColor());
    }

    protected final void keyPressed(int keyCode) {
        if (getKeyName(keyCode).equals("SOFT2")
                || getKeyName(keyCode).equals("KEY_SOFTKEY2")
                || getKeyName(keyCode).equals("Right selection key")
                || keyCode == -7) {
            // The list screen is shown before the request is cancelled and the loading screen
            // stopped.
            app.display.setCurrent(new VideoListScreen(app));
            request.cancel();
            stop();
            return;
        }
    }

    public final void onReady() {
        // Both the video and its URL are removed under the same id.
        app.removeVideo(videoId);
        app.removeVideoUrl(videoId);
        app.display.setCurrent(new VideoListScreen(app));
        stop();
    }

    /**
     * The request's text becomes the message body under the networkError title.
     */
    public final void onText(String string) {
        app.display.setCurrent(new MessageScreen(app, app
                .getString("networkError"), string));
        stop();
    }

}
