/*
 * The game's animation: images cut into regions, frames built from parts (a region of one image,
 * a transform and an offset), and animations that are lists of frame indices.
 *
 * Sprite.load("/action/NAME.a", names) reads NAME.a and one image per entry of names, loaded as
 * "/action/" + names[i] + ".png" (images[i]). The .a file is read with DataInputStream, big-endian:
 *
 *   u1  image count (at most names.length)
 *       per image: u2 region count, then per region: s2 x, s2 y, s2 width, s2 height
 *   u2  frame count
 *       per frame: u1 part count, then per part:
 *                  u1 image id, u2 region id, u1 transform (a Sprite.TRANS_* value, passed to
 *                  Graphics.drawRegion), s2 offsetX, s2 offsetY
 *   u1  animation count
 *       per animation: u2 frame count, then that many u2 frame indices
 *
 * A part is drawn with its region's top-left corner at (x + offsetX, y + offsetY).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * Indexed by the image id stored in frame parts; images[i] is loaded from names[i].
	 */
	public Image[] images;
	/**
	 * Holds regions[i].length for each image, and paintFrame checks region ids against it.
	 */
	public int[] regionCounts;
	public Region[][] regions;
	public Frame[] frameDefs;
	public Sequence[] animations;

	/**
	 * Reads the stream strictly in the header's order, so a count that does not match the data
	 * shifts every later field. A missing resource, a missing PNG or a short file raises an
	 * IOException, which is rethrown unchecked with the path. The caller therefore gets either a
	 * fully filled Sprite or an exception.
	 */
	public static Sprite load(String path, String[] names) {
		Sprite sprite = new Sprite();
		InputStream in = Sprite.class.getResourceAsStream(path);
		try {
			if (in == null) {
				throw new IOException("not found");
			}
			DataInputStream data = new DataInputStream(in);
			int imageCount = data.readUnsignedByte();
			sprite.images = new Image[imageCount];
			sprite.regionCounts = new int[imageCount];
			sprite.regions = new Region[imageCount][];
			for (int i = 0; i < imageCount; i++) {
				// Each image is created just before its regions are read, since both share the
				// index i; names needs at least imageCount entries.
				sprite.images[i] = Image.createImage("/action/" + names[i] + ".png");
				int count = data.readUnsignedShort();
				sprite.regionCounts[i] = count;
				sprite.regions[i] = new Region[count];
				for (int r = 0; r < count; r++) {
					Region region = new Region();
					// readShort keeps the sign, so coordinates and sizes range from -32768 to
					// 32767, while counts and ids are read unsigned.
					region.x = data.readShort();
					region.y = data.readShort();
					region.width = data.readShort();
					region.height = data.readShort();
					sprite.regions[i][r] = region;
				}
			}
			// The frame count becomes the array length directly, and each frame's five per-part
			// arrays all get partCount entries.
			sprite.frameDefs = new Frame[data.readUnsignedShort()];
			for (int f = 0; f < sprite.frameDefs.length; f++) {
				Frame frame = new Frame();
				int parts = data.readUnsignedByte();
				frame.partCount = parts;
				frame.imageIds = new int[parts];
				frame.regionIds = new int[parts];
				frame.transforms = new int[parts];
				frame.offsetX = new int[parts];
				frame.offsetY = new int[parts];
				for (int p = 0; p < parts; p++) {
					frame.imageIds[p] = data.readUnsignedByte();
					frame.regionIds[p] = data.readUnsignedShort();
					frame.transforms[p] = data.readUnsignedByte();
					frame.offsetX[p] = data.readShort();
					frame.offsetY[p] = data.readShort();
				}
				sprite.frameDefs[f] = frame;
			}
			sprite.animations = new Sequence[data.readUnsignedByte()];
			for (int a = 0; a < sprite.animations.length; a++) {
				Sequence sequence = new Sequence();
				sequence.frameCount = data.readUnsignedShort();
				sequence.frames = new int[sequence.frameCount];
				for (int k = 0; k < sequence.frameCount; k++) {
					sequence.frames[k] = data.readUnsignedShort();
				}
				sprite.animations[a] = sequence;
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("Sprite.load " + path + ": " + e);
		}
		return sprite;
	}

	/**
	 * Draws frame number frame (an index into frameDefs, as the callers take it from
	 * animations[k].frames[i]) part by part, anchored at x, y, inside the caller's clip. Parts
	 * whose region id is not below the image's region count are skipped.
	 */
	public void paintFrame(Graphics g, int frame, int x, int y) {
		// frame must lie in 0 to frameDefs.length - 1. load fills every slot, so the null check
		// only matters for arrays filled some other way.
		Frame def = frameDefs[frame];
		if (def == null) {
			return;
		}
		for (int part = 0; part < def.partCount; part++) {
			int imageId = def.imageIds[part];
			int regionId = def.regionIds[part];
			// Example: an image with 3 regions accepts region ids 0 to 2; a part naming region 3
			// draws nothing, while the frame's other parts still draw.
			if (regionId < regionCounts[imageId]) {
				Region region = regions[imageId][regionId];
				// The transform goes to drawRegion unchanged. The offsets are relative to x, y
				// only: offset (-8, -16) at anchor (40, 60) draws at (32, 44).
				g.drawRegion(images[imageId], region.x, region.y, region.width, region.height, def.transforms[part], x + def.offsetX[part],
						y + def.offsetY[part], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// The canvas calls drawFrame, paint and paintFrame with the same arguments (a frame index and
	// the anchor) at the same kinds of call sites, so they draw the same way.
	public void drawFrame(Graphics g, int frame, int x, int y) {
		paintFrame(g, frame, x, y);
	}

	public void paint(Graphics g, int frame, int x, int y) {
		paintFrame(g, frame, x, y);
	}
}
