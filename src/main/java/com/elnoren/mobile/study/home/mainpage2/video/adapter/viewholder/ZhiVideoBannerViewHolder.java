/*
 * Shows a banner row's cover image, sizing it to the item's own aspect ratio and hiding it when
 * the item lacks positive dimensions.
 */
package com.elnoren.mobile.study.home.mainpage2.video.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import app.util4.ImageLoader2;

public class ZhiVideoBannerViewHolder extends RecyclerView.ViewHolder {
    public ImageView coverImage;

    public ZhiVideoBannerViewHolder(@NonNull View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.iv_video_banner);
    }

    public void bind(VideoItem item, int index) {
        // Both sides must be positive; otherwise the image is hidden and nothing new is loaded
        // into it.
        if (item.getWidth() > 0 && item.getHeight() > 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
            // The "h," prefix makes ConstraintLayout derive height from width; 750 by 300 gives
            // "h,750:300", so the height is width times 300/750.
            params.dimensionRatio = "h," + item.getWidth() + ":" + item.getHeight();
            coverImage.setLayoutParams(params);
            ImageLoader2.loadPlaceholder(itemView.getContext(), item.getCoverUrl(), coverImage, R.drawable.ic_default_image_bg);
            // Visibility is restored because a recycled holder may have been hidden by an earlier
            // bind.
            coverImage.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }
}
