/*
 * Plays one course video at a time and coordinates the page around it, while CourseViewModel does
 * the parsing, the network reports and the play-record storage. Startup runs from onCreate through
 * setupPage: page data is taken from TempObjectCache, and the parsed CourseVideo goes to
 * setCourseVideo, which sets up subtitles, optional casting and face recognition.
 * applyVideoCapabilities, checkNetworkAndLoad and loadLocalOrOnlineVideo then start either a local
 * file or an online line. Player callbacks drive progress reports (start, the PlayerTimer
 * heartbeat, pause, drag and complete), in-video test items and auto-play of the next video. Test
 * pages and the face page answer through onReceiveMessage, which resumes playback, rewinds or
 * closes the page, and lifecycle methods stop timers, save progress and release receivers and the
 * player.
 */
package com.elnoren.mobile.player.course;

import playerlistener.ClarityChangeListener;
import callback.LockClickListener;
import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;
import callback.ScreenshotCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.course.VersionChecker;
import app.file.AppDirectories;
import app.media.MediaStoreUtils;
import app.permission.BroadcastPermissions;
import storage.PreferenceStore;
import app.util4.CommonUtils2;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.MessageHost;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.collect.CollectTimer;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.player.PlayerTimer;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CommiteProgressType;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.view.AudioView;
import com.elnoren.mobile.player.course.view.VideoTestView;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import player.config.PlayerOptionsBuilder;
import app.util4.NightModeHelper.OverlayCallback;
import playback.PlaybackActions;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 课程视频播放器 Activity
 * 负责页面编排与模块协调，业务逻辑委托给 CourseViewModel
 */
@NBSInstrumented
public class CoursePlayerActivity extends BaseActivity {

    /**
     * Request code for the face collection web page opened by openFaceCollectPage; results come
     * back through onActivityResult, which forwards every request code to FaceCollectManager.
     */
    public static final int REQUEST_FACE_COLLECT = 35191;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    // ---------- 时间间隔常量（毫秒） ----------
    public static final int PROGRESS_CHECK_INTERVAL_MS = 2 * 1000;

    public NBSTraceUnit nbsTraceUnit;

    // ---------- ViewModel ----------
    public CourseViewModel viewModel;

    // ---------- 视图组件 ----------
    public CourseVideoPlayer videoPlayer;
    /**
     * Line and clarity picker built once in initView by createLineAndClarityView; it is attached
     * to the player only when an online video is loaded.
     */
    public LineAndClarityView lineAndClarityView;
    /**
     * Audio overlay created lazily by showAudioView on first use and then reused for each audio
     * line.
     */
    public AudioView audioView;
    /**
     * Inline quiz overlay created lazily by initVideoTestView and reused for every inline QUIZ
     * item.
     */
    public VideoTestView videoTestView;

    // ---------- 数据源 ----------
    public CourseLanguageDataSource languageDataSource;

    // ---------- 页面状态 ----------
    public CourseVideo courseVideo;
    /**
     * Test item last opened through openTestActivity; it is passed into updateActiveTestItems on
     * each progress callback and at completion.
     */
    public TestItem currentTestItem;
    /**
     * Raw JSON from the cached page data, kept so that a successful progress report can send it
     * back inside VideoPlayInfo.
     */
    public String videoJson;
    /**
     * Origin of the page from CoursePlayerData. The value "student" enables the version check and
     * heartbeat in onResume and answer submission after wrong inline answers, and the value is
     * also passed to reportProgress and isReportable.
     */
    public String comeFrom;
    /**
     * Read from the launching intent in onCreate and passed to FaceCollectManager when a delayed
     * collection command is sent.
     */
    public String webPageId;
    /**
     * Player state seen at the last line or clarity change; clarityChangeListener compares it with
     * the current state to decide whether a resume report is due.
     */
    public int playerState;
    /**
     * Line and clarity positions of the last selection that worked; onClarityChangeFailed writes
     * them back into the picker, and onPrepared and applyFirstLine refresh them.
     */
    public int linePosition = 0;
    public int clarityPosition = 0;
    /**
     * Playback position captured in touchListener.onPrepared and in onSeekStart; it goes out as
     * the third argument of drag reports, so each report carries where the drag began.
     */
    public int playPosition = 0;
    /**
     * Value of seekPercent at the last play record saved from onProgress; a new record is written
     * only once progress moves at least PROGRESS_CHECK_INTERVAL_MS away from it.
     */
    public int lastSeekPosition = 0;
    /**
     * Main-thread handler that runs receiver callbacks and the delayed face command on the UI
     * thread; onDestroy empties it and sets it to null.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 清晰度切换监听
     */
    public ClarityChangeListener clarityChangeListener = new ClarityChangeListener() {
        // On success the picker's current positions become the new fallback pair. A resume report
        // is sent only when the player state differs from the recorded one and the player is
        // actually playing, so a switch made while paused reports nothing.
        @Override
        public void onClarityChanged(ClarityItem item) {
            linePosition = lineAndClarityView.getSelectLinePosition();
            clarityPosition = lineAndClarityView.getSelectClarityPosition();
            int currentState = videoPlayer.getCurrentState();
            if (playerState != currentState && videoPlayer.isPlaying()) {
                sendResumeReport();
            }
            playerState = currentState;
        }

        @Override
        public void onClarityChangeFailed(ClarityItem item) {
            // Restores the picker to the last pair that worked, so the highlighted line and
            // clarity match what is still playing.
            lineAndClarityView.setSelectLinePosition(linePosition);
            lineAndClarityView.setSelectClarityPosition(clarityPosition);
        }
    };

    /**
     * 根据 objectId 和标题构建视频 JSON 字符串
     */
    public final String buildVideoJson(CourseVideo courseVideo) {
        // Starts as an empty string, so a failure while building the JSON yields "" rather than
        // null.
        String videoJsonTemp = "";
        try {
            // Produces an object with exactly two keys, for example
            // {"objectId":"42","name":"Intro"} for a video with those values.
            JSONObject json = new JSONObject();
            json.put("objectId", courseVideo.getObjectid());
            json.put("name", courseVideo.getTitle());
            videoJsonTemp = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoJsonTemp;
    }

    /**
     * 创建更多菜单中的举报视图
     *
     * @return
     */
    public final View createMoreView() {
        // Inflated with the application context and no parent; initView hands the result to the
        // player as its more-menu content.
        View reportView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_courseplayer_report,
                null);
        TextView tvReport = reportView.findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openGroupReport();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return reportView;
    }

