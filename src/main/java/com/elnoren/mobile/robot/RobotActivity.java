/*
 * Runs a chat screen where the user asks a robot questions by voice, by typed text or through a
 * camera photo, and sees the reply with an animated expression and optional spoken playback. Each
 * query goes through sendQueryText into the view model. The two live data observers then render
 * the reply, the feedback buttons and the speech, or fall back to an error view. The shared
 * loadingController switches the bottom layout between operation, speech and feedback modes and
 * shows or dismisses the text input dialog. The speech flag is stored in shared preferences and
 * read in onCreate before the views are built, and a network receiver swaps between a no-network
 * message and the cover content.
 */
package com.elnoren.mobile.robot;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.recognition.OcrRecognizer;
import com.elnoren.mobile.recognition.RecognitionActivity;
import com.elnoren.mobile.robot.bean.ButtonEntity;
import com.elnoren.mobile.robot.bean.ReplyEntity;
import com.elnoren.mobile.robot.bean.ResultEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.ui.EmojiAnimator;
import com.elnoren.mobile.robot.ui.RobotBottomLayout;
import com.elnoren.mobile.robot.ui.RobotChatDialog;
import com.elnoren.mobile.robot.ui.RobotContentRenderer;
import com.elnoren.mobile.robot.ui.RobotErrorListener;
import com.elnoren.mobile.robot.ui.RobotHeaderView;
import com.elnoren.mobile.robot.viewmodel.RobotViewModel;
import com.elnoren.ocr.ui.camera.CameraActivity;
import com.elnoren.study.account.AccountManager;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import app.permission.BroadcastPermissions;
import camera.CameraFileHelper;
import permission.PermissionRequester;
import permission.PermissionResult;
import app.speech.RobotTextUtils;
import app.speech.SpeechRecognizerHelper;
import app.speech.SpeechSynthesizerHelper;
import app.util4.CommonUtils2;

/**
 * Screen class whose lifecycle callbacks wrap the base class calls with tracing instrumentation;
 * the robot chat behaviour itself lives in the helpers and controllers created in onCreate.
 */
@NBSInstrumented
public class RobotActivity extends BaseActivity {

    /**
     * Preference file that holds only the spoken-reply on/off flag, written by saveSpeechStatus
     * and read by loadSpeechStatus.
     */
    public static final String PREFERENCES_NAME = "robot_preference";
    public static final String KEY_SPEECH_STATUS = "robot_speech_synthesizer_status";

    /**
     * Request code that onActivityResult matches to recognise a return from the camera screen.
     */
    public static final int REQUEST_OCR = 35;

    public RobotViewModel viewModel;
    public EmojiAnimator expressionController; //表情控制器
    public RobotContentRenderer chatView; //聊天内容展示视图
    public RobotBottomLayout bottomLayout; //底部布局
    public RobotHeaderView headerView;   //语音识别中的文本内容
    public NBSTraceUnit _nbs_trace;

    public NetworkChangeReceiver networkReceiver; //网络通断监听


