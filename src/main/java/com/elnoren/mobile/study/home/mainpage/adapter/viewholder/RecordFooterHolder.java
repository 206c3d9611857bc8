/*
 * Holds the one text view of a record list footer row, looked up by id once when the holder is
 * created.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;

public class RecordFooterHolder extends RecyclerView.ViewHolder {
    public TextView contentView;
    public RecordFooterHolder(View itemView) {
        super(itemView);
        contentView = (TextView)itemView.findViewById(R.id.tv_content);
    }
}
