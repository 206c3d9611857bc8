/*
 * Provides a fragment base that defers loading until the fragment's view exists and its
 * user-visible hint is true. The load then runs once per view lifetime through onLazyLoad. A
 * separate visible flag combines the hint with the view-created and started flags.
 * onVisibleStateChanged fires only when that combined value flips. Subclasses override these two
 * hooks, and the lifecycle overrides below keep the flags current.
 */
package com.elnoren.gallery.album.widget;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;

public class AlbumLazyFragment extends BaseFragment {

    public boolean viewCreated;
    public boolean dataLoaded;
    public boolean started;
    public boolean visibleToUser;

    /**
     * The argument is ANDed with the other flags and the current hint, so passing true can never
     * make the fragment visible by itself. Repeated calls with the same result do not fire the
     * hook again.
     */
    public final void updateVisibleState(boolean userVisibleHint) {
        boolean currentState = userVisibleHint && viewCreated && started && getUserVisibleHint();
        if (visibleToUser != currentState) {
            visibleToUser = currentState;
            onVisibleStateChanged(visibleToUser);
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public void onVisibleStateChanged(boolean visible) {

    }

    public void onLazyLoad() {

    }

    /**
     * Runs at most once until onDestroyView resets dataLoaded. The flag is set after onLazyLoad
     * returns, so isDataLoaded() still reports false inside onLazyLoad.
     */
    public void tryLazyLoad() {
        if (getUserVisibleHint() && viewCreated && !dataLoaded) {
            onLazyLoad();
            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hint may have been set before the view existed, so the load that tryLazyLoad skipped
        // then is retried here.
        viewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewCreated = false;
        // Resetting this makes the data load again when the view is created a second time.
        dataLoaded = false;
    }

    @Override
    public void onStart() {
        // Set before super.onStart(), and cleared before super.onStop() below, so the flag already
        // has its new value while the superclass runs.
        started = true;
        super.onStart();
        updateVisibleState(true);
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
        updateVisibleState(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visible state is updated before the load attempt, so onVisibleStateChanged(true)
        // runs before onLazyLoad on the first visible hint.
        updateVisibleState(isVisibleToUser);
        tryLazyLoad();
    }

}
