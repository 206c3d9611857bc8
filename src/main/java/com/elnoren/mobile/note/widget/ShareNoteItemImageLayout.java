/*
 * Shows up to three thumbnails from a list of note images or topic images, plus a "more" marker
 * when the list has more than three. onFinishInflate looks up the four child image views and
 * builds the three-slot array. The setters therefore work only after this layout has been inflated
 * with those child ids. Each setter fills the slots in order, hides any unused ones, and does
 * nothing for a null list.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.gartetor.util.ImageLoader2;

import java.util.List;

public class ShareNoteItemImageLayout extends RelativeLayout {

    public final String imageSizeType = "origin";

    public ImageView ivImage;
    public ImageView ivImage2;
    public ImageView ivImage3;
    public ImageView ivMore;

    /**
     * The three thumbnail slots in display order, filled in onFinishInflate.
     */
    public ImageView[] imageViews;

    public Handler handler = new Handler();

    public ShareNoteItemImageLayout(Context context) {
        super(context);
    }

    public ShareNoteItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null image leaves the slot's visibility untouched. The slot is made visible before the URL
     * check, so an image with an empty getImgUrl() shows the slot without loading anything into
     * it. Otherwise the getLitimg() value is loaded, with the default image as placeholder.
     */
    public final void loadNoteImage(final ImageView imageView, final NoteImage image) {
        if (image == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(image.getImgUrl())){
            return;
        }
        String imgUrl=image.getLitimg();
        // This passes the application context, while loadTopicImage passes the view's own context.
        ImageLoader2.loadImage(getContext().getApplicationContext(), imgUrl, imageView, R.drawable.ic_default_image);
    }

    /**
     * Works like loadNoteImage, except the emptiness check is on the getLitimg() value that is
     * actually loaded.
     */
    public final void loadTopicImage(final ImageView imageView, final TopicImage image) {
        if (image == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);

        String imgUrl=image.getLitimg();
        if(TextUtils.isEmpty(imgUrl)){
            return;
        }
        ImageLoader2.loadImage(getContext(), imgUrl, imageView, R.drawable.ic_default_image);

    }

    @Override
    public void onFinishInflate() {
        ivImage = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image);
        ivImage2 = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image_2);
        ivImage3 = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image_3);
        ivMore = (ImageView) AndroidUtil.findChildView(this, R.id.iv_more);
        imageViews = new ImageView[]{ivImage, ivImage2, ivImage3};
    }

    /**
     * This and the two overrides below only call the superclass.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageList(final List<NoteImage> imageList) {
        if (imageList != null) {
            // Only the first three entries are shown. A list of 5 fills all three slots and shows
            // the more marker; a list of 2 hides the third slot and the marker.
            for (int i = 0; i < 3; i++) {
                ImageView image = imageViews[i];
                if (i < imageList.size()) {
                    loadNoteImage(image, imageList.get(i));
                } else {
                    image.setVisibility(View.GONE);
                }
            }
            if (imageList.size() > 3) {
                ivMore.setVisibility(View.VISIBLE);
            } else {
                ivMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works the same way as setImageList, but for topic images.
     */
    public void setTopicImageList(final List<TopicImage> imageList) {
        if (imageList != null) {
            for (int i = 0; i < 3; i++) {
                ImageView image = imageViews[i];
                if (i < imageList.size()) {
                    loadTopicImage(image, imageList.get(i));
                } else {
                    image.setVisibility(View.GONE);
                }
            }
            if (imageList.size() > 3) {
                ivMore.setVisibility(View.VISIBLE);
            } else {
                ivMore.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
