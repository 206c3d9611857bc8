/*
 * Binds reply and mention records to reused list rows, choosing which fields and sections to show
 * from each record's reply type, where type 0 is always treated as 1. getView resolves the avatar,
 * name, organization and time, then routes type 4 to bindTopicReply, type 5 to bindReplyContent
 * plus bindSpecialCourse, and every other type to bindReplyContent plus bindReplyReference.
 * bindSourceInfo runs for every type except 5. Rows are recycled through a ViewHolder, so the
 * binders set visibility and click listeners on each call rather than relying on the inflated
 * defaults. The keyword given to setSearchContent is painted red in most bound texts, and taps on
 * the reply area go to the optional listener.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextRangeUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeAdapter extends ArrayAdapter<ReplyMe> {
    public LayoutInflater inflater;
    public Context context;
    /**
     * One layout serves both the ArrayAdapter constructor and the inflation in getView, so the two
     * stay in step.
     */
    public static int itemLayout = R.layout.item_reply_me;
    /**
     * May be null; both reply-area click handlers check it before calling, so taps do nothing
     * until setItemClickListener is called.
     */
    public OnReplyItemClickListener itemClickListener;
    /**
     * Read on every bind and passed to StringUtils3.highlightKeyword, which decides what a null or
     * empty keyword does.
     */
    public String searchContent;

    /**
     * The context is kept for image loading, smiley spans, string resources and starting
     * activities.
     */
    public ReplyMeAdapter(Context cxt, List<ReplyMe> courses) {
        super(cxt, itemLayout, courses);
        context = cxt;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root element's layout_* attributes. The
            // holder is filled once per new row and stored as its tag, so recycled rows skip the
            // findViewById calls.
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
            holder.tvOrganization = (TextView) convertView.findViewById(R.id.tvOrganization);
            holder.rlAtMe = (RelativeLayout) convertView.findViewById(R.id.rlAtMe);
            holder.tvAtContent = (TextView) convertView.findViewById(R.id.tvAtContent);
            holder.rlAtImage = (RelativeLayout) convertView.findViewById(R.id.rlAtImage);
            holder.rlReply = (RelativeLayout) convertView.findViewById(R.id.rlReply);
            holder.tvReplyContent = (TextView) convertView.findViewById(R.id.tvReplyContent);
            holder.rlReplyImage = (RelativeLayout) convertView.findViewById(R.id.rlReplyImage);
            holder.ivReplyImage = (ImageView) convertView.findViewById(R.id.ivReplyImage);
            holder.tvReplyImageAuth = (TextView) convertView.findViewById(R.id.tvReplyImageAuth);
            holder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            holder.rlReadStatus = (RelativeLayout) convertView.findViewById(R.id.rlReadStatus);
            holder.tvAtFrom = (TextView) convertView.findViewById(R.id.tvAtFrom);
            holder.tvAtTitle = (TextView) convertView.findViewById(R.id.tvAtTitle);
            holder.ivImage0 = (ImageView) convertView.findViewById(R.id.ivImage0);
            holder.ivImage1 = (ImageView) convertView.findViewById(R.id.ivImage1);
            holder.ivImage2 = (ImageView) convertView.findViewById(R.id.ivImage2);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only bindTopicReply shows tvAtFrom, so it is hidden first on every bind, or a recycled
        // type 4 row would keep its source line.
        holder.tvAtFrom.setVisibility(View.GONE);
        final ReplyMe item = getItem(position);
        // getView always hides the read marker; bindReadStatus is the only method here that can
        // show it.
        holder.rlReadStatus.setVisibility(View.GONE);
        // This 0-to-1 mapping is repeated in bindReplyContent, bindSourceInfo, its click handler
        // and bindReplyReference, so all of them must change together.
        int type = item.getReplyType();
        if (type == 0) {
            type = 1;
        }

        String name = "";
        String logo = null;
        // Final so the avatar and name click handlers can capture it. Types 1 and 4 read the reply
        // author fields, and types 2, 3 and 5 read the creator fields. Type 5 takes its avatar
        // from getLogo, while 2 and 3 use getPhoto. An unknown type gets uid 0, a null logo and an
        // empty name, so the placeholder head portrait shows.
        final int userId;
        if (type == 1) {
            userId = item.getReplyUid();
            logo = item.getLogo();
            name = item.getReplyName();
        } else if (type == 2) {
            userId = item.getCreater_id();
            logo = item.getPhoto();
            name = item.getCreater_name();
        } else if (type == 3) {
            userId = item.getCreater_id();
            logo = item.getPhoto();
            name = item.getCreater_name();
        } else if (type == 4) {
            userId = item.getReplyUid();
            logo = item.getLogo();
            name = item.getReplyName();
        } else if (type == 5) {
            userId = item.getCreater_id();
            logo = item.getLogo();
            name = item.getCreater_name();
        } else {
            userId = 0;
        }
        // The library placeholder drawable stands in while loading, or when logo is null.
        ImageLoader2.loadImage(context, logo, holder.ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openUserSpace(userId);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.tvAuthor.setText(name);
        holder.tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openUserSpace(userId);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.tvOrganization.setText(item.getCreaterFacility());
        // The organization line is hidden only when it equals this fixed literal. Any other value,
        // including empty, keeps it visible.
        if (StringUtils3.isEqual("示例机构", item.getCreaterFacility())) {
            holder.tvOrganization.setVisibility(View.GONE);
        } else {
            holder.tvOrganization.setVisibility(View.VISIBLE);
        }
        // A type 4 row shows its topic's creation time rather than the record's own time.
        if (type == 4) {
            holder.tvPublishTime.setText(ImageLoader2.formatTime(item.getTopic().getCreate_time()));
        } else {
            holder.tvPublishTime.setText(ImageLoader2.formatTime(item.getCreate_time()));
        }
        // Only the non-blank-author branch of bindTopicReply turns the title back on, so it is
        // reset here for recycled rows.
        holder.tvAtTitle.setVisibility(View.GONE);
        if (type == 4) {
            bindTopicReply(holder, item);
        } else if (type == 5) {
            bindReplyContent(holder, item);
            bindSpecialCourse(holder, item);
        } else {
            bindReplyContent(holder, item);
            bindReplyReference(holder, item);
        }

        // A recycled row may carry the other branch's handler. Clearing first keeps the row from
        // ever holding a stale one.
        holder.rlReply.setOnClickListener(null);
        // Type 5 rows report onReplyItemAction and skip bindSourceInfo, because bindSpecialCourse
        // uses tvGroup for the course author. All other types fill the source line and report
        // onReplyItemClick.
        if (type == 5) {
            holder.rlReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemClickListener != null) {
                        itemClickListener.onReplyItemAction(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            bindSourceInfo(holder, item);
            holder.rlReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemClickListener != null) {
                        itemClickListener.onReplyItemClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;
    }

    /**
     * The numeric uid goes to the profile intent builder as a decimal string, for example 42
     * becomes "42", and starts from the adapter's context.
     */
    public final void openUserSpace(int uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid + "");
        getContext().startActivity(intent);
    }

    /**
     * Holds the view lookups made once when a row is inflated. It is stored as the row's tag and
     * read back when the row is recycled.
     */
    public static class ViewHolder {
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
        public ImageView ivImage0;
        public ImageView ivImage1;
        public ImageView ivImage2;
        public ImageView ivMore;
    }

    public final void bindReplyContent(ViewHolder holder, final ReplyMe item) {
        int type = item.getReplyType();
        if (type == 0) {
            type = 1;
        }
        String replyCon = "";
        if (type == 1) {
            replyCon = item.getReplyCon();
        } else if (type == 2 ||
                type == 3 || type == 5) {
            replyCon = item.getContent();
        }
        // A blank text with attachments shows the type name of the last attachment in brackets. A
        // blank text with no attachments hides the line and clears it, so a recycled row shows no
        // stale text.
        if (StringUtils3.isBlank(replyCon)) {
            List<Attachment> atts = item.getReplyAttachment();
            if (atts != null && !atts.isEmpty()) {
                String desc = AttachmentHelper.getTypeName(atts.get(atts.size()-1));
                holder.tvAtContent.setText("[" + desc + "]");
                holder.tvAtContent.setVisibility(View.VISIBLE);
            } else {
                holder.tvAtContent.setText("");
                holder.tvAtContent.setVisibility(View.GONE);
            }
        } else {
            SpannableString content = new SpannableString(replyCon);
            // The base color spans the whole text, so the mention and keyword spans added later
            // lie over parts of it.
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0,
                    replyCon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            List<User4AtMe> users = item.getUsers();
            item.getType();
            if (users != null && !users.isEmpty()) {
                for (User4AtMe user : users) {
                    // Each mention is searched as "@" plus the user's name, ignoring case and with
                    // spaces removed from the pattern. A user "Ann" matches "@ann" and "@ANN"
                    // anywhere in the text.
                    String searchStr = "@" + user.getName();
                    content = highlightKeyword(replyCon, searchStr, content);
                }
            }
            // The keyword pass runs after the mention spans have been added, on the same
            // spannable.
            SpannableString highlightStr = StringUtils3.highlightKeyword(content, searchContent, Color.parseColor("#FFFF0000"));
            Spannable replyConSpan = SmileUtils.getSmiledText(context, highlightStr);
            holder.tvAtContent.setText(replyConSpan);
            // With images present the text is capped at two lines instead of three, which leaves
            // room for the thumbnail row below it.
            if (item.getImg_data() != null && !item.getImg_data().isEmpty()) {
                holder.tvAtContent.setMaxLines(2);
            } else {
                holder.tvAtContent.setMaxLines(3);
            }
            holder.tvAtContent.setVisibility(View.VISIBLE);
        }
        bindImages(holder, item.getImg_data());
    }

    /**
     * Removes the spaces from matchStr, upper-cases both strings, and searches from matchIndex.
     * Each hit is appended, and the search recurses from hit+1, so overlapping hits count. For
     * example, origin "aaa" with match "aa" gives hits at 0 and 1, then indexOf returns -1 and
     * recursion stops. It also stops when a hit falls on the last character. The depth is one call
     * per hit plus one. indices is filled in place and also returned.
     */
    public static List<Integer> findMatchIndices(String origin, String matchStr, int matchIndex, List<Integer> indices) {
        String newMatchStr = matchStr.replaceAll(" ", "").toUpperCase();
        String upperOrigin = origin.toUpperCase();
        int firstIndex = upperOrigin.indexOf(newMatchStr, matchIndex);
        if (firstIndex >= 0) {
            indices.add(firstIndex);
        }
        if (firstIndex < 0 || firstIndex == (origin.length()-1)) {
            return indices;
        }
        return findMatchIndices(upperOrigin, newMatchStr, firstIndex+1, indices);
    }

    // 将 content 中由 TextRangeUtils 找到的区间标为蓝色
    public final void bindLinkedText(String content, TextView textView) {
        // findRanges hands back start-to-end pairs in a SparseIntArray. keyAt(i) walks the starts
        // in ascending order, and get(start) returns the matching end, which gives the span
        // bounds.
        SparseIntArray ranges = TextRangeUtils.findRanges(content);
        SpannableString text = new SpannableString(content);
        text.setSpan(null, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (ranges != null && ranges.size() > 0) {
            for (int i = 0; i < ranges.size(); i++) {
                int start = ranges.keyAt(i);
                int end = ranges.get(start);
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Smiley substitution runs after the colour spans are set, on the same text.
        textView.setText(SmileUtils.getSmiledText(context, text));
    }

    /**
     * The indices come from the upper-cased origin but are applied to content, which was built
     * from the original text. This assumes upper-casing does not change the string length. Each
     * span is as long as match with its spaces removed, as it was matched. Returns content
     * unchanged when match is empty.
     */
    public final SpannableString highlightKeyword(String origin, String match, SpannableString content) {
        if (origin == null) {
            origin = "";
        }
        // Returning early on an empty match means findMatchIndices never gets an empty pattern.
        if (StringUtils3.isEmpty(match)) {
            return content;
        }
        match = match.toUpperCase();
        origin = origin.toUpperCase();
        List<Integer> matchIndices = new ArrayList<>();
        findMatchIndices(origin, match, 0, matchIndices);
        for (int index: matchIndices) {
            // For example, the match "@A nn" is searched as "@ANN". Each hit then gets a blue span
            // four characters long, starting at the index found in the upper-cased origin.
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), index,
                    index + match.replaceAll(" ", "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }

    /**
     * Renders a localized "from" label plus a space in gray, followed by the source name in blue,
     * and wires a tap to open that source. The source name depends on the type: circle name for
     * types 1 and 4, notebook name for type 2, a fixed literal for type 3, and nothing for any
     * other type.
     */
    public final void bindSourceInfo(ViewHolder holder, final ReplyMe item) {
        String prefix = context.getString(R.string.pcenter_replyme_from) + " ";
        int type = item.getReplyType();
        if (type == 0) {
            type = 1;
        }
        String source = "";
        // Reset to visible because the early return below hides it, and a recycled row would
        // otherwise stay hidden.
        holder.tvGroup.setVisibility(View.VISIBLE);
        if (type == 1) {
            if (item.getCircle() != null) {
                source = item.getCircle().getcName();
                // A type 1 record whose circle name is blank and whose bizType is 1 hides the line
                // entirely. It returns before the old click listener is replaced.
                if (StringUtils3.isBlank(source) && item.getBizType() == 1) {
                    holder.tvGroup.setVisibility(View.GONE);
                    return;
                }
            } else {
                source = null;
            }
        } else if (type == 2) {
            if (item.getNotebook() != null) {
                source = item.getNotebook().getName();
            }
        } else if (type == 3) {
            source = "通知";
        } else if (type == 4) {
            source = item.getCircle().getcName();
        }
        // 如果获取不到来源，最坏还可以显示“来自 未知来源”
        if (source == null) {
            source = "未知来源";
        }
        // For a label of length n, the gray span covers [0, n) and the blue span covers [n, end),
        // so only the source name looks like a link.
        SpannableString content = new SpannableString(prefix + source);
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0,
                prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), prefix.length(),
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvGroup.setText(content);
        holder.tvGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The type is recomputed when the tap happens. Type 1 opens the circle by id only
                // if a circle exists, type 2 opens the shared notebook list with its id and name
                // as extras, and type 3 opens the notice list. Type 4 and unknown types do
                // nothing.
                int type = item.getReplyType();
                if (type == 0) {
                    type = 1;
                }
                if (type == 1 && item.getCircle() != null) {
                    GroupUtils.openGroupById(getContext(), item.getCircle().getcId() + "", null, item.getCircle().getcName());
                } else if (type == 2) {
                    Intent intent = new Intent(getAdapterContext(ReplyMeAdapter.this), ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", item.getNotebook().getCid());
                    intent.putExtra("noteBookName", item.getNotebook().getName());
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                    if (!Activity.class.isInstance(getAdapterContext(ReplyMeAdapter.this))) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getAdapterContext(ReplyMeAdapter.this).startActivity(intent);
                } else if (type == 3) {
                    Intent intent = new Intent(getAdapterContext(ReplyMeAdapter.this), NoticeListActivity.class);
                    if (!Activity.class.isInstance(getAdapterContext(ReplyMeAdapter.this))) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getAdapterContext(ReplyMeAdapter.this).startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Resets all three thumbnails and the "more" marker first, then fills at most the first three
     * positions of the list. A null entry leaves its own slot hidden, because the slots are not
     * compacted. Each tap opens the viewer on the full list at that position, so the index counts
     * the null entries too. The image row becomes visible whenever the list is non-empty, even if
     * every entry is null.
     */
    public final void bindImages(final ViewHolder holder, final List<TopicImage> list) {
        holder.ivImage0.setVisibility(View.GONE);
        holder.ivImage1.setVisibility(View.GONE);
        holder.ivImage2.setVisibility(View.GONE);
        holder.ivMore.setVisibility(View.GONE);
        if (list != null && !list.isEmpty()) {
            final List<String> urls = new ArrayList<>();
            for (TopicImage item: list) {
                if (item == null) {
                    continue;
                }
                urls.add(item.getImgUrl());
            }
            for (int i=0; i<list.size() && i < 3; i++) {
                if (list.get(i) == null) {
                    continue;
                }
                ImageView curImageView = null;
                if (i == 0) {
                    curImageView = holder.ivImage0;
                } else if (i == 1) {
                    curImageView = holder.ivImage1;
                } else if (i == 2) {
                    curImageView = holder.ivImage2;
                }
                int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
                // Each thumbnail is square, a third of the screen width after 60dp of margins. For
                // example, a 1080px screen at density 3 gives (1080 − 180) / 3 = 300px per side.
                int heightWidth = (int) ((screenWidth - DimensionUtils.dpToPx(context, 60.0F)) / 3.0F);//左右是间距
                ViewGroup.LayoutParams params = curImageView.getLayoutParams();
                params.width = heightWidth;
                params.height = heightWidth;
                curImageView.setLayoutParams(params);
                ImageLoader2.loadImage(context, list.get(i).getLitimg(), curImageView, R.drawable.ic_default_image);
                final int index = i;
                curImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showTopicImages(list, index);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                curImageView.setVisibility(View.VISIBLE);
            }
            holder.rlAtImage.setVisibility(View.VISIBLE);
            // The size check counts null entries too, so four items of which one is null still
            // show the "more" marker.
            if (list.size() > 3) {
                holder.ivMore.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rlAtImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only an isRead value of exactly 1 hides the unread marker; every other value shows it.
     */
    public final void bindReadStatus(ViewHolder holder, ReplyMe item) {
        if (item.getIsRead() == 1) {
            holder.rlReadStatus.setVisibility(View.GONE);
        } else {
            holder.rlReadStatus.setVisibility(View.VISIBLE);
        }
    }

    public void setItemClickListener(OnReplyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rows of type 5 report onReplyItemAction and all other rows report onReplyItemClick, both
     * with the bound record.
     */
    public interface OnReplyItemClickListener {
        void onReplyItemClick(ReplyMe replyMe);
        void onReplyItemAction(ReplyMe replyMe);
    }

    /**
     * Fills the quoted area under a reply. If the nested reply has a non-blank author (types 1, 2
     * and 3 only), that reply is quoted. Otherwise the parent is quoted: topic for type 1, note
     * for type 2, notice for type 3. It shows "author：text" in tvReplyContent and the first image
     * as a thumbnail. When neither text nor image is available, an attachment placeholder is
     * shown. It always ends by making rlReply visible.
     */
    public final void bindReplyReference(ViewHolder holder, final ReplyMe item) {
        int type = item.getReplyType();
        if (type == 0) {
            type = 1;
        }
        String refContent = "";
        String refCreater = "";
        String prefix = "：";
        List<TopicImage> refImages = null;
        Reply4ReplyMe reply4ReplyMe = item.getReply();
        if (reply4ReplyMe != null) {
            if (type == 1) {
                refCreater = reply4ReplyMe.getName();
                refContent = reply4ReplyMe.getrContent();
            } else if (type == 2 || type == 3) {
                refCreater = reply4ReplyMe.getCreater_name();
                refContent = reply4ReplyMe.getContent();
            }
            // The reply's images are taken for any type, even one whose author fields were not
            // read above.
            refImages = reply4ReplyMe.getImg_data();
        }
        // A blank author also covers a null reply, since refCreater keeps its empty initial value,
        // so a null reply always takes the parent branch.
        if (!StringUtils3.isBlank(refCreater)) {
            if (StringUtils3.isBlank(refContent)) {
                // The reply is non-null here, because a non-blank author is only set from it.
                if (reply4ReplyMe.getrAttachment() != null && !reply4ReplyMe.getrAttachment().isEmpty()) {
                    List<Attachment> atts = reply4ReplyMe.getrAttachment();
                    String desc = AttachmentHelper.getTypeName(atts.get(atts.size()-1));
                    desc = "[" + desc + "]";
                    // The attachment label is passed without keyword highlighting, so the search
                    // term is never painted inside the bracketed type name.
                    bindHighlightedText(refCreater, prefix + desc, holder, false);
                } else {
                    holder.tvReplyContent.setVisibility(View.GONE);
                }
            } else {
                bindHighlightedText(refCreater, prefix + refContent, holder, true);
            }
            if (refImages != null && !refImages.isEmpty()) {
                TopicImage image = refImages.get(0);
                holder.rlReplyImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadImage(context, image.getLitimg(), holder.ivReplyImage, R.drawable.bg_img_default);
                if (refCreater == null) {
                    refCreater = "";
                }
                String realPrefix = refCreater + "的图片";
                SpannableString content = new SpannableString(realPrefix);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        refCreater.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), refCreater.length(),
                        realPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvReplyImageAuth.setText(content);
                // tvReplyContent's visibility was set earlier in this same call. The "author's
                // image" caption appears only when the text line is hidden, so the author name is
                // never shown twice.
                if (holder.tvReplyContent.getVisibility() == View.GONE) {
                    holder.tvReplyImageAuth.setVisibility(View.VISIBLE);
                } else {
                    holder.tvReplyImageAuth.setVisibility(View.GONE);
                }
                final List<TopicImage> images = refImages;
                holder.ivReplyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        showTopicImages(images, 0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.rlReplyImage.setVisibility(View.GONE);
                holder.tvReplyImageAuth.setVisibility(View.GONE);
            }
        } else {
            // From here the parent item is quoted, with every value reset. Types 2 and 3 never set
            // refImages, so only a type 1 topic can bring a thumbnail.
            type = item.getReplyType();
            if (type == 0) {
                type = 1;
            }
            refImages = null;
            refCreater = "";
            refContent = "";
            if (type == 1) {
                item.getTopic().getCreater_id();
                refContent = item.getTopic().gettTitle();
                if (StringUtils3.isBlank(refContent)) {
                    refContent = item.getTopic().getContent();
                }
                refCreater = item.getTopic().getName();
                refImages = item.getTopic().getImg_data();
            } else if (type == 2) {
                item.getNote().getCreater_id();
                refContent = item.getNote().getTitle();
                if (StringUtils3.isBlank(refContent)) {
                    refContent = item.getNote().getContent();
                }
                refCreater = item.getNote().getCreater_name();
            } else if (type == 3) {
                item.getNotice().getCreater_id();
                refContent = item.getNotice().getTitle();
                // Notices fall back to content only when the title is empty. A whitespace-only
                // title is kept, and the isBlank check below then hides the text.
                if (StringUtils3.isEmpty(refContent)) {
                    refContent = item.getNotice().getContent();
                }
                refCreater = item.getNotice().getCreater_name();
            }
            if (StringUtils3.isBlank(refContent)) {
                holder.tvReplyContent.setVisibility(View.GONE);
            } else {
                if (refCreater == null) {
                    refCreater = "";
                }
                // For example, author "Li" and text "Hi" give "Li：Hi", with blue on [0, 2) and
                // gray on [2, 5). The keyword red and smileys are applied on top.
                String replyContent = refCreater + prefix + refContent;
                SpannableString content = new SpannableString(replyContent);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        refCreater.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), refCreater.length(),
                        replyContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString highlightStr = StringUtils3.highlightKeyword(content, searchContent, Color.parseColor("#FFFF0000"));
                Spannable replyConSpan = SmileUtils.getSmiledText(context, highlightStr);
                holder.tvReplyContent.setText(replyConSpan);
                holder.tvReplyContent.setVisibility(View.VISIBLE);
            }
            if (refImages != null && !refImages.isEmpty()) {
                TopicImage image = refImages.get(0);
                ImageLoader2.loadImage(context, image.getLitimg(), holder.ivReplyImage, R.drawable.bg_img_default);
                if (refCreater == null) {
                    refCreater = "";
                }
                String realPrefix = refCreater + "的图片";
                SpannableString content = new SpannableString(realPrefix);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        refCreater.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), refCreater.length(),
                        realPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rlReplyImage.setVisibility(View.VISIBLE);
                holder.tvReplyImageAuth.setText(content);
                if (holder.tvReplyContent.getVisibility() == View.GONE) {
                    holder.tvReplyImageAuth.setVisibility(View.VISIBLE);
                } else {
                    holder.tvReplyImageAuth.setVisibility(View.GONE);
                }
                final List<TopicImage> images = refImages;
                holder.ivReplyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        showTopicImages(images, 0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.rlReplyImage.setVisibility(View.GONE);
                holder.tvReplyImageAuth.setVisibility(View.GONE);
            }

            // When both the text and the thumbnail ended up hidden, "：[附件]" is shown after the
            // author, which may be empty. An unknown type always lands here.
            if (holder.tvReplyContent.getVisibility() == View.GONE && holder.rlReplyImage.getVisibility() == View.GONE) {//如果呈现空(没有内容)
                if (refCreater == null) {
                    refCreater = "";
                }
                bindHighlightedText(refCreater, prefix + "[附件]", holder, false);
            }
        }
        // Made visible unconditionally, which undoes the hiding done by bindSpecialCourse or
        // bindTopicReply on a recycled row.
        holder.rlReply.setVisibility(View.VISIBLE);
    }

    /**
     * Concatenates creater and content, paints the creater part blue and the rest gray, and
     * optionally adds the search highlight before smiley substitution. creater must be non-null,
     * because its length sets the span boundary; the callers pass non-null names.
     */
    public final void bindHighlightedText(String creater, String content, ViewHolder holder,
                                     boolean needHighlightKeyword) {
        String replyStr = creater + content;
        SpannableString replyContent = new SpannableString(replyStr);
        replyContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                creater.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), creater.length(),
                replyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (needHighlightKeyword) {
            SpannableString highlightStr = StringUtils3.highlightKeyword(replyContent, searchContent, Color.parseColor("#FFFF0000"));
            replyContent = highlightStr;
        }
        Spannable replyConSpan = SmileUtils.getSmiledText(context, replyContent);
        holder.tvReplyContent.setText(replyConSpan);
        holder.tvReplyContent.setVisibility(View.VISIBLE);
    }

    /**
     * Only rows bound after this call pick up the new keyword. Rows already on screen keep their
     * spans until they are rebound.
     */
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * Fills the quoted area of a type 5 row from the course record. The title goes in
     * tvReplyContent with smileys and no keyword highlight, the author goes in tvGroup, and the
     * cover goes in the thumbnail. A missing course record hides the whole area and returns.
     */
    public final void bindSpecialCourse(ViewHolder holder, final ReplyMe item) {
        SubjectReplyMe subjectReplyMe = item.getSpecial();
        if (subjectReplyMe == null) {
            holder.rlReply.setVisibility(View.GONE);
            return;
        }
        // Cleared first so a row without a cover never keeps a tap handler from an earlier bind.
        holder.ivReplyImage.setOnClickListener(null);
        String title = subjectReplyMe.getCourseName();
        String author = subjectReplyMe.getAuthor();
        final String cover = subjectReplyMe.getCover();
        if (StringUtils3.isBlank(title)) {
            holder.tvReplyContent.setVisibility(View.GONE);
        } else {
            Spannable replyConSpan = SmileUtils.getSmiledText(context, title);
            holder.tvReplyContent.setText(replyConSpan);
            holder.tvReplyContent.setVisibility(View.VISIBLE);
        }
        // bindSourceInfo is skipped for type 5, so a recycled row's source-link listener is
        // removed here before tvGroup shows the author.
        holder.tvGroup.setOnClickListener(null);
        if (StringUtils3.isEmpty(author)) {
            holder.tvGroup.setVisibility(View.GONE);
        } else {
            holder.tvGroup.setText(author);
            holder.tvGroup.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(cover)) {
            holder.ivReplyImage.setImageResource(R.drawable.bg_img_default);
            holder.tvReplyImageAuth.setVisibility(View.GONE);
        } else {
            ImageLoader2.loadImage(context, cover, holder.ivReplyImage, R.drawable.bg_img_default);
            holder.tvReplyImageAuth.setVisibility(View.GONE);
            // A tap wraps the cover URL in a one-element image list and opens the viewer at index
            // 0.
            holder.ivReplyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    List<TopicImage> topicImages = new ArrayList<TopicImage>();
                    TopicImage image = new TopicImage();
                    image.setImgUrl(cover);
                    topicImages.add(image);
                    showTopicImages(topicImages, 0);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // The thumbnail area is shown even with no cover, displaying the default drawable. The
        // "author's image" caption is always hidden for courses.
        holder.rlReplyImage.setVisibility(View.VISIBLE);
        holder.ivReplyImage.setVisibility(View.VISIBLE);
        holder.rlReply.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the main content area of a type 4 row from its topic. It then shows the "from circle"
     * line below and hides the quoted-reply area. A topic with a non-blank author shows title and
     * content separately with link colouring. Otherwise the title, or the content as fallback, is
     * composed as "author：title" with keyword highlighting.
     */
    public final void bindTopicReply(ViewHolder holder, final ReplyMe item) {
        String title = "", content = "";
        List<TopicImage> contentImages = null;

        Topic4ReplyMe topic = item.getTopic();
        String author = "";
        String prefix = "：";
        if (topic != null) {
            author = topic.getName();
            content = topic.getContent();
            contentImages = topic.getContent_imgs();
            title = topic.gettTitle();
        }

        if (StringUtils3.isBlank(author)) {
            contentImages = item.getTopic().getContent_imgs();
            title = item.getTopic().gettTitle();
            if (StringUtils3.isEmpty(title)) {
                title = item.getTopic().getContent();
            }
            author = item.getTopic().getName();
            if (StringUtils3.isBlank(title)) {
                holder.tvAtContent.setVisibility(View.GONE);
            } else {
                // Two lines with images and three without, the same rule as in bindReplyContent.
                if (contentImages != null && !contentImages.isEmpty()) {
                    holder.tvAtContent.setMaxLines(2);
                } else {
                    holder.tvAtContent.setMaxLines(3);
                }
                if (author == null) {
                    author = "";
                }
                String realPrefix = author + prefix + title;
                SpannableString content1 = new SpannableString(realPrefix);
                content1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), author.length(),
                        realPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString highlightStr = StringUtils3.highlightKeyword(content1, searchContent, Color.parseColor("#FFFF0000"));
                Spannable replyConSpan = SmileUtils.getSmiledText(context, highlightStr);
                holder.tvAtContent.setText(replyConSpan);
                holder.tvAtContent.setVisibility(View.VISIBLE);
            }
            bindImages(holder, contentImages);
            // Reached only when the title was blank and there are no images. Type 4 then shows
            // "author:" plus the raw topic title, with an ASCII colon, and no keyword highlight.
            if (holder.tvAtContent.getVisibility() == View.GONE && holder.rlAtImage.getVisibility() == View.GONE) {//如果呈现空
                String fallbackAuthor;
                String fallbackText = null;
                if (item.getReplyType() == 4) {
                    fallbackAuthor = item.getTopic().getName() == null ? "" : item.getTopic().getName();
                    fallbackText = fallbackAuthor + ":" + item.getTopic().gettTitle();
                } else {
                    fallbackAuthor = null;
                }
                SpannableString content1 = new SpannableString(fallbackText);
                content1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0,
                        fallbackAuthor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), fallbackAuthor.length(),
                        fallbackText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable replyConSpan = SmileUtils.getSmiledText(context, content1);
                holder.tvAtContent.setText(replyConSpan);
                holder.tvAtContent.setVisibility(View.VISIBLE);
            }
        } else {
            if (StringUtils3.isEmpty(content)) {
                holder.tvAtContent.setVisibility(View.GONE);
            } else {
                bindLinkedText(content, holder.tvAtContent);
                holder.tvAtContent.setVisibility(View.VISIBLE);
                // The line cap here depends on topic.getContent_imgs(), the same list later passed
                // to bindImages.
                if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                    holder.tvAtContent.setMaxLines(2);
                } else {
                    holder.tvAtContent.setMaxLines(3);
                }
            }
            // The title goes in its own view through the same link colouring as the content.
            if (!StringUtils3.isEmpty(title)) {
                holder.tvAtTitle.setVisibility(View.VISIBLE);
                bindLinkedText(title, holder.tvAtTitle);
            } else {
                holder.tvAtTitle.setVisibility(View.GONE);
            }
            bindImages(holder, contentImages);
        }

        // 显示来源
        holder.tvAtFrom.setVisibility(View.VISIBLE);
        // The gray span covers the first three characters, the fixed prefix and its space, and the
        // blue span covers the circle name after it. A tap opens that circle by id.
        String organization = item.getCircle().getcName();
        SpannableString sourceOrg = new SpannableString("来自 " + organization);
        sourceOrg.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0,
                3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sourceOrg.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3,
                sourceOrg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvAtFrom.setText(sourceOrg);
        holder.tvAtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                GroupUtils.openGroupById(getContext(), item.getCircle().getcId() + "", null, item.getCircle().getcName());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Type 4 rows never show the quoted-reply area. getView still attaches its click handler
        // to the hidden view.
        holder.rlReply.setVisibility(View.GONE);
    }

    /**
     * Static accessors give code holding an adapter reference its context, profile opener,
     * listener and image viewer. getAdapterContext is used by bindSourceInfo's tap handler.
     */
    public static Context getAdapterContext(ReplyMeAdapter adapter) {
        return adapter.context;
    }

    public static void openUser(ReplyMeAdapter adapter, int uid) {
        adapter.openUserSpace(uid);
    }

    public static OnReplyItemClickListener getItemClickListener(ReplyMeAdapter adapter) {
        return adapter.itemClickListener;
    }

    public static void showTopicImagesFrom(ReplyMeAdapter adapter, List<TopicImage> imageList, int index) {
        adapter.showTopicImages(imageList, index);
    }

    /**
     * A null or empty list does nothing. Otherwise every image in the given list gets a fresh
     * PreviewConfig with edit and showOpt set to 1, changing the bound model objects themselves,
     * before the viewer opens at index. The index is not range-checked here.
     */
    public final void showTopicImages(List<TopicImage> imageList, int index) {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        for (TopicImage image: imageList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            image.setConfig(config);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, imageList, index, false);
    }
}
