/*
 * Compound row that inflates its own layout in either constructor, then looks up the add-member
 * area, label, divider and description. All fields are ready as soon as the constructor returns,
 * so the text setters can be called immediately.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

public class ItemFriendMember extends LinearLayout {

    public View addMemberView;
    public TextView labelText;
    public TextView descriptionText;
    public View lineNext;

    public ItemFriendMember(Context context) {
        super(context);
        initView();
    }

    public ItemFriendMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout.
        // That is why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_add_friend_member, this);
        addMemberView = findViewById(R.id.add_member);
        labelText = (TextView) findViewById(R.id.tv_label);
        lineNext = findViewById(R.id.v_line_next);
        descriptionText = (TextView) findViewById(R.id.tv_discription);
    }

    public void setDiscription(String discription) {
        descriptionText.setText(discription);
    }

    public void setLabel(String label) {
        labelText.setText(label);
    }
}
