/*
 * Starts or stops the classroom sync subscription when the web page asks. A socketControl of 0
 * unsubscribes and, when the screen-cast manager reports status 0, also stops the screen-cast
 * service. Every other request subscribes using teaUid.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.util4.CommonUtils2;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;
import screencast.classroom.ClassroomSyncManager;
import screencast.classroom.ScreenCastStarter;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_WEBSOCKET")
public class OpenWebSocketProtocol extends BaseJsExecutor {


    public OpenWebSocketProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        // Blank input is ignored, and malformed JSON or a failure in either manager is printed by
        // the catch below.
        if (!CommonUtils2.isBlank(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                //socketControl 0 关闭
                if (jsonObject.has("socketControl") && jsonObject.optInt("socketControl") == 0) {
                    // 关闭socket
                    ClassroomSyncManager.getInstance().unsubscribeClassroom();
                    if (ClassCastScreenManager.getInstance().getStatus() == 0)
                        ScreenCastStarter.getInstance().stopScreenCastService(AppLifecycleManager.getInstance().getApplication());
                } else {
                    // Requests without socketControl, or with any other value, land here; a blank
                    // or missing teaUid leaves the subscription unchanged.
                    String teaUid = jsonObject.optString("teaUid");
                    if (!CommonUtils2.isBlank(teaUid)) {
                        ClassroomSyncManager.getInstance().subscribeClassroom(teaUid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
