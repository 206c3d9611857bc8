/*
 * Turns a shape's rotateX/Y/Z angles linearly from a start to a target as the animation fraction
 * advances. The start is either passed in or read from the shape when initialize runs.
 */
package ui.gl;

/**
 * Draws rotation animation.
 * 
 *
 */
public class RotationAnimation extends Animation2 {
	public boolean fixedStart = false;
	public float startRotX, startRotY,startRotZ;
	public float targetRotX, targetRotY,targetRotZ;
	public RotationAnimation(float targetRotX, float targetRotY,float targetRotZ) {
		super();
		this.targetRotX = targetRotX;
		this.targetRotY = targetRotY;
		this.targetRotZ = targetRotZ;
	}
	@Override
	public void applyTransformation(float px, GLShape view) {
		// With start 0, target 90 and px 0.5 this gives 45. At px 0 the angle keeps the start, and
		// at px 1 it reaches the target.
		view.rotateX = startRotX + (targetRotX - startRotX) * px;
		view.rotateY = startRotY + (targetRotY - startRotY) * px;
		view.rotateZ = startRotZ + (targetRotZ - startRotZ) * px;
	}
	@Override
	public void initialize(GLShape view) {
		super.initialize(view);
		// lazy init or using fixed.
		if (!fixedStart) {
			// Without a fixed start, the shape's angles at initialization become the start, so the
			// turn continues from wherever the shape is.
			startRotX = view.rotateX;
			startRotY = view.rotateY;
			startRotZ = view.rotateZ;
		}
	}

	/**
	 * Fixed rotation.
	 * 
	 * @param startRotX
	 * @param startRotY
	 * @param startRotZ
	 * @param endRotX
	 * @param endRotY
	 * @param endRotZ
	 */
	public RotationAnimation(float startRotX, float startRotY, float startRotZ,
			float endRotX, float endRotY, float endRotZ) {
		super();
		this.startRotX = startRotX;
		this.startRotY = startRotY;
		this.startRotZ = startRotZ;
		this.targetRotX = endRotX;
		this.targetRotY = endRotY;
		this.targetRotZ = endRotZ;
		fixedStart = true;
	}
}
