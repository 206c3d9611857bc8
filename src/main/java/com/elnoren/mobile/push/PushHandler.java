/*
 * Receives push events from PushDispatcher and turns them into server token registration,
 * notifications and activity launches. Tokens flow from onToken into PushPrefs, then through
 * registerWithSavedToken to registerToken, which posts the token with the account puid and stores
 * the result and time in PushPrefs; unregisterToken reverses this. A notification carrying a
 * custom payload goes to the PushListener, and one without becomes an activity launch through
 * showPlainNotification. The dispatcher routes events here once startPushIfNetworkReady has
 * attached this handler, and the single instance keeps currentToken and listenerAttached as shared
 * state.
 */
package com.elnoren.mobile.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.rss.PostRequestTask;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.AppConfig;
import com.gartetor.util.ImageLoader2;

import app.push2.PushStatusPrefs;
import appinfo.AppInfo2;

import java.util.Objects;

public class PushHandler implements PushEventListener
{
    public static final String CUSTOM_PUSH_MSG = "customPushMsg";
    public static final String CUSTOM_PUSH_MSG_TYPE = "customPushMsgType";
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_CUSTOM = 2;

    /**
     * Default downstream receiver; raw messages and custom notifications are dropped if this is
     * set to null.
     */
    public PushListener listener = PushMessageListener.getInstance();
    /**
     * Last token and account sent for registration in this process; registerToken skips a request
     * equal to it, and unregisterToken clears it.
     */
    public RegisteredToken currentToken;
    /**
     * Guards against calling setListener on the dispatcher more than once.
     */
    public boolean listenerAttached = false;

    public static PushHandler instance = new PushHandler();

    public static PushHandler getInstance()
    {
        return instance;
    }

    @Override
    public void onError(Context context, int errorCode)
    {
    }

