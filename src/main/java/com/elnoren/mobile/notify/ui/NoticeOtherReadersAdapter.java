/*
 * Adapts the notice readers list so that contact rows use the base contact view, while entries of
 * type 11 use a ContentExternalView showing an outside reader group. The view type chosen for each
 * position decides which branch getView takes.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.widget.ContentExternalView;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class NoticeOtherReadersAdapter extends ContactListAdapter2 {

    public enum ReaderType {
        TYPE_PERSON,// 联系人类型
        TYPE_OTRHER// 其他读者类型
    }

    public NoticeOtherReadersAdapter(Context pcontext, List<ContactPersonInfo> list_person) {
        super(pcontext, list_person);
    }

    @Override
    public int getItemViewType(int position) {
        ContactPersonInfo personInfo = getItem(position);
        // Type 11 maps to ordinal 1 and anything else to 0; both values must stay below
        // getViewTypeCount.
        return personInfo.getType() == 11 ? ReaderType.TYPE_OTRHER.ordinal() : ReaderType.TYPE_PERSON.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle rows per type, so a convertView handed in for a type-11
        // row was built here as a ContentExternalView and the cast holds.
        return ReaderType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        if (itemType == ReaderType.TYPE_OTRHER.ordinal()) {
            ContentExternalView externalView = convertView == null ? new ContentExternalView(context) : (ContentExternalView) convertView;
            ContactPersonInfo info = getItem(position);
            if (info != null) {
                // Rebuilds an ExternalReadListInfo from the fields the fragment copied onto the
                // contact; the sort value is not carried over and is set to an empty string.
                ExternalReadListInfo externalInfo = new ExternalReadListInfo();
                externalInfo.setId(info.getId());
                externalInfo.setIcon(info.getPic());
                externalInfo.setName(info.getName());
                externalInfo.setCount(info.getResCount());
                externalInfo.setConfigSort("");
                externalView.setExternalText(externalInfo);
            }
            return externalView;
        }
        convertView = super.getView(position, convertView, parent);
        if (convertView instanceof FriendItemView) {
            FriendItemView friendItemView = (FriendItemView) convertView;
            friendItemView.setUnitVisible(false);
            ContactPersonInfo info = getItem(position);
            // A reader time of 0 means there is nothing to show, so the label is hidden rather
            // than left with a recycled row's text.
            if (info.getReaderTime() == 0) {
                friendItemView.timeText.setVisibility(View.GONE);
            } else {
                friendItemView.timeText.setVisibility(View.VISIBLE);
                friendItemView.timeText.setText(TimeUtils.formatPostTime(info.getReaderTime()));
            }
        }
        return convertView;
    }
}
