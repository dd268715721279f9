/*
 * Collects sign-up details in a form and checks them before passing them to SignupScreen. The
 * first constructor starts with empty fields; the second refills them from given values, adds an
 * optional error line on top and sets the sex choice, but always starts the agreement at "I
 * Disagree". The terms button opens TermsScreen with the current entries, Back returns to
 * SignUpForm, and Submit runs checks that stop at the first problem with an alert. Field labels,
 * alert texts and the terms button are fixed English; only the Back and Submit labels come from
 * the language table.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm extends Form implements CommandListener, ItemCommandListener {
    private NorbeVio app;
    private TextField usernameField;
    private TextField mobileField;
    private ChoiceGroup sexGroup;
    private TextField passwordField;
    private TextField ageField;
    private TextField emailField;
    private StringItem termsItem;
    private ChoiceGroup agreementGroup;
    private Command backCommand;
    private Command submitCommand;

    public RegistrationForm(NorbeVio midlet) {
        super("NorbeVio");
        
        app = midlet;
        // Maximum sizes limit input: 16 characters for username, 8 for password, 20 digits for
        // mobile, 100 for email and 3 digits for age.
        usernameField = new TextField("Username:","",16,TextField.NON_PREDICTIVE);
        append(usernameField);
        passwordField = new TextField("Password:","",8,TextField.PASSWORD);
        append(passwordField);
        mobileField = new TextField("Mobile Number:","",20,TextField.NUMERIC);
        append(mobileField);
        emailField = new TextField("Email:","",100,TextField.NON_PREDICTIVE);
        append(emailField);
        ageField = new TextField("Age:","",3,TextField.NUMERIC);
        append(ageField);
        String[] items = {"M","F"};
        sexGroup = new ChoiceGroup("Sex:",ChoiceGroup.POPUP,items,null);
        append(sexGroup);
        // A BUTTON-style item with a default command, so selecting it calls commandAction(Command,
        // Item) through this listener rather than the form's own commandAction.
        termsItem = new StringItem(null,"View Terms & Conditions",StringItem.BUTTON);
        append(termsItem);
        Command viewCommand = new Command("View T&C",Command.ITEM,1);
        termsItem.setDefaultCommand(viewCommand);
        termsItem.setItemCommandListener(this);
        String[] agreeItems = {"I Disagree","I Agree"};
        // Index 0, "I Disagree", starts selected, so submit stays blocked until the user changes it.
        agreementGroup = new ChoiceGroup("Agreement",ChoiceGroup.EXCLUSIVE,agreeItems,null);
        append(agreementGroup);

        backCommand = new Command(app.getString("back"),Command.EXIT,1);
        submitCommand = new Command(app.getString("submit"),Command.OK,1);
        addCommand(backCommand);
        addCommand(submitCommand);
        setCommandListener(this);
    }
    
    /**
     * Every string must be non-null, since error and sex are compared with equals and the rest are
     * inserted. Each value must also fit its field's size and constraint, or TextField.insert
     * throws IllegalArgumentException, e.g. a four-digit age or letters in the mobile number.
     */
    public RegistrationForm(NorbeVio midlet, String error, String user, String pass, String mobile, String email, String age, String sex) {
        super("NorbeVio");
        
        app = midlet;

        // An empty error adds nothing, so the fields start at the top as in the first constructor.
        if (!error.equals("")) {
            StringItem errorItem = new StringItem("Error: ",error);
            append(errorItem);
        }
        
        usernameField = new TextField("Username:","",16,TextField.NON_PREDICTIVE);
        usernameField.insert(user,0);
        append(usernameField);
        passwordField = new TextField("Password:","",8,TextField.PASSWORD);
        passwordField.insert(pass,0);
        append(passwordField);
        mobileField = new TextField("Mobile Number:","",20,TextField.NUMERIC);
        mobileField.insert(mobile,0);
        append(mobileField);
        emailField = new TextField("Email:","",100,TextField.NON_PREDICTIVE);
        emailField.insert(email,0);
        append(emailField);
        ageField = new TextField("Age:","",3,TextField.NUMERIC);
        ageField.insert(age,0);
        append(ageField);
        String[] items = {"M","F"};
        sexGroup = new ChoiceGroup("Sex:",ChoiceGroup.POPUP,items,null);
        append(sexGroup);
        // Only exactly "M" selects M; any other value, including "m" or "", selects F.
        if (sex.equals("M")) {
            sexGroup.setSelectedIndex(0,true);
        } else {
            sexGroup.setSelectedIndex(1,true);
        }
        termsItem = new StringItem(null,"View Terms & Conditions",StringItem.BUTTON);
        append(termsItem);
        Command viewCommand = new Command("View T&C",Command.ITEM,1);
        termsItem.setDefaultCommand(viewCommand);
        termsItem.setItemCommandListener(this);
        String[] agreeItems = {"I Disagree","I Agree"};
        // The agreement is not among the parameters, so it starts again at "I Disagree" and must
        // be chosen anew.
        agreementGroup = new ChoiceGroup("Agreement",ChoiceGroup.EXCLUSIVE,agreeItems,null);
        append(agreementGroup);

        backCommand = new Command(app.getString("back"),Command.EXIT,1);
        submitCommand = new Command(app.getString("submit"),Command.OK,1);
        addCommand(backCommand);
        addCommand(submitCommand);
        setCommandListener(this);
    }
    
    /**
     * Reads every field and the selected sex label at the moment of the press and passes them to
     * TermsScreen; the agreement choice is not passed.
     */
    public final void commandAction(Command c, Item item) {
        if (item.equals(termsItem)) {
            app.display.setCurrent(new TermsScreen(app,usernameField.getString(),passwordField.getString(),mobileField.getString(),emailField.getString(),ageField.getString(),sexGroup.getString(sexGroup.getSelectedIndex())));
        }
    }

    /**
     * Back builds a new SignUpForm, so whatever was typed here is dropped.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            app.display.setCurrent(new SignUpForm(app));
        } else if (c == submitCommand) {
            // Checks run in field order, the empty test before the space test for each: username,
            // password, mobile, email, age, then agreement. Only the first failure is shown, e.g.
            // username "jo doe" with an empty password reports the space, not the password. Only
            // the plain space character is tested; other whitespace passes.
            if (usernameField.getString().equals("")) {
                // Showing an Alert through setCurrent lays it over the form, which returns once
                // the alert times out or is dismissed, so the entries stay as typed.
                Alert alert = new Alert ("Empty Field", "Please enter a username!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (usernameField.getString().indexOf(" ") >= 0) {
                Alert alert = new Alert ("Space", "Please remove any spaces from username!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (passwordField.getString().equals("")) {
                Alert alert = new Alert ("Empty Field", "Please enter a password!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (passwordField.getString().indexOf(" ") >= 0) {
                Alert alert = new Alert ("Space", "Please remove any spaces from password!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (mobileField.getString().equals("")) {
                Alert alert = new Alert ("Empty Field", "Please enter a mobile number!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (mobileField.getString().indexOf(" ") >= 0) {
                Alert alert = new Alert ("Space", "Please remove any spaces from mobile!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (emailField.getString().equals("")) {
                Alert alert = new Alert ("Empty Field", "Please enter an email address!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (emailField.getString().indexOf(" ") >= 0) {
                Alert alert = new Alert ("Space", "Please remove any spaces from email!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (ageField.getString().equals("")) {
                Alert alert = new Alert ("Empty Field", "Please enter your age!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (ageField.getString().indexOf(" ") >= 0) {
                Alert alert = new Alert ("Space", "Please remove any spaces from age!",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else if (agreementGroup.getSelectedIndex() == 0) {
                Alert alert = new Alert ("Terms and Conditions", "Please agree to Terms and Conditions to continue.",null,AlertType.CONFIRMATION);
                app.display.setCurrent(alert);
            } else {
                // Every check passed: the raw, untrimmed strings and the sex label go to
                // SignupScreen, with age and mobile still as text.
                app.display.setCurrent(new SignupScreen(app,usernameField.getString(),passwordField.getString(),mobileField.getString(),emailField.getString(),ageField.getString(),sexGroup.getString(sexGroup.getSelectedIndex())));
            }
        }
    }
}