    /**
     * Defaults to true but is overwritten in onCreate from preferences before initView binds the
     * checkbox to it.
     */
    public boolean speechEnabled = true;
    /**
     * Listener passed to every speak call, both from speakReply and from the checkbox replay.
     */
    public SynthesizerListener synthesizerListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };


    /**
     * Collects partial recognition chunks until the chunk flagged as last arrives; it is cleared
     * after sending and on error, so the next session starts empty.
     */
    public final StringBuilder recognizedText = new StringBuilder();
    /**
     * Holds the most recent reply even while speech is off, so switching speech back on can replay
     * it.
     */
    public final StringBuilder replyText = new StringBuilder();
    public RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The same volume drives both bars, whose ranges are set to 0..30 in initBottomLayout.
            bottomLayout.getVolumeController().setLeftVolume2(volume);
            bottomLayout.getVolumeController().setRightVolume2(volume);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // A null result is skipped without touching the buffer, so earlier chunks are kept.
            if (recognizerResult == null) return;

            // Example: chunk "hel" and then chunk "lo" with isLast true sends "hello", empties the
            // buffer and stops the recognizer.
            recognizedText.append(recognizerResult.getResultString());
            if (isLast) {
                sendQueryText(recognizedText.toString());
                recognizedText.setLength(0);
                SpeechRecognizerHelper.stop();
            }

        }

        @Override
        public void onError(SpeechError speechError) {
            // Partial text is discarded and the recognizer is both stopped and cancelled, then the
            // screen shows the no-voice message and returns to operation mode.
            recognizedText.setLength(0);
            SpeechRecognizerHelper.stop();
            SpeechRecognizerHelper.cancel();

            expressionController.showEmoji(1);
            hideHeader();
            speakReply(RobotTextUtils.getStringById(RobotActivity.this, R.string.robot_no_voice));
            chatView.showTextResource(R.string.robot_no_voice);
            loadingController.reset();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    /**
     * Toggles the screen on connectivity broadcasts; any other registered action reaches onReceive
     * and has no effect.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // Offline: stops any speech and shows the no-network text with expression 1.
                // Online: restores expression 0, the cover content and the spoken cover tip. Both
                // branches hide the header and reset the bottom layout.
                if (!CommonUtils2.isNetworkAvailable(context)) {
                    expressionController.showEmoji(1);
                    hideHeader();
                    SpeechSynthesizerHelper.stop();
                    chatView.showTextResource(R.string.robot_no_network);
                    loadingController.reset();
                } else {
                    expressionController.showEmoji(0);
                    hideHeader();
                    speakReply(getResources().getString(R.string.robot_cover_tip));
                    chatView.showCoverContent();
                    loadingController.reset();
                }

            }
        }
    }

    /**
     * Only a denial has an effect, a toast; the throws clause matches the subscriber signature
     * used in requestRecordPermission.
     */
    private void onRecordPermissionResult(PermissionResult result) throws Exception {
        if (!result.granted) {
            CxToast.makeText(this, R.string.public_permission_record_audio).show();
        }
    }

    /**
     * Built at field initialisation, so it exists before initBottomLayout calls reset; its methods
     * use bottomLayout, so they must not run before initBottomLayout assigns it.
     */
    public final ReplyDialogController loadingController = new ReplyDialogController();

    /**
     * Created lazily on the first showInputDialog and reused afterwards.
     */
    public RobotChatDialog inputDialog;

    /**
     * Kept so the response observer can redraw the query after loading; it starts empty, which
     * hides the query text.
     */
    public String lastQuery = "";

    public final void showRobotReply(RobotEntity response) {
        showButtons(response);
        updateChat(response);
    }

    /**
     * Replaces the previous feedback buttons with those of this response. The caller has already
     * checked that getResult is non-null.
     */
    public final void showButtons(RobotEntity response) {
        bottomLayout.getFeedbackController().clearFeedbackViews();

        ResultEntity result = response.getResult();
        expressionController.showEmoji(result.getExpressionType());

        List<ButtonEntity> buttonEntities = result.getButtonList();
        if (buttonEntities != null && buttonEntities.size() > 0) {
            for (final ButtonEntity button:buttonEntities) {
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_robot_feed_back, null);
                TextView feedback = (TextView) layout.findViewById(R.id.feed_back);
                feedback.setText(button.getButtonName());

                // Only two button types get click handling: quit reports its type as feedback,
                // input returns to operation mode. Any other type is shown with no listener.
                if ("QUIT_POETRY".equals(button.getButtonType())) {
                    feedback.setTag(button.getButtonUrl());
                    feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            reportFeedback(button.getButtonType());
                        }
                    });
                } else if ("INPUT_POETRY".equals(button.getButtonType())) {
                    feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadingController.reset();
                        }
                    });
                }

                bottomLayout.getFeedbackController().addFeedbackView(layout);
            }
            // With at least one button the bottom area shows feedback only; with none or a null
            // list it goes back to operation mode.
            loadingController.showFeedback();
        } else {
            loadingController.reset();
        }
    }

    public final void updateChat(RobotEntity response) {
        chatView.renderResult(response);
    }

    /**
     * The text is stored before the speech check so a later toggle can replay it. Any current
     * speech is stopped first so a new reply interrupts the old one.
     */
    public final void speakReply(String content) {
        setReplyText(content);
        if (speechEnabled) {
            SpeechSynthesizerHelper.stop();
            SpeechSynthesizerHelper.speak(content, synthesizerListener);
        }
    }

    /**
     * The header shows the query with its loading indicator and the chat is cleared; the answer
     * arrives later through the getRobotData observer.
     */
    public final void sendQueryText(String text) {
        lastQuery = text;
        showQueryView(lastQuery, true);
        chatView.clearContent();
        viewModel.loadRobot(lastQuery);
    }

    public final void setReplyText(String text) {
        replyText.setLength(0);
        replyText.append(text);
    }

    /**
     * The answer arrives through the getReplyData observer, which speaks and shows its message.
     */
    public final void reportFeedback(String feedbackId) {
        viewModel.loadReply(AccountManager.getInstance().getAccount().getPuid(), feedbackId);
    }

    /**
     * Reuses the existing receiver instance. Only senders holding the permission from
     * BroadcastPermissions are delivered, and the null scheduler runs onReceive on the main
     * thread.
     */
    public final void registerNetworkReceiver() {
        if (networkReceiver == null) networkReceiver = new NetworkChangeReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter,
                BroadcastPermissions.getBroadcastPermission(this), null);
    }

    public final void saveSpeechStatus(boolean status) {
        getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SPEECH_STATUS, status)
                .apply();
    }

    /**
     * Examples: empty query with voice input gives a visible header showing only the loading
     * indicator; empty query without voice hides the header; "hi" without voice shows the text and
     * no loader.
     */
    public final void showQueryView(String query, boolean isVoiceInput) {
        boolean isEmptyQuery = TextUtils.isEmpty(query);
        headerView.setQueryText(query)
                .setQueryVisibility(isEmptyQuery ? View.GONE : View.VISIBLE)
                .setLoadingVisibility(isVoiceInput ? View.VISIBLE : View.GONE)
                .setVisibility(isEmptyQuery && !isVoiceInput ? View.GONE : View.VISIBLE);
    }

    /**
     * onActivityResult derives the image path again from getOutputFile, so both calls are expected
     * to resolve the same file.
     */
    public final void launchCamera() {
        Intent intent = new Intent(RobotActivity.this, CameraActivity.class);
        String filePath = CameraFileHelper.getOutputFile(RobotActivity.this).getAbsolutePath();
        intent.putExtra("outputFilePath", filePath);
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_OCR);
    }

    public final void startVoiceRecognition() {
        SpeechRecognizerHelper.start(RobotActivity.this, recognizerListener);
    }

    /**
     * Forwards each touch to the gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Transparent status bar, used with the fullscreen layout flags set in onCreate.
     */
    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * expressionController, the bottom layout, the header and chatView are all created here,
     * before any callback that uses them.
     */
    public final void initView() {
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView help = (ImageView) findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RobotActivity.this, RobotHelpActivity.class);
                startActivity(intent);
            }
        });
        LottieAnimationView emoji = (LottieAnimationView) findViewById(R.id.emoji);
        expressionController = new EmojiAnimator(emoji);
        expressionController.showEmoji(0);

        initBottomLayout();

        headerView = (RobotHeaderView) findViewById(R.id.header_view);
        hideHeader();

        RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
        chatView = new RobotContentRenderer(this, content);
        chatView.showCoverContent();

        CheckBox btn = (CheckBox) findViewById(R.id.robot_reading_voice);
        // The checked state is set before the listener is attached, so restoring it does not save
        // the flag again or start speech.
        btn.setChecked(speechEnabled);
        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                speechEnabled = isChecked;
                saveSpeechStatus(isChecked);

                if (isChecked) {
                    // Replays the last stored reply when speech is switched back on.
                    SpeechSynthesizerHelper.speak(replyText.toString(), synthesizerListener);
                } else {
                    SpeechSynthesizerHelper.stop();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the camera request starts OCR. A non-empty result opens
        // the recognition screen with the text under "receive_content"; an empty result does
        // nothing beyond the toast.
        if (requestCode == REQUEST_OCR && resultCode == RESULT_OK) {
            CxToast.makeText(this, R.string.robot_ocring).show();

            OcrRecognizer.recognizeImage(this, this, CameraFileHelper.getOutputFile(this).getAbsolutePath(), new OcrRecognizer.OcrCallback() {
                @Override
                public void onResult(final String result) {
                    if (!TextUtils.isEmpty(result)) {
                        Intent intent = new Intent(RobotActivity.this, RecognitionActivity.class);
                        intent.putExtra("receive_content", result);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Order matters: the flag is loaded before initView reads it, observers exist before any
     * query, and speech init runs last because its callback speaks through the already-built
     * views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_robot);

        speechEnabled = loadSpeechStatus();

        initView();

        observeViewModel();

        requestRecordPermission();

        registerNetworkReceiver();

        initSpeech();

        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * Unregisters the receiver only if one was created, frees both speech engines, and sends a
     * quit feedback report as the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);

        expressionController.stopEmoji();
        SpeechRecognizerHelper.release();
        SpeechSynthesizerHelper.release();

        reportFeedback("QUIT_POETRY");
    }

    /**
     * Shared fallback for a missing or empty response: expression 1, hidden header, and the "don't
     * know" text both spoken and shown.
     */
    public final void onError() {
        expressionController.showEmoji(1);
        hideHeader();
        speakReply(RobotTextUtils.getStringById(this, R.string.robot_i_dont_know));
        chatView.showTextResource(R.string.robot_i_dont_know);
        loadingController.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The restart, resume, start and stop callbacks below only surround the base call with tracing
     * begin and end markers.
     */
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
     * Asks for the microphone permission and routes the outcome to onRecordPermissionResult.
     */
    public final void requestRecordPermission() {
        new PermissionRequester(this)
                .requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(RobotActivity.this::onRecordPermissionResult);
    }

    /**
     * Returns true when the flag has never been saved.
     */
    public final boolean loadSpeechStatus() {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SPEECH_STATUS, true);
    }

    public final void hideHeader() {
        headerView.setVisibility(View.GONE);
    }

    /**
     * Wires the bottom controls: keyboard opens the input dialog, camera starts the photo flow,
     * hide switches to speech mode and starts recognition, and dismissing the speech bar stops
     * recognition and restores operation mode.
     */
    public final void initBottomLayout() {
        bottomLayout = (RobotBottomLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setOnRobotListener(new RobotErrorListener() {

            @Override
            public void onKeyboardClick() {
                super.onKeyboardClick();
                loadingController.showKeyboardInput();
            }

            @Override
            public void onCameraClick() {
                super.onCameraClick();
                launchCamera();
            }

            @Override
            public void onHide() {
                super.onHide();
                loadingController.showVoiceInput();
                startVoiceRecognition();
            }

            @Override
            public void onSpeechBarDismiss() {
                super.onSpeechBarDismiss();
                loadingController.reset();
                SpeechRecognizerHelper.stop();
            }

        });
        bottomLayout.getVolumeController().setLeftRange(0, 30);
        bottomLayout.getVolumeController().setRightRange(0, 30);

        // Leaves the bottom area in operation mode once it is set up.
        loadingController.reset();
    }

    public final void initSpeech() {
        SpeechSynthesizerHelper.init(this, new InitListener() {

            @Override
            public void onInit(int code) {
                // A code of 0 is treated as success and speaks the cover tip, subject to
                // speechEnabled; any other code is only logged.
                if (code == 0) {
                    speakReply(getResources().getString(R.string.robot_cover_tip));
                } else {
                    LogFacade.createWriter().log("语音合成初始化失败");
                }
            }
        });
    }

    public final void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(RobotViewModel.class);
        // For each robot response, the loader is cleared, the query is redrawn without its
        // indicator, and recognition is stopped and cancelled before the reply is checked.
        viewModel.getRobotData().observe(this, new Observer<RobotEntity>() {
            @Override
            public void onChanged(@Nullable RobotEntity response) {
                loadingController.reset();
                showQueryView(lastQuery, false);

                SpeechRecognizerHelper.stop();
                SpeechRecognizerHelper.cancel();

                // A response is only rendered when both it and its result are non-null; otherwise
                // the error view is shown.
                if (response != null && response.getResult() != null) {
                    speakReply(RobotTextUtils.extractText(response));
                    showRobotReply(response);
                } else {
                    onError();
                }
            }
        });

        viewModel.getReplyData().observe(this, new Observer<ReplyEntity>() {
            @Override
            public void onChanged(@Nullable ReplyEntity reply) {
                // A null reply shows the error view. Otherwise the header shows the no-play text
                // while the message is spoken and shown.
                if (reply == null) {
                    onError();
                } else {
                    showQueryView(getResources().getString(R.string.robot_no_play), false);
                    speakReply(reply.getMsg());
                    chatView.showText(reply.getMsg());
                    loadingController.reset();
                }
            }
        });
    }

    /**
     * Each mode method puts the bottom layout into one mode; every method except showKeyboardInput
     * also dismisses the input dialog, and showKeyboardInput opens it.
     */
    public class ReplyDialogController {

        public final void showInputDialog() {
            // The dialog and its listener are built once; later calls only show it again.
            if (inputDialog == null) {
                inputDialog = new RobotChatDialog(RobotActivity.this, com.gartetor.R.style.myNoteDialogEp);
                inputDialog.setRobotListener(new RobotErrorListener() {

                    @Override
                    public void onSend() {
                        super.onSend();
                        // Sends the typed text, empties the field, and returns to operation mode,
                        // which also dismisses the dialog.
                        sendQueryText(inputDialog.getInputText().toString());
                        inputDialog.clearInput();
                        loadingController.reset();
                    }

                    @Override
                    public void onSpeechClick() {
                        super.onSpeechClick();
                        startVoiceRecognition();
                        // Switching to speech mode also dismisses this dialog while recognition
                        // runs.
                        loadingController.showVoiceInput();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        inputDialog.clearInput();
                        loadingController.reset();
                    }
                });
            }

            inputDialog.show();
        }

        public final void dismissInputDialog() {
            // Safe before the first dialog exists, because it does nothing until showInputDialog
            // has created one.
            if (inputDialog != null) {
                inputDialog.dismiss();
            }
        }

        public void showKeyboardInput() {
            bottomLayout.hide();
            showInputDialog();
        }

        public void showFeedback() {
            bottomLayout.showFeedbackOnly();
            dismissInputDialog();
        }

        public void reset() {
            bottomLayout.showOperationOnly();
            dismissInputDialog();
        }

        public void showVoiceInput() {
            bottomLayout.showSpeechOnly();
            dismissInputDialog();
        }

    }

}
