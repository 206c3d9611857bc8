/*
 * Collects the settings for a new group from four switches and an optional member selection,
 * creates the group on the server, then moves on to the invite screen or the completion page.
 * onCreate must run initView first, because init and setupListeners use the toolbar and switches
 * it looks up; Params read from the intent fill groupName, avatar path, introduction and folderId
 * in between. Switch listeners copy their state into public flags. The throttled toolbar OK action
 * then runs submitCreateGroup, submitGroupName, createGroup, handleCreateResult and
 * onCreateGroupResult in turn. Contact picking goes through openContactSelector and
 * onActivityResult, sharing selections with the contact screens through ContactSelectionCache and
 * selectedPersonInfo list 0.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.book.ThrottleGate;
import app.cloudlog.GroupTrackEvents;
import app.error.ErrorMessages;
import app.net2.Resource2;
import selection.ContactSelectionCache;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.CreateGroupViewModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.GroupAuthDefaults;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@NBSInstrumented
public class CreateNewGroupSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for GroupInviteActivity (0xFF is 255); this activity finishes right after
     * starting it.
     */
    public static final int REQUEST_CODE_INVITE = 0xFF;
    /**
     * Request code for the contact selector; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int REQUEST_CODE_SELECT_CONTACTS = 61412;
    public static final String TAG = "CreateNewGroupSettingActivity";
    public static final String EXTRA_PARAMS = "params";


    public String groupName = "";
    /**
     * Starts true to match cloudStorageSwitch, which initView checks before any listener is
     * attached, so that first setChecked never reaches this field.
     */
    public boolean showCircleCloud = true;  //是否显示群云盘按钮
    public boolean showCircleChat = false;  //是否显示群聊按钮
    /**
     * Sent as publicType (1 or 0) by submitGroupName.
     */
    public boolean isPublicGroup;         //是否公开
    /**
     * Sent as isCheck (1 or 0) by submitGroupName.
     */
    public boolean needValidate;            //入圈验证

    public TopicDetailViewModel topicDetailViewModel;

    public String groupAvterPath = "";
    public String groupIntroduction = "";
    public String folderId = "";

    public View addMemberButton;
    public CToolbar titleBar;
    public ImageView addMemberIcon;

    public RecyclerView membersRecyclerView;
    public LinearLayout inviteLayout;
    public GroupMembersAddAdapter membersAdapter;


    public SwitchButton groupChatSwitch;
    public SwitchButton cloudStorageSwitch;
    public SwitchButton publicGroupSwitch;
    public SwitchButton validateSwitch;

    public CreateGroupViewModel createGroupViewModel;
    public View progressBar;

    /**
     * Departments returned by the contact selector; they are sent back to it as preselected items
     * and passed on to the invite screen.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Holds the chosen persons in list index 0, which every reader here uses; onActivityResult
     * fills it and the routing after creation reads it.
     */
    public SelPersonInfo selectedPersonInfo = new SelPersonInfo();

    /**
     * The same list instance is cleared and refilled by refreshSelectedMembers and handed to the
     * adapter, so the adapter always holds this one object.
     */
    public List selectedPersons = new ArrayList<ContactPersonInfo>();

    public NBSTraceUnit traceUnit;

    /**
     * Stores params under EXTRA_PARAMS, the key onCreate reads them back from.
     */
    public static void putParams(Intent intent, Params params) {
        intent.putExtra(EXTRA_PARAMS, params);
    }

    /**
     * Left action goes back. Right action submits only when ThrottleGate.isThrottled(500L) is
     * false, and submitGroupName then applies its own isFastClick check, so a create request needs
     * both guards to pass.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = (CToolbar toolbar, View actionView) -> {
        if (actionView == titleBar.getLeftAction()) {
            onBackPressed();
        } else if (actionView == titleBar.getRightAction()) {
            if (!ThrottleGate.isThrottled(500L)) {
                submitCreateGroup();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // NBS trace calls wrap the lifecycle callbacks here and in onStart, onResume and
        // onRestart; the super calls between them do the real work.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_newgroupsetting);
        createGroupViewModel = new ViewModelProvider(this).get(CreateGroupViewModel.class);
        initView();
        // A missing extra leaves all four strings empty. A Params whose fields are null copies
        // those nulls; init copes with that through TextUtils.isEmpty.
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (params != null) {
            groupName = params.groupName;
            groupAvterPath = params.groupAvterPath;
            groupIntroduction = params.groupIntroduction;
            folderId = params.folderId;
        }
        // Fetched after initView but before any code that uses it; only loadQrcode and
        // saveSettings call it.
        topicDetailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        init();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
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


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置光标到文本最后
     */
    public void moveCursorToEnd(EditText editText) {
        // Moves the cursor to the end by making a zero-length selection at the text length; an
        // Editable that is not Spannable is left as it is.
        Editable etext = editText.getText();
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, etext.length());
        }
    }

    /**
     * Builds a map holding the group's bbsid plus the chat and cloud flags, each encoded as the
     * string "1" or "0".
     */
    public final void buildCircleParams(Group group) {
        Map<String, Object> params = new HashMap();
        params.put("bbsid", group.getBbsid());

        if (showCircleChat) {
            params.put("isShowCircleChat", "1");
        } else {
            params.put("isShowCircleChat", "0");
        }
        if (showCircleCloud) {
            params.put("isShowCircleCloud", "1");
        } else {
            params.put("isShowCircleCloud", "0");
        }

    }

    /**
     * Asks for the QR code with showQrcode "1". Every emission hides the progress bar and routes
     * the same way as onCreateGroupResult: an empty or null list 0 opens the completion page,
     * otherwise the invite screen. The emitted data is never checked.
     */
    public final void loadQrcode(Group group) {
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("showQrcode", "1");
        progressBar.setVisibility(View.VISIBLE);
        topicDetailViewModel.reportTopic(params).observe(CreateNewGroupSettingActivity.this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                progressBar.setVisibility(View.GONE);
                ArrayList<ContactPersonInfo> data = selectedPersonInfo.getPersonList(0);
                if (data == null || data.isEmpty()) {
                    openCompletePage(group);
                } else {
                    openInviteActivity(group, data);
                }
            }
        });
    }


    /**
     * Each switch gets two listeners. The editor-action listener returns true, consuming the
     * action, when CommonUtils.isFastClick reports a repeat. The checked listener copies the new
     * state into the flag that createGroup or submitGroupName reads.
     */
    public final void setupListeners() {
        groupChatSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        // Logs each change and stores it in showCircleChat, which createGroup turns into 1 or 0.
        groupChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logDebug("onCheckedChanged:" + b);
                showCircleChat = b;
            }
        });
        cloudStorageSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        // Writes to showCircleCloud, whose default of true matches the switch's initial checked
        // state.
        cloudStorageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logDebug("onCheckedChanged:" + b);
                showCircleCloud = b;
            }
        });
        publicGroupSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        publicGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logDebug("onCheckedChanged:" + b);
                isPublicGroup = b;
            }
        });
        validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logDebug("onCheckedChanged:" + b);
                needValidate = b;

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows groupName as the title, or the fixed "设置" text when it is null or empty. Then it turns
     * the right action into a visible, enabled OK button wired to toolbarActionListener.
     */
    public final void init() {
        if (!TextUtils.isEmpty(groupName)) {
            titleBar.getTitleView().setText(groupName);
        } else {
            titleBar.getTitleView().setText("设置");
        }
        titleBar.getRightAction().setVisibility(View.VISIBLE);
        titleBar.setOnActionClickListener(toolbarActionListener);
        titleBar.getRightAction().setText(getResources().getString(R.string.ok_button));
        setRightActionEnabled(true);
    }

    public final void initData() {
        setupListeners();
    }

    /**
     * Looks up every view and sets its starting state. The member list begins hidden with a
     * horizontal layout, and it only becomes visible once onActivityResult gets a selection.
     */
    public final void initView() {
        titleBar = (CToolbar) findViewById(R.id.title_bar);
        titleBar.getTitleView().setGravity(Gravity.LEFT);

        addMemberButton = findViewById(R.id.rlAddMember);
        addMemberButton.setOnClickListener(this);
        addMemberIcon = findViewById(R.id.tvAddMemberIcon);

        groupChatSwitch = findViewById(R.id.cbCheckTopic_groupchat);
        cloudStorageSwitch = findViewById(R.id.cbCheckTopic_cloudstorage);
        // Checked before setupListeners attaches listeners, so this does not call the listener;
        // showCircleCloud already defaults to true to match.
        cloudStorageSwitch.setChecked(true);
        publicGroupSwitch = findViewById(R.id.cbpublic_group);
        validateSwitch = findViewById(R.id.cbValidateSwitch);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);


        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        // The invite row and the add-member row share onClick, and both open the contact selector.
        ViewHelper.setClickListener(inviteLayout, this);


        membersRecyclerView = findViewById(R.id.rvMembers);
        membersRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        membersRecyclerView.setLayoutManager(linearLayoutManager);
        membersAdapter = new GroupMembersAddAdapter(this);
        membersRecyclerView.setAdapter(membersAdapter);
        // The adapter reports item clicks here; see onItemViewClick for how a null item is
        // handled.
        membersAdapter.setOnItemViewClickListener((view, position, object) -> {
            onItemViewClick(view, position, object);
        });
    }

    /**
     * Only a click whose item is null opens the contact selector; clicks on real members are
     * logged and nothing else happens.
     */
    private void onItemViewClick(View view, int position, ContactPersonInfo object) {
        logDebug("onItemViewClick =" + position + " ; object = " + object);
        if (object == null) {
            openContactSelector();
        }
    }

    public final void logDebug(String s) {
        LogFacade.createWriter().logger().i(this.getClass().getSimpleName(), s);
    }

    /**
     * Shows progress while loading. On success, query.data is cast to a Result and handed to
     * onCreateGroupResult, which hides the progress bar. On error, the progress bar is hidden and
     * a toast is shown.
     */
    private void handleCreateResult(Resource2 query) {
        // A state that is neither loading, success nor error changes nothing, so the progress bar
        // stays as it was.
        if (query.isLoading()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (query.isSuccess()) {
                onCreateGroupResult((Result) query.data);
            } else if (query.isError()) {
                progressBar.setVisibility(View.GONE);
                CxToast.makeText(CreateNewGroupSettingActivity.this, ErrorMessages.getMessage(query.throwable)).show();
            }
        }
    }

    /**
     * Converts the two visibility flags to 1 or 0 and builds the create URL with
     * ApiUrls.addCircleUrl, passing a fixed 1 as the last argument. The three StringBuilders are
     * never appended to, so the view model gets three empty strings. The result is observed on
     * this activity's lifecycle.
     */
    public final void createGroup(String name, int isCheck, int publicType) {
        StringBuilder url1 = new StringBuilder();
        StringBuilder url2 = new StringBuilder();
        StringBuilder url3 = new StringBuilder();
        int showCircleCloud = this.showCircleCloud ? 1 : 0;  //是否显示云盘按钮（0：不显示，1：显示）
        int showCircleChat = this.showCircleChat ? 1 : 0;
        String createGroupUrl = ApiUrls.addCircleUrl(name, isCheck, folderId, groupIntroduction, publicType, showCircleCloud, showCircleChat, 1);
        createGroupViewModel.createGroup(createGroupUrl, url1.toString(), url2.toString(), url3.toString(), groupAvterPath).observe(CreateNewGroupSettingActivity.this, query -> handleCreateResult(query));
    }

    /**
     * Ignores a repeat click within CommonUtils.isFastClick's window. Example: public on,
     * validation off calls createGroup(value, 0, 1), since isCheck comes before publicType.
     */
    public final void submitGroupName(String value) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        int publicType = isPublicGroup ? 1 : 0;
        createGroup(value, (needValidate ? 1 : 0), publicType);
    }


    /**
     * A null result only hides the progress bar. Status 1 counts as success: it refreshes the
     * group list from the server, sets RESULT_OK with the "createGropuSuccess" extra, and fills
     * the creator id and name from the current account. It also sets member count 1 and
     * status_join 0 on the local Group before routing. Any other status shows the server message
     * in a toast.
     */
    public final void onCreateGroupResult(Result<Group> result) {
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            if (result.getStatus() == 1) {
                GroupManager.getInstance(this).loadGroupsFromServer(this, GroupManager.LoadMode.REFRESH);
                final Group group = result.getData();
                Intent intent = new Intent();
                intent.putExtra("createGropuSuccess", true);
                setResult(RESULT_OK, intent);
                group.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                group.setMem_count(1);      //默认设置为自己
                group.setStatus_join(0);

                group.setCreateRealName(AccountManager.getInstance().getAccount().getName());
                // An empty selection goes to the completion page; otherwise the selected persons
                // go to the invite screen.
                ArrayList<ContactPersonInfo> personList = selectedPersonInfo.getPersonList(0);
                if (personList == null || personList.isEmpty()) {
                    openCompletePage(group);
                } else {
                    openInviteActivity(group, personList);
                }
            } else {
                CxToast.makeText(CreateNewGroupSettingActivity.this, result.getMessage()).show();
            }
        }
    }

    public final void hideKeyboard() {
        // Hides the soft keyboard using the window token of the view that has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful contact selection that returned an intent is handled; every other
        // result is ignored apart from the super call.
        if (requestCode == REQUEST_CODE_SELECT_CONTACTS && resultCode == RESULT_OK && data != null) {
            List selPersonsList = ContactSelectionCache.getSelectedPersons(true);
            // selectedDepts is overwritten even when the extra is missing, so it can become null
            // here.
            selectedDepts = data.getParcelableArrayListExtra("selectedDept");
            // With no persons and no departments the UI is left as it was.
            if (selPersonsList == null && selectedDepts == null) {
                LogFacade.createWriter().logger().w(TAG, "onActivityResult 11 nodata,return");
                return;
            }
            membersRecyclerView.setVisibility(View.VISIBLE);
            addMemberIcon.setVisibility(View.GONE);
            // From here on, adding more members goes through the list's null item or the invite
            // row, not the original add button.
            addMemberButton.setOnClickListener(null);

            // The stored persons are replaced only by a non-empty selection; an empty list keeps
            // the previous persons. Duplicates by puid are removed first.
            if (selPersonsList != null && !selPersonsList.isEmpty()) {
                selectedPersonInfo.clear();
                selPersonsList = deduplicateByPuid(selPersonsList);
                selectedPersonInfo.setPersonList(selPersonsList, 0);
            }
            // Departments are only logged here; they take effect later when passed to the invite
            // screen and back to the selector.
            if (selectedDepts != null && !selectedDepts.isEmpty()) {
                LogFacade.createWriter().logger().i(TAG, "onActivityResult 11=" + selectedPersonInfo.getSize() + ",selAllDept=" + selectedDepts.size());
            }
            refreshSelectedMembers();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        // Tracks create-group event 2 before opening the selector.
        if (id == R.id.rlAddMember || id == R.id.ll_invite) {
            GroupTrackEvents.trackCreateGroup(2);
            openContactSelector();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the contact selector in add-member, multi-choice mode. It preselects the current
     * persons through both the cache and "selectedItems", and the current departments through
     * "selectedDeptItems". onlyChoicePerson is true when GroupAuthDefaults.allowRemove is false.
     * The answer returns under REQUEST_CODE_SELECT_CONTACTS.
     */
    public void openContactSelector() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CONTACT_MODE, CommonConstants.CONTACT_MODE_ADD_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putBoolean("choiceModel", true);

        ContactSelectionCache.setSelectedPersons(selectedPersonInfo.list_person);
        bundle.putParcelableArrayList("selectedItems", selectedPersonInfo.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
        bundle.putBoolean("onlyChoicePerson", !GroupAuthDefaults.allowRemove);
        bundle.putInt("fromType", 0);
        bundle.putInt("fromAddGroupMember", 1);
        bundle.putInt("fromAddGroupMemberMode", 1);
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment2.class, bundle, REQUEST_CODE_SELECT_CONTACTS);
    }


    /**
     * Hands the persons over through ContactSelectionCache rather than the bundle, and adds
     * departments only when there are some. It sends the group and groupName as "topName". It then
     * sets RESULT_OK and finishes right after starting GroupInviteActivity, so the OK result goes
     * to this screen's caller.
     */
    public final void openInviteActivity(Group group, ArrayList<ContactPersonInfo> personList) {
        Intent intent = new Intent(this, GroupInviteActivity.class);
        Bundle bundle = new Bundle();
        ContactSelectionCache.setInvitePersons(personList, 10000);
        if (selectedDepts != null && selectedDepts.size() > 0) {
            bundle.putParcelableArrayList("selectedDept", selectedDepts);
        }
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("addMemFrom", 2);
        bundle.putString("topName", groupName);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_INVITE);
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * A null group returns without finishing, leaving this screen open. Otherwise it opens the
     * completion page with from 1 and request code 1, fades this screen out, and finishes with
     * RESULT_OK.
     */
    public final void openCompletePage(Group group) {
        if (group == null) {
            return;
        }
        CreateNewGroupCompleteActivity.Params params = new CreateNewGroupCompleteActivity.Params();
        params.group = group;
        params.from = 1;
        params.groupName = this.groupName;
        CreateNewGroupCompleteActivity.start(CreateNewGroupSettingActivity.this, params, 1);
        overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, android.R.anim.fade_out);
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Launches this screen for a result, with params that onCreate reads under EXTRA_PARAMS.
     */
    public static void start(Activity context, Params params, int requestCode) {
        Intent intent = new Intent(context, CreateNewGroupSettingActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (!Activity.class.isInstance(context)) {
            //Launch from application's context
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, requestCode);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enabled shows the action in the blue color; disabled greys it out and blocks taps.
     */
    public final void setRightActionEnabled(boolean enable) {
        if (enable) {
            titleBar.getRightAction().setEnabled(true);
            titleBar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            titleBar.getRightAction().setEnabled(false);
            titleBar.getRightAction().setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        }
    }

    /**
     * Works out how many 55 dp cells fit across the root view and keeps one spare. Example: root
     * width 1080 px at density 3 gives 55 dp = 165 px and count = 1080 / 165 = 6, so 6 or more
     * members count as overflow. Overflow shows inviteLayout, gives the list weight 1 so it shares
     * the row, and returns false. Otherwise the list gets weight 0, inviteLayout is hidden, and it
     * returns true. The boolean goes to the adapter's setData. A root not yet measured gives count
     * 0, so any list counts as overflow.
     */
    public final boolean updateMemberListLayout(List data) {
        LogFacade.createWriter().logger().i(TAG, "showAdapterAdd data = " + (data.size()));
        int count = (int) (membersRecyclerView.getRootView().getMeasuredWidth() / DimensionUtils.dpToPx(this, 55.0F));
        LogFacade.createWriter().logger().i(TAG, "count = " + count);
        if ((data.size()) > count - 1) {
            LogFacade.createWriter().logger().i(TAG, "count = " + true);
            ViewHelper.setVisible(inviteLayout, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            membersRecyclerView.setLayoutParams(params);
            return false;
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
            membersRecyclerView.setLayoutParams(params);
            ViewHelper.setVisible(inviteLayout, false);
            return true;
        }
    }


    /**
     * Posts params through postTopicComment and moves on to loadQrcode only when the result code
     * is 1. Any other or null response just hides the progress bar.
     */
    public final void saveSettings(Map<String, Object> params, final Group group) {
        progressBar.setVisibility(View.VISIBLE);
        topicDetailViewModel.postTopicComment(params).observe(CreateNewGroupSettingActivity.this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                progressBar.setVisibility(View.GONE);
                if (stringTData != null && stringTData.getResult() == 1) {
                    loadQrcode(group);
                }
            }
        });
    }

    public final List<ContactPersonInfo> deduplicateByPuid(List<ContactPersonInfo> orderList) {

        // TreeSet uses this comparator for equality, so two entries with the same non-empty puid
        // collapse into one and the first added is kept. Entries that are null or have an empty
        // puid sort before all others and compare as 0 only with each other, so one of them is
        // kept. The result comes back sorted by puid, not in selection order.
        Set<ContactPersonInfo> orderSet = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo order1, ContactPersonInfo order2) {
                if (order1 != null && !TextUtils.isEmpty(order1.getPuid()) && order2 != null && !TextUtils.isEmpty(order2.getPuid()))
                    return order1.getPuid().compareTo(order2.getPuid());
                boolean empty1 = order1 == null || TextUtils.isEmpty(order1.getPuid());
                boolean empty2 = order2 == null || TextUtils.isEmpty(order2.getPuid());
                return Boolean.compare(!empty1, !empty2);
            }

        });
        // Example: puids "b", "a", "b" in that order produce ["a", the first "b"].
        orderSet.addAll(orderList);

        return new ArrayList<>(orderSet);
    }

    /**
     * Creates the group under the name taken from the launch params.
     */
    public final void submitCreateGroup() {
        submitGroupName(groupName);
    }

    /**
     * Copies list 0 of selectedPersonInfo into selectedPersons. It then refreshes the adapter,
     * passing the fit flag from updateMemberListLayout, which also toggles the invite row.
     */
    public final void refreshSelectedMembers() {
        if (membersAdapter != null) {
            if (selectedPersons != null) {
                selectedPersons.clear();
            }
            selectedPersons.addAll(selectedPersonInfo.getPersonList(0));
            membersAdapter.setData(selectedPersons, updateMemberListLayout(selectedPersons));

        }
    }

    /**
     * Launch arguments for this screen. Parcel order is from, groupName, groupIntroduction,
     * folderId, groupAvterPath, and writeToParcel, readFromParcel and the Parcel constructor must
     * all keep that order. onCreate does not read from.
     */
    public static class Params implements Parcelable {
        public int from;
        public String groupName;
        public String groupIntroduction;
        public String folderId;
        public String groupAvterPath;

        @Override
        public int describeContents() {
            return 0;
        }

        public void readFromParcel(Parcel in) {
            this.from = in.readInt();
            this.groupName = in.readString();
            this.groupIntroduction = in.readString();
            this.folderId = in.readString();
            this.groupAvterPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.from);
            dest.writeString(this.groupName);
            dest.writeString(this.groupIntroduction);
            dest.writeString(this.folderId);
            dest.writeString(this.groupAvterPath);
        }

        /**
         * Rebuilds instances with the Parcel constructor, which reads the fields in the same order
         * as writeToParcel.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public Params() {
        }

        public Params(Parcel in) {
            this.from = in.readInt();
            this.groupName = in.readString();
            this.groupIntroduction = in.readString();
            this.folderId = in.readString();
            this.groupAvterPath = in.readString();
        }

    }
}
