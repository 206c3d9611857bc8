/*
 * Renders a web link attachment as an icon-and-title card that opens the link in
 * WebAppViewerActivity when tapped. Both constructors inflate the layout with a 70dp minimum
 * height and bind three views. setAttachment fills them from the AttLinker payload, or resets them
 * when the payload is absent.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

public class ViewAttachmentLinker extends ViewAttachment {

    /**
     * Context given at construction, used for inflating, dp conversion, image loading and the
     * viewer intent.
     */
    public Context context;

    /**
     * 构造器
     *
     * @param context
     */
    public ViewAttachmentLinker(Context context) {
        super(context);
        initView(context);
    }


    public LayoutInflater inflater;

    public ImageView linkerImage;
    public TextView linkerTitleView;
    public LinearLayout rlContainer;

    public View getRlcontainer() {
        return rlContainer;
    }



    public final void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        containerView = inflater.inflate(R.layout.view_attachment_linker, null);
        // A 70dp floor converted to pixels keeps the card from collapsing when the title is short
        // or empty.
        containerView.setMinimumHeight((int)DimensionUtils.dpToPx(ViewAttachmentLinker.this.context, 70));
        ViewGroup.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);

        bindViews(containerView);
    }
   /**
    * The tap listener goes on rlContainer, while the long-press listener goes on the outer
    * containerView.
    */
   public final void bindViews(View containerView) {
       rlContainer = containerView.findViewById(R.id.rlcontainer);
       linkerImage = containerView.findViewById(R.id.iv_linker_image);
       linkerTitleView = containerView.findViewById(R.id.tv_linkers_contexts);
   }


    @Override
    public void setAttachment(final Attachment att, boolean isShow) {
        // att is read without a null check, so callers must pass a non-null attachment; there is
        // no type check, only a check for the linker payload.
        AttLinker linker = att.getAtt_linker();

        if(linker != null){
            // A blank image URL shows the default web icon, which also serves as the placeholder
            // while a real image loads.
            if(!StringUtils3.isBlank(linker.getImgUrl())){
                ImageLoader2.loadImage(context, linker.getImgUrl(), linkerImage, R.drawable.icon_att_weburl);
            }else{
                linkerImage.setImageResource(R.drawable.icon_att_weburl);
            }
            // Appending "" turns a null title into the text "null" rather than an empty label; the
            // same applies to the title extra below.
            linkerTitleView.setText(linker.getTitle()+"");
            rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is passed through separate url, title and useClientTool extras
                    // instead of a WebViewerParams object.
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("url", linker.getUrl());
                    intent.putExtra("title", linker.getTitle() + "");
                    intent.putExtra("useClientTool", 1);
                    getContext().startActivity(intent);
                }
            });

            // Listeners are set whenever a linker is present; isShow is not consulted in this
            // card.
            containerView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        }else{
            // With no linker, the recycled view is reset to the default icon, an empty title and
            // no tap handler.
            linkerImage.setImageResource(R.drawable.icon_att_weburl);
            linkerTitleView.setText("");
            rlContainer.setOnClickListener(null);
        }
    }

    /**
     * Used when the view is inflated from XML; it sets up the view exactly as the single-argument
     * constructor does.
     */
    public ViewAttachmentLinker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
