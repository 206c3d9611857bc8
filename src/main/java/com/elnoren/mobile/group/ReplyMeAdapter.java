/*
 * Binds a list of reply, note, notice, topic-mention, post-mention and circle notifications to
 * recycled rows of one shared layout through a BaseAdapter. getView reuses a cached view holder
 * and clears the views that vary by type. It then shows an unread marker if enabled and dispatches
 * on the item's reply type to one bind method. That method fills avatar, author, time, body text,
 * a quoted original or subject, and a source line. Shared state is the item list, the search
 * keyword that is highlighted red, the read-state cutoff time and one action listener that each
 * click handler reads at click time. Image taps open a full-screen viewer through previewImages.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no per-row state of its own; everything a row shows is recomputed from its ReplyMe on each
 * getView call, because the list recycles row views between positions.
 */
public class ReplyMeAdapter extends BaseAdapter {
    /**
     * Values compared against ReplyMe.getReplyType(). A type of 0 is treated as TYPE_REPLY both in
     * getView and in bindReplyQuote, and TYPE_CIRCLE is bound exactly like TYPE_REPLY.
     */
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_TOPIC = 4;
    public static final int TYPE_AT_ME = 5;
    public static final int TYPE_CIRCLE = 6;

    public final Context context;
    /**
     * Backing list read by getCount and getItem; the constructor replaces a null argument with an
     * empty list, so a fresh adapter reports zero rows instead of failing.
     */
    public List<ReplyMe> replies;
    /**
     * Passed to StringUtils3.highlightKeyword to colour matches red in body and quote text; it is
     * read at bind time, so rows only change once they are bound again.
     */
    public String searchKeyword;
    /**
     * Read inside each click handler when the click happens, not when the row is bound, so a null
     * listener turns clicks into no-ops and a later setListener also applies to rows already on
     * screen.
     */
    public OnReplyMeActionListener listener;
    /**
     * When false, getView skips bindReadStatus and the unread marker stays hidden by
     * resetViewHolder.
     */
    public boolean showUnReadTag = true;
    /**
     * Cutoff compared with each item's insert time in bindReadStatus; the default 0 lets any
     * unread item with a positive insert time show the marker.
     */
    public long readStateTime = 0;

