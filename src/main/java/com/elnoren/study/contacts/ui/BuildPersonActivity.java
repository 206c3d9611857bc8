/*
 * An Android screen that adds people to a department (pid) in two ways: typed in by hand (a name
 * plus a phone or an email), or picked from one of several selection screens. Each picker is
 * started for a result, and onActivityResult pulls the chosen ContactPersonInfo list from the
 * intent extras, ContactSelectionCache or the chat callback. Both paths end in addPersons, which
 * packs the people as a JSON array and runs one loader request under LOADER_ID_ADD_PERSON.
 * AddPersonLoaderCallbacks closes the screen on success or shows a message. onCreate reads its
 * inputs from the launching intent and opens the all-contacts picker straight away.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.callback2.CallBackHub;
import app.launch.FragmentIntents;
import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动添加联系人
 */
@NBSInstrumented
public class BuildPersonActivity extends BaseActivity implements View.OnClickListener {
    // 最大输入字符限制
    public int maxInputLength = 16;
    /**
     * Shared by addPersons, which destroys and then inits this id, and by onCreateLoader, which
     * only builds a loader for it; onLoadFinished destroys it again so each submit starts a fresh
     * request.
     */
    public static final int LOADER_ID_ADD_PERSON = 22;

    /**
     * Assigned in onCreate from getSupportLoaderManager; the inner callbacks reach it through the
     * static getLoaderManager accessor.
     */
    public LoaderManager loaderManager;

    // 手机正则表达式
    public Pattern pattern = Pattern.compile("^1(3|5|7|8)[0-9]{9}$");
    // 邮箱正则表达式
    public Pattern pattern2 = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * Besides holding the typed name, this field supplies the window token that hideKeyboard uses.
     */
    public EditText nameEdit;
    public EditText phoneEdit;
    public EditText emailEdit;
    public TextView titleView;
    public TextView addTextView;
    public View fromContactsView; // 从我的通讯录添加
    public View fromSysContactsView; //从系统通讯录添加
    public Button leftButton;
    public Button rightButton;
    /**
     * Shown when addPersons starts a request and hidden in initView and when the loader finishes.
     */
    public View progressView;
    public RelativeLayout fromFriendLayout;
    public RelativeLayout fromSelfContactsLayout;
    public RelativeLayout fromGroupLayout;
    public RelativeLayout fromPersonGroupLayout;
    public RelativeLayout fromMyAttentionLayout;
    public RelativeLayout fromAttentionMyLayout;
    public RelativeLayout fromGroupChatLayout;
    public RelativeLayout fromRootContactsLayout;
    public View searchBarView;

    /**
     * Fetched in onCreate from the application context; only hideKeyboard uses it.
     */
    public InputMethodManager inputMethodManager;
    // 部门id
    public String pid;

    // 用于判断是否成功添加
    public static boolean addSucceeded = false;

    // 是否有结果返回
    public static boolean hasResult = false;

    // 人员分组
    public PersonGroup personGroup;

    /**
     * The empty list is replaced in onCreate by the intent extra "list_person", which is null when
     * that extra is absent; only the my-attention picker receives it.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();

    /**
     * Read from the intent extra "addPerson", defaulting to false, and forwarded only to the
     * all-contacts picker.
     */
    public boolean addPerson = false;

    /**
     * Same value as REQUEST_PICK_CONTACT, so search-bar results take the same onActivityResult
     * branch as system-contacts results.
     */
    public static final int REQUEST_SELECT_PERSON = 1;
    /**
     * Reused by the self-contacts, colleague, person-group, follower and all-contacts pickers, so
     * all of their results go through one branch with a cache fallback.
     */
    public static final int REQUEST_SELECT_GROUP = 3;
    /**
     * Used only by openMyAttentionPicker; its result is read from ContactSelectionCache, not from
     * the intent.
     */
    public static final int REQUEST_SELECT_FOLLOWER = 4;
    /**
     * Results under this code are turned into contacts by the chat callback, not read from an
     * extra.
     */
    public static final int REQUEST_GROUP_CHAT = 5;
    // 添加群成员tag
    public static final String ADD_GROUP_MEMBER = "addGroupMember";

