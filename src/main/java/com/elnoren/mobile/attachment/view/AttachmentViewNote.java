/*
 * Renders a type-2 note attachment: an optional thumbnail from the note's first image, a title, a
 * content snippet and the creator's name. bindAttachment decides visibility in stages. Title and
 * content follow the note's text, a picture label stands in for the title when the note has only
 * images, and a generic note label is used when nothing else is visible. Text sizes, colors and
 * the thumbnail then depend on which of title and content ended up shown. isOwn picks the
 * creator-name color, and setEditTip separately shows an edit hint and changes the container's
 * vertical centering.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNote;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

import attachment2.AttachmentServiceLocator;

/**
 * 笔记View
 *
 */
public class AttachmentViewNote extends AttachmentView {
    public Context context;
    public TextView titleView;
    public TextView contentView;
    public TextView groupView;
    public ImageView headerImage;
    public View rlContainer;
    public ImageView removeView;
    /**
     * Defaults to true and is read only during binding, so a change takes effect on the next
     * bindAttachment.
     */
    public boolean isOwn = true;
    public ViewGroup container;
    public TextView editTipView;

    public AttachmentViewNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_note, this, true);
        this.context = context;
        headerImage = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        groupView = findViewById(R.id.tvGroup);
        rlContainer = findViewById(R.id.rlcontainer);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.note);
        editTipView = findViewById(R.id.tv_edit_tip);
    }

    @Override
    public void reset() {
        // After the base reset, this also clears the creator-name view's click and long-click
        // listeners, which bindAttachment itself does not set.
        super.reset();
        groupView.setOnClickListener(null);
        groupView.setOnLongClickListener(null);
    }


    @Override
    public View getAttTitleView() {
        return titleView;
    }

    public View getRlcontainer() {
        return rlContainer;
    }


    @Override
    public void bindAttachment() {
        if (attachment == null || attachment.getAttachmentType() != 2 || attachment.getAtt_note() == null) {
            reset();
            return;
        }
        AttachmentServiceLocator.getServiceProvider().removeAttachment(attachment);
        AttNote note = attachment.getAtt_note();
        // The header is hidden first, so the all-hidden check below looks only at title and
        // content. It is shown again later only when an image URL exists.
        headerImage.setVisibility(GONE);
        if (CommonUtils2.isEmpty(note.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(note.getTitle());
            titleView.setVisibility(VISIBLE);
        }
        if (CommonUtils2.isEmpty(note.getContentTxt())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(note.getContentTxt());
            contentView.setVisibility(VISIBLE);
        }
        // For example, a note with images but no title or content shows the picture string as its
        // title, and content stays hidden.
        if (note.getImages() != null && !note.getImages().isEmpty()
                && CommonUtils2.isEmpty(note.getTitle())
                && CommonUtils2.isEmpty(note.getContentTxt())) {
            titleView.setText(context.getString(R.string.lib_attachment_picture));
            titleView.setVisibility(View.VISIBLE);
        }
        groupView.setText(note.getCreatorName());
        groupView.setVisibility(View.VISIBLE);
        // A note with no text and no images falls back to the note tab string as its title, so the
        // card never shows without a label.
        if (headerImage.getVisibility() == GONE && titleView.getVisibility() == GONE && contentView.getVisibility() == GONE) {
            titleView.setText(context.getString(R.string.lib_attachment_tab_note));
            titleView.setVisibility(View.VISIBLE);
        }
        if (isOwn) {
            groupView.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            groupView.setTextColor(Color.parseColor("#FF999999"));
        }
        String imgUrl = getHeaderImageUrl(note);
        // With both texts visible, the title is limited to one line and the content is set to 12sp
        // grey. In the other branch, content shown alone is 15sp and darker, and every remaining
        // case gets 12sp grey. Both branches load the thumbnail from the first image when one
        // exists.
        if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
            if (CommonUtils2.isEmpty(imgUrl)) {
                headerImage.setVisibility(GONE);
            } else {
                ImageLoader2.loadImage(context, imgUrl, headerImage, R.drawable.lib_attachment_bg_img_default_att_header);
                headerImage.setVisibility(VISIBLE);
            }
        } else {
            if (CommonUtils2.isEmpty(imgUrl)) {
                headerImage.setVisibility(GONE);
            } else {
                ImageLoader2.loadImage(context, imgUrl, headerImage, R.drawable.lib_attachment_bg_img_default_att_header);
                headerImage.setVisibility(VISIBLE);
            }
            if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(15);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Status 1 shows the remove icon wired to the base click listeners. Any other status hides
        // it and clears its listener.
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

        // Installed on every successful bind. It forwards the attachment bound at click time to
        // operationCallback when one is set.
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

    /**
     * 获取笔记附件对应的头像图像的URL
     *
     * @return 笔记附件对应的头像图像的URL
     */
    public final String getHeaderImageUrl(AttNote note) {
        // Returns the first image resized to 120x120 through sizeUrl. With no images it returns
        // null, and with an empty first entry it returns that entry unchanged. bindAttachment
        // tests the result with CommonUtils2.isEmpty.
        String imgUrl = null;
        if (note.getImages() != null && !note.getImages().isEmpty()) {
            imgUrl = note.getImages().get(0);
            if (!CommonUtils2.isEmpty(imgUrl)) {
                return ImageUrlUtils.sizeUrl(imgUrl, 120, 120);
            }
        }
        return imgUrl;
    }

    public void setEditTip(boolean revert, boolean isOwn) {
        // The cast requires container's layout params to be RelativeLayout.LayoutParams. The rule
        // is changed on that existing params object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // When revert is true, the tip is shown with text chosen by the isOwn parameter rather
        // than the field, and CENTER_VERTICAL is removed from container. When revert is false,
        // centering is added back and the tip is hidden.
        if (revert) {
            if (isOwn) {
                editTipView.setText("对方可编辑该笔记");
            } else {
                editTipView.setText("你可编辑该笔记");
            }
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            editTipView.setVisibility(View.VISIBLE);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            editTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