    public ReplyMeAdapter(Context context, List<ReplyMe> replies) {
        this.context = context;
        this.replies = replies;
        if (this.replies == null) {
            this.replies = new ArrayList<>();
        }
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setShowUnReadTag(boolean show) {
        this.showUnReadTag = show;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order and do not stay with an item when
        // the list changes.
        return position;
    }

    /**
     * Holder pattern: a new row is inflated and tagged with its holder once, and recycled rows
     * reuse the tag. The reset must run before any binder, because binders mostly turn views on; a
     * topic row recycled as a note row would otherwise keep its title line visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReplyMeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_me, null);
            holder = new ReplyMeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReplyMeViewHolder) convertView.getTag();
        }
        final ReplyMe item = (ReplyMe) getItem(position);
        resetViewHolder(holder);
        if (showUnReadTag) {
            bindReadStatus(holder, item);
        }
        // Types outside 1 to 6 reach the default case and bind nothing more, leaving the row in
        // its reset state with no row click handler.
        int typeValue = item.getReplyType();
        if (typeValue == 0) {
            typeValue = TYPE_REPLY;
        }
        switch (typeValue) {
            case TYPE_REPLY:
            case TYPE_CIRCLE:
                bindReplyItem(holder, item);
                break;
            case TYPE_NOTE:
                bindNoteItem(holder, item);
                break;
            case TYPE_NOTICE:
                bindNoticeItem(holder, item);
                break;
            case TYPE_TOPIC:
                bindAtTopicItem(holder, item);
                break;
            case TYPE_AT_ME:
                bindPostItem(holder, item);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 绑定通知item
     *
     * @param item
     */
    public final void bindNoticeItem(ReplyMeViewHolder holder, final ReplyMe item) {
        // Notice rows take the avatar from the photo field and the name from the creator fields.
        // Avatar and name clicks go to onUidClick with no anonymity check. The source line is
        // always labelled 通知 via bindSource.
        String logo = item.getPhoto();
        final int creater_id = item.getCreater_id();
        String creater_name = item.getCreater_name();
        loadAvatar(holder, ImageUrlUtils.squareUrl(logo, 120));
        holder.ivAvatar.setOnClickListener(createCreaterClickListener(creater_id));
        holder.tvAuthor.setText(creater_name);
        holder.tvAuthor.setOnClickListener(createCreaterClickListener(creater_id));
        bindOrganization(holder, item);
        bindPublishTime(holder, item.getCreate_time());
        bindContent(holder, item, item.getContent());
        bindReplyQuote(holder, item);
        bindSource(holder, item, "通知");
        holder.rlReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * 绑定笔记item
     *
     * @param item
     */
    public final void bindNoteItem(ReplyMeViewHolder holder, final ReplyMe item) {
        // Note rows use the same creator-based header as notices. They add the note excerpt under
        // the body only when it is non-empty.
        String logo = item.getPhoto();
        final int creater_id = item.getCreater_id();
        String creater_name = item.getCreater_name();
        loadAvatar(holder, ImageUrlUtils.squareUrl(logo, 120));
        holder.ivAvatar.setOnClickListener(createCreaterClickListener(creater_id));
        holder.tvAuthor.setText(creater_name);
        holder.tvAuthor.setOnClickListener(createCreaterClickListener(creater_id));
        bindOrganization(holder, item);
        bindPublishTime(holder, item.getCreate_time());
        bindContent(holder, item, item.getContent());
        bindReplyQuote(holder, item);
        ViewHelper.setVisible(holder.tvNotePartContent, !StringUtils3.isEmpty(item.getNotePartContent()));
        ViewHelper.setTextString(holder.tvNotePartContent, item.getNotePartContent());
        // The source line names the notebook, or falls back to the fixed note label when the item
        // carries no notebook.
        if (item.getNotebook() != null) {
            bindSource(holder, item, item.getNotebook().getName());
        } else {
            bindDefaultSource(holder);
        }
        holder.rlReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * 绑定主题聊天item
     *
     * @param holder
     * @param item
     */
    public final void bindReplyItem(ReplyMeViewHolder holder, final ReplyMe item) {
        // Reply and circle rows identify the replier by puid when it is positive and otherwise by
        // uid. Either click path ignores clicks when getIsAnonymous() is 1. The body comes from
        // getReplyCon rather than getContent.
        String logo = item.getLogo();
        final int replyUid = item.getReplyUid();
        final int replyPuid = item.getReplyPuid();
        String replyName = item.getReplyName();
        loadAvatar(holder, ImageUrlUtils.squareUrl(logo, 120));
        if (replyPuid > 0) {
            holder.ivAvatar.setOnClickListener(createPuidClickListener(replyPuid, item.getIsAnonymous()));
            holder.tvAuthor.setText(replyName);
            holder.tvAuthor.setOnClickListener(createPuidClickListener(replyPuid, item.getIsAnonymous()));
        } else {
            holder.ivAvatar.setOnClickListener(createUserClickListener(replyUid, item.getIsAnonymous()));
            holder.tvAuthor.setText(replyName);
            holder.tvAuthor.setOnClickListener(createUserClickListener(replyUid, item.getIsAnonymous()));
        }
        bindOrganization(holder, item);
        bindPublishTime(holder, item.getCreate_time());
        bindContent(holder, item, item.getReplyCon());
        bindReplyQuote(holder, item);
        // With no circle, the source line stays hidden from the reset. An empty circle name hides
        // it when bizType is 1; in any other case bindSource shows it, substituting 未知来源 for an
        // empty name.
        if (item.getCircle() != null) {
            String cName = item.getCircle().getcName();
            if (StringUtils3.isEmpty(cName) && item.getBizType() == 1) {
                holder.tvGroup.setVisibility(View.GONE);
            } else {
                bindSource(holder, item, cName);
            }
        }
        holder.rlReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * 绑定话题
     *
     * @param holder
     * @param item
     */
    public final void bindAtTopicItem(ReplyMeViewHolder holder, final ReplyMe item) {
        // Topic-mention rows use the same puid-or-uid author logic as reply rows. The publish time
        // is read from the topic itself, so getTopic() must be non-null here. The topic's own
        // title, text and images are rendered through bindTopicContent instead of a quote.
        String logo = item.getLogo();
        final int replyUid = item.getReplyUid();
        final int replyPuid = item.getReplyPuid();
        String replyName = item.getReplyName();
        loadAvatar(holder, ImageUrlUtils.squareUrl(logo, 120));
        if (replyPuid > 0) {
            holder.ivAvatar.setOnClickListener(createPuidClickListener(replyPuid, item.getIsAnonymous()));
            holder.tvAuthor.setText(replyName);
            holder.tvAuthor.setOnClickListener(createPuidClickListener(replyPuid, item.getIsAnonymous()));
        } else {
            holder.ivAvatar.setOnClickListener(createUserClickListener(replyUid, item.getIsAnonymous()));
            holder.tvAuthor.setText(replyName);
            holder.tvAuthor.setOnClickListener(createUserClickListener(replyUid, item.getIsAnonymous()));
        }
        bindOrganization(holder, item);
        bindPublishTime(holder, item.getTopic().getCreate_time());
        bindTopicContent(holder, item);

        holder.rlReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * 绑定@ 我的帖子
     *
     * @param holder
     * @param item
     */
    public final void bindPostItem(ReplyMeViewHolder holder, final ReplyMe item) {
        // Post-mention rows use the logo field with the creator id and name. Instead of a quoted
        // original, they show the item's special subject (course name, author and cover) in the
        // quote area via bindSpecialSubject.
        String logo = item.getLogo();
        final int creater_id = item.getCreater_id();
        String creater_name = item.getCreater_name();
        loadAvatar(holder, ImageUrlUtils.squareUrl(logo, 120));
        holder.ivAvatar.setOnClickListener(createCreaterClickListener(creater_id));
        holder.tvAuthor.setText(creater_name);
        holder.tvAuthor.setOnClickListener(createCreaterClickListener(creater_id));
        bindOrganization(holder, item);
        bindPublishTime(holder, item.getCreate_time());
        bindContent(holder, item, item.getContent());
        bindSpecialSubject(holder, item);
        holder.rlReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }


    /**
     * 绑定机构
     *
     * @param holder
     * @param item
     */
    public final void bindOrganization(ReplyMeViewHolder holder, ReplyMe item) {
        // Reads the current account's fid on every bind, so fid must be non-null. In either branch
        // the organization line ends up hidden; only when fid is not 1385 is its text also set to
        // the creator's facility.
        String fid = AccountManager.getInstance().getAccount().getFid();
        if (fid.equals("1385")) {
            holder.tvOrganization.setVisibility(View.GONE);
        } else {
            holder.tvOrganization.setText(item.getCreaterFacility());
            holder.tvOrganization.setVisibility(View.GONE);
        }
    }

    /**
     * Captures only the id; the listener field is looked up when the click happens.
     */
    @NonNull
    public final View.OnClickListener createCreaterClickListener(final int creater_id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUidClick(creater_id);
                }
            }
        };
    }

    /**
     * The returned handler does nothing when isAnonymous is 1, so anonymous authors cannot be
     * opened from avatar or name; any other value forwards the uid to onUidClick.
     */
    @NonNull
    public final View.OnClickListener createUserClickListener(final int replyUid, int isAnonymous) {
        final int anonymous = isAnonymous;
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (anonymous == 1) {
                    return;
                }
                if (listener != null) {
                    listener.onUidClick(replyUid);
                }
            }
        };
    }

