/*
 * Feeds a list widget with a mixed list of folder and notice entries, and picks a row view for
 * each entry from its runtime class. getView asks getItemViewType for the kind of entry, reuses or
 * creates the matching row view, and hands it to bindFolderItem or bindNoticeItem. Those two
 * methods copy the adapter's shared settings (choice mode, source, keyword, show flags and
 * listeners) onto the row, and tick its check box when the entry is in a selected list. The
 * setters only store values, so rows already drawn pick up a change only after
 * notifyDataSetChanged rebinds them.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表适配器(文件夹与公告两种条目)
 */
public class NoticeListAdapter extends BaseAdapter {
    /**
     * When true, rows show check boxes that reflect the selected lists, and each row view is told
     * about choice mode.
     */
    public boolean choiceModel = false;
    public Context context;
    /**
     * The constructor and setListData store the caller's list itself, not a copy, so later edits
     * to that list show once notifyDataSetChanged runs.
     */
    public List<Parcelable> listData = new ArrayList<Parcelable>();
    /**
     * Selection lists are read only while binding: folders match by id and notices by equals. A
     * null list means nothing is selected.
     */
    public List<Folders> selectedFolders = new ArrayList<Folders>();
    public List<NoticeInfo> selectedNoticeInfo = new ArrayList<NoticeInfo>();
    public ViewNoticeItem.NoticeActionListener deleteItemListener;
    public String keyword;
    /**
     * Most rows shown; 0 or less shows all.
     */
    public int maxCount;

    public void setNoticeFolderItemListener(ViewNoticeFolderItem.FolderItemListener noticeFolderItemListener) {
        this.noticeFolderItemListener = noticeFolderItemListener;
    }

    public ViewNoticeFolderItem.FolderItemListener noticeFolderItemListener;

    /**
     * Source code passed to each notice row; bindFolderItem compares it with
     * CommonConstants.FROM_FOLDER_CHOICE_DISABLED.
     */
    public int from;

    public int isShow;
    public int noticeFoldModeShow;

    public enum ItemType {
        TYPE_FOLDER, // 文件夹类型的item
        TYPE_NOTICE
    }

    public NoticeListAdapter(Context context, List<Parcelable> objList) {
        this.context = context;
        listData = objList;
    }

    /**
     * A linear scan with NoticeInfo.equals, so its cost grows with the number of selected notices
     * and it runs once for each bound row in choice mode.
     */
    public final boolean isNoticeSelected(NoticeInfo info) {
        if (selectedNoticeInfo == null) {
            return false;
        } else {
            for (NoticeInfo k : selectedNoticeInfo) {
                if (k.equals(info)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares ids with ==, so a different Folders instance that has the same id still counts as
     * selected.
     */
    public final boolean isFolderSelected(Folders folder) {
        if (selectedFolders == null) {
            return false;
        } else {
            for (Folders k : selectedFolders) {
                if (k.getId() == folder.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setListData(List<Parcelable> mListData) {
        listData = mListData;
    }

    public void setDeleteItemListener(ViewNoticeItem.NoticeActionListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // Example: with 10 entries and maxCount 3 the count is 3; with maxCount 0 it is 10.
        return maxCount > 0 ? Math.min(listData.size(), maxCount) : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move with the entries whenever the list changes.
        return position;
    }

    /**
     * Returns an enum ordinal, TYPE_FOLDER 0 or TYPE_NOTICE 1, which keeps it inside the range of
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        Object item = getItem(position);
        if (item instanceof NoticeInfo) {
            type = ItemType.TYPE_NOTICE.ordinal();
        } else if (item instanceof Folders) {
            type = ItemType.TYPE_FOLDER.ordinal();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int type = getItemViewType(position);
        if (type == ItemType.TYPE_FOLDER.ordinal()) {
            // The list recycles views only within the same view type, so a non-null convertView
            // here is already a folder row and the cast holds.
            if (convertView == null) {
                convertView = new ViewNoticeFolderItem(context);
            }
            bindFolderItem((ViewNoticeFolderItem) convertView, (Folders) item);
        } else if (type == ItemType.TYPE_NOTICE.ordinal()) {
            if (convertView == null) {
                convertView = new ViewNoticeItem(context);
            }
            bindNoticeItem((ViewNoticeItem) convertView, (NoticeInfo) item);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedFolders(List<Folders> listSelectedFolders) {
        selectedFolders = listSelectedFolders;
    }

    public void setSelectedNoticeInfo(List<NoticeInfo> listSelectedNoticeInfo) {
        selectedNoticeInfo = listSelectedNoticeInfo;
    }

    public final void bindFolderItem(ViewNoticeFolderItem item, Folders folder) {
        // 该来源下文件夹不可勾选
        if (choiceModel && from != CommonConstants.FROM_FOLDER_CHOICE_DISABLED) {
            item.checkBox.setVisibility(View.VISIBLE);
            item.checkBox.setChecked(isFolderSelected(folder));
        } else {
            item.checkBox.setVisibility(View.GONE);
        }
        item.bindFolder(folder, choiceModel);
        item.setNoticeFolderItemListener(noticeFolderItemListener);
    }

    public final void bindNoticeItem(ViewNoticeItem item, NoticeInfo noticeInfo) {
        item.setChoiceModel(choiceModel);
        item.setFrom(from);
        item.setNotice_fold_mode_show(noticeFoldModeShow);
        item.setIsShow(isShow);
        item.setKeyword(keyword);
        item.setNoticeInfo(noticeInfo);
        item.setDeleteItemListener(deleteItemListener);
        // Both branches set the state because a recycled row may carry a tick from an earlier
        // notice. Outside choice mode the check state is left untouched.
        if (choiceModel) {
            if (isNoticeSelected(noticeInfo)) {
                item.checkBox.setChecked(true);
            } else {
                item.checkBox.setChecked(false);
            }
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // Logs every refresh and then delegates, so observers are still notified.
        LogFacade.createWriter().d("notifyDataSetChanged", "-------------" + "notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    public void setNoticeFoldModeShow(int notice_fold_mode_show) {
        this.noticeFoldModeShow = notice_fold_mode_show;
    }
}
