/*
 * Shows a bottom popup that lists a course's task groups, with a header row that opens the class
 * list and a footer where the name of a new group can be typed. The current choice lives in
 * selectedGroup. editingGroup is a placeholder with id -1 that stands for the typed group, and the
 * adapter draws check marks by calling isGroupChecked. Callers set the course before loadGroups,
 * which fills the list and then calls loadGroupList to fetch the saved choice. Confirm either
 * saves the chosen group through requestGroupAction and reports it to the callback, or first
 * creates the typed group through saveGroupName and handleCreateResult.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net2.Resource2;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassGroupPopup {
    /**
     * TYPE_LOADED is the type loadGroups uses when fetching the saved choice. TYPE_DEFAULT equals
     * the literal 0 that requestGroupAction is given when saving a choice.
     */
    public static final int TYPE_LOADED = 1;
    public static final int TYPE_DEFAULT = 0;
    public LoaderManager loaderManager;

    /**
     * Receives the group confirmed by the user, clicks on the header's class list row, and every
     * dismissal of the popup.
     */
    public interface GroupPopupCallback {
        void onGroupSelected(TaskGroup group);

        void onClassListClick();

        void onPopupDismiss();
    }

    public View classListRow;
    public SwipeRecyclerView recyclerView;
    public EditText groupNameInput;
    public CheckBox selectAllBox;
    public TextView arrowView;
    public PopupWindow popupWindow;
    public Course course;
    public ClassSettingGroupListAdapter adapter;
    public GroupPopupCallback callback;
    public Button confirmButton;
    /**
     * Created lazily with id -1 on the first footer touch or checkbox change, then reused, so
     * every footer selection points at the same object.
     */
    public TaskGroup editingGroup;
    /**
     * Null until loadGroups finds at least one group or the footer is touched; while it is null,
     * clicks on confirm and on the empty area do nothing.
     */
    public TaskGroup selectedGroup;
    /**
     * True while the footer input is the active choice; the scroll listener uses it to hand focus
     * back to the input.
     */
    public boolean isEditing = false;
    /**
     * The same list instance is handed to adapter.setTaskGroups. loadGroups clears and refills it,
     * and handleCreateResult appends to it.
     */
    public List<TaskGroup> groups = new ArrayList<>();
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (editingGroup == null) {
                        editingGroup = new TaskGroup();
                        editingGroup.setId(-1);
                    }
                    updateConfirmButton(groupNameInput.getText());
                    selectedGroup = editingGroup;
                    adapter.notifyDataSetChanged();
                    // Checking the box also runs the footer checkbox listener, which selects
                    // editingGroup again and refreshes the confirm state.
                    selectAllBox.setChecked(true);
                    groupNameInput.setCursorVisible(true);
                    groupNameInput.setSelection(groupNameInput.length());
                    groupNameInput.requestFocus();
                    ImageLoader2.showSoftInput(activity, groupNameInput);
                    isEditing = true;
                    break;
            }
            return false;
        }
    };

    /**
     * Launches SelectClassFragment through FragmentLauncher with bundle as its arguments, so the
     * result is tied to requestCode.
     */
    public static void launchSelectClass(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, SelectClassFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragmentForResult(context, SelectClassFragment.class, bundle, requestCode);
    }

    /**
     * All views and the popup window are built here, but nothing appears until show is called.
     */
    public ClassGroupPopup(Activity context) {
        initView(context);
        this.activity = context;
    }

    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    public void setCallback(GroupPopupCallback callback) {
        this.callback = callback;
    }

    public void setClassListVisibility(int visibility) {
        classListRow.setVisibility(visibility);
    }

    /**
     * Builds the footer. Checking the box selects editingGroup, and whenever the selection is the
     * placeholder (id -1) the box is forced back to checked. Only a click on a listed group can
     * leave it unchecked, because that click moves the selection first.
     */
    public final View createFooter(Context context) {
        View footerView = LayoutInflater.from(context).inflate(R.layout.class_activity_setting_footer, recyclerView, false);
        groupNameInput = (EditText) footerView.findViewById(R.id.etInputGroup);
        selectAllBox = (CheckBox) footerView.findViewById(R.id.cb_selector);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (editingGroup == null) {
                    editingGroup = new TaskGroup();
                    editingGroup.setId(-1);
                }
                if (isChecked)
                    selectedGroup = editingGroup;
                if (selectedGroup != null && selectedGroup.getId() == -1) {
                    // CompoundButton notifies only on a real change, so re-checking an already
                    // checked box does not loop. If the user unchecks the box, it flips back and
                    // the listener runs once more with true.
                    selectAllBox.setChecked(true);
                    adapter.notifyDataSetChanged();
                }
                updateConfirmButton(groupNameInput.getText());
            }
        });
        groupNameInput.setClickable(true);
        groupNameInput.setOnTouchListener(touchListener);

        // Only afterTextChanged is used: confirm is enabled exactly when the typed text is
        // non-empty.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton(s);
            }
        };
        groupNameInput.addTextChangedListener(textWatcher);
        return footerView;
    }

    /**
     * Builds the header: arrowView later shows the class count, and clicks on the class list row
     * are forwarded to the callback if one is set.
     */
    public final View createHeader(Context context) {

        View headerView = LayoutInflater.from(context).inflate(R.layout.class_activity_setting_header, recyclerView, false);
        arrowView = (TextView) headerView.findViewById(R.id.tvArrow);
        classListRow = headerView.findViewById(R.id.rl2ClassList);
        classListRow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Instrumentation enter and exit calls wrap the click body.
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (callback != null) {
                            callback.onClassListClick();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        return headerView;
    }

    public Activity activity;

    /**
     * The layout is inflated without a parent. Both emptyView and btnOk share one
     * ButtonClickListener type, which branches on view id. The header and footer are created
     * before the adapter, so groupNameInput and selectAllBox already exist when the adapter's
     * click callbacks run.
     */
    public void initView(Context context) {
        View reportView = LayoutInflater.from(context).inflate(R.layout.pw_activity_setting, null);
        reportView.findViewById(R.id.emptyView).setOnClickListener(new ButtonClickListener());

        progressBar = reportView.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) reportView.findViewById(R.id.rvGroup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        confirmButton = (Button) reportView.findViewById(R.id.btnOk);
        confirmButton.setOnClickListener(new ButtonClickListener());
        //处理header
        View header = createHeader(context);
        recyclerView.addHeaderView(header);
        //处理footer
        View footer = createFooter(context);
        recyclerView.addFooterView(footer);

        adapter = new ClassSettingGroupListAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new ClassSettingGroupListAdapter.ClickListener() {

            @Override
            public void onGroupClick(int index, TaskGroup group) {
                selectedGroup = group;
                adapter.notifyDataSetChanged();
                groupNameInput.setCursorVisible(false);
                // This fires the footer listener. Because selectedGroup now holds a listed id
                // rather than -1, the box stays unchecked, but updateConfirmButton runs on the
                // input text and disables confirm when it is empty. The two lines below then
                // enable it again.
                selectAllBox.setChecked(false);
                ImageLoader2.hideSoftInput(activity, groupNameInput);
                isEditing = false;
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.btn_blue_bg);
            }

            @Override
            public boolean isGroupChecked(TaskGroup taskGroup) {
                return selectedGroup.getId() == taskGroup.getId();
            }

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling settles while the footer is being edited, focus returns to the
                // name input.
                if (isEditing && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    groupNameInput.requestFocus();
                }
            }
        });


        // Full width, wrapped height, with a background drawable made from trans_50. It is
        // focusable so the input can take the keyboard, a touch outside dismisses it, and every
        // dismissal is reported to the callback.
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.trans_50));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        // 设置点击空白处回收掉pop
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onPopupDismiss();
                }
            }
        });
        popupWindow.setContentView(reportView);

    }

    /**
     * Only length is checked, so text made of spaces still enables confirm. Such a name is trimmed
     * and rejected when confirm is clicked.
     */
    public final void updateConfirmButton(Editable editable) {
        if (editable.length() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.btn_blue_bg);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.btn_blue_b2e0ff_xml);
        }
    }

    /**
     * A count of 3 shows "3"; zero or a negative count shows the no_class_choose text.
     */
    public void setClassCount(int count) {
        if (count > 0) {
            arrowView.setText(count + "");
        } else {
            arrowView.setText(R.string.no_class_choose);
        }

    }

    /**
     * Anchored to the bottom of parentView's window. It is registered with PopupManager only when
     * it actually opens, so repeat calls while it is showing do nothing.
     */
    public void show(View parentView) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(popupWindow);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public View progressBar;

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            if (selectedGroup == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (view.getId() == R.id.btnOk) {
                // id -1 marks a new group to be created from the typed name
                if (selectedGroup.getId() == -1) {
                    // The name is trimmed, so input of only spaces shows the group_name_not_null
                    // toast and the popup stays open.
                    String groupName = groupNameInput.getText().toString().trim();
                    if (StringUtils3.isBlank(groupName)) {
                        CxToast.makeTextRes(activity, R.string.group_name_not_null).show();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    saveGroupName(groupName);
                } else {
                    // For a listed group, the save request is only queued, and the callback fires
                    // at once without waiting for the reply. The popup is dismissed here only when
                    // a callback is set.
                    requestGroupAction(0);
                    if (callback != null) {
                        callback.onGroupSelected(selectedGroup);
                        dismiss();
                    }
                }
            } else if (view.getId() == R.id.emptyView) {
                dismiss();
            }

            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Status 1 means the group was created. The new group is stored in ClassTaskManager and added
     * to the list, then selected and saved as if it had been picked. Any other status shows the
     * server's message.
     */
    public final void handleCreateResult(Result result) {
        int status = result.getStatus();
        if (status == 1) {
            TaskGroup taskGroup = (TaskGroup) result.getData();
            ClassTaskManager.getInstance(activity).addTaskGroup(taskGroup);
            adapter.addTaskGroup(taskGroup);
            selectedGroup = taskGroup;
            adapter.notifyDataSetChanged();
            groups.add(taskGroup);
            requestGroupAction(0);
            if (this.callback != null) {
                callback.onGroupSelected(selectedGroup);
                dismiss();
            }
            // The selection now has a real id, so unchecking here does not trigger the footer
            // listener's re-check.
            selectAllBox.setChecked(false);
        } else {
            String errorMsg = result.getMessage();
            CxToast.makeText(activity, errorMsg).show();
        }
    }

    /**
     * On status 1 the data is the saved group id as a string, compared against id + "" (id 42
     * matches "42"). If nothing matches, the current selection stays, and the list is redrawn
     * either way.
     */
    public final void handleSelectResult(Result result) {
        int status = result.getStatus();
        if (status == 1) {
            //reload select
            String id = (String) result.getData();
            List<TaskGroup> currentGroups = adapter.getTaskGroups();
            for (int i = 0; i < currentGroups.size(); i++) {
                if (StringUtils3.isEqual(currentGroups.get(i).getId() + "", id)) {
                    selectedGroup = currentGroups.get(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs course and selectedGroup to be set. It sends the selected id with the given type and
     * only shows and hides the progress bar; the reply is not read.
     */
    public final void requestGroupAction(int type) {
        progressBar.setVisibility(View.VISIBLE);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        long groupId = selectedGroup.getId();
        String actionUrl = ApiUrls.buildSavePlanIdUrl(type, course.id, puid, groupId);
        CourseApi.getInstance().fetchByUrlRaw(actionUrl).enqueue(new Callback<Result>() {
            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public final void loadGroupList(int type) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Uses the same URL builder with group id 0, since this reads the saved choice rather than
        // writing one. Failures are silent.
        String actionUrl = ApiUrls.buildSavePlanIdUrl(type, course.id, puid, 0);
        CourseApi.getInstance().fetchByUrl(actionUrl).enqueue(new Callback<Result>() {
            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    Result result = response.body();
                    if (result != null) {
                        handleSelectResult(result);
                    }
                }
            }
        });
    }

    /**
     * Needs course to be set. The progress bar is hidden on every outcome, and only a successful
     * reply with a body reaches handleCreateResult.
     */
    public final void saveGroupName(String groupName) {
        progressBar.setVisibility(View.VISIBLE);
        CourseApi.getInstance().submitCourseName(groupName, course.id).enqueue(new Callback<Result>() {
            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "").show();
            }

            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        handleCreateResult(response.body());
                    }
                } else {
                    CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "").show();
                }
            }
        });
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void loadGroups(final Context context) {
        // observeForever has no lifecycle owner, so this observer runs again on every later
        // emission of the returned data. States that are neither success nor error are ignored.
        CourseApi.getInstance().getTaskGroups(course.id).observeForever(new Observer<Resource2<TaskGroupResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TaskGroupResponse> apiResponse) {
                if (apiResponse.isSuccess()) {
                    // The server list is used only when the result code is 1 and data is present.
                    // Any other successful reply falls back to the groups cached in
                    // ClassTaskManager, as does an error.
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        if (apiResponse.data.getData() != null && apiResponse.data.getData() != null) {
                            List<TaskGroup> list = apiResponse.data.getData();
                            // Clearing and refilling keeps the same list instance the adapter was
                            // given.
                            groups.clear();
                            groups.addAll(list);
                            if (groups != null && !groups.isEmpty()) {
                                // The first group is selected by default; the saved choice fetched
                                // by loadGroupList may replace it later.
                                selectedGroup = groups.get(0);
                            }
                            adapter.setTaskGroups(groups);
                            adapter.notifyDataSetChanged();
                            loadGroupList(TYPE_LOADED);
                        }
                    } else {
                        List<TaskGroup> list = ClassTaskManager.getInstance(activity).getTaskGroups();
                        groups.clear();
                        groups.addAll(list);
                        if (groups != null && !groups.isEmpty()) {
                            selectedGroup = groups.get(0);
                        }
                        adapter.setTaskGroups(groups);
                        adapter.notifyDataSetChanged();
                        loadGroupList(TYPE_LOADED);
                    }
                } else if (apiResponse.isError()) {
                    List<TaskGroup> list = ClassTaskManager.getInstance(activity).getTaskGroups();
                    groups.clear();
                    groups.addAll(list);
                    if (groups != null && !groups.isEmpty()) {
                        selectedGroup = groups.get(0);
                    }
                    adapter.setTaskGroups(groups);
                    adapter.notifyDataSetChanged();
                    loadGroupList(TYPE_LOADED);
                }
            }
        });
    }
}