    /**
     * Forwards a puid to onPuidClick with no anonymity check, unlike createPuidClickListener.
     */
    @NonNull
    public final View.OnClickListener createTopicClickListener(final int replyPuid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPuidClick(replyPuid);
                }
            }
        };
    }

    /**
     * Same anonymity rule as createUserClickListener, but forwards a puid to onPuidClick; reply
     * and topic rows use it whenever the replier's puid is positive.
     */
    @NonNull
    public final View.OnClickListener createPuidClickListener(final int replyPuid, int isAnonymous) {
        final int anonymous = isAnonymous;
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (anonymous == 1) {
                    return;
                }
                if (listener != null) {
                    listener.onPuidClick(replyPuid);
                }
            }
        };
    }

    /**
     * Formats the raw create time with ImageLoader2.formatTime; topic rows pass the topic's time,
     * other rows the item's own.
     */
    public final void bindPublishTime(ReplyMeViewHolder holder, long create_time) {
        holder.tvPublishTime.setText(ImageLoader2.formatTime(create_time));
    }

    /**
     * Loads into the holder's avatar with the default head-portrait drawable passed as the
     * fallback resource.
     */
    public final void loadAvatar(ReplyMeViewHolder holder, String logo) {
        ImageLoader2.loadImage(context
                , logo
                , holder.ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Only rows bound afterwards use the new cutoff; visible rows keep their marker until getView
     * runs for them again.
     */
    public void setReadStateTime(long pReadStateValue) {
        readStateTime = pReadStateValue;
    }

    public long getReadStateTime() {
        return readStateTime;
    }

    /**
     * Hides the optional lines and clears the row click handler. Views not touched here, such as
     * the body text, the thumbnail strip, the quote area and tvReplyImageAuth, keep the previous
     * row's state until a binder sets them.
     */
    public final void resetViewHolder(ReplyMeViewHolder holder) {
        holder.tvAtTitle.setVisibility(View.GONE);
        holder.tvNotePartContent.setVisibility(View.GONE);
        holder.tvAtFrom.setVisibility(View.GONE);
        holder.rlReply.setOnClickListener(null);
        holder.tvGroup.setVisibility(View.GONE);
        holder.rlReadStatus.setVisibility(View.GONE);
    }

    /**
     * Caches the child lookups for one inflated item_reply_me row; getView stores it as the row's
     * tag. The at-me views carry the body and up to three thumbnails, the rlReply group carries
     * the quoted original with one thumbnail, and tvGroup and tvAtFrom carry source lines.
     */
    public static class ReplyMeViewHolder {

        public CircleImageView ivAvatar;
        public TextView tvAuthor;

        public TextView tvPublishTime;
        public TextView tvOrganization;

        public RelativeLayout rlAtMe;
        public TextView tvAtContent;
        public TextView tvAtTitle;
        public RelativeLayout rlAtImage;

        public RelativeLayout rlReply;
        public TextView tvReplyContent;
        public RelativeLayout rlReplyImage;
        public ImageView ivReplyImage;
        public TextView tvReplyImageAuth;
        public TextView tvGroup;
        public RelativeLayout rlReadStatus;
        public TextView tvAtFrom;
        public TextView tvNotePartContent;
        public ImageView ivImage0;
        public ImageView ivImage1;
        public ImageView ivImage2;
        public ImageView ivMore;

        /**
         * Each found view is cast to the type the binders use, so the layout must declare these
         * ids with matching view classes or construction throws a ClassCastException.
         */
        public ReplyMeViewHolder(View rootView) {
            ivAvatar = (CircleImageView) rootView.findViewById(R.id.ivAvatar);
            tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
            tvPublishTime = (TextView) rootView.findViewById(R.id.tvPublishTime);
            tvOrganization = (TextView) rootView.findViewById(R.id.tvOrganization);
            rlAtMe = (RelativeLayout) rootView.findViewById(R.id.rlAtMe);
            tvAtContent = (TextView) rootView.findViewById(R.id.tvAtContent);
            rlAtImage = (RelativeLayout) rootView.findViewById(R.id.rlAtImage);

            rlReply = (RelativeLayout) rootView.findViewById(R.id.rlReply);
            tvReplyContent = (TextView) rootView.findViewById(R.id.tvReplyContent);
            rlReplyImage = (RelativeLayout) rootView.findViewById(R.id.rlReplyImage);
            ivReplyImage = (ImageView) rootView.findViewById(R.id.ivReplyImage);
            tvReplyImageAuth = (TextView) rootView.findViewById(R.id.tvReplyImageAuth);
            tvGroup = (TextView) rootView.findViewById(R.id.tvGroup);
            rlReadStatus = (RelativeLayout) rootView.findViewById(R.id.rlReadStatus);
            tvAtFrom = (TextView) rootView.findViewById(R.id.tvAtFrom);
            tvAtTitle = (TextView) rootView.findViewById(R.id.tvAtTitle);
            tvNotePartContent = (TextView) rootView.findViewById(R.id.tvNotePartContent);
            ivImage0 = (ImageView) rootView.findViewById(R.id.ivImage0);
            ivImage1 = (ImageView) rootView.findViewById(R.id.ivImage1);
            ivImage2 = (ImageView) rootView.findViewById(R.id.ivImage2);
            ivMore = (ImageView) rootView.findViewById(R.id.ivMore);
        }
    }

    /**
     * 绑定@我的主题
     *
     * @param holder
     * @param item
     */
    public final void bindTopicContent(ReplyMeViewHolder holder, final ReplyMe item) {
        // With no topic, title and content stay empty, which hides both lines, and a null image
        // list hides the thumbnail strip.
        String content = "";
        String tTitle = "";
        Topic4ReplyMe topic = item.getTopic();
        List<TopicImage> topicImages = null;
        if (topic != null) {
            content = topic.getContent();
            topicImages = topic.getContent_imgs();
            tTitle = topic.gettTitle();
        }
        // A title is shown only when it is not blank, with its located ranges coloured by
        // bindHighlightedText.
        if (!StringUtils3.isBlank(tTitle)) {
            holder.tvAtTitle.setVisibility(View.VISIBLE);
            bindHighlightedText(tTitle, holder.tvAtTitle);
        } else {
            holder.tvAtTitle.setVisibility(View.GONE);
        }
        if (StringUtils3.isBlank(content)) {
            holder.tvAtContent.setVisibility(View.GONE);
        } else {
            bindHighlightedText(content, holder.tvAtContent);
            holder.tvAtContent.setVisibility(View.VISIBLE);
            // topic is non-null here, because content can only be non-blank when it was read from
            // a topic. Text gets three lines without images and two with images, leaving room for
            // the thumbnail strip.
            if (topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty()) {
                holder.tvAtContent.setMaxLines(3);
            } else {
                holder.tvAtContent.setMaxLines(2);
            }
        }
        bindImages(holder, topicImages);
        String cName;
        // With a circle, bindSource also fills tvGroup, so topic rows show both that source line
        // and the 来自 line below it.
        if (item.getCircle() != null) {
            bindSource(holder, item, item.getCircle().getcName());
        }
        // Topic rows show no quoted original, so the quote area is hidden here; the reset does not
        // hide it.
        holder.rlReply.setVisibility(View.GONE);
        holder.tvAtFrom.setVisibility(View.VISIBLE);

        // A topic item without a circle shows the "来自" line with an empty circle name.
        cName = item.getCircle() != null ? item.getCircle().getcName() : "";
        // The prefix 来自 plus its space is exactly three characters, which is why the grey span
        // covers 0 to 3 and the blue span the rest. With cName Foo the text is 来自 Foo, grey 0-3
        // and blue 3-6.
        SpannableString spannableString = new SpannableString("来自 " + cName);
        //设置颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvAtFrom.setText(spannableString);
        // Unlike bindSource, this handler ignores the circle's showCircleLink flag and always
        // forwards to onCircleClick.
        holder.tvAtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCircleClick(item);
                }
            }
        });
    }

    /**
     * 绑定@正文，支持@转注
     *
     * @param holder
     * @param item
     * @param replyCon
     */
    public final void bindContent(ReplyMeViewHolder holder, final ReplyMe item, String replyCon) {
        // With no text, the row shows the type name of the last attachment in brackets; for two
        // attachments that is the second one's type. With neither text nor attachments the body
        // line is hidden. The thumbnail strip is bound in every case from getImg_data.
        if (StringUtils3.isEmpty(replyCon)) {
            List<Attachment> attachments = item.getReplyAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                Attachment attachment = attachments.get(attachments.size() - 1);
                String attachName = AttachmentHelper.getTypeName(attachment);
                holder.tvAtContent.setText("[" + attachName + "]");
                holder.tvAtContent.setVisibility(View.VISIBLE);
            } else {
                holder.tvAtContent.setText("");
                holder.tvAtContent.setVisibility(View.GONE);
            }
        } else {
            // The whole body starts dark grey; spans for mentions and search hits are then added
            // on top of it.
            SpannableString spannableString = new SpannableString(replyCon);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, replyCon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            List<User4AtMe> users = item.getUsers();
            int type = item.getType();
            // Each mentioned user's @name is coloured blue wherever it occurs, ignoring case.
            // highlightKeyword adds spans to the SpannableString it receives and returns that same
            // instance.
            if (users != null && !users.isEmpty()) {
                for (User4AtMe user : users) {
                    spannableString = highlightKeyword(replyCon, "@" + user.getName(), spannableString);
                }
            }
            // Search matches are highlighted after the mentions, then SmileUtils converts the text
            // before it is set as the body.
            SpannableString reStr = StringUtils3.highlightKeyword(spannableString, searchKeyword, Color.parseColor("#FFFF0000"));
            Spannable span = SmileUtils.getSmiledText(context, reStr);
            holder.tvAtContent.setText(span);
            if (item.getImg_data() == null || item.getImg_data().isEmpty()) {
                holder.tvAtContent.setMaxLines(3);
            } else {
                holder.tvAtContent.setMaxLines(2);
            }
            holder.tvAtContent.setVisibility(View.VISIBLE);
        }
        bindImages(holder, item.getImg_data());
    }

    /**
     * 绑定@主贴关键词
     *
     * @param content
     * @param view
     */
    public final void bindHighlightedText(String content, TextView view) {
        // findAtPositions yields start offsets as keys and end offsets as values. Each pair
        // becomes a blue span, so an entry of 3 to 8 colours characters 3 through 7. A null or
        // empty result leaves the text uncoloured before the smiley conversion.
        SparseIntArray numbers = IsbnUtils.findAtPositions(content);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(null, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (numbers != null && numbers.size() > 0) {
            for (int i = 0; i < numbers.size(); i++) {
                int start = numbers.keyAt(i);
                int end = numbers.get(start);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Spannable span = SmileUtils.getSmiledText(context, spannableString);
        view.setText(span);
    }

    public final void bindDefaultSource(ReplyMeViewHolder holder) {
        // Plain text from two string resources joined by a space, with no colouring; it neither
        // sets nor clears a click handler on tvGroup.
        String from = context.getString(R.string.pcenter_replyme_from) + " ";
        String source = context.getString(R.string.pcenter_replyme_note);
        holder.tvGroup.setText(from + source);
        holder.tvGroup.setVisibility(View.VISIBLE);
    }

    public final void bindSource(ReplyMeViewHolder holder, final ReplyMe item, String source) {
        if (StringUtils3.isEmpty(source)) {
            source = "未知来源";
        }
        holder.tvGroup.setVisibility(View.VISIBLE);
        String from = context.getString(R.string.pcenter_replyme_from) + " ";
        // The from prefix plus its trailing space is grey; for example, a 5-character prefix with
        // source X gives grey 0-5 and the name at 5-6.
        SpannableString spanText = new SpannableString(from + source);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only a circle whose showCircleLink is 0 makes the name grey and unclickable. A missing
        // circle or any other flag value makes it blue and routes clicks to onCircleClick, which
        // covers notice and note rows that have no circle.
        if (item.getCircle() != null && item.getCircle().getShowCircleLink() == 0) {
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), from.length(), spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvGroup.setText(spanText);
            holder.tvGroup.setOnClickListener(null);
            holder.tvGroup.setClickable(false);
        } else {
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), from.length(), spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvGroup.setText(spanText);
            holder.tvGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCircleClick(item);
                    }
                }
            });
        }
    }

    /**
     * 绑定图片，支持单图和多图
     *
     * @param holder
     * @param images
     */
    public final void bindImages(final ReplyMeViewHolder holder, final List<TopicImage> images) {
        // All thumbnails and the more marker are hidden first, so a recycled row that had three
        // images does not leak them into a row with one.
        holder.ivImage0.setVisibility(View.GONE);
        holder.ivImage1.setVisibility(View.GONE);
        holder.ivImage2.setVisibility(View.GONE);
        holder.ivMore.setVisibility(View.GONE);
        if (images == null || images.isEmpty()) {
            // A null or empty list hides the whole strip and returns before any size work.
            holder.rlAtImage.setVisibility(View.GONE);
            return;
        } else {
            ArrayList<String> urls = new ArrayList<>();
            for (TopicImage image : images) {
                if (image == null) continue;
                urls.add(image.getImgUrl());
            }

            // Only the first three entries get a thumbnail; the loop stops at index 3.
            for (int i = 0; i < images.size(); i++) {
                ImageView imageView = null;
                if (i >= 3) {
                    break;
                }
                if (i == 0) {
                    imageView = holder.ivImage0;
                } else if (i == 1) {
                    imageView = holder.ivImage1;
                } else if (i == 2) {
                    imageView = holder.ivImage2;
                }

                // Each thumbnail is a square a third of the screen width less 60 dp. On a
                // 1080-pixel screen where 60 dp is 180 pixels, (1080 - 180) / 3 gives 300 pixels.
                // The size is recomputed on every pass.
                int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getWidth();
                float screenPadding = DimensionUtils.dpToPx(context, 60.0f);
                int imgSize = (int) ((screenWidth - screenPadding) / 3.0f);

                final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = imgSize;
                layoutParams.height = imgSize;
                imageView.setLayoutParams(layoutParams);

                TopicImage topicImage = images.get(i);
                // Requests a resized image from the entry's own width and height, with 320 as the
                // last argument.
                String imageUrl = ImageUrlUtils.resizeUrl(topicImage.getImgUrl(), topicImage.getWidth(), topicImage.getHeight(), 320);
                ImageLoader2.loadImage(context
                        , imageUrl
                        , imageView, R.drawable.ic_default_image);
                // The loop index is copied into a final local so each click opens the viewer at
                // its own image; the viewer receives the whole list, including images beyond the
                // third.
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewImages(images, position);
                    }
                });
                imageView.setVisibility(View.VISIBLE);
            }
            holder.rlAtImage.setVisibility(View.VISIBLE);
            // The more marker appears only when there are more than three images; five images show
            // three thumbnails plus the marker.
            if (images.size() > 3) {
                holder.ivMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绑定@主题回复
     *
     * @param holder
     * @param item
     */
    public final void bindReplyQuote(ReplyMeViewHolder holder, final ReplyMe item) {
        // Builds the quote area in one of two ways. If the item's reply yields a name for the
        // row's type, the quote shows that reply. Otherwise it falls back to the topic, note or
        // notice the item belongs to. Types other than reply, circle, note and notice never take a
        // name from the reply.
        int replyType = item.getReplyType();
        String replierName = "";
        String replyContent = "";
        if (replyType == 0) replyType = TYPE_REPLY;
        List<TopicImage> imgList = null;

        Reply4ReplyMe reply = item.getReply();
        if (reply != null) {
            switch (replyType) {
                case TYPE_REPLY:
                case TYPE_CIRCLE:
                    replierName = reply.getName();
                    replyContent = reply.getrContent();
                    break;
                case TYPE_NOTE:
                case TYPE_NOTICE:
                    replierName = reply.getCreater_name();
                    replyContent = reply.getContent();
                    break;
                default:
                    break;
            }
            // The reply's images are read for every type, but they are only used when a replier
            // name was found.
            imgList = reply.getImg_data();
        }

        // reply is non-null inside this branch, since replierName can only be non-empty after
        // being read from it.
        if (!StringUtils3.isEmpty(replierName)) {
            if (StringUtils3.isEmpty(replyContent)) {
                // With no text, the last attachment's type name stands in, as Name：[type]; search
                // highlighting is skipped for that label.
                if (reply.getrAttachment() != null && !reply.getrAttachment().isEmpty()) {
                    List<Attachment> list = reply.getrAttachment();
                    String text = AttachmentHelper.getTypeName(list.get(list.size() - 1));
                    bindQuoteText(replierName, "：" + "[" + text + "]", holder, false);
                } else {
                    holder.tvReplyContent.setVisibility(View.GONE);
                }
            } else {
                bindQuoteText(replierName, "：" + replyContent, holder, true);
            }
            // Only the first image is shown, from its small-image URL; tapping it previews the
            // whole list from index 0.
            if (imgList != null && !imgList.isEmpty()) {
                final List<TopicImage> images = imgList;
                TopicImage topicImage = images.get(0);
                //正常加载图片
                holder.rlReplyImage.setVisibility(View.VISIBLE);
                int width = topicImage.getWidth();
                int height = topicImage.getHeight();
                String url = topicImage.getLitimg();
                ImageLoader2.loadImage(context
                        , ImageUrlUtils.resizeUrl(url, width, height, 320)
                        , holder.ivReplyImage, R.drawable.bg_img_default);

                String prefix = replierName == null ? "" : replierName;
                String substrs = prefix + "的图片";
                SpannableString spannableString = new SpannableString(substrs);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), prefix.length(), substrs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvReplyImageAuth.setText(spannableString);
                // The Name的图片 caption appears only when there is no text line, so a text quote and
                // the caption are never shown together; this check depends on the text binding
                // above having run first.
                if (holder.tvReplyContent.getVisibility() == View.GONE) {
                    holder.tvReplyImageAuth.setVisibility(View.VISIBLE);
                } else {
                    holder.tvReplyImageAuth.setVisibility(View.GONE);
                }

                holder.ivReplyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewImages(images, 0);
                    }
                });
            } else {
                holder.rlReplyImage.setVisibility(View.GONE);
                holder.tvReplyImageAuth.setVisibility(View.GONE);
            }
        } else {
            String prefix;
            // Fallback path: the quote names the original's author and shows its title, or its
            // content when the title is empty.
            int type = item.getReplyType();
            if (type == 0) type = TYPE_REPLY;
            String title = "";
            String substrs = "";
            List<TopicImage> imgArr = null;
            switch (type) {
                case TYPE_REPLY:
                case TYPE_CIRCLE:
                    // Reply and circle fallbacks quote the topic; the author name comes from
                    // getName and the images from getImg_data, whereas topic rows read
                    // getContent_imgs.
                    Topic4ReplyMe topic = item.getTopic();
                    if (topic != null) {
                        int uid = topic.getCreater_id();
                        title = topic.gettTitle();
                        if (StringUtils3.isEmpty(title)) {
                            title = topic.getContent();
                        }
                        prefix = topic.getName();
                        imgArr = topic.getImg_data();
                    } else {
                        prefix = "";
                    }
                    break;
                case TYPE_NOTE:
                    if (item.getNote() != null) {
                        int uid = item.getNote().getCreater_id();
                        title = item.getNote().getTitle();
                        if (StringUtils3.isEmpty(title)) {
                            title = item.getNote().getContent();
                        }
                        prefix = item.getNote().getCreater_name();
                    } else {
                        prefix = "";
                    }
                    break;
                // For a notice, a blank title, not only an empty one, falls back to the content.
                // With a notice the case breaks out; without one it falls through to default,
                // which also leaves the prefix empty.
                case TYPE_NOTICE:
                    if (item.getNotice() != null) {
                        int uid = item.getNotice().getCreater_id();
                        title = item.getNotice().getTitle();
                        if (StringUtils3.isBlank(title)) {
                            title = item.getNotice().getContent();
                        }
                        prefix = item.getNotice().getCreater_name();
                        break;
                    } else {
                        prefix = "";
                    }
                default:
                    prefix = "";
                    break;
            }

            // A null author name is treated as empty so the span offsets can use its length. For
            // example, author Ann with title Hi gives Ann：Hi, with blue 0-3 and grey 3-6.
            if (StringUtils3.isEmpty(title)) {
                //title为空，不显示
                holder.tvReplyContent.setVisibility(View.GONE);
            } else {
                //title不为空
                if (prefix == null) prefix = "";
                substrs = prefix + "：" + title;
                SpannableString spannableString = new SpannableString(substrs);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), prefix.length(), substrs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString reStr = StringUtils3.highlightKeyword(spannableString, searchKeyword, Color.parseColor("#FFFF0000"));
                Spannable span = SmileUtils.getSmiledText(context, reStr);
                holder.tvReplyContent.setText(span);
                holder.tvReplyContent.setVisibility(View.VISIBLE);
            }

            // Only the reply and circle fallback supplies images, taken from the topic; note and
            // notice fallbacks never show a thumbnail here.
            if (imgArr == null || imgArr.isEmpty()) {
                holder.rlReplyImage.setVisibility(View.GONE);
                holder.tvReplyImageAuth.setVisibility(View.GONE);
            } else {
                //正常加载图片
                final List<TopicImage> finalImgArr = imgArr;
                TopicImage topicImage = imgArr.get(0);
                int width = topicImage.getWidth();
                int height = topicImage.getHeight();
                String url = topicImage.getLitimg();
                ImageLoader2.loadImage(context
                        , ImageUrlUtils.resizeUrl(url, width, height, 320)
                        , holder.ivReplyImage, R.drawable.bg_img_default);

                if (prefix == null) prefix = "";
                String substr = prefix + "的图片";
                SpannableString spannableString = new SpannableString(substr);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), prefix.length(), substr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rlReplyImage.setVisibility(View.VISIBLE);
                holder.tvReplyImageAuth.setText(spannableString);
                if (holder.tvReplyContent.getVisibility() == View.GONE) {
                    holder.tvReplyImageAuth.setVisibility(View.VISIBLE);
                } else {
                    holder.tvReplyImageAuth.setVisibility(View.GONE);
                }

                holder.ivReplyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewImages(finalImgArr, 0);
                    }
                });
            }

            //title和图片均为空
            if (holder.tvReplyContent.getVisibility() == View.GONE && holder.rlReplyImage.getVisibility() == View.GONE) {
                // When neither a title nor an image was shown, the quote becomes the author
                // followed by ：[附件], so this branch never leaves the quote text empty.
                bindQuoteText(prefix != null ? prefix : "", "：" + "[附件]", holder, false);
            }
        }
        // The quote area is made visible in every path, even when the first branch hid its text
        // line and found no image.
        holder.rlReply.setVisibility(View.VISIBLE);
    }

    public final void bindSpecialSubject(ReplyMeViewHolder holder, final ReplyMe item) {
        // Without a special subject the quote area is hidden entirely. With one, the course name
        // fills the quote's text line, the author replaces the source line and the cover fills the
        // quote image.
        SubjectReplyMe specialReply = item.getSpecial();
        if (specialReply == null) {
            holder.rlReply.setVisibility(View.GONE);
            return;
        }
        String courseName = specialReply.getCourseName();
        String bookAuth = specialReply.getAuthor();
        String bookCoverImg = specialReply.getCover();

        if (StringUtils3.isEmpty(courseName)) {
            //title为空，不显示
            holder.tvReplyContent.setVisibility(View.GONE);
        } else {
            Spannable span = SmileUtils.getSmiledText(context, courseName);
            holder.tvReplyContent.setText(span);
            holder.tvReplyContent.setVisibility(View.VISIBLE);
        }

        // The source line is reused for the author, so any circle click handler left on a recycled
        // row is cleared first.
        holder.tvGroup.setOnClickListener(null);
        if (StringUtils3.isBlank(bookAuth)) {
            holder.tvGroup.setVisibility(View.GONE);
        } else {
            holder.tvGroup.setText(bookAuth);
            holder.tvGroup.setVisibility(View.VISIBLE);
        }

        // A blank cover shows the default drawable directly; a non-blank one is passed through
        // ImageUrlUtils.toWebp before loading. The caption view is hidden only in the blank case.
        if (StringUtils3.isBlank(bookCoverImg)) {
            holder.ivReplyImage.setImageResource(R.drawable.bg_img_default);
            holder.tvReplyImageAuth.setVisibility(View.GONE);
        } else {
            //正常加载图片
            ImageLoader2.loadImage(context
                    , ImageUrlUtils.toWebp(bookCoverImg)
                    , holder.ivReplyImage, R.drawable.bg_img_default);
        }
        holder.rlReplyImage.setVisibility(View.VISIBLE);
        holder.ivReplyImage.setVisibility(View.VISIBLE);
        // The cover cannot be previewed; the handler a reply or note row may have left on this
        // recycled view is removed and clicks are disabled.
        holder.ivReplyImage.setOnClickListener(null);
        holder.ivReplyImage.setClickable(false);

        holder.rlReply.setVisibility(View.VISIBLE);
    }

    /**
     * Colours the name blue and everything after it grey; Ann plus ：Hi gives blue 0-3 and grey
     * 3-6. It then optionally highlights the search keyword in red and always makes the text line
     * visible. Callers pass false for attachment labels, so the bracketed type name is not
     * highlighted.
     */
    public final void bindQuoteText(String prefix, String substrs, ReplyMeViewHolder holder, boolean isNeedHightLight) {
        String substr = prefix + substrs;
        SpannableString spannableString = new SpannableString(substr);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), prefix.length(), substr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString reStr;
        if (isNeedHightLight) {
            reStr = StringUtils3.highlightKeyword(spannableString, searchKeyword, Color.parseColor("#FFFF0000"));
        } else {
            reStr = spannableString;
        }
        Spannable span = SmileUtils.getSmiledText(context, reStr);
        holder.tvReplyContent.setText(span);
        holder.tvReplyContent.setVisibility(View.VISIBLE);
    }

    public final void bindReadStatus(ReplyMeViewHolder holder, ReplyMe item) {
        // The marker shows only for unread items newer than readStateTime. With a cutoff of 1000,
        // an unread item inserted at 1500 shows it and one inserted at 900 does not; read items
        // never show it.
        if (item.getIsRead() == 1) {
            //已读
            holder.rlReadStatus.setVisibility(View.GONE);
        } else {
            //未读
            if (item.getInsert_time() > readStateTime) {
                //最新未读
                holder.rlReadStatus.setVisibility(View.VISIBLE);
            } else {
                //已读
                holder.rlReadStatus.setVisibility(View.GONE);
            }
        }
    }


    public void setListener(OnReplyMeActionListener onReplyMeListListener) {
        this.listener = onReplyMeListListener;
    }

    /**
     * Callbacks for the four click targets: uid or puid from avatar and name, the whole row, and
     * the source or 来自 line. The adapter itself only opens the image viewer.
     */
    public interface OnReplyMeActionListener {
        void onUidClick(int uid);

        void onPuidClick(int puid);

        void onItemClick(ReplyMe replyMe);

        void onCircleClick(ReplyMe item);
    }

    /**
     * 预览大图
     *
     * @param imgArr
     * @param position
     */
    public final void previewImages(List<TopicImage> imgArr, int position) {
        // Does nothing for a null or empty list. Otherwise it attaches a new PreviewConfig to
        // every image in the given list, changing those TopicImage objects, then opens the viewer
        // at the tapped position.
        if (imgArr == null || imgArr.isEmpty()) {
            return;
        }
        for (TopicImage image : imgArr) {
            PreviewConfig pc = new PreviewConfig();
            pc.setEdit(1);
            pc.setShowOpt(1);
            image.setConfig(pc);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, imgArr, position, false);
    }

    /**
     * 查找子串，并将子串的所有索引加入容器中
     *
     * @param findSrc        查找源  ABCD
     * @param findSubstrs    要找的子串 AB
     * @param startIndex     查找起始位置 0
     * @param indexContainer 需要放入的容器
     */
    public static List<Integer> findAllIndexes(String findSrc, String findSubstrs, int startIndex, List<Integer> indexContainer) {
        // Recursively collects every start index of the needle in the source, ignoring case and
        // the needle's spaces, and appends them to indexContainer, which is also returned. Each
        // step searches from one past the last hit, so overlapping hits count: ABAB with AB gives
        // 0 and 2, and AAA with AA gives 0 and 1.
        String findSubstrsUpper = findSubstrs.replaceAll(" ", "").toUpperCase();
        String findSrcUpper = findSrc.toUpperCase();
        int index = findSrcUpper.indexOf(findSubstrsUpper, startIndex);
        if (index >= 0) {
            indexContainer.add(index);
        }
        // Recursion stops when nothing more is found or a hit sits on the last character; the
        // recursive call passes the already upper-cased strings, so upper-casing them again
        // changes nothing.
        if (index < 0 || index == findSrc.length() - 1) {
            return indexContainer;
        } else {
            return findAllIndexes(findSrcUpper, findSubstrsUpper, index + 1, indexContainer);
        }
    }

    /**
     * 高亮查找字符串
     *
     * @param await
     * @param follow
     */
    public final SpannableString highlightKeyword(String await, String follow, SpannableString rawSpannable) {
        // Colours every case-insensitive occurrence of follow in await blue on rawSpannable, whose
        // text must match await so the indexes line up. For example, hi @Bob and @bob with follow
        // @Bob gets spans at 3-7 and 12-16. A null await searches an empty string; a blank follow
        // returns the spannable unchanged.
        String substr = await == null ? "" : await;
        String substrs = follow;
        if (StringUtils3.isBlank(substrs)) {
            return rawSpannable;
        }

        String substrsUpper = substrs.toUpperCase();
        String substrUpper = substr.toUpperCase();
        List namePoint = new ArrayList();
        // namePoint is filled in place, so the list returned by findAllIndexes is not needed here.
        findAllIndexes(substrUpper, substrsUpper, 0, namePoint);
        Iterator iterator = namePoint.iterator();
        while (iterator.hasNext()) {
            int beg = (int) iterator.next();
            // Spans start at each match index and cover the needle's length without its spaces,
            // as matched, over the original text's offsets. Upper-casing is assumed not to
            // change the string length.
            rawSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), beg, beg + substrsUpper.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return rawSpannable;
    }
}
