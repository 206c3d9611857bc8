/*
 * Renders a course attachment of type 17 inside a ViewAttachment: a cover image, a knowledge label
 * and a line naming the source course. Both constructors call initView, which inflates the layout,
 * adds it and binds the child views, so the fields are ready before setAttachment runs.
 * setAttachment hides the view for any other attachment and sizes the cover URL from its width and
 * height parameters. When showMask is true, taps open StudentCourseActivity with a Clazz built by
 * toClazz, and long presses go to longClickListener.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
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

import app.util4.ImageUrlUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import url.UrlBuilder;

public class ViewAttachmentCourse extends ViewAttachment {
    /**
     * Set in initView and used for resources, image loading and starting activities.
     */
    public Context context;

    public TextView titleView;
    public TextView contentView6;
    public ImageView coverImage;
    public View rlContainer;
    public TextView courseView;
    public LayoutInflater inflater;

    public ViewAttachmentCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewAttachmentCourse(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setAttachment(Attachment att, boolean showMask) {
        // A wrong type or any null along the chain hides the container and removes all four
        // handlers, so a recycled view keeps none of an earlier attachment's actions.
        if (att == null || att.getAttachmentType() != 17 || att.getAtt_course() == null || att.getAtt_course().getforwardCourse() == null) {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            courseView.setOnClickListener(null);
            courseView.setOnLongClickListener(null);
            return;
        }
        final AttCourse attCourse = att.getAtt_course();
        containerView.setVisibility(View.VISIBLE);
        String url = null;
        // w is a 68dp target width in pixels; newW receives the scaled height and keeps w, a
        // square, when the URL gives no size.
        int w = (int) DimensionUtils.dpToPx(context, 68.0f);
        int newW = w;
        if (attCourse.getforwardCourse() != null) {
            url = attCourse.getKnowledgeLogo();
            if (!StringUtils3.isEmpty(url)) {
                // 按原图宽高比计算缩略图高度，取不到时使用正方形
                try {
                    int originW;
                    // rw and rh are read from the URL's parameters; a missing value counts as 0
                    // and leaves the square default.
                    String oriWidth = UrlBuilder.getParam(url, "rw", "");
                    if (!StringUtils3.isEmpty(oriWidth)) {
                        originW = Integer.parseInt(oriWidth);
                    } else {
                        originW = 0;
                    }

                    int originH;
                    String oriHeight = UrlBuilder.getParam(url, "rh", "");
                    if (!StringUtils3.isEmpty(oriHeight)) {
                        originH = Integer.parseInt(oriHeight);
                    } else {
                        originH = 0;
                    }
                    // The zero check avoids dividing by zero. Example: rw=300, rh=200 and w=136
                    // give 27200/300 = 90, because integer division drops the fraction before
                    // Math.round sees it.
                    if (originW != 0 && originH != 0) {
                        int newH = Math.round((originH * w) / originW);
                        newW = newH;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                url = ImageUrlUtils.resizeUrl(url, w, newW, 1);
            }
        }
        // url stays empty when the logo is missing, so the default image is set directly.
        if (StringUtils3.isEmpty(url)) {
            coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default_image));
            coverImage.setVisibility(View.VISIBLE);
        } else {
            ImageLoader2.loadImage(context, url, coverImage, R.drawable.ic_default_image);
            coverImage.setVisibility(View.VISIBLE);
        }
        titleView.setText(attCourse.getKnowledgeLabel());
        titleView.setVisibility(View.VISIBLE);
        contentView6.setVisibility(View.GONE);
        String clazz = "\u300a" + attCourse.getCourseName() + "\u300b";
        String firm = "\u6765\u81ea-" + clazz;
        SpannableString appName = new SpannableString(firm);
        // The span ranges assume the prefix is exactly three characters: those get the first
        // colour, and the rest, including the bracketed course name, gets the second.
        appName.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appName.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, firm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        courseView.setText(appName);
        // Without showMask the handlers are cleared, so earlier ones on a reused view do not remain.
        if (showMask) {
            containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudentCourseActivity.class);
                    // The cast selects the Parcelable overload of putExtra.
                    intent.putExtra("clazz", (Parcelable) toClazz(attCourse.getforwardCourse()));
                    intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                    intent.putExtra("from", attCourse.getComeFrom());
                    // From an Activity the screen is started for result with request code 17671,
                    // so the result returns to that Activity; other contexts need NEW_TASK.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 17671);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            containerView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // click follows it.
                    return true;
                }
            });
            // The course line repeats the container's click and long-press behaviour, so taps on
            // it act the same way.
            courseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) toClazz(attCourse.getforwardCourse()));
                    intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                    intent.putExtra("from", attCourse.getComeFrom());
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 17671);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            courseView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        } else {
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            courseView.setOnClickListener(null);
            courseView.setOnLongClickListener(null);
        }
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Uses the views bound in initView and picks night-mode aware resources for them.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        contentView6.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // containerView is inherited from ViewAttachment; it is inflated without a parent, so the
        // layout params below set its size in this view.
        containerView = inflater.inflate(R.layout.view_attachment_course, null);
        LinearLayout.LayoutParams containerViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(containerView, containerViewLayoutParams);
        bindViews(containerView);
    }

    public final void bindViews(View view) {
        coverImage = (ImageView) view.findViewById(R.id.ivImage);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        contentView6 = (TextView) view.findViewById(R.id.tvContent);
        courseView = (TextView) view.findViewById(R.id.tvCourse);
        rlContainer = view.findViewById(R.id.rlcontainer);
    }

    /**
     * Builds the Clazz that StudentCourseActivity receives. Course fields come from the first
     * ForwardCourse only, and class fields come from the setting itself; an empty course list
     * makes get(0) throw.
     */
    public final Clazz toClazz(ForwardSetting setting) {
        Clazz clazz = new Clazz();

        Course course = new Course();
        ForwardCourse forwardCourse = setting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;

        clazz.id = setting.getId();
        clazz.bbsid = setting.getBbsid();
        clazz.chatid = setting.getChatid();
        clazz.isretire = setting.getIsretire();
        clazz.isstart = setting.isstart();
        clazz.state = setting.getState();
        return clazz;
    }
}
