/*
 * Lets the user read and add comments on one video. The constructor adds a 160-character entry
 * field and a status line, then starts a CommentLoader given this screen, the category and the
 * video id; reloadComments starts another the same way after resetting the status text. Save posts
 * the typed text through a CommentPoster, while Back cancels any poster already created and pops
 * the screen stack.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.web.CommentLoader;
import com.norbevio.web.CommentPoster;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CommentScreen extends Form implements CommandListener
{
	private NorbeVio midlet;
	private TextField commentField;
	private StringItem statusItem;
	private String category;
	private String videoId;
	private CommentPoster commentPoster=null;
	private Command backCommand,saveCommand;
	
	public CommentScreen(NorbeVio midlet,String category,String videoId)
	{
		super("NorbeVio");
        this.midlet=midlet;
        
        this.category=category;
        this.videoId=videoId;
             
        commentField=new TextField("Add Comment:","",160,TextField.NON_PREDICTIVE);
        append(commentField);
        statusItem=new StringItem("","Loading Comments...");
        append(statusItem);
        
        
        backCommand=new Command(midlet.getString("back"),Command.EXIT,1);
        saveCommand=new Command(midlet.getString("save"),Command.OK,1);
        addCommand(backCommand);
        addCommand(saveCommand);
                     
        CommentLoader loader=new CommentLoader(this,midlet,category,videoId);
        
        loader.start();
        
        setCommandListener(this);
	}
	
	public void reloadComments()
	{
		statusItem.setText("Loading Comments...");
		CommentLoader loader=new CommentLoader(this,midlet,category,videoId);
        loader.start();
	}
	
	public void setStatus(String msg)
	{
		statusItem.setText(msg);
	}

	public void showStatus(String msg)
	{
		statusItem.setText(msg);
	}

	public void showNoComments()
	{
		statusItem.setText("No comments available.");
	}

	public void commandAction(Command command, Displayable displayable)
	{
		 if(command==backCommand)
		 {
		 	if(commentPoster!=null) {commentPoster.cancel();}
		 	midlet.screenStack.popScreen();	
		 }
		 else if(command==saveCommand)
		 {
		 	// An empty entry only shows an alert; setting an Alert as current returns to this form
		 	// once it is dismissed, and nothing is posted.
		 	if(commentField.getString().equals(""))
		 	{
		 		Alert alert=new Alert("Empty Field","Please enter a comment!",null,AlertType.CONFIRMATION);
				this.midlet.display.setCurrent(alert);
		 	}
		 	else
		 	{
		 		statusItem.setText("Adding Comment...");
		 		// The author id comes from the "id" entry of the midlet's values table, which must
		 		// be present. The field keeps its text afterwards, and each Save replaces
		 		// commentPoster, so Back cancels only the latest poster.
		 		commentPoster=new CommentPoster(this,this.midlet,this.videoId,midlet.getValues().get("id").toString(),commentField.getString());
		 	}
		 }
	}

}
