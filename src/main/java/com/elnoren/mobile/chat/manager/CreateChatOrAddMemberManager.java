/*
 * Turns a contact selection held in SelPersonInfo (people, departments and circles) into a chat: a
 * one-to-one chat when only one other person remains, or else a group created through one of
 * several server endpoints; it can also add the selection to an existing group or join a group by
 * id. The network methods call callback.onPreExecute, then run the HTTP request and a polling
 * lookup of the new group inside a JobFactory retry job. On completion they open a chat or detail
 * screen, forward pending messages, or just notify. The launching Activity's intent extras, read
 * once in the constructor, decide between forwarding and opening a screen, and are passed on to
 * ChattingActivity. Results reach the caller as onPostExecute(1) for success and onPostExecute(0)
 * for failure, except in joinGroupByChatId, which posts a TData instead.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationNewGroupChatDetailActivity;
import com.elnoren.mobile.chat.ui.ConversationNewGroupDetailActivity;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.chat.widget.ContactPersonCache;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import app.net2.RetrofitProvider;
import app.content.GsonHolder;
import app.util4.HashUtil;
import app.chat3.CustomerServiceApi;
import app.contacts.ContactPersonDao;
import app.config3.AppSecretConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 创建聊天或者添加聊天成员
 */
public class CreateChatOrAddMemberManager {
    public static final String TAG = "CreateChatOrAddMemberManager";

    /**
     * Values for chatCreateFrom. doCreateChat sends FROM_GROUP to createGroupChatFromGroup,
     * FROM_DEPT and FROM_DEPT_ALT to createDeptGroupChat, and any other value, 0 included, to
     * createGroup.
     */
    public static final int FROM_GROUP = 1;//从群组新建
    public static final int FROM_DEPT = 2;//从部门新建
    /**
     * In createDeptGroupChat any type other than FROM_DEPT, this one included, takes the typed
     * endpoint and adds a desc with groupType 103. createGroup sends vs 0 only for FROM_DEPT.
     */
    public static final int FROM_DEPT_ALT = 3;//从部门新建

    /**
     * Used as a plain Context for toasts and intents, but the keyboard helpers and dialog handlers
     * cast it to Activity, so those paths need an Activity here.
     */
    public Context context;
    /**
     * Gets onPreExecute when a network job starts and onPostExecute with 1 for success or 0 for
     * failure. It may be null, and every use below checks for that.
     */
    public TaskListener callback;
    public SelPersonInfo selPersonInfo;
    /**
     * The constructor leaves this non-null. KEY_FROM and KEY_SHARE_FROM in it select forwarding.
     * openChattingActivity and startSinglePersonChat write imGroupName or personInfo into it
     * before handing the whole bundle to ChattingActivity, so those keys stay in it for later
     * calls on this instance.
     */
    public Bundle extras;
    /**
     * Created on the constructing thread, so that thread needs a Looper. It delays the server-text
     * toast after a department group is created and the keyboard request in the password dialog.
     */
    public Handler handler = new Handler();
    /**
     * Optional, set through setGroupListener. openChattingActivity tells it about the new group,
     * and so does createGroupChatFromGroup when groupSet is 2.
     */
    public GroupCreatedListener groupListener;

    /**
     * selPersonInfo must be non-null, because updateData(true) runs on it before anything else
     * reads the lists. When the context is not an Activity, or its intent carries no extras,
     * extras starts as an empty Bundle so later getInt calls return their defaults.
     */
    public CreateChatOrAddMemberManager(Context mContext, SelPersonInfo selPersonInfo, TaskListener listener) {
        context = mContext;
        callback = listener;
        this.selPersonInfo = selPersonInfo;
        selPersonInfo.updateData(true);
        if (mContext instanceof Activity) {
            extras = ((Activity) mContext).getIntent().getExtras();
        }
        if (extras == null) {
            extras = new Bundle();
        }
    }

    /**
     * Same as createChatWithName with no name and chatCreateFrom 0, which ends in createGroup
     * whenever a group is needed.
     */
    public void createChat() {
        createChatWithName(null, 0);
    }

    /**
     * An empty selection skips the server and asks for a name, which leads to an empty group. A
     * selection of people only that reduces to one other person opens a single chat. Everything
     * else goes to doCreateChat with groupSet 0.
     */
    public void createChatWithName(String gorupName, int chatCreateFrom) {
        if (selPersonInfo.getSize() == 0) {
            showGroupNameDialog();
            return;
        }
        if (tryStartSingleChat()) {
            return;
        }
        doCreateChat(gorupName, chatCreateFrom, 0);
    }

    /**
     * Same routing as createChatWithName, but groupSet is passed through. Only
     * createGroupChatFromGroup reads it, and the value 2 switches that method to the
     * listener-based finish.
     */
    public void createChatWithGroupSet(String gorupName, int chatCreateFrom, int groupSet) {
        if (selPersonInfo.getSize() == 0) {
            showGroupNameDialog();
            return;
        }
        if (tryStartSingleChat()) {
            return;
        }
        doCreateChat(gorupName, chatCreateFrom, groupSet);
    }

    /**
     * The size check is repeated because this method is public. Here an empty selection reports
     * onPostExecute(0) instead of showing the name dialog. FROM_GROUP sends an empty pcode and
     * invite value 0; both department types send an empty invite.
     */
    public final void doCreateChat(String groupName, int chatCreateFrom, int groupSet) {
        if (selPersonInfo.getSize() == 0) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (chatCreateFrom == FROM_GROUP) {
            createGroupChatFromGroup("", groupName, chatCreateFrom, "0", groupSet);
        } else if (chatCreateFrom == FROM_DEPT) {
            createDeptGroupChat(groupName, chatCreateFrom, "");
        } else if (chatCreateFrom == FROM_DEPT_ALT) {
            createDeptGroupChat(groupName, chatCreateFrom, "");
        } else {
            createGroup(groupName, false, chatCreateFrom);
        }
    }