    public static final int REQUEST_PICK_CONTACT = 1;
    public NBSTraceUnit _nbs_trace;

    /**
     * Static accessor the inner AddPersonLoaderCallbacks uses to destroy the loader once the
     * request finishes.
     */
    public static LoaderManager getLoaderManager(BuildPersonActivity activity) {
        return activity.loaderManager;
    }

    /**
     * 强制隐藏软键盘
     */
    public void hideKeyboard() {
        // The name field's window token is the activity's window, so the keyboard closes whichever
        // of the three fields has focus.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * 添加人
     */
    public void addPersons(List<ContactPersonInfo> list_person) {
        // Destroying first matters because initLoader reuses an existing loader with the same id
        // and ignores new args; without it a second submit would not send the new list.
        loaderManager.destroyLoader(LOADER_ID_ADD_PERSON);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        try {
            // For example, two selected people produce a JSON array of two objects, sent as one
            // string under the single form field "users".
            HashMap<String, String> fieldsMap = new HashMap<String, String>();
            JSONArray users = new JSONArray();
            // Each person becomes an object with name, phone and email, plus uid unless the type
            // is 4.
            for (ContactPersonInfo p : list_person) {
                JSONObject object = new JSONObject();
                // 类型为4的联系人不提交uid
                if (p.getType() != 4) {
                    object.put("uid", p.getUid());
                }
                object.put("name", p.getName());
                object.put("phone", p.getPhone());
                object.put("email", p.getEmail());
                users.put(object);
            }
            fieldsMap.put("users", users.toString());
            // A null pid becomes "" so addDeptUserUrl always gets a string; the field keeps ""
            // afterwards, and later calls to openAllContacts pass that on.
            if (pid == null) {
                pid = "";
            }
            args.putString("url", ApiUrls.addDeptUserUrl(pid));
            args.putSerializable("fieldsMap", fieldsMap);

            // The request runs in DepDataLoader, and its outcome arrives in
            // AddPersonLoaderCallbacks.onLoadFinished.
            loaderManager.initLoader(LOADER_ID_ADD_PERSON, args,
                    new AddPersonLoaderCallbacks());

        } catch (JSONException e) {
            // If building the JSON throws, no loader is started and the progress view stays
            // visible.
            e.printStackTrace();
        }
    }

    /**
     * 提交
     */
    public final void submitNewPerson() {
        // All three inputs are trimmed, so text made only of spaces counts as empty in the checks
        // below.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(name)) {
            CxToast.makeText(this, "姓名不能为空").show();
            return;
        }
        // At least one contact channel is required, and each non-empty one must match its pattern:
        // phone "13812345678" with an empty email passes, while phone "12345" stops at the format
        // check.
        if (StringUtils3.isEmpty(phone) && StringUtils3.isEmpty(email)) {
            CxToast.makeText(this, "手机和邮件不能同时为空").show();
            return;
        }

        // The phone pattern is anchored with ^ and $, so find() still has to match the whole
        // 11-digit string starting with 1 and then 3, 5, 7 or 8.
        if (!StringUtils3.isEmpty(phone) && !pattern.matcher(phone).find()) {
            CxToast.makeText(this, "手机号码格式不正确").show();
            return;
        }
        if ((!StringUtils3.isEmpty(email) && !pattern2.matcher(email).find())) {
            CxToast.makeText(this, "邮箱格式不正确").show();
            return;
        }
        // Only name, phone and email are set, and the single person goes through the same
        // addPersons path as picked contacts.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setName(name);
        person.setPhone(phone);
        person.setEmail(email);
        List<ContactPersonInfo> list_person = new ArrayList<ContactPersonInfo>();
        list_person.add(person);
        addPersons(list_person);
    }

