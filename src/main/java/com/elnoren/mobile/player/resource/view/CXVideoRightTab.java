/*
 * Builds a right-hand side panel with two tab labels, an episode list and a scrollable
 * introduction text, all inflated from one layout. setDataList copies a VideoData's items into
 * videoItems, hands them to a VideoCollectionAdapter and builds the introduction text. A tap on a
 * list row goes from the adapter's ItemClickListener through adapterClickListener to the
 * registered SelectionListener, together with the adapter's selected index. Tapping a tab label
 * restyles both labels and swaps which of the list and the text is visible. The selection itself
 * lives in the adapter, so getSelectedPosition and setSelectedPosition delegate to it.
 */
package com.elnoren.mobile.player.resource.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧菜单栏封装
 */
public class CXVideoRightTab extends RelativeLayout {
    /**
     * Tab labels; TabClickListener compares the clicked view against these two references to
     * decide which tab to show.
     */
    public TextView menuCollection, menuIntroduction;
    public RecyclerView collectionList;
    public TextView introductionText;
    public VideoCollectionAdapter collectionAdapter;

    /**
     * Local copy of the episodes last given to setDataList, used for the count, lookups and the
     * range check in setSelectedPosition; the adapter keeps its own separate copy.
     */
    public List<VideoSeriesItem> videoItems = new ArrayList<>();

    /**
     * Receives row selections; while it is null, a tap only moves the highlight.
     */
    public SelectionListener changedListener;
    /**
     * Every constructor ends in initView, so the child views exist as soon as the panel is built.
     */
    public CXVideoRightTab(Context context) {
        super(context);
        initView(context);
    }

    public CXVideoRightTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CXVideoRightTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 获取视频视频总数量
     */
    public int getVideoCount() {
        // A null or empty list both report 0.
        if (videoItems == null || videoItems.isEmpty()) {
            return 0;
        }
        return videoItems.size();
    }
    
    /**
     * 获取指定位置的视频条目
     */
    public VideoSeriesItem getItemAt(int position) {
        if (videoItems == null) {
            return null;
        }
        // position must be in 0..getVideoCount()-1, because List.get throws outside that range.
        return videoItems.get(position);
    }
    /**
     * 获取当前位置
     */
    public int getSelectedPosition() {
        // Before the adapter exists this reports 0, which is also the adapter's initial selection.
        if (collectionAdapter == null) {
            return 0;
        }
        return collectionAdapter.getSelectedPosition();
    }

    public final void initView(Context context) {
        // Inflating with this as the root makes the layout's views children of this panel, which
        // the findViewById calls below rely on.
        View.inflate(context, R.layout.view_video_right_tab, this);
        menuCollection = findViewById(R.id.menu_collection);
        menuIntroduction = findViewById(R.id.menu_introduction);
        collectionList = findViewById(R.id.rv_collection);
        collectionList.setLayoutManager(new LinearLayoutManager(context));
        introductionText = findViewById(R.id.tv_introduction);
        // ScrollingMovementMethod lets the TextView scroll a long introduction by itself, without
        // a wrapping ScrollView.
        introductionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 绑定控件, 设置点击事件
        collectionAdapter = new VideoCollectionAdapter(context);
        // adapterClickListener is a field initializer, and those run before the constructor body,
        // so it is already set when initView runs here.
        collectionAdapter.setItemClickListener(adapterClickListener);
        collectionList.setAdapter(collectionAdapter);

        // 设置菜单点击事件
        menuCollection.setOnClickListener(new TabClickListener());
        // Each label gets its own TabClickListener; the listener keeps no state and decides only
        // from the clicked view.
        menuIntroduction.setOnClickListener(new TabClickListener());
    }
    
    /**
     * 选择更改监听
     */
    public void setChangedListener(SelectionListener listener) {
        changedListener = listener;
    }
    
    public VideoCollectionAdapter.ItemClickListener adapterClickListener = new VideoCollectionAdapter.ItemClickListener() {
        @Override
        public void onItemClick(VideoSeriesItem videoItem) {
            if (changedListener != null) {
                // The adapter stores the new selection before it calls back, so this passes the
                // tapped row's index.
                changedListener.onItemSelected(videoItem, collectionAdapter.getSelectedPosition());
            }
        }
    };

    @NBSInstrumented
    public class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The chosen tab turns white and bold, the other grey and normal, and only the
            // matching content view stays visible; the starting styles come from the layout, not
            // from here.
            if (v == menuCollection) {
                menuCollection.setTextColor(Color.parseColor("#FFFFFF"));
                menuCollection.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                menuIntroduction.setTextColor(Color.parseColor("#999999"));
                menuIntroduction.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                collectionList.setVisibility(View.VISIBLE);
                introductionText.setVisibility(View.GONE);
            } else if (v == menuIntroduction) {
                menuCollection.setTextColor(Color.parseColor("#999999"));
                menuCollection.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                menuIntroduction.setTextColor(Color.parseColor("#FFFFFF"));
                menuIntroduction.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                collectionList.setVisibility(View.GONE);
                introductionText.setVisibility(View.VISIBLE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 设置播放数据列表
     */
    public void setDataList(VideoData videoData) {
        if (videoData == null) {
            return;
        }
        // A null item list leaves the current episodes and the adapter as they were, but the
        // introduction below is still rebuilt.
        List<VideoSeriesItem> items = videoData.getItemList();
        if (items != null) {
            videoItems.clear();
            videoItems.addAll(items);
            // The adapter copies these items into its own list, so a later change to videoItems
            // shows only after another setItems call.
            collectionAdapter.setItems(videoItems);
        }
        setIntroductionText(videoData.getVideo());
    }

    /**
     * 设置简介文本
     */
    public void setIntroductionText(VideoSeriesInfo videoInfo) {
        // Lines are built in a fixed order: speaker, position and speaker introduction, each
        // ending in a newline, then the summary indented by two spaces. For example, speaker "A"
        // and summary "B" alone give "讲师：A\n  B".
        String showInfoText = "";
        if (videoInfo != null) {

            if (!TextUtils.isEmpty(videoInfo.getSpeaker())) {
                showInfoText = showInfoText + "讲师：" + videoInfo.getSpeaker() + "\n";
            }

            if (!TextUtils.isEmpty(videoInfo.getSpeakerPosition())) {
                showInfoText = showInfoText + "职位：" + videoInfo.getSpeakerPosition() + "\n";
            }

            if (!TextUtils.isEmpty(videoInfo.getSpeakerInstructors())) {
                showInfoText = showInfoText + "讲师简介：" + videoInfo.getSpeakerInstructors() + "\n";
            }

            if (!TextUtils.isEmpty(videoInfo.getSummary())) {
                showInfoText = showInfoText + "  " + videoInfo.getSummary();
            }
        }
        // trim() also turns whitespace-only text into the placeholder; the placeholder shows too
        // when videoInfo is null or every field is empty.
        if (showInfoText.trim().equals("")) {
            showInfoText = "暂无简介";
        }
        introductionText.setText(showInfoText);
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position) {
        // Positions outside the range are ignored and leave the current highlight in place.
        if (position < 0 || position > videoItems.size()) {
            return;
        }
        if (collectionAdapter != null) {
            collectionAdapter.setSelectedPosition(position);
        }
    }
    
    /**
     * Fires only when a tap moves the selection; tapping the row that is already selected never
     * reaches it.
     */
    public interface SelectionListener {
        void onItemSelected(VideoSeriesItem videoItem, int position);
    }
}
