/*
 * Hosts a course video player and runs one video's study session: it loads the video from a
 * one-shot cache entry or from a note mark, applies the face-capture settings, loads subtitles and
 * play configuration, and then plays either a decrypted local copy or a network line. While the
 * video plays, the view model receives start, pause, drag, playing and complete reports, play
 * records are saved, and test items at given positions pause the video and open quizzes, web
 * pages, face capture or annotations. Web messages, event-bus strings and broadcasts decide
 * whether playback continues, jumps back or the page closes. The main order of calls is
 * onActivityCreated, onVideoLoaded, parseFaceRecConfig, startPlayer, loadPlayData, then
 * playCachedVideo or playLine, then onPrepared, reportStart and startTrace. State such as
 * courseVideo, resumeOnReturn, currentTestItem and the line and clarity positions is shared across
 * these callbacks and with the timer and manager singletons.
 */
package com.elnoren.mobile.player.course;

import playerlistener.ClarityChangeListener;
import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;
import callback.ScreenshotCallback;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import permission.PermissionRequester;

import app.course.VersionChecker;
import app.file.AppDirectories;
import app.json.JsonUtils;
import app.media.MediaStoreUtils;
import app.permission.BroadcastPermissions;
import app.callback.ResultListener;
import storage.PreferenceStore;
import app.util4.CommonUtils2;
import app.util7.HexUtils;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.exam.collect.CollectTimer;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.player.PlayerTimer;
import com.elnoren.mobile.player.course.danmu.DanmuData;
import com.elnoren.mobile.player.course.danmu.DanmuHelper;
import com.elnoren.mobile.player.course.danmu.DanmuTimer;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CommiteProgressType;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.view.AudioView;
import com.elnoren.mobile.player.course.view.VideoMarkView;
import com.elnoren.mobile.player.course.view.VideoTestView;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.danmu.DanmuSetting;
import com.elnoren.videoplayer.danmu.RoundBackgroundDrawer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.google.android.material.imageview.ShapeableImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import player.config.PlayerOptionsBuilder;
import app.util4.NightModeHelper.OverlayCallback;
import im.PlayerController;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import playback.PlaybackActions;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Many methods cast getActivity() to CoursePlayerWithNoteActivity without an instanceof check,
 * such as openNote, markResumeOnReturn and onPrepared. The fragment must therefore be hosted by
 * that activity. The methods that do check simply do nothing under any other host.
 */
@NBSInstrumented
public class CoursePlayerFragment extends BaseFragment {

    /**
     * Minimum change in playback position, in milliseconds, before onProgress saves another play
     * record. For example, with a last save at 10000, a position of 11500 is skipped and a
     * position of 12000 is saved.
     */
    public static final int PROGRESS_CHECK_MS = 2000;
    /**
     * Request code for the face-collect web page. Every activity result is handed to
     * FaceCollectManager in onActivityResult, whatever its request code.
     */
    public static final int REQUEST_FACE_COLLECT = 35191;
    /**
     * Taken from the cached CoursePlayerData. The value "student" turns on the version check and
     * the progress trace in onResume and allows wrong answers to be submitted. It is also passed
     * with every progress report.
     */
    public String comeFrom;
    /**
     * Raw video JSON from the cache entry. It is attached to the VideoPlayInfo event posted after
     * each successful commit.
     */
    public String videoJson;
    /**
     * Obtained from the activity's ViewModelProvider, so the host activity and this fragment share
     * one instance.
     */
    public CourseViewModel viewModel;
    public CourseVideoPlayer player;
    /**
     * Set only in onVideoLoaded. Several methods, such as startDanmuTimer, buildDanmakuJson and
     * onVideoComplete, dereference it without a null check, so they must run after a video has
     * loaded.
     */
    public CourseVideo courseVideo;

    public LineAndClarityView lineAndClarityView;
    public VideoTestView testView;
    public VideoMarkView markView;
    public AudioView audioView;
    public NBSTraceUnit traceUnit;
    /**
     * Set from the "isEncrypt" entry returned when a local file is decrypted. onDestroy passes it
     * to decryptTempFile.
     */
    public boolean encrypted = false;

    /**
     * Position, in milliseconds, of the last play record saved by onProgress. It is compared
     * against PROGRESS_CHECK_MS.
     */
    public int lastTracePosition = 0;
    /**
     * Last confirmed line and clarity indices. onPrepared and successful clarity changes record
     * them, and onClarityChangeFailed writes them back into the selector.
     */
    public int selectLinePosition = 0;
    public int selectClarityPosition = 0;


    /**
     * Position before the current seek. onSeekStart and onPrepared record it, and reportDrag sends
     * it as the play length.
     */
    public int lastPlayPosition = 0;

    /**
     * True when face collection runs on a timer. In that mode playback has not been started yet,
     * so the next "continue" web message calls startPlayer instead of advancing the test items.
     */
    public boolean faceCollectPending = false;

    public ShapeableImageView shotImageView;
    public View shotView;
    public TextView shotCloseView;
    public TextView shotInsertView;
    /**
     * Parcelable note mark from the arguments. When it is present, the video is loaded from the
     * note and its time takes priority over the restored seek position.
     */
    public PlayerNoteMarkData noteMarkData;


    /**
     * Both receivers are created in registerReceivers and unregistered in onDestroy only when they
     * are non-null.
     */
    public BroadcastReceiver homeKeyReceiver;
    public BroadcastReceiver closeVideoReceiver;

    /**
     * Page id from the arguments, passed to FaceCollectManager when a capture command is posted.
     */
    public String webPageId;

    /**
     * Created disabled in initView. pausePlayer calls its restore method, and releaseOnBack reads
     * its screen type to choose between a full release and a callback detach.
     */
    public PlayerController playerController;

    /**
     * Test item opened last through openTestItem or markTestFinished. onProgress and
     * onVideoComplete pass it back to the view model, and submitPendingItem inspects it.
     */
    public TestItem currentTestItem;

    /**
     * One-shot latch so the end-of-video capture notice is sent only once per fragment.
     */
    public boolean faceCollectTriggered = false;

    /**
     * Stays -1 when no face config was parsed. Only the value 1, together with a non-empty URL,
     * enables face collection.
     */
    public int faceEnable = -1;
    /**
     * Parsed from the face config and forwarded to updateActiveTestItems on every progress tick
     * and on completion.
     */
    public int ignoreFlag;
    public String faceCollectUrl;
    // 重新播放时拍摄开关 0 不启用  1启用
    public int playAgainCapture;
    public static final int PLAY_AGAIN_OFF = 0;
    public static final int PLAY_AGAIN_ON = 1;

    /**
     * Main-thread handler for delayed UI work. onDestroy clears its queue and sets it to null, so
     * runnables posted afterwards are never run.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, onResume calls playNextItem. markResumeOnReturn sets it only while the note
     * editor layout is shown, and completion, stop, server errors and interactive items clear it.
     */
    public boolean resumeOnReturn = false;


    /**
     * Danmu reload period, 60 × 1000 = 60000 ms, used by startDanmuTimer.
     */
    public long progressIntervalMs = 60 * 1000;
    /**
     * Created lazily once and reused, so repeated play errors never stack several dialogs.
     */
    public CustomerDialog retryDialog;

    public CourseLanguageDataSource languageDataSource;

    /**
     * Player state recorded after the last clarity or line change. It lets the next clarity
     * callback tell whether the state really changed.
     */
    public int playerState;

    /**
     * Keeps the line and clarity selector in step with the player. On success it records the new
     * positions. On failure it restores the positions recorded last time, so the selector does not
     * show a line that is not playing.
     */
    public ClarityChangeListener clarityChangeListener = new ClarityChangeListener() {
        @Override
        public void onClarityChanged(ClarityItem clarity) {
            selectLinePosition = lineAndClarityView.getSelectLinePosition();
            selectClarityPosition = lineAndClarityView.getSelectClarityPosition();
            // resumePlayback runs only when the state differs from the recorded one and the player
            // is now playing. A switch that restarts playback therefore reports START again and
            // restarts the trace.
            int resultState = player.getCurrentState();
            if (playerState != resultState) {
                if (player.isPlaying()) {
                    resumePlayback();
                }
            }
            playerState = resultState;
        }

        @Override
        public void onClarityChangeFailed(ClarityItem clarity) {
            lineAndClarityView.setSelectLinePosition(selectLinePosition);
            lineAndClarityView.setSelectClarityPosition(selectClarityPosition);
        }
    };

    /**
     * Starts at -1 and is raised on each retry click. With maxRetryCount 3 the retry button is
     * offered while the count is -1, 0, 1 or 2, which allows four retries. After the fourth click
     * the count is 3 and the next dialog offers only a back button.
     */
    public int retryCount = -1;
    public int maxRetryCount = 3;
    /**
     * Shows the server's message in a blocking dialog, which pauses playback and leaves the page
     * on OK.
     */
    public VersionChecker.VersionListener messageListener = new VersionChecker.VersionListener() {
        @Override
        public void onVersionAvailable(String message) {
            showServerError(message);
        }
    };



    /**
     * Listener for touch-surface playback events: it records the position when prepared, restarts
     * the danmu timer after a seek, reports user drags and hides system bars on completion.
     */
    public PlaybackListener touchSurfaceListener = new PlaybackListener() {

        @Override
        public void onPrepared() {
            lastPlayPosition = player.getCurrentPositionWhenPlaying();
        }

        @Override
        public void onSeek(long currentPosition) {
            // Cancelling before rescheduling means the next danmu load runs immediately, with
            // delay 0, at the new position instead of waiting out the old period.
            DanmuTimer.getInstance().cancel();
            startDanmuTimer();
        }

        @Override
        public void onPlayStateChanged(boolean fromUser, int progress) {
            if (fromUser) {
                // Negative progress from the surface is clamped to 0 before the drag is reported.
                if (progress < 0) {
                    progress = 0;
                }
                reportDrag(progress);
            }
        }

        @Override
        public void onComplete() {
            if (getActivity() instanceof CoursePlayerWithNoteActivity) {
                ((CoursePlayerWithNoteActivity) getActivity()).hideSystemBars();
            }
        }
    };

