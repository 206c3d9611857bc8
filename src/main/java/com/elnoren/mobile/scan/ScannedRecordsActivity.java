/*
 * Shows the signed-in user's scan history as a list and lets the user open or delete entries. A
 * LoadRecordsThread reads every record from the user's ScanRecordStore and posts the result to
 * RecordsHandler. That handler, bound to the UI thread because it is created in onCreate, fills
 * the records list shared with RecordsAdapter and then updates the count line or the empty view. A
 * long press enters edit mode. The delete button makes the adapter pass each selected position to
 * removeRecord, which deletes from the store on its own thread and posts the position back so the
 * handler drops that row. In edit mode, the back key or the left button ends edit mode instead of
 * closing the screen.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描记录界面
 */
@NBSInstrumented
public class ScannedRecordsActivity extends DefaultActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener
{
    public static final String TAG = "ScannedRecordsActivity";

    public NBSTraceUnit _nbs_trace;

    public TextView titleView;
    public TextView countView;
    public RelativeLayout countLayout;

    public ImageView doneView;
    public Button leftButton;
    public Button rightButton;

    public ListView listView;
    public View footerView;
    public View progressView;
    public RelativeLayout loadMoreLayout;

    /**
     * Paging state read by the DATA_MORE and DATA_MORE_OK branches; currentPage starts at 1.
     */
    public int pageCount;
    public int currentPage = 1;

    /* 数据获取线程 */
    public LoadRecordsThread loadTask;

    /**
     * Created in onCreate before the first load, because LoadRecordsThread, removeRecord and
     * loadCovers all post through it.
     */
    public RecordsHandler handler;
    public GestureDetector gestureDetector;
    public RecordsAdapter adapter;
    /**
     * The same list object the adapter renders; rows are added or removed only in handler code
     * running on the UI thread.
     */
    public ArrayList<Map<String, Object>> records;
    /**
     * Called by adapter.deleteSelected once per selected position, highest first.
     */
    public RecordsAdapter.OnDeleteListener deleteListener = new RecordsAdapter.OnDeleteListener()
    {
        @Override
        public void onDelete(int position)
        {
            removeRecord(position);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        // When the detector consumes a gesture, the event is not passed on to the views.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev))
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanned_records);
        initView();

        records = new ArrayList<Map<String, Object>>();
        handler = new RecordsHandler();

        adapter = new RecordsAdapter(this, records, R.layout.scanned_records_list_item);
        adapter.setOnDeleteListener(deleteListener);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);

