/*
 * A vertical LinearLayout that inflates the item_forward_bar layout as its single child and
 * exposes its icon button and label. Both constructors run initView, so iconButton and labelView
 * are set before any call to setIconAndLabel.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ItemForwardBar extends LinearLayout  {
    public Context context;
    public View contentView;
    public Button iconButton;
    public TextView labelView;

    public ItemForwardBar(Context context) {
        super(context);
        initView(context);
    }

    public ItemForwardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates with a null root and then adds the view, so the child is attached only once.
     */
    public final void initView(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.item_forward_bar, null);
        addView(contentView);
        iconButton = contentView.findViewById(R.id.btnIcon);
        labelView = contentView.findViewById(R.id.tvLabel);
    }

    /**
     * The icon is applied as the button's background resource, not as a compound drawable.
     */
    public void setIconAndLabel(int resId, String label) {
        iconButton.setBackgroundResource(resId);
        labelView.setText(label);
    }

}
