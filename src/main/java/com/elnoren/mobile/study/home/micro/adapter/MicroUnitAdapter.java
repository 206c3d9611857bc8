/*
 * Shows a list of invite codes in a RecyclerView, one row per code, with the row text set from the
 * code's display name. setUnits replaces the contents of the adapter's own list and rebinds every
 * row. getItem gives position-checked access to that list. Every row uses the same layout,
 * inflated with the context passed to the constructor.
 */
package com.elnoren.mobile.study.home.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;

import java.util.ArrayList;
import java.util.List;

public class MicroUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Looks up the title TextView once per inflated row, so binding a recycled row only sets its
     * text.
     */
    public static class UnitViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public UnitViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_unit);
        }

        public void bind(InviteCode item) {
            titleView.setText(item.getDisplayname());
        }
    }

    /**
     * Created in the constructor and refilled in place by setUnits, so the adapter keeps one list
     * instance unless this public field is reassigned.
     */
    public List<InviteCode> microUnits;
    public Context context;
    public MicroUnitAdapter(Context context) {
        this.microUnits = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return microUnits == null ? 0 : microUnits.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Returns null outside 0..size-1, e.g. for -1 or for size itself, instead of throwing.
     */
    public InviteCode getItem(int position) {
        if (position >= 0 && position < microUnits.size()) {
            return microUnits.get(position);
        } else {
            return null;
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter; passing null leaves the list empty.
     */
    public void setUnits(List<InviteCode> microUnits) {
        this.microUnits.clear();
        if (microUnits != null) {
            this.microUnits.addAll(microUnits);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UnitViewHolder) {
            InviteCode item = microUnits.get(position);
            ((UnitViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        return new UnitViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_main_select_micro_unit, parent, false));
    }
}
