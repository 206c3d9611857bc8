package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PariseItem;
import com.elnoren.mobile.group.bean.PariseNote;
import com.elnoren.mobile.group.bean.PariseNoteReply;
import com.elnoren.mobile.group.bean.PariseNotice;
import com.elnoren.mobile.group.bean.PariseNoticeReply;
import com.elnoren.mobile.group.bean.PariseSpecial;
import com.elnoren.mobile.group.bean.PariseSpecialReply;
import com.elnoren.mobile.group.bean.PariseTopic;
import com.elnoren.mobile.group.bean.PariseTopicReply;
import com.elnoren.mobile.group.bean.PariseWeb;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for praise notifications. Each row is rendered by resource type, using the TYPE_*
 * codes compared with PariseItem.getResourceType(). The list is held by reference, not copied, so
 * callers change it and then notify the adapter.
 */
public class PariseListAdapter extends BaseAdapter {
    public static final int TYPE_NOTE = 30003;
    public static final int TYPE_NOTE_REPLY = 30004;
    public static final int TYPE_NOTICE = 30005;
    public static final int TYPE_NOTICE_REPLY = 30006;
    public static final int TYPE_SPECIAL = 30007;
    public static final int TYPE_SPECIAL_REPLY = 30008;
    public static final int TYPE_TOPIC = 30001;
    public static final int TYPE_TOPIC_REPLY = 30002;
    public static final int TYPE_WEB = 30009;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Optional; each click handler checks for null and does nothing when no listener is set.
     */
    public OnPariseItemListener listener;
    public long lastMsgListTime;
    public List<PariseItem> items;

    public static class ViewHolder {
        public CircleImageView avatar;
        public View body;
        public TextView groupName;
        public TextView atContent;
        public TextView atTitle;
        public TextView replyContent;
        public TextView replyImageAuthor;
        public TextView atFrom;
        public ImageView image0;
        public ImageView image1;
        public ImageView image2;
        public ImageView moreImage;
        public ImageView replyImage;
        public RelativeLayout atImageLayout;
        public RelativeLayout atMeLayout;
        public RelativeLayout readStatusLayout;
        public RelativeLayout replyImageLayout;
        public TextView organization;
        public RelativeLayout replyLayout;
        public TextView praiserName;
        public TextView publishTime;

        public ViewHolder(View view) {
            this.avatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
            this.praiserName = (TextView) view.findViewById(R.id.tvAuthor);
            this.publishTime = (TextView) view.findViewById(R.id.tvPublishTime);
            this.organization = (TextView) view.findViewById(R.id.tvOrganization);
            this.atMeLayout = (RelativeLayout) view.findViewById(R.id.rlAtMe);
            this.atContent = (TextView) view.findViewById(R.id.tvAtContent);
            this.atImageLayout = (RelativeLayout) view.findViewById(R.id.rlAtImage);
            this.replyLayout = (RelativeLayout) view.findViewById(R.id.rlReply);
            this.replyContent = (TextView) view.findViewById(R.id.tvReplyContent);
            this.replyImageLayout = (RelativeLayout) view.findViewById(R.id.rlReplyImage);
            this.replyImage = (ImageView) view.findViewById(R.id.ivReplyImage);
            this.replyImageAuthor = (TextView) view.findViewById(R.id.tvReplyImageAuth);
            this.groupName = (TextView) view.findViewById(R.id.tvGroup);
            this.readStatusLayout = (RelativeLayout) view.findViewById(R.id.rlReadStatus);
            this.atFrom = (TextView) view.findViewById(R.id.tvAtFrom);
            this.atTitle = (TextView) view.findViewById(R.id.tvAtTitle);
            this.image0 = (ImageView) view.findViewById(R.id.ivImage0);
            this.image1 = (ImageView) view.findViewById(R.id.ivImage1);
            this.image2 = (ImageView) view.findViewById(R.id.ivImage2);
            this.moreImage = (ImageView) view.findViewById(R.id.ivMore);
            this.body = view.findViewById(R.id.rlBody);
        }
    }

    public interface OnPariseItemListener {
        void onContentClick(PariseItem pariseItem);

