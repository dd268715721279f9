package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.UploadProgressScreen;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Posts a recorded video to the backend on its own thread, with its name, description and
 * channel. On success the new video joins the app's own videos and the screen gets
 * onUploadSuccess(); otherwise onUploadError(text). Nothing runs until start() is called.
 */
public final class VideoUploader extends TimedRequest {
    private String fileName;
    private String description;
    private ByteArrayOutputStream data;
    private NorbeVio app;
    private UploadProgressScreen screen;
    private String channel;

    // The error text of the answer, or null when it held the new video
    private String errorMessage;

    /**
     * @param description The text sent as the video's description
     * @param channel The id of the channel the video goes into
     */
    public VideoUploader(String fileName, String description, ByteArrayOutputStream data, NorbeVio app,
            UploadProgressScreen screen, String channel) {
        this.fileName = fileName;
        this.description = description;
        this.data = data;
        this.app = app;
        this.screen = screen;
        this.channel = channel;
    }

    /**
     * The watchdog fires after 120000 ms (two minutes), as for a download.
     */
    public final void start() {
        begin(120000);
    }

    final void timedOut() {
        screen.onUploadError("Network Error");
    }

    /**
     * Only silences the callbacks.
     */
    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        // The user's values are percent-encoded, as for a comment
        String url = app.getAppProperty("WebSettings") + "?type=upload&sessionid="
                + CommentPoster.encode(app.getUsername())
                + "&name=" + CommentPoster.encode(fileName)
                + "&description=" + CommentPoster.encode(description)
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

            // Either the messages, whose first one is the error, or the new video
            KXmlParser parser = readAnswer();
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
            app.putVideo(videoId, fileName);
            app.putVideoUrl(videoId, videoUrl);
            screen.onUploadSuccess();
        }
    }
}
