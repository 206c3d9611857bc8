/*
 * Draws a department row on the contacts home list. The name is highlighted against the host's
 * search keyword, and the row records whether the current user may delete a custom department. The
 * updateMargins methods shift the row container's right edge by the widths of the action buttons
 * shown. onClick opens the person screen for the bound department. Child views and the user uid
 * are bound in onFinishInflate, so the binding methods need inflation first.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DeptItemHomeView extends LinearLayout implements View.OnClickListener {
    /**
     * Parsed once at inflate, stays 0 for a non-numeric uid, and is compared with the creator id
     * to allow deletion.
     */
    public int uid;
    public View itemContainer;
    public TextView nameView;
    public TextView countView;
    public CheckBox checkBox;
    public ContactsDepartmentInfo departmentInfo; //部门信息类
    /**
     * Stored by bindDepartment only; setDepartmentInfo leaves it unchanged.
     */
    public boolean choiceMode = false;
    public boolean selected = false;
    /**
     * Both widths are in dp and are converted to pixels only in updateMargins and
     * updateMarginsForLevel.
     */
    public int editBtnWidth = 70;
    public int delBtnWidth = 56;
    public Context context;

    public DeptItemHomeView(Context context) {
        super(context);
        this.context = context;
    }

    public DeptItemHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * true leaves the box unchecked with the unchecked drawable, and false checks it with the
     * member-checked drawable.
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

    /**
     * Same as setDepartmentInfo but also records choiceMode. The delete flag is written onto the
     * department object itself, so anyone else holding that object sees it too.
     */
    public void bindDepartment(ContactsDepartmentInfo department, boolean choiceModel) {
        departmentInfo = department;
        choiceMode = choiceModel;

        String name = department.getName();
        // 高亮显示
        if (getContext() instanceof KeywordProvider) {
            SpannableStringBuilder ssb = TextHighlightUtils.highlight(name, ((KeywordProvider) getContext()).getKeyword());
            nameView.setText(ssb);
        } else {
            nameView.setText(name);
        }
        // Deletable only for custom departments (custom == 1) created by the uid read at inflate.
        if (department.getCustom() == 1 && department.getCreatorid() == uid) {
            setCanDelete(true);
        } else {
            setCanDelete(false);
        }
    }

    /**
     * Sums the dp widths of the shown buttons and sets the negative of that, in pixels, as the
     * container's right margin. Example: all three shown gives 56+56+70+56 = 238 dp. With all
     * false the total is 0, so the margin ends at 0.
     */
    public void updateMargins(boolean showEditBtn, boolean showDelBtn, boolean showCreateGroupBtn) {
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int marginRight = 0;
        if (showCreateGroupBtn) {
            marginRight = marginRight + delBtnWidth + delBtnWidth;
        }
        if (showEditBtn) {
            marginRight += editBtnWidth;
        } else {
            mp.rightMargin = 0;
        }
        if (showDelBtn) {
            marginRight += delBtnWidth;
        } else {
            mp.rightMargin = 0;
        }
        mp.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), marginRight);
        itemContainer.setLayoutParams(mp);
    }

    /**
     * Works like updateMargins but picks the base by level when the create button is hidden. Level
     * 1 adds nothing and any other level adds two edit widths. Example: no create button, level 2,
     * edit shown, delete hidden gives 140+70 = 210 dp.
     */
    public void updateMarginsForLevel(boolean showEditBtn, boolean showDelBtn, boolean showCreateGroupBtn, int levelId) {
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int marginRight = 0;
        if (showCreateGroupBtn) {
            marginRight += delBtnWidth + delBtnWidth;
        } else if (levelId == 1) {
            marginRight += 0;
        } else {
            marginRight = marginRight + editBtnWidth + editBtnWidth;
        }
        if (showEditBtn) {
            marginRight += editBtnWidth;
        } else {
            mp.rightMargin = 0;
        }
        if (showDelBtn) {
            marginRight += delBtnWidth;
        } else {
            mp.rightMargin = 0;
        }
        mp.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), marginRight);
        itemContainer.setLayoutParams(mp);
    }

    /**
     * Requires departmentInfo to be set first, since the flag is stored on it.
     */
    public void setCanDelete(boolean canDelete) {
        departmentInfo.setCanDel(canDelete);
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Passes the bound department under the extra key "department"; a null departmentInfo is
        // sent as null.
        Intent intent = new Intent(getContext(), ContactsPersonActivity.class);
        intent.putExtra("department", departmentInfo);
        getContext().startActivity(intent);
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
        // Not clickable, so the box changes only through setChecked or applySelectedState.
        checkBox.setClickable(false);
    }

    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
        String name = departmentInfo.getName();
        // 高亮显示
        if (getContext() instanceof KeywordProvider) {
            SpannableStringBuilder ssb = TextHighlightUtils.highlight(name, ((KeywordProvider) getContext()).getKeyword());
            nameView.setText(ssb);
        } else {
            nameView.setText(name);
        }
        // Uses the same rule as bindDepartment, so either method leaves the same delete flag on
        // the department.
        if (departmentInfo.getCustom() == 1 && departmentInfo.getCreatorid() == uid) {
            setCanDelete(true);
        } else {
            setCanDelete(false);
        }

    }

    /**
     * Only the box's visibility changes; its checked state is kept.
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
