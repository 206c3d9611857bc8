/*
 * Clears per-user state. On the calling thread it logs out of IM, unregisters OPPO push and resets
 * the service configuration. A background thread meanwhile empties the person-group tables, resets
 * the chat, message, note and contact caches, and drops several singleton instances so they are
 * rebuilt on next use. The background work and the configuration reset are not ordered against
 * each other, and initialize returns without waiting for the thread, so callers cannot assume the
 * caches are empty when it returns.
 */
package com.elnoren.mobile.login.util;

import android.content.Context;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactMultipleUnitsDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonGroupDao;
import app.contacts.PersonInGroupDao;
import app.contacts.PersonsDeptsDao;
import app.service.ServiceConfigManager;

import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.chat.manager.NoteUploadingManager;
import com.elnoren.mobile.note.manager.NoteCountCache;
import com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew;
import com.elnoren.mobile.push.PushManager2;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UserInfoLoadManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class AppInitializer {

    public static void initialize(final Context context) {
        // The application context is taken once and handed to the managers and the thread, so the
        // background work keeps no reference to the caller's context, such as an Activity.
        final Context appContext = context.getApplicationContext();
        ChatManager.getInstance(appContext).logoutIm();
        PushManager2.getInstance().unRegisterOppoPush();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                // The networkbench pre and post calls bracket the work so that its instrumentation
                // can track this Runnable.
                NBSRunnableInstrumentation.preRunMethod(this);
                initManagers(appContext);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
        ServiceConfigManager.getInstance(context).resetToDefaults();
    }

    public static void initManagers(Context context) {
        PersonGroupDao.getInstance(context).deleteAll();
        PersonInGroupDao.getInstance(context).deleteAll();
        ConversationFolderManager.reset();
        ChatCourseManager.getInstance(context).reset();
        MessageManager.reset();
        PersonGroupDataManager.resetState();
        AttentionManager.getInstance(context).clearCache();
        NoteCountCache.getInstance().clear();
        NoteUploadingManager.getInstance().clearStatus();

        SharedPrefsUtils.remove(context, ShareDynamicListFragmentNew.CHECK_POS_KEY);
        UserLoadManager.clearInstance();
        ChatManager.reset();
        UserInfoLoadManager.resetInstance();

        // The contact singletons and DAOs are reset last, after the chat and user managers.
        initModules();
    }

    public static void initModules() {
        com.elnoren.study.contacts.ContactManager.resetInstance();
        ContactPersonDao.clearInstance();
        ContactMultipleUnitsDao.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
    }
}
