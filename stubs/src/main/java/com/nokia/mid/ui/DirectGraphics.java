/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * the member that unnamed.GraphicsUtil calls; DirectUtils supplies the working implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares no FLIP or ROTATE constants, unlike Nokia's interface.
 */
public interface DirectGraphics {
	/**
	 * Draws the whole image at x, y after a manipulation: 0, flip horizontal 8192, flip vertical
	 * 16384, or a counter-clockwise rotation of 90, 180 or 270 degrees.
	 */
	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
