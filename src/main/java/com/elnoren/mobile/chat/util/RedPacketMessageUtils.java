/*
 * Builds red packet notices for chat and opens red packet screens. The two create methods make
 * local incoming text messages with an empty body. Their visible text travels as a ChatMessageTip
 * serialized to JSON in the chatMessageTip attribute. RED_PACKET_TAG marks the word 红包 inside that
 * text, and the span methods swap the tag for the plain word and color just that word, one of them
 * making it clickable. openRedPacketFrom uses the status RedPacketManager holds for the packet to
 * choose between the native opening screen and the web details page.
 */
package com.elnoren.mobile.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.manager.RedPacketManager;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.content.GsonHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketMessageUtils {
    /**
     * HTML font markup around the two characters 红包; the span methods rely on this inner word
     * being exactly two characters long.
     */
    public static String RED_PACKET_TAG = "<font color=\"#fb9d3b\">红包</font>";

    /**
     * 打开红包链接
     */
    public static void openRedPacketLink(Context context, String redPacketId) {
        openWebViewer(context, redPacketId);
    }

    /**
     * 创建收到红包的消息提醒
     */
    public static EMMessage createReceivedPacketMessage(PacketReceiveInfo receiveInfo, String to) {
        EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("");
        String text = "你领取了自己发的" + RED_PACKET_TAG;
        // Only a receiveOver value of 1 appends the note that the packet has all been claimed.
        if (receiveInfo.getReceiveOver() == 1) {
            text += "，你的红包已被领完";
        }
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(text);
        tip.setType(1);
        tip.setId(receiveInfo.getPacketId());
        try {
            // The tip is turned into JSON by Gson and parsed into a JSONObject for the attribute;
            // on JSONException the message is still returned, just without the tip.
            JSONObject jsonObject = new JSONObject(GsonHolder.gson().toJson(tip));
            emMessage.setAttribute("chatMessageTip", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emMessage.addBody(textMessageBody);
        emMessage.setFrom(receiveInfo.getReceiveId());
        emMessage.setTo(to);
        // Always marked as a group chat, with to as the group and the receiver as the sender.
        emMessage.setChatType(EMMessage.ChatType.GroupChat);
        emMessage.setMsgTime(System.currentTimeMillis());
        return emMessage;
    }

    public static EMMessage createPacketOpenedNotice(EMMessage message, PacketReceiveInfo receiveInfo) {
        EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("");
        String name = receiveInfo.getReceiveName();
        // Names over 10 characters keep their first 9 plus an ellipsis, so a 12-character name
        // becomes 9 characters followed by "...".
        if (name.length() > 10) {
            name = name.substring(0, 9) + "...";
        }
        name += "";
        name += RED_PACKET_TAG;

        if (receiveInfo.getReceiveOver() == 1) {
            name += "，你的红包已被领完";
        }

        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(name);
        tip.setType(1);
        tip.setId(receiveInfo.getPacketId());
        try {
            JSONObject jsonObject = new JSONObject(GsonHolder.gson().toJson(tip));
            emMessage.setAttribute("chatMessageTip", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Id, sender, chat type and time are copied from the original message, so the notice
        // shares the original's id and timestamp.
        emMessage.setMsgId(message.getMsgId());
        emMessage.addBody(textMessageBody);
        emMessage.setFrom(message.getFrom());
        // The recipient is copied only for chat types other than single Chat; for a single chat it
        // stays unset.
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            emMessage.setTo(message.getTo());
        }
        emMessage.setChatType(message.getChatType());
        emMessage.setMsgTime(message.getMsgTime());
        return emMessage;
    }


    /**
     * 创建ClickableSpan文字
     * @param tip 文字内容
     */
    public static Spannable createRedPacketClickableTip(final Context context, final ChatMessageTip tip) {
        String text = tip.getMsg();
        // Only the first tag gets a span, while replace removes every tag. Text before the first
        // tag is unchanged by the replacement, so startIndex still points at the word: for "A"
        // followed by the tag, the result is "A红包" with the span covering 1 to 3.
        final int startIndex = text.indexOf(RED_PACKET_TAG);
        int endIndex = startIndex + 2;
        // With no tag the text is returned as it is, without any span.
        if (startIndex < 0) {
            return new SpannableString(text);
        }

        text = text.replace(RED_PACKET_TAG, "红包");
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openRedPacketLink(context, tip.getId());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFFB9D3B);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static Spannable createRedPacketTipSpannable(String text) {
        final int startIndex = text.indexOf(RED_PACKET_TAG);
        int endIndex = startIndex + 2;
        if (startIndex < 0) {
            return new SpannableString(text);
        }
        // Same replacement and coloring as createRedPacketClickableTip, but the click handler is
        // empty, so the span only styles the word.
        text = text.replace(RED_PACKET_TAG, "红包");
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFFB9D3B);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 打开红包
     */
    public static void openRedPacket(Context context, String redPacketId) {
        // A from value of 0 means no EXTRA_FROM is put on the intent.
        openRedPacketFrom(context, redPacketId, 0);
    }

    /**
     * 打开红包
     * @param from 打开红包的来源
     */
    public static void openRedPacketFrom(Context context, String redPacketId, int from) {
        RedPacketManager redPacketManager = RedPacketManager.getInstance(context);
        // Any non-zero status skips the opening screen and goes straight to the details page.
        if (redPacketManager.getRedPacketStatus(redPacketId) != 0) {
            openWebViewer(context, redPacketId);
            return;
        }


        Intent intent = new Intent(context, OpenRedPacketActivity.class);
        intent.putExtra("redPacketId", redPacketId);
        if (from > 0) {
            intent.putExtra(CommonConstants.EXTRA_FROM, from);
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Passing zero for both animation resources turns off the transition into the opening
            // screen.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开红包详情页
     */
    public static void openWebViewer(Context context, String redPacketId) {
        WebViewerParams params = new WebViewerParams();
        // The details page is a web page loaded from the URL that ApiUrls builds for this packet
        // id, handed to the viewer as the webViewerParams extra.
        params.setUrl(ApiUrls.buildRedPacketSplitUrl(redPacketId, 0));
        params.setUseClientTool(3);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
