/*
 * Backs a list of ImportFileInfo entries from which files are picked for import. getView binds
 * each row: folders show an arrow, and files show either a checkbox or an imported label. A set of
 * chosen entries records the picks, and getView reads it to set each checkbox. toggleSelection
 * changes that set and calls notifyDataSetChanged so visible rows pick up the change, while
 * getSelected and getSelectedCount report it to callers. The file list is kept by reference, so
 * the caller's changes to it show on the next refresh.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: Adapter for files
 */
public class ImportFileAdapter extends BaseAdapter {
    /**
     * Shared by formatSize: thousands grouping and exactly two decimals in the default locale's
     * symbols, e.g. 1234.5 becomes "1,234.50".
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#,##0.00");

    public static final String TAG = "System.out";

    public LayoutInflater inflater;
    public List<ImportFileInfo> files;

    /**
     * 保存选中文件
     */
    public Set<ImportFileInfo> selected;

    public Context context;

    public ImportFileAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;

        this.files = files;
        this.inflater = LayoutInflater.from(context);

        // Membership is decided by ImportFileInfo's equals and hashCode, both in toggleSelection
        // and when getView sets the checked state.
        this.selected = new HashSet<ImportFileInfo>();
    }

    /**
     * 格式化文件大小
     *
     * @return 格式化后的 size字符串
     */
    public final String formatSize(long size) {

        String MB = "M";
        String KB = "K";
        String TB = "T";
        String GB = "G";

        final String unit[] = {"B", KB, MB, GB, TB};

        // Divides by 1024 until the value is below 1024 or the last unit (index 4, "T") is
        // reached. For example, 1536 becomes 1.5 with i = 1, giving "1.50K", and 500 stays
        // "500.00B". 2^51 bytes stops at "T" as "2,048.00T".
        float f_size = size;
        int i = 0;
        while (i < 4) {
            if (f_size < 1024) {
                break;
            } else {
                f_size = f_size / 1024;
                i++;
            }
        }

        return SIZE_FORMAT.format(f_size) + unit[i];
    }

    /**
     * Description:    清除选择
     */
    public void clearSelection() {
        // Does not call notifyDataSetChanged, so visible checkboxes keep their old state until the
        // list is redrawn.
        selected.clear();
    }

    /**
     * 获得选中的数量
     */
    public int getSelectedCount() {
        return selected.size();
    }

    public Set<ImportFileInfo> getSelected() {
        // Returns the live set, not a copy, so changes a caller makes to it affect what getView
        // shows.
        return selected;
    }

    /**
     * 选择事件
     */
    public void toggleSelection(ImportFileInfo file) {
        if (selected.contains(file)) {
            selected.remove(file);
        } else {
            selected.add(file);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;
        View view = convertView;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.add_book_local_item, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cbSelector);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.fileName = (TextView) view.findViewById(R.id.tvFileName);
            holder.rightArrow = (ImageView) view.findViewById(R.id.ivRightArrow);
            holder.state = (TextView) view.findViewById(R.id.tvState);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (files != null && files.get(position) != null) {
            ImportFileInfo imp = files.get(position);
            holder.fileName.setText(imp.getName());

            if (imp.isDirectory()) {
                // Directories cannot be ticked: the checkbox and the imported label are hidden and
                // the arrow is shown.
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.folder_icon);

                holder.state.setVisibility(View.INVISIBLE);
            } else {
                holder.rightArrow.setVisibility(View.INVISIBLE);
                holder.icon.setImageResource(R.drawable.file_icon);

                // The checked state and every visibility are set explicitly on each bind, because
                // a recycled row may still show another entry's values.
                if (selected.contains(imp)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // An already imported file shows its state label in place of the checkbox, so it
                // cannot be selected from this row.
                if (imp.isImported()) {
                    holder.state.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    holder.state.setVisibility(View.INVISIBLE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    public final class ViewHolder {
        public TextView fileName;
        public ImageView icon;
        public ImageView rightArrow;
        public CheckBox  checkBox;

        public TextView state;
    }
}
