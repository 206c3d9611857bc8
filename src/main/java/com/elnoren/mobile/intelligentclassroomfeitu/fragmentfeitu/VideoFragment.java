/*
 * Shows a grid of videos from the shared ScreenCastNotifier.devices list and, on a tap, opens
 * VideoPlayActivity and starts the movie on MirrorController with the tapped file. onCreateView
 * binds the adapter and, only while the list is empty, sends 10008 to its VideoHandler, which
 * loads in the background and refreshes the grid on 10009. A tap must pass a device check and a
 * two-second throttle and stops mirroring when the status is 1 or 10 before startVideoPlayer runs.
 * The device IP is a static field written by newInstance and onCreate and cleared by every
 * onDestroy.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.MediaBrowserActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.VideoPlayActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.torsavel.mobile.base.BaseFragment;

import adapters.VideoAdapter;

import mirror.ScreenCastNotifier;

import app.mirror.control.MirrorController;

import app.state.LockedCounter;
import app.state.LockedFlag;

/**
 * 视频展示Fragment
 */
@NBSInstrumented
public class VideoFragment extends BaseFragment {

    /**
     * Built in onCreateView over ScreenCastNotifier.devices and rebound by VideoHandler through
     * getAdapter; null until the view exists.
     */
    public VideoAdapter adapter;
    public GridView gridView;

    /**
     * 本次点击视频缩略图的视频索引位置
     */
    public int selectedPosition = 0;
    /**
     * Host activity, set in onAttach and cleared in onDetach; notifyUri forwards only while it is
     * non-null.
     */
    public VideoInteractionListener listener;
    public NBSTraceUnit traceUnit;
    /**
     * Time of the last accepted tap in milliseconds; refused taps leave it unchanged, and 0 lets
     * the first tap through.
     */
    public long lastClickTime = 0;
    /**
     * 加载视频的Handler对象
     */
    public Handler handler = new VideoHandler(this);
    public static final String TAG = "VideoFragment";
    /**
     * 对应的设备IP地址
     */
    public static String devIp;

    /**
     * @param devIp 设备IP地址
     * @return 一个VideoFragment对象
     */
    public static VideoFragment newInstance(String devIp) {
        // devIp is one static value shared by all VideoFragment instances and set to null by any
        // onDestroy; onCreate sets it again from the arguments.
        VideoFragment.devIp = devIp;
        VideoFragment f = new VideoFragment();
        // The IP is also kept in the arguments, which the framework restores when it re-creates
        // the fragment, so onCreate can write it back into the static field.
        Bundle args = new Bundle();
        args.putString("devIp", devIp);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Runs on every creation, so the last fragment created decides the shared devIp; without
        // arguments the static value is left as it is.
        if (getArguments() != null && getArguments().containsKey("devIp")) {
            devIp = getArguments().getString("devIp");
        }
    }

    /**
     * 点击某一视频缩略图时，开始视频
     */
    public final void startVideoPlayer(int temp_pos) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        // Name, path and duration all come from ScreenCastNotifier.devices at temp_pos, which must
        // be a valid index; a null path returns before mirroring is stopped or anything is
        // started.
        String video_name = ScreenCastNotifier.devices.get(temp_pos).getDisplayName();
        String video_path = ScreenCastNotifier.devices.get(temp_pos).getPath();
        int video_duration = ScreenCastNotifier.devices.get(temp_pos).getDuration();
        if (video_path == null) {
            return;
        }
        // Repeated here because playPosition calls this method without the click listener; this
        // path also posts the STOP_MIRROR notification.
        int st = MirrorController.getInstance().getMirrorStatus2();
        if (1 == st || 10 == st) {
            MirrorController.getInstance().stopTffMovie2();
            MirrorController.getInstance().stopMediaProjection2();
            ScreenCastNotifier.showNotification(0, "STOP_MIRROR");
        }
        intent.putExtra("video_path", video_path);
        intent.putExtra("video_name", video_name);
        intent.putExtra("video_duration", video_duration);
        // startActivity returns at once, so startTffMovie2 below runs before the player screen
        // appears.
        startActivity(intent);

