/*
 * Turns a mixed list of Parcelable items into rows. A PersonGroup item becomes a group row showing
 * its name and member count. A ContactPersonInfo item becomes a person row whose checkbox is
 * ticked when the person's uid is in the persons list. Callers fill items with setItems and the
 * checked people with setPersons, then call notifyDataSetChanged. A sortKey of 9, given at
 * construction, turns group rows into a sort layout with a sort icon.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemSortView;
import com.elnoren.study.contacts.widget.PersonGroupItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员分组列表适配器
 */
public class ContactListAdapter extends BaseAdapter {
    /**
     * Both constructors start this as an empty list, and getCount reads its size directly.
     */
    public List<Parcelable> items;
    public LayoutInflater inflater;
    public Context context;
    /**
     * People whose rows show a ticked checkbox; rows are matched to them by uid, not by object.
     */
    public List<ContactPersonInfo> persons = new ArrayList<>();
    public int sortKey = 0;

    public List<ContactPersonInfo> getPersons() {
        return persons;
    }

    /**
     * Linear scan by uid that returns on the first match; an empty uid or a null list gives false.
     * Example: persons with uids "a" and "b", containsUid("b") returns true at the second entry.
     */
    public boolean containsUid(String uid) {
        boolean result = false;
        if (!TextUtils.isEmpty(uid) && persons != null) {
            for (ContactPersonInfo info : persons) {
                if (uid.equals(info.getUid())) {
                    return true;
                }
            }
        }
        return result;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
    }

    public ContactListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<Parcelable>();
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object info = getItem(position);
        if (info instanceof PersonGroup) {
            PersonGroupItemView itemView;
            // Only a view that is already a group row is reused; a person row offered for
            // recycling is replaced by a fresh inflate.
            if (convertView == null || !(convertView instanceof PersonGroupItemView)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_person_group_item, null);
                itemView = (PersonGroupItemView) convertView;
            }else {
                itemView = (PersonGroupItemView) convertView;
            }
            PersonGroup group = (PersonGroup) info;

            itemView.setPersonInfo(group);
            itemView.nameView.setText(group.getName());
            // A count above 0 is printed, e.g. 3 shows "3"; 0 or less shows empty text.
            String countText = group.getCnt() > 0 ? group.getCnt() + "" : "";
            itemView.countView.setText(countText);
            // In sort mode the sort icon takes the place of the count and the arrow. Otherwise
            // only the icon is hidden, and the count and arrow keep their layout visibility.
            if (sortKey == 9){
                itemView.sortIcon.setVisibility(View.VISIBLE);
                itemView.countView.setVisibility(View.GONE);
                itemView.rightArrow.setVisibility(View.GONE);
            }else {
                itemView.sortIcon.setVisibility(View.GONE);
            }
            return itemView;
        } else if (info instanceof ContactPersonInfo) {
            if (convertView == null || !(convertView instanceof FriendItemSortView)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_sort_myfriends_item, null);
            }
            FriendItemSortView itemView = (FriendItemSortView) convertView;
            ContactPersonInfo person = (ContactPersonInfo) info;
            itemView.bindPerson(person,true);
            itemView.checkBox.setVisibility(View.VISIBLE);
            itemView.attentionView.setVisibility(View.GONE);
            // The checked state is set in both branches because a recycled row may still carry
            // another person's state.
            if (containsUid(person.getUid())) {
                itemView.checkBox.setChecked(true);
            }else {
                itemView.checkBox.setChecked(false);
            }
        }
        // An item that is neither a PersonGroup nor a ContactPersonInfo gets the convertView
        // exactly as passed in.
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Same as the one-argument constructor, plus the sortKey that picks the sort layout for group
     * rows.
     */
    public ContactListAdapter(Context context, int sortKey) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<Parcelable>();
        this.sortKey = sortKey;
    }
}
