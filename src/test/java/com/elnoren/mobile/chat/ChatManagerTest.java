package com.elnoren.mobile.chat;

import static org.junit.Assert.*;

import android.app.Application;

import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IM sign-in of the signed-in account and the conversation rows built from what the IM client holds. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    @After
    public void tearDown() {
        EMClient.getInstance().logout(true);
        ChatManager.instance = null;
    }

    private static void signIn(Application app, String uid) {
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
    }

    @Test
    public void signedInAccountSeesAReceivedMessageAsAnUnreadRow() {
        Application app = RuntimeEnvironment.getApplication();
        // someone else writes to 5001 while 5001 is away
        EMClient.getInstance().login("5002", "pw", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("see you at ten", "5001"));
        EMClient.getInstance().logout(true);

        signIn(app, "5001");
        ChatManager manager = ChatManager.getInstance(app);
        manager.loginIm();
        assertEquals("5001", EMClient.getInstance().getCurrentUser());

        List<ConversationInfo> rows = new ArrayList<>();
        manager.loadConversationsWithFolder(rows, null, false, false, false, false);
        assertEquals(1, rows.size());
        ConversationInfo row = rows.get(0);
        assertEquals("5002", row.getId());
        assertEquals(ConversationInfo.TYPE_CHAT_SINGLE, row.getType());
        assertEquals(1, manager.getUnreadCount(row));
        assertEquals("see you at ten", row.getContent().toString());

        manager.markConversationRead(row);
        assertEquals(0, manager.getUnreadCountById("5002"));
    }

    @Test
    public void guestDoesNotSignInToIm() {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "");
        ChatManager.getInstance(app).loginIm();
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void pinnedRowsComeFirstThenNewest() {
        ChatManager manager = ChatManager.getInstance(RuntimeEnvironment.getApplication());
        ConversationInfo old = row("old", 100, ConversationInfo.TOP_NOT);
        ConversationInfo recent = row("recent", 300, ConversationInfo.TOP_NOT);
        ConversationInfo pinnedSecond = row("pin1", 50, 1);
        ConversationInfo pinnedFirst = row("pin0", 10, 0);
        List<ConversationInfo> list = new ArrayList<>(Arrays.asList(old, pinnedSecond, recent, pinnedFirst));
        manager.sortConversations(list);
        assertEquals(Arrays.asList(pinnedFirst, pinnedSecond, recent, old), list);
    }

    @Test
    public void rowMarkedUnreadByHandCountsOneUntilRead() {
        ChatManager manager = ChatManager.getInstance(RuntimeEnvironment.getApplication());
        ConversationInfo info = row("quiet", 1, ConversationInfo.TOP_NOT);
        assertEquals(0, manager.getUnreadCount(info));
        manager.setMarked("quiet", true);
        assertEquals(1, manager.getUnreadCount(info));
        manager.markConversationRead(info);
        assertFalse(manager.isMarked("quiet"));
    }

    @Test
    public void localTipIsKeptInItsConversationInTimeOrder() {
        EMClient.getInstance().login("6001", "pw", null);
        EMMessage first = EMMessage.createTxtSendMessage("hello", "6002");
        EMClient.getInstance().chatManager().sendMessage(first);
        EMMessage tip = EMMessage.createTxtSendMessage("call missed", "6002");
        tip.setMsgTime(first.getMsgTime() - 1000);
        ChatManager.saveMessageWithUnread(tip, false);

        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation("6002").getAllMessages();
        assertEquals(Arrays.asList(tip, first), messages);
    }

    private static ConversationInfo row(String id, long time, int top) {
        ConversationInfo info = new ConversationInfo();
        info.setId(id);
        info.setLastMsgTime(time);
        info.setTop(top);
        return info;
    }
}
