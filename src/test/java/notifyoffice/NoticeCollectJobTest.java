/*
 * Has one account send a notice to another through NoticeRepository. The test then signs in as the
 * receiver, waits for the notice to reach the local NoticeDao2 store and the inbox, opens it, and
 * taps Collect. The collected list is built once and never rebuilt. After the second tap on the
 * same button, the row must disappear from that already-open list, so the list has to follow
 * collection changes live.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static notifyoffice.NoticeSendJobTest.open;
import static notifyoffice.NoticeTrashJobTest.withText;
import static org.junit.Assert.*;

import android.app.Application;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.AccountEventHandler;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeCollectListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import notice.db.NoticeDao2;

/**
 * The receiver opens a notice and taps Collect: the collected notices list it; Remove from collection takes it out.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeCollectJobTest {

    @Test
    public void aCollectedNoticeIsListedUntilItIsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        manager.addAccountListener((AppApplication) app, new AccountEventHandler(app)); // as the app's start does
        // signIn returns the account's id, which is used below as the notice's receiver. Signing
        // in cole afterwards makes cole the sender.
        String cora = signIn(manager, "notify-cora");
        signIn(manager, "notify-cole");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Lab closed");
        form.put("content", "Closed on Monday.");
        form.put("topuids", cora);
        boolean[] sent = new boolean[1];
        // The observer may fire more than once. The |= keeps the flag true once any success
        // arrives, while a null or failed result leaves it false so idleUntil keeps waiting.
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);

        // Switching back to cora makes the store, inbox and collection below belong to the
        // receiver.
        signIn(manager, "notify-cora");
        NoticeDao2 kept = NoticeDao2.getInstance(app);
        // The inbox is built only after the notice is in the local store, so that its first load
        // can include it.
        idleUntil(() -> !kept.searchNotices("Lab", 0, 0, null, 0).isEmpty());
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = inbox.findViewById(R.id.listView);
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        NoticeBodyActivity body = open(inbox, notices);
        assertEquals("Collect", body.fragment.collectButton.getText().toString());
        body.fragment.collectButton.performClick();
        // The button's label is checked only once the notice's collect state reads "1".
        idleUntil(() -> "1".equals(body.fragment.notice.getCollect()));
        assertEquals("Remove from collection", body.fragment.collectButton.getText().toString());

        NoticeCollectListActivity collected = Robolectric.buildActivity(NoticeCollectListActivity.class).setup().get();
        ListView list = collected.findViewById(R.id.listView);
        idleUntil(() -> withText(list, "Lab closed") != null);
        assertNotNull(withText(list, "Lab closed"));
        // A second tap on the same button removes the notice from the collection; the open list is
        // then polled until the row is gone.
        body.fragment.collectButton.performClick();
        idleUntil(() -> withText(list, "Lab closed") == null);
        assertNull(withText(list, "Lab closed"));
    }
}
