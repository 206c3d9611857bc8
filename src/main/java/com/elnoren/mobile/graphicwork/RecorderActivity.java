/*
 * Records microphone audio into a timestamped file in the app's external cache and returns that
 * file's path, name and length in seconds to the calling activity as its result. onCreate builds
 * the views, picks the file, creates the speech recognizer once and starts the MediaRecorder
 * straight away. A long press on the start button restarts the recording and the one-second timer,
 * and lifting the finger stops it and returns the result. Recognizer callbacks only post messages
 * to RecordHandler, which keeps the volume and pending-result counters and updates the hint, text,
 * timer and waveform view. stopRecorder clears that handler's queue, which also ends the timer
 * loop.
 */
package com.elnoren.mobile.graphicwork;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.file.AppDirectories;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the recorder, recognizer, file and view references in fields shared by the lifecycle
 * methods, the listeners and RecordHandler.
 */
@NBSInstrumented
public class RecorderActivity extends DefaultActivity {

    /**
     * Created once in onCreate; the null check there keeps an existing instance.
     */
    public SpeechRecognizer recognizer;
    public HeartBeatShapeView1 heartBeatView;
    public Button startButton;
    /**
     * Null whenever no recording is active: startRecorder creates it and stopRecorder releases and
     * nulls it, so stopRecorder can be called more than once.
     */
    public MediaRecorder recorder;
    /**
     * Set by prepareAudioFile in onCreate. startRecorder, configureRecognizer and
     * returnRecordingResult all read it, so it must be set before any of them runs.
     */
    public File audioFile;
    public Button endButton;
    public TextView hintView;
    public TextView timeView;
    /**
     * True from startListening2 until the recognizer reports end or error; only while it is true
     * does loud input switch the hint.
     */
    public boolean listening;
    public String fileName;
    public static final String TAG = RecorderActivity.class.getSimpleName();
    /**
     * Message codes dispatched by RecordHandler's switch; each constant has a distinct value.
     */
    public static final int MSG_VOLUME_CHANGED = 0;
    public static final int MSG_TICK = 1;
    public static final int MSG_SPEECH_END = 4;
    public static final int MSG_RESULT = 7;
    public static final int MSG_SPEECH_BEGIN = 6;
    public static final int MSG_PARTIAL_RESULT = 5;
    public TextView contentView;
    public NBSTraceUnit traceUnit;

    /**
     * Holds the most recent non-final result parsed in onResult.
     */
    public SpeechInfo speechInfo;
    /**
     * Only logs the status code the recognizer reports when it initializes.
     */
    public InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            LogFacade.createWriter().d(TAG, "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * Set by the long click and cleared after the finger is lifted, so a plain tap's ACTION_UP
     * does nothing.
     */
    public boolean longPressed = false;
    /**
     * Copied from elapsedTicks on each tick; returnRecordingResult reports it as the audio length.
     */
    public long recordedSeconds = 0;
    /**
     * Every callback only posts a message to handler, plus flipping listening, so all view changes
     * happen in RecordHandler.
     */
    public RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            LogFacade.createWriter().i(TAG, "onBeginOfSpeech");
            handler.sendEmptyMessage(MSG_SPEECH_BEGIN);
        }

        @Override
        public void onEndOfSpeech() {
            LogFacade.createWriter().i(TAG, "onEndOfSpeech");
            handler.sendEmptyMessage(MSG_SPEECH_END);
            listening = false;
        }

        @Override
        public void onError(SpeechError error) {
            LogFacade.createWriter().i(TAG, "onError " + error.getPlainDescription(true));
            handler.sendEmptyMessage(MSG_SPEECH_END);
            listening = false;
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // For a non-final result, MSG_PARTIAL_RESULT is queued before MSG_RESULT on the same
            // handler. RecordHandler's startParse therefore rises before it falls and is back at 0
            // once both are handled. A final result adds no text and is handled as end of speech.
            if (!isLast) {
                handler.sendEmptyMessage(MSG_PARTIAL_RESULT);
                SpeechInfo info = parseSpeechInfo(results.getResultString());
                speechInfo = info;
                String msg = "";
                if (info != null) {
                    // Appends every candidate word of every slot in order; slots
                    // [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] give "ab".
                    for (WordInfo wi : info.getWords()) {
                        for (ChineseWordInfo cwi : wi.getChineseWordInfos()) {
                            msg += cwi.getWord();
                            LogFacade.createWriter().d(TAG, "onResult " + cwi.getWord() + ", " + cwi.getScore());
                        }
                    }
                }
                handler.obtainMessage(MSG_RESULT, msg).sendToTarget();
            } else {
                handler.sendEmptyMessage(MSG_SPEECH_END);
            }
            LogFacade.createWriter().i(TAG, "onResult " + results.getResultString() + ", isLast " + isLast);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The volume is boxed into msg.obj, and RecordHandler unboxes it with an int cast.
            handler.obtainMessage(MSG_VOLUME_CHANGED, volume).sendToTarget();
        }

