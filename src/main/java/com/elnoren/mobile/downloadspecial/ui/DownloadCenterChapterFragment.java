/*
 * Lists the download tasks stored under one parent id and lets the user start or pause them all,
 * toggle, delete or open single tasks. onAttach gets the DownloadManager, and onCreateView then
 * runs initView, initData and bindListeners in that order, because each step uses views or the
 * adapter set up by the one before. The tasks list and the allStopped flag are shared state:
 * reloadTasks refills the list, observeTask updates task states, and refreshAllState turns those
 * states into the bottom-bar button. A finished task opens from its extracted folder if present;
 * otherwise its zip is extracted asynchronously, images are moved, and the local page opens; if
 * neither exists, the record is deleted.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter2;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.util.StorageUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadCenterListener;

/**
 * Serves as its own click listener, so onClick handles both the back button and the
 * start/pause-all bar.
 */
@NBSInstrumented
public class DownloadCenterChapterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values of the "from" extra. FROM_CHAPTER skips the Wi-Fi check, both in the adapter and in
     * startDownload.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_CHAPTER = 1;
    public Activity activity;
    public Button leftButton;
    public View emptyView;
    public View contentView;
    public TextView titleView;
    public TextView sizeView;
    public ListView listView;
    public ListFooter footer;
    public LinearLayout topLayout;
    public ImageView allIcon;
    public TextView allText;
    public ChapterDownloadAdapter2 adapter;
    /**
     * Passed to the adapter in initData. Every change to it below is followed by
     * adapter.notifyDataSetChanged() so the rows match.
     */
    public List<DownloadTask> tasks = new ArrayList<>();
    public DownloadManager downloadManager;
    /**
     * True when no task is DOWNLOADING or INITIALIZE. It decides whether a tap on the top bar
     * starts every task or pauses the active ones.
     */
    public boolean allStopped = true;
    /**
     * Enclosure key read from the intent extras and used to fetch this screen's tasks from the
     * manager; null when the extra is missing.
     */
    public String parentId;
    /**
     * Read from the "cateId" extra, defaulting to -1 when absent.
     */
    public int cateId;
    public int from;

    /**
     * Entry page looked for inside a task's extracted chapter folder.
     */
    public static final String COURSE_DETAIL_FILE = "course_detail.html";

    public static DownloadCenterChapterFragment newInstance(Bundle args) {
        DownloadCenterChapterFragment fragment = new DownloadCenterChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The manager is fetched here so that it already exists when onCreateView reaches reloadTasks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        downloadManager = DownloadManager.getInstance(activity);
    }

    /**
     * Must run before initData: addFooter needs listView, and initData writes into titleView and
     * sizeView.
     */
    public final void initView(View contentView) {
        titleView = contentView.findViewById(R.id.tvTitle);
        leftButton = contentView.findViewById(R.id.btnLeft);
        sizeView = contentView.findViewById(R.id.tvSize);
        listView = contentView.findViewById(R.id.listview);
        emptyView = contentView.findViewById(R.id.showEmpty);
        topLayout = contentView.findViewById(R.id.llTop);
        allIcon = contentView.findViewById(R.id.ivAllchang);
        allText = contentView.findViewById(R.id.tvAllchang);
        addFooter();
    }

    /**
     * Builds a new list of the same task objects in the same order. A task whose finished size
     * equals a positive total size is marked FINISHED and persisted. For example, total 500 and
     * finished 500 is marked, while total 0 is never marked, because an unknown size cannot count
     * as complete.
     */
    public final List<DownloadTask> markFinishedTasks(List<DownloadTask> temps) {
        List<DownloadTask> list = new ArrayList<>();
        for (int i = 0; i < temps.size(); i++) {
            DownloadTask task = temps.get(i);
            if (task.getTotalSize() > 0 && task.getFinishedSize() == task.getTotalSize()) {
                task.setDownloadState(DownloadState.FINISHED);
                downloadManager.updateTask(task);
            }
            list.add(task);
        }
        return list;
    }

    /**
     * Clears and refills the same list object that was handed to the adapter, so the adapter does
     * not need to be replaced. Each task gets a fresh listener through observeTask.
     */
    public final void reloadTasks() {
        tasks.clear();
        List<DownloadTask> temps = downloadManager.getTasksByEnclosure(parentId);
        temps = markFinishedTasks(temps);
        for (DownloadTask task : temps) {
            observeTask(task);
            tasks.add(task);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A storage query that returns -1 is shown as "未知". For example, if the available space is -1
     * but the total is known, the text shows the formatted total followed by "/剩余空间:未知".
     */
    public final String buildStorageText() {
        long total = StorageUtils.getTotalStorage(getContext());
        long available = StorageUtils.getAvailableStorage(getContext());
        String ava = "未知";
        String tot = "未知";
        if (available != -1) {
            ava = StorageUtils.formatFileSize(available);
        }
        if (total != -1) {
            tot = StorageUtils.formatFileSize(total);
        }
        String des = "总空间:" + tot + "/剩余空间:" + ava;
        return des;
    }

    /**
     * Bundle.getInt gives 0 for a missing "from", so an absent extra behaves as FROM_DEFAULT.
     */
    public final void initData() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                cateId = bundle.getInt("cateId", -1);
                parentId = bundle.getString("parentId", null);
                from = bundle.getInt("from");
            }
        }
        titleView.setText(activity.getResources().getString(R.string.downloadcenter_title));
        String sizeTxt = buildStorageText();
        sizeView.setText(sizeTxt);
        adapter = new ChapterDownloadAdapter2(activity, tasks);
        // Tasks opened from a chapter page bypass the adapter's network-status check.
        adapter.setNeedCheckNetStatus(from != FROM_CHAPTER);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // Order matters: the list must be filled before refreshAllState and
        // updateBottomBarVisibility read task states.
        reloadTasks();
        refreshAllState();
        updateBottomBarVisibility();
    }

    // 添加尾巴
    public final void addFooter() {
        // Loading starts disabled; the scroll listener in bindListeners enables it only when the
        // list is longer than the screen.
        footer = new ListFooter(activity);
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
    }


    /**
     * Needs the adapter created in initData, so it runs after it in onCreateView.
     */
    public final void bindListeners() {
        leftButton.setOnClickListener(this);
        adapter.setDownloadCenterListener(new DownloadCenterListener() {

            @Override
            public void onOptionClick(View mainView, DownloadTask downloadTask) {
                // The task's current state picks the action in updateItemState, such as start or
                // pause.
                DownloadState state = downloadTask.getDownloadState();
                updateItemState(mainView, state, downloadTask);
            }

            @Override
            public void onItemClick(View view, final DownloadTask task) {
                // 打开文件操作
                openFinishedTask(task);
            }

            @Override
            public void onDeleteClick(View view, final DownloadTask task) {
                confirmDeleteTask(task);
            }

            @Override
            public void onItemLongClick(View mainView, DownloadTask downloadTask) {

            }
        });
        topLayout.setOnClickListener(this);
        // Any per-row status change recomputes allStopped, the bar visibility and the all-button
        // label.
        adapter.setStatusChangeListener(new ChapterDownloadAdapter2.DownloadTaskStatusListener() {
            @Override
            public void onStatusChanged(DownloadTask task) {
                refreshAllState();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only when the footer reports status 2: if more items exist than are visible, it
                // shows its end state; otherwise loading stays disabled.
                if (footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showEndState();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });
    }

    /**
     * Shows the bar if at least one task is not FINISHED. An empty list or a fully finished list
     * hides it.
     */
    public final void updateBottomBarVisibility() {
        boolean isShowBar = false;
        for (DownloadTask task : tasks) {
            if (task.getDownloadState() != DownloadState.FINISHED) {
                isShowBar = true;
                break;
            }
        }
        if (isShowBar) {
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    public final void openLocalDetail(DownloadTask task) {
        if (task == null) return;
        // createDirectory(task.getId()) gives the same folder that openFinishedTask and
        // confirmDeleteTask check as chapter dir plus task id.
        File taskDir = DownloadDirs.getSubscriptChapterDir(getContext()).createDirectory(task.getId()).getDirectory();
        File file = new File(taskDir, COURSE_DETAIL_FILE);
        String url = "file://" + file.getAbsolutePath();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // A static flag on the protocol class, set before launch so the viewer's page turning runs
        // in offline mode.
        TurnPageProtocol.offlineMode = true;
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Removes any listener already attached to this task before adding a new one, so repeated
     * reloadTasks calls do not stack listeners. Each callback compares the reported fileName with
     * the task id and ignores events for other files.
     */
    public final void observeTask(final DownloadTask task) {
        downloadManager.removeTaskListener(task);
        downloadManager.addListener(task, new DownloadListener() {
            @Override
            public void onStart2(String fileName) {
                if (task.getId().equals(fileName)) {
                    task.setDownloadState(DownloadState.PAUSE);
                }
            }

            @Override
            public void onPause2(String fileName) {
                if (task.getId().equals(fileName)) {
                    task.setDownloadState(DownloadState.INITIALIZE);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, int averageSpeed, String fileName) {
                if (task.getId().equals(fileName)) {
                    task.setDownloadState(DownloadState.DOWNLOADING);
                    // Progress updates only the in-memory task's sizes; persisting them is left to
                    // the manager.
                    task.setFinishedSize(bytesWritten);
                    task.setTotalSize(totalSize);
                }
            }

            @Override
            public void onError(String filePath, String fileName) {
                if (task.getId().equals(fileName)) {
                    task.setDownloadState(DownloadState.FINISHED);
                }
            }

            @Override
            public void onComplete(String fileName) {
            }

            @Override
            public void onCancel(String fileName) {
                if (task.getId().equals(fileName)) {
                    task.setDownloadState(DownloadState.FAILED);
                }
            }
        });

    }

    /**
     * On confirm, it cancels any transfer before deleting the record, then drops the task from the
     * list, deletes its extracted folder, notifies the other download screen through a broadcast,
     * and refreshes the bar and rows. Choosing the negative button changes nothing.
     */
    public final void confirmDeleteTask(final DownloadTask task) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(activity.getString(R.string.common_delete_message));
        dialog.setPositiveButton(activity.getString(R.string.downloadres_chapterDownload_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadManager.cancelTask(task);
                downloadManager.deleteTask(task);
                tasks.remove(task);
                // Same folder that openFinishedTask checks before opening; deleting it stops the
                // task from being opened locally.
                File file = new File(DownloadDirs.getSubscriptChapterDir(getContext()).getDirectory(), task.getId());
                if (file.exists()) {
                    VideoUploadHelper.deleteRecursively(file);
                }
                DownloadCenterFragment.sendRefreshBroadcast(activity);
                updateBottomBarVisibility();
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(activity.getString(R.string.downloadres_no), null).show();
    }

    /**
     * Offered after a failed extraction. Confirming simply calls unzipTask again with the same
     * task.
     */
    public final void showUnzipFailedDialog(final DownloadTask task) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("专题解压失败，请重新点击进行解压！");
        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                unzipTask(task);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null).show();
    }

    /**
     * The listener is set before extraction starts. The non-cancelable dialog is shown from
     * onStart and dismissed on both completion and error. If the zip named after the task id is
     * missing, nothing happens and no dialog appears.
     */
    public final void unzipTask(final DownloadTask task) {
        if (task == null) return;
        ZipUtils zipUtils = new ZipUtils();
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitle("提示");
        dialog.addMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        zipUtils.setListener(new ZipUtils.ZipListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(File[] files) {
                // Images are moved before the page opens, so the page can find them in the images
                // folder.
                processUnzipped(task.getId());
                openLocalDetail(task);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // The failure dialog lets the user retry; the progress dialog is dismissed either
                // way.
                showUnzipFailedDialog(task);
                dialog.dismiss();
            }
        });
        File zipFile = new File(DownloadDirs.getTempChapterDir(getContext()).getDirectory(), task.getId() + ".zip");
        if (zipFile.exists()) {
            // Extracts into the chapter folder, where openFinishedTask looks for the task's
            // folder.
            zipUtils.extractAsync(zipFile, DownloadDirs.getSubscriptChapterDir(getContext()).getDirectory().getAbsolutePath(), "q1w2e3r4", true);
        }
    }


    /**
     * The tracing hooks bracket the handler.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity.finish();
        } else if (id == R.id.llTop) {
            // allStopped true means the bar shows "download all", so a tap starts every unfinished
            // task.
            if (allStopped) {
                for (DownloadTask task : tasks) {
                    // A task is skipped if it is FINISHED or its sizes match a positive total. For
                    // example, total 0 is started, but total 500 with 500 finished is skipped even
                    // if its state is not FINISHED.
                    if (task.getDownloadState() != DownloadState.FINISHED
                            && (task.getTotalSize() <= 0 || task.getFinishedSize() != task.getTotalSize())) {
                        // Failures are caught per task, so one failing start does not stop the
                        // rest of the loop.
                        try {
                            downloadManager.startTask(task);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Re-reads tasks from the manager and re-attaches listeners after the starts.
                reloadTasks();
            } else {
                for (DownloadTask task : tasks) {
                    if (task.getDownloadState() == DownloadState.DOWNLOADING || task.getDownloadState() == DownloadState.INITIALIZE) {
                        // The active task is paused, marked PAUSE in memory and persisted right
                        // away, so the next refreshAllState sees it as stopped.
                        downloadManager.pauseTask(task);
                        task.setDownloadState(DownloadState.PAUSE);
                        downloadManager.updateTask(task);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Recomputes allStopped from the states just changed, which flips the button label.
            refreshAllState();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Request code 0 comes from openLocalDetail. The viewer may return a "taskId" to drop from the
     * list; this removes it only from the shown list, not from the manager. The break ends the
     * loop right after removal, so iteration never continues over the changed list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && data != null) {
            String taskId = data.getStringExtra("taskId");
            if (taskId == null) return;
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if (task.getId().equals(taskId)) {
                    tasks.remove(task);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * On Wi-Fi or when FROM_CHAPTER, it starts at once. On mobile data it starts if the task
     * allows it, and asks first if not. With no network it only shows a toast.
     */
    public void startDownload(final DownloadTask task) {
        if (CommonUtils2.isWifiConnected(activity) || from == FROM_CHAPTER) {
            try {
                downloadManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!CommonUtils2.isWifiConnected(activity) && CommonUtils2.isNetworkAvailable(activity) && task.isAllowDownOnNoWifi()) {
                try {
                    downloadManager.startTask(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!CommonUtils2.isWifiConnected(activity) && !task.isAllowDownOnNoWifi() && CommonUtils2.isNetworkAvailable(activity)) {
                CustomerDialog2 customerDialog = new CustomerDialog2(activity);
                customerDialog.setMessage(R.string.comment_no_wifi_message_without_size).setPositiveButton(activity.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            downloadManager.startTask(task);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Set only after "continue", so a later start of this same task object on
                        // mobile data skips the dialog.
                        task.setAllowDownOnNoWifi(true);
                    }
                }).setNegativeButton(activity.getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (!CommonUtils2.isWifiConnected(activity) && !CommonUtils2.isNetworkAvailable(activity)) {
                CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_networkError)).show();
            }
        }
    }

    public void showAllDownload() {
        allIcon.setBackgroundResource(R.drawable.img_all_download);
        allText.setText(R.string.downloadres_chapterDownload_alldownload);
    }

    public void showAllPause() {
        allIcon.setBackgroundResource(R.drawable.img_all_pause);
        allText.setText(R.string.downloadres_chapterDownload_allpause);
    }

    /**
     * Returns as soon as an active task is found, so the refresh broadcast is sent only when
     * nothing is downloading or initializing. Example: states [FINISHED, DOWNLOADING] give
     * allStopped false, the pause label, and no broadcast.
     */
    public final synchronized void refreshAllState() {
        updateBottomBarVisibility();
        boolean isAllStop = true;
        for (DownloadTask task : tasks) {
            if (task.getDownloadState() == DownloadState.DOWNLOADING || task.getDownloadState() == DownloadState.INITIALIZE) {
                isAllStop = false;
                allStopped = isAllStop;
                updateAllButton();
                return;
            }
        }
        allStopped = isAllStop;
        updateAllButton();
        DownloadCenterFragment.sendRefreshBroadcast(activity);
    }

    // 专题打开之后的各种操作
    public final void openFinishedTask(DownloadTask task) {
        if (task.getDownloadState() == DownloadState.FINISHED) {
            File taskDir = DownloadDirs.getSubscriptChapterDir(getContext()).getDirectory();
            File dirFile = new File(taskDir, task.getId());
            // The zip is looked up by the task's file name in the temp chapter folder.
            File zipFile = new File(DownloadDirs.getTempChapterDir(getContext()).getDirectory(), task.getFileName());
            if (dirFile.exists()) {
                openLocalDetail(task);
            } else if (zipFile.exists()) {
                unzipTask(task);
            } else {
                CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_localnofile)).show();
                // The list entry is matched by id; break ends the loop right after the removal.
                downloadManager.deleteTask(task);
                for (DownloadTask task2 : tasks) {
                    if (task.getId().equals(task2.getId())) {
                        tasks.remove(task2);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (task.getDownloadState() != DownloadState.FINISHED) {
            CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_isdownload)).show();
        }
    }

    /**
     * Scans the task's folder for an entry whose name contains the literal text "images\" and
     * moves it into an images subfolder under the part of its name after that prefix. For example,
     * "images\a.png" becomes images/a.png. Only the first such entry is moved, because the method
     * returns after it.
     */
    public final void processUnzipped(String taskId) {
        File dir = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), taskId);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.contains("images\\")) {
                        String newName = name.substring("images\\".length());
                        moveImage(newName, name, taskId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * allStopped true shows the "download all" icon and label, otherwise the "pause all" ones.
     */
    public final void updateAllButton() {
        if (allStopped) {
            showAllDownload();
        } else {
            showAllPause();
        }
    }


    /**
     * Copies parent/oldName to parent/images/newName in 1024-byte chunks. The source is deleted
     * only after the copy loop ends without an IOException, so a failed copy keeps the original.
     * Both streams are closed in finally, even when opening the output fails.
     */
    public final void moveImage(String newName, String oldName, String parent) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File imageFile = DownloadDirs.getSubscriptDir(getContext()).createDirectory(parent).getDirectory();
            File file = new File(imageFile, oldName);
            if (!file.exists()) return;
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            // The images folder is built from the same parent folder the source is read from.
            File desFileDir = DownloadDirs.getSubscriptDir(getContext()).createDirectory(parent).createDirectory("images").getDirectory();
            File desFile = new File(desFileDir, newName);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(desFile));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, len);
                bufferedOutputStream.flush();
            }
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * PAUSE and FAILED restart through startDownload, which applies the network rules. DOWNLOADING
     * pauses. INITIALIZE restyles the button to "continue" before pausing. Any other state, such
     * as FINISHED, only refreshes the rows.
     */
    public final void updateItemState(View mainView, DownloadState state, DownloadTask task) {
        switch (state) {
            case PAUSE:
                startDownload(task);
                break;
            case FAILED:
                startDownload(task);
                break;
            case DOWNLOADING:
                downloadManager.pauseTask(task);
                break;
            case INITIALIZE:
                // The restyle applies only when the tapped view is a TextView; the pause happens
                // either way.
                if (mainView instanceof TextView) {
                    TextView textView = (TextView) mainView;
                    textView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    textView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                    textView.setTextColor(Color.parseColor("#FF999999"));
                }
                downloadManager.pauseTask(task);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

    }


    public NBSTraceUnit traceUnit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterFragment", container);
        // Inflated with attachToRoot false, so the parent is normally null; the check removes the
        // view from any parent before it is returned.
        contentView = inflater.inflate(R.layout.fragment_downloadcenter_chapteritem, container, false);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // Order matters: views, then data and adapter, then the listeners that use the adapter.
        initView(contentView);
        initData();
        bindListeners();
        View v = contentView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterFragment");
        return v;
    }

    @Override
    public void onPause() {
        // Each lifecycle override only wraps the super call with the tracing hooks.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the tracing session before passing them on.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
