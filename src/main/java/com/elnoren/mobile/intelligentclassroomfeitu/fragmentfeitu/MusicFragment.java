/*
 * Shows a list of audio tracks for a device and drives their playback on that device through
 * MirrorController, with a bottom bar for the current track that offers next, play/pause and a tap
 * that opens MusicPlayActivity. Track data comes from the shared ScreenCastNotifier.records list;
 * onCreateView sends message 10010 so that MusicHandler loads it. isPlaying and isStopped change
 * only in dispatchMessage, from playback status messages, and the buttons branch on those flags.
 * dispatchMessage also wakes threads waiting on LockedFlag, LockedValue or LockedCounter. When the
 * play screen closes, a broadcast syncs the bar back to the track it reports.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.MediaBrowserActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.MusicPlayActivity;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.torsavel.mobile.base.BaseFragment;

import adapters.AudioAdapter;
import app.mirror.control.MirrorController;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.state.LockedValue;
import media.info.AudioInfo;
import mirror.ScreenCastNotifier;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MusicFragment extends BaseFragment {
    public static final String TAG = "MusicFragment";

    /**
     * Static, so each call to newInstance overwrites it for every instance. onDestroy clears it to
     * null, and list taps pass it to hasDevice.
     */
    public static String currentDeviceIp;
    public OnMusicInteractionListener listener;
    public ListView listView;
    public AudioAdapter adapter;
    public List<AudioInfo> playlist = new ArrayList<>();
    public RelativeLayout bottomControlLayout;
    public TextView nameText;
    public TextView artistText;
    public ImageView nextButton;
    public ImageView playStopButton;
    public ProgressDialog progressDialog;
    public IntentFilter intentFilter = new IntentFilter();
    /**
     * Handler() without a Looper argument binds to the Looper of the thread that constructs the
     * fragment. MusicLoadThread sends its completion message through this field.
     */
    public Handler handler = new MusicHandler(MusicFragment.this);
    /**
     * Index into ScreenCastNotifier.records of the track the bar refers to, or -1 for none.
     * playMusic sets it on a successful start, and so do the next button and the receiver.
     * STOP_MOVIE resets it to -1.
     */
    public int clickedPosition = -1;

    /**
     * Latest playback position from message 4107, passed to MusicPlayActivity as music_cur_pos.
     */
    public int curPos = 0;
    public boolean isPlaying;
    /**
     * True after STOP_MOVIE, REQUEST_TIMEOUT or VIDEONAME_TOO_LONG. The play/stop button then
     * restarts the track with playMusic instead of resuming it.
     */
    public boolean isStopped;

    /**
     * List taps and the next button share this stamp, so a tap on either within 2000 ms blocks
     * both. Example: a tap at 10000 ms followed by one at 11500 ms gives 1500 < 2000, so the
     * second is rejected without updating the stamp, and a tap at 12000 ms passes.
     */
    public long lastNextClickTime = 0;
    public long lastPlayClickTime = 0;
    public MusicFragment() {
        Log.e(TAG, "MusicFragment() constructor.");
    }

    /**
     * Stores the device address in the static currentDeviceIp, not in the fragment's arguments.
     */
    public static MusicFragment newInstance(String ip) {
        MusicFragment fragment = new MusicFragment();
        currentDeviceIp = ip;
        return fragment;
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long curClickTime = System.currentTimeMillis();
            // The record is read before any check, so position must be a valid index in
            // ScreenCastNotifier.records.
            String fullName = ScreenCastNotifier.records.get(position).getPath();
            // isDeviceExist is 1 when hasDevice returns false, so the nonzero branch below handles
            // the missing device.
            int isDeviceExist = !MirrorController.getInstance().hasDevice(currentDeviceIp) ? 1 : 0;
            Log.e("play-stop", TAG + " onItemClickListener(), isDeviceExist=" + isDeviceExist
                    + "; devIp=" + currentDeviceIp + "; devName=" + MediaBrowserActivity.devName);
            if (isDeviceExist != 0) {
                showToastText("设备已断开，请重新连接设备");
                return;
            }
            int mirrorStatus2 = MirrorController.getInstance().getMirrorStatus2();
            // stop a running screen mirror before playing
            if (1 == mirrorStatus2 || 10 == mirrorStatus2) {
                MirrorController.getInstance().stopTffMovie2();
                MirrorController.getInstance().stopMediaProjection2();
                // Blocks this UI-thread callback for 50 ms after the mirror stops, before the
                // format check and playMusic run.
                SystemClock.sleep(50);
            }

            // endsWith tests only the last three characters after lowering case; the dot may sit
            // anywhere in the name.
            if (fullName != null && fullName.length() >= 1
                    && fullName.lastIndexOf(".") >= 0
                    && fullName.toLowerCase().endsWith("mp3")) {
                // The throttle applies only to mp3 taps; the mirror stop above has already run for
                // any tap that reached it.
                if (curClickTime - lastNextClickTime < 2000) {
                    showToastText("点击过快");
                    return;
                }
                lastNextClickTime = curClickTime;

                // Tapping the item that is already playing does nothing. playMusic records the
                // position only when the start succeeds.
                if (clickedPosition == position) {
                    return;
                }
                playMusic(position);
            } else {
                showToastText("格式不支持");
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "mOnClickListener. clicked_position=" + clickedPosition);
            if (clickedPosition == -1) {
                // 未启动过视频播放，无需画面操作
                return;
            }

            // Opens the player screen with the current track and the state it needs to continue:
            // position, list index, play state and device address.
            if (v == bottomControlLayout) {
                Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
                String path = ScreenCastNotifier.records.get(clickedPosition).getPath();
                String name = ScreenCastNotifier.records.get(clickedPosition).getDisplayName();
                String artist = ScreenCastNotifier.records.get(clickedPosition).getArtist();
                int duration = ScreenCastNotifier.records.get(clickedPosition).getDuration();
                if (path == null) {
                    return;
                }

                intent.putExtra("music_path", path);
                intent.putExtra("music_name", name);
                intent.putExtra("music_artist", artist);
                intent.putExtra("music_duration", duration);
                /* 传递播放进度 */
                intent.putExtra("music_cur_pos", curPos);
                intent.putExtra("clicked_position", clickedPosition);
                intent.putExtra("isPlaying", isPlaying);
                intent.putExtra("devIp", currentDeviceIp);
                startActivity(intent);
            } else if (v == nextButton) {
                long curClickTime = System.currentTimeMillis();
                if (curClickTime - lastNextClickTime < 2000) {
                    CxToast.makeText(getActivity(), R.string.click_too_fast).show();
                    return;
                }
                lastNextClickTime = curClickTime;
                // Example: with clickedPosition 3 and 4 records, temp_pos 4 > 3 shows the last-one
                // toast; with 5 records, track 4 plays.
                int temp_pos = clickedPosition + 1;
                if (temp_pos > ScreenCastNotifier.records.size() - 1) {
                    CxToast.makeText(getActivity(), R.string.the_last_one).show();
                    return;
                }

                // clickedPosition advances before playMusic runs, so it keeps the new index even
                // if the start fails.
                clickedPosition = temp_pos;
                playMusic(temp_pos);
            } else if (v == playStopButton) {
                Log.e(TAG, "music_bottom_play_stop_img, isPlaying=" + isPlaying);
                long curClickTime = System.currentTimeMillis();
                if (curClickTime - lastPlayClickTime < 2000) {
                    CxToast.makeText(getActivity(), R.string.click_too_fast).show();
                    return;
                }
                lastPlayClickTime = curClickTime;
                // This branch follows the last status message from the device, not the previous
                // tap.
                if (isPlaying) {
                    MirrorController.getInstance().pausePlay2();
                } else {
                    // After PAUSE_MOVIE, isStopped is false, so the track resumes. After
                    // REQUEST_TIMEOUT or VIDEONAME_TOO_LONG, clickedPosition is kept and the track
                    // starts again. STOP_MOVIE sets clickedPosition to -1, so the guard at the top
                    // returns first.
                    if (!isStopped) {
                        MirrorController.getInstance().resumePlay2();
                    } else {
                        playMusic(clickedPosition);
                    }
                }
            }
        }
    };

    /**
     * Starts track temp_pos on the device. Only when startTffMovie2 returns 0 does it record
     * clickedPosition, move the highlight and set the bar texts. Out-of-range indices and null
     * paths return silently. On failure it hides the bar and shows a toast; on success START_MOVIE
     * makes the bar visible later.
     */
    public final void playMusic(int temp_pos) {
        Log.e(TAG, "callMusicPlay() enter. temp_pos=" + temp_pos);
        if (temp_pos < 0 || temp_pos >= ScreenCastNotifier.records.size()) {
            return;
        }

        String path = ScreenCastNotifier.records.get(temp_pos).getPath();
        String name = ScreenCastNotifier.records.get(temp_pos).getDisplayName();
        String artist = ScreenCastNotifier.records.get(temp_pos).getArtist();
        if (path == null) {
            return;
        }

        int mirrorStatus2 = MirrorController.getInstance().getMirrorStatus2();
        // stop a running screen mirror before playing
        if (1 == mirrorStatus2 || 10 == mirrorStatus2) {
            MirrorController.getInstance().stopTffMovie2();
            MirrorController.getInstance().stopMediaProjection2();
            // Unlike the item-click path, this path also posts a STOP_MIRROR notification and does
            // not sleep.
            ScreenCastNotifier.showNotification(0, "STOP_MIRROR");
        }

        // A return of 0 is the only result treated as success.
        int requestCode = MirrorController.getInstance().startTffMovie2(2, path);
        if (requestCode == 0) {
            clickedPosition = temp_pos;
            this.adapter.setSelectedPosition(temp_pos);
            this.adapter.notifyDataSetChanged();
            this.nameText.setText(name);
            this.artistText.setText(artist);
        } else {
            bottomControlLayout.setVisibility(View.GONE);
            Log.e(TAG, "callMusicPlay() failed. callCode=" + requestCode);
            showToastRes(R.string.music_play_failed);
        }

        // The start has not changed isPlaying yet, so this shows the previous state until
        // START_MOVIE sets the stop image.
        updatePlayStopButtonState();
    }

    /**
     * Does nothing once onDetach has cleared listener or before onAttach has set it.
     */
    public void dispatchUri(Uri uri) {
        if (listener != null) {
            listener.onMusicUriSelected(uri);
        }
    }

    /**
     * Next is enabled only with at least two records; with 0 or 1 it shows the disabled drawable.
     */
    public final void updateNextButtonState() {
        if (ScreenCastNotifier.records.size() > 1) {
            nextButton.setBackgroundResource(R.drawable.music_bottom_next_selector);
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.bottombar_next_disable);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Sets the background, while dispatchMessage sets the image resource on the same view.
     */
    public final void updatePlayStopButtonState() {
        if (isPlaying) {
            playStopButton.setBackgroundResource(R.drawable.music_bottom_stop_selector);
        } else {
            playStopButton.setBackgroundResource(R.drawable.music_bottom_play_selector);
        }
    }

    @Override
    public void dispatchMessage(Message message, int msgWhat) {
        super.dispatchMessage(message, msgWhat);
        switch (msgWhat) {
            case 4098: // REQUEST_TIMEOUT
                Log.e(TAG, "REQUEST_TIMEOUT");
                isStopped = true;
                // Each wake-up case sets the singleton to 1 and calls notify while holding that
                // singleton's monitor, as notify requires. One thread waiting on it then wakes and
                // sees the value. REQUEST_TIMEOUT uses LockedFlag, START_MOVIE uses LockedValue
                // and STOP_MOVIE uses LockedCounter.
                synchronized (LockedFlag.getInstance()) {
                    Log.e(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
                    LockedFlag.getInstance().setValue(1);
                    LockedFlag.getInstance().notify();
                }
                break;
            case 4301: // VIDEONAME_TOO_LONG
                Log.e(TAG, "VIDEONAME_TOO_LONG");
                isStopped = true;
                break;
            case 4107: // current play position
                // obj must be an Integer; a null throws on unboxing and any other type throws
                // ClassCastException.
                curPos = (Integer) message.obj;
                break;
            case 4297: // START_MOVIE
                isPlaying = true;
                isStopped = false;
                /* 显示播放条 */
                bottomControlLayout.setVisibility(View.VISIBLE);
                playStopButton.setImageResource(R.drawable.music_bottom_stop_selector);
                Log.e(TAG, "START_MOVIE");
                synchronized (LockedValue.getInstance()) {
                    Log.e(TAG, TAG + " handleMessages() case What.START_MOVIE");
                    LockedValue.getInstance().setValue(1);
                    LockedValue.getInstance().notify();
                }
                break;
            case 4298: // STOP_MOVIE
                // With clickedPosition at -1, the click listener ignores bar taps until a new
                // track starts.
                clickedPosition = -1;
                isPlaying = false;
                isStopped = true;
                playStopButton.setImageResource(R.drawable.music_bottom_play_selector);
                bottomControlLayout.setVisibility(View.GONE);

                /* 停止播放时，需要根据列表项的变化，释放当前的高亮项 */
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();

                synchronized (LockedCounter.getInstance()) {
                    Log.e(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
                    LockedCounter.getInstance().setValue(1);
                    LockedCounter.getInstance().notify();
                }
                Log.e(TAG, "STOP_MOVIE, clicked_position=" + clickedPosition);
                break;
            case 4299: // RESUME_MOVIE
                // The flag is only logged; the state switches to playing whether or not it is
                // true.
                boolean isResumeOk = (boolean) message.obj;
                Log.e(TAG, "RESUME_MOVIE, isResumeOk=" + isResumeOk);
                isPlaying = true;
                isStopped = false;
                playStopButton.setImageResource(R.drawable.music_bottom_stop_selector);
                break;
            case 4300: // PAUSE_MOVIE
                boolean isPauseOk = (boolean) message.obj;
                Log.e(TAG, "PAUSE_MOVIE, isPauseOk=" + isPauseOk);
                isPlaying = false;
                isStopped = false;
                playStopButton.setImageResource(R.drawable.music_bottom_play_selector);
                break;
        }
    }

    @Override
    public void initViews() {
        getHandler();
    }

    /**
     * Binds the list and bar views and routes all three bar controls through the one
     * clickListener, which tells them apart by view identity.
     */
    public final void initView(View rootView) {
        this.listView = (ListView) rootView.findViewById(R.id.music_listview);
        // The adapter starts with the empty playlist; MusicHandler later replaces its items with
        // ScreenCastNotifier.records.
        this.adapter = new AudioAdapter(getContext(), playlist);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(itemClickListener);

        this.bottomControlLayout = (RelativeLayout) rootView.findViewById(R.id.music_bottom_ctl_layout);
        this.nextButton = (ImageView) rootView.findViewById(R.id.music_bottom_next_img);
        this.playStopButton = (ImageView) rootView.findViewById(R.id.music_bottom_play_stop_img);

        this.bottomControlLayout.setOnClickListener(clickListener);
        this.nextButton.setOnClickListener(clickListener);
        this.playStopButton.setOnClickListener(clickListener);

        this.nameText = (TextView) rootView.findViewById(R.id.music_name_focus_text);
        this.artistText = (TextView) rootView.findViewById(R.id.music_artist_focus_text);
    }

    @Override
    public void onAttach(Context context) {
        Log.e(TAG, "onAttach() enter.");
        super.onAttach(context);
        // The host activity must implement OnMusicInteractionListener; otherwise attaching throws.
        if (context instanceof OnMusicInteractionListener) {
            this.listener = (OnMusicInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        Log.e(TAG, "onAttach() exit.");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        Log.e(TAG, "onCreate() enter. savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        intentFilter.addAction("com.mphotool.testtffmobilesdk.ACTION_FINISH_MUSIC_PLAY_ACTIVITY");
        // 注册广播
        getActivity().registerReceiver(receiver, intentFilter);
        Log.e(TAG, "onCreate() exit. savedInstanceState=" + savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment",container);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feitu_music, container, false);
        // Views must be bound before 10010 is sent, because the 10011 handling writes to adapter
        // and nextButton.
        initView(view);
        // start loading the music list
        handler.sendEmptyMessage(10010);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy() enter.");
        super.onDestroy();
        // 解绑广播
        getActivity().unregisterReceiver(receiver);
        // Clears the static address, which other instances share.
        currentDeviceIp = null;

        Log.e(TAG, "onDestroy() exit.");
    }

    @Override
    public void onDetach() {
        Log.e(TAG, "onDetach() enter.");
        super.onDetach();
        listener = null;
        Log.e(TAG, "onDetach() exit.");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        Log.e(TAG, "onPause() enter.");
        super.onPause();
        Log.e(TAG, "onPause() exit.");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment");
        Log.e(TAG, "onResume() enter. isPlaying=" + isPlaying + ",clicked_position=" + clickedPosition);
        super.onResume();
        // Rebuilds the bar, highlight and button from clickedPosition whenever the fragment
        // resumes, for example after the player screen closes.
        if (clickedPosition != -1) {
            bottomControlLayout.setVisibility(View.VISIBLE);
            updateNextButtonState();

            if (clickedPosition != -1 && ScreenCastNotifier.records.get(clickedPosition) != null) {
                String name = ScreenCastNotifier.records.get(clickedPosition).getDisplayName();
                String artist = ScreenCastNotifier.records.get(clickedPosition).getArtist();
                if (name != null) {
                    nameText.setText(name);
                }

                if (artist != null) {
                    artistText.setText(artist);
                }
            }

            if (adapter != null && clickedPosition != -1) {
                adapter.setSelectedPosition(clickedPosition);
                adapter.notifyDataSetChanged();
                if (listView != null) {
                    // Posted to the view's queue, so the scroll runs after this callback and the
                    // adapter refresh above.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPosition(clickedPosition);
                        }
                    });
                }
            }

            if (isPlaying) {
                playStopButton.setBackgroundResource(R.drawable.music_bottom_stop_selector);
            } else {
                playStopButton.setBackgroundResource(R.drawable.music_bottom_play_selector);
            }
        } else {
            bottomControlLayout.setVisibility(View.GONE);
            playStopButton.setBackgroundResource(R.drawable.music_bottom_play_selector);
        }
        Log.e(TAG, "onResume() exit. isPlaying=" + isPlaying);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState() enter.outState=" + outState);
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState() exit.outState=" + outState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu.MusicFragment");
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop() enter.");
        super.onStop();
        Log.e(TAG, "onStop() exit.");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showToastText(String clickTooFast) {
        CxToast.makeText(getActivity(), clickTooFast).show();
    }


    public interface OnMusicInteractionListener {
        void onMusicUriSelected(Uri uri);
    }

    /**
     * Handles the finish-play action registered in onCreate. If b_isStoped is false, the bar,
     * texts and highlight move to cur_index (default 0), which must be a valid index in records.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isStoped = intent.getBooleanExtra("b_isStoped", false);
            Log.e(TAG, "mReceiver, action=" + action + "; isPlaying=" + isPlaying + ",isStoped="
                    + isStoped);
            if ("com.mphotool.testtffmobilesdk.ACTION_FINISH_MUSIC_PLAY_ACTIVITY".equals(action)) {
                if (!isStoped) {
                    int pos = intent.getIntExtra("cur_index", 0);
                    String name = ScreenCastNotifier.records.get(pos).getDisplayName();
                    String artist = ScreenCastNotifier.records.get(pos).getArtist();
                    bottomControlLayout.setVisibility(View.VISIBLE);
                    nameText.setText(name);
                    artistText.setText(artist);
                    updatePlayStopButtonState();

                    clickedPosition = pos;
                    adapter.setSelectedPosition(clickedPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
