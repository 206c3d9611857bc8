/*
 * Maps list items to view types, and view types to layout resource IDs, for a list adapter.
 * Layouts are registered either one type at a time or as a numbered batch, and mixing the two
 * styles throws.
 */
package app.layouts;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;

import java.util.List;

public abstract class LayoutTypeMapper<T> {

    public static final int NO_TYPE = -255;
    public boolean hasMultipleLayouts;
    public boolean hasSingleLayout;
    public SparseIntArray layoutIds;

    public LayoutTypeMapper() {

    }

    public LayoutTypeMapper(SparseIntArray layoutIds) {
        this.layoutIds = layoutIds;
    }

    /**
     * A null item yields NO_TYPE instead of being passed to the subclass.
     */
    public final int getItemType(List<T> data, int position) {
        T item = data.get(position);
        return item != null ? getItemViewType(item) : NO_TYPE;
    }

    public abstract int getItemViewType(T item);

    public final void putLayout(int type, @LayoutRes int layoutId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(type, layoutId);
    }

    public final void checkNotMixed(boolean isMixed) {
        if (isMixed) {
            throw new RuntimeException("Don't mess two register mode");
        }
    }

    /**
     * Returns -404 for a type that has no registered layout.
     */
    public final int getLayoutId(int type) {
        int layoutId = layoutIds.get(type, -404);
        return layoutId;
    }

    /**
     * 为指定的ViewType注册对应的Layout
     *
     * @param viewType 每种Item的ViewType
     * @param layoutId 每种Item对应的LayoutId
     * @return 当前对象
     */
    public LayoutTypeMapper setSingleLayout(int viewType, @LayoutRes int layoutId) {
        hasSingleLayout = true;
        checkNotMixed(hasMultipleLayouts);
        putLayout(viewType, layoutId);
        return this;
    }

    /**
     * Each layout's array index becomes its view type: setMultiLayouts(a, b) maps 0 to a and 1 to
     * b. The flag is set before the check, so calling this after setSingleLayout throws.
     */
    public LayoutTypeMapper setMultiLayouts(@LayoutRes int... layoutIds) {
        hasMultipleLayouts = true;
        checkNotMixed(hasSingleLayout);
        for (int i = 0, count = layoutIds.length; i < count; ++i) {
            putLayout(i, layoutIds[i]);
        }
        return this;
    }
}
