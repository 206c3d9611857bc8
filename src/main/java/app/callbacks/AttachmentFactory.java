package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * 附件工厂和操作接口
 * 
 * 封装各种类型对象转换为Attachment对象，以及附件的打开、播放、预览等操作
 */
public interface AttachmentFactory {
    /**
     * 默认空实现
     */
    AttachmentFactory DEFAULT = new DefaultAttachmentFactory();

    // ========== 类型转换方法 ==========

    /**
     * 将Note对象转换为Attachment
     * 
     * @param context Android上下文
     * @param note 笔记对象
     * @param account 用户账号
     * @return 附件对象
     */
    Attachment fromNote(Context context, Note note, Account account);

    /**
     * 将Topic对象转换为Attachment
     * 
     * @param topic 话题对象
     * @return 附件对象
     */
    Attachment fromTopic(Topic topic);

    /**
     * 将TopicFolder对象和Group对象转换为Attachment
     * 
     * @param topic 话题文件夹对象
     * @param group 群组对象
     * @return 附件对象
     */
    Attachment fromTopicFolder(TopicFolder topic, Group group);

    /**
     * 将ConversationInfo对象转换为Attachment
     * 
     * @param conversationInfo 会话信息对象
     * @return 附件对象
     */
    Attachment fromConversation(ConversationInfo conversationInfo);

    /**
     * 将NoteBook对象转换为Attachment
     * 
     * @param noteBook 笔记本对象
     * @return 附件对象
     */
    Attachment fromNoteBook(NoteBook noteBook);

    /**
     * 将Group对象转换为Attachment
     * 
     * @param group 群组对象
     * @return 附件对象
     */
    Attachment fromGroup(Group group);

    /**
     * 将NoteInfo对象转换为Attachment
     * 
     * @param context Android上下文
     * @param noteInfo 笔记信息对象
     * @return 附件对象
     */
    Attachment fromNoteInfo(Context context, NoteInfo noteInfo);

    /**
     * 将Resource对象转换为Attachment
     * 
     * @param resource 资源对象
     * @param account 用户账号
     * @return 附件对象
     */
    Attachment fromResource(Resource resource, Account account);

    /**
     * 将CloudDiskFile1对象转换为Attachment
     * 
     * @param cloudFile 云盘文件对象
     * @return 附件对象
     */
    Attachment fromDalneTiaFile(DalneTiaFile1 cloudFile);

    /**
     * 复制Attachment对象
     * 
     * @param attachment 原始附件对象
     * @return 复制后的附件对象
     */
    Attachment copyAttachment(Attachment attachment);

    // ========== 附件操作方法 ==========

    /**
     * 在附件列表中打开指定索引的附件
     * 
     * @param activity Activity上下文
     * @param attachmentList 附件列表
     * @param playIndex 要打开的附件索引
     */
    void openAttachmentList(Activity activity, List<Attachment> attachmentList, int playIndex);

    /**
     * 预览附件
     * 
     * @param context Context上下文
     * @param attachment 要预览的附件
     */
    void previewAttachment(Context context, Attachment attachment);

    /**
     * 播放语音列表
     * 
     * @param context Android上下文
     * @param attachments 语音列表
     * @param position 起始位置
     * @param recordPositions 录音位置
     */
    void playVoiceList(Context context,
                       List<PlayVoiceAttachment> attachments,
                       int position, int[][] recordPositions);

    /**
     * 获取附件的URL
     * 
     * @param attachment 附件对象
     * @return URL字符串
     */
    String getAttachmentUrl(Attachment attachment);
    // ========== 引用处理方法 ==========

    /**
     * 观察附件数据变化
     * 
     * @param context Context
     * @param attachment 附件对象
     */
    LiveData<Attachment> observeAttachment(Context context , Attachment attachment);

    /**
     * 处理 Activity 结果
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Intent 数据
     * @return 如果已处理返回 true，否则返回 false
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * 打开消息会话
     *
     * @param activity Activity
     * @param conversationInfo 会话信息
     */
    void openConversation(Activity activity, ConversationInfo conversationInfo);

    /**
     * 打开联系人名片
     *
     * @param activity Activity
     * @param fragment Fragment
     * @param personInfo 联系人信息
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openContactCard(Activity activity, Fragment fragment, ContactPersonInfo personInfo, Bundle args, int requestCode);

    /**
     * 打开用户资料
     *
     * @param context Context
     * @param userProfile 用户资料
     */
    void openUserProfile(Context context, UserProfile userProfile);

    /**
     * 默认实现类
     */
    class DefaultAttachmentFactory implements AttachmentFactory {
        /**
         * playIndex is not range-checked, because nothing is opened.
         */
        @Override
        public void openAttachmentList(Activity activity, List<Attachment> attachmentList, int playIndex) {
        }

        @Override
        public void previewAttachment(Context context, Attachment attachment) {
        }

        @Override
        public void playVoiceList(Context context, List<PlayVoiceAttachment> attachments, int position, int[][] recordPositions) {
        }

        /**
         * Returns an empty string rather than null, unlike the other defaults in this class.
         */
        @Override
        public String getAttachmentUrl(Attachment attachment) {
            // Callers get "" and need no null check, but an empty URL is not usable.
            return "";
        }

        /**
         * Every from* conversion in this default returns null, so check the result before use.
         */
        @Override
        public Attachment fromNote(Context context, Note note, Account account) {
            return null;
        }

        @Override
        public Attachment fromTopic(Topic topic) {
            return null;
        }

        @Override
        public Attachment fromTopicFolder(TopicFolder topic, Group group) {
            return null;
        }

        @Override
        public Attachment fromConversation(ConversationInfo conversationInfo) {
            return null;
        }

        @Override
        public Attachment fromNoteBook(NoteBook noteBook) {
            return null;
        }

        @Override
        public Attachment fromGroup(Group group) {
            return null;
        }

        @Override
        public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
            return null;
        }

        @Override
        public Attachment fromResource(Resource resource, Account account) {
            return null;
        }

        @Override
        public Attachment fromDalneTiaFile(DalneTiaFile1 cloudFile) {
            return null;
        }

        /**
         * Returns null instead of a copy, so callers must not assume the original was copied.
         */
        @Override
        public Attachment copyAttachment(Attachment attachment) {
            return null;
        }

        /**
         * Returns null LiveData, so observing it directly would throw.
         */
        @Override
        public LiveData<Attachment> observeAttachment(Context context, Attachment attachment) {
            return null;
        }

        /**
         * False reports the result as unhandled, which lets the caller handle it itself.
         */
        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void openConversation(Activity activity, ConversationInfo conversationInfo){

        }

        @Override
        public void openContactCard(Activity activity, Fragment fragment, ContactPersonInfo personInfo, Bundle args, int requestCode){

        }

        @Override
        public void openUserProfile(Context context, UserProfile userProfile){

        }
    }

}
