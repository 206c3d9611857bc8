/*
 * Opens the download centre editor with two tasks passed under "lists", selects the second row,
 * deletes it through the confirmation dialog and leaves with the left toolbar button. The list
 * must shrink from two rows to one, and the result must be RESULT_OK with only the deleted task
 * under "select". The RecyclerView is measured and laid out by hand so that its rows have view
 * holders before one is clicked.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing the download centre: the downloads it is opened with are listed, a chosen one is deleted after
 * the confirmation, and leaving hands the deleted downloads back to the download centre.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterEditorTest {

    /**
     * Builds a task with only an id and a title, which is all this test reads back; the id is
     * compared in the result.
     */
    private static DownloadTask task(String id, String title) {
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setTitle(title);
        return task;
    }

    @Test
    public void chosenDownloadIsDeletedAfterConfirmationAndHandedBack() {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        tasks.add(task("chapter-1", "Chapter one"));
        tasks.add(task("chapter-2", "Chapter two"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadCenterEditorActivity.class);
        // The tasks go in as a parcelable list under "lists", the key the editor's list is filled
        // from in this test.
        intent.putParcelableArrayListExtra("lists", tasks);
        ActivityController<DownloadCenterEditorActivity> controller =
                Robolectric.buildActivity(DownloadCenterEditorActivity.class, intent).setup();
        Activity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.rvLists);
        // The list is measured and laid out by hand, 720 wide exactly and up to 1280 high, so its
        // rows are bound; otherwise findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // choose "Chapter two"
        activity.findViewById(R.id.tvDel).performClick();
        // getLatestDialog is the dialog opened by the delete button, and nothing is removed until
        // its OK is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.btnOk).performClick();
        // After OK, one task is left, chapter-1.
        assertEquals(1, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btnLeft).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // "select" carries the deleted tasks, so its only entry must be chapter-2, the row chosen
        // above.
        ArrayList<DownloadTask> deleted = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select");
        assertEquals(1, deleted.size());
        assertEquals("chapter-2", deleted.get(0).getId());
    }
}
