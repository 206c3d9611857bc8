package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择器接口
 *
 * <p>封装联系人页面、创建聊天、联系人搜索等操作
 */
public interface ContactPicker {
    /**
     * 默认空实现
     */
    ContactPicker DEFAULT = new DefaultContactPicker();

    /**
     * Declared before the DEFAULT javadoc; the public modifier is redundant on an interface
     * method.
     */
    public boolean isPrivilegedRole();
    /**
     * 获取选中的联系人
     *
     * @param args Bundle数据
     * @return 联系人列表
     */
    ArrayList<ContactPersonInfo> getSelectedContacts(Bundle args);

    /**
     * 打开联系人页面
     *
     * @param activity Activity
     * @param fragment Fragment
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openMyChatGroups(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开群成员选择页面
     *
     * @param context Activity
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openSelMyCourses(Activity context, Bundle args, int requestCode);

    /**
     * 获取聊天成员数量
     *
     * @param chatId 聊天ID
     * @return 成员数量
     */
    int getGroupUnreadCount(String chatId);

    /**
     * 保存选中的联系人
     *
     * @param context Context
     * @param listPerson 联系人列表
     */
    void sortContactsByLastRead(Context context, List<ContactPersonInfo> listPerson);

    /**
     * 创建群聊
     *
     * @param context Context
     * @param selPersonInfo 选中的联系人信息
     * @param imGroupId IM群组ID
     * @param classChat 是否是班级群聊
     * @param listener 任务回调
     */
    void createGroupChat(Context context, SelPersonInfo selPersonInfo, String imGroupId, boolean classChat, TaskListener listener);

    /**
     * 搜索联系人
     *
     * @param context Context
     * @param kw 关键词
     * @return 搜索结果列表
     */
    List<ContactPersonInfo> searchContacts(Context context, String kw);

    /**
     * 清空选中的联系人
     *
     * @param context Context
     */
    void loginIm(Context context);

    /**
     * 打开组织联系人选择器
     *
     * @param context Context
     * @param args 参数Bundle
     */
    void openChatting(Context context, Bundle args);

    /**
     * 打开联系人选择器
     *
     * @param context Context
     * @param args 参数Bundle
     */
    void openCreateChatOrAddMember(Context context, Bundle args);

    /**
     * 选中的联系人是否为空
     */
    boolean isInVoiceCall();

    /**
     * 默认空实现
     */
    class DefaultContactPicker implements ContactPicker {
        /**
         * Returns a new empty list rather than null, so callers can iterate over it directly.
         */
        @Override
        public ArrayList<ContactPersonInfo> getSelectedContacts(Bundle args) {
            // A fresh list is returned on each call, so changes by the caller never carry over.
            return new ArrayList<>();
        }

        @Override
        public void openMyChatGroups(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        @Override
        public void openSelMyCourses(Activity context, Bundle args, int requestCode) {
        }

        /**
         * Zero members is returned for any chat id, including null.
         */
        @Override
        public int getGroupUnreadCount(String chatId) {
            return 0;
        }

        @Override
        public void sortContactsByLastRead(Context context, List<ContactPersonInfo> listPerson) {
        }

        /**
         * The TaskListener is never called, so a caller waiting for group creation gets no
         * completion callback.
         */
        @Override
        public void createGroupChat(Context context, SelPersonInfo selPersonInfo, String imGroupId, boolean classChat, TaskListener listener) {
        }

        /**
         * An empty result is returned for any keyword, including null or empty ones.
         */
        @Override
        public List<ContactPersonInfo> searchContacts(Context context, String kw) {
            return new ArrayList<>();
        }

        @Override
        public void loginIm(Context context) {
        }

        @Override
        public void openChatting(Context context, Bundle args) {
        }

        @Override
        public void openCreateChatOrAddMember(Context context, Bundle args) {
        }

        /**
         * No voice or video call is running.
         */
        @Override
        public boolean isInVoiceCall() {
            return false;
        }

        /**
         * No role is privileged.
         */
        @Override
        public boolean isPrivilegedRole() {
            return false;
        }
    }
}
