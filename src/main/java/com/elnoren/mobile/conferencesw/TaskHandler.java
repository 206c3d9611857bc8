/*
 * Runs on a LessonOnlineManager's looper and dispatches that manager's periodic jobs by message
 * code. Most branches do their work and then post the same code again after an interval read from
 * the manager, in seconds times 1000, so each such job keeps repeating with no further posts from
 * outside. CODE_4001, DELAY_5S and CODE_7001 run once per message. The handler shares state with
 * the manager and with ConferenceUserManager's static fields.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NumberUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.List;

import com.gartetor.util.DocumentNameUtils;

/**
 * 消息任务循环发送器
 */
@NBSInstrumented
public class TaskHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    /**
     * Passed to LessonOnlineManager's static helpers on every message.
     */
    final LessonOnlineManager manager;

    public TaskHandler(final LessonOnlineManager manager, Looper looper) {
        super(looper);
        nbsHandler = new NBSRunnableInspect();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == LessonOnlineManager.DELAY_3S) {
            LessonOnlineManager.reportStats(manager, 0, 0);
            // For example, a getStatInterval of 10 gives a 10000 ms delay.
            LessonOnlineManager.getHandler(manager).sendEmptyMessageDelayed(LessonOnlineManager.DELAY_3S, manager.getStatInterval() * 1000);
        } else if (msg.what == LessonOnlineManager.DELAY_2S) {
            LogFacade.getInstance().d("AudioVolumeInfo", "-----myMaxVolumeInTenSeconds----" + ConferenceUserManager.maxVolume);
            // Reports only when the peak exceeds the filter volume, but resets the peak to 0 every
            // cycle either way, so each report covers one interval.
            if (ConferenceUserManager.maxVolume > manager.getFilterVolume()) {
                LessonOnlineManager.reportTalkVolume(manager, ConferenceUserManager.maxVolume);
            }
            ConferenceUserManager.maxVolume = 0;
            LessonOnlineManager.getHandler(manager).sendEmptyMessageDelayed(LessonOnlineManager.DELAY_2S, manager.getStatTalkInterval() * 1000);
        } else if (msg.what == LessonOnlineManager.CODE_3001) {
            LessonOnlineManager.endMeetingWithFlag(manager, 0);
            LessonOnlineManager.getHandler(manager).sendEmptyMessageDelayed(LessonOnlineManager.CODE_3001, manager.getSharePointerInterval() * 1000);
        } else if (msg.what == LessonOnlineManager.CODE_4001) {
            LessonOnlineManager.runScheduledCheck(manager);
        } else if (msg.what == LessonOnlineManager.DELAY_5S) {//重新获取小组在线信息
            LessonOnlineManager.refreshGroupOnlineInfo(manager);
        } else if (msg.what == LessonOnlineManager.CODE_5001) {
            // The snapshot name is the md5 of video_<puid>_<millis> plus .jpg; for example, puid
            // 42 at millis 1000 hashes video_42_1000.
            String filename = String.valueOf(AccountManager.getInstance().getAccount().getPuid()) + "_" + System.currentTimeMillis();
            filename = DocumentNameUtils.md5("video_" + filename);
            manager.notifyRecordFile(LessonOnlineManager.getMeetUuid(manager), NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid()), filename.concat(".jpg"));

            // Rescheduled only while the violation check is enabled, so turning it off ends the
            // loop after this run.
            if (manager.isViolationCheckEnabled()) {
                LessonOnlineManager.getHandler(manager).sendEmptyMessageDelayed(LessonOnlineManager.CODE_5001, manager.getImgCheckHz() * 1000);
            }
        } else if (msg.what == LessonOnlineManager.CODE_6001) {
            // The share uid is the account puid shifted by uidOffset; for example, an offset of
            // 1000 and puid 42 give 1042, which both names the file and is sent.
            int shareUid = ConferenceUserManager.uidOffset + NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid());
            String filename = shareUid + "_" + System.currentTimeMillis();
            filename = DocumentNameUtils.md5("share_" + filename);
            manager.notifyRecordFile(LessonOnlineManager.getMeetUuid(manager), shareUid, filename.concat(".jpg"));

            if (manager.isViolationCheckEnabled()) {
                LessonOnlineManager.getHandler(manager).sendEmptyMessageDelayed(LessonOnlineManager.CODE_6001, manager.getImgCheckHz() * 1000);
            }
        } else if (msg.what == LessonOnlineManager.CODE_7001) {
            // With no token info nothing is done; sufRunMethod is called before returning so it
            // stays paired with preRunMethod.
            if (manager.tokenInfo == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            // Removes any pending help message for the current group, keyed by its id as a string,
            // before telling the listeners.
            HelpMessage existMsg = LessonOnlineManager.findHelpMessage(manager, "" + manager.tokenInfo.getGroupid());
            if (existMsg != null) {
                LessonOnlineManager.getHelpMessages(manager).remove(existMsg);
            }
            List<LessonOnlineManager.LessonOnlineListener> listeners = LessonOnlineManager.getListeners(manager);
            for (LessonOnlineManager.LessonOnlineListener listener : listeners) {
                listener.onChannelJoined();
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
