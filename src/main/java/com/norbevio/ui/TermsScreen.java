package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Displays the Terms of Service.
 */
public final class TermsScreen extends Form implements CommandListener {

	// Reference the MIDlet
	private NorbeVio app;

	// Stores registration parameters
	private String username;
	/**
	 * The registration values are kept only so Back can reopen RegistrationForm with them.
	 */
	private String password;
	private String mobile;
	private String email;
	private String age;
	private String sex;

	// Terms of Service text
	private StringItem termsItem;

	// Back command
	private Command backCommand;
	
	/**
	 * Constructor
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param username The username
	 * @param password The password
	 * @param mobile The mobile number
	 * @param email The email address
	 * @param age The age
	 * @param sex The sex
	 */
	public TermsScreen(
            NorbeVio app,
            String username,
            String password,
            String mobile,
            String email,
            String age,
            String sex) {
            
		super("NorbeVio");
		
		this.app = app;
		this.username = username;
		this.password = password;
		this.mobile = mobile;
		this.email = email;
		this.age = age;
		this.sex = sex;
		
		// Try to open terms document
		try {
			
			// Reads the document
			InputStream is = getClass().getResourceAsStream("/terms.txt");
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			// The bytes are gathered whole and then decoded, so no UTF-8 character is split.
			byte[] buf = new byte[512];
			int read;
			while ((read = is.read(buf)) != -1) {
				sb.write(buf, 0, read);
			}
			is.close();
			
			// Set the document text to the form
			termsItem = new StringItem("Terms and Conditions", new String(sb.toByteArray(), "UTF-8"));
			append(termsItem);
		} catch(IOException ie) {
			// On an IOException the form is left without the terms item, but it still gets the
			// Back command.
			ie.printStackTrace();
		}
		
		// Add the back command to the form
		backCommand = new Command(app.getString("back"), Command.EXIT, 1);
		addCommand(backCommand);
		
		setCommandListener(this);
	}
	
	/**
	 * Handles command item action (back command).
	 * 
	 * @param c Command
	 * @param d Displayable
	 */
	public final void commandAction(Command c, Displayable d) {
		
		// Returning passes an empty reason, so the form shows no failure text.
		if(c == backCommand) {
			
			// Going back to the registration form
			app.display.setCurrent(
					new RegistrationForm(app, "", username, password, mobile, email, age, sex));
		}
	}
}
