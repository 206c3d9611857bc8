/*
 * Compound header view that inflates item_group_header into itself and lets callers set an icon
 * image, text, text colour and a red count badge, and show or hide the icon area and the badge.
 * Every constructor calls initViews, so the child view fields are bound before any setter runs,
 * and the badge starts hidden until showRedCount is called.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class GroupHeader extends RelativeLayout {

    public ImageView icon;
    public TextView textView;
    public TextView redCountView;
    /**
     * Holds R.id.icon, the view that showIcon and hideIcon toggle, which is separate from the
     * ImageView icon that setIcon changes.
     */
    public View iconView;

    public GroupHeader(Context context) {
        super(context);
        initViews(context);
    }

    public GroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GroupHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setIcon(int iconRes) {
        icon.setImageResource(iconRes);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setRedCount(int redCount) {
        // The int is made into a String first because TextView.setText(int) would treat it as a
        // string resource id.
        redCountView.setText("" + redCount);
    }

    public void showRedCount() {
        redCountView.setVisibility(VISIBLE);
    }

    public void hideRedCount() {
        redCountView.setVisibility(GONE);
    }

    public void showIcon() {
        iconView.setVisibility(VISIBLE);
    }

    public void hideIcon() {
        iconView.setVisibility(GONE);
    }

    public final void initViews(Context context) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_group_header, this, true);
        iconView = row.findViewById(R.id.icon);
        icon = (ImageView) row.findViewById(R.id.iv_icon);
        textView = (TextView) row.findViewById(R.id.tv_text);
        redCountView = (TextView) row.findViewById(R.id.tv_red_count);
        redCountView.setVisibility(View.GONE);
    }
}
