/*
 * Lets the user pick the receivers of a notice or note share, and returns the accumulated
 * selection to the caller. onCreate reads the launch extras into fields and the incoming
 * SelPersonInfo, chooses the header titles, creates the history store and then calls injectViews.
 * injectViews builds a list whose headers are the search bar and a category header, and whose rows
 * are stored receiver history loaded on a background job. A header click, a search-bar click or a
 * history row starts a child picker or merges a stored receiver. onActivityResult folds each
 * picker's answer into selPersonInfo, and a non-empty answer calls finish, which hands
 * selPersonInfo back unless the source is the note flow. Note-flow results are instead forwarded
 * straight to the caller with an "isFromGroup" marker.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import selection.ContactSelectionCache;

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
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.AllowConfig;
import com.elnoren.study.contacts.bean.ContactTabConfig;
import com.elnoren.study.contacts.bean.OrgAuthDefaults;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AddPersonGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllContactNewFragment;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.AttentionMemberActivity;
import com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import notice.db.NotifyHistoryDao;
import app.content.GsonHolder;
import app.contacts.ContactDepartmentDao;
import app.launch.LanguageUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Serves as the click listener for the search bar and as the swipe-action listener (pin, delete)
 * for history rows; both feed the same selPersonInfo and history list.
 */
@NBSInstrumented
public class SelReceiverActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.ActionListener {

    /**
     * Request codes, each matched by one branch of onActivityResult. REQUEST_SELF_CONTACT is
     * shared by openRootContacts and openAddGroupMember, and REQUEST_CLAZZ_RECEIVER by
     * openClazzReceiver and startManageCourseReceiver, so each shared code's branch must handle
     * both pickers' results.
     */
    public static final int REQUEST_GROUP_RECEIVER = 1;
    public static final int REQUEST_ADD_GROUP_MEMBER = 2;
    public static final int REQUEST_CLAZZ_RECEIVER = 3;
    public static final int REQUEST_SELF_CONTACT = 4;
    public static final int REQUEST_PERSON_SELECT = 5;//选择人员或者部门
    public static final int REQUEST_SEARCH_RECEIVER = 6;//搜索
    public static final int REQUEST_CHAT_GROUP = 7;//聊天群
    public static final int REQUEST_PERSON_GROUP = 8;
    public static final int REQUEST_ATTENTION_MEMBER_2 = 9;
    public static final int REQUEST_ATTENTION_MEMBER = 10;
    public static final int REQUEST_ADD_PERSON_GROUP_MEMBER = 9816;
    public static final int REQUEST_ALL_CONTACT2 = 9817;
    public static final int REQUEST_CHOOSE_ALL_CONTACT = 65299;

    /**
     * History list with right-swipe rows; its first header is the search bar and its second is the
     * category header, so adapter positions are offset by those headers.
     */
    public SwipeListView listView;

    /**
     * Category titles shown in the header. They must be set in onCreate before injectViews passes
     * them to the header, and setHeaderClickListener dispatches by comparing a clicked title with
     * these strings.
     */
    public String[] headerTitles;
    public SelReceiverHeader header;

    /**
     * Set to this in onCreate; used where the header click handler asks LanguageUtils for a
     * string.
     */
    public Context context;

    /**
     * From the "mFrom" extra, default 0. MODULE_PERSON_ONLY forces person-only picking and stops
     * history from loading; value 1 selects the fixed three-title header in onCreate.
     */
    public int fromModule;

    /**
     * Launch flags used mainly by the note-share flow to pick the screen title, the extras passed
     * to pickers and the "isFromGroup" marker returned.
     */
    public boolean onlyChoicePerson;
    public boolean onlyChoiceGroup;
    /**
     * Each flag gates its matching custom title in getReceiverHeaderTitles; all default to false.
     */
    public boolean showContactsAuth;
    public boolean showChatAuth;
    public boolean showCourseAuth;
    public boolean showGroupAuth;

    /**
     * Custom header titles from the launch extras; groupTitle, chatTitle and courseTitle are also
     * matched in the header click handler.
     */
    public String contactTitle;//通讯录
    public String chatTitle;//聊天群
    public String groupTitle;//教学群
    public String courseTitle;//课程
    /**
     * Ranges default to 1. groupManageRange picks between the group picker (1) and the
     * managed-group picker (2) for groupTitle; chatManageRange 1 lets chatTitle open the chat
     * picker.
     */
    public int contactManageRange;
    public int chatManageRange;
    public int groupManageRange;
    public int courseManageRange;

    /**
     * Inflated in onCreate before injectViews adds it as the first list header; onClick identifies
     * it by reference.
     */
    public SearchBar searchBar;

    /**
     * In finish, 1 returns the selection under "selPersonInfoCs", any other value under
     * "selPersonInfo".
     */
    public int noticeType;
    /**
     * From the KEY_SOURCE extra; SOURCE_NOTE switches many branches to the note-share behavior,
     * which forwards child results rather than returning selPersonInfo.
     */
    public int fromSource;
    /**
     * Set true only in onCreate's final branch (neither note source nor module 1) and passed to
     * the search screen as "isManagerGroup".
     */
    public boolean managerGroup;
    /**
     * Both read from shared preferences with defaults "500" and "0"; when candidateSetting equals
     * "100" history is read and saved with notify type 0, otherwise 1.
     */
    public String rightsSetting;
    public String candidateSetting;
    /**
     * From the "fromPick" extra, default 0. Values 1 and 2 select whether ContactTabConfig or
     * OrgAuthDefaults supplies picker flags; other values use fixed defaults.
     */
    public int fromPick;

    /**
     * The adapter is built over historyItems itself, so the list is filled in place and then the
     * adapter notified; entries are either String section titles or NotifyHistory rows.
     */
    public NotifyHistoryAdapter historyAdapter;
    public ArrayList<Object> historyItems;

    /**
     * Created in onCreate before injectViews, because injectViews may call loadNotifyHistory,
     * which reads from it.
     */
    public NotifyHistoryDao historyStore;
    public final String tag = this.getClass().getSimpleName();

