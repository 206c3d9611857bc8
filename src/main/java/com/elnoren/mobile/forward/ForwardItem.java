/*
 * Vertical layout that shows one forward option as an icon button above a label. The constructors
 * inflate the header view and find its icon and label, and setData then fills them from a
 * ForwardOption. The option's available flag chooses the icon and the label color.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ForwardItem extends LinearLayout {

    /**
     * Kept so setData can resolve drawable names against this context's package.
     */
    public Context context;
    public View headerView;
    public ImageButton iconButton;
    public TextView labelView;

    public ForwardOption option;

    public ForwardItem(Context context) {
        super(context);
        initView(context);
    }

    public ForwardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Resolves a drawable by name in the app's package; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static final int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public final void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        // Inflating with a null parent means the header's XML layout params are not applied before
        // addView.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_forward_header, null);
        addView(headerView);

        iconButton = (ImageButton) headerView.findViewById(R.id.btn_icon);
        labelView = (TextView) headerView.findViewById(R.id.tv_label);
    }

    public ForwardOption getForwardOption() {
        return this.option;
    }

    /**
     * Null-safe: returns null before setData has been called.
     */
    public String getOption() {
        if (option == null) {
            return null;
        } else {
            return option.getOption();
        }
    }

    /**
     * option must not be null, since it is dereferenced at once. An available option uses its icon
     * and the #5b5a5b label color; an unavailable one uses its disabled icon and the #b3b3b3
     * color.
     */
    public void setData(ForwardOption option) {
        this.option = option;
        if (option.isAvailable()) {
            iconButton.setImageResource(getDrawableId(context, option.getIcon()));
        } else {
            iconButton.setImageResource(getDrawableId(context, option.getDisabledIcon()));
        }

        labelView.setText(option.getOption());

        if (option.isAvailable()) {
            labelView.setTextColor(Color.parseColor("#5b5a5b"));
        } else {
            labelView.setTextColor(Color.parseColor("#b3b3b3"));
        }

    }


}
