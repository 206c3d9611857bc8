/*
 * Shows a group attachment as a card with an avatar, a title and a fixed type label, and opens the
 * group's web page when the card is tapped. Each constructor runs init, which inflates the card
 * layout, adds it to this view and caches its child views through bindViews. setAttachment then
 * fills those views and replaces the listeners on every rebind, and applyTheme recolors the card
 * from the current skin. Both setAttachment and applyTheme depend on init having run first.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ViewAttachmentGroup extends ViewAttachment {

    /**
     * Set by bindViews from the inflated layout, and null until init has run.
     */
    public GroupAvatar avatar;
    public TextView typeText;
    public TextView titleText;

    public View rlcontainer;

    public ViewAttachmentGroup(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LayoutInflater inflater;
    /**
     * Kept from the constructor so that the click handler can build its Intent and applyTheme can
     * resolve skin resources.
     */
    public Context context;

    public final void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the layout root's own layout params are
        // ignored. The explicit MATCH_PARENT width and WRAP_CONTENT height passed to addView take
        // their place.
        containerView = inflater.inflate(com.elnoren.mobile.R.layout.view_attachment_group, null);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(containerView, containerParams);

        bindViews(containerView);
    }

    public final void bindViews(View containerView) {
        avatar = (GroupAvatar) containerView.findViewById(com.elnoren.mobile.R.id.ivImage);
        typeText = (TextView) containerView.findViewById(com.elnoren.mobile.R.id.tvGroup);
        titleText = (TextView) containerView.findViewById(com.elnoren.mobile.R.id.tvTitle);
        rlcontainer = containerView.findViewById(com.elnoren.mobile.R.id.rlcontainer);
    }

    @Override
    public void setAttachment(final Attachment attachment, final boolean clickable) {
        // Only type 7 attachments that carry group info are shown. Anything else collapses the
        // card and drops the old listeners, so a reused view keeps no stale click target.
        if (attachment == null || attachment.getAttachmentType() != 7 ||
                attachment.getAtt_group() == null) {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            return;
        }

        containerView.setVisibility(View.VISIBLE);
        final AttGroupInfo groupInfo = attachment.getAtt_group();
        List<String> headList = groupInfo.getGroupLogo();
        // With no logo URLs, the avatar falls back to a bundled drawable. With logo URLs, the
        // shape is changed unless the inherited from value equals CommonConstants.FROM_LIST.
        if (headList == null) {
            avatar.setImageResource(R.drawable.ic_group_head_item);
        } else {
            avatar.setImage(headList);
            if (from != CommonConstants.FROM_LIST) {
                avatar.setShape(4);
            }
            avatar.setVisibility(View.VISIBLE);
        }
        // An empty group name hides the title instead of leaving a blank line.
        if (StringUtils3.isEmpty(groupInfo.getGroupName())) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(groupInfo.getGroupName());
            titleText.setVisibility(View.VISIBLE);
        }
        typeText.setText("小组");
        // When not clickable, any listeners set by an earlier call are removed.
        if (clickable) {
            containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored share URL is used when present. Otherwise one is built from the
                    // invite code and a role string; for example, group id 42 gives
                    // "{circleId:42}".
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    String shareUrl;
                    if (StringUtils3.isEmpty(groupInfo.getShareUrl())) {
                        String role = "{circleId:" + groupInfo.getGroupId() + "}";
                        shareUrl = ApiUrls.checkCircleUrl(groupInfo.getInviteCode(), role);
                    } else {
                        shareUrl = groupInfo.getShareUrl();
                    }

                    params.setUrl(shareUrl);

                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    getContext().startActivity(intent);
                }
            });

            containerView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    // Returning true consumes the long press, so no click follows it, even when no
                    // long-click listener is set.
                    return true;
                }
            });
        } else {
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        }


    }


    public View getRlcontainer() {
        return rlcontainer;
    }

    public void applyTheme(){
        rlcontainer.setBackgroundResource(NightModeHelper.getSkinResId(context,com.elnoren.mobile.R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(NightModeHelper.getSkinColor(context,com.elnoren.mobile.R.color.textcolor_black));
    }
}
