/*
 * Keeps a local table of chat file attachments in step with the chat server. Incoming and deleted
 * messages become MessageFileInfo rows on background jobs, with status 1 or 3, and each change
 * schedules a debounced MSG_REFRESH on the main-looper handler. That refresh runs syncFiles, which
 * groups unsynced rows by conversation. For each group, submitGroupChanges builds the add/delete
 * request, stores the URL and params on the group and marks the rows status 2, then
 * syncGroupStatus sends the request and reports the outcome to MessageFileDao. Clear, delete and
 * top calls send their own request for one conversation and change local rows only when the
 * reply's result is 1.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMMessage;

import app.contacts.ContactPersonDao;
import app.chat.limit.MessageFileDao;
import app.sso.HttpHelper;
import app.json.JsonUtils;
import attachment2.AttachmentParser;
import com.google.gson.reflect.TypeToken;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFileManager extends BaseManager {

    /**
     * The handler treats this code as a request to run syncFiles; callers remove any pending copy
     * before posting a new one.
     */
    public static final int MSG_REFRESH = 1;

    /**
     * One executor shared by every background job this class submits, across all instances.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Set on the first getInstance call; later calls return the same object whatever context they
     * pass.
     */
    public static ChatFileManager instance;

    /**
     * Bound to the main looper, so delayed refreshes posted from background jobs are delivered on
     * the main thread, where MessageSyncHandler only starts another background job.
     */
    public Handler handler = new MessageSyncHandler(this, Looper.getMainLooper());

    public static ChatFileManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the long-lived
            // singleton never receives the Activity or Service that first asked for it.
            instance = new ChatFileManager(context.getApplicationContext());
        }
        return instance;
    }

    public ChatFileManager(Context context) {
        super(context);
    }

    /**
     * 同步所有文件，不具有实时性
     */
    public void syncFiles() {

        // Reads the rows still awaiting sync, splits them by conversation and calls
        // submitGroupChanges for each group on this background thread; each group then queues its
        // own request job.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<List<MessageFileInfo>>() {
                    @Override
                    public List<MessageFileInfo> doInBackground() {
                        List<MessageFileInfo> infoList = MessageFileDao.getInstance(context).listUnsynced();
                        // When nothing is pending, the null or empty list is returned and no
                        // request is made; this also keeps the null that groupByConversation
                        // returns for empty input out of the loop.
                        if (infoList == null || infoList.isEmpty()) {
                            return infoList;
                        }

                        for (MessageFileGroup group : groupByConversation(infoList)) {
                            submitGroupChanges(group);
                        }

                        return infoList;
                    }
                }, executor)
                .execute();
    }

    /**
     * 同步文件分组信息
     */
    public final void syncGroupStatus(MessageFileGroup group) {
        // Requires chatUrl and attachParams to be set on the group already, which
        // submitGroupChanges does just before calling this.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        try {
                            String text = HttpHelper.getTextWithQuery(getChatUrl(group), getAttachParams(group));

                            TData<String> data = JsonUtils.fromJsonType(text, (new TypeToken<TData<String>>() {
                            }).getType());

                            // A reply counts as success only when it parses and its result is 1; a
                            // null reply or any other result passes false, and the DAO gets the
                            // whole group either way.
                            MessageFileDao.getInstance(context)
                                    .handleSyncResult(
                                            data != null && data.getResult() == 1,
                                            getFiles(group));

                        } catch (Exception e) {
                            // If the request or parsing throws, handleSyncResult is skipped, so
                            // the group's rows keep the status 2 set before sending.
                            e.printStackTrace();
                        }

                        return null;
                    }
                }, executor)
                .execute();
    }

    /**
     * Builds a MessageFileInfo for a message that carries a supported attachment, or returns null.
     * The attachment comes from AttachmentCache first and otherwise from the message's
     * "attachment" string attribute; an empty attribute, a parse failure or an unsupported type
     * each give null. The row's status is not set here; callers set 1 or 3.
     */
    public MessageFileInfo toMessageFileInfo(EMMessage msg) {
        String msgId = msg.getMsgId();

        Attachment attachment = AttachmentCache.getInstance().getAttachment(msgId);
        if (attachment == null) {
            String attachStr = msg.getStringAttribute("attachment", null);
            if (TextUtils.isEmpty(attachStr)) {
                return null;
            }

            attachment = AttachmentParser.parseAttachment(attachStr);
            if (attachment == null) {
                return null;
            }
        }

        if (!isSupportedType(attachment)) {
            return null;
        }

        MessageFileInfo info = new MessageFileInfo();
        // The message's conversation id is used, and the sender id becomes the tuid.
        info.setConversationId(msg.conversationId());
        info.setAttachment(attachment);
        String attTitle = AttachmentHelper.getAttachmentTitle(attachment);
        info.setTitle(attTitle);

        info.setSend_time(msg.getMsgTime());
        String uid = msg.getFrom();
        info.setTuid(uid);
        info.setMsgId(msgId);

        // A failed contact lookup is logged and ignored, leaving the name unset rather than
        // dropping the file.
        ContactPersonInfo person = null;
        try {
            person = ContactPersonDao.getInstance(context).getPersonByUid(uid);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (person != null) {
            info.setName(person.getName());
        }

        return info;
    }

    /**
     * Get the effective chat files params from message file array
     * and submit to the chat server
     *
     * @param group the message file group to be submitted to server
     */
    public void submitGroupChanges(MessageFileGroup group) {
        Map<String, Object> attParams = new HashMap<>();

        // A copy is filtered so that group.files keeps every file, including the deleted ones,
        // which the status update below must also cover.
        List<MessageFileInfo> toSaveList = new ArrayList<>(getFiles(group));
        List<Map<String, String>> deleteLst = new ArrayList<>();

        // Walking backwards lets remove(i) run without shifting entries not yet visited. Example:
        // files x(status 1), y(3), z(1) give i=2 keep z, i=1 move y to delete, i=0 keep x, so add
        // is [x, z] and delete is [{msgId: y}].
        for (int i = toSaveList.size() - 1; i >= 0; i--) {
            MessageFileInfo info = toSaveList.get(i);
            if (info.getStatus() == 3) {
                toSaveList.remove(i);
                Map<String, String> delMap = new HashMap<>();
                delMap.put("msgId", info.getMsgId());
                deleteLst.add(delMap);
            }
        }

        // Empty lists are left out of the request; when neither list has files the payload is
        // "{}".
        if (deleteLst.size() > 0) {
            attParams.put("delete", deleteLst);
        }

        if (toSaveList.size() > 0) {
            attParams.put("add", toSaveList);
        }

        // The "add" entries are whole MessageFileInfo objects, so the server receives whatever
        // fields Gson writes for them; groupByConversation has already called clearAttachStr and
        // nulled each file's conversation id.
        String attInfo = GsonHolder.gson().toJson(attParams);

        Map<String, String> formParams = new HashMap<>();
        formParams.put("attach_info", attInfo);

        String chatUrl = ApiUrls.updateChatAttachmentUrl(getConversationId(group));

        // The URL and form params are kept on the group because syncGroupStatus reads them from
        // there, so they must be set before it is called.
        setChatUrl(group, chatUrl);
        setAttachParams(group, formParams);

        // The request runs asynchronously, so the files are marked status 2 before it is
        // queued, ahead of the server reply.
        MessageFileDao.getInstance(context).updateSyncStatus(getFiles(group), 2);

        syncGroupStatus(group);
    }

    /**
     * Clear files of the specified chat
     *
     * @param chatId the chat id
     */
    public void clearChatFiles(final String chatId, final TaskListener listener) {
        // An empty chat id returns at once without calling the listener, and so does a
        // JSONException while the body is built.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }

        try {
            JSONObject reqObj = new JSONObject();
            // The body sent in attach_info is {"deleteAll":true}.
            reqObj.put("deleteAll", true);

            final Map<String, String> reqParams = new HashMap<>();
            reqParams.put("attach_info", reqObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(chatId);

            JobFactory.createRetryJob()
                    .submit(new BackgroundWork<TData<String>>() {
                        @Override
                        public TData<String> doInBackground() {
                            try {
                                String text = HttpHelper.getTextWithQuery(url, reqParams);
                                TData<String> data = JsonUtils.fromJsonType(text, (new TypeToken<TData<String>>() {
                                }).getType());
                                // Local rows for the conversation are removed only after the
                                // server reports result 1; any other reply leaves them in place
                                // and is still passed to the listener.
                                if (data != null && data.getResult() == 1) {
                                    MessageFileDao.getInstance(context)
                                            .deleteByConversationId(chatId);
                                }

                                return data;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    }, executor)
                    .enqueue(new TaskCallback<TData<String>>() {
                        @Override
                        public void onComplete(TData<String> data) {
                            // The listener gets the parsed reply, or null when the request threw
                            // or parsing gave null, so null alone does not tell a network failure
                            // from a bad response.
                            if (listener != null) {
                                listener.onPostExecute(data);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // onError also reports null, the same as a caught exception inside the
                            // job.
                            if (listener != null) {
                                listener.onPostExecute(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear files for a specified conversation
     *
     * @param chatId the conversation id
     * @param listener the completion listener
     */
    public void clearChatFilesRemote(final String chatId, final TaskListener listener) {
        // Sends the same {"deleteAll":true} request as clearChatFiles to the same URL but deletes
        // no local rows; only the reply reaches the listener.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }

        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("deleteAll", true);

            final Map<String, String> reqParams = new HashMap<>();
            reqParams.put("attach_info", reqObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(chatId);

            JobFactory.createRetryJob()
                    .submit(new BackgroundWork<TData<String>>() {
                        @Override
                        public TData<String> doInBackground() {
                            try {
                                String text = HttpHelper.getTextWithQuery(url, reqParams);
                                TData<String> data = JsonUtils.fromJsonType(text, (new TypeToken<TData<String>>() {
                                }).getType());
                                if (data != null) {
                                    if (data.getResult() == 1) {
                                    }
                                }
                                return data;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    }, executor)
                    .enqueue(new TaskCallback<TData<String>>() {
                        @Override
                        public void onComplete(TData<String> data) {
                            if (listener != null) {
                                listener.onPostExecute(data);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (listener != null) {
                                listener.onPostExecute(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the message
     *
     * @param chatId the chat id of the message to be deleted
     * @param msgIds the message ids of the files to be deleted
     */
    public void deleteMessages(String chatId, final TaskListener listener, String...msgIds) {
        // Returns without calling the listener when there are no ids or the chat id is empty.
        if (msgIds == null || msgIds.length == 0 || TextUtils.isEmpty(chatId)) {
            return;
        }

        try {
            JSONObject reqObj = new JSONObject();
            JSONArray deleteList = new JSONArray();
            // Builds {"delete":[{"msgId":id1},{"msgId":id2},...]}, with one entry per id in the
            // order given; duplicates are sent as they are.
            for (String msgId : msgIds) {
                JSONObject msgObj = new JSONObject();
                msgObj.put("msgId", msgId);
                deleteList.put(msgObj);
            }
            reqObj.put("delete", deleteList);

            final Map<String, String> reqParams = new HashMap<>();
            reqParams.put("attach_info", reqObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(chatId);

            JobFactory.createRetryJob()
                    .submit(new BackgroundWork<TData<String>>() {
                        @Override
                        public TData<String> doInBackground() {
                            try {
                                String text = HttpHelper.getTextWithQuery(url, reqParams);
                                TData<String> data = JsonUtils.fromJsonType(text, (new TypeToken<TData<String>>() {
                                }).getType());
                                if (data != null) {
                                    // Local rows for the same ids are removed only when the
                                    // reply's result is 1.
                                    if (data.getResult() == 1) {
                                        MessageFileDao.getInstance(context)
                                                .deleteByMsgIds(msgIds);
                                    }
                                }
                                return data;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    }, executor)
                    .enqueue(new TaskCallback<TData<String>>() {
                        @Override
                        public void onComplete(TData<String> data) {
                            if (listener != null) {
                                listener.onPostExecute(data);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (listener != null) {
                                listener.onPostExecute(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Group MessageFileInfo in list by the conversation id
     *
     * @param infoList the messages to be grouped
     * @return the groups, or null if the list is null or empty
     */
    public final List<MessageFileGroup> groupByConversation(List<MessageFileInfo> infoList) {

        // Returns null rather than an empty list for null or empty input; syncFiles checks for
        // that before calling.
        if (infoList == null || infoList.isEmpty()) {
            return null;
        }

        List<MessageFileGroup> groupList = new ArrayList<>();

        // Each info is changed in place: clearAttachStr is called, and its conversation id is
        // moved onto the group and set to null on the file, so after grouping only the group holds
        // it.
        for (MessageFileInfo info : infoList) {
            Attachment att = info.getAttachment();

            info.clearAttachStr();
            String cvId = info.getConversationId();
            info.setConversationId(null);

            MessageFileGroup group = null;
            // Linear search through the groups found so far, which keeps first-seen order.
            // Example: files in conversations A, B, A give two groups, A with the first and third
            // file and B with the second. TextUtils.equals also matches two null ids, so files
            // without a conversation share one group.
            for (int i = 0; i < groupList.size(); ++i) {
                MessageFileGroup each = groupList.get(i);
                if (TextUtils.equals(getConversationId(each), cvId)) {
                    group = each;
                    break;
                }
            }
            if (group == null) {
                group = new MessageFileGroup();
                setConversationId(group, cvId);
                groupList.add(group);
            }

            getFiles(group).add(info);
        }

        return groupList;
    }

    /**
     * Is the attachment belongs to the supported type
     *
     * @param att the target attachment
     * @return result
     */
    public boolean isSupportedType(Attachment att) {
        // A null attachment is never supported.
        if (att == null) {
            return false;
        }

        int attType = att.getAttachmentType();
        // A fixed allow-list of thirteen attachment type codes; any other code, such as 5, makes
        // toMessageFileInfo return null, so the message never gets a file row.
        boolean isSupported = attType == 18
                || attType == 38
                || attType == 3
                || attType == 2
                || attType == 10
                || attType == 11
                || attType == 41
                || attType == 39
                || attType == 8
                || attType == 1
                || attType == 4
                || attType == 6
                || attType == 37
                ;

        return isSupported;
    }

    /**
     * Will be invoked after messages being deleted
     *
     * @param msg the deleted message
     */
    public void onMessageDeleted(final EMMessage msg) {
        // If markDeleted returns false, a new row is built from the message and inserted with
        // status 3, so the next sync still sends a delete for it. A message without a supported
        // attachment gets no row and schedules no refresh.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        boolean marked = MessageFileDao.getInstance(context)
                                .markDeleted(msg.getMsgId());

                        if (!marked) {
                            MessageFileInfo info = toMessageFileInfo(msg);
                            if (info != null) {
                                info.setStatus(3);
                                MessageFileDao.getInstance(context).insertMessage(info);

                                // Removing the pending refresh before posting a new one debounces:
                                // messages handled at 0, 500 and 900 ms lead to a single syncFiles
                                // call at about 2900 ms.
                                handler.removeMessages(MSG_REFRESH);
                                handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
                            }
                        } else {
                            // The existing row was marked, so only the refresh is scheduled.
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
                        }

                        return null;
                    }
                }, executor)
                .execute();
    }

    /**
     * Will be invoked after new messages received
     * @param msg the new message
     */
    public void onMessageReceived(final EMMessage msg) {
        // Messages without a supported attachment are ignored; otherwise the row is stored with
        // status 1 and a debounced refresh is scheduled, as in onMessageDeleted.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        MessageFileInfo info = toMessageFileInfo(msg);
                        if (info != null) {
                            markInfoActive(info);

                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
                        }
                        return null;
                    }
                }, executor)
                .execute();
    }

    /**
     * Sets status 1 on the given object before inserting it, so the caller's object is changed
     * too.
     */
    public void markInfoActive(MessageFileInfo info) {
        info.setStatus(1);

        MessageFileDao.getInstance(context).insertMessage(info);
    }

    /**
     * Set the top flag of files in the specified chat
     *
     * @param chatId the chat id
     * @param top the top flag sent for every file
     * @param listener the completion listener
     * @param msgIds the message ids of the files
     */
    public void topFiles(String chatId, int top, final TaskListener listener, String...msgIds) {
        // Returns silently, as deleteMessages does, when there are no ids or the chat id is empty.
        if (msgIds == null || msgIds.length == 0 || TextUtils.isEmpty(chatId)) {
            return;
        }

        try {
            JSONObject reqObj = new JSONObject();
            JSONArray topList = new JSONArray();
            // Every id gets the same top value, and the body is
            // {"top":[{"msgId":id,"top":top},...]}.
            for (String msgId : msgIds) {
                JSONObject msgObj = new JSONObject();
                msgObj.put("msgId", msgId);
                msgObj.put("top", top);
                topList.put(msgObj);
            }
            reqObj.put("top", topList);

            final Map<String, String> reqParams = new HashMap<>();
            reqParams.put("attach_info", reqObj.toString());

            final String url = ApiUrls.updateChatAttachmentUrl(chatId);

            JobFactory.createRetryJob()
                    .submit(new BackgroundWork<TData<String>>() {
                        @Override
                        public TData<String> doInBackground() {
                            try {
                                String text = HttpHelper.getTextWithQuery(url, reqParams);
                                TData<String> data = JsonUtils.fromJsonType(text, (new TypeToken<TData<String>>() {
                                }).getType());
                                if (data != null) {
                                    // On a successful top update the local rows for these message
                                    // ids get the new top time: now when pinned, 0 when unpinned.
                                    if (data.getResult() == 1) {
                                        for (String msgId : msgIds) {
                                            // Each id is looked up separately, and ids with no
                                            // local row are skipped.
                                            MessageFileInfo info = MessageFileDao.getInstance(context).findByMsgId(msgId);
                                            if (info != null) {
                                                // Any top value other than 1, not only 0, sets the
                                                // top time to 0.
                                                info.setTopTime(top == 1 ? System.currentTimeMillis() : 0);
                                                MessageFileDao.getInstance(context).updateMessage(info);
                                            }
                                        }
                                    }
                                }
                                return data;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    }, executor)
                    .enqueue(new TaskCallback<TData<String>>() {
                        @Override
                        public void onComplete(TData<String> data) {
                            if (listener != null) {
                                listener.onPostExecute(data);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (listener != null) {
                                listener.onPostExecute(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one conversation's files plus the request that submitGroupChanges prepares for them;
     * chatUrl and attachParams stay null until then, and files starts as an empty list that
     * groupByConversation fills.
     */
    public static class MessageFileGroup {
        public String conversationId;
        public String chatUrl;
        public Map<String, String> attachParams;
        public List<MessageFileInfo> files = new ArrayList<>();
    }

    /**
     * These private static accessors read and write the group's public fields; the setters return
     * the value they assign.
     */
    private static List<MessageFileInfo> getFiles(MessageFileGroup group) {
        return group.files;
    }

    private static String getConversationId(MessageFileGroup group) {
        return group.conversationId;
    }

    private static String setConversationId(MessageFileGroup group, String conversationId) {
        return group.conversationId = conversationId;
    }

    private static String getChatUrl(MessageFileGroup group) {
        return group.chatUrl;
    }

    private static String setChatUrl(MessageFileGroup group, String chatUrl) {
        return group.chatUrl = chatUrl;
    }

    private static Map<String, String> getAttachParams(MessageFileGroup group) {
        return group.attachParams;
    }

    private static Map<String, String> setAttachParams(MessageFileGroup group, Map<String, String> attachParams) {
        return group.attachParams = attachParams;
    }
}
