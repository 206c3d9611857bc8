/*
 * Cover image with a duration label laid over it, used for recommended video items. Construction
 * inflates the layout, reads three sizes from the HomeVideo styleable attributes with dp defaults,
 * then applies them to the label's padding and height and sets the image border. bind hides the
 * view, loads the image and duration, and shows the view again only for a non-null video. The two
 * setters change the sizes after construction and take dp values.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 推荐的封面视频
 */
public class HomeVideoImageView extends RelativeLayout {

    public RoundedImageView coverImage;
    public AppCompatTextView durationView;

    /**
     * Label end and bottom padding and label height, all in pixels.
     */
    public int marginEnd = 0;
    public int marginBottom = 0;
    public int shadowHeight = 0;

    public HomeVideoImageView(Context context) {
        this(context, null);
    }

    public HomeVideoImageView(final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HomeVideoImageView(final Context context, AttributeSet attributeSet,
                              int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // readAttributes must run first: it inflates the children that initViews looks up and sets
        // the sizes that initViews applies.
        readAttributes(context, attributeSet);

        initViews(context);
    }

    public final void readAttributes(final Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.item_recommend_video_image, this);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.HomeVideo);

        // Defaults of 8, 5 and 40 dp apply when an attribute is absent; at density 2 they give 16,
        // 10 and 80 px.
        marginEnd = (int) DimensionUtils.dpToPx(context, 8);
        marginBottom = (int) DimensionUtils.dpToPx(context, 5);
        shadowHeight = (int) DimensionUtils.dpToPx(context, 40);

        if (typedArray != null) {
            // getDimension returns pixels converted from the unit given in XML, and the cast
            // truncates them to int.
            marginEnd = (int) typedArray.getDimension(R.styleable.HomeVideo_video_duration_margin_end,
                    marginEnd);
            marginBottom = (int) typedArray.getDimension(R.styleable.HomeVideo_video_duration_margin_bottom,
                    marginBottom);
            shadowHeight = (int) typedArray.getDimension(R.styleable.HomeVideo_video_shadow_height,
                    shadowHeight);

            // A TypedArray must be recycled once its values are read.
            typedArray.recycle();
        }
    }

    public void bind(RecommendVideo video) {
        // The view is hidden first, so a null video leaves it gone instead of showing earlier
        // content.
        setVisibility(GONE);

        if (video == null) return;

        // bg_img_default is passed to the loader as the placeholder drawable.
        ImageLoader2.loadImage(getContext(), video.getImageUrl(),
                coverImage, R.drawable.bg_img_default);

        durationView.setText(video.getDuration());
        setVisibility(VISIBLE);
    }

    public final void initViews(Context context) {
        coverImage = findViewById(R.id.iv_video);
        durationView = findViewById(R.id.tv_duration);

        // The two margin values are applied as padding, so the text sits inset from the label's
        // end and bottom edges.
        durationView.setPadding(0, 0, marginEnd, marginBottom);
        LayoutParams durationLp = (LayoutParams) durationView.getLayoutParams();
        // The params normally come from the inflated XML; the fallback gives full width before the
        // height is replaced.
        if (durationLp == null) {
            durationLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        durationLp.height = shadowHeight;
        durationView.setLayoutParams(durationLp);

        coverImage.setBorderWidth(R.dimen.home_image_border);
        coverImage.setBorderColor(getResources().getColor(R.color.home_image_border));
    }

    public void setDurationPadding(int paddingEndDp, int paddingBottomDp) {
        // Inputs are in dp; the converted pixel values are stored so the fields match what the
        // label uses.
        this.marginEnd = (int) DimensionUtils.dpToPx(getContext(), paddingEndDp);
        this.marginBottom = (int) DimensionUtils.dpToPx(getContext(), paddingBottomDp);
        durationView.setPadding(0, 0, this.marginEnd, this.marginBottom);
        invalidate();
    }

    /**
     * The new height is in dp; it is set on the duration view's layout params, which requests a
     * relayout.
     */
    public void setDurationShadowHeight(int height) {
        // Example: a height of 40 at density 3 stores 120 px.
        this.shadowHeight = (int) DimensionUtils.dpToPx(getContext(), height);
        LayoutParams lp = (LayoutParams) durationView.getLayoutParams();
        if (lp == null) lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = this.shadowHeight;
        durationView.setLayoutParams(lp);
        invalidate();
    }
}
