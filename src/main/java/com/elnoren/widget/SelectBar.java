/*
 * A horizontal tab strip that turns each TextView child into a selectable item and slides a
 * highlight drawable under the selected one. onFinishInflate tags each TextView with its index and
 * attaches a click handler that calls changeSelectedView and then the SelectedViewOnClickListener.
 * onDraw steps currentRect toward targetRect by a tenth of the width per frame and reports
 * moveAnimationOver once the highlight lands after a click. setSelectedDrawable must be called
 * before the first draw; setCurItem moves the highlight straight to a position without animating.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class SelectBar extends LinearLayout {
	protected static final String TAG = "SelectBar";
	private Paint paint;
	private Drawable selectedDrawable;

	private Rect currentRect;

	private Rect targetRect;

	private List<TextView> textViews;

	public int offSetX;
	
	/**
	 * Set by changeSelectedView and cleared when the highlight reaches its target, so
	 * moveAnimationOver fires once per selection change.
	 */
	private boolean moveOver = false; 


	private int initBottom(View v) {
		return v.getBottom();
	}

	private int initLeft(View v) {
		return v.getLeft();
	}

	/**
	 * Creates each rectangle lazily from the view's bounds on the first draw; later calls keep the
	 * existing rectangles, so later moves come only from setRectLocation.
	 */
	private void initRect(View v) {
		if (currentRect == null) {
			currentRect = new Rect(initLeft(v), initTop(v), initRight(v),
					initBottom(v));
		}
		if (targetRect == null) {
			targetRect = new Rect(initLeft(v), initTop(v), initRight(v),
					initBottom(v));
		}
	}

	private int initRight(View v) {
		return v.getRight();
	}

	private int initTop(View v) {
		return v.getTop();
	}

	/**
	 * Children that are not TextViews are skipped, so tags and list indices count only TextViews.
	 * For example, with children TextView, ImageView, TextView, the two TextViews get tags 0 and
	 * 1. The first TextView starts out white.
	 */
	private void initView() {
		int count = getChildCount();
		if (count == 0) {
			throw new RuntimeException(
					"at least put one text view in the xml for SelectBar");
		}
		for (int i = 0; i < count; ++i) {
			View view = getChildAt(i);
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				OnClickListener tmpOnClickListener = new OnClickListener() {
					@Override
					public void onClick(final View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						changeSelectedView((Integer) v.getTag());
						if (selectedViewOnClick != null) {
							selectedViewOnClick.onClick(v);
						} else {
							LogFacade.createWriter().e(TAG,
									"selectedViewOnClick is null, is it should be null?");
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				};
				// The tag is the list size before adding, and the click handler casts it back to
				// Integer to find this item.
				tv.setTag(textViews.size());
				tv.setOnClickListener(tmpOnClickListener);
				textViews.add(tv);
			}
		}
		setTextColor(getTextViewAt(0));
	}

	private void setRectLocation(View v, Rect r) {
		r.left = initLeft(v);
		r.right = initRight(v);
		r.top = initTop(v);
		r.bottom = initBottom(v);
	}

	/**
	 * The matching view turns white and every other item gets the same blue as the highlight fill.
	 */
	private void setTextColor(View v) {
		for (int i = 0; i < textViews.size(); ++i) {
			View view = getTextViewAt(i);
			if(view instanceof TextView){
				if(view.equals(v)) {
					((TextView) view).setTextColor(Color.WHITE);
				}
				else{
					((TextView) view).setTextColor(Color.rgb(14, 111, 231));
				}
			}
		}
	}

	public SelectBar(Context context) {
		this(context, null);
	}

	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; clearing will-not-draw is what lets the highlight
		// appear.
		this.setWillNotDraw(false);
		textViews = new ArrayList<TextView>();
		paint = new Paint();
		paint.setAntiAlias(true);
		offSetX = computeVerticalScrollOffset();
	}

	/**
	 * Only the target rectangle moves here and the text colour changes at once; onDraw then slides
	 * currentRect toward the target.
	 */
	public void changeSelectedView(int position) {
		TextView tv = getTextViewAt(position);
		setRectLocation(tv, targetRect);
		setTextColor(tv);
		moveOver = true;
		invalidate();
	}

	public Drawable getSelectedDrawable() {
		return selectedDrawable;
	}

	public TextView getTextViewAt(int index) {
		return textViews.get(index);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The step is one tenth of the bar width. On a 500px bar, a 120px gap closes as 50, 50,
		// then a snap of the last 20, because any gap under 50 snaps straight to the target before
		// stepping, so the highlight never overshoots.
		int divideLen = getWidth() / 10;
		paint.setColor(Color.rgb(14, 111, 231));
		paint.setStyle(Paint.Style.FILL);

		// targetPosition comes from setCurItem and defaults to 0; its bounds seed the rectangles
		// only on the first draw.
		initRect(getTextViewAt(targetPosition));
		if (Math.abs(currentRect.left - targetRect.left) < divideLen) {
			currentRect.left = targetRect.left;
			currentRect.right = targetRect.right;
		}

		if (currentRect.left > targetRect.left) {
			currentRect.left -= divideLen;
			currentRect.right -= divideLen;
			// Each invalidate schedules another frame, so drawing repeats until the left edges
			// match.
			invalidate();
		}

		if (currentRect.left < targetRect.left) {
			currentRect.left += divideLen;
			currentRect.right += divideLen;
			invalidate();
		}
		
		// This holds on every frame once aligned, but moveOver limits the callback to one per
		// selection change.
		if(currentRect.left == targetRect.left){
			if(moveOver){
				if (selectedViewOnClick != null) {
					selectedViewOnClick.moveAnimationOver();
				} else {
					LogFacade.createWriter().e(TAG,
							"selectedViewOnClick is null, is it should be null?");
				}
				moveOver = false; 
			}
		}

		// Because a view group's onDraw runs before its children are drawn, the highlight sits
		// behind the item text.
		selectedDrawable.setBounds(currentRect.left, currentRect.top,
				currentRect.right, currentRect.bottom);
		selectedDrawable.draw(canvas);
		
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * The rectangle updates are posted so they run after layout, when child bounds are known. Both
	 * rectangles are set, so the highlight jumps without sliding, and moveOver is untouched, so no
	 * moveAnimationOver call follows.
	 */
	public void setCurItem(final int position) {
		targetPosition = position;
		post(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				setRectLocation(getTextViewAt(position), targetRect);
				setRectLocation(getTextViewAt(position), currentRect);
				setTextColor(getTextViewAt(position));
				invalidate();
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}
	
	private int targetPosition = 0;

	public void setSelectedDrawable(Drawable selectedDrawable) {
		this.selectedDrawable = selectedDrawable;
	}

	private SelectedViewOnClickListener selectedViewOnClick;

	public void setSelectedViewOnClickListener(
			SelectedViewOnClickListener selectedViewOnClickListener) {
		this.selectedViewOnClick = selectedViewOnClickListener;
	}

	/**
	 * onClick is called after the selection has changed; moveAnimationOver is called after the
	 * slide started by a click lands.
	 */
	public interface SelectedViewOnClickListener {
		void onClick(View v);
		void moveAnimationOver();
	}
}
