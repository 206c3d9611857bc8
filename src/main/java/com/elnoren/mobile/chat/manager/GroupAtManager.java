/*
 * Turns @ mentions in a group chat into member contacts, keeps the text after them, and refreshes
 * the details of mentioned members in throttled batches. setGroupMembers fills memberUids from the
 * members, admins and owner. findContact resolves names against both the contact cache and the
 * database, filtered by those uids. getAtToInfoList resolves each mention and leaves the trailing
 * text in remainingContent. scheduleUpdate tracks a MemberState per uid and posts a delayed
 * MSG_UPDATE, which GroupAtHandler turns into a single loadPersonInfo batch through
 * refreshMemberStates.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.gartetor.util.IsbnUtils;
import com.hyphenate.chat.EMGroup;

import app.contacts.ContactPersonDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupAtManager extends BaseManager {

	public static final String TAG="GroupUserManager";


	public static final int MAX_UPDATE_TIMES = 3;
	public static final long DELAY_MILLIS = 5000L;
	public static final int MSG_UPDATE = 1;

	public ContactPersonDao contactDao;
	public Handler handler;

	public List<String> memberUids;

	public Map<String, MemberState> memberStates = new HashMap<String, GroupAtManager.MemberState>();

	public ChattingActivity chattingActivity;

	public GroupAtManager(Context mContext) {
		super(mContext);
		if (mContext instanceof ChattingActivity) {
			chattingActivity = (ChattingActivity) mContext;
		}
		contactDao = ContactPersonDao.getInstance(mContext);
		handler = new GroupAtHandler(this);
	}

	/**
	 * Each SparseIntArray entry maps an @ index to its end index, and the name between them is
	 * stripped of whitespace, '+' and both comma kinds. Returns null when there is no mention;
	 * otherwise every call overwrites remainingContent.
	 */
	public List<AtToInfo> getAtToInfoList(String content) {
		SparseIntArray result = IsbnUtils.findAtPositions(content);
		if (result == null || result.size() == 0) {
			return null;
		}
		List<AtToInfo> atToInfoList = new ArrayList<AtToInfo>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < result.size(); i++) {
			int atIndex = result.keyAt(i);
			int atEndIndex = result.get(atIndex);
			String atName = content.substring(atIndex + 1, atEndIndex).replaceAll("[\\s+,，]", "");
			// An everyone alias, when the screen allows it, adds the "all" entry and stops
			// parsing, so remainingContent holds only the text after earlier mentions.
			if (chattingActivity != null && chattingActivity.canAtAll() && ("所有人".equals(atName) || "全体成员".equals(atName) || "all".equals(atName))) {
				//@人：所有人时,增加@"all"值，该值可区分为@虚拟人的形式：所有人
				atToInfoList.add(new AtToInfo("all","所有人","all"));
				break;
			}
			try {
				// The character at each end index is skipped and the text up to the next @ is
				// kept. For "@A x@B y" with entries 0→2 and 4→6, this appends "x" and then "y",
				// giving "xy". A bad range is logged, and only that piece is lost.
				if (i + 1 < result.size()) {
					sb.append(content.substring(atEndIndex + 1, result.keyAt(i + 1)));
				} else {
					sb.append(content.substring(atEndIndex + 1));
				}
			} catch (Exception e) {
				LogFacade.createWriter().e("getAtToInfoList error = ",null,e);
			}
			ContactPersonInfo person = findContact(atName);
			if (person != null) {
				atToInfoList.add(new AtToInfo(person.getUid(), person.getName(), person.getPuid()));
			} else {
				LogFacade.createWriter().t().i(TAG, "getAtToInfoList no name = " + atName);
			}
		}
		remainingContent = sb.toString();
		return atToInfoList;
	}

	/**
	 * Cache hits come before database hits in the merged list, but memberUids order picks the
	 * winner: the first member uid that matches any same-named contact is returned.
	 */
	public ContactPersonInfo findContact(String name) {
		if (TextUtils.isEmpty(name))
			return null;
		List<ContactPersonInfo> dbContacts = contactDao.getPersonsByName(name);
		List<ContactPersonInfo> cacheContacts = ContactPersonCache.getInstance().findAllByName(name);
		// When the cache returns null, the database hits are used on their own.
		if (cacheContacts != null && dbContacts != null) {
			cacheContacts.addAll(dbContacts);
		} else if (cacheContacts == null) {
			cacheContacts = dbContacts;
		}
		if (cacheContacts == null || cacheContacts.isEmpty()) {
			return null;
		}
		if (memberUids == null) {
			return null;
		}
		for (String uid : memberUids) {
			for (ContactPersonInfo contact : cacheContacts) {
				if (uid.equals(contact.getUid())) {
					return contact;
				}
			}
		}
		return null;
	}

	public void clear() {
		memberStates.clear();
		handler.removeMessages(MSG_UPDATE);
	}

	/**
	 * Only pending (0) states with fewer than MAX_UPDATE_TIMES attempts join the batch. They are
	 * marked requesting (1), so a message that fires before the reply does not resend them.
	 */
	public void refreshMemberStates() {
		if (chattingActivity == null)
			return;
		final Set<String> uids = new HashSet<String>();
		Collection<MemberState> states = memberStates.values();
		for (MemberState state : states) {
			if (state.getUpdateStatus() == 0 && state.getUpdateTimes() < MAX_UPDATE_TIMES) {
				uids.add(state.getUid());
				state.setUpdateStatus(1);
			}
		}
		if (uids.isEmpty()) {
			return;
		}
		chattingActivity.loadPersonInfo(uids, new ContactPickListener() {

			@Override
			public void onPersonPicked(ContactPersonInfo contact) {
				chattingActivity.adapter.notifyDataSetChanged();
				for (String uid : uids) {
					MemberState state = memberStates.get(uid);
					if (state != null) {
						state.setUpdateStatus(2);
					}
				}
			}

			@Override
			public void onComplete() {
				// Each batch uid becomes 3 with one more attempt, even after onPersonPicked has
				// set 2; status 3 is what lets scheduleUpdate re-queue it.
				for (String uid : uids) {
					MemberState state = memberStates.get(uid);
					if (state != null) {
						state.setUpdateStatus(3);
						state.setUpdateTimes(state.getUpdateTimes() + 1);
					}
				}
			}
		});
	}

	// Text that follows the @ mentions in the last parsed content
	public String remainingContent;

	public void setGroupMembers(EMGroup group) {
		memberUids = new ArrayList<String>(group.getMembers());
		memberUids.addAll(group.getAdminList());
		memberUids.add(group.getOwner());
	}

	/**
	 * A new uid starts pending, and a known one is re-queued only from status 3 with fewer than
	 * three attempts, so a uid is fetched at most three times until clear() forgets it. Every
	 * queued call posts its own message 5 s later, and the first one to fire takes all pending
	 * uids.
	 */
	public void scheduleUpdate(String uid) {
		MemberState state = memberStates.get(uid);
		if (state == null) {
			state = new MemberState();
			state.setUid(uid);
			state.setUpdateStatus(0);
			memberStates.put(uid, state);
		} else if (state.getUpdateStatus() != 3 || state.getUpdateTimes() >= MAX_UPDATE_TIMES) {
			return;
		} else {
			state.setUpdateStatus(0);
		}
		handler.sendEmptyMessageDelayed(MSG_UPDATE, DELAY_MILLIS);
	}

	public class MemberState {
		public String uid;
		// 0: pending, 1: requesting, 2: updated, 3: failed
		public int updateTimes;
		public int updateStatus;

		public String getUid() {
			return uid;
		}

		public int getUpdateStatus() {
			return updateStatus;
		}

		public int getUpdateTimes() {
			return updateTimes;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUpdateStatus(int status) {
			this.updateStatus = status;
		}

		public void setUpdateTimes(int times) {
			this.updateTimes = times;
		}
	}
}
