/*
 * Turns each row of a pull-to-refresh expandable list into a horizontally swipeable item whose
 * content scrolls sideways to reveal space set aside by negative margins on a child with id
 * itemContainer. onTouchEvent records the pressed row and its limits on down, drags it on move
 * once a horizontal swipe is recognised, and on up or cancel hands off to settleSwipe. settleSwipe
 * either opens or closes the row through the shared Scroller, and computeScroll then steps
 * swipedView frame by frame. The fields are shared state between these calls, so swipedView must
 * be set by a down event before any open, close or settle.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.gartetor.R;

public class SwipeExpandableListView extends PullToRefreshAndLoadExpandableListView{

	/**
	 * 不支持滚动
	 */
	public static int MODE_NONE = 0;
	
	/**
	 * 左侧可以滑开
	 */
	public static int MODE_LEFT = 1;
	
	/**
	 * 右侧可以滑开
	 */
	public static int MODE_RIGHT = 2;
	
	/**
	 * 两个方向都可以滚
	 */
	public static int MODE_BOTH = 3;
	/**
	 * 滚动模式
	 */
	public int swipeMode = MODE_NONE;
	
	/**
	 * 滚动控制器
	 */
	public Scroller scroller;
	/**
	 * 左滑的最大偏移量
	 */
	public int maxLeftOffset = 0;
	/**
	 * 右滑的最大偏移量
	 */
	public int maxRightOffset = 0;
	/**
	 * 是否正在滑动
	 */
	public boolean isSwiping = false;
	/**
	 * 是否有item处于弹开状态
	 */
	public boolean isAnimating = false;
	
	/**
	 * When true, a long press opens the row recorded by the last down event instead of leaving the
	 * press to other handlers.
	 */
	public boolean openLongClickMod = false;
	/**
	 * Adapter position under the last down, or INVALID_POSITION, which blocks swipe detection in
	 * ACTION_MOVE.
	 */
	public int pressedPosition;
	public int touchSlop; //判定为滑动的最小距离

	/**
	 * 按下的X坐标
	 */
	public int downX;
	
	/**
	 * 按下的Y坐标
	 */
	public int downY;
	
	/**
	 * Row child currently being dragged or animated; it is replaced on each down over a valid row.
	 */
	public View swipedView;

	public SwipeExpandableListView(Context context) {
		this(context, null);
	}
	
	public SwipeExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press so no further long-click handling
				// follows. Only MODE_LEFT and MODE_RIGHT open anything here.
				if (isOpenLongClickMod(SwipeExpandableListView.this)) {
					SwipeExpandableListView.this.openCurrentItem();
					return true;
				}
				return false;
			}
		});
	}
	
	public static boolean isOpenLongClickMod(SwipeExpandableListView view) {
		return view.openLongClickMod;
	}

	/**
	 * 弹开item
	 */
	public final void openLeft() {
		isAnimating = true;
		// The scroll ends at scrollX - dx = -maxLeftOffset. For example, with leftMargin -120,
		// maxLeftOffset is 120 and the row settles at scrollX -120, showing the left area. The
		// duration in milliseconds equals the distance in pixels.
		int dx = maxLeftOffset + swipedView.getScrollX();
		scroller.startScroll(swipedView.getScrollX(), 0, -dx, 0, Math.abs(dx));
		postInvalidate();
	}
	
	public void openCurrentItem() {
		if(swipeMode == MODE_RIGHT) {
			openRight();
		} else if(swipeMode == MODE_LEFT) {
			openLeft();
		}
	}
	
	/**
	 * 弹开item
	 */
	public final void openRight() {
		isAnimating = true;
		// The scroll ends at maxRightOffset whatever the current scrollX; from 40 toward 150 it
		// moves 110 pixels in 110 ms.
		int dx = maxRightOffset - swipedView.getScrollX();
		scroller.startScroll(swipedView.getScrollX(), 0, dx, 0, Math.abs(dx));
		postInvalidate();
	}
	
	/**
	 * 收起item
	 */
	public void dismissSwipe() {
		closeItem();
	}
	
	/**
	 * 关闭item
	 */
	public final void closeItem() {
		// Clearing isAnimating means the next down is handled as a fresh press instead of being
		// spent on closing.
		isAnimating = false;
		if(scroller != null && swipedView != null) {
			scroller.startScroll(swipedView.getScrollX(), 0, -swipedView.getScrollX(), 0, Math.abs(swipedView.getScrollX()));
		}
		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		// The framework calls this while drawing. Each call copies the Scroller's position onto
		// swipedView, and postInvalidate asks for another frame until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			swipedView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("touch-->down");
			//未启用滑动功能
			if(swipeMode == MODE_NONE) {
				return super.onTouchEvent(ev);
			}
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			pressedPosition = pointToPosition(downX, downY);
			// While a row is open, a down only starts closing it. Returning false means the list
			// does not claim the rest of this gesture.
			if(isAnimating) {
				closeItem();
				return false;
			}
			//正在回弹
			if(!scroller.isFinished()) {
				return false;
			}
			//没找到滑动item
			if(pressedPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			//找滑动item
			swipedView = getChildAt(pressedPosition - getFirstVisiblePosition());
			//找到滑动区域
			View itemContainer = swipedView.findViewById(R.id.itemContainer);
			if(itemContainer == null) {
				isSwiping = false;
				pressedPosition = INVALID_POSITION;
				maxLeftOffset = 0;
				maxRightOffset = 0;
				return super.onTouchEvent(ev);
			}
			ViewGroup.MarginLayoutParams item_mlp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
			if(swipeMode == MODE_BOTH) {
				// Negative margins become positive limits. A rightMargin of -150 lets the row
				// scroll up to 150 pixels.
				maxLeftOffset = -item_mlp.leftMargin;
				maxRightOffset = -item_mlp.rightMargin;
				break;
			} else if(swipeMode == MODE_LEFT) {
				maxLeftOffset = -item_mlp.leftMargin;
				break;
			} else if(swipeMode == MODE_RIGHT) {
				maxRightOffset = -item_mlp.rightMargin;
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A swipe starts only if the finger moved past touchSlop horizontally while staying
			// within it vertically, and only toward a direction the mode allows.
			if (!isSwiping && (pressedPosition != INVALID_POSITION)
					&& Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				int dx = downX - x;
				if(dx > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
					isSwiping = true;
				} else if(dx < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
					isSwiping = true;
				} else {
					isSwiping = false;
				}
			}
			//处理事件
			if(isSwiping) {
				// Mid-swipe, a copy of the event is passed to the list's own handling as
				// ACTION_CANCEL. That makes the list drop its pressed state and any pending click
				// or long press. The parent is then asked not to steal the gesture.
				MotionEvent event = MotionEvent.obtain(ev);
			    event.setAction(MotionEvent.ACTION_CANCEL |
						(ev.getActionIndex()<< MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				super.onTouchEvent(event);
				event.recycle();
				this.requestDisallowInterceptTouchEvent(true);
				//计算左右margin的最大位移
				int dx = downX - x;
				if(dx < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
					// Drags are clamped to the limit. With maxLeftOffset 120, a 200-pixel move to
					// the right scrolls to -120.
					dx = Math.abs(dx) > Math.abs(maxLeftOffset) ? -Math.abs(maxLeftOffset) : dx;
					swipedView.scrollTo(dx, 0);
					return true;
				}
				if(dx > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
					dx = Math.abs(dx) > Math.abs(maxRightOffset) ? Math.abs(maxRightOffset) : dx;
					swipedView.scrollTo(dx, 0);
					return true;
				}
				swipedView.scrollTo(0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(isSwiping) {
				isSwiping = false;
				settleSwipe();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOpenLongClickMod(boolean mod) {
		this.openLongClickMod = mod;
	}

	/**
	 * 处理滚动逻辑
	 */
	public final void settleSwipe() {
		if(swipeMode == SwipeExpandableListView.MODE_NONE) return;
		//右侧弹开
		if(swipedView.getScrollX() > 0 && 
				(swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
			// Past half the limit the row opens, otherwise it closes. With maxRightOffset 150,
			// scrollX 80 opens the row and scrollX 60 closes it.
			if(swipedView.getScrollX() >= maxRightOffset / 2) {
				openRight();
			} else {
				closeItem();
			}
			return;
		}
		//左侧弹开
		if(swipedView.getScrollX() < 0 &&
				(swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
			// Mirrors the right side. With maxLeftOffset 120, scrollX -70 opens the row and
			// scrollX -50 closes it.
			if(swipedView.getScrollX() <= -maxLeftOffset / 2) {
				openLeft();
			} else {
				closeItem();
			}
			return;
		}
		// Reached when scrollX is zero or points in a direction the mode forbids, so the row
		// springs back.
		closeItem();
	}
}
