/*
 * Binds one row of the message history in code. onFinishInflate looks up the child views, so the
 * view must come from a layout with those ids before any bind or any setter that touches a view.
 * The caller sets the callback, choice mode, search mark and chat info, then calls bindEntry.
 * bindEntry either shows a tip line and hides the message row, or lays the row out by direction
 * and hands the message to bindContent. bindContent fills one frame with one of four content
 * views, each created once and reused on later binds. markKeyword then colours the search hits in
 * text.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.content.GsonHolder;

/**
 * One row of a chat's message list (layout item_chat_his): the time, and either a tip line
 * (chatMessageTip messages) or the sender's avatar and name beside the message content: text,
 * voice, image or an attachment. Received rows sit on the left, sent rows on the right.
 */
public class ChatRecordItemView extends LinearLayout {

    /** Hears the download of a message's image (thumbnail) so the row can show it when it arrives. */
    public interface ImageDownloadCallback extends EMCallBack {
    }

    /**
     * Public so the caller can load or click the avatar; bindEntry moves it to one end of rowView
     * or the other.
     */
    public ImageView avatarView;
    private TextView timeView;
    private TextView tipView;
    private LinearLayout rowView;
    private LinearLayout bodyView;
    private TextView nameView;
    private FrameLayout contentView;
    private TextView statusView;

    private TextView textContent;
    private VoiceMessageView voiceContent;
    private ImageMessageView imageContent;
    private AttachmentMessageView attachmentContent;

    /**
     * Supplies the tip text, the text of non-text messages and the long-press menu; when null,
     * those features are off.
     */
    private ChatPresenterView chatRecordCallback;
    private boolean choiceModel;
    private MsgMarkInfo msgMarkInfo;
    private boolean fromChatRoom;
    private String chatId;

    public ChatRecordItemView(Context context) {
        super(context);
    }

