/*
 * Lists individual cache files in a RecyclerView, and each row shows a name, a formatted size and
 * a checkbox. The checked state is not kept in the adapter; it is asked of the FileFilter2 on
 * every bind. Checkbox toggles are reported to the ViewHolderChangeListener and row clicks to the
 * ViewHolderListener, both with the bound holder. The list is replaced through setItems, after
 * which the caller has to notify the adapter.
 */
package com.elnoren.study.settings.cache;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.webkit.layer.StorageUnit;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import cache.ViewHolderChangeListener;
import cache.ViewHolderListener;

public class CacheFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<CacheFile> items;
    public ViewHolderListener itemClickListener;
    public ViewHolderChangeListener itemSelectedListener;
    public FileFilter2 filterCallback;

    public CacheFileAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns FileViewHolder.
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        CacheFile item = getItem(position);
        fileViewHolder.nameText.setText(item.getName());
        fileViewHolder.sizeText.setText(formatSize(item));
        // The listener left over from the holder's previous item is removed first. Otherwise, the
        // programmatic setChecked below would be reported as a user toggle for the wrong file.
        fileViewHolder.checkBox.setOnCheckedChangeListener(null);
        // Without a filter, every file is shown unchecked.
        fileViewHolder.checkBox.setChecked(filterCallback != null && filterCallback.accept(item));
        fileViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onViewHolderChanged(holder, isChecked);
                }
            }
        });

        fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (itemClickListener != null) {
                    itemClickListener.onViewHolder(holder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache_file, parent, false);
        return new FileViewHolder(view);
    }

    public CacheFile getItem(int position) {
        return items.get(position);
    }

    /**
     * An MB value of 0.25 prints as 0.25MB. Below 0.1 MB the KB value is used instead, and a KB
     * value of 0.005 falls under the 0.01 threshold and prints as 0KB. Formatting follows the
     * default locale.
     */
    public final String formatSize(CacheFile item) {
        double mb = StorageUnit.BYTES.toMegabytesF(item.getSize());
        if (mb >= 0.1f) {
            return String.format("%.2fMB", mb);
        } else {
            double kb = StorageUnit.BYTES.toKilobytesF(item.getSize());
            if (kb >= 0.01f) {
                return String.format("%.2fKB", kb);
            } else {
                return "0KB";
            }
        }
    }

    public void setFilterCallback(FileFilter2 filterCallback) {
        this.filterCallback = filterCallback;
    }

    /**
     * The entries are copied rather than the caller's list being kept, and null leaves the adapter
     * empty. No change notification is sent from here.
     */
    public void setItems(List<CacheFile> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setItemClickListener(ViewHolderListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setItemSelectedListener(ViewHolderChangeListener onItemSelectedChangedListener) {
        this.itemSelectedListener = onItemSelectedChangedListener;
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameText;
        public TextView sizeText;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_select);
            nameText = itemView.findViewById(R.id.tv_name);
            sizeText = itemView.findViewById(R.id.tv_size);
        }
    }

    /**
     * Its answer for a file is the only source of that row's checked state when bound.
     */
    public interface FileFilter2 {
        boolean accept(CacheFile file);
    }
}
