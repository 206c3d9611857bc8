/*
 * Compound row that inflates its own layout at construction and exposes the add-member area, label
 * and icon. The divider below it starts hidden. Fields are usable as soon as the constructor
 * returns.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

public class ItemPersonMember extends LinearLayout {

	public View addMemberView;
	public TextView labelText;
	public ImageView iconView;
	public View lineNext;

	public ItemPersonMember(Context context) {
		super(context);
		initView();
	}

	public ItemPersonMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		// Using this as the root attaches the inflated children here, so the lookups below
		// succeed.
		LayoutInflater.from(getContext()).inflate(R.layout.item_add_person_member, this);
		addMemberView = findViewById(R.id.add_member);
		labelText = (TextView) findViewById(R.id.tv_label);
		lineNext = findViewById(R.id.v_line_next);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		// The divider is hidden by default. Callers must set lineNext visible to show it.
		lineNext.setVisibility(GONE);
	}

	public void setLabel(String label) {
		labelText.setText(label);
	}

}
