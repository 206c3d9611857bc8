/*
 * Renders one department row in a contacts list and opens that department's person list when
 * clicked. onFinishInflate looks up the child views and reads the signed-in user's numeric id.
 * bindData or setDepartmentInfo then fills in the name, the member count and the self-created
 * badge, and records whether the current user may delete the department. The updateButtons methods
 * show or hide the action buttons and give itemContainer a negative right margin equal to the
 * summed dp width of the visible buttons. Every bind and update method dereferences the looked-up
 * views, so none may run before inflation finishes.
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
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DeptItemView extends LinearLayout implements View.OnClickListener {

    public Context context;

    public CheckBox checkBox;
    public View itemContainer;
    public View leftArea;
    public TextView nameView;
    public TextView selfCreateView;
    public TextView editButton, deleteButton, chatGroupButton, groupButton;

    /**
     * Set by bindData and read by updateCanDelete. setDepartmentInfo leaves it as it was.
     */
    public boolean choiceMode = false;
    public TextView countView;

    /**
     * Must be non-null before updateCanDelete runs, because that method writes the canDel flag
     * into it. Both bind methods assign it first for that reason.
     */
    public ContactsDepartmentInfo departmentInfo;
    public View lineView;

    /**
     * 选中
     */
    public boolean selected = false;
    /**
     * 编辑按钮宽度
     */
    public int editButtonWidth = 70;
    /**
     * 按钮宽度
     */
    public int buttonWidth = 56;

    /**
     * 当前用户Id
     */
    public int currentUserId;

    public DeptItemView(Context context) {
        super(context);
        this.context = context;
    }

    public DeptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Passing true clears the check and shows the unchecked drawable. Passing false sets the check
     * and shows the member-checked drawable.
     */
    public void updateCheckBoxState(boolean state) {
        if (state) {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(R.drawable.state_unchecked);
        } else {
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(R.drawable.group_member_checked);
        }
    }

    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    public void setCheckBoxChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Stores data and choiceMode before anything else, because updateCanDelete at the end reads
     * both fields.
     */
    public void bindData(ContactsDepartmentInfo data, boolean choiceMode) {
        this.departmentInfo = data;
        this.choiceMode = choiceMode;
        //群名称
        String name = data.getName();
        // The name is highlighted only when the hosting context implements KeywordProvider.
        // Otherwise the plain name is shown.
        if (getContext() instanceof KeywordProvider) {
            SpannableStringBuilder ssb = TextHighlightUtils.highlight(name, ((KeywordProvider) getContext()).getKeyword());
            nameView.setText(ssb);
        } else {
            nameView.setText(name);
        }

        //群人数
        if (data.getUsercount() > 0) {
            // A count of 12 shows "12". Zero or any negative count shows "0".
            countView.setText(data.getUsercount() + "");
        } else {
            countView.setText("0");
        }
        //是否可以删除
        if (data.getCustom() == 1 && data.getCreatorid() == currentUserId) {
            //是自己创建的群
            updateCanDelete(true);
        } else {
            //不是自己创建的群
            updateCanDelete(false);
        }
    }

    /**
     * 刷新按钮
     *
     * @param showEditBtn  是否显示编辑按钮
     * @param showDelBtn   是否显示删除按钮
     * @param showGroupBtn 是否显示建群按钮
     */
    public void updateButtons(boolean showEditBtn, boolean showDelBtn, boolean showGroupBtn) {
        // The cast assumes the container's parent supplies MarginLayoutParams. btnCount
        // accumulates widths in dp, not a number of buttons.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        int btnCount = 0;
        if (showGroupBtn) {
            chatGroupButton.setVisibility(View.VISIBLE);
            groupButton.setVisibility(View.VISIBLE);
            btnCount += buttonWidth;
            btnCount += buttonWidth;
        } else {
            chatGroupButton.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        }

        if (showEditBtn) {
            editButton.setVisibility(View.VISIBLE);
            btnCount += editButtonWidth;
        } else {
            params.rightMargin = 0;
            editButton.setVisibility(View.GONE);
        }
        if (showDelBtn) {
            deleteButton.setVisibility(View.VISIBLE);
            btnCount += buttonWidth;
        } else {
            params.rightMargin = 0;
            deleteButton.setVisibility(View.GONE);
        }


        // Worked example: with the group and edit buttons visible and delete hidden, btnCount is
        // 56+56+70 = 182, and the margin becomes minus dpToPx(182). With nothing visible the
        // margin is 0.
        params.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), btnCount);
        itemContainer.setLayoutParams(params);
    }

    /**
     * Unlike updateButtons, showGroupBtn true shows only chatGroupButton but still reserves two
     * buttonWidth. At level 1 without it, both are hidden and nothing is reserved. At any other
     * level groupButton shows and two editButtonWidth are reserved. For example, level 2 with edit
     * and delete on gives 70+70+70+56 = 266 dp.
     */
    public void updateButtonsForLevel(boolean showEditBtn, boolean showDelBtn, boolean showGroupBtn, int level) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        int btnCount = 0;
        if (showGroupBtn) {
            chatGroupButton.setVisibility(View.VISIBLE);
            groupButton.setVisibility(View.GONE);
            btnCount += buttonWidth;
            btnCount += buttonWidth;
        } else if (level == 1) {
            //顶级部门不展示单聊和班级按钮
            groupButton.setVisibility(View.GONE);
            chatGroupButton.setVisibility(View.GONE);
        } else {
            chatGroupButton.setVisibility(View.GONE);
            groupButton.setVisibility(View.VISIBLE);
            btnCount += editButtonWidth;
            btnCount += editButtonWidth;
        }

        if (showEditBtn) {
            editButton.setVisibility(View.VISIBLE);
            btnCount += editButtonWidth;
        } else {
            params.rightMargin = 0;
            editButton.setVisibility(View.GONE);
        }
        if (showDelBtn) {
            deleteButton.setVisibility(View.VISIBLE);
            btnCount += buttonWidth;
        } else {
            params.rightMargin = 0;
            deleteButton.setVisibility(View.GONE);
        }


        params.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), btnCount);
        itemContainer.setLayoutParams(params);
    }

    /**
     * Writes the flag back into departmentInfo. The self-created badge appears only for a level-1
     * department that the current user may delete.
     */
    public void updateCanDelete(boolean canDel) {
        departmentInfo.setCanDel(canDel);
        selfCreateView.setVisibility(departmentInfo.getLevel() == 1 && canDel ? View.VISIBLE : View.GONE);
        if (departmentInfo.getLevel() == 1 && canDel) { // 自己创建的顶级部门
            // measure(0, 0) passes UNSPECIFIED measure specs, so each view measures to its own
            // content size.
            selfCreateView.measure(0, 0);
            countView.measure(0, 0);
            checkBox.measure(0, 0);
            ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();   //获取屏幕宽度
            selfCreateView.getMeasuredWidth();
            countView.getMeasuredWidth();
            DimensionUtils.dpToPx(context, 25);
            if (choiceMode) {
                checkBox.getMeasuredWidth();
                DimensionUtils.dpToPx(context, 15);
            }
        } else {
            countView.measure(0, 0);
            checkBox.measure(0, 0);
            ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();   //获取屏幕宽度
            countView.getMeasuredWidth();
            DimensionUtils.dpToPx(context, 20);
            if (choiceMode) {
                checkBox.getMeasuredWidth();
                DimensionUtils.dpToPx(context, 15);
            }
        }
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child ids come from the contacts module's R, while drawables used elsewhere come from
        // the shared R imported at the top.
        itemContainer = findViewById(com.elnoren.study.contacts.R.id.itemContainer);
        nameView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_name);
        selfCreateView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_self_create);
        leftArea = findViewById(com.elnoren.study.contacts.R.id.v_left_area);
        try {
            // A uid that is not numeric leaves currentUserId at its previous value. The
            // deletability check in the bind methods compares creatorid against that value.
            currentUserId = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
        }
        editButton = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvEdit);
        deleteButton = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvDelete);
        chatGroupButton = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvChatGroup);
        groupButton = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvGroup);
        checkBox = (CheckBox) findViewById(com.elnoren.study.contacts.R.id.cb_selected);
        countView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvCount);
        // With the checkbox not clickable, its check state changes only through code, never from a
        // direct tap.
        checkBox.setClickable(false);
        lineView = findViewById(com.elnoren.study.contacts.R.id.vLine);
    }

    /**
     * 绑定数据
     */
    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        // Same binding as bindData, except that choiceMode keeps whatever value it already had.
        this.departmentInfo = departmentInfo;
        //群名称
        String name = departmentInfo.getName();
        if (getContext() instanceof KeywordProvider) {
            SpannableStringBuilder ssb = TextHighlightUtils.highlight(name, ((KeywordProvider) getContext()).getKeyword());
            nameView.setText(ssb);
        } else {
            nameView.setText(name);
        }

        //群人数
        if (departmentInfo.getUsercount() > 0) {
            countView.setText(departmentInfo.getUsercount() + "");
        } else {
            countView.setText("0");
        }
        //是否可以删除
        if (departmentInfo.getCustom() == 1 && departmentInfo.getCreatorid() == currentUserId) {
            //是自己创建的群
            updateCanDelete(true);
        } else {
            //不是自己创建的群
            updateCanDelete(false);
        }
    }

    /**
     * true shows the checkbox. false hides both the checkbox and the left area, and a later true
     * does not bring the left area back.
     */
    public void setSelect(boolean select) {
        selected = select;
        if (select) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            leftArea.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        Intent intent = new Intent(getContext(), ContactsPersonActivity.class);
        // The department travels as the "department" extra, so the receiving activity reads it
        // under that key.
        intent.putExtra("department", departmentInfo);
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
