/*
 * Holds the state behind a course video player screen and loads what it needs through
 * CoursePlayerRepository: the current course video, the next video, a note book, danmu comments,
 * quiz items, play records and progress reports. Most remote loads add a repository LiveData as a
 * source of a MediatorLiveData, skip loading states, and on success remove the source and post the
 * payload to the LiveData the screen observes. The current CourseVideo is shared state. It is set
 * by loadCourseVideo, loadCourseVideoFromNote or loadNextVideo, and most other methods read it, so
 * one of these must finish first. Quiz items from loadInitData are matched against the playing
 * second to fill an active list that the screen shows, finishes and resets.
 */
package com.elnoren.mobile.player.course.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.storage.AppPrefs;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.player.course.PlayerNoteMarkData;
import com.elnoren.mobile.player.course.danmu.DanmuData;
import com.elnoren.mobile.player.course.danmu.DanmuRepository;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.CourseVideoParser;
import com.elnoren.mobile.player.course.model.CoursePlayerRepository;
import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.model.TestItem.STYLE;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;

import app.file.AppDirectories;

import app.util4.CommonUtils2;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import app.net2.Resource2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import video.VideoDecryptor;

/**
 * As an AndroidViewModel it keeps the application reference, so the fields below live for the
 * screen's ViewModel scope rather than one Activity instance.
 */
public class CourseViewModel extends AndroidViewModel {

    /**
     * Singleton DAO taken from the application; loadNoteBook stores each fetched note book through
     * it before publishing.
     */
    private final NoteBookDao noteDao;
    /**
     * Current video, null until a load sets it. loadNextVideo, loadDanmu, loadInitData,
     * queryPlayRecord, resolveSeekPosition and resolveStartPosition read it without a null check,
     * so it must be set before they are called.
     */
    private CourseVideo courseVideo;
    private CoursePlayerRepository repository;

    /**
     * Last whole second examined by findTestItemAt and updateActiveTestItems. They share it, so a
     * second already handled by one returns null from the other. It starts at 0.0, so a first call
     * at 0 to 999 ms is skipped.
     */
    private double lastSecond;
    /**
     * Together with lastReportType, this lets reportProgress drop a second report for the same
     * second and the same key event.
     */
    private int lastReportedSecond;
    private int lastReportType;

    /**
     * Receives the video resolved from a note mark; it is created in the constructor instead of at
     * its declaration.
     */
    private MediatorLiveData<NextPlayerVideo> nextPlayerLiveData;

    /**
     * Only set and read through setAutoPlay/isAutoPlay; the atomic holder lets any thread flip it.
     */
    private AtomicBoolean autoPlay;

    /**
     * 下一个视频是否正在加载中
     */
    private AtomicBoolean nextLoading;

    // 测验
    private List<TestItem> testItems = new CopyOnWriteArrayList<>();
    /**
     * Quiz items currently on screen. Face items and PPT items with a nonzero fp are pushed to
     * index 0, so the newest is first. The copy-on-write list lets callers iterate it while
     * updateActiveTestItems changes it.
     */
    private List<TestItem> activeTestItems = new CopyOnWriteArrayList<>();
    /**
     * Carries the outcome of loadInitData, including null and non-success results; status 1 is
     * posted directly when the video has no init URL.
     */
    private MutableLiveData<Result> resultLiveData = new MutableLiveData<>();
    /**
     * Fed only by loadNextVideo; kept apart from nextPlayerLiveData so the two loads have separate
     * observers.
     */
    private MediatorLiveData<NextPlayerVideo> nextVideoLiveData = new MediatorLiveData<>();
    private MediatorLiveData<NoteBook> noteBookLiveData = new MediatorLiveData<>();
    private MediatorLiveData<List<DanmuData>> danmuLiveData = new MediatorLiveData<>();


    /**
     * The item the screen says it is showing; markActiveFinished flags it and its URL twins, and
     * resetTestItems clears it.
     */
    private TestItem currentTestItem = null;

    /**
     * Builds a fresh repository per ViewModel. Both flags start false, so autoPlay is off and
     * loadNextVideo is not blocked.
     */
    public CourseViewModel(@NonNull Application application) {
        super(application);

        repository = new CoursePlayerRepository();

        noteDao = NoteBookDao.getInstance(application);

        nextPlayerLiveData = new MediatorLiveData();

        autoPlay = new AtomicBoolean();
        nextLoading = new AtomicBoolean();
    }

