package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.data.RecordStorage;
import com.norbevio.web.SignUpRequest;

/**
 * Loading screen shown while the signup request is sent.
 */
public final class SignupScreen extends LoadingScreen {
	
	// Reference the MIDlet
	private NorbeVio app;
	
	// Stores registration parameters
	private String username;
	private String password;
	private String mobile;
	private String email;
	private String age;
	private String sex;
	
	/**
	 * Constructor displays the screen and sends signup request.
	 * 
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param username The username
	 * @param password The password
	 * @param mobile The mobile number
	 * @param email The email address
	 * @param age The age
	 * @param sex The sex
	 */
	public SignupScreen(
            NorbeVio app,
            String username,
            String password,
            String mobile,
            String email,
            String age,
            String sex) {
		
		// The entered values are kept so that a failed signup can reopen RegistrationForm already
		// filled in.
		this.app = app;
		this.username = username;
		this.password = password;
		this.mobile = mobile;
		this.email = email;
		this.age = age;
		this.sex = sex;
		
		// Set full screen mode
		setFullScreenMode(true);
		
		// Start signup request
		new SignUpRequest(this, app, username, password, mobile, email, age, sex);
		
		// The request is started before the labels and colours are configured.
		configure(app.getString("back"), app.getString("actionAddSignup"),
			app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}
	
	/**
	 * Handles key input.
	 */
	protected final void keyPressed(int i) {
		// Devices name the right soft key differently, so it is matched by three names and also by
		// key code -7.
		if(getKeyName(i).equals("SOFT2") || getKeyName(i).equals("KEY_SOFTKEY2")
				|| getKeyName(i).equals("Right selection key") || i == -7) {
			app.display.setCurrent(new SignUpForm(app));
			
			stop();
		}
	}
	
	/**
	 * Called when registration of a username is successfully submitted and received by the server.
	 * When the signup is submitted successfully, it saves the username and password in the
	 * "User" record store for later use in other screens.
	 * Then, it redirect the user to the AvatarScreen.
	 */
	public final void submitSignup() {
		// Add username and password to the "User" record store
		RecordStorage recordStore = new RecordStorage();
		// An existing store is overwritten at record IDs 1 and 2. A new one is appended username
		// first, then password, and that order must match those IDs.
		if(recordStore.storeExists("User")) {
			// Has already data in record store - replace existing data
			recordStore.replaceRecord("User", username, 1);
			recordStore.replaceRecord("User", password, 2);
		}
		else {
			// Record store does not exist
			recordStore.appendToStore(username, "User");
			recordStore.appendToStore(password, "User");
		}
		
		// Redirect user to the AvatarScreen
		app.display.setCurrent(new AvatarScreen(app));
		// The screen is stopped only after the AvatarScreen has been made current.
		stop();
	}
	
	/**
	 * Called when registration of an username has failed.
	 * 
	 * @param reason The reason why the registration has failed
	 */
	public final void openNextScreen(String reason) {
		// The failure reason and every entered field go back to the form, so the user does not
		// retype them.
		app.display.setCurrent(
            new RegistrationForm(app, reason, username, password, mobile, email, age, sex));
		stop();
	}
}
