/*
 * A push-to-talk recognition panel run as a state machine over ready, recording, finish and error.
 * A press in ready starts a shared recorder and recognizer together. Recorded buffers feed the
 * recognizer and drive the button's volume circle, and results collect in resultBuilder. A release
 * anywhere in the panel, or the delayed stop message, ends recording. The last result then either
 * opens the error state, where the text can be edited, submitted or cleared, or, under one second,
 * reports an error and returns to ready. Delayed and posted work runs through PanelHandler.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.libspeechrecognizer.AudioRecorder;
import com.elnoren.libspeechrecognizer.R;
import com.elnoren.libspeechrecognizer.RecordCallback;
import com.elnoren.libspeechrecognizer.SpeechRecognizerHelper;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 类介绍：语音识别面板
 */
@NBSInstrumented
public class RecordPanelView extends RelativeLayout implements View.OnClickListener {

    /**
     * What values handled by PanelHandler; the arg1 of a tick carries the seconds left.
     */
    public static final int         MSG_STOP_RECORD = 1, MSG_COUNTDOWN_TICK = 2;
    public              TextView    tvTime;         // 计时按钮
    public              RecordBtnView rbvRecord;      // 开始录音按钮
    public              TextView    btnRecordLeft, btnRecordRight;
    public              RecordTextView tvVoiceText;    // 语音文本
    public              View        ll_panel;       // 录音面板

    public File        audioFile;      // 录制的语音文件
    public long        maxRecordTime;  // 最大允许录制时长，ms
    /**
     * Set by the recorder when recording finishes; while it is under 1000 ms, results count as too
     * short.
     */
    public long        recordDuration; // 录音时长
    public int maskColor;      // 遮罩背景色
    /**
     * Concatenation of every result string received since the last clearRecord.
     */
    public StringBuilder resultBuilder = new StringBuilder();

    /**
     * Holds one of the RecordStates values; setState is the only method that writes it.
     */
    public int          state  = 0;
    /**
     * Lets dispatchTouchEvent consume the release of the press that started recording, even if
     * recording already stopped, for example on timeout.
     */
    public boolean      holding = false; // 按下录音按钮后尚未抬起
    public Handler handler;
    public RecordCallback recognizeCallback;

    public RecordPanelView(Context context) {
        this(context, null);
    }

