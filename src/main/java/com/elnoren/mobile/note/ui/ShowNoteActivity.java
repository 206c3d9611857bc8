/*
 * Displays a note in one of two fragments, ShowNoteFragmentNew when the extras set
 * "isCooperateNoteNew" and ShowNoteFragmentNew2 otherwise, and routes swipe-to-close and back
 * presses to whichever was created. On back, finishWithResult lets that fragment keep the screen
 * open, otherwise sets a result from its state and finishes. While started, the activity listens
 * for window layout changes through a tracker adapter created in onCreate, registered in onStart
 * and removed in onStop. The fold predicates classify a FoldingFeature by state and orientation.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.RequiresApi;
import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackPage;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class ShowNoteActivity extends BaseActivity {
    public ShowNoteFragmentNew fragmentNew;
    public ShowNoteFragmentNew2 fragmentNew2;
    /**
     * Created in onCreate, before onStart registers the layout listener on it.
     */
    public WindowInfoTrackerCallbackAdapter windowInfoTracker;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(ShowNoteActivity.this));
        Bundle bundle = getIntent().getExtras();
        // Missing extras count as false, so the ShowNoteFragmentNew2 path is taken and newInstance
        // receives a null bundle.
        boolean isCoopearteNoteNew = bundle == null ? false : bundle.getBoolean("isCooperateNoteNew", false);
        if (isCoopearteNoteNew) {
            fragmentNew = ShowNoteFragmentNew.newInstance(bundle);
            // replace swaps out any fragment already in flContainer, including one restored after
            // re-creation; the state-loss commit does not throw if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragmentNew).commitAllowingStateLoss();
        } else {
            fragmentNew2 = ShowNoteFragmentNew2.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragmentNew2).commitAllowingStateLoss();
        }
        // Analytics event recorded on every creation of the screen, re-creation included.
        MobclickAgent.onEvent(this, "openNote");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onSwipeToCloseBefore() {
        SwipeBackPage edge = SwipeBackHelper.getPage(this);
        // Only one of the two fields is assigned in onCreate, so this check reaches the fragment
        // that was created; with neither, nothing happens.
        if (fragmentNew2 != null) {
            fragmentNew2.handleSwipeBack(edge);
        } else {
            if (fragmentNew != null) {
                fragmentNew.handleSwipeBack(edge);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // All back handling goes through finishWithResult rather than the default handler.
        finishWithResult();
    }

    public final void finishWithResult() {
        if (fragmentNew2 != null) {
            // A false return means the fragment handled the press itself; returning before finish
            // keeps the screen open.
            if (!fragmentNew2.onBackPressed()) {
                return;
            }
            fragmentNew2.dismissReplyEditor();
            // Three outcomes: while playing, the fragment's launch intent is the result; with a
            // creator uid no result is set, so any earlier one stays; otherwise an "args" bundle
            // maps isDeleted, isEdited and isDataChanged to the keys isDeleted, isUpdate and
            // isStrik.
            if (fragmentNew2.isPlaying()) {
                setResult(Activity.RESULT_OK, fragmentNew2.getLaunchIntent());
            } else if (fragmentNew2.hasCreatorUid()) {
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDeleted", fragmentNew2.isDeleted);
                bundle.putBoolean("isUpdate", fragmentNew2.isEdited);
                bundle.putBoolean("isStrik", fragmentNew2.isDataChanged);
                Intent intent = new Intent();
                intent.putExtra("args", bundle);
                setResult(Activity.RESULT_OK, intent);
            }
        } else if (fragmentNew != null) {
            if (!fragmentNew.onBackPressed()) {
                return;
            }
            fragmentNew.hideEmptyView();
            // Same shape: the fragment's result intent when isCommentEnabled2 is true, no result
            // when hasBookId is true, else an "args" bundle filled from isEditorEnabled,
            // isDetailHeaderAdded and isDeleteEnabled.
            if (fragmentNew.isCommentEnabled2()) {
                setResult(Activity.RESULT_OK, fragmentNew.getResultIntent());
            } else {
                if (fragmentNew.hasBookId()) {
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDeleted", fragmentNew.isEditorEnabled());
                    bundle.putBoolean("isUpdate", fragmentNew.isDetailHeaderAdded);
                    bundle.putBoolean("isStrik", fragmentNew.isDeleteEnabled());
                    Intent intent = new Intent();
                    intent.putExtra("args", bundle);
                    setResult(Activity.RESULT_OK, intent);
                }
            }
        } else {
            // Without either fragment the default back handling runs, and finish below is still
            // called.
            super.onBackPressed();
        }
        finish();
    }

    /**
     * Each predicate is false for a null feature; a HALF_OPENED feature with VERTICAL orientation
     * satisfies only this one, while the same state with HORIZONTAL satisfies
     * isHalfOpenedHorizontal.
     */
    public final boolean isHalfOpenedVertical(FoldingFeature orientationChange) {
        return orientationChange != null
                && orientationChange.getState() == FoldingFeature.State.HALF_OPENED
                && orientationChange.getOrientation() == FoldingFeature.Orientation.VERTICAL;
    }

    public final boolean isFlatSeparating(FoldingFeature sizeChange) {
        // Needs a FLAT feature that also separates the window content.
        return sizeChange != null && sizeChange.getState() == FoldingFeature.State.FLAT && sizeChange.isSeparating();
    }

    public final boolean isHalfOpenedHorizontal(FoldingFeature sizeChange) {
        return sizeChange != null
                && sizeChange.getState() == FoldingFeature.State.HALF_OPENED
                && sizeChange.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;
    }

    /**
     * One instance, so the listener removed in onStop is the same object added in onStart.
     */
    public final FoldLayoutListener layoutListener = new FoldLayoutListener();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Restart and resume wrap super with instrumentation hooks; start and stop report to the
        // application state monitor.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // Runnable::run executes each layout callback directly on the delivering thread; paired
        // with removal in onStop, the listener is active only while the activity is started.
        windowInfoTracker.addWindowLayoutInfoListener(this, Runnable::run, layoutListener);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        windowInfoTracker.removeWindowLayoutInfoListener(layoutListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public class FoldLayoutListener implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo newLayoutInfo) {
            newLayoutInfo.getDisplayFeatures().size();
        }
    }
}
