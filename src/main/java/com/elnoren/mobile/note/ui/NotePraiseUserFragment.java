/*
 * Lists the users who praised a note on top of BasePersonListFragment, which supplies dataList,
 * adapter, listView, titleBarView and totalCount and calls buildUrl and onCountLoaded.
 * onActivityCreated reads noteId and praiseCount from the arguments, sets the title and creates
 * the flower and attention managers. FriendAdapter rows report friend actions to onFriendAction,
 * which opens ValidateFriendActivity, and a RESULT_OK reply redraws the list. Row taps open the
 * user's profile, and EventBus attention or friend-update events redraw the list while the
 * fragment is started.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BasePersonListFragment;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import app.social.bean.AttentionItemHolder;
import event.UpdateMyFriendEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotePraiseUserFragment extends BasePersonListFragment<NotePraiseUser> implements ContactListAdapter2.ItemListener {
	/**
	 * Matched in onActivityResult to recognise the reply from ValidateFriendActivity.
	 */
	public static final int REQUEST_CODE_VALIDATE = 0xFE23;
	public ContactFlowerLoader contactManager;
	public String noteId;
	public int praiseCount;
	/**
	 * Given to the adapter as its follow-status manager, and detached in onDestroy.
	 */
	public AttentionManager flowerManager;
	
	
	/**
	 * 获取为未完善信息的联系人
	 */
	public final List<ContactPersonInfo> getNonFlowerContacts() {
		// Reads the rows through the adapter cast to FriendAdapter, then keeps only the entries
		// whose flower data is still null.
		List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
		List<ContactPersonInfo> tempPersonList = new ArrayList<ContactPersonInfo>(
				((FriendAdapter) adapter).dataList);
		for (ContactPersonInfo person : tempPersonList) {
			if (person.getUserFlowerData() == null) {
				personList.add(person);
			}
		}
		return personList;
	}
	

	
	/**
	 * Works like the activity's applyFlowers but over dataList: a match on uid or puid takes the
	 * first row only, its empty puid is filled in, and the edits land on the shared row objects.
	 */
	public final void applyFlowers(List<UserFlower> list) {
		List<NotePraiseUser> contactPersonInfosTemp = new ArrayList<NotePraiseUser>(
				dataList);
		for (UserFlower item : list) {
			for (NotePraiseUser personInfo : contactPersonInfosTemp) {
				if (!StringUtils3.isEqual(personInfo.getUid(), item.getUid()) && !StringUtils3.isEqual(personInfo.getPuid(), item.getPuid())) {
					continue;
				}
				if (StringUtils3.isEmpty(personInfo.getPuid())) {
					personInfo.setPuid(item.getPuid());
				}
				personInfo.setUserFlowerData(item.getCount());
				break;
			}
		}
	}
	
	public void updatePraiseCountText() {
		// Example: a count of 1 uses note_praise_count1, while 0 or 5 use note_praise_count.
		if (praiseCount == 1) {
			titleBarView.titleText.setText(praiseCount+ " " +getString(R.string.note_praise_count1));
		} else {
			titleBarView.titleText.setText(praiseCount+ " " +getString(R.string.note_praise_count));
		}

	}

	@Override
	public void onFriendAction(ContactPersonInfo member, boolean isFriend) {
		// The last argument is the inverse of isFriend.
		ValidateFriendActivity.startByUidAndPuid(getActivity(), REQUEST_CODE_VALIDATE, member.getUid(), member.getPuid(), isFriend == true ? false
				: true);
	}

	@Override
	public BaseAdapter createAdapter() {
		// Hooks the adapter's row actions back to this fragment and to the attention manager.
		ContactListAdapter2 adapter = new FriendAdapter(activity, dataList);
		adapter.setItemListener(this);
		adapter.setFollowStatusManager(flowerManager);
		return adapter;
	}

	@Override
	public Class<NotePraiseUser> getItemClass() {
		return NotePraiseUser.class;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both arguments are read before the base setup and before updatePraiseCountText uses
		// praiseCount.
		noteId = getArguments().getString("noteId");
		praiseCount = getArguments().getInt("praiseCount");
		super.onActivityCreated(savedInstanceState);
		updatePraiseCountText();
		contactManager = new ContactFlowerLoader(activity);
		flowerManager = new AttentionManager(activity);
		notifyAdapterChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
			    NBSActionInstrumentation.onItemClickEnter(view, position, this);
				NotePraiseUser praiseUser = (NotePraiseUser) listView
						.getItemAtPosition(position);
				// Positions whose item is null are ignored.
				if (praiseUser != null) {
					openProfile(praiseUser.getUid(), praiseUser.getPuid());
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_VALIDATE) {
			// The list is redrawn only after a successful validation.
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The attention manager is detached before the base teardown runs.
		flowerManager.onDetach();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister call in onStop, so the subscribers below run only while the
		// fragment is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Subscribe
	public void updateFriendList(AttentionItemHolder event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void updateFriendInfo(UpdateMyFriendEvent updateMyFriendPayload) {
		if(adapter != null) {
			adapter.notifyDataSetChanged();;
		}
	}

	
	public final void openProfile(String uid, String puid) {
		// ProfileIntents takes puid before uid, the reverse of this method's parameter order.
		Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uid);
		startActivity(intent);
	}
	
	@Override
	public String buildUrl(String token, int size, int page) {
		// noteId + "" gives the text "null" when noteId is null.
		return ApiUrls.buildNotePraisesUrl(noteId + "", token, size, page);
	}
	
	@Override
	public void onCountLoaded(final int allCount) {
		// The count comes from the base class's totalCount field, not from the allCount parameter.
		praiseCount = totalCount;
		updatePraiseCountText();
		List<PraiseUser> praiseUsers = new ArrayList<PraiseUser>();
		for (NotePraiseUser notePraiseUser : dataList) {
			PraiseUser praiseUser = new PraiseUser();
			praiseUser.setUid(notePraiseUser.getCreaterUserId());
			praiseUser.setPuid(notePraiseUser.getCreaterPuid());
			// fid is parsed only when it is not blank; non-numeric text would make
			// Integer.parseInt throw NumberFormatException.
			if (!StringUtils3.isBlank(notePraiseUser.getFid())) {
				praiseUser.setFid(Integer.parseInt(notePraiseUser.getFid()));
			}
			praiseUser.setSchoolName(notePraiseUser.getSchoolName());
			praiseUser.setInsertTime(notePraiseUser.getInsertTime());
			praiseUser.setUname(notePraiseUser.getCreateUserName());
			praiseUser.setUphoto(notePraiseUser.getUphoto());
			praiseUsers.add(praiseUser);
		}
		// Redraws the rows once the count and title are updated.
		notifyAdapterChanged();
	}

	public void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}
}
