package app.filter;

import androidx.annotation.NonNull;

import refresh.RefreshLayout;

/**
 * Decides for each RefreshLayout whether it passes the filter.
 */
public interface ItemFilter {

    /**
     * 是否接收
     */
    boolean accept(@NonNull RefreshLayout item);
}
