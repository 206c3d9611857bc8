/*
 * Answers a web page's query with a JSON status, sent back through triggerCallback: 1 when the
 * audio record manager reports its background floating window as shown, otherwise 0.
 */
package webapp.protocol.live;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 判断是否语音直播在直播中
 */
@Protocol(name = "CLIENT_SPEED_LESSON_AUDIO_STATUS")
public class AudioStatusProtocol extends BaseJsExecutor {

    public AudioStatusProtocol(Activity activity, WebClient webClient) {
        super(activity,webClient);
    }


    public final String buildStatusJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            // Status is written as 0 first, so if the check below throws, the callback still
            // carries 0.
            jsonObject.put("status", 0);
            if(AudioRecordManager.peekInstance().isFloatShownForBackGround()){ //判断是否语音直播在直播中
                jsonObject.put("status",1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    @Override
    public void execute(String json) {
        // A finishing activity gets no reply.
        if (activity.isFinishing()) {
            return;
        }

        triggerCallback(buildStatusJson());
    }
}
