/*
 * Covers video recording, reached from the fifth main menu entry. record checks that the preview
 * player has started, starts recording, waits for the overlay, and then sleeps for the given time.
 * The tests cover uploading, the recording stopping itself, the preview being hidden and shown
 * again, and backing out; each ends on MainMenu.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordTest extends AppHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("gus", "pw");
        signIn("gus", "pw");
    }

    /** From the main menu, opens the recording screen and records for that long. */
    private static VideoRecordScreen record(long millis) throws Exception {
        // Four DOWN presses select the fifth entry.
        for (int i = 0; i < 4; i++) gameKey(javax.microedition.lcdui.Canvas.DOWN);
        leftSoftKey();
        VideoRecordScreen screen = waitFor(VideoRecordScreen.class);
        assertEquals(Player.STARTED, ((Player) field(screen, "player")).getState());
        leftSoftKey();
        // Timing starts only once the overlay shows that recording has begun.
        waitForField(screen, "overlayDrawn", true);
        Thread.sleep(millis);
        return screen;
    }

    @Test
    public void recordsAndUploadsAVideoThatThenStandsInMyVideosAndItsChannel() throws Exception {
        record(1500);
        leftSoftKey();
        VideoUploadForm form = waitFor(VideoUploadForm.class);
        int length = ((ByteArrayOutputStream) field(form, "videoData")).size();
        // Ties the byte count to the recording time: 1500 ms of recording must give at least 1500
        // and under 3000 bytes.
        assertTrue(length >= 1500 && length < 3000);
        // An empty name is refused
        command(form, "Upload");
        assertEquals("Please enter a file name!", dismissAlert());
        ((TextField) form.get(0)).setString("My clip");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        command(form, "Upload");
        waitFor(UploadProgressScreen.class);
        waitFor(MainMenu.class);
        assertTrue(app.getVideos().contains("My clip"));
        String url = app.getVideoUrls().elements().nextElement().toString();
        // The stored file, read back by its path, has exactly as many bytes as were recorded.
        assertEquals(length, request(url.substring(url.indexOf("/videos/")), null).length());
        assertTrue(request("/LoadLivePlaylist?channel=Music", null).contains("a2=\"My clip\" a3=\"gus\""));
    }

    @Test
    public void recordingStopsItselfPastThirtySeconds() throws Exception {
        long start = System.currentTimeMillis();
        VideoRecordScreen screen = record(30000);
        // Recording past 30 s must open the upload form unpressed. By then at least 31 s have
        // passed and 31000 bytes have been captured.
        VideoUploadForm form = waitFor(VideoUploadForm.class, screen);
        assertTrue(System.currentTimeMillis() - start >= 31000);
        assertTrue(((ByteArrayOutputStream) field(form, "videoData")).size() >= 31000);
        command(form, "Back");
        waitFor(VideoRecordScreen.class, screen);
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void thePreviewHiddenAndShownAgainRunsOnWithoutTheRecordingTimer() throws Exception {
        for (int i = 0; i < 4; i++) gameKey(javax.microedition.lcdui.Canvas.DOWN);
        leftSoftKey();
        VideoRecordScreen screen = waitFor(VideoRecordScreen.class);
        app.display.setCurrent(new MainMenu(app));
        waitFor(MainMenu.class);
        app.display.setCurrent(screen);
        waitFor(VideoRecordScreen.class);
        Thread.sleep(300);
        assertEquals(Player.STARTED, ((Player) field(screen, "player")).getState());
        // Showing the screen again restarts the preview but no recording thread.
        assertEquals(null, field(screen, "recordThread"));
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void backWhileRecordingDropsTheRecording() throws Exception {
        int videos = app.getVideos().size();
        record(300);
        rightSoftKey();
        waitFor(MainMenu.class);
        // Backing out while recording must leave the video count unchanged.
        assertEquals(videos, app.getVideos().size());
    }
}
