/*
 * Full-screen menu of six localized labels with icons. Up and Down move the selection and wrap
 * around; the left soft key or Fire opens the screen for the selected entry and drops the icon
 * array, while the right soft key exits the application. HelpForm and ProfileForm come back by
 * building a new MainMenu, so the selection restarts at the first entry.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends ImageListCanvas
{
	private NorbeVio midlet;
	private String[] menuLabels;
	private Image[] menuIcons;
    private int selectedIndex=0;
    private boolean painted=false;
    
	public MainMenu(NorbeVio midlet)
	{
		this.midlet=midlet;
		setFullScreenMode(true);
		// The array is assigned only after all six images load, so any failure leaves menuIcons
		// null and the exception is ignored.
		try
		{
			menuIcons=new Image[]{
				Image.createImage("/icons/ico_channels.gif"),
				Image.createImage("/icons/ico_myprofile.gif"),
				Image.createImage("/icons/ico_myfriends.gif"),
				Image.createImage("/icons/ico_myvideos.gif"),
				Image.createImage("/icons/ico_recvideo.gif"),
				Image.createImage("/icons/ico_help.png")
				};
		}catch(Exception e){}
		menuLabels=new String[]{midlet.getString("mainMenu1"),midlet.getString("mainMenu2"),midlet.getString("mainMenu3"),midlet.getString("mainMenu4"),midlet.getString("mainMenu5"),midlet.getString("mainMenu6")};
		repaint();
	}
	
	protected void keyPressed(int keyCode)
	{
		// Soft keys are matched by the key names different devices report, or by the codes -6 and
		// -7; after a left soft key is handled, the key still goes through the game-action switch
		// below.
		if(this.getKeyName(keyCode).equals("SOFT2") || this.getKeyName(keyCode).equals("KEY_SOFTKEY2") || this.getKeyName(keyCode).equals("Right selection key") || keyCode==-7)
		{
			midlet.exitApp();
		}
		else if(this.getKeyName(keyCode).equals("SOFT1") || this.getKeyName(keyCode).equals("KEY_SOFTKEY1") || this.getKeyName(keyCode).equals("Left selection key") || keyCode==-6)
		{
			switch(selectedIndex)
			{
				case 0:
					midlet.display.setCurrent(new PlaylistMenuScreen(midlet));
					menuIcons=null;
				break;
				
				case 1:
					midlet.display.setCurrent(new ProfileForm(midlet));
					menuIcons=null;
				break;
				
				case 2:
					midlet.display.setCurrent(new FriendListScreen(midlet));
					menuIcons=null;
				break;
				
				case 3:
					midlet.display.setCurrent(new VideoListScreen(midlet));
					menuIcons=null;
				break;
				
				case 4:
					midlet.display.setCurrent(new VideoRecordScreen(midlet));
					menuIcons=null;
				break;
				
				case 5:
					midlet.display.setCurrent(new HelpForm(midlet));
					menuIcons=null;
				break;
			}
		}
		
		switch(getGameAction(keyCode))
		{
			case UP:
				// Wraps around: Up on entry 0 moves to entry 5 and Down on entry 5 moves back to
				// 0, then repaint redraws the whole menu.
				if(selectedIndex>0) selectedIndex--; else if(selectedIndex==0) selectedIndex=menuLabels.length-1;
				repaint();
			break;
			
			case DOWN:
				if(selectedIndex<menuLabels.length-1) selectedIndex++; else if(selectedIndex==(menuLabels.length-1)) selectedIndex=0;
				repaint();
			break;
			
			case FIRE:
				switch(selectedIndex)
				{
					case 0:
						midlet.display.setCurrent(new PlaylistMenuScreen(midlet));
					break;
					
					case 1:
						midlet.display.setCurrent(new ProfileForm(midlet));
					break;
					
					case 2:
						midlet.display.setCurrent(new FriendListScreen(midlet));
					break;
					
					case 3:
						midlet.display.setCurrent(new VideoListScreen(midlet));
					break;
					
					case 4:
						midlet.display.setCurrent(new VideoRecordScreen(midlet));
					break;
					
					case 5:
						midlet.display.setCurrent(new HelpForm(midlet));
					break;

					default:
						return;
				}
				menuIcons=null;
			break;
		}
	}
	protected void paint(Graphics gr)
	{
		// Every paint draws the whole screen, header included.
		if(painted==false)
		{
			drawHeader(gr);
			drawItemList(gr,menuLabels,menuIcons,selectedIndex,midlet.getBackgroundImage(),midlet.getMenuColor(),midlet.getTextColor());
			// The right soft-key label is exit and the left is select, matching the key handling
			// above.
			drawSoftKeys(gr,midlet.getString("exit"),midlet.getString("select"),midlet.getMenuColor(),midlet.getTextColor());
			painted=true;
		}
		else
		{
			drawHeader(gr);
			drawItemList(gr,menuLabels,menuIcons,selectedIndex,midlet.getBackgroundImage(),midlet.getMenuColor(),midlet.getTextColor());
			drawSoftKeys(gr,midlet.getString("exit"),midlet.getString("select"),midlet.getMenuColor(),midlet.getTextColor());
		}
	}
}
