/*
 * Binds one sub-reply of a cooperative note into a list row and drives the long-press action menu
 * for it. bindReply records the reply and its position, then calls bindViews. bindViews sets the
 * row background, builds the styled text through bindContent, and fills images and attachments
 * through bindImages and bindAttachments. Long presses on the text, an image or an attachment all
 * lead to showPopupMenu, whose buttons depend on whether the current account created the reply and
 * on the reply permissions. Callbacks go out through the CooperateReplyListener given to
 * setReplyListener, and setSearchContent and setReplyMeId only take effect if they are called
 * before binding.
 */
package com.elnoren.mobile.note.views;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ClipboardHelper;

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
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.CooperateReplyListener;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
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

import java.util.ArrayList;
import java.util.List;

public class NoteSubReplyViewHolder extends RecyclerView.ViewHolder {
    /**
     * Age limit for a reply to count as recent: 6 × 60 × 1000 = 360,000 ms. A reply created five
     * minutes (300,000 ms) ago gets the red time tag, and one created seven minutes ago gets the
     * grey one.
     */
    public static final long RECENT_REPLY_WINDOW_MS = 6 * 60 * 1000;

    public View subRootLayout;
    public View subLayout;
    public View replyLayout;
    public TextView replyText;
    public View coverView;
    public TextView replyEditTip;
    public ReplyItemImageLayout imageLayout;
    public AttachmentViewLayout attachmentLayout;
    public View bottomLine;
    /**
     * Taken from itemView in the constructor and used for resources, inflating popup rows,
     * dialogs, toasts and launching screens.
     */
    public Context context;

    /**
     * When set, showPopupMenu reloads replyAuth and operationAuth from it on every call, which
     * overrides values passed to setReplyAuth and setOperationAuth.
     */
    public UserAuth userAuth;
    /**
     * A getDelete() or getUpdate() value of 1 grants the delete or edit button for replies the
     * current account did not create.
     */
    public ReplyAuth replyAuth;
    public OperationAuth operationAuth;

    public CooperateReplyListener replyListener;
    /**
     * Filled by bindReply with the last bound reply and its adapter position; calling bindViews
     * alone leaves them unchanged.
     */
    public CooperateNoteReply selectedReply;
    public int selectedPosition;
    /**
     * Keyword highlighted in red by bindContent. It is read at bind time, so a change only shows
     * after a rebind.
     */
    public String searchContent;
    /**
     * The row whose note id equals this value gets the sub_reply_bg background in bindViews.
     */
    public int replyMeId;

