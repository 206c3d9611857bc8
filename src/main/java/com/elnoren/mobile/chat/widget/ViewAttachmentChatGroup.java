/*
 * Renders a group-chat card for attachment types 23 and 30 and opens the matching screen on tap.
 * Both constructors inflate the card layout and bind its avatar, tag, title and label views.
 * setAttachment fills these views from the AttChatGroup payload and, when isShow is true, installs
 * tap and long-press handlers. A type 30 tap goes to AttachmentClickHandler, while a type 23 tap
 * opens a join-group web page in WebAppViewerActivity.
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

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import app.group.ui.AttachmentClickHandler;

import java.util.ArrayList;

public class ViewAttachmentChatGroup extends ViewAttachment {

    /**
     * Context given at construction, used for inflating, theming and building the web viewer
     * intent.
     */
    public Context context;
    /**
     * 构造器
     *
     * @param context
     */
    public ViewAttachmentChatGroup(Context context) {
        super(context);
        initView(context);
    }


    public LayoutInflater inflater;
    public GroupAvatar avatarView;
    public ImageView groupTagView;
    public TextView titleView;
    public TextView groupLabelView;
    public View rlContainer;

    public View getRlcontainer() {
        return rlContainer;
    }



    /**
     * Resources are referenced through com.elnoren.mobile.R by full name, because this file
     * imports com.gartetor.R for the default group head drawable.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, com.elnoren.mobile.R.drawable.bg_circle_border_ff0099ff ));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, com.elnoren.mobile.R.color.textcolor_black ));
    }


    public final void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added with explicit full-width, wrap-height params,
        // because a null root leaves the XML root's layout params unapplied.
        containerView = inflater.inflate(com.elnoren.mobile.R.layout.view_attachment_group, null);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);

        bindViews(containerView);
    }

    public final void bindViews(View containerView) {
        avatarView = containerView.findViewById(com.elnoren.mobile.R.id.ivImage);
        groupTagView = containerView.findViewById(com.elnoren.mobile.R.id.ivGroupTag);
        titleView = containerView.findViewById(com.elnoren.mobile.R.id.tvTitle);
        rlContainer = containerView.findViewById(com.elnoren.mobile.R.id.rlcontainer);
        groupLabelView = containerView.findViewById(com.elnoren.mobile.R.id.tvGroup);
    }


    @Override
    public void setAttachment(final Attachment att, boolean isShow) {
        // Only types 23 and 30 with a group payload are shown; anything else hides the card and
        // clears both listeners.
        if (att == null ||
                (att.getAttachmentType() != 23 && att.getAttachmentType() != 30) ||
                att.getAtt_chat_group() == null) {
            this.containerView.setVisibility(View.GONE);
            this.containerView.setOnClickListener(null);
            this.containerView.setOnLongClickListener(null);
            return;
        }
        AttChatGroup chatGroup = att.getAtt_chat_group();
        this.containerView.setVisibility(View.VISIBLE);
        ArrayList<String> listPic = chatGroup.getListPic();

        // A missing picture list shows the default group head. A present list is drawn as a
        // composite avatar, with shape 4 applied unless the inherited from value equals
        // CommonConstants.FROM_TYPE.
        if (listPic == null) {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        } else {
            avatarView.setImage(listPic);
            if (from != CommonConstants.FROM_TYPE) {
                avatarView.setShape(4);
            }
            avatarView.setVisibility(View.VISIBLE);
        }
        // An empty group name hides the title instead of showing a blank line.
        if (StringUtils3.isEmpty(chatGroup.getGroupName())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(chatGroup.getGroupName());
            titleView.setVisibility(View.VISIBLE);
        }
        groupLabelView.setText("群聊");
        if (isShow) {
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap re-checks the type. Type 30 hands the whole attachment to
                    // AttachmentClickHandler. Type 23 builds a join-group URL from the group's id,
                    // name and pictures and opens it with client tools enabled.
                    if (att.getAttachmentType() == 30) {
                        AttachmentClickHandler.getInstance().handleAttachment(getContext(), att);
                    } else {
                        WebViewerParams params = new WebViewerParams();
                        params.setUseClientTool(1);
                        params.setUrl(ApiUrls.buildAddChatGroupUrl(chatGroup.getGroupId(), chatGroup.getGroupName(), chatGroup.getListPic()));
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        getContext().startActivity(intent);
                    }
                }
            });

            containerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The long press is always consumed by returning true, so it does not also
                    // fire the click; the base class listener runs only when set.
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        } else {
            containerView.setOnClickListener(null);
        }
    }


    /**
     * 构造器
     *
     * @param context
     * @param attrs
     */
    public ViewAttachmentChatGroup(Context context, AttributeSet attrs) {
        // Used when the view is inflated from XML; it sets up the view exactly as the
        // single-argument constructor does.
        super(context, attrs);
        initView(context);
    }
}
