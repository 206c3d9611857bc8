/*
 * Backs a list of ImportFileInfo entries, inflating one row layout per item and reusing rows
 * through a ViewHolder stored as the row's tag. The adapter does not keep the checked state
 * itself. Each bind asks the SelectionListener whether the entry is checked and sends checkbox
 * changes back to it, so setListener must be called before the list is first drawn. Directories
 * get a folder icon and an arrow with no checkbox. Files get a type icon, and picture files are
 * loaded as a 100x100 thumbnail from their path.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地文件选择列表适配器
 */

public class CloudFileAdapter extends BaseAdapter {

    /**
     * Shared formatter with two decimals and grouping separators; for example 1.5 is written as
     * "1.50" before the unit letter is added.
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.00");

    public interface SelectionListener {
        boolean isItemSelected(ImportFileInfo f);

        void onItemChecked(boolean checked, ImportFileInfo f);
    }

    private List<ImportFileInfo> files;
    private LayoutInflater inflater;
    private SelectionListener listener;
    private Context context;
    private Set<ImportFileInfo> selectedFiles;

    public CloudFileAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
        this.inflater = LayoutInflater.from(context);
        this.selectedFiles = new HashSet<>();
    }

    /**
     * Divides by 1024 until the value is under 1024 or index reaches 4, so the unit never runs
     * past "T". Example: 5,242,880 bytes becomes 5120, then 5.0 with index 2, giving "5.00M". A
     * value of 500 bytes stays "500.00B".
     */
    private String formatSize(long bytes) {
        String[] units = new String[]{"B", "K", "M", "G", "T"};
        float result = bytes;
        int index = 0;
        while (index < 4) {
            if (result < 1024) {
                break;
            }
            result /= 1024f;
            index++;
        }
        return sizeFormat.format(result) + units[index];
    }


    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor directly, so callers that change that list must
        // notify the adapter for the rows to refresh.
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.sd_card_file_item, null);
            holder.fileIcon = view.findViewById(R.id.icon_file);
            holder.folderIcon = view.findViewById(R.id.folder_icon);
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.arrowView = view.findViewById(R.id.tv_right_arrow);
            holder.checkBox = view.findViewById(R.id.cb_selector);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = ((ViewHolder) view.getTag());
        }
        final ImportFileInfo info = files.get(position);
        holder.nameView.setText(info.getName());
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not report a check change for the previous item.
        holder.checkBox.setOnCheckedChangeListener(null);

        // The checked state comes only from the listener, which keeps recycled rows in step with
        // the real selection; a null listener fails here.
        final boolean selected = listener.isItemSelected(info);
        holder.checkBox.setChecked(selected);
        holder.checkBox.setEnabled(true);
        holder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.gartetor.R.drawable.checkbox_group_member, 0, 0, 0);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // info is captured for each bind, so the callback reports the entry this row is
                // showing now.
                listener.onItemChecked(isChecked, info);
            }
        });
        // Both branches set every visibility they touch, because a recycled row may last have
        // shown the other kind of entry.
        if (info.isDirectory()) {
            holder.fileIcon.setVisibility(View.GONE);
            holder.folderIcon.setVisibility(View.VISIBLE);
            holder.folderIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);

            holder.arrowView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.folderIcon.setVisibility(View.GONE);
            holder.fileIcon.setVisibility(View.VISIBLE);
            int res = DalneTiaFileUtils.getLocalFileIconRes(context, info);
            // Only entries whose resolved icon is the picture icon get a thumbnail loaded from
            // their path, and that icon doubles as the placeholder and error image.
            if (res == R.drawable.ic_picture_file) {
                ImageLoader2.loadImage(context, info.getAbsolutePath(), holder.fileIcon, res, res, 100, 100);
            } else {
                holder.fileIcon.setImageResource(res);
            }

            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        RoundedImageView fileIcon;
        ImageView folderIcon;
        TextView nameView;
        TextView arrowView;
        CheckBox checkBox;
    }
}
