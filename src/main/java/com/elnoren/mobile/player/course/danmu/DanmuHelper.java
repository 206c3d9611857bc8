/*
 * Coordinates course-video danmaku: it binds a DanmakuManager to DanmuParser, loads fetched
 * DanmuData into the parser, puts new danmaku both on screen and on the server, and shows the send
 * bar and the report popup. A process-wide instance from getInstance holds the shared state: the
 * bound manager, the current CourseVideo, the open switch, the login flag and the optional
 * DanmuCallback through which the host supplies the playback position and receives UI events.
 * bindDanmuManager must run before any method that touches danmuManager, and setCourseVideo before
 * sending, since sendToServer does nothing without it; after release the manager must be bound
 * again.
 */
package com.elnoren.mobile.player.course.danmu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.danmu.view.SendDanmuBar;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.videoplayer.danmu.DanmakuManager;
import com.elnoren.videoplayer.danmu.DanmuSetting;
import com.elnoren.videoplayer.danmu.RoundBackgroundDrawer.DanmakuFilter;
import com.gartetor.R;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.IllegalDataException;

public class DanmuHelper implements LifecycleOwner {

    public final DanmuParser parser;
    public LifecycleRegistry lifecycleRegistry;
    public DanmakuManager danmuManager;
    public CourseVideo courseVideo;
    public SendDanmuBar sendDialog;

    /**
     * Created lazily by getInstance; the parser receives the application context rather than the
     * caller's.
     */
    public static volatile DanmuHelper instance;

