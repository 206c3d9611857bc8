package com.elnoren.mobile.study.home.mainpage2.sort;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag sorting of a sort list whose rows follow headerCount header views of the list: rows move up and
 * down (the drag starts from the row's handle, not a long press), the adapter moves its item (positions
 * without the headers), and a dragged row is raised while it moves.
 */
public class CommonSortItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final CommonSortAdapter adapter;
    private final int headerCount;

    public CommonSortItemTouchHelperCallback(CommonSortAdapter adapter, int headerCount) {
        this.adapter = adapter;
        this.headerCount = headerCount;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof CommonSortViewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!(target instanceof CommonSortViewHolder)) {
            return false;
        }
        return adapter.onItemMove(viewHolder.getAdapterPosition() - headerCount, target.getAdapterPosition() - headerCount);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof CommonSortViewHolder) {
            ((CommonSortViewHolder) viewHolder).raiseElevation();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof CommonSortViewHolder) {
            ((CommonSortViewHolder) viewHolder).resetElevation();
        }
    }
}
