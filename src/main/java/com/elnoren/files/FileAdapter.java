/*
 * RecyclerView adapter that lists UriFile entries. Each row shows an icon, the name, an arrow when
 * the entry can be opened, and an optional checkbox. Selection state is not stored here: a
 * ViewHolderPredicate decides whether a row is checked and enabled, a CheckChangeListener receives
 * toggles, and a SelectionChecker decides whether checkboxes appear at all. Tapping a directory
 * goes to the OnItemClickListener, while tapping a file starts the Intent built by the configured
 * FileIntentFactory. setSelectionChecker and setCheckProvider must be called before rows are
 * bound, because bindFile calls both on every row.
 */
package com.elnoren.files;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When null the adapter reports zero rows. The list is kept as passed in, not copied.
     */
    public List<UriFile> items;
    public ViewHolderPredicate checkProvider;
    public CheckChangeListener checkChangeListener;
    public OnItemClickListener itemClickListener;
    public SelectionChecker selectionChecker;


    public void setCheckProvider(ViewHolderPredicate checkProvider) {
        this.checkProvider = checkProvider;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UriFile item = getItem(position);
        bindFile((FileViewHolder) holder, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_files_item_file, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Picks the type icon by extension, testing in order so earlier groups win: Word or WPS,
     * Excel, PowerPoint, image, video, audio, archive, pdz. Then come exact matches for pdf, epub
     * and txt, with que and ti sharing one icon. Anything else gets the generic file icon.
     */
    @DrawableRes
    public static int getFileIconRes(String ext) {
        if (FileExtensions.isWord(ext) || FileExtensions.isWps(ext)) {
            return R.mipmap.cx_files_ic_file_word_75dp;
        } else if (FileExtensions.isExcel(ext)) {
            return R.mipmap.cx_files_ic_file_excel_75dp;
        } else if (FileExtensions.isPowerPoint(ext)) {
            return R.mipmap.cx_files_ic_file_ppt_75dp;
        } else if (FileExtensions.isImage(ext)) {
            return R.mipmap.cx_files_ic_file_image_75dp;
        } else if (FileExtensions.isVideo(ext)) {
            return R.mipmap.cx_files_ic_file_video_75dp;
        } else if (FileExtensions.isAudio(ext)) {
            return R.mipmap.cx_files_ic_file_audio_75dp;
        } else if (FileExtensions.isArchive(ext)) {
            return R.mipmap.cx_files_ic_file_zip_75dp;
        } else if (FileExtensions.isPdz(ext)) {
            return R.mipmap.cx_files_ic_file_pdz_75dp;
        } else if (Objects.equals(ext, "pdf")) {
            return R.mipmap.cx_files_ic_file_pdf_75dp;
        } else if (Objects.equals(ext, "epub")) {
            return R.mipmap.cx_files_ic_file_epub_75dp;
        } else if (Objects.equals(ext, "txt")) {
            return R.mipmap.cx_files_ic_file_txt_75dp;
        } else if (Objects.equals(ext, "que")) {
            return R.mipmap.cx_files_ic_file_que_75dp;
        } else if (Objects.equals(ext, "ti")) {
            return R.mipmap.cx_files_ic_file_que_75dp;
        }
        return R.mipmap.cx_files_ic_file_75dp;
    }

    /**
     * Directories always get the folder icon. Images and videos load their content from the Uri
     * over the type icon as a placeholder. APKs load the package icon, which may be null, over the
     * same kind of placeholder. Every other file shows only its type icon.
     */
    public final void loadThumbnail(FileViewHolder holder, UriFile item) {
        if (item.isDirectory()) {
            Glide.with(holder.itemView).load(R.mipmap.cx_files_ic_file_folder_40dp).into(holder.iconView);
        } else {
            String ext = FileExtensions.getExtension(item.getName());
            int res = getFileIconRes(ext);
            if (FileExtensions.isImage(ext)) {
                Glide.with(holder.itemView).load(item.getUri()).apply(RequestOptions.placeholderOf(res)).into(holder.iconView);
            } else if (FileExtensions.isVideo(ext)) {
                Glide.with(holder.itemView).load(item.getUri()).apply(RequestOptions.placeholderOf(res)).into(holder.iconView);
            } else if (FileExtensions.isApk(ext)) {
                // The package icon is read synchronously during binding, with the Uri's path
                // treated as a file path.
                Drawable apkIcon = loadApkIcon(holder.itemView.getContext(), item.getUri().getPath());
                Glide.with(holder.itemView).load(apkIcon).apply(RequestOptions.placeholderOf(res)).into(holder.iconView);
            } else {
                Glide.with(holder.itemView).load(res).into(holder.iconView);
            }
        }
    }

    public UriFile getItem(int position) {
        return items.get(position);
    }

    /**
     * Does not notify the RecyclerView; the caller has to do that after setting items.
     */
    public void setItems(List<UriFile> items) {
        this.items = items;
    }

    public final void bindFile(FileViewHolder holder, UriFile item) {
        loadThumbnail(holder, item);
        holder.nameView.setText(item.getName());

        FileIntentFactory factory = ImageFileUtil.getConfig().intentFactory;
        // A row can be opened if it is a directory or if the factory returns an Intent for the
        // file. This one flag controls both the arrow and whether the row takes clicks. The
        // factory is asked again on click for the Intent to start.
        boolean hasIntent = item.isDirectory() || factory.createIntent(holder.itemView.getContext(), item.getUri(), item.getName()) != null;
        holder.nextView.setVisibility(hasIntent ? View.VISIBLE : View.GONE);
        // Checkboxes appear only on files, and only while selection is allowed.
        holder.checkBox.setVisibility(item.isFile() && selectionChecker.canSelect() ? View.VISIBLE : View.GONE);
        // The old listener is removed before the checked state is set, so restoring state on a
        // recycled holder does not report a change for the item it showed before. It is then
        // attached again for user toggles.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkProvider.matches(holder));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheckChanged(holder, buttonView, isChecked);
        });
        // The enabled state comes from the same predicate object as the checked state, evaluated
        // for this holder.
        holder.checkBox.setEnabled(checkProvider.accepts(holder));
        // Rows that can't be opened get a null listener, so a recycled holder does not keep the
        // previous item's click handler.
        holder.itemView.setOnClickListener(hasIntent ? (v) -> {
            onItemClick(item, holder, factory, v);
        } : null);
    }

    /**
     * Directories go to the listener, which receives the holder rather than the item and so must
     * find the item by position. Files get a fresh Intent, and the tap is ignored if the factory
     * now returns null.
     */
    private void onItemClick(UriFile item, FileViewHolder holder, FileIntentFactory factory, View v) {
        if (item.isDirectory()) {
            itemClickListener.onItemClick(holder);
        } else {
            Intent intent = factory.createIntent(v.getContext(), item.getUri(), item.getName());
            if (intent != null) {
                holder.itemView.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Returns null when the file can't be read as a package archive or when loading the icon runs
     * out of memory.
     */
    public final Drawable loadApkIcon(Context context, String path) {
        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Point the archive's info at the file so its icon can be loaded.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    private void onCheckChanged(FileViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        checkChangeListener.onCheckChanged(holder, isChecked);
    }

    public void setSelectionChecker(SelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }

    /**
     * Looks up the four row views once, so each bind reuses them.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView nextView;
        public CheckBox checkBox;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            nextView = itemView.findViewById(R.id.iv_next);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Asked on every bind whether checkboxes should be shown.
     */
    public interface SelectionChecker {
        boolean canSelect();
    }
}
