/*
 * Shows a course-info attachment as a card inside a group message view, with an image, a user name
 * and a class name. The constructors inflate the layout and look up the child views once through
 * initLayout; setAttachment then fills them from the attachment's lesson data, or hides the card
 * when the attachment is absent or of another type. A tap opens WebAppViewerActivity on the
 * lesson's surl, and a long press forwards to the long-click listener held by the ViewAttachment
 * base. applyTheme recolors the card from NightModeHelper skin resources.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentCourseInfo extends ViewAttachment {

    /**
     * Kept from the constructor; initLayout inflates with it and applyTheme resolves skin
     * resources through it.
     */
    public Context context;
    public GroupAvatar avatarImage;
    public TextView titleView;//UName
    public TextView tagView;
    public TextView classNameView;//课程名
    public View container;

    public ViewAttachmentCourseInfo(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    /**
     * These static helpers let the anonymous listeners below reach the outer instance's context
     * and long-click listener through ViewAttachmentCourseInfo.this; callbackOf and
     * callbackForLongClick return the same field.
     */
    public static Context getOwnerContext(ViewAttachmentCourseInfo info) {
        return info.context;
    }

    public static ViewAttachment.OnContentLongClickListener callbackOf(ViewAttachmentCourseInfo info) {
        return info.longClickListener;
    }

    public static ViewAttachment.OnContentLongClickListener callbackForLongClick(ViewAttachmentCourseInfo info) {
        return info.longClickListener;
    }

    /**
     * Inflates with a null parent, then adds the root with MATCH_PARENT width and WRAP_CONTENT
     * height; the findViewById lookups must come after the inflate because containerView is
     * assigned there.
     */
    public void initLayout() {
        containerView = LayoutInflater.from(context).inflate(R.layout.view_attachment_courseinfo, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        avatarImage = (GroupAvatar) containerView.findViewById(R.id.ivImage);
        titleView = (TextView) containerView.findViewById(R.id.tvTitle);
        tagView = (TextView) containerView.findViewById(R.id.tvTag);
        classNameView = (TextView) containerView.findViewById(R.id.tvClassName);
        container = containerView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(Attachment att, boolean isAllowClick) {
        // Only an attachment with a non-null lesson and type 21 is shown; anything else, a null
        // attachment included, takes the else branch and hides the card.
        if (att != null && att.getAtt_lesson() != null && att.getAttachmentType() == 21) {
            Att_CourseInfo attCourseInfo = att.getAtt_lesson();
            if (attCourseInfo == null) {
                return;
            }
            containerView.setVisibility(VISIBLE);
            String className = attCourseInfo.getName();
            final String imgUrl = attCourseInfo.getImageurl();
            String uName = attCourseInfo.getUname();
            final String sUrl = attCourseInfo.getSurl();

            // A null image URL falls back to a bundled default drawable; an empty string is not
            // null and goes to setImage.
            if (imgUrl == null) {
                avatarImage.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
            } else {
                avatarImage.setImage(imgUrl);
                avatarImage.setVisibility(VISIBLE);
            }

            // Each branch sets visibility explicitly so the state left by an earlier setAttachment
            // call on this view is overwritten.
            if (className == null) {
                classNameView.setVisibility(GONE);
            } else {
                classNameView.setText(className);
                classNameView.setVisibility(VISIBLE);
            }
            if (uName == null) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(uName);
                titleView.setVisibility(VISIBLE);
            }
            // When clicks are not allowed, any listeners set by an earlier binding are removed.
            if (isAllowClick) {
                containerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // With no surl the tap does nothing, but the exit call still runs before
                        // returning so each enter call is paired with an exit.
                        if (sUrl == null) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle("加入课程");
                        params.setUrl(sUrl);
                        params.setUseClientTool(1);
                        Intent intent = new Intent(getOwnerContext(ViewAttachmentCourseInfo.this), WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        v.getContext().startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                containerView.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (callbackOf(ViewAttachmentCourseInfo.this) != null) {
                            callbackForLongClick(ViewAttachmentCourseInfo.this).onContentLongClick();
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true consumes the long press, so no click fires after it even
                        // when no long-click listener is set.
                        return true;
                    }
                });
            } else {
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }

        } else {
            // Hidden here and shown again when a valid attachment is bound.
            containerView.setVisibility(GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);

        }
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Needs initLayout to have run, since container, classNameView and titleView are null until
     * then.
     */
    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResId(context,R.drawable.bg_circle_border_ff0099ff));
        classNameView.setTextColor(NightModeHelper.getSkinColor(context,R.color.textcolor_black));
        titleView.setTextColor(NightModeHelper.getSkinColor(context,R.color.CommentTextColor2));
    }

    public ViewAttachmentCourseInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }
}
