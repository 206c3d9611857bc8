/*
 * Lets the user choose receivers for a notice, either from several pickers (school contacts,
 * courses, groups, chats, personal groups, follow lists, search) or from a list of recent
 * receivers. Each picker is started for a result and gets the current selection held in
 * selPersonInfo. onActivityResult uses the request code to store what comes back in that object.
 * If anything was returned, it calls finish, which always hands selPersonInfo back as RESULT_OK.
 * Recent receivers are loaded in the background into a list shared with the adapter, split into
 * pinned and recent sections. Tapping one adds its target to the selection and closes the screen.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import notice.db.NotifyHistoryDao;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择通知接收人的基础界面
 */
@NBSInstrumented//性能分析修改
public class SelReceiverBasicsActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.ActionListener {

    /**
     * onActivityResult uses these codes to pick the branch that stores each picker's result. Some
     * launchers share a code: both group pickers use REQUEST_SEL_GROUP, both course pickers use
     * REQUEST_SEL_CLAZZ, and both all-contacts entries use REQUEST_ALL_CONTACTS, so their results
     * are stored the same way.
     */
    public static final int REQUEST_SEL_GROUP = 1;         // 选择群组识别码
    public static final int REQUEST_ADD_GROUP_MEMBER = 2;  // 选择成员识别码
    public static final int REQUEST_SEL_CLAZZ = 3;         // 选择课程识别码
    public static final int REQUEST_ALL_CONTACTS = 4;      // 选择全校联系人识别码
    public static final int REQUEST_PERSON_ONLY = 5;       // 选择单人识别码
    public static final int REQUEST_SEARCH = 6;       // 搜索识别码
    public static final int REQUEST_CHAT_GROUPS = 7;        // 选择聊天群识别码
    public static final int REQUEST_PERSON_GROUP = 8;       // 我的个人群
    public static final int REQUEST_MY_ATTENTION = 9;       // 我关注的
    public static final int REQUEST_ATTENTION_MEMBER = 10;   // 关注我的

    /**
     * Set only in onCreate when fromSource is 0. Otherwise it is still null when injectViews hands
     * it to the header.
     */
    public String[] titles;                                // 列表头标题
    public SwipeListView listView;                         // 列表
    public SelReceiverHeader header;                       // 头部
    public NotifyHistoryAdapter adapter;                   // 收发历史列表适配器
    /**
     * Raw list shared by reference with the adapter. It mixes String section headings with
     * NotifyHistory rows, so the item click handler filters with instanceof.
     */
    public ArrayList histories;                            // 收发历史列表
    public NotifyHistoryDao historyDao;                    // 收发历史数据库操作类
    /**
     * The selection being built. It starts empty, is replaced by the "selPersonInfo" launch extra
     * if there is one, is changed by every picker result and history tap, and is returned by
     * finish.
     */
    public SelPersonInfo selPersonInfo;

    /**
     * Read from the "mFrom" extra with a default of 0. Only 0 fills in the default header titles.
     */
    public int fromSource = 0;
    /**
     * Passed on unchanged to the search screen as the "isManagerGroup" extra.
     */
    public boolean isManagerGroup;
    /**
     * Read from shared preferences key "sendCandidate_xr", default "0". The value "100" maps to
     * notify type 0 and anything else maps to 1. Both loading and pinning history use this
     * mapping, so saved rows match the filter used to read them back.
     */
    public String sendCandidate;
    public Handler handler = new Handler();
    /**
     * Checked only inside injectViews. It must already be true when onCreate runs for the history
     * list to load at start.
     */
    public boolean shouldLoad = false;
    /**
     * Like shouldLoad, it is read only in injectViews. It decides whether the search bar is added
     * as a list header above the receiver header.
     */
    public boolean showSearch = false;

    /**
     * Always inflated in onCreate, even if it is never shown. onClick compares the clicked view to
     * this instance by identity.
     */
    public SearchBar searchBar;

    //性能分析修改
    public NBSTraceUnit _nbs_trace;

    /**
     * Creates an empty selection so that finish and every launcher have a non-null object even
     * when the launch intent carries none.
     */
    public SelReceiverBasicsActivity() {
        selPersonInfo = new SelPersonInfo();
    }

