/*
 * Acts both as the container that picks and hosts a concrete attachment view and as the base class
 * those views extend. setAttachmentWithStyle clears the layout, maps the attachment's type code,
 * and for two codes a nested sub-type, to a new subclass instance, passes it the stored settings,
 * adds it and binds the attachment; with no match it builds a placeholder message instead.
 * getContainer repeats the same mapping to cast the hosted view. setFrom, setContentVisible and
 * setOnContentLongClickListener store their value and forward it, so they work before or after an
 * attachment is set.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatGroup;
import com.elnoren.mobile.chat.widget.ViewAttachmentLinker;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.chat.widget.ViewAttachmentMapLocation;
import com.elnoren.mobile.chat.widget.ViewAttachmentRedPacket;
import com.elnoren.mobile.chat.widget.ViewAttachmentRedPacketForChat;
import com.elnoren.mobile.dalnetia.ViewAttachmentCloudFile;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ViewAttachmentCourse;
import com.elnoren.mobile.group.widget.ViewAttachmentMission;
import com.elnoren.mobile.main.branch.ViewAttachmentUserInfo;
import com.elnoren.mobile.note.widget.ViewAttachmentNote;
import com.elnoren.mobile.note.widget.ViewAttachmentNoteBook;
import com.elnoren.mobile.note.widget.ViewAttachmentRemind;
import com.elnoren.mobile.note.widget.ViewAttachmentVideo;
import com.elnoren.mobile.note.widget.ViewAttachmentVoice;
import com.elnoren.mobile.note.widget.ViewAttachmentWebPage;
import com.elnoren.mobile.notify.widget.ViewAttachmentNotice;
import com.elnoren.mobile.opencourse.ViewAttachmentCourseInfo;
import com.elnoren.mobile.resource.ViewAttachmentStudyRoom;
import com.elnoren.mobile.settings.ViewAttachmentAppDownload;
import config.AppConfig;

/**
 * 附件视图的统一入口，按附件类型创建对应的视图
 */
public class ViewAttachment extends LinearLayout {
    /**
     * Caller context code, compared with CommonConstants.FROM_CHAT to choose the red-packet
     * variant and the placeholder style, so it must be set before setAttachment for those choices
     * to use it.
     */
    public int from;
    public Attachment attachment;
    /**
     * The hosted subclass view; null when the type fell through to the placeholder.
     */
    public ViewAttachment contentView;
    /**
     * Set by subclasses to the root of their inflated layout; the container reads and replaces its
     * background, so every hosted subclass must assign it during construction or attaching it
     * throws NullPointerException.
     */
    public View containerView;
    /**
     * Background of the hosted view's containerView, captured when it was attached, so
     * setContentVisible(true) can put it back after it was made transparent.
     */
    public Drawable background;
    /**
     * Starts true and is remembered so a view created later gets the same visibility.
     */
    public boolean visible = true;
    /**
     * Kept so each newly created hosted view receives the same listener.
     */
    public OnContentLongClickListener longClickListener;

