/*
 * Base fragment whose host activity must implement FragmentInteractionListener; it routes handler
 * messages to subclasses and URIs to the host. Messages sent with sendEmptyMessage2 or
 * sendMessage4 go through a lazily created MessageHandler, which calls back into dispatchMessage
 * on that handler's thread. onAttach stores the host as listener and onDetach clears it, so
 * dispatchUri reaches the host only while attached. Lifecycle callbacks log their names, and most
 * are wrapped in NBS tracing calls around the super call.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * A {@link Fragment} subclass.
 * Use the {@link BaseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@NBSInstrumented
public class BaseFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public static final String TAG = "BaseFragment";
    public String mParam1;
    public String mParam2;
    public FragmentInteractionListener listener;
    public Handler handler;

    public NBSTraceUnit _nbs_trace;

    public BaseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BaseFragment.
     */
    public static BaseFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments, so they are kept when the system recreates the
        // fragment.
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public Handler getHandler() {
        // Created on first use. MessageHandler calls the no-argument Handler constructor, which
        // binds to the calling thread's looper, so the first call must come from a thread that has
        // one.
        if (null == handler) {
            handler = new MessageHandler(this);
        }

        return handler;
    }

    public void dispatchMessage(Message msg) {
        // The switch has no cases, so every message is ignored here; subclasses override this to
        // handle their own what codes.
        switch (msg.what) {
        }
    }

    public void dispatchUri(Uri uri) {
        // The URI is dropped when the fragment is not attached, since listener is null before
        // onAttach and after onDetach.
        if (listener != null) {
            listener.onMusicUriSelected(uri);
        }
    }

    public void sendEmptyMessage2(int what) {
        getHandler().sendEmptyMessage(what);
    }

    public void sendMessage4(int what, Object data) {
        // what and obj are set by hand; the message reaches dispatchMessage later, through the
        // handler's looper.
        final Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        getHandler().sendMessage(msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentInteractionListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the creation work falls inside the trace.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment", container);

        // 完成fragment 的onCeateView事件；
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment");
        // Returning null means this base fragment shows no view of its own.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference once the fragment leaves its activity.
        listener = null;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
        Log.e(TAG, "onPause");


    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment");
        super.onResume();
        Log.e(TAG, "onResume");

        // 完成fragment 的onResume事件；
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment", this);
        super.onStart();
        Log.e(TAG, "onStart");

        // 完成fragment 的onStart事件；
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.BaseFragment");


    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //通知模块开始页面计时
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface FragmentInteractionListener {
        void onMusicUriSelected(Uri uri);
    }
}
