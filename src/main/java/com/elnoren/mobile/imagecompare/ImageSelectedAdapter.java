/*
 * Shows the images in a horizontal strip, marks the selected ones, and forwards taps to a
 * SelectionListener that decides which comparison slot changes. The adapter keeps a reference to
 * the caller's list. It caps selection at MAX_SELECT_COUNT, using the count the listener reports.
 */
package com.elnoren.mobile.imagecompare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.gartetor.util.ImageLoader2;

import app.util4.CommonUtils2;

import java.util.List;

public class ImageSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * At most two selections: once getSelectedCount reaches this value, taps on unselected items
     * are dropped, while taps on selected ones still deselect.
     */
    public final static int MAX_SELECT_COUNT = 2;

    public interface SelectionListener {
        void onItemClick(int position, ImageItem preImageItem);
        int getSelectedCount();
    }

    public SelectionListener itemListener;

    public Context context;
    public List<ImageItem> images;

    public ImageSelectedAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }
    @Override
    public int getItemCount() {
        return images.size();
    }


    public void setItemListener(SelectionListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        ImageItem mediaImage = images.get(position);
         String path = mediaImage.getImageUrl();
        // Follows the same path rule as the activity's loadPreview, except that a blank path goes
        // to the loader unchanged.
        if (CommonUtils2.hasNonBlankText(path) && !path.startsWith("http://") &&!path.startsWith("https://")) {
            if (mediaImage.getImageUrl().startsWith("file://")) {
                path = mediaImage.getImageUrl();
            } else {
                path = "file://" + mediaImage.getImageUrl();
            }
        }

        ImageLoader2.loadImage(context, path, viewHolder.imageView, R.drawable.bg_img_default);
        // Both markers are hidden first and shown again only for selected items, because a
        // recycled holder may still carry a previous item's state.
        viewHolder.cancelView.setVisibility(View.GONE);
        viewHolder.selectedView.setVisibility(View.GONE);
        if (mediaImage.isSelected()) {
            viewHolder.cancelView.setVisibility(View.VISIBLE);
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, and the selection flag is left as it is.
                if (itemListener == null) {
                    return;
                }

                if (itemListener.getSelectedCount() == MAX_SELECT_COUNT
                    && !mediaImage.isSelected()) {
                    return;
                }

                // The markers flip at once, and the listener then sees the state from before the
                // tap before the flag is inverted. notifyDataSetChanged rebinds every row, which
                // also refreshes the positions these click handlers capture.
                viewHolder.cancelView.setVisibility(mediaImage.isSelected() ? View.GONE : View.VISIBLE);
                viewHolder.selectedView.setVisibility(mediaImage.isSelected() ? View.GONE : View.VISIBLE);

                itemListener.onItemClick(position, mediaImage);
                mediaImage.setSelected(!mediaImage.isSelected());
                notifyDataSetChanged();
            }
        });
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_image_compare_pic, null);
        return new ImageViewHolder(itemView);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView cancelView;
        public ImageView selectedView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
            cancelView = itemView.findViewById(R.id.tv_cancel);
            selectedView = itemView.findViewById(R.id.iv_selected);
        }
    }
}
