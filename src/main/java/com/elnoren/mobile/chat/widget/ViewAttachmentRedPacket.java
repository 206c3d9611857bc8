/*
 * Renders a red-packet attachment as a tappable card inside a ViewAttachment host, in one of two
 * looks chosen by the inherited from field. The constructors inflate the layout and bind its text
 * views; setAttachment then fills them and, when isFly is true, installs click handlers. A tap
 * either posts a RedPacketClickEvent on the default EventBus (chat) or starts
 * OpenRedPacketActivity with the packet id (elsewhere). Long presses are forwarded to the
 * inherited longClickListener when one is set.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

import event.RedPacketClickEvent;

public class ViewAttachmentRedPacket extends ViewAttachment {
    public LayoutInflater inflater;
    public View rootView;
    public TextView titleView;
    public TextView contentView5;


    public ViewAttachmentRedPacket(Context context, int style) {
        super(context);
        initLayout(context);
    }

    public ViewAttachmentRedPacket(Context context, AttributeSet attrs, int style) {
        super(context, attrs);
        initLayout(context);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean isFly) {
        // The card is shown only for a non-null attachment of type 19 that carries a red-packet
        // payload; anything else hides the container and drops its listeners, so a recycled view
        // cannot open a packet from an earlier bind.
        if (attachment != null &&
                attachment.getAttachmentType() == 19 &&
                attachment.getAtt_red_packet() != null) {
            final AttRedPacket redPacket = attachment.getAtt_red_packet();
            containerView.setVisibility(View.VISIBLE);
            // In chat the packet title goes in the title view; in other contexts the card gets its
            // own background, the title view shows a fixed string, and the packet title moves to
            // the content view.
            if (from == CommonConstants.FROM_CHAT) {
                titleView.setText(redPacket.getTitle());
            } else {
                rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
                titleView.setText(R.string.attach_red_packet);
                contentView5.setText(redPacket.getTitle());
            }

            // Listeners are attached only when isFly is true. When it is false, any listeners set
            // by an earlier bind are cleared.
            if (isFly) {
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (from == CommonConstants.FROM_CHAT) {
                            // The chat path opens nothing itself; it only posts the context and
                            // packet id on the default EventBus.
                            EventBus.getDefault().post(new RedPacketClickEvent(getContext(), redPacket.getId()));
                        } else {
                            Intent intent = new Intent(getContext(), OpenRedPacketActivity.class);
                            intent.putExtra("redPacketId", redPacket.getId());
                            getContext().startActivity(intent);
                        }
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
                        // Returning true consumes the long press, so the click listener does not
                        // also fire for the same touch.
                        return true;
                    }
                });
            } else {
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }
        } else {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        }
    }

    public final void initLayout(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root params are ignored; the explicit
        // MATCH_PARENT width and WRAP_CONTENT height built next take their place.
        containerView = inflater.inflate(R.layout.view_attachment_red_packet, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(containerView, lp);
        // bindViews must follow inflation because setAttachment reads the fields it fills.
        bindViews(containerView);
    }

    public final void bindViews(View v) {
        rootView = v.findViewById(R.id.vRoot);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        contentView5 = (TextView) v.findViewById(R.id.tvContent);
    }
}
