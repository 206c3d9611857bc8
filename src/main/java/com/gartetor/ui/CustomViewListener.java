package com.gartetor.ui;

import android.view.View;

/** Told when a web page shows a custom (full-screen) view, such as a playing video, and when it hides it. */
public interface CustomViewListener {
    void onCustomViewShown(View view);

    void onCustomViewHidden();
}
