/*
 * Stores a view's system window insets in the shared InsetsAware map, so an owner's LiveData
 * receives a new Rect each time insets are applied to that view.
 */
package com.elnoren.files;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

public final class WindowInsetsHelper {
    @Nullable
    public static LiveData<InsetsAware.Insets2> getInsets(InsetsAware owner) {
        return InsetsAware.insetsByOwner.get(owner);
    }

    public static void attachInsetsListener(InsetsAware owner, @NonNull View view) {
        // Only the first attach for an owner registers a listener; later calls return here even
        // with a different view, so the owner keeps reporting the first view's insets.
        if (InsetsAware.insetsByOwner.containsKey(owner)) return;
        InsetsAware.insetsByOwner.put(owner, new MediatorLiveData<>());
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            // A fresh Insets2 is built on each dispatch, so observers never see an object they
            // already received change afterwards.
            InsetsAware.Insets2 rect = new InsetsAware.Insets2();
            rect.rect.left = insets.getSystemWindowInsetLeft();
            rect.rect.top = insets.getSystemWindowInsetTop();
            rect.rect.right = insets.getSystemWindowInsetRight();
            rect.rect.bottom = insets.getSystemWindowInsetBottom();
            MutableLiveData<InsetsAware.Insets2> data = InsetsAware.insetsByOwner.get(owner);
            if (data != null) data.setValue(rect);
            // The insets are returned unchanged, which leaves them available to the rest of the
            // dispatch.
            return insets;
        });
    }
}
