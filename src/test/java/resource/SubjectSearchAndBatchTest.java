/*
 * Runs the My subjects screen as a user would, first searching it and then batch-editing it with
 * Move and Delete. Each test calls start for a fresh account, creates root folders through the
 * new-folder screen and opens the list. It then drives the search or batch-editor screens built
 * from the intents the list starts. The lists load off the main thread, so every check goes
 * through waitFor. Folder names end in the test's uid, so lookups find only this test's folders.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResSubjectFragment;
import com.elnoren.mobile.resource.ResSubjectSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceTreeManager;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.mobile.resource.SubjectListEditorActivity;
import com.elnoren.mobile.resource.subject.SubjectEditSubFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.DatabaseManager;
import app.database.DbConfig;
import app.resource.db.SubjectResourceDao;
import study.FollowTest;

/** My subjects' search bar and its Edit in batch (tick, Move, Delete), as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SubjectSearchAndBatchTest {

    /**
     * The uid comes from System.nanoTime, so each call gets a new one. The caller appends it to
     * its folder names, which keeps them apart from folders left by other tests.
     */
    private static String start() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String uid = String.valueOf(System.nanoTime());
        account.setUid(uid);
        account.setPuid(uid);
        AccountManager.getInstance().account = account;
        DatabaseManager.instance2 = null; // each test has its own application
        // Both singletons are cleared before initDatabases so the databases and the DAO are built
        // again for this test's application instead of being reused.
        SubjectResourceDao.instance = null;
        DbConfig.initDatabases(RuntimeEnvironment.getApplication());
        return uid;
    }

    /**
     * Re-checks the condition after FollowTest.await returns, so the test fails if it returned
     * with the condition still false.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        FollowTest.await(done);
        assertTrue(done.getAsBoolean());
    }

    /** The new-folder screen's name and Done, at the list's root. */
    private static void make(String name) throws Exception {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), SubjectFolderCreatorActivity.class).putExtra("folderId", -1L);
        Activity creator = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.et_name)).setText(name);
        creator.findViewById(R.id.btnRight).performClick();
        // Done saves the folder and closes the screen. Waiting for isFinishing keeps successive
        // make calls in order and makes sure the folder exists before the list is opened.
        waitFor(creator::isFinishing);
    }

    /** The view on the screen that shows these words, or the row (a child of a list) holding it. */
    private static View shown(View view, String text, boolean row) {
        // Only a visible TextView whose whole text equals the words counts, so a hidden view or a
        // longer label holding them is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = shown(group.getChildAt(i), text, row);
            // The search is depth-first and the first match wins. With row true, a match found
            // under the lv_subject list returns that list's direct child, which is the whole row.
            // Otherwise the matching TextView itself comes back.
            if (found != null) return row && group.getId() == R.id.lv_subject ? group.getChildAt(i) : found;
        }
        return null;
    }

    /** The folder of that name in the list (which may hold other tests' folders: requests here share the guest's). */
    private static Resource named(java.util.List<Resource> list, String name) {
        // Linear scan comparing each resource's folder name; the first equal name wins and null
        // means the folder is not there yet.
        for (Resource r : list) if (name.equals(ResourceHelper.getFolderInfo(r).getFolderName())) return r;
        return null;
    }

    /** The row of that name in an editor's list, scrolled to as a user scrolls to it. */
    private static View row(SubjectEditSubFragment editor, String name) throws Exception {
        // First wait for the data to hold the folder, then scroll the recycler to its index so a
        // row view is bound for it. Only then wait for the view itself.
        waitFor(() -> named(editor.displayList, name) != null);
        editor.recyclerView.scrollToPosition(editor.displayList.indexOf(named(editor.displayList, name)));
        waitFor(() -> shown(editor.getView(), name, true) != null);
        // The lookup runs again because the waitFor lambda does not keep what it found.
        return shown(editor.getView(), name, true);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static ResSubjectFragment mySubjects(String uid) {
        // This user's stored subjects and the cached tree are cleared first, so the screen's
        // resourceList is filled by its own load instead of earlier data.
        SubjectResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByUser(uid);
        ResourceTreeManager.instance = null;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ResSubjectActivity.class).putExtra("toolBar", 1);
        ResSubjectActivity list = Robolectric.buildActivity(ResSubjectActivity.class, open).setup().get();
        // My subjects is the fragment the activity places in fl_container.
        return (ResSubjectFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static SubjectEditSubFragment editor(Intent opened) {
        // The intent must target the batch editor before it is built.
        assertEquals(SubjectListEditorActivity.class.getName(), opened.getComponent().getClassName());
        SubjectListEditorActivity page = Robolectric.buildActivity(SubjectListEditorActivity.class, opened).setup().get();
        // Idling the main looper lets the pending fragment transactions run, so the fragment
        // lookups below find them.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hub = page.getSupportFragmentManager().getFragments().get(0);
        // The editor is nested: the first fragment of the activity hosts it as its own first child
        // fragment.
        return (SubjectEditSubFragment) hub.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void theSearchBarListsTheSubjectsWhoseNameHoldsTheWords() throws Exception {
        String uid = start();
        make("Reading " + uid);
        make("Maths " + uid);
        ResSubjectFragment list = mySubjects(uid);
        // Maths was created last, so once it appears both folders are loaded.
        waitFor(() -> named(list.resourceList, "Maths " + uid) != null);
        list.searchBar.performClick();
        // The search bar's click only starts an activity, so the recorded intent is used to build
        // the search screen.
        Intent opened = shadowOf(list.getActivity()).getNextStartedActivity();
        ResSubjectSearchActivity search = Robolectric.buildActivity(ResSubjectSearchActivity.class, opened).setup().get();
        // The keyword is lowercase while the folder name starts with a capital R, so the test
        // expects the search to ignore case.
        search.keywordEditText.setText("rea");
        waitFor(() -> shown(root(search), "Reading " + uid, false) != null);
        // Maths holds no "rea", so it must be missing from the results already on screen once
        // Reading shows.
        assertNull(shown(root(search), "Maths " + uid, false));
    }

    @Test
    public void editInBatchMovesTheTickedSubjectIntoAFolderAndDeletesOne() throws Exception {
        String uid = start();
        make("Reading " + uid);
        make("Maths " + uid);
        make("Left " + uid);
        ResSubjectFragment list = mySubjects(uid);
        waitFor(() -> named(list.resourceList, "Left " + uid) != null);
        // The resources are kept from before the move because their keys are compared after the
        // list reloads.
        Resource reading = named(list.resourceList, "Reading " + uid), maths = named(list.resourceList, "Maths " + uid);
        list.openBatchEditorPage(); // the + menu's Edit in batch
        SubjectEditSubFragment batch = editor(shadowOf(list.getActivity()).getNextStartedActivity());
        row(batch, "Maths " + uid).performClick(); // ticks it
        // Move opens a second editor in which the target folder is chosen.
        batch.getView().findViewById(R.id.btn_move).performClick();

        SubjectEditSubFragment moveTo = editor(shadowOf(batch.getActivity()).getNextStartedActivity());
        row(moveTo, "Reading " + uid).performClick();
        // The picker closes once a target is tapped; its finishing marks the move as sent.
        waitFor(() -> moveTo.getActivity().isFinishing());

        waitFor(() -> named(list.resourceList, "Maths " + uid) == null); // My subjects reloads the server's list
        ResSubjectFragment again = list;
        waitFor(() -> named(list.resourceList, "Reading " + uid) != null); // the reloaded list, with the tree it fills
        // After the reload, Maths is looked up in the tree by its key, and its cfid must equal
        // Reading's key, meaning Reading is now its parent folder.
        Resource in = ResourceTreeManager.getInstance().findResource("100000017", maths.getKey());
        assertEquals(reading.getKey(), String.valueOf(in.getCfid()));

        again.openBatchEditorPage();
        SubjectEditSubFragment second = editor(shadowOf(again.getActivity()).getNextStartedActivity());
        row(second, "Reading " + uid).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user's pause: taps close together count once
        second.getView().findViewById(R.id.btn_delete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        waitFor(() -> named(second.displayList, "Reading " + uid) == null);

        // My subjects reloads the server's list (empty while it loads): Reading goes, Left stays
        waitFor(() -> named(again.resourceList, "Reading " + uid) == null && named(again.resourceList, "Left " + uid) != null);
        // Maths was inside Reading, so deleting Reading also removes it from the tree.
        assertNull(ResourceTreeManager.getInstance().findResource("100000017", maths.getKey()));
    }
}
