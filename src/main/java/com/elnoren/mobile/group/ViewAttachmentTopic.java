/*
 * Renders a topic attachment as a card. setAttachment hides the card unless the attachment has
 * type 1 and a topic; otherwise it fills in the title, content and group line, plus an optional
 * thumbnail whose requested size comes from the first image URL. Both constructors run initView,
 * which inflates view_attachment_topic into this view and has findViews cache the child views and
 * the image's layout size, so every later call relies on that having run. Within setAttachment,
 * later steps read the visibility values that earlier steps just set. When both title and content
 * show, the image step is posted to run after layout. applyTheme recolours the same views from
 * skin resources.
 */
package com.elnoren.mobile.group;

import url.UrlBuilder;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.ImageUrlUtils;

public class ViewAttachmentTopic extends ViewAttachment {

    /**
     * A size in dp. setAttachment converts it to pixels and uses it as the requested width of the
     * shaped image URL.
     */
    private static final int IMAGE_WIDTH = 68;

    /** 上下文 */
    public Context context;

    /**
     * Only initView uses this, to inflate the card layout.
     */
    public LayoutInflater inflater;

    /** 标签 */
    public TextView tagView;

    /** 图片 */
    public ImageView imageView;

    /** 标题 */
    public TextView titleView;

    /** 内容 */
    public TextView contentView;

    /** 小组名 */
    public TextView groupView;

    /** 图片 */
    public String imageUrl;

    /** 图片在布局中的大小 */
    public int imageWidth;
    /**
     * Together with imageWidth, this holds the image view's size from the inflated layout,
     * captured once in findViews before any binding changes it.
     */
    public int imageHeight;

    /** 图片加载 */
    public SSImageLoader imageLoader;
    /**
     * This is the view that applyTheme gives the skinned border background; getRlcontainer exposes
     * it.
     */
    public View rlcontainer;

