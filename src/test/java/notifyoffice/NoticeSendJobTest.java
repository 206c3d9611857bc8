/*
 * Sends a notice through the real editor and reads it from both sides. The sender's editor is
 * started from the list's New button. The receiver pick is injected by calling onActivityResult
 * with a SelPersonInfo, not through the picker. The page text is injected with deliverData, and
 * the test then waits for the editor to finish. The receiver then lists and opens the notice. The
 * sender, opening it afterwards, must see a read count of 1/1 and a readers read tab ending in
 * (1). The open helper, shared with the other notice tests, taps a list's first row and builds the
 * started body activity.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactTabConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The notice list's New opens the editor; with a receiver picked, a typed title and the editor page's answer (its
 * text, as the page's script hands it to CommonHtmlEditorFragment), Send sends the notice and the receiver lists it;
 * a tap opens it (NoticeBodyActivity), and then its sender, opening it from the list, sees it read by one of one and
 * taps the count for the readers (NoticeReadersActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeSendJobTest {

    @Test
    public void sendFromTheEditorReachesTheReceiverAndTheSenderSeesTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String nora = signIn(manager, "notify-sara");
        signIn(manager, "notify-sven");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, opened).setup().get();
        idleUntil(() -> "My groups".equals(ContactTabConfig.myGroupTitle)); // the unit's picker settings, as the editor loads them

        // The receiver is built by hand and only its puid and name are set.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(nora);
        person.setName("notify-sara");
        SelPersonInfo picked = new SelPersonInfo();
        picked.addPersonList(Collections.singletonList(person));
        // Calls the editor's result handler directly with REQUEST_RECEIVER and the selection under
        // the selPersonInfo extra, as the picker's answer would arrive.
        editor.onActivityResult(CreateNoticeEditorActivity.REQUEST_RECEIVER, Activity.RESULT_OK, new Intent().putExtra("selPersonInfo", picked));
        ((EditText) editor.findViewById(R.id.et_title)).setText("Exam moved");
        // Passes the editor page's answer as JSON-quoted strings, the HTML body and its plain
        // text. The plain text is what the receiver's list later shows as the content.
        editor.editorFragment.deliverData(new EditorData(), "\"\"", "\"<p>On Friday</p>\"", "\"On Friday\"", "", false, 1);
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());

        signIn(manager, "notify-sara");
        NoticeListActivity mine = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = mine.findViewById(R.id.listView);
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        NoticeInfo notice = (NoticeInfo) notices.getAdapter().getItem(0);
        assertEquals("Exam moved", notice.getTitle());
        assertEquals("On Friday", notice.getContent());

        // The receiver opens the notice here, before the sender's 1/1 read count is checked.
        NoticeBodyActivity body = open(mine, notices);
        assertEquals("Exam moved", body.fragment.noticeBody.titleView.getText().toString());

        signIn(manager, "notify-sven");
        NoticeListActivity sent = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView sentList = sent.findViewById(R.id.listView);
        idleUntil(() -> sentList.getAdapter().getCount() > 1);
        NoticeBodyActivity mySent = open(sent, sentList);
        // The count reads as readers over receivers: one receiver, who has opened the notice.
        assertEquals("1/1", mySent.fragment.noticeBody.readerCountView.getText().toString());
        mySent.fragment.noticeBody.vgReaderCount.performClick();
        // Tapping the reader count is a plain start, so the intent is read with
        // getNextStartedActivity.
        Intent readersIntent = shadowOf(mySent).getNextStartedActivity();
        NoticeReadersActivity readers = Robolectric.buildActivity(NoticeReadersActivity.class, readersIntent).setup().get();
        TextView readTab = readers.findViewById(R.id.rb_notice_tab_left);
        // The read tab's label gets its count suffix only after the readers load, so it is polled.
        // The assert message shows the actual label if it fails.
        idleUntil(() -> readTab.getText().toString().endsWith("(1)"));
        assertTrue(readTab.getText().toString(), readTab.getText().toString().endsWith("(1)"));
    }

    /** Taps a notice's row and opens what the tap starts, once the notice is loaded. */
    static NoticeBodyActivity open(Activity list, ListView notices) throws InterruptedException {
        // Taps the child at position 0, so callers first wait until the adapter holds more than
        // the footer.
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, opened).setup().get();
        // The body loads its notice after setup, so the activity is returned only once
        // fragment.notice is set.
        idleUntil(() -> body.fragment.notice != null);
        return body;
    }
}
