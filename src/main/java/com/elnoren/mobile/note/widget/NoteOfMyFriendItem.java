/*
 * Inflates the share-header item layout into this LinearLayout and hides its count TextView at
 * once. Both constructors call initView, so countView is bound before any caller can show it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class NoteOfMyFriendItem extends LinearLayout {
    public TextView countView;

    public NoteOfMyFriendItem(Context context) {
        super(context);
        initView();
    }

    public NoteOfMyFriendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_share_header, this);
        countView = findViewById(R.id.tv_num_count);
        countView.setVisibility(GONE);
    }
}
