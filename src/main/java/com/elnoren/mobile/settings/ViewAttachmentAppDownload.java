/*
 * Shows an app-download attachment as an icon and a title in a card. Both constructors inflate the
 * layout into the inherited containerView and bind the icon, title and inner container.
 * setAttachment hides the card unless it gets a type 24 attachment that carries a download object.
 * When canLongClick is true, a tap opens the download URL in the web viewer and a long press goes
 * to longClickListener. applyTheme re-skins the container and title through NightModeHelper.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentAppDownload extends ViewAttachment {
    public Context context;
    public LayoutInflater layoutInflater;
    public CircleImageView iconImage;
    public TextView titleText;
    public View containerLayout;
    public ViewAttachmentAppDownload(Context context) {
        super(context);
        initView(context);
    }
    @Override
    public void setAttachment(final Attachment att, boolean canLongClick) {
        // Besides hiding the card, the rejection path clears both listeners so a reused view does
        // not keep handlers bound to an earlier attachment.
        if (att == null || att.getAttachmentType() != 24 || att.getAtt_appdownload() == null) {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            return;
        }
        containerView.setVisibility(View.VISIBLE);
        final AppDownLoadObj attAppDownload = att.getAtt_appdownload();
        // An empty title hides the text view instead of leaving a blank line.
        if (StringUtils3.isEmpty(attAppDownload.getAppTitle())) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(attAppDownload.getAppTitle());
            titleText.setVisibility(View.VISIBLE);
        }
        iconImage.setImageResource(R.drawable.icon_att_app_tag);
        if (canLongClick) {
            containerView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    params.setUrl(attAppDownload.getDownloadUrl());
                    // The intent is built with the stored context but started from the clicked
                    // view's context.
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    v.getContext().startActivity(intent);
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
                    return true;
                }
            });
        }
    }
    /**
     * Returns the inner rlcontainer view, not the outer containerView.
     */
    public View getRlcontainer() {
        return containerLayout;
    }
    public void applyTheme() {
        containerLayout.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }

    public final void initView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root parameters, so explicit
        // MATCH_PARENT by WRAP_CONTENT parameters are supplied to addView.
        containerView = layoutInflater.inflate(R.layout.view_attachment_app_download, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        bindViews(containerView);
    }
    public final void bindViews(View containerView) {
        iconImage = (CircleImageView) containerView.findViewById(R.id.ivImage);
        titleText = (TextView) containerView.findViewById(R.id.tvTitle);
        containerLayout = containerView.findViewById(R.id.rlcontainer);
    }
    /**
     * Constructor used for XML inflation; it runs the same initView as the code constructor.
     */
    public ViewAttachmentAppDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
