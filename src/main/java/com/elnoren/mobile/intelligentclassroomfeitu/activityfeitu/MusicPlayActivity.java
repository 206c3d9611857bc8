package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mirror.control.MirrorController;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.common.BaseFeituActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.DeviceUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.torsavel.mobile.base.ActivityHandler;
import com.torsavel.mobile.base.HandlerManager;
import mirror.ScreenCastNotifier;

/**
 * 音频播放界面
 */
@NBSInstrumented
public class MusicPlayActivity extends BaseFeituActivity {

    private String musicName = null;
    private String musicArtist = null;
    private String devIp = null;
    private static final String TAG = "MusicPlayActivity";
    private ImageView coverImage = null;
    private ImageView backButton = null;
    private ImageView volDownButton = null;
    private ImageView volUpButton = null;
    private ImageView previousButton = null;
    private ImageView playStopButton = null;
    private ImageView nextButton = null;
    private TextView playNameText = null;
    private TextView playArtistText = null;
    private SeekBar progressSeekBar = null;
    private TextView currentTimeText = null;
    private TextView durationText = null;
    private int duration = 0;
    private boolean isPlaying = false;
    private boolean isStoped = false;
    private boolean isTracking = false;
    private int curPosition = 0;
    private int currentIndex = 0;
    private long lastSkipClickTime = 0;
    private long lastToggleClickTime = 0;

