/*
 * Walks one app run from a first start through registration, in method-name order, because each
 * test leaves the form as the next one expects it. The setup registers the name taken at the
 * backend, then runs the sign-up form's item at index 2 to reach the registration form. fill
 * writes VALUES into the text fields and sets the agreement choice. It shifts every index by one
 * when a message StringItem heads the form, as after a refusal.
 */
package com.norbevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One app run from a first start: the form's checks, the terms, a refusal, then a registration. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest extends AppHarness {
    /**
     * Username, password, mobile number, email and age, in the form's order. The password holds &
     * and # to check that the backend keeps it whole.
     */
    private static final String[] VALUES = {"erin", "pa&ss#1", "5551234", "erin@mail", "27"};

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
        register("taken", "pw");
        SignUpForm form = waitFor(SignUpForm.class);
        // Calls the item's action directly rather than through the host's key handling.
        form.commandAction(null, form.get(2));
    }

    private static RegistrationForm fill(String[] values, boolean agree) throws Exception {
        RegistrationForm form = waitFor(RegistrationForm.class);
        int first = form.get(0) instanceof StringItem ? 1 : 0;
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(first + i)).setString(values[i]);
        }
        ((ChoiceGroup) form.get(first + 7)).setSelectedIndex(agree ? 1 : 0, true);
        return form;
    }

    @Test
    public void test1EachEmptyFieldSpaceAndDisagreementShowsItsAlertAndKeepsTheForm() throws Exception {
        String[] alerts = {"Please enter a username!", "Please enter a password!", "Please enter a mobile number!",
                "Please enter an email address!", "Please enter your age!"};
        for (int i = 0; i < VALUES.length; i++) {
            // Empties one field at a time, so each alert matches that field, in the same order as
            // VALUES.
            String[] values = VALUES.clone();
            values[i] = "";
            command(fill(values, true), "Submit");
            assertEquals(alerts[i], dismissAlert());
            // The numeric fields take no space, so only the others are tried with one
            if (i != 2 && i != 4) {
                values[i] = "a b";
                command(fill(values, true), "Submit");
                assertTrue(dismissAlert().startsWith("Please remove any spaces"));
            }
        }
        // Every field is filled but agreement is refused, and the form must stay.
        command(fill(VALUES, false), "Submit");
        assertEquals("Please agree to Terms and Conditions to continue.", dismissAlert());
        waitFor(RegistrationForm.class);
    }

    @Test
    public void test2TermsShowTheTextAndBackKeepsTheValues() throws Exception {
        RegistrationForm form = fill(VALUES, true);
        ((ChoiceGroup) form.get(5)).setSelectedIndex(1, true);
        form.commandAction(null, form.get(6));
        TermsScreen terms = waitFor(TermsScreen.class);
        assertTrue(((StringItem) terms.get(0)).getText().startsWith("By signing up"));
        command(terms, "Back");
        RegistrationForm again = waitFor(RegistrationForm.class);
        for (int i = 0; i < VALUES.length; i++) {
            assertEquals(VALUES[i], ((TextField) again.get(i)).getString());
        }
        assertEquals(1, ((ChoiceGroup) again.get(5)).getSelectedIndex());
    }

    @Test
    public void test3ATakenUsernameReturnsToTheFormWithTheBackendsText() throws Exception {
        String[] values = VALUES.clone();
        values[0] = "taken";
        RegistrationForm filled = fill(values, true);
        command(filled, "Submit");
        RegistrationForm form = waitFor(RegistrationForm.class, filled);
        // A refused username redisplays the form with the backend's text at index 0. The fields
        // move down by one and keep what was typed.
        assertEquals("The username taken is taken.", ((StringItem) form.get(0)).getText());
        assertEquals("taken", ((TextField) form.get(1)).getString());
    }

    @Test
    public void test4RegisteringReachesTheMainMenuAndSignsInOnTheNextStart() throws Exception {
        command(fill(VALUES, true), "Submit");
        waitFor(MainMenu.class);
        // The registered name is kept in the app's values.
        assertEquals("erin", app.getValues().get("name"));
        // Starting the app again, as on the next launch, passes the splash and avatar screens and
        // goes straight to MainMenu without the sign-up form.
        MIDletBridge.getMIDletAccess(app).startApp();
        waitFor(SplashCanvas.class);
        waitFor(AvatarScreen.class);
        waitFor(MainMenu.class);
        // The backend holds the whole password
        assertTrue(content("erin", "pa%26ss%231").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<norbevio><content>"));
    }
}
