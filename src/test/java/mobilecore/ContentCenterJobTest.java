/*
 * Runs one Robolectric test across the content centre and the cloud folder chooser. It seeds a
 * catalogue and two channels for a random uid through backend, waits for the catalogue, clicks its
 * row, and polls while advancing the looper until the channel page loads. It then presses the
 * second channel's add button, builds the chooser from the started intent, and picks the root
 * folder. A direct request to the disk service then shows that only that channel landed there.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentCenterMainActivity;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFolderFragment;
import com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The content centre: the catalogues the unit published, a catalogue's page its channels in their order, and a
 * channel's add button saving it into the cloud disk folder picked in the cloud's folder chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCenterJobTest {

    @Test
    public void aPublishedCatalogueListsItsChannels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // A random uid in 66000000..66099999 tags the catalogue name and channel uuids, so this
        // run's records are told apart from others.
        String uid = String.valueOf(66000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // The greedy leading .* makes the regex keep the value of the last cataid field in the
        // response; with no such field, replaceAll returns the response unchanged.
        String cata = backend("contentCatalogue?resourceType=5&cataName=Papers+" + uid).replaceAll(".*\"cataid\":\"([^\"]+)\".*", "$1");
        backend("contentChannel?cataId=" + cata + "&channel=Campus+Daily&uuid=np" + uid + "a");
        backend("contentChannel?cataId=" + cata + "&channel=Aardvark+Weekly&uuid=np" + uid + "b");

        ContentCenterMainActivity screen = Robolectric.buildActivity(ContentCenterMainActivity.class).setup().get();
        await(() -> screen.cataList.stream().anyMatch(c -> c.getCataName().equals("Papers " + uid)));
        // Assumes that the catalogue's position in cataList is its row in the list view.
        int row = screen.cataList.indexOf(screen.cataList.stream().filter(c -> c.getCataName().equals("Papers " + uid)).findFirst().get());
        // Clicks the row with a view made by the adapter itself, passing the row as both position
        // and id.
        screen.contentList.performItemClick(screen.contentList.getAdapter().getView(row, null, screen.contentList), row, row);
        await(() -> {
            // Each poll advances the looper clock by 500 ms, so the slide-in animation and the
            // delayed load both get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page slides in, then loads
            return screen.channelList.size() == 2;
        });
        // Campus Daily comes before Aardvark Weekly, the order they were created, so the page must
        // not sort by name.
        assertEquals(List.of("Campus Daily", "Aardvark Weekly"), screen.channelList.stream().map(c -> c.getChannel()).collect(Collectors.toList()));
        assertEquals("Papers " + uid, screen.getTopPage().titleView.getText().toString());

        // Position 1 is Aardvark Weekly's row; its add button starts the folder chooser.
        screen.getTopPage().listView.getAdapter().getView(1, null, screen.getTopPage().listView).findViewById(R.id.ibtnRssChannelAdd).performClick();
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        CloudFolderFragment folders = ((CloudFolderHubFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.flContainer)).folderFragment;
        await(() -> folders.adapter != null && folders.adapter.getItemCount() > 0);
        assertEquals("Root folder", folders.adapter.getItem(0).getName());
        // Picks position 0, the root folder; no view is needed, so null is passed.
        folders.itemClickListener.onItemClick(null, 0);
        await(() -> ShadowToast.showedCustomToast("Added to my collection", R.id.cx_widget_toast_text_view));
        assertTrue(chooser.isFinishing());
        String root = SettingsJobsTest.get("https://disk.campus.example/api/getMyDirAndFiles?puid=" + uid + "&fldid=0");
        // The root listing is the failure message; only the second channel may be in folder 0.
        assertTrue(root, root.contains("\"name\":\"Aardvark Weekly\"") && !root.contains("Campus Daily"));
    }
}
