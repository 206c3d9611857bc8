/*
 * Binds one row type in a multi-type list: a reply to a note, drawn from a TopicReply item into
 * the item_note_main_reply layout. The host sets the note, permissions, listener and search
 * keyword through the setters, then the list calls convert for each row, which refreshes the
 * contact manager and runs bindReply. bindReply fills the header, text, images, attachments and
 * tags through the bind helpers and forwards taps to the shared TopicReplyCallback. Long presses
 * on text, images or attachments open a popup menu whose entries depend on whether the viewer
 * wrote the reply and on the ReplyAuth taken from userAuth. A background job per row decides
 * whether the add-friend button appears.
 */
package com.elnoren.mobile.note.ui;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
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
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.views.ReplyItemView;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.TextLinkifier;
import app.storage.ClipboardHelper;
import app.util4.ImageUrlUtils;
import app.format.CountFormatter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TopicReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * 6 * 60 * 1000 = 360000 ms, six minutes; bindReplyTime compares a reply's age against it to
     * pick the time color, and nothing else shown reads it.
     */
    public static final long EDIT_WINDOW_MILLIS = 6 * 60 * 1000L;

    /**
     * Static, so every adapter instance shares it; checkFriendStatus runs its contact lookups on
     * it, off the main thread.
     */
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * showReplyMenu reads this note's category whenever replyAuth is non-null and its cooperate
     * flag otherwise, so it should be set before rows can be long-pressed.
     */
    public NoteInfo noteInfo;
    /**
     * Assigned only in showReplyMenu, copied from userAuth when userAuth is non-null; otherwise it
     * keeps its previous value, initially null, which grants no rights beyond the author's own.
     */
    public ReplyAuth replyAuth;
    public OperationAuth operationAuth;
    public UserAuth userAuth;
    public long replyMeId;
    public LayoutInflater inflater;

    /**
     * Receives the row actions; call sites that check it for null do nothing when it is unset.
     */
    public TopicReplyCallback replyListener;
    /**
     * Replaced on every convert; when null, names fall back to the raw creator name and the friend
     * button stays hidden.
     */
    public PersonGroupDataManager contactManager;

    /**
     * Highlighted in reply text by bindRichContent; rows show a new keyword only after they are
     * bound again.
     */
    public String searchKeyword;

    @Override
    public int getLayoutId() {
        return R.layout.item_note_main_reply;
    }

    @Override
    public int getItemViewType() {
        // The view type this provider is registered under; the owning multi-type adapter sends
        // items of this type here.
        return 400;
    }

    /**
     * Re-fetches the contact manager and inflater on every bind so they follow the current
     * context, then casts the item to TopicReply; any other Parcelable under this view type would
     * fail the cast.
     */
    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        contactManager = PersonGroupDataManager.getInstance(context);
        inflater = LayoutInflater.from(context);
        bindReply((TopicReply) item, helper, position);
    }

    public void clearState() {

    }

    /**
     * Draws a separator above every reply except the first TopicReply in data, and one below only
     * the last item. For items [header, r1, r2], r1 gets no top line and r2 gets both the top and
     * the bottom line.
     */
    public void bindReply(final TopicReply reply, BaseViewHolder holder, final int position) {
        holder.setVisible(R.id.topline, false);
        holder.setVisible(R.id.bottomline, false);
        // With empty or null data both separator lines stay hidden, as set just above.
        if (data != null && !data.isEmpty()) {
            TopicReply topicReplyTop = null;

            // Takes the first TopicReply in data, skipping leading items of other types such as
            // headers, to decide whether this row is the top reply.
            for (Parcelable itemParcelable : data) {
                if (itemParcelable instanceof TopicReply) {
                    topicReplyTop = (TopicReply) itemParcelable;
                    break;
                }
            }
            // Matched by id rather than by identity, so any entry sharing the first reply's id
            // also gets no top line.
            if (topicReplyTop != null && topicReplyTop.getId() == reply.getId()) {
                holder.setVisible(R.id.topline, false);
            } else {
                holder.setVisible(R.id.topline, true);
            }
            TopicReply topicReplyBottom;
            // The bottom line depends on the very last element of data. If that element is not a
            // TopicReply, no row gets a bottom line.
            Parcelable itemParcelable = data.get(data.size() - 1);
            if (itemParcelable instanceof TopicReply) {
                topicReplyBottom = (TopicReply) itemParcelable;
                if (topicReplyBottom != null && topicReplyBottom.getId() == reply.getId()) {
                    holder.setVisible(R.id.bottomline, true);
                } else {
                    holder.setVisible(R.id.bottomline, false);
                }
            }
        }
        // Requests a square variant of the photo at size 120, with the default head portrait used
        // as placeholder.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(reply.getPhoto(), 120), (ImageView) holder.getView(R.id.ivAvatar), com.gartetor.R.drawable.icon_user_head_portrait);
        // Passes the creator uid and puid as strings to onUserMention, the same callback used by @
        // mention spans.
        holder.getView(R.id.ivAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onUserMention(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
            }
        });

        // Prefers a contact remark, looked up by puid when the puid is non-zero and by uid
        // otherwise, falling back to the creator name.
        String replyName;
        if (contactManager != null) {
            if (reply.getCreaterPuid() != 0) {
                replyName = contactManager.getRemarkByPuidOrDefault(reply.getCreaterPuid() + "", reply.getCreater_name());
            } else {
                replyName = contactManager.getRemarkByUidOrDefault(reply.getCreater_id() + "", reply.getCreater_name());
            }
            holder.setText(R.id.tvAuthor, replyName);
        } else {
            holder.setText(R.id.tvAuthor, reply.getCreater_name());
        }
        // The organization label is always hidden and the tag offset is zero, so adjustTagMargin
        // resets any padding and margin a recycled row carried.
        TextView tvOrganization = (TextView) holder.getView(R.id.tvOrganization);
        tvOrganization.setVisibility(View.GONE);
        int adjustTagMargin = 0;
        adjustTagMargin(adjustTagMargin, holder);
        // Each helper here sets or resets its own views on every call, so values from a recycled
        // row do not leak into this one.
        hideUserFlower(reply, holder);
        bindFriendsVisibility(reply, holder);
        holder.setText(R.id.tvFloor, reply.getFloor());
        bindReplyTime(reply, holder);
        bindPraise(reply, holder);

        // The reply button, reply area, header, text, image strip and whole row all forward the
        // same onReplyItemClick with this row's position.
        holder.getView(R.id.btnReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
            }
        });

        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
            }
        });

        holder.getView(R.id.rlReplyHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
            }
        });
        bindContent(reply, holder, position);
        bindImages(reply, holder, position);

        // The tip is cleared as well as hidden when empty, so a recycled row keeps no older
        // reply's text.
        TextView tvReplyEditTip = (TextView) holder.getView(R.id.tvReplyEditTip);
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            tvReplyEditTip.setVisibility(View.GONE);
            tvReplyEditTip.setText("");
        } else {
            tvReplyEditTip.setText(reply.getUpdateText());
            tvReplyEditTip.setVisibility(View.VISIBLE);
        }
        // The cover starts gone; showReplyMenu shows it while a menu opened from the text is up
        // and hides it again on dismiss.
        holder.setGone(R.id.viewCover, false);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyItemClick(reply, position);
                }
            }
        });
        bindTopTag(reply, holder);
        bindChoiceTag(reply, holder);
        bindAttachments(reply, holder, position);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * In BaseViewHolder, setVisible(false) leaves a view invisible but still taking space, while
     * setGone(false) removes it from layout; the choice tag shows only when choice is 1.
     */
    public final void bindChoiceTag(TopicReply reply, BaseViewHolder holder) {
        if (reply.getChoice() == 1) {
            holder.setVisible(R.id.tvChoiceTag, true);
        } else {
            holder.setGone(R.id.tvChoiceTag, false);
        }
    }

    /**
     * Shows the attachment list without its tail view when the reply has attachments, else hides
     * it. A long press on one attachment opens the reply menu anchored on that AttachmentView,
     * which brings in the attachment copy and forward entries.
     */
    public final void bindAttachments(TopicReply reply, BaseViewHolder holder, int position) {
        AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) holder.getView(R.id.attachmentLayout);
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            List<Attachment> attachments = reply.getAttachment();
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean b, AttachmentView view) {
                    showReplyMenu(reply, null, view, null, null, position);
                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindContent(TopicReply reply, final BaseViewHolder holder, final int position) {
        TextView tvContent = (TextView) holder.getView(R.id.tvReplyContent);
        ReplyItemView replyItemView = (ReplyItemView) holder.getView(R.id.vReplyContent);
        replyItemView.setTopicReply(reply);
        // Hidden only when there are no @ mentions and no content; both listeners are removed too,
        // so a recycled view stops reacting.
        if ((reply.getAtTo() == null || reply.getAtTo().isEmpty()) && StringUtils3.isEmpty(reply.getContent())) {
            tvContent.setVisibility(View.GONE);
            tvContent.setText("");
            tvContent.setOnClickListener(null);
            tvContent.setOnLongClickListener(null);
        } else {
            // Any exception while building spans is printed and swallowed, leaving the text view
            // at whatever visibility it had before.
            try {
                RelativeLayout rlReplyContent = (RelativeLayout) holder.getView(R.id.rlReplyContent);
                final View viewCover = holder.getView(R.id.viewCover);
                bindRichContent(reply, holder);
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyItemClick(reply, position);
                        }
                    }
                });
                // Opens the menu with the cover as anchor, then marks the view so link and mention
                // spans ignore the next click and clear the mark.
                tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyMenu(reply, null, tvContent, null, viewCover, position);
                        v.setTag(com.gartetor.R.id.tag_on_long_clicked, Boolean.TRUE);
                        return true;
                    }
                });
                tvContent.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void bindImages(TopicReply reply, BaseViewHolder holder, int position) {
        final List<TopicImage> imgData = reply.getImg_data();
        ReplyItemImageLayout itemImageLayout = (ReplyItemImageLayout) holder.getView(R.id.ll_ReplyImage);
        if (imgData == null || imgData.isEmpty()) {
            itemImageLayout.setVisibility(View.GONE);
        } else {
            itemImageLayout.setVisibility(View.VISIBLE);
            final TopicReply topicReply = reply;
            final int p = position;
            // The layout receives the list itself; a tap on the strip outside an image acts like a
            // row tap.
            itemImageLayout.setData(imgData);
            itemImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyItemClick(topicReply, p);
                    }
                }
            });
            // A tap opens the preview at the tapped index of the full list; a long press opens the
            // menu for that single image, which the copy and forward entries act on.
            itemImageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {

                @Override
                public void onImageClick(int index) {
                    showImagePreview(imgData, index);
                }

                @Override
                public void onImageLongClick(View view, TopicImage image) {
                    showReplyMenu(topicReply, null, view, image, null, position);
                }
            });
        }
    }

    /**
     * isPraise 0 shows the empty icon and any other value the praised one; a count of zero or
     * below shows blank text, otherwise CountFormatter's text. Tapping the button calls
     * onReplyCopy with the reply.
     */
    public final void bindPraise(final TopicReply reply, BaseViewHolder holder) {
        TextView tvPraise = (TextView) holder.getView(R.id.btnPraise);
        if (reply.getIsPraise() == 0) {
            tvPraise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
        } else {
            tvPraise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
        }
        if (reply.getPraiseCount() <= 0) {
            tvPraise.setText("");
        } else {
            tvPraise.setText(CountFormatter.formatCount(reply.getPraiseCount()));
        }
        tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyCopy(reply);
                }
            }
        });
    }

    /**
     * Example: created 300000 ms ago, 300000 > 360000 is false, so the second color; at 420000 ms
     * the first color. The age uses the device clock, and a future create time gives a negative
     * age and the second color.
     */
    public final void bindReplyTime(TopicReply reply, BaseViewHolder holder) {
        TextView tvReplyTime = (TextView) holder.getView(R.id.tvReplyTime);
        tvReplyTime.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        if (System.currentTimeMillis() - reply.getCreate_time() > EDIT_WINDOW_MILLIS) {
            tvReplyTime.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            tvReplyTime.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    /**
     * 非本人的回复，在后台确认不是好友后显示加好友按钮
     */
    public final void bindFriendsVisibility(final TopicReply reply, BaseViewHolder holder) {
        // Removed first so a recycled row never keeps a button from an earlier reply; it reappears
        // only through setupFriendsButton.
        holder.setGone(R.id.btnFriends, false);

        if (contactManager == null) {
            return;
        }
        // Compares account uid with creator id and account puid with creator puid, both as
        // strings; either match counts as self.
        boolean isSelf = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), reply.getCreater_id() + "") ||
                StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), reply.getCreaterPuid() + "");
        if (isSelf) return;

        checkFriendStatus(reply, holder);
    }

    /**
     * Runs both lookups on the shared executor through a retry job; the background step writes
     * attentionStatus on the reply, 2 for a friend and 1 otherwise, before returning. onComplete
     * shows the button only for non-friends, and an error leaves it hidden.
     */
    public final void checkFriendStatus(final TopicReply reply, final BaseViewHolder holder) {
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean isFriend = contactManager.isFriendByUid(reply.getCreater_id() + "") ||
                        contactManager.isFriendByPuid(reply.getCreaterPuid() + "");
                reply.setAttentionStatus(isFriend ? 2 : 1);
                return isFriend;
            }
        }, executor).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean isFriend) {
                if (!isFriend) {
                    setupFriendsButton(reply, holder);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Makes the button visible and sends its tap to onReplyReport with this reply.
     */
    public final void setupFriendsButton(final TopicReply reply, BaseViewHolder holder) {
        holder.setVisible(R.id.btnFriends, true);
        holder.getView(R.id.btnFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyReport(reply);
                }
            }
        });
    }

    /**
     * Setters only assign; nothing rebinds here, so callers refresh the list to see new values.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyListener(TopicReplyCallback replyListener) {
        this.replyListener = replyListener;
    }

    public void setReplyMeId(long replyMeId) {
        this.replyMeId = replyMeId;
    }

    /**
     * Builds and shows the long-press popup for one reply. viewContent is the pressed view: its
     * type picks the copy and forward behavior and it anchors the popup. image is the pressed
     * image, if any; anchor is an optional cover shown while the popup is open. Every caller shown
     * passes null for topicReply; a non-null value blocks the Top entry and is handed to
     * onSubReplyClick.
     */
    public void showReplyMenu(final TopicReply reply, final TopicReply topicReply, View viewContent,
                              final TopicImage image, final View anchor, final int position) {

        // Refreshes both auth fields from userAuth on every open, so permission changes apply
        // without rebinding.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        boolean hasDeletePermission;
        // The author, matched by uid or puid, may always delete and edit; anyone else needs the
        // delete or update flag of replyAuth to equal 1.
        if (StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            hasDeletePermission = true;
        } else {
            hasDeletePermission = replyAuth != null && replyAuth.getDelete() == 1;
        }
        boolean hasEditPermission;
        if (StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            hasEditPermission = true;
        } else {
            hasEditPermission = replyAuth != null && replyAuth.getUpdate() == 1;
        }
        // Top needs topSet 1 and no topicReply; highlight needs choiceSet 1 and a note of category
        // 3; both stay off without replyAuth, and top is forced off for cooperative notes.
        boolean hasTopPermission = false;
        boolean hasChoicePermission = false;
        if (replyAuth != null) {
            hasTopPermission = replyAuth.getTopSet() == 1 && topicReply == null;
            int choiceSet = replyAuth.getChoiceSet();
            hasChoicePermission = noteInfo.getCategory() == 3 && choiceSet == 1;
        }
        if (noteInfo != null && noteInfo.isCooperateNote()) {
            hasTopPermission = false;
        }
        // Only image and attachment views get the forward entry; a TextView copies the plain reply
        // content instead.
        boolean isAttachment = viewContent instanceof ImageView || viewContent instanceof AttachmentView;
        ChatMessageMenuPopupWindow menuPopupWindow = new ChatMessageMenuPopupWindow(context);
        menuPopupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (anchor != null) anchor.setVisibility(View.GONE);
            }
        });
        // Entries appear in the order added: Copy always, then Edit, Top or Unpin, Highlight or
        // Dimmed, Delete, Forward and Report, each only when its condition holds.
        menuPopupWindow.addItem(R.string.topiclist_code_Copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewContent instanceof TextView) {
                    ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, reply.getContent()));
                    CxToast.makeText(context, R.string.copy_success_tip).show();
                } else if (viewContent instanceof ImageView) {
                    if (image != null)
                        AttachmentShareHelper.copyImage(context, image.getImgUrl());
                } else if (viewContent instanceof AttachmentView) {
                    AttachmentShareHelper.copyAttachment(context, ((AttachmentView) viewContent).getAttachment());
                }
            }
        });
        if (hasEditPermission) {
            menuPopupWindow.addItem(R.string.topiclist_code_Edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onSubReplyClick(reply, topicReply, position);
                    }
                }
            });
        }
        if (hasTopPermission) {
            // top 0 gives the Top label and 1 gives Unpin; any other value passes 0 as the text
            // id. The choice entry below follows the same pattern.
            int text = reply.getTop() == 0 ? R.string.topic_Top :
                    reply.getTop() == 1 ? R.string.topic_Unpin : 0;
            menuPopupWindow.addItem(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyTop(reply);
                    }
                }
            });
        }
        if (hasChoicePermission) {
            int text = reply.getChoice() == 0 ? R.string.topiclist_code_Highlight :
                    reply.getChoice() == 1 ? R.string.topiclist_code_Dimmed : 0;
            menuPopupWindow.addItem(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyCollect(reply);
                    }
                }
            });
        }
        // Delete goes through a confirmation dialog before the listener is called.
        if (hasDeletePermission) {
            menuPopupWindow.addItem(com.gartetor.R.string.common_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(reply);
                }
            });
        }
        if (isAttachment) {
            menuPopupWindow.addItem(R.string.forward_shard, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewContent instanceof ImageView) {
                        AttachmentShareHelper.forwardTopicImage(context, image);
                    } else if (viewContent instanceof AttachmentView) {
                        AttachmentShareHelper.forwardAttachment(context, ((AttachmentView) viewContent).getAttachment());
                    }
                }
            });
        }
        boolean isSelf = StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid());
        // Shown only for other people's replies; its tap calls onReplyDelete on the listener.
        if (!isSelf) {
            menuPopupWindow.addItem(R.string.topic_Report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyDelete(reply);
                    }
                }
            });
        }
        // updateItems runs after all entries are added; the cover is shown before the popup so it
        // is visible while the menu is open, then the popup is registered with PopupManager and
        // handed to the listener.
        menuPopupWindow.updateItems();
        if (anchor != null) anchor.setVisibility(View.VISIBLE);
        menuPopupWindow.showBelowAnchor(viewContent, false);
        PopupManager.getInstance().add(menuPopupWindow);
        if (replyListener != null) {
            replyListener.showPopup(menuPopupWindow);
        }
    }

    /**
     * Converts toMove from dp to px, gives the organization label that much right padding and
     * shifts rlTag left by the same amount through a negative left margin. toMove 0, as bindReply
     * passes, yields zero padding and zero margin. Wrap-content params are created when the view
     * has none.
     */
    public void adjustTagMargin(int toMove, BaseViewHolder holder) {
        RelativeLayout rlTag = (RelativeLayout) holder.getView(R.id.rlTag);
        ViewGroup.MarginLayoutParams layoutParams;
        layoutParams = (ViewGroup.MarginLayoutParams) rlTag.getLayoutParams();
        int margin = (int) DimensionUtils.dpToPx(context, toMove);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        }
        holder.getView(R.id.tvOrganization).setPadding(0, 0, margin, 0);
        layoutParams.leftMargin = -margin;
        rlTag.setLayoutParams(layoutParams);
    }

    /**
     * Shown only when top is exactly 1; any other value removes it from layout.
     */
    public void bindTopTag(TopicReply reply, BaseViewHolder holder) {
        View tvTopTag = holder.getView(R.id.tvTopTag);
        tvTopTag.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Always hides the view; the reply argument is not read.
     */
    public final void hideUserFlower(final TopicReply reply, BaseViewHolder holder) {
        StatisUserDataView userFlower = (StatisUserDataView) holder.getView(R.id.userFlower);
        userFlower.setVisibility(View.GONE);
    }

    /**
     * Wraps each occurrence of each display name of every AtToInfo in a colored clickable span
     * that calls onUserMention with that person's uid and puid, unless the long-press mark is set.
     * The builder is edited in place and grows by one zero-width space per match. Example: in "hi
     * Ann ok" with name "Ann", the match at 3 spans 3 to 6, a space goes in at 6, i becomes 6 and
     * the loop increment resumes the search at 7.
     */
    public final void linkAtMentions(SpannableStringBuilder builder, List<AtToInfo> atToList) {
        for (final AtToInfo atTo : atToList) {
            String[] displayNames = atTo.getDisplayNames();
            for (String displayName : displayNames) {
                final String searchName = displayName;
                for (int i = 0; i < builder.length(); ++i) {
                    int start = builder.toString().indexOf(searchName, i);
                    if (start < 0) {
                        break;
                    }
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (widget.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                                if (replyListener != null) {
                                    replyListener.onUserMention(atTo.getUid(), atTo.getPuid());
                                }
                            }
                            widget.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    };
                    builder.setSpan(span, start, start + searchName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = start + searchName.length();
                    // 在名字后插入零宽空格，与后面的文字分开
                    builder.insert(i, "\u200B");
                }
            }
        }
    }

    /**
     * Null content is replaced with an empty string on the reply itself. Without mentions: keyword
     * highlight, link detection, smiley conversion, then the text is set. With mentions: mention
     * spans come first, then the highlight, and the text is set once before link detection and
     * again after smiley conversion. Email and phone taps do nothing; link taps open through
     * WebAppLauncher.
     */
    public final void bindRichContent(TopicReply reply, final BaseViewHolder holder) {
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        final TextView contentView = (TextView) holder.getView(R.id.tvReplyContent);
        List<AtToInfo> atToList = reply.getAtTo();

        if (atToList == null || atToList.isEmpty()) {
            SpannableStringBuilder content = new SpannableStringBuilder(reply.getContent());
            StringUtils3.highlightKeyword(content, searchKeyword, Color.parseColor("#FFFF0000"));
            TextLinkifier.linkify(content, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String email) {

                }

                @Override
                public void onLinkClick(String url) {
                    // Skips the launch when the long-press mark is set and always clears it, so
                    // only the first tap after a long press is swallowed.
                    if (contentView.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(context, url);
                    }
                    contentView.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String phone) {
                }
            }, null);
            Spannable spannable = SmileUtils.getSmiledText(context, content);
            // LinkMovementMethod makes the TextView dispatch taps to its ClickableSpans; without
            // it links and mentions would not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(spannable);
        } else {
            SpannableStringBuilder content = new SpannableStringBuilder(reply.getContent());
            // Mention spans are added to the raw content first, so the highlighter works on a
            // builder already holding them and the inserted zero-width spaces.
            linkAtMentions(content, atToList);
            content = StringUtils3.highlightKeyword(content, searchKeyword, Color.parseColor("#FFFF0000"));
            contentView.setText(content);
            TextLinkifier.linkify(content, new TextLinkifier.LinkCallback() {
                @Override
                public void onEmailClick(String email) {

                }

                @Override
                public void onLinkClick(String url) {
                    if (contentView.getTag(com.gartetor.R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.launch(context, url);
                    }
                    contentView.setTag(com.gartetor.R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onPhoneClick(String phone) {
                }
            }, null);
            Spannable spannable = SmileUtils.getSmiledText(context, content);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(spannable);
        }
    }

    /**
     * Cancel only dismisses; confirm calls onReplyDelete with the reply, and this code does not
     * dismiss the dialog on that button.
     */
    public void showDeleteDialog(final TopicReply reply) {
        final CustomerDialog deleteDialog = new CustomerDialog(context);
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
     * Sets a fresh PreviewConfig with edit and showOpt set to 1 on each image, changing the
     * reply's own TopicImage objects, then opens the viewer with a new list holding the same
     * images, starting at index.
     */
    public final void showImagePreview(List<TopicImage> imageUrlList, int index) {
        for (TopicImage img : imageUrlList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            img.setConfig(config);//设置预览
        }
        TopicImageViewerActivity.openFromContextNoFlag(context, new ArrayList<>(imageUrlList), index, true);
    }
}
