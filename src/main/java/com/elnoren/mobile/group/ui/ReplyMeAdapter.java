/*
 * Binds rows of a list of reply and mention notices, each a ReplyMe, into a recycled item layout.
 * getView reads the item's reply type, treating 0 as 1, and picks the author fields that type
 * uses. It then passes the row to one of three paths: bindTopicItem for topic mentions (type 4),
 * bindReplyContent with bindSpecialItem for special topic mentions (type 5), or bindReplyContent
 * with bindReplyBody for the rest. Rows are reused, so the helpers set the visibility of the views
 * they use on every bind instead of relying on inflated defaults. Text is built as
 * SpannableStrings, with names and @mentions in blue, body text in grey and the search keyword in
 * red, and emoticons are substituted last. Taps open a profile, a group, a note list, a notice
 * list or an image viewer, or are passed to an optional ReplyMeClickListener.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Reply4ReplyMe;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.SubjectReplyMe;
import com.elnoren.mobile.group.Topic4ReplyMe;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.User4AtMe;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items live in ArrayAdapter's own list, which getView reads through getItem(position).
 */
public class ReplyMeAdapter extends ArrayAdapter<ReplyMe> {
    /**
     * Layout inflated for each new row and handed to the ArrayAdapter constructor; it is static
     * and not final, so a change reaches every new row inflated after it.
     */
    public static int itemLayout = R.layout.item_reply_me;

    public Context context;
    public LayoutInflater inflater;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Search term drawn in red over reply text by StringUtils3.highlightKeyword.
     */
    public String searchKeyword;

    /**
     * Receiver of taps on the reply area; while it is null those taps do nothing.
     */
    public ReplyMeClickListener clickListener;

