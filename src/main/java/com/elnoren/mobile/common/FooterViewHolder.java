/*
 * Holds a footer row view for a RecyclerView adapter and adds nothing to the base ViewHolder.
 */
package com.elnoren.mobile.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView使用的footerViewHolder
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

}
