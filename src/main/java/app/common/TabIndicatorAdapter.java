/*
 * Feeds a CommonNavigator tab strip: one text title per entry in tabs and a single fixed-width
 * underline indicator. Tapping a title moves the ViewPager given through setPager to that index,
 * so setPager must be called before any title can be tapped.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.util.DimensionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

@NBSInstrumented
public class TabIndicatorAdapter extends CommonNavigatorAdapter {
    /**
     * Must be non-null whenever the navigator asks for getCount or a title view.
     */
    public List<String> tabs;
    public ViewPager pager;

    public TabIndicatorAdapter(List<String> tabs) {
        this.tabs = tabs;
    }

    /**
     * Only swaps the list reference; nothing here triggers a redraw of the strip.
     */
    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setColors(Color.parseColor("#0099FF"));
        // MODE_EXACTLY gives the line the fixed 30dp width set below rather than the width of the
        // title.
        linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        linePagerIndicator.setLineHeight(DimensionUtils.dipToPx(context, 3));
        linePagerIndicator.setLineWidth(DimensionUtils.dpToPx(context, 30));
        return linePagerIndicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
        final String tab = tabs.get(index);
        simplePagerTitleView.setText(tab);
        simplePagerTitleView.setTextSize(15);
        simplePagerTitleView.setBackgroundColor(Color.TRANSPARENT);
        simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#0099FF"));
        // The index is captured per title, so each tap selects the page at that title's position.
        simplePagerTitleView.setOnClickListener(v -> onTabClicked(index, v));
        return simplePagerTitleView;
    }

    /**
     * The page switch sits between the instrumentation enter and exit calls, so it falls within
     * the recorded click.
     */
    private void onTabClicked(int index, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        pager.setCurrentItem(index);
        NBSActionInstrumentation.onClickEventExit();
    }
}
