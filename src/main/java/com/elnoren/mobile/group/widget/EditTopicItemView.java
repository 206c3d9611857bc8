package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * A topic's row in the batch editor of topic folders: the topic row of the lists, always with
 * its check box, since every row there can be picked.
 */
public class EditTopicItemView extends LinearLayout {

    public EditTopicItemView(Context context) {
        this(context, null);
    }

    public EditTopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.item_root_topic, this, true);
        View checkBox = findViewById(R.id.cb_selector);
        if (checkBox != null) {
            checkBox.setVisibility(VISIBLE);
        }
    }
}