        void onItemClick(PariseItem pariseItem);

        void onPraiserClick(PariseItem pariseItem);

        void onSourceClick(PariseItem pariseItem);
    }

    public PariseListAdapter(Context context, List<PariseItem> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    public final void bindAvatar(final ViewHolder viewHolder, final PariseItem pariseItem) {
        ImageLoader2.loadImage(this.context, pariseItem.getPraiserPic(), viewHolder.avatar);
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (PariseListAdapter.this.listener != null) {
                    PariseListAdapter.this.listener.onPraiserClick(pariseItem);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Builds "author：content" as one clickable text. The author part opens the praiser and the
     * rest opens the content. For special items it shows only the special's name, without spans,
     * and returns early.
     */
    public final void bindContent(final ViewHolder viewHolder, final PariseItem pariseItem) {
        String content;
        String authorName;
        if (pariseItem.getResourceType() == TYPE_TOPIC) {
            PariseTopic topic = pariseItem.getTopic();
            if (topic == null) {
                content = "";
                authorName = content;
            } else {
                authorName = topic.getCreatorName();
                String title = topic.getTitle();
                content = topic.getContent();
                List<TopicImage> content_imgs = topic.getContent_imgs();
                List<Attachment> attachment = topic.getAttachment();
                // A non-empty title wins over the body. Only when both are empty is a placeholder
                // used: images before attachments, else an empty string. For topics the raw
                // content is kept as is when it is non-empty.
                if (!StringUtils3.isEmpty(title)) {
                    content = title;
                } else if (StringUtils3.isEmpty(content)) {
                    if (content_imgs != null && !content_imgs.isEmpty()) {
                        content = "[图片]";
                    } else {
                        content = (attachment == null || attachment.isEmpty()) ? "" : "[附件]";
                    }
                }
            }
        } else if (pariseItem.getResourceType() == TYPE_WEB) {
            PariseWeb web = pariseItem.getWeb();
            content = "";
            if (web != null) {
                content = web.getContent();
                if (StringUtils3.isEmpty(content)) {
                    content = "";
                }
            }
            authorName = "";
        } else if (pariseItem.getResourceType() == TYPE_NOTE) {
            PariseNote note = pariseItem.getNote();
            if (note == null) {
                authorName = "";
                content = authorName;
            } else {
                authorName = note.getCreatorName();
                String content2 = note.getContent();
                String title2 = note.getTitle();
                List<?> imgs = note.getImgs();
                ArrayList<Attachment> attachment2 = note.getAttachment();
                if (!StringUtils3.isEmpty(title2)) {
                    content = title2;
                } else if (StringUtils3.isEmpty(content2)) {
                    if (imgs != null && !imgs.isEmpty()) {
                        content = "[图片]";
                    } else {
                        content = (attachment2 == null || attachment2.isEmpty()) ? "" : "[附件]";
                    }
                } else {
                    content = content2;
                }
            }
        } else if (pariseItem.getResourceType() == TYPE_TOPIC_REPLY) {
            PariseTopicReply topicReply = pariseItem.getTopicReply();
            if (topicReply != null) {
                authorName = topicReply.getCreatorName();
                String content3 = topicReply.getContent();
                List<TopicImage> imgData = topicReply.getImgData();
                List<Attachment> attachment3 = topicReply.getAttachment();
                if (!StringUtils3.isEmpty(content3)) {
                    content = content3;
                } else if (imgData != null && !imgData.isEmpty()) {
                    content = "[图片]";
                } else {
                    content = (attachment3 == null || attachment3.isEmpty()) ? "" : "[附件]";
                }
            } else {
                authorName = "";
                content = authorName;
            }
        } else if (pariseItem.getResourceType() == TYPE_NOTE_REPLY) {
            PariseNoteReply noteReply = pariseItem.getNoteReply();
            if (noteReply != null) {
                authorName = noteReply.getName();
                String content4 = noteReply.getContent();
                List<TopicImage> imgData2 = noteReply.getImgData();
                List<Attachment> attachment4 = noteReply.getAttachment();
                if (!StringUtils3.isEmpty(content4)) {
                    content = content4;
                } else if (imgData2 != null && !imgData2.isEmpty()) {
                    content = "[图片]";
                } else {
                    content = (attachment4 == null || attachment4.isEmpty()) ? "" : "[附件]";
                }
            } else {
                authorName = "";
                content = authorName;
            }
        } else if (pariseItem.getResourceType() == TYPE_NOTICE) {
            PariseNotice notice = pariseItem.getNotice();
            if (notice != null) {
                authorName = notice.getName();
                String content5 = notice.getContent();
                List<TopicImage> imgData3 = notice.getImgData();
                List<?> list_attachment = notice.getList_attachment();
                if (!StringUtils3.isEmpty(content5)) {
                    content = content5;
                } else if (imgData3 != null && !imgData3.isEmpty()) {
                    content = "[图片]";
                } else {
                    content = (list_attachment == null || list_attachment.isEmpty()) ? "" : "[附件]";
                }
            } else {
                authorName = "";
                content = authorName;
            }
        } else if (pariseItem.getResourceType() == TYPE_NOTICE_REPLY) {
            PariseNoticeReply noticeReply = pariseItem.getNoticeReply();
            if (noticeReply != null) {
                authorName = noticeReply.getName();
                String content6 = noticeReply.getContent();
                List<TopicImage> imgData4 = noticeReply.getImgData();
                List<?> list_attachment2 = noticeReply.getList_attachment();
                if (!StringUtils3.isEmpty(content6)) {
                    content = content6;
                } else if (imgData4 != null && !imgData4.isEmpty()) {
                    content = "[图片]";
                } else {
                    content = (list_attachment2 == null || list_attachment2.isEmpty()) ? "" : "[附件]";
                }
            } else {
                authorName = "";
                content = authorName;
            }
        } else if (pariseItem.getResourceType() == TYPE_SPECIAL) {
            PariseSpecial special = pariseItem.getSpecial();
            if (special == null) {
                viewHolder.replyContent.setVisibility(View.GONE);
                return;
            }
            viewHolder.replyContent.setText(special.getName());
            viewHolder.replyContent.setVisibility(View.VISIBLE);
            return;
        } else if (pariseItem.getResourceType() == TYPE_SPECIAL_REPLY) {
            PariseSpecialReply specialReply = pariseItem.getSpecialReply();
            if (specialReply != null) {
                String title3 = specialReply.getTitle();
                authorName = specialReply.getCreatorName();
                String content7 = specialReply.getContent();
                List<TopicImage> imgData5 = specialReply.getImgData();
                // Special replies check title, then content, then images; attachments are not
                // looked at here.
                if (!StringUtils3.isEmpty(title3)) {
                    content = title3;
                } else if (!StringUtils3.isEmpty(content7)) {
                    content = content7;
                } else {
                    content = (imgData5 == null || imgData5.isEmpty()) ? "" : "[图片]";
                }
            } else {
                authorName = "";
                content = authorName;
            }
        } else {
            authorName = "";
            content = authorName;
        }
        // The prefix is added only when there is an author name, so an empty name gives no leading
        // "：" and the author span covers zero characters. Example: author "Li" and content "Hi"
        // give "Li：Hi", with the author span over 0..3 and the content span over 3..5.
        String authorPrefix = authorName == null ? "" : authorName;
        if (!StringUtils3.isEmpty(authorPrefix)) {
            authorPrefix = authorPrefix + "：";
        }
        final String text = authorPrefix + content;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (PariseListAdapter.this.listener != null) {
                    PariseListAdapter.this.listener.onPraiserClick(pariseItem);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(Color.parseColor("#FF0099FF"));
                textPaint.setUnderlineText(false);
            }
        }, 0, authorPrefix.length(), 33);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (PariseListAdapter.this.listener != null) {
                    PariseListAdapter.this.listener.onContentClick(pariseItem);
                    // The unread marker is cleared only when a listener handled the click, which
                    // matches bindReadClick.
                    viewHolder.readStatusLayout.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
                textPaint.setColor(Color.parseColor("#FF666666"));
            }
        }, authorPrefix.length(), text.length(), 33);
        // Emoji substitution runs after the spans are set, on the spanned text, so the click
        // ranges refer to the text before substitution.
        Spannable smiledText = SmileUtils.getSmiledText(this.context, spannableString);
        viewHolder.replyContent.setText(smiledText);
        viewHolder.replyContent.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty server description is preferred over the generated praise text, which depends on
     * the resource type.
     */
    public final void bindDesc(ViewHolder viewHolder, PariseItem pariseItem) {
        String desc = pariseItem.getDesc();
        if (StringUtils3.isEmpty(desc)) {
            desc = getPraiseText(pariseItem);
        }
        viewHolder.atContent.setText(desc);
    }

