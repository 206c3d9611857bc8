/*
 * Compound header row that inflates one label layout into itself and exposes its avatar, label and
 * note text through setters. All three constructors lead to the three-argument one, which stores
 * the context and calls initViews. The child fields are therefore set before any setter can run.
 * hide and show toggle only the inflated child, leaving this layout itself visible.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

public class GroupListHeader extends RelativeLayout {
    public Context context;
    public View iconView;
    public TextView labelView;
    public GroupAvatar avatar;
    public TextView noteView;
    public View containerView;

    public GroupListHeader(Context context) {
        this(context, null);
    }


    public GroupListHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The layout is inflated with a null parent and then added with MATCH_PARENT width and
     * WRAP_CONTENT height, so these params replace any root size from the XML. The four children
     * are looked up inside iconView.
     */
    public final void initViews() {
        iconView = LayoutInflater.from(context).inflate(R.layout.group_list_header_label, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(iconView, params);

        avatar = iconView.findViewById(R.id.iv_icon);
        labelView = iconView.findViewById(R.id.tv_label);
        noteView = iconView.findViewById(R.id.tv_right_arrow);
        containerView = iconView.findViewById(R.id.rlContainer);
    }

    public void hide() {
        iconView.setVisibility(GONE);
    }

    public void show() {
        iconView.setVisibility(VISIBLE);
    }

    public void setIcon(int resId) {
        avatar.setImageResource(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Any string is shown as given in the view under tv_right_arrow; nothing checks that it is a
     * number.
     */
    public void setNoteNumber(String number) {
        noteView.setText(number);
    }

    /**
     * TextView.setTextSize(float) uses sp units, so the int is read as sp.
     */
    public void setTextSize(int sp) {
        labelView.setTextSize(sp);
    }
}