    public ChatRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = findViewById(R.id.chat_record_time);
        tipView = findViewById(R.id.chat_record_tip);
        rowView = findViewById(R.id.chat_record_row);
        avatarView = findViewById(R.id.iv_avatar);
        bodyView = findViewById(R.id.chat_record_body);
        nameView = findViewById(R.id.chat_record_name);
        contentView = findViewById(R.id.chat_record_content);
        statusView = findViewById(R.id.chat_record_status);
    }

    public void setChatRecordCallback(ChatPresenterView chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setMsgMarkInfo(MsgMarkInfo msgMarkInfo) {
        this.msgMarkInfo = msgMarkInfo;
    }

    public void setFromChatRoom(boolean fromChatRoom) {
        this.fromChatRoom = fromChatRoom;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setUserName(String name) {
        nameView.setText(name);
        nameView.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
    }

    public void setPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.default_group_head);
        } else {
            Glide.with(getContext()).load(url).placeholder(R.drawable.default_group_head).into(avatarView);
        }
    }

    /**
     * Binds the row; true for rows without a sender (tips), whose name and avatar the caller leaves
     * alone.
     */
    public boolean bindSpecialItem(ChatMessageEntry entry) {
        // Hands straight to bindEntry, so both methods report a tip row the same way.
        return bindEntry(entry);
    }

    /** Binds the row to the entry; returns whether it is a tip row. */
    public boolean bindEntry(ChatMessageEntry entry) {
        EMMessage message = entry.message;
        // An entry without a message is a plain tip: its content text shows, with no time above
        // it.
        if (message == null) {
            timeView.setVisibility(GONE);
            showTip(entry.content);
            return true;
        }
        timeView.setVisibility(VISIBLE);
        // fullDate is false, so the time reads relative to today, such as HH:mm or Yesterday
        // HH:mm.
        timeView.setText(ChatTimeUtil.formatMessageTime(message.getMsgTime(), false));
        String tipJson = message.getStringAttribute("chatMessageTip", null);
        // A message with a chatMessageTip attribute is also drawn as a tip. Its JSON becomes a
        // ChatMessageTip, and a null parse leaves the tip view hidden.
        if (!TextUtils.isEmpty(tipJson)) {
            ChatMessageTip tip = GsonHolder.gson().fromJson(tipJson, ChatMessageTip.class);
            showTip(tip == null ? null : tip.getShowMsgChatRecord(chatRecordCallback, getContext()));
            return true;
        }
        // Both views are set every time because a recycled row may have shown a tip on its last
        // bind.
        tipView.setVisibility(GONE);
        rowView.setVisibility(VISIBLE);
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        rowView.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
        // Removing and re-adding moves the avatar. Index 0 puts it first for received messages;
        // index 1 puts it after the first remaining child for sent ones. The row's gravity pushes
        // everything to the matching side.
        rowView.removeView(avatarView);
        rowView.addView(avatarView, sent ? 1 : 0);
        bodyView.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
        // The sender's name appears only on received messages outside one-to-one chats.
        nameView.setVisibility(sent || message.getChatType() == EMMessage.ChatType.Chat ? GONE : VISIBLE);
        // The failure label shows only for sent messages whose status is FAIL.
        statusView.setVisibility(sent && message.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
        statusView.setText(R.string.send_fail);
        // An attachment already on the entry is used as it is; otherwise one is parsed from the
        // message, and null means the message is drawn by its type.
        bindContent(message, entry.attachment != null ? entry.attachment : ChatRecordManager.parseAttachment(message));
        return false;
    }

    private void showTip(CharSequence text) {
        rowView.setVisibility(GONE);
        // A null or empty text hides the tip line too, leaving only the time, if any.
        tipView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        tipView.setText(text);
    }

    private void bindContent(final EMMessage message, Attachment attachment) {
        // Clears the previous content view first; each kind of content view is created once and
        // re-added on later binds.
        contentView.removeAllViews();
        // a long press on the message selects all of its text and opens its menu (copy, forward, withdraw, delete ...)
        contentView.setOnLongClickListener(v -> {
            // Without a callback the long press is not consumed, so no menu opens.
            if (chatRecordCallback == null) {
                return false;
            }
            if (message.getBody() instanceof EMTextMessageBody) {
                // Text messages store their whole text under ATTR_TEXT_SELECTED before the menu
                // opens.
                message.setAttribute(ChatMessageMenuPopupWindow.ATTR_TEXT_SELECTED, ((EMTextMessageBody) message.getBody()).getMessage());
            }
            chatRecordCallback.showAttachmentMenu(v, message, attachment);
            return true;
        });
        // The checks run in this order: an attachment wins over the message type, then voice, then
        // image; every other type is shown as text.
        if (attachment != null) {
            if (attachmentContent == null) {
                attachmentContent = new AttachmentMessageView(getContext());
            }
            attachmentContent.bindAttachment(attachment, message);
            contentView.addView(attachmentContent);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            if (voiceContent == null) {
                voiceContent = (VoiceMessageView) android.view.LayoutInflater.from(getContext()).inflate(R.layout.chat_voice_message, contentView, false);
            }
            voiceContent.bindMessage(message, choiceModel, chatRecordCallback);
            contentView.addView(voiceContent);
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            if (imageContent == null) {
                imageContent = (ImageMessageView) android.view.LayoutInflater.from(getContext()).inflate(R.layout.chat_image_message, contentView, false);
            }
            imageContent.setChatRecordCallback(chatRecordCallback);
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            // A sent image uses its local file and a received one its local thumbnail path; the
            // thumbnail URL is passed along as well.
            String path = message.direct() == EMMessage.Direct.SEND ? body.getLocalUrl() : body.thumbnailLocalPath();
            imageContent.showImageView(message, body.getThumbnailUrl(), path, false);
            contentView.addView(imageContent);
        } else {
            if (textContent == null) {
                textContent = new TextView(getContext());
                textContent.setTextColor(Color.BLACK);
                textContent.setTextSize(16);
            }
            // Text bodies have their emoji codes turned into images. Other bodies take their text
            // from the callback, or an empty string when there is no callback.
            CharSequence text = message.getBody() instanceof EMTextMessageBody
                    ? SmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) message.getBody()).getMessage())
                    : chatRecordCallback != null ? chatRecordCallback.getMessageText(message) : "";
            textContent.setText(markKeyword(message, text));
            contentView.addView(textContent);
        }
    }

    /** A message found by a search shows the searched words in colour. */
    private CharSequence markKeyword(EMMessage message, CharSequence text) {
        // Only the message whose id matches the mark, with a non-empty keyword, is coloured; any
        // other text is returned unchanged.
        if (msgMarkInfo == null || TextUtils.isEmpty(msgMarkInfo.getKeyword()) || text == null
                || !TextUtils.equals(msgMarkInfo.getMsgId(), message.getMsgId())) {
            return text;
        }
        // SpannableString keeps the emoji spans of the smiled text while the colour spans are
        // added.
        Spannable spannable = new SpannableString(text);
        String keyword = msgMarkInfo.getKeyword();
        String plain = text.toString();
        int from = plain.indexOf(keyword);
        // Matching is case-sensitive and non-overlapping, and each search resumes after the
        // previous match. For example, text abab ab with keyword ab gets spans at 0-2, 2-4 and
        // 5-7, while aaa with aa gets one span. The non-empty keyword always moves the search
        // forward, so the loop ends.
        while (from >= 0) {
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(0x33, 0x99, 0xFF)), from, from + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = plain.indexOf(keyword, from + keyword.length());
        }
        return spannable;
    }
}
