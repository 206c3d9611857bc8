package com.calvodor.chat.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Small string helpers of the chat SDK. */
public class ChatUtils {

	private ChatUtils() {
	}

	/** The items joined with commas, as the server takes account lists: "a,b,c". */
	public static String joinStrings(List<String> items) {
		if (items == null || items.isEmpty()) {
			return "";
		}
		return TextUtils.join(",", items);
	}

	/** Display name of the account from contactNames (keys in lower case), else the account itself. */
	public static String getContactName(String userName, Map<String, String> contactNames) {
		if (userName == null) {
			return "";
		}
		String name = contactNames == null ? null : contactNames.get(userName.toLowerCase(Locale.US));
		return TextUtils.isEmpty(name) ? userName : name;
	}

	/** Display names of the accounts joined with "、", for notices such as "A、B joined". */
	public static String assembleContactNames(List<String> userNames, Map<String, String> contactNames) {
		StringBuilder sb = new StringBuilder();
		if (userNames != null) {
			for (String userName : userNames) {
				if (sb.length() > 0) {
					sb.append("\u3001");
				}
				sb.append(getContactName(userName, contactNames));
			}
		}
		return sb.toString();
	}
}
