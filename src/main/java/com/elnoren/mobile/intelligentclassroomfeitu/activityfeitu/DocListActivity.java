/*
 * Lists the device's documents and casts a chosen one to a receiver. onCreate binds the views,
 * registers messageHandler with HandlerManager and checks storage permission. Once permission is
 * granted, loadDocuments scans on a new thread through MediaQueryUtils, and messages 4397 and 4398
 * show a loading dialog, then refresh the list from ScreenCastNotifier.sessions. A click passes
 * three time gates before openDocument asks MirrorController to send the file. messageHandler
 * turns the other result codes into toasts, dismisses the dialog and, for some codes, finishes the
 * activity. The static helpers at the end forward to instance methods.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.common.BaseFeituActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.LoadingDialog;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.MediaQueryUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.torsavel.mobile.base.ActivityHandler;
import com.torsavel.mobile.base.HandlerManager;

import adapters.DocumentAdapter;

import app.state.LockedFlag;

import app.mirror.control.MirrorController;

import media.info.DocumentItem;

import mirror.ScreenCastNotifier;

import java.util.List;

/**
 * 文档列表
 */
@NBSInstrumented
public class DocListActivity extends BaseFeituActivity implements DocumentAdapter.OnDocumentClickListener {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both storage permissions are requested together. requestStoragePermission checks only the
     * write permission, and the result handler looks only at the first entry, the read permission.
     */
    public static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created on first use by showLoadingDialog and reused for scanning, loading and every later
     * message.
     */
    public LoadingDialog loadingDialog;
    public ListView documentListView;
    public DocumentAdapter documentAdapter;
    public LinearLayout documentEmptyView;
    public TextView retryView;
    /**
     * Set on each accepted click.
     */
    public DocumentItem selectedDocument;
    public LinearLayout emptyListView;
    public TextView emptyFileHintView;
    /**
     * Set by the permission check or the permission result. updateListVisibility reads it to
     * choose between the retry view and the list.
     */
    public boolean hasStoragePermission;
    /**
     * Path of the last document passed to openDocument.
     */
    public String currentDocPath;
    public String TAG = "DocumentsListActivity";
    /**
     * Time of the last click that passed both click gates. A new open needs at least 2000 ms after
     * it.
     */
    public long lastOpenTime = 0; //防止重复打开
    public long clickTime = 0;

    /**
     * Time of the last click that passed the 500 ms gate. Clicks dropped by that gate do not
     * update it, so a burst of taps never moves the window forward.
     */
    public long lastClickTime = 0; //防止狂点列表条目,每次点击与上一次时间小于500毫秒就不处理
    public long lastRawClickTime = 0;
    public NBSTraceUnit _nbs_trace;

