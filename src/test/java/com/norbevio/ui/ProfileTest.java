/*
 * Checks fay's profile form. openProfile reaches it with one DOWN and the left soft key. Both
 * tests edit items by position, save, and end on MainMenu.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest extends AppHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("fay", "pw");
        signIn("fay", "pw");
    }

    private static ProfileForm openProfile() throws Exception {
        gameKey(Canvas.DOWN);
        leftSoftKey();
        return waitFor(ProfileForm.class);
    }

    @Test
    public void savesTheEditedProfileAndShowsItAgain() throws Exception {
        ProfileForm form = openProfile();
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        ((TextField) form.get(3)).setString("41");
        ((TextField) form.get(5)).setString("Ives & Leeds");
        ((ChoiceGroup) form.get(6)).setSelectedIndex(7, true);
        // Saving returns to MainMenu.
        command(form, "Save");
        waitFor(MainMenu.class);
        // The backend stores the & escaped as &amp;. Choice index 1 of item 2 is saved as F, and
        // index 7 of item 6 as Leo.
        assertTrue(content("fay", "pw").contains("a2=\"F\" a3=\"41\" a4=\"Ives &amp; Leeds\" a5=\"Newcomer\" a6=\"Leo\""));
        // Reopening the form must show the saved values again, with the & unescaped.
        ProfileForm again = openProfile();
        assertEquals("41", ((TextField) again.get(3)).getString());
        assertEquals("Ives & Leeds", ((TextField) again.get(5)).getString());
        assertEquals("Leo", ((ChoiceGroup) again.get(6)).getString(((ChoiceGroup) again.get(6)).getSelectedIndex()));
        assertEquals(1, ((ChoiceGroup) again.get(2)).getSelectedIndex());
        command(again, "Back");
        waitFor(MainMenu.class);
    }

    @Test
    public void aRefusalShowsTheBackendsText() throws Exception {
        ProfileForm form = openProfile();
        ((TextField) form.get(3)).setString("");
        command(form, "Save");
        MessageScreen message = waitFor(MessageScreen.class);
        assertEquals("Please enter your age.", field(message, "message"));
        rightSoftKey();
        waitFor(MainMenu.class);
    }
}
