/*
 * Displays a captured face image and hands it to the uploader registered with FaceCollector, then
 * reports the outcome and closes. onCreate reads the intent extras into fields, binds the views,
 * and wires both buttons to onClick. The upload button runs startUpload. startUpload either
 * finishes at once with an empty CollectResult, or attaches a renewed FaceLog to the CollectFile
 * and observes the uploader's LiveData. The first emitted UploadResult is wrapped into a
 * CollectResult, dispatched through FaceCollector, and followed by RESULT_OK and finish. onDestroy
 * clears FaceLogHolder, so the stored log does not outlive this screen.
 */
package com.elnoren.facedetection.rw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.FaceLog;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.Uploader;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.R;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import java.io.File;

@NBSInstrumented
public class FaceUploadActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    public CToolbar toolbar;

    public ImageView faceImageView;
    public TextView uploadButton;
    public TextView retryButton;
    public View loadingView;

    public int collectType;
    public CollectFile collectFile;
    public String uploadTips;
    public boolean uploading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // With swipe-back off, the user cannot close the screen by gesture; the back key is also
        // ignored while an upload runs.
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        setContentView(R.layout.face_activity_face_upload);
        // Order matters: initView reads uploadTips and collectFile set by init, and
        // bindClickListeners needs the buttons found in initView.
        init();
        initView();
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void init() {
        // When the "collect_type" extra is absent, collectType defaults to 1; collectFile and
        // uploadTips may be null.
        collectType = getIntent().getIntExtra("collect_type", 1);
        collectFile = getIntent().getParcelableExtra("collect_file");
        uploadTips = getIntent().getStringExtra("upload_tips");
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.getLeftAction().setVisibility(View.GONE);
        toolbar.setTitle(R.string.face_upload_face_collect);

        faceImageView = findViewById(R.id.iv_face);

        uploadButton = findViewById(R.id.tv_upload);
        retryButton = findViewById(R.id.tv_retry);

        TextView tipsView = findViewById(R.id.tv_tips);
        // A null or blank tip from the intent falls back to the built-in tip string.
        if (CommonUtils2.isNotBlank(uploadTips)) {
            tipsView.setText(uploadTips);
        } else {
            tipsView.setText(R.string.face_upload_tips);
        }

        loadingView = findViewById(R.id.view_loading);

        // The preview is loaded only when a non-blank path points to an existing file; otherwise
        // the image view keeps its layout content.
        if (collectFile != null && CommonUtils2.isNotBlank(collectFile.getPath())) {
            File file = new File(collectFile.getPath());
            if (file.exists()) {
                Glide.with(this).load(Uri.fromFile(file)).into(faceImageView);
            }
        }
    }

    public final void bindClickListeners() {
        uploadButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.tv_upload) {
            startUpload();
        } else if (id == R.id.tv_retry) {
            // Retry only closes the screen; it neither dispatches a CollectResult nor calls
            // setResult.
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed once startUpload has set uploading, so the screen can only close
        // through a result path.
        if (!uploading) {
            super.onBackPressed();
        }
    }

    public final void startUpload() {
        // The flag and spinner are set before the checks, so the early-exit path also passes
        // through hideLoading in finishWithoutUpload.
        uploading = true;
        showLoading();
        Uploader uploader = FaceCollector.getInstance().getUploader();
        // The renewal is taken before validation and may be null when the holder is empty; it is
        // only used if the upload proceeds.
        FaceLog faceLog = FaceLogHolder.renewFaceLog();
        // A missing uploader, a missing file, or a blank path skips the upload and reports a
        // CollectResult that carries only the collect type.
        if (uploader == null || collectFile == null || !CommonUtils2.isNotBlank(collectFile.getPath())) {
            finishWithoutUpload();
            return;
        }
        // The log is attached before upload, so the uploader receives it inside collectFile, and
        // finishWithUploadResult reads it back from there.
        collectFile.setFaceLog(faceLog);
        LiveData<UploadResult> uploadResultLiveData = uploader.upload(collectFile);
        // The observer is tied to this activity's lifecycle; because the handler calls finish,
        // normally only the first emitted value matters.
        uploadResultLiveData.observe(this, new Observer<UploadResult>() {
            @Override
            public void onChanged(@Nullable UploadResult uploadResult) {
                finishWithUploadResult(uploadResult);
            }
        });
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public final void finishWithUploadResult(UploadResult result) {
        hideLoading();
        CollectResult collectResult = new CollectResult();
        collectResult.setResult(1);
        collectResult.setCollectType(collectType);
        if (collectFile != null) {
            collectResult.setLiveDetectionStatus(collectFile.getCollectState());
            collectResult.setImagePath(collectFile.getPath());
            collectResult.setFaceLog(collectFile.getFaceLog());
        }
        collectResult.setUploadResult(result);
        FaceCollector.getInstance().dispatchResult(collectResult);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Leaves result, image path, log and upload result at the CollectResult defaults, so receivers
     * can tell this case apart from a completed upload.
     */
    public final void finishWithoutUpload() {
        hideLoading();
        CollectResult collectResult = new CollectResult();
        collectResult.setCollectType(collectType);
        FaceCollector.getInstance().dispatchResult(collectResult);
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Clears the shared log so that a later session's renewFaceLog cannot return data from
        // this one.
        FaceLogHolder.setFaceLog(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // These lifecycle overrides only wrap the superclass calls with the instrumentation
        // agent's begin and end notifications.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns( this.getClass().getName() );
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns( this.getClass().getName() );
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
