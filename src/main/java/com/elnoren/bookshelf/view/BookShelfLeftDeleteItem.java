/*
 * Swipe-to-reveal row whose first child is a delete view and second child the content. Dragging
 * the content left, by up to the delete view's width, uncovers the delete view placed to its
 * right. A ViewDragHelper drives drags and settling: its callback clamps both children, moves the
 * other child in step, and snaps to open or closed on release. layoutContent places both children
 * for the fixed states, and every position change goes through notifyStatusChanged. That method
 * derives Close, Open or Swiping from the content's left edge and reports transitions to a
 * SwipeListener.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.elnoren.android.log.LogFacade;

public class BookShelfLeftDeleteItem extends FrameLayout {

	public static final String TAG = "TopicFolderListItem";
	public ViewDragHelper dragHelper;
	public View contentView;
	public View deleteView;
	/**
	 * deleteWidth, itemWidth and itemHeight are zero until onSizeChanged fills them from measured
	 * sizes.
	 */
	public int deleteWidth;
	public int itemWidth;
	public int itemHeight;
	/**
	 * When false, tryCaptureView refuses every child so no drag starts. open and close still work
	 * from code.
	 */
	public boolean canSlide = true;

	/**
	 * Touch-down coordinates saved in onInterceptTouchEvent to compare horizontal against vertical
	 * movement.
	 */
	public int downX, downY;
	public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

		/**
		 * tryCaptureView. 获取捕获views.
		 */
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child may be captured whenever sliding is allowed.
			return canSlide;
		}

		/**
		 * clampViewPositionHorizontal. 水平方向约束.
		 *
		 * @param left 新的left
		 * @param dx 新的增加left - oldleft
		 */
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Content left is kept within -deleteWidth to 0. With deleteWidth 200, a proposed -250
			// becomes -200 and 30 becomes 0.
			if (child == contentView) {
				if (left < -deleteWidth) {
					return -deleteWidth;
				} else if (left > 0) {
					return 0;
				}
			} else if (child == deleteView) {
				// Delete view left is kept within itemWidth - deleteWidth to itemWidth. With
				// itemWidth 1080 and deleteWidth 200 that is 880 to 1080, right beside the
				// content.
				if (left < itemWidth - deleteWidth) {
					return itemWidth - deleteWidth;
				} else if (left > itemWidth) {
					return itemWidth;
				}
			}
			return left;
		}

		/**
		 * getViewHorizontalDragRange. 获取水平范围.
		 */
		@Override
		public int getViewHorizontalDragRange(View child) {
			// A positive range lets ViewDragHelper treat horizontal movement as a drag; before
			// sizing this is zero.
			return deleteWidth;
		}

		/**
		 * onViewPositionChanged. View位置改变回调.
		 *
		 * @param left 新的left
		 * @param top 新的top
		 * @param dx 水平移动距离.
		 * @param dy 垂直移动距离.
		 */
		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			//手动移动另一个view.
			if (changedView == contentView) {
				// Shifting the delete view by the same dx keeps it attached to the content's right
				// edge during a drag.
				deleteView.layout(deleteView.getLeft() + dx,
						deleteView.getTop(),
						deleteView.getRight() + dx,
						deleteView.getBottom());
			} else if (changedView == deleteView) {
				// Dragging the delete view moves the content by the same amount, so either child
				// can drive the swipe.
				contentView.offsetLeftAndRight(dx);
			}
			//notify status change.
			notifyStatusChanged();

			//redraw or animation.
			invalidate();
		}

		/**
		 * onViewReleased. view释放.
		 *
		 * @param releasedChild 解封的当前view
		 * @param xvel 水平方向的速度.
		 * @param yvel 垂直方向的速度.
		 */
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// With no fling, the row opens once the content is past halfway; with deleteWidth 200,
			// left -120 opens and -80 closes. Any leftward fling opens, and a rightward one
			// closes.
			if(xvel == 0 && contentView.getLeft() < -deleteWidth*0.5f) {
				open();
			} else if (xvel < 0) {
				open();
			} else {
				close();
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
		}
	};

	public float dragOffset;
	public Status status = Status.Close;

	public SwipeListener swipeListener;

	/**
	 * dismiss collapse item mode.
	 */
	public void close() {
		closeWithAnimation(true);
	}

	/**
	 * dismiss collapse item mode.
	 * @param smooth true if animate.
	 */
	public void closeWithAnimation(boolean smooth) {
		if (smooth) {
			// smoothSlideViewTo returns true when movement is needed; frames then continue through
			// computeScroll.
			if (this.dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
				// while animation. redraw app.
				ViewCompat.postInvalidateOnAnimation(BookShelfLeftDeleteItem.this);
			}
		} else {
			// Without animation, the children jump straight to the closed layout.
			layoutContent(false);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// continueSettling moves one step per call and returns true while still moving, so redraws
		// are requested until the slide ends.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(BookShelfLeftDeleteItem.this);
			postInvalidate();
		}
	}

	public BookShelfLeftDeleteItem(Context context) {
		this(context, null);
	}

	public BookShelfLeftDeleteItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookShelfLeftDeleteItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		dragHelper = ViewDragHelper.create(
				this,
				dragCallback
		);
	}

	/**
	 * getDeleteRect. 返回delete显示区域.
	 */
	public final Rect getDeleteRect(Rect contentPostion) {
		// The delete rect starts at the content's right edge. With the content open at -200 to
		// 880, the delete view sits at 880 to 1080.
		int left = contentPostion.right;
		int top = 0;
		int right = left + deleteWidth;
		int bottom = top + itemHeight;
		return new Rect(left, top, right, bottom);
	}

	/**
	 * getContentRect. 获取内容显示区域.
	 *
	 * @param open 打开/关闭.
	 */
	public final Rect getContentRect(boolean open) {
		// Open shifts the content left by deleteWidth; its width stays itemWidth.
		int left = open ? -deleteWidth : 0;
		int top = 0;
		int right = left + itemWidth;
		int bottom = top + itemHeight;
		return new Rect(left, top, right, bottom);
	}

	/**
	 * onSizeChanged. 尺寸修改回调.
	 *
	 * @param w current width
	 * @param h current height
	 * @param oldw old width
	 * @param oldh old height
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reading deleteView here relies on onFinishInflate having assigned it.
		deleteWidth = deleteView.getMeasuredWidth();
		itemWidth = getMeasuredWidth();
		itemHeight = getMeasuredHeight();
	}

	/**
	 * onLayout 显示.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each layout pass overrides FrameLayout's placement and puts the children in the closed
		// arrangement.
		layoutContent(false);
	}


	/**
	 * onTouchEvent. 处理滑动.
	 * @param event MotionEvent
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the drag helper, and returning true keeps this view receiving the
		// rest of the gesture.
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = Math.abs((int) ev.getX());
			downY = Math.abs((int) ev.getY());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			//比较x、y轴滑动距离
			float dx = Math.abs(Math.abs(ev.getX()) - downX);
			float dy = Math.abs(Math.abs(ev.getY()) - downY);
			LogFacade.createWriter().w(TAG, "onInterceptTouchEvent: " + dx + "dex" + dy + "dex");
			// Mostly horizontal movement stops the parent from intercepting so the swipe
			// continues. Mostly vertical movement returns false, leaving the gesture to the
			// parent, for example for scrolling.
			if (dx > dy) {
				// 掉我父类的 requestDisallowInterceptTouchEvent 方法。
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				return false;
			}
		}
		// Otherwise, including on touch-down, the drag helper decides whether to intercept.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	/**
	 * setCanSlide 禁止侧滑.
	 */
	public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}

	/**
	 * onFinishInflate. 完成布局加载
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The child order is required: index 0 must be the delete view and index 1 the content.
		deleteView= getChildAt(0);
		contentView = getChildAt(1);
	}

	/**
	 * open collapse item mode.
	 */
	public void open() {
		openWithAnimation(true);
	}

	/**
	 * open collapse item mode.
	 * @param smooth true if animate.
	 */
	public void openWithAnimation(boolean smooth) {
		// Opening moves the content's left edge to -deleteWidth, the same position
		// getContentRect(true) uses.
		int horizontalScroll  =  - deleteWidth;
		if (smooth) {
			if (this.dragHelper.smoothSlideViewTo(contentView, horizontalScroll, 0)) {
				// while animation. redraw app.
				ViewCompat.postInvalidateOnAnimation(BookShelfLeftDeleteItem.this);
			}
		} else {
			layoutContent(true);
		}
	}

	/**
	 * layoutContent.
	 */
	public final void layoutContent(boolean open) {
		Rect contentRect = getContentRect(open);
		contentView.layout(contentRect.left, contentRect.top,
				contentRect.right, contentRect.bottom);
		Rect deleteRect = getDeleteRect(contentRect);
		deleteView.layout(deleteRect.left, deleteRect.top,
				deleteRect.right, deleteRect.bottom);
		// Brings the content to the front so it is drawn over the delete view where they overlap.
		bringChildToFront(contentView);
		notifyStatusChanged();
	}

	/**
	 * computeStatus.
	 */
	public final Status computeStatus() {
		// Only the content's left edge decides status. Before sizing, deleteWidth is zero, so a
		// left edge of 0 counts as Close.
		int left = contentView.getLeft();
		if (left == 0) {
			return Status.Close;
		} else if (left == -deleteWidth) {
			return Status.Open;
		} else {
			return Status.Swiping;
		}
	}

	/**
	 * Reads the cached status, which is current as of the last notifyStatusChanged.
	 */
	public boolean isOpen() {
		return status == Status.Open;
	}

	/**
	 * notifyStatusChanged.
	 */
	public void notifyStatusChanged() {
		Status last = status;
		Status status = computeStatus();
		this.status = status;
		// The listener fires only on a real change. Entering Swiping reports whether the row left
		// Close or Open, and staying in Swiping reports nothing.
		if (last != status && swipeListener != null) {
			if (status == Status.Open)
				swipeListener.onOpen(BookShelfLeftDeleteItem.this);
			else if (status == Status.Close)
				swipeListener.onClose(BookShelfLeftDeleteItem.this);
			else if (status == Status.Swiping) {
				if (last == Status.Close)
					swipeListener.onSwipeStartFromClosed(BookShelfLeftDeleteItem.this);
				else if (last == Status.Open)
					swipeListener.onSwipeStartFromOpen(BookShelfLeftDeleteItem.this);
			}
		}
	}

	public void setOnSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public static enum Status {
		Close,
		Open,
		Swiping,
	}

	public interface SwipeListener {
		void onSwipeStartFromClosed(BookShelfLeftDeleteItem item);
		void onSwipeStartFromOpen(BookShelfLeftDeleteItem item);
		void onOpen(BookShelfLeftDeleteItem item);
		void onClose(BookShelfLeftDeleteItem item);
	}
}
