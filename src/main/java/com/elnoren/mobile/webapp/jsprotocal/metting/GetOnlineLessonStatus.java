/*
 * Answers the page with the members currently present in the lesson's messaging channel. execute
 * asks the lesson manager for the channel members asynchronously. The success callback builds the
 * reply and posts it to handler, so triggerCallback runs on the thread that created this executor.
 * A failure or an empty member list produces no reply.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.os.Handler;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取在线直播的成员列表
 */
@Protocol(name = "CLIENT_GET_ONLINELESSON_STATUS")
public class GetOnlineLessonStatus extends BaseJsExecutor {

    public LessonOnlineManager lessonOnlineManager;

    /**
     * Created in the constructor and bound to that thread's Looper; replies are posted through it
     * rather than sent straight from the result callback.
     */
    public Handler handler;

    public GetOnlineLessonStatus(Activity activity, WebClient webClient) {
        super(activity, webClient);

        lessonOnlineManager = LessonOnlineManager.getInstance(activity);
        handler = new Handler();

    }

    /**
     * Lets the anonymous callback below reach this executor's handler.
     */
    public static Handler getHandler(GetOnlineLessonStatus executor) {
        return executor.handler;
    }

    @Override
    public void execute(String value) {
        lessonOnlineManager.getRtmMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                if (rtmChannelMembers == null || rtmChannelMembers.isEmpty()) {
                    return;
                }

                JSONObject jobject = new JSONObject();

                JSONArray array = new JSONArray();
                for (RtmChannelMember rtmChannelMember : rtmChannelMembers) {
                    JSONObject mjobj = new JSONObject();
                    try {
                        mjobj.put("peerId", rtmChannelMember.getUserId());
                        // Each listed member is reported as online; members missing from the list
                        // are simply absent from the reply.
                        mjobj.put("isOnline", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    array.put(mjobj);
                }

                try {
                    // OnlineStatus holds the array serialized as a string, not as a nested array,
                    // e.g. {"OnlineStatus":"[{\"peerId\":\"42\",\"isOnline\":true}]"}, so the page
                    // must parse it a second time.
                    jobject.put("OnlineStatus", array.toString());

                    GetOnlineLessonStatus.getHandler(GetOnlineLessonStatus.this).post(new Runnable() {
                        @Override
                        public void run() {
                            triggerCallback(jobject.toString());
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failure is dropped and the page receives no callback.
            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });

    }
}
