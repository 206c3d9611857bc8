/*
 * Gives ItemTouchHelper the rules for reordering ClazzSortAdapter rows. Only ClazzViewHolder rows
 * get vertical drag flags and can serve as drop targets; every other holder is neither. An
 * accepted move is passed to the adapter by adapter position. The row's elevation is raised when a
 * drag starts and cleared in clearView when it ends. Swipe flags are zero and long-press drag is
 * off, so a drag must be started through the helper's startDrag.
 */
package com.elnoren.mobile.course.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag sorting of the class list: class rows move up and down (the drag starts from a row's
 * handle, not a long press), the divider row stays, the adapter moves the class, and the dragged
 * row is raised while it moves.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ClazzSortAdapter adapter;

    public ItemTouchHelperCallback(ClazzSortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Holders that are not class rows get no flags, so they can be neither dragged nor swiped.
        if (!(viewHolder instanceof ClazzSortAdapter.ClazzViewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Refusing any target that is not a class row keeps a dragged row from swapping with rows
        // such as the divider; returning false leaves the adapter untouched.
        if (!(target instanceof ClazzSortAdapter.ClazzViewHolder)) {
            return false;
        }
        // Positions are read at move time, because earlier moves in the same drag have already
        // shifted them.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Left empty because every swipe flag is zero, so no swipe can reach this.
     */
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
        // Idle and swipe states change nothing here; only a drag on a class row raises it.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ClazzSortAdapter.ClazzViewHolder) {
            ((ClazzSortAdapter.ClazzViewHolder) viewHolder).raiseDragElevation();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the interaction ends and undoes raiseDragElevation for class rows.
        if (viewHolder instanceof ClazzSortAdapter.ClazzViewHolder) {
            ((ClazzSortAdapter.ClazzViewHolder) viewHolder).clearDragElevation();
        }
    }
}
