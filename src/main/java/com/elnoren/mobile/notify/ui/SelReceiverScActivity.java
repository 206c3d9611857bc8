/*
 * Lets the user build up a set of notice receivers, kept in one SelPersonInfo `selection` that
 * arrives in the launching intent under "selPersonInfoCs" and goes back under the same key
 * whenever the activity finishes. onCreate picks the header entries from the launch source and
 * from values in preferences and the account, then injectViews builds a list with the search bar,
 * the header and a history adapter. Each header entry, and the search bar, starts a picker for a
 * result with its own request code and passes the current selection along. onActivityResult copies
 * what comes back into `selection` and finishes if anything came back; otherwise it refreshes the
 * header. Tapping a history row adds the stored target and finishes, while swipe actions delete or
 * pin rows and reload the history in the background.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import selection.ContactSelectionCache;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.NotifyHistoryAdapter;
import com.elnoren.mobile.notify.widget.SelReceiverHeader;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllContactNewFragment;
import com.elnoren.study.contacts.ui.AttentionMemberActivity;
import com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;
import app.contacts.ContactDepartmentDao;
import notice.db.NotifyHistoryDao;

import java.util.ArrayList;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 选择通知接受者
 */
@NBSInstrumented
public class SelReceiverScActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.ActionListener {
	/**
	 * Request codes for the pickers; onActivityResult dispatches on them. Some are shared: both
	 * class pickers use REQUEST_CLAZZ, both group pickers use REQUEST_GROUP, and
	 * startDeptMemberPicker and showOrgContacts both use REQUEST_MY_CONTACTS, so each pair is
	 * handled by one result branch.
	 */
	public static final int REQUEST_GROUP = 1;
	public static final int REQUEST_ORG_CONTACTS = 2;
	public static final int REQUEST_CLAZZ = 3;
	public static final int REQUEST_MY_CONTACTS = 4;
	public static final int REQUEST_CONTACTS = 5;
	public static final int REQUEST_SEARCH = 6;
	public static final int REQUEST_CHAT_GROUP = 7;
	public static final int REQUEST_PERSON_GROUP = 8;
	public static final int REQUEST_MY_FANS = 9;
	public static final int REQUEST_MY_ATTENTION = 10;

	/**
	 * Read from the "mFrom" extra, default 0. onCreate compares it with 1 to choose the header
	 * entries; elsewhere, equality with CommonConstants.noticeSend skips loading history and makes
	 * the chat-group and org pickers person-only.
	 */
	public int sourceType;

