// Stand-in for the vendor's own IM SDK (com.ndk.cxim): the client. Sign-in is a plain stand-in: login takes
// the uid as given and reports the connection to the delegate; nothing leaves the process.
// The delegate is the app's chat.listener.CounterCallback (onSelect(state), onReset(), onIndexChanged(state));
// as the app's classes are compiled after these stand-ins, it is held as Object and called by name.
package com.ndk.cxim;

import com.ndk.cxim.room.CXIMChatRoomManager;

public class CXIMClient {
    /** Connection state handed to onSelect when signed in and subscribed. */
    static final int STATE_SUBSCRIBED = 4;
    static final int STATE_DISCONNECTED = 0;

    private static final CXIMClient INSTANCE = new CXIMClient();

    public final CXIMChatManager chatManager = new CXIMChatManager(this);
    public final CXIMChatRoomManager chatRoomManager = new CXIMChatRoomManager();
    public Object delegate;
    private CXIMConfig config;
    private volatile String uid;
    private boolean autoLogin;

    public static CXIMClient getInstance() {
        return INSTANCE;
    }

    public void init(CXIMConfig config) {
        this.config = config;
    }

    public boolean isConnect() {
        return uid != null;
    }

    public String getUid() {
        return uid;
    }

    public void login(String uid) {
        if (uid == null || uid.isEmpty()) {
            CXIMChatManager.call(delegate, "onIndexChanged", new Class<?>[]{int.class}, STATE_DISCONNECTED);
            return;
        }
        this.uid = uid;
        CXIMChatManager.call(delegate, "onSelect", new Class<?>[]{int.class}, STATE_SUBSCRIBED);
    }

    public void setIsAutoLoginObj(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void logout() {
        uid = null;
        CXIMChatManager.call(delegate, "onIndexChanged", new Class<?>[]{int.class}, STATE_DISCONNECTED);
    }
}
