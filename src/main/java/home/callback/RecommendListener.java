/*
 * Callbacks from recommendation items: item, more, link, child-position, long and raw view clicks,
 * plus a shown event; childPosition indexes a child within the item.
 */
package home.callback;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

public interface RecommendListener {
    void onRecommendItemClick(RecommendData recommendData);

    void onRecommendMoreClick(RecommendData recommendData);

    void onRecommendShow(RecommendData recommendData);

    void onRecommendLinkClick(String url);

    void onRecommendLongClick(RecommendData recommendData);

    void onRecommendChildClick(RecommendData recommendData, int childPosition);

    void onRecommendViewClick(View view, RecommendData recommendData);
}
