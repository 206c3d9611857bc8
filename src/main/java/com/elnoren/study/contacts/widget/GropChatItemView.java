/*
 * Selectable row for a conversation. setSelect turns selection mode on or off by showing or hiding
 * the checkbox. toggleSelect flips the check only in that mode and reports the new state to the
 * listener. The checkbox is made non-clickable after inflation, so its state changes only through
 * these methods. onClick does nothing beyond the instrumentation calls.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GropChatItemView extends LinearLayout implements View.OnClickListener {

    public Context context;
    public ConversationInfo departmentInfo;
    public PersonItemListener listener;
    public CheckBox checkBox;
    public boolean selected = false;
    /**
     * Static, so one value is shared by every instance of this row.
     */
    public static boolean defaultSelectable = true;


    public GropChatItemView(Context context) {
        this(context, null);
    }

    public GropChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public interface PersonItemListener {
        public void onItemSelected(ConversationInfo departmentInfo, boolean isSelected);
    }

    public void setPersonItemListener(PersonItemListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only visibility and the mode flag. The checked state is kept while the box is
     * hidden.
     */
    public void setSelect(boolean pSelected) {
        this.selected = pSelected;
        if (pSelected) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * With selection mode off it returns without changing the box or calling the listener.
     */
    public void toggleSelect() {
        if (!selected) {
            departmentInfo.getType();
            return;
        }
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        if (null != listener) {
            // The listener receives the state after the flip.
            listener.onItemSelected(departmentInfo, checkBox.isChecked());
        }
    }

    /**
     * 是否选中
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * 外部调用改变选择状态
     */
    public void setChecked(boolean pIsChecked) {
        // Changes the box without notifying the listener, unlike toggleSelect.
        checkBox.setChecked(pIsChecked);
    }

    public ConversationInfo getDepartmentInfo() {
        return departmentInfo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        // Taps on the box itself are ignored, so selection goes through toggleSelect.
        checkBox.setClickable(false);
    }

    public void setPersonInfo(ConversationInfo personInfo) {
        this.departmentInfo = personInfo;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
