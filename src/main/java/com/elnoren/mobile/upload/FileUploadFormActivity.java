/*
 * Collects the title, author and summary for one book or audio file chosen on the scan screen,
 * starts its upload and then opens the upload list for that type. initViews must run before
 * initData, which fills the fields from the launching intent: the "title", "autor" and "path"
 * extras for books, or a serialized AudioItem for audio. submitUpload builds an UploadFileInfo
 * whose id comes from the file path, hands it to UploadHelper and starts FileUploadDetailActivity
 * for result. When that screen returns RESULT_OK, this activity finishes too, and its overridden
 * finish passes the "uploadFinished" flag back to its own caller.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;
import uploadcache.UploadDao;
import uploadservice.UploadHelper;

/**
 * 文件上传信息填写
 *
 */
@NBSInstrumented
public class FileUploadFormActivity extends DefaultActivity implements View.OnClickListener {
    public TextView titleView = null;
    public ImageView backButton = null;
    public EditText titleEdit, authorEdit, summaryEdit, sourceEdit;
    public LinearLayout nameLayout, authorLayout, sourceLayout, summaryLayout;
    public GestureRelativeLayout contentLayout;
    public GestureDetector gestureDetector;
    public TextView nameLabel;
    public Button cancelButton, uploadButton;

    public UploadHelper uploadHelper;
    /**
     * filePath is set only in initData and is needed by submitUpload; uploadId holds the id of the
     * last submitted file.
     */
    public String filePath, uploadId;
    /**
     * Copied from the detail screen's result and reported by finish; it stays false if the user
     * leaves before any upload completes.
     */
    public boolean uploadFinished;

    public Context context = this;
    public NBSTraceUnit _nbs_trace;

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.btnBack);
        cancelButton = (Button) findViewById(R.id.btnCance);
        uploadButton = (Button) findViewById(R.id.btnStartUpload);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(com.gartetor.R.string.book_upload);
        nameLabel = (TextView) findViewById(R.id.tvName);
        titleEdit = (EditText) findViewById(R.id.editFileTitle);
        authorEdit = (EditText) findViewById(R.id.editAutor);
        summaryEdit = (EditText) findViewById(R.id.editSummary);
        sourceEdit = (EditText) findViewById(R.id.editSource);
        nameLayout = (LinearLayout) findViewById(R.id.llName);
        authorLayout = (LinearLayout) findViewById(R.id.llAutor);
        sourceLayout = (LinearLayout) findViewById(R.id.llSource);
        summaryLayout = (LinearLayout) findViewById(R.id.llSummary);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        contentLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {

            @Override
            public boolean onSwipeBack() {
                finish();
                overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
                return true;
            }
        });
        contentLayout.setGestureDetector(gestureDetector);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The back key, the cancel and back buttons, swipe-back and a returning detail screen all end
     * through this override, so the caller gets RESULT_OK with the current flag on each of these
     * paths.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("uploadFinished", uploadFinished);
        setResult(RESULT_OK, data);
        super.finish();
        overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
    }

    public final void initData() {
        // Falls back to the book type when no "type" extra is given; the scan screen sends that
        // extra only for audio.
        int fileType = getIntent().getIntExtra("type", UploadFileInfo.bookType);

        if (fileType == UploadFileInfo.bookType) {
            String title, author, path;
            title = getIntent().getStringExtra("title");
            author = getIntent().getStringExtra("autor");
            titleEdit.setText(title);
            authorEdit.setText(author);
            path = getIntent().getStringExtra("path");
            filePath = path;
        } else {
            titleView.setText(com.gartetor.R.string.audio_upload);
            nameLabel.setText(com.gartetor.R.string.filename);
            AudioItem audioItem = (AudioItem) getIntent().getSerializableExtra("audio");
            // A missing "audio" extra leaves the fields empty and filePath null; title and artist
            // are copied only when they are non-null.
            if (audioItem != null) {
                if (audioItem.getTitle() != null) {
                    titleEdit.setText(audioItem.getTitle());
                }
                if (audioItem.getArrtist() != null) {
                    authorEdit.setText(audioItem.getArrtist());
                }
                filePath = audioItem.getUrl();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65281 equals 0xff01 and matches the request code passed to startActivityForResult in
        // submitUpload.
        if (requestCode == 65281 && resultCode == RESULT_OK) {
            if (data != null) {
                uploadFinished = data.getBooleanExtra("uploadFinished", false);
            }
            // Finishing here closes the form as well, so the flag travels straight back to the
            // scan screen.
            finish();
        }
    }

    public final void submitUpload() {

        // The type is read from the intent again rather than kept from initData; both reads use
        // the same book default.
        int type = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        String name = titleEdit.getText().toString();
        // Only the title is required; whitespace-only input counts as empty and stops the submit
        // with a toast that depends on the type.
        if (name.trim().equals("")) {
            if (type == UploadFileInfo.bookType) {
                com.elnoren.android.widget.CxToast.makeText(context, R.string.please_input_book_title).show();
            } else {
                com.elnoren.android.widget.CxToast.makeText(context, R.string.please_input_audio_title).show();
            }
            return;
        }
        String title, autor, publish, summary;
        title = titleEdit.getText().toString();
        autor = authorEdit.getText().toString();
        publish = sourceEdit.getText().toString();
        summary = summaryEdit.getText().toString();

        // When the helper is null, no upload is started and the list screen is not opened.
        if (uploadHelper != null) {
            UploadFileInfo metaInfo = new UploadFileInfo();
            metaInfo.setUploadUrl(ApiUrls2.CUSTOM_UPLOAD_URL);
            metaInfo.setTitle(title);
            metaInfo.setAutor(autor);
            metaInfo.setAbstracts(summary);
            metaInfo.setFileType(type);
            metaInfo.setLocalPath(filePath);
            // The upload id is derived from the local file path.
            uploadId = String.valueOf(Math.abs(filePath.hashCode()));
            metaInfo.setUpid(uploadId);
            UploadDao uploadManager = UploadDao.getInstance(context);
            // The store instance is passed so the helper can record the entry that
            // FileUploadDetailActivity later lists by type.
            uploadHelper.startUpload(uploadManager, metaInfo, null);

            Intent intent = new Intent(context, FileUploadDetailActivity.class);
            intent.putExtra("type", type);
            ((Activity) context).startActivityForResult(intent, 65281);
            overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int viewId = view.getId();
        if (viewId == R.id.btnBack) {
            finish();
            overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
        } else if (viewId == R.id.btnCance) {
            finish();
        } else if (viewId == R.id.btnStartUpload) {
            // The network is checked only for the upload button; the exit instrumentation call is
            // repeated before the early return so enter and exit stay paired.
            if (!CommonUtils2.isNetworkAvailable(context)) {
                com.elnoren.android.widget.CxToast.makeText(context, com.gartetor.R.string.no_network).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            submitUpload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_upload_info);
        initViews();
        // initData runs after initViews because it writes into the EditText fields found there;
        // the helper is bound afterwards and released in onDestroy.
        initData();
        uploadHelper = new UploadHelper();
        uploadHelper.bind(context);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        uploadHelper.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
