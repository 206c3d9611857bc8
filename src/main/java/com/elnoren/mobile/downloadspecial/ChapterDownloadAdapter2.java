/*
 * Turns a list of DownloadTask objects into list rows that show title, size, speed, progress and
 * an option button styled by each task's DownloadState. getView reuses rows through
 * ChapterViewHolder and tags each row with its task id. bindItemView then resets and redraws the
 * row, attaches swipe handling and registers a DownloadManager listener that updates the same row
 * as download events arrive. Rows opened by a swipe are tracked in swipeItems so they can be
 * closed together. Clicks go to the optional DownloadCenterListener and status changes to the
 * optional DownloadTaskStatusListener.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.StorageUtils;

import app.download.DownloadCenterListener;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadAdapter2 extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * Backing list indexed directly by getCount, getItem and getView, so every position the list
     * view asks for must be inside it.
     */
    public List<DownloadTask> downloadTasks;
    /**
     * When true, onProgress pauses a task that may not use mobile data while Wi-Fi is
     * disconnected; stays false until setNeedCheckNetStatus is called.
     */
    public boolean needCheckNetStatus;
    public final DownloadManager downloadManager;
    /**
     * Receives option, item and delete clicks; while it is null bindItemView attaches none of
     * these three click handlers.
     */
    public DownloadCenterListener downloadCenterListener;
    /**
     * Rows currently opened by a swipe: added in onOpened, removed in onClosed, and all closed
     * when another swipe starts from a closed row or a delete is clicked.
     */
    public ArrayList<SwipeLeftDeleteItem> swipeItems = new ArrayList<SwipeLeftDeleteItem>();
    public boolean swipeEnabled = false;
    public Activity activity;
    public DownloadTaskStatusListener statusChangeListener;
    public ChapterDownloadAdapter2(Activity con, List<DownloadTask> tasks) {
        this.activity = con;
        this.inflater = LayoutInflater.from(con);
        this.downloadTasks = tasks;
        // Shared manager instance; bindDownloadListener registers one listener on it per bound
        // row.
        this.downloadManager = DownloadManager.getInstance(con);
    }


    @Override
    public int getCount() {
        return downloadTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than task identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DownloadTask task = downloadTasks.get(position);

        final ChapterViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_downloadcenter_chapteritem, parent, false);
            holder = new ChapterViewHolder(convertView);
            // The holder lives under its own tag key so that tag_task can hold the task id on the
            // same view.
            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag(R.id.tag_view);
        }

        // Refreshed on every bind, including reused rows, so the tag always names the task the row
        // shows now.
        convertView.setTag(R.id.tag_task, task.getId());

        bindItemView(convertView, holder, task);

        return convertView;
    }
    
    /**
     * Either size set to -1 means unknown and yields the localized unknown text; otherwise both
     * sizes go through StorageUtils.formatFileSize and are joined with a slash, e.g. 512000 and
     * 1024000 give the formatted finished size, "/", then the formatted total.
     */
    public final String formatProgress(long finishSize, long totalSize) {
		String progressText;
		if(finishSize!=-1&&totalSize!=-1){
			progressText = StorageUtils.formatFileSize(finishSize)
				+"/"+StorageUtils.formatFileSize(totalSize);
		}else{
			progressText = activity.getString(R.string.downloadres_chapterDownload_notKnow);
		}
		return progressText;
	}
    
    /**
     * Reads the task's title, state, sizes and speed once, resets the row, applies the
     * state-specific styling, then wires download events and click forwarding for this task.
     */
    public final void bindItemView(final View view, final ChapterViewHolder holder, final DownloadTask task) {
        String title = task.getTitle();
        DownloadState state = task.getDownloadState();
        long finishSize = task.getFinishedSize();
        long totalSize = task.getTotalSize();
        int speed = task.getSpeed();
        
        
        bindSwipeListener(view);
        // Reused rows keep whatever the previous task left, e.g. a FINISHED row has its progress
        // bar and size text hidden; these resets restore the default layout before the state
        // branch runs.
        holder.option.setVisibility(View.VISIBLE);
        holder.downloadedBadge.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);
        holder.size.setVisibility(View.VISIBLE);
        // Clears the option handler left by the previous task so a null downloadCenterListener
        // leaves the button without an old task's handler.
        holder.option.setOnClickListener(null);
        holder.buttonContainer.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.speed.setVisibility(View.VISIBLE);
        holder.finishSize.setVisibility(View.GONE);
        holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
    	holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
    	holder.option.setTextColor(Color.parseColor("#FF999999"));
        String progressText = formatProgress(finishSize, totalSize);
        holder.title.setText(title);
        holder.size.setText(progressText);
        // Default speed label; INITIALIZE replaces it with a zero speed and onProgress rewrites it
        // on each update.
        holder.speed.setText(""+speed+"k/s");
        //根据下载状态设置进度
        switch (state) {//已暂停
            // Paused: the downloaded amount shows only as secondary progress and the size text
            // becomes the paused message.
            case PAUSE: {
                holder.progressBar.setMax((int) totalSize);
                holder.progressBar.setSecondaryProgress((int) finishSize);
                holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                holder.option.setTextColor(Color.parseColor("#FF999999"));
                holder.size.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                break;
            }
            // Downloading: the primary progress fills to the finished size and the option button
            // turns blue with the pause label.
            case DOWNLOADING: {
            	holder.progressBar.setMax((int) task.getTotalSize());
            	holder.progressBar.setProgress((int) task.getFinishedSize());
            	holder.option.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
            	holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
            	holder.option.setTextColor(Color.parseColor("#FF0099FF"));
                break;
            }
            // Failed rows keep the downloaded amount as secondary progress and show the retry
            // label.
            case FAILED: {//下载失败：显示重试的操作按钮
                holder.progressBar.setMax((int) task.getTotalSize());
                holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
            	holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
            	holder.option.setTextColor(Color.parseColor("#FF999999"));
            	holder.size.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                break;
            }
            // Waiting to start: progress is made determinate, the option shows the waiting label
            // and speed reads zero.
            case INITIALIZE: {
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setMax((int)totalSize);
                holder.progressBar.setSecondaryProgress((int)(finishSize));
                holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
            	holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
            	holder.option.setTextColor(Color.parseColor("#FF999999"));
            	holder.speed.setText("0kb/s");
                break;
            }
            // Finished rows swap progress, speed and size for a single total-size label.
            case FINISHED: {//下在完成隐藏进度条和速度文本,显示操作按钮和文本大小文本
                holder.finishSize.setText(StorageUtils.formatFileSize(task.getTotalSize()));
                holder.finishSize.setVisibility(View.VISIBLE);
                holder.speed.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.option.setVisibility(View.VISIBLE);
            	holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
            	holder.option.setText(activity.getString(R.string.downloadres_isDownloaded));
                holder.option.setTextColor(Color.parseColor("#FF999999"));
                holder.downloadedBadge.setVisibility(View.GONE);
                holder.size.setVisibility(View.GONE);
                break;
            }
            // Any other state keeps the defaults set above.
            default:
                break;
        }
        // Called on every bind, so each bind of a row adds another listener for the task to the
        // manager.
        bindDownloadListener(task, holder, view);
        if (downloadCenterListener != null) {
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadCenterListener.onOptionClick(v, task);
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadCenterListener.onItemClick(v, task);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadCenterListener.onDeleteClick(v, task);
                    // After a delete, every swiped-open row is closed.
                    for (final SwipeLeftDeleteItem item : swipeItems) {
                        item.close(true);
                    }
                }
            });
        }
    }

    /**
     * The row's root view must be a SwipeLeftDeleteItem, otherwise this cast throws.
     */
    public final void bindSwipeListener(View view) {
        SwipeLeftDeleteItem itemview = (SwipeLeftDeleteItem) view;
        itemview.setOnSwipeListener(new SwipeLeftDeleteItem.SwipeListener() {
            @Override
            public void onSwipeFromOpened(SwipeLeftDeleteItem layout) {
            }

            @Override
            public void onSwipeFromClosed(SwipeLeftDeleteItem layout) {
                // Opening a row from the closed position closes every row already open, so earlier
                // rows close as a new one begins to open.
                for (final SwipeLeftDeleteItem item : swipeItems) {
                    item.close(true);
                }
            }

            @Override
            public void onOpened(SwipeLeftDeleteItem layout) {
                swipeItems.add(layout);
            }

            @Override
            public void onClosed(SwipeLeftDeleteItem layout) {
                swipeItems.remove(layout);
            }
        });
    }

    // Each callback only touches the view if it is still bound to the task with the given id.
    public final void bindDownloadListener(final DownloadTask task, final ChapterViewHolder holder, final View view) {
        // All callbacks share the task, holder and row captured at bind time, and write new state
        // back into the task as well as the row.
        downloadManager.addListener(task, new DownloadListener() {
            @Override
            public void onStart2(String uniqueId) {
                if (((String) view.getTag(R.id.tag_task)).equals(uniqueId)) {
                    task.setDownloadState(DownloadState.PAUSE);
                    holder.progressBar.setMax((int)task.getTotalSize());
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setSecondaryProgress((int)task.getFinishedSize());
                    holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                    holder.option.setTextColor(Color.parseColor("#FF999999"));
                    holder.speed.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));

                    if (statusChangeListener != null) {
                        statusChangeListener.onStatusChanged(task);
                    }
                }
            }

            @Override
            public void onPause2(String uniqueId) {
                if (((String) view.getTag(R.id.tag_task)).equals(uniqueId)) {
                    task.setDownloadState(DownloadState.INITIALIZE);
                    holder.progressBar.setMax((int)task.getTotalSize());
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setSecondaryProgress((int)task.getFinishedSize());
                    holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                    holder.option.setTextColor(Color.parseColor("#FF999999"));
                    holder.speed.setText("0kb/s");
                    if (statusChangeListener != null) {
                        statusChangeListener.onStatusChanged(task);
                    }
                }
            }

            @Override
            public void onCancel(String uniqueId) {
                // Only the task's state changes here; the row is redrawn on its next bind.
                if (((String) view.getTag(R.id.tag_task)).equals(uniqueId)) {
                    task.setDownloadState(DownloadState.PAUSE);
                }
            }

            @Override
            public void onProgress(final long finishedSize, final long totalSize, final int speed, String uniqueId) {
                // The network check runs before anything is stored, so a paused update changes
                // neither the task nor the row.
                if (((String) view.getTag(R.id.tag_task)).equals(uniqueId)) {
	                // Without wifi, pause unless the task may download on mobile data
	                if(!CommonUtils2.isWifiConnected(activity)&&!task.isAllowDownOnNoWifi()
							&&needCheckNetStatus){
						downloadManager.pauseTask(task);
						CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi)).show();
						// Returning here skips the whole progress update after the pause request
						// and toast.
						return;
				   }
                   // Copying the reported values into the task lets a later bindItemView redraw
                   // the row with the same numbers.
                   task.setDownloadState(DownloadState.DOWNLOADING);
                   task.setFinishedSize(finishedSize);
                   task.setTotalSize(totalSize);
                   task.setSpeed(speed);
                        String progressText = formatProgress(finishedSize, totalSize);
                   holder.size.setText(progressText);
                   holder.speed.setText(speed + "kb/s");
                   holder.progressBar.setMax((int) totalSize);
                   holder.progressBar.setProgress((int) finishedSize);
                   holder.option.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
               	   holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
               	   holder.option.setTextColor(Color.parseColor("#FF0099FF"));
                }
            }

            @Override
            public void onComplete(String uniqueId) {
                // Marks the task finished at 100 percent, shows its total size and hides the speed
                // label.
                if (((String) view.getTag(R.id.tag_task)).equals(uniqueId)) {
                    task.setDownloadState(DownloadState.FINISHED);
                    task.setPercent(100);
                    holder.option.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                    holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                    holder.option.setTextColor(Color.parseColor("#FF999999"));
                    holder.finishSize.setText(StorageUtils.formatFileSize(task.getTotalSize()));
                    holder.finishSize.setVisibility(View.VISIBLE);
                    holder.speed.setVisibility(View.GONE);

					// Both broadcasts ask other download screens to refresh, and
					// notifyDataSetChanged rebinds every row so this one goes through the FINISHED
					// branch.
					MyAndFriendsSubDataFragment.sendRefreshBroadcast(activity);
					com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment.sendRefreshBroadcast(activity);
					notifyDataSetChanged();
                    if (statusChangeListener != null) {
                        statusChangeListener.onStatusChanged(task);
                    }
                }
            }

            @Override
            public void onError(String e, String uniqueId) {
                // Marks the task failed, shows the retry styling and a network error toast, then
                // reports the change.
                if (((String) view.getTag(R.id.tag_task)).equals(uniqueId)) {
                    task.setDownloadState(DownloadState.FAILED);
                    holder.progressBar.setMax((int)task.getTotalSize());
                    holder.progressBar.setSecondaryProgress((int)task.getFinishedSize());
                    holder.progressBar.setProgress(0);
                    holder.option.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.option.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                    holder.option.setTextColor(Color.parseColor("#FF999999"));
                    holder.speed.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                    CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_networkError)).show();
                    if (statusChangeListener != null) {
                        statusChangeListener.onStatusChanged(task);
                    }
                }
            }
        });
    }

    /**
     * Only rows bound after this call get the click handlers, so set it before the list is shown
     * or refresh the list afterwards.
     */
    public void setDownloadCenterListener(DownloadCenterListener listener) {
        this.downloadCenterListener = listener;
    }

    public void setNeedCheckNetStatus(boolean needCheckNetStatus) {
        this.needCheckNetStatus = needCheckNetStatus;
    }

    /**
     * Looks up the row's child views once per inflated row so reused rows skip repeated
     * findViewById calls.
     */
    public class ChapterViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView downloadedBadge;
        public TextView speed;
        public TextView size;
        public TextView option;
        public TextView finishSize;
        public ProgressBar progressBar;
        public RelativeLayout container;
        public RelativeLayout buttonContainer;
        public TextView deleteButton;
        public String taskTag;

        public ChapterViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.img_icon);
            downloadedBadge = (TextView) view.findViewById(R.id.ivDownloaded);
            title = (TextView) view.findViewById(R.id.tvTitle);
            speed = (TextView) view.findViewById(R.id.tvSpeed);
            size = (TextView) view.findViewById(R.id.tvSize);
            option = (TextView) view.findViewById(R.id.tvOptioin);
            progressBar = (ProgressBar) view.findViewById(R.id.pbProgress);
            container = (RelativeLayout) view.findViewById(R.id.rlContainer);
            deleteButton = (TextView) view.findViewById(R.id.tvDelete);
            buttonContainer = (RelativeLayout) view.findViewById(R.id.rlBtnContaioner);
            finishSize = (TextView) view.findViewById(R.id.tvFinishSize);
        }
    }

    /**
     * Notified from the start, pause, complete and error callbacks of a row's task; cancel and
     * progress events do not call it.
     */
    public static interface DownloadTaskStatusListener {
        void onStatusChanged(DownloadTask task);
    }

    public void setStatusChangeListener(DownloadTaskStatusListener listener) {
        this.statusChangeListener = listener;
    }
}
