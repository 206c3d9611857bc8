/*
 * Extends the contact list adapter so header rows sit among person rows. Each item's type code
 * picks one of three row kinds. Header rows get a newly inflated tag layout with a teacher or
 * student label and an optional head count. Person rows reuse the parent's view with its check box
 * hidden.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class MyCoursePersonNewAdapter extends ContactListAdapter2 {
    public MyCoursePersonNewAdapter(Context context, List<ContactPersonInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public int getViewTypeCount() {
        // There are three row kinds, and getItemViewType returns their ordinals 0 to 2, so the
        // list recycles a convertView only among rows of the same kind.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ContactPersonInfo data = getItem(position);
        // Type code 19 becomes the teacher header and 20 the student header; every other code is
        // drawn as a person row.
        if (data.getType() == 19) {
            return ItemType.TYPE_TAGT.ordinal();
        } else if (data.getType() == 20) {
            return ItemType.TYPE_TAGS.ordinal();
        } else { // 教师or学生
            return ItemType.TYPE_ITEM.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        if (type == ItemType.TYPE_TAGT.ordinal()) {
            // Header rows inflate a new view on every call and ignore convertView.
            view = LayoutInflater.from(context).inflate(R.layout.item_tag_rv_student_classlib, parent, false);
            TextView tvTag = view.findViewById(R.id.tvTag);
            ContactPersonInfo data = getItem(position);
            if (data != null) {
                if (data.getResCount() > 0) {
                    // The left operand is a String, so the char is appended as text. A count of 5
                    // gives 教师(5人), while a count of 0 or less shows only 教师.
                    tvTag.setText("教师" + '(' + data.getResCount() + "人)");
                } else {
                    tvTag.setText("教师");
                }
            }
        } else if (type == ItemType.TYPE_TAGS.ordinal()) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tag_rv_student_classlib, parent, false);
            TextView tvTag = view.findViewById(R.id.tvTag);
            ContactPersonInfo data = getItem(position);
            if (data != null) {
                if (data.getResCount() > 0) {
                    tvTag.setText("学生" + '(' + data.getResCount() + "人)");
                } else {
                    tvTag.setText("学生");
                }
            }
        } else if (type == ItemType.TYPE_ITEM.ordinal()) {
            view = super.getView(position, convertView, parent);
            // The cast relies on the parent returning a FriendItemView for person rows; every
            // person row in this list has its check box hidden.
            FriendItemView friendItemView = (FriendItemView) view;
            friendItemView.checkBox.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * row type
     * 0 teacher tag view
     * 1 student tag view
     * 2 person ItemView
     */
    public enum ItemType {
        TYPE_TAGT, TYPE_TAGS, TYPE_ITEM
    }
}
