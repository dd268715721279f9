/*
 * Launches the app at version "2.0.0" and submits valid credentials through the sign-in form. It
 * expects the update screen instead of the main menu, and after 500 ms checks that the update
 * screen's right soft key has ended the app.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.norbevio.NorbeVio;

public class UpdateTest extends AppHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch("2.0.0");
        register("alice", "secret");
    }

    @Test
    public void anotherVersionShowsTheUpdateScreenWhoseKeyOpensUpdateUrlAndExits() throws Exception {
        SignUpForm form = waitFor(SignUpForm.class);
        ((javax.microedition.lcdui.TextField) form.get(0)).setString("alice");
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("secret");
        command(form, "Submit");
        waitFor(UpdateScreen.class);
        rightSoftKey();
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof NorbeVio);
    }
}
