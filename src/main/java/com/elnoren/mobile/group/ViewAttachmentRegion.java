/*
 * Shows a region attachment as a card with an icon, a name and a creator line, and opens the
 * region's app URL in a web viewer when tapped. Construction runs init, which inflates the layout,
 * adds it to this view and caches its children via bindViews, so setAttachment and applyTheme can
 * only be called after it. setAttachment refills the card on every call and replaces the
 * listeners. A tap goes to openRegion and a long press goes to the inherited long-click listener.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

public class ViewAttachmentRegion extends ViewAttachment {

    /** 上下文 */
    public Context context;

    /** 容器视图 */
    public View rlcontainer;

    /** 图片加载 */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /** 小图标 */
    public CircleImageView icon;

    /** 标题 */
    public TextView titleText;

    /** 作者 */
    public TextView authorText;

    /** 布局加载 */
    public LayoutInflater inflater;

    /**
     * class constructor specifying the object's display context
     *
     * @param context
     */
    public ViewAttachmentRegion(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean clickable) {
        // A null attachment or a missing region hides the card and drops listeners.
        if(null == attachment || null == attachment.getAtt_region()) {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        } else {
            // No attachment type is checked here, so the presence of region data alone decides
            // whether the card is shown.
            containerView.setVisibility(View.VISIBLE);
            final Region region = attachment.getAtt_region();
            titleText.setText(region.getName());
            authorText.setText(region.getCreatorName());
            ImageLoader2.loadImage(context, region.getAppLogo(), icon, R.drawable.ic_default_image);

            // When not clickable, listeners left from an earlier call are cleared.
            if (clickable) {
                containerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRegion(region);
                    }
                });

                containerView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        // Returning true consumes the long press, so it does not also trigger
                        // openRegion.
                        return true;
                    }
                });
            } else {
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout root's params, so the explicit full-width,
        // wrap-content params below decide the card's size.
        containerView = inflater.inflate(R.layout.view_attachment_region, null);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(containerView, containerParams);
        bindViews(containerView);
    }

    /**
     * Must run after inflation. If the layout lacks any of these ids, the matching field stays
     * null, and theming or binding later dereferences it.
     */
    public final void bindViews(View v) {
        icon = v.findViewById(R.id.ivIcon);
        titleText = v.findViewById(R.id.tvTitle);
        authorText = v.findViewById(R.id.tvAuthor);
        rlcontainer = v.findViewById(R.id.rlcontainer);
    }

    /**
     * 获取容器视图
     * @return
     */
    public View getRlcontainer() {
        return rlcontainer;
    }

    /**
     * Swaps the border drawable and text colors for the skin-mapped ones from NightModeHelper.
     * Call it only after init, because it dereferences the bound views.
     */
    public void applyTheme(){
        rlcontainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(NightModeHelper.getSkinColor(context,R.color.textcolor_black));
        authorText.setTextColor(NightModeHelper.getSkinColor(context,R.color.CommentTextColor2));
    }


    public final void openRegion(final Region region) {
        // A tap is dropped when CommonUtils.isFastClick returns true, and nothing is opened for
        // it.
        if (CommonUtils.isFastClick()) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(region.getAppUrl());
        params.setTitle(region.getName());
        // The region's own toolbar type is passed straight through as the client-tool setting, and
        // the close-button flag is forced to 1.
        params.setUseClientTool(region.getToolbarType());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }


}
