/*
 * Executor job that loads every message of a chat room, resolves a display name for each sender,
 * and has the binder turn the messages into danmakus for the parser. Names come first from a
 * message's userName attribute, then from the local contact store. Any uids still unknown are
 * fetched from the web, and ContactLoadTask finishes the work in that callback. Between steps the
 * job checks whether the service's executor has been shut down and, if so, returns without
 * delivering anything.
 */
package com.elnoren.mobile.live;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.text.TextUtils;

import app.contacts.ContactPersonDao;
import com.elnoren.mobile.chat.manager.ImClientManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadDanmakuTask implements Runnable {

    final LiveDanmakuService.DanmakuBinder binder;
    final LiveParams liveParams;
    final BaseDanmakuParser parser;

    public LoadDanmakuTask(LiveDanmakuService.DanmakuBinder binder, LiveParams liveParams, BaseDanmakuParser parser) {
        this.binder = binder;
        this.liveParams = liveParams;
        this.parser = parser;
    }

    @Override
    public void run() {
        if (LiveDanmakuService.getExecutor(binder.service).isShutdown()) { return; }
        String anchorMessageId = "0";

        // Acquire all messages for analyse
        ArrayList<CXIMMessage> allMessages = new ArrayList<>();
        List<CXIMMessage> loadedMessages;
        int loadCount = 0;

        // Each page starts after the last message id of the previous page, beginning from the
        // anchor "0". With 250 messages the pages hold 100, 100 and 50, and the short page ends
        // the loop; with exactly 200 messages a third, empty page ends it.
        do {
            if (LiveDanmakuService.getExecutor(binder.service).isShutdown()) { return; }
            loadedMessages = ImClientManager.getInstance(binder.service.getApplicationContext()).getChatRoomManager()
                    .LoadNumbersChatroomOfMessagesAfterMessageId(liveParams.getChatRoomId() + "", LiveDanmakuService.MESSAGE_PAGE_SIZE, anchorMessageId);
            if (LiveDanmakuService.getExecutor(binder.service).isShutdown()) { return; }

            if (loadedMessages != null && loadedMessages.size() > 0) {
                loadCount = loadedMessages.size();
                anchorMessageId = loadedMessages.get(loadCount - 1).getMessageId();
                allMessages.addAll(loadedMessages);
            } else {
                loadCount = 0;
            }

            // Stops paging when a page is empty; messages from earlier pages are still delivered.
            if (loadCount == 0) { break; }
            if (LiveDanmakuService.getExecutor(binder.service).isShutdown()) { return; }
        } while (loadCount == LiveDanmakuService.MESSAGE_PAGE_SIZE);

        if (allMessages.size() == 0) { return; }
        if (LiveDanmakuService.getExecutor(binder.service).isShutdown()) { return; }

        // Acquire all sender info
        Map<String, ContactPersonInfo> personInfoMap = new HashMap<>();
        Set<String> queryUids = new HashSet<>();

        try {
            // Uids go into a set, so each unknown sender is looked up once. For a named sender, a
            // profile holding only the name is stored, and a later message from the same uid
            // replaces it. A CXIMException ends this loop and leaves later messages unexamined, so
            // their senders may show as raw uids.
            for (CXIMMessage msg : allMessages) {
                String userName = msg.getStringAttribute("userName");

                if (TextUtils.isEmpty(userName)) {
                    queryUids.add(msg.getSendUid());
                } else {
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setName(userName);
                    personInfoMap.put(msg.getSendUid(), info);
                }
            }
        } catch (CXIMException e) {
            e.printStackTrace();
        }

        Set<String> dbQueryUids = new HashSet<>();

        ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(binder.service.getApplicationContext());

        // A uid found in the local store gets that profile; the rest are collected for the web
        // request.
        for (String uid : queryUids) {
            ContactPersonInfo info = contactPersonDao.getPersonByUid(uid);

            if (info != null) {
                personInfoMap.put(uid, info);
            } else {
                dbQueryUids.add(uid);
            }
        }

        List<DanmakuModel> danmakuList = new ArrayList<>();
        // When every sender is resolved, the danmakus are built and delivered right here on the
        // executor thread.
        if (dbQueryUids.isEmpty()) {
            binder.convertMessages(danmakuList, allMessages, personInfoMap);
            binder.parseAndDeliver(parser, danmakuList);
            return;
        }

        // Senders missing locally are loaded first; the danmakus are built in the callback.
        UserLoadManager.getInstance(binder.service.getApplicationContext()).loadUsersFromWeb("LiveDanmakuService", dbQueryUids, new ContactLoadTask(this, personInfoMap, danmakuList, allMessages));

    }
}
