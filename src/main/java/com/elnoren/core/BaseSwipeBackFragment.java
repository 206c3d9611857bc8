/*
 * Fragment base that wraps the subclass's content view in a swipe-back layout and pops its
 * fragment manager's back stack when a swipe completes. onCreateView inflates the layout only on
 * its first call and asks createContentView for the content. Only if both are non-null does it
 * register this fragment as the swipe callback and add the content. The same layout is returned on
 * every later call. setSlideMode maps mode constants onto the layout's forbid-slide and
 * screen-edge flags, and the lifecycle overrides wrap their superclass calls in tracing calls.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elnoren.core.widget.SwipeBackLayout;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class BaseSwipeBackFragment extends DefaultFragment implements SwipeBackLayout.OnSwipeBackListener {

    /**
     * Accepted by setSlideMode: 0 forbids sliding, 1 allows sliding without screen-edge, 2 allows
     * sliding with screen-edge; any other value leaves the layout as it is.
     */
    public static final int MODE_FORBID_SLIDE = 0;
    public static final int MODE_SCREEN_EDGE_OFF = 1;
    public static final int MODE_SCREEN_EDGE_ON = 2;

    public SwipeBackLayout swipeBackLayout;
    public NBSTraceUnit traceUnit;

    public abstract View createContentView(LayoutInflater inflater,
                                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called before the back stack is popped; it does nothing here and is meant to be overridden.
     */
    public void onBeforeSwipeBack() {

    }

    @Override
    public void onSwipeBack() {
        // Exceptions from the hook or the pop are caught and printed, not rethrown.
        try {
            onBeforeSwipeBack();
            // A detached or finishing fragment runs only the hook; the pop also needs a non-null
            // manager.
            if (!isDetachedOrFinishing()) {
                FragmentManager manager = this.getFragmentManager();
                if (manager != null) {
                    manager.popBackStack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once before onCreateView has created swipeBackLayout.
     */
    public void setSlideMode(int mode) {
        if (swipeBackLayout == null) {
            return;
        }
        if (mode == MODE_FORBID_SLIDE) {
            swipeBackLayout.setForbidSlide(true);
        } else if (mode == MODE_SCREEN_EDGE_OFF) {
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        } else if (mode == MODE_SCREEN_EDGE_ON) {
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass work is traced.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.core.BaseSwipeBackFragment", container);
        if (swipeBackLayout == null) {
            swipeBackLayout = (SwipeBackLayout) inflater.inflate(R.layout.swipe_back_layout, null);
            View root = createContentView(inflater, container, savedInstanceState);
            // If createContentView returns null, the empty layout is still returned but no
            // callback is registered, so swipes never reach onSwipeBack.
            if (swipeBackLayout != null && root != null) {
                swipeBackLayout.setCallBackListener(this);
                swipeBackLayout.addView(root);
            }
        }
        // Later calls skip the block above and return this same layout without building new
        // content.
        SwipeBackLayout layout = swipeBackLayout;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.core.BaseSwipeBackFragment");
        return layout;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.core.BaseSwipeBackFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.core.BaseSwipeBackFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.core.BaseSwipeBackFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.core.BaseSwipeBackFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
