/*
 * Checks how the groups list draws a folder. The account is set directly on the manager, not
 * through sign-in, and the folder is created over HTTP. The test then opens the home groups screen
 * and polls its adapter for the first folder-type row. That row is inflated on its own to check
 * the name shown and that the swipe buttons are pushed out of view by a negative right margin.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;

/** The Groups list draws a folder of my groups as a folder row: its name, and its swipe buttons held out of view. */
@RunWith(RobolectricTestRunner.class)
public class GroupFolderRowTest {

    @Test
    public void aFolderIsARowOfTheGroupsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // No login page is used: the manager is created and given an account built in the test.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("6500002");
        account.setPuid("6500002");
        account.setUnitConfigInfo(new UnitConfigInfo()); // as sign-in sets it
        AccountManager.getInstance().account = account;
        // The folder is created on the server before the screen opens, so the screen's first load
        // can include it.
        HttpHelper.getText("https://circle.app.example/apis/circle_folder/addCircleFolder?puid=6500002&name=Work");

        ActivityController<HomeGroupContainerActivity> screen = Robolectric.buildActivity(HomeGroupContainerActivity.class).setup();
        HomeGroupFragment list = screen.get().fragment;
        // Remains -1 until a folder row is found.
        int position = -1;
        // Polls for up to 60 seconds. Each round sleeps 25 ms, runs the work posted to the main
        // looper, then scans the adapter for the first row of view type 1.
        for (long end = System.nanoTime() + 60_000_000_000L; position < 0 && System.nanoTime() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < list.adapter.getCount() && position < 0; p++) {
                if (list.adapter.getItemViewType(p) == 1) position = p; // ViewType.FOLDER
            }
        }
        // Passing null as the recycled view makes the adapter inflate a new row for this position.
        View row = list.adapter.getView(position, null, list.listView);
        assertEquals("Work", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The row from getView has been measured, so the width of the options view is known.
        int options = row.findViewById(R.id.ll_options).getMeasuredWidth();
        assertTrue(options > 0);
        // The item container's right margin equals minus the options width. With options 240 px
        // wide the margin is -240, which moves the buttons past the right edge.
        assertEquals(-options, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.itemContainer).getLayoutParams()).rightMargin);
        // Takes the activity through pause, stop and destroy so the screen does not outlive the
        // test.
        screen.pause().stop().destroy();
    }
}
