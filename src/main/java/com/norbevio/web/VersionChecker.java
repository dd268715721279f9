package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.AvatarScreen;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Asks the backend for the current version of the application on its own thread. The screen gets
 * checkVersion(version) with the answer, or showError() on a failure or after 60 seconds.
 * Nothing runs until startCheck() is called.
 */
public final class VersionChecker extends TimedRequest {
    private AvatarScreen screen;
    private NorbeVio app;

    public VersionChecker(AvatarScreen screen, NorbeVio app) {
        this.screen = screen;
        this.app = app;
    }

    public final void startCheck() {
        begin(60000);
    }

    final void timedOut() {
        screen.showError();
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

            // The version is the text of the first message
            KXmlParser parser = readAnswer();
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
}
