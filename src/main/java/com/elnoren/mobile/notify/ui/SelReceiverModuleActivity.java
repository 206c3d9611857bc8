/*
 * Builds a set of notice receivers (persons, departments, groups, classes, chat groups and saved
 * common receivers) and hands it back to the caller, or submits the chosen persons as course
 * members. onCreate reads launch extras and shared preferences, then initConfig parses the
 * optional JSON config into flags and header labels before injectViews builds the list with its
 * search bar, selected-item strip, receiver header and history rows. Header taps open pickers
 * under distinct request codes, and onActivityResult merges what they return into the shared
 * selPersonInfo; some results instead close the screen or pass the picker's intent straight back
 * to the caller. Person selections also move between screens through ContactSelectionCache, so
 * pickers receive and return them outside their intents. The confirm button either returns
 * selPersonInfo with RESULT_OK or, in course mode, posts the members through a loader.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import selection.ContactSelectionCache;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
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
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AddPersonGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllContactNewFragment;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.AttentionMemberActivity;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.elnoren.study.contacts.ui.SelPersonAdapter2;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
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
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects receivers into selPersonInfo; it also listens for history row actions (pin,
 * delete) and removals from the selected-item strip.
 */
@NBSInstrumented
public class SelReceiverModuleActivity extends BaseActivity implements View.OnClickListener,
        NotifyHistoryAdapter.ActionListener, SelPersonAdapter2.OnItemOptionListener {
    /**
     * Log tag used when a header label matches no known entry.
     */
    public static String TAG = "SelReceiverModuleActivity";

    /**
     * Request code for SelGroupReceiverActivity, used by both openGroupReceiverActivity and
     * openSelectGroupActivity; in group-note mode its result is passed straight back to the
     * caller.
     */
    public static final int REQUEST_CODE_1 = 1;
    /**
     * Shared by openOrganizationSelector and openPersonGroupsActivity; the returned departments
     * are stored with the true flag of setDepartmentInfoList.
     */
    public static final int REQUEST_CODE_2 = 2;         //选择组织结构
    /**
     * Shared by the course picker and the class picker, so both results go through the same
     * class-and-person merge.
     */
    public static final int REQUEST_CODE_3 = 3;         //选择课程
    /**
     * Shared by the contacts fragment and AddGroupMemberActivity; a result carrying requestSign 1
     * is treated as a chat-group result instead.
     */
    public static final int REQUEST_CODE_4 = 4;//选择我的联系人
    /**
     * A non-empty person list in this result replaces the selected persons and closes the screen.
     */
    public static final int REQUEST_CODE_5 = 5;
    /**
     * Search screen result; in group-note mode the intent is forwarded to the caller unchanged
     * apart from an isFromGroup marker.
     */
    public static final int REQUEST_CODE_6 = 6;//搜索
    /**
     * Chat-group picker result, handled by handleChatGroupResult.
     */
    public static final int REQUEST_CODE_7 = 7;//选择我的群聊
    /**
     * Person-group fragment result; persons are read from ContactSelectionCache, not from the
     * intent.
     */
    public static final int REQUEST_CODE_8 = 8;//选择我的分组
    /**
     * Follower fragment result; persons are read from ContactSelectionCache as well.
     */
    public static final int REQUEST_CODE_9 = 9;//选择关注

    /**
     * Result of AttentionMemberActivity opened with isfollower 0; persons come back in the intent.
     */
    public static final int REQUEST_CODE_10 = 10;//选择关注我的人
    /**
     * Result of AddPersonGroupMemberActivity; on RESULT_OK the screen closes with a fresh intent
     * whose isFromGroup is 3.
     */
    public static final int REQUEST_CODE_9816 = 9816;
    /**
     * Result of AllContactNewFragment2; on RESULT_OK the returned intent is forwarded with
     * isFromGroup 4.
     */
    public static final int REQUEST_CODE_9817 = 9817;


    /**
     * Loader id for the course-member request; it is destroyed before each submission and again
     * when the result arrives.
     */
    public static final int LOADER_ID_COURSE_MEMBER = 23;

    public NBSTraceUnit nbs_trace;

    /**
     * Value of the mFrom extra; SOURCE_SPECIAL limits the contacts and chat-group pickers to
     * persons only.
     */
    public int fromSource;
    /**
     * Read from the JSON config and forwarded to the contacts fragment.
     */
    public int showFollowerMy;

    /**
     * The int flags below are filled by initConfig from the JSON config; each defaults to 0 when
     * its key is absent, and the code tests them against 1.
     */
    public int multiple;
    public int chooseUnit;
    public int chooseDept;
    public int extraFlag;
    public String extraText;
    public int chooseClazz;
    public int chooseChatGroup;
    public int chooseGroup;
    public int choosePerson;
    public int functionalDept;
    public int showTeam;

    /**
     * The first four show flags decide which header labels initConfig adds; showTeam,
     * showChatGroup, showMyFollower and showFollowerMy are only forwarded to the contacts
     * fragment.
     */
    public int showContact;
    public int showStructures;
    public int showCourse;
    public int showGroup;
    public int showChatGroup;
    public int showMyFollower;

    /**
     * String options from the JSON config, each defaulting to an empty string; courseId and
     * classId feed the course-member request.
     */
    public String name;
    public String serviceId;
    public String departmentId;

    public String bbsId;
    public String courseId;
    public String classId;
    /**
     * Value of the KEY_SOURCE_TYPE extra; SOURCE_GROUP_NOTE changes the header data, routes the
     * contacts entry to openReceiverGroupSelector, and makes several results pass through to the
     * caller.
     */
    public int fromType;
    /**
     * Forwarded to the search screen.
     */
    public boolean isManagerGroup;
    public Handler handler = new Handler();
    /**
     * Header view in the list that holds the strip of already selected items.
     */
    public SelSearchPersonView searchPersonView;

    public SwipeListView swipeListView;
    public SearchBar searchBar;
    public SelReceiverHeader header;
    /**
     * Labels shown by the receiver header; clicks are dispatched by comparing a label's text with
     * string resources, so an entry only works if its text matches one of those resources.
     */
    public List<String> headerItems = new ArrayList<>();
    /**
     * Raw list mixing section title strings and NotifyHistory rows; the history adapter reads it,
     * and loadHistory only appends to it, so callers clear it before reloading.
     */
    public ArrayList         historyList;
    public NotifyHistoryAdapter historyAdapter;
    public SelPersonAdapter2 personAdapter;
    /**
     * The selection being built; replaced by the selPersonInfo extra when the caller supplies one,
     * and returned as the result on confirmation.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    /**
     * Stays null when jsonValue is empty or fails to parse; the organization header entry then
     * uses an empty JSONObject so every option falls back to its default.
     */
    public JSONObject jsonConfig;
    public Button confirmButton;
    /**
     * History store, created in initConfig before the views that trigger history reloads.
     */
    public NotifyHistoryDao presenter;
    public Context context;
    /**
     * Preference read with default "0"; only the exact string "100" selects history notify type 0,
     * any other value selects 1.
     */
    public String sendCandidateValue;
    public String rightsValue;

    public int noticeType;
    public String jsonValue;
    /**
     * In group-note mode these two extras choose which lists are preselected in the group picker
     * and which isFromGroup marker is returned.
     */
    public boolean onlyChoicePerson;
    public boolean onlyChoiceGroup;
    /**
     * Forwarded to the contacts fragment.
     */
    public boolean classChat;          //是否为班级聊天

    /**
     * When true, the confirm button submits the selected persons to the course instead of
     * returning a selection.
     */
    public boolean fromCourseAddMember; //是否是课程中添加成员
    /**
     * Read from the memberType extra with default -1, but only in course-add mode; otherwise it
     * stays 0.
     */
    public int memberType;
    /**
     * Chooses which of the two course endpoints is called, and whether RESULT_OK is set after a
     * successful submission.
     */
    public boolean needVerification;//是否需要添加验证

    /**
     * Obtained lazily in submitCourseMembers.
     */
    public LoaderManager loaderManager;

    /**
     * Launches this screen for a result with the given bundle as extras; the caller later receives
     * either a selPersonInfo extra or the intent a picker passed through.
     */
    public static void start(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SelReceiverModuleActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles taps on history rows: a NotifyHistory is added to the selection and the screen is
     * confirmed straight away.
     */
    @NBSInstrumented
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tracing hooks bracket the handler; the exit call runs on every path.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // With header views attached, getItemAtPosition returns null for the headers and a
            // String for section titles, so only real history rows pass the instanceof test.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NotifyHistory) {
                NotifyHistory history = (NotifyHistory) item;
                if (history != null) {
                    handleHistory(history);
                    // Confirmation runs whatever handleHistory did, so a blank or duplicate record
                    // still closes the screen with the current selection.
                    finishSelection(SelReceiverModuleActivity.this);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }

        /**
         * Restores one history record into the selection by its target type: 1 group, 2
         * department, 3 person, 4 class, 5 chat group, 6 a bundle of nested records, 7 or 8 a
         * common receiver. Each branch returns early on blank JSON, deserializes with Gson, shows
         * a toast and stops if an equal item is already selected, and otherwise adds it through
         * SelPersonInfo.addItem.
         */
        public final void handleHistory(NotifyHistory history) {
            if (history == null) {
                return;
            }
            int type = history.getTargetType();

            if (type == 1) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }
                Group group = GsonHolder.gson().fromJson(json, Group.class);

                // Groups count as duplicates when their ids are equal.
                for (Group item : getSelPersonInfo(SelReceiverModuleActivity.this).list_group) {
                    if (item.getId().equals(group.getId())) {
                        CxToast.makeText(SelReceiverModuleActivity.this, "").show();
                        return;
                    }
                }
                getSelPersonInfo(SelReceiverModuleActivity.this).addItem(group);
            } else if (type == 3) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }
                ContactPersonInfo person = GsonHolder.gson().fromJson(json, ContactPersonInfo.class);
                // Persons are compared with ContactPersonInfo.equals, so equality is whatever that
                // class defines.
                for (ContactPersonInfo item : getSelPersonInfo(SelReceiverModuleActivity.this).list_person) {
                    if (person.equals(item)) {
                        CxToast.makeText(SelReceiverModuleActivity.this, "").show();
                        return;
                    }
                }
                getSelPersonInfo(SelReceiverModuleActivity.this).addItem(person);
            } else if (type == 2) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }
                ContactsDepartmentInfo department = GsonHolder.gson().fromJson(json, ContactsDepartmentInfo.class);
                // The local department lookup runs before the duplicate check; its result matters
                // only when noticeReceiveType is not 1.
                ContactsDepartmentInfo tem = ContactDepartmentDao.getInstance(SelReceiverModuleActivity.this).getById(department.getId());

                for (ContactsDepartmentInfo itemBean : getSelPersonInfo(SelReceiverModuleActivity.this).list_dept) {
                    if (itemBean.getId().equals(department.getId())) {
                        CxToast.makeText(SelReceiverModuleActivity.this, "").show();
                        return;
                    }
                }
                // Departments with noticeReceiveType 1 are added without checking that they still
                // exist locally.
                if (department.getNoticeReceiveType() == 1) {
                    getSelPersonInfo(SelReceiverModuleActivity.this).addItem(department);
                } else {
                    // A department missing from the local store is dropped from history: the
                    // record is deleted, the list cleared and reloaded, and nothing is added.
                    if (tem == null) {
                        // 本地已不存在该部门，从历史记录中移除
                        getPresenter(SelReceiverModuleActivity.this)
                                .delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
                        CxToast.makeText(SelReceiverModuleActivity.this, "").show();
                        getHistoryList(SelReceiverModuleActivity.this).clear();
                        // The reload is asynchronous; the adapter is notified only when the
                        // background job completes.
                        loadHistory(SelReceiverModuleActivity.this);
                    } else {
                        getSelPersonInfo(SelReceiverModuleActivity.this).addItem(department);
                    }
                }
            } else if (type == 5) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }
                AttChatGroup chatGroup = GsonHolder.gson().fromJson(json, AttChatGroup.class);

                for (AttChatGroup itemBean : getSelPersonInfo(SelReceiverModuleActivity.this).list_chat_group) {
                    // Chat groups count as duplicates when their group ids are equal.
                    if (itemBean.getGroupId().equals(chatGroup.getGroupId())) {
                        CxToast.makeText(SelReceiverModuleActivity.this, "").show();
                        return;
                    }
                }
                getSelPersonInfo(SelReceiverModuleActivity.this).addItem(chatGroup);
            } else if (type == 4) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }
                Clazz clazz = GsonHolder.gson().fromJson(json, Clazz.class);
                for (Clazz itemBean : getSelPersonInfo(SelReceiverModuleActivity.this).list_clazz) {
                    // Classes are compared only by courseid, so a second class of an already
                    // selected course is reported as a duplicate.
                    if (itemBean.courseid.equals(clazz.courseid)) {
                        CxToast.makeText(SelReceiverModuleActivity.this, "").show();
                        return;
                    }
                }
                getSelPersonInfo(SelReceiverModuleActivity.this).addItem(clazz);
            } else if (type == 6) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }
                // The record's own JSON must be non-blank, but the items come from its nested
                // list; each nested record is handled by a recursive call, so a duplicate stops
                // only that entry and the rest are still added.
                List<NotifyHistory> list = history.getListReceverGroup();
                for (NotifyHistory history1 : list) {
                    handleHistory(history1);
                }
            } else if (type == 7 || type == 8) {
                String json = history.getJson();
                if (StringUtils3.isBlank(json)) {
                    return;
                }

                // Common receivers get no duplicate check; only a null result from Gson is
                // skipped.
                CommonReceiver commonReceiver = GsonHolder.gson().fromJson(json, CommonReceiver.class);
                if (commonReceiver != null) {
                    getSelPersonInfo(SelReceiverModuleActivity.this).addItem(commonReceiver);
                }
            }
        }
    }

    /**
     * Static forwarders that let the inner and anonymous classes reach the activity; each one only
     * calls or returns the named member.
     */
    public static void finishSelection(SelReceiverModuleActivity _this) {
        _this.confirmSelection();
    }

    public static void openAddGroupMember(SelReceiverModuleActivity _this) {
        _this.openAddGroupMemberActivity();
    }

    public static SelPersonInfo getSelPersonInfo(SelReceiverModuleActivity _this) {
        return _this.selPersonInfo;
    }

    public static void loadHistory(SelReceiverModuleActivity _this) {
        _this.loadHistory();
    }

    public static void openMyClasses(SelReceiverModuleActivity _this) {
        _this.openClazzSelector();
    }

    public static void openMyChatGroups(SelReceiverModuleActivity _this) {
        _this.openChatGroupsActivity();
    }

    public static void openPersonGroups(SelReceiverModuleActivity _this) {
        _this.openAddMemberSelector();
    }

    public static void openMyAttention(SelReceiverModuleActivity _this) {
        _this.openFollowerSelector();
    }

    public static void openAttentionMembers(SelReceiverModuleActivity _this) {
        _this.openSelectedPersonsActivity();
    }

    public static void openMyGroupsAll(SelReceiverModuleActivity _this) {
        _this.openGroupReceiverActivity();
    }

    public static void openMyCourses(SelReceiverModuleActivity _this) {
        _this.openCoursesSelector();
    }

    public static void openContacts(SelReceiverModuleActivity _this) {
        _this.openContactsSelector();
    }

    public static JSONObject getJsonConfig(SelReceiverModuleActivity _this) {
        return _this.jsonConfig;
    }

    public static void openOrganization(SelReceiverModuleActivity _this, JSONObject jconfig) {
        _this.openOrganizationSelector(jconfig);
    }

    public static void openSelectGroup(SelReceiverModuleActivity _this) {
        _this.openSelectGroupActivity();
    }

    public static boolean isNeedVerification(SelReceiverModuleActivity _this) {
        return _this.needVerification;
    }

    public static String getTag() {
        return TAG;
    }

    public static ArrayList getHistoryList(SelReceiverModuleActivity _this) {
        return _this.historyList;
    }

    public static NotifyHistoryDao getPresenter(SelReceiverModuleActivity _this) {
        return _this.presenter;
    }

    public static NotifyHistoryAdapter getHistoryAdapter(SelReceiverModuleActivity _this) {
        return _this.historyAdapter;
    }

    public static LoaderManager getLoaderManager(SelReceiverModuleActivity _this) {
        return _this.loaderManager;
    }

    /**
     * Opens the course picker with the current classes and persons preselected; chooseClazz and
     * choosePerson equal to 1 become the choiceMode and choosePersonisShow booleans.
     */
    public final void openCoursesSelector() {
        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        if (chooseClazz == 1) {
            intent.putExtra("choiceMode", true);
        } else {
            intent.putExtra("choiceMode", false);
        }
        if (choosePerson == 1) {
            intent.putExtra("choosePersonisShow", true);
        } else {
            intent.putExtra("choosePersonisShow", false);
        }

        startActivityForResult(intent, REQUEST_CODE_3);
    }

    /**
     * 组群名单选择
     */
    public final void openGroupReceiverActivity() {
        // Opens the group list picker with current groups and persons preselected; the result
        // comes back under REQUEST_CODE_1.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON);
        intent.putExtra(CommonConstants.KEY_FROM_SOURCE, fromSource);
        startActivityForResult(intent, REQUEST_CODE_1);
    }

    /**
     * 群组选择
     */
    public final void openSelectGroupActivity() {
        // Opens the group picker in one of two modes; both report under REQUEST_CODE_1.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        // Group-note mode sets a fixed title and preselects only the list matching the only-choice
        // flags, e.g. onlyChoicePerson true sends selected persons and no groups.
        if (fromType == CommonConstants.SOURCE_GROUP_NOTE) {
            intent.putExtra("title", getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            intent.putExtra("choiceModel", true);
            intent.putExtra("onlyChoiceGroup", onlyChoiceGroup);
            intent.putExtra("onlyChoicePerson", onlyChoicePerson);
            if (onlyChoicePerson) {
                intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
            }
            if (onlyChoiceGroup) {
                intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            }
        } else {
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
            // Outside group-note mode, chooseGroup 1 allows picking groups; any other value
            // restricts the picker to persons and turns choiceModel off.
            if (chooseGroup == 1) {
                intent.putExtra("choiceModel", true);
                intent.putExtra("onlyChoicePerson", false);
            } else {
                intent.putExtra("onlyChoicePerson", true);
                intent.putExtra("choiceModel", false);
            }
            if (choosePerson == 1) {
                intent.putExtra("choosePersonisShow", true);
            } else {
                intent.putExtra("choosePersonisShow", false);
            }
            intent.putExtra(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON);
            intent.putExtra(CommonConstants.KEY_FROM_SOURCE, fromSource);
        }
        startActivityForResult(intent, REQUEST_CODE_1);
    }

    /**
     * 选择关注
     */
    public final void openFollowerSelector() {
        // Opens the follow list fragment in choice mode with select-all enabled; each entry in the
        // list handed over gets type 0 before it is bundled, and the result is read back from
        // ContactSelectionCache.
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : list) {
            item.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        FragmentLauncher.startFragmentForResult(this, MyAttentionMember2OneFragment.class, bundle, REQUEST_CODE_9);
    }

    /**
     * 选择我的分组
     */
    public final void openAddMemberSelector() {
        // Opens the person-group fragment in add-member mode with a search header; entries get
        // type 0 as in openFollowerSelector, and the result arrives under REQUEST_CODE_8.
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : list) {
            item.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        FragmentLauncher.startFragmentForResult(this, PersonGroupFragment.class, bundle, REQUEST_CODE_8);
    }

    /**
     * 群聊
     */
    public final void openChatGroupsActivity() {
        // Opens the chat-group list; selected AttChatGroup items are converted to ConversationInfo
        // with type 2 so the picker can preselect them.
        Intent intent = new Intent(this, MyChatGroupsActivity.class);

        ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
        for (AttChatGroup item : selPersonInfo.list_chat_group) {
            ConversationInfo info = new ConversationInfo();
            info.setId(item.getGroupId());
            info.setTitle(item.getGroupName());
            info.setType(2);
            selectedItems.add(info);
        }
        if (chooseChatGroup == 1) {
            intent.putExtra("choiceModel", true);
        } else {
            intent.putExtra("choiceModel", false);
        }

        // With SOURCE_SPECIAL the picker is told to allow persons only.
        if (fromSource == CommonConstants.SOURCE_SPECIAL) {
            intent.putExtra("onlyChoicePerson", true);
        } else {
            intent.putExtra("onlyChoicePerson", false);
        }
        intent.putExtra("showSelectAll", true);
        intent.putExtra("selectedItems", selectedItems);
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON);
        startActivityForResult(intent, REQUEST_CODE_7);
    }

    /**
     * Opens AddGroupMemberActivity with persons and departments preselected; it reports under
     * REQUEST_CODE_2, so its departments are stored with the true flag.
     */
    public final void openPersonGroupsActivity() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_2);
    }

    /**
     * 选择班级
     */
    public final void openClazzSelector() {
        // Opens the class picker; it shares REQUEST_CODE_3 with the course picker and so shares
        // its result handling.
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CODE_3);
    }

    /**
     * 所有联系人选择
     */
    public final void openContactsSelector() {

        // Group-note mode uses the group receiver flow instead of the contacts fragment.
        if (fromType == CommonConstants.SOURCE_GROUP_NOTE) {
            openReceiverGroupSelector();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_PERSON);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        // The bundle carries an empty person list while the real selection goes into
        // ContactSelectionCache; the result handler reads the cache back when the intent holds no
        // person list.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionCache.setSelected(selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        // Course-add and SOURCE_SPECIAL launches restrict the fragment to persons and set
        // functionalDept 0; other launches allow departments with functionalDept 1.
        if (fromSource == CommonConstants.SOURCE_SPECIAL || fromCourseAddMember) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
            bundle.putInt("functionalDept", 1);
        }
        bundle.putInt("fromNotice", 1);
        if(AccountManager.getInstance().getAccount().getFid().equals("1385")){
            bundle.putInt("fromType", 0);
        }else{
            bundle.putInt("fromType", 0);
        }
        bundle.putInt("fromNewGenericType", 1);
        bundle.putInt("showTeam", showTeam);
        bundle.putInt("showChatGroup", showChatGroup);
        bundle.putInt("showMyFollower", showMyFollower);
        bundle.putInt("showFollowerMy", showFollowerMy);
        bundle.putInt("chooseChatGroup", chooseChatGroup);
        bundle.putInt("choosePerson", choosePerson);
        bundle.putBoolean("classChat", classChat);
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment.class, bundle, REQUEST_CODE_4);
    }


    /**
     * 组织结构选择
     */
    public final void openOrganizationSelector(JSONObject jsonConfig1) {
        // Opens the organization picker configured from the given JSON; every option falls back to
        // a default, so an empty object gives single-choice mode, no preselection and choosePerson
        // 1.
        Intent intent = new Intent(this, ChooseContactsPersonnelActivity.class);
        Bundle bundle = new Bundle();
        // The cache and department list are reset first, so the picker starts empty unless userIds
        // preselects persons.
        ContactSelectionCache.setSelected(new ArrayList<ContactPersonInfo>());
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
        bundle.putInt("", 1);
        int multipleFlag = jsonConfig1.optInt("multiple", 0);

        int chooseDeptFlag = jsonConfig1.optInt("chooseDept", 0);

        int extraFlag = jsonConfig1.optInt("", 0);

        boolean choiceMode = multipleFlag == 1;
        boolean isShowDept = chooseDeptFlag == 1 ? true : false;
        int deptType = jsonConfig1.optInt("deptType", 0);
        int functionalDept = jsonConfig1.optInt("functionalDept", 0);

        // Each userIds entry becomes a person holding only a puid, e.g. [12, 34] gives puids "12"
        // and "34"; optInt turns a non-numeric entry into 0, giving puid "0".
        JSONArray personIds = jsonConfig1.optJSONArray("userIds");
        ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
        if (personIds != null) {
            for (int i = 0; i < personIds.length(); i++) {
                int id = personIds.optInt(i);
                ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                contactPersonInfo.setPuid(id + "");
                selectedItems.add(contactPersonInfo);
            }
        }
        /*
         * 默认选中人员
         */
        if (selectedItems != null && selectedItems.size() > 0) {
            ContactSelectionCache.setSelected(selectedItems);
        }


        // chatIds are turned into ConversationInfo ids the same way and sent only when the array
        // is non-empty.
        JSONArray chatIds = jsonConfig1.optJSONArray("chatIds");
        ArrayList<ConversationInfo> chatInfoArrayList = null;
        if (chatIds != null) {
            chatInfoArrayList = new ArrayList<>();
            for (int i = 0; i < chatIds.length(); i++) {
                int chatId = chatIds.optInt(i);
                ConversationInfo conversationInfo = new ConversationInfo();
                conversationInfo.setId(chatId + "");
                chatInfoArrayList.add(conversationInfo);
            }
        }


        int showChatGroup = jsonConfig1.optInt("showChatGroup", 0);
        int chooseChatGroup = jsonConfig1.optInt("chooseChatGroup", 0);
        // choosePerson defaults to 1 here, unlike initConfig where the same key defaults to 0.
        int choosePerson = jsonConfig1.optInt("choosePerson", 1);

        // deptType 1 or 2 restricts the picker to persons.
        if (deptType == 2 || deptType == 1) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_PERSON);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }

        // Mode selection: multiple other than 1 gives MODE_MULTIPLE; multiple 1 with chooseDept 1
        // gives MODE_DEPARTMENT; multiple 1 with any other chooseDept keeps MODE_DEFAULT.
        int selectSourceType = CommonConstants.MODE_DEFAULT;
        if (!choiceMode) {
            selectSourceType = CommonConstants.MODE_MULTIPLE;
        } else {
            if (isShowDept) {
                selectSourceType = CommonConstants.MODE_DEPARTMENT;
            }
        }
        bundle.putString("", jsonConfig1.optString("", ""));
        bundle.putString("topTitle", jsonConfig1.optString("", ""));
        bundle.putString("serviceId", jsonConfig1.optString("serviceId", ""));
        bundle.putInt("functionalDept", functionalDept);
        bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, selectSourceType);
        bundle.putInt("showChatGroup", showChatGroup);
        bundle.putInt("chooseChatGroup", chooseChatGroup);
        bundle.putInt("choosePerson", choosePerson);
        bundle.putInt("", extraFlag);

        if (chatInfoArrayList != null && !chatInfoArrayList.isEmpty()) {
            intent.putExtra("selectedChatItems", chatInfoArrayList);
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_2);
    }

    /**
     * Opens AddGroupMemberActivity in person mode with persons and departments preselected; it
     * reports under REQUEST_CODE_4, so its departments are stored with the false flag.
     */
    public final void openAddGroupMemberActivity() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_PERSON);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_4);
    }

    /**
     * 关注我的人
     */
    public final void openSelectedPersonsActivity() {
        // Opens AttentionMemberActivity in choice mode with isfollower 0; entries get type 0
        // before being sent, and persons return in the intent under REQUEST_CODE_10.
        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);

        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : list) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", list);
        startActivityForResult(intent, REQUEST_CODE_10);
    }

    /**
     * 选择群
     */
    public final void openReceiverGroupSelector() {
        // In person-only mode this opens the person-group member screen with a PersonGroup whose
        // id is 0; its result only closes this screen with an isFromGroup marker.
        if (onlyChoicePerson) {
            Intent intent = new Intent(this, AddPersonGroupMemberActivity.class);
            intent.putExtra("falg", 101);
            PersonGroup personGroup = new PersonGroup();
            personGroup.setId(0);
            personGroup.setName("111");
            intent.putExtra("personGroup", personGroup);
            intent.putExtra("addPerson", true);
            startActivityForResult(intent, REQUEST_CODE_9816);
            return;
        }

        // Otherwise the contacts fragment opens without a search header, with current departments
        // preselected and the person cache cleared; its result is forwarded to the caller.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", false);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_PERSON);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", onlyChoicePerson);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("fromNote", 5);
        // The cast assumes list_dept is an ArrayList; a null field or null selPersonInfo gives an
        // empty list.
        ArrayList<ContactsDepartmentInfo> list = selPersonInfo != null ? (ArrayList<ContactsDepartmentInfo>) selPersonInfo.list_dept : null;
        if (list == null) {
            list = new ArrayList<>();
        }
        bundle.putParcelableArrayList("selectedDeptItems", list);
        ContactSelectionCache.setSelected(new ArrayList<ContactPersonInfo>());
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment2.class, bundle, REQUEST_CODE_9817);
    }

    /**
     * Submits the selected persons as course members; it does nothing when there are no persons or
     * no courseId. The body is {"memberInfo":[...]} with one object of uid, uname, name, email and
     * phone per person; persons without a puid are left out.
     */
    public final void submitCourseMembers() {
        LogFacade.createWriter().getLogger().info("submitAddCourseMember");
        ArrayList<ContactPersonInfo> list_person = selPersonInfo.list_person;
        if (list_person == null || list_person.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }
        if (loaderManager == null) {
            loaderManager = getSupportLoaderManager();
        }
        // An existing loader with this id is destroyed first so initLoader builds a new one with
        // the new arguments instead of reusing the old loader.
        loaderManager.destroyLoader(LOADER_ID_COURSE_MEMBER);
        try {
            JSONArray memberInfoArray = new JSONArray();
            for (ContactPersonInfo info : list_person) {
                JSONObject obj = personToJson(info);
                if (obj != null) {
                    memberInfoArray.put(obj);
                }
            }
            // Only the first person's cata is checked; 1 or 16 turns verification off for the
            // whole request.
            ContactPersonInfo con = list_person.get(0);
            if (con.getCata() == 1 || con.getCata() == 16) {
                needVerification = false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberInfo", memberInfoArray);
            String memberInfo = jsonObject.toString();

            HashMap<String, String> fields = new HashMap<>();
            fields.put("classId", classId);
            fields.put("courseId", courseId);
            fields.put("memberType", "" + memberType);
            fields.put("needVerification", "" + needVerification);
            fields.put("memberInfo", memberInfo);
            String url;
            // needVerification picks both the endpoint and, in onLoadFinished, whether RESULT_OK
            // is set.
            if (needVerification) {
                url = ApiUrls.teachClassAddMembersUrl();
            } else {
                url = ApiUrls.addClsMultiMemberUrl();
            }
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            // The callbacks keep the form fields and put them into the loader arguments in
            // onCreateLoader.
            SubmitLoaderCallbacks imu = new SubmitLoaderCallbacks(fields);
            loaderManager.initLoader(LOADER_ID_COURSE_MEMBER, bundle, imu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every item shown in the selected strip back into selPersonInfo through addItem, then
     * returns it under the selPersonInfo extra with RESULT_OK and closes the screen.
     */
    public final void confirmSelection() {
        Intent intent = new Intent();
        ArrayList<Parcelable> data = personAdapter != null ? personAdapter.getItems() : null;
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                Parcelable parcelable = data.get(i);
                selPersonInfo.addItem(parcelable);
            }
        }
        intent.putExtra("selPersonInfo", selPersonInfo);
        setResult(RESULT_OK, intent);

        finish();
    }


    /**
     * 转Json格式
     */
    public final JSONObject personToJson(ContactPersonInfo ms) {
        // Returns null for a missing person or empty puid, and when building the object throws, so
        // the caller can skip that person.
        if (ms == null || StringUtils3.isEmpty(ms.getPuid())) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("uid", ms.getPuid());
            jsonObject.put("uname", ms.getUname());
            jsonObject.put("name", ms.getName());
            jsonObject.put("email", ms.getEmail());
            jsonObject.put("phone", ms.getPhone());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * 初始化配置界面按钮
     */
    public final void initConfig() {

        // With a JSON config, header labels appear only for show flags equal to 1; if parsing
        // throws, jsonConfig stays null and no labels are added.
        if (!TextUtils.isEmpty(jsonValue)) {
            try {
                jsonConfig = new JSONObject(jsonValue);
                showContact = jsonConfig.optInt("showContact", 0);
                showStructures = jsonConfig.optInt("showStructures", 0);
                showTeam = jsonConfig.optInt("showTeam", 0);
                showCourse = jsonConfig.optInt("showCourse", 0);
                showGroup = jsonConfig.optInt("showGroup", 0);
                showChatGroup = jsonConfig.optInt("showChatGroup", 0);
                showMyFollower = jsonConfig.optInt("showMyFollower", 0);
                showFollowerMy = jsonConfig.optInt("showFollowerMy", 0);

                // Config order is contacts, organization, course, group; the default order without
                // config puts group before course.
                if (showContact == 1) {
                    headerItems.add(getString(R.string.pcenter_message_root_contacts));//通讯录
                }
                if (showStructures == 1) {
                    headerItems.add(getString(R.string.notice_recipient_organization));//组织结构
                }
                if (showCourse == 1) {
                    headerItems.add(getString(R.string.pcenter_contents_myCourse));//我的课程
                }
                if (showGroup == 1) {
                    headerItems.add(getString(R.string.pcenter_message_SendWeChat_SelectGroup));//组群名单选择
                }

                chooseUnit = jsonConfig.optInt("chooseUnit", 0);
                chooseDept = jsonConfig.optInt("chooseDept", 0);
                chooseClazz = jsonConfig.optInt("chooseClazz", 0);
                chooseChatGroup = jsonConfig.optInt("chooseChatGroup", 0);
                chooseGroup = jsonConfig.optInt("chooseGroup", 0);
                choosePerson = jsonConfig.optInt("choosePerson", 0);
                multiple = jsonConfig.optInt("multiple", 0);
                functionalDept = jsonConfig.optInt("functionalDept", 0);
                extraFlag = jsonConfig.optInt("", 0);
                extraText = jsonConfig.optString("", "");
                name = jsonConfig.optString("name", "");
                serviceId = jsonConfig.optString("serviceId", "");
                departmentId = jsonConfig.optString("departmentId", "");
                bbsId = jsonConfig.optString("bbsid", "");
                courseId = jsonConfig.optString("courseId", "");
                classId = jsonConfig.optString("classId", "");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            headerItems.add(getString(R.string.pcenter_message_root_contacts));//通讯录
            headerItems.add(getString(R.string.notice_recipient_organization));//组织结构
            headerItems.add(getString(R.string.pcenter_message_SendWeChat_SelectGroup));//组群名单选择
            headerItems.add(getString(R.string.pcenter_contents_myCourse));//我的课程
        }

        // The history store is created before injectViews so the history callbacks wired there can
        // use it.
        presenter = new NotifyHistoryDao(SelReceiverModuleActivity.this);
        injectViews();
    }

    /**
     * 加载历史记录
     */
    public final void loadHistory() {
        // Loads history rows for the current user in a background job and appends them to
        // historyList in two sections; the caller clears the list beforehand.
        final int notifyType;
        if ("100".equals(sendCandidateValue)) {
            notifyType = 0;
        } else {
            notifyType = 1;
        }

        // Queries by user and notify type, sorts, splits by useType, then appends a title string
        // followed by rows for each non-empty section.
        BackgroundWork<Boolean> list = new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                String userId = AccountManager.getInstance().getAccount().getUid();
                List<NotifyHistory> mList = getPresenter(SelReceiverModuleActivity.this).listByUser(userId, notifyType);
                List<NotifyHistory> list1 = new ArrayList<>();

                List<NotifyHistory> list2 = new ArrayList<>();
                // 按更新时间降序排序
                for (int i = 0; i < mList.size() - 1; i++) {
                    for (int j = 0; j < mList.size() - 1 - i; j++) {
                        NotifyHistory history1 = mList.get(j);
                        NotifyHistory history2 = mList.get(j + 1);
                        if (history1.getUpdateTime() < history2.getUpdateTime()) {
                            mList.set(j, history2);
                            mList.set(j + 1, history1);
                        }
                    }
                }
                //排序后取得数据
                for (int i = 0; i < mList.size(); i++) {
                    NotifyHistory history = mList.get(i);
                    if (history.getUseType() == 1) {
                        list1.add(history);
                    } else {
                        list2.add(history);
                    }
                }
                if (list1.size() > 0) {
                    // The section title is a plain String stored in the same list as the rows, and
                    // the click listener ignores it.
                    getHistoryList(SelReceiverModuleActivity.this).add(getString(R.string.message_commonly_used));
                    getHistoryList(SelReceiverModuleActivity.this).addAll(list1);
                }
                //最近记录最多保留30条
                if (list2.size() > 30) {
                    list2 = list2.subList(0, 30);
                }
                if (list2.size() > 0) {
                    getHistoryList(SelReceiverModuleActivity.this).add(getString(R.string.mine_recentread));
                    getHistoryList(SelReceiverModuleActivity.this).addAll(list2);
                }
                return true;
            }
        };
        // The adapter is notified only on success; errors are ignored and the list keeps whatever
        // was appended.
        JobFactory.createBatchJob().submit(list).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                getHistoryAdapter(SelReceiverModuleActivity.this).notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 注入View
     */
    public final void injectViews() {
        // Wires the title bar, confirm button, history list and selected-item strip; onCreate must
        // inflate searchBar and set the content view before this runs.
        searchPersonView = new SelSearchPersonView(this);
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        title.setText(getString(R.string.myfriend_addmember));

        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(this);
        swipeListView = (SwipeListView) findViewById(R.id.lvHistory);
        // Rows swipe to the right to reveal the pin and delete actions, which call onStick and
        // onDelete.
        swipeListView.setSwipeMode(SwipeListView.MODE_RIGHT);
        //添加头部
        header = new SelReceiverHeader(SelReceiverModuleActivity.this);
        setReceiverHeaderOnClick();
        // Group-note mode fills the header through setData2, all other modes through setData.
        if (fromType == CommonConstants.SOURCE_GROUP_NOTE) {
            header.setData2(headerItems);
        } else {
            header.setData(headerItems);
        }
        searchBar.setOnClickListener(this);
        // Header order is search bar, selected-item strip, receiver header; the history rows come
        // after them.
        swipeListView.addHeaderView(searchBar);
        swipeListView.addHeaderView(searchPersonView);
        swipeListView.addHeaderView(header);
        historyList = new ArrayList();
        historyAdapter = new NotifyHistoryAdapter(this, historyList, this);
        swipeListView.setAdapter(historyAdapter);
        swipeListView.setOnItemClickListener(new HistoryItemClickListener());


        // The strip's adapter is built over selPersonInfo with item type 1, and its delete option
        // reports back to onItemDelete.
        personAdapter = new SelPersonAdapter2(this, selPersonInfo);
        personAdapter.setItemType(1);
        personAdapter.setOnItemOptionListener(this);
        searchPersonView.selectedListView.setAdapter(personAdapter);
        // Sets the confirm button and strip state for the initial selection.
        updateConfirmButton();
    }


    @Override
    public void onStick(NotifyHistory history) {
        swipeListView.closeItem();
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        if("100".equals(sendCandidateValue)){
            history.setNotifyType(0);
        }else{
            history.setNotifyType(1);
        }
        presenter.update(history);
        historyList.clear();
        loadHistory();
    }

    @Override
    public void onDelete(NotifyHistory history) {
        swipeListView.closeItem();
        presenter.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        historyList.clear();
        loadHistory();
    }


    /**
     * Redraws the selected-item strip and updates the confirm button after the selection changes.
     */
    public final void refreshSelection() {
        SelPersonInfo mm = selPersonInfo;
        if (mm != null) {
            ArrayList<ContactPersonInfo> list_person = mm.list_person;
            ArrayList<ContactsDepartmentInfo> list_dept = mm.list_dept;
            ArrayList<Clazz> list_clazz = mm.list_clazz;
            ArrayList<Group> list_group = mm.list_group;
        }
        personAdapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    /**
     * With nothing in the strip, the strip is hidden and the confirm button turns gray and
     * unclickable; otherwise the strip shows and the button turns blue and clickable. The button
     * stays visible in both cases.
     */
    public final void updateConfirmButton() {
        confirmButton.setVisibility(View.VISIBLE);
        int count = personAdapter == null ? 0 : personAdapter.getCount();
        if (count == 0) {
            searchPersonView.selectedListView.setVisibility(View.GONE);
            String s = getString(com.gartetor.R.string.comment_done);
            confirmButton.setText(s);
            confirmButton.setClickable(false);
            confirmButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_gray));
        } else {
            searchPersonView.selectedListView.setVisibility(View.VISIBLE);
            String s = getString(com.gartetor.R.string.comment_done);
            confirmButton.setText(s);
            confirmButton.setClickable(true);
            confirmButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a tapped header label to its picker by comparing the text with string resources, so the
     * labels must come from those same resources; an unmatched label is only logged.
     */
    public final void setReceiverHeaderOnClick() {
        header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String name) {
                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), name) ||
                        StringUtils3.isEqual(getString(R.string.dynamic_my_topic), name)           //我的话题
                        ) {
                    openSelectGroup(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), name)) {      //我的联系人
                    openAddGroupMember(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), name)) {        //我的班级
                    openMyClasses(SelReceiverModuleActivity.this);
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), name)) {

                } else if (StringUtils3.isEqual(getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat), name)) {   //我的群聊
                    openMyChatGroups(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), name)) {      //我的分组
                    openPersonGroups(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), name)) {
                    openMyAttention(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), name)) {        //关注我的人
                    openAttentionMembers(SelReceiverModuleActivity.this);
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), name)) {     //组群名单选择
                    openMyGroupsAll(SelReceiverModuleActivity.this);
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), name)) {//我的课程
                    openMyCourses(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), name)) {//通讯录
                    openContacts(SelReceiverModuleActivity.this);

                } else if (StringUtils3.isEqual(getString(R.string.notice_recipient_organization), name)) {//组织结构
                    // A missing config becomes an empty JSONObject, so the organization picker
                    // runs with all its defaults.
                    if (getJsonConfig(SelReceiverModuleActivity.this) != null) {
                        openOrganization(SelReceiverModuleActivity.this, getJsonConfig(SelReceiverModuleActivity.this));
                    } else {
                        openOrganization(SelReceiverModuleActivity.this, new JSONObject());
                    }

                } else {
                    LogFacade.createWriter().getLogger().warn(getTag(), "setReceiverHeaderOnClick onHeaderClick s=" + name);
                }
            }
        });

    }

    @Override
    public void onItemDelete(Object o) {
        if (o == null) {
            return;
        }
        selPersonInfo.removeItem(o);
        refreshSelection();
        personAdapter.removeItem(o);
        updateConfirmButton();
    }

    /**
     * Loader callbacks for the course-member request; the form fields are supplied at construction
     * and added to the loader arguments.
     */
    public final class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;

        public SubmitLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed as soon as its result arrives so a later submission starts a
            // new request.
            getLoaderManager(SelReceiverModuleActivity.this).destroyLoader(LOADER_ID_COURSE_MEMBER);
            LogFacade.createWriter().getLogger().info("submitAddCourseMember onLoadFinished");
            try {
                JSONObject o = new JSONObject(data.getRawData());
                // result 1 means success: any msg is shown, RESULT_OK is set only when no
                // verification was needed, and the screen closes. Other values show errorMsg and
                // keep the screen open.
                if (o.optInt("result") == 1) {
                    String msg = o.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        CxToast.makeText(SelReceiverModuleActivity.this, msg).show();
                    }
                    if (!isNeedVerification(SelReceiverModuleActivity.this)) {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    String errorMsg = o.optString("errorMsg");
                    if (!StringUtils3.isEmpty(errorMsg)) {
                        CxToast.makeText(SelReceiverModuleActivity.this, errorMsg).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A missing or malformed response lands here and shows an error message derived
                // from the exception.
                CxToast.makeText(SelReceiverModuleActivity.this, ImageLoader2.getErrorMessage(SelReceiverModuleActivity.this, e)).show();
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            // Only LOADER_ID_COURSE_MEMBER creates a loader; any other id returns null.
            if (id == LOADER_ID_COURSE_MEMBER) {
                // The fields map goes into the arguments as Serializable, next to the apiUrl set
                // in submitCourseMembers.
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(SelReceiverModuleActivity.this, args);
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_2 && data != null && resultCode == RESULT_OK) {//组织结构
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            if (selectedItems == null) {
                // When the intent has no person list, persons are taken from
                // ContactSelectionCache, where the picker left them.
                selectedItems = ContactSelectionCache.getSelected(true);
            }
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            if (selectedItems == null && selectedDeptItems == null) {
                return;
            }

            int count = 0;
            if (selectedItems != null) {
                // Persons replace the current person list; departments from the organization
                // picker are stored with the true flag.
                selPersonInfo.setPersonList(selectedItems, 0);
                count += selectedItems.size();
            }
            if (selectedDeptItems != null) {
                selPersonInfo.setDepartmentInfoList(selectedDeptItems, true);
                count += selectedDeptItems.size();
            }
            // The count decides between redrawing the strip (something returned) and only
            // refreshing the header texts (both lists empty).
            if (count != 0) {
                refreshSelection();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CODE_4 && data != null && resultCode == RESULT_OK) {

            // The contacts fragment marks chat-group results with requestSign 1.
            int requestSign = data.getIntExtra("requestSign", 0);
            if (requestSign == 1) {
                handleChatGroupResult(data);
            } else {
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems == null) {
                    selectedItems = ContactSelectionCache.getSelected(true);
                }
                ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (selectedItems == null && selectedDeptItems == null) {
                    return;
                }

                int count = 0;
                if (selectedItems != null) {
                    selPersonInfo.setPersonList(selectedItems, 0);
                    count += selectedItems.size();
                }
                if (selectedDeptItems != null) {
                    // Departments from the contacts route are stored with the false flag, unlike
                    // REQUEST_CODE_2.
                    selPersonInfo.setDepartmentInfoList(selectedDeptItems, false);
                    count += selectedDeptItems.size();
                }
                if (count != 0) {
                    refreshSelection();
                } else {
                    header.refreshTexts();
                }
            }
        } else if (requestCode == REQUEST_CODE_1 && data != null && resultCode == RESULT_OK) {
            // In group-note mode the picker's intent goes back to the caller with isFromGroup 3
            // for person-only launches, otherwise 1.
            if (fromType == CommonConstants.SOURCE_GROUP_NOTE) {
                data.putExtra("isFromGroup", (onlyChoicePerson ? 3 : 1));
                setResult(RESULT_OK, data);
                finish();
            } else {
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems == null) {
                    selectedItems = ContactSelectionCache.getSelected(true);
                }
                ArrayList<Group> selectedGroupItems = data.getParcelableArrayListExtra("selectedGroupItems");
                int count = 0;
                if (selectedGroupItems != null) {
                    // Returned groups replace the selected groups wholesale.
                    selPersonInfo.list_group.clear();
                    selPersonInfo.list_group.addAll(selectedGroupItems);
                    count += selectedGroupItems.size();
                }
                if (selectedItems != null) {
                    selPersonInfo.setPersonList(selectedItems, 0);
                    count += selectedItems.size();
                }
                if (count != 0) {
                    refreshSelection();
                } else {
                    header.refreshTexts();
                }
            }
        } else if (requestCode == REQUEST_CODE_3 && data != null) {//我的班级
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> selectedClazzItems = data.getParcelableArrayListExtra("selectedClazzItems");
            int count = 0;
            if (selectedClazzItems != null) {
                selPersonInfo.list_clazz.clear();
                selPersonInfo.list_clazz.addAll(selectedClazzItems);
                count += selectedClazzItems.size();
            }
            if (selectedItems != null) {
                selPersonInfo.setPersonList(selectedItems, 0);
                count += selectedItems.size();
            }
            if (count != 0) {
                refreshSelection();
            } else {
                header.refreshTexts();
            }

        } else if (requestCode == REQUEST_CODE_5 && data != null) {
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            int count = 0;
            if (selectedItems != null) {
                selPersonInfo.setPersonList(selectedItems, 0);
                count += selectedItems.size();
            }
            // A non-empty result closes the screen right away instead of updating the strip.
            if (count != 0) {

                finish();
            } else {
                header.refreshTexts();
            }

        } else if (requestCode == REQUEST_CODE_6 && data != null && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> selectedGroupItems = data.getParcelableArrayListExtra("selectedGroupItems");
            // In group-note mode search results are forwarded with isFromGroup 5 when only groups
            // may be chosen, otherwise 3; person-only results are also placed in the cache.
            if (fromType == CommonConstants.SOURCE_GROUP_NOTE) {
                if (onlyChoicePerson && selectedItems != null) {
                    ContactSelectionCache.setSelected(selectedItems);
                }
                data.putExtra("isFromGroup", (onlyChoiceGroup ? 5 : 3));
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            // The early exit looks only at persons and groups, so a result holding only
            // departments returns here without being merged.
            if (selectedItems == null && selectedGroupItems == null) {
                return;
            }
            int count = 0;
            if (selectedItems != null) {
                selPersonInfo.setPersonList(selectedItems, 0);
                count += selectedItems.size();
            }
            if (selectedDeptItems != null) {
                selPersonInfo.setDepartmentInfoList(selectedDeptItems, false);
                count += selectedDeptItems.size();
            }
            if (selectedGroupItems != null) {
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(selectedGroupItems);
                count += selectedGroupItems.size();
            }
            if (count != 0) {
                refreshSelection();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CODE_7 && resultCode == RESULT_OK && data != null) {
            handleChatGroupResult(data);
        } else if (requestCode == REQUEST_CODE_8 && data != null) {
            // The person-group fragment returns its selection through the cache; a non-empty
            // selection closes the screen.
            ArrayList<ContactPersonInfo> selectedItemsCahce = ContactSelectionCache.getSelected(true);
            int count = 0;

            if (selectedItemsCahce != null) {
                selPersonInfo.setPersonList(selectedItemsCahce, 0);
                count += selectedItemsCahce.size();
            }
            if (count != 0) {

                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CODE_9 && data != null) {
            // Same pattern for the follower fragment: cache first, and a non-empty selection
            // closes the screen.
            ArrayList<ContactPersonInfo> selectedItemsCahce = ContactSelectionCache.getSelected(true);
            int count = 0;
            if (selectedItemsCahce != null) {
                selPersonInfo.setPersonList(selectedItemsCahce, 0);
                count += selectedItemsCahce.size();
            }
            if (count != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CODE_10 && data != null) {
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            int count = 0;
            if (selectedItems != null) {
                selPersonInfo.setPersonList(selectedItems, 0);
                count += selectedItems.size();
            }
            if (count != 0) {
                finish();
            } else {
                header.refreshTexts();
            }
        } else if (requestCode == REQUEST_CODE_9817) {
            // The result is forwarded only on RESULT_OK with data; any other outcome leaves this
            // screen open.
            if (resultCode == RESULT_OK && data != null) {
                data.putExtra("isFromGroup", 4);
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_9816 && resultCode == RESULT_OK) {
            // A new intent is returned instead of the picker's, carrying only isFromGroup 3.
            Intent intent = new Intent();
            intent.putExtra("isFromGroup", 3);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Merges a chat-group picker result: a non-empty person list replaces the selected persons,
     * and each conversation becomes an AttChatGroup added through addItem. Empty ids, titles and
     * picture lists are skipped field by field, so a group can be added with unset fields.
     */
    public final void handleChatGroupResult(Intent data) {
        ArrayList<ConversationInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
        ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");
        int count = 0;
        if (selectedPersonItems != null && selectedPersonItems.size() > 0) {
            selPersonInfo.setPersonList(selectedPersonItems, 0);
            count += selectedPersonItems.size();
        }

        if (selectedItems != null && selectedItems.size() > 0) {
            count += selectedItems.size();
            for (ConversationInfo item : selectedItems) {
                AttChatGroup att = new AttChatGroup();
                if (item.getId() != null && item.getId().length() != 0) {
                    att.setGroupId(item.getId());
                }
                if (item.getTitle() != null && item.getTitle().length() != 0) {
                    att.setGroupName(item.getTitle());
                }
                if (item.getListPic() != null && !item.getListPic().isEmpty()) {
                    // The picture list is copied into a new ArrayList before it is stored on the
                    // chat group.
                    att.setListPic(new ArrayList<>(item.getListPic()));
                }
                selPersonInfo.addItem(att);
            }
        }

        if (count != 0) {
            refreshSelection();
        } else {
            header.refreshTexts();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == searchBar) {
            Intent mIntent = new Intent(SelReceiverModuleActivity.this, SearchReceiverActivity.class);
            // The search screen gets this screen's own launch extras plus the selection count; the
            // selected persons themselves go through ContactSelectionCache.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList personList = selPersonInfo.getPersonList(0);
            bundle.putInt("selCount", personList.size());
            ContactSelectionCache.setSelected(personList);
            if (fromType == CommonConstants.SOURCE_GROUP_NOTE) {
                bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_GROUP_NOTE);
                bundle.putInt("fromNote", 5);
            } else {
                bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_CONTACTS);
                bundle.putInt("mFrom", fromSource);
                bundle.putInt("fromNotice", 1);
            }
            bundle.putBoolean("isManagerGroup", isManagerGroup);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            mIntent.putExtras(bundle);
            mIntent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            mIntent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            startActivityForResult(mIntent, REQUEST_CODE_6);
            // Contact data loading is requested after the search screen is started.
            ContactManager.getInstance(this).loadContactData(null);
        } else if (v == confirmButton) {
            // Course-add mode returns here, and the screen stays open until the loader reports.
            if (fromCourseAddMember) {
                submitCourseMembers();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            confirmSelection();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        context = this;
        // A selPersonInfo passed by the caller becomes the starting selection; without one, an
        // empty selection is used.
        Parcelable personInfo = getIntent().getParcelableExtra("selPersonInfo");
        if (personInfo != null) {
            selPersonInfo = (SelPersonInfo) personInfo;
        }
        searchBar = (SearchBar) getLayoutInflater().inflate(com.gartetor.R.layout.search_bar_normal, null);

        rightsValue = SharedPrefsUtils.getString6(getBaseContext(), "rights", "500");
        sendCandidateValue = SharedPrefsUtils.getString6(getBaseContext(), "sendCandidate_xr", "0");
        if (getIntent() != null) {
            fromSource = getIntent().getIntExtra("mFrom", 0);
            fromType = getIntent().getIntExtra(CommonConstants.KEY_SOURCE_TYPE, 0);
            onlyChoicePerson = getIntent().getBooleanExtra("onlyChoicePerson", false);
            onlyChoiceGroup = getIntent().getBooleanExtra("onlyChoiceGroup", false);
            noticeType = getIntent().getIntExtra("noticeType", 0);
            jsonValue = getIntent().getStringExtra("jsonValue"); //json数据
            classChat = getIntent().getBooleanExtra("classChat", false);
            fromCourseAddMember = getIntent().getBooleanExtra("fromCourseAddMember", false);
            if (fromCourseAddMember) {
                memberType = getIntent().getIntExtra("memberType", -1);
            }
        }

        initConfig();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