    /**
     * 消息处理类
     */
    private ActivityHandler messageHandler = new ActivityHandler(this)
    {
        @Override
        public void handleMessage(Message msg, int arg1)
        {
            super.handleMessage(msg, arg1);
            
            switch (arg1)
            {
                case 4107: // 播放进度更新
                    curPosition = (Integer)msg.obj;
                    if(!isTracking)
                    {
                        if(curPosition > duration - 3000)
                        {
                            currentTimeText.setText(DeviceUtils.formatDuration(duration));
                            progressSeekBar.setProgress(duration);
                        }else
                        {
                            currentTimeText.setText(DeviceUtils.formatDuration(curPosition));
                            progressSeekBar.setProgress(curPosition);
                        } 
                    }
                    break;
                case 4297: // START_MOVIE
                    isPlaying = true;
                    isStoped = false;
                    playStopButton.setImageResource(R.drawable.music_stop_selector);
                    Log.e(TAG, "handleMessages START_MOVIE");
                    break;
                case 4298: // STOP_MOVIE
                    isPlaying = false;
                    isStoped = true;
                    finish();
                    Log.e(TAG, "handleMessages STOP_MOVIE");
                    break;
                case 4300: // PAUSE_MOVIE
                    boolean isPauseOk = (Boolean)msg.obj;
                    Log.e(TAG, "handleMessages PAUSE_MOVIE, isPauseOk=" + isPauseOk);
                    isPlaying = false;
                    playStopButton.setImageResource(R.drawable.music_bottom_play_selector);
                    break;
                case 4299: // RESUME_MOVIE
                    boolean isResumeOk = (Boolean)msg.obj;
                    Log.e(TAG, "handleMessages RESUME_MOVIE, isResumeOk=" + isResumeOk);
                    isPlaying = true;
                    playStopButton.setImageResource(R.drawable.music_stop_selector);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            NBSActionInstrumentation.onClickEventEnter(v);
            if(v == backButton)
            {
                finish();
            }else if(v == volDownButton)
            {
                MirrorController.getInstance().setMediaVolume(0);
            }else if(v == volUpButton)
            {
                MirrorController.getInstance().setMediaVolume(1);
            }else if(v == previousButton)
            {
                long now = System.currentTimeMillis();
                if(now - lastSkipClickTime < 2000)
                {
                    CxToast.makeText(MusicPlayActivity.this, "").show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                lastSkipClickTime = now;
                
                int tempPos = currentIndex - 1;
                if(tempPos < 0)
                {
                    showToast("");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                currentIndex = tempPos;
                playTrack(currentIndex);
            }else if(v == nextButton)
            {
                long now = System.currentTimeMillis();
                if(now - lastSkipClickTime < 2000)
                {
                    CxToast.makeText(MusicPlayActivity.this, "").show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                lastSkipClickTime = now;
                
                int tempPos = currentIndex + 1;
                int size = ScreenCastNotifier.records.size();
                if(tempPos > size - 1)
                {
                    CxToast.makeText(MusicPlayActivity.this, "").show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                currentIndex = tempPos;

                playTrack(currentIndex);
            }else if(v == playStopButton)
            {
                Log.e(TAG, "video_play_stop_img, isPlaying=" + isPlaying);
                long now = System.currentTimeMillis();
                if(now - lastToggleClickTime < 2000)
                {
                    CxToast.makeText(MusicPlayActivity.this, "").show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                lastToggleClickTime = now;
                
                if(isPlaying)
                {
                    MirrorController.getInstance().pausePlay2();
                }else
                {
                    MirrorController.getInstance().resumePlay2();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * seekBar拖动监听事件
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if(seekBar == progressSeekBar)
            {
                currentTimeText.setText(DeviceUtils.formatDuration(progress));
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if(seekBar == progressSeekBar)
            {
                isTracking = true;
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if(seekBar == progressSeekBar)
            {
                int curStopPos = seekBar.getProgress();
                Log.e(TAG, "onStopTrackingTouch(), progress=" + curStopPos);
                
                MirrorController.getInstance().setMediaProgress2(curStopPos);

                messageHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        isTracking = false;
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1000);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feitu_music_play);
        loadIntentValues();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        HandlerManager.getInstance().unregister(messageHandler);
        Log.e(TAG, "onDestroy enter. isPlaying=" + isPlaying + ",isStoped=" + isStoped);
        
        Intent intent = new Intent();
        intent.setAction("com.mphotool.testtffmobilesdk.ACTION_FINISH_MUSIC_PLAY_ACTIVITY");
        intent.putExtra("cur_index", currentIndex);
        intent.putExtra("b_isStoped", isStoped);
        sendBroadcast(intent);
        
        Log.e(TAG, "onDestroy, exit");
    }

    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        Log.e(TAG, "onResume");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 初始化界面元素
     */
    private void initView()
    {
        //listSize: 列表大小
        int listSize = ScreenCastNotifier.records.size();
        
        coverImage = findViewById(R.id.music_artist_img);
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.music_cover_anim);
        LinearInterpolator mlin = new LinearInterpolator();
        rotateAnim.setInterpolator(mlin);
        coverImage.startAnimation(rotateAnim);
        
        backButton = findViewById(R.id.iv_back);
        
        volDownButton = findViewById(R.id.music_vol_sub);
        volUpButton = findViewById(R.id.music_vol_add);
        previousButton = findViewById(R.id.music_previous_img);
        playStopButton = findViewById(R.id.music_play_stop_img);
        nextButton = findViewById(R.id.music_next_img);
        
        if(isPlaying)
        {
            playStopButton.setImageResource(R.drawable.music_stop_selector);
        }else
        {
            playStopButton.setImageResource(R.drawable.music_bottom_play_selector);
        }
        
        backButton.setOnClickListener(clickListener);
        volDownButton.setOnClickListener(clickListener);
        volUpButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        playStopButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        
        currentTimeText = findViewById(R.id.music_cur_time_text);
        durationText = findViewById(R.id.music_duration_text);
        playNameText = findViewById(R.id.music_play_name_text);
        playArtistText = findViewById(R.id.music_play_artist_text);
        
        currentTimeText.setText(DeviceUtils.formatDuration(curPosition));
        durationText.setText(DeviceUtils.formatDuration(duration));
        playNameText.setText(musicName);
        playArtistText.setText(musicArtist);
        
        progressSeekBar = findViewById(R.id.music_progress_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        progressSeekBar.setProgress(curPosition);
        progressSeekBar.setMax(duration);
        
        if(2 > listSize)
        {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }else
        {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        HandlerManager.getInstance().register(HandlerManager.getInstance().registerCallerClass(2), messageHandler);
    }

    /**
     * 点击previous和next按钮进行播放
     */
    private void playTrack(int temp_pos)
    {
        String path = null;
        String temp_name = null;
        String temp_artist = null;

        path = ScreenCastNotifier.records.get(temp_pos).getPath();
        temp_name = ScreenCastNotifier.records.get(temp_pos).getDisplayName();
        temp_artist = ScreenCastNotifier.records.get(temp_pos).getArtist();
        
        if(path == null)
        {
            Log.e(TAG, "callMusicPlay() failed. path == null");
            showToast(getString(R.string.music_play_failed));
            return;
        }
        final int code = MirrorController.getInstance().startTffMovie2(2, path);
        if (code == 0)
        {
            playNameText.setText(temp_name);
            playArtistText.setText(temp_artist);
            duration = ScreenCastNotifier.records.get(temp_pos).getDuration();
            durationText.setText(DeviceUtils.formatDuration(duration));
            progressSeekBar.setMax(duration);
        } else
        {
            MirrorController.getInstance().stopTffMovie2();
            finish();
            Log.e(TAG, "callMusicPlay() failed. callCode=" + code);
            showToast(getString(R.string.music_play_failed));
        }
    }

    /**
     * 获取传递过来的值
     */
    private void loadIntentValues()
    {
        Intent intent = getIntent();
        if(intent == null)
        {
            return;
        }
        
        if(intent.hasExtra("music_name"))
        {
            musicName = intent.getStringExtra("music_name");
        }
        if(intent.hasExtra("music_artist"))
        {
            musicArtist = intent.getStringExtra("music_artist");
        }
        if(intent.hasExtra("music_duration"))
        {
            duration = intent.getIntExtra("music_duration", 0);
        }
        if(intent.hasExtra("music_cur_pos"))
        {
            curPosition = intent.getIntExtra("music_cur_pos", 0);
        }
        if(intent.hasExtra("clicked_position"))
        {
            currentIndex = intent.getIntExtra("clicked_position", 0);// 列表中点击项的序号
        }
        if(intent.hasExtra("isPlaying"))
        {
            isPlaying = intent.getBooleanExtra("isPlaying", false);
        }
        isStoped = false;//从视频页面进来肯定不是stop状态
        if(intent.hasExtra("devIp"))
        {
            devIp = intent.getStringExtra("devIp");
        }
        Log.e(TAG, "initIntentValue() music_cur_pos=" + curPosition + "; clicked_position=" + currentIndex + "; duration=" + duration);
    }
}
