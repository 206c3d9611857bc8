/*
 * Drives the notice editor's tool panel, with NotePictureJobTest.ScriptLog shadowing WebViews so
 * that every script run on a page is recorded and can be searched. The first test opens the Sign
 * in tool, posts a card through the viewer's JS bridge and routes the viewer's result back to the
 * editor. It then pulls the card's JSON out of the recorded insertAnnex call, sends the notice
 * with it, and checks that the receiver sees the card. The other two tests use newNotice and
 * tapTool. They check that a cloud picker left with Back records no insertAnnex, and that the
 * group selector's callback inserts a card naming the group.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactTabConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import note.NotePictureJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The notice editor's web tools (Q&A, Sign in, Buzz in, Grade) open their page under one request code (65320); the card
 * the page hands back (CLIENT_ATTACHMENT_SELECTED) goes into the editor's page (zss_editor.insertAnnex), and the notice
 * sent with the page's answer carries it to its receiver, who sees it under the notice. Group tasks' group goes into the page;
 * Cloud drive's picker left with nothing picked puts nothing in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotePictureJobTest.ScriptLog.class)
public class NoticeEditorToolsTest {

    /**
     * Captures the object literal passed to insertAnnex. The greedy .* runs to the last "},"
     * followed by a quote, so nested braces survive: "zss_editor.insertAnnex({"a":{"b":1}},'x')"
     * yields {"a":{"b":1}}. Because . does not match newlines, a match cannot span two scripts
     * joined by "\n".
     */
    private static final Pattern ANNEX = Pattern.compile("zss_editor\\.insertAnnex\\((\\{.*\\}),'");

    @Test
    public void theSignInPagesCardReachesTheSentNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String tess = signIn(manager, "notify-tess");
        signIn(manager, "notify-tom");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        idleUntil(() -> "My groups".equals(ContactTabConfig.myGroupTitle)); // the unit's picker settings, as the editor loads them
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(tess);
        person.setName("notify-tess");
        SelPersonInfo picked = new SelPersonInfo();
        picked.addPersonList(Collections.singletonList(person));
        editor.onActivityResult(CreateNoticeEditorActivity.REQUEST_RECEIVER, Activity.RESULT_OK, new Intent().putExtra("selPersonInfo", picked));
        ((EditText) editor.findViewById(R.id.et_title)).setText("Field day");

        tapTool(editor, "Sign in");
        // The ForResult form keeps the request code with the Intent, and the same Intent is later
        // passed to receiveResult so the editor gets the result as its own request.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(WebAppCommonViewer.class.getName(), started.intent.getComponent().getClassName());
        WebAppCommonViewer viewer = Robolectric.buildActivity(WebAppCommonViewer.class, started.intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // Posts the notification as the page's script would, with a message array holding one
        // attachment whose card title is later searched for on the receiver's side.
        bridge.postNotification("CLIENT_ATTACHMENT_SELECTED", "{\"message\":[{\"attachmentType\":15,\"att_chat_course\":"
                + "{\"title\":\"Field day sign-in\",\"activeType\":2,\"typeTitle\":\"Sign in\"}}]}");
        idleUntil(viewer::isFinishing);
        // Robolectric does not pass a result between activities built separately, so the viewer's
        // result code and Intent are handed to the editor by hand.
        shadowOf(editor).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        NotePictureJobTest.ScriptLog page = (NotePictureJobTest.ScriptLog) shadowOf(editor.editorFragment.webView);
        // One matcher is reset against all scripts on each poll. The find inside the assertTrue
        // leaves group(1) set for the send below.
        Matcher annex = ANNEX.matcher("");
        idleUntil(() -> annex.reset(String.join("\n", page.scripts)).find());
        assertTrue("the card never reached the page", annex.reset(String.join("\n", page.scripts)).find());
        editor.editorFragment.deliverData(new EditorData(), "\"\"", "\"<p>Sign in at the gate</p>\"", "\"Sign in at the gate\"",
                "[" + annex.group(1) + "]", false, 1);
        idleUntil(editor::isFinishing);
        assertTrue(editor.isFinishing());

        signIn(manager, "notify-tess");
        NoticeListActivity mine = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = mine.findViewById(R.id.listView);
        idleUntil(() -> notices.getAdapter().getCount() > 1);
        NoticeBodyActivity body = NoticeSendJobTest.open(mine, notices);
        ArrayList<View> card = new ArrayList<>();
        // findViewsWithText appends on every call, so the list only grows and any match ends the
        // wait.
        idleUntil(() -> {
            body.getWindow().getDecorView().findViewsWithText(card, "Field day sign-in", View.FIND_VIEWS_WITH_TEXT);
            return !card.isEmpty();
        });
        assertFalse("no card under the notice", card.isEmpty());
    }

    /** Cloud drive opens the cloud disk picker; left with nothing picked (its OK refuses, then Back), nothing reaches the page. */
    @Test
    public void theCloudPickerLeftWithNothingPickedPutsNothingInThePage() throws Exception {
        CreateNoticeEditorActivity editor = newNotice("notify-cloud");
        WebView web = editor.editorFragment.webView;
        tapTool(editor, "Cloud drive");
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), opened.getComponent().getClassName());

        CloudFileListActivity picker = Robolectric.buildActivity(CloudFileListActivity.class, opened).setup().get();
        CloudFragment disk = picker.hubFragment.cloudFragment;
        disk.toolbar.getRightAction2().performClick(); // OK, nothing ticked
        assertFalse(picker.isFinishing());
        disk.toolbar.getLeftAction().performClick(); // Back
        assertTrue(picker.isFinishing());
        // Running the looper's pending work first means any insert the picker could cause is
        // recorded before the scripts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        String scripts = String.join("\n", ((NotePictureJobTest.ScriptLog) shadowOf(web)).scripts);
        assertFalse(scripts, scripts.contains("insertAnnex"));
    }

    /** Group tasks opens the group picker, and the group it hands back goes into the page as the group's card. */
    @Test
    public void theGroupPickersGroupGoesIntoThePage() throws Exception {
        CreateNoticeEditorActivity editor = newNotice("notify-gina");
        WebView web = editor.editorFragment.webView;
        tapTool(editor, "Group tasks");
        assertEquals(GroupSelectorActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Group group = new Group();
        group.setId("g-readers");
        group.setName("Readers");
        group.setLogo_img(new GroupImage()); // as the group list gives it
        // Calls the selector's completion callback directly with one group, as the group picker
        // would when it closes, and passes null for the other arguments.
        GroupSelector.getInstance().getSelectorCallback().onSelectionComplete(Collections.singletonList(group), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        String scripts = String.join("\n", ((NotePictureJobTest.ScriptLog) shadowOf(web)).scripts);
        assertTrue(scripts, scripts.contains("insertAnnex") && scripts.contains("Readers"));
    }

    /** The account signed in, the notice list's New opens the editor, whose page has loaded. */
    static CreateNoticeEditorActivity newNotice(String account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        signIn(AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null), account);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick(); // New
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        WebView web = editor.editorFragment.webView;
        // Robolectric's WebView does not load pages itself, so the client's onPageFinished is
        // called by hand to put the editor page in its loaded state.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        return editor;
    }

    /** The panel (rl_operation) opened and its tool named tapped. */
    static void tapTool(CreateNoticeEditorActivity editor, String name) {
        editor.findViewById(R.id.rl_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // The first view carrying the tool's text is used; if none carries it, get(0) throws.
        View item = found.get(0);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> tools = (AdapterView<?>) item.getParent();
        // The row's position comes from getPositionForView, so the click reaches the same item a
        // finger tap on it would.
        tools.performItemClick(item, tools.getPositionForView(item), 0);
    }
}
