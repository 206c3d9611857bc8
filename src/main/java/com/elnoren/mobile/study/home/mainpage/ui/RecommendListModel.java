/*
 * Holds the data behind a home list that shows a run of recently used records followed by
 * recommendations, addressed as one flat sequence: positions below displayRecords.size() map to
 * records, the rest to recommendList. updateRecords rebuilds the record run as a divider row plus,
 * in expanded mode, every record, and returns a DiffUtil result against the previous run.
 * collapseRecords and expandRecords switch recordMode and edit displayRecords in place, returning
 * how many rows left or arrived. setRecommendData replaces or appends recommendations, optionally
 * dropping repeated resources.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class RecommendListModel {
    /**
     * Cataid values for synthetic divider rows; isDividerCataid treats only DIVIDER_RECENT_USE and
     * DIVIDER_RECOMMEND as dividers.
     */
    public static final String DIVIDER_RECENT_USE = "id_divider_recent_use";
    public static final String DIVIDER_RECOMMEND = "id_divider_recommend";
    public static final String DIVIDER_COMMON_USE = "id_divider_common_use";

    // 1: all records shown, 0: collapsed to the divider only
    public int recordMode = 1;
    /**
     * When built by updateRecords and non-empty, index 0 is the divider and records follow;
     * collapseRecords relies on that order.
     */
    public List<ResourceLog> displayRecords = new ArrayList<>(); // 当前展示的数据
    public List<Object> recommendList = new ArrayList<>(); //推荐列表
    /**
     * Holds the caller's list by reference and is null after updateRecords(null).
     */
    public List<ResourceLog> allRecords = new ArrayList<>(); // 全量的常用数据
    public List<Integer> uninterestedIds = new ArrayList<>(); // 不感兴趣的id列表

    public void clearAll() {
        if (displayRecords != null) {
            displayRecords.clear();
        }
        if (recommendList != null) {
            recommendList.clear();
        }
        if (uninterestedIds != null) {
            uninterestedIds.clear();
        }
        if (allRecords != null) {
            allRecords.clear();
        }
    }

    /**
     * Example: with 3 display records and 5 recommendations, position 4 maps to recommendList
     * index 1, while position 8 maps to index 5, past the end, so null is returned.
     */
    public Object getItem(int position) {
        if (position < displayRecords.size()) {
            return displayRecords.get(position);
        }

        int i = position - displayRecords.size();
        if (i < recommendList.size()) {
            return recommendList.get(i);
        }

        return null;
    }

    public int getItemCount() {
        return displayRecords.size() + recommendList.size();
    }

    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ResourceLog) {
            // A DIVIDER_COMMON_USE cataid is not among the divider ids and gets the record type.
            if (isDividerCataid(((ResourceLog) item).getCataid())) {
                return RecommendType.AdapterType.ITEM_TYPE_DIVIDER.ordinal();
            } else {
                return RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal();
            }
        } else if (item instanceof RecommendData) {
            RecommendData data = (RecommendData) item;
            // Comparisons call equals on the getter results, so a null data, resource or column
            // type throws NullPointerException; a RESOURCE item always returns from this branch,
            // unlisted resource types falling to ITEM_TYPE_RECOMMEND.
            if (data.getDataType().equals("RESOURCE")) {
                if (data.getResourceType().equals("VIDEO")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal();
                } else if (data.getResourceType().equals("LIVE")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal();
                } else if (data.getResourceType().equals("WEB_COMPAT")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_WEB.ordinal();
                } else if (data.getResourceType().equals("BOOK")
                    || data.getResourceType().equals("AUDIO")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_BOOK.ordinal();
                } else {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND.ordinal();
                }
            } else if (data.getDataType().equals("CLOUMN")) {
                if (data.getColumnType().equals("ROTATION_PIC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_BANNER.ordinal();
                } else if (data.getColumnType().equals("VIDEO")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal();
                } else if (data.getColumnType().equals("BOOK_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_BOOK.ordinal();
                } else if (data.getColumnType().equals("JOUR_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_JOURNAL.ordinal();
                } else if (data.getColumnType().equals("READ_CLASSIC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_CLASSIC.ordinal();
                } else if (data.getColumnType().equals("LISTEN")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_AUDIO.ordinal();
                } else if (data.getColumnType().equals("SPECIAL_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_SUBJECT.ordinal();
                } else if (data.getColumnType().equals("GROUP_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_GROUP.ordinal();
                } else if (data.getColumnType().equals("WEB_COMPAT")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_WEB.ordinal();
                }
            }
        }
        // Reached by CLOUMN items with an unlisted column type, other data types,
        // non-RecommendData objects and the null item of an out-of-range position.
        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_OTHER.ordinal();
    }

    public int getRecordCount() {
        return displayRecords.size();
    }

    public int getMode() {
        return recordMode;
    }

    /**
     * Keeps only index 0 and returns how many rows went: 5 display rows give 4 and leave 1; with 0
     * or 1 rows only the mode changes and 0 is returned. allRecords is left intact so
     * expandRecords can restore the rows.
     */
    public int collapseRecords() {
        this.recordMode = 0;
        int removeCount = 0;
        if (this.displayRecords.size() > 1) {
            removeCount = this.displayRecords.size() - 1;
            final ResourceLog recentlyUsed = this.displayRecords.remove(0);
            this.displayRecords.clear();
            this.displayRecords.add(recentlyUsed);
        }
        return removeCount;
    }

    public boolean isDividerCataid(String cataid) {
        return DIVIDER_RECENT_USE.equals(cataid) || DIVIDER_RECOMMEND.equals(cataid);
    }

    /**
     * Linear scan over the stored ids; addUninterested adds duplicates without checking.
     */
    public boolean isUninterested(RecommendData data) {
        if (data == null) return false;
        for (Integer i : uninterestedIds) {
            if (i == data.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRecommendEmpty() {
        return recommendList == null || recommendList.isEmpty();
    }

    public void addUninterested(RecommendData data) {
        if (data == null) return;
        uninterestedIds.add(data.getId());
    }

    public void removeRecommend(RecommendData data) {
        if (data != null && recommendList.contains(data)) {
            recommendList.remove(data);
        }
    }

    /**
     * Removes in place from the incoming list each RESOURCE item whose id matches a RESOURCE item
     * already in recommendList; other items pass through. Example: incoming ids 7, 8, 9 against
     * existing resource ids 8 and 9 leave only 7. An exception is printed and swallowed, leaving
     * the list filtered only up to that point.
     */
    public final void filterRepeat(List<RecommendData> recommendDataList) {
        if (recommendDataList == null || recommendDataList.isEmpty()) return;
        try {
            ListIterator<RecommendData> li = recommendDataList.listIterator();
            while (li.hasNext()) {
                RecommendData item = li.next();
                if (!"RESOURCE".equals(item.getDataType())) continue;
                for (Object ab : recommendList) {
                    if (!(ab instanceof RecommendData)) continue;
                    RecommendData data = (RecommendData) ab;
                    if (!"RESOURCE".equals(data.getDataType())) continue;
                    if (item.getId() == data.getId()) {
                        // The item is removed once and the inner loop stops, so later matches on
                        // the same item are not checked.
                        li.remove();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh load clears existing recommendations first; a load-more with filtering strips
     * repeats from dataList itself, so the caller sees it mutated. dataList must be non-null,
     * since addAll runs on every path.
     */
    public void setRecommendData(List<RecommendData> dataList, boolean isLoadMore, boolean filterRepeat) {
        if (!isLoadMore) {
            recommendList.clear();
        } else if (filterRepeat) {
            filterRepeat(dataList);
        }
        recommendList.addAll(dataList);
    }

    /**
     * Diffs the new run against the current displayRecords and only then swaps it in, because the
     * callback reads displayRecords as the old list. Example: in mode 0 with 3 records the new run
     * is just the divider; a null or empty list gives an empty run with no divider.
     */
    public DiffUtil.DiffResult updateRecords(List<ResourceLog> list) {
        this.allRecords = list;

        final List<ResourceLog> newRecords = new ArrayList<>();

        if (list != null && !list.isEmpty()) {
            ResourceLog logItem = new ResourceLog();
            logItem.setCataid(DIVIDER_RECENT_USE);
            newRecords.add(logItem);
            if (this.recordMode == 1) {
                newRecords.addAll(list);
            }
        }

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return displayRecords.size();
            }

            @Override
            public int getNewListSize() {
                return newRecords.size();
            }

            // Rows match when cataid and key both match; the content check also compares topSign,
            // so a topSign change alone counts as a content change.
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                ResourceLog oldItem = displayRecords.get(oldItemPosition);
                ResourceLog newItem = newRecords.get(newItemPosition);
                return Objects.equals(oldItem.getCataid(), newItem.getCataid())
                    && Objects.equals(oldItem.getKey(), newItem.getKey());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                ResourceLog oldItem = displayRecords.get(oldItemPosition);
                ResourceLog newItem = newRecords.get(newItemPosition);
                return Objects.equals(oldItem.getCataid(), newItem.getCataid())
                    && Objects.equals(oldItem.getKey(), newItem.getKey())
                    && oldItem.getTopSign() == newItem.getTopSign();
            }
        });
        this.displayRecords = newRecords;
        return result;
    }

    /**
     * Appends every stored record after whatever displayRecords holds; after collapseRecords that
     * is the divider, reproducing the mode-1 run of updateRecords. Example: 4 stored records turn
     * 1 row into 5 and return 4.
     */
    public int expandRecords() {
        this.recordMode = 1;
        if (allRecords != null && !allRecords.isEmpty()) {
            this.displayRecords.addAll(allRecords);
            return allRecords.size();
        }
        return 0;
    }
}
