/*
 * Wraps an action widget and an image view in one frame, both inflated from a single layout, and
 * sizes the image from XML attributes. The constructor chain reads the image size, margins and
 * padding into fields first, then inflates the views and applies those fields, so the attribute
 * pass has to run before view setup. The icon and text setters hand their values to the inner
 * action widget.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;

public class WebActionView extends FrameLayout {

    public ActionView actionView;
    public AppCompatImageView netImageView;

    /**
     * Pixel values read from XML; width and height fall back to WRAP_CONTENT, a negative sentinel,
     * when the attribute is absent, and every margin and padding falls back to 0.
     */
    public int imageWidth;
    public int imageHeight;
    public int imageMarginStart;
    public int imageMarginTop;
    public int imageMarginEnd;
    public int imageMarginBottom;
    public int imagePaddingStart;
    public int imagePaddingTop;
    public int imagePaddingEnd;
    public int imagePaddingBottom;

    public WebActionView(@NonNull Context context) {
        this(context, null);
    }

    public WebActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here with a null attribute set and defStyleAttr 0.
     * readAttributes must come first because initViews copies the fields onto the image; in the
     * reverse order the image would get width and height 0.
     */
    public WebActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews();
    }

    public AppCompatImageView getNetImageView() {
        return netImageView;
    }

    /**
     * Every value that obtainStyledAttributes does not resolve takes the default passed beside it,
     * and the TypedArray is recycled once all ten values are read.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.WebActionView);
        if (ta != null) {
            imageWidth = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_width, LayoutParams.WRAP_CONTENT);
            imageHeight = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_height, LayoutParams.WRAP_CONTENT);
            imageMarginStart = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_margin_start, 0);
            imageMarginTop = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_margin_top, 0);
            imageMarginEnd = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_margin_end, 0);
            imageMarginBottom = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_margin_bottom, 0);
            imagePaddingStart = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_padding_start, 0);
            imagePaddingTop = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_padding_top, 0);
            imagePaddingEnd = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_padding_end, 0);
            imagePaddingBottom = ta.getDimensionPixelSize(R.styleable.WebActionView_net_image_padding_bottom, 0);
            ta.recycle();
        }
    }

    public final void initViews() {
        // Passing this as the root attaches the layout's children to this frame, which is why
        // findViewById on this finds both inner views.
        inflate(getContext(), R.layout.view_web_toolbar_action, this);
        actionView = findViewById(R.id.web_toolbar_text);
        netImageView = findViewById(R.id.web_toolbar_net_image);
        netImageView.setPadding(imagePaddingStart, imagePaddingTop, imagePaddingEnd, imagePaddingBottom);
        // The cast requires the image's params to be FrameLayout.LayoutParams or a subclass; when
        // none exist yet, new WRAP_CONTENT params are made and then overwritten by the fields
        // below.
        LayoutParams layoutParams = (LayoutParams) netImageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        // Start and end are stored as left and right margins, so a net_image_margin_start of 8px
        // becomes leftMargin 8.
        layoutParams.leftMargin = imageMarginStart;
        layoutParams.topMargin = imageMarginTop;
        layoutParams.rightMargin = imageMarginEnd;
        layoutParams.bottomMargin = imageMarginBottom;
        netImageView.setLayoutParams(layoutParams);
    }

    /**
     * Reports this wrapper's own visibility, not the inner action widget's; INVISIBLE and GONE
     * both give false.
     */
    public boolean isActionVisible() {
        return getVisibility() == VISIBLE;
    }

    public ActionView getActionView() {
        return actionView;
    }

    /**
     * These setters reach the widget through getActionView; each overload takes either a resource
     * id or a ready drawable or string.
     */
    public void setActionIcon(@DrawableRes int id) {
        getActionView().setActionIcon(id);
    }

    public void setActionIcon(Drawable drawable) {
        getActionView().setActionIcon(drawable);
    }

    public void setActionText(@StringRes int id) {
        getActionView().setActionText(id);
    }

    public void setActionText(String text) {
        getActionView().setActionText(text);
    }

}
