package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.TextListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Class for Deleting a Friend
 */
public final class FriendDeleteRequest extends Thread {
    /**
     * reference to the connection object
     */
    private HttpConnection connection = null;

    /**
     * reference to the inputstream
     */
    private InputStream inputStream = null;

    /**
     * timeout timer
     */
    private Timer timeoutTimer = null;

    /**
     * reference to the timeout task to be scheduled
     */
    private TimerTask timeoutTask = null;

    /**
     * flag to denote whether request was cancelled
     */
    private boolean cancelled;

    /**
     * flag to denote success or failure
     */
    private boolean success;

    /**
     * reference to Text Listener to call back
     */
    private TextListener listener;

    private NorbeVio app;

    private String errorMessage;

    private String userId;

    /**
     * Constructor for FriendDeleteRequest
     * 
     * @param listener
     *            listener reference refrence to the listener object
     */
    public FriendDeleteRequest(TextListener listener, NorbeVio app,
            String userIdToDelete) {
        //check for the sanity of parameters
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null");
        //store the listener
        this.listener = listener;
        //reset the flags
        cancelled = false;
        this.app = app;
        userId = userIdToDelete;
        //if the request times out, clean up and
        //call back with failure
        timeoutTimer = new Timer();

        //setup the timeout task
        timeoutTask = new TimerTask() {
            public final void run() {
                //cancel the timer and the task
                //irrespective of whether they were submitted before
                timeoutTimer.cancel();
                timeoutTask.cancel();
                timeoutTimer = null;
                timeoutTask = null;

                //tear down the connection if open
                //if the request completed successfully then the connection will
                //already be closed below so this is a no-op
                //if the connection was not yet closed this will disable the entire
                //request and prevent further processing even if server responds
                try {
                    if (connection != null) {
                        connection.close();
                        connection = null;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (Exception ignore) {
                } finally {
                    //dont call back if the request was cancelled
                    if (!cancelled)
                        FriendDeleteRequest.this.listener
                                .onText("Network Error");
                    //reported once: the request thread, whose read now fails, stays silent
                    cancelled = true;
                }
            }
        };
        //Schedule timer and task
        timeoutTimer.schedule(timeoutTask, 60000);
        //Start the thread
        this.start();
    }

    /**
     * marks the request as cancelled so no call back is made
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Parse the response xml from the server
     */
    private void parseResponse() {
        KXmlParser parser = null;
        try {
            parser = new KXmlParser();
            parser.setInput(new InputStreamReader(inputStream));
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "norbevio");
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "messages");
            while (parser.nextTag() == KXmlParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    if (parser.getAttributeValue(0).equals("error")) {
                        success = false;
                        errorMessage = parser.getAttributeValue(1);
                        parser.skipSubTree();
                    } else {
                        success = true;
                        parser.skipSubTree();
                    }
                }
            }
            parser.require(KXmlParser.END_TAG, null, "messages");
            parser.nextTag();
            parser.require(KXmlParser.END_TAG, null, "norbevio");
            parser = null;
        } catch (Exception e) {
            errorMessage = "Error Reading Response!";
        }
    }

    /**
     * method implementation for thread
     */
    public final void run() {
        String url = app.getAppProperty("WebSettings") + "?type=friends&sessionid="
                + CommentPoster.encode(app.getUsername()) + "&id=" + userId
                + "&action=delete";
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("GET");
            inputStream = connection.openInputStream();
            parseResponse();
            inputStream.close();
            inputStream = null;
            connection.close();
            connection = null;
            //stop the timeout so it does not report a failure later
            try {
                this.timeoutTimer.cancel();
                this.timeoutTask.cancel();
                this.timeoutTimer = null;
                this.timeoutTask = null;
            } catch (Exception e) {
            }
            if (cancelled)
                return;
            if (!success) {
                listener.onText(errorMessage);
                return;
            }
            this.listener.onReady();
        } catch (Exception e) {
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception ignore) {
            }
            //cancel the timer and the task, unless the timeout has nulled it already
            try {
                this.timeoutTimer.cancel();
            } catch (Exception ignore) {
            }
            //dont call back if the request was cancelled
            if (!cancelled)
                this.listener.onText("Network Error");
        }
    }
}
