/*
 * Shows the pending uploads of one file type and closes itself once the upload store holds none of
 * that type. The type is books by default, or the value of the "type" extra. onCreate loads the
 * list from UploadDao and hands it to an UploadListAdapter, whose row events come back through the
 * UploadActionListener methods here. Finish, cancel and retry each drop the row and then check the
 * store again. Rows register their view callbacks through onViewAttached and onViewDetached into
 * UploadListenerHub, which forwards onPause and onResume to them. Every exit this code triggers,
 * except swipe-back, goes through finishWithResult, which reports whether an upload finished while
 * the screen was open.
 */
package com.elnoren.mobile.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.R;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import uploadcache.UploadDao;
import uploadservice.UploadHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件上传列表
 *
 */
@NBSInstrumented
public class FileUploadDetailActivity extends DefaultActivity implements View.OnClickListener, UploadCallbacks.UploadActionListener {
    public TextView titleView = null;
    public ImageView backButton = null;
    public TextView tipsText;
    public TextView statusText;
    public ImageView itemImage;
    public ListView listView;
    public View emptyView;
    public UploadListAdapter adapter;
    /**
     * Same list object that was handed to the adapter in onCreate, so removing from it and calling
     * notifyDataSetChanged updates the visible rows.
     */
    public List<UploadFileInfo> uploadList;
    public UploadDao uploadManager;
    public GestureRelativeLayout contentLayout;
    public GestureDetector gestureDetector;

    public UploadHelper uploadHelper;
    public int fileType;

    /**
     * Set only in onUploadFinished and reported to the caller by finishWithResult; a cancel or
     * retry alone leaves it false.
     */
    public boolean uploadFinished;
    public UploadListenerHub listeners = new UploadListenerHub();

    public Context context = this;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onViewDetached(UploadCallbacks.UploadViewCallback uploadCallback) {
        listeners.onViewDetached(uploadCallback);
    }

    @Override
    public void onViewAttached(UploadCallbacks.UploadViewCallback uploadCallback) {
        listeners.onViewAttached(uploadCallback);
    }

    @Override
    public void onRetryUpload(UploadFileInfo item) {
        uploadList.remove(item);
        adapter.notifyDataSetChanged();
        if (uploadManager.findByType(fileType).size() == 0) {
            finishWithResult();
        }
    }

    /**
     * Always returns RESULT_OK, carrying the finished flag under "uploadFinished";
     * FileUploadFormActivity, which starts this screen, reads that key and then finishes itself.
     */
    public final void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("uploadFinished", uploadFinished);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(com.elnoren.mobile.R.id.btnBack);
        titleView = (TextView) findViewById(com.elnoren.mobile.R.id.title);
        statusText = (TextView) findViewById(com.elnoren.mobile.R.id.tvText);
        statusText.setText(R.string.no_uploading);
        tipsText = (TextView) findViewById(com.elnoren.mobile.R.id.tvTips);
        tipsText.setText("");
        itemImage = (ImageView) findViewById(com.elnoren.mobile.R.id.iv_item);
        itemImage.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(com.elnoren.mobile.R.id.lvUpload);
        emptyView = findViewById(com.elnoren.mobile.R.id.view_no_content);

        contentLayout = (GestureRelativeLayout) findViewById(com.elnoren.mobile.R.id.libContentConter);
        // Swipe-back calls plain finish() without setResult, so the caller gets the platform
        // default RESULT_CANCELED and the finished flag is not passed on.
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {

            @Override
            public boolean onSwipeBack() {
                finish();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
                return true;
            }
        });

        contentLayout.setGestureDetector(gestureDetector);
    }

    @Override
    public void onUploadFinished(UploadFileInfo item) {
        uploadList.remove(item);
        adapter.notifyDataSetChanged();
        uploadFinished = true;
        // Completion is judged from a fresh store query rather than from uploadList, so any items
        // of this type still in the store keep the screen open even when the visible list is
        // empty.
        if (uploadManager.findByType(fileType).size() == 0) {
            finishWithResult();
        }
    }

    @Override
    public void onCancelUpload(UploadFileInfo item) {
        uploadHelper.cancelUpload(item.getUpid());
        uploadManager.deleteByUid(item.getUpid());
        uploadList.remove(item);
        adapter.notifyDataSetChanged();

        if (uploadManager.findByType(fileType).size() == 0) {
            finishWithResult();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == com.elnoren.mobile.R.id.btnBack) {
            finishWithResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.book_upload_detail);
        initViews();

        // Book is the default type; any other value gets the audio title but still loads the list
        // with that same value.
        fileType = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        if (fileType == UploadFileInfo.bookType) {
            titleView.setText(R.string.upload_detail);
        } else {
            titleView.setText(R.string.upload_audio_detail);
        }
        uploadFinished = false;
        uploadHelper = new UploadHelper();
        uploadHelper.bind(context);
        uploadManager = UploadDao.getInstance(context);
        uploadList = uploadManager.findByType(fileType);
        adapter = new UploadListAdapter(context);
        // Registers this activity as the row event listener, which is how the upload and view
        // callbacks above get called.
        adapter.setEventAdapter(this);
        adapter.setBooks(uploadList);
        listView.setAdapter(adapter);
        // The empty view is made visible only here, at creation; later removals end the screen
        // instead of showing it.
        if (uploadList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Releases the helper that was bound in onCreate.
        uploadHelper.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // For each attached row callback, pauseAll calls onUploadCleared; onResume below calls
        // resumeAll, which calls detachFromUpload on each one.
        listeners.pauseAll();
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
        listeners.resumeAll();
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

    // Keeps the attached item views and forwards pause/resume to them.
    public class UploadListenerHub implements UploadCallbacks.UploadActionListener {
        /**
         * A synchronized list, so add and remove calls from row callbacks are serialised; when it
         * is empty, pause and resume do nothing.
         */
        public List<UploadCallbacks.UploadViewCallback> listeners = Collections.synchronizedList(new LinkedList<UploadCallbacks.UploadViewCallback>());

        @Override
        public void onViewDetached(UploadCallbacks.UploadViewCallback uploadCallback) {
            listeners.remove(uploadCallback);
        }

        @Override
        public void onViewAttached(UploadCallbacks.UploadViewCallback uploadCallback) {
            listeners.add(uploadCallback);
        }

        @Override
        public void onRetryUpload(UploadFileInfo item) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onUploadFinished(UploadFileInfo item) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onCancelUpload(UploadFileInfo item) {
            throw new UnsupportedOperationException();
        }

        public void pauseAll() {
            for (UploadCallbacks.UploadViewCallback callback : listeners) {
                callback.onUploadCleared();
            }
        }

        public void resumeAll() {
            for (UploadCallbacks.UploadViewCallback callback : listeners) {
                callback.detachFromUpload();
            }
        }
    }
}
