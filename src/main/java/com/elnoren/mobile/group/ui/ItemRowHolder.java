/*
 * Holds the views of one row that pairs a resource on the left with a forwarding target on the
 * right, and offers setters for the icon, label, target text and modify button. The constructor
 * looks up every child once from the given view, so that view must contain all six ids for the
 * setters to work.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class ItemRowHolder {
	
	public View rootView;
	/** 左资源布局 */
	public RelativeLayout leftLayout;
	/** 右转发布局 */
	public RelativeLayout rightLayout;
	/** 资源icon */
	public CircleImageView icon;
	/** 标识转发字样 */
	public TextView labelText;
	/** 转发文字 */
	public TextView toText;
	/** 修改按钮 */
	public TextView modifyText;

	public Context context;

	public ItemRowHolder(Context context, View view) {
		this.context = context;
		this.rootView = view;
		leftLayout = (RelativeLayout) view.findViewById(R.id.rlLeft);
		rightLayout = (RelativeLayout) view.findViewById(R.id.rlRight);
		icon = (CircleImageView) view.findViewById(R.id.ivIcon);
		labelText = (TextView) view.findViewById(R.id.tvLabTo);
		toText = (TextView) view.findViewById(R.id.tvTo);
		modifyText = (TextView) view.findViewById(R.id.tvModify);
	}

	public void setIcon(int resId) {
		this.icon.setImageResource(resId);
	}

	public void setLabel(String resStr) {
		this.labelText.setText(resStr);
	}

	/**
	 * The same listener serves both the left layout and the target text, so it must tell them
	 * apart by the view it receives.
	 */
	public void setClickListeners(View.OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
		toText.setOnClickListener(listener);
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden modify button takes no space in the row.
	 */
	public void setModifyVisible(boolean visible) {
		if (visible) {
			modifyText.setVisibility(View.VISIBLE);
		} else {
			modifyText.setVisibility(View.GONE);
		}
	}

	public void setModifyClickListener(View.OnClickListener listener) {
		modifyText.setOnClickListener(listener);
	}
	
	public void setToText(String txt) {
		this.toText.setText(txt);
	}
}
