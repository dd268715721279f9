/*
 * Form asking for a username and password, with an image item that opens RegistrationForm and with
 * exit and submit commands. Submit saves the two strings in the "User" record store and moves on
 * to AvatarScreen; no server call is made here. If the store exists, records 1 and 2 are replaced;
 * otherwise username then password are appended. The second constructor builds the same form with
 * an error line at the top.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.data.RecordStorage;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Implements both listener types: the item listener handles the image's default command, the
 * screen listener handles exit and submit.
 */
public final class SignUpForm extends Form implements CommandListener,
        ItemCommandListener {
    private NorbeVio app;

    private TextField usernameField;

    private TextField passwordField;

    private Command exitCommand;

    private Command submitCommand;

    private StringItem errorItem;

    private ImageItem signupImage;

    public SignUpForm(NorbeVio app) {
        super("NorbeVio");
        Image image = null;
        this.app = app;
        try {
            // If loading fails, image stays null and the ImageItem is built without a picture.
            image = Image.createImage("/sign_up_button.jpg");
        } catch (Exception e) {
        }
        // Both fields accept at most 20 characters.
        usernameField = new TextField("Username:", "", 20, TextField.NON_PREDICTIVE);
        this.append(usernameField);

        passwordField = new TextField("Password:", "", 20, TextField.PASSWORD);
        this.append(passwordField);

        signupImage = new ImageItem("", image, ImageItem.LAYOUT_LEFT, "", 0);
        this.append(signupImage);
        Command c = new Command("Signup", Command.ITEM, 1);
        // As the default command, selecting the image fires commandAction(Command, Item) with this
        // command.
        signupImage.setDefaultCommand(c);
        signupImage.setItemCommandListener(this);

        exitCommand = new Command(app.getString("exit"), Command.EXIT, 1);
        submitCommand = new Command(app.getString("submit"), Command.OK, 1);
        addCommand(exitCommand);
        addCommand(submitCommand);
        this.setCommandListener(this);
    }

    /**
     * Same layout as the first constructor, except errorItem is appended first so the message sits
     * above the fields.
     */
    public SignUpForm(NorbeVio app, String message) {
        super("NorbeVio");
        Image image = null;
        this.app = app;
        try {
            image = Image.createImage("/sign_up_button.jpg");
        } catch (Exception e) {
        }
        errorItem = new StringItem("Error: ", message);
        this.append(errorItem);
        usernameField = new TextField("Username:", "", 20, TextField.NON_PREDICTIVE);
        this.append(usernameField);

        passwordField = new TextField("Password:", "", 20, TextField.PASSWORD);
        this.append(passwordField);

        signupImage = new ImageItem("", image, ImageItem.LAYOUT_LEFT, "", 0);
        this.append(signupImage);
        Command c = new Command("Signup", Command.ITEM, 1);
        signupImage.setDefaultCommand(c);
        signupImage.setItemCommandListener(this);

        exitCommand = new Command(app.getString("exit"), Command.EXIT, 1);
        submitCommand = new Command(app.getString("submit"), Command.OK, 1);
        addCommand(exitCommand);
        addCommand(submitCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Item item) {
        // Only signupImage has this form as its item listener, so the check matches whenever the
        // image's command fires.
        if (item.equals(signupImage)) {
            app.display.setCurrent(new RegistrationForm(app));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are compared by reference against the two instances created in the constructor.
        if (command == exitCommand) {
            app.exitApp();
            return;
        } else if (command == submitCommand) {
            RecordStorage recordstore = new RecordStorage();
            // Replacing records 1 and 2 relies on the earlier append order, username first and
            // password second.
            if (recordstore.storeExists("User")) {
                recordstore
                        .replaceRecord("User", usernameField.getString(), 1);
                recordstore
                        .replaceRecord("User", passwordField.getString(), 2);
            } else {
                recordstore.appendToStore(usernameField.getString(), "User");
                recordstore.appendToStore(passwordField.getString(), "User");
            }
            // AvatarScreen is shown whichever branch stored the values.
            app.display.setCurrent(new AvatarScreen(app));
        }
    }
}
