/*
 * Starts log collection for the running lesson. If the audio engine exists it starts an audio
 * dump; otherwise, if a video controller exists, it zips and uploads that controller's logs. In
 * both branches the web client is handed to the manager before collection starts. When neither
 * exists, nothing happens and the page gets no reply.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_GET_KETANGDUMPLOGS")
public class GetKetangDumpLogs extends BaseJsExecutor {
    public GetKetangDumpLogs(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        if (LessonOnlineManager.getInstance(getActivity()).getAgoraEngine() != null) {
            LessonOnlineManager.getInstance(getActivity()).setWebClient(webClient);
            LessonOnlineManager.getInstance(getActivity()).getAgoraEngine().startAudioDump();
        } else if (LessonOnlineManager.getInstance(getActivity()).getVideoController() != null) {
            LessonOnlineManager.getInstance(getActivity()).setWebClient(webClient);
            LessonOnlineManager.getInstance(getActivity()).getVideoController().zipAndUploadLogs();
        }
    }
}
