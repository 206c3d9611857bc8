/*
 * Keeps a single floating view for an active content share as an enum singleton, together with a
 * copy of its PushParams. initFloatView creates the view once and shows it, hideFloatView and
 * showFloatView collapse or expand it, and releaseFloatView removes it and clears the params.
 * isScreening is true between creation and release, and mLock guards the stored params.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

public enum ContentScreenFloatManager {

    INSTANCE;

    private FloatScreenView mFloatView;
    private final Object mLock = new Object();

    private PushParams mPushParams;

    public PushParams getPushParams() {
        synchronized (mLock) {
            // Returns a new PushParams built from the stored one, so callers cannot change the
            // stored instance; it is null before any init and after release.
            return mPushParams != null ? new PushParams(mPushParams) : null;
        }
    }

    public void initFloatView(Context context, PushParams pushParams) {
        if (mFloatView == null) {
            if (pushParams != null) {
                synchronized (mLock) {
                    mPushParams = new PushParams(pushParams);
                }
            }

            mFloatView = new FloatScreenView(context);
            // Tapping finish collapses the view and opens ContentScreenFinishActivity with the
            // params from the call that created the view.
            mFloatView.setOnFinishListener(() -> {
                mFloatView.collapseDelayed();

                Intent intent = new Intent(mFloatView.getContext(), ContentScreenFinishActivity.class);
                intent.putExtra(ContentScreenFinishActivity.EXTRA_PUSH_PARAMS, pushParams);
                mFloatView.getContext().startActivity(intent);
            });
        }

        mFloatView.show();
    }

    public boolean isScreening() {
        return mFloatView != null;
    }

    public void hideFloatView() {
        if (mFloatView != null) {
            mFloatView.collapseDelayed();
        }
    }

    public void showFloatView() {
        if (mFloatView != null) {
            mFloatView.expand();
        }
    }

    public void releaseFloatView() {
        if (mFloatView != null) {
            mFloatView.setOnFinishListener(null);
            mFloatView.removeDelayed();
            mFloatView = null;

            synchronized (mLock) {
                mPushParams = null;
            }
        }
    }
}
