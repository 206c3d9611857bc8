/*
 * Composite avatar that shows one to four images, or a placeholder, in a fixed set of six child
 * ImageViews with a cover image drawn over them. init creates the children once, adding the cover
 * last so it draws above the images. layoutImages places each slot when the bounds change: slot 0
 * fills the view, slots 1 to 4 form a two-by-two grid split by a 1dp gap, and slot 5 is a
 * top-centered tile. setImage picks slots by URL count, loads each through a 120px square URL, and
 * showOnly makes just those slots visible.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationAvatar2 extends ViewGroup {

    public ImageView   coverView;
    public ImageView[] imageViews;
    public int gap;

    public ConversationAvatar2(Context context) {
        super(context);
        init();
    }

    public ConversationAvatar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationAvatar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        gap = (int) DimensionUtils.dpToPx(getContext(), 1);
        createViews();
    }

    public final void createViews() {
        coverView = new ImageView(getContext());
        coverView.setImageResource(R.drawable.bg_conversation_head_round);
        imageViews = new ImageView[6];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(getContext());
            imageViews[i] = imageView;
            addView(imageView);
        }
        addView(coverView);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned only when this view's bounds change, so the slot rectangles stay
        // fixed between size changes.
        if (changed) {
            layoutImages();
        }
    }

    public final void layoutImages() {
        // With width 100px and gap 3px, halfRight is (100 - 3) / 2 = 48, so grid tiles span 0 to
        // 48 and 51 to 100 on each axis, and slot 5 spans 25 to 75 across the top.
        int halfRight = (getWidth() - gap) / 2;

        //single
        imageViews[0].layout(0, 0, getWidth(), getHeight());
        // two
        imageViews[1].layout(0, 0, halfRight, halfRight);

        imageViews[2].layout(gap + halfRight, 0, getWidth(), halfRight);

        imageViews[3].layout(0, gap + halfRight, halfRight, getHeight());

        imageViews[4].layout(gap + halfRight, gap + halfRight, getWidth(), getHeight());

        // three
        imageViews[5].layout(getWidth() / 4, 0, getWidth() * 3 / 4, halfRight);


        // cover
        coverView.layout(0, 0, getWidth(), getHeight());
    }

    //Setters

    public void setCoverResource(int resId) {
        coverView.setImageResource(resId);
    }

    public void setImage(String url) {
        List<String> list = new ArrayList<>();
        // An empty url gives an empty list, so the placeholder shows.
        if (!StringUtils3.isEmpty(url)) {
            list.add(url);
        }
        setImage(list);
    }

    public void setImage(List<String> urls) {
        // Zero URLs put the placeholder in slot 0; one fills the whole view; two go to the
        // top-left and bottom-right tiles; three put the first top-centered above the bottom pair;
        // four or more fill the grid in reading order, and the rest are ignored.
        if (urls == null || urls.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
        } else if (urls.size() == 1) {
            loadImage(imageViews[0], urls.get(0));
            showOnly(imageViews[0]);
        } else if (urls.size() == 2) {
            loadImage(imageViews[1], urls.get(0));
            loadImage(imageViews[4], urls.get(1));
            showOnly(imageViews[1], imageViews[4]);
        } else if (urls.size() == 3) {
            loadImage(imageViews[5], urls.get(0));
            loadImage(imageViews[3], urls.get(1));
            loadImage(imageViews[4], urls.get(2));
            showOnly(imageViews[5], imageViews[3], imageViews[4]);
        } else if (urls.size() >= 4) {
            loadImage(imageViews[1], urls.get(0));
            loadImage(imageViews[2], urls.get(1));
            loadImage(imageViews[3], urls.get(2));
            loadImage(imageViews[4], urls.get(3));
            showOnly(imageViews[1], imageViews[2], imageViews[3], imageViews[4]);
        }
    }

    public final void loadImage(ImageView ivAvatar, String url) {
        // Requests a 120px square variant of the URL and passes the group placeholder drawable to
        // the loader.
        String newUrl = ImageUrlUtils.squareUrl(url, 120);

        ImageLoader2.loadImage(getContext(),
                newUrl, ivAvatar,
                R.drawable.ic_group_head_item);
    }

    /**
     * A direct bitmap, drawable or resource goes to the full-size slot 0, and the grid slots are
     * hidden.
     */
    public void setImageBitmap(Bitmap bm) {
        imageViews[0].setImageBitmap(bm);
        showOnly(imageViews[0]);
    }

    public void setImageDrawable(Drawable drawable) {
        imageViews[0].setImageDrawable(drawable);
        showOnly(imageViews[0]);
    }

    public void setImageResource(int resId) {
        imageViews[0].setImageResource(resId);
        showOnly(imageViews[0]);
    }

    /**
     * Matches by reference: each of the six slots is made visible if it was passed and hidden
     * otherwise, and a matched entry is removed from the search list. The cover view is never
     * changed, and a null or empty argument hides all six slots.
     */
    public final void showOnly(ImageView... imageViews) {
        List<ImageView> wantShowList = new ArrayList<>();
        if (imageViews != null) {
            wantShowList.addAll(Arrays.asList(imageViews));
        }
        for (ImageView imageView : this.imageViews) {
            boolean find = false;
            for (int i = 0; i < wantShowList.size(); i++) {
                if (wantShowList.get(i) == imageView) {
                    imageView.setVisibility(VISIBLE);
                    find = true;
                    wantShowList.remove(i);
                    break;
                }
            }
            if (!find) {
                imageView.setVisibility(GONE);
            }
        }
    }


}