    public static DanmuHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DanmuHelper(context.getApplicationContext());
        }
        return instance;
    }

    public Handler handler = new Handler();

    /**
     * Gates the post-load parse and seek in loadDanmu; switchDanmu keeps it in step with showing
     * and hiding the layer.
     */
    public boolean danmuOpen;
    /**
     * Set after the first successful real-name check so later sends go straight to sendToServer;
     * release does not reset it.
     */
    public boolean loggedIn = false;

    public DanmuRepository repository;

    public DanmuCallback callback;
    public ScaleAnimation reportAnimation;
    public VideoReportView reportView;
    private BaseDanmaku reportDanmaku;

    /**
     * Marks the lifecycle RESUMED at once; release moves it to DESTROYED.
     */
    public DanmuHelper(Context context) {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        repository = new DanmuRepository();
        parser = new DanmuParser(context);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return null;
    }

    /**
     * Puts a just-sent danmaku on screen before the server answers. The tag under key 1 carries
     * the sender uid, which showReportView compares with the current account so a user cannot
     * report their own item. time is the player position in milliseconds, and danmuManager must
     * already be bound.
     */
    public final void appendLocalDanmu(CharSequence content, long time, final String personId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);
        BaseDanmaku danmu = danmuManager.createTimedDanmaku(builder, -1L);
        DanmakuTagModel tagModel = new DanmakuTagModel();
        tagModel.setMessage(builder);
        tagModel.setSendUid(personId);
        danmu.setTag(1, tagModel);
        danmu.setTime(time);
        danmuManager.addDanmaku(danmu);
    }


    /**
     * Runs the real-name check from the application object; the message is sent only from
     * onSuccess, which also records the login so the check is skipped next time.
     */
    public final void sendAfterLogin(final CharSequence content, final long time, final String personId) {
        RealNameHelper.checkCertifyWithNotice(AppLifecycleManager.getInstance().getApplication(), new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                loggedIn = true;
                sendToServer(content, time, personId);
            }
        });
    }

    /**
     * onReportHidden fires only when a showing dialog is actually dismissed, so repeated calls
     * notify at most once.
     */
    public void hideSendDialog() {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
            if (callback != null) {
                callback.onReportHidden();
            }
        }
    }

    /**
     * Handles a tap on danmaku: only the last item of the tapped set is considered, and only if
     * its tag under key 1 is a DanmakuTagModel. Returns true when the popup is shown, which
     * consumes the click; untagged items and the user's own danmaku return false.
     */
    public final boolean showReportView(Context context, final IDanmakus danmakus) {
        final BaseDanmaku last = danmakus.last();
        if (last != null) {
            Object tag = last.getTag(1);
            if (tag instanceof DanmakuTagModel) {
                DanmakuTagModel tagModel = (DanmakuTagModel) tag;
                Account account = AccountManager.getInstance().getAccount();
                if (StringUtils3.isEqual(account.getUid(), String.valueOf(tagModel.getSendUid()))) {
                    return false;
                }
                // The popup and its animation are built once and reused, so the top margin, the
                // tapped danmaku's bottom plus 50 dp, is fixed from the first tap. The view is not
                // added to a layout here; the callback receives it through onReportShown.
                if (reportView == null) {
                    reportView = new VideoReportView(context);
                    android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.setMargins(0, (int) ((int) last.getBottom() + DimensionUtils.dpToPx(context, 50.0F)), 0, 0);
                    reportView.setLayoutParams(lp);
                    reportView.setOnReportListener(new VideoReportView.OnReportListener() {
                        @Override
                        public void onReport() {
                            if (callback != null) {
                                callback.onReportDanmu(reportDanmaku);
                            }
                            reportView.setVisibility(View.GONE);
                        }
                    });
                    // Scales from 0 to 1 around the view's centre over 500 ms, replayed on every
                    // show by startAnimation.
                    reportAnimation = new ScaleAnimation(0, 1, 0, 1,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    reportAnimation.setDuration(500);
                    reportView.setAnimation(reportAnimation);
                }
                // Updated before each show, so the reused listener reports the item from the
                // latest tap.
                reportDanmaku = last;
                reportView.setContent(last.text.toString());
                reportView.setVisibility(View.VISIBLE);
                reportView.startAnimation(reportAnimation);
                if (callback != null) {
                    callback.onReportShown(reportView);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 绑定弹幕管理器，设置解析器与点击监听
     */
    public void bindDanmuManager(final Context context, DanmakuManager manager, DanmakuFilter listener) {
        this.danmuManager = manager;
        // The manager is prepared with this helper's parser, so data loaded by loadDanmu is what
        // the manager renders.
        DanmuSetting setting = new DanmuSetting();
        setting.setParser(parser);
        setting.setMaxLine(4);
        setting.setSeekPosition(-1);
        setting.setFilter(listener);
        danmuManager.prepare(context, setting);
        danmuManager.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {


            // Remembers whether this listener opened the popup, so a tap on empty view area hides
            // it once.
            public boolean reportShown = false;

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                return false;
            }

            @Override
            public boolean onViewClick(IDanmakuView view) {
                if (reportShown) {
                    reportView.setVisibility(View.GONE);
                    reportShown = false;
                }
                return false;
            }

            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                // The flag is set only when showReportView returns true.
                boolean shown = showReportView(context, danmakus);
                if (shown) {
                    reportShown = true;
                }
                return shown;
            }
        });
    }

    public boolean isDanmuOpen() {
        return danmuOpen;
    }

    /**
     * 加载弹幕
     */
    public void loadDanmu(final List<DanmuData> danmuList) {
        // A null list is ignored and leaves the parser's current data untouched.
        if (danmuList == null) {
            return;
        }
        // Conversion and loading run as background work; the result reaches the parser in
        // onComplete.
        JobFactory.createRetryJob().submit(new BackgroundWork<IDataSource<?>>() {
            @Override
            public IDataSource<?> doInBackground() {
                List<DanmakuModel> models = new ArrayList<>();
                for (DanmuData danmu : danmuList) {
                    DanmakuModel danmakuModel = new DanmakuModel();
                    // timeline is in seconds while the engine uses milliseconds: 12 becomes 12000.
                    danmakuModel.setTime(danmu.getTimeline() * 1000L);
                    danmakuModel.setMessage(danmu.getContent());
                    danmakuModel.setMessageId(danmu.getId());
                    danmakuModel.setSendUid(danmu.getCreateUserId());
                    models.add(danmakuModel);
                }
                // DanmuParser reads the keys time, message, messageId and sendUid from each
                // object, so the model's serialized field names must match them.
                String json = JsonUtils.toJson(models);

                // getBytes uses the platform default charset.
                BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));

                ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
                try {
                    // Malformed data is rethrown unchecked, which fails the background work
                    // instead of returning a data source.
                    loader.load(in);
                } catch (IllegalDataException e) {
                    throw new RuntimeException(e);
                }
                return loader.getDataSource();
            }
        }).enqueue(new TaskCallback<IDataSource<?>>() {
            @Override
            public void onComplete(IDataSource<?> iDataSource) {
                // The data source is always stored in the parser, but it is parsed and shown only
                // when a callback exists, danmaku are switched on, the callback allows sending and
                // the view is prepared; otherwise the data just stays loaded in the parser.
                parser.load(iDataSource);
                if (callback != null && danmuOpen) {
                    final long seekPosition = callback.getCurrentPosition();
                    LogFacade.createWriter().d("xxxxxx", "sendDamu:" + seekPosition);
                    if (callback.canSend()) {
                        if (danmuManager.getDanmakuView().isPrepared()) {
                            parser.parse();
                            // Seeking to the player's current position lines the newly parsed
                            // items up with playback.
                            danmuManager.seekTo(seekPosition);
                        }
                        LogFacade.createWriter().d("xxxxxx", "showDamu:" + seekPosition);
                    }
                }
            }

            @Override
            public void onError(Throwable tr) {
            }
        });
    }

    /**
     * The manager is released and cleared, so bindDanmuManager must be called again before further
     * use; loggedIn, courseVideo and callback stay set.
     */
    public void release() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        if (danmuManager != null) {
            danmuManager.release();
            danmuManager = null;
        }
        if (parser != null) {
            parser.release();
        }
        sendDialog = null;
    }

    /**
     * 发送弹幕
     */
    public void sendDanmu(long time, String message, String personId) {
        // Entry point for sends from the send bar; time is the player position in milliseconds,
        // and a negative value such as -1 is sent as 0.
        send(message, time < 0 ? 0 : time, personId);
    }


    public void send(CharSequence content, long time, String personId) {
        if (loggedIn) {
            sendToServer(content, time, personId);
        } else {
            sendAfterLogin(content, time, personId);
        }
    }

    /**
     * Synchronized so concurrent sends run one at a time. The local copy is added before the
     * request, so it appears immediately whatever the request's outcome.
     */
    public synchronized void sendToServer(final CharSequence content, final long time, final String personId) {
        if (courseVideo != null) {
            appendLocalDanmu(content, time, personId);
            // Integer division truncates: 65500 ms becomes "65".
            long t = time / 1000L;// 转为秒
            String timeline = "" + t;
            repository.sendDanmu(courseVideo.getCourseId(), courseVideo.getClazzId(), courseVideo.getMid(),
                    content.toString(), timeline).observeForever(new Observer<Resource2<SimpleData>>() {
                @Override
                public void onChanged(Resource2<SimpleData> simpleDataApiResponse) {
                }
            });
        }
    }

    public void setCourseVideo(CourseVideo courseVideo) {
        this.courseVideo = courseVideo;
    }

    public void setDanmuOpen(boolean danmuOpen) {
        this.danmuOpen = danmuOpen;
    }

    /**
     * Requires a bound manager. Turning danmaku off also closes the send bar if it is showing.
     */
    public void switchDanmu(boolean switchState) {
        setDanmuOpen(switchState);
        if (switchState) {
            // Danmakus are shown again unless the send dialog is open.
            if (sendDialog == null || !sendDialog.isShowing()) {
                danmuManager.show();
            }
        } else {
            if (sendDialog != null && sendDialog.isShowing()) {
                sendDialog.dismiss();
            }
            danmuManager.hide();
        }
    }

    public void setCallback(DanmuCallback danmuCallBack) {
        this.callback = danmuCallBack;
    }

    /**
     * Shows the layer before seeking, so a seek also reveals danmaku hidden by switchDanmu(false),
     * regardless of danmuOpen.
     */
    public void seekDanmu(long time) {
        danmuManager.show();
        danmuManager.seekTo(time);
    }

    /**
     * The send bar and its listener are created on the first call only, so later calls reuse the
     * first call's context and personId.
     */
    public void showSendDialog(Context context, final String personId) {
        final Context context1 = context;
        if (sendDialog == null) {
            sendDialog = new SendDanmuBar(context, R.style.myNoteDialogEp);
            sendDialog.setListener(new SendDanmuBar.SendDanmuListener() {
                @Override
                public void onSend(String msg, boolean isBigSmile) {
                    if (CommonUtils2.isBlank(msg)) {
                        return;
                    }
                    // Falls back to 0 when no callback supplies the player position.
                    long time = 0;
                    if (callback != null) {
                        time = callback.getCurrentPosition();
                    }
                    sendDanmu(time, msg, personId);
                    if (callback != null) {
                        callback.onReportHidden();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the bar finishes the Activity only when the dialog was first
                    // created with one.
                    if (context1 instanceof Activity) {
                        ((Activity) context1).finish();
                    }
                }
            });
        }
        // onSendShown fires on every show, including reuse of the existing bar.
        sendDialog.show();
        if (callback != null) {
            callback.onSendShown();
        }
    }

    /**
     * Implemented by the host: getCurrentPosition supplies the playback time in milliseconds used
     * for sending and seeking, canSend gates showing loaded danmaku, and the remaining methods
     * report send-bar and report-popup visibility. onReportDanmu receives the item the user chose
     * to report.
     */
    public interface DanmuCallback {
        void onDanmuSwitched(boolean openDanmu);

        boolean canSend();

        void onSendShown();

        long getCurrentPosition();

        void onReportHidden();

        void onReportShown(VideoReportView report);

        void onReportDanmu(BaseDanmaku danmakus);
    }

}
