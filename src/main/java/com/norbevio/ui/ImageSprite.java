package com.norbevio.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image sprite.
 */
public final class ImageSprite extends Sprite {

	/**
	 * Constructor
	 * 
	 * @param image The Image instance that has full image of the sprite
	 * @param singleFrameWidth Width of the single frame of the sprite.
	 * 			Single frame is part of the image buffer
	 * @param singleFrameHeight Height of the single sprite frame
	 */
	public ImageSprite(Image image, int singleFrameWidth, int singleFrameHeight) {
		
		// Frames are cut from the image in cells of singleFrameWidth by singleFrameHeight. Sprite
		// requires the image size to be a whole multiple of these.
		super(image, singleFrameWidth, singleFrameHeight);
	}
}
