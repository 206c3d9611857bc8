/*
 * Lets the user turn community modules on or off for the Group passed in the launching bundle.
 * onCreate reads the group, builds the toolbar and list in initView, and then loadModules fetches
 * the module list through TopicDetailViewModel into the modules list that the adapter also reads.
 * A switch flip reaches moduleSelectListener, which throttles it and calls toggleModule.
 * toggleModule sends the opposite of the bean's open value and reloads the list whatever the
 * outcome. On destroy, a RefreshEvent is posted when the last toggle succeeded.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.RefreshEvent;
import app.book.ThrottleGate;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CommunityModuleSetupActivity extends BaseActivity
{
    public CommModuleSetupAdapter adapter;
    public SwipeRecyclerView recyclerView;
    public View loadingView;

    public CToolbar toolbar;

    public TopicDetailViewModel viewModel;
    public Group group;
    public NBSTraceUnit traceUnit;
    /**
     * Shared with the adapter as its backing list, so it is changed in place with clear and
     * addAll. Replacing it would leave the adapter showing the old list.
     */
    public List<CommModuleSetupBean> modules = new ArrayList<>();
    /**
     * Set by each toggle result and read only in onDestroy, to decide whether to post a
     * RefreshEvent.
     */
    public boolean changed  = false;

    /**
     * 打开模块配置界面
     * @param context
     * @param bundle
     */
    public static void launch(Context context, Bundle bundle) {
        // The bundle should carry the Group under "groupInfo", which onCreate reads. Without it
        // group stays null and the screen requests nothing.
        Intent intent = new Intent(context, CommunityModuleSetupActivity.class);
        intent.putExtras(bundle);
        // 如果Context不是Activity的实例，就添加这个Flag。不然会报异常 // If Context is not an instance of Activity, add this Flag. Otherwise it will report an exception
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void loadModules() {
        // With no group there is no bbsid to send, so nothing is requested and the spinner stays
        // hidden.
        if(group == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("bbsid", group.getBbsid());

        // Each call registers another observer tied to this activity's lifecycle, and every
        // response it delivers hides the spinner.
        viewModel.loadCommModuleSetup(paramMap).observe(this, new Observer<TData<TopicParseList<CommModuleSetupBean>>>() {
            @Override
            public void onChanged(@Nullable TData<TopicParseList<CommModuleSetupBean>> topicParseListTData) {
                loadingView.setVisibility(View.GONE);
                // Only result 1 counts as success. Any other result leaves the current rows
                // untouched and shows the error message if there is one.
                if(topicParseListTData != null && topicParseListTData.getResult() == 1) {
                    List<CommModuleSetupBean> list = topicParseListTData.getData().getList();
                    // Clearing before adding means that an empty or null server list leaves no
                    // rows rather than stale ones.
                    modules.clear();
                    if(list != null && !list.isEmpty()) {
                        modules.addAll(list);
                    }
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }else if(topicParseListTData != null && !TextUtils.isEmpty(topicParseListTData.getErrorMsg())){
                    CxToast.makeText(CommunityModuleSetupActivity.this, topicParseListTData.getErrorMsg()).show();
                }
            }
        });
    }

    public final void toggleModule(CommModuleSetupBean image) {
        if(group == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        int moduleType = image.getType();
        // Flips the bean's current state: open 1 sends 0 to close the module, and open 0 or any
        // other value sends 1.
        int openState = image.getOpen()==1?0:1;

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("bbsid", group.getBbsid());
        // type is sent as a string, while open is sent as an int.
        paramMap.put("type", ""+moduleType);
        paramMap.put("open", openState);

        viewModel.collectTopic(paramMap).observe(this, new Observer<TData<String>>()
        {
            @Override
            public void onChanged(@Nullable TData<String> stringTData)
            {
                loadingView.setVisibility(View.GONE);
                // Both branches reload, so the switches follow the server. After a failure, a
                // successful reload brings back the bean with its old open value, and the switch
                // is redrawn as it was before the tap.
                if(stringTData != null && stringTData.getResult() == 1) {
                    loadModules();
                    changed = true;
                } else {
                    // A failure clears the flag, so onDestroy posts a refresh only when the latest
                    // toggle succeeded.
                    changed = false;
                    loadModules();
                    if(stringTData != null && !TextUtils.isEmpty(stringTData.getErrorMsg())) {
                        CxToast.makeText(CommunityModuleSetupActivity.this, stringTData.getErrorMsg()).show();
                    }
                }
            }
        });

    }

    public final void initData()
    {
        loadModules();
    }


    /**
     * Must run after setContentView and before initData, because loadModules uses loadingView and
     * the adapter created here.
     */
    public final void initView()
    {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        loadingView = findViewById(R.id.pbWait);

        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText("模块配置");

        recyclerView = findViewById(R.id.lvTopic);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the modules list itself, which lets loadModules refresh rows with
        // notifyDataSetChanged.
        adapter = new CommModuleSetupAdapter(this, modules);
        adapter.setItemSelectListener(moduleSelectListener);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener()
    {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView)
        {
            // Only the toolbar's left action is handled, and it acts like the back key.
            if (actionView == CommunityModuleSetupActivity.this.toolbar.getLeftAction())
            {
                onBackPressed();
            }
        }
    };

    public CommModuleSetupAdapter.ModuleSelectListener moduleSelectListener = new CommModuleSetupAdapter.ModuleSelectListener()
    {
        @Override
        public void onItemSelected(CommModuleSetupBean image)
        {
            // Returns early whenever ThrottleGate.isThrottled(1000L) reports true, so such flips
            // never reach toggleModule.
            if (ThrottleGate.isThrottled(1000L)) {
                return;
            }
            if(image == null) {
                return;
            }
            toggleModule(image);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hands the touch to NBSGestureInstrument before normal dispatch, so it is recorded
        // whether or not a child view consumes it.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_modulesetuplist);
        // The view model is created before initView and initData, since loadModules and
        // toggleModule both call it.
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            group = (Group) extras.getParcelable("groupInfo");
        }
        initView();
        initData();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override public void onDestroy() {
        // A RefreshEvent built with 3 is posted on the default EventBus before teardown, and only
        // when the flag is set.
        if(changed) {
            RefreshEvent event = new RefreshEvent(3);
            EventBus.getDefault().post(event);
        }
        super.onDestroy();
    }

    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
