// Stand-in for the vendor's own IM SDK (com.ndk.cxim): sends messages (room messages go to the room's history
// kept by CXIMChatRoomManager) and reports to the delegates. Delegates are the app's chat.listener.MessageListener
// (onSendSuccess, onSendFailed, onStatusChanged ...); as the app's classes are compiled after these stand-ins,
// they are held as Object and called by name.
package com.ndk.cxim;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CXIMChatManager {
    private final CXIMClient client;
    private final List<Object> delegates = new CopyOnWriteArrayList<>();
    private final AtomicLong lastId = new AtomicLong();

    CXIMChatManager(CXIMClient client) {
        this.client = client;
    }

    public void addDelegate(Object delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(Object delegate) {
        delegates.remove(delegate);
    }

    public boolean sendMessage(CXIMMessage message) {
        boolean ok = client.isConnect() && message.getRecvUid() != null;
        if (ok) {
            message.setSendUid(client.getUid());
            message.setMessageTimestamp(System.currentTimeMillis());
            message.setMessageId(String.valueOf(lastId.incrementAndGet()));
            if (message.getConversationType() == CXIMDefines.CXIMConversationType.CT_CHATROOM) {
                ok = client.chatRoomManager.store(message);
            }
        }
        CXIMDefines.SendMessageState state = ok ? CXIMDefines.SendMessageState.SENDMESSAGESTATE_SUCCESS
                : CXIMDefines.SendMessageState.SENDMESSAGESTATE_FAILED;
        for (Object d : delegates) {
            call(d, "onStatusChanged", new Class<?>[]{CXIMMessage.class, int.class}, message, state.ordinal());
            call(d, ok ? "onSendSuccess" : "onSendFailed", new Class<?>[]{CXIMMessage.class}, message);
        }
        return ok;
    }

    static void call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return;
        }
        try {
            Method m = target.getClass().getMethod(name, types);
            m.setAccessible(true);
            m.invoke(target, args);
        } catch (NoSuchMethodException e) {
            // the delegate doesn't take this report
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
