/*
 * Caches, per message id, the list of group members expected to read a message, built from chat
 * SDK message attributes and group data. Lookups try the cache first, then a JSON list stored on
 * the message under msgReadUserInfoList, then build a fresh list from the group's admins, members
 * and owner. A freshly built list is cached at once and written back onto the message by a
 * background retry job, so later loads find the JSON attribute.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.GroupCache;
import com.elnoren.mobile.common.ThreadPools;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.content.GsonHolder;
import app.launch.TimedCache;
import task.BackgroundWork;
import task.JobFactory;
import chat.model.ChatGroupInfo;
import chat.model.GroupWrapper;

public class ReadUsersCache extends TimedCache<String, MsgReadUsers> {

    public final static Executor executor = ThreadPools.getExecutor();
    public static ReadUsersCache instance;

    public ReadUsersCache(int maxCacheSize, int keepCacheSize) {
        super(maxCacheSize, keepCacheSize);
    }

    public static ReadUsersCache getInstance() {
        if (instance == null) {
            instance = new ReadUsersCache(2000, 1500);
        }
        return instance;
    }

    public MsgReadUsers getReadUsers(EMMessage emMessage) {
        return loadReadUsers(emMessage.getMsgId(), emMessage);
    }

    /**
     * Returns an empty MsgReadUsers without caching it when the message is not in the local chat
     * store.
     */
    public MsgReadUsers getReadUsersById(String msgid) {
        MsgReadUsers msgReadUsers = get(msgid);
        if (msgReadUsers != null) {
            return msgReadUsers;
        } else {
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgid);
            if (msg != null) {
                return loadReadUsers(msgid, msg);
            } else {
                return new MsgReadUsers();
            }
        }
    }

    /**
     * A non-null result is always returned and cached, so an empty result is kept for this id and
     * the group is not rebuilt on the next call. A null message yields an empty attribute string
     * and skips the group build.
     */
    public MsgReadUsers loadReadUsers(String msgid, EMMessage emMessage) {
        MsgReadUsers msgReadUsers = get(msgid);
        if (msgReadUsers != null) {
            return msgReadUsers;
        }

        String userListStr = (emMessage == null) ? "" : emMessage.getStringAttribute("msgReadUserInfoList", null);
        if (!TextUtils.isEmpty(userListStr)) {
            msgReadUsers = GsonHolder.gson().fromJson(userListStr,
                    new com.google.gson.reflect.TypeToken<MsgReadUsers>() {
                    }.getType());
            put(msgid, msgReadUsers);
        } else {
            syncReadUsers(emMessage);
            // syncReadUsers stores its result under the message's own id, so this read finds it
            // only when msgid matches that id.
            msgReadUsers = get(msgid);
        }

        if (msgReadUsers == null) {
            msgReadUsers = new MsgReadUsers();
            put(msgid, msgReadUsers);
        }
        return msgReadUsers;
    }

    public void syncReadUsers(final EMMessage message) {
        if (message == null || message.getType() == EMMessage.Type.CMD) {
            return;
        }

        String conversationId = message.conversationId();
        GroupWrapper wrapper = GroupCache.getInstance().getGroup2(conversationId);
        if (wrapper == null) {
            return;
        }

        ChatGroupInfo groupInfo = wrapper.getGroupInfo();
        int showRead = message.getIntAttribute("showRead", 0);
        // Continues only for groups with the type-103 setting or for messages marked showRead 1.
        if (!groupInfo.isType103GroupSet() && showRead != 1) {
            return;
        }

        List<String> groupUsers = new ArrayList<>(wrapper.getAdmins());
        groupUsers.addAll(wrapper.getMembers());


        // With no admins or members nothing is built, even though an owner exists.
        if (groupUsers.isEmpty()) {
            return;
        }
        groupUsers.add(wrapper.getOwner());
        // Removes only the first occurrence of the current user; for admins [a], members [b, me]
        // and owner o, the list becomes [a, b, o], giving three entries.
        groupUsers.remove(EMClient.getInstance().getCurrentUser());

        final MsgReadUsers readUsers = new MsgReadUsers();
        for (String uid : groupUsers) {
            MsgReadUserInfo userInfo = new MsgReadUserInfo();
            userInfo.setFromUid(uid);
            readUsers.add(userInfo);
        }

        put(message.getMsgId(), readUsers);
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                message.setAttribute("msgReadUserInfoList", GsonHolder.gson().toJson(readUsers));
                EMClient.getInstance().chatManager().updateMessage(message);
                return null;
            }
        }, executor).execute();
    }
}
