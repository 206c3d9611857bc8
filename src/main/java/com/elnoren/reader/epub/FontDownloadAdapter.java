/*
 * Binds a list of BookFont entries into rows that show a name (as text for row 0 and as a
 * downloaded preview image for the other rows), a formatted file size, a download or pause button
 * and a selection tick. On bind, row 0 is treated as the default font: it shows no size or
 * download controls and loads no image. For the other rows, each bind looks up the saved BookFont
 * record and compares the font file's length on disk with the saved size to decide whether the
 * download controls show. The download button moves a font's downLoadState between Normal and
 * DownLoading through startDownload and setItemIdle, which drive DownloadTaskManager keyed by row
 * position. A row tap reaches the listener only when the row is not selected and its download
 * button is hidden.
 */
package com.elnoren.reader.epub;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.font.dao.NoteRepository;

import com.bumptech.glide.Glide;
import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.CacheDirs;
import com.elnoren.reader.R;
import com.elnoren.reader.util.DownloadCallback;
import com.elnoren.reader.util.DownloadTaskManager;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ReaderCommonUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.List;

@NBSInstrumented
public class FontDownloadAdapter extends RecyclerView.Adapter<FontDownloadAdapter.FontViewHolder> {
    /**
     * Receives the adapter position of the row the user picked; it is only called for rows that
     * are not the current selection and whose download button is hidden.
     */
    public interface OnFontItemClickListener {
        void onItemSelected(int position);
    }
    /**
     * The same list instance the owner clears and refills in place; positions index straight into
     * it, so row 0 must hold the default entry.
     */
    public final List<BookFont> fonts;
    /**
     * Starts at 0 and is read only during binding, so after changing it the caller must notify the
     * adapter before rows redraw.
     */
    public int selectedPosition;
    /**
     * At 2.0 or below the 2x preview image is loaded, and above it the 3x image; for example 2.75
     * picks 3x and 2.0 picks 2x.
     */
    public final float density;
    public OnFontItemClickListener onItemClickListener;

