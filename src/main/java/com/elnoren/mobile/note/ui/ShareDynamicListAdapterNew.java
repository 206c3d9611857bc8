/*
 * Maps DynamicRecommendList items and DynamicDataInfo type codes 1 to 5 to numeric view types, and
 * forwards list-wide settings to the item providers. The constructor fills the provider fields
 * before any setter can be called. Each setter reaches only the providers that accept that
 * setting.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.chaychan.adapter.MultipleItemRvAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that routes each item to a provider by the TYPE_ constants returned from
 * getViewType. registerItemProvider registers those providers, and the setters fan settings out to them.
 */
public class ShareDynamicListAdapterNew extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {

    public static int TYPE_RECOMMEND_LIST = 200;
    public static int TYPE_NOTE = 300;
    public static int TYPE_TOPIC = 400;
    public static int TYPE_SUBJECT = 500;
    public static int TYPE_CHAPTER = 600;
    /**
     * Returned for DynamicDataInfo type 5.
     */
    public static int TYPE_EXTRA = 700;

    /**
     * These fields are assigned in registerItemProvider, and the setters below reach each provider
     * through them.
     */
    public NoteShareDynamicAdapter recommendListDelegate;
    public ShareDynamicItemProvider noteDelegate;
    public ShareDynamicChapterProvider topicDelegate;
    public ShareDynamicSubjectItem subjectDelegate;
    public ShareDynamicRecommendItemProvider moreDataDelegate;
    public DynamicNoteBookAdapter chapterDelegate;

    public ShareDynamicListAdapterNew(@Nullable List<Parcelable> data) {
        super(data);
        // Runs the registration in registerItemProvider during construction. Every delegate field is null until
        // then, so the setters below must not run earlier.
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        recommendListDelegate = new NoteShareDynamicAdapter();
        mProviderDelegate.registerProvider(recommendListDelegate);
        noteDelegate = new ShareDynamicItemProvider();
        mProviderDelegate.registerProvider(noteDelegate);
        topicDelegate = new ShareDynamicChapterProvider();
        mProviderDelegate.registerProvider(topicDelegate);
        subjectDelegate = new ShareDynamicSubjectItem();
        mProviderDelegate.registerProvider(subjectDelegate);
        moreDataDelegate = new ShareDynamicRecommendItemProvider();
        mProviderDelegate.registerProvider(moreDataDelegate);
        chapterDelegate = new DynamicNoteBookAdapter();
        mProviderDelegate.registerProvider(chapterDelegate);
    }

    @Override
    public int getViewType(Parcelable parcelable) {
        if (parcelable instanceof DynamicRecommendList) {
            return TYPE_RECOMMEND_LIST;
        } else if (parcelable instanceof DynamicDataInfo) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) parcelable;
            int type = dynamicDataInfo.getType();
            if (type == 1) {
                return TYPE_TOPIC;
            } else if (type == 2) {
                return TYPE_NOTE;
            } else if (type == 3) {
                return TYPE_SUBJECT;
            } else if (type == 4) {
                return TYPE_CHAPTER;
            } else if (type == 5) {
                return TYPE_EXTRA;
            }

        }
        return TYPE_NOTE;
    }

    /**
     * Reaches five providers, but not moreDataDelegate. No refresh is requested, so visible rows
     * change only when they are rebound.
     */
    public void setChoiceModel(boolean choiceMode) {
        recommendListDelegate.setChoiceMode(choiceMode);
        noteDelegate.setChoiceMode(choiceMode);
        topicDelegate.setChoiceMode(choiceMode);
        subjectDelegate.setChoiceMode(choiceMode);
        chapterDelegate.setChoiceMode(choiceMode);
    }

    /**
     * Only three providers receive the listener: recommendListDelegate, noteDelegate and
     * chapterDelegate.
     */
    public void setContentItemListener(DynamicNoteListener listener) {
        recommendListDelegate.setItemListener(listener);
        noteDelegate.setItemListener(listener);
        chapterDelegate.setItemListener(listener);
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        noteDelegate.setFromNoteBook(fromNoteBook);
    }

    /**
     * Refreshes the whole list so the more-data provider redraws with the new flag.
     */
    public void setHasMoreData(boolean hasMoreData) {
        moreDataDelegate.setHasMoreData(hasMoreData);
        notifyDataSetChanged();
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener) {
        moreDataDelegate.setJoinGroupListener(joinGroupListener);
    }

    /**
     * The same list object is passed to all three providers that track selection.
     */
    public void setSelectedItems(ArrayList<DynamicDataInfo> selectedItems) {
        recommendListDelegate.setSelectedList(selectedItems);
        noteDelegate.setListSelected(selectedItems);
        chapterDelegate.setSelectedList(selectedItems);
    }

    public void setOnLoadMoreDataListener(ShareDynamicRecommendItemProvider.OnLoadMoreListener listener) {
        moreDataDelegate.setOnLoadMoreListener(listener);
    }

    /**
     * Only recommendListDelegate and noteDelegate receive the search mode.
     */
    public void setSearchMode(boolean searchMode) {
        recommendListDelegate.setSearchMode(searchMode);
        noteDelegate.setSearchMode(searchMode);
    }

    public void setShowAddFocus(boolean showAddFocus) {
        recommendListDelegate.setShowAddFocus(showAddFocus);
    }

    public void setShowFocus(boolean showFocus) {
        recommendListDelegate.setShowFocus(showFocus);
    }

    public void setTag(String tag) {
        recommendListDelegate.setTag(tag);
        noteDelegate.setTag(tag);
    }

    /**
     * Reaches every provider except moreDataDelegate.
     */
    public void setTitleType(String title_type) {
        recommendListDelegate.setTitleType(title_type);
        noteDelegate.setTitleType(title_type);
        topicDelegate.setTitleType(title_type);
        subjectDelegate.setTitleType(title_type);
        chapterDelegate.setTitleType(title_type);
    }

}
