/*
 * Inflates a search-bar layout into this FrameLayout, keeps references to its text view, outer
 * container and center container, and paints them for a theme mode and a style. Each constructor
 * calls init, which inflates the layout, looks up the views and then calls applyMode. At that
 * point the mode is still its default of 0. applyMode reads colors and drawables through
 * ThemeUtils keyed by the mode. The style field picks between two background schemes. setStyle
 * repaints at once, while setMode only stores the value.
 */
package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartetor.R;
import com.gartetor.util.ThemeUtils;

public class SearchBar extends FrameLayout {
    public TextView searchText;
    public View container;
    public View centerContainer;
    /**
     * Theme mode passed to every ThemeUtils lookup in applyMode; it stays 0 until setMode or
     * applyMode assigns it.
     */
    public int mode;
    /**
     * A value of 1 selects the fixed-color branch in applyMode, and any other value, including the
     * default 0, selects the themed-drawable branch.
     */
    public int style;

    public SearchBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        View.inflate(context, R.layout.widget_search_bar, this);
        searchText = (TextView) findViewById(R.id.tvSearchText);
        container = findViewById(R.id.container);
        centerContainer = findViewById(R.id.cneterContainer);
        // Paints the views with the current mode so the bar is styled even if no caller ever sets
        // a mode.
        applyMode(mode);
    }

    public void setSearchText(CharSequence searchText) {
        // searchText stays null only if the inflated layout has no view with that id, so the
        // setter then does nothing.
        if (this.searchText == null) return;
        this.searchText.setText(searchText);
    }

    public void setSearchText(int resId) {
        if (searchText == null) return;
        searchText.setText(resId);
    }

    public void setMode(int mode) {
        // Only stores the mode and does not repaint; a later applyMode or setStyle call is needed
        // for it to show.
        this.mode = mode;
    }

    public void setStyle(int style) {
        this.style = style;
        // Reapplies the stored mode so the new style takes effect immediately.
        applyMode(mode);
    }

    public void hideContainer() {
        container.setVisibility(GONE);
    }


    public void showContainer() {
        container.setVisibility(VISIBLE);
    }

    public void setContainerColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setCenterContainerResource(int resId) {
        centerContainer.setBackgroundResource(resId);
    }

    public void setCenterContainerColor(int color) {
        this.centerContainer.setBackgroundColor(color);
    }

    public void setViewlineVisible(int visibility) {
    }

    public void applyMode(int mode) {
        this.mode = mode;
        searchText.setTextColor(ThemeUtils.getColor(getContext(), R.color.CommentSearchTextColor, mode));
        // Style 1 uses a constant container color plus a themed white search drawable; otherwise
        // both backgrounds come from themed drawables.
        if (style == 1) {
            container.setBackgroundColor(0xfff9f9f9);
            centerContainer.setBackgroundResource(ThemeUtils.getDrawableRes(getContext(), R.drawable.search_bg_white, mode));
        } else {
            container.setBackgroundResource(ThemeUtils.getDrawableRes(getContext(), R.drawable.search_bar_rect_bg_1, mode));
            centerContainer.setBackgroundResource(ThemeUtils.getDrawableRes(getContext(), R.drawable.search_bg_night, mode));
        }

    }

    public void setCenterContainerMargin(int top, int right, int bottom, int left) {
        // The cast requires the center container's current layout params, when present, to be
        // MarginLayoutParams.
        MarginLayoutParams layoutParams = (MarginLayoutParams) centerContainer.getLayoutParams();
        if (layoutParams == null) {
            // If the view has no params yet, it falls back to full width and wrap-content height
            // so the margins have something to attach to.
            layoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // The arguments arrive in top, right, bottom, left order, not the left-first order Android
        // uses elsewhere.
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        layoutParams.leftMargin = left;
        centerContainer.setLayoutParams(layoutParams);
    }
}
