/*
 * Shows a downloaded resource in the web viewer and lets the user delete its local copy after a
 * confirmation dialog. The deletion works out the book's local directory from the page URL,
 * removes that directory and its temp zip, and cancels and deletes the matching download task. It
 * then broadcasts refreshes, returns the book name to the caller and closes the host activity.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;

import java.io.File;

/**
 * 已下载资源的网页查看页，可删除本地的下载内容
 */
public class WebAppViewerForDownloadResFragment extends WebAppViewerFragment {


    /**
     * Fetched in onLayoutReady, so it is only set once the layout is ready;
     * importDownloadedResource needs it.
     */
    public DownloadManager downloadTaskManager;

    public static WebAppViewerForDownloadResFragment newInstance5(WebViewerParams viewerParams) {
        WebAppViewerForDownloadResFragment fragment = new WebAppViewerForDownloadResFragment();
        attachParams(fragment, viewerParams);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_webapp_downloadres;
    }

    @Override
    public void onLayoutReady(View v) {
        downloadTaskManager = DownloadManager.getInstance(hostActivity);
    }

    /**
     * If the URL is null or has no marker, this returns without deleting anything and leaves the
     * activity open. If the directory is missing, the activity still finishes but sets no result.
     */
    public final void importDownloadedResource() {
        String bookPath = viewerParams.getUrl();
        if (bookPath == null) return;
        int pos;
        // The static offline flag comes first: in offline mode only "/course_detail.html" is
        // searched, even if the URL also contains "index".
        if (TurnPageProtocol.offlineMode) {
            pos = bookPath.indexOf("/course_detail.html");
        } else if (bookPath.contains("index")) {
            pos = bookPath.indexOf("/index.html");
        } else {
            pos = bookPath.indexOf("/chapters");
        }
        // The URL can contain "index" and still not contain "/index.html", so pos may be -1 here.
        if (pos == -1) return;
        // 跳过 url 前缀，取本地目录路径
        bookPath = bookPath.substring(8, pos);
        File bookDir = new File(bookPath);
        String bookName = bookDir.getName();
        // The zip sits in a "temp" folder next to the book directory. For example, bookDir
        // "/a/b/book" gives "/a/b/temp/book.zip".
        String zipPath = bookDir.getParent() + File.separator + "temp" + File.separator + bookName + ".zip";
        if (bookDir.exists()) {
            VideoUploadHelper.deleteRecursively(bookDir);
            File f = new File(zipPath);
            if (f.exists()) {
                VideoUploadHelper.deleteRecursively(f);
            }
            // Only the book name is filled in; the other fields are null or 0.
            DownloadTask task = new DownloadTask(bookName, null, null, null,
                    null, null, 0);
            downloadTaskManager.cancelTask(task);
            downloadTaskManager.deleteTask(task);
            MyAndFriendsSubDataFragment.sendFolderRefreshBroadcast(hostActivity);
            DownloadCenterFragment.sendRefreshBroadcast(hostActivity);
            Intent intent = new Intent();
            // The caller reads "taskId" (the book directory name) to tell which download was
            // removed.
            intent.putExtra("taskId", bookName);
            hostActivity.setResult(Activity.RESULT_OK, intent);
        }
        hostActivity.finish();
    }

    @Override
    public boolean onBackPressed() {
        this.getActivity().finish();
        // Returns true so the caller treats the back press as handled.
        toggleCloseAction(canPopHistory());
        return true;
    }

    public void showDeleteDialog() {
        final CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setTitle("提示");
        dialog.addMessage("真的要删除已下载的专题吗?");
        // The confirm button runs the deletion; the cancel button has no listener of its own.
        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                importDownloadedResource();
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null).show();
    }

}
