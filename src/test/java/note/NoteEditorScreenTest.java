/*
 * Both tests sign in a fixed account, let NoteLauncher start the editor with the useNewEditor
 * flag, and build CreateNoteActivity from the intent recorded on the application. The first test
 * checks that the Done button is shown, has height, ends inside the decor view, and that the
 * loading view is GONE. The second recreates the activity as a rotation would and counts the
 * CreateNoteEditorFragment instances left in the fragment manager.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteEditorFragment;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The note editor opens with its bar (folder, Done) on screen, and no saving cover over it. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorScreenTest {

    @Test
    public void theEditorShowsItsBarAndNoSavingCover() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7501");
        account.setPuid("7501");
        AccountManager.getInstance().account = account;
        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true);
        // Robolectric records the start made on the app context, so getNextStartedActivity returns
        // that intent with the bundle's extras.
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // visible() attaches the window so that layout gives the views real sizes and positions.
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View done = editor.findViewById(R.id.toolbar_right_action2);
        int[] at = new int[2];
        // getLocationInWindow fills x and then y, so at[1] plus the height is the button's bottom
        // edge.
        done.getLocationInWindow(at);
        assertTrue(done.isShown() && done.getHeight() > 0);
        // A bar laid out past the window's bottom would be off screen even though isShown is true.
        assertTrue(at[1] + done.getHeight() <= editor.getWindow().getDecorView().getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void aTurnedEditorKeepsOneEditor() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7502");
        account.setPuid("7502");
        AccountManager.getInstance().account = account;
        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true);
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<CreateNoteActivity> controller = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate saves the instance state, destroys the activity and builds a new one, which
        // gets the saved fragments back.
        controller.recreate(); // the phone turned
        shadowOf(Looper.getMainLooper()).idle();
        CreateNoteActivity editor = controller.get();
        List<Fragment> editors = new ArrayList<>();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreateNoteEditorFragment) {
                editors.add(fragment);
            }
        }
        // If the new activity added another editor fragment on top of the restored one, there
        // would be two. The field must also point at the one actually kept.
        assertEquals(1, editors.size());
        assertSame(editors.get(0), editor.createNoteEditorFragment);
    }
}
