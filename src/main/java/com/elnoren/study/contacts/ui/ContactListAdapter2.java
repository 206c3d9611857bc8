/*
 * Turns a list of contact people into FriendItemView rows, drawn in one of three modes: a
 * "contrast" layout, a choice layout with a checkbox, or a plain layout. Callers set the data, the
 * two selection lists, the mode flags and the source through setters, then the list calls
 * getCount, getItem and getView. Checkbox state is looked up by puid in the normal and fixed
 * selection lists. bindFollowButton styles a row's follow button from a status number and forwards
 * its clicks to the ItemListener.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter2 extends BaseAdapter{
	public Context context;
	/**
	 * People picked in choice mode; a row whose puid is in this list is drawn checked.
	 */
	public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();

	public boolean choiceMode = false;
	/**
	 * Preselected people; their rows get the fixed checked drawable, which is tried before the
	 * normal selection.
	 */
	public ArrayList<ContactPersonInfo> selectedFixedPersons  = new ArrayList<ContactPersonInfo>();
	public PersonGroupDataManager contactManager;
	public AttentionManager followStatusManager;
	public String currentUid;
	public List<ContactPersonInfo> dataList;
	public ItemListener itemListener;
	public String keyword;
	/**
	 * When equal to CommonConstants.SOURCE_HIDE_FOLLOW, the contrast and plain layouts hide the
	 * follow text.
	 */
	public int source;
	/**
	 * Exactly "contrast" selects the contrast layout, even while choice mode is on.
	 */
	public String contrastFrom;
	public String currentPuid;
	public ContactListAdapter2(Context context, List<ContactPersonInfo> list) {
		this.context = context;
        contactManager = PersonGroupDataManager.getInstance(context);
        dataList = list;
		// The account's ids are read once here, so rows are compared against the account signed in
		// when the adapter was built.
		currentUid = AccountManager.getInstance().getAccount().getUid();
		currentPuid = AccountManager.getInstance().getAccount().getPuid();
	}

	public List<ContactPersonInfo> getDataList() {
		return dataList;
	}


	public boolean containsPerson(ContactPersonInfo personInfo){
		for (ContactPersonInfo person : selectedPersons) {
			// The loop skips an entry only when both ids differ, so a match on either uid or puid
			// returns true; for example, same puid with another uid still counts.
			// StringUtils3.isEqual decides whether two missing ids are equal.
			if(!StringUtils3.isEqual(person.getUid(), personInfo.getUid())
					&&!StringUtils3.isEqual(person.getPuid(), personInfo.getPuid()))
				continue;
			else return true;
		}
		return false;
	}

	// mFlag 0 checks the normal selection, any other value the fixed selection
	public boolean isPersonSelected(String puid, int mFlag){
		// A null or empty puid never counts as selected, and a null list is treated as empty.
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

	public void setContrastFrom(String pContrastFrom) {
		this.contrastFrom = pContrastFrom;
	}

	public void setFollowStatusManager(AttentionManager mFollowStatusManager) {
		followStatusManager = mFollowStatusManager;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ContactPersonInfo getItem(int position) {
		// Unlike getCount there is no null check, so this relies on being called only for
		// positions below getCount.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view that is not a FriendItemView is replaced by a fresh inflation, so the
		// cast below only sees FriendItemView views as long as the layout's root is one.
		if (convertView == null || !(convertView instanceof FriendItemView)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
		}
		FriendItemView view = (FriendItemView) convertView;
		final ContactPersonInfo item = getItem(position);
		view.bind(item,false);
		if("contrast".equals(contrastFrom)) {
			view.lineView.setVisibility(View.VISIBLE);
			view.lineViewChoice.setVisibility(View.GONE);
			view.checkBox.setVisibility(View.GONE);
			view.attentionText.setVisibility(View.VISIBLE);
			view.attentionLayout.setVisibility(View.VISIBLE);

			if (currentUid.equals(item.getUid()) || source == CommonConstants.SOURCE_HIDE_FOLLOW)
				view.attentionText.setVisibility(View.GONE);
		}
		else if (choiceMode) {
			view.lineView.setVisibility(View.GONE);
			view.lineViewChoice.setVisibility(View.VISIBLE);
			view.checkBox.setVisibility(View.VISIBLE);
			view.attentionText.setVisibility(View.GONE);
			view.attentionLayout.setVisibility(View.GONE);
			// The fixed list is checked first, so a person in both lists gets the fixed drawable;
			// this branch changes only the drawable, not the checked state.
			if (isPersonSelected(item.getPuid(),1)) {
				view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
			}else if(isPersonSelected(item.getPuid(),0)){
				view.checkBox.setChecked(true);
				view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
			} else {
				view.checkBox.setChecked(false);
				view.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
			}
		}else {
			view.lineView.setVisibility(View.VISIBLE);
			view.lineViewChoice.setVisibility(View.GONE);
			view.checkBox.setVisibility(View.GONE);
			view.attentionText.setVisibility(View.VISIBLE);
			view.attentionLayout.setVisibility(View.VISIBLE);
			if (currentUid.equals(item.getUid()) || source == CommonConstants.SOURCE_HIDE_FOLLOW)
				view.attentionText.setVisibility(View.GONE);
		}
		// These run after every branch above, so each row ends with the follow text and layout
		// hidden whatever mode was chosen.
		view.attentionText.setVisibility(View.GONE);
		view.attentionLayout.setVisibility(View.GONE);
		view.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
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
	public void setDataList(List<ContactPersonInfo> list) {
		this.dataList = list;
	}

	public void setSelectedFixedPersons(ArrayList<ContactPersonInfo> mSelectedFixedItemList) {
		this.selectedFixedPersons = mSelectedFixedItemList;
	}

	public void setSelectedPersons(ArrayList<ContactPersonInfo> mSelectedItemList) {
		this.selectedPersons = mSelectedItemList;
	}

	public interface ItemListener {
		void onFriendAction(ContactPersonInfo person, boolean isFollow);
	}

	/**
	 * Status 2 or 3 gives a gray already-added button whose clicks report isFollow false; any
	 * other status gives a blue add-friend button reporting true. Status 1 also shows
	 * attentionMeText, so 1 yields a blue button plus that label. Clicks do nothing while no
	 * ItemListener is set.
	 */
	public final void bindFollowButton(FriendItemView itemView, final ContactPersonInfo person, int followStatus) {
		if (followStatus == 2 || followStatus == 3) {
			if (followStatus == 2)
				itemView.attentionText.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_Added));
			else
				itemView.attentionText.setText(com.gartetor.R.string.persioninfo_added_friend);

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
			itemView.attentionText.setBackgroundResource(R.drawable.gray_btn_border_5);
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
			itemView.attentionText.setBackgroundResource(R.drawable.blue_btn_border_5);
			itemView.attentionText.setTextColor(context.getResources().getColor(R.color.normal_blue));
		}

		if (followStatus == 1) {
			itemView.attentionMeText.setVisibility(View.VISIBLE);
		} else {
			itemView.attentionMeText.setVisibility(View.GONE);
		}
	}

}