    /**
     * Needs the layout set by setContentView first; it binds every clickable view to this
     * activity's onClick, hides the progress view and shows the search bar.
     */
    public void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.myfriend_addmember));
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_mobile);
        emailEdit = (EditText) findViewById(R.id.et_email);
        addTextView = (TextView) findViewById(R.id.tv_add);
        fromContactsView = findViewById(R.id.v_from_contacts);
        fromSysContactsView = findViewById(R.id.v_from_sys_contacts);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(com.gartetor.R.string.yes));
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        fromContactsView.setOnClickListener(this);
        fromSysContactsView.setOnClickListener(this);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        fromFriendLayout = (RelativeLayout) findViewById(R.id.v_from_friend);
        fromFriendLayout.setOnClickListener(this);
        fromSelfContactsLayout = (RelativeLayout) findViewById(R.id.v_from_self_contacts);
        fromSelfContactsLayout.setOnClickListener(this);
        fromGroupLayout = (RelativeLayout) findViewById(R.id.v_from_group);
        fromGroupLayout.setOnClickListener(this);
        fromPersonGroupLayout = (RelativeLayout) findViewById(R.id.v_from_Person_group);
        // The person-group row is hidden here, but its click listener stays attached.
        fromPersonGroupLayout.setVisibility(View.GONE);
        fromPersonGroupLayout.setOnClickListener(this);
        fromMyAttentionLayout = (RelativeLayout) findViewById(R.id.v_from_my_attention);
        fromMyAttentionLayout.setOnClickListener(this);
        fromAttentionMyLayout = (RelativeLayout) findViewById(R.id.v_from_attention_my);
        fromAttentionMyLayout.setOnClickListener(this);
        fromGroupChatLayout = (RelativeLayout) findViewById(R.id.v_from_group_chat);
        fromGroupChatLayout.setOnClickListener(this);
        fromRootContactsLayout = (RelativeLayout) findViewById(R.id.v_from_root_contacts);
        fromRootContactsLayout.setOnClickListener(this);
        searchBarView = findViewById(R.id.searchBar);
        searchBarView.setVisibility(View.VISIBLE);
        searchBarView.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result is checked in order: code 11 closes the screen, any other code except
        // RESULT_OK is ignored, and then the request code picks where the list comes from.
        super.onActivityResult(requestCode, resultCode, data);
        List<ContactPersonInfo> list_person = null;
        // 结果码11时直接关闭页面
        if (resultCode == 11) {
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Set before the list is known to be non-empty, so a successful but empty selection still
        // counts as a result.
        hasResult = true;
        // Covers both the system-contacts screen and the search bar, since both use request code
        // 1.
        if (requestCode == REQUEST_SELECT_PERSON && data != null/*从系统通讯录中直接选择的联系人添加到群里*/) {
            list_person = data.getParcelableArrayListExtra("selectedItems");
        } else if (requestCode == REQUEST_SELECT_GROUP) {
            if (data != null) {
                list_person = data.getParcelableArrayListExtra("selectedItems");
            }
            if (list_person == null) {
                list_person = ContactSelectionCache.getSelection(true);
            }
        } else if (requestCode == REQUEST_SELECT_FOLLOWER && data != null) {
            list_person = ContactSelectionCache.getSelection(true);
        } else if (requestCode == REQUEST_SELECT_PERSON && data != null) {
            list_person = data.getParcelableArrayListExtra("selectedItems");
        } else if (requestCode == REQUEST_GROUP_CHAT && data != null/*群聊*/) {
            // The chat callback turns the returned extras into the list of contacts to add.
            list_person = CallBackHub.getChatCallBack().getSelectedContacts(data.getExtras());
        }
        // A null or empty list, such as a picker closed with nothing chosen, starts no request.
        if (list_person != null && !list_person.isEmpty()) {
            addPersons(list_person);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket every branch; no branch returns early, so the exit call
        // always runs.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton) || addTextView == v) {
            submitNewPerson();
        } else if (v == fromSysContactsView) {
            openSystemContacts();
        } else if (v == fromContactsView) {
            openAddMemberFromFriends();
        } else if (v == fromSelfContactsLayout) {
            openAddMemberFromSelfContacts();
        } else if (v == fromFriendLayout) {
            pickFromFriend();
        } else if (v == fromGroupLayout) {
            openSelectFromGroup();
        } else if (v == fromPersonGroupLayout) {
            openPersonGroupPicker();
        } else if (v == fromMyAttentionLayout) {
            openMyAttentionPicker();
        } else if (v == this.fromAttentionMyLayout) {
            openFollowerPicker();
        } else if (v == fromGroupChatLayout) {
            openGroupChatPicker();
        } else if (v == searchBarView) {
            /**
             * 调起搜索界面，参数showContacts=true,表示搜索联系人
             */
            Intent intent = new Intent(this, AllPersonSearchActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("showContacts", true);
            args.putBoolean("choiceModel", true);
            intent.putExtras(args);
            // Started with code 1, so the chosen contact is handled together with system-contacts
            // results.
            startActivityForResult(intent, REQUEST_PICK_CONTACT);
        } else if (v == fromRootContactsLayout) {
            openAllContacts();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //从群组选择成员
    public final void openSelectFromGroup() {
        // Starts from the launching intent's extras, or a new bundle when there are none, so keys
        // such as pid travel on to the group screen; selectedItems and onlyChoicePerson are then
        // overwritten.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putBoolean("onlyChoicePerson", true);
        // The group callback opens the screen; its result returns under REQUEST_SELECT_GROUP.
        CallBackHub.getGroupCallBack().openTopicDetail(this, null, bundle, REQUEST_SELECT_GROUP);
    }

    //从我的通讯录中选择联系人添加
    public final void openAddMemberFromSelfContacts() {
        Intent intent = new Intent(BuildPersonActivity.this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", ADD_GROUP_MEMBER);
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_ADD_MEMBER);
        // Differs from openAddMemberFromFriends only in this source constant.
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_SELF_CONTACTS);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }

    //从好友添加，当前无操作
    public final void pickFromFriend() {
    }

    //同事邀请
    public final void openAddMemberFromFriends() {
        Intent intent = new Intent(BuildPersonActivity.this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", ADD_GROUP_MEMBER);
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_ADD_MEMBER);
        // Differs from openAddMemberFromSelfContacts only in this source constant.
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CONTACTS);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }

    //可选人员分组
    public final void openPersonGroupPicker() {
        Intent intent = new Intent(BuildPersonActivity.this, PersonGroupFragment.class);
        intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_CHOOSE);
        intent.putExtra("isAddMember", true);
        intent.putExtra("showSearchHeader", true);
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<Parcelable>());
        // A fragment class is launched through FragmentIntents, with the result returned under
        // REQUEST_SELECT_GROUP.
        FragmentIntents.startFragmentActivityForResult(BuildPersonActivity.this, intent, REQUEST_SELECT_GROUP);
    }

    //关注我的人
    public final void openFollowerPicker() {
        Intent intent = new Intent(BuildPersonActivity.this,
                AttentionMemberFragment.class);
        intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_CHOOSE);
        intent.putExtra("choiceModel", true);
        // isfollower is 0 here and 1 in openMyAttentionPicker, and this picker reports under
        // REQUEST_SELECT_GROUP, not REQUEST_SELECT_FOLLOWER.
        intent.putExtra("isfollower", 0);
        intent.putParcelableArrayListExtra("selectedItems",
                new ArrayList<Parcelable>());
        FragmentIntents.startFragmentActivityForResult(BuildPersonActivity.this,
                intent, REQUEST_SELECT_GROUP);
    }


    //我关注的人
    public final void openMyAttentionPicker() {
        Intent intent = new Intent(BuildPersonActivity.this, MyAttentionMember2OneFragment.class);
        intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_CHOOSE);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 1);
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<Parcelable>());
        // Passes on the list from the launching intent, which may be null.
        intent.putParcelableArrayListExtra("list_person", selectedPersons);
        FragmentIntents.startFragmentActivityForResult(BuildPersonActivity.this, intent, REQUEST_SELECT_FOLLOWER);
    }


    //群聊
    public final void openGroupChatPicker() {
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_CHOOSE);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        // The chat callback opens the group-chat list; its result is decoded under
        // REQUEST_GROUP_CHAT.
        CallBackHub.getChatCallBack().openMyChatGroups(this, null, bundle, REQUEST_GROUP_CHAT);
    }

    //全单位人员
    public void openAllContacts() {
        Intent intent = new Intent(this, AllContactNewFragment2.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_SELF_CONTACTS);
        bundle.putInt("newTeamDept", 2);
        // When called from onCreate, pid is whatever the intent held and may be null, because only
        // addPersons turns null into "".
        bundle.putString("pid", pid);
        bundle.putString("from", ADD_GROUP_MEMBER);
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_ADD_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putParcelable("personGroup", personGroup);
        bundle.putBoolean("addPerson", addPerson);
        // Clears the shared selection before launching so the REQUEST_SELECT_GROUP fallback cannot
        // return people chosen earlier.
        ContactSelectionCache.setSelection(new ArrayList<ContactPersonInfo>());
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_SELECT_GROUP);

    }

    //从系统通讯录中添加联系人
    public final void openSystemContacts() {
        // Returns under REQUEST_SELECT_PERSON, which reads the "selectedItems" extra.
        startActivityForResult(new Intent(BuildPersonActivity.this, SystemContactsActivity.class),
                REQUEST_SELECT_PERSON);
    }

    // 添加联系人
    public class AddPersonLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Only the add-person id gets a loader; any other id returns null.
            if (id == LOADER_ID_ADD_PERSON) {
                // The loader receives the bundle holding "url" and "fieldsMap" that addPersons
                // built, and delivers a TData wrapping a String.
                return new DepDataLoader<String>(BuildPersonActivity.this, args,
                        String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            // Destroyed here as well so the next addPersons starts clean, and the progress view is
            // hidden whether the request succeeded or failed.
            BuildPersonActivity.getLoaderManager(BuildPersonActivity.this).destroyLoader(LOADER_ID_ADD_PERSON);
            BuildPersonActivity.this.progressView.setVisibility(View.GONE);
            // A result of 1 counts as success: it sets the static addSucceeded flag and closes the
            // screen.
            if (data.getResult() == 1) {
                addSucceeded = true;
                finish();
                return;
            }
            // The message falls back in order: the server message, then the error message, then a
            // fixed text.
            String msg = data.getMsg();
            if (StringUtils3.isEmpty(msg)) {
                msg = data.getErrorMsg();
            }
            if (StringUtils3.isEmpty(msg)) {
                msg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
            }
            CxToast.makeText(BuildPersonActivity.this, msg).show();
        }

        /**
         * Nothing holds on to the loader's data, so there is nothing to release here.
         */
        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_person_edit);
        // Static fields outlive each instance, so hasResult is reset every time the screen is
        // created.
        hasResult = false;
        initView();
        // Assigned before any click can reach addPersons; the openAllContacts call below does not
        // use it.
        loaderManager = getSupportLoaderManager();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                BuildPersonActivity.INPUT_METHOD_SERVICE);
        // Read after initView; these values are passed on to the pickers and to addPersons.
        pid = getIntent().getStringExtra("pid");
        personGroup = getIntent().getParcelableExtra("personGroup");
        selectedPersons = getIntent().getParcelableArrayListExtra("list_person");
        addPerson = getIntent().getBooleanExtra("addPerson",false);

        // The user first sees the all-contacts picker, and the manual form appears only after
        // returning from it.
        openAllContacts();//默认全单位人员视图
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is unchanged from the base activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The state monitor is told the screen started before super.onStart runs.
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
        // Mirrors onStart: the monitor hears of the stop before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
