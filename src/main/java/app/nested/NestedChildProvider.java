/*
 * Exposes the currently shown nested child RecyclerView and its position to callers.
 */
package app.nested;

import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;

public interface NestedChildProvider {

    // 当前显示的NestedChildRecyclerView
    NestedChildRecyclerView getCurNestedChildRecyclerView();

    // 当前位置
    int getCurPosition();
}