    public ViewAttachment(Context context) {
        super(context);
        initLayout();
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Private, so a subclass method of the same name does not replace it here; subclasses call
     * their own version from their constructors.
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAttachment(Attachment attachment, boolean isUrlClick) {
        // Uses style 0; only the red-packet views receive a style id.
        setAttachmentWithStyle(attachment, isUrlClick, 0);
    }

    /**
     * Hook for subclasses: returning true tells setContentVisible the subclass handled visibility
     * itself, so the background swap is skipped. The base returns false.
     */
    public boolean consumeShow(boolean show) {
        return false;
    }

    public void setAttachmentWithStyle(Attachment attachment, boolean isUrlClick, int styleid) {
        // Stays empty unless a known type is switched off; an empty value makes the placeholder
        // fall back to its default upgrade text.
        String replaceData = "";
        // Old children are removed before the null check, so a null attachment leaves this view
        // empty.
        this.removeAllViews();
        this.attachment = attachment;
        if (attachment == null) return;
        contentView = null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each case creates a new subclass instance; getContainer casts by the same mapping, so a
        // case added or changed here must be mirrored there or the cast throws ClassCastException.
        int type = attachment.getAttachmentType();
        switch (type) {
            case 1:
                contentView = new ViewAttachmentTopic(getContext());
                break;
            case 2:
                contentView = new ViewAttachmentNote(getContext());
                break;
            case 3://主题
            case 4:
            case 5:
            case 6:
                contentView = new ViewAttachmentSubject(getContext());
                break;
            case 15:
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                // Type 15 depends on the nested chat course: sub-type 4 gets the live view, and
                // any other sub-type or a missing chat course gets the chat course view.
                if (chatCourse != null && chatCourse.getType() == 4)
                    contentView = new ViewAttachmentLive(getContext());
                else
                    contentView = new ViewAttachmentChatCourse(getContext());
                break;
            case 8:
                contentView = new ViewAttachmentNotice(getContext());
                break;
            case 10:
            case 11:
                contentView = new ViewAttachmentNoteBook(getContext());
                break;
            case 16:
                contentView = new ViewAttachmentRegion(getContext());
                break;
            case 17:
                contentView = new ViewAttachmentCourse(getContext());
                break;
            case 18:
                contentView = new ViewAttachmentCloudFile(getContext());
                break;
            case 7:
                contentView = new ViewAttachmentGroup(getContext());
                break;
            case 19:
                // With red packets switched off, contentView stays null and the message set below
                // shows in the placeholder instead of the default text.
                if (AppConfig.redPacketEnabled) {
                    // Inside chat the chat variant is used; both variants take styleid, which is 0
                    // when reached through setAttachment.
                    if (this.from == CommonConstants.FROM_CHAT) {
                        contentView = new ViewAttachmentRedPacketForChat(getContext(), styleid);
                    } else {
                        contentView = new ViewAttachmentRedPacket(getContext(), styleid);
                    }
                } else {
                    replaceData = "您的设备不支持该类型";
                }
                break;
            case 20:
                contentView = new ViewAttachmentUserInfo(getContext());
                break;
            case 21:
                contentView = new ViewAttachmentCourseInfo(getContext());
                break;
            case 23:
                contentView = new ViewAttachmentChatGroup(getContext());
                break;
            case 22:
                contentView = new ViewAttachmentStudyRoom(getContext());
                break;
            case 24:
                contentView = new ViewAttachmentAppDownload(getContext());
                break;
            //网页附件
            case 25:
                contentView = new ViewAttachmentWebPage(getContext());
                break;
            //语音附件
            case 26:
                contentView = new ViewAttachmentVoice(getContext());
                break;
            //备忘录附件
            case 27:
                contentView = new ViewAttachmentRemind(getContext());
                break;
            //微视频附件
            case 29:
            case 28:
                contentView = new ViewAttachmentVideo(getContext());
                break;
            case 30:
                AttMission attMission = attachment.getAtt_mission();
                // Type 30 looks at the mission's atype: 17 gives the live view, 37 the chat group
                // view, and any other value or a null mission the mission view.
                if (attMission != null && attMission.getAtype() == 17) {
                    contentView = new ViewAttachmentLive(getContext());
                } else if (attMission != null && attMission.getAtype() == 37) {
                    contentView = new ViewAttachmentChatGroup(getContext());
                } else {
                    contentView = new ViewAttachmentMission(getContext());
                }
                break;
            case 31:
                //网页链接附件
                contentView = new ViewAttachmentLinker(getContext());
                break;
            case 33:
                contentView = new ViewAttachmentMapLocation(getContext());
                break;
            case 34:
                contentView = new ViewAttachmentExam(getContext());
                break;
        }
        // Order matters: from is passed before setAttachment so the child can use it while
        // binding, and the background is read before setContentVisible may replace it with
        // transparent.
        if (contentView != null) {
            contentView.setFrom(from);
            background = contentView.containerView.getBackground();
            setContentVisible(visible);
            this.addView(contentView, layoutParams);
            // isUrlClick is forwarded unchanged; each subclass decides what it does with it.
            contentView.setAttachment(attachment, isUrlClick);
            contentView.setOnContentLongClickListener(longClickListener);
        } else {
            // Reached for a type code with no case, such as 9, 12 to 14, 32 or anything above 34,
            // and for type 19 with red packets switched off.
            LinearLayout llLayout = new LinearLayout(getContext());
            llLayout.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
            llLayout.setGravity(Gravity.CENTER_VERTICAL);
            llLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView mIvTag = new ImageView(getContext());
            LayoutParams ivParams = new LayoutParams((int) DimensionUtils.dpToPx(getContext(), 50), (int) DimensionUtils.dpToPx(getContext(), 50));
            ivParams.setMargins((int) DimensionUtils.dpToPx(getContext(), 12), (int) DimensionUtils.dpToPx(getContext(), 12), 0, (int) DimensionUtils.dpToPx(getContext(), 12));
            mIvTag.setImageResource(R.drawable.icon_att_app_tag);
            llLayout.addView(mIvTag, ivParams);

            TextView mInfoTip = new TextView(getContext());
            mInfoTip.setText(TextUtils.isEmpty(replaceData) ? "您的设备不支持该类型，\n请升级客户端" : replaceData);
            LayoutParams tvParams = null;
            // Inside chat the icon is hidden, the background turns white and the text margins
            // shrink from 12 dp to 6 dp.
            if (this.from == CommonConstants.FROM_CHAT) {
                mIvTag.setVisibility(GONE);
                llLayout.setBackgroundColor(Color.WHITE);
                tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tvParams.setMargins((int) DimensionUtils.dpToPx(getContext(), 6), (int) DimensionUtils.dpToPx(getContext(), 6), (int) DimensionUtils.dpToPx(getContext(), 6), (int) DimensionUtils.dpToPx(getContext(), 6));
            } else {
                tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tvParams.setMargins((int) DimensionUtils.dpToPx(getContext(), 12), (int) DimensionUtils.dpToPx(getContext(), 12), (int) DimensionUtils.dpToPx(getContext(), 12), (int) DimensionUtils.dpToPx(getContext(), 12));
            }
            llLayout.addView(mInfoTip, tvParams);
            this.addView(llLayout, tvParams);
        }
    }

    /**
     * Stores the flag first so it also applies to a view created later; with no hosted view
     * nothing else happens.
     */
    public void setContentVisible(boolean visible) {
        this.visible = visible;
        if (contentView == null) return;
        if (contentView.consumeShow(visible)) return;
        if (visible) {
            contentView.containerView.setBackgroundDrawable(background);
        } else {
            // Hiding only clears the background to transparent; the child views stay shown.
            contentView.containerView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns null when nothing is attached, when the placeholder is shown, for type 19, and for
     * any type without a case.
     */
    public View getContainer() {
        if (attachment == null) return null;
        if (contentView == null) return null;
        int type = attachment.getAttachmentType();
        switch (type) {
            case 1:
                return ((ViewAttachmentTopic) contentView).getRlcontainer();
            case 2:
                return ((ViewAttachmentNote) contentView).getRlcontainer();
            case 3://主题
            case 4:
            case 5:
            case 6:
                return ((ViewAttachmentSubject) contentView).getRlcontainer();
            case 15:
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse != null && chatCourse.getType() == 4)
                    return ((ViewAttachmentLive) contentView).getRlcontainer();
                return ((ViewAttachmentChatCourse) contentView).getRlcontainer();
            case 8:
                return ((ViewAttachmentNotice) contentView).getRlcontainer();
            case 10:
            case 11:
                return ((ViewAttachmentNoteBook) contentView).getRlcontainer();
            case 16:
                return ((ViewAttachmentRegion) contentView).getRlcontainer();
            case 17:
                return ((ViewAttachmentCourse) contentView).getRlcontainer();
            case 18:
                return ((ViewAttachmentCloudFile) contentView).getRlcontainer();
            case 7:
                return ((ViewAttachmentGroup) contentView).getRlcontainer();
            case 19:
                return null;
            case 20:
                return ((ViewAttachmentUserInfo) contentView).getRlcontainer();
            case 21:
                return ((ViewAttachmentCourseInfo) contentView).getRlcontainer();
            case 23:
                return ((ViewAttachmentChatGroup) contentView).getRlcontainer();
            case 22:
                return ((ViewAttachmentStudyRoom) contentView).getRlcontainer();
            case 24:
                return ((ViewAttachmentAppDownload) contentView).getRlcontainer();
            case 25:
                return ((ViewAttachmentWebPage) contentView).getRlcontainer();
            case 26:
                return ((ViewAttachmentVoice) contentView).getRlcontainer();
            case 27:
                return ((ViewAttachmentRemind) contentView).getRlcontainer();
            case 29:
            case 28:
                return ((ViewAttachmentVideo) contentView).getRlcontainer();
            case 30:
                AttMission attMission = attachment.getAtt_mission();
                if (attMission != null && attMission.getAtype() == 17) {
                    return ((ViewAttachmentLive) contentView).getRlcontainer();
                } else if (attMission != null && attMission.getAtype() == 37) {
                    return ((ViewAttachmentChatGroup) contentView).getRlcontainer();
                } else {
                    return ((ViewAttachmentMission) contentView).getRlcontainer();
                }
            case 31:
                //网页链接附件
                return ((ViewAttachmentLinker) contentView).getRlcontainer();
            case 33:
                return ((ViewAttachmentMapLocation) contentView).getRlcontainer();
            case 34:
                return ((ViewAttachmentExam) contentView).getRlcontainer();
        }
        return null;
    }

    /**
     * Returns the same hosted view as getViewAttachment.
     */
    public ViewAttachment getDataView() {
        return contentView;
    }

    public ViewAttachment getViewAttachment() {
        return contentView;
    }

    /**
     * Hosts an existing view instead of creating one from an attachment; a null view is ignored
     * and keeps the current content, and attachment is left as it was, so getContainer still casts
     * by that attachment's type.
     */
    public void setDataView(ViewAttachment view) {
        if (view == null) return;
        this.removeAllViews();
        // The view is detached by clearing its former parent completely, so any other children of
        // that parent are removed as well.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        contentView = view;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same order as in setAttachmentWithStyle, but setAttachment is not called, so the view
        // keeps whatever data it already shows.
        contentView.setFrom(from);
        background = contentView.containerView.getBackground();
        setContentVisible(visible);
        this.addView(contentView, layoutParams);
    }

    /**
     * Forwarded at once when a view is hosted; otherwise applied when the next one is created.
     */
    public void setFrom(int from) {
        this.from = from;
        if (contentView != null) contentView.setFrom(from);
    }

    /**
     * Stored and forwarded the same way as setFrom.
     */
    public void setOnContentLongClickListener(OnContentLongClickListener listener) {
        longClickListener = listener;
        if (contentView != null) contentView.setOnContentLongClickListener(listener);
    }

    /**
     * Callback for a long press on the content; this class only stores and forwards it, leaving
     * the call to subclasses.
     */
    public interface OnContentLongClickListener {
        public void onContentLongClick();
    }
}
