/*
 * Turns @ mentions typed in a chat room into member contacts and refreshes the details of
 * mentioned members in throttled batches. setChatRoom fills memberUids, and findContact needs that
 * list before any name resolves. getAtToInfoList parses the mention spans and resolves each one
 * through findContact. scheduleUpdate records a MemberState per uid and posts a delayed
 * MSG_UPDATE, which ChatRoomAtHandler turns into a refreshMemberStates call that sends one
 * loadPersonInfo batch to the chatting screen.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.gartetor.util.IsbnUtils;
import com.hyphenate.chat.EMChatRoom;

import app.contacts.ContactPersonDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoomAtManager extends BaseManager {

	public static final int MAX_UPDATE_TIMES = 3;
	public static final long DELAY_MILLIS = 5000L;
	public static final int MSG_UPDATE = 1;

	public ContactPersonDao contactDao;
	public Handler handler;

	public List<String> memberUids;

	public Map<String, MemberState> memberStates = new HashMap<String, MemberState>();

	public ChattingActivity chattingActivity;
	public EMChatRoom chatRoom;

	public ChatRoomAtManager(Context mContext) {
		super(mContext);
		if (mContext instanceof ChattingActivity) {
			chattingActivity = (ChattingActivity) mContext;
		}
		contactDao = ContactPersonDao.getInstance(mContext);
		handler = new ChatRoomAtHandler(this);
	}

	public List<AtToInfo> getAtToInfoList(String content) {
		SparseIntArray result = IsbnUtils.findAtPositions(content);
		if (result == null || result.size() == 0) {
			return null;
		}
		List<AtToInfo> atToInfoList = new ArrayList<AtToInfo>();
		for (int i = 0; i < result.size(); i++) {
			int atIndex = result.keyAt(i);
			int atEndIndex = result.get(atIndex);
			String atName = content.substring(atIndex + 1, atEndIndex).replaceAll("[\\s+,，]", "");
			// An everyone alias, when the screen allows it, adds the "all" entry and returns at
			// once, dropping any later mentions.
			if (chattingActivity != null && chattingActivity.canAtAll() && ("所有人".equals(atName) || "全体成员".equals(atName) || "all".equals(atName))) {
				//@人：所有人时,增加@"all"值，该值可区分为@虚拟人的形式：所有人
				atToInfoList.add(new AtToInfo("all","所有人","all"));
				return atToInfoList;
			}
			ContactPersonInfo person = findContact(atName);
			if (person != null) {
				atToInfoList.add(new AtToInfo(person.getUid(), person.getName(), person.getPuid()));
			}
		}
		return atToInfoList;
	}

	/**
	 * Returns the same-named contact whose uid comes first in memberUids, or null when none of
	 * them is a member or setChatRoom has not run.
	 */
	public ContactPersonInfo findContact(String name) {
		if (TextUtils.isEmpty(name))
			return null;
		List<ContactPersonInfo> contacts = contactDao.getPersonsByName(name);
		if (contacts == null || contacts.isEmpty()) {
			return null;
		}
		if (memberUids == null) {
			return null;
		}
		for (String uid : memberUids) {
			for (ContactPersonInfo contact : contacts) {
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

	public void setChatRoom(EMChatRoom chatRoom) {
		this.chatRoom = chatRoom;
		memberUids = new ArrayList<String>(chatRoom.getMemberList());
		memberUids.add(chatRoom.getOwner());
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
