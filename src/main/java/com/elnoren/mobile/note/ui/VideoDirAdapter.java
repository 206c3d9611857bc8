/*
 * Lists video folders for a ListView. Each row shows the folder name with its video count and a
 * Glide-loaded cover from the folder's first video. getView reuses convertView and its tagged
 * VideoDirViewHolder, so each inflated row looks up its views only once.
 */
package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.VideoDirBean;

import java.io.File;
import java.util.List;

public class VideoDirAdapter extends BaseAdapter {
    public List<VideoDirBean> videoDirs;
    public ImageView coverView;
    public TextView nameView;

    public VideoDirAdapter(List<VideoDirBean> videoDirs) {
        this.videoDirs = videoDirs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return videoDirs == null ? 0 : videoDirs.size();
    }

    @Override
    public Object getItem(int position) {
        return videoDirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than folder identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoDirViewHolder vdvh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_video_dir, null);
            vdvh = new VideoDirViewHolder(convertView);
            // The holder is stored as the row's tag so the else branch can fetch it when the row
            // is recycled.
            convertView.setTag(vdvh);
        } else {
            vdvh = (VideoDirViewHolder) convertView.getTag();
        }
        bindItem((VideoDirBean) getItem(position), vdvh);
        return convertView;
    }

    public final void bindItem(VideoDirBean videoDirBean, VideoDirViewHolder vdvh) {
        // Example: a folder named Camera holding 3 videos shows Camera(3).
        vdvh.getNameView().setText(videoDirBean.getDir().getName() + "(" + videoDirBean.getVideoList().size() + ")");
        // The cover comes from index 0, so each bound folder must hold at least one video.
        loadCover(vdvh.getCoverView(), videoDirBean.getVideoList().get(0));
    }

    public final void loadCover(ImageView ivCover, File video) {
        // Loads a file URI built from the video's path into the ImageView as a drawable, tied to
        // the image view's context.
        Glide.with(ivCover.getContext())
                .asDrawable()
                .load(Uri.fromFile(new File(video.getPath())))
                .into(ivCover);
    }

    /**
     * Holds the cover and name views of one inflated row.
     */
    public class VideoDirViewHolder {
        public ImageView coverView;
        public TextView nameView;

        public VideoDirViewHolder(View convertView) {
            coverView = convertView.findViewById(R.id.ivCover);
            nameView = convertView.findViewById(R.id.tvName);
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getCoverView() {
            return coverView;
        }
    }
}
