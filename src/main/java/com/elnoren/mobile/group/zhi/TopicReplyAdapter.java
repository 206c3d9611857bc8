/*
 * Renders one reply row in a topic's reply list and builds the long-press action menu for that
 * reply. convert casts each item to ReplyInfoBean, and bindReply fills in the avatar, author,
 * time, praise, text, images, pinned tag and attachments, sending most taps on the row to the
 * listener's onPraiseChanged. A long press on the text, an image or an attachment leads to
 * showReplyMenu. That method picks the menu items from the current account and the ReplyAuth taken
 * from userAuth, then places a PopupWindow above the pressed view. The inflater field is set in
 * convert and read by showReplyMenu, so no menu can be built before at least one row has been
 * bound.
 */
package com.elnoren.mobile.group.zhi;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.storage.ClipboardHelper;
import app.format.CountFormatter;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    public static final long TIME_LIMIT_MS = 360000L;

    /**
     * Receives every user action from the row and the popup menu; most handlers check it for null,
     * but the avatar and header click handlers in bindReply call it directly.
     */
    public ReplyListener listener;
    /**
     * Maps reply id to a checked flag; setCheckedReply clears it before each put, so it holds at
     * most one entry.
     */
    public Map<Long, Boolean> checkStates = new HashMap<>();
    /**
     * Source of the ReplyAuth that showReplyMenu reads; while it is null, the menu keeps whatever
     * replyAuth held before.
     */
    public UserAuth userAuth;
    /**
     * Keyword that the content binders highlight in red; it is read at bind time, so a change only
     * shows on rows bound afterwards.
     */
    public String searchKeyword;
    /**
     * Re-created from the context on every convert and later reused by showReplyMenu to inflate
     * the popup and its items.
     */
    public LayoutInflater inflater;

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }


    public void setUserAuth(UserAuth authInfo) {
        this.userAuth = authInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_main_newreply;
    }

    /**
     * Fixed view type 1 that the multi-type adapter uses to route items to this provider.
     */
    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable item, int position) {
        // Refreshed on each bind so that showReplyMenu, which can run long after binding, has an
        // inflater tied to the current context.
        inflater = LayoutInflater.from(context);
        // The cast assumes every item routed to this provider is a ReplyInfoBean; any other
        // Parcelable throws ClassCastException here.
        ReplyInfoBean reply = (ReplyInfoBean) item;
        bindReply(reply, holder, position);
    }

    /**
     * Asks for confirmation before the reply is removed; cancel only dismisses the dialog, while
     * the positive button hands the reply to listener.onReportReply when a listener is set.
     */
    public void confirmDeleteReply(ReplyInfoBean reply) {
        final CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(context.getString(R.string.note_delete_reply));
        customerDialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onReportReply(reply);
                }
            }
        });
        customerDialog.show();
    }

    /**
     * Returns the index of the first TopicReply in data whose id is mapped to TRUE in checkStates,
     * or -1 when none is. Items of other types are skipped, and an id mapped to false counts as
     * unchecked.
     */
    public int findCheckedPosition() {
        for (int i = 0; i < data.size(); i++) {
            Parcelable parcelable = data.get(i);
            if (parcelable instanceof TopicReply) {
                long replyId = ((TopicReply) parcelable).getId();
                if (Boolean.TRUE.equals(checkStates.get(replyId))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void onDataUpdated() {

    }

    /**
     * Filled from userAuth each time showReplyMenu runs and kept between calls; a null userAuth
     * leaves the previous value in place.
     */
    public ReplyAuth replyAuth;
    public int replyMeId;

    /**
     * Builds and shows the action menu for a reply. The anchorView type decides what Copy copies
     * and whether Forward is shown, secondLevelReply hides the pin item when it is non-null, image
     * is the picture under a long-pressed ImageView, and bgView is a dimming cover shown while the
     * popup is open. When anchorView is null the menu is built but never shown.
     */
    public void showReplyMenu(final ReplyInfoBean reply, final ReplyInfoBean secondLevelReply,
                              final View anchorView, final TopicImage image, final View bgView, int pos) {
        View contentView;
        if (anchorView instanceof TextView) {
            contentView = inflater.inflate(R.layout.pw_toolbar_5, null);
        } else {
            contentView = inflater.inflate(R.layout.pw_toolbar_5, null);
        }

        LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.llItems);

        // The focusable flag plus a transparent background and outside touch let a tap outside the
        // popup dismiss it.
        final PopupWindow pw = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);
        // Hides the dimming cover again however the popup closes: item click, outside tap or back
        // key.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (bgView != null)
                    bgView.setVisibility(View.GONE);
            }
        });

        Button copyBtn = (Button) contentView.findViewById(R.id.btn);
        copyBtn.setText(R.string.topiclist_code_Copy);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                pw.dismiss();
                if (anchorView instanceof TextView) {
                    ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, reply.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (anchorView instanceof ImageView) {
                    if (image != null) {
                        AttachmentShareHelper.copyImage(context, image.getImgUrl());
                    }
                } else if (anchorView instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) anchorView).getAttachment());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        boolean canDelete = false;
        boolean canUpdate = false;

        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
        }
        // The reply's creator puid is turned into a string and compared with both the account uid
        // and puid. A match with either grants delete, and otherwise the ReplyAuth delete flag
        // must equal 1.
        if (StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            canDelete = true;
        } else if (replyAuth != null) {
            if (replyAuth.getDelete() == 1) {
                canDelete = true;
            }
        }

        // Same ownership test as for delete, but a non-owner needs the ReplyAuth update flag equal
        // to 1 instead.
        if (StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            canUpdate = true;
        } else if (replyAuth != null) {
            if (replyAuth.getUpdate() == 1) {
                canUpdate = true;
            }
        }

        // Edit is shown only when canUpdate holds and passes reply, secondLevelReply and the row
        // position to listener.onSubReplyClicked.
        if (canUpdate) {
            View view = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn = (Button) view.findViewById(R.id.btn1);
            final View divler = view.findViewById(R.id.show_divler);
            llItems.addView(view);

            btn.setText(R.string.topiclist_code_Edit);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    pw.dismiss();
                    if (listener != null) {
                        listener.onSubReplyClicked(reply, secondLevelReply, pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (replyAuth != null) {
            // Pin and unpin are offered only to holders of the topSet permission, and only for a
            // top-level reply (secondLevelReply is null).
            boolean canToTop = replyAuth.getTopSet() == 1 && secondLevelReply == null;
            if (canToTop) {
                View view = inflater.inflate(R.layout.pw_toolbar_item, null);
                llItems.addView(view);
                final View divler = view.findViewById(R.id.show_divler);
                Button btn = (Button) view.findViewById(R.id.btn1);
                // isTop 0 shows "Top" and 1 shows "Unpin"; any other value leaves the button with
                // its layout text. Either way the click goes to listener.onReplyLongClicked.
                int isTop = reply.getIsTop();
                switch (isTop) {
                    case 0:
                        btn.setText(context.getString(R.string.topic_Top));
                        break;
                    case 1:
                        btn.setText(context.getString(R.string.topic_Unpin));
                        break;
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        pw.dismiss();
                        if (listener != null) {
                            listener.onReplyLongClicked(reply);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
        // Delete does not act directly; it opens confirmDeleteReply so that the user confirms
        // first.
        if (canDelete) {
            View view = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn = (Button) view.findViewById(R.id.btn1);
            final View divler = view.findViewById(R.id.show_divler);
            llItems.addView(view);

            btn.setText(com.gartetor.R.string.common_delete);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    pw.dismiss();
                    confirmDeleteReply(reply);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Forward is shown only for images and attachments, since plain text has no forward action
        // here.
        if (anchorView instanceof ImageView || anchorView instanceof AttachmentView) {
            View view = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn = (Button) view.findViewById(R.id.btn1);
            llItems.addView(view);
            btn.setText(context.getString(R.string.forward_shard));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    pw.dismiss();
                    if (anchorView instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, image);
                    } else if (anchorView instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) anchorView).getAttachment());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        View view = inflater.inflate(R.layout.pw_toolbar_item, null);
        final Button btn = (Button) view.findViewById(R.id.btn1);
        btn.setText(context.getString(R.string.topic_Report));
        final View divler = view.findViewById(R.id.show_divler);
        // The report button is built every time but added to the menu only when the check below
        // passes; its click goes to listener.onEditReply.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                pw.dismiss();
                if (listener != null) {
                    listener.onEditReply(reply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The item is added only when the reply's data creator puid differs from the account uid
        // and its creator puid differs from the account puid, so a reply matching either
        // comparison gets no Report item.
        if (!StringUtils3.isEqual("" + reply.getDataCreatorPuid(), AccountManager.getInstance().getAccount().getUid()) &&
                !StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            llItems.addView(view);
        }

        // Measuring with UNSPECIFIED specs yields the popup's natural size before it is shown,
        // which the offset math below needs.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();

        Rect mRect = new Rect();
        if (anchorView != null) {
            // getGlobalVisibleRect gives the anchor's on-screen bounds, so mRect.left and right
            // are in screen coordinates, while showAsDropDown takes x relative to the anchor's
            // left edge.
            anchorView.getGlobalVisibleRect(mRect);
        }

        if (anchorView != null) {
            // x is the horizontal offset from the anchor's left edge. Example with a 45px margin
            // (15dp at 3x density), a 1080px screen, an anchor from 100 to 300 and a 120px popup:
            // the center is 200, 140 > 45 and 260 < 1035, so x = (200 - 120) / 2 = 40 and the
            // popup spans 140 to 260. With an anchor from 0 to 100 and a 200px popup, 50 - 100 <
            // 45, so x = 45 - 0 and the popup is pinned 45px from the left edge.
            int screenWidth = ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(context)).getWidth();
            // Center the popup over the anchor unless it would come closer than the margin to a screen edge
            int x = ((mRect.right + mRect.left) / 2 - (w / 2) > (int) DimensionUtils.dpToPx(context, 15) &&
                    (mRect.right + mRect.left) / 2 + (w / 2) < screenWidth - (int) DimensionUtils.dpToPx(context, 15)) ?
                    ((mRect.right - mRect.left) - w) / 2 :
                    ((mRect.right + mRect.left) / 2 - (w / 2) < (int) DimensionUtils.dpToPx(context, 15)) ?
                            (int) DimensionUtils.dpToPx(context, 15) - mRect.left :
                            screenWidth - (int) DimensionUtils.dpToPx(context, 15) - w - mRect.left;

            View vArrow = contentView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vArrow.getLayoutParams();
            // Shifts the arrow to sit under the anchor's center. In the centered example it is 100
            // - 40 - arrowWidth / 2, which puts the arrow's center at screen x 200. The arrow's
            // measured width is valid because contentView was measured above.
            params.leftMargin = (mRect.right - mRect.left) / 2 - x - vArrow.getMeasuredWidth() / 2;
            // A y offset of minus (anchor height + popup height) lifts the popup from below the
            // anchor to directly above it.
            pw.showAsDropDown(anchorView, x, -anchorView.getHeight() - h);
            if (bgView != null)
                bgView.setVisibility(View.VISIBLE);
            // The popup is registered with PopupManager, and the listener is told about it only if
            // the window actually opened.
            PopupManager.getInstance().add(pw);
            if (listener != null && pw.isShowing()) {
                listener.showPopup(pw);
            }
        }
    }

    /**
     * Turns on edit and options in the preview config of every image in the given list, copies the
     * list into an ArrayList for the viewer, and opens it at index. The TopicImage objects passed
     * in are changed in place.
     */
    public final void previewImages(List<TopicImage> images, int index) {
        for (TopicImage ti : images) {
            PreviewConfig previewConfig = new PreviewConfig();
            previewConfig.setEdit(1);
            previewConfig.setShowOpt(1);
            ti.setConfig(previewConfig);
        }
        ArrayList<TopicImage> list = new ArrayList<>(images);
        TopicImageViewerActivity.openFromContextNoFlag(context, list, index, true);
    }

    /**
     * Makes every occurrence of each at-mentioned display name a blue clickable span that reports
     * the mentioned user's uid and puid to the listener. The builder is changed in place, so its
     * length grows by one for each match.
     */
    public final void highlightAtMentions(SpannableStringBuilder builder, List<AtToInfo> atList) {
        for (final AtToInfo atTo : atList) {
            for (final String displayName : atTo.getDisplayNames()) {
                int start = 0;
                // Each pass searches a fresh toString, so indexes account for the characters
                // inserted by earlier matches.
                while (start < builder.length()) {
                    int index = builder.toString().indexOf(displayName, start);
                    if (index < 0) {
                        break;
                    }
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget);
                            // A long press sets the tag_on_long_clicked tag, so the click that
                            // follows it is ignored here and the tag is cleared, ready for the
                            // next normal tap.
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null && listener != null) {
                                listener.onAtUserClicked(atTo.getUid(), atTo.getPuid());
                            }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    }, index, index + displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A zero-width space is inserted right after each mention and start skips past
                    // it. Example: in "hi @Ann ok", "@Ann" is found at 3, spans 3 to 7, U+200B
                    // goes in at 7 and the search resumes at 8. An empty name matches at start
                    // with a zero-length span and still moves forward one character, so the loop
                    // ends.
                    start = index + displayName.length();
                    builder.insert(start, "\u200B");
                    start++;
                }
            }
        }
    }

    /**
     * Hides the attachment area when the reply has none. Otherwise it shows the list without the
     * tail view and wires a long press to showReplyMenu with the AttachmentView as anchor and no
     * image or cover.
     */
    public final void bindAttachments(final ReplyInfoBean reply, BaseViewHolder holder, final int pos) {
        AttachmentViewLayout layout = holder.getView(R.id.attachmentLayout);
        if (null == reply.getAttachment() || reply.getAttachment().isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        List<Attachment> attachments = reply.getAttachment();
        layout.setShowTailView(false);
        layout.setAttachmentList(attachments);
        layout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean result, AttachmentView view) {
                showReplyMenu(reply, null, view, null, null, pos);
                // Returning false leaves the long-click result unclaimed, so the layout may still
                // handle the event itself.
                return false;
            }
        });
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds a full reply row. The avatar opens the creator's profile through onAtUserClicked with
     * an empty uid and the creator puid as a string. The row, its header, the reply area, the
     * content text and the image strip all call onPraiseChanged(reply, position, false, 0). The
     * bind helpers run in sequence, and bindContent may hide the text view when the reply has no
     * text.
     */
    public void bindReply(final ReplyInfoBean reply, BaseViewHolder holder, final int position) {
        ImageLoader2.loadImage(context, reply.getCreatorPhoto(), (ImageView) holder.getView(R.id.ivAvatar), com.gartetor.R.drawable.icon_user_head_portrait);
        holder.getView(R.id.ivAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onAtUserClicked("", reply.getCreatorPuid()+"");
                NBSActionInstrumentation.onClickEventExit();

            }
        });
        holder.setText(R.id.tvAuthor, reply.getCreatorName());
        bindTime(reply, holder);
        bindPraise(reply, holder);
        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onPraiseChanged(reply, position, false, 0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.getView(R.id.rlReplyHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onPraiseChanged(reply, position, false, 0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        bindContent(reply, holder, position);
        bindImages(reply, holder, position);
        // The dimming cover always starts hidden on bind; showReplyMenu shows it while a text menu
        // is open.
        holder.setVisible(R.id.viewCover, false);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null)
                    listener.onPraiseChanged(reply, position, false, 0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        bindTopTag(reply, holder);
        bindAttachments(reply, holder, position);
    }


    /**
     * Chooses the praised or not-praised icon from isPraise (0 means not praised), shows no text
     * for a count of 0 or below and a formatted count otherwise, and sends taps to
     * listener.onShareReply.
     */
    public final void bindPraise(final ReplyInfoBean reply, BaseViewHolder holder) {
        TextView tvFabulous = holder.getView(R.id.btnPraise);
        if (reply.getIsPraise() == 0) {
            tvFabulous.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praise_null_new), null, null, null);
        } else {
            tvFabulous.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised_new), null, null, null);
        }
        if (reply.getPraiseCount() <= 0) {
            tvFabulous.setText("");
        } else {
            tvFabulous.setText(CountFormatter.formatCount(reply.getPraiseCount()));
        }
        tvFabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null)
                    listener.onShareReply(reply);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * contentImgs is a ";"-separated URL list, so "a.jpg;b.jpg" gives two images. split drops
     * trailing empty pieces, so a trailing ";" adds nothing, but "a;;b" yields an entry with an
     * empty URL. With no images the strip is hidden and no listeners are set.
     */
    public final void bindImages(final ReplyInfoBean reply, BaseViewHolder holder, final int pos) {
        String contentImgs = reply.getContentImgs();
        final List<TopicImage> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(contentImgs)) {
            String[] imgArray = contentImgs.split(";");
            for (int i = 0; i < imgArray.length; i++) {
                TopicImage topicImage = new TopicImage();
                topicImage.setImgUrl(imgArray[i]);
                imageList.add(topicImage);
            }
        }
        ReplyItemImageLayout imageLayout = holder.getView(R.id.ll_ReplyImage);
        if (imageList.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
            return;
        }
        imageLayout.setVisibility(View.VISIBLE);
        imageLayout.setData(imageList);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null)
                    listener.onPraiseChanged(reply, pos, false, 0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A tap on an image opens the previewer at that index; a long press opens the reply menu
        // anchored on the image view without a dimming cover.
        imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
            @Override
            public void onImageClick(int index) {
                previewImages(imageList, index);
            }

            @Override
            public void onImageLongClick(View view, TopicImage image) {
                showReplyMenu(reply, null, view, image, null, pos);
            }
        });
    }

    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

    /**
     * 绑定内容
     */
    public final void bindContent(final ReplyInfoBean reply, BaseViewHolder holder, final int pos) {
        TextView contentView = holder.getView(R.id.tvReplyContent);
        if ((reply.getAtTo() == null || reply.getAtTo().isEmpty()) && StringUtils3.isEmpty(reply.getContent())) {
            contentView.setVisibility(View.GONE);
            contentView.setText("");
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }

        try {
            final RelativeLayout rlReplyContent = holder.getView(R.id.rlReplyContent);
            final View bgView = holder.getView(R.id.viewCover);

            if (StringUtils3.isBlank(reply.getLastLevelUuid())) {
                bindTopLevelContent(reply, holder);
            } else {
                bindSubReplyContent(reply, holder);
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onPraiseChanged(reply, pos, false, 0);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Returning true consumes the long press. The tag set here tells the clickable spans
            // and link callbacks to ignore the click that the same gesture delivers.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    showReplyMenu(reply, null, contentView, null, bgView, pos);
                    v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });

            contentView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a first-level reply. A null content is replaced with "" on the bean itself, then
     * mentions (if any), the search keyword, links and emoji are applied. The last setText call
     * decides what is shown.
     */
    public final void bindTopLevelContent(ReplyInfoBean reply, BaseViewHolder holder) {
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        final TextView tvReplyContent = holder.getView(R.id.tvReplyContent);
        List<AtToInfo> atList = reply.getAtTo();
        if (atList != null && !atList.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder(reply.getContent());
            highlightAtMentions(builder, atList);
            builder = StringUtils3.highlightKeyword(builder, searchKeyword, Color.parseColor("#FFFF0000"));
            tvReplyContent.setText(builder);
            TextLinkifier.linkify(builder, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String address) {
                }

                @Override
                public void onLinkClick(String url) {
                    // Same long-press guard as for mentions: a link opens in the web app only when
                    // the tap was not the end of a long press.
                    if (tvReplyContent.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(context, url);
                    }
                    tvReplyContent.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String phoneNumber) {
                }
            }, null);
            // SmileUtils turns emoji codes into image spans. LinkMovementMethod is required for
            // the ClickableSpans to receive taps.
            Spannable span = SmileUtils.getSmiledText(context, builder);
            tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvReplyContent.setText(span);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(reply.getContent());
            StringUtils3.highlightKeyword(builder, searchKeyword, Color.parseColor("#FFFF0000"));
            TextLinkifier.linkify(builder, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String address) {
                }

                @Override
                public void onLinkClick(String url) {
                    if (tvReplyContent.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(context, url);
                    }
                    tvReplyContent.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String phoneNumber) {
                }
            }, null);
            Spannable span = SmileUtils.getSmiledText(context, builder);
            tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvReplyContent.setText(span);
        }
    }


    public final void bindTime(ReplyInfoBean reply, BaseViewHolder holder) {
        TextView tvPubTime = holder.getView(R.id.tvReplyTime);
        tvPubTime.setText(ImageLoader2.formatTime(reply.getInsertTime()));
    }

    public void setCheckedReply(long replyId, boolean isChecked) {
        checkStates.clear();
        checkStates.put(replyId, isChecked);
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    /**
     * Renders a second-level reply as prefix, name, full-width colon, newline, content and two
     * trailing spaces. The name is a clickable span that opens the replied-to user. Then come the
     * keyword highlight, links and mentions, with emoji last.
     */
    public final void bindSubReplyContent(final ReplyInfoBean reply, BaseViewHolder holder) {
        final TextView tvReplyContent = holder.getView(R.id.tvReplyContent);

        String name2 = reply.getCommentCreatorName();
        String secondLevelSubString = "";
        String firstLevelSubString = "";

        if (!StringUtils3.isBlank(reply.getLastLevelUuid())) {
            // When the replier answers their own comment, the reply's own creator name is used. A
            // blank name becomes two spaces so the name span still covers some characters.
            if (reply.getCreatorPuid() == reply.getCommentCreatorPuid()) {
                name2 = reply.getCreatorName();
            }
            if (StringUtils3.isBlank(name2)) {
                name2 = "  ";
            }
            secondLevelSubString = context.getResources().getString(R.string.topiclist_code_reply) + " ";
            firstLevelSubString = "";
        } else {
            secondLevelSubString = "";
            firstLevelSubString = "";
            name2 = "";
        }

        // With a prefix of length p and a name of length n, the clickable span covers [p, p+n),
        // blue covers [p, p+n+1) including the colon, and grey runs from p+n+1 to the end.
        // Example: p = 3 and name "Li" give click 3 to 5, blue 3 to 6 and grey from 6.
        String content = secondLevelSubString + name2 + "：" + "\n" + reply.getContent() + "  ";

        long curTime = System.currentTimeMillis();
        long insertTime = reply.getInsertTime();

        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null && listener != null) {
                    listener.onAtUserClicked("", reply.getCommentCreatorPuid()+"");
                }
                widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // A transparent background keeps the name from showing a highlight color when
                // pressed; the underline is removed so only the blue color marks it.
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, (firstLevelSubString + secondLevelSubString).length(), (firstLevelSubString + secondLevelSubString + name2).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (firstLevelSubString + secondLevelSubString).length(), (firstLevelSubString + secondLevelSubString + name2 + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (firstLevelSubString + secondLevelSubString + name2 + "：").length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A zero-length span at the very end; its INCLUSIVE_EXCLUSIVE flags make text inserted at
        // that point take the grey color.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), content.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder replySpanBuilder = StringUtils3.highlightKeyword(builder, searchKeyword, Color.parseColor("#FFFF0000"));
        TextLinkifier.linkify(replySpanBuilder, new TextLinkifier.LinkCallback() {
            @Override
            public void onEmailClick(String address) {
            }

            @Override
            public void onLinkClick(String url) {
                if (tvReplyContent.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    WebAppLauncher.launch(context, url);
                }
                tvReplyContent.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
            }

            @Override
            public void onPhoneClick(String phoneNumber) {
            }
        }, null);
        // Mentions are highlighted after linkify here. Their zero-width insertions shift the spans
        // already set, which SpannableStringBuilder moves along with the text.
        if (reply.getAtTo() != null && !reply.getAtTo().isEmpty()) {
            highlightAtMentions(replySpanBuilder, reply.getAtTo());
        }
        Spannable finalSpan = SmileUtils.getSmiledText(context, replySpanBuilder);
        tvReplyContent.setText(finalSpan);
        tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the pinned tag only when isTop equals 1 and hides it for every other value.
     */
    public void bindTopTag(ReplyInfoBean reply, BaseViewHolder holder) {
        View tvTopTag = holder.getView(R.id.tvTopTag);
        tvTopTag.setVisibility(reply.getIsTop() == 1 ? View.VISIBLE : View.GONE);
    }
}