    public RecordPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler binds to the looper of the constructing thread, normally the UI thread, so
        // delayed stop and tick messages update views there.
        handler = new PanelHandler(this);
        initView();
    }

    /**
     * 初始化
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_panel, this);
        maskColor = getResources().getColor(R.color.trans_black);
        bindViews();
        rbvRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes only the press that starts recording; the matching release is handled
                // in dispatchTouchEvent.
                return onPressDown(event);
            }
        });
        btnRecordLeft.setOnClickListener(this);
        btnRecordRight.setOnClickListener(this);
        // Applies the ready layout after binding, because setState touches every bound view.
        setState(RecordStates.ready);
    }

    public void setPanelEditing(boolean editing) {
        tvVoiceText.setCursorVisible(editing);
        ll_panel.setVisibility(editing ? GONE : VISIBLE);
    }

    /**
     * 设置接收录音文件的文件
     *
     * @param audioFile
     */
    public void setAudioRecordFile(File audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * 设置最长录音时间
     *
     * @param maxRecrodTime
     */
    public void setMaxRecrodTime(long maxRecrodTime) {
        this.maxRecordTime = maxRecrodTime;
    }

    /**
     * 设置录音监听器
     *
     * @param listener
     */
    public void setOnRecognizerListener(RecordCallback listener) {
        this.recognizeCallback = listener;
    }

    public final boolean onPressDown(MotionEvent event) {
        // Only a down event in ready starts recording, so presses during finish or error do
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN && state == RecordStates.ready) {
            setState(RecordStates.recording);
            holding = true;
            startRecognition();
            return true;
        }
        return false;
    }

    /**
     * 开始语音识别，同时开始录音
     */
    public final void startRecognition() {
        // Without a target file nothing starts, although onPressDown has already switched to
        // recording; the release still runs stopRecord2.
        if (audioFile == null) {
            return;
        }
        // 开始语音识别
        SpeechRecognizerHelper.getInstance().startRecognition(getContext(), new RecognizerListener() {

            @Override
            public void onBeginOfSpeech() {
                Log.d("RecordPanelView", "onBeginOfSpeech()");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("RecordPanelView", "onEndOfSpeech()");
            }

            @Override
            public void onError(SpeechError e) {
                recognizeError(e);
            }

            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                if (results == null) {
                    return;
                }
                resultBuilder.append(results.getResultString());
                if (isLast) {
                    // The last result is judged by the duration the recorder reported. Under one
                    // second it is reported as an error and cleared; otherwise the panel moves to
                    // the editable result state.
                    if (recordDuration < 1000) {
                        error(new Throwable("录音时间太短"));
                    } else {
                        finishRecognition();
                    }
                } else {
                    // Partial results keep the animated dots after the text.
                    refreshVoiceText(true);
                }
            }

            @Override
            public void onVolumeChanged(int arg0, byte[] data) {
            }
        });
        // 开始录制音频
        AudioRecorder.getInstance().startRecord(audioFile, new AudioRecorder.AudioRecordListener() {
            @Override
            public void onRecordFinish(File file, long duration) {
                SpeechRecognizerHelper.getInstance().stopRecognition();
                // Kept for the too-short checks in onResult and recognizeError.
                recordDuration = duration;
            }

            @Override
            public void onRecordError(Throwable error) {
                SpeechRecognizerHelper.getInstance().stopRecognition();
                error(error);
            }

            @Override
            public void onRecordData(byte[] buffer, double soundDecibel) {
                // Buffers that arrive after the state has left recording are dropped instead of
                // being fed to the recognizer.
                if (state != RecordStates.recording) {
                    return;
                }
                SpeechRecognizerHelper.getInstance().writeAudio(buffer);
                rbvRecord.setLevel(soundDecibel);
            }
        });
        startCountdown();
        // 开始识别的同时激活面板
        refreshVoiceText(true);
    }

    /**
     * 启动录音倒计时
     */
    public final void startCountdown() {
        // With maxRecordTime 60000, the stop fires at 60 s and ticks with arg1 from 10 down to 1
        // fire at 50 s through 59 s, so each shows the seconds left. Zero or a negative value
        // disables the limit.
        if (maxRecordTime > 0) {
            handler.sendEmptyMessageDelayed(MSG_STOP_RECORD, maxRecordTime);
            for (int i = 1; i < 11; i++) {
                Message message = new Message();
                message.what = MSG_COUNTDOWN_TICK;
                message.arg1 = i;
                handler.sendMessageDelayed(message, maxRecordTime - i * 1000);
            }
        }
    }

    /**
     * 终止录音和识别
     */
    public void stopRecord2() {
        Log.d("RecordPanelView", "stopRecord()");
        AudioRecorder.getInstance().stopRecord();
        setState(RecordStates.finish);
        // Both pending message kinds are removed, so no stale tick or second stop arrives after
        // recording has ended.
        handler.removeMessages(MSG_COUNTDOWN_TICK);
        handler.removeMessages(MSG_STOP_RECORD);
    }

    /**
     * 刷新语音文本
     */
    public final void refreshVoiceText(boolean recording) {
        // Passing the builder itself lets the text view re-render results appended later on its
        // animation ticks.
        tvVoiceText.setTextAnimated(resultBuilder, recording);
        scrollToBottom(tvVoiceText);
    }

    /**
     * 更新状态
     *
     * @param state
     */
    public final void setState(int state) {
        this.state = state;
        // Soft input is updated first, so the field's keyboard behaviour already matches the new
        // state when hints and buttons change.
        updateSoftInput();
        // ready: only the left button, labelled cancel, and the push-to-talk prompt are visible.
        // The circle is hidden and the background is transparent.
        if (this.state == RecordStates.ready) {
            tvVoiceText.setHint("");
            btnRecordLeft.setText(R.string.cancel);
            btnRecordLeft.setVisibility(VISIBLE);
            btnRecordRight.setVisibility(GONE);
            rbvRecord.setImageResource(R.drawable.icon_audio_record);
            rbvRecord.setLevel(-1);
            tvTime.setVisibility(VISIBLE);
            tvTime.setText(R.string.button_pushtotalk);
            setBackgroundColor(0x00000000);
        } else if (this.state == RecordStates.recording) {
            btnRecordLeft.setVisibility(GONE);
            tvTime.setVisibility(INVISIBLE);
            tvVoiceText.setHint(R.string.please_speak);
            setBackgroundColor(maskColor);
        } else if (this.state == RecordStates.finish) {
            tvVoiceText.setHint(R.string.no_content);
            tvTime.setVisibility(INVISIBLE);
            rbvRecord.setLevel(-1);
            setBackgroundColor(0x00000000);
            rbvRecord.setImageResource(R.drawable.icon_audio_record_disable);
        } else if (this.state == RecordStates.error) {
            tvVoiceText.setHint(R.string.no_content);
            btnRecordLeft.setVisibility(VISIBLE);
            btnRecordRight.setVisibility(VISIBLE);
            btnRecordLeft.setText(R.string.clear);
            rbvRecord.setImageResource(R.drawable.icon_audio_record_disable);
        }
    }

    public void updateSoftInput() {
        try {
            // Reflection calls setShowSoftInputOnFocus so that focusing the field opens the
            // keyboard in every state but ready. A failed lookup or call is only printed.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(tvVoiceText, state != RecordStates.ready);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showRemainingTimes(int remainingTime) {
        switch (state) {
            // Ticks that arrive after recording has stopped are ignored.
            case RecordStates.recording:
                tvTime.setVisibility(VISIBLE);
                tvTime.setText(getResources().getString(R.string.can_speak_times, remainingTime));
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel anywhere in the panel ends an active recording, since the
                // button's own listener handles only the down event.
                if (this.state == RecordStates.recording) {
                    stopRecord2();
                    holding = false;
                    return true;
                } else if (holding) {
                    holding = false;
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化ui组件
     */
    public final void bindViews() {
        tvVoiceText = (RecordTextView) findViewById(R.id.tvVoiceText);
        tvTime = (TextView) findViewById(R.id.tvTime);
        btnRecordLeft = (TextView) findViewById(R.id.btnRecordLeft);
        rbvRecord = (RecordBtnView) findViewById(R.id.rbvRecord);
        btnRecordRight = (TextView) findViewById(R.id.btnRecordRight);
        ll_panel = findViewById(R.id.ll_panel);
    }

    /**
     * 取消语音识别
     */
    public final void cancelRecognition() {
        if (recognizeCallback != null) {
            recognizeCallback.onStart();
        }
        handler.removeMessages(MSG_STOP_RECORD);
        handler.removeMessages(MSG_COUNTDOWN_TICK);
    }

    // 识别发生错误
    public final void error(final Throwable error) {
        Log.d("RecordPanelView", "error()");
        // Posted to the handler, so the reset runs on its looper even when called from another
        // thread, after any messages already queued.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                refreshVoiceText(false);
                stopRecord2();
                if (recognizeCallback != null) {
                    recognizeCallback.onError(error);
                }
                // Returns the panel to ready and deletes the recorded file.
                clearRecord();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    // 识别发生错误
    public final void recognizeError(Throwable error) {
        Log.d("RecordPanelView", "recognizeError()");
        // Recognition errors on recordings under one second go through error, which clears
        // everything. Longer recordings report the error but keep the text for editing.
        if (recordDuration < 1000) {
            error(new Throwable("录音时间太短"));
            return;
        }
        refreshVoiceText(false);
        stopRecord2();
        if (recognizeCallback != null) {
            recognizeCallback.onError(error);
        }
        finishRecognition();
    }

    /**
     * 结束录音，进入结果状态
     */
    public final void finishRecognition() {
        stopRecord2();
        // The state named error is where the final text is shown with the clear and submit
        // buttons.
        setState(RecordStates.error);
        refreshVoiceText(false);
    }

    /**
     * 滚动到底部
     *
     * @param tv
     */
    public final void scrollToBottom(TextView tv) {
        // With 5 lines of 40 px in a 200 px field, the offset of 200 exceeds 200 − 40 − 20 = 140,
        // so the field scrolls to 200 − 200 + 40 + 20 = 60.
        int offset = tv.getLineCount() * tv.getLineHeight();
        if (offset > tv.getHeight() - tv.getLineHeight() - 20) {
            tv.scrollTo(0, offset - tv.getHeight() + tv.getLineHeight() + 20);
        }
    }

    /**
     * 清空录音文件和语音文本
     */
    public final void clearRecord() {
        // Resets the result text, deletes the audio file if present and returns to ready, so a new
        // press can start.
        resultBuilder = new StringBuilder();
        tvVoiceText.setText(null);
        if (audioFile != null && audioFile.isFile()) {
            audioFile.delete();
        }
        setState(RecordStates.ready);
    }

    /**
     * 录音面板状态常量
     */
    private interface RecordStates {

        /**
         * setState compares against these values, so each must stay distinct.
         */
        int ready     = 0x0000,
                recording = 0x0001,
                finish    = 0x0002,
                error     = 0x0003;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The left button cancels in ready and clears in error. The right button acts only in
        // error. Clicks in other states are ignored.
        if (view == btnRecordLeft) {
            if (state == RecordStates.ready) {
                cancelRecognition();
            } else if (state == RecordStates.error) {
                clearRecord();
            }
        } else if (view == btnRecordRight && state == RecordStates.error) {
            submitResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 用户提交识别结果
     */
    public final void submitResult() {
        if (recognizeCallback != null) {
            // Submits the field's current text, including user edits, not resultBuilder.
            recognizeCallback.onFinish(audioFile, tvVoiceText.getText().toString(), recordDuration);
        }
        handler.removeMessages(MSG_STOP_RECORD);
        handler.removeMessages(MSG_COUNTDOWN_TICK);
    }

}
