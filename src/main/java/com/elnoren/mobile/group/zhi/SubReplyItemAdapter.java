/*
 * Renders a list of sub-replies in a RecyclerView, each row showing one styled text line (author,
 * optional reply target, content) plus an optional image strip and attachment list.
 * onBindViewHolder hands each ReplyInfoBean to bindReplyItem, which calls bindContent, bindImages
 * and bindAttachments and wires every tap on the row to the ReplyListener. A long press on text,
 * an image or an attachment opens showPopupMenu, which picks its buttons from the current account,
 * the userAuth/replyAuth state and the user role, then places itself above the pressed view.
 * topicReply and searchContent are read when a row binds, so they must be set before binding or
 * the list refreshed afterwards; the listener, userAuth and replyCount are read only when the user
 * acts.
 */
package com.elnoren.mobile.group.zhi;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;

import java.util.ArrayList;
import java.util.List;
import app.storage.ClipboardHelper;

public class SubReplyItemAdapter extends RecyclerView.Adapter {
    /**
     * Receives every user action from the rows; each call site checks it for null, so an adapter
     * without a listener still renders but ignores taps.
     */
    public ReplyListener replyListener;
    public Context context;
    /**
     * Built from the constructor context and used only to inflate the popup menu and its items;
     * row views are inflated from the parent's context instead.
     */
    public LayoutInflater inflater;
    /**
     * Backing list, read by index in getItem and by size in getItemCount; the adapter keeps the
     * caller's list, so changes to it need a notify call to show.
     */
    public List<ReplyInfoBean> replyList;
    public UserAuth userAuth;
    /**
     * Refreshed from userAuth each time a popup opens, but only when userAuth is non-null;
     * otherwise the value from the last popup stays in effect.
     */
    public ReplyAuth replyAuth;
    /**
     * Passed to StringUtils3.highlightKeyword while binding text; changing it affects only rows
     * bound afterwards.
     */
    public String searchContent;
    /**
     * Passed unchanged as the last argument of every onPraiseChanged call.
     */
    public int replyCount;
    public ReplyInfoBean topicReply;//被回复的回复
    /**
     * Stored by setReplyMeId; none of the binding or popup code here reads it.
     */
    public int replyMeId;

    public static final long TIMEOUT_MILLIS = 6 * 60 * 1000; // 6分钟

