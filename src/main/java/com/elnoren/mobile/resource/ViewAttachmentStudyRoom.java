/*
 * Shows an attachment card titled with a user's name followed by 的收藏, and routes taps to a data
 * space page. Both constructors call initView. initView inflates view_attachment_study_room into
 * containerView and binds the image, the title and the inner rlcontainer. setAttachment then shows
 * or hides the card and sets or clears its listeners. A tap opens the current user's own
 * ResourceActivity when the account matches the attachment's uid or puid, and that user's fragment
 * page otherwise. applyTheme restyles the inner container and the title for the current skin.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentStudyRoom extends ViewAttachment {
    public Context context;
    public LayoutInflater inflater;
    public ImageView imageView;
    public TextView titleView;
    /**
     * This is the rlcontainer child inside the inflated layout, not the inherited containerView
     * root. Only this child gets the themed background in applyTheme.
     */
    public View container;

    public ViewAttachmentStudyRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewAttachmentStudyRoom(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean clickable) {
        // Any attachment that is not type 22, or that lacks study room data, hides the whole card
        // and clears both listeners. This stops handlers set for an earlier attachment from
        // staying active.
        if (attachment == null //没有附件
                || attachment.getAttachmentType() != 22
                || attachment.getAtt_bookroom() == null) {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            return;
        }
        containerView.setVisibility(View.VISIBLE);
        final AttStudyRoom studyRoom = attachment.getAtt_bookroom();
        titleView.setText(studyRoom.getUserName() + "的收藏");
        // When not clickable the title is still set, and listeners left from an earlier
        // attachment are removed.
        if (!clickable) {//只展示文字，不响应点击事件
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
            return;
        }
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the whole handler body.
                NBSActionInstrumentation.onClickEventEnter(v);
                // The other user's page opens only when both uid and puid differ from the current
                // account. A match on either one opens the current user's own ResourceActivity.
                if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(),
                        (studyRoom.getUid()))
                        && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),
                        (studyRoom.getpUid()))
                        ) {
                    //跳转到他的数据空间页面
                    Intent intent = new Intent(context, ContainerFragmentActivity.class);
                    // ContainerFragmentActivity is told which fragment to host by class name. The
                    // user's name, puid and uid go in a Bundle under "data".
                    intent.putExtra("class", HisSubscripeDataFragment.class.getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("name", studyRoom.getUserName());
                    bundle.putString("puid", studyRoom.getpUid());
                    bundle.putString("uid", studyRoom.getUid());
                    intent.putExtra("data", bundle);
                    getContext().startActivity(intent);
                } else {
                    //跳转到数据空间页面
                    final Intent intent = new Intent(context, ResourceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowBackBtn", true);
                    intent.putExtra("args", bundle);
                    getContext().startActivity(intent);
                }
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
                // Returning true consumes the long press even when no longClickListener is set, so
                // no click follows it.
                return true;
            }
        });
    }


    public View getRlcontainer() {
        return container;
    }

    public void applyTheme() {
        // The ids go through NightModeHelper, so the skin-specific drawable and color are applied.
        container.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent and then adding with explicit LayoutParams gives the card
        // full width and content height.
        containerView = inflater.inflate(R.layout.view_attachment_study_room, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(containerView, lp);
        bindViews(containerView);
    }

    /**
     * Must run after containerView is inflated. It looks up ivImage, tvTitle and rlcontainer
     * inside the given root.
     */
    public final void bindViews(View container) {
        imageView = (ImageView) container.findViewById(R.id.ivImage);
        titleView = (TextView) container.findViewById(R.id.tvTitle);
        this.container = container.findViewById(R.id.rlcontainer);
    }

}
