/*
 * Lists one module's locally stored course videos, either those still downloading or those
 * finished, grouped by series, and drives their play, pause, resume and delete actions. onStart
 * starts and binds FileDownloadService, and once the binder arrives loadItems reads records from
 * LocalVideoDao and builds group views of ChildItemView rows that also act as the service's
 * progress listeners. Rows, database and service share status codes: 0 finished, 1 downloading, 2
 * paused, 3 waiting, and -1 for a record with no download yet. In edit mode rows show check boxes
 * whose selections collect in selectedViews for bulk deletion.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.video.database.ObdeNiaLocalVideoBean;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.DownloadItem;
import com.elnoren.video.download.DownloadListener;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elnoren.mobile.opencourse.ui.PlayRecordAdapter.SelectionCallback;
import app.video.db.DownloadThreadDao;
import app.video.db.LocalVideoDao;
import database.MeetingConfig;

@NBSInstrumented
public class OpenCourseDownloadDetailFragment extends Fragment implements ServiceConnection {
    public static final String KEY_MODULE = "module";
    public static final int TYPE_DOWNLOADED = 0;
    public static final int TYPE_DOWNLOADING = 1;
    public static final String KEY_DOWNLOAD_STATE = "downloadSatae";

    /**
     * Set in onActivityCreated together with groupViews and the three DAO singletons, so all of
     * them are null before that callback.
     */
    public FragmentActivity activity;
    public LocalVideoDao videoDownloadManager;
    public DownloadThreadDao downloadTaskManager;
    public MeetingConfig seriesInfoManager;

    /**
     * Binder received in onServiceConnected; it stays null until the binding completes.
     */
    public FileDownloadService.DownloadBinder downloadService;

    public LayoutInflater inflater;
    public LinearLayout downloadContainer;
    /**
     * Group views keyed by series id; loadItems rebuilds it, and deleteItem drops a group once its
     * last row is gone.
     */
    public Map<String, GroupView> groupViews;
    //视频下载监听器列表
    public List<DownloadListener> childViews = new ArrayList<>();
    //是否是编辑状态
    public boolean editMode = false;
    //已经选择的视频的View
    public Map<ObdeNiaLocalVideoBean, ChildItemView> selectedViews;
    public SelectionCallback selectedCallback;
    public DataChangedListener dataChangedListener;
    public NBSTraceUnit _nbs_trace;

    /**
     * A freshly constructed fragment has no arguments, so a new Bundle is made; getDownloadState
     * and getModule read these two values back.
     */
    public static Fragment newInstance(int downloadState, int module) {
        Fragment fragment = new OpenCourseDownloadDetailFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(KEY_DOWNLOAD_STATE, downloadState);
        args.putInt(KEY_MODULE, module);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ticks each row whose video id equals the video id of any selected bean and unticks the rest;
     * selectedViews must already exist. A change of checked state here also fires the row's check
     * listener, which puts or removes its bean in selectedViews and reports the new count.
     */
    public final void refreshCheckedState() {
        if (groupViews != null) {
            for (String group : groupViews.keySet()) {
                GroupView groupView = groupViews.get(group);
                for (String child : groupView.childViews.keySet()) {
                    ChildItemView childView = groupView.childViews.get(child);
                    boolean checked = false;
                    for (ObdeNiaLocalVideoBean download : selectedViews.keySet()) {
                        if (download.getVideoId().equals(child)) {
                            checked = true;
                        }
                    }
                    childView.checkBox.setChecked(checked);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupViews must exist before loadItems runs, and loadItems is first reached from
        // onServiceConnected, which follows onStart and so this callback.
        activity = getActivity();
        groupViews = new HashMap<>();
        videoDownloadManager = LocalVideoDao.getInstance(activity);
        downloadTaskManager = DownloadThreadDao.getInstance(activity);
        seriesInfoManager = MeetingConfig.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseDownloadDetailFragment", container);
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.opencourse_download_detail, container, false);
        downloadContainer = rootView.findViewById(R.id.downloadContainer);

        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseDownloadDetailFragment");

        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseDownloadDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseDownloadDetailFragment");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Items are loaded only once the binder is available, so rows saved as downloading can
        // resume through it while they are created.
        downloadService = (FileDownloadService.DownloadBinder) service;
        loadItems();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseDownloadDetailFragment", this);
        super.onStart();
        //启动下载服务
        Intent intent = new Intent(getActivity(), FileDownloadService.class);
        // Starting the service before binding keeps it running after unbindService in onStop, and
        // bind flag 0 leaves creating it to startService; the binder arrives later in
        // onServiceConnected.
        getActivity().startService(intent);
        getActivity().bindService(intent, this, 0);

        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseDownloadDetailFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each row is removed as a listener for its own video before the fragment unbinds.
        for (DownloadListener download : childViews) {
            ChildItemView c = (ChildItemView) download;
            downloadService.removeListener(c.getVideoId(), download);
        }
        getActivity().unbindService(this);
    }

    /**
     * Removes one record and its row. Status above 0 (downloading, paused or waiting) cancels the
     * transfer and deletes the record, both only when the service is bound; status 0 or -1 deletes
     * the record and then the file at its local path. The row then leaves its group, and a group
     * left with no rows is removed from groupViews and from the screen.
     */
    public final void deleteItem(final ObdeNiaLocalVideoBean download,
                            final ChildItemView downloadView) {
        if (downloadView.getDownloadStatus() > 0) {
            //正在下载
            if (downloadService != null) {
                downloadService.cancelDownload(download);
                videoDownloadManager.deleteByVideoId(downloadView.getVideoId());
            }
        } else {
            //已完成下载的，删除文件即可
            File file = new File(download.getLocalPath());
            // File.delete returns false rather than throwing when no file exists at the path.
            videoDownloadManager.deleteByVideoId(download.getVideoId());
            file.delete();
        }

        //获取该view的所属组
        GroupView groupView = groupViews.get(downloadView.getSeriesId());
        // The group's rows are keyed by video id, the same key loadItems used when adding them.
        groupView.childContainer.removeView(downloadView.itemView);
        groupView.childViews.remove(downloadView.getVideoId());
        if (groupView.childViews.isEmpty()) {
            groupViews.remove(downloadView.getSeriesId());
            downloadContainer.removeView(groupView.rootView);
        }
    }

    /**
     * Holds TYPE_DOWNLOADING or TYPE_DOWNLOADED; loadItems shows nothing for any other value.
     */
    public int getDownloadState() {
        return getArguments().getInt(KEY_DOWNLOAD_STATE);
    }

    public final int getModule() {
        return getArguments().getInt(KEY_MODULE);
    }

    /**
     * Raised by a row after its download finishes, so a host can reload lists that depend on it.
     */
    public interface DataChangedListener {
        void onDataChanged();
    }

    public DataChangedListener getOnDataChangedListener() {
        return dataChangedListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    //处理下载条目的操作
    public final void handleItemAction(final ObdeNiaLocalVideoBean download, final ChildItemView downloadView) {
        // Acts on a row by its current status: 0 opens the local file in the player, 1 pauses it
        // and then lets one waiting row start, 2 resumes it, and 3 is ignored. The row, its icon
        // and the database are updated before the service call, so they change even when the
        // service is not bound.
        if (downloadView.getDownloadStatus() == 0) {
            String seriesId = download.getSeriesId();
            // Series info is looked up by the record's series id and sent to the player with a
            // play-list entry built from this record.
            VideoSeriesInfo series = seriesInfoManager.getSeriesInfo(seriesId);
            ObdeNiaPlayListBean playListBean = new ObdeNiaPlayListBean(download);
            Intent intent = new Intent(getActivity(), ObdeniaPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("videoType", 0);// 本地视频
            bundle.putBoolean("canTraceAfter", true);
            bundle.putInt("moduleId", getModule());
            bundle.putString("from", "opencource");
            bundle.putSerializable("SeriesInfo", series);
            bundle.putSerializable("playListBean", playListBean);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (downloadView.getDownloadStatus() == 1) {
            //暂停下载
            downloadView.setDownloadStatus(2);
            downloadView.updateView();
            downloadView.coverView.setImageResource(R.drawable.state_pause);
            //更新数据库
            videoDownloadManager.updateDownloadStatus(downloadView.getVideoId(), 2);
            if (downloadService != null) {
                downloadService.pauseDownload(download);
            }
            // After this pause, the first row found in waiting status is started.
            startWaitingDownload();
        } else if (downloadView.getDownloadStatus() == 2) {
            //开始下载
            downloadView.setDownloadStatus(1);
            downloadView.updateView();
            downloadView.coverView.setImageResource(R.drawable.state_download);
            //更新数据库
            videoDownloadManager.updateDownloadStatus(downloadView.getVideoId(), 1);
            if (downloadService != null) {
                // The row itself is passed as listener so the service's progress updates reach it.
                downloadService.startDownload(download, downloadView);
            }
        } else if (downloadView.getDownloadStatus() == 3) {
            //当前项等待中，不做任何事情
        }
    }

    /**
     * Inflates one row into group, registers it in childViews and wires its clicks. Progress,
     * icon, divider, edit-mode visibility and check state are applied only when the record status
     * is above -1; a row at -1 keeps the layout defaults for all of them.
     */
    public final ChildItemView createChildView(final ObdeNiaLocalVideoBean download, ViewGroup group) {
        View view = inflater.inflate(R.layout.opencourse_download_detail_child, group, false);
        ChildItemView downloadView = new ChildItemView(download.getSeriesId(), download.getVideoId());
        childViews.add(downloadView);

        downloadView.nameView = view.findViewById(R.id.tvItemTitle);
        downloadView.progressBar = view.findViewById(R.id.pbDownload);
        downloadView.statusView = view.findViewById(R.id.tvItemState);
        downloadView.coverView = view.findViewById(R.id.ivDownloadState);
        downloadView.checkBox = view.findViewById(R.id.cbSelector);
        downloadView.middleLine = view.findViewById(R.id.middle_line);
        downloadView.itemView = view;


        downloadView.nameView.setText(download.getFileName());
        // The record's status is copied to the row first, since every branch below reads it back
        // from the row.
        downloadView.setDownloadStatus(download.getDownloadStatus());
        if (download.getDownloadStatus() > -1) {
            //已有下载记录
            int downloadedLength = downloadTaskManager.getDownloadedLength(download.getVideoId());

            int totalLength = download.getFileLength();
            downloadView.onProgress(download.getVideoId(), downloadedLength, totalLength);

            //是否继续下载
            if (downloadView.getDownloadStatus() == 1) {
                downloadView.coverView.setImageResource(R.drawable.state_download);
                //开始下载
                if (downloadService != null) {
                    downloadService.startDownload(download, downloadView);
                }
            } else if (downloadView.getDownloadStatus() == 2) {
                downloadView.coverView.setImageResource(R.drawable.state_pause);
            } else if (downloadView.getDownloadStatus() == 0) {
                //已完成下载
                downloadView.coverView.setImageResource(R.drawable.state_play);
                downloadView.statusView.setVisibility(View.GONE);
                downloadView.progressBar.setVisibility(View.GONE);
                downloadView.statusView.setText(DownloadItem.formatSize(totalLength));
            }

            // Checked before addView at the end, so this row is not yet among the group's
            // children.
            if (group.getChildCount() > 1) {
                //不是第一个，将顶部分隔线也删除
                downloadView.middleLine.setVisibility(View.GONE);
            }
            // Edit mode swaps the status icon for the check box.
            downloadView.coverView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            downloadView.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

            // setChecked runs before the check listener is attached below, so restoring the state
            // neither adds to selectedViews nor calls selectedCallback.
            if (selectedViews != null && selectedViews.containsKey(download)) {
                downloadView.checkBox.setChecked(true);
            } else {
                downloadView.checkBox.setChecked(false);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // In edit mode taps on the row body are ignored.
                if (editMode) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                handleItemAction(download, downloadView);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        downloadView.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // While edit mode is on, tapping the icon deletes this item instead of acting on
                // it.
                if (editMode) {
                    deleteItem(download, downloadView);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                handleItemAction(download, downloadView);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        downloadView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps selectedViews in step with the box and reports the new number of selected
                // rows.
                if (isChecked) {
                    selectedViews.put(download, downloadView);
                } else {
                    selectedViews.remove(download);
                }
                if (selectedCallback != null) {
                    selectedCallback.onSelectionChanged(selectedViews.size());
                }
            }
        });

        group.addView(view);
        return downloadView;
    }

    /**
     * Inflates a series header into downloadContainer; the same LinearLayout serves as the group's
     * root and as the parent of its rows, so rows are added inside the header's own layout.
     */
    public final GroupView createGroupView(String title, String seriesId) {
        LinearLayout groupView = (LinearLayout) inflater.inflate(R.layout.opencourse_download_detail_group, downloadContainer, false);
        TextView groupTitle = groupView.findViewById(R.id.tvGroupTitle);
        groupTitle.setText(title);

        GroupView group = new GroupView();
        group.rootView = groupView;
        group.childContainer = groupView;
        group.titleView = groupTitle;
        group.seriesId = seriesId;

        downloadContainer.addView(groupView);
        return group;
    }

    /**
     * False when the chosen list had no records or when deletion has removed every group.
     */
    public boolean hasGroups() {
        boolean hasGroups = !groupViews.isEmpty();
        return hasGroups;
    }

    /**
     * Deletes each selected record through deleteItem, then clears the selection and reports a
     * count of 0; selectedViews must already exist.
     */
    public void deleteSelectedItems() {
        for (Map.Entry<ObdeNiaLocalVideoBean, ChildItemView> item : selectedViews
                .entrySet()) {
            deleteItem(item.getKey(), item.getValue());
        }
        selectedViews.clear();
        if (selectedCallback != null) {
            selectedCallback.onSelectionChanged(selectedViews.size());
        }
    }

    /**
     * Starts at most one waiting row: the first with status 3 met while walking groupViews, a
     * HashMap, so the order follows hashing rather than screen order. The record is reloaded by
     * video id before being handed to the service.
     */
    public final void startWaitingDownload() {
        for (String series : groupViews.keySet()) {
            GroupView group = groupViews.get(series);
            for (ChildItemView child : group.childViews.values()) {
                if (child.getDownloadStatus() != 3) {
                    //不是等待状态，跳过
                    continue;
                }
                ObdeNiaLocalVideoBean download = videoDownloadManager.getByVideoId(child.getVideoId());
                child.setDownloadStatus(1);
                child.updateView();
                child.coverView.setImageResource(R.drawable.state_download);
                //开始下载
                downloadService.startDownload(download, child);
                // Returning after the first start leaves any other waiting rows for later calls.
                return;
            }
        }
    }

    //一个视频系列的分组
    public class GroupView {
        /**
         * rootView and childContainer both point to the same layout, assigned in createGroupView.
         */
        public View rootView;
        public ViewGroup childContainer;
        public TextView titleView;
        public String seriesId;

        /**
         * Rows of this series keyed by video id.
         */
        public Map<String, ChildItemView> childViews = new HashMap<>();
    }

    /**
     * A DownloadItem row whose callbacks also write its status to LocalVideoDao and start waiting
     * downloads.
     */
    public class ChildItemView extends DownloadItem {
        public View itemView;
        public ImageView middleLine;
        public CheckBox checkBox;

        public ChildItemView(String seriesId, String videoId) {
            super(seriesId, videoId);
        }

        @Override
        public void showError() {
            // An error is handled as a pause: the row, the database and the service all move this
            // video to status 2.
            super.showError();
            setDownloadStatus(2);
            coverView.setImageResource(R.drawable.state_pause);
            //更新数据库
            videoDownloadManager.updateDownloadStatus(videoId, 2);
            //停止下载
            ObdeNiaLocalVideoBean download = videoDownloadManager.getByVideoId(videoId);
            if (downloadService != null) {
                downloadService.pauseDownload(download);
            }
        }

        @Override
        public void onPaused(String videoId) {
            // When the service reports this video paused, the row shows the waiting icon and text.
            super.onPaused(videoId);
            coverView.setImageResource(R.drawable.state_waiting);
            statusView.setText(com.gartetor.R.string.waiting);
        }

        @Override
        public void hideView() {
            // Runs when the row's download is done: the record is marked finished (0), the total
            // size text is shown, the host is told to reload, and then one waiting row is started.
            super.hideView();
            //更新数据库
            videoDownloadManager.updateDownloadStatus(videoId, 0);
            statusView.setText(totalText);
            //隐藏后刷新数据
            if (dataChangedListener != null) {
                dataChangedListener.onDataChanged();
            }
            //开启下一个文件下载
            startWaitingDownload();
        }

        @Override
        public void reset() {
            super.reset();
            // Stores the total length now known to the row back into the record.
            videoDownloadManager.updateFileLength(videoId, totalLength);
        }

        @Override
        public void updateView() {
            super.updateView();
        }
    }

    /**
     * Entering edit mode creates or empties the selection; leaving it keeps the selection.
     * editMode is assigned before loadItems so the rebuilt rows pick up the new icon and check box
     * visibility.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            if (selectedViews == null) {
                selectedViews = new HashMap<>();
            } else {
                selectedViews.clear();
            }
        }
        if (selectedCallback != null) {
            selectedCallback.onSelectionChanged(selectedViews.size());
        }
        this.editMode = editMode;
        loadItems();
    }

    public void setDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public void setSelectedCallback(SelectionCallback selectedCallBack) {
        this.selectedCallback = selectedCallBack;
    }

    /**
     * Rebuilds the whole list. Old rows are removed as service listeners before childViews is
     * cleared, since afterwards they could no longer be reached. A new group starts whenever a
     * record's series id differs from the previous one, titled with that record's video name:
     * series ids A, A, B give two groups of two rows and one row, while A, B, A create a second A
     * group that replaces the first in groupViews.
     */
    public void loadItems() {
        downloadContainer.removeAllViews();
        if (downloadService != null) {
            for (DownloadListener download : childViews) {
                downloadService.removeListener(((ChildItemView) download).getVideoId(), download);
            }
        }
        childViews.clear();
        groupViews.clear();
        String currentSeries = null;
        int state = getDownloadState();
        AbstractCollection<ObdeNiaLocalVideoBean> downloadList = null;
        if (state == TYPE_DOWNLOADING) {
            downloadList = videoDownloadManager.getUnfinishedByModuleId(getModule());
        } else if (getDownloadState() == TYPE_DOWNLOADED) {
            downloadList = videoDownloadManager.getFinishedByModuleId(getModule());
        }

        // Any state other than the two types leaves the screen empty.
        if (downloadList == null) {
            return;
        }

        for (ObdeNiaLocalVideoBean download : downloadList) {
            if (currentSeries == null || !currentSeries.equals(download.getSeriesId())) {
                currentSeries = download.getSeriesId();
                GroupView groupItem = createGroupView(download.getVideoName(), currentSeries);
                groupViews.put(currentSeries, groupItem);
            }

            GroupView group = groupViews.get(currentSeries);
            ChildItemView child = createChildView(download, group.childContainer);
            group.childViews.put(child.getVideoId(), child);
        }
    }
}
