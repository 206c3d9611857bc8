package com.calvodor.chat.interfaces;

/** Told of changes to the groups the user is in. */
public interface ZalveToChatGroupCallBack {

	void onGroupInfoChanged(String groupId);

	/** changeType tells what changed (6: the member list). */
	void onGroupInfoChanged(String groupId, int changeType);

	void onGroupUsersChanged(String groupId);

	/** removeType 0: the group no longer exists on the server. */
	void onGroupRemoved(String groupId, int removeType);

	void onAllGroupInfoSynComplete();
}
