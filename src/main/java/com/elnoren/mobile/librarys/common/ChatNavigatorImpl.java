/*
 * Implements ContactPicker by passing chat work to shared managers: ChatManager for login, sorting
 * and search, VoiceCallManager for call state, CreateChatOrAddMemberManager for group creation,
 * SelectedContactsParser for selections and UserAuthManager for the role check. Unread counts come
 * straight from the EMClient SDK. Screen launches put the caller's bundle on the intent. The class
 * holds no state.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.mobile.chat.manager.SelectedContactsParser;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupsFragmentNew;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.notify.ui.SelMyCoursesActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ContactPicker;

public class ChatNavigatorImpl implements ContactPicker {

    /**
     * 登录聊天服务器
     */
    @Override
    public void loginIm(Context context) {
        ChatManager.getInstance(context).loginIm();
    }

    /**
     * 跳转到指定的单独聊天页面
     */
    @Override
    public void openChatting(Context context, Bundle b) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtras(b);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application context, requires FLAG_ACTIVITY_NEW_TASK; Activity.class.isInstance is the
        // instanceof test for that.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 是否处理语音或者视频通话中
     *
     * @return true=处理中
     */
    @Override
    public boolean isInVoiceCall() {
        // Returns true whenever a VoiceCallManager instance exists, so the answer depends on that
        // manager's own instance lifetime.
        return VoiceCallManager.hasInstance();
    }

    /**
     * 创建群聊
     *
     * @param imGroupId 为空:创建，非空:拉人到群聊
     */
    @Override
    public void createGroupChat(Context context, SelPersonInfo data, String imGroupId, boolean sendCmdMsg, TaskListener
            listener) {
        // The manager reports the outcome to listener. TextUtils.isEmpty treats null and "" alike,
        // so either one creates a new chat.
        CreateChatOrAddMemberManager createChatOrAddMemberManager = new CreateChatOrAddMemberManager(context, data,
                listener);
        if (TextUtils.isEmpty(imGroupId)) {
            createChatOrAddMemberManager.createChat();
        } else {
            // sendCmdMsg is passed only on the add-members path; a new chat ignores it.
            createChatOrAddMemberManager.addMembersToGroup(imGroupId, sendCmdMsg);
        }
    }

    /**
     * 跳转到群聊列表,带参数
     */
    @Override
    public void openMyChatGroups(Activity context, Fragment fragment, Bundle arguments, int requestCode) {
        // A given fragment's host replaces the passed activity; if the fragment is detached,
        // nothing starts.
        if (fragment != null) {
            context = fragment.getActivity();
        }
        if (context == null) {
            return;
        }
        if (fragment != null) {
            FragmentLauncher.startFragmentForResultFromFragment(fragment, MyChatGroupsFragmentNew.class, arguments,
                    requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(context, MyChatGroupsFragmentNew.class, arguments, requestCode);
        }
    }

    /**
     * 跳转到课程选择页面,带参数
     */
    @Override
    public void openSelMyCourses(Activity context, Bundle arguments, int requestCode) {
        Intent intent = new Intent(context, SelMyCoursesActivity.class);
        intent.putExtras(arguments);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // startActivityForResult on the Activity sends the selection back to that activity's
        // onActivityResult under requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取群聊未读数量
     *
     * @param conversationId 群聊ID
     */
    @Override
    public int getGroupUnreadCount(String conversationId) {
        // Looks the id up as a group conversation only. An id with no conversation returns null,
        // which gives 0.
        EMConversation conversation1 = EMClient.getInstance().chatManager().getConversation(conversationId,
                EMConversation.EMConversationType.GroupChat);
        if (conversation1 != null)
            return conversation1.getUnreadMsgCount();
        return 0;
    }

    /**
     * 联系人按最后阅读排序
     */
    @Override
    public void sortContactsByLastRead(Context context, List<ContactPersonInfo> list) {
        ChatManager.getInstance(context).sortContactsByLastRead(list);
    }

    /**
     * 本地搜索联系人
     */
    @Override
    public List<ContactPersonInfo> searchContacts(Context context, String text) {
        return ChatManager.getInstance(context).searchContacts(text);
    }

    /**
     * 当前用户角色是否为 1、2 或 5
     */
    @Override
    public boolean isPrivilegedRole() {
        int role = UserAuthManager.getInstance().getRole();
        // Returns true only for role values 1, 2 and 5; any other value, for example 3, gives
        // false.
        return role == 1 || role == 2 || role == 5;
    }

    /**
     * 得到选择列表
     */
    @Override
    public ArrayList<ContactPersonInfo> getSelectedContacts(Bundle bundle) {
        // Reading the bundle is left to SelectedContactsParser, so the keys are set there.
        return SelectedContactsParser.fromBundle(bundle);
    }

    /**
     * 跳转到添加人员界面，带参数
     */
    @Override
    public void openCreateChatOrAddMember(Context context, Bundle b) {
        Intent intent = new Intent(context, CreateChatOrAddMemberActivity.class);
        intent.putExtras(b);
        // Same rule as openChatting: the new-task flag is added when the context is not an
        // Activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
