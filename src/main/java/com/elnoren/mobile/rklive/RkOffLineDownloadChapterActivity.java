/*
 * Lists the current account's downloaded chapters of one course, read from the local chapter
 * table, and lets the user open a chapter for local replay or swipe it away to delete it. onCreate
 * builds the views and toolbar once, and onResume reloads the chapters list, then refreshes the
 * adapter, the empty view and the free-space label. Deleting a chapter removes it from the list,
 * deletes its files when it has a path, and deletes its database row. It also drops the course row
 * once no chapter rows for that course remain for the account. Positions reported by the list
 * widget index straight into the shared chapters list.
 */
package com.elnoren.mobile.rklive;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.StorageUnit;
import com.liulishuo.okdownload.StatusUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import app.util5.StorageUtils;
import com.gartetor.util.FileUtils;

/**
 * 已下载课程章节列表页
 */
@NBSInstrumented
public class RkOffLineDownloadChapterActivity extends BaseActivity {

    private SwipeRecyclerView chapterList;
    private RkChapterAdapter2 adapter;
    /**
     * Filled in place by initData and trimmed by the delete handler; the click handlers and the
     * empty check all read this same instance.
     */
    private final List<RkChapterEntity> chapters = new ArrayList<>();
    /**
     * Taken from the launching intent's "courseId" extra, 0 when absent; used in the load query
     * and passed on in the replay parameters.
     */
    private int courseId;
    private CToolbar titleBar;

    private TextView emptyView;
    private TextView remainingSpaceView;

    /**
     * Reused by createMenuItem to measure the menu label, so no Paint is allocated per menu.
     */
    private final Paint paint = new Paint();

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // The content view must be set before init, because initView looks up every child by id;
        // data is not loaded here but in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download_course);

        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void init(){
        // initView must run first: initToolbar uses the titleBar that initView assigns.
        initView();
        initToolbar();
    }

