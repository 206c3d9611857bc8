/*
 * Fills one recommended-topic row of a RecyclerView from a ResourceLog whose resource contents are
 * a RecommendTopic. bindData first returns every optional section to hidden through resetViews,
 * then bindCreator fills the header (avatar, creator name, formatted update time) and bindContent
 * fills title, body, images, attachments and the reply and praise counters, showing each section
 * only when it has data. Holders are recycled, so each bind has to start from the hidden state
 * that resetViews produces; anything not reset there must be set again on every bind. The static
 * formatters turn raw counts, timestamps and body text into display strings and return empty text
 * on missing input.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.recommend.AttViewContainer;
import com.elnoren.mobile.study.home.mainpage2.recommend.MainRecommendImageLayout;
import com.elnoren.mobile.study.home.mainpage2.recommend.HotTagSpan;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainRecordRecommendTopicHolder extends RecyclerView.ViewHolder {
    // 顶部区域
    public View topContainer;
    public ImageView groupAvatar;
    public TextView groupTitle;
    public TextView topicNum;
    public View tagDivider;
    public TextView personNum;
    public ImageView joinIcon;
    public ImageView microStartIcon;
    // 正文区域
    public View contentContainer;
    // 标题
    public TextView titleView;
    // 正文
    public TextView contentView;
    // 图片附件容器：图片
    public MainRecommendImageLayout imageContainer;
    // 附件
    public AttViewContainer attContainer;
    // 按钮
    public View bottomButtons;
    public RelativeLayout btn1Layout;
    public TextView btn1Text;
    public RelativeLayout btn2Layout;
    public TextView btn2Text;
    public RelativeLayout btn3Layout;
    public ImageView btn3Icon;
    public TextView btn3Text;
    // 分割线
    public View divider;

    /**
     * Looks up every child view once, so later binds reuse the cached references instead of
     * searching the tree again.
     */
    public MainRecordRecommendTopicHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    /**
     * Rows whose resource is missing, or whose contents are not a RecommendTopic, end up with
     * every section hidden because resetViews runs before the checks. A resource whose top value
     * is 1 gets the hot tag in its title, and the divider is hidden only above the first row
     * (index 0).
     */
    public void bindData(ResourceLog resourceLog, int index) {
        resetViews();
        if (resourceLog != null && resourceLog.getResource() != null) {
            Resource resource = resourceLog.getResource();
            Object contents = resource.getContents();
            if (contents instanceof RecommendTopic) {
                RecommendTopic recommendTopic = (RecommendTopic) contents;
                boolean isHot = resource.getTop() == 1;
                divider.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                bindCreator(recommendTopic);
                bindContent(recommendTopic, isHot);
            }
        }
    }

    /**
     * Every id must exist in the inflated layout; a missing one leaves its field null and the
     * first bind that touches it throws a NullPointerException.
     */
    public final void initViews() {
        topContainer = itemView.findViewById(R.id.top_container);
        groupAvatar = itemView.findViewById(R.id.iv_group_avatar);
        groupTitle = itemView.findViewById(R.id.tv_group_title);
        topicNum = itemView.findViewById(R.id.tv_topic_num);
        tagDivider = itemView.findViewById(R.id.tag_divider);
        personNum = itemView.findViewById(R.id.tv_person_num);
        joinIcon = itemView.findViewById(R.id.iv_join);
        microStartIcon = itemView.findViewById(R.id.iv_micro_start);

        contentContainer = itemView.findViewById(R.id.content_container);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        imageContainer = itemView.findViewById(R.id.image_container);
        attContainer = itemView.findViewById(R.id.view_att_container);

        bottomButtons = itemView.findViewById(R.id.view_bottom_buttons);
        btn1Layout = itemView.findViewById(R.id.rl_btn1);
        btn1Text = itemView.findViewById(R.id.tv_btn1);
        btn2Layout = itemView.findViewById(R.id.rl_btn2);
        btn2Text = itemView.findViewById(R.id.tv_btn2);
        btn3Layout = itemView.findViewById(R.id.rl_btn3);
        btn3Icon = itemView.findViewById(R.id.iv_btn3);
        btn3Text = itemView.findViewById(R.id.tv_btn3);
        divider = itemView.findViewById(R.id.view_divider);
    }

    /**
     * Restores the hidden baseline and the default praise icon. Text contents and counters are not
     * cleared here, so the bind methods must set them every time.
     */
    public final void resetViews() {
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        attContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        btn3Icon.setImageResource(R.drawable.dynamic_prise);
        joinIcon.setVisibility(View.GONE);
        microStartIcon.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.GONE);
        tagDivider.setVisibility(View.GONE);
    }

    public final void bindCreator(RecommendTopic recommendTopic) {
        // The placeholder is set first so a recycled row starts from the default head image rather
        // than the previous row's avatar, and the same drawable is handed to the loader as its
        // fallback.
        groupAvatar.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        ImageLoader2.loadImage(
                groupAvatar.getContext(),
                ImageUrlUtils.squareUrl(recommendTopic.getCreaterPic(), 120),
                groupAvatar,
                com.gartetor.R.drawable.ic_group_head_item);
        groupTitle.setText(recommendTopic.getCreaterName());
        // The header's count field shows the topic's update time through formatTime, which is
        // empty when the time is zero or negative.
        topicNum.setText(formatTime(recommendTopic.getUpdateTime()));
        personNum.setVisibility(View.GONE);
        topContainer.setVisibility(View.VISIBLE);
        microStartIcon.setVisibility(View.GONE);
    }

    public final void bindContent(RecommendTopic recommendTopic, boolean isHot) {
        if (CommonUtils2.isNotBlank(recommendTopic.getTitle())) {
            // Newlines are removed so the title reads as one line of text before the optional hot
            // tag is prefixed.
            String title = recommendTopic.getTitle().replaceAll("\n", "");
            titleView.setText(isHot ? buildHotTitle(title) : title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        String content = formatContent(recommendTopic.getContent());
        contentView.setText(content);
        contentView.setVisibility(CommonUtils2.isNotBlank(content) ? View.VISIBLE : View.GONE);
        // Must come after the content visibility is set: the title gets 2 lines when body text is
        // shown and 3 when it is not.
        titleView.setMaxLines(contentView.getVisibility() == View.VISIBLE ? 2 : 3);
        // Images are bound only for a non-empty list; otherwise the container stays hidden from
        // resetViews.
        if (recommendTopic.getImageItems() != null && !recommendTopic.getImageItems().isEmpty()) {
            bindImages(recommendTopic.getImageItems());
        }
        attContainer.setAttachments(recommendTopic.getAttachment());
        // A zero count shows empty text instead of a number; for example 25 replies shows 25 and
        // 12500 shows 1.3.
        btn2Text.setText(recommendTopic.getReply_count() > 0 ? formatCount(recommendTopic.getReply_count()) : "");
        // An isPraise value of 1 selects the praised icon, and any other value selects the
        // unpraised one.
        btn3Icon.setImageResource(
                recommendTopic.getIsPraise() == 1 ?
                        R.drawable.ic_main_recommend_prised :
                        R.drawable.ic_main_recommend_prise);
        btn3Text.setText(recommendTopic.getPraiseCount() > 0 ? formatCount(recommendTopic.getPraiseCount()) : "");
        bottomButtons.setVisibility(View.VISIBLE);
        // 12dp is converted to pixels for the screen density before it is used as top and bottom
        // padding of the button row.
        int padding = (int) DimensionUtils.dpToPx(bottomButtons.getContext(), 12.0F);
        bottomButtons.setPadding(0, padding, 0, padding);
        contentContainer.setVisibility(View.VISIBLE);
    }

    public final void bindImages(List<ImageItem> imageItems) {
        imageContainer.setImages(imageItems);
        imageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Two spaces are prefixed and a HotTagSpan covers only the first, leaving the second as a gap
     * between the tag and the title text. SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the
     * start join the span while text after it does not.
     */
    public final SpannableString buildHotTitle(String title) {
        SpannableString spannableString = new SpannableString("  " + title);
        HotTagSpan colorSpan = new HotTagSpan(itemView.getContext(), R.drawable.ic_main_recommed_hot_tag);
        spannableString.setSpan(colorSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Shared return value of the formatters for missing or out-of-range input.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * Counts from 1 to 9999 are returned as plain digits. From 10000 up to 100000 the count is
     * divided by 10000 and rounded half up to one decimal, so 12500 becomes 1.25 and then 1.3, and
     * 20000 becomes 2.0; no unit is appended.
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return EMPTY_TEXT;
        }
        if (count < 10000) {
            return count + "";
        }
        if (count > 100_000) {
            return EMPTY_TEXT;
        }
        double t = count / 10000.0;
        return new BigDecimal(t).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
    }

    /**
     * Date.getYear returns years since 1900, but comparing two such values still tells whether the
     * time falls in the current year, which decides the formatter; other years use yyyy-MM-dd.
     * Zero or negative times, and any exception while formatting, give empty text.
     */
    public static String formatTime(long time) {
        if (time > 0) {
            try {
                Date date = new Date(time);
                int year = date.getYear();
                int curYear = new Date().getYear();
                SimpleDateFormat formatter = year == curYear ?
                        new SimpleDateFormat(EMPTY_TEXT) :
                        new SimpleDateFormat("yyyy-MM-dd");
                // DateFormat.format accepts the long boxed as a Number and treats it as epoch
                // milliseconds.
                return formatter.format(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return EMPTY_TEXT;
    }

    /**
     * 处理内容字符串：将匹配到的内容替换为\n，去掉首尾空白以及开头、结尾的\n。
     */
    public static String formatContent(String content) {
        // Blank input, as judged by CommonUtils2.isBlank, returns empty text before any pattern
        // work.
        if (CommonUtils2.isBlank(content)) {
            return EMPTY_TEXT;
        }
        try {
            Pattern p_script = Pattern.compile(EMPTY_TEXT);
            Matcher m_script = p_script.matcher(content);
            String result = m_script.replaceAll("\n");
            result = result.trim();
            if (StringUtils3.isEmpty(result)) {
                return EMPTY_TEXT;
            }
            if (!StringUtils3.isEmpty(result) && result.charAt(0) == '\n') {
                result = result.substring(1);
            }
            if (!StringUtils3.isEmpty(result) && result.charAt(result.length() - 1) == '\n') {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }
}
