/*
 * A header-aware grid lets the user long-press an item, drag a translucent snapshot of it in a
 * floating window, and watch the other items slide to make room, then reports the move through
 * OnDragListener. On ACTION_DOWN dispatchTouchEvent snapshots the touched child and schedules
 * longPressRunnable; if it fires, dragging starts and the floating image is added. From then on
 * onInterceptTouchEvent and onTouchEvent send moves to updateDragPosition, which moves the image,
 * calls updateHoverPosition and animateReorder, and restarts scrollRunnable for edge scrolling.
 * While dragging, DragAdapter remaps positions so rebound views match the displayed order, and
 * itemList tracks the view shown at each adapter position so it can be animated. Up or cancel
 * calls finishDrag, which reports header-free positions and removes the image.
 */
package com.elnoren.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.elnoren.android.util.ScreenUtil;

import java.util.ArrayList;

public class DragGridView extends HeaderGridView {

	// 继承HeaderAdapter，使拖拽时正确显示Item
	public class DragAdapter extends HeaderAdapter {

		public DragAdapter(ArrayList<HeaderViewInfo> headerViewInfos, ListAdapter adapter) {
			super(headerViewInfos, adapter);
		}

		/**
		 * While dragging, each position shows the data of the item now displayed there. With
		 * dragPosition 2 and currentPosition 5, positions 2, 3 and 4 bind data 3, 4 and 5.
		 * Position 5 binds data 2 and is hidden by the check after super.getView, because the
		 * remapped position equals dragPosition, leaving a gap under the finger.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view may still carry a fill-after translation or the invisibility set
			// during a drag, so both are reset before it is rebound.
			if (convertView != null) {
				convertView.clearAnimation();
				convertView.setVisibility(View.VISIBLE);
			}

			// The view at this position is being rebound, so its tracked entry is dropped, and
			// animateReorder refills it from the current children. A view one position past either
			// visible edge is also hidden and stops animating.
			if (DragGridView.this.isDragging) {
				DragItem item = DragGridView.this.itemList.get(position);
				if (!item.isInvalid()) {
					if (position == DragGridView.this.getFirstVisiblePosition() - 1
							|| position == DragGridView.this.getLastVisiblePosition() + 1) {
						item.itemView.setVisibility(View.INVISIBLE);
						item.itemView.clearAnimation();
					}
					item.clear();
				}

				if ((DragGridView.this.currentPosition > DragGridView.this.dragPosition && position < DragGridView.this.currentPosition && position >= DragGridView.this.dragPosition)) {
					position++;
				} else if (DragGridView.this.currentPosition < DragGridView.this.dragPosition && position > DragGridView.this.currentPosition
						&& position <= DragGridView.this.dragPosition) {
					position--;
				} else if (position == DragGridView.this.currentPosition) {
					position = DragGridView.this.dragPosition;
				}
			}

			View view = super.getView(position, convertView, parent);

			if (DragGridView.this.isDragging && (position == DragGridView.this.dragPosition)) {
				view.setVisibility(View.INVISIBLE);
			}

			return view;
		}

	}

	// 记录item信息
	private class DragItem {

		View itemView;
		/**
		 * Index among the visible children when recorded, or -1 for an empty slot.
		 */
		int position; // 相对于第一个可见项的位置
		/**
		 * Kept so animateReorder can re-base position after the grid scrolls.
		 */
		int firstVisiblePosition; // 当前可见区域的第一个position

		public DragItem(View itemView, int position, int firstVisiblePosition) {
			super();
			this.itemView = itemView;
			this.position = position;
			this.firstVisiblePosition = firstVisiblePosition;
		}

		/**
		 * Any null or -1 field marks the slot as empty, meaning no on-screen view is tracked for
		 * it.
		 */
		public boolean isInvalid() {
			return (itemView == null || position == -1 || firstVisiblePosition == -1);
		}

