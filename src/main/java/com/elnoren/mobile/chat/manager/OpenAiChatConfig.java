/*
 * Holds fixed settings for an AI chat module (an app id, a module name, key and token constants
 * and a chat page address) together with a static list that a static block fills once.
 * hasOpenAiUnit checks whether the current account's unit configuration list contains an entry
 * whose fid is 1385.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * AI提问的配置信息
 */
public class OpenAiChatConfig extends BaseManager {
    /**
     * Kept as a string constant and never parsed as a number in this class.
     */
    public static final String APP_ID = "11889";
    public static final String MODULE_NAME = "openai";
    public static final String API_KEY = "";
    public static final String API_SECRET = "";
    public static final String API_TOKEN = "";
    /**
     * Address of the web chat page, stored as a fixed constant.
     */
    public static final String CHAT_URL = "http://203.0.113.10:6080/openai/chat.html";

    /**
     * Public, static and mutable: the static block below fills it once, and any caller can change
     * it afterwards.
     */
    public static List<String> blankEntries = new ArrayList<>();

    static {
        // The static block runs once, when the class is initialised, and appends entries in order,
        // leaving 152 elements after the last add.
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");

        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");
        blankEntries.add("");

    }

    /**
     * Only passes the context to BaseManager; none of this class's static members depend on an
     * instance.
     */
    public OpenAiChatConfig(Context context) {
        super(context);
    }

    /**
     * Returns true at the first unit whose fid is 1385. A null list, or a list with no match,
     * gives false.
     */
    public static boolean hasOpenAiUnit() {
        List<UnitConfigInfo> units = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (units == null) {
            return false;
        }
        for (UnitConfigInfo unit : units) {
            // Null units are skipped, so a list that contains nulls does not stop the search.
            if (unit != null && 1385 == unit.getFid()) {
                return true;
            }
        }
        return false;
    }
}
