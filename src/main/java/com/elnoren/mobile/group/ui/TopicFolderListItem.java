/*
 * Implements a swipe-to-reveal row: a FrameLayout whose first child is a menu and second child is
 * the content. ViewDragHelper drags either child left by up to the menu width, and the other child
 * follows it. onSizeChanged records the widths, layoutChildren places both children from an open
 * or closed flag, and touch interception decides when a horizontal drag is captured. status tracks
 * the content's left edge through updateStatus. The static openItems list, shared by all rows,
 * lets a swipe that starts on a closed row close the others. Every layout pass resets the row to
 * closed.
 */
package com.elnoren.mobile.group.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;

import java.util.ArrayList;

public class TopicFolderListItem extends FrameLayout {
    public enum Status {
        Close,
        Open,
        Swiping
    }
    public static final String TAG = "TopicFolderListItem";
    /**
     * Static list shared by every instance. It holds rows currently open, so that starting a swipe
     * on one row can close the others. An entry stays in it until that row reports Close or
     * Swiping, is laid out again, or is detached.
     */
    public static ArrayList<TopicFolderListItem> openItems=new ArrayList<>();
    /**
     * Horizontal moves shorter than this many pixels (5dp, truncated) are left to the parent.
     */
    public int touchSlop;
    public ViewDragHelper dragHelper;
    public View menuView;
    public View contentView;
    /**
     * Set in onSizeChanged. Until then it is 0, and the clamps keep both children where they are.
     */
    public int menuWidth;
    public int itemWidth;
    public int itemHeight;

    public SwipeListener swipeListener;
    public float slideOffset;

    /**
     * tryCaptureView returns this value, so false stops a finger from starting a drag.
     */
    public boolean canSlide=true;

    public TopicFolderListItem(@NonNull Context context) {
        this(context,null);
    }

