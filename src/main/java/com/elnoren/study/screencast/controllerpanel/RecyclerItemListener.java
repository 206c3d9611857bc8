package com.elnoren.study.screencast.controllerpanel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 列表 点击监听
 */
public interface RecyclerItemListener {
    /**
     * item 点击事件
     */
    void onItemClick(RecyclerView parent, View v, int position);

    /**
     * item 长按事件
     */
    void onItemLongClick(RecyclerView parent, View view, int position);
}
