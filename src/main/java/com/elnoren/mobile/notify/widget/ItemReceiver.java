/*
 * A selectable row that inflates a name label and a delete icon into itself and ties their look to
 * the view's selected state. Both constructors inflate the layout first, so both fields are set
 * before setSelected can restyle them; selecting swaps in the selected background and shows the
 * delete icon, and deselecting reverts both.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 选择行view
 */

public class ItemReceiver extends RelativeLayout {

    public TextView nameView;
    public ImageView deleteView;

    public ItemReceiver(Context context) {
        super(context);
        initViews();
    }

    public ItemReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_receiver2, this);
        nameView = findViewById(R.id.tv_name);
        deleteView = findViewById(R.id.ivDelete);
    }

    @Override
    public void setSelected(boolean selected) {
        // Super runs first so the view's own selected state updates, then the two children are
        // restyled to match it.
        super.setSelected(selected);
        if (selected) {
            nameView.setBackgroundResource(R.drawable.bg_receiver_item_select);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            nameView.setBackgroundResource(R.drawable.bg_receiver_item);
            deleteView.setVisibility(View.GONE);
        }
    }

}
