package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPickListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.Set;

import chatevent.ChatRefreshEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * The chat screen: hosts ChattingFragment for one conversation, named by the extra "imUsername"
 * (one person) or "imGroupName" (a group), and gives the @-mention managers what they ask of it.
 */
public class ChattingActivity extends BaseActivity {

    /** The message list's adapter, refreshed when mentioned members' names arrive. */
    public ChatRecordAdapter adapter;
    private ChattingFragment fragment;

    public static void startChat(Context context, Intent args) {
        Intent intent = new Intent(context, ChattingActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A message of a chat went out: an open screen of that chat reloads its list. */
    public static void onMessageSent(Context context, EMMessage message) {
        if (message != null) {
            EventBus.getDefault().post(new ChatRefreshEvent(ChatManager.getConversationId(message)));
        }
    }

    /** A message was recalled: an open screen of that chat reloads its list. */
    public static void notifyRecall(Context context, EMMessage recallMessage) {
        onMessageSent(context, recallMessage);
    }

    public static VoiceRcdWindow getVoiceRecordWindow(ChattingActivity activity) {
        return activity.fragment == null ? null : activity.fragment.voiceRecordWindow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_host);
        fragment = (ChattingFragment) getSupportFragmentManager().findFragmentById(R.id.chat_container);
        if (fragment == null) {
            fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.chat_container, fragment).commit();
        }
    }

    private String groupId() {
        return getIntent().getStringExtra("imGroupName");
    }

    /** Only the group's owner and its admins may mention everyone. */
    public boolean canAtAll() {
        String groupId = groupId();
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group == null) {
            return false;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        return TextUtils.equals(group.getOwner(), uid) || group.getAdminList().contains(uid);
    }

    /** Looks up the named members (local store first, then the server) for the mention list. */
    public void loadPersonInfo(Set<String> uids, ContactPickListener listener) {
        if (fragment == null) {
            return;
        }
        adapter = fragment.messageAdapter;
        fragment.queryContactPerson(uids, listener);
    }
}
