/*
 * Renders one hot-group card in a RecyclerView: a group header with avatar, name, topic and member
 * counts and a join icon, plus a preview of one topic with its title, trimmed text, images, first
 * attachment, and reply and praise counts. The constructor runs initViews, so every view field is
 * set before any other method reads it. bind first hides every optional view through resetViews.
 * Then, only when the Resource holds a MainHotGroup, bindHotGroup fills the header and the topic
 * preview. Static helpers format counts and times and collapse blank lines in topic text.
 */
package com.elnoren.mobile.study.home.mainpage2.active.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.HotImageLayout;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 热门话题
 */
public class MainPageHotTopicViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    public View groupContainer;
    @NonNull
    public ImageView groupAvatar;
    @NonNull
    public TextView groupTitle, topicNum, personNum;
    public ImageView joinIcon;

    @NonNull
    public View topicContainer;
    @NonNull
    public TextView topicTitle, topicContent;
    @NonNull
    public HotImageLayout imageContainer;
    @NonNull
    public AttachmentViewLayout attachmentLayout;
    @NonNull
    public RelativeLayout btn1Layout, btn2Layout, btn3Layout;
    @NonNull
    public TextView btn1Text, btn2Text, btn3Text;
    @NonNull
    public ImageView btn3Icon;

    @NonNull
    public View dividerView;

    /**
     * Looks up all child views once, so later binds of a recycled holder only set values on them.
     */
    public MainPageHotTopicViewHolder(@NonNull View itemView) {
        super(itemView);

        initViews();
    }

    public void bind(Resource resource, int position) {
        // Resets first because the holder is reused for other rows, and views shown for an earlier
        // item would otherwise stay visible. If the contents are not a MainHotGroup, nothing is
        // bound and both the group and topic containers stay hidden.
        resetViews();

        Object object = resource.getContents();
        if (object instanceof MainHotGroup) {
            bindHotGroup((MainHotGroup) object, position);
        }
    }

    public final void bindHotGroup(MainHotGroup contents, int position) {

        // Only the first row (position 0) has no divider above it.
        dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        bindGroupInfo(contents);
        bindShowTopic(contents);
    }

    /**
     * Prefers the URL from logo_img over the plain logo string, and returns an empty string
     * instead of null when neither yields one.
     */
    public final String getLogoUrl(MainHotGroup contents) {
        String url = null;
        if (contents.getLogo_img() != null) {
            url = contents.getLogo_img().getImgUrl();
        } else if (contents.getLogo() != null) {
            url = contents.getLogo();
        }
        return url == null ? "" : url;
    }

    public final void initViews() {
        groupContainer = itemView.findViewById(R.id.group_container);
        groupAvatar = itemView.findViewById(R.id.iv_group_avatar);
        groupTitle = itemView.findViewById(R.id.tv_group_title);
        topicNum = itemView.findViewById(R.id.tv_topic_num);
        personNum = itemView.findViewById(R.id.tv_person_num);
        joinIcon = itemView.findViewById(R.id.iv_join);
        topicContainer = itemView.findViewById(R.id.topic_container);
        topicTitle = itemView.findViewById(R.id.tv_title);
        topicContent = itemView.findViewById(R.id.tv_content);
        imageContainer = itemView.findViewById(R.id.image_container);
        attachmentLayout = itemView.findViewById(R.id.view_attachments);
        btn1Layout = itemView.findViewById(R.id.rl_btn1);
        btn1Text = itemView.findViewById(R.id.tv_btn1);
        btn2Layout = itemView.findViewById(R.id.rl_btn2);
        btn2Text = itemView.findViewById(R.id.tv_btn2);
        btn3Layout = itemView.findViewById(R.id.rl_btn3);
        btn3Icon = itemView.findViewById(R.id.iv_btn3);
        btn3Text = itemView.findViewById(R.id.tv_btn3);
        dividerView = itemView.findViewById(R.id.view_divider);
    }

    public final void resetViews() {
        topicTitle.setVisibility(View.GONE);
        topicContent.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        groupContainer.setVisibility(View.GONE);
        topicContainer.setVisibility(View.GONE);
        btn3Icon.setImageResource(R.drawable.dynamic_prise);
        joinIcon.setVisibility(View.GONE);
    }

    public final void bindGroupInfo(MainHotGroup contents) {
        // Sets the default head image right away so a recycled holder does not keep the previous
        // group's avatar while the new one loads.
        groupAvatar.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        ImageLoader2.loadImage(groupAvatar.getContext(),
                ImageUrlUtils.squareUrl(getLogoUrl(contents), 120),
                groupAvatar, com.gartetor.R.drawable.ic_group_head_item);
        groupTitle.setText(contents.getName());
        // formatCount returns an empty string for zero, so a group with 0 topics shows only the
        // label "话题".
        topicNum.setText(formatCount(contents.getTopic_Count()) + "话题");
        personNum.setText(formatCount(contents.getMem_count()) + "人");
        groupContainer.setVisibility(View.VISIBLE);

        // A join state of 1 shows the joined icon and disables the icon. Any other value shows the
        // join icon and leaves it enabled.
        joinIcon.setImageResource(contents.getJoinState() == 1 ? R.drawable.ic_main_hot_group_joined : R.drawable.ic_main_hot_group_join);
        joinIcon.setEnabled(contents.getJoinState() != 1);
        joinIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The topic container is made visible even when the topic is null. In that case its title,
     * content, images and attachment stay hidden, as resetViews left them.
     */
    public final void bindShowTopic(MainHotGroup contents) {
        Topic topic = contents.getShowHotTopic();
        if (topic != null) {
            if (CommonUtils2.isNotBlank(topic.getTitle())) {
                // Line breaks are removed so the title renders as one run of text.
                topicTitle.setText(topic.getTitle().replaceAll("\n", ""));
                topicTitle.setVisibility(View.VISIBLE);
            } else {
                topicTitle.setVisibility(View.GONE);
            }

            String content = trimContent(topic.getContent());
            topicContent.setText(content);
            topicContent.setVisibility(CommonUtils2.isNotBlank(content) ? View.VISIBLE : View.GONE);
            // The title may take 3 lines when there is no content below it, and only 2 when
            // content is shown.
            topicTitle.setMaxLines(topicContent.getVisibility() == View.VISIBLE ? 2 : 3);

            // 图片
            if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                bindImages(topic.getContent_imgs());
            }
            // 附件
            if (topic.getAttachment() != null) {
                bindAttachments(topic.getAttachment());
            }

            // A count of zero or less shows the word label instead of a number. A positive count
            // always formats to a non-empty string.
            btn2Text.setText(topic.getReply_count() > 0 ? formatCount(topic.getReply_count()) : "评论");
            btn3Icon.setImageResource(topic.getIsPraise() == 1 ? R.drawable.dynamic_prised : R.drawable.dynamic_prise);
            btn3Text.setText(topic.getPraise_count() > 0 ? formatCount(topic.getPraise_count()) : "赞");
        }
        topicContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first attachment is shown. An empty list leaves the layout hidden.
     */
    public final void bindAttachments(List<Attachment> attList) {
        if (!attList.isEmpty()) {
            List<Attachment> subList = attList.subList(0, 1);
            attachmentLayout.setAttachmentList(subList);
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindImages(List<TopicImage> topicImageList) {
        List<String> imageList = new ArrayList<>();
        for (TopicImage topicImage : topicImageList) {
            // Collects each image's getLitimg value, in list order, for the image layout.
            imageList.add(topicImage.getLitimg());
        }
        imageContainer.setImages(imageList, "");
        imageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Counts of zero or less become an empty string, and counts below 10000 are shown exactly.
     * Counts above 100000 become "10万+". Counts from 10000 to 100000 are divided by 10000 and
     * rounded half-up to one decimal. For example, 12345 gives 1.2345, which rounds to "1.2万", and
     * 100000 gives "10.0万".
     */
    public static String formatCount(int count) {
        if (count <= 0) return "";
        if (count < 10000) return "" + count;
        else if (count > 100000) return "10万+";
        else {
            double wCount = count / 10000.0;
            // valueOf(count, 4) is count × 10^-4, which divides by 10000 exactly with no
            // floating-point error before rounding.
            BigDecimal bigDecimal = BigDecimal.valueOf(count, 4);
            BigDecimal scale = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            double dValue = scale.doubleValue();
            return dValue + "万";
        }
    }

    /**
     * Formats epoch milliseconds as month-day hour:minute in the default time zone. A zero or
     * negative time gives an empty string.
     */
    public static String formatTime(long time) {
        if (time > 0) {
            return new SimpleDateFormat("MM-dd HH:mm").format(time);
        }
        return "";
    }

    /**
     * Blank input gives an empty string. If anything throws, the original content is returned
     * unchanged.
     */
    public static String trimContent(String content) {
        if (CommonUtils2.isBlank(content)) {
            return "";
        }
        try {
            // Matches a line break followed by one or more lines holding only whitespace, so a run
            // of blank lines collapses to a single line break. For example, "a\n\n\nb" becomes
            // "a\nb".
            Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            // trim then drops leading and trailing whitespace, line breaks included.
            String trimmed = pattern.matcher(content).replaceAll("\n").trim();
            if (StringUtils3.isEmpty(trimmed)) {
                return "";
            }
            if (!StringUtils3.isEmpty(trimmed) && trimmed.charAt(0) == '\n') {
                trimmed = trimmed.substring(1);
            }
            if (!StringUtils3.isEmpty(trimmed) && trimmed.charAt(trimmed.length() - 1) == '\n') {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }
            return trimmed;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }
}