    /**
     * The given list is kept as the backing data rather than copied.
     */
    public SubReplyItemAdapter(Context context, List<ReplyInfoBean> replyList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.replyList = replyList;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * Row taps on the container, the text and the image strip all report the same
     * onPraiseChanged(reply, position, true, replyCount) call, so the whole row acts as one click
     * target.
     */
    public final void bindReplyItem(final ReplyInfoBean reply, SubReplyViewHolder holder, int position) {
        holder.subReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onPraiseChanged(reply, position, true, getReplyCount());
                }
            }
        });
        // Reset on every bind because holders are recycled: showPopupMenu makes this overlay
        // visible while a menu is open and hides it only on dismiss.
        holder.coverView.setVisibility(View.GONE);
        // Captured at bind time, so the edit callback receives the parent reply that was current
        // when the row bound, even if setTopicReply is called later.
        ReplyInfoBean parentReply = topicReply;
        bindContent(holder, reply);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onPraiseChanged(reply, position, true, getReplyCount());
                }
            }
        });
        // Marks the text view after opening the menu, because LinkMovementMethod still delivers
        // the ClickableSpan click when the finger lifts after a long press; the span handlers
        // check this tag and skip that click.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(reply, parentReply, holder.contentView, null, holder.coverView, position);
                v.setTag(R.id.tag_on_long_clicked,true);
                // Returning true consumes the long press, so no plain click listener fires as
                // well.
                return true;
            }

        });
        bindImages(reply, parentReply, holder, position);
        bindAttachments(reply, parentReply, holder, position);
    }

    /**
     * Hidden first so a recycled holder that showed images does not keep them for a reply without
     * any.
     */
    public final void bindImages(final ReplyInfoBean reply, final ReplyInfoBean parentReply, SubReplyViewHolder holder, int position) {
        holder.imageLayout.setVisibility(View.GONE);
        String contentImgs = reply.getContentImgs();
        final List<TopicImage> images = new ArrayList<>();
        if (!TextUtils.isEmpty(contentImgs)) {
            // One image URL per ';'-separated part; String.split drops trailing empty parts, so
            // "a.jpg;b.jpg;" gives two images, while a leading ';' would yield an empty first URL.
            String[] imgArray = contentImgs.split(";");
            for (int i = 0; i < imgArray.length; i++) {
                TopicImage topicImage = new TopicImage();
                topicImage.setImgUrl(imgArray[i]);
                images.add(topicImage);
            }
        }
        if (images.isEmpty()) {
            return;
        }
        holder.imageLayout.setVisibility(View.VISIBLE);
        holder.imageLayout.setData(images);
        holder.imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // Here position is the tapped image's index inside the strip, which shadows the
                // row position, so the viewer opens on that image.
                previewImages(images, position);
            }

            @Override
            public void onImageLongClick(View view, TopicImage topicImage) {
                // This position is the adapter row position, because this method has no parameter
                // of that name.
                showPopupMenu(reply, parentReply, view, topicImage, null, position);
            }
        });
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onPraiseChanged(reply, position, true, getReplyCount());
                }
            }
        });
    }

    /**
     * Builds "author[ reply-word target]：content  " and maps character ranges to click and colour
     * spans. Example with author "Ann", connector " reply ", target "Bob", content "hi": author
     * spans 0..3, connector 3..10, target 10..13, colon 13..14, content 14 to end.
     */
    public final void bindContent(SubReplyViewHolder holder, final ReplyInfoBean reply) {
        String creatorPuid = reply.getCreatorName();
        String replyToName = null;
        String lastLevelUuid = null;

        // Blank author names become two spaces so the author click span still covers a non-empty,
        // tappable range.
        if (StringUtils3.isEmpty(creatorPuid)) {
            creatorPuid = "  ";
        }
        replyToName = reply.getCommentCreatorName();

        // lastLevelUuid is reused from here on to hold the connector text, not an id: empty for a
        // reply to the topic, otherwise the localized reply word padded with spaces.
        lastLevelUuid = reply.getLastLevelUuid();
        if (StringUtils3.isEmpty(lastLevelUuid)) {
            // With no previous level both the target and the connector are empty, so the target
            // spans below get zero-length ranges at the end of the author name.
            replyToName = "";
            lastLevelUuid = "";//回复主题
        } else {
            if (StringUtils3.isEmpty(replyToName)) {
                replyToName = "  ";
            }
            lastLevelUuid = " " + context.getResources().getString(com.elnoren.mobile.R.string.topiclist_code_reply) + " ";//回复某人
        }

        // Ranges below are computed from these same pieces, so any change to this concatenation
        // must be mirrored in every setSpan offset.
        String content = creatorPuid + lastLevelUuid + replyToName + "：" + reply.getContent() + "  ";
        System.currentTimeMillis();
        reply.getInsertTime();
        SpannableStringBuilder textSSB = new SpannableStringBuilder(content);
        ClickableSpan userNameClick = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // A null tag means a normal tap; a long press has just set it, and clearing it
                // afterwards lets the next real tap through.
                if(widget.getTag(R.id.tag_on_long_clicked)==null) {
                    if (replyListener != null) {
                        // Opens the author's profile path with an empty first argument and the
                        // creator puid converted to text.
                        replyListener.onAtUserClicked("", reply.getCreatorPuid() + "");
                    }
                }
                widget.setTag(R.id.tag_on_long_clicked,null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);// 去掉下划线
                // Transparent background keeps the span from drawing a highlight behind the name.
                ds.bgColor = Color.parseColor("#00000000");
            }
        };
        textSSB.setSpan(userNameClick, 0, creatorPuid.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan replyToNameClick = new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                if(widget.getTag(R.id.tag_on_long_clicked)==null) {
                    if (replyListener != null) {
                        // The reply target is identified by the comment creator's puid, not by the
                        // reply's own author.
                        replyListener.onAtUserClicked("", reply.getCommentCreatorPuid() + "");
                    }
                }
                widget.setTag(R.id.tag_on_long_clicked,null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);// 去掉下划线
                ds.bgColor = Color.parseColor("#00000000");
            }
        };
        // Spans only the target name, from the end of author plus connector to the end of the
        // name.
        textSSB.setSpan(replyToNameClick, (creatorPuid + lastLevelUuid).length(), (creatorPuid + lastLevelUuid + replyToName).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan userNameColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
        textSSB.setSpan(userNameColorSpan, 0, creatorPuid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan replyTextColorSpan = new ForegroundColorSpan(Color.parseColor("#FF666666"));// 灰色
        textSSB.setSpan(replyTextColorSpan, (creatorPuid).length(), (creatorPuid + lastLevelUuid).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan replyToNameColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
        // Unlike the click span, the blue colour for the target also covers the full-width colon
        // after it.
        textSSB.setSpan(replyToNameColorSpan, (creatorPuid + lastLevelUuid).length(), (creatorPuid + lastLevelUuid + replyToName + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan contentColorSpan = new ForegroundColorSpan(Color.parseColor("#FF666666"));// 灰色
        textSSB.setSpan(contentColorSpan, (creatorPuid + lastLevelUuid + replyToName + "：").length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan tailColorSpan = new ForegroundColorSpan(Color.parseColor("#FF666666"));// 灰色
        // Zero-length, so it colours nothing in the current text; INCLUSIVE_EXCLUSIVE is required
        // because Android rejects zero-length spans flagged EXCLUSIVE_EXCLUSIVE.
        textSSB.setSpan(tailColorSpan, content.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //处理搜索情况下文字高亮
        textSSB = StringUtils3.highlightKeyword(textSSB, searchContent, Color.parseColor("#FFFF0000"));//处理搜索情况

        // Only web links do something; phone and email taps are received and ignored.
        TextLinkifier.LinkCallback callback = new TextLinkifier.LinkCallback() {
            @Override
            public void onLinkClick(String url) {
                WebAppLauncher.launch(context, url);
            }

            @Override
            public void onPhoneClick(String phone) {

            }

            @Override
            public void onEmailClick(String email) {

            }
        };
        // Runs after highlighting and before the @ spans, so the later zero-width-space inserts in
        // addAtSpans shift these link spans along with the text.
        TextLinkifier.linkify(textSSB, callback, null);
        if (reply.getAtTo() != null && !reply.getAtTo().isEmpty()) {//处理@谁
            addAtSpans(textSSB, reply.getAtTo());
        }
        // Emoji replacement runs last, on the fully spanned text.
        Spannable spannable = SmileUtils.getSmiledText(context, textSSB);
        holder.contentView.setText(spannable);
        // Without LinkMovementMethod the ClickableSpans would render but never receive clicks.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * Stored as the parent passed to the edit callback; read at bind time, so rows already bound
     * keep the old value until rebound.
     */
    public void setTopicReply(ReplyInfoBean mTopicReply) {
        this.topicReply = mTopicReply;
    }

    @Override
    public int getItemCount() {
        return replyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so an out-of-range position fails in getItem even for other
        // holder types.
        ReplyInfoBean replyInfoBean = getItem(position);
        if (holder instanceof SubReplyViewHolder) {
            bindReplyItem(replyInfoBean, (SubReplyViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single row layout is used; viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_zhi_sub_reply_new, parent, false);

        return new SubReplyViewHolder(view);
    }

    /**
     * Cancel only dismisses; confirming passes the reply to the listener's onReportReply and
     * leaves closing the dialog to the CustomerDialog button handling.
     */
    public void showDeleteConfirm(final ReplyInfoBean reply) {
        final CustomerDialog dialogBuilder = new CustomerDialog(context);
        dialogBuilder.addMessage(context.getString(com.elnoren.mobile.R.string.note_delete_reply));
        dialogBuilder.setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (replyListener != null) {
                    replyListener.onReportReply(reply);
                }
            }
        });
        dialogBuilder.show();
    }

    public final void addAtSpans(SpannableStringBuilder style, final List<AtToInfo> atList) {
        for (final AtToInfo at : atList) {
            String[] namesList = at.getDisplayNames();
            for (int i = 0; i < namesList.length; i++) {
                String name = namesList[i];
                int startIndex = 0;
                // style.length() is reread each pass because every match inserts a character and
                // lengthens the text.
                while (startIndex < style.length()) {
                    // Searches the whole text, so a display name that also appears in the author
                    // or target prefix gets an @ span there too.
                    int idx = style.toString().indexOf(name, startIndex);
                    if (idx < 0) {
                        break;
                    } else {
                        ClickableSpan clickSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if(widget.getTag(R.id.tag_on_long_clicked)==null) {
                                    if (replyListener != null) {
                                        // Each span closes over its own AtToInfo, so taps report
                                        // that entry's uid and puid.
                                        replyListener.onAtUserClicked(at.getUid(), at.getPuid());
                                    }
                                }
                                widget.setTag(R.id.tag_on_long_clicked,null);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Does not call super, so the span gets this fixed blue colour
                                // with no underline or default link colour.
                                ds.setColor(0xFF0099FF);
                            }
                        };
                        // EXCLUSIVE_EXCLUSIVE keeps the zero-width space inserted right after the
                        // match outside this span.
                        style.setSpan(clickSpan, idx, idx + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startIndex = idx + name.length();
                        style.insert(startIndex, "\u200b");
                        // skip the inserted zero-width space
                        startIndex++;
                    }
                }
            }
        }
    }

    public ReplyInfoBean getItem(int position) {
        return replyList.get(position);
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Writes pixel sizes into the view's current layout params, which must be non-null, meaning
     * the view already has them set or has a parent.
     */
    public final void setImageSize(ImageView iv, final int width, final int height) {
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iv.setLayoutParams(lp);
    }

    /**
     * Looks up all five views once per inflated row; bind code assumes each id exists in the row
     * layout.
     */
    public class SubReplyViewHolder extends RecyclerView.ViewHolder {
        public View subReplyLayout;
        public TextView contentView;
        public View coverView;
        public ReplyItemImageLayout imageLayout;
        public AttachmentViewLayout attachmentLayout;

        public SubReplyViewHolder(View itemView) {
            super(itemView);
            subReplyLayout = itemView.findViewById(com.elnoren.mobile.R.id.rl_sub);
            contentView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvReply);
            coverView = itemView.findViewById(com.elnoren.mobile.R.id.viewCover);
            imageLayout = (ReplyItemImageLayout) itemView.findViewById(com.elnoren.mobile.R.id.ll_ReplyImage);
            attachmentLayout = (AttachmentViewLayout) itemView.findViewById(com.elnoren.mobile.R.id.attachmentLayout);
        }
    }

    /**
     * Builds and shows the action popup for a reply, image or attachment. view is the anchor and
     * also decides copy and forward behaviour; topicImage is set only for image presses; showView
     * is an overlay that stays visible while the popup is open.
     */
    public void showPopupMenu(ReplyInfoBean reply, ReplyInfoBean parentReply, View view, TopicImage topicImage, View showView, int position) {
        View layout =
                inflater.inflate(com.elnoren.mobile.R.layout.pw_toolbar_5, null);

        ViewGroup items = (LinearLayout) layout.findViewById(com.elnoren.mobile.R.id.llItems);

        // 创建PopupWindow
        final PopupWindow window =
                new PopupWindow(layout,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
        // 需要设置一下此参数，点击外边可消失
        Drawable dw = new ColorDrawable(context.getResources().getColor(
                android.R.color.transparent));
        // Paired with the focusable flag passed to the constructor so touches outside close the
        // window.
        window.setBackgroundDrawable(dw);
        // 设置点击窗口外边窗口消失
        window.setOutsideTouchable(true);
        // Hides the overlay however the popup closes, whether by a button or an outside touch.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (showView != null) {
                    showView.setVisibility(View.GONE);
                }
            }
        });
        Button btn = (Button) layout.findViewById(com.elnoren.mobile.R.id.btn);
        btn.setText(com.elnoren.mobile.R.string.topiclist_code_Copy);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                // Copy acts on the pressed view type: text copies the raw reply content without
                // the author prefix, images copy by URL, attachments copy the attachment object.
                if (view instanceof TextView) {
                    ClipData clip = ClipData.newPlainText(null, reply.getContent());// 复制到剪贴板
                    ClipboardHelper.create(AppLifecycleManager.getInstance().getApplication()).setPrimaryClip(clip);
                    CxToast.makeText(context, com.elnoren.mobile.R.string.copy_success_tip).show();
                } else if (view instanceof ImageView) {
                    if (topicImage != null) {
                        AttachmentShareHelper.copyImage(context, topicImage.getImgUrl());
                    }
                } else if (view instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) view).getAttachment());
                }

            }
        });
        boolean deleteable = false;
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
        }
        // Authors may delete their own reply when the creator puid as text equals either the
        // account uid or puid; others need a replyAuth delete flag of 1.
        if (StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            deleteable = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            deleteable = true;
        }

        boolean editable = false;
        // Editing follows the same ownership test, with the replyAuth update flag as the fallback.
        if (StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            editable = true;
        } else if (replyAuth != null && replyAuth.getUpdate() == 1) {
            editable = true;
        }
        // Role 1 overrides both checks and enables edit and delete.
        if (UserAuthManager.getInstance().getRole() == 1) {
            editable = true;
            deleteable = true;
        }
        // Buttons are added in a fixed order after the built-in copy button: edit, delete,
        // forward, then report.
        if (editable) {
            View tool5Item = inflater.inflate(com.elnoren.mobile.R.layout.pw_toolbar_item, null);
            Button btnItem1 = (Button) tool5Item.findViewById(com.elnoren.mobile.R.id.btn1);
            View showDivler = tool5Item.findViewById(com.elnoren.mobile.R.id.show_divler);

            items.addView(tool5Item);

            btnItem1.setText(com.elnoren.mobile.R.string.topiclist_code_Edit);

            btnItem1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (replyListener != null) {
                        // The parent reply captured at bind time goes along so the listener knows
                        // which thread the edited sub-reply belongs to.
                        replyListener.onSubReplyClicked(reply, parentReply, position);
                    }
                }
            });

        }
        if (deleteable) {
            View tool5Item = inflater.inflate(com.elnoren.mobile.R.layout.pw_toolbar_item, null);
            Button btnItem1 = (Button) tool5Item.findViewById(com.elnoren.mobile.R.id.btn1);
            View showDivler = tool5Item.findViewById(com.elnoren.mobile.R.id.show_divler);

            items.addView(tool5Item);

            btnItem1.setText(R.string.common_delete);

            btnItem1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // Deletion goes through a confirmation dialog rather than reaching the
                    // listener directly.
                    showDeleteConfirm(reply);
                }
            });
        }
        // Forwarding is offered only for images and attachments, never for text.
        if (view instanceof ImageView || view instanceof AttachmentView) {
            View tool5Item = inflater.inflate(com.elnoren.mobile.R.layout.pw_toolbar_item, null);
            Button btnItem1 = (Button) tool5Item.findViewById(com.elnoren.mobile.R.id.btn1);

            items.addView(tool5Item);

            btnItem1.setText(context.getString(com.elnoren.mobile.R.string.forward_shard));

            btnItem1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (view instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, topicImage);
                    } else if (view instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) view).getAttachment());
                    }
                }
            });
        }
        //举报
        View tool5Item = inflater.inflate(com.elnoren.mobile.R.layout.pw_toolbar_item, null);
        Button btnItem1 = (Button) tool5Item.findViewById(com.elnoren.mobile.R.id.btn1);
        btnItem1.setText(context.getString(com.elnoren.mobile.R.string.topic_Report));
        View showDivler = tool5Item.findViewById(com.elnoren.mobile.R.id.show_divler);

        // The report button calls the listener's onEditReply with the reply.
        btnItem1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                if (replyListener != null) {
                    replyListener.onEditReply(reply);
                }
            }
        });
        // Report is offered only when the reply was not written by the current account, using the
        // same uid/puid test as edit and delete.
        if (!StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getUid())
                && !StringUtils3.isEqual("" + reply.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            items.addView(tool5Item);
        }
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, needed for
        // centring and the upward offset.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();
        Rect rect = new Rect();
        if (view != null) {
            int offsetX ;
            int offsetY ;
            // Anchor bounds in window coordinates; offsets below are relative to the anchor's left
            // edge because showAsDropDown uses the anchor as its origin.
            view.getGlobalVisibleRect(rect);
            int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getWidth();
            int minDistance = (int) DimensionUtils.dpToPx(context, 15.0F);
            // Centres the popup over the anchor when that keeps a 15dp margin on both sides;
            // otherwise it is clamped to the left or right margin. Example: margin 45px, popup
            // 300px, anchor 0..200 gives centre 100, left edge -50 < 45, so offsetX = 45.
            if ((rect.right + rect.left) / 2 - width / 2 > minDistance
                    && (rect.right + rect.left) / 2 + width / 2 < screenWidth - minDistance) {
                offsetX = (rect.right - rect.left - width) / 2;
            } else if ((rect.right + rect.left) / 2 - width / 2 < minDistance) {
                offsetX = minDistance - rect.left;
            } else {
                offsetX = screenWidth - minDistance - width - rect.left;
            }
            View vArrow = layout.findViewById(com.elnoren.mobile.R.id.vArrow);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vArrow.getLayoutParams();

            // Moves the arrow back under the anchor's centre after clamping: with the example
            // above, 100 - 45 - half the arrow width; the arrow size is known from the earlier
            // measure pass.
            layoutParams.leftMargin = (rect.right - rect.left) / 2 - offsetX - (vArrow.getMeasuredWidth() / 2);

            // Drop-down starts below the anchor, so subtracting the anchor height and popup height
            // places the popup just above the anchor's top.
            offsetY = -view.getHeight() - height;
            window.showAsDropDown(view, offsetX, offsetY);
            if (showView != null) {
                showView.setVisibility(View.VISIBLE);
            }
            // Registered with PopupManager only when a popup was actually shown; a null anchor
            // shows nothing.
            PopupManager.getInstance().add(window);
        }
    }

    /**
     * Overwrites the preview config on each TopicImage object passed in, then opens the viewer on
     * a new list copy at index postion.
     */
    public final void previewImages(List<TopicImage> topicImages, int postion) {
        for (TopicImage topic : topicImages) {
            PreviewConfig previewConfig = new PreviewConfig();
            previewConfig.setEdit(1);
            previewConfig.setShowOpt(1);
            topic.setConfig(previewConfig);
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, new ArrayList<>(topicImages), postion, true);
    }

    public final void bindAttachments(final ReplyInfoBean reply, final ReplyInfoBean parentReply, SubReplyViewHolder holder, int position) {
        // A null or empty list hides the layout and returns before any listener is attached, so
        // recycled rows do not keep stale attachments.
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
            return;
        }
        List<Attachment> attachmentList = reply.getAttachment();
        holder.attachmentLayout.setShowTailView(false);
        holder.attachmentLayout.setAttachmentList(attachmentList);
        holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isTail, AttachmentView attachmentView) {
                // Attachment menus get no image and no overlay view, so copy and forward branch on
                // the AttachmentView anchor alone.
                showPopupMenu(reply, parentReply, attachmentView, null, null, position);
                return false;
            }
        });
        // Shown only after the list and listener are in place.
        holder.attachmentLayout.setVisibility(View.VISIBLE);
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Only stored here; no shown method reads replyMeId.
     */
    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

}
