/*
 * Shows a chat course attachment with a logo, title, subtitle, a badge created on demand and an
 * optional remove button. bindAttachment accepts only type code 15 with a course payload;
 * otherwise it hides the whole view and clears its click and long-click listeners. For a valid
 * course it fills each text view, hiding any whose value is blank. It decides the badge from the
 * course status and the service provider's permission check, and routes taps through onItemClick
 * to operationCallback. Both constructors inflate the layout and look up views through initView
 * before any bind.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.view.widget.AttBadgeView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.gartetor.util.ImageLoader2;

import attachment2.AttachmentServiceLocator;

@NBSInstrumented
public class AttachmentViewChatCourse extends AttachmentView {

    public Context context;
    public ImageView logoView;
    public TextView titleView;
    public TextView subtitleView;
    public AttBadgeView badgeView;
    public LayoutInflater inflater;
    public ImageView removeView;
    public ViewGroup container;

    /**
     * The course bound most recently, kept between binds.
     */
    public AttChatCourse chatCourse;

    public AttachmentViewChatCourse(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The badge is hidden on tap only when operationCallback exists, so with no callback a tap
     * changes nothing.
     */
    private void onItemClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (operationCallback != null) {
            operationCallback.onOperation(attachment);
            badgeView.setVisibility(View.GONE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        if (attachment == null || attachment.getAttachmentType() != 15 || attachment.getAtt_chat_course() == null) {
            setVisibility(GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        // The badge is created once, on the first valid bind, and attached to this view; later
        // binds only toggle its visibility.
        if (badgeView == null) {
            badgeView = new AttBadgeView(getContext());
            badgeView.setTargetView(this);
        }

        String logo = null;
        chatCourse = attachment.getAtt_chat_course();
        // Only a non-empty logo URL is resized; a blank result hides the logo view instead of
        // loading an image.
        if (!TextUtils.isEmpty(chatCourse.getLogo())) {
            logo = resizeLogoUrl(chatCourse.getLogo());
        }

        if (CommonUtils2.isBlank(logo)) {
            logoView.setVisibility(GONE);
        } else {
            ImageLoader2.loadImage(context, logo, logoView, R.drawable.lib_attachment_icon_default_image);
            logoView.setVisibility(VISIBLE);
        }

        if (CommonUtils2.isBlank(chatCourse.getSubTitle())) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(chatCourse.getSubTitle());
            subtitleView.setVisibility(VISIBLE);
        }
        if (CommonUtils2.isBlank(chatCourse.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(chatCourse.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        // The badge shows only when the course status is 0 and checkPermission returns true for
        // this context; every other case hides it.
        if (chatCourse.getStatus() == 0) {
            boolean isTeacher = AttachmentServiceLocator.getServiceProvider().checkPermission(context);
            if (isTeacher) {
                badgeView.setVisibility(VISIBLE);
            } else {
                badgeView.setVisibility(GONE);
            }
        } else {
            badgeView.setVisibility(GONE);
        }

        AttCourseInfo courseInfo = chatCourse.getCourseInfo();
        bindClickListener(chatCourse, courseInfo);

        // A status of 1 shows the remove button and sends its taps to notifyClickListeners; any
        // other status hides it and drops the listener.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustRightMargin(removeView, container);
    }

    public final void bindClickListener(AttChatCourse chatCourse, AttCourseInfo courseInfo) {
        // Every tap on the view goes to onItemClick.
        setOnClickListener(v -> onItemClick(v));
    }

    /**
     * Same 120 by 120 resizing as for the book covers; blank or null input comes back unchanged.
     */
    public final String resizeLogoUrl(String iconUrl) {
        if (!CommonUtils2.isBlank(iconUrl)) {
            return ImageUrlUtils.sizeUrl(iconUrl, 120, 120);
        }
        return iconUrl;
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_chat_course, this, true);
        findViews();
    }

    public final void findViews() {
        logoView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        subtitleView = (TextView) findViewById(R.id.tvContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public AttachmentViewChatCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
