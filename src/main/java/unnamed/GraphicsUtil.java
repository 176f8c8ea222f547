/*
 * Draws images and sprite-sheet frames onto a MIDP Graphics, optionally flipped or rotated through
 * Nokia DirectGraphics, draws outlined text, reads a stream fully into bytes and prints
 * exceptions. drawImage with a nonzero transform and drawFrame both go through drawTransformed,
 * which clips to the target rectangle, draws the whole image offset so the chosen source region
 * lands at x,y, then resets the clip.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	private static int anchor = Graphics.TOP | Graphics.LEFT;
	private static int counter;

	static {
		new Random(System.currentTimeMillis());
		counter = 0;
	}

	public static void drawTransformed(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
		// transforms 4 and above swap width and height of the clip
		if (transform < 4) {
			g.setClip(x, y, width, height);
			g.clipRect(x, y, width, height);
		} else {
			g.setClip(x, y, height, width);
			g.clipRect(x, y, height, width);
		}

		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		// The whole image is drawn, and the clip hides everything outside the region; for flips
		// and rotations the offset measures the region from the far edge of the image.
		switch (transform) {
			case 1:
				// With image height 100, region height 20 and srcY 10, the vertical flip puts the
				// region at row 70, so the image is drawn at y minus 70.
				directGraphics.drawImage(image, x - srcX, y - (image.getHeight() - height - srcY), 0, 16384);
				break;
			case 2:
				directGraphics.drawImage(image, x - (image.getWidth() - width - srcX), y - srcY, 0, 8192);
				break;
			case 3:
				directGraphics.drawImage(image, x - (image.getWidth() - width - srcX), y - (image.getHeight() - height - srcY), 0, 180);
				break;
			case 5:
				directGraphics.drawImage(image, x - (image.getHeight() - height - srcY), y - srcX, 0, 270);
				break;
			case 6:
				directGraphics.drawImage(image, x - srcY, y - (image.getWidth() - width - srcX), 0, 90);
				break;
			default:
				g.drawImage(image, x - srcX, y - srcY, 0);
				break;
		}

		// Sets a fixed 240 by 320 clip rather than the clip the caller had before.
		g.setClip(0, 0, 240, 320);
	}

	public static void drawFrame(Graphics g, Image image, int frame, int frameWidth, int frameHeight, int ignored, int x, int y) {
		// With image width 96 and frameWidth 32 there are 3 frames per row, so frame 4 is column
		// 1, row 1.
		int framesPerRow = image.getWidth() / frameWidth;
		drawTransformed(g, image, (frame % framesPerRow) * frameWidth, frame / framesPerRow * frameHeight, frameWidth, frameHeight, 0, x, y);
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int transform) {
		if (transform == 0) {
			g.drawImage(image, x, y, anchor);
		} else {
			drawTransformed(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y);
		}
	};

	public static void drawOutlinedString(final Graphics g, final String text, final int x, final int y, final int textColor, final int outlineColor) {
		// Text is drawn in black at all eight one-pixel neighbours, then in textColor on top,
		// leaving a one-pixel border.
		g.setColor(0);
		int top = y - 1;
		g.drawString(text, x + 1, top, anchor);
		g.drawString(text, x - 1, top + 2, anchor);
		g.drawString(text, x - 1, top, anchor);
		g.drawString(text, x + 1, top + 2, anchor);
		g.drawString(text, x, top, anchor);
		g.drawString(text, x, top + 2, anchor);
		g.drawString(text, x - 1, top + 1, anchor);
		g.drawString(text, x + 1, top + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[64];
		int count = 0;
		// Only the bytes actually read are kept; an empty stream gives an empty array.
		while ((count = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		byte[] result = out.toByteArray();
		out.close();
		return result;
	}

	public static void logException(Exception e) {
		e.printStackTrace();
	}

}
