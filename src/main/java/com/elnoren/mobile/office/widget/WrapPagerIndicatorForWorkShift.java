package com.elnoren.mobile.office.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The selected work shift's box: the rounded fill over the selected tab's content (a whole segment
 * for SimplePagerTitleViewForWorkShift), drawn 2 dp inside it so the strip's background shows
 * round it.
 */
public class WrapPagerIndicatorForWorkShift extends WrapPagerIndicator {
    public int inset;

    public WrapPagerIndicatorForWorkShift(Context context) {
        super(context);
        inset = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        for (PositionData data : dataList) {
            data.mContentLeft += inset;
            data.mContentTop += inset;
            data.mContentRight -= inset;
            data.mContentBottom -= inset;
        }
        super.onPositionDataProvide(dataList);
    }
}
