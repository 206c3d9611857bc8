/*
 * Composite avatar that draws one to four pictures in fixed slots under a cover overlay.
 * createViews adds six ImageView slots and then the cover, so the cover is drawn over all of them.
 * layoutAvatars places slot 0 over the whole area, slots 1 to 4 in quadrants separated by gap, and
 * slot 5 as a top-centre half-width tile. setImage loads URLs into the slots that match the URL
 * count, and showOnlyViews hides every other slot, so pictures left from an earlier call
 * disappear.
 */
package com.elnoren.mobile.attachment.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.R;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.gartetor.util.ImageLoader2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MergeAvatar extends ViewGroup {

    public int gap;
    public ImageView[] avatarViews;

    public ImageView coverView;

    public MergeAvatar(Context context) {
        super(context);
        initAvatars();
    }

    public MergeAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAvatars();
    }

    public MergeAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAvatars();
    }

    public final void layoutAvatars() {
        // Each small tile is half of what remains after the gap, e.g. 100 px with a 3 px gap gives
        // 48 px tiles, the right and bottom ones spanning 51 to 100; tile heights reuse the width,
        // so the grid assumes a square view.
        int smallAvatarWidth = (getWidth() - gap) / 2;

        ImageView centerImg = avatarViews[0];
        centerImg.layout(0, 0, getWidth(), getHeight());

        ImageView topLeft = avatarViews[1];
        topLeft.layout(0, 0, smallAvatarWidth, smallAvatarWidth);
        ImageView topRight = avatarViews[2];
        topRight.layout(smallAvatarWidth + gap, 0, getWidth(), smallAvatarWidth);
        ImageView bottomLeft = avatarViews[3];
        bottomLeft.layout(0, smallAvatarWidth + gap, smallAvatarWidth, getHeight());
        ImageView bottomRight = avatarViews[4];
        bottomRight.layout(smallAvatarWidth + gap, smallAvatarWidth + gap, getWidth(), getHeight());

        ImageView topCenterImg = avatarViews[5];
        // Spans a quarter to three quarters of the width, e.g. 25 to 75 px for 100 px, at
        // small-tile height, as the top of the three-picture layout.
        topCenterImg.layout(getWidth()/4, 0, getWidth()*3/4, smallAvatarWidth);

        coverView.layout(0, 0, getWidth(), getHeight());
    }

    public void initAvatars() {
        gap = (int) DimensionUtils.dpToPx(getContext(), 1.0F);
        createViews();
    }

    public final void createViews() {
        coverView = new ImageView(getContext());
        coverView.setImageResource(R.drawable.lib_attachment_bg_conversation_head_round);

        // Slots are added before the cover, which makes the cover the topmost child.
        avatarViews = new ImageView[6];
        for (int i = 0; i < avatarViews.length; i ++) {
            avatarViews[i] = new ImageView(getContext());
            addView(avatarViews[i]);
        }
        addView(coverView);
    }

    public final void loadAvatar(ImageView view, String url) {
        url = ImageUrlUtils.squareUrl(url, 120);
        ImageLoader2.loadImage(getContext(), url, view, R.drawable.lib_attachment_icon_group_head_item);
    }

    /**
     * Matches by identity and removes each match from the list, so a slot passed twice counts
     * once; null or no arguments hide every slot, and views that are not slots are ignored.
     */
    public final void showOnlyViews(ImageView ... views) {
        List<ImageView> avatars = new ArrayList<>();
        if (views != null) {
            avatars.addAll(Arrays.asList(views));
        }
        for (ImageView view: avatarViews) {
            boolean display = false;
            for (int i = 0; i < avatars.size(); i ++) {
                if (avatars.get(i) == view) {
                    view.setVisibility(VISIBLE);
                    avatars.remove(i);
                    display = true;
                    break;
                }
            }
            if (!display) {
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are only positioned when this view's bounds change; slot positions never depend
        // on which slots are shown, so visibility changes need no new placement.
        if (changed) {
            layoutAvatars();
        }
    }

    public void setCoverResource(int resId) {
        coverView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        avatarViews[0].setImageBitmap(bm);
        // A single full-size picture replaces any grid shown before.
        showOnlyViews(avatarViews[0]);
    }

    public void setImageResource(int resId) {
        avatarViews[0].setImageResource(resId);
        showOnlyViews(avatarViews[0]);
    }

    public void setImage(String url) {
        List<String> urls = new ArrayList<>();
        // A blank URL yields an empty list, which falls back to the default group icon.
        if (!CommonUtils2.isBlank(url)) {
            urls.add(url);
        }
        setImage(urls);
    }

    public void setImage(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else if (urls.size() == 1) {
            loadAvatar(avatarViews[0], urls.get(0));
            showOnlyViews(avatarViews[0]);
        } else if (urls.size() == 2) {
            // Two pictures sit on the diagonal, top left and bottom right.
            loadAvatar(avatarViews[1], urls.get(0));
            loadAvatar(avatarViews[4], urls.get(1));
            showOnlyViews(avatarViews[1], avatarViews[4]);
        } else if (urls.size() == 3) {
            // Three pictures form a triangle: top centre above bottom left and bottom right.
            loadAvatar(avatarViews[5], urls.get(0));
            loadAvatar(avatarViews[3], urls.get(1));
            loadAvatar(avatarViews[4], urls.get(2));
            showOnlyViews(avatarViews[5], avatarViews[3], avatarViews[4]);
        } else if (urls.size() >= 4) {
            // Only the first four URLs are used; any further ones are ignored.
            loadAvatar(avatarViews[1], urls.get(0));
            loadAvatar(avatarViews[2], urls.get(1));
            loadAvatar(avatarViews[3], urls.get(2));
            loadAvatar(avatarViews[4], urls.get(3));
            showOnlyViews(avatarViews[1], avatarViews[2], avatarViews[3], avatarViews[4]);
        }
    }

}
