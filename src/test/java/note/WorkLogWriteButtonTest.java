package note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.ResourceParser;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** The work log list's write button opens the note editor in its work-log mode, with the address Done posts the log to. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogWriteButtonTest {

    @Test
    public void theWriteButtonOpensTheEditorInItsWorkLogMode() throws Exception {
        SignIn.as("worklog-ann");
        Application app = RuntimeEnvironment.getApplication();
        ResourceParser.launch(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        ShareCommonLogListActivity list = Robolectric.buildActivity(ShareCommonLogListActivity.class, opened).setup().visible().get();
        FollowTest.await(() -> list.findViewById(R.id.tvNoDataTip).getVisibility() == View.VISIBLE); // her logs: none yet

        list.findViewById(R.id.btnRight2).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        FollowTest.await(() -> { // after the log book's answer
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && CreateNoteActivity.class.getName().equals(next.getComponent().getClassName())) started.set(next);
            return started.get() != null;
        });
        Intent editor = started.get();
        assertEquals(CommonConstants.MODE_COMMON_LOG, editor.getIntExtra(CommonConstants.KEY_MODE, 0));
        assertEquals("https://log.example/interface/addnote", editor.getStringExtra("noteSyncUrl"));
    }
}