    /**
     * Selects rows for the current account and course that match the download and unzip status
     * filter, ordered by chapter_index, then replaces the list contents and refreshes the adapter,
     * the empty state and the space label.
     */
    private void initData() {
        String where = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> list = RkChapterDao.getInstance(this).query(where,"chapter_index");
        // Clearing before addAll keeps repeated resumes from duplicating rows.
        chapters.clear();
        chapters.addAll(list);
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    private void initView() {
        courseId = getIntent().getIntExtra("courseId", 0);

        titleBar = (CToolbar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.cc_download_course);

        remainingSpaceView = (TextView) findViewById(R.id.remaining_space);
        // Needs remainingSpaceView, which is assigned on the line above.
        updateRemainingSpace();

        emptyView = (TextView) findViewById(R.id.empty_view);
        // Stays hidden until updateEmptyState runs after the first load.
        emptyView.setVisibility(View.GONE);

        chapterList = (SwipeRecyclerView) findViewById(R.id.chapter_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chapterList.setLayoutManager(layoutManager);
        // Each row gets a single delete item on its right side; menuItemClickListener handles the
        // tap on it.
        chapterList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteItem = createMenuItem(getString(com.gartetor.R.string.common_delete),getResources().getColor(R.color.common_delete));
                //添加右侧的，如果不添加，则右侧不会出现菜单
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });

        chapterList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Returns early when CommonUtils.isFastClick(2000) flags a rapid repeat tap, so a
                // double tap cannot launch replay twice.
                if (CommonUtils.isFastClick(2000)) {
                    return;
                }
                RkChapterEntity chapter = chapters.get(position);

                // Only chapters whose stored status equals the ordinal of the download library's
                // COMPLETED state can open; any other status shows the not-finished toast and
                // stops here.
                if(chapter.getDownloadStatus()!= StatusUtil.Status.COMPLETED.ordinal()){
                    CxToast.makeText(RkOffLineDownloadChapterActivity.this, R.string.cc_download_undone).show();
                    return;
                }

                // Ids are handed over as strings built by appending an empty string; the course id
                // comes from the intent, not from the chapter.
                Rk46LocalParams rkParams = new Rk46LocalParams();
                rkParams.setCourseId(courseId + "");
                rkParams.setChapterId(chapter.getId() + "");
                rkParams.setFilePath(chapter.getFilePath());
                rkParams.setCourseName(chapter.getCourseName());
                rkParams.setSubRoomId(chapter.getSubRoomId());

                RkLiveLauncher.openLocalReplay(RkOffLineDownloadChapterActivity.this, rkParams);
            }
        });
        chapterList.setOnItemMenuClickListener(menuItemClickListener);

        adapter = new RkChapterAdapter2(chapters);
        chapterList.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the prefix string, then the free bytes converted to gigabytes by StorageUnit, then
     * "G". It also runs from updateEmptyState, so the label refreshes after every load and
     * deletion.
     */
    private void updateRemainingSpace() {

        long availableSize = StorageUtils.getAvailableBytes(this);

        String spacePrefix = this.getResources().getString(R.string.cc_current_space);
        String text = spacePrefix + StorageUnit.BYTES.toGigabytesF(availableSize)+ "G";
        remainingSpaceView.setText(text);
    }

    /**
     * Runs the steps in this order: drop the chapter from the list so the UI updates at once,
     * delete its files, delete its row, then remove the course row if nothing of that course is
     * left.
     */
    private final OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            RkChapterEntity chapter = chapters.get(position);
            // This local value shadows the courseId field; the leftover query below uses the
            // chapter's own course id.
            final int courseId = chapter.getCourseId();
            chapters.remove(chapter);
            adapter.notifyDataSetChanged();

            updateEmptyState();

            // Both the path with ".zip" appended and the bare path are deleted; both steps are
            // skipped when the entity has no path.
            if (!TextUtils.isEmpty(chapter.getFilePath())) {
                FileUtils.delete(new File(chapter.getFilePath() + ".zip"));
                FileUtils.delete(new File(chapter.getFilePath()));
            }
            RkChapterDao.getInstance(RkOffLineDownloadChapterActivity.this).delete(AccountManager.getInstance().getAccount().getPuid()
                    , chapter.getCourseId() + "", chapter.getId() + "");

            // This query has no status filter, so any remaining chapter row of the course,
            // finished or not, keeps the course row.
            String where =  "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId;
            List<RkChapterEntity> left = RkChapterDao.getInstance(RkOffLineDownloadChapterActivity.this).queryWhere(where);
            if (left == null || left.isEmpty()) {
                RkCourseDao.getInstance(RkOffLineDownloadChapterActivity.this).delete(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(courseId));
            }
            // 关闭侧滑菜单
            menuBridge.closeMenu();
        }
    };

    /**
     * The width is the label's measured width at 16 sp, truncated to int, plus 24 dp. For example,
     * a label 40 px wide on a screen where 24 dp is 72 px gives 112. A height of -1 equals
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private SwipeMenuItem createMenuItem(String menu, int backgroundColor) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16));

        int menuWidth = (int) ((int) paint.measureText(menu) + DimensionUtils.dpToPx(this, 24));

        SwipeMenuItem menuItem = new SwipeMenuItem(this)
                .setBackgroundColor(backgroundColor)
                .setText(menu).setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(menuWidth)
                .setHeight(-1);
        return menuItem;
    }

    /**
     * Only the left action finishes the activity; taps on any other action are ignored.
     */
    private void initToolbar() {
        titleBar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View actionView) {
                if (actionView == titleBar.getLeftAction()) {
                    finish();
                }
            }
        });
    }

    /**
     * Shows exactly one of the empty view and the list. It then refreshes the space label, because
     * it runs after loading and after deleting, when free space may have changed.
     */
    private void updateEmptyState() {
        if (chapters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            chapterList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            chapterList.setVisibility(View.VISIBLE);
        }
        updateRemainingSpace();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Reloading on every resume lets the list pick up chapters that finished while another
        // screen was on top.
        initData();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
