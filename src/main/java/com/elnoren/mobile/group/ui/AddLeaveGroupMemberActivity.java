/*
 * Lets the user pick departments from a list and returns the picked ones to the caller as a
 * parcelable list under "selectedDeptItems". On a first launch it shows the departments for the
 * "fid_mu" id. Tapping an unchecked department that has sub-departments opens another instance of
 * this screen in child mode ("isChild" 3), which lists those sub-departments and shows a
 * select-all box. Selections are kept in selectedItems, which is also handed to the adapter and is
 * changed by both list taps and adapter callbacks. A child screen that finishes with data is
 * passed straight up the chain, so the deepest screen's selection reaches the first caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.LieaveItemView;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactDepartmentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择离职部门成员
 */
@NBSInstrumented
public class AddLeaveGroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, DepartmentSelectAdapter.ItemClickListener {

    /**
     * Request code for a nested child-department screen; onActivityResult forwards only results
     * that carry this code.
     */
    public static final int REQUEST_SELECT_CHILD = 65330;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public ListView listView;

    public DepartmentSelectAdapter adapter;

    public ContactDepartmentDao dataManager;

    /**
     * Filled only in top-level mode; in child mode the adapter shows the list from the intent
     * instead.
     */
    public List<ContactsDepartmentInfo> departments = new ArrayList<ContactsDepartmentInfo>();
    /**
     * Children of the most recently tapped department, queried again on each tap. A non-empty
     * result means the tap opens a child screen rather than toggling the row.
     */
    public List<ContactsDepartmentInfo> childItems = new ArrayList<ContactsDepartmentInfo>();
    /**
     * The current selection, returned on Done; its size is the count shown in the Done button
     * label.
     */
    public ArrayList<ContactsDepartmentInfo> selectedItems = new ArrayList<ContactsDepartmentInfo>();
    public View waitProgress;
    /**
     * Read from the "isChild" extra. The value 3 together with a non-empty incoming list selects
     * child mode; any other value loads top-level departments.
     */
    public int childMode = 0;
    public LinearLayout itemContainer;
    public CheckBox selectAllBox;
    public NBSTraceUnit _nbs_trace;
    public String departmentName = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_leave_add_group_member);
        dataManager = ContactDepartmentDao.getInstance(this);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Back ends with RESULT_OK and no data, so a parent screen's onActivityResult sees null data
     * and neither forwards nor finishes itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void initView() {
        itemContainer = (LinearLayout) findViewById(com.elnoren.mobile.R.id.itemContainer);
        titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        leftButton = (Button) findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        listView = (ListView) findViewById(com.elnoren.mobile.R.id.lv_listview);
        listView.setOnItemClickListener(this);
        waitProgress = findViewById(com.elnoren.mobile.R.id.pbWait);
        waitProgress.setVisibility(View.GONE);
        selectAllBox = (CheckBox) findViewById(com.elnoren.mobile.R.id.btnAllSel);
        selectAllBox.setVisibility(View.GONE);
        selectAllBox.setOnClickListener(this);
    }

    /**
     * Drops the first selected entry whose id equals the given department's id, then refreshes the
     * Done count. Ids are compared with equals, so a different object with the same id also
     * matches; null does nothing.
     */
    public final void removeSelected(ContactsDepartmentInfo mDepartmentItemInfo) {
        if (mDepartmentItemInfo == null) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            String fid = selectedItems.get(i).getId();
            if (mDepartmentItemInfo.getId().equals(fid)) {
                selectedItems.remove(i);
                break;
            }
        }
        updateDoneButton();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        // With nothing selected, a toast asks for at least one department and the screen stays
        // open; otherwise the whole selection is returned.
        if (i == com.elnoren.mobile.R.id.btnRight) {
            if (selectedItems == null || selectedItems.size() <= 0) {
                CxToast.makeText(this, "请至少选择一个部门!").show();
            } else {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (i == com.elnoren.mobile.R.id.btnLeft) {
            // The left button behaves like back: RESULT_OK without data.
            setResult(RESULT_OK);
            finish();
        } else if (i == com.elnoren.mobile.R.id.btnAllSel) {
            // The adapter applies the change to its items, the box label follows the new state,
            // and the Done count is then recounted from selectedItems.
            if (selectAllBox.isChecked()) {
                adapter.addSelected();
                updateSelectAll(true);
            } else {
                adapter.removeSelected();
                updateSelectAll(false);
            }
            updateDoneButton();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick3(int position, final LieaveItemView views) {
        ContactsDepartmentInfo mDepartmentInfo = views.getDepartmentInfo();
        if (!views.isChecked()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                String fid = selectedItems.get(i).getId();
                if (mDepartmentInfo.getId().equals(fid)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            selectedItems.add(mDepartmentInfo);
        }
        updateDoneButton();
    }

    public final void initData() {
        titleView.setText(getString(com.elnoren.study.contacts.R.string.pcenter_contents_selectcontants));
        updateDoneButton();
        // In child mode the parent supplies "DeptItemsData", "isChild" 3 and "departmentName"; a
        // top-level launch supplies "fid_mu" instead.
        List<ContactsDepartmentInfo> items = getIntent().getParcelableArrayListExtra("DeptItemsData");
        String fid_mu = getIntent().getStringExtra("fid_mu");
        childMode = getIntent().getIntExtra("isChild", 0);
        // Child mode needs both a non-empty list and mode 3; an empty child list falls back to the
        // top-level query.
        if (items != null && items.size() > 0 && childMode == 3) {
            //显示子节点数据
            updateSelectAll(false);
            selectAllBox.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
            departmentName = getIntent().getStringExtra("departmentName");
            titleView.setText("" + departmentName);
            adapter = new DepartmentSelectAdapter(AddLeaveGroupMemberActivity.this, items);
        } else {
            departments = dataManager.queryTopLevelByFid(true, fid_mu);//只加载当前部门
            adapter = new DepartmentSelectAdapter(AddLeaveGroupMemberActivity.this, departments);
        }
        adapter.setItemClickListener(this);
        adapter.setSelectedItems(selectedItems);
        listView.setAdapter(adapter);
    }

    /**
     * Counts the selected entries and appends the count in parentheses to the done string. For
     * example, with two selected the label ends in "(2)". A null list leaves the label unchanged.
     */
    public final void updateDoneButton() {
        if (selectedItems == null)
            return;
        int size = 0;
        for (ContactsDepartmentInfo contactsDepartmentInfo : selectedItems) {
            size++;
        }
        String done = this.getString(com.elnoren.mobile.R.string.comment_done) + "(" + size + ")";
        rightButton.setText(done);
    }

    /**
     * setChecked does not raise the click listener, so calling this never loops back into onClick;
     * the label is switched together with the checked state.
     */
    public final void updateSelectAll(boolean selAll) {
        if (selAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object object = adapter.getItem(position);
        if (object instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo mDepartmentInfo = (ContactsDepartmentInfo) object;
            // Children are looked up on every tap, so the branch below always uses the current
            // data for that department.
            childItems = dataManager.queryByPid(mDepartmentInfo.getId()); //去子节点数据

            CheckBox checkBox = (CheckBox) view.findViewById(com.elnoren.mobile.R.id.cb_selected);
            // Department with children: tapping it while checked unchecks and deselects it, while
            // tapping it unchecked opens a child screen listing its sub-departments instead of
            // checking it. For example, a department with two sub-departments opens a screen that
            // lists those two.
            if (childItems.size() > 0) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    removeSelected(mDepartmentInfo);// 取消选中,从selectedItems中移除
                } else {
                    Intent intent = new Intent(AddLeaveGroupMemberActivity.this, AddLeaveGroupMemberActivity.class);
                    intent.putExtra("isChild", 3);
                    intent.putExtra("departmentName", "" + mDepartmentInfo.getName());
                    intent.putParcelableArrayListExtra("DeptItemsData", (ArrayList<? extends Parcelable>) childItems);
                    startActivityForResult(intent, REQUEST_SELECT_CHILD);
                }

            } else {
                // A leaf department simply toggles: checking it appends it and refreshes the
                // count, and unchecking it removes it by id.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    removeSelected(mDepartmentInfo);// 取消选中,从selectedItems中移除
                } else {
                    checkBox.setChecked(true);
                    selectedItems.add(mDepartmentInfo);// 添加到selectdItems中去
                    updateDoneButton();
                }
            }

        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a child screen that returned data through its Done button is forwarded: this screen
        // returns that same intent and closes, and each parent level repeats this. Back or the
        // left button return no data and leave this screen open.
        if (requestCode == REQUEST_SELECT_CHILD && resultCode == RESULT_OK && data != null) {
            setResult(resultCode, data);
            finish();
        }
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
}
