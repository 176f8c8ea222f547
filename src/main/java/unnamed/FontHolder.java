/*
 * Creates the font once, when the class loads, and shares that same instance with every caller.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's one font. The layouts assume about 12 px wide CJK glyphs (the canvas measures
 * font.stringWidth("字") and getHeight()) on text lines 24 px apart, which the plain medium system
 * font gives.
 */
public final class FontHolder {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
