/*
 * Lets the user long-press a grid cell and drag a floating snapshot of it to a new slot while the
 * other cells animate aside, with header rows excluded. A press on a draggable cell records the
 * touch point and a bitmap of the cell, then posts mDragRunnable after dragResponseMS. Moving off
 * the cell or past the touch slop cancels it; otherwise the runnable sets isDrag and adds the
 * snapshot to the window manager. While dragging, onTouchEvent moves the snapshot,
 * updateHoverPosition reorders the mDragItems slot list through shiftItems, and mScrollRunnable
 * scrolls near the top or bottom quarter. DragAdapter remaps positions for views rebound mid-drag,
 * and release calls finishDrag to report the move without header cells.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.elnoren.mobile.widget.HeaderGridView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;

public class GridView extends HeaderGridView {
    public static final int SCROLL_STEP = 100;

    /**
     * Long-press delay in milliseconds before mDragRunnable turns a press into a drag.
     */
    public long dragResponseMS = 600;
    public boolean isDrag = false;
    public int mDownX;
    public int mDownY;
    public int mCurrentPosition;
    /**
     * Distance from the pressed cell's left and top edges to the finger, so the snapshot keeps the
     * same grab point under the finger.
     */
    public int mDragPointToLeft, mDragPointToTop;
    public Vibrator mVibrator;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams mWindowLayoutParams;
    public Bitmap mDragBitmap;
    public ImageView mDragImageView;
    public int mStatusBarHeight;
    public View mStartDragItemView = null;
    public OnDragListener mDragListener;
    /**
     * One entry per adapter position, headers included, grown in mDragItems' runnable; each
     * records which child view currently shows that slot, and shiftItems permutes entries as cells
     * move.
     */
    public ArrayList<DragItem> mDragItems = new ArrayList<DragItem>();
    public Handler mHandler = new Handler();
    /**
     * Recomputed on every press as a quarter and three quarters of the view height;
     * mScrollRunnable scrolls up above the first and down below the second.
     */
    public int topThreshold;
    public int bottomThreshold;
    public int mLastX, mLastY;
    public int mTouchSlop;
    /**
     * Positions counted without header cells; isUndragablePosition adds the header cell count
     * before comparing.
     */
    public int[] mUndragablePositions;
    /**
     * Reused by pointToPosition so hit tests allocate no Rect per call.
     */
    public Rect mHitRect;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        // getStatusBarHeight casts the context to Activity, so this view must be created with an
        // Activity context.
        mStatusBarHeight = getStatusBarHeight(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // Falls back to ScreenUtil's value whenever the visible frame's top reads 0.
        if (statusBarHeight == 0) {// 当window还没layout完成时, Rect.top == 0
            statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        }
        return statusBarHeight;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Paints white bands of grid_item_height from the bottom of the last full-width fixed
        // child (or from 0 if there is none) down to the view's bottom, then draws the children
        // over them. E.g. top 100, band height 300, view height 1000: bands start at 100, 400 and
        // 700.
        final int childCount = getChildCount();
        int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height);
        int width = getWidth();// 获得view的宽度
        int height = getHeight();// 获得view的高度
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof FullWidthFixedViewLayout) {
                top = child.getBottom();
            }
        }
        Rect rec = new Rect(0, top, 0 + width, top + itemHeight);// 定义一个矩形区域
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        while (top < height) {
            canvas.drawRect(rec, paint);
            rec.top += itemHeight;
            rec.bottom += itemHeight;
            top += itemHeight;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public int pointToPosition(int x, int y) {
        Rect frame = mHitRect;
        if (frame == null) {
            mHitRect = new Rect();
            frame = mHitRect;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            // During a drag, undraggable cells are skipped, so a hover can never land on them.
            if (isDrag && isUndragablePosition(getFirstVisiblePosition() + i)) {
                continue;
            } else {
                final View child = getChildAt(i);
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return getFirstVisiblePosition() + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Builds a translation in multiples of the view's own size, from fromPosition's cell to the
     * neighbouring cell (one back when isReorder, one forward otherwise), both measured from
     * toPosition's cell. E.g. 3 columns, from 3, to 3, isReorder true: shift is 2, so it runs from
     * (0,0) to (2,-1), up one row into the previous row's last column. fillAfter keeps the view at
     * the end offset until its animation is cleared.
     */
    public final Animation createShiftAnimation(int fromPosition, int toPosition, boolean isReorder) {
        int numColumns = getNumColumns();
        int shiftPosition;
        if (isReorder) {
            shiftPosition = fromPosition - 1;
        } else {
            shiftPosition = fromPosition + 1;
        }
        int fromColumn = fromPosition % numColumns;
        int shiftColumn = shiftPosition % numColumns;
        int toColumn = toPosition % numColumns;
        int fromRow = fromPosition / numColumns;
        int shiftRow = shiftPosition / numColumns;
        int toRow = toPosition / numColumns;

        int deltaX = fromColumn - toColumn;
        int deltaY = fromRow - toRow;

        int deltaX2 = shiftColumn - toColumn;
        int deltaY2 = shiftRow - toRow;

        final TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, deltaX, Animation.RELATIVE_TO_SELF, deltaX2, Animation.RELATIVE_TO_SELF, deltaY,
                Animation.RELATIVE_TO_SELF, deltaY2);
        translate.setDuration(500);
        translate.setFillAfter(true);
        translate.setFillEnabled(true);
        return translate;
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setUndragablePositions(int[] positions) {
        mUndragablePositions = positions;
    }

    /**
     * Inclusive bounds check of a point against the view's left, top and size in parent
     * coordinates; a null view never matches.
     */
    public final boolean isTouchInView(final View view, final int touchX, final int touchY) {
        if (view == null) {
            return false;
        }

        final int left = view.getLeft();
        final int top = view.getTop();

        return touchX >= left && touchX <= left + view.getWidth() && touchY >= top && touchY <= top + view.getHeight();
    }

    public boolean isDragging() {
        return isDrag;
    }

    @Override
    public HeaderAdapter createHeaderAdapter(ListAdapter adapter) {
        // Every adapter set on the grid is wrapped in DragAdapter, so views rebound during a drag
        // follow the shifted order.
        return new DragAdapter(headerViewInfos, adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                int motionPosition = pointToPosition(mDownX, mDownY);
                // Both start and current positions are reset on every press, even when the press
                // hits nothing.
                mDragStartPosition = mCurrentPosition = motionPosition;
                // Presses on nothing, on a header cell or on an undraggable cell get normal grid
                // handling and schedule no drag.
                if (motionPosition == INVALID_POSITION || isHeaderPosition(motionPosition) || isUndragablePosition(mCurrentPosition)) {
                    return super.dispatchTouchEvent(event);
                }

                // The drag starts only if this runnable fires before a move, up or cancel event
                // removes it.
                mHandler.postDelayed(mDragRunnable, dragResponseMS);
                mStartDragItemView = getChildAt(mCurrentPosition - getFirstVisiblePosition());
                mDragPointToTop = mDownY - mStartDragItemView.getTop();
                mDragPointToLeft = mDownX - mStartDragItemView.getLeft();
                // Difference between raw screen and view-local coordinates, added when placing the
                // snapshot window in screen space.
                mOffsetY = (int) (event.getRawY() - mDownY);
                mOffsetX = (int) (event.getRawX() - mDownX);

                topThreshold = getHeight() / 4;
                bottomThreshold = getHeight() * 3 / 4;

                mStartDragItemView.setDrawingCacheEnabled(true);
                // The drawing cache is copied with createBitmap before it is destroyed, so
                // mDragBitmap stays usable afterward.
                mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getDrawingCache());
                mStartDragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                // Cancels the pending long press once the finger leaves the pressed cell or moves
                // vertically past the touch slop; small horizontal motion inside the cell does not
                // cancel it.
                if (!isTouchInView(mStartDragItemView, moveX, moveY) || Math.abs(moveY - mDownY) > mTouchSlop) {
                    mHandler.removeCallbacks(mDragRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release clears both pending runnables; finishDrag runs only if a drag really
                // started and its snapshot is showing.
                mHandler.removeCallbacks(mDragRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                if (isDrag && mDragImageView != null) {
                    finishDrag();
                    isDrag = false;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断条目是否是header
     */
    public final boolean isHeaderPosition(final int motionPosition) {
        // The first headerCount times numColumns adapter positions count as header cells; e.g. 1
        // header and 4 columns makes positions 0 to 3 headers.
        final boolean isHeader = motionPosition < getHeaderViewCount() * getNumColumns();
        return isHeader;
    }

    /**
     * @see #mUndragablePositions
     */
    public final boolean isUndragablePosition(final int motionPosition) {
        if (mUndragablePositions != null) {
            final int headerPadding = getHeaderViewCount() * getNumColumns();
            for (int undragablePosition : mUndragablePositions) {
                // E.g. undraggable position 0 with 1 header and 3 columns matches adapter position
                // 3.
                if (undragablePosition + headerPadding == motionPosition) {
                    return true;
                }
            }
        }
        return false;
    }

    public int mOffsetY;
    public int mOffsetX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once dragging, the grid takes every following event from its children so onTouchEvent
        // receives the moves.
        if (isDrag) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a drag or before the snapshot exists, touches act as in a normal grid; while
        // dragging every event is consumed, so the grid does not scroll by touch.
        if (!isDrag || mDragImageView == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                mLastX = (int) event.getX();
                mLastY = (int) event.getY();
                updateDragPosition(mLastX, mLastY);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    public final void updateDragPosition(int x, int y) {
        mWindowLayoutParams.x = x - mDragPointToLeft + mOffsetX;
        // Same formula as showDragImage: touch point minus grab offset plus the view-to-screen
        // offset, less the status bar height.
        mWindowLayoutParams.y = y - mDragPointToTop + mOffsetY - mStatusBarHeight;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);

        updateHoverPosition(x, y);
        if (mDragListener != null) {
            mDragListener.onDrag(x, y);
        }
        // Removing before posting keeps at most one scroll runnable queued from here.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    public Runnable mDragRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            // Notifies the listener with the header-inclusive start position, vibrates for 50 ms,
            // hides the pressed cell and shows the snapshot at the press point.
            NBSRunnableInstrumentation.preRunMethod(this);
            if (null != mDragListener) {
                mDragListener.onDragStart(mDragStartPosition);
            }
            isDrag = true;
            mVibrator.vibrate(50);
            mStartDragItemView.setVisibility(INVISIBLE);
            // Existing slots are emptied, then empty slots are appended until there is one per
            // adapter position; the list never shrinks.
            int i = 0;
            for (; i < mDragItems.size(); ++i) {
                mDragItems.get(i).reset();
            }
            if (mDragItems.size() <= getAdapter().getCount()) {
                for (; i < getAdapter().getCount(); ++i) {
                    mDragItems.add(new DragItem(null, -1, -1));
                }
            }
            showDragImage(mDragBitmap, mDownX, mDownY);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * 是否需要自动滑动
     */
    public Runnable mScrollRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Below bottomThreshold it scrolls down and above topThreshold up, at most SCROLL_STEP
            // pixels, reposting itself every 50 ms while the finger stays in those bands; between
            // them it removes itself and scrolls by 0.
            int offset = 0;
            if (mLastY > bottomThreshold) {// 开始滑动
                // The child for the last adapter position exists only when it is on screen; then
                // the step is capped at how far its bottom lies below the grid's bottom, e.g.
                // bottom 1080 in a 1000 high grid gives 80.
                View lastVisibleItemView = getChildAt(getAdapter().getCount() - 1 - getFirstVisiblePosition());
                offset = SCROLL_STEP;
                if (lastVisibleItemView != null) {
                    final int scrollMax = lastVisibleItemView.getBottom() - getHeight();
                    offset = (SCROLL_STEP > scrollMax ? scrollMax : SCROLL_STEP);
                }
                mHandler.postDelayed(mScrollRunnable, 50);
            } else if (mLastY < topThreshold) {
                // Only non-null while position 0 is on screen; its top then caps the upward step,
                // e.g. top -30 gives -30.
                View firstVisibleItemView = getChildAt(0 - getFirstVisiblePosition());
                offset = -SCROLL_STEP;
                if (firstVisibleItemView != null) {
                    final int scrollMax = firstVisibleItemView.getTop();
                    offset = (-SCROLL_STEP < scrollMax ? scrollMax : -SCROLL_STEP);
                }
                mHandler.postDelayed(mScrollRunnable, 50);
            } else {
                mHandler.removeCallbacks(mScrollRunnable);
            }
            // Rechecks the hover on each tick because the content moves under a still finger.
            updateHoverPosition(mLastX, mLastY);
            smoothScrollBy(offset, 200);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * Header-inclusive adapter position where the last press began.
     */
    public int mDragStartPosition;

    /**
     * 根据当前各个条目的移动状态更新显示及当前条目位置 
     * @param fromTo 当前条目及拖动条目所在位置
     */
    public final void shiftItems(final int popViewPosition, int fromTo) {
        // Moves the slot at popViewPosition to fromTo, slides every valid slot in between one step
        // toward the old position, and animates each slid view into its neighbouring cell.
        final boolean isForeward = popViewPosition < fromTo;
        final int headerPadding = getHeaderViewCount() * getNumColumns();
        // Slots more than a row outside the visible range are emptied, since their views may have
        // been recycled.
        for (int i = 0; i < getFirstVisiblePosition() - getNumColumns(); ++i) {
            mDragItems.get(i).reset();
        }

        for (int i = getLastVisiblePosition() + getNumColumns(); i < mDragItems.size(); ++i) {
            mDragItems.get(i).reset();
        }

        // Visible non-header slots: empty ones bind the current child and its index; filled ones
        // recorded under another first visible position shift their index by the scroll. E.g.
        // index 5 recorded at first position 6, now first 3, becomes 8.
        for (int i = Math.max(getFirstVisiblePosition(), headerPadding); i <= getLastVisiblePosition(); ++i) {
            final DragItem dragItem = mDragItems.get(i);
            if (mDragItems.get(i).isInvalid()) {
                dragItem.assign(getChildAt(i - getFirstVisiblePosition()), i - getFirstVisiblePosition(), getFirstVisiblePosition());
            } else if (mDragItems.get(i).firstVisiblePosition != getFirstVisiblePosition()) {
                dragItem.position += dragItem.firstVisiblePosition - getFirstVisiblePosition();
                dragItem.firstVisiblePosition = getFirstVisiblePosition();
            }
        }

        // Forward moves pull each later slot back one; the animation runs from the slot's current
        // display cell to the one before it, measured from the cell its view is laid out in.
        if (isForeward) {
            final DragItem popDragItem = mDragItems.get(popViewPosition);
            for (int moveFrom = popViewPosition + 1; moveFrom <= fromTo; moveFrom++) {
                int normalPosition = moveFrom - getFirstVisiblePosition();
                final DragItem movedDragItem = mDragItems.get(moveFrom);
                if (movedDragItem.isInvalid()) {
                    continue;
                }
                final Animation shiftAnimation = createShiftAnimation(normalPosition, movedDragItem.position, isForeward);
                final View nextItemView = movedDragItem.view;
                nextItemView.clearAnimation();
                nextItemView.startAnimation(shiftAnimation);
                mDragItems.set(moveFrom - 1, movedDragItem);
            }
            // The dragged slot's entry lands at the destination after the others have moved.
            mDragItems.set(fromTo, popDragItem);
        } else {
            // Mirror of the forward case: earlier slots move one position later.
            final DragItem popDragItem = mDragItems.get(popViewPosition);
            for (int i = popViewPosition - 1; i >= fromTo; i--) {
                int normalPosition = i - getFirstVisiblePosition();
                final DragItem movedDragItem = mDragItems.get(i);
                if (movedDragItem.isInvalid()) {
                    continue;
                }
                final Animation shiftAnimation = createShiftAnimation(normalPosition, movedDragItem.position, isForeward);
                final View nextItemView = movedDragItem.view;
                nextItemView.clearAnimation();
                nextItemView.startAnimation(shiftAnimation);
                mDragItems.set(i + 1, movedDragItem);
            }
            mDragItems.set(fromTo, popDragItem);
        }
    }

    /**
     * 结束拖动
     */
    public final void finishDrag() {
        // Reports positions with header cells removed, e.g. 1 header and 3 columns turns a drag
        // from 5 to 8 into 2 to 5; the listener runs before the snapshot is removed.
        if (null != mDragListener) {
            int headerPadding = getHeaderViewCount() * getNumColumns();
            mDragListener.onDrop(mDragStartPosition - headerPadding, mCurrentPosition - headerPadding);
        }
        removeDragImage();
    }

    /**
     * 更新后台各条目位置
     * 
     * @param x
     * @param y
     */
    public final void updateHoverPosition(int x, int y) {
        // Ignores points on the current slot, on nothing or on a header; otherwise reorders, and
        // mCurrentPosition becomes the drop position finishDrag reports.
        int currentPosition = pointToPosition(x, y);
        if (currentPosition == mCurrentPosition || currentPosition == INVALID_POSITION || isHeaderPosition(currentPosition)) {
            return;
        }
        shiftItems(mCurrentPosition, currentPosition);
        mCurrentPosition = currentPosition;
    }

    /**
     * 删除拖动状态
     */
    public final void removeDragImage() {
        // Clearing the field makes a second call do nothing.
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * Binds one grid slot to the child view showing it and that view's child index; a null view or
     * either index at -1 marks it empty.
     */
    public class DragItem {
        public View view;
        // 该item对应的position
        public int position;
        // 由于滚动,view对应的firstVisiblePosition可能改变
        public int firstVisiblePosition;

        public DragItem(View view, int position, int firstVisiblePosition) {
            this.view = view;
            this.position = position;
            this.firstVisiblePosition = firstVisiblePosition;
        }

        public boolean isInvalid() {
            return (view == null || position == -1 || firstVisiblePosition == -1);
        }

        public void reset() {
            this.view = null;
            this.position = -1;
            this.firstVisiblePosition = -1;
        }

        public void assign(View view, int position, int firstVisiblePosition) {
            this.view = view;
            this.position = position;
            this.firstVisiblePosition = firstVisiblePosition;
        }
    }

    /**
     * onDragStart gets the header-inclusive start, onDrop both positions without headers, and
     * onDrag the touch point in view coordinates despite its parameter names.
     */
    public interface OnDragListener {
        public void onDragStart(int dragStartPosition);

        public void onDrag(int offsetX, int offsetY);

        public void onDrop(int dragStartPosition, int currentPosition);
    }

    /**
     * Applies from the next press, when the long-press runnable is posted.
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    public class DragAdapter extends HeaderAdapter {
        public DragAdapter(ArrayList<HeaderViewInfo> headerViewInfos, ListAdapter adapter) {
            super(headerViewInfos, adapter);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views may still carry a fillAfter shift animation or the drag's INVISIBLE
            // state, so both are cleared before reuse.
            int myPosition = position;
            if (null != convertView) {
                convertView.clearAnimation();
                convertView.setVisibility(View.VISIBLE);
            }
            // A slot whose view is being rebound is emptied; if it sits just one position outside
            // the visible range, its old view is hidden and its animation cleared.
            if (isDrag) {
                final DragItem dragItem = mDragItems.get(myPosition);
                if (!dragItem.isInvalid()) {
                    if (myPosition == getFirstVisiblePosition() - 1 || myPosition == getLastVisiblePosition() + 1) {
                        dragItem.view.setVisibility(INVISIBLE);
                        dragItem.view.clearAnimation();
                    }
                    dragItem.reset();
                }

                // Maps display position to data position for the move so far. E.g. start 2,
                // current 5: display 2, 3, 4 bind data 3, 4, 5; start 5, current 2: display 3, 4,
                // 5 bind data 2, 3, 4.
                if (mCurrentPosition > mDragStartPosition && myPosition < mCurrentPosition && myPosition >= mDragStartPosition) {
                    myPosition += 1;
                } else if (mCurrentPosition < mDragStartPosition && myPosition > mCurrentPosition && myPosition <= mDragStartPosition) {
                    myPosition -= 1;
                }
            }

            View view = super.getView(myPosition, convertView, parent);
            // The cell bound to the dragged item's data stays hidden, since the snapshot stands
            // for it.
            if (isDrag && myPosition == mDragStartPosition) {
                view.setVisibility(INVISIBLE);
            }
            return view;
        }
    }

    /**
     * 根据拖动条目显示正在拖动的image
     */
    public final void showDragImage(Bitmap bitmap, int x, int y) {
        // The snapshot is its own translucent window at 0.55 alpha, not focusable and not
        // touchable, so touches keep reaching the grid beneath it.
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.x = x - mDragPointToLeft + mOffsetX;
        mWindowLayoutParams.y = y - mDragPointToTop + mOffsetY - mStatusBarHeight;
        mWindowLayoutParams.alpha = 0.55f;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }

}
