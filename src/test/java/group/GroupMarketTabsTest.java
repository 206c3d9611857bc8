package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.group.GroupInSupermaketActivity;
import com.elnoren.mobile.webapp.jsprotocal.group.GroupListProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's CLIENT_OPEN_GROUPLIST with listType 2 opens the group market (GroupInSupermaketActivity) on its market page;
 * its tabs, inside their RadioGroup, switch to the user's groups (with the menu button) and back.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMarketTabsTest {

    @Test
    public void theMarketsTabsSwitchBetweenMyGroupsAndTheMarket() {
        Activity web = Robolectric.buildActivity(Activity.class).setup().get(); // the page's screen
        new GroupListProtocol(web, null).execute("{\"listType\":2}");
        Intent opened = shadowOf(web).getNextStartedActivity();
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, opened).setup().get();
        assertEquals(1, market.viewPager.getCurrentItem());
        market.leftRadioButton.performClick();
        assertEquals(0, market.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, market.rightButton.getVisibility());
        market.rightRadioButton.performClick();
        assertEquals(1, market.viewPager.getCurrentItem());
        assertEquals(View.GONE, market.rightButton.getVisibility());
    }
}
