/*
 * Shows an attachment of type 34 as a card with an optional logo and a title, and can open its URL
 * in a web viewer activity. The constructor inflates the card layout and binds its two views;
 * setAttachment fills them from the nested course item and sets or clears the click listener. A
 * click calls openExam, which passes a WebViewerParams holding the URL and toolbar type to
 * WebAppCommonViewer through an Intent.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentExam extends ViewAttachment {

    public Context context;
    public CircleImageView headerImage;
    public TextView titleView;

    public ViewAttachmentExam(Context context) {
        super(context);
        // context is assigned before initLayout because inflation reads it; the base constructor
        // ran its own private initLayout, not this one.
        this.context = context;
        initLayout();
    }

    public ViewAttachmentExam(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public void initLayout() {
        // Inflated with no parent and then added, so the card becomes a child of this vertical
        // layout and containerView points at it for the base class's background handling.
        containerView = LayoutInflater.from(context).inflate(R.layout.view_attachment_exam, null);
        bindViews(containerView);
        this.addView(containerView);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean isUrlClick) {
        if (attachment == null) return;
        // Any other type, or a missing course item, leaves the views showing whatever they held
        // before.
        if (attachment.getAttachmentType() == 34 && attachment.getAtt_course_ceyan() != null) {
            final AttCourseCeyan ceyan = attachment.getAtt_course_ceyan();
            String title = ceyan.getTitle();
            String thumbnail = ceyan.getLogo();
            if (!TextUtils.isEmpty(thumbnail)) {
                headerImage.setVisibility(VISIBLE);
                ImageLoader2.loadImage(context, thumbnail, headerImage);
            } else {
                // The header image is hidden when there is no logo and shown again for a later
                // attachment that has one.
                headerImage.setVisibility(GONE);
            }
            titleView.setText(title);
            // A click listener is attached only when isUrlClick is true. A listener set by an
            // earlier call is removed when this is false.
            if (isUrlClick) {
                containerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        openExam(ceyan);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                containerView.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns this view itself, which the base class's getContainer hands to callers for type 34.
     */
    public View getRlcontainer() {
        return this;
    }

    public final void bindViews(View rootView) {
        headerImage = rootView.findViewById(R.id.ivExamHeader);
        titleView = rootView.findViewById(R.id.tvExamTitle);
    }

    //打开考试浏览器
    public final void openExam(AttCourseCeyan value) {
        String url = value.getUrl();
        // Without a URL the click does nothing.
        if (TextUtils.isEmpty(url)) return;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(value.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        // getContext() is the same context that was stored in the constructor.
        getContext().startActivity(intent);
    }
}
