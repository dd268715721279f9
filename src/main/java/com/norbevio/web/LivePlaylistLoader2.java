package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.data.RecordStorage;
import com.norbevio.ui.AvatarScreen;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

/**
 * Signs in with the username and password of the "User" record store and loads the application
 * content: the user's values, the theme, the friends, the user's videos and the channels. The
 * screen gets loadAvatar() once the app holds them, showDetail(text) when the backend answers with
 * a message instead, and showError() on a failure or after 60 seconds.
 */
public final class LivePlaylistLoader2 extends TimedRequest {
    private AvatarScreen screen;
    private NorbeVio app;

    // The text of an error message, or null when the answer held the content
    private String detail;

    public LivePlaylistLoader2(AvatarScreen screen, NorbeVio app) {
        this.screen = screen;
        this.app = app;
    }

    public final void startLoad() {
        begin(60000);
    }

    final void timedOut() {
        screen.showError();
    }

    /**
     * Only silences the callbacks.
     */
    public final void cancelLoad() {
        cancelled = true;
    }

    public final void run() {
        RecordStorage recordStore = new RecordStorage();
        String username = recordStore.readRecord("User", 1);
        String password = recordStore.readRecord("User", 2);
        try {
            connection = (HttpConnection) Connector.open(app.getAppProperty("WebSettings")
                    + "?type=signin&userid=" + CommentPoster.encode(username)
                    + "&password=" + CommentPoster.encode(password));
            connection.setRequestMethod(HttpConnection.GET);
            parseContent(username);
        } catch (Exception e) {
            release();
            if (!cancelled) {
                screen.showError();
            }
            return;
        }
        release();
        if (cancelled) {
            return;
        } else if (detail != null) {
            screen.showDetail(detail);
        } else {
            screen.loadAvatar();
        }
    }

    /**
     * Reads either the messages, of which the first one's text becomes the detail, or the
     * content, which goes into the app as it is read.
     */
    private void parseContent(String username) throws Exception {
        KXmlParser parser = readAnswer();
        if (parser.getName().equals("messages")) {
            parser.nextTag();
            parser.require(KXmlParser.START_TAG, null, "message");
            detail = parser.getAttributeValue(1);
            return;
        }
        parser.require(KXmlParser.START_TAG, null, "content");
        app.setUsername(username);
        while (parser.nextTag() == KXmlParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("user")) {
                app.putValue("id", parser.getAttributeValue(0));
                app.putValue("name", parser.getAttributeValue(1));
                app.putValue("sex", parser.getAttributeValue(2));
                app.putValue("age", parser.getAttributeValue(3));
                app.putValue("location", parser.getAttributeValue(4));
                app.putValue("rank", parser.getAttributeValue(5));
                app.putValue("starsign", parser.getAttributeValue(6));
            } else if (name.equals("config")) {
                app.putConfig("profile", parser.getAttributeValue(0));
                app.putConfig("background", parser.getAttributeValue(1));
                app.putConfig("menu", parser.getAttributeValue(2));
                app.putConfig("text", parser.getAttributeValue(3));
            } else if (name.equals("friend")) {
                app.putFriend(parser.getAttributeValue(0), parser.getAttributeValue(1));
            } else if (name.equals("video")) {
                app.putVideo(parser.getAttributeValue(0), parser.getAttributeValue(1));
                app.putVideoUrl(parser.getAttributeValue(0), parser.getAttributeValue(2));
            } else if (name.equals("channel") && !app.getChannels().contains(parser.getAttributeValue(1))) {
                // The names and ids go in the same order, so an index in one fits the other; a
                // second sign-in, after a resume, finds them there already
                app.addChannel(parser.getAttributeValue(1));
                app.addChannelId(parser.getAttributeValue(0));
            }
            parser.skipSubTree();
        }
        parser.require(KXmlParser.END_TAG, null, "content");
    }
}
