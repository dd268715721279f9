/*
 * Fetches the playlist entries of one channel over HTTP on a background thread and passes five
 * parallel Vectors of strings to a PlaylistScreen. start creates the Vectors, arms a 60-second
 * timeout and starts a Thread running run, which calls fetchPlaylist to build the URL and open the
 * connection, and parsePlaylists to read the XML into the Vectors. The cancelled flag is shared by
 * cancel, the timeout and the error paths; every showNetworkError and showPlaylists call is
 * skipped once it is set.
 */
package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.PlaylistScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

public final class LivePlaylistLoader implements Runnable {

    // Listener

    private PlaylistScreen screen;

    // Network Refs

    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    private HttpConnection connection = null;
    private InputStream stream = null;

    // Global Refs

    private NorbeVio app;

    // Playlist Data

    private Vector videoIds;
    /**
     * With videoIds above, these Vectors are parallel: index i in each belongs to the i-th
     * playlist element, in document order.
     */
    private Vector urls;
    private Vector videoTitles;
    private Vector uploaders;
    private Vector userIds;
    private String channel;

    // Stop Gap

    private boolean cancelled;

    /**
     * Only stores references; nothing is fetched before start.
     */
    public LivePlaylistLoader(PlaylistScreen psl, NorbeVio app, String channel) {
        this.screen = psl;
        this.app = app;
        this.channel = channel;
        cancelled = false;
    }

    /**
     * Only raises the flag: the thread, connection and timer carry on, but every screen callback
     * guarded by cancelled is skipped from then on.
     */
    public final void cancel() {
        cancelled = true;
    }