    /**
     * lastLoadTime and loadTime form a separate 1000 ms gate inside openDocument.
     */
    public long lastLoadTime = 0;
    public long loadTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feitu_doc_list);
        // Views are bound before the permission request, because a permission that is already
        // granted starts a scan at once, and that scan ends in refreshList using these views.
        bindViews();
        // messageHandler is registered before any scan starts, so the 4397 broadcast sent by
        // loadDocuments can find it.
        HandlerManager.getInstance().register(HandlerManager.getInstance().registerCallerClass(2), messageHandler);
        requestStoragePermission();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDocumentClick(DocumentItem document) {
        //准备打开文档
        Log.e(TAG, "click touping...,path=" + document.path);
        // Example with the open-gate time at 0: a click at t=0 opens. A click at 300 is dropped by
        // the 500 ms gate. A click at 800 passes it and sets lastClickTime to 800, but is dropped
        // because it is under 2000 ms since the open. A click at 2100 passes both gates and opens
        // again.
        lastRawClickTime = System.currentTimeMillis();
        if (lastRawClickTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = lastRawClickTime;
        clickTime = System.currentTimeMillis();
        if (clickTime - lastOpenTime < 2000) {
            Log.e(TAG, "-----你点击过快-----,space_time=" + (clickTime - lastOpenTime));
            return;
        }
        lastOpenTime = clickTime;
        selectedDocument = document;
        openDocument(document);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 关闭loading
     */
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden. The message is
        // cleared so a later show cannot keep stale text.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(null);
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns early whenever updateListVisibility shows an empty or no-permission state. The
     * adapter is created on the first non-empty refresh and only fed new data after that.
     */
    public final void refreshList() {
        if (!updateListVisibility()) {
            return;
        }
        if (documentAdapter == null) {
            // The list is read from ScreenCastNotifier.sessions, the shared collection that the
            // scan fills.
            List<DocumentItem> documentItems = ScreenCastNotifier.sessions;
            documentAdapter = new DocumentAdapter(this, documentItems);
            documentAdapter.setListener(this);
            documentListView.setAdapter(documentAdapter);
        } else {
            documentAdapter.setDocuments(ScreenCastNotifier.sessions);
        }
    }

    public final void bindViews() {
        documentEmptyView = ((LinearLayout) findViewById(R.id.document_list_empty_view));
        emptyListView = ((LinearLayout) findViewById(R.id.list_empty_view));
        retryView = ((TextView) findViewById(R.id.list_retry));
        emptyFileHintView = ((TextView) findViewById(R.id.empty_file_hint_view));
        // Retry asks for the permission again and, once it is granted, rescans.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                requestStoragePermission();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        documentListView = ((ListView) findViewById(R.id.sticky_listview_document_list));
        documentListView.setFastScrollAlwaysVisible(false);

        findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Returns without a dialog or refresh when external storage is not mounted, so the list keeps
     * whatever state it had.
     */
    public final void loadDocuments(final Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // 4397 is broadcast through HandlerManager, and messageHandler's 4397 case shows the
        // scanning dialog.
        HandlerManager.getInstance().broadcastEmptyMessage(4397);
        Thread thread = new Thread() {
            @Override
            public void run() {
                MediaQueryUtils.queryDocuments(context);
                // The worker thread only queries. The dialog dismissal and list refresh run in
                // messageHandler's 4398 case, not on this thread.
                messageHandler.sendEmptyMessage(4398);
            }
        };
        thread.start();
    }

    /**
     * Chooses one of three layouts and returns true only for the list layout. Without permission
     * it shows the retry view. With permission but a null or empty session list it shows the "no
     * documents" hint. Otherwise it shows the list.
     */
    public final boolean updateListVisibility() {
        if (!hasStoragePermission) {
            documentListView.setVisibility(View.GONE);
            documentEmptyView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.VISIBLE);
            emptyListView.setVisibility(View.GONE);
            return false;
        } else {
            List<DocumentItem> documentItems = ScreenCastNotifier.sessions;
            if (documentItems != null && documentItems.size() > 0) {
                documentEmptyView.setVisibility(View.GONE);
                documentListView.setVisibility(View.VISIBLE);
                return true;
            } else {
                documentListView.setVisibility(View.GONE);
                documentEmptyView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                emptyListView.setVisibility(View.VISIBLE);
                emptyFileHintView.setText("暂无文档");
                return false;
            }
        }
    }

    /**
     * Results come in as int codes. Every case except 4397 and 4301 dismisses the loading dialog.
     * Cases 4228, 4233, 4216 and 4256 also finish the activity, and the rest leave the list open
     * for another try.
     */
    public ActivityHandler messageHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            super.handleMessage(msg, what);
            switch (what) {
                case 4397:
                    // The dialog message is set from the scanning string resource, and the dialog
                    // is created if it does not exist yet.
                    showLoadingDialog(R.string.doc_scanning);//提示正在扫描文档
                    break;
                case 4398: //提示扫描结束
                    dismissLoadingDialog();
                    refreshList();//刷新数据
                    break;
                case 4399:
                    // Sent after a denied permission. The toast is followed by
                    // updateListVisibility, which shows the retry view.
                    showNoWritePermissionToast(DocListActivity.this, "没有读写权限");
                    dismissLoadingDialog();
                    updateListVisibility();
                    break;
                case 4228: //解析文档失败
                    dismissLoadingDialog();
                    showParseError(DocListActivity.this, "接收端解析文档异常");
                    DocListActivity.this.finish();
                    break;
                case 4229:
                    //接收端处于锁定模式，不允许抢占
                    dismissLoadingDialog();
                    showLockedModeToast(DocListActivity.this, "当前接收端处于锁定模式，不允许抢占");
                    break;
                case 4230:
                    //当前主投屏器正在投屏，不允许抢占
                    dismissLoadingDialog();
                    showBusyToast(DocListActivity.this, "当前主投屏器正在投屏，不允许抢占");
                    break;
                case 4233:
                    dismissLoadingDialog();
                    showCannotWriteFile(DocListActivity.this, "接收端无法写入文件");
                    DocListActivity.this.finish();
                    break;
                case 4232:
                    //存储空间不足
                    dismissLoadingDialog();
                    showStorageFull(DocListActivity.this, "接收端存储空间不足");
                    break;
                case 4216:
                    dismissLoadingDialog();
                    showWpsNotInstalled(DocListActivity.this, "接收端未安装WPS");
                    //接收端WPS安装完成之后再重试，直接退出
                    DocListActivity.this.finish();
                    break;
                case 4215:
                    dismissLoadingDialog();
                    showCastSuccess(DocListActivity.this, "文档投屏成功！");
                    break;
                case 4301:
                    // Unlike the other error cases, 4301 does not dismiss the loading
                    // dialog.
                    showFileNameTooLong(DocListActivity.this, "文件名字超出128个汉字或者256字符");
                    break;
                case 4256:
                    dismissLoadingDialog();
                    // Concatenating with "" turns the message object into text; a null obj shows
                    // as "null".
                    showDocError(DocListActivity.this, msg.obj + "");
                    DocListActivity.this.finish();
                    break;
                case 4098: //接收端无响应
                    dismissLoadingDialog();
                    showNoResponseToast(DocListActivity.this, "接收端未响应");
                    // Sets LockedFlag to 1 and wakes one thread waiting on that object. notify
                    // must be called while holding the object's monitor, hence the synchronized
                    // block.
                    synchronized (LockedFlag.getInstance()) {
                        LockedFlag.getInstance().setValue(1);
                        LockedFlag.getInstance().notify();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops any call within 1000 ms of the last accepted one. Otherwise it records the path, shows
     * the loading dialog and hands path, size and modification time to MirrorController. The
     * dialog stays up until a result code from messageHandler dismisses it.
     */
    public final void openDocument(DocumentItem document) {
        loadTime = System.currentTimeMillis();
        if (loadTime - lastLoadTime < 1000) {
            return;
        }
        lastLoadTime = loadTime;
        currentDocPath = document.path;
        showLoadingDialog(R.string.loading);
        //发送画面
        MirrorController.getInstance().startTffDocument2(document.path, document.size, document.modifiedTime);
    }

    /**
     * Reuses a single dialog, so repeated calls only change its message.
     */
    public void showLoadingDialog(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessageRes(resId);
        loadingDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which happens when the request is cancelled, counts as a denial.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                Log.e(TAG, "获得权限，继续对应的操作");
                hasStoragePermission = true;
                loadDocuments(getApplicationContext());
            } else {
                // Permission denied
                Log.e(TAG, "未能获得权限，取消该操作但不要让应用退出");
                hasStoragePermission = false;
                // A denial does not close the activity. The 4399 message shows a toast and the
                // retry view instead.
                messageHandler.sendEmptyMessage(4399);
            }
        }
    }

    public void requestStoragePermission() {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write permission the system prompt is shown, and scanning waits for
        // onRequestPermissionsResult. With it, the scan starts at once.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "We don't have permission so prompt the user");
            hasStoragePermission = false;
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS,
                    PERMISSION_REQUEST_CODE
            );
        } else {
            Log.e(TAG, "We have permission so try again");
            hasStoragePermission = true;
            loadDocuments(getApplicationContext());
        }
    }

    /**
     * Each show helper below only forwards its text to showToast; the different names keep the
     * call sites in messageHandler readable.
     */
    public static void showLockedModeToast(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showStorageFull(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showWpsNotInstalled(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showCastSuccess(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showBusyToast(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showCannotWriteFile(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showParseError(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showFileNameTooLong(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showNoResponseToast(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    /**
     * Static access to the refresh, visibility and handler members for callers that hold the
     * activity as an argument.
     */
    public static void refreshDocList(DocListActivity activity) {
        activity.refreshList();
    }

    public static boolean updateListVisibilityStatic(DocListActivity activity) {
        return activity.updateListVisibility();
    }

    public static void showNoWritePermissionToast(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showDocError(DocListActivity activity, String text) {
        activity.showToast(text);
    }

    public static ActivityHandler getMessageHandler(DocListActivity activity) {
        return activity.messageHandler;
    }
}
