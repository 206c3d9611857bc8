/*
 * Lists the signed-in account's offline-downloaded courses, read from the local course and chapter
 * tables, with a banner counting chapters that are still downloading or not yet unzipped. On
 * create the views and listeners are bound, the activity registers on EventBus and a server
 * timestamp is requested. When that request succeeds or fails, initData reloads the courses,
 * stamps each one with the timestamp, switches between the empty layout and the list, and rebuilds
 * the banner. Deleting a course by swipe either removes its files at once or, if a chapter is
 * pending or running, posts cancel events and deletes the files later in cancelDownloadResult.
 */
package com.elnoren.mobile.rklive;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.StorageUnit;
import com.gartetor.util.FileUtils;
import com.liulishuo.okdownload.StatusUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import download.LabelHolder;
import download.NoteHolder;
import download.TagEntry;
import download.TitleHolder;

import live.LiveService2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import app.util5.StorageUtils;

@NBSInstrumented
public class RkOffLineDownloadActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter; it is only changed in place (clear, addAll, remove)
     * and each change is followed by notifyDataSetChanged, so adapter positions match indexes
     * here.
     */
    public final List<RkCourseInfoEntity> courses = new ArrayList<>();
    /**
     * Tags of chapters not fully done (not downloaded, or downloaded but not unzipped); its size
     * is the number shown in the banner, and as a set a repeated tag counts once.
     */
    public final Set<String> downloadingTags = new HashSet<>();

    public CToolbar toolbar;
    public TextView remainingSpace;
    public SwipeRecyclerView courseList;
    public CourseDownloadAdapter adapter;
    public RkNoOffLineDownloadLayout noDownloadLayout;
    public RkOffLineDownloadingLayout downloadingLayout;
    public View loadingView;
    public NBSTraceUnit traceUnit;
    /**
     * Runs the delayed banner hide, the loading-view hide and the delayed cancel handling;
     * banner-hide messages use downloadingLayout as their token so they can be removed.
     */
    public final Handler handler = new Handler();
    /**
     * Reused only to measure swipe-menu title widths.
     */
    public final Paint paint = new Paint();
    /**
     * Stays empty until the server response carries a timestamp field; loadCourses stamps courses
     * only when this is non-empty.
     */
    public String timestamp = "";
    /**
     * True from the start of fetchServerData until its first success or error is handled; onResume
     * skips reloading while it is set, so the list is not built before the timestamp arrives.
     */
    public boolean loading;
    /**
     * Set in onPause and cleared in onResume; the three EventBus handlers return early while it is
     * true.
     */
    public boolean paused = false;

    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // The position indexes courses directly, which holds because the adapter is backed by
            // the same list.
            RkCourseInfoEntity course = courses.get(position);
            // A course with any chapter still unzipping is kept and the menu closed, so its files
            // are not removed during extraction.
            if (checkCourseUnzipping(course)) {
                CxToast.makeText(getApplicationContext(), R.string.ys_unziping)
                        .show();
                menuBridge.closeMenu();
                return;
            }

            // 删除课程对应的目录或者文件
            int courseId = course.getId();

            // The row is removed before any files are touched, so it vanishes at once even when
            // the deletion itself waits for cancel results.
            courses.remove(course);
            adapter.notifyDataSetChanged();

            refreshViews();

            // Non-empty only when some chapter of the course is pending or running, and then it
            // holds the tags of every chapter of the course, not just the active ones.
            List<String> chapterTags = collectActiveChapterTags(courseId);
            if (chapterTags == null || chapterTags.isEmpty()) {
                // Nothing is downloading, so rows and files go right away and the free-space label
                // and banner are refreshed afterwards.
                deleteCourseFiles(courseId);
                refreshViews();
                loadDownloadingTags();
            } else {
                // Each chapter tag is posted with true; the course's files are deleted later, in
                // cancelDownloadResult, when a cancel result arrives.
                for (String chapterTag : chapterTags) {
                    TagEntry tagEntry = new TagEntry(chapterTag, true);
                    EventBus.getDefault().post(tagEntry);
                }
            }
            menuBridge.closeMenu();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_offline_download);

        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * initView must run first because bindListeners and fetchServerData use the toolbar, banner
     * and loading view it looks up.
     */
    public final void init() {
        initView();
        bindListeners();
        registerEventBus();
        fetchServerData();
    }

    /**
     * Recomputes free space on every refresh, since deleting a course changes it.
     */
    public final void refreshViews() {
        if (courses.isEmpty()) {
            noDownloadLayout.setVisibility(View.VISIBLE);
            courseList.setVisibility(View.GONE);
        } else {
            noDownloadLayout.setVisibility(View.GONE);
            courseList.setVisibility(View.VISIBLE);
        }
        updateRemainingSpace();
    }

    /**
     * Copies into the existing list instead of replacing it, because the adapter holds a reference
     * to this list.
     */
    public final void initData() {
        List<RkCourseInfoEntity> loadedCourses = loadCourses();
        courses.clear();
        courses.addAll(loadedCourses);
        adapter.notifyDataSetChanged();
        refreshViews();
        loadDownloadingTags();
    }

    public final void initView() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.setTitle(R.string.offline_download);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setActionText(R.string.cc_download_manager);
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_333333));

        remainingSpace = findViewById(R.id.remaining_space);
        updateRemainingSpace();

        noDownloadLayout = findViewById(R.id.no_offline_download_layout);
        String tip1 = getResources().getString(R.string.cc_not_has_download_chapter1);
        String tip2 = getResources().getString(R.string.cc_not_has_download_chapter2);
        String tip3 = getResources().getString(R.string.cc_not_has_download_chapter3);
        // Only the middle string is coloured: with parts of length 5, 4 and 6 the span covers
        // characters 5 up to 9.
        SpannableStringBuilder tipBuilder =
                new SpannableStringBuilder(tip1 + tip2 + tip3);
        int start = tip1.length();
        int end = start + tip2.length();
        tipBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_cc_publisher)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noDownloadLayout.setTipText(tipBuilder);
        noDownloadLayout.setVisibility(View.GONE);

        downloadingLayout = findViewById(R.id.offline_downloading);
        downloadingLayout.setVisibility(View.GONE);

        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);

        courseList = findViewById(R.id.downloaded_course_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        courseList.setLayoutManager(layoutManager);
        // Each row gets one right-side swipe item for delete, and its clicks go to
        // menuItemClickListener.
        courseList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.addMenuItem(buildSwipeMenuItem(getString(com.gartetor.R.string.common_delete), R.drawable.bg_cc_course_delete));
            }
        });
        courseList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RkCourseInfoEntity course = courses.get(position);
                // Rows whose remaining time equals the literal message string here or "0" do not
                // open; any other row opens the chapter screen with its course id.
                if (!"系统时间有误".equals(course.getRemainingTime())
                        && !"0".equals(course.getRemainingTime())) {
                    Intent intent = new Intent(RkOffLineDownloadActivity.this, RkOffLineDownloadChapterActivity.class);
                    intent.putExtra("courseId", course.getId());
                    startActivity(intent);
                }
            }
        });
        courseList.setOnItemMenuClickListener(menuItemClickListener);
        adapter = new CourseDownloadAdapter(this, courses);
        courseList.setAdapter(adapter);
    }

    public final void updateRemainingSpace() {
        // Available bytes are converted to gigabytes as a float and shown after the label with a
        // "G" suffix.
        long canUseSpace = StorageUtils.getAvailableBytes(this);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.cc_current_space))
                .append(StorageUnit.BYTES.toGigabytesF(canUseSpace))
                .append("G");
        remainingSpace.setText(stringBuilder.toString());
    }

    public final void fetchServerData() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // Uses a 3 second connect timeout; the result is LiveData observed with this activity's
        // lifecycle, so callbacks stop after destruction.
        RetrofitProvider.createRetrofitBuilder()
                .setConnectTimeoutMillis(3000L)
                .build("https://course.example/")
                .create(LiveService2.class)
                .getTimestamp()
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        // On success the JSON body's timestamp field is kept (optString gives an
                        // empty string when it is absent); a parse failure leaves the timestamp as
                        // it was, and the list still loads. On error the list loads without a
                        // timestamp. Any other state changes nothing and the loading view stays
                        // shown.
                        if (stringApiResponse.isSuccess()) {
                            hideLoadingView();
                            String result = stringApiResponse.data;
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    timestamp = jsonObject.optString("timestamp");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            initData();
                            loading = false;
                        } else if (stringApiResponse.isError()) {
                            hideLoadingView();
                            initData();
                            loading = false;
                        }
                    }
                });
    }

    /**
     * Queries the course's chapters for the current account and returns true at the first one
     * whose tag RkUnzipper reports as running; a course with no chapters returns false.
     */
    public final boolean checkCourseUnzipping(RkCourseInfoEntity targetCourse) {
        boolean unzipping = false;
        String querySql = "puid=" + AccountManager.getInstance().getAccount().getPuid()
                + " and course_id=" + targetCourse.getId();
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(this).queryWhere(
                querySql);
        for (RkChapterEntity chapter : chapters) {
            if (RkUnzipper.isRunning(chapter.getTag())) {
                unzipping = true;
                break;
            }
        }
        return unzipping;
    }

    /**
     * Deletes the course row, then for each chapter the archive (file path plus ".zip") and the
     * extracted path, then the chapter row; a chapter with an empty path only loses its row.
     */
    public final void deleteCourseFiles(int courseId) {
        RkCourseDao.getInstance(this).delete(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(courseId));
        String condition = "puid=" + AccountManager.getInstance().getAccount().getPuid()
                + " and course_id=" + courseId;
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(this).queryWhere(condition);
        for (RkChapterEntity chapter : chapters) {
            if (!TextUtils.isEmpty(chapter.getFilePath())) {
                FileUtils.delete(new File(chapter.getFilePath() + ".zip"));
                FileUtils.delete(new File(chapter.getFilePath()));
            }
            RkChapterDao.getInstance(this).delete(AccountManager.getInstance().getAccount().getPuid(),
                    "" + chapter.getCourseId(),
                    "" + chapter.getId());
        }
    }

    /**
     * Builds an OR filter over the distinct course ids of chapters that finished downloading
     * (download_status=2) and unzipping (unzip_status=1). Ids 3 and 7 give "id=3 or id=7 or ", and
     * the last 4 characters, " or ", are cut to leave "id=3 or id=7". No matching chapters give an
     * empty string. HashSet order is unspecified.
     */
    public final String buildCourseIdFilter() {
        StringBuilder buttonBuilder = new StringBuilder();
        String condition = "puid=" + AccountManager.getInstance().getAccount().getPuid()
                + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(this).queryWhere(condition);
        Set<Integer> courseIds = new HashSet<>();
        if (chapters != null && chapters.size() > 0) {
            for (RkChapterEntity chapter : chapters) {
                courseIds.add(chapter.getCourseId());
            }
        }
        Iterator<Integer> courseIdsIt = courseIds.iterator();
        while (courseIdsIt.hasNext()) {
            buttonBuilder.append("id").append("=")
                    .append(courseIdsIt.next()).append(" or ");
        }
        if (buttonBuilder.length() > 0) {
            return buttonBuilder.substring(0, buttonBuilder.length() - 4);
        }
        return buttonBuilder.toString();
    }

    /**
     * Returns only courses that have at least one finished and unzipped chapter; an empty filter
     * means none, so the database is not queried.
     */
    public final List<RkCourseInfoEntity> loadCourses() {
        String condition = buildCourseIdFilter();
        if (TextUtils.isEmpty(condition)) {
            return new ArrayList<>();
        }

        // The id filter is wrapped in parentheses so its ORs are not mixed with the puid condition
        // by operator precedence.
        condition = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and ("
                + condition + ")";
        List<RkCourseInfoEntity> courses = RkCourseDao.getInstance(this).query(condition, "id");
        boolean needUpdate = false;
        // When a timestamp is known, each course storing a different one is updated and saved, and
        // the list is queried again so the returned entities reflect the saved rows.
        for (RkCourseInfoEntity course : courses) {
            if (!TextUtils.isEmpty(timestamp)) {
                if (!timestamp.equals(course.getTimeStamp())) {
                    course.setTimeStamp(timestamp);
                    RkCourseDao.getInstance(this).saveOrUpdate(course);
                    needUpdate = true;
                }
            }
        }
        if (needUpdate) {
            courses = RkCourseDao.getInstance(this).query(condition, "id");
        }
        return courses;
    }

    public final SwipeMenuItem buildSwipeMenuItem(String title, int background) {
        // The paint uses the same 16sp size as the item text, so the width is the measured title
        // plus 24dp of padding.
        paint.setTextSize(DimensionUtils.spToPx(this, 16.0F));
        int width = (int) ((int) paint.measureText(title) + DimensionUtils.dpToPx(this, 24.0F));
        return new SwipeMenuItem(this)
                .setBackground(background)
                .setText(title).setTextColor(0xFFFFFFFF)
                .setTextSize(16).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to the destroyed activity.
        unregisterEventBus();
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
     * No active tags: the banner is hidden after 500 ms. Otherwise any pending hide is cancelled
     * and "prefix + count + suffix" is shown with the count coloured; with a prefix of length 2,
     * count 12 and suffix of length 5 the text is 9 long and the span covers 2 up to 4.
     */
    public final void updateDownloadingBanner() {
        if (downloadingTags.size() == 0) {
            handler.postAtTime(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    downloadingLayout.setVisibility(View.GONE);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, downloadingLayout, SystemClock.uptimeMillis() + 500L);
        } else {
            handler.removeCallbacksAndMessages(downloadingLayout);
            downloadingLayout.setVisibility(View.VISIBLE);
            String downloadingTipPrefix = getResources().getString(R.string.cc_has);
            String downloadingTipSuffix = getResources().getString(R.string.cc_downloading_chapter_suffix);
            SpannableStringBuilder downloadingBuilder =
                    new SpannableStringBuilder(downloadingTipPrefix
                            + downloadingTags.size()
                            + downloadingTipSuffix);
            downloadingBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_cc_publisher))
                    , downloadingTipPrefix.length()
                    , downloadingBuilder.length() - downloadingTipSuffix.length()
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            downloadingLayout.setTitleText(downloadingBuilder);
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        paused = false;
        // While the first fetch is still running its callback calls initData, so reloading here is
        // skipped.
        if (!loading) {
            initData();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chapter statuses are stored as ordinals of okdownload's StatusUtil.Status, so PENDING and
     * RUNNING are compared by ordinal. No chapters, or none pending or running, give an empty
     * list.
     */
    public final List<String> collectActiveChapterTags(int courseId) {
        List<String> chapterTags = new ArrayList<>();
        String condition = "puid=" + AccountManager.getInstance().getAccount().getPuid()
                + " and course_id=" + courseId;
        List<RkChapterEntity> chapters =
                RkChapterDao.getInstance(this).queryWhere(condition);
        if (chapters == null || chapters.isEmpty()) {
            return chapterTags;
        }

        boolean hasDownloadingChapter = false;
        for (RkChapterEntity chapter : chapters) {
            if (chapter.getDownloadStatus() == StatusUtil.Status.PENDING.ordinal()
                    || chapter.getDownloadStatus() == StatusUtil.Status.RUNNING.ordinal()) {
                hasDownloadingChapter = true;
                break;
            }
        }

        if (hasDownloadingChapter) {
            for (RkChapterEntity chapter : chapters) {
                chapterTags.add(chapter.getTag());
            }
        }

        return chapterTags;
    }

    /**
     * Rebuilds the set from chapters that are not downloaded, or downloaded but not unzipped,
     * ordered by course and chapter id. A null query result leaves the set cleared and the banner
     * unchanged.
     */
    public final void loadDownloadingTags() {
        String condition = "puid=" + AccountManager.getInstance().getAccount().getPuid()
                + " and (download_status !=2 or ( download_status=2 and unzip_status=0))";
        List<RkChapterEntity> downloadingChapterList =
                RkChapterDao.getInstance(this).query(condition, "course_id,id");
        downloadingTags.clear();
        if (downloadingChapterList == null) {
            return;
        }
        for (RkChapterEntity chapterEntity : downloadingChapterList) {
            downloadingTags.add(chapterEntity.getTag());
        }
        updateDownloadingBanner();
    }

    public final void bindListeners() {
        // The left action closes this screen; the right action opens the download manager.
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View actionView) {
                if (actionView == RkOffLineDownloadActivity.this.toolbar.getLeftAction()) {
                    finish();
                } else if (actionView == RkOffLineDownloadActivity.this.toolbar.getRightAction()) {
                    Intent intent = new Intent(RkOffLineDownloadActivity.this, RkDownloadManagerActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Tapping the banner also opens the download manager.
        downloadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(RkOffLineDownloadActivity.this, RkDownloadManagerActivity.class);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public final void hideLoadingView() {
        // The hide is posted to the handler's queue rather than done inline in the response
        // callback.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                loadingView.setVisibility(View.GONE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * An unzip error ends that chapter's active state, so its tag is dropped and the list and
     * banner are reloaded.
     */
    @Subscribe
    public void unZipError(LabelHolder labelEntity) {
        if (paused) {
            return;
        }
        downloadingTags.remove(labelEntity.getValue());
        initData();
    }

    /**
     * A finished unzip may make a course newly listable, so the tag is dropped and everything
     * reloads.
     */
    @Subscribe
    public void unZipFinished(NoteHolder noteEntity) {
        if (paused) {
            return;
        }
        downloadingTags.remove(noteEntity.getValue());
        initData();
    }

    @Subscribe
    public void cancelDownloadResult(final TitleHolder titleEntity) {
        // While paused, a cancel result comes from the download manager deleting one chapter,
        // which must not delete the whole course here.
        if (paused) {
            return;
        }
        // After 500 ms the text before the first "_" in the cancelled tag is read as a course id;
        // "12_345" deletes course 12's rows and files, then the views and banner are refreshed.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String[] cancelledTag = titleEntity.getValue().split("_");

                String courseId = cancelledTag[0];
                deleteCourseFiles(Integer.valueOf(courseId));
                refreshViews();
                loadDownloadingTags();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 500L);
    }

    /**
     * Called from onDestroy to match the registration made in init.
     */
    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
