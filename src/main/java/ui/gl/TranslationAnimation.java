/*
 * Moves a shape by animating its translateX/Y/Z fields linearly, not its position vector. draw
 * applies this translation before scale and rotation.
 */
package ui.gl;

/**
 * Draws translation animation.
 * 
 *
 */
public class TranslationAnimation extends Animation2 {
	public boolean fixedStart = false;
	public float startX, startY,startZ;
	public float targetX, targetY,targetZ;
	public TranslationAnimation(float targetX, float targetY,float targetZ) {
		super();
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetZ = targetZ;
	}
	@Override
	public void applyTransformation(float px, GLShape view) {
		// With startX 0, targetX 10 and px 0.3, translateX becomes 3.
		view.translateX= startX + (targetX - startX) * px;
		view.translateY = startY + (targetY - startY) * px;
		view.translateZ = startZ + (targetZ - startZ) * px;
	}
	@Override
	public void initialize(GLShape view) {
		super.initialize(view);
		// lazy init or using fixed.
		if (!fixedStart) {
			// Without a fixed start, the shape's translation when initialize runs becomes the
			// start point.
			startX = view.translateX;
			startY = view.translateY;
			startZ = view.translateZ;
		}
	}

	/**
	 * Fixed translation.
	 * 
	 * @param startX
	 * @param startY
	 * @param startZ
	 * @param endX
	 * @param endY
	 * @param endZ
	 */
	public TranslationAnimation(float startX, float startY, float startZ,
			float endX, float endY, float endZ) {
		super();
		this.targetX = endX;
		this.targetY = endY;
		this.targetZ = endZ;
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;
		// Marks the start as given, so initialize keeps these values.
		fixedStart = true;
	}
}
