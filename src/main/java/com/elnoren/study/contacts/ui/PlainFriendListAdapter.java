/*
 * Keeps the base adapter's row drawing unchanged: bindPersonView only forwards to
 * ContactsPersonAdapter.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;

public class PlainFriendListAdapter extends ContactsPersonAdapter {

	public PlainFriendListAdapter(Context mContext) {
		super(mContext);
	}
	
	@Override
	public View bindPersonView(final ContactPersonInfo personInfo, View view) {
		return super.bindPersonView(personInfo, view);
	}

}
