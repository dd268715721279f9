package com.norbevio.ui;

import backend.BackendServer;

import com.norbevio.NorbeVio;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the backend stand-in on a free port and the app in MicroEmulator's Headless host, in this
 * JVM, with the JAD's URLs pointed at that port. MicroEmulator keeps static state, so each test
 * class runs in a JVM of its own and launches once.
 */
public abstract class AppHarness {
    protected static BackendServer backend;
    protected static NorbeVio app;

    protected static void launch(String backendVersion) throws Exception {
        backend = BackendServer.start(0, backendVersion);
        String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/NorbeVio.jad")), StandardCharsets.UTF_8);
        File copy = File.createTempFile("NorbeVio", ".jad");
        copy.deleteOnExit();
        Files.write(copy.toPath(), jad.replace("localhost:8080", "localhost:" + backend.getPort()).getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", copy.getPath(), "com.norbevio.NorbeVio"});
        long end = System.currentTimeMillis() + 20000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof NorbeVio) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        app = (NorbeVio) MIDletBridge.getCurrentMIDlet();
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Sends a request to the backend stand-in, with the body posted when there is one. */
    protected static String request(String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + backend.getPort() + pathAndQuery).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Creates an account on the backend. */
    protected static void register(String name, String password) throws Exception {
        request("/WebSettings?type=signup&userid=" + name + "&sex=M&age=30&mobile=123&email=" + name + "@mail&password=" + password, null);
    }

    /** The sign-in answer of the backend for that account. */
    protected static String content(String name, String password) throws Exception {
        return request("/WebSettings?type=signin&userid=" + name + "&password=" + password, null);
    }

    /** The id the backend gave that account. */
    protected static String userId(String name, String password) throws Exception {
        return content(name, password).replaceAll("(?s).*<user a0=\"([^\"]*)\".*", "$1");
    }

    /** Uploads a video of that many bytes, which the media stand-in plays for as many milliseconds; returns its id. */
    protected static String upload(String user, String title, String channel, int length) throws Exception {
        String answer = request("/WebSettings?type=upload&sessionid=" + user + "&name=" + title + "&description=d&channel=" + channel, new byte[length]);
        return answer.replaceAll("(?s).*<video a0=\"([^\"]*)\".*", "$1");
    }

    /** A private field of a screen, or of the class it extends. */
    protected static Object field(Object screen, String name) throws Exception {
        Class<?> type = screen.getClass();
        while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** Signs in from the sign-in form, and waits for the main menu. */
    protected static MainMenu signIn(String name, String password) throws Exception {
        SignUpForm form = waitFor(SignUpForm.class);
        int first = form.get(0) instanceof TextField ? 0 : 1;
        ((TextField) form.get(first)).setString(name);
        ((TextField) form.get(first + 1)).setString(password);
        command(form, "Submit");
        return waitFor(MainMenu.class);
    }

    /** Waits up to 20 seconds for a screen of the type to be current and shown, and returns it. */
    protected static <T> T waitFor(Class<T> type) throws InterruptedException {
        return waitFor(type, null);
    }

    /** The same, for a screen other than the one given. */
    protected static <T> T waitFor(Class<T> type, Object previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Displayable current = app.display.getCurrent();
        while (!(type.isInstance(current) && current.isShown() && current != previous) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            current = app.display.getCurrent();
        }
        if (!type.isInstance(current) || current == previous) {
            throw new AssertionError("expected " + type.getSimpleName() + " but was " + current);
        }
        return type.cast(current);
    }

    /** Waits up to 20 seconds until the screen's field holds the value. */
    protected static void waitForField(Object screen, String name, Object value) throws Exception {
        for (int i = 0; i < 400 && !value.equals(field(screen, name)); i++) {
            Thread.sleep(50);
        }
        if (!value.equals(field(screen, name))) {
            throw new AssertionError(name + " is " + field(screen, name) + ", not " + value);
        }
    }

    /** Presses a key on the current screen, through the host's display. */
    protected static void key(int keyCode) {
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(keyCode);
    }

    protected static void leftSoftKey() {
        key(-6);
    }

    protected static void rightSoftKey() {
        key(-7);
    }

    protected static void gameKey(int action) {
        key(((Canvas) app.display.getCurrent()).getKeyCode(action));
    }

    /** Waits for an alert, dismisses it as its key would, and returns its text. */
    protected static String dismissAlert() throws Exception {
        Alert alert = waitFor(Alert.class);
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    /** Runs the screen's command with that label, as its soft key would. */
    protected static void command(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }
}
