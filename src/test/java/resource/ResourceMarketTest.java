package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.elnoren.mobile.resource.market.ResourceMarketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.protocol.SubscriptionMarketProtocol;

/**
 * The resource market opens from a web page's call (CLIENT_SUBSCRIPTION_MARKET), which the host draws no page for: the
 * test makes the page's call. Without arguments the whole market opens; a folder with items opens that folder's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceMarketTest {

    @Test
    public void thePagesCallOpensTheMarketOrOneOfItsFolders() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SubscriptionMarketProtocol protocol = new SubscriptionMarketProtocol(page, null);

        protocol.execute("");
        assertEquals(ResourceMarketActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        protocol.execute("{\"hasSubItem\":1,\"folderId\":7,\"folderName\":\"Reading\"}");
        Intent folder = shadowOf(page).getNextStartedActivity();
        assertEquals(ResourceMarketFragment.class.getName(), folder.getStringExtra("fragment"));
        assertEquals("Reading", folder.getStringExtra("title"));
        assertTrue(folder.getStringExtra("url"), folder.getStringExtra("url").endsWith("recMarkets?catalogId=7"));

        protocol.execute("{\"hasSubItem\":0,\"folderId\":7}"); // a folder without items opens nothing
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
