/*
 * Picks how each ApprovalInfo row is drawn by asking a list of delegates in order. The first
 * delegate whose matches accepts an item gives that item's view type, which is its index in
 * delegates. onCreateViewHolder and onBindViewHolder use that index to pick the same delegate
 * again.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ApprovalRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ApprovalInfo> items = new ArrayList<>();
    public List<ApprovalItemDelegate> delegates = new ArrayList<>();

    @Override
    public int getItemCount() {
        // A null items list counts as empty instead of throwing.
        return items ==null ?0: items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ApprovalInfo approvalInfo = items.get(position);
        // Earlier delegates win, so a delegate that matches broadly should be added after the
        // narrower ones.
        for (ApprovalItemDelegate d : delegates) {
            if (d.matches(approvalInfo)) {
                return delegates.indexOf(d);
            }
        }
        // Thrown when no delegate matches the item.
        throw new RuntimeException("没有找到可以处理的委托Adapter");
    }

    public void addDelegate(ApprovalItemDelegate delegateAdapter) {
        delegates.add(delegateAdapter);
    }

    public void setItems(List<ApprovalInfo> dataItems) {
        // The caller's list is kept as given, so later changes to it only show up after another
        // notify call.
        this.items = dataItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the delegate index chosen in getItemViewType, so binding uses
        // the delegate that created the holder.
        int type = holder.getItemViewType();
        ApprovalItemDelegate delegate = delegates.get(type);
        delegate.bindViewHolder(holder, position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ApprovalItemDelegate delegateAdapter = delegates.get(viewType);
        return delegateAdapter.createViewHolder(parent, viewType);
    }
}
