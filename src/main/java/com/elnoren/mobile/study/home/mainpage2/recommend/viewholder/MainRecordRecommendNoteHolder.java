/*
 * Binds one recommended note from a ResourceLog onto a RecyclerView card with a header, title,
 * summary, images or a video, attachments and reply/praise buttons. The constructor finds every
 * child view once through initViews. bind calls resetViews first so a recycled holder starts with
 * its optional sections hidden, then fills the creator header and the content, and bindContent
 * hands media on to bindImages. The static helpers formatCount, formatTime and trimContent turn
 * raw counts, timestamps and text into display strings.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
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
import com.elnoren.mobile.study.home.mainpage2.recommend.HotTagSpan;
import com.elnoren.mobile.study.home.mainpage2.recommend.MainRecommendImageLayout;
import com.elnoren.mobile.study.home.mainpage2.recommend.ZhiVideoView;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文笔记推荐卡 ViewHolder
 */
public class MainRecordRecommendNoteHolder extends RecyclerView.ViewHolder {

    // Top Container
    public View topContainer;
    public ImageView ivAvatar;
    public TextView tvName;
    public View llTagContainer;
    public TextView tvNoteTag;
    public View tagDivider;
    public TextView tvNoteTime;
    public ImageView ivFollow;
    public ImageView ivStart;
    public ImageView ivMicroStart;

    // Content Container
    public View contentContainer;
    public TextView tvTitle;
    public TextView tvContent;
    public MainRecommendImageLayout imageContainer;
    public AttViewContainer viewAttContainer;
    public ZhiVideoView imageZhiVideo;

    // Bottom Buttons
    public View viewBottomButtons;
    public RelativeLayout rlBtn1;
    public TextView tvBtn1;
    public RelativeLayout rlBtn2;
    public TextView tvBtn2;
    public RelativeLayout rlBtn3;
    public ImageView ivBtn3;
    public TextView tvBtn3;
    /**
     * Separator above the card; bind hides it for position 0 and shows it for every later row.
     */
    public View viewDivider;

    /**
     * initViews has to run here, because resetViews and every bind method use the fields it fills.
     */
    public MainRecordRecommendNoteHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    /**
     * 格式化数字：超过1万显示为 xxx万，最多显示 10万+
     */
    public static String formatCount(int count) {
        // Traced values: 0 or negative gives "", 9999 gives "9999", 12345 becomes 1.2345 through
        // BigDecimal.valueOf(count, 4), rounds half-up to 1.2 and prints "1.2万"; 10000 prints
        // "1.0万" because doubleValue keeps the ".0"; 100000 still reaches the last line as
        // "10.0万", and only 100001 and above give "10万+".
        if (count <= 0) return "";
        if (count < 10000) {
            return count + "";
        }
        if (count > 100000) {
            return "10万+";
        }
        // 保留 1 位小数，四舍五入
        return BigDecimal.valueOf(count, 4).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
    }