    public TopicFolderListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopicFolderListItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop= (int) DimensionUtils.dpToPx(context, 5);
        dragHelper=ViewDragHelper.create(this,dragCallback);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child order matters: index 0 is the menu and index 1 is the content. layoutChildren
        // later brings the content to the front so it draws over the menu.
        menuView = getChildAt(0);
        contentView = getChildAt(1);
    }

    /**
     * Position of the last ACTION_DOWN in this view's coordinates, used as the origin for the move
     * test.
     */
    public int touchDownX,touchDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            touchDownX=(int)ev.getX();touchDownY=(int)ev.getY();
        }else if(ev.getAction()==MotionEvent.ACTION_MOVE) {
            float dx=ev.getX()-touchDownX;
            float dy=ev.getY()-touchDownY;
            LogFacade.createWriter().w(TAG,"onInterceptTouchEvent: dex:"+dx+","+dy+" ; status:"+status.name());
            // Example with a slop of 10 px: a move of dx -20, dy 5 on a closed row passes every
            // test, so the parent may not intercept and the helper decides. dx +20 on a closed row
            // returns false, because a closed row only opens leftwards. Mostly vertical moves stay
            // with the parent so the list can scroll.
            if(Math.abs(dx) < touchSlop||Math.abs(dx)<Math.abs(dy)||(dx>0&&status==Status.Close)||(dx<0&&status==Status.Open))
                return false;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // ACTION_DOWN always reaches the helper, which needs it to track the pointer for later
        // moves.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the animation started by smoothSlideViewTo by one step and asks for another
        // frame while it is still moving.
        if(dragHelper.continueSettling(true)){
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    public ViewDragHelper.Callback dragCallback=new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return canSlide;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Content moves between -menuWidth (open) and 0 (closed). The menu moves between
            // itemWidth-menuWidth and itemWidth, just right of the content. With itemWidth 1000
            // and menuWidth 200, that is [-200, 0] for the content and [800, 1000] for the menu.
            if(child==contentView){
                if(left<-menuWidth) return -menuWidth;
                if(left>0) return 0;
            }else if(child==menuView){
                if(left<itemWidth-menuWidth) return itemWidth-menuWidth;
                if(left>itemWidth) return itemWidth;
            }
            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return menuWidth;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // With no horizontal velocity, the row opens when dragged past half the menu; any
            // leftward fling opens it; everything else closes it. With menuWidth 200 and xvel 0, a
            // release at -120 opens (below -100) and a release at -80 closes.
            if(xvel==0&&contentView.getLeft()<(-menuWidth*0.5f))
                open();
            else if(xvel<0)
                open();
            else close();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            //处理内容view和图标view的粘连效果
            if(changedView==contentView) {
                // Whichever child the helper moved, the other is shifted by the same dx.
                menuView.layout(menuView.getLeft()+dx,menuView.getTop(),
                        menuView.getRight()+dx,menuView.getBottom());
            }else if(changedView==menuView) {
                contentView.offsetLeftAndRight(dx);
            }
            // Runs on every position change, settle frames included, so status and openItems
            // follow the animation.
            updateStatus();
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }
    };

    public Status status=Status.Close;
    public void close(){
        close(true);
    }
    public void open(){
        open(true);
    }

    public void close(boolean isSmooth) {
        if(isSmooth){
            // A smooth close only starts the slide, yet status is set to Close at once; the settle
            // frames that follow still pass through updateStatus.
            if(dragHelper.smoothSlideViewTo(contentView,0,0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        else layoutChildren(false);
        status=Status.Close;

    }

    public void open(boolean isSmooth) {
        // The open position puts the content's left edge at -menuWidth, the same value
        // computeStatus treats as Open.
        int lt = -menuWidth;
        // Unlike close, this does not set status. Open is reached only through updateStatus once
        // the content arrives at -menuWidth. The non-smooth path lays the row out open and then
        // calls updateStatus.
        if(isSmooth) {
            if(dragHelper.smoothSlideViewTo(contentView,lt,0))
                ViewCompat.postInvalidateOnAnimation(this);
        }
        else {
            layoutChildren(true);
            updateStatus();
        }

    }

    /**
     * Only an exact 0 counts as Close and only an exact -menuWidth as Open; any other left edge is
     * Swiping. With menuWidth 0, the check for 0 comes first, so the result is Close.
     */
    public final Status computeStatus() {
        int left = contentView.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -menuWidth) {
            return Status.Open;
        }
        return Status.Swiping;
    }

    public void updateStatus(){
        Status status = computeStatus();
        Status oldStatus=this.status;
        this.status=status;
        // openItems changes only when status actually changes, not on every frame of a drag.
        if(oldStatus!=status){
            if(status==Status.Open)openItems.add(this);
            else if(status==Status.Close)openItems.remove(this);
            else if(status==Status.Swiping){
                openItems.remove(this);
                // starting to swipe a closed item closes every other open item
                if(oldStatus==Status.Close){
                    // close(true) never edits openItems itself, so looping over the list while
                    // calling it leaves the list unchanged.
                    if(openItems.size()>0) {
                        for (TopicFolderListItem item:openItems) {
                            item.close(true);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass, including one caused by an unrelated requestLayout, snaps the row
        // shut and drops it from openItems.
        layoutChildren(false);
        status=Status.Close;
        openItems.remove(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the static list would keep rows that are no longer attached to a window.
        openItems.remove(this);
    }

    public final void layoutChildren(boolean isOpen) {
        //内容view布局的位置
        Rect rect=getContentRect(isOpen);
        contentView.layout(rect.left,rect.top,rect.right,rect.bottom);
        //图标view布局的位置
        Rect menuRect=getMenuRect(rect);
        menuView.layout(menuRect.left,menuRect.top,menuRect.right,menuRect.bottom);
        // Keeps the content drawn above the menu.
        bringChildToFront(contentView);
    }

    public final Rect getContentRect(boolean isOpen) {
        // With itemWidth 1000 and menuWidth 200: closed puts the content at 0..1000 and the menu
        // at 1000..1200, outside the row. Open puts the content at -200..800 and the menu at
        // 800..1000.
        int l=isOpen?-menuWidth:0;
        int t=0;
        int r=l+itemWidth;
        int b=t+itemHeight;

        return new Rect(l,t,r,b);
    }

    public final Rect getMenuRect(Rect contentRect) {
        int l=contentRect.right;
        int t=0;
        int r=l+menuWidth;
        int b=t+itemHeight;

        return new Rect(l,t,r,b);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Measured sizes are read here, so layout and clamping use 0 until the first size change.
        menuWidth=menuView.getMeasuredWidth();
        itemWidth=getMeasuredWidth();
        itemHeight=getMeasuredHeight();
    }
    public interface SwipeListener{
        void onStartSwipe(TopicFolderListItem sliderView);
        void onSwiping(TopicFolderListItem sliderView);
        void onOpened(TopicFolderListItem sliderView);
        void onClosed(TopicFolderListItem sliderView);
    }

    public void setCanSlide(boolean canSlide) {
        // An open row stays open; this only affects whether a new drag can be captured.
        this.canSlide = canSlide;
    }
}
