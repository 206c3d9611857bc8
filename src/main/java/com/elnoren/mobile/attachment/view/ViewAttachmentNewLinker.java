/*
 * Shows a link attachment: a cover image loaded from a URL or a default icon, the link title and a
 * remove button when status is 1. A tap on the view opens the link's URL through the service
 * provider from AttachmentServiceLocator rather than through operationCallback. initView inflates
 * the layout into this and bindViews caches the children. When the attachment has no link data,
 * bindAttachment changes nothing, so the views keep whatever an earlier bind set.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttLinker;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;

import attachment2.AttachmentServiceLocator;

public class ViewAttachmentNewLinker extends AttachmentView {

    public Context context;
    public LayoutInflater inflater;
    public View rootView;
    public RelativeLayout containerLayout;
    public ImageView coverImage;
    public ImageView removeButton;
    public TextView titleView;
    public ViewGroup contentContainer;

    public ViewAttachmentNewLinker(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentNewLinker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Static accessor that returns the context stored by initView.
     */
    public static Context getLinkerContext(ViewAttachmentNewLinker linker) {
        return linker.context;
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    public View getRlcontainer() {
        return containerLayout;
    }

    @Override
    public void bindAttachment() {
        // attachment is read without a null check, so an attachment must be set before binding.
        final AttLinker linker = attachment.getAtt_linker();
        if (linker != null) {
            if (!CommonUtils2.isEmpty(linker.getImgUrl())) {
                ImageLoader2.loadImage(context, linker.getImgUrl(), coverImage, R.drawable.lib_attachment_icon_att_weburl2);
            } else {
                coverImage.setImageResource(R.drawable.lib_attachment_icon_att_weburl2);
            }
            // Concatenating with an empty string makes a null title display as the text null.
            titleView.setText(linker.getTitle() + "");

            /**
             * 附件默认的点击事件
             */
            setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the final local linker, so the tap opens the link that was bound when
                    // this listener was created.
                    AttachmentServiceLocator.getServiceProvider().openUrl(context, linker.getUrl(), linker.getTitle() + "", 1);
                }
            });

            // Status 1 shows the remove button with a listener that notifies the click listeners.
            // Any other status hides the button and clears its listener.
            if (status == 1) {
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyClickListeners();
                    }
                });//添加删除按钮的点击事件
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }
            // Runs after the remove button's visibility is settled for this bind.
            adjustRightMargin(removeButton, contentContainer);
        }
    }

    /**
     * The layout is inflated straight into this, unlike the micro-course view, so bindViews can
     * search this for every child.
     */
    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_newlinker, this, true);
        bindViews(this);
    }

    /**
     * root is this when called from initView, so the plain findViewById calls search the same
     * tree.
     */
    public final void bindViews(View root) {
        containerLayout = root.findViewById(R.id.rlcontainer);
        coverImage = root.findViewById(R.id.iv_linker_image);
        titleView = root.findViewById(R.id.tv_linkers_contexts);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    @Override
    public void setAttBackground(Drawable bg) {
        // The background goes on this view itself, not on a child.
        setBackground(bg);
    }

}
