/*
 * Activity that hosts the bookshelf. Static helpers launch it with an optional title extra, and
 * onCreate places a BookshelfFragment2 built from the launch extras into its container. The other
 * overrides add tracing and lifecycle reporting around the superclass calls. Touch events are
 * reported before normal dispatch.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class BookshelfActivity extends BaseActivity {

    public static void startFromActivity(Activity activity, @Nullable String title) {
        Intent intent = new Intent(activity, BookshelfActivity.class);
        // A null title is still stored, so the extras always carry a "title" key, possibly with a
        // null value.
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void startFromContext(Context context, @Nullable String title) {
        Intent intent = new Intent(context, BookshelfActivity.class);
        intent.putExtra("title", title);
        // Starting an activity from a context that is not an Activity, such as an application
        // context or a service, requires FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

     public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The gesture is reported first, and the superclass result decides whether the event was
        // consumed.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The layout must be set before the fragment is added, because the fragment goes into its
     * container. The launch extras, title included, are passed to the fragment. A recreated
     * activity keeps its restored fragment and adds no second one.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        if (savedInstanceState == null) {
            BookshelfFragment2 fragment = BookshelfFragment2.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        // Marks the end of creation after the fragment transaction has been committed.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is left entirely to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart and resume markers surround the superclass call, so each measured span covers
        // exactly that work.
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
        // Start and stop are reported to the application state monitor before the superclass
        // callbacks run.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