    /**
     * Returns true only after it has started a single chat. Any department or circle in the
     * selection, or more than two people, means a group is needed. With exactly two people, the
     * current user's own entry is removed first. For example, [me, A] becomes [A] and opens a chat
     * with A, while [A, B] stays at two and returns false. A lone selected person opens directly
     * without the filter. This changes list_person itself.
     */
    public final boolean tryStartSingleChat() {
        if (!selPersonInfo.list_dept.isEmpty()) {
            return false;
        }
        if (!selPersonInfo.list_group.isEmpty()) {
            return false;
        }
        if (!selPersonInfo.list_person.isEmpty() && selPersonInfo.list_person.size() <= 2) {
            // getAccount() must return an account here, since its uid is compared against each
            // selected person.
            String myUid = AccountManager.getInstance().getAccount().getUid();
            // 过滤自己
            if (selPersonInfo.list_person.size() > 1) {
                for (int i = 0; i < selPersonInfo.list_person.size(); i++) {
                    if (myUid.equals(selPersonInfo.list_person.get(i).getUid())) {
                        selPersonInfo.list_person.remove(i);
                    }
                }
            }
            // Two entries still left means neither of them was the current user.
            if (selPersonInfo.list_person.size() > 1) {
                return false;
            }

            ContactPersonInfo contactPersonInfo = selPersonInfo.list_person.get(0);
            startSinglePersonChat(contactPersonInfo);
            return true;
        }
        return false;
    }

    /**
     * Shown when nothing is selected. Confirming hides the keyboard and calls createGroup in
     * empty-group mode with whatever text was typed. If that text is empty, createGroup leaves out
     * groupname. Cancel only closes the dialog and never reaches callback.
     */
    public void showGroupNameDialog() {
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText("输入群聊名称");
        dialog.setEditHint(null);
        dialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                String gorupName = dialog.getInputText();
                hideSoftKeyboard((Activity) context, dialog.getEditText());
                createGroup(gorupName, true, 0);
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }


