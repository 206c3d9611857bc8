/*
 * Models a one-line system tip inside a chat, such as a red packet, a course entry or exit, a
 * member-join welcome, a revoked or flagged message, an interrupted call or an anti-fraud notice,
 * and turns it into display text. getShowMsg serves the conversation list and the chat bubble and
 * dispatches by type through createMsg. Several of the plain-text builders cache their result in
 * msg. getShowMsgChatRecord builds join texts in which each name is clickable and opens a profile.
 * Both entry methods store state (fromConversation, chatRecordCallback) that getPersonByUid later
 * reads to choose where contact names come from. The object is Parcelable, and its Parcel
 * constructor, readFromParcel and writeToParcel use one shared field order.
 */
package com.elnoren.mobile.chat;

import app.chat.event.CallRedialEvent;
import app.chat.event.EditDescriptionEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.bean.MsgHref;
import com.elnoren.mobile.chat.bean.SenType;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ResultCallable;
import app.util4.SafeRunner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 这条消息可能是一条小的消息,就是一条提示.比如 红包消息
 * 统一处理
 */
public class ChatMessageTip implements Parcelable {

    /**
     * Type codes compared against the type field by getShowMsg, getShowMsgChatRecord and
     * createMsg; the values are not contiguous, and 21 is handled only in createMsg.
     */
    public static final int TYPE_RED_PACKET = 1;// 收到红包
    public static final int TYPE_ENTER_COURSE = 2;//课程实时通知进入
    public static final int TYPE_EXIT_COURSE = 3;//课程实时通知退出
    public static final int TYPE_JOIN_CHAT = 4;//新加入的人员欢迎
    public static final int TYPE_JOIN_CONTACT_CHAT = 5;//通讯录群加入的人员欢迎
    public static final int TYPE_REVOKE_BY_ME = 6;//本人撤回
    public static final int TYPE_CALL_END_BY_OTHER = 7;//通话被其他应用中断
    public static final int TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT = 8; //消息中包含违规信息
    public static final int TYPE_MESSAGE_ANTIFRAUD_TIPS = 9; //防诈提示
    public static final int TYPE_JOIN_CHAT_NEW = 10;//聊天加人的提示
    public static final int TYPE_REVOKE_BY_CHAODUN = 21;//超盾风控撤回
    public static final String TYPE_READ_STATUS = "TYPE_READ_STATUS";

    /**
     * Preset tip text. When it is empty, getShowMsg builds text from type. The enter-course and
     * plain join builders write their result back here, so a later getShowMsg call on the same
     * object takes the non-empty branch and reuses that cached text.
     */
    private String msg;
    private int type;

    /**
     * Uid of the inviter or actor; an empty value means the join texts get no inviter prefix.
     */
    private String showUserId;
    /**
     * Fallback name used when the contact lookup for showUserId yields no name.
     */
    private String showDefaultUserName;


    /**
     * Text offered back through EditDescriptionEvent for re-editing; a non-empty value is what
     * enables the re-edit links.
     */
    private String description;
    private String deptName;
    private String id;
    /**
     * Message time in milliseconds, compared with System.currentTimeMillis() for the 10-minute
     * re-edit window.
     */
    private long time;
    /**
     * Read only by the ChaoDun revocation text, which substitutes a default sentence when this is
     * empty.
     */
    private String reason;


    /**
     * Zero means no color was set, and getShowMsg then parses msg as HTML instead of coloring it.
     */
    private int textColor;

    /**
     * Fragment placed after the inviter name in TYPE_JOIN_CHAT_NEW texts; msgTip below is appended
     * at their end.
     */
    private String action;
    private String msgTip;
    /**
     * Users named by the join tips; a null or empty list makes every join builder return an empty
     * string.
     */
    private List<BaseUser> listUser;
    /**
     * Supplies the anti-fraud message text and its list of link keys.
     */
    private SenType mSenType;

    /**
     * Set by getShowMsgChatRecord and never cleared here; once it exposes a chat manager, every
     * later name lookup on this object goes through that manager.
     */
    ChatPresenterView chatRecordCallback;

    /**
     * Set by getShowMsg; createMsg and its builders receive their own parameter, so this field
     * matters only inside getPersonByUid.
     */
    boolean fromConversation;


