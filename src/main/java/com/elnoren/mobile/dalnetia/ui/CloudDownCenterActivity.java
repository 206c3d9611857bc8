/*
 * Shows the cloud-drive download list and keeps it in step with a bound download service. onCreate
 * hands the launch Params to the view model, builds the views and adapter, subscribes to the view
 * model's live data and then binds the service. Once the service is connected, initService
 * requests the remote list and attaches a listener whose callbacks update adapter rows and pass
 * finished, paused or failed items to removeDownItem. The remote-list observer gives new items to
 * the download manager, and the local-list observer fills the adapter and feeds the service's
 * active tasks to loadDownloadResults. Adapter actions go to the service first and then to the
 * view model, and the service listener is detached in onDestroy.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.service.CloudDownService;
import com.elnoren.mobile.dalnetia.viewmodel.CloudDownViewModel;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cloud.zendezo.CloudDownManager;
import cloud.zendezo.DownloadListener;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import app.json.JsonUtils;

/**
 * 云盘下载中心
 */
@NBSInstrumented
public class CloudDownCenterActivity extends BaseActivity {

    /**
     * Intent extra key under which launch stores the Params parcel and onCreate reads it back.
     */
    public static final String PARAMS_KEY = "params";


    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View emptyView;
    /**
     * Created in initData; every observer and service callback below writes rows through this
     * adapter.
     */
    public CloudCenterDownAdapter adapter;
    public CloudDownViewModel viewModel;
    /**
     * Stays null until initService fetches it from CloudDownManager after binding, so the
     * observers and adapter actions check it before calling the service.
     */
    public CloudDownService downService;
    public NBSTraceUnit traceUnit;

    /**
     * Wraps resId in a Params parcel for onCreate to pass on to the view model; no intent flags
     * are added, so context must be able to start an activity as it is.
     */
    public static void launch(Context context, String resId) {
        Params params = new Params();
        params.setResId(resId);
        Intent intent = new Intent(context, CloudDownCenterActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        context.startActivity(intent);
    }

    /**
     * 删除一条记录
     */
    public final void removeItem(final DownCloudData downCloudData) {
        // The service cancels the task first, and the view model then re-queries the status of the
        // same item.
        downService.cancelTask(downCloudData.getObjectId());
        viewModel.queryItemStatus(downCloudData);
    }

    public final void initService() {
        LogFacade.createWriter().log("cloud_down init service listener");
        // Result arrives through serviceListObserver, which starts downloads only when downService
        // is non-null, so the assignment below decides whether they start.
        viewModel.loadRemoteList();

        // getService may return null; then no listener is attached and the adapter's task flag is
        // left as it was.
        downService = CloudDownManager.getInstance().getService();
        if (downService != null) {
            refreshSelectAllState();
            downService.setListener(new CloudDownService.OnDownloadListener() {
                @Override
                public void onProgress(DownCloudData downCloudData) {
                    // Only downloaded size and speed are pushed, keyed by object id, so each
                    // progress tick does not rebuild the whole item.
                    adapter.updateDownloading(downCloudData.getObjectId(), downCloudData.getDownSize(), downCloudData.getSpeed());
                }

                // Error, pause and completion each refresh the row through a different adapter
                // method and then hand the item to removeDownItem; progress never calls it.
                @Override
                public void onError(DownCloudData downCloudData) {
                    adapter.updateItemState(downCloudData);
                    viewModel.removeDownItem(downCloudData);
                }

                @Override
                public void onPause(DownCloudData downCloudData) {
                    adapter.updateItemStatus(downCloudData);
                    viewModel.removeDownItem(downCloudData);
                }

                @Override
                public void onComplete(DownCloudData downCloudData) {
                    adapter.updateItemProgress(downCloudData);
                    viewModel.removeDownItem(downCloudData);
                }
            });
        }
    }

    /**
     * Binds only when the manager reports no connection, otherwise reuses the connected service at
     * once; either way initService runs only after a connection, and a disconnect is ignored,
     * leaving downService as it was.
     */
    public final void bindService() {
        if (!CloudDownManager.getInstance().isConnected()) {
            LogFacade.createWriter().log("cloud_down bind service");
            CloudDownManager.getInstance().bind(this, new DownloadListener() {
                @Override
                public void onConnected() {
                    initService();
                }

                @Override
                public void onDisconnected() {

                }
            });
        } else {
            initService();
        }
    }

    /**
     * 刷新全选状态
     */
    public final void refreshSelectAllState() {
        // hasTask is set only when allCollectionsNotEmpty accepts the service's active task list;
        // downService is not null-checked here, so callers must have set it, as initService does.
        if (CommonUtils2.allCollectionsNotEmpty(downService.getActiveTaskList())) {
            adapter.setHasTask(true);
        } else {
            adapter.setHasTask(false);
        }
    }

    /**
     * All observers follow this activity's lifecycle; the response data and the operation response
     * share responseObserver, so a successful answer from either reloads the local list.
     */
    public final void observeData() {
        viewModel.getLocalList().observe(this, listObserver);
        viewModel.getResponseData().observe(this, responseObserver);
        viewModel.getOperationResponse().observe(this, responseObserver);
        viewModel.getResultData().observe(this, resultObserver);
        viewModel.getRemoteList().observe(this, serviceListObserver);
    }

    /**
     * Must run after initView because it configures recyclerView, and it creates the adapter the
     * observers later write to.
     */
    public final void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        adapter = new CloudCenterDownAdapter(this);
        // The cast relies on the recycler's animator being a SimpleItemAnimator; turning off
        // change animations lets the frequent progress updates rebind rows in place instead of
        // cross-fading them.
        SimpleItemAnimator recyclerViewItemAnim = (SimpleItemAnimator) recyclerView.getItemAnimator();
        recyclerViewItemAnim.setSupportsChangeAnimations(false);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        viewModel.loadLocalListIfReady();
    }

