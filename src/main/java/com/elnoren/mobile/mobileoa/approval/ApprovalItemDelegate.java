/*
 * Defines one kind of approval row for a list. matches picks the items the row kind handles,
 * createViewHolder builds the view, and bindViewHolder fills it for one item.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ApprovalItemDelegate {

    boolean matches(ApprovalInfo data);

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(RecyclerView.ViewHolder holder, int position, ApprovalInfo itemData);
}
