/*
 * Edits the current user's profile. loadProfile runs first, copying seven entries from the
 * midlet's values table into a new Hashtable of strings, and every field is filled from that copy;
 * name and rank are shown read-only, while sex, age, location and star sign can be edited. Save
 * writes the edited fields back into the copy, passes it to midlet.setValues and opens
 * ProfileSaveScreen with it; Back builds a new MainMenu and leaves the midlet's values as they
 * were.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ProfileForm extends Form implements CommandListener
{
	private NorbeVio midlet;
	private Command backCommand,saveCommand;
	private ChoiceGroup starSignChoice;
	private ChoiceGroup sexChoice;
	private TextField locationField,ageField;
	private Hashtable profile;
	
	public ProfileForm(NorbeVio midlet)
	{
		super("NorbeVio");
		this.midlet=midlet;
		this.loadProfile();
		
		append(new ImageItem(null,midlet.getAvatar(),ImageItem.LAYOUT_LEFT,null));
		
		StringItem nameField=new StringItem("Name:",profile.get("name").toString(),StringItem.PLAIN);
		append(nameField);
		
		String[] sexOptions=new String[]{"Male","Female"};
		sexChoice=new ChoiceGroup("Sex:",ChoiceGroup.POPUP,sexOptions,null);
		append(sexChoice);
		
		// Any stored value other than "M" selects Female.
		if(profile.get("sex").toString().equals("M")) sexChoice.setSelectedIndex(0,true);
		else sexChoice.setSelectedIndex(1,true);
		
		ageField=new TextField("Age:","",3,TextField.NUMERIC);
		// The field takes at most 3 numeric characters, so insert throws IllegalArgumentException
		// if the stored age is longer or not numeric.
		ageField.insert(profile.get("age").toString(),0);
		append(ageField);
		
		StringItem rankField=new StringItem("Rank:",profile.get("rank").toString(),StringItem.PLAIN);
		append(rankField);
		
		locationField=new TextField("Location:","",20,TextField.NON_PREDICTIVE);
		locationField.insert(profile.get("location").toString(),0);
		append(locationField);
		
		String[] starSignOptions=new String[]{
				"Capricorn",
				"Aquarius",
				"Pisces",
				"Aries",
				"Taurus",
				"Gemini",
				"Cancer",
				"Leo",
				"Virgo",
				"Libra",
				"Scorpio",
				"Sagittarius"
		};
		starSignChoice=new ChoiceGroup("StarSign:",ChoiceGroup.POPUP,starSignOptions,null);
		append(starSignChoice);
		
		// A star sign matching none of the twelve labels leaves the popup on its default first
		// entry, so a later Save stores Capricorn.
		if(profile.get("starsign").toString().equals("Capricorn")) {starSignChoice.setSelectedIndex(0,true);}
		else if(profile.get("starsign").toString().equals("Aquarius")) {starSignChoice.setSelectedIndex(1,true);}
		else if(profile.get("starsign").toString().equals("Pisces")) {starSignChoice.setSelectedIndex(2,true);}
		else if(profile.get("starsign").toString().equals("Aries")) {starSignChoice.setSelectedIndex(3,true);}
		else if(profile.get("starsign").toString().equals("Taurus")) {starSignChoice.setSelectedIndex(4,true);}
		else if(profile.get("starsign").toString().equals("Gemini")) {starSignChoice.setSelectedIndex(5,true);}
		else if(profile.get("starsign").toString().equals("Cancer")) {starSignChoice.setSelectedIndex(6,true);}
		else if(profile.get("starsign").toString().equals("Leo")) {starSignChoice.setSelectedIndex(7,true);}
		else if(profile.get("starsign").toString().equals("Virgo")) {starSignChoice.setSelectedIndex(8,true);}
		else if(profile.get("starsign").toString().equals("Libra")) {starSignChoice.setSelectedIndex(9,true);}
		else if(profile.get("starsign").toString().equals("Scorpio")) {starSignChoice.setSelectedIndex(10,true);}
		else if(profile.get("starsign").toString().equals("Sagittarius")) {starSignChoice.setSelectedIndex(11,true);}
		
		backCommand=new Command(midlet.getString("back"),Command.EXIT,1);
		saveCommand=new Command(midlet.getString("save"),Command.OK,1);
		addCommand(backCommand);
		addCommand(saveCommand);	
		setCommandListener(this);
	}

	public void commandAction(Command command,Displayable displayable)
	{
		if(command==backCommand)
		{
			midlet.display.setCurrent(new MainMenu(midlet));
		}
		else if(command==saveCommand)
		{
			this.saveProfile();
			midlet.setValues(profile);
			midlet.display.setCurrent(new ProfileSaveScreen(midlet,profile));
		}
	}
	
	private void saveProfile()
	{
		// Labels map back to stored codes: "Male" gives "M" and anything else "F"; the star sign
		// is stored as its label text, which the constructor's comparisons read back.
		if(sexChoice.getString(sexChoice.getSelectedIndex()).equals("Male")) profile.put("sex","M");
		else profile.put("sex","F");
		
		profile.put("age",ageField.getString());
		profile.put("location",locationField.getString());
		profile.put("starsign",starSignChoice.getString(starSignChoice.getSelectedIndex()));	
	}
	
	private void loadProfile()
	{
		Hashtable values=midlet.getValues();
		profile=new Hashtable();
		// Each of the seven keys must be present in the values table, since get returns null for a
		// missing key and toString then fails.
		profile.put("id",values.get("id").toString());
		profile.put("name",values.get("name").toString());
		profile.put("sex",values.get("sex").toString());
		profile.put("age",values.get("age").toString());
		profile.put("location",values.get("location").toString());
		profile.put("rank",values.get("rank").toString());
		profile.put("starsign",values.get("starsign").toString());
		System.gc();
	}
}