        // Maps the keys sn, ls, bg and end onto the sentence fields, and each "ws" entry's "cw"
        // list onto words with their scores. The object is created before parsing begins, so on a
        // JSONException the stack trace is printed and the partly filled object is returned, not
        // null.
        public final SpeechInfo parseSpeechInfo(String resultString) {
            SpeechInfo info = null;
            try {
                info = new SpeechInfo();
                JSONObject sourceObj = new JSONObject(resultString);
                info.setNumberOfSententce(sourceObj.optInt("sn"));
                info.setLastSententce(sourceObj.optBoolean("ls"));
                info.setBegin(sourceObj.optInt("bg"));
                info.setEnd(sourceObj.optInt("end"));
                JSONArray ary = sourceObj.optJSONArray("ws");
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject wsObj = (JSONObject) ary.opt(i);
                    WordInfo wi = new WordInfo();
                    wi.setBegin(wsObj.optInt("bg"));
                    JSONArray cwArray = wsObj.optJSONArray("cw");
                    for (int j = 0; j < cwArray.length(); j++) {
                        ChineseWordInfo ci = new ChineseWordInfo();
                        JSONObject cwObj = (JSONObject) cwArray.opt(j);
                        ci.setWord(cwObj.optString("w"));
                        ci.setScore(cwObj.optInt("sc"));
                        wi.addChineseWordInfos(ci);
                    }
                    info.addWords(wi);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
    };

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds the
     * activity, the main thread; every message-driven view update runs there.
     */
    public Handler handler = new RecordHandler();

    /**
     * Incremented once per handled tick. With the one-second delay it approximates the seconds
     * since the timer started.
     */
    public long elapsedTicks = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     * bindButtonListeners comes last because it needs both buttons found.
     */
    public final void initView() {
        startButton = (Button) findViewById(R.id.btnStartSpeech);
        endButton = (Button) findViewById(R.id.btnEndSpeech);
        timeView = (TextView) findViewById(R.id.time_count);

        heartBeatView = (HeartBeatShapeView1) findViewById(R.id.myHeartBeatShapeView);

        contentView = (TextView) findViewById(R.id.tvContent);
        hintView = (TextView) findViewById(R.id.tv_down_speak);
        bindButtonListeners();
    }

    /**
     * The name is the current time in milliseconds, so each onCreate gets a new file. Missing
     * parent directories are created, and any file of the same name is deleted so recording starts
     * from empty.
     */
    public final void prepareAudioFile() {
        fileName = String.valueOf(System.currentTimeMillis());
        audioFile = new File(AppDirectories.getExternalCacheSubDirectory(this, "audio").getDirectory(), fileName + ".mp3");
        if (!audioFile.getParentFile().exists()) {
            audioFile.getParentFile().mkdirs();
        }
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

    /**
     * Wraps the file and recordedSeconds in UploadRecorderInfo, stored as "recorder" inside a
     * Bundle under the extra "args", then sets RESULT_OK and finishes. On the long-press path
     * stopRecorder runs first, so the file is already closed.
     */
    public final void returnRecordingResult() {
        UploadRecorderInfo uploadGraphicWorkInfo = new UploadRecorderInfo();
        uploadGraphicWorkInfo.setAudioPath(audioFile.getAbsolutePath());
        uploadGraphicWorkInfo.setAudioName(audioFile.getName());
        uploadGraphicWorkInfo.setAudioLegth(recordedSeconds);
        Intent data = new Intent();
        Bundle args = new Bundle();
        args.putSerializable("recorder", uploadGraphicWorkInfo);
        data.putExtra("args", args);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public final void bindButtonListeners() {
        startButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // Returning true consumes the long press, so no plain click follows it.
                longPressed = true;
                hintView.setVisibility(View.GONE);
                startRecorder();
                scheduleTick();
                heartBeatView.startAnimation();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        startButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only after a long press: ACTION_UP stops the recorder and returns the
                // result. Returning false lets the button's own touch handling, including
                // long-press detection, go on.
                if (longPressed) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        stopRecorder();
                        returnRecordingResult();
                        longPressed = false;
                    }
                }
                return false;
            }
        });
        // Only stops recording; unlike lifting after a long press, it neither returns a result nor
        // finishes.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                stopRecorder();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override wraps the super call in the performance-tracing begin and end
        // hooks.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        initView();
        // Must precede startRecorder, which writes to audioFile's path.
        prepareAudioFile();

        // Initializes the speech utility with the app id string before creating the recognizer,
        // which depends on it.
        if (recognizer == null) {
            SpeechUtility.createUtility(this, "appid=" + "YOUR_APP_ID");
            recognizer = SpeechRecognizer.createRecognizer(this, initListener);
        }
        // Recording starts as soon as the screen opens, but the timer does not start until a long
        // press.
        startRecorder();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Releases the microphone if still recording; this does nothing when the recorder was
        // already stopped and nulled.
        stopRecorder();
        heartBeatView.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Clears earlier parameters by passing null to "params". It then sets Mandarin Chinese, the
     * vad_bos and vad_eos values, asr_ptt, the wav format, and a save path equal to audioFile's
     * path.
     */
    public void configureRecognizer() {
        recognizer.setParameter("params", null);
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("vad_bos", "4000");
        recognizer.setParameter("vad_eos", "1000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("audio_format", "wav");
        recognizer.setParameter("asr_audio_path", audioFile.getAbsolutePath());
    }

    /**
     * Starts the timer and sets listening before configuring. The recognizer itself starts 100 ms
     * later through a post to the target view, so listening is already true when the first
     * callback arrives.
     */
    public final void startListening2(View target) {
        scheduleTick();
        listening = true;
        LogFacade.createWriter().i(TAG, "startListening");
        configureRecognizer();

        target.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                recognizer.startListening(recognizerListener);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    /**
     * reset() returns an existing recorder to its initial state, so a second call, such as the
     * long press after onCreate, can set it up again. MediaRecorder needs this order: source, then
     * output format, then encoder and audio settings, then output file, prepare and start. An
     * IOException from prepare is printed and the recorder is left unstarted.
     */
    public final void startRecorder() {
        timeView.setVisibility(View.VISIBLE);
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioChannels(2);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioEncodingBitRate(16);
            recorder.setAudioSamplingRate(44100);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
     * when stopped right after starting. It is caught so release and nulling still happen.
     * Clearing the handler drops the pending tick, which stops the timer, along with any queued
     * recognizer messages.
     */
    public final void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            heartBeatView.startAnimationWithCallback(new HeartBeatShapeView1.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {

                }
            });
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each handled tick calls this again, forming a one-second loop that runs until the handler's
     * queue is cleared.
     */
    public void scheduleTick() {
        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    /**
     * Turns recognizer and timer messages into view updates and keeps the counters that decide
     * when to report that nothing was recognized.
     */
    @NBSInstrumented
    public class RecordHandler extends Handler {

        private static final int CHECK_USER_VOICE = 2;
        /**
         * Becomes true once non-empty text arrives; reset at speech begin only while the text view
         * is empty.
         */
        private boolean hasResult;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        /**
         * Counts volume readings above 10.
         */
        private int bigVoiceValueTime = 0;

        /**
         * Number of partial results whose text message has not been handled yet; 0 means none are
         * pending.
         */
        private int startParse = 0;

        private RecordHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Read once before the switch; MSG_RESULT appends the new text to this snapshot.
            String text = contentView.getText().toString();
            switch (msg.what) {

                case MSG_VOLUME_CHANGED:
                    int value = (int) msg.obj;
                    // 音量值
                    if (value > 10) {
                        bigVoiceValueTime++;
                    }

                    // After the sixth reading above 10, while listening and before any text
                    // appears, the hint changes.
                    if (bigVoiceValueTime > 5 && listening) {
                        if (text == null || text.equals("")) {
                            contentView.setHint("正在识别...");
                        }
                    }

                    heartBeatView.updateVoice(value);
                    break;
                case MSG_SPEECH_BEGIN:
                    if (text == null || text.equals("")) {
                        hasResult = false;
                        bigVoiceValueTime = 0;
                        contentView.setHint("请开始讲话");
                    }
                    heartBeatView.startAnimation();
                    break;
                case MSG_PARTIAL_RESULT:
                    startParse++;
                    break;
                case MSG_RESULT:
                    String content = (String) msg.obj;
                    // Only non-empty text sets hasResult, but an empty result still decrements
                    // startParse.
                    if (content != null && !content.equals("")) {
                        hasResult = true;
                    }
                    contentView.setText(text + content);
                    startParse--;
                    break;
                case MSG_SPEECH_END:
                    // If speech ends with no text and no partial result pending, it shows a hint
                    // and returns the recording, which finishes the activity. Otherwise the
                    // animation plays and the activity finishes when it ends, provided text is
                    // present.
                    if (!hasResult && startParse == 0) {
                        contentView.setHint("未识别出您的语音。");
                        returnRecordingResult();
                    }
                    heartBeatView.startAnimationWithCallback(new HeartBeatShapeView1.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            String txt = contentView.getText().toString();
                            if (txt != null && !txt.equals("")) {
                                finish();
                            }
                        }
                    });
                    break;
                case MSG_TICK:
                    // Pre-increment makes the first tick show 1: on the third tick recordedSeconds
                    // becomes 3 and the view shows "00:03".
                    recordedSeconds = ++elapsedTicks;
                    timeView.setText(TimeFormat.formatDuration(recordedSeconds));
                    scheduleTick();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