	public SwipeListView listView;
	public SelReceiverHeader header;
	public SearchBar searchBar;
	/**
	 * Backs the adapter and mixes two kinds of item: section-title Strings and NotifyHistory rows.
	 * loadHistory only appends to it, so every reload must clear it first.
	 */
	public ArrayList<Object> dataList;
	public NotifyHistoryDao historyDao;
	public NotifyHistoryAdapter adapter;
	/**
	 * Preference "rights" (default "500"). onCreate parses it with Integer.parseInt, so a
	 * non-numeric stored value throws NumberFormatException there.
	 */
	public String rightsValue;
	/**
	 * Preference "sendCandidate_xr" (default "0"). When it equals "100" the history uses notify
	 * type 0; any other value gives 1, both when loading and when pinning rows.
	 */
	public String sendCandidateValue;
	/**
	 * Set to true only when sourceType is not 1 and the account fid does not match the fixed value
	 * in onCreate; it is passed on to the search screen.
	 */
	public boolean isManagerGroup;
	/**
	 * Header titles. onHeaderClick tells entries apart by comparing the clicked title with these
	 * same resource strings.
	 */
	public String[] mDatas;
	/**
	 * Starts out empty and is replaced in onCreate if the caller passed one. Every picker reads
	 * from it, every result and history tap writes into it, and finish() returns it.
	 */
	public SelPersonInfo selection = new SelPersonInfo();
	public NBSTraceUnit _nbs_trace;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Gesture instrumentation sees each touch before normal dispatch; the return value still
		// comes from the superclass.
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		// Every exit, including the left button through onBackPressed, puts the current selection
		// in the result with RESULT_OK. The caller therefore always gets the selection back and
		// can't tell a confirm from a cancel by the result code.
		Intent intent = new Intent();
		intent.putExtra("selPersonInfoCs", selection);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Must run after onCreate has set searchBar and mDatas, since the header and the list headers
	 * are built from them here.
	 */
	public final void injectViews() {
		Button btnLeft = findViewById(R.id.btnLeft);
		TextView tvTitle = findViewById(R.id.tvTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				onBackPressed();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));
		listView = findViewById(R.id.lvHistory);
		// Only right swipes are enabled; they reveal the row actions that reach onDelete and
		// onStick through the adapter's listener.
		listView.setSwipeMode(SwipeListView.MODE_RIGHT);
		header = new SelReceiverHeader(this);
		header.setData(mDatas);
		header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(String title) {
				// Matches by displayed text. If two entries had the same text, the first matching
				// branch would win, and a title that matches no branch does nothing.
				if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title)) {
					startGroupPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
					startAddMemberPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
					startDeptMemberPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
					startClazzPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
					// 该项不做处理
				} else if (StringUtils3.isEqual(getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {
					startChatGroupPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
					showPersonGroupFragment();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
					showAttentionFragment();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
					startFollowerPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
					startGroupPickerGl();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), title)) {
					startMyCoursesPicker();
				} else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
					showOrgContacts();
				}
			}
		});
		searchBar.setOnClickListener(this);
		// The search bar is added before the header, so it appears on top. Both are added before
		// setAdapter, so the list wraps the adapter with these header rows.
		listView.addHeaderView(searchBar);
		listView.addHeaderView(header);
		dataList = new ArrayList<>();
		adapter = new NotifyHistoryAdapter(this, dataList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HistoryItemClickListener());

		// History is not shown at all when launched from the notice-send source; dataList then
		// stays empty.
		if (sourceType != CommonConstants.noticeSend) {
			loadHistory();
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v == searchBar) {
			Intent intent = new Intent(this, SearchReceiverActivity.class);
			//一定要传递一些默认的参数
			Bundle extras = this.getIntent().getExtras();
			if (extras == null) {
				extras = new Bundle();
			}
			//当前选择的人员
			ArrayList<ContactPersonInfo> selPersonList = selection.getPersonList(0);
			extras.putInt("selCount", selPersonList.size());
			ContactSelectionCache.setPersonList(selPersonList);

			extras.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE_SEARCH);
			extras.putBoolean("showContacts", true);
			extras.putBoolean("choiceModel", true);
			extras.putInt("mFrom", sourceType);
			extras.putInt("fromNotice", 1);
			extras.putBoolean("isManagerGroup", isManagerGroup);
			intent.putExtras(extras);
			intent.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
			intent.putParcelableArrayListExtra("selectedDeptItems", selection.list_dept);
			startActivityForResult(intent, REQUEST_SEARCH);

			// 重新加载一下通讯录
			ContactManager.getInstance(SelReceiverScActivity.this).loadContactData(null);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters here: the selection is restored first, then the search bar, source and
		// preference values, then mDatas; injectViews comes last because it uses all of them.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_receiver);
		Parcelable selPersonInfo = getIntent().getParcelableExtra("selPersonInfoCs");
		if (selPersonInfo != null) {
			selection = (SelPersonInfo) selPersonInfo;
		}
		// Inflated with no parent, because it only gets attached later as a list header view.
		searchBar = (SearchBar) getLayoutInflater().inflate(com.gartetor.R.layout.search_bar_normal, null);
		sourceType = getIntent().getIntExtra("mFrom", 0);
		rightsValue = SharedPrefsUtils.getString6(getBaseContext(), "rights", "500");
		sendCandidateValue = SharedPrefsUtils.getString6(getBaseContext(), "sendCandidate_xr", "0");
		// If sourceType is 1, or the account fid matches the fixed value, the header shows org
		// contacts, select group and my group chat. Otherwise it shows org contacts and the "_gl"
		// group and class entries, and isManagerGroup becomes true.
		if (sourceType == 1) {
			if ("100".equals(sendCandidateValue)) {
				mDatas = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat)};
			} else {
				mDatas = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat)};
			}

		} else {
			if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
				if ("100".equals(sendCandidateValue)) {
					mDatas = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat)};
				} else {
					mDatas = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat)};
				}
			} else {
				// The account's copy-right level is compared with the parsed rightsValue; parseInt
				// throws if the preference is not numeric.
				if (AccountManager.getInstance().getAccount().getCopyRight() >= Integer.parseInt(rightsValue)) {
					mDatas = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
				} else {
					mDatas = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
				}
				isManagerGroup = true;
			}
		}
		historyDao = new NotifyHistoryDao(this);
		injectViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	public final void startClazzPicker() {
		// The class list and the selected persons are passed so the picker can preselect them; the
		// result returns under the same two keys.
		Intent intent = new Intent(this, SelClazzReceiverActivity.class);
		intent.putExtra("selectedClazzItems", selection.list_clazz);
		intent.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
		startActivityForResult(intent, REQUEST_CLAZZ);
	}

	public final void startMyCoursesPicker() {
		// 我的课程
		Intent intent = new Intent(this, SelMyCoursesActivity.class);
		intent.putExtra("selectedClazzItems", selection.list_clazz);
		intent.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
		startActivityForResult(intent, REQUEST_CLAZZ);
	}

	public final void startGroupPicker() {
		// The current groups and persons are sent so the picker can show them as checked; the
		// source type lets it adjust to the launch context.
		Intent intent = new Intent(this, SelGroupReceiverActivity.class);
		intent.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
		intent.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
		intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE);
		intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, sourceType);
		startActivityForResult(intent, REQUEST_GROUP);
	}

	public final void startGroupPickerGl() {
		// 选择小组
		Intent intent = new Intent(this, SelGroupReceiverActivity.class);
		intent.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
		intent.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
		intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE);
		intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, sourceType);
		startActivityForResult(intent, REQUEST_GROUP);
	}

	public final void startAddMemberPicker() {
		Intent intent = new Intent(this, AddGroupMemberActivity.class);
		Bundle exBundle = new Bundle();
		exBundle.putString("from", "addGroupMember");
		exBundle.putParcelableArrayList("selectedItems", selection.getPersonList(0));
		// The `true` department list is sent here, and the REQUEST_ORG_CONTACTS branch writes the
		// result back with setDepartmentInfoList(..., true), so the two stay paired.
		exBundle.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(true));
		exBundle.putBoolean("onlyChoicePerson", false);
		intent.putExtras(exBundle);
		startActivityForResult(intent, REQUEST_ORG_CONTACTS);
	}

	public final void startDeptMemberPicker() {
		Intent intent = new Intent(this, AddGroupMemberActivity.class);
		Bundle exBundle = new Bundle();
		exBundle.putString("from", "addGroupMember");
		exBundle.putParcelableArrayList("selectedItems", selection.getPersonList(0));
		// Unlike startAddMemberPicker, this sends the `false` department list and the notice
		// select type, and its result goes through REQUEST_MY_CONTACTS, which stores departments
		// with `false`.
		exBundle.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(false));
		exBundle.putBoolean("onlyChoicePerson", false);
		exBundle.putInt(CommonConstants.EXTRA_SELECT_TYPE, CommonConstants.SELECT_TYPE_NOTICE);
		intent.putExtras(exBundle);
		startActivityForResult(intent, REQUEST_MY_CONTACTS);
	}

	public final void startFollowerPicker() {
		Intent intent = new Intent(this, AttentionMemberActivity.class);
		intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE);
		intent.putExtra("choiceModel", true);//表示多选
		intent.putExtra("isfollower", 0);//表示我的关注
		// Sets type 0 on each selected person before passing the list. This picker is launched
		// with "isfollower" 0 and REQUEST_MY_ATTENTION.
		ArrayList<ContactPersonInfo> selPersonList = selection.getPersonList(0);
		// 关注默认类型为0
		for (ContactPersonInfo info : selPersonList) {
			info.setType(0);
		}
		intent.putParcelableArrayListExtra("selectedItems", selPersonList);
		startActivityForResult(intent, REQUEST_MY_ATTENTION);
	}

	public final void startChatGroupPicker() {
		Intent intent = new Intent(this, MyChatGroupsActivity.class);
		ArrayList<ConversationInfo> selGroupList = new ArrayList<>();
		// The picker works with ConversationInfo, so each selected chat group is converted with
		// its id, its title and type 2; the result branch converts the returned items back into
		// AttChatGroup.
		for (AttChatGroup chatGroup : selection.list_chat_group) {
			ConversationInfo info = new ConversationInfo();
			info.setId(chatGroup.getGroupId());
			info.setTitle(chatGroup.getGroupName());
			info.setType(2);
			selGroupList.add(info);
		}
		intent.putExtra("choiceModel", true);
		// From the notice-send source the picker is restricted to persons only.
		if (sourceType == CommonConstants.noticeSend) {
			intent.putExtra("onlyChoicePerson", true);
		} else {
			intent.putExtra("onlyChoicePerson", false);
		}
		intent.putExtra("showSelectAll", true);
		intent.putExtra("selectedItems", selGroupList);
		intent.putParcelableArrayListExtra("selectedPersonItems", selection.getPersonList(0));
		intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE);
		startActivityForResult(intent, REQUEST_CHAT_GROUP);
	}

	public final void showPersonGroupFragment() {
		Bundle bd = new Bundle();
		bd.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE);
		bd.putBoolean("isAddMember", true);
		bd.putBoolean("showSearchHeader", true);

		// Sets type 0 on each selected person before they are handed to the person-group fragment.
		ArrayList<ContactPersonInfo> selPersonList = selection.getPersonList(0);
		// 人员组默认类型为0
		for (ContactPersonInfo info : selPersonList) {
			info.setType(0);
		}
		bd.putParcelableArrayList("selectedItems", selPersonList);
		// The fragment's result is read from ContactSelectionCache in the REQUEST_PERSON_GROUP
		// branch, not from the returned intent.
		FragmentLauncher.startFragmentForResult(this, PersonGroupFragment.class, bd, REQUEST_PERSON_GROUP);
	}

	public final void showAttentionFragment() {
		Bundle bd = new Bundle();
		bd.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTICE);
		bd.putBoolean("choiceModel", true);
		// Launched with "isfollower" 1 and REQUEST_MY_FANS; that result branch also reads persons
		// from ContactSelectionCache.
		bd.putInt("isfollower", 1);//我的粉丝
		bd.putInt("checkAll", 1);

		ArrayList<ContactPersonInfo> selPersonList = selection.getPersonList(0);
		// 人员组默认类型为0
		for (ContactPersonInfo info : selPersonList) {
			info.setType(0);
		}
		bd.putParcelableArrayList("selectedItems", selPersonList);
		FragmentLauncher.startFragmentForResult(this, MyAttentionMember2OneFragment.class, bd, REQUEST_MY_FANS);
	}

	public final void showOrgContacts() {
		Bundle bd = new Bundle();
		bd.putBoolean("showDeptList", true);
		bd.putBoolean("showSearchHeader", true);
		bd.remove("dept");
		bd.putInt(CommonConstants.EXTRA_SELECT_TYPE, CommonConstants.SELECT_TYPE_NOTICE);
		bd.putInt("newTeamDept", 2);
		bd.putString("from", "addGroupMember");
		// An empty list goes under "selectedItems"; the actual selected persons travel through
		// ContactSelectionCache.
		bd.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
		ContactSelectionCache.setPersonList(selection.getPersonList(0));
		bd.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(false));
		// The notice-send source limits this to persons and sets "functionalDept" to 0; any other
		// source allows departments too and sets it to 1.
		if (sourceType == CommonConstants.noticeSend) {
			bd.putBoolean("onlyChoicePerson", true);
			bd.putInt("functionalDept", 0);
		} else {
			bd.putBoolean("onlyChoicePerson", false);
			bd.putInt("functionalDept", 1);
		}
		bd.putInt("fromNotice", 1);
		if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
			bd.putInt("fromType", 0);
		} else {
			bd.putInt("fromType", 0);
		}
		// Shares REQUEST_MY_CONTACTS with startDeptMemberPicker, so returned departments are
		// stored with setDepartmentInfoList(..., false).
		FragmentLauncher.startFragmentForResult(this, AllContactNewFragment.class, bd, REQUEST_MY_CONTACTS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every branch ignores a null intent. The ORG, MY_CONTACTS, GROUP, SEARCH and CHAT_GROUP
		// branches also need RESULT_OK; the rest accept any result code. In each branch the sizes
		// of the stored lists are added up, and a non-zero total finishes with the new selection.
		// For example, 2 persons and 1 department give 3, so the activity closes; two empty lists
		// give 0, so it stays and refreshes the header.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_ORG_CONTACTS && intent != null && resultCode == RESULT_OK) {
			// 通讯录人员
			ArrayList<ContactPersonInfo> selItems = intent.getParcelableArrayListExtra("selectedItems");
			if (selItems == null) {
				// A picker that does not put persons in the intent leaves them in
				// ContactSelectionCache instead, so the cache is read as a fallback.
				selItems = ContactSelectionCache.getPersonList(true);
			}
			ArrayList<ContactsDepartmentInfo> selDeptItems = intent.getParcelableArrayListExtra("selectedDeptItems");
			// Returns before the header refresh when neither list came back.
			if (selItems == null && selDeptItems == null) return;
			int selectCount = 0;
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selDeptItems != null) {
				selection.setDepartmentInfoList(selDeptItems, true);
				selectCount += selDeptItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_MY_CONTACTS && intent != null && resultCode == RESULT_OK) {
			// 我的同事
			ArrayList<ContactPersonInfo> selItems = intent.getParcelableArrayListExtra("selectedItems");
			if (selItems == null) {
				selItems = ContactSelectionCache.getPersonList(true);
			}
			ArrayList<ContactsDepartmentInfo> selDeptItems = intent.getParcelableArrayListExtra("selectedDeptItems");
			if (selItems == null && selDeptItems == null) return;
			int selectCount = 0;
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selDeptItems != null) {
				selection.setDepartmentInfoList(selDeptItems, false);
				selectCount += selDeptItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_GROUP && intent != null && resultCode == RESULT_OK) {
			//分组
			ArrayList<ContactPersonInfo> selItems = intent.getParcelableArrayListExtra("selectedItems");
			if (selItems == null) {
				selItems = ContactSelectionCache.getPersonList(true);
			}
			ArrayList<Group> selGroupItems = intent.getParcelableArrayListExtra("selectedGroupItems");
			int groupCount = 0;
			if (selGroupItems != null) {
				// Groups are replaced, not merged, but only when the picker returned a group list
				// at all.
				selection.list_group.clear();
				selection.list_group.addAll(selGroupItems);
				groupCount += selGroupItems.size();
			}
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				groupCount += selItems.size();
			}
			if (groupCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_CLAZZ && intent != null) {
			//班级
			ArrayList<ContactPersonInfo> selItems = intent.getParcelableArrayListExtra("selectedItems");
			ArrayList<Clazz> selClazzItems = intent.getParcelableArrayListExtra("selectedClazzItems");
			int selectCount = 0;
			// Classes are replaced with clear and addAll, only when a list came back.
			if (selClazzItems != null) {
				selection.list_clazz.clear();
				selection.list_clazz.addAll(selClazzItems);
				selectCount += selClazzItems.size();
			}
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_CONTACTS && intent != null) {
			// 联系人
			ArrayList<ContactPersonInfo> selItems = intent.getParcelableArrayListExtra("selectedItems");
			int selectCount = 0;
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_SEARCH && intent != null && resultCode == RESULT_OK) {
			// 搜索页面
			ArrayList<ContactPersonInfo> personUser = intent.getParcelableArrayListExtra("selectedItems");
			ArrayList<ContactsDepartmentInfo> deptUser = intent.getParcelableArrayListExtra("selectedDeptItems");
			ArrayList<Group> groupUser = intent.getParcelableArrayListExtra("selectedGroupItems");
			// Returns when both persons and groups are missing, even if departments came back.
			if (personUser == null && groupUser == null) return;
			int selectCount = 0;
			if (personUser != null) {
				selection.setPersonList(personUser, 0);
				selectCount += personUser.size();
			}
			if (deptUser != null) {
				// Search results store departments with `false`, the same as REQUEST_MY_CONTACTS.
				selection.setDepartmentInfoList(deptUser, false);
				selectCount += deptUser.size();
			}
			if (groupUser != null) {
				selection.list_group.clear();
				selection.list_group.addAll(groupUser);
				selectCount += groupUser.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK && intent != null) {
			//聊天中的群组
			int selectCount = 0;
			ArrayList<ConversationInfo> personUser = intent.getParcelableArrayListExtra("selectedItems");
			//添加内部联系人，或者联系人
			ArrayList<ContactPersonInfo> outUser = intent.getParcelableArrayListExtra("selectedPersonItems");
			// Returned persons are stored only when the list is non-empty.
			if (outUser != null && outUser.size() > 0) {
				selection.setPersonList(outUser, 0);
				selectCount += outUser.size();
			}
			if (personUser != null && personUser.size() > 0) {
				selectCount += personUser.size();
				// Each returned conversation becomes an AttChatGroup. Id and title are copied only
				// when non-empty, and the picture list is copied into a new list. Groups are added
				// with addItem instead of replacing list_chat_group.
				for (ConversationInfo info : personUser) {
					AttChatGroup chatGroup = new AttChatGroup();
					if (info.getId() != null && info.getId().length() != 0) {
						chatGroup.setGroupId(info.getId());
					}
					if (info.getTitle() != null && info.getTitle().length() != 0) {
						chatGroup.setGroupName(info.getTitle());
					}
					if (info.getListPic() != null && !info.getListPic().isEmpty()) {
						chatGroup.setListPic(new ArrayList<>(info.getListPic()));
					}
					selection.addItem(chatGroup);
				}
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}

		} else if (requestCode == REQUEST_PERSON_GROUP && intent != null) {
			// 人员组的返回
			ArrayList<ContactPersonInfo> selItems = ContactSelectionCache.getPersonList(true);
			int selectCount = 0;
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_MY_FANS && intent != null) {
			// 我的粉丝
			ArrayList<ContactPersonInfo> selItems = ContactSelectionCache.getPersonList(true);
			int selectCount = 0;
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		} else if (requestCode == REQUEST_MY_ATTENTION && intent != null) {
			// 我关注的人
			ArrayList<ContactPersonInfo> selItems = intent.getParcelableArrayListExtra("selectedItems");
			int selectCount = 0;
			if (selItems != null) {
				selection.setPersonList(selItems, 0);
				selectCount += selItems.size();
			}
			if (selectCount != 0) {
				finish();
			} else {
				header.refreshTexts();
			}
		}
	}

	@Override
	public void onDelete(NotifyHistory value) {
		// Closes the swiped row before the row is deleted. The row is identified by user id, id,
		// target type and notify type, and dataList is cleared because loadHistory only appends.
		listView.closeItem();
		historyDao.delete(value.getUserId(), value.getId(),
				value.getTargetType(), value.getNotifyType());
		dataList.clear();
		loadHistory();
	}

	@Override
	public void onStick(NotifyHistory value) {
		listView.closeItem();
		// Toggles the pin: use type 1 puts a row in the "commonly used" section in loadHistory,
		// and 0 puts it in recent. The update time is set to now either way, so the row sorts
		// first within its section.
		if (value.getUseType() == 1) {
			value.setUpdateTime(System.currentTimeMillis());
			value.setUseType(0);
		} else {
			value.setUseType(1);
			value.setUpdateTime(System.currentTimeMillis());
		}
		// The notify type is re-derived from the current preference before saving, so the row
		// shows up in the next loadHistory, which filters on that same value.
		int notifyType = !"100".equals(sendCandidateValue) ? 1 : 0;
		value.setNotifyType(notifyType);
		historyDao.save(value);
		dataList.clear();
		loadHistory();
	}

	/**
	 * Runs in a batch background job. It reads the current user's rows for the notify type, sorts
	 * them newest first, splits them into pinned and recent, and appends a section title and its
	 * rows for each non-empty section. For example, 40 rows with 5 pinned give a title and 5 rows,
	 * then a title and the 30 newest of the 35 recent rows.
	 */
	public final void loadHistory() {
		final int notifyType = !"100".equals(sendCandidateValue) ? 1 : 0;
		JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
			@Override
			public Boolean doInBackground() {
				String userId = AccountManager.getInstance().getAccount().getUid();
				List<NotifyHistory> source = historyDao.listByUser(userId, notifyType);
				List<NotifyHistory> commonHistory = new ArrayList<>();
				List<NotifyHistory> recentHistory = new ArrayList<>();

				//冒泡排序
				for (int i = 0; i < source.size() - 1; i++) {
					for (int j = 0; j < source.size() - 1 - i; j++) {
						NotifyHistory history = source.get(j);
						NotifyHistory nextHistory = source.get(j + 1);
						if (history.getUpdateTime() < nextHistory.getUpdateTime()) {
							source.set(j, nextHistory);
							source.set(j + 1, history);
						}
					}
				}

				for (int i = 0; i < source.size(); i++) {
					NotifyHistory history = source.get(i);
					// Only use type 1 counts as pinned; any other value goes to recent.
					if (history.getUseType() == 1) {
						commonHistory.add(history);
					} else {
						recentHistory.add(history);
					}
				}

				if (commonHistory.size() > 0) {
					dataList.add(getString(R.string.message_commonly_used));
					dataList.addAll(commonHistory);
				}

				if (recentHistory.size() > 30) {
					// Since the list is sorted newest first, the first 30 are the most recent rows
					// kept.
					recentHistory = recentHistory.subList(0, 30);
				}

				if (recentHistory.size() > 0) {
					dataList.add(getString(R.string.mine_recentread));
					dataList.addAll(recentHistory);
				}

				return true;
			}
		}).enqueue(new TaskCallback<Boolean>() {
			@Override
			public void onComplete(Boolean aBoolean) {
				// The adapter is told about the new rows only after the job completes.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Throwable throwable) {

			}
		});
	}

	@NBSInstrumented
	public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// getItemAtPosition accounts for the two header rows, which carry no data, and the
			// section titles are Strings, so only NotifyHistory rows get through the type check.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof NotifyHistory) {
				NotifyHistory value = (NotifyHistory) item;
				if (value != null) {
					openHistoryItem(value);
				}
			}
			NBSActionInstrumentation.onItemClickExit();
		}

		/**
		 * Decodes the row's stored JSON by target type: 1 group, 2 department, 3 person, 4 class,
		 * 5 chat group, 6 a set of nested rows. If the target is already in the selection, it
		 * shows a toast and returns without finishing. Otherwise it adds the target and finishes.
		 * Empty JSON or an unknown type finishes with the selection unchanged.
		 */
		public final void openHistoryItem(NotifyHistory historyItem) {
			Group group = null;
			if (historyItem == null) {
				return;
			}
			if (historyItem.getTargetType() == 1) {
				//保存过的小组，如果没有被删除，且可以再查询，则放入队列
				if (!StringUtils3.isEmpty(historyItem.getJson())) {
					group = GsonHolder.gson().fromJson(historyItem.getJson(), Group.class);

					boolean added = false;
					for (Group g : selection.list_group) {
						// Groups are compared by id, persons by equals, departments by id, chat
						// groups by group id and classes by courseid.
						if (g.getId().equals(group.getId())) {
							added = true;
							break;
						}
					}
					// 默认多选
					if (!added) {
						selection.addItem(group);
					} else {
						CxToast.make(SelReceiverScActivity.this, "").show();
						return;
					}
				}
			} else if (historyItem.getTargetType() == 3) {
				ContactPersonInfo person = null;
				if (!StringUtils3.isEmpty(historyItem.getJson())) {
					person = GsonHolder.gson().fromJson(historyItem.getJson(), ContactPersonInfo.class);
					boolean added = false;
					for (ContactPersonInfo p : selection.list_person) {
						if (person.equals(p)) {
							added = true;
							break;
						}
					}
					if (!added) {
						selection.addItem(person);
					} else {
						CxToast.make(SelReceiverScActivity.this, "").show();
						return;
					}
				}
			} else if (historyItem.getTargetType() == 2) {
				ContactsDepartmentInfo dept = null;
				if (!StringUtils3.isEmpty(historyItem.getJson())) {
					dept = GsonHolder.gson().fromJson(historyItem.getJson(), ContactsDepartmentInfo.class);
					// Looked up before the duplicate check, but only used when the department is
					// not yet selected.
					ContactsDepartmentInfo d = ContactDepartmentDao.getInstance(SelReceiverScActivity.this).getById(dept.getId());
					//这里存在和群组一样的逻辑，如果我们可以获得部门信息，然后判断部门删除，我们才走下面的删除
					boolean added = false;
					for (ContactsDepartmentInfo mine : selection.list_dept) {
						if (mine.getId().equals(dept.getId())) {
							added = true;
							break;
						}
					}
					if (!added) {
						// A department that is no longer in the local contact store has its
						// history row deleted and the list reloaded, and the activity stays open.
						if (d == null) {
							historyDao.delete(historyItem.getUserId(), historyItem.getId(),
									historyItem.getTargetType(), historyItem.getNotifyType());
							CxToast.make(SelReceiverScActivity.this, "").show();
							dataList.clear();
							loadHistory();
							return;
						}
						selection.addItem(dept);
					} else {
						CxToast.make(SelReceiverScActivity.this, "").show();
						return;
					}

				}
			} else if (historyItem.getTargetType() == 5) {
				AttChatGroup chatGroup = null;
				if (!StringUtils3.isEmpty(historyItem.getJson())) {
					chatGroup = GsonHolder.gson().fromJson(historyItem.getJson(), AttChatGroup.class);

					boolean added = false;
					for (AttChatGroup g : selection.list_chat_group) {
						if (g.getGroupId().equals(chatGroup.getGroupId())) {
							added = true;
							break;
						}
					}
					// 默认多选
					if (!added) {
						selection.addItem(chatGroup);
					} else {
						CxToast.make(SelReceiverScActivity.this, "").show();
						return;
					}
				}
			} else if (historyItem.getTargetType() == 4) {
				Clazz clazz = null;
				if (!StringUtils3.isEmpty(historyItem.getJson())) {
					clazz = GsonHolder.gson().fromJson(historyItem.getJson(), Clazz.class);
					boolean added = false;
					for (Clazz c : selection.list_clazz) {
						if (c.courseid.equals(clazz.courseid)) {
							added = true;
							break;
						}
					}
					// 默认多选
					if (!added) {
						selection.addItem(clazz);
					} else {
						CxToast.make(SelReceiverScActivity.this, "").show();
						return;
					}
				}
			} else if (historyItem.getTargetType() == 6) {
				if (!StringUtils3.isEmpty(historyItem.getJson())) {
					// Each nested row is opened in turn and ends in its own finish() call, so the
					// result is set again after each one. A nested duplicate only skips that one
					// row.
					for (NotifyHistory h1 : historyItem.getListReceverGroup()) {
						openHistoryItem(h1);
					}
				}
			}
			// Reached after a new item is added, and also when the JSON was empty or the type
			// matched no branch.
			finish();
		}
	}
}
