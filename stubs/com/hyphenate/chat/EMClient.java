// Stand-in for the Easemob IM SDK (com.hyphenate): the IM client. Sign-in is a plain stand-in that takes the
// account as given; the managers work on the in-process store (EMStore), no server is reached.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    static final int ERROR_INVALID_USER = 101;
    static final int ERROR_FILE_NOT_FOUND = 401;
    static final int ERROR_GROUP_INVALID_ID = 600;
    static final int ERROR_GROUP_PERMISSION_DENIED = 603;
    static final int ERROR_GROUP_MEMBERS_NOT_FOUND = 605;
    static final int ERROR_CHATROOM_INVALID_ID = 700;

    private static final EMClient INSTANCE = new EMClient();

    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager(this);
    private final EMPushManager pushManager = new EMPushManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    /**
     * The password is ignored in this stub, unlike the Easemob SDK, which checks it with the
     * server.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_USER, "no user name");
            }
            return;
        }
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /**
     * True whenever an account is signed in, unlike the Easemob SDK, where it follows the live
     * server connection.
     */
    public boolean isConnected() {
        return currentUser != null;
    }
}
