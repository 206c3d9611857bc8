/*
 * Shows a notice attachment (type 8 with an AttNotice) as a card with an icon, a title, content
 * and a coloured "from" line naming the kind of notice. Each constructor calls initLayout, which
 * inflates and binds the card into the inherited containerView. setAttachment then shows the card
 * and binds click and long-click when editable, or hides it or clears the listeners otherwise. A
 * click opens NoticeBodyActivity with the notice id, a notice type for the topicDiscuss and
 * homework tags, and the attachment source marker; homework opened from a CourseChatActivity also
 * gets the class id.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentNotice extends ViewAttachment {
    public LayoutInflater inflater;
    public ImageView icon;
    public TextView titleView;
    public TextView contentView10;
    public TextView groupView;
    /**
     * Looked up from this view rather than from the inflated card. This works because initLayout
     * adds the card before binding.
     */
    public TextView tagView;
    /**
     * Gets its skin background in applyColors.
     */
    public View rlcontainer;

    /**
     * Set in initLayout; used for dp conversion and skin lookups.
     */
    public Context context;

    public ViewAttachmentNotice(Context context) {
        super(context);
        initLayout(context);
    }

    public ViewAttachmentNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean editable) {
        // Any other input (null, another type, or no AttNotice) takes the branch that hides the
        // card.
        if (attachment != null && attachment.getAttachmentType() == 8 && attachment.getAtt_notice() != null) {
            final AttNotice attNotice = attachment.getAtt_notice();
            // Made visible again because an earlier bind may have hidden it.
            containerView.setVisibility(View.VISIBLE);

            setData(attNotice);

            // When editable is false, the listeners set by an earlier bind are removed.
            if (editable) {
                containerView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
                        intent.putExtra("noticeId", attNotice.getId());
                        if ("topicDiscuss".equals(attNotice.getTag())) {
                            intent.putExtra(CommonConstants.EXTRA_NOTICE_TYPE, CommonConstants.NOTICE_TYPE_TOPIC_DISCUSS);
                        } else if ("homework".equals(attNotice.getTag())) {
                            intent.putExtra(CommonConstants.EXTRA_NOTICE_TYPE, CommonConstants.NOTICE_TYPE_HOMEWORK);
                            if (getContext() instanceof CourseChatActivity) {
                                CourseChatActivity activity = (CourseChatActivity) getContext();
                                // The class id comes from CourseChatActivity's static
                                // chatCourseInfo field, not from this attachment.
                                intent.putExtra("clazzId", CourseChatActivity.chatCourseInfo.classid);
                            }
                        }
                        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTACHMENT);
                        getContext().startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                containerView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            } else {
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }
        } else {
            // Clearing the listeners stops a hidden card from still acting on an earlier notice.
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);

            if (null != groupView) {
                groupView.setOnClickListener(null);
                groupView.setOnLongClickListener(null);
            }
        }
    }

    public View getRlcontainer() {
        return rlcontainer;
    }

    /**
     * Needs initLayout to have bound rlcontainer, titleView and contentView10, and sets their skin
     * from NightModeHelper.
     */
    public void applyColors() {
        rlcontainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        contentView10.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * Label for the notice kind: topicDiscuss uses TopicDiscussionActivity's static title,
     * homework uses "作业", and every other tag uses "通知". It feeds both the "from" line and the
     * fallback title.
     */
    public String getNoticeTypeName(AttNotice attNotice) {
        if ("topicDiscuss".equals(attNotice.getTag())) {
            return TopicDiscussionActivity.createTopicTitle;
        } else if ("homework".equals(attNotice.getTag())) {
            return "作业";
        }
        return "通知";
    }

    public void initLayout(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        containerView = inflater.inflate(R.layout.view_attachment_topic, null);
        // The card is at least 70 dp tall, even when only one line is shown.
        containerView.setMinimumHeight((int) DimensionUtils.dpToPx(this.context, 70.0F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, lp);
        bindViews(containerView);
    }

    public void bindViews(View v) {
        icon = (ImageView) v.findViewById(R.id.ivImage);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        contentView10 = (TextView) v.findViewById(R.id.tvContent);
        groupView = (TextView) v.findViewById(R.id.tvGroup);
        tagView = (TextView) findViewById(R.id.tv_tag);
        rlcontainer = v.findViewById(R.id.rlcontainer);
    }

    /**
     * Chooses the icon by tag first, then sourceType 1000 for the letter icons, then the notice
     * icons. In each pair, send_sign 0 picks the plain icon and any other value picks the sent
     * one.
     */
    public void setData(AttNotice attNotice) {
        icon.setVisibility(View.VISIBLE);
        if ("topicDiscuss".equals(attNotice.getTag())) {
            icon.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(attNotice.getTag())) {
            icon.setImageResource(R.drawable.ic_homework);
        } else if (attNotice.getSourceType() == 1000) {
            if (attNotice.getSend_sign() == 0) {
                icon.setImageResource(R.drawable.icon_att_letter);
            } else {
                icon.setImageResource(R.drawable.icon_att_letter_send);
            }
        } else {
            if (attNotice.getSend_sign() == 0) {
                icon.setImageResource(R.drawable.icon_att_notice);
            } else {
                icon.setImageResource(R.drawable.icon_att_notice_send);
            }
        }
        if (StringUtils3.isEmpty(attNotice.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attNotice.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEmpty(attNotice.getContent())) {
            contentView10.setVisibility(View.GONE);
        } else {
            contentView10.setText(attNotice.getContent());
            contentView10.setVisibility(View.VISIBLE);
        }

        // A notice with images but no title and no content shows "图片" as its title.
        if ((attNotice.getImgs() != null && !attNotice.getImgs().isEmpty()) && StringUtils3.isEmpty(attNotice.getTitle()) && StringUtils3.isEmpty(attNotice.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(View.VISIBLE);
        }

        groupView.setVisibility(View.VISIBLE);
        String s = "来自-" + getNoticeTypeName(attNotice);
        SpannableString spannableString = new SpannableString(s);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF999999"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF0099ff"));
        // The "来自-" prefix is 3 characters, so indexes 0 to 3 are grey and the rest is blue. For
        // example, "来自-作业" shows "来自-" in grey and "作业" in blue.
        spannableString.setSpan(foregroundColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2, 3, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(spannableString);

        // The icon was made visible at the top of this method, so the else branch runs here and
        // hides tagView.
        if (icon.getVisibility() == View.GONE && titleView.getVisibility() == View.GONE && contentView10.getVisibility() == View.GONE) {
            titleView.setText(getNoticeTypeName(attNotice));
            titleView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // With both title and content shown, each is kept to one line. With only content, it is 14
        // sp and dark. Otherwise the content is 12 sp and grey.
        if (titleView.getVisibility() == View.VISIBLE && contentView10.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView10.setMaxLines(1);
        } else if (titleView.getVisibility() == View.GONE && contentView10.getVisibility() == View.VISIBLE) {
            contentView10.setTextSize(14);
            contentView10.setTextColor(Color.parseColor("#333333"));
        } else {
            contentView10.setTextSize(12);
            contentView10.setTextColor(Color.parseColor("#999999"));
        }
    }
}
