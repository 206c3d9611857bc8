package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A pager page that builds its view in onCreateLazyView and loads its content once, the first time
 * it is shown with its view made (lazyLoad); it hears when it stops being shown (onInvisible).
 */
public abstract class LazyFragment extends Fragment {

    private boolean viewCreated;
    private boolean loaded;

    public abstract View onCreateLazyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Loads the page's content; runs once, when the page is first shown. */
    public void lazyLoad() {
    }

    /** The page is no longer shown. */
    public void onInvisible() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateLazyView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadWhenShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadWhenShown();
        } else if (viewCreated) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWhenShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        loaded = false;
    }

    private void loadWhenShown() {
        if (viewCreated && !loaded && getUserVisibleHint() && isAdded()) {
            loaded = true;
            lazyLoad();
        }
    }
}
