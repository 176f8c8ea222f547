/*
 * Filled by Sprite.load from four signed shorts and passed to drawRegion.
 */
package unnamed;

/**
 * A rectangle of a Sprite image, in image pixels.
 */
public final class Region {
	public int x;
	public int y;
	public int width;
	public int height;
}
