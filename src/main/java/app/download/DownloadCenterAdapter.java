/*
 * Binds a list of download tasks to swipe-to-delete rows. Each row is drawn either as a download
 * row, with progress and a pause, continue or retry button, or as a chapter row with a size tag,
 * chosen by the task's category id. getView inflates or reuses a row, stores its ViewHolder and
 * the task id as view tags, then hands off to a bind method that resets every view it touches,
 * because one holder serves both row kinds. Download rows also register a DownloadManager listener
 * whose callbacks update the task and redraw only while the row's task-id tag still matches.
 * Clicks go to an optional DownloadCenterListener, and open swipe rows are kept in a shared list
 * so they can all be closed together.
 */
package app.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.StorageUtils;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;
import image.DisplayImageOptions2;
import image.ImageLoadingListener2;
import app.storage2.FileUtil;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadCenterAdapter extends BaseAdapter {
    /**
     * Backing list read by getCount, getItem and getView; a null list shows zero rows, but getItem
     * and getView assume it is non-null.
     */
    public List<DownloadTask> tasks;
    public final LayoutInflater inflater;
    public Activity activity;
    /**
     * Optional click receiver; while it is null the bind methods attach no item, option, delete or
     * long-click handlers.
     */
    public DownloadCenterListener listener;
    public final DownloadManager downloadManager;
    /**
     * Image shown at once in every thumbnail before any loading starts, and kept when the URL is
     * empty.
     */
    public int placeholderRes = com.gartetor.R.drawable.ic_elnoren_default;
    /**
     * Swipe rows that are currently open, added in onOpened and removed in onClosed, so one action
     * can close them all.
     */
    public ArrayList<SwipeLeftDeleteItem> swipeItems = new ArrayList<SwipeLeftDeleteItem>();
    /**
     * Substituted for the {WIDTH} and {HEIGHT} markers in thumbnail URLs; both stay 0 unless
     * assigned from outside.
     */
    public int itemWidth;
    public int itemHeight;
    /**
     * When true, onProgress pauses tasks that may not download off Wi-Fi while Wi-Fi is down; set
     * through setCheckNetStatus.
     */
    public boolean needCheckNetStatus;

    /**
     * The DownloadManager instance is looked up once here and shared by all rows for adding and
     * removing task listeners.
     */
    public DownloadCenterAdapter(Activity activity, List<DownloadTask> tasks) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.tasks = tasks;
        this.downloadManager = DownloadManager.getInstance(activity);
    }

    /**
     * Either size being -1 means unknown, so the localized unknown text is returned alone, e.g.
     * finished -1 with total 5000 gives only that text; otherwise both sizes are formatted and
     * joined with a slash.
     */
    public final String buildSizeText(long finishedSize, long totalSize) {
        String sizeText = "";
        if (finishedSize == -1 || totalSize == -1) {
            sizeText = activity.getString(R.string.downloadres_chapterDownload_notKnow);
        } else {
            String finishedSizeText = StorageUtils.formatFileSize(finishedSize);
            String totalSizeText = StorageUtils.formatFileSize(totalSize);
            sizeText = finishedSizeText + "/" + totalSizeText;
        }
        return sizeText;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id moves with the list order rather than following a
        // task.
        return position;
    }

    /**
     * The task id goes into the tag_task tag on every bind, not only on inflate, so that listener
     * callbacks captured for an earlier task can see that the reused row now belongs to another
     * one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final DownloadTask task = tasks.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_downloadcenter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }

        convertView.setTag(R.id.tag_task, task.getId());

        // Category 0 is drawn as a download row and category 1 as a chapter row.
        if (task.getCateId() == 0) {
            bindDownloadItem(convertView, holder, task);
        } else if (task.getCateId() == 1) {
            bindChapterItem(convertView, holder, task);
        }
        return convertView;
    }

    /**
     * Shows the task's enclosure1 value as the title and a formatted total size on the right,
     * hiding progress, speed, option button and downloaded tag that a reused download row may have
     * left visible.
     */
    public final void bindChapterItem(View convertView, ViewHolder holder, final DownloadTask task) {
        String TaskTitle = task.getTitle();
        String thumbnail = task.getThumbnail();
        String cataName = task.getEnclosure1();

        bindSwipeListener(convertView);
        holder.titleText.setText(cataName);
        loadThumbnail(holder.thumbnail, thumbnail);

        holder.progressBar.setVisibility(View.GONE);
        holder.optionButton.setVisibility(View.GONE);
        holder.downloadedTag.setVisibility(View.GONE);
        holder.speedText.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        // The size field holds fixed text here at 14sp.
        holder.sizeText.setText("下载章节");
        holder.sizeText.setTextSize(14);

        holder.rightTag.setText(FileUtil.formatSize(task.getTotalSize()));
        holder.rightTag.setVisibility(View.VISIBLE);
        holder.buttonContainer.setVisibility(View.GONE);

        if (listener != null) {
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, task);
                }
            });
            holder.containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, task);
                    return true;
                }
            });

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(v, task);
                    // After the delete callback, every open swipe row is closed with animation,
                    // including this one.
                    for (SwipeLeftDeleteItem item : swipeItems) {
                        item.close(true);
                    }
                }
            });
        }
    }

    /**
     * Starts from a common baseline, showing progress, speed and the option button with zeroed
     * progress, then lets the switch on the download state change only what differs, so a reused
     * row carries nothing over.
     */
    public final void bindDownloadItem(View convertView, ViewHolder holder, final DownloadTask task) {
        String TaskTitle = task.getTitle();
        DownloadState downloadState = task.getDownloadState();
        String thumbnail = task.getThumbnail();
        long finishedSize = task.getFinishedSize();
        long totalSize = task.getTotalSize();
        int speed = task.getSpeed();

        bindSwipeListener(convertView);

        holder.optionButton.setVisibility(View.VISIBLE);
        holder.downloadedTag.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.speedText.setVisibility(View.VISIBLE);
        holder.speedText.setTextSize(12);
        // The old click handler is cleared first so that, when no listener is set, a reused row
        // does not keep a handler for its previous task.
        holder.optionButton.setOnClickListener(null);

        // for chapter item reuse
        holder.buttonContainer.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.rightTag.setVisibility(View.GONE);

        String sizeText = buildSizeText(finishedSize, totalSize);

        holder.titleText.setText(TaskTitle);
        loadThumbnail(holder.thumbnail, thumbnail);
        holder.sizeText.setText(sizeText);
        holder.speedText.setText(speed + "k/s");

        // DOWNLOADING fills the primary progress, while PAUSE, FAILED and INITIALIZE show the
        // finished amount as secondary progress; the sizes come either from the locals read above
        // or from the task again, which gives the same values at this point.
        switch (downloadState) {
            case DOWNLOADING:
                holder.progressBar.setMax((int) task.getTotalSize());
                holder.progressBar.setProgress((int) task.getFinishedSize());
                holder.optionButton.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                holder.optionButton.setTextColor(Color.parseColor("#FF0099FF"));

                break;
            case PAUSE:
                holder.progressBar.setMax((int) totalSize);
                holder.progressBar.setSecondaryProgress((int) finishedSize);
                holder.optionButton.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                holder.optionButton.setTextColor(Color.parseColor("#FF999999"));
                holder.sizeText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));

                break;
            case FINISHED:
                // A finished row hides progress, speed and the option button and shows the
                // downloaded tag, with the total size on the right as chapter rows have.
                holder.progressBar.setVisibility(View.GONE);
                holder.optionButton.setVisibility(View.GONE);
                holder.downloadedTag.setVisibility(View.VISIBLE);
                holder.speedText.setVisibility(View.GONE);

                // A missing enclosure shows the literal placeholder text instead of an empty size
                // field.
                String enclosure = task.getEnclosure() == null ? "未知" : task.getEnclosure();
                holder.sizeText.setText(enclosure);

                // for chapter item reuse
                holder.buttonContainer.setVisibility(View.GONE);
                holder.rightTag.setText(FileUtil.formatSize(task.getTotalSize()));
                holder.rightTag.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                holder.progressBar.setMax((int) task.getTotalSize());
                holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                holder.optionButton.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                holder.optionButton.setTextColor(Color.parseColor("#FF999999"));
                holder.sizeText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));

                break;
            case INITIALIZE:
                // Waiting rows use a determinate bar and a zero speed; falling into default has no
                // further effect.
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setMax((int) totalSize);
                holder.progressBar.setSecondaryProgress((int) finishedSize);
                holder.optionButton.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                holder.optionButton.setTextColor(Color.parseColor("#FF999999"));
                holder.speedText.setText("0kb/s");
            default:
                break;
        }
        // Registered after the views are drawn, so later download events redraw this same holder
        // in place.
        bindTaskCallbacks(task, holder, convertView);

        // Handlers capture this row's task, and rebinding replaces them, so clicks always report
        // the task currently shown.
        if (listener != null) {
            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionClick(v, task);
                }
            });
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, task);
                }
            });
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(v, task);
                    for (SwipeLeftDeleteItem item : swipeItems) {
                        item.close(true);
                    }
                }
            });
            holder.containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, task);
                    return true;
                }
            });
        }
    }

    /**
     * The URL markers are replaced by the row size, a file cached under that final URL is
     * preferred, and an image loaded from the network is written to that cache file once it
     * arrives.
     */
    public final void loadThumbnail(final ImageView ivLogo, String imageUrl) {
        // The placeholder is set first so a reused row does not show the previous task's image
        // while loading or when the URL is empty.
        ivLogo.setImageResource(placeholderRes);
        if (StringUtils3.isEmpty(imageUrl)) {
            return;
        }
        // For example, with itemWidth 120 and itemHeight 90, "{WIDTH}x{HEIGHT}" becomes "120x90";
        // the cache path below is derived from this substituted URL.
        imageUrl = imageUrl.replace("{WIDTH}", itemWidth + "");
        imageUrl = imageUrl.replace("{HEIGHT}", itemHeight + "");

        boolean isCached = false;
        final String cachePath = CacheFileUtil.getImagePath(imageUrl);
        File imageFile = new File(cachePath);
        // With a cached file present, the loader reads a file URI and the later save is skipped.
        if (imageFile.exists()) {
            imageUrl = Uri.fromFile(imageFile).toString();
            isCached = true;
        }

        // A final copy is needed so the anonymous listener below can read the flag.
        final boolean isCached1 = isCached;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decodes at two bytes per pixel instead of four, halving thumbnail memory at the
        // cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        DisplayImageOptions2 options1 = new DisplayImageOptions2.Builder()
                .setDecodingOptions(options)
                .setCacheOnDisk(true)
                .build();

        SSImageLoader.getInstance().displayImage(imageUrl, ivLogo, options1,
                new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String s, View view, Bitmap bitmap) {
                        // store freshly loaded images in the local cache file
                        if (bitmap != null && !isCached1) {
                            ImageLoader2.saveBitmap(bitmap, cachePath);
                        }
                    }
                }, null);
    }

    /**
     * The row's root view must be a SwipeLeftDeleteItem, otherwise the cast fails; the listener is
     * replaced on every bind.
     */
    public final void bindSwipeListener(View convertView) {
        ((SwipeLeftDeleteItem) convertView).setOnSwipeListener(new SwipeLeftDeleteItem.SwipeListener() {
            @Override
            public void onOpened(SwipeLeftDeleteItem layout) {
                swipeItems.add(layout);
            }

            @Override
            public void onSwipeFromClosed(SwipeLeftDeleteItem layout) {
                // Starting to swipe a closed row closes every row already open, so at most one
                // stays open after the animation.
                for (SwipeLeftDeleteItem item : swipeItems) {
                    item.close(true);
                }
            }

            @Override
            public void onClosed(SwipeLeftDeleteItem layout) {
                swipeItems.remove(layout);
            }

            @Override
            public void onSwipeFromOpened(SwipeLeftDeleteItem layout) {
            }
        });
    }

    /**
     * The task's earlier listener is removed before a new one is added, so each task has one
     * listener tied to the holder and row it was last bound to.
     */
    public final void bindTaskCallbacks(final DownloadTask task, final ViewHolder holder, final View convertView) {
        downloadManager.removeTaskListener(task);
        downloadManager.addListener(task, new DownloadListener() {
            @Override
            public void onStart2(final String taskId) {
                // Every callback first compares the row's tag_task value with the event's task id;
                // a row since reused for another task ignores the event, leaving that task's own
                // listener to handle it.
                if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                    task.setDownloadState(DownloadState.PAUSE);

                    holder.progressBar.setMax((int) task.getTotalSize());
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                    holder.optionButton.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                    holder.optionButton.setTextColor(Color.parseColor("#FF999999"));
                    holder.sizeText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                }
            }

            @Override
            public void onPause2(final String taskId) {
                if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                    task.setDownloadState(DownloadState.INITIALIZE);

                    holder.progressBar.setMax((int) task.getTotalSize());
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                    holder.optionButton.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                    holder.optionButton.setTextColor(Color.parseColor("#FF999999"));
                    holder.speedText.setText("0kb/s");
                }
            }

            @Override
            public void onComplete(final String taskId) {
                if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                    task.setDownloadState(DownloadState.PAUSE);
                }
            }

            @Override
            public void onProgress(long finishedSize, long totalSize, int speed, final String taskId) {
                if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                    // When net checking is on, the task has not allowed non-Wi-Fi download and
                    // Wi-Fi is not connected, the task is paused with a toast and the row is not
                    // updated as downloading.
                    if (!CommonUtils2.isWifiConnected(activity) &&
                            !task.isAllowDownOnNoWifi() && needCheckNetStatus) {
                        // Returning here leaves the task's state, sizes and speed and the row's
                        // views as they were before this progress event.
                        downloadManager.pauseTask(task);
                        CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi)).show();
                        return;
                    }

                    // The task object is updated along with the views, so a later rebind through
                    // getView draws the same progress.
                    task.setDownloadState(DownloadState.DOWNLOADING);
                    task.setFinishedSize(finishedSize);
                    task.setTotalSize(totalSize);
                    task.setSpeed(speed);
                    String sizeText = buildSizeText(finishedSize, totalSize);
                    holder.sizeText.setText(sizeText);
                    holder.speedText.setText(speed + "kb/s");

                    holder.progressBar.setMax((int) totalSize);
                    holder.progressBar.setProgress((int) finishedSize);
                    holder.optionButton.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                    holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                    holder.optionButton.setTextColor(Color.parseColor("#FF0099FF"));
                }

            }

            @Override
            public void onError(String filepath, final String taskId) {
                if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                    //下载完成
                    task.setDownloadState(DownloadState.FINISHED);
                    task.setPercent(100);
                    // A folder refresh broadcast goes out, and notifyDataSetChanged below makes
                    // the list rebind the rows, so this row is redrawn in full by the FINISHED
                    // branch of bindDownloadItem.
                    MyAndFriendsSubDataFragment.sendFolderRefreshBroadcast(activity);

                    holder.buttonContainer.setVisibility(View.GONE);

                    holder.rightTag.setText(FileUtil.formatSize(task.getTotalSize()));
                    holder.rightTag.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel(final String taskId) {
                if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                    // Marks the task as failed, draws the row like the FAILED branch of
                    // bindDownloadItem, and shows a network error toast.
                    task.setDownloadState(DownloadState.FAILED);
                    holder.progressBar.setMax((int) task.getTotalSize());
                    holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                    holder.progressBar.setProgress(0);
                    holder.optionButton.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    holder.optionButton.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                    holder.optionButton.setTextColor(Color.parseColor("#FF999999"));
                    holder.sizeText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));

                    CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_networkError)).show();
                }
            }
        });
    }

    /**
     * Only rows bound after this call get click handlers, because handlers are attached while
     * binding.
     */
    public void setListener(DownloadCenterListener listener) {
        this.listener = listener;
    }

    /**
     * Read on each progress event, so changing it affects running downloads at once.
     */
    public void setCheckNetStatus(boolean checkNetStatus) {
        this.needCheckNetStatus = checkNetStatus;
    }

    /**
     * Stored on the row under the tag_view tag; the view lookups run once per inflated row.
     */
    public class ViewHolder {
        public String taskId;

        public ImageView thumbnail;
        public TextView downloadedTag;
        public TextView titleText;
        public TextView speedText;
        public TextView sizeText;
        public TextView optionButton;
        public ProgressBar progressBar;
        public RelativeLayout containerLayout;
        public TextView deleteText;

        public RelativeLayout buttonContainer;
        public TextView rightTag;

        public ViewHolder(View v) {
            thumbnail = (ImageView) v.findViewById(R.id.img_icon);
            downloadedTag = (TextView) v.findViewById(R.id.ivDownloaded);
            titleText = (TextView) v.findViewById(R.id.tvTitle);
            speedText = (TextView) v.findViewById(R.id.tvSpeed);
            sizeText = (TextView) v.findViewById(R.id.tvSize);
            optionButton = (TextView) v.findViewById(R.id.tvOptioin);
            progressBar = (ProgressBar) v.findViewById(R.id.pbProgress);
            containerLayout = (RelativeLayout) v.findViewById(R.id.rlContainer);
            deleteText = (TextView) v.findViewById(R.id.tvDelete);

            buttonContainer = (RelativeLayout) v.findViewById(R.id.rlBtnContaioner);
            rightTag = (TextView) v.findViewById(R.id.rlRightTag);
        }
    }
}
