/*
 * A ViewFlipper that keeps its own index of the shown child, switches children with
 * direction-dependent slide animations or instantly, and reports each switch to an optional
 * listener. setCurrentItem checks the index, picks an animation pair by comparing the target with
 * mCurItem, then goes through the overridden setDisplayedChild, which records the new index before
 * the listener is told. The view consumes every touch it receives. MoveAnimListener moves the
 * scroll state between moving and idle around an animation, and GestureHandler is a Handler
 * subclass carrying action constants.
 */
package com.elnoren.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.res.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;

public class EpubGestureViewFlipper extends ViewFlipper {

	private static final String TAG = "EpubGestureViewFlipper";
	
	private float mLastX;
	private float mLastY;
	private int mCurItem;
	
	private GestureHandler gestureHandler;
	private OnViewFlipperPageChangeListener mPageChangeListener;
	private Animation rightInAnim;
	private Animation rightOutAnim;
	private Animation leftInAnim;
	private Animation leftOutAnim;
	private int mTouchSlop = 50;
	/**
	 * Starts idle and changes only through setScrollState, which only MoveAnimListener calls.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;
	
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_FLIPPING = 1;
	public static final int SCROLL_STATE_MOVING = 2;

	public EpubGestureViewFlipper(Context context) {
		super(context);
		initView(context);
	}
	
	public EpubGestureViewFlipper(Context context, AttributeSet attsset) {
		super(context, attsset);
		initView(context);
	}
	
	/**
	 * Loads the two slide pairs that setCurrentItem uses and forces each to 250 ms, whatever
	 * duration the animation resources declare.
	 */
	private void initView(Context context) {
		rightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cx_slide_in_right);
		leftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cx_slide_out_left);
		leftInAnim = AnimationUtils.loadAnimation(getContext(), com.gartetor.R.anim.slide_in_left);
		rightOutAnim = AnimationUtils.loadAnimation(getContext(), com.gartetor.R.anim.slide_out_right);
		
		rightInAnim.setDuration(250);
		leftInAnim.setDuration(250);
		rightOutAnim.setDuration(250);
		leftOutAnim.setDuration(250);
	}
	
	/**
	 * Setting the current state again is a no-op.
	 */
	private void setScrollState(int newState) {
		if (mScrollState == newState) {
            return;
        }
		
        mScrollState = newState;
	}
	
	public int getCurrentItem() {
		return mCurItem;
	}
	
	public GestureHandler getGestureHandler() {
		return gestureHandler;
	}
	
	public OnViewFlipperPageChangeListener getPageChangeListener() {
		return mPageChangeListener;
	}

	/**
	 * Returning true claims the whole gesture, so later events of the same touch stream keep
	 * coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//to prevent keep parent view away from getting MotionEvent.
		return true;
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	/**
	 * Out-of-range indexes, or an empty flipper, return silently without notifying the listener.
	 * Example: with mCurItem 2, item 4 slides the new child in from the right and the old one out
	 * to the left, while item 1 uses the left-in and right-out pair.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		LogFacade.createWriter().e(TAG, "setCurrentItem " + item);
		if (item < 0 || item >= getChildCount() || getChildCount() == 0) 
			return;
		
		// Animations stay set on the flipper between calls, so they are cleared here to make an
		// instant jump instead of replaying the last slide.
		if (item == mCurItem || !smoothScroll) {
			setInAnimation(null);
			setOutAnimation(null);
		} else {
			if (item > mCurItem) {
				setInAnimation(rightInAnim);
				setOutAnimation(leftOutAnim);
			} else if (item < mCurItem) {
				setInAnimation(leftInAnim);
				setOutAnimation(rightOutAnim);
			}
		}
		
		// The listener fires even when item equals mCurItem.
		setDisplayedChild(item);
		if (mPageChangeListener != null)
			mPageChangeListener.onPageSelected(item);
	}
	
	/**
	 * mCurItem is updated after the switch, so direct callers of setDisplayedChild also keep
	 * getCurrentItem in step.
	 */
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		mCurItem = whichChild;
	}
	
	public void setGestureHandler(GestureHandler gestureHandler) {
		this.gestureHandler = gestureHandler;
	}
	
	public void setPageChangeListener(OnViewFlipperPageChangeListener onPageChangeListener) {
		this.mPageChangeListener = onPageChangeListener;
	}
	
	public interface OnViewFlipperPageChangeListener {
		public void onPageSelected(int whichChild);
	}
	
	/**
	 * An inner class because it calls the enclosing flipper's setScrollState.
	 */
	public class MoveAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			setScrollState(SCROLL_STATE_IDLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {
			setScrollState(SCROLL_STATE_MOVING);
			
		}
		
	}
	
	/**
	 * Each instance creates its own nbsHandler in the constructor; the constants name message
	 * kinds for the handler.
	 */
	@NBSInstrumented
	public static class GestureHandler extends Handler {
		
		public final static int ACTION_DOWN = 1;
		public final static int ACTION_UP = 2;
		public final static int MOVE_ENOUGH_Y = 3;
		public transient NBSRunnableInspect nbsHandler;

		public GestureHandler() {
			super();
			nbsHandler = new NBSRunnableInspect();
		}
	}
}
