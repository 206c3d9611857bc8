/*
 * A Gallery that gives each child a cover-flow look based on its distance from the centre.
 * getChildStaticTransformation maps that distance to a factor from -1 to 1; its size fades alpha,
 * saturation and scale toward the unselected values, and its sign sets the rotation about the Y
 * axis. A fling moves one item by sending a D-pad key instead of scrolling freely. Children must
 * be ReflectionLayout instances and the adapter a CoverFlowItemAdapter, which the reflection
 * setters notify when they change.
 */
package com.elnoren.mobile.coverFlow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.elnoren.mobile.R;

public class FancyCoverFlow extends Gallery {
	public static class CoverFlowLayoutParams extends Gallery.LayoutParams {
		public CoverFlowLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public CoverFlowLayoutParams(int w, int h) {
			super(w, h);
		}

		public CoverFlowLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Marks actionDistance as unset; the transform then uses half the sum of the view and child
	 * widths.
	 */
	public static final int DEFAULT_ACTION_DISTANCE = Integer.MAX_VALUE;
	/**
	 * Upper bound accepted by setReflectionRatio.
	 */
	public static final float MAX_REFLECTION_RATIO = 0.5f;
	public static final float MIN_SATURATION = 0f;
	public static final float FULL_SCALE = 1.0f;

	private Camera camera;

	/**
	 * Distance from the centre at which a child gets the full unselected effect.
	 */
	private int actionDistance;
	private float unselectedSaturation;
	private float unselectedAlpha;
	private float unselectedScale;

	/**
	 * The reflection fields are not read from attributes; they change only through their setters.
	 */
	private float reflectionRatio = 0.4f;
	private int reflectionGap = 20;
	private boolean reflectionEnabled = false;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;	

