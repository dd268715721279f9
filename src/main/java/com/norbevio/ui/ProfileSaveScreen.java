package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.TextListener;
import com.norbevio.web.ProfileUploader;

import java.util.Hashtable;

/**
 * Loading screen shown while the edited profile is sent. Success returns to the MainMenu, a
 * failure shows its text, and Back cancels and returns to the ProfileForm.
 */
public final class ProfileSaveScreen extends LoadingScreen implements TextListener {

	// Reference the MIDlet
	private NorbeVio app;

	// Profile uploader instance
	private ProfileUploader uploader;

	public ProfileSaveScreen(NorbeVio app, Hashtable profile) {
		this.app = app;
		setFullScreenMode(true);

		// Start sending the profile
		uploader = new ProfileUploader(this, app, profile);

		configure(app.getString("back"), app.getString("actionSaveProfile"),
			app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}

	protected final void keyPressed(int i) {
		if (getKeyName(i).equals("SOFT2") || getKeyName(i).equals("KEY_SOFTKEY2")
			|| getKeyName(i).equals("Right selection key") || i == -7) {
			app.display.setCurrent(new ProfileForm(app));
			uploader.cancel();
			stop();
		}
	}

	public final void onReady() {
		app.display.setCurrent(new MainMenu(app));
		stop();
	}

	public final void onText(String text) {
		app.display.setCurrent(new MessageScreen(app, app.getString("networkError"), text));
		stop();
	}
}
