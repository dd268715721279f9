/*
 * Drives one launch of the app, version "1.0.0" with the account alice/secret, through four tests
 * that run in name order and share it, so each one starts on the screen the one before it left.
 * test1 submits a wrong password and expects the form back with the error text. test2 signs in and
 * checks what the app kept from the answer. test3 walks every main menu entry. test4 stops the
 * backend, restarts the app and expects the network error screen, whose right soft key ends the
 * app.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.norbevio.NorbeVio;

/** One app run: a wrong password, the sign-in, the main menu, then a restart with the backend down. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest extends AppHarness {

    /**
     * Runs once for the class. Renaming a test changes the order the tests run in, and with it the
     * screen each test starts on.
     */
    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("alice", "secret");
    }

    @Test
    public void test1WrongPasswordReturnsToTheFormWithTheBackendsText() throws Exception {
        SignUpForm form = waitFor(SignUpForm.class);
        ((TextField) form.get(0)).setString("alice");
        ((TextField) form.get(1)).setString("wrong");
        command(form, "Submit");
        // The AvatarScreen is awaited first, so the form found next is the one shown after the
        // submit and not the form that was already up.
        waitFor(AvatarScreen.class);
        SignUpForm again = waitFor(SignUpForm.class);
        // Item 0 held the username field before the submit. On the returned form it is a
        // StringItem that carries the error text.
        assertEquals("Wrong password.", ((StringItem) again.get(0)).getText());
    }

    @Test
    public void test2SignsInToTheMainMenuWithTheUsersContent() throws Exception {
        // The assertions below read the state the app keeps from a successful sign-in: user,
        // values, channels, colour and images.
        signIn("alice", "secret");
        assertEquals("alice", app.getUsername());
        assertEquals("alice", app.getValues().get("name"));
        assertTrue(app.getChannels().contains("LIVE!"));
        // Each channel counted must have exactly one id.
        assertEquals(app.getChannelCount(), app.getChannelIds().size());
        assertEquals(0x7F3366CC, app.getMenuColor());
        assertNotNull(app.getBackgroundImage());
        assertEquals(40, app.getAvatar().getWidth());
    }

    @Test
    public void test3MainMenuWrapsAndOpensEachEntry() throws Exception {
        MainMenu menu = waitFor(MainMenu.class);
        // With the help entry last, one UP press is expected to leave selectedIndex at 5. The
        // sleep gives the key time to be handled before the private field is read.
        gameKey(Canvas.UP);
        Thread.sleep(200);
        assertEquals(5, field(menu, "selectedIndex"));
        leftSoftKey();
        HelpForm help = waitFor(HelpForm.class);
        assertTrue(((StringItem) help.get(0)).getText().startsWith("NorbeVio lets you"));
        command(help, "Back");
        // The entries in menu order from index 0. Pressing DOWN i times on a fresh menu reaches
        // entry i, e.g. i = 2 lands on FriendListScreen.
        Class<?>[] entries = {PlaylistMenuScreen.class, ProfileForm.class, FriendListScreen.class, VideoListScreen.class, VideoRecordScreen.class};
        for (int i = 0; i < entries.length; i++) {
            MainMenu main = waitFor(MainMenu.class);
            for (int j = 0; j < i; j++) gameKey(Canvas.DOWN);
            leftSoftKey();
            waitFor(entries[i]);
            // A new MainMenu is set as current each round, so the next round counts its DOWN
            // presses from a freshly built menu instead of backing out of each entry's screen.
            app.display.setCurrent(new MainMenu(app));
        }
    }

    @Test
    public void test4SigningInWithTheBackendDownShowsTheNetworkError() throws Exception {
        backend.stop();
        // startApp is called again on the same MIDlet to restart it while the backend is down.
        MIDletBridge.getMIDletAccess(app).startApp();
        waitFor(SplashCanvas.class);
        waitFor(NetworkErrorCanvas.class);
        rightSoftKey();
        Thread.sleep(500);
        // After the 500 ms wait, the current MIDlet no longer being a NorbeVio shows the app has
        // ended.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof NorbeVio);
    }
}
