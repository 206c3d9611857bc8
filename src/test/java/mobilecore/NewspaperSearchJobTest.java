/*
 * Registers three newspapers in one area, opens the subscription screen, and follows its Search
 * button into the content search and then into the results list. Each screen is built from the
 * intent the previous one recorded. The search for "Quillmouth Gazette" must list only the two
 * papers whose names hold those words, the Gazette before the Gazette Weekly.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPSubscriptionActivity;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.coverFlow.NpCoverFlowFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The newspaper screen's Search opens the content search (ContentSearchActivity, the newspaper channel); the
 * words searched list the newspapers whose name holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewspaperSearchJobTest {

    @Test
    public void theWordsSearchedListTheNewspapersNamedSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("68100001");
        account.setPuid("68100001");
        AccountManager.getInstance().account = account;
        // Spaces are sent as +; the Ledger shares only the first word and must not match.
        backend("newspaper?area=Quillshire&npName=Quillmouth+Gazette");
        backend("newspaper?area=Quillshire&npName=Quillmouth+Ledger");
        backend("newspaper?area=Quillshire&npName=Quillmouth+Gazette+Weekly");

        NPSubscriptionActivity papers = Robolectric.buildActivity(NPSubscriptionActivity.class).setup().get();
        // a finger held on the covers stops their auto-scroll, whose timer would go on past the test
        NpCoverFlowFragment covers = (NpCoverFlowFragment) papers.getSupportFragmentManager().findFragmentById(R.id.frangment_npcoverflow);
        // Only ACTION_DOWN is sent, so the finger stays on the covers for the rest of the test.
        covers.onTouch(covers.coverFlow, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        papers.findViewById(R.id.btnSearch).performClick();
        // The recorded intent builds the search screen, so the channel extras the button set reach
        // it.
        Intent opened = shadowOf(papers).getNextStartedActivity();
        ContentSearchActivity search = Robolectric.buildActivity(ContentSearchActivity.class, opened).setup().get();
        // The hint is the newspaper-name prompt, which shows the search opened on the newspaper
        // channel.
        assertEquals(app.getString(R.string.please_input_rss_newspaper_name), search.searchEditText.getHint().toString());

        search.searchEditText.setText("Quillmouth Gazette");
        search.searchButton.performClick();
        NPCommonListFragmentActivity found = Robolectric.buildActivity(NPCommonListFragmentActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        NPCommonListFragmentActivity.NPCommonListFragment list = (NPCommonListFragmentActivity.NPCommonListFragment)
                found.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Waits for at least two, then asserts exactly two, so a third match fails the next line
        // instead of being waited out.
        await(() -> list.channelList.size() >= 2);
        assertEquals(2, list.channelList.size());
        assertEquals("Quillmouth Gazette", list.channelList.get(0).getChannel());
        assertEquals("Quillmouth Gazette Weekly", list.channelList.get(1).getChannel());
        assertEquals("搜索结果", ((TextView) found.findViewById(R.id.tvTitle)).getText().toString());
    }
}
