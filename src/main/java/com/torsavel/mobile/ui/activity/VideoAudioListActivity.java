/*
 * Lists the phone's local videos and audio files and sends a chosen file to a found device for
 * playback. onCreate wires up three sticky lists and checks storage permission. A granted
 * permission starts a scan into videoMovieMap or audioMovieMap, and the scan-finished message
 * (4398) in dispatchMessage calls loadList to build the rows for the current tab and mode.
 * Clicking an item fills the shared DeviceManager.pinCodeStore with that file's details. It then
 * either reopens the play screen or, once the overlay check returns 0, runs startServerAndPlay,
 * which serves the file and sends the play command. Each adapter is built once, so later loadList
 * calls only change which list is visible.
 */
package com.torsavel.mobile.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.component.view.sticky.StickyListView;
import com.torsavel.mobile.utils.AndroidUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.MediaUtils;
import com.torsavel.mobile.utils.PinyinHelper;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.ui.media.AudioListAdapter;
import app.ui.media.VideoListAdapter;
import model.AudioListItem;
import model.MediaFolder;
import app.model.PinCodeStore;
import model.VideoListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

@NBSInstrumented
public class VideoAudioListActivity extends BaseActivity implements VideoListAdapter.VideoItemListener, AudioListAdapter.AudioItemListener, View.OnClickListener {
    public static final String TAG = VideoAudioListActivity.class.getSimpleName();
    /**
     * Requested together with request code 1. onRequestPermissionsResult reads only
     * grantResults[0], which belongs to the first entry here, while checkStoragePermission tests
     * the second.
     */
    public static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public ImageView backImageView;
    public TextView videoTabView;
    public TextView audioTabView;
    public ImageView patternImageView;
    public LinearLayout documentListEmptyView;
    public LinearLayout listEmptyView;
    public TextView listRetryView;
    public TextView emptyFileHintView;
    public TextView tipsView;
    public StickyListView chartListView;
    public StickyListView videoListView;
    public StickyListView audioListView;

    /**
     * Row lists behind the three adapters. Section header rows and media rows are mixed in the
     * same list, with the header added first.
     */
    public List<VideoListItem> chartItems = new ArrayList<VideoListItem>();
    public List<VideoListItem> videoListItems = new ArrayList<VideoListItem>();
    public List<AudioListItem> audioListItems = new ArrayList<AudioListItem>();

    /**
     * Stays null until loadList first builds it. A non-null adapter makes loadList skip rebuilding
     * and only switch visibility.
     */
    public VideoListAdapter videoChartAdapter;
    public VideoListAdapter videoListAdapter;
    public AudioListAdapter audioListAdapter;
    public SimpleDateFormat dateFormat;

