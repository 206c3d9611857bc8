/*
 * Receives the bitmap Glide decodes for the first forwarded picture and shows it in the activity's
 * avatar view, then makes that view clickable so a tap opens the preview for the same path.
 */
package com.elnoren.mobile.forward;

import android.graphics.Bitmap;
import android.view.View;

import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.elnoren.android.util.DimensionUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImagePreviewTarget extends SimpleTarget<Bitmap> {

    public final ShareToChatActivity activity;
    public final String imageUrl;

    public ImagePreviewTarget(final ShareToChatActivity activity, final String imageUrl) {
        super();
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // Glide can deliver after the activity is gone, so the callback returns before touching
        // any of its views.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        if (bitmap != null) {
            // Both target dimensions are 168 dp converted to pixels for the screen density.
            int size = (int) DimensionUtils.dpToPx(activity, 168);
            Bitmap scaleImage = ImageSizeUtil.scaleBitmap(bitmap, size, size);
            ShareToChatActivity.getAvatarView(activity).setImageBitmap(scaleImage);
            ShareToChatActivity.getAvatarView(activity).setVisibility(View.VISIBLE);
            ShareToChatActivity.getAvatarView(activity).setOnClickListener(new PreviewClickListener(this));
        }
    }
}
