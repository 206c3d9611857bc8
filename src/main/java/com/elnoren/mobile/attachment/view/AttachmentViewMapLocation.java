/*
 * Shows a map-location attachment as a card: a 50dp thumbnail loaded from the location's icon URL,
 * a title that begins with an inline location-tag image, and the address text. The layout is
 * inflated and its child views are looked up once, at construction. bindAttachment then fills them
 * from the attachment held by the base class, or calls reset when the attachment is null, has no
 * location data or is not type code 33. A click on the card passes the attachment to
 * operationCallback, while the remove icon, shown only when status is 1, notifies the base class's
 * click listeners instead.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

/**
 * 地图位置View
 */
public class AttachmentViewMapLocation extends AttachmentView {
    /**
     * Stored by initView so that bindAttachment can convert dp sizes with it.
     */
    public Context context;
    public LayoutInflater inflater;
    public TextView titleView;
    public TextView contentView;
    public RoundedImageView iconView;
    public ImageView removeView;
    public ViewGroup container;

    public AttachmentViewMapLocation(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * Image span that centres its drawable vertically within the line's height instead of sitting
     * it on the text baseline.
     */
    public static final class LocationTagSpan extends ImageSpan {
        public LocationTagSpan(Context context, @DrawableRes int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            // save and restore keep the translation from carrying over to later drawing on the
            // same canvas.
            canvas.save();
            // Half the line height minus half the drawable height. For example, a 40px line and a
            // 20px drawable give 20 - 10 = 10, and the 2px pad makes the shift 12. top is not
            // added, so the offset is measured from the canvas origin.
            int translateY = (bottom - top) / 2 - getDrawable().getBounds().height() / 2;
            int pad = 2;
            canvas.translate(x, translateY + pad);
            getDrawable().draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void bindAttachment() {
        // A null attachment, missing location data or a different type each route to reset, so a
        // reused view does not keep an earlier card's content.
        boolean isMapLocation = attachment != null && attachment.getAttachmentType() == 33;
        if (attachment == null || attachment.getAtt_map_location() == null || !isMapLocation) {
            reset();
            return;
        }
        AttMapLocation mapLocation = attachment.getAtt_map_location();
        if (mapLocation == null) {
            return;
        }
        //设置地址缩略图
        int width = (int) DimensionUtils.dp2px(context, 50.0F);
        int height = (int) DimensionUtils.dp2px(context, 50.0F);
        String mapUrl = mapLocation.getIconUrl();
        String imageUrl = ImageUrlUtils.shapedUrl(mapUrl, width, height, 1);
        // The default resource icon is passed to the loader as the fallback drawable for iconView.
        ImageLoader2.loadImage(getContext(), imageUrl, iconView, R.drawable.lib_attachment_icon_resource_default);
        //设置地址标题
        String title = mapLocation.getName();
        titleView.setText(buildTitle(title));
        //设置地址内容
        contentView.setText(mapLocation.getAddress());

        // Must come before setupClickListener, which installs the card listener only when
        // isClickable() returns true.
        setClickable(true);
        setupClickListener();

        // 删除按钮
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        adjustRightMargin(removeView, container);
    }

    public final SpannableString buildTitle(String title) {
        // The single character "L" is a placeholder that the tag span covers from index 0 to 1, so
        // the text is never empty. A null or empty title yields only the tag, and "Home" yields
        // "LHome", drawn as the tag image followed by Home.
        String tag = "L";
        if (CommonUtils2.isNotEmpty(title)) {
            tag += title;
        }
        SpannableString spannableString = new SpannableString(tag);
        spannableString.setSpan(new LocationTagSpan(getContext(), R.drawable.lib_attachment_icon_location_tag),
                0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's views become children of this view, which lets
        // bindViews find them. bindViews ignores its argument and always searches this view.
        inflater.inflate(R.layout.lib_attachment_view_map_location, this, true);
        bindViews(this);
    }

    public final void bindViews(View view) {
        iconView = (RoundedImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.llContainer);
    }

    public final void setupClickListener() {
        if (isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
