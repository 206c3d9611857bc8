/*
 * Displays a red-packet attachment (type 19) in one of two layouts chosen by the inherited style
 * field: style 1 uses the chat layout and shows claim status, and any other value uses the plain
 * layout. The layout is inflated lazily on the first bindAttachment, not in a constructor, so
 * style must be set before that first bind; later style changes do not re-inflate. In style 1 a
 * tap posts a ContextTag with the packet id on EventBus; otherwise it goes to operationCallback
 * unless status is 1. The remove button asks for confirmation in a dialog before notifying
 * listeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import attachment2.AttachmentServiceLocator;

import org.greenrobot.eventbus.EventBus;

import app.context.ContextTag;

public class AttachmentViewRedPacket extends AttachmentView {
    public TextView titleText;
    public TextView contentText;
    public ImageView removeIcon;
    public ImageView imageView;
    public View maskView;

    public LayoutInflater inflater;

    /**
     * Set by inflateLayout so the layout is added only once; a second inflate would attach another
     * copy.
     */
    public boolean inflated = false;


    public AttachmentViewRedPacket(Context context) {
        super(context);
    }

    public AttachmentViewRedPacket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public View getAttTitleView() {
        return titleText;
    }

    @Override
    public void bindAttachment() {
        // The first bind inflates and looks up the views, so every view field is null until then.
        if (!inflated) {
            inflateLayout(getContext());
        }
        if (attachment != null && attachment.getAttachmentType() == 19
                && attachment.getAtt_red_packet() != null) {
            final AttRedPacket redPacket = attachment.getAtt_red_packet();
            titleText.setText(redPacket.getTitle());
            // Claim status is read and shown only in style 1.
            if (style == 1) {
                updateStatus();
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Taps within 300 ms of a previous accepted tap are ignored.
                    if (CommonUtils2.isClickThrottledFor(300L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (style == 1) {
                        EventBus.getDefault().post(new ContextTag(getContext(), redPacket.getId()));
                    } else {
                        // In status 1 the packet is not opened through the callback.
                        if (operationCallback != null && status != 1) {
                            operationCallback.onOperation(attachment);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // findViewById returns null when the inflated layout has no iv_remove, and in that
            // case the remove handling is skipped.
            if (removeIcon != null) {
                if (status == 1) {
                    removeIcon.setVisibility(View.VISIBLE);
                    removeIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            AttachmentViewRedPacket.showDeleteDialogFor(AttachmentViewRedPacket.this);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    removeIcon.setVisibility(View.GONE);
                    removeIcon.setOnClickListener(null);
                }
            }
        } else {
            // A missing or wrong-typed attachment hides the whole view before resetting it.
            setVisibility(View.GONE);
            reset();
        }
    }

    /**
     * Static wrapper that calls showDeleteDialog on the given view.
     */
    public static void showDeleteDialogFor(AttachmentViewRedPacket packetView) {
        packetView.showDeleteDialog();
    }


    public final void inflateLayout(Context context) {
        inflater = LayoutInflater.from(context);
        if (style == 1) {
            inflater.inflate(R.layout.lib_attachment_view_red_packet_for_chat, this, true);
        } else {
            inflater.inflate(R.layout.lib_attachment_view_red_packet, this, true);
        }
        inflated = true;
        bindViews();
    }

    public final void bindViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        contentText = (TextView) findViewById(R.id.tvContent);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        imageView = (ImageView) findViewById(R.id.ivImage);
        maskView = findViewById(R.id.vMask);
    }

    /**
     * Only the OK button calls notifyClickListeners; the cancel button has no listener attached.
     */
    public final void showDeleteDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.addMessageById(R.string.lib_attachment_red_packet_delete_hint)
                .setOkButtonById(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyClickListeners();
                    }
                })
                .setCancelButtonById(R.string.lib_attachment_comment_cancle, null);
        dialog.show();
    }

    /**
     * The local status shadows the inherited status field and comes from the service provider,
     * looked up by packet id. 0 gives the closed icon, no mask and the resource text. 1 and 2 give
     * the open icon with the mask. 3 gives the closed icon with the mask and "红包已过期". Any other
     * value shows the mask and leaves the content text unchanged. For example, 2 gives the open
     * icon, the mask and "红包已被领完".
     */
    public void updateStatus() {
        AttRedPacket redPacket = attachment.getAtt_red_packet();
        int status = AttachmentServiceLocator.getServiceProvider().getAttachmentTypeByName(redPacket.getId());
        if (status == 1 || status == 2) {
            imageView.setImageResource(R.drawable.lib_attachment_icon_red_packet_open);
        } else {
            imageView.setImageResource(R.drawable.lib_attachment_icon_red_packet);
        }
        if (status == 0) {
            maskView.setVisibility(View.GONE);
            contentText.setText(getContext().getString(R.string.lib_attachment_message_view_red_packet));
        } else {
            maskView.setVisibility(View.VISIBLE);
            if (status == 1) {
                contentText.setText("红包已领取");
            } else if (status == 2) {
                contentText.setText("红包已被领完");
            } else if (status == 3) {
                contentText.setText("红包已过期");
            }
        }
    }

    /**
     * The background passed in is not applied to this view.
     */
    @Override
    public void setAttBackground(Drawable background) {
    }
}
