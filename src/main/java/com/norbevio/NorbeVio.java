/*
 * Runs the MIDlet and holds the state every screen reads through it: the word table from the
 * language pack, the user's name, avatar and settings, channels, friends, videos and theme values
 * kept as hex strings. startApp loads the words before showing SplashCanvas, so getString works
 * from the first screen on, and openMainScreen later switches to AvatarScreen. Screens change
 * through the public display field and go back through screenStack, which stays null until a
 * resetStack overload creates it. Collections are handed out as the live objects, so a caller that
 * edits a returned Hashtable or Vector changes the shared state.
 */
package com.norbevio;

import com.norbevio.data.LanguageLoader;
import com.norbevio.ui.ScreenStack;
import com.norbevio.ui.VideoPlayerCanvas;
import com.norbevio.ui.VideoPlayerScreen;
import com.norbevio.ui.AvatarScreen;
import com.norbevio.ui.SplashCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point and shared state: language strings, user settings, channels, friends, the
 * user's videos and theme config, plus the display all screens switch through.
 */
public class NorbeVio extends MIDlet {
    public Display display;
    private Hashtable settings = new Hashtable();
    /**
     * Video id to title; the URL for the same id lives apart in videoUrls, so dropping a video
     * takes both removeVideo and removeVideoUrl.
     */
    private Hashtable videos = new Hashtable();
    private Vector channels = new Vector();
    private Vector channelIds = new Vector();
    private Hashtable friends = new Hashtable();
    private Hashtable videoUrls = new Hashtable();
    /**
     * Theme and profile values keyed by name ("menu", "text", "background", "profile"); menu and
     * text hold hex colours that the colour getters parse on every call.
     */
    private Hashtable config = new Hashtable();
    private Hashtable strings = new Hashtable();
    private String username;
    private Image backgroundImage;
    private int menuColor;
    private int textColor;
    private Image avatar;
    /**
     * Each resetStack call replaces this with a fresh stack, discarding its history.
     */
    public ScreenStack screenStack;
    /**
     * Defaults to 100 until setVolume is called.
     */
    private int volume = 100;

    public NorbeVio() {
        display = Display.getDisplay(this);
        // The app's own theme until sign-in puts the user's: LoadingCanvas's colours, /default.png
        putConfig("menu", "FF0000");
        putConfig("text", "FFFFFF");
        try { backgroundImage = Image.createImage("/default.png"); } catch (Exception e) {}
    }

    /**
     * Words load before the splash is built so that it and later screens can call getString. The
     * platform calls startApp again when resuming from pause, which reloads the words and returns
     * to the splash.
     */
    protected void startApp() {
        loadLanguage();
        display.setCurrent(new SplashCanvas(this));
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    public final void exitApp() {
        destroy();
    }

    private void destroy() {
        destroyApp(false);
        notifyDestroyed();
    }

    public final void openMainScreen() {
        try {
            display.setCurrent(new AvatarScreen(this));
        } catch (Exception e) {
            showError("test");
        }
    }

    /**
     * Both overloads start a new empty ScreenStack on the current display, dropping any history
     * pushed before.
     */
    public final void resetStack(VideoPlayerCanvas canvas) {
        screenStack = new ScreenStack(display);
    }

    public final void resetStack(VideoPlayerScreen screen) {
        screenStack = new ScreenStack(display);
    }

    public final void setVolume(int level) {
        volume = level;
    }
    
    public final int getVolume() {
        return volume;
    }

    public final void showError(String message) {
        Alert alert = new Alert ("ERROR ",message,null,AlertType.ERROR);
        display.setCurrent(alert);
    }

    private void loadLanguage() {
        LanguageLoader language = new LanguageLoader(getAppProperty("Language"));
        strings = language.getWords();
    }

    /**
     * The key must have been loaded; for a missing key get returns null and toString throws
     * NullPointerException.
     */
    public final String getString(String key) {
        return strings.get(key).toString();
    }

    public final void setUsername(String name) {
        username = name;
    }
    
    public final String getUsername() {
        return username;
    }

    public final void putValue(String name, String value) {
        settings.put(name, value);
    }

    public final Hashtable getValues() {
        return settings;
    }

    public final void setValues(Hashtable values) {
        settings = values;
    }
    
    public final void setAvatar(Image image) {
        avatar = image;
    }
    
    public final Image getAvatar() {
        return avatar;
    }
    
    /**
     * "profile" must have been put through putConfig first; the constructor puts only "menu" and
     * "text".
     */
    public final String getProfile() {
        return config.get("profile").toString();
    }
    
    public final void addChannel(String name) {
        channels.addElement(name);
    }
    
    public final Vector getChannels() {
        return channels;
    }

    public final void addChannelId(String id) {
        channelIds.addElement(id);
    }

    public final Vector getChannelIds() {
        return channelIds;
    }
    
    public final int getChannelCount() {
        return channels.size();
    }
    
    public final void putFriend(String id, String name){
        friends.put(id,name);
    }
    
    public final Hashtable getFriends() {
        return friends;
    }

    public final void removeFriend(String id){
        friends.remove(id);
    }
    
    public final void putVideo(String id, String title){
        videos.put(id,title);
    }
    
    public final void putVideoUrl(String id, String url){
        videoUrls.put(id,url);
    }
    
    public final Hashtable getVideoUrls() {
        return videoUrls;
    }
    
    public final Hashtable getVideos() {
        return videos;
    }
    
    public final void removeVideo(String id){
        videos.remove(id);
    }

    public final void removeVideoUrl(String id){
        videoUrls.remove(id);
    }
    
    public final void putConfig(String name, String value){
        config.put(name,value);
    }
    
    public final String getBackground() {
        return config.get("background").toString();
    }
    
    public final void setBackgroundImage(Image image) {
        backgroundImage = image;
    }

    public final Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Prefixes the alpha byte 7F to the stored RGB, e.g. "FF0000" becomes "7FFF0000", parsed to
     * 0x7FFF0000, a half-transparent red. The stored value must be at most six hex digits: the
     * largest, "FFFFFF", gives exactly Integer.MAX_VALUE, and one more digit makes parseInt throw.
     */
    public final int getMenuColor() {
        menuColor = Integer.parseInt("7F"+config.get("menu").toString(),16);
        return menuColor;
    }

    public final int getTextColor() {
        textColor = Integer.parseInt(config.get("text").toString(),16);
        return textColor;
    }

}
