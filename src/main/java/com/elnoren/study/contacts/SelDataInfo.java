/*
 * Keeps a flat list of selected receivers without duplicates. Any other Parcelable is wrapped in a
 * SelReceiverInfo on the way in, so lookups and removals accept either the wrapper or the raw
 * object.
 */
package com.elnoren.study.contacts;

import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;

public class SelDataInfo extends ArrayList<SelReceiverInfo> {

	public void addItem(SelReceiverInfo selReceiverInfo) {
		if (selReceiverInfo == null) {
			return;
		}
		// Duplicates are detected with contains, so what counts as the same receiver depends on
		// SelReceiverInfo.equals.
		boolean exit = contains(selReceiverInfo);
		if (!exit) {
			add(selReceiverInfo);
		}
	}

	public void addItem(Parcelable obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof SelReceiverInfo) {
			SelReceiverInfo selReceiverInfo = (SelReceiverInfo) obj;
			addItem(selReceiverInfo);
		} else {
			SelReceiverInfo selReceiverInfo = new SelReceiverInfo(obj);
			addItem(selReceiverInfo);
		}
	}

	@Override
	public int indexOf(Object object) {
		if (object instanceof SelReceiverInfo) {
			return super.indexOf(object);
		}
		if (object instanceof Parcelable) {
			// A raw Parcelable is wrapped the same way addItem wraps it, so it is searched for in
			// the form in which it was stored.
			SelReceiverInfo info = new SelReceiverInfo((Parcelable) object);
			return super.indexOf(info);
		}
		return super.indexOf(object);
	}

	@Override
	public boolean remove(Object object) {
		if (object instanceof SelReceiverInfo) {
			return super.remove(object);
		}
		if (object instanceof Parcelable) {
			SelReceiverInfo info = new SelReceiverInfo((Parcelable) object);
			return super.remove(info);
		}
		return super.remove(object);
	}
}
