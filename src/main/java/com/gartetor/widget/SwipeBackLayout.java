/*
 * Lets the user drag the content view off screen from an enabled edge, with ViewDragHelper
 * tracking the drag. Touch events go to the helper unless gestures are disabled or the
 * GestureCallback blocks them. DragCallback picks the tracked edge, clamps the drag and computes
 * swipeProgress. On release it settles the view offscreen or back at 0, and computeScroll drives
 * that animation. drawChild draws an edge shadow that fades as progress rises, and SwipeListeners
 * hear state, edge and progress changes. The content must be registered through addContent or
 * setContentView, because shadow drawing and right-edge progress read contentView.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.elnoren.android.log.LogFacade;
import com.gartetor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({EDGE_LEFT, EDGE_RIGHT, EDGE_ALL})
	public @interface EdgeMode {
	}

	/**
	 * Edge flag indicating that the left edge should be tracked.
	 */
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

	/**
	 * Edge flag indicating that the right edge should be tracked.
	 */
	public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

	/**
	 * Edge flag set indicating all edges should be tracked.
	 */
	public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT;

	public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;

	public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;

	public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

	public static final int SHADOW_COLOR = 0x99000000;

	/**
	 * The maximum alpha of shadow alpha.
	 */
	public static final int MAX_ALPHA = 255;

	/**
	 * The default threshold of scroll, if the scroll is
	 * over the threshold, the content will be swiped back.
	 */
	public static final float DEFAULT_THRESHOLD = 0.4f;

	/**
	 * Extra pixels past width plus shadow at release, so that progress goes above 1 and
	 * onSwipeBack fires.
	 */
	public final static int EDGE_MARGIN = 10;
	
	public ViewDragHelper dragHelper;

	public View contentView;

	/**
	 * Dragged distance divided by width plus shadow width. It is updated in onViewPositionChanged
	 * and drives shadowAlpha.
	 */
	public float swipeProgress;

	public Drawable leftShadow;

	public Drawable rightShadow;

	public float shadowAlpha;

	public float scrollThreshold = DEFAULT_THRESHOLD;

	/**
	 * The edge where the current drag began. It selects the clamp range, the shadow and the
	 * release direction.
	 */
	public int trackingEdge;

	public int edgeOrientation;

	public Rect hitRect = new Rect();

	public OnSwipeBackListener swipeBackListener;

	public boolean gestureEnabled = true;

	public List<SwipeListener> swipeListeners;

	public GestureCallback gestureCallback;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void setContentBody(View view) {
		this.contentView = view;
	}

	@Override
	public void computeScroll() {
		// shadowAlpha is 1 minus progress, so a progress of 0.25 gives 0.75.
		// continueSettling(true) advances the release animation and reposts each frame until it is
		// done.
		shadowAlpha = 1 - swipeProgress;
		if (shadowAlpha >= 0 && dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean isContent = child == contentView;
		// The shadow is drawn after the child, only for contentView, and only while dragging or
		// settling.
		boolean ret = super.drawChild(canvas, child, drawingTime);
		if (isContent) {
			if (shadowAlpha > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
				drawShadow(canvas, child);
			}
		}
		return ret;
	}

	public void addSwipeListener(SwipeListener listener) {
		if (swipeListeners == null) {
			swipeListeners = new ArrayList<>();
		}
		swipeListeners.add(listener);
	}

	public View wrapInLayout(View view) {
		// Registers the view as content, then nests this layout in a new full-size vertical
		// LinearLayout. The caller attaches the returned layout, and this layout must not already
		// have a parent.
		addContent(view);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(this);
		return layout;
	}

	public void addContent(View view) {
		addView(view);
		setContentBody(view);
	}

	public final void drawShadow(Canvas canvas, View child) {
		final Rect childRect = hitRect;
		child.getHitRect(childRect);
		if ((trackingEdge & EDGE_LEFT) != 0) {
			// Example: with the content's left at 300 and a 20-wide shadow, the bounds run from
			// 280 to 300. At progress 0.4 the alpha is 0.6 × 255 = 153. The left edge wins if both
			// bits are set.
			leftShadow.setBounds(childRect.left - leftShadow.getIntrinsicWidth(), childRect.top,
					childRect.left, childRect.bottom);
			leftShadow.setAlpha((int) (shadowAlpha * MAX_ALPHA));
			leftShadow.draw(canvas);
		} else if ((trackingEdge & EDGE_RIGHT) != 0) {
			rightShadow.setBounds(childRect.right, childRect.top,
					childRect.right + rightShadow.getIntrinsicWidth(), childRect.bottom);
			rightShadow.setAlpha((int) (shadowAlpha * MAX_ALPHA));
			rightShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(gestureEnabled && !checkGestureCallback()) {
			return dragHelper.shouldInterceptTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While gestures are enabled and not blocked, every event goes to the drag helper and is
		// consumed.
		if(gestureEnabled && !checkGestureCallback()) {
			dragHelper.processTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public final void init() {
		// Defaults to the left edge with the left shadow. dragHelper is created first because
		// setEdgeOrientation uses it.
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		setShadowResource(R.drawable.shadow_left, EDGE_LEFT);
		setEdgeOrientation(EDGE_LEFT);
	}

	public boolean checkGestureCallback() {
		return gestureCallback != null && gestureCallback.shouldBlockGesture();
	}

	public void removeSwipeListener(SwipeListener listener) {
		if (swipeListeners == null) {
			return;
		}
		swipeListeners.remove(listener);
	}

	public void setShadowResource(int resId, int edgeFlag) {
		setShadowDrawable(getResources().getDrawable(resId), edgeFlag);
	}

	public void setContentView(View view) {
		contentView = view;
	}

	public void setEdgeOrientation(@EdgeMode int orientation) {
		edgeOrientation = orientation;
		dragHelper.setEdgeTrackingEnabled(orientation);

		// Only loads the right shadow; the left shadow set in init stays in place.
		if(orientation == EDGE_RIGHT || orientation == EDGE_ALL) {
			setShadowResource(R.drawable.shadow_right, EDGE_RIGHT);
		}
	}

	public void setEnableGesture(boolean enable) {
		gestureEnabled = enable;
	}

	public void setOnGestureCallback(GestureCallback onGestureCallback) {
		this.gestureCallback = onGestureCallback;
	}

	public void setOnSwipeBackListener(OnSwipeBackListener onSwipeBackListener) {
		swipeBackListener = onSwipeBackListener;
	}

	public void setScrollThresHold(float threshold) {
		// Accepts only values strictly between 0 and 1, so 0.4 is kept and 1.0 throws.
		if (threshold >= 1.0f || threshold <= 0)
			throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");

		scrollThreshold = threshold;
	}

	public void setShadowDrawable(Drawable shadow, int edgeFlag) {
		// A flag with both bits set stores only the left shadow.
		if ((edgeFlag & EDGE_LEFT) != 0) {
			leftShadow = shadow;
		} else if ((edgeFlag & EDGE_RIGHT) != 0){
			rightShadow = shadow;
		}
		invalidate();
	}

	public void makeTransparent() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
	}

	public class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Captures a view only when the pointer started on an enabled edge. The left edge is
			// checked before the right, and listeners are told which edge was taken.
			boolean ret = dragHelper.isEdgeTouched(edgeOrientation, pointerId);
			if (ret) {
				if (dragHelper.isEdgeTouched(EDGE_LEFT, pointerId)) {
					trackingEdge = EDGE_LEFT;
				} else if (dragHelper.isEdgeTouched(EDGE_RIGHT, pointerId)) {
					trackingEdge = EDGE_RIGHT;
				}

				if (swipeListeners != null && !swipeListeners.isEmpty()) {
					for (SwipeListener listener : swipeListeners) {
						listener.onEdgeTouched2(trackingEdge);
					}
				}
			}

			return ret;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A nonzero range lets ViewDragHelper treat children as horizontally draggable, so it
			// can take over drags that start on clickable children.
			return 1;
		}

		@Override
		public void onEdgeTouched(int edgeFlags, int pointerId) {
			super.onEdgeTouched(edgeFlags, pointerId);
			// Remembers the touched edge only when it is among the enabled edges.
			if ((edgeOrientation & edgeFlags) != 0) {
				trackingEdge = edgeFlags;
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			super.onViewDragStateChanged(state);
			if (swipeListeners != null && !swipeListeners.isEmpty()) {
				for (SwipeListener listener : swipeListeners) {
					listener.onStateChanged(state);
				}
			}
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Left-edge drags keep left in [0, width] and right-edge drags in [-width, 0]. For
			// example, a width of 1080 on the left edge turns left -30 into 0. With no tracked
			// edge, left is pinned to 0.
			int ret = 0;
			if ((trackingEdge & EDGE_LEFT) != 0) {
				ret = Math.min(child.getWidth(), Math.max(left, 0));
			} else if ((trackingEdge & EDGE_RIGHT) != 0) {
				ret = Math.min(0, Math.max(left, -child.getWidth()));
			}
			return ret;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			super.onViewPositionChanged(changedView, left, top, dx, dy);
			// Progress comes from the offset: left 540 with width 1080 and a 20-wide shadow gives
			// 540/1100 ≈ 0.49. The left edge divides by this layout's width and the right edge by
			// contentView's width.
			if ((trackingEdge & EDGE_LEFT) != 0) {
				swipeProgress = Math.abs((float) left /
						(getWidth() + leftShadow.getIntrinsicWidth()));
			} else if ((trackingEdge & EDGE_RIGHT) != 0) {
				swipeProgress = Math.abs((float) left /
						(contentView.getWidth() + rightShadow.getIntrinsicWidth()));
			}

			invalidate();
			// Listeners only get values in (0, 1], and only while the finger is dragging, not
			// during settling.
			if (swipeListeners != null && !swipeListeners.isEmpty()
					&& dragHelper.getViewDragState() == STATE_DRAGGING
					&& swipeProgress <= 1
					&& swipeProgress > 0) {
				for (SwipeListener listener : swipeListeners) {
					listener.onScrollPercent(swipeProgress);
				}
			}
			// The clamp keeps dragging below 1, so a value above 1 is reached only while settling
			// toward the offscreen target. swipeBackListener must be set by then.
			if (swipeProgress > 1) {
				swipeBackListener.onSwipeBack();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {		
			final int childWidth = releasedChild.getWidth();

			int left = 0;
			if ((trackingEdge & EDGE_LEFT) != 0) {
				// A fling toward the edge's direction, or a still release beyond the threshold,
				// settles offscreen at width plus shadow plus EDGE_MARGIN; anything else goes back
				// to 0. Example: width 1080 and shadow 20 give a target of 1110, and 1110/1100 is
				// above 1.
				left = xvel > 0 || xvel == 0 && swipeProgress > scrollThreshold 
						? childWidth + leftShadow.getIntrinsicWidth() + EDGE_MARGIN : 0;
			} else if ((trackingEdge & EDGE_RIGHT) != 0) {
				left = xvel < 0 || xvel == 0 && swipeProgress > scrollThreshold
						? -(childWidth + rightShadow.getIntrinsicWidth() + EDGE_MARGIN) : 0;
			}
			dragHelper.settleCapturedViewAt(left, 0);

			invalidate();
			LogFacade.createWriter().d("Swipe", "onViewReleased(...)");
		}
	}

	/**
	 * Callbacks for drag state, the captured edge and drag progress, all dispatched from
	 * DragCallback.
	 */
	public interface SwipeListener {

		/**
		 * Invoke when state change
		 * @param state flag to describe scroll state
		 */
		void onStateChanged(int state);

		/**
		 * Invoke when edge touched
		 * @param edgeFlag edge flag describe the edge being touched
		 */
		void onEdgeTouched2(int edgeFlag);
		
		/**
		 * Invoke when the scroll percent changes while dragging
		 */
		void onScrollPercent(float percent);
	}

	/**
	 * Called from onViewPositionChanged once the content has moved past its width plus shadow.
	 */
	public interface OnSwipeBackListener {

		void onSwipeBack();
	}

	/**
	 * Returning true makes both touch methods fall back to FrameLayout handling.
	 */
	public interface GestureCallback {

		boolean shouldBlockGesture();
	}

}
