/*
 * Flips a view in 3D: each frame rotates it about the vertical axis through (centerX, centerY),
 * moving the angle linearly from fromDegrees to toDegrees, and pushes it along the camera's Z axis
 * by a share of depthZ.
 */
package com.elnoren.mobile.resource.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	public final float fromDegrees;
	public final float toDegrees;
	public final float centerX;
	public final float centerY;
	public final float depthZ;
	public final boolean reverse;
	public Camera camera;
	
	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}
	
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	public void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();
		camera.save();
		// Non-reverse moves the depth from depthZ down to 0, reverse from 0 up to depthZ; with
		// depthZ 300 at time 0.25 that is 225 versus 75.
		if (reverse)
			camera.translate(0, 0, depthZ * interpolatedTime);
		else
			camera.translate(0, 0, depthZ * (1 - interpolatedTime));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the pivot to the origin before the camera matrix and back after it makes the
		// rotation turn around (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}
