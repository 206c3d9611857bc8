/*
 * Handles a page request carrying liveId and synClassroomId to resume an unfinished voice live.
 * execute compares liveId with the floating live's id. If no floating live exists and a classroom
 * id is present, it asks the user; if a different live is running, it only shows a toast.
 * Confirming fetches the unfinished live from the server, parses it and opens the floating live.
 * Cancelling drops local logs for that classroom and asks the server to end it.
 */
package webapp.protocol.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import api.service.CourseApi;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import org.json.JSONObject;

/**
 * 检测是否已有直播，如果有，继续直播
 * {
 *   "liveId": "",
 *   "synClassroomId": ""
 * }
 * liveId: 直播的id
 * synClassroomId: 课堂id
 * 1. 如果没有直播中的悬浮窗，提示是否继续未结束的直播
 * 2. 如果有直播中的悬浮窗，判断liveId是否一样，不一样toast提示有其他直播中
 */
@Protocol(name = "CLIENT_VOICE_LIVE_CHECK")
public class VoiceLiveCheckProtocol extends BaseJsExecutor {

    public VoiceLiveCheckProtocol(Activity activity, WebClient webClient) {
        super(activity,webClient);
    }


    /**
     * 检测是否有直播中，如果有继续直播
     */
    public final void queryUnfinishedLive(){

        try {
            CourseApi courseApi = RetrofitProvider.createRetrofit("https://x.elnoren.com/").create(CourseApi.class);
            // The result arrives through LiveData observed against getFragment()'s lifecycle.
            courseApi.getUserUnfinishedClassroomLive().observe(getFragment(), new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> apiResponse) {

                    // Loading updates are ignored; on error, pending log uploads are synced and
                    // nothing is joined.
                    if (!apiResponse.isLoading()) {
                        if (apiResponse.isSuccess()) {
                            parseLiveResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            FanyaLogHelper.getInstance().syncPendingUploads(activity);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void joinLiveRoom(VoiceParams voiceParams) {
        // Only funTag 1 sets the log unique id and saves a data log before the live opens.
        if(voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1){
            FanyaLogHelper.getInstance().setCurrentUniqueId(voiceParams.getFunConfigs().getIclassuid());
            FanyaLogHelper.getInstance().saveLog(activity, FanyaLogHelper.buildDataLogJson(voiceParams.getFunConfig()));
        }
        //开启悬浮直播
        FloatingVoiceLive.getInstance(activity).open(voiceParams);
    }

    /**
     * Joins only when result is 1 and the data object maps to params with
     * hasUnfinishedClassroomLive equal to 1; any other reply, or a parse failure caught below,
     * changes nothing.
     */
    public final void parseLiveResult(String liveResult){
        try {
            JSONObject jsonObject = new JSONObject(liveResult);
            int result = jsonObject.optInt("result");
            if(result == 1){
                JSONObject data = jsonObject.optJSONObject("data");
                VoiceParams voiceParams = GsonHolder.gson().fromJson(data.toString(), VoiceParams.class);
                if(voiceParams != null && voiceParams.getHasUnfinishedClassroomLive() == 1){  //有直播中的话，进入直播中
                    joinLiveRoom(voiceParams);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 结束同步课堂
     */
    public final void endSynClassroom(String synClassroomId) {

        if (StringUtils3.isEmpty(synClassroomId)) {
            return;
        }
        try {
            CourseApi courseApi = RetrofitProvider.createRetrofit("https://x.elnoren.com/").create(CourseApi.class);
            courseApi.overSyncClassroom(synClassroomId).observe(getFragment(), new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> apiResponse) {
                    if (!apiResponse.isLoading()) {
                        if (apiResponse.isSuccess()) {

                        } else if (apiResponse.isError()) {

                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 先前直播 弹窗提示是否继续
    public final void showContinueDialog(String liveId, String synClassroomId) {
        CustomerDialog content = new CustomerDialog(activity);
        content.addMessage("你有未结束的速课直播，是否继续？");
        content.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The live to rejoin comes from the server query, not from the page's arguments.
                queryUnfinishedLive();
            }
        });

        content.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //点击取消，清除本地未同步的日志
                if(!CommonUtils2.isEmpty(synClassroomId)){
                    FanyaLogHelper.getInstance().clearLogs(activity, synClassroomId);
                    FanyaLogHelper.getInstance().setCurrentUniqueId("");
                    endSynClassroom(synClassroomId);
                }
            }
        });
        content.setCancelable(false);
        content.show();
    }

    @Override
    public void execute(String json) {
        // A finishing activity or empty input gets no handling and no reply.
        if (activity.isFinishing()) {
            return;
        }
        if(TextUtils.isEmpty(json)){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string for a missing key, so missing keys follow the
            // empty-id paths below.
            String liveId = jsonObject.optString("liveId");
            String synClassroomId = jsonObject.optString("synClassroomId");

            if(TextUtils.isEmpty(FloatingVoiceLive.getInstance(activity).getLiveId())){ //没有悬浮窗
                //提示是否继续未结束的直播
                if(CommonUtils2.isEmpty(synClassroomId)){
                    return;
                }
                showContinueDialog(liveId,synClassroomId);
            }else{
                // When the ids match nothing happens, since the running live is the one asked
                // about.
                if(!TextUtils.equals(liveId,FloatingVoiceLive.getInstance(activity).getLiveId())){
                    CxToast.makeText(activity, R.string.live_other_living).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
