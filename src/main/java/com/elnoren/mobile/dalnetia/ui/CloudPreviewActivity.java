/*
 * Previews one cloud file in an embedded web viewer and lets the user open a local copy,
 * downloading it first if needed. The toolbar's right action shows a menu (open in another app,
 * add to recent) for office or PDF files, and goes straight to openOrDownload for other types.
 * openOrDownload checks the storage directory keyed by object id (or resid when that is empty) for
 * a file with the cloud file's name. If the file is there, it opens it; if not, it shows the
 * progress panel and starts the download controller, whose listener updates the panel and opens
 * the file on success. The pause and delete buttons cancel the controller and detach its listener,
 * and onDestroy cancels it as well.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.quanetix.DownloadController;
import app.util4.CommonUtils2;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import popupmenu.PopupMenu2;

/**
 * 云盘文件预览界面
 */
@NBSInstrumented
public class CloudPreviewActivity extends BaseActivity {

    public CToolbar toolbar;
    public View progressView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView pauseButton;
    public TextView deleteButton;
    /**
     * Set to true once the pause button has cancelled the download; the next press clears it and
     * starts the download again through startDownload.
     */
    public boolean paused = false;
    public WebAppViewerFragment webFragment;
    public DalneTiaFile1 cloudFile;
    /**
     * Assigned by isDownloaded, by startDownload (only when it creates the directory) and by
     * openLocalFile; the download success callback opens this path.
     */
    public File localFile;
    public DownloadController downloader;
    /**
     * Optional analytics object taken from the intent; when present, its ext value is sent as a
     * post field to the preview page, and openLocalFile creates one if it is missing.
     */
    public YunPanAnalysis analysis;

