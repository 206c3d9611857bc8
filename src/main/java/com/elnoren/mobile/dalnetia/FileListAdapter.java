/*
 * Shows a list of files queued for upload in a RecyclerView, one row per UploadFile. Each bind
 * chooses the row's look from two inputs. One is whether the file's URI matches the file set as
 * uploading, which shows live values from the ProgressProvider. The other is the file's upload
 * code, which picks a plain size label or a delete or retry button. Row and button taps go to the
 * ItemActionListener; the listener and the provider are both optional and are set after
 * construction. The list is kept by reference, not copied.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.file.FileExtensionUtils;
import app.file.FileUtils2;

import java.util.List;
import java.util.Objects;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;

    public LayoutInflater inflater;
    /**
     * May be null, in which case the adapter reports no rows.
     */
    public List<UploadFile> files;
    public ItemActionListener itemListener;
    public ProgressProvider progressProvider;

    /**
     * Matched against rows by file URI, not by object identity; null means no row shows live
     * progress.
     */
    public UploadFile uploadingFile;

    public FileListAdapter(Context context, List<UploadFile> files) {
        this.files = files;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    public void setUploadingFile(UploadFile uploadingFile) {
        this.uploadingFile = uploadingFile;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder2) {
            ItemViewHolder2 itemHolder = (ItemViewHolder2) holder;
            UploadFile uploadFile = files.get(position);
            // A new listener is set on each bind, so a recycled row reports the UploadFile it
            // shows now, not the one it showed before.
            itemHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onItemClick(uploadFile);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            bindItem(itemHolder, uploadFile);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever viewType is. Passing parent with attachToRoot
        // false applies the layout's size rules without adding the view yet.
        View view = inflater.inflate(R.layout.item_cloud_file_upload, parent, false);
        return new ItemViewHolder2(view);

    }

    /**
     * Sets the icon, name, progress, texts and option button on each call, because RecyclerView
     * reuses holders and a value left from an earlier file would otherwise stay on screen.
     */
    public final void bindItem(ItemViewHolder2 holder, final UploadFile uploadFile) {
        // The icon is chosen from the file name's extension. Only the picture icon leads to
        // loading the file's own image from its URI into the icon view; other types show the
        // static icon resource.
        int iconRes = FileUtils2.getFileIcon(FileExtensionUtils.getExtension(uploadFile.getFile().getName()));
        if (iconRes == R.drawable.ic_picture_file) {
            ImageLoader2.loadImage(context, uploadFile.getFile().getUri().toString(), holder.icon, iconRes, iconRes, 100, 100);
        } else {
            holder.icon.setImageResource(iconRes);
        }

        holder.nameText.setText(uploadFile.getFile().getName());

        // With no provider set, the uploading row shows 0 progress and empty texts.
        int progress = (progressProvider == null ? 0 : progressProvider.getProgress(uploadFile));
        String uploadText = (progressProvider == null ? "" : progressProvider.getProgressText(uploadFile));
        String speedText = (progressProvider == null ? "" : progressProvider.getSpeedText(uploadFile));
        // Comparison uses Objects.equals on URIs, so two different UploadFile objects for the same
        // URI both count as uploading.
        if (uploadingFile != null && Objects.equals(uploadFile.getFile().getUri(), uploadingFile.getFile().getUri())) {
            holder.progressBar.setProgress(progress);
            holder.uploadText.setText(uploadText);
            holder.speedText.setText(speedText);
            holder.speedText.setTextColor(holder.defaultSpeedColors);
            holder.speedText.setVisibility(View.VISIBLE);
        } else {
            // Rows not currently uploading show zero against the total size, e.g. "0/" followed by
            // the formatted length; the progress bar is reset to zero.
            holder.progressBar.setProgress(0);
            uploadText = "0/" + FileSizeFormatter.format(uploadFile.getFile().length());
            holder.uploadText.setText(uploadText);
            holder.speedText.setVisibility(View.GONE);
        }
        // Upload code 1 hides the detail area and shows only the size as plain grey text; any click
        // listener from an earlier binding is cleared.
        if (uploadFile.getUpload() == 1) {
            holder.detailLayout.setVisibility(View.GONE);
            holder.optionText.setOnClickListener(null);
            holder.optionText.setBackgroundDrawable(null);
            String size = FileSizeFormatter.format(uploadFile.getFile().length());
            holder.optionText.setText(size);
            holder.optionText.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else if (uploadFile.getUpload() == 0) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.optionText.setBackgroundResource(R.drawable.border_radius_blue);
            holder.optionText.setText("删除");
            holder.optionText.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            holder.optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onDelete(uploadFile);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (uploadFile.getUpload() == 3) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.optionText.setBackgroundResource(R.drawable.border_radius_blue);
            holder.optionText.setText("删除");
            holder.optionText.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            holder.optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onDelete(uploadFile);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            String uploadTxt = "0K/" + FileSizeFormatter.format(uploadFile.getFile().length());
            holder.uploadText.setText(uploadTxt);
            holder.speedText.setVisibility(View.VISIBLE);
            holder.speedText.setText("文件大小超过2G，上传失败");
            // This color stays on the recycled holder until the uploading branch restores
            // speedText's default color.
            holder.speedText.setTextColor(context.getResources().getColor(R.color.color_commen_del));
        } else {
            // Any code other than 0, 1 or 3 shows a retry button whose tap goes to onRetry; the
            // progress texts set above are kept.
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.optionText.setBackgroundResource(R.drawable.border_radius_blue);
            holder.optionText.setText("重试");
            holder.optionText.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            holder.optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemListener != null) {
                        itemListener.onRetry(uploadFile);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    /**
     * The click listeners read this field only when tapped, so replacing it takes effect without
     * rebinding.
     */
    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setProgressProvider(ProgressProvider progressProvider) {
        this.progressProvider = progressProvider;
    }

    /**
     * Callbacks for row taps and option-button taps; each receives the UploadFile the row showed
     * when it was bound.
     */
    public interface ItemActionListener {
        void onItemClick(UploadFile uploadFile);

        void onDelete(UploadFile uploadFile);

        void onRetry(UploadFile uploadFile);
    }

    /**
     * Queried for every bound row, but its values are shown only on the uploading row.
     */
    public interface ProgressProvider {
        int getProgress(UploadFile uploadFile);

        String getProgressText(UploadFile uploadFile);

        String getSpeedText(UploadFile uploadFile);
    }

    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public final View itemRoot;
        public CircleImageView icon;
        public TextView nameText;
        public TextView uploadText;
        public TextView speedText;
        public ProgressBar progressBar;
        public TextView optionText;
        public View detailLayout;
        private final ColorStateList defaultSpeedColors;

        public ItemViewHolder2(View itemView) {
            super(itemView);
            itemRoot = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            detailLayout = itemView.findViewById(R.id.up_detail);
            progressBar = itemView.findViewById(R.id.process_bar);
            uploadText = itemView.findViewById(R.id.tv_upload);
            speedText = itemView.findViewById(R.id.tv_speed);
            // Captured right after lookup, before any binding recolors the text, so the uploading
            // branch can restore the layout's own colors.
            defaultSpeedColors = speedText.getTextColors();
            optionText = itemView.findViewById(R.id.tvOptioin);
        }
    }
}
