package com.norbevio.ui;

import com.norbevio.NorbeVio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tells the user that an update is available. The right soft key opens the update URL and exits.
 */
public final class UpdateScreen extends Canvas {

	// Reference the MIDlet
	private NorbeVio app;

	private Image headerImage;

	// Set the font for message screen
	private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// The Y offset of the title
	private int titleY;

	// The screen width and height
	private int width, height;

	/**
	 * Constructor
	 * @param app NorbeVio instance (reference to the MIDlet)
	 */
	public UpdateScreen(NorbeVio app) {

		// Reference to the MIDlet
		this.app = app;

		// Set full screen mode true
		setFullScreenMode(true);

		repaint();
	}

	/**
	 * Handles key inputs.
	 */
	protected final void keyPressed(int keyCode) {
		String keyName = getKeyName(keyCode);
		// This is the same right soft key test as the other screens: three key names, or key code
		// -7.
		if (keyName.equals("SOFT2") || keyName.equals("KEY_SOFTKEY2") || keyName.equals("Right selection key") || keyCode == -7) {
			try {
				// The URL comes from the UpdateURL application property. If either call throws,
				// the exception is swallowed and this screen stays shown.
				app.platformRequest(app.getAppProperty("UpdateURL"));
				app.exitApp();
			} catch (Exception e) {}
		}
	}

	/**
	 * Main method to call another methods for paint the screen.
	 */
	protected final void paint(Graphics graphic) {
		// Draws the header image
		drawHeader(graphic);
		// Draws the soft keys bar
		drawFooter(graphic);
		// Draws messages
		drawMessage(graphic);
	}

	/**
	 * Draws the update title and the update message.
	 * 
	 * @param graphic The Graphics instance of the paint method
	 */
	private void drawMessage(Graphics graphic) {

		// Set the screen width and height
		width = getWidth();
		// The size is read again on every paint. The message is drawn last, so it lies on top of
		// the header and the soft key bar.
		height = getHeight();

		// Draw the title and the message
		graphic.setColor(0xFFFFFF);
		graphic.setFont(titleFont);
		// The title is centred at titleY + 30. The message's top edge sits at the vertical middle
		// of the screen.
		graphic.drawString(app.getString("update"), width / 2, titleY + 30, Graphics.TOP | Graphics.HCENTER);
		graphic.setFont(smallFont);
		graphic.drawString(app.getString("youmenowupdate"), width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws the header with image.
	 * 
	 * @param g The Graphics instance of the paint method
	 */
	private void drawHeader(Graphics g) {

		// Set the screen width and height
		int width = getWidth();
		int height = getHeight();

		// Clear screen with black color
		g.setColor(0x000000);
		// The whole screen is cleared to black first, because the images and the bar are drawn
		// over it.
		g.fillRect(0, 0, width, height);

		// The header is loaded again on every paint, and failures are ignored.
		try{headerImage = Image.createImage("/header.png"); }catch(Exception e) {}
		g.drawImage(headerImage, width / 2, 0, Graphics.TOP | Graphics.HCENTER);

		// Draws default image
		Image defaultImage = null;
		try {
			defaultImage = Image.createImage("/default.png");
		} catch(Exception e) {}
		// The default image starts where the header ends, so it takes the header's height as its
		// y.
		g.drawImage(defaultImage, width / 2, headerImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws the soft key bar with the update label.
	 * 
	 * @param g The Graphics instance of the paint method
	 */
	private void drawFooter(Graphics g) {

		// Set the screen width and height
		int width = getWidth();
		int height = getHeight();

		// Semi-transparent red background color
		int color = 0x7FFF0000;

		// Create transparent rectangle instead of line
		// One ARGB int per pixel of a 20-pixel-high bar; a width of 240 gives 4800 ints. With
		// processAlpha true, the 0x7F alpha blends it at about half opacity.
		int[] rectData = new int[width * 20];
		for (int i = 0; i < rectData.length; i++)
			rectData[i] = color;
		g.drawRGB(rectData, 0, width, 0, height - 20, width, 20, true);

		// Draws the update button text
		g.setColor(0xFFFFFF);
		g.setFont(smallFont);
		// The label is right-aligned 5 px from the edge, with its top at height - 20, so it sits
		// inside the bar.
		g.drawString(app.getString("update"), width - 5, height - 20, Graphics.TOP | Graphics.RIGHT);
	}
}