    /**
     * Each touch event is reported to gesture tracing before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_preview);
        // The download controller comes from the service found through the router, and it must be
        // set before any download starts or onDestroy tries to cancel it.
        downloader = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).getDalneTiaApi();
        cloudFile = (DalneTiaFile1) getIntent().getParcelableExtra("cloudFile");
        analysis = getIntent().getParcelableExtra("cloud_analysis");
        // Every later step reads cloudFile, so without it the activity finishes before initView;
        // the instrumentation end call is still made on this early return.
        if (cloudFile == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Binds the toolbar and progress panel and then adds the web viewer fragment for the preview
     * URL, so cloudFile must be non-null before this runs.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(cloudFile.getName());
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getLeftAction().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));

        progressView = findViewById(R.id.progress_view);
        // The progress panel stays hidden until openOrDownload finds no local copy.
        progressView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        pauseButton = findViewById(R.id.tv_pause);
        pauseButton.setOnClickListener(clickListener);
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(clickListener);
        WebViewerParams params = new WebViewerParams();

        // getPreviewUrl already inserts a t= timestamp parameter, so the page is reloaded instead
        // of served from cache.
        String previewUrl = getPreviewUrl();
        if (!previewUrl.contains("t=")) {
            if (!previewUrl.contains("?")) {
                previewUrl = previewUrl + "?t=" + System.currentTimeMillis();
            } else {
                previewUrl = previewUrl + "&t=" + System.currentTimeMillis();
            }
        }
        params.setUrl(previewUrl);
        if (analysis != null) {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("ext", analysis.getExt());
            params.setPostFields(fields);
        }
        params.setUseClientTool(0);
        webFragment = WebAppViewerFragment.newInstance(params);
        // commitAllowingStateLoss allows the add even after the activity's state has been saved,
        // but the transaction may then be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, webFragment).commitAllowingStateLoss();
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View actionView) {
            // Office and PDF files get a two-item menu; any other file type skips the menu and
            // opens or downloads right away.
            if (actionView == toolbar.getRightAction()) {
                if (DalneTiaFileUtils.isOfficeOrPdfDocument(cloudFile)) {
                    showOpenOptions();
                } else {
                    openOrDownload();
                }
            } else if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    public final void showOpenOptions() {
        String menu1 = getString(R.string.personal_cloud_open_other_app);
        String menu2 = getString(R.string.personal_cloud_add_recent);
        List<String> options = new ArrayList<>();
        options.add(menu1);
        options.add(menu2);
        toolbar.showMenu(toolbar.getRightAction(), options, menuListener);
    }

    public PopupMenu2.OnMenuItemClickListener menuListener = new PopupMenu2.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(String s) {
            // The chosen item is matched by its displayed text, so these string resources must be
            // the same ones showOpenOptions put into the menu.
            if (Objects.equals(getString(R.string.personal_cloud_open_other_app), s)) {
                openOrDownload();
            } else if (Objects.equals(getString(R.string.personal_cloud_add_recent), s)) {
                addToRecent();
            }
        }
    };

    /**
     * Converts the cloud file into a Resource for the current account and observes the result tied
     * to this activity's lifecycle. A state of 1 shows the added toast, 2 shows the already-added
     * toast, and null or any other value is ignored.
     */
    public final void addToRecent() {
        Resource resource = com.elnoren.mobile.dalnetia.DalneTiaFileUtils.toResourceWithAccount(cloudFile, AccountManager.getInstance().getAccount());
        Context context = getApplicationContext();
        RecentManager.getInstance().getTopSignLiveData(context, resource)
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer state) {
                        if (state == null) {
                            return;
                        }
                        if (state.intValue() == 1) {
                            CxToast.makeText(context, "添加成功").show();
                        } else if (state.intValue() == 2) {
                            CxToast.makeText(context, "已经加为常用了").show();
                        }
                    }
                });
    }

    /**
     * Uses the same object-id-or-resid key as isDownloaded, so the download goes to the directory
     * that isDownloaded checks. If there is no download URL, it shows a toast and returns without
     * touching the controller, while the progress panel opened by openOrDownload stays visible.
     */
    public final void startDownload() {
        String objectId = cloudFile.getObjectId();
        if (StringUtils3.isEmpty(objectId)) {
            objectId = cloudFile.getResid();
        }
        if (CommonUtils2.isEmpty(cloudFile.getDownUrl())) {
            CxToast.makeText(CloudPreviewActivity.this, "文件下载地址不存在!!!").show();
            return;
        }
        File dir = DalneTiaStorage.getStorage(this, objectId).getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
            localFile = new File(dir, cloudFile.getName());
        }
        downloader.startDownload(cloudFile.getDownUrl());
        downloader.resumeDownload(dir.getAbsolutePath());
        downloader.pauseDownload(cloudFile.getName());
        // The listener is set last; pause and delete later detach it with
        // setDownloadListener(null) so callbacks stop reaching the views.
        downloader.setDownloadListener(downloadListener);
    }

    /**
     * Builds a cache-busting URL by placing t=<current millis> first in the query. For example,
     * "a/b?x=1" becomes "a/b?t=123&x=1", and "a/b" with no '?' and no "#INNER" becomes
     * "a/b?t=123". The preview value must be non-null, because contains is called on it.
     */
    public final String getPreviewUrl() {
        String url = cloudFile.getPreview();
        StringBuilder sb = new StringBuilder();
        if (url.contains("?")) {
            int index = url.indexOf("?");
            String host = url.substring(0, index);
            String query = url.substring(index + 1);
            sb.append(host);
            sb.append("?t=" + System.currentTimeMillis());
            sb.append("&" + query);
        } else if (url.contains("#INNER")) {
            int index = url.indexOf("#");
            String host = url.substring(0, index);
            String query = url.substring(index);
            sb.append(host);
            sb.append("&t=" + System.currentTimeMillis());
            sb.append(query);
        } else {
            sb.append(url);
            sb.append("?t=" + System.currentTimeMillis());
        }
        return sb.toString();
    }

    public DownloadController.DownloadListener downloadListener = new DownloadController.DownloadListener() {
        @Override
        public void onStart() {
            if (!CommonUtils2.isMobileConnected(CloudPreviewActivity.this) && !CommonUtils2.isWifiConnected(CloudPreviewActivity.this)) {
                if (!CommonUtils2.isWifiConnected(CloudPreviewActivity.this) || !CommonUtils2.isMobileConnected(CloudPreviewActivity.this)) {
                    if (!CommonUtils2.isWifiConnected(CloudPreviewActivity.this)) {
                        progressText.setText("");
                        CxToast.makeText(CloudPreviewActivity.this, "WiFi连接失败").show();
                    } else if (!CommonUtils2.isMobileConnected(CloudPreviewActivity.this)) {
                        progressText.setText("");
                        CxToast.makeText(CloudPreviewActivity.this, "移动数据无法连接").show();
                    } else {
                        progressText.setText("");
                        CxToast.makeText(CloudPreviewActivity.this, "网络连接异常").show();
                    }
                }
            } else {
                // When either mobile data or WiFi is connected, the progress text and bar are
                // shown; otherwise the text is cleared and a network toast appears.
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(long completeCount, long totalCount) {
            // Callbacks where completeCount is greater than totalCount are ignored. The percentage
            // is computed in long before the int cast, and a total of 0 gives 0. For example, 512
            // of 2048 bytes gives 51200 / 2048 = 25.
            if (completeCount <= totalCount) {
                String complteStr = FileSizeFormatter.format(completeCount);
                String totalStr = FileSizeFormatter.format(totalCount);
                progressText.setText(complteStr + "/" + totalStr);
                int progress = totalCount > 0 ? (int) ((completeCount * 100) / totalCount) : 0;
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onSuccess(File file) {
            progressView.setVisibility(View.GONE);
            // Opens the path stored in localFile rather than the File passed to this callback.
            openLocalFile(localFile.getAbsolutePath());
        }

        @Override
        public void onError(String error) {
            // Only the text is hidden on error; the progress panel stays visible so the pause
            // button can restart the download.
            progressText.setVisibility(View.GONE);
            CxToast.makeText(CloudPreviewActivity.this, CommonUtils2.isBlank(error) ? "下载失败" : error).show();
        }
    };

    /**
     * When the file has no suffix, it is taken from the local name after the last dot, so
     * "report.pdf" gives "pdf" and a name with no dot gives the whole name. The local path is
     * recorded on cloudFile, and the analysis object is created if missing and given the object id
     * before the file is opened.
     */
    public final void openLocalFile(String localPath) {
        localFile = new File(localPath);
        String suffix = cloudFile.getSuffix();
        if (StringUtils3.isEmpty(suffix)) {
            String name = localFile.getName();
            suffix = name.substring(name.lastIndexOf(".") + 1);
        }
        cloudFile.setLocal_path(localPath);
        if (analysis == null) {
            analysis = new YunPanAnalysis();
        }
        analysis.setObjectId(cloudFile.getObjectId());
        DalneTiaFileUtils.openLocalFileWithAnalysis(this, localFile.getAbsolutePath(), suffix, analysis);
    }

    /**
     * Returns true only when the directory already existed, the name is not blank and the file
     * exists there. If the directory is missing, it is created and false is returned. localFile is
     * set whenever the name is not blank, so openOrDownload can open it directly.
     */
    public final boolean isDownloaded() {
        String objectId = StringUtils3.isEmpty(cloudFile.getObjectId()) ? cloudFile.getResid() : cloudFile.getObjectId();
        File dir = DalneTiaStorage.getStorage(this, objectId).getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
            if (StringUtils3.isBlank(cloudFile.getName())) {
                return false;
            } else {
                localFile = new File(dir, cloudFile.getName());
            }
        } else {
            if (StringUtils3.isBlank(cloudFile.getName())) return false;
            localFile = new File(dir, cloudFile.getName());
            if (localFile.exists()) return true;
        }
        return false;
    }

    public final void openOrDownload() {
        if (!isDownloaded()) {
            progressView.setVisibility(View.VISIBLE);
            startDownload();
        } else {
            openLocalFile(localFile.getAbsolutePath());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Delete cancels the download, detaches the listener and hides the panel, but leaves
            // the paused flag as it was.
            if (view.getId() == R.id.tv_delete) {
                CloudPreviewActivity.this.downloader.cancel();
                CloudPreviewActivity.this.downloader.setDownloadListener(null);
                progressView.setVisibility(View.GONE);
            } else if (view.getId() == R.id.tv_pause) {
                // Resuming runs the whole startDownload path again. Pausing detaches the listener
                // before cancelling, so no later callback updates the views.
                if (paused) {
                    paused = false;
                    pauseButton.setText("暂停");
                    startDownload();
                } else {
                    pauseButton.setText("开始");
                    downloader.setDownloadListener(null);
                    paused = true;
                    downloader.cancel();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * This lifecycle override and the ones after it wrap the super call in tracing hooks and add
     * no behaviour of their own.
     */
    @Override
    public void onStart() {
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
