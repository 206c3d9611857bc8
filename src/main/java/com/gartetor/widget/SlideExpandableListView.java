/*
 * An ExpandableListView whose touched row (slideView) scrolls sideways to show menus hidden by
 * negative margins on the row's R.id.item_view child. ACTION_DOWN picks the row and reads the menu
 * widths from those margins. ACTION_MOVE, once the drag is horizontal past touch slop, cancels the
 * list's own handling and scrolls the row, clamped to the menu width. ACTION_UP calls settle,
 * which opens or resets the row through the Scroller, animated frame by frame in computeScroll.
 * mode limits which sides can open, and openLongClickMod lets a long press open the menu.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Scroller;

import com.gartetor.R;

/**
 * 可滑动菜单
 * When using SlideExpandableListView, ViewSwipeListItem should be
 * the root view of ListView item View in the layout file.
 */
public class SlideExpandableListView extends ExpandableListView {

	//右侧打开模式(向右滑)
	public static int MODE_LEFT = 1;
	//左侧侧打开模式(向左滑)
	public static int MODE_RIGHT = 2;
	//两边都能打开模式
	public static int MODE_BOTH = 3;
	//不能滑动模式
	public static int MODE_NONE = 0;
	//侧滑菜单打开的模式
	public int mode = MODE_NONE;
	/**左侧菜单宽度*/
	public int leftWidth = 0;
	/**右侧菜单宽度*/
	public int rightWidth = 0;
	/**菜单是否已打开*/
	public boolean isAnimating = false;
	/**基于触摸的滚动*/
	public Scroller scroller;
	/**
	 * downX and downY hold the press point, and touchSlop comes from ViewConfiguration. slideView
	 * is the row at slidePosition. slidable is set on ACTION_DOWN when the row has an item_view
	 * child, and swiping is set once a move counts as a horizontal drag.
	 */
	public int downX;
	public int downY;
	public int touchSlop;
	public View slideView;
	public boolean swiping = false;
	public boolean slidable = false;
	public  int slidePosition;
	public boolean openLongClickMod = false;
	
	public SlideExpandableListView(Context context) {
		super(context);
		init();
	}

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void computeScroll() {
		// Each frame moves slideView to the Scroller's current offset and redraws until the
		// animation finishes, so slideView must be set whenever an animation starts.
		if (scroller.computeScrollOffset()) {
			slideView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 设置滑动模式
	 * @param mode 新的滑动模式
	 */
	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * 获取菜单状态
	 * @return 菜单是否已打开
	 */
	public boolean isAnimating(){
		return isAnimating;
	}

	/**
	 * 滑动列表项返回原始位置
	 */
	public final void scrollBack() {
		isAnimating = false;
		if (scroller != null && slideView != null) {
			// The duration in ms equals the distance, so a scrollX of 120 animates back to 0 over
			// 120 ms.
			scroller.startScroll(slideView.getScrollX(), 0, -slideView.getScrollX(), 0, Math.abs(slideView.getScrollX()));
		}
		postInvalidate();	
	}

	/**
	 * 根据滑动距离打开菜单或复位
	 */
	public final void settle() {
		// A positive scrollX means the right menu is showing. The cut-off is half the menu width:
		// with rightWidth 200, a scrollX of 100 or more opens the menu and 99 goes back.
		if(mode == MODE_NONE){
			return;
		}
		if(slideView.getScrollX() > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)){//两侧或右侧打开
			if(slideView.getScrollX() >= rightWidth / 2){
				openRight();
			}else{
				scrollBack();
			}
		}else if(slideView.getScrollX() < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)){//两侧或左侧打开
			if(slideView.getScrollX() <= -leftWidth / 2){
				openLeft();
			}else{
				scrollBack();
			}
		}else{
			scrollBack();
		}
	}

	/**
	 * 向右滑动
	 */
	public final void openRight() {
		isAnimating = true;
		// Example: with rightWidth 200 and scrollX 120, dx is 80, so the scroller runs from 120 to
		// 200 in 80 ms.
		int dx = rightWidth - slideView.getScrollX();
		scroller.startScroll(slideView.getScrollX(), 0, dx, 0, Math.abs(dx));
		postInvalidate(); // 在ui线程中刷新
	}

	/**
	 * 向左边滑动菜单
	 */
	public final void openLeft() {
		isAnimating = true;
		// Example: with leftWidth 200 and scrollX -120, dx is 80, so the scroller moves by -80 to
		// reach -200.
		int dx = leftWidth + slideView.getScrollX();
		scroller.startScroll(slideView.getScrollX(), 0, -dx, 0, Math.abs(dx));
		postInvalidate(); // 在ui线程中刷新
	}

