/*
 * Shows a drag-to-reorder list of video labels and submits the new order. start() puts the
 * caller's list in the static labelList before launching. onCreate then builds views, listeners
 * and data in that order, because initData loads labelList into the adapter that initView creates.
 * Drag requests go through sortListener to an ItemTouchHelper, and the first order change reveals
 * the toolbar's right action. Clicking that action sends the adapter's label UUIDs through
 * VideoRepository. A result of 1 posts the reordered labels on EventBus and closes the screen,
 * while an error or any other result shows a toast.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortAdapter;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortItemTouchHelperCallback;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.repository.VideoRepository;
import com.elnoren.mobile.study.home.mainpage2.videocategory.adapter.ZhiVideoChannelSortAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import app.error.ErrorMessages;

import app.video2.VideoLabelList;

@NBSInstrumented
public class ZhiVideoChannelSortActivity extends BaseActivity implements OnItemClickListener, CToolbar.OnActionClickListener {

    /**
     * Hand-off slot between start() and initData(). The list travels through this static rather
     * than the Intent, so the caller and this screen hold the same list object. onDestroy clears
     * it so the static stops referencing the list once the screen is gone.
     */
    public static List<VideoLabel> labelList;

    public CToolbar toolbar;
    public View loadingView;
    public SwipeRecyclerView sortList;
    public ZhiVideoChannelSortAdapter adapter;

    public ItemTouchHelper itemTouchHelper;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video_channel_sort);

        // Order matters: initListener and initData both use adapter, which only initView creates.
        initView();
        initListener();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        labelList = null;
        super.onDestroy();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("分类排序");
        toolbar.getRightAction().setText("确定");
        // The right action stays hidden until sortListener.onOrderChanged reports a reorder, so an
        // unchanged order cannot be submitted.
        toolbar.getRightAction().setVisibility(View.GONE);

        loadingView = findViewById(R.id.view_loading);
        sortList = findViewById(R.id.rv_sort);
        sortList.setLayoutManager(new LinearLayoutManager(this));
        sortList.setOnItemClickListener(this);
        addHeaderView();
        adapter = new ZhiVideoChannelSortAdapter(this);
        sortList.setAdapter(adapter);

        // Dragging is driven by this helper; sortListener.onStartDrag forwards the adapter's
        // drag-start requests to it.
        itemTouchHelper = new ItemTouchHelper(new CommonSortItemTouchHelperCallback(adapter, 1));
        itemTouchHelper.attachToRecyclerView(sortList);
    }

    public final void addHeaderView() {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#B3B3B3"));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setText("点击右侧三横拖动排序");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed 36dp height is converted to pixels for this screen and replaces the
        // WRAP_CONTENT height given to the constructor.
        layoutParams.height = (int) DimensionUtils.dpToPx(this, 36);
        textView.setLayoutParams(layoutParams);
        sortList.addHeaderView(textView);
    }

    public final void initListener() {
        toolbar.setOnActionClickListener(this);
        adapter.setSortListener(sortListener);
    }

    public final void initData() {
        adapter.setLabels(labelList);
    }

    @Override
    public void onActionClick(CToolbar cToolbar, View view) {
        if (view == cToolbar.getLeftAction()) {
            onBackPressed();
        } else if (view == cToolbar.getRightAction()) {
            deleteLabel();
        }
    }

    /**
     * Sends the UUID string the adapter builds from its current labels, with the signed-in
     * account's puid and a fixed id string. The returned LiveData is observed with this activity
     * as lifecycle owner, so onDeleteLoaded stops being called once the activity is destroyed.
     */
    public final void deleteLabel() {
        showLoading();
        Account account = AccountManager.getInstance().getAccount();
        String label = adapter.getLabelUuids();
        VideoRepository.getInstance().deleteVideos(
                account.getPuid(),
                "3415a2ab-3b0f-49ab-861e-6df47be52596", label).observe(this, this::onDeleteLoaded);
    }

    /**
     * The loading state keeps the spinner visible and returns early; every other state hides it
     * first. A success with null data does nothing further and leaves the screen open. Only a
     * result value of 1 counts as accepted: the adapter's labels in their new order are posted on
     * the default EventBus as VideoLabelList, then the activity closes through onBackPressed. Any
     * other value shows the response's error message.
     */
    private void onDeleteLoaded(Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isError()) {
            CxToast.makeText(this, ErrorMessages.getMessage(resource.throwable)).show();
        } else if (resource.isSuccess()) {
            if (resource.data != null) {
                if (((TData) resource.data).getResult() == 1) {
                    EventBus.getDefault().post(new VideoLabelList(adapter.getLabels()));
                    onBackPressed();
                } else {
                    CxToast.makeText(this, ((TData) resource.data).getErrorMsg()).show();
                }
            }
        }
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Created during field initialization, before onCreate runs, so it already exists when
     * initListener hands it to the adapter. The null check means a drag request arriving before
     * initView has built itemTouchHelper is dropped.
     */
    public final CommonSortAdapter.OnItemSortListener sortListener = new CommonSortAdapter.OnItemSortListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(viewHolder);
            }
        }

        @Override
        public void onOrderChanged() {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event is reported to NBSGestureInstrument before normal dispatch; only
        // super's return value is used.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Each NBS call pair wraps the super call of the same lifecycle step; onStop reports the
        // stop before calling super.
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Opening this screen through start() is what fills labelList before the Intent is sent, and
     * onCreate reads it later. A null list is passed to the adapter as null.
     */
    public static void start(Context context, List<VideoLabel> list) {
        ZhiVideoChannelSortActivity.labelList = list;
        Intent intent = new Intent(context, ZhiVideoChannelSortActivity.class);
        context.startActivity(intent);
    }
}
