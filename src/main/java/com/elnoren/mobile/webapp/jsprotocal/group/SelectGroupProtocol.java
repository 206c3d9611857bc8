/*
 * Lets the page pick groups. execute reads maxSelectLimitCount, installs this executor's callback
 * on the GroupSelector singleton and launches the selector. Groups chosen there come back through
 * the callback, and sendSelectedGroups returns them to the page as a Gson-serialised list under
 * selectInfo.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_GROUP")
public class SelectGroupProtocol extends BaseJsExecutor {
    /**
     * Both callback paths end in sendSelectedGroups. onSelectionComplete ignores topics, folders
     * and failed groups, and it sends nothing when the selected list is null or empty.
     */
    private GroupSelector.GroupSelectorCallback groupSelectCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            sendSelectedGroups(selectedGroup);
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroups, List<Topic> selectedTopic, List<TopicFolder> selectedTopicFolders, List<Group> failedGroups) {
            if(selectedGroups != null && selectedGroups.size() > 0){
                sendSelectedGroups(selectedGroups);
            }
        }
    };

    public SelectGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openGroupSelector(final String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A missing limit reads as 0 and is passed to the selector unchanged. The callback is
            // set before launch so the selector has it once the user picks.
            int max = jsonObject.optInt("maxSelectLimitCount");
            GroupSelector.getInstance().setSelectorCallback(groupSelectCallback);
            GroupSelector.launchWithMaxCount(activity, null, max);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendSelectedGroups(List<Group> selectedGroups) {
        // A null list sends nothing. An empty list from onGroupsSelected still sends an empty
        // array string.
        if (selectedGroups == null) {
            return;
        }
        try {
            // The groups are serialised to an array string and nested as a string value, so the
            // page receives selectInfo as text it must parse again, for example selectInfo set to
            // "[{...}]".
            String jsonResult = GsonHolder.gson().toJson(selectedGroups);
            JSONObject json = new JSONObject();
            json.put("selectInfo", jsonResult);
            triggerCallback(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        openGroupSelector(message);
    }
}
