// Stand-in for the Easemob IM SDK (com.hyphenate): keeps the push channel and token handed to it; sends nothing.
package com.hyphenate.push;

public class EMPushHelper {
    private static final EMPushHelper INSTANCE = new EMPushHelper();
    private EMPushType pushType;
    private String token;

    public static EMPushHelper getInstance() {
        return INSTANCE;
    }

    public EMPushType getPushType() {
        return pushType;
    }

    public void onReceiveToken(EMPushType type, String token) {
        this.pushType = type;
        this.token = token;
    }

    public void onErrorResponse(EMPushType type, long resultCode) {
        if (type == pushType) {
            pushType = EMPushType.NORMAL;
            token = null;
        }
    }
}
