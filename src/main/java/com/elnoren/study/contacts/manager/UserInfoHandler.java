/*
 * Runs on the looper it is given and turns the two load message codes into calls on the shared
 * manager: MSG_LOAD_DB starts a database pass and MSG_LOAD_WEB starts a network pass. The
 * message's obj carries an event label that is passed on with the call. Each pass can post further
 * delayed messages back here, so this handler drives the manager's retry and follow-up loop.
 */
package com.elnoren.study.contacts.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class UserInfoHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final UserInfoLoadManager manager;

    public UserInfoHandler(UserInfoLoadManager userInfoLoadManager, Looper mainLooper) {
        super(mainLooper);
        manager = userInfoLoadManager;

    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        Object obj = msg.obj;
        // A non-String obj, as sent by sendEmptyMessageDelayed, becomes null here and is then
        // replaced by a fixed label for that message type.
        String handlerEvent = obj instanceof String ? (String) msg.obj : null;
        switch (msg.what) {
            case UserInfoLoadManager.MSG_LOAD_DB:
                if (TextUtils.isEmpty(handlerEvent))
                    handlerEvent = "UserInfoLoadManager.HANDLER_LOAD_IN_DB";
                manager.loadUserInfosFromDb(handlerEvent);
                break;
            case UserInfoLoadManager.MSG_LOAD_WEB:
                if (TextUtils.isEmpty(handlerEvent))
                    handlerEvent = "UserInfoLoadManager.HANDLER_LOAD_IN_WEB";
                manager.loadUserInfosFromWeb(handlerEvent);
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
