/*
 * Records audio for the page and returns it as Base64. execute logs the event for the current page
 * and starts RecorderActivity for a result. onActivityResult takes the UploadRecorderInfo from the
 * "args" bundle and runs UploadAudioTask. That task reads and encodes the file on a background
 * thread and delivers the JSON to the page through publishProgress, which runs on the UI thread.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.mobile.exam.collect.FaceCollectSession;
import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.graphicwork.UploadRecorderInfo;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;

import org.json.JSONObject;

@Protocol(name = "CLIENT_VOICE_RECORD")
public class VoiceRecordProtocol extends BaseJsExecutor {

    public Activity hostActivity;
    /**
     * Links the request started in startRecording to the result check in onActivityResult.
     */
    public int requestCode = 100;
    public UploadRecorderInfo recorderInfo;

    public VoiceRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
    }

    public final void startRecording() {
        // The page id comes from the fragment's entry in WebPageStack and tags the logged recorder
        // event.
        String pageId = WebPageStack.getInstance().findPageId(getFragment());
        FaceCollectSession.getInstance().logEvent(pageId, "audio_recorder");
        Intent intent = new Intent(hostActivity, RecorderActivity.class);
        startFragmentForResult(intent, requestCode);
    }

    @NBSInstrumented
    public class UploadAudioTask extends AsyncTask<Void, String, String> {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        final UploadRecorderInfo audioFile;

        public UploadAudioTask(final UploadRecorderInfo audioFile) {
            this.audioFile = audioFile;
        }

        @Override
        public String doInBackground(Void... params) {
            NBSRunnableInstrumentation.preRunMethod(this);
            JSONObject jsonObject = new JSONObject();
            try {
                String audioPath = audioFile.getAudioPath();
                File file = new File(audioPath);
                String fileName = file.getName();
                // type is the text after the last dot; a name without a dot gives the whole name,
                // because lastIndexOf returns -1 and substring starts at 0.
                jsonObject.put("type", fileName.substring((fileName.lastIndexOf(".") + 1)));
                jsonObject.put("name", fileName);
                jsonObject.put("data", VideoUploadHelper.encodeFileToBase64(audioFile.getAudioPath()));
                // Length and file size are sent as strings, not numbers.
                jsonObject.put("time", String.valueOf(audioFile.getAudioLegth()));
                jsonObject.put("size", String.valueOf(file.length()));
                String audioInfoString = jsonObject.toString();
                // Publishing as progress lets onProgressUpdate call the JS bridge on the UI
                // thread; if any step above throws, nothing is published and the page gets no
                // reply.
                publishProgress(audioInfoString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
            return "";
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Sends the single JSON string under this executor's protocolName.
            triggerJsBridge(protocolName, values[0]);
        }
    }

    public final void uploadRecording(final UploadRecorderInfo audioFile) {
        new UploadAudioTask(audioFile).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Reset before the null check, so a missing intent leaves an empty object and uploads
            // nothing.
            recorderInfo = new UploadRecorderInfo();
            if (data == null) {
                return;
            }
            Bundle extras = data.getBundleExtra("args");
            // The recorder result is stored under "recorder" inside the "args" bundle extra.
            recorderInfo = (UploadRecorderInfo) extras.get("recorder");
            uploadRecording(recorderInfo);
        }
    }


    @Override
    public void execute(String jsonString) {
        // The page's argument is not read; every call starts a new recording.
        startRecording();
    }
}
