/*
 * Reports the active voice live to the page as JSON. It sends status 0 with no id when neither the
 * floating live nor the player has an id, status 1 with the floating live's id, or status 2 with
 * the player's id when only the player has one.
 */
package webapp.protocol.live;

import android.app.Activity;

import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.VoiceLivePlayer;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 判断是否语音直播在直播中
 */
@Protocol(name = "CLIENT_VOICE_LIVE_STATUS")
public class VoiceLiveStatusProtocol extends BaseJsExecutor {

    public VoiceLiveStatusProtocol(Activity activity, WebClient webClient) {
        super(activity,webClient);
    }


    public final String buildLiveStatusJson() {
        String liveId = FloatingVoiceLive.getInstance(activity).getLiveId();
        String pLiveId = VoiceLivePlayer.getInstance().getLiveId();
        JSONObject jsonObject = new JSONObject();

        try {
            if(StringUtils3.isEmpty(liveId) && StringUtils3.isEmpty(pLiveId)){ //没有直播中
                jsonObject.put("status", 0);
            }else {   //有直播中
                // The floating live wins when both have ids: with ids A and B the reply is status
                // 1 with liveId A.
                if(!StringUtils3.isEmpty(liveId)){   //有悬浮直播
                    jsonObject.put("liveId",liveId);
                    jsonObject.put("status",1);
                }else{   //没有悬浮直播，判断播放中的直播
                    if(!StringUtils3.isEmpty(pLiveId)){
                        jsonObject.put("liveId",pLiveId);
                        jsonObject.put("status",2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    @Override
    public void execute(String json) {
        // Nothing is sent back for a finishing activity.
        if (activity.isFinishing()) {
            return;
        }

        triggerCallback(buildLiveStatusJson());
    }
}
