/*
 * Plain holder for one sprite frame; its arrays run in parallel, one entry per part.
 */
package unnamed;

/**
 * One frame of a Sprite: partCount parts, part i drawing region regionIds[i] of image imageIds[i]
 * with transforms[i], its top-left corner at the anchor plus (offsetX[i], offsetY[i]).
 */
public final class Frame {
	public int partCount;
	public int[] imageIds;
	public int[] regionIds;
	public int[] transforms;
	public int[] offsetX;
	public int[] offsetY;
}
