/*
 * Holds process-wide live state in static fields. currentLiveType records which kind of live room
 * is active, with -1 meaning none, and floatViewLive records whether a floating live window is
 * showing. showLiveStatusToast reads the current type to pick a message.
 */
package com.elnoren.mobile.live;

import android.content.Context;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;

/**
 * 直播房间状态
 */
public class LiveRoomState {
    public static final int TYPE_PRIMARY = 0;

    public static final int TYPE_SECONDARY = 1;

    public static final int TYPE_TERTIARY = 2;

    /**
     * Shared by every caller; resetLiveType puts it back to -1.
     */
    public static int currentLiveType = -1;
    public static boolean floatViewLive = false;

    public static void resetLiveType() {
        LiveRoomState.currentLiveType = -1;
    }

    public static int getCurrentLiveType() {
        return currentLiveType;
    }

    public static boolean isFloatViewLive() {
        return floatViewLive;
    }

    public static void setFloatViewLive(boolean isFloatViewLive) {
        LiveRoomState.floatViewLive = isFloatViewLive;
    }

    public static void setCurrentLiveType(int currentLiveType) {
        LiveRoomState.currentLiveType = currentLiveType;
    }

    public static void showLiveStatusToast(Context context) {
        // The toast gets the application context, while the strings are still read through the
        // given context's resources.
        Context appContext = context.getApplicationContext();
        switch (currentLiveType) {
            // Any of the three known types shows live_other_living; -1 or any other value falls
            // through to live_type_error.
            case LiveRoomState.TYPE_PRIMARY:
            case LiveRoomState.TYPE_SECONDARY:
            case LiveRoomState.TYPE_TERTIARY:
                CxToast.makeText(appContext, context.getResources().getString(R.string.live_other_living)).show();
                break;
            default:
                CxToast.makeText(appContext, context.getResources().getString(R.string.live_type_error)).show();
                break;
        }
    }
}