		public void clear() {
			itemView = null;
			position = -1;
			firstVisiblePosition = -1;
		}

		public void set(View view, int position, int firstVisiblePosition) {
			this.itemView = view;
			this.position = position;
			this.firstVisiblePosition = firstVisiblePosition;
		}
	}

	// 拖拽交换Item接口
	public interface OnDragListener {

		// 在DragGridView的item开始被拖拽时回调
		// position拖拽的item位置
		void onDragStart(int position);

		// 拖拽结束回调
		// from开始位置, to释放后的位置
		void onDrop(int from, int to);

		// 拖拽中
		// x,y为触摸点相对于DragGridView的坐标
		void onDragging(int x, int y);
	}

	/**
	 * The context must be an Activity because of the cast. When the visible frame reports a top of
	 * 0, for example before layout, ScreenUtil supplies the height.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			statusBarHeight = ScreenUtil.getStatusBarHeight(context);
		}
		return statusBarHeight;
	}

	/** 拖拽item的位置 */
	private int dragPosition;

	/** 开始拖拽时的y坐标 */
	private int downY;

	/** 开始拖拽时的x坐标 */
	private int downX;

	/** 拖拽view在触摸点相对于左上角的偏移值 */
	private int offsetY;

	/** 拖拽view在触摸点相对于左上角的偏移值 */
	private int offsetX;

	/** item相对于屏幕左上角的offsetX */
	private int rawXOffset;

	/** item相对于屏幕左上角的offsetY */
	private int rawYOffset;

	/** 状态栏高度 */
	private int statusBarHeight;

	/** 触发移动的最小距离 */
	private int touchSlop;

	/** 拖拽时显示的图像 */
	private ImageView dragImageView;

	/** 用于加载悬浮item */
	private WindowManager windowManager;

	/** 拖拽图像的窗口布局参数 */
	private WindowManager.LayoutParams windowLayoutParams;

	/** 在长按时震动 */
	private Vibrator vibrator;

	/** 拖拽item的图像 */
	private Bitmap dragBitmap;

	/** 可移动区域距离坐标原点最小距离Y */
	private int topThreshold;

	/** 可移动区域距离坐标原点最大距离Y */
	private int bottomThreshold;

	/** 默认长按产生拖拽效果的时间 */
	private long dragResponseMS = 600;

	/** 当前是否处于拖拽中 */
	private boolean isDragging = false;

	/** 拖动开始的item */
	private View dragItemView = null;

	/** 是否可长按 */
	private boolean isCanLongPress = true;

	/**
	 * Optional; every callback site checks for null.
	 */
	private OnDragListener dragListener;

	/** 最近一次拖拽位置 */
	private int currentPosition;

	/** 维护各item的信息，用于拖拽时的移动动画 */
	private ArrayList<DragItem> itemList = new ArrayList<>();

	/** 最近一次触摸点x坐标 */
	private int moveX;

	/** 最近一次触摸点y坐标 */
	private int moveY;

	/** 命中区域，用于pointToPosition方法 */
	private Rect hitRect;

	/** 用于长按和滚动的延时任务 */
	private Handler handler = new Handler();