    /**
     * 进入举报页面
     */
    public final void openGroupReport() {
        // Does nothing until the view model holds a parsed video, since the report needs its
        // object id.
        CourseVideo courseVideo = viewModel.getCourseVideo2();
        if (courseVideo == null) {
            return;
        }
        // Arguments travel as one bundle under the "args" extra: the account's uid and puid, a
        // fixed type string, the video object id and the JSON from buildVideoJson.
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", "dalnetia");
        args.putString("sourceIdstr", courseVideo.getObjectid());
        String sourceContent = buildVideoJson(courseVideo);
        args.putString("sourceContent", sourceContent);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * 通知页面关闭的广播
     */
    public BroadcastReceiver closeVideoReceiver;

    /**
     * Listens on the local broadcast bus only, so the close action must be sent through
     * LocalBroadcastManager inside this app; onDestroy unregisters the same instance.
     */
    public final void registerCloseVideoReceiver() {
        IntentFilter ift = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");
        closeVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // finish is posted to the main handler instead of being called inline, so it runs
                // as a separate message on the UI thread after onReceive returns.
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        finish();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(closeVideoReceiver, ift);
    }

    /**
     * 监听home键
     */
    public BroadcastReceiver homeKeyReceiver;

    /**
     * Watches the system close-dialogs broadcast, which carries a reason extra; a reason of
     * "homekey" stops the version polling that onResume starts through checkVersion.
     */
    public final void registerHomeKeyReceiver() {
        IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // The action is checked again inside the posted runnable; the filter
                        // already limits delivery to this action, so in practice only the reason
                        // decides.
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
        // Registered with the permission string from BroadcastPermissions and no handler argument,
        // so onReceive runs on the main thread; onDestroy calls unregisterReceiver when the field
        // is set.
        registerReceiver(homeKeyReceiver, homeKeyFilter, BroadcastPermissions.getBroadcastPermission(this), null);
    }

    /**
     * 初始化 LineAndClarityView
     */
    public final LineAndClarityView createLineAndClarityView() {
        // Each line change is saved as the account's default, applied to the player, and then
        // decides between the audio overlay and the normal video controls.
        LineAndClarityView lineAndClarityView = new LineAndClarityView(getApplicationContext());
        lineAndClarityView.setOnChangeVideoLineListener(new LineAndClarityView.OnVideoLineChangeListener() {
            @Override
            public void onVideoLineChanged(VideoLineBean lineBean) {
                // A null line is ignored, leaving the saved default line and current playback
                // unchanged.
                if (lineBean == null) {
                    return;
                }
                // 保存选择的线路
                SharedPreferences loginInfoSp = PreferenceStore.open(CoursePlayerActivity.this,
                        "course_player_" + AccountManager.getInstance().getAccount().getPuid());
                // Stores the line's network type under "default_line" in preferences named per
                // account puid, e.g. "course_player_1001" for puid 1001, so each account keeps its
                // own choice.
                loginInfoSp.edit().putInt("default_line", lineBean.getNetworkType()).apply();

                // A player that is already paused or playing switches in place through its own
                // clarity switch, which reports back through clarityChangeListener; an idle player
                // starts the new line from scratch through switchClarity.
                if (videoPlayer.isPaused() || videoPlayer.isPlaying()) {
                    ClarityItem clarityItem = toClarityItem(lineBean);
                    videoPlayer.switchClarity(clarityItem);
                } else {
                    // 开始播放新的线路
                    switchClarity(lineBean);
                }

                videoPlayer.getTvClarity().setText(lineBean.getPx());
                // Recorded after the switch, so the next clarity callback compares against the
                // state at this moment.
                playerState = videoPlayer.getCurrentState();

                //音频
                if (lineBean.getSourcetype() == 1) {
                    // Source type 1 is handled as audio: the overlay covers the video surface and
                    // the centre play button is hidden, while any other type clears and hides the
                    // overlay layer.
                    showAudioView();
                    videoPlayer.setShowCenterPlayButton(false);
                } else {
                    videoPlayer.setShowCenterPlayButton(true);
                    videoPlayer.getUpperView().removeAllViews();
                    videoPlayer.getUpperView().setVisibility(View.GONE);
                }
            }
        });
        return lineAndClarityView;
    }

    /**
     * 创建默认的测试题
     *
     * @return
     */
    public final TestItem createDefaultTestItem() {
        // Only the item type is set; every other field keeps the TestItem defaults.
        TestItem testItem = new TestItem();
        testItem.setItemType(1);
        return testItem;
    }

    /**
     * 打点tag
     *
     * @return
     */
    public final String buildDotTag() {
        // Log tag per video, e.g. "course_payer_123" for object id 123, or "course_payer_" when no
        // video is set yet.
        String objectId = courseVideo == null ? "" : courseVideo.getObjectid();
        return "course_payer_" + objectId;
    }

    /**
     * 打点后缀
     *
     * @return
     */
    public final String buildDotSuffix() {
        // Yields the player state, an underscore and the current local time with seconds. The
        // state is -1 while there is no player view, so onPause can log even before initView has
        // run.
        int playerState = videoPlayer != null ? videoPlayer.getCurrentState() : -1;
        String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
        return playerState + "_" + date;
    }

    // ==================== 字幕 ====================

    /**
     * 初始化字幕数据源并绑定播放器
     */
    public final void initLanguageDataSource() {
        // Subtitles are set up only when the chapter translation flag is "1". The data source is
        // created for each video that is set.
        if (courseVideo == null || !"1".equals(courseVideo.getChapterVideoTranslate())) {
            return;
        }
        // A new data source replaces any earlier one and is keyed by the new video's object id.
        languageDataSource = new CourseLanguageDataSource(this, videoPlayer, courseVideo.getObjectid());
        // When no player exists yet, the data source still loads its languages but is not
        // attached.
        if (videoPlayer != null) {
            videoPlayer.setLanguageDataSource(languageDataSource);
        }
        // 加载字幕语言列表
        languageDataSource.loadLanguageData();
    }

    // ==================== ViewModel 初始化与观察 ====================

    /**
     * 从 TempObjectCache 读取页面数据
     */
    public final void loadCoursePlayerData() {
        // The entry is removed right after it is read, so the cached data is consumed by this
        // page.
        Object cached = TempObjectCache.getInstance().getObject("CoursePlayer");
        TempObjectCache.getInstance().removeObject("CoursePlayer");
        // Without cached data there is nothing to play, so the page finishes at once; setupPage
        // still goes on to broadcast and register its receivers.
        if (cached == null) {
            finish();
            return;
        }
        // The cached object must be a CoursePlayerData; any other type throws ClassCastException
        // here.
        CoursePlayerData data = (CoursePlayerData) cached;
        String videoJson = data.getVideoJson();
        String videoTitle = data.getVideoTitle();
        comeFrom = data.getComeFrom();

        // ViewModel 负责解析视频JSON并获取CourseVideo
        viewModel.loadCourseVideo(videoJson, videoTitle).observe(this, new Observer<CourseVideo>() {
            @Override
            public void onChanged(@Nullable CourseVideo courseVideo) {
                // A null video from parsing only shows an error toast; the page stays open with
                // nothing loaded.
                if (courseVideo == null) {
                    CxToast.makeText(CoursePlayerActivity.this, R.string.video_player_error).show();
                    return;
                }
                // Entry point of the whole playback setup chain; it runs each time the LiveData
                // emits a non-null video.
                setCourseVideo(courseVideo);
            }
        });

        // 保留videoJson用于进度上报成功后发送事件
        this.videoJson = videoJson;
    }

    // ==================== UI 辅助方法 ====================

    /**
     * 显示接收过来的异常信息
     *
     * @param msg
     */
    public void showServerMessageDialog(String msg) {
        // Playback is paused first, which also sends a pause report, so the blocking dialog never
        // sits over a running video.
        pausePlayer();
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setCancelable(false);
        customerDialog.setTitle(android.R.string.dialog_alert_title);
        // A blank message falls back to the default single-client text resource.
        if (CommonUtils2.isBlank(msg)) {
            msg = getResources().getString(R.string.page_only_one_client);
        }
        customerDialog.addMessage(msg);
        // The dialog cannot be cancelled, so OK, which goes back, is the only way out.
        customerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CoursePlayerActivity.this.onBackPressed();
            }
        });
        customerDialog.show();
    }

    /**
     * 显示无网络的dialog
     */
    public void showNoNetworkDialog() {
        // Shown by checkNetworkAndLoad when no network is available; nothing is loaded, and the
        // only button leaves the page.
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setCancelable(false);
        customerDialog.setTitle(android.R.string.dialog_alert_title);
        customerDialog.addMessage(R.string.course_play_network_tip);
        customerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CoursePlayerActivity.this.onBackPressed();
            }
        });
        customerDialog.show();
    }

    /**
     * 音频背景图
     */
    public final void showAudioView() {
        // Built once; its change button calls applyFirstLine, which switches to the video's first
        // line.
        if (audioView == null) {
            audioView = new AudioView(CoursePlayerActivity.this);
            audioView.setClickListener(new AudioView.AudioClickListener() {
                @Override
                public void onChangeClick() {
                    applyFirstLine();
                }
            });
        }
        // The overlay layer is cleared first so the audio view is its only child.
        videoPlayer.getUpperView().removeAllViews();
        videoPlayer.getUpperView().addView(audioView);
        videoPlayer.getUpperView().setVisibility(View.VISIBLE);
    }

    /**
     * 加载测试题失败提示
     */
    public final void showLoadTestFailDialog() {
        // Shown by resultObserver when the init data result is missing or its status is not 1; it
        // is not cancellable and OK leaves the page.
        CustomerDialog loadTestFailDialog = new CustomerDialog(this);
        loadTestFailDialog.setTitle(R.string.tip_title);
        loadTestFailDialog.addMessage(R.string.load_test_fail_tip);
        loadTestFailDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                onBackPressed();
            }
        });
        loadTestFailDialog.setCancelable(false);
        loadTestFailDialog.show();
    }

    /**
     * Single retry dialog shared by every playback error, created on first use.
     */
    public CustomerDialog dialog;

    /**
     * 网络重试线路页面
     */
    public final void showRetryLineDialog() {
        // Built once and reused, so repeated errors do not stack dialogs.
        if (dialog == null) {
            dialog = new CustomerDialog(this);
            dialog.setTitle(R.string.video_play_tips);
            dialog.addMessage(R.string.please_check_network_or_change_line);
            dialog.setPositiveButton(R.string.video_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int linePosition = lineAndClarityView.getSelectLinePosition();
                    lineAndClarityView.setSelectLinePosition(linePosition + 1);
                    VideoLineBean currentDefinition = lineAndClarityView.getCurrentClarity();
                    if (currentDefinition != null) {
                        switchClarity(currentDefinition);
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            dialog.setCancelable(false);
        }
        // Shown only when it is not already on screen, so several errors in a row produce one
        // dialog.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示接口调用的错误信息
     *
     * @param msg
     */
    public final void showNetworkErrorDialog(final String msg) {
        // Default text from resources; a fixed message replaces it once the retry limit is
        // reached.
        String showMsg = getResources().getString(R.string.please_check_network);

        // 检测网络
        CustomerDialog customerDialog = new CustomerDialog(this);
        // The check uses >=, so the leave-only dialog appears as soon as the count reaches
        // maxRetryCount, and no retry button is offered from then on.
        if (retryCount >= maxRetryCount) { // 超过次数后，显示确定按钮
            customerDialog.setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CoursePlayerActivity.this.onBackPressed();
                }
            });
            showMsg = "网络错误，请检查网络设置";
        } else { // 未超过次数，显示重试、返回按钮
            customerDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The count is raised before resending, and the msg from the failed result is
                    // submitted again through reportVideoWork.
                    retryCount++;
                    reportVideoWork(msg);
                }
            });
            customerDialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CoursePlayerActivity.this.onBackPressed();
                }
            });
        }

        customerDialog.addMessage(showMsg);
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    // ==================== 上报与播放流程 ====================

    /**
     * 发送播放监控数据
     */
    public final void startPlayerMonitor() {
        // Starts the shared PlayerTimer at the interval from the view model and points its tick at
        // sendPlayingReport.
        PlayerTimer.getInstance().start(viewModel.getReportInterval());
        PlayerTimer.getInstance().setListener(new PlayerTimer.TimerListener() {
            @Override
            public void onTick() {
                sendPlayingReport();
            }
        });
    }

    /**
     * 上报进度记录
     *
     * @param type
     * @param seek
     */
    public final void sendProgressRecord(final int type, final int seek, final int playPosition) {
        // Every report is logged with its type ordinal, progress value and wall-clock
        // milliseconds.
        LogFacade.createWriter().i("coursePlayer", "course player   type:" + type + "      progress:" + seek + "    " + System.currentTimeMillis());
        // Each call observes a fresh LiveData from the view model, and its result goes to
        // handleProgressResult.
        viewModel.reportProgress(getApplicationContext(), seek, type, playPosition, comeFrom, this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        // After a verification step completes, the same report is sent again with
                        // the same type, seek value and play position.
                        sendProgressRecord(type, seek, playPosition);
                    }
                }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleProgressResult(result);
            }
        });
    }

    /**
     * 处理进度上报返回结果
     *
     * @param result
     */
    public final void handleProgressResult(Result result) {
        // Status 0 is a failure: playback pauses if running, the loading overlay shows with the
        // start button hidden, and non-blank data opens the retry dialog. Status 1 hides the
        // overlay and posts success on the EventBus. Any other status changes nothing.
        if (result.getStatus() == 0) {
            // The pause is skipped when already paused, so no second pause report is sent.
            if (!videoPlayer.isPaused()) {
                pausePlayer();
            }
            final String data = (String) result.getData();
            videoPlayer.getLoadingContainer().setVisibility(View.VISIBLE);
            videoPlayer.getStartButton().setVisibility(View.GONE);
            videoPlayer.getLoadingView().setVisibility(View.VISIBLE);

            // While blocked, tapping the overlay only brings back the top bar, so the back button
            // stays reachable.
            videoPlayer.getLoadingContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    videoPlayer.setTopbarVisibility(true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A blank error text leaves the overlay up without a dialog.
            if (CommonUtils2.isNotBlank(data)) {
                showNetworkErrorDialog(data);
                LogFacade.createWriter().trace().d(buildDotTag(), "dot_finish_error_" + buildDotSuffix());
            }

        } else if (result.getStatus() == 1) {
            videoPlayer.getLoadingContainer().setVisibility(View.GONE);
            videoPlayer.getLoadingView().setVisibility(View.GONE);

            // The event carries both the video JSON kept by loadCoursePlayerData and the raw
            // server response.
            VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
            videoPlayInfo.setVideoJson(videoJson);
            videoPlayInfo.setResultData(result.getRawData());
            EventBus.getDefault().post(videoPlayInfo);
            LogFacade.createWriter().trace().d(buildDotTag(), "dot_finish_success_" + buildDotSuffix());
        }
    }

    /**
     * 保存当前播放进度
     */
    public final void saveCurrentProgress() {
        // Takes the current position; when the player state is 6, the full duration is stored
        // instead.
        int progress = videoPlayer.getCurrentPositionWhenPlaying();
        if (videoPlayer.getCurrentState() == 6) {
            progress = videoPlayer.getDuration();
        }
        // The stored high-water mark never shrinks: a previous max of 300000 with a position of
        // 120000 keeps 300000, while a position of 400000 raises it.
        int historyMax = videoPlayer.getLastPlayedProgressMax();
        if (historyMax < progress) {
            historyMax = progress;
        }
        viewModel.savePlayRecord(getApplicationContext(), progress, historyMax);
    }

    /**
     * 播放视频上报
     */
    public final void reportVideoWork(String data) {
        // Used by the retry button of showNetworkErrorDialog. The result goes through the same
        // handler as progress reports, so a new failure shows the dialog again with the raised
        // count.
        viewModel.commitUrl(getApplicationContext(), data, this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        // After verification, the same data is submitted again.
                        reportVideoWork(data);
                    }
                })
                .observe(this, new Observer<Result>() {
                    @Override
                    public void onChanged(@Nullable Result result) {
                        handleProgressResult(result);
                    }
                });
    }

    /**
     * 开始播放
     */
    public final void sendStartReport() {
        LogFacade.createWriter().trace().d(buildDotTag(), "dot_start_" + buildDotSuffix());
        // The start report uses the position the player was told to start from, set by
        // applyPlayRecord in onPrepared, with a play position of 0.
        sendProgressRecord(CommiteProgressType.TYPE_START.ordinal(), (int) videoPlayer.getSeekOnStart(), 0);
        // The heartbeat runs only when the view model reports this video and origin as reportable.
        if (viewModel.isReportable(viewModel.getCourseVideo2(), comeFrom)) {
            LogFacade.createWriter().trace().d(buildDotTag(), "dot_delay_msg_" + buildDotSuffix());
            startPlayerMonitor();
        }
    }

    /**
     * 播放中上报
     */
    public void sendPlayingReport() {
        // Called on each PlayerTimer tick. The tick is logged even when the player is idle, but a
        // report goes out only while it is actually playing.
        LogFacade.createWriter().trace().d(buildDotTag(), "dot_playing_" + buildDotSuffix());
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            LogFacade.createWriter().trace().d(buildDotTag(), "dot_delay_msg_" + buildDotSuffix());
            sendProgressReport(CommiteProgressType.TYPE_PLAYING.ordinal(), 0);
        }
    }

    /**
     * 简化的进度上报
     */
    public final void sendProgressReport(int playType, int playPosition) {
        // Reads the player's current position at call time and sends it as the seek value.
        sendProgressRecord(playType, videoPlayer.getCurrentPositionWhenPlaying(), playPosition);
    }

    /**
     * 拖拽上报
     *
     * @param progress
     */
    public final void sendDragReport(int progress) {
        LogFacade.createWriter().trace().d(buildDotTag(), "dot_drag_" + buildDotSuffix());
        // The dragged-to value goes out as seek, together with the field playPosition, captured
        // when the drag began.
        sendProgressRecord(CommiteProgressType.TYPE_DRAG.ordinal(), progress, playPosition);
    }

    /**
     * 暂停
     */
    public final void sendPauseReport() {
        LogFacade.createWriter().trace().d(buildDotTag(), "dot_pause_" + buildDotSuffix());
        // Sends the current position with the pause type; the heartbeat timer is not stopped here,
        // and sendPlayingReport checks isPlaying on each tick instead.
        sendProgressReport(CommiteProgressType.TYPE_PAUSE.ordinal(), 0);
    }

    /**
     * 恢复
     */
    public final void sendResumeReport() {
        LogFacade.createWriter().trace().d(buildDotTag(), "dot_resume_" + buildDotSuffix());
        // A resume reuses the start type with the current position, then restarts the heartbeat
        // under the same reportable rule as sendStartReport.
        sendProgressReport(CommiteProgressType.TYPE_START.ordinal(), 0);
        CourseVideo courseVideo = viewModel.getCourseVideo2();
        if (viewModel.isReportable(courseVideo, comeFrom)) {
            startPlayerMonitor();
        }
    }

    // ==================== 视频试题流程 ====================

    public boolean testActivityOpen = false;

    /**
     * 打开视频试题
     *
     * @param testItem
     */
    public final void openTestActivity(TestItem testItem) {
        // Only one test page at a time: the flag stays set until onReceiveMessage gets a message
        // back, and finished items are never reopened.
        if (testActivityOpen) {
            return;
        }
        if (testItem.isFinished()) {
            return;
        }
        currentTestItem = testItem;
        testActivityOpen = true;
        Intent testIntent = new Intent(this, CourseVideoWebActivity.class);
        testIntent.putExtra("testItem", testItem);
        startActivity(testIntent);
        // Zero animations make the test page appear over the paused video without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Counts retries taken from the network error dialog; starting at -1 against a limit of 3, the
     * retry button appears for counts -1, 0, 1 and 2, so four retries are allowed.
     */
    public int retryCount = -1;// 请求失败后的重试次数
    public int maxRetryCount = 3;//最大重试次数

    /**
     * 试题结束后，打开下一个试题或继续播放
     */
    public final void playNextTestItem() {
        // The finished item is marked first so the loop below skips it.
        viewModel.markActiveFinished();
        // Stays true unless an unfinished item with a URL is found and opened.
        boolean everyNotOpen = true;
        List<TestItem> testItems = viewModel.getActiveTestItems();
        // Each unfinished item is made current in turn, and the loop stops at the first one with a
        // non-blank URL and opens it; unfinished items without a URL do not stop the loop.
        for (TestItem testItem : testItems) {
            if (testItem == null || testItem.isFinished()) {
                continue;
            }
            viewModel.setCurrentTestItem(testItem);
            if (CommonUtils2.isNotBlank(testItem.getUrl())) {
                everyNotOpen = false;
                openTestActivity(testItem);
                break;
            }
        }
        // 没有需要打开的试题时继续播放
        if (everyNotOpen) {
            // When nothing opens, the active list is reset and playback resumes, with a resume
            // report that also restarts the heartbeat.
            viewModel.resetTestItems();
            videoPlayer.onResumeVideo(false);
            sendResumeReport();
        }
        // Auto-play of the next video is checked only when no test page was opened. It happens
        // only when the video allows auto-play and onAutoComplete armed the flag.
        if (everyNotOpen && courseVideo.getVideoAutoPlay() == 1 && viewModel.isAutoPlay()) {
            playNextVideo();
        }
    }

    // ==================== 页面初始化 ====================

    /**
     * 页面初始化
     */
    public final void setupPage() {
        // initView runs first so the player and picker exist before the video data, whose observer
        // uses them, can arrive.
        initView();
        // This step can call finish; the remaining steps still run.
        loadCoursePlayerData();
        // Tells local listeners that a course player page has opened; no extras are sent.
        sendLocalBroadcast(PlaybackActions.ACTION_COURSE_PLAYER_OPEN, null);
        registerHomeKeyReceiver();
        registerCloseVideoReceiver();
        // Observation of next-video results starts once per page, so every loadNextVideo result
        // reaches setCourseVideo.
        observeNextVideo();
    }

    // ==================== 自动续播 ====================

    /**
     * 订阅下一集视频请求，并实现自动续播逻辑
     */
    public final void observeNextVideo() {
        viewModel.getNextVideoLiveData().observe(this, new Observer<NextPlayerVideo>() {
            @Override
            public void onChanged(@Nullable NextPlayerVideo nextPlayerVideo) {
                // A next-video flag of 1 with a video restarts the setup chain with the new video;
                // any other flag shows the server's message as a toast and keeps the current
                // video.
                if (nextPlayerVideo != null) {
                    // 自动播放下一个视频，重新设置 courseVideo 数据
                    if (nextPlayerVideo.getNextvideo() == 1) {
                        if (nextPlayerVideo.getCourseVideo() != null) {
                            setCourseVideo(nextPlayerVideo.getCourseVideo());
                        }
                    } else {
                        CxToast.makeText(CoursePlayerActivity.this, nextPlayerVideo.getMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * 自动播放下一集
     */
    public final void playNextVideo() {
        // The toast shows before the request; the new video arrives later through
        // observeNextVideo.
        CxToast.makeText(this, getString(R.string.course_player_auto_play_next)).show();
        viewModel.loadNextVideo();
    }

    // ==================== 测试题提交与错误处理 ====================

    /**
     * 提交测试题答案
     *
     * @param testItem
     * @param seletedList
     */
    public final void submitTestAnswer(TestItem testItem, List<String> seletedList) {
        // The wrong answer goes to the view model with the clazz id of the current video; a
        // verification step resubmits the same item and selection.
        viewModel.reportTestError(getApplicationContext(), testItem, seletedList,
                viewModel.getCourseVideo2().getClazzId(), this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        submitTestAnswer(testItem, seletedList);
                    }
                });
    }

    /**
     * 处理做错答案后的弹窗逻辑
     *
     * @param testItem
     */
    public final void handleErrorBack(final TestItem testItem) {
        // 做错题目重置时间
        if (testItem.getErrorBack() == 1) {
            // Only items with errorBack 1 get this dialog; for any other value the method does
            // nothing.
            CustomerDialog goBackDialog = new CustomerDialog(this);
            goBackDialog.setCanceledOnTouchOutside(false);
            goBackDialog.addMessage(getResources().getString(R.string.answer_error_tip));
            goBackDialog.setNeutralButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming rewinds by the item's own errorBackTime through
                    // replayFromErrorBackTime.
                    replayFromErrorBackTime(testItem.getErrorBackTime());
                }
            });
            goBackDialog.show();
        }
    }

    /**
     * 答错后回退一段时间重播该知识内容
     */
    public final void replayFromErrorBackTime(int errorBackTime) {
        // Uses the same test-item walk as playNextTestItem; the rewind is applied only when no
        // further test page opens.
        viewModel.markActiveFinished();
        boolean everyNotOpen = true;
        List<TestItem> testItems = viewModel.getActiveTestItems();
        for (TestItem testItem : testItems) {
            if (testItem == null || testItem.isFinished()) {
                continue;
            }
            viewModel.setCurrentTestItem(testItem);
            if (CommonUtils2.isNotBlank(testItem.getUrl())) {
                everyNotOpen = false;
                openTestActivity(testItem);
                break;
            }
        }
        if (everyNotOpen) {
            viewModel.resetTestItems();
            int currentPosition = videoPlayer.getCurrentPositionWhenPlaying();
            // The time is multiplied by 60 * 1000, e.g. 2 gives 120000.
            final int timeInMillis = errorBackTime * 60 * 1000;
            long startPosition;
            // A rewind past the start clamps to 1. At position 90000 with 120000 to go back, the
            // target is 1; at position 300000 it is 180000.
            if (currentPosition - timeInMillis < 0) {
                startPosition = 1;
            } else {
                startPosition = videoPlayer.getCurrentPositionWhenPlaying() - timeInMillis;
            }
            videoPlayer.seekTo(startPosition);
            // The high-water mark is lowered to the rewind point, so the part after it counts as
            // not yet watched.
            videoPlayer.setLastPlayedProgressMax((int) startPosition);
            videoPlayer.onResumeVideo(true);
            // Clears the quiz overlay before playback resumes.
            videoPlayer.getUpperView().removeAllViews();
            sendResumeReport();
        }
    }

    /**
     * 打开笔记编辑器
     */
    public final void openNoteEditor() {
        // Tags come from the view model; a blank result opens no editor.
        String tags = viewModel.buildIdsJson();
        if (CommonUtils2.isBlank(tags)) {
            return;
        }
        NoteLauncher.launchNoteTagExtension(this, null, 11, viewModel.getCourseVideo2().getObjectid(),
                false, true, true, true, true, tags);
    }

    // ==================== 播放器初始化 ====================

    public final void initView() {
        // The player comes from the layout, and all later setup assumes this view id exists.
        videoPlayer = findViewById(R.id.cvPlayer);
        lineAndClarityView = createLineAndClarityView();
        // Configures the controls in one chain and applies it to the player; the playback and
        // progress listeners passed here are the inner classes that drive reports and tests.
        PlayerOptionsBuilder builder = new PlayerOptionsBuilder();
        builder.withDismissControlTime(4000)
                .withTouchWigetEnable(true)
                .withBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        CoursePlayerActivity.this.onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .withNeedLoadFull(true)
                .withRotateWithSystem(true)
                .withLockLand(false)
                .withShowMoreButton(false)
                .withLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View view, boolean lock) {
                        //锁屏
                    }
                })
                .withShowTranslate(true)
                .withShowReport(false)
                .setShowNoteButton(true)
                .withShowMoreButton(true)
                .withVideoAllCallBack(new VideoPlaybackListener())    //设置监听回调
                .withVideoProgressListener(new ProgressTrackingListener())
                .withClarityChangeListener(clarityChangeListener)   //清晰度切换
                .applyStandard(videoPlayer);
        // The touch and Wi-Fi dialog listeners are set on the player after applyStandard has run.
        videoPlayer.setOnTouchSurfaceListener(touchListener);
        videoPlayer.setWifiDialogClickListener(wifiDialogListener);

        // Gives the player a 650 by 500 aspect ratio.
        videoPlayer.setVideoRatio(650, 500);
        // The back and note buttons are checked for null before setup, while the screenshot button
        // is used without such a check.
        if (videoPlayer.getBackButton() != null) {
            videoPlayer.getBackButton().setFocusable(true);
            videoPlayer.getBackButton().setFocusableInTouchMode(true);
            videoPlayer.getBackButton().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));
        }
        if (videoPlayer.getWriteNoteButton() != null) {
            videoPlayer.getWriteNoteButton().setContentDescription(getResources().getString(R.string.accessibility_write_note_content_description));
            videoPlayer.getWriteNoteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A second tap within 1000 ms is ignored, so the editor is not opened twice.
                    if (CommonUtils2.isClickThrottledFor(1000L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    openNoteEditor();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        videoPlayer.getShotScreenButton().setContentDescription(getResources().getString(R.string.accessibility_shot_image_content_description));
        videoPlayer.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The screenshot arrives in a callback; a null bitmap is dropped silently,
                // otherwise saving waits on the storage permission.
                videoPlayer.takeScreenshot(new ScreenshotCallback() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        if (bitmap != null) {
                            requestScreenshot(bitmap);
                        }
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The more menu gets the report view from createMoreView.
        videoPlayer.setMoreView(createMoreView());
    }

    /**
     * 申请存储权限后保存截图
     */
    public final void requestScreenshot(Bitmap bitmap) {
        // Asks for the external storage write permission on every screenshot, and saveScreenshot
        // handles the result for that permission.
        new PermissionRequester(this).requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(permission -> saveScreenshot(bitmap, permission));
    }

    /**
     * Runs as the subscriber of the permission request; a granted permission saves the bitmap
     * through MediaStoreUtils and shows a confirmation toast, and both refusal branches show the
     * same failure toast.
     */
    private void saveScreenshot(Bitmap bitmap, PermissionResult permission) throws Exception {
        // Without storage permission the toast is shown and the screenshot is not saved.
        if (permission.granted) {
            MediaStoreUtils.saveBitmap(this, bitmap);
            CxToast.makeText(this, getString(R.string.preview_image_save)).show();
        } else if (permission.shouldShowRationale) {
            CxToast.makeText(this, R.string.public_permission_external_storage_failed).show();
        } else {
            CxToast.makeText(this, R.string.public_permission_external_storage_failed).show();
        }
    }

    /**
     * 切换到第一条线路（音频模式切到视频时）
     */
    public final void applyFirstLine() {
        // No parsed video means no lines, so nothing changes.
        CourseVideo courseVideo = viewModel.getCourseVideo2();
        if (courseVideo == null) {
            return;
        }
        // With at least one line, the picker and the fallback positions all go to 0, then the
        // first line plays, in place if the player is active or from scratch otherwise.
        if (CommonUtils2.allCollectionsNotEmpty(courseVideo.getVideoLines())) {
            VideoLineBean bestLine = courseVideo.getVideoLines().get(0);
            lineAndClarityView.setSelectClarityPosition(0);
            lineAndClarityView.setSelectLinePosition(0);
            linePosition = clarityPosition = 0;
            if (videoPlayer.isPaused() || videoPlayer.isPlaying()) {
                videoPlayer.switchClarity(toClarityItem(bestLine));
            } else {
                switchClarity(bestLine);
            }
        }
        // The overlay is cleared in every case, even when no line was available.
        videoPlayer.getUpperView().removeAllViews();
    }

    // ==================== 数据获取与初始化 ====================

    /**
     * 发送本地广播: LocalBroadcastManager
     */
    public void sendLocalBroadcast(String action, Bundle bundle) {
        // Builds an intent with only an action; a non-null bundle goes under "args".
        Intent resetTitle = new Intent();
        resetTitle.setAction(action);
        if (bundle != null) {
            resetTitle.putExtra("args", bundle);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(resetTitle);
    }

    // ==================== VideoPlayer 回调接口定义 ====================

    public OverlayCallback wifiDialogListener = new OverlayCallback() {
        @Override
        public void onConfirm() {
            // Accepting the Wi-Fi prompt counts as a resume and restarts the heartbeat; declining
            // closes the page.
            sendResumeReport();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    /**
     * Surface touch callbacks; only prepare and state changes act, while seek and complete do
     * nothing.
     */
    public PlaybackListener touchListener = new PlaybackListener() {
        @Override
        public void onPrepared() {
            // Captures the position at prepare time as the starting play position for later drag
            // reports.
            playPosition = videoPlayer.getCurrentPositionWhenPlaying();
        }

        @Override
        public void onSeek(long seekPosition) {

        }

        @Override
        public void onPlayStateChanged(boolean interceptable, int seekDelta) {
            if (interceptable) {
                // A negative delta is clamped, e.g. -500 becomes 0, so drag reports never carry a
                // negative value.
                if (seekDelta < 0) {
                    seekDelta = 0;
                }
                sendDragReport(seekDelta);
            }
        }

        @Override
        public void onComplete() {

        }
    };

    // ==================== 生命周期方法 ====================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setBlackNavigationBar(this);
        setContentView(R.layout.layout_course_video_player);
        // The view model must exist before setupPage, since loading page data observes it right
        // away.
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);
        // Null when the launching intent has no such extra.
        webPageId = getIntent().getStringExtra("webPageId");
        setupPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public static void setBlackNavigationBar(Activity context) {
        // The navigation bar colour is set only on API 23 and above; older versions keep their
        // own.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        context.getWindow().setNavigationBarColor(Color.BLACK);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Logged only once a video is known, so the tag carries a real object id.
        if (courseVideo != null) {
            LogFacade.createWriter().trace().d(buildDotTag(), "activity_on_resume_" + buildDotSuffix());
        }
        // Only the "student" origin checks the version, with results going to messageListener, and
        // restarts the heartbeat on return.
        if (StringUtils3.isEqual("student", comeFrom)) {
            VersionChecker.getInstance().checkVersion(messageListener);
            if (videoPlayer != null) {
                startPlayerMonitor();
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerTimer.getInstance().stop(); //停止发送心跳
        LogFacade.createWriter().trace().d(buildDotTag(), "activity_on_pause_" + buildDotSuffix());
        if (videoPlayer != null) {
            // Pausing sends a pause report and stores the play record, so leaving the page keeps
            // the position.
            pauseAndSaveProgress();
        }
    }

    /**
     * 暂停并保存进度
     */
    public final void pauseAndSaveProgress() {
        pausePlayer();
        saveCurrentProgress();
    }

    /**
     * 暂停播放
     */
    public final void pausePlayer() {
        // Every call sends a pause report even if the player was already paused;
        // handleProgressResult checks isPaused first for that reason.
        videoPlayer.onPauseVideo();
        sendPauseReport();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * onStop的处理
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A version result is shown as a blocking dialog that pauses playback and leaves the page on
     * OK.
     */
    public VersionChecker.VersionListener messageListener = new VersionChecker.VersionListener() {
        @Override
        public void onVersionAvailable(String message) {
            // 在当前页面显示返回的信息
            showServerMessageDialog(message);
        }
    };

    @Override
    public void onDestroy() {
        // The face collection singletons and both timers are stopped before super.onDestroy.
        FaceCollectManager.getInstance().destroy();
        FaceCollectManager.getInstance().clearWebPageId();
        CollectTimer.getInstance().stop();
        PlayerTimer.getInstance().stop();
        // The flag set when a local file was prepared is handed to the view model for its
        // temporary file.
        viewModel.decryptTempFile(isEncrypted);
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer.setVideoAllCallBack(null);
        }
        super.onDestroy();
        VersionChecker.getInstance().stopPolling();
        // Each receiver is unregistered only if it was created, and the same way it was
        // registered: the system one through the activity and the local one through
        // LocalBroadcastManager.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        if (closeVideoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeVideoReceiver);
        }
        // Pending runnables are removed and the handler reference is cleared last. Anything that
        // reaches mainHandler afterwards finds null.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        // A page restarted without a parsed video closes instead of showing an empty player.
        if (viewModel.getCourseVideo2() == null) {
            finish();
            NBSAppInstrumentation.activityRestartEndIns();
            return;
        }
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Messages from the test and face pages arrive as a bundle with a JSON string under "value",
     * and its "typeflag" picks the action; the method returns true even when the JSON fails to
     * parse.
     */
    @Override
    public boolean onReceiveMessage(int type, Bundle bundle) {
        if (bundle != null) {
            String msg = bundle.getString("value");
            try {
                // A missing or malformed value throws here, and the whole message is ignored,
                // leaving testActivityOpen unchanged.
                JSONObject json = new JSONObject(msg);
                String typeFlag = json.optString("typeflag");
                // Any parsed message clears the open flag, so another test page can be opened
                // afterwards.
                testActivityOpen = false;
                if ("CXWEB_DATA_CONTINUE_STUDY_VIDEO".equals(typeFlag)) {
                    int isContinue = json.optInt("continue", 0);
                    if (isContinue == 1) { // 继续播放
                        // While face collection is pending, a continue message finishes the
                        // deferred playback setup and does not advance tests this time.
                        if (faceCollectPending) {
                            // 人脸采集定时已开启，先应用播放配置
                            applyVideoCapabilities();
                            faceCollectPending = false;
                        } else {
                            playNextTestItem();
                        }
                    } else { // 关闭播放器
                        finish();
                    }
                } else if ("CXWEB_DATA_COURSE_VIDEO_WORK".equals(typeFlag)) {
                    // 任务上报
                    int isContinue = json.optInt("continue", 0);
                    // Missing keys default to 0, so a message without errorBack continues or
                    // closes based on "continue" alone.
                    int errorBack = json.optInt("errorBack", 0);
                    int errorBackTime = json.optInt("errorBackTime", 0);// 错误返回时间
                    // 试题做错，回退到错误返回时间处进行播放
                    if (errorBack == 1) {
                        // A wrong answer rewinds instead of continuing, whatever "continue" says.
                        replayFromErrorBackTime(errorBackTime);
                    } else {
                        if (isContinue == 1) {  //完成上报后，继续播放
                            playNextTestItem();
                        } else { // 关闭播放器
                            finish();
                        }
                    }
                } else {
                    // Any other type flag is passed to the previous activity with code 14720 and
                    // the original bundle, if that activity is a MessageHost.
                    Activity activity = previousActivity();
                    if (activity instanceof MessageHost) {
                        ((MessageHost) activity).sendMessage(14720, bundle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 应用视频播放配置（拖动、倍速等）
     */
    public final void applyVideoCapabilities() {
        // Nothing happens before a video is set; afterwards this is the step that leads into
        // loading and playing.
        if (courseVideo == null) {
            return;
        }
        // Fast-forward follows the video's flag and speed change follows the view model; loading
        // starts only after both are set.
        videoPlayer.setCanTraceAfter(courseVideo.isFastforward());
        videoPlayer.setCanSpeed(viewModel.hasDoubleSpeed());
        checkNetworkAndLoad();
    }

    /**
     * 加载字幕列表并设置默认字幕
     */
    public final void loadSubtitles() {
        // Requests subtitle data through the view model, and a verification step repeats the
        // request.
        viewModel.loadVideoFile(getApplicationContext(), this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadSubtitles();
                    }
                })
                .observe(this, new Observer<Result>() {
                    @Override
                    public void onChanged(@Nullable Result result) {
                        // A null result or a status other than 1 leaves subtitles unset.
                        if (result == null) {
                            return;
                        }
                        // The same string is set as the default and loaded straight away.
                        if (result.getStatus() == 1 && videoPlayer != null) {
                            videoPlayer.setDefaultSubTitles((String) result.getData());
                            videoPlayer.loadSubtitle(((String) result.getData()));
                        }
                    }
                });
    }

    /**
     * 加载课程信息后，检测网络情况，触发播放
     */
    public final void checkNetworkAndLoad() {
        // Subtitles are requested before the network check, so they are requested whatever its
        // result.
        loadSubtitles();
        boolean isNetworkAvailable = CommonUtils2.isNetworkAvailable(getApplicationContext());
        if (isNetworkAvailable) {
            // The observer is registered before loadPlaySetting starts the request, so the init
            // data result reaches resultObserver.
            viewModel.getResultLiveData().observe(this, resultObserver);
            loadPlaySetting();
        } else {
            // Offline, the dialog is shown and nothing is observed or loaded.
            showNoNetworkDialog();
        }
    }

    private final Observer<Result> resultObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            // Only status 1 moves on to loading the video; anything else ends at the failure
            // dialog.
            if (result == null || result.getStatus() != 1) {
                showLoadTestFailDialog();
            } else {
                loadLocalOrOnlineVideo();
            }
        }
    };

    /**
     * 投屏
     */
    public final void castVideoIfNeeded() {
        ClassCastScreenManager classCastScreenManager = ClassCastScreenManager.getInstance();
        // When the cast manager reports status 1, the video is handed to it and this page closes
        // instead of playing.
        if (classCastScreenManager.getStatus() == 1) {
            String hdVideo = "";
            String sdVideo = "";
            String defVideo = "";
            List<VideoLineBean> lines = viewModel.getCourseVideo2().getVideoLines();
            if (lines != null) {
                // Lines are sorted by resolution: 1 fills defVideo, 2 sdVideo and 3 hdVideo. Other
                // values are skipped, and a later line with the same resolution overwrites an
                // earlier one.
                for (VideoLineBean line : lines) {
                    if (line.getResolution() == 1) {
                        defVideo = line.getLineUrl();
                    } else if (line.getResolution() == 2) {
                        sdVideo = line.getLineUrl();
                    } else if (line.getResolution() == 3) {
                        hdVideo = line.getLineUrl();
                    }
                }
            }
            // The cast opens only with at least one line, using the first line's URL as the main
            // source; the page finishes either way.
            if (lines != null && !lines.isEmpty()) {
                classCastScreenManager.openWebCast(this, lines.get(0).getLineUrl(),
                        hdVideo, sdVideo, defVideo, viewModel.getCourseVideo2().getTitle());
            }
            finish();
        }
    }

    /**
     * 加载本地或在线视频
     */
    public final void loadLocalOrOnlineVideo() {
        // Requires a parsed video in the view model.
        final String objectId = viewModel.getCourseVideo2().getObjectid();
        // A downloaded copy is looked for as "<objectId>.mp4" in the app's external "video"
        // directory, e.g. object id 42 gives video/42.mp4.
        final String videoFilePath = new File(AppDirectories.getExternalFilesSubDirectory(this, "video").getDirectory(),
                objectId + ".mp4").getAbsolutePath();
        final File videoFile = new File(videoFilePath);
        if (videoFile.exists()) {
            // A local file goes through the view model first, and its result map must hold
            // "videoPath" and "isEncrypt".
            viewModel.decryptVideoPath(videoFile.getAbsolutePath())
                    .observe(this, new Observer<Map<String, Object>>() {
                        @Override
                        public void onChanged(@Nullable Map<String, Object> res) {
                            // Local playback hides the clarity label since there are no lines to
                            // choose from.
                            if (videoPlayer.getTvClarity() != null) {
                                videoPlayer.getTvClarity().setVisibility(View.GONE);
                            }
                            String videoPath = (String) res.get("videoPath");
                            // Kept for onDestroy, which passes it back to decryptTempFile.
                            isEncrypted = (boolean) res.get("isEncrypt");
                            String filePath = "file://" + videoPath;
                            videoPlayer.setUp(filePath, false, viewModel.getCourseVideo2().getTitle());
                            videoPlayer.startPlay();
                        }
                    });
        } else {
            if (videoPlayer.getTvClarity() != null) {
                videoPlayer.getTvClarity().setVisibility(View.VISIBLE);
            }
            // Online playback attaches the picker and fills it from the video; the clarity it
            // preselects plays first, and a null clarity leaves the player idle.
            videoPlayer.setClarityView(lineAndClarityView);
            lineAndClarityView.setVideoData(viewModel.getCourseVideo2());
            VideoLineBean current = lineAndClarityView.getCurrentClarity();
            if (current != null) {
                switchClarity(current);
            }
        }
    }

    /**
     * 加载播放设置
     */
    public final void loadPlaySetting() {
        // Starts loading the init data whose result reaches resultObserver; a verification step
        // triggers the same load again.
        viewModel.loadInitData(getApplicationContext(), this,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadPlaySetting();
                    }
                });
    }

    /**
     * 切换清晰度
     *
     * @param lineBean
     */
    public final void switchClarity(VideoLineBean lineBean) {
        // Sets the new URL with the video title, updates and enables the clarity label, then
        // starts playback; onPrepared follows once the player is ready.
        final ClarityItem clarity = toClarityItem(lineBean);
        videoPlayer.switchClarityUrl(clarity, false, viewModel.getCourseVideo2().getTitle());
        videoPlayer.getTvClarity().setText(lineBean.getPx());
        videoPlayer.getTvClarity().setEnabled(true);
        videoPlayer.startPlay();
    }

    /**
     * 页面返回结果交给人脸采集处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, not only REQUEST_FACE_COLLECT, and the face manager
        // decides what to do with it.
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // ==================== ViewModel 回调 ==================== 页面数据设置

    /**
     * CourseViewModel 解析完成后回调的初始化
     */
    public final void setCourseVideo(CourseVideo video) {
        // The auto-play flag is cleared so a flag armed for the previous video does not carry over
        // to this one.
        viewModel.setAutoPlay(false);
        courseVideo = video;
        initLanguageDataSource();
        // Casting can finish the page; face setup still runs afterwards in this call.
        castVideoIfNeeded();
        // Face setup decides when playback may start: at once, alongside a delayed command, or
        // only after the face page reports back.
        setupFaceRecognition();
    }

    /**
     * 人脸识别验证
     */
    public String faceCollectUrl;// 人脸识别验证url
    /**
     * Read from the face config and passed to updateActiveTestItems on every progress tick; -1
     * when the config lacks it.
     */
    public int ignoreFlag; // 忽略标记
    /**
     * Starts at -1, and a value of 1 from the config enables the face collection page.
     */
    public int faceRecEnable = -1;//是否开启人脸识别
    /**
     * Set when the timed face page path is armed; onReceiveMessage clears it after applying the
     * playback settings.
     */
    public boolean faceCollectPending = false; // 人脸采集定时已开启，待应用播放配置
    /**
     * When 1, with face collection on and a URL present, resuming playback opens the face page
     * again.
     */
    public int playAgainCapture; // 重播是否需要人脸验证

    public final void setupFaceRecognition() {
        if (courseVideo == null) return;

        // Three paths follow: a face config JSON, a capture config string, or neither, and only
        // the last goes straight to applyVideoCapabilities.
        if (!CommonUtils2.isBlank(courseVideo.getFaceRecConfig())) {
            // Face Web 逻辑
            try {
                JSONObject parent = new JSONObject(courseVideo.getFaceRecConfig());
                // Missing keys fall back: enable and ignoreFlag to -1, playAgainCapture to 0, the
                // URL to an empty string and internalTime to 0.
                faceRecEnable = parent.optInt("enable", -1);
                ignoreFlag = parent.optInt("ignoreFlag", -1);
                faceCollectUrl = parent.optString("faceCollectUrl");
                playAgainCapture = parent.optInt("playAgainCapture", 0);
                long internalTime = parent.optLong("internalTime");

                // The timed web path needs all three conditions: enable 1, a URL and a positive
                // interval. For example, enable 1 with internalTime 0 falls through to
                // startFaceCollectDelayed.
                if (faceRecEnable == 1 && CommonUtils2.isNotBlank(faceCollectUrl) && internalTime > 0) {
                    // The capture config is emptied so the other collection path does not also run
                    // for this video.
                    courseVideo.setCaptureConfig("");
                    // Playback setup is deferred, and applyVideoCapabilities runs only when a
                    // continue message arrives in onReceiveMessage.
                    faceCollectPending = true;
                    CollectTimer.getInstance().start(internalTime);
                    CollectTimer.getInstance().setCallback(new CollectTimer.CollectCallback() {
                        @Override
                        public void onTick() {
                            // On each tick, the page opens only when the face manager reports a
                            // timeout for the current time, and web collection is then switched
                            // off in the manager.
                            if (FaceCollectManager.getInstance().checkFaceWebTimeout(
                                    System.currentTimeMillis())) {
                                FaceCollectManager.getInstance().setFaceWebEnabled(false);
                                openFaceCollectPage(faceCollectUrl);
                            }
                        }
                    });
                } else {
                    startFaceCollectDelayed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed face config falls back to the capture config path, so playback setup
                // still happens.
                startFaceCollectDelayed();
            }
        } else if (!CommonUtils2.isBlank(courseVideo.getCaptureConfig())) {
            // 统一人脸识别逻辑
            startFaceCollectDelayed();
        } else {
            applyVideoCapabilities();
        }
    }

    public final void openFaceCollectPage(String faceCollectUrl) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(faceCollectUrl);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Opened for a result under REQUEST_FACE_COLLECT, with toolbar type 2.
        startActivityForResult(intent, REQUEST_FACE_COLLECT);
    }

    /**
     * 恢复播放时触发人脸验证
     */
    public final void triggerFaceCollect() {
        // All three conditions must hold to reopen the face page on resume; otherwise the face
        // manager handles the resume capture.
        if (faceRecEnable == 1 && CommonUtils2.isNotBlank(faceCollectUrl)
                && playAgainCapture == 1) {
            openFaceCollectPage(faceCollectUrl);
        } else {
            FaceCollectManager.getInstance().onPlayAgainCapture();
        }
    }

    // ==================== 内部监听器 ====================

    /**
     * 构造 ClarityItem
     *
     * @param clarityBean
     * @return
     */
    public final ClarityItem toClarityItem(VideoLineBean clarityBean) {
        ClarityItem item = new ClarityItem();
        item.setClarityString(clarityBean.getPx());
        item.setUrl(clarityBean.getLineUrl());
        // The resolution becomes the type as a string, e.g. 2 gives "2"; the label and URL are
        // copied as they are.
        item.setType("" + clarityBean.getResolution());
        return item;
    }

    /**
     * 播放进度追踪监听
     */
    public class ProgressTrackingListener extends VideoProgressCallback {
        /**
         * Runs on each progress update and handles three things in turn: the end-of-video face
         * capture, pending test items and periodic play records.
         */
        @Override
        public void onProgress(int totalPercent, int seekPercent, int totalProgress) {
            checkFaceCollectTrigger(seekPercent, totalProgress);

            // The view model returns the items due at this position, given ignoreFlag and the test
            // item last opened.
            List<TestItem> activeItems = viewModel.updateActiveTestItems(seekPercent, ignoreFlag, currentTestItem);
            if (CommonUtils2.allCollectionsNotEmpty(activeItems)) {
                for (final TestItem testItem : activeItems) {
                    // Only the first unfinished item is acted on: the player pauses and the loop
                    // breaks after it, even when it has no URL and is not a QUIZ.
                    if (testItem == null || testItem.isFinished()) {
                        continue;
                    }
                    viewModel.setCurrentTestItem(testItem);
                    pausePlayer();
                    // A QUIZ with a URL opens as a page and one without a URL shows inline in the
                    // overlay; other styles open only when they have a URL.
                    if ("QUIZ".equals(testItem.getStyle())) { //界面内嵌测试题
                        if (CommonUtils2.isNotBlank(testItem.getUrl())) {
                            openTestActivity(testItem);
                        } else {
                            initVideoTestView();
                            videoTestView.setTestData(testItem);
                            videoPlayer.getUpperView().removeAllViews();
                            videoPlayer.setUpperView(videoTestView);
                        }
                    } else {
                        if (CommonUtils2.isNotBlank(testItem.getUrl())) {
                            openTestActivity(testItem);
                        }
                    }
                    break;
                }
            }

            // With the interval at 2000, a record is saved whenever seekPercent moves at least
            // 2000 from the last saved value; e.g. last 10000 and now 12500 saves and stores
            // 12500, and a backward jump of that size also saves.
            if (Math.abs(seekPercent - lastSeekPosition) >= PROGRESS_CHECK_INTERVAL_MS) {
                lastSeekPosition = seekPercent;
                int historyMax = videoPlayer.getLastPlayedProgressMax();
                // Saves seekPercent together with the player's current high-water mark.
                viewModel.savePlayRecord(getApplicationContext(), seekPercent, historyMax);
            }
        }
    }

    public final void initVideoTestView() {
        // Built once and reused; its callbacks clear the overlay and continue, handle wrong
        // answers, or leave the page.
        if (videoTestView == null) {
            videoTestView = new VideoTestView(getApplicationContext());
            videoTestView.setCallBackListener(new VideoTestView.TestCallBack() {
                @Override
                public void onNextQuestion() {
                    videoPlayer.getUpperView().removeAllViews();
                    playNextTestItem();
                }

                @Override
                public void onWrongAnswer(TestItem testItem, List<String> selectedList) {
                    // The rewind dialog comes first, and only "student" pages also submit the
                    // wrong answer.
                    handleErrorBack(testItem);
                    if (!StringUtils3.isEqual("student", comeFrom)) {
                        return;
                    }
                    submitTestAnswer(testItem, selectedList);
                }

                @Override
                public void onBackClick() {
                    onBackPressed();
                }
            });

        }
    }

    // ==================== 人脸识别子功能 ====================

    public boolean faceCollected = false; // 是否已触发结束前抓拍

    /**
     * A non-blank capture config schedules a collection command 1000 ms later on the main handler;
     * in every case playback setup goes on at once through applyVideoCapabilities.
     */
    public final void startFaceCollectDelayed() {
        if (!CommonUtils2.isBlank(courseVideo.getCaptureConfig())) { // 开始人脸识别服务
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // The command reads the page's webPageId and the video's capture config at the
                    // time it runs, not when it was scheduled.
                    FaceCollectManager.getInstance().handleCollectCommand(
                            2, webPageId, 1,
                            CoursePlayerActivity.this, courseVideo.getCaptureConfig());
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        }
        applyVideoCapabilities();
    }

    public final void checkFaceCollectTrigger(int seekPercent, int totalProgress) {
        // Fires once per page, when progress comes within 30000 of the total; e.g. a total of
        // 600000 triggers at 570000 or later.
        if (!faceCollected && seekPercent >= totalProgress - 30000) {
            faceCollected = true;
            FaceCollectManager.getInstance().onEndCaptureReached();
        }
    }

    /**
     * Set from the decryption result for local files and left false for online playback.
     */
    public boolean isEncrypted = false;

    // ==================== VideoPlayer 回调实现 ====================


    public class VideoPlaybackListener extends PlayerActionAdapter {
        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            // Leaving fullscreen reports a pause only if the player is paused at that moment.
            if (videoPlayer.isPaused()) {
                sendPauseReport();
            }
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            sendPauseReport();
            // Stopping also records the time for the face manager's timeout checks.
            FaceCollectManager.getInstance().setLastCheckTime(System.currentTimeMillis());
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            PlayerTimer.getInstance().stop(); //停止发送心跳
            LogFacade.createWriter().trace().d(buildDotTag(), "remove_complete_" + buildDotSuffix());
            // The duration serves as the final position for both the test check and the completion
            // report.
            int total = videoPlayer.getDuration();
            // Stays true unless a test page opens; it decides whether auto-play starts now or
            // after the test.
            boolean lastVideo = true;
            // 播放完成后做一次试题检测
            List<TestItem> activeItems = viewModel.updateActiveTestItems(total, ignoreFlag, currentTestItem);
            // Items due at the end are checked, and the first unfinished one with a URL pauses
            // playback and opens.
            if (CommonUtils2.allCollectionsNotEmpty(activeItems)) {
                for (TestItem testItem : activeItems) {
                    if (testItem == null || testItem.isFinished()) {
                        continue;
                    }
                    viewModel.setCurrentTestItem(testItem);
                    if (CommonUtils2.isNotBlank(testItem.getUrl())) {
                        lastVideo = false;
                        pausePlayer();
                        openTestActivity(testItem);
                        break;
                    }
                }
            }
            // 播放结束时，以视频总时长上报完成进度
            sendProgressRecord(CommiteProgressType.TYPE_COMPLETE.ordinal(), total, 0);
            // The record is saved after the completion report has been sent.
            saveCurrentProgress();

            // 视频自动播放下一个视频
            if (courseVideo.getVideoAutoPlay() == 1) {
                // 没有打开试题时直接播放下一个，否则等试题结束后再播放
                if (lastVideo) {
                    // No test page was opened, so the next video loads at once; otherwise the flag
                    // is armed and playNextTestItem starts it after the test.
                    playNextVideo();
                } else {
                    viewModel.setAutoPlay(true);
                }
            }
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // 播放错误
            PlayerTimer.getInstance().stop(); //停止发送心跳
            LogFacade.createWriter().trace().d(buildDotTag(), "remove_error_" + buildDotSuffix());
            // An empty URL ends handling after the log line.
            if (StringUtils3.isEmpty(url)) return;
            Uri uri = Uri.parse(url);
            // Only network URLs offer the line retry dialog; errors on local file URLs show
            // nothing.
            if (uri.getScheme() != null && (uri.getScheme().equals("http")
                    || uri.getScheme().equals("https"))) {
                showRetryLineDialog();
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {

            // The play record is applied first so the start report carries the restored start
            // position.
            applyPlayRecord();
            sendStartReport();

            // The selection that prepared successfully becomes the fallback for failed switches.
            linePosition = lineAndClarityView.getSelectLinePosition();
            clarityPosition = lineAndClarityView.getSelectClarityPosition();

            // The note and screenshot buttons appear only once something has been prepared.
            if (videoPlayer.getWriteNoteButton() != null) {
                videoPlayer.getWriteNoteButton().setVisibility(View.VISIBLE);
            }
            videoPlayer.getShotScreenButton().setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete(String url, Object... objects) {
            // Completion also sends a pause report.
            sendPauseReport();
        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {
            // Tapping the start thumb reports a start with the current position but does not start
            // the heartbeat.
            sendProgressReport(CommiteProgressType.TYPE_START.ordinal(), 0);
        }

        @Override
        public void onSeekStart(String url, Object... objects) {
            // 拖动开始时记录播放位置
            if (objects != null && objects.length > 0) {
                // The first extra is taken as the position where the drag began.
                playPosition = (int) objects[0];
            }
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {
            //拖动完成后上报拖动进度
            if (objects != null && objects.length > 0) {
                // The first extra is the target value and the second a flag; a drag report goes
                // out only when the flag is true.
                int seekPercent = (int) objects[0];
                boolean seekTo = (boolean) objects[1];
                if (seekTo) {
                    sendDragReport(seekPercent);
                }
            }
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            sendResumeReport();
            // A resume may reopen the face page, as decided by triggerFaceCollect.
            triggerFaceCollect();
        }

        /**
         * Same handling as onClickSeekbar, for fullscreen.
         */
        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            //拖动完成后上报拖动进度
            if (objects != null && objects.length > 0) {
                int seekPercent = (int) objects[0];
                boolean seekTo = (boolean) objects[1];
                if (seekTo) {
                    sendDragReport(seekPercent);
                }
            }
        }

        /**
         * Same handling as onClickResume, for fullscreen.
         */
        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            sendResumeReport();
            triggerFaceCollect();
        }

    }

    /**
     * Runs from onPrepared, since the start position depends on the player's duration.
     */
    public final void applyPlayRecord() {
        // The stored record for this video is looked up, then turned into a maximum seek value and
        // a start position.
        CoursePlayRecord playRecord = viewModel.queryPlayRecord(getApplicationContext());
        // 视频最大拖动进度
        int maxProgress = viewModel.resolveSeekPosition(getApplicationContext(), playRecord);
        // Sets how far the user has watched, which saveCurrentProgress and onProgress build on.
        videoPlayer.setLastPlayedProgressMax(maxProgress);

        long currentProgress = videoPlayer.getDuration();
        // The duration is passed so the start position can be decided against the video's length.
        long startProgress = viewModel.resolveStartPosition(getApplicationContext(), playRecord, currentProgress);

        // Applied as the starting seek, which sendStartReport reads right after.
        videoPlayer.setSeekOnStart(startProgress);
    }


}
