/*
 * Connects ItemTouchHelper to CommonRecordSortAdapter for reordering by drag. Only
 * CommonRecordViewHolder rows can be dragged, and only up or down, and each accepted drop goes to
 * adapter.moveItem. onSelectedChanged raises the dragged row and clearView lowers it when the
 * gesture ends.
 */
package com.elnoren.mobile.study.record.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag sorting of the common-record sort list: record rows move up and down from their handle and
 * are raised while dragged; the adapter decides and makes each move.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public final CommonRecordSortAdapter adapter;

    public ItemTouchHelperCallback(CommonRecordSortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Any other view type gets no flags, so it can be neither dragged nor swiped.
        if (!(viewHolder instanceof CommonRecordSortAdapter.CommonRecordViewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!(target instanceof CommonRecordSortAdapter.CommonRecordViewHolder)) {
            return false;
        }
        // These are raw adapter positions with no header offset. Returning true tells
        // ItemTouchHelper the move took place, so it keeps following the dragged row.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press never starts a drag, so a drag begins only when code calls startDrag on the
        // helper.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the drag state raises the row. The idle state comes with a null holder, which
        // instanceof rejects.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof CommonRecordSortAdapter.CommonRecordViewHolder) {
            ((CommonRecordSortAdapter.CommonRecordViewHolder) viewHolder).elevate();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof CommonRecordSortAdapter.CommonRecordViewHolder) {
            ((CommonRecordSortAdapter.CommonRecordViewHolder) viewHolder).resetElevation();
        }
    }
}
