/*
 * Turns search results that mix people and departments, held as Parcelable items, into
 * FriendItemView rows, and highlights the search keyword in department names. getView checks each
 * item's runtime type: people are bound through FriendItemView.bind, departments are filled field
 * by field, and any other item leaves the row untouched. In choice mode the checkbox comes from
 * four selection lists, normal and fixed for both people and departments, with fixed selections
 * drawn with their own drawable. Callers set those lists, the keyword and the display flags
 * through setters; bindFollowButton styles a follow button from a status number and forwards
 * clicks to the ItemListener.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter{
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public Context context;
    /**
     * Choices the user made; people are matched by uid or puid, departments by id, and matching
     * rows are drawn checked.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    public boolean choiceMode = false;
    /**
     * Preselected people and departments; their rows get the fixed checked drawable, which is
     * tried before the normal lists.
     */
    public ArrayList<ContactPersonInfo> selectedFixedPersons  = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedFixedDepts  = new ArrayList<ContactsDepartmentInfo>();
    /**
     * Handed to every person row through setCustomizedChoose.
     */
    public boolean customizedChoose;
    public PersonGroupDataManager contactManager;
    public AttentionManager followStatusManager;
    public List<Parcelable> dataList;
    public ItemListener itemListener;
    public String keyword;
    public int source;
    /**
     * Handed to every person row through setShowFrom.
     */
    public boolean showContacts;
    /**
     * Checked against 3 in getView: at 3 department rows show the team icon, blank their unit line
     * and can be checked in choice mode.
     */
    public int showJoinTeam;
    public String currentUid;
    public ContactSearchAdapter(Context context, List<Parcelable> list_person) {
        this.context = context;
        contactManager = PersonGroupDataManager.getInstance(context);
        dataList = list_person;
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    public List<Parcelable> getDataList() {
        return dataList;
    }

    // mFlag 0 checks the normal selection, any other value the fixed selection
    public boolean isDeptSelected(String pid, int mFlag){
        // Departments match by id; a null or empty id never counts as selected, and a null list is
        // treated as empty.
        if (mFlag == 0) {
            if (!TextUtils.isEmpty(pid) && selectedDepts != null) {
                for (ContactsDepartmentInfo person : selectedDepts) {
                    if (pid.equals(person.getId())) {
                        return true;
                    }
                }
            }
        }else {
            if (!TextUtils.isEmpty(pid) && selectedFixedDepts != null) {
                for (ContactsDepartmentInfo person : selectedFixedDepts) {
                    if (pid.equals(person.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean containsPerson(ContactPersonInfo personInfo2) {
        // Matches by uid, whereas isPersonSelected matches by puid. Null entries and pairs where
        // either uid is empty are skipped, so a person without a uid is never contained; a null
        // argument or list gives false.
        if(personInfo2!=null && selectedPersons!=null){
            for (ContactPersonInfo personInfo : selectedPersons) {
                if(personInfo != null && !TextUtils.isEmpty(personInfo.getUid()) && !TextUtils.isEmpty(personInfo2.getUid())){
                    if (personInfo.getUid().equals(personInfo2.getUid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean containsDepartment(ContactsDepartmentInfo pDepartmentInfo)
    {
        // Same rules as containsPerson, keyed on department id.
        if(pDepartmentInfo!=null && selectedDepts!=null){
            for (ContactsDepartmentInfo person : selectedDepts) {
                if(person != null && !TextUtils.isEmpty(person.getId()) && !TextUtils.isEmpty(pDepartmentInfo.getId())){
                    if (person.getId().equals(pDepartmentInfo.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    // mFlag 0 checks the normal selection, any other value the fixed selection
    public boolean isPersonSelected(String puid,int mFlag){
        if (mFlag == 0) {
            if (!TextUtils.isEmpty(puid) && selectedPersons != null) {
                for (ContactPersonInfo person : selectedPersons) {
                    if (puid.equals(person.getPuid())) {
                        return true;
                    }
                }
            }
        }else {
            if (!TextUtils.isEmpty(puid) && selectedFixedPersons != null) {
                for (ContactPersonInfo person : selectedFixedPersons) {
                    if (puid.equals(person.getPuid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setChoiceMode(boolean choiceModel){
        this.choiceMode = choiceModel;

    }
    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns null, and getView then finds an item that is neither a
        // person nor a department and returns the row unchanged.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only null is checked before the cast, so any recycled view is expected to be a
        // FriendItemView from the search layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, null);
        }
        FriendItemView view = (FriendItemView) convertView;
        Parcelable data = (Parcelable) getItem(position);
        // Person rows are drawn by FriendItemView.bind; department rows below set icon, name and
        // unit directly.
        if (data instanceof ContactPersonInfo) {
            view.timeText.setVisibility(View.GONE);
            view.setShowFrom(showContacts);
            view.setCustomizedChoose(customizedChoose);//定制的选人列表
            ContactPersonInfo person = (ContactPersonInfo) data;
            view.bind(person,false);
            if (choiceMode) {
                view.checkBox.setVisibility(View.VISIBLE);
                view.attentionText.setVisibility(View.GONE);
                view.attentionLayout.setVisibility(View.GONE);
                // The checked state starts from containsPerson, keyed on uid, and the branches
                // below replace it except in the fixed case, which only swaps the drawable. For
                // example, a person whose puid is only in selectedFixedPersons shows the fixed
                // drawable and is checked only if the uid is also in selectedPersons.
                view.checkBox.setChecked(containsPerson(person));
                if (isPersonSelected(person.getPuid(),1)) {
                    view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                }else if(isPersonSelected(person.getPuid(),0)){
                    view.checkBox.setChecked(true);
                    view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                } else {
                    view.checkBox.setChecked(false);
                    view.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                }

                // The divider becomes one pixel tall across the parent's width, indented 99 dp on
                // the left with one pixel below; the float from dpToPx is truncated to int.
                ViewGroup.MarginLayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                params.setMargins((int) DimensionUtils.dpToPx(context, 99), 0, 0, 1);
                view.lineView.setLayoutParams(params);
            }else {
                view.checkBox.setVisibility(View.GONE);
                view.attentionText.setVisibility(View.GONE);
            }
            view.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else if(data instanceof ContactsDepartmentInfo){
            ContactsDepartmentInfo info = (ContactsDepartmentInfo)data;
            // A department row can be checked in choice mode only when open is 2, or when
            // showJoinTeam is 3. showJoinTeam 3 shows the team icon and always blanks the unit
            // line. Any other department row shows only its name, unit and department icon, with
            // no checkbox.
            if(info.getOpen()==2||showJoinTeam==3){
                if(showJoinTeam==3){
                    view.icon.setImageResource(R.drawable.icon_team);	//群
                }else{
                    view.icon.setImageResource(R.drawable.icon_functional_department);    //部门
                }
                view.nameText.setText(highlightName(info.getName()));
                view.fromText.setVisibility(View.VISIBLE);
                // The unit text appears only on a non-team row with a non-empty unit; otherwise
                // the line stays visible but blank.
                if (!TextUtils.isEmpty(info.getUnit())) {
                    if(showJoinTeam==3){
                        view.fromText.setText("");
                    }else{
                        view.fromText.setText(info.getUnit());
                    }
                } else {
                    view.fromText.setText("");
                }
                view.rightArrow.setVisibility(View.GONE);
                view.attentionText.setVisibility(View.GONE);
                view.userFlower.setVisibility(View.GONE);
                view.unitLayout.setVisibility(View.GONE);

                // Clears any click listener on the icon, so tapping a department icon does
                // nothing.
                view.icon.setOnClickListener(null);
                if (choiceMode) {
                    view.checkBox.setVisibility(View.VISIBLE);
                    view.attentionLayout.setVisibility(View.GONE);
                    // Same order as person rows: fixed selection first, then normal, then
                    // unchecked; in the fixed case the checked state stays as containsDepartment
                    // set it.
                    view.checkBox.setChecked(containsDepartment(info));
                    if (isDeptSelected(info.getId(),1)) {
                        view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                    }else if(isDeptSelected(info.getId(),0)){
                        view.checkBox.setChecked(true);
                        view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                    } else {
                        view.checkBox.setChecked(false);
                        view.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                    }

                    ViewGroup.MarginLayoutParams params =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                    params.setMargins((int) DimensionUtils.dpToPx(context, 99), 0, 0, 1);
                    view.lineView.setLayoutParams(params);
                }
            } else {
                // Departments that cannot be chosen: department icon, name and unit, and never a
                // checkbox, even in choice mode.
                view.icon.setImageResource(R.drawable.icon_functional_department);    //部门
                view.nameText.setText(highlightName(info.getName()));
                view.fromText.setVisibility(View.VISIBLE);
                view.fromText.setText(TextUtils.isEmpty(info.getUnit()) ? "" : info.getUnit());
                view.rightArrow.setVisibility(View.GONE);
                view.attentionText.setVisibility(View.GONE);
                view.userFlower.setVisibility(View.GONE);
                view.unitLayout.setVisibility(View.GONE);
                view.icon.setOnClickListener(null);
                view.checkBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Wraps the name and hands it, with the keyword and the colour #33adff, to
     * StringUtils3.highlightKeyword, whose result is returned; how an empty or null keyword is
     * treated is up to that helper.
     */
    public final SpannableString highlightName(String name) {
        SpannableString ss = new SpannableString(name);
        return StringUtils3.highlightKeyword(ss, keyword, Color.parseColor("#33adff"));
    }

    public void setCustomizedChoose(boolean customizedChoose) {
        this.customizedChoose = customizedChoose;
    }

    public void setFollowStatusManager(AttentionManager mFollowStatusManager) {
        this.followStatusManager = mFollowStatusManager;
    }


    public void setSource(int from) {
        source = from;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setKeyword(String kw) {
        this.keyword = kw;
    }

    /**
     * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
     */
    public void setDataList(List<Parcelable> list_person) {
        this.dataList = list_person;
    }
    public void setSelectedFixedDepts(
            ArrayList<ContactsDepartmentInfo> pSelectedFixedDeptItems) {
        this.selectedFixedDepts = pSelectedFixedDeptItems;

    }

    public void setSelectedFixedPersons(ArrayList<ContactPersonInfo> mSelectedFixedItemList) {
        this.selectedFixedPersons = mSelectedFixedItemList;
    }

    /**
     * Stores the caller's list itself, so later changes to it show on the next getView; a null
     * list makes every department read as unselected.
     */
    public void setSelectedDepts(ArrayList<ContactsDepartmentInfo> pSelectedItemDeptList) {
        selectedDepts = pSelectedItemDeptList;
    }

    /**
     * Stores the caller's list itself; a null list makes every person read as unselected.
     */
    public void setSelectedPersons(ArrayList<ContactPersonInfo> mSelectedItemList) {
        this.selectedPersons = mSelectedItemList;
    }

    public void setShowContacts(boolean showContacts) {
        this.showContacts = showContacts;
    }

    public void setShowJoinTeam(int showJoinTeam) {
        this.showJoinTeam = showJoinTeam;
    }

    public interface ItemListener {
        void onFriendAction(ContactPersonInfo person, boolean isFollow);
    }

    /**
     * Status 2 or 3 gives gray styling with clicks reporting isFollow false, and any other status
     * a blue add-friend button reporting true; status 1 also shows attentionMeText. Status 2 sets
     * the added text and then hides it. Listeners are attached even to hidden views, and clicks
     * are dropped while no ItemListener is set.
     */
    public final void bindFollowButton(FriendItemView itemView, final ContactPersonInfo person, int followStatus) {
        if (followStatus == 2 || followStatus == 3) {
            if (followStatus == 2) {
                itemView.attentionText.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_Added));
                itemView.attentionText.setVisibility(View.GONE);
            } else {
                // Status is 3 here, so only the keyword decides: a keyword such as "li" hides the
                // text, while a null or empty keyword shows the added-friend string.
                if (!TextUtils.isEmpty(keyword) && followStatus == 3)
                    itemView.attentionText.setVisibility(View.GONE);
                else
                    itemView.attentionText.setText(com.gartetor.R.string.persioninfo_added_friend);
            }

            itemView.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null)
                        itemListener.onFriendAction(person, false);
                }
            });
            itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null)
                        itemListener.onFriendAction(person, false);
                }
            });
            itemView.attentionText.setBackgroundResource(com.gartetor.R.drawable.gray_btn_attachment);
            itemView.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            itemView.attentionText.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_addFriend));
            itemView.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null)
                        itemListener.onFriendAction(person, true);
                }
            });
            itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null)
                        itemListener.onFriendAction(person, true);
                }
            });
            itemView.attentionText.setBackgroundResource(com.gartetor.R.drawable.blue_btn_attachment);
            itemView.attentionText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }

        // Decided apart from the branch above, so status 1 gives a blue add-friend button together
        // with the attentionMeText label.
        if (followStatus == 1) {
            itemView.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            itemView.attentionMeText.setVisibility(View.GONE);
        }
    }

}
