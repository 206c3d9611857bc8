/*
 * Shows the downloaded items passed in through the intent's "args" bundle as a checkable list and
 * deletes the checked ones through a bound ClearCacheService. onCreate binds the service first,
 * then initView builds the toolbar and an adapter over pendingItems, and initData fills
 * pendingItems from the course, subject and shelf groups of the parcelled cacheData. Checking rows
 * maintains selectedItems, which drives the toolbar's clean button. Confirming the dialog hands
 * selectedItems to the service, and the progress listener's onFinished removes those entries from
 * pendingItems. hasCleared decides the result that back reports, and finish undoes the listener
 * registration and the bind.
 */
package com.elnoren.mobile.main.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.settings.ClearCacheService;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：清理下载
 */
@NBSInstrumented
public class ClearDownloadActivity extends BaseActivity {

    /**
     * Looked up in initView, which onCreate runs before initData, so initData and the later
     * callbacks can use these views.
     */
    public CToolbar toolbar;
    public ListView listView;
    public View progressView;
    public TextView tipView;
    public TextView noDataView;

    //缓存数据
    public ClearCacheData cacheData;
    //待清理的数据列表
    public List<ClearCacheItem> pendingItems = new ArrayList<>();
    //选中的数据列表
    public List<ClearCacheItem> selectedItems = new ArrayList<>();
    /**
     * Built over the pendingItems list object itself, so the screen refreshes by changing
     * pendingItems and calling notifyDataSetChanged.
     */
    public CacheItemAdapter adapter;
    /**
     * Items are matched by the pair of item type and item id, not by object identity, so a
     * different object with the same key still finds its entry in selectedItems.
     */
    public CacheItemAdapter.OnCacheItemListener itemListener = new CacheItemAdapter.OnCacheItemListener() {

        @Override
        public void onItemClicked(ClearCacheItem item) {

            // Only items of this type open a file on click; clicks on any other type do nothing
            // here.
            if (item.getItemType() == 40960) {
                //打开本地文件
                String path = item.getItemPath();
                // The suffix is the text after the last dot: "/x/report.pdf" gives "pdf"; with no
                // dot, lastIndexOf returns -1 and the whole path becomes the suffix.
                String suffix = path.substring(path.lastIndexOf(".") + 1);
                DalneTiaFileUtils.openLocalFile(ClearDownloadActivity.this, path, suffix);
            }
        }

        @Override
        public void onItemChecked(ClearCacheItem item, boolean isChecked) {
            // The entry is looked up by key first, so checking twice adds no duplicate and
            // unchecking can remove the stored object even when item is a different instance.
            ClearCacheItem result = null;
            for (ClearCacheItem target : selectedItems) {
                if (target.getItemType() == item.getItemType() && StringUtils3.isEqual(target.getItemId(), item.getItemId())) {
                    result = target;
                    break;
                }
            }

            if (isChecked) {
                //选中状态时,需要把条目添加到选中列表中
                if (result == null) {
                    selectedItems.add(item);
                }
            } else {
                //未选中状态时,需要把条目从选中列表中移除.
                if (result != null) {
                    // This removes the stored object found above rather than item, because list
                    // removal compares by equals and item may be another instance with the same
                    // key.
                    selectedItems.remove(result);
                }

            }
            //刷新右侧按钮
            updateRightButton();

        }

        @Override
        public boolean isItemSelected(ClearCacheItem item) {
            // Uses the same type-and-id match as onItemChecked.
            for (ClearCacheItem target : selectedItems) {
                if (target.getItemType() == item.getItemType() && StringUtils3.isEqual(target.getItemId(), item.getItemId())) {
                    return true;
                }
            }
            return false;
        }

    };