    /**
     * Invoked when an anti-fraud link of type 1 is tapped; if none is set, the tap does nothing
     * beyond the instrumentation calls.
     */
    public interface ChatReportCallback {
        void onReport();
    }

    private ChatReportCallback mChatReportCallback;
    public void setChatReportCallback(ChatReportCallback pChatReportCallback) {
        this.mChatReportCallback = pChatReportCallback;
    }

    public SenType getSenType() {
        return mSenType;
    }

    public void setSenType(SenType pSenType) {
        mSenType = pSenType;
    }

    public List<BaseUser> getListUser() {
        return listUser;
    }

    public void setListUser(List<BaseUser> specialUserList) {
        this.listUser = specialUserList;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMsgTip() {
        return msgTip;
    }

    public void setMsgTip(String msgTip) {
        this.msgTip = msgTip;
    }
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ChatMessageTip() {

    }

    public int getTextColor() {
        return textColor;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String userID) {
        this.showUserId = userID;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Colors the full length of text with one span; createMsg uses it to show the course-exit tip
     * in opaque red (0xFFFF0000).
     */
    private Spannable getColorText(String text, int color) {
        ForegroundColorSpan span_color;
        SpannableString msp = new SpannableString(text);
        span_color = new ForegroundColorSpan(color);
        msp.setSpan(span_color, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * 显示内容
     *
     * @param fromConversation 是否会话列表的显示
     */
    public CharSequence getShowMsg(Context context, boolean fromConversation) {
        // Stored before any building so that the name helpers, through getPersonByUid, see which
        // list is rendering.
        this.fromConversation = fromConversation;

        // Red packets are delegated whatever msg holds, so a preset msg never replaces the red
        // packet tip.
        if (type == TYPE_RED_PACKET) {
            CharSequence msp = RedPacketMessageUtils.createRedPacketClickableTip(context, this);
            return msp;
        } else {
            // No preset text, so the tip is built from type; for join types this also fills msg
            // for the next call.
            if (TextUtils.isEmpty(msg)) {
                return createMsg(context, fromConversation);
            } else {
                // Without a text color, msg is treated as HTML markup, and its tags become spans.
                if (textColor == 0) {
                    return Html.fromHtml(msg);
                }
                // The conversation list shows colored tips as plain, uncolored text.
                if (fromConversation) {
                    return msg;
                } else {
                    ForegroundColorSpan span_color;
                    span_color = new ForegroundColorSpan(textColor);
                    SpannableString msp = new SpannableString(msg);
                    msp.setSpan(span_color, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return msp;

                }

            }

        }

    }

    /**
     * 聊天记录中的显示内容
     */
    public CharSequence getShowMsgChatRecord(ChatPresenterView chatRecordCallback, Context context) {
        // Kept so that the clickable-name builders resolve contacts through this presenter's chat
        // manager.
        this.chatRecordCallback = chatRecordCallback;
        // Only the three join types get clickable names here; every other type goes through
        // createMsg in its chat-bubble form (fromConversation false).
        if (type == TYPE_JOIN_CHAT) {
            return getMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CHAT_NEW) {
            return getMsgForJoinChatNew(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return getMsgForJoinContactChat(context);
        }
        return createMsg(context, false);
    }


    /**
     * Dispatches on type; a type with no branch, including TYPE_RED_PACKET, returns msg unchanged,
     * which may be null or empty.
     */
    public CharSequence createMsg(Context context, boolean fromConversation) {

        if (type == TYPE_ENTER_COURSE) {
            // Only this course tip writes msg; the exit tip below is rebuilt on every call and
            // colored red.
            msg = getShowName(context) + "加入了课堂";
            return msg;
        } else if (type == TYPE_EXIT_COURSE) {
            return getColorText(getShowName(context) + "退出了课堂", 0xFFFF0000);
        } else if (type == TYPE_JOIN_CHAT) {
            return createMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CHAT_NEW) {
            return createMsgForJoinChatNew(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return createMsgForJoinContactChat(context);
        } else if (type == TYPE_REVOKE_BY_ME) {
            return createMsgForRevokeByMe(context, fromConversation);
        } else if (type == TYPE_CALL_END_BY_OTHER) {
            return createMsgForCallEndByOther(context, fromConversation);
        } else if (type == TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT) {
            return createMsgForIllegalContent(context, fromConversation);
        } else if (type == TYPE_MESSAGE_ANTIFRAUD_TIPS) {
            return createMsgForAntiFraudContent(context);
        }   else if (type == TYPE_REVOKE_BY_CHAODUN) {
            return createMsgForRevokeByChaoDun(context, fromConversation);
        }


        return msg;
    }

    /**
     * 超盾风控导致撤回
     */
    private CharSequence createMsgForRevokeByChaoDun(Context context, boolean fromConversation) {
        // The local msg shadows the field, so this builder never changes the cached tip text.
        String  msg = getReason();
        if (TextUtils.isEmpty(msg)){
            msg = "您的消息违反平台相关规定";
        }
        // The conversation list gets the bare reason with no link.
        if (fromConversation) {
            return msg;
        } else if (System.currentTimeMillis() - time <= 10 * 60 * 1000 && !TextUtils.isEmpty(description)) {
            String tip = "";
            // The outer condition already requires description to be non-empty, so tip is set
            // whenever this branch runs.
            if (!TextUtils.isEmpty(description)) {
                msg += "，请";
                tip = "重新编辑";
            }
            // The link spans only the appended tip. For example, a 10-character reason plus the
            // 2-character joiner gives msg length 12, so the link covers 12 to 16.
            SpannableString span = new SpannableString(msg + tip);
            if (!TextUtils.isEmpty(tip)) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        // Hands description to whichever subscriber restores it into the input for
                        // re-editing.
                        EventBus.getDefault().post(new EditDescriptionEvent(context, description));
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overriding updateDrawState without calling super keeps the default
                        // underline off and gives the link a fixed blue.
                        ds.setColor(0xFF0099FF); // 设置文字的颜色
                    }
                }, msg.length(), msg.length() + tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return span;

        } else {
            return msg;
        }
    }

    /**
     * 防诈提示
     */
    private CharSequence createMsgForAntiFraudContent(Context context) {
        // With no SenType there is nothing to show, so an empty string is returned instead of a
        // span.
        SenType senType = getSenType();
        if (senType == null) {
            return "";
        }
        String msg = senType.getMsg();
        List<MsgHref> msgHref = senType.getMsgHref();
        SpannableString spannableString = new SpannableString(msg);
        // The whole text is first painted gray; the link spans added below draw their own blue
        // over their ranges.
        ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.parseColor("#A5A5A5"));
        spannableString.setSpan(spanColor, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (msgHref == null || msgHref.isEmpty()) {
            return spannableString;
        }


        // Each key links only its first occurrence, found by indexOf. For example, in 请注意防骗，点击举报
        // with the key 举报, start is 8 and end is 10.
        for (int i = 0; i < msgHref.size(); i++) {
            MsgHref item = msgHref.get(i);
            String key = item.getKey();
            int start = msg.indexOf(key);
            int end = start + key.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // Type 1 routes to the report callback; any other type opens the item's href
                    // in the web app, titled with the key.
                    if (item.getType() == 1) {
                        //举报反馈
                        if (mChatReportCallback != null) {
                            mChatReportCallback.onReport();
                        }
                    } else {
                        String href = item.getHref();
                        WebAppLauncher.launchWithTitle(context, key, href);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF); // 设置文字的颜色
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * 消息中包含违规词
     */
    private CharSequence createMsgForIllegalContent(Context context, boolean fromConversation) {
        // Unlike the revocation tips, this link has no time window and needs only a non-empty
        // description.
        String msg = "消息中包含违规词";
        if (fromConversation) {
            return msg;
        } else {
            String operation = "";
            if (!TextUtils.isEmpty(description)) {
                operation = " 重新编辑";
            }
            // Red covers only the fixed sentence; the optional " 重新编辑" suffix, including its
            // leading space, becomes the clickable part.
            SpannableString span = new SpannableString(msg + operation);
            //设置颜色
            span.setSpan(new ForegroundColorSpan(0xFFF86161), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
            if (!TextUtils.isEmpty(operation)) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        EventBus.getDefault().post(new EditDescriptionEvent(context, description));
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(0xFF0099FF); // 设置文字的颜色
                    }
                }, msg.length(), msg.length() + operation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return span;
        }

    }

    /**
     * 通话被其他应用中断
     */
    private CharSequence createMsgForCallEndByOther(final Context context, boolean fromConversation) {

        // In the conversation list, only the sentence is returned, without the redial action.
        String msg = "通话被其他应用中断";
        if (fromConversation) {
            return msg;
        } else {
            String operation = "重新拨打";
            // The sentence is 9 characters, so the joined text is 14 characters. The link then
            // runs from 9 to 14 and includes the separating space.
            SpannableString span = new SpannableString(msg + " " + operation);

            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);

                    // Posts a redial request carrying the context; the call itself is left to the
                    // event's subscriber.
                    EventBus.getDefault().post(new CallRedialEvent(context));
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF); // 设置文字的颜色
                }
            }, msg.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return span;
        }
    }

    /**
     * 本人撤回
     */
    private CharSequence createMsgForRevokeByMe(final Context context, boolean fromConversation) {
        // The sentence comes from a string resource, so every length below depends on the current
        // locale.
        String msg = context.getString(R.string.withdrew_a_message);
        // The re-edit link needs all three conditions: a chat-bubble view, an age within 10
        // minutes, and a non-empty description.
        if (!fromConversation && System.currentTimeMillis() - time <= 10 * 60 * 1000 && !TextUtils.isEmpty(description)) {
            String operation = "";
            if (!TextUtils.isEmpty(description)) {
                operation = " 重新编辑";
            }
            // The visible-only-to-you note is appended on its own line in both branches; the link
            // range below stops before it.
            String ps = msg + operation + "\n（此提示仅自己可见）";
            SpannableString span = new SpannableString(ps);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    EventBus.getDefault().post(new EditDescriptionEvent(context, description));
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF); // 设置文字的颜色
                }
            }, msg.length(), msg.length() + operation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        } else {
            // Outside the window, or in the conversation list, the note still appears but with no
            // link.
            return msg + "\n（此提示仅自己可见）";
        }
    }

    /**
     * 新加入的人员欢迎
     */
    private CharSequence createMsgForJoinChat(Context context) {
        // Builds a plain, unclickable join text. A single user gets a quoted name from
        // getShowName2, or the unquoted self label. Several users are joined with 、 inside one
        // pair of quotes. For example, A and B give "A、B".
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean hasInviter = false;
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            sb.append(getShowName2(context, user.getUid(), user.getName()));
        } else {
            sb.append("\"");
            for (BaseUser user : listUser) {
                String name = getShowName3(context, user.getUid(), user.getName());
                sb.append(name).append("、");
            }
            // Removes the trailing 、 left by the loop; the list is non-empty here, so at least one
            // separator exists.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("\"");
        }
        // The inviter prefix is inserted at index 0 after the body is built, so it comes before
        // the joined names.
        if (!TextUtils.isEmpty(showUserId)) {
            sb.insert(0, getShowName2(context, showUserId, showDefaultUserName)
                    + context.getString(R.string.pcenter_wechat_invate));
            hasInviter = true;
        }
        // The suffix resource depends on whether an inviter prefix was added.
        if (hasInviter) {
            sb.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            sb.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        // Cached so that later getShowMsg calls skip rebuilding.
        msg = sb.toString();
        return msg;
    }

    /**
     * 聊天加人的提示
     */
    private CharSequence createMsgForJoinChatNew(Context context) {
        // Same body as createMsgForJoinChat, but the text after the inviter comes from action and
        // the ending comes from msgTip instead of string resources.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            sb.append(getShowName2(context, user.getUid(), user.getName()));
        } else {
            sb.append("\"");
            for (BaseUser user : listUser) {
                String name = getShowName3(context, user.getUid(), user.getName());
                sb.append(name).append("、");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append("\"");
        }
        if (!TextUtils.isEmpty(showUserId)) {
            sb.insert(0, getShowName2(context, showUserId, showDefaultUserName) + action);
        }
        sb.append(msgTip);
        msg = sb.toString();
        return msg;
    }

    /**
     * 通讯录群加入的人员欢迎
     */
    private CharSequence createMsgForJoinContactChat(Context context) {
        // Contact-group welcome: a welcome prefix, then unquoted names joined by 、, then a closing
        // resource string. The result is cached in msg.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            String name = getShowName3(context, user.getUid(), user.getName());
            sb.append(name).append("、");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(context.getString(R.string.contact_wechat_join));
        msg = sb.toString();
        return msg;
    }

    /**
     * 新加入的人员欢迎
     */
    private CharSequence getMsgForJoinChatNew(Context context) {
        // Clickable variant of the TYPE_JOIN_CHAT_NEW text. The current account is shown as a
        // plain self label, using one resource when alone and another when in a list. Every other
        // user becomes a blue name that opens that user's profile.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                builder.append(context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                builder.append("\"");
                SpannableString spanName = getShowName4(context, user.getUid(), user.getName());
                builder.append(spanName);
                builder.append("\"");
            }
        } else {
            builder.append("\"");
            for (BaseUser user : listUser) {
                if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                    builder.append(context.getString(R.string.pcenter_wechat_invate_tag3)).append("、");
                } else {
                    SpannableString spanName = getShowName4(context, user.getUid(), user.getName());
                    builder.append(spanName).append("、");
                }
            }
            // Drops the final 、 appended in the loop before the closing quote.
            builder.delete(builder.length()- 1, builder.length());
            builder.append("\"");
        }

        // Each insert goes to index 0, so the pieces end up in reverse order of the calls. The
        // result is the quoted inviter name (or the self label), then action, then the body.
        // SpannableStringBuilder shifts existing spans on insert, so the clickable names stay on
        // their text.
        if (!TextUtils.isEmpty(showUserId)) {
            builder.insert(0, action);
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), showUserId)) {
                builder.insert(0, context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                SpannableString spanName = getShowName4(context, showUserId, showDefaultUserName);
                builder.insert(0, "\"");
                builder.insert(0, spanName);
                builder.insert(0, "\"");
            }
        }
        builder.append(msgTip);
        return builder;
    }

    /**
     * 新加入的人员欢迎
     */
    private CharSequence getMsgForJoinChat(Context context) {
        // Clickable variant of createMsgForJoinChat. It uses the same self-label and quoting rules
        // as getMsgForJoinChatNew, but takes the text after the inviter and the ending from string
        // resources, chosen by hasInviter.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasInviter = false;
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                builder.append(context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                builder.append("\"");
                SpannableString spanName = getShowName4(context, user.getUid(), user.getName());
                builder.append(spanName);
                builder.append("\"");
            }
        } else {
            builder.append("\"");
            for (BaseUser user : listUser) {
                if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                    builder.append(context.getString(R.string.pcenter_wechat_invate_tag3)).append("、");
                } else {
                    SpannableString spanName = getShowName4(context, user.getUid(), user.getName());
                    builder.append(spanName).append("、");
                }
            }
            builder.delete(builder.length()- 1, builder.length());
            builder.append("\"");
        }

        // The inviter text is inserted first and the inviter name is inserted in front of it,
        // giving name, inviter text, body.
        if (!TextUtils.isEmpty(showUserId)) {
            hasInviter = true;
            builder.insert(0, context.getString(R.string.pcenter_wechat_invate));
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), showUserId)) {
                builder.insert(0, context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                SpannableString spanName = getShowName4(context, showUserId, showDefaultUserName);
                builder.insert(0, "\"");
                builder.insert(0, spanName);
                builder.insert(0, "\"");
            }
        }
        if (hasInviter) {
            builder.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            builder.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        return builder;
    }

    /**
     * 通讯录群加入的人员欢迎
     */
    private CharSequence getMsgForJoinContactChat(Context context) {
        // Clickable contact-group welcome. Unlike the other join texts, a list entry for the
        // current account uses the single-user self label, and names carry no quotes.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                builder.append(context.getString(R.string.pcenter_wechat_invate_tag1)).append("、");
            } else {
                SpannableString spanName = getShowName4(context, user.getUid(), user.getName());
                builder.append(spanName).append("、");
            }
        }
        builder.delete(builder.length() - 1, builder.length());
        builder.append(context.getString(R.string.contact_wechat_join));
        return builder;
    }

    //名字添加点击
    private SpannableString getShowName4(final Context context, final String uid, String name) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String myUid = AccountManager.getInstance().getAccount().getUid();
        if (uid.equals(myUid)) {
            return getSpanName(context, myUid, context.getString(R.string.pcenter_wechat_invate_tag3));
        } else {
            ContactPersonInfo personInfo = getPersonByUid(uid);
            if (personInfo != null) {
                String temp = personInfo.getName();
                if (!TextUtils.isEmpty(temp)) {
                    name = temp;
                }
            }
        }
        return getSpanName(context, uid, name);
    }

    /**
     * Makes the whole name one clickable span that opens the uid's profile; the blue color applies
     * without an underline.
     */
    private SpannableString getSpanName(final Context context, final String uid, String name) {
        SpannableString span = new SpannableString(name);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openUserProfile(context, uid);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF0099FF); // 设置文字的颜色
            }
        }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void openUserProfile(Context context, String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(context, null, uid);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity fails.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Resolves showUserId through SafeRunner with null as the default result; a null contact or an
     * empty contact name falls back to showDefaultUserName.
     */
    private String getShowName(Context context) {
        ContactPersonInfo info = SafeRunner.runOrDefault(null, new ResultCallable<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return getPersonByUid(showUserId);
            }
        });
        String name = info != null ? info.getName() : null;
        if (TextUtils.isEmpty(name)) {
            name = showDefaultUserName;
        }
        return name;
    }

    //名字不添加点击
    private String getShowName2(Context context, final String uid, String name) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
            return context.getString(R.string.pcenter_wechat_invate_tag1);
        } else {

            ContactPersonInfo info = SafeRunner.runOrDefault(null, new ResultCallable<ContactPersonInfo>() {
                @Override
                public ContactPersonInfo run() throws Throwable {
                    return getPersonByUid(uid);
                }
            });
            String contactName = info != null ? info.getName() : null;
            if (!TextUtils.isEmpty(contactName)) {
                name = contactName;
            }
            return "\"" + name + "\"";
        }
    }

    //名字不添加点击不需要引号
    private String getShowName3(Context context, final String uid, String name) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
            return context.getString(R.string.pcenter_wechat_invate_tag3);
        } else {
            ContactPersonInfo info = SafeRunner.runOrDefault(null, new ResultCallable<ContactPersonInfo>() {
                @Override
                public ContactPersonInfo run() throws Throwable {
                    return getPersonByUid(uid);
                }
            });
            String contactName = info != null ? info.getName() : null;
            if (!TextUtils.isEmpty(contactName)) {
                name = contactName;
            }
            return name;
        }
    }

    /**
     * Prefers the chat manager of the presenter stored by getShowMsgChatRecord. Otherwise it asks
     * the ChatManager singleton, and both values of fromConversation take the same call.
     */
    private ContactPersonInfo getPersonByUid(String uid) {
        ContactPersonInfo person = null;
        if (chatRecordCallback != null && chatRecordCallback.getChatManager() != null) {
            person = chatRecordCallback.getChatManager().getPersonInfo(uid);
        } else if (fromConversation) {
            person = ChatManager.getInstance(null).getContactInfo(uid);
        } else {
            person = ChatManager.getInstance(null).getContactInfo(uid);
        }

        return person;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. reason, mSenType, the callbacks
     * and chatRecordCallback are not parcelled, so a copy rebuilt here does not have them.
     */
    public ChatMessageTip(Parcel in) {

        msg = in.readString();
        action = in.readString();
        msgTip = in.readString();
        type = in.readInt();
        id = in.readString();
        showUserId = in.readString();
        showDefaultUserName = in.readString();
        deptName = in.readString();
        time = in.readLong();
        textColor = in.readInt();
        description = in.readString();
        listUser = in.createTypedArrayList(BaseUser.CREATOR);

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeString(action);
        dest.writeString(msgTip);
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(showUserId);
        dest.writeString(showDefaultUserName);
        dest.writeString(deptName);
        dest.writeLong(time);
        dest.writeInt(textColor);
        dest.writeString(description);
        dest.writeTypedList(this.listUser);
    }

    /**
     * Refills an existing instance using the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {

        msg = source.readString();
        action = source.readString();
        msgTip = source.readString();
        type = source.readInt();
        id = source.readString();
        showUserId = source.readString();
        showDefaultUserName = source.readString();
        deptName = source.readString();
        time = source.readLong();
        textColor = source.readInt();
        description = source.readString();
        listUser = source.createTypedArrayList(BaseUser.CREATOR);
    }

    /**
     * Lets Android rebuild tips from a Parcel and size arrays of them when they are passed in
     * Intents or Bundles.
     */
    public static final Creator<ChatMessageTip> CREATOR = new Creator<ChatMessageTip>() {
        @Override
        public ChatMessageTip createFromParcel(Parcel source) {
            return new ChatMessageTip(source);
        }

        @Override
        public ChatMessageTip[] newArray(int size) {
            return new ChatMessageTip[size];
        }
    };

}
