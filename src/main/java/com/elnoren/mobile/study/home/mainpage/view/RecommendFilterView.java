/*
 * Builds a filter bar of four horizontal title strips: top-level channels, second- and third-level
 * sub-channels, and sort types, each a MagicIndicator driven by a CommonNavigator. Callers fill it
 * through setChannelList and setSortTypeList. Clicking a top channel rebuilds both lower strips,
 * clicking a second-level item rebuilds the third, and each rebuild resets the sort type to the
 * first entry. selectedChannel and selectedSortType hold the current choice across all strips and
 * are passed to OnChannelSelectListener after each click, while selectLevel and selectSortType
 * replay a choice without notifying anyone. The constructor inflates the layout and then calls
 * initViews, so the strips are wired before any data arrives.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import channel.tabs.ChannelTitleAdapter;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class RecommendFilterView extends RelativeLayout {

    public static final int DEFAULT_INDEX = 0;        // 默认下标

    /**
     * View id given to the TextView built in createTitleView, so the top-level title view can find
     * that TextView again inside its wrapper layout.
     */
    public static final int TITLE_VIEW_ID = 1002;

    public MagicIndicator mainIndicator;             // 主频道
    public MagicIndicator secondIndicator;           // 二级频道
    public MagicIndicator thirdIndicator;           // 三级频道
    public MagicIndicator sortTypeIndicator;         // 排序方式

    public ChannelTitleAdapter secondLevelAdapter;
    public ChannelTitleAdapter thirdLevelAdapter;

    /**
     * Backing list for the top-level strip, read by channelAdapter on every getCount and
     * getTitleView call; setChannelList refills it in place so the adapter keeps reading the same
     * list object.
     */
    public List<ChannelItem> channels = new ArrayList<>();
    public List<ChannelSortType> sortTypes = new ArrayList<>();
    /**
     * Most recently chosen channel at any level: level-1, level-2 and level-3 clicks and
     * selectLevel all overwrite it, so it is not tied to one strip.
     */
    public ChannelItem selectedChannel;
    public ChannelSortType selectedSortType;

    public OnChannelSelectListener listener;

    public RecommendFilterView(Context context) {
        this(context, null);
    }

    public RecommendFilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_recommend_filter, this);
        initViews();
    }

    public List<ChannelItem> getChannelList() {
        return channels;
    }

    public ChannelItem getSelectedChannel() {
        return selectedChannel;
    }

    public ChannelSortType getSortType() {
        return selectedSortType;
    }

    public List<ChannelSortType> getSortTypeList() {
        return sortTypes;
    }

    /**
     * Supplies one title per entry in channels; each title turns white on a blue background when
     * selected and dark grey on a light background when deselected, and a click starts the level-1
     * flow.
     */
    public CommonNavigatorAdapter channelAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            CommonPagerTitleView commonTitleView = new CommonPagerTitleView(context);
            View titleView = createTitleView(context);
            commonTitleView.setContentView(titleView);
            // The wrapper returned by createTitleView is searched by TITLE_VIEW_ID because the
            // selection callbacks and setText need the inner TextView, not the RelativeLayout that
            // holds it.
            final TextView textView = (TextView) commonTitleView.findViewById(TITLE_VIEW_ID);
            final ChannelItem channel = channels.get(index);
            // 设置标题
            textView.setText(channel.getChannel());
            // 添加响应
            commonTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                @Override
                public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                }

                @Override
                public void onDeselected(int index, int totalCount) {
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setBackgroundResource(R.drawable.bg_home_channel_f5f6f7);
                }

                @Override
                public void onSelected(int index, int totalCount) {
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.bg_home_channel_0099ff);
                }

                @Override
                public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                }
            });
            commonTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Order matters here: selectedChannel is set first, then loadSubChannels
                    // rebuilds the lower strips and resets selectedSortType to the first sort
                    // type, so the listener below receives the new channel together with the reset
                    // sort type.
                    selectedChannel = channel;
                    mainIndicator.onPageSelected(index);

                    loadSubChannels(channel);

                    // 设置默认的 subChannel 与 sortType
                    // 回调监听事件
                    if (listener != null) {
                        listener.onLevelSelected(index, selectedChannel, selectedSortType, 1);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return commonTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No indicator is drawn under the top strip; the selection is shown only by the title
            // colours and backgrounds set in onSelected and onDeselected.
            return null;
        }
    };

    /**
     * Supplies one plain text title per entry in sortTypes, with blue text for the selected entry
     * and dark grey otherwise.
     */
    public CommonNavigatorAdapter sortTypeAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return sortTypes.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView pagerTitleView = new SimplePagerTitleView(context);
            pagerTitleView.setTextSize(13);
            pagerTitleView.setNormalColor(Color.parseColor("#333333"));
            pagerTitleView.setSelectedColor(Color.parseColor("#0099ff"));
            final ChannelSortType sortType = sortTypes.get(index);
            pagerTitleView.setText(sortType.getName());
            int padLeft = (int) DimensionUtils.dpToPx(context, 12);
            int padRight = (int) DimensionUtils.dpToPx(context, 14);
            int padTB = (int) DimensionUtils.dpToPx(context, 4);
            pagerTitleView.setPadding(padLeft, padTB, padRight, padTB);
            pagerTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A sort-type click changes only selectedSortType and leaves selectedChannel
                    // as it is, and it reports through onChannelSelected rather than
                    // onLevelSelected, so the listener can tell a sort change from a channel
                    // change.
                    sortTypeIndicator.onPageSelected(index);
                    selectedSortType = sortType;
                    if (listener != null) {
                        listener.onChannelSelected(index, selectedChannel, selectedSortType);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return pagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            return null;
        }
    };

    /**
     * Builds the content of one top-level title: a 15sp centred TextView with 13dp side and 4dp
     * vertical padding, inside a RelativeLayout that adds a 10dp right margin as the gap to the
     * next title.
     */
    public final View createTitleView(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        TextView textView = new TextView(context);
        textView.setId(TITLE_VIEW_ID);
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setGravity(Gravity.CENTER);
        int padTB = (int) DimensionUtils.dpToPx(context, 4);
        int padLR = (int) DimensionUtils.dpToPx(context, 13);
        textView.setPadding(padLR, padTB, padLR, padTB);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) DimensionUtils.dpToPx(context, 10);
        relativeLayout.addView(textView, params);
        return relativeLayout;
    }

    /**
     * The four findViewById calls must come first because every init method below calls
     * setNavigator on one of these fields; the two sub-level init methods also create the adapters
     * that loadSubChannels and populateLevel rely on.
     */
    public final void initViews() {
        mainIndicator = (MagicIndicator) findViewById(R.id.mi_list);
        secondIndicator = (MagicIndicator) findViewById(R.id.mi_list2);
        thirdIndicator = (MagicIndicator) findViewById(R.id.mi_list3);
        sortTypeIndicator = (MagicIndicator) findViewById(R.id.mi_type_list);
        initChannelNavigator();
        initSortTypeNavigator();
        initSecondLevelNavigator();
        initThirdLevelNavigator();
    }

    public final void initChannelNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(false);
        navigator.setAdapter(channelAdapter);
        mainIndicator.setNavigator(navigator);
    }

    public final void initSecondLevelNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(true);
        secondLevelAdapter = new ChannelTitleAdapter();
        secondLevelAdapter.setClickListener(new ChannelTitleAdapter.ChannelClickListener() {
            @Override
            public void onItemClick(int index, final ChannelItem channelItem) {
                selectedChannel = channelItem;
                // Choosing a second-level item rebuilds the third strip from that item's children;
                // thirdLevelAdapter is read when the click fires, by which time initViews has
                // assigned it.
                secondIndicator.onPageSelected(index);
                // 重新初始化三级频道
                populateLevel(channelItem, thirdIndicator, thirdLevelAdapter);
                if (listener != null) {
                    listener.onLevelSelected(index, selectedChannel, selectedSortType, 2);
                }
            }
        });
        navigator.setAdapter(secondLevelAdapter);
        secondIndicator.setNavigator(navigator);

    }

    public final void initThirdLevelNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(true);
        thirdLevelAdapter = new ChannelTitleAdapter();
        thirdLevelAdapter.setClickListener(new ChannelTitleAdapter.ChannelClickListener() {
            @Override
            public void onItemClick(int index, ChannelItem channelItem) {
                thirdIndicator.onPageSelected(index);
                // The indicator moves back to the first sort type here, and selectedSortType
                // follows it.
                sortTypeIndicator.onPageSelected(0);
                // Falls back to null when no sort types have been set, so an empty list never
                // causes an index error here.
                selectedSortType = sortTypes.isEmpty() ? null : sortTypes.get(DEFAULT_INDEX);
                selectedChannel = channelItem;
                if (listener != null) {
                    listener.onLevelSelected(index, selectedChannel, selectedSortType, 3);
                }
            }
        });
        navigator.setAdapter(thirdLevelAdapter);
        thirdIndicator.setNavigator(navigator);
    }

    public final void initSortTypeNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(true);
        navigator.setAdapter(sortTypeAdapter);
        sortTypeIndicator.setNavigator(navigator);
    }

    /**
     * 初始化频道列表
     */
    public void setChannelList(List<ChannelItem> channelList) {
        // A null list is ignored and the previous channels stay; an empty list clears the strip.
        // The selected channel and the lower strips are not touched.
        if (channelList == null) {
            return;
        }
        channels.clear();
        channels.addAll(channelList);
        // 刷新主频道导航
        channelAdapter.notifyDataSetChanged();
    }

    public void setListener(OnChannelSelectListener l) {
        this.listener = l;
    }

    public void setSortTypeList(List<ChannelSortType> sortTypeList) {
        if (sortTypeList == null) {
            return;
        }
        sortTypes.clear();
        sortTypes.addAll(sortTypeList);

        // The navigator is refreshed before the default is chosen; an empty list leaves
        // selectedSortType null, otherwise the first entry becomes the current sort type.
        sortTypeAdapter.notifyDataSetChanged();
        // 默认选中第一个
        selectedSortType = sortTypeList.isEmpty() ? null : sortTypeList.get(DEFAULT_INDEX);
    }

    /**
     * 选中某一排序方式
     */
    public void selectSortType(int index, ChannelSortType sortType) {
        // Moves the strip and the stored value without calling the listener; the caller must pass
        // an index that matches sortType, since the two are not checked against each other.
        sortTypeIndicator.onPageSelected(index);
        selectedSortType = sortType;
    }

    /**
     * 重新加载二三级频道列表
     */
    public void loadSubChannels(ChannelItem parentChannel) {
        // The second level is filled from the parent's children, then the third level is filled
        // from the first entry of the list the second-level adapter holds; after a successful fill
        // that entry is the 全部 item inserted by populateLevel.
        populateLevel(parentChannel, secondIndicator, secondLevelAdapter);
        List<ChannelItem> subChannels = secondLevelAdapter.getChannels();
        ChannelItem firstSubChannel =
                (subChannels == null || subChannels.isEmpty()) ? null : subChannels.get(DEFAULT_INDEX);
        populateLevel(firstSubChannel, thirdIndicator, thirdLevelAdapter);
    }

    /**
     * Hides the target strip first, so it stays hidden when parentChannel is null or has no child
     * list. For a non-null parent the sort type is reset to the first entry even if the parent has
     * no children. Otherwise the strip gets a new list headed by a 全部 item; for example children
     * [A, B] become [全部, A, B], index 0 is selected and the strip is shown.
     */
    public void populateLevel(final ChannelItem parentChannel,
                              MagicIndicator indicator,
                              ChannelTitleAdapter adapter) {
        indicator.setVisibility(View.GONE);
        if (parentChannel == null) {
            return;
        }
        // 默认选中第一个排序方式
        sortTypeIndicator.onPageSelected(DEFAULT_INDEX);
        selectedSortType = sortTypes.isEmpty() ? null : sortTypes.get(DEFAULT_INDEX);

        List<ChannelItem> originSubChannels = parentChannel.getChildren();
        if (originSubChannels == null) {
            return;
        }
        List<ChannelItem> subChannels = new ArrayList<>();
        subChannels.add(DEFAULT_INDEX, createAllChannelItem(parentChannel));
        subChannels.addAll(originSubChannels);

        adapter.setChannels(subChannels);
        indicator.onPageSelected(0);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Replays a selection without calling the listener. Level 1 moves the top strip and rebuilds
     * both lower strips, level 2 moves the second strip and rebuilds the third, and level 3 only
     * moves the third strip. selectedChannel is set for every level value, including ones that
     * match no branch.
     */
    public void selectLevel(int level, int index, ChannelItem channel) {
        if (level == 1) {
            mainIndicator.onPageSelected(index);
            loadSubChannels(channel);
        } else if (level == 2) {
            secondIndicator.onPageSelected(index);
            populateLevel(channel, thirdIndicator, thirdLevelAdapter);
        } else if (level == 3) {
            thirdIndicator.onPageSelected(index);
        }
        this.selectedChannel = channel;
    }

    // 全部
    public final ChannelItem createAllChannelItem(ChannelItem parentChannel) {
        // Builds the leading 全部 entry for a sub-level list, linked to its parent through parentId;
        // parentChannel must not be null, which populateLevel guarantees by checking it first.
        ChannelItem all = new ChannelItem(-100, "全部");
        all.setParentId(parentChannel.getId());
        return all;
    }

    /**
     * onChannelSelected is called after a sort-type click; onLevelSelected is called after a
     * channel click with level 1, 2 or 3 giving the strip that was clicked.
     */
    public interface OnChannelSelectListener {
        void onChannelSelected(int index, ChannelItem channelItem, ChannelSortType sortType);

        void onLevelSelected(int index, ChannelItem channelItem, ChannelSortType sortType, int level);
    }
}
