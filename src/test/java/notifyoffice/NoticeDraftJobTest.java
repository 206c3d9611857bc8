/*
 * Holds two tests. In the first, one account writes a notice to another, leaves it through the
 * draft popup, and finds it in DraftNoticeDao by title. The test then reopens the editor the way
 * the draft list does and checks that the title comes back. It sends from there and expects the
 * notice at the top of the receiver's inbox. The second test converts a server NoticeDraft, whose
 * receivers are a JSON string, to a NoticeInfo and checks that the receiver's name is carried
 * over.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeDraftManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeDraft;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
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
import java.util.List;

import notice.db.DraftNoticeDao;

/**
 * A notice left with Back and the draft menu's Save draft is kept as a draft; opened as the draft list opens a row
 * (NoticeDraftListFragment.openNotice: the draft in TempObjectCache, KEY_FROM FROM_DRAFT), the editor reads it
 * back (title, receiver) and Send sends it, after which the receiver lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDraftJobTest {

    @Test
    public void aSavedDraftOpensInTheEditorAndIsSentFromThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String dora = signIn(manager, "notify-dora");
        // emil signs in last, so emil is the writer and dora only the receiver.
        signIn(manager, "notify-emil");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil(() -> "My groups".equals(ContactTabConfig.myGroupTitle)); // the unit's picker settings, as the editor loads them
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(dora);
        person.setName("notify-dora");
        SelPersonInfo picked = new SelPersonInfo();
        picked.addPersonList(Collections.singletonList(person));
        // The receiver is handed in by calling onActivityResult directly, with a SelPersonInfo
        // holding dora under REQUEST_RECEIVER, so the picker screen is skipped.
        editor.onActivityResult(CreateNoticeEditorActivity.REQUEST_RECEIVER, Activity.RESULT_OK, new Intent().putExtra("selPersonInfo", picked));
        ((EditText) editor.findViewById(R.id.et_title)).setText("Trip on Monday");
        // The body is handed to the fragment as the editor page would hand it. After this call,
        // the draft popup is expected to be the latest popup window.
        editor.editorFragment.deliverData(new EditorData(), "\"\"", "\"<p>Bring boots</p>\"", "\"Bring boots\"", "", false, 0);
        // The draft menu is a PopupWindow, so it is reached through the application shadow's
        // latest popup rather than through the activity's views.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnSave_draft).performClick();
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());

        // Other tests' drafts may be stored too, so the draft is picked by title; if several
        // match, the last one is kept.
        List<NoticeInfo> drafts = DraftNoticeDao.getInstance(app).queryByDraftType(0);
        NoticeInfo draft = null;
        for (NoticeInfo d : drafts) {
            if ("Trip on Monday".equals(d.getTitle())) {
                draft = d;
            }
        }
        assertNotNull(draft);
        // Both the cache entry and the KEY_FROM extra must be in place before the activity is
        // built, since the editor reads them when it starts.
        TempObjectCache.getInstance().putObject("noticeInfo", draft);
        Bundle from = new Bundle();
        from.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_DRAFT);
        CreateNoticeEditorActivity again = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                new Intent(app, CreateNoticeEditorActivity.class).putExtras(from)).setup().get();
        // The title is filled in asynchronously from the cached draft, so the check waits for it.
        idleUntil(() -> "Trip on Monday".contentEquals(((EditText) again.findViewById(R.id.et_title)).getText()));
        assertEquals("Trip on Monday", ((EditText) again.findViewById(R.id.et_title)).getText().toString());
        again.editorFragment.deliverData(new EditorData(), "\"\"", "\"<p>Bring boots</p>\"", "\"Bring boots\"", "", false, 1);
        // The editor finishing is what marks the send as done before the test switches accounts.
        idleUntil(again::isFinishing);
        assertTrue(again.isFinishing());

        signIn(manager, "notify-dora");
        NoticeListActivity mine = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = mine.findViewById(R.id.listView);
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        // The new notice is expected at position 0 of dora's list.
        assertEquals("Trip on Monday", ((NoticeInfo) notices.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aDraftFromTheServerKeepsItsReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String fern = signIn(manager, "notify-fern");
        NoticeDraft fromServer = new NoticeDraft();
        fromServer.setUuid("draft-trip");
        fromServer.setPuid(fern);
        fromServer.setTitle("Trip on Monday");
        // Receivers arrive as a JSON array string; the test expects the name field of its one
        // entry in getToNameStr.
        fromServer.setToreceiver("[{\"type\":1,\"name\":\"notify-gus\",\"puid\":\"70001\"}]");
        NoticeInfo draft = NoticeDraftManager.getInstance(app).draftToNoticeInfo(fromServer);
        assertEquals("notify-gus", draft.getToNameStr());
    }
}