	/** 长按后开始拖拽 */
	private final Runnable longPressRunnable = new Runnable() {
		// The listener hears onDragStart before isDragging turns true. itemList is then reset so
		// that it holds one empty slot per adapter position, and only after that does the floating
		// image appear at the down point.
		@Override
		public void run() {
			// 回调接口提供拖拽事件
			if (dragListener != null) {
				dragListener.onDragStart(dragPosition);
			}
			isDragging = true;
			// 震动
			vibrator.vibrate(50);
			// 拖拽item变为不可见
			dragItemView.setVisibility(View.INVISIBLE);
			// 重置itemList
			itemList: {
				// Existing entries are cleared and reused. New ones are appended only up to the
				// adapter count, so the list never shrinks. For example, size 10 with count 12
				// appends 2 entries, while size 15 with count 12 keeps all 15, cleared.
				int length = itemList.size();
				for (int i = 0; i < length; i++) {
					itemList.get(i).clear();
				}
				// 补充item到list中
				int queueSize = getAdapter().getCount();
				if (itemList.size() <= queueSize) {
					for (int i1 = length; i1 < queueSize; i1++) {
						itemList.add(new DragItem(null, -1, -1));
					}
				}
			}

			// 显示拖拽view
			showDragImage(dragBitmap, downX, downY);
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * System services and touchSlop are fetched once here. statusBarHeight is also computed here,
	 * which requires an Activity context.
	 */
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		touchSlop = viewConfiguration.getScaledTouchSlop();
	}

	/** 生成移动动画 **/
	private Animation createMoveAnimation(int startPosition, int toPosition, boolean isMoveToUpper) {
		Animation moveAnimation = null;

		// With RELATIVE_TO_SELF each unit is the view's own width or height, so cell differences
		// become translations. Positions are child indexes: startPosition is where the view is
		// displayed now, and toPosition is where it is laid out. The end cell is one step back
		// when isMoveToUpper is true and one step forward otherwise. With 3 columns, start 4, to 4
		// and isMoveToUpper true, the end cell is 3, so the view slides from (0,0) to (-1,0), one
		// cell left.
		int numColumns = getNumColumns();

		int endPosition = isMoveToUpper ? startPosition - 1 : startPosition + 1;
		int startX = startPosition % numColumns;
		int toX = toPosition % numColumns;
		int startY = startPosition / numColumns;
		int toY = toPosition / numColumns;
		int endX = endPosition % numColumns - toX;
		int endY = endPosition / numColumns - toY;

		moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX - toX, Animation.RELATIVE_TO_SELF, endX, Animation.RELATIVE_TO_SELF, startY
				- toY, Animation.RELATIVE_TO_SELF, endY);
		moveAnimation.setDuration(500);
		// Fill-after keeps the view at its translated cell after the 500 ms animation, although
		// its layout slot is unchanged. DragAdapter.getView clears this when the view is reused.
		moveAnimation.setFillAfter(true);
		moveAnimation.setFillEnabled(true);

		return moveAnimation;
	}

	/** 在拖拽时一直往上或往下移动**/
	private static final int SCROLL_STEP = 100;

	/** 实现拖拽到上下边界滚动 **/
	private Runnable scrollRunnable = new Runnable() {

		// Each run scrolls by up to 100 px and reposts itself every 50 ms while the finger stays
		// in the top or bottom quarter. In the middle half the loop stops.
		@Override
		public void run() {
			int scrollStep = 0;// 用于实现滑动效果
			if (DragGridView.this.moveY > bottomThreshold) {
				scrollStep = SCROLL_STEP;
				// This is the child for the last adapter position, which getChildAt returns only
				// when that item is visible. The step is then clamped to how far it extends past
				// the grid's bottom.
				View bottomChild = DragGridView.this.getChildAt(getAdapter().getCount() - 1 - DragGridView.this.getFirstVisiblePosition());
				if (bottomChild != null) {
					// 不能超过底部
					int bottom = bottomChild.getBottom() - DragGridView.this.getHeight();
					if (SCROLL_STEP > bottom) {
						scrollStep = bottom;
					}
				}
				handler.postDelayed(scrollRunnable, 50);
			} else if (DragGridView.this.moveY < topThreshold) {
				scrollStep = -SCROLL_STEP;
				// This is the child for adapter position 0, present only when it is visible. Its
				// top, 0 or negative, limits the upward step: a top of -30 makes the step -30
				// instead of -100.
				View topChild = DragGridView.this.getChildAt(0 - DragGridView.this.getFirstVisiblePosition());
				if (topChild != null) {
					// 不能超过顶部
					int top = topChild.getTop();
					if (-SCROLL_STEP < top) {
						scrollStep = top;
					}
				}
				handler.postDelayed(scrollRunnable, 50);
			} else {
				handler.removeCallbacks(scrollRunnable);
			}

			// The content moves under a finger that may be stationary, so the hover position is
			// re-checked with the last stored touch point.
			updateHoverPosition(moveX, moveY);
			DragGridView.this.smoothScrollBy(scrollStep, 200);
		}
	};

