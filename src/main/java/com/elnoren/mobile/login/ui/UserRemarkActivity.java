/*
 * Lets the user edit a contact's remark (alias) and the groups, shown as labels, that the contact
 * belongs to, then submits the changes and mirrors them in local storage. The contact's current
 * groups are read from the local store into originalGroups and copied into editedGroups, which the
 * two LabelView listeners change while the full group list loads asynchronously. Typed labels
 * become placeholder groups with id -50, kept in newGroups. Each edit re-checks whether Save is
 * enabled. Saving builds a multipart form on a worker thread, posts it through the view model, and
 * on success saveGroupsAndFinish writes the result locally and returns the new remark.
 * buildFormBody must run before saveGroupsAndFinish, because it fills the added and removed id
 * lists that the save step reads.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.loader.ListData;
import com.gartetor.task.TaskCallback;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactPersonDao;
import app.error.ErrorMessages;
import com.elnoren.library.helper.KeyboardUtils;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * 用户备注界面Activity
 */
@NBSInstrumented
public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound on remark characters, enforced by the LengthFilter installed in initView.
     */
    public static final int MAX_REMARK_LENGTH = 50;
    public Activity hostActivity;
    public UserProfile userProfile;
    /**
     * Remark passed in by the caller; it is the baseline that the current text is compared against
     * to decide whether the alias changed.
     */
    public String friendMark = "";
    /**
     * Snapshot of the contact's groups when the screen opened; it is never edited afterwards, so
     * it can be diffed against editedGroups.
     */
    public List<PersonGroup> originalGroups = null;
    /**
     * Working selection shown in the selected-label view; it starts as a copy of originalGroups
     * and may also hold id -50 placeholders for typed labels.
     */
    public ArrayList<PersonGroup> editedGroups = null;
    /**
     * Created when the activity is constructed, so it posts to the thread that built the activity;
     * saveGroupsAndFinish uses it to get back from its worker thread.
     */
    public Handler handler = new Handler();
    public PersonGroupDataManager contactService;
    public UserAboutViewModel viewModel;

    // UI组件
    public CToolbar toolbar;
    public EditText remarkEditText;
    public ImageView clearButton;
    public View loadingView;
    public LabelView selectedLabelView;
    public LabelView totalLabelView;
    public View remarkLabelView;
    public View setRemarkLayout;
    public boolean isMyAttention;

    // 群组数据
    public List<PersonGroup> allGroups;
    /**
     * New label names typed by the user, each wrapped in a PersonGroup with id -50; their names
     * are sent as gnames.
     */
    public List<PersonGroup> newGroups;
    /**
     * Real group ids in editedGroups but not in originalGroups; buildFormBody fills this list and
     * saveGroupsAndFinish reads it after the server accepts the change.
     */
    public List<String> addedGroupIds = new ArrayList<>();
    /**
     * Ids in originalGroups that are no longer selected; it is filled and consumed the same way as
     * addedGroupIds.
     */
    public List<String> removedGroupIds = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    /**
     * 标签选择监听器
     */
    public LabelView.ItemOperateListener selectedLabelListener = new LabelView.ItemOperateListener() {
        @Override
        public void onItemClick(int position) {
            // Position indexes editedGroups directly, because refreshSelectedLabels hands that
            // same list to the view.
            PersonGroup group = editedGroups.remove(position);
            // Comparing the string form with "-50" is the same as checking for a placeholder id; a
            // placeholder is also dropped from newGroups so its name is not sent.
            if (TextUtils.equals(group.getId() + "", "-50")) {
                newGroups.remove(group);
            }
            refreshSelectedLabels();
            // The full list is redrawn so a real group that was just deselected loses its selected
            // look there.
            refreshAllLabelViews();
            updateSaveButtonState();
        }

        @Override
        public void onBackspace() {
            // A backspace in an empty input with nothing selected does nothing.
            if (editedGroups != null && !editedGroups.isEmpty()) {
                PersonGroup group = editedGroups.remove(editedGroups.size() - 1);
                // Only a real group needs the full list redrawn; a placeholder is not shown there,
                // so it is just removed from newGroups.
                if (!TextUtils.equals(group.getId() + "", "-50")) {
                    refreshAllLabelViews();
                } else {
                    newGroups.remove(group);
                }
                refreshSelectedLabels();
                updateSaveButtonState();
            }
        }

        @Override
        public void onTextChanged4(String val) {
            // Typing a label name can enable Save, because updateSaveButtonState treats a
            // non-blank label input as a change.
            updateSaveButtonState();
        }

        @Override
        public void onTextSubmitted(String labelname) {
            // A submitted name becomes a placeholder group with id -50, added to both newGroups
            // (so its name is sent) and editedGroups (so it is shown as selected).
            PersonGroup group = new PersonGroup();
            group.setId(-50);
            group.setName(labelname);
            newGroups.add(group);
            editedGroups.add(group);
            refreshSelectedLabels();
            updateSaveButtonState();
        }

        @Override
        public boolean isItemSelected(int position) {
            // Every item in this view is part of the selection, so each one is drawn as selected.
            return true;
        }
    };

    /**
     * 所有群组标签监听器
     */
    public LabelView.ItemOperateListener totalLabelListener = new LabelView.ItemOperateListener() {
        @Override
        public void onItemClick(int position) {
            // Clicks are ignored until loadGroupsFromServer has filled allGroups.
            if (allGroups != null && !allGroups.isEmpty()) {
                PersonGroup selectedGroup = allGroups.get(position);
                boolean found = false;
                for (PersonGroup editedGroup : editedGroups) {
                    // Placeholders are skipped so a typed label never matches a real group; for
                    // example, clicking group 7 while editedGroups holds {7} removes it, and
                    // clicking it again adds it back.
                    if (!TextUtils.equals(editedGroup.getId() + "", "-50") &&
                            TextUtils.equals(selectedGroup.getId() + "", editedGroup.getId() + "")) {
                        // Removing during the for-each is followed by an immediate break, so the
                        // iterator is not advanced after the change.
                        editedGroups.remove(editedGroup);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    editedGroups.add(selectedGroup);
                }
                refreshSelectedLabels();
                refreshAllLabelViews();
                updateSaveButtonState();
            }
        }

        @Override
        public void onBackspace() {
        }

        @Override
        public void onTextChanged4(String val) {
        }

        @Override
        public void onTextSubmitted(String labelname) {
        }

        @Override
        public boolean isItemSelected(int position) {
            if (allGroups != null && !allGroups.isEmpty()) {
                PersonGroup targetGroup = allGroups.get(position);
                // Ids are compared as numbers here; a placeholder with id -50 would only match a
                // group whose id is also -50.
                for (PersonGroup selectedGroup : editedGroups) {
                    if (selectedGroup.getId() == targetGroup.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Save is disabled only when all three hold: the remark equals friendMark, hasRemarkChanges
     * finds no group difference, and the label input is blank; otherwise it is clickable.
     */
    public final void updateSaveButtonState() {
        String currentRemark = remarkEditText.getText().toString();
        String remarkLabel = selectedLabelView.getEditTextVal();

        if (TextUtils.equals(currentRemark, friendMark) && !hasRemarkChanges()
                && CommonUtils2.isBlank(remarkLabel)) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(false);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(true);
        }
    }

    /**
     * Handles a finished request: result 1 means success and starts the local save; any other
     * result shows the server's error text.
     */
    public final void handleRemarkResponse(ResponseResult<ListData<PersonGroup>> response) {
        loadingView.setVisibility(View.GONE);
        String message = "";
        // A null body shows the empty-data error; the toast after the if-else then shows a second,
        // empty message.
        if (response == null) {
            CxToast.makeText(this, ErrorMessages.getMessage(new ApiDataEmptyException())).show();
        } else {
            if (response.getResult() == 1) {
                String msg = response.getMsg();
                message = CommonUtils2.isBlank(msg) ? "" : msg;
                ListData<PersonGroup> data = response.getData();
                // The returned list may be null or missing; saveGroupsAndFinish skips the
                // group-creation step in that case but still applies the other changes.
                List<PersonGroup> groups = data != null ? data.getList() : null;
                saveGroupsAndFinish(groups);
            } else {
                message = response.getErrorMsg();
                message = CommonUtils2.isBlank(message) ? "" : message;
            }
        }
        // Save is made clickable again even on success, while the background save finishes the
        // activity shortly afterwards.
        toolbar.getRightAction().setClickable(true);
        CxToast.makeText(hostActivity, message).show();
    }

    /**
     * Observes the view model's response stream: loading shows the spinner and blocks repeat taps,
     * success goes to handleRemarkResponse, and error restores the button and shows a mapped
     * message.
     */
    public final void postRemark(MultipartBody multipartBody) {
        viewModel.fetchFollowerList(multipartBody).observe(this, response -> {
            if (response.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                toolbar.getRightAction().setClickable(false);
            } else if (response.isSuccess()) {
                handleRemarkResponse(response.data);
            } else if (response.isError()) {
                loadingView.setVisibility(View.GONE);
                toolbar.getRightAction().setClickable(true);
                CxToast.makeText(getApplicationContext(), ErrorMessages.getMessage(response.throwable)).show();
            }
        });
    }

    public final void refreshSelectedLabels() {
        // Draws editedGroups, including placeholders, in the selected view; the two true flags
        // differ from the false flags the full list uses.
        selectedLabelView.setItems(editedGroups, true, true);
    }

    public final void refreshAllLabelViews() {
        // The full list is drawn only after it has loaded, so early calls from the listeners do
        // nothing.
        if (allGroups != null && !allGroups.isEmpty()) {
            totalLabelView.setItems(allGroups, false, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is passed to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        toolbar = findViewById(R.id.topBar);
        remarkEditText = findViewById(R.id.editRemark);
        // Focus starts in the remark box, so its focus listener decides whether the clear button
        // shows.
        remarkEditText.requestFocus();
        //设置最大可输入的长度
        remarkEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_REMARK_LENGTH)});
        clearButton = findViewById(R.id.iv_delete);
        loadingView = findViewById(R.id.pbWait);
        selectedLabelView = findViewById(R.id.lvSelectedLabel);
        totalLabelView = findViewById(R.id.lvTotalLabel);
        remarkLabelView = findViewById(R.id.tvRemakeLabel);
        setRemarkLayout = findViewById(R.id.rlSetRemark);
        // Remark editing is shown only when isMyAttention is set; otherwise the screen edits
        // labels only and uses the second title.
        if (isMyAttention) {
            toolbar.setTitle(R.string.personal_info_settings_remark);
        } else {
            remarkLabelView.setVisibility(View.GONE);
            setRemarkLayout.setVisibility(View.GONE);
            toolbar.setTitle(R.string.personal_info_settings_remark2);
        }
        toolbar.getRightAction().setActionText(R.string.commen_Save);
        remarkEditText.setHint("");
        remarkEditText.setText(friendMark);
        // The cursor is placed after the existing remark, e.g. at index 4 for a 4-character
        // remark.
        remarkEditText.setSelection(friendMark.length());
        // Must run before the final updateSaveButtonState, which reads editedGroups and
        // originalGroups and would fail while they are still null.
        loadInitialGroups();

        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                // Back discards edits and returns RESULT_CANCELED without saving anything.
                if (view == toolbar.getLeftAction()) {
                    KeyboardUtils.hideKeyboard(getWindow().getDecorView());
                    setResult(RESULT_CANCELED);
                    hostActivity.finish();
                } else if (view == toolbar.getRightAction()) {
                    // The keyboard is hidden before submitting so the loading spinner is not
                    // covered.
                    KeyboardUtils.hideKeyboard(getWindow().getDecorView());
                    submitRemark();
                }
            }
        });
        clearButton.setOnClickListener(this);
        remarkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for user edits and for setText calls, including the clear button, so the
                // Save state and the clear button follow every change.
                updateSaveButtonState();
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        remarkEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the box is focused and non-empty.
                int remarkLength = remarkEditText.getText().toString().length();
                if (hasFocus && remarkLength > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Sets the starting Save state; with an unchanged remark, identical groups and a blank
        // label it starts disabled.
        updateSaveButtonState();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == clearButton) {
            // Setting empty text fires afterTextChanged, which hides this button and updates Save.
            remarkEditText.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
         NBSTraceEngine.startTracing(this.getClass().getName());super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_group_edit);
        hostActivity =  this;
        contactService = PersonGroupDataManager.getInstance(this);
        viewModel = new ViewModelProvider(this).get(UserAboutViewModel.class);
        // Extras come in a bundle named "args" with the keys userInfo, friendMark and isMyAttent;
        // a missing friendMark defaults to an empty string.
        Bundle args = this.getIntent().getBundleExtra("args");
        if (args != null) {
            userProfile = (UserProfile) args.getSerializable("userInfo");
            friendMark = args.getString("friendMark", "");
            isMyAttention = args.getBoolean("isMyAttent");
        }
        // Almost every later method reads userProfile, so without one the activity closes before
        // initView builds the UI.
        if (userProfile == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
         NBSAppInstrumentation.activityCreateEndIns();}

    @Override
    public void onDestroy() {
        // Only defers to the superclass; nothing is released here.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
         NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());super.onRestart();
         NBSAppInstrumentation.activityRestartEndIns();}

    @Override
    public void onResume() {
         NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());super.onResume();
         NBSAppInstrumentation.activityResumeEndIns();}

    @Override
    public void onStart() {
        // Reports the start to the app-state monitor before normal start handling; onStop reports
        // the stop in the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());super.onStart();
         NBSAppInstrumentation.activityStartEndIns();}

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());super.onStop();
         }

    /**
     * Serializes the array as a JSON array string, e.g. {"9","12"} becomes ["9","12"]; a null
     * array gives null.
     */
    public final String toJsonArray(String[] array) {
        if (array == null) return null;
        Gson gson = new Gson();
        return gson.toJson(array);
    }

    /**
     * Builds one membership record per group id, each carrying the contact's profile fields and
     * the current time as attention time; an empty list gives null, which callers check for.
     */
    public final List<ContactPersonInfo> buildContactInfos(List<String> groupIds) {
        if (groupIds.isEmpty()) return null;
        List<ContactPersonInfo> result = new ArrayList<>();
        for (int i = 0; i < groupIds.size(); i++) {
            // Ids come from PersonGroup.getId() as decimal strings, so parseInt reverses that; a
            // non-numeric string would throw NumberFormatException.
            int groupId = Integer.parseInt(groupIds.get(i));
            ContactPersonInfo contact = new ContactPersonInfo();
            contact.setGid(groupId);
            contact.setUid(userProfile.getUid());
            contact.setPuid(userProfile.getPuid());
            contact.setName(userProfile.getName());
            contact.setSex(userProfile.getSex());
            contact.setPic(userProfile.getPic());
            contact.setFid(userProfile.getFid());
            contact.setDept(userProfile.getDept());
            contact.setPhone(userProfile.getPhone());
            contact.setEmail(userProfile.getEmail());
            contact.setSchoolname(userProfile.getSchoolname());
            contact.setAttentionTime(System.currentTimeMillis());
            result.add(contact);
        }
        return result;
    }

    public final void loadGroupsFromServer() {
        // Once the asynchronous fetch completes, a copy of the cached groups becomes allGroups and
        // the full label view is drawn.
        contactService.getPersonGroupsAsync(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                allGroups = PersonGroupDataManager.getPersonGroupsCopy();
                refreshAllLabelViews();
            }
        });
    }

    /**
     * Builds the save request. For example, original {3,7}, edited {7,9} and typed label "Work"
     * give gnames ["Work"], cgids ["9"] and dgids ["3"]; the alias is added only when the remark
     * differs from friendMark.
     */
    public final MultipartBody buildFormBody() {
        String currentRemark = remarkEditText.getText().toString();
        boolean isRemarkChanged = !TextUtils.equals(currentRemark, friendMark);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Identifies the current account by uid, or by puid when uid is blank.
        if (CommonUtils2.isBlank(AccountManager.getInstance().getAccount().getUid())) {
            builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            builder.addFormDataPart("", AccountManager.getInstance().getAccount().getUid());
        }
        // The contact is sent by uid when present, otherwise by puid.
        if (CommonUtils2.isBlank(userProfile.getUid())) {
            builder.addFormDataPart("tofollowPuid", userProfile.getPuid());
        } else {
            builder.addFormDataPart("tofollowTid", userProfile.getUid());
        }
        if (isRemarkChanged) {
            builder.addFormDataPart("alias", currentRemark);
        }

        //添加新标签
        String labelName = selectedLabelView.getEditTextVal();
        // Text still in the label input, not yet submitted, counts as a new label; it is added to
        // newGroups so its name is sent too.
        if (!CommonUtils2.isBlank(labelName)) {
            PersonGroup group = new PersonGroup();
            group.setId(-50);
            group.setName(labelName);
            newGroups.add(group);
        }
        if (newGroups != null && !newGroups.isEmpty()) {
            String[] groupNames = new String[newGroups.size()];
            for (int i = 0; i < groupNames.length; i++) {
                groupNames[i] = newGroups.get(i).getName();
            }
            builder.addFormDataPart("gnames", toJsonArray(groupNames));
        }

        //添加标签
        addedGroupIds.clear();
        for (PersonGroup editedGroup : editedGroups) {
            boolean found = false;
            for (PersonGroup originalGroup : originalGroups) {
                if (!TextUtils.equals(editedGroup.getId() + "", "-50") &&
                        TextUtils.equals(editedGroup.getId() + "", originalGroup.getId() + "")) {
                    found = true;
                    break;
                }
            }
            // Placeholders never produce ids; their names travel in gnames instead.
            if (!found && !TextUtils.equals(editedGroup.getId() + "", "-50")) {
                addedGroupIds.add(editedGroup.getId() + "");
            }
        }
        if (!addedGroupIds.isEmpty()) {
            String[] addIds = new String[addedGroupIds.size()];
            builder.addFormDataPart("cgids", toJsonArray(addedGroupIds.toArray(addIds)));
        }

        //删除标签
        removedGroupIds.clear();
        for (PersonGroup originalGroup : originalGroups) {
            boolean found = false;
            for (PersonGroup editedGroup : editedGroups) {
                if (!TextUtils.equals(editedGroup.getId() + "", "-50") &&
                        TextUtils.equals(editedGroup.getId() + "", originalGroup.getId() + "")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removedGroupIds.add(originalGroup.getId() + "");
            }
        }
        if (!removedGroupIds.isEmpty()) {
            String[] removeIds = new String[removedGroupIds.size()];
            builder.addFormDataPart("dgids", toJsonArray(removedGroupIds.toArray(removeIds)));
        }
        return builder.build();
    }

    /**
     * Reports a difference between editedGroups and originalGroups in either direction. The first
     * loop does not skip placeholders, so any typed label counts as a change; the second loop
     * finds original groups that are no longer selected.
     */
    public final boolean hasRemarkChanges() {
        if (editedGroups == null) {
            return false;
        }
        boolean hasRemovedGroups = false;
        boolean hasAddedGroups = false;
        for (PersonGroup editedGroup : editedGroups) {
            boolean isOriginalGroup = false;
            for (PersonGroup originalGroup : originalGroups) {
                if (TextUtils.equals(editedGroup.getId() + "", originalGroup.getId() + "")) {
                    isOriginalGroup = true;
                    break;
                }
            }
            if (!isOriginalGroup) {
                hasRemovedGroups = true;
                break;
            }
        }
        for (PersonGroup originalGroup : originalGroups) {
            boolean isEditedGroup = false;
            for (PersonGroup editedGroup : editedGroups) {
                if (!TextUtils.equals(editedGroup.getId() + "", "-50") &&
                        TextUtils.equals(editedGroup.getId() + "", originalGroup.getId() + "")) {
                    isEditedGroup = true;
                    break;
                }
            }
            if (!isEditedGroup) {
                hasAddedGroups = true;
                break;
            }
        }
        if (hasRemovedGroups || hasAddedGroups) {
            return true;
        }
        return false;
    }

    /**
     * The remark is read on the calling thread before the worker starts, and the same text is
     * returned to the caller.
     */
    public final void saveGroupsAndFinish(List<PersonGroup> groups) {
        String remarkName = remarkEditText.getText().toString();

        new Thread() {
            @Override
            public void run() {
                // Groups returned by the server are stored locally and the contact is linked to
                // each one; for this step their ids come from the response, not from the
                // placeholders.
                if (groups != null && !groups.isEmpty()) {
                    List<String> addGroupIds = new ArrayList<>();
                    for (PersonGroup group : groups) {
                        contactService.addPersonGroup(group);
                        addGroupIds.add(group.getId() + "");
                    }
                    List<ContactPersonInfo> addContacts = buildContactInfos(addGroupIds);
                    if (addContacts != null && !addContacts.isEmpty()) {
                        contactService.addGroupedContacts(addContacts);
                    }
                }
                // Applies the diff from the last buildFormBody to local memberships; this depends
                // on addedGroupIds and removedGroupIds not changing in between.
                List<ContactPersonInfo> addContacts = buildContactInfos(addedGroupIds);
                if (addContacts != null && !addContacts.isEmpty()) {
                    contactService.addGroupedContacts(addContacts);
                }
                List<ContactPersonInfo> removeContacts = buildContactInfos(removedGroupIds);
                if (removeContacts != null && !removeContacts.isEmpty()) {
                    contactService.removeGroupedContacts(removeContacts);
                }
                // The local alias is rewritten only when the remark changed, keyed by the
                // contact's puid.
                if (!TextUtils.equals(remarkName, friendMark)) {
                    ContactPersonDao.getInstance(hostActivity).updateAliasByPuid(userProfile.getPuid(), remarkName);
                }
                // The handler returns to the thread it was created on, after 120 ms, so the view
                // and result can be handled there.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // If the activity is already closing, no result is set.
                        if (hostActivity.isFinishing()) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        Intent resultIntent = new Intent();
                        Bundle resultArgs = new Bundle();
                        // The caller receives the remark under key "remark" inside a bundle stored
                        // as extra "args", matching how this screen's input is passed.
                        resultArgs.putString("remark", remarkName);
                        resultIntent.putExtra("args", resultArgs);
                        setResult(RESULT_OK, resultIntent);
                        hostActivity.finish();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 120L);
            }
        }.start();
    }

    /**
     * Uses fresh lists on each call; editedGroups is filled by copying, so changes to the
     * selection never alter originalGroups.
     */
    public final void loadInitialGroups() {
        editedGroups = new ArrayList<>();
        newGroups = new ArrayList<>();
        originalGroups = new ArrayList<>();
        selectedLabelView.setItemOperateListener(selectedLabelListener);
        totalLabelView.setItemOperateListener(totalLabelListener);
        List<PersonGroup> groups = null;
        // A contact's groups are looked up by uid when present, otherwise by puid; if both are
        // blank the contact starts with no groups.
        if (!CommonUtils2.isBlank(userProfile.getUid())) {
            groups = contactService.getGroupsOfUid(userProfile.getUid());
        } else if (!CommonUtils2.isBlank(userProfile.getPuid())) {
            groups = contactService.getGroupsOfPuid(userProfile.getPuid());
        }
        if (groups != null && !groups.isEmpty()) {
            originalGroups.addAll(groups);
        }
        editedGroups.addAll(originalGroups);
        refreshSelectedLabels();
        // The full group list loads asynchronously after the selection is shown, so the full view
        // stays empty until the callback runs.
        loadGroupsFromServer();
    }

    public final void submitRemark() {
        // The form is built on a worker thread and then posted on the UI thread, because the
        // LiveData returned by the view model is observed with this activity as owner.
        new Thread() {
            @Override
            public void run() {
                MultipartBody formBody = buildFormBody();
                runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Skips the request if the user left while the form was being built.
                        if (hostActivity.isFinishing()) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        postRemark(formBody);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }.start();
    }
}
