/*
 * Shows a web-page attachment (type 25) as a compact row holding the page title, a formatted time
 * and a deleted label. initViews looks up the children once after inflation, and bindAttachment
 * fills them from the attachment's web data. Any other attachment, or one with no web data, calls
 * reset. A throttled tap forwards the attachment to operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttWebPage;

import app.util4.CommonUtils2;

import java.text.SimpleDateFormat;

public class AttachmentViewWebGroupPublic extends AttachmentView {

    /**
     * Returned by getAttTitleView. bindAttachment writes the page title into contentView, not into
     * this view.
     */
    public TextView titleView;

    public TextView contentView;

    public ImageView removeButton;

    public TextView deleteView;

    public TextView timeView;


    public AttachmentViewWebGroupPublic(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWebGroupPublic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors end here. Inflation into this must come before initViews so the
     * lookups succeed.
     */
    public AttachmentViewWebGroupPublic(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.lib_attachment_view_web_group_public, this);
        initViews();
    }


    @Override
    public void bindAttachment() {
        if (attachment != null && attachment.getAttachmentType() == 25) {
            AttWebPage webPage = attachment.getAtt_web();
            if (webPage == null) {
                reset();
                return;
            }
            // A null title is shown as an empty string rather than left unset.
            contentView.setText(nullToEmpty(webPage.getTitle()));
            try {
                // getTime is parsed as epoch milliseconds. A parse failure is logged and timeView
                // is cleared, so a recycled binding never shows an earlier item's time.
                long time = Long.valueOf(webPage.getTime());
                // The pattern gives month-day and hour:minute in the default locale and time zone,
                // with no year.
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String timeStr = format.format(time);
                timeView.setText(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
                timeView.setText("");
            }
            // Visibility is set on both branches, so a reused view never keeps an earlier item's
            // deleted label.
            if (webPage.isDelete()) {
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }


            // Rapid taps are dropped, and a null operationCallback ignores the tap.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils2.isClickThrottled()) {
                        return;
                    }
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });
        } else {
            reset();
        }
    }

    /**
     * Returns text unchanged unless it is null, which becomes the empty string.
     */
    public final String nullToEmpty(String text) {
        if (text == null) return "";
        return text;
    }

    public final void initViews() {
        this.titleView = findViewById(R.id.tv_title);
        this.deleteView = findViewById(R.id.tv_delete);
        this.timeView = findViewById(R.id.tv_time);
        this.contentView = findViewById(R.id.tv_content);
        this.removeButton = findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void setAttBackground(Drawable bg) {
        // The background goes on this view itself, not on a child.
        setBackground(bg);
    }

}
