/*
 * Turns a list of Topic objects into list rows, inflating one layout per row and caching its child
 * views in a TopicHolder kept as the row's tag. getView handles view reuse and the choice-mode
 * dividers. It then calls bindHeader, which runs a fixed sequence of helpers that fill the author,
 * text, images, attachments, last reply, action bar, selection checkbox and labels. Taps and
 * long-presses go out through an OperateCallbacks implementation; most listeners call it without a
 * null check, and bindCheckBox queries it while binding. The adapter-wide choiceModel and
 * recycleType flags change how every row is bound, and they take effect when rows are next bound.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import app.format.CountFormatter;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * topic根列表适配器
 */
public class UsersTopicRootTabAdapter extends BaseAdapter {
    /**
     * Used to inflate views, load images and strings, and passed on when opening a folder or
     * forwarding a topic.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Receives every row event and is also queried during binding by bindCheckBox, so it must be
     * set before the first row with a topic is bound.
     */
    public OperateCallbacks operateCallbacks;
    public PersonGroupDataManager contactManager;

    /**
     * Only collected and handed back through getFooterViews; getCount does not include these
     * views, so this adapter never renders them itself.
     */
    public List<View> footerViews = new ArrayList<>();
    /**
     * The constructor replaces this with the caller's list reference, so later changes the caller
     * makes to that list show up on the next bind.
     */
    public List<Topic> topics = new ArrayList<>();
    /**
     * Stored and returned as-is; the checked state shown in rows comes from
     * operateCallbacks.isTopicSelected, not from this list.
     */
    public ArrayList<Topic> selectedTopics = new ArrayList<Topic>();

    /**
     * Adapter-wide mode: 2 or 3 hides the count view and may show a delete reason, 0 or 1 allows
     * the folder label, and the value is also passed to each row's image layout.
     */
    public int recycleType;
    /**
     * When true, row and share taps toggle the row checkbox instead of opening or sharing, and the
     * checkbox and divider container are shown.
     */
    public boolean choiceModel;

    /**
     * A null list is accepted; getCount then reports zero rows.
     */
    public UsersTopicRootTabAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.topics = topics;

