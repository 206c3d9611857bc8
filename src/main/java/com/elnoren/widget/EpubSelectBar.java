/*
 * Turns a horizontal row of TextView children into tabs with a sliding indicator drawn under the
 * selected one. A click recolors the texts and sets a target rectangle. onDraw then moves the
 * current rectangle toward the target by one fifth of the bar's width per frame, invalidating
 * until they meet. The listener is told of the click and, once, when the indicator arrives.
 * setSelectedDrawable must be called before the first draw, and the layout needs at least one
 * TextView child.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class EpubSelectBar extends LinearLayout {
	protected static final String TAG = "EpubSelectBar";

	/**
	 * Set only by changeSelectedView, so moveAnimationOver fires after a click-driven move but not
	 * after setCurItem.
	 */
	private boolean moveOver = false;
	public int offSetX;
	private int targetPosition = 0;
	/**
	 * A color resource id, resolved with getColor wherever it is used.
	 */
	private int textSelectColor = R.color.epub_seekbar_blue;
	private Drawable selectedDrawable;
	private Rect currentRect // 设置当前选择的rect的位置
			, targetRect;
	private SelectedViewOnClickListener selectedViewOnClick;
	private List<TextView> textViews;
	private Paint paint;
	
    public EpubSelectBar(Context context) {
        this(context, null);
    }

    public EpubSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        textViews = new ArrayList<TextView>();
        paint = new Paint();
        paint.setAntiAlias(true);
        offSetX = computeVerticalScrollOffset();
    }
	/**
	 * @return 得到textView中字符串的像素长度,适配分辨率
	 */
	private int getTextLength(TextView textView) {
		// Measures the text at size 16 on the shared paint and converts the result with dpToPx;
		// onDraw depends on this for the indicator width.
		paint.setTextSize(16);
		return (int) DimensionUtils.dpToPx(getContext(), paint.measureText(textView.getText().toString()));
	}

    private int initBottom(View v) {
        return  v.getBottom();
    }
    private int initLeft(View v) {
        return v.getLeft();
    }

    /**
     * Only the first call creates the rectangles; later calls leave them untouched.
     */
    private void initRect(View v) {
        if (currentRect == null) {
            currentRect = new Rect(initLeft(v), initTop(v), initRight(v), initBottom(v));
        }
        if (targetRect == null) {
            targetRect = new Rect(initLeft(v), initTop(v), initRight(v), initBottom(v));
        }
    }
    private int initRight(View v) {
        return v.getRight();
    }
    private int initTop(View v) {
        return v.getTop();
    }

	/**
	 * Tags count only TextView children. For children [TextView, View, TextView] the tags are 0
	 * and 1, so getTextViewAt takes the tag and not the child index.
	 */
	private void initView() {
		final int count = getChildCount();
		if (count == 0) {
			// Only an empty layout is rejected here; one with children but no TextView gets past
			// this and fails at getTextViewAt(0).
			throw new RuntimeException("at least put one text view in the xml for SelectBar");
		}

		for (int index = 0; index < count; index++) {
			if (getChildAt(index) instanceof TextView) {
				TextView instance = (TextView) getChildAt(index);
                OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						// The tag set in the loop below is the tab position, unboxed here.
						changeSelectedView((int) v.getTag());
                        if (selectedViewOnClick != null) {
                            selectedViewOnClick.onClick(v);
                        } else {
                            LogFacade.createWriter().e(TAG, "selectedViewOnClick is null, is it should be null?");
                        }
						NBSActionInstrumentation.onClickEventExit();
					}
				};
				instance.setTag(textViews.size());
				instance.setOnClickListener(onClickListener);
				textViews.add(instance);
			}
		}

		// The first tab is colored as selected at start, matching targetPosition 0.
		setTextColor(getTextViewAt(0));
	}

	private void setRectLocation(View v, Rect rect) {
        rect.left = initLeft(v);
		rect.right = initRight(v);
		rect.top = initTop(v);
		rect.bottom = initBottom(v);
	}

	private void setTextColor(View v) {
		for (int index = 0; index < textViews.size(); index++) {
			View instance = getTextViewAt(index);

			if (instance != null && instance instanceof TextView) {
				// The tab equal to v gets the selected color, and every other tab gets the gray
				// one.
				if (instance.equals(v)) {
					((TextView) instance).setTextColor(getResources().getColor(textSelectColor));
				} else {
					((TextView) instance).setTextColor(getResources().getColor(R.color.color_666666));
				}
			}
		}
	}
    /**
     * Only targetRect moves here; currentRect catches up over the following onDraw calls. A
     * position outside the tab list throws.
     */
    public void changeSelectedView(int position) {
        View targetView = getTextViewAt(position);
        targetPosition = position;

        setRectLocation(targetView, targetRect);
        setTextColor(targetView);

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
        int widthPx = getWidth();
		// 每次重绘移动的步长
		final int factor = widthPx / 5;

		paint.setColor(getResources().getColor(textSelectColor));
		paint.setStyle(Paint.Style.FILL);

		initRect(getTextViewAt(targetPosition));
        
        // 通过‘吸附’效果减少误差
        if (Math.abs(currentRect.left - targetRect.left) < factor) {
            currentRect.left = targetRect.left;
            currentRect.right = targetRect.right;
        }
        
		if (currentRect.left > targetRect.left) {
            currentRect.left -= factor;
            currentRect.right -= factor;
            // Each invalidate schedules another frame, which drives the animation until left edges
            // are equal.
            invalidate();
        }

		if (currentRect.left < targetRect.left) {
			currentRect.left += factor;
			currentRect.right += factor;
			invalidate();
		}
		
		// moveOver is cleared here, so the arrival callback runs once per click even though onDraw
		// keeps running.
		if(currentRect.left == targetRect.left){
		    if(moveOver){
		        if (selectedViewOnClick != null) {
                    selectedViewOnClick.moveAnimationOver();
                } else {
                    LogFacade.createWriter().e(TAG, "selectedViewOnClick is null, is it should be null?");
                }
		        moveOver = false;
		    }
		}
		

		// 使图标居中
		int textLength = getTextLength(getTextViewAt((targetPosition)));
		// Centers the indicator under the tab, e.g. tab 100 to 300 with text length 80 gives left
		// 100 + (200 - 80) / 2 = 160, spanning 160 to 240.
		int left = currentRect.left + (currentRect.right - currentRect.left - textLength) / 2;
        
        
		// A 5 px tall strip along the tab's bottom edge; selectedDrawable must be set by now.
		selectedDrawable.setBounds(left, currentRect.bottom - 5, left + textLength, currentRect.bottom);
		selectedDrawable.draw(canvas);
    }

    @Override
	public void onFinishInflate() {
		super.onFinishInflate();

		initView();
	}

    /**
     * The work is posted so the tab's bounds are read after layout. Both rectangles are set to the
     * same place, so the indicator jumps without animating.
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

	public void setSelectedDrawable(Drawable drawable) {
		this.selectedDrawable = drawable;
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener onClickListener) {
        this.selectedViewOnClick = onClickListener;
	}

    /**
     * onClick runs after the selection has changed; moveAnimationOver runs when the indicator
     * reaches the clicked tab.
     */
    public interface SelectedViewOnClickListener {
        void onClick(View v);

        void moveAnimationOver();
	}

}
