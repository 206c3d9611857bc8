/*
 * RecyclerView adapter that shows one image per URL string, each in a full-size, center-cropped
 * rounded image view. setImages replaces the URL list and refreshes the whole list. Binding hands
 * each URL to the ImageLoader2 set by the caller, with a default placeholder drawable, and loads
 * nothing while no loader is set. Item taps are reported to the OnItemClickListener as the adapter
 * position.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ImageViewHolder> {
    public List<String> images = new ArrayList<>();
    public int cornerRadius = 0;
    public Context context;
    public ImageLoader2 imageLoader;
    public OnItemClickListener itemClickListener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The radius is applied when a view holder is created, so a change only affects holders made
     * afterwards.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        if (imageLoader != null) {
            imageLoader.loadImage(context, (ImageView) holder.itemView, images.get(position), R.drawable.bg_img_default);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Copies the given URLs into the adapter's own list; a null or empty argument leaves the list
     * empty, and the full refresh runs in every case.
     */
    public void setImages(List<String> imgUrls) {
        images.clear();
        if (imgUrls != null && !imgUrls.isEmpty()) {
            images.addAll(imgUrls);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each item is built in code with MATCH_PARENT in both directions, so it fills its parent.
        RoundedImageView roundedImageView = new RoundedImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        roundedImageView.setLayoutParams(layoutParams);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundedImageView.setCornerRadius(cornerRadius);
        return new ImageViewHolder(roundedImageView);
    }

    public void setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NBSInstrumented
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION when the holder's position is
                // not known at tap time, and that value is passed on unchanged.
                itemClickListener.onItemClick(getAdapterPosition());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
