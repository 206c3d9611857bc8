/*
 * Lets the user browse external storage one folder at a time, pick book files and import them onto
 * the shelf. Nothing is bound until the write-storage permission is granted. After that, the start
 * folder, taken from the "path" extra or the external storage root, is scanned by a FileScanTask.
 * That task's ScanProgressTask collects the entries, shows them and pushes them onto pathStack, so
 * going back can restore a parent listing without scanning it again. Tapping files that are not
 * yet imported toggles them in the adapter. The import button then runs a BookImportTask whose
 * per-file progress drives ImportProgressTask. Starting a scan or an import first cancels the one
 * still running.
 */
package com.elnoren.bookshelf.imports;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import permission.PermissionRequester;
import app.storage2.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 显示导入区域，按文件夹进行逐层显示
 */
@NBSInstrumented
public class ImportLocalBooksActivity extends DefaultFragmentActivity implements
        OnClickListener, OnItemClickListener {

    /**
     * This is the activity itself. It is used as the context of the scan popup.
     */
    public Context context = ImportLocalBooksActivity.this;

    //当前扫描的文件夹路径
    public File currentDir;

    public TextView pathText;

    //重新搜索书籍按钮
    public Button scanButton;

    //本页面返回按钮
    public ImageView backButton;

    //返回上一级文件夹的按钮
    public TextView backParentButton;

    //进度等待
    public View waitView;

    //空文件夹提示
    public View emptyFolderView;

    //文件夹列表
    public ListView fileList;

    //导入文件列表，为文件列表的适配提供数据
    public List<ImportFileInfo> files;

    //适配器
    public ImportFileAdapter adapter;

    //扫描当前文件夹下所有文件的任务
    public FileScanTask fileScanTask;

    //导入文件的任务
    public BookImportTask importTask;

    //当前扫描的目录结构
    public Stack<List<ImportFileInfo>> pathStack;

    // 手动提交扫描的弹出现窗口
    public ImportScanPopup scanPopup;

    // 导入按钮
    public Button importButton;

    //导入时显示的黑色遮罩层
    public View blackLayerView;

    // 进度显示布局(导入进度)
    public View progressView;

    // 导入文件进度
    public TextView importingText;

    //传给导入任务的存储路径
    public String storageRoot = StorageUtil.getStorageRoot();

    /**
     * Both DAOs are created in onCreate and handed to every scan and import task. The field named
     * bookDao holds the ShelfDao.
     */
    public BookDao sqliteBookDao;
    public ShelfDao bookDao;

    /**
     * topView is faded in while the scan popup is open and faded out when it closes.
     */
    public View topView;

    public Animation fadeInAnimation;

    public Animation fadeOutAnimation;

    public PermissionRequester permissionRequester;

    public NBSTraceUnit _nbs_trace;

    /**
     * Touch events are reported to the gesture instrumentation first and then handled normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and is closed by activityCreateEndIns at the end of
        // this method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_book_import_local);
        bookDao = new WidgetShelfDao(this);
        sqliteBookDao = new SqliteBookDao(this);


        permissionRequester = new PermissionRequester(ImportLocalBooksActivity.this);
        // Views, lists and the first scan are set up only inside this callback. A denial shows a
        // toast and closes the screen, so every later handler assumes the views are bound.
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(b -> {
                    onStoragePermission(b);
                });

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onStoragePermission(Boolean b) throws Exception{
        if (b) {
            bindViews();
            initAnimations();
            files = new ArrayList<>();
            pathStack = new Stack<>();
            adapter = new ImportFileAdapter(this, files);
            // 设置显示文件夹列表
            fileList.setAdapter(adapter);
            //文件夹目录处理
            String path = getIntent().getStringExtra("path");
            // With no "path" extra, browsing starts at the external storage root.
            if (path == null) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            // The adapter, the lists and the views must already exist here, because enterDirectory
            // touches all of them.
            enterDirectory(new File(path));
        } else {
            CxToast.makeTextRes(ImportLocalBooksActivity.this, R.string.fz_permission_write_external_storage).show();
            finish();
        }
    }

    /**
     * Cuts the path at its last slash. For example, "/sdcard/Books" gives "/sdcard", "/sdcard"
     * gives "" (index 0), and "/" returns "" early. A path without any slash would make
     * substring(0, -1) throw, so the argument must contain one.
     */
    public final String parentPath(String curpath) {
        if (curpath.equals("/")) return "";
        int index = curpath.lastIndexOf("/");
        return curpath.substring(0, index);
    }

    public final void startImport() {
        if (importTask != null && !importTask.isCancelled()) {
            importTask.cancel(true);
        }

        // Both DAOs and the storage root are set on the task before execute, so the task has them
        // from the start.
        importTask = new BookImportTask(this);
        importTask.setBookDao(sqliteBookDao);
        importTask.setShelfDao(bookDao);
        // The task gets the adapter's selection as it is at the moment the import starts.
        importTask.setSelectedFiles(adapter.getSelected());
        // A fresh callback for each import restarts the imported and failed counts at zero.
        importTask.setListener(new ImportProgressTask());
        importTask.setStorageRoot(storageRoot);
        importTask.execute();
    }

    public final void bindViews() {
        pathText = view(R.id.tvPath);
        scanButton = view(R.id.btnScan);
        backButton = view(R.id.btnBack);
        backParentButton = view(R.id.btnBackprlevel);
        emptyFolderView = view(R.id.vEmptyFolder);
        fileList = view(R.id.lvFiles);
        waitView = view(R.id.pbWait);
        blackLayerView = view(R.id.vBlackLayer);
        progressView = view(R.id.vImportPorgress);
        importingText = view(R.id.tvImporting);
        importButton = view(R.id.btnImport);
        // Click listeners are attached only after every field is bound, because the handlers reach
        // into these views.
        topView = view(R.id.lltopView);

        importButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fileList.setOnItemClickListener(this);
        importingText.setText(R.string.import_ing);
        backParentButton.setOnClickListener(this);
    }

    /**
     * 开启任务扫描目录
     */
    public final void startScan(String path) {
        if (fileScanTask != null && !fileScanTask.isCancelled()) {
            fileScanTask.cancel(true);
        }

        fileScanTask = new FileScanTask(this);

        // A new ScanProgressTask for each scan gives every folder its own scannedFiles list, and
        // that list object is what ends up on pathStack.
        fileScanTask.setListener(new ScanProgressTask());

        FileComparators comparators = new FileComparators();
        // Entries arrive sorted by path. BookFileFilter decides which files are listed.
        fileScanTask.setComparator(comparators.getPathComparator());

        BookFileFilter filter = new BookFileFilter();

        fileScanTask.setFileFilter(filter);
        fileScanTask.setBookDao(sqliteBookDao);
        fileScanTask.setShelfDao(bookDao);

        fileScanTask.execute(path);
    }

    /**
     * 进入指定文件夹并扫描
     */
    public final void enterDirectory(File path) {
        // The selection belonged to the previous folder's files, so it is dropped and the import
        // button is hidden.
        adapter.clearSelection();
        importButton.setVisibility(View.GONE);

        currentDir = path;

        pathText.setText(path.getAbsolutePath());
        // The list is emptied before the scan starts, so the scan's results are appended to an
        // empty list and old entries do not show while the wait view is up.
        files.clear();
        adapter.notifyDataSetChanged();

        startScan(path.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // 返回到根目录时，按返回键，则直接退出扫描书籍流程
        if (currentDir.getAbsolutePath().equals("/")) {
            super.onBackPressed();
            return;
        }
        // pathStack holds one scanned listing per entered directory; its top belongs to the
        // current one, so popping exposes the parent's listing.
        // While a scan is still running the current listing is not pushed yet, so the scan is
        // cancelled instead and the top already is the parent's listing.
        if (fileScanTask != null && !fileScanTask.isCancelled()
                && waitView.getVisibility() == View.VISIBLE) {
            // A visible wait view means the scan has not reached onPostExecute yet, so nothing was
            // pushed for this folder.
            fileScanTask.cancel(true);
            waitView.setVisibility(View.GONE);
        } else if (!pathStack.isEmpty()) {
            pathStack.pop();
        }
        emptyFolderView.setVisibility(View.GONE);
        //返回上一级文件夹
        currentDir = currentDir.getParentFile();
        pathText.setText(currentDir.getAbsolutePath());

        if (!pathStack.isEmpty()) {
            files.clear();
            files.addAll(pathStack.peek());
            adapter.notifyDataSetChanged();
        } else {
            // When the stack runs out, the parent is scanned fresh, which pushes a new listing.
            // For example, starting at /sdcard/Books leaves one listing; back pops it and then
            // scans /sdcard.
            enterDirectory(currentDir);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The import runs only when at least one file is selected; otherwise a toast asks the user
        // to select one.
        if (id == R.id.btnImport) {
            if (adapter.getSelectedCount() > 0) {
                startImport();
            } else {
                CxToast.makeTextRes(getApplicationContext(), R.string.import_please_select_file).show();
            }
        } else if (id == R.id.btnBack) {
            this.finish();
        } else if (id == R.id.btnBackprlevel) {
            onBackPressed();
        } else if (id == R.id.btnScan) {
            // 点击手动扫描按钮后，弹出 ImportScanPopup
            scanPopup = new ImportScanPopup(context, currentDir.getAbsolutePath(), 0);
            scanPopup.setOnDismissListener(new ScanPopupDismissListener());
            scanPopup.showAtLocation(this.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            // The popup is registered with PopupManager, and topView fades in behind it while it
            // is shown.
            PopupManager.getInstance().addPopup(scanPopup);
            topView.setVisibility(View.VISIBLE);
            topView.startAnimation(fadeInAnimation);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view,position,this);
        // files is the adapter's data, so the clicked position indexes it directly.
        ImportFileInfo item = files.get(position);
        if (!item.isFile()) {
            // A folder entry is an ImportFileInfo used as a File here, and opening it pushes one
            // more listing.
            enterDirectory(item);
        } else {
            // Files already imported cannot be selected. Tapping them does nothing.
            if (!item.isImported()) {
                adapter.toggleSelection(item);
                //更新按钮提示
                if (adapter.getSelectedCount() > 0) {
                    importButton.setVisibility(View.VISIBLE);
                    // The button label carries the current selection count.
                    importButton.setText(getString(R.string.import_to_bookshelf,
                            adapter.getSelectedCount()));
                } else {
                    importButton.setVisibility(View.GONE);
                }
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Each lifecycle override wraps its super call with the instrumentation's begin and end
        // hooks.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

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

    //导入任务进度
    public class ImportProgressTask implements TaskCallback {
        //成功导入数
        public int importedCount;
        //导入失败
        public int failedCount;

        @Override
        public void onPreExecute() {
            TaskCallback.super.onPreExecute();
            // When the import starts, the dark layer fades in and the progress panel slides up
            // from one panel height below its place.
            fadeView(blackLayerView, true);
            slideView(progressView, true, 1);
        }

        @Override
        public void onUpdateProgress(Object param) {
            TaskCallback.super.onUpdateProgress(param);
            // Null progress values are ignored, so they change neither count.
            if (param != null) {
                ImportFileInfo item =  (ImportFileInfo) param;
                if (item.isImported()) {
                    importedCount++;
                } else {
                    failedCount++;
                    CxToast.fromText(getApplicationContext(),
                            getString(R.string.import_fail, item.getName())).show();
                }
                // The progress text shows the current file's name, how many were imported so far
                // and how many were selected in total.
                importingText.setText(getString(R.string.importing_file_progress,
                        item.getName(), importedCount, adapter.getSelectedCount()));
                // The button shows the files still left. For example, with 5 selected, 2 imported
                // and 1 failed, the label reads 2.
                importButton.setText(getString(R.string.import_to_bookshelf,
                        adapter.getSelectedCount() - importedCount - failedCount));
                // The list is refreshed so that the imported state of each file shows.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            TaskCallback.super.onPostExecute(result);
            fadeView(blackLayerView, false);
            // The panel slides back down and is hidden when the slide ends; then the selection is
            // cleared.
            slideView(progressView, false, 1);
            CxToast.fromText(getApplicationContext(),
                    getString(R.string.import_success_import_books, importedCount)).show();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    //扫描文件的任务
    public class ScanProgressTask implements TaskCallback {

        /**
         * Entries are collected here instead of going straight into files, so an empty result can
         * be detected in onPostExecute.
         */
        public List<ImportFileInfo> scannedFiles = new ArrayList<>();

        @Override
        public void onPreExecute() {
            TaskCallback.super.onPreExecute();
            waitView.setVisibility(View.VISIBLE);
            emptyFolderView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object param) {
            TaskCallback.super.onUpdateProgress(param);
            if (param != null) {
                ImportFileInfo info =  (ImportFileInfo) param;
                scannedFiles.add(info);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            TaskCallback.super.onPostExecute(result);
            // An empty result shows the empty-folder hint and leaves files as enterDirectory
            // cleared it.
            if (scannedFiles.isEmpty()) {
                //若目录文件为空，则显示空目录布局提示用户没有文件
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
                //显示扫描到的该目录下的文件
                files.addAll(scannedFiles);
                adapter.notifyDataSetChanged();
            }

            // The listing is pushed even when it is empty, so every completed scan adds exactly
            // one stack entry for onBackPressed to pop.
            pathStack.push(scannedFiles);
            waitView.setVisibility(View.GONE);
        }
    }

    /**
     * Both topView animations change its visibility in onAnimationStart, so the view shows or
     * hides as soon as each animation begins.
     */
    public final void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.elnoren.android.res.R.anim.cx_fade_in_short);
        fadeInAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.elnoren.android.res.R.anim.cx_fade_out_short);
        fadeOutAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Returns early when the view is already in the requested state, so the same fade is not
     * replayed. A fade-out sets GONE as soon as the animation starts.
     */
    public final void fadeView(final View view, boolean openFade) {
        if (openFade) {
            if (view.getVisibility() == View.VISIBLE)
                return;
            Animation alpha = new AlphaAnimation(0f, 1f);
            // Fades and slides in this class all last 400 ms.
            alpha.setDuration(400);
            alpha.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            view.startAnimation(alpha);
        } else {
            if (view.getVisibility() != View.VISIBLE)
                return;
            Animation alpha = new AlphaAnimation(1f, 0f);
            alpha.setDuration(400);
            alpha.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            view.startAnimation(alpha);
        }
    }

    /**
     * direction is the offset in multiples of the view's own height. With 1, opening starts one
     * height below and moves into place, and closing moves one height down. Closing hides the view
     * only in onAnimationEnd, so the slide is still visible while it plays.
     */
    public final void slideView(final View view, boolean openSlide, int direction) {
        if (openSlide) {
            if (view.getVisibility() == View.VISIBLE)
                return;
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, direction,
                    Animation.RELATIVE_TO_SELF, 0);
            slide.setDuration(400);
            slide.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            view.startAnimation(slide);
        } else {
            if (view.getVisibility() != View.VISIBLE)
                return;
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    direction);
            slide.setDuration(400);
            slide.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(slide);
        }
    }

    // 手动扫描弹出框消失时，释放扫描任务
    public class ScanPopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // cancelScan on the popup runs only if a popup was created, and topView then fades
            // out.
            if (scanPopup != null) {
                scanPopup.cancelScan();
            }
            topView.startAnimation(fadeOutAnimation);
        }
    }
}
