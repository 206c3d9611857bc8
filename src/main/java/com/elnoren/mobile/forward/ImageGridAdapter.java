package com.elnoren.mobile.forward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 转发图片Grid适配器
 */
public class ImageGridAdapter implements TopicGridView.ItemAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<AlbumItem> items;
    public ImageOptionListener optionListener;

    public ImageGridAdapter(Context context, List<AlbumItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getItemView(View convertView, final int position) {
        ImageGridViewHolder holder;
        if (convertView == null) {
            holder = new ImageGridViewHolder();
            convertView = inflater.inflate(R.layout.item_topicimg_grid, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ImageGridViewHolder) convertView.getTag();
        }

        AlbumItem item = items.get(position);
        // Listeners are set on every bind, not only when the cell is created, so a recycled cell
        // reports its current position rather than the one it was first built for.
        holder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (getOptionListener() != null) {
                    getOptionListener().onDeleteClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (getOptionListener() != null) {
                    getOptionListener().onImageClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        String imgUrl = "";
        if (item.isFromServer()) {
            imgUrl = item.getMediaUrl();
        } else {
            imgUrl = "file://" + item.getMediaPath();
        }
        if (imgUrl.startsWith("file://")) {
            Glide.with(context).load(imgUrl).into(holder.image);
        } else {
            ImageLoader2.loadImage(context, imgUrl, holder.image, R.drawable.ic_default_image);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Read at click time, not at bind time, so a listener set after the grid is drawn still
     * receives clicks.
     */
    public ImageOptionListener getOptionListener() {
        return optionListener;
    }

    public void setOptionListener(ImageOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public class ImageGridViewHolder {
        public ImageView image;
        public ImageView deleteButton;
    }

    public interface ImageOptionListener {
        void onDeleteClick(int position);

        void onImageClick(int position);
    }
}
