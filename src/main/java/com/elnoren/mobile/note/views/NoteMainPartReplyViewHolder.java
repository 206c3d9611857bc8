/*
 * Binds one reply of a note's reply list into a recycled RecyclerView row and turns taps and long
 * presses on its parts into calls on a CooperateReplyListener. bind stores the reply and position,
 * then bindReplyViews fills each area in turn: author, friend button, time, praise, text, images,
 * top tag and attachments. Along the way it resets views that an earlier reply may have left
 * visible. Long presses on the text, an image or an attachment open a popup menu from
 * showReplyMenu, whose items depend on whether the signed-in account wrote the reply and on the
 * reply permissions. The friend check runs in the background and touches the button only if the
 * row still holds the same reply object.
 */
package com.elnoren.mobile.note.views;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.format.CountFormatter;
import app.storage.ClipboardHelper;
import app.util4.ImageUrlUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class NoteMainPartReplyViewHolder extends RecyclerView.ViewHolder {
    // Replies younger than this are shown with a highlighted time.
    public static final long RECENT_REPLY_WINDOW_MS = 360000L;
    public Button btnFriends;
    public View bttomLine;
    public CircleImageView civ_Avatar;
    /**
     * Receives the row's actions, and every call site checks it for null. With no listener, taps
     * do nothing, but long presses still open the menu.
     */
    public CooperateReplyListener listener;
    public View llReply;
    public AttachmentViewLayout mAttachmentLayout;
    /**
     * Reply and adapter position from the last bind; the row-level listeners from
     * bindClickListeners read these when clicked, not when bound.
     */
    public CooperateNoteReply mCurrentReply;
    public Context mContext;
    public OperationAuth mOperationAuth = null;
    public int mPosition;
    /**
     * Reply permissions read by showReplyMenu: getDelete or getUpdate equal to 1 allows deleting
     * or editing replies written by others.
     */
    public ReplyAuth mReplyAuth = null;
    /**
     * Search term highlighted in the reply text by bindSpannableContent; a new value only shows on
     * the next bind.
     */
    public String mSearch;
    public ReplyItemImageLayout mll_ImageDatas;
    public TextView raw_content;
    public View rlReplyHeader;
    public View rl_reply_content;
    public TextView tvFloor;
    public TextView tvMemberTag;
    public TextView tvReplyEditTip;
    public TextView tvReplyTime;
    public TextView txvCreateName;
    public TextView txv_Oraganization;
    public TextView txv_Support;
    public TextView txv_choice_tag;
    public TextView txv_reply;
    public TextView txv_top_tag;
    /**
     * When set, showReplyMenu replaces mReplyAuth and mOperationAuth with the values from this
     * object each time a menu opens. Any values passed to setReplyAuth or setOperationAuth are
     * then overwritten.
     */
    public UserAuth userAuth;
    /**
     * Overlay made visible while the text's long-press menu is open and hidden again when that
     * menu is dismissed.
     */
    public View viewCover;
    public View rl_right;
    public View rl_top;
    public View rl_bottom;
    public View topline;
    public RelativeLayout rl_Tag;
    public View ll_Screen;
    public ReplyItemView vReplyContent;
    public ImageView iv_Screen;
    public TextView tv_Screen;
    public TextView ivMarked;

    /**
     * Looks up each child by id once, so later binds reuse the references; the casts require the
     * inflated layout to use these view types.
     */
    public NoteMainPartReplyViewHolder(@NonNull View itemView) {
        super(itemView);
        this.mContext = itemView.getContext();
        this.topline = itemView.findViewById(R.id.topline);
        this.rlReplyHeader = itemView.findViewById(R.id.rlReplyHeader);
        this.civ_Avatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
        this.rl_top = itemView.findViewById(R.id.rlTop);
        this.txvCreateName = (TextView) itemView.findViewById(R.id.tvAuthor);
        this.tvMemberTag = (TextView) itemView.findViewById(R.id.tvMemberTag);
        this.btnFriends = (Button) itemView.findViewById(R.id.btnFriends);
        this.txv_top_tag = (TextView) itemView.findViewById(R.id.tvTopTag);
        this.txv_choice_tag = (TextView) itemView.findViewById(R.id.tvChoiceTag);
        this.rl_bottom = itemView.findViewById(R.id.rlBottom);
        this.txv_Oraganization = (TextView) itemView.findViewById(R.id.tvOrganization);
        this.rl_Tag = (RelativeLayout) itemView.findViewById(R.id.rlTag);
        this.tvFloor = (TextView) itemView.findViewById(R.id.tvFloor);
        this.tvReplyTime = (TextView) itemView.findViewById(R.id.tvReplyTime);
        this.rl_right = itemView.findViewById(R.id.rlRight);
        this.ll_Screen = itemView.findViewById(R.id.ll_screen);
        this.iv_Screen = (ImageView) itemView.findViewById(R.id.iv_screen);
        this.tv_Screen = (TextView) itemView.findViewById(R.id.tv_screen);
        this.ivMarked = (TextView) itemView.findViewById(R.id.ivMark);
        this.txv_Support = (TextView) itemView.findViewById(R.id.btnPraise);
        this.txv_reply = (TextView) itemView.findViewById(R.id.btnReply);
        this.llReply = itemView.findViewById(R.id.rlReply);
        this.rl_reply_content = itemView.findViewById(R.id.rlReplyContent);
        this.vReplyContent = (ReplyItemView) itemView.findViewById(R.id.vReplyContent);
        this.raw_content = (TextView) itemView.findViewById(R.id.tvReplyContent);
        this.viewCover = itemView.findViewById(R.id.viewCover);
        this.mll_ImageDatas = (ReplyItemImageLayout) itemView.findViewById(R.id.ll_ReplyImage);
        this.mAttachmentLayout = (AttachmentViewLayout) itemView.findViewById(R.id.attachmentLayout);
        this.tvReplyEditTip = (TextView) itemView.findViewById(R.id.tvReplyEditTip);
        this.bttomLine = itemView.findViewById(R.id.bottomline);
    }

    /**
     * The fields are set before bindReplyViews because the listeners from bindClickListeners read
     * mCurrentReply and mPosition at click time.
     */
    public void bind(CooperateNoteReply reply, final int position) {
        this.mCurrentReply = reply;
        this.mPosition = position;
        bindReplyViews(reply, position);
    }

    /**
     * Order matters: applyLeftIndent runs after the organization label is hidden, and
     * bindClickListeners comes last so the row-level listeners always point at the current reply.
     */
    public final void bindReplyViews(final CooperateNoteReply reply, int position) {
        // Both separators start hidden, so a setBottomLineVisibility call made before bind is
        // undone here and has to come afterwards.
        this.topline.setVisibility(View.GONE);
        this.bttomLine.setVisibility(View.GONE);
        // Asks for a square version of the creator photo sized 120, with the default head portrait
        // drawable passed along.
        ImageLoader2.loadImage(this.mContext, ImageUrlUtils.squareUrl(reply.getPhoto(), 120), this.civ_Avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        this.civ_Avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    // The creator puid is sent as a string; the first argument is always empty
                    // here.
                    NoteMainPartReplyViewHolder.this.listener.showMessage("", "" + reply.getCreaterPuid());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        String replyName = "";
        // With a puid of 0 the uid variant is called with an empty uid instead. Both lookups fall
        // back to the creator name when no remark is found.
        if (reply.getCreaterPuid() != 0) {
            replyName = PersonGroupDataManager.getInstance(this.mContext).getRemarkByPuidOrDefault("" + reply.getCreaterPuid(), reply.getCreater_name());
        } else {
            replyName = PersonGroupDataManager.getInstance(this.mContext).getRemarkByUidOrDefault("", reply.getCreater_name());
        }
        this.txvCreateName.setText(replyName);
        // The organization label is hidden and the indent reset to 0, which clears any negative
        // margin a previous bind left on rl_Tag.
        this.txv_Oraganization.setVisibility(View.GONE);
        applyLeftIndent(0);
        bindFriendStatus(reply);
        // The floor text is filled in, but the view stays hidden.
        this.tvFloor.setText(reply.getFloor());
        this.tvFloor.setVisibility(View.GONE);
        bindTime(reply);
        bindPraise(reply);
        bindContent(reply, position);
        bindImages(reply, position);
        // The edit tip and the cover are reset so a recycled row does not keep them from an
        // earlier reply.
        this.tvReplyEditTip.setVisibility(View.GONE);
        this.tvReplyEditTip.setText("");
        this.viewCover.setVisibility(View.GONE);
        bindTopTag(reply);
        hideChoiceTag(reply);
        bindAttachments(reply, position);
        bindClickListeners();
    }

    public final void bindClickListeners() {
        // All four targets send the same onReplyCountChanged call. Because they read fields rather
        // than captured parameters, they stay correct after the holder is rebound.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyCountChanged(NoteMainPartReplyViewHolder.this.mCurrentReply, NoteMainPartReplyViewHolder.this.mPosition);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.txv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyCountChanged(NoteMainPartReplyViewHolder.this.mCurrentReply, NoteMainPartReplyViewHolder.this.mPosition);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.llReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyCountChanged(NoteMainPartReplyViewHolder.this.mCurrentReply, NoteMainPartReplyViewHolder.this.mPosition);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.rlReplyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyCountChanged(NoteMainPartReplyViewHolder.this.mCurrentReply, NoteMainPartReplyViewHolder.this.mPosition);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Puts a new PreviewConfig with the edit and option flags set to 1 on each image, which
     * changes the TopicImage objects in the given list. It then opens the viewer on a new
     * ArrayList copy, starting at index.
     */
    public final void previewImageList(List<TopicImage> imageList, int index) {
        for (TopicImage image : imageList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            image.setConfig(config);
        }
        TopicImageViewerActivity.openFromContextNoFlag(this.mContext, new ArrayList<>(imageList), index, true);
    }

    public final void bindImages(final CooperateNoteReply reply, final int position) {
        List<TopicImage> imageList = reply.getImg_data();
        // Null and empty image lists both hide the strip and install no listeners.
        if (imageList == null || imageList.isEmpty()) {
            this.mll_ImageDatas.setVisibility(View.GONE);
            return;
        }
        this.mll_ImageDatas.setVisibility(View.VISIBLE);
        this.mll_ImageDatas.setData(imageList);
        // A tap on the strip itself forwards the reply and position captured at bind time.
        this.mll_ImageDatas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyCountChanged(reply, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        final List<TopicImage> list = imageList;
        // Tapping an image previews the whole list at the tapped index. A long press opens the
        // reply menu anchored on the pressed view, carrying that image and no cover view.
        this.mll_ImageDatas.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
            @Override
            public void onImageClick(int index) {
                NoteMainPartReplyViewHolder.this.previewImageList(list, index);
            }

            @Override
            public void onImageLongClick(View view, TopicImage image) {
                NoteMainPartReplyViewHolder.this.showReplyMenu(reply, null, view, image, null, position);
            }
        });
    }

    public void bindTopTag(CooperateNoteReply reply) {
        // Only a top value of exactly 1 shows the tag; any other value hides it.
        this.txv_top_tag.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    public final void hideChoiceTag(CooperateNoteReply reply) {
        this.txv_choice_tag.setVisibility(View.GONE);
    }

    public void setBottomLineVisibility(int visibility) {
        this.bttomLine.setVisibility(visibility);
    }

    public final void bindTime(CooperateNoteReply reply) {
        this.tvReplyTime.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        // Age is the current time minus create_time. Created 5 minutes ago gives 300000, not above
        // 360000, so the second color; 7 minutes ago gives 420000 and the first. A future
        // create_time gives a negative age and the second color.
        if (System.currentTimeMillis() - reply.getCreate_time() > RECENT_REPLY_WINDOW_MS) {
            this.tvReplyTime.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            this.tvReplyTime.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    public final void bindPraise(final CooperateNoteReply reply) {
        // Only isPraise equal to 0 shows the empty praise icon; any other value shows the praised
        // one.
        if (reply.getIsPraise() == 0) {
            this.txv_Support.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
        } else {
            this.txv_Support.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
        }
        // A count of zero or less leaves the text empty instead of showing 0.
        if (reply.getPraiseCount() <= 0) {
            this.txv_Support.setText("");
        } else {
            this.txv_Support.setText(CountFormatter.formatCount(reply.getPraiseCount()));
        }
        // The praise button reports through onReplyRefreshed with the reply captured here.
        this.txv_Support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyRefreshed(reply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void bindContent(final CooperateNoteReply reply, final int position) {
        // The ReplyItemView receives the reply even when its text is empty.
        this.vReplyContent.setTopicReply(reply);
        // Empty content hides the text view and removes both listeners, so a recycled row does not
        // run the previous reply's handlers.
        if (StringUtils3.isEmpty(reply.getContent())) {
            this.raw_content.setVisibility(View.GONE);
            this.raw_content.setText("");
            this.raw_content.setOnClickListener(null);
            this.raw_content.setOnLongClickListener(null);
            return;
        }
        // An exception while building the text is printed and swallowed, and binding continues
        // with the other sections; the view is made visible only after everything succeeds.
        try {
            bindSpannableContent(reply);
            this.raw_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (NoteMainPartReplyViewHolder.this.listener != null) {
                        NoteMainPartReplyViewHolder.this.listener.onReplyCountChanged(reply, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            this.raw_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    // The text view is the menu anchor, and viewCover is the overlay shown while
                    // the menu is open.
                    NoteMainPartReplyViewHolder.this.showReplyMenu(reply, null, NoteMainPartReplyViewHolder.this.raw_content, null, NoteMainPartReplyViewHolder.this.viewCover, position);
                    // Marks the long press so the following link click is not treated as a tap.
                    v.setTag(com.gartetor.R.id.tag_on_long_clicked, Boolean.TRUE);
                    NBSActionInstrumentation.onLongClickEventExit();
                    // Returning true consumes the long press.
                    return true;
                }
            });
            this.raw_content.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void bindSpannableContent(CooperateNoteReply reply) {
        // A null content is replaced by an empty string on the reply itself before the builder is
        // made.
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(reply.getContent());
        // Keyword highlighting comes first, then link spans, then emoticon replacement on the same
        // builder, so all three kinds of span end up in the displayed text.
        StringUtils3.highlightKeyword(sb, this.mSearch, Color.parseColor("#FFFF0000"));
        TextLinkifier.linkify(sb, new TextLinkifier.LinkCallback() {
            // Of the three callbacks only links do anything; email and phone taps are ignored.
            @Override
            public void onEmailClick(String email) {
            }

            @Override
            public void onLinkClick(String url) {
                // Opens the link only when no long-press mark is set, and clears the mark either
                // way, so the next plain tap on a link works again.
                if (NoteMainPartReplyViewHolder.this.raw_content.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                    WebAppLauncher.launch(NoteMainPartReplyViewHolder.this.mContext, url);
                }
                NoteMainPartReplyViewHolder.this.raw_content.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
            }

            @Override
            public void onPhoneClick(String phone) {
            }
        }, null);
        Spannable span2 = SmileUtils.getSmiledText(this.mContext, sb);
        // LinkMovementMethod is what lets the clickable link spans receive taps.
        this.raw_content.setMovementMethod(LinkMovementMethod.getInstance());
        this.raw_content.setText(span2);
    }

    /**
     * Pads the organization label on the right by firstLevelWidth and pulls rl_Tag left by the
     * same amount through a negative margin. For example, if 10 dp converts to 20 px, the label
     * gets right padding 20 and leftMargin -20. bindReplyViews passes 0, which sets both to 0.
     */
    public void applyLeftIndent(int firstLevelWidth) {
        Context context = this.mContext;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.rl_Tag.getLayoutParams();
        // The cast truncates the converted float toward zero.
        int padding = (int) DimensionUtils.dpToPx(context, firstLevelWidth);
        if (lp == null) {
            // With no layout params yet, new wrap-content margin params
            // are created so the margin can still be set.
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        }
        this.txv_Oraganization.setPadding(0, 0, padding, 0);
        lp.leftMargin = -padding;
        this.rl_Tag.setLayoutParams(lp);
    }

    public final void bindAttachments(final CooperateNoteReply reply, final int position) {
        // Null and empty attachment lists hide the layout.
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            this.mAttachmentLayout.setVisibility(View.GONE);
            return;
        }
        List<Attachment> attachments = reply.getAttachment();
        // No tail view follows the attachment list.
        this.mAttachmentLayout.setShowTailView(false);
        this.mAttachmentLayout.setAttachmentList(attachments);
        // A long press opens the reply menu anchored on the pressed AttachmentView, so Copy and
        // Forward act on its attachment.
        this.mAttachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isMenu, AttachmentView attachmentView) {
                NoteMainPartReplyViewHolder.this.showReplyMenu(reply, null, attachmentView, null, null, position);
                return false;
            }
        });
        this.mAttachmentLayout.setVisibility(View.VISIBLE);
    }

    public final void bindFriendStatus(CooperateNoteReply reply) {
        // The button starts hidden and carries the reply as its tag. checkFriendStatus compares
        // that tag by identity to tell whether the row was rebound before the lookup ended.
        this.btnFriends.setVisibility(View.GONE);
        this.btnFriends.setTag(reply);
        // Replies written by the signed-in account get no lookup, so the button stays hidden for
        // them.
        if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), "" + reply.getCreaterPuid())) {
            checkFriendStatus(reply);
        }
    }

    /**
     * Runs the friend lookup off the main thread and writes the attention status into the reply: 2
     * means friend, 1 means not friend. If this holder is bound to another reply before
     * onComplete runs, the result does not touch the button. Errors are ignored, so the
     * button stays hidden.
     */
    public final void checkFriendStatus(final CooperateNoteReply reply) {
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean isFriend = PersonGroupDataManager.getInstance(NoteMainPartReplyViewHolder.this.mContext).isFriendByPuid("" + reply.getCreaterPuid());
                reply.setAttentionStatus(isFriend ? 2 : 1);
                return isFriend;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // Only a not-friend result shows the button, and only when the tag is the very
                // same reply object, not merely an equal one.
                if (!result && NoteMainPartReplyViewHolder.this.btnFriends.getTag() == reply) {
                    NoteMainPartReplyViewHolder.this.bindFriendButton(reply);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Shows the button and sends its tap to onReplyReported with this reply.
     */
    public final void bindFriendButton(final CooperateNoteReply reply) {
        this.btnFriends.setVisibility(View.VISIBLE);
        this.btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyReported(reply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The setters only store the value, so they affect later clicks and menus, not views already
     * bound.
     */
    public void setListener(CooperateReplyListener listener) {
        this.listener = listener;
    }

    public void setUserAuth(UserAuth auth) {
        this.userAuth = auth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.mReplyAuth = replyAuth;
    }

    public void setOperationAuth(OperationAuth mOperationAuth) {
        this.mOperationAuth = mOperationAuth;
    }

    /**
     * Builds and shows the long-press menu. Copy is always added. Edit and Delete appear for the
     * reply's author, or when update or delete permission is 1. Forward appears only for an
     * ImageView or AttachmentView anchor, Report only for others' replies. Example: a viewer who
     * did not write the reply, with delete 1 and update 0, long-pressing the text gets Copy,
     * Delete and Report.
     */
    public void showReplyMenu(final CooperateNoteReply reply, final CooperateNoteReply parentReply, final View content, TopicImage topicImage, final View coverView, final int position) {
        if (this.userAuth != null) {
            this.mReplyAuth = this.userAuth.getReplyAuth();
            this.mOperationAuth = this.userAuth.getOperationAuth();
        }
        boolean eliminate = false;
        // The creator puid, turned into a string, is compared with the signed-in account's puid.
        if (StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            eliminate = true;
        } else if (this.mReplyAuth != null && this.mReplyAuth.getDelete() == 1) {
            eliminate = true;
        }
        boolean edit = false;
        if (StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            edit = true;
        } else if (this.mReplyAuth != null && this.mReplyAuth.getUpdate() == 1) {
            edit = true;
        }
        if (this.mReplyAuth != null) {
            this.mReplyAuth.getTopSet();
            this.mReplyAuth.getChoiceSet();
        }
        // A text anchor is never forwardable.
        boolean forwardable = (content instanceof ImageView) || (content instanceof AttachmentView);
        ChatMessageMenuPopupWindow popupWindow = new ChatMessageMenuPopupWindow(this.mContext);
        popupWindow.setBackgroundDrawable(new ColorDrawable(this.mContext.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        // Any dismissal hides the cover that was shown before the menu opened.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
            }
        });
        final View view = content;
        final TopicImage topicImage2 = topicImage;
        popupWindow.addItem(R.string.topiclist_code_Copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Copy branches on the anchor type. Text copies the whole reply content, not a
                // selection. An image passes its URL to copyImage and is skipped without a
                // TopicImage, and an attachment copies that attachment.
                if (view instanceof TextView) {
                    ClipboardHelper.create(NoteMainPartReplyViewHolder.this.mContext).setPrimaryClip(ClipData.newPlainText(null, reply.getContent()));
                    CxToast.makeText(NoteMainPartReplyViewHolder.this.mContext, R.string.copy_success_tip).show();
                } else if (view instanceof ImageView) {
                    if (topicImage2 != null) {
                        AttachmentShareHelper.copyImage(NoteMainPartReplyViewHolder.this.mContext, topicImage2.getImgUrl());
                    }
                } else if (view instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(NoteMainPartReplyViewHolder.this.mContext, ((AttachmentView) content).getAttachment());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (edit) {
            popupWindow.addItem(R.string.topiclist_code_Edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (NoteMainPartReplyViewHolder.this.listener != null) {
                        // Edit goes out as onReplyAdded with the reply, the parent reply and the
                        // position.
                        NoteMainPartReplyViewHolder.this.listener.onReplyAdded(reply, parentReply, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (eliminate) {
            popupWindow.addItem(com.gartetor.R.string.common_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Delete first asks for confirmation, so the listener is reached only from the
                    // dialog.
                    NoteMainPartReplyViewHolder.this.showDeleteDialog(reply);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (forwardable) {
            popupWindow.addItem(R.string.forward_shard, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (view instanceof ImageView) {
                        // Forward uses the same anchor-type check as Copy.
                        AttachmentShareHelper.forwardTopicImage(NoteMainPartReplyViewHolder.this.mContext, topicImage2);
                    } else if (view instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(NoteMainPartReplyViewHolder.this.mContext, ((AttachmentView) content).getAttachment());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (!StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            popupWindow.addItem(R.string.topic_Report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (NoteMainPartReplyViewHolder.this.listener != null) {
                        // Report goes out through onReplyShared.
                        NoteMainPartReplyViewHolder.this.listener.onReplyShared(reply);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // updateItems runs once the last addItem call is done and the item set is final.
        popupWindow.updateItems();
        // The cover becomes visible before the popup shows and stays until the dismiss listener
        // hides it.
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        popupWindow.showBelowAnchor(content, false);
        // The popup is shown first, then registered with PopupManager and handed to the listener,
        // so both receive an open window.
        PopupManager.getInstance().register(popupWindow);
        if (this.listener != null) {
            this.listener.showReplyPopup(popupWindow);
        }
    }

    public void showDeleteDialog(final CooperateNoteReply reply) {
        // Cancel only dismisses the dialog. Confirm calls onReplyPraised with the reply, and
        // without a listener confirm does nothing.
        final CustomerDialog customerDialog = new CustomerDialog(this.mContext);
        customerDialog.addMessage(this.mContext.getString(R.string.note_delete_reply));
        customerDialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NoteMainPartReplyViewHolder.this.listener != null) {
                    NoteMainPartReplyViewHolder.this.listener.onReplyPraised(reply);
                }
            }
        });
        customerDialog.show();
    }
}
