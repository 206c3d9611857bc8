/*
 * Shows migration progress in a non-cancelable dialog and finishes the host activity once progress
 * reaches 100 percent. After the view is built it binds DataMigrationService; on connection it
 * observes the service's progress LiveData and then starts the migration. Each posted percent is
 * animated on the progress bar. Only one animation runs at a time, and the latest target that
 * arrives meanwhile is kept in pendingProgress. When the animation whose target is 100 ends, the
 * title switches to the completed text and the activity is finished a second later.
 */
package com.elnoren.mobile.datamigration;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elnoren.android.os.LifecycleAwareHandler;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class DataMigrationFragment extends AppCompatDialogFragment {
    public TextView titleView, progressText;
    public ProgressBar progressBar;
    /**
     * Holds a target that arrived while an animation was running; 0 means none is waiting.
     */
    public int pendingProgress;
    /**
     * Holds the current or last animation; only its running state is consulted.
     */
    public ValueAnimator animator;
    /**
     * Set in onServiceConnected and null until then. onDestroyView uses it to decide whether to
     * unbind.
     */
    public DataMigrationService.DataMigrationBinder service;
    public NBSTraceUnit traceUnit;

    public DataMigrationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.datamigration.DataMigrationFragment", container);
        View view = inflater.inflate(R.layout.fragment_data_migrate, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.datamigration.DataMigrationFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set before binding because progress callbacks write to progressBar and
        // progressText.
        initViews();
        connectService();
    }

    public final void connectService() {
        bindMigrationService();
    }

    /**
     * getView() is set here because this runs from onViewCreated. The bar is reset to 0 of 100 and
     * the label is formatted with 0.
     */
    public final void initViews() {
        titleView = getView().findViewById(R.id.tv_title);
        titleView.setText(R.string.data_migration_title);
        progressBar = getView().findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText = getView().findViewById(R.id.tv_progress);
        progressText.setText(getString(R.string.data_migration_loading, 0));
    }

    public final void bindMigrationService() {
        Intent intent = new Intent(getContext(), DataMigrationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. onDestroyView unbinds only
        // after a connection has arrived.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast relies on onBind returning the service's DataMigrationBinder.
            service = (DataMigrationService.DataMigrationBinder) iBinder;
            observeProgress();
        }

        // Nothing is cleared here, so service keeps the old binder after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public final void observeProgress() {
        // The observer is tied to this fragment's lifecycle and fires only while the fragment is
        // at least started. LiveData hands it the latest value already posted, which for the
        // static holder may come from an earlier run.
        service.getProgress().observe(this, progress -> {
            animateProgressTo(progress);
        });
        service.startMigration();
    }

    public final void animateProgressTo(final int progress) {
        // a running animation keeps going; the newest target is picked up when it ends
        if (animator != null && animator.isRunning()) {
            pendingProgress = progress;
            return;
        }
        // Duration is 20 ms per percent, so 30 to 80 takes (80 - 30) * 20 = 1000 ms. The start is
        // read from the bar, so a new animation picks up where the last one stopped.
        animator = ValueAnimator.ofInt(progressBar.getProgress(), progress).setDuration((progress - progressBar.getProgress()) * 20L);
        animator.addUpdateListener(animation -> applyAnimatedValue(animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fragment may already be detached when the animation ends; then no view is
                // touched.
                if (!isAdded()) {
                    return;
                }
                // Example: while animating to 40, the values 55 and then 70 arrive, leaving
                // pendingProgress at 70. At the end the bar shows 40, so 70 is replayed and
                // cleared. A pending value equal to the bar is not replayed.
                if (pendingProgress != 0 && progressBar.getProgress() != pendingProgress) {
                    int tempProgress = pendingProgress;
                    pendingProgress = 0;
                    animateProgressTo(tempProgress);
                }
                // progress is this animation's own target, so completion runs only when the
                // animation that reaches 100 ends, even if 100 arrived as a pending value.
                if (progress == 100) {
                    titleView.setText(R.string.data_migration_complete);
                    LifecycleAwareHandler handler = new LifecycleAwareHandler(DataMigrationFragment.this);
                    // The completed title stays visible for 1000 ms before the host activity is
                    // finished. The handler is built with this fragment as its owner.
                    handler.postDelayed(() -> finishHost(), 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            private void finishHost() {
                requireActivity().finish();
            }
        });
        animator.start();
    }

    /**
     * Update callbacks can still fire after detachment, when getString would throw; this guard
     * skips them.
     */
    private void applyAnimatedValue(ValueAnimator animation) {
        if (!isAdded()) {
            return;
        }
        int value = (Integer) animation.getAnimatedValue();
        progressBar.setProgress(value);
        progressText.setText(getString(R.string.data_migration_loading, value));
    }

    @Override
    public void onDestroyView() {
        if (service != null) {
            // Unbinds with the same connection object that was passed to bindService.
            requireContext().unbindService(serviceConnection);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.datamigration.DataMigrationFragment");
        // Clears the dialog window's own background so only the inflated layout is drawn.
        // getDialog() is set because the fragment was shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.datamigration.DataMigrationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.datamigration.DataMigrationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.datamigration.DataMigrationFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }
}
