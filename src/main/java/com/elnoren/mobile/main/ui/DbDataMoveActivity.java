/*
 * Screen that copies rows from the old database into the newer per-feature databases. onCreate
 * finds the progress TextView, obtains the old DatabaseManager and four destination helpers, then
 * starts a MoveDataTask on the shared executor. The task reads those helpers and the view through
 * the static getters. When it completes, it records success under DB_DATA_MOVE_SUCCESS_KEY and
 * moves on to MainTabActivity.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import app.database.ChatDatabase;
import app.database.DatabaseManager;
import app.database.GroupDatabase;
import app.database.NoteDbHelper;
import app.database.TopicDbHelper;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ThreadPools;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.concurrent.Executor;

/**
 * 功能描述：迁移旧的数据库数据
 */
@NBSInstrumented
public class DbDataMoveActivity extends DefaultFragmentActivity {

    /**
     * Preference key that MoveDataTask sets to true once every table has been copied.
     */
    public static final String DB_DATA_MOVE_SUCCESS_KEY = "SP_DB_DATA_MOVE_SUCCESS";
    /**
     * Static, so every instance of this screen shares one executor; startDataMove runs the task on
     * it instead of AsyncTask's default.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public TextView progressView;
    public DatabaseManager oldDbHelper;
    public NoteDbHelper personDbHelper;
    public ChatDatabase chatDbHelper;
    public GroupDatabase groupDbHelper;
    public TopicDbHelper shelfDbHelper;
    public NBSTraceUnit traceUnit;

    /**
     * These static getters are how MoveDataTask reaches the helpers and the progress view held by
     * this activity.
     */
    public static DatabaseManager getOldDbHelper(DbDataMoveActivity activity) {
        return activity.oldDbHelper;
    }

    public static NoteDbHelper getPersonDbHelper(DbDataMoveActivity activity) {
        return activity.personDbHelper;
    }

    public static ChatDatabase getChatDbHelper(DbDataMoveActivity activity) {
        return activity.chatDbHelper;
    }

    public static GroupDatabase getGroupDbHelper(DbDataMoveActivity activity) {
        return activity.groupDbHelper;
    }

    public static TopicDbHelper getShelfDbHelper(DbDataMoveActivity activity) {
        return activity.shelfDbHelper;
    }

    public static TextView getProgressView(DbDataMoveActivity activity) {
        return activity.progressView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_data_move);
        // Must be set before startDataMove, because the task's progress and completion callbacks
        // write to this view.
        progressView = (TextView) AndroidUtil.findActivityView(this, R.id.tvProgress);
        //读取旧的数据库
        oldDbHelper = DatabaseManager.getInstance2(this);
        groupDbHelper = GroupDatabase.getInstance(this);
        chatDbHelper = ChatDatabase.getInstance(this);
        personDbHelper = NoteDbHelper.getInstance(this);
        shelfDbHelper = TopicDbHelper.getInstance(this);
        startDataMove();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void startDataMove() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once; a second execute throws IllegalStateException.
        MoveDataTask moveDataTask = new MoveDataTask(this);
        moveDataTask.executeOnExecutor(executor);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);

        return super.dispatchTouchEvent(event);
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
