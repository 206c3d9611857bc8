/*
 * Shows one attachment as a row with an optional delete button. setData binds the attachment and
 * adjusts the card's look for the course, live and red-packet types. setDeletable shows the button
 * and makes this view its click handler, and onClick reports the bound attachment to the
 * OperationListener. A listener must be set before deletion is enabled, because onClick calls it
 * without a null check.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class OperableAttachmentItem extends RelativeLayout implements View.OnClickListener {

    public View rootView;
    public ViewAttachment viewAttachment;
    public ImageButton deleteButton;
    public OperationListener operationListener;
    public Attachment attachment;

    public OperableAttachmentItem(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // The layout is inflated with this view as its parent, so its children attach directly
        // here. The delete button starts hidden until setDeletable(true).
        View view = LayoutInflater.from(context).inflate(R.layout.item_operable_attachment, this);
        rootView = view.findViewById(R.id.vRoot);
        viewAttachment = (ViewAttachment) view.findViewById(R.id.view_attachment);
        deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the delete button is routed here, and it reports the attachment most recently
        // passed to setData.
        if (v.getId() == R.id.btn_delete) {
            operationListener.onDelete(attachment);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Set the attachment data.
     *
     * @param attachment The attachment.
     */
    public void setData(Attachment attachment) {
        this.attachment = attachment;
        viewAttachment.setAttachment(attachment, false);
        viewAttachment.setContentVisible(false);
        // For type 15 the child view depends on the course subtype: subtype 4 uses the live view,
        // whose seeDetails is hidden, and any other subtype uses the chat-course view. The casts
        // assume ViewAttachment created the matching child view. Type 19 switches to the
        // red-packet card background and a white close icon; other types keep the current
        // background.
        if (attachment.getAttachmentType() == 15) {
            if (attachment.getAtt_chat_course().getType() != 4) {
                ViewAttachmentChatCourse liveAttachment = (ViewAttachmentChatCourse) viewAttachment.getViewAttachment();
                liveAttachment.hideSeeDetails();
            } else {
                ViewAttachmentLive liveAttachment = (ViewAttachmentLive) viewAttachment.getViewAttachment();
                liveAttachment.seeDetails.setVisibility(GONE);
            }
        } else if (attachment.getAttachmentType() == 19) {   // 红包附件样式
            rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
            deleteButton.setImageResource(R.drawable.white_attachment_close);
        }
    }

    public void setDeletable(boolean deletable) {
        // Turning deletion off also removes the click listener, so a hidden button cannot fire
        // onDelete.
        deleteButton.setVisibility(deletable ? VISIBLE : GONE);
        deleteButton.setOnClickListener(deletable ? this : null);
    }

    public void setOnOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public interface OperationListener {

        void onDelete(Attachment attachment);
    }
}
