/*
 * Publishes two messages into a category named after a random user, opens the message centre,
 * selects that category's tab, pulls the list down to load it, and opens the newest message. It
 * checks newest-first order, the unread flag before and after opening, and the address handed to
 * the web viewer. It then polls the server's message list until the opened row reads as read while
 * the other stays unread. The helpers await, backend and get come from SettingsJobsTest.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static mobilecore.SettingsJobsTest.get;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.messagecenter.MessageCenterActivity;
import com.elnoren.mobile.messagecenter.MessageListFragment;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The message centre: what the unit publishes into a category is listed, newest first, opens, and is marked read. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterJobTest {

    /**
     * Puts the page address under content in a JSON body and URL-encodes category, title and body
     * into one message query with typeid 7 and sender Library. The page string goes into the JSON
     * as it is, so it must hold no double quote or backslash.
     */
    private static String publish(String cata, String title, String page) throws Exception {
        String body = "{\"content\":\"" + page + "\"}";
        return backend("message?cata=" + URLEncoder.encode(cata, StandardCharsets.UTF_8) + "&typeid=7&sender=Library&title="
                + URLEncoder.encode(title, StandardCharsets.UTF_8) + "&body=" + URLEncoder.encode(body, StandardCharsets.UTF_8));
    }

    @Test
    public void publishedMessagesAreListedOpenedAndMarkedRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // Math.random()*100000 cast to int gives 0 to 99999, so the uid runs from 65000000 to
        // 65099999 and one run's category stays apart from another's.
        String uid = String.valueOf(65000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // the device installed the app a day ago (the host's package manager starts with no install time)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 86400000L;
        // The category name carries the uid, for example "Library 65012345", so the tab lookup
        // below finds only this run's category.
        String cata = "Library " + uid;
        publish(cata, "Opening hours in exam week", "https://m.search-portal.example/msearch.jsp?sw=hours");
        // Published second, so it is expected at the top of the list.
        publish(cata, "New books on algebra", "https://m.search-portal.example/msearch.jsp?sw=algebra");

        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Waits until the categories include this one and the tab fragments exist.
        await(() -> screen.categories.stream().anyMatch(c -> cata.equals(c.getName())) && !screen.fragments.isEmpty());
        // The await above guarantees the name is present, so this walk ends inside the list with
        // that category's tab index.
        int tab = 0;
        while (!cata.equals(screen.categories.get(tab).getName())) tab++;
        // Clicking the indicator selects the tab; idling lets the switch run before its label is
        // checked.
        screen.indicatorViews.get(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cata, screen.indicatorTexts.get(tab).getText().toString());
        MessageListFragment list = (MessageListFragment) screen.fragments.get(tab);

        // the user pulls the list down: the list asks the server for the category's messages
        long t = SystemClock.uptimeMillis();
        // A downward drag at one timestamp: down at y 10, nine moves from 60 to 460 in steps of
        // 50, and up at 460, 450 pixels in all, as a user's pull would make.
        list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        await(() -> list.messages.size() == 2);
        assertEquals("New books on algebra", list.messages.get(0).getTitle());
        assertEquals(1, list.messages.get(0).getUnread());

        MessageProfile first = list.messages.get(0);
        // Header views take the first adapter positions, so the first message sits at the index
        // equal to the header count.
        int row = list.listView.getHeaderViewsCount();
        list.listView.performItemClick(list.listView.getAdapter().getView(row, null, list.listView), row, row);
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity on the
        // next line.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        // The viewer's parameters must carry the page address that was put under content in the
        // message body.
        WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertEquals("https://m.search-portal.example/msearch.jsp?sw=algebra", params.getUrl());
        // The message object held in the list is marked read as it opens.
        assertEquals(0, first.getUnread());
        String cataId = String.valueOf(first.getCataid());
        // Any request error counts as not yet. With the newest row read and the older one unread,
        // "unread":0 comes first and "unread":1 after it; if no row showed unread 1, indexOf would
        // give -1 and the check would stay false.
        await(() -> {
            try {
                String rows = get("https://im.example/apis/chat/fetchMessageListResponse?cataId=" + cataId + "&userId="
                        + URLEncoder.encode(list.userId, StandardCharsets.UTF_8) + "&page=1&pageSize=20");
                return rows.contains("\"id\":\"" + first.getId() + "\"") && rows.indexOf("\"unread\":0") >= 0
                        && rows.indexOf("\"unread\":1") > rows.indexOf("\"unread\":0");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