    /**
     * 刷新右侧按钮
     */
    public final void updateRightButton() {
        // With nothing selected the button is grey and cannot be clicked; otherwise it is blue and
        // shows the count, e.g. three selected items give the label followed by "(3)".
        if (selectedItems.isEmpty()) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setActionText(R.string.clean_btn);
            toolbar.getRightAction().setClickable(false);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            toolbar.getRightAction().setActionText(getString(R.string.clean_btn) + "(" + selectedItems.size() + ")");
            toolbar.getRightAction().setClickable(true);
        }
    }

    //缓存清理服务接口
    public ClearCacheService.ClearBinder cacheService;

    //缓存服务连接
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast throws ClassCastException unless the service returns a ClearBinder. Both
            // listeners are registered as soon as the binder arrives, so cacheService stays null
            // until then.
            cacheService = (ClearCacheService.ClearBinder) service;
            //注册缓存清理进度监听
            cacheService.setProgressListenerFromBinder(cleanListener);
            cacheService.registerListener(cleanCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // cacheService is left set here, so finish will still call unregisterListener on it
            // later.
            cacheService.unregisterListener(cleanCallback);
        }
    };

    /**
     * Receives the delete progress. onProgress is ignored, so the screen only toggles the progress
     * view and refreshes at the end.
     */
    public ClearCacheService.ProgressListener cleanListener = new ClearCacheService.ProgressListener() {
        @Override
        public void onStart() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinished() {
            // Once the activity is finishing, the list and toast are no longer updated.
            if (isFinishing()) {
                return;
            }
            //刷新列表
            for (ClearCacheItem selected : selectedItems) {
                // For each selected item, the first pending entry with the same type and id is
                // removed. Breaking right after remove leaves the inner for-each before its
                // iterator runs again, so no ConcurrentModificationException is thrown.
                for (ClearCacheItem pending : pendingItems) {
                    if (selected.getItemType() == pending.getItemType() && StringUtils3.isEqual(selected.getItemId(), pending.getItemId())) {
                        pendingItems.remove(pending);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            progressView.setVisibility(View.GONE);
            CxToast.makeText(ClearDownloadActivity.this, getString(R.string.persioninfo_clearfinish)).show();

            // selectedItems is cleared only after the loop above has used it, and the button then
            // returns to its grey, unclickable state.
            selectedItems.clear();
            //刷新右侧按钮
            updateRightButton();
            if (pendingItems.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
            }
            // Makes onBackPressed report RESULT_OK from now on.
            hasCleared = true;
        }
    };
    /**
     * onCalcFinished replaces cacheData, but pendingItems is not rebuilt from it, so the list
     * keeps showing what initData loaded.
     */
    public ClearCacheService.ClearCacheListener cleanCallback = new ClearCacheService.ClearCacheListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCalcFinished(ClearCacheData cacheData) {
            progressView.setVisibility(View.GONE);
            //保存计算结果
            ClearDownloadActivity.this.cacheData = cacheData;
        }

        @Override
        public void onDeleteFinished() {
            progressView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Built on the first showClearDialog call and reused after that.
     */
    public CustomerDialog confirmDialog;
    public boolean hasCleared = false;
    /**
     * Holds what bindService returned, so finish unbinds only a bind that succeeded, and only
     * once.
     */
    public boolean serviceBound = false;
    public NBSTraceUnit traceUnit;

    /**
     * Appends the children of each group that is non-null and non-empty, in the order course,
     * subject, shelf. If the bundle or cacheData is missing, the list stays empty and the no-data
     * view is shown. adapter must already exist, so initView has to run first.
     */
    public final void initData() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        if (args != null) {
            cacheData = args.getParcelable("cacheData");
            if (cacheData != null) {
                if (cacheData.getCourseCache() != null && !cacheData.getCourseCache().getChildItem().isEmpty()) {
                    pendingItems.addAll(cacheData.getCourseCache().getChildItem());
                }
                if (cacheData.getSubjectCache() != null && !cacheData.getSubjectCache().getChildItem().isEmpty()) {
                    pendingItems.addAll(cacheData.getSubjectCache().getChildItem());
                }
                if (cacheData.getShelfCache() != null && !cacheData.getShelfCache().getChildItem().isEmpty()) {
                    pendingItems.addAll(cacheData.getShelfCache().getChildItem());
                }
            }
        }
        // The adapter was created while the list was still empty, so it must be told that rows
        // were added.
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);

        if (pendingItems.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        }
        updateRightButton();
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.clean_download);
        listView = (ListView) findViewById(R.id.lvClean);
        progressView = findViewById(R.id.pbWait);
        tipView = (TextView) findViewById(R.id.tvTip);
        noDataView = (TextView) findViewById(R.id.tvNoDataTip);
        adapter = new CacheItemAdapter(this, pendingItems);
        adapter.setItemListener(itemListener);
        listView.setAdapter(adapter);

        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar ctoolbar, View v) {
                // The right action is the clean button; updateRightButton keeps it unclickable
                // while nothing is selected.
                if (v == ctoolbar.getLeftAction()) {
                    onBackPressed();
                } else if (v == ctoolbar.getRightAction()) {
                    showClearDialog();
                }
            }
        });
    }

    /**
     * OK passes the live selectedItems list to the service, the same list onFinished later reads
     * and clears. If the service has not connected yet, OK does nothing.
     */
    public final void showClearDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CustomerDialog(this);
            confirmDialog.addMessage(R.string.clear_cache_tip).
                    setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cacheService != null) {
                                //执行缓存清除操作
                                cacheService.clearItems(selectedItems);
                            }
                        }
                    }).
                    setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDialog.dismiss();
                        }
                    });


        }

        // Keeps the dialog from being shown twice when it is already visible.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // hasCleared is set only in onFinished, so the caller gets RESULT_OK only after at least
        // one delete finished while this screen was still open.
        if (hasCleared) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();

    }

    @Override
    public void finish() {
        // Unbinding is tied to serviceBound, not to cacheService; if the connection never
        // arrived, the bind made in onCreate is still undone.
        if (cacheService != null) {
            // The callback is unregistered only if the connection ever arrived.
            cacheService.unregisterListener(cleanCallback);
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            // Resetting the flag keeps a second finish from calling unbindService again, which
            // would throw IllegalArgumentException for a connection that is no longer bound.
            serviceBound = false;
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // startTracing and activityCreateEndIns bracket the creation work for the instrumentation
        // library; the other lifecycle overrides wrap their super calls the same way.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_download);
        // The bind is made before the views are set up, but onServiceConnected is delivered on the
        // main thread only after onCreate returns, so initData always runs with cacheService null.
        serviceBound = bindService(new Intent(this, ClearCacheService.class), serviceConnection, BIND_AUTO_CREATE);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrumentation before normal dispatch, and the
        // result from super is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);

        return super.dispatchTouchEvent(event);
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

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
