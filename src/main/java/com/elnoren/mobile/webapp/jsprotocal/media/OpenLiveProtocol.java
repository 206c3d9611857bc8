/*
 * Answers the page's request to open a live broadcast. execute parses JSON with an optional config
 * and a description. It stores the quality level per account, decodes the description into
 * LiveParams and takes one of four paths: the cloud launcher, a notice dialog when the same
 * account is live elsewhere, a floating-window service, or the full player. The constructor
 * registers with the default EventBus and destory unregisters, so an instance receives
 * PasswordCheck events until it is destroyed. onLivePassword relays those events to the page under
 * the same protocol name.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.live.LiveService;
import com.elnoren.mobile.live.OpenLiveActivity;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import chat.PasswordCheck;
import app.content.GsonHolder;
import permission.FloatWindowPermission;
import app.util4.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_LIVE")
public class OpenLiveProtocol extends BaseJsExecutor {

    public OpenLiveProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        EventBus.getDefault().register(this);
    }

    /**
     * 开启悬浮窗显示
     */
    public final void startLive(LiveParams liveParams) {
        // With float-window permission the live runs in LiveService; without it OpenLiveActivity
        // opens and liveParams is not passed on.
        if (FloatWindowPermission.hasPermission(activity)) {

            Intent liveIntent = new Intent(activity, LiveService.class);
            // The service receives "live" as its flag, the params, and the live title as the
            // subtitle.
            liveIntent.putExtra("flag", "live");
            liveIntent.putExtra("liveParams", liveParams);
            liveIntent.putExtra("subTitle", liveParams.getLiveTitle());
            activity.startService(liveIntent);
        } else {
            Intent intent = new Intent(activity,
                    OpenLiveActivity.class);
            activity.startActivity(intent);

        }
    }

    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void execute(String jsonString) {
        if (StringUtils3.isEmpty(jsonString)) {
            return;
        }
        if (LiveRoomState.isFloatViewLive()) {
            //如果其他直播live存在，那么不开启直播，提示结束其他的直播
            LiveRoomState.showLiveStatusToast(activity);
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonString);

            JSONObject configObj = object.optJSONObject("config");
            // Starts as "0", and optString gives "" for a missing key, so only an explicit "1" in
            // config takes the floating-window path.
            String isStartFloatView = "0";
            if (configObj != null) {
                isStartFloatView = configObj.optString("isStartFloatView");//是否开启悬浮窗口，1为开启
                // Stored under a key ending in the current account's puid, so each account keeps
                // its own level; a missing value stores 2.
                int qualityLevel = configObj.optInt("qualityLevel", 2);//清晰度，默认2
                SpUtils.putInt(activity, "sp_quality_level",
                        "sp_quality_level_key_" + AccountManager.getInstance().getAccount().getPuid(), qualityLevel);
            }

            String description = object.optString("description");

            // When description is absent or an empty string, the nested-object form is tried;
            // either way Gson gets JSON text.
            if (StringUtils3.isEmpty(description)) {
                JSONObject json = object.optJSONObject("description");
                if (null != json) {
                    description = json.toString();
                }
            }
            if (!StringUtils3.isEmpty(description)) {
                LiveParams liveParams = GsonHolder.gson().fromJson(description, LiveParams.class);
                //liveParams 这里可能为空 需要处理
                if (liveParams != null) {
                    // isYunShi 1 goes straight to RkLiveLauncher and skips the same-account check
                    // and the float-window choice.
                    if (liveParams.getIsYunShi() == 1) {// 云视频
                        RkLiveLauncher.launchLiveByProtocol(activity, liveParams, liveParams.getLiveTitle(), true);
                    } else {

                        // Matches when the live is running (non-zero status), modeType is 1 and
                        // the live's puid, as text, equals the logged-in account's puid; then only
                        // a notice dialog is shown.
                        if (0 != liveParams.getLivestatus() && liveParams.getModeType() == 1 &&
                                StringUtils3.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                            CustomerDialog builder = new CustomerDialog(getActivity());
                            builder.setTitleText("你正在其他设备开启直播");
                            builder.setPositiveButton(activity.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            if ("1".equals(isStartFloatView)) {
                                startLive(liveParams);
                            } else {
                                // Passes the raw description text, not the parsed params; the
                                // title falls back to viewerName when liveTitle is empty.
                                LiveLauncher.playLiveByProtocol(activity, description
                                        , TextUtils.isEmpty(liveParams.getLiveTitle()) ? liveParams.getViewerName() : liveParams.getLiveTitle(), true);
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a Gson parse error, is printed and dropped with no reply to
            // the page.
            e.printStackTrace();
        }

    }

    @Subscribe
    public void onLivePassword(PasswordCheck lorreRiaCheck) {
        // Events that arrive after the host activity is destroyed are ignored.
        if (ImageLoader2.isActivityDestroyed(activity))
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkPwd", lorreRiaCheck.getCheckPwd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under CLIENT_OPEN_LIVE; if the put failed, the page receives an empty object.
        webClient.callbackToJs("CLIENT_OPEN_LIVE", jsonObject.toString());
    }

}
