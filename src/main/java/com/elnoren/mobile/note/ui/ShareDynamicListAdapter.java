/*
 * Adapts a list of Parcelable items for a ListView by turning each item into one of six row
 * widgets. getItemViewType picks a row kind from the item's class and, for DynamicDataInfo, from
 * its numeric type. getView turns that kind back into a widget, reusing the recycled row when it
 * is the same class, and copies the adapter's shared settings onto it. The setters only store
 * values. setHasMoreData is the only one that asks for a redraw, so the other settings show up the
 * next time rows are bound.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemTopView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendListView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ShareDynamicListAdapter extends BaseAdapter {
    /**
     * Held by reference as given to setItems; when null, getCount reports zero rows, so getItem is
     * never reached.
     */
    public List<Parcelable> items;

    public String tag = "";

    public ShareDynamicRecommendListView.OnLoadMoreDataListener onLoadMoreDataListener;
    public ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener;

    /**
     * Passed to the recommend list row on every bind; setHasMoreData refreshes the list so that
     * row is rebound with the new value.
     */
    public boolean hasMoreData;
    public boolean fromNoteBook = false;
    public boolean fromHomeDynamic = true;

    // type of the recommend list bound last
    public int lastItemType = 200000001;
    /**
     * Passed through setTitle_type to the subject, chapter, note and topic rows, but not to the
     * recommend rows.
     */
    public String titleType = "";
    public DynamicNoteListener contentItemListener;
    /**
     * Read once in the constructor from AccountManager's current account.
     */
    public String uid;

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public ShareDynamicListAdapter(Context context) {
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public Parcelable getItem(int position) {
        return items.get(position);
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        notifyDataSetChanged();
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter expects every value from getItemViewType to lie in 0 up to this count minus
        // one, which the enum's ordinals satisfy.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a DynamicDataInfo with type 3 maps to DYNAMIC_SUBJECT, ordinal 4, and one with
        // type 4 maps to DYNAMIC_CHAPTER, ordinal 5.
        Parcelable parcelable = getItem(position);
        if (parcelable instanceof DynamicRecommend) {
            return ViewType.DYNAMIC_RECOMMEND_TOP.ordinal();
        } else if (parcelable instanceof DynamicRecommendList) {
            return ViewType.DYNAMIC_RECOMMEND_LIST.ordinal();
        } else if (parcelable instanceof DynamicDataInfo) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) parcelable;
            int type = dynamicDataInfo.getType();
            if (type == 1) {
                return ViewType.DYNAMIC_TOPIC.ordinal();
            } else if (type == 2) {
                return ViewType.DYNAMIC_NOTE.ordinal();
            } else if (type == 3) {
                return ViewType.DYNAMIC_SUBJECT.ordinal();
            } else if (type == 4) {
                return ViewType.DYNAMIC_CHAPTER.ordinal();
            }
        }
        // Any other DynamicDataInfo type (for example 0 or 5) and any other Parcelable class fall
        // back to the note row.
        return ViewType.DYNAMIC_NOTE.ordinal();
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setOnLoadMoreDataListener(ShareDynamicRecommendListView.OnLoadMoreDataListener onLoadMoreDataListener) {
        this.onLoadMoreDataListener = onLoadMoreDataListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View returnView = view;
        int type = getItemViewType(i);
        if (type == ViewType.DYNAMIC_SUBJECT.ordinal()) {
            // This cast holds because getItemViewType returns DYNAMIC_SUBJECT only for
            // DynamicDataInfo items.
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(i);
            ShareDynamicSubjectView shareDynamicSubjectView;
            if (view == null || !(view instanceof ShareDynamicSubjectView)) {
                shareDynamicSubjectView = new ShareDynamicSubjectView(viewGroup.getContext());
            } else {
                shareDynamicSubjectView = (ShareDynamicSubjectView) view;
            }
            shareDynamicSubjectView.setTag(tag);
            shareDynamicSubjectView.setTitle_type(titleType);
            shareDynamicSubjectView.setDynamicRecommendInfo(dynamicDataInfo);
            returnView = shareDynamicSubjectView;
        } else if (type == ViewType.DYNAMIC_CHAPTER.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(i);
            ShareDynamicChapterView shareDynamicChapterView;
            if (view == null || !(view instanceof ShareDynamicChapterView)) {
                shareDynamicChapterView = new ShareDynamicChapterView(viewGroup.getContext());
            } else {
                shareDynamicChapterView = (ShareDynamicChapterView) view;
            }
            shareDynamicChapterView.setTag(tag);
            shareDynamicChapterView.setTitle_type(titleType);
            shareDynamicChapterView.setDynamicRecommendInfo(dynamicDataInfo);
            returnView = shareDynamicChapterView;
        } else if (type == ViewType.DYNAMIC_NOTE.ordinal()) {
            // The fallback in getItemViewType also leads here, so every item placed in items must
            // be of a class that getItemViewType recognises, or this cast fails.
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(i);
            ShareDynamicItemView shareDynamicItemView;
            if (view == null || !(view instanceof ShareDynamicItemView)) {
                shareDynamicItemView = new ShareDynamicItemView(viewGroup.getContext());
            } else {
                shareDynamicItemView = (ShareDynamicItemView) view;
            }
            shareDynamicItemView.setFromNoteBook(fromNoteBook);
            shareDynamicItemView.setFromHomeDynamic((fromHomeDynamic));
            shareDynamicItemView.setTag(tag);
            shareDynamicItemView.setTitle_type(titleType);
            shareDynamicItemView.setDynamicDataInfo(dynamicDataInfo);
            shareDynamicItemView.setContentItemListener(contentItemListener);
            // Theme colors are applied again on every bind, so a reused row also picks them up.
            shareDynamicItemView.applyThemeColors();
            returnView = shareDynamicItemView;
        } else if (type == ViewType.DYNAMIC_TOPIC.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(i);
            ShareDynamicItemView shareDynamicItemView;
            if (view == null || !(view instanceof ShareDynamicItemView)) {
                shareDynamicItemView = new ShareDynamicItemView(viewGroup.getContext());
            } else {
                shareDynamicItemView = (ShareDynamicItemView) view;
            }
            shareDynamicItemView.setFromNoteBook(fromNoteBook);
            shareDynamicItemView.setFromHomeDynamic((fromHomeDynamic));
            shareDynamicItemView.setTag(tag);
            shareDynamicItemView.setTitle_type(titleType);
            shareDynamicItemView.setDynamicDataInfo(dynamicDataInfo);
            shareDynamicItemView.setContentItemListener(contentItemListener);
            shareDynamicItemView.applyThemeColors();
            returnView = shareDynamicItemView;
        } else if (type == ViewType.DYNAMIC_RECOMMEND_TOP.ordinal()) {
            // The top recommend row receives only its data, with no tag, titleType or listeners.
            ShareDynamicItemTopView shareDynamicTopItemView;
            if (view == null || !(view instanceof ShareDynamicItemTopView)) {
                shareDynamicTopItemView = new ShareDynamicItemTopView(viewGroup.getContext());

            } else {
                shareDynamicTopItemView = (ShareDynamicItemTopView) view;

            }
            DynamicRecommend dynamicRecommend = (DynamicRecommend) getItem(i);
            shareDynamicTopItemView.setDynamicRecommendInfo(dynamicRecommend);
            returnView = shareDynamicTopItemView;
        } else if (type == ViewType.DYNAMIC_RECOMMEND_LIST.ordinal()) {
            ShareDynamicRecommendListView shareDynamicRecommendListView;
            if (view == null || !(view instanceof ShareDynamicRecommendListView)) {
                shareDynamicRecommendListView = new ShareDynamicRecommendListView(viewGroup.getContext());
            } else {
                shareDynamicRecommendListView = (ShareDynamicRecommendListView) view;
            }
            DynamicRecommendList dynamicRecommendList = (DynamicRecommendList) getItem(i);
            shareDynamicRecommendListView.setDynamicRecommendInfo(dynamicRecommendList);
            // lastItemType is shared by all recommend list rows in this adapter, and the row
            // scrolls to the top only when the bound list's type differs from it. Example: binding
            // types 1, 1, then 2 scrolls on the first and third binds but not the second.
            if (lastItemType != dynamicRecommendList.getType()) {
                lastItemType = dynamicRecommendList.getType();
                shareDynamicRecommendListView.scrollToTop();
            }
            // Listeners and the more-data flag are set on every bind, so a reused row never keeps
            // the previous row's values.
            shareDynamicRecommendListView.setJoinGroupListener(joinGroupListener);
            shareDynamicRecommendListView.setOnLoadMoreDataListener(onLoadMoreDataListener);
            shareDynamicRecommendListView.setHasMoreData(hasMoreData);
            returnView = shareDynamicRecommendListView;
        }
        // Every ViewType ordinal has a branch above, so a bound view is always returned rather
        // than the untouched recycled one.
        return returnView;
    }

    /**
     * Declaration order fixes the ordinals used as view types (0 to 5). Both methods above go
     * through ordinal(), so reordering stays consistent, but it changes the numbers.
     */
    public enum ViewType {
        DYNAMIC_RECOMMEND_TOP,
        DYNAMIC_RECOMMEND_LIST,
        DYNAMIC_NOTE,
        DYNAMIC_TOPIC,
        DYNAMIC_SUBJECT,
        DYNAMIC_CHAPTER,
    ;
    }

    /**
     * Takes effect on the next getView, because no refresh is requested here.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitleType(String title_type) {
        this.titleType = title_type;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
