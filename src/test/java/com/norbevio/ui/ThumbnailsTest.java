/*
 * Launches the app once, uploads videos for other users and signs in as bob, then checks the
 * thumbnail grid of two channels. Both tests start on the main menu and end by going back to it,
 * so they hold in either order, which is needed because JUnit's default order is not tied to the
 * names here. One test plays a chosen video, opens its comments, adds its uploader as a friend and
 * returns to the grid. The other pages through ten videos.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThumbnailsTest extends AppHarness {
    private static String older;

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("bob", "pw");
        register("carol", "pw");
        register("dave", "pw");
        // The id of carol's video is kept so the comment screen can be checked against it. Dave
        // then adds one music video and ten pet videos, one more than a page holds.
        older = upload("carol", "Older", "music", 2500);
        upload("dave", "Newer", "music", 2500);
        for (int i = 1; i <= 10; i++) {
            upload("dave", "Pet" + i, "pets", 100);
        }
        signIn("bob", "pw");
    }

    /** From the main menu, views the playlist of the channel at that place in the list. */
    private static ChannelListScreen viewChannel(int place) throws Exception {
        // Opens the playlist menu and moves down to the given place. The last DOWN and left soft
        // key pick the second entry of what opens.
        leftSoftKey();
        waitFor(PlaylistMenuScreen.class);
        for (int i = 0; i < place; i++) gameKey(Canvas.DOWN);
        leftSoftKey();
        gameKey(Canvas.DOWN);
        leftSoftKey();
        return waitFor(ChannelListScreen.class);
    }

    @Test
    public void playsTheSelectedVideoWithItsOwnTitleCommentsAndUploaderThenReturnsToIt() throws Exception {
        viewChannel(1);
        // The grid lists newest first: dave's "Newer", uploaded last, comes first, so one RIGHT
        // reaches carol's "Older".
        gameKey(Canvas.RIGHT);
        leftSoftKey();
        VideoPlayerScreen player = waitFor(VideoPlayerScreen.class);
        assertEquals("Older", field(player, "videoTitle"));
        assertEquals("carol", field(player, "author"));
        gameKey(Canvas.FIRE);
        CommentScreen comments = waitFor(CommentScreen.class);
        assertEquals(older, field(comments, "videoId"));
        command(comments, "Back");
        waitFor(VideoPlayerScreen.class);
        // Past the comments, RIGHT then FIRE adds the uploader as a friend. The wait lets that
        // request finish before bob's friends are read.
        gameKey(Canvas.RIGHT);
        gameKey(Canvas.FIRE);
        Thread.sleep(500);
        assertTrue(app.getFriends().containsKey(userId("carol", "pw")));
        // The end of the video returns to the thumbnails, on the same video
        ChannelListScreen list = waitFor(ChannelListScreen.class);
        assertEquals(1, field(list, "index"));
        assertEquals(2, field(list, "slot"));
        rightSoftKey();
        waitFor(PlaylistMenuScreen.class);
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void pagesThroughAPlaylistOfMoreThanNineVideosOfAChannelWithASpaceInItsName() throws Exception {
        // Ten pet videos give a first page of 9 thumbnails, with more still to come.
        ChannelListScreen first = viewChannel(5);
        assertEquals(9, ((Object[]) field(first, "thumbnails")).length);
        assertEquals(true, field(first, "hasMore"));
        // Past the last thumbnail stands the next arrow
        for (int i = 0; i < 9; i++) gameKey(Canvas.RIGHT);
        leftSoftKey();
        waitFor(PlaylistLoadingScreen.class);
        // The earlier screen is passed because the next page is also a ChannelListScreen. The page
        // holds 10 − 9 = 1 thumbnail and starts at index 9.
        ChannelListScreen second = waitFor(ChannelListScreen.class, first);
        assertEquals(1, ((Object[]) field(second, "thumbnails")).length);
        assertEquals(9, field(second, "index"));
        assertEquals(false, field(second, "hasMore"));
        // LEFT from the single thumbnail picks the back arrow, which reloads the first page at
        // index 0.
        gameKey(Canvas.LEFT);
        leftSoftKey();
        ChannelListScreen back = waitFor(ChannelListScreen.class, second);
        assertEquals(0, field(back, "index"));
        rightSoftKey();
        waitFor(PlaylistMenuScreen.class);
        rightSoftKey();
        waitFor(MainMenu.class);
    }
}