    @Override
    public void onToken(final Context context, String token)
    {
        // A token equal to the stored one is skipped only while its stored time still passes
        // isTokenTimeValid with 24. A missing or stale time, or an exception while checking it,
        // falls through to save and register again.
        String localToken = PushPrefs.getStringPref(context, "token");
        if (localToken.equals(token))
        {
            String strTime = PushPrefs.getStringPref(context, "token_Time");
            try
            {
                if (!TextUtils.isEmpty(strTime) && PushPrefs.isTokenTimeValid(strTime, 24))
                {
                    // Token没有变化并且还在有效期内，不需要重新注册Token
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Saving before registering matters, because registerWithSavedToken reads the token back
        // from PushPrefs rather than using the argument.
        PushPrefs.saveToken(context, token);

        registerWithSavedToken(context);
    }

    @Override
    public void onMessage2(Context context, String message)
    {
        if (listener != null)
        {
            listener.onMessage(context, message);
        }
    }

    @Override
    public void onNotification(Context context, String title, String message, String customerMessage)
    {
        // Without a puid nothing is shown at all, not even the plain notification.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid()))
        {
            return;
        }

        // A non-empty custom payload goes to the PushListener and returns. Only if that throws
        // does control fall back to the plain notification below, which is also the path for an
        // empty payload.
        if (!TextUtils.isEmpty(customerMessage))
        {
            try
            {
                if (PushMessageParser.isManufacturerEmpty())
                {
                    dispatchCustomNotification(context, title, message, customerMessage);
                }
                else
                {
                    dispatchCustomNotification(context, title, message, customerMessage);
                }
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        showPlainNotification(context, title, message);
    }

    public void notifyCustomMessage(Context context, String title, String message, String extra)
    {
        showCustomNotification(context, title, message, extra);
    }

    /**
     * 分发额外自定义消息
     *
     * @param context             应用程序上下文
     * @param title               通知标题
     * @param message             通知内容
     * @param customNotifyMessage 自定义消息
     */
    public final void dispatchCustomNotification(Context context, String title, String message, String customNotifyMessage)
    {
        if (listener != null)
        {
            listener.onNotification(context, title, message, customNotifyMessage);
        }
    }

    /**
     * 初始化分发器
     */
    public void initDispatcher(Context context)
    {
        PushDispatcher.getInstance().init(context);
    }

    /**
     * 注册推送Token
     */
    public void registerWithSavedToken(final Context context)
    {
        registerToken(context, PushPrefs.getStringPref(context, "token"));
    }

    public void registerToken(final Context context, String token)
    {
        // An empty token, or a signed-out account with an empty puid, ends the call without any
        // request.
        if (!TextUtils.isEmpty(token))
        {
            if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid()))
            {
                return;
            }

            // Example: token "t1" for puid "p1" requested twice in a row posts once; the same "t1"
            // after switching to puid "p2" differs and posts again.
            RegisteredToken targetToken = new RegisteredToken(token);
            if (currentToken != null && currentToken.equals(targetToken))
            {
                return;
            }
            // Set before the request runs, so a repeat call for the same pair is skipped however
            // the first request ends.
            currentToken = targetToken;

            PostRequestTask postRequestTask = new PostRequestTask();
            postRequestTask.setTaskListener(new TaskCallback()
            {
                @Override
                public void onPostExecute(Object o)
                {
                    // The task result is taken as an int and stored as add_client_state. The token
                    // time stamped here is what onToken and refreshTokenIfExpired test.
                    int registerState = (int) o;
                    PushPrefs.setIntPref(context, "add_client_state", registerState);
                    PushPrefs.saveTokenTime(context);
                }
            });

            String fid = AccountManager.getInstance().getAccount().getFid();

            // The URL carries puid, fid, the app version from AppConfig and the token.
            postRequestTask.execute(new String[]{ApiUrls.registerUmengUrl(AccountManager.getInstance().getAccount().getPuid(),
                    fid, "" + AppConfig.VERSION, token)});
        }
    }

    /**
     * Reads the state stored by registerToken's callback; only exactly 1 counts as registered.
     */
    public boolean isTokenRegistered(Context context)
    {
        int registerState = PushPrefs.getIntPref(context, "add_client_state");
        return (registerState == 1);
    }

    public boolean isTokenCanceled(Context context)
    {
        int cancelState = PushPrefs.getIntPref(context, "cancel_client_state");
        return (cancelState == 1);
    }

    public void unregisterToken(final Context context, final TaskListener taskListener)
    {
        //注销后清空当前token持有, 等待下次注册
        currentToken = null;

        PostRequestTask postRequestTask = new PostRequestTask();
        postRequestTask.setTaskListener(new TaskCallback()
        {
            @Override
            public void onPostExecute(Object o)
            {
                int cancelState = (int) o;
                // Clearing the token time makes the next refreshTokenIfExpired or onToken call
                // register again, even for an unchanged token.
                PushPrefs.setIntPref(context, "cancel_client_state", cancelState);
                PushPrefs.clearTokenTime(context);
                if (taskListener != null)
                {
                    // The caller's listener sees the raw result only after the state and time are
                    // updated.
                    taskListener.onPostExecute(o);
                }
            }
        });
        // Logs off the token last saved in PushPrefs, not currentToken, which is already null
        // here.
        String token = PushPrefs.getStringPref(context, "token");
        String fid = AccountManager.getInstance().getAccount().getFid();
        postRequestTask.execute(new String[]{
                ApiUrls.logoffUmengUrl(AccountManager.getInstance().getAccount().getPuid(),
                        fid, "" + AppConfig.VERSION, token)});
    }

    public void showCustomNotification(Context context, String title, String message, String customNotifyMessage)
    {
        if (TextUtils.isEmpty(customNotifyMessage))
        {
            return;
        }

        // The fixed id, request code 2 and FLAG_UPDATE_CURRENT mean two custom messages in a row
        // leave one notification showing the second title and text, and tapping it delivers the
        // second payload to NotificationClickService.
        int notifyId = 4097;

        Intent intent = new Intent(context, NotificationClickService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customMessage", customNotifyMessage);
        intent.putExtras(bundle);
        PendingIntent pendIntent = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        //使用固定ID, 新通知会替换旧通知
        builder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendIntent);
        //使用系统默认的声音、振动等
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        //显示通知时间
        builder.setShowWhen(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        //显示通知
        NotificationManagerCompat.from(context).notify(notifyId, builder.build());
    }

    /**
     * 推送状态为1时挂载分发监听, 并在主线程按需刷新Token
     */
    public void startPushIfNetworkReady(final Context context)
    {
        // Any status other than 1 leaves the dispatcher detached and skips the token refresh.
        int status = PushStatusPrefs.getPushStatus(context);
        if (status != 1)
        {
            return;
        }
        // With PushConfig.enabled off, events are never routed here, but the token refresh below
        // still runs.
        if (PushConfig.enabled && !listenerAttached)
        {
            PushDispatcher.getInstance().setListener(this);
            listenerAttached = true;
        }

        // Posting to the main looper defers the refresh until after this call returns and runs it
        // on the main thread, whatever thread called in.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshTokenIfExpired(context);
            }
        });
    }

    public void startDispatcher(Context context)
    {
        PushDispatcher.getInstance().start(context);
    }

    public final void refreshTokenIfExpired(Context context)
    {
        String strTime = PushPrefs.getStringPref(context, "token_Time");
        // No stored time, as after unregisterToken clears it, registers at once. A stale time
        // registers too, and an exception while checking only prints and skips registration.
        if (TextUtils.isEmpty(strTime))
        {
            registerWithSavedToken(context);
            return;
        }
        try
        {
            if (!PushPrefs.isTokenTimeValid(strTime, 24))
            {
                registerWithSavedToken(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Identity of a registration: the token plus the puid read at construction, so an account
     * switch makes the same token unequal.
     */
    public static class RegisteredToken
    {
        public String token;
        public String puid;

        public RegisteredToken(String token)
        {
            this.token = token;
            this.puid = AccountManager.getInstance().getAccount().getPuid();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass()) 
            {
                return false;
            }
            RegisteredToken that = (RegisteredToken) o;
            return Objects.equals(token, that.token) && Objects.equals(puid, that.puid);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(token, puid);
        }
    }

    /**
     * Brings the app forward for a plain notification. If the app's running task is rooted at the
     * main activity, it brings that task's top activity to the front and, when there is a title or
     * message, opens PushNotificationActivity above it. Otherwise it starts the package's launcher
     * entry with isFromPush, title and message extras.
     */
    public final void showPlainNotification(Context context, String title, String message)
    {
        //进程切换前台
        ActivityManager.RunningTaskInfo info = ImageLoader2.getRunningTaskInfo(context, AppInfo2.getPackageName());
        Intent intent = new Intent();
        if (info != null && info.topActivity != null && info.baseActivity.getClassName().equals(PushConfig.mainActivityName))
        {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(AppInfo2.getPackageName());
            intent.setComponent(info.topActivity);
            //将已有任务带到前台
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message))
            {
                context.startActivity(intent);
                return;
            }
            Intent otherIntent = new Intent(context, PushNotificationActivity.class);
            otherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            otherIntent.putExtra("title", title);
            otherIntent.putExtra("message", message);
            // Order matters: the existing task comes forward first, then PushNotificationActivity
            // starts on top.
            startActivities(context, new Intent[]{intent, otherIntent});
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(AppInfo2.getPackageName());
        intent.putExtra("isFromPush", true);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    /**
     * Starts each intent in array order. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, which
     * Android requires to start an activity from outside an activity task.
     */
    public void startActivities(Context context, Intent[] intents)
    {
        if (intents == null)
        {
            return;
        }

        for (Intent intent : intents)
        {
            if (!Activity.class.isInstance(context))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
