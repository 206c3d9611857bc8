/*
 * Single-method predicate deciding whether a given RefreshLayout is accepted.
 */
package app.filter;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface ItemFilter {

    /**
     * 是否接收
     */
    boolean accept(@NonNull RefreshLayout item);
}
