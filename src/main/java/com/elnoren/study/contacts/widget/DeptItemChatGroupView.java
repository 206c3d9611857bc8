/*
 * Draws a department row in chat-group mode, where tapping the row container calls an
 * open-chat-group listener. onFinishInflate binds the child views and reads the current account
 * uid. setDepartmentInfo, setSelect, applySelectedState and the check methods all use those views,
 * so they work only after inflation. The check box is visible only in selection mode, and a
 * contact label is shown per department.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DeptItemChatGroupView extends LinearLayout implements View.OnClickListener{
    public static final int ITEM_TYPE = 0x1;

    /**
     * Parsed from the account uid at inflate time; it stays 0 when that uid is not numeric.
     */
    public int uid;
    public TextView labelView;
    public TextView contactLabel;
    public View itemContainer;
    public TextView nameView;
    public TextView countView;
    public CheckBox checkBox;
    public ContactsDepartmentInfo departmentInfo; //部门信息类
    /**
     * Mirrors the last value given to setSelect.
     */
    public boolean selected = false;

    public Context context;
    public OnOpenChatGroupListener openChatGroupListener;


    public DeptItemChatGroupView(Context context) {
        super(context);
        this.context = context;
    }

    public DeptItemChatGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The argument is inverted against the box. true leaves it unchecked with the unchecked
     * drawable, and false checks it with the member-checked drawable.
     */
    public void applySelectedState(boolean isItemSelected) {
        if (isItemSelected) {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
        } else {
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    public OnOpenChatGroupListener getOnOpenChatGroupListener() {
        return openChatGroupListener;
    }

    /**
     * Registered only on itemContainer in onFinishInflate; without a listener the tap does
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (openChatGroupListener != null) {
            openChatGroupListener.onOpenChatGroup();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(com.elnoren.study.contacts.R.id.itemContainer);
        nameView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_name);
        try {
            uid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException ignored) {

        }
        checkBox = (CheckBox) findViewById(com.elnoren.study.contacts.R.id.cb_selected);
        countView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvCount);
        // Not clickable, so the box never toggles from a tap and its state changes only through
        // code.
        checkBox.setClickable(false);
        labelView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_label);
        contactLabel = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_contact_label);
        // Hidden by default until setDepartmentInfo finds the department marked to show it.
        contactLabel.setVisibility(View.GONE);
        itemContainer.setOnClickListener(this);
    }

    /**
     * Requires a non-null department and an inflated view, since it reads the name and writes to
     * nameView at once.
     */
    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
        String itemName = departmentInfo.getName();
        nameView.setText(itemName);
        if (departmentInfo.isShowContact()) {
            contactLabel.setVisibility(View.VISIBLE);
        } else {
            contactLabel.setVisibility(View.GONE);
        }
    }

    public void setOnOpenChatGroupListener(OnOpenChatGroupListener listener) {
        openChatGroupListener = listener;
    }

    public interface OnOpenChatGroupListener {
        void onOpenChatGroup();
    }

    /**
     * Only the box's visibility changes; its checked state is left as it was.
     */
    public void setSelect(boolean isSelect) {
        this.selected = isSelect;

        if(isSelect) {
            checkBox.setVisibility(VISIBLE);

        } else {
            checkBox.setVisibility(GONE);
        }
    }

}
