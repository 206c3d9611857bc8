// Stand-in for the vendor's own IM SDK (com.ndk.cxim, live-lesson chat rooms): its constants.
package com.ndk.cxim;

public class CXIMDefines {
    public enum CXDevice {
        CXDevice_android
    }

    public enum CXIMConversationType {
        CT_SINGLE, CT_GROUP, CT_CHATROOM
    }

    public enum CXMessagetype {
        MT_Chat, MT_cmd
    }

    public enum SendMessageState {
        SENDMESSAGESTATE_SENDING, SENDMESSAGESTATE_SUCCESS, SENDMESSAGESTATE_FAILED
    }
}
