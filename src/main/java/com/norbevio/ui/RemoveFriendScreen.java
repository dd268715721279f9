package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.TextListener;
import com.norbevio.web.FriendDeleteRequest;

/**
 * Loading screen shown when deleting a friend from the friend list.
 * After removing a friend, redirects the user to the FriendList screen with the updated list.
 */
public final class RemoveFriendScreen extends LoadingScreen implements TextListener {

	// Reference the MIDlet instance
	private NorbeVio app;
	
	// Id of the friend to remove
	private String friendId;
	
	// Friend remover instance
	private FriendDeleteRequest friendRemover;
	
	/**
	 * Constructor
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param friendId The id of the user to remove from the friend list
	 */
	public RemoveFriendScreen(NorbeVio app, String friendId) {
		
		this.app = app;
		// The id is kept so it can be removed from the app's list once the server confirms.
		this.friendId = friendId;
		
		// Set full screen mode
		setFullScreenMode(true);
		
		// Start the removing of a friend
		friendRemover = new FriendDeleteRequest(this, app, friendId);
		
		// Configure back and send button
		configure(app.getString("back"), app.getString("actionRemoveFriend"),
			app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}
	
	/**
	 * Handles back button. Returns to the FriendListScreen.
	 * 
	 * @param i The key code
	 */
	protected final void keyPressed(int i) {
		if(getKeyName(i).equals("SOFT2") || getKeyName(i).equals("KEY_SOFTKEY2")
			|| getKeyName(i).equals("Right selection key") || i == -7) {
			// Back leaves at once; the request is then cancelled and the screen stopped.
			app.display.setCurrent(new FriendListScreen(app));
			
			// Cancel the removal process and stop the screen
			friendRemover.cancel();
			stop();
		}
	}
	
	/**
	 * Called when deleting the user is successful. It removes the friend from the
	 * app's list and shows the FriendListScreen.
	 */
	public final void onReady() {
		// The local list is changed only after the server succeeds. It runs before
		// FriendListScreen is built so the new screen shows the updated list.
		app.removeFriend(friendId);
		app.display.setCurrent(new FriendListScreen(app));
		stop();
	}
	
	/**
	 * Called when deleting the user is failed. Notifies the user about the
	 * error situation in the MessageScreen.
	 * 
	 * @param response Error string
	 */
	public final void onText(String response) {
		// On failure the reason text from the request is shown to the user.
		app.display.setCurrent(new MessageScreen(app, app.getString("networkError"), response));
		stop();
	}
}
