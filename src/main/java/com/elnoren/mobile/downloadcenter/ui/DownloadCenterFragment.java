/*
 * Shows the download center list: it loads download tasks from DownloadManager, folds chapter
 * tasks that share an enclosure into one row, marks fully downloaded tasks finished, and binds the
 * rows to a DownloadCenterAdapter under a storage-capacity line and a bookshelf header. onAttach
 * sets activity, downloadManager and bookmarkStore, and onCreateView then runs initView,
 * setupContent and bindListeners in that order, because the adapter that bindListeners wires up is
 * created in setupContent. Row taps either open a finished single task (unzipping it first if
 * needed, then launching an offline web viewer) or open a chapter screen. Option taps start or
 * pause downloads behind a network check, and delete flows remove records, files and bookmarks. A
 * local ACTION_REFRESH_DATA broadcast reloads the list.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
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
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.bookmark.BookmarkDatabaseHelper;
import app.download.DownloadCenterAdapter;
import app.download.DownloadCenterListener;
import app.storage2.FileUtil;
import app.util4.CommonUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
@NBSInstrumented
public class DownloadCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity saved in onAttach, used for intents, dialogs, toasts and network checks
     * throughout.
     */
    public Activity activity;
    public ListView listView;
    /**
     * Rows shown by the list: refilled by reloadTasks and shrunk in place by the delete paths and
     * onActivityResult, each of which then calls notifyDataSetChanged.
     */
    public ArrayList<DownloadTask> tasks = new ArrayList<>();
    public DownloadCenterAdapter adapter;
    public View contentView;
    public DownloadManager downloadManager;

    public Button leftButton;

    /**
     * Read from the "from" argument in setupContent; the value 1 turns off the adapter's
     * network-status check (setCheckNetStatus receives sourceType != 1).
     */
    public int sourceType;
    public TextView titleView;
    public TextView sizeView;
    /**
     * Bookmark database opened in onAttach; the delete flows remove bookmarks through it,
     * removeBookmarks from a background thread.
     */
    public BookmarkDatabaseHelper bookmarkStore;
    /**
     * 广播接收器，刷新任务列表
     */
    public RefreshFolderReceiver refreshReceiver;
    /**
     * Action shared by sendRefreshBroadcast and registerRefreshReceiver; both go through
     * LocalBroadcastManager, so the broadcast stays inside the app process.
     */
    public static final String ACTION_REFRESH_DATA = "action_broadcast_receiver_refresh_data";
    public View emptyView;
    /**
     * Footer added in addFooter with loading disabled; the scroll listener in bindListeners
     * toggles it.
     */
    public ListFooter footer;
    public NBSTraceUnit traceUnit;
    /**
     * Prefix to which openTaskPage appends the task id to build the viewer's extra URL.
     */
    public static final String COURSE_URL = "https://special.example/mobile/mooc/tocourse/";
    /**
     * Request code for the web viewer started in openTaskPage; a result carrying "taskId" drops
     * that row in onActivityResult.
     */
    public static final int REQUEST_VIEW_TASK = 1;
    public static final int CATE_CHAPTER = 1;
    /**
     * Request code for DownloadCenterEditorActivity; only a RESULT_OK reply with a "select" list
     * deletes tasks.
     */
    public static final int REQUEST_EDIT_TASKS = 2;

    /**
     * Arguments are attached only when data is non-null, so setupContent then leaves sourceType at
     * its default 0.
     */
    public static DownloadCenterFragment newInstance(Bundle data) {
        DownloadCenterFragment fragment = new DownloadCenterFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }


    /**
     * A null activity makes this a no-op; otherwise every registered RefreshFolderReceiver in the
     * process reloads its list.
     */
    public static void sendRefreshBroadcast(Activity activity) {
        //使用LocalBroadcastManager来发送广播。
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(ACTION_REFRESH_DATA);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    //专题开始下载过程
    public final void startDownload(DownloadTask task) {
        try {
            downloadManager.startTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.setAllowDownOnNoWifi(true);
    }

    /**
     * Copies the entry named path in the task's extracted folder to images/pagePath in the same
     * folder, 1024 bytes at a time, and then deletes the source. Both streams are closed in
     * finally, each in its own try so that a failing close does not skip the other.
     */
    public final void relocateImage(String pagePath, String path, String taskId) {
        File targetFolder1 = DownloadDirs.getSubscriptDir(getContext()).createDirectory(taskId).getDirectory();
        File sourceFile = new File(targetFolder1, path);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            boolean fileExist = sourceFile.exists();
            // A missing source is a silent no-op, so moveImageFiles may pass names that have
            // already been moved.
            if (fileExist) {
                bis = new BufferedInputStream(new FileInputStream(sourceFile));
                File targetFolder2 = DownloadDirs.getSubscriptDir(getContext()).createDirectory(taskId).createDirectory("images").getDirectory();
                File targetFile = new File(targetFolder2, pagePath);
                bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = bis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                    bos.flush();
                }
                // Reached only when the whole copy finished without an IOException; on a failed
                // copy the source stays in place.
                sourceFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if ( bos != null ) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //专题章节的打开过程
    public final void openChapter(DownloadTask task) {
        Intent intent = new Intent(activity,DownloadCenterChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("parentId",task.getEnclosure());
        bundle.putInt("cateId",1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //根据enclosure取出该章节下的全部任务，逐个暂停并删除记录、本地文件和书签，再从列表中移除该章节。
    public final void deleteChapterTasks(DownloadTask task) {
        List<DownloadTask> worksTasks = downloadManager.getTasksByEnclosure(task.getEnclosure());
        for (DownloadTask downloadTask : worksTasks) {
            if (downloadTask == null) {
                // 剔除异常数据
                continue;
            }
            // Each member task goes through pause, delete and cancel on the manager, and then its
            // folder under the chapter directory is removed.
            downloadManager.pauseTask(downloadTask);
            downloadManager.deleteTask(downloadTask);
            downloadManager.cancelTask(downloadTask);
            // The directory id is appended to the absolute path after a separator.
            String filePath = DownloadDirs.getSubscriptChapterDir(getContext()).getDirectory().getAbsolutePath() + File.separator + downloadTask.getId();
            File filedir = new File(filePath);
            if (filedir.exists()) {
                VideoUploadHelper.deleteRecursively(filedir);
            }
            // Chapter bookmarks are keyed by the enclosure and the task id joined with no
            // separator, e.g. enclosure "e7" and id "42" give "e742".
            String bookmarkPathId = downloadTask.getEnclosure() + downloadTask.getId();
            bookmarkStore.deleteBookmarkById(bookmarkPathId);
            tasks.remove(task);
        }
    }

    //DownloadState操作
    public final void handleStateChange(View v, DownloadState state, DownloadTask downloadTask) {
        switch (state) {
            case PAUSE:  //开始下载任务
                startDownloadWithNetworkCheck(downloadTask);
                break;
            case FAILED:  //开始下载任务
                startDownloadWithNetworkCheck(downloadTask);
                break;
            case DOWNLOADING:   // 暂停下载任务
                downloadManager.pauseTask(downloadTask);
                break;
            case INITIALIZE:
                // Only a TextView button is restyled; other views still get the pause.
                if (v instanceof TextView) {
                    ((TextView) v).setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    ((TextView) v).setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                    ((TextView) v).setTextColor(Color.parseColor("#FF999999"));
                }
                downloadManager.pauseTask(downloadTask);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    //处理已经完成的task
    public final void openFinishedTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (task.getDownloadState() == DownloadState.FINISHED) {
            File decompressFile = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), task.getId());//解压缩文件夹
            File zipFile = new File(DownloadDirs.getTempSubscriptDir(getContext()).getDirectory(), task.getFileName());
            if (decompressFile.exists()) {//解压缩文件是否存在
                openTaskPage(task);
            } else {
                if (zipFile.exists()) {//zip文件是否存在
                    // 解压缩任务
                    unzipTask(task);
                } else {//文件均不存在，提示并删除该任务
                    CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_localnofile)).show();
                    downloadManager.deleteTask(task);
                    // The loop breaks right after remove, because continuing a for-each over a
                    // list just modified would throw ConcurrentModificationException.
                    for (DownloadTask downloadTask : tasks) {
                        if (task.getId().equals(downloadTask.getId())) {
                            tasks.remove(downloadTask);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_isdownload)).show();
        }
    }

    //删除专题文件
    public final void deleteFileTask(DownloadTask task) {
        downloadManager.pauseTask(task);
        downloadManager.cancelTask(task);
        downloadManager.deleteTask(task);
        tasks.remove(task);
        File filedir = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), task.getId());
        if (filedir.exists()) {
            VideoUploadHelper.deleteRecursively(filedir);
        }
        removeBookmarks(task);
        MyAndFriendsSubDataFragment.sendRefreshBroadcast(activity);
    }

    //合并同文件章节(series)
    public final List<DownloadTask> mergeChapterTasks(List<DownloadTask> temps) {
        List<DownloadTask> chapterTasks = new ArrayList<>();
        boolean include = false;
        for (int i = 0; i < temps.size(); i++) {
            DownloadTask task = temps.get(i);
            if (task.getCateId() == 1) {
                // Reset for every chapter task, so each one is checked only against the rows
                // collected so far.
                include = false;
                for (DownloadTask chapterTask : chapterTasks) {
                    if (chapterTask.getEnclosure().equals(task.getEnclosure())) {
                        include = true;
                    }
                }
                // Chapter tasks (cateId 1) sharing an enclosure collapse into the first one seen:
                // sum counts members, count counts finished members, and totalSize accumulates
                // totalSize. Example: three tasks of 10 MB each, two finished, yield sum 3,
                // count 2 and totalSize of the first task plus 20 MB.
                if (include == true) {
                    for (DownloadTask chapterTask : chapterTasks) {
                        //判断enclosure是否相等
                        if (task.getEnclosure().equals(chapterTask.getEnclosure())) {
                            chapterTask.setSum(chapterTask.getSum() + 1);//回写该章节的series
                            if (task.getDownloadState() == DownloadState.FINISHED) {
                                chapterTask.setCount(chapterTask.getCount() + 1);//更新该章节series下完成的个数
                            }
                            // The first task's own totalSize is kept as the starting value, and
                            // only the totalSize of later members is added to it.
                            chapterTask.setTotalSize(chapterTask.getTotalSize() + task.getTotalSize());
                            temps.remove(task);
                            // Steps back after removal so the element that slid into index i is
                            // not skipped, e.g. in [A(e1), B(e1), C(e2)], removing B at i=1 makes
                            // C the next one visited.
                            i--;
                            break;
                        }
                    }
                } else {
                    // First member of its enclosure: it starts the counters that later members add
                    // to.
                    task.setSum(1);//sum设置为1
                    if (task.getDownloadState() == DownloadState.FINISHED) {
                        task.setCount(1);//计数为1
                    }
                    chapterTasks.add(task);//将章节按文件夹归类
                }
            }
        }
        return temps;
    }
    //移除与该任务相关的书签
    public final void removeBookmarks(final DownloadTask task) {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                List<Bookmark> bookmarkList = bookmarkStore.getAllBookmarks();
                if (bookmarkList != null) {
                    for (Bookmark bookmark : bookmarkList) {
                        if (bookmark.getId().contains(task.getId())) {
                            bookmarkStore.deleteBookmarkById(bookmark.getId());
                        }
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }
    //将已下载完毕的任务标记为完成
    public final List<DownloadTask> markFinishedTasks(List<DownloadTask> temps) {
        List<DownloadTask> tempTask = new ArrayList<DownloadTask>();
        for (int i = 0; i < temps.size(); i++) {
            DownloadTask task = temps.get(i);
            if (task.getTotalSize() > 0 && task.getFinishedSize() == task.getTotalSize()) {
                task.setDownloadState(DownloadState.FINISHED);//将任务列表状态改为完成
                downloadManager.updateTask(task);//保存任务状态
            }
            tempTask.add(task);
        }
        return tempTask;
    }
    //重新加载
    public final void reloadTasks() {
        tasks.clear();
        List<DownloadTask> allTasks = downloadManager.getAllTasks();
        if (allTasks != null && !allTasks.isEmpty()) {
            // Reversing before merging also decides which member of each enclosure becomes its
            // row, since mergeChapterTasks keeps the first one it meets.
            Collections.reverse(allTasks); //reverse(array)，可将这个数组中的对象按照倒序存储在这个数组中。
            List<DownloadTask> temps = mergeChapterTasks(allTasks);//合并同文件章节(series下)
            temps = markFinishedTasks(temps);
            tasks.addAll(temps);
            adapter.notifyDataSetChanged();//任务列表刷新。
        }
        if (allTasks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    //获取存储容量
    public final String buildCapacityText() {
        String capacityText = getString(R.string.downloadcenter_Capacity);
        String freeCapacityText = getString(R.string.downloadcenter_Available);//可用容量
        long available = StorageUtils.getAvailableStorage(getContext());
        long totalSpace = StorageUtils.getTotalStorage(getContext());
        String freeSpace;
        String totalSize;
        if (available != -1) {
            freeSpace = StorageUtils.formatFileSize(available);
        } else {
            freeSpace = "未知";
        }
        if (totalSpace != -1) {
            totalSize = StorageUtils.formatFileSize(totalSpace);
        } else {
            totalSize = "未知";
        }
        capacityText = capacityText + ":" + totalSize + "/" + freeCapacityText + ":" + freeSpace;
        return capacityText;
    }
    //编辑
    public final void openEditor(){
        Intent intent = new Intent(getActivity(), DownloadCenterEditorActivity.class);
        // 准备要传递的ArrayList数据
        Bundle bundle = new Bundle();
        // 将ArrayList数据放入Bundle对象中
        bundle.putParcelableArrayList("lists", tasks);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_TASKS);
    }

    /**
     * Needs initView to have run first, because it writes to titleView and sizeView and sets the
     * adapter on listView. It creates the adapter that bindListeners later wires up, and then does
     * the first load.
     */
    public final void setupContent() {

        Bundle args = getArguments();
        if (args != null) {
            sourceType = args.getInt("from");
        }
        titleView.setText(activity.getResources().getString(R.string.downloadcenter_title));
        String capacity = buildCapacityText();
        sizeView.setText(capacity);
        adapter = new DownloadCenterAdapter(activity, tasks);
        adapter.setCheckNetStatus(sourceType != 1);
        listView.setAdapter(adapter);
        reloadTasks();
    }

    /**
     * Loading starts disabled; the scroll listener re-enables it once the list is taller than the
     * screen.
     */
    public final void addFooter() {
        footer = new ListFooter(activity);
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
    }

    /**
     * Sends adapter callbacks to the fragment: option tap to handleStateChange, row tap to
     * onTaskClick, delete to confirmDelete, long press to openEditor. It also registers the
     * refresh receiver, so calling it again replaces that receiver rather than adding a second
     * one.
     */
    public final void bindListeners() {
        leftButton.setOnClickListener(this);
        adapter.setListener(new DownloadCenterListener() {
            @Override
            public void onOptionClick(View v, DownloadTask task) {
                DownloadState state = task.getDownloadState();
                handleStateChange(v, state, task);
            }

            @Override
            public void onItemClick(View v, DownloadTask task) {
                onTaskClick(task);
            }

            @Override
            public void onDeleteClick(View v, DownloadTask task) {
                confirmDelete(task);
            }

            @Override
            public void onItemLongClick(View v, DownloadTask task) {
                openEditor();
            }
        });
        registerRefreshReceiver();
        //监听ListView是否滑动
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //footer状态为2时，根据列表是否超出一屏决定是否启用加载
                if (footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showEndState();
                    } else
                        footer.setLoadEnable(false);
                }
            }
        });
    }


    //根据task信息打开本地专题
    public final void openTaskPage(DownloadTask task) {
        if (task == null) {
            return;
        }
        boolean fileNotExist = checkLocalFileMissing(task.getId());  //检查本地的文件。
        if (fileNotExist) {
            return;
        }
        String localUrl = "file://" + new File(DownloadDirs.getSubscriptDir(getContext()).createDirectory(task.getId()).getDirectory(), "index.html").getAbsolutePath();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        params.setUrl(localUrl);
        params.setUseClientTool(1);
        params.setIsOffline(1);
        params.setExtraUrl(COURSE_URL + task.getId());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // The static offlineMode on TurnPageProtocol is reset before every launch, so earlier
        // viewer sessions do not carry their value into this one.
        TurnPageProtocol.offlineMode = false;
        activity.startActivityForResult(intent, REQUEST_VIEW_TASK);

        RecentManager.getInstance().recordDownloadTask(ContextHelper.getContext(), task);
    }

    /**
     * Looks up the title bar views and list, then adds the bookshelf header and the footer. Both
     * are added before setupContent calls setAdapter, which older ListView versions require for
     * header and footer views.
     */
    public final void initView(View contentView) {
        contentView.findViewById(R.id.titleBar).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        sizeView = (TextView) contentView.findViewById(R.id.tvSize);
        listView = (ListView) contentView.findViewById(R.id.listview);
        emptyView = contentView.findViewById(R.id.showEmpty);
        LabelHeader header = new LabelHeader(getActivity());
        header.setIcon(R.drawable.ic_book_shelf);
        header.setLabel(getString(R.string.downloadcenter_bookmark));
        header.showRightArrow();
        header.setLabelTextColor(0xFF333333);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(activity, BookshelfActivity.class);
                intent.putExtra("title", getString(R.string.downloadcenter_bookmark));
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.addHeaderView(header);
        addFooter();
    }

    /**
     * Any earlier receiver is unregistered first, so a second onCreateView on the same fragment
     * instance does not leave two receivers each reloading the list.
     */
    public final void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_DATA);
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshFolderReceiver();
        // The receiver is registered in bindListeners, which onCreateView calls, and it is
        // unregistered before a new one is registered and in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    //数据更新接受器
    public class RefreshFolderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                reloadTasks();
            }
        }
    }

    /**
     * Asks before downloading more than 5 * 1024 * 1024 = 5,242,880 bytes off Wi-Fi; e.g. a 6 MB
     * task shows the dialog, while a 3 MB task starts at once. Declining only dismisses the
     * dialog. A detached fragment does nothing.
     */
    public final void confirmLargeDownload(final DownloadTask task) {
        if (!isAdded()) {
            return;
        }
        long totalSize = task.getTotalSize();
        if (totalSize > 5 * 1024 * 1024) {
            String message = String.format(getString(R.string.comment_no_wifi_message), FileUtil.formatSize(totalSize));
            new CustomerDialog2(activity).setMessage(
                    message
            ).setPositiveButton(activity.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload(task);
                }
            }).setNegativeButton(activity.getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            startDownload(task);
        }
    }


    /**
     * After confirmation, cateId 0 deletes a single task and cateId 1 deletes a whole chapter
     * group; any other cateId deletes nothing, but the empty view and the list are still
     * refreshed.
     */
    public final void confirmDelete(final DownloadTask task) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(activity.getString(R.string.downloadres_chapterDownload_isDeleteItem));
        dialog.setPositiveButton(activity.getString(R.string.downloadres_chapterDownload_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (task.getCateId() == 0) {
                    deleteFileTask(task);
                } else if (task.getCateId() == 1) {
                    deleteChapterTasks(task);
                }
                if (tasks.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(activity.getString(R.string.downloadres_no), null).show();
    }


    /**
     * Choosing OK retries unzipTask with the same task; cancel just closes the dialog.
     */
    public final void showUnzipFailedDialog(final DownloadTask task) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("专题解压失败，请重新点击进行解压！");
        dialog.setPositiveButton(getString(R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unzipTask(task);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null)
                .show();
    }

    /**
     * Returns at once if the first row is visible. If the last visible position is beyond 10, it
     * jumps to position 10 first so the smooth scroll back to 0 stays short, e.g. last 50 jumps to
     * 10 and then glides up. The scroll is posted 20 ms later, after that jump.
     */
    public final void scrollToTop() {
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();
        if (first == 0) {
            return;
        }
        if (last > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                listView.smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20);
    }

    //解压缩相应任务
    public final void unzipTask(final DownloadTask task) {
        if (task == null) {
            return;
        }
        final ZipUtils zipUtils = new ZipUtils();
        final CustomerDialog dialog = new CustomerDialog(activity);

        /**
         * 压缩文件路径
         */
        final String ZIPFILE = task.getFilePath() + File.separator + task.getId() + ".zip";
        dialog.setTitle("提示");
        dialog.addMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        zipUtils.setListener(new ZipUtils.ZipListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int percentDone) {

            }

            @Override
            public void onComplete(File[] file) {
                // The listener may fire after the fragment is detached, when getContext and the
                // activity fields must not be used for file moves or navigation.
                if (!isAdded()) {
                    return;
                }
                moveImageFiles(task.getId());
                openTaskPage(task);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                showUnzipFailedDialog(task);
                dialog.dismiss();
            }

        });
        File zipFile = new File(ZIPFILE);
        if (zipFile.exists()) {/**解压缩**/
            zipUtils.extractAsync(zipFile, DownloadDirs.getSubscriptDir(getContext()).getDirectory().getAbsolutePath(), "YOUR_ZIP_PASSWORD", true);
        }
    }


    /**
     * From the viewer, the first row whose id matches "taskId" is removed whatever the result
     * code; the loop stops right after the removal. From the editor, each returned task is deleted
     * by its cateId, and the empty view and the list are refreshed after each one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIEW_TASK) {
            if (data != null) {
                String taskId = data.getStringExtra("taskId");
                if (taskId == null) {
                    return;
                }
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);
                    if (task.getId().equals(taskId)) {
                        tasks.remove(task);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_TASKS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<DownloadTask> returnTask = data.getParcelableArrayListExtra("select");
                //根据返回的任务选择是否删除，进而更新tasks集合。
                if (returnTask != null){
                    if (!returnTask.isEmpty()){
                        for (DownloadTask task : returnTask) {
                            if (task.getCateId() == 0) {
                                deleteFileTask(task);
                            } else if (task.getCateId() == 1) {
                                deleteChapterTasks(task);
                            }
                            if (tasks.isEmpty()){
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                emptyView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }



    /**
     * Sets the three dependencies that every other method uses; the lifecycle runs this before
     * onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        downloadManager = DownloadManager.getInstance(activity);
        bookmarkStore = new BookmarkDatabaseHelper(activity);
    }

    /**
     * The left button finishes the host activity and a tap on the title bar scrolls the list to
     * the top. The instrumentation enter and exit calls wrap both branches.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity.finish();
        } else if (id == R.id.titleBar) {
            scrollToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Tracing starts before super.onCreate so that the fragment's creation is inside the trace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment", container);
        contentView = inflater.inflate(R.layout.fragment_downloadcenter, container, false);
        ViewGroup viewGroup = (ViewGroup) contentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(contentView);
        }
        initView(contentView);
        setupContent();
        bindListeners();
        View view = contentView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
        return view;
    }


    /**
     * Pairs with registerRefreshReceiver so the local broadcast manager does not keep a receiver
     * of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    /**
     * This and the following lifecycle overrides only add session-tracing calls around the
     * superclass behavior.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    //文件下载：
    public void startDownloadWithNetworkCheck(final DownloadTask task) {
        if (CommonUtils2.isWifiConnected(activity)) {
            try {
                downloadManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!CommonUtils2.isWifiConnected(activity) && CommonUtils2.isNetworkAvailable(activity) && task.isAllowDownOnNoWifi()) {
            try {
                downloadManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!CommonUtils2.isWifiConnected(activity) && !task.isAllowDownOnNoWifi() && CommonUtils2.isNetworkAvailable(activity)) {
            confirmLargeDownload(task);
        } else if (!CommonUtils2.isWifiConnected(activity) && !CommonUtils2.isNetworkAvailable(activity)) {
            CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_networkError)).show();
        }
    }

    /**
     * 点击任务，根据不同任务类型执行不同的操作
     */
    public final void onTaskClick(DownloadTask task) {
        if (task.getCateId() == 0) {
            openFinishedTask(task);
        } else if (task.getCateId() == 1) {
            openChapter(task);
        }
    }

    /**
     * Returns true when <subscript dir>/<taskId>/index.html is missing. In that case it also shows
     * a toast and deletes both the extracted folder and the temp zip <taskId>.zip, so the next
     * attempt does not find partial leftovers.
     */
    public final boolean checkLocalFileMissing(String taskId) {//检查本地的文件。
        String startFile = new File(DownloadDirs.getSubscriptDir(getContext()).createDirectory(taskId).getDirectory(), "index.html").getAbsolutePath();
        String unzippedFile = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), taskId).getAbsolutePath();
        String zippedFile = new File(DownloadDirs.getTempSubscriptDir(getContext()).getDirectory(), taskId + ".zip").getAbsolutePath();

        File file = new File(startFile);
        if (!file.exists()) {
            CxToast.makeText(activity, activity.getString(R.string.downloadres_localfilenotexists)).show();
            File unzipped = new File(unzippedFile);
            File zipped = new File(zippedFile);
            if (unzipped.exists()) {
                VideoUploadHelper.deleteRecursively(unzipped);
            }
            if (zipped.exists()) {
                //删除其他文件
                VideoUploadHelper.deleteRecursively(zipped);
            }
            return true;
        }
        return false;
    }


    /**
     * Runs after each unzip. listFiles returns null for an unreadable folder, which the check
     * skips. Only names containing the "images\" prefix are passed to relocateImage, one entry at
     * a time.
     */
    public final void moveImageFiles(String taskId) {
        File unzippedFile = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), taskId);
        if (unzippedFile.exists()) {
            File[] files = unzippedFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.contains("images\\")) {
                        // Entry names such as "images\foo.png" are flat files whose name holds a
                        // backslash; substring(7) drops the 7-char "images\" prefix, so
                        // "images\foo.png" yields "foo.png". Every such entry is moved per unzip.
                        String pagePath = name.substring(7);
                        relocateImage(pagePath, name, taskId);
                    }
                }
            }
        }
    }
}