        this.doneView.setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);

        // The first load uses more=false, so the thread posts DATA_RESET before it reads the
        // store.
        loadRecords(false);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up the header, list and count views and sets their starting text; the done icon and
     * the count bar start hidden.
     */
    public final void initView()
    {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("扫描历史");

        doneView = (ImageView) findViewById(R.id.btnDone);
        doneView.setVisibility(View.GONE);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setText("完成");

        rightButton = (Button) findViewById(R.id.btnRight2);
        rightButton.setText("删除");

        listView = (ListView) findViewById(R.id.lvContent);
        progressView = findViewById(R.id.pbWait);

        countView = (TextView) findViewById(R.id.tvCount);
        countLayout = (RelativeLayout) findViewById(com.gartetor.R.id.rlCount);
        countLayout.setVisibility(View.GONE);

    }

    public void loadRecords(boolean more)
    {
        // A previous load is flagged finished so its results are dropped; a reset it has already
        // posted still runs.
        if (null != this.loadTask)
        {
            this.loadTask.setFinished(true);
        }

        loadTask = new LoadRecordsThread(more);
        // The new thread replaces loadTask, so the next call can cancel only the latest load.
        loadTask.start();
    }

    /** The signed-in user's scanned records. */
    public final ScanRecordStore getRecordStore()
    {
        // The store is looked up on each call, for the current account's uid.
        return ScanRecordStore.getInstance(this, AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * These static accessors are how RecordsHandler reaches the activity's fields.
     */
    public static RecordsHandler getHandler(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.handler;
    }

    public static View getProgressView(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.progressView;
    }

    public class LoadRecordsThread extends Thread
    {
        private boolean more;
        /**
         * Volatile, so a flag set on the UI thread is seen by this thread.
         */
        private volatile boolean finished = false;

        public LoadRecordsThread(boolean more)
        {
            this.more = more;
        }

        public boolean isFinished()
        {
            return finished;
        }

        @Override
        public void run()
        {
            // A fresh load first has the handler show the progress view and empty the list.
            if (!more)
            {
                handler.obtainMessage(RecordsHandler.DATA_RESET).sendToTarget();
            }
            // All records are read in one call; the more flag only decides whether the reset is
            // sent.
            ArrayList<Map<String, Object>> list = getRecordStore().getAllRecords();
            // The flag is checked only once, after the read, so a load replaced in the meantime
            // posts nothing more.
            if (finished)
            {
                return;
            }
            if (list == null || list.isEmpty())
            {
                handler.obtainMessage(RecordsHandler.NO_RECORDS).sendToTarget();
            } else
            {
                // arg1 carries the count shown in the header, and obj the list whose rows the
                // handler copies.
                handler.obtainMessage(RecordsHandler.DATA_READY, list.size(), 0, list).sendToTarget();
            }
        }

        public void setFinished(boolean finished)
        {
            this.finished = finished;
        }
    }

    @NBSInstrumented
    public class RecordsHandler extends Handler
    {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        /**
         * Values of msg.what; the handler ignores any other value.
         */
        private static final int DATA_READY = 0;
        private static final int COVER_READY = 1;
        protected static final int DATA_RESET = 2;
        private static final int DATA_MORE = 3;
        private static final int DATA_MORE_OK = 4;
        private static final int DELETE_SUCCEESSED = 5;
        private static final int NO_RECORDS = 6;

        @Override
        public void handleMessage(Message msg)
        {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what)
            {
                case DATA_RESET:
                    getProgressView(ScannedRecordsActivity.this).setVisibility(View.VISIBLE);
                    getRecords(ScannedRecordsActivity.this).clear();
                    getAdapter(ScannedRecordsActivity.this).notifyDataSetChanged();
                    break;
                case DATA_READY:
                    getProgressView(ScannedRecordsActivity.this).setVisibility(View.GONE);
                    // The header count comes from arg1, the size of the loaded list.
                    updateCount(msg.arg1);
                    getCountLayout(ScannedRecordsActivity.this).setVisibility(View.VISIBLE);
                    @SuppressWarnings("unchecked") ArrayList<Map<String, Object>> tempList = (ArrayList<Map<String, Object>>) msg.obj;
                    addContentList(tempList);
                    getAdapter(ScannedRecordsActivity.this).notifyDataSetChanged();

                    break;
                case COVER_READY:
                    // 刷新列表
                    getAdapter(ScannedRecordsActivity.this).notifyDataSetChanged();
                    break;
                case DATA_MORE:
                    // The next page is loaded only while currentPage is below pageCount, and
                    // nextPage advances the page before the load starts.
                    if (getCurrentPage(ScannedRecordsActivity.this) < getPageCount(ScannedRecordsActivity.this))
                    {
                        nextPage(ScannedRecordsActivity.this);
                        loadRecords(true);
                    }
                    break;
                case DATA_MORE_OK:
                    getLoadMoreLayout(ScannedRecordsActivity.this).setVisibility(View.GONE);
                    @SuppressWarnings("unchecked") ArrayList<Map<String, Object>> tempList1 = (ArrayList<Map<String, Object>>) msg.obj;
                    addContentList(tempList1);
                    // Once the last page has arrived, the footer view is removed from the list.
                    if (getCurrentPage(ScannedRecordsActivity.this) == getPageCount(ScannedRecordsActivity.this))
                    {
                        getListView(ScannedRecordsActivity.this).removeFooterView(getFooterView(ScannedRecordsActivity.this));
                    }
                    getAdapter(ScannedRecordsActivity.this).notifyDataSetChanged();
                    break;
                case DELETE_SUCCEESSED:
                    // arg1 is the position that removeRecord was given; the row at that index is
                    // removed here.
                    int position = msg.arg1;
                    // delete the record from list
                    getRecords(ScannedRecordsActivity.this).remove(position);
                    getAdapter(ScannedRecordsActivity.this).notifyDataSetChanged();
                    updateCount(getRecords(ScannedRecordsActivity.this).size());

                    // Deleting the last row ends edit mode, shows the empty view and hides the
                    // count bar.
                    if (getRecords(ScannedRecordsActivity.this).size() == 0)
                    {
                        setEditMode(false);
                        showEmptyView();

                        getCountLayout(ScannedRecordsActivity.this).setVisibility(View.GONE);
                        getListView(ScannedRecordsActivity.this).setFooterDividersEnabled(false);
                    }
                    break;
                case NO_RECORDS:
                    // No records: hide the progress view, show the empty placeholder and a short
                    // toast.
                    getProgressView(ScannedRecordsActivity.this).setVisibility(View.GONE);
                    showEmptyView();
                    CxToast.makeText(ScannedRecordsActivity.this, "暂无扫描记录").show();
                    break;

                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        private void updateCount(int count)
        {
            // For a count of 3 the header reads 共3条扫描记录.
            countView.setText(String.format("共%d条扫描记录", count));
        }

        private void addContentList(ArrayList<Map<String, Object>> tempList)
        {
            if (null != tempList)
            {
                getRecords(ScannedRecordsActivity.this).addAll(tempList);
                // The message's list is emptied after its rows are copied, so the list the sender
                // passed is left empty.
                tempList.clear();
                getListView(ScannedRecordsActivity.this).setFooterDividersEnabled(true);
            }
        }

    }

    public static int getCurrentPage(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.currentPage;
    }

    public static int nextPage(ScannedRecordsActivity scannedRecordsActivity)
    {
        // Post-increment: with currentPage at 1 this returns 1 and leaves currentPage at 2.
        return scannedRecordsActivity.currentPage++;
    }

    public static int getPageCount(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.pageCount;
    }

    public static RelativeLayout getLoadMoreLayout(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.loadMoreLayout;
    }

    public static View getFooterView(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.footerView;
    }

    public static ListView getListView(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.listView;
    }

    public static TextView getCountView(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.countView;
    }

    public final void deleteSelected()
    {
        adapter.deleteSelected();
    }

    /**
     * @Description: 删除一条记录
     */
    public final void removeRecord(final int position)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // The record is looked up by position on this background thread, before the store
                // deletion and before the handler removes the row.
                SearchResultInfo result = (SearchResultInfo) records.get(position).get("resultInfo");
                // The store deletes by the record's ssnum.
                getRecordStore().deleteBySsnum(result.getSsnum());

                // The position goes back in arg1 so the handler removes the same row on the UI
                // thread.
                handler.obtainMessage(RecordsHandler.DELETE_SUCCEESSED, position, 0).sendToTarget();
            }
        }.start();
    }

    public static RecordsAdapter getAdapter(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.adapter;
    }

    public static ArrayList getRecords(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.records;
    }

    public static RelativeLayout getCountLayout(ScannedRecordsActivity scannedRecordsActivity)
    {
        return scannedRecordsActivity.countLayout;
    }


    /**
     * Requests each record's cover by URL; each finished download posts COVER_READY so the list
     * redraws its rows.
     */
    public final void loadCovers(List<Map<String, Object>> records)
    {
        // A null list requests nothing.
        if (records == null)
        {
            return;
        }
        String coverUrl;
        SearchResultInfo result;
        for (Map<String, Object> record : records)
        {
            result = (SearchResultInfo) record.get("resultInfo");
            coverUrl = result.getCoverUrl();
            SSImageLoader.getInstance().loadImage(coverUrl, new ImageLoadListener()
            {
                @Override
                public void onComplete(String imageUri, View view, Bitmap bitmap)
                {
                    handler.obtainMessage(RecordsHandler.COVER_READY).sendToTarget();
                }

                // Cancelled, failed and started callbacks do nothing.
                @Override
                public void onCancelled(String imageUri, View view)
                {
                }

                @Override
                public void onFailed(String imageUri, View view, LoadingException e)
                {
                }

                @Override
                public void onStarted(String imageUri, View view)
                {
                }
            });
        }
    }

    /**
     * Edit mode shows the left and right buttons and hides the done icon, and leaving it does the
     * reverse.
     */
    public final void setEditMode(boolean mode)
    {
        this.leftButton.setVisibility(mode ? View.VISIBLE : View.GONE);
        this.rightButton.setVisibility(mode ? View.VISIBLE : View.GONE);
        this.doneView.setVisibility(mode ? View.GONE : View.VISIBLE);
        // With mode false the adapter drops its selection; the redraw that follows shows or hides
        // the row checkboxes.
        this.adapter.setEditMode(mode);
        this.adapter.notifyDataSetChanged();
    }

    public final void showEmptyView()
    {
            // Fills the placeholder view with the no-history image, text and tips, then shows it;
            // the list view is left as it is.
            View emptyView = findViewById(R.id.view_no_content);
            ImageView iv_no_content = (ImageView) emptyView.findViewById(R.id.iv_item);
            iv_no_content.setImageResource(com.elnoren.mobile.R.drawable.iv_no_scan);

            TextView tv_no_content = (TextView) emptyView.findViewById(R.id.tvText);
            tv_no_content.setText(com.elnoren.mobile.R.string.no_scan_history);

            TextView tvTips = (TextView) emptyView.findViewById(R.id.tvTips);
            tvTips.setText(R.string.no_scan_tips);
            emptyView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed()
    {
        // 如果编辑模式，退出编辑模式
        if (adapter.isEditMode())
        {
            setEditMode(false);
            return;
        } else
        {
            super.onBackPressed();
        }

    }

    public void onClick(View v)
    {
        NBSActionInstrumentation.onClickEventEnter(v);
        LogFacade.createWriter().i(TAG, "v.getId():" + v.getId());
        int viewId = v.getId();
        // btnLeft ends edit mode, btnDone closes the screen and btnRight2 deletes the selection.
        if (viewId == R.id.btnLeft)
        {
            // 完成
            setEditMode(false);
        } else if (viewId == R.id.btnDone)
        {
            // 返回
            super.onBackPressed();
        } else if (viewId == R.id.btnRight2)
        {
            // 删除
            deleteSelected();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Positions past the end of the record list, such as a footer row, are ignored.
        if (position >= records.size())
        {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // In edit mode a tap toggles the row's selection instead of opening it.
        if (adapter.isEditMode())
        {
            adapter.toggleSelection(position);
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        SearchResultInfo result = (SearchResultInfo) records.get(position).get("resultInfo");
        Intent intent = new Intent(this, CaptureISBNLoading.class);
        // Middle dots and hyphens are stripped from the ISBN before it is passed on, so
        // 978-7-111-12345-6 becomes 9787111123456.
        intent.putExtra("CaptureIsbn", result.getIsbn().replaceAll("·", "").replaceAll("-", ""));
        startActivity(intent);

        NBSActionInstrumentation.onItemClickExit();
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A long press enters edit mode and toggles the pressed row; returning true consumes the
        // press, so no item click follows.
        setEditMode(true);
        adapter.toggleSelection(position);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart()
    {
        // Each lifecycle override wraps the superclass call in the monitoring agent's begin and
        // end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
