/*
 * Holds two Robolectric tests of the audio centre's search, both with an account put straight onto
 * AccountManager. The first seeds three audiobooks through backend and waits for the centre's
 * categories and first shelf. It then follows Search into ContentSearchActivity and the typed
 * words into AudioSearchResultActivity, building each screen from the intent the previous one
 * started. The second builds a result screen from a keyWord extra alone, recreates it, and checks
 * that its audio fragment isn't doubled.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The audio centre lists the audiobooks of its first category; its Search opens the content search
 * (ContentSearchActivity, the audio channel), and the words searched list the audiobooks whose name holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSearchJobTest {

    @Test
    public void theWordsSearchedListTheAudiobooksNamedSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("68100002");
        account.setPuid("68100002");
        account.setFid("1000");
        // The account is set on the singleton's field directly instead of through a login screen;
        // uid, puid and fid are what the screens read from it.
        AccountManager.getInstance().account = account;
        // Two books go in "Fairy tales" and one in "History". The centre then has 2 categories,
        // and the first shelf holds Harbour Tales and Forest Songs. Searching "Harbour Tales"
        // matches Harbour Tales and Harbour Tales Retold across both categories, but not Forest
        // Songs.
        backend("audiobook?cata=Fairy+tales&audioName=Harbour+Tales&author=Ann+Lee");
        backend("audiobook?cata=Fairy+tales&audioName=Forest+Songs&author=Ann+Lee");
        backend("audiobook?cata=History&audioName=Harbour+Tales+Retold&author=Ben+Roe");

        ContentCenterAudioActivity centre = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        AudioContentFragment shelf = centre.contentFragment;
        // Both counts are required together, so the wait ends only once the categories and the
        // first category's shelf have both loaded.
        await(() -> centre.cataList.size() == 2 && shelf.channelList.size() == 2);
        assertEquals("Fairy tales", centre.cataList.get(0).getCataName());
        assertEquals("Forest Songs", shelf.channelList.get(1).getChannel());

        centre.searchButton.performClick();
        // Built from the intent the Search button started, so the extras it carried decide which
        // channel the search screen opens for.
        ContentSearchActivity search = Robolectric.buildActivity(ContentSearchActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        // The audio hint shows that the search opened on the audio channel.
        assertEquals(app.getString(R.string.please_input_audio_keywords), search.searchEditText.getHint().toString());
        search.searchEditText.setText("Harbour Tales");
        search.searchButton.performClick();
        AudioSearchResultActivity found = Robolectric.buildActivity(AudioSearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AudioContentFragment list = (AudioContentFragment) found.getSupportFragmentManager().findFragmentById(R.id.fg_audio);
        // Waits for at least 2 rows, then asserts exactly 2, so a third match fails the assert
        // instead of hanging the wait.
        await(() -> list.channelList.size() >= 2);
        assertEquals(2, list.channelList.size());
        // Expects the matches in the order they were seeded.
        assertEquals("Harbour Tales", list.channelList.get(0).getChannel());
        assertEquals("Harbour Tales Retold", list.channelList.get(1).getChannel());
    }

    @Test
    public void aSearchResultTurnedAroundShowsOneList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("68100002");
        account.setPuid("68100002");
        account.setFid("1000");
        AccountManager.getInstance().account = account;
        // Only a keyWord extra is given and nothing is seeded; this test checks the fragment count
        // and no results.
        ActivityController<AudioSearchResultActivity> found = Robolectric.buildActivity(AudioSearchResultActivity.class,
                new Intent(app, AudioSearchResultActivity.class).putExtra("keyWord", "Harbour Tales")).setup();
        // recreate takes the activity through destruction and a fresh creation, as a rotation
        // would.
        found.recreate();
        // Counts the fragments attached to the fg_audio container; a restored fragment plus a
        // newly added one would make 2.
        assertEquals(1, found.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fg_audio).count());
    }
}
