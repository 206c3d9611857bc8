/*
 * Shows local UriFile entries of one category as rows with a name, a type icon or image thumbnail,
 * and a selection checkbox. The category string given at construction decides how each row is
 * drawn. All selection state lives in the SelectionListener: the adapter asks it whether a file is
 * selected when binding a row, and tells it whenever a box is toggled.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import app.file.FileExtensionUtils;
import app.file.FileUtils2;

import java.util.List;

public class CategoryDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Held by reference rather than copied, so the caller's list is the one shown, and it must be
     * non-null for getItemCount.
     */
    public List<UriFile> files;
    /**
     * Only the four strings music, video, document and image cause bindItem to set a name and
     * icon.
     */
    public String documentType;

    public CategoryDocumentAdapter(Context context, List<UriFile> files, String documentType) {
        this.context = context;
        this.files = files;
        this.documentType = documentType;
    }

    public static SelectionListener getSelectionListener(CategoryDocumentAdapter adapter) {
        return adapter.selectionListener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public final void bindItem(final UriFile file, DocumentViewHolder holder) {

        // The callback is removed before anything else so that setChecked below does not fire the
        // callback left from the holder's previous file.
        holder.checkBox.setOnCheckedChangeListener(null);

        if (StringUtils3.isEqual(documentType, "music")) {
            holder.nameView.setText(file.getName());
            ImageLoader2.loadImage(context, "", holder.logoView, R.drawable.ic_audio_file);
        } else if (StringUtils3.isEqual(documentType, "video")) {
            holder.nameView.setText(file.getName());
            ImageLoader2.loadImage(context, "", holder.logoView, R.drawable.ic_video_file);
        } else if (StringUtils3.isEqual(documentType, "document")) {
            holder.nameView.setText(file.getName());
            // Document icons are chosen from the extension of the file name.
            int icon = FileUtils2.getFileIcon(FileExtensionUtils.getExtension(file.getName()));
            ImageLoader2.loadImage(context, "", holder.logoView, icon);
        } else if (StringUtils3.isEqual(documentType, "image")) {
            holder.nameView.setText(file.getName());
            // Images load from the file's URI with ic_resource_default passed twice as fallback
            // and a requested size of 100 by 100.
            ImageLoader2.loadImage(context, file.getUri().toString(), holder.logoView, com.gartetor.R.drawable.ic_resource_default, com.gartetor.R.drawable.ic_resource_default, 100, 100);
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        // Without a selection listener the checkbox is only made visible; its checked state and
        // callback are left unset.
        if (selectionListener != null) {
            boolean isSelected = selectionListener.isSelected(file);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(isSelected);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Looks the listener up when the box is toggled, not when the row was
                            // bound.
                            getSelectionListener(CategoryDocumentAdapter.this).onSelectionChanged(file, isChecked);
                        }
                    });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UriFile file = files.get(position);
        if (holder instanceof DocumentViewHolder)
            bindItem(file, (DocumentViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.category_documents_item, parent, false);
        return new DocumentViewHolder(view);
    }

    public SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Owner of the selection: isSelected is asked on every bind, and onSelectionChanged is called
     * on every toggle after binding.
     */
    public interface SelectionListener {
        public void onSelectionChanged(UriFile file, boolean checked);

        public boolean isSelected(UriFile file);
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CircleImageView logoView;
        public TextView nameView;
        public CheckBox checkBox;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logoView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }
}