    /**
     * Picks the first image of the praised resource, or a logo or cover for web and special items.
     * Returns early, leaving replyImageLayout hidden, when the resource or its image list is null
     * or empty. For web and special a TopicImage is built even if the logo or cover is empty, so
     * the layout still shows and the loader decides what to draw.
     */
    public final void bindImage(ViewHolder viewHolder, PariseItem pariseItem) {
        TopicImage topicImage;
        List<TopicImage> content_imgs;
        if (pariseItem.getResourceType() == TYPE_TOPIC) {
            PariseTopic topic = pariseItem.getTopic();
            if (topic == null || (content_imgs = topic.getContent_imgs()) == null || content_imgs.isEmpty()) {
                return;
            }
            topicImage = content_imgs.get(0);
        } else if (pariseItem.getResourceType() == TYPE_NOTE) {
            PariseNote note = pariseItem.getNote();
            if (note == null) {
                return;
            }
            List<TopicImage> imgData = note.getImgData();
            if (imgData == null || imgData.isEmpty()) {
                return;
            }
            topicImage = imgData.get(0);
        } else if (pariseItem.getResourceType() == TYPE_NOTE_REPLY) {
            PariseNoteReply noteReply = pariseItem.getNoteReply();
            if (noteReply == null) {
                return;
            }
            List<TopicImage> imgData2 = noteReply.getImgData();
            if (imgData2 == null || imgData2.isEmpty()) {
                return;
            }
            topicImage = imgData2.get(0);
        } else if (pariseItem.getResourceType() == TYPE_TOPIC_REPLY) {
            PariseTopicReply topicReply = pariseItem.getTopicReply();
            if (topicReply == null) {
                return;
            }
            List<TopicImage> imgData3 = topicReply.getImgData();
            if (imgData3 == null || imgData3.isEmpty()) {
                return;
            }
            topicImage = imgData3.get(0);
        } else if (pariseItem.getResourceType() == TYPE_NOTICE) {
            PariseNotice notice = pariseItem.getNotice();
            if (notice == null) {
                return;
            }
            List<TopicImage> imgData4 = notice.getImgData();
            if (imgData4 == null || imgData4.isEmpty()) {
                return;
            }
            topicImage = imgData4.get(0);
        } else if (pariseItem.getResourceType() == TYPE_WEB) {
            PariseWeb web = pariseItem.getWeb();
            if (web == null) {
                return;
            }
            topicImage = new TopicImage();
            topicImage.setLitimg(web.getLogo());
        } else if (pariseItem.getResourceType() == TYPE_NOTICE_REPLY) {
            PariseNoticeReply noticeReply = pariseItem.getNoticeReply();
            if (noticeReply == null) {
                return;
            }
            List<TopicImage> imgData5 = noticeReply.getImgData();
            if (imgData5 == null || imgData5.isEmpty()) {
                return;
            }
            topicImage = imgData5.get(0);
        } else if (pariseItem.getResourceType() == TYPE_SPECIAL) {
            PariseSpecial special = pariseItem.getSpecial();
            if (special == null) {
                return;
            }
            topicImage = new TopicImage();
            topicImage.setLitimg(special.getCover());
        } else if (pariseItem.getResourceType() == TYPE_SPECIAL_REPLY) {
            PariseSpecialReply specialReply = pariseItem.getSpecialReply();
            if (specialReply == null) {
                return;
            }
            List<TopicImage> imgData6 = specialReply.getImgData();
            if (imgData6 == null || imgData6.isEmpty()) {
                return;
            }
            topicImage = imgData6.get(0);
        } else {
            topicImage = null;
        }
        // topicImage is null only for unknown resource types; that row still shows the layout,
        // with the default background.
        if (topicImage != null) {
            ImageLoader2.loadImage(this.context, topicImage.getLitimg(), viewHolder.replyImage, R.drawable.bg_img_default);
        } else {
            viewHolder.replyImage.setImageResource(R.drawable.bg_img_default);
        }
        viewHolder.replyImageLayout.setVisibility(View.VISIBLE);
    }

