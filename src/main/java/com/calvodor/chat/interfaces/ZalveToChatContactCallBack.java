package com.calvodor.chat.interfaces;

import java.util.List;
import java.util.Map;

/** Lets the app give display names for accounts, used in the notices the SDK writes. */
public interface ZalveToChatContactCallBack {

	/** Display names of the given accounts, keyed by account; accounts without a name may be left out. */
	Map<String, String> getContactNames(List<String> userNames);

	String getContactName(String userName);
}
