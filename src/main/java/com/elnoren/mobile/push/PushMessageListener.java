/*
 * Handles push payloads for the signed-in account: raw text is deduplicated, parsed into a
 * MessageProfile, checked against the current account and routed by its type id. Notice-type
 * messages become in-app dialogs or floating views when the app is in the foreground with a live
 * top activity, and are stored and raised as system notifications otherwise. Type 100 starts a
 * background device check, and every other type is stored in MessageDao. Taps on notifications
 * come back through onNotification, handleCustomMessage and buildMessageIntent, which either
 * returns an intent to start or opens the content itself after a network fetch. The shared
 * singleton keeps dialogCount, floatWindowState, the last ringtone, a main-thread handler and a
 * three-thread pool. showNoticeMessage must reload floatWindowState before showMessageDialog reads
 * it.
 */
package com.elnoren.mobile.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.fanya.TaskRedCountStore;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.login.LoginConstants;
import com.elnoren.mobile.main.branch.AppSettingStore;
import com.elnoren.mobile.messagecenter.MessageDao;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.RecentIdStore;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.widget.FloatingNoticeManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MsgTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.hyphenate.util.EasyUtils;

import appinfo.AppInfo2;
import app.zenvario.DeviceIdentity;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import permission.FloatWindowPermission;
import app.util4.CommonUtils2;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * A single process-wide instance from getInstance handles every message, so the mutable fields
 * below are shared across all pushes and both UI and worker threads.
 */
public class PushMessageListener implements PushListener {
    public static final String TAG = "PushMessageListener";
    /**
     * Created by getInstance on its first call. Later calls return the same object.
     */
    public static PushMessageListener instance;
    /**
     * Holds the ringtone most recently created by playPushSound. Each call replaces it, and the
     * delayed stop thread reads this field rather than a local copy.
     */
    public Ringtone ringtone;
    /**
     * Bound to the main looper. It runs the 5 second retry while the splash screen is on top, and
     * it delivers the device check result from checkAccountChanged back to the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts CustomerDialogs currently shown. It goes up just before a dialog is built and down in
     * that dialog's dismiss listener. In dialog mode, 3 open dialogs stop further notices from
     * appearing.
     */
    public int dialogCount = 0;
    /**
     * Three worker threads used only by checkNoticeUnread. Because those lookups run here,
     * showMessageDialog can discard lookups that are still queued by clearing this executor's
     * queue.
     */
    public ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    /**
     * A value of 0 means type 30 notices open as dialogs, and any other value sends them to the
     * floating view. It is reloaded per account from shared preferences on every showNoticeMessage
     * call.
     */
    public int floatWindowState = 0;

    public static PushMessageListener getInstance() {
        if (instance == null) {
            instance = new PushMessageListener();
        }
        return instance;
    }

