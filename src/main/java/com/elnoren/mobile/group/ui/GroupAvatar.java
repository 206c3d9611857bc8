/*
 * Shows a group's avatar as one, two, three or four member images by switching among four prebuilt
 * layouts inflated from view_group_avatar. The constructors inflate and bind the child views once.
 * The setImage overloads then pick a layout by list size, load each image through Glide or
 * ImageLoader2, and leave exactly one of the four layouts visible. A separate cover ImageView and
 * the view's background make the frame, chosen by setShape or setShapeWithNightMode from the
 * SHAPE_ constants. Lists longer than four show only their first four images, and null or empty
 * lists show the placeholder drawable.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ThemeUtils;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatar extends RelativeLayout {
    /**
     * Shape codes read by setShape and setShapeWithNightMode; SHAPE_NONE and any value not listed
     * here fall through to the default circular group frame.
     */
    public final static int SHAPE_NONE = 0;
    public final static int SHAPE_ROUND = 1;
    public final static int SHAPE_ROUND_GRAY = 2;
    public final static int SHAPE_TRANSPARENT = 3;
    public final static int SHAPE_GRAY = 4;
    public final static int SHAPE_ROUND_NO_BORDER = 5;

    /**
     * singleAvatarLayout and singleAvatar refer to the same ImageView (see bindViews), so hiding
     * the layout hides the image.
     */
    public ImageView singleAvatarLayout;
    public LinearLayout twoAvatarLayout;
    public LinearLayout threeAvatarLayout;
    public LinearLayout fourAvatarLayout;
    public ImageView singleAvatar;
    public ImageView twoAvatar1;
    public ImageView twoAvatar2;
    public ImageView threeAvatar1;
    public ImageView threeAvatar2;
    public ImageView threeAvatar3;
    public ImageView fourAvatar1;
    public ImageView fourAvatar2;
    public ImageView fourAvatar3;
    public ImageView fourAvatar4;
    /**
     * Holds the frame drawable set by setShape; none of the image setters touch it.
     */
    public ImageView ivCover;

    public GroupAvatar(Context context) {
        super(context);
        init(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Attaches the inflated layout directly to this view (attachToRoot true) and then binds
     * children; every constructor runs this, so the fields are set before any setter is called.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_group_avatar, this, true);
        bindViews(this);
    }

    public final void bindViews(View rootView) {
        ivCover = (ImageView) rootView.findViewById(R.id.iv_cover);
        // The one-image slot is a single ImageView, so it is stored in both fields.
        singleAvatar = singleAvatarLayout = (ImageView) rootView.findViewById(R.id.view_group_avatar_1);

        twoAvatarLayout = (LinearLayout) rootView.findViewById(R.id.view_group_avatar_2);
        // The two-, three- and four-image views are looked up inside their own container, so their
        // IDs only need to be unique within each group.
        twoAvatar1 = (ImageView) twoAvatarLayout.findViewById(R.id.iv_avatar2_1);
        twoAvatar2 = (ImageView) twoAvatarLayout.findViewById(R.id.iv_avatar2_2);

        threeAvatarLayout = (LinearLayout) rootView.findViewById(R.id.view_group_avatar_3);
        threeAvatar1 = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_1);
        threeAvatar2 = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_2);
        threeAvatar3 = (ImageView) threeAvatarLayout.findViewById(R.id.iv_avatar3_3);

        fourAvatarLayout = (LinearLayout) rootView.findViewById(R.id.view_group_avatar_4);
        fourAvatar1 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_1);
        fourAvatar2 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_2);
        fourAvatar3 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_3);
        fourAvatar4 = (ImageView) fourAvatarLayout.findViewById(R.id.iv_avatar4_4);
    }

    /**
     * Loads as a bitmap and shows ic_group_head_item until the image arrives; setImageUris uses
     * this for every slot.
     */
    public final void loadUriInto(ImageView ivAvatar, Uri imageUri) {
        Glide.with(getContext())
                .asBitmap()
                .load(imageUri)
                .apply(new RequestOptions().placeholder(R.drawable.ic_group_head_item))
                .into(ivAvatar);
    }

    public final void loadUrlInto(ImageView ivAvatar, String imageUrl) {
        // Rewrites the URL with ImageUrlUtils.squareUrl at size 120 before handing it to
        // ImageLoader2, with the same group placeholder as the URI path.
        String url = ImageUrlUtils.squareUrl(imageUrl, 120);
        ImageLoader2.loadImage(getContext(), url, ivAvatar, R.drawable.ic_group_head_item);
    }

    /**
     * Sets both the cover drawable and the view background; drawables go through
     * ThemeUtils.getThemedResId, so the current theme can substitute its own resource. Round and
     * round-no-border use a white background, the two gray shapes use color_dddee0, and
     * transparent clears both.
     */
    public void setShape(int shape) {
        if (shape == SHAPE_ROUND) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(Color.WHITE);
        } else if (shape == SHAPE_TRANSPARENT) {
            ivCover.setImageResource(android.R.color.transparent);
            setBackgroundColor(Color.TRANSPARENT);
        } else if (shape == SHAPE_ROUND_GRAY) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (shape == SHAPE_GRAY) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.fg_gray_group_head));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (shape == SHAPE_ROUND_NO_BORDER) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round_noborder));
            setBackgroundColor(Color.WHITE);
        } else {
            // Reached for SHAPE_NONE and any unrecognised value, using a themed circular
            // background resource instead of a flat colour.
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.fg_group_head));
            setBackgroundResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_group_head_circle));
        }
    }

    /**
     * Same mapping as setShape except for SHAPE_ROUND_GRAY, where a nightmode of 2 selects the
     * _night variant of the round cover; every other nightmode value behaves like setShape.
     */
    public void setShapeWithNightMode(int shape, int nightmode) {
        if (shape == SHAPE_ROUND) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round));
            setBackgroundColor(Color.WHITE);
        } else if (shape == SHAPE_TRANSPARENT) {
            ivCover.setImageResource(android.R.color.transparent);
            setBackgroundColor(Color.TRANSPARENT);
        } else if (shape == SHAPE_ROUND_GRAY) {
            if (nightmode == 2) {
                ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round_night));
                setBackgroundColor(getResources().getColor(R.color.color_dddee0));
            } else {
                ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round));
                setBackgroundColor(getResources().getColor(R.color.color_dddee0));
            }
        } else if (shape == SHAPE_GRAY) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.fg_gray_group_head));
            setBackgroundColor(getResources().getColor(R.color.color_dddee0));
        } else if (shape == SHAPE_ROUND_NO_BORDER) {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_conversation_head_round_noborder));
            setBackgroundColor(Color.WHITE);
        } else {
            ivCover.setImageResource(ThemeUtils.getThemedResId(getContext(), R.drawable.fg_group_head));
            setBackgroundResource(ThemeUtils.getThemedResId(getContext(), R.drawable.bg_group_head_circle));
        }
    }

    /**
     * Wraps a single URL into the list form that setImage(List) takes. Example: imageUrl "a" with
     * a non-zero defaultResId shows that resource first, then setImage switches to the single slot
     * and starts loading "a" behind its placeholder. A URL that StringUtils3 reports as empty
     * leaves the list empty, so setImage ends by showing ic_group_head_item.
     */
    public void setImageUrl(String imageUrl, int defaultResId) {
        List<String> imageUrls = new ArrayList<>();
        if (!StringUtils3.isEmpty(imageUrl)) {
            imageUrls.add(imageUrl);
        }
        if (defaultResId != 0) {

            this.setImageResource(defaultResId);
        }
        this.setImage(imageUrls);
    }

    /**
     * Loads the URI into the single slot with no placeholder and shows only the single layout.
     */
    public final void setImageUri(Uri imageUri, int defaultResId) {
        Glide.with(getContext())
                .asBitmap()
                .load(imageUri)
                .into(singleAvatar);
        singleAvatarLayout.setVisibility(VISIBLE);
        twoAvatarLayout.setVisibility(GONE);
        threeAvatarLayout.setVisibility(GONE);
        fourAvatarLayout.setVisibility(GONE);
    }

    /**
     * Shorthand for setImageUrl with no default resource, so nothing is shown before the list path
     * runs.
     */
    public void setImage(String imageUrl) {
        setImageUrl(imageUrl, 0);
    }

    /**
     * Each of these direct setters resets the view to single-image mode, so a previous multi-image
     * layout does not stay visible.
     */
    public void setImageBitmap(Bitmap bitmap) {
        singleAvatar.setImageBitmap(bitmap);
        singleAvatarLayout.setVisibility(VISIBLE);
        twoAvatarLayout.setVisibility(GONE);
        threeAvatarLayout.setVisibility(GONE);
        fourAvatarLayout.setVisibility(GONE);
    }

    public void setImageResource(int res) {
        singleAvatar.setImageResource(res);
        singleAvatarLayout.setVisibility(VISIBLE);
        twoAvatarLayout.setVisibility(GONE);
        threeAvatarLayout.setVisibility(GONE);
        fourAvatarLayout.setVisibility(GONE);
    }

    /**
     * Picks the layout from the list size (1, 2, 3, or 4 and more) and fills the slots in list
     * order. Example: five URIs fill fourAvatar1 to fourAvatar4 with indices 0 to 3, and the fifth
     * is not shown.
     */
    public void setImageUris(List<Uri> imageUris) {
        // Null or empty input falls back to the placeholder in single mode, so after this call one
        // layout is visible in every case.
        if (imageUris == null || imageUris.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
            return;
        }
        if (imageUris.size() == 1) {
            loadUriInto(singleAvatar, imageUris.get(0));
            singleAvatarLayout.setVisibility(VISIBLE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUris.size() == 2) {
            loadUriInto(twoAvatar1, imageUris.get(0));
            loadUriInto(twoAvatar2, imageUris.get(1));
            singleAvatarLayout.setVisibility(GONE);
            twoAvatarLayout.setVisibility(VISIBLE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUris.size() == 3) {
            loadUriInto(threeAvatar1, imageUris.get(0));
            loadUriInto(threeAvatar2, imageUris.get(1));
            loadUriInto(threeAvatar3, imageUris.get(2));
            singleAvatarLayout.setVisibility(GONE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(VISIBLE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUris.size() >= 4) {
            loadUriInto(fourAvatar1, imageUris.get(0));
            loadUriInto(fourAvatar2, imageUris.get(1));
            loadUriInto(fourAvatar3, imageUris.get(2));
            loadUriInto(fourAvatar4, imageUris.get(3));
            singleAvatarLayout.setVisibility(GONE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Delegates to setImageUri with no default resource.
     */
    public void setImage(Uri imageUri) {
        setImageUri(imageUri, 0);
    }

    /**
     * URL counterpart of setImageUris with the same size-to-layout mapping; each URL goes through
     * loadUrlInto, so it is turned into its 120 square form first.
     */
    public void setImage(List<String> imageUrls) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
            return;
        }
        if (imageUrls.size() == 1) {
            loadUrlInto(singleAvatar, imageUrls.get(0));
            singleAvatarLayout.setVisibility(VISIBLE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUrls.size() == 2) {
            loadUrlInto(twoAvatar1, imageUrls.get(0));
            loadUrlInto(twoAvatar2, imageUrls.get(1));
            singleAvatarLayout.setVisibility(GONE);
            twoAvatarLayout.setVisibility(VISIBLE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUrls.size() == 3) {
            loadUrlInto(threeAvatar1, imageUrls.get(0));
            loadUrlInto(threeAvatar2, imageUrls.get(1));
            loadUrlInto(threeAvatar3, imageUrls.get(2));
            singleAvatarLayout.setVisibility(GONE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(VISIBLE);
            fourAvatarLayout.setVisibility(GONE);
        } else if (imageUrls.size() >= 4) {
            loadUrlInto(fourAvatar1, imageUrls.get(0));
            loadUrlInto(fourAvatar2, imageUrls.get(1));
            loadUrlInto(fourAvatar3, imageUrls.get(2));
            loadUrlInto(fourAvatar4, imageUrls.get(3));
            singleAvatarLayout.setVisibility(GONE);
            twoAvatarLayout.setVisibility(GONE);
            threeAvatarLayout.setVisibility(GONE);
            fourAvatarLayout.setVisibility(VISIBLE);
        }
    }
}
