/*
 * Filled by Sprite.load, where frameCount always equals frames.length.
 */
package unnamed;

/**
 * One animation of a Sprite (an element of Sprite.animations): frameCount indices into
 * Sprite.frameDefs, played in order.
 */
public final class Sequence {
	public int[] frames;
	public int frameCount;
}
