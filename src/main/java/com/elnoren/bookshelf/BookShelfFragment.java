/*
 * Fragment that holds bookshelf constants and wraps its lifecycle callbacks in tracing and session
 * instrumentation. onCreateView only reports begin and end markers and returns null, so it
 * supplies no view of its own.
 */
package com.elnoren.bookshelf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.DefaultFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class BookShelfFragment extends DefaultFragment {

    public static final int REQUEST_CODE_OPEN_BOOK = 0xFFE0; // 65504
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    public static final int DEFAULT_INDEX = 0;
    public static final int REQUEST_CODE_IMPORT_BOOK = 0xFF99; // 65433
    public static final int REQUEST_CODE_SCAN = 0x3DF; // 991
    public static final int REQUEST_CODE_SCAN_LOGIN = 0x3E1; // 993
    public static final String BORROW_MACHINE_PREFIX = "BORROWMACHINE:";
    public static final String GEDE_PREFIX = "GEDE:";
    public static final String TAG = "BookShelf";
    /**
     * Not final, so this is one mutable value shared by every instance and can be reassigned at
     * runtime.
     */
    public static String DEFAULT_CODE = "1111";
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the superclass setup falls inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.bookshelf.BookShelfFragment", container);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.bookshelf.BookShelfFragment");
        return null;
    }

    @Override
    public void onPause() {
        // The pause is reported before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end markers surround super.onResume, so the measured span is exactly the
        // superclass resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.bookshelf.BookShelfFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.bookshelf.BookShelfFragment");
    }

    @Override
    public void onStart() {
        // The session start is reported before super.onStart and the end marker after it, so they
        // bracket the superclass start work.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.bookshelf.BookShelfFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.bookshelf.BookShelfFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported before the superclass records the hint.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
