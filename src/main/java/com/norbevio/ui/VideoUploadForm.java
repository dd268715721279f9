package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Displays a form to upload taken video. User can add more info to the uploading video.
 */
public final class VideoUploadForm extends Form implements CommandListener {

	// Reference the MIDlet
	private NorbeVio app;
	
	// The video name, description and category inputs
	private TextField nameField;
	private TextField descriptionField;
	private ChoiceGroup categoryChoice;
	
	// The video data
	private ByteArrayOutputStream videoData;
	
	// List of commands
	private Command backCommand;
	private Command uploadCommand;

	/**
	 * Constructor
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param videoData The video data
	 */
	public VideoUploadForm(NorbeVio app, ByteArrayOutputStream videoData, byte[] videoTmpData) {
		
		super("NorbeVio");
		
		this.app = app;
		
		// The recorded data is held until the user uploads or goes back.
		this.videoData = videoData;
		
		//Video name input
		nameField = new TextField("Enter Video Name:", "", 20, TextField.NON_PREDICTIVE);
		// The name is capped at 20 characters and the description at 160. NON_PREDICTIVE turns off
		// predictive text entry.
		append(nameField);
		
		//Video description input
        descriptionField = new TextField("Enter Video Description:", "", 160, TextField.NON_PREDICTIVE);
        append(descriptionField);
        
        //Category input
        String[] categories = new String[app.getChannelCount()];
        // The choice array is sized from getChannelCount(). Any exception while filling it is
        // swallowed and leaves the entries copied so far.
        try {
			// Get the channel list
			Enumeration channels = app.getChannels().elements();
			int i = 0;
			while (channels.hasMoreElements()) {
				categories[i] = channels.nextElement().toString();
				i++;
			}
		}catch(Exception e) {}
        categoryChoice = new ChoiceGroup("Select Category:", 
        		ChoiceGroup.POPUP, categories, null);       
        append(categoryChoice);
        // The choices come from getChannels(), but upload takes the category from getChannelIds() at
        // the selected index. Both must therefore list categories in the same order.
        categoryChoice.setSelectedIndex(0, true);
        
        //Back command
		backCommand = new Command(app.getString("back"), Command.EXIT, 1);
		
		// Video upload command
		uploadCommand = new Command(app.getString("upload"), Command.OK, 1);	
		
		addCommand(backCommand);
		addCommand(uploadCommand);	
		setCommandListener(this);
		
	}
	
	/**
	 * Handles command's (back and upload) actions.
	 * 
	 * @param c Command instance
	 * @param d Displayable
	 */
	public final void commandAction(Command c, Displayable d) {
		
		if(c == backCommand) {
			
			// The reference to the recorded data is dropped before leaving the form.
			videoData = null;
			// Back to the video recording screen
			app.display.setCurrent(new VideoRecordScreen(app));
		}
		else if(c == uploadCommand) {
			
			// Checks if the name field is empty
			if(nameField.getString().equals("")) {
				
				// Notify user
				Alert alert = new Alert("Empty Field", "Please enter a file name!", null, AlertType.CONFIRMATION);
				// Only the name is required. After the Alert is dismissed, the display returns to
				// this form.
				app.display.setCurrent(alert);
			}
			else {
				
				// Show upload screen
				app.display.setCurrent(new UploadProgressScreen(app, videoData, nameField.getString(),
						descriptionField.getString(),app.getChannelIds().elementAt(categoryChoice.getSelectedIndex()).toString()));
			}
		}
	}
}