    /**
     * Keeps the context for starting activities and loading images, and builds an inflater from it
     * for the row layout.
     */
    public ReplyMeAdapter(Context context, List<ReplyMe> objects) {
        super(context, itemLayout, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebinds one row; every item passes through the type mapping, author fields, read marker and
     * time, then through exactly one of the three body paths.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once, then stored as the row's tag
        // so later reuses of that row skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.ivAvatar);
            holder.author = convertView.findViewById(R.id.tvAuthor);
            holder.publishTime = convertView.findViewById(R.id.tvPublishTime);
            holder.organization = convertView.findViewById(R.id.tvOrganization);
            holder.atMeLayout = convertView.findViewById(R.id.rlAtMe);
            holder.atContent = convertView.findViewById(R.id.tvAtContent);
            holder.atImageLayout = convertView.findViewById(R.id.rlAtImage);
            holder.replyLayout = convertView.findViewById(R.id.rlReply);
            holder.replyContent = convertView.findViewById(R.id.tvReplyContent);
            holder.replyImageLayout = convertView.findViewById(R.id.rlReplyImage);
            holder.replyImage = convertView.findViewById(R.id.ivReplyImage);
            holder.replyImageAuthor = convertView.findViewById(R.id.tvReplyImageAuth);
            holder.groupName = convertView.findViewById(R.id.tvGroup);
            holder.readStatus = convertView.findViewById(R.id.rlReadStatus);
            holder.atFrom = convertView.findViewById(R.id.tvAtFrom);
            holder.atTitle = convertView.findViewById(R.id.tvAtTitle);
            holder.image0 = convertView.findViewById(R.id.ivImage0);
            holder.image1 = convertView.findViewById(R.id.ivImage1);
            holder.image2 = convertView.findViewById(R.id.ivImage2);
            holder.moreImage = convertView.findViewById(R.id.ivMore);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The "from" line under the mention is used only by topic mentions, and bindTopicItem
        // turns it back on, so it is hidden here for every other type.
        holder.atFrom.setVisibility(View.GONE);

        final ReplyMe item = getItem(position);
        //1、当前回复我 2、笔记提到我  3、通知提到我
        int type = item.getReplyType();
        // A reply type of 0 is handled like type 1; bindReplyContent, bindReplyFrom and
        // bindReplyBody repeat this mapping because they read the type from the item again.
        if (type == 0) {
            type = 1;
        }

        bindReadStatus(holder, item);

        // If the type falls outside 1 to 5 these defaults stay: user id 0, no avatar URL (so only
        // the placeholder applies) and an empty name.
        int userId = 0;
        String avatarUrl = null;
        String name = "";
        //1、当前回复我 2、笔记提到我  3、通知提到我 4、话题提到我 5.专题话题提到
        if (type == 1) {
            userId = item.getReplyUid();
            avatarUrl = item.getLogo();
            name = item.getReplyName();
            //当前回复我 topic
        } else if (type == 2) {
            //笔记提到我 cloudnote
            userId = item.getCreater_id();
            avatarUrl = item.getPhoto();
            name = item.getCreater_name();
        } else if (type == 3) {
            //通知提到我 notice
            userId = item.getCreater_id();
            avatarUrl = item.getPhoto();
            name = item.getCreater_name();
        } else if (type == 4) {
            //话题提到我
            userId = item.getReplyUid();
            avatarUrl = item.getLogo();
            name = item.getReplyName();

        } else if (type == 5) {
            //专题话题提到我
            userId = item.getCreater_id();
            avatarUrl = item.getLogo();
            name = item.getCreater_name();
        }

        // The head portrait drawable is passed as the placeholder for the avatar.
        ImageLoader2.loadImage(context, avatarUrl, holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        // Copied into a final local so the listeners below can capture it; the avatar and the name
        // open the same profile.
        final int uid = userId;
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile(uid);
            }
        });
        holder.author.setText(name);
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile(uid);
            }
        });
        holder.organization.setText(item.getCreaterFacility());
        // The organization line is hidden when it equals the fixed facility name compared here,
        // and shown for any other value.
        if (StringUtils3.isEqual("示例公司", item.getCreaterFacility())) {
            holder.organization.setVisibility(View.GONE);
        } else {
            holder.organization.setVisibility(View.VISIBLE);
        }
        // Topic mentions show the topic's creation time instead of the item's; item.getTopic() is
        // read without a null check, so type 4 items need a topic.
        if (type == 4) {
            holder.publishTime.setText(ImageLoader2.formatTime(item.getTopic().getCreate_time()));
        } else {
            holder.publishTime.setText(ImageLoader2.formatTime(item.getCreate_time()));
        }
        // The title line is shown only by bindTopicItem, which sets its visibility itself.
        holder.atTitle.setVisibility(View.GONE);
        if (type == 4) {
            bindTopicItem(holder, item);
        } else if (type == 5) {
            bindReplyContent(holder, item);
            bindSpecialItem(holder, item);
        } else {
            bindReplyContent(holder, item);
            bindReplyBody(holder, item);
        }

        // The previous item's listener is dropped before a new one is installed, so a recycled row
        // cannot report taps for the item it showed before.
        holder.replyLayout.setOnClickListener(null);
        // Special topic mentions skip the source line and report through onTopicClicked; every
        // other type gets its source line from bindReplyFrom and reports through onReplyClicked.
        if (type == 5) {
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTopicClicked(item);
                    }

                }
            });
        } else {
            bindReplyFrom(holder, item);
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onReplyClicked(item);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * 打开个人信息界面
     */
    public final void startProfile(int userId) {
        // The uid is given to the profile intent factory and also as an extra named "uid", both as
        // a decimal string.
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, userId + "");
        intent.putExtra("uid", userId + "");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * Fills the main mention text and its image grid; only types 1, 2, 3 and 5 pick a body here,
     * and any other type leaves it empty and falls to the attachment check.
     */
    public final void bindReplyContent(ViewHolder holder, final ReplyMe topic) {
        int type = topic.getReplyType();
        if (type == 0) {
            type = 1;
        }
        String body = "";
        //1、当前回复我 2、笔记提到我  3、通知提到我
        if (type == 1) {
            body = topic.getReplyCon();
        } else if (type == 2 || type == 3 || type == 5) {
            body = topic.getContent();
        }
        // With no text the line shows the type name of the last reply attachment in square
        // brackets, and it is hidden when there are no attachments.
        if (StringUtils3.isBlank(body)) {
            List<Attachment> attachmentList = topic.getReplyAttachment();
            if (attachmentList != null && !attachmentList.isEmpty()) {
                Attachment attachment = attachmentList.get(attachmentList.size() - 1);
                String label = AttachmentHelper.getTypeName(attachment);
                holder.atContent.setText("[" + label + "]");
                holder.atContent.setVisibility(View.VISIBLE);
            } else {
                holder.atContent.setText("");
                holder.atContent.setVisibility(View.GONE);
            }

        } else {
            // Colours are added in this order: dark grey over the whole body, blue over each
            // @name, then red over the search keyword, so a later colour lies over an earlier one
            // where they overlap.
            SpannableString bodyString = new SpannableString(body);
            bodyString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            List<User4AtMe> atUsers = topic.getUsers();
            topic.getType();
            if (atUsers != null && !atUsers.isEmpty()) {
                // Each mentioned user is matched in the raw body as "@" plus the name, ignoring
                // case and spaces in the name; for example, body "hi @Ann" with user Ann gives one
                // match at index 3, coloured up to index 7.
                for (User4AtMe user : atUsers) {
                    bodyString = highlightKeyword(body, "@" + user.getName(), bodyString);
                }
            }

            bodyString = StringUtils3.highlightKeyword(bodyString, searchKeyword, Color.parseColor("#FFFF0000"));

            // Emoticon codes are replaced only after all colouring is done.
            Spannable span = SmileUtils.getSmiledText(context, bodyString);
            holder.atContent.setText(span);

            // When a thumbnail grid sits below, the text is cut to two lines instead of three.
            if (topic.getImg_data() != null && !topic.getImg_data().isEmpty()) {
                holder.atContent.setMaxLines(2);
            } else {
                holder.atContent.setMaxLines(3);
            }

            holder.atContent.setVisibility(View.VISIBLE);
        }

        // Runs whether or not there is text, so the grid is shown or hidden on every bind through
        // this path.
        bindImages(holder, topic.getImg_data());

    }

    /**
     * Builds the source line: a grey prefix from the string resource plus a space, then the source
     * name in blue, and a tap handler that opens that source.
     */
    public final void bindReplyFrom(ViewHolder holder, final ReplyMe item) {
        int type = item.getReplyType();
        if (type == 0) {
            type = 1;
        }
        String atFrom = context.getString(R.string.pcenter_replyme_from) + " ";
        String from = "";
        // Made visible up front because bindSpecialItem may have hidden it when this row last
        // showed a special topic.
        holder.groupName.setVisibility(View.VISIBLE);

        if (type == 1) {
            //1、当前回复我
            if (item.getCircle() != null) {
                from = item.getCircle().getcName();
                // For type 1 with a circle whose name is blank and a bizType of 1, the line is
                // hidden and the method returns before any text or listener is set.
                if (StringUtils3.isBlank(from) && 1 == item.getBizType()) {
                    holder.groupName.setVisibility(View.GONE);
                    return;
                }
            }
        } else if (type == 2) {
            //2.笔记提到我
            if (item.getNotebook() != null) {
                from = item.getNotebook().getName();
            }
        } else if (type == 3) {
            //3.通知提到我
            from = "通知";
        } else if (type == 4) {
            //4.话题提到我
            from = item.getCircle().getcName();
        }
        // A null circle or notebook name becomes a fixed fallback label; an empty name stays empty
        // and leaves only the prefix.
        if (from == null) {
            from = "未知来源";
        }
        // With a prefix plus space of 5 characters and a name of 5 characters, grey covers 0 to 5
        // and blue covers 5 to 10.
        SpannableString fromString = new SpannableString(atFrom + from);
        fromString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0,
                atFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fromString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), atFrom.length(),
                fromString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.groupName.setText(fromString);
        holder.groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again when the tap happens: type 1 with a circle, type 2 and
                // type 3 open a target, while type 4 and type 1 without a circle do nothing.
                int type = item.getReplyType();
                if (type == 0) {
                    type = 1;
                }
                if (type == 1 && item.getCircle() != null) {
                    GroupUtils.openGroupById(getContext(),
                            item.getCircle().getcId() + "", null, item.getCircle().getcName());
                } else if (type == 2) {
                    // Opens the shared note list for the notebook by its cid and name;
                    // getNotebook() is read without a null check here.
                    Intent intent = new Intent(context, ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", item.getNotebook().getCid());
                    intent.putExtra("noteBookName", item.getNotebook().getName());
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else if (type == 3) {
                    Intent intent = new Intent(context, NoticeListActivity.class);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }


    /**
     * Shows up to three square thumbnails and a "more" marker when there are over three; all four
     * views are hidden first so a reused row starts blank.
     */
    public final void bindImages(final ViewHolder holder, final List<TopicImage> images) {
        holder.image0.setVisibility(View.GONE);
        holder.image1.setVisibility(View.GONE);
        holder.image2.setVisibility(View.GONE);
        holder.moreImage.setVisibility(View.GONE);
        if (images == null || images.isEmpty()) {
            holder.atImageLayout.setVisibility(View.GONE);
            return;
        }
        final ArrayList<String> urls = new ArrayList<>();
        for (TopicImage image : images) {
            if(image==null){
                continue;
            }
            urls.add(image.getImgUrl());
        }
        // Only the first three entries are drawn, and later images are reached only through the
        // viewer.
        for (int i = 0; i < images.size() && i < 3; i++) {
            ImageView iv = null;
            if (i == 0) {
                iv = holder.image0;
            } else if (i == 1) {
                iv = holder.image1;
            } else if (i == 2) {
                iv = holder.image2;
            }
            // Thumbnail side is a third of the screen width minus 60dp of margins; for example, a
            // 1080 px screen at 3 px per dp gives (1080 − 180) / 3 = 300 px.
            int width = (int) ((ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(context)).getWidth() - DimensionUtils.dpToPx(context, 60.0f)) / 3.0f);
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            iv.setLayoutParams(layoutParams);
            ImageLoader2.loadImage(context, images.get(i).getLitimg(), iv, R.drawable.ic_default_image);
            // Tapping a thumbnail opens the viewer on the full list at that thumbnail's index.
            final int position = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewTopicImages(images, position);
                }
            });
            iv.setVisibility(View.VISIBLE);
        }
        holder.atImageLayout.setVisibility(View.VISIBLE);
        if (images.size() > 3) {
            holder.moreImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A value of 1 means read and hides the unread marker; any other value, including 0, shows it.
     */
    public final void bindReadStatus(ViewHolder holder, ReplyMe msg) {
        if (msg.getIsRead() == 1) {
            holder.readStatus.setVisibility(View.GONE);
        } else {
            holder.readStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives each image a new PreviewConfig with edit and showOpt set to 1 and then opens the
     * viewer at index, changing the TopicImage objects in the caller's list; a null or empty list
     * opens nothing.
     */
    public final void previewTopicImages(List<TopicImage> images, int index) {
        if (images == null || images.isEmpty()) {
            return;
        }

        for (TopicImage image : images) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            image.setConfig(config);
        }

        TopicImageViewerActivity.openFromContextNoFlag(context, images, index, false);
    }

    /**
     * Replaces any listener set before; passing null turns reply-area taps off.
     */
    public void setClickListener(ReplyMeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for taps on the reply area: onTopicClicked for special topic mentions (type 5) and
     * onReplyClicked for the other types.
     */
    public interface ReplyMeClickListener {
        void onTopicClicked(ReplyMe item);

        void onReplyClicked(ReplyMe item);
    }

    /**
     * Child views of one row, found once at inflation and kept in the row's tag; "at" fields
     * belong to the mention area and "reply" fields to the quoted area below it.
     */
    public static class ViewHolder {
        public CircleImageView avatar;
        public ImageView replyImage;
        public TextView atContent;
        public TextView replyContent;
        public TextView replyImageAuthor;
        public TextView publishTime;
        public TextView author;
        public TextView groupName;
        public TextView organization;
        public TextView atFrom;
        public TextView atTitle;
        public RelativeLayout atMeLayout;
        public RelativeLayout replyImageLayout;
        public RelativeLayout replyLayout;
        public RelativeLayout atImageLayout;
        public RelativeLayout readStatus;
        public ImageView image0;
        public ImageView image1;
        public ImageView image2;
        public ImageView moreImage;
    }

    /**
     * Shows the text with each range returned by IsbnUtils.findAtPositions coloured blue, then
     * replaces emoticons.
     */
    public final void showColoredText(String content, TextView textView) {
        SparseIntArray sparseIntArray = IsbnUtils.findAtPositions(content);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(null, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sparseIntArray != null && sparseIntArray.size() > 0) {
            // Each entry's key is the span start and its value the span end, so both must lie
            // within the text; SparseIntArray yields keys in ascending order.
            for (int i = 0; i < sparseIntArray.size(); i++) {
                int key = sparseIntArray.keyAt(i);
                int value = sparseIntArray.get(key);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), key, value, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Spannable span = SmileUtils.getSmiledText(context, spannableString);
        textView.setText(span);
    }


    /**
     * Fills the quoted area under the mention for types 1 to 3: the nested reply when it has an
     * author name, otherwise the original topic, note or notice.
     */
    public final void bindReplyBody(ViewHolder holder, final ReplyMe item) {
        int type = item.getReplyType();
        if (type == 0) {
            type = 1;
        }
        String fromName = "";
        String fromContent = "";
        List<TopicImage> replyImages = null;
        // Type 1 reads the reply's name and rContent, types 2 and 3 read creater_name and content,
        // and the reply's images are taken for any type.
        Reply4ReplyMe reply = item.getReply();
        if (reply != null) {
            //1、当前回复我 2、笔记提到我  3、通知提到我
            if (type == 1) {
                fromName = reply.getName();
                fromContent = reply.getrContent();
            } else if (type == 2 || type == 3) {
                fromName = reply.getCreater_name();
                fromContent = reply.getContent();
            }
            replyImages = reply.getImg_data();
        }

        // A non-blank author name selects the reply branch; reply is non-null there because
        // fromName can only get a value from it.
        if (!StringUtils3.isBlank(fromName)) {
            // Blank reply text falls back to the last attachment's type name in brackets without
            // keyword highlighting, and with no attachments the text line is hidden.
            if (StringUtils3.isBlank(fromContent)) {
                if (reply.getrAttachment() == null || reply.getrAttachment().isEmpty()) {
                    holder.replyContent.setVisibility(View.GONE);
                } else {
                    List<Attachment> list = reply.getrAttachment();
                    Attachment attachment = list.get(list.size() - 1);
                    String label = AttachmentHelper.getTypeName(attachment);
                    bindStyledText(fromName, "：[" + label + "]", holder, false);
                }
            } else {
                bindStyledText(fromName, "：" + fromContent, holder, true);
            }
            // Only the first reply image is shown, and its "name + suffix" caption appears only
            // when the text line is hidden, so the author is named once.
            if (replyImages != null && !replyImages.isEmpty()) {
                TopicImage img = replyImages.get(0);
                holder.replyImageLayout.setVisibility(View.VISIBLE);
                ImageLoader2.loadImage(context, img.getLitimg(), holder.replyImage, R.drawable.bg_img_default);
                if (fromName == null) {
                    fromName = "";
                }
                String content = fromName + "的图片";
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        fromName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), fromName.length(),
                        content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyImageAuthor.setText(spannableString);

                // Depends on replyContent's visibility having been set earlier in this same call.
                if (holder.replyContent.getVisibility() == View.GONE) {
                    holder.replyImageAuthor.setVisibility(View.VISIBLE);
                } else {
                    holder.replyImageAuthor.setVisibility(View.GONE);
                }
                final List<TopicImage> images = replyImages;
                holder.replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewTopicImages(images, 0);
                    }
                });
            } else {
                holder.replyImageLayout.setVisibility(View.GONE);
                holder.replyImageAuthor.setVisibility(View.GONE);
            }
        } else {
            //原资源内容
            int type1 = item.getReplyType();
            if (type1 == 0) {
                type1 = 1;
            }
            List<TopicImage> topicImages = null;
            String from = "";
            String atContent = "";
            // The original resource's title is preferred over its body and its author becomes the
            // prefix; only a topic supplies images.
            if (type1 == 1) {
                item.getTopic().getCreater_id();
                atContent = item.getTopic().gettTitle();
                if (StringUtils3.isBlank(atContent)) {
                    atContent = item.getTopic().getContent();
                }
                from = item.getTopic().getName();
                topicImages = item.getTopic().getImg_data();

            } else if (type1 == 2) {
                item.getNote().getCreater_id();
                atContent = item.getNote().getTitle();
                if (StringUtils3.isBlank(atContent)) {
                    atContent = item.getNote().getContent();
                }
                from = item.getNote().getCreater_name();
            } else if (type1 == 3) {
                item.getNotice().getCreater_id();
                atContent = item.getNotice().getTitle();
                if (StringUtils3.isEmpty(atContent)) {
                    atContent = item.getNotice().getContent();
                }
                from = item.getNotice().getCreater_name();
            }

            // For example, author "ab" and text "Hi" give "ab：Hi", with blue over 0 to 2 and grey
            // over 2 to 5, before the keyword highlight is added.
            if (StringUtils3.isBlank(atContent)) {
                holder.replyContent.setVisibility(View.GONE);
            } else {
                from = from == null ? "" : from;
                String replyFrom = from + "：" + atContent;
                SpannableString bodyString = new SpannableString(replyFrom);
                bodyString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, from.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bodyString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), from.length(), replyFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bodyString = StringUtils3.highlightKeyword(bodyString, searchKeyword, Color.parseColor("#FFFF0000"));
                Spannable span = SmileUtils.getSmiledText(context, bodyString);
                holder.replyContent.setText(span);
                holder.replyContent.setVisibility(View.VISIBLE);
            }
            // Follows the same caption rule as the reply branch: a thumbnail of the first topic
            // image, with a caption only when the text is hidden.
            if (topicImages != null && !topicImages.isEmpty()) {
                ImageLoader2.loadImage(context, topicImages.get(0).getLitimg(), holder.replyImage, R.drawable.bg_img_default);
                if (from == null) {
                    from = "";
                }
                String content = from + "的图片";
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), from.length(),
                        content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyImageLayout.setVisibility(View.VISIBLE);
                holder.replyImageAuthor.setText(spannableString);
                if (holder.replyContent.getVisibility() == View.GONE) {
                    holder.replyImageAuthor.setVisibility(View.VISIBLE);
                } else {
                    holder.replyImageAuthor.setVisibility(View.GONE);
                }
                final List<TopicImage> images = topicImages;
                holder.replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewTopicImages(images, 0);
                    }
                });
            } else {
                holder.replyImageLayout.setVisibility(View.GONE);
                holder.replyImageAuthor.setVisibility(View.GONE);
            }

            // When neither text nor image could be shown, a fixed attachment placeholder follows
            // the author's name so the quoted area still shows a line.
            if (holder.replyContent.getVisibility() == View.GONE
                    && holder.replyImageLayout.getVisibility() == View.GONE) {
                bindStyledText(from != null ? from : "", "：[附件]", holder, false);
            }
        }
        // Set last because bindSpecialItem and bindTopicItem may have hidden this area on earlier
        // uses of the row.
        holder.replyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the name and suffix, colours the name blue and the rest grey, optionally adds the red
     * keyword highlight, replaces emoticons and shows the result; fromName must not be null
     * because its length sets the span.
     */
    public final void bindStyledText(String fromName, String content, ViewHolder holder, boolean needKeyword) {
        content = fromName + content;
        SpannableString span = new SpannableString(content);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, fromName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), fromName.length(), content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (needKeyword) {
            span = StringUtils3.highlightKeyword(span, searchKeyword, Color.parseColor("#FFFF0000"));
        }
        Spannable spanned = SmileUtils.getSmiledText(context, span);
        holder.replyContent.setText(spanned);
        holder.replyContent.setVisibility(View.VISIBLE);
    }

    /**
     * Applies to rows bound after the call; rows already on screen keep their spans until they are
     * rebound.
     */
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    /**
     * 匹配里面包含的搜索关键字
     *
     * @param text       待匹配的内容
     * @param key        需要匹配的关键字
     * @param index      搜索开始的索引
     * @param indexArray 存储命中关键字的位置
     */
    public static List<Integer> findAllMatches(String text, String key, int index, List<Integer> indexArray) {
        // Spaces are removed from the key and both strings are upper-cased, so matching ignores
        // case and spaces in the key but not spaces in the text.
        key = key.replaceAll(" ", "");//过滤空格
        key = key.toUpperCase();
        int length = text.length();
        text = text.toUpperCase();
        // Each call finds the next match at or after index and recurses from one past it, so
        // overlapping matches count: text "AAA" with key "AA" gives [0, 1].
        int position = text.indexOf(key, index);
        if (position >= 0) {
            indexArray.add(position);
        }
        // Recursion stops when no further match is found or a match starts at the last character,
        // and its depth grows with the number of matches.
        if (position >= 0 && position != length - 1) {
            return findAllMatches(text, key, position + 1, indexArray);
        }
        // The list passed in is filled and returned, so the caller gets the same object back.
        return indexArray;
    }

    /**
     * 将内容中包含的搜索关键词高亮
     *
     * @param content       待高亮的内容
     * @param searchContent 需要高亮的内容
     */
    public final SpannableString highlightKeyword(String content, String searchContent, SpannableString spannableString) {
        // A null text is treated as empty, which finds no matches and returns the spans unchanged.
        if (content == null) {
            content = "";
        }
        // An empty search string returns the given spans untouched.
        if (StringUtils3.isEmpty(searchContent)) {
            return spannableString;
        }
        searchContent = searchContent.toUpperCase();
        content = content.toUpperCase();
        List<Integer> indexArray = new ArrayList<>();
        indexArray = findAllMatches(content, searchContent, 0, indexArray);
        if (!indexArray.isEmpty()) {
            // The span length comes from the search text with its spaces removed, as was the key
            // used for the match.
            int keyLength = searchContent.replaceAll(" ", "").length();
            for (int index : indexArray) {
                // The @user highlights are laid over the grey span already set on the whole body.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), index, index + keyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Fills the quoted area for a special topic: its course name as text, its author in the source
     * line and its cover as the thumbnail; with no special topic the area is hidden.
     */
    public final void bindSpecialItem(ViewHolder holder, final ReplyMe item) {
        SubjectReplyMe specialTopic = item.getSpecial();
        if (specialTopic == null) {
            holder.replyLayout.setVisibility(View.GONE);
            return;
        }
        String replyContent = specialTopic.getCourseName();
        String groupName = specialTopic.getAuthor();
        String image = specialTopic.getCover();
        if (StringUtils3.isBlank(replyContent)) {
            holder.replyContent.setVisibility(View.GONE);
        } else {
            Spannable span = SmileUtils.getSmiledText(context, replyContent);
            holder.replyContent.setText(span);
            holder.replyContent.setVisibility(View.VISIBLE);
        }

        // Clears any listener bindReplyFrom left on this recycled view, since the author line here
        // has no tap action.
        holder.groupName.setOnClickListener(null);
        if (StringUtils3.isEmpty(groupName)) {
            holder.groupName.setVisibility(View.GONE);
        } else {
            holder.groupName.setText(groupName);
            holder.groupName.setVisibility(View.VISIBLE);
        }

        // Without a cover the default image is drawn and the caption hidden; with a cover the
        // caption's visibility is left as it was.
        if (StringUtils3.isEmpty(image)) {
            holder.replyImage.setImageResource(R.drawable.bg_img_default);
            holder.replyImageAuthor.setVisibility(View.GONE);
        } else {
            ImageLoader2.loadImage(context, image, holder.replyImage, R.drawable.bg_img_default);
        }

        holder.replyImageLayout.setVisibility(View.VISIBLE);
        holder.replyImage.setVisibility(View.VISIBLE);
        holder.replyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills a topic mention (type 4) in the mention area, adds a "from" line naming the circle,
     * which opens that circle when tapped, and hides the quoted area below.
     */
    public final void bindTopicItem(ViewHolder holder, final ReplyMe item) {
        Topic4ReplyMe topic = item.getTopic();
        String atName = "";
        String atContent = "";
        String atTitle = "";
        List<TopicImage> atImages = null;
        if (topic != null) {
            atName = topic.getName();
            atContent = topic.getContent();
            atImages = topic.getContent_imgs();
            atTitle = topic.gettTitle();
        }
        // A non-blank topic author selects the direct layout: body and title each coloured at
        // their @ positions, with images taken from content_imgs.
        if (!StringUtils3.isBlank(atName)) {
            if (StringUtils3.isEmpty(atContent)) {
                holder.atContent.setVisibility(View.GONE);
            } else {
                showColoredText(atContent, holder.atContent);
                holder.atContent.setVisibility(View.VISIBLE);
                if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                    holder.atContent.setMaxLines(2);
                } else {
                    holder.atContent.setMaxLines(3);
                }
            }
            if (!StringUtils3.isEmpty(atTitle)) {
                holder.atTitle.setVisibility(View.VISIBLE);
                showColoredText(atTitle, holder.atTitle);
            } else {
                holder.atTitle.setVisibility(View.GONE);
            }
            bindImages(holder, atImages);
        } else {
            //原资源内容
            atImages = item.getTopic().getContent_imgs();
            // Without an author name the title is preferred over the body and shown as "name：text"
            // with keyword highlighting, as in the source branch of bindReplyBody.
            atContent = item.getTopic().gettTitle();
            if (StringUtils3.isEmpty(atContent)) {
                atContent = item.getTopic().getContent();
            }
            atName = item.getTopic().getName();

            if (StringUtils3.isBlank(atContent)) {
                holder.atContent.setVisibility(View.GONE);
            } else {
                if (atImages == null || atImages.isEmpty()) {
                    holder.atContent.setMaxLines(3);
                } else {
                    holder.atContent.setMaxLines(2);
                }
                atName = atName == null ? "" : atName;
                String replyFrom = atName + "：" + atContent;
                SpannableString bodyString = new SpannableString(replyFrom);
                bodyString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, atName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bodyString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), atName.length(), replyFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bodyString = StringUtils3.highlightKeyword(bodyString, searchKeyword, Color.parseColor("#FFFF0000"));
                Spannable span = SmileUtils.getSmiledText(context, bodyString);

                holder.atContent.setText(span);
                holder.atContent.setVisibility(View.VISIBLE);
            }
            bindImages(holder, atImages);
            // If neither text nor images were shown, the row falls back to "name:title"; getView
            // calls this method only for type 4, so name and content are set on this path.
            if (holder.atContent.getVisibility() == View.GONE
                    && holder.atImageLayout.getVisibility() == View.GONE) {
                //资源内容为空
                String name = null;
                String content = null;
                if (item.getReplyType() == 4) {
                    name = item.getTopic().getName() == null ? "" : item.getTopic().getName();
                    content = name + ":" + item.getTopic().gettTitle();
                }

                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), name.length(),
                        content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable span = SmileUtils.getSmiledText(context, spannableString);

                holder.atContent.setText(span);
                holder.atContent.setVisibility(View.VISIBLE);
            }
        }
        holder.atFrom.setVisibility(View.VISIBLE);
        // getCircle() is read without a null check, so type 4 items need a circle.
        String from = "来自 " + item.getCircle().getcName();
        SpannableString spannableString = new SpannableString(from);
        // The first three characters, the fixed two-character word and its space, are grey, and
        // the circle name from index 3 onward is blue.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0,
                3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3,
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.atFrom.setText(spannableString);
        holder.atFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupUtils.openGroupById(getContext(),
                        item.getCircle().getcId() + "", null, item.getCircle().getcName());
            }
        });
        // Hidden because a topic mention shows all of its content in the mention area.
        holder.replyLayout.setVisibility(View.GONE);
    }

}
