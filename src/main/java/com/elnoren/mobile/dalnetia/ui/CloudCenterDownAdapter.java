/*
 * Drives a RecyclerView of cloud-disk downloads that mixes two header rows with file rows. Items
 * whose resId is "-1000" or "-2000" are the headers, and all others are files. setItems replaces
 * the whole list. The update methods find a row by objectId, change its fields in place and redraw
 * only that row, except updateTotalSize, which rebinds everything. Binding a file row shows its
 * controls according to its download state. Taps are passed to OptionListener, and toggleStates is
 * shared between binding and the click handlers.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 云盘下载的Adapter
 */
public class CloudCenterDownAdapter extends RecyclerView.Adapter {
    /**
     * Used to look up file icons and progress drawables while binding file rows.
     */
    private Context context;
    /**
     * The adapter's own list. setItems replaces its contents, and the update methods change its
     * elements in place, so header rows and file rows share one position space.
     */
    private List<DownCloudData> items = new ArrayList<>();
    private OptionListener listener;
    /**
     * Per-position value passed to onItemAction as toStart. A missing entry reads as true, and
     * each tap on the pause/start control flips it. It is keyed by adapter position, not by item.
     */
    private SparseBooleanArray toggleStates = new SparseBooleanArray();
    /**
     * Only key 0 is ever written, by setHasTask.
     */
    private SparseBooleanArray taskFlags = new SparseBooleanArray();

    /**
     * The ordinals are the view-type ints: TYPE_LABEL is 0 and TYPE_ITEM is 1.
     */
    public enum ViewType {
        TYPE_LABEL, TYPE_ITEM
    }

    /**
     * Every call site checks for a null listener, so taps do nothing until setListener has been
     * called.
     */
    public interface OptionListener {
        void onItemCancel(DownCloudData downFileInfo);

        void onToggleAll(boolean isAllStop);

        /**
         * state is the item's download state at tap time, and toStart is the per-position toggle
         * value read at bind time.
         */
        void onItemAction(DownCloudData downFileInfo, int state, boolean toStart);

        boolean isAnyTaskRunning();

        void onClearCompleted();
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public OptionListener getListener() {
        return listener;
    }

    public CloudCenterDownAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the flag and rebinds every row, which also refreshes the header's action text from
     * isAnyTaskRunning.
     */
    public void setHasTask(boolean hasTask) {
        this.taskFlags.put(0, hasTask);
        notifyDataSetChanged();
    }