    /**
     * 按班级名称创建群聊
     *
     * @param className 班级名称
     */
    public void createClassGroupChat(final String className) {
        // The uid is read on the calling thread and later becomes the sender of the welcome
        // message.
        final String uid = AccountManager.getInstance().getAccount().getUid();
        if (callback != null) {
            callback.onPreExecute();
        }
        // One-slot arrays let the background work hand values to the completion callback, because
        // the anonymous classes can only capture effectively final locals.
        final String[] errorMsg = new String[1];
        // strings[0] receives courseid and strings[1] receives clazzid from the response's info
        // object. startNewGroupChatActivity copies both into the ChatCourseInfo.
        final String[] strings = new String[2];
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            // Only className is sent. Concatenating with "" turns a null name into
                            // the text null.
                            HashMap params = new HashMap<>();
                            params.put("className", "" + className);
                            Response<String> objectCall = RetrofitProvider.createTokenRetrofit("https://cv-p.service.example/")
                                    .create(CustomerServiceApi.class)
                                    .createClassGroupChat(params)
                                    .execute();
                            // The body is parsed only when it is non-empty. Result 1 means the
                            // group was created; any other value keeps the server msg for the
                            // failure toast. A result of 1 with an empty chatId falls through to
                            // null without a message, so the generic failure text is shown.
                            if (objectCall != null && !TextUtils.isEmpty(objectCall.body())) {
                                JSONObject jsonObject = new JSONObject(objectCall.body());
                                int result = jsonObject.optInt("result", 0);
                                String msg = jsonObject.optString("msg");
                                if (result == 1) {
                                    JSONObject dataObj = jsonObject.optJSONObject("info");
                                    String chatId = dataObj.optString("chatId");
                                    strings[0] = dataObj.optString("courseid");
                                    strings[1] = dataObj.optString("clazzid");
                                    if (!TextUtils.isEmpty(chatId)) {
                                        EMGroup emGroup = null;
                                        // The group is looked up up to five times, with a 2000 ms
                                        // sleep after each miss. If all five miss, the worker is
                                        // blocked for about 10 seconds and null is returned.
                                        for (int i = 0; i < 5; i++) {
                                            emGroup = ChatManager.getGroupFromServer2(chatId);
                                            if (emGroup != null) {
                                                break;
                                            }
                                            SystemClock.sleep(2000);
                                        }
                                        if (emGroup != null) {
                                            ChatManager.cacheGroup(emGroup);
                                        }
                                        return emGroup;
                                    }
                                } else {
                                    errorMsg[0] = msg;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is printed and ends in null, which onComplete treats
                            // as failure. That includes a response without an info object.
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup emGroup) {
                // A non-null group means success. getConversation is called with its create flag
                // set, and a welcome message is saved only when the conversation has no messages
                // yet, so creating again for the same id does not add a second welcome.
                if (emGroup != null) {
                    EMConversation emConversation = EMClient.getInstance().chatManager()
                            .getConversation(emGroup.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
                    // 插入一条welcome消息到消息缓存
                    if (emConversation == null || emConversation.getAllMsgCount() == 0) {
                        EMMessage message = WelcomeMessages.createGroupWelcome();
                        message.setFrom(uid);
                        message.setTo(emGroup.getGroupId());
                        ChatManager.saveMessage2(message);
                    }
                    // Success continues in startNewGroupChatActivity, which reports
                    // onPostExecute(1) only after the settings update answers.
                    ChatManager conversationManager = ChatManager.getInstance(context);
                    startNewGroupChatActivity(conversationManager, emGroup, strings, className);
                } else {
                    // The server message is preferred; without one, the fixed failure text is
                    // shown.
                    String msg = !TextUtils.isEmpty(errorMsg[0]) ? errorMsg[0] : "操作失败";
                    CxToast.makeText(context, msg).show();
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Failure of the job itself gets the fixed text and onPostExecute(0), the same as
                // a null group.
                CxToast.makeText(context, "操作失败").show();
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * 普通模式建群
     *
     * @param gorupName   群组名称
     * @param isEmptyGroup 是否是空群模式
     */
    public void createGroup(String gorupName, final boolean isEmptyGroup, int chatCreateFrom) {
        // Builds a single request from the whole selection, with the current user as owner. The
        // same uid is later the welcome sender, so getAccount() must be non-null.
        final String uid = AccountManager.getInstance().getAccount().getUid();
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            HashMap params = new HashMap<>();
                            params.put("owner", "" + uid);
                            // The group is public, needs no approval and allows up to 2000
                            // members.
                            params.put("public", "true");
                            params.put("maxusers", "" + 2000);
                            params.put("approval", "false");
                            // vs is 0 only for FROM_DEPT; every other chatCreateFrom value, 0
                            // included, sends 1.
                            if (chatCreateFrom == FROM_DEPT) {
                                params.put("vs", "0");
                            } else {
                                params.put("vs", "1");
                            }
                            // groupname is left out when empty, for example after the name dialog
                            // was confirmed without text.
                            if (!TextUtils.isEmpty(gorupName)) {
                                params.put("groupname", "" + gorupName);
                            }
                            // A person of type 4, or one with an empty uid, goes only into users.
                            // Other people with a uid go into members. A person with uid -1 and
                            // another type appears in both arrays.
                            params.put("deptids", deptIdArray());
                            params.put("circleIds", groupIdArray());
                            params.put("members", personUidArray());
                            params.put("users", personInfoArray());
                            // The logo is the current user's picture, serialized as a one-element
                            // JSON array.
                            String chatPic = AccountManager.getInstance().getAccount().getPic();
                            List<String> chatPicList = new ArrayList<>();
                            chatPicList.add(chatPic);
                            String chatLogo = GsonHolder.gson().toJson(chatPicList);
                            params.put("chatLogo", chatLogo);
                            Response<String> objectCall = RetrofitProvider.createTokenRetrofit("https://learn.service.example/")
                                    .create(CustomerServiceApi.class)
                                    .createGroupChat(params)
                                    .execute();
                            // On result 1 the new id is read from msg.groupid; any other result
                            // keeps errorMsg for the toast.
                            if (objectCall != null && !TextUtils.isEmpty(objectCall.body())) {
                                JSONObject jsonObject = new JSONObject(objectCall.body());
                                int result = jsonObject.optInt("result", 0);
                                if (result == 1) {
                                    JSONObject dataObj = jsonObject.optJSONObject("msg");
                                    String chatId = dataObj.optString("groupid");
                                    if (!TextUtils.isEmpty(chatId)) {
                                        EMGroup emGroup = null;
                                        for (int i = 0; i < 5; i++) {
                                            emGroup = ChatManager.getGroupFromServer2(chatId);
                                            if (emGroup != null) {
                                                break;
                                            }
                                            SystemClock.sleep(2000);
                                        }
                                        if (emGroup != null) {
                                            ChatManager.cacheGroup(emGroup);
                                        }
                                        return emGroup;
                                    }
                                } else {
                                    errorMsg[0] = jsonObject.optString("errorMsg");
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            // Chat error code 201 is passed to ChatManager.onUserNotLoggedIn.
                            // Other chat errors just end in null.
                            if (e.getErrorCode() == 201) {
                                ChatManager.getInstance(context.getApplicationContext()).onUserNotLoggedIn();
                            }
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup emGroup) {
                if (emGroup != null) {
                    EMConversation emConversation = EMClient.getInstance().chatManager()
                            .getConversation(emGroup.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
                    // 插入一条welcome消息到消息缓存
                    if (emConversation == null || emConversation.getAllMsgCount() == 0) {
                        EMMessage message = WelcomeMessages.createGroupWelcome();
                        message.setFrom(uid);
                        message.setTo(emGroup.getGroupId());
                        ChatManager.saveMessage2(message);
                    }
                    // Empty-group mode, which comes from the name dialog, goes through the QR-code
                    // settings step. Otherwise the chat opens, or the forward runs.
                    if(isEmptyGroup){
                        ChatManager conversationManager = ChatManager.getInstance(context);
                        openGroupQrCode(conversationManager, emGroup);
                    }else{
                        openChattingActivity(emGroup);
                    }
                } else {
                    String msg = !TextUtils.isEmpty(errorMsg[0]) ? errorMsg[0] : "操作失败";
                    CxToast.makeText(context, msg).show();
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CxToast.makeText(context, "操作失败").show();
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * 创建部门群聊
     *
     * @param groupName 群名称
     */
    public final void createDeptGroupChat(final String groupName, final int type, String invite) {
        // Only the first selected department is used. With none selected, failure is reported at
        // once and onPreExecute is never called. The password dialogs call this with an empty
        // invite.
        if (selPersonInfo.list_dept.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        final String[] s = new String[1];
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            ContactsDepartmentInfo info = selPersonInfo.list_dept.get(0);
                            // The department's creator becomes the owner, not the current user.
                            // The creator's picture is looked up in the local contact table and,
                            // when found, sent as a one-element JSON array built by hand.
                            int creatorid = info.getCreatorid();
                            ContactPersonInfo personInfo = ContactPersonDao.getInstance(context).getPersonByUid(creatorid + "");
                            String chatLogo = null;
                            if (personInfo != null) {
                                chatLogo = "[\"" + personInfo.getPic() + "\"]";
                            }
                            HashMap params = new HashMap<>();
                            params.put("owner", "" + creatorid);
                            // Concatenation turns a null groupName into the text null.
                            params.put("groupname", "" + groupName);
                            params.put("public", "true");
                            params.put("maxusers", "" + 2000);
                            params.put("approval", "false");
                            params.put("deptid", "" + info.getId());
                            params.put("invite", "" + invite);
                            if (!TextUtils.isEmpty(chatLogo)) {
                                params.put("chatLogo", chatLogo);
                            }
                            Response<String> objectCall;
                            // FROM_DEPT uses the plain department endpoint. Any other type uses
                            // the typed one and adds desc with groupType 103.
                            if (type == FROM_DEPT) {
                                objectCall = RetrofitProvider.createTokenRetrofit("https://learn.service.example/")
                                        .create(CustomerServiceApi.class)
                                        .createDeptGroupChat(params)
                                        .execute();
                            } else {
                                params.put("desc", "{\"groupType\":103}");
                                objectCall = RetrofitProvider.createTokenRetrofit("https://learn.service.example/")
                                        .create(CustomerServiceApi.class)
                                        .createTypedDeptGroupChat(params)
                                        .execute();
                            }
                            if (objectCall != null && !TextUtils.isEmpty(objectCall.body())) {
                                JSONObject jsonObject = new JSONObject(objectCall.body());
                                int result = jsonObject.optInt("result", 0);
                                if (result == 1) {
                                    JSONObject dataObj = jsonObject.optJSONObject("msg");
                                    // A result of 1 without a msg object returns null, which the
                                    // callback shows as the generic failure.
                                    if (dataObj == null) {
                                        return null;
                                    }
                                    // The null fallback lets a missing groupid fail the isEmpty
                                    // check below.
                                    String chatId = dataObj.optString("groupid", null);
                                    // The server's text is kept so that it can be toasted after
                                    // navigation starts.
                                    s[0] = dataObj.optString("text");
                                    if (!TextUtils.isEmpty(chatId)) {
                                        EMGroup emGroup = null;
                                        for (int i = 0; i < 5; i++) {
                                            emGroup = ChatManager.getGroupFromServer2(chatId);
                                            if (emGroup != null) {
                                                break;
                                            }
                                            SystemClock.sleep(2000);
                                        }
                                        if (emGroup != null) {
                                            ChatManager.cacheGroup(emGroup);
                                        }
                                        return emGroup;
                                    }
                                } else {
                                    errorMsg[0] = jsonObject.optString("errorMsg");
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            if (e.getErrorCode() == 201) {
                                ChatManager.getInstance(context.getApplicationContext()).onUserNotLoggedIn();
                            }
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup emGroup) {
                // If the Activity is already destroyed nothing happens, so callback gets no
                // onPostExecute on this path.
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                if (emGroup != null) {
                    // Here the conversation is fetched with the one-argument getConversation, and
                    // the welcome message has no explicit sender set.
                    EMConversation emConversation = EMClient.getInstance().chatManager()
                            .getConversation(emGroup.getGroupId());
                    // 插入一条welcome消息到消息缓存
                    if (emConversation == null || emConversation.getAllMsgCount() == 0) {
                        EMMessage message = WelcomeMessages.createGroupWelcome();
                        message.setTo(emGroup.getGroupId());
                        ChatManager.saveMessage2(message);
                    }
                    // The server text is toasted 100 ms later, after the code below has already
                    // reported or started the chat screen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(s[0])) {
                                CxToast.makeText(context, s[0]).show();
                            }
                        }
                    }, 100);
                    // FROM_GROUP callers receive only onPostExecute(1). Every other type opens the
                    // chat, or forwards into it.
                    if (type == FROM_GROUP) {
                        if (callback != null) {
                            callback.onPostExecute(1);
                        }
                    } else {
                        openChattingActivity(emGroup);
                    }
                } else {
                    String msg = !TextUtils.isEmpty(errorMsg[0]) ? errorMsg[0] : "操作失败";
                    CxToast.makeText(context, msg).show();
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CxToast.makeText(context, "操作失败").show();
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }


    /**
     * 转发消息到群聊
     */
    public final void forwardToGroup(EMGroup emGroup) {
        // Forwards two independent payloads from extras into the group: message bodies and
        // attachments. Each non-empty list gets its own ForwardMessageManager and callback. When
        // both are present callback.onPostExecute(1) arrives twice, and when neither is present
        // nothing is reported at all.
        ArrayList chatMessageBodies = extras.getParcelableArrayList("chatMessageBodyList");
        if (chatMessageBodies != null && !chatMessageBodies.isEmpty()) {
            final ForwardMessageManager forwardMessageManager = new ForwardMessageManager(context);
            forwardMessageManager.setConversationFromGroup(emGroup);
            forwardMessageManager.forwardMessageBodies(chatMessageBodies, new com.gartetor.task.TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Result 1 records the conversation in forward history and toasts success.
                    // Results 2 and 6 show failure toasts, and other values show nothing. The
                    // caller still receives 1 in every case.
                    if (result.equals(1)) {
                        new ForwardHistoryHelper().addConversation(context, forwardMessageManager.getFirstConversation());
                        CxToast.makeText(context, context.getString(R.string.forward_successful)).show();
                    } else if (result.equals(2)) {
                        CxToast.makeText(context, context.getString(R.string.forward_failed)).show();
                    } else if (result.equals(6)) {
                        CxToast.makeText(context, "转发失败,该群聊已禁言").show();
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
        // Attachments are checked separately from message bodies, so a launch carrying both
        // forwards both.
        List attachmentList = extras.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            final ForwardMessageManager manager = new ForwardMessageManager(context);
            manager.setConversationFromGroup(emGroup);
            manager.forwardAttachments(attachmentList, new com.gartetor.task.TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardHistoryHelper().addConversation(context, manager.getFirstConversation());
                        CxToast.makeText(context, context.getString(R.string.forward_successful)).show();
                    } else if (result.equals(2)) {
                        CxToast.makeText(context, context.getString(R.string.forward_failed)).show();
                    } else if (result.equals(6)) {
                        CxToast.makeText(context, "转发失败,该群聊已禁言").show();
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
    }


    /**
     * Returns the id of the last department in selection order, or an empty string when none is
     * selected.
     */
    public final String lastDeptId() {
        String id = "";
        for (ContactsDepartmentInfo info : selPersonInfo.list_dept) {
            id = info.getId();
        }
        return id;
    }

    /**
     * Department ids in selection order, or an empty array when there are none. createGroup and
     * addMembersToGroup send it as deptids.
     */
    public final JSONArray deptIdArray() {
        JSONArray jsonArray = new JSONArray();
        for (ContactsDepartmentInfo info : selPersonInfo.list_dept) {
            jsonArray.put(info.getId());
        }
        return jsonArray;
    }


    /**
     * Circle ids in selection order. createGroup and addMembersToGroup send it as circleIds.
     */
    public final JSONArray groupIdArray() {
        JSONArray jsonArray = new JSONArray();

        for (Group info : selPersonInfo.list_group) {
            jsonArray.put(info.getId());
        }
        return jsonArray;
    }

    //获取群组成员头像列表
    public final List<String> groupAvatarList(String groupid) {
        // Returns null when ChatManager.getGroupAndCache finds no group. addMembersToGroup treats
        // that like an empty list and leaves chatLogo out.
        EMGroup group = ChatManager.getGroupAndCache(groupid);
        if (group == null) {
            return null;
        }
        List<String> avatarList = new ArrayList<>();
        avatarList = ChatManager.getInstance(context).getGroupAvatarList(group, avatarList);
        return avatarList;
    }

    /**
     * Uids of people whose type is not 4 and whose uid is non-empty. personPuids uses the same
     * filter.
     */
    public final JSONArray personUidArray() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo info : selPersonInfo.list_person) {
            if (info.getType() != 4 && !TextUtils.isEmpty(info.getUid())) {
                jsonArray.put(info.getUid());
            }
        }
        return jsonArray;
    }

    /**
     * Contact details for people who cannot be sent by uid: type 4, an empty uid, or uid -1. The
     * name is sent as both name and nick. A JSONException drops only that one person.
     */
    public final JSONArray personInfoArray() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo info : selPersonInfo.list_person) {
            if (info.getType() == 4 || TextUtils.isEmpty(info.getUid()) || "-1".equals(info.getUid())) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", info.getEmail());
                    jsonObject.put("phone", info.getPhone());
                    jsonObject.put("name", info.getName());
                    jsonObject.put("nick", info.getName());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Joins the puids of the people personUidArray accepts, then deletes the trailing comma. For
     * example, puids 11 and 12 give 11,12, and no match gives an empty string. Used in the signed
     * request for secure groups.
     */
    public final String personPuids() {
        StringBuilder sb = new StringBuilder();
        for (ContactPersonInfo info : selPersonInfo.list_person) {
            if (info.getType() != 4 && !TextUtils.isEmpty(info.getUid())) {
                sb.append(info.getPuid());
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * A null view is ignored, so callers can pass a dialog field that may be missing.
     */
    public void hideSoftKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Creates a chat for the first selected circle. invite is sent as pcode and acts as the
     * password, while vs is sent as the invite flag. The server can answer with a request for
     * confirmation or a password, and each of those opens a dialog that calls this method again.
     */
    public final void createGroupChatFromGroup(String invite, final String groupName, final int chatCreateFrom, String vs, final int groupSet) {
        LogFacade.createWriter().logger().i(TAG, "CreateGroupChatFromGroup = " + groupSet);
        if (selPersonInfo.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TData<EMGroup>>() {
                    @Override
                    public TData<EMGroup> doInBackground() {
                        try {
                            TData<EMGroup> data = null;
                            HashMap params = new HashMap<>();
                            // puid is preferred, and uid is sent only when there is no puid.
                            String uid = AccountManager.getInstance().getAccount().getUid();
                            String puid = AccountManager.getInstance().getAccount().getPuid();
                            if (!TextUtils.isEmpty(puid)) {
                                params.put("puid", "" + puid);
                            } else {
                                params.put("uid", "" + uid);
                            }
                            String groupId = selPersonInfo.list_group.get(0).getId();
                            String bbsId = selPersonInfo.list_group.get(0).getBbsid();
                            // bbsid is preferred over circleId when the circle has one.
                            if (!TextUtils.isEmpty(bbsId)) {
                                params.put("bbsid", "" + bbsId);
                            } else {
                                params.put("circleId", "" + groupId);
                            }
                            params.put("pcode", "" + invite);
                            params.put("invite", "" + vs);
                            Response<String> objectCall = RetrofitProvider.createTokenRetrofit("https://groupyd.service.example/")
                                    .create(CustomerServiceApi.class)
                                    .createGroupChatFromGroup(params)
                                    .execute();
                            if (objectCall != null && !TextUtils.isEmpty(objectCall.body())) {
                                // parseGroupResult also polls for the group and may sleep, so it
                                // is called here on the background side.
                                data = parseGroupResult(objectCall.body());
                            }
                            return data;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<TData<EMGroup>>() {
            @Override
            public void onComplete(TData<EMGroup> data) {
                // If the Activity is already destroyed nothing happens, and callback hears
                // nothing.
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                LogFacade.createWriter().logger().i(TAG, "CreateGroupChatFromGroup onComplete");
                EMGroup emGroup = null;
                if (data != null) {
                    LogFacade.createWriter().logger().i(TAG, "CreateGroupChatFromGroup res= " + data.getResult());
                    // Result 1 gives the group. Result -1 asks for confirmation through
                    // showPwdDialogTip with the server text, and -2 goes straight to password
                    // entry. Both dialog cases return without calling callback, which is told
                    // later by a dialog button or by the next attempt. Any other result, or a 1
                    // whose lookup failed, falls through to the failure toast.
                    if (data.getResult() == 1) {
                        emGroup = data.getData();
                    } else if (data.getResult() == -1) {
                        showPwdDialogTip(groupName, chatCreateFrom, data.getErrorMsg());
                        return;
                    } else if (data.getResult() == -2) {
                        showInputPwdDialog(groupName, chatCreateFrom);
                        return;
                    }
                }
                // With groupSet 2 the listener is told and callback gets 1, but no screen opens.
                // Otherwise FROM_GROUP callers get onPostExecute(1), and other callers open the
                // chat.
                if (groupSet == 2) {
                    if (emGroup != null) {
                        if (groupListener != null) {
                            groupListener.onGroupCreated(emGroup);
                        }
                        if (callback != null) {
                            callback.onPostExecute(1);
                        }
                    } else {
                        // data is null when the body was empty or an IOException occurred, and
                        // then the fixed text is shown.
                        String msg = data != null && !TextUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "操作失败";
                        CxToast.makeText(context, msg).show();
                        if (callback != null) {
                            callback.onPostExecute(0);
                        }
                    }
                } else {
                    if (emGroup != null) {
                        if (chatCreateFrom == FROM_GROUP) {
                            if (callback != null) {
                                callback.onPostExecute(1);
                            }
                        } else {
                            openChattingActivity(emGroup);
                        }
                    } else {
                        String msg = data != null && !TextUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "操作失败";
                        CxToast.makeText(context, msg).show();
                        if (callback != null) {
                            callback.onPostExecute(0);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CxToast.makeText(context, "操作失败").show();
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * A hidden EditText takes the typing and mirrors it into the VerifyPwdInputView cells. OK with
     * fewer than 6 characters marks the dialog not to dismiss. With 6 or more, FROM_GROUP sends
     * the password as pcode with invite 0, and FROM_DEPT reruns createDeptGroupChat with an empty
     * invite. Other chatCreateFrom values do nothing on OK.
     */
    public final void showInputPwdDialog(final String groupName, final int chatCreateFrom) {
        LogFacade.createWriter().logger().i(TAG, "showInputPwdDialog");
        final ContactPersonCache dialog = new ContactPersonCache(context);
        dialog.setTitleText("密码建群聊");
        dialog.setNotice("密码领取请联系明川书院管理员");
        dialog.setVerifyMode(true);
        dialog.setCanceledOnTouchOutside(false);
        final VerifyPwdInputView pwdView = dialog.getPasswordInput();
        final EditText editText = dialog.getInput();
        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                if (chatCreateFrom == FROM_GROUP) {
                    String pwd = pwdView.getInputText();
                    if (pwd.length() < 6) {
                        dialog.setDismissOnOk(false);
                    } else {
                        dialog.setDismissOnOk(true);
                        createGroupChatFromGroup(pwd, groupName, chatCreateFrom, "0", 0);
                    }
                } else if (chatCreateFrom == FROM_DEPT) {
                    String pwd = pwdView.getInputText();
                    if (pwd.length() < 6) {
                        dialog.setDismissOnOk(false);
                    } else {
                        dialog.setDismissOnOk(true);
                        createDeptGroupChat(groupName, chatCreateFrom, "");
                    }
                }
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel hides the keyboard through the hidden input and reports failure, which
                // ends the password flow.
                CreateChatOrAddMemberManager.this.hideSoftKeyboard((Activity) context, editText);
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
        // The watcher is added after show(). A change inserting one character appends that
        // character as a digit. A change removing one character with no single insertion deletes
        // one digit. Multi-character pastes change nothing in the cells.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pwdView.appendDigit(s.subSequence(start, start + 1).toString());
                } else if (before == 1) {
                    pwdView.deleteDigit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard is requested 200 ms later, so that the request comes after the dialog has
        // been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard((Activity) context, editText);
            }
        }, 200);
    }

    /**
     * Unlike hideSoftKeyboard there is no null check, so view must be non-null.
     */
    public void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shown for result -1, with the server message or a default text. OK resends the circle
     * request with an empty password, invite 1 and groupSet 0, or reruns the department path for
     * FROM_DEPT. The right button switches to password entry, and cancel reports 0.
     */
    public final void showPwdDialogTip(final String groupName, final int chatCreateFrom, String msg) {
        LogFacade.createWriter().logger().i(TAG, "showPwdDialogTip");
        final ContactPersonCache dialog = new ContactPersonCache(context);
        dialog.setTitleText("温馨提示");
        dialog.setContent(TextUtils.isEmpty(msg) ? "一键群聊超过限制，需要被邀请人同意才能加入，确定发送邀请？" : msg);
        dialog.setVerifyMode(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showInputPwdDialog(groupName, chatCreateFrom);
            }
        });
        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chatCreateFrom == FROM_GROUP) {
                    createGroupChatFromGroup("", groupName, chatCreateFrom, "1", 0);
                } else if (chatCreateFrom == FROM_DEPT) {
                    createDeptGroupChat(groupName, chatCreateFrom, "");
                }
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });

        dialog.show();
    }

    /**
     * Starts the parse at attempt 0.
     */
    public final TData<EMGroup> parseGroupResult(String jsonString) {
        return parseGroupResultWithRetry(jsonString, 0);
    }

    /**
     * Copies the server result into TData. For result 1 it looks up data.groupChatId with the same
     * five-try, 2000 ms polling, and a failed lookup turns the result into 0. Other results copy
     * only errorMsg. On chat error 602 the joined groups are refreshed and the whole parse runs
     * again with count + 1. A count above 2 returns 0 at once, so there are at most three real
     * parses.
     */
    public final TData<EMGroup> parseGroupResultWithRetry(String jsonString, int count) {
        TData<EMGroup> tData = new TData<EMGroup>();
        if (count > 2) {
            tData.setResult(0);
            return tData;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int res = jsonObject.optInt("result", 0);
            tData.setResult(res);
            if (res == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String chatId = dataObj.optString("groupChatId");
                if (!TextUtils.isEmpty(chatId)) {
                    EMGroup emGroup = null;
                    for (int i = 0; i < 5; i++) {
                        emGroup = ChatManager.getGroupFromServer2(chatId);
                        if (emGroup != null) {
                            break;
                        }
                        SystemClock.sleep(2000);
                    }
                    if (emGroup != null) {
                        ChatManager.cacheGroup(emGroup);
                        tData.setData(emGroup);
                    } else {
                        // The server said 1, but the group never appeared, so the caller sees a
                        // failure.
                        tData.setResult(0);
                    }
                }
            } else {
                tData.setErrorMsg(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            tData.setResult(0);
            e.printStackTrace();
        } catch (HyphenateException e) {
            tData.setResult(0);
            e.printStackTrace();
            // Error 201 is passed to onUserNotLoggedIn. If the refresh after 602 throws, the
            // method falls through and returns result 0.
            if (e.getErrorCode() == 201) {
                ChatManager.getInstance(context.getApplicationContext()).onUserNotLoggedIn();
            } else if (e.getErrorCode() == 602) {
                // 刷新已加入的群组后重新解析
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    return parseGroupResultWithRetry(jsonString, count + 1);
                } catch (HyphenateException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return tData;
    }

    /**
     * Turns on showQRCode in the group settings. Once updateGroupSettings answers, whatever the
     * result, it opens the group detail page as teacher, with course info built from the class
     * response, and reports 1. Only a JSONException while building the settings reports 0.
     */
    public final void startNewGroupChatActivity(ChatManager conversationManager, final EMGroup emGroup, final String[] strings, final String className) {
        LogFacade.createWriter().logger().print("startNewGroupChatActivity..");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("showQRCode", 1);
            conversationManager.updateGroupSettings(emGroup.getGroupId(), jsonObject, new com.gartetor.task.TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    Intent intent = new Intent(context, ConversationNewGroupDetailActivity.class);
                    ChatCourseInfo course = new ChatCourseInfo();
                    course.setChatid(emGroup.getGroupId());
                    course.setCourseid(strings[0]);
                    course.setClassid(strings[1]);
                    course.setCoursename(className);
                    course.setIsTeacher(true);
                    intent.putExtra("imGroupName", emGroup.getGroupId());
                    intent.putExtra("courseInfo", course);
                    context.startActivity(intent);
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

    public final void startEmptyGroupActivity(final EMGroup emGroup) {
        LogFacade.createWriter().print("startEmptyGroupActivity..");
        // A launch in forward mode forwards into the new group instead of opening a page.
        // Otherwise ChatManager.useGroupDetailPage picks between the two detail activities.
        int from = extras.getInt(CommonConstants.KEY_FROM, 0);
        if (from == CommonConstants.FROM_FORWARD) {
            forwardToGroup(emGroup);
            return;
        }
        Intent intent;
        if (ChatManager.useGroupDetailPage(emGroup)) {
            intent = new Intent(context, ConversationNewGroupDetailActivity.class);
        } else {
            intent = new Intent(context, ConversationNewGroupChatDetailActivity.class);
        }
        intent.putExtra("imGroupName", emGroup.getGroupId());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void openChattingActivity(EMGroup emGroup) {
        // In forward mode it only forwards, and callback is told by the forward callbacks.
        // Otherwise imGroupName is written into the shared extras, then the listener and callback
        // are told before startActivity runs.
        int from = extras.getInt(CommonConstants.KEY_FROM, 0);
        if (from == CommonConstants.FROM_FORWARD) {
            forwardToGroup(emGroup);
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            extras.putString("imGroupName", emGroup.getGroupId());
            intent.putExtras(extras);
            if (groupListener != null) {
                groupListener.onGroupCreated(emGroup);
            }
            if (callback != null) {
                callback.onPostExecute(1);
            }
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Sends the same request as createGroupChatFromGroup with caller-supplied pcode and invite.
     * Success only reports 1 and neither opens anything nor reads the returned group.
     */
    public void syncGroupChat(String invite, String vs) {
        if (selPersonInfo.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TData<EMGroup>>() {
                    @Override
                    public TData<EMGroup> doInBackground() {
                        try {
                            TData<EMGroup> data = null;
                            HashMap params = new HashMap<>();
                            String uid = AccountManager.getInstance().getAccount().getUid();
                            String puid = AccountManager.getInstance().getAccount().getPuid();
                            if (!TextUtils.isEmpty(puid)) {
                                params.put("puid", "" + puid);
                            } else {
                                params.put("uid", "" + uid);
                            }
                            String groupId = selPersonInfo.list_group.get(0).getId();
                            String bbsId = selPersonInfo.list_group.get(0).getBbsid();
                            if (!TextUtils.isEmpty(bbsId)) {
                                params.put("bbsid", "" + bbsId);
                            } else {
                                params.put("circleId", "" + groupId);
                            }
                            params.put("pcode", "" + invite);
                            params.put("invite", "" + vs);
                            Response<String> objectCall = RetrofitProvider.createTokenRetrofit("https://groupyd.service.example/")
                                    .create(CustomerServiceApi.class)
                                    .createGroupChatFromGroup(params)
                                    .execute();
                            if (objectCall != null && !TextUtils.isEmpty(objectCall.body())) {
                                data = parseGroupResult(objectCall.body());
                            }
                            return data;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<TData<EMGroup>>() {
            @Override
            public void onComplete(TData<EMGroup> data) {
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                LogFacade.createWriter().logger().i(TAG, "CreateGroupChatFromSyncGroup onComplete");
                if (data != null) {
                    LogFacade.createWriter().logger().i(TAG, "CreateGroupChatFromSyncGroup res= " + data.getResult());
                    if (data.getResult() == 1) {
                        if (callback != null) {
                            callback.onPostExecute(1);
                        }
                    } else if (data.getResult() == -1) {
                        // The dialogs get a null name and chatCreateFrom 1, which is FROM_GROUP,
                        // so confirming later goes through createGroupChatFromGroup and follows
                        // its rules.
                        showPwdDialogTip(null, 1, data.getErrorMsg());
                        return;
                    } else if (data.getResult() == -2) {
                        showInputPwdDialog(null, 1);
                        return;
                    } else {
                        // Results other than 1, -1 and -2 use the server message, or the fixed
                        // sync-failure text.
                        String msg = !TextUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "同步失败";
                        CxToast.makeText(context, msg).show();
                        if (callback != null) {
                            callback.onPostExecute(0);
                        }
                    }
                } else {
                    String msg = data != null && !TextUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "同步失败";
                    CxToast.makeText(context, msg).show();
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Failure of the job itself uses the same sync-failure text and reports 0.
                CxToast.makeText(context, "同步失败").show();
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Maps the forward result codes to toasts: 1 for success plus a history entry, 2 for failure,
     * 6 for a muted group, 7 for chatting with yourself. It always passes 1 on to callback,
     * whatever the result.
     */
    public final TaskListener createForwardCallback(final ForwardMessageManager forwardMessageManager) {
        return new com.gartetor.task.TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                Integer success = 1;
                if (result == success) {
                    new ForwardHistoryHelper().addConversation(context, forwardMessageManager.getFirstConversation());
                    CxToast.makeText(context, context.getString(R.string.forward_successful)).show();
                } else if (result.equals(2)) {
                    CxToast.makeText(context, context.getString(R.string.forward_failed)).show();
                } else if (result.equals(6)) {
                    CxToast.makeText(context, "该群聊已禁言").show();
                } else if (result.equals(7)) {
                    CxToast.makeText(context, "不能跟自己聊天").show();
                }
                if (callback != null) {
                    callback.onPostExecute(success);
                }
            }
        };
    }

    /**
     * Forward mode applies when either KEY_FROM or KEY_SHARE_FROM equals FROM_FORWARD. With
     * attachments, forwardMessages sends attachments and bodies together; without them, only
     * bodies are sent. Otherwise ChattingActivity opens with the full extras, and callback gets 1
     * after startActivity.
     */
    public final void startSinglePersonChat(ContactPersonInfo personInfo) {
        int from = extras.getInt(CommonConstants.KEY_FROM, 0);
        int shareFrom = extras.getInt(CommonConstants.KEY_SHARE_FROM, 0);
        if (from == CommonConstants.FROM_FORWARD || shareFrom == CommonConstants.FROM_FORWARD) {
            ArrayList chatMessageBodies = extras.getParcelableArrayList("chatMessageBodyList");
            List attachmentList = extras.getParcelableArrayList("attachmentList");
            if (attachmentList != null && !attachmentList.isEmpty()) {
                ForwardMessageManager forwardMessageManager = new ForwardMessageManager(context);
                forwardMessageManager.setConversationFromContact(personInfo);
                forwardMessageManager.forwardMessages(attachmentList, chatMessageBodies, createForwardCallback(forwardMessageManager));
            } else {
                ForwardMessageManager forwardMessageManager = new ForwardMessageManager(context);
                forwardMessageManager.setConversationFromContact(personInfo);
                forwardMessageManager.forwardMessageBodies(chatMessageBodies, createForwardCallback(forwardMessageManager));
            }
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            // personInfo is added only for a real uid, meaning non-empty and not -1.
            if (!TextUtils.isEmpty(personInfo.getUid()) && !TextUtils.equals(personInfo.getUid(), "-1")) {
                extras.putParcelable("personInfo", personInfo);
            }
            intent.putExtras(extras);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (callback != null) {
                callback.onPostExecute(1);
            }
        }
    }

    /**
     * Adds the current selection to an existing group, with the same arrays as createGroup. When
     * member avatars are available they are sent as chatLogo. Secure groups first pass a signed
     * verify call, and only its result 1 leads to addMembersAfterVerify; otherwise the verify
     * message becomes the error. Other groups call addMembers directly. Both add calls use the
     * AppSecretConfig interceptor instead of the token Retrofit.
     */
    public void addMembersToGroup(final String groupid, final boolean isSecureGroup) {
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("deptids", deptIdArray());
                            params.put("circleIds", groupIdArray());
                            params.put("members", personUidArray());
                            params.put("users", personInfoArray());
                            List<String> chatPicList = groupAvatarList(groupid);
                            if (chatPicList != null && !chatPicList.isEmpty()) {
                                String chatLogo = GsonHolder.gson().toJson(chatPicList);
                                params.put("chatLogo", chatLogo);
                            }
                            Response<TData<String>> objectCall;
                            if (isSecureGroup) {
                                HashMap signMap = new HashMap<>();
                                signMap.put("chatId", "" + groupid);
                                String userIds = personPuids();
                                signMap.put("userIds", userIds);
                                signMap.put("opUser", AccountManager.getInstance().getAccount().getPuid());
                                signMap.put("role", "3");
                                // The hashed text is the group id followed by the joined puids and
                                // a fixed suffix. For group g1 and puids 11,12 that is g111,12
                                // plus the suffix. role 3 and the current user's puid go along
                                // unhashed.
                                String sign = groupid + userIds + "YOUR_SIGN_SALT";
                                String enc = HashUtil.hash(sign);
                                signMap.put("enc", enc);
                                Response<String> objectCall1 = RetrofitProvider.createTokenRetrofit("https://cv-p.service.example/")
                                        .create(CustomerServiceApi.class)
                                        .verifyAddMembers(signMap)
                                        .execute();
                                if (objectCall1 != null && objectCall1.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(objectCall1.body());
                                        int result = jsonObject.optInt("result", 0);
                                        if (result == 1) {
                                            objectCall = RetrofitProvider.createRetrofitBuilder()
                                                    .addInterceptor(new AppSecretConfig().build())
                                                    .build("https://learn.service.example/")
                                                    .create(CustomerServiceApi.class)
                                                    .addMembersAfterVerify(groupid, "1", params)
                                                    .execute();
                                        } else {
                                            errorMsg[0] = jsonObject.optString("msg");
                                            return null;
                                        }
                                    } catch (JSONException e) {
                                        return null;
                                    }
                                } else {
                                    return null;
                                }
                            } else {
                                objectCall = RetrofitProvider.createRetrofitBuilder()
                                        .addInterceptor(new AppSecretConfig().build())
                                        .build("https://learn.service.example/")
                                        .create(CustomerServiceApi.class)
                                        .addMembers(groupid, "1", params)
                                        .execute();
                            }
                            if (objectCall != null && objectCall.body() != null) {
                                TData<String> result = objectCall.body();
                                int res = result.getResult();
                                // Results 1 and 2 both count as added, and 2 also carries a
                                // message that is toasted next to the success. Here the polling
                                // sleeps 1000 ms before each lookup, so up to five lookups take
                                // about 5 seconds.
                                if (res == 1 || res == 2) {
                                    EMGroup emGroup = null;
                                    for (int i = 0; i < 5; i++) {
                                        SystemClock.sleep(1000);
                                        emGroup = ChatManager.getGroupFromServer2(groupid);
                                        if (emGroup != null) {
                                            break;
                                        }
                                    }
                                    if (emGroup != null) {
                                        ChatManager.cacheGroup(emGroup);
                                    }
                                    if (res == 2) {
                                        errorMsg[0] = result.getMsg();
                                    }
                                    // A null group after a successful add still counts as failure
                                    // in onComplete.
                                    return emGroup;
                                } else {
                                    errorMsg[0] = result.getErrorMsg();
                                }
                            }
                        } catch (HyphenateException | IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup emGroup) {
                if (emGroup != null) {
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        CxToast.makeText(context, errorMsg[0]).show();
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                } else {
                    String msg = !TextUtils.isEmpty(errorMsg[0]) ? errorMsg[0] : "操作失败";
                    CxToast.makeText(context, msg).show();
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CxToast.makeText(context, "操作失败").show();
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    public void joinGroupByChatId(final String chatid) {
        // Guests return at once, and neither onPreExecute nor onPostExecute is called.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errorMsg = new String[1];
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            Response<TData<String>> objectCall = RetrofitProvider.createTokenRetrofit("https://learn.service.example/")
                                    .create(CustomerServiceApi.class)
                                    .joinGroup(chatid)
                                    .execute();
                            if (objectCall != null && objectCall.body() != null) {
                                TData<String> result = objectCall.body();
                                int res = result.getResult();
                                // Results 1 and 2 count as joined, and the group is then polled
                                // five times with a 2000 ms sleep after each miss. A message that
                                // comes with result 2 is kept for a long toast.
                                if (res == 1 || res == 2) {
                                    EMGroup group = null;
                                    for (int i = 0; i < 5; i++) {
                                        group = ChatManager.getGroupFromServer2(chatid);
                                        if (group != null) {
                                            break;
                                        }
                                        SystemClock.sleep(2000);
                                    }
                                    if (group != null) {
                                        ChatManager.cacheGroup(group);
                                    }
                                    if (res == 2) {
                                        errorMsg[0] = result.getMsg();
                                    }
                                    return group;
                                } else {
                                    errorMsg[0] = result.getErrorMsg();
                                }
                            }
                        } catch (HyphenateException | IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).enqueue(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup emGroup) {
                // Unlike the other methods, the outcome goes to callback as a TData: result 1, or
                // result 0 with the message to show.
                TData<EMGroup> data = new TData<EMGroup>();
                if (emGroup != null) {
                    if (!TextUtils.isEmpty(errorMsg[0])) {
                        CxToast.makeText(context, errorMsg[0]).setDuration(Toast.LENGTH_LONG).show();
                    }
                    data.setResult(1);
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                } else {
                    String msg = !TextUtils.isEmpty(errorMsg[0]) ? errorMsg[0] : "操作失败";
                    data.setResult(0);
                    data.setErrorMsg(msg);
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                TData<EMGroup> data = new TData<EMGroup>();
                data.setResult(0);
                data.setErrorMsg("操作失败");
                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /**
     * Turns on showQRCode, then opens the empty-group page or forwards, and reports 1. When
     * KEY_SHARE_FROM equals SKIP_GROUP_PAGE, it returns before either step, and callback is never
     * told.
     */
    public final void openGroupQrCode(ChatManager conversationManager, final EMGroup emGroup) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("showQRCode", 1);
            conversationManager.updateGroupSettings(emGroup.getGroupId(), jsonObject, new com.gartetor.task.TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    int shareFrom = extras.getInt(CommonConstants.KEY_SHARE_FROM, 0);
                    if (shareFrom == CommonConstants.SKIP_GROUP_PAGE) {
                        return;
                    }
                    startEmptyGroupActivity(emGroup);
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

    /**
     * Replaces any earlier listener, and null turns the notifications off.
     */
    public void setGroupListener(GroupCreatedListener listener) {
        groupListener = listener;
    }

    /**
     * Called with the new group from openChattingActivity, outside forward mode, and from the
     * groupSet 2 success path of createGroupChatFromGroup.
     */
    public interface GroupCreatedListener {
        void onGroupCreated(EMGroup emGroup);
    }
}
