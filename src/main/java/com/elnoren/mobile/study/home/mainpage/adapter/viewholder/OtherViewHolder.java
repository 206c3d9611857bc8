/*
 * Serves as the fallback recommendation row: it binds nothing, so its view shows only what its
 * layout defines, whatever data it gets.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

public class OtherViewHolder extends AbsHomeRecommendViewHolder {

    public OtherViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(RecommendData data) {
        //DO NOTHING
    }
}