    /**
     * Copies the element references into the adapter's own list, so later changes to the caller's
     * list appear only after another setItems call.
     */
    public void setItems(List<DownCloudData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // "-1000".equals(...) avoids a NullPointerException, so a null resId is treated as a file
        // row.
        DownCloudData downCloudData = items.get(position);
        String resId = downCloudData.getResId();
        if ("-1000".equals(resId) || "-2000".equals(resId)) {
            return ViewType.TYPE_LABEL.ordinal();
        } else {
            return ViewType.TYPE_ITEM.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the int back through the same ordinals that getItemViewType returns.
        if (viewType == ViewType.TYPE_LABEL.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_cloud_label, parent, false);
            return new LabelViewHolder(view);
        } else if (viewType == ViewType.TYPE_ITEM.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_cloud_item, parent, false);
            return new ItemViewHolder2(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the binder here. It matches the resId check because the holder
        // was created from getItemViewType for this position.
        DownCloudData item = items.get(position);
        if (holder instanceof LabelViewHolder) {
            LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
            bindLabelHolder(labelViewHolder, item, position);
        } else if (holder instanceof ItemViewHolder2) {
            ItemViewHolder2 itemViewHolder = (ItemViewHolder2) holder;
            bindItemHolder(itemViewHolder, item, position);
        }
    }

    /**
     * Header marked "-1000" shows the in-progress title and a pause-all/start-all action. Header
     * marked "-2000" shows the completed title and a clear action.
     */
    private void bindLabelHolder(LabelViewHolder labelViewHolder, DownCloudData item, int position) {
        if ("-1000".equals(item.getResId())) {
            labelViewHolder.labelView.setText("正在下载");
            // Stays false without a listener; in that case the right-hand text is not set and
            // keeps whatever it already showed.
            boolean isTaskRuning = false;
            if (listener != null) {
                isTaskRuning = listener.isAnyTaskRunning();
                if (isTaskRuning) {
                    labelViewHolder.rightView.setText("全部暂停");
                } else {
                    labelViewHolder.rightView.setText("全部开始");
                }
            }
            // The click reports the value captured at bind time, so the header has to be rebound
            // (setHasTask or setItems) for the button to follow the tasks' current state.
            final boolean running = isTaskRuning;
            labelViewHolder.rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onToggleAll(running);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if ("-2000".equals(item.getResId())) {
            labelViewHolder.labelView.setText("下载成功");
            labelViewHolder.rightView.setText("清空");
            labelViewHolder.rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onClearCompleted();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Speed, progress bar, delete area and pause/start are first set to GONE because holders are
     * recycled. Each state branch then shows only what it needs, and a state that matches no
     * branch leaves them hidden.
     */
    private void bindItemHolder(ItemViewHolder2 itemViewHolder, DownCloudData item, int position) {
        int iconRes = DalneTiaFileUtils.getFileNameIconRes(context, item.getName());
        itemViewHolder.getSpeedView().setVisibility(View.GONE);
        itemViewHolder.getProgressBar().setVisibility(View.GONE);
        itemViewHolder.getDeleteArea().setVisibility(View.GONE);
        itemViewHolder.getPauseStartView().setVisibility(View.GONE);
        itemViewHolder.getLogoView().setImageResource(iconRes);
        itemViewHolder.getNameView().setText(item.getName());
        // Formatted downloaded size, falling back to "0" when the formatter returns blank.
        String progressText = FileSizeFormatter.format(item.getDownSize());
        if (CommonUtils2.isBlank(progressText)) {
            progressText = "0";
        }
        // Percent for the bar. For example, 512 of 2048 gives 25, and 1 of 3 gives 33.33, which
        // the int cast truncates to 33. A total of 0 or less skips the update and avoids dividing
        // by zero.
        if (item.getTotalSize() > 0) {
            float downSize = (float) item.getDownSize();
            float totalSize = (float) item.getTotalSize();
            float progress = downSize / totalSize * 100;
            itemViewHolder.getProgressBar().setProgress((int) (progress));
        }
        String speedText = item.getSpeed();
        String totalSizeText = FileSizeFormatter.format(item.getTotalSize());
        // Read once per bind. Both click handlers below use this copy and store its inverse, so
        // the next bind of this position passes the opposite value.
        final boolean toStart = toggleStates.get(position, true);
        // Downloading and preparing rows show "done/total", the active bar drawable, speed, a
        // cancel control and a pause/start control with the start icon.
        if (item.getDownState() == DownCloudData.DownState.STATE_DOWNLOADING.ordinal() || item.getDownState() == DownCloudData.DownState.STATE_PREPARE.ordinal()) {
            itemViewHolder.getProgressView().setText(progressText + "/" + totalSizeText);
            itemViewHolder.getProgressBar().setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_down_item_progress));
            itemViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            // A blank speed leaves the text view with whatever text it already had.
            if (CommonUtils2.isNotBlank(speedText)) {
                itemViewHolder.getSpeedView().setText(speedText);
            }
            itemViewHolder.getSpeedView().setVisibility(View.VISIBLE);
            itemViewHolder.getDeleteIcon().setImageResource(R.drawable.cloud_down_cancel);
            itemViewHolder.getDeleteArea().setVisibility(View.VISIBLE);
            itemViewHolder.getDeleteArea().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onItemCancel(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemViewHolder.getStateIcon().setImageResource(R.drawable.cloud_down_start);
            itemViewHolder.getPauseStartView().setVisibility(View.VISIBLE);
            itemViewHolder.getPauseStartView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onItemAction(item, item.getDownState(), toStart);
                        // The toggle flips only after the listener has been told, and only when a
                        // listener exists.
                        toggleStates.put(position, !toStart);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (item.getDownState() == DownCloudData.DownState.STATE_PAUSE.ordinal() ||
                item.getDownState() == DownCloudData.DownState.STATE_ERROR.ordinal()) {
            // Paused and failed rows use the same layout as downloading rows, but with the pause
            // bar drawable and the retry icon.
            itemViewHolder.getProgressView().setText(progressText + "/" + totalSizeText);
            itemViewHolder.getProgressBar().setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_down_item_pause_progress));
            itemViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            if (CommonUtils2.isNotBlank(speedText)) {
                itemViewHolder.getSpeedView().setText(speedText);
            }
            itemViewHolder.getSpeedView().setVisibility(View.VISIBLE);
            itemViewHolder.getDeleteIcon().setImageResource(R.drawable.cloud_down_cancel);
            itemViewHolder.getDeleteArea().setVisibility(View.VISIBLE);
            itemViewHolder.getDeleteArea().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onItemCancel(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemViewHolder.getStateIcon().setImageResource(R.drawable.cloud_down_retry);
            itemViewHolder.getPauseStartView().setVisibility(View.VISIBLE);
            itemViewHolder.getPauseStartView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onItemAction(item, item.getDownState(), toStart);
                        toggleStates.put(position, !toStart);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (item.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()) {
            // Completed rows show only the total size. Their controls stay hidden.
            itemViewHolder.getProgressView().setText(totalSizeText);
            itemViewHolder.getSpeedView().setVisibility(View.GONE);
            itemViewHolder.getProgressBar().setVisibility(View.GONE);
            itemViewHolder.getDeleteArea().setVisibility(View.GONE);
            itemViewHolder.getPauseStartView().setVisibility(View.GONE);
        }
    }

    /**
     * Header row holder: title text on the left, action text on the right.
     */
    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private TextView rightView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_label);
            rightView = itemView.findViewById(R.id.tv_right);
        }
    }

    /**
     * File row holder. It looks up its views once at creation and exposes them through getters.
     */
    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        private RoundedImageView logoView;
        private TextView nameView;
        private TextView progressView;
        private TextView speedView;
        private ImageView deleteIcon;
        private ImageView stateIcon;
        private View deleteArea;
        private View pauseStartView;
        private ProgressBar progressBar;

        public ItemViewHolder2(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            progressView = itemView.findViewById(R.id.tv_down_progress);
            speedView = itemView.findViewById(R.id.tv_down_speed);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            stateIcon = itemView.findViewById(R.id.iv_down_state);
            // deleteArea and deleteIcon both resolve iv_delete. The visibility and click listener
            // set on deleteArea therefore apply to the same view whose image is set through
            // deleteIcon.
            deleteArea = itemView.findViewById(R.id.iv_delete);
            pauseStartView = itemView.findViewById(R.id.view_pause_start);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

        public ImageView getDeleteIcon() {
            return deleteIcon;
        }

        public ImageView getStateIcon() {
            return stateIcon;
        }

        public TextView getSpeedView() {
            return speedView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public View getDeleteArea() {
            return deleteArea;
        }

        public View getPauseStartView() {
            return pauseStartView;
        }

        public RoundedImageView getLogoView() {
            return logoView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getProgressView() {
            return progressView;
        }
    }

    /**
     * Linear scan that returns the first row whose objectId equals the argument. A blank id
     * returns null without scanning, and no match also returns null.
     */
    private DownCloudData findItemById(String objectId) {
        if (CommonUtils2.isBlank(objectId)) {
            return null;
        }
        for (DownCloudData item : items) {
            if (Objects.equals(objectId, item.getObjectId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Copies state, downloaded size and total size from an update that carries the same objectId,
     * clears the stored speed and redraws that one row. Unknown ids are ignored.
     */
    public void updateItemProgress(DownCloudData file) {
        DownCloudData itemData = findItemById(file.getObjectId());
        if (itemData != null) {
            itemData.setDownState(file.getDownState());
            itemData.setDownSize(file.getDownSize());
            itemData.setTotalSize(file.getTotalSize());
            itemData.setSpeed("");
            // indexOf locates the row by equals, and the resulting index is what notifyItemChanged
            // redraws.
            int index = items.indexOf(itemData);
            notifyItemChanged(index);
        }
    }

    /**
     * Like updateItemProgress, but copies only the download state and leaves the sizes alone.
     */
    public void updateItemStatus(DownCloudData file) {
        DownCloudData itemData = findItemById(file.getObjectId());
        if (itemData != null) {
            itemData.setDownState(file.getDownState());
            itemData.setSpeed("");
            int index = items.indexOf(itemData);
            notifyItemChanged(index);
        }
    }

    /**
     * 更新文件下载总大小
     */
    public void updateTotalSize(String localPath, int totalLength) {
        // The path is matched against objectId through findItemById. On a match it sets the total
        // and rebinds every row.
        DownCloudData itemData = findItemById(localPath);
        if (itemData != null) {
            itemData.setTotalSize(totalLength);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an empty list. Otherwise adapterPosition must be in range, or List.get
     * throws IndexOutOfBoundsException.
     */
    public DownCloudData getItem(int adapterPosition) {
        if (CommonUtils2.anyCollectionEmpty(items)) {
            return null;
        }
        return items.get(adapterPosition);
    }

    /**
     * 更新当前下载文件的状态
     */
    public void updateItemState(DownCloudData newDownLoadTask) {
        // Copies only the state and clears speed, the same steps as updateItemStatus.
        DownCloudData itemData = findItemById(newDownLoadTask.getObjectId());
        if (itemData != null) {
            itemData.setDownState(newDownLoadTask.getDownState());
            itemData.setSpeed("");
            int index = items.indexOf(itemData);
            notifyItemChanged(index);
        }
    }

    /**
     * 更新当前下载文件的信息
     */
    public void updateDownloading(String objectId, long downSize, String speed) {
        // Each progress tick forces the downloading state. Speed is overwritten only when
        // non-blank, so the last reported speed is kept across ticks that don't carry one.
        DownCloudData downLoadTask = findItemById(objectId);
        if (downLoadTask != null) {
            downLoadTask.setDownState(DownCloudData.DownState.STATE_DOWNLOADING.ordinal());
            downLoadTask.setDownSize(downSize);
            if (!CommonUtils2.isBlank(speed)) {
                downLoadTask.setSpeed(speed);
            }
            int index = items.indexOf(downLoadTask);
            notifyItemChanged(index);
        }
    }
}
