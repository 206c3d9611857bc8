package com.elnoren.mobile.group;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open topic screens (list, body, feeds) of a praise or change another one made, with
 * the screen it came from, so each can mirror it and skip its own.
 */
public class GroupRefreshNotifier {

    private static GroupRefreshNotifier instance;

    private final List<TopicActionAdapter> observers = new CopyOnWriteArrayList<>();

    public static synchronized GroupRefreshNotifier getInstance() {
        if (instance == null) {
            instance = new GroupRefreshNotifier();
        }
        return instance;
    }

    public void registerObserver(TopicActionAdapter observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(TopicActionAdapter observer) {
        observers.remove(observer);
    }

    /** A praise request started (true) or ended (false) on the screen from. */
    public void notifyPraising(boolean isPraising, NotifyFrom from) {
        for (TopicActionAdapter observer : observers) {
            observer.onPraiseChangedFrom(isPraising, from);
        }
    }

    /** The topic was praised (true) or unpraised on the screen from. */
    public void notifyPraising(boolean isPraising, NotifyFrom from, Topic topic) {
        for (TopicActionAdapter observer : observers) {
            observer.onPraiseTopic(isPraising, from, topic);
        }
    }

    /** The topic's data (praise state, counts) changed on the screen from. */
    public void notifyTopicChanged(Topic topic, NotifyFrom from) {
        for (TopicActionAdapter observer : observers) {
            observer.onTopicFrom(topic, from);
        }
    }
}
