/*
 * Lets the user choose lecture-replay chapters of one course to download. On resume it fetches the
 * signed chapter list, marks chapters already saved in the local chapter table, and shows them in
 * a selectable list. When the user presses download, the chosen ids go through a network check and
 * a signed resource request. The reply feeds a download service and the local tables, and the
 * offline download page opens after a delay. The chapters list is shared with the adapter and the
 * event handlers. While the screen is not paused, bus events for unzip and download status update
 * single rows.
 */
package com.elnoren.mobile.rklive;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DocumentNameUtils;
import com.liulishuo.okdownload.DownloadTask;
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
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import download.DownloadSnapshot;
import download.LabelHolder;
import download.NoteHolder;
import live.LiveService2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择直播课回看下载
 */

@NBSInstrumented
public class RkSelectDownloadActivity extends BaseActivity implements View.OnClickListener, RkChapterAdapter.RkAdapterListener {
    /**
     * Backing list handed to the adapter in initView. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the same list.
     */
    public final List<RkChapterEntity> chapters = new ArrayList<>();

    public final Handler handler = new Handler();

    public CToolbar toolbar;
    public TextView selectAllView, downloadButton, emptyView;
    public LinearLayout bottomLayout;
    public View loadingView;

    public SwipeRecyclerView listView;

    public int courseId;
    public String puid;
    public String shareId;
    public String timestamp;
    public RkChapterAdapter adapter;
    public RkCourseInfoEntity courseInfo;
    public NBSTraceUnit traceUnit;

    /**
     * Set in onPause and cleared in onResume. The three bus handlers ignore events while it is
     * true.
     */
    public boolean paused = false;
    /**
     * Holds download task tags, not URLs. A tag in this set is ignored by later snapshots, so each
     * task updates its row only once while the activity lives.
     */
    public Set<String> downloadedUrls = new HashSet<>();

    /**
     * Comma-joined ids of the selected chapters, built in onDownloadClicked and read by
     * requestDownloadInfo.
     */
    public String selectedIds = "";

    /**
     * Counts only chapters that are both not yet downloaded (status -1) and selected. Selected
     * rows with any other status do not raise the count.
     */
    @Override
    public void onSelectionChanged() {
        int size = chapters.size();
        int num = 0;
        for (int i = 0; i < size; i++) {
            RkChapterEntity entity = chapters.get(i);
            if (entity.getDownloadStatus() == -1) {//只有未下载的才计入
                if (entity.isSelected()) {
                    num++;
                }
            }
        }
        updateButtonLabels(num);
    }

    /**
     * A num of 0 resets both labels, a positive num shows the count on the download button, and a
     * negative num changes nothing. The select-all label flips to "select none" only when num
     * equals every downloadable chapter; for example, 3 selected of 5 downloadable keeps "select
     * all" and shows "download(3)". toggleSelectAll later reads this label to choose its branch.
     */
    public final void updateButtonLabels(int num) {
        if (num == 0) {
            selectAllView.setText(R.string.cc_select_all);
            downloadButton.setText(R.string.cc_download);
        } else if (num > 0) {
            String downloadText = getResources().getString(R.string.cc_download);
            int size = countDownloadable();
            boolean selectAll = num == size;
            selectAllView.setText(selectAll ? getResources().getString(R.string.cc_select_none) : getResources().getString(R.string.cc_select_all));
            downloadButton.setText(downloadText + "(" + num + ")");
        }
    }

