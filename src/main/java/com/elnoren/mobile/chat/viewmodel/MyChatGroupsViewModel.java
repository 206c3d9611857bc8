/*
 * Backs a list of joined chat groups and the actions to leave or dissolve them. loadGroups points
 * the conversations LiveData at either the full local group list or a keyword search supplied by
 * ChatManager. The exit and refresh paths run from SDK callbacks or background threads and end in
 * removeGroupFromList. That method drops the group from GroupCache, asks for a server refresh and
 * posts a copy of the list without it. Exit failures are reported through operationResult instead.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.GroupCache;
import com.elnoren.mobile.common.CommonLiveData;
import com.elnoren.mobile.common.ThreadPools;
import com.gartetor.loader.Result;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import task.BackgroundWork;
import task.JobFactory;

public class MyChatGroupsViewModel extends AndroidViewModel {

    public static final String TAG = "MyChatGroupsViewModel";
    public static Executor executor = ThreadPools.getExecutor();

    public MyChatGroupsViewModel(@NonNull Application application) {
        super(application);
    }

    public static boolean enabled = true;

    /**
     * Its source is set by each load or search call, and removeGroupFromList also posts edited
     * copies to it directly.
     */
    public CommonLiveData<List<ConversationInfo>> conversations = new CommonLiveData<>();
    /**
     * Carries only failures: a Result with status 0 and a fixed message, posted by both exit
     * paths.
     */
    public MutableLiveData<Result<String>> operationResult = new MutableLiveData<>();

    public CommonLiveData<List<ConversationInfo>> getConversations() {
        return conversations;
    }

    public MutableLiveData<Result<String>> getOperationResult() {
        return operationResult;
    }


    /**
     * 加载群组的
     *
     * @param keyword 如果keyWord不为空 代表搜索
     * @param withOutCourseChat 是否不包含课程群聊
     */
    public void loadGroups(String keyword, boolean withOutCourseChat) {
        // A null or empty keyword shows all local groups; any other keyword runs a search. Both
        // paths honour withOutCourseChat.
        if (TextUtils.isEmpty(keyword)) {
            loadLocalGroups(withOutCourseChat);
        } else {
            searchGroups(keyword, withOutCourseChat);
        }
    }

    public final void loadLocalGroups(boolean withOutCourseChat) {
        List<EMGroup> allGroups = EMClient.getInstance().groupManager().getAllGroups();
        // True when the SDK holds no groups in memory (null or empty). The flag is passed on to
        // loadGroupListLive.
        boolean indeterminate = allGroups == null || allGroups.size() == 0;
        LogFacade.createWriter().logger().info(TAG, "loadGroupListloadGroupListloadGroupList = " + indeterminate);
        conversations.setSource(ChatManager.getInstance(getApplication()).loadGroupListLive(indeterminate, withOutCourseChat));
    }

    public final void searchGroups(String keyword, boolean withOutCourseChat) {
        conversations.setSource(ChatManager.getInstance(getApplication()).searchGroupsLive(keyword, withOutCourseChat));
    }

    public void removeGroupFromList(String groupId) {
        // Does nothing before the list has a value or for an empty id. An exit that finishes
        // before the first load therefore changes neither the cache nor the list.
        if (conversations.getValue() != null && !TextUtils.isEmpty(groupId)){
            int removeCount = GroupCache.getInstance().removeGroup(groupId);
            LogFacade.createWriter().logger().info(TAG, removeCount + " = removeGroupFromList = " + groupId);
            ChatManager.getInstance().updateJoinedGroupsFromServer();
            List<ConversationInfo> oldValue = new ArrayList<>(conversations.getValue());
            // Removes only the first entry with this id. A copy of the list is changed and
            // posted. postValue is used because callers run on background threads and
            // SDK callbacks.
            for (int i = 0; i < oldValue.size(); i++) {
                // If no entry matches, nothing is posted and the list stays as it was, though the
                // cache removal and server refresh above have already run.
                if (TextUtils.equals(groupId, oldValue.get(i).getId())) {
                    oldValue.remove(i);
                    conversations.postValue(oldValue);
                    return;
                }
            }
        }
    }

    /**
     * Runs on a background batch job: it reloads groups from the SDK's local store and the server,
     * then rebuilds GroupCache. Any exception is only logged, and the group is removed from the
     * list anyway.
     */
    public final void updateGroup(final String groupId) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        try {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                            GroupCache.getInstance().loadGroups();
                        } catch (Exception e) {
                            LogFacade.createWriter().logger().error(TAG, "updateGroup e = " + e);
                        }
                        removeGroupFromList(groupId);
                        return null;
                    }
                })
                .execute();
    }

    /**
     * With dismiss the whole group is destroyed; otherwise the current user leaves it. Both calls
     * are asynchronous and report to callback.
     */
    public final void exitEMGroup(String groupId, boolean dismiss, EMCallBack callback) {
        LogFacade.createWriter().logger().info(TAG, "asyncExitEMGroup = " + dismiss);
        if (dismiss) {
            EMClient.getInstance().groupManager().asyncDestroyGroup(groupId, callback);
        } else {
            EMClient.getInstance().groupManager().asyncLeaveGroup(groupId, callback);
        }
    }

    public void exitGroup(String groupId, boolean dismiss) {
        LogFacade.createWriter().logger().info(TAG, "asyncExitGroup = " + groupId + " ; " + dismiss);
        exitEMGroup(groupId, dismiss, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogFacade.createWriter().logger().info(TAG, "asyncExitGroup onSuccess");
                removeGroupFromList(groupId);
            }

            @Override
            public void onError(int code, String error) {
                LogFacade.createWriter().logger().info(TAG, code + " = asyncExitGroup onError = " + error);
                // 这几种错误码下仍把该群从列表中移除
                if (code == 600 || code == 602 || code == 603) {
                    removeGroupFromList(groupId);
                } else {
                    // Any other error code keeps the group in the list and posts the failure
                    // result.
                    Result<String> result = new Result();
                    result.setStatus(0);
                    result.setMessage("操作失败！");
                    operationResult.postValue(result);
                }
            }
            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Blocking counterpart of exitGroup that runs the synchronous SDK destroy or leave on the
     * shared executor. Unlike exitGroup, every HyphenateException, whatever its code, posts the
     * failure result and keeps the group in the list.
     */
    public void exitGroupInBackground(final String groupId, final boolean dismiss) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dismiss) {
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    }
                    removeGroupFromList(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    Result<String> result = new Result();
                    result.setStatus(0);
                    result.setMessage("操作失败！");

                    operationResult.postValue(result);
                }
            }
        });
    }

}
