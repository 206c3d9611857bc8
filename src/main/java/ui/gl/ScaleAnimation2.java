/*
 * Animates scaleX/Y/Z linearly from start to target. Constructors taking only targets start from
 * the shape's scale at initialize, while those taking start and end values fix both.
 */
package ui.gl;

/**
 * Draws scaling animation.
 * 
 *
 */
public class ScaleAnimation2 extends Animation2 {
	public boolean fixedStart = false;
	public float startScaleX, startScaleY, startScaleZ;
	public float targetScaleX, targetScaleY, targetScaleZ;
	public ScaleAnimation2(float scale) {
		// A single value sets the same target on all three axes.
		this(scale, scale, scale);
	}
	public ScaleAnimation2(float scaleX, float scaleY, float scaleZ) {
		super();
		this.targetScaleX = scaleX;
		this.targetScaleY = scaleY;
		this.targetScaleZ = scaleZ;
	}
	@Override
	public void applyTransformation(float px, GLShape view) {
		// Per-axis blend: start 1, target 2 and px 0.25 give 1.25.
		view.scaleX = startScaleX + (targetScaleX - startScaleX) * px;
		view.scaleY = startScaleY + (targetScaleY - startScaleY) * px;
		view.scaleZ = startScaleZ + (targetScaleZ - startScaleZ) * px;

	}
	@Override
	public void initialize(GLShape view) {
		super.initialize(view);
		if (!fixedStart) {
			// The start fields stay 0 until this copy, so a non-fixed animation must be
			// initialized before its first update.
			startScaleX = view.scaleX;
			startScaleY = view.scaleY;
			startScaleZ = view.scaleZ;
		}
	}
	/**
	 * 
	 * @param scaleUniform
	 * @param endScaleUniform
	 */
	public ScaleAnimation2(float scaleUniform, float endScaleUniform) {
		// Uniform start and end values on all three axes, delegating to the six-value constructor
		// so fixedStart is set.
		this(scaleUniform, scaleUniform, scaleUniform, endScaleUniform,
				endScaleUniform, endScaleUniform);
	}
	/**
	 * Fixed scaling.
	 * 
	 * @param startScaleX
	 * @param startScaleY
	 * @param startScaleZ
	 * @param endScaleX
	 * @param endScaleY
	 * @param endScaleZ
	 */
	public ScaleAnimation2(float startScaleX, float startScaleY,
			float startScaleZ, float endScaleX, float endScaleY, float endScaleZ) {
		super();
		this.startScaleX = startScaleX;
		this.startScaleY = startScaleY;
		this.startScaleZ = startScaleZ;
		this.targetScaleX = endScaleX;
		this.targetScaleY = endScaleY;
		this.targetScaleZ = endScaleZ;
		fixedStart = true;
	}
}
