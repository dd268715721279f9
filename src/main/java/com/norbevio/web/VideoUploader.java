package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.UploadProgressScreen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Posts a recorded video to the backend on its own thread, with its name, description and
 * channel. On success the new video joins the app's own videos and the screen gets
 * onUploadSuccess(); otherwise onUploadError(text). Nothing runs until start() is called.
 */
public final class VideoUploader implements Runnable {
    private String fileName;
    private String user;
    private ByteArrayOutputStream data;
    private NorbeVio app;
    private UploadProgressScreen screen;
    private String channel;

    private HttpConnection connection = null;
    private InputStream stream = null;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;

    private boolean cancelled;

    // The error text of the answer, or null when it held the new video
    private String errorMessage;

    /**
     * @param user The text sent as the video's description
     * @param channel The id of the channel the video goes into
     */
    public VideoUploader(String fileName, String user, ByteArrayOutputStream data, NorbeVio app,
            UploadProgressScreen screen, String channel) {
        this.fileName = fileName;
        this.user = user;
        this.data = data;
        this.app = app;
        this.screen = screen;
        this.channel = channel;
        cancelled = false;
    }

    /**
     * The watchdog fires after 120000 ms (two minutes), as for a download.
     */
    public final void start() {
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            public final void run() {
                // Closing the connection makes a blocked write or read in run() fail.
                release();
                if (!cancelled) {
                    screen.onUploadError("Network Error");
                }
            }
        };
        timeoutTimer.schedule(timeoutTask, 120000);
        new Thread(this).start();
    }

    /**
     * Only silences the callbacks.
     */
    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        // Spaces are sent as %20, as for a comment
        String url = app.getAppProperty("WebSettings") + "?type=upload&sessionid="
                + app.getUsername() + "&name=" + CommentPoster.replaceAll(fileName, " ", "%20")
                + "&description=" + CommentPoster.replaceAll(user, " ", "%20")
                + "&channel=" + channel;
        String videoId = null, videoUrl = null;
        try {
            byte[] bytes = data.toByteArray();
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "video/3gpp");
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            OutputStream out = connection.openOutputStream();
            out.write(bytes);
            out.close();
            stream = connection.openInputStream();

            // Either the messages, whose first one is the error, or the new video
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(stream));
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "norbevio");
            parser.nextTag();
            if (parser.getName().equals("messages")) {
                parser.nextTag();
                parser.require(KXmlParser.START_TAG, null, "message");
                errorMessage = parser.getAttributeValue(1);
            } else {
                parser.require(KXmlParser.START_TAG, null, "video");
                videoId = parser.getAttributeValue(0);
                videoUrl = parser.getAttributeValue(1);
            }
        } catch (Exception e) {
            release();
            if (!cancelled) {
                screen.onUploadError("Network Error");
            }
            return;
        }
        release();
        if (cancelled) {
            return;
        } else if (errorMessage != null) {
            screen.onUploadError(errorMessage);
        } else {
            app.putAttribute(videoId, fileName);
            app.putOption(videoId, videoUrl);
            screen.onUploadSuccess();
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
