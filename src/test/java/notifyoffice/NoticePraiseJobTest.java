/*
 * Checks the praise toggle on a received notice. The sender posts to the receiver's puid, and the
 * receiver opens the notice from its list with the shared open helper. Two taps on the praise
 * button must first set the praise flag and the count to 1, then bring both back to 0. The waits
 * poll the notice object held by the body fragment, so each assert runs after that object has
 * changed.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static notifyoffice.NoticeSendJobTest.open;
import static org.junit.Assert.*;

import android.app.Application;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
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

/**
 * The receiver opens a notice and taps its praise button: the notice is praised on the server (shown again as
 * praised, one praise); a second tap takes the praise back.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticePraiseJobTest {

    @Test
    public void theReceiverPraisesANoticeAndTakesItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String pia = signIn(manager, "notify-pia");
        signIn(manager, "notify-pete");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Choir at six");
        form.put("content", "In the hall.");
        form.put("topuids", pia);
        boolean[] sent = new boolean[1];
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);

        signIn(manager, "notify-pia");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = list.findViewById(R.id.listView);
        // A count above one means a notice row has loaded beside the footer, which open needs
        // because it taps row 0.
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        NoticeBodyActivity body = open(list, notices);
        // A fresh notice starts unpraised.
        assertEquals(0, body.fragment.notice.getIsPraise());
        body.fragment.noticeBody.btnPraise.performClick();
        idleUntil(() -> body.fragment.notice.getIsPraise() == 1);
        assertEquals(1, body.fragment.notice.getIsPraise());
        assertEquals(1, body.fragment.notice.getPraise_count());
        // The second tap must undo the first, so the count goes back to 0 rather than rising to 2.
        body.fragment.noticeBody.btnPraise.performClick();
        idleUntil(() -> body.fragment.notice.getIsPraise() == 0);
        assertEquals(0, body.fragment.notice.getPraise_count());
    }
}
