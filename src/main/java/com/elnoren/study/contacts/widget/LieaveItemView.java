/*
 * Selectable row for a department. setSelect shows or hides the checkbox and enables selection
 * mode. toggleSelect, or a click reported from the name text, then flips the check and tells the
 * listener the new state. The checkbox itself is not clickable, so state changes only through
 * these paths or setChecked.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LieaveItemView extends LinearLayout implements View.OnClickListener {

	public Context context;
	public ContactsDepartmentInfo departmentInfo;
	public DepartmentItemListener listener;
	public CheckBox checkBox;
	public TextView nameText;
	public boolean selected = false;
	/**
	 * Static, so one value is shared by every instance.
	 */
	public static boolean defaultSelectable = true;


	public LieaveItemView(Context context) {
		this(context, null);
	}

	public LieaveItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	public interface DepartmentItemListener {
		public void onItemSelected(ContactsDepartmentInfo personInfo, boolean isSelected);
	}

	public void setPersonItemListener(DepartmentItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Changes visibility and the mode flag only. The checked state stays as it was.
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
	 * Outside selection mode it returns without flipping or notifying.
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
			// The listener sees the state after the flip.
			listener.onItemSelected(departmentInfo, checkBox.isChecked());
		}
	}

	/**
	 * 是否选中
	 *
	 */
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	/**
	 * 外部调用改变选择状态
	 *
	 */
	public void setChecked(boolean pIsChecked) {
		// Sets the box silently; the listener is not called.
		checkBox.setChecked(pIsChecked);
	}

	public ContactsDepartmentInfo getDepartmentInfo() {
		return departmentInfo;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		nameText = (TextView) findViewById(R.id.tv_name);
		checkBox = (CheckBox) findViewById(R.id.cb_selected);
		// Keeps taps on the box from changing it directly.
		checkBox.setClickable(false);
	}

	public void setPersonInfo(ContactsDepartmentInfo personInfo) {
		this.departmentInfo = personInfo;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Acts only for clicks coming from nameText while selection mode is on. Clicks from any
		// other view pass through unchanged.
		if (v == nameText&&selected) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
			if (null != listener) {
				listener.onItemSelected(departmentInfo, checkBox.isChecked());
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
