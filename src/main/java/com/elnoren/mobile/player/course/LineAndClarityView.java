/*
 * Shows two grids of choices for a course video: the playback lines, and the clarities within the
 * selected line, both built from the video's line beans. setVideoData groups the beans by line and
 * then by clarity into lineClarityMap, picks a starting line from a per-account stored network
 * type, and fills both adapters. The click listeners installed by initViews then read that shared
 * map to swap the clarity list or to resolve the chosen bean. Resolved choices are reported
 * through OnVideoLineChangeListener, and picking a line also stores its network type for the next
 * setVideoData.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.EncryptedSharedPreferences;
import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineAndClarityView extends RelativeLayout {
    public RecyclerView lineRecycler;
    public RecyclerView clarityRecycler;
    public VideoLineClarityAdapter lineAdapter;
    public VideoLineClarityAdapter clarityAdapter;
    /**
     * Outer keys are line names and inner keys are clarity labels, both kept in first-seen order.
     * The click listeners and getCurrentClarity look up beans here, so it must be filled before
     * any selection can resolve.
     */
    public Map<String, Map<String, VideoLineBean>> lineClarityMap = new LinkedHashMap<>();

    /**
     * Prefix of the preference file name; the account's puid is appended so each account keeps its
     * own stored default line.
     */
    public static final String coursePlayerPrefix = "course_player_";
    /**
     * Key for the network type of the last line picked in the line grid; setVideoData reads it
     * with -1 when nothing is stored.
     */
    public static final String defaultLineKey = "default_line";
    public OnVideoLineChangeListener changeListener;

    public LineAndClarityView(Context context) {
        this(context, null);
    }

    public LineAndClarityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineAndClarityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are inflated and both grids are wired here, so every constructor leaves the
        // adapters ready before any setter runs.
        initViews(context);
    }

    /**
     * Groups beans by getLine and then by getPx, keeping first-seen order at both levels. For
     * beans (A,720), (A,1080), (B,720) the result is {A:{720,1080}, B:{720}}. A second bean with
     * the same line and px replaces the first but keeps its place. A null or empty list gives an
     * empty map, never null.
     */
    public final Map<String, Map<String, VideoLineBean>> buildLineClarityMap(List<VideoLineBean> items) {
        Map<String, Map<String, VideoLineBean>> lineClarityMap = new LinkedHashMap<>();
        if (items == null || items.size() == 0) {
            return lineClarityMap;
        }
        for (VideoLineBean bean : items) {
            if (lineClarityMap.containsKey(bean.getLine())) {
                Map<String, VideoLineBean> clarityMap = lineClarityMap.get(bean.getLine());
                clarityMap.put(bean.getPx(), bean);
            } else {
                Map<String, VideoLineBean> clarityMap = new LinkedHashMap<>();
                clarityMap.put(bean.getPx(), bean);
                lineClarityMap.put(bean.getLine(), clarityMap);
            }
        }
        return lineClarityMap;
    }

    /**
     * Takes the larger of the two counts and clamps it to 1..3. For example, counts (2,5) give 3,
     * (2,1) give 2 and (0,0) give 1.
     */
    public final int spanCountFor(int lineCount, int clarityCount) {
        int spanCount = clarityCount > lineCount ? clarityCount : lineCount;
        if (spanCount <= 1) {
            return 1;
        } else if (spanCount <= 2) {
            return 2;
        } else {
            return 3;
        }
    }

    public final void initViews(Context context) {
        View.inflate(context, R.layout.view_course_video_line_clarity, this);
        // Both grids use a fixed three-column layout.
        int spanCount = 3;
        lineRecycler = findViewById(R.id.rv_video_line);
        lineRecycler.setLayoutManager(new GridLayoutManager(context, spanCount));
        int rowSpace = (int) DimensionUtils.dpToPx(getContext(), 16);
        int columnSpace = (int) DimensionUtils.dpToPx(getContext(), 14);
        // One decoration instance is added to both grids, giving 16dp between rows and 14dp
        // between columns.
        GridItemSpacingDecoration itemSpacingDecoration = new GridItemSpacingDecoration(spanCount, rowSpace, columnSpace, false);
        lineRecycler.addItemDecoration(itemSpacingDecoration);

        clarityRecycler = findViewById(R.id.rv_clarity);
        clarityRecycler.setLayoutManager(new GridLayoutManager(context, spanCount));
        clarityRecycler.addItemDecoration(itemSpacingDecoration);

        lineAdapter = new VideoLineClarityAdapter(getContext());
        lineAdapter.setItemClickListener(new VideoLineClarityAdapter.OnClarityItemClickListener() {
            @Override
            public void onItemClick(int position, String item) {
                // The clicked line's clarities replace the clarity grid. setItems keeps the
                // previous clarity index when it still fits the new list and falls back to 0
                // otherwise, so the same index carries across lines where possible.
                ArrayList<String> clarities = new ArrayList<>(lineClarityMap.get(item).keySet());
                clarityAdapter.setItems(clarities);
                String clarity = clarityAdapter.getSelectedItem();
                if (clarity != null) {
                    Map<String, VideoLineBean> map = lineClarityMap.get(item);
                    VideoLineBean bean = map != null ? map.get(clarity) : null;
                    // The bean's network type is stored under the per-account key only when a
                    // listener is set, so the next setVideoData starts on a line of that type.
                    if (map != null && changeListener != null) {
                        EncryptedSharedPreferences.open(getContext(), coursePlayerPrefix + AccountManager.getInstance().getAccount().getPuid())
                                .edit()
                                .putInt(defaultLineKey, map.get(clarity).getNetworkType())
                                .apply();
                        changeListener.onVideoLineChanged(bean);
                    }
                }
            }
        });
        lineRecycler.setAdapter(lineAdapter);

        clarityAdapter = new VideoLineClarityAdapter(getContext());
        clarityAdapter.setItemClickListener(new VideoLineClarityAdapter.OnClarityItemClickListener() {
            @Override
            public void onItemClick(int position, String item) {
                // A clarity click resolves against whichever line is selected and, unlike a line
                // click, stores nothing.
                String line = lineAdapter.getSelectedItem();
                if (line != null) {
                    Map<String, VideoLineBean> map = lineClarityMap.get(line);
                    VideoLineBean bean = map != null ? map.get(item) : null;
                    if (map != null && changeListener != null) {
                        changeListener.onVideoLineChanged(bean);
                    }
                }
            }
        });
        clarityRecycler.setAdapter(clarityAdapter);
    }

    public VideoLineClarityAdapter getClarityAdapter() {
        return clarityAdapter;
    }

    /**
     * Resolves the bean for the current pair of selections. It returns null when either selection
     * has no entry in the map, for example before setVideoData has filled it.
     */
    public VideoLineBean getCurrentClarity() {
        if (lineClarityMap == null) return null;
        String line = lineAdapter.getSelectedItem();
        String clarity = clarityAdapter.getSelectedItem();
        Map<String, VideoLineBean> clarityMap = lineClarityMap.get(line);
        return clarityMap != null ? clarityMap.get(clarity) : null;
    }

    public VideoLineClarityAdapter getLineAdapter() {
        return lineAdapter;
    }

    public int getSelectClarityPosition() {
        return clarityAdapter.getSelectedPosition();
    }

    public int getSelectLinePosition() {
        return lineAdapter.getSelectedPosition();
    }

    /**
     * Does nothing when the index is already selected. selectPosition clamps an index at or past
     * the list size to 0 and does not notify the adapter, unlike setSelectClarityPosition, which
     * also redraws.
     */
    public void setCurrentClarity(int clarity) {
        if (clarity == clarityAdapter.getSelectedPosition()) return;
        clarityAdapter.selectPosition(clarity);
    }

    public void setCurrentLine(int line) {
        if (line == lineAdapter.getSelectedPosition()) return;
        lineAdapter.selectPosition(line);
    }

    public void setOnChangeVideoLineListener(OnVideoLineChangeListener onChangeVideoLineListener) {
        this.changeListener = onChangeVideoLineListener;
    }

    /**
     * Selects and redraws the clarity grid; no listener is called.
     */
    public void setSelectClarityPosition(int selectClarityPosition) {
        clarityAdapter.selectPosition(selectClarityPosition);
        clarityAdapter.notifyDataSetChanged();
    }

    public void setSelectLinePosition(int selectLinePosition) {
        lineAdapter.selectPosition(selectLinePosition);
        lineAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early for a null video or one without lines. Otherwise it merges the new groups into
     * lineClarityMap, picks a default line and loads both grids.
     */
    public void setVideoData(CourseVideo item) {
        if (item == null) return;
        List<VideoLineBean> videoLineBeans = item.getVideoLines();
        if (videoLineBeans == null || videoLineBeans.isEmpty()) return;

        //组建线路被清晰度的映射
        Map<String, Map<String, VideoLineBean>> tempLineClarityMap = buildLineClarityMap(videoLineBeans);
        if (tempLineClarityMap != null) lineClarityMap.putAll(tempLineClarityMap);

        //获取默认的线路和清晰度
        ArrayList<String> lines = new ArrayList<>(tempLineClarityMap.keySet());
        //读取本地默认线路的设置 线路名 1 本校线路 2 公网线路  -1 默认线路
        int defaultLineNetWorkType = EncryptedSharedPreferences.open(getContext(), coursePlayerPrefix + AccountManager.getInstance().getAccount().getPuid())
                .getInt(defaultLineKey, -1);
        String defaultLine = lines.get(0);
        int defaultSelectPosition = 0;
        // A stored type of 1 or 2 selects the first line whose name contains the matching marker
        // text. With -1, or when no name matches, the first line at index 0 is kept. For lines
        // [L0, L1], where only L1 carries the type-2 marker and the stored type is 2, the default
        // becomes L1 at position 1.
        for (String line : lines) {
            if (defaultLineNetWorkType == 1 && CommonUtils2.isNotBlank(line) && line.contains("本校")) {
                defaultLine = line;
                defaultSelectPosition = lines.indexOf(line);
                break;
            } else if (defaultLineNetWorkType == 2 && CommonUtils2.isNotBlank(line) && line.contains("公网")) {
                defaultLine = line;
                defaultSelectPosition = lines.indexOf(line);
                break;
            }
        }
        defaultSelectPosition = defaultSelectPosition > lines.size() ? 0 : defaultSelectPosition;

        //默认选中的清晰度
        ArrayList<String> clarities = new ArrayList<>(tempLineClarityMap.get(defaultLine).keySet());

        //设置线路和清晰度
        lineAdapter.setItemsWithDefault(lines, defaultSelectPosition);
        // The clarity grid shows the default line's clarities and keeps its current index if that
        // index still fits the new list.
        clarityAdapter.setItems(clarities);
    }

    /**
     * Receives the bean looked up in lineClarityMap, which is null if the chosen line and clarity
     * pair has no entry.
     */
    public interface OnVideoLineChangeListener {
        void onVideoLineChanged(VideoLineBean item);
    }
}
