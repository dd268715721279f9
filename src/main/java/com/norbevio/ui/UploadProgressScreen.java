package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.web.VideoUploader;

import java.io.ByteArrayOutputStream;

/**
 * The Class UploadProgressScreen.
 */
public final class UploadProgressScreen extends LoadingScreen {

	/** The app. */
	private NorbeVio app;
	
	/** The uploader. */
	private VideoUploader uploader;

	/**
	 * Instantiates a new upload progress screen.
	 *
	 * @param app the app
	 * @param videoData the video data
	 * @param fileName the file name
	 * @param description the video description
	 * @param channel the channel
	 */
	public UploadProgressScreen(NorbeVio app, ByteArrayOutputStream videoData,
			String fileName, String description, String channel) {
		super();
		this.app = app;
		this.setFullScreenMode(true);
		// The upload starts as soon as the screen is built; VideoUploader reports back through
		// onUploadSuccess and onUploadError.
		uploader = new VideoUploader(fileName, description, videoData, app, this,
				channel);
		uploader.start();
		configure(app.getString("back"), app.getString("actionSendVideo"),
				app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode) {
		if ((getKeyName(keyCode).equals("SOFT2"))
				|| (getKeyName(keyCode).equals("KEY_SOFTKEY2"))
				|| (getKeyName(keyCode).equals("Right selection key"))
				|| (keyCode == -7)) {
			// Back leaves the screen at once and cancels the upload if an uploader exists.
			app.display.setCurrent(new MainMenu(app));
			if (uploader != null) {
				uploader.cancel();
			}
			stop();
		}
	}

	/**
	 * Called by the VideoUploader once the video is stored.
	 */
	public final void onUploadSuccess() {
		stop();
		app.display.setCurrent(new MainMenu(app));
	}

	/**
	 * Called by the VideoUploader when the upload fails, with the error text.
	 */
	public final void onUploadError(String error) {
		stop();
		// The uploader's error text appears under the localized uploadError title.
		app.display.setCurrent(new MessageScreen(app, app
				.getString("uploadError"), error));
	}
}
