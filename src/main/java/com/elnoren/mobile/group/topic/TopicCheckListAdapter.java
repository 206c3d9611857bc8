/*
 * Binds a list of TopicCheck records into RecyclerView rows inflated from item_topic_check.
 * bindContentViewHolder passes each non-null record to bindTopic, which resets the row, fills
 * author and avatar, then calls helpers for title and content, publish time, images, attachments,
 * flower stats, labels and the reply panel. Three pieces of adapter state shape every bind: the
 * showReplyTopic mode flag, the searchContent keyword and the optional TopicItemListener that
 * receives every click. Setters change these fields without refreshing, so set them before rows
 * are bound or refresh the list afterwards.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.TopicRepleCheckBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicCheckListAdapter extends BaseArrayRecyclerViewAdapter {
    /**
     * Holds the caller's list itself, as the constructor assigns it without copying. Changes the
     * caller makes show up once the adapter is refreshed. The constructor replaces null with an
     * empty list, so getContentCount can always call size().
     */
    private List<TopicCheck> topicList;
    private Context context;
    /**
     * Keyword that highlightContent marks in titles and contents. A blank or null value turns
     * highlighting off.
     */
    private String searchContent;

    /**
     * Only the value 1 is tested anywhere; every other value means plain topic mode. Mode 1
     * changes where the avatar comes from, shows the reply panel and installs an image-viewer
     * callback.
     */
    private int showReplyTopic;// 1: 显示回复话题

    /**
     * 话题类内容
     */
    private void bindTopic(TopicViewHolder holder, final TopicCheck topic) {
        // Rows are recycled, so these views are hidden first. The two digest views are shown again
        // only by bindTitleAndContent, and only when choice == 1; that is why this reset must come
        // before that call.
        holder.imageLayout.setVisibility(View.GONE);
        holder.titleDigestView.setVisibility(View.GONE);
        holder.contentDigestView.setVisibility(View.GONE);
        holder.authorView.setText(topic.getCreaterName());
        // In reply mode the avatar comes from the nested topic's pic. If the nested topic is null
        // or pic is empty, no load call is made and the avatar view is left as it was.
        if (showReplyTopic == 1) {
            if (topic.getTopic() != null) {
                String pic = topic.getTopic().getPic();
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoader2.loadImage(context, pic, holder.avatarView, R.drawable.icon_user_head_portrait);
                }
            }
        } else
            ImageLoader2.loadImage(context, topic.getPhoto(), holder.avatarView, R.drawable.icon_user_head_portrait);
        // The avatar and the author name both report the creator's puid through onAuthorClick. A
        // null listener makes both taps do nothing.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onAuthorClick(topic.getCreate_puid());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onAuthorClick(topic.getCreate_puid());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        bindTitleAndContent(holder, topic);

        holder.organizationView.setText(topic.getCreaterFacility());
        // The organization text is filled but the view is always hidden right after, so the text
        // never shows in this row.
        holder.organizationView.setVisibility(View.GONE);
        bindPublishTime(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        bindUserFlower(holder, topic);
        // Tapping the row body opens the item. The content text view gets the same action in
        // bindTitleAndContent.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onItemClick(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        /**
         *操作菜单
         */
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onDelete(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.releaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onRelease(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bindLabels(holder, topic);
        bindReplyTopic(holder, topic);
    }

    /**
     * Feeds content images together with the attachments that pass filterFolderAttachments into
     * imagesLayout, and decides whether the image block is visible.
     */
    private void bindImages(TopicViewHolder holder, TopicCheck topic) {
        List<TopicImage> content_imgs = topic.getContent_imgs();


        /**
         * 文件夹
         */
        List<Attachment> attachment = topic.getAttachment();
        // Returns null for a null or empty attachment list; otherwise returns a list, which may be
        // empty, holding only entries of type 29.
        ArrayList<Attachment> list = filterFolderAttachments(attachment);

        // Three cases. With images, the block shows and gets the images plus the filtered list, or
        // null when that list is empty. Without images but with attachments, it shows only if some
        // attachment has type 29. Otherwise it hides. Example: two images and attachments of types
        // 29 and 3 give setItems(images, [the type-29 entry]).
        if (content_imgs != null && !content_imgs.isEmpty()) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            int imageSize = content_imgs.size();
            if (list != null && !list.isEmpty()) {
                holder.imagesLayout.setItems(content_imgs, list);
            } else {
                holder.imagesLayout.setItems(content_imgs, null);
            }

        } else if (attachment != null && !attachment.isEmpty()) {
            if (list != null && !list.isEmpty()) {
                holder.imagesLayout.setItems(null, list);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imageLayout.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.imagesLayout.setVisibility(View.GONE);
        }
        // Only reply mode sets type 1 and an image-click callback that opens the viewer. In any
        // other mode neither is touched here, so imagesLayout keeps whatever it held before.
        if (showReplyTopic == 1) {
            holder.imagesLayout.setTypeReply(1);
            holder.imagesLayout.setOnOperateItemImageCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemImageCallbacks() {
                @Override
                public void onImageClick(List<TopicImage> imgData, int position) {
                    if (imgData != null && !imgData.isEmpty()) {
                        // URLs are collected in list order, so the tapped position still points at
                        // the same image inside the viewer.
                        ArrayList<String> imgUrls = new ArrayList<>();
                        for (TopicImage image : imgData) {
                            imgUrls.add(image.getImgUrl());
                        }
                        TopicImageViewerActivity.openUrlsFromContext(context, imgUrls, position);
                    }
                }
            });
        }

    }

    /**
     * Shows both image containers when the list has at least one entry and hides both otherwise;
     * the topic argument is not read.
     */
    private void bindImageVisibility(TopicViewHolder holder, List<TopicImage> imgData, final TopicCheck topic) {
        if (imgData != null && !imgData.isEmpty()) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.imagesLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
        }
    }

    private void bindPublishTime(TopicViewHolder holder, TopicCheck topic) {
        // A creation time of zero or less counts as missing. The view is then emptied and hidden,
        // so a recycled row never shows a stale time.
        if (topic.getCreate_time() > 0) {
            String time = formatTime(topic.getCreate_time());
            holder.publishTimeView.setText(time);
            holder.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeView.setText("");
            holder.publishTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the time in the short form when it falls in the current year and with the year added
     * otherwise. Both years are rendered with the default time zone and compared as text. The time
     * is taken as epoch milliseconds; format(Object) accepts the autoboxed Long as a Number.
     * Example: a time in the current year gives "MM-dd HH:mm", such as "03-07 14:05", while a time
     * in an earlier year gives "yyyy-MM-dd HH:mm".
     */
    private String formatTime(long time) {
        if (time <= 0L) {
            return "";
        }
        String thisYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String timeYear = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (thisYear.equals(timeYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(time).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time).toString();
        }
    }

    private void bindAttachments(final TopicViewHolder holder, final TopicCheck topic) {
        // When there are no attachments, only the list and the fold bar are hidden;
        // segmentationView is left as it was.
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
            holder.foldView.setVisibility(View.GONE);
        } else {
            // The long-click handler returns false, so a long press is not consumed here.
            holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean longClick, AttachmentView view) {
                    return false;
                }
            });

            List<Attachment> attachment = topic.getAttachment();
            holder.attachmentLayout.setShowTailView(false);
            //isAttachmentFold : 1 显示全部，否则只显示第一个
            if ((topic.getIsAttachmentFold() == 1)) {
                bindAttachmentFold(true, topic, attachment.size(), holder);
                holder.attachmentLayout.setAttachmentList(attachment);
            } else {
                if (attachment != null && attachment.size() > 1) {
                    bindAttachmentFold(true, topic, attachment.size(), holder);
                    // Builds a new one-item list, so the topic's own attachment list is left
                    // unchanged.
                    List<Attachment> attachments = new ArrayList<Attachment>();
                    attachments.add(attachment.get(0));
                    holder.attachmentLayout.setAttachmentList(attachments);
                } else {
                    bindAttachmentFold(false, topic, 0, holder);
                    holder.attachmentLayout.setAttachmentList(attachment);
                }
            }
            holder.segmentationView.setVisibility(View.VISIBLE);
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            // The tap only notifies the listener. Nothing here changes isAttachmentFold, so for
            // the row to switch between folded and open, the flag has to change elsewhere and the
            // row has to be bound again.
            holder.foldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (TopicCheckListAdapter.this.topicItemListener != null) {
                        TopicCheckListAdapter.this.topicItemListener.onAttachmentFoldClick(topic);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }

    }

    /**
     * Does not refresh bound rows; call it before the list is shown, or notify the adapter
     * afterwards.
     */
    public void setShowReplyTopic(int showReplyTopic) {
        this.showReplyTopic = showReplyTopic;
    }

    /**
     * b decides whether the bar shows at all. The right-hand arrow follows the record's
     * isAttachmentFold, up for 1 and down otherwise, and size is the count written into the bar's
     * text. When b is false, size is ignored.
     */
    private void bindAttachmentFold(boolean b, final TopicCheck reply, int size, final TopicViewHolder holder) {
        if (b) {
            holder.foldView.setVisibility(View.VISIBLE);
            if (reply.getIsAttachmentFold() == 1) {
                holder.foldView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
                                getDrawable(com.elnoren.mobile.R.drawable.icon_more_atts), null,
                        context.getResources().getDrawable(com.elnoren.mobile.R.drawable.gray_ic_up_reply), null);
            } else {
                holder.foldView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
                                getDrawable(com.elnoren.mobile.R.drawable.icon_more_atts), null,
                        context.getResources().getDrawable(com.elnoren.mobile.R.drawable.gray_ic_down_reply), null);
            }
            holder.foldView.setText("共" + size + "个附件");
        } else {
            holder.foldView.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is replaced with a new empty list, so size() and get() never hit null later.
     */
    public TopicCheckListAdapter(List<TopicCheck> topicList, Context mContext) {
        this.topicList = topicList;
        context = mContext;
        if (this.topicList == null) {
            this.topicList = new ArrayList<TopicCheck>();
        }
    }

    @Override
    public int getContentCount() {
        return topicList.size();
    }

    /**
     * Every content row uses the same view type and the same layout.
     */
    @Override
    public int getContentItemViewType(int position) {
        return 0;
    }

    /**
     * Any holder that is not a TopicViewHolder is skipped. A null entry returns before any view is
     * touched, so that row keeps the data it last showed.
     */
    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder holder1 = (TopicViewHolder) holder;
            final TopicCheck topic = topicList.get(position);
            if (topic == null) {
                return;
            }
            bindTopic(holder1, topic);
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the layout_* attributes on the root of
        // item_topic_check are not applied to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_topic_check, null);
        return new TopicViewHolder(view);
    }

    /**
     * Looks up every child view once, when the holder is created, so binds do not call
     * findViewById again.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View contentView;
        private CircleImageView avatarView;
        private TextView authorView;
        private TextView publishTimeView;
        private TextView organizationView;
        private RelativeLayout contentBodyLayout;
        private TextView titleView;
        private TextView contentView2;
        private RelativeLayout imageLayout;
        private FrameLayout attachmentFrame;
        private AttachmentViewLayout attachmentLayout;
        private View coverView;
        private StatisUserDataView userFlowerView;
        private TextView titleDigestView;
        private TextView deleteView;
        private TextView releaseView;
        private TextView contentDigestView;
        private DynamicItemImageAndVideoLayout imagesLayout;
        private View tabsView;
        private TagFlowLayout tagsLayout;
        private View replyContentLayout;
        private TextView replyTitleView;
        private TextView replyContentView;
        private TextView fromInfoView;
        private TextView foldView;
        private View segmentationView;

        /**
         * Each cast assumes the matching view type in item_topic_check. A different widget type
         * throws ClassCastException, and a missing id leaves that field null.
         */
        public TopicViewHolder(View convertView) {
            super(convertView);
            itemView = convertView;
            contentView = convertView.findViewById(com.elnoren.mobile.R.id.content_view);
            avatarView = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
            authorView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            publishTimeView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvPublishTime);
            organizationView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvOrganization);
            contentBodyLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rlContentBody);
            titleView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvTitle);
            contentView2 = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvContent);
            imageLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rlImage);
            attachmentFrame = (FrameLayout) convertView.findViewById(com.elnoren.mobile.R.id.flAttachment);
            attachmentLayout = (AttachmentViewLayout) convertView.findViewById(com.elnoren.mobile.R.id.viewAttachment);
            coverView = convertView.findViewById(com.elnoren.mobile.R.id.viewCover);
            userFlowerView = (StatisUserDataView) convertView.findViewById(com.elnoren.mobile.R.id.userFlower);
            titleDigestView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvTitleDigest);
            deleteView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvDelete);
            releaseView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvRelease);
            contentDigestView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvContentDigest);
            imagesLayout = (DynamicItemImageAndVideoLayout) convertView.findViewById(com.elnoren.mobile.R.id.vg_images);
            tabsView = convertView.findViewById(com.elnoren.mobile.R.id.ll_tabs_view);
            tagsLayout = (TagFlowLayout) convertView.findViewById(com.elnoren.mobile.R.id.id_flowlayout_tags);
            replyContentLayout = convertView.findViewById(com.elnoren.mobile.R.id.llReply_content);
            replyTitleView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvReplyTitle);
            replyContentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvReplyContent);
            fromInfoView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvFromInfo);
            foldView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_fj_fold);
            segmentationView = convertView.findViewById(com.elnoren.mobile.R.id.view_segmentation);
        }
    }

    /**
     * A null topic leaves the label area as it was. Each bind builds a new TagAdapter, and its
     * getView inflates one tab view per tag. Because the name is joined to an empty string, a null
     * name shows as the text "null".
     */
    private void bindLabels(TopicViewHolder holder, final TopicCheck topic) {
        if (topic != null) {
            final List<TopicTagsInfo> labels = topic.getLabel();
            if (labels != null && !labels.isEmpty()) {
                holder.tabsView.setVisibility(View.VISIBLE);
                TagAdapter<TopicTagsInfo> adapter = new TagAdapter<TopicTagsInfo>(labels) {

                    @Override
                    public View getView(FlowLayout parent, int position, TopicTagsInfo tag) {
                        final View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_topic_list_tabs, null);
                        TextView tvTabName = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_tab_name);
                        if (tag instanceof TopicTagsInfo) {
                            tvTabName.setText("" + tag.getName());
                        }
                        return view;
                    }
                };
                holder.tagsLayout.setAdapter(adapter);
            } else {
                holder.tabsView.setVisibility(View.GONE);
            }
        }

    }


    /**
     * The flag sets only the panel's visibility; its title, content and source line are still
     * filled when the panel is hidden.
     */
    private void bindReplyTopic(TopicViewHolder holder, final TopicCheck topic) {
        if (showReplyTopic == 1)
            holder.replyContentLayout.setVisibility(View.VISIBLE);
        else
            holder.replyContentLayout.setVisibility(View.GONE);
        TopicRepleCheckBean topic_r = topic.getTopic();
        if (topic_r != null) {
            // When root_id is -1 or less, the nested topic's plain title is used. Otherwise the
            // title comes from bbsInvitation; if bbsInvitation is null, replyTitleView is not
            // updated in this pass.
            if (topic.getRoot_id() > -1l) {
                if (topic_r.getBbsInvitation() != null) {
                    final TopicRepleCheckBean.BbsInvitation bbsInvitation = topic_r.getBbsInvitation();
                    // Example: circleName2 "A" and title2 "B" give "A: B", and the clickable span
                    // covers the first three characters, "A: ". With an empty circle name the text
                    // is just title2 and no span is added.
                    String preStr = TextUtils.isEmpty(bbsInvitation.getCircleName2()) ? "" : bbsInvitation.getCircleName2() + ": ";
                    String content = preStr + bbsInvitation.getTitle2();
                    SpannableString spannable = new SpannableString(content);
                    if (!TextUtils.isEmpty(preStr)) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget);
                                if (topicItemListener != null) {
                                    topicItemListener.onAuthorClick("" + bbsInvitation.getCreateTime());
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#0099FF"));
                            }
                        };
                        spannable.setSpan(clickableSpan, 0, preStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // LinkMovementMethod is what passes taps on to a ClickableSpan; without it the
                    // span is drawn but never clicked.
                    holder.replyTitleView.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.replyTitleView.setText(spannable);
                    holder.replyTitleView.setVisibility(View.VISIBLE);
                }
            } else {
                String title = topic_r.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    holder.replyTitleView.setText(title);
                    holder.replyTitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.replyTitleView.setVisibility(View.GONE);
                }
            }
            String content = topic_r.getContent();
            if (!TextUtils.isEmpty(content)) {
                holder.replyContentView.setText("" + content);
                holder.replyContentView.setVisibility(View.VISIBLE);
            } else {
                holder.replyContentView.setVisibility(View.GONE);
            }

            String circleName = topic_r.getCircleName();
            if (!TextUtils.isEmpty(circleName)) {
                holder.fromInfoView.setVisibility(View.VISIBLE);
                // The span starts at 3 because the fixed text before %s is three characters long.
                // Example: circleName "Math" gives a span over characters 3 to 7, which is exactly
                // the name.
                String fromContent = String.format("来自-%s的小组话题", circleName);
                SpannableString spannable = new SpannableString(fromContent);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };

                spannable.setSpan(clickableSpan, 3, 3 + circleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.fromInfoView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.fromInfoView.setText(spannable);
            } else {
                holder.fromInfoView.setVisibility(View.GONE);
            }
        } else {
            holder.replyTitleView.setVisibility(View.GONE);
            holder.replyContentView.setVisibility(View.GONE);
            holder.fromInfoView.setVisibility(View.GONE);
        }
        //点击跳转
        holder.fromInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onReplyTopicClick(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.replyTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onReplyTopicClick(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.replyContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onReplyTopicClick(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.replyContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onReplyTopicClick(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * Title and content share a budget of four lines. The title's measured line count is
     * subtracted from the content's maximum.
     */
    private void bindTitleAndContent(TopicViewHolder holder, final TopicCheck topic) {
        // A six-space prefix is added to whichever text gets the digest marker when choice == 1.
        final String appStr = "      ";
        holder.titleView.setMaxLines(4);
        holder.contentView2.setMaxLines(4);
        String title = topic.getTitle();
        holder.titleView.setText(title);
        String content = topic.getContent();
        // These texts are set now and replaced by highlightContent below. If that call returns
        // early or throws, these plain texts are what remain.
        holder.contentView2.setText(content);
        PrefixItem prefixItem = null;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is read. When it is type 1 and has a folder, the folder name is
        // put in front of the content, and highlightContent later turns that name into a link.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                content = prefixFolder.folderName + content;
            }
        }
        if (!StringUtils3.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if (!StringUtils3.isEmpty(content)) {
            holder.contentView2.setVisibility(View.VISIBLE);
        } else {
            holder.contentView2.setVisibility(View.GONE);
        }


        // The marker goes on the title when the title is visible, else on the content when the
        // content is visible. When both are empty, the title marker is still shown.
        if (topic.getChoice() == 1) {
            if (holder.titleView.getVisibility() == View.VISIBLE) {
                title = appStr + title;
                holder.titleDigestView.setVisibility(View.VISIBLE);
            } else if (holder.contentView2.getVisibility() == View.VISIBLE) {
                content = appStr + content;
                holder.contentDigestView.setVisibility(View.VISIBLE);
            } else {
                holder.titleDigestView.setVisibility(View.VISIBLE);
            }
        }
        highlightContent(title, holder.titleView, null);

        highlightContent(content, holder.contentView2, prefixFolder);
        // The title is measured with unspecified specs, and the height is divided by an 18sp line
        // height, truncating. Example: if the measured height is 110px and the line height is
        // 54px, 110/54 gives 2 lines, so the content may use 2.
        int titleLine = 0;
        if (holder.titleView.getVisibility() == View.VISIBLE) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleView.measure(width, height);
            int measuredHeight = holder.titleView.getMeasuredHeight();
            float lineHeight = DimensionUtils.spToPx(context, 18.0F);
            titleLine = (int) (measuredHeight / lineHeight);
        }
        // A title of four or more lines uses the whole budget, so the content is hidden even if it
        // has text.
        if (titleLine < 4) {
            holder.contentView2.setMaxLines(4 - titleLine);
        } else {
            holder.contentView2.setVisibility(View.GONE);
        }
        holder.contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topicItemListener != null) {
                    topicItemListener.onItemClick(topic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 根据关键词高亮内容
     */
    private void highlightContent(String srcString, TextView destTv, PrefixItem.PrefixFolder prefixFolder) {
        if (StringUtils3.isEmpty(srcString)) {
            srcString = "";
        }
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {

                final PrefixItem.PrefixFolder finalPrefixFolder = prefixFolder;

                int indexOf = srcString.indexOf(prefixFolder.folderName);
                // If the folder name is not found, the method returns without setting text, so the
                // text set earlier stays.
                if (indexOf < 0) return;

                SpannableString spannableString = new SpannableString(srcString);

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        openFolderPage(finalPrefixFolder);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, indexOf, indexOf + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                destTv.setMovementMethod(LinkMovementMethod.getInstance());
                destTv.setText(spannableString);
            } else {
                if (StringUtils3.isBlank(searchContent)) {
                    destTv.setText(srcString);
                } else {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(srcString);
                    // Only the all-lowercase and all-uppercase forms of the keyword are passed to
                    // highlightKeyword. Example: for "Java", the two passes look for "java" and
                    // "JAVA".
                    String tempLower = searchContent.toLowerCase();
                    String tempUpper = searchContent.toUpperCase();
                    spannableStringBuilder = StringUtils3.highlightKeyword(spannableStringBuilder, tempLower,
                            Color.parseColor("#0099FF"));

                    destTv.setText(StringUtils3.highlightKeyword(spannableStringBuilder, tempUpper,
                            Color.parseColor("#0099FF")));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder id is narrowed to int before the call. Without a listener, null is passed in
     * place of the class item.
     */
    private void openFolderPage(PrefixItem.PrefixFolder prefixFolder) {
        if (topicItemListener != null) {
            GroupUtils.openTopicFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, topicItemListener.getCourseGroupClassItem());
        } else {
            GroupUtils.openTopicFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, null);
        }
    }

    /**
     * The flower view starts hidden and shows only when a listener exists, it returns a non-null
     * UserFlower, and bindFlowerData returns 1. The Account passed in is built from the topic's
     * creator id and name plus the flower's puid.
     */
    private void bindUserFlower(TopicViewHolder holder, TopicCheck topic) {
        holder.userFlowerView.setVisibility(View.GONE);
        if (topicItemListener != null) {
            UserFlower userFlower = topicItemListener.getUserFlower(topic);
            if (userFlower == null) {
                return;
            }
            Account account = new Account();
            account.setUid(topic.getCreaterId() + "");
            account.setPuid(userFlower.getPuid());
            account.setName(topic.getCreaterName());
            int result = holder.userFlowerView.bindFlowerData(userFlower.getCount(), account);
            if (result == 1) {
                holder.userFlowerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps, in order, only entries whose attachment type is 29. A null or empty input returns
     * null rather than an empty list.
     */
    private ArrayList<Attachment> filterFolderAttachments(List<Attachment> list_attachment) {
        if (list_attachment == null || list_attachment.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> attList = new ArrayList<>();
        for (int i = 0; i < list_attachment.size(); i++) {
            Attachment att = list_attachment.get(i);
            if (att.getAttachmentType() == 29) {
                attList.add(att);
            }
        }
        return attList;
    }

    /**
     * Returns the index of the first entry whose type is not 29. If every entry has type 29, it
     * returns 6 when there are more than six entries, and -1 otherwise. Examples: types [29, 29,
     * 5] give 2, seven type-29 entries give 6, and three give -1.
     */
    private int getFirstNonFolderAttachmentIndex(List<Attachment> list_attachment) {
        int dataIndex = -1;
        if (list_attachment != null && !list_attachment.isEmpty()) {
            for (int i = 0; i < list_attachment.size(); i++) {
                int attType = list_attachment.get(i).getAttachmentType();
                if (attType != 29) {
                    dataIndex = i;
                    break;
                }
            }

            if (dataIndex < 0 && list_attachment.size() > 6) {
                dataIndex = 6;
            }
        }
        return dataIndex;
    }

    /**
     * May stay null; every use in this adapter checks for null first, so clicks and flower data
     * are then simply skipped.
     */
    private TopicItemListener topicItemListener;

    public void setTopicItemListener(TopicItemListener topicItemListener) {
        this.topicItemListener = topicItemListener;
    }

    /**
     * getUserFlower is called on every bind while a listener is set. getCourseGroupClassItem is
     * called only when a folder link in the content is tapped.
     */
    public interface TopicItemListener {
        void onRelease(TopicCheck topic);

        void onDelete(TopicCheck topic);

        void onAuthorClick(String puid);

        void onReplyTopicClick(TopicCheck topic);

        void onItemClick(TopicCheck topic);

        UserFlower getUserFlower(TopicCheck topic);

        CourseGroupClassItem getCourseGroupClassItem();

        void onAttachmentFoldClick(TopicCheck topic);
    }

    /**
     * Does not refresh bound rows; the new keyword applies only to rows bound after this call.
     */
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }
}
