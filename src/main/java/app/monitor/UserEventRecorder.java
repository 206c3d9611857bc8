/*
 * Records one event for the signed-in user: it is appended to that user's list in
 * UserEventStore.EVENTS, the whole map is saved to preferences as JSON, and once the list holds
 * limitNum events an upload starts.
 */
package app.monitor;

import android.content.Context;

import app.event3.UserEventStore;
import app.json.JsonUtils;
import app.util4.SpUtils;

import com.elnoren.monitor.api.MonitorApi;
import com.elnoren.monitor.bean.UserEvent;
import com.elnoren.monitor.utils.SpConstants;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Records user events (pages opened, actions) for the signed-in user. Events are kept per user in
 * UserEventStore and saved to preferences; once a user has limitNum events they are uploaded.
 */
public final class UserEventRecorder {

    private UserEventRecorder() {
    }

    public static void recordEvent(Context context, String eventId, String eventName, long time) {
        record(context, new UserEvent(eventId, eventName, time, null));
    }

    public static void recordEventExt(Context context, String eventId, long time, String extJson) {
        record(context, new UserEvent(eventId, null, time, extJson));
    }

    private static void record(Context context, UserEvent event) {
        // Keeps the application context only on the first call that brings one, so the save below
        // has a context.
        MonitorManager.init(context);
        String uid = AccountManager.getInstance().getAccount().getUid();
        // With no signed-in user id the event is dropped, not held for later.
        if (uid == null || uid.isEmpty()) {
            return;
        }
        boolean full;
        // Creating the list, appending and saving share one lock, so two records here can't
        // interleave.
        synchronized (UserEventStore.class) {
            List<UserEvent> events = UserEventStore.EVENTS.get(uid);
            if (events == null) {
                events = new ArrayList<>();
                UserEventStore.EVENTS.put(uid, events);
            }
            events.add(event);
            // With limitNum 50, the 50th event sets full, and so does each later one while the
            // list holds 50 or more.
            full = events.size() >= MonitorManager.limitNum;
            SpUtils.putStringDefault(MonitorManager.context, SpConstants.USER_EVENTS_KEY, JsonUtils.toJson(UserEventStore.EVENTS));
        }
        if (full) {
            MonitorApi.uploadUserEvents();
        }
    }
}
