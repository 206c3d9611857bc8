/*
 * Builds a two-tab panel that shows either a list of videos or the introduction text of the
 * selected video. initView inflates the layout, attaches a VideoCollectionAdapter to the
 * RecyclerView and gives both tab headers click handlers. setDataList copies the items into
 * dataList and passes that list to the adapter. Choosing an item, by a tap through
 * itemSelectListener or by setSelectedPosition, updates the introduction text; only taps also
 * notify the ChangedListener. The tab headers switch which of the list and the text is visible.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合列表、简介Tab
 * 课程的视频列表和简介合并
 */
public class CXVideoRightTab extends RelativeLayout {

    public TextView collectionMenu;
    public TextView introductionMenu;
    public RecyclerView collectionList;
    public TextView introductionText;
    public VideoCollectionAdapter collectionAdapter;
    /**
     * Owned list whose contents setDataList replaces in place, so the adapter always receives this
     * same list instance.
     */
    public List<VideoItem> dataList = new ArrayList<>();
    /**
     * Optional; while null, taps only update the introduction text.
     */
    public ChangedListener changedListener;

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
     * Called from every constructor; the later methods use these views without null checks, so the
     * layout must provide all four ids.
     */
    public final void initView(Context context) {
        inflate(context, R.layout.view_video_right_tab, this);
        collectionMenu = findViewById(R.id.menu_collection);
        introductionMenu = findViewById(R.id.menu_introduction);
        collectionList = findViewById(R.id.rv_collection);
        collectionList.setLayoutManager(new LinearLayoutManager(context));
        introductionText = findViewById(R.id.tv_introduction);
        // Lets the TextView scroll a long introduction by itself instead of needing a surrounding
        // scroll container.
        introductionText.setMovementMethod(ScrollingMovementMethod.getInstance());

        collectionAdapter = new VideoCollectionAdapter(context);
        // itemSelectListener is already set here because field initializers run after super(...)
        // and before the constructor body that calls initView.
        collectionAdapter.setItemClickListener(itemSelectListener);
        collectionList.setAdapter(collectionAdapter);
        // Each header gets its own listener instance; onClick tells them apart by comparing the
        // clicked view with the stored fields.
        collectionMenu.setOnClickListener(new TabClickListener());
        introductionMenu.setOnClickListener(new TabClickListener());
    }

    public VideoCollectionAdapter.VideoClickListener itemSelectListener = new VideoCollectionAdapter.VideoClickListener() {
        @Override
        public void onVideoClick(VideoItem videoItem) {
            setIntroductionText(videoItem);
            if (changedListener != null) {
                // The position is read back from the adapter rather than worked out from the
                // tapped item.
                changedListener.onItemChanged(videoItem, collectionAdapter.getSelectedPosition());
            }
        }
    };

    public void setChangedListener(ChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * A null argument is ignored and keeps the current list. An empty list clears the rows but
     * leaves the introduction text unchanged. Otherwise the text comes from the adapter's current
     * selection, so if position 2 was selected before data arrived, item 2's introduction is
     * shown.
     */
    public void setDataList(List<VideoItem> videoItems) {
        if (videoItems != null) {
            this.dataList.clear();
            this.dataList.addAll(videoItems);
            this.collectionAdapter.setVideoItems(dataList);
            if (!dataList.isEmpty()) {
                VideoItem videoItem = dataList.get(collectionAdapter.getSelectedPosition());
                setIntroductionText(videoItem);
            }
        }
    }

    public void setIntroductionText(VideoItem videoItem) {
        if (videoItem != null) {
            this.introductionText.setText(videoItem.getIntroduction());
        }
    }

    /**
     * Accepts positions within the list; position 0 is also accepted while the list is empty so the
     * adapter selection can be set before data arrives.
     */
    public void setSelectedPosition(int selectedPosition) {
        // With 3 items, positions 0 to 2 pass. With an empty list only 0 passes, and then only the
        // adapter is updated, because the isEmpty check below skips the lookup.
        if (selectedPosition >= 0 && (selectedPosition < this.dataList.size() || selectedPosition == 0)) {
            if (collectionAdapter != null) {
                collectionAdapter.setSelectedPosition(selectedPosition);
            }
            if (dataList != null && !dataList.isEmpty()) {
                VideoItem videoItem = dataList.get(selectedPosition);
                setIntroductionText(videoItem);
            }
        }
    }

    /**
     * Restyles both headers so the chosen one is white and bold and the other uses the second
     * color in normal weight, then shows only the matching content view.
     */
    @NBSInstrumented
    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the whole handler, including clicks on views that
            // match neither header.
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == collectionMenu) {
                collectionMenu.setTextColor(Color.WHITE);
                collectionMenu.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                introductionMenu.setTextColor(Color.parseColor("#999999"));
                introductionMenu.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // 显示列表
                collectionList.setVisibility(VISIBLE);
                introductionText.setVisibility(GONE);
            } else if (v == introductionMenu) {
                collectionMenu.setTextColor(Color.parseColor("#999999"));
                collectionMenu.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                introductionMenu.setTextColor(Color.WHITE);
                introductionMenu.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                collectionList.setVisibility(GONE);
                introductionText.setVisibility(VISIBLE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Called only for taps in the list; setDataList and setSelectedPosition never invoke it.
     */
    public interface ChangedListener {

        void onItemChanged(VideoItem videoItem, int position);
    }
}
