/*
 * Process-wide mutable map from a string key to a list of user events.
 */
package app.event3;

import com.elnoren.monitor.bean.UserEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEventStore {
    public static Map<String, List<UserEvent>> EVENTS = new HashMap<>();
}