	/**
	 * 初始化，主要是滑动事件处理
	 */
	public final void init() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		// A long press opens the menu only in long-click mode and only on a row that passed
		// ACTION_DOWN as slidable. Clearing slidable stops a later move from swiping that row.
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(slideView != null && ViewSwipeListItem.class.isInstance(slideView) 
						&& !((ViewSwipeListItem) slideView).isSlideable()){
					return false;
				}
				//允许长时间点击展开菜单,展开后不允许长按
				if(openLongClickMod && slidable){
					openItem();
					slidable = false;
					return true;
				}else{
					return false;
				}
			}
		} );
	}

	/**
	 * 打开Item菜单
	 */
	public void openItem(){
		if(slideView != null && ViewSwipeListItem.class.isInstance(slideView) 
				&& !((ViewSwipeListItem) slideView).isSlideable()){
			return;
		}
		// MODE_BOTH and MODE_NONE open nothing here.
		if (mode == SlideExpandableListView.MODE_RIGHT) {
			openRight();
		} else if (mode == SlideExpandableListView.MODE_LEFT) {
			openLeft();
		}
	}	
	
	/**
	 * 关闭已经打开的Item菜单
	 */
	public void closeSlide(){
		scrollBack();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(this.mode == MODE_NONE){
				return super.onTouchEvent(ev);
			}			
			downX = x;
			downY = y;
			slidePosition = pointToPosition(x, y);
			//菜单已打开时,新的按下动作先收起菜单
			if (isAnimating){
				scrollBack();
				return false;
			}
			// A press that arrives while an animation is still running is ignored.
			if (!scroller.isFinished()) {
				return false;
			}
			if (slidePosition == AdapterView.INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			// The child index is the adapter position minus the first visible position. Rows that
			// aren't slideable get default list handling.
			slideView = getChildAt(slidePosition - getFirstVisiblePosition());
			if(slideView != null && ViewSwipeListItem.class.isInstance(slideView) 
					&& !((ViewSwipeListItem) slideView).isSlideable()){
				return super.onTouchEvent(ev);
			}
			
			View item = (slideView != null)?slideView.findViewById(R.id.item_view):null;
			if (item == null) {
				slidable = false;
				return super.onTouchEvent(ev); 
			}
			slidable = true;
			// Menu widths come from negative margins on item_view, so a rightMargin of -180 gives
			// a rightWidth of 180. Only the width or widths for the current mode are refreshed.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
			if(mode == MODE_BOTH){
				leftWidth = -params.leftMargin;
				rightWidth = -params.rightMargin;
			}else if(mode == MODE_LEFT){
				leftWidth = -params.leftMargin;
			}else if(mode == MODE_RIGHT){
				rightWidth = -params.rightMargin;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(slideView != null && ViewSwipeListItem.class.isInstance(slideView) 
					&& !((ViewSwipeListItem) slideView).isSlideable()){
				return super.onTouchEvent(ev);
			}
			
			if (slidable && slidePosition != AdapterView.INVALID_POSITION) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// A swipe needs horizontal travel past touch slop while vertical travel stays
				// under it. Once swiping is true, it stays true until ACTION_UP.
				if (Math.abs(dx) > touchSlop && Math.abs(dy) < touchSlop) {
					if ((downX - x) > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)) {//只能触摸右侧边缘
						swiping = true;
					} else if ((downX - x) < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)){//只能触摸左侧边缘
						swiping = true;		
					}else {
						swiping = false;
					}
				}
			}
			if (swiping) {	
				//禁用列表触摸事件为这个项目
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				// The cancel copy sent through this method lands in the default branch and so
				// reaches the superclass, dropping the list's own press and scroll tracking.
				// Parents are then told not to intercept.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				requestDisallowInterceptTouchEvent(true);
				// 支持平滑菜单
				if ((downX - x < 0) && (mode == MODE_BOTH || mode == MODE_LEFT)) {//菜单移动
					// The drag is clamped to the menu width: dragging 250 to the right with
					// leftWidth 150 gives scrollX -250, which is clamped to -150.
					int scrollX = downX - x;	
					if(Math.abs(scrollX) > Math.abs(leftWidth)){
						scrollX = -Math.abs(leftWidth);
					}
					slideView.scrollTo(scrollX , 0); // 改变视图的显示位置.
					return true;
				}else if((downX - x > 0) && (mode == MODE_BOTH || mode == MODE_RIGHT)){
					int scrollX = downX - x;	
					if(Math.abs(scrollX) > Math.abs(rightWidth)){
						scrollX = Math.abs(rightWidth);
					}
					slideView.scrollTo(scrollX, 0); // 改变视图的显示位置.
					return true;
				}else{
					slideView.scrollTo(0, 0); // 菜单重置显示位置.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(slideView != null && ViewSwipeListItem.class.isInstance(slideView) 
					&& !((ViewSwipeListItem) slideView).isSlideable()){
				return super.onTouchEvent(ev);
			}
			
			// The row settles only after a real swipe; otherwise the list handles the up event
			// normally.
			if (swiping) {			
				slidable = false;
				swiping = false;
				settle();
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}
	
	public void setOpenLongClickMod(boolean isOpenLongClickMod) {
		this.openLongClickMod = isOpenLongClickMod;
	}

	public void setSlidePosition(int slidePosition) {
		this.slidePosition = slidePosition;
		// slideView becomes null when the position is not on screen.
		int pos = slidePosition - getFirstVisiblePosition();
		slideView = getChildAt(pos);
	}
}
