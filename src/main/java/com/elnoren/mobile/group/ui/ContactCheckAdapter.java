/*
 * Shows contact rows with a checkbox whose checked state and icon reflect whether each contact is
 * currently selected. Row creation and the view holder come from the parent member adapter; this
 * subclass only overrides each row's checkbox after the parent has bound it.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.ui.GroupMemberAdapter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;

import java.util.List;

public class ContactCheckAdapter extends GroupMemberAdapter {

    public ContactCheckAdapter(Context context, List<ContactPersonInfo> listContacts) {
        super(context, listContacts);
    }

    public ContactCheckAdapter(Context context, List<ContactPersonInfo> listContacts, boolean isClassChat) {
        super(context, listContacts, isClassChat);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Relies on the parent's getView having stored a MemberViewHolder as the row's tag; any
        // other tag type fails this cast.
        MemberViewHolder holder = (MemberViewHolder) view.getTag();
        ContactPersonInfo contactPersonInfo = getItem(position);
        // Both branches set the checked flag and the button drawable because rows are recycled, so
        // a row reused from a selected contact must be reset explicitly.
        if(isMemberSelected(contactPersonInfo.getPuid(), 0)){
            holder.selectCheckBox.setChecked(true);
            holder.selectCheckBox.setButtonDrawable(R.drawable.group_member_checked);
        }else{
            holder.selectCheckBox.setChecked(false);
            holder.selectCheckBox.setButtonDrawable(R.drawable.state_unchecked);
        }
        return view;
    }

}
