/*
 * Completes a danmaku load once missing sender profiles arrive. The callback merges the returned
 * profiles into the shared uid-to-profile map, then converts the already fetched messages and
 * hands them to the parser of the LoadDanmakuTask that created it, which also owns the map and
 * both lists.
 */
package com.elnoren.mobile.live;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactLoadTask implements TaskCallback {

    public final Map personInfoMap;
    public final List danmakuModelList;
    public final ArrayList messageList;
    public final LoadDanmakuTask task;

    public ContactLoadTask(LoadDanmakuTask task, Map personInfoMap, List danmakuModelList, ArrayList messageList) {
        this.task = task;
        this.personInfoMap = personInfoMap;
        this.danmakuModelList = danmakuModelList;
        this.messageList = messageList;
    }

    @Override
    public void onPostExecute(Object result) {
        TaskCallback.super.onPostExecute(result);
        List<ContactPersonInfo> list = (List<ContactPersonInfo>) result;

        // A null or empty result still builds the danmakus, and senders left unresolved are shown
        // by uid.
        if (list != null && !list.isEmpty()) {
            for (ContactPersonInfo person : list) {
                personInfoMap.put(person.getUid(), person);
            }
        }

        task.binder.convertMessages(danmakuModelList, messageList, personInfoMap);
        task.binder.parseAndDeliver(task.parser, danmakuModelList);
    }
}
