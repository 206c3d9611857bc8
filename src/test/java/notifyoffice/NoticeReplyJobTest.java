/*
 * Follows a reply from the receiver to the sender. The sender posts a notice to the receiver, who
 * opens it, taps Reply, types text into NoticeReplyEditorActivity and submits it. The reply must
 * then show in the notice's reply view, first for the receiver and then, after switching accounts,
 * for the sender. The editor's result is fed back to the body by hand. withText searches the reply
 * view tree for a line built from the replier's name, a colon and the text.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static notifyoffice.NoticeSendJobTest.open;
import static notifyoffice.NoticeTrashJobTest.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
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
 * The receiver opens a notice, taps Reply and sends a reply typed on the reply editor: the notice lists it, for the
 * receiver on coming back and for the sender opening it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeReplyJobTest {

    @Test
    public void aReplyIsListedUnderTheNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String rita = signIn(manager, "notify-rita");
        signIn(manager, "notify-rob");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Room change");
        form.put("content", "Class moves to room 4.");
        form.put("topuids", rita);
        boolean[] sent = new boolean[1];
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);

        signIn(manager, "notify-rita");
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = inbox.findViewById(R.id.listView);
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        NoticeBodyActivity body = open(inbox, notices);
        // The reply button starts the editor for a result, so its intent is read with
        // getNextStartedActivityForResult instead of getNextStartedActivity.
        body.fragment.replyButton.performClick();
        Intent opened = shadowOf(body).getNextStartedActivityForResult().intent;
        // visible() also makes the editor's window visible, which setup alone does not.
        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, opened).setup().visible().get();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Room 4 is fine");
        editor.findViewById(R.id.btnSubmit).performClick();
        // The editor finishing itself is the signal that the submit went through, so the test
        // waits for it.
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());
        // Delivers RESULT_OK with an empty intent, the way the editor's answer would reach the
        // body.
        shadowOf(body).receiveResult(opened, Activity.RESULT_OK, new Intent());
        idleUntil(() -> withText(body.fragment.repliesView, "notify-rita: Room 4 is fine") != null);
        assertNotNull(withText(body.fragment.repliesView, "notify-rita: Room 4 is fine"));

        // The sender signs back in; row 0 of its list is expected to be this notice, for open to
        // tap.
        signIn(manager, "notify-rob");
        NoticeListActivity sentList = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView mine = sentList.findViewById(R.id.listView);
        idleUntil(() -> mine.getAdapter().getCount() > 1);
        NoticeBodyActivity senderBody = open(sentList, mine);
        // The sender never used the editor, so the reply shown here must come back from the
        // server.
        idleUntil(() -> withText(senderBody.fragment.repliesView, "notify-rita: Room 4 is fine") != null);
        assertNotNull(withText(senderBody.fragment.repliesView, "notify-rita: Room 4 is fine"));
    }
}