        contactManager = PersonGroupDataManager.getInstance(context);
    }

    public void setSelectedTopics(ArrayList<Topic> mSelectTopics) {
        selectedTopics = mSelectTopics;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view rather than an exception.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        // Does not check bounds, so a position past the list size throws from List.get.
        return topics == null ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when topics are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        // Rows without a Topic are not bound and the passed convertView is returned untouched.
        if (item == null || !(item instanceof Topic)) {
            return convertView;
        }
        // The holder is created only once per inflated view and stored as its tag, so recycled
        // views reuse the cached findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_root_topic, null);
            TopicHolder holder = new TopicHolder(convertView);

            convertView.setTag(holder);
        }

        // The tag is always a TopicHolder because only this method and bindLastReply set it, both
        // with the same holder; the next line casts the root to TopicRootItemView, so the layout's
        // root must be that type.
        final TopicHolder holder = (TopicHolder) convertView.getTag();
        ((TopicRootItemView) convertView).setChoiceModel(choiceModel);
        final Topic topic = (Topic) item;
        // In choice mode the divider container is shown and the bottom divider hidden; otherwise
        // the reverse. The plain divider is hidden in both modes.
        if (isChoiceModel()) {
            holder.deliverContainer.setVisibility(View.VISIBLE);
            holder.deliverView.setVisibility(View.GONE);
            holder.bottomDeliverView.setVisibility(View.GONE);
        } else {
            holder.deliverView.setVisibility(View.GONE);
            holder.deliverContainer.setVisibility(View.GONE);
            holder.bottomDeliverView.setVisibility(View.VISIBLE);
        }

        // Listeners below are created fresh on every bind so that they capture this topic rather
        // than the one a recycled view showed before.
        bindHeader(holder, topic);

        // In choice mode a tap sets the checkbox to the opposite of the callback's selected state;
        // that change fires the listener attached in bindCheckBox, which reports
        // onTopicCheckChanged.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChoiceModel()) {
                    boolean isChecked = UsersTopicRootTabAdapter.this.operateCallbacks.isTopicSelected(topic);
                    holder.selectorCheckBox.setChecked(!isChecked);
                } else {
                    UsersTopicRootTabAdapter.this.operateCallbacks.onItemClick(topic, false, v);
                }
            }
        });
        // Returns the callback's result so the host decides whether the long-press is consumed;
        // the row cover goes in the eventView slot and attachmentCover in the coverView slot.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return UsersTopicRootTabAdapter.this.operateCallbacks.onTopicLongClick(
                        holder.itemView,
                        holder.coverView,
                        holder.attachmentCover,
                        topic);
            }
        });

        holder.imagesLayout.setType(recycleType);
        // A long-press on any image or video item reports the whole topic, just like a long-press
        // on the row.
        holder.imagesLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick(Attachment attachment, View view) {
                return UsersTopicRootTabAdapter.this.operateCallbacks.onTopicLongClick(
                            holder.itemView,
                            holder.coverView,
                            holder.attachmentCover,
                            topic);
            }
        });

        return convertView;
    }

    /**
     * Binding runs in a set order: avatar and author, hidden extras, text, media, attachments,
     * last reply, actions, checkbox and labels, then the parts that depend on recycleType.
     */
    public final void bindHeader(final TopicHolder holder, final Topic topic) {
        // Resets both covers so that a background left on a recycled row does not carry over.
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);
        // Requests a 120-pixel square version of the creator's photo and shows the default head
        // portrait until it loads.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(topic.getPhoto(), 120), holder.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        // Both the avatar and the author name report the creator's puid.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateCallbacks.onUserClicked(topic.getCreate_puid());
            }
        });
        holder.authorView.setText(topic.getCreaterName());
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateCallbacks.onUserClicked(topic.getCreate_puid());
            }
        });

        hideUserFlower(holder, topic);
        hideAttentionButton(holder, topic);

        bindUnreadTag(holder.unreadTagView, topic);

        holder.unitView.setText(topic.getCreaterFacility());
        holder.unitView.setVisibility(View.GONE);

        bindTextContent(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);

        bindLastReply(holder, topic);

        bindActions(holder, topic);

        bindCheckBox(holder.selectorCheckBox, topic);

        bindLabels(holder, topic);

        // For types 2 and 3 the reason view appears only when the topic has a non-empty reason;
        // every other type hides it.
        if (2 == recycleType || 3 == recycleType) {
            holder.count.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(topic.getReason())) {
                holder.deleteReasonView.setVisibility(View.VISIBLE);
                holder.deleteReasonView.setText(topic.getReason() + "");
            } else {
                holder.deleteReasonView.setVisibility(View.GONE);
            }
        } else {
            holder.deleteReasonView.setVisibility(View.GONE);
        }

        // The folder label needs all three: type 0 or 1, a folder UUID and a folder name; the name
        // is shortened by abbreviateName.
        if ((0 == recycleType || 1 == recycleType) && !TextUtils.isEmpty(topic.getFolderUUID())) {
            if (!TextUtils.isEmpty(topic.getFolderName())) {
                holder.folderView.setVisibility(View.VISIBLE);
                holder.folderView.setText(abbreviateName(topic.getFolderName()));
            } else {
                holder.folderView.setVisibility(View.GONE);
            }
        } else {
            holder.folderView.setVisibility(View.GONE);
        }
        // Attached even when the label is hidden; the null check keeps a tap from failing when no
        // callbacks are set.
        holder.folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateCallbacks != null)
                    operateCallbacks.onFolderClicked(topic);
            }
        });
    }

    /**
     * 文件夹名称缩写
     */
    public final String abbreviateName(String folder) {
        // Null or blank names are returned unchanged. Only names longer than 10 characters are
        // cut: "ABCDEFGHIJKLM" (13) becomes "ABCDEFGHIJ...", while a name of exactly 10 characters
        // stays as it is.
        if (!StringUtils3.isBlank(folder)) {// 如果超过一定数字，缩写
            if (folder.length() > 10) {
                folder = folder.substring(0, 10).concat("...");
            }
        }
        return folder;
    }

    public final void bindLabels(final TopicHolder holder, final Topic topic) {
        // A null topic returns without touching the container, so it keeps the visibility from the
        // previous bind.
        if (topic == null) return;

        // The list is raw. Elements that are not TopicTagsInfo still get a tab view, but its name
        // stays as the layout default.
        final List tabs = topic.getLabel();
        if (tabs == null || tabs.isEmpty()) {
            holder.tabsContainer.setVisibility(View.GONE);
            return;
        }

        holder.tabsContainer.setVisibility(View.VISIBLE);

        // A new TagAdapter is built on every bind and each tab view is inflated fresh, so tab
        // views are not reused between rows.
        final TagAdapter tagAdapter = new TagAdapter<Object>(tabs) {
            @Override
            public View getView(final FlowLayout parent, int position, final Object labelObj) {
                View tabView = LayoutInflater.from(context).inflate(R.layout.layout_topic_list_tabs, null);
                TextView tvTabName = (TextView) tabView.findViewById(R.id.tv_tab_name);
                if (labelObj instanceof TopicTagsInfo) {
                    // Concatenating "" turns a null name into the text "null".
                    tvTabName.setText(((TopicTagsInfo) labelObj).getName() + "");
                }

                return tabView;
            }
        };

        holder.tagsLayout.setAdapter(tagAdapter);
    }

    /**
     * Only stores the flag; visible rows change once they are bound again.
     */
    public void setChoiceModel2(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public boolean isChoiceModel() {
        return this.choiceModel;
    }

    public final void forwardTopic(Topic topic) {
        // Wraps the topic as source type 1 and starts the single-item forward flow.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ForwardAttachmentFactory.startForwardSingle(context, sourceData);
    }

    /**
     * 根据标题、内容、图片和附件计算内容类型
     */
    public final int computeContentType(Topic topic) {
        // Returns 0, 1 or 2. Type 1 needs both a title and content; for example, a title of "Hi"
        // with empty content and no media matches no branch and stays 0, while the same topic with
        // one image is 2.
        int type = 0;
        if (topic != null) {
            // Null lists are swapped for empty ones so the isEmpty checks below cannot throw.
            List<Attachment> attachments = topic.getAttachment() == null ? new ArrayList<Attachment>() : topic.getAttachment();
            List<TopicImage> images = topic.getContent_imgs() == null ? new ArrayList<TopicImage>() : topic.getContent_imgs();
            if (TextUtils.isEmpty(topic.getTitle()) && TextUtils.isEmpty(topic.getContent()) && attachments.isEmpty() && images.isEmpty()) {
                // 全空
                type = 0;
            } else if (!TextUtils.isEmpty(topic.getTitle()) && !TextUtils.isEmpty(topic.getContent()) && attachments.isEmpty() && images.isEmpty()) {
                // 没有图片、附件，有Title\Content
                type = 1;
            } else if (!attachments.isEmpty() || !images.isEmpty()) {
                // 有图片、附件
                type = 2;
            }
        }
        return type;
    }

    /**
     * 添加是否为活动标识
     */
    public final void bindTextContent(TopicHolder holder, Topic topic) {
        if (topic == null || holder == null) {
            return;
        }
        int type = computeContentType(topic);//计算有没有附件，图片，title/content

        // Maps the content type to line limits: type 0 gives 3 and 3, type 1 gives content 5 and
        // title 3, type 2 gives content 3 and title 2.
        if (type == 0) {
            holder.contentView.setMaxLines(3);
            holder.titleView.setMaxLines(3);
        } else if (type == 1) {
            holder.contentView.setMaxLines(5);
            holder.titleView.setMaxLines(3);
        } else if (type == 2) {
            holder.contentView.setMaxLines(3);
            holder.titleView.setMaxLines(2);
        } else {
            holder.contentView.setMaxLines(4);
            holder.titleView.setMaxLines(4);
        }

        String content = "";
        String title = "";
        // The view shows the trimmed text, but the untrimmed string is kept for the folder prefix
        // and final text below.
        if (!TextUtils.isEmpty(topic.getContent())) {
            content = topic.getContent();
            holder.contentView.setText(content.trim());
        } else {
            holder.contentView.setText("");
        }

        // After blank lines are stripped, a title of only spaces counts as blank and leaves title
        // empty, which hides the title container.
        String titletmp = stripBlankLines(topic.getTitle());
        if (!StringUtils3.isBlank(titletmp)) {
            title = titletmp;
        }
        holder.titleView.setText(title);

        // Active topics hide the title and the text containers whatever they contain.
        if (StringUtils3.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleContainer.setVisibility(View.GONE);
        } else {
            holder.titleContainer.setVisibility(View.VISIBLE);
        }

        PrefixItem prefixItem = null;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is used. A type-1 prefix with a folder puts the folder name in
        // front of the content, so folder "Docs" and content "hello" become "Docshello", and the
        // name is later made clickable.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1) {
                if (prefixItem.getPrefixFolder() != null) {
                    prefixFolder = prefixItem.getPrefixFolder();
                    content = prefixFolder.folderName + content;
                }
            }
        }

        // Visibility is checked after the folder prefix is added, so a folder name alone keeps the
        // text container visible.
        if (StringUtils3.isEmpty(content) || topic.isActiveTopic()) {
            holder.textContainer.setVisibility(View.GONE);
        } else {
            holder.textContainer.setVisibility(View.VISIBLE);
        }

        int lines = 0;// title实际占用的行数
        // Measures the title with no width limit and divides its height by the pixel size of 18sp,
        // truncating; for example, 170px over 54px gives 3 lines.
        if (holder.titleContainer.getVisibility() == View.VISIBLE) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleView.measure(w, h);
            int height = holder.titleView.getMeasuredHeight();
            lines = (int) (height / DimensionUtils.spToPx(context, 18));
        }
        // 文件夹类型优先一、二级标题，如果一、二级标题总行数过多，默认不显示文件夹类型
        if (lines >= 4) {
            // A title of four or more measured lines hides the text block, which also hides the
            // folder link inside it.
            holder.textContainer.setVisibility(View.GONE);
        }
        // 精选话题添加标签
        holder.titleTagView.setVisibility(View.GONE);
        holder.contentTagView.setVisibility(View.GONE);
        // For a featured topic (choice 1) the tag goes on the title when the title shows. If both
        // blocks are hidden, the title container is forced visible to hold the tag, even with an
        // empty title. Otherwise the tag goes on the content. Six leading spaces are added to
        // whichever text gets the tag.
        if (topic.getChoice() == 1) {
            if (holder.titleContainer.getVisibility() == View.VISIBLE) {
                holder.titleTagView.setVisibility(View.VISIBLE);
                holder.contentTagView.setVisibility(View.GONE);
                title = "      " + title;
                holder.titleContainer.setVisibility(View.VISIBLE);
            } else if (holder.titleContainer.getVisibility() == View.GONE && holder.textContainer.getVisibility() == View.GONE) {
                holder.titleTagView.setVisibility(View.VISIBLE);
                holder.contentTagView.setVisibility(View.GONE);
                title = "      " + title;
                holder.titleContainer.setVisibility(View.VISIBLE);
            } else if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.contentTagView.setVisibility(View.VISIBLE);
                content = "      " + content;
            }
        }

        // Only the content gets the folder span; prefixFolder may be null, which leads to plain
        // text.
        setContentWithFolderLink(title, holder.titleView, null);
        setContentWithFolderLink(content, holder.contentView, prefixFolder);
    }

    /**
     * 去掉空行
     */
    public final String stripBlankLines(String title) {
        // Titles without a newline come back unchanged. "\nA\n\nB\n" splits to "", "A", "", "B",
        // builds "\nA\nB" and returns "A\nB". Lines of only spaces are kept because isEmpty checks
        // length only.
        if (TextUtils.isEmpty(title)) return "";
        String result = "";
        if (title.contains("\n")) {
            String[] lines = title.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (!TextUtils.isEmpty(lines[i])) {
                    result += "\n" + lines[i];
                }
            }
            if (!TextUtils.isEmpty(result)) {
                title = result.substring(1, result.length());

            } else {
                title = result;
            }
        }
        return title;
    }

    /**
     * 设置带有文件夹链接的内容
     */
    public final void setContentWithFolderLink(String content, TextView contentView, final PrefixItem.PrefixFolder prefixFolder) {
        // Null or empty input becomes "" so the string calls below do not throw.
        if (StringUtils3.isEmpty(content))
            content = "";
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {// 拼接的文件夹不为空
                // If the folder name is not found, the method returns without setting any text, so
                // the view keeps its earlier text.
                int start = content.indexOf(prefixFolder.folderName);
                if (start < 0) {
                    return;
                }
                SpannableString ss = new SpannableString(content);
                //点击事件对象
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The folder id is cast to int, and the group class item is fetched from
                        // the callbacks at click time, not at bind time.
                        GroupUtils.openTopicFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName,
                                operateCallbacks.getGroupClassItem());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); //去掉下划线
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };
                // The span covers only the folder name: for "      Docshello" it starts at 6 and
                // ends at 10. LinkMovementMethod is needed for the ClickableSpan to get taps.
                ss.setSpan(clickableSpan, start, start + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置点击事件
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(ss);
            } else {
                // Without a folder link only trailing whitespace is removed, so "hi \n" shows as
                // "hi".
                contentView.setText(content.replaceAll("\\s+$", ""));
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the view with whatever text it already
            // had.
            e.printStackTrace();
        }
    }

    public final void bindImages(final TopicHolder holder, final Topic topic) {
        // Images take priority and are shown together with any type-29 attachments. With no
        // images, the media layout appears only if at least one attachment is type 29.
        List<TopicImage> images = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        int displayAttachmentStartIndex = getFirstDisplayableAttachmentIndex(attachments);
        ArrayList<Attachment> audioAttachments = getAudioAttachments(attachments);
        if (images != null && !images.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            int imgLength = images.size();
            if (audioAttachments != null && !audioAttachments.isEmpty()) {
                holder.imagesLayout.setItems(images, audioAttachments);
            } else {
                holder.imagesLayout.setItems(images, null);
            }
        } else if (attachments != null && !attachments.isEmpty()) {
            if (audioAttachments != null && !audioAttachments.isEmpty()) {
                holder.imagesLayout.setItems(null, audioAttachments);
                holder.imageContainer.setVisibility(View.VISIBLE);
                holder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageContainer.setVisibility(View.GONE);
            holder.imagesLayout.setVisibility(View.GONE);
        }

    }

    public final ArrayList<Attachment> getAudioAttachments(List<Attachment> attachments) {
        // Returns null for a null or empty input; otherwise it returns a possibly empty list of
        // the type-29 attachments in their original order.
        if (attachments == null || attachments.isEmpty()) return null;
        ArrayList<Attachment> list = new ArrayList<>();

        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment.getAttachmentType() == 29)
                list.add(attachment);
        }
        return list;
    }

    public final void bindAttachments(final TopicHolder holder, final Topic topic) {
        List<Attachment> attachments = topic.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
            return;
        }

        // Without callbacks the long-press is reported as not handled; with them, it is always
        // consumed.
        holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean fromAttachmentdialog, AttachmentView att) {
                if (operateCallbacks == null) {
                    return false;
                }

                operateCallbacks.onAttachmentLongClick(holder.attachmentLayout, holder.attachmentCover, topic, att.getAttachment());
                return true;
            }
        });
        // The layout is shown from the first displayable index; -1 hides it.
        int displayAttachmentStartIndex = getFirstDisplayableAttachmentIndex(attachments);
        if (displayAttachmentStartIndex != -1) {
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            holder.attachmentLayout.setAttachmentList(attachments, displayAttachmentStartIndex);
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }

        // Runs over the layout's views even when it is hidden; for clickable topics each view's
        // operation callback is cleared.
        for (int i = 0; i < holder.attachmentLayout.getAttachmentListSize(); i++) {
            AttachmentView att = holder.attachmentLayout.getAttachmentView(i);
            if (att != null && topic.isClickable()) {
                att.setOperationCallback(null);
            }
        }
    }

    public final int getFirstDisplayableAttachmentIndex(List<Attachment> attachments) {
        // Returns the index of the first attachment that is not type 29. If every attachment is
        // type 29, it returns 6 when there are more than six and -1 otherwise. For example, types
        // 29, 29, 5 give 2; eight type-29 items give 6; three give -1.
        int index = -1;
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment att = attachments.get(i);
                if (att.getAttachmentType() != 29) {
                    index = i;
                    break;
                }
            }
            if (index == -1 && attachments.size() > 6) {
                index = 6;
            }
        }
        return index;
    }

    public final void bindLastReply(TopicHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        // A reply with uid 0 counts as no reply.
        if (lastReply == null || lastReply.getUid() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            // The name falls back to the nick, then to "", and a full-width colon is always
            // appended.
            String replier = lastReply.getName();
            if (StringUtils3.isEmpty(replier)) {
                replier = lastReply.getNick();
            }
            if (replier == null) {
                replier = "";
            }
            replier = replier + "：";
            holder.replierView.setText(replier);
            holder.replierView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateCallbacks.onUserClicked(lastReply.getPuid() + "");
                }
            });

            String reply = !TextUtils.isEmpty(lastReply.getContent()) ? lastReply.getContent() : "";
            // Emoji markup is rendered when it gives a non-blank result; otherwise the plain reply
            // text is shown.
            Spannable span = SmileUtils.getSmiledText(context, reply, true);
            if (span != null && !StringUtils3.isBlank(span + "")) {
                holder.replyTextView.setText(span);
            } else {
                holder.replyTextView.setText(reply);
            }
            // Sets the same holder that getView stored, so the cast in getView still holds.
            holder.rootView.setTag(holder);
            holder.replyTextView.setTag(holder);
            // A tap on the reply text opens the topic content with isTooLong false; a tap
            // elsewhere in the reply block calls onReplyClicked instead.
            holder.replyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateCallbacks.onTopicContentClick(topic, false);
                }
            });

            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operateCallbacks.onReplyClicked(topic);
                }
            });
            holder.replyLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindActions(final TopicHolder holder, final Topic topic) {

        long createTime = topic.getCreate_time();
        // A zero or negative create time hides the time instead of formatting it.
        if (createTime > 0) {
            holder.publishTimeView.setText(TimeUtils.formatPostTime(createTime));
            holder.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeView.setVisibility(View.GONE);
        }

        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like a row tap, the share button only toggles the checkbox while in choice mode.
                if (isChoiceModel()) {
                    boolean isChecked = UsersTopicRootTabAdapter.this.operateCallbacks.isTopicSelected(topic);
                    holder.selectorCheckBox.setChecked(!isChecked);
                } else {
                    operateCallbacks.onShareClicked(topic);
                }
            }
        });

        holder.shareView.setText(R.string.topic_share);

        holder.praiseView.setText(R.string.topic_like);
        holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);

        // A count of zero or less shows the "like" label instead of a number.
        if (topic.getPraise_count() <= 0) {
            holder.praiseView.setText(R.string.topic_like);
        } else {
            holder.praiseView.setText(CountFormatter.formatCount(topic.getPraise_count()));
        }

        // Only isPraise 0 shows the unliked icon; any other value shows the liked one.
        if (topic.getIsPraise() == 0) {
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateCallbacks.onPraiseClicked(topic);
            }
        });

        holder.replyView.setText(context.getString(R.string.topic_review));
        holder.replyButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateCallbacks.onCommentClicked(topic);
            }
        });
    }

    public final void hideAttentionButton(final TopicHolder holder, final Topic topic) {
        // Hidden on every bind; the topic is not consulted.
        holder.attentionButton.setVisibility(View.GONE);
    }

    /**
     * 隐藏用户花朵数
     */
    public final void hideUserFlower(final TopicHolder holder, final Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
    }

    public final void bindUnreadTag(ImageView unreadTagView, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            unreadTagView.setVisibility(View.GONE);
        } else {
            unreadTagView.setVisibility(View.GONE);
        }
    }

    public final void bindCheckBox(final CheckBox checkBox, final Topic topic) {
        // The listener is removed first so that restoring the checked state below does not report
        // onTopicCheckChanged for a bind.
        checkBox.setOnCheckedChangeListener(null);
        if (isChoiceModel()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // A marked topic always shows as checked; only unmarked topics take their state from
        // isTopicSelected.
        if (topic != null ? operateCallbacks.isTopicMarked(topic) : false) {
            checkBox.setChecked(true);
        } else {
            boolean isChecked = topic != null ? operateCallbacks.isTopicSelected(topic) : false;
            checkBox.setChecked(isChecked);
        }

        // The enabled state is not set here; a disabled checkbox gets the disabled drawable and no
        // listener, so toggling it reports nothing.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (operateCallbacks != null)
                        operateCallbacks.onTopicCheckChanged(topic, isChecked);
                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    public void setOperateCallbacks(OperateCallbacks operateCallbacks) {
        this.operateCallbacks = operateCallbacks;
    }

    public void setRecycleType(int recycleType) {
        this.recycleType = recycleType;
    }

    /**
     * Returns the adapter's own list reference, so callers see and change the same list.
     */
    public ArrayList<Topic> getSelectedTopics() {
        return selectedTopics;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the views; its itemView is the same view as
     * rootView.
     */
    public static class TopicHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView avatarView;
        public TextView authorView;
        public StatisUserDataView flowerView;
        public Button attentionButton;
        public TextView unitView;
        public FrameLayout shareContainer;
        public FrameLayout praiseContainer;
        public FrameLayout replyButtonContainer;
        public TextView folderView;

        public View deliverView;
        public View bottomDeliverView;

        public View titleContainer;
        public View textContainer;
        public TextView titleView;// 一级标题，二级标题
        public TextView contentView;
        public TextView titleTagView;//活动/精选 标签
        public TextView contentTagView;
        public View contentCover;
        public View attachmentCover;

        public View imageContainer;
        public DynamicItemImageAndVideoLayout imagesLayout;

        public AttachmentViewLayout attachmentLayout;
        public ImageView unreadTagView;

        public View replyLayout;
        public TextView replierView, replyTextView;

        public TextView publishTimeView;
        public TextView shareView;
        public TextView praiseView;
        public TextView replyView;
        public View deliverContainer;
        public View coverView;
        public CheckBox selectorCheckBox;


        public View count;
        public TextView deleteReasonView;

        public View tabsContainer;
        public TagFlowLayout tagsLayout;

        /**
         * Each field comes from a findViewById on the row, which gives null for any id the layout
         * does not contain.
         */
        public TopicHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            avatarView = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
            authorView = (TextView) rootView.findViewById(R.id.tv_author);
            flowerView = (StatisUserDataView) rootView.findViewById(R.id.flower);
            attentionButton = (Button) rootView.findViewById(R.id.btn_attention);
            unitView = (TextView) rootView.findViewById(R.id.tv_unit);

            titleContainer = rootView.findViewById(R.id.title);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            titleTagView = (TextView) rootView.findViewById(R.id.tv_title_tag);
            folderView = (TextView) rootView.findViewById(R.id.tv_usersTopicFolderDes);

            textContainer = rootView.findViewById(R.id.text);
            contentView = (TextView) rootView.findViewById(R.id.tv_text);
            contentTagView = (TextView) rootView.findViewById(R.id.tv_text_tag);

            imageContainer = rootView.findViewById(R.id.image);
            imagesLayout = (DynamicItemImageAndVideoLayout) rootView.findViewById(R.id.vg_images);

            attachmentLayout = (AttachmentViewLayout) rootView.findViewById(R.id.attachment);
            replyLayout = rootView.findViewById(R.id.reply);
            replierView = (TextView) rootView.findViewById(R.id.tv_replier);
            replyTextView = (TextView) rootView.findViewById(R.id.tv_reply_text);

            publishTimeView = (TextView) rootView.findViewById(R.id.tv_publish_time);

            shareView = (TextView) rootView.findViewById(R.id.btn_share);
            praiseView = (TextView) rootView.findViewById(R.id.btn_praise);
            replyView = (TextView) rootView.findViewById(R.id.btn_reply);

            contentCover = rootView.findViewById(R.id.content_cover);
            attachmentCover = rootView.findViewById(R.id.attachment_cover);
            unreadTagView = (ImageView) rootView.findViewById(R.id.ivUnreadTag);

            praiseContainer = (FrameLayout) rootView.findViewById(R.id.flPraise);
            shareContainer = (FrameLayout) rootView.findViewById(R.id.flShare);
            replyButtonContainer = (FrameLayout) rootView.findViewById(R.id.flReply);

            deliverView = rootView.findViewById(R.id.dliver);
            bottomDeliverView = rootView.findViewById(R.id.bottom_dliver);
            deliverContainer = rootView.findViewById(R.id.view_deliver);
            coverView = rootView.findViewById(R.id.view_cover);
            selectorCheckBox = (CheckBox) rootView.findViewById(R.id.cb_selector);


            tabsContainer = rootView.findViewById(R.id.ll_tabs_view);
            tagsLayout = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout_tags);//标签

            /*recycle*/
            deleteReasonView = (TextView) rootView.findViewById(R.id.tv_delete_reason);
            count = rootView.findViewById(R.id.count);

        }

    }

    /**
     * Receives the adapter's user actions. isTopicMarked and isTopicSelected are also queried
     * while binding, and getGroupClassItem is read when a folder link is tapped.
     */
    public interface OperateCallbacks {
        void onUserClicked(String puid);

        void onTopicContentClick(Topic topic, boolean isTooLong);

        void onAttachmentLongClick(View itemView, View coverView, Topic topic, Attachment att);

        /**
         * The adapter passes the row's cover view as eventView and attachmentCover as coverView.
         */
        boolean onTopicLongClick(View itemView, View eventView, View coverView, Topic topic);

        void onPraiseClicked(Topic topic);

        void onCommentClicked(Topic topic);

        void onShareClicked(Topic topic);

        void onItemClick(Topic topic, boolean isTooLong, View contentView);

        void onReplyClicked(Topic topic);

        void onMoreClicked(Topic topic);

        boolean isTopicMarked(Topic topic);

        boolean isTopicSelected(Topic topic);

        boolean isSelectionMode();

        CourseGroupClassItem getGroupClassItem();

        boolean isEditable();

        void onTopicCheckChanged(Topic topic, boolean isChecked);

        boolean isSelectionAllowed();

        void onFolderClicked(Topic topic);
    }
}
