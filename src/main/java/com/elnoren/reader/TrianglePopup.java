/*
 * Shows a content view inside a bubble with a pointer arrow, added as a child of a given
 * RelativeLayout rather than as a separate window. show measures the bubble, places it by margins
 * above or below the anchor, leaves one of four arrows visible and then attaches it. dismiss
 * detaches the bubble and removes the content. The showing flag only mirrors these two calls.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;

/**
 * 带三角箭头的对话框
 */
public class TrianglePopup {
	
	public static final int ARROW_UP = 0;
	public static final int ARROW_DOWN = 1;
	public static final int ARROW_LEFT = 2;
	public static final int ARROW_RIGHT = 3;
	
	// 所在父容器
	public final RelativeLayout parentLayout;
	public final Context context;
	public final LayoutInflater inflater;
	public final WindowManager windowManager;
	public final View rootView;
	public final ImageView[] arrowViews;
	
	// 内容
	public LinearLayout contentContainer;
	public View contentView;
	public boolean showing;
	
	public TrianglePopup(RelativeLayout parent, View contentView) {
		context = contentView.getContext();
		parentLayout = parent;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 当前对话框容器
		rootView = (ViewGroup) inflater.inflate(R.layout.popup_view_with_triangle, null);
		// The container has to be found before setContentView, because that call adds the content
		// into it.
		contentContainer = (LinearLayout) rootView.findViewById(R.id.popup_content);
		// 三角箭头
		arrowViews = new ImageView[4];
		arrowViews[ARROW_UP] = (ImageView) rootView.findViewById(R.id.popup_arrow_up);
		arrowViews[ARROW_DOWN] = (ImageView) rootView.findViewById(R.id.popup_arrow_down);
		arrowViews[ARROW_LEFT] = (ImageView) rootView.findViewById(R.id.popup_arrow_left);
		arrowViews[ARROW_RIGHT] = (ImageView) rootView.findViewById(R.id.popup_arrow_right);
		// 设置内容视图
		setContentView(contentView);
		setShowing(false);
	}
	
	public void dismiss() {
		if (null != contentView) {
			contentContainer.removeView(contentView);
		}
		parentLayout.removeView(rootView);
		setShowing(false);
	}
	
	public boolean isShowing() {
		return showing;
	}
	
	public void setArrowImage(int resId) {
		for (int i = 0; i < arrowViews.length; i++) {
			arrowViews[i].setImageResource(resId);
			// Only the white down-arrow resource triggers this adjustment. The amounts are added
			// to the current margins, so each such call moves the content and the down arrow
			// further.
			if (resId == R.drawable.read_popup_arrow_down_white) {
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrowViews[i].getLayoutParams();
				ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams)contentContainer.getLayoutParams();
				if (i == ARROW_UP) {
					//白色箭头时修正内容位置
					param2.topMargin += DimensionUtils.dpToPx(context, 2) - 1;
				} else if (i == ARROW_DOWN) {
					//白色箭头时修正箭头位置
					param.topMargin += DimensionUtils.dpToPx(context, 4) + 1;
				}
			}
		}
	}
	
	public void setContentBackground(int resId) {
		contentContainer.setBackgroundResource(resId);
	}
	
	public void setContentView(View contentView) {
		// The previous content is removed first, so the container holds one content view at a
		// time.
		if (null != this.contentView) {
			contentContainer.removeView(this.contentView);
		}
		this.contentView = contentView;
		contentContainer.addView(contentView);
	}
	
	public final void setShowing(boolean isShowing) {
		showing = isShowing;
	}
	
	public void show(View anchor) {
		positionAtAnchor(anchor);
		// addView throws if rootView already has a parent, so show must not be called again before
		// dismiss.
		parentLayout.addView(rootView);
		setShowing(true);
	}

	public final void positionArrow(int whichArrow, int requestedX, int width) {
		for (int i = 0; i < arrowViews.length; i++) {
			if (i == whichArrow) {
				arrowViews[i].setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrowViews[i].getLayoutParams();
				int arrowWidth = arrowViews[i].getMeasuredWidth();
				int xPos = requestedX - arrowWidth / 2;
				// The arrow's left margin is clamped. With an arrowWidth of 30 and a width of 400,
				// requestedX 20 gives 30, requestedX 380 gives 400 - 60 - 5 = 335, and requestedX
				// 200 gives 200 - 15 = 185.
				if (xPos < arrowWidth) {
					param.leftMargin = arrowWidth;
				} else if (requestedX + arrowWidth + arrowWidth / 2 > width) {
					param.leftMargin = width - (arrowWidth << 1) - 5;
				} else {
					param.leftMargin = xPos;
				}
			} else {
				arrowViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void positionAtAnchor(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1],
				location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		rootView.measure(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int rootHeight = rootView.getMeasuredHeight();
		int rootWidth = rootView.getMeasuredWidth();
		int parentWidth = parentLayout.getMeasuredWidth();
		// A bubble wider than its parent is treated as parent width for positioning and for the
		// arrow limits.
		if (rootWidth > parentWidth) {
			rootWidth = parentWidth;
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The bubble is centred on the anchor and then kept inside the screen width. On a
		// 1080-pixel screen with a 400-wide bubble, an anchor centre of 100 gives -100, which is
		// pinned to 0, and a centre of 1000 gives 1080 - 400 = 680.
		int xPos = anchorRect.centerX() - rootWidth / 2;
		if (xPos < 0) {
			xPos = 0;
		}
		else if (anchorRect.centerX() + rootWidth / 2 > screenWidth){
			xPos = screenWidth - rootWidth;
		}
		int yPos = anchorRect.top;
		int whichArrow = ARROW_UP;
		// The bubble goes above the anchor with the down arrow only when the anchor's top is
		// greater than the bubble height. For example, a top of 500 and a height of 300 give yPos
		// 200, while a top of 100 places the bubble at the anchor's bottom with the up arrow.
		if (yPos > rootHeight) {
			whichArrow = ARROW_DOWN;
		}
		if (whichArrow == ARROW_DOWN) {
			if (rootHeight > yPos) {
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {//ARROW_UP
			yPos = anchorRect.bottom;
		}
		positionArrow(whichArrow, anchorRect.centerX() - xPos, rootWidth);
		// The position is applied as RelativeLayout margins, so it counts from the parent's
		// top-left corner, while the anchor position was read in screen coordinates.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)rootView.getLayoutParams();
		param.leftMargin = xPos;
		param.topMargin = yPos;
	}
	
}
