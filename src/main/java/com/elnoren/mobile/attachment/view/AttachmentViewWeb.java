/*
 * Shows a web-page attachment (type 25) in one of two styles from a single inflated layout: the
 * newer extract style when the page has a non-blank extract, otherwise the older icon, title and
 * content style. The constructor inflates the layout and then initViews looks up every child once;
 * bindAttachment relies on those fields being non-null. bindAttachment reads the inherited
 * attachment and status fields and chooses the style. In both styles a tap on the whole view is
 * throttled and then forwarded to operationCallback. The common-use button forwards to
 * onAddCommonUseListener.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.gartetor.util.ImageLoader2;

@NBSInstrumented
public class AttachmentViewWeb extends AttachmentView {

    // 旧版
    public RelativeLayout oldStyleLayout;
    /**
     * Old-style children, shown when the page's extract is blank.
     */
    public RoundedImageView iconImage;
    public TextView titleView;
    public TextView contentView;
    public ImageView removeButton;
    public ViewGroup container;
    // 新版
    public RelativeLayout newStyleLayout;
    /**
     * New-style children, filled only by setupBySubjectExtract.
     */
    public TextView extractTitleView;
    public TextView extractContentView;
    public RelativeLayout attachmentLayout;
    public RoundedImageView webIconImage;
    public TextView webTitleView;
    public TextView webContentView;
    public ImageView commonUseButton;
    /**
     * Whether this container has a background decides the borders, corner shape and margins
     * applied in setupBySubjectExtract.
     */
    public RelativeLayout webContainer;

    public AttachmentViewWeb(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors end here with null attrs and style 0. Inflation must come
     * before initViews, because findViewById only finds children that are already attached.
     */
    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.lib_attachment_view_web, this);
        initViews();
    }

    /**
     * Bound to commonUseButton by method reference, so it reads the attachment field at tap time
     * and passes whatever was bound last.
     */
    private void onAttachmentClicked(View v) {
        if (onAddCommonUseListener != null)
            onAddCommonUseListener.onCommonUseAdd(attachment);
    }

    /**
     * Fills the new-style views from webPage. A null page returns at once and leaves the views as
     * they were.
     */
    private void setupBySubjectExtract(AttWebPage webPage) {
        if (webPage == null)
            return;

        // With no container background, borders are drawn on the outer and inner layouts.
        // Otherwise the outer background is cleared and only the inner drawable is reshaped.
        if (webContainer.getBackground() == null) {
            newStyleLayout.setBackgroundResource(R.drawable.lib_attachment_bg_epub_border_lightgray);
            attachmentLayout.setBackgroundResource(R.drawable.lib_attachment_bg_epub_border_fill_f4f5f6);
        } else {
            newStyleLayout.setBackgroundResource(0);

            Drawable attachmentBg = attachmentLayout.getBackground();
            // Only a GradientDrawable can take per-corner radii here; a background of any other
            // type keeps its shape.
            if (attachmentBg instanceof GradientDrawable) {
                int radiusFour = (int) DimensionUtils.dpToPx(getContext(), 4.0F);
                GradientDrawable attachmentLayoutCastToGD = (GradientDrawable) attachmentBg;
                // square top corners, rounded bottom corners
                float[] radii = new float[8];
                // The array holds an x and y radius for each corner in the order top-left,
                // top-right, bottom-right, bottom-left. Indices 4 to 7 are therefore the two
                // bottom corners, each 4dp.
                radii[0] = 0;
                radii[1] = 0;
                radii[2] = 0;
                radii[3] = 0;
                radii[4] = radiusFour;
                radii[5] = radiusFour;
                radii[6] = radiusFour;
                radii[7] = radiusFour;
                attachmentLayoutCastToGD.setCornerRadii(radii);
            }
        }

        // Without a container background, the inner layout is inset 1dp on the left, right and
        // bottom. With one, it gets no margins. The top margin is always 0.
        int defaultMargin = 0;
        if (webContainer.getBackground() == null) {
            defaultMargin = (int) DimensionUtils.dpToPx(getContext(), 1.0F);
        }
        // The cast requires attachmentLayout's parent to be a RelativeLayout; any other parent
        // would throw ClassCastException here.
        ViewGroup.MarginLayoutParams params
                = (RelativeLayout.LayoutParams) attachmentLayout.getLayoutParams();
        params.setMargins(defaultMargin, 0, defaultMargin, defaultMargin);
        attachmentLayout.setLayoutParams(params);

        // title
        String webPageTitle = CommonUtils2.isBlank(webPage.getTitle()) ? ""
                : webPage.getTitle();
        // fromChapter
        String fromChapter = CommonUtils2.isBlank(webPage.getChapter()) ? ""
                : webPage.getChapter();
        String extractedFromString = getContext().getResources().getString(R.string.lib_attachment__epub_extracted_from);
        // For title Foo and chapter Ch1 this shows the extracted-from string, then 《Foo》, then
        // #Ch1#. A blank title or chapter becomes empty, which leaves 《》 or ##.
        extractTitleView.setText(extractedFromString + " 《" + webPageTitle + "》 " + '#' + fromChapter + '#');

        // content
        extractContentView.setText(webPage.getExtract());

        // iconImage
        ImageLoader2.loadImage(getContext(), resizeLogoUrl(webPage.getLogo()), webIconImage, R.drawable.lib_attachment_icon_att_weburl2);

        // Unlike the extract title above, this uses the raw title rather than the blank-to-empty
        // value.
        webTitleView.setText(webPage.getTitle());

        // showContent(0|1）：0不显示内容；1：显示内容
        String content = webPage.getContent();
        // A showContent of 0 hides the content whatever it holds. Any other value shows it, but
        // only when the content is non-empty.
        if (webPage.getShowContent() == 0) {
            webContentView.setVisibility(GONE);
        } else if (CommonUtils2.isEmpty(content)) {
            webContentView.setVisibility(GONE);
        } else {
            // Text is set only on the visible branch, so a hidden view may still hold text from an
            // earlier bind.
            webContentView.setText(content);
            webContentView.setVisibility(VISIBLE);
        }

        // listenr
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid taps are dropped. As in bindAttachment, operationCallback is checked
                // for null here.
                if (CommonUtils2.isClickThrottled()) {
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });

    }

    /**
     * 修改logo的url尺寸
     *
     * @param url 原始路径
     * @return 修改后的路径
     */
    public final String resizeLogoUrl(String url) {
        // A blank URL is returned unchanged; any other URL is rewritten by ImageUrlUtils to a 120
        // by 120 size.
        return !CommonUtils2.isBlank(url) ? ImageUrlUtils.sizeUrl(url, 120, 120) : url;
    }

    /**
     * Called once from the constructor, after inflation. No lookup is null-checked, so the layout
     * must contain every id.
     */
    public final void initViews() {
        this.webContainer = findViewById(R.id.rl_web_container);
        this.oldStyleLayout = findViewById(R.id.oldStyleParent);
        this.iconImage = findViewById(R.id.iv_icon);
        this.titleView = findViewById(R.id.tv_title);
        this.contentView = findViewById(R.id.tv_content);
        this.removeButton = findViewById(R.id.iv_remove);
        this.container = findViewById(R.id.rlContainer);
        this.newStyleLayout = findViewById(R.id.newStyleParent);
        this.extractTitleView = findViewById(R.id.tv_extract_title);
        this.extractContentView = findViewById(R.id.tv_extract_content);
        this.attachmentLayout = findViewById(R.id.attachmentLayout);
        this.webIconImage = findViewById(R.id.iv_web_icon);
        this.webTitleView = findViewById(R.id.tv_web_title);
        this.webContentView = findViewById(R.id.tv_web_content);
        this.commonUseButton = findViewById(R.id.iv_add_common_use);

        // Default background for the old style; setAttBackground can replace it later.
        this.oldStyleLayout.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
    }

    @Override
    public void setCommonUseButtonVisible(boolean isVisible) {
        // Null-checked, so it is harmless if the layout has no such id.
        if (commonUseButton != null)
            commonUseButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void bindAttachment() {
        // Only type 25 with non-null web data is drawn; a null attachment, any other type, or
        // missing page data calls reset.
        if (attachment != null && attachment.getAttachmentType() == 25) {
            AttWebPage webPage = attachment.getAtt_web();
            if (webPage == null) {
                reset();
                return;
            }

            // The new style returns early, so the click and common-use listeners set further down
            // are not attached on this path. setupBySubjectExtract installs its own click instead.
            if (!CommonUtils2.isBlank(webPage.getExtract())) {
                oldStyleLayout.setVisibility(GONE);
                newStyleLayout.setVisibility(VISIBLE);
                setupBySubjectExtract(webPage);
                return;
            } else {
                oldStyleLayout.setVisibility(VISIBLE);
                newStyleLayout.setVisibility(GONE);
                ImageLoader2.loadImage(getContext(), resizeLogoUrl(webPage.getLogo()), iconImage, R.drawable.lib_attachment_icon_att_weburl2);
                titleView.setText(webPage.getTitle());

                // 有描述,有内容explain
                if (CommonUtils2.isNotBlank(webPage.getContent()) && webPage.getShowContent() == 1) {
                    titleView.setMaxLines(1);
                    contentView.setMaxLines(2);
                } else {
                    titleView.setMaxLines(2);
                }
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                contentView.setEllipsize(TextUtils.TruncateAt.END);

                String content = webPage.getContent();
                // Same visibility rule as the new style, so a showContent of 2 still shows the
                // content even though the line limits above treated it as no content.
                if (webPage.getShowContent() == 0) {
                    contentView.setVisibility(GONE);
                } else if (CommonUtils2.isEmpty(content)) {
                    contentView.setVisibility(GONE);
                } else {
                    contentView.setText(content);
                    contentView.setVisibility(VISIBLE);
                }

                // Status 1 shows the remove button, and a tap on it notifies the click listeners.
                // Any other status only hides it.
                if (status == 1) {
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            notifyClickListeners();
                        }
                    });
                    removeButton.setVisibility(VISIBLE);
                } else {
                    removeButton.setVisibility(GONE);
                }
                // Called after the button's visibility is settled for this bind.
                adjustRightMargin(removeButton, container);
            }

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils2.isClickThrottled()) {
                        return;
                    }
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });

            // Routes common-use taps through onAttachmentClicked to onAddCommonUseListener.
            commonUseButton.setOnClickListener(this::onAttachmentClicked);
        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        // Returns the old-style title even while the new style is on screen.
        return titleView;
    }

    @Override
    public void setAttBackground(Drawable bg) {
        // Only the old-style layout takes the background; setupBySubjectExtract sets the new
        // style's backgrounds itself.
        if (oldStyleLayout != null) {
            oldStyleLayout.setBackground(bg);
        }
    }
}
