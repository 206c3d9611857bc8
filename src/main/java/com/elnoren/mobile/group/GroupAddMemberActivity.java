/*
 * Drives the screen where a user picks people for a new group. onCreate reads arguments from the
 * launching intent, builds the title bar, entry rows and selected-person strip, then wires one
 * shared click dispatcher. Each entry launches a picker (person search, phone contacts,
 * organization contacts, groups, chat groups) under its own request code and hands over the
 * current selection. onActivityResult replaces the person list in selectedPersons with whatever
 * the picker returned, then refreshes the strip and confirm button. In confirm mode the right
 * button sends that list to the invite screen; when it returns OK, this screen finishes with
 * RESULT_OK too.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.core.widget.HorizontalView;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.SelectedContactsParser;
import com.elnoren.mobile.chat.ui.MyChatGroupsFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllContactNewFragment;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.SelPersonAdapter;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import app.cloudlog.GroupTrackEvents;
import selection.ContactSelectionCache;

/**
 * 新建群选择成员界面
 */
@NBSInstrumented
public class GroupAddMemberActivity extends BaseActivity {

    /**
     * 系统通讯录 请求参数
     */
    public static final int REQUEST_SYSTEM_CONTACTS = 0Xff02;

    /**
     * Request code for the group picker opened by openSelGroupReceiver.
     */
    public static final int REQUEST_SELECT_RECEIVER_GROUP = 0Xff03;

    /**
     * Request code for the chat-group fragment opened by openChatGroups; its result is parsed with
     * SelectedContactsParser.
     */
    public static final int REQUEST_CHAT_MEMBERS = 0Xff04;

    /**
     * 机构成员 请求参数
     */
    public static final int REQUEST_ORGANIZATION_MEMBERS = 0Xff05;

    /**
     * Put under "from" in picker bundles so those pickers can tell they were opened for adding
     * group members.
     */
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";

    public static final String CREATE_GROUP_SUCCESS_ACTION = "createGropuSuccess";

    /**
     * Values for fromType. fromType is compared with ==, so it holds one mode, not a combination
     * of flags; any other value leaves the right button at its layout default and makes it do
     * nothing on click.
     */
    public static final int MODE_NO_CONFIRM = 1, MODE_CONFIRM = 1 << 1;

    /**
     * 搜索人员 请求参数
     */
    public static final int REQUEST_SEARCH_PERSON = 0Xff00;

    /**
     * Request code for the invite screen; an OK result from it closes this screen as well.
     */
    public static final int REQUEST_INVITE = 0xff01;
    /**
     * Read from the "from" int in the args bundle; getInt gives 0 when the key is missing, which
     * matches neither mode.
     */
    public int fromType;
    /**
     * Falls back to 1 when the launching intent has no "groupType" extra.
     */
    public int groupType;

    public SearchBar searchBar;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public TextView tipView;
    public View loadingView;
    public TextView loadingText;
    public HorizontalView personListView;
    public TextView contactsLabel;

    public View organizationMemberView; // 机构成员按钮

    public View groupMemberView; // 群组按钮

    public View chatMemberView; // 群聊成员按钮

    public View phoneMemberView; // 手机联系人按钮

    public View placeholderView;

    /**
     * Built over the same selectedPersons instance, so setPersonList followed by
     * notifyDataSetChanged is enough to refresh the strip.
     */
    public SelPersonAdapter personAdapter;

    public NBSTraceUnit traceUnit;

    public Group group; // 当前群信息