    public final void bindPraiserName(final ViewHolder viewHolder, final PariseItem pariseItem) {
        viewHolder.praiserName.setText(pariseItem.getPraiserName());
        viewHolder.praiserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (PariseListAdapter.this.listener != null) {
                    PariseListAdapter.this.listener.onPraiserClick(pariseItem);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Resets per-row state for recycled views: organization and the reply image layout are hidden
     * here on every bind. Clicking the body reports onItemClick and hides the unread marker, but
     * only when a listener is set.
     */
    public final void bindReadClick(final ViewHolder viewHolder, final PariseItem pariseItem) {
        viewHolder.organization.setVisibility(View.GONE);
        viewHolder.replyImageLayout.setVisibility(View.GONE);
        viewHolder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (PariseListAdapter.this.listener != null) {
                    PariseListAdapter.this.listener.onItemClick(pariseItem);
                    viewHolder.readStatusLayout.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * A row counts as unread when it was created strictly after lastMsgListTime. With the default
     * of 0, every item with a positive time shows the marker.
     */
    public final void bindReadStatus(ViewHolder viewHolder, PariseItem pariseItem) {
        if (pariseItem.getCreateTime() > this.lastMsgListTime) {
            viewHolder.readStatusLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.readStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the "from" line. Topic and topic-reply items use the circle name and honour
     * showCircleLink. Notes use the notebook name, notices use a fixed label, and web items use
     * the page title. Special items show the creator name in grey and return before any click
     * handler is set.
     */
    public final void bindSource(final ViewHolder viewHolder, final PariseItem pariseItem) {
        viewHolder.groupName.setVisibility(View.VISIBLE);
        viewHolder.groupName.setOnClickListener(null);
        String fromLabel = this.context.getString(R.string.pcenter_replyme_from);
        String prefix = fromLabel + "  ";
        String sourceName = "";
        // -1 means the value is unknown, because the topic or its circle is missing. Only an
        // explicit 0 disables the link, so an unknown value keeps it clickable.
        int showCircleLink = -1;
        if (pariseItem.getResourceType() == TYPE_TOPIC || pariseItem.getResourceType() == TYPE_TOPIC_REPLY) {
            Group circle = pariseItem.getCircle();
            // The link flag is read from the topic's own circle, while the displayed name comes
            // from pariseItem.getCircle(); the two may be different objects.
            if (pariseItem.getTopic() != null && pariseItem.getTopic().getCircle() != null) {
                showCircleLink = pariseItem.getTopic().getCircle().getShowCircleLink();
            }
            if (circle != null) {
                sourceName = circle.getName();
            }
        } else if (pariseItem.getResourceType() != TYPE_NOTE && pariseItem.getResourceType() != TYPE_NOTE_REPLY) {
            if (pariseItem.getResourceType() == TYPE_WEB) {
                PariseWeb web = pariseItem.getWeb();
                if (web != null) {
                    sourceName = web.getTitle();
                }
            } else if (pariseItem.getResourceType() == TYPE_NOTICE || pariseItem.getResourceType() == TYPE_NOTICE_REPLY) {
                sourceName = "通知";
            } else if (pariseItem.getResourceType() != TYPE_SPECIAL_REPLY) {
                if (pariseItem.getResourceType() == TYPE_SPECIAL) {
                    PariseSpecial special = pariseItem.getSpecial();
                    if (special == null) {
                        viewHolder.groupName.setVisibility(View.GONE);
                        return;
                    }
                    viewHolder.groupName.setTextColor(Color.parseColor("#FF999999"));
                    viewHolder.groupName.setText(special.getCreatorName());
                    viewHolder.groupName.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                PariseSpecial special2 = pariseItem.getSpecial();
                if (special2 != null) {
                    sourceName = special2.getName();
                }
            }
        } else {
            NoteBook notebook = pariseItem.getNotebook();
            if (notebook != null) {
                sourceName = notebook.getName();
            }
        }
        // Non-topic types always get the blue clickable source label.
        if (pariseItem.getResourceType() != TYPE_TOPIC && pariseItem.getResourceType() != TYPE_TOPIC_REPLY) {
            SpannableString spannableString = new SpannableString(prefix + sourceName);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), prefix.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.groupName.setText(spannableString);
            viewHolder.groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (PariseListAdapter.this.listener != null) {
                        PariseListAdapter.this.listener.onSourceClick(pariseItem);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (showCircleLink == 0) {
            // The circle is not linkable: show its name in plain grey without a click handler
            SpannableString spannableString2 = new SpannableString(prefix + sourceName);
            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), prefix.length(), spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.groupName.setText(spannableString2);
        } else {
            SpannableString spannableString3 = new SpannableString(prefix + sourceName);
            spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), prefix.length(), spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.groupName.setText(spannableString3);
            viewHolder.groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (PariseListAdapter.this.listener != null) {
                        PariseListAdapter.this.listener.onSourceClick(pariseItem);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public final void bindTime(ViewHolder viewHolder, PariseItem pariseItem) {
        viewHolder.publishTime.setText(ImageLoader2.formatTime(pariseItem.getCreateTime()));
    }

    /**
     * Maps the resource type to a fixed praise phrase. All four reply types share one phrase, and
     * unknown types give an empty string.
     */
    public final String getPraiseText(PariseItem pariseItem) {
        return pariseItem.getResourceType() == TYPE_TOPIC ? "赞了你的话题" : pariseItem.getResourceType() == TYPE_NOTE ? "赞了你的笔记" : (pariseItem.getResourceType() == TYPE_NOTE_REPLY || pariseItem.getResourceType() == TYPE_TOPIC_REPLY || pariseItem.getResourceType() == TYPE_NOTICE_REPLY || pariseItem.getResourceType() == TYPE_SPECIAL_REPLY) ? "赞了你的回复" : pariseItem.getResourceType() == TYPE_NOTICE ? "赞了你的通知" : pariseItem.getResourceType() == TYPE_SPECIAL ? "赞了你的专题" : pariseItem.getResourceType() == TYPE_WEB ? "赞了你的视频" : "";
    }

    public long getLastMsgListTime() {
        return this.lastMsgListTime;
    }

    @Override
    public int getCount() {
        List<PariseItem> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The layout is inflated without a parent, so root layout params from the XML are not
            // applied.
            convertView = this.inflater.inflate(R.layout.item_unread_parise, (ViewGroup) null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PariseItem pariseItem = this.items.get(position);
        // Order matters: bindReadClick hides organization and replyImageLayout first, and
        // bindImage (last) re-shows replyImageLayout only when the item has an image, so a
        // recycled row never keeps a stale image.
        bindReadClick(viewHolder, pariseItem);
        bindAvatar(viewHolder, pariseItem);
        bindPraiserName(viewHolder, pariseItem);
        bindTime(viewHolder, pariseItem);
        bindContent(viewHolder, pariseItem);
        bindSource(viewHolder, pariseItem);
        bindDesc(viewHolder, pariseItem);
        bindReadStatus(viewHolder, pariseItem);
        // Must stay after bindReadClick; it is the only step that sets replyImageLayout visible,
        // and its early returns leave the layout hidden for items without a picture.
        bindImage(viewHolder, pariseItem);
        return convertView;
    }

    public void setLastMsgListTime(long lastMsgListTime) {
        this.lastMsgListTime = lastMsgListTime;
    }

    public void setListener(OnPariseItemListener onPariseItemListener) {
        this.listener = onPariseItemListener;
    }
}
