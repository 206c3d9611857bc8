/*
 * Header strip with a mark icon and a tips text, inflated from a layout resource into this
 * LinearLayout once XML inflation finishes. The setters return this, so calls can be chained, and
 * they need initViews to have run first, because the constructors alone leave both child views
 * null.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.elnoren.reader.R;

public class HeaderMarkLayout extends LinearLayout {
    public ImageView markIconView;
    public TextView tipsTextView;

    public HeaderMarkLayout(Context context) {
        super(context);
    }

    public HeaderMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderMarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the child layout to this view and caches its icon and text views for the setters below.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.lib_reader_epub_view_header_mark, this);
        markIconView = findViewById(R.id.markIconIv);
        tipsTextView = findViewById(R.id.headTipsTv);
    }


    /**
     * Accepts a drawable resource id and returns this for chaining.
     */
    public HeaderMarkLayout setMarkIcon(int resId) {
        markIconView.setImageResource(resId);
        return this;
    }


    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE.
     */
    public HeaderMarkLayout setMarkIconVisibility(int visibility) {
        markIconView.setVisibility(visibility);
        return this;
    }

    public HeaderMarkLayout setTipsVisibility(int visibility) {
        tipsTextView.setVisibility(visibility);
        return this;
    }

    public HeaderMarkLayout setTipsText(String text) {
        tipsTextView.setText(text);
        return this;
    }


    public HeaderMarkLayout setTipsColor(@ColorInt int color) {
        tipsTextView.setTextColor(color);
        return this;
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after this, so a HeaderMarkLayout made only in code needs
        // initViews called by hand before any setter.
        initViews();
    }
}
