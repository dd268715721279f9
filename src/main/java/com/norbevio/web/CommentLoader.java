/*
 * Runs one HTTP GET for a video's comment list on a worker thread, parses the XML reply into text
 * lines and hands them to the CommentScreen. A 60-second java.util.Timer watchdog races the
 * worker. fetchComments() opens the connection and calls parseComments(), which appends to the
 * comments field; run() then stops the timer and reports. The worker thread and the timer thread
 * share the stream, connection and timer fields and the cancelled flag. Every listener call checks
 * that flag first.
 */
package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.CommentScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Fetches a video's comments as text, one line per comment. showStatus() gets the text on
 * success; showNoComments() is called on failure or timeout. Nothing runs until start() is called.
 */
public final class CommentLoader implements Runnable {
    private CommentScreen listener;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    
    private NorbeVio app;
    /**
     * Grows by one line per comment element during parsing; it starts empty, so a reply with no
     * comment elements gives showStatus("").
     */
    private String comments = "";
    private String videoId;
    /**
     * Set by the watchdog and by the failure handlers in fetchComments() and parseComments() after
     * they report, which silences every later listener call. It is also checked before parsing, so
     * a timeout that fires before the stream opens skips the parse.
     */
    private boolean cancelled;
    
    public CommentLoader(CommentScreen listener, NorbeVio app, String category,
            String videoId) {
        this.listener = listener;
        this.app = app;
        this.videoId = videoId;
        this.cancelled = false;
    }
    
    /**
     * The timer exists before the worker thread starts, so run() finds both timer fields set
     * unless the watchdog has already fired.
     */
    public final void start() {
        timer = new Timer();
        // This watchdog only reports after 60000 ms. It closes nothing, so the worker can keep
        // reading after showNoComments() has been shown, but it reports nothing more.
        timerTask = new TimerTask() {
            public final void run() {
                // Cancelling a Timer from inside its own task is allowed and makes this run its
                // last.
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
                if (!cancelled) {
                    listener.showNoComments();
                }
                cancelled = true;
            }
        };
        // 60000 ms is 60 s counted from start(), so it covers connect, download and parse
        // together.
        timer.schedule(timerTask, 60000);
        new Thread(this).start();
    }
    
    /**
     * A normal return from fetchComments() leads to stopping the timer and reporting the text
     * unless cancelled is set; an exception escaping it is reported as no comments.
     */
    public final void run() {
        try {
            try {
                fetchComments();
                // Wrapped because the watchdog may have nulled these fields; the resulting
                // NullPointerException is swallowed.
                try {
                    timer.cancel();
                    timer = null;
                    timerTask.cancel();
                    timerTask = null;
                } catch (Exception e) {
                } // end of try-catch
                // After an IOException fetchComments() also returns normally, but it has set
                // cancelled, so only a clean parse gets past this check.
                if (!cancelled) {
                    listener.showStatus(this.comments);
                }
            } catch (Exception e) {
                // As above, the timer fields may be null already.
                try {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                } catch (Exception exc) {
                }
                if (!cancelled) {
                    listener.showNoComments();
                }
            } // end of primary try-catch
        } finally {
            // Last sweep for anything fetchComments() left open; on a clean finish both fields are
            // already null and nothing happens.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (Exception e) {
                    if (!cancelled) {
                        listener.showNoComments();
                    }
                } // end of try-catch
            } // end of if
            if (this.connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (Exception e) {
                    if (!cancelled) {
                        listener.showNoComments();
                    }
                } // end of try-catch
            } // end of if
        } // end of try-finally
    } // end of run()
    
    /**
     * IOExceptions are handled and reported here, after which run() reports nothing more; other
     * exceptions reach run(), whose catch reports no comments.
     */
    private void fetchComments() {
        // The videoId goes into the query unencoded: with id 42 the request is the
        // LoadLivePlaylist property value followed by ?id=42&display=comments.
        String extUrl = this.app.getAppProperty("LoadLivePlaylist")
            + "?id=" + videoId + "&display=comments";
        try {
            connection = (HttpConnection) Connector.open(extUrl);
            connection.setRequestMethod(HttpConnection.GET);
            inputStream = connection.openInputStream();
            // Skips parsing once the watchdog has reported; the stream and connection are still
            // closed below.
            if (!cancelled) {
                parseComments();
            }
            inputStream.close();
            inputStream = null;
            connection.close();
            connection = null;
        } catch (IOException e) {
            // The watchdog, or this catch below, may have nulled the timer fields already.
            try {
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
            } catch (Exception exc) {
            }
            // Closes the connection first, then the stream; a close that throws skips the rest,
            // which the outer finally block and run() then retry.
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
            } catch (Exception exc) {
            } finally {
                try {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                } catch (Exception exc) {
                }
                
                if (!cancelled) {
                    listener.showNoComments();
                }
                cancelled = true;
            }
            return;
        } finally {
            // Runs after every outcome of the try; a close that fails here stops the timer and
            // reports no comments unless already reported.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (Exception e) {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                    if (!cancelled) {
                        listener.showNoComments();
                    }
                } // end of try/catch
            } // end of if
            
            if (this.connection != null) {
                try {
                    this.connection.close();
                    this.connection = null;
                } catch (Exception e) {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                    if (!cancelled) {
                        listener.showNoComments();
                    }
                }
            }
        } // end of finally
    }
    
    /**
     * Expects <norbevio><comments>...</comments></norbevio>. Each comment child adds a line from
     * its attributes at positions 1 and 4, counted from zero in document order. For example,
     * values "first" and "great clip" give "first - great clip\n". Any parse error closes reader,
     * stream and connection, reports no comments and sets cancelled.
     */
    private void parseComments() {
        Reader reader = null;
        KXmlParser parser = new KXmlParser();
        try {
            reader = new InputStreamReader(inputStream);
            parser.setInput(reader);
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "norbevio");
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "comments");
            // nextTag() returns END_TAG at </comments>, which ends the loop; other child elements
            // are skipped whole.
            while (parser.nextTag() == KXmlParser.START_TAG) {
                if (parser.getName().equals("comment")) {
                    this.comments += parser.getAttributeValue(1)+ " - " + parser.getAttributeValue(4) + "\n";
                    // Moves to the comment's end tag. This expects an empty element or whitespace
                    // only; nextTag() throws on text content, which lands in the catch below.
                    parser.nextTag();
                    continue;
                } else {
                    parser.skipSubTree();
                }
            }
            parser.require(KXmlParser.END_TAG, null, "comments");
            parser.nextTag();
            parser.require(KXmlParser.END_TAG, null, "norbevio");
            return;
        } catch (Exception e) {
            try {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e1) {
                        if (!cancelled) {
                            listener.showNoComments();
                        }
                    }
                }
                if (this.inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (Exception e1) {
                        if (!cancelled) {
                            listener.showNoComments();
                        }
                    } // end of try-catch
                } // end of if
                if (connection != null) {
                    try {
                        connection.close();
                        connection = null;
                    } catch (Exception e1) {
                        if (!cancelled) {
                            listener.showNoComments();
                        }
                    } // end of try/catch
                } // end of if
            } catch (Exception e1) {
                if (!cancelled) {
                    listener.showNoComments();
                }
            } // end of try/catch
            if (!cancelled) {
                listener.showNoComments();
            } // end of if
            // Reported here, so run() reports nothing more.
            cancelled = true;
            return;
        }
    } // end of parseComments()
    
} // end of class
