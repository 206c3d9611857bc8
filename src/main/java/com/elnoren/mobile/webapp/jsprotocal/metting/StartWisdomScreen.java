/*
 * Starts casting the screen from a page's JSON request unless a lesson meeting is already running.
 * execute delegates to showScreen, which logs the raw input, applies the throttle and parses uid,
 * appId, rtcToken, channelCode and type. It then passes these, with the manager's current scene
 * mode, to the engine listener. The web client is handed to the lesson manager only if an audio
 * engine exists after the cast starts.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.text.TextUtils;

import app.book.ThrottleGate;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.manager.EngineListener;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_START_WISDOM_SCREEN")
public class StartWisdomScreen extends BaseJsExecutor {
    public static final String TAG = "i";

    public StartWisdomScreen(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void showScreen(String value) {

        // The raw value is logged before the empty check, so empty calls are recorded too.
        LogFacade.createWriter().logger().info(TAG, "onShowScreen: value " + value);
        if (TextUtils.isEmpty(value)) return;
        if (ThrottleGate.isThrottled(1000L)) return;
        try {
            JSONObject jsonObject = new JSONObject(value);
            LogFacade.createWriter().logger().info(TAG, "onShowScreen: jsonObject " + jsonObject);
            // Missing keys give uid 0 and empty strings for the text fields.
            int uid = jsonObject.optInt("uid");
            String appId = jsonObject.optString("appId");
            String rtcToken = jsonObject.optString("rtcToken");
            String channelCode = jsonObject.optString("channelCode");
            String type = jsonObject.optString("type");
            // Either an active instance or a non-empty third channel id counts as being in a
            // meeting. In that case the request is only logged and no cast starts.
            if (LessonOnlineManager.hasActiveInstance() || !TextUtils.isEmpty(LessonOnlineManager.getInstance(activity).getChannelId3())) {
                LogFacade.createWriter().logger().info(TAG, "onShowScreen:  isInMeeting");
                return;
            }
            EngineListener.getInstance().startCastScreen(appId, rtcToken, channelCode, type, uid, LessonOnlineManager.currentSceneMode);
            if (LessonOnlineManager.getInstance(getActivity()).getAgoraEngine() != null) {
                LessonOnlineManager.getInstance(getActivity()).setWebClient(webClient);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and no cast starts.
            e.printStackTrace();
        }

    }

    @Override
    public void execute(String value) {
        showScreen(value);
    }
}
