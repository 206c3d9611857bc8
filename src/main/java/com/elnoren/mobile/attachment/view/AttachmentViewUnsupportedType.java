/*
 * Fallback view for attachment types this client cannot render. It shows a fixed upgrade message
 * from bindAttachment or a caller's text from setMessage.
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

public class AttachmentViewUnsupportedType extends AttachmentView {
    public TextView messageView;

    public AttachmentViewUnsupportedType(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_unsupported_type, this, true);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public View getAttTitleView() {
        // Null, because this view has no title view.
        return null;
    }

    @Override
    public void bindAttachment() {
        // Fixed two-line message split by the \n. It overwrites anything set through setMessage,
        // so custom text survives only if setMessage runs after bindAttachment.
        messageView.setText("当前版本不支持该类型，\n请升级客户端");
    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }

    /**
     * The text lasts only until the next bindAttachment call.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
