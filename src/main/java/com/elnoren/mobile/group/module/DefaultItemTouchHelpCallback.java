/*
 * Supplies the movement rules that ItemTouchHelper asks for on a RecyclerView, and passes finished
 * drags and swipes to a listener as adapter positions. The layout manager's type and orientation
 * pick the drag and swipe directions. The two public flags decide whether long-press drag and
 * swipe are active at all. Both flags start false, so no item moves until a setter turns them on.
 * The listener can be swapped at any time or left null; when it is null, moves are refused and
 * swipes are ignored.
 */
package com.elnoren.mobile.group.module;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 类描述：ItemTouchHelper的CallBack实现类，默认的滑动或者拖拽的回调
 */
public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {
    public OnItemTouchCallbackListener listener;
    public boolean swipeEnabled = false;       //是否可侧滑
    public boolean longPressDragEnabled = false;       //是否长按拖拽


    public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * 是否可长按拖动    默认false
     *
     * @param longPressDragEnabled
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * 设置拖拽监听
     *
     * @param listener
     */
    public void setListener(OnItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * 是否可以滑动(支持侧滑)
     *
     * @param swipeEnabled
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int dragFlags = 0;
        int swipeFlags = 0;
        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first or
        // grids would fall into the linear branch. Grids can be dragged in all four directions,
        // and swipeFlags stays 0, so grid items never swipe.
        if (layoutManager instanceof GridLayoutManager) {//grid布局的拖拽
            //不做滑动处理
            //允许拖拽上下左右的方向
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager) {//线型布局的拖拽
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // Swipe runs across the scroll axis and drag runs along it. A horizontal list drags
            // left and right and swipes up and down. A vertical list is the reverse.
            if (orientation == LinearLayoutManager.HORIZONTAL) {//横向线性布局
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {//竖向线性布局
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        // Any other layout manager, or a null one, leaves both flags at 0, so the item can be
        // neither dragged nor swiped.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 是否可以滑动(支持侧滑)
     *
     * @return
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * 是否可以长按拖拽
     *
     * @return
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (listener != null) {
            // Whatever the listener returns tells ItemTouchHelper whether the move was accepted.
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter update
            // is pending, so the listener may receive -1.
            return listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        } else {
            return false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is dropped; the listener only learns the position.
        if (listener != null)
            listener.onSwiped(viewHolder.getAdapterPosition());
    }

    /**
     * recyclerView的每个条目的滑动或者拖拽监听
     */
    public interface OnItemTouchCallbackListener {
        /**
         * 当每个Item滑动的时候
         *
         * @param adapterPosition 条目的位置
         */
        void onSwiped(int adapterPosition);

        /**
         * 當每個Item拖拽的时候
         *
         * @param srcPosition  拖拽条目原来的position
         * @param targetPosition 拖拽到的目标position
         * @return
         */
        boolean onMove(int srcPosition, int targetPosition);
    }
}
