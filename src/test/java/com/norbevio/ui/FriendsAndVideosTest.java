/*
 * Exercises bob's friend list and his own video list in one app run. The setup makes carol and
 * dave bob's friends through the backend, uploads one of carol's videos and two of bob's, and
 * signs bob in. choose moves to the row holding a given key by reading that list's own keys array,
 * then runs a numbered options entry. After each step it waits on the screen's private fields, so
 * presses are not lost while a list loads. Each test ends on MainMenu for the next.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FriendsAndVideosTest extends AppHarness {
    private static String carol, dave, mine, other;

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("bob", "pw");
        register("carol", "pw");
        register("dave", "pw");
        carol = userId("carol", "pw");
        dave = userId("dave", "pw");
        // Friendships are made at the backend, so the friend list loads them rather than building
        // them through the UI.
        request("/WebSettings?type=friends&sessionid=bob&id=" + carol + "&action=add", null);
        request("/WebSettings?type=friends&sessionid=bob&id=" + dave + "&action=add", null);
        upload("carol", "Beach", "travel", 1500);
        // One of bob's videos is for playing and the other for deleting, so the two tests do not
        // disturb each other.
        mine = upload("bob", "Mine", "music", 1500);
        other = upload("bob", "Other", "music", 1500);
        signIn("bob", "pw");
    }

    /** From the main menu, opens the list at that entry, selects the key, and runs the option; returns the list. */
    private static Canvas choose(int entry, String fieldOfKeys, String key, String menuOpen, int option) throws Exception {
        // Entry 2 opens the friend list, and entry 3 opens the video list.
        for (int i = 0; i < entry; i++) gameKey(Canvas.DOWN);
        leftSoftKey();
        Class<? extends Canvas> type = entry == 2 ? FriendListScreen.class : VideoListScreen.class;
        Canvas list = waitFor(type);
        // The keys array is read only once the list has initialized.
        waitForField(list, "initialized", true);
        int place = Arrays.asList((String[]) field(list, fieldOfKeys)).indexOf(key);
        for (int i = 0; i < place; i++) gameKey(Canvas.DOWN);
        waitForField(list, "selected", place);
        leftSoftKey();
        // The open-menu flag is named menuOpen on the friend list and actionMenuOpen on the video
        // list.
        waitForField(list, menuOpen, true);
        for (int i = 1; i < option; i++) gameKey(Canvas.DOWN);
        // menuIndex is waited on to equal option, so the menu counts its entries from 1.
        waitForField(list, "menuIndex", option);
        leftSoftKey();
        return list;
    }

    private static void backToMainMenu(Canvas list) throws Exception {
        rightSoftKey();
        waitFor(MainMenu.class);
    }

    @Test
    public void emptyListsSelectNothingFromTheirOptionsMenu() throws Exception {
        // The screens are built while the tables are empty, so they start with no rows. The tables
        // are then restored for the later tests.
        Hashtable friends = (Hashtable) app.getFriends().clone(), videos = (Hashtable) app.getVideos().clone();
        app.getFriends().clear();
        app.getVideos().clear();
        FriendListScreen friendList = new FriendListScreen(app);
        VideoListScreen videoList = new VideoListScreen(app);
        app.getFriends().putAll(friends);
        app.getVideos().putAll(videos);
        Canvas[] lists = {friendList, videoList};
        // Called here, not through the host's queue, so that a fault reaches the test
        IntConsumer[] keys = {friendList::keyPressed, videoList::keyPressed};
        String[] menus = {"menuOpen", "actionMenuOpen"};
        for (int i = 0; i < lists.length; i++) {
            app.display.setCurrent(lists[i]);
            waitForField(waitFor(lists[i].getClass()), "initialized", true);
            // UP on an empty list must not fault, and needsRepaint clearing shows the key was
            // handled.
            keys[i].accept(lists[i].getKeyCode(Canvas.UP));
            waitForField(lists[i], "needsRepaint", false);
            // Key code -6 opens the options menu, as the wait shows, and the same code then closes
            // it. The screen must stay current, since no row can be acted on.
            keys[i].accept(-6);
            waitForField(lists[i], menus[i], true);
            keys[i].accept(-6);
            waitForField(lists[i], menus[i], false);
            assertEquals(lists[i], app.display.getCurrent());
        }
        backToMainMenu(videoList);
    }

    @Test
    public void aRepaintLeavesTheOptionsMenuOpen() throws Exception {
        for (int i = 0; i < 3; i++) gameKey(Canvas.DOWN);
        leftSoftKey();
        VideoListScreen list = waitFor(VideoListScreen.class);
        waitForField(list, "initialized", true);
        leftSoftKey();
        waitForField(list, "actionMenuOpen", true);
        // A repaint the system asks for, as after a notification
        list.repaint();
        list.serviceRepaints();
        assertEquals(true, field(list, "actionMenuOpen"));
        rightSoftKey();
        waitForField(list, "actionMenuOpen", false);
        backToMainMenu(list);
    }

    @Test
    public void playsAFriendsPlaylistLoadingWithLabelsAtTheKeptVolumeThenReturns() throws Exception {
        // Option 1 plays carol's playlist. The loading screen's footer reads Back, and the player
        // starts at volume 100.
        choose(2, "keys", carol, "menuOpen", 1);
        PlaylistScreen loading = waitFor(PlaylistScreen.class);
        assertEquals("Back", field(loading, "footerText"));
        VideoPlayerCanvas canvas = waitFor(VideoPlayerCanvas.class);
        assertEquals(100, field(canvas, "volume"));
        backToMainMenu(waitFor(FriendListScreen.class));
    }

    @Test
    public void viewsAFriendsPlaylistAndBackReturnsToTheFriends() throws Exception {
        // Option 2 lists carol's playlist, which holds only Beach, and the right soft key returns
        // to the friends list.
        choose(2, "keys", carol, "menuOpen", 2);
        ChannelListScreen list = waitFor(ChannelListScreen.class);
        assertEquals("Beach", ((java.util.Vector<?>) field(list, "titles")).get(0));
        rightSoftKey();
        backToMainMenu(waitFor(FriendListScreen.class));
    }

    @Test
    public void removesAFriendForGood() throws Exception {
        // Option 3 removes dave both from the list's keys and from bob's content at the backend.
        FriendListScreen list = waitFor(FriendListScreen.class, choose(2, "keys", dave, "menuOpen", 3));
        assertFalse(Arrays.asList((String[]) field(list, "keys")).contains(dave));
        assertFalse(content("bob", "pw").contains("a0=\"" + dave + "\" a1=\"dave\""));
        backToMainMenu(list);
    }

    @Test
    public void removesAVideoFromTheListAndTheBackend() throws Exception {
        // Option 2 deletes Other, and the music channel's playlist no longer lists it.
        VideoListScreen list = waitFor(VideoListScreen.class, choose(3, "keys", other, "actionMenuOpen", 2));
        assertFalse(Arrays.asList((String[]) field(list, "keys")).contains(other));
        assertFalse(request("/LoadLivePlaylist?channel=music", null).contains("Other"));
        backToMainMenu(list);
    }

    @Test
    public void playsOneOfMyVideosThenReturnsToTheList() throws Exception {
        // Option 1 plays Mine in a VideoPlayerScreen. The list then returns with Mine still
        // present.
        Canvas before = choose(3, "keys", mine, "actionMenuOpen", 1);
        VideoPlayerScreen player = waitFor(VideoPlayerScreen.class);
        assertEquals("Mine", field(player, "videoTitle"));
        assertEquals(mine, field(player, "videoId"));
        VideoListScreen list = waitFor(VideoListScreen.class, before);
        assertTrue(Arrays.asList((String[]) field(list, "keys")).contains(mine));
        backToMainMenu(list);
    }
}
