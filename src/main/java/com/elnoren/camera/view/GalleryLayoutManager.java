package com.elnoren.camera.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout of the taken-pictures strip: a linear layout that also tells which visible item sits
 * nearest the middle (GalleryRecyclerView draws that one on top).
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    /** The adapter position of the visible item whose centre is nearest the strip's centre. */
    public int getCenterVisiblePosition() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int center = horizontal ? getWidth() / 2 : getHeight() / 2;
        int best = findFirstVisibleItemPosition();
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            int childCenter = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            int distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }
}