    /**
     * Resolves the video a note mark points to and posts it to nextPlayerLiveData; a null mark, a
     * null attachment or an attachment without a course video does nothing.
     */
    public void loadCourseVideoFromNote(PlayerNoteMarkData data) {
        if (data == null) {
            return;
        }
        if (data.getAttachment() == null) {
            return;
        }
        if (null != data.getAttachment().getAtt_course_video()) {
            // 视频笔记，先加载视频
            final LiveData<Resource2<Result<NextPlayerVideo>>> source = repository.getNoteMarkVideo(data.getAttachment());
            nextPlayerLiveData.addSource(source, new Observer<Resource2<Result<NextPlayerVideo>>>() {
                @Override
                public void onChanged(Resource2<Result<NextPlayerVideo>> apiResponse) {
                    // Loading emissions are ignored and the source stays attached, so the later
                    // success or error still arrives.
                    if (apiResponse.isLoading()) {
                        return;
                    }
                    if (apiResponse.isSuccess()) {
                        // The source is detached on any success, whatever the result code, so a
                        // further emission of the same source cannot post twice.
                        getNextPlayerLiveDataOf(CourseViewModel.this).removeSource(source);
                        // Result code 1 is the success code here; any other code leaves
                        // nextPlayerLiveData unchanged.
                        if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                            // Clears the same flag that loadNextVideo checks, so a later
                            // next-video request is not blocked.
                            setNextLoading(false);

                            if (apiResponse.data.getData() != null) {
                                if (apiResponse.data.getData().getCourseVideo() != null) {
                                    // 更新临时值
                                    setCourseVideo(CourseViewModel.this, apiResponse.data.getData().getCourseVideo());
                                }

                                final NextPlayerVideo nextPlayerVideo = apiResponse.data.getData();
                                // The server message is copied onto the payload so the observer
                                // can show it with the video.
                                nextPlayerVideo.setMsg(apiResponse.data.getMessage());
                                // postValue allows the delivery from any thread; the payload is
                                // posted even when it carries no CourseVideo.
                                getNextPlayerLiveDataOf(CourseViewModel.this).postValue(nextPlayerVideo);
                            }
                        }
                    } else if (apiResponse.isError()) {
                        // 加载失败
                    }
                }
            });
        }
    }

    /** The note mark the screen was opened from: its video is loaded and its cid names the note's course. */
    public PlayerNoteMarkData markData;

    /**
     * Storing the mark also starts loading its video, so getCid and nextPlayerLiveData both follow
     * the same mark.
     */
    public void setMarkData(PlayerNoteMarkData markData) {
        this.markData = markData;
        loadCourseVideoFromNote(markData);
    }

    public String getCid() {
        return markData == null ? null : markData.getCid();
    }

    public MediatorLiveData<NextPlayerVideo> getNextPlayerLiveData() {
        return nextPlayerLiveData;
    }

    /**
     * Fetches the note book, saves it locally and posts it. Unlike the other loads, the source is
     * detached only when a non-null book arrives with result 1; otherwise it stays attached and a
     * later emission is still handled.
     */
    public void loadNoteBook() {
        final LiveData<Resource2<TData<NoteBook>>> source = repository.getNoteBooks();
        noteBookLiveData.addSource(source, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(Resource2<TData<NoteBook>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        NoteBook noteBooks = apiResponse.data.getData();
                        if (noteBooks != null) {
                            // Saving before posting means observers that read the DAO already find
                            // the new book.
                            getNoteDao(CourseViewModel.this).saveBook(noteBooks);
                            getNoteBookLiveDataOf(CourseViewModel.this).removeSource(source);
                            getNoteBookLiveDataOf(CourseViewModel.this).postValue(noteBooks);
                        }
                    }
                } else if (apiResponse.isError()) {
                    // 加载失败
                }
            }
        });
    }

    public MediatorLiveData<NoteBook> getNoteBookLiveData() {
        return noteBookLiveData;
    }

    /**
     * These static accessors return the instance's own fields; the anonymous observers below reach
     * the ViewModel's state through them.
     */
    private static NoteBookDao getNoteDao(CourseViewModel courseViewModel) {
        return courseViewModel.noteDao;
    }

    private static MediatorLiveData<NoteBook> getNoteBookLiveDataOf(CourseViewModel courseViewModel) {
        return courseViewModel.noteBookLiveData;
    }

    private static MediatorLiveData<List<DanmuData>> getDanmuLiveDataOf(CourseViewModel courseViewModel) {
        return courseViewModel.danmuLiveData;
    }

    private static MediatorLiveData<NextPlayerVideo> getNextPlayerLiveDataOf(CourseViewModel courseViewModel) {
        return courseViewModel.nextPlayerLiveData;
    }

    private static MediatorLiveData<NextPlayerVideo> getNextVideoLiveData(CourseViewModel viewModel) {
        return viewModel.nextVideoLiveData;
    }

    public MediatorLiveData<NextPlayerVideo> getNextVideoLiveData() {
        return nextVideoLiveData;
    }

    private static List<TestItem> getTestItems(CourseViewModel viewModel) {
        return viewModel.testItems;
    }

    private static MutableLiveData<Result> getResultLiveData(CourseViewModel viewModel) {
        return viewModel.resultLiveData;
    }

    public LiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Requests the video after the current one. The nextLoading flag makes repeated calls return
     * at once until a result with code 1 clears it.
     */
    public void loadNextVideo() {
        if (isNextLoading()) {
            return;
        }
        setNextLoading(true);
        // Uses the current video's class, course, knowledge, card, cpi and aid ids, so courseVideo
        // must be set before calling.
        final LiveData<Resource2<Result<NextPlayerVideo>>> source = repository.getNextVideo(courseVideo.getClazzId(),
                courseVideo.getCourseId(), courseVideo.getKnowledgeId(), courseVideo.getCardId(), courseVideo.getCpi(),
                courseVideo.getAid(), 1);
        nextVideoLiveData.addSource(source, new Observer<Resource2<Result<NextPlayerVideo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<NextPlayerVideo>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    // Detached on any success, as in loadCourseVideoFromNote; the error branch
                    // keeps the source attached.
                    getNextVideoLiveData(CourseViewModel.this).removeSource(source);
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        // Cleared only inside the result-1 branch, so the next call to this method
                        // can run again.
                        setNextLoading(false);

                        if (apiResponse.data.getData() != null) {
                            if (apiResponse.data.getData().getCourseVideo() != null) {
                                // 更新临时值
                                setCourseVideo(CourseViewModel.this, apiResponse.data.getData().getCourseVideo());
                            }

                            final NextPlayerVideo nextPlayerVideo = apiResponse.data.getData();
                            nextPlayerVideo.setMsg(apiResponse.data.getMessage());
                            // Before this post, the current video has already been swapped to the
                            // new one, so observers see the new state in getCourseVideo2.
                            getNextVideoLiveData(CourseViewModel.this).postValue(nextPlayerVideo);
                        }
                    }
                } else if (apiResponse.isError()) {
                    // 加载失败
                }
            }
        });
    }

    /**
     * 加载弹幕
     * @param startTime 一般是当前视频的播放进度
     */
    public void loadDanmu(int startTime) {
        // Asks for danmu in a 60-second window starting at the given position. The argument is in
        // milliseconds and is cut to whole seconds: 125400 gives the window "125" to "185".
        DanmuRepository danmuRepository = new DanmuRepository();
        String courseId = courseVideo.getCourseId();
        String cpi = courseVideo.getClazzId();
        String objectId = courseVideo.getMid();
        startTime /= 1000;
        int endTime = startTime + 60;
        final LiveData<Resource2<TData<List<DanmuData>>>> source = danmuRepository.getDanmuList(courseId, cpi, objectId, "" + startTime, "" + endTime);
        danmuLiveData.addSource(source, new Observer<Resource2<TData<List<DanmuData>>>>() {
            @Override
            public void onChanged(Resource2<TData<List<DanmuData>>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    getDanmuLiveDataOf(CourseViewModel.this).removeSource(source);
                    // The list is posted whatever the result code, and it may be null; only a null
                    // data wrapper is skipped.
                    if (apiResponse.data != null) {
                        // 状态不做处理，不管是成功错误，都直接返回
                        getDanmuLiveDataOf(CourseViewModel.this).postValue(apiResponse.data.getData());
                    }
                }
            }
        });
    }

    public MediatorLiveData<List<DanmuData>> getDanmuLiveData() {
        return danmuLiveData;
    }

    /**
     * Loads the video's init data, which holds its quiz items, and forwards every result to
     * resultLiveData. With no init URL it posts a status-1 Result that has no data, and the quiz
     * list is left as it was.
     */
    public void loadInitData(final Context context, LifecycleOwner lifecycleOwner, VerificationCallback callback) {
        String url = courseVideo.getInitDataUrl();
        if (StringUtils3.isEmpty(url)) {
            Result result = new Result();
            result.setStatus(1);
            resultLiveData.setValue(result);
            return;
        }
        LiveData<Result> initLiveData = repository.fetchUrlResult(context, url, lifecycleOwner, callback);
        // Observing with the given owner ties the callback to that lifecycle, so it stops when the
        // owner is destroyed.
        initLiveData.observe(lifecycleOwner, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                getResultLiveData(CourseViewModel.this).setValue(result);
                // Only status 1 updates the quiz list; null or other statuses are still forwarded
                // above but change nothing.
                if (result == null || result.getStatus() != 1) {
                    return;
                }

                // The data of a status-1 result is read as the list of quiz items.
                List<TestItem> testItems = (List<TestItem>) result.getData();
                if (testItems != null) {
                    // The list is refilled in place, not replaced, so any reference already
                    // returned by getTestItems sees the new items.
                    getTestItems(CourseViewModel.this).clear();
                    getTestItems(CourseViewModel.this).addAll(testItems);
                }
            }
        });

    }

    /**
     * Looks up the saved record for this video, chapter and the logged-in user's puid; the record
     * may be null.
     */
    public CoursePlayRecord queryPlayRecord(Context context) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        return repository.getPlayRecord(context, courseVideo.getObjectid(), courseVideo.getKnowledgeId(), puid);
    }

    /**
     * Picks the seek target in milliseconds: the head offset, raised to the saved max-played time,
     * clamped to 0 and the duration. Example: head offset 30 s gives 30000, max played 45000
     * raises it to 45000, and a 40 s video caps it at 40000.
     */
    public int resolveSeekPosition(Context context, CoursePlayRecord record) {
        int targetPosition = (courseVideo.getHeadOffset() <= 0) ? 0 : courseVideo.getHeadOffset() * 1000;

        long maxPlayed = getRecordMaxPlayed(record);
        if (targetPosition < maxPlayed) {
            targetPosition = (int) maxPlayed;
        }

        if (targetPosition < 0) {
            targetPosition = 0;
        }

        if (targetPosition > courseVideo.getDuration() * 1000) {
            targetPosition = courseVideo.getDuration() * 1000;
        }
        return targetPosition;
    }

    /**
     * 获取要上报的时间间隔
     */
    public int getReportInterval() {
        // Falls back to 60000 ms when no video is loaded.
        if (getCourseVideo2() == null) {
            return 60 * 1000;
        }
        // The video's interval is in seconds and is converted to milliseconds.
        return getCourseVideo2().getReportTimeInterval() * 1000;
    }

    /**
     * Chooses where playback starts in milliseconds. The record's playing time is used, or the
     * video's play time when the record has none. A spot within one second of the end restarts at
     * 0. Example: play time 100 s, duration 100500 ms leaves 500 ms, so the start is 0.
     */
    public long resolveStartPosition(Context context, CoursePlayRecord record, long playerDuration) {
        long playingTime = getRecordPlayingTime(record);
        if (playingTime <= 0) {
            playingTime = courseVideo.getPlayTime() * 1000;
        }
        // The player's own duration wins when it is known; otherwise the video's duration in
        // seconds is scaled to milliseconds.
        long duration = (playerDuration <= 0) ? (courseVideo.getDuration() * 1000) : playerDuration;
        if (duration - playingTime <= 1000) {
            playingTime = 0;
        }
        return playingTime >= 0 ? playingTime : 0;
    }

    /**
     * Loads the media file by the current video's mid; getCourseVideo2 must not be null here.
     */
    public LiveData<Result> loadVideoFile(Context context, LifecycleOwner lifecycleOwner, VerificationCallback callback) {
        String objectid = getCourseVideo2().getMid();
        return repository.loadVideoFile(context, objectid, lifecycleOwner, callback);
    }

    /**
     * Returns the quiz item whose start second equals the current playing second, or null.
     * Example: 12345 ms is second 12 and matches an item with startTime 12; the first match in
     * list order wins.
     */
    public TestItem findTestItemAt(int playingTime) {
        final List<TestItem> testItems = getTestItems();
        if (testItems == null || testItems.isEmpty()) {
            return null;
        }
        // 找到当前播放时间对应的测验集合
        double currentSecond = Math.floor(playingTime / 1000);
        // The same second is handled once; repeated calls within it, for example from frequent
        // progress ticks, return null.
        if (lastSecond == currentSecond) {
           return null;
        }
        lastSecond = currentSecond;

        TestItem currentItem = null;
        for (TestItem testItem : testItems) {
            // A start of 0 is moved to 1 in the shared item itself, so the change stays for later
            // scans.
            if (testItem.startTime == 0) {
                testItem.startTime = 1;
            }
            final int itemTime = testItem.startTime;
            // Since the item time is a whole second and currentSecond is whole, this range test
            // matches only equal seconds.
            if (currentSecond >= itemTime && currentSecond < itemTime + 1) {
                currentItem = testItem;
                break;
            }
        }
        return currentItem;
    }

    /**
     * Sends a progress report for a student when the video has a report URL. When nothing is sent,
     * a new MutableLiveData that never receives a value is returned, so callers can always observe
     * the result.
     */
    public LiveData<Result> reportProgress(Context context, int playingTime, int lastKeyEvent, int lastPlayingTime, String role, LifecycleOwner lifecycleOwner, VerificationCallback callback) {
        final CourseVideo courseVideo = getCourseVideo2();
        if (courseVideo == null) {
            return new MutableLiveData<>();
        }

        String url = courseVideo.getReportUrl();
        // Negative positions are treated as 0 so the reported second and digest never go negative.
        if (playingTime < 0) {
            playingTime = 0;
        }
        if (isReportable(courseVideo, role)) {
            int currentSecond = playingTime / 1000;
            // The same second with the same key event was already reported, so it is skipped.
            if (currentSecond == lastReportedSecond && lastKeyEvent == lastReportType) {
                return new MutableLiveData<>();
            }
            lastReportedSecond = currentSecond;
            lastReportType = lastKeyEvent;

            String playingTimeText = "" + currentSecond;

            // For key event 1 the reported time becomes a range from the previous to the current
            // second: 30500 ms and 42000 ms give "30-42". The same code is sent as isdrag.
            if (lastKeyEvent == 1) {
                if (lastPlayingTime < 0) {
                    lastPlayingTime = 0;
                }
                playingTimeText = (lastPlayingTime / 1000) + "-" + playingTimeText;
            }
            final int duration = courseVideo.getDuration();
            // By default the clip covers the whole duration, "0_600" for a 600 s video; a valid
            // begin and end such as 10 and 500 give "10_500".
            String clipTime = "0_" + duration;
            if (courseVideo.getVbegin() >= 0 && courseVideo.getVend() > 0) {
                clipTime = courseVideo.getVbegin() + "_" + courseVideo.getVend();
            }
            final String puid = AccountManager.getInstance().getAccount().getPuid();
            final String jobid = courseVideo.getJobid() != null ? courseVideo.getJobid() : "";
            // The digest input is the bracketed fields in a fixed order, with times in
            // milliseconds, hashed with md5; changing any field or its order changes enc.
            String enc = "[" + courseVideo.getClazzId() + "][" + puid + "][" + jobid + "][" + courseVideo.getObjectid() + "][" + (currentSecond * 1000) + "][d_yHJ!$pdA~5][" + (duration * 1000) + "][" + clipTime + "]";
            enc = DocumentNameUtils.md5(enc);
            // Appends the query to the report URL; duration and isdrag are formatted as integers
            // and the rest as strings.
            String reportUrl = url + String.format("?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&rt=%s&dtype=Video&view=json",
                    courseVideo.getOtherInfo(),
                    playingTimeText,
                    duration,
                    courseVideo.getJobid(),
                    clipTime,
                    courseVideo.getClazzId(),
                    courseVideo.getObjectid(),
                    puid,
                    lastKeyEvent,
                    enc,
                    courseVideo.getRt()
            );

            // 上传进度到服务器
            return repository.commitServerUrl(context, reportUrl, lifecycleOwner, callback);
        }
        return new MutableLiveData<>();
    }

    /**
     * Sends an arbitrary URL through the same commit path used by progress reports.
     */
    public LiveData<Result> commitUrl(Context context, String url,LifecycleOwner lifecycleOwner, VerificationCallback callback) {
        return repository.commitServerUrl(context, url, lifecycleOwner, callback);
    }

    /**
     * Both a non-empty report URL and the exact role "student" are required.
     */
    public boolean isReportable(CourseVideo courseVideo, String role) {
        return !StringUtils3.isEmpty(courseVideo.getReportUrl()) && StringUtils3.isEqual("student", role);
    }

    /**
     * Removes the item from the active list and the full list; contains is checked first, so
     * absent items are ignored.
     */
    public void removeTestItem(TestItem testItem) {
        if (testItem != null) {
            if (activeTestItems.contains(testItem)) {
                activeTestItems.remove(testItem);
            }
            if (testItems.contains(testItem)) {
                testItems.remove(testItem);
            }
        }
    }

    /**
     * Reports a quiz answer to the item's error URL. Nothing is sent when the item or its
     * memberinfo is null.
     */
    public void reportTestError(Context context, TestItem testItem, List<String> answers, String classId, LifecycleOwner lifecycleOwner, VerificationCallback callback) {
        if (testItem != null && testItem.memberinfo != null) {
            final StringBuilder answerBuffer = new StringBuilder();
            if (answers != null && answers.size() > 0) {
                for (String s : answers) {
                    // Answers are joined with commas and the last comma is removed: ["A", "C"]
                    // gives "A,C"; no answers give an empty string.
                    answerBuffer.append(s + ",");
                }
                answerBuffer.deleteCharAt(answerBuffer.length() - 1);
            }

            String url = testItem.errorReportUrl + "?memberinfo=" + testItem.memberinfo + "&eventid="
                    + testItem.resourceId + "&answerContent=" + answerBuffer.toString() + "&classid=" + classId + "&view=json";

            // 上传错误结果到服务器
            repository.fetchAndIgnore(context.getApplicationContext(), url, lifecycleOwner, callback);
        }
    }

    /**
     * Speed change is allowed unless the doubleSpeed value is "0"; with no video it is not
     * allowed.
     */
    public boolean hasDoubleSpeed() {
        if (courseVideo == null) {
            return false;
        }
        String doubleSpeed = courseVideo.getDoubleSpeed();
        return !StringUtils3.isEqual("0", doubleSpeed);
    }

    /**
     * Parses the course video on a new thread, then on the main thread stores it, syncs its head
     * offset and publishes it.
     */
    public LiveData<CourseVideo> loadCourseVideo(String courseId, String classId) {
        MutableLiveData<CourseVideo> data = new MutableLiveData<>();
        Observable<CourseVideo> observable = Observable.create(new ObservableOnSubscribe<CourseVideo>() {
            @Override
            public void subscribe(ObservableEmitter<CourseVideo> e) throws Exception {
                CourseVideo courseVideo = CourseVideoParser.parseCourseVideo(courseId, classId);
                e.onNext(courseVideo);
                e.onComplete();
            }
        });
        // On error the returned LiveData gets null.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CourseVideo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(CourseVideo courseVideo) {
                        // The video must be stored first, because syncHeadOffset may call
                        // savePlayRecord, which reads getCourseVideo2.
                        setCourseVideo(CourseViewModel.this, courseVideo);
                        syncHeadOffsetOf(CourseViewModel.this, courseVideo);
                        data.setValue(courseVideo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        data.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return data;
    }

    private static void syncHeadOffsetOf(CourseViewModel viewModel, final CourseVideo courseVideo) {
        viewModel.syncHeadOffset(courseVideo);
    }

    /**
     * Returns the value just stored; callers here ignore it.
     */
    private static CourseVideo setCourseVideo(CourseViewModel viewModel1, CourseVideo courseVideo) {
        viewModel1.courseVideo = courseVideo;
        return viewModel1.courseVideo;
    }

    /**
     * 保存视图播放时间
     */
    public void savePlayRecord(Context context, int currentPlayingTime, int maxPlayed) {
        // Saves the current and max-played time for the current video. A negative time or a
        // missing video saves nothing.
        if (currentPlayingTime < 0) {
            return;
        }
        if (getCourseVideo2() == null) {
            return;
        }
        CoursePlayRecord record = buildPlayRecord(getCourseVideo2(), currentPlayingTime, maxPlayed);
        // The save runs on the io scheduler with no result handler, so the caller does not wait
        // for it.
        repository.saveRecordAsync(context, record)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay.set(autoPlay);
    }

    public void setNextLoading(boolean loading) {
        this.nextLoading.set(loading);
    }

    public boolean isAutoPlay() {
        return autoPlay.get();
    }

    public boolean isNextLoading() {
        return nextLoading.get();
    }

    /**
     * Builds a record for the logged-in user. The video duration is scaled from seconds to
     * milliseconds, while the given times are stored as passed.
     */
    public CoursePlayRecord buildPlayRecord(CourseVideo video, long playingTime, int maxPlayed) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final long now = System.currentTimeMillis();
        CoursePlayRecord record = new CoursePlayRecord();
        record.setVideoId(video.getObjectid());
        record.setChapterId(video.getKnowledgeId());
        record.setPuid(puid);
        record.setPlayingTime(playingTime);
        record.setMaxPlayedTime(maxPlayed);
        record.setDuration(video.getDuration() * 1000);
        record.setInsertTime(now);
        record.setVideoName(video.getTitle());
        return record;
    }

    /**
     * Compares the stored head-offset version for this chapter and video, default 0, with the
     * video's version. The new version is written first, so each version triggers at most one
     * record update.
     */
    private void syncHeadOffset(final CourseVideo video) {
        AppPrefs prefs = AppPrefs.open(getApplication(), CourseVideo.SP_NAME_COURSE_VIDEO);
        String key = CourseVideo.SP_KEY_OFFSET_VERSION + "_" + video.getKnowledgeId() + "_" + video.getObjectid();
        int version = prefs.getInt(key, 0);
        AppPrefs spTemp = AppPrefs.open(AppLifecycleManager.getInstance().getApplication(), CourseVideo.SP_NAME_COURSE_VIDEO);
        spTemp.edit().putInt(CourseVideo.SP_KEY_OFFSET_VERSION + "_" + video.getKnowledgeId() + "_" + video.getObjectid(), video.getHeadOffsetVersion()).apply();
        // A stored negative version turns the head-offset update off for this video.
        if (version < 0) {
            return;
        }

        // A newer version saves a record whose max-played time is the head offset. Example: stored
        // 1, new 2, offset 15 s and play time 0 give a record of 0 and 15000, so
        // resolveSeekPosition then seeks to 15000.
        if (video.getHeadOffsetVersion() > version) {
            int offsetValidValue = (video.getHeadOffset() <= 0) ? 0 : video.getHeadOffset() * 1000;
            int playTime = (video.getPlayTime() > 0) ? video.getPlayTime() * 1000 : 0;
            savePlayRecord(getApplication().getApplicationContext(), playTime, offsetValidValue);
        }
    }

    public CourseVideo getCourseVideo2() {
        return courseVideo;
    }

    /**
     * A missing record counts as 0, which lets callers fall back to the video's own values.
     */
    private long getRecordPlayingTime(CoursePlayRecord record) {
        if (record == null) {
            return 0;
        }
        return record.getPlayingTime();
    }

    private long getRecordMaxPlayed(CoursePlayRecord record) {
        if (record == null) {
            return 0;
        }
        return record.getMaxPlayedTime();
    }

    public void setCurrentTestItem(TestItem testItem) {
        this.currentTestItem = testItem;
    }

    public List<TestItem> getActiveTestItems() {
        return activeTestItems;
    }

    public List<TestItem> getTestItems() {
        return testItems;
    }

    /**
     * Marks the current item finished and copies the flag to the first item in the full list with
     * the same URL, so matching is by URL and not by identity.
     */
    private void markCurrentFinished() {
        if (currentTestItem != null) {
            currentTestItem.setFinished(true);
            for (TestItem testItem : testItems) {
                if (Objects.equals(testItem.getUrl(), currentTestItem.getUrl())) {
                    testItem.setFinished(currentTestItem.isFinished());
                    break;
                }
            }
        }
    }

    /**
     * Does the same for the first active item with a matching URL, then for the full list. Without
     * a current item nothing changes.
     */
    public void markActiveFinished() {
        if (currentTestItem != null) {
            currentTestItem.setFinished(true);
            for (TestItem testItem : activeTestItems) {
                if (Objects.equals(testItem.getUrl(), currentTestItem.getUrl())) {
                    testItem.setFinished(currentTestItem.isFinished());
                    break;
                }
            }
            markCurrentFinished();
        }
    }

    /**
     * Updates and returns the active quiz list for a playing position. It rescans only when the
     * active list is empty or the given item is a PPT or annotation; otherwise the list is
     * returned unchanged. It returns null when there are no items or the second was already
     * handled.
     */
    public List<TestItem> updateActiveTestItems(int playingTime, int doublePop, TestItem testItem) {
        // 将符合播放时间段的item放在列表最前
        if (CommonUtils2.anyCollectionEmpty(activeTestItems) ||
                (testItem != null && Objects.equals(STYLE.PPT.name(), testItem.getStyle())) ||
                (testItem != null && Objects.equals(STYLE.ANNOTATION.name(), testItem.getStyle()))
        ) {
            final List<TestItem> testItems = getTestItems();
            if (testItems == null || testItems.isEmpty()) {
                return null;
            }
            // 找到当前播放时间对应的测验集合
            double currentSecond = Math.floor(playingTime / 1000);
            if (lastSecond == currentSecond) {
                return null;
            }
            lastSecond = currentSecond;

            for (TestItem item : testItems) {
                if (item.startTime == 0) {
                    item.startTime = 1;
                }
                final int itemTime = item.startTime;
                if (currentSecond >= itemTime && currentSecond < itemTime + 1) {
                    // Face items are never shown twice, and none are added when doublePop is 1.
                    if (Objects.equals(item.getStyle(), STYLE.FACE.name())) {
                        if (doublePop == 1) {
                            // 不允许人脸识别弹出多个
                            continue;
                        }
                        if (activeTestItems.contains(item)) {
                            continue;
                        }
                        activeTestItems.add(0, item);
                    } else if (Objects.equals(item.getStyle(), STYLE.PPT.name())) {
                        // 需要保持图父亲的关系
                        if (item.getFp() != 0) {
                            // A PPT item with nonzero fp is stacked at the front beside the
                            // others; one with fp 0 finishes what is showing and replaces the
                            // whole list.
                            activeTestItems.add(0, item);
                        } else {
                            // 不是同一个父亲的，就必须要立即停止所有的apck，以及课程
                            markActiveFinished();
                            // The active list is cleared after finishing the current item, so the
                            // finished flag is set before the items are dropped.
                            activeTestItems.clear();
                            activeTestItems.add(item);
                        }
                    } else {
                        // 有标注题和测验题的情况（直接用最后刷出来的）
                        // 其他的类型测验，都是立即打断，然后直接显示
                        markActiveFinished();
                        // Any other style interrupts too; since the loop goes on, a later match in
                        // the same second replaces this one.
                        activeTestItems.clear();
                        activeTestItems.add(item);
                    }
                }
            }
        }
        return activeTestItems;
    }

    /**
     * Clears the active list and marks every non-face item unfinished, so quizzes can pop up again
     * on the next pass while face items keep their state.
     */
    public void resetTestItems() {
        activeTestItems.clear();
        for (TestItem testItem : getTestItems()) {
            if (Objects.equals(testItem.getStyle(), STYLE.FACE.name())) {
                // 人脸数据不做重新取出处理
                continue;
            }
            // 继续以测验的形式弹出来
            testItem.setFinished(false);
        }
        this.currentTestItem = null;
    }

    /**
     * Builds a JSON string with the video's object, course, class and chapter ids; it returns ""
     * when no video is loaded or the JSON build throws.
     */
    public String buildIdsJson() {
        if (this.courseVideo == null) {
            return "";
        }
        try {
            JSONObject idsObject = new JSONObject();
            idsObject.put("objectId", courseVideo.getObjectid());
            idsObject.put("courseId", courseVideo.getCourseId());
            idsObject.put("classId", courseVideo.getClazzId());
            idsObject.put("chapterId", courseVideo.getKnowledgeId());
            return idsObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Checks on a new thread whether the file is encrypted and, if so, decrypts it. It publishes a
     * map whose "isEncrypt" key holds a Boolean and whose "videoPath" key holds the path to play.
     * On error the LiveData stays without a value.
     */
    public LiveData<Map<String, Object>> decryptVideoPath(final String videoPath) {
        MutableLiveData<Map<String, Object>> data = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> emitter) throws Exception {
                boolean isEncrypt = VideoDecryptor.getInstance().isEncrypted(videoPath);
                String realPath = videoPath;
                if (isEncrypt) {
                    realPath = VideoDecryptor.getInstance().decrypt(CourseViewModel.this.getApplication(), videoPath);
                }
                final Map<String, Object> result = new HashMap<>();
                result.put("isEncrypt", isEncrypt);
                result.put("videoPath", realPath);

                emitter.onNext(result);
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.Observer<Map<String, Object>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Map<String, Object> data1) {
                data.setValue(data1);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        return data;
    }

    /**
     * 删除解密之后的临时文件
     */
    public void decryptTempFile(final boolean isEncrypt) {
        // On a new thread, deletes the fixed temp file in the external cache "temp" folder. It
        // does so only when the caller says the video was encrypted and the file exists, and the
        // work runs inside SafeRunner.runQuietly.
        new Thread() {
            @Override
            public void run() {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        File decryptTempFile = new File(AppDirectories.getExternalCacheSubDirectory(getApplication(), "temp").getDirectory(), "a1b2c3d4e5f6g7h8j9k0x");
                        if (decryptTempFile.exists() && isEncrypt) {
                            VideoDecryptor.getInstance().deleteFile(decryptTempFile.getAbsolutePath());
                        }
                    }
                });
            }
        }.start();
    }

}
