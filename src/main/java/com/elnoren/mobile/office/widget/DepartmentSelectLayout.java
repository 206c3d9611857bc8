/*
 * Shows the current department name and, when tapped, a single-column text picker of department
 * names. The names come from the list given to setDepartments, or from one default placeholder
 * when that list is empty. A pick updates the label and reports a department id, found by matching
 * the picked name back to the list. departmentId serves both as a fallback set through
 * setDepartmentID and as a cache of the last match.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.DepartmentBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.pickerview.TextPickerView;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 部门选择布局
 */
@NBSInstrumented
public class DepartmentSelectLayout extends LinearLayout implements View.OnClickListener {
    public TextView departmentText;
    public OnDepartmentSelectListener departmentSelectListener;
    /**
     * Starts as an empty list, so calls made before setDepartments take the empty-list branches in
     * getDepartmentList and findDepartmentId.
     */
    public List<DepartmentBean> departments = new ArrayList<>();
    /**
     * Defaults to 0; it is overwritten by setDepartmentID and by each successful name match in
     * findDepartmentId.
     */
    public int departmentId;


    public interface OnDepartmentSelectListener {
        void onDepartmentSelected(int id);
    }

    public DepartmentSelectLayout(Context context) {
        this(context, null);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.item_department_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        departmentText = findViewById(R.id.chooseDepartmentTv);
        departmentText.setOnClickListener(this);
    }

    /**
     * Needs at least one entry, because the first name goes straight into the label; departmentId
     * is not changed here. Returns this for chaining.
     */
    public DepartmentSelectLayout setDepartments(List<DepartmentBean> departments) {
        this.departments = departments;
        departmentText.setText(departments.get(0).getName());
        return this;
    }

    public void setText(String name) {
        departmentText.setText(name);
    }

    public void setDepartmentID(int departmentID) {
        this.departmentId = departmentID;
    }

    public int getDepartmentID() {
        return departmentId;
    }

    public void setOnDepartmentSelectListener(OnDepartmentSelectListener listener) {
        this.departmentSelectListener = listener;
    }

    public final void showDepartmentPicker() {
        // The picker is built with index 0 on every open, not with the name currently shown; the
        // items are read from getDepartmentList at the moment of the tap, so a later
        // setDepartments call takes effect on the next open.
        TextPickerView.TextPickerBuilder builder = new TextPickerView.TextPickerBuilder(getContext(), this::onDepartmentPicked)
                .setCyclic(false)
                .setSelectedIndex(0)
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(false)
                .setDialog(false)
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setItems(getDepartmentList());
        TextPickerView pickerView = builder.build();
        pickerView.show();
    }

    private List<String> getDepartmentList() {
        List<String> list = new ArrayList<>();
        // The placeholder is added first and kept only when the list is empty; otherwise it is
        // cleared and replaced by every department name in list order.
        list.add(getResources().getString(R.string.default_department));
        if (CollectionUtils.isEmpty(departments)) {
            return list;
        }
        list.clear();
        for (DepartmentBean department : departments) {
            list.add(department.getName());
        }
        return list;
    }

    private void onDepartmentPicked(String departmentName, int position) {
        // An empty name leaves both the label and the listener untouched.
        if (StringUtils3.isEmpty(departmentName)) {
            return;
        }
        departmentText.setText(departmentName);
        if (this.departmentSelectListener != null) {
            this.departmentSelectListener.onDepartmentSelected(findDepartmentId(departmentName));
        }
    }

    /**
     * Matches names ignoring case and stops at the first hit, so duplicate names resolve to the
     * earliest entry. With no match or an empty list it returns departmentId unchanged; picking
     * the placeholder on an empty list reports whatever setDepartmentID stored, which is 0 by
     * default.
     */
    public final int findDepartmentId(String departmentName) {
        if (CollectionUtils.isEmpty(departments)) {
            return departmentId;
        }
        for (int i = 0; i < departments.size(); i++) {
            DepartmentBean department = departments.get(i);
            if (department.getName().equalsIgnoreCase(departmentName)) {
                departmentId = department.getId();
                break;
            }
        }
        return departmentId;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the department label is registered with this listener.
        if (v == departmentText) {
            showDepartmentPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
