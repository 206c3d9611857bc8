/*
 * Lists video files in rows showing each file's name, a size string from formatSize and a cover
 * image that Glide loads from the file URI. Rows are reused through a VideoItemHolder stored in
 * the view tag. setFiles swaps the backing list that getCount, getItem and getView read.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class VideoFileAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<File> files;
    public static Executor imageExecutor = ThreadPools.getExecutor();
    public boolean multiSelect;

    public VideoFileAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    /**
     * Uses integer division with one truncated decimal: 1536 bytes gives kb 1 and mb 0, then
     * 512*10/1024 = 5, so "1.5KB". 3670016 bytes gives "3.5MB", and anything below 1024 is the raw
     * byte count with "B".
     */
    public String formatSize(long fileS) {
        long kb = fileS / 1024;
        if (kb > 0) {
            long mb = fileS / (1024 * 1024);
            if (mb > 0) {
                return mb + "." + ((fileS % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
            }
            return kb + "." + ((fileS % 1024) * 10 / 1024) + "KB";
        }
        return fileS + "B";
    }

    public List<File> getFiles() {
        return files;
    }

    public final void loadVideoCover(final ImageView imageViewDocThumbnail, final File picFile) {
        Uri uri = Uri.fromFile(new File(picFile.getPath()));
        Glide.with(context)
                .asDrawable().load(uri)
                .into(imageViewDocThumbnail);
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public int getCount() {
        return files == null ? 0 : files.size();
    }

    public Object getItem(int position) {
        // A null list gives null; otherwise the file at position.
        return files == null ? null : files.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup group) {
        final VideoItemHolder holder;
        View item = null;
        // A new row inflates the layout and caches its three views in a holder; a reused row takes
        // its holder from the tag.
        if (convertView == null) {
            holder = new VideoItemHolder();
            item = LayoutInflater.from(context).inflate(R.layout.activity_video_file_item, null);
            holder.cover = (ImageView) item.findViewById(R.id.ivCover);
            holder.nameText = (TextView) item.findViewById(R.id.tv_name);
            holder.lengthText = (TextView) item.findViewById(R.id.tv_length);
            item.setTag(holder);
        } else {
            holder = (VideoItemHolder) convertView.getTag();
            item = convertView;
        }
        final File file = files.get(position);
        // A null entry leaves a reused row's earlier content in place.
        if (file != null) {
            holder.lengthText.setText(formatSize(file.length()));
            holder.nameText.setText(file.getName());
            // The generic video icon is set before each load so a reused row does not keep the
            // previous file's cover while Glide loads the new one.
            holder.cover.setImageResource(R.drawable.ic_video_file);
            loadVideoCover(holder.cover, file);
        }
        return item;
    }

    public class VideoItemHolder {
        public TextView nameText;
        public TextView lengthText;
        public ImageView cover;
    }

}
