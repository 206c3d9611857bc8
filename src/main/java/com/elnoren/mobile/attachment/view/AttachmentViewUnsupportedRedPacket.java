/*
 * Placeholder for a red packet attachment that this view cannot show. It inflates a fixed layout,
 * reads nothing from the attachment and offers no title view. Its only state is messageView's text
 * colour, set in the constructor and changed by setStyle.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;

public class AttachmentViewUnsupportedRedPacket extends AttachmentView {

    public TextView messageView;

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_unsupported_red_packet, this, true);
        messageView = (TextView) findViewById(R.id.tv_message);
        // Default colour, which setStyle(1) replaces.
        messageView.setTextColor(0xFF999999);
    }

    @Override
    public View getAttTitleView() {
        // No title view exists, so callers receive null.
        return null;
    }

    @Override
    public void bindAttachment() {

    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // Only style 1 changes the colour here. Other values keep whatever colour is current after
        // super.setStyle.
        if (style == 1) {
            messageView.setTextColor(0xFF333333);
        }
    }
}
