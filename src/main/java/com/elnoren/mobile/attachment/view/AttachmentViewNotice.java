/*
 * Renders a notice attachment (type 8) as a card with an icon, title, content, a coloured sender
 * line and an optional remove button. bindAttachment calls setData and then installs a click
 * listener that forwards to operationCallback; any other attachment resets the view. setData
 * chooses the icon from the tag and then the source type, shows title and content only when they
 * are non-blank, fills in fallback titles, and styles the content according to which texts ended
 * up visible. Later steps in setData read visibilities set by earlier steps in the same call, so
 * their order matters.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

public class AttachmentViewNotice extends AttachmentView {

    /** 图片 */
    public ImageView imageView;

    /** 标题 */
    public TextView titleText;

    /** 内容 */
    public TextView contentText;

    /** 来源 */
    public TextView groupText;

    /**通知标签*/
    public TextView tagText;

    /** 通知内容布局 */
    public RelativeLayout noticeLayout;

    /** 移除 */
    public ImageView removeIcon;

    public Context context;
    public LayoutInflater inflater;

    public AttachmentViewNotice(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // View.inflate with this as the root attaches the notice layout to this view.
        inflate(getContext(), R.layout.lib_attachment_view_notice, this);
        // 70 dp is converted to pixels for the current screen density.
        setMinimumHeight((int) DimensionUtils.dpToPx(this.context, 70.0F));
        bindViews(this);
    }

    /**
     * The first four lookups go through the view argument and the last three through this. init
     * passes this, so all seven search the same tree.
     */
    public void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        contentText = (TextView) view.findViewById(R.id.tvContent);
        groupText = (TextView) view.findViewById(R.id.tvGroup);
        tagText = (TextView) findViewById(R.id.tv_tag);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void reset() {
        super.reset();
        // Besides the base reset, this clears the sender line's click and long-click listeners.
        if(groupText != null){
            groupText.setOnClickListener(null);
            groupText.setOnLongClickListener(null);
        }
    }

    @Override
    public View getAttTitleView() {
        return titleText;
    }

    @Override
    public void bindAttachment() {
        // Only type 8 with a non-null notice is rendered; every other case resets the view.
        if (attachment != null && attachment.getAttachmentType() == 8 &&
                attachment.getAtt_notice() != null) {
            setData(attachment.getAtt_notice());
            setClickListener();
        } else {
            reset();
        }
    }


    /**
     * Unlike the notebook and folder views, no click throttle is applied here.
     */
    public final void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setData(AttNotice notice) {
        imageView.setVisibility(VISIBLE);
        // The tag is checked before the source type, so a "homework" tag wins over source type
        // 4000. Source type 1000 gets the letter icon, 4000 to 4002 get the approval icon, and
        // everything else gets the notice icon.
        if ("topicDiscuss".equals(notice.getTag())) {
            imageView.setImageResource(R.drawable.lib_attachment_icon_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            imageView.setImageResource(R.drawable.lib_attachment_icon_homework);
        } else if (notice.getSourceType() == 1000) {
            if (notice.getSend_sign() == 0)
                imageView.setImageResource(R.drawable.lib_attachment_icon_letter);
            else
                imageView.setImageResource(R.drawable.lib_attachment_icon_letter);
        } else if (notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            imageView.setImageResource(R.drawable.lib_attachment_icon_approval);
        } else {
            if (notice.getSend_sign() == 0)
                imageView.setImageResource(R.drawable.lib_attachment_icon_notice);
            else
                imageView.setImageResource(R.drawable.lib_attachment_icon_notice);
        }

        // isBlank is checked before trim, and the trimmed text is what is displayed.
        if (CommonUtils2.isBlank(notice.getTitle())) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setText(notice.getTitle().trim());
            titleText.setVisibility(VISIBLE);
        }

        if (CommonUtils2.isBlank(notice.getContent())) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setText(notice.getContent().trim());
            contentText.setVisibility(VISIBLE);
        }
        //只有图片、没有标题和内容时，以“图片”作标题
        if(notice.getImgs() != null && !notice.getImgs().isEmpty()
                && CommonUtils2.isBlank(notice.getTitle()) && CommonUtils2.isBlank(notice.getContent())){
            titleText.setText("图片");
            titleText.setVisibility(VISIBLE);
        }
        groupText.setVisibility(VISIBLE);

        // The prefix "发件人: " is 5 characters long, so span 0–5 colours the label grey and 5 to the
        // end colours the creator name blue.
        String title = "发件人: " + notice.getCreaterName();
        SpannableString span = new SpannableString(title);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 5, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        groupText.setText(span);

        // When image, title and content are all gone, the title is replaced by the label from
        // getNoticeLabel. Otherwise the tag label is hidden.
        if(imageView.getVisibility() == View.GONE &&
                titleText.getVisibility() == View.GONE && contentText.getVisibility() == View.GONE){
            titleText.setText(getNoticeLabel(notice));
            titleText.setVisibility(VISIBLE);
        }else{
            tagText.setVisibility(View.GONE);
        }
        // With both texts showing, the title is capped at one line and the content becomes
        // secondary at 12 sp grey. With content only, the content becomes the main line at 15 sp
        // dark. For example, a notice with content "hi" and a blank title gets 15 sp.
        // setTextSize(int) uses sp units.
        if (titleText.getVisibility() == View.VISIBLE && contentText.getVisibility() == View.VISIBLE) {
            titleText.setMaxLines(1);
            contentText.setTextSize(12);
            contentText.setTextColor(Color.parseColor("#999999"));
        } else if (titleText.getVisibility() == View.GONE && contentText.getVisibility() == View.VISIBLE) {
            contentText.setTextSize(15);
            contentText.setTextColor(Color.parseColor("#333333"));
        } else {
            contentText.setTextSize(12);
            contentText.setTextColor(Color.parseColor("#999999"));
        }
        // Status 1 shows the remove icon wired to notifyClickListeners; any other status hides it
        // and drops its listener.
        if (status == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }

        // Called after the remove icon's visibility is set for this bind.
        adjustRightMargin(removeIcon, noticeLayout);
    }

    /**
     * A null or unknown tag falls through to "通知", because the string literals are the receivers
     * of equals.
     */
    public String getNoticeLabel(AttNotice att_notice) {
        if ("topicDiscuss".equals(att_notice.getTag())) {
            return getContext().getString(R.string.lib_attachment_topiclist_createTopic);
        } else if ("homework".equals(att_notice.getTag())) {
            return "作业";
        } else {
            return "通知";
        }
    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }
}
