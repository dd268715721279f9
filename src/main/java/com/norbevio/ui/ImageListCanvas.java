package com.norbevio.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays menu screens whose items have icons.
 */
public abstract class ImageListCanvas extends Canvas {

	// Set the font for all canvas and screens
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * This is an instance field because drawItemList switches it to the small font on screens
	 * taller than 320 px.
	 */
	private Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			
	// The screen width and height
	private int width, height;

	// The header image
	private Image headerImage;

	/**
	 * Draws the device specific header.
	 * 
	 * @param g The graphics instance used to paint canvas content
	 */
	public final void drawHeader(Graphics g) {
		
		// Screen width and height
		width = getWidth();
		height = getHeight();
		
		// Clear screen with black color
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		
		// Try to draw header image
		try {
			// drawItemList reads this image's height, so drawHeader must run first.
			headerImage = Image.createImage("/header.png");
		} catch(Exception e) {}
		g.drawImage(headerImage, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Draws the soft key bar with the left and right labels.
	 * 
	 * @param g The Graphics instance of the paint method
	 */
	public final void drawSoftKeys(Graphics g, String right, String left, int bgColor, int textColor) {

		// Set the screen width and height
		width = getWidth();
		height = getHeight();
		
		// Create transparent rectangle with given color
		int[] rectData = new int[width * 20];
		for (int i = 0; i < rectData.length; i++)
			rectData[i] = bgColor;
		g.drawRGB(rectData, 0, width, 0, height - 20, width, 20, true);

		// Draws left and right soft keys text
		g.setColor(textColor);
		g.setFont(smallFont);
		g.drawString(right, width - 5, height - 20, Graphics.TOP | Graphics.RIGHT);
		g.drawString(left, 5, height - 20, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the menu items and background.
	 * 
	 * @param g The Graphics instance of the paint method
	 * @param menuItems The menu items list
	 * @param menuIcons The menu item icon list
	 * @param currentIndex The index of the currently rendered menu item
	 * @param header The image drawn below the header
	 * @param bgColor The background color
	 * @param textColor The text color
	 */
	public final void drawItemList(Graphics g, String[] menuItems, Image[] menuIcons, int currentIndex,
							 Image header, int bgColor, int textColor) {

		// Set screen width, header height and item font
		width = getWidth();
		height = getHeight();
		// Rows are 30 px apart, counted from a fixed 30 rather than from the header height. All
		// items are drawn with no scrolling, so menuIcons must have at least as many entries as
		// menuItems.
		int y = 30;

		// Create the rectangle data with transparency for hilight current item
		// The buffer is filled with bgColor only when the selected row is reached.
		int[] rectData = new int[width * 30];

		// Draw the image below the header
		g.drawImage(header, width / 2, headerImage.getHeight(), Graphics.TOP | Graphics.HCENTER);

		// If the device height is more than 320 pixels, use a small item font
		if(height > 320) {
			itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}

		// Draw items
		for (int i = 0; i < menuItems.length; i++) {

			if (i < 1) {

				if (i == currentIndex) {
					// Shade currently selected menu item background

					for (int j = 0; j < rectData.length; j++)
						rectData[j] = bgColor;
					g.drawRGB(rectData, 0, width, 0, y, width, 30, true);
				}

				// The icon is centred in the first 30 px row: a 24 px icon gets a top of 30 + 15 -
				// 12 = 33.
				g.drawImage(menuIcons[i], 5, 30 + (15 - menuIcons[i].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
				g.setFont(itemFont);
				g.setColor(textColor);
				g.drawString(menuItems[i], 40, (y) + (15 - itemFont.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
			}
			else {

				if (i == currentIndex) {

					// Shade currently selected menu item background

					for (int j = 0; j < rectData.length; j++)
						rectData[j] = bgColor;
					// The highlight for row i starts at 30 * (i + 1) + 5, so row 1 starts at 65
					// and row 2 at 95.
					g.drawRGB(rectData, 0, width, 0, y * (i+1) + 5, width, 30, true);
				}

				// The icon is anchored at its vertical centre. For i = 1 and a 24 px icon: 60 + 30
				// - (12 - 2) = 80.
				g.drawImage(menuIcons[i], 5, 30 * (i+1) + 30 - (menuIcons[i].getHeight() / 2 - 2) , Graphics.VCENTER | Graphics.LEFT);

				g.setFont(itemFont);
				g.setColor(textColor);
				// The text moves 1 px lower for each index. For i = 1 with a 16 px font the top is
				// 60 + 15 - (8 - 2) = 69.
				g.drawString(menuItems[i], 40, (y * (i+1)) + (15 - (itemFont.getHeight() / 2 - (i + 1))), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
