/*
 * Shows a compact preview of a list of attachments. Only the first one is rendered through a
 * ViewAttachment, and when there are more, a text line reports the total count. setAttachments
 * hides the whole view for a null or empty list. Otherwise it adjusts spacing, refreshes a live
 * course's status through the LiveStatusManager2 when one is given, binds the attachment and
 * reports long clicks to the owner through OnAttachmentLongClickListener. initViews must run
 * before setAttachments, and every constructor does this.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusManager2;

import java.util.List;

public class ListAttachmentView extends FrameLayout {

    /**
     * Set through setOnAttachmentLongClickListener; while it is null, long clicks on the content
     * are ignored.
     */
    public OnAttachmentLongClickListener longClickListener;

    public ViewAttachment attachmentView;
    public TextView contentView;
    public Context context;

    public ListAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        // Inflated without a parent, so the root's XML layout attributes are dropped and addView
        // gives it default FrameLayout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_list_attachmentview, null);
        attachmentView = view.findViewById(R.id.attachment);
        contentView = view.findViewById(R.id.tvContent);
        addView(view);
    }

    public void setAttachments(List<Attachment> attachments, LiveStatusManager2 mLiveHelper) {
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        // The cast requires attachmentView's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) attachmentView.getLayoutParams();
        // With more than one item, the count line sits under the preview and the margin is zeroed.
        // For example, three attachments show the count 3 with no margin, while one attachment
        // hides the text and gets a 10dp bottom gap.
        if (attachments.size() > 1) {
            layoutParams.bottomMargin = 0;
            contentView.setText("共有"+attachments.size()+"个附件");
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
            layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(context,10.0F);
        }
        // Setting the params again is what applies the changed margin.
        attachmentView.setLayoutParams(layoutParams);

        // Only the first attachment is previewed; the rest are only counted.
        Attachment attachment = attachments.get(0);

        // type 15: chat course attachment; course type 4: live
        if (mLiveHelper != null && attachment.getAttachmentType() == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            if (att_chat_course.getType() == 4) {
                // When no live params can be read, the course keeps its current status.
                LiveParams liveParams = att_chat_course.getLiveParams(LiveParams.class);
                if (liveParams != null) {
                    // The status is looked up by stream name and vdoid and written into the course
                    // object before binding, so the bound view shows it.
                    att_chat_course.setLiveStatus(mLiveHelper.getLiveStatusByStream(liveParams.getStreamName(), liveParams.getVdoid()));
                }
            }
        }

        attachmentView.setAttachment(attachment, true);
        // contentView is whichever view setAttachment created for this attachment, so its type
        // decides whether course styling applies.
        if (attachmentView.contentView instanceof ViewAttachmentChatCourse) {
            ViewAttachmentChatCourse contentView = (ViewAttachmentChatCourse) attachmentView.contentView;
            if (attachment.getAtt_chat_course().getType() != 4) {
                // 进入课程样式处理
                contentView.hideSeeDetails();
            }
        }
        // Each call replaces the listener, and the new one captures the first attachment, so a
        // long click reports that item even when several were passed.
        attachmentView.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                if (longClickListener != null) {
                    longClickListener.onLongClick(attachment);
                }
            }
        });
        // Undoes a GONE left by an earlier call with an empty list.
        setVisibility(VISIBLE);
    }

    public void setOnAttachmentLongClickListener(OnAttachmentLongClickListener l) {
        this.longClickListener = l;
    }

    public interface OnAttachmentLongClickListener {
        void onLongClick(Attachment attachment);
    }
}
