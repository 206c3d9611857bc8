/*
 * Keeps one subscription to a classroom's sync topic and fans incoming message bodies out to
 * registered listeners. subscribeClassroom drops any earlier classroom, subscribes to TOPIC_PREFIX
 * plus the new id with the shared syncCallback, and starts the screencast service if
 * ScreenCastStarter reports it is not started; unsubscribeClassroom undoes this. The process-wide
 * instance comes from getInstance, and classroomId and subscribed record the current state.
 */
package screencast.classroom;

import app.screencast2.MessageCallback;
import app.util4.CommonUtils2;

import com.elnoren.library.app.AppLifecycleManager;

import java.util.ArrayList;
import java.util.List;

import app.stomp.ConnectionFactory;
import stomp.StompFrame;

/**
 * 课堂消息同步管理类
 */
public class ClassroomSyncManager {

    // topic
    public static final String TOPIC_PREFIX = "/topic/synClassroom/";

    // 消息监听列表
    public List<SyncListener> listeners = new ArrayList<>();

    public String classroomId; // 当前的课堂id
    public boolean subscribed; // 是否已订阅课堂相关的消息

    // 消息回调
    public MessageCallback syncCallback = new MessageCallback() {
        @Override
        public void onEvent(StompFrame frame) {
            try {
                if (frame != null) {
                    String body = frame.getBody();
                    if (!CommonUtils2.isEmpty(body)) {
                        // Listeners get the raw body in the order they were added; an exception
                        // from one is caught outside the loop, so the remaining listeners miss
                        // that frame.
                        for (SyncListener listener : listeners) {
                            listener.onMessage(body);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public volatile static ClassroomSyncManager instance;

    public static ClassroomSyncManager getInstance() {
        // Double-checked locking; the volatile field lets the outer unlocked check see a fully
        // built instance.
        if (instance == null) {
            synchronized (ClassroomSyncManager.class) {
                if (instance == null) {
                    instance = new ClassroomSyncManager();
                }
            }
        }

        return instance;
    }

    /**
     * 添加监听
     *
     * @param listener 消息回调
     */
    public void addListener(SyncListener listener) {
        // Adding a listener already present, by equals, does nothing, so each listener gets one
        // call per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听
     *
     * @param listener 消息回调
     */
    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    // 订阅某个课堂
    public synchronized void subscribeClassroom(String cId) {
        // A blank id or the id already subscribed is ignored, so repeated calls do not
        // resubscribe; otherwise the old topic is released first, so only one classroom topic
        // stays subscribed.
        if (!CommonUtils2.isBlank(cId) && !cId.equals(this.classroomId)) {
            unsubscribeClassroom();
            this.classroomId = cId;
            subscribeTopic(TOPIC_PREFIX + classroomId, syncCallback);
        }
    }

    // 取消订阅当前的课堂
    public synchronized void unsubscribeClassroom() {
        if (!CommonUtils2.isBlank(classroomId)) {
            unsubscribeTopic(TOPIC_PREFIX + classroomId, syncCallback);
            classroomId = null;
        }
    }

    // 订阅课堂的相关消息
    public final synchronized void subscribeTopic(String topic, MessageCallback callback) {
        ConnectionFactory.getInstance().subscribe(topic, callback);
        if (!ScreenCastStarter.getInstance().isStarted()) {
            ScreenCastStarter.getInstance().startScreenCastService(AppLifecycleManager.getInstance().getApplication());
        }

        subscribed = true;
    }

    // 取消订阅课堂的相关消息
    public final synchronized void unsubscribeTopic(String topic, MessageCallback callback) {
        ConnectionFactory.getInstance().unsubscribe(topic, callback);
        subscribed = false;
    }

    // 是否已订阅
    public boolean isSubscribed() {
        return subscribed;
    }

    public interface SyncListener {
        void onMessage(String json);
    }

}