    /**
     * 格式化时间：在同一年时显示 月-日，否则显示 年-月-日
     * @param time 目标时间
     */
    public static String formatTime(long time) {
        // Non-positive timestamps return "". getYear and SimpleDateFormat both use the device's
        // default time zone, so near the new year the chosen pattern follows local time.
        if (time > 0) {
            try {
                SimpleDateFormat dateFormat;
                if (new Date(time).getYear() == new Date().getYear()) {
                    dateFormat = new SimpleDateFormat("MM-dd");
                } else {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                }
                return dateFormat.format(time);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return "";

    }

    /**
     * 合并连续空行，并去除字符串两边的换行符
     * */
    public static String trimContent(String content) {
        // Blank input returns "" without running the regex.
        if (CommonUtils2.isBlank(content)) {
            return "";
        }
        String ret = content;
        try {
            // Matches a line break followed by one or more lines holding only whitespace, so
            // "a\n\n \n b" becomes "a\n b": each run of blank lines collapses to one "\n".
            Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher matcher = pattern.matcher(ret);
            String dest = matcher.replaceAll("\n");
            // trim() removes leading and trailing whitespace including newlines, so content made
            // only of blank lines ends up empty and returns "".
            ret = dest.trim();
            if (StringUtils3.isEmpty(ret)) {
                return "";
            }
            if (!StringUtils3.isEmpty(ret) && ret.charAt(0) == '\n') {
                ret = ret.substring(1);
            }
            if (!StringUtils3.isEmpty(ret) && ret.charAt(ret.length() - 1) == '\n') {
                ret = ret.substring(0, ret.length() - 1);
            }
        } catch (Exception e) {
            // On any failure the untouched input is returned instead of a partly cleaned string.
            e.printStackTrace();
            return content;
        }
        return ret;
    }

    /**
     * Resetting comes before the null and type checks, so a null log or resource, or contents that
     * are not a RecommendNote, leave the recycled row hidden rather than showing the previous
     * item. getTop() == 1 marks the note as hot, which puts the hot tag icon in front of its
     * title.
     */
    public void bind(ResourceLog resourceLog, int position) {
        resetViews();
        if (resourceLog == null || resourceLog.getResource() == null) {
            return;
        }
        Resource resource = resourceLog.getResource();
        Object contents = resource.getContents();
        if (contents instanceof RecommendNote) {
            RecommendNote mainNote = (RecommendNote) contents;
            viewDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            bindCreatorHeader(mainNote);
            bindContent(mainNote, resource.getSourceType(), resource.getTop() == 1);
        }
    }

    public final SpannableString buildHotTitle(String title) {
        // Two leading spaces: the span covers only index 0 and draws the hot tag drawable in its
        // place, while the second space keeps a gap between icon and title.
        SpannableString spannableString = new SpannableString("  " + title);
        HotTagSpan imageSpan = new HotTagSpan(this.itemView.getContext(), R.drawable.ic_main_recommed_hot_tag);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * If the inflated layout lacks one of these ids its field stays null, and resetViews then
     * fails on the first bind.
     */
    public final void initViews() {
        this.topContainer = this.itemView.findViewById(R.id.top_container);
        this.ivAvatar = (ImageView) this.itemView.findViewById(R.id.iv_avatar);
        this.tvName = (TextView) this.itemView.findViewById(R.id.tv_name);
        this.llTagContainer = itemView.findViewById(R.id.ll_tag_container);
        this.tvNoteTag = itemView.findViewById(R.id.tv_note_tag);
        this.tagDivider = itemView.findViewById(R.id.tag_divider);
        this.tvNoteTime = itemView.findViewById(R.id.tv_note_time);
        this.ivFollow = itemView.findViewById(R.id.iv_follow);
        this.ivStart = itemView.findViewById(R.id.iv_start);
        this.ivMicroStart = itemView.findViewById(R.id.iv_micro_start);
        this.contentContainer = this.itemView.findViewById(R.id.content_container);
        this.tvTitle = itemView.findViewById(R.id.tv_title);
        this.tvContent = itemView.findViewById(R.id.tv_content);
        this.imageContainer = itemView.findViewById(R.id.image_container);
        this.imageZhiVideo = itemView.findViewById(R.id.image_zhi_video);
        this.viewAttContainer = itemView.findViewById(R.id.view_att_container);
        this.viewBottomButtons = this.itemView.findViewById(R.id.view_bottom_buttons);
        this.rlBtn1 = itemView.findViewById(R.id.rl_btn1);
        this.tvBtn1 = itemView.findViewById(R.id.tv_btn1);
        this.rlBtn2 = itemView.findViewById(R.id.rl_btn2);
        this.tvBtn2 = itemView.findViewById(R.id.tv_btn2);
        this.rlBtn3 = itemView.findViewById(R.id.rl_btn3);
        this.ivBtn3 = itemView.findViewById(R.id.iv_btn3);
        this.tvBtn3 = itemView.findViewById(R.id.tv_btn3);
        this.viewDivider = itemView.findViewById(R.id.view_divider);
    }

    /**
     * Puts the row into its empty state: optional sections hidden and the praise icon back to its
     * default, so the next bind only reveals what its own data supports.
     */
    public final void resetViews() {
        this.topContainer.setVisibility(View.GONE);
        this.tvTitle.setVisibility(View.GONE);
        this.tvContent.setVisibility(View.GONE);
        this.tvNoteTag.setVisibility(View.GONE);
        this.tagDivider.setVisibility(View.GONE);
        this.imageContainer.setVisibility(View.GONE);
        this.viewAttContainer.setVisibility(View.GONE);
        this.imageZhiVideo.setVisibility(View.GONE);
        this.viewDivider.setVisibility(View.GONE);
        this.contentContainer.setVisibility(View.GONE);
        this.ivBtn3.setImageResource(R.drawable.dynamic_prise);
        ivFollow.setVisibility(View.GONE);
        ivStart.setVisibility(View.GONE);
        ivMicroStart.setVisibility(View.GONE);
        viewBottomButtons.setVisibility(View.GONE);
    }

    /**
     * For sourceType 1 or 2 this picks the matching placeholder and label, loads squareUrl(logo,
     * 120) over that placeholder, and shows post and contributor counts; the tag row hides only
     * when both counts are 0, and a zero count shows just its suffix because formatCount returns
     * "". Any other sourceType only reveals the divider and the header.
     */
    public final void bindSourceHeader(RecommendNote mainNote, String logo, int sourceType) {
        if (sourceType == 1) {// 微阅读
            ivAvatar.setImageResource(R.drawable.ic_main_recommend_micro_read);
            tvName.setText(R.string.string_home_tab_micro_read);
            ImageLoader2.loadImage(ivAvatar.getContext(),
                    ImageUrlUtils.squareUrl(logo, 120), ivAvatar, R.drawable.ic_main_recommend_micro_read);
            tvNoteTag.setText(formatCount(mainNote.getwCardNumber()) + "帖子");
            tvNoteTag.setVisibility(View.VISIBLE);
            tvNoteTime.setText(formatCount(mainNote.getwContributorNumber()) + "人投稿");
            tvNoteTime.setVisibility(View.VISIBLE);
            llTagContainer.setVisibility(mainNote.getwCardNumber() > 0 || mainNote.getwContributorNumber() > 0 ? View.VISIBLE : View.GONE);
        } else if (sourceType == 2) {// 知频
            ivAvatar.setImageResource(R.drawable.ic_main_recommend_zhi_video);
            tvName.setText(R.string.string_home_tab_zhi_video);
            ImageLoader2.loadImage(ivAvatar.getContext(),
                    ImageUrlUtils.squareUrl(logo, 120), ivAvatar, R.drawable.ic_main_recommend_zhi_video);
            tvNoteTag.setText(formatCount(mainNote.getzCardNumber()) + "帖子");
            tvNoteTag.setVisibility(View.VISIBLE);
            tvNoteTime.setText(formatCount(mainNote.getzContributorNumber()) + "人投稿");
            tvNoteTime.setVisibility(View.VISIBLE);
            llTagContainer.setVisibility(mainNote.getzCardNumber() > 0 || mainNote.getzContributorNumber() > 0 ? View.VISIBLE : View.GONE);
        }
        tagDivider.setVisibility(View.VISIBLE);
        ivMicroStart.setVisibility(View.GONE);
        topContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The placeholder is set before loading so a recycled row does not keep the previous avatar
     * while the cover image loads; the time text is empty when updateTime is not positive.
     */
    public final void bindCreatorHeader(RecommendNote mainNote) {
        ivAvatar.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        ImageLoader2.loadImage(ivAvatar.getContext(),
                ImageUrlUtils.squareUrl(mainNote.getCoverImg(), 120), ivAvatar, com.gartetor.R.drawable.ic_group_head_item);
        tvName.setText(mainNote.getCreaterName());
        tvNoteTime.setText(formatTime(mainNote.getUpdateTime()));
        ivFollow.setVisibility(View.GONE);
        topContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the note's logo and micro name when present, otherwise the cover image and creator
     * name.
     */
    public final void bindMicroHeader(RecommendNote mainNote) {
        ivAvatar.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        String logo = CommonUtils2.isNotEmpty(mainNote.getLogo()) ?
                mainNote.getLogo() : mainNote.getCoverImg();
        ImageLoader2.loadImage(ivAvatar.getContext(),
                ImageUrlUtils.squareUrl(logo, 120), ivAvatar, com.gartetor.R.drawable.ic_group_head_item);
        String microName = CommonUtils2.isNotEmpty(mainNote.getMicroName()) ? mainNote.getMicroName() : mainNote.getCreaterName();
        tvName.setText(microName);
        llTagContainer.setVisibility(View.GONE);
        ivMicroStart.setVisibility(View.GONE);
        topContainer.setVisibility(View.VISIBLE);
    }

    public final void bindContent(RecommendNote mainNote, int sourceType, boolean isHot) {
        if (CommonUtils2.isNotEmpty(mainNote.getTitle())) {
            String title = mainNote.getTitle().replaceAll("\n", ""); // 去除标题中的换行符
            tvTitle.setText(isHot ? buildHotTitle(title) : title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        String content = trimContent(mainNote.getContent());
        tvContent.setText(content);
        tvContent.setVisibility(CommonUtils2.isNotEmpty(content) ? View.VISIBLE : View.GONE);

        // 动态设置标题最大行数：有摘要时最多2行，没有摘要时最多3行
        tvTitle.setMaxLines(tvContent.getVisibility() == View.VISIBLE ? 2 : 3);

        // Media is bound only for a non-empty list; otherwise the image grid and video view stay
        // hidden from resetViews.
        if (mainNote.getImageItems() != null && !mainNote.getImageItems().isEmpty()) {
            bindImages(mainNote.getImageItems(), sourceType);
        }
        viewAttContainer.setAttachments(mainNote.getAttachment());

        // Zero counts show the plain labels 评论 and 赞; positive counts go through formatCount, so
        // 23456 replies shows "2.3万".
        tvBtn2.setText(mainNote.getReply_count() > 0 ? formatCount(mainNote.getReply_count()) : "评论");
        // Only isPraise == 1 selects the filled praise icon.
        ivBtn3.setImageResource(mainNote.getIsPraise() == 1 ? R.drawable.ic_main_recommend_prised
                : R.drawable.ic_main_recommend_prise);
        tvBtn3.setText(mainNote.getPraiseCount() > 0 ? formatCount(mainNote.getPraiseCount()) : "赞");
        viewBottomButtons.setVisibility(View.VISIBLE);

        // 12dp is converted to pixels at bind time so the vertical padding follows screen density;
        // horizontal padding is set to 0.
        int padding = (int) DimensionUtils.dpToPx(viewBottomButtons.getContext(), 12);
        viewBottomButtons.setPadding(0, padding, 0, padding);
        contentContainer.setVisibility(View.VISIBLE);
    }

    public final void bindImages(List<ImageItem> imageItems, int sourceType) {
        // For sourceType 2, a video first item takes over: only the video view shows, and the
        // other items are not displayed. In every other case, including a non-video first item,
        // the whole list goes to the image grid.
        if (sourceType == 2 && imageItems != null && !imageItems.isEmpty()) {
            ImageItem videoItem = imageItems.get(0);
            if (videoItem.isVideo()) {
                imageZhiVideo.setData(videoItem);
                imageZhiVideo.setVisibility(View.VISIBLE);
                return;
            }
        }
        imageContainer.setImages(imageItems);
        imageContainer.setVisibility(View.VISIBLE);
    }
}
