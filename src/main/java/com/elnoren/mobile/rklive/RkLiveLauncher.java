/*
 * Opens live or replay screens after checking stream status and access. launchLive and
 * launchLiveByProtocol first query the stream status. The invalid marker shows an error, status 4
 * takes the replay route (type 1), and any other value takes the live route (type 0). The live's
 * owner, matched by puid, goes straight in. Anyone else is asked whether verification is needed;
 * if it is, a protocol-supplied password is checked directly, otherwise RkLiveVerificationActivity
 * opens. Each network step returns LiveData observed with the context cast to LifecycleOwner, so
 * the context must implement it.
 */
package com.elnoren.mobile.rklive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.bean.response.LorreRia;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;
import com.elnoren.study.account.AccountManager;
import app.lorreria.LorreRiaApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import chat.PasswordCheck;
import com.gartetor.util.StringUtils3;
import live.LiveService2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播启动器
 * 封装直播/回放的启动逻辑，处理密码验证和状态查询
 */
public class RkLiveLauncher {

    /**
     * Stands for every failure to get a usable status (null, error, blank, non-numeric, bad JSON),
     * so all of them end in one error toast.
     */
    public static final int LIVE_STATUS_INVALID = 3856;

    private static void dispatchByStatus(Context context, LiveParams params, String title, boolean fromProtocol, int status) {
        if (status == LIVE_STATUS_INVALID) {
            CxToast.makeText(context, R.string.live_status_error).show();
            return;
        }
        // Status 4 goes to replay whatever else is true. Status 0 is not rejected here; only
        // startLivePlay stops it.
        if (status == 4) {
            openHostLiveEntry(context, params, title, fromProtocol, status);
        } else {
            openLiveEntry(context, params, title, fromProtocol, status);
        }
    }

    private static void queryLiveStatus(Context context, LiveParams params, String title, boolean fromProtocol) {
        if (params == null) {
            CxToast.makeText(context, R.string.live_params_empty).show();
            return;
        }
        LiveService2 service = RetrofitProvider.createRetrofit("https://live.example/").create(LiveService2.class);
        LiveData<Resource2<String>> liveData = service.getLiveStatus(params.getStreamName(), params.getVdoid());
        // LiveData delivers results only while this lifecycle is at least started, and drops the
        // observer once it is destroyed.
        liveData.observe((LifecycleOwner) context, res -> handleLiveStatusResult(context, params, title, fromProtocol, res));
    }

    public static void launchLive(Context context, LiveParams params, String title) {
        launchLiveByProtocol(context, params, title, false);
    }

    /**
     * fromProtocol matters only when verification is needed: then a password already in params is
     * checked directly instead of asking the user.
     */
    public static void launchLiveByProtocol(Context context, LiveParams params, String title, boolean fromProtocol) {
        queryLiveStatus(context, params, title, fromProtocol);
    }