    /**
     * The one selection holder shared with the adapter; each picker result overwrites its person
     * list rather than merging into it.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();

    public String groupName;  // 群名字

    public String groupAvatarPath; // 群头像

    /**
     * Needs setContentView to have run first. It also sets rightButton before updateConfirmButton
     * uses it at the end.
     */
    public final void initViews() {
        searchBar = findViewById(R.id.searchBar);
        searchBar.setSearchText(
                getString(com.elnoren.study.contacts.R.string.elnoren_finding_hint));
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.pcenter_notes_group_new_member));
        loadingView = findViewById(R.id.pbWait);
        loadingText = findViewById(R.id.tvLoading);
        loadingView.setVisibility(View.GONE);

        // 标题栏按钮
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));

        personListView = findViewById(com.elnoren.study.contacts.R.id.lv_search_person);
        personListView.setVisibility(View.GONE);

        // 机构成员
        organizationMemberView = findViewById(R.id.addOrganizationMember);

        // 群成员
        groupMemberView = findViewById(R.id.addGroupMemebr);

        // 群聊成员
        chatMemberView = findViewById(R.id.addChatMember);

        // 手机联系人
        phoneMemberView = findViewById(R.id.addPhoneMember);

        // 通讯录栏目
        contactsLabel = findViewById(R.id.tv_text_contact);
        contactsLabel.setText(getResources().getString(R.string.pcenter_message_root_contacts));

        // With nothing selected yet, this leaves the right button gray, unclickable and labelled
        // "确定".
        updateConfirmButton();
    }

    /**
     * Depends on fromType from readIntentArgs and on rightButton and personListView from
     * initViews, so it must run after both.
     */
    public final void initData() {
        if (fromType == MODE_NO_CONFIRM) {
            // 无确认按钮
            rightButton.setVisibility(View.GONE);
        } else if (fromType == MODE_CONFIRM) {
            // In confirm mode this replaces the "确定" label set by updateConfirmButton with the
            // done string plus "(0)". After the first picker result, updateConfirmButton sets the
            // "确定(n)" form again.
            rightButton.setText(getString(R.string.commen_done) + "(0)");
            rightButton.setVisibility(View.VISIBLE);
        }
        personAdapter = new SelPersonAdapter(this, this.selectedPersons);
        personListView.setAdapter(personAdapter);
    }

    /**
     * Each view gets its own listener instance, but all of them dispatch through the same onClick
     * by view identity or id.
     */
    public final void bindClickListeners() {
        searchBar.setOnClickListener(new ActionClickListener());
        leftButton.setOnClickListener(new ActionClickListener());
        rightButton.setOnClickListener(new ActionClickListener());
        organizationMemberView.setOnClickListener(new ActionClickListener());
        groupMemberView.setOnClickListener(new ActionClickListener());
        chatMemberView.setOnClickListener(new ActionClickListener());
        phoneMemberView.setOnClickListener(new ActionClickListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_memeber);
        // Without the args bundle the screen closes before any view is looked up. The create-end
        // instrumentation call still runs on this path.
        if (!readIntentArgs()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Order matters: initData needs the views found by initViews, and listeners can only be
        // bound once the views exist.
        initViews();
        initData();
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns false only when the "args" bundle is missing. The group and mode come from inside
     * that bundle, while the name, type and avatar path are top-level intent extras. group stays
     * null if "groupInfo" is absent.
     */
    public final boolean readIntentArgs() {
        Intent intent = getIntent();
        BaseBundle baseBundle = intent.getBundleExtra("args");
        if (baseBundle == null) {
            return false;
        }

        group = (Group) baseBundle.get("groupInfo");
        fromType = baseBundle.getInt("from");
        groupName = intent.getStringExtra("name");
        groupType = intent.getIntExtra("groupType", 1);
        groupAvatarPath = intent.getStringExtra("groupAvterPath");
        return true;
    }

    /**
     * 标题栏及选人入口点击监听器
     */
    @NBSInstrumented
    public class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int viewId = view.getId();
            // The search bar is matched by reference; every other view is matched by its id.
            if (searchBar == view) {
                openPersonSearch();
            } else if (viewId == R.id.btnLeft) {
                onBackPressed();
            } else if (viewId == R.id.btnRight) {
                // rightButton 两种模式：选择模式下则是点击确定
                if (fromType == MODE_CONFIRM) {
                    // Departments are passed as null and addMemFrom as 0. showGroupInvite does
                    // nothing when the person list is empty, and updateConfirmButton already makes
                    // the button unclickable in that case.
                    showGroupInvite(selectedPersons.getPersonList(11), null, 0);
                }
            } else if (viewId == R.id.addPhoneMember) {
                // 手机联系人
                openSystemContacts();
            } else if (viewId == R.id.addGroupMemebr) {
                // 群
                openSelGroupReceiver();
            } else if (viewId == R.id.addChatMember) {
                // 群聊成员
                openChatGroups();
            } else if (viewId == R.id.addOrganizationMember) {
                // 机构成员
                openOrganizationPicker();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 跳转到人员搜索
     */
    public final void openPersonSearch() {
        // The search screen receives the current selection and its count only in confirm mode.
        // Otherwise it starts with nothing preselected.
        Intent intent = new Intent(this, AllPersonSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showContacts", true);
        bundle.putBoolean("choiceModel", true);
        // 已选人员传过来
        if (fromType == MODE_CONFIRM) {
            ArrayList<ContactPersonInfo> personInfos = this.selectedPersons.getPersonList(11);
            bundle.putInt("selCount", personInfos.size());
            bundle.putParcelableArrayList("selectedItems", personInfos);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH_PERSON);
    }

    /**
     * 从手机通讯录中选取成员
     */
    public final void openSystemContacts() {
        // Hides the soft keyboard before leaving so it does not stay over the next screen.
        hideKeyboard();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, SystemContactsActivity.class);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        // Passes the holder's own list_person list as the preselection.
        bundle.putParcelableArrayList("selectedItems", this.selectedPersons.list_person);
        bundle.putBoolean("choiceModel", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SYSTEM_CONTACTS);
        overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
    }

    /**
     * 从通讯录中选取成员
     */
    public void openOrganizationPicker() {
        // Here the current persons are handed over through ContactSelectionCache, while the
        // bundle's "selectedItems" is an empty list. The result handler for
        // REQUEST_ORGANIZATION_MEMBERS reads the cache back when the result carries no list.
        GroupTrackEvents.trackCreateGroup(3);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_SELECT_MODE, CommonConstants.SELECT_MODE_ORGANIZATION);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionCache.putSelectedPersons(this.selectedPersons.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", this.selectedPersons.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromType", 0);
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment.class,
                bundle, REQUEST_ORGANIZATION_MEMBERS);
    }

    /**
     * 选择组里成员
     */
    public final void openAddGroupMemberPicker() {
        hideKeyboard();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putParcelableArrayList("selectedItems", this.selectedPersons.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", this.selectedPersons.getDepartmentList(true));
        bundle.putBoolean("selUserInDept", false);
        bundle.putBoolean("onlyChoicePerson", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ORGANIZATION_MEMBERS);
        overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
    }

    // 从群组中选择成员
    public final void openSelGroupReceiver() {
        // Builds on the extras this activity was launched with, so the picker also receives the
        // original keys such as "args", "name" and "groupType".
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", this.selectedPersons.list_person);
        bundle.putBoolean("onlyChoicePerson", true);
        // The current group's id is sent only when a group was passed in.
        if (group != null) {
            bundle.putString("choiceGroupId", group.getId());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_RECEIVER_GROUP);
    }

    public final void openChatGroups() {
        hideKeyboard();
        // Reuses the launch extras like openSelGroupReceiver, but falls back to a fresh bundle
        // when there are none.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(CommonConstants.KEY_CHOICE_TYPE, CommonConstants.CHOICE_TYPE_CHAT);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        // This picker takes the preselection under "selectedPersonItems", not the "selectedItems"
        // key used by the other pickers.
        bundle.putParcelableArrayList("selectedPersonItems", this.selectedPersons.list_person);
        FragmentLauncher.startFragmentForResult(this, MyChatGroupsFragment.class, bundle, REQUEST_CHAT_MEMBERS);
    }

    /**
     * 触发邀请面板
     *
     * @param selectedPersons 确定邀请的人
     * @param selectedDepts   确定邀请的部门
     * @param addMemFrom      邀请之后的界面
     */
    public final void showGroupInvite(ArrayList<ContactPersonInfo> selectedPersons,
                                      ArrayList<ContactsDepartmentInfo> selectedDepts, int addMemFrom) {
        // Launches nothing unless at least one list has entries. For example, an empty person list
        // with null departments returns here.
        if ((selectedPersons == null || selectedPersons.isEmpty()) && (selectedDepts == null || selectedDepts.isEmpty())) {
            return;
        } else {
            GroupTrackEvents.trackCreateGroup(4);
            Intent intent = new Intent(this, GroupInviteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            // Persons go through ContactSelectionCache (with 10000) rather than the bundle. Only
            // the group, departments and addMemFrom are bundled, nested under "args" just as
            // readIntentArgs expects for this screen.
            ContactSelectionCache.putInvitePersons(selectedPersons, 10000);
            bundle.putParcelableArrayList("selectedDept", selectedDepts);
            bundle.putInt("addMemFrom", addMemFrom);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQUEST_INVITE);
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public final void hideKeyboard() {
        // Does nothing when the service is unavailable or no view currently has focus.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            View viewFocus = this.getCurrentFocus();
            if (viewFocus != null) {
                manager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers return here, so the existing selection stays as it was. The
        // resultCode checks inside the branches below are therefore always true.
        if (resultCode != RESULT_OK) {
            return;
        }

        ArrayList<ContactPersonInfo> selectedItems = null;
        ArrayList<ContactsDepartmentInfo> selectedDeptItems = null;

        // 搜索人员
        if (requestCode == REQUEST_SEARCH_PERSON) {
            if (resultCode == RESULT_OK) {
                selectedItems = data.getParcelableArrayListExtra("selectedItems");
                selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            }
        }// 手机通讯录
        else if (requestCode == REQUEST_SYSTEM_CONTACTS) {
            if (resultCode == RESULT_OK) {
                selectedItems = data.getParcelableArrayListExtra("selectedItems");
                selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            }
        }// 邀请
        else if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            return;
        }// 选择群成员
        else if (requestCode == REQUEST_ORGANIZATION_MEMBERS) {
            // Falls back to the cached selection when the result has no "selectedItems", matching
            // openOrganizationPicker, which hands the selection over through the cache.
            if (resultCode == RESULT_OK && data != null) {
                selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems == null) {
                    selectedItems = ContactSelectionCache.getSelectedPersons(true);
                }
            }
        }// 群选择
        else if (requestCode == REQUEST_SELECT_RECEIVER_GROUP) {
            if (resultCode == RESULT_OK && data != null) {
                selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems == null) {
                    selectedItems = ContactSelectionCache.getSelectedPersons(true);
                }
            }
        }// 群聊成员添加
        else if (requestCode == REQUEST_CHAT_MEMBERS) {
            if (resultCode == RESULT_OK && data != null) {
                selectedItems = SelectedContactsParser.fromBundle(data.getExtras());
            }
        }

        // A picker that returns OK without a list, or an unknown request code, yields an empty
        // list here, which clears the current selection.
        if (selectedItems == null) {
            selectedItems = new ArrayList<ContactPersonInfo>();
        }

        // 没有人员
        if (selectedItems.isEmpty()) {
            // Both branches replace the person list; only the strip's visibility differs, hidden
            // when nobody is selected.
            this.selectedPersons.setPersonList(selectedItems, 11);
            personAdapter.notifyDataSetChanged();
            personListView.setVisibility(View.GONE);
        } else {
            this.selectedPersons.setPersonList(selectedItems, 11);
            personAdapter.notifyDataSetChanged();
            personListView.setVisibility(View.VISIBLE);

        }
        updateConfirmButton();
    }

    /**
     * Whether the button is enabled depends on getSize(), while the count shown comes from
     * getPersonList(11). For example, three selected people make it blue, clickable and labelled
     * "确定(3)".
     */
    public final void updateConfirmButton() {
        if (this.selectedPersons == null || this.selectedPersons.getSize() == 0) {
            this.rightButton.setTextColor(getResources().getColor(
                    R.color.gray_999999));
            this.rightButton.setClickable(false);
            this.rightButton.setText("确定");
        } else {
            this.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            this.rightButton.setClickable(true);
            this.rightButton.setText("确定("
                    + this.selectedPersons.getPersonList(11).size() + ")");
        }
    }

    /**
     * This lifecycle override and the ones below wrap the super call in monitoring hooks and
     * change no screen behaviour.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the gesture monitor before normal dispatch, and the super
        // result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
