/*
 * FrameLayout that inflates the search bar layout into itself during construction and keeps its
 * content view and hint text view. show and hide toggle only the inner content view, and setHint
 * writes the hint text.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class WebViewSearchBar extends FrameLayout {

    public View contentView;
    public TextView hintView;

    /**
     * All constructors chain to the three-argument one, so contentView and hintView are set
     * whichever one is used.
     */
    public WebViewSearchBar(Context context) {
        this(context, null);
    }

    public WebViewSearchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void hide() {
        // GONE means the content takes no layout space; the outer frame itself stays attached.
        contentView.setVisibility(GONE);
    }

    /**
     * Final because it is called from the constructor, so a subclass cannot override it and run
     * before its own fields are ready.
     */
    public final void initView() {
        inflate(getContext(), R.layout.web_view_search_bar, this);
        contentView = findViewById(R.id.content_view);
        hintView = (TextView) findViewById(R.id.tv_hint);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void setHint(String text){
        hintView.setText(text);
    }

}
