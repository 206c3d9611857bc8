package com.elnoren.mobile.coverFlow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps each item view in a ReflectionLayout configured from the parent FancyCoverFlow. Subclasses
 * supply only the inner content.
 */
public abstract class CoverFlowItemAdapter extends BaseAdapter {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The parent must be a FancyCoverFlow. Any other parent fails with a ClassCastException.
        final FancyCoverFlow coverFlow = (FancyCoverFlow) parent;

        ReflectionLayout layout;
        View contentView;
        // A recycled view is the ReflectionLayout built here. Its old child is offered for reuse
        // and then detached, because addView rejects a view that still has a parent.
        if (convertView != null) {
            layout = (ReflectionLayout) convertView;
            contentView = layout.getChildAt(0);
            layout.removeAllViews();
        } else {
            layout = new ReflectionLayout(parent.getContext());
            layout.setGravity(Gravity.CENTER);

            contentView = null;
        }
        // fill the layout
        View childView = getCoverFlowItem2(position, contentView, parent);
        if (childView == null) {
            throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
        }

        // Reflection settings are copied on every bind. Gap and ratio are applied only while
        // reflection is on.
        final boolean reflectionEnabled = coverFlow.isReflectionEnabled();
        layout.setReflection(reflectionEnabled);
        if (reflectionEnabled) {
            layout.setReflectionGap(coverFlow.getReflectionGap());
            layout.setReflectionRatio(coverFlow.getReflectionRatio());
        }

        layout.setLayoutParams(new FancyCoverFlow.CoverFlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(childView);

        return layout;
    }

    /**
     * Get the view to display at the given position inside the CoverFlow.
     *
     * @param position    The position of the item
     * @param reuseableView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param viewGroup     The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position
     */
    public abstract View getCoverFlowItem2(int position, View reuseableView, ViewGroup viewGroup);
}
