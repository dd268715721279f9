package com.norbevio.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends AppHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch("1.0.0");
    }

    @Test
    public void firstRunShowsSplashThenSignInForm() throws Exception {
        waitFor(SplashCanvas.class);
        SignUpForm form = waitFor(SignUpForm.class);
        assertEquals("Username:", ((TextField) form.get(0)).getLabel());
        command(form, "Submit");
    }
}
