package com.calvodor.chat.interfaces;

/** Told when a stored message changes (status, downloaded file, ...). */
public interface ZalveToChatReceivedMsgCallBack {

	void onMsgHasChanged(String msgSerialNum);
}