        MirrorController.getInstance().startTffMovie2(1, video_path);
    }

    /**
     * 侦听item点击的事件，播放相关视频
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every return path below calls onItemClickExit, so each enter is matched.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            long curTime = System.currentTimeMillis();
            // Recorded before any check, so even a refused tap changes selectedPosition.
            selectedPosition = position;
            int st = MirrorController.getInstance().getMirrorStatus2();
            // True when MirrorController reports no device for devIp; the log then prints 1.
            boolean isDeviceExist = !MirrorController.getInstance().hasDevice(devIp);
            Log.e("play-stop", TAG + " onItemClickListener(), isDeviceExist=" + (isDeviceExist ? 1 : 0) + "; devIp=" + devIp + "; devName=" + MediaBrowserActivity.devName);
            // 判断视频设备是否还存在，若不存在，则显示提示
            if (isDeviceExist) {
                showToast(R.string.dev_not_exist);
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            //当前时间-上次点击的时间,如果小于2秒 则消息提示
            if (curTime - lastClickTime < 2000L) {
                showToastMessage(getString(R.string.click_too_fast));
                NBSActionInstrumentation.onItemClickExit();
                return;
            } else {
                //记录上次点击的时间
                lastClickTime = curTime;
            }
            // 状态为1或10时先停止播放和屏幕采集
            if (1 == st || 10 == st) {
                MirrorController.getInstance().stopTffMovie2();
                MirrorController.getInstance().stopMediaProjection2();
                // Blocks the UI thread for 50 ms after the stop calls and before the player is
                // started.
                SystemClock.sleep(50);
            }

            startVideoPlayer(selectedPosition);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void initViews() {
        getHandler();
    }

    public void notifyUri(Uri contentUri) {
        if (listener != null) {
            listener.onMusicUriSelected(contentUri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VideoInteractionListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof VideoInteractionListener) {
            listener = (VideoInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment", container);
        // 盛载视图的fragment的布局
        View v = inflater.inflate(R.layout.feitu_fragment_video, container, false);
        // 流媒体显示区域视图控件对象
        gridView = (GridView) v.findViewById(R.id.video_gridview);
        // 视频缩略图适配器对象
        adapter = new VideoAdapter(getContext(), ScreenCastNotifier.devices);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        Log.e(TAG, "onCreateView() ScreenCastNotifier.devices.size()=" + ScreenCastNotifier.devices.size());
        // Loading is skipped when the static list already has entries, so a later view creation
        // reuses the earlier result; an empty result means the next view creation queries again.
        if (ScreenCastNotifier.devices.size() < 1) {
            handler.sendEmptyMessage(10008);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment");
        return v;
    }

    @Override
    public void dispatchMessage(Message msg, int timeOut) {
        super.dispatchMessage(msg, timeOut);
        // Switches on timeOut, not msg.what: 4298 sets LockedCounter to 1 and 4098 sets LockedFlag
        // to 1, each waking one waiting thread; other values only reach the superclass.
        switch (timeOut) {
            case 4298:
                // notify() needs the object's monitor, so the value is written and the waiter
                // woken under the same lock.
                synchronized (LockedCounter.getInstance()) {
                    Log.e(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
                    LockedCounter.getInstance().setValue(1);
                    LockedCounter.getInstance().notify();
                }
                break;
            case 4098:
                synchronized (LockedFlag.getInstance()) {
                    Log.e(TAG, TAG + " handleMessages() case What.REQUEST_TIMEOUT");
                    LockedFlag.getInstance().setValue(1);
                    LockedFlag.getInstance().notify();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment");
        super.onResume();
        Log.e(TAG, "onResume()");
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.VideoFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared IP whichever instance is destroyed; a later onCreate with arguments
        // sets it again.
        devIp = null;
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface VideoInteractionListener {
        void onMusicUriSelected(Uri contentUri);
    }

    /**
     * Static accessors used by VideoHandler and VideoLoadThread to reach instance fields; each
     * setter returns the value it stored.
     */
    public static int getSelectedPosition(VideoFragment videoFragment) {
        return videoFragment.selectedPosition;
    }

    public static int setSelectedPosition(VideoFragment videoFragment, int selectedPosition) {
        videoFragment.selectedPosition = selectedPosition;
        return selectedPosition;
    }

    public static String getDevIp() {
        return devIp;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void showResToast(VideoFragment videoFragment, int resId) {
        videoFragment.showToast(resId);
    }

    public static long getLastClickTime(VideoFragment videoFragment) {
        return videoFragment.lastClickTime;
    }

    public static long setLastClickTime(VideoFragment videoFragment, long lastClickTime) {
        videoFragment.lastClickTime = lastClickTime;
        return lastClickTime;
    }

    public static void showToastText(VideoFragment videoFragment, String text) {
        videoFragment.showToastMessage(text);
    }

    /**
     * Skips the device check, the throttle and the 50 ms pause of a tap; startVideoPlayer still
     * stops mirroring itself.
     */
    public static void playPosition(VideoFragment videoFragment, int selectedPosition) {
        videoFragment.startVideoPlayer(selectedPosition);
    }

    public static Handler getFragmentHandler(VideoFragment videoFragment) {
        return videoFragment.handler;
    }
    public static VideoAdapter getAdapter(VideoFragment videoFragment) {
        return videoFragment.adapter;
    }
}
