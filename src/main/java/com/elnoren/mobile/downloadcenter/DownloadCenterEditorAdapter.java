package com.elnoren.mobile.downloadcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.List;

/**
 * The download centre's edit list: a row a downloaded task with its title and a check box; checking or
 * unchecking a row tells the listener, which keeps the selection.
 */
public class DownloadCenterEditorAdapter extends RecyclerView.Adapter<DownloadCenterEditorAdapter.TaskHolder> {

    public interface OnItemSelectListener {
        void onItemSelected(DownloadTask downloadTask);

        void onItemUnselected(DownloadTask downloadTask);

        boolean isItemSelected(DownloadTask downloadTask);
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView titleView;

        public TaskHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selector);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    public Context context;
    public List<DownloadTask> tasks;
    public OnItemSelectListener listener;

    public DownloadCenterEditorAdapter(Context context, List<DownloadTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(context).inflate(R.layout.item_downloadcenter_editor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        final DownloadTask task = tasks.get(position);
        holder.titleView.setText(task.getTitle());
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(listener != null && listener.isItemSelected(task));
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (listener == null) {
                return;
            }
            if (checked) {
                listener.onItemSelected(task);
            } else {
                listener.onItemUnselected(task);
            }
        });
        holder.itemView.setOnClickListener(v -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }
}
