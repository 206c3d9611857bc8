/*
 * ItemTouchHelper callback that picks drag and swipe directions from the RecyclerView's layout
 * manager. It forwards moves and swipes to a TouchMoveListener as adapter positions. Both gestures
 * start disabled and take effect only after setDragEnabled or setSwipeEnabled turns them on.
 */
package com.elnoren.bookshelf;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BookShelfTouchHelpCallback extends ItemTouchHelper.Callback {

    public boolean dragEnabled = false;
    public boolean swipeEnabled = false;
    public TouchMoveListener listener;

    public BookShelfTouchHelpCallback(TouchMoveListener touchMoveListener) {
        this.listener = touchMoveListener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setListener(TouchMoveListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //GridLayoutManager 四个方向可移动
        if (layoutManager instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            //LinearLayoutManager
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                //横向移动
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                //竖向移动
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                return 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager, like an unknown orientation above, returns 0, which allows no
        // movement.
        return 0;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (listener != null) {
            // The listener's result tells ItemTouchHelper whether the item really moved; with no
            // listener nothing moves. Positions can be RecyclerView.NO_POSITION (-1) while a
            // layout is pending.
            return listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            // The swipe direction is not passed on; the listener gets only the position.
            listener.onSwiped2(viewHolder.getAdapterPosition());
        }
    }

    public interface TouchMoveListener {
        boolean onMove(int source, int target);

        void onSwiped2(int pos);
    }
}