    /**
     * Holds R.string.media_video or R.string.media_audio and acts as the current-tab flag that
     * scans, empty checks and reloads branch on.
     */
    public int mediaTypeResId;
    /**
     * Drawable id that also serves as the video mode flag: bg_video_list means the chart list
     * (loadList 0) is showing, and bg_video_chart means the plain list (loadList 1).
     */
    public int chartModeResId;
    /**
     * Folders keyed by title. currentFilterTitle picks the folder that updateEmptyState and
     * loadList read, so an entry under that title must exist before they run.
     */
    public LinkedHashMap<String, MediaFolder> videoMovieMap = new LinkedHashMap<String, MediaFolder>();
    public LinkedHashMap<String, MediaFolder> audioMovieMap = new LinkedHashMap<String, MediaFolder>();
    public String currentFilterTitle;
    public boolean hasStoragePermission;
    public PinyinHelper pinyinHelper;
    /**
     * Used as a set of section titles already emitted during the current list build. It is cleared
     * at the start of each build, so headers are never repeated within one list.
     */
    public LinkedHashMap<String, String> addedSectionHeaders = new LinkedHashMap<String, String>();
    /**
     * 0 lets playback start. Any other value sends the user to the overlay settings screen.
     */
    public int overlayPermissionState = 0;
    public Handler handler = null;
    /**
     * Debounce timestamps: item clicks must be 500 ms apart, playback requests 2000 ms apart, and
     * startServerAndPlay calls 1000 ms apart.
     */
    public long lastDialogClickTime = 0L;
    public long currentDialogClickTime = 0L;
    public long lastItemClickTime = 0L;
    public long currentItemClickTime = 0L;
    public long lastStartTime = 0L;
    public long currentStartTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_list);
        // Day headers are built by comparing formatted strings, so two times on the same local day
        // produce the same header text.
        dateFormat = new SimpleDateFormat(getText(R.string.data_format_ymd).toString());
        // Every date header is formatted in the device's time zone.
        dateFormat.setTimeZone(TimeZone.getDefault());
        pinyinHelper = PinyinHelper.getInstance();

        backImageView = (ImageView) findViewById(R.id.back_imageView);
        videoTabView = (TextView) findViewById(R.id.title_video_textView);
        audioTabView = (TextView) findViewById(R.id.title_audio_textView);
        patternImageView = (ImageView) findViewById(R.id.pattern_ImageView);
        tipsView = (TextView) findViewById(R.id.tv_video_tips);
        tipsView.setVisibility(View.GONE);
        documentListEmptyView = (LinearLayout) findViewById(R.id.document_list_empty_view);
        listEmptyView = (LinearLayout) findViewById(R.id.list_empty_view);
        listRetryView = (TextView) findViewById(R.id.list_retry);
        emptyFileHintView = (TextView) findViewById(R.id.empty_file_hint_view);
        listRetryView.setOnClickListener(new VideoAudioListClickListener(this));
        chartListView = (StickyListView) findViewById(R.id.sticky_listview_video_chart);
        videoListView = (StickyListView) findViewById(R.id.sticky_listview_video_list);
        audioListView = (StickyListView) findViewById(R.id.sticky_listview_audio_list);

        backImageView.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        videoTabView.setOnClickListener(this);
        audioTabView.setOnClickListener(this);
        patternImageView.setOnClickListener(this);

        // Starts on the video tab in chart mode, filtered to the folder titled by
        // R.string.video_all.
        mediaTypeResId = R.string.media_video;
        chartModeResId = R.drawable.bg_video_list;
        currentFilterTitle = getText(R.string.video_all).toString();
        documentListEmptyView.setVisibility(View.GONE);
        chartListView.setShadowVisible(false);
        videoListView.setShadowVisible(false);
        audioListView.setShadowVisible(false);
        chartListView.setFastScrollAlwaysVisible(false);
        videoListView.setFastScrollAlwaysVisible(false);
        // Only the audio list keeps its fast-scroll handle visible, matching its letter sections.
        audioListView.setFastScrollAlwaysVisible(true);
        chartListView.setVisibility(View.VISIBLE);
        videoListView.setVisibility(View.GONE);
        audioListView.setVisibility(View.GONE);

        // Runs last, after every view is bound, because a granted permission immediately starts a
        // media scan whose result updates these views.
        checkStoragePermission();
    }
    @Override
    public void initViews() {
        // Handler from BaseActivity. onActivityResult uses it for the delayed overlay re-check and
        // skips that step when it is null.
        handler = getHandler();
    }
    // Shows the empty view when permission is missing or the current folder has no media
    public final boolean updateEmptyState() {
        if (!hasStoragePermission) {
            chartListView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
            audioListView.setVisibility(View.GONE);
            documentListEmptyView.setVisibility(View.VISIBLE);
            listRetryView.setVisibility(View.VISIBLE);
            listEmptyView.setVisibility(View.GONE);
            return false;
        } else if (mediaTypeResId == R.string.media_video && videoMovieMap.get(currentFilterTitle).count == 0) {
            chartListView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
            audioListView.setVisibility(View.GONE);
            documentListEmptyView.setVisibility(View.VISIBLE);
            listRetryView.setVisibility(View.GONE);
            listEmptyView.setVisibility(View.VISIBLE);
            emptyFileHintView.setText(R.string.media_novideo);
            return false;
        } else if (mediaTypeResId == R.string.media_audio && audioMovieMap.get(currentFilterTitle).count == 0) {
            chartListView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
            audioListView.setVisibility(View.GONE);
            documentListEmptyView.setVisibility(View.VISIBLE);
            listRetryView.setVisibility(View.GONE);
            listEmptyView.setVisibility(View.VISIBLE);
            emptyFileHintView.setText(R.string.media_noaudio);
            return false;
        }
        documentListEmptyView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These values come from the shared store that onVideoItemClick and onAudioItemClick fill
        // in.
        int tipsResId = DeviceManager.pinCodeStore.tipsResId;
        String movieName = DeviceManager.pinCodeStore.movieName;
        // Show the "now playing" tip only while something is playing
        if (AppStatusManager.isPlayingAny() || AppStatusManager.isPlayedAny()) {
            if (tipsView == null) return;

            tipsView.setVisibility(View.VISIBLE);
            // The tip needs both a format resource and a name to fill it. Without them the view
            // shown just above is hidden again.
            if (tipsResId != 0 && movieName != null) {
                tipsView.setText(String.format(getText(tipsResId).toString(), movieName));
            } else {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            // The store is reset before the null check on tipsView, so it is cleared even when the
            // view is missing.
            DeviceManager.pinCodeStore.reset();
            if (tipsView == null) return;
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logMessageWithCaller("requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        switch (requestCode) {
            // 1001 is the request code used by openOverlayPermissionSettings, so this runs on
            // return from the overlay settings screen.
            case 1001:
                // Checked once right away to choose the delay. If it is already 0, the runnable
                // runs with no delay; otherwise it re-checks after 500 ms, giving the setting time
                // to apply before deciding again.
                overlayPermissionState = DeviceManager.checkFloatPermission();
                LogHelper.logErrorFormat("before f_permission=" + overlayPermissionState);
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            overlayPermissionState = DeviceManager.checkFloatPermission();
                            LogHelper.logErrorFormat("after f_permission=" + overlayPermissionState);
                            if (overlayPermissionState == 0) {
                                startServerAndPlay();
                            } else {
                                // When permission is still not 0, nothing is played and message
                                // 4110 is broadcast to all handlers instead.
                                HandlerManager.getInstance().broadcastEmptyMessage(4110);
                            }
                        }
                    }, overlayPermissionState != 0 ? 500 : 0L);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.back_imageView) {
            finish();
        } else if (id == R.id.tv_video_tips) {
            openPlayVideoActivity();
        } else if (id == R.id.title_video_textView) {
            // Switching tabs resets the filter to the "all" folder for that type. If the adapter
            // for the chosen mode already exists, its earlier rows are shown unchanged.
            currentFilterTitle = getText(R.string.video_all).toString();
            mediaTypeResId = R.string.media_video;
            videoTabView.setTextColor(getResources().getColor(R.color.bg_top));
            audioTabView.setTextColor(getResources().getColor(R.color.white));
            videoTabView.setBackgroundResource(R.drawable.bg_video_press);
            audioTabView.setBackgroundResource(R.drawable.bg_audio_normal);
            patternImageView.setVisibility(View.VISIBLE);

            // chartModeResId chooses between chart mode (0) and list mode (1).
            if (chartModeResId == R.drawable.bg_video_list) {
                loadList(0);
            } else {
                loadList(1);
            }
        } else if (id == R.id.title_audio_textView) {
            currentFilterTitle = getText(R.string.audio_all).toString();
            mediaTypeResId = R.string.media_audio;
            videoTabView.setTextColor(getResources().getColor(R.color.white));
            audioTabView.setTextColor(getResources().getColor(R.color.bg_top));
            videoTabView.setBackgroundResource(R.drawable.bg_video_normal);
            audioTabView.setBackgroundResource(R.drawable.bg_audio_press);
            patternImageView.setVisibility(View.GONE);

            // An empty audio map means audio has not been scanned yet, so the permission check
            // starts the scan for the audio tab. The list is then built when the scan-finished
            // message arrives.
            if (audioMovieMap.size() <= 0) {
                checkStoragePermission();
            } else {
                loadList(2);
            }
        } else if (id == R.id.pattern_ImageView) {
            // Toggles the mode, then the icon is set to the new chartModeResId. For example, from
            // bg_video_list the mode becomes bg_video_chart and the plain list (1) is shown.
            if (chartModeResId == R.drawable.bg_video_list) {
                chartModeResId = R.drawable.bg_video_chart;
                loadList(1);
            } else {
                chartModeResId = R.drawable.bg_video_list;
                loadList(0);
            }
            patternImageView.setImageResource(chartModeResId);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.logMessageWithCaller("requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        // Only request code 1 from checkStoragePermission is handled here.
        if (requestCode != 1) return;

        // Grant is judged by the first result alone. With PERMISSIONS in its current order, that
        // is READ_EXTERNAL_STORAGE.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogHelper.logErrorFormat("\u83b7\u5f97\u6743\u9650\uff0c\u7ee7\u7eed\u5bf9\u5e94\u7684\u64cd\u4f5c");
            hasStoragePermission = true;
            if (mediaTypeResId == R.string.media_video) {
                MediaUtils.reloadVideos(this, videoMovieMap);
            } else if (mediaTypeResId == R.string.media_audio) {
                MediaUtils.loadVideos(this, audioMovieMap);
            }
        } else {
            LogHelper.logErrorFormat("\u672a\u80fd\u83b7\u5f97\u6743\u9650\uff0c\u53d6\u6d88\u8be5\u64cd\u4f5c\u4f46\u4e0d\u8981\u8ba9\u5e94\u7528\u9000\u51fa");
            hasStoragePermission = false;
            // Denial goes through message 4399, which shows a toast and the empty view with its
            // retry button.
            sendEmptyMessage(4399);
        }
    }

    @Override
    public void dispatchMessage(Message msg, int msgWhat) {
        super.dispatchMessage(msg, msgWhat);
        // stopped comes from BaseActivity. Messages that arrive after the activity stops are
        // dropped here.
        if (stopped) return;
        switch (msgWhat) {
            case 4210:
                PinCodeStore pinCodeStore = DeviceManager.pinCodeStore;
                // Plays using the type and name that the click handlers stored earlier.
                playMovie(pinCodeStore.movieType, pinCodeStore.movieName);
                break;
            case 4211:
                showToastRes(R.string.pincode_input_error);
                break;
            case 4098:    // request timed out
                hideDialog();
                WebServerManager.getInstance().stopFileServer(TAG + " case What.REQUEST_TIMEOUT");
                showToastRes(R.string.request_timeout);
                // notify may only be called while holding the object's monitor. Setting the value
                // to 1 first lets the thread waiting on LockedFlag see why it woke.
                synchronized (LockedFlag.getInstance()) {
                    LogHelper.logError(TAG, TAG + " handleMessages() case What.REQUEST_TIMEOUT", null);
                    LockedFlag.getInstance().setValue(1);
                    LockedFlag.getInstance().notify();
                }
                break;
            case 4398:    // media scan finished
                hideDialog();
                if (mediaTypeResId == R.string.media_video) {
                    // After a scan, the video tab always shows the chart (0), whatever
                    // chartModeResId holds.
                    loadList(0);
                } else if (mediaTypeResId == R.string.media_audio) {
                    loadList(2);
                }
                break;
            case 4397:    // media scan in progress
                showProgressDialog(R.string.videos_scanning);
                break;
            case 4399:    // storage permission denied
                showToastRes(R.string.haveno_permission);
                hideDialog();
                chartListView.setVisibility(View.GONE);
                // With hasStoragePermission false, this shows the retry layout.
                updateEmptyState();
                break;
            case 4298:    // playback stopped
                hideDialog();
                DeviceManager.pinCodeStore.reset();
                if (tipsView != null) {
                    tipsView.setVisibility(View.GONE);
                }
                // Same handshake as the timeout case, but it wakes a thread waiting on
                // LockedCounter.
                synchronized (LockedCounter.getInstance()) {
                    LogHelper.logError(TAG, TAG + " handleMessages() case What.STOP_MOVIE", null);
                    LockedCounter.getInstance().setValue(1);
                    LockedCounter.getInstance().notify();
                }
                break;
            case 4297:
                hideDialog();
                openPlayVideoActivity();
                break;
            default:
                break;
        }
    }

    // 0: video chart, 1: video list, 2: audio list
    public final void loadList(int listId) {
        // Also stops the build when the selected folder is empty, so the loops below run only for
        // count > 0.
        if (!updateEmptyState()) return;

        if (listId == 0) {
            chartListView.setVisibility(View.VISIBLE);
            videoListView.setVisibility(View.GONE);
            audioListView.setVisibility(View.GONE);
            // Built only once. Later calls just make this list visible and keep the rows from the
            // first build.
            if (videoChartAdapter != null) {
                return;
            }
            addedSectionHeaders.clear();
            // count bounds the loop, and videos is read by index up to count - 1.
            int folderElementSize = videoMovieMap.get(currentFilterTitle).count;
            VideoListItem st = null;
            int factor = 0;
            for (int index = 0; index < folderElementSize; index++) {
                MediaFolder.VideoEntry item = videoMovieMap.get(currentFilterTitle).videos.get(index);

                String timeDate = dateFormat.format(item.time);
                String currentDate = dateFormat.format(System.currentTimeMillis());
                // "Yesterday" is now minus 86,400,000 ms, formatted in the device's time zone. So
                // "today" and "yesterday" follow the device's local days.
                String yesterdayDate = dateFormat.format(System.currentTimeMillis() - 24 * 3600000);
                if (timeDate.equals(currentDate)) {
                    timeDate = getText(R.string.data_format_today).toString();
                } else if (timeDate.equals(yesterdayDate)) {
                    timeDate = getText(R.string.data_format_yestoday).toString();
                }

                // A new day header resets factor to 0, so each day's first video starts a fresh
                // row.
                if (!addedSectionHeaders.containsKey(timeDate)) {
                    addedSectionHeaders.put(timeDate, timeDate);
                    chartItems.add(new VideoListItem(1, timeDate));
                    factor = 0;
                }

                // Two videos share one chart row
                if (factor % 2 == 0) {
                    // Example for a day with three videos: factor 0 opens row A in slot 1, factor
                    // 1 puts the second video in slot 2 of row A, and factor 2 opens row B in slot
                    // 1. st always points at the last opened row.
                    factor++;
                    st = new VideoListItem(0, null);
                    st.addEntry(item, item.duration, factor);
                    chartItems.add(st);
                } else if (factor % 2 == 1) {
                    factor++;
                    st.addEntry(item, item.duration, factor);
                }
            }

            videoChartAdapter = new VideoListAdapter(this, chartItems, R.layout.item_video_chart);
            videoChartAdapter.setDisplayMode(0);
            videoChartAdapter.setOnItemListener(this);
            chartListView.setAdapter(videoChartAdapter);
        } else if (listId == 1) {
            chartListView.setVisibility(View.GONE);
            videoListView.setVisibility(View.VISIBLE);
            audioListView.setVisibility(View.GONE);
            if (videoListAdapter != null) {
                return;
            }
            addedSectionHeaders.clear();
            int videoListSize = videoMovieMap.get(currentFilterTitle).count;
            for (int index = 0; index < videoListSize; index++) {
                MediaFolder.VideoEntry item = videoMovieMap.get(currentFilterTitle).videos.get(index);

                String timeDate = dateFormat.format(item.time);
                String currentDate = dateFormat.format(System.currentTimeMillis());
                String yesterdayDate = dateFormat.format(System.currentTimeMillis() - 24 * 3600000);
                // sectionTitle carries the "today"/"yesterday" label, while timeDate keeps the raw
                // date for comparing with the next video below.
                String sectionTitle = timeDate;
                if (timeDate.equals(currentDate)) {
                    sectionTitle = getText(R.string.data_format_today).toString();
                } else if (timeDate.equals(yesterdayDate)) {
                    sectionTitle = getText(R.string.data_format_yestoday).toString();
                }
                if (!addedSectionHeaders.containsKey(sectionTitle)) {
                    addedSectionHeaders.put(sectionTitle, sectionTitle);
                    videoListItems.add(new VideoListItem(1, sectionTitle));
                }

                // The last item of a day section is flagged with 1
                VideoListItem videoListItem = null;
                // Example with dates A, A, B: the first A gets flag 0 because the next video is
                // also A, the second A gets 1 because the next is B, and B gets 1 because it is
                // last. Flags mark section ends only when videos are ordered by date.
                if (index == videoListSize - 1) {
                    videoListItem = new VideoListItem(0, null);
                    videoListItem.addEntry(item, item.duration, 1);
                } else {
                    MediaFolder.VideoEntry item2 = videoMovieMap.get(currentFilterTitle).videos.get(index + 1);
                    if (timeDate.equals(dateFormat.format(item2.time))) {
                        videoListItem = new VideoListItem(0, null);
                        videoListItem.addEntry(item, item.duration, 0);
                    } else {
                        videoListItem = new VideoListItem(0, null);
                        videoListItem.addEntry(item, item.duration, 1);
                    }
                }

                videoListItems.add(videoListItem);
            }
            videoListAdapter = new VideoListAdapter(this, videoListItems, R.layout.item_video_list);
            videoListAdapter.setDisplayMode(1);
            videoListAdapter.setOnItemListener(this);
            videoListView.setAdapter(videoListAdapter);
        } else if (listId == 2) {
            chartListView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
            audioListView.setVisibility(View.VISIBLE);
            if (audioListAdapter != null) {
                return;
            }
            addedSectionHeaders.clear();
            int audioMovieSize = audioMovieMap.get(currentFilterTitle).count;
            for (int index = 0; index < audioMovieSize; index++) {
                MediaFolder.AudioEntry item = audioMovieMap.get(currentFilterTitle).audios.get(index);

                // The section is the upper-cased first letter of the name's pinyin. Anything
                // outside A–Z, such as a digit, goes into "#".
                String title = pinyinHelper.toPinyin(item.name).substring(0, 1).toUpperCase();
                if (title.matches("[A-Z]")) {
                    title = title.toUpperCase();
                } else {
                    title = "#";
                }
                if (!addedSectionHeaders.containsKey(title)) {
                    addedSectionHeaders.put(title, title);
                    audioListItems.add(new AudioListItem(1, title));
                }

                AudioListItem audioListItem = null;
                // Each entry row carries its section, so the comparator can group it with its
                // header.
                audioListItem = new AudioListItem(0, title);
                audioListItem.setEntry(item, item.duration);
                audioListItems.add(audioListItem);

                // Sort by initial letter, "@" first and "#" last
                Collections.sort(audioListItems, new Comparator<AudioListItem>() {
                    @Override
                    public int compare(AudioListItem lhs, AudioListItem rhs)
                    {
                        // Equal sections compare as 0. It is called once per audio entry, so for
                        // n entries the list is sorted n times.
                        if (lhs.section.equals(rhs.section)) {
                            // Header and entries of one section compare as equal. Collections.sort
                            // is stable, so the header added before its entries stays in front of
                            // them.
                            return 0;
                        }
                        if (lhs.section.equals("@") || rhs.section.equals("#")) {
                            // Example: "B" against "#" returns -1 here, because rhs is "#", so "#"
                            // sorts after every letter.
                            return -1;
                        }
                        if (lhs.section.equals("#") || rhs.section.equals("@")) {
                            return 1;
                        }
                        // Two different letters sort in plain string order, for example "A" before
                        // "C".
                        return lhs.section.compareTo(rhs.section);
                    }
                });
            }
            audioListAdapter = new AudioListAdapter(this, audioListItems, R.layout.item_audio_list);
            audioListAdapter.setListener(this);
            // The same list given to the constructor is passed again as the adapter's data.
            audioListAdapter.setData(audioListItems);
            audioListView.setAdapter(audioListAdapter);
        }
    }
    /**
     * Opened from the tip view, from a click on the file already playing, and by message 4297.
     */
    public final void openPlayVideoActivity() {
        Intent intent = new Intent(VideoAudioListActivity.this, PlayVideoActivity.class);
        startActivity(intent);
    }
    /**
     * Only the write permission is tested. If it is granted, the scan for the current tab starts
     * at once; if not, the request with code 1 is answered in onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            LogHelper.logErrorFormat("We don't have permission so prompt the user");
            hasStoragePermission = false;
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            LogHelper.logErrorFormat("We have permission so try again");
            hasStoragePermission = true;
            if (mediaTypeResId == R.string.media_video) {
                MediaUtils.reloadVideos(this, videoMovieMap);
            } else if (mediaTypeResId == R.string.media_audio) {
                MediaUtils.loadVideos(this, audioMovieMap);
            }
        }
    }
    /**
     * Opens the system overlay setting for this package. Request 1001 brings control back to
     * onActivityResult, which re-checks and may start playback.
     */
    public void openOverlayPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        this.startActivityForResult(intent, 1001);
    }
    @Override
    public void onVideoItemClick(final MediaFolder.VideoEntry mv) {
        clearToasts();
        if (!AndroidUtils.isVideoFile(mv.path)) {
            showToastRes(R.string.unsupport_mv);
            return;
        }
        LogHelper.logErrorFormat("click touping...,path=" + mv.path);
        currentItemClickTime = System.currentTimeMillis();
        // Example: clicks at 1000 ms and 1300 ms differ by 300, so the second returns.
        // lastItemClickTime is not updated for a dropped click, so a click at 1600 ms still
        // passes.
        if (currentItemClickTime - lastItemClickTime < 500) return;
        lastItemClickTime = currentItemClickTime;

        int deviceCount = DeviceManager.getDeviceCount();
        if (deviceCount <= 0) {
            showToastRes(R.string.device_unsearched);
            return;
        }
        UdpService udpService = ClientApplication.getInstance().udpService;
        if (udpService == null) return;
        currentDialogClickTime = System.currentTimeMillis();
        // This timestamp is taken only after the device and service checks, so clicks rejected
        // earlier do not restart the 2000 ms window.
        if (currentDialogClickTime - lastDialogClickTime < 2000) {
            LogHelper.logErrorFormat("-----\u4f60\u70b9\u51fb\u8fc7\u5feb-----,space_time=" + (currentDialogClickTime - lastDialogClickTime));
            return;
        }
        lastDialogClickTime = currentDialogClickTime;
        // A different file starts from the beginning
        boolean newMovieCome = !mv.path.equals(DeviceManager.pinCodeStore.path);
        if (newMovieCome) {
            DeviceManager.pinCodeStore.position = 0;
        }

        DeviceManager.pinCodeStore.title = getText(R.string.media_video_title);
        DeviceManager.pinCodeStore.movieName = mv.name;
        DeviceManager.pinCodeStore.path = mv.path;
        DeviceManager.pinCodeStore.duration = mv.duration;
        DeviceManager.pinCodeStore.isNewMovie = newMovieCome;
        DeviceManager.pinCodeStore.tipsResId = R.string.video_playing_tips;
        DeviceManager.pinCodeStore.movieType = UdpService.EnumMovieType.video.value;

        // Clicking the file already in the store while the app is not free opens the play screen
        // instead of starting playback again.
        boolean backgroundPlaying = !newMovieCome && !AppStatusManager.isFree();
        if (backgroundPlaying) {
            openPlayVideoActivity();
        } else {
            overlayPermissionState = DeviceManager.checkFloatPermission();
            // A state other than 0 sends the user to the overlay settings. Playback then continues
            // from onActivityResult when they return.
            if (overlayPermissionState == 0) {
                startServerAndPlay();
                return;
            }
            openOverlayPermissionSettings();
            Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onAudioItemClick(final MediaFolder.AudioEntry mp3) {
        clearToasts();
        if (!AndroidUtils.isVideoFile(mp3.path)) {
            showToastRes(R.string.unsupport_mp3);
            return;
        }
        LogHelper.logErrorFormat("click touping...,path=" + mp3.path);
        currentItemClickTime = System.currentTimeMillis();
        if (currentItemClickTime - lastItemClickTime < 500) return;
        lastItemClickTime = currentItemClickTime;
        int deviceCount = DeviceManager.getDeviceCount();
        if (deviceCount <= 0) {
            showToastRes(R.string.device_unsearched);
            return;
        }
        UdpService udpService = ClientApplication.getInstance().udpService;
        if (udpService == null) return;
        currentDialogClickTime = System.currentTimeMillis();
        if (currentDialogClickTime - lastDialogClickTime < 2000) {
            LogHelper.logErrorFormat("-----\u4f60\u70b9\u51fb\u8fc7\u5feb-----,space_time=" + (currentDialogClickTime - lastDialogClickTime));
            return;
        }
        lastDialogClickTime = currentDialogClickTime;
        // A different file starts from the beginning
        boolean newMovieCome = !mp3.path.equals(DeviceManager.pinCodeStore.path);
        // Resetting position only for a different path lets a repeat click on the same file keep
        // its stored position.
        if (newMovieCome) {
            DeviceManager.pinCodeStore.position = 0;
        }

        DeviceManager.pinCodeStore.title = getText(R.string.media_audio_title);
        DeviceManager.pinCodeStore.movieName = mp3.name;
        DeviceManager.pinCodeStore.path = mp3.path;
        DeviceManager.pinCodeStore.duration = mp3.duration;
        DeviceManager.pinCodeStore.isNewMovie = newMovieCome;
        DeviceManager.pinCodeStore.tipsResId = R.string.audio_playing_tips;
        DeviceManager.pinCodeStore.movieType = UdpService.EnumMovieType.music.value;
        DeviceManager.pinCodeStore.artist = mp3.artist;
        DeviceManager.pinCodeStore.album = mp3.album;
        DeviceManager.pinCodeStore.albumId = mp3.albumId;
        boolean backgroundPlaying = !newMovieCome && !AppStatusManager.isFree();
        if (backgroundPlaying) {
            openPlayVideoActivity();
        } else {
            overlayPermissionState = DeviceManager.checkFloatPermission();
            if (overlayPermissionState == 0) {
                startServerAndPlay();
                return;
            }
            openOverlayPermissionSettings();
            Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
        }
    }
    // Stops mirroring, starts the file server and asks the device to play
    public final void startServerAndPlay() {
        // Mirroring is stopped before the debounce check, so even a call that is then dropped ends
        // mirroring.
        if (AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror()) {
            ClientApplication.getInstance().udpService.stopVideoRecord();
            ClientApplication.getInstance().udpService.stopMediaProjection();
        }
        currentStartTime = System.currentTimeMillis();
        // Example: a call 800 ms after the last accepted one returns here, before the file server
        // is touched.
        if (currentStartTime - lastStartTime < 1000) return;
        lastStartTime = currentStartTime;

        String path = DeviceManager.pinCodeStore.path;
        int movieType = DeviceManager.pinCodeStore.movieType;
        String movieName = DeviceManager.pinCodeStore.movieName;
        // The path comes from the store filled by the click handlers. If the server fails to
        // start, the method returns after logging and nothing is sent to the device.
        boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(path);
        if (!serverStartedSuccess) {
            LogHelper.logErrorFormat("serverStartedSuccess=" + serverStartedSuccess);
            return;
        }
        LogHelper.logErrorFormat("serverStartedSuccess=" + serverStartedSuccess);
        int deviceCount = DeviceManager.getDeviceCount();
        if (deviceCount > 0) {
            // The target is the device at DeviceManager.currentIp. If it is not found, the method
            // returns silently.
            DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
            if (deviceInfo == null) return;

            // A device that needs no PIN plays at once. A device with isUsePinCode == 1 gets
            // message 4105 broadcast with 1 instead, and message 4210 in dispatchMessage later
            // plays from the same stored values. Any other case sends nothing.
            if (DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                playMovie(movieType, movieName);
            }else if (deviceInfo.isUsePinCode == 1) {
                HandlerManager.getInstance().broadcastMessageWithObject(4105, 1);
            }
        } else {
            showToastRes(R.string.device_unsearched);
        }
    }
    /**
     * Only the name is sent with the command, and types other than video and music are ignored.
     * The loading dialog stays up until a later message, such as 4098, 4298 or 4297, calls
     * hideDialog.
     */
    public final void playMovie(int movieType, String movieName) {
        if (movieType == UdpService.EnumMovieType.video.value) {
            showLoadingDialog();
            ClientApplication.getInstance().udpService.startVideoMovie(DeviceManager.currentIp, movieName);
        } else if (movieType == UdpService.EnumMovieType.music.value) {
            showLoadingDialog();
            ClientApplication.getInstance().udpService.sendMusicPlay(DeviceManager.currentIp, movieName);
        }
    }
}
