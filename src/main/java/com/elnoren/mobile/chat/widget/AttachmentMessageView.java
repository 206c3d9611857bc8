/*
 * Renders an attachment as a chat bubble. It builds or reuses an attachment view, pads its body on
 * the bubble's tail side and lays a bubble drawable over it whose side depends on the message
 * direction. For a single-chat note attachment it then asks a note service whether the relevant
 * user is a cooperator, and updates the note view's edit tip with the answer. The click and
 * long-click setters forward to whatever attachment view is current, so they only reach it when
 * called after bindAttachment.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.contacts.ContactPersonDao;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import attachment2.AttachmentViewFactory;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewNote;
import com.elnoren.mobile.attachment.view.AttachmentViewRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import ud.NoteApi;

import java.util.HashMap;

/**
 * 卡片解析类.
 */
public class AttachmentMessageView extends RelativeLayout {
    public AttachmentView attachmentView;
    /**
     * Each bubble is created once per instance and re-added on every bind; removeAllViews at the
     * start of a bind detaches it so it can be added again.
     */
    public View fromBubble;
    public View toBubble;

    public AttachmentMessageView(Context context) {
        super(context);
        initBubbles();
    }

    public AttachmentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBubbles();
    }

    public final void initBubbles() {
        fromBubble = new TextView(getContext());
        fromBubble.setBackgroundResource(R.drawable.chat_im_attchment_from_bg_normal);
        fromBubble.setClickable(false);
        toBubble = new TextView(getContext());
        toBubble.setBackgroundResource(R.drawable.chat_im_attachment_to_bg_normal);
        toBubble.setClickable(false);
    }

    /**
     * The first child gets a white background before binding, and style 1 is applied before
     * setAttachment and bindAttachment so the bind renders with that style.
     */
    public final void createAttachmentView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        if (attachmentView.getChildCount() > 0) {
            attachmentView.getChildAt(0).setBackgroundColor(Color.WHITE);
        }
        attachmentView.setStyle(1);
        attachmentView.setAttachment(attachment);
        attachmentView.bindAttachment();

    }

    public void bindAttachment(Attachment attachment, EMMessage message) {
        // Five dp of extra padding goes on the side where the bubble's tail sits: the left for
        // received messages, the right for sent ones.
        int paddingExtra = (int) DimensionUtils.dpToPx(getContext(), 5);
        attachmentView = null;
        removeAllViews();
        if (attachment == null) {
            //显示不支持的附件类型
            attachmentView = new AttachmentViewUnsupportedType(getContext());
        } else {
            AttachmentCache.CacheEntry entry =
                    AttachmentCache.getInstance().findEntry(attachment);
            if (entry != null) {
                View cacheView = entry.getView();
                // A cached view that still has a parent can't be added here, so a new view is
                // built and stored back into the entry. A detached red-packet view refreshes its
                // status, since that may have changed while it sat in the cache.
                if (cacheView == null || cacheView.getParent() != null) {
                    createAttachmentView(attachment);
                    entry.setView(attachmentView);
                } else {
                    attachmentView = (AttachmentView) cacheView;
                    if (attachmentView instanceof AttachmentViewRedPacket) {
                        ((AttachmentViewRedPacket) attachmentView).updateStatus();
                    }
                }
            } else {
                createAttachmentView(attachment);
            }
            attachmentView.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams lp =
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The bubble is added after the attachment view with the same full-size parameters, so
            // it is drawn on top of the attachment.
            addView(attachmentView, lp);
            View attachmentBody = attachmentView.getChildAt(0);
            int[] padding = null;
            // The body's unpadded values are stored in the cache entry once, on the first bind,
            // because a reused view still carries the extra padding from its last bind. Example: a
            // left padding of 10px and an extra of 15px give 25px on the first bind; reading the
            // live value again would give 40px on the next bind. Views without an entry are always
            // fresh, so their current padding can be read directly.
            if (entry != null) {
                if (entry.getPadding() == null) {
                    padding = new int[4];
                    padding[0] = attachmentBody.getPaddingLeft();
                    padding[1] = attachmentBody.getPaddingTop();
                    padding[2] = attachmentBody.getPaddingRight();
                    padding[3] = attachmentBody.getPaddingBottom();
                    entry.setPadding(padding);
                }
                padding = entry.getPadding();
            } else {
                padding = new int[4];
                padding[0] = attachmentBody.getPaddingLeft();
                padding[1] = attachmentBody.getPaddingTop();
                padding[2] = attachmentBody.getPaddingRight();
                padding[3] = attachmentBody.getPaddingBottom();
            }
            // Only the left or the right padding gets the extra; top and bottom always keep their
            // stored values.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                attachmentBody.setPadding(padding[0] + paddingExtra, padding[1], padding[2], padding[3]);
                addView(fromBubble, lp);
            } else {
                attachmentBody.setPadding(padding[0], padding[1], padding[2] + paddingExtra, padding[3]);
                addView(toBubble, lp);
            }
            checkNotePermission(message, attachment);
        }
    }

    //检查笔记权限
    public final void checkNotePermission(EMMessage message, Attachment attachment) {
        if (message != null && attachment != null) {
            // The check runs only for one-to-one chats and attachments of type 2 that carry a
            // note.
            if (message.getChatType() == EMMessage.ChatType.Chat && attachment.getAttachmentType() == 2) {
                AttNote note = attachment.getAtt_note();
                if (note == null) {
                    return;
                }
                // When the current user created the note, the other party's puid is looked up
                // through the contact DAO: the sender for a received message, the recipient for a
                // sent one. Otherwise the current user's own puid is used. If no puid results, no
                // request is sent.
                final boolean isOwn = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), note.getCreatorId());
                String puid = null;
                if (isOwn) {
                    String from = (message.direct() == EMMessage.Direct.RECEIVE) ? message.getFrom() : message.getTo();
                    ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(getContext());
                    ContactPersonInfo contactPersonInfo = contactPersonDao.getPersonByUid(from);
                    if (contactPersonInfo != null) {
                        puid = contactPersonInfo.getPuid();
                    }
                } else {
                    puid = AccountManager.getInstance().getAccount().getPuid();
                }
                if (StringUtils3.isEmpty(puid)) {
                    return;
                }
                RetrofitProvider.createTokenRetrofit("https://notes-api.example/").create(NoteApi.class).checkIsCooperator(puid, note.getCid(), null)
                        .observe((LifecycleOwner) getContext(), new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> apiResponse) {
                                if (apiResponse.isSuccess()) {
                                    TData<HashMap<String, Integer>> data = apiResponse.data;
                                    if (data != null && data.getResult() == 1) {
                                        updateNoteEditable(true, isOwn);
                                    } else {
                                        updateNoteEditable(false, isOwn);
                                    }
                                } else if (apiResponse.isError()) {
                                    updateNoteEditable(false, isOwn);
                                }
                            }
                        });
            }
        }
    }

    public final void updateNoteEditable(boolean editable, boolean isCreator) {
        // This acts only when the attachment view current at delivery time is a note view; for any
        // other view it does nothing.
        if (attachmentView instanceof AttachmentViewNote) {
            AttachmentViewNote noteView = (AttachmentViewNote) attachmentView;
            noteView.setEditTip(editable, isCreator);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In portrait the width becomes the screen width minus 124dp. Example: a 1080px screen at
        // density 3 gives 1080 − 372 = 708px. In landscape the width from the layout is kept.
        float dp124px = DimensionUtils.dpToPx(getContext(), 124);
        int screenWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(getContext())).getWidth();
        int adaptWidth = (int) (screenWidth - dp124px);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = adaptWidth;
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Each setter forwards to the attachment view when one exists, so taps on the child behave
        // like taps on this layout.
        if (attachmentView != null) {
            attachmentView.setClickable(clickable);
        }
        super.setClickable(clickable);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        if (attachmentView != null) {
            attachmentView.setLongClickable(longClickable);
        }
        super.setLongClickable(longClickable);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (attachmentView != null) {
            attachmentView.setOnClickListener(l);
        }
        super.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (attachmentView == null) {
            return;
        }
        if (listener == null) {
            attachmentView.setOnLongClickListener(null);
        } else {
            // The wrapper always returns true, so the long press is consumed, and it hands the
            // caller attachmentView instead of the view that was pressed.
            attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    listener.onLongClick(attachmentView);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });
        }
    }
}
