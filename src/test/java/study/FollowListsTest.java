/*
 * Checks the follow relation from both sides through the UI. One account follows the other via
 * ValidateFriendActivity. The followed account then opens MyFollowToFollowMeActivity on its fans
 * child, and then the follower's PersonalInfoActivity. Each check first waits with
 * FollowTest.await, because the views it reads may fill in after setup returns.
 */
package study;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One account follows another: the followed one's fans (the follow page its profile opens on Fans) list the follower,
 * and the follower's profile, seen by the followed one, counts whom it follows and offers to follow it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    @Test
    public void aFollowerIsAFanAndItsProfileCountsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        PersonGroupDataManager.resetState();
        String ida = FollowTest.signIn(manager, "ida");
        // The last sign-in leaves this account current, so it is the one that follows the first.
        String jon = FollowTest.signIn(manager, "jon");
        ValidateFriendActivity follow = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent(app, ValidateFriendActivity.class).putExtra("friendid", ida)).setup().get();
        FollowTest.await(follow::isFinishing);

        // Back on the followed account; the group state is reset so data loaded under the follower
        // is not shown.
        FollowTest.signIn(manager, "ida");
        PersonGroupDataManager.resetState();
        // displayChild 1 opens the page on its fans child; isCurrentUser and the signed-in account
        // make these the account's own lists.
        Intent fans = new Intent(app, MyFollowToFollowMeActivity.class).putExtra("isCurrentUser", true)
                .putExtra("user", manager.getAccount()).putExtra("displayChild", 1);
        MyFollowToFollowMeActivity page = Robolectric.buildActivity(MyFollowToFollowMeActivity.class, fans).setup().get();
        View list = page.getWindow().getDecorView();
        FollowTest.await(() -> FollowTest.withText(list, "jon") != null);
        assertNotNull(FollowTest.withText(list, "jon"));

        // The follower's uid goes in as both puid and uid, since signIn returns only the uid.
        Intent profile = new Intent(app, PersonalInfoActivity.class).putExtra("puid", jon).putExtra("uid", jon);
        PersonalInfoActivity his = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
        View root = his.getWindow().getDecorView();
        // Waits for both the count and the button, because checking right after setup could read
        // the layout's initial values.
        FollowTest.await(() -> "1".contentEquals(((TextView) root.findViewById(R.id.tv_attention)).getText())
                && root.findViewById(R.id.btn_attention).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_attention)).getText().toString());
        // The follower follows one account and nobody follows it, hence 1 and 0.
        assertEquals("0", ((TextView) root.findViewById(R.id.tv_fans)).getText().toString());
        // The button offers to follow, since the viewing account has not followed this one back.
        assertEquals(app.getString(R.string.personal_info_attention), ((Button) root.findViewById(R.id.btn_attention)).getText().toString());
    }
}
