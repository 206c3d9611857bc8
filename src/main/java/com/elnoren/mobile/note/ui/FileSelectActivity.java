/*
 * Lets the user browse device storage folder by folder, check files up to a limit, and return one
 * checked file to the caller as an activity result. Startup runs an optional real-name check, then
 * a storage-permission request, and only a granted permission reaches init, which reads the launch
 * extras and opens the first folder. Each folder is listed by a FileScanTask whose FileLoadTask
 * listener collects entries, copies them into fileList (the list the adapter displays) and pushes
 * them onto folderStack, so going back can show a parent listing again without a rescan. Checked
 * files live in selectedFiles, and updateSelectionSummary keeps the confirm button and size text
 * in step with that set.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.FileComparators;
import com.elnoren.bookshelf.imports.FileScanTask;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.dalnetia.CloudFileAdapter;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.login.RealNameHelper;
import com.gartetor.R;
import com.gartetor.task.TaskListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import config.AppConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

@NBSInstrumented
public class FileSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code used by onActivityResult to pick out a child screen's result and pass it on to
     * this screen's caller.
     */
    public static final int REQUEST_CODE_SELECT_FILE = 0X8098;
    public NBSTraceUnit traceUnit;
    public String uploadConfig;
    /**
     * Folder whose path is shown in pathText; onBackPressed compares it with the storage root to
     * decide whether Back leaves the screen.
     */
    public File currentDir;
    public TextView pathText;
    public TextView sizeText;
    public View emptyFolderView;
    public ListView listView;
    public View progressView;
    /**
     * Same list instance the adapter was built with in init, so clearing or filling it and calling
     * notifyDataSetChanged is how the shown rows change.
     */
    public List<ImportFileInfo> fileList;
    public CloudFileAdapter fileAdapter;
    /**
     * One listing per completed scan, with the top entry being the folder shown now; onBackPressed
     * pops it and shows the next one down.
     */
    public Stack<List<ImportFileInfo>> folderStack;
    public String destination;
    public Animation showAnimation;
    public Animation hideAnimation;
    public CToolbar toolbar;
    public View topView;

    /**
     * These values are copied from launch extras in init and are not read again elsewhere in this
     * class.
     */
    public String uploadParams;
    public int mode;
    public String folderId;
    public String shareId;
    /**
     * Upper bound on selectedFiles; init replaces it with the "maxCount" extra, which also
     * defaults to 1.
     */
    public int maxCount = 1;
    /**
     * Membership is decided by ImportFileInfo equality, so checking the same entry twice keeps one
     * element.
     */
    public Set<ImportFileInfo> selectedFiles = new HashSet<>();

    public String fid;

    public int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    /**
     * The adapter calls isItemSelected to draw each checkbox and onItemChecked when one is
     * toggled, so this set is the only record of what is checked.
     */
    public CloudFileAdapter.SelectionListener selectionListener = new CloudFileAdapter.SelectionListener() {
        @Override
        public void onItemChecked(boolean checked, ImportFileInfo file) {
            if (checked) {
                // The limit is tested before adding: with maxCount 1 and one file already checked,
                // checking a second shows the toast and leaves the set at size 1.
                if (selectedFiles.size() >= maxCount) {
                    CxToast.makeText(FileSelectActivity.this, "最多只能选择" + maxCount + "个文件哦").show();
                    // refresh so the rejected checkbox is shown unchecked again
                    fileAdapter.notifyDataSetChanged();
                } else {
                    selectedFiles.add(file);
                }
            } else {
                // Removing a file that is not in the set does nothing, so an uncheck after a
                // rejected check is harmless.
                selectedFiles.remove(file);
            }
            // Runs on every path, including a rejected check, so the button and size text always
            // match the set's size.
            updateSelectionSummary();
        }

        @Override
        public boolean isItemSelected(ImportFileInfo file) {
            return selectedFiles.contains(file);
        }
    };

    /**
     * Keeps the confirm action disabled while nothing is checked, which is why the toolbar
     * listener's empty check is only a second guard.
     */
    public final void updateSelectionSummary() {
        if (selectedFiles.isEmpty()) {
            toolbar.getRightAction().setText("确定");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_b2b2b2));
            toolbar.getRightAction().setEnabled(false);
            sizeText.setText("");
        } else {
            // The count goes into the label, e.g. three checked files give "确定(3)".
            toolbar.getRightAction().setText("确定(" + selectedFiles.size() + ")");
            toolbar.getRightAction().setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
            toolbar.getRightAction().setEnabled(true);
            try {
                // Sum of the checked files' lengths; for files of 1024 and 2048 bytes, 3072 is
                // handed to FileSizeFormatter. A failure while summing or formatting is printed
                // and the previous size text stays.
                long length = 0L;
                for (ImportFileInfo f : selectedFiles) {
                    length += f.length();
                }
                String text = FileSizeFormatter.format(length);
                sizeText.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // initViews must run right after the layout is set, because init, the permission callback
        // and updateSelectionSummary all use the views it looks up.
        setContentView(com.elnoren.mobile.R.layout.activity_file_manager);

        initViews();

        // When the real-name flag is set, the permission request waits for a successful check;
        // cancelling the check closes the screen without listing any files.
        if (AppConfig.needRealName) {
            RealNameHelper.checkLiveCertify(this,
                    "当前账号暂未实名认证，根据法律法规规定，使用上传文件到云盘功能时，需要您上传身份信息完成实名认证。",
                    new RealNameHelper.RealNameCallback() {
                        @Override
                        public void onSuccess() {
                            requestStoragePermission();
                        }
                    },
                    new RealNameHelper.CancelCallback() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    }

            );
        } else {
            requestStoragePermission();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The result arrives in onPermissionResult; no folder is listed until that callback runs init.
     */
    public final void requestStoragePermission() {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(FileSelectActivity.this::onPermissionResult);
    }


    /**
     * Strips the last "/" segment: "/sdcard/Download" gives "/sdcard", "/sdcard" gives "", and "/"
     * gives "". The path must contain a "/", since lastIndexOf returns -1 otherwise and substring
     * then throws.
     */
    public final String getParentPath(String curpath) {
        if (curpath.equals("/")) {
            return "";
        } else {
            return curpath.substring(0, curpath.lastIndexOf("/"));
        }
    }

    /**
     * Builds the list, stack and adapter before navigateTo is called, because navigateTo clears
     * fileList and loadFiles pushes onto folderStack.
     */
    public final void init() {
        initAnimations();
        fileList = new ArrayList<ImportFileInfo>();
        folderStack = new Stack<List<ImportFileInfo>>();

        // The selection listener is attached before the adapter is set on the list, so the first
        // rows drawn can already ask isItemSelected.
        fileAdapter = new CloudFileAdapter(this, fileList);
        fileAdapter.setListener(selectionListener);
        listView.setAdapter(fileAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("path");
            destination = intent.getStringExtra("destination");
            uploadConfig = intent.getStringExtra("uploadConfig");
            uploadParams = intent.getStringExtra("uploadParams");
            mode = intent.getIntExtra("mode", 0);
            folderId = intent.getStringExtra("folderId");
            shareId = intent.getStringExtra("shareId");
            fid = intent.getStringExtra("fid");
            maxCount = intent.getIntExtra("maxCount", 1);
            yunPanType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            fid = intent.getStringExtra("fid");
            // The screen starts browsing at the "path" extra; when none is given it begins at the
            // external storage root.
            if (path == null) {
                String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                navigateTo(new File(sdpath));
            } else {
                navigateTo(new File(path));
            }
        }
    }

    /**
     * Denied permission shows a toast and closes the screen, since nothing can be listed without
     * it.
     */
    private void onPermissionResult(Boolean isSuccess) throws Exception {
        if (isSuccess) {
            init();
        } else {
            CxToast.makeText(this, R.string.fz_permission_write_external_storage).show();
            finish();
        }
    }

    /**
     * The left action closes without a result; the right action returns one checked file under the
     * "file" extra.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View child) {
            if (child == FileSelectActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (child == FileSelectActivity.this.toolbar.getRightAction()) {
                if (selectedFiles.isEmpty()) {
                    return;
                }
                // Only the first element the set's iterator yields is put in the result, so with
                // several files checked just one of them is returned.
                Iterator<ImportFileInfo> it = selectedFiles.iterator();
                if (it.hasNext()) {
                    Intent data = new Intent();
                    // The file is placed in the intent as a Serializable, so ImportFileInfo must
                    // be serializable for this to work.
                    data.putExtra("file", (Serializable) it.next());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    };

    public final void initViews() {
        toolbar = findViewById(com.elnoren.mobile.R.id.toolBar);
        toolbar.getLeftAction().setCompoundDrawablesRelativeWithIntrinsicBounds(com.elnoren.mobile.R.drawable.cl_ic_toolbar_close_left_24dp, 0, 0, 0);
        toolbar.getTitleView().setText("选择要解密的文件");
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(com.elnoren.mobile.R.string.positive));
        // Clicks on both left and right actions go through toolbarListener, which tells them apart
        // by the child view.
        toolbar.setOnActionClickListener(toolbarListener);

        pathText = (TextView) findViewById(com.elnoren.mobile.R.id.tvPath);
        emptyFolderView = findViewById(com.elnoren.mobile.R.id.vEmptyFolder);
        listView = (ListView) findViewById(com.elnoren.mobile.R.id.lvFiles);
        progressView = findViewById(com.elnoren.mobile.R.id.pbWait);
        sizeText = (TextView) findViewById(com.elnoren.mobile.R.id.tvSize);
        topView = findViewById(com.elnoren.mobile.R.id.lltopView);

        listView.setOnItemClickListener(this);
        // Called here so the confirm action starts disabled and grey before any selection exists.
        updateSelectionSummary();
    }

    /**
     * Each call builds a new task and a new FileLoadTask, so every scan gathers entries into its
     * own fresh list.
     */
    public final void loadFiles(final String path) {
        // cancel a scan that is still running before starting a new one
        if ((loadTask != null && !loadTask.isCancelled())) {
            loadTask.cancel(true);
        }
        loadTask = new FileScanTask(this);
        loadTask.setListener(new FileLoadTask());
        FileComparators comps = new FileComparators();
        // Passes the comparator from getPathComparator to the task, which uses it to order the
        // listing.
        loadTask.setComparator(comps.getPathComparator());
        loadTask.execute(path);
    }

    public FileScanTask loadTask;

    /**
     * Receives the scan's callbacks on this activity's views; onUpdateProgress gathers entries one
     * by one, and onPostExecute publishes them once.
     */
    public class FileLoadTask implements TaskListener {

        public List<ImportFileInfo> files = new ArrayList<ImportFileInfo>();

        @Override
        public void onPreExecute() {
            TaskListener.super.onPreExecute();
            // The spinner being visible is what onBackPressed takes as a sign that a scan is still
            // running.
            progressView.setVisibility(View.VISIBLE);
            emptyFolderView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Object result) {
            TaskListener.super.onPostExecute(result);
            if (files.isEmpty()) {
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
                // Entries are appended, relying on navigateTo having cleared fileList before the
                // scan started.
                fileList.addAll(files);
                fileAdapter.notifyDataSetChanged();
            }
            // The listing is pushed even when empty, so every completed scan adds exactly one
            // stack level that Back can later pop.
            folderStack.push(files);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object result) {
            TaskListener.super.onUpdateProgress(result);
            // Null progress values are skipped; any other value is cast to ImportFileInfo, so the
            // task must publish only that type.
            if (result != null) {
                ImportFileInfo info = (ImportFileInfo) result;
                files.add(info);
            }
        }
    }

    /**
     * Clears the shown rows at once so the previous folder's entries are not visible while the new
     * scan runs.
     */
    public final void navigateTo(File file) {
        this.currentDir = file;
        pathText.setText(file.getAbsolutePath());
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        loadFiles(file.getAbsolutePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data for REQUEST_CODE_SELECT_FILE is passed on;
        // anything else leaves this screen open.
        if (requestCode == REQUEST_CODE_SELECT_FILE && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        if (null == currentDir) {
            super.onBackPressed();
        } else if (currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            // Back pops one entry for the folder being left. If that folder is still being
            // scanned, the scan is cancelled instead, since its listing was never pushed. If the
            // stack is already empty, nothing is popped and the parent is scanned again by navigateTo.
            if (loadTask != null && progressView.getVisibility() == View.VISIBLE) {
                loadTask.cancel(true);
                progressView.setVisibility(View.GONE);
            } else if (!folderStack.isEmpty()) {
                folderStack.pop();
            }
            // The parent listing is about to be shown, so an empty-folder marker left by the child
            // folder is hidden.
            emptyFolderView.setVisibility(View.GONE);
            // Example: with /storage/emulated/0 then A scanned, the stack holds [root, A]; Back
            // from A pops A and then shows the cached root listing.
            currentDir = currentDir.getParentFile();
            pathText.setText(currentDir.getAbsolutePath());
            // reuse the cached listing of the parent folder when there is one
            if (!folderStack.isEmpty()) {
                fileList.clear();
                fileList.addAll(folderStack.peek());
                fileAdapter.notifyDataSetChanged();
            } else {
                navigateTo(currentDir);
            }
        }
    }

    /**
     * Loads the short fade-in and fade-out animations; their listeners switch topView's visibility
     * as soon as each animation starts.
     */
    public final void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), com.elnoren.android.res.R.anim.cx_fade_in_short);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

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

        hideAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), com.elnoren.android.res.R.anim.cx_fade_out_short);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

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
     * Animates only when the visibility would change: show runs a 0-to-1 alpha fade over 400 ms on
     * a view not yet visible, and hide runs 1-to-0 on a visible one.
     */
    public final void fadeView(final View view, boolean show) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility is set when the animation starts, so the view is VISIBLE for
                        // the whole fade-in.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                view.startAnimation(animation);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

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
                view.startAnimation(animation);
            }
        }
    }

    /**
     * fromYType is a fraction of the view's own height: 1 slides in from one full height below its
     * place, and -1 from one height above.
     */
    public final void slideView(final View view, boolean show, int fromYType) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYType, Animation.RELATIVE_TO_SELF, 0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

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
                view.startAnimation(animation);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYType);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE is set only when the slide-out finishes, so the view stays visible
                        // while it moves away.
                        view.setVisibility(View.GONE);
                    }
                });
                view.startAnimation(animation);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Passes every key to the base class; Back is handled by onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The position is used directly as an index into fileList, which holds the same items the
        // adapter shows.
        ImportFileInfo file = fileList.get(position);
        if (file.isFile()) {
            CheckBox cbSelector = (CheckBox) view.findViewById(com.elnoren.mobile.R.id.cb_selector);
            cbSelector.setChecked(!cbSelector.isChecked());
        } else {
            navigateTo(file);
        }
        NBSActionInstrumentation.onItemClickExit();
    }
}
