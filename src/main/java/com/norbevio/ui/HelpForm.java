/*
 * Shows the bundled /help.txt as one text item under a Help label, with Back returning to a newly
 * built MainMenu, so the menu starts again at its first entry. If reading throws IOException the
 * item is not added and the form holds only Back.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener
{
	private NorbeVio midlet;
	private Command backCommand;
	private StringItem helpText;
	
	public HelpForm(NorbeVio midlet)
	{
		super("NorbeVio");
		this.midlet=midlet;
		
		try
		{
			InputStream fis=this.getClass().getResourceAsStream("/help.txt");
			
			StringBuffer sb=new StringBuffer();
			byte[] buffer=new byte[1];
			// Reads one byte at a time and turns each byte into a String on its own with the
			// platform default encoding.
			while(fis.read(buffer)!=-1)
			{
				sb.append(new String(buffer));
			}
			fis.close();
			helpText=new StringItem("Help",sb.toString());
			append(helpText);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		backCommand=new Command(midlet.getString("back"),Command.EXIT,1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command,Displayable displayable)
	{
		if(command==backCommand)
		{
			midlet.display.setCurrent(new MainMenu(midlet));
		}
	}
}