    public FontDownloadAdapter(List<BookFont> fonts, float density) {
        this.fonts = fonts;
        this.density = density;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_font_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        // Guards the get below; with an empty list getItemCount is already 0, so this is a
        // fallback.
        if (ListUtils.isEmpty(fonts)) return;
        BookFont font = fonts.get(position);
        holder.nameText.setText(font.getName());
        holder.sizeText.setText(ReaderCommonUtils.formatFileSize(font.getFileSize(), 2));
        // Row 0 shows its name as text, while every other row shows it as the preview image loaded
        // further down.
        if (position == 0){
            holder.nameIcon.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
        } else{
            holder.nameIcon.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
        }
        // The selected row hides its size and download button, colours the text and tints the name
        // image; SRC_IN keeps the image's shape but paints it in the primary colour.
        if (position == selectedPosition){
            holder.nameText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.lib_reader_colorPrimary));
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.nameIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.rootView.getContext(), R.color.lib_reader_colorPrimary)));
            holder.nameIcon.setImageTintMode(PorterDuff.Mode.SRC_IN);
            holder.sizeText.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else{
            if (position == 0){
                holder.sizeText.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else{
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.selectIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.lib_reader_color_333333));
        }
        if (position > 0 ){
            // stripQuotes is applied to the stored URL before Glide loads it; density picks the 2x
            // or 3x variant.
            Glide.with(holder.itemView.getContext()).load(ReaderCommonUtils.stripQuotes(density <= 2.0f ? font.getImage_2x(): font.getImage_3x()))
                    .into(holder.nameIcon);
            holder.downloadIcon.setTag(position);
            // A saved record alone is not enough: the file named by objectId followed by suffix
            // must exist and be at least fileSize bytes long, otherwise the download controls come
            // back. This check runs after the selection branch, so it overrides the visibility
            // chosen there, even for the selected row.
            BookFont bookFont = NoteRepository.getInstance(holder.itemView.getContext()).getBookFont(font.getObjectId());
            if (bookFont != null) {
                File file = FontUtil.getFontFile(holder.itemView.getContext(), bookFont.getObjectId() + "" + bookFont.getSuffix());
                if (file == null || !file.exists() || (file.length() < bookFont.getFileSize())) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.sizeText.setVisibility(View.GONE);
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
            }
        }
        // The listener captures position at bind time. Normal starts a download, DownLoading
        // cancels it, and any other state does nothing; without a network only a toast is shown.
        holder.downloadIcon.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (ReaderCommonUtils.isNetworkConnected(holder.itemView.getContext())) {
                if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.Normal.ordinal()) {
                    startDownload(position, holder);
                } else if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()) {
                    setItemIdle(position, holder);
                }
            } else {
                CxToast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getResources().getString(R.string.lib_reader_network_unconnected)).show();
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        // A hidden download button is what marks a font as usable, so rows still needing a
        // download cannot be chosen, and tapping the selected row again does nothing.
        holder.rootView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (position != selectedPosition && holder.downloadIcon.getVisibility() != View.VISIBLE) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemSelected(position);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged afterwards, as
     * FontListHandler does.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnFontItemClickListener(OnFontItemClickListener onFontAdapterItemClickListener) {
        this.onItemClickListener = onFontAdapterItemClickListener;
    }

    /**
     * Switches the row to DownLoading, shows the pause icon and the progress hint formatted with
     * 0, then starts the transfer through DownloadTaskManager keyed by position. Because of the
     * state check, a second call while the download is running does nothing.
     */
    public final void startDownload(int position, FontViewHolder holder) {
        if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.Normal.ordinal()) {
            fonts.get(position).setDownLoadState(BookFont.DownLoadState.DownLoading.ordinal());
            holder.downloadIcon.setImageResource(R.mipmap.lib_reader_font_pause);
            String downloadHint = String.format(holder.rootView.getContext().getResources().getString(R.string.lib_reader_font_downloading), 0);
            holder.sizeText.setText(downloadHint + "");

            DownloadTaskManager.getInstance().start(holder.rootView.getContext(), position, fonts.get(position), new DownloadCallback() {
                @Override
                public void onProgress(DownloadTask task, int progress) {
                    // Progress is ignored once the row has left DownLoading, so a late callback
                    // after a pause cannot overwrite the size text that setItemIdle restored.
                    if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()) {
                        String downloadHint = String.format(holder.rootView.getContext().getResources().getString(R.string.lib_reader_font_downloading), progress);
                        holder.sizeText.setText(downloadHint + "");
                    }
                }

                @Override
                public void onStarted(DownloadTask task) {
                    // The task's tag is cast to an Integer and used as the row index to find the
                    // font, and the target path is built from the font directory, objectId and
                    // suffix.
                    BookFont font = fonts.get((Integer) task.getTag());
                    String fontPath = CacheDirs.getFontDir(holder.rootView.getContext()) + File.separator + font.getObjectId() + "" + font.getSuffix();
                    font.setFontPath(fontPath);
                    File file = new File(fontPath);
                    // If a file already exists at the target path, an exact size match marks the
                    // font Complete, hides its controls and saves the record so later binds treat
                    // it as installed; any other length resets the row to Normal and deletes the
                    // file.
                    if (file.exists()) {
                        if (file.length() == font.getFileSize()) {
                            holder.sizeText.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
                            NoteRepository.getInstance(holder.rootView.getContext()).saveBookFont(font);
                        } else {
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                            holder.sizeText.setVisibility(View.VISIBLE);
                            holder.sizeText.setText(ReaderCommonUtils.formatFileSize(font.getFileSize(), 2) );
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            file.delete();
                        }
                    }
                }

                @Override
                public void onCompleted(DownloadTask task) {
                    // Completion resets the row to the idle look; the controls disappear on a
                    // later bind only if the saved record and the file pass the check in
                    // onBindViewHolder.
                    setItemIdle(position, holder);
                }

                @Override
                public void onCancelled(DownloadTask task) {
                    setItemIdle(position, holder);
                }

                @Override
                public void onFailed(DownloadTask task, String info) {
                    // The info is shown as it is; a null value prints as "null" because of the
                    // string concatenation.
                    CxToast.makeText(holder.itemView.getContext(), "" + info).show();
                    setItemIdle(position, holder);
                }
            });
        }
    }

    /**
     * Restores the download icon, the size text and the Normal state, then cancels the task for
     * this position; it serves both the user's pause and each end-of-transfer callback.
     */
    public final void setItemIdle(int position, FontViewHolder holder) {
        holder.downloadIcon.setImageResource(R.mipmap.lib_reader_font_download);
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.sizeText.setText(ReaderCommonUtils.formatFileSize(fonts.get(position).getFileSize(), 2));
        fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
        DownloadTaskManager.getInstance().cancel(position);
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind reuses them instead
     * of searching the layout again.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView sizeText;
        public final TextView nameText;
        public final ImageView downloadIcon;
        public final ImageView selectIcon;
        public final AppCompatImageView nameIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            sizeText = itemView.findViewById(R.id.fontSizeTv);
            nameText = itemView.findViewById(R.id.fontNameTv);
            downloadIcon = itemView.findViewById(R.id.downloadIv);
            selectIcon = itemView.findViewById(R.id.selectIv);
            nameIcon = itemView.findViewById(R.id.fontNameIv);
        }
    }
}