    //性能分析修改
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the touch to the instrumentation library before normal dispatch, so every gesture
        // is recorded whether or not a child consumes it.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Every path that ends the screen through finish returns RESULT_OK with the current selection,
     * including when nothing was chosen. Callers read it back under "selPersonInfo".
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("selPersonInfo", selPersonInfo);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());//性能分析修改
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        // A supplied selection replaces the empty default, so pickers open with the caller's
        // earlier choices already marked. The cast assumes the extra is a SelPersonInfo.
        Parcelable parcelable = getIntent().getParcelableExtra("selPersonInfo");
        if (parcelable != null) {
            selPersonInfo = (SelPersonInfo) parcelable;
        }
        // Inflated with no parent so injectViews can attach it later as a list header view.
        searchBar = (SearchBar) this.getLayoutInflater().inflate(com.gartetor.R.layout.search_bar_normal, null);
        fromSource = getIntent().getIntExtra("mFrom", 0);
        // With the default "0", the notify type is 1 when loading and pinning history.
        sendCandidate = SharedPrefsUtils.getString6(getBaseContext(), "sendCandidate_xr", "0");
        if (fromSource == 0) {
            titles = new String[]{
                    getString(R.string.pcenter_message_root_contacts), //全校联系人
                    getString(R.string.pcenter_contents_myCourse), //我的课程
                    getString(R.string.pcenter_contents_myGroup), //我的群组
                    getString(R.string.pcenter_contents_myChat) //我的聊天
            };
        }
        // Created before injectViews, because injectViews may call loadRecentHistories, and that
        // reads historyDao. titles and searchBar must also be set up before injectViews for the
        // same reason.
        historyDao = new NotifyHistoryDao(this);
        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();//性能分析修改
    }

    public final void injectViews() {
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        // The title-bar back button goes through onBackPressed rather than calling finish
        // directly.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);//性能分析修改
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();//性能分析修改
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selBasice));

        listView = (SwipeListView) findViewById(R.id.lvHistory);
        // Swiping right reveals the row actions. The adapter reports them to onDelete and onStick,
        // because this activity was passed to it as the ActionListener.
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        header = new SelReceiverHeader(this);
        header.setData2(titles);
        // Dispatches on the header's text by comparing it with each localized title string. A
        // title that matches none does nothing, and the "my friends" entry is matched only to be
        // ignored.
        header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myGroup), title)) { //我的群组
                    startSelGroupReceiver();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) { //选择联系人
                    startAddGroupMember();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) { //选择联系人
                    startAddGroupMemberFromDept();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) { //我的班级
                    startSelClazzReceiver();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) { //我的好友
                    // 不处理
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myChat), title)) { //我的聊天
                    startChatGroups();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) { //我的个人群
                    startPersonGroup();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) { //我关注的
                    startMyAttention();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) { //关注我的
                    startAttentionMember();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) { //群组过滤
                    startGroupReceiver();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), title)) { //我的课程
                    startMyCourses();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) { //全校联系人
                    startAllContacts();
                }
            }
        });
        // The search bar is added before the receiver header so it appears first. Both are header
        // views, so list positions are shifted by their count.
        if(showSearch){
            searchBar.setOnClickListener(this);
            listView.addHeaderView(searchBar);
        }
        listView.addHeaderView(header);

        // The adapter keeps this same list instance. loadRecentHistories fills it in place and
        // then notifies the adapter.
        histories = new ArrayList();
        adapter = new NotifyHistoryAdapter(this, histories, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        if (shouldLoad)
            loadRecentHistories();
    }


    /**
     * 跳转到选择群组页面
     */
    public final void startSelGroupReceiver() {
        // Sends the selected groups and persons so the picker can show them as checked. The result
        // is stored by the REQUEST_SEL_GROUP branch.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems",
                selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems",
                selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_FROM,
                CommonConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_SEL_GROUP);
    }

    /**
     * 跳转到选择联系人页面
     */
    public final void startAddGroupMember() {
        // The departments are sent with the true flag. The REQUEST_ADD_GROUP_MEMBER branch stores
        // the returned departments with the same flag.
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems",
                selPersonInfo.getPersonList(0));// 已选中,展现在当前的页面
        bundle.putParcelableArrayList("selectedDeptItems",
                selPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
    }

    /**
     * 跳转到选择课程页面
     */
    public final void startSelClazzReceiver() {
        // The classes travel under "selectedClazzItems", the same key the REQUEST_SEL_CLAZZ branch
        // reads back.
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems",
                selPersonInfo.getPersonList(0));// 已选中,展现在当前的页面
        startActivityForResult(intent, REQUEST_SEL_CLAZZ);
    }

    /**
     * Every branch adds up how many items came back. A non-zero total closes the screen through
     * finish, which returns selPersonInfo. A zero total keeps the screen open and refreshes the
     * header texts. For example, 2 persons and 1 department give a total of 3, so the screen
     * closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_GROUP_MEMBER && data != null && resultCode == Activity.RESULT_OK) { //选择我的联系人 选择了个人和部门
            // If the picker sent no persons extra, the shared selection cache is read instead.
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
            if (list_person == null) {
                list_person = ContactSelectionCache.getSelectedPersons(true);
            }

            ArrayList<ContactsDepartmentInfo> list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
            // Returns without refreshing the header when neither list is present.
            if (list_person == null && list_dept == null) {
                return;
            }
            int selCount = 0;
            if (list_person != null) { //更新选中的个人
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (list_dept != null) { //更新选中的部门
                // The true flag matches the one used when startAddGroupMember sent the
                // departments.
                selPersonInfo.setDepartmentInfoList(list_dept, true);
                selCount += list_dept.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_ALL_CONTACTS && data != null && resultCode == Activity.RESULT_OK) { // 选择全校联系人 选择了个人和部门
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
            if (list_person == null) {
                list_person = ContactSelectionCache.getSelectedPersons(true);
            }

            ArrayList<ContactsDepartmentInfo> list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
            if (list_person == null && list_dept == null) {
                return;
            }
            int selCount = 0;
            if (list_person != null) { //更新选中的个人
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (list_dept != null) { //更新选中的部门
                // The false flag matches startAllContacts and startAddGroupMemberFromDept, both of
                // which launch with this request code.
                selPersonInfo.setDepartmentInfoList(list_dept, false);
                selCount += list_dept.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_SEL_GROUP && data != null && resultCode == Activity.RESULT_OK) { // 选择群组 选择了个人和群组
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
            if (list_person == null) {
                list_person = ContactSelectionCache.getSelectedPersons(true);
            }
            // Groups replace the stored group list entirely. There is no early return, so when
            // both lists are missing the total stays 0 and the header refreshes.
            ArrayList<Group> list_group = data.getParcelableArrayListExtra("selectedGroupItems");
            int selCount = 0;
            if (list_group != null) { //更新选中的群组
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(list_group);
                selCount += list_group.size();
            }
            if (list_person != null) { //更新选中的个人
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_SEL_CLAZZ && data != null) { // 选择课程 选择了个人和班级
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> list_clazz = data.getParcelableArrayListExtra("selectedClazzItems");
            int selCount = 0;
            if (list_clazz != null) { //更新选中的班级
                selPersonInfo.list_clazz.clear();
                selPersonInfo.list_clazz.addAll(list_clazz);
                selCount += list_clazz.size();
            }
            if (list_person != null) { //更新选中的个人
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_PERSON_ONLY && data != null) { // 选择个人 只选择了个人
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
            int selCount = 0;
            if (list_person != null) { //更新选中的个人
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_SEARCH && data != null && resultCode == Activity.RESULT_OK) { // 选择搜索返回
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> list_group = data.getParcelableArrayListExtra("selectedGroupItems");

            // The early return checks only persons and groups. A result that carries departments
            // alone returns here before the department list is stored.
            if (list_person == null && list_group == null) {
                return;
            }
            int selCount = 0;
            if (list_person != null) { //更新选中的个人
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (list_dept != null) { //更新选中的部门
                selPersonInfo.setDepartmentInfoList(list_dept, false);
                selCount += list_dept.size();
            }
            if (list_group != null) { //更新选中的群组
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(list_group);
                selCount += list_group.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS && resultCode == Activity.RESULT_OK && data != null) { // 选择聊天群
            ArrayList<ConversationInfo> list_chat_group = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> list_person = data.getParcelableArrayListExtra(
                    "selectedPersonItems");

            int selCount = 0;
            if (list_person != null && list_person.size() > 0) {
                selPersonInfo.setPersonList(list_person, 0);
                selCount += list_person.size();
            }
            if (list_chat_group != null && list_chat_group.size() > 0) {
                selCount += list_chat_group.size();
                for (ConversationInfo conversationInfo : list_chat_group) {
                    // Each conversation becomes an AttChatGroup. Only an id, title or picture list
                    // that is non-null and non-empty is copied over.
                    AttChatGroup attChatGroup = new AttChatGroup();
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                        attChatGroup.setGroupId(conversationInfo.getId());
                    }
                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    }
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                        // The pictures are copied into a new list rather than shared with the
                        // conversation.
                        attChatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
                    }
                    selPersonInfo.addItem(attChatGroup);
                }
            }

            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_PERSON_GROUP && data != null) { // 我的个人群
            // This branch reads the result only from the selection cache and ignores the extras.
            // data just has to be non-null, and resultCode is not checked.
            ArrayList<ContactPersonInfo> list_group = ContactSelectionCache.getSelectedPersons(true);
            int selCount = 0;
            if (list_group != null) {
                selPersonInfo.setPersonList(list_group, 0);
                selCount += list_group.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_MY_ATTENTION && data != null) { // 我的关注
            // Like the personal-group branch, this takes the chosen persons from the selection
            // cache, not from the returned intent.
            ArrayList<ContactPersonInfo> list_group = ContactSelectionCache.getSelectedPersons(true);
            int selCount = 0;
            if (list_group != null) {
                selPersonInfo.setPersonList(list_group, 0);
                selCount += list_group.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_ATTENTION_MEMBER && data != null) { // 关注我的
            // Unlike the two branches above, the follower picker's persons are read from the
            // "selectedItems" extra.
            ArrayList<ContactPersonInfo> list_group = data.getParcelableArrayListExtra("selectedItems");
            int selCount = 0;
            if (list_group != null) {
                selPersonInfo.setPersonList(list_group, 0);
                selCount += list_group.size();
            }
            if (0 != selCount) {
                finish();
            } else {
                header.refreshTexts();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);//性能分析修改
        // Only the search bar is handled. Any other view that uses this listener just passes
        // through the instrumentation calls.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            // Starts from this screen's own launch extras so they are passed on to the search
            // screen, with the search settings added on top.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList<ContactPersonInfo> list_search = selPersonInfo.getPersonList(0);
            // The count sent covers selected persons only. The persons themselves go through the
            // selection cache, while groups and departments go as extras below.
            int selCount = list_search.size();
            bundle.putInt("selCount", selCount);
            ContactSelectionCache.setSelectedPersons(list_search);
            bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE_SEARCH);
            bundle.putBoolean("showContacts", true); // 通讯录的朋友
            bundle.putBoolean("choiceModel", true);
            bundle.putInt("fromNotice", 1);
            bundle.putBoolean("isManagerGroup", isManagerGroup);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group); //群
            intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept); // 部门

            startActivityForResult(intent, REQUEST_SEARCH);
        }
        NBSActionInstrumentation.onClickEventExit();//性能分析修改
    }

    @Override
    public void onDelete(NotifyHistory history) {
        // Closes the swiped row, then deletes by user, id, target type and notify type. The list
        // is cleared before reloading because loadRecentHistories appends rather than replaces.
        listView.closeItem();
        historyDao.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        histories.clear();
        loadRecentHistories();
    }

    @Override
    public void onStick(NotifyHistory history) {
        listView.closeItem();
        // Toggles useType between 1, which shows the row under the commonly-used heading, and 0.
        // Both cases set the update time to now, so the row sorts first in its new section. For
        // example, a pinned row becomes useType 0 and moves to the top of the recent section.
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        // The notify type is set again from sendCandidate so the saved row matches the filter used
        // by loadRecentHistories.
        history.setNotifyType("100".equals(sendCandidate) ? 0 : 1);
        historyDao.save(history);
        histories.clear();
        loadRecentHistories();
    }

    /**
     * Handles taps on history rows. It turns a stored history entry back into a selection item and
     * closes the screen.
     */
    @NBSInstrumented//性能分析修改
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view,position,this);//性能分析修改
            // getItemAtPosition accounts for the header views, so positions need no manual offset.
            // Section heading strings fail the instanceof check and are ignored.
            Object object = parent.getItemAtPosition(position);
            if (object instanceof NotifyHistory) {
                NotifyHistory history = (NotifyHistory) object;
                if (history == null) {
                    NBSActionInstrumentation.onItemClickExit();//性能分析修改
                    return;
                }
                // finish runs even when handleHistory returned early for a duplicate. In that case
                // the screen closes with the selection unchanged.
                handleHistory(history);
                finish();
            }
            NBSActionInstrumentation.onItemClickExit();//性能分析修改
        }

        /**
         * Uses Gson to parse the stored JSON into the type given by targetType (1 group, 2
         * department, 3 person, 4 class, 5 chat group, 6 combined). Before adding, it checks for a
         * duplicate by id; persons use equals and classes use courseid. An empty JSON string or
         * any other type value adds nothing.
         */
        public final void handleHistory(NotifyHistory history) {
            if (history == null)
                return;
            int type = history.getTargetType(); // 1 组 2 部门 3 个人 4 班级 5 聊天群组 6 组合
            if (type == 1) { // 群
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Group group = GsonHolder.gson().fromJson(json, Group.class);
                    for (Group g : selPersonInfo.list_group) {
                        if (g.getId().equals(group.getId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(group);
                }
            } else if (type == 3) { // 人
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactPersonInfo person = GsonHolder.gson().fromJson(json, ContactPersonInfo.class);
                    for (ContactPersonInfo p : selPersonInfo.list_person) {
                        if (person.equals(p)) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(person);
                }
            } else if (type == 2) { // 部门
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactsDepartmentInfo dept = GsonHolder.gson().fromJson(json, ContactsDepartmentInfo.class);
                    for (ContactsDepartmentInfo d : selPersonInfo.list_dept) {
                        if (d.getId().equals(dept.getId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(dept);
                }
            } else if (type == 5) { // 聊天群组
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    AttChatGroup attChatGroup = GsonHolder.gson().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup ag: selPersonInfo.list_chat_group) {
                        if (ag.getGroupId().equals(attChatGroup.getGroupId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(attChatGroup);
                }
            } else if (type == 4) { // 课程
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Clazz clazz = GsonHolder.gson().fromJson(json, Clazz.class);
                    for (Clazz c : selPersonInfo.list_clazz) {
                        if (c.courseid.equals(clazz.courseid)) {
                            // A duplicate class shows a toast and adds nothing. The other
                            // duplicate cases return silently.
                            CxToast.makeText(SelReceiverBasicsActivity.this, "").show();
                            return;
                        }
                    }
                    selPersonInfo.addItem(clazz);
                }
            } else if (type == 6) { // 组合
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    // A combined entry calls this method again for each child. A duplicate child
                    // only ends its own call, so the remaining children are still processed.
                    // Children are visited only when the parent's own JSON is non-empty.
                    for (NotifyHistory hs : history.getListReceverGroup()) {
                        handleHistory(hs);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());//性能分析修改
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();//性能分析修改
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());//性能分析修改
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();//性能分析修改
    }

    @Override
    public void onStart() {
        // Tells the state monitor that the activity started before the superclass runs its start
        // logic.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());//性能分析修改
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();//性能分析修改
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());//性能分析修改
        super.onStop();
    }

    public final void loadRecentHistories() {
        // Worked out on the calling thread and captured as final so the background work uses the
        // value that was current when the load was requested.
        final int notifyType = "100".equals(sendCandidate) ? 0 : 1;
        // Runs the database read and sorting in the background and appends straight into the
        // shared histories list. The adapter is notified only in onComplete, and onError does
        // nothing, so a failure leaves the list as it was.
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>(){
            @Override
            public Boolean doInBackground() {
                String uid = AccountManager.getInstance().getAccount().getUid();
                List<NotifyHistory> originHistories = historyDao.listByUserOrdered(uid, notifyType);
                List<NotifyHistory> stickHistories = new ArrayList<>();
                List<NotifyHistory> normalHistories = new ArrayList<>();

                // 按更新时间降序排列（冒泡排序）
                for (int k = 0; k < originHistories.size() - 1; k++) {
                    // A bubble sort by update time, newest first. After pass k the last k places
                    // are final, hence the shrinking bound. Equal times are never swapped, so ties
                    // keep their database order. For example, times [3,7,5] become [7,3,5] and
                    // then [7,5,3].
                    for (int l = 0; l < originHistories.size() - 1 - k; l++) {
                        NotifyHistory h1 = originHistories.get(l);
                        NotifyHistory h2 = originHistories.get(l + 1);
                        if (h1.getUpdateTime() < h2.getUpdateTime()) {
                            originHistories.set(l, h2);
                            originHistories.set(l + 1, h1);
                        }
                    }
                }

                // Rows with useType 1 go to the pinned section and all other rows go to the recent
                // section. Both keep the sorted order.
                for (int i = 0; i < originHistories.size(); i++) {
                    NotifyHistory histore = originHistories.get(i);
                    if (histore.getUseType() == 1)
                        stickHistories.add(histore);
                    else
                        normalHistories.add(histore);
                }
                // A heading is added only for a section that has rows. Pinned rows are never
                // capped.
                if(stickHistories.size()>0) {
                    histories.add(getString(R.string.message_commonly_used));
                    histories.addAll(stickHistories);
                }
                // Only the newest 30 unpinned rows are kept. For example, 5 pinned and 40 recent
                // rows give 37 entries: a heading, 5 rows, a heading and 30 rows.
                if(normalHistories.size()>30){
                    normalHistories = normalHistories.subList(0,30);
                }
                if(normalHistories.size()>0) {
                    histories.add(getString(R.string.mine_recentread));
                    histories.addAll(normalHistories);
                }
                return true;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable cause) {

            }
        });
    }

    /**
     * 跳转到全校联系人页面
     */
    public final void startAllContacts() {
        // Builds a new bundle. The persons go through the selection cache, with an empty list as
        // the extra, while the departments are sent with the false flag. The picker is started as
        // a fragment for result under REQUEST_ALL_CONTACTS.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_SELECT_FROM, CommonConstants.SELECT_FROM_ROOT);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionCache.setSelectedPersons(selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("functionalDept", 1);
        if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 0);
        }
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment.class, bundle, REQUEST_ALL_CONTACTS);
    }

    /**
     * 跳转到选择群组页面
     */
    public final void startGroupReceiver() {
        // Uses the same extras and request code as startSelGroupReceiver, so both header entries
        // lead to the same result handling.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems",
                selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems",
                selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_FROM,
                CommonConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_SEL_GROUP);
    }

    /**
     * 跳转到选择课程页面
     */
    public final void startMyCourses() {
        // Starts a different activity from startSelClazzReceiver but shares REQUEST_SEL_CLAZZ, so
        // the result is stored the same way.
        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems",
                selPersonInfo.getPersonList(0));// 已选中,展现在当前的页面

        startActivityForResult(intent, REQUEST_SEL_CLAZZ);
    }

    /**
     * 跳转到选择聊天群
     */
    public final void startChatGroups() {
        // The persons go under "selectedPersonItems", the key the REQUEST_CHAT_GROUPS branch reads
        // back. Chat groups that are already selected are not sent.
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", false);
        intent.putParcelableArrayListExtra("selectedPersonItems",
                selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_FROM,
                CommonConstants.FROM_NOTICE);

        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    /**
     * 跳转到 选择联系人页面 从部门进入
     */
    public final void startAddGroupMemberFromDept() {
        // Unlike startAddGroupMember, this sends the departments with the false flag and uses
        // REQUEST_ALL_CONTACTS, so the result is stored with the false flag too.
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems",
                selPersonInfo.getPersonList(0));// 已选中,展现在当前的页面
        bundle.putParcelableArrayList("selectedDeptItems",
                selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(CommonConstants.KEY_SELECT_FROM,
                CommonConstants.SELECT_FROM_ROOT);// 从最外层选择人
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ALL_CONTACTS);
    }

    /**
     * 跳转到选择关注我的
     */
    public final void startAttentionMember() {
        // Sets type 0 on each selected person before sending. The picker's answer comes back in
        // the "selectedItems" extra.
        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contactPersonInfo: list) {
            contactPersonInfo.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", list);
        startActivityForResult(intent, REQUEST_ATTENTION_MEMBER);
    }

    /**
     * 跳转到选择我关注的
     */
    public final void startMyAttention() {
        // Same selection setup as startAttentionMember, but with isfollower 1 and a fragment
        // picker. Its result is read from the selection cache, not the extras.
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1); // 0 关注我的人, 1 我关注的人
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contactPersonInfo : list) {
            contactPersonInfo.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        FragmentLauncher.startFragmentForResult(this, MyAttentionMember2OneFragment.class, bundle, REQUEST_MY_ATTENTION);
    }

    /**
     * 跳转到选择个人群
     */
    public final void startPersonGroup() {
        // Launches the personal-group picker as a fragment, passing the persons with type set to
        // 0. The REQUEST_PERSON_GROUP branch reads the chosen persons from the selection cache.
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader",true);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contactPersonInfo : list) {
            contactPersonInfo.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        FragmentLauncher.startFragmentForResult(this, PersonGroupFragment.class, bundle, REQUEST_PERSON_GROUP);
    }
}