    /**
     * Callback for the wifi dialog: confirming resumes the progress reporting, and cancelling
     * leaves the page.
     */
    public OverlayCallback wifiDialogListener = new OverlayCallback() {
        @Override
        public void onConfirm() {
            // 继续播放
            resumePlayback();
        }

        @Override
        public void onCancel() {
            getActivity().onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap the fragment lifecycle methods and do not affect playback behaviour.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.player.course.CoursePlayerFragment", container);
        View fragmentView = inflater.inflate(R.layout.layout_course_video_player_fragment, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.player.course.CoursePlayerFragment");
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with unregister in onDestroyView, and closeTestView receives
        // String events through it.
        EventBus.getDefault().register(this);
        // Uses the activity as the ViewModelStoreOwner so the host activity shares the
        // CourseViewModel.
        viewModel = new ViewModelProvider(getActivity()).get(CourseViewModel.class);
        webPageId = getArguments().getString("webPageId");
        noteMarkData = getArguments().getParcelable("markData");
        // Web messages from a MessageHost activity reach handleWebMessage through messageReceiver.
        // The receiver is removed again in onDestroyView.
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
        // Without a note mark, the video comes from the one-shot cache entry. With a note mark,
        // the view model loads it from the note, and the result arrives through the next-video
        // observers.
        if (noteMarkData == null) {
            loadCourseFromCache();
        } else {
            viewModel.loadCourseVideoFromNote(noteMarkData);
        }
        // Registration runs before the observers are attached. The local "player open" broadcast
        // is therefore sent as soon as the activity is created.
        registerReceivers();
        observeNextVideo();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is built in onViewCreated, after onCreateView, so player and lineAndClarityView
        // exist before any loaded video starts playback.
        initView(view);
    }

    /**
     * 此处验证人脸识别配置参数
     * enable 是否开启
     * faceCollectUrl 人脸识别地址
     * playAgainCapture 重新播放再次拍摄
     * 三个参数都满足 进行开启人脸识别
     * 否者不进行识别
     */
    public final void checkFaceCollect() {
        // Called when the user resumes from the player controls. Only the full opt-in of enable 1,
        // a URL and replay capture on opens the page. Every other combination just notifies
        // FaceCollectManager through onPlayAgainCapture.
        if (faceEnable == 1 && CommonUtils2.isNotEmpty(faceCollectUrl)) {
            if (playAgainCapture == PLAY_AGAIN_ON) {
                openFaceCollect(faceCollectUrl);
            }  else {
                FaceCollectManager.getInstance().onPlayAgainCapture();
            }
        } else {
            FaceCollectManager.getInstance().onPlayAgainCapture();
        }
    }

    /**
     * 初始化人脸识别页面
     */
    public final void parseFaceRecConfig() {
        // Every path except the interval-timer branch ends in startPlayer, directly or through
        // startFaceCapture. Without a face-rec config, the capture config alone decides whether a
        // capture command is scheduled first.
        if (courseVideo == null) {
            return;
        }
        if (CommonUtils2.isEmpty(courseVideo.getFaceRecConfig())) {
            if (!CommonUtils2.isEmpty(courseVideo.getCaptureConfig())) {
                //开启人脸识别
                startFaceCapture();
            } else {
                startPlayer();
            }
            return;
        }
        try {
            JSONObject faceConfig = new JSONObject(courseVideo.getFaceRecConfig());
            faceEnable = faceConfig.optInt("enable", -1);
            ignoreFlag = faceConfig.optInt("ignoreFlag", -1);
            faceCollectUrl = faceConfig.optString("faceCollectUrl");
            playAgainCapture = faceConfig.optInt("playAgainCapture", PLAY_AGAIN_OFF);
            // optLong yields 0 when the key is missing, which falls through to startFaceCapture.
            long internalTime = faceConfig.optLong("internalTime");
            // 配置了采集间隔时，改为定时弹出人脸采集
            if (faceEnable == 1 && CommonUtils2.isNotEmpty(faceCollectUrl) && internalTime > 0) {
                // Clearing the capture config stops later startFaceCapture calls from posting the
                // one-off capture command. This branch does not start the player. Playback begins
                // when a continue message arrives while faceCollectPending is set.
                courseVideo.setCaptureConfig("");
                faceCollectPending = true;
                CollectTimer.getInstance().start(internalTime);
                CollectTimer.getInstance().setCallback(new CollectTimer.CollectCallback() {
                    @Override
                    public void onTick() {
                        // On each timer tick, the page opens only when FaceCollectManager reports
                        // that the previous face page timed out. Web collection is disabled before
                        // the page opens.
                        if (FaceCollectManager.getInstance().checkFaceWebTimeout(System.currentTimeMillis())) {
                            FaceCollectManager.getInstance().setFaceWebEnabled(false);
                            openFaceCollect(faceCollectUrl);
                        }
                    }
                });
            } else {
                //开启人脸识别
                startFaceCapture();
            }
        } catch (Exception e) {
            // Malformed JSON in the config is logged and treated as having no interval, so
            // playback still starts through startFaceCapture.
            e.printStackTrace();
            startFaceCapture();
        }
    }

    public final void initShotView(View view) {
        // The screenshot preview starts hidden and is shown only by showShotImage.
        shotView = view.findViewById(R.id.shot_view);
        shotView.setVisibility(View.GONE);
        shotCloseView = (TextView) shotView.findViewById(R.id.close);
        shotInsertView = (TextView) shotView.findViewById(R.id.tv_insert);
        shotImageView = (ShapeableImageView) shotView.findViewById(R.id.image);
    }

    public final void initView(View view) {
        // Builds the player: the screenshot preview, the player options with danmu, control
        // timeouts, rotation, full-screen settings and callbacks, the back, note and screenshot
        // buttons, the more menu and the line-sync listener.
        initShotView(view);
        player = (CourseVideoPlayer) view.findViewById(R.id.cvPlayer);
        lineAndClarityView = createLineAndClarityView();
        PlayerOptionsBuilder builder = new PlayerOptionsBuilder();
        builder.withDanmu( false,true, true,new DanmuSetting());
        builder.withDismissControlTime(4000).withTouchWigetEnable(true).withRotateViewAuto(true).withShowFullAnimation(true)
                .withLockLand(false).withNeedLoadFull(true).withTouchWigetFullEnable(true)
                .withVideoAllCallBack(new VideoCallbackListener()).withVideoProgressListener(new VideoProgressListener())
                .withClarityChangeListener(clarityChangeListener).applyStandard(player);

        // These listeners are set after applyStandard, so they are installed on the player that
        // applyStandard configured.
        player.setOnTouchSurfaceListener(touchSurfaceListener);

        player.setWifiDialogClickListener(wifiDialogListener);

        if (player.getBackButton() != null) {
            player.getBackButton().setFocusable(true);
            player.getBackButton().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));
            player.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // Under a non-note host the back button does nothing. In player-only mode it
                    // leaves the page. Otherwise it closes the note editor through
                    // closeNoteAndPlay.
                    if (getActivity() instanceof CoursePlayerWithNoteActivity) {
                        if (((CoursePlayerWithNoteActivity) getActivity()).isPlayerOnly()) {
                            getActivity().onBackPressed();
                        } else {
                            closeNoteAndPlay();
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        playerController = new PlayerController(getActivity(), player);
        // The controller starts disabled. This fragment only calls restore on it and reads its
        // screen type.
        playerController.setEnabled(false);
        player.setVideoRatio(650, 500);

        if (player.getWriteNoteButton() != null) {
            player.getWriteNoteButton().setContentDescription(getResources().getString(R.string.accessibility_write_note_content_description));
            player.getWriteNoteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Taps within 1000 ms of a previous one are ignored, so a double tap cannot
                    // open the note editor twice.
                    if (CommonUtils2.isClickThrottledFor(1000L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    openNote();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }

        player.getShotScreenButton().setContentDescription(getResources().getString(R.string.accessibility_shot_image_content_description));
        player.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Only non-null screenshots go on to the storage permission request and saving.
                player.takeScreenshot(new ScreenshotCallback() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        if (bitmap != null) {
                            requestSaveScreenshot(bitmap);
                        }
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setMoreView(createReportView());
        // When the player reports the line it is using, the selector rows whose strings equal the
        // line name and the resolution label are selected. The first match wins. Both adapters are
        // refreshed even when nothing matched.
        player.setOnLineSync(new CourseVideoPlayer.OnLineSyncListener() {
            @Override
            public void onLineSync(VideoLineBean item) {
                if (lineAndClarityView==null) return;
                VideoLineClarityAdapter lineAdapter = lineAndClarityView.getLineAdapter();
                if (lineAdapter!=null){
                    for (int i = 0; i < lineAdapter.getItems().size(); i++) {
                        String line = lineAdapter.getItems().get(i);
                        if (Objects.equals(item.getLine(), line)) {
                            lineAndClarityView.setCurrentLine(i);
                            break;
                        }
                    }
                    lineAdapter.notifyDataSetChanged();
                }
                VideoLineClarityAdapter clarityAdapter = lineAndClarityView.getClarityAdapter();
                if (clarityAdapter!=null){
                    for (int j = 0; j < clarityAdapter.getItems().size(); j++) {
                        String clarity = clarityAdapter.getItems().get(j);
                        if (Objects.equals(item.getPx(), clarity)) {
                            lineAndClarityView.setCurrentClarity(j);
                            break;
                        }
                    }
                    clarityAdapter.notifyDataSetChanged();
                }

            }
        });


    }

    public final void openNote() {
        // Pauses first so the video is stopped behind the editor, then asks the host to show it.
        pausePlayer();
        ((CoursePlayerWithNoteActivity) getActivity()).showNoteEditor();
    }

    public final void closeNoteAndPlay() {
        ((CoursePlayerWithNoteActivity) getActivity()).closeNoteEditor();
        resumeOnReturn = false;
        pausePlayer();
    }

    public void showNetworkTipDialog() {
        // Non-cancelable: the only way out is OK, which leaves the page.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.addMessage(R.string.course_play_network_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        });
        dialog.show();
    }

    public void showServerError(String message) {
        // Pauses the video and reports the pause. Clearing resumeOnReturn stops onResume from
        // restarting playback behind the dialog.
        pauseForDialog();
        resumeOnReturn = false;
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle(android.R.string.dialog_alert_title);
        // An empty server message falls back to the page_only_one_client string resource.
        dialog.addMessage(CommonUtils2.isEmpty(message) ? getResources().getString(R.string.page_only_one_client) : message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        });
        dialog.show();
    }

    public final void startPlayer() {
        // Does nothing until a video is loaded. Fast-forward and speed permissions must be applied
        // before the play data arrives and playback begins.
        if (courseVideo == null) {
            return;
        }
        player.setCanTraceAfter(courseVideo.isFastforward());//是否可快进
        player.setCanSpeed(viewModel.hasDoubleSpeed());
        loadPlayData();
    }

    /**
     * 人脸采集
     */
    public final void startFaceCapture() {
        // Dereferences courseVideo, so a video must be loaded. The capture command is posted 1000
        // ms later, while startPlayer runs at once, so the video starts before the capture command
        // runs.
        if (!CommonUtils2.isEmpty(courseVideo.getCaptureConfig())) {
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    FaceCollectManager.getInstance().handleCollectCommand(
                            2, webPageId, 1,
                            (AppCompatActivity) getActivity(), courseVideo.getCaptureConfig());
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000L);
        }
        startPlayer();
    }

    public final void loadPlayData() {
        // Subtitles load even when the network check below fails.
        loadSubtitles();
        if (CommonUtils2.isNetworkAvailable(getContext().getApplicationContext())) {
            // Removing earlier observers first stops a second video load from stacking handlers
            // that would start playback twice. A result with status 1 starts playback, and a null
            // result or any other status shows the load-failure dialog.
            viewModel.getResultLiveData().removeObservers(getViewLifecycleOwner());
            viewModel.getResultLiveData().observe(getViewLifecycleOwner(), new Observer<Result>() {
                @Override
                public void onChanged(@Nullable Result result) {
                    if (result != null && result.getStatus() == 1) {
                        playCachedVideo();
                    } else {
                        showTestLoadFailDialog();
                    }
                }
            });
            // The result observer is registered before the config request starts.
            loadPlayConfig();
        } else {
            showNetworkTipDialog();
        }
    }

    public final void selectDefaultLine() {
        // Resets both selector positions and the stored indices to 0 and plays the first line. An
        // active or paused player switches clarity in place, and an idle one starts that line. The
        // upper overlay, such as the audio view, is cleared even when there are no lines.
        CourseVideo courseVideo = viewModel.getCourseVideo2();
        if (courseVideo != null) {
            if (CommonUtils2.isNotEmpty(courseVideo.getVideoLines())) {
                VideoLineBean videoLineBean = viewModel.getCourseVideo2().getVideoLines().get(0);
                lineAndClarityView.setSelectClarityPosition(0);
                lineAndClarityView.setSelectLinePosition(0);
                selectClarityPosition = 0;
                selectLinePosition = 0;
                if (player.isPaused() || player.isPlaying()) {
                    player.switchClarity(toClarityItem(videoLineBean));
                } else {
                    playLine(videoLineBean);
                }

            }

            player.getUpperView().removeAllViews();
        }
    }

    public final void observeNextVideo() {
        // Three observers: the next-video result, danmu batches and jumps to another video.
        // nextvideo 1 loads the returned video, and any other value only shows the server message.
        viewModel.getNextVideoLiveData().observe(getViewLifecycleOwner(), new Observer<NextPlayerVideo>() {
            @Override
            public void onChanged(@Nullable NextPlayerVideo courseVideo) {
                if (courseVideo != null) {
                    if (courseVideo.getNextvideo() == 1) {
                        if (courseVideo.getCourseVideo() != null) {
                            onVideoLoaded(courseVideo.getCourseVideo());
                        }
                    } else {
                        CxToast.makeText(getContext(), courseVideo.getMsg()).show();
                    }
                }
            }
        });

        viewModel.getDanmuLiveData().observe(getViewLifecycleOwner(), new Observer<List<DanmuData>>() {
            @Override
            public void onChanged(List<DanmuData> danmuData) {
                if (danmuData != null) {
                    DanmuHelper.getInstance(getContext()).loadDanmu(danmuData);
                }
            }
        });

        /**
         * 跳转
         */
        viewModel.getNextPlayerLiveData().observe(getViewLifecycleOwner(), new Observer<NextPlayerVideo>() {
            @Override
            public void onChanged(@Nullable NextPlayerVideo courseVideo) {
                if (courseVideo != null && courseVideo.getCourseVideo() != null) {
                    // After a jump the note editor is reopened. onVideoLoaded hides it through
                    // hideNoteEditor.
                    onVideoLoaded(courseVideo.getCourseVideo());
                    ((CoursePlayerWithNoteActivity) getActivity()).showNoteEditor();
                } else if (courseVideo != null) {
                    CxToast.makeText(getContext(), courseVideo.getMsg()).show();
                }
            }
        });
    }

    public final String buildVideoJson(CourseVideo video) {
        // Builds the report payload from objectId and name. A JSON failure returns an empty
        // string.
        try {
            JSONObject video1 = new JSONObject();
            video1.put("objectId", video.getObjectid());
            video1.put("name", video.getTitle());
            return video1.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final void openDalneTiaReport() {
        // Opens the report page for the current video with type "dalnetia", using the account ids
        // and the video JSON as source content. Nothing happens before a video is loaded.
        CourseVideo video = viewModel.getCourseVideo2();
        if (video == null) {
            return;
        }
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "dalnetia");
        bundle.putString("sourceIdstr", video.getObjectid());
        bundle.putString("sourceContent", buildVideoJson(video));
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final void reportDanmaku(BaseDanmaku danmaku) {
        // Only danmaku whose tag under key 1 is a DanmakuTagModel can be reported. The source
        // content is added only when the built JSON is not blank.
        Object tag = danmaku.getTag(1);
        if (tag != null && tag instanceof DanmakuTagModel) {
            DanmakuTagModel model = (DanmakuTagModel) tag;
            Intent intent = new Intent(getContext(), GroupReportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
            bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
            bundle.putString("type", "danmaku");
            bundle.putString("sourceIdstr", model.getMessageId());
            String jsonData = buildDanmakuJson(model, model.getSendUid());
            if (!HexUtils.isBlank(jsonData)) {
                bundle.putString("sourceContent", jsonData);
            }
            intent.putExtra("args", bundle);
            startActivity(intent);
        }
    }

    public final String buildDanmakuJson(DanmakuTagModel model, String puid) {
        // Reads the course, class and mid fields from courseVideo and the message text from the
        // model. A JSON failure returns an empty string, which reportDanmaku then leaves out.
        try {
            JSONObject video1 = new JSONObject();
            video1.put("courseid", courseVideo.getCourseId());
            video1.put("classid", courseVideo.getClazzId());
            video1.put("video-mid", courseVideo.getMid());
            video1.put("content", model.getMessage());
            return video1.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void pausePlayer() {
        // Calls only the controller's restore. It neither pauses the video nor reports a pause.
        playerController.restore();
    }

    public final void releaseOnBack() {
        // A controller whose screen type is 0 releases the player entirely. Otherwise, or without
        // a controller, only the callbacks are detached and the player is kept.
        if (playerController != null && playerController.getScreenType() == 0) {
            player.release();
        } else {
            player.setVideoAllCallBack(null);
        }
    }

    public final ClarityItem toClarityItem(VideoLineBean item) {
        // Maps a line bean to a clarity item. For example, px "720P", a line URL and resolution 2
        // become clarity "720P", the same URL and type "2".
        ClarityItem result = new ClarityItem();
        result.setClarityString(item.getPx());
        result.setUrl(item.getLineUrl());
        result.setType(item.getResolution() + "");
        return result;
    }

    public final void showShotImage(Bitmap bitmap, Uri uri) {
        // In player-only mode the screenshot is shown in the preview overlay with close and insert
        // actions and hides itself after 3000 ms. With the note view open, the URI goes straight
        // to the host. Under another host nothing is shown.
        if (getActivity() instanceof CoursePlayerWithNoteActivity) {
            if (((CoursePlayerWithNoteActivity) getActivity()).isPlayerOnly()) {
                shotView.setVisibility(View.VISIBLE);
                shotImageView.setImageBitmap(bitmap);
                shotCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        shotView.setVisibility(View.GONE);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                bindNoteClick(uri);
                mainHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        shotView.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 3000L);
            } else {
                ((CoursePlayerWithNoteActivity) getActivity()).handleUri(uri);
            }

        }
    }

    public final void bindNoteClick(Uri uri) {
        // A null URI makes the insert tap do nothing. Otherwise the editor opens first, and 300 ms
        // later the host receives the URI and the preview is hidden.
        shotInsertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (uri != null) {
                    openNote();
                    mainHandler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            ((CoursePlayerWithNoteActivity) getActivity()).handleUri(uri);
                            shotView.setVisibility(View.GONE);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 300L);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Subscribe
    public void closeTestView(String event) {
        // String events from the event bus are handled like web messages with a null bundle, so an
        // unknown flag is not forwarded to the previous activity.
        if (CommonUtils2.isNotEmpty(event)) {
            handleWebMessage(null, event);
        }
    }

    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int what, Bundle bundle) {
            // Messages without a bundle are ignored. The JSON is read from the bundle's "value"
            // entry.
            if (bundle != null) {
                String value = bundle.getString("value");
                handleWebMessage(bundle, value);
            }
        }
    };

    public final void handleWebMessage(Bundle bundle, String value) {
        // Dispatches on typeflag. Each known flag returns after its handling. Any other flag is
        // forwarded when both the host and a bundle allow it. Non-JSON input throws and is only
        // logged.
        try {
            JSONObject data = new JSONObject(value);
            String flag = data.optString("typeflag");
            if ("CXWEB_DATA_CONTINUE_STUDY_VIDEO".equals(flag)) {
                int continueFlag = data.optInt("continue", 0);
                // continue 1 means carry on: a pending interval face check starts the delayed
                // playback, and otherwise the next test item or the video resumes. Any other value
                // leaves the page.
                if (continueFlag == 1) {
                    //播放下一集
                    if (faceCollectPending) {
                        startPlayer();
                        faceCollectPending = false;
                    } else {
                        playNextItem();
                        markResumeOnReturn();
                    }
                    closeNoteEditor();
                } else {
                    getActivity().onBackPressed();
                }
                return;
            }

            if ("CXWEB_DATA_COURSE_VIDEO_WORK".equals(flag)) {
                int continueFlag = data.optInt("continue", 0);
                int isErrorBack = data.optInt("errorBack", 0);
                int errorBackTime = data.optInt("errorBackTime", 0);
                String errorBackPoint = data.optString("errorBackPoint");
                // The editor closes before any branch runs. errorBack 1 takes priority over
                // continue, so a message with both set jumps back.
                closeNoteEditor();
                if (isErrorBack == 1) {
                    errorBackToPoint(errorBackTime, errorBackPoint);
                    markResumeOnReturn();
                } else if (continueFlag == 1) {
                    playNextItem();
                    markResumeOnReturn();
                } else {
                    getActivity().onBackPressed();
                }
                return;
            }

            if ("CXWEB_DATA_COURSE_VIDEO_ANNOTATION".equals(flag)) {
                // Status 0 applies the annotation layout on the host, and any other status applies
                // the style. Other hosts ignore the message.
                int status = data.optInt("status", 0);
                if (getActivity() instanceof CoursePlayerWithNoteActivity) {
                    if (status == 0) {
                        ((CoursePlayerWithNoteActivity) getActivity()).applyAnnotationLayout();
                    } else {
                        ((CoursePlayerWithNoteActivity) getActivity()).applyAnnotationStyle();
                    }
                }

                return;
            }

            if (getContext() instanceof MessageHost) {
                if (bundle != null) {
                    // Unrecognised flags are forwarded with what 14720 to the previous activity,
                    // only when it is also a MessageHost.
                    Activity activity = ((MessageHost) getContext()).previousActivity();
                    if (activity instanceof MessageHost) {
                        ((MessageHost) activity).sendMessage(14720, bundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeNoteEditor() {
        if (getActivity() instanceof CoursePlayerWithNoteActivity) {
            ((CoursePlayerWithNoteActivity) getActivity()).dismissNoteEditor();
        }
    }

    public final void resumePlayback() {
        // Reports START at the current position with play length 0. The periodic trace starts only
        // when the view model says the video and its comeFrom are reportable.
        LogFacade.createWriter().file().debug(getLogTag(), "dot_resume_" + getPlayerStateTag());
        reportProgressAtPlayer(CommiteProgressType.TYPE_START.ordinal(), 0);
        CourseVideo courseVideo = viewModel.getCourseVideo2();
        if (viewModel.isReportable(courseVideo, comeFrom)) {
            startTrace();
        }
    }

    public void reportPlaying() {
        LogFacade.createWriter().file().debug(getLogTag(), "dot_playing_" + getPlayerStateTag());
        // Each PlayerTimer tick arrives here, and only an actually playing player sends a PLAYING
        // report.
        if (player != null && player.isPlaying()) {
            LogFacade.createWriter().file().debug(getLogTag(), "dot_delay_msg_" + getPlayerStateTag());
            reportProgressAtPlayer(CommiteProgressType.TYPE_PLAYING.ordinal(), 0);
        }
    }

    public void pauseForDialog() {
        // Pausing and reporting always happen together, so the server sees every pause that a
        // dialog or test item causes.
        player.onPauseVideo();
        reportPause();
    }

    public void markResumeOnReturn() {
        // Only while the note view is open, not in player-only mode, does returning to this page
        // resume. The cast assumes the note activity as host.
        if (!((CoursePlayerWithNoteActivity) getActivity()).isPlayerOnly()) {
            resumeOnReturn = true;
        }
    }

    public void setResumeOnReturn(boolean resumeOnReturn) {
        this.resumeOnReturn = resumeOnReturn;
    }

    public void sendLocalBroadcast(String action, Bundle args) {
        // Extras, when given, are nested under "args". The broadcast goes through
        // LocalBroadcastManager, so it stays inside the app.
        Intent intent = new Intent();
        intent.setAction(action);
        if (args != null) {
            intent.putExtra("args", args);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Stopping the timer first prevents PLAYING reports while the page is hidden. The player
        // is then paused, the pause reported and the last position saved.
        PlayerTimer.getInstance().stop();
        LogFacade.createWriter().file().debug(getLogTag(), "activity_on_pause_" + getPlayerStateTag());
        if (player != null) {
            onPauseTrace();
        }
    }

    public void onPauseTrace() {
        // Pauses and reports the pause, then saves the local play record.
        pauseForDialog();
        commitLastPlayed();
    }

    @Override
    public void onDestroy() {
        // Releases the controller, danmu, face collection, both timers and the decrypted temp file
        // before the player. Receivers are unregistered after super.onDestroy. Clearing the
        // handler drops pending delayed hides and capture commands.
        if (playerController != null) {
            playerController.release();
        }
        if (DanmuHelper.getInstance(getContext()) != null) {
            DanmuHelper.getInstance(getContext()).release();
        }
        FaceCollectManager.getInstance().destroy();
        FaceCollectManager.getInstance().clearWebPageId();
        CollectTimer.getInstance().stop();
        PlayerTimer.getInstance().stop();
        viewModel.decryptTempFile(encrypted);
        if (player != null) {
            player.release();
            player.setVideoAllCallBack(null);
        }
        super.onDestroy();
        VersionChecker.getInstance().stopPolling();
        if (homeKeyReceiver != null) {
            getActivity().unregisterReceiver(homeKeyReceiver);
        }
        if(closeVideoReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeVideoReceiver);
        }
        // Later posts to mainHandler would throw, because the field becomes null right after the
        // queue is cleared.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the message and event-bus registrations from onActivityCreated. This runs when
        // the view is destroyed, before onDestroy.
        if (getActivity() instanceof MessageHost && messageReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    public final String getLogTag() {
        // Log file name per video. For example, objectId "v1" gives "dotv1.log", and before a
        // video loads the name is "dot.log".
        return "dot" + (courseVideo == null ? "" : courseVideo.getObjectid()) + ".log";
    }

    public final String getPayerLogTag() {
        return "course_payer_" + (courseVideo == null ? "" : courseVideo.getObjectid());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.player.course.CoursePlayerFragment");
        super.onResume();
        // Only the "student" source rechecks the version and restarts the progress trace. A
        // pending resumeOnReturn then advances to the next test item or resumes the video.
        if (courseVideo != null) {
            LogFacade.createWriter().file().debug(getLogTag(), "activity_on_resume_" + getPlayerStateTag());
        }
        if (StringUtils3.isEqual("student", comeFrom)) {
            VersionChecker.getInstance().checkVersion(messageListener);
            if (player != null) {
                startTrace();
            }
        }
        if (resumeOnReturn) {
            playNextItem();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.player.course.CoursePlayerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.player.course.CoursePlayerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.player.course.CoursePlayerFragment");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    public final void loadCourseFromCache() {
        // The cache entry is removed right after it is read, so the page can consume it only once.
        // A missing entry leaves the page immediately.
        Object data = TempObjectCache.getInstance().getObject("CoursePlayer");
        TempObjectCache.getInstance().removeObject("CoursePlayer");
        if (data == null) {
            getActivity().onBackPressed();
            return;
        }

        CoursePlayerData sourceData = (CoursePlayerData) data;

        final String videoJson = sourceData.getVideoJson();
        final String videoTitle = sourceData.getVideoTitle();
        this.comeFrom = sourceData.getComeFrom();
        viewModel.loadCourseVideo(videoJson, videoTitle).observe(getViewLifecycleOwner(), new Observer<CourseVideo>() {
            @Override
            public void onChanged(@Nullable CourseVideo courseVideo) {
                // A null video only shows an error toast and keeps the page open. A loaded video
                // goes through onVideoLoaded.
                LogFacade.createWriter().file().debug(getLogTag(), "dot_data_" + videoJson + getPlayerStateTag());
                if (courseVideo == null) {
                    CxToast.makeText(getContext(), R.string.video_player_error).show();
                    return;
                }
                onVideoLoaded(courseVideo);
            }
        });
        this.videoJson = videoJson;
    }

    public final void onVideoLoaded(CourseVideo video) {
        // Auto-play is reset and courseVideo is set before anything else, because every later step
        // reads it. Casting may leave the page. parseFaceRecConfig is the step that eventually
        // starts playback.
        viewModel.setAutoPlay(false);
        this.courseVideo = video;
        initLanguageSource();
        castScreenIfNeeded();
        hideNoteEditor();
        parseFaceRecConfig();
        showMarkView();
        setupDanmu();
    }

    // 正在投屏时，把各清晰度地址交给投屏并退出播放页
    public final void castScreenIfNeeded() {
        // While casting is active, the first URL found for each resolution 1, 2 and 3 is kept,
        // with later beans of the same resolution overwriting it. The first line's URL is cast as
        // the main URL, and the page is left even when there are no lines.
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        if (manager.getStatus() == 1) {
            List<VideoLineBean> videoLines = viewModel.getCourseVideo2().getVideoLines();
            String resolution3Url = "";
            String resolution2Url = "";
            String resolution1Url = "";
            if (videoLines != null) {
                for (VideoLineBean bean : videoLines) {
                    if (bean.getResolution() == 1) {
                        resolution1Url = bean.getLineUrl();
                    } else if (bean.getResolution() == 2) {
                        resolution2Url = bean.getLineUrl();
                    } else if (bean.getResolution() == 3) {
                        resolution3Url = bean.getLineUrl();
                    }
                }
            }
            if (videoLines != null && !videoLines.isEmpty()) {
                VideoLineBean bean = videoLines.get(0);
                manager.openWebCast(getActivity(), bean.getLineUrl(), resolution3Url, resolution2Url, resolution1Url,
                        viewModel.getCourseVideo2().getTitle());
            }
            getActivity().onBackPressed();
        }
    }

    public final void initLanguageSource() {
        // A translation data source is created and loaded only when chapterVideoTranslate is "1".
        if (courseVideo != null && "1".equals(courseVideo.getChapterVideoTranslate())) {
            languageDataSource = new CourseLanguageDataSource(this, player, courseVideo.getObjectid());
            if (player != null) {
                player.setLanguageDataSource(languageDataSource);
            }
            languageDataSource.loadLanguageData();
        }
    }

    public void showMarkView() {
        if (courseVideo == null) {
            return;
        }
        // One mark view is reused across videos and rebound with the current orientation. It is
        // shown only if the player has a container for it.
        if (courseVideo.getMarkData() == null) {
            return;
        }
        if (markView == null) {
            markView = new VideoMarkView(getContext());
        }
        markView.bind(courseVideo.getMarkData(), getActivity().getRequestedOrientation());
        if (player.getMarkView() != null) {
            player.getMarkView().removeAllViews();
            player.getMarkView().addView(markView);
            player.getMarkView().setVisibility(View.VISIBLE);
        }
    }


    public Attachment getVideoNoteAttachment() {
        if (courseVideo != null) {
            return courseVideo.getVideoNoteAttachment();
        }
        return null;
    }

    /**
     * 报告开始播放
     */
    public final void reportStart() {
        // Reports START at the position the player will seek to on start, rather than the current
        // position. The trace starts only for reportable videos. This requires the view model to
        // hold a video.
        LogFacade.createWriter().file().debug(getLogTag(), "dot_start_" + getPlayerStateTag());
        commitProgress(CommiteProgressType.TYPE_START.ordinal(), (int) player.getSeekOnStart(), 0);
        CourseVideo courseVideo = viewModel.getCourseVideo2();
        LogFacade.createWriter().file().debug(getLogTag(), "dot_url_" + courseVideo.getReportUrl() + "_from_" + comeFrom + getPlayerStateTag());
        if (viewModel.isReportable(courseVideo, comeFrom)) {
            LogFacade.createWriter().file().debug(getLogTag(), "dot_delay_msg_" + getPlayerStateTag());
            startTrace();
        }
    }

    // 恢复上次播放进度，笔记标记的时间点优先
    public final void restoreSeekPosition() {
        // Saves the larger recorded progress as the drag limit, then picks the start point. The
        // note time wins only when it lies inside the video. For example, a note at 90 s in a
        // 600000 ms video seeks to 90000, while a note at 700 s falls back to the stored position.
        CoursePlayRecord record = viewModel.queryPlayRecord(getContext().getApplicationContext());
        int maxProgress = viewModel.resolveSeekPosition(getContext().getApplicationContext(), record);
        player.setLastPlayedProgressMax(maxProgress);
        long duration = player.getDuration();
        long startPosition = viewModel.resolveStartPosition(getContext().getApplicationContext(), record, duration);
        long seekPosition = noteMarkData != null && noteMarkData.getTime() * 1000L < duration
                ? noteMarkData.getTime() * 1000L : startPosition;
        player.setSeekOnStart(seekPosition);
    }

    public final void checkFaceTrigger(int currentTime, int duration) {
        // The end-capture notice is sent once, at the first tick within 30000 ms of the end. For
        // example, a 600000 ms video triggers at 570000. A video shorter than 30 s triggers on its
        // first tick.
        if (!faceCollectTriggered) {
            if (currentTime >= duration - 30 * 1000) {
                faceCollectTriggered = true;
                FaceCollectManager.getInstance().onEndCaptureReached();
            }
        }
    }

    private void onVideoComplete() {
        // The first unfinished test item with a URL is opened after a pause, and it blocks the
        // automatic next video. Completion is always reported at the full duration and saved
        // locally. With auto-play on and an item opened, the auto-play flag is set so playNextItem
        // continues once the item is done.
        LogFacade.createWriter().file().debug(getLogTag(), "remove_complete_" + getPlayerStateTag());
        int max = player.getDuration();
        List<TestItem> items = viewModel.updateActiveTestItems(max, ignoreFlag, currentTestItem);
        boolean hasNext = true;
        if (CommonUtils2.isNotEmpty(items)) {
            for (TestItem item : items) {
                if (item != null && !item.isFinished()) {
                    viewModel.setCurrentTestItem(item);
                    if (CommonUtils2.isNotEmpty(item.getUrl())) {
                        pauseForDialog();
                        openTestItem(item);
                        hasNext = false;
                        break;
                    }
                }
            }
        }

        commitProgress(CommiteProgressType.TYPE_COMPLETE.ordinal(), max, 0);
        commitLastPlayed();
        closeNoteEditor();
        if (courseVideo.getVideoAutoPlay() == 1) {
            if (hasNext) {
                autoPlayNext();
            } else {
                viewModel.setAutoPlay(true);
            }
        }
    }

    public final void commitLastPlayed() {
        // When the player state is 6, the full duration is stored instead of the current position.
        // The maximum only grows. For example, position 120000 with a stored maximum of 90000
        // saves 120000 for both.
        int position = player.getCurrentPositionWhenPlaying();
        if (player.getCurrentState() == 6) {
            position = player.getDuration();
        }
        int max = player.getLastPlayedProgressMax();
        if (max < position) {
            max = position;
        }
        viewModel.savePlayRecord(getContext().getApplicationContext(), position, max);
    }

    public final void commitProgress(final int type, final int progress, final int playLength) {
        // Each call observes a new LiveData from reportProgress. The verification callback resends
        // the same type, progress and play length after verification, and every result goes to
        // handleCommitResult.
        LogFacade.createWriter().file().debug(getLogTag(), "dot_commitProgresscourse player   type:" + type + "      progress:" + progress +
                getPlayerStateTag());
        viewModel.reportProgress(getContext().getApplicationContext(),
                progress, type, playLength, comeFrom, this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        commitProgress(type, progress, playLength);
                    }
                }).observe(getViewLifecycleOwner(), new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleCommitResult(result);
            }
        });
    }

    public final void handleCommitResult(Result result) {
        // Status 0 blocks playback behind a loading overlay, and a non-empty message opens the
        // retry dialog with that message as the retry tag. Status 1 clears the overlay and posts
        // the raw result with videoJson on the event bus. Other statuses change nothing. The
        // result must not be null.
        LogFacade.createWriter().file().debug(getLogTag(), "dot_commit_finish_" + JsonUtils.toJson(result) + getPlayerStateTag());
        if (result.getStatus() == 0) {
            if (!player.isPaused()) {
                pauseForDialog();
            }
            String msg = (String) result.getData();
            player.getLoadingContainer().setVisibility(View.VISIBLE);
            player.getStartButton().setVisibility(View.GONE);
            player.getLoadingView().setVisibility(View.VISIBLE);
            // Tapping the blocking overlay only shows the top bar, so the user can still reach the
            // back button.
            player.getLoadingContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    player.setTopbarVisibility(true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (CommonUtils2.isNotEmpty(msg)) {
                showRetryDialog(msg);
                LogFacade.createWriter().file().debug(getPayerLogTag(), "dot_finish_error_" + getPlayerStateTag());
            }
        } else if (result.getStatus() == 1) {
            player.getLoadingContainer().setVisibility(View.GONE);
            player.getLoadingView().setVisibility(View.GONE);
            VideoPlayInfo videoInfo = new VideoPlayInfo();
            videoInfo.setVideoJson(videoJson);
            videoInfo.setResultData(result.getRawData());
            EventBus.getDefault().post(videoInfo);
            LogFacade.createWriter().file().debug(getLogTag(), "dot_finish_success_" + getPlayerStateTag());
        }
    }

    public final void reportPause() {
        LogFacade.createWriter().file().debug(getLogTag(), "dot_pause_" + getPlayerStateTag());
        reportProgressAtPlayer(CommiteProgressType.TYPE_PAUSE.ordinal(), 0);
    }

    public final void reportDrag(int progress) {
        // The drag target goes in as progress, and the position before the seek goes in as the
        // play length.
        LogFacade.createWriter().file().debug(getLogTag(), "dot_drag_" + getPlayerStateTag());
        commitProgress(CommiteProgressType.TYPE_DRAG.ordinal(), progress,lastPlayPosition);
    }

    public final void reportProgressAtPlayer(int type, int progress) {
        // The player's current position is sent as progress, and this method's second argument
        // goes through as the play length.
        commitProgress(type, player.getCurrentPositionWhenPlaying(), progress);
    }

    public final String getPlayerStateTag() {
        // Suffix for log lines: the player state, or -1 without a player, followed by a local
        // timestamp.
        return (player != null ? player.getCurrentState() : -1) + "_" + DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
    }

    public final boolean isAnnotationWithoutFp(TestItem item) {
        // Annotation items whose fp is 0 are dropped in onProgress without pausing.
        return Objects.equals(TestItem.STYLE.ANNOTATION.name(), item.getStyle()) && item.getFp() == 0;
    }

    public final void startTrace() {
        // Restarts the shared timer with the view model's interval and replaces its listener, so
        // repeated calls keep a single PLAYING reporter.
        PlayerTimer.getInstance().start(viewModel.getReportInterval());
        PlayerTimer.getInstance().setListener(new PlayerTimer.TimerListener() {
            @Override
            public void onTick() {
                reportPlaying();
            }
        });
    }

    public void playNextItem() {
        // After the current item is marked finished, the first unfinished item with a URL opens
        // next. Only when none is left are the items reset and the video resumed and reported.
        viewModel.markActiveFinished();
        boolean playCourse = true;
        for (TestItem item : viewModel.getActiveTestItems()) {
            if (item != null && !item.isFinished()) {
                viewModel.setCurrentTestItem(item);
                if (CommonUtils2.isNotEmpty(item.getUrl())) {
                    openTestItem(item);
                    playCourse = false;
                    break;
                }
            }
        }
        if (playCourse) {
            viewModel.resetTestItems();
            player.onResumeVideo(false);
            resumePlayback();
        }

        // Runs only when no test item was just opened, whenever the auto-play flag set in
        // onVideoComplete is still on.
        if (playCourse && courseVideo.getVideoAutoPlay() == 1 && viewModel.isAutoPlay()) {
            autoPlayNext();
        }
    }

    public final void autoPlayNext() {
        // Under a non-note host nothing happens. In player-only mode the next video loads at once.
        // Otherwise the load waits for the editor's content-change callback, and unsaved changes
        // first ask whether to save or discard the note.
        if (getActivity() instanceof CoursePlayerWithNoteActivity) {
            if (((CoursePlayerWithNoteActivity) getActivity()).isPlayerOnly()) {
                CxToast.makeText(getContext(), getString(R.string.course_player_auto_play_next)).show();
                viewModel.loadNextVideo();
            } else {
                ((CoursePlayerWithNoteActivity) getActivity()).setEditorListener(new CommonHtmlEditorFragment.ContentChangeCallback() {
                    @Override
                    public void onChecked(boolean hasContentChange) {
                        if (hasContentChange) {
                            CustomerDialog dialog = new CustomerDialog(getActivity());
                            dialog.setTitleText(getString(R.string.hint));
                            dialog.setCancelable(false);
                            dialog.addMessage(getString(R.string.course_chapter_note_tips));
                            dialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ((CoursePlayerWithNoteActivity) getActivity()).closeNoteEditor();
                                    CxToast.makeText(getContext(), getString(R.string.course_player_auto_play_next)).show();
                                    viewModel.loadNextVideo();
                                }
                            });
                            dialog.setNegativeButton(getString(R.string.note_abandon_save), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((CoursePlayerWithNoteActivity) getActivity()).removeNoteFragment();
                                    CxToast.makeText(getContext(), getString(R.string.course_player_auto_play_next)).show();
                                    viewModel.loadNextVideo();
                                }
                            });
                            dialog.show();
                        } else {
                            CxToast.makeText(getContext(), getString(R.string.course_player_auto_play_next)).show();
                            viewModel.loadNextVideo();
                        }
                    }
                });
            }
        }
    }

    public final void errorBackToPoint(int errorBackTime, String errorBackPoint) {
        // Opens the next pending item the same way as playNextItem. Otherwise it seeks back and
        // resumes. errorBackTime counts minutes back from the current position. For example,
        // 300000 ms with 2 minutes seeks to 180000, while 6 minutes would pass the start and seeks
        // to 1. Without either value, the current position is kept.
        viewModel.markActiveFinished();
        boolean playCourse = true;
        for (TestItem item : viewModel.getActiveTestItems()) {
            if (item != null && !item.isFinished()) {
                viewModel.setCurrentTestItem(item);
                if (CommonUtils2.isNotEmpty(item.getUrl())) {
                    openTestItem(item);
                    playCourse = false;
                    break;
                }
            }
        }
        if (playCourse) {
            viewModel.resetTestItems();
            long seekPosition = player.getCurrentPosition();
            if (errorBackTime > 0) {
                int currentPosition = player.getCurrentPositionWhenPlaying();
                int position = errorBackTime * 60 * 1000;
                seekPosition = currentPosition - position < 0 ? 1 : player.getCurrentPositionWhenPlaying() - position;
            } else if (!HexUtils.isBlank(errorBackPoint)) {
                // 以冒号分隔的时间点换算为毫秒
                String[] points = errorBackPoint.split(":");
                // Each part multiplies the total so far by 60 and adds its seconds in
                // milliseconds. For example, "1:02:03" gives 1000, then 62000, then 3723000. A
                // part that fails to parse leaves the total unchanged.
                seekPosition = 0;
                for (String point : points) {
                    try {
                        seekPosition = 60 * seekPosition + Integer.parseInt(point) * 1000L;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            player.seekTo(seekPosition);
            // The seek target also becomes the drag limit, so the user cannot skip forward past
            // the jump-back point.
            player.setLastPlayedProgressMax((int) seekPosition);
            player.onResumeVideo(true);
            player.getUpperView().removeAllViews();
            resumePlayback();
        }
    }

    public final void showRetryDialog(final String tag) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        String message = getResources().getString(R.string.please_check_network);
        // Once retryCount reaches maxRetryCount, only a button that leaves the page is offered,
        // with a fixed network error message. Before that, Retry counts the attempt and resends
        // the finish with the same tag.
        if (retryCount >= maxRetryCount) {
            dialog.setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            message = "网络错误，请检查网络设置";
        } else {
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retryCount++;
                    reportFinish(tag);
                }
            });
            dialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
        }
        dialog.addMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void reportFinish(final String tag) {
        // Resubmits the finish with the tag from the failed commit. It retries itself after
        // verification, and results go through handleCommitResult again, which can reopen the
        // retry dialog.
        viewModel.commitUrl(getContext().getApplicationContext(),
                tag, this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        reportFinish(tag);
                    }
                }).observe(getViewLifecycleOwner(), new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleCommitResult(result);
            }
        });
    }

    public final void registerReceivers() {
        // The local "course player opened" broadcast goes out before this page's own receivers are
        // registered.
        sendLocalBroadcast(PlaybackActions.ACTION_COURSE_PLAYER_OPEN, null);
        registerHomeKeyReceiver();
        registerCloseVideoReceiver();
    }

    public final void registerHomeKeyReceiver() {
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The system-dialog close broadcast is handled on the main thread. Only the "homekey"
        // reason stops the version polling. The receiver is registered with the permission from
        // BroadcastPermissions.
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                            String reason = intent.getStringExtra("reason");
                            if (StringUtils3.isEqual(reason, "homekey")) {
                                VersionChecker.getInstance().stopPolling();
                            }
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        };
        getActivity().registerReceiver(homeKeyReceiver, homeFilter,
                BroadcastPermissions.getBroadcastPermission(getActivity()), null);
    }

    public final void registerCloseVideoReceiver() {
        final IntentFilter filter = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");
        // Any local close-video broadcast leaves the page. The work is posted to the main handler.
        closeVideoReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        getActivity().onBackPressed();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closeVideoReceiver,filter);
    }

    public final void setupDanmu() {
        // Danmu starts closed with the tool hidden. Display follows courseVideo's danmu flag, and
        // courseVideo must already be set.
        if (player == null){
            return;
        }
        DanmuHelper.getInstance(getContext()).setDanmuOpen(false);
        player.setDanmuScreenMode(false, true);
// 设置弹幕开关状态
        player.setShowDanmu(courseVideo.getDanmu() == 1);
        player.setDanmuToolVisible(false);
        DanmuHelper.getInstance(getContext()).setCourseVideo(courseVideo);
        // The filter accepts only danmaku whose tag is a DanmakuTagModel with a sender uid equal
        // to the video's cpi. All others get false.
        DanmuHelper.getInstance(getContext()).bindDanmuManager(getContext(), player.getDanmuManager(), new RoundBackgroundDrawer.DanmakuFilter() {
            @Override
            public boolean accept(BaseDanmaku item) {
                AccountManager.getInstance().getAccount().getPuid();
                String cpi = courseVideo.getCpi();
                Object tag = item.getTag(1);
                if (tag != null && tag instanceof DanmakuTagModel) {
                    if (StringUtils3.isEqual(cpi, ((DanmakuTagModel) tag).getSendUid())) {
                        return true;
                    }
                }
                return false;
            }
        });
        DanmuHelper.getInstance(getContext()).setCallback(new DanmuHelper.DanmuCallback() {
            @Override
            public void onDanmuSwitched(boolean active) {
                // Keeps the player's danmu toggle in step when DanmuHelper switches danmu.
                player.toggleDanmu();
            }

            @Override
            public long getCurrentPosition() {
                return player.getCurrentPosition();
            }

            // Opening the send dialog pauses an active player, and hiding the report view resumes
            // it. Both only act while the player is in a playing state.
            @Override
            public void onReportHidden() {
                if (player != null && player.isInPlayingState()) {
                    player.onResumeVideo();
                }
            }

            @Override
            public void onSendShown() {
                if (player != null && player.isInPlayingState()) {
                    player.onPauseVideo();
                }
            }

            @Override
            public void onReportShown(VideoReportView danmu) {
                // The report view is added only when it and the upper view both exist.
                if (danmu != null && player.getUpperView() != null) {
                    player.getUpperView().removeAllViews();
                    player.getUpperView().addView(danmu);
                    player.getUpperView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean canSend() {
                // Sending is allowed only while the player is in a playing state and not paused.
                LogFacade.createWriter().debug("xxxxxx", "player_stat:" + player.getCurrentState());
                return !player.isPaused() && player.isInPlayingState();
            }

            @Override
            public void onReportDanmu(BaseDanmaku item) {
                // 弹幕举报
                reportDanmaku(item);
            }
        });

        // The player's switch result updates DanmuHelper's open flag. Cancel opens the send
        // dialog, using the cpi or an empty id before a video loads.
        player.setDanmuListener(new ResultListener() {
            @Override
            public void onResult(boolean open) {
                if (DanmuHelper.getInstance(getContext()) != null) {
                    DanmuHelper.getInstance(getContext()).setDanmuOpen(open);
                }
            }

            @Override
            public void onCancel() {
                if (DanmuHelper.getInstance(getContext()) != null) {
                    DanmuHelper.getInstance(getContext()).showSendDialog(getContext(),courseVideo!=null?courseVideo.getCpi():"");
                }
            }
        });
    }

    public final void startDanmuTimer() {
        // Runs only for videos with danmu enabled. The first load is immediate, then one runs
        // every 60000 ms at the player's current position.
        if (courseVideo.getDanmu() != 1) {
            return;
        }
        DanmuTimer.getInstance().schedule(0L, progressIntervalMs);
        DanmuTimer.getInstance().setListener(new DanmuTimer.TickListener() {
            @Override
            public void onTick() {
                viewModel.loadDanmu((int) player.getCurrentPosition());
            }
        });
    }

    public final void loadPlayConfig() {
        // After a verification step the config request is sent again with the same arguments.
        viewModel.loadInitData(getContext().getApplicationContext(), this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadPlayConfig();
            }
        });
    }

    public final void loadSubtitles() {
        // Loads the subtitle file. It retries after verification, and status 1 sets the text both
        // as the default and as the loaded subtitle. A null result is ignored.
        viewModel.loadVideoFile(getContext().getApplicationContext(), this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadSubtitles();
                    }
                }).observe(getViewLifecycleOwner(), new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result == null) {
                    return;
                }
                if (result.getStatus() == 1 && player != null) {
                    player.setDefaultSubTitles((String) result.getData());
                    player.loadSubtitle((String) result.getData());
                }

            }
        });
    }


    public long getCurrentPositionSafe() {
        // Returns 0 once the fragment is detached or before the player exists, instead of touching
        // the player.
        if (isAdded()&&player!=null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (isAdded() && player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /** An annotation item opens beside the picture: the video stops while it is answered. */
    public void enterAnnotationMode() {
        // Pauses and reports only when the player is actually playing.
        if (player.isPlaying()) {
            pauseForDialog();
        }
    }

    public void setControlsVisible(boolean visible) {
        player.setTopbarVisibility(visible);
        player.setBottombarVisibility(visible);
    }

    public final void openTestItem(TestItem item) {
        // The item is recorded both here and in the view model. FACE opens its URL as a
        // face-collect page. ANNOTATION is marked finished before it is shown, so it will not
        // trigger again. Every other style is handed to the note host.
        currentTestItem = item;
        viewModel.setCurrentTestItem(item);
        if (Objects.equals(TestItem.STYLE.FACE.name(), item.getStyle())) {
            openFaceCollect(item.getUrl());
        } else {
            if (Objects.equals(TestItem.STYLE.ANNOTATION.name(), item.getStyle())) {
                item.setFinished(true);
                viewModel.markActiveFinished();
            }
            if (getActivity() instanceof CoursePlayerWithNoteActivity) {
                ((CoursePlayerWithNoteActivity) getActivity()).openTestItem(item);
            }
        }
    }

    public final void openFaceCollect(String url) {
        // The face page opens for a result, so onActivityResult passes the outcome to
        // FaceCollectManager.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_FACE_COLLECT);
    }

    public final void initTestView() {
        // The quiz view is created once and reused. A wrong answer may offer a jump back, and only
        // the "student" source submits it. Moving to the next question clears the overlay and
        // advances through playNextItem.
        if (testView == null) {
            testView = new VideoTestView(getContext().getApplicationContext());
            testView.setCallBackListener(new VideoTestView.TestCallBack() {
                @Override
                public void onBackClick() {
                    getActivity().onBackPressed();
                }

                @Override
                public void onWrongAnswer(TestItem item, List<String> answerContent) {
                    showErrorBackDialog(item);
                    if (!StringUtils3.isEqual("student", comeFrom)) {
                        return;
                    }
                    submitTestAnswer(item, answerContent);
                }

                @Override
                public void onNextQuestion() {
                    player.getUpperView().removeAllViews();
                    playNextItem();
                }
            });
        }
    }

    public void markTestFinished(TestItem item) {
        // Marks the item done and syncs the view model, so onProgress removes it instead of
        // pausing again.
        currentTestItem = item;
        item.setFinished(true);
        viewModel.setCurrentTestItem(currentTestItem);
        viewModel.markActiveFinished();
    }

    public final void submitTestAnswer(final TestItem item, final List<String> answerContent) {
        // Reports the wrong answer with the loaded video's class id and sends it again after
        // verification. No result is observed.
        viewModel.reportTestError(getContext().getApplicationContext(), item, answerContent,
                viewModel.getCourseVideo2().getClazzId(), this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        submitTestAnswer(item, answerContent);
                    }
                });

    }

    public final void showAudioView() {
        // The audio overlay is created once. Its change button returns to the first line through
        // selectDefaultLine.
        if (audioView == null) {
            audioView = new AudioView(getContext());
            audioView.setClickListener(new AudioView.AudioClickListener() {
                @Override
                public void onChangeClick() {
                    selectDefaultLine();
                }
            });
        }
        player.getUpperView().removeAllViews();
        player.getUpperView().addView(audioView);
        player.getUpperView().setVisibility(View.VISIBLE);
    }

    public final void playLine(VideoLineBean item) {
        // Loads the line's URL, shows its resolution label, enables the clarity button and starts
        // playback.
        ClarityItem clarityItem = toClarityItem(item);
        player.switchClarityUrl(clarityItem, true, viewModel.getCourseVideo2().getTitle());
        player.getTvClarity().setText(item.getPx());
        player.getTvClarity().setEnabled(true);
        player.startPlay();
    }

    public final LineAndClarityView createLineAndClarityView() {
        LineAndClarityView view = new LineAndClarityView(getContext().getApplicationContext());
        // The chosen line becomes the player's source line, and its network type is saved as the
        // default for the account. An active or paused player switches in place. Source type 1
        // shows the audio overlay without a centre play button, and other types clear the overlay.
        view.setOnChangeVideoLineListener(new LineAndClarityView.OnVideoLineChangeListener() {
            @Override
            public void onVideoLineChanged(VideoLineBean item) {
                if (item == null) {
                    return;
                }
                player.getVideoSource().setLine(item);
                PreferenceStore.open(getContext(), "course_player_" + AccountManager.getInstance().getAccount().getPuid())
                        .edit().putInt("default_line", item.getNetworkType()).apply();
                if (player.isPaused() || player.isPlaying()) {
                    player.switchClarity(toClarityItem(item));
                } else {
                    playLine(item);
                }
                player.getTvClarity().setText(item.getPx());
                playerState = player.getCurrentState();
                if (item.getSourcetype() == 1) {
                    showAudioView();
                    player.setShowCenterPlayButton(false);
                } else {
                    player.setShowCenterPlayButton(true);
                    player.getUpperView().removeAllViews();
                    player.getUpperView().setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    public final void showNetworkErrorDialog() {
        if (retryDialog == null) {
            retryDialog = new CustomerDialog(getActivity());
            retryDialog.setTitle(R.string.video_play_tips);
            retryDialog.addMessage(R.string.please_check_network_or_change_line);
            retryDialog.setPositiveButton(R.string.video_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry moves the selector one line forward and plays the clarity it then
                    // reports. When it reports none, nothing plays.
                    int selectPosition = lineAndClarityView.getSelectLinePosition();
                    lineAndClarityView.setSelectLinePosition(selectPosition + 1);
                    VideoLineBean videoLineBean = lineAndClarityView.getCurrentClarity();
                    if (videoLineBean != null) {
                        playLine(videoLineBean);
                    }
                }
            });

            retryDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            retryDialog.setCancelable(false);
        }
        // The shared dialog is shown only when it is not already visible.
        if (!retryDialog.isShowing()) {
            retryDialog.show();
        }
    }

    public final void hideNoteEditor() {
        if (getActivity() instanceof CoursePlayerWithNoteActivity) {
            ((CoursePlayerWithNoteActivity) getActivity()).dismissNoteEditor();
        }
    }

    public final boolean isInteractiveItem(TestItem item) {
        // Items of these five styles pause playback, and once finished they are removed from the
        // active list in onProgress.
        return (Objects.equals(TestItem.STYLE.WEB.name(), item.getStyle())
                || Objects.equals(TestItem.STYLE.FACE.name(), item.getStyle())
                || Objects.equals(TestItem.STYLE.ANNOTATION.name(), item.getStyle())
                || Objects.equals(TestItem.STYLE.IMG.name(), item.getStyle())
                || Objects.equals(TestItem.STYLE.QUIZ.name(), item.getStyle()));
    }

    public final void submitPendingItem() {
        // An interactive item left open when the user resumes full screen is counted as finished.
        if (currentTestItem != null && isInteractiveItem(currentTestItem)) {
            viewModel.markActiveFinished();
        }
    }

    public final TestItem createEmptyTestItem() {
        // Builds a blank test item with item type 1.
        TestItem emptyItem = new TestItem();
        emptyItem.setItemType(1);
        return emptyItem;
    }

    public final void showErrorBackDialog(final TestItem item) {
        // The dialog appears only for items with errorBack 1. Confirming jumps back errorBackTime
        // minutes, without a time point.
        if (item.getErrorBack() == 1) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.addMessage(getResources().getString(R.string.answer_error_tip));
            dialog.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errorBackToPoint(item.getErrorBackTime(), "");
                }
            });
            dialog.show();
        }
    }

    /**
     * Lets an outside listener follow progress, readiness, completion and pause. Setting it also
     * enables restoring the seek position in onPrepared.
     */
    public interface VideoStateChangeListener {
        void onProgress(long currentPosition, long duration);

        void onPrepared();

        void onComplete();

        void onPause();
    }

    public VideoStateChangeListener videoStateListener;

    public void setVideoStateListener(VideoStateChangeListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }


    /**
     * 播放回调接口
     */
    public class VideoCallbackListener extends PlayerActionAdapter {
        public VideoCallbackListener() {}

        /**
         * Natural end of playback: returning to the page will not resume, periodic reports stop,
         * and test items, completion reporting and auto-play run.
         */
        @Override
        public void onAutoComplete(String url, Object... objects) {
            resumeOnReturn = false;
            PlayerTimer.getInstance().stop();
            if (videoStateListener != null) {
                videoStateListener.onComplete();
            }
            onVideoComplete();
        }
        @Override
        public void onPrepared(String url, Object... objects) {
            // The seek position is restored only when a state listener is set. A start is always
            // reported, danmu is realigned, and the current selector positions are recorded. The
            // controls then use the player-only or the small layout.
            if (videoStateListener != null) {
                videoStateListener.onPrepared();
                restoreSeekPosition();
            }
            reportStart();
            startDanmuTimer();
            if (DanmuHelper.getInstance(getContext()) != null && DanmuHelper.getInstance(getContext()).isDanmuOpen()) {
                DanmuHelper.getInstance(getContext()).seekDanmu(player.getCurrentPosition());
            }
            selectLinePosition = lineAndClarityView.getSelectLinePosition();
            selectClarityPosition = lineAndClarityView.getSelectClarityPosition();
            if (((CoursePlayerWithNoteActivity) getActivity()).isPlayerOnly()) {
                layoutNoteControls();
            } else {
                layoutSmallControls();
            }
        }
        @Override
        public void onComplete(String url, Object... objects) {
            resumeOnReturn = false;
            reportPause();
        }
        @Override
        public void onPaused(String url, Object... objects) {
            super.onPaused(url, objects);
            if (videoStateListener != null) {
                videoStateListener.onPause();
            }
        }
        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            pausePlayer();
        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {
            markResumeOnReturn();
            reportProgressAtPlayer(CommiteProgressType.TYPE_START.ordinal(), 0);
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            // Leaving full screen reports a pause only if the player is already paused.
            if (player.isPaused()) {
                reportPause();
            }
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            // Besides reporting the pause, the stop time is given to FaceCollectManager as its
            // last check time.
            reportPause();
            resumeOnReturn = false;
            FaceCollectManager.getInstance().setLastCheckTime(System.currentTimeMillis());
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            PlayerTimer.getInstance().stop();
            LogFacade.createWriter().file().debug(getLogTag(), "remove_error_" + getPlayerStateTag());
            if (!StringUtils3.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
                    showNetworkErrorDialog();
                }
            }
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            // Resuming re-reports the start, restarts the trace and may ask for face capture
            // again. The full-screen variant also finishes a pending interactive item.
            markResumeOnReturn();
            resumePlayback();
            checkFaceCollect();
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            markResumeOnReturn();
            resumePlayback();
            checkFaceCollect();
            submitPendingItem();
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {
            // objects[0] carries the progress and objects[1] the from-user flag. Only user drags
            // are reported.
            if (objects != null && objects.length > 0) {
                int progress = (Integer) objects[0];
                boolean fromUser = (Boolean) objects[1];
                if (fromUser) {
                    reportDrag(progress);
                }
            }
        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            if (objects != null && objects.length > 0) {
                int progress = (Integer) objects[0];
                boolean fromUser = (Boolean) objects[1];
                if (fromUser) {
                    reportDrag(progress);
                }
            }
        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            if (DanmuHelper.getInstance(getContext()) != null) {
                DanmuHelper.getInstance(getContext()).hideSendDialog();
            }
        }

        @Override
        public void onSeekStart(String url, Object... objects) {
            // Records the position before the seek. reportDrag sends it as the play length.
            if (objects != null && objects.length > 0) {
                lastPlayPosition = (Integer) objects[0];
            }
        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            if (DanmuHelper.getInstance(getContext()) != null) {
                DanmuHelper.getInstance(getContext()).hideSendDialog();
            }
        }
    }

    /**
     * Runs on each progress tick: it checks the face trigger, handles due test items, throttles
     * saved play records and forwards progress to the state listener.
     */
    public class VideoProgressListener extends VideoProgressCallback {
        public VideoProgressListener() {}

        @Override
        public void onProgress(int secProgress,int currentPosition, int duration) {
            checkFaceTrigger(currentPosition, duration);
            // Items are handled in order until the first one that needs action. Finished
            // interactive items and annotations without fp are removed, and the loop moves on. The
            // first other item becomes current, interactive items pause, a QUIZ opens its URL or
            // the in-player quiz view, and other styles open their URL.
            List<TestItem> items = viewModel.updateActiveTestItems(currentPosition, ignoreFlag, currentTestItem);
            if (CommonUtils2.isNotEmpty(items)) {
                for (TestItem item : items) {
                    if (item != null) {
                        if ((item.isFinished() && isInteractiveItem(item))
                                || isAnnotationWithoutFp(item)) {
                            viewModel.removeTestItem(item);
                            closeNoteEditor();
                        } else {
                            viewModel.setCurrentTestItem(item);
                            if (isInteractiveItem(item)) {
                                pauseForDialog();
                                resumeOnReturn = false;
                            }
                            if ("QUIZ".equals(item.getStyle())) {
                                if (CommonUtils2.isNotEmpty(item.getUrl())) {
                                    openTestItem(item);
                                    break;
                                }
                                initTestView();
                                testView.setTestData(item);
                                player.getUpperView().removeAllViews();
                                player.setUpperView(testView);
                            } else if (CommonUtils2.isNotEmpty(item.getUrl())) {
                                openTestItem(item);
                            }
                            break;
                        }
                    }
                }
            }
            // A record is saved once the position moves 2000 ms or more in either direction. A
            // backward seek from 60000 to 10000 therefore saves right away.
            if (Math.abs(currentPosition - lastTracePosition) >= PROGRESS_CHECK_MS) {
                int max = player.getLastPlayedProgressMax();
                viewModel.savePlayRecord(getContext().getApplicationContext(), currentPosition, max);
                lastTracePosition = currentPosition;
            }
            if (videoStateListener != null) {
                videoStateListener.onProgress(currentPosition, duration);
            }
        }
    }

    public void layoutNoteControls() {
        if (player != null) {
            // Player-only layout: 66 dp screenshot and note buttons, the note button shown, a 20
            // dp right margin, the more icon opening the more view, and no full-screen button.
            ViewGroup.LayoutParams shotLayoutParams = player.getShotScreenButton().getLayoutParams();
            if (shotLayoutParams != null) {
                shotLayoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 66);
                shotLayoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 66);
                player.getShotScreenButton().setLayoutParams(shotLayoutParams);
            }
            ViewGroup.LayoutParams noteLayoutParams = player.getWriteNoteButton().getLayoutParams();
            if (noteLayoutParams != null) {
                noteLayoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 66);
                noteLayoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 66);
                player.getWriteNoteButton().setLayoutParams(noteLayoutParams);
            }
            player.getWriteNoteButton().setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams rightTopLayoutPrams = (LinearLayout.LayoutParams) player.getLlTopRight().getLayoutParams();
            rightTopLayoutPrams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 20);
            player.getLlTopRight().setLayoutParams(rightTopLayoutPrams);
            player.getIvMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    player.showMoreView();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            player.setFullscreenButtonVisibility(View.GONE);
        }
    }

    public void layoutSmallControls() {
        if (player != null) {
            // Layout used with the note view open: a 52 dp screenshot button, the note button
            // hidden, an 8 dp margin, and the more icon opening settings. The full-screen button
            // closes the note through closeNoteAndPlay.
            ViewGroup.LayoutParams shotLayoutParams = player.getShotScreenButton().getLayoutParams();
            if (shotLayoutParams != null) {
                shotLayoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 52);
                shotLayoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 52);
                player.getShotScreenButton().setLayoutParams(shotLayoutParams);
            }
            player.getWriteNoteButton().setVisibility(View.GONE);
            LinearLayout.LayoutParams rightTopLayoutPrams = (LinearLayout.LayoutParams) player.getLlTopRight().getLayoutParams();
            rightTopLayoutPrams.rightMargin = (int) DimensionUtils.dpToPx(getContext(), 8);
            player.getLlTopRight().setLayoutParams(rightTopLayoutPrams);
            player.getIvMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    player.showSettingDialog(courseVideo);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            player.setFullscreenButtonImage(R.drawable.ic_course_player_small_full_switch);
            player.setFullscreenButtonVisibility(View.VISIBLE);
            player.setFullscreenButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    closeNoteAndPlay();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public final void requestSaveScreenshot(Bitmap bitmap) {
        // Asks for storage permission. Once it is granted, the bitmap is saved to the media store
        // and previewed. Both refusal branches show the same failure toast.
        new PermissionRequester(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> {
                    if (permissionResult.granted) {
                        Uri uri = MediaStoreUtils.saveBitmap(getContext(), bitmap);
                        showShotImage(bitmap, uri);
                        CxToast.makeText(getContext(), getString(R.string.shot_image_save)).show();
                    } else if (permissionResult.shouldShowRationale) {
                        CxToast.makeText(getContext(), R.string.public_permission_external_storage_failed).show();
                    } else {
                        CxToast.makeText(getContext(), R.string.public_permission_external_storage_failed).show();
                    }
                });
    }

    public final View createReportView() {
        // Inflates the more-menu view, whose report entry opens the video report page.
        View moreView = LayoutInflater.from(getContext().getApplicationContext())
                .inflate(R.layout.view_courseplayer_report, null);
        TextView reportView = (TextView) moreView.findViewById(R.id.tvReport);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openDalneTiaReport();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return moreView;
    }

    public final void playCachedVideo() {
        String objectId = viewModel.getCourseVideo2().getObjectid();
        File videoFile = new File(AppDirectories.getExternalFilesSubDirectory(getActivity(), "video").getDirectory(), objectId + ".mp4");
        if (videoFile.exists()) {
            viewModel.decryptVideoPath(videoFile.getAbsolutePath()).observe(getViewLifecycleOwner(), new Observer<Map<String, Object>>() {
                @Override
                public void onChanged(@Nullable Map<String, Object> map) {
                    if (player.getTvClarity() != null) {
                        player.getTvClarity().setVisibility(View.GONE);
                    }
                    String path = (String) map.get("videoPath");
                    encrypted = (Boolean) map.get("isEncrypt");
                    String url = "file://" + path;
                    player.setUp(url, false, viewModel.getCourseVideo2().getTitle());
                    player.startPlay();
                }
            });
        } else {
            if (player.getTvClarity() != null) {
                player.getTvClarity().setVisibility(View.VISIBLE);
            }
            player.setClarityView(lineAndClarityView);
            lineAndClarityView.setVideoData(viewModel.getCourseVideo2());
            VideoLineBean videoLineBean =  lineAndClarityView.getCurrentClarity();
            if (videoLineBean != null) {
                playLine(videoLineBean);
            }
        }
    }

    public final void showTestLoadFailDialog() {
        // Non-cancelable dialog for a failed play-data load. OK leaves the page.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.tip_title);
        dialog.addMessage(R.string.load_test_fail_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
