package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.MessageSpecies;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message center's unread state, shared by every screen for the signed-in user: the message
 * kinds ("species", by unique id) with their unread counts, the unread count of each kind's type,
 * the unread notices and the "new message" flag set by pushes. reset() forgets it all (new account).
 */
public class MessageManager {

    /** Type number of notices among the species types. */
    public static final int TYPE_NOTICE = 3;

    private static MessageManager instance;

    private static final Map<String, MessageSpecies> speciesById = new LinkedHashMap<>();
    private static final SparseIntArray unreadByType = new SparseIntArray();
    private static boolean newMessageFlag;

    public final Context context;

    public MessageManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
        synchronized (MessageManager.class) {
            speciesById.clear();
            unreadByType.clear();
            newMessageFlag = false;
        }
    }

    /** Recounts each type's unread messages from the kinds held (notices too when withNoticeCount). */
    public void loadSpecies(boolean withNoticeCount) {
        synchronized (MessageManager.class) {
            int notices = unreadByType.get(TYPE_NOTICE);
            unreadByType.clear();
            for (MessageSpecies species : speciesById.values()) {
                unreadByType.put(species.getType(), unreadByType.get(species.getType()) + species.getNoRead());
            }
            if (!withNoticeCount) {
                unreadByType.put(TYPE_NOTICE, notices);
            }
        }
    }

    public void refreshUnreadCount() {
        loadSpecies(false);
    }

    public void refreshUnread(int type) {
        synchronized (MessageManager.class) {
            int count = 0;
            for (MessageSpecies species : speciesById.values()) {
                if (species.getType() == type) {
                    count += species.getNoRead();
                }
            }
            if (type != TYPE_NOTICE || count > 0) {
                unreadByType.put(type, count);
            }
        }
    }

    public MessageSpecies findByUniqueId(String uniqueId) {
        synchronized (MessageManager.class) {
            return uniqueId == null ? null : speciesById.get(uniqueId);
        }
    }

    /** One message of the kind was read: its unread count and its type's drop by one. */
    public void decreaseUnread(String uniqueId) {
        synchronized (MessageManager.class) {
            MessageSpecies species = speciesById.get(uniqueId);
            if (species != null && species.getNoRead() > 0) {
                species.setNoRead(species.getNoRead() - 1);
                decreaseUnreadByType(species.getType(), 1);
            }
        }
    }

    /** A message of the kind was opened; only one that was unread lowers the counts. */
    public void onMessageRead(String uniqueId, boolean wasRead) {
        if (!wasRead) {
            decreaseUnread(uniqueId);
        }
    }

    public void markSpeciesRead(String uniqueId) {
        synchronized (MessageManager.class) {
            MessageSpecies species = speciesById.get(uniqueId);
            if (species != null) {
                decreaseUnreadByType(species.getType(), species.getNoRead());
                species.setNoRead(0);
            }
        }
    }

    public void markSpeciesListRead(List<String> uniqueIds) {
        if (uniqueIds == null) {
            return;
        }
        for (String uniqueId : uniqueIds) {
            markSpeciesRead(uniqueId);
        }
    }

    /** Every message of the type was read. */
    public void clearUnreadByType(int type) {
        synchronized (MessageManager.class) {
            unreadByType.put(type, 0);
            for (MessageSpecies species : speciesById.values()) {
                if (species.getType() == type) {
                    species.setNoRead(0);
                }
            }
        }
    }

    public void decreaseUnreadByType(int type, int count) {
        synchronized (MessageManager.class) {
            unreadByType.put(type, Math.max(0, unreadByType.get(type) - count));
        }
    }

    /** count notices were read (increase false) or became unread again (increase true). */
    public void adjustNoticeUnread(int count, boolean increase) {
        synchronized (MessageManager.class) {
            int now = unreadByType.get(TYPE_NOTICE) + (increase ? count : -count);
            unreadByType.put(TYPE_NOTICE, Math.max(0, now));
        }
    }

    public void clearNoticeUnread() {
        clearUnreadByType(TYPE_NOTICE);
    }

    public void setNewMessageFlag(boolean flag) {
        synchronized (MessageManager.class) {
            newMessageFlag = flag;
        }
    }
}
