/*
 * Renders a course attachment as a row with a logo, the course name and a knowledge label, plus a
 * remove button while status is 1. The constructor inflates the course layout, installs
 * courseListener as operationCallback and caches the child views. bindAttachment fills those views
 * from the attachment's course record and then sets the click listeners. Row clicks call
 * operationCallback.onOperation. Clicks on the knowledge label call onRemoveRequested, but only
 * while the current callback is a CourseActionListener, the interface that adds that one method to
 * OperationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

import attachment2.AttachmentServiceLocator;

/**
 * 视图类型:课程
 */
public class AttachmentViewCourse extends AttachmentView {

    /**
     * 课程view
     */
    public TextView unitView;
    public RoundedImageView courseIcon;
    public LinearLayout courseContainer;
    public TextView titleView;
    /**
     * Shown and clickable only while status is 1.
     */
    public ImageView removeButton;
    /**
     * This listener is the default operationCallback. A row click goes to
     * defaultOperationCallback, and a remove request goes to the service provider's
     * previewAttachment, which opens the course.
     */
    public CourseActionListener courseListener = new CourseActionListener() {
        @Override
        public void onOperation(Attachment attachment) {
            // Forwards row clicks to the base class's defaultOperationCallback unchanged.
            defaultOperationCallback.onOperation(attachment);
        }

        @Override
        public void onRemoveRequested(Attachment attachment) {
            AttachmentServiceLocator.getServiceProvider().previewAttachment(getContext(), attachment);
        }
    };

    public AttachmentViewCourse(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.lib_attachment_view_course, this, true);

        // Assigned after super() returns, when the courseListener field initializer has already
        // run, so a non-null listener is installed. Replacing operationCallback later with a plain
        // OperationCallback leaves label clicks without a receiver, because setClickListeners
        // checks the type at click time.
        operationCallback = courseListener;

        courseContainer = findViewById(R.id.course);
        courseIcon = findViewById(R.id.iv_course_icon);
        titleView = findViewById(R.id.tv_course_content);
        unitView = findViewById(R.id.tv_course_unit);
        removeButton = findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // Only a non-null attachment with a course record is bound. Anything else is reset and the
        // method returns early.
        if (attachment == null || attachment.getAtt_course() == null) {
            reset();
            return;
        }
        AttCourse course = attachment.getAtt_course();

        final String imgUrl = getCourseImageUrl(course);
        // Both branches make the icon visible; they differ only in the image source, which is the
        // default drawable for a blank URL and the loader otherwise.
        if (CommonUtils2.isBlank(imgUrl)) {
            courseIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lib_attachment_icon_default_image));
            courseIcon.setVisibility(VISIBLE);
        } else {
            ImageLoader2.loadImage(getContext(), imgUrl,
                    courseIcon, R.drawable.lib_attachment_icon_default_image);
            courseIcon.setVisibility(VISIBLE);
        }

        if (CommonUtils2.isEmpty(course.getCourseName())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(course.getCourseName());
        }

        // Unlike the title, the label line is always shown. If getKnowledgeLabel gives an empty or
        // null value, the line just shows empty text.
        unitView.setText(course.getKnowledgeLabel());
        unitView.setVisibility(VISIBLE);

        // Both branches set the listener explicitly, so a rebound view with a status other than 1
        // drops any earlier remove handler.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }

        adjustRightMargin(removeButton, courseContainer);

        setClickListeners();
    }

    /**
     * Returns the knowledge logo URL passed through ImageUrlUtils.sizeUrl with 120 by 120. A blank
     * or null logo is returned unchanged, which bindAttachment treats as a request for the default
     * image.
     */
    public final String getCourseImageUrl(AttCourse course) {
        String srcUrl = course.getKnowledgeLogo();
        if (!CommonUtils2.isBlank(srcUrl)) {
            // 添加图片压缩
            srcUrl = ImageUrlUtils.sizeUrl(srcUrl, 120, 120);
        }
        return srcUrl;
    }

    public final void setClickListeners() {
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

        // The label click is routed through operationCallback rather than through courseListener
        // directly, so a replacement CourseActionListener receives it. With any other callback
        // type, or null, the click does nothing.
        unitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (operationCallback instanceof CourseActionListener) {
                    ((CourseActionListener) operationCallback).onRemoveRequested(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * This extra hook is called only by the knowledge label click in setClickListeners.
     */
    public interface CourseActionListener extends AttachmentView.OperationCallback {
        void onRemoveRequested(Attachment attachment);
    }
}
