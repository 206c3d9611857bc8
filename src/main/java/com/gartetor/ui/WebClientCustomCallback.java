package com.gartetor.ui;

import android.view.View;

/** Told when a page shows a view full screen (e.g. a video) and when it hides it again. */
public interface WebClientCustomCallback {
    void onShowCustomView(View view);

    void onHideCustomView();
}
