/*
 * Chat-only variant of the red-packet card: it inflates its own layout, shows the packet title,
 * and on tap always posts a RedPacketClickEvent with the packet id on the default EventBus. The
 * constructors run initLayout, which inflates and binds the views, before setAttachment can fill
 * them. Long presses go to the inherited longClickListener when one is set.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

import event.RedPacketClickEvent;

public class ViewAttachmentRedPacketForChat extends ViewAttachment {
    public LayoutInflater inflater;
    public TextView titleView;
    public View seeDetailsView;

    public ViewAttachmentRedPacketForChat(Context context, int style) {
        super(context);
        initLayout(context);
    }

    public ViewAttachmentRedPacketForChat(Context context, AttributeSet attrs, int style) {
        super(context, attrs);
        initLayout(context);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean isFly) {
        // Same acceptance rule as the general red-packet card: non-null, type 19, with a
        // red-packet payload; otherwise the container is hidden and both listeners are removed.
        if (attachment != null &&
                attachment.getAttachmentType() == 19 &&
                attachment.getAtt_red_packet() != null) {
            // redPacket is final so the click listener can capture it; the id posted is the one
            // from this bind.
            final AttRedPacket redPacket = attachment.getAtt_red_packet();
            containerView.setVisibility(View.VISIBLE);
            titleView.setText(redPacket.getTitle());
            // When isFly is false, listeners installed by an earlier bind stay on the container,
            // since only the rejected-attachment branch clears them.
            if (isFly) {
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        EventBus.getDefault().post(new RedPacketClickEvent(getContext(), redPacket.getId()));
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                containerView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Consuming the long press keeps the click handler from firing after it.
                        return true;
                    }
                });
            }
        } else {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        }
    }

    public final void initLayout(Context context) {
        inflater = LayoutInflater.from(context);
        // A null parent means the root's own layout params are dropped; the params built next set
        // full width and content height.
        containerView = inflater.inflate(R.layout.view_attachment_red_packet_for_chat, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(containerView, lp);
        bindViews(containerView);
    }

    public final void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        seeDetailsView = v.findViewById(R.id.llSeeDetails);
    }
}
