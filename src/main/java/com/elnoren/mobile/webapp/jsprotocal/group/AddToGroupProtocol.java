/*
 * Joins the user to a group described by the web page and reports the outcome back to the page's
 * script. execute parses the JSON parameter's "groupInfo" string into a Group with Gson, stores it
 * in groupInfo, and calls joinGroup. joinGroup hands that group to a GroupJoinHelper along with
 * the activity's loader manager and this class's request code. Both the helper's join listener and
 * the join-request popup listener end by hiding the loading indicator and passing the returned
 * TData to sendJoinResult, which builds the JSON reply. execute also installs a callback on
 * GroupSelector, and destory clears it again.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.GroupJoinRequestPopup;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;

import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupProtocol extends BaseJsExecutor {

    /**
     * Request code handed to GroupJoinHelper together with the group and the loader manager.
     */
    public static final int REQUEST_ADD_TO_GROUP = 65365;
    /**
     * Taken from the activity once at construction and reused for every join.
     */
    private LoaderManager loaderManager;
    /**
     * Holds the group parsed by the latest execute; the join callbacks read this field when they
     * fire, so a result is reported with whatever group is stored at that moment.
     */
    private Group groupInfo;

    public AddToGroupProtocol(FragmentActivity fragmentActivity, WebClient webClient) {
        super(fragmentActivity, webClient);
        loaderManager = fragmentActivity.getSupportLoaderManager();
    }

    private GroupSelector.GroupSelectorCallback selectListener = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onSelectionComplete(List<Group> groupList, List<Topic> topicList, List<TopicFolder> topicFolders, List<Group> selectedOtherGroup) {
            if (!groupList.isEmpty()) {
                Group group = groupList.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }
            }
        }

        @Override
        public void onGroupsSelected(List<Group> groupList) {
            if (!groupList.isEmpty()) {
                Group group = groupList.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }
            }
        }
    };

    @Override
    public void destory() {
        super.destory();
        // Pairs with the setSelectorCallback call that every execute makes.
        GroupSelector.getInstance().clearSelectorCallback();
    }

    /**
     * Builds the reply for the page, always copying "result" from the TData. A result of 1 adds
     * the success message, the group id, the current account's puid and, when non-empty, the
     * group's bbsid; any other value adds only the error message as "resultMsg", so result 0 with
     * error "full" gives {"result":0,"resultMsg":"full"}. An exception while building is only
     * printed, and then no callback is sent.
     */
    private void sendJoinResult(Group group, TData<String> message) {
        try {
            JSONObject jsonObject = new JSONObject();
            int result = message.getResult();
            jsonObject.put("result",message.getResult());
            if (result == 1) {
                jsonObject.put("resultMsg",message.getMsg());
                jsonObject.put("groupId",group.getId());
                jsonObject.put("puid", AccountManager.getInstance().getAccount().getPuid());
                if (!TextUtils.isEmpty(group.getBbsid())) {
                    jsonObject.put("bbsid",group.getBbsid());
                }
            } else {
                jsonObject.put("resultMsg",message.getErrorMsg());
            }
            webClient.callbackToJs(protocolName, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void joinGroup() {
        // Nothing is joined when no group was parsed, the group has no id, or its status_join is
        // 1; in those cases the page gets no callback at all.
        if (groupInfo == null || groupInfo.getId() == null || groupInfo.getStatus_join() == 1) {
            return;
        }
        GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(activity, groupInfo, loaderManager, REQUEST_ADD_TO_GROUP);
        joinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {

            @Override
            public void onStart() {
                // Shown before the request; both onJoinResult callbacks below hide it again before
                // replying.
                webClient.showLoading("\u6b63\u5728\u52a0\u5165\u5c0f\u7ec4...");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onJoinResult(TData<String> message) {
                webClient.hideLoading();
                sendJoinResult(groupInfo, message);
            }
        });
        // The join-request popup is given the root view of the activity's content area.
        View mRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        joinHelper.joinGroup(mRoot.getRootView(), new GroupJoinRequestPopup.JoinRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJoinResult(TData<String> message) {
                // This path checks that the web client and activity are still usable before
                // touching the UI, since the reply can arrive after the activity has started
                // finishing.
                if (webClient == null || getActivity() == null || getActivity().isFinishing())
                    return;
                webClient.hideLoading();
                sendJoinResult(groupInfo, message);
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onSuccess2(Group group, String msg) {

            }

            @Override
            public void onDismissed() {

            }
        });
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        // Registered on every call, even when the parameter carries no groupInfo; destory clears
        // it.
        GroupSelector.getInstance().setSelectorCallback(selectListener);//选择群组回调
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when the key is missing, which skips the join below.
            String groupInfoStr = jsonObject.optString("groupInfo");
            if (!StringUtils3.isEmpty(groupInfoStr)) {
                // A malformed groupInfo string makes Gson throw; the catch below prints it and no
                // join is attempted.
                groupInfo = GsonHolder.gson().fromJson(groupInfoStr, Group.class);
                //直接加组
                joinGroup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
