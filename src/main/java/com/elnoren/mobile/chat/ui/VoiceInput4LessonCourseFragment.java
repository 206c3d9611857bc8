/*
 * Turns a spoken phrase such as “给xx加5分” into a points award for a contact. While CountdownHandler
 * counts the countdown field down, raw audio from the shared AudioRecordManager stream is buffered
 * in audioChunks. At zero, finishRecording copies that buffer and replays it into the speech
 * recognizer. Partial results collect in resultBuilder until the last one is parsed.
 * findAndShowContact then looks the name up by pinyin in a background job and fills the result
 * panel. recordUuid ties this screen to the recorder it created. The views bound in initView must
 * exist before any recorder or recognizer callback touches them.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.libspeechrecognizer.SpeechRecognizerHelper;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.mobileoa.schedule.ChineseNumberUtil;
import com.torsavel.mobile.utils.PinyinHelper;
import com.elnoren.mobile.chat.widget.VoiceLevelView;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactPersonDao;
import app.event2.PublishFlag;
import app.event4.PanelState;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class VoiceInput4LessonCourseFragment extends BaseFragment
        implements View.OnClickListener,
        AudioRecordManager.RecordListener,
        AudioRecordManager.StreamListener {
    /**
     * Passed to checkPermissionAndRecord and matched again in onActivityResult, where the returned
     * result is judged by whether drawing overlays is allowed.
     */
    public static final int RECORD_REQUEST_CODE = 0x76;

    public FragmentActivity activity;

    public View rootContainer;
    public CToolbar toolbar;
    public ImageView recordButton;
    public LinearLayout recognizeLayout, recResultLayout, buttonLayout;
    public TextView introText, resultText, reResultText, recResultText, cancelText, okText, timeText, retryText;
    public VoiceLevelView voiceLevelView;
    public View recordBtnContainer;
    public CircleImageView avatarView;
    /**
     * Holds the latest duration reported through onDurationChanged; resetRecordingState sets it
     * back to 0 for each new attempt.
     */
    public long recordTime;



    /**
     * The message code CountdownHandler reacts to and reposts, so every tick and every
     * removeMessages call must use this same value.
     */
    public static final int COUNTDOWN_MSG = 0x77;

    // 剩余倒计时秒数
    public int countdown = 5;
    /**
     * Built in the field initializer, so it binds to the looper of the thread that constructs the
     * fragment. Its ticks read and write countdown and the views through the static accessors
     * below.
     */
    public Handler handler = new CountdownHandler(this);

    /**
     * Host-side listener installed with setCallback. The fragment forwards several recorder events
     * to it and checks for null at each forwarding call, because a host may never set one.
     */
    public interface RecordCallback {
        void onRecordCancelled();

        void onRecordStarted();
        void onRecordStopped();

        void onFloatToggled(boolean isPanelShown);

        void onAttachmentSent(Attachment attachment, String voiceUrl);

        void onVoiceFileReady(int voiceType, File voiceFile, String recordUuid, long recordTime);

        void onUploadFailed();

        void onUploadStarted();

        void onUploadStart();

        void onStopped();

        void onStateReset();

        void onRecordingStateChanged(boolean recording);
    }


    public int recordState;
    /**
     * Read from the "type" argument in onActivityCreated; it stays 0 when arguments are absent or
     * lack the key.
     */
    public int recordType;
    /**
     * Marks this screen as the owner of the shared recorder. It is passed to checkConflict and
     * releaseIfSource, tagged on any recorder this fragment creates, and replaced with a fresh
     * random value on each reset.
     */
    public String recordUuid;
    public RecordCallback callback;

    /**
     * Resets everything for a new attempt. When a recorder exists, stopAndClearRecord does the
     * same reset but first stops a recording in state 1. Without a recorder the reset runs here
     * directly.
     */
    public final void clearRecordState() {
        if (AudioRecordManager.peekInstance() == null) {
            if (callback != null) {
                callback.onStateReset();
            }
            resultBuilder = new StringBuilder();
            resetRecordingState();
        } else {
            stopAndClearRecord();
        }
    }

    /**
     * Returns without notifying the callback when no recorder exists, which is why
     * clearRecordState handles that case itself.
     */
    public final void stopAndClearRecord() {
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }

        if (AudioRecordManager.peekInstance().getState() == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        if (callback != null) {
            callback.onStateReset();
        }

        resultBuilder = new StringBuilder();
        resetRecordingState();
    }

    /**
     * This shared reset is used by both clear methods, finishRecording, onAttachmentReady and
     * onDestroyView. It writes to reResultText, so views must already be bound.
     */
    public final void resetRecordingState() {
        // Cancels any pending countdown tick so an earlier chain cannot reach finishRecording
        // after the reset.
        handler.removeMessages(COUNTDOWN_MSG);
        // Runs with the current id before the line below replaces it with a fresh one.
        AudioRecordManager.releaseIfSource(recordUuid);
        recordUuid = UUID.randomUUID().toString();
        //已经存放好的录音数据也清楚掉
        recordTime = 0;
        // The countdown is set back to its starting value of 5, which matches the "5s" label
        // startRecording shows.
        countdown = 5;
        reResultText.setText("");
        // Drops the buffered audio. finishRecording copies the list before calling this, so the
        // recognizer job it starts keeps its own frames.
        audioChunks.clear();
    }



    public void setCallback(RecordCallback buttonClickListener) {
        this.callback = buttonClickListener;
    }

    @Override
    public void onStopped() {
        if (callback != null) {
            callback.onStopped();
        }
    }

    @Override
    public void onError4(Throwable throwable) {

    }

    /**
     * Reports the recorder stopping to the host as a cancellation, not through onStopped.
     */
    @Override
    public void stopRecordingCallback() {
        if (callback != null) {
            callback.onRecordCancelled();
        }
    }

    /**
     * Set by startSpeechRecognition and cleared by stopRecognizer; the recognizer's onError reads
     * it through isRecognizing.
     */
    public boolean recognizing = false;
    /**
     * Raw audio frames appended by onAudioData in arrival order. finishRecording replays them into
     * the recognizer, and resetRecordingState clears them.
     */
    public ArrayList<byte[]> audioChunks = new ArrayList<>();

    /**
     * Acts as a toggle. It returns early when checkConflict reports a conflict for recordUuid. A
     * running recording (state 1) is stopped and finished. In state 0 or 4 it asks for permission,
     * then starts. Any other state does nothing.
     */
    public final void startRecording() {
        //先做“录音冲突处理”
        if (AudioRecordManager.checkConflict(getActivity(), recordUuid)) {
            return;
        }

        reResultText.setText("");

        // A recorder is created and configured only when none exists. An existing recorder keeps
        // its settings and source tag.
        if (AudioRecordManager.peekInstance() == null) {
            AudioRecordManager.createInstance(activity);
            AudioRecordManager.peekInstance().setUploadPending(false);
            AudioRecordManager.peekInstance().setRecordMode(0);
            AudioRecordManager.peekInstance().setUploadUrl(null);
            AudioRecordManager.setSourceTag(recordUuid);
        }

        // Listeners are rebound on each call that passes the conflict check, so an existing
        // recorder reports audio and events to this fragment.
        AudioRecordManager.peekInstance().setStreamListener(this);
        AudioRecordManager.peekInstance().setRecordListener(this);
        
        int state = AudioRecordManager.peekInstance().getState();
        if (state == 1) {
            AudioRecordManager.peekInstance().stopRecordAndFinish();
        } else if (state == 0 || state == 4) {
            // The permission flow is tied to this fragment and RECORD_REQUEST_CODE, so a result
            // delivered later arrives in onActivityResult.
            AudioRecordManager.peekInstance().checkPermissionAndRecord(VoiceInput4LessonCourseFragment.this, true,
                    RECORD_REQUEST_CODE,
                    new AudioRecordManager.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                // The countdown restarts at 5 and the timer shows "5s". The ticks
                                // themselves begin only when onFloatViewClick posts the first
                                // message.
                                countdown = 5;
                                AudioRecordManager.peekInstance().startRecording3(false);
                                timeText.setText("5s");
                                timeText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Replays recorded audio into the recognizer. The listener is registered first, so no result
     * is missed. A background job then writes each chunk in order and calls stopRecognition once
     * writing completes or fails.
     */
    public final void startSpeechRecognition(final ArrayList<byte[]> chunks) {
        recognizing = true;
        // 重置 UI
        timeText.setVisibility(View.GONE);
        reResultText.setText("");
        introText.setText("正在识别…");

        // 启动识别
        SpeechRecognizerHelper.getInstance().startRecognition(activity, new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                // Results that arrive after the host activity is destroyed are dropped before any
                // view is touched.
                if (ImageLoader2.isActivityDestroyed(getActivityOf(VoiceInput4LessonCourseFragment.this))) {
                    return;
                }
                // A null result counts as a failure: recognition stops, the text is cleared and
                // the retry prompt appears.
                if (recognizerResult == null) {
                    stopSpeechRecognition(VoiceInput4LessonCourseFragment.this);
                    reResultText.setText("");
                    introText.setText("未识别到声音或识别失败");
                    retryText.setVisibility(View.VISIBLE);
                    return;
                }
                LogFacade.createWriter().write("------recognizerResult------" + recognizerResult.getResultString());
                // Partial results are concatenated here. Only the last one triggers parsing of the
                // whole text, after which the builder starts fresh for the next attempt.
                resultBuilder.append(recognizerResult.getResultString());
                if (isLast) {
                    stopSpeechRecognition(VoiceInput4LessonCourseFragment.this);
                    onRecognizedText(VoiceInput4LessonCourseFragment.this, resultBuilder.toString());
                    resultBuilder = new StringBuilder();
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                LogFacade.createWriter().write("------speechError------" + speechError.getErrorDescription());
                introText.setText("未识别到声音或识别失败");
                reResultText.setText("");
                retryText.setVisibility(View.VISIBLE);
                // Every branch stops the recognizer. They differ only in the usage-limit toast,
                // shown for error code 11201 while recognition is still marked active.
                if (isRecognizing(VoiceInput4LessonCourseFragment.this)) {
                    //识别次数已达上限时提示用户
                    if (speechError.getErrorCode() == 11201) {
                        stopSpeechRecognition(VoiceInput4LessonCourseFragment.this);
                        CxToast.makeText(getActivityOf(VoiceInput4LessonCourseFragment.this), "使用次数已达上限，暂时无法识别").show();
                    } else {
                        stopSpeechRecognition(VoiceInput4LessonCourseFragment.this);
                    }
                } else {
                    stopSpeechRecognition(VoiceInput4LessonCourseFragment.this);
                }

                // Discards partial text so that a retry does not start from stale results.
                resultBuilder = new StringBuilder();
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });

        // 把音频写入
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        // Runs off the main thread. chunks is the copy made by finishRecording, so
                        // clearing audioChunks meanwhile does not disturb this loop.
                        for (byte[] chunk : chunks) {
                            SpeechRecognizerHelper.getInstance().writeAudio(chunk);
                        }
                        return null;
                    }
                })
                .enqueueWithLifecycle(VoiceInput4LessonCourseFragment.this, new TaskCallback<String>() {
                    // Stop is issued for both outcomes of the write job, completion here and
                    // failure below.
                    @Override
                    public void onComplete(String result) {
                        SpeechRecognizerHelper.getInstance().stopRecognition();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SpeechRecognizerHelper.getInstance().stopRecognition();
                    }
                });
    }

    /**
     * Clears the flag before stopping, so an onError that arrives afterwards sees recognition as
     * inactive.
     */
    public final void stopRecognizer() {
        recognizing = false;
        SpeechRecognizerHelper.getInstance().stopRecognition();
    }

    public final void refreshUi() {
        updateButtonState();
    }

    /**
     * Sets timer and level-meter visibility from the recorder state, treating a missing recorder
     * as state 0. States 1 and 4 show both, state 0 hides both, and other states leave the views
     * unchanged. All three branches set the same icon and background.
     */
    public final void updateButtonState() {
        // Guards calls from recorder or lifecycle callbacks that arrive while the fragment is not
        // attached, before any view is touched.
        if (!isAdded()) {
            return;
        }

        int state = 0;
        if (AudioRecordManager.peekInstance() != null) {
            state = AudioRecordManager.peekInstance().getState();
        }

        if (state == 0) {
            voiceLevelView.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            recordButton.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        } else if (state == 1) {
            voiceLevelView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        } else if (state == 4) {
            voiceLevelView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * Called for each audio frame. The volume drives the level meter, and non-null data is
     * buffered for recognition once the countdown ends.
     */
    @Override
    public void onAudioData(byte[] data, double volume) {
        LogFacade.createWriter().write("-----onRecordProgress------" + volume);
        voiceLevelView.setVolumeLevel(volume);
        if (data != null) {
            audioChunks.add(data);
        }
    }

    @Override
    public void onStopAndFinish() {
        // Cancels a pending tick so the countdown cannot reach finishRecording after the recorder
        // has already finished.
        handler.removeMessages(COUNTDOWN_MSG);
    }

    @Override
    public void onFloatShow() {
        handler.removeMessages(COUNTDOWN_MSG);
        updateButtonState();
    }

    @Override
    public void onRestart() {
    }

    @Subscribe
    public void directUpload(PublishFlag publishFlag) {
        AudioRecordManager.peekInstance();
    }

    /**
     * Binds every view field from the inflated layout and wires the clicks. This must run before
     * any method that touches these fields, which is why onCreateView calls it right after
     * inflating.
     */
    public final void initView(View view) {
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolBar);
        rootContainer = view.findViewById(com.elnoren.mobile.R.id.vg_container);
        recognizeLayout = view.findViewById(com.elnoren.mobile.R.id.ll_recognize);
        recResultLayout = view.findViewById(com.elnoren.mobile.R.id.ll_recResult);
        // The result panel starts hidden; only a successful contact lookup in findAndShowContact
        // makes it visible.
        recResultLayout.setVisibility(View.GONE);
        buttonLayout = view.findViewById(com.elnoren.mobile.R.id.ll_button);
        resultText = view.findViewById(com.elnoren.mobile.R.id.tv_result);
        reResultText = view.findViewById(com.elnoren.mobile.R.id.tv_reResult);
        avatarView = view.findViewById(com.elnoren.mobile.R.id.ivAvatar);
        recResultText = view.findViewById(com.elnoren.mobile.R.id.tv_recResult);
        cancelText = view.findViewById(com.elnoren.mobile.R.id.tv_cancel);
        okText = view.findViewById(com.elnoren.mobile.R.id.tv_ok);
        timeText = view.findViewById(com.elnoren.mobile.R.id.tv_time);
        introText = view.findViewById(com.elnoren.mobile.R.id.tv_introduce);
        retryText = view.findViewById(com.elnoren.mobile.R.id.tv_retry);
        recordBtnContainer = view.findViewById(com.elnoren.mobile.R.id.vg_record_btn);
        voiceLevelView = view.findViewById(com.elnoren.mobile.R.id.view_voice_level);
        recordButton = view.findViewById(com.elnoren.mobile.R.id.iv_record_btn);
        recordButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);

        toolbar.setTitle("语音输入");
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                // Only the toolbar's left action is handled, and it closes the host activity.
                if (view == toolbar.getLeftAction()) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onUploadFailed() {
        if (callback != null) {
            callback.onUploadFailed();
        }
    }

    @Override
    public void onFloatViewClick() {
        // Starts the countdown chain. The first tick is posted one second ahead, and
        // CountdownHandler reposts itself each second until countdown reaches 0.
        handler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
        if (!isAdded()) {
            return;
        }

        if (callback != null) {
            callback.onUploadStarted();
        }
        updateButtonState();
    }

    @Override
    public void onUploadStart() {
        if (callback != null) {
            callback.onUploadStart();
        }
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onDurationChanged(long duration) {
        // Keeps only the most recent value; nothing here adds up durations across callbacks.
        recordTime = duration;
    }

    /**
     * Set from the background lookup in findAndShowContact, and null when no contact matched. The
     * confirm button does nothing while it is null.
     */
    public ContactPersonInfo matchedContact;
    public NBSTraceUnit _nbs_trace;

    /**
     * 识别结果拼接的缓存
     */
    public StringBuilder resultBuilder = new StringBuilder();
    /**
     * 标记 Fragment/Activity 的生命周期状态
     */
    public boolean activityCreated = false;



    /**
     * 当识别结果出来后，进行匹配和下一步处理
     */
    public static void onRecognizedText(VoiceInput4LessonCourseFragment fragment, String text) {
        // Static accessors like this one let CountdownHandler and the anonymous listeners reach
        // fragment members. This one passes the final recognized text to the parser.
        fragment.parseRecognizedText(text);
    }

    public static boolean isRecognizing(VoiceInput4LessonCourseFragment fragment) {
        return fragment.recognizing;
    }

    public static ContactPersonInfo setMatchedContact(VoiceInput4LessonCourseFragment fragment, ContactPersonInfo contact) {
        fragment.matchedContact = contact;
        return contact;
    }

    public static LinearLayout getRecResultLayout(VoiceInput4LessonCourseFragment fragment) {
        return fragment.recResultLayout;
    }

    public static LinearLayout getRecognizeLayout(VoiceInput4LessonCourseFragment fragment) {
        return fragment.recognizeLayout;
    }

    public static TextView getRecResultText(VoiceInput4LessonCourseFragment fragment) {
        return fragment.recResultText;
    }

    public static TextView getResultText(VoiceInput4LessonCourseFragment fragment) {
        return fragment.resultText;
    }

    public static void loadContactAvatar(VoiceInput4LessonCourseFragment fragment, String url) {
        fragment.loadAvatar(url);
    }

    public static LinearLayout getButtonLayout(VoiceInput4LessonCourseFragment fragment) {
        return fragment.buttonLayout;
    }

    public static TextView getTimeText(VoiceInput4LessonCourseFragment fragment) {
        return fragment.timeText;
    }

    /**
     * Used by CountdownHandler when the countdown reaches zero.
     */
    public static void onCountdownFinished(VoiceInput4LessonCourseFragment fragment) {
        fragment.finishRecording();
    }

    public static FragmentActivity getActivityOf(VoiceInput4LessonCourseFragment fragment) {
        return fragment.activity;
    }

    public static void stopSpeechRecognition(VoiceInput4LessonCourseFragment fragment) {
        fragment.stopRecognizer();
    }

    public static TextView getReResultText(VoiceInput4LessonCourseFragment fragment) {
        return fragment.reResultText;
    }

    public static TextView getIntroText(VoiceInput4LessonCourseFragment fragment) {
        return fragment.introText;
    }

    public static TextView getRetryText(VoiceInput4LessonCourseFragment fragment) {
        return fragment.retryText;
    }

    public static StringBuilder getResultBuilder(VoiceInput4LessonCourseFragment fragment) {
        return fragment.resultBuilder;
    }

    public static StringBuilder setResultBuilder(VoiceInput4LessonCourseFragment fragment, StringBuilder builder) {
        fragment.resultBuilder = builder;
        return builder;
    }

    public static int getCountdown(VoiceInput4LessonCourseFragment fragment) {
        return fragment.countdown;
    }

    public static int setCountdown(VoiceInput4LessonCourseFragment fragment, int value) {
        fragment.countdown = value;
        return value;
    }

    public static Handler getHandler(VoiceInput4LessonCourseFragment fragment) {
        return fragment.handler;
    }

    /**
     * Expects the name at index 0 and the score at index 1, as parseRecognizedText produces them;
     * any further matches are ignored.
     */
    public final void findAndShowContact(List<String> nameAndScore, final String recognizedText) {
        String personName = nameAndScore.get(0);
        String pointsStr = nameAndScore.get(1);
        LogFacade.createWriter().write("-------dealRecData--------name==" + personName + "---score===" + pointsStr);

        // 解析分数
        long pointsValue;
        try {
            // A digit string parses directly, so "5" gives 5. Any other text throws and falls back
            // to ChineseNumberUtil.
            pointsValue = Integer.parseInt(pointsStr);
        } catch (Exception e) {
            pointsValue = ChineseNumberUtil.fromChinese(pointsStr);
            // If the fallback gives zero or less, the failure state shows the raw recognized text
            // and the method returns before any lookup.
            if (pointsValue <= 0) {
                reResultText.setText("语音识别结果:" + recognizedText);
                introText.setText("未识别到声音或识别失败");
                retryText.setVisibility(View.VISIBLE);
                recResultLayout.setVisibility(View.GONE);
                recognizeLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        // 转拼音
        final String pinyinName = PinyinHelper.getInstance().toPinyin(personName).trim();
        // The trimmed pinyin of the spoken name is the lookup key, so names written with different
        // characters but the same pinyin find the same contacts.
        LogFacade.createWriter().write("-------dealRecData--------pinyinname==" + pinyinName);
        // Copied to a final local so that the anonymous callback below can capture the score.
        final long score = pointsValue;

        // 查找联系人
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<ContactPersonInfo>() {
                    @Override
                    public ContactPersonInfo doInBackground() {
                        // Runs in a background job. When several contacts share the pinyin, the
                        // DAO's first one is used; a null or empty list yields null.
                        List<ContactPersonInfo> persons = ContactPersonDao.getInstance(getActivityOf(VoiceInput4LessonCourseFragment.this))
                                .getPersonsByPinyin(pinyinName);
                        if (persons != null && !persons.isEmpty()) {
                            return persons.get(0);
                        }
                        return null;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<ContactPersonInfo>() {
                    // Delivered through enqueueWithLifecycle with this fragment. A null contact
                    // shows the failure state; otherwise the result panel replaces the recognize
                    // panel.
                    @Override
                    public void onComplete(ContactPersonInfo contactPersonInfo) {
                        // 标记识别到的联系人或空值
                        matchedContact = contactPersonInfo;
                        if (contactPersonInfo == null) {
                            // 未识别到联系人，显示异常场景
                            reResultText.setText("语音识别结果:" + recognizedText);
                            introText.setText("未识别到声音或识别失败");
                            retryText.setVisibility(View.VISIBLE);
                            recResultLayout.setVisibility(View.GONE);
                            recognizeLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        // 识别到联系人，展示识别结果
                        recResultLayout.setVisibility(View.VISIBLE);
                        recognizeLayout.setVisibility(View.GONE);
                        recResultText.setVisibility(View.VISIBLE);
                        reResultText.setText("语音识别结果:" + recognizedText);
                        recResultText.setText("给" + contactPersonInfo.getName() + "加" + score + "分");
                        resultText.setVisibility(View.GONE);

                        // 分数数字放大显示
                        String fullText = "+" + score + "分";
                        // For score 5 the text is "+5分", length 3. Characters 0 to 1, "+5", get
                        // 40dip and the final "分" gets 20dip, so the number stands out.
                        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
                        spannable.setSpan(new AbsoluteSizeSpan(40, true), 0, fullText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan(20, true), fullText.length() - 1, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        resultText.setText(spannable);

                        // 加载头像
                        loadContactAvatar(VoiceInput4LessonCourseFragment.this, contactPersonInfo.getPic());

                        // 展示最终按钮
                        getButtonLayout(VoiceInput4LessonCourseFragment.this).setVisibility(View.VISIBLE);
                    }

                    // A failed lookup shows the same failure state as a missing contact, keeping
                    // the recognized text visible for the user.
                    @Override
                    public void onError(Throwable throwable) {
                        // 错误处理
                        reResultText.setText("语音识别结果:" + recognizedText);
                        introText.setText("未识别到声音或识别失败");
                        retryText.setVisibility(View.VISIBLE);
                        recResultLayout.setVisibility(View.GONE);
                        recognizeLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    public final void loadAvatar(String pic) {
        ImageLoader2.loadImage(activity, pic, avatarView, R.drawable.icon_user_head_portrait);
    }

    public final void parseRecognizedText(String text) {
        // Has two alternatives. Text after 给 up to the first 加, 家, 佳 or 夹 gives the name; text
        // after one of those up to 分 gives the score. For “给xx加5分” the matches are "xx", then "5".
        Pattern pattern = Pattern.compile("(?<=(给)).*?(?=(加|家|佳|夹))|(?<=(加|家|佳|夹)).*?(?=分)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            List<String> matches = new ArrayList<>();
            // The first find only tests whether anything matches; reset rewinds the matcher so the
            // loop collects every match from the start.
            matcher.reset();
            while (matcher.find()) {
                String matchData = matcher.group();
                LogFacade.createWriter().write("-------matchData--------" + matchData);
                matches.add(matchData);
            }
            // 如果结果少于2个，说明缺少姓名或分数
            if (matches.size() <= 1) {
                // Fewer than two matches means the name or the score is missing, so the raw text
                // is shown with a retry prompt.
                reResultText.setText("语音识别结果:" + text);
                introText.setText("未识别到声音或识别失败");
                retryText.setVisibility(View.VISIBLE);
                recResultLayout.setVisibility(View.GONE);
                recognizeLayout.setVisibility(View.VISIBLE);
                return;
            }

            // Passes the full text along so that failure states further on can still show what was
            // heard.
            findAndShowContact(matches, text);
        } else {
            reResultText.setText("语音识别结果:" + text);
            introText.setText("未识别到声音或识别失败");
            retryText.setVisibility(View.VISIBLE);
            recResultLayout.setVisibility(View.GONE);
            recognizeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 录音结束后的处理，有音频数据时开始语音识别
     */
    public final void finishRecording() {
        // Reached from CountdownHandler at zero. It returns without any reset when no recorder
        // exists.
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }
        if (AudioRecordManager.peekInstance().getState() == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        // 如果已有音频数据，开始语音识别
        if (!audioChunks.isEmpty()) {
            // The copy is needed because resetRecordingState below clears audioChunks while the
            // background job may still be writing. With an empty buffer, recognition is skipped
            // and only the release and reset run.
            final ArrayList<byte[]> chunksCopy = new ArrayList<>();
            chunksCopy.addAll(audioChunks);
            startSpeechRecognition(chunksCopy);
        }
        // Releases the recorder first; the reset then calls releaseIfSource again with the same id
        // before replacing it.
        AudioRecordManager.releaseIfSource(recordUuid);
        resetRecordingState();
    }

    /**
     * A finished attachment ends this attempt the same way: the recorder is released and the state
     * is reset.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        AudioRecordManager.releaseIfSource(recordUuid);
        resetRecordingState();
    }


    /**
     * Activity 启动完成后调用
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments may supply type and record_uuid. A missing or blank uuid is replaced with a
        // random one, so checkConflict and releaseIfSource get a usable id.
        Bundle args = getArguments();
        if (args != null) {
            recordType = args.getInt("type");
            recordUuid = args.getString("record_uuid");
        }

        if (StringUtils3.isBlank(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }

        // Registered here and unregistered in onDestroy; the PanelState and PublishFlag
        // subscribers get events only between the two.
        EventBus.getDefault().register(this);
        refreshUi();
        // Set last, so onHiddenChanged skips view updates that arrive before this setup finishes.
        activityCreated = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This code returns from the recorder's permission flow. On Android M and above, an
        // allowed overlay starts recording. A denial frees the recorder unless a voice file exists
        // and shows a toast. Below M the result is ignored.
        if (requestCode == RECORD_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    AudioRecordManager.peekInstance().startRecording3(false);
                } else {
                    if (!AudioRecordManager.hasVoiceFile()) {
                        AudioRecordManager.releaseInstance();
                    }
                    CxToast.makeText(getActivity(), getString(com.elnoren.mobile.R.string.alert_window_permission_denied)).show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached at attach time. getActivityOf, recorder creation, the contact DAO and the avatar
        // loader use this field rather than getActivity().
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks are ignored while checkConflict reports a conflict or the recorder is uploading.
        // Every return path still calls the exit hook, so enter and exit stay paired.
        if (AudioRecordManager.checkConflict(getActivity(), recordUuid)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().isUploading()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // The record button toggles recording through startRecording, so a second tap while
        // recording stops and finishes it.
        if (v == recordButton) {
            // 开始录音
            startRecording();
        } else if (v == retryText) {
            // 重试录音
            introText.setText("你可以说：“给xx加5分");
            reResultText.setText("");
            retryText.setVisibility(View.GONE);
            recognizeLayout.setVisibility(View.VISIBLE);
            recResultLayout.setVisibility(View.GONE);
            // Retry restores the prompt and panels, then clears the recorder state before
            // recording again. The reset gives the new attempt a fresh recordUuid.
            countdown = 5;
            clearRecordState();
            startRecording();
        } else if (v == cancelText) {
            // 取消
            activity.finish();
        } else if (v == okText) {
            // 确定
            if (matchedContact == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // With a contact matched, the confirm and cancel buttons hide and the large score text
            // shows under the contact's name.
            reResultText.setText("");
            buttonLayout.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
            recResultText.setText(matchedContact.getName());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(VoiceInput4LessonCourseFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VoiceInput4LessonCourseFragment.this.getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment", container);
        View rootView;
        rootView = inflater.inflate(com.elnoren.mobile.R.layout.layout_voice_input_lesson_course, container, false);
        // initView runs right after inflation and before the view is returned, since later
        // lifecycle calls such as onResume read these fields.
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(VoiceInput4LessonCourseFragment.this.getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Order matters here: clearRecordState stops a recording in state 1 and resets, then the
        // recognizer stops, then the event subscriptions end.
        clearRecordState();
        stopRecognizer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The reset runs before super, while views still exist, because it clears reResultText.
        resetRecordingState();
        super.onDestroyView();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only after onActivityCreated has finished and only when the fragment becomes
        // visible.
        if (activityCreated && !hidden) {
            updateButtonState();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VoiceInput4LessonCourseFragment.this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VoiceInput4LessonCourseFragment.this.getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
        // Views are refreshed on each resume because the shared recorder may have changed state
        // while this screen was away.
        updateButtonState();
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VoiceInput4LessonCourseFragment.this.getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VoiceInput4LessonCourseFragment.this.getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VoiceInput4LessonCourseFragment.this.getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, VoiceInput4LessonCourseFragment.this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * EventBus 订阅事件：录音开关浮动视图
     */
    @Subscribe
    public void showFloatView(PanelState recordVoiceHiddenEvent) {
        // When the panel is shown, the floating recorder view is hidden; otherwise it is shown
        // unless it is already showing. Both branches need an existing recorder.
        if (recordVoiceHiddenEvent.isPanelShown()
                && AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().hideFloatView();
        } else if (!AudioRecordManager.isFloatShowing() && AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().showFloatView();
        }
    }
}
