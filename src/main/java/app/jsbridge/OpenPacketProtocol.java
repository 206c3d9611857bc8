/*
 * Handles a bridge call reporting that a red packet was received. It validates the JSON params,
 * marks the packet as received locally, and then either stores a local receipt message or sends a
 * command message to the chat. The same params string is parsed twice: once with org.json for the
 * routing fields, and once with Gson into PacketReceiveInfo.
 */
package app.jsbridge;

import android.app.Activity;

import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.RedPacketManager;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import app.content.GsonHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到红包协议<br/>
 * 通知该红包被人领取
 */
@Protocol(name = "CLIENT_OPEN_PACKET")
public class OpenPacketProtocol extends BaseJsExecutor {

    public OpenPacketProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String chatid = jsonObject.optString("chatid");
            // A missing or empty chatid ends the call before any state changes.
            if (chatid == null || chatid.equals("")) {
                return;
            }
            int isSingleChat = jsonObject.optInt("isSingleChat");
            // Only 1, 2 and 10 are accepted. optInt yields 0 for a missing or non-numeric field,
            // so such a call also returns here.
            if (isSingleChat != 1 && isSingleChat != 2 && isSingleChat != 10) {
                return;
            }
            PacketReceiveInfo packetReceiveInfo = GsonHolder.gson().fromJson(params, PacketReceiveInfo.class);
            if (packetReceiveInfo != null) {
                // 更新为已经领取过的状态码
                RedPacketManager.getInstance(activity).setRedPacketStatus(packetReceiveInfo.getPacketId(), 1);
                if (packetReceiveInfo.getCreateId().equals(packetReceiveInfo.getReceiveId())) {
                    // 自己领取自己的红包时直接保存一条领取消息
                    ChatManager.saveMessage2(RedPacketMessageUtils.createReceivedPacketMessage(packetReceiveInfo, chatid));
                    return;
                }

                //创建发送消息的载体（Message）
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                // isSingleChat 1 selects GroupChat, 2 selects Chat and 10 selects ChatRoom; the
                // earlier check guarantees that one of these branches runs.
                if (isSingleChat == 1) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                } else if (isSingleChat == 2) {
                    message.setChatType(EMMessage.ChatType.Chat);
                } else if (isSingleChat == 10) {
                    message.setChatType(EMMessage.ChatType.ChatRoom);
                }
                //设置消息body
                EMCmdMessageBody txtBody = new EMCmdMessageBody("redPacketReceive");
                message.addBody(txtBody);
                //设置要发给谁,用户username或者群聊groupid
                message.setTo(chatid);
                try {
                    // The full params JSON rides along as the data attribute. If it fails to
                    // parse, the error is logged and the command is still sent without the
                    // attribute.
                    message.setAttribute("data", new JSONObject(params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //发送消息
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        } catch (JSONException e) {
            // A malformed params string is only logged, and nothing is marked or sent.
            e.printStackTrace();
        }
    }
}
