/*
 * Shows a special's chapter tree in a RecyclerView and works in one of two modes, read from the
 * "from" argument. In download mode it queues the selected chapters as download tasks, or adds the
 * whole special to the shelf as a book. In select mode it returns the picked chapters to the
 * calling activity. onCreateView runs bindViews, then initFromArguments (which builds the adapter
 * and starts loadChapters), then setListeners, which needs that adapter. Loaded chapters are
 * flattened into allChapters, with selectedChapters prefilled and skippedCount counting rows that
 * can't be selected, and ChapterTaskListener objects keep each unfinished task's row state
 * current.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadspecial.ChapterDecoration;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter;
import com.elnoren.mobile.downloadspecial.ChapterListTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.util.StorageUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import app.util5.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.book.BookPathUtils;

import app.db3.BrasaBexDao;

import app.storage2.FileUtil;

import app.booksource.BookSourceManager;

//章节下载
@NBSInstrumented
public class ChapterDownloadFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    //下载模式
    public static final int MODE_DOWNLOAD = 0x00;
    //选择模式
    public static final int MODE_SELECT = 0x01;

    /**
     * Bundle key holding the mode. initFromArguments reads it with a default of 0, so a bundle
     * without it opens in download mode.
     */
    public static final String FROM_KEY = "from";

    /**
     * One listener per chapter whose task is not FINISHED, created in registerTaskListeners. Every
     * callback ignores events whose id differs from the chapter id as a string, so one listener
     * per chapter can be added to the shared manager without reacting to other tasks.
     */
    public class ChapterTaskListener implements DownloadListener {
        public ChildrenBean chapter;
        /**
         * Last state that led to a list refresh. It starts at FINISHED, so the first event that
         * moves the task to any other state refreshes the row once, and repeated events with the
         * same state don't.
         */
        public DownloadState lastState = DownloadState.FINISHED;

        public ChapterTaskListener(ChildrenBean chapter) {
            this.chapter = chapter;
        }

        @Override
        public void onStart2(String id) {
            // The manager reports events by string id. They are matched against the chapter id
            // turned into a string, in the same form DownloadTask is built with in
            // startTaskDownload. DownloadManager reports a pause by onStart2, a start by onPause2,
            // a cancel by onComplete, a finish by onError and a failure by onCancel.
            if (id.equals(chapter.getId() + "")) {
                updateState(DownloadState.PAUSE);
            }
        }

        @Override
        public void onPause2(String id) {
            if (id.equals(chapter.getId() + "")) {
                updateState(DownloadState.INITIALIZE);
            }
        }

        @Override
        public void onComplete(String id) {
            if (id.equals(chapter.getId() + "")) {
                updateState(DownloadState.PAUSE);
            }
        }

        @Override
        public void onProgress(long finished, long total, int percent, String id) {
            if (id.equals(chapter.getId() + "")) {
                updateState(DownloadState.DOWNLOADING);
            }
        }

        @Override
        public void onError(String error, String id) {
            if (id.equals(chapter.getId() + "")) {
                if (chapter.getPosition() >= 0
                        && chapter.getTask() != null) {
                    DownloadTask task = chapter.getTask();
                    task.setDownloadState(DownloadState.FINISHED);
                    if (task.getDownloadState() != lastState) {
                        lastState = task.getDownloadState();
                        chapterAdapter.notifyDataSetChanged();
                    }
                }
                DownloadCenterFragment.sendRefreshBroadcast(hostActivity);
            }
        }

        @Override
        public void onCancel(String id) {
            if (id.equals(chapter.getId() + "")) {
                updateState(DownloadState.FAILED);
            }
        }

        /**
         * The task's state is always overwritten, but the row is redrawn only on a change.
         * Example: with lastState FINISHED, the first onProgress sets DOWNLOADING and calls
         * notifyItemChanged; further onProgress calls only set the state. The position check
         * relies on collectChildren having placed the chapter in allChapters, whose index equals
         * the adapter position.
         */
        public final void updateState(DownloadState state) {
            if (chapter.getPosition() >= 0
                    && chapter.getTask() != null) {
                DownloadTask task = chapter.getTask();
                task.setDownloadState(state);
                if (state != lastState) {
                    chapterAdapter.notifyItemChanged(chapter.getPosition());
                    lastState = state;
                }
            }
        }
    }

    public NBSTraceUnit traceUnit;

    /**
     * Comes from the JSON "key" after stripKeyPrefix in download mode, or from the bundle's
     * "specialId" in select mode. It forms the chapter-list URL and selects this special's
     * existing tasks.
     */
    public String specialId;
    public String itemId;
    /**
     * Read by parseArgumentKey and startDownload, parsed into a Book by BookUtils.parseBookJson,
     * and stored on each new task. In download mode an empty value stops loadChapters and
     * startDownload.
     */
    public String argumentValue;//专题参数(JSON)
    /**
     * Set by startDownload from content.appname before startTaskDownload builds tasks with it.
     */
    public String appName;

    public View rootView;
    public Button backButton; //返回按钮
    public TextView titleView; //标题
    public TextView selectAllView;//全选
    public Button confirmButton;//选中确定按钮
    public Activity hostActivity; //Fragment所依赖的Activity
    public RecyclerView listView;

    public TextView subtitleView;

    public View waitView, editContainer;//进度框，编辑窗口
    public TextView downloadTextView,sizeView;

    public ChapterDownloadAdapter chapterAdapter;//章节列表显示Adapter
    public DownloadManager downloadManager; //下载管理器
    public ChapterDecoration chapterDecoration; //分割线
    /**
     * Depth-first flattening of the chapter tree. The adapter is built over this same list, so
     * changes to it appear after a notify call.
     */
    public ArrayList<ChildrenBean> allChapters = new ArrayList<>();
    /**
     * In download mode, the chapters to queue. In select mode, the chapters returned under "list"
     * by confirmSelection.
     */
    public ArrayList<ChildrenBean> selectedChapters = new ArrayList<>();
    /**
     * skippedCount counts rows that can't be selected, and isAllSelected compares selections
     * against allChapters minus this count. Example: 10 chapters, 3 skipped and 7 selected counts
     * as all selected.
     */
    public int skippedCount = 0, mode = MODE_DOWNLOAD;
    /**
     * Set after a chapter set or a book is queued, and returned as "result" when back is pressed.
     */
    public boolean resultChanged = false;
    public BookDownloadProvider bookDownloadProvider = new BookDownloadProvider();

    /**
     * Set while startDownload runs. onClick ignores the download bar while it is true.
     */
    public boolean busy = false;


    public static ChapterDownloadFragment newInstance(Bundle bundle) {
        ChapterDownloadFragment frag = new ChapterDownloadFragment();
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // The manager is taken here, before onCreateView, so that chapter loading and resume can
        // use it.
        downloadManager = DownloadManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    /**
     * 获取专题的章节信息
     */
    public void loadChapters() {
        // Select mode loads with the specialId from the bundle even without argumentValue.
        // Download mode gets specialId only by parsing argumentValue, so it stops here when that
        // is empty.
        if (mode == MODE_DOWNLOAD && TextUtils.isEmpty(argumentValue)) {
            return;
        }
        String url = ApiUrls.getSpecialChaptersUrl(specialId);
        ChapterListTask listTask = new ChapterListTask(url);
        listTask.setChapterListListener(new ChapterListTask.ChapterListListener() {
            @Override
            public void onChapterListLoaded(ArrayList<ChildrenBean> chapterList, String specialId) {
                // The result can arrive after the fragment is detached, and the views and
                // resources used below need it to be attached.
                if (!isAdded()) return;
                waitView.setVisibility(View.GONE);
                // The lists are filled before the button labels and the adapter are refreshed, so
                // that both see the new counts.
                onChaptersLoaded(chapterList);
                refreshButtons();
                chapterAdapter.notifyDataSetChanged();
            }

            @Override
            public void start() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void error(String message) {
                CxToast.makeText(hostActivity,message).show();
                waitView.setVisibility(View.GONE);
            }
        });
        listTask.execute();
    }

    public final void readSpecialArguments(Bundle bundle) {
        specialId = bundle.getString("specialId");
        itemId = bundle.getString("item");
    }

    /**
     * CID解析
     */
    public final void parseArgumentKey() {
        // Takes "key" from the JSON and keeps the part after its first underscore as specialId. If
        // parsing fails, the stack trace is printed and specialId keeps its previous value.
        try {
            if (!TextUtils.isEmpty(argumentValue)) {
                JSONObject jsonObject = new JSONObject(argumentValue);
                String key = jsonObject.getString("key");
                specialId = stripKeyPrefix(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment", container);
        rootView = inflater.inflate(R.layout.fragment_downloadchapter, container, false);
        // With attachToRoot false the inflated view normally has no parent. The check only
        // detaches it if it has one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Order matters: initFromArguments sets up the views found by bindViews and creates
        // chapterAdapter, which setListeners then uses.
        bindViews();
        initFromArguments();
        setListeners();
        View _nbsTraceUtilOnCreateView = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
        return _nbsTraceUtilOnCreateView;
    }

    public final void bindViews() {
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        listView = (RecyclerView) rootView.findViewById(R.id.listView);
        downloadTextView = (TextView) rootView.findViewById(R.id.tvDownload);
        waitView = rootView.findViewById(R.id.vsWait);
        selectAllView = (TextView) rootView.findViewById(R.id.btnLeft2);
        // selectAllView is the second left title button, shown here as the select-all toggle.
        selectAllView.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllView.setVisibility(View.VISIBLE);

        editContainer = rootView.findViewById(R.id.edit_container);
        confirmButton = (Button) rootView.findViewById(R.id.btnRight);
        sizeView = (TextView) rootView.findViewById(R.id.tvSize);
        confirmButton.setOnClickListener(this);
        // The mode is still its MODE_DOWNLOAD default here, so this first refresh runs
        // updateSizeText with nothing selected and greys out the download bar.
        refreshButtons();
    }

    /**
     * With no chapters and nothing skipped, this is true (0 == 0), so toggleSelectAll only clears
     * on an empty list. refreshButtons adds its own non-empty check for the label.
     */
    public final boolean isAllSelected() {
        return selectedChapters.size() == (allChapters.size() - skippedCount);
    }

    /**
     * A chapter is flagged as downloaded when collectChildren matched it to an existing task or
     * startTaskDownload queued it. Any flagged chapter makes startDownload queue chapters instead
     * of adding the whole book.
     */
    public final boolean hasDownloadedChapter(){
        for(ChildrenBean bean : allChapters){
            if(bean.isDownload()){
                return true;
            }
        }
        return false;
    }

    /**
     * Called after loading and on every resume in download mode. Each call adds every unfinished
     * task to the manager again and attaches a new ChapterTaskListener to it. When the first
     * resume comes before the asynchronous load finishes, the list is empty and nothing happens.
     */
    public final void registerTaskListeners() {
        if (allChapters != null
                && !allChapters.isEmpty()) {
            chapterAdapter.notifyDataSetChanged();
            for (int index = 0; index < allChapters.size(); index++) {
                ChildrenBean item = allChapters.get(index);
                DownloadTask task = item.getTask();
                if (task != null && task.getDownloadState() != DownloadState.FINISHED) {
                    downloadManager.addTask(task);
                    downloadManager.addListener(task, new ChapterTaskListener(item));
                }
            }
        }
    }

    /**
     * Re-selecting rebuilds the list with the same rules collectChildren uses for skipped rows.
     * Select mode leaves out layer-1 rows. Download mode leaves out chapters with no URL or
     * already flagged as downloaded.
     */
    public final void toggleSelectAll() {
        if (isAllSelected()) {
            selectedChapters.clear();
        } else {
            selectedChapters.clear();
            for (ChildrenBean item : allChapters) {
                if (mode == MODE_SELECT) {
                   if(item.getLayer()==1) continue;
                    selectedChapters.add(item);
                }else if(mode == MODE_DOWNLOAD){
                    if(item.getDownUrl() == null || item.isDownload() || TextUtils.isEmpty(item.getDownUrl())){
                        continue;
                    }
                    selectedChapters.add(item);
                }
            }
        }
        refreshButtons();
        chapterAdapter.notifyDataSetChanged();
    }

    //章节加入下载列表时，章节状态标志为已下载
    public final void markDownloaded(int chapterId) {
        for (ChildrenBean item : allChapters) {
            if (item.getId() == chapterId) {
                item.setDownload(true);
                break;
            }
        }
    }

    /**
     * Pre-order traversal: a parent gets its position and is added before its children. Example in
     * download mode, with chapters A (existing task), B (no URL) and C (URL): skippedCount becomes
     * 2, selected holds [C], positions are 0, 1 and 2, and isAllSelected gives 1 == 3 - 2, so
     * true.
     */
    public void collectChildren(ChildrenBean item, List<DownloadTask> tasks) {
        boolean selected = true;
        //检查当前的章节是否是已下载状态
        for (DownloadTask task : tasks) {//已下载的任务
            // Tasks are matched by id string, the same form startTaskDownload uses when it builds
            // task ids.
            if (task.getId().equals(item.getId() + "")) {
                item.setDownload(true);
                item.setTask(task);//已经在下载任务列表中的就要判传进来的章节是否已经加入下载列表
                if (mode == MODE_DOWNLOAD) {
                    // A chapter with an existing task is never preselected, in either mode, but it
                    // is counted as skipped only in download mode.
                    skippedCount++;
                }
                selected = false;
                break;
            }
        }

        //如果是下载模式，下载无效链接的处理
        if (mode == MODE_DOWNLOAD) {
            if (selected && (item.getDownUrl() == null
                    || TextUtils.isEmpty(item.getDownUrl()))) {
                // A chapter without a download URL adds to skippedCount only when it was not
                // already skipped for an existing task.
                skippedCount++;
                selected = false;
            }
            //如果是选择模式，目录章节无效的处理
        } else if (mode == MODE_SELECT) {
            // In select mode a layer-1 row counts as skipped, but it stays preselected unless it
            // matched an existing task.
            if (item.getLayer() == 1) {
                skippedCount++;
            }
        }

        // The position is set before the add, so it equals the chapter's index in allChapters and
        // thus its adapter row.
        item.setPosition(allChapters.size());
        if (selected) {
            selectedChapters.add(item);
        }
        allChapters.add(item);

        List<ChildrenBean> children = item.getChildren();
        if (children != null) {
            for (ChildrenBean child : children) {
                collectChildren(child, tasks);
            }
        }
    }

    /**
     * Uses the special's own tasks when specialId is known and every task otherwise. A null task
     * list returns before anything is added, which leaves the chapter list empty.
     */
    public void onChaptersLoaded(ArrayList<ChildrenBean> chapterList) {
        List<DownloadTask> tasks = null;
        /**
         * 检查当前专题所有的下载任务
         */
        if (specialId != null) {
            tasks = downloadManager.getTasksByEnclosure(specialId);
            //修正已下载完成但状态未更新的任务
            fixFinishedTasks(tasks);
        } else {
            tasks = downloadManager.getAllTasks();
        }
        if (tasks == null) return;
        for (ChildrenBean item : chapterList) {
            collectChildren(item, tasks);
        }
        registerTaskListeners();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
        super.onResume();
        // Select mode never queues tasks, so it skips listener setup and its button refresh on
        // resume.
        if (mode == MODE_DOWNLOAD) {
            registerTaskListeners();
            refreshButtons();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
    }

    /**
     * 根据从其他界面获取的参数（Bundle对象）来构造Fragment所需的属性值
     */
    public final void initFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // "value" is the special's JSON. In select mode, specialId and item are read from their
        // own bundle keys instead.
        argumentValue = args.getString("value");
        mode = args.getInt(FROM_KEY, 0);
        if (mode == MODE_DOWNLOAD) {
            parseArgumentKey();//CID为专题id
            // Download mode shows the bottom download bar and hides the confirm button. Select
            // mode does the reverse.
            editContainer.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            titleView.setText(hostActivity.getString(R.string.downloadres_chapterDownload_title));
        } else if (mode == MODE_SELECT) {
            confirmButton.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.comment_done));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_color));
            readSpecialArguments(args);
            String title = args.getString("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.downloadres_chapterdownload_selectres_title);
            }
            titleView.setText(title);
        }

        listView.setLayoutManager(new LinearLayoutManager(hostActivity));
        chapterDecoration = new ChapterDecoration();
        chapterDecoration.setColor(hostActivity.getResources().getColor(R.color.gray_color));
        chapterDecoration.setSize(1);
        listView.addItemDecoration(chapterDecoration);
        // The adapter shares the allChapters list itself, so later additions in collectChildren
        // show up after notifyDataSetChanged.
        chapterAdapter = new ChapterDownloadAdapter(hostActivity, allChapters);
        listView.setAdapter(chapterAdapter);
        if (mode == MODE_SELECT) {
            chapterAdapter.setSelectable(true);
        }
        // The provider is attached before loading, so it is ready for addBookForDownload and
        // startTaskDownload.
        bookDownloadProvider.attach(hostActivity);
        loadChapters();
        refreshButtons();
    }

    /**
     * 设置点击事件
     */
    public final void setListeners() {
        backButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        editContainer.setOnClickListener(this);
        // The adapter asks isItemChecked for each row's checked state. Callbacks that don't change
        // selectedChapters leave the row unchecked.
        chapterAdapter.setOnItemCheckedChangedListener(new ChapterDownloadAdapter.OnItemCheckedChangedListener() {

            @Override
            public void onItemSelected(ChildrenBean item) {
                // Applies the same download-mode rule as toggleSelectAll: no URL, or already
                // downloaded, means the chapter can't be selected.
                if (mode == MODE_DOWNLOAD && (item.getDownUrl() == null || item.isDownload() || TextUtils.isEmpty(item.getDownUrl()))) {
                    CxToast.makeText(hostActivity, "此章节暂不可下载!").show();
                } else {
                    selectedChapters.add(item);
                    refreshButtons();
                }
            }

            @Override
            public void onItemDeselected(ChildrenBean item) {
                selectedChapters.remove(item);
                refreshButtons();
            }

            @Override
            public void onItemClick(ChildrenBean item) {
                // A plain row click in download mode always shows the unavailable toast. Only
                // select mode adds the item here.
                if (mode == MODE_DOWNLOAD) {
                    CxToast.makeText(hostActivity, "此章节暂不可下载!").show();
                } else if (mode == MODE_SELECT) {
                    selectedChapters.add(item);
                    refreshButtons();
                }
            }

            @Override
            public boolean isItemChecked(ChildrenBean item) {
                // Membership uses List.contains, which compares with equals.
                return selectedChapters.contains(item);
            }
        });
    }

    public final void refreshButtons() {
        // Same comparison as isAllSelected, plus the non-empty check, so an empty list always
        // shows the select-all label.
        if (selectedChapters.size() == (allChapters.size() - skippedCount)
                && selectedChapters.size() != 0)
            selectAllView.setText(hostActivity.getString(R.string.downloadres_cancle_selectAll));
        else
            selectAllView.setText(hostActivity.getString(R.string.downloadres_selectAll));
        if (mode == MODE_SELECT) {
            updateConfirmButton();
        } else if (mode == MODE_DOWNLOAD) {
            updateSizeText();
        }

    }

    public void updateConfirmButton() {
        if (selectedChapters.isEmpty()) {
            confirmButton.setText(getString(R.string.comment_sure));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_color));
        } else {
            // Example: three selected chapters show the comment_sure text followed by "(3)", in
            // blue. An empty selection shows the bare text in grey.
            confirmButton.setText(getString(R.string.comment_sure) + "(" + selectedChapters.size() + ")");
            confirmButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * Sums getPackSize over the selection. A zero total, including a selection made only of
     * zero-size chapters, greys the bar and makes it unclickable. Otherwise it shows the formatted
     * size and enables the bar.
     */
    public final void updateSizeText() {
        long totalSize = 0;
        for (ChildrenBean item : selectedChapters) {
            totalSize += item.getPackSize();
        }

        if (totalSize == 0) {
            downloadTextView.setTextColor(hostActivity.getResources().getColor(R.color.gray_color));
            sizeView.setVisibility(View.GONE);
            editContainer.setBackgroundColor(Color.parseColor("#F9F9F9"));
            editContainer.setClickable(false);
            downloadTextView.setText(getString(R.string.comment_ok));
        } else {
            downloadTextView.setTextColor(Color.WHITE);
            sizeView.setVisibility(View.VISIBLE);
            editContainer.setBackgroundColor(getResources().getColor(R.color.normal_blue));
            editContainer.setClickable(true);
            String size = FileUtil.formatSize(totalSize);
            sizeView.setText("(" + size + ")");
        }

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int vid = v.getId();
        if (vid == R.id.btnLeft) {
            hostActivity.finish();
        } else if (vid == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (vid == R.id.edit_container) {
            // Presses are ignored when isFastClick reports a fast click or while startDownload is
            // running.
            if (!CommonUtils.isFastClick() && !busy) {
                onDownloadClick();
            }
        } else if (vid == R.id.btnRight) {
            confirmSelection();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 记录选择结果并结束Activity
     */
    public final void confirmSelection() {
        // Nothing is returned for an empty selection, and the activity stays open.
        if (selectedChapters.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", selectedChapters);
        bundle.putString("specialId", specialId);
        bundle.putString("item", itemId);
        intent.putExtras(bundle);
        // The caller gets the selected chapters under "list" plus the specialId and item it passed
        // in.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Returning true marks the back press as handled after the result is set and the activity
     * finished.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", resultChanged);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Cuts at the first underscore only. "a_b_c" becomes "b_c", and a key with no underscore is
     * returned unchanged.
     */
    public final String stripKeyPrefix(String key) {
        int index = key.indexOf("_");
        if (index != -1) {
            key = key.substring(index + 1);
        }
        return key;
    }

    public final void onDownloadClick() {
        // On Wi-Fi the download starts with noWifi false. On other networks the size of the whole
        // selection is checked first. With no network only a toast is shown.
        if (CommonUtils2.isWifiConnected(hostActivity)) {
            startDownload(false);
        } else if (CommonUtils2.isNetworkAvailable(hostActivity)) {
            long totalSize = 0;
            for (ChildrenBean bean : selectedChapters) {
                totalSize += bean.getPackSize();
            }
            // The threshold is 5 × 1024 × 1024 = 5,242,880 bytes. Example: 3 MB selected starts at
            // once, and 6 MB asks first. This sum includes chapters already downloaded, while the
            // dialog's figure leaves them out.
            if (totalSize > 1024 * 1024 * 5) {
                showNoWifiDialog();
            } else {
                startDownload(true);
            }
        } else {
            CxToast.makeText(hostActivity, hostActivity.getString(R.string.downloadres_Network_connection_exception)).show();
        }
    }

    /**
     * The message shows only the size of the chapters not yet flagged as downloaded. Continue runs
     * startDownload(true), and the negative button has no listener.
     */
    public final void showNoWifiDialog() {
        long totalSize = 0;
        for (ChildrenBean bean : selectedChapters) {
            if (bean.isDownload()) continue;
            totalSize += bean.getPackSize();
        }
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.addMessage(String.format(getString(R.string.comment_no_wifi_message), FileUtil.formatSize(totalSize)));
        dialog.setPositiveButton(R.string.comment_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(true);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * 开始下载
     */
    public final void startDownload(boolean noWifi) {
        // The busy flag blocks repeat clicks on the download bar while this runs. It is cleared
        // in the finally block, so an early return inside the try also resets it.
        busy = true;
        try {
            // Download mode needs argumentValue. Without it, nothing is queued.
            if (TextUtils.isEmpty(argumentValue)) return;
            // A missing field among key, content.logopath, packageSize, downUrl, content.appname
            // and content.otherConfig.author throws JSONException. That shows the error toast and
            // queues nothing.
            JSONObject argument = new JSONObject(argumentValue);
            String key = argument.getString("key");
            JSONObject appJson = argument.getJSONObject("content");
            String logoPath = appJson.getString("logopath");
            long packSize = argument.getLong("packageSize");
            //专题包地址
            String downUrl = argument.getString("downUrl");
            //获取专题id
            key = stripKeyPrefix(key);
            // appName must be set before startTaskDownload, which stores it in each new task.
            appName = appJson.getString("appname");
            JSONObject otherConfig = appJson.getJSONObject("otherConfig");
            //获取mAuthor参数
            String mAuthor = otherConfig.getString("author");
            // The whole special is added as one book only when every selectable chapter is
            // selected and none is downloaded yet. Otherwise each selected chapter gets its own
            // task.
            if (isAllSelected()) {
                if(hasDownloadedChapter()){
                    // key, now without its prefix, is passed as the task's special id. The field
                    // specialId is left as it is.
                    startTaskDownload(logoPath, packSize, key, noWifi);
                }else{//将整个专题作为图书添加下载
                    addBookForDownload(logoPath, downUrl, key,mAuthor, noWifi);
                }
            } else {
                startTaskDownload(logoPath, packSize, key, noWifi);
            }
        } catch (JSONException e) {
            CxToast.makeText(hostActivity, "下载链接异常！！").show();
            e.printStackTrace();
        } finally {
            busy = false;
        }
    }

    /**
     * 如果全选了专题章节，那么直接以图书形式放入下载列表
     */
    public final void addBookForDownload(String logoPath, String downUrl, String key, String mAuthor,boolean noWifi) {
        try {
            // The book is built from argumentValue itself. A null result returns before anything
            // is changed.
            Book book = BookUtils.parseBookJson(argumentValue);
            if(book == null) return;
            BookSourceManager.getInstance().add(book.ssid);
            // Source 12 marks a book added whole, while startTaskDownload uses 13 for chapter
            // downloads.
            book.book_source = 12;
            WidgetShelfDao dao = new WidgetShelfDao(getActivity());
            bookDownloadProvider.downloadBook(book, dao);
            bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid),
                    book.cover, BookPathUtils.getCoverPath(getContext(), book));
            resultChanged = true;
            // Any exception above is caught and printed, so on failure resultChanged stays false
            // and the shelf doesn't open.
            openBookShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void openBookShelf() {
         // Opens the bookshelf with the download-center title and then shows a toast saying the
         // item was added.
         Intent intent = new Intent(hostActivity, BookshelfActivity.class);
        intent.putExtra("title", getString(R.string.downloadcenter_bookmark));
        startActivity(intent);
        CxToast.makeText(hostActivity, hostActivity.getString(R.string.downloadres_addtodownloadcneterforchapter)).show();
    }

    public final void showNoSpaceDialog(long totalSpace) {
        // Skipped when the fragment is no longer attached, because the dialog needs the host
        // activity.
        if (!isAdded()) {
            return;
        }
        String totalStr = FileUtil.formatSize(totalSpace);//总大小
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.addMessage("当前专题包大小为" + totalStr + ",由于手机存储空间不足导致无法下载，请前去清理!");
        dialog.setPositiveButton(hostActivity.getString(R.string.dialog_btn_add_group_cancel), null).show();
    }

    public final boolean isStorageInsufficient(long specialSize) {
        // -1 on either side means the size is unknown, and no check is made. Example: 100 MB free
        // and a 150 MB special shows the dialog and returns true.
        long available = StorageUtils.getAvailableStorage(getContext());
        if (available != -1 && specialSize != -1
                && specialSize > available) {
            showNoSpaceDialog(specialSize);
            return true;
        }
        return false;
    }

    public final void startTaskDownload(String logoPath, long packageSize, String specialId, boolean silent) {
        // Chapters that already have a task or are flagged as downloaded stay in the selection
        // untouched. Each new one is removed, and i-- keeps the loop from skipping the element
        // that moves into its place.
        for (int i = 0; i < selectedChapters.size(); i++) {
            ChildrenBean chapter = selectedChapters.get(i);
            if (chapter.getTask() == null && !chapter.isDownload()) {
                // The check runs per chapter, before that chapter is marked or started, but it
                // uses the whole special's package size. Returning here skips the shelf, cover
                // and bookshelf steps below.
                if (isStorageInsufficient(packageSize)) {
                    return;
                }
                // The id string matches what collectChildren and ChapterTaskListener compare
                // against. The file is "<id>.zip" in the temporary chapter directory.
                DownloadTask task = new DownloadTask(chapter.getId() + "", chapter.getDownUrl(),
                        DownloadDirs.getTempChapterDir(getContext()).getDirectory().getAbsolutePath(),
                        chapter.getId() + ".zip",
                        chapter.getName(), logoPath, specialId, appName, 1);
                chapter.setTask(task);
                // The chapter is flagged and moved out of the selection before startTask runs. A
                // start failure only shows a toast, and the chapter stays flagged and counted as
                // skipped.
                chapter.setDownload(true);
                markDownloaded(chapter.getId());
                task.setContent(argumentValue);
                selectedChapters.remove(i);
                i--;
                if (mode == MODE_DOWNLOAD) {
                    // Counting the queued chapter as skipped keeps isAllSelected balanced.
                    // Example: 5 new chapters, all selected, end with 0 selected and 5 skipped, so
                    // 0 == 5 - 5 is true.
                    skippedCount++;
                }
                try {
                    downloadManager.startTask(task);
                } catch (Exception e) {
                    CxToast.makeText(hostActivity, "下载链接异常！！").show();
                    e.printStackTrace();
                }
            }
        }
        if (isAllSelected()) {
            // Uses the field specialId, not the parameter of the same name, which holds the
            // stripped key.
            BrasaBexDao.getInstance(hostActivity).insert(BrasaBexDao.createItem(this.specialId, null, 1));
            resultChanged = true;
        }
        Book book = BookUtils.parseBookJson(argumentValue);
        if(book == null) return;
        // silent receives startDownload's noWifi flag, so the book's ssid is registered only for
        // downloads started off Wi-Fi.
        if (silent) {
            BookSourceManager.getInstance().add(book.ssid);
        }
        book.book_source = 13;
        book.completed = 1;
        ShelfDao dao = new WidgetShelfDao(getActivity());
        // The shelf entry is inserted only once per ssid. The cover is downloaded again on every
        // call.
        if (!dao.isExist(book.ssid)) {
            dao.insert(book);
        }
        bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid),
                book.cover, BookPathUtils.getCoverPath(getContext(), book));
        // Refreshes the rows so that the newly flagged chapters are redrawn before the bookshelf
        // opens.
        chapterAdapter.notifyDataSetChanged();
        openBookShelf();
    }

    //修正已下载完成但状态未更新的任务
    public final void fixFinishedTasks(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            DownloadState state = task.getDownloadState();
            if (state != DownloadState.FINISHED && task.getTotalSize() > 0) {
                if (task.getTotalSize() == task.getFinishedSize()) {//完成了下载但没有修改状态
                    task.setDownloadState(DownloadState.FINISHED);
                }
            }
        }
    }
}