    public final void start() {
        // New Vectors on each start keep entries from an earlier fetch out, and they exist before
        // the thread that fills them starts.
        videoIds = new Vector();
        urls = new Vector();
        videoTitles = new Vector();
        uploaders = new Vector();
        userIds = new Vector();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            public final void run() {
                // Fires on the timer thread after 60000 ms. Unlike cancel it reports, but like
                // cancel it leaves the stream and connection open, so the worker carries on until
                // its own I/O ends.
                timeoutTimer.cancel();
                timeoutTask.cancel();
                timeoutTimer = null;
                timeoutTask = null;

                if (!cancelled) {
                    screen.showNetworkError();
                }
                // A download that completes after the timeout shows nothing.
                cancelled = true;
            }
        };
        timeoutTimer.schedule(timeoutTask, (60 * 1000));
        new Thread(this).start();
    }

    /**
     * fetchPlaylist reports its own I/O and parse failures and sets cancelled, so a normal return
     * does not mean success; the cancelled check keeps showPlaylists from following a reported
     * error.
     */
    public final void run() {
        try {
            fetchPlaylist();
            try {
                // Stopped before delivery so the timeout cannot report an error over a shown
                // playlist; if the timeout already ran, the null fields throw and the catch
                // swallows it.
                timeoutTimer.cancel();
                timeoutTimer = null;
                timeoutTask.cancel();
                timeoutTask = null;
            } catch (Exception e) {
            }
            if (!cancelled) {
                screen.showPlaylists(videoIds, urls, videoTitles, uploaders, userIds);
            }
        } catch (Exception e) {
            // Clean up; the timeout may have nulled the timer fields already
            try {
                timeoutTimer.cancel();
                timeoutTask.cancel();
                timeoutTimer = null;
                timeoutTask = null;
            } catch (Exception ex) {
            }
            if (!cancelled) {
                screen.showNetworkError();
            }
        } finally {
            // Usually already closed and nulled by fetchPlaylist; these checks catch any exit that
            // left them open.
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (Exception e) {
                    if (!cancelled) {
                        screen.showNetworkError();
                    }
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (Exception e) {
                    if (!cancelled) {
                        screen.showNetworkError();
                    }
                }
            }
        }
    }

    private void fetchPlaylist() {
        String url;
        // Only the exact title "LIVE!" maps to channel=live. Any other title is sent
        // percent-encoded, e.g. "news" gives "?channel=news", "Funny Pets" "?channel=Funny%20Pets".
        if (channel.equals("LIVE!")) {
            StringBuffer urlBuffer = new StringBuffer();
            // The base URL is the LoadLivePlaylist application property, as in the branch below;
            // only the query differs.
            urlBuffer.append(app.getAppProperty("LoadLivePlaylist"));
            urlBuffer.append("?channel=live");
            url = urlBuffer.toString();
        } else {
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(app.getAppProperty("LoadLivePlaylist"));
            urlBuffer.append("?channel=");
            urlBuffer.append(CommentPoster.encode(channel));
            url = urlBuffer.toString();
        }

        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            stream = connection.openInputStream();
            // If a cancel or the timeout came while connecting, the response is not parsed, but
            // the stream and connection are still closed.
            if (!cancelled) {
                parsePlaylists();
            }
            stream.close();
            stream = null;
            connection.close();
            connection = null;
        } catch (IOException ioe) {
            // The timer is stopped before the error is reported, so the timeout does not add a
            // second report; it may have nulled the timer fields already.
            try {
                timeoutTimer.cancel();
                timeoutTask.cancel();
                timeoutTimer = null;
                timeoutTask = null;
            } catch (Exception e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (Exception e) {
            }
            if (!cancelled) {
                screen.showNetworkError();
            }
            // Reported here, so run() shows no playlists over it.
            cancelled = true;
        } finally {
            // Runs on every exit; the normal and IOException paths have already nulled both
            // fields, so these closes matter for unchecked exceptions.
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (Exception e) {
                    timeoutTimer.cancel();
                    timeoutTask.cancel();
                    timeoutTimer = null;
                    timeoutTask = null;
                    if (!cancelled) {
                        screen.showNetworkError();
                    }
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (Exception e) {
                    timeoutTimer.cancel();
                    timeoutTask.cancel();
                    timeoutTimer = null;
                    timeoutTask = null;
                    if (!cancelled) {
                        screen.showNetworkError();
                    }
                }
            }
        }
    }

    /**
     * Expects a norbevio root holding a playlists element; each playlist child gives five
     * attributes taken by position, not by name: video id, url, title, uploader and user id.
     */
    private void parsePlaylists() {
        Reader reader = null;
        try {
            KXmlParser parser = new KXmlParser();
            reader = new InputStreamReader(stream);
            parser.setInput(reader);

            // Read past document header
            parser.nextTag();
            // Read past document root node
            parser.require(KXmlParser.START_TAG, null, "norbevio");
            parser.nextTag();
            // Read past playlists element
            parser.require(KXmlParser.START_TAG, null, "playlists");
            // Read each playlist node

            while (parser.nextTag() == KXmlParser.START_TAG) {
                if (parser.getName().equals("playlist")) {
                    videoIds.addElement(parser.getAttributeValue(0));
                    urls.addElement(parser.getAttributeValue(1));
                    videoTitles.addElement(parser.getAttributeValue(2));
                    uploaders.addElement(parser.getAttributeValue(3));
                    userIds.addElement(parser.getAttributeValue(4));
                    // nextTag must land on the playlist end tag, so a playlist may hold only
                    // whitespace; any other content throws into the catch below.
                    parser.nextTag(); // Read past inner text
                } else {
                    // Other child elements are skipped whole, so extra element types in the
                    // response are tolerated.
                    parser.skipSubTree();
                }
            }

            // Close root nodes
            parser.require(KXmlParser.END_TAG, null, "playlists");
            parser.nextTag();
            parser.require(KXmlParser.END_TAG, null, "norbevio");
        } catch (Exception e) {
            try {
                // Each close has its own try so a failing reader close still lets the stream and
                // connection close; nulling the fields makes the later null checks skip them.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        if (!cancelled) {
                            screen.showNetworkError();
                        }
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (Exception ex) {
                        if (!cancelled) {
                            screen.showNetworkError();
                        }
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                        connection = null;
                    } catch (Exception ex) {
                        if (!cancelled) {
                            screen.showNetworkError();
                        }
                    }
                }
            } catch (Exception ex) {
                if (!cancelled) {
                    screen.showNetworkError();
                }
            }
            // Every parse failure reports a network error after closing the reader, stream and
            // connection, and nothing more is reported.
            if (!cancelled) {
                screen.showNetworkError();
            }
            cancelled = true;
        }
    }
}