    /**
     * The empty view starts hidden; listObserver shows it only once a non-null empty list arrives.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.cloud_down_center);
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = findViewById(R.id.rv_list);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing agent's begin and end calls bracket the work of this and the other lifecycle
        // overrides, and touch events are forwarded to it in dispatchTouchEvent.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_down_center);
        Params params = getIntent().getParcelableExtra(PARAMS_KEY);
        // Params is set on the view model before initData and initService start any load, and the
        // service is bound last because initService uses both the adapter and the view model.
        viewModel = new ViewModelProvider(this).get(CloudDownViewModel.class);
        viewModel.setParams(params);


        initView();
        initData();
        observeData();
        bindService();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (downService != null) {
            // When the activity is brought back with a new intent and anyCollectionEmpty accepts
            // the active task list, the service leaves the foreground state and
            // stopForeground(true) removes its notification.
            if (CommonUtils2.anyCollectionEmpty(downService.getActiveTaskList())) {
                downService.stopForeground(true);
            }
        }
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
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops service callbacks from updating the adapter of a destroyed
        // activity.
        if (downService != null) {
            downService.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 点击事件
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int pos) {
            // Opens a finished download only; a null item, a resId of "-1000" or "-2000", or any
            // state other than STATE_COMPLETE leaves the tap without effect.
            DownCloudData data = adapter.getItem(pos);
            if (data == null) {
                return;
            }
            if (!"-1000".equals(data.getResId()) && !"-2000".equals(data.getResId())) {
                if (data.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()) {
                    try {
                        // The extension is the text after the last dot: "report.pdf" gives "pdf",
                        // and with no dot lastIndexOf returns -1 so "readme" gives the whole name
                        // "readme".
                        String ext = data.getName().substring(data.getName().lastIndexOf(".") + 1);
                        // Stored JSON content is preferred; when it is blank, the file object is
                        // built from the download record itself.
                        DalneTiaFile1 dalneTiaFile = CommonUtils2.isNotBlank(data.getContent())
                                ? JsonUtils.fromJson(data.getContent(), DalneTiaFile1.class)
                                : DalneTiaFileUtils.fromDownCloudData(data);
                        DalneTiaFileUtils.openDiskFile(CloudDownCenterActivity.this, dalneTiaFile, data.getLocalPath(), ext, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public Observer<Result<List<DownCloudData>>> resultObserver = new Observer<Result<List<DownCloudData>>>() {
        @Override
        public void onChanged(@Nullable Result<List<DownCloudData>> listResult) {
            // Only results whose getResult() is 1 are applied; a status of 1 sets the adapter's
            // hasTask flag and any other status clears it, while null data keeps the current
            // items.
            if (listResult != null && listResult.getResult() == 1) {
                adapter.setHasTask(listResult.getStatus() == 1);
                if (listResult.getData() != null) {
                    adapter.setItems(listResult.getData());
                }
            }
        }
    };
    public Observer<CloudBaseResponse> responseObserver = new Observer<CloudBaseResponse>() {
        @Override
        public void onChanged(@Nullable CloudBaseResponse response) {
            // Null or unsuccessful responses are ignored; a success reloads the local list, which
            // then reaches listObserver.
            if (response != null && response.getResult()) {
                viewModel.loadLocalList();
            }
        }
    };
    public Observer<ArrayList<DownCloudData>> serviceListObserver = new Observer<ArrayList<DownCloudData>>() {
        @Override
        public void onChanged(@Nullable ArrayList<DownCloudData> downCloudData) {
            // A remote list goes to the download manager only while downService exists; a list
            // delivered before the service is set is dropped, not kept for later.
            if (downCloudData != null) {
                if (downService != null) {
                    CloudDownManager.getInstance().startDownloadList(CloudDownCenterActivity.this, downCloudData);
                }
            }
        }
    };
    public Observer<ArrayList<DownCloudData>> listObserver = new Observer<ArrayList<DownCloudData>>() {
        @Override
        public void onChanged(@Nullable ArrayList<DownCloudData> downCloudData) {
            if (downCloudData != null) {
                // Each new local list replaces the adapter items first, then the service's active
                // tasks and the view model's current local list go to loadDownloadResults.
                adapter.setItems(downCloudData);
                if (downService != null) {
                    viewModel.loadDownloadResults(downService.getActiveTaskList(), viewModel.getLocalList().getValue());
                }
                // The empty view tracks only this local list: visible for an empty list, hidden
                // otherwise.
                if (downCloudData.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };


    public CloudCenterDownAdapter.OptionListener adapterListener = new CloudCenterDownAdapter.OptionListener() {
        @Override
        public void onItemAction(DownCloudData data, int state, boolean selectAll) {
            // Pause or resume and toggle-all do nothing until the service is connected; each tells
            // the service first and updates the view model's stored state after.
            if (downService == null) {
                return;
            }
            downService.pauseOrResumeTask(data, selectAll);
            viewModel.updateItemState(data, state, selectAll);
        }

        @Override
        public void onToggleAll(boolean selectAll) {
            if (downService == null) {
                return;
            }
            // selectAll true stops every task; false resumes downloads from the view model's
            // current local list.
            if (selectAll) {
                downService.stopAll();
            } else {
                downService.resumeDownloads(viewModel.getLocalList().getValue());
            }
            viewModel.updateAllDownStates(selectAll);
        }

        @Override
        public void onItemCancel(DownCloudData data) {
            removeItem(data);
        }

        @Override
        public void onClearCompleted() {
            viewModel.checkSyncStatus();
        }

        @Override
        public boolean isAnyTaskRunning() {
            // True only when the service exists and holds at least one active task.
            return downService != null && downService.getActiveTaskList().size() > 0;
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left action is handled, and it behaves like Back; other toolbar actions are
            // ignored.
            if (v == toolbar.getLeftAction()) {
                CloudDownCenterActivity.this.onBackPressed();
            }
        }
    };


    /**
     * Carries the resource id from launch to onCreate; the parcel holds just that one string,
     * written and read in the same order.
     */
    public static class Params implements Parcelable {
        private String resId;

        public Params() {

        }

        public String getResId() {
            return resId;
        }

        public Params setResId(String resId) {
            this.resId = resId;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.resId);
        }

        public Params(Parcel in) {
            this.resId = in.readString();
        }

        /**
         * Parcelable creator that getParcelableExtra in onCreate uses to rebuild Params from the
         * parcel.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
