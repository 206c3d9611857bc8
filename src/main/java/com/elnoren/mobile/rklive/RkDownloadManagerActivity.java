/*
 * Lists the signed-in account's chapter downloads that are unfinished or finished but not yet
 * unzipped, shows their progress and the free storage, and lets the user swipe a row to delete it.
 * onCreate runs init, which builds the views and the adapter, purges expired records, loads rows
 * from RkChapterDao into mEntities, and only then subscribes to EventBus. RkDownloadService drives
 * the live updates through events: progress snapshots update sizes, unzip results drop rows, and
 * cancel results finish deletions. A started chapter is deleted in two steps: a TagEntry asks the
 * service to cancel, and the TitleHolder it posts back removes the row.
 */
package com.elnoren.mobile.rklive;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.StorageUnit;
import com.gartetor.util.FileUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import download.DownloadSnapshot;
import download.LabelHolder;
import download.NoteHolder;
import download.TagEntry;
import download.TitleHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util5.StorageUtils;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class RkDownloadManagerActivity extends BaseActivity {

    private CToolbar toolbar;
    private TextView remainingSpace;
    private TextView emptyView;
    private SwipeRecyclerView mRecyclerView;
    private ChapterDownloadAdapter2 mChapterDownloadAdapter;
    /**
     * Backing list that the adapter receives at construction. Every change here must be followed
     * by notifyDataSetChanged for the screen to match.
     */
    private final List<RkChapterEntity> mEntities = new ArrayList<>();
    /**
     * Remembers the row whose delete was last tapped.
     */
    private RkChapterEntity selectedChapter;
    /**
     * Tags of started chapters whose delete was tapped, so each later cancel result can be matched
     * to its row by tag.
     */
    private final List<String> mPendingDeleteTags = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables run
     * on the main looper and may touch views and mEntities.
     */
    private final Handler handler = new Handler();
    public NBSTraceUnit traceUnit;
    private final OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // adapterPosition indexes mEntities directly, which holds because the adapter was
            // built over this same list.
            selectedChapter = mEntities.get(adapterPosition);
            // A chapter whose tag is still being unzipped is not deleted. The user gets a toast
            // and the menu closes.
            if (RkUnzipper.isRunning(selectedChapter.getTag())){
                CxToast.makeText(getApplicationContext(), R.string.ys_unziping).show();
                menuBridge.closeMenu();
                return;
            }

            // The service stores startDownload as 1 on progress writes and 0 at a task's end. A
            // row still marked 1 may have a running task, so the service cancels it first.
            if (selectedChapter.isStartDownload() == 1){
                // The tag stays pending until its cancel result arrives, and cancelDownloadResult
                // checks it there.
                mPendingDeleteTags.add(selectedChapter.getTag());
                // The service's cancelDownloadTask marks the task for deletion and cancels it, and
                // its taskEnd then posts the TitleHolder handled above.
                EventBus.getDefault().post(new TagEntry(selectedChapter.getTag(), true));
            } else {
                removeChapter(selectedChapter);
            }
            menuBridge.closeMenu();
        }
    };
    private final Paint paint = new Paint();

    @Subscribe
    public void cancelDownloadResult(TitleHolder holder){
        // Waits 500 ms before removing, so the cancel and the service's final status write can
        // settle first. Only rows whose delete was tapped are removed.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                // Only a row selected for deletion is removed. A cancel result for any other tag
                // is ignored here.
                if (mPendingDeleteTags.remove(holder.getValue())){
                    // Only the first row with the matching tag is removed, through the same path
                    // as a direct delete.
                    for (RkChapterEntity entity : mEntities) {
                        if (entity.getTag().equals(holder.getValue())) {
                            removeChapter(entity);
                            break;
                        }
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);

            }
        }, 500);
    }

    private void setupToolbar() {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (view == RkDownloadManagerActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes each DownloadSnapshot the service posts. Progress sends real sizes, while completion
     * and the service's cancel path send -1 for both, which fail the > 0 checks and leave the
     * stored sizes alone. For example, offset 3000000 of 10000000 sets both sizes, and a later
     * (-1, -1) snapshot only switches the row off.
     */
    @Subscribe
    public void updateDownloadStatus(DownloadSnapshot snapshot){
        DownloadTask task = snapshot.getTask();
        long totalDirtyLength = snapshot.getOffset();
        long fileTotalLength = snapshot.getTotalLength();
        // The task's tag is the chapter key that the service set in startDownloads, the same key
        // as RkChapterEntity.getTag().
        String tag = task.getTag().toString();
        // The loop does not stop at a match, so every row with this tag is updated.
        for (RkChapterEntity entity:mEntities) {
            if(entity.getTag().equals(tag)){
                entity.setEnable(StatusUtil.getStatus(task) != StatusUtil.Status.COMPLETED);
                if (totalDirtyLength > 0){
                    entity.setCurrentSize(totalDirtyLength);
                }
                if (fileTotalLength > 0){
                    entity.setTotalSize(fileTotalLength);
                }
                // The redraw is skipped while the adapter reports a touch. The entity already
                // holds the new sizes, so they show at the next refresh.
                if (!mChapterDownloadAdapter.isTouching()){
                    mChapterDownloadAdapter.notifyDataSetChanged();
                }
            }
        }
        // This also re-reads free storage, so the space label changes with each progress event.
        updateEmptyText();
    }

    //解压出错移除记录
    @Subscribe
    public void unZipError(LabelHolder holder){
        Iterator<RkChapterEntity> iterator = mEntities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTag().equals(holder.getValue())) {
                iterator.remove();
                mChapterDownloadAdapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyText();
    }

    @Subscribe
    public void unZipFinished(NoteHolder noteHolder) {
        Iterator<RkChapterEntity> iterator = mEntities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTag().equals(noteHolder.getValue())) {
                iterator.remove();
                mChapterDownloadAdapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyText();
    }

    /**
     * The width fits the title. It is the text measured at 16sp plus 24dp of padding, so 64px of
     * text at a density of 3 gives 64 + 72 = 136px. The shared paint is resized on each call.
     */
    private SwipeMenuItem createMenuItem(String title, int color){
        paint.setTextSize(DimensionUtils.spToPx(this, 16));
        int textWidth = (int)paint.measureText(title);
        int width = (int) (textWidth + DimensionUtils.dpToPx(this, 24));
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The UI is updated first. Then the chapter row is deleted, then the files, and last the
     * course row if the query finds no chapters left for it.
     */
    private void removeChapter(RkChapterEntity entity){
        mEntities.remove(entity);
        mChapterDownloadAdapter.notifyDataSetChanged();
        updateEmptyText();

        // courseId is captured so the emptiness check below can use it.
        int courseId = entity.getCourseId();
        //删除表数据
        RkChapterDao.getInstance(this)
                .delete(AccountManager.getInstance().getAccount().getPuid(), entity.getCourseId() + "", entity.getId() + "");

        //删除下载文件和解压文件
        if (!TextUtils.isEmpty(entity.getFilePath())) {
            // The service stores filePath with the file's extension cut off, so ".zip" rebuilds
            // the archive path, while the bare path names what was extracted.
            FileUtils.delete(new File(entity.getFilePath() + ".zip"));
            FileUtils.delete(new File(entity.getFilePath()));
        }

        //如果课程下没有章节，则删除课程
        String whereTable = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId;
        List<RkChapterEntity> entities = RkChapterDao.getInstance(this).queryWhere(whereTable);
        if (entities == null || entities.isEmpty()) {
            RkCourseDao.getInstance(this)
                    .delete(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(courseId));
        }
    }

    /**
     * Runs before the list is loaded, so expired rows never appear. Only rows with download_status
     * other than 2 are checked.
     */
    private void deleteExpiredFiles(){
        //删除表中过期数据
        String whereTable = "puid=" + AccountManager.getInstance().getAccount().getPuid()+" and download_status !=2";
        List<RkChapterEntity> chapterEntities = RkChapterDao.getInstance(this).queryWhere(whereTable);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<RkChapterEntity> deleteEntity = new ArrayList<>();
        for (RkChapterEntity entity: chapterEntities) {
            try {
                // An expiry string that fails to parse, including the empty string the service
                // writes when it has no course info, is logged and its row is kept.
                Date date0 = simpleDateFormat.parse(entity.getExpiryTime());
                // The comparison is strict, so a row expiring exactly now survives this pass.
                if (date0.getTime() < System.currentTimeMillis()) {
                    deleteEntity.add(entity);
                }
            } catch (Exception e) {
                LogFacade.createWriter().e("rk", null, e);
            }
        }

        //删除过期文件
        for (RkChapterEntity entity:deleteEntity) {
            if (!TextUtils.isEmpty(entity.getFilePath())){
                FileUtils.delete(new File(entity.getFilePath() + ".zip"));
                FileUtils.delete(new File(entity.getFilePath()));
            }
            // Unlike removeChapter, this never deletes an emptied course row.
            RkChapterDao.getInstance(this).delete(AccountManager.getInstance().getAccount().getPuid(), entity.getCourseId() + "", entity.getId() + "");
        }
    }

    private void updateEmptyText() {
        if (mEntities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // The free-space label refreshes on every list change.
        updateRemainingSpace();
    }

    /**
     * The order matters. initData needs the adapter and views from initView, and EventBus is
     * registered last so no event arrives before the adapter exists.
     */
    private void init() {
        initView();
        setupToolbar();
        initData();
        registerEventBus();
    }

    private void initData() {

        deleteExpiredFiles();

        // Keeps rows whose download_status is not 2, plus rows with status 2 that are not yet
        // unzipped (unzip_status 0).
        String whereTable = "puid=" + AccountManager.getInstance().getAccount().getPuid()+" and (download_status !=2 or ( download_status=2 and unzip_status=0))";
        // Rows are ordered by course_id and then id, so chapters group by course.
        List<RkChapterEntity> chapterEntities = RkChapterDao.getInstance(this).query(whereTable, "course_id,id");

        mEntities.clear();
        mEntities.addAll(chapterEntities);
        mChapterDownloadAdapter.notifyDataSetChanged();
        updateEmptyText();
    }

    private void initView() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setTitle(R.string.cc_download_manager);
        remainingSpace = (TextView) findViewById(R.id.remaining_space);
        // This needs remainingSpace assigned just above.
        updateRemainingSpace();
        emptyView = (TextView) findViewById(R.id.empty_view);
        // Hidden for now. initData's updateEmptyText decides the final visibility of both views.
        emptyView.setVisibility(View.GONE);
        mRecyclerView = (SwipeRecyclerView) findViewById(R.id.download_recycleview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Every row type gets a single right-side delete item.
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            }
        });
        mRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        mChapterDownloadAdapter = new ChapterDownloadAdapter2 (this, mEntities);
        mRecyclerView.setAdapter(mChapterDownloadAdapter);
    }

    private void updateRemainingSpace() {
        String currentSpace = getResources().getString(R.string.cc_current_space);
        // The available bytes are converted to gigabytes as a float and shown with a "G" suffix.
        float space = (float) StorageUnit.BYTES.toGigabytesF(StorageUtils.getAvailableBytes(this));
        remainingSpace.setText(currentSpace + space + "G");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download_manager);
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Events stop arriving once the activity is destroyed.
        unregisterEventBus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
