package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One app run: the backend goes down while a video plays, then answers no more than late. Each
 * request reports its failure once, and no request thread dies of one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkErrorsTest extends AppHarness {
    private static String video;
    private static LateBackend late;
    private static final List<Throwable> requestDeaths = Collections.synchronizedList(new ArrayList<Throwable>());

    /**
     * Takes the backend's port once it stops. Each request is read, then dropped after a moment
     * while dropping is set, else held until it is answered or closed.
     */
    private static final class LateBackend extends Thread {
        final ServerSocket server = new ServerSocket();
        final Map<String, Socket> held = new ConcurrentHashMap<String, Socket>();
        volatile boolean dropping = true;

        LateBackend(int port) throws Exception {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("localhost", port));
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    Socket socket = server.accept();
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    if (dropping) {
                        Thread.sleep(150);
                        socket.close();
                    } else {
                        held.put(request, socket);
                    }
                }
            } catch (Exception e) {
            }
        }

        /** Answers the held request whose line holds that text with the XML. */
        void answer(String text, String xml) throws Exception {
            for (Map.Entry<String, Socket> request : held.entrySet()) {
                if (request.getKey().contains(text)) {
                    byte[] body = xml.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = request.getValue().getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.close();
                }
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("bob", "pw");
        register("carol", "pw");
        video = upload("carol", "Long", "comedy", 20000);
        signIn("bob", "pw");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (Arrays.stream(e.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith("com.norbevio.web"))) {
                requestDeaths.add(e);
            }
            e.printStackTrace();
        });
    }

    /** Waits for the error screen, and checks that nothing replaces it. */
    private static void errorStays() throws Exception {
        MessageScreen error = waitFor(MessageScreen.class);
        Thread.sleep(1000);
        assertSame(error, app.display.getCurrent());
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void test1WithTheBackendGoneCommentsAndPlaylistsEachShowTheirError() throws Exception {
        leftSoftKey();
        waitFor(PlaylistMenuScreen.class);
        gameKey(Canvas.DOWN);
        gameKey(Canvas.DOWN);
        leftSoftKey();
        leftSoftKey();
        VideoPlayerCanvas canvas = waitFor(VideoPlayerCanvas.class);
        waitForField(canvas, "lastPlaying", true);
        int port = backend.getPort();
        backend.stop();
        // The comments button, with the connection refused
        gameKey(Canvas.FIRE);
        CommentScreen comments = waitFor(CommentScreen.class);
        for (int i = 0; i < 100 && ((StringItem) comments.get(1)).getText().startsWith("Loading"); i++) Thread.sleep(50);
        assertEquals("No comments available.", ((StringItem) comments.get(1)).getText());
        command(comments, "Back");
        waitFor(VideoPlayerCanvas.class);
        rightSoftKey();
        // Play, then view, the first channel's playlist, each request dropped unanswered
        late = new LateBackend(port);
        waitFor(PlaylistMenuScreen.class);
        leftSoftKey();
        leftSoftKey();
        errorStays();
        leftSoftKey();
        waitFor(PlaylistMenuScreen.class);
        leftSoftKey();
        gameKey(Canvas.DOWN);
        leftSoftKey();
        errorStays();
    }

    @Test
    public void test2AnswersLaterThanTheTimeoutsReportNothingMore() throws Exception {
        late.dropping = false;
        // A comment, and the comments with it, wait on a backend that holds them
        CommentScreen comments = new CommentScreen(app, "Comedy", video);
        app.display.setCurrent(comments);
        waitFor(CommentScreen.class);
        ((TextField) comments.get(0)).setString("hello");
        command(comments, "Save");
        long posted = System.currentTimeMillis();
        // The playlist view times out after 30 s; its answer then comes, too late
        app.display.setCurrent(new MainMenu(app));
        waitFor(MainMenu.class);
        leftSoftKey();
        waitFor(PlaylistMenuScreen.class);
        leftSoftKey();
        gameKey(Canvas.DOWN);
        leftSoftKey();
        waitFor(PlaylistLoadingScreen.class);
        Thread.sleep(29000);
        MessageScreen error = waitFor(MessageScreen.class);
        late.answer("LoadLivePlaylist?channel=", "<?xml version=\"1.0\"?><norbevio><playlists count=\"0\"></playlists></norbevio>");
        Thread.sleep(1000);
        assertSame(error, app.display.getCurrent());
        // The comment times out after 60 s, and its request then fails (a margin for a loaded machine)
        Thread.sleep(Math.max(0, posted + 63000 - System.currentTimeMillis()));
        for (Socket socket : late.held.values()) socket.close();
        Thread.sleep(1000);
        assertEquals("Timeout Network Error", ((StringItem) comments.get(1)).getText());
        assertEquals(Collections.emptyList(), requestDeaths);
    }
}
