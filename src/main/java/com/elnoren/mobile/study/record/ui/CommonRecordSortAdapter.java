/*
 * Backs a reorderable, checkable list of ResourceLog records in which adapter position 0 is a
 * divider row and each later position p shows records[p - 1]. onBindViewHolder fills a
 * CommonRecordViewHolder, wires its checkbox to the ItemCheckListener with the index shifted back
 * by one, and lets a tap anywhere on the row toggle that checkbox. A touch-down on a row's sort
 * icon hands the holder to ItemDragListener.onStartDrag. moveItem takes two adapter positions,
 * swaps the records' order numbers and list entries, and notifies the RecyclerView. The records
 * list is the caller's own list, and moveItem changes it in place.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class CommonRecordSortAdapter extends RecyclerView.Adapter {
    /**
     * View type for adapter position 0 only; getItemViewType returns TYPE_ITEM for every other
     * position.
     */
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_ITEM = 2;
    public Context context;
    /**
     * Stored by reference in the constructor, so moveItem's swaps change the caller's list. It may
     * be null, in which case getItemCount still reports the divider row.
     */
    public List<ResourceLog> records;

    /**
     * Callbacks for drag reordering: onStartDrag fires on a touch-down on a row's sort icon, and
     * showRightAction fires after each move that moveItem accepts.
     */
    public interface ItemDragListener {
        void onStartDrag(CommonRecordViewHolder viewHolder);

        void showRightAction();
    }

    public ItemDragListener dragListener;

    /**
     * Lets the owner keep check state outside the views; both methods receive the index into
     * records, which is the adapter position minus one.
     */
    public interface ItemCheckListener {
        boolean isChecked(ResourceLog record, int position);

        void onCheckChanged(ResourceLog record, int position, boolean isChecked);
    }

    public ItemCheckListener checkListener;

    public CommonRecordSortAdapter(Context context, List<ResourceLog> records) {
        this.context = context;
        this.records = records;
    }

    public void setDragListener(ItemDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setCheckListener(ItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Example: 3 records give 4 rows at positions 0 to 3, and a null list gives just the divider.
     */
    @Override
    public int getItemCount() {
        // 第一个item是分割线占位
        return (records != null) ? records.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_DIVIDER;
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommonRecordViewHolder) {
            CommonRecordViewHolder commonHolder = (CommonRecordViewHolder) holder;
            // Position 1 maps to records[0]; only item holders reach here, because position 0
            // always gets a divider holder.
            ResourceLog record = records.get(position - 1);
            // Recycled holders may still carry visibility from an earlier bind, so each optional
            // view is reset before bindResource fills it. The sort icon is hidden when getSpeTop()
            // is 1, and moveItem also refuses to move onto such a row.
            commonHolder.logoImage.setVisibility(View.GONE);
            commonHolder.createTagView.setVisibility(View.GONE);
            commonHolder.videoTagIcon.setVisibility(View.GONE);
            commonHolder.titleText.setVisibility(View.GONE);
            commonHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            commonHolder.tagIcon.setVisibility(View.GONE);
            commonHolder.contentText.setVisibility(View.GONE);
            commonHolder.optionIcon.setVisibility(record.getSpeTop() == 1 ? View.GONE : View.VISIBLE);
            commonHolder.tagView.setVisibility(View.GONE);
            commonHolder.bindResource(record, position);
            // Records that ResourceOpenHelper says should not open normally show a fixed icon
            // instead of a checkbox, and toggleCheck ignores a hidden checkbox, so a row tap
            // cannot check them.
            if (!ResourceOpenHelper.shouldOpenNormally(record)) {
                commonHolder.leftOptionIcon.setImageResource(R.drawable.ic_record_manager_not_delete);
                commonHolder.leftOptionIcon.setVisibility(View.VISIBLE);
                commonHolder.getCheckBox().setVisibility(View.GONE);
            } else {
                commonHolder.getCheckBox().setVisibility(View.VISIBLE);
                commonHolder.leftOptionIcon.setVisibility(View.GONE);
            }
            commonHolder.secondTagIcon.setImageResource(R.drawable.ic_main_common_record_top);
            // The top marker shows only when getTopSign() equals 2.
            commonHolder.secondTagIcon.setVisibility(record.getTopSign() == 2 ? View.VISIBLE : View.GONE);
            // The listener is cleared before setChecked, so restoring the stored state on a
            // recycled holder does not report a change through onCheckChanged.
            commonHolder.getCheckBox().setOnCheckedChangeListener(null);
            commonHolder.getCheckBox().setChecked(checkListener != null && checkListener.isChecked(record, position - 1));
            // onItemChecked subtracts one from this position before calling the listener, matching
            // the index used by isChecked above.
            commonHolder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(record, position, buttonView, isChecked));
            commonHolder.itemView.setOnClickListener((v) -> toggleCheck(commonHolder, v));
        }
    }

    private void onItemChecked(ResourceLog record, int position, CompoundButton buttonView, boolean isChecked) {
        if (checkListener != null) {
            checkListener.onCheckChanged(record, position - 1, isChecked);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            return new CommonRecordDividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_sort_divider, parent, false));
        }
        // Every view type except TYPE_DIVIDER uses the recent-record row layout.
        return new CommonRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false));
    }

    public class CommonRecordViewHolder extends RecordViewHolder {
        public TextView tagView;
        public CheckBox checkBox;

        public CommonRecordViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_tag);
            checkBox = itemView.findViewById(R.id.cb_select);
            // The inherited optionIcon becomes the drag handle, with a sort image and no padding.
            optionIcon.setImageResource(R.drawable.ic_sort_36dp);
            optionIcon.setPadding(0, 0, 0, 0);
            initDragTouch();
        }

        public final void initDragTouch() {
            optionIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Drag starts on touch-down. Returning false leaves the event free to reach
                    // other handlers.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (dragListener != null) {
                            dragListener.onStartDrag(CommonRecordViewHolder.this);
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void resetElevation() {
            // translationZ is in pixels: elevate raises the row to 10 and resetElevation returns
            // it to 0.
            itemView.setTranslationZ(0);
        }

        @Override
        public void elevate() {
            itemView.setTranslationZ(10);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    public class CommonRecordDividerViewHolder extends RecyclerView.ViewHolder {

        public CommonRecordDividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Converts adapter positions to record indices by subtracting one. The move is refused when
     * either index is negative, when the target has getSpeTop() 1, or when the two records have
     * different getTopSign() values. Example: moving position 2 to position 3 swaps records[1] and
     * records[2], notifies the move and calls showRightAction.
     */
    public void moveItem(int fromPosition, int toPosition) {
        int fromIndex = fromPosition - 1;
        if (fromIndex < 0 || fromIndex > records.size()) return;
        int toIndex = toPosition - 1;
        if (toIndex < 0 || toIndex > records.size()) return;
        ResourceLog from = records.get(fromIndex);
        ResourceLog to = records.get(toIndex);
        if (to.getSpeTop() == 1) return;
        if (from.getTopSign() != to.getTopSign()) return;
        // Order numbers are swapped along with the list slots, so each order number stays with its
        // slot, not with its record.
        int temp = from.getOrderNumber();
        from.setOrderNumber(to.getOrderNumber());
        to.setOrderNumber(temp);
        Collections.swap(records, fromIndex, toIndex);
        notifyItemMoved(fromPosition, toPosition);
        if (dragListener != null) {
            dragListener.showRightAction();
        }
    }

    /**
     * Flips the checkbox only while it is visible; setChecked then fires the listener set in
     * onBindViewHolder. The enter and exit calls bracket the click for tracing.
     */
    public static void toggleCheck(CommonRecordViewHolder holder, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (holder.getCheckBox() != null && holder.getCheckBox().getVisibility() == View.VISIBLE) {
            holder.getCheckBox().setChecked(!holder.getCheckBox().isChecked());
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
