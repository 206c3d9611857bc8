/*
 * Selectable row for a person in a group chat list whose checkbox, hidden unless select mode is
 * on, is flipped through toggleSelect and reported to an OnSelectListener. The checkbox is found
 * in onFinishInflate and made non-clickable, so its state changes only through these methods, and
 * setSelect, toggleSelect, isChecked and setChecked must run after inflation.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;

public class ViewGropChatSwipeListItem extends LinearLayout {
    public ContactPersonInfo personInfo;

    public CheckBox checkBox;

    public OnSelectListener listener;

    /**
     * Means select mode is on, not that this row is checked; the checked state lives in the
     * checkbox.
     */
    public boolean selected = false;

    public ViewGropChatSwipeListItem(Context context) {
        super(context);
    }

    public ViewGropChatSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGropChatSwipeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void toggleSelect() {
        if (!selected) {
            personInfo.getType();
            return;
        }

        // Flips the checkbox and then passes its new state to the listener, if one is set.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        if (listener != null) {
            listener.onPersonChecked(personInfo, checkBox.isChecked());
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    /**
     * Returns the same person set by setPersonInfo.
     */
    public ContactPersonInfo getDepartmentInfo() {
        return personInfo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        checkBox.setClickable(false);
    }

    public void setPersonInfo(ContactPersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public void setPersonItemListener(OnSelectListener personItemListener) {
        this.listener = personItemListener;
    }

    public void setSelect(boolean select) {
        selected = select;
        if (select) {
            checkBox.setVisibility(View.VISIBLE);
        } else {

            checkBox.setVisibility(View.GONE);
        }
    }

    public interface OnSelectListener {
        public void onPersonChecked(ContactPersonInfo person, boolean checked);
    }
}
