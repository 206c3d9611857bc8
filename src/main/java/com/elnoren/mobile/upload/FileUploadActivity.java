/*
 * Shows a paged history of uploaded files of one type, book or audio, loaded by UploadListTask
 * from a URL built from the upload type and page number, and lets the user start a new upload
 * through a scan popup. Each load adds its rows one at a time through
 * TaskCallback.onUpdateProgress. Its final result goes through handler to UploadProgressHandler,
 * which writes pageIndex, totalPages and hasMore back into this activity, and onScroll reads those
 * fields to fetch the next page. A local upload-changed broadcast, or a RESULT_OK return for
 * REQ_REFRESH, reloads page one. onCreate must call initViews before initListView, because
 * initListView uses the views and uploadType that initViews sets.
 */
package com.elnoren.mobile.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.ImportScanPopup;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import com.android.common.utils.NetworkUtils;
import app.file.AppDirectories;
import uploadcache.UploadDao;
import uploadservice.UploadActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@NBSInstrumented
public class FileUploadActivity extends DefaultFragmentActivity
        implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Request code; a RESULT_OK result returned for it makes onActivityResult call
     * reloadFirstPage.
     */
    public static final int REQ_REFRESH = 0xff01;
    /**
     * Since offset is 0, onScroll pages only once the list holds more than two items, footer
     * included.
     */
    public final int offset = 0;
    /**
     * Rows per server page; UploadProgressHandler divides totalCount by this to get totalPages.
     */
    public int pageSize = 10;
    public View topView;
    /**
     * Popup opened by either upload button; finish and PopupDismissListener both cancel its scan.
     */
    public ImportScanPopup uploadPopup;
    public Context context = this;
    public TextView titleView = null;
    public ListView recordListView;
    public ImageView backButton = null;
    public TextView tipView;
    public Button uploadButton;
    public Button noContentUploadButton;
    public LinearLayout uploadingLayout;
    public LayoutInflater layoutInflater;
    public View footerView;
    public RelativeLayout moreWaitLayout;
    public UploadRecordAdapter recordAdapter;
    public UploadDao uploadDbHelper;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    /**
     * Receives each finished load's result as message 0, and UploadProgressHandler updates the
     * paging fields from it. It is built during field initialisation on the main thread, so it
     * uses the main looper.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new UploadProgressHandler(this);

    /**
     * Set in each task's onPreExecute and cleared in onPostExecute; onScroll starts no further
     * page while it is true.
     */
    public boolean isLoading = false;
    /**
     * Only UploadProgressHandler sets this, so it stays false and no paging happens until the
     * first result has been handled.
     */
    public boolean hasMore = false;
    /**
     * 1-based page put into the request URL. loadNextPage increments it before loading, and the
     * handler then overwrites it with the page the server reports.
     */
    public int pageIndex = 1;
    public int totalPages = 0;
    public int totalCount;

    public UploadReceiver uploadReceiver;
    public GestureRelativeLayout gestureLayout;
    public GestureDetector gestureDetector;
    public View loadingView;
    public View contentView;
    public View noContentView;

    public int uploadType;
    /**
     * Same list instance the adapter displays, so every change must be followed by
     * notifyDataSetChanged.
     */
    public List<UploadFileInfo> uploadedFiles;
    /**
     * Buffer filled by reloadFirstPage, so the visible list is replaced only when a refresh
     * completes with rows.
     */
    public List<UploadFileInfo> pendingFiles;

    /**
     * Builds the fades played when the scan popup opens and closes. When the fade-in starts,
     * topView is made visible; when the fade-out starts, topView is set GONE.
     */
    public final void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.VISIBLE);
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Adds the paging footer before setAdapter, as older ListView versions require, with its
     * spinner hidden until a next-page load. It binds the adapter to uploadedFiles and hides the
     * in-progress entry when UploadDao holds no records of uploadType.
     */
    public final void initListView() {
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(
                com.gartetor.R.layout.listview_footer_more, null);
        moreWaitLayout = (RelativeLayout) footerView
                .findViewById(R.id.rlWaitMore);
        moreWaitLayout.setVisibility(View.GONE);

        recordListView.addFooterView(footerView);
        recordListView.setFooterDividersEnabled(false);
        uploadedFiles = new ArrayList<UploadFileInfo>();
        pendingFiles = new ArrayList<UploadFileInfo>();

        // The adapter keeps this list itself, so later changes to uploadedFiles appear after
        // notifyDataSetChanged.
        recordAdapter = new UploadRecordAdapter(context, uploadedFiles);
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnScrollListener(this);

        uploadDbHelper = UploadDao.getInstance(context);
        // Hides the entry that opens FileUploadDetailActivity when nothing of this type is queued;
        // onResume checks this again each time the screen returns.
        if (uploadDbHelper.findByType(uploadType).size() == 0) {
            uploadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops any scan the popup is running and cancels an unfinished list task before the activity
     * closes.
     */
    @Override
    public void finish() {
        if (uploadPopup != null) {
            uploadPopup.cancelScan();
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_REFRESH) {
            if (Activity.RESULT_OK == resultCode) {
                reloadFirstPage();
            }
        }
    }

    /**
     * Uses the same exit transition as the back button and the swipe-back gesture.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(com.gartetor.R.anim.scale_in_left,
                com.gartetor.R.anim.slide_out_right);
    }

    /**
     * The two upload buttons behave the same way. With no network they only show a toast.
     * Otherwise they fade topView in and open UploadScanImporter at the bottom of the window,
     * scanning the app's external files directory for uploadType. The instrumentation exit call is
     * reached on every return path, including the early returns.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
            overridePendingTransition(com.gartetor.R.anim.scale_in_left,
                    com.gartetor.R.anim.slide_out_right);

        } else if (id == R.id.btnNocontentUpload) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                CxToast.makeText(context, com.gartetor.R.string.no_network).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            topView.setVisibility(View.VISIBLE);
            topView.startAnimation(fadeInAnimation);
            uploadPopup = new UploadScanImporter(context,
                    AppDirectories.getExternalFilesDirectory(this).getDirectory().getAbsolutePath(),
                    uploadType);
            uploadPopup.setOnDismissListener(new PopupDismissListener());
            uploadPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().add(uploadPopup);

        } else if (id == R.id.btn_Upload) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                CxToast.makeText(context, com.gartetor.R.string.no_network).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            topView.setVisibility(View.VISIBLE);
            topView.startAnimation(fadeInAnimation);
            uploadPopup = new UploadScanImporter(context,
                    AppDirectories.getExternalFilesDirectory(this).getDirectory().getAbsolutePath(),
                    uploadType);
            uploadPopup.setOnDismissListener(new PopupDismissListener());
            uploadPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().add(uploadPopup);

        } else if (id == R.id.btnUploading) {
            Intent intent = new Intent(context,
                    FileUploadDetailActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,
                    com.gartetor.R.anim.scale_out_left);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters here. The views, list and adapter must exist before the first load, because
     * its callbacks touch recordListView, loadingView and uploadedFiles. UploadService is started
     * and registered with AppLifecycleManager before the records are fetched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_upload);
        initViews();
        initListView();
        startService(new Intent(this, UploadService.class));
        AppLifecycleManager.getInstance().addStoppableService(UploadService.class);
        initAnimations();
        // Fresh load: clears the list and shows the full-screen spinner.
        loadUploadRecords(false);

        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UploadActions.ACTION_UPLOAD_CHANGED);
        // Local-only registration, undone in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        }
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

    /**
     * Shows the in-progress entry whenever UploadDao has records of uploadType. This is the only
     * place that can make it visible again, since UploadReceiver and initListView only hide it.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        if (uploadDbHelper.findByType(uploadType).size() == 0) {
            uploadingLayout.setVisibility(View.GONE);
        } else {
            uploadingLayout.setVisibility(View.VISIBLE);
        }
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Starts the next page when the last item, the footer included, is on screen. For example, 10
     * rows plus the footer give totalItemCount 11; with firstVisibleItem 4 and visibleItemCount 7,
     * 4 + 7 = 11, so loadNextPage runs if hasMore is true and no load is running. With no network
     * nothing happens, and a later scroll event checks again.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (totalItemCount == firstVisibleItem + visibleItemCount
                && totalItemCount > offset + 2 && hasMore
                && !isLoading) {

            if (NetworkUtils.isNetworkAvailable(context)) {
                loadNextPage();
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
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

    // 初始化view
    public final void initViews() {
        // The content and empty views both start hidden, so only the loading spinner shows until
        // the first load finishes.
        contentView = findViewById(R.id.llcontent);
        contentView.setVisibility(View.GONE);

        topView = findViewById(R.id.topView);
        loadingView = findViewById(R.id.pbContentWait);
        noContentView = findViewById(R.id.view_no_content);
        noContentView.setVisibility(View.GONE);
        recordListView = (ListView) findViewById(R.id.lvUploadRecords);
        // 返回按钮
        backButton = (ImageView) findViewById(R.id.btnBack);
        // 上传按钮
        tipView = (TextView) findViewById(R.id.tvTip);
        uploadButton = (Button) findViewById(R.id.btn_Upload);
        uploadingLayout = (LinearLayout) findViewById(R.id.btnUploading);
        // 没有任何内容时上传按钮
        noContentUploadButton = (Button) findViewById(R.id.btnNocontentUpload);
        noContentUploadButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);

        // Missing extra means bookType; any other value gets the audio title and tip.
        uploadType = getIntent().getIntExtra("uploadType",
                UploadFileInfo.bookType);
        if (uploadType == UploadFileInfo.bookType) {
            titleView.setText(com.gartetor.R.string.book_upload);
            tipView.setText(com.gartetor.R.string.upload_book_tip);
        } else {
            titleView.setText(com.gartetor.R.string.audio_upload);
            tipView.setText(com.gartetor.R.string.upload_audio_tip);
        }
        backButton.setOnClickListener(this);
        noContentUploadButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        uploadingLayout.setOnClickListener(this);
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        // A swipe-back gesture on gestureLayout closes the activity with the same transition as
        // the back button.
        gestureDetector = new GestureDetector(this, new SwipeBackListener(
                this) {
            @Override
            public boolean onSwipeBack() {
                finish();
                overridePendingTransition(com.gartetor.R.anim.scale_in_left,
                        com.gartetor.R.anim.slide_out_right);
                return true;
            }

        });
        gestureLayout.setGestureDetector(gestureDetector);
    }

    /**
     * Each load method cancels the task held here, if it is not already cancelled, before
     * replacing it.
     */
    public UploadListTask loadTask;

    /**
     * On ACTION_UPLOAD_CHANGED it reloads page one, then hides the in-progress entry once no
     * records of uploadType remain; it never shows the entry.
     */
    public class UploadReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UploadActions.ACTION_UPLOAD_CHANGED)) {
                reloadFirstPage();
                if (uploadDbHelper.findByType(uploadType).size() == 0) {
                    uploadingLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Fetches page pageIndex. A fresh load (false) clears the list and shows the full-screen
     * spinner, while a next-page load shows the footer spinner and appends rows. Rows appear as
     * they arrive. At the end the empty view or the content view is shown, depending on whether
     * any rows exist, and the page result is passed to handler.
     */
    public final void loadUploadRecords(final boolean isLoadingNextPage) {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new UploadListTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (!isLoadingNextPage) {
                    recordListView.setFooterDividersEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                    uploadedFiles.clear();
                } else {
                    recordListView.setFooterDividersEnabled(true);
                    moreWaitLayout.setVisibility(View.VISIBLE);
                }
                isLoading = true;
            }

            @Override
            public void onUpdateProgress(Object result) {
                uploadedFiles.add((UploadFileInfo) result);
                recordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPostExecute(Object result) {
                // The message is queued, so hasMore and pageIndex change only after this callback
                // returns.
                handler.obtainMessage(0, result).sendToTarget();
                loadingView.setVisibility(View.GONE);
                moreWaitLayout.setVisibility(View.GONE);
                recordListView.setFooterDividersEnabled(false);
                if (uploadedFiles.size() == 0) {
                    noContentView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                }
                isLoading = false;
                recordAdapter.notifyDataSetChanged();
            }

        });
        // The URL format takes uploadType first and then pageIndex.
        String url = String.format(ApiUrls2.CUSTOM_UPLOAD_HISTORY_URL, uploadType, pageIndex);
        loadTask.execute(url);
    }

    /**
     * Increments first, so the URL asks for the following page; after page 2 has loaded, it
     * requests page 3.
     */
    public final void loadNextPage() {
        pageIndex += 1;
        loadUploadRecords(true);
    }

    /**
     * Refreshes page one without clearing the visible list. Rows collect in pendingFiles and
     * replace uploadedFiles only if at least one arrived, so an empty result keeps the old rows. A
     * non-empty result drops any later pages that had been appended. It neither shows the
     * full-screen spinner nor switches between the content and empty views.
     */
    public final void reloadFirstPage() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new UploadListTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                pendingFiles.clear();
                isLoading = true;
            }

            @Override
            public void onUpdateProgress(Object result) {
                pendingFiles.add(((UploadFileInfo) result));
            }

            @Override
            public void onPostExecute(Object result) {
                handler.obtainMessage(0, result).sendToTarget();
                loadingView.setVisibility(View.GONE);
                moreWaitLayout.setVisibility(View.GONE);
                recordListView.setFooterDividersEnabled(false);

                if (pendingFiles.size() > 0) {
                    uploadedFiles.clear();
                    uploadedFiles.addAll(pendingFiles);
                    recordAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }

        });
        // Reset after the task is built but before the URL is formatted, so this request is always
        // for page 1.
        pageIndex = 1;
        String url = String.format(ApiUrls2.CUSTOM_UPLOAD_HISTORY_URL, uploadType, pageIndex);
        loadTask.execute(url);
    }

    /**
     * Displays the list it is given, the activity's uploadedFiles, so the activity's changes show
     * once notifyDataSetChanged runs. Rows are inflated with the activity's layoutInflater.
     */
    public class UploadRecordAdapter extends BaseAdapter {
        public List<UploadFileInfo> uploadList;

        public UploadRecordAdapter(Context context, List<UploadFileInfo> uploadList) {
            this.uploadList = uploadList;
        }

        /**
         * Inserts just before the current last element. On an empty list the index is -1, and
         * List.add throws IndexOutOfBoundsException.
         */
        public void insertBeforeFooter(UploadFileInfo upload) {
            uploadList.add(uploadList.size() - 1, upload);
            notifyDataSetChanged();
        }

        /**
         * Formats epoch milliseconds with the year-month-day pattern in the default time zone,
         * creating a new formatter on each call.
         */
        @SuppressLint("SimpleDateFormat")
        public final String formatDate(long longDate) {
            SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
            Date uploadTime = new Date(longDate);
            return formator.format(uploadTime).toString();
        }

        /**
         * Does not call notifyDataSetChanged; the caller has to.
         */
        public void removeItem(UploadFileInfo upload) {
            uploadList.remove(upload);
        }

        @Override
        public int getCount() {
            return uploadList.size();
        }

        @Override
        public Object getItem(int position) {
            return uploadList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so an id follows the position, not the record,
            // across reloads.
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag; it inflates the row and looks up its
         * three text views only when convertView is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.book_upload_record_item, null);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tvBookTitle);
                holder.authorText = (TextView) convertView
                        .findViewById(R.id.tvAutor);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.tvUploadDate);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UploadFileInfo upload = uploadList.get(position);
            holder.titleText.setText(upload.getTitle());
            // The author name is shown after a fixed label.
            holder.authorText.setText("作者：" + upload.getAutor());
            holder.dateText.setText(formatDate(upload.getUploadTime()));

            return convertView;
        }

        public class ViewHolder {
            public TextView titleText;
            public TextView authorText;
            public TextView dateText;
        }
    }

    /**
     * 弹出”扫描…“窗口关闭时，执行操作
     *
     */
    public class PopupDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Runs however the popup was closed: it cancels the scan and fades topView out.
         */
        public void onDismiss() {
            if (uploadPopup != null) {
                uploadPopup.cancelScan();
            }
            topView.startAnimation(fadeOutAnimation);
        }
    }

}
