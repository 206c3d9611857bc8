/*
 * Shows a chat message attachment as a single title built from the conversation name, plus an
 * optional remove button. bindAttachment accepts only type code 42 with a message payload, and
 * otherwise calls the base class reset(). Tap handling is fixed by overriding setOnClickListener,
 * so the whole view forwards taps to operationCallback whatever listener a caller passes.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewChatMessage extends AttachmentView {
    public Context context;
    public LayoutInflater inflater;
    public ImageView imageView;
    public TextView titleView;
    public ImageView removeView;
    public ViewGroup container;

    public AttachmentViewChatMessage(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        boolean isMessage = attachment != null && attachment.getAttachmentType() == 42;
        if (attachment == null || attachment.getAtt_chat_message() == null || !isMessage) {
            reset();
            return;
        }
        AttChatMessage chatMessage = attachment.getAtt_chat_message();
        // The conversation name is the format argument of the string resource, so the wording
        // around it comes from resources and the name is inserted as given.
        titleView.setText(getResources().getString(R.string.lib_attachment_message_of_xxx, chatMessage.getConversationName()));
        // A status of 1 shows the remove button with a handler that calls notifyClickListeners;
        // otherwise it is hidden and its listener cleared.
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

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_chat_message, this, true);
        findViews(this);
    }

    /**
     * removeView and container are looked up on this view rather than on view; initView passes
     * this, so the results are the same.
     */
    public final void findViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        titleView= (TextView) view.findViewById(R.id.tvTitle);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * The given listener, null included, is ignored and a forwarding listener is installed in its
     * place, so setOnClickListener(null) does not stop taps from reaching operationCallback.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(new View.OnClickListener() {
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

    public AttachmentViewChatMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
