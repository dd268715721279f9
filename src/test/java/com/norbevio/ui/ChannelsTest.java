/*
 * Drives the channel screens of one app run through key presses. The setup registers three users,
 * uploads five videos into four categories, posts a comment on dave's Hills, and signs bob in.
 * Each test starts on MainMenu and must end there, because all tests share one display.
 * openChannel reaches a channel. watch and playing poll the canvas's private player field, and
 * highlight reads pixels from a painted frame of the list.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChannelsTest extends AppHarness {
    /**
     * Video ids returned by upload; hills is later matched against the comment screen's videoId.
     */
    private static String lakes, hills;

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("bob", "pw");
        register("carol", "pw");
        register("dave", "pw");
        // The two pets videos have different lengths, so watch's results show which played first.
        // The 30 s comedy video leaves time to work the controls while it plays.
        upload("carol", "Older", "pets", 1200);
        upload("carol", "Newer", "pets", 1700);
        upload("carol", "Long", "comedy", 30000);
        // Uploaded before Lakes. The pets test shows that a channel plays its newest upload first
        // (Newer before Older), so Lakes plays first and Hills last.
        hills = upload("dave", "Hills", "travel", 3000);
        lakes = upload("carol", "Lakes", "travel", 3000);
        // Posts a comment on Hills straight to the backend, so Hills has comments of its own that
        // differ from Lakes'.
        request("/WebSettings?sessionid=carol&type=comment&id=" + hills + "&userid=3&message=lovely%20hills", null);
        signIn("bob", "pw");
    }

    /** From the main menu, opens the channel at that place in the list with the options entry given. */
    private static void openChannel(int place, int entry) throws Exception {
        // The first left soft key opens the channel list, and the DOWN presses move from row 0 to
        // row place. The second left soft key opens the options, and entry starts at 1, so entry 1
        // needs no DOWN. The last key runs the entry; openChannel(5, 1) presses DOWN five times
        // and runs the first entry.
        leftSoftKey();
        waitFor(PlaylistMenuScreen.class);
        for (int i = 0; i < place; i++) gameKey(Canvas.DOWN);
        leftSoftKey();
        for (int i = 1; i < entry; i++) gameKey(Canvas.DOWN);
        leftSoftKey();
    }

    /** Follows the player until the canvas leaves; returns each video's length and how long it played, in ms. */
    private static List<String> watch(VideoPlayerCanvas canvas) throws Exception {
        // Collects each distinct Player seen while the canvas is current, polling every 20 ms. A
        // player that is replaced within one poll can be missed.
        List<Player> players = new ArrayList<>();
        while (app.display.getCurrent() == canvas) {
            Player player = (Player) field(canvas, "player");
            if (player != null && !players.contains(player)) {
                players.add(player);
            }
            Thread.sleep(20);
        }
        List<String> played = new ArrayList<>();
        for (Player player : players) {
            // MMAPI reports durations and media times in microseconds, so dividing by 1000 gives
            // ms. A finished 1700 ms video gives "1700 1700", meaning it played to its end.
            played.add(player.getDuration() / 1000 + " " + player.getMediaTime() / 1000);
        }
        return played;
    }

    /** Waits until the canvas plays a video of that length, and returns its player. */
    private static Player playing(VideoPlayerCanvas canvas, long length) throws Exception {
        // Polls 400 times at 25 ms, about 10 s. Lakes and Hills are both 3000 ms long, so length
        // alone cannot tell them apart.
        for (int i = 0; i < 400; i++) {
            Player player = (Player) field(canvas, "player");
            if (player != null && player.getDuration() == length * 1000 && player.getState() == Player.STARTED) {
                return player;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no video of " + length + " ms played");
    }

    /** The top and height of the selected row's highlight, in the channel list as it paints. */
    private static int[] highlight(PlaylistMenuScreen list) {
        // Paints the list into an offscreen image and reads the one-pixel column at x = 2 from top
        // to bottom.
        Image image = Image.createImage(list.getWidth(), list.getHeight());
        list.paint(image.getGraphics());
        // Left of the text the column is black below the header, but for the highlight
        int[] column = new int[list.getHeight()];
        image.getRGB(column, 0, 1, 2, 0, 1, column.length);
        // Skips the header, then the black run below it. The first non-black pixel is the
        // highlight's top, and the next black pixel ends it. If no highlight is found, the scan
        // runs past the array and throws.
        int y = 0;
        while (column[y] != 0xFF000000) y++;
        while (column[y] == 0xFF000000) y++;
        int top = y;
        while (column[y] != 0xFF000000) y++;
        return new int[] {top, y - top};
    }

    @Test
    public void channelRowsStandOneHighlightApart() throws Exception {
        leftSoftKey();
        PlaylistMenuScreen list = waitFor(PlaylistMenuScreen.class);
        gameKey(Canvas.DOWN);
        // Waiting on the selection before painting makes sure the highlight has moved.
        waitForField(list, "selected", 1);
        int[] second = highlight(list);
        gameKey(Canvas.DOWN);
        waitForField(list, "selected", 2);
        // The top of row 2's highlight minus the top of row 1's must equal row 1's height, so the
        // rows are exactly one highlight apart.
        assertEquals(second[1], highlight(list)[0] - second[0]);
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void playsEveryVideoOfAChannelWithASpaceInItsNameToItsEndInOrderThenReturns() throws Exception {
        openChannel(5, 1);
        // watch returns once the canvas leaves, after every video has played, and the channel list
        // then comes back.
        List<String> played = watch(waitFor(VideoPlayerCanvas.class));
        waitFor(PlaylistMenuScreen.class);
        rightSoftKey();
        waitFor(MainMenu.class);
        assertEquals(List.of("1700 1700", "1200 1200"), played);
    }

    @Test
    public void anEmptyChannelShowsItsMessage() throws Exception {
        // Row 3's channel has no videos, so a MessageCanvas opens instead of the player.
        openChannel(3, 1);
        waitFor(MessageCanvas.class);
        rightSoftKey();
        waitFor(PlaylistMenuScreen.class);
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void addFriendAndCommentsStandForTheVideoOnScreen() throws Exception {
        openChannel(4, 1);
        VideoPlayerCanvas canvas = waitFor(VideoPlayerCanvas.class);
        // The first video, Lakes, is carol's, while dave's Hills downloads
        playing(canvas, 3000);
        // RIGHT moves to the second button, and FIRE adds the owner of the video on screen as a
        // friend. The 500 ms sleep gives that request time to finish.
        gameKey(Canvas.RIGHT);
        gameKey(Canvas.FIRE);
        Thread.sleep(500);
        String carol = userId("carol", "pw");
        assertTrue(app.getFriends().containsKey(carol));
        // bob had no friends before, so carol must be the only one.
        assertEquals(1, app.getFriends().size());
        assertTrue(content("bob", "pw").contains("<friend a0=\"" + carol + "\" a1=\"carol\"/>"));
        // The last video, Hills, has its own comments
        while (field(canvas, "player") != null && ((Player) field(canvas, "player")).getState() == Player.STARTED) Thread.sleep(20);
        playing(canvas, 3000);
        // LEFT returns to the first button, the comments.
        gameKey(Canvas.LEFT);
        gameKey(Canvas.FIRE);
        CommentScreen comments = waitFor(CommentScreen.class);
        assertEquals(hills, field(comments, "videoId"));
        command(comments, "Back");
        waitFor(PlaylistMenuScreen.class);
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void controlsPauseChangeVolumeAndAddComments() throws Exception {
        openChannel(2, 1);
        VideoPlayerCanvas canvas = waitFor(VideoPlayerCanvas.class);
        // Row 2 is comedy, whose 30 s video outlasts the presses that follow.
        Player player = playing(canvas, 30000);
        // Play/pause is the fourth button, volume down and up the fifth and sixth
        for (int i = 0; i < 3; i++) gameKey(Canvas.RIGHT);
        gameKey(Canvas.FIRE);
        Thread.sleep(300);
        // A paused MMAPI player drops from STARTED back to PREFETCHED.
        assertEquals(Player.PREFETCHED, player.getState());
        gameKey(Canvas.FIRE);
        Thread.sleep(300);
        assertEquals(Player.STARTED, player.getState());
        gameKey(Canvas.RIGHT);
        gameKey(Canvas.FIRE);
        Thread.sleep(300);
        // Volume down takes the level from 100 to 80. It is set both on the player's VolumeControl
        // and in the app, and volume up then returns it to 100.
        assertEquals(80, ((VolumeControl) player.getControl("VolumeControl")).getLevel());
        assertEquals(80, app.getVolume());
        gameKey(Canvas.RIGHT);
        gameKey(Canvas.FIRE);
        Thread.sleep(300);
        assertEquals(100, app.getVolume());
        // Comments: an empty one is refused, a new one shows among them, whole
        gameKey(Canvas.RIGHT);
        gameKey(Canvas.FIRE);
        CommentScreen comments = waitFor(CommentScreen.class);
        command(comments, "Save");
        assertEquals("Please enter a comment!", dismissAlert());
        ((TextField) comments.get(0)).setString("fun & games #1");
        command(comments, "Save");
        // Polls up to 100 times at 50 ms, about 5 s, for the saved comment to show as "bob -
        // text".
        for (int i = 0; i < 100 && !((StringItem) comments.get(1)).getText().equals("bob - fun & games #1\n"); i++) Thread.sleep(50);
        assertEquals("bob - fun & games #1\n", ((StringItem) comments.get(1)).getText());
        command(comments, "Back");
        waitFor(VideoPlayerCanvas.class);
        rightSoftKey();
        waitFor(PlaylistMenuScreen.class);
        rightSoftKey();
        waitFor(MainMenu.class);
    }
}
