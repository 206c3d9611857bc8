/*
 * Backs a list of played course videos, binding each record's title, episode label, played time
 * and cover image into a recycled row, plus a checkbox in edit mode. Selection is a sorted set of
 * row positions: toggleSelection fills it, bindView reads it to check boxes and report the count,
 * and the delete methods drain it. confirmDelete asks for confirmation in a dialog and, on yes,
 * calls clearRecords or deleteSelectedRecords, which remove entries from the play-record store as
 * well as from the in-memory list. Records arrive only through addRecord.
 */
package com.elnoren.mobile.opencourse.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.video.db.PlayRecordDao;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;

import image.ImageLoadingListener2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import resource.cache.CacheFileUtil;

public class PlayRecordAdapter extends BaseAdapter {
    public static final String EMPTY_TEXT = null;
    /**
     * Rows in display order; their list indices are the values kept in selectedPositions, so
     * removing a record shifts the meaning of every higher position.
     */
    public List<VideoPlayRecordInfo> records = new ArrayList<>();
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public boolean editMode;
    public Context context;
    /**
     * A sorted set, so last() yields the highest selected position, which the removal order in
     * deleteSelectedRecords depends on.
     */
    public TreeSet<Integer> selectedPositions;
    public SelectionCallback selectionCallback;

    public PlayRecordAdapter(Context context) {
        this.context = context;
        // The field has no initializer, so this check is always true here and each adapter starts
        // with an empty set.
        if (selectedPositions == null)
            selectedPositions = new TreeSet<>();
    }

    public void addRecord(VideoPlayRecordInfo info) {
        records.add(info);
    }

    public void deleteSelectedRecords() {
        if (selectedPositions != null && selectedPositions.size() > 0)
            // Remove from the highest position down so lower indices stay valid
            while (!selectedPositions.isEmpty()) {
                // Example: with positions {1, 4}, record 4 goes first and then record 1; deleting
                // 1 first would shift the old record 4 to index 3.
                int last = selectedPositions.last();
                // The series id is read before the row leaves the list, since the record is looked
                // up by this same position.
                PlayRecordDao.getInstance(context).deleteBySeriesId(records.get(last).getSeriesId());
                // An int argument selects List.remove(int), dropping by index; the TreeSet removal
                // on the next line autoboxes and removes by value.
                records.remove(last);
                selectedPositions.remove(last);
                notifyDataSetChanged();
            }
    }