    /**
     * Both constructors build the child views right away, so the fields are never null once
     * construction returns.
     */
    public ViewAttachmentTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewAttachmentTopic(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setAttachment(final Attachment att, boolean showX) {
        // Any other attachment hides the whole card and drops the click listeners on the container
        // and group line, so a view bound again this way keeps no handlers from a topic it showed
        // before.
        if (att == null
                || att.getAttachmentType() != 1
                || att.getAtt_topic() == null) {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
            return;
        }

        containerView.setVisibility(View.VISIBLE);
        final AttTopic attTopic = att.getAtt_topic();
        int size = (int) DimensionUtils.dpToPx(context, IMAGE_WIDTH);
        // Reset so that a topic without a usable first image leaves imageUrl null, which every
        // later image check treats as "no image".
        imageUrl = null;
        ViewGroup.LayoutParams imageLp = imageView.getLayoutParams();
        imageLp.width = imageWidth;
        imageLp.height = imageHeight;
        imageView.setLayoutParams(imageLp);
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()
                && !StringUtils3.isEmpty(imageUrl = attTopic.getImages().get(0))) {
            // Both values stay 0 when the "rw" or "rh" parameter is missing. If parsing throws,
            // the values already set are kept: rw=400 with a non-numeric rh leaves imgh at 0.
            // Either zero gives a square request below.
            int imgw = 0;
            int imgh = 0;
            try {
                String url = UrlBuilder.getParam(imageUrl, "rw", "");
                if (StringUtils3.isEmpty(url)) {
                    imgw = 0;
                } else {
                    imgw = Integer.parseInt(url);
                }
                url = UrlBuilder.getParam(imageUrl, "rh", "");
                if (StringUtils3.isEmpty(url)) {
                    imgh = 0;
                } else {
                    imgh = Integer.parseInt(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int h = size;
            // The height keeps the URL's aspect ratio at the requested width. For example, with
            // size 204 px, rw=400 and rh=300, the integer product 61200 divided by 400 is 153,
            // already a whole number before Math.round.
            if (imgw != 0 && imgh != 0) {
                h = Math.round(imgh * size / imgw);
            }
            imageUrl = ImageUrlUtils.shapedUrl(imageUrl, size, h, 1);
        }

        if (StringUtils3.isEmpty(attTopic.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attTopic.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(attTopic.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(attTopic.getContent());
            contentView.setVisibility(View.VISIBLE);
        }

        // Images exist but there is no text, so the title falls back to "图片". This also happens
        // when the first image string is empty and imageUrl stays empty.
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()
                && StringUtils3.isEmpty(attTopic.getTitle())
                && StringUtils3.isEmpty(attTopic.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(View.VISIBLE);
        }

        // "来自-" is exactly three characters, so the first span colours only that prefix grey and
        // the second colours the group name blue. For a group named "Books" the text has length 8,
        // and the blue span covers 3 to 8.
        String textGroup = "来自-" + attTopic.getAtt_group().getName();
        SpannableString ss = new SpannableString(textGroup);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0,
                3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3,
                textGroup.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(ss);

        // This checks imageUrl, since imageView's visibility is only set later in this method.
        // When nothing is showing, the fallback title "话题" is used and tagView is left as it was.
        if (titleView.getVisibility() == View.GONE
                && contentView.getVisibility() == View.GONE
                && StringUtils3.isEmpty(imageUrl)) {
            titleView.setText("话题");
            titleView.setVisibility(View.VISIBLE);
        } else {
            // The tag view is hidden whenever a title, content or image will show.
            tagView.setVisibility(View.GONE);
        }

        // Before layout, getLineCount returns 0. This is why the image step that depends on the
        // content's line count is posted to run after the content has been laid out.
        if (titleView.getVisibility() == View.VISIBLE
                && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The Runnable reads the imageUrl field when it runs, not when it is posted.
                    // If another binding happens first, it uses the newer URL.
                    if (StringUtils3.isEmpty(imageUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        // Two lines of content shrink the image to 60 dp square. Each binding first
                        // sets it back to its layout size.
                        if (contentView.getLineCount() == 2) {
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.width = (int) DimensionUtils.dpToPx(context, 60);
                            lp.height = (int) DimensionUtils.dpToPx(context, 60);
                            imageView.setLayoutParams(lp);
                        }
                        ImageLoader2.loadImage(context,
                                imageUrl, imageView,
                                R.drawable.bg_img_default_att_header);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            if (StringUtils3.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                ImageLoader2.loadImage(context, imageUrl,
                        imageView,
                        R.drawable.bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }

            // When content is the only text it takes the title style, 14sp and dark; otherwise it
            // stays 12sp and grey, as the posted branch above also sets.
            if (titleView.getVisibility() == View.GONE
                    && contentView.getVisibility() == View.VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // Listeners are set only when showX is true; otherwise listeners from an earlier binding
        // are cleared.
        if (showX) {
            // The intent is built with the bound topic's group and topic, captured in final
            // locals, while getContext() starts the activity.
            containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(
                            TopicBodyFragment.buildAttachmentTopicIntent(
                                    context, attTopic.getAtt_group(),
                                    attTopic, 2));
                }
            });
            containerView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // longClickListener comes from ViewAttachment and may be null. Returning true
                    // consumes the long press even when no listener is set.
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        } else {
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        }
    }

    public View getRlcontainer() {
        return rlcontainer;
    }

    /**
     * setAttachment also sets fixed colours on contentView, so whichever of the two methods runs
     * last decides its colour.
     */
    public void applyTheme() {
        rlcontainer
                .setBackgroundResource(com.elnoren.mobile.main.NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(com.elnoren.mobile.main.NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        contentView.setTextColor(com.elnoren.mobile.main.NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * 初始化布局
     */
    public final void initView(Context context) {
        this.context = context;
        imageLoader = SSImageLoader.getInstance();

        inflater = LayoutInflater.from(context);
        containerView = inflater.inflate(R.layout.view_attachment_topic, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, lp);

        findViews(containerView);
    }

    /**
     * 查询需要使用的控件
     */
    public final void findViews(View v) {
        tagView = (TextView) v.findViewById(R.id.tv_tag);
        imageView = (ImageView) v.findViewById(R.id.ivImage);
        // These reads require ivImage to have layout params from the layout file. setAttachment
        // restores them at the start of each binding, undoing the 60 dp override.
        imageWidth = imageView.getLayoutParams().width;
        imageHeight = imageView.getLayoutParams().height;
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        contentView = (TextView) v.findViewById(R.id.tvContent);
        groupView = (TextView) v.findViewById(R.id.tvGroup);
        rlcontainer = v.findViewById(R.id.rlcontainer);
    }
}
