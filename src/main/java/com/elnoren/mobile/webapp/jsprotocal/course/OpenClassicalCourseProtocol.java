/*
 * Starts a live or replay session requested by a web page. The JSON parameters become RkParams,
 * and the current account's puid and fid plus an hourly timestamp are joined and hashed with MD5
 * into a signature. The authorizeLive request is then observed on the activity's lifecycle. A
 * successful reply goes to parseResponse, which either launches the player through
 * launchLivePlayer or, when the server's status is false, shows a toast or a dialog that offers a
 * web page. The requesting flag and a fast-click check keep a second call from starting while one
 * is still pending.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.Rk46LiveParams;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.rklive.RkParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.DocumentNameUtils;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import live.LiveService2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CLASSICAL_COURSE")
public class OpenClassicalCourseProtocol extends BaseJsExecutor {
    /**
     * Set true while an authorization request is pending. It is cleared when parsing yields null
     * and when the response reports success or error, so any other response state leaves it set.
     */
    public boolean requesting;
    /**
     * Cast to LifecycleOwner when the response is observed, so the activity passed in must
     * implement LifecycleOwner or the request step throws a ClassCastException.
     */
    public Activity activity;

    public OpenClassicalCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void execute(String params) {
        startLiveRequest(params);
    }

    public final void startLiveRequest(String params) {

        // Returns before the requesting flag is touched when CommonUtils.isFastClick(2000L)
        // reports true.
        if (CommonUtils.isFastClick(2000L)) {
            return;
        }

        if (requesting) {
            return;
        }

        // The flag is raised before parsing, so every early return after this point must clear it
        // again, as the null check below does.
        requesting = true;
        final RkParams rkParams = GsonHolder.gson().fromJson(params, RkParams.class);

        if (rkParams == null) {
            requesting = false;
            return;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String fid = AccountManager.getInstance().getAccount().getFid();
        // For playType 0 both chapterId and liveId are sent as empty strings; other play types
        // forward the values from the page. The signature and the request use these same
        // variables.
        String chapterId = rkParams.getPlayType() == 0 ? "" : rkParams.getChapterId();
        String liveId = rkParams.getPlayType() == 0 ? "" : rkParams.getLiveId();

        // Formatted to the hour in the default time zone, giving ten digits with a 24-hour hour at
        // the end. The signature therefore changes when the hour changes.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // Signature over the request parameters plus the version salt
        StringBuilder params1 = new StringBuilder("chapterId=")
                .append(chapterId).append("&courseId=").append(rkParams.getCourseId()).append("&fid=").append(fid)
                .append("&liveId=").append(liveId).append("&playType=").append(rkParams.getPlayType())
                .append("&puid=").append(puid).append("&roomId=").append(rkParams.getRoomId()).append("&time=")
                .append(time).append("&version=").append("v2").append("[SIGN_SALT]");

        // The keys in the signed string are appended in alphabetical order, and chapterId, liveId,
        // time, playType and the version "v2" are passed unchanged to authorizeLive. Any change to
        // the string or to the request arguments has to keep the two in step.
        String s = DocumentNameUtils.md5(params1.toString());

        // The request is tied to the activity as a LifecycleOwner, so the observer only receives
        // updates while that lifecycle is active.
        RetrofitProvider.createRetrofit("https://live.example/").create(LiveService2.class)
                .authorizeLive(rkParams.getCourseId(), chapterId, rkParams.getRoomId(), puid, fid, liveId, time,
                        "v2", rkParams.getPlayType(), s).observe((LifecycleOwner) activity, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> rkApiResponse) {
                // Only success and error states are handled. Success hands the raw response body
                // to parseResponse.
                if (rkApiResponse.isSuccess()) {
                    requesting = false;
                    parseResponse(rkParams, rkApiResponse.data);
                } else if (rkApiResponse.isError()) {
                    requesting = false;
                    onRequestFailed();
                }
            }
        });
    }

    public final void onRequestFailed() {
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch. Cancel only closes it;
     * confirm closes it and opens the given url in WebAppViewerActivity.
     */
    public final void showOpenUrlDialog(String title, String url) {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setTitleText(R.string.comment_reminder);
        customerDialog.addMessage(title);
        customerDialog.setCancelable(false);

        customerDialog.setNegativeButton(R.string.pcenter_contents_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(R.string.pcenter_contents_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The web viewer gets the server-supplied url with client tool use and toolbar
                // type both set to 0.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(0);
                params.setToolbarType(0);

                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
        customerDialog.show();
    }

    /**
     * Play type 0 opens the live player, 1 opens the replay, and any other value launches nothing.
     */
    public final void launchLivePlayer(RkParams rkParams, Rk46LiveParams rk46LiveParams) {
        switch (rkParams.getPlayType()) {
            case 0:
                RkLiveLauncher.openRk46LivePlay(activity, rkParams, rk46LiveParams);
                break;
            case 1:
                RkLiveLauncher.openReplayAuto(activity, rkParams, rk46LiveParams);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a JSON body with a boolean status. When status is true, "data" holds the live
     * parameters. When it is false, "msg" is a message and "data" is an optional url.
     */
    public final void parseResponse(RkParams rkParams, String data) {
        // An empty body ends the flow silently, and the requesting flag has already been cleared
        // by the caller.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // optBoolean yields false for a missing or non-boolean status, which sends the reply
            // down the failure branch.
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                // optString returns a nested object as its JSON text, so data works for Gson
                // whether it arrives as an object or as a string.
                String data1 = jsonObject.optString("data");
                if (TextUtils.isEmpty(data1)) {
                    return;
                }
                Rk46LiveParams rk46LiveParams = GsonHolder.gson().fromJson(data1, Rk46LiveParams.class);
                // A null result from Gson, such as for the literal null, launches nothing.
                if (rk46LiveParams == null) {
                    return;
                }
                launchLivePlayer(rkParams, rk46LiveParams);
            } else {
                String msg = jsonObject.optString("msg");
                String url = jsonObject.optString("data");
                // Without a url the server message is shown as a toast; with one, the message
                // becomes the dialog text and the url its target.
                if (TextUtils.isEmpty(url)) {
                    CxToast.makeText(activity, msg).show();
                } else {
                    showOpenUrlDialog(msg, url);
                }
            }
        } catch (Exception e) {
            // Malformed JSON and Gson parse errors are printed and dropped, so the page gets no
            // feedback.
            e.printStackTrace();
        }

    }
}
