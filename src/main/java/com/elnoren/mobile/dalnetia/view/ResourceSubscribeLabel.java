/*
 * Clickable label row with a rounded logo, a text label and a count view, inflated from its layout
 * into this LinearLayout. A tap anywhere on the row is forwarded to a LabelClickListener if one
 * has been set.
 */
package com.elnoren.mobile.dalnetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ResourceSubscribeLabel extends LinearLayout {

    public interface LabelClickListener {
        void onLabelClick();
    }

    private View rootView;
    private TextView labelView;
    private TextView countView;
    private RoundedImageView logoView;
    private LabelClickListener listener;


    public ResourceSubscribeLabel(Context ctx) {
        this(ctx, null);
    }

    public ResourceSubscribeLabel(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public ResourceSubscribeLabel(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // inflate with a root returns that root, so rootView is this view and the whole label is
        // the tap area.
        rootView = inflate(getContext(), R.layout.resource_subscribe_label, this);
        labelView = findViewById(R.id.tv_label);
        countView = findViewById(R.id.tv_count);
        // The listener is read at tap time, so it may be set after construction; taps are ignored
        // while it is null.
        rootView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLabelClick();
            }
        });
        logoView = findViewById(R.id.iv_left);

    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    /**
     * This overloads View.setOnClickListener with another parameter type. It only stores the
     * listener; the view's own click handler stays the one installed in initView.
     */
    public void setOnClickListener(LabelClickListener listener) {
        this.listener = listener;
    }

    public void setTvLabel(String label) {
        labelView.setText(label);
    }
}