    @Override
    public void onMessage(final Context context, String message) {
        // 1 去重：已处理过的消息不再处理
        if (MessageDeduplicator.getInstance().isDuplicateContent(message)) {
            return;
        }
        // handleCustomMessage parses with true where this path passes false. A null result means
        // the text could not be turned into a profile.
        MessageProfile tempMsg = PushMessageParser.parseMessage(message, false);
        if (tempMsg == null) {
            LogFacade.getInstance().getLogger().e(TAG, "onMessageReceived. = null ");
            return;
        }
        LogFacade.getInstance().getLogger().i(TAG, "onMessageReceived...");
        final MessageProfile tipMsg = tempMsg;
        final String messageId = tipMsg.getId();
        if (TextUtils.isEmpty(messageId)) {
            LogFacade.getInstance().getLogger().e(TAG, "onMessageReceived. = null messageId");
            return;
        }
        // 2检查messageId是否已经接受过
        if (MessageDeduplicator.getInstance().isDuplicateId(messageId)) {
            LogFacade.getInstance().getLogger().e(TAG, "onMessageReceived. = null containPushContentId");
            return;
        }
        // 3检查account是否属于当前account
        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(uid)) {
            LogFacade.getInstance().getLogger().e(TAG, "onMessageReceived. = null getPuid");
            return;
        }
        // An empty pid counts as a message for any account, and otherwise pid must equal the
        // current puid. For example, with puid "123" a message with pid "" is kept, pid "123" is
        // kept and pid "456" is dropped.
        if (!(TextUtils.isEmpty(tipMsg.getPid()) || TextUtils.equals(uid, tipMsg.getPid()))) {
            LogFacade.getInstance().getLogger().e(TAG, "onMessageReceived. = null tipMsg.getPuid");
            return;
        }
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 4处理消息
        ///////////////////////////////////////////////////////////////////////////////////////////////
        if (tipMsg.getTypeid() == 30 ||
                tipMsg.getTypeid() == 33 ||
                tipMsg.getTypeid() == 7 ||
                tipMsg.getTypeid() == 36 ||
                tipMsg.getTypeid() == 101) {
            showNoticeMessage(context.getApplicationContext(), message,tipMsg);
        } else if (tipMsg.getTypeid() == 100) {
            // Passes getMessageID, not the getId value used for deduplication, because the account
            // check fetches message details by that value.
            onAccountMessage(context,tipMsg.getMessageID());
        } else {
            //将其它消息存入本地数据库
            MessageDao dao = new MessageDao(context);
            // The current uid is stamped on the profile before insert so the stored row is tied to
            // the signed-in account.
            tipMsg.setUid(getCurrentUid(context));
            dao.insertProfile(tipMsg);
            // A custom system notification is raised here only when isManufacturerEmpty reports
            // true. Otherwise the message is only stored.
            if (PushMessageParser.isManufacturerEmpty()) {
                PushHandler.getInstance().showCustomNotification(context, tipMsg.getCataname(),tipMsg.getDescription(), message);
            }
            // Type 31 is stored like any other message and additionally sets MessageManager's
            // new-message flag.
            if(tipMsg.getTypeid()==31){
                MessageManager.getInstance(context).setNewMessageFlag(true);
            }
        }
    }

    /**
     * Ignores an empty id. Otherwise it hands the id to checkAccountChanged, which does its work
     * on its own thread, so this returns at once.
     */
    public final void onAccountMessage(Context context, String messageId) {
        if (TextUtils.isEmpty(messageId)){
            return;
        }
        checkAccountChanged(messageId);
    }

    @Override
    public void onNotification(final Context context, final String title, final String message, final String customMessage) {
        // Only customMessage decides what happens, and an empty value does nothing.
        handleCustomMessage(context,title,message,customMessage);
    }

    /**
     * Must run on the thread that owns the activity's views, because it builds dialogs on that
     * activity. When dialog mode is at the 3 dialog limit, it clears the pool queue so pending
     * unread lookups are dropped instead of opening more dialogs later.
     */
    public final void showMessageDialog(MessageProfile tipMsg, Activity activity) {
        if (floatWindowState == 0 && dialogCount >= 3) {
            threadPool.getQueue().clear();
            return;
        }
        LogFacade.getInstance().getLogger().i(TAG, "showMsgDialog. = " + tipMsg.getDescription());
        //1 消息文本是否有内容
        if (!StringUtils3.isEmpty(tipMsg.getDescription())) {
            //2 播放提示音
            playPushSound(activity, tipMsg.getSound());
            //3 弹出消息
            if (tipMsg.getTypeid() == 30) {
                LogFacade.getInstance().getLogger().i(TAG, "showMsgDialog. getTypeid 30");
                if (floatWindowState == 0) {
                    // The count goes up before show, and the dismiss listener on the next lines
                    // brings it back down. Every dialog built here is non-cancelable, so it ends
                    // only through one of its buttons.
                    dialogCount++;
                    CustomerDialog dialog = new CustomerDialog(activity);
                    if (!CommonUtils2.isEmpty(tipMsg.getCataname())) {
                        dialog.setTitleText(tipMsg.getCataname());
                    }
                    dialog.setOnDismissListener(dialogInterface -> dialogCount--);
                    // aType 3 gives a single look-over button. aType 4 gives a single negative
                    // button labelled with abname. Any other aType gives cancel plus look-over.
                    if (tipMsg.getAtype() == 3) {
                        dialog.setCancelable(false);
                        // buildMessageIntent returns null for types it opens asynchronously itself
                        // (30, 33, 36) and when there is nothing to open, so the null check is
                        // what keeps startActivity from being called in those cases.
                        dialog.addMessage(tipMsg.getDescription()).setPositiveButton(R.string.look_over, (dialog32, which) -> {
                            Intent intent = buildMessageIntent(activity, tipMsg);
                            if (intent != null) {
                                activity.startActivity(intent);
                            }
                        }).show();
                    } else if (tipMsg.getAtype() == 4) {
                        // The button label falls back to an empty string when abname is empty, so
                        // the dialog still has a single dismiss button.
                        String cancel ="";
                        if (!TextUtils.isEmpty(tipMsg.getAbname())) {
                            cancel = tipMsg.getAbname();
                        }
                        dialog.setCancelable(false);
                        dialog.addMessage(tipMsg.getDescription()).setNegativeButton(cancel, null).show();
                    } else {
                        dialog.setCancelable(false);
                        dialog.addMessage(tipMsg.getDescription()).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.look_over, (dialog33, which) -> {
                            Intent intent = buildMessageIntent(activity, tipMsg);
                            if (intent != null) {
                                activity.startActivity(intent);
                            }
                        }).show();
                    }
                } else {
                    // 这里显示悬浮消息视图
                    if (FloatWindowPermission.hasPermission(activity)) {
                        FloatingNoticeManager.getInstance(activity).show(tipMsg);
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.alert_title_float_window_permission)
                                .setMessage(R.string.alert_message_float_window_permission)
                                .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> requestFloatWindowPermission(activity, dialog, which))
                                .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                                .setCancelable(false)
                                .show();
                    }
                }
            } else {
                LogFacade.getInstance().getLogger().i(TAG, "showMsgDialog. getTypeid else");
                // This branch counts its dialog even when floatWindowState is non-zero, although
                // the limit check above only applies when floatWindowState is 0.
                dialogCount++;
                CustomerDialog dialog = new CustomerDialog(activity);
                if (!CommonUtils2.isEmpty(tipMsg.getCataname())) {
                    dialog.setTitleText(tipMsg.getCataname());
                }
                dialog.setOnDismissListener(dialogInterface -> dialogCount--);
                if (tipMsg.getAtype() == 3) {
                    dialog.setCancelable(false);
                    dialog.addMessage(tipMsg.getDescription()).setPositiveButton(R.string.look_over, (dialog34, which) -> {
                        Intent intent = buildMessageIntent(activity, tipMsg);
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }).show();
                } else if (tipMsg.getAtype() == 4) {
                    String cancel ="";
                    if (!TextUtils.isEmpty(tipMsg.getAbname())) {
                        cancel = tipMsg.getAbname();
                    }
                    dialog.setCancelable(false);
                    dialog.addMessage(tipMsg.getDescription()).setNegativeButton(cancel, null).show();
                } else {
                    LogFacade.getInstance().getLogger().i(TAG, "showMsgDialog.aType else");
                    dialog.setCancelable(false);
                    dialog.addMessage(tipMsg.getDescription()).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.look_over, (dialog35, which) -> {
                        Intent intent = buildMessageIntent(activity, tipMsg);
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Its parameters match a dialog click listener so the permission prompt's button can call it
     * directly. The result comes back to the given activity's onActivityResult under the fixed
     * request code.
     */
    public static void requestFloatWindowPermission(Activity activity, DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(activity);
        activity.startActivityForResult(intent, 63222);
    }

    /**
     * Applies gates in order: null profile, sid already in RecentIdStore, then the global
     * no-disturb state. It then reloads floatWindowState and chooses between the UI path and a
     * system notification. For type 30, the new-message flag is set before the no-disturb check,
     * so the flag is still raised when no-disturb is on.
     */
    public final void showNoticeMessage(Context context, String message,MessageProfile tipMsg) {
        if (tipMsg == null) {
            return;
        }
        LogFacade.getInstance().getLogger().i(TAG, "showNoticeMessage...= " + tipMsg.getTypeid());
        if (RecentIdStore.getInstance().containsId(tipMsg.getSid())) {
            LogFacade.getInstance().getLogger().i(TAG, "showNoticeMessage...=null getSid");
            return;
        }
        if (tipMsg.getTypeid() == 30) {
            MessageManager.getInstance(context).setNewMessageFlag(true);
        }

        if (AppSettingStore.noDisturbState == 1) {
            LogFacade.getInstance().getLogger().i(TAG, "showNoticeMessage...=null state_noDisturb == 1");
            return;
        }
        // The key is per account, so with uid "42" the value is read from
        // "notice_floationg_window42". A missing entry gives 0, which means dialog mode.
        String floatWindowStateKey = "notice_floationg_window" + AccountManager.getInstance().getAccount().getUid();
        floatWindowState = SharedPrefsUtils.getInt2(context, floatWindowStateKey, 0);
        final Activity activity = AppLifecycleManager.getInstance().getTopActivity();
        // A UI is shown only when the app is in the foreground and the top activity exists and is
        // not finishing. Otherwise the message falls through to a stored entry and a system
        // notification.
        if (EasyUtils.isAppRunningForeground(context) && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may finish between posting this runnable
                    // and its running on the UI thread.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // While the splash screen is on top, the whole of showNoticeMessage runs again
                    // after 5000 ms, repeating every gate including RecentIdStore and the
                    // foreground check. It keeps retrying every 5 seconds for as long as the
                    // splash screen stays on top.
                    if (activity instanceof SplashActivity) {
                        // 启动页显示中，延迟后重试
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogFacade.getInstance().getLogger().i(TAG, "pushMessage..Splashing.");
                                showNoticeMessageLater(PushMessageListener.this, context, message,tipMsg);
                            }
                        }, 5 * 1000);
                    } else {
                        // The notice mute setting silences only type 30. The other notice-type ids
                        // still reach showMessageDialog.
                        if (tipMsg.getTypeid() == 30 && AppSettingStore.noticeMuteState == 1) {
                            return;
                        }
                        // The dialog limit is checked here as well, so a lookup for a type 30
                        // notice is not queued once the limit is reached.
                        if (floatWindowState == 0 && dialogCount >= 3) {
                            return;
                        }
                        // A type 30 notice is shown only after the server reports it unread. Other
                        // types go straight to the dialog.
                        if (tipMsg.getTypeid() == 30) {
                            checkNoticeUnread(tipMsg, activity);
                        } else {
                            showMessageDialog(tipMsg, activity);
                        }
                    }
                }
            });
        } else {
            showPushNotification(context, message, tipMsg);
        }
    }

    /**
     * Fetches the notice on threadPool and gives true only when the response is successful, result
     * is 1, a notice is present and its isread is 1. Any other outcome, including an exception or
     * onError, leads to showMessageDialog, so only a confirmed read notice is suppressed.
     */
    public final void checkNoticeUnread(MessageProfile tipMsg, Activity activity) {
        LogFacade.getInstance().getLogger().i(TAG, "checkNoticeUnread.");
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // The requested width is the screen width less 24 dp of margin. On a 1080 px
                // screen where 24 dp is 72 px, the value sent is "1008".
                int width = (int) (ScreenUtil.getScreenSize(activity).getWidth() - DimensionUtils.dp2px(activity, 24f));
                try {
                    Response<TMsg<NoticeInfo>> response = RetrofitProvider.createRetrofit("https://notice.example/")
                            .create(NoticeApi.class)
                            .getNotice(0, AccountManager.getInstance().getAccount().getPuid(), tipMsg.getSid() + "", tipMsg.getSid() + "", width + "")
                            .execute();
                    if (response.isSuccessful() && response.body() != null) {
                        TMsg<NoticeInfo> tMsg = response.body();
                        if (tMsg.getResult() == 1) {
                            NoticeInfo noticeTemp = tMsg.getMsg();
                            if (noticeTemp != null) {
                                return noticeTemp.getIsread() == 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }, threadPool).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean isRead) {
                if (!isRead) {
                    showMessageDialog(tipMsg, activity);
                }
            }

            @Override
            public void onError(Throwable e) {
                showMessageDialog(tipMsg, activity);
            }
        });
    }

    /**
     * A static entry point so the delayed runnable can run the full showNoticeMessage pass again
     * with the same arguments.
     */
    public static void showNoticeMessageLater(PushMessageListener pushMessageListener, Context context, String message,MessageProfile tipMsg) {
        pushMessageListener.showNoticeMessage(context, message,tipMsg);
    }

    /**
     * Returns the account uid, which is the field stamped on stored profiles. Account filtering in
     * onMessage uses getPuid instead.
     */
    public final String getCurrentUid(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }


    /**
     * Fetches message details on a new plain thread. Only when the response text is non-empty and
     * result equals 1 is the body read. A field from it is then compared, on the main thread, with
     * DeviceIdentity's unique id, and a mismatch posts a LoginConstants event on the default
     * EventBus. Any exception, such as a missing msg object or bad JSON, is printed and ends the
     * check.
     */
    public final void checkAccountChanged(String messageId) {
        String valueQuery = ApiUrls.buildMessageDetailUrl(messageId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseJson = HttpUtil2.get(valueQuery);
                    if (TextUtils.isEmpty(responseJson)) {
                        return;
                    }
                    JSONObject responseObj = new JSONObject(responseJson);
                    int result = responseObj.optInt("result");
                    if (result != 1) {
                        return;
                    }
                    // The body arrives as a JSON string inside msg, so it is parsed a second time
                    // on the next line.
                    String msgStr = responseObj.optJSONObject("msg").optString("body");
                    String hddUid = new JSONObject(msgStr).optString("");
                    // The comparison and the EventBus post run on the main thread through the
                    // shared handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String androidId = DeviceIdentity.getUniqueId();
                            if (!TextUtils.equals(hddUid, androidId)) {
                                EventBus.getDefault().post(new LoginConstants());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns an intent for the caller to start, or null. For types 30, 33 and 36 it starts an
     * asynchronous fetch that opens the content itself and returns null. Callers must treat null
     * as nothing to start, and the returned intents already carry FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent buildMessageIntent(final Context context, final MessageProfile pushMessage) {
        Intent intent = null;
        // A notice without a sid cannot be looked up, so nothing opens.
        if (pushMessage.getTypeid() == 30) {//通知
            if (TextUtils.isEmpty(pushMessage.getSid())) {
                return null;
            }
            // Type 0 is the same value checkNoticeUnread uses. The guest check and the network
            // call happen inside fetchNoticeAndOpen.
            fetchNoticeAndOpen(0, context, pushMessage);
        } else if (pushMessage.getTypeid() == 31) {
            return null;
        } else if (pushMessage.getTypeid() == 32) {//群组消息
            // Opens the group message screen with an args bundle whose "from" is 1.
            intent = new Intent(context, GroupMessageActivity.class);
            Bundle args = new Bundle();
            args.putInt("from", 1);
            intent.putExtra("args", args);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else if(pushMessage.getTypeid() == 33||pushMessage.getTypeid() == 36){
            String detailId=pushMessage.getId();
            String api = ApiUrls.buildMessageDetailUrl(detailId);
            new MsgTask<>(context, api, JSONObject.class, new TaskListener() {
                @Override
                public void onPostExecute(Object result) {
                    // A null result means the task produced nothing, and in that case nothing
                    // opens.
                    if (result == null) {
                        return;
                    }
                    TMsg<JSONObject> tMsg = (TMsg) result;
                    if (tMsg.getResult() == 1) {
                        JSONObject joMessage = tMsg.getMsg();
                        if (pushMessage.getTypeid() == 33) {
                            handleActivityPush(joMessage, context);
                        } else if (pushMessage.getTypeid() == 36) {
                            handleResourcePush(joMessage, context);
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            // Every other type except 31 needs an id. The profile itself goes to
            // LoadingMessageBodyDlg as an extra, which putExtra accepts only because
            // MessageProfile is Parcelable or Serializable.
            if (TextUtils.isEmpty(pushMessage.getId())) {
                return null;
            }
            intent = new Intent(context, LoadingMessageBodyDlg.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pushMessage", pushMessage);
        }
        return intent;
    }

    /**
     * Type 33 handling, which simply forwards to openWebContent.
     */
    public static void handleActivityPush(JSONObject joMessage, Context context) {
        openWebContent(joMessage, context);
    }

    /**
     * Type 36 handling, which simply forwards to openResourceContent.
     */
    public static void handleResourcePush(JSONObject joMessage, final Context context) {
        openResourceContent(joMessage, context);
    }

    /**
     * Reads "body" as a JSON string, then its content object, and marks the task read before
     * deciding whether to open anything. A missing content object throws inside the try, so the
     * method prints the error and nothing opens.
     */
    public static void openWebContent(JSONObject joMessage, Context context) {
        if (joMessage == null) {
            return;
        }
        try {
            JSONObject bodyObj = new JSONObject(joMessage.optString("body"));
            JSONObject contentObj = bodyObj.optJSONObject("content");
            String resTitle = contentObj.optString("resTitle");
            String resUrl = contentObj.optString("resUrl");
            String activeId = contentObj.optString("activeId");
            // Marking read happens even when resUrl is empty and no viewer opens.
            TaskRedCountStore store = new TaskRedCountStore(context);
            store.markTaskRead(activeId, AccountManager.getInstance().getAccount().getPuid());
            // The viewer opens only for a non-empty resUrl, with resTitle as its title and the
            // client tool switched on.
            if (!CommonUtils2.isEmpty(resUrl)) {
                WebViewerParams params = new WebViewerParams();
                params.setTitle(resTitle);
                params.setUseClientTool(1);
                params.setUrl(resUrl);
                Intent intent = new Intent(context, WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes the "body" string into a Resource and opens it through ResourceOpener's
     * login-checked path. A null Resource or any exception means nothing opens.
     */
    public static void openResourceContent(JSONObject joMessage, Context context) {
        if (joMessage == null) {
            return;
        }
        try {
            String bodyString = joMessage.optString("body");
            Resource resource = JsonUtils.fromJson(bodyString, Resource.class);
            if (resource != null) {
                ResourceOpener opener = new ResourceOpener();
                opener.openWithLoginCheck(context, null, resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guests are sent to login instead. Otherwise it fetches the notice in the background. A blank
     * sourceUrl opens the native notice screen, and a non-blank one opens a web viewer and
     * refreshes the unread count. A missing response or an error shows a toast.
     */
    public static void fetchNoticeAndOpen(int type, final Context context, final MessageProfile profile) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // No executor is passed here, unlike checkNoticeUnread, so this job runs on the job's own
        // default and the dialog-limit queue clearing never touches it.
        JobFactory.createBatchJob().submit(new BackgroundWork<TMsg<NoticeInfo>>() {
            @Override
            public TMsg<NoticeInfo> doInBackground() {
                // Width is taken from the context's display, because no activity is available
                // here. It uses the same 24 dp margin as checkNoticeUnread.
                int width = (int) (ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(context)).getWidth() - DimensionUtils.dp2px(context, 24f));
                try {
                    Response<TMsg<NoticeInfo>> response = RetrofitProvider.createRetrofit("https://notice.example/")
                            .create(NoticeApi.class)
                            .getNotice(type, AccountManager.getInstance().getAccount().getPuid(), profile.getSid() + "", profile.getSid() + "", width + "")
                            .execute();
                    if (response.isSuccessful() && response.body() != null) {
                        return response.body();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new TaskCallback<TMsg<NoticeInfo>>() {
            @Override
            public void onComplete(TMsg<NoticeInfo> tMsg) {
                if (tMsg == null) {
                    CxToast.makeText(context, "").show();
                    return;
                }
                // A result other than 1 shows the server's error message as a toast, and an empty
                // message is replaced by an empty string.
                if (tMsg.getResult() == 1) {
                    NoticeInfo noticeTemp = tMsg.getMsg();
                    if (noticeTemp != null) {
                        if (StringUtils3.isBlank(noticeTemp.getSourceUrl())) {
                            Intent intent = new Intent(context, NoticeBodyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The sid must be a decimal integer here, because Integer.parseInt
                            // converts it for the int "noticeId" extra.
                            intent.putExtra("noticeId", Integer.parseInt(profile.getSid()));
                            intent.putExtra("noticetitle", profile.getCataname());
                            context.startActivity(intent);
                        } else {
                            // The fetched notice is marked read and given a red dot before its
                            // source URL opens in the web viewer.
                            noticeTemp.setIsread(1);
                            noticeTemp.setRedDot(1);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            WebViewerParams params = new WebViewerParams();
                            params.setTitle("");
                            params.setUseClientTool(1);
                            params.setUrl(noticeTemp.getSourceUrl());
                            intent.putExtra("webViewerParams", params);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // Only the web viewer branch refreshes the unread count here.
                            MessageManager.getInstance(context).refreshUnread(3);
                        }
                    }
                } else {
                    String errorMsg = tMsg.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "";
                    }
                    CxToast.makeText(context, errorMsg).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                CxToast.makeText(context, "").show();
            }
        });
    }

    /**
     * Retargets an intent at FragmentContainerActivity and moves its original class name into the
     * "fragment" extra. For a component whose class is com.x.FooFragment, the result starts
     * FragmentContainerActivity with fragment="com.x.FooFragment". An intent without a component
     * is rejected with IllegalArgumentException.
     */
    public static Intent wrapFragmentIntent(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", cn.getClassName());
        return intent;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                       //
    //                                                                                       //
    //                             handleCustomMessage                                       //
    //                                                                                       //
    //                                                                                       //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public void startIntentsSafely(Context context, Intent[] intents) {
        // A null array does nothing. Each intent gets FLAG_ACTIVITY_NEW_TASK when the context is
        // not an Activity, which Android requires when starting an activity from a non-activity
        // context. The intents are changed in place and started in array order.
        if (intents != null) {
            for (int i = 0; i < intents.length; i++) {
                Intent intent = intents[i];
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * When the app is not running, it only launches the package's launch intent, so the payload is
     * not opened. When it is running, it parses the payload, stamps the uid, starts whatever
     * buildMessageIntent returns and then cancels all of this app's notifications. Notifications
     * are cancelled even when no intent was returned.
     */
    public void handleCustomMessage(final Context context, final String title, final String message, final String customMessage) {
        if (TextUtils.isEmpty(customMessage)) {
            return;
        }
        if (!ImageLoader2.isAppRunning(context, AppInfo2.getPackageName())) {
            final Intent mLauncherIntent = context.getPackageManager().getLaunchIntentForPackage(
                    AppInfo2.getPackageName());
            mLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mLauncherIntent);
        } else {
            final MessageProfile pushMessage = PushMessageParser.parseMessage(customMessage, true);
            if (pushMessage != null) {
                pushMessage.setUid(getCurrentUid(context));
                final Intent intentToBeLaunched = buildMessageIntent(context, pushMessage);
                if (intentToBeLaunched != null) {
                    if (!Activity.class.isInstance(context)) {
                        intentToBeLaunched.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intentToBeLaunched);
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Plays the raw resource named by soundName unless the context is null, the name is empty, the
     * ringer is silent, or no resource or ringtone is found. On devices whose manufacturer
     * contains "samsung" (any case), playback is stopped after 3 seconds.
     */
    public void playPushSound(Context context, String soundName) {
        if ((context != null) && !TextUtils.isEmpty(soundName)) {
            LogFacade.getInstance().getLogger().i(TAG, "onPushPlayTone.. = " + soundName);
            try {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                //静音模式
                if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    LogFacade.getInstance().getLogger().e(TAG, "in slient mode now");
                    return;
                }
                // getIdentifier returns 0 when no raw resource has that name, which is why any
                // value of 0 or less stops here.
                int resForId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
                if (resForId <= 0) {
                    LogFacade.getInstance().getLogger().e(TAG, "no resForId");
                    return;
                }
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resForId);
                ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone == null) {
                    LogFacade.getInstance().getLogger().e(TAG, "in ringtone == null");
                    return;
                }

                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
                if (ringtone.isPlaying()) {
                } else {
                    String mobileBrand = Build.MANUFACTURER;
                    ringtone.play();
                    LogFacade.getInstance().getLogger().i(TAG, "onPushPlayTone.ringtone play." + resForId);
                    // The manufacturer string is lower-cased first, so "Samsung" and "SAMSUNG"
                    // both match.
                    if (mobileBrand != null && mobileBrand.toLowerCase().contains("samsung")) {
                        // 三星机型3秒后停止播放
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // A separate thread waits 3000 ms, then stops whatever
                                    // ringtone the field holds at that moment if it is still
                                    // playing.
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogFacade.getInstance().getLogger().e(TAG, "onPushPlayTone e = ", e);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                       //
    //                                                                                       //
    //                                 showPushNotification                                  //
    //                                                                                       //
    //                                                                                       //
    ///////////////////////////////////////////////////////////////////////////////////////////
    public final void showPushNotification(Context context, String message,MessageProfile tipMsg) {
        MessageProfile pushMessage = PushMessageParser.parseMessage(message, false);
        if (pushMessage != null) {
            LogFacade.getInstance().getLogger().i(TAG, "pushMessage...");
            //将其它消息存入本地数据库
            MessageDao dao = new MessageDao(context);
            pushMessage.setUid(getCurrentUid(context));
            dao.insertProfile(pushMessage);

            pushMessage.setTitle(context.getString(R.string.this_app_name));

            PushHandler.getInstance().showCustomNotification(context, tipMsg.getCataname(), tipMsg.getDescription(), message);
            //播放声音
            playPushSound(context, tipMsg.getSound());
        }
    }
}
