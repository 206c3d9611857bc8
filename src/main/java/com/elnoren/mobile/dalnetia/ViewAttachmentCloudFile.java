/*
 * Shows a cloud-file attachment as a card with an icon, size and name, and opens the file's home
 * screen when tapped. Construction inflates the card layout, adds it to this view and looks up the
 * child views. setAttachment then fills or hides those views for each attachment it receives. Only
 * attachments of type 18 that carry an AttDalneTiaFile are shown. Every call sets or clears both
 * the click and long-click listeners, so a reused view keeps no listener from an earlier
 * attachment.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class ViewAttachmentCloudFile extends ViewAttachment {
    public ImageView image;

    public TextView sizeText;
    public TextView nameText;
    public TextView timeText;
    public View container;
    public Context context;
    public LayoutInflater inflater;

    public ViewAttachmentCloudFile(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentCloudFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean isCanShare) {
        if (attachment != null && attachment.getAttachmentType() == 18
                && attachment.getAtt_dalnetia() != null) {
            final AttDalneTiaFile att_dalnetia = attachment.getAtt_dalnetia();
            containerView.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            int iconRes = DalneTiaFileUtils.getAttachmentIconRes(context, att_dalnetia);
            image.setImageResource(iconRes);
            if (StringUtils3.isEmpty(att_dalnetia.getSize())) {
                sizeText.setVisibility(View.GONE);
            } else {
                // A size that fails to parse, such as a non-numeric string, is logged and shown as
                // 0; "2048" reaches the formatter as 2048.0.
                double size = 0;
                try {
                    size = Double.parseDouble(att_dalnetia.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sizeText.setText(FileSizeFormatter.format(size));
                sizeText.setVisibility(View.VISIBLE);

            }
            if (StringUtils3.isEmpty(att_dalnetia.getName())) {
                // When the name is empty, the text size from any earlier binding stays as it was.
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setText(att_dalnetia.getName());
                nameText.setVisibility(View.VISIBLE);
                // Posted so the line count is read after the view has laid out the new text; a
                // name on one line gets 16sp, a wrapped one 14sp.
                containerView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (nameText.getLineCount() == 1) {
                            nameText.setTextSize(16);
                        } else {
                            nameText.setTextSize(14);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            // When sharing is not allowed, listeners from an earlier call with sharing allowed
            // are cleared.
            if (isCanShare) {
                containerView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        CloudParams params = new CloudParams();
                        // The CloudParams is built at tap time from the attachment captured here
                        // and handed to the IDalneTiaService found through ARouter.
                        params.setDalneTiaFile(DalneTiaFileUtils.fromAttachment(attachment));
                        ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTiaHome(context, params);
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
                        // Returning true consumes the long press even when no longClickListener is
                        // set, so no click follows it.
                        return true;
                    }
                });
            } else {
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }
        } else {
            // A null attachment, another type or a missing file hides the whole card.
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        }
    }

    /**
     * Returns the inner view with id rlcontainer, not containerView, which is the inflated root.
     */
    public View getRlcontainer() {
        return container;
    }

    /**
     * Recolors the card background, name and size for the current skin; it uses views bound in
     * initView, so it must run after construction.
     */
    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));

        nameText.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        sizeText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout params are dropped and replaced by
        // the match-parent width and wrap-content height params below.
        containerView = inflater.inflate(R.layout.view_attachment_cloud_file, null);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.addView(containerView, ll);
        bindViews(containerView);
    }

    /**
     * The parameter container is the inflated root and shadows the field, which is why the field
     * is set through this.container.
     */
    public final void bindViews(View container) {
        image = container.findViewById(R.id.ivImage);
        sizeText = container.findViewById(R.id.tvSize);
        nameText = container.findViewById(R.id.tvContent);
        timeText = container.findViewById(R.id.tvTime);
        this.container = container.findViewById(R.id.rlcontainer);
    }

}
