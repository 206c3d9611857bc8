/*
 * Wraps the CXIMClient singleton. The constructor sets the client's device type and data
 * directory, registers this object as its delegate and initialises it. Connection callbacks from
 * the client are logged and turned into local broadcasts with action "success" or "failure". On
 * connect codes 3 or -1, a login retry is queued on a small thread pool after a one-second pause.
 * The remaining methods pass through to the client for login, logout, connection status and its
 * chat and chat-room managers.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMConfig;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.room.CXIMChatRoomManager;

import chat.listener.CounterCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImClientManager implements CounterCallback {

    public static final String TAG = "";
    /**
     * Volatile so that the double-checked read in getInstance never sees a half-built instance.
     */
    public static volatile ImClientManager instance;

    public Context context;
    /**
     * Five core threads, at most ten, 30 s idle timeout and a queue of 100. Extra threads start
     * only once the queue is full, so a sixth thread appears only after 100 tasks are waiting.
     * DiscardPolicy drops any further task without an error.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(100),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * The client is configured in the constructor, so it is initialised as soon as an instance
     * exists.
     */
    public ImClientManager(Context context) {
        this.context = context.getApplicationContext();
        initClient();
    }

    /**
     * Double-checked locking; the constructor itself switches to the application context.
     */
    public static ImClientManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImClientManager.class) {
                if (instance == null) {
                    instance = new ImClientManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Index changes are only logged; no broadcast is sent.
     */
    @Override
    public void onIndexChanged(int index) {
        LogFacade.createWriter().info(TAG, "=======disconnect state | state : " + index);
    }

    /**
     * LocalBroadcastManager delivers the "failure" action only to receivers inside this app's
     * process.
     */
    @Override
    public void onReset() {
        LogFacade.createWriter().info(TAG, "=======lost connect");
        Intent intent = new Intent();
        intent.setAction("failure");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onSelect(int index) {
        LogFacade.createWriter().info(TAG, "=========connect state | state: " + index);
        // Code 4 sends a "success" broadcast, 3 or -1 schedules a login retry, and any other code
        // is only logged.
        if (index == 4) {
            LogFacade.createWriter().info(TAG, "=======subscribe success");
            Intent intent = new Intent();
            intent.setAction("success");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (index == 3 || index == -1) {
            LogFacade.createWriter().info(TAG, "=======subscribe failure");
            // After shutdown no retry is queued; a rejected task would be dropped by the pool
            // anyway.
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The one-second pause spaces out retries. If it is interrupted, the
                            // flag is restored and the login still runs.
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            LogFacade.createWriter().e(getTag(), null, e);
                        }
                        // The retry uses the uid of the account currently held by AccountManager,
                        // not the uid last passed to login2.
                        CXIMClient.getInstance().login(AccountManager.getInstance().getAccount().getUid());
                    }
                });
            }
        }
    }

    public CXIMChatManager getChatManager() {
        return CXIMClient.getInstance().chatManager;
    }

    public CXIMChatRoomManager getChatRoomManager() {
        return CXIMClient.getInstance().chatRoomManager;
    }

    /**
     * The parent of files/ is the app's private data directory, which the client uses for its
     * database.
     */
    public String getDataDirPath() {
        return context.getFilesDir().getParent();
    }

    public final void initClient() {
        CXIMConfig config = new CXIMConfig();
        config.Device = CXIMDefines.CXDevice.CXDevice_android;
        config.fileDir = getDataDirPath();
        LogFacade.createWriter().error(TAG, "=======the chat db path is : " + config.fileDir);
        // The delegate is set before init so that callbacks raised during init already reach this
        // object.
        CXIMClient.getInstance().delegate = this;
        CXIMClient.getInstance().init(config);
    }

    /** Drops the chat room messages the IM client keeps. */
    public void clearChatCache() {
        getChatRoomManager().clearMessages();
    }

    public boolean isConnected() {
        return CXIMClient.getInstance().isConnect();
    }

    public void login2(String uid) {
        LogFacade.createWriter().error(TAG, "===========login");
        CXIMClient.getInstance().login(uid);
        // Auto-login is switched on only after the explicit login call.
        CXIMClient.getInstance().setIsAutoLoginObj(true);
    }

    public void logout2() {
        LogFacade.createWriter().error(TAG, "===========log out");
        CXIMClient.getInstance().logout();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Stops new retry tasks; onSelect checks isShutdown before it queues one.
     */
    public void shutdown() {
        executor.shutdown();
    }

}
