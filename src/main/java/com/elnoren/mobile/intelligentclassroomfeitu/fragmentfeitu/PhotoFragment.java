/*
 * Shows a grid of photos from the shared ScreenCastNotifier.clientListeners list and opens
 * PhotoPlayActivity for the tapped photo, passing the target device IP along. onCreateView binds
 * the adapter and sends 10007 to its PhotoHandler, which loads in the background and refreshes the
 * grid when 10006 comes back. A tap must pass a device check and a two-second throttle, then stops
 * mirroring when the mirror status is 1 or 10 before calling startPhotoPlayer. The device IP is
 * one static field for every instance, guarded by a generation token so that only the newest
 * instance clears it on destroy.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.app.ProgressDialog;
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
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.PhotoPlayActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.torsavel.mobile.base.BaseFragment;

import adapters.PhotoAdapter;

import mirror.ScreenCastNotifier;

import app.mirror.control.MirrorController;

import app.state.LockedCounter;
import app.state.LockedFlag;

@NBSInstrumented
public class PhotoFragment extends BaseFragment {

    /**
     * Created in onCreateView over ScreenCastNotifier.clientListeners; PhotoHandler rebinds and
     * refreshes it through getAdapter, so it is null until the view exists.
     */
    public PhotoAdapter adapter;
    public GridView gridView;
    public static String devIp;
    /**
     * Counts newInstance calls; the current value marks the instance that owns devIp.
     */
    private static int devIpGeneration = 0;
    /**
     * Generation this instance got from newInstance, or 0 when it was built another way, and then
     * onDestroy never clears devIp. Example: newInstance("A") gives token 1 and newInstance("B")
     * gives token 2, so destroying the first keeps "B" and destroying the second sets devIp to
     * null.
     */
    private int devIpToken = 0;
    public static final String TAG = "PhotoFragment";
    /**
     * 被点击照片的索引位置
     */
    public int selectedPosition = 0;

    /**
     * Set by PhotoHandler when loading starts and set back to null once the result is shown.
     */
    public ProgressDialog progressDialog;

    /**
     * Host activity, set in onAttach and cleared in onDetach; notifyUri forwards only while it is
     * non-null.
     */
    public PhotoInteractionListener listener;
    public NBSTraceUnit traceUnit;
    /**
     * Time of the last accepted tap in milliseconds; 0 lets the first tap through because its
     * difference to the current time is far above 2000.
     */
    public long lastClickTime = 0;
    /**
     * 加载照片的Handler
     */
    public Handler handler = new PhotoHandler(this);

    /**
     * @param devIp 设备IP地址
     * @return 返回一个PhotoFragment
     */
    public static PhotoFragment newInstance(String devIp) {
        // devIp is static, so a second newInstance call changes the device for every live
        // PhotoFragment, and onDestroy of the most recently created instance clears it back to
        // null.
        PhotoFragment.devIp = devIp;
        PhotoFragment f = new PhotoFragment();
        // Pre-increment, so the first instance gets 1 and no newInstance result carries the 0 that
        // onDestroy treats as no token.
        f.devIpToken = ++devIpGeneration;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }


    /**
     * 侦听item点击的事件
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every return path below calls onItemClickExit, so each enter is matched.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            long curTime = System.currentTimeMillis();
            // Read once, before the checks, and used for the stop decision further down.
            int mirrorSt = MirrorController.getInstance().getMirrorStatus2();
            // True when MirrorController reports no device for the current static devIp; the log
            // then prints 1.
            boolean isDeviceNotExist = !MirrorController.getInstance().hasDevice(devIp);
            Log.e("play-stop", TAG + " onItemClickListener(), isDeviceExist=" + (isDeviceNotExist ? 1 : 0) + "; devIp=" + devIp + "; devName=" + MediaBrowserActivity.devName);
            // The device check runs before the throttle, so a tap refused here does not update
            // lastClickTime.
            if (isDeviceNotExist) {
                showToast(R.string.dev_not_exist);
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            //当前时间-上次点击的时间,如果小于2秒 则消息提示
            if (curTime - lastClickTime < 2000L) {
                // A refused tap leaves lastClickTime unchanged, so the window runs from the last
                // accepted tap: accepted at 10000 ms, a tap at 11500 ms gives 1500 and is refused,
                // one at 12000 ms gives 2000 and passes.
                showToastMessage(getString(R.string.click_too_fast));
                NBSActionInstrumentation.onItemClickExit();
                return;
            } else {
                //记录上次点击的时间
                lastClickTime = curTime;
            }
            // 状态为1或10时先停止播放和屏幕采集
            if (1 == mirrorSt || 10 == mirrorSt) {
                MirrorController.getInstance().stopTffMovie2();
                MirrorController.getInstance().stopMediaProjection2();
                // Blocks the click thread, which is the UI thread, for 50 ms after the stop calls
                // and before the player is started.
                SystemClock.sleep(50);
            }
            // The position indexes ScreenCastNotifier.clientListeners directly, so that list must still
            // match what the adapter shows when the click arrives.
            selectedPosition = position;
            startPhotoPlayer(selectedPosition);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * The list lookup comes before the devIp check, so temp_pos must be a valid index even when
     * nothing is started. The mirror stop is repeated here because playPosition reaches this
     * method without the click listener, and this path also posts the STOP_MIRROR notification.
     */
    public final void startPhotoPlayer(int temp_pos){
        String path = ScreenCastNotifier.clientListeners.get(temp_pos).getPath();
        // With a null or empty IP nothing is started and no message is shown.
        if (devIp != null && devIp.length() >= 1) {
            int st = MirrorController.getInstance().getMirrorStatus2();
            if (1 == st || 10 == st) {
                MirrorController.getInstance().stopTffMovie2();
                MirrorController.getInstance().stopMediaProjection2();
                ScreenCastNotifier.showNotification(0, "STOP_MIRROR");
            }
            Intent intent = new Intent(getActivity(), PhotoPlayActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("clicked_position", temp_pos);
            intent.putExtra("devIp", devIp);
            intent.putExtra("name", ScreenCastNotifier.clientListeners.get(temp_pos).getName());
            startActivity(intent);
        }
    }

    @Override
    public void initViews() {
        getHandler();
    }

    /**
     * A no-op before onAttach and after onDetach.
     */
    public void notifyUri(Uri contentUri) {
        if (listener != null) {
            listener.onMusicUriSelected(contentUri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PhotoInteractionListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof PhotoInteractionListener) {
            listener = (PhotoInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment", container);
        View v = inflater.inflate(R.layout.fragment_feitu_photo, container, false);
        gridView = (GridView) v.findViewById(R.id.photo_gridview);
        // The adapter wraps the same static list that startPhotoPlayer indexes, so grid positions
        // and list indexes line up.
        adapter = new PhotoAdapter(getContext(), ScreenCastNotifier.clientListeners);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // Every view creation starts a fresh load: PhotoHandler shows a progress dialog and starts
        // PhotoLoadThread, which answers with 10006 to refresh the adapter.
        handler.sendEmptyMessage(10007);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment");
        return v;
    }

    @Override
    public void dispatchMessage(Message msg, int timeOut) {
        super.dispatchMessage(msg, timeOut);
        switch (timeOut) {
            case 4298:
                // notify() needs the object's monitor, so the value is written and the waiter
                // woken under the same lock, and the woken thread reads 1 once it reacquires it.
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
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment");
        super.onResume();
        // A set flag is reset here and checked again 500 ms later, and the movie is stopped only
        // if it became true again meanwhile. Example: true at resume, reset to false, set true at
        // 300 ms, so the task at 500 ms calls stopTffMovie2.
        if (ScreenCastNotifier.notificationVisible) {
            ScreenCastNotifier.notificationVisible = false;
            getHandler().postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (ScreenCastNotifier.notificationVisible) {
                        Log.e("photo_debug", TAG + ".onResume() call stopTffMovie() after 0.5s");
                        MirrorController.getInstance().stopTffMovie2();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        }
        Log.e(TAG, "onResume()");
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.PhotoFragment");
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
        // This clears the static devIp shared by all instances only when this is the most
        // recently created instance, so a newer fragment keeps its IP.
        if (devIpToken != 0 && devIpToken == devIpGeneration) {
            devIp = null;
        }
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    public interface PhotoInteractionListener {
        void onMusicUriSelected(Uri contentUri);
    }

    /**
     * Static accessors used by PhotoHandler and PhotoLoadThread to reach instance fields; each
     * setter returns the value it stored.
     */
    public static Handler getFragmentHandler(PhotoFragment photoFragment) {
        return photoFragment.handler;
    }

    public static PhotoAdapter getAdapter(PhotoFragment photoFragment) {
        return photoFragment.adapter;
    }

    public static String getDevIp() {
        return devIp;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void showResToast(PhotoFragment photoFragment, int resId) {
        photoFragment.showToast(resId);
    }

    public static long getLastClickTime(PhotoFragment photoFragment) {
        return photoFragment.lastClickTime;
    }

    public static long setLastClickTime(PhotoFragment photoFragment, long lastClickTime) {
        photoFragment.lastClickTime = lastClickTime;
        return lastClickTime;
    }

    public static void showToastText(PhotoFragment photoFragment,String text) {
        photoFragment.showToastMessage(text);
    }


    public static int getSelectedPosition(PhotoFragment photoFragment) {
        return photoFragment.selectedPosition;
    }

    public static int setSelectedPosition(PhotoFragment photoFragment, int selectedPosition) {
        photoFragment.selectedPosition = selectedPosition;
        return selectedPosition;
    }

    /**
     * Same as an accepted tap but skips the device check, the throttle and the 50 ms pause;
     * startPhotoPlayer still stops mirroring itself.
     */
    public static void playPosition(PhotoFragment photoFragment, int selectedPosition) {
        photoFragment.startPhotoPlayer(selectedPosition);
    }

    public static ProgressDialog getProgressDialog(PhotoFragment photoFragment) {
        return photoFragment.progressDialog;
    }

    public static ProgressDialog setProgressDialog(PhotoFragment photoFragment, ProgressDialog progressDialog) {
        photoFragment.progressDialog = progressDialog;
        return progressDialog;
    }
}
