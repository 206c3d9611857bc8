/*
 * Tests notice search, delete and restore for the receiving account. The sender posts a notice;
 * when the receiver signs in, the listener registered here starts the sync that fills NoticeDao2,
 * and the test polls that store. ConversationSearchActivity then finds the notice, and the found
 * row is pinned, then deleted with the dialog confirmed. The notice is restored from
 * NoticeTrashListActivity and must show again in the inbox. withText walks a view tree for a
 * TextView with a given text, and confirm taps the button with that label in the latest dialog.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.AccountEventHandler;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeTrashListActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import notice.db.NoticeDao2;

/**
 * Sign-in starts the notice sync, which keeps the account's notices on the device: the inbox search lists one sent
 * to it, its Delete (confirmed) moves it to the trash, and the trash's Restore (confirmed) gives it back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTrashJobTest {

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * string, or null. A view that is not a ViewGroup ends the loop at once.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void confirm(String button) throws InterruptedException {
        // The dialog may appear after the tap that asks for it, so the wait is for one that is
        // actually showing; the latest dialog is taken to be the confirmation.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // If no view in the dialog carries the label, withText returns null and this line throws.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void aDeletedNoticeGoesToTheTrashAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        // Registers the account listener that makes sign-in start the notice sync, which fills the
        // local store polled below.
        manager.addAccountListener((AppApplication) app, new AccountEventHandler(app)); // as the app's start does
        String tara = signIn(manager, "notify-tara");
        signIn(manager, "notify-toby");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Exam moved");
        form.put("content", "The exam is on Friday now.");
        form.put("topuids", tara);
        boolean[] sent = new boolean[1];
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);

        signIn(manager, "notify-tara");
        NoticeDao2 kept = NoticeDao2.getInstance(app);
        // With these arguments the store must return exactly the one notice that was sent.
        idleUntil(() -> !kept.searchNotices("Exam", 0, 0, null, 0).isEmpty());
        assertEquals(1, kept.searchNotices("Exam", 0, 0, null, 0).size());
        ConversationSearchActivity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                new Intent(app, ConversationSearchActivity.class).putExtra("searchType", 64)).setup().get();
        search.keywordEditText.setText("Exam");
        // Firing the IME search action runs the query, as the keyboard's search key would.
        search.keywordEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lvMessage);
        idleUntil(() -> withText(results, "Exam moved") != null);
        View pinned = withText(results, "Exam moved"); // Top keeps the only notice listed
        while (pinned.findViewById(R.id.tvStick) == null) pinned = (View) pinned.getParent();
        // The loop above climbs from the title view to the first ancestor holding tvStick, which
        // is the row. The same climb is used for Delete and Restore below.
        pinned.findViewById(R.id.tvStick).performClick();
        // Idling two seconds moves past that window, so the Delete tap below is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rows drop a tap within a second
        assertNotNull(withText(results, "Exam moved"));
        // The row is looked up again because pinning may have redrawn the list.
        View row = withText(results, "Exam moved");
        while (row.findViewById(R.id.tvDelete) == null) row = (View) row.getParent();
        row.findViewById(R.id.tvDelete).performClick();
        // Delete acts only after its dialog is confirmed.
        confirm("Delete");

        // The trash list is built fresh, so it shows the notice as the delete left it.
        NoticeTrashListActivity trash = Robolectric.buildActivity(NoticeTrashListActivity.class).setup().get();
        ListView trashList = trash.findViewById(R.id.listView);
        idleUntil(() -> withText(trashList, "Exam moved") != null);
        View trashed = withText(trashList, "Exam moved");
        while (trashed.findViewById(R.id.tvRecall) == null) trashed = (View) trashed.getParent();
        trashed.findViewById(R.id.tvRecall).performClick();
        confirm("Restore");
        // Restore takes the notice out of the trash list, which is polled until the title is gone.
        idleUntil(() -> withText(trashList, "Exam moved") == null);
        assertNull(withText(trashList, "Exam moved"));

        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = inbox.findViewById(R.id.listView);
        // The restored notice must be back at row 0 of the inbox; the count check waits past the
        // footer first.
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        assertEquals("Exam moved", ((NoticeInfo) notices.getAdapter().getItem(0)).getTitle());
    }
}
