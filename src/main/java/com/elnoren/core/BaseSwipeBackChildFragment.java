/*
 * Child-fragment base that wraps the subclass's content view in a swipe-back layout and pops its
 * fragment manager's back stack when a swipe completes. onCreateView inflates the layout only on
 * its first call, registers this fragment as its callback and adds the view from
 * createContentView. Later calls return that same layout, so the content is built once per
 * fragment instance. setSlideMode maps mode constants onto the layout's forbid-slide and
 * screen-edge flags, and each lifecycle override wraps the superclass call in tracing calls.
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

// 对swipeback类型Fragment的封装
@NBSInstrumented
public abstract class BaseSwipeBackChildFragment extends ChildFragment implements SwipeBackLayout.OnSwipeBackListener{

	/**
	 * Accepted by setSlideMode: 0 forbids sliding, 1 allows sliding with screen-edge off, 2 allows
	 * sliding with screen-edge on; any other value changes nothing.
	 */
	public static final int MODE_FORBID_SLIDE = 0;
	public static final int MODE_SCREEN_EDGE_OFF = 1;
	public static final int MODE_SCREEN_EDGE_ON = 2;

	public SwipeBackLayout swipeBackLayout;
	public NBSTraceUnit traceUnit;

	public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

	/**
	 * Runs before the back stack is popped; it is empty here for subclasses to override.
	 */
	public void onBeforeSwipeBack(){

	}

	@Override
	public void onSwipeBack() {
		// Any exception from the hook or the pop is caught and printed, so a failing swipe does
		// not propagate.
		try {
			onBeforeSwipeBack();
			// When detached or finishing, only the hook runs; the pop also needs a non-null
			// manager.
			if(!isDetachedOrFinishing()) {
				FragmentManager manager = this.getFragmentManager();
				if(manager!=null) {
					manager.popBackStack();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Ignored until onCreateView has created the layout, so calls made earlier, such as from
     * onCreate, have no effect.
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
		// Tracing starts before super.onCreate so the superclass work falls inside the trace.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.core.BaseSwipeBackChildFragment", container);
		// On later calls the stored layout, holding the first content view, is returned without
		// calling createContentView again.
		if (swipeBackLayout == null) {
			swipeBackLayout = (SwipeBackLayout) inflater.inflate(R.layout.swipe_back_layout, null);
			swipeBackLayout.setCallBackListener(this);
			View root = createContentView(inflater, container, savedInstanceState);
			swipeBackLayout.addView(root);
		}
		SwipeBackLayout layout = swipeBackLayout;
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.core.BaseSwipeBackChildFragment");
		return layout;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.core.BaseSwipeBackChildFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.core.BaseSwipeBackChildFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.core.BaseSwipeBackChildFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.core.BaseSwipeBackChildFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}


}
