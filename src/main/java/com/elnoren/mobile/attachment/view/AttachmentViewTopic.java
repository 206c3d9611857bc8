/*
 * Renders a topic attachment as a card with an optional thumbnail, a title, content, a "来自-" group
 * line and, for replies, one "name：content" line whose name opens the creator. bindAttachment
 * drives it: after checking the type it calls setTitleAndContentText to fill the texts and
 * fallback labels, reads the resulting title and content visibility to pick image and text
 * styling, then lets setReplyTitle override that visibility for replies. View visibility is the
 * state passed between these steps, so their order matters. Last, it sets the remove button from
 * status, adjusts the container's right margin and installs listeners that report the attachment
 * to operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.text.ClickableLinkMovement;
import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

import attachment2.AttachmentServiceLocator;

public class AttachmentViewTopic extends AttachmentView {

    /**
     * Thumbnail for the first topic image, shown only when getFirstImageUrl yields a non-blank
     * URL.
     */
    public ImageView imageView;
    /**
     * Row holding replyNameView, visible only for replies (reply sign 1) and hidden for every
     * other topic.
     */
    public LinearLayout replyLayout;
    public TextView replyNameView;
    public TextView titleView;
    public TextView contentView;
    /**
     * Only ever hidden by this class: setTitleAndContentText sets it to GONE whenever something is
     * shown.
     */
    public TextView tagView;
    public TextView groupView;
    /**
     * Shown only for status 1, then passed with contentContainer to adjustRightMargin once its
     * visibility is final.
     */
    public View removeButton;
    public ViewGroup contentContainer;

    public AttachmentViewTopic(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every other method dereferences the child fields, so inflation and lookup must finish
        // here before any bind.
        initViews();
    }

    /**
     * Runs after setTitleAndContentText and overrides its visibility: a reply (sign 1) hides title
     * and content and shows "name：content" with the name clickable. For other topics, the title
     * keeps the visibility set earlier, fallback labels included, and content visibility is
     * recomputed from blankness.
     */
    private void setReplyTitle(final AttTopic topic) {
        if (topic.getReplySign() == 1) {
            replyLayout.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            // The full-width colon separates the name from the content, and the clickable span
            // covers only this prefix.
            String userName = topic.getCreatorName() + "：";
            String content = topic.getContent();
            SpannableString spanStr = new SpannableString(userName);
            if (!TextUtils.isEmpty(userName)) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        openCreator(topic.getCreatorPId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                };
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at the end out of the span, so the
                // content appended below is not clickable.
                spanStr.setSpan(clickableSpan, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Without a movement method a TextView does not pass taps to its ClickableSpan.
            replyNameView.setMovementMethod(ClickableLinkMovement.getInstance());
            replyNameView.setText(spanStr);
            // Null content leaves only the name prefix, for example "Ann：".
            if (content != null) {
                replyNameView.append(content);
            }
        } else {
            replyLayout.setVisibility(GONE);
            if (CommonUtils2.isBlank(topic.getContent())) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
            }
        }
    }

    private void setTitleAndContentText(AttTopic topic) {
        if (CommonUtils2.isBlank(topic.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(topic.getTitle());
            titleView.setVisibility(VISIBLE);
        }
        if (CommonUtils2.isBlank(topic.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(topic.getContent());
            contentView.setVisibility(VISIBLE);
        }
        // True only when the topic has at least one image and both title and content are blank.
        // The title then shows "图片", so an image-only topic still has a title line.
        if (!(topic.getImages() == null || topic.getImages().isEmpty() || !CommonUtils2.isBlank(topic.getTitle()) || !CommonUtils2.isBlank(topic.getContent()))) {
            titleView.setText("图片");
            titleView.setVisibility(VISIBLE);
        }
        // For group name "Travel" the text is "来自-Travel": chars 0 to 3 (the three-char prefix)
        // get the first colour and chars 3 to 9 the second.
        String lastInfo = "来自-" + topic.getAtt_group().getName();
        SpannableString spanStr = new SpannableString(lastInfo);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, lastInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
        groupView.setText(spanStr);

        // imageView is only updated after this method returns, so the first image URL is checked
        // directly. tagView is hidden whenever anything is shown and is left untouched otherwise.
        if (titleView.getVisibility() == GONE && contentView.getVisibility() == GONE && CommonUtils2.isBlank(getFirstImageUrl(topic))) {
            // Last fallback for a topic with no title, no content and no image, so the card is
            // never left without text.
            titleView.setText("话题");
            titleView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_topic, this, true);
        tagView = (TextView) findViewById(R.id.tv_tag);
        imageView = (ImageView) findViewById(R.id.ivImage);
        replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        replyNameView = (TextView) findViewById(R.id.tvReplyName);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        groupView = (TextView) findViewById(R.id.tvGroup);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    public final void openCreator(String creatorId) {
        // Forwards the creator's id to the provider from AttachmentServiceLocator. The reply
        // name's span calls it.
        AttachmentServiceLocator.getServiceProvider().saveAttachment(getContext(), "", creatorId);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // type 1: topic attachment
        if (attachment == null || attachment.getAttachmentType() != 1 || attachment.getAtt_topic() == null) {
            // Any other type or a missing topic clears the view through reset and binds nothing.
            reset();
            return;
        }

        final AttTopic topic = attachment.getAtt_topic();
        // Computed once and reused for both image branches below. setTitleAndContentText computes
        // it again for its own check.
        String imageUrl = getFirstImageUrl(topic);

        setTitleAndContentText(topic);


        // Reads the visibility left by setTitleAndContentText, before setReplyTitle changes it.
        // With both lines shown the title is capped at one line. The image handling is identical
        // in both branches.
        if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
            titleView.setMaxLines(1);
            if (CommonUtils2.isBlank(imageUrl)) {
                imageView.setVisibility(GONE);
            } else {
                ImageLoader2.loadImage(getContext(), imageUrl, imageView, R.drawable.lib_attachment_bg_img_default_att_header);
                imageView.setVisibility(VISIBLE);
            }
        } else {
            if (CommonUtils2.isBlank(imageUrl)) {
                imageView.setVisibility(GONE);
            } else {
                ImageLoader2.loadImage(getContext(), imageUrl, imageView, R.drawable.lib_attachment_bg_img_default_att_header);
                imageView.setVisibility(VISIBLE);
            }

            // Content shown alone gets 15sp in the darker colour. Content under a title, or hidden
            // content, gets 12sp in the lighter one. Example: blank title and content "hi" gives
            // 15sp.
            if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(15);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Must follow the styling above. It hides title and content for replies and recomputes
        // content visibility for other topics.
        setReplyTitle(topic);
        updateRemoveButton();
        // Runs after updateRemoveButton so it sees the button's final visibility.
        adjustRightMargin(removeButton, contentContainer);

        // Listeners are recreated on each bind and replace earlier ones. A tap on the reply row or
        // on the whole view reports the bound attachment to operationCallback, when one is set.
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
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

    @Override
    public void reset() {
        // Beyond super.reset, clears only groupView's click and long-click listeners.
        super.reset();
        groupView.setOnClickListener(null);
        groupView.setOnLongClickListener(null);
    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }

    public final void updateRemoveButton() {
        // status 1: the attachment can be removed
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            // A tap on the remove button goes to notifyClickListeners, not to operationCallback.
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            // Clearing the listener stops a view rebound with another status from keeping the
            // earlier remove action.
            removeButton.setOnClickListener(null);
        }
    }

    /**
     * Returns null when the list is null or empty and the raw value when the first entry is blank.
     * Otherwise it returns that URL passed through ImageUrlUtils.sizeUrl with 120 by 120. Only the
     * first entry is examined, so a blank first entry is not skipped in favour of a later one.
     */
    public final String getFirstImageUrl(AttTopic topic) {
        String imageUrl = null;
        if (topic.getImages() != null && !topic.getImages().isEmpty()) {
            imageUrl = topic.getImages().get(0);
            if (!CommonUtils2.isBlank(imageUrl)) {
                imageUrl = ImageUrlUtils.sizeUrl(imageUrl, 120, 120);
            }
        }
        return imageUrl;
    }
}
