/*
 * Wraps the default greenrobot EventBus in a lazily created singleton and keeps its own map from
 * each subscriber to the event classes passed when it was registered. register2 adds to that map
 * only after the bus accepts the subscriber. unregister2 and unregisterAll unregister from the bus
 * only the subscribers recorded in the map, then drop them. isRegistered2 answers true if either
 * the bus or the map knows the subscriber. Each method that reads or changes the map is
 * synchronized on the helper instance.
 */
package com.elnoren.mobile.chat.widget.textview;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * Holds one list of event classes per subscriber. Within this class only the keys are
     * consulted, so the lists record what was passed but play no part in dispatch.
     */
    public final Map<Object, List<Class<?>>> subscriberEvents = new HashMap<>();

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * helper to other threads.
     */
    public volatile static EventBusHelper instance;

    public static EventBusHelper getInstance() {
        // The outer check skips locking once the helper exists. The inner check, inside the lock,
        // stops two threads that both saw null from each creating a helper.
        if (instance == null) {
            synchronized (EventBusHelper.class) {
                if (instance == null) {
                    instance = new EventBusHelper();

                }
            }
        }
        return instance;
    }


    /**
     * Goes straight to the default bus and neither reads nor needs the map.
     */
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }


    /**
     * Checks the bus first, so a subscriber registered on the default bus directly, not through
     * register2, still counts. The map lookup then covers entries recorded by register2.
     */
    public synchronized boolean isRegistered2(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return true;
        }
        return subscriberEvents.containsKey(subscriber);
    }

    /**
     * Synchronized, like the other methods that touch the map. A failed register leaves the
     * map unchanged, and the failure is logged and reported but not thrown.
     */
    public synchronized void register2(Object subscriber, Class event) {
        try {
            EventBus.getDefault().register(subscriber);
            List<Class<?>> events = subscriberEvents.get(subscriber);
            if (events == null) {
                events = new ArrayList<>();
                subscriberEvents.put(subscriber, events);
            }
            events.add(event);
        } catch (Throwable e) {
            LogFacade.createWriter().getLogger().log("registerEventBus e" + e.toString());
            // The report's message prefixes the account puid to the exception message. It carries
            // the original exception's cause, not the exception itself.
            String puid = AccountManager.getInstance().getAccount().getPuid();
            MobclickAgent.reportError(AppLifecycleManager.getInstance().getApplication(), new Throwable(puid + "_" + e.getMessage(), e.getCause()));
        }
    }

    /**
     * Only subscribers that went through register2 are unregistered; ones registered on the bus
     * directly stay registered. Clearing after the loop rather than removing inside it avoids
     * changing the key set while iterating over it.
     */
    public synchronized void unregisterAll() {
        for (Object subscriber : subscriberEvents.keySet()) {
            EventBus.getDefault().unregister(subscriber);
        }
        subscriberEvents.clear();
    }

    /**
     * A subscriber absent from the map is left alone even if the bus has it, so this is not the
     * inverse of isRegistered2.
     */
    public synchronized void unregister2(Object subscriber) {
        if (subscriberEvents.containsKey(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
            subscriberEvents.remove(subscriber);
        }
    }

}
