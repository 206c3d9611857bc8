/*
 * Answers the page with the user's groups, optionally filtered by extendType. The constructor
 * registers a GroupLoadListener with the GroupManager for this activity, and destory removes it.
 * execute stores the requested extendType. Offline it replies at once from the groups GroupManager
 * already holds; online it asks GroupManager to load from the server unless the account is a
 * guest. replyGroupsByType serialises the matching groups with Gson and sends them through
 * triggerCallback, and onLoadFailed calls it with the stored extendType, so a failed load still
 * answers from the groups already held.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.BaseGroupLoader;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//获取群组
@Protocol(name = "CLIENT_GET_USER_GROUPS")
public class UserGroupsProtocol extends BaseJsExecutor  {
    private Activity activity;
    private BaseGroupLoader groupLoadListener;
    /**
     * Kept from the latest execute so the asynchronous load callback filters with the same type.
     */
    private String extendType;
    /**
     * Working lists rebuilt on each reply: userGroups holds every non-folder group, and the two
     * lists below hold its subsets by extendType.
     */
    private List<Group> userGroups = new ArrayList<>();
    private List<Group> ordinaryGroups= new ArrayList<>();
    private List<Group> classGroups= new ArrayList<>();

    public UserGroupsProtocol(FragmentActivity fragmentActivity, WebClient webClient) {
        super(fragmentActivity, webClient);
        activity = fragmentActivity;
        // Stays registered with the manager until destory removes it.
        groupLoadListener = new GroupLoadListener(fragmentActivity);
        GroupManager.getInstance(activity).addLoader(groupLoadListener);
    }

    private class GroupLoadListener extends BaseGroupLoader{
        public GroupLoadListener(Context context) {
            super(context);
        }

        @Override
        public void onLoadStart(GroupManager.LoadMode mode) {

        }
        @Override
        public void onLoadError(final GroupManager.LoadMode mode, String message) {

        }
        @Override
        public void onLoadSuccess(GroupManager.LoadMode mode) {

        }
        @Override
        public void onLoadFailed(GroupManager.LoadMode mode, String message) {
            // A finishing activity gets no reply.
            if (activity.isFinishing()) {
                return;
            }
            //处理加载失败
            reloadGroups(extendType);
        }
    }

    private void reloadGroups(String type) {
        replyGroupsByType(type);
    }

    private void loadGroupsIfAccountReady() {
        // Guest accounts trigger no load and, when online, get no reply.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        loadGroupsFromManager();
    }

    /**
     * The load mode depends on what GroupManager already holds: an empty root list uses LOAD only
     * when GroupManager.isDataLoaded() is false, and every other case uses SYNC.
     */
    private void loadGroupsFromManager() {
        //检测loader状态
        if (CommonUtils2.anyCollectionEmpty(GroupManager.getInstance(getActivity()).getRootGroup().getList())) {
            //数据为空
            if (GroupManager.isDataLoaded()) {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.LOAD);
            }
        } else {
            //已有数据，同步刷新
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    @Override
    public void destory() {
        super.destory();
        GroupManager.getInstance(getActivity()).removeLoader(groupLoadListener);
    }

    /**
     * Drops null entries and folders (getIsFolder of 1) first. An empty or unrecognised type
     * returns all remaining groups, "0" keeps those with extendType 0 and "1" those with
     * extendType 1. With A (extendType 0), B (extendType 1) and one folder, type "1" sends [B] and
     * type "5" sends [A, B]. With no non-folder group nothing is sent; if groups exist but none
     * match, an empty JSON array is sent.
     */
    private void replyGroupsByType(String type){
        List<Group> allGroup = GroupManager.getInstance(getActivity()).getAllGroups();
        userGroups.clear();
        if (allGroup != null && !allGroup.isEmpty()){
            for (int i = 0;i< allGroup.size();i++){
                Group g = allGroup.get(i);
                if (g != null && g.getIsFolder() != 1){
                    userGroups.add(g);
                }
            }
        }

        //0 普通小组 1课程小组 不传对所有小组
        if (TextUtils.isEmpty(type)) {
            if (userGroups != null && !userGroups.isEmpty()) {
                String response = GsonHolder.gson().toJson(userGroups);
                triggerCallback(response);
            }
        } else {
            if (type.equals("0")) {
                if (userGroups != null && !userGroups.isEmpty()) {
                    if (ordinaryGroups != null && !ordinaryGroups.isEmpty()) {
                        ordinaryGroups.clear();
                    }
                    for (Group group : userGroups) {
                        if (group.getExtendType() == 0) {
                            ordinaryGroups.add(group);
                        }
                    }
                    String response = GsonHolder.gson().toJson(ordinaryGroups);
                    triggerCallback(response);
                }
            } else if (type.equals("1")) {
                if (userGroups != null && !userGroups.isEmpty()) {
                    if (classGroups != null && !classGroups.isEmpty()) {
                        classGroups.clear();
                    }
                    for (Group group : userGroups) {
                        if (group.getExtendType() == 1) {
                            classGroups.add(group);
                        }
                    }
                    String response = GsonHolder.gson().toJson(classGroups);
                    triggerCallback(response);
                }
            }else {
                if (userGroups != null && !userGroups.isEmpty()) {
                    String response = GsonHolder.gson().toJson(userGroups);
                    triggerCallback(response);
                }
            }
        }
    }


    @Override
    public void execute(final String paramsJson) {
        if (StringUtils3.isEmpty(paramsJson))
            return;
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // A missing key gives an empty string, which requests all groups; a numeric value such
            // as 1 is read as "1".
            extendType = jsonObject.optString("extendType");
            //判断网络状态
            if (!CommonUtils2.isNetworkAvailable(activity)){
                // Offline with no groups held, the page gets no reply.
                if (!CommonUtils2.anyCollectionEmpty(GroupManager.getInstance(getActivity()).getRootGroup().getList())) {
                    replyGroupsByType(extendType);//执行网页js
                }
            }else {//有网络
                loadGroupsIfAccountReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
