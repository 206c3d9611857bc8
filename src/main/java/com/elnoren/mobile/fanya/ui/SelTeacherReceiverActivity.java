/*
 * Lets the user pick teachers of a course as receivers and hands the picked list back to the
 * screen that launched it. onCreate reads the course id and any earlier selection from the
 * launching intent, builds the views, then requests the course's teachers over HTTP. The response
 * body is turned into a ResponseData by a converter and delivered to an observer tied to this
 * activity, which fills allTeachers. The selection lives in selectedTeachers and is matched by
 * puid. The adapter asks selectionListener whether each row is selected and reports checkbox
 * changes back, and each change refreshes the buttons through updateButtons.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api2.ApiUrls;
import app.content.GsonHolder;
import app.http.ApiResponse;
import app.http.NetworkClient;
import app.http.ResponseBodyConverter;

import com.elnoren.android.cxhttp.ResponseData;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.coursebean.StudentClassMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import errors.ErrorCodes;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class SelTeacherReceiverActivity extends BaseActivity {

    public View     loadingView;
    public TextView titleView;
    public Button   leftButton;
    public Button   confirmButton;
    public Button   selectAllButton;

    public SwipeRecyclerView   teacherList;
    public ContactPersonAdapter adapter;
    /**
     * Current selection, matched by puid rather than object identity; seeded from the intent and
     * returned as the result. finishWithSelection casts it to ArrayList, so it must stay an
     * ArrayList instance.
     */
    public List<ContactPersonInfo> selectedTeachers = new ArrayList<>();
    // 所有的老师列表
    public List<ContactPersonInfo> allTeachers      = new ArrayList<>();
    public String     courseId;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver_teacher);
        // Only used to build the request URL in loadTeachers.
        courseId = getIntent().getStringExtra("courseId");
        ArrayList<ContactPersonInfo> items =
                getIntent().getParcelableArrayListExtra("selectedItems");
        // Null when the caller passed no earlier selection; the list then starts empty.
        if (items != null) {
            selectedTeachers.addAll(items);
        }
        // initView has to run first, because loadTeachers and updateButtons use the views it looks
        // up, loadingView among them.
        initView();
        loadTeachers();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * A row click only flips the row's checkbox and leaves selectedTeachers untouched; a row
     * without a cb_selected view ignores the click.
     */
    public OnItemClickListener itemClickListener = (itemView, position) -> {
        CheckBox cbSelected = itemView.findViewById(R.id.cb_selected);
        if (cbSelected != null) {
            cbSelected.setChecked(!cbSelected.isChecked());
        }
    };

    /**
     * Bridges the adapter and the selection list: the adapter asks it whether a row is checked,
     * and it is told when a checkbox changes.
     */
    public ContactPersonAdapter.OnItemOperationListener selectionListener = new ContactPersonAdapter.OnItemOperationListener() {
        @Override
        public boolean isContactSelected(ContactPersonInfo contactPersonInfo) {
            return hasSelectedTeacher(contactPersonInfo);
        }


        @Override
        public void onContactCheckChanged(boolean isChecked, ContactPersonInfo item) {
            // Adding does not check whether the puid is already present.
            if (isChecked) {
                selectedTeachers.add(item);
                // RecyclerView throws an IllegalStateException if notifyDataSetChanged is called
                // while it is computing a layout, so the refresh is skipped when the change
                // arrives during a bind or layout pass.
                if (!teacherList.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                removeSelectedTeacher(item);
            }
            updateButtons();
        }
    };


    /**
     * Shared by the back, confirm and select-all buttons, told apart by view id.
     */
    public View.OnClickListener clickListener = view -> {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        }
        else if (id == R.id.btnRight) {
            finishWithSelection();
        }
        else if (id == R.id.btnLeft2) {
            // Toggles on counts alone. With 3 teachers and 3 selected the selection is cleared;
            // with 1 of 3 selected it becomes all 3. Clearing before addAll keeps entries that
            // were already selected from appearing twice.
            if (checkAllSelected()) {
                selectedTeachers.clear();
                adapter.notifyDataSetChanged();
            }
            else {
                selectedTeachers.clear();
                selectedTeachers.addAll(allTeachers);
                adapter.notifyDataSetChanged();
            }
            updateButtons();
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    /**
     * hasSelectedTeacher:是否已经在选中列表中
     */
    public final boolean hasSelectedTeacher(ContactPersonInfo teacherInfo) {
        // Linear scan comparing puids with StringUtils3.isEqual, so an entry from the intent and
        // the same teacher freshly loaded from the server count as one.
        if (selectedTeachers != null) {
            for (ContactPersonInfo teacher : selectedTeachers) {
                if (StringUtils3.isEqual(teacherInfo.getPuid(), teacher.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * finishWithSelection:返回选中的教师 .
     */
    public final void finishWithSelection() {
        // The result uses the same "selectedItems" key that onCreate reads, so the caller can pass
        // the result back in on the next launch.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", (ArrayList<ContactPersonInfo>) selectedTeachers);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * checkAllSelected:是否全选 .
     */
    public final boolean checkAllSelected() {
        // Compares sizes only, not contents. With no teachers loaded and none selected it returns
        // true, so the select-all button shows the cancel-select-all text.
        return (selectedTeachers.size() == allTeachers.size());
    }

    /**
     * loadTeachers:加载所有教师 .
     */
    public final void loadTeachers() {
        // Used inside the converter to turn exceptions into error text.
        final Context context = getApplicationContext();
        // Shown here and hidden by the observer on every outcome, success or failure.
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.teacherNoticeUrl(courseId);
        NetworkClient.newHttpRequest(url)
                .get()
                .execute().asParsedLiveData(new ResponseBodyConverter<ResponseData<List<ContactPersonInfo>>>() {
                    @Override
                    public ResponseData<List<ContactPersonInfo>> convert(@NonNull ResponseBody body) throws IOException {
                        ResponseData<List<ContactPersonInfo>> response;
                        try {
                            JSONObject json = new JSONObject(body.string());
                            int status = json.optInt("result");
                            // A result of 1 means success; any other value becomes a ResponseData
                            // carrying that status and the server's errorMessage.
                            if (status == 1) {
                                List<ContactPersonInfo> teacherInfos = new ArrayList<>();
                                JSONArray data = json.optJSONArray("data");
                                // A missing data array still counts as success and gives an empty
                                // teacher list.
                                if (data != null) {
                                    List<StudentClassMember> courseNoticeCCPersons =
                                            GsonHolder.gson().fromJson(data.toString(), new TypeToken<List<StudentClassMember>>() {
                                            }.getType());
                                    // Maps each StudentClassMember into the contact type the
                                    // adapter shows: uid becomes puid, img becomes pic, and
                                    // loginName becomes schoolname.
                                    for (StudentClassMember info : courseNoticeCCPersons) {
                                        ContactPersonInfo item = new ContactPersonInfo();
                                        item.setName(info.getName());
                                        item.setPuid(info.getUid());
                                        item.setPic(info.getImg());
                                        item.setSchoolname(info.getLoginName());
                                        teacherInfos.add(item);
                                    }
                                }
                                response = new ResponseData<>(1, teacherInfos);
                            }
                            else {
                                String message = json.optString("errorMessage");
                                response = new ResponseData<>(status, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            final String err = ErrorCodes.getErrorMessage(context, e);
                            response = new ResponseData<>(err);
                        }
                        return response;
                    }
                })
                .observe(this, (ApiResponse<ResponseData<List<ContactPersonInfo>>> response) -> {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        ResponseData<List<ContactPersonInfo>> body = response.getBody();
                        // On success allTeachers is replaced, but selectedTeachers is left as is,
                        // so selections passed in by the caller stay checked when their puid
                        // matches.
                        if (body.status == 1) {
                            List<ContactPersonInfo> teachers = body.data;
                            allTeachers.clear();
                            allTeachers.addAll(teachers);
                            adapter.notifyDataSetChanged();
                            updateButtons();
                        }
                        else {
                            CxToast.makeText(SelTeacherReceiverActivity.this, body.message).show();
                        }
                    }
                    else {
                        String message = ErrorCodes.getErrorMessage(SelTeacherReceiverActivity.this,
                                response.getError());
                        CxToast.makeText(SelTeacherReceiverActivity.this, message).show();
                    }
                });
    }

    /**
     * removeSelectedTeacher:移除选中的教师 .
     */
    public final void removeSelectedTeacher(ContactPersonInfo teacherInfo) {
        // Removes only the first entry with a matching puid and then stops.
        Iterator<ContactPersonInfo> it = selectedTeachers.iterator();
        while (it.hasNext()) {
            ContactPersonInfo teacher = it.next();
            if (StringUtils3.isEqual(teacherInfo.getPuid(), teacher.getPuid())) {
                it.remove();
                return;
            }
        }
    }


    /**
     * Looks up the views and wires the three buttons to clickListener. It then builds the adapter
     * over allTeachers and gives the adapter selectionListener.
     */
    public final void initView() {
        loadingView = findViewById(R.id.loading_view);

        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        selectAllButton = findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(clickListener);

        confirmButton = findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(clickListener);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText("教师团队");

        teacherList = findViewById(R.id.rv_teacher);
        teacherList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactPersonAdapter(allTeachers, this);
        teacherList.setOnItemClickListener(itemClickListener);
        teacherList.setAdapter(adapter);
        adapter.setOnItemOperationListener(selectionListener);
        // Called while allTeachers is still empty, so the select-all button starts hidden until
        // the load fills the list.
        updateButtons();
    }


    /**
     * updateButtons:更新按钮的文字、颜色和可见性 .
     */
    public final void updateButtons() {
        // Derives every button state from the two lists. For example, with 5 teachers and 2
        // selected, confirm shows the btn_ok text followed by "(2)" in blue, and select-all shows
        // select_all. With none selected, confirm shows plain btn_ok in gray.
        selectAllButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        confirmButton.setVisibility(View.VISIBLE);
        if (allTeachers.isEmpty()) {
            selectAllButton.setVisibility(View.GONE);
        }
        else {
            selectAllButton.setVisibility(View.VISIBLE);
        }
        if (selectedTeachers.isEmpty()) {
            confirmButton.setText(getResources().getString(R.string.btn_ok));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_999999));
        }
        else {
            confirmButton.setText(getResources().getString(R.string.btn_ok)
                    + "("
                    + selectedTeachers.size()
                    + ")");
            confirmButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        }
        if (checkAllSelected()) {
            selectAllButton.setText(getResources().getString(com.gartetor.R.string.public_cancel_select_all));
        }
        else {
            selectAllButton.setText(getResources().getString(R.string.select_all));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The lifecycle overrides below wrap each super call in NBS instrumentation calls. onStart
        // reports the start before calling super.
        NBSApplicationStateMonitor.getInstance()
                .activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        // Reports the stop before calling super.
        NBSApplicationStateMonitor.getInstance()
                .activityStopped(this.getClass().getName());
        super.onStop();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Records the gesture, then dispatches the touch event as usual.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
