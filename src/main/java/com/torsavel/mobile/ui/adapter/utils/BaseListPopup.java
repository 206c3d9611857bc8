package com.torsavel.mobile.ui.adapter.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup whose content view holds a list: made with its content view, size and items, it binds its
 * data, sets up the list's adapter and then its item clicks (the adapter step finds the list first).
 */
public abstract class BaseListPopup<T> extends PopupWindow {
    public Context context;
    public List<T> items;

    public BaseListPopup(View contentView, int width, int height, boolean focusable, List<T> items) {
        super(contentView, width, height, focusable);
        this.context = contentView.getContext();
        this.items = items;
        bindData();
        setupAdapter();
        setupItemClickListener();
    }

    public abstract void bindData(Object... data);

    public abstract void setupAdapter();

    public abstract void setupItemClickListener();

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }
}
