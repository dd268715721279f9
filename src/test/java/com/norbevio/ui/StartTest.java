/*
 * Runs the app once from launch at version "1.0.0". Its two tests share that launch in name order:
 * the first expects the splash, then the sign-in form with its field label and its Exit and Submit
 * commands. The second signs in from that form and expects the main menu's right soft key to end
 * the app.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.norbevio.NorbeVio;

/** One app run from a first start: the splash, the sign-in form, then the main menu's exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends AppHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("alice", "secret");
    }

    @Test
    public void test1FirstRunShowsTheSplashThenTheSignInFormWithItsLabels() throws Exception {
        waitFor(SplashCanvas.class);
        SignUpForm form = waitFor(SignUpForm.class);
        assertEquals("Username:", ((TextField) form.get(0)).getLabel());
        // The commands are private fields read through the harness's field helper.
        assertEquals("Exit", ((Command) field(form, "exitCommand")).getLabel());
        assertEquals("Submit", ((Command) field(form, "submitCommand")).getLabel());
    }

    @Test
    public void test2TheMainMenusExitKeyEndsTheApp() throws Exception {
        signIn("alice", "secret");
        rightSoftKey();
        Thread.sleep(500);
        // After the 500 ms wait, the current MIDlet no longer being a NorbeVio shows the exit ran.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof NorbeVio);
    }
}
