/*
 * A header-capable grid that lets the user long-press an item and drag a translucent copy of it to
 * reorder items. A touch-down records the pressed position, grab offsets and a bitmap of the item,
 * and schedules dragStartRunnable. Leaving the item or moving past the touch slop before the delay
 * cancels it. Once dragging, each move repositions the floating image in its own window,
 * recomputes the hovered position, animates the items in between, and restarts scrollRunnable near
 * the top or bottom quarter. DragAdapter shifts positions so the grid appears reordered, and
 * lifting the finger reports start and end positions, minus header cells, to OnDragListener.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.util.ArrayList;

public class GridView extends HeaderGridView {

    /**
     * Largest pixel distance one scroll pass asks smoothScrollBy for; near the ends of the list it
     * is cut down further.
     */
    public static final int MAX_SCROLL_STEP = 100;
    /**
     * Delay before dragStartRunnable runs; the drag only starts if the finger stays inside the
     * item and within the touch slop vertically until then.
     */
    public long dragResponseMS = 300;          //长按后启影(ms)
    public Vibrator vibrator;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    public ImageView dragImageView;            // 拖动item的影像view
    public int statusBarHeight;                // 状态栏高度
    public int itemOffsetY;                    // 当前view纵坐标和按下点纵坐标差值
    public int itemOffsetX;                    // 当前view横坐标和按下点横坐标差值
    /**
     * The raw offsets are screen coordinates minus view-local ones, so adding them turns a local
     * touch point into a screen point.
     */
    public int rawOffsetY;                     // 拖动view到最后位置前纵坐标和按下点纵坐标差值
    public int rawOffsetX;                     // 拖动view到最后位置前横坐标和按下点横坐标差值
    /**
     * Both bounds are recomputed on every accepted touch-down as a quarter and three quarters of
     * the view height.
     */
    public int scrollUpBound;                  // 滑动上边界
    public int scrollDownBound;                // 滑动下边界
    public boolean dragging = false;           // 是否正在拖动
    public View dragItemView = null;           // 正在拖动的item

    /**
     * One entry per adapter position. It is filled at drag start and records which child view
     * currently shows a position, and that view's child index. animateReorder swaps entries as
     * items shift.
     */
    public ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();   // 数据位置信息
    public int startPosition;                  // 刚开始拖动时item的position
    public int dragPosition;                   // 正在拖动过程中item的position
    /**
     * Positions here are counted after the header cells; isUndragable subtracts the header offset
     * before comparing.
     */
    public int[] undragablePositions;          // 此列表中的不可移动
    public int downX;
    public int downY;
    public int moveX;
    public int moveY;
    /**
     * Reused by pointToPosition so each hit test does not allocate a new Rect.
     */
    public Rect hitRect;                       // 用于碰撞检测
    /**
     * Both runnables are posted here, so removeCallbacks on this handler can cancel a pending drag
     * start or scroll pass.
     */
    public Handler dragHandler = new Handler();

    public int touchSlop;                      //偏差阀值
    public Bitmap dragBitmap;                  //拖动的影像
    public OnDragListener dragListener;        // 拖动完成监听器

    public boolean isDragging() {
        return dragging;
    }

    /**                            
     * Interface to listen for a drag
     */
    public interface OnDragListener {
        /**
         * Called when the drag of an item was started
         *
         * @param position the position of the draged item
         */
        void onDragStart(int position);

        /**
         * Called when drag move
         *
         * @param anchorX the anchor X of the item
         * @param anchorY the anchor Y of the item
         */
        void onDragMove(int anchorX, int anchorY);

        /**
         * When dragging for a few positions, report the item removed index
         * and added index
         *
         * @param fromPosition the removed position from source
         * @param toPosition   the added position to target
         */
        void onItemMoved(int fromPosition, int toPosition);
    }

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Requires an Activity context because of the cast below. It uses the top of the window's
     * visible frame, and falls back to ScreenUtil when that top is 0.
     */
    public static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        if (top == 0) {
            top = ScreenUtil.getStatusBarHeight(context);// 可能返回0，这里另行获取状态栏高度
        }
        return top;
    }

    /**
     * Set the time (ms) of drag response.
     *
     * @param ms time milliseconds
     */
    public void setDragResponseMS(long ms) {
        dragResponseMS = ms;
    }

    /**
     * Set the listener of drag, which notify you about this view status.
     *
     * @param dragListener drag listener
     */
    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Set the positions which cannot be drag.
     *
     * @param undragablePositions undragable positions array
     */
    public void setUndragablePositions(int[] undragablePositions) {
        this.undragablePositions = undragablePositions;
    }

    /**
     * Check is the position undragable.
     *
     * @param position the position of the checked item
     * @return {@code true} if undragable, {@code false} otherwise
     */
    public final boolean isUndragable(int position) {
        if (undragablePositions != null) {
            // Example: with 2 header views and 3 columns the offset is 6, so grid position 8
            // becomes 2 and matches an undragable entry of 2.
            int fixedPosition = position - getHeaderViewCount() * getNumColumns();
            for (int undragablePosition : undragablePositions) {
                if (fixedPosition == undragablePosition) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check is the position is header or not.
     *
     * @param position the position to be checked
     * @return {@code true} if it is header, {@code false} otherwise
     */
    public final boolean isHeaderPosition(int position) {
        // Each header fills a whole row of getNumColumns cells; with 1 header and 4 columns,
        // positions 0 to 3 are header cells.
        return position < getHeaderViewCount() * getNumColumns();
    }

    /**
     * Check is the point (x, y) in the bounds of view.
     *
     * @param view the view to be checked
     * @param x    the x position in parent
     * @param y    the y position in parent
     * @return {@code true} if it inside, {@code false} otherwise
     */
    public final boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // Coordinates are in the parent's space, and all four edges count as inside.
        int vx = view.getLeft();
        int vy = view.getTop();
        boolean inTopEnd = x >= vx && y >= vy;
        boolean inBottomEnd = x <= vx + view.getWidth() && y <= vy + view.getHeight();
        return inTopEnd && inBottomEnd;
    }

    @Override
    public HeaderAdapter createHeaderAdapter(ListAdapter adapter) {
        // Makes the grid wrap the user's adapter in DragAdapter, so every item view passes through
        // the drag-aware getView below.
        return new DragAdapter(headerViewInfos, adapter);
    }

    public class DragAdapter extends HeaderAdapter {

        public DragAdapter(ArrayList<HeaderViewInfo> headerViewInfos, ListAdapter adapter) {
            super(headerViewInfos, adapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                // A recycled view may still hold a fill-after translate animation or be hidden
                // from the drag, so both are reset before reuse.
                convertView.clearAnimation();
                convertView.setVisibility(View.VISIBLE);
            }
            final int slotPosition = position;
            if (isDragging()) {
                // itemInfos is indexed by grid position and must have been sized by
                // dragStartRunnable. A rebound slot loses its stored info, so animateReorder
                // records it again from the current children.
                ItemInfo info = itemInfos.get(position);
                if (!info.isEmpty()) {
                    // A view just outside the visible range is hidden and its animation stopped
                    // before its info is dropped.
                    if (position == getFirstVisiblePosition() - 1 || position == getLastVisiblePosition() + 1) {
                        info.view.setVisibility(View.INVISIBLE);
                        info.view.clearAnimation();
                    }
                    info.clear();
                }
                // 拖到起始位置之后
                if (dragPosition > startPosition && position < dragPosition && position >= startPosition) {
                    position++;
                }
                // 拖到起始位置之前
                else if (dragPosition < startPosition && position > dragPosition && position <= startPosition) {
                    position--;
                }
            }
            View newView = super.getView(position, convertView, parent);
            // Checks the unshifted slot, so the slot now showing the dragged item stays hidden
            // while the floating image stands in for it.
            if (isDragging() && slotPosition == dragPosition) {
                newView.setVisibility(View.INVISIBLE);
            }
            return newView;
        }
    }

    /**
     * Store the information of the item.
     */
    public class ItemInfo {
        public View view;
        public int position;
        public int firstVisiblePosition;

        public ItemInfo(View view, int position, int firstVisiblePosition) {
            this.view = view;
            this.position = position;
            this.firstVisiblePosition = firstVisiblePosition;
        }

        /**
         * This info is empty or not.
         */
        public boolean isEmpty() {
            return view == null || position == -1 || firstVisiblePosition == -1;
        }

        /**
         * Fill this info to be empty.
         */
        public void clear() {
            view = null;
            position = -1;
            firstVisiblePosition = -1;
        }

        /**
         * Fill the info for further use.
         *
         * @param view                  the item view
         * @param position              the adapter position of the item
         * @param firstVisiblePosition  the first visible position in this view
         */
        public void assign(View view, int position, int firstVisiblePosition) {
            this.view = view;
            this.position = position;
            this.firstVisiblePosition = firstVisiblePosition;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        // Steps one row height at a time from the bottom of the last full-width header child, or
        // from 0 if none is laid out, down to the view height. It draws one fully transparent
        // rectangle per row before the children are drawn.
        int tempHeight = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height);
        int width = getWidth();
        int height = getHeight();
        int start = 0;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View view = getChildAt(childIndex);
            if (view instanceof FullWidthFixedViewLayout) {
                start = view.getBottom();
            }
        }
        Rect rect = new Rect(0, start, width, start + tempHeight);
        Paint p = new Paint();
        p.setColor(0x00000000);
        while (start < height) {
            canvas.drawRect(rect, p);
            rect.top = rect.top + tempHeight;
            rect.bottom = rect.bottom + tempHeight;
            start = start + tempHeight;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the point hits no item, a header cell or an undragable item, nothing is
                // prepared and the event goes straight to normal grid handling.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                dragPosition = startPosition = pointToPosition(downX, downY);
                if (startPosition == INVALID_POSITION
                        || isHeaderPosition(startPosition)
                        || isUndragable(dragPosition)) {
                    return super.dispatchTouchEvent(ev);
                }
                // The item snapshot is taken now, while the item is still visible, because the
                // drag start hides it.
                dragHandler.postDelayed(dragStartRunnable, dragResponseMS);
                // The child index is the adapter position minus the first visible position.
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                itemOffsetY = downY - dragItemView.getTop();
                itemOffsetX = downX - dragItemView.getLeft();
                // getRawY minus getY is the view's top on screen, and likewise for x.
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);

                // Example: with a height of 800, a drag scrolls up below y 200 and down below y
                // 600.
                scrollUpBound = getHeight() / 4;
                scrollDownBound = getHeight() * 3 / 4;
                dragItemView.setDrawingCacheEnabled(true);
                dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                dragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancels a pending start and any scroll pass. If a drag is active, it reports the
                // move and removes the image. dragging is cleared only after finishDrag, which
                // still reads the final positions.
                dragHandler.removeCallbacks(dragStartRunnable);
                dragHandler.removeCallbacks(scrollRunnable);
                if (isDragging() && dragImageView != null) {
                    finishDrag();
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Before the drag starts, leaving the item bounds or moving vertically beyond
                // touchSlop cancels the long-press. Horizontal movement inside the item does not.
                if (!isPointInView(dragItemView, x, y) || Math.abs(y - downY) > touchSlop) {
                    dragHandler.removeCallbacks(dragStartRunnable);
                }
                break;
            default:
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, the grid takes the whole gesture so children get no further events and
        // onTouchEvent drives the drag.
        if (isDragging()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event while the image exists, but only MOVE acts here; release is handled
        // in dispatchTouchEvent.
        if (isDragging() && (dragImageView != null)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    moveDragImage(moveX, moveY);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public int pointToPosition(int x, int y) {
        // Walks children from last to first and returns the first whose hit rect holds the point.
        // While dragging it skips undragable positions, so they never become the hovered target.
        Rect frame = hitRect;
        if (frame == null) {
            hitRect = frame = new Rect();
        }
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            if (!isDragging() || !isUndragable(getFirstVisiblePosition() + i)) {
                final View child = getChildAt(i);
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return getFirstVisiblePosition() + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    public Runnable dragStartRunnable = new Runnable() {

        @Override
        public void run() {
            if (dragListener != null) {
                // The listener hears of the start before the dragging flag is set.
                dragListener.onDragStart(startPosition);
            }
            dragging = true;
            // The original item is hidden while the floating image stands in for it.
            dragItemView.setVisibility(View.INVISIBLE);
            //初始化各个item信息
            int i = 0;
            // Resets every existing entry; i then equals the old size, so the next loop only
            // appends empties up to the adapter count. The list never shrinks.
            for (i = 0; i < itemInfos.size(); i++) {
                itemInfos.get(i).clear();
            }
            if (itemInfos.size() <= getAdapter().getCount()) {
                for (; i < getAdapter().getCount(); i++) {
                    itemInfos.add(new ItemInfo(null, -1, -1));
                }
            }
            // The image is first placed at the touch-down point; the next move puts it under the
            // finger.
            showDragImage(dragBitmap, downX, downY);
        }
    };

    public final void showDragImage(Bitmap bitmap, int x, int y) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: down at (120, 300) on an item whose corner is (100, 250) gives offsets 20 and
        // 50. With the view 200 px down the screen and a 60 px status bar, y = 300 - 50 + 200 - 60
        // = 390.
        windowParams.x = x - itemOffsetX + rawOffsetX; // 设置拖动项横坐标
        windowParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight; // 设置拖动项纵坐标
        windowParams.alpha = 0.55f; // 透明度
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so touches keep reaching the grid underneath the image.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        windowManager.addView(dragImageView, windowParams);
    }

    /**
     * Move the drag image to the touch point.
     *
     * @param x the x position
     * @param y the y position
     */
    public final void moveDragImage(int x, int y) {
        // Same placement formula as showDragImage, so the grab point stays under the finger.
        windowParams.x = x - itemOffsetX + rawOffsetX;
        windowParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, windowParams);
        // Runs after moving the image and may start reorder animations.
        updateDragPosition(x, y);
        if (dragListener != null) {
            dragListener.onDragMove(x, y);
        }
        // Each move restarts the single scroll pass; the pass reposts itself every 50 ms while the
        // finger stays in a scroll zone.
        dragHandler.removeCallbacks(scrollRunnable);
        dragHandler.post(scrollRunnable);
    }

    public Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {

            int speed = 0;

            // Down zone: scroll 100 px, unless the last adapter item's child is on screen. Then
            // the step is limited to how far its bottom extends past the view, for example bottom
            // 850 in an 800 px view gives 50. The pass reposts itself after 50 ms.
            if (moveY > scrollDownBound) {
                // 滚动到最底部
                speed = MAX_SCROLL_STEP;
                // Child index of the last adapter item; null when that item is not laid out.
                View lastView = getChildAt(getAdapter().getCount() - 1 - getFirstVisiblePosition());
                if (lastView != null) {
                    int min = lastView.getBottom() - getHeight();
                    speed = MAX_SCROLL_STEP > min ? min : MAX_SCROLL_STEP;
                }
                dragHandler.postDelayed(scrollRunnable, 50);
            } else if (moveY < scrollUpBound) {
                speed = -MAX_SCROLL_STEP;
                // Child index of position 0, which exists only when the grid shows its first item.
                // The step then becomes the larger of -100 and that child's top, so a top of -30
                // gives -30.
                View firstView = getChildAt(0 - getFirstVisiblePosition());
                if (firstView != null) {
                    int max = firstView.getTop();
                    speed = -MAX_SCROLL_STEP < max ? max : -MAX_SCROLL_STEP;
                }
                dragHandler.postDelayed(scrollRunnable, 50);
            } else {
                // Middle zone: stops reposting, yet still refreshes the hovered position and
                // requests a scroll of 0.
                dragHandler.removeCallbacks(scrollRunnable);
            }

            // Scrolling moves items under a still finger, so the hovered position is recomputed
            // from the last touch point on each pass.
            updateDragPosition(moveX, moveY);
            smoothScrollBy(speed, 200);
        }
    };

    // 交换item， 并且控制item之间的显示与隐藏效果
    public final void updateDragPosition(int x, int y) {
        // Empty points, header cells and the current slot are ignored; otherwise the items in
        // between are animated and dragPosition follows the finger.
        int tempPosition = pointToPosition(x, y);
        if (tempPosition != dragPosition && tempPosition != INVALID_POSITION && !isHeaderPosition(tempPosition)) {
            animateReorder(dragPosition, tempPosition);
            dragPosition = tempPosition;
        }
    }

    public final void finishDrag() {
        if (dragListener != null) {
            // Reported positions exclude header cells; with 1 header and 3 columns, a drag from 4
            // to 7 reports (1, 4).
            dragListener.onItemMoved(startPosition - getHeaderViewCount() * getNumColumns(),
                    dragPosition - getHeaderViewCount() * getNumColumns());
        }
        removeDragImage();
    }

    public final void removeDragImage() {
        if (dragImageView != null) {
            // Clearing the reference makes later up events skip finishDrag.
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
    * This method does the "MAGIC" of priming those list item views for animation.  It stores
    * information about them, does a translation for each view so it appears like it is still in
    * its pre-move position so it then matches the new layout and then lets the animation run.
    */
    public final void animateReorder(int oldIndex, int newIndex) {
        // Clears stale entries, records the visible non-header children, then shifts each entry
        // between the two indexes one slot toward the old index with an animation. Finally it puts
        // the lifted item's entry at the new index.
        boolean oldIndexIsAbove = (oldIndex < newIndex);
        int headerOffset = getHeaderViewCount() * getNumColumns();
        //清除无用item信息
        for (int i = 0; i < getFirstVisiblePosition() - getNumColumns(); i++) {
            itemInfos.get(i).clear();
        }
        for (int i = getLastVisiblePosition() + getNumColumns(); i < itemInfos.size(); i++) {
            itemInfos.get(i).clear();
        }
        //初始化当前窗口大小的item信息。
        for (int i = Math.max(getFirstVisiblePosition(), headerOffset); i <= getLastVisiblePosition(); i++) {
            ItemInfo info = itemInfos.get(i);
            if (itemInfos.get(i).isEmpty()) {
                info.assign(getChildAt(i - getFirstVisiblePosition()), i - getFirstVisiblePosition(), getFirstVisiblePosition());
            } else if (itemInfos.get(i).firstVisiblePosition != getFirstVisiblePosition()) {
                //首个可见位置已变化，修正记录的相对位置
                info.position += info.firstVisiblePosition - getFirstVisiblePosition();
                info.firstVisiblePosition = getFirstVisiblePosition();
            }
        }
        if (oldIndexIsAbove) {
            // Dragging forward: items from oldIndex + 1 to newIndex each move back one slot.
            ItemInfo changedInfo = itemInfos.get(oldIndex); //记录移走的item
            //遍历设置要变化方向的 items
            for (int i = oldIndex + 1; i <= newIndex; i++) {
                int nowIndex = i - getFirstVisiblePosition();
                ItemInfo info = itemInfos.get(i);
                if (!info.isEmpty()) {
                    Animation anim = createReorderAnimation(nowIndex, info.position, true);
                    View item = info.view;
                    item.clearAnimation();
                    item.startAnimation(anim);
                    // Moving the entry keeps itemInfos in step with what each slot now shows.
                    itemInfos.set(i - 1, info);
                }
            }
            itemInfos.set(newIndex, changedInfo);
            return;
        }
        // Dragging backward mirrors the forward case: items from newIndex to oldIndex - 1 each
        // move forward one slot.
        ItemInfo changedInfo = itemInfos.get(oldIndex);
        for (int i = oldIndex - 1; i >= newIndex; i--) {
            int nowIndex = i - getFirstVisiblePosition();
            ItemInfo info = itemInfos.get(i);
            if (!info.isEmpty()) {
                Animation anim = createReorderAnimation(nowIndex, info.position, false);
                View item = info.view;
                item.clearAnimation();
                item.startAnimation(anim);
                itemInfos.set(i + 1, info);
            }
        }
        itemInfos.set(newIndex, changedInfo);
    }

    // Create the reorder animation for the item
    public final Animation createReorderAnimation(int nowIndex, int previousIndex, boolean oldIndexIsAbove) {
        int columnCount = getNumColumns();
        int nowPosition = nowIndex % columnCount;
        int previousPosition = previousIndex % columnCount;
        int nowRow = nowIndex / columnCount;
        int previousRow = previousIndex / columnCount;
        int newSlotPosition = oldIndexIsAbove ? (nowIndex - 1) % columnCount : (nowIndex + 1) % columnCount;
        int newRowPosition = oldIndexIsAbove ? (nowIndex - 1) / columnCount : (nowIndex + 1) / columnCount;
        int xDelta = nowPosition - previousPosition;
        int toXDelta = newSlotPosition - previousPosition;
        int yDelta = nowRow - previousRow;
        int toYDelta = newRowPosition - previousRow;
        TranslateAnimation reorderAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xDelta,
                Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, yDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        // Fill-after keeps each view at its end offset until getView clears the animation on
        // rebind.
        reorderAnimation.setDuration(500);
        reorderAnimation.setFillAfter(true);
        reorderAnimation.setFillEnabled(true);
        return reorderAnimation;
    }
}
