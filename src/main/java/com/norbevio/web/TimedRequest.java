package com.norbevio.web;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * What VersionChecker, LivePlaylistLoader2 and VideoUploader share: run() on a thread of its own,
 * a watchdog that closes the connection and reports a timeout, and a cancel flag that only
 * silences the reports.
 */
abstract class TimedRequest implements Runnable {
    HttpConnection connection = null;
    InputStream stream = null;
    private Timer timeoutTimer = null;

    boolean cancelled = false;

    /**
     * Starts run() on its own thread, and timedOut() after that many milliseconds unless the
     * request is released first.
     */
    final void begin(long timeout) {
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            public final void run() {
                // Closing the connection makes a blocked read in run() fail.
                release();
                if (!cancelled) {
                    timedOut();
                }
                // Reported once: run(), whose read now fails, stays silent.
                cancelled = true;
            }
        }, timeout);
        new Thread(this).start();
    }

    /**
     * Tells the listener of the timeout.
     */
    abstract void timedOut();

    /**
     * Opens the answer and reads past its root: the parser stands on the root's first element.
     */
    final KXmlParser readAnswer() throws Exception {
        stream = connection.openInputStream();
        KXmlParser parser = new KXmlParser();
        parser.setInput(new InputStreamReader(stream));
        parser.nextTag();
        parser.require(KXmlParser.START_TAG, null, "norbevio");
        parser.nextTag();
        return parser;
    }

    /**
     * Stops the timer and closes whatever is open.
     */
    final void release() {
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
