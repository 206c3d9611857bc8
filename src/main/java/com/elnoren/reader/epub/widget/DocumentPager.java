/*
 * A RecyclerView that reports each size change to a single optional listener, passing itself as
 * the changed view, after the RecyclerView has handled the change.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class DocumentPager extends RecyclerView {

    public OnSizeChangedListener sizeChangedListener;

    public DocumentPager(Context context) {
        super(context);
    }

    public DocumentPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after super, so the view's new dimensions are already in place when
        // the listener reads them.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(this);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener){
        this.sizeChangedListener = sizeChangedListener;
    }


    public interface OnSizeChangedListener{
        void onSizeChanged2(View view);
    }
}
