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
 * The resource market opens from a web page's call (CLIENT_SUBSCRIPTION_MARKET): without arguments the whole market
 * opens; a folder with items opens that folder's list, which shows the apps the operator put there, an app's row
 * opening the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceMarketTest {

    @Test
    public void thePagesCallOpensTheMarketOrOneOfItsFolders() throws Exception {
        for (String app : new String[]{"Library", "Timetable"}) { // the operator's side puts two apps into folder 7
            String resource = "{\"cataid\":\"100000001\",\"key\":\"" + app + "\",\"content\":{\"cataid\":100000001,\"aid\":\"" + app + "\",\"appid\":\"" + app + "\",\"appname\":\"" + app + "\",\"available\":1}}";
            new java.net.URL("http://backend.local/recMarkets?catalogId=7&resource=" + java.net.URLEncoder.encode(resource, "UTF-8")).openStream().close();
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SubscriptionMarketProtocol protocol = new SubscriptionMarketProtocol(page, null);

        protocol.execute("");
        assertEquals(ResourceMarketActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        protocol.execute("{\"hasSubItem\":1,\"folderId\":7,\"folderName\":\"Reading\"}");
        Intent folder = shadowOf(page).getNextStartedActivity();
        assertEquals(ResourceMarketFragment.class.getName(), folder.getStringExtra("fragment"));
        assertEquals("Reading", folder.getStringExtra("title"));
        assertTrue(folder.getStringExtra("url"), folder.getStringExtra("url").endsWith("recMarkets?catalogId=7"));
        com.elnoren.core.FragmentContainerActivity list = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class, folder).setup().get();
        ResourceMarketFragment market = (ResourceMarketFragment) list.fragment;
        for (long end = System.nanoTime() + 60_000_000_000L; market.resources.size() < 2 && System.nanoTime() < end; ) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(2, market.resources.size());
        assertEquals("Timetable", market.resources.get(1).getKey());
        market.onItemClick(null, null, 1, 0); // an app's row opens it in the web viewer
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        protocol.execute("{\"hasSubItem\":0,\"folderId\":7}"); // a folder without items opens nothing
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
