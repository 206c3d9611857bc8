/*
 * Sends teacher panel commands over the shared STOMP connection and listens on two topics for the
 * current account. Each command wraps a ContentBody, holding the ordinal of its OptType, in a
 * PanelBody, addresses it to the teacher topic for the account's puid, and publishes it as a JSON
 * frame on the send path. subscribe puts a no-op listener on the teacher topic and a
 * ProgressMessageListener on the progress topic, and records both in subscriptions so
 * unsubscribeAll can detach them. Progress frames are converted to milliseconds and posted to a
 * Handler, where they either move MediaCastController's progress or signal the end of playback.
 * release unsubscribes and drops the singleton.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.os.Handler;
import android.util.Log;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.controllerpanel.been.ContentBody;
import com.elnoren.study.screencast.controllerpanel.been.PanelBody;
import com.elnoren.study.screencast.websocket.message.WSMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.stomp.ConnectionFactory;
import app.screencast2.MessageCallback;
import stomp.StompFrame;
import app.util4.CommonUtils2;

public class TeacherPanelSync {
    /**
     * Subscribed on the teacher topic; it ignores every frame it receives.
     */
    private MessageCallback defaultListener = new MessageCallback() {
        @Override
        public void onEvent(StompFrame event) {

        }
    };

    /**
     * Maps topic to listener and keeps the first listener recorded for each topic, which is the
     * one unsubscribeAll passes to unsubscribe.
     */
    private Map<String, Object> subscriptions = new HashMap<>();

    private static final String SEND_MESSAGE_PATH = "/websocketMessageSender/sendMessage2";
    private static final String TOPIC_TEACHER = "/topic/teacher/";
    private static final String PROGRESS_TOPIC_PREFIX = "/topic/teacher/videoScreenPlayProgress_";

    private static TeacherPanelSync instance;

    private ProgressMessageListener progressListener;

    /**
     * Last progress time in milliseconds, compared with each new frame so the end of playback is
     * reported once.
     */
    private int currentTime = 0;

    public static TeacherPanelSync getInstance() {
        if (instance == null) {
            instance = new TeacherPanelSync();
        }
        return instance;
    }

    public void release() {
        unsubscribeAll();
        instance = null;
    }

    public void sendClose() {
        sendOpt(ContentBody.OptType.CLOSE.ordinal());
    }

    public void sendDrag(long time) {
        ContentBody contentBody = new ContentBody(ContentBody.OptType.DRAG.ordinal());
        // Milliseconds become whole seconds by integer division, e.g. 65999 becomes 65.
        contentBody.setTime(time / 1000);
        sendBody(new PanelBody(contentBody));
    }

    private void sendOpt(int type) {
        ContentBody contentBody = new ContentBody(type);
        PanelBody panelBody = new PanelBody(contentBody);
        sendBody(panelBody);
    }

    private void sendBody(PanelBody panelBody) {
        // The destination is the teacher topic plus the puid, so an account must be present in
        // AccountManager.
        WSMessage<PanelBody> message = WSMessage.create(TOPIC_TEACHER + AccountManager.getInstance().getAccount().getPuid(), panelBody);
        publish(SEND_MESSAGE_PATH, message);
    }

    /**
     * Send failures, including JSON errors, are logged and not rethrown, so a command may be lost
     * with no sign to the caller.
     */
    private void publish(String topic, WSMessage<PanelBody> message) {
        try {
            // The frame body is a JSON object holding the destination and the payload's json(),
            // sent on the given path.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("destination", message.getDestination());
            jsonObject.put("payload", message.getPayload().json());
            StompFrame frame = new StompFrame(topic, jsonObject.toString());
            ConnectionFactory.getInstance().send(frame);
        } catch (Exception e) {
            Log.e("TeacherPanelSync", "publish failed: " + topic, e);
        }
    }

    public void sendPlayPause() {
        sendOpt(ContentBody.OptType.PLAY_PAUSE.ordinal());
    }

    public void sendStart(String url) {
        ContentBody contentBody = new ContentBody(ContentBody.OptType.START.ordinal());
        List<String> urls = new ArrayList<>();
        urls.add(url);
        contentBody.setUrls(urls);
        sendBody(new PanelBody(contentBody));
    }

    public void subscribe(Handler handler) {
        // The listener is created once and keeps the first Handler; later calls reuse it even if
        // they pass another Handler.
        if (progressListener == null) {
            progressListener = new ProgressMessageListener(handler);
        }
        subscribeTopics(defaultListener, progressListener);
    }

    public void subscribeTopics(final MessageCallback panelMessageListener, final MessageCallback progressListener) {
        String uid = AccountManager.getInstance()
                .getAccount()
                .getPuid();

        String topicTeacher = TOPIC_TEACHER + uid;
        // ConnectionFactory.subscribe runs on every call, but the map records only the first
        // listener for the topic.
        ConnectionFactory.getInstance().subscribe(topicTeacher, panelMessageListener);
        if (!subscriptions.containsKey(topicTeacher)) {
            subscriptions.put(topicTeacher, panelMessageListener);
        }

        String progressTopic = PROGRESS_TOPIC_PREFIX + uid;
        ConnectionFactory.getInstance().subscribe(progressTopic, progressListener);
        if (!subscriptions.containsKey(progressTopic)) {
            subscriptions.put(progressTopic, progressListener);
        }
    }

    public void unsubscribeAll() {
        if (subscriptions == null)
            return;
        Log.i("unSubscribe:", "size:" + subscriptions.size());
        Set<String> sets = subscriptions.keySet();
        for (String topic : sets) {
            MessageCallback activeSubscription = (MessageCallback) subscriptions.get(topic);
            ConnectionFactory.getInstance().unsubscribe(topic, activeSubscription);
        }
        // Cleared after the loop so the map is not changed while its key set is being iterated.
        subscriptions.clear();
    }

    private class ProgressMessageListener implements MessageCallback {

        private Handler handler;

        ProgressMessageListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onEvent(StompFrame event) {
            if (event == null)
                return;
            int time, duration;
            String body = event.getBody();
            try {
                if (!CommonUtils2.isBlank(body)) {
                    JSONObject json = new JSONObject(body);
                    // The int cast applies before the multiply, so fractional seconds round up to
                    // whole seconds: 12.3 becomes 13 and then 13000.
                    time = (int) Math.ceil(json.optDouble("time")) * 1000;
                    duration = (int) Math.ceil(json.optDouble("duration")) * 1000;

                    // Posting moves the MediaCastController calls and the currentTime updates onto
                    // the Handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A frame where time equals a nonzero duration and differs from
                            // currentTime ends playback once. Example: with a duration of 30000,
                            // two frames of 30000 call resume first and updateProgress second.
                            if (time == duration) {
                                if (currentTime != time && duration != 0) {
                                    currentTime = time;
                                    MediaCastController.getInstance().resume();
                                } else {
                                    currentTime = time;
                                    MediaCastController.getInstance().updateProgress(time, duration);
                                }
                            } else {
                                currentTime = time;
                                MediaCastController.getInstance().updateProgress(time, duration);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
