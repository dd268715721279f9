package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.ResultListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Class for Adding a Friend
 */
public final class FriendAddRequest extends Thread {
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
     * reference to Result Listener to call back
     */
    private ResultListener listener;

    private NorbeVio app;

    private String errorMessage;

    private String userId;

    /**
     * Constructor for FriendAddRequest
     * 
     * @param listener
     *            listener reference refrence to the listener object
     */
    public FriendAddRequest(ResultListener listener, NorbeVio app,
            String userIdToAdd) {
        //check for the sanity of parameters
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null");
        //store the listener
        this.listener = listener;
        this.app = app;
        userId = userIdToAdd;
        //reset the flags
        cancelled = false;
        success = false;

        // if the request times out, clean up and
        // call back with failure
        timeoutTimer = new Timer();

        // setup the timeout task
        timeoutTask = new TimerTask() {
            public final void run() {
                // cancel the timer and the task
                // irrespective of whether they were submitted before
                timeoutTimer.cancel();
                timeoutTask.cancel();
                timeoutTimer = null;
                timeoutTask = null;

                // tear down the connection if open
                // if the request completed successfully then the connection
                // will already be closed below so this is a no-op
                // if the connection was not yet closed this will disable the
                // entire request and prevent further processing even if server
                // responds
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
                    // dont call back if the request was cancelled
                    if (!cancelled)
                        FriendAddRequest.this.listener.onFailure();
                    // reported once: the request thread, whose read now fails, stays silent
                    cancelled = true;
                }
            }
        };
        // schedule timer and task
        timeoutTimer.schedule(timeoutTask, 60000);
        //Start the thread
        this.start();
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
                + "&action=add";
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("GET");
            inputStream = connection.openInputStream();
            parseResponse();
            inputStream.close();
            inputStream = null;
            connection.close();
            connection = null;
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
                listener.onFailure();
                return;
            }
            this.listener.onSuccess();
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
            // cancel the timer and the task, unless the timeout has nulled them already
            try {
                this.timeoutTimer.cancel();
                this.timeoutTask.cancel();
                this.timeoutTimer = null;
                this.timeoutTask = null;
            } catch (Exception ignore) {
            }
            // dont call back if the request was cancelled
            if (!cancelled)
                this.listener.onFailure();
        }
    }
}