    /**
     * Both sides are compared as strings, with the params puid turned to text by "" +. A null
     * params never counts as owner.
     */
    private static boolean isOwner(LiveParams params) {
        return params != null
                && StringUtils3.isEqual("" + params.getPuid(),
                        AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Owners skip the verification request entirely.
     */
    private static void openLiveEntry(Context context, LiveParams params, String title, boolean fromProtocol, int status) {
        if (isOwner(params)) {
            startLiveOrReplay(context, 0, params, title, status);
        } else {
            openLiveAfterCheck(context, 0, params, title, fromProtocol, status);
        }
    }

    private static void openHostLiveEntry(Context context, LiveParams params, String title, boolean fromProtocol, int status) {
        if (isOwner(params)) {
            startLiveOrReplay(context, 1, params, title, status);
        } else {
            openLiveAfterCheck(context, 1, params, title, fromProtocol, status);
        }
    }

    private static void openLiveAfterCheck(Context context, int type, LiveParams params, String title, boolean fromProtocol, int status) {
        // Asks whether this live needs verification; the answer is handled in
        // handleVerificationResult.
        LorreRiaApi api = RetrofitProvider.createRetrofit("https://live.example/").create(LorreRiaApi.class);
        LiveData<Resource2<PwdVerification>> liveData = api.checkNewLorreRia(params.getLiveId());
        liveData.observe((LifecycleOwner) context,
                res -> handleVerificationResult(context, fromProtocol, params, type, title, status, res));
    }

    private static void openWithPassword(Context context, int type, LiveParams params, String title, int status) {
        // The password check goes to a different base URL than the other requests.
        LorreRiaApi api = RetrofitProvider.createRetrofit("https://zhibo.example/").create(LorreRiaApi.class);
        LiveData<Resource2<LorreRia>> liveData = api.checkLorreRia(params.getLiveId(), params.getPwd());
        liveData.observe((LifecycleOwner) context, res -> handlePasswordResult(context, type, params, title, status, res));
    }

    private static void handleLiveStatusResult(Context context, LiveParams params, String title, boolean fromProtocol, Resource2<String> res) {
        if (res == null) {
            dispatchByStatus(context, params, title, fromProtocol, LIVE_STATUS_INVALID);
            return;
        }
        // Expects a JSON object with a "livestatus" string; for example, {"livestatus":"4"}
        // dispatches status 4. A result that is neither success nor error, such as loading, does
        // nothing here.
        if (res.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(res.data);
                String livestatus = jsonObject.optString("livestatus");
                if (!StringUtils3.isBlank(livestatus)) {
                    // A non-numeric livestatus throws NumberFormatException, which is
                    // handled together with JSONException below.
                    int status = Integer.parseInt(livestatus);
                    dispatchByStatus(context, params, title, fromProtocol, status);
                } else {
                    dispatchByStatus(context, params, title, fromProtocol, LIVE_STATUS_INVALID);
                }
            } catch (JSONException | NumberFormatException e) {
                dispatchByStatus(context, params, title, fromProtocol, LIVE_STATUS_INVALID);
                e.printStackTrace();
            }
        } else if (res.isError()) {
            dispatchByStatus(context, params, title, fromProtocol, LIVE_STATUS_INVALID);
        }
    }

    private static void handleVerificationResult(Context context,
                                                 boolean fromProtocol,
                                                 LiveParams params,
                                                 int type,
                                                 String title,
                                                 int status,
                                                 Resource2<PwdVerification> res) {
        // Loading emissions are skipped so that only the final result acts.
        if (res == null || res.isLoading()) {
            return;
        }
        if (res.isSuccess()) {
            PwdVerification pwdVerification = res.data;
            if (pwdVerification == null) {
                CxToast.makeText(context, R.string.live_open_error).show();
                return;
            }
            // When verification is needed: a protocol launch that already carries a password goes
            // to openWithPassword, and one without a password opens the verification screen.
            // A normal launch always opens the verification screen.
            if (pwdVerification.needVerify()) {
                if (fromProtocol) {
                    if (!StringUtils3.isBlank(params.getPwd())) {
                        openWithPassword(context, type, params, title, status);
                    } else {
                        startVerification(context, type, params, title);
                    }
                } else {
                    startVerification(context, type, params, title);
                }
            } else {
                // No verification is needed, so the route chosen from the status opens directly.
                startLiveOrReplay(context, type, params, title, status);
            }
        } else if (res.isError()) {
            CxToast.makeText(context, R.string.live_open_error).show();
        }
    }

    private static void handlePasswordResult(Context context,
                                             int type,
                                             LiveParams params,
                                             String title,
                                             int status,
                                             Resource2<LorreRia> res) {
        if (res == null || res.isLoading()) {
            return;
        }
        if (res.isSuccess()) {
            LorreRia lorreRia = res.data;
            if (lorreRia == null) {
                // Every finished outcome posts a PasswordCheck on the default EventBus: 1 for a
                // validated password and 0 otherwise. Each failure also shows the password error
                // toast.
                EventBus.getDefault().post(new PasswordCheck(0));
                CxToast.makeText(context, com.elnoren.mobile.R.string.live_pwd_error).show();
                return;
            }
            if (lorreRia.isValidate()) {
                EventBus.getDefault().post(new PasswordCheck(1));
                startLiveOrReplay(context, type, params, title, status);
            } else {
                EventBus.getDefault().post(new PasswordCheck(0));
                CxToast.makeText(context, com.elnoren.mobile.R.string.live_pwd_error).show();
            }
        } else if (res.isError()) {
            EventBus.getDefault().post(new PasswordCheck(0));
            CxToast.makeText(context, com.elnoren.mobile.R.string.live_pwd_error).show();
        }
    }

    /**
     * Type 0 opens the live screen; any other value opens the replay screen.
     */
    private static void startLiveOrReplay(Context context, int type, LiveParams params, String title, int status) {
        if (type == 0) {
            startLivePlay(context, params, title, status);
        } else {
            startReplayPlay(context, params, title);
        }
    }

    private static void startLivePlay(Context context, LiveParams params, String title, int status) {
        // Only the live route checks status 0; replay opens whatever the status is.
        if (status == 0) {
            CxToast.makeText(context, R.string.ys_live_not_start).show();
            return;
        }
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("liveParams", params);
        intent.putExtra("subTitle", title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startReplayPlay(Context context, LiveParams params, String title) {
        Intent intent = new Intent(context, RkLiveReplayActivity.class);
        intent.putExtra("live_params", params);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Puts type, params and title into one Params object under the "params" extra.
     */
    private static void startVerification(Context context, int type, LiveParams params, String title) {
        Intent intent = new Intent(context, RkLiveVerificationActivity.class);
        RkLiveVerificationActivity.Params p = new RkLiveVerificationActivity.Params();
        p.setType(type);
        p.setLiveParams(params);
        p.setTitle(title);
        intent.putExtra("params", p);
        context.startActivity(intent);
    }

    /**
     * Local replay sends null rk and live params, with is_local true and only localParams filled.
     */
    public static void openLocalReplay(Context context, Rk46LocalParams localParams) {
        startReplayActivity(context, null, null, true, localParams);
    }

    public static void openOnlineReplay(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        startReplayActivity(context, rkParams, liveParams, false, null);
    }

    /**
     * Prefers a downloaded and unzipped copy matching this user, course id and chapter id. The
     * first match supplies the course name and file path, while the sub room id comes from
     * liveParams. With no match, the online replay opens instead.
     */
    public static void openReplayAuto(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        String where = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + rkParams.getCourseId() + " and id=" + rkParams.getChapterId() +
                " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> list = RkChapterDao.getInstance(context).queryWhere(where);
        if (list != null && list.size() > 0) {
            RkChapterEntity chapterEntity = list.get(0);
            Rk46LocalParams localParams = new Rk46LocalParams();
            localParams.setCourseId(rkParams.getCourseId());
            localParams.setChapterId(rkParams.getChapterId());
            localParams.setCourseName(chapterEntity.getCourseName());
            localParams.setFilePath(chapterEntity.getFilePath());
            localParams.setSubRoomId(liveParams.getSub_roomid());
            openLocalReplay(context, localParams);
        } else {
            openOnlineReplay(context, rkParams, liveParams);
        }
    }

    /**
     * Opens Rk46LivePlayActivity directly, with no status or password check.
     */
    public static void openRk46LivePlay(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        Intent intent = new Intent(context, Rk46LivePlayActivity.class);
        intent.putExtra("rk_params", rkParams);
        intent.putExtra("live_params", liveParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * All four extras are always set, with nulls for the unused mode; is_local records which mode
     * was chosen.
     */
    private static void startReplayActivity(Context context, RkParams rkParams, Rk46LiveParams liveParams, boolean isLocal, Rk46LocalParams localParams) {
        Intent intent = new Intent(context, Rk46LiveReplayActivity.class);
        intent.putExtra("rk_params", rkParams);
        intent.putExtra("live_params", liveParams);
        intent.putExtra("is_local", isLocal);
        intent.putExtra("local_params", localParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
