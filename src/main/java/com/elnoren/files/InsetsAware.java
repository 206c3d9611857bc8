/*
 * Contract for components that expose window insets as LiveData. Its static map links each owner
 * to its insets stream, and WindowInsetsHelper fills that map when it attaches a view.
 */
package com.elnoren.files;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.HashMap;

public interface InsetsAware {
    class Insets2 {
        public final Rect rect = new Rect();
    }

    HashMap<InsetsAware, MediatorLiveData<Insets2>> insetsByOwner = new HashMap<>();

    @Nullable
    LiveData<Insets2> getInsetsLiveData();

    void attachToView(@NonNull View view);
}
