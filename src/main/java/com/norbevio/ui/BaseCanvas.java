package com.norbevio.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays the normal screens for menu selection.
 */
public abstract class BaseCanvas extends Canvas {

	// Set the font for all canvas and screens
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * This is an instance field because drawItemList switches it to the small font on screens
	 * taller than 320 px. The switch then stays for later calls, drawSoftKeysWithMenu included.
	 */
	private Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			
	// The screen width and height
	private int width, height;

	// The header height and header image
	private int headerHeight;
	/**
	 * Set by drawHeader. drawItemList reads its height, so drawHeader must run before
	 * drawItemList.
	 */
	private Image headerImage;

	// The softkey bar height
	private int softkeyHeight;

	// The menu item height
	private int itemHeight = 20;

	/**
	 * Clears the screen and draws the header image. Also stores the header height.
	 * 
	 * @param g The Graphics instance of the paint method
	 */
	public final void drawHeader(Graphics g) {

		// Set the screen width and height
		width = getWidth();
		height = getHeight();

		// Clear screen with black color
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		// Load and draw the header image
		try {
			headerImage = Image.createImage("/header.png");
		} catch(Exception e) {}
		// headerHeight is where drawItemList starts its rows and where drawScrollBar starts its
		// track.
		headerHeight = headerImage.getHeight();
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
		// drawScrollBar subtracts the softkeyHeight recorded here. It stays 0 until a soft key bar
		// has been drawn.
		height = getHeight();
		
		// Set the softkey bar height
		softkeyHeight = 20;
		
		// Create transparent rectangle with given color
		// width * 20 ints, one per pixel of the bar. The alpha comes from the top byte of bgColor,
		// because processAlpha is true.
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
	 * Draws the soft key bar and a three item menu above it. The item given by menuNo (1-3)
	 * gets an extra shaded background.
	 * 
	 * @param g The Graphics instance of the paint method
	 */
	public final void drawSoftKeysWithMenu(Graphics g, int menuNo, String right, String left, String menu1, String menu2, String menu3, int bgColor, int textColor) {

		// Set the screen width and height
		width = getWidth();
		height = getHeight();
		
		// Set the softkey bar height
		softkeyHeight = 20;

		// Create transparent rectangle with given color
		// The buffer covers the whole screen, width * height ints (76800 at 240x320), because the
		// same buffer also backs the taller menu panel below.
		int[] rectData = new int[width * height];
		for (int i = 0; i < rectData.length; i++) {
			rectData[i] = bgColor;
		}
		g.drawRGB(rectData,0, width, 0, height - 20, width, 20, true);

		// Draws left and right soft keys text
		g.setColor(textColor);
		g.setFont(smallFont);
		g.drawString(right, width - 5, height - 20, Graphics.TOP | Graphics.RIGHT);
		g.drawString(left, 5, height - 20, Graphics.TOP | Graphics.LEFT);
		
		//draws the dynamic menu footer
		g.drawRGB(rectData, 0, width, 0, height - 21 - (itemFont.getHeight() * 3), 110, itemFont.getHeight() * 3, true);
		g.setColor(0x00CCFF);
		
		// The chosen row is drawn a second time over the panel, which deepens its shading. A
		// menuNo outside 1-3 shades no row.
		if(menuNo == 1) {
			g.drawRGB(rectData, 0, width, 0, (height -21) - (itemFont.getHeight() * 3), 110, itemFont.getHeight(), true);
		}
		else if(menuNo == 2) {
			g.drawRGB(rectData, 0, width, 0, (height -21) - (itemFont.getHeight() * 2), 110, itemFont.getHeight(), true);
		}
		else if(menuNo == 3) {
			g.drawRGB(rectData, 0, width, 0, (height -21) - (itemFont.getHeight()), 110, itemFont.getHeight(), true);
		}
		
		g.setColor(textColor);
		// Each text row starts 1 px lower than its shaded row (height - 20 against height - 21).
		g.drawString(menu1, 5, (height - 20) - (itemFont.getHeight() * 3), Graphics.TOP | Graphics.LEFT);
		g.drawString(menu2, 5, (height - 20) - (itemFont.getHeight() * 2), Graphics.TOP | Graphics.LEFT);
		g.drawString(menu3, 5, (height - 20) - (itemFont.getHeight()), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the menu items and background.
	 * 
	 * @param g The Graphics instance of the paint method
	 * @param menuItems The menu items list
	 * @param currentIndex The index of the currently rendered menu item
	 * @param header The image drawn below the header
	 * @param bgColor The background color
	 * @param textColor The text color
	 * @param isHaveScroll If the list has scrollbar, the highlight is 10 pixels narrower
	 */
	public final void drawItemList(Graphics g, String[] menuItems, int currentIndex, Image header,
		int bgColor, int textColor, boolean isHaveScroll) {

		// Set screen width, header height and item font
		width = getWidth();
		height = getHeight();
		// Rows start below the header, so headerHeight must already be set by drawHeader.
		int y = headerHeight;
		int count = 0;

		// Create the rectangle data with transparency for hilight current item
		// The highlight buffer is itemHeight (20) rows high.
		int[] rectData = new int[width * itemHeight];
		for (int i = 0; i < rectData.length; i++)
			rectData[i] = bgColor;

		// Draw the image below the header
		g.drawImage(header, width / 2, headerImage.getHeight(), Graphics.TOP | Graphics.HCENTER);

		// Set the current start index and max item size
		int start = 0;
		// Items start..size-1 are drawn, so size is an end index, not a count. Up to 220 px shows
		// 8 rows; taller screens show 11. Example at 200 px with 12 items and currentIndex 9:
		// start 2, size 10, and the selected item lands on the last row.
		int size = 0;
		
		// If the device height is less than 220 pixels, use smaller MaxItems
		if(height <= 220) {
			if(menuItems.length <= 8) {
				start = 0;
				size = menuItems.length;
			}
			else if(currentIndex < 7) {
				start = 0;
				size = 8;
			}
			else {
				start = currentIndex - 7;
				size = currentIndex + 1;
			}
		}
		
		// If the device height is more than 220 but less than 320 pixels, use normal MaxItems
		else if(height >= 221 && height <= 320) {
			if(menuItems.length <= 11) {
				start = 0;
				size = menuItems.length;
			}
			else if(currentIndex < 11) {
				start = 0;
				size = 11;
			}
			else {
				start = currentIndex - 10;
				size = currentIndex + 1;
			}
		}
		
		// If the device height is more than 320 pixels, use a small item font
		else {
			// On screens above 320 px this instance keeps the small item font from here on.
			itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			if(menuItems.length <= 11) {
				start = 0;
				size = menuItems.length;
			}
			else if(currentIndex < 10) {
				start = 0;
				size = 11;
			}
			else {
				start = currentIndex - 10;
				size = currentIndex + 1;
			}			
		}

		// Draw items
		for (int i = start; i < size; i++) {
			
			// Only index 0 is drawn at y. Every later row is drawn at y + itemHeight * count, so
			// rows are spaced by itemHeight. With a header of 40 px, rows fall at 40, 60, 80.
			if (i < 1) {
				
				if (i == currentIndex) {
					// Shade currently selected menu item background
					if (isHaveScroll) {
						
						// With a scroll bar, the highlight stops 10 px short of the right edge,
						// leaving the column that drawScrollBar uses.
						g.drawRGB(rectData, 0, width, 0, y + 5, width - 10, itemHeight, true);
					}
					else {
						
						g.drawRGB(rectData, 0, width, 0, y + 5, width, itemHeight, true);
					}
					
				}
				
				g.setColor(textColor);
				g.setFont(itemFont);
				// The baseline is the row top plus half of itemHeight, plus half the font height,
				// plus 3.
				g.drawString(menuItems[i], 20, (y) + (itemHeight / 2) + (itemFont.getHeight() / 2) + 3, Graphics.LEFT | Graphics.BASELINE);
				count = 1;
			}
			
			else {
							
				if (i == currentIndex) {
					
					// Shade currently selected menu item background
					if (isHaveScroll) {
						
						g.drawRGB(rectData, 0, width, 0, y + itemHeight * count + 5, width - 10, itemHeight, true);
					} 
					else {
						g.drawRGB(rectData, 0, width, 0, y + itemHeight * count + 5, width, itemHeight, true);
					}
				}
				
				g.setColor(textColor);
				g.setFont(itemFont);
				g.drawString(menuItems[i], 20, (y + itemHeight * count) + (itemHeight / 2) + (itemFont.getHeight() / 2) + 3, Graphics.LEFT | Graphics.BASELINE);
				count++;
			}
		}
	}

	/**
	 * Draws device scroll bar when items count more than ItemCount (items which visible in the screen).
	 * 
	 * @param g The Graphics instance of the paint method
	 * @param itemCount The number of all menu items
	 * @param currentIndex The index of the current item
	 * @param bgColor The background color of the scroll bar
	 */
	public final void drawScrollBar(Graphics g, int itemCount, int currentIndex, int bgColor) {

		// Set screen width and height
		width = getWidth();
		height = getHeight();

		// Create the array of colors for device scroll bar background
		// Only a 10-pixel column of this buffer is ever drawn.
		int[] rectData = new int[width * height];
		for (int i = 0; i < rectData.length; i++)
			rectData[i] = bgColor;

		// Set the maximum item size
		int size = 0;
		
		// If the device height is less than 220 pixels, use smaller MaxItems
		if(height <= 220) {
			// These visible-row counts must match the windows used in drawItemList.
			size = 8;
		}
		
		// If the device height is more than 220 but less than 320 pixels, use normal MaxItems
		else if(height >= 221 && height <= 320) {
			size = 11;
		}
		
		// Taller screens use the same MaxItems
		else {
			size = 11;		
		}
		
		// Make the device scroll bar feature
		if (itemCount > size) {

			// Draw the background of the scroll bar
			g.drawRGB(rectData, 0, width, width - 10, headerHeight, 10, (height - (headerHeight + softkeyHeight)), true);

			// Render the scroll bar control based on current index and maximum ItemsCount
			if (currentIndex < size) {
				// The thumb loses 2 px of length per item, and past the first window it moves 2 px
				// down per index. At 320 px with a 40 px header, a 20 px bar and 30 items, the
				// track is 260 px and the thumb 200 px. At the last index the thumb is 2 px
				// longer.
				g.drawRGB(rectData, 0, width, width - 10, headerHeight, 10, (height - (headerHeight + softkeyHeight)) - (2 * itemCount), true);
			} 
			else if ((currentIndex >= size) && (currentIndex < itemCount - 1)) {
				g.drawRGB(rectData, 0, width, width - 10, headerHeight + currentIndex * 2, 10, (height - (headerHeight + softkeyHeight)) - (2 * itemCount), true);
			} 
			else {
				g.drawRGB(rectData, 0, width, width - 10, headerHeight + currentIndex * 2, 10, (height - (headerHeight + softkeyHeight)) - (2 * itemCount) + 2, true);
			}
		}
	}
}
