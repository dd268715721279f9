package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.web.LivePlaylistLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Loading screen shown while downloading a playlist.
 * If the playlist loading process is cancelled, returns to the
 * PlaylistMenuScreen (public playlists) or FriendListScreen (
 * local or user playlists).
 * 
 * When the playlist data is downloaded successfully, redirects the user to the VideoPlayerCanvas.
 */
public final class PlaylistScreen extends LoadingScreen {
	
	// Reference to the MIDlet
	private NorbeVio app;
	
	// The channel name, or the friend's id
	private String channel;
	
	// Loader for playlists
	private LivePlaylistLoader playlistLoader;
	
	// Local playlist flag
	private boolean local;
	
	/**
	 * The constructor for the PlaylistScreen which can go back to the
	 * PlaylistMenuScreen. Used for opening public playlists. Downloads the playlist through the
	 * LivePlaylistLoader and uses it's data to show playlist in the VideoPlayerCanvas.
	 * 
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param channel The channel name, or the friend's id
	 */
	public PlaylistScreen(NorbeVio app, String channel) {
		
		// Reference to the MIDlet
		this.app = app;
		
		// Set the channel
		this.channel = channel;
		
		// Set full screen mode on
		this.setFullScreenMode(true);
		
		// Local boolean
		local = false;
		
		// Start loader
		playlistLoader = new LivePlaylistLoader(this, app, channel);
		// The loader starts before configure sets the labels and colours.
		playlistLoader.start();
				
		// Configure screen
		configure(app.getString("back"), app.getString("actionPlaylist"),
				app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}
	
	/**
	 * The constructor for the PlaylistScreen which can go back to the
	 * FriendListScreen. Used for opening user or local playlists. Downloads the playlist through the
	 * LivePlaylistLoader and uses it's data to show users playlist in the VideoPlayerCanvas.
	 * 
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param channel The channel name, or the friend's id
	 * @param localPlaylist Was the created playlist local
	 */
	public PlaylistScreen(NorbeVio app, String channel, boolean localPlaylist) {
		
		// Reference to the MIDlet
		this.app = app;
		
		// Local boolean
	    local = localPlaylist;
		
		// Set the channel
		this.channel = channel;
		
		// Set full screen mode on
		this.setFullScreenMode(true);

		// Start loader
		playlistLoader = new LivePlaylistLoader(this, app, channel);
	    playlistLoader.start();
		configure(app.getString("back"), app.getString("actionPlaylist"), app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}
	
	/**
	 * Handles the back key. It returns the user to the PlaylistMenuScreen if the playlist is public and
	 * to the FriendListScreen if the playlist is local or user, and cancels the loading.
	 * 
	 * @param i The key code
	 */
	protected final void keyPressed(int i) {
		if(getKeyName(i).equals("SOFT2") || getKeyName(i).equals("KEY_SOFTKEY2")
			|| getKeyName(i).equals("Right selection key") || i == -7) {
			
            // Local and user playlists return to FriendListScreen; public ones return to
            // PlaylistMenuScreen.
            if (local)
                app.display.setCurrent(new FriendListScreen(app));
            else
                app.display.setCurrent(new PlaylistMenuScreen(app));
			// The loader is cancelled and the screen stopped only after the display has been
			// switched.
			playlistLoader.cancel();
            stop();
		}
	}
	
	/**
	 * Called when the playlist data is downloaded.
	 * Shows the VideoPlayerCanvas with the given data, or a message if the playlist is empty.
	 * 
	 * @param videoIds Video ID's
	 * @param urls Video URL set
	 * @param videoTitles Video title set (title is set by the user)
	 * @param uploaders Video uploaders' usernames set
	 * @param userIds Video uploaders' user ids set
	 */
	public final void showPlaylists(Vector videoIds, Vector urls, Vector videoTitles, Vector uploaders, Vector userIds) {
		
		Canvas screen;
		
		// If the playlist is empty, notify user
		if(urls.size() == 0) {
			// Only urls is checked for emptiness. The local flag is passed on to the message.
			screen = new MessageCanvas(app, app.getString("noPlaylist"), app.getString("playlistUnavailable"), local);
		}
		
		// Otherwise show playlists in the VideoPlayerCanvas
		else {
			// The eight-argument VideoPlayerCanvas is used only for local playlists.
			if (local)
				screen = new VideoPlayerCanvas(app, channel, videoIds, urls, videoTitles, uploaders, userIds, local);
			else
				screen = new VideoPlayerCanvas(app, channel, videoIds, urls, videoTitles, uploaders, userIds);
		}
		app.display.setCurrent(screen);
		// The screen is stopped only after the next screen has been made current.
		stop();
	}
	
	/**
	 * Shows a network error message.
	 */
	public final void showNetworkError() {
		
		app.display.setCurrent(new MessageScreen(app, app.getString("networkError"), app.getString("connectionError")));
		stop();
	}
}
