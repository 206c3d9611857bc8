package com.elnoren.mobile.fragment;

import androidx.fragment.app.FragmentManager;

/**
 * What a list page tells its load-state page: loading, failed (tap to retry), or loaded (the
 * load-state page goes away). A null text shows the default one; type is the kind of load (0 for
 * the plain one).
 */
public interface LoadSateCallback {
    void loading(String text, int type);

    void loadFailed(String text, int type);

    void loadSuccess(FragmentManager fragmentManager);

    void setLoadingText(String text);
}
