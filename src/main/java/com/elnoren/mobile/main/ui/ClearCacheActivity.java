/*
 * Shows two cache categories, system cache and downloads, each with a checkbox and a size label,
 * and clears the checked ones through a bound ClearCacheService. onCreate binds the service. Once
 * connected, the binder gets a progress listener and a size listener, and a size calculation
 * starts. Its ClearCacheData result fills the labels and is kept in cacheData, which is later used
 * for cleaning and passed to the download detail page. Checkbox changes restyle the toolbar clean
 * action. Confirming the dialog sends the selection to the binder, and cleanListener resets the
 * page when cleaning finishes.
 */
package com.elnoren.mobile.main.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.notice.NoticeHelper;

import permission.PermissionRequester;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.CoverCopier;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.settings.ClearCacheService;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 清理缓存的页面
 */
@NBSInstrumented
public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the download detail page; onActivityResult matches it and reinstalls
     * cleanListener as the binder's progress listener.
     */
    public static final int REQUEST_CLEAR_DOWNLOAD = 0xEE01;
    public CToolbar toolbar;
    public View systemItem;
    public CheckBox systemCheckBox;
    public TextView systemNameText;
    public TextView systemSizeText;
    public View voiceItem;
    public CheckBox voiceCheckBox;
    public TextView voiceNameText;
    public TextView voiceSizeText;
    public View loadingView;
    public CustomerDialog confirmDialog;
    public Activity activity;
    public PermissionRequester permissionRequester;
    /**
     * Null until onServiceConnected runs; every caller except onServiceDisconnected checks for
     * null first.
     */
    public ClearCacheService.ClearBinder cleanBinder;

    /**
     * Holds the last non-null result of onCalcFinished and stays null until then; performClean
     * copies its subject and shelf caches from it.
     */
    public ClearCacheData cacheData;

    public NBSTraceUnit _nbs_trace;

    /**
     * Shared by both checkboxes, so any change recounts the selection from scratch.
     */
    public CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            refreshClearButton();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.setting_cleanCache);
        // Starts in the same grey, unclickable state that refreshClearButton sets when nothing is
        // checked.
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setActionText(R.string.clean_btn);
        toolbar.getRightAction().setClickable(false);

        systemItem = findViewById(R.id.itemImg);
        // Both items reuse the same child ids, so each lookup is scoped to its item view rather
        // than to the whole activity.
        systemCheckBox = systemItem.findViewById(R.id.cbCheck);
        systemNameText = systemItem.findViewById(R.id.tvItemName);
        systemSizeText = systemItem.findViewById(R.id.tvCleanRight);
        systemNameText.setText(R.string.clean_system);

        voiceItem = findViewById(R.id.itemVoice);
        voiceCheckBox = voiceItem.findViewById(R.id.cbCheck);
        voiceNameText = voiceItem.findViewById(R.id.tvItemName);
        voiceSizeText = voiceItem.findViewById(R.id.tvCleanRight);
        // Only the download row gets an arrow and a click handler, because tapping it opens the
        // detail page.
        voiceSizeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        voiceNameText.setText(R.string.clean_download);

        loadingView = findViewById(R.id.pbWait);

        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View child) {
                if (child == toolbar.getLeftAction()) {
                    ClearCacheActivity.this.finish();
                } else if (child == toolbar.getRightAction()) {
                    showConfirmDialog();
                }
            }
        });
        voiceItem.setOnClickListener(this);
        systemCheckBox.setOnCheckedChangeListener(checkChangeListener);
        voiceCheckBox.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * 选择清理菜单后要刷新按钮的样式
     */
    public final void refreshClearButton() {
        // The count is 0 to 2; with both boxes checked the action reads clean_btn followed by
        // "(2)" in blue and becomes clickable.
        int number = 0;
        if (systemCheckBox.isChecked()) {
            number++;
        }
        if (voiceCheckBox.isChecked()) {
            number++;
        }

        if (number > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            toolbar.getRightAction().setText(getString(R.string.clean_btn) + "(" + number + ")");
            toolbar.getRightAction().setClickable(true);
        } else { // 不可点击
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setText(R.string.clean_btn);
            toolbar.getRightAction().setClickable(false);
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast needs ClearCacheService to return a ClearBinder from its bind.
            cleanBinder = (ClearCacheService.ClearBinder) service;
            cleanBinder.setProgressListenerFromBinder(cleanListener);
            cleanBinder.registerListener(sizeListener);
            // If the permission result arrives after this connection, onPermissionResult starts
            // the calculation a second time.
            cleanBinder.startCalcFromBinder();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanBinder.setProgressListenerFromBinder(null);
            cleanBinder.unregisterListener(sizeListener);
        }
    };

    /**
     * 弹出确定的对话框
     */
    public final void showConfirmDialog() {
        // Built once and reused. OK runs performClean; Cancel only dismisses.
        if (confirmDialog == null) {
            confirmDialog = new CustomerDialog(ClearCacheActivity.this);
            confirmDialog.addMessage(R.string.clear_cache_tip)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performClean();
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                }
            });
        }
        // The isShowing check keeps repeated taps from showing the dialog again while it is
        // already open.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }


    /**
     * 执行清理
     */
    public final void performClean() {
        // Flags are set only for checked boxes. Subject and shelf caches are copied only when
        // downloads are selected and a calculation has produced data.
        ClearCacheData data = new ClearCacheData();
        if (systemCheckBox.isChecked()) {
            data.setClearSystem(true);
        }
        if (voiceCheckBox.isChecked()) {
            data.setClearDownload(true);
            if (cacheData != null) {
                data.setSubjectCache(cacheData.getSubjectCache());
                data.setShelfCache(cacheData.getShelfCache());
            }
        }
        NoticeHelper.prepare(activity);
        // cleanBinder is only set in onServiceConnected, so pressing clean before the service
        // connects does nothing.
        if (cleanBinder != null) {
            cleanBinder.clearWithData(data);
        }
    }

    public final void openClearDownload() {
        Intent intent = new Intent(this, ClearDownloadActivity.class);
        Bundle bundle = new Bundle();
        // cacheData is null if no calculation has finished yet; it is sent under "cacheData"
        // inside the "args" bundle.
        bundle.putParcelable("cacheData", cacheData);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CLEAR_DOWNLOAD);
    }

    public ClearCacheService.ProgressListener cleanListener = new ClearCacheService.ProgressListener() {
        @Override
        public void onProgress(int size) {
        }

        @Override
        public void onStart() {
            // Reuses the calculation overlay to show the cleaning message, hiding its spinner and
            // keeping only the centered text.
            TextView loadingText = loadingView.findViewById(R.id.tvLoading);
            loadingText.setGravity(Gravity.CENTER);
            loadingText.setText(R.string.personcenter_clean);
            loadingView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinished() {
            // Skipped when the page is closing, since a finish callback can still arrive after the
            // user leaves.
            if (activity.isFinishing()) {
                return;
            }
            // Listeners are detached while unchecking so checkChangeListener does not refresh once
            // per box; a single refresh follows.
            systemCheckBox.setOnCheckedChangeListener(null);
            voiceCheckBox.setOnCheckedChangeListener(null);
            systemCheckBox.setChecked(false);
            voiceCheckBox.setChecked(false);
            systemCheckBox.setOnCheckedChangeListener(checkChangeListener);
            voiceCheckBox.setOnCheckedChangeListener(checkChangeListener);
            refreshClearButton();
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(ClearCacheActivity.this,
                    ClearCacheActivity.this.getString(R.string.persioninfo_clearfinish)).show();
        }
    };

    public ClearCacheService.ClearCacheListener sizeListener = new ClearCacheService.ClearCacheListener() {
        @Override
        public void onDeleteFinished() {
        }

        @Override
        public void onCalcFinished(ClearCacheData info) {
            // The overlay is hidden even when info is null; in that case the labels keep their
            // previous text and cacheData is unchanged.
            loadingView.setClickable(false);
            loadingView.setVisibility(View.GONE);
            if (info == null) {
                return;
            }
            cacheData = info;
            // Appending "" turns the formatted size into a String for setText.
            systemSizeText.setText(CoverCopier.formatSize(info.getSystemSize()) + "");
            voiceSizeText.setText(CoverCopier.formatSize(info.getDownloadSize()) + "");
        }

        @Override
        public void onStart() {
            // A clickable overlay consumes touches, so the items beneath cannot be used while
            // sizes are being calculated.
            loadingView.setClickable(true);
            loadingView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_cache);
        // Set before binding because the listener callbacks use activity to check isFinishing and
        // to unbind.
        activity=this;
        permissionRequester = new PermissionRequester(this);
        // Binding before initView is fine because connection callbacks are delivered on the main
        // thread after onCreate returns, when the views already exist.
        bindService(new Intent(this, ClearCacheService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        initView();
        // The result goes to onPermissionResult, which can only start a calculation if the service
        // is already connected.
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            if (cleanBinder != null) {
                cleanBinder.startCalcFromBinder();
            }
        } else {
            // On denial only a toast is shown; the calculation started at connection is not
            // cancelled here.
            CxToast.makeText(this, com.gartetor.R.string.fz_permission_write_external_storage).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no binder (service never connected) there are no listeners to detach, but the
        // connection is still unbound. Listeners are removed first so no callback reaches this
        // destroyed page.
        if (cleanBinder != null) {
            cleanBinder.setProgressListenerFromBinder(null);
            cleanBinder.unregisterListener(sizeListener);
        }
        // Always unbinds, whether or not the service ever connected.
        activity.unbindService(serviceConnection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and the returned intent are ignored; any return from the detail page
        // reattaches the listener.
        if (requestCode == REQUEST_CLEAR_DOWNLOAD) {
            if (cleanBinder != null) {
                cleanBinder.setProgressListenerFromBinder(cleanListener);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Only voiceItem registers this listener, so other views never reach openClearDownload.
        if (view == voiceItem) {
            openClearDownload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {

        // Each lifecycle override wraps the super call with monitoring calls and adds no page
        // logic.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
