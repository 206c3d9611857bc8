package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The row of a topic in the topic lists (item_root_topic, item_sub_topic). In choice mode the
 * row shows its check box so topics can be picked for batch actions.
 */
public class TopicRootItemView extends LinearLayout {
    private boolean choiceModel;

    public TopicRootItemView(Context context) {
        super(context);
    }

    public TopicRootItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
        View checkBox = findViewById(R.id.cb_selector);
        if (checkBox != null) {
            checkBox.setVisibility(choiceModel ? View.VISIBLE : View.GONE);
        }
    }
}
