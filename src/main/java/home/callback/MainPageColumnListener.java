/*
 * Callbacks from main-page column views: taps on a column, its more link or a recommendation in
 * it, and column show or hide events.
 */
package home.callback;

import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

public interface MainPageColumnListener {
    void onColumnClick(ColumnData columnData);

    void onColumnMoreClick(ColumnData columnData);

    void onRecommendClick(RecommendData recommendData);

    void onColumnShow(ColumnData columnData);

    void onColumnHide(ColumnData columnData);
}