	public FancyCoverFlow(Context context) {
		super(context);
		initView(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		readAttributes(attrs);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		readAttributes(attrs);
	}

	/**
	 * Missing attributes fall back to an unset action distance, scale-down gravity 1 (bottom),
	 * rotation 45, alpha 0.3, saturation 0 and scale 0.75.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		actionDistance = ta.getInteger(R.styleable.FancyCoverFlow_actionDistance, DEFAULT_ACTION_DISTANCE);
		scaleDownGravity = ta.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, FULL_SCALE);
		maxRotation = ta.getInteger(R.styleable.FancyCoverFlow_maxRotation, 45);
		unselectedAlpha = ta.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
		unselectedSaturation = ta.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, MIN_SATURATION);
		unselectedScale = ta.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
		ta.recycle();
	}

	/**
	 * Initialise.
	 */
	private void initView(Context context) {
		camera = new Camera();
		setSpacing(context.getResources().getDimensionPixelSize(R.dimen.cover_flow_space));
	}

	public boolean isReflectionEnabled() {
		return reflectionEnabled;
	}

	private boolean isFlingToRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public int getActionDistance() {
		return actionDistance;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public boolean getChildStaticTransformation(View child, Transformation transformation) {

		// Every child is cast to ReflectionLayout, so any other child type throws here.
		final ReflectionLayout imageAndReflectionView = (ReflectionLayout) child;
		imageAndReflectionView.invalidate();
		final int coverFlowWidth = getWidth();
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = imageAndReflectionView.getWidth();
		final int childHeight = imageAndReflectionView.getHeight();
		final int childCenter = imageAndReflectionView.getLeft() + childWidth / 2;

		final float relativeToCenter = childCenter - coverFlowCenter;

		// Example: a view 1000 wide with a child 200 wide and the default distance gives 600; a
		// child centred at 800 is 300 right of the centre, so scale is 0.5, while one centred at
		// 1300 gives 800/600, which is clamped to 1.
		final int currentActionDistance = actionDistance == DEFAULT_ACTION_DISTANCE ? 
				(int) ((coverFlowWidth + childWidth) / 2.0f) : actionDistance;

		final float rawScale = 1.0f / currentActionDistance * relativeToCenter;
		final float scale = Math.min(1.0f, Math.max(-1.0f, rawScale));

		transformation.clear();
		transformation.setTransformationType(Transformation.TYPE_BOTH);

		// Each effect moves linearly from full at the centre to the unselected value at |scale| 1;
		// alpha 0.3 at scale 0.5 gives 0.65.
		if (unselectedAlpha != FULL_SCALE)
			transformation.setAlpha((unselectedAlpha - FULL_SCALE) * Math.abs(scale) + FULL_SCALE);
		
		if (unselectedSaturation != FULL_SCALE) {
			imageAndReflectionView.setSaturation((unselectedSaturation - FULL_SCALE) * Math.abs(scale) + FULL_SCALE);
		}

		// Do rotation.
		final Matrix imageMatrix = transformation.getMatrix();

		if (maxRotation != 0) {
			camera.save();
			// A child right of the centre (positive scale) turns by a negative angle; scale 0.5
			// with maxRotation 45 gives -22 after the int cast.
			camera.rotateY((int) (-scale * maxRotation));
			camera.getMatrix(imageMatrix);
			camera.restore();
		}

		if (unselectedScale != FULL_SCALE) {

			final float currentScale = (unselectedScale - FULL_SCALE) * Math.abs(scale) + FULL_SCALE;
			final float ltX = childWidth / 2.0f;
			final float ltY = childHeight * scaleDownGravity;

			// The two translations make the rotation and the scale act about a pivot at the
			// horizontal centre and at scaleDownGravity of the height, so with 1 the shrunk
			// children stay bottom-aligned.
			imageMatrix.preTranslate(-ltX, -ltY);
			imageMatrix.postScale(currentScale, currentScale);
			imageMatrix.postTranslate(ltX, ltY);
		}

		return true;
	}

	public int getMaxRotation() {
		return maxRotation;
	}

	public int getReflectionGap() {
		return reflectionGap;
	}

	public float getReflectionRatio() {
		return reflectionRatio;
	}

	public float getScaleDownGravity() {
		return scaleDownGravity;
	}

	// Unselected & Scale Down->
	public float getUnselectedAlpha() {
		return unselectedAlpha;
	}

	public float getUnselectedSaturation() {
		return unselectedSaturation;
	}

	public float getUnselectedScale() {
		return unselectedScale;
	}

	/**
	 * A fling with the finger moving right selects the previous item via D-pad left, and any other
	 * fling the next, so each fling moves one item whatever its velocity.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		final int keyCode;
		if (isFlingToRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);

		return true;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	public void setMaxRotation(int maxRotationAngle) {
		this.maxRotation = maxRotationAngle;
	}

	public void setReflectionEnabled(boolean hasReflection) {
		this.reflectionEnabled = hasReflection;

		if (getAdapter() != null) {
			((CoverFlowItemAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	public void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;

		if (getAdapter() != null) {
			((CoverFlowItemAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Accepts only values in (0, 0.5]; 0 or 0.6 throw and leave the ratio unchanged.
	 */
	public void setReflectionRatio(float reflectionRatio) {
		if (reflectionRatio <= 0f || reflectionRatio > MAX_REFLECTION_RATIO) {
			throw new IllegalArgumentException("reflectionRatio may only be in the interval (0, " + MAX_REFLECTION_RATIO
					+ "]");
		}

		this.reflectionRatio = reflectionRatio;

		if (getAdapter() != null) {
			((CoverFlowItemAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Rejects any other adapter, null included, because the reflection setters cast to
		// CoverFlowItemAdapter.
		if (!(adapter instanceof CoverFlowItemAdapter)) {
			throw new ClassCastException(FancyCoverFlow.class.getSimpleName() + " only works in conjunction with a "
					+ CoverFlowItemAdapter.class.getSimpleName());
		}
		super.setAdapter(adapter);
	}
}