    /**
     * Looks up each child view once so that binding reuses them across recycled rows; the item
     * layout must contain all these ids.
     */
    public NoteSubReplyViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        subLayout = itemView.findViewById(R.id.ll_sub);
        subRootLayout = itemView.findViewById(R.id.rl_sub);
        replyLayout = itemView.findViewById(R.id.rlReply);
        replyText = itemView.findViewById(R.id.tvReply);
        coverView = itemView.findViewById(R.id.viewCover);
        imageLayout = itemView.findViewById(R.id.ll_ReplyImage);
        attachmentLayout = itemView.findViewById(R.id.attachmentLayout);
        replyEditTip = itemView.findViewById(R.id.tvReplyEditTip);
        bottomLine = itemView.findViewById(R.id.bottomline);
    }

    /**
     * @param searchContent 设置搜索关键字
     */
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public final void bindImages(final CooperateNoteReply note, final int position) {
        // Hides the image strip first so a recycled row never keeps a previous reply's images; the
        // strip is shown again only for a non-empty list.
        imageLayout.setVisibility(View.GONE);
        final List<TopicImage> imgList = note.getImg_data();
        if (imgList != null && !imgList.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setData(imgList);
            // A tap on an image opens the preview at that index. A long press opens the action
            // menu anchored on the pressed view, with its TopicImage and no cover view.
            imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
                @Override
                public void onImageClick(int pos) {
                    showImagePreview(imgList, pos);
                }

                @Override
                public void onImageLongClick(View view, TopicImage image) {
                    CooperateNoteReply parentReply = getParentReply(note.getParent_id());
                    showPopupMenu(note, parentReply, view, image, null, position);
                }


            });
            // A tap on the strip itself goes to onReplyCountChanged, the same callback used for
            // tapping the row or the text.
            imageLayout.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (replyListener != null) {
                        replyListener.onReplyCountChanged(note, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Builds the text as: name, optional reply marker and target name, a full-width colon, the
     * content, two spaces, then the time. For Ann replying to Bob with the content Hi, this gives
     * Ann + marker + Bob + ：Hi + two spaces + time. Spans make the names tappable and blue, colour
     * the marker and content grey, and replace the time characters with a drawn tag.
     */
    public final void bindContent(final CooperateNoteReply note) {
        String userName = note.getCreater_name();
        // A blank name becomes two spaces so the tappable name span still covers a non-empty
        // range.
        if (StringUtils3.isEmpty(userName)) {
            userName = "  ";
        }
        final CooperateNoteReply replyTo = note.getReplyTo();
        String replyName = "";
        String replyStr = "";
        // The marker and target name are added only when the reply points at another reply whose
        // author puid differs from this creator's. Otherwise both stay empty, and the second name
        // span covers zero characters.
        if (replyTo != null && note.getCreaterPuid() != replyTo.getReplyToPuid()) {
            replyName = replyTo.getReplyToName();
            if (StringUtils3.isEmpty(replyName)) {
                replyName = "  ";
            }
            replyStr = " " + context.getString(R.string.pcenter_letter_reply) + " ";
        }
        String content = userName+replyStr+replyName + "："+ note.getContent() + "  ";
        String timeTxt = ImageLoader2.formatTime(note.getCreate_time());
        // Compares in the same millisecond units as create_time. A create_time in the future gives
        // a negative difference and also counts as recent.
        boolean isNew = (System.currentTimeMillis() - note.getCreate_time()) <= RECENT_REPLY_WINDOW_MS;
        SpannableStringBuilder ssb = new SpannableStringBuilder(content + timeTxt);
        // click callback
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                // The text's long-press listener sets this tag, so the span tap that can follow a
                // long press is skipped once, and the tag is cleared for the next tap.
                if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    if (replyListener != null) {
                        replyListener.showMessage("", note.getCreaterPuid() + "");
                    }
                }
                widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the underline and makes the span background fully transparent, so the name
                // reads as plain coloured text.
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The second tappable range starts after name plus marker and covers only the target name.
        // A tap opens the replied-to user's message using replyTo's uid and puid.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    if (replyListener != null) {
                        replyListener.showMessage(replyTo.getReplyToUid() + "", replyTo.getReplyToPuid() + "");
                    }
                }
                widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, (userName + replyStr).length(), (userName + replyStr + replyName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // color
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The grey marker range sits between the two blue ranges. The colon stays blue with the
        // target name, and the grey content range ends at content.length(), so the time text gets
        // no colour span. With no replyTo, the blue range covers just the colon.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), userName.length(), (userName+replyStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (userName+replyStr).length(), (userName+replyStr+replyName+"：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (userName+replyStr+replyName+"：").length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // time tag, highlighted while the reply is recent
        TextTagDrawable drawable = new TextTagDrawable(context);
        drawable.setTextSize(12);
        if (isNew) {
            drawable.setTagColor(Color.parseColor("#FFFF3333"));
        } else {
            drawable.setTagColor(Color.parseColor("#FFCCCCCC"));
        }
        drawable.setText(timeTxt);
        int padding3 = (int) DimensionUtils.dpToPx(context, 3);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + padding3);
        Bitmap bitmap = DrawableToBitmap.toBitmap(drawable);
        ssb.setSpan(new ImageSpan(context, bitmap), content.length(), (content+timeTxt).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Highlighting, link detection and smiley conversion run after the name spans, so they act
        // on the styled text. The builder is replaced by whatever highlightKeyword returns.
        ssb = StringUtils3.highlightKeyword(ssb, searchContent, Color.parseColor("#FFFF0000"));
        // handle link
        TextLinkifier.linkify(ssb, new TextLinkifier.LinkCallback() {
            @Override
            public void onEmailClick(String email) {
            }

            @Override
            public void onLinkClick(String url) {
                // Only web links get an action, opening through WebAppLauncher; email and phone
                // matches do nothing.
                WebAppLauncher.launch(context, (url));
            }

            @Override
            public void onPhoneClick(String phone) {
                // 暂不处理
            }
        }, null);
        Spannable spannable = SmileUtils.getSmiledText(context, ssb);
        replyText.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpans and detected links receive taps.
        replyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void showDeleteDialog(final CooperateNoteReply reply) {
        // Cancel only dismisses the dialog. Confirming hands the reply to the listener's
        // onReplyPraised, and nothing happens without a listener.
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage(context.getString(R.string.note_delete_reply));
        dialog.setNegativeButton(R.string.comment_cancle, (dialog1, which) -> {
            dialog.dismiss();
        });
        dialog.setPositiveButton(com.gartetor.R.string.common_delete, (dialog2, which) -> {
            if (replyListener != null) {
                replyListener.onReplyPraised(reply);
            }
        });
        dialog.show();
    }

    /**
     * Returns null when there is no listener; callers pass that null on to the edit callback as
     * the parent.
     */
    public final CooperateNoteReply getParentReply(long parentId) {
        if (replyListener == null) {
            return null;
        }
        return replyListener.findReplyById(parentId);
    }

    /**
     * Builds a focusable toolbar popup whose rows depend on the anchor type and permissions, then
     * shows it centred above the anchor. Outside touches dismiss it, and dismissing hides the
     * coverView argument, which only the text long press supplies.
     */
    public void showPopupMenu(final CooperateNoteReply note, final CooperateNoteReply parentReply, final View view, final TopicImage image, final View coverView, final int position) {
        int layoutId = R.layout.pw_toolbar_5;
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        final LinearLayout llItems = contentView.findViewById(R.id.llItems);
        final PopupWindow window = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                android.R.color.transparent)));
        window.setOutsideTouchable(true);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
            }
        });

        // Copy is always present, and what it copies depends on the anchor type. A text view
        // copies the raw reply content without names or time, an image view copies via the image
        // URL, and an attachment view copies its attachment.
        Button btnCopy = contentView.findViewById(R.id.btn);
        btnCopy.setText(R.string.topiclist_code_Copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                window.dismiss();
                if (view instanceof TextView) {
                    ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, note.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (view instanceof ImageView) {
                    // 复制图片
                    if (image != null) {
                        AttachmentShareHelper.copyImage(context, image.getImgUrl());
                    }
                } else if (view instanceof AttachmentView) {
                    // 复制pdf等附件
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) view).getAttachment());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The auth fields keep their values between calls, so without userAuth the last loaded or
        // set permissions stay in effect.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        boolean showDelete = false;

        // Delete and edit both appear for the reply's own creator, compared as puid strings. Other
        // users need the matching permission flag to equal 1.
        if (StringUtils3.isEqual(note.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            showDelete = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            showDelete = true;
        }
        boolean showEdit = false;
        if (StringUtils3.isEqual(note.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            showEdit = true;
        } else if (replyAuth != null && replyAuth.getUpdate() == 1) {
            showEdit = true;
        }
        // The edit row calls onReplyAdded with the reply, its parent and position.
        if (showEdit) {
            View editLayout = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
            Button btnEdit = editLayout.findViewById(R.id.btn1);
            editLayout.findViewById(R.id.show_divler);
            llItems.addView(editLayout);
            btnEdit.setText(R.string.topiclist_code_Edit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    window.dismiss();
                    if (replyListener != null) {
                        replyListener.onReplyAdded(note, parentReply, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // The delete row goes through the confirmation dialog rather than calling the listener
        // directly.
        if (showDelete) {
            View deleteLayout = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
            Button btnDelete = deleteLayout.findViewById(R.id.btn1);
            deleteLayout.findViewById(R.id.show_divler);
            llItems.addView(deleteLayout);
            btnDelete.setText(com.gartetor.R.string.common_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    window.dismiss();
                    showDeleteDialog(note);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Forward appears only for image and attachment anchors, using the same type checks as
        // copy.
        if (view instanceof ImageView || view instanceof AttachmentView) {
            View saveLayout = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
            Button btnSave = saveLayout.findViewById(R.id.btn1);
            llItems.addView(saveLayout);
            btnSave.setText(context.getString(R.string.forward_shard));
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    window.dismiss();
                    if (view instanceof ImageView) {
                        // 分享图片
                        AttachmentShareHelper.forwardTopicImage(context, image);
                    } else if (view instanceof AttachmentView) {
                        // 分享pdf等附件
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) view).getAttachment());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


        //举报
        View saveLayout = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
        // The report row is built on every call but added only when the current account did not
        // create the reply. A tap on it calls onReplyShared.
        Button btnSave = saveLayout.findViewById(R.id.btn1);
        btnSave.setText(context.getString(R.string.topic_Report));
        saveLayout.findViewById(R.id.show_divler);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                window.dismiss();
                if (replyListener != null) {
                    replyListener.onReplyShared(note);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (!StringUtils3.isEqual(note.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            llItems.addView(saveLayout);
        }
        // Measures with unspecified specs to get the popup's natural size before placement; the
        // arrow's measured width used below also comes from this pass.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();

        Rect rect = new Rect();
        // Nothing is shown, registered or reported to the listener when no anchor view is given.
        if (view != null) {
            view.getGlobalVisibleRect(rect);
            int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
            // Keeps the popup at least 15 dp from both screen edges. Example: a 1080 px screen,
            // min 45 px, a 300 px popup and an anchor from 100 to 500. The centre is 300,
            // 300−150=150>45 and 450<1035, so xoff=(400−300)/2=50 and the popup starts at 150,
            // centred on the anchor.
            int min = (int) DimensionUtils.dpToPx(context, 15);

            int viewWidth = rect.right - rect.left;
            int viewCenter = (rect.right + rect.left) / 2;

            int xoff = 0;
            if (viewCenter - measuredWidth / 2 > min && viewCenter + measuredWidth / 2 < screenWidth - min) {
                xoff = (viewWidth - measuredWidth) / 2;
            } else if (viewCenter - measuredWidth / 2 < min) {
                xoff = min - rect.left;
            } else {
                xoff = screenWidth - min - measuredWidth - rect.left;
            }

            View arrowView = contentView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            // Puts the arrow at the anchor's centre, relative to the popup's left edge. In the
            // centred example, 400/2 − 50 − arrowWidth/2 places the arrow's middle at x 300.
            int arrowLeft = (viewWidth) / 2 - xoff - arrowView.getMeasuredWidth() / 2;
            arrowLayoutParams.leftMargin = arrowLeft;

            // showAsDropDown places the popup below the anchor, so shifting up by the anchor
            // height plus the popup height puts it just above the anchor's top.
            window.showAsDropDown(view, xoff, -view.getHeight() - measuredHeight);

            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            // The window is registered with PopupManager and handed to the listener only after it
            // is shown.
            PopupManager.getInstance().register(window);
            if (replyListener != null) {
                replyListener.showReplyPopup(window);
            }
        }
    }

    /**
     * Sets edit and showOpt to 1 on each image's preview config, which changes the reply's own
     * TopicImage objects. It then opens the viewer on a copy of the list at the tapped index.
     */
    public final void showImagePreview(List<TopicImage> imageUrlList, int position) {
        for (TopicImage topicImage : imageUrlList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            topicImage.setConfig(config);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, new ArrayList<TopicImage>(imageUrlList), position, true);
    }


    /**
     * Marks each occurrence of every display name of every mention as a tappable blue span that
     * opens that user's message. For the name Ann in Ann hi, the span covers [0,3), a zero-width
     * space U+200B goes in at 3, and the search resumes at 4.
     */
    public final void linkAtMentions(final SpannableStringBuilder ss, List<AtToInfo> atToList) {
        for (final AtToInfo atInfo : atToList) {
            String[] names = atInfo.getDisplayNames();
            for (final String targetName : names) {
                int start = 0;
                while (start < ss.length()) {
                    //高亮显示
                    int index = ss.toString().indexOf(targetName, start);
                    if (index < 0) {
                        break;
                    }
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget);
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                if (replyListener != null) {
                                    replyListener.showMessage(atInfo.getUid(), atInfo.getPuid());
                                }
                            }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only sets the colour and skips super, so the default link colour and
                            // underline are not applied.
                            ds.setColor(0xFF0099FF);
                        }
                    }, index, index + targetName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = index + targetName.length();
                    ss.insert(start,"\u200b");
                    // continue after the inserted zero-width space
                    start++;
                }
            }
        }
    }

    public final void bindAttachments(final CooperateNoteReply note, final int position) {
        // Hides the attachment area for a null or empty list. Otherwise it shows the area without
        // the tail view.
        if (note.getAttachment() == null || note.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            List<Attachment> attachmentList = note.getAttachment();
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(attachmentList);
            // A long press opens the action menu with the pressed attachment view as anchor and no
            // image or cover view.
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean supported, AttachmentView attachmentView) {
                    CooperateNoteReply parentReply = getParentReply(note.getParent_id());
                    showPopupMenu(note, parentReply, attachmentView, null, null, position);
                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binding entry point: remembers the reply and position, then binds every view.
     */
    public void bindReply(CooperateNoteReply reply, int position) {
        selectedReply = reply;
        selectedPosition = position;
        bindViews(reply, position);
    }

    public final void bindViews(final CooperateNoteReply note, final int position) {
        // Resets per-row state first so a recycled holder drops the previous reply's divider,
        // highlight and cover.
        bottomLine.setVisibility(View.GONE);
        if (note.getId() == replyMeId) {
            subRootLayout.setBackgroundResource(R.drawable.sub_reply_bg);
        } else {
            // Resource 0 clears a background left by a highlighted reply.
            subRootLayout.setBackgroundResource(0);
        }

        subRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (replyListener != null) {
                    replyListener.onReplyCountChanged(note, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        coverView.setVisibility(View.GONE);
        // Content is rebuilt on every bind, so searchContent and the recent-time colour reflect
        // current values.
        bindContent(note);

        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (replyListener != null) {
                    replyListener.onReplyCountChanged(note, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A long press opens the menu anchored on the text, with this row's cover view shown while
        // it is open. It also sets the tag that makes the following span tap be ignored, and
        // returning true consumes the press.
        replyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                CooperateNoteReply parentReply = getParentReply(note.getParent_id());
                showPopupMenu(note, parentReply, replyText, null, coverView, position);
                v.setTag(com.gartetor.R.id.tag_on_long_clicked, true);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });


        // 回复图片
        replyEditTip.setVisibility(View.GONE);
        // Images and attachments are bound last; each hides its area when the reply has none.
        bindImages(note, position);
        //绑定附件
        bindAttachments(note,position);


    }

    /**
     * The value may be overwritten by showPopupMenu when userAuth is set.
     */
    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }

    public void setReplyListener(CooperateReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

}
