/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. getDirectGraphics
 * wraps a MIDP 2 Graphics, and the Nokia manipulations are drawn with Graphics.drawRegion and its
 * javax.microedition.lcdui.game.Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Lacks Nokia's createImage and getAlphaComponent; only getDirectGraphics is offered.
 */
public final class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				int transform;
				switch (manipulation) {
				case 8192:
					transform = Sprite.TRANS_MIRROR;
					break;
				case 16384:
					transform = Sprite.TRANS_MIRROR_ROT180;
					break;
				case 90:
					// Nokia turns counter-clockwise, MIDP clockwise.
					transform = Sprite.TRANS_ROT270;
					break;
				case 180:
					transform = Sprite.TRANS_ROT180;
					break;
				case 270:
					transform = Sprite.TRANS_ROT90;
					break;
				// Nokia composes combined values such as 8192|90; this stub draws them
				// untransformed.
				default:
					transform = Sprite.TRANS_NONE;
				}
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