    public void clearRecords() {
        if (records.size() > 0) {
            // The store is cleared only when the list is non-empty; an empty list leaves the store
            // untouched.
            PlayRecordDao.getInstance(context).deleteAll();
            records.clear();
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    }

    public List<VideoPlayRecordInfo> getRecords() {
        return records;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode discards the selection so old positions are not checked when the mode
        // is entered again.
        if (!editMode) {
            selectedPositions.clear();
        } else {
            // Entering edit mode reports -1, a value no real selection size can take, before the
            // redraw makes bindView report actual counts.
            if (selectionCallback != null)
                selectionCallback.onSelectionChanged(-1);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Positions are stored as given, with no range check against the record list.
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever earlier rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RecordViewHolder2 holder;
        if (view == null) {
            holder = new RecordViewHolder2();
            view = LayoutInflater.from(context).inflate(R.layout.item_opencourse_record, null);
            holder.coverView = (ImageView) view.findViewById(R.id.ivCover);
            holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.timeView = (TextView) view.findViewById(R.id.tvTime);
            holder.selectorView = (CheckBox) view.findViewById(R.id.cbSelector);
            view.setTag(holder);
        } else {
            // A recycled row reuses the holder stored as its tag when it was first inflated.
            holder = (RecordViewHolder2) view.getTag();
        }
        bindView(holder, position);
        return view;
    }

    public void setSelectionCallback(SelectionCallback selectedCallBack) {
        this.selectionCallback = selectedCallBack;
    }

    public final void bindView(final RecordViewHolder2 holder, final int position) {
        if (records.size() <= 0) {
            return;
        }
        final VideoPlayRecordInfo info = records.get(position);
        holder.titleView.setText(info.getName());
        // The stored episode index is zero-based, so episode 0 is shown as 1, followed by the
        // video name.
        holder.nameView.setText(
                new StringBuilder("第").append(info.getVideoEpisode() + 1).append("讲")
                        .append("   ").append(info.getVideoName()));
        // Play length is in milliseconds; for example 125500 becomes 125 seconds, shown as 2
        // minutes and 5 seconds through the format string.
        int playSeconds = info.getPlayLength() / 1000;
        int minute = playSeconds / 60;
        int second = playSeconds % 60;
        String playedTime = String.format(context.getResources().getString(R.string.video_played_time),
                minute, second);
        holder.timeView.setText(playedTime);
        // The cover view is tagged with its URL, and the load callback below checks this tag
        // before setting the bitmap.
        holder.coverView.setTag(info.getVideoCover());
        // The same path serves as the key for the synchronous local lookup and as the file the
        // downloaded bitmap is saved to.
        final String cacheKey = CacheFileUtil.getImagePath(info.getVideoCover());
        Bitmap cachedBitmap = imageLoader.loadLocalImageSync(cacheKey);
        if (cachedBitmap != null) {
            holder.coverView.setImageBitmap(cachedBitmap);
        } else {
            imageLoader.loadImage(info.getVideoCover(), new ImageLoadingListener2() {
                @Override
                public void onComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        // By the time the download finishes, a recycled row may have been rebound
                        // to another record, so the bitmap is shown only if the tag still matches
                        // this cover; it is saved to the cache either way.
                        Object tag = holder.coverView.getTag();
                        if (tag != null ? tag.equals(info.getVideoCover()) : info.getVideoCover() == null)
                            holder.coverView.setImageBitmap(bitmap);
                        ImageLoader2.saveBitmap(bitmap, cacheKey);
                    }
                }
            });
        }
        if (editMode) {
            holder.selectorView.setVisibility(View.VISIBLE);
        } else {
            holder.selectorView.setVisibility(View.GONE);
        }
        // The check state is set on every bind because a recycled row keeps the previous row's
        // check.
        if (selectedPositions.contains(position)) {
            holder.selectorView.setChecked(true);
        } else {
            holder.selectorView.setChecked(false);
        }
        // The count is reported on each row bind, so the callback fires once per bound row on
        // every redraw.
        if (selectionCallback != null)
            selectionCallback.onSelectionChanged(selectedPositions.size());
    }

    /**
     * all chooses between clearing every record and deleting only the selection; with nothing to
     * delete, no dialog is shown.
     */
    public void confirmDelete(final boolean all) {
        String message;
        if (all) {
            if (records.size() <= 0)
                return;
            message = context.getString(R.string.sure_to_delete_all_records);
        } else {
            if (selectedPositions.size() <= 0)
                return;
            // The number of selected rows fills the message's format argument.
            message = context.getString(R.string.sure_to_delete_record, selectedPositions.size());
        }
        Dialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (all) {
                            clearRecords();
                        } else {
                            deleteSelectedRecords();
                        }
                    }
                }).setNegativeButton(context.getString(R.string.no), null).create();
        // Shown as a system-level window, with the overlay type on Android O and later
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        dialog.getWindow().setType(type);
        dialog.show();
        PopupManager.getInstance().addDialog(dialog);
    }

    /**
     * Holds a row's child views, looked up once at inflation and reused on each rebind.
     */
    public class RecordViewHolder2 {
        public ImageView coverView;
        public TextView titleView;
        public TextView nameView;
        public TextView timeView;
        public CheckBox selectorView;
    }

    public interface SelectionCallback {
        /**
         * Receives the number of selected positions, or -1 when edit mode is entered.
         */
        void onSelectionChanged(int count);
    }
}
