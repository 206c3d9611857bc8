/*
 * Shows segmented tabs in the web toolbar at the page's request. execute parses the JSON segment
 * list and default index, then showTabs installs a tab view as the toolbar's custom title, and
 * tapping a tab runs that segment's option through the web client. Nothing is shown unless
 * setRootView has found the toolbar first.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.Segment;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.toolbar.WebTitleTabView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.R;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * h5页面分段控制器
 */
@Protocol(name = "CLIENT_SEGMENT_CONTROL")
public class SegmentControlExecutor extends BaseJsExecutor {

    public WebToolbar toolbar;
    public WebTitleTabView tabView;

    public int selectedIndex;
    /**
     * Rebuilt on each request; each segment's index is its position in the JSON array.
     */
    public List<Segment> segments = new ArrayList<>();

    public SegmentControlExecutor(Activity mActivity, WebClient webClient) {
        super(mActivity, webClient);
    }

    @Override
    public void execute(String params) {
        parseSegments(params);
        showTabs();

    }

    public final void parseSegments(String params) {
        if (params != null) {
            try {
                // Cleared first, so a failed parse leaves an empty or partial list. A missing
                // "segments" array throws and is caught, giving no tabs; a missing defaultIndex
                // gives 0.
                segments.clear();
                JSONObject json = new JSONObject(params);
                selectedIndex = json.optInt("defaultIndex");
                JSONArray btnsArray = json.optJSONArray("segments");
                for (int i = 0; i < btnsArray.length(); i++) {
                    JSONObject btnObj = (JSONObject) btnsArray.get(i);
                    Segment s = new Segment();
                    s.setTitle(btnObj.optString("title"));
                    s.setOption(btnObj.optString("option"));
                    s.setIndex(i);
                    segments.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showTabs() {
        if (toolbar != null) {
            if (tabView == null) {
                // The tab view is created once and reused, while a fresh adapter is installed on
                // every call.
                tabView = new WebTitleTabView(activity);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            toolbar.setCustomTitleView(tabView, params);
            tabView.setAdapter(new WebTitleTabView.TabAdapter() {

                @Override
                public int getTabCount() {
                    return segments == null ? 0 : segments.size();
                }

                @Override
                public int getCheckedIndex() {
                    return selectedIndex;
                }

                @Override
                public String getTabTitle(int position) {
                    return segments.get(position).getTitle();
                }

                @Override
                public void onTabSelected(int position) {
                    // The tapped segment's option string is passed unchanged to the web client.
                    webClient.executeOption(segments.get(position).getOption());
                }
            });
            tabView.updateTabs();
        }
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        toolbar = rootView
                .findViewById(R.id.web_view_fragment_toolbar);
    }


}
