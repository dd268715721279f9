/*
 * Sends a user profile as one HTTP GET whose query holds the session user name and five
 * percent-encoded profile values. It then reads an XML reply of status messages and calls
 * onReady() or onText() on a TextListener. The constructor schedules a 60-second watchdog and
 * starts the thread, so creating the object sends the request. The worker and timer threads share
 * the connection, stream and timer fields and the cancelled flag. The watchdog closes the
 * connection and stream, reports "Network Error" and sets cancelled, and every listener call
 * checks cancelled first.
 */
package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.TextListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

public final class ProfileUploader extends Thread {
    /**
     * Read by key in run(): sex, name, age, location and starsign.
     */
    private Hashtable profile;
    private TextListener listener;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private NorbeVio app;
    
    private boolean cancelled;
    private boolean success; // if true, assume post 
                                            //   succeeded, if false, assume failure
    private String resultMessage; // contains any failure message we need to show
    
    /**
     * A null listener is refused up front, since both the watchdog and run() call it.
     */
    public ProfileUploader(TextListener listener, NorbeVio app, Hashtable profile) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        this.listener = listener;
        this.cancelled = false;
        this.app = app;
        this.profile = profile;
        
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
                        listener.onText("Network Error");
                    }
                    // Reported once: the worker, whose read now fails, stays silent.
                    cancelled = true;
                } // end of try-catch
            } // end of run() method.
        };
        // Scheduled before start(), so the worker finds both timer fields set unless the watchdog
        // has already fired.
        timer.schedule(timerTask, 60000); 
        start();
    }
    
    /**
     * Only silences the listener; the request and the watchdog keep running.
     */
    public final void cancel() {
        cancelled = true;
    }
    
    /**
     * The reply has the same shape as a comment post: under <norbevio><messages>, each message
     * element overwrites success. An "error" in attribute 0 clears it and takes attribute 1 as the
     * text, and anything else sets it, so the last message decides. A parse error keeps success as
     * it was and puts the fallback text in resultMessage.
     */
    private void parseResponse() {
        KXmlParser parser = new KXmlParser();
        try {
            parser.setInput(new InputStreamReader(this.inputStream));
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
                        // success!
                        parser.skipSubTree();
                    }
                }// end of error/message check
            }
            parser.require(KXmlParser.END_TAG, null, "messages");
            parser.nextTag();
            parser.require(KXmlParser.END_TAG, null, "norbevio");
            return;
        } catch (Exception e) {
            resultMessage = "Error Reading Response!";
        }
        return;
    }
    
    /**
     * profile must hold non-null values for all five keys. A missing one makes toString() throw
     * here, before the try, so nothing is sent and only the watchdog reports, after 60 s.
     */
    public final void run() {
        String gender = profile.get("sex").toString();
        // Values go into the query percent-encoded, as their toString() gives them.
        String extUrl = app.getAppProperty("WebSettings")
            + "?type=user&sessionid=" + CommentPoster.encode(app.getUsername())
            + "&name=" + CommentPoster.encode(profile.get("name").toString())
            + "&sex=" + CommentPoster.encode(gender)
            + "&age=" + CommentPoster.encode(profile.get("age").toString())
            + "&location=" + CommentPoster.encode(profile.get("location").toString())
            + "&starsign="  + CommentPoster.encode(profile.get("starsign").toString());
        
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
            // The watchdog may already have nulled both timer fields.
            try {
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
            } catch (Exception e) {
            }
            
            // The timer has been stopped above, so the watchdog adds nothing after this result.
            if (cancelled) {
                return;
            } else if (!success) {
                listener.onText(resultMessage);
            } else {
                listener.onReady();
            }
        }
        catch (Exception e) {
            // Any exception lands here, including one from the closes after a watchdog timeout;
            // the connection is closed first, and a close that throws skips the stream.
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
                try {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                } catch (Exception ex) {
                }
                
                if (!cancelled) {
                    // The watchdog shows this same text, so the listener sees no difference
                    // between a timeout and a failed request.
                    listener.onText("Network Error");
                }
            } // end of try-catch
        } // end of primary try-catch
    } // end of run()
} // end of class
