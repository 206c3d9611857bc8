package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar's own title, put in the bar's title layout in place of its built-in title view.
 */
public class MainTabTitle extends LinearLayout {
    public TextView titleView;
    public ImageView arrowView;
    public String inviteTitle;

    public MainTabTitle(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine();
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new ImageView(context);
        arrowView.setVisibility(View.GONE);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** The title of the chosen invite code (unit), shown when the home page is not in its plain mode. */
    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    /** Shows the arrow beside the title (up while the invite code list is open, down while it is closed). */
    public void setArrow(int resId) {
        arrowView.setImageResource(resId);
        arrowView.setVisibility(View.VISIBLE);
    }

    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }
}