    /**
     * The selection being built. onCreate replaces it with the "selPersonInfo" extra when present,
     * and some picker results replace it wholesale rather than merging.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();

    public NBSTraceUnit _nbs_trace;

    /**
     * Collects the custom titles in fixed order contacts, group, chat, course, keeping each only
     * when its show flag is true and its title is not blank. Example: showContactsAuth true with
     * "Staff", showChatAuth true with a blank chatTitle, others false, gives ["Staff"]. An empty
     * result makes configReceiverHeaderItems fall back to the defaults.
     */
    public final List<String> getReceiverHeaderTitles() {
        List<String> list = new ArrayList<>();
        if (showContactsAuth && !StringUtils3.isBlank(contactTitle)) {
            list.add(contactTitle);
        }
        if (showGroupAuth && !StringUtils3.isBlank(groupTitle)) {
            list.add(groupTitle);
        }
        if (showChatAuth && !StringUtils3.isBlank(chatTitle)) {
            list.add(chatTitle);
        }
        if (showCourseAuth && !StringUtils3.isBlank(courseTitle)) {
            list.add(courseTitle);
        }
        return list;
    }

    /**
     * @see #REQUEST_CLAZZ_RECEIVER
     */
    public final void startManageCourseReceiver() {
        LogFacade.createWriter().t().i(tag, "addManageCourse ...");
        // Sends the current class and person selections so the course picker starts from them; its
        // answer is handled under REQUEST_CLAZZ_RECEIVER.
        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra("choiceModel", true);
        intent.putExtra("choosePersonisShow", true);
        startActivityForResult(intent, REQUEST_CLAZZ_RECEIVER);
    }


    /**
     * @see #REQUEST_GROUP_RECEIVER
     */
    public final void startManageGroupReceiver() {
        LogFacade.createWriter().t().i(tag, "addManageGroupReceiver ...");
        // Sends the current groups and persons plus the module; the answer goes through the
        // REQUEST_GROUP_RECEIVER branch, which replaces the group list with the returned one.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra("choiceModel", true);
        intent.putExtra("choosePersonisShow", true);
        intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
        intent.putExtra(CommonConstants.KEY_FROM_MODULE, fromModule);
        startActivityForResult(intent, REQUEST_GROUP_RECEIVER);
    }

    /**
     * Opens the followed-members fragment in choice mode. Its answer is read from
     * ContactSelectionCache in onActivityResult, not from the result extras.
     */
    public final void openAttentionMemberFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> selectedItems = selPersonInfo.getPersonList(0);
        // Every selected person's type is set to 0 on the objects in the list handed to the
        // fragment.
        for (ContactPersonInfo info : selectedItems) {
            info.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        FragmentLauncher.startFragmentForResult(this, MyAttentionMember2OneFragment.class, bundle, REQUEST_ATTENTION_MEMBER_2);
    }

