package com.elnoren.core.util;

import android.view.View;

/**
 * Looks a view up below a parent view.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
