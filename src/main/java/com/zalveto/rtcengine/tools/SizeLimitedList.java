package com.zalveto.rtcengine.tools;

import java.util.LinkedList;

public class SizeLimitedList <E> extends LinkedList<E> {
    public int mMaxSize;

    public SizeLimitedList(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        // drop the oldest entries once the limit is exceeded
        while (size() > mMaxSize) {
            // Removes from the head, so the oldest elements go first; with mMaxSize 0 or below
            // every add leaves the list empty.
            super.remove();
        }
        // Always true, even when the element just added was dropped again by the limit.
        return true;
    }
}
