/*
 * Renders one sub-reply row of a topic thread and wires its touch actions. convert keeps an
 * inflater and calls bindItem, which marks the last row and the replyMeId row, builds the styled
 * text through bindContent, then fills the image grid and the attachment list. A long press on the
 * text, an image or an attachment opens showReplyPopup, which builds copy, edit, delete, forward
 * and report items from the current account and the reply permissions. Item clicks, mention taps,
 * edits and deletions go out through replyListener, while copy, forward and image preview are
 * handled here. Clickable spans and the long-press handler share a view tag so that a long press
 * does not also fire a span click.
 */
package com.elnoren.mobile.note.ui;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.TextTagDrawable;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.DrawableToBitmap;
import app.storage.ClipboardHelper;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * context and data used throughout come from BaseItemProvider; data may hold Parcelable items of
 * other kinds, so lookups over it check for TopicReply before casting.
 */
public class TopicSubReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Six minutes in milliseconds (1000 × 60 × 6 = 360000); in bindContent a reply younger than
     * this gets a red time tag and an older one gets a grey tag.
     */
    public static final long EDIT_WINDOW_MS = 1000L * 60 * 6;

    /**
     * Receives item clicks, mention taps, edit and delete requests and opened popups; every use is
     * null-checked, so rows still render when it is unset.
     */
    public TopicReplyCallback replyListener;
    /**
     * Keyword passed to StringUtils3.highlightKeyword to colour its matches red in each reply's
     * text.
     */
    public String searchContent;
    public OperationAuth operationAuth;
    /**
     * Overwritten from userAuth each time a popup opens, if userAuth is set; a delete or update
     * flag equal to 1 grants that action on other users' replies.
     */
    public ReplyAuth replyAuth;
    public UserAuth userAuth;
    /**
     * Id of the reply whose row gets the sub_reply_bg highlight; it is compared with each row's id
     * on every bind.
     */
    public long replyMeId;
    /**
     * Refreshed on every convert. showReplyPopup inflates through it, so a popup can only open
     * after at least one row has been bound.
     */
    public LayoutInflater inflater;

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_sub_reply;
    }

    @Override
    public int getItemViewType() {
        return 450;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable parcelable, int pos) {
        inflater = LayoutInflater.from(context);
        // The cast assumes only TopicReply items reach this provider; any other Parcelable would
        // throw ClassCastException here.
        bindItem((TopicReply) parcelable, holder, pos);
    }

    /**
     * Asks for confirmation first. Only the positive button reaches replyListener.onReplyDelete,
     * and the negative button just dismisses the dialog.
     */
    public void showDeleteDialog(final TopicReply reply) {
        CustomerDialog deleteDialog = new CustomerDialog(context);
        deleteDialog.addMessage(context.getString(R.string.note_delete_reply));
        deleteDialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (replyListener != null) {
                    replyListener.onReplyDelete(reply);
                }

            }
        });
        deleteDialog.show();

    }

    /**
     * Linear scan of data for a TopicReply with the given id. A negative id returns null at once,
     * items of other types are skipped, and when several match, the last one wins. bindItem uses
     * the result as the parent reply that the popup and edit paths receive.
     */
    public final TopicReply findReplyById(long replyId) {
        if (replyId < 0) {
            return null;
        }
        TopicReply targetReply = null;
        if (data != null && !data.isEmpty()) {
            for (Parcelable bean : data) {
                if (bean instanceof TopicReply) {
                    TopicReply reply = (TopicReply) bean;
                    if (reply.getId() == replyId) {
                        targetReply = reply;
                    }
                }
            }
        }
        return targetReply;
    }

    /**
     * The view must already carry layout params; they are changed in place and then set again so
     * the view requests a new layout.
     */
    public final void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
    }


    /**
     * The anchor's type decides what copy and forward act on: a TextView copies the reply text, an
     * ImageView uses topicImage, and an AttachmentView uses its own attachment. cover, when given,
     * is shown while the popup is open and hidden again on dismiss. position is only forwarded to
     * the edit callback.
     */
    public void showReplyPopup(TopicReply reply, final TopicReply parentReply,
                               View anchor, TopicImage topicImage, final View cover,final int position) {
        View view = inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout llItems = (LinearLayout) view.findViewById(R.id.llItems);

        // Focusable popup; together with the transparent background and outside touch, a tap
        // outside the popup dismisses it.
        PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);
        final PopupWindow window = pw;
        final TopicReply finalReply = reply;
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != cover) {
                    cover.setVisibility(View.GONE);
                }
            }
        });

        //复制选项
        Button btn_copy = (Button) view.findViewById(R.id.btn);
        btn_copy.setText(R.string.topiclist_code_Copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                window.dismiss();
                if (anchor instanceof TextView) {
                    // Copies the raw reply content, not the rendered line with the name prefix and
                    // time tag.
                    ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, finalReply.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (anchor instanceof ImageView) {
                    // Copying an image needs topicImage. bindImages supplies it, and the text and
                    // attachment paths pass null.
                    if (null != topicImage) {
                        AttachmentShareHelper.copyImage(context, topicImage.getImgUrl());
                    }
                } else if (anchor instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) anchor).getAttachment());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Permissions are reread each time a popup opens, so a UserAuth set through setUserAuth
        // applies from the next long press.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        //自己的评论或有回复权限时可编辑、删除
        boolean allowDelete = false;
        boolean allowUpdate = false;

        // Ownership holds when the creator id or the creator puid, turned into strings, equals the
        // current account's uid or puid. Owners get both edit and delete, and for anyone else each
        // action depends only on its replyAuth flag.
        if (StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            allowDelete = true;
            allowUpdate = true;
        } else {
            if (replyAuth != null) {
                if (replyAuth.getDelete() == 1) {
                    allowDelete = true;
                }
            }
            if (replyAuth != null) {
                if (replyAuth.getUpdate() == 1) {
                    allowUpdate = true;
                }
            }
        }

        // After the copy button that comes with the popup layout, items are appended to llItems in
        // this order: edit, delete, forward, report.
        if (allowUpdate) {
            View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btn_update = (Button) toolbarItem.findViewById(R.id.btn1);
            View divler = toolbarItem.findViewById(R.id.show_divler);
            llItems.addView(toolbarItem);

            btn_update.setText(R.string.topiclist_code_Edit);

            btn_update.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    window.dismiss();
                    if (replyListener != null) {
                        // Edit is sent as onSubReplyClick with the reply, its resolved parent
                        // (null when not found) and the row position.
                        replyListener.onSubReplyClick(finalReply, parentReply, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        if (allowDelete) {
            View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btn_delete = (Button) toolbarItem.findViewById(R.id.btn1);
            View divler = toolbarItem.findViewById(R.id.show_divler);
            llItems.addView(toolbarItem);

            btn_delete.setText(com.gartetor.R.string.common_delete);

            btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    window.dismiss();
                    // Deletion goes through the confirmation dialog instead of calling the
                    // listener directly.
                    showDeleteDialog(finalReply);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Forward is offered only for images and attachments, so text replies have no forward
        // item.
        if (anchor instanceof ImageView || anchor instanceof AttachmentView) {
            View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btn_delete = (Button) toolbarItem.findViewById(R.id.btn1);
            llItems.addView(toolbarItem);
            btn_delete.setText(context.getString(R.string.forward_shard));
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    window.dismiss();
                    if (anchor instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, topicImage);
                    } else if (anchor instanceof AttachmentView){
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView)anchor).getAttachment());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // The report item is always built, but it is attached below only when the reply belongs to
        // someone else.
        View toolbarItem = inflater.inflate(R.layout.pw_toolbar_item, null);
        final Button btn_delete = (Button) toolbarItem.findViewById(R.id.btn1);
        btn_delete.setText(context.getString(R.string.topic_Report));
        View divler = toolbarItem.findViewById(R.id.show_divler);
        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                window.dismiss();
                if (replyListener != null) {
                    replyListener.onReplyDelete(finalReply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //只有他人的评论才显示举报
        if (!(StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))) {
            llItems.addView(toolbarItem);
        }

        // Measures the popup without limits so its natural width and height are known before
        // showing; both are needed to centre it and to lift it above the anchor.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();

        Rect localRect = new Rect();
        if (anchor != null) {
            // Anchor bounds in screen coordinates. The x computed below is an offset from the
            // anchor's left edge, which is what showAsDropDown takes.
            anchor.getGlobalVisibleRect(localRect);
            int windowWidth = ScreenUtil.getDefaultDisplay(ScreenUtil.getWindowManager(context)).getWidth();
            int minSpace = (int) DimensionUtils.dpToPx(context, 15.0F);
            int centerAnchorX = (localRect.right + localRect.left) / 2;
            int x;
            int centerPopupX1 = centerAnchorX - popupWidth / 2;
            int centerPopupX2 = centerAnchorX + popupWidth / 2;

            // Centres the popup over the anchor when it stays more than minSpace from both screen
            // edges; otherwise it is pinned minSpace from the edge it would cross. Example with a
            // 1080 px screen, minSpace 30 px and a 240 px popup: anchor 100..300 has centre 200
            // and the popup spans 80..320, so x = (200 − 240) / 2 = −20 and the popup starts at
            // 80. For anchor 0..100, 50 − 120 = −70 < 30, so x = 30 − 0 = 30.
            if (centerPopupX1 > minSpace && centerPopupX2 < windowWidth - minSpace) {
                x = (localRect.right - localRect.left - popupWidth) / 2;
            } else if (centerPopupX1 < minSpace) {
                x = minSpace - localRect.left;
            } else {
                x = windowWidth - minSpace - popupWidth - localRect.left;
            }

            View vArrow = view.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vArrow.getLayoutParams();
            // Keeps the arrow under the anchor's centre. Half the anchor width minus the popup
            // offset is where that centre falls inside the popup, and half the arrow width is
            // taken off. In the centred example, 100 − (−20) = 120, the popup's middle.
            params.leftMargin = (localRect.right - localRect.left) / 2 - x - vArrow.getMeasuredWidth() / 2;
            // An offset of minus the anchor height and minus the popup height moves the popup from
            // below the anchor to just above its top edge.
            pw.showAsDropDown(anchor, x, -anchor.getHeight() - popupHeight);
            if (null != cover) {
                cover.setVisibility(View.VISIBLE);
            }
            // The popup is registered with PopupManager and passed to replyListener.showPopup.
            // When anchor is null, nothing is shown or registered.
            PopupManager.getInstance().addPopup(pw);
            if (replyListener != null) {
                replyListener.showPopup(pw);
            }
        }
    }

    /**
     * Sets every image's PreviewConfig with both flags at 1, which changes the reply's own
     * TopicImage objects. It then opens the viewer on a copy of the list at the tapped index.
     */
    public final void previewImages(List<TopicImage> images, int position) {
        for (TopicImage image : images) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            image.setConfig(config);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, new ArrayList<>(images), position, true);
    }

    public final void linkifyAtMentions(SpannableStringBuilder sb, List<AtToInfo> users) {
        for (final AtToInfo atTo : users) {
            String[] displayNames = atTo.getDisplayNames();
            for (int i = 0; i < displayNames.length; i++) {
                String displayName = displayNames[i];
                int start = 0;
                while (start < sb.length()) {
                    // Searches a fresh string snapshot on each pass because the builder changes as
                    // markers are inserted.
                    int index = sb.toString().indexOf(displayName, start);
                    if (index >= 0) {
                        sb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                // A null tag means this tap is not the release of a long press.
                                // The tag is cleared either way, so the next tap is handled
                                // normally.
                                if (v.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                    if (replyListener != null) {
                                        replyListener.onUserMention(atTo.getUid(), atTo.getPuid());
                                    }
                                }
                                v.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xFF0099FF);
                            }
                        }, index, index + displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // zero-width space after the name so the next search starts past it
                        sb.insert(index + displayName.length(), "\u200B");
                        start = index + displayName.length() + 1;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the attachment list only when the reply has attachments and hides it otherwise, so a
     * recycled row keeps no earlier reply's files. A long press opens the popup with that
     * attachment view as anchor and no cover.
     */
    public final void bindAttachments(final TopicReply reply, final TopicReply parentReply, BaseViewHolder helper, final int position) {
        AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) helper.getView(R.id.attachmentLayout);
        List<Attachment> attachmentList = reply.getAttachment();

        if (attachmentList != null && !attachmentList.isEmpty()) {
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(attachmentList);
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isItemDraggable, AttachmentView attachmentView) {
                    showReplyPopup(reply, parentReply, attachmentView, null, null, position);
                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * May stay null; each call site checks it before use.
     */
    public void setReplyListener(TopicReplyCallback replyListener) {
        this.replyListener = replyListener;
    }


    /**
     * Read only in bindItem, so it affects rows when they are next bound.
     */
    public void setReplyMeId(long replyMeId) {
        this.replyMeId = replyMeId;
    }

    /**
     * Read only in bindContent, so it affects rows when they are next bound.
     */
    public void setSearchContent(String content) {
        this.searchContent = content;
    }

    public final void bindItem(final TopicReply reply, BaseViewHolder helper, final int position) {
        // Hidden first, then shown only when this reply's id matches the last item in data, so
        // only the final row draws the bottom line. If the last item isn't a TopicReply, the line
        // stays hidden.
        helper.setVisible(R.id.bottomline, false);
        if (null != data && !data.isEmpty()) {
            Parcelable parcelable = data.get(data.size() - 1);
            if (parcelable instanceof TopicReply) {
                TopicReply replyTemp = (TopicReply) parcelable;
                if (replyTemp != null && replyTemp.getId() == reply.getId()) {
                    helper.setVisible(R.id.bottomline, true);
                } else {
                    helper.setVisible(R.id.bottomline,false);
                }
            }
        }
        View rl_sub = helper.getView(R.id.rl_sub);
        if (reply.getId() == replyMeId) {
            rl_sub.setBackgroundResource(R.drawable.sub_reply_bg);
        } else {
            // Resource 0 clears a highlight that a recycled row may still carry.
            rl_sub.setBackgroundResource(0);
        }
        rl_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        final TextView tvReply = (TextView) helper.getView(R.id.tvReply);
        final View cover = helper.getView(R.id.viewCover);
        // Starts hidden on every bind; a popup opened from the text shows it and hides it again on
        // dismiss.
        helper.setGone(R.id.viewCover, false);
        final TextView tvEditTip = (TextView) helper.getView(R.id.tvReplyEditTip);

        bindContent(helper, reply);

        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Resolved once per bind and captured by the long-press and popup callbacks. It is null
        // when parent_id is negative or the parent is not in data.
        final TopicReply parentReply = findReplyById(reply.getParent_id());
        tvReply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                showReplyPopup(reply, parentReply, tvReply, null, cover, position);
                // Set after the popup opens so the span handlers ignore the click that the same
                // touch's release can trigger.
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            tvEditTip.setVisibility(View.GONE);
        } else {
            tvEditTip.setText(reply.getUpdateText());
            tvEditTip.setVisibility(View.VISIBLE);
        }

        bindImages(reply, parentReply, helper, position);
        bindAttachments(reply, parentReply, helper, position);
    }

    /**
     * Hides the grid first and returns early when there are no images, so recycled rows never show
     * stale pictures.
     */
    public final void bindImages(final TopicReply reply, final TopicReply parentReply, BaseViewHolder helper, final int position) {
        final ReplyItemImageLayout imageLayout = (ReplyItemImageLayout) helper.getView(R.id.ll_ReplyImage);

        imageLayout.setVisibility(View.GONE);

        final List<TopicImage> images = reply.getImg_data();
        if (images == null || images.isEmpty()) {
            return;
        }

        imageLayout.setVisibility(View.VISIBLE);

        imageLayout.setData(images);

        imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                previewImages(images, position);
            }

            @Override
            public void onImageLongClick(View anchor, TopicImage image) {
                showReplyPopup(reply, parentReply, anchor, image, null, position);
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Builds the reply line from these parts: creator name, an optional reply word and target
     * name, a full-width colon, the content, two spaces and a time tag drawn as an image. The span
     * ranges are computed from the same string pieces, so a change to the text layout must change
     * those ranges too.
     */
    public final void bindContent(BaseViewHolder helper, final TopicReply reply) {
        final TextView tvReply = (TextView) helper.getView(R.id.tvReply);

        String createrUname = reply.getCreater_name();
        // A blank name becomes two spaces so the creator's clickable and coloured range is never
        // empty.
        if (StringUtils3.isBlank(createrUname)) {
            createrUname = "  ";
        }
        String contentText = reply.getContent();
        String replytoUname = "";
        String replyText = "";

        final TopicReply replyTo = reply.getReplyTo();
        // The reply-to part is added only when replyTo exists and its target differs from the
        // author in uid or puid. Otherwise replytoUname and replyText stay empty.
        if (replyTo != null && (reply.getCreater_id() != replyTo.getReplyToUid()
                || reply.getCreaterPuid() != replyTo.getReplyToPuid())) {
            replytoUname = replyTo.getReplyToName();
            if (StringUtils3.isBlank(replytoUname)) {
                replytoUname = "  ";
            }

            replyText = " " + context.getString(R.string.pcenter_letter_reply) + " ";
        }

        String text = createrUname + replyText + replytoUname + "：" + contentText + "  ";

        String timeText = ImageLoader2.formatTime(reply.getCreate_time());
        // Compares the creation time with the current time in milliseconds; only the tag colour
        // depends on the result.
        boolean canEdit = System.currentTimeMillis() - reply.getCreate_time() <= EDIT_WINDOW_MS;
        SpannableStringBuilder span = new SpannableStringBuilder(text + timeText);

        // Ranges for creator "Ann", replyText " r " and target "Bo": creator clickable 0..3,
        // target clickable 6..8, blue 0..3, grey 3..6, blue 6..9 including the colon, and grey
        // from 9 to the end of the content.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (v.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    if (replyListener != null) {
                        replyListener.onUserMention("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
                    }
                }
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // A transparent background keeps any background colour from being drawn behind the
                // name.
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, 0, createrUname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (v.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    if (replyListener != null) {
                        replyListener.onUserMention("" + replyTo.getReplyToUid(), "" + replyTo.getReplyToPuid());
                    }
                }
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, (createrUname + replyText).length(), (createrUname + replyText + replytoUname).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0,
                createrUname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), createrUname.length(),
                (createrUname + replyText).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (createrUname + replyText).length(),
                (createrUname + replyText + replytoUname + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (createrUname + replyText + replytoUname + "：").length(),
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The time is drawn as a tag with text size 12, in red inside the edit window and grey
        // after it. Its bounds add 3 dp to the intrinsic height before it becomes a bitmap.
        TextTagDrawable timeTagDrawable = new TextTagDrawable(context);
        timeTagDrawable.setTextSize(12.0F);
        if (canEdit) {
            timeTagDrawable.setTagColor(Color.parseColor("#FFFF3333"));
        } else {
            timeTagDrawable.setTagColor(Color.parseColor("#FFCCCCCC"));
        }
        timeTagDrawable.setText(timeText);
        int marginPx = (int)DimensionUtils.dpToPx(context, 3.0F);
        int width = timeTagDrawable.getIntrinsicWidth();
        int height = timeTagDrawable.getIntrinsicHeight();
        timeTagDrawable.setBounds(0, 0, width, height + marginPx);
        Bitmap d = DrawableToBitmap.toBitmap(timeTagDrawable);
        ImageSpan iSpan = new ImageSpan(context, d);

        // The image span covers the time characters, so the text still holds the time but shows
        // the tag in its place.
        span.setSpan(iSpan, text.length(), (text + timeText).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Highlighting runs after the fixed ranges are set and before links and mentions, all on
        // the builder that highlightKeyword returns.
        span = StringUtils3.highlightKeyword(span, searchContent, Color.parseColor("#FFFF0000"));

        // Web links open through WebAppLauncher; email and phone taps do nothing.
        TextLinkifier.linkify(span, new TextLinkifier.LinkCallback() {
            @Override
            public void onLinkClick(String link) {
                WebAppLauncher.launch(context, link);
            }

            @Override
            public void onEmailClick(String email) {

            }

            @Override
            public void onPhoneClick(String phone) {

            }
        }, null);

        if (reply.getAtTo() == null || reply.getAtTo().isEmpty()) {
            // do nothing
        } else {
            // Mention linking comes after every range-based span because the characters it inserts
            // would shift the computed offsets.
            linkifyAtMentions(span, reply.getAtTo());
        }

        // Emoji replacement runs on the finished span, and LinkMovementMethod is what makes the
        // clickable spans respond to taps.
        tvReply.setText(SmileUtils.getSmiledText(context, span));
        tvReply.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only stored here; showReplyPopup reads its reply and operation permissions the next time a
     * popup opens.
     */
    public void setUserAuth(UserAuth auth) {
        this.userAuth = auth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        // May be replaced from userAuth when a popup opens.
        this.operationAuth = operationAuth;
    }
}
