/*
 * Builds the long-press popup menu for one reply in a notice's reply list, overriding the parent
 * class's toolbar. The menu always has Copy; Edit, Pin/Unpin, Delete, Forward and Report are added
 * depending on who wrote the reply, the OperationAuth flags, the notice set through setNoticeInfo,
 * and the kind of view pressed. Each button dismisses the popup before acting. Actions go to
 * replyCallback, deleteReply, the clipboard or AttachmentShareHelper. The popup is measured, then
 * shown above the anchor and clamped inside the screen edges.
 */
package com.elnoren.mobile.notify.ui;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.storage.ClipboardHelper;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.ui.ReplySearchHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ReplyPopupMenu extends ReplySearchHelper {

    /**
     * Null leaves the Pin/Unpin option out, so setNoticeInfo should run before showToolbarPopup.
     */
    public NoticeInfo noticeInfo;

    public ReplyPopupMenu(Context context, List<TopicReply> replys, OperationAuth operationAuth) {
        super(context, replys, operationAuth);
    }

    @Override
    public void bindTopState(ViewHolder holder, TopicReply topicReply) {
        // Only getTop() equal to 1 shows the pinned marker; 0 or any other value hides it.
        holder.topView.setVisibility(topicReply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        return super.getView(postion, convertView, parent);
    }

    /**
     * If anchor is null, every button is still built but the popup is never shown, and
     * hideOnDismiss is left untouched.
     */
    @Override
    public void showToolbarPopup(final TopicReply niceReply, final TopicReply niceReplyParrent, final View anchor, final TopicImage topicImage, final View hideOnDismiss, final int position) {
        // pw_toolbar_5 already holds the Copy button and the arrow; extra items are appended to
        // llItems in the order Edit, Pin, Delete, Forward, Report.
        View toolbar = inflater.inflate(R.layout.pw_toolbar_5, null);
        LinearLayout items = (LinearLayout) toolbar.findViewById(R.id.llItems);
        // The focusable window plus a non-null background lets outside touches and Back dismiss
        // it, which triggers the listener below.
        final PopupWindow window = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the VISIBLE set once the popup is shown, so the highlight view lasts
                // exactly as long as the popup.
                if (hideOnDismiss != null) {
                    hideOnDismiss.setVisibility(View.GONE);
                }
            }
        });
        Button btn1 = (Button) toolbar.findViewById(R.id.btn);
        btn1.setText(context.getString(R.string.topiclist_code_Copy));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // What Copy does depends on the anchor type; for an image with no topicImage it
                // does nothing and shows no toast.
                if (anchor instanceof ImageView) {
                    if (topicImage != null) {
                        AttachmentShareHelper.copyImage(context, topicImage.getImgUrl());
                    }
                } else if (anchor instanceof TextView) {
                    ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, niceReply.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (anchor instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) anchor).getAttachment());
                }
            }
        });
        // Creator ids are concatenated with "" so numeric ids can be compared to the account's
        // string puid.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        boolean showDTB = false;
        if (noticeInfo != null && !TextUtils.equals("" + noticeInfo.getCreaterPuid(), uid)) {
            if (TextUtils.equals("" + niceReply.getCreaterPuid(), uid)) {
                showDTB = true;
            }
        }
        //自己的回复或有删除权限时可删除
        boolean showDb = false;
        // With a null operationAuth, deleting (and editing below) is limited to the user's own
        // replies.
        if (!TextUtils.equals("" + niceReply.getCreaterPuid(), uid)) {
            if ((operationAuth != null) && (operationAuth.getDelete() == 1)) {
                showDb = true;
            }
        } else {
            showDb = true;
        }

        //自己的回复或有编辑权限时可编辑
        boolean show = false;
        if (!TextUtils.equals("" + niceReply.getCreaterPuid(), uid)) {
            if ((operationAuth != null) && (operationAuth.getUpdate() == 1)) {
                show = true;
            }
        } else {
            show = true;
        }

        if (show) {
            View item = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button bt1 = (Button) item.findViewById(R.id.btn1);
            View hide_divler = item.findViewById(R.id.show_divler);
            items.addView(item);
            bt1.setText(context.getString(R.string.topiclist_code_Edit));
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // -1 marks a reply with no parent; otherwise the parent's id goes to the
                    // callback along with the list position.
                    long pId = -1;
                    if (niceReplyParrent != null) {
                        pId = niceReplyParrent.getId();
                    }
                    replyCallback.onReplyAttachClick(niceReply, pId, position);
                }
            });
        }

        // Pin/Unpin is offered only when the notice has send_sign 1 and the reply has a non-empty
        // floor; this overrides the showDTB value worked out earlier.
        if (noticeInfo != null && noticeInfo.getSend_sign() == 1 && !TextUtils.isEmpty(niceReply.getFloor())) {
            showDTB = true;
        } else {
            showDTB = false;
        }

        if (showDTB) {
            View item = inflater.inflate(R.layout.pw_toolbar_item, null);
            items.addView(item);
            final Button bt1 = (Button) item.findViewById(R.id.btn1);
            View hide_divler = item.findViewById(R.id.show_divler);
            // The label follows getTop(): 0 shows Pin, 1 shows Unpin, and any other value keeps
            // the layout's default text. onReplyTop receives the reply either way.
            if (niceReply.getTop() == 0) {
                bt1.setText(context.getString(R.string.topic_Top));
            } else if (niceReply.getTop() == 1) {
                bt1.setText(context.getString(R.string.topic_Unpin));
            }
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (replyCallback != null) {
                        replyCallback.onReplyTop(niceReply);
                    }
                }
            });
        }

        if (showDb) {
            View item3 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button bt3 = (Button) item3.findViewById(R.id.btn1);
            View hide_divlerA = item3.findViewById(R.id.show_divler);
            items.addView(item3);
            bt3.setText(context.getString(R.string.topiclist_code_Delete));
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    deleteReply(niceReply);
                }
            });
        }

        // Forward only makes sense for media, so text anchors get no Forward item.
        if (anchor instanceof ImageView || anchor instanceof AttachmentView) {
            View item2 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button bt2 = (Button) item2.findViewById(R.id.btn1);
            items.addView(item2);
            bt2.setText(context.getString(R.string.forward_shard));
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (anchor instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, topicImage);
                    } else if (anchor instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) anchor).getAttachment());

                    }
                }
            });
        }
        // The Report item is always built but only added below. Its click is routed to
        // replyCallback.onReplyDelete.
        View item4 = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button bt4 = (Button) item4.findViewById(R.id.btn1);
        bt4.setText(context.getString(R.string.topic_Report));
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                replyCallback.onReplyDelete(niceReply);
            }
        });
        // Report is shown only when the reply matches the current user by neither uid nor puid.
        if (!TextUtils.equals("" + niceReply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                && !TextUtils.equals("" + niceReply.getCreaterPuid(), uid)) {
            items.addView(item4);
        }

        // Measuring with UNSPECIFIED gives the toolbar's natural size, which the offset maths
        // needs before the window exists.
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED));
        int itemWidth = toolbar.getMeasuredWidth();
        int itemHeight = toolbar.getMeasuredHeight();
        Rect rect = new Rect();
        if (anchor != null) {
            // rect holds the anchor's visible bounds in screen coordinates, so it is comparable
            // with screenWidth.
            anchor.getGlobalVisibleRect(rect);
            int screenWidth = ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(context)).getWidth();
            int border = (int) DimensionUtils.dpToPx(context, 15.0F);
            int anchorWidth = rect.right - rect.left;
            int anchorCenterX = (rect.right + rect.left) / 2;
            // Despite its name, this is the screen x of the popup's left edge if it were centred
            // on the anchor.
            int button1CenterX = anchorCenterX - itemWidth / 2;
            int button1X;
            // Clamp example: border 45px, rect.left 20, centre 100, itemWidth 300 gives left edge
            // -50, which is at or below the border, so button1X = 45 - 20 = 25 and the popup
            // starts at screen x 45.
            if (button1CenterX <= border || anchorCenterX + itemWidth / 2 >= (screenWidth - border)) {
                if (button1CenterX <= border) {
                    button1X = border - rect.left;
                } else {
                    button1X = screenWidth - border - itemWidth - rect.left;
                }
            } else {
                // Centred case: showAsDropDown offsets from the anchor's left, so half the width
                // difference centres the popup.
                button1X = (anchorWidth - itemWidth) / 2;
            }
            View arrow = toolbar.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams arrowLP = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            // Keeps the arrow over the anchor's centre after clamping, e.g. anchorWidth 200,
            // button1X -50, arrow 30 gives 100 + 50 - 15 = 135. The arrow's measured width is
            // valid because the toolbar was measured above.
            arrowLP.leftMargin = anchorWidth / 2 - button1X - arrow.getMeasuredWidth() / 2;

            // showAsDropDown places the popup below the anchor; subtracting both heights lifts it
            // to sit just above.
            window.showAsDropDown(anchor, button1X, -anchor.getHeight() - itemHeight);

            // Registers the window with PopupManager, which keeps track of open popups.
            PopupManager.getInstance().addPopup(window);
            if (hideOnDismiss != null) {
                hideOnDismiss.setVisibility(View.VISIBLE);
            }
        }
    }
}
