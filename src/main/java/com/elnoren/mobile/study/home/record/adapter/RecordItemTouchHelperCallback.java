package com.elnoren.mobile.study.home.record.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.study.record.ui.RecordViewHolder;

import app.util3.PairRangeCheck;

/**
 * Drag sorting of a record list whose rows follow headerCount header views: record rows move up
 * and down (the drag starts from the row's handle, not a long press) and the adapter decides and
 * makes the move (positions without the headers).
 */
public class RecordItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public final PairRangeCheck adapter;
    public final int headerCount;

    public RecordItemTouchHelperCallback(PairRangeCheck adapter, int headerCount) {
        this.adapter = adapter;
        this.headerCount = headerCount;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof RecordViewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!(target instanceof RecordViewHolder)) {
            return false;
        }
        return adapter.isWithin(viewHolder.getAdapterPosition() - headerCount, target.getAdapterPosition() - headerCount);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
