package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.AvatarScreen;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Asks the backend for the current version of the application on its own thread. The screen gets
 * checkVersion(version) with the answer, or showError() on a failure or after 60 seconds.
 * Nothing runs until startCheck() is called.
 */
public final class VersionChecker implements Runnable {
    private AvatarScreen screen;
    private NorbeVio app;

    private HttpConnection connection = null;
    private InputStream stream = null;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;

    private boolean cancelled;

    public VersionChecker(AvatarScreen screen, NorbeVio app) {
        this.screen = screen;
        this.app = app;
        cancelled = false;
    }

    public final void startCheck() {
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            public final void run() {
                // Closing the connection makes a blocked read in run() fail.
                release();
                if (!cancelled) {
                    screen.showError();
                }
            }
        };
        timeoutTimer.schedule(timeoutTask, 60000);
        new Thread(this).start();
    }

    /**
     * Only silences the callbacks.
     */
    public final void cancelCheck() {
        cancelled = true;
    }

    public final void run() {
        String version;
        try {
            connection = (HttpConnection) Connector.open(app.getAppProperty("WebSettings")
                    + "?type=version");
            connection.setRequestMethod(HttpConnection.GET);
            stream = connection.openInputStream();

            // The version is the text of the first message
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(stream));
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "norbevio");
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "messages");
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "message");
            version = parser.getAttributeValue(1);
        } catch (Exception e) {
            release();
            if (!cancelled) {
                screen.showError();
            }
            return;
        }
        release();
        if (!cancelled) {
            screen.checkVersion(version);
        }
    }

    /**
     * Stops the timer and closes whatever is open.
     */
    private void release() {
        try {
            timeoutTimer.cancel();
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
        }
    }
}
