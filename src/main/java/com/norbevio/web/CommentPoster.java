/*
 * Posts one comment as an HTTP GET and reads back an XML reply of status messages. The query
 * carries the session user name, the video and user ids and the percent-encoded message. Depending
 * on the reply, it tells the CommentScreen to reload its comments or shows a status line. The
 * constructor schedules a 60-second watchdog and starts this thread, so building the object sends
 * the request. The worker and timer threads share the connection, stream and timer fields and the
 * cancelled flag, which every listener call checks first.
 */
package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.CommentScreen;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

public final class CommentPoster extends Thread {
    /**
     * Hex digits indexed by nibble value, used for the two characters of each %XX escape.
     */
    private static final String HEX = "0123456789ABCDEF";

    private CommentScreen listener;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private Timer timer = null;
    private TimerTask timerTask = null;

    private NorbeVio app;
    private String videoId;
    private String userId;
    private String message;

    private boolean cancelled;
    private boolean success; // true if the comment was posted, false on failure
    private String resultMessage; // contains any message we need to show


    public CommentPoster(CommentScreen listener, NorbeVio app, String videoId,
            String userId, String message) {
        // A null listener is refused before any timer starts, since both the watchdog and run()
        // call it.
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        this.listener = listener;
        this.app = app;
        this.videoId = videoId;
        this.userId = userId;
        this.message = message;
        success = false;
        this.cancelled = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            public final void run() {
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
                try {
                    if (connection != null) {
                        connection.close();
                        connection = null;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (Exception e) {
                } finally {
                    if (!cancelled) {
                        // Differs from the "Network Error" text that run() shows when the request
                        // itself fails.
                        listener.setStatus("Timeout Network Error");
                    }
                    // Reported once: the worker, whose read now fails, stays silent.
                    cancelled = true;
                }
            }
        };
        // Scheduled before start(), so run() finds both timer fields set unless the watchdog has
        // already fired.
        this.timer.schedule(timerTask, 60000);

        start();
    }

    /**
     * Only silences the listener; the request and the watchdog keep running, and the watchdog
     * still closes the connection when it fires.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Percent-encodes a value for the query string: each UTF-8 byte other than a letter, a digit
     * or one of "-_.~" becomes %XX; e.g. "fish & chips" gives "fish%20%26%20chips".
     */
    static String encode(String value) {
        StringBuffer encoded = new StringBuffer();
        byte[] bytes;
        try {
            // value must not be null, since getBytes() on null throws NullPointerException.
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so byte 0xC3 tests as 195 and encodes as
            // %C3 rather than indexing HEX with a negative shift.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-_.~".indexOf(b) >= 0) {
                encoded.append((char) b);
            } else {
                // High nibble first, then low: '&' is 0x26, so b >> 4 is 2 and b & 15 is 6, giving
                // %26.
                encoded.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return encoded.toString();
    }

    /**
     * Expects <norbevio><messages>...</messages></norbevio>. Each message element overwrites
     * success: an attribute 0 of "error" clears it and takes attribute 1 as the text to show,
     * while any other value sets it. The last message therefore decides; an error followed by a
     * non-error leaves success true with the error text kept. On a parse error success keeps its
     * value and resultMessage gets the fallback text.
     */
    private void parseResponse() {
        KXmlParser parser = new KXmlParser();
        try {
            parser.setInput(new InputStreamReader(inputStream));
            parser.nextTag();
            // expect norbevio
            parser.require(KXmlParser.START_TAG, null, "norbevio");
            parser.nextTag();

            // expect the list of messages
            parser.require(KXmlParser.START_TAG, null, "messages");
            while (parser.nextTag() == KXmlParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    if (parser.getAttributeValue(0).equals("error")) {
                        success = false;
                        resultMessage = parser.getAttributeValue(1);
                        parser.skipSubTree();
                    } else {
                        success = true;
                        parser.skipSubTree();
                    }
                }// end of error/message check
            }
            parser.require(KXmlParser.END_TAG, null, "messages");
            parser.nextTag();
            parser.require(KXmlParser.END_TAG, null, "norbevio");
            return;
        } catch (Exception e) {
            resultMessage = "Error Reading Response. Comment may not be added!";
        }
        return;
    }

    /**
     * A cancelled post stays silent, a failed post shows resultMessage and a successful one asks
     * the screen to reload. Any exception shows "Network Error" unless already reported, including
     * one from the closes after a watchdog timeout.
     */
    public final void run() {
        // The user's text is percent-encoded, so spaces, "&" and "#" stay in the message
        String extUrl = app.getAppProperty("WebSettings") + "?sessionid="
                + encode(app.getUsername()) + "&type=comment&id=" + videoId
                + "&userid=" + userId + "&message=" + encode(message);
        try {
            this.connection = (HttpConnection) Connector.open(extUrl);
            connection.setRequestMethod(HttpConnection.GET);
            this.inputStream = connection.openInputStream();
            parseResponse();

            // close all connections
            this.inputStream.close();
            this.inputStream = null;
            this.connection.close();
            this.connection = null;
            // Stops the watchdog before reporting so it does not fire afterwards; wrapped because
            // it may already have fired and nulled both fields.
            try {
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
            } catch (Exception e) {
            }

            if (cancelled) {
                return;
            } else if (!success) {
                listener.setStatus(resultMessage);
                return;
            } else {
                listener.reloadComments();
                return;
            }
        } catch (Exception e) {
            // Closes the connection first, then the stream, as the watchdog does; a close that
            // throws skips the rest.
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception exc) {
            } finally {
                // As above, the watchdog may already have nulled the timer fields.
                try {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                } catch (Exception ex) {
                }
                if (!cancelled) {
                    listener.setStatus("Network Error");
                }
            }
        }
    }
}
