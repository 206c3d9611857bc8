/*
 * Lets a web page start sending a red packet: execute opens a bottom menu that offers a person or
 * a group chat as the recipient. Each choice launches a picker with its own request code.
 * onActivityResult takes the first picked entry, builds a RedPaperParam and launches the creation
 * screen with REQUEST_CREATE_PACKET. That screen's result carries the attachment, packet type and
 * parameters to sendAttachmentRedPacket, which sends a text chat message holding the attachment as
 * JSON, calls back to the page and records an analytics event.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.widget.ImageUploader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import selection.ContactSelectionCache;
import app.content.GsonHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发红包协议<br/>
 * 当收到相应请求时，该协议会弹出对话框以供用户发起不同类型的红包。
 */
@Protocol(name = "CLIENT_SEND_REDPACKET")
public class RedPacketProtocol extends BaseJsExecutor {

    /**
     * The three request codes are distinct so that onActivityResult can tell the flows apart. Each
     * fits in 16 bits; for example, 0xfff1 is 65521.
     */
    public static final int REQUEST_CREATE_PACKET = 0xfff1;
    public static final int REQUEST_PICK_PERSON = 0xfff2;
    public static final int REQUEST_PICK_GROUP = 0xfff3;

    public RedPacketProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        showSendTypeDialog(params);
    }

    /**
     * The menu is anchored at the bottom of rootView, which must already be set when execute runs.
     */
    public final void showSendTypeDialog(String params) {
        ImageUploader menu = new ImageUploader(activity);
        menu.setOnItemClickListener(new ImageUploader.PopupItemClickListener() {

            @Override
            public void onPersonSelected() {
                openPersonPicker();
            }

            @Override
            public void onGroupChatSelected() {
                openGroupPicker();
            }
        });
        menu.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public final void openGroupPicker() {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra("title", activity.getString(R.string.red_packet_choose_group_chat));
        intent.putExtra(CommonConstants.SELECT_MODE_KEY, CommonConstants.SELECT_MODE_GROUP);
        startFragmentForResult(intent, REQUEST_PICK_GROUP);
    }

    public final void openPersonPicker() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupNewMember2Activity.class);
        // The shared selection cache is emptied first because the result handler falls back to it
        // when the picker returns no list. Without this, leftover entries could pick an earlier
        // recipient.
        ContactSelectionCache.setSelectedItems(new ArrayList<>());
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<>());
        bundle.putInt("", 1);
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(CommonConstants.SELECT_MODE_KEY, CommonConstants.SELECT_MODE_PERSON);
        bundle.putString("pageTitle", activity.getString(R.string.red_packet_choose_person));
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_PICK_PERSON);
    }

    /**
     * 处理选择联系人、选择群聊以及创建红包的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In each of the three flows, results other than RESULT_OK are ignored, so a cancelled
        // picker or creation screen ends the flow silently.
        if (requestCode == REQUEST_CREATE_PACKET) {
            if (resultCode == Activity.RESULT_OK) {
                Attachment attachment = data.getParcelableExtra("attachment");
                int packetType = data.getIntExtra("packetType", 0);
                RedPaperParam attachs = data.getParcelableExtra("attachs");
                sendAttachmentRedPacket(attachment, packetType, attachs);
            }
        } else if (requestCode == REQUEST_PICK_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ContactPersonInfo> items = data.getParcelableArrayListExtra("selectedItems");
                if (items == null) {
                    // When the picker returns no list, the one left in the shared cache is used
                    // instead; if that is also null, the flow ends.
                    items = ContactSelectionCache.getSelectedItems(true);
                    if (items == null) {
                        return;
                    }
                }
                // Only the first selected contact is used; further selections are ignored, and an
                // empty list does nothing.
                if (!items.isEmpty()) {
                    ContactPersonInfo p = items.get(0);
                    Intent intent = new Intent(activity, CreateRedPacketFragment.class);
                    RedPaperParam attachs = new RedPaperParam();
                    attachs.setStype("2"); // 2=个人
                    attachs.setSid(p.getUid());
                    attachs.setName(p.getShowName());
                    // The person's uid and display name go into RedPaperParam as sid and name. If
                    // the creation screen returns these parameters as attachs, that uid becomes
                    // the message recipient in sendAttachmentRedPacket.
                    intent.putExtra("attachs", attachs);
                    intent.putExtra("personId", p.getUid());
                    intent.putExtra("", p.getPic());
                    startActivityForResult2(intent, REQUEST_CREATE_PACKET);
                }
            }
        } else if (requestCode == REQUEST_PICK_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ConversationInfo> items = data.getParcelableArrayListExtra("selectedItems");
                // As with persons, only the first selected conversation is used, and a null or
                // empty list does nothing.
                if (items != null && !items.isEmpty()) {
                    ConversationInfo g = items.get(0);
                    Intent intent = new Intent(activity, CreateRedPacketFragment.class);
                    RedPaperParam attachs = new RedPaperParam();
                    attachs.setStype("1"); // 1=群组
                    attachs.setSid(g.getId());
                    attachs.setName(g.getTitle());
                    intent.putExtra("attachs", attachs);
                    intent.putExtra("emGroupId", g.getId());
                    intent.putExtra("chatType", g.getType());
                    intent.putExtra("imageResource", g.getImageResourse());
                    intent.putStringArrayListExtra("", (ArrayList<String>) g.getListPic());
                    startActivityForResult2(intent, REQUEST_CREATE_PACKET);
                }
            }
        }
    }

    /**
     * 发红包
     *
     * @param attachment 存储了红包相关属性的附件消息
     * @param packetType 红包类型
     * @param attach     大部分信息
     */
    public final void sendAttachmentRedPacket(Attachment attachment, int packetType, RedPaperParam attach) {
        // getIntExtra also returns 0 when the creation result lacks packetType, so such a result
        // sends nothing.
        if (attachment == null || packetType == 0 || attach == null) {
            return;
        }
        String attJson = GsonHolder.gson().toJson(attachment);
        //创建发送消息的载体（Message）
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        //设置消息body
        EMTextMessageBody txtBody = new EMTextMessageBody("[" + AttachmentHelper.getTypeName(attachment) + "]");
        message.addBody(txtBody);
        try {
            // The Gson output is parsed again into a JSONObject so it can be stored as a message
            // attribute. A parse failure is logged, and the message is still sent without the
            // attribute.
            message.setAttribute("attachment", new JSONObject(attJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any type other than 3 is sent as a group chat; type 3 keeps the message's default chat
        // type.
        if (packetType != 3) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(attach.getSid());
        //发送消息
        ArrayList<ChatMessageEntry> list = new ArrayList<>();
        // ChatRecordManager is built around a fresh empty list that nothing else in this class
        // holds.
        ChatRecordManager chatRecordManager = new ChatRecordManager(activity, list);
        chatRecordManager.sendMessageWithOptions(message, attachment, false);
        CxToast.makeText(activity, "").show();
        // The page is notified under the CLIENT_OPEN_PAY name with no payload, and then a
        // sendMessage analytics event is counted.
        webClient.callbackToJs("CLIENT_OPEN_PAY");
        MobclickAgent.onEvent(activity, "sendMessage");
    }
}
