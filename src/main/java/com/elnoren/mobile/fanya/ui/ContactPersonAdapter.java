/*
 * Binds a list of contacts to rows showing an avatar, name, school and a checkbox. Selection state
 * is kept outside, by an OnItemOperationListener that is asked whether each row is checked and
 * told of each change. Without a listener the checkbox is shown but not wired.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ContactPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes made by the owner show up after the next notify call.
     */
    public List<ContactPersonInfo> contacts;
    public Context context;
    public OnItemOperationListener listener;
    public Course course;

    public ContactPersonAdapter(List<ContactPersonInfo> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public ContactPersonInfo getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactPersonInfo contactPersonInfo = contacts.get(position);
        bindContact(contactPersonInfo, (ContactViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_teacher_item, parent, false);
        return new ContactViewHolder(view);
    }


    /**
     * The old checked listener is removed first because holders are recycled. Otherwise, restoring
     * this row's state would report a change for the contact the view showed before.
     */
    public final void bindContact(final ContactPersonInfo contact, final ContactViewHolder holder) {
        holder.checkBox.setOnCheckedChangeListener(null);
        ImageLoader2.loadImage(context, contact.getPic(),
                holder.avatarView,
                com.gartetor.R.drawable.icon_user_head_portrait, com.gartetor.R.drawable.icon_user_head_portrait);

        holder.nameView.setText(contact.getShowName());
        // With no school name the unit line is hidden. It has to be made visible again for other
        // contacts because the view may be recycled.
        if (StringUtils3.isEmpty(contact.getSchoolname())) {
            holder.unitView.setVisibility(View.GONE);
        } else {
            holder.unitView.setVisibility(View.VISIBLE);
            holder.unitView.setText(contact.getSchoolname());
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        // Without a listener, the checked and enabled state is not set here and stays as the
        // recycled view left it.
        if (listener != null) {
            final boolean isSelected = listener.isContactSelected(contact);
            holder.checkBox.setEnabled(true);
            // The state is restored before the listener is attached, so binding never reports a
            // change. Only user toggles reach onContactCheckChanged.
            holder.checkBox.setChecked(isSelected);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onContactCheckChanged(isChecked, contact);
                }
            });
        }
    }

    public void setOnItemOperationListener(OnItemOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the owner keep the selection: the adapter asks for each row's checked state and reports
     * every toggle with its contact.
     */
    public interface OnItemOperationListener {

        boolean isContactSelected(ContactPersonInfo contact);

        void onContactCheckChanged(boolean isChecked, ContactPersonInfo contact);
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the view tree
     * again.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public ImageView avatarView;
        public TextView nameView;
        public TextView unitView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }
}
