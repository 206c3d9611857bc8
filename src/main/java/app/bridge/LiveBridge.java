/*
 * Adapts the live-course data carried by chat course attachments to the attachment module's
 * generic ChatCourseCallback types. LiveParams and LiveStatus read from an AttChatCourse are
 * wrapped in LiveParamsWrapper and LiveStatusWrapper, and status updates from LiveStatusManager
 * reach a ChatCourseListener through LiveStatusCallback wrappers. The singleton keeps those
 * wrappers in a set, so a listener bound with bindListener can later be found by identity and
 * unregistered through addListener.
 */
package app.bridge;

import android.content.Context;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;

import java.util.HashSet;
import java.util.Iterator;

import app.attachment.AttachmentInfo;
import app.attachment.AttachmentItem;
import app.attachment.ChatCourseCallback;
import app.attachment.ChatCourseListener;

public class LiveBridge implements ChatCourseCallback {
    public static volatile LiveBridge instance;
    public Context context;
    public HashSet<LiveStatusCallback> listeners = new HashSet<>();

    public static LiveBridge getInstance() {
        if (instance == null) {
            synchronized (LiveBridge.class) {
                if (instance == null) {
                    instance = new LiveBridge();
                }
            }
        }
        return instance;
    }


    public LiveBridge() {
        context = AppLifecycleManager.getInstance().getApplication();
    }


    @Override
    public AttachmentInfo getState() {
        // Builds a fresh placeholder status with livestatus -1, the same value
        // LiveStatusWrapper.getIndex returns when it holds no status.
        LiveStatus liveStatus = new LiveStatus();
        liveStatus.setLivestatus(-1);
        return new LiveStatusWrapper(liveStatus);
    }

    @Override
    public AttachmentItem getCourseItem(AttChatCourse course) {
        // Returns null when the course carries no LiveParams, so callers must check before they
        // use the item.
        LiveParams liveParams = course.getLiveParams(LiveParams.class);
        if (liveParams != null) {
            return new LiveParamsWrapper(liveParams);
        }
        return null;
    }

    @Override
    public AttachmentInfo getStateFor(AttChatCourse course) {
        LiveStatus liveStatus = course.getLiveStatus(LiveStatus.class);
        if (liveStatus != null) {
            return new LiveStatusWrapper(liveStatus);
        }
        return null;
    }

    @Override
    public void bindListener(AttChatCourse course, ChatCourseListener listener) {
        // A null course, or one without LiveParams, registers nothing. Each call creates a new
        // wrapper, so binding the same listener twice registers two callbacks with
        // LiveStatusManager.
        if (course != null) {
            LiveParams liveParams = course.getLiveParams(LiveParams.class);
            if (liveParams != null) {
                LiveStatusCallback liveStatusCallback = new LiveStatusCallback(listener);
                listeners.add(liveStatusCallback);
                LiveStatusManager.getInstance(context).registerListener(liveParams, liveStatusCallback);
            }
        }
    }

    @Override
    public void addListener(ChatCourseListener listener) {
        // Unregisters from LiveStatusManager every wrapper that holds exactly this listener object
        // and drops it from the set; removing through the iterator keeps the loop valid.
        Iterator<LiveStatusCallback> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LiveStatusCallback next = iterator.next();
            if (next.getListener() == listener) {
                iterator.remove();
                LiveStatusManager.getInstance(context).unregisterListener(next);
            }
        }
    }

    public static class LiveStatusCallback implements LiveStatusListener {
        public ChatCourseListener listener;

        public LiveStatusCallback(ChatCourseListener listener) {
            this.listener = listener;
        }

        public ChatCourseListener getListener() {
            return listener;
        }

        @Override
        public void onLiveStatusChanged(LiveStatus liveStatus) {
            // A null status is forwarded as null rather than wrapped, and a null listener turns
            // the callback into a no-op.
            if (listener != null) {
                if (liveStatus != null) {
                    listener.onStateChanged(new LiveStatusWrapper(liveStatus));
                } else {
                    listener.onStateChanged(null);
                }
            }
        }
    }

    public static class LiveParamsWrapper implements AttachmentItem {
        public LiveParams params;

        public LiveParamsWrapper(LiveParams params) {
            this.params = params;
        }

        @Override
        public String getTitle() {
            // The item's title is the user name from the live params, or null when no params are
            // held.
            if (params != null) {
                return params.getUserName();
            }
            return null;
        }

        @Override
        public Object getValue() {
            return params;
        }
    }

    /**
     * Maps LiveStatus fields onto the generic AttachmentInfo getters: type from review count,
     * status from forward, progress from the delete flag, total from ifreview, count from reward
     * and index from livestatus. With no status each getter returns 0, except getCount, which
     * returns 1, and getIndex, which returns -1.
     */
    public static class LiveStatusWrapper implements AttachmentInfo {
        public LiveStatus status;

        public LiveStatusWrapper(LiveStatus status) {
            this.status = status;
        }

        @Override
        public int getType() {
            if (status != null) {
                return status.getReviewCount();
            }
            return 0;
        }

        @Override
        public int getStatus() {
            if (status != null) {
                return status.getForward();
            }
            return 0;
        }

        @Override
        public int getProgress() {
            if (status != null) {
                return status.getIsDelete();
            }
            return 0;
        }

        @Override
        public int getTotal() {
            if (status != null) {
                return status.getIfreview();
            }
            return 0;
        }

        @Override
        public Object getExtra() {
            return status;
        }

        @Override
        public int getCount() {
            if (status != null) {
                return status.getReward();
            }
            return 1;
        }

        @Override
        public int getIndex() {
            if (status != null) {
                return status.getLivestatus();
            }
            return -1;
        }
    }
}
