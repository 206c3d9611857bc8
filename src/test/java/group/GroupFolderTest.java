/*
 * Tests under Robolectric that the folder editor makes a folder, renames it and refuses a blank
 * name. A fixed account is put into AccountManager by hand, then save drives the editor: it fills
 * the name, taps the right button and waits until the editor finishes or shows a new toast.
 * myFolders reloads the group list through GroupManager and keeps only the entries flagged as
 * folders. The three saves share state and must run in order: the rename needs the folder the
 * first save made, and the blank-name check expects exactly one folder.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import study.FollowTest;

/** Folders of my groups: the folder editor makes one and renames it, and the list of my groups has it. */
@RunWith(RobolectricTestRunner.class)
public class GroupFolderTest {

    /**
     * Assigned at the start of the test and read by myFolders, so it must be set before any folder
     * list is loaded.
     */
    private Application app;

    /**
     * Opens the editor from the given intent, types the name and taps save, then returns the
     * editor so the caller can check whether it finished and what result it set.
     */
    private GroupFolderEditorActivity save(Intent intent, String name) throws Exception {
        GroupFolderEditorActivity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.etContent)).setText(name);
        // The toast count is taken before the tap, so only a toast shown by this save ends the
        // wait; toasts from earlier saves in the same test are not counted.
        int toasts = ShadowToast.shownToastCount();
        editor.findViewById(R.id.btnRight).performClick();
        // Waiting for either outcome keeps a rejected name from blocking until the wait gives up.
        FollowTest.await(() -> editor.isFinishing() || ShadowToast.shownToastCount() > toasts); // it closes, or says why not
        return editor;
    }

    /**
     * done stays null until onLoaded runs, so the wait ends on success or failure alike; after a
     * failed load the method still reads whatever the local root holds.
     */
    private List<Group> myFolders() throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        GroupManager.getInstance(app).loadGroupList(app, new GroupManager.GroupLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(boolean success, String message) {
                done.set(success);
            }
        });
        FollowTest.await(() -> done.get() != null);
        List<Group> folders = new ArrayList<>();
        for (Group g : GroupManager.getInstance(app).getLocalRoot().getList()) {
            // Entries with getIsFolder of 1 are folders; every other entry is left out.
            if (g.getIsFolder() == 1) folders.add(g);
        }
        return folders;
    }

    @Test
    public void aFolderIsMadeAndRenamed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The account is set by hand instead of signing in, so no login flow runs; uid and puid
        // share one value.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("6500001");
        account.setPuid("6500001");
        AccountManager.getInstance().account = account;

        // With a null second argument to createIntent the editor makes a new folder, as the checks
        // after it show: it finishes with RESULT_OK and one folder appears.
        GroupFolderEditorActivity made = save(GroupFolderEditorActivity.createIntent(app, null), "Courses");
        assertTrue(made.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(made).getResultCode());
        List<Group> folders = myFolders();
        assertEquals(1, folders.size());
        assertEquals("Courses", folders.get(0).getName());

        // Edit mode comes from the "option" key of the "args" bundle, with the folder to rename
        // under "folder"; the editor hands the renamed folder back under result/folder.
        Bundle args = new Bundle();
        args.putString("option", "edit");
        args.putParcelable("folder", folders.get(0));
        GroupFolderEditorActivity renamed = save(new Intent(app, GroupFolderEditorActivity.class).putExtra("args", args), "Courses 2026");
        Group answer = shadowOf(renamed).getResultIntent().getBundleExtra("result").getParcelable("folder");
        assertEquals("Courses 2026", answer.getName());
        // The new name is checked both in the result intent and after a fresh reload, so it is
        // kept and not only returned.
        assertEquals("Courses 2026", myFolders().get(0).getName());

        // a folder needs a name: the editor stays open
        GroupFolderEditorActivity unnamed = save(GroupFolderEditorActivity.createIntent(app, null), "  ");
        assertEquals(false, unnamed.isFinishing());
        // Still one folder, so the blank name made none.
        assertEquals(1, myFolders().size());
    }
}
