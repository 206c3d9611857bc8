/*
 * Renders a chat text bubble with an optional quoted-reply block, rebuilt from the message's
 * "replyInfo" JSON attribute. A caller sets the message and callback, then calls bindReplyView.
 * That method parses or reuses a cached ChatMsgReply and fills in the name, time and content. When
 * the quoted message is an image found in a local conversation, it goes through loadMessageImage
 * and handleGifMessage to showImageInReply. Downloads started by observeImageFile call
 * chatRecordCallback.notifyDataSetChanged so the list redraws. onFinishInflate must run before
 * binding because it looks up every child view and caps the text widths.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatMsgReplyCache;
import com.elnoren.mobile.chat.manager.MessageStatusCache;
import resource.cache.CacheFileUtil;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.google.gson.JsonParseException;

import app.content.GsonHolder;
import app.contacts.ContactPersonDao;

import java.io.File;

import resource.cache.CacheFileUtil;

public class TextMessageView extends LinearLayout {

    /**
     * Presenter callback used to refresh the list after a download and to prefill input when the
     * quote is tapped; it may be null, so every use checks it first.
     */
    public ChatPresenterView chatRecordCallback;

    public TextView messageText;
    public EMMessage emMessage;
    public RelativeLayout replyLayout;
    public TextView replyNameView;
    public TextView replyTimeView;
    public TextView replyContentView;
    public ImageMessageReplyView replyImageView;
    public View dashLineView;

    /**
     * Result of the latest checkUserInGroup call, or whatever setFromUserInGroupNow last stored.
     */
    public boolean fromUserInGroupNow;


    public TextMessageView(Context context) {
        super(context);
    }

    public TextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ChatPresenterView callbackOf(TextMessageView view) {
        return view.chatRecordCallback;
    }

    /**
     * Asks ImageUtils for a LiveData of the downloaded file and watches it with observeForever, so
     * the observer is not bound to any lifecycle. A null LiveData means nothing is observed. Each
     * emission records SUCCESS in MessageStatusCache under msgId.
     */
    public final void observeImageFile(final String msgId, String thumbnailLocalPath, String thumbnailUrl) {
        LiveData<File> imageFile = ImageUtils.downloadImageFromUrl(getContext(), thumbnailLocalPath,
                thumbnailUrl);
        if (imageFile != null) {
            imageFile.observeForever(new Observer<File>() {
                @Override
                public void onChanged(@Nullable File file) {
                    // The status is stored even when the emitted file is null; only the list
                    // refresh depends on a non-null file and a present callback.
                    MessageStatusCache.getInstance().putStatus(msgId, EMMessage.Status.SUCCESS.ordinal());
                    if (file != null && callbackOf(TextMessageView.this) != null)
                        callbackOf(TextMessageView.this).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Picks a local path for an image message's thumbnail and shows it in the reply slot, unless
     * handleGifMessage already showed it as a GIF. Non-image bodies return at once.
     */
    public final void loadMessageImage(final EMMessage message, ChatRecordItemView.ImageDownloadCallback callback) {
        EMMessageBody msgBody = message.getBody();
        if (!(msgBody instanceof EMImageMessageBody))
            return;

        EMImageMessageBody body = (EMImageMessageBody) msgBody;
        String thumbnailUrl = body.getThumbnailUrl();

        // Received messages use the thumbnail's local path, or else the cache path derived from
        // the thumbnail URL. They also register callback on the message so status changes reach
        // the caller.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (!handleGifMessage(message, body)) {
                message.setMessageStatusCallback(callback);
                String path = body.thumbnailLocalPath();
                if (TextUtils.isEmpty(path)) {
                    path = CacheFileUtil.getImagePath(thumbnailUrl);
                }
                // When the reply image's tag already equals this path, showImageInReply is
                // skipped, so re-binding the same image does not reload it.
                if (!path.equals(replyImageView.getTag())) {
                    showImageInReply(message, body.getThumbnailUrl(), path);
                }
            }
        } else {
            // Sent messages prefer the thumbnail only if it is an existing file, then the original
            // local file, then the cache path for the thumbnail URL.
            if (!handleGifMessage(message, body)) {
                String path = body.thumbnailLocalPath();
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    path = null;
                }
                if (TextUtils.isEmpty(path)) {
                    path = body.getLocalUrl();
                }
                if (TextUtils.isEmpty(path)) {
                    path = CacheFileUtil.getImagePath(thumbnailUrl);
                }
                if (!path.equals(replyImageView.getTag())) {
                    showImageInReply(message, thumbnailUrl, path);
                }
            }
        }
    }

    /**
     * Shows or hides the quoted-message block for emMessage. The block is hidden when the message
     * has no replyInfo attribute or the JSON cannot be parsed. The parsed reply is stored in
     * ChatMsgReplyCache under this message's id, so later binds of the same message skip parsing.
     */
    public void bindReplyView(ChatRecordItemView.ImageDownloadCallback callback) {
        if (emMessage == null) {
            LogFacade.createWriter().print("emMessage is null");
            return;
        }


        String replyInfo = emMessage.getStringAttribute("replyInfo", null);
        if (TextUtils.isEmpty(replyInfo)) {
            hideReplyView();
            return;
        }

        // A cache hit wins; JSON is parsed only on a miss, and a parse error is treated like a
        // missing reply.
        ChatMsgReply msgReply = ChatMsgReplyCache.getInstance().get(emMessage.getMsgId());
        if (msgReply == null) {
            try {
                msgReply = GsonHolder.gson().fromJson(replyInfo, ChatMsgReply.class);
            } catch (JsonParseException e) {
                msgReply = null;
            }
        }

        if (msgReply == null) {
            hideReplyView();
            return;
        }
        //确保每次都存有引用消息内容
        ChatMsgReplyCache.getInstance().put(emMessage.getMsgId(), msgReply);

        replyLayout.setVisibility(VISIBLE);
        dashLineView.setVisibility(VISIBLE);
        //用户名
        ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(getContext());
        ContactPersonInfo info = contactPersonDao.getPersonByUid(msgReply.getUid());
        String userName = info != null ? info.getShowName() : null;
        //如果查不到联系人信息,就用当时的快照
        if (TextUtils.isEmpty(userName)) {
            userName = msgReply.getName();
        }
        replyNameView.setText(userName);

        //时间
        replyTimeView.setText(TimeUtils.formatPostTime(msgReply.getTimestamp()));

        //引用消息内容
        ChatMsgBody chatMsgBody = msgReply.getBody();
        // Both content views start hidden so a recycled view shows only the branch chosen below.
        replyContentView.setVisibility(View.GONE);
        replyImageView.setVisibility(View.GONE);

        // Text quotes need no lookup: the snapshot content is shown, and tapping the block passes
        // the quoted message id to setInputText.
        if (chatMsgBody.isText()) {
            Spannable span = SmileUtils.getSmiledText(getContext(),
                    msgReply.getBody().getContent(), 0);  // 设置内容
            replyContentView.setText(span);
            replyContentView.setVisibility(View.VISIBLE);
            final String messageId = msgReply.getMessageId();
            replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbackOf(TextMessageView.this) != null)
                        callbackOf(TextMessageView.this).setInputText(messageId);
                }
            });
            return;
        }

        //从EMConversation中查找具体消息
        String conversationId;
        // Group replies use the group id. In a one-to-one chat the conversation is keyed by the
        // other party: with uid "a", from "a" and to "b" gives "b", and from "b" to "a" also gives
        // "b".
        if (msgReply.isGroup()) {
            conversationId = msgReply.getMessageGroupId();
        } else {
            String uid = AccountManager.getInstance().getAccount().getUid();
            String from = msgReply.getMessageFrom();
            String to = msgReply.getMessageTo();
            conversationId = TextUtils.equals(uid, from) ? to : from;
        }
        EMMessage refMessage = null;
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        // If the conversation or the quoted message is not available locally, the snapshot text is
        // shown and the click listener is cleared, so the block is not tappable.
        if (conversation == null) {
            Spannable span = SmileUtils.getSmiledText(getContext(),
                    msgReply.getBody().getContent(), 0);  // 设置内容
            replyContentView.setText(span);
            replyContentView.setVisibility(View.VISIBLE);
            replyLayout.setOnClickListener(null);
            return;
        }
        refMessage = conversation.getMessage(msgReply.getMessageId(), false);
        if (refMessage == null) {
            Spannable span = SmileUtils.getSmiledText(getContext(),
                    chatMsgBody.getContent(), 0);  // 设置内容
            replyContentView.setText(span);
            replyContentView.setVisibility(View.VISIBLE);
            replyLayout.setOnClickListener(null);
            return;
        }


        // Image quotes get a white or blue background to match an incoming or outgoing bubble,
        // then load through loadMessageImage with the caller's callback.
        if (refMessage.getType() == EMMessage.Type.IMAGE) {
            replyImageView.setVisibility(VISIBLE);
            if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                replyImageView.setBackgroundResource(R.drawable.chat_im_att_bg_white);
            } else {
                replyImageView.setBackgroundResource(R.drawable.chat_im_att_bg_blue);
            }
            loadMessageImage(refMessage, callback);
        } else {
            Spannable span = SmileUtils.getSmiledText(getContext(),
                    chatMsgBody.getContent(), 0);  // 设置内容
            replyContentView.setText(span);
            replyContentView.setVisibility(View.VISIBLE);
        }

        // Both image and non-image quotes that were found locally become tappable and pass the
        // quoted id to setInputText.
        final String messageId = msgReply.getMessageId();
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callbackOf(TextMessageView.this) != null)
                    callbackOf(TextMessageView.this).setInputText(messageId);
            }
        });
    }

    /**
     * 隐藏回复
     */
    public final void hideReplyView() {
        replyLayout.setVisibility(View.GONE);
        dashLineView.setVisibility(View.GONE);
    }

    public boolean isFromUserInGroupNow() {
        return fromUserInGroupNow;
    }

    /**
     * Records and returns whether from appears in emGroup's member list; an empty sender or a null
     * group yields false.
     */
    public boolean checkUserInGroup(String from, EMGroup emGroup) {
        LogFacade.createWriter().detail().write("isFromUserInGroupNow.. userID = " + from);
        if (!TextUtils.isEmpty(from) && emGroup != null) {
            fromUserInGroupNow = emGroup.getMembers().contains(from);
        } else {
            fromUserInGroupNow = false;
        }
        return fromUserInGroupNow;
    }

    public ChatPresenterView getChatRecordCallback() {
        return chatRecordCallback;
    }

    public EMMessage getEMMessage() {
        return emMessage;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        messageText = findViewById(R.id.tv_text_message);

        int width = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth();
        float offsetValue = DimensionUtils.dpToPx(getContext(), 138);
        try {
            float scale = getContext().getResources().getConfiguration().fontScale;
            offsetValue = DimensionUtils.dpToPx(getContext(), 50) * scale + DimensionUtils.dpToPx(getContext(), 88);
        } catch (Exception ex) {

        }

        int maxWidth = (int) (width - offsetValue);
        Configuration configuration = getResources().getConfiguration();
        // The main message text is capped only in portrait; the reply content below is capped in
        // every orientation.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            messageText.setMaxWidth(maxWidth);
        }

        replyLayout = findViewById(R.id.rl_reply_msg);
        replyNameView = findViewById(R.id.tv_reply_msg_name);
        replyTimeView = findViewById(R.id.tv_reply_msg_time);
        replyContentView = findViewById(R.id.tv_reply_msg_content);
        replyContentView.setMaxWidth(maxWidth);
        replyImageView = findViewById(R.id.v_image_message_reply);
        dashLineView = findViewById(R.id.view_dash_line);

    }

    /**
     * Treats the quoted image as a GIF only when the message has a positive gifFileSize attribute.
     * It looks for the file at the body's local URL, then at the cache path of the remote URL; if
     * the file is found it is shown and true is returned. Otherwise the GIF badge appears and, for
     * files under 1048576 bytes, a download is observed under "gif_" plus the message id.
     * Returning false lets the caller fall back to the static thumbnail.
     */
    public final boolean handleGifMessage(EMMessage message, EMImageMessageBody body) {
        //首先隐藏gif类型
        replyImageView.setGifIconVisibility(View.GONE);

        long gifFileSize = message.getLongAttribute("gifFileSize", 0);
        if (gifFileSize > 0) {
            String localImgPath = body.getLocalUrl();
            File file = null;
            if (!TextUtils.isEmpty(localImgPath)) {
                file = new File(localImgPath);
            }
            //如果文件不存在
            if (file == null || !file.isFile()) {
                localImgPath = CacheFileUtil.getImagePath(body.getRemoteUrl());
                if (!TextUtils.isEmpty(localImgPath)) {
                    file = new File(localImgPath);
                }
            }
            if (file != null && file.isFile()) {
                //文件存在,就显示图片
                if (!localImgPath.equals(replyImageView.getTag())) {
                    showImageInReply(message, body.getThumbnailUrl(), localImgPath);
                }
                return true;
            } else {
                replyImageView.setGifIconVisibility(View.VISIBLE);
                //文件不存在,需要下载
                final String key = "gif_" + message.getMsgId();
                if (gifFileSize < 1024 * 1024) {
                    observeImageFile(key, localImgPath, body.getRemoteUrl());
                }
            }
        }
        return false;
    }

    /**
     * Clears any click listener on the reply image and hands it the current callback. It then asks
     * the image view to show the image from localPath or remoteUrl and returns showImageView's
     * result unchanged.
     */
    public final boolean showImageInReply(final EMMessage message, final String remoteUrl, final String localPath) {

        replyImageView.setOnClickListener(null);
        replyImageView.setChatRecordCallback(chatRecordCallback);
        return replyImageView.showImageView(message, remoteUrl, localPath, true);
    }

    public void setChatRecordCallback(ChatPresenterView chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    public void setEMMessage(EMMessage emMessage) {
        this.emMessage = emMessage;
    }

    public void setFromUserInGroupNow(boolean fromUserInGroupNow) {
        this.fromUserInGroupNow = fromUserInGroupNow;
    }
}