    /**
     * Opens the person-group fragment; like the followed-members fragment, its answer comes back
     * through ContactSelectionCache.
     */
    public final void openPersonGroupFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> selectedItems = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo info : selectedItems) {
            info.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        FragmentLauncher.startFragmentForResult(this, PersonGroupFragment.class, bundle, REQUEST_PERSON_GROUP);
    }

    /**
     * @see #REQUEST_SELF_CONTACT
     */
    public final void openRootContacts(int showJoinTeam) {
        // In the note flow this hands off to openPersonGroupOrContacts and returns. Otherwise it
        // opens the organization contact fragment; the persons already chosen go through
        // ContactSelectionCache while departments, common receivers and the whole SelPersonInfo go
        // in the bundle.
        LogFacade.createWriter().t().i(tag, "addRootContacts ...fromPick=" + fromPick);
        if (fromSource == CommonConstants.SOURCE_NOTE) {//笔记接收人选择
            openPersonGroupOrContacts();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);//是否显示单位
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_FUNCTION, CommonConstants.FUNCTION_CONTACTS);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        // Left empty because the fragment reads the chosen persons from the cache written on the
        // next line.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());//已选择的人保存到ContactSelectionCache里。
        ContactSelectionCache.cacheSelected(selPersonInfo.getPersonList(0));//保存已经选择的人
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        // Person-only module forces persons only with functionalDept 0. Otherwise fromPick 1 uses
        // !ContactTabConfig.filterApplied, fromPick 2 uses !OrgAuthDefaults.allowRemove, and any
        // other value gives true. Example: fromPick 2 with allowRemove true gives onlyChoicePerson
        // false, so departments can be picked.
        if (fromModule == CommonConstants.MODULE_PERSON_ONLY) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            boolean onlyChoicePerson = false;
            if (fromPick == 1) {
                onlyChoicePerson = !ContactTabConfig.filterApplied;
            } else if (fromPick == 2) {
                onlyChoicePerson = !OrgAuthDefaults.allowRemove;
            } else {
                onlyChoicePerson = true;
            }
            bundle.putBoolean("onlyChoicePerson", onlyChoicePerson);
            bundle.putInt("functionalDept", 1);
        }
        bundle.putParcelableArrayList("selectedCommonReceiver", selPersonInfo.list_common);
        bundle.putInt("fromNotice", 1);
        if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 0);
        }
        // The argument 1 is mapped to the bundle value 3; the argument 0 adds no "showJoinTeam"
        // key.
        if (showJoinTeam == 1) {//加入单位
            bundle.putInt("showJoinTeam", 3);
        }
        // Passing the whole selection lets the fragment answer with a complete SelPersonInfo,
        // which the REQUEST_SELF_CONTACT branch accepts when no lists come back.
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        // Organization choice and team display follow the same fromPick rule as onlyChoicePerson:
        // tab config for 1, org defaults for 2, otherwise false and true.
        if (fromPick == 1) {
            bundle.putBoolean("isChooseOrganization", ContactTabConfig.hasMore);
            bundle.putBoolean("showTeam", ContactTabConfig.allowInvite);
        } else if (fromPick == 2) {
            bundle.putBoolean("isChooseOrganization", OrgAuthDefaults.allowExternal);
            bundle.putBoolean("showTeam", OrgAuthDefaults.showStructEnabled);
        } else {
            bundle.putBoolean("isChooseOrganization", false);
            bundle.putBoolean("showTeam", true);
        }
        bundle.putInt("fromPick", fromPick);
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment.class, bundle, REQUEST_SELF_CONTACT);
    }

    /**
     * @see #REQUEST_SELF_CONTACT
     */
    public final void openAddGroupMember() {
        // Opens the member picker with persons and departments (flag false) and allows
        // departments; its answer shares the REQUEST_SELF_CONTACT branch, including the
        // unit-to-common-receiver conversion.
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(CommonConstants.KEY_FUNCTION, CommonConstants.FUNCTION_CONTACTS);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELF_CONTACT);
    }

    public final void openAttentionMembers() {
        // Opens the followers picker ("isfollower" 0, where the fragment variant uses 1); the
        // answer comes back as the "selectedItems" extra, not through the cache.
        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> selectedItems = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo info : selectedItems) {
            info.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", selectedItems);
        startActivityForResult(intent, REQUEST_ATTENTION_MEMBER);
    }

    /**
     * @see #REQUEST_CLAZZ_RECEIVER
     */
    public final void openClazzReceiver() {
        // Same request code as startManageCourseReceiver but without the choice-mode flags, so
        // both answers go through one handler.
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ_RECEIVER);
    }

    public final void openPersonGroupOrContacts() {
        // Reached only from openRootContacts in the note flow. Person-only opens a member picker
        // seeded with a new PersonGroup of id 0, whose answer returns "isFromGroup" 3. Otherwise
        // the contact fragment's answer is forwarded with "isFromGroup" 4.
        if (onlyChoicePerson) {//创建群创建分组
            Intent intent = new Intent(this, AddPersonGroupMemberActivity.class);
            intent.putExtra("falg", 101);
            PersonGroup group = new PersonGroup();
            group.setId(0);
            group.setName("111");
            intent.putExtra("personGroup", group);
            intent.putExtra("addPerson", true);
            startActivityForResult(intent, REQUEST_ADD_PERSON_GROUP_MEMBER);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showDeptList", true);//是否显示单位
            bundle.putBoolean("showSearchHeader", false);
            bundle.remove("dept");
            bundle.putInt(CommonConstants.KEY_FUNCTION, CommonConstants.FUNCTION_CONTACTS);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("pid", "");
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson", onlyChoicePerson);
            bundle.putBoolean("choiceModel", true);
            bundle.putInt("fromNote", 5);
            ArrayList<ContactsDepartmentInfo> departInfos;
            if (selPersonInfo != null) {
                departInfos = selPersonInfo.list_dept;
            } else {
                departInfos = null;
            }
            // A missing department list becomes an empty one so the bundle always carries a list.
            if (departInfos == null) {
                departInfos = new ArrayList<>();
            }
            bundle.putParcelableArrayList("selectedDeptItems", departInfos);
            // The cache is reset to an empty list, so persons chosen earlier are not handed to
            // this picker.
            ContactSelectionCache.cacheSelected(new ArrayList<ContactPersonInfo>());
            FragmentLauncher.startFragmentForResult(this, AllContactNewFragment2.class, bundle, REQUEST_ALL_CONTACT2);
        }
    }

    public final void openAddGroupMemberForDept() {
        // Like openAddGroupMember, but departments are taken with flag true and the answer goes to
        // REQUEST_ADD_GROUP_MEMBER, whose branch stores departments with the same flag true.
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
    }

    /**
     * @see #REQUEST_CHAT_GROUP
     */
    public final void openChatGroupReceiver() {
        // The chat picker works with ConversationInfo, so each selected AttChatGroup is copied
        // into one with id, title and type 2. The REQUEST_CHAT_GROUP branch converts the answer
        // back into AttChatGroup entries.
        LogFacade.createWriter().t().i(tag, "addGroupChatReceiver from=" + fromModule);
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        ArrayList<ConversationInfo> conversations = new ArrayList<>();
        for (AttChatGroup attChatGroup : selPersonInfo.list_chat_group) {
            ConversationInfo info = new ConversationInfo();
            info.setId(attChatGroup.getGroupId());
            info.setTitle(attChatGroup.getGroupName());
            info.setType(2);
            conversations.add(info);
        }
        intent.putExtra("choiceModel", true);
        intent.putExtra("choosePersonisShow", true);
        // Person-only module forces persons only; otherwise it is the inverse of
        // ContactTabConfig.collapsed.
        if (fromModule == CommonConstants.MODULE_PERSON_ONLY) {
            intent.putExtra("onlyChoicePerson", true);
        } else {
            intent.putExtra("onlyChoicePerson", !ContactTabConfig.collapsed);
        }
        intent.putExtra("showSelectAll", true);
        intent.putExtra("selectedItems", conversations);
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    public final void openGroupReceiver() {
        LogFacade.createWriter().t().i(tag, "addGroupReceiver extra_from=" + fromSource);
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        // The note flow passes a title and only the lists that match its flags: persons when
        // onlyChoicePerson, groups when onlyChoiceGroup. Its answer is forwarded as is by
        // onActivityResult.
        if (fromSource == CommonConstants.SOURCE_NOTE) {//笔记 分享时选择接收人
            intent.putExtra("title", getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            intent.putExtra("choiceModel", true);
            intent.putExtra("onlyChoiceGroup", onlyChoiceGroup);
            intent.putExtra("onlyChoicePerson", onlyChoicePerson);
            if (onlyChoicePerson) {
                ArrayList<ContactPersonInfo> selectedItems = selPersonInfo.getPersonList(0);
                intent.putParcelableArrayListExtra("selectedItems", selectedItems);
            }
            if (onlyChoiceGroup) {
                intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            }
        } else {//普通接龙
            // The notice flow always passes both groups and persons, and onlyChoicePerson is the
            // inverse of ContactTabConfig.locked.
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
            intent.putExtra("choiceModel", true);
            intent.putExtra("onlyChoicePerson", !ContactTabConfig.locked);
            intent.putExtra("choosePersonisShow", true);
            intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
            intent.putExtra(CommonConstants.KEY_FROM_MODULE, fromModule);
        }
        startActivityForResult(intent, REQUEST_GROUP_RECEIVER);
    }

    /**
     * Called from onCreate only when fromPick is 1 or 2. It uses the custom titles when at least
     * one survives getReceiverHeaderTitles, otherwise the defaults.
     */
    public final void configReceiverHeaderItems() {
        ArrayList<String> arrayList = new ArrayList<>();
        List list = getReceiverHeaderTitles();
        LogFacade.createWriter().t().i(tag, "configReceiverHeaderItems size=" + list.size());
        if (list.size() > 0) {
            headerTitles = (String[]) list.toArray(new String[list.size()]);
        } else {
            headerTitles = defaultReceiverHeaderItems();
        }
    }

    /**
     * Three titles are always present: organization, class group and chat group. A fourth, the
     * managed-course title, is added unless the account fid equals the compared constant string.
     */
    public final String[] defaultReceiverHeaderItems() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.notice_recipient_organization));//所有组织
        list.add(getString(R.string.dynamic_my_topic));//班级群
        list.add(getString(R.string.pcenter_contents_myChat));//聊天群
        if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getFid(), "1385")) {
            list.add(getString(R.string.pcenter_message_SendWeChat_myclass_gl));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Reads the user's history for the current notify type, orders it newest first, and appends it
     * to historyItems as a pinned section and a recent section. The list is appended to, never
     * cleared here, so callers clear historyItems before reloading to avoid duplicated rows.
     */
    public final void loadNotifyHistory() {
        final int notifyType = "100".equals(candidateSetting) ? 0 : 1;
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                // Runs on the background job; only the adapter notification happens in the
                // callback.
                String userId = AccountManager.getInstance().getAccount().getUid();
                List<NotifyHistory> list = historyStore.listByUser(userId, notifyType);
                List<NotifyHistory> lists1 = new ArrayList<>();
                List<NotifyHistory> lists = new ArrayList<>();
                // Bubble sort by updateTime, descending: each pass swaps adjacent entries whose
                // earlier time is smaller. Example: times [5, 9, 7] become [9, 7, 5]. With zero or
                // one entry size-1 is at most 0, so no pass runs.
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int j = 0; j < list.size() - 1 - i; j++) {
                        NotifyHistory hist1 = list.get(j);
                        NotifyHistory hist2 = list.get(j + 1);
                        if (hist1.getUpdateTime() < hist2.getUpdateTime()) {
                            list.set(j, hist2);//这里交换位置
                            list.set(j + 1, hist1);
                        }
                    }
                }
                // Entries with useType 1 are the pinned ones; everything else counts as recent.
                // Both lists keep the sorted order.
                for (int i = 0; i < list.size(); i++) {
                    NotifyHistory notifyHistory = list.get(i);
                    int notifyhistotyUseType = notifyHistory.getUseType();
                    if (notifyhistotyUseType == 1) {//置顶
                        lists1.add(notifyHistory);
                    } else {
                        lists.add(notifyHistory);
                    }
                }

                // Each section gets its title string only when it has rows, so an empty section
                // shows no heading.
                if (lists1.size() > 0) {//添加到 常用
                    historyItems.add(getString(R.string.message_commonly_used));
                    historyItems.addAll(lists1);
                }
                // Recent rows are capped at 30; since the list is sorted, 45 recent entries keep
                // the 30 newest. Pinned rows are not capped.
                if (lists.size() > 30) {
                    lists = lists.subList(0, 30);
                }
                if (lists.size() > 0) {//添加到 最近读
                    historyItems.add(getString(R.string.mine_recentread));
                    historyItems.addAll(lists);
                }
                return Boolean.TRUE;
            }
        }).enqueue(new TaskCallback<Boolean>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(Boolean result) {
                // The adapter is told about the change only here, after all rows were appended.
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Like openRootContacts but outside the person-only module it always allows departments,
     * always enables organization choice, and passes
     * ChooseContactsPersonnelActivity.maxSelectCount. The fragment answers with a whole
     * SelPersonInfo, handled under REQUEST_CHOOSE_ALL_CONTACT.
     */
    public final void openChooseAllContacts() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);//是否显示单位
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_FUNCTION, CommonConstants.FUNCTION_CONTACTS);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());//已选择的人保存到ContactSelectionCache里。
        ContactSelectionCache.cacheSelected(selPersonInfo.getPersonList(0));//保存已经选择的人
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        if (fromModule == CommonConstants.MODULE_PERSON_ONLY) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            // These locals are fixed, so this branch always yields onlyChoicePerson false and
            // functionalDept 1.
            boolean onlyChoicePerson = false;
            boolean functionalDept = true;
            bundle.putBoolean("onlyChoicePerson", onlyChoicePerson);
            bundle.putInt("functionalDept", functionalDept ? 1 : 0);
        }
        bundle.putInt("fromType", 0);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromNoticeRouting", 0);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putParcelableArrayList("selectedCommonReceiver", selPersonInfo.list_common);
        bundle.putInt("mFrom", fromModule);
        bundle.putInt("from_customized", ChooseContactsPersonnelActivity.maxSelectCount);
        bundle.putBoolean("isChooseOrganization", true);
        bundle.putInt("fromNoticeReceiver", 1);
        FragmentLauncher.startFragmentForResult(this, ChooseAllContactPersonnelFragment.class, bundle, REQUEST_CHOOSE_ALL_CONTACT);
    }

    /**
     * Returns each department's toString in reverse order, for logging only. Example: [A, B, C]
     * gives ["C", "B", "A"]; an empty list gives an empty list.
     */
    public final List<String> getDepartmentNames(List<ContactsDepartmentInfo> departmentInfos) {
        List<String> list = new ArrayList<>();
        for (int i = departmentInfos.size() - 1; i >= 0; i--) {
            list.add(departmentInfos.get(i).toString());
        }
        return list;
    }

    public final void setHeaderClickListener() {
        // Dispatches on the clicked title text, testing branches in order so the first match wins.
        // Custom titles are resolved by range: groupTitle with range 1 opens the group picker and
        // with range 2 the managed-group picker, chatTitle with range 1 opens the chat picker, and
        // courseTitle always opens the managed-course picker. Organization titles are compared
        // with LanguageUtils.getChineseString rather than getString. An unmatched title is only
        // logged.
        header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String s) {
                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), s)
                        || StringUtils3.isEqual(getString(R.string.dynamic_my_topic), s)
                        || (StringUtils3.isEqual(s, groupTitle) && groupManageRange == 1)) {
                    //选择班级群
                    openGroupReceiver();
                } else if (StringUtils3.isEqual(LanguageUtils.getChineseString(context, R.string.notice_recipient_organization), s)) {
                    //选择所有组织
                    openRootContacts(0);
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), s)) {
                    // Opens the member picker whose answer shares the REQUEST_SELF_CONTACT branch.
                    openAddGroupMember();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), s)) {//选择我的课程
                    openClazzReceiver();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), s)) {
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myChat), s)
                        || StringUtils3.isEqual(getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat), s)
                        || (StringUtils3.isEqual(s, chatTitle) && chatManageRange == 1)) {
                    // Matched by the chat-group resource strings or by chatTitle with
                    // chatManageRange 1.
                    openChatGroupReceiver();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), s)) {
                    openPersonGroupFragment();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), s)) {
                    openAttentionMemberFragment();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), s)) {
                    openAttentionMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), s)
                        || (StringUtils3.isEqual(s, groupTitle) && groupManageRange == 2)) {
                    // Matched by the managed-group resource string or by groupTitle with
                    // groupManageRange 2; range 1 was already caught by the first branch.
                    startManageGroupReceiver();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), s)
                        || StringUtils3.isEqual(s, courseTitle)) {
                    // courseTitle goes here regardless of courseManageRange.
                    startManageCourseReceiver();
                } else if (StringUtils3.isEqual(LanguageUtils.getChineseString(context, R.string.pcenter_message_root_contacts), s)) {//联系部门
                    //选择所有组织
                    openRootContacts(0);
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_jointeam), s)) {//加入单位
                    //选择所有组织
                    openRootContacts(1);
                } else {
                    LogFacade.createWriter().t().w(tag, "setReceiverHeaderOnClick onHeaderClick s=" + s);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the touch to the gesture instrumentation before the normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public void finish() {
        // Every finish returns selPersonInfo with RESULT_OK except in the note flow, which sets
        // its own result before calling finish; writing one here would replace that forwarded
        // result. Back, picker answers and history clicks all reach this path.
        if (fromSource != CommonConstants.SOURCE_NOTE) {
            Intent intent = new Intent();
            if (noticeType == 1) {
                intent.putExtra("selPersonInfoCs", selPersonInfo);
            } else {
                intent.putExtra("selPersonInfo", selPersonInfo);
            }
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    public final void injectViews() {
        // Needs searchBar, headerTitles, the flags and historyStore, all set earlier in onCreate.
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // In the note flow with neither flag set, no title is set here, so the title view keeps
        // whatever the layout gives it.
        if (fromSource == CommonConstants.SOURCE_NOTE) {
            if (onlyChoicePerson) {
                tvTitle.setText(getString(R.string.pcenter_notes_share_to_person));
            } else if (onlyChoiceGroup) {
                tvTitle.setText(getString(R.string.pcenter_notes_share_to_group));
            }
        } else {
            tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));
        }
        listView = (SwipeListView) findViewById(R.id.lvHistory);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);

        // The header is created before its listener and data are set; the note flow uses setData2
        // and the notice flow setData.
        header = new SelReceiverHeader(this);
        setHeaderClickListener();
        if (fromSource == CommonConstants.SOURCE_NOTE) {
            header.setData2(headerTitles);
        } else {
            header.setData(headerTitles);
        }


        // The search bar is added as a header before the category header, so it sits first in the
        // list.
        searchBar.setOnClickListener(this);
        listView.addHeaderView(searchBar);
        listView.addHeaderView(header);
        historyItems = new ArrayList<>();
        historyAdapter = new NotifyHistoryAdapter(this, historyItems, this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new HistoryItemClickListener());
        // History is loaded only for the notice flow outside the person-only module; otherwise the
        // list shows only its two headers.
        if (fromModule != CommonConstants.MODULE_PERSON_ONLY && fromSource != CommonConstants.SOURCE_NOTE) {
            loadNotifyHistory();
        }
    }

    @Override
    public void onStick(NotifyHistory history) {
        // Closes the swiped row before the list is rebuilt.
        listView.closeItem();
        // Toggles pinning between useType 1 and 0 and stamps the current time in both cases, so
        // the row sorts to the top of the section it moves to.
        if (history.getUseType() == 1) {//已经置顶 取消置顶
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());

        }
        // Uses the same notify type rule as loadNotifyHistory so the saved row is read back under
        // the same type.
        final int notifyType = "100".equals(candidateSetting) ? 0 : 1;
        history.setNotifyType(notifyType);
        historyStore.save(history);
        // The list is cleared before reloading, because loadNotifyHistory only appends.
        historyItems.clear();
        if (fromSource != CommonConstants.SOURCE_NOTE) {
            loadNotifyHistory();
        }
    }

    @Override
    public void onDelete(NotifyHistory history) {
        listView.closeItem();
        // The row is deleted by user id, id, target type and notify type, and then the list is
        // rebuilt from the store.
        historyStore.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        historyItems.clear();
        if (fromSource != CommonConstants.SOURCE_NOTE) {
            loadNotifyHistory();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Most branches merge the returned lists into selPersonInfo and count the items. A
        // non-zero count calls finish, which returns the selection; zero refreshes the header
        // texts and stays open. The note-flow branches forward the child's data with an
        // "isFromGroup" marker.
        LogFacade.createWriter().t().i(tag, "onActivityResult = " + requestCode);
        //增加人员
        if (requestCode == REQUEST_ADD_GROUP_MEMBER && data != null && resultCode == RESULT_OK) {
            // Persons come from the extra when present, otherwise from ContactSelectionCache.
            ArrayList<ContactPersonInfo> lisPerson = data.getParcelableArrayListExtra("selectedItems");
            if (lisPerson == null) {
                lisPerson = ContactSelectionCache.takeCached(true);
            }
            ArrayList<ContactsDepartmentInfo> lisDept = data.getParcelableArrayListExtra("selectedDeptItems");
            // With neither persons nor departments the result is ignored and the selection is left
            // as it was.
            if (lisPerson == null && lisDept == null) {
                return;
            }
            int total = 0;
            if (lisPerson != null) {
                selPersonInfo.setPersonList(lisPerson, 0);
                total += lisPerson.size();
            }
            if (lisDept != null) {
                // Departments are stored with flag true, the same flag openAddGroupMemberForDept
                // used to read them.
                selPersonInfo.setDepartmentInfoList(lisDept, true);
                total += lisDept.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_SELF_CONTACT && data != null && resultCode == RESULT_OK) {
            LogFacade.createWriter().t().i(tag, "onActivityResult..REQUEST_CODE_SELF_CONTACT");
            ArrayList<ContactPersonInfo> lisPerson = data.getParcelableArrayListExtra("selectedItems");
            if (lisPerson == null) {
                lisPerson = ContactSelectionCache.takeCached(true);
            }
            ArrayList<ContactsDepartmentInfo> lisDept = data.getParcelableArrayListExtra("selectedDeptItems");
            if (lisPerson == null && lisDept == null) {
                // With no lists, the contact fragment may answer with a complete SelPersonInfo,
                // which replaces the current one and finishes. Anything else returns with no
                // change.
                Parcelable parcelable = data.getParcelableExtra("selPersonInfo");// AllContactNewFragment
                if (parcelable != null && parcelable instanceof SelPersonInfo) {
                    selPersonInfo = (SelPersonInfo) parcelable;
                    finish();
                }
                return;
            }
            int total = 0;
            if (lisPerson != null) {
                selPersonInfo.setPersonList(lisPerson, 0);
                total += lisPerson.size();
            }
            if (lisDept != null) {
                // Unit entries become CommonReceiver entries and are removed from lisDept; i--
                // keeps the index on the entry that shifted into slot i. Example: [unitA, deptB]
                // removes unitA at i=0, i goes to -1 and then 0, and deptB is checked next. Each
                // unit adds one to total.
                for (int i = 0; i < lisDept.size(); i++) {
                    ContactsDepartmentInfo departmentInfo = lisDept.get(i);
                    if (departmentInfo.isUnit()) {
                        LogFacade.createWriter().t().i(tag, "isUnit departmentInfo = " + departmentInfo.getFid());
                        CommonReceiver commonReceiver = new CommonReceiver();
                        commonReceiver.setId(departmentInfo.getFid());
                        commonReceiver.setName(departmentInfo.getName());
                        // Type 14 when the fid is set and the serviceId is empty, otherwise 15.
                        if (!TextUtils.isEmpty(departmentInfo.getFid()) && TextUtils.isEmpty(departmentInfo.getServiceId())) {
                            commonReceiver.setType(14);
                        } else {
                            commonReceiver.setType(15);
                        }
                        // When the id equals the fid, the pick config for that fid and fromPick
                        // can override the type: contacts and structure both 1 give 18, contacts
                        // alone 17, structure alone 14. Neither, or a null config, keeps 14 or 15.
                        if (StringUtils3.isEqual(departmentInfo.getId(), departmentInfo.getFid())) {//根据联系人权限，显示不同的类型
                            AllowConfig allowConfig = PickConfigManager.getInstance(this).getAllowConfig2(departmentInfo.getFid(), fromPick);
                            if (allowConfig != null) {
                                if (allowConfig.getContacts() == 1 && allowConfig.getStructure() == 1) {
                                    commonReceiver.setType(18);
                                } else if (allowConfig.getContacts() == 1) {
                                    commonReceiver.setType(17);
                                } else if (allowConfig.getStructure() == 1) {
                                    commonReceiver.setType(14);
                                }
                            }
                        }
                        // The serviceId travels as the receiver's ext and the entry is appended to
                        // the common list without a duplicate check.
                        commonReceiver.setExt(departmentInfo.getServiceId());
                        selPersonInfo.list_common.add(commonReceiver);
                        lisDept.remove(departmentInfo);
                        i--;
                        total++;
                    }
                }
                // Only non-unit departments remain and are stored with flag false. Example: 2
                // units and 3 departments give total 2 + 3 = 5.
                selPersonInfo.setDepartmentInfoList(lisDept, false);
                LogFacade.createWriter().t().i(tag, "select departmentInfo = " + Arrays.toString(getDepartmentNames(lisDept).toArray()) + "" + lisDept.size());
                total += lisDept.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CHOOSE_ALL_CONTACT && data != null && resultCode == RESULT_OK) {
            // Replaces the whole selection with the fragment's answer; without a SelPersonInfo
            // nothing changes and the screen stays open.
            Parcelable selPersonInfo_ = data.getParcelableExtra("selPersonInfo");
            if (selPersonInfo_ != null && selPersonInfo_ instanceof SelPersonInfo) {
                selPersonInfo = (SelPersonInfo) selPersonInfo_;
                finish();
            }
        } else if (requestCode == REQUEST_GROUP_RECEIVER && data != null && resultCode == RESULT_OK) {
            // The note flow forwards the picker's data untouched except for "isFromGroup": 3 when
            // onlyChoicePerson, else 1.
            if (fromSource == CommonConstants.SOURCE_NOTE) {
                data.putExtra("isFromGroup", onlyChoicePerson ? 3 : 1);//来自群组页面，方便区分
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            ArrayList<ContactPersonInfo> lisPerson = data.getParcelableArrayListExtra("selectedItems");//获取人员
            if (lisPerson == null) {//来自联系人
                lisPerson = ContactSelectionCache.takeCached(true);
            }
            ArrayList<Group> lisGroup = data.getParcelableArrayListExtra("selectedGroupItems");//获取选择的群
            int total = 0;
            // The group list is cleared and refilled, so it becomes exactly the returned groups
            // rather than a union.
            if (lisGroup != null) {
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(lisGroup);
                total += lisGroup.size();
            }
            if (lisPerson != null) {
                selPersonInfo.setPersonList(lisPerson, 0);
                total += lisPerson.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CLAZZ_RECEIVER && data != null) {
            // This branch and the next do not check resultCode; they act on any data that comes
            // back.
            ArrayList<ContactPersonInfo> lisPersonRst = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> lisClazz = data.getParcelableArrayListExtra("selectedClazzItems");
            int total = 0;
            if (lisClazz != null) {
                // Classes are replaced like groups: cleared and refilled with the returned list.
                selPersonInfo.list_clazz.clear();
                selPersonInfo.list_clazz.addAll(lisClazz);
                total += lisClazz.size();
            }
            if (lisPersonRst != null) {
                selPersonInfo.setPersonList(lisPersonRst, 0);
                total += lisPersonRst.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_PERSON_SELECT && data != null) {
            ArrayList<ContactPersonInfo> lisPersonRst = data.getParcelableArrayListExtra("selectedItems");
            int total = 0;
            if (lisPersonRst != null) {
                selPersonInfo.setPersonList(lisPersonRst, 0);
                total += lisPersonRst.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_SEARCH_RECEIVER && data != null && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> lisPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> lisDept = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> lisGroup = data.getParcelableArrayListExtra("selectedGroupItems");
            //找到人员或部门
            if (fromSource == CommonConstants.SOURCE_NOTE) {
                if (onlyChoicePerson && lisPerson != null) {
                    ContactSelectionCache.cacheSelected(lisPerson);
                }
                data.putExtra("isFromGroup", onlyChoiceGroup ? 5 : 3);//来自选人页面，方便区分
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            // The result is ignored when persons and groups are both null, even if departments
            // came back.
            if (lisPerson == null && lisGroup == null) {
                return;
            }
            int total = 0;
            if (lisPerson != null) {
                selPersonInfo.setPersonList(lisPerson, 0);
                total += lisPerson.size();
            }
            if (lisDept != null) {
                // Departments from search use flag false, the same as the organization picker.
                selPersonInfo.setDepartmentInfoList(lisDept, false);
                total += lisDept.size();
            }
            if (lisGroup != null) {
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(lisGroup);
                total += lisGroup.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK && data != null) {
            ArrayList<ConversationInfo> listConversationInfos = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> lisPersonInfo = data.getParcelableArrayListExtra("selectedPersonItems");
            int total = 0;
            // total is assigned rather than added, so the later chat-group count overwrites the
            // person count. Example: 2 persons and 3 groups give total 3; any non-empty answer
            // still finishes.
            if (lisPersonInfo != null && lisPersonInfo.size() > 0) { //单聊
                selPersonInfo.setPersonList(lisPersonInfo, 0);
                total = lisPersonInfo.size();
            }
            // Each conversation becomes an AttChatGroup added through addItem, and the existing
            // chat-group list is not cleared first.
            if (listConversationInfos != null && listConversationInfos.size() > 0) { //群聊
                total = listConversationInfos.size();
                for (ConversationInfo conversationInfo : listConversationInfos) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    // Only a non-empty id, title or picture list is copied; missing fields keep
                    // the AttChatGroup defaults.
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                        attChatGroup.setGroupId(conversationInfo.getId());
                    }
                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    }
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                        attChatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
                    }
                    selPersonInfo.addItem(attChatGroup);
                }
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_PERSON_GROUP && data != null) {
            // The person-group fragment answers through ContactSelectionCache; the data intent is
            // only checked for null.
            ArrayList<ContactPersonInfo> modules = ContactSelectionCache.takeCached(true);
            int total = 0;
            if (modules != null) {
                selPersonInfo.setPersonList(modules, 0);
                total += modules.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_ATTENTION_MEMBER_2 && data != null) {
            // The followed-members fragment also answers through the cache, unlike the followers
            // picker in the next branch.
            ArrayList<ContactPersonInfo> modules = ContactSelectionCache.takeCached(true);
            int total = 0;
            if (modules != null) {
                selPersonInfo.setPersonList(modules, 0);
                total += modules.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_ATTENTION_MEMBER && data != null) {
            // The followers picker answers with the "selectedItems" extra.
            ArrayList<ContactPersonInfo> modules = data.getParcelableArrayListExtra("selectedItems");
            int total = 0;
            if (modules != null) {
                selPersonInfo.setPersonList(modules, 0);
                total += modules.size();
            }
            if (total != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_ALL_CONTACT2) {
            // The note-flow contact fragment's data is forwarded with "isFromGroup" 4.
            if (resultCode == RESULT_OK && data != null) {
                data.putExtra("isFromGroup", 4);
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == REQUEST_ADD_PERSON_GROUP_MEMBER) {
            if (resultCode == RESULT_OK) {
                // A fresh intent carries only "isFromGroup" 3; nothing from the member picker's
                // data is passed on.
                Intent intent = new Intent();
                intent.putExtra("isFromGroup", 3);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Only the search bar is handled. Its extras start from the activity's launch extras, or
        // an empty bundle, and add the selection count and fromPick. The chosen persons go through
        // ContactSelectionCache, and groups and departments go as extras.
        if (view == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList<ContactPersonInfo> lisPerson = selPersonInfo.getPersonList(0);
            bundle.putInt("selCount", lisPerson.size());
            bundle.putInt("fromPick", fromPick);
            ContactSelectionCache.cacheSelected(lisPerson);
            // The note flow marks the search as a note source; otherwise it is marked as a notice
            // with the module and "fromNotice" 1.
            if (fromSource == CommonConstants.SOURCE_NOTE) {
                bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_NOTE);
                bundle.putInt("fromNote", 5);
            } else {
                bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_NOTICE);
                bundle.putInt("mFrom", fromModule);
                bundle.putInt("fromNotice", 1);
            }
            bundle.putBoolean("isManagerGroup", managerGroup);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH_RECEIVER);
            // Contact data is requested to load after the search screen has been started.
            ContactManager.getInstance(this).loadContactData(null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace start comes before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        context = this;
        // An incoming selection replaces the default empty SelPersonInfo; the extra is cast
        // without a type check.
        Parcelable parcelable = getIntent().getParcelableExtra("selPersonInfo");
        if (parcelable != null) {
            selPersonInfo = (SelPersonInfo) parcelable;
        }
        searchBar = (SearchBar) getLayoutInflater().inflate(com.gartetor.R.layout.search_bar_normal, null);
        fromModule = getIntent().getIntExtra("mFrom", 0);
        fromSource = getIntent().getIntExtra(CommonConstants.KEY_SOURCE, 0);
        onlyChoicePerson = getIntent().getBooleanExtra("onlyChoicePerson", false);
        onlyChoiceGroup = getIntent().getBooleanExtra("onlyChoiceGroup", false);
        showContactsAuth = getIntent().getBooleanExtra("showContactsAuth", false);
        showChatAuth = getIntent().getBooleanExtra("showChatAuth", false);
        showCourseAuth = getIntent().getBooleanExtra("showCourseAuth", false);
        showGroupAuth = getIntent().getBooleanExtra("showGroupAuth", false);
        contactTitle = getIntent().getStringExtra("contactTitle");
        chatTitle = getIntent().getStringExtra("chatTitle");
        groupTitle = getIntent().getStringExtra("groupTitle");
        courseTitle = getIntent().getStringExtra("courseTitle");
        contactManageRange = getIntent().getIntExtra("contactManageRange", 1);
        chatManageRange = getIntent().getIntExtra("chatManageRange", 1);
        groupManageRange = getIntent().getIntExtra("groupManageRange", 1);
        courseManageRange = getIntent().getIntExtra("courseManageRange", 1);
        noticeType = getIntent().getIntExtra("noticeType", 0);
        // Both preferences are read before the header choice because candidateSetting is tested
        // below.
        rightsSetting = SharedPrefsUtils.getString6(getBaseContext(), "rights", "500");
        candidateSetting = SharedPrefsUtils.getString6(getBaseContext(), "sendCandidate_xr", "0");
        fromPick = getIntent().getIntExtra("fromPick", 0);
        // Header choice: the note flow gets contacts and class group; module 1 gets contacts,
        // select group and my group chat; otherwise fromPick 1 or 2 builds titles from the custom
        // settings and any other value uses the three managed titles.
        if (fromSource == CommonConstants.SOURCE_NOTE) {
            headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.dynamic_my_topic)};
        } else if (fromModule == 1) {
            if ("100".equals(candidateSetting)) {
                headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                        getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat)};
            } else {
                headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                        getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat)};
            }
        } else {
            if (fromPick != 1 && fromPick != 2) {
                headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                        getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
            } else {
                configReceiverHeaderItems();
            }
            managerGroup = true;
        }
        // The store must exist before injectViews, which may start loadNotifyHistory.
        historyStore = new NotifyHistoryDao(this);
        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super calls with instrumentation begin and end
     * hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @NBSInstrumented
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        public HistoryItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NotifyHistory) {
                NotifyHistory history = (NotifyHistory) item;
                if (history != null) {
                    // finish runs even when selectHistory returned early on a duplicate, so the
                    // unchanged selection is still returned.
                    selectHistory(history);
                    finish();
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }

        /**
         * Deserializes the row's JSON by target type: 1 group, 3 person, 2 department, 5 chat
         * group, 4 class, 6 a bundle of child rows, 7 or 8 a common receiver. A duplicate, matched
         * by id (by equals for persons, by courseid for classes), shows a toast and adds nothing.
         * Blank JSON adds nothing.
         */
        public final void selectHistory(NotifyHistory history) {
            if (history == null) {
                return;
            }
            int type = history.getTargetType();
            if (type == 1) {
                String json = history.getJson();
                if (!StringUtils3.isBlank(json)) {
                    Group group = GsonHolder.gson().fromJson(json, Group.class);
                    for (Group group_ : selPersonInfo.list_group) {
                        if (group_.getId().equals(group.getId())) {
                            CxToast.makeText(SelReceiverActivity.this, "").show();
                            return;
                        }
                    }
                    selPersonInfo.addItem(group);
                }
            } else if (type == 3) {
                String json = history.getJson();
                if (!StringUtils3.isBlank(json)) {
                    ContactPersonInfo info = GsonHolder.gson().fromJson(json, ContactPersonInfo.class);
                    for (ContactPersonInfo userInfo : selPersonInfo.list_person) {
                        if (info.equals(userInfo)) {
                            CxToast.makeText(SelReceiverActivity.this, "").show();
                            return;
                        }
                    }
                    selPersonInfo.addItem(info);
                }
            } else if (type == 2) {
                String json = history.getJson();
                if (!StringUtils3.isBlank(json)) {
                    ContactsDepartmentInfo info = GsonHolder.gson().fromJson(json, ContactsDepartmentInfo.class);
                    // The local department record is looked up before the duplicate check but only
                    // used when noticeReceiveType is not 1.
                    ContactsDepartmentInfo contactsDepartmentInfo = ContactDepartmentDao.getInstance(SelReceiverActivity.this).getById(info.getId());
                    for (ContactsDepartmentInfo departmentInfo : selPersonInfo.list_dept) {
                        if (departmentInfo.getId().equals(info.getId())) {
                            CxToast.makeText(SelReceiverActivity.this, "").show();
                            return;
                        }
                    }
                    // noticeReceiveType 1 adds the department without a local record; any other
                    // value needs the record to exist locally.
                    if (info.getNoticeReceiveType() == 1) {
                        selPersonInfo.addItem(info);
                    } else {
                        // the department no longer exists locally: drop the stale history entry
                        if (contactsDepartmentInfo == null) {
                            historyStore.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
                            CxToast.makeText(SelReceiverActivity.this, "").show();
                            // The list is cleared and reloaded so the deleted row disappears from
                            // view.
                            historyItems.clear();
                            if (fromSource != CommonConstants.SOURCE_NOTE) {
                                loadNotifyHistory();
                            }
                            return;
                        }
                        selPersonInfo.addItem(info);
                    }
                }
            } else if (type == 5) {
                String json = history.getJson();
                if (!StringUtils3.isBlank(json)) {
                    AttChatGroup group = GsonHolder.gson().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup group_ : selPersonInfo.list_chat_group) {
                        if (group_.getGroupId().equals(group.getGroupId())) {
                            CxToast.makeText(SelReceiverActivity.this, "").show();
                            return;
                        }
                    }
                    selPersonInfo.addItem(group);
                }
            } else if (type == 4) {
                String json = history.getJson();
                if (!StringUtils3.isBlank(json)) {
                    Clazz clazz = GsonHolder.gson().fromJson(json, Clazz.class);
                    for (Clazz clazz_ : selPersonInfo.list_clazz) {
                        if (clazz_.courseid.equals(clazz.courseid)) {
                            CxToast.makeText(SelReceiverActivity.this, "").show();
                            return;
                        }
                    }
                    selPersonInfo.addItem(clazz);
                }
            } else if (type == 6) {
                // The parent's JSON only gates the step; each child row is applied recursively. A
                // duplicate child returns from its own call only, so the remaining children are
                // still added.
                if (!StringUtils3.isBlank(history.getJson())) {
                    for (NotifyHistory notifyHistory : history.getListReceverGroup()) {
                        selectHistory(notifyHistory);
                    }
                }
            } else if (type == 7 || type == 8) {
                String json = history.getJson();
                if (!StringUtils3.isBlank(json)) {
                    // Common receivers are added without a duplicate check; a null parse result is
                    // skipped.
                    CommonReceiver commonReceiver = GsonHolder.gson().fromJson(json, CommonReceiver.class);
                    if (commonReceiver != null) {
                        selPersonInfo.addItem(commonReceiver);
                    }
                }
            }
        }
    }
}