    /**
     * With no network, only a toast is shown. On a mobile connection, the request waits for the
     * user to confirm in a dialog, and cancelling sends nothing. On other connections it is sent
     * at once.
     */
    public final void startDownloadWithNetworkCheck() {
        if (CommonUtils2.isNetworkAvailable(this)) {
            if (CommonUtils2.isMobileConnected(this)) {
                CustomerDialog dialog = new CustomerDialog(this);
                dialog.addMessage(R.string.cc_download_in_mobile);
                dialog.setCancelable(true);
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.cc_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CxToast.makeText(RkSelectDownloadActivity.this, R.string.cc_download_enqueue).show();
                        requestDownloadInfo();
                    }
                });
                dialog.show();
            } else {
                CxToast.makeText(this, R.string.cc_download_enqueue).show();
                requestDownloadInfo();
            }
        } else {
            CxToast.makeText(this, R.string.cc_download_no_network).show();
        }
    }

    /**
     * Collects the ids of every selected chapter, whatever its download status, each followed by a
     * comma. Chapters 3 and 7 give "3,7,", and the final comma is trimmed to "3,7". If nothing is
     * selected, the builder is empty and only a prompt toast appears.
     */
    public final void onDownloadClicked() {
        StringBuilder selectedResource = new StringBuilder();
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            RkChapterEntity entity = chapters.get(i);
            if (entity.isSelected()) {
                selectedResource.append(entity.getId());
                selectedResource.append(",");
            }
        }
        if (TextUtils.isEmpty(selectedResource)) {
            CxToast.makeText(this, R.string.cc_select_download).show();
        } else {
            selectedIds = selectedResource.substring(0, selectedResource.length() - 1);
            startDownloadWithNetworkCheck();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Chooses its branch by comparing the current label text with the select-all string, so the
     * label must have been set by updateButtonLabels. Selecting all marks only chapters with
     * status -1 and clears the rest. The label is updated before the loop, which is fine because
     * countDownloadable does not depend on selection.
     */
    public final void toggleSelectAll() {
        if (getResources().getString(R.string.cc_select_all).equals(selectAllView.getText())) {//下一次是选择全部
            updateButtonLabels(countDownloadable());
            int size = chapters.size();
            for (int i = 0; i < size; i++) {
                RkChapterEntity entity = chapters.get(i);
                if (entity.getDownloadStatus() == -1) {
                    entity.setSelected(true);
                } else {
                    entity.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {//全都不选
            updateButtonLabels(0);
            int size = chapters.size();
            for (int i = 0; i < size; i++) {
                RkChapterEntity entity = chapters.get(i);
                entity.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The sign is the MD5 of the request fields joined in alphabetical key order with a fixed
     * suffix. The time is the current hour as yyyyMMddHH in the US locale, so it changes once an
     * hour. A success reply goes to startDownloadService, and an error shows a toast. Any other
     * state of the resource is ignored.
     */
    public final void requestDownloadInfo() {
        String uid = AccountManager.getInstance().getAccount().getFid();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String time = format.format(new Date());
        String version = "v2";
        String sign = DocumentNameUtils.md5("chapterId=" + selectedIds + "&courseId=" + courseId + "&fid=" + uid + "&puid=" + puid + "&time=" + time + "&version=" + version + "[YOUR_SIGN_KEY]");
        RetrofitProvider.createRetrofit("https://ke.elnoren.com/").create(LiveService2.class).getResourceInfo(puid, String.valueOf(courseId), selectedIds, uid, time, version, sign).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                if (stringApiResponse.isSuccess()) {
                    startDownloadService(stringApiResponse.data);
                } else if (stringApiResponse.isError()) {
                    CxToast.makeText(RkSelectDownloadActivity.this, R.string.cc_download_info_error).show();
                }
            }
        });
    }

    /**
     * Number of chapters with download status -1, meaning not yet downloaded in this screen's
     * convention.
     */
    public final int countDownloadable() {
        int num = 0;
        for (RkChapterEntity entity : chapters) {
            if (entity.getDownloadStatus() == -1) {
                num++;
            }
        }
        return num;
    }

    /**
     * Expects a JSON object with a "timestamp" string and a "data" string that holds the course
     * JSON. An empty "data" returns right after the loading view is hidden and leaves the other
     * views unchanged. A parse failure is logged, and data stays null, so the empty view is shown.
     */
    public final void loadChapters(String result) {
        loadingView.setVisibility(View.GONE);
        RkCourseEntity data = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            timestamp = jsonObject.getString("timestamp");
            String dataStr = jsonObject.getString("data");
            if (!TextUtils.isEmpty(dataStr)) {
                data = GsonHolder.gson().fromJson(dataStr, RkCourseEntity.class);
            } else {
                return;
            }
        } catch (Exception e) {
            LogFacade.createWriter().e("rk", null, e);
        }

        if (data == null) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            return;
        } else {
            // courseInfo and timestamp are kept for startDownloadService, which sends them to the
            // service and stores them.
            courseInfo = data.getCourseInfoEntity();
            List<RkChapterEntity> chapterList = data.getChapterList();
            if (chapterList != null && !chapterList.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                return;
            }

            //查询匹配已存储的
            String predicate = "puid=" + puid + " and " + "course_id=" + data.getId();
            // Rows saved earlier for this user and course are matched to fresh chapters with
            // equals. Their download and unzip status is copied across, so finished or running
            // chapters are not counted as downloadable. The first match wins for each saved row.
            List<RkChapterEntity> downloaded = RkChapterDao.getInstance(this).queryWhere(predicate);
            for (RkChapterEntity element : downloaded) {
                for (RkChapterEntity entity : chapterList) {
                    if (element.equals(entity)) {
                        entity.setDownloadStatus(element.getDownloadStatus());
                        entity.setUnzipStatus(element.getUnzipStatus());
                        break;
                    }
                }
            }

            // Replaced in place, because the adapter holds this same list.
            chapters.clear();
            chapters.addAll(chapterList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Order matters: views must exist before listeners are bound, and courseId and puid must be
     * read before onResume triggers initData.
     */
    public final void init() {
        readIntentExtras();
        initView();
        bindListeners();
        registerEventBus();
    }

    /**
     * Builds the same kind of hourly signature as requestDownloadInfo, but without the chapter
     * ids. The loading view stays visible until a success or error reply hides it.
     */
    public final void initData() {
        loadingView.setVisibility(View.VISIBLE);

        String fid = AccountManager.getInstance().getAccount().getFid();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String time = format.format(new Date());
        String version = "v2";

        String chain = "courseId=" + courseId + "&fid=" + fid + "&puid=" + puid
                + "&time=" + time + "&version=" + version + "[YOUR_SIGN_KEY]";
        String sign = DocumentNameUtils.md5(chain);

        RetrofitProvider.createRetrofit("https://ke.elnoren.com/").create(LiveService2.class)
                .getChapterList(String.valueOf(courseId), fid, puid, time, version, sign).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    loadChapters(response.data);
                } else if (response.isError()) {
                    CxToast.makeText(RkSelectDownloadActivity.this, R.string.cc_offline_chapter_error).show();
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The adapter wraps the shared chapters list directly, so later changes need only a notify
     * call.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setTitle(R.string.cc_download_title);

        bottomLayout = findViewById(R.id.llo_bottom);
        selectAllView = (TextView) findViewById(R.id.select_all);
        downloadButton = (TextView) findViewById(R.id.download);
        emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.viewLoading);
        listView = (SwipeRecyclerView) findViewById(R.id.download_listview);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RkChapterAdapter(chapters);
        listView.setAdapter(adapter);
    }

    /**
     * Parses one Rk46LiveParams per element of "data". An empty array only shows a toast. Any
     * exception thrown here, whether parsing or saving, is printed and reported with a toast.
     */
    public final void startDownloadService(String result) {
        try {
            List<Rk46LiveParams> streamlist = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);

            JSONArray infoList = jsonObject.getJSONArray("data");
            int length = infoList.length();

            if (length == 0) {
                CxToast.makeText(this, R.string.cc_no_download_url).show();
                return;
            }

            for (int i = 0; i < length; i++) {
                String liveParamStr = infoList.getString(i);
                Rk46LiveParams liveParams = GsonHolder.gson().fromJson(liveParamStr, Rk46LiveParams.class);
                streamlist.add(liveParams);
            }

            Intent intent = new Intent(this, RkDownloadService.class);
            intent.putExtra("time_stamp", timestamp);
            intent.putExtra("course_info", courseInfo);

            // Only selected chapters go to the service and are saved, matching the ids sent in the
            // request.
            ArrayList<RkChapterEntity> chapterSelected = new ArrayList<>();
            for (RkChapterEntity entity : chapters) {
                if (entity.isSelected()) {
                    chapterSelected.add(entity);
                }
            }

            intent.putParcelableArrayListExtra("chapter_info", chapterSelected);

            // Both maps are keyed by each stream's tag. A missing offline URL is stored as an
            // empty string, and a duplicate tag keeps the last value. saveAndStartDownload later
            // looks up each chapter's URL and sub-room id by the chapter's own tag.
            Map<String, String> downloadInfo = new HashMap<>(length);
            Map<String, String> passwordInfo = new HashMap<>(length);

            for (Rk46LiveParams params : streamlist) {
                String offlineUrl = params.getOfflineUrl();
                if (TextUtils.isEmpty(offlineUrl)) {
                    offlineUrl = "";
                }
                downloadInfo.put(params.getTag(), offlineUrl);
                passwordInfo.put(params.getTag(), params.getSub_roomid());
            }

            intent.putExtra("download_info", (HashMap<String, String>) downloadInfo);
            intent.putExtra("password_info", (HashMap<String, String>) passwordInfo);
            intent.putExtra("share_info", shareId);

            // The service is started before the rows are saved, so both hold the same course and
            // chapter values.
            startService(intent);

            //数据库保存课程信息,章节信息
            saveAndStartDownload(courseInfo, timestamp, shareId, chapterSelected, downloadInfo, passwordInfo);

            openOfflineDownloadPage();
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(this, R.string.cc_download_info_error).show();
        }
    }

    /**
     * courseId defaults to 0 when the intent has no extra, and puid comes from the current
     * account.
     */
    public final void readIntentExtras() {
        courseId = getIntent().getIntExtra("courseId", 0);
        shareId = getIntent().getStringExtra("share");
        puid = AccountManager.getInstance().getAccount().getPuid();
    }

    public final void bindListeners() {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the left toolbar action is handled, and it closes the screen. Other actions
                // are ignored.
                if (v == RkSelectDownloadActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        selectAllView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        adapter.setListener(this);
    }

    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Stamps the course with timestamp, share and puid and saves it. Then each chosen chapter is
     * marked as running, not unzipped and started, filled with course fields and its URL and
     * sub-room id, and saved. The final initData reloads the list from the server, so those
     * chapters pick up their new saved status.
     */
    public final void saveAndStartDownload(RkCourseInfoEntity courseInfoEntity, String timestamp,
                                      String share, ArrayList<RkChapterEntity> chapterSelected,
                                      Map<String, String> downloadInfo,
                                      Map<String, String> passwordInfo) {
        courseInfoEntity.setTimeStamp(timestamp);
        courseInfoEntity.setShare(share);
        courseInfoEntity.setPuid(AccountManager.getInstance().getAccount().getPuid());
        RkCourseDao.getInstance(getApplicationContext()).saveOrUpdate(courseInfoEntity);

        for (RkChapterEntity entity : chapterSelected) {
            entity.setClassify(courseInfoEntity.getClassify());
            entity.setDownloadStatus(StatusUtil.Status.RUNNING.ordinal());
            entity.setUnzipStatus(0);
            entity.setCourseName(courseInfoEntity.getCourseName());
            entity.setTimeStamp(timestamp);
            entity.setShare(share);
            entity.setExpiryTime(courseInfoEntity.getExpiryTime());
            entity.setStartDownload(1);
            entity.setDownloadUrl(downloadInfo.get(entity.getTag()));
            entity.setPuid(AccountManager.getInstance().getAccount().getPuid());
            entity.setSubRoomId(passwordInfo.get(entity.getTag()));
            RkChapterDao.getInstance(getApplicationContext()).saveOrUpdate(entity);
        }
        initData();
    }

    /**
     * Opens the download manager after 1000 ms, which gives the toast and the reload time to
     * appear first.
     */
    public final void openOfflineDownloadPage() {
        //跳转下载管理列表
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Intent intent = new Intent(RkSelectDownloadActivity.this, RkOffLineDownloadActivity.class);
                startActivity(intent);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.select_all) {
            toggleSelectAll();
        } else if (id == R.id.download) {
            onDownloadClicked();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download);
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from the bus, balancing the register call in init so the bus does not keep a
        // finished activity.
        unregisterEventBus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Clears paused before reloading, so bus events are handled again. The chapter list is fetched
     * on every resume, not only on first create.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        paused = false;
        initData();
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

    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the first chapter whose "courseId_id" matches the tag; course 12 with chapter 34 gives
     * "12_34". An unknown tag changes nothing. A match takes the new statuses and is deselected,
     * only its row is refreshed, and the button labels are recounted.
     */
    public final void updateChapterStatus(String tag, int downloadStatus, int unZipStatus) {

        int size = chapters.size();
        int index = 0;
        RkChapterEntity matchedEntity = null;
        for (int i = 0; i < size; i++) {
            RkChapterEntity entity = chapters.get(i);
            String entityTag = entity.getCourseId() + "_" + entity.getId();
            if (tag.equals(entityTag)) {
                matchedEntity = entity;
                index = i;
                break;
            }
        }
        if (matchedEntity == null) {
            return;
        }
        matchedEntity.setDownloadStatus(downloadStatus);
        matchedEntity.setUnzipStatus(unZipStatus);
        matchedEntity.setSelected(false);
        adapter.notifyItemChanged(index);
        onSelectionChanged();
    }


    @Subscribe
    public void unZipError(LabelHolder labelHolder) {
        // Bus events that arrive while paused are dropped, and the reload in onResume brings the
        // statuses up to date.
        if (paused) {
            return;
        }

        String tag = labelHolder.getValue();
        // An unzip failure resets the row to not downloaded (-1) with unzip status 0, so it can be
        // selected again.
        updateChapterStatus(tag, -1, 0);
    }

    @Subscribe
    public void unZipFinished(NoteHolder noteHolder) {
        if (paused) {
            return;
        }

        String tag = noteHolder.getValue();
        // Marks the row as completed and unzipped, using the ordinal of the completed download
        // status.
        updateChapterStatus(tag, StatusUtil.Status.COMPLETED.ordinal(), 1);
    }

    @Subscribe
    public void updateDownloadStatus(DownloadSnapshot snapshot) {
        if (paused) {
            return;
        }

        DownloadTask task = snapshot.getTask();
        // The task tag must be in the same "courseId_id" form that updateChapterStatus builds.
        // Only the first snapshot per tag is applied, and later ones are ignored.
        String tag = task.getTag().toString();
        if (!downloadedUrls.contains(tag)) {
            downloadedUrls.add(tag);
            updateChapterStatus(tag, (StatusUtil.getStatus(task)).ordinal(), 0);
        }
    }
}
