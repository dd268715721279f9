package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.ImageListener;

import javax.microedition.lcdui.Image;

/* First loading screen of the application.
 * This screen displays an animation whilst loading and listens for callbacks
 * on data received.
 * The loading tasks include checking the application version, loading the
 * application content, the background image and the user avatar.
 */
public final class AvatarScreen
extends LoadingCanvas
implements ImageListener {
    
    /**
     * Both stay null until their stage starts, and keyPressed cancels whichever exist.
     */
    private com.norbevio.web.VersionChecker versionChecker;     // Checks the application version
    private com.norbevio.web.LivePlaylistLoader2 contentLoader; // Loads the application content data
    private com.norbevio.web.ImageLoader imageLoader;           // Loads the application images (background and avatar)
    private NorbeVio app;
    /**
     * True only while the background request is outstanding; onImage and onCancel read it to tell
     * the background answer from the avatar answer, which always comes second.
     */
    private boolean waitingForImage;
    
    /**
     * Create the loading screen and start the version check.
     */
    public AvatarScreen(NorbeVio a) {
        app = a;
        
        // Set the canvas type
        setFullScreenMode(true);
        
        // We are not waiting for an image until we download the background
        waitingForImage = false;
        
        // Start displaying the canvas animation
        showLoading(a.getString("back"), a.getString("actionLoading"));
        
        // Start checking the application version
        try {
            // Results come back through checkVersion; any exception while creating or starting the
            // check goes straight to the error canvas.
            versionChecker = new com.norbevio.web.VersionChecker(this, a);
            versionChecker.startCheck();
        } catch (Exception e) {
            // Show the network error canvas
            showError();
        }
    }
    
    /**
    * Called when a key is pressed; the right soft key cancels loading and exits the application.
    * @param key the key pressed by the handset
     */
    protected final void keyPressed(int key) {
    	// The right soft key is recognised by any of the names handsets give it, or by key code
    	// -7.
    	if ( getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7)
        {
    	   // Each loader is cancelled in its own try, so one failing cancel cannot stop the others
    	   // or the exit; null means that stage has not started.
    	   if (versionChecker!=null) {
               try {
                  versionChecker.cancelCheck();
               }
               catch (Exception e) {
                  // Do nothing
               }
    	   }
    	   if (contentLoader!=null) {
               try {
                  contentLoader.cancelLoad();
               }
               catch (Exception e) {
                  // Do nothing
               }
    	   }
    	   if (imageLoader!=null) {
               try {
                  imageLoader.cancelLoad();
               }
               catch (Exception e) {
                  // Do nothing
               }
    	   }
    	   
    	   // Stops the animation thread
    	   stopAnimation();
               app.exitApp();
        }
    }
    
    // Called when we have obtained the application version
    public final void checkVersion (String version) {
        // Only an exact string match with the MIDlet-Version property continues; any other version
        // string, older or newer, leads to the update screen.
        if (version.equals(app.getAppProperty("MIDlet-Version"))) {
            // Load the application content data
            try {
                contentLoader = new com.norbevio.web.LivePlaylistLoader2(this, app);
                contentLoader.startLoad();
            } catch (Exception e) {
                // Show the network error canvas
                showError();
            }
        }
        else {
            // Stops the animation thread
        	stopAnimation();
        	
            // Show an update needed form
            app.display.setCurrent(new UpdateScreen(app));
        }
    }
    
    // Called when the loading ends with a detail message
    public final void showDetail (String detail) {
        // Stops the animation thread
    	stopAnimation();
        
        // Display the sign up form with the detail
        app.display.setCurrent(new SignUpForm(app, detail));
    }
    
    // Called when we are ready to load the background image and then the user avatar
    public final void loadAvatar() {
        // Indicates we are waiting for the first time image (the background image)
        waitingForImage = true;
        
        // Start to load the background image
        imageLoader = new com.norbevio.web.ImageLoader(app.getBackground(), this);
        // The answer arrives in onImage or onCancel while waitingForImage is still true.
        imageLoader.startLoad();
    }
    
    // Called when an image has been downloaded
    public final void onImage(Image i) {
        if (waitingForImage) {
            // This is the background image
            app.setBackgroundImage(i);
            
            // Indicates we are not waiting for an image anymore
            waitingForImage = false;
            
            // Start to load the menu avatar image
            imageLoader = new com.norbevio.web.ImageLoader(app.getProfile(), this);
            // Replacing imageLoader means a soft-key cancel from here on targets the avatar
            // request.
            imageLoader.startLoad();
        }
        else {
            // Stops the animation thread
        	stopAnimation();
            
            // Set the avatar image
            app.setAvatar(i);
            
            // Show the main menu screen
            app.display.setCurrent(new MainMenu(app));
        }
    }
    
    // Called when we fail loading the data
    public final void showError() {
        // Remove the loading data canvas and show a error canvas
        app.display.setCurrent(new NetworkErrorCanvas(app));
        
        // Stops the animation thread
        try {
            // The error canvas is already current, so a failure while stopping the animation is
            // ignored.
            stopAnimation();
        }
        catch (Exception e) {
            // Do nothing
        }
    }
    
    // Called when the requested image was not obtained; a default image is used instead
    public final void onCancel() {
        // Holds whichever default image applies; it stays null if the resource cannot be read, and
        // null is then passed on.
        Image defaultBackground = null;
        
        if (waitingForImage) {
            // Load the default back image
            try {
                defaultBackground = Image.createImage("/default.png");
            }
            catch (Exception e) {
                // Do nothing
            }
            
            // Indicate we have loaded the background
            waitingForImage = false;
            
            // Set the default background
            app.setBackgroundImage(defaultBackground);
   
            // Start to load the menu avatar image
            imageLoader = new com.norbevio.web.ImageLoader(app.getProfile(), this);
            // The avatar is still requested after the background fell back to the default.
            imageLoader.startLoad();
        }
        else {
            // Load the default avatar image
            try {
                // Default avatar, reusing the same local variable.
                defaultBackground = Image.createImage("/nopic.jpg");
            }
            catch (Exception e) {
                // Do nothing
            }
            
            // Set the default avatar image
            app.setAvatar(defaultBackground);
            
            // Stops the animation thread
            stopAnimation();
            
            // Show the main menu screen
            app.display.setCurrent(new MainMenu(app));
        }
    }
}
