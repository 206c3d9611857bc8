/*
 * Checks whether the signed-in user left a live broadcast or a synchronized classroom session
 * unfinished, and offers to resume or end it. The helper is its own LifecycleOwner, marked RESUMED
 * at construction, so LiveData from LiveRepository is observed until destroy marks it DESTROYED.
 * Callers must call destroy to stop those observers. checkLastLive drives the live-broadcast path.
 * resumeIfNeeded and fetchUnfinishedClassroom drive the classroom path, which asks the user,
 * reopens the classroom in the floating voice window, or syncs pending log uploads.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import app.net2.Resource2;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.live.EndLiveDialog;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.main.Model.LastLive;
import com.elnoren.mobile.main.ui.LiveRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

public class LastLiveHelper implements LifecycleOwner{
    public Activity activity;
    public LifecycleRegistry lifecycleRegistry;

    public LastLiveHelper(Activity activity) {
        // Marking RESUMED at once makes LiveData observers registered with this owner active
        // immediately, with no host lifecycle involved.
        lifecycleRegistry = new LifecycleRegistry(this);
        this.activity = activity;
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    public final void checkLastLive() {
        // Guest accounts are skipped entirely, so no request is made and no dialog appears.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        LiveRepository.getInstance().loadLastLive().observe(this, new Observer<LastLive>() {
            @Override
            public void onChanged(@Nullable LastLive resource) {
                // A dialog appears only for result 1 with a non-empty stream name, and entries
                // whose isYunShi equals 1 are ignored.
                if (resource != null && resource.getResult() == 1) {
                    LiveParams liveParams = resource.getLiveParams();
                    if (liveParams != null && !StringUtils3.isEmpty(liveParams.getStreamName())) {
                        int isYunShi = liveParams.getIsYunShi();
                        if (isYunShi == 1) {
                            return;
                        }
                        CustomerDialog resumeLiveDialog = new CustomerDialog(activity)
                                .addMessage("你有未完成的直播，需要继续嘛？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The live title is used as the display name when present,
                                        // falling back to the viewer name when the title is null
                                        // or empty.
                                        String viewerName = TextUtils.isEmpty(liveParams.getLiveTitle()) ? liveParams.getViewerName() : liveParams.getLiveTitle();
                                        LiveLauncher.playLive(activity, resource.getLiveParamsStr(), viewerName);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining ends the live session through
                                        // EndLiveDialog.finishLive rather than only closing the
                                        // prompt.
                                        EndLiveDialog endLiveDialog = new EndLiveDialog(activity, liveParams);
                                        endLiveDialog.finishLive(0, null);
                                    }
                                });
                        // Not cancelable, so the user has to pick one of the two buttons.
                        resumeLiveDialog.setCancelable(false);
                        resumeLiveDialog.show();
                    }
                }
            }
        });
    }

    /**
     * With needAsk true, a found session leads to a confirmation dialog, and with false it is
     * resumed directly. A result other than 1, or a session without funConfigs or not flagged
     * unfinished, leads to syncPendingUploads instead.
     */
    public final void fetchUnfinishedClassroom(final boolean needAsk){
        LiveRepository.getInstance().fetchStringResult().observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                try {
                    // A null response or body, or text that is not JSON, throws here, and the
                    // catch only prints the trace, so neither resume nor upload sync happens.
                    JSONObject response = new JSONObject(stringApiResponse.data);
                    int result = response.optInt("result");
                    if (result == 1) {
                        JSONObject data = response.optJSONObject("data");
                        // When data is absent, optJSONObject gives null, data.toString() throws,
                        // and control ends up in the same catch.
                        VoiceParams voiceParams = app.content.GsonHolder.gson().fromJson(data.toString(), VoiceParams.class);
                        if(voiceParams != null
                                && voiceParams.getHasUnfinishedClassroomLive() == 1
                                && voiceParams.getFunConfigs() != null){
                            if(needAsk){
                                showSyncClassroomDialog(voiceParams);
                            }else{
                                resumeClassroom(activity, voiceParams);
                            }
                        }else{
                            FanyaLogHelper.getInstance().syncPendingUploads(activity);
                        }
                    }else{
                        FanyaLogHelper.getInstance().syncPendingUploads(activity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When funTag is 1, the session's iclassuid becomes the current log id and a log entry built
     * from getFunConfig is saved before the floating voice window opens.
     */
    public void resumeClassroom(Context context, VoiceParams resource) {
        if (resource == null) {
            return;
        }
        if (resource.getFunConfigs() != null
                && resource.getFunConfigs().getFunTag() == 1) {
            FanyaLogHelper.getInstance().setCurrentUniqueId(resource.getFunConfigs().getIclassuid());
            FanyaLogHelper.getInstance().saveLog(context, FanyaLogHelper.buildDataLogJson(resource.getFunConfig()));
        }
        FloatingVoiceLive.getInstance(context).open(resource);
    }

    /**
     * Moving to DESTROYED removes every LiveData observer attached with this owner.
     */
    public void destroy(){
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void watchSyncClassroom(String syncClassroomId){
        LiveRepository.getInstance().observeSynClassroom(this, syncClassroomId);
    }

    /**
     * The classroom check runs only when FanyaLogHelper reports pending logs, and on this path it
     * always asks before resuming.
     */
    public void resumeIfNeeded(){
        if(FanyaLogHelper.getInstance().hasPendingLogs(activity)){
            fetchUnfinishedClassroom(true);
        }
    }

    /**
     * 显示未结束的同步课堂弹窗
     */
    public final void showSyncClassroomDialog(final VoiceParams voiceParams) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("你有未结束的同步课堂，是否继续？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming fetches the session again with needAsk false, so the resume uses
                // freshly loaded data rather than the voiceParams shown in this dialog.
                fetchUnfinishedClassroom(false);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining syncs pending uploads, then discards the logs for this session's
                // iclassuid, clears the current id and starts watching the sync classroom by its
                // id.
                FanyaLogHelper.getInstance().syncPendingUploads(activity);
                if(voiceParams.getFunConfigs()!= null){
                    FanyaLogHelper.getInstance().clearLogs(activity, voiceParams.getFunConfigs().getIclassuid());
                    FanyaLogHelper.getInstance().setCurrentUniqueId("");
                    watchSyncClassroom(voiceParams.getFunConfigs().getSynClassroomId());
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