	/** 是否在可拖拽区域 **/
	private boolean isInsideView(View view, int x, int y) {
		// Bounds are inclusive and in this grid's coordinates. A null view, for example when the
		// down did not hit an item, counts as outside.
		if (view == null)
			return false;
		int left = view.getLeft();
		int top = view.getTop();
		if (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	/** 不可拖动的位置（不含header） */
	private int[] undragablePositions;

	/**
	 * Stored positions exclude headers, so they are shifted by the header cell count. With 1
	 * header and 4 columns, entry 0 matches adapter position 4.
	 */
	private boolean isUndragable(int position) {
		if (undragablePositions != null) {
			int headerNums = getHeaderViewCount() * getNumColumns();
			for (int i : undragablePositions) {
				if (i + headerNums == position) {
					return true;
				}
			}
		}
		return false;
	}

	/** 更新拖动图片位置 **/
	private void updateDragPosition(int moveX, int moveY) {
		// Subtracting the grab offset keeps the same point of the snapshot under the finger. The
		// raw offset converts to screen coordinates, and statusBarHeight is subtracted as in
		// showDragImage.
		windowLayoutParams.x = moveX - offsetX + rawXOffset;
		windowLayoutParams.y = moveY - offsetY + rawYOffset - statusBarHeight;
		windowManager.updateViewLayout(dragImageView, windowLayoutParams); // 更新拖动图片位置

		updateHoverPosition(moveX, moveY);

		if (dragListener != null) {
			dragListener.onDragging(moveX, moveY);
		}
		// Removing first leaves at most one pending scroll task after each move.
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}

	/**
	 * 使用支持拖拽的HeaderAdapter
	 */
	@Override
	public HeaderAdapter createHeaderAdapter(ListAdapter adapter) {
		// Called by the base class to wrap the user adapter. Returning DragAdapter makes the
		// drag-time remapping apply.
		return new DragAdapter(headerViewInfos, adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * 按下时记录触摸位置，若在可拖动区域内则准备拖拽图像并延时触发长按；
	 * 移动超出范围时取消长按；抬起时结束拖拽
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// dragPosition and currentPosition start equal. Down events outside any item, on
			// header cells or on undraggable cells are passed on without scheduling a long press.
			dragPosition = pointToPosition(downX, downY);
			currentPosition = dragPosition;
			if (dragPosition == -1 || isHeaderPosition(dragPosition) || isUndragable(currentPosition)) {
				return super.dispatchTouchEvent(ev);
			}

			if (!isCanLongPress) {
				return super.dispatchTouchEvent(ev);
			}

			// The long press only fires later on this same handler, so the snapshot and offsets
			// below are ready by the time it runs.
			handler.postDelayed(longPressRunnable, dragResponseMS);
			// Child indexes count from the first visible adapter position.
			dragItemView = getChildAt(currentPosition - getFirstVisiblePosition());

			offsetY = downY - dragItemView.getTop();
			offsetX = downX - dragItemView.getLeft();

			// The difference between raw and local coordinates gives this grid's offset on screen,
			// which is used to place the floating window.
			rawYOffset = (int) (ev.getRawY() - downY);
			rawXOffset = (int) (ev.getRawX() - downX);

			// The edge-scroll zones are the top and bottom quarters: a height of 800 gives
			// thresholds of 200 and 600.
			topThreshold = this.getHeight() / 4;
			bottomThreshold = this.getHeight() * 3 / 4;

			dragItemView.setDrawingCacheEnabled(true);
			// The bitmap is copied so that the drawing cache can be destroyed at once.
			dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache()); // 根据cache创建一个新的bitmap
			dragItemView.destroyDrawingCache(); // 释放cache来节省空间
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pending long-press and scroll tasks are always cancelled, but finishDrag runs only
			// if a drag actually started.
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(scrollRunnable);
			if (isDragging == true && dragImageView != null) {
				finishDrag();
				isDragging = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the item, or moving vertically past touchSlop, cancels the pending long
			// press. Horizontal movement within the item does not cancel it.
			if (!isInsideView(dragItemView, moveX, moveY) || (Math.abs(moveY - downY) > touchSlop)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, children stop receiving the gesture, and every event comes to
		// onTouchEvent.
		if (isDragging) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While dragging, every event is consumed so the grid does not scroll or click. Only moves
		// act here, and release is handled in dispatchTouchEvent. The move coordinates are kept in
		// fields for scrollRunnable.
		if (isDragging && dragImageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				updateDragPosition(moveX, moveY);
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 拖拽时跳过不可拖动位的命中检测
	 */
	@Override
	public int pointToPosition(int x, int y) {
		// The Rect is reused across calls. Children are checked from last to first, and while
		// dragging, undraggable cells are skipped, so hovering over one gives INVALID_POSITION and
		// no reorder.
		Rect hitRect = this.hitRect;
		if (hitRect == null) {
			this.hitRect = hitRect = new Rect();
		}
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			if (!isDragging || !isUndragable(i + getFirstVisiblePosition())) {
				final View child = this.getChildAt(i);
				child.getHitRect(hitRect);
				if (hitRect.contains(x, y)) {
					return i + getFirstVisiblePosition();
				}
			}
		}
		return INVALID_POSITION;
	}

	private boolean isHeaderPosition(int position) {
		// Each header fills one full row of numColumns cells, so with 1 header and 3 columns,
		// positions 0 to 2 are headers.
		return position < getHeaderViewCount() * getNumColumns();
	}

	/**
	 * 拖动导致位置变换时，清除可见区域外的item，补充并更新可见区域内的item，
	 * 再对位于新旧位置之间的item播放移动动画
	 */
	private void animateReorder(int oldPosition, int newPosition) {
		boolean isForward = newPosition > oldPosition;
		int headerNum = getHeaderViewCount() * getNumColumns();
		// 清除不可见区域的item
		for (int i = 0; i < getFirstVisiblePosition() - getNumColumns(); i++) {
			itemList.get(i).clear();
		}
		for (int i = getLastVisiblePosition() + getNumColumns(); i < itemList.size(); i++) {
			itemList.get(i).clear();
		}
		// 检查可见区域
		int firstVisibleIndex = Math.max(getFirstVisiblePosition(), headerNum);
		int lastVisibleIndex = getLastVisiblePosition();
		for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
			DragItem item = itemList.get(i);
			if (itemList.get(i).isInvalid()) {// 可见区域需要补充
				item.set(getChildAt(i - getFirstVisiblePosition()), i - getFirstVisiblePosition(), getFirstVisiblePosition());
			} else if (itemList.get(i).firstVisiblePosition != getFirstVisiblePosition()) {
				item.position = item.position + item.firstVisiblePosition - getFirstVisiblePosition();
				item.firstVisiblePosition = getFirstVisiblePosition();
			}
		}
		// Each item between the old and new positions slides one cell toward the old position, and
		// its entry shifts by one index. The dragged entry is then stored at newPosition, so
		// itemList follows the displayed order. With old 2 and new 5, the items at 3, 4 and 5 move
		// back one cell. Entries for empty slots are left where they are.
		if (isForward) {
			DragItem oldItem = itemList.get(oldPosition);
			for (int i = oldPosition + 1; i <= newPosition; i++) {
				int itemIndex = i - getFirstVisiblePosition();
				DragItem item = itemList.get(i);
				if (item.isInvalid())
					continue;// 跳过不可见区域
				Animation moveAnimation = createMoveAnimation(itemIndex, item.position, isForward);
				View view = item.itemView;
				view.clearAnimation(); // 在设置新的动画前清除原来的动画，不然会一直显示第一次的动画效果
				view.startAnimation(moveAnimation);
				itemList.set(i - 1, item);
			}
			itemList.set(newPosition, oldItem);
		} else {
			// 从后往前移动
			DragItem oldItem = itemList.get(oldPosition);
			for (int i = oldPosition - 1; i >= newPosition; i--) {
				int itemIndex = i - getFirstVisiblePosition();
				DragItem item = itemList.get(i);
				if (item.isInvalid())
					continue;// 跳过不可见区域
				Animation moveAnimation = createMoveAnimation(itemIndex, item.position, isForward);
				View view = item.itemView;
				view.clearAnimation(); // 在设置新的动画前清除原来的动画，不然会一直显示第一次的动画效果
				view.startAnimation(moveAnimation);
				itemList.set(i + 1, item);
			}
			itemList.set(newPosition, oldItem);
		}
	}

	private void updateHoverPosition(int moveX, int moveY) {
		int position = pointToPosition(moveX, moveY);
		// Same, invalid and header positions are ignored. currentPosition changes only after
		// animateReorder, which needs the previous value.
		if (position != currentPosition && position != INVALID_POSITION && !isHeaderPosition(position)) {
			animateReorder(currentPosition, position);
			currentPosition = position;
		}
	}

	public boolean isCanLongPress() {
		return isCanLongPress;
	}

	public boolean isDragging() {
		return isDragging;
	}

	private void finishDrag() {
		if (dragListener != null) {
			int headerNum = getHeaderViewCount() * getNumColumns();
			// Positions are reported without header cells: with 1 header and 3 columns, dragging
			// from 4 to 7 reports onDrop(1, 4). No adapter data is changed here.
			dragListener.onDrop(dragPosition - headerNum, currentPosition - headerNum);
		}

		removeDragImage();
	}

	/**
	 * 显示拖放时的替身ImageView
	 */
	private void showDragImage(Bitmap bitmap, int downX, int downY) {
		// TOP|LEFT gravity makes x and y absolute offsets. Because the window is not touchable,
		// touches still reach the grid beneath, and alpha 0.55 makes the copy translucent.
		windowLayoutParams = new WindowManager.LayoutParams();
		windowLayoutParams.format = PixelFormat.TRANSLUCENT;
		windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowLayoutParams.x = downX - this.offsetX + rawXOffset;
		windowLayoutParams.y = downY - this.offsetY + rawYOffset - statusBarHeight;
		windowLayoutParams.alpha = 0.55f;
		windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bitmap);
		windowManager.addView(dragImageView, windowLayoutParams);
	}

	private void removeDragImage() {
		if (dragImageView != null) {
			// The field is nulled so that later release events skip finishDrag.
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 设置响应拖拽的毫秒数,默认是600毫秒
	 */
	public void setDragResponseMS(long dragResponseMS) {
		// Read at each ACTION_DOWN when the long press is scheduled.
		this.dragResponseMS = dragResponseMS;
	}

	/**
	 * 设置是否可长按
	 */
	public void setIsCanLongPress(boolean isCanLongPress) {
		// When false, ACTION_DOWN schedules no long press, so no drag can start.
		this.isCanLongPress = isCanLongPress;
	}

	/**
	 * 设置拖拽监听器
	 */
	public void setOnDragListener(OnDragListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * 设置不可拖拽的Position
	 */
	public void setUndragablePositions(int[] undragablePositions) {
		// The array reference is stored as is, and its entries are counted without header cells.
		this.undragablePositions = undragablePositions;
	}
}
