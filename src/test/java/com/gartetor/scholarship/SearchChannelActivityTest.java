/*
 * Exercises the search screen of AbstractSearchChannelActivity through a tiny subclass. Each
 * opening passes a "channel" extra, and SearchHistoryDao stores searches under that channel.
 * Tapping a history row refills the input, Clear empties the channel, and the speech button
 * returns text into the input. The store and its database manager are singletons, so later tests
 * reset their static instance fields first.
 */
package com.gartetor.scholarship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.gartetor.R;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.gartetor.ui.SpeechActivity;

import app.history.SearchHistoryDao;
import com.elnoren.library.app.AppLifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {

    /**
     * The smallest concrete subclass; its hint is what the first test expects on the input.
     */
    public static class BookSearch extends AbstractSearchChannelActivity {
        @Override
        public String getSearchHint() {
            return "book";
        }
    }

    static BookSearch open() {
        // Channel 3 is the default used by the first test.
        return open(3);
    }

    static BookSearch open(int channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearch.class).putExtra("channel", channel);
        BookSearch activity = Robolectric.buildActivity(BookSearch.class, intent).setup().get();
        // Drains the main looper so that anything the screen posted during creation has run before
        // its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void searchesAreKeptPerChannelAndFillTheInputAgain() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        BookSearch first = open();
        EditText input = first.findViewById(R.id.etSearch);
        assertEquals("book", input.getHint().toString());
        input.setText("linear algebra");
        first.findViewById(R.id.btnSearch).performClick();
        SearchHistoryDao store = SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        // The keyword was stored only under channel 3, and channel 2 stays empty.
        assertEquals("linear algebra", store.getByChannel(3).get(0).getKeyword());
        assertTrue(store.getByChannel(2).isEmpty());

        BookSearch second = open();
        ListView history = second.findViewById(R.id.lvSearchHistory);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping the first history row copies its keyword back into the search box.
        history.performItemClick(null, 0, 0);
        assertEquals("linear algebra", ((EditText) second.findViewById(R.id.etSearch)).getText().toString());

        second.findViewById(R.id.btnClearHistory).performClick();
        assertTrue(store.getByChannel(3).isEmpty());

        second.findViewById(R.id.ivSpeak).performClick();
        // The speech screen is started for a result, and feeding back RESULT_OK with a "result"
        // extra puts the recognised text into the input.
        Intent speech = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
        shadowOf(second).receiveResult(speech, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "topology"));
        assertEquals("topology", ((EditText) second.findViewById(R.id.etSearch)).getText().toString());
    }

    static void search(BookSearch activity, String keyword) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void aSearchAgainInOneChannelLeavesTheOtherChannelsHistory() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        // Clearing the static singletons makes getInstance build them for this test's application,
        // not one left over from an earlier test.
        SearchHistoryDao.instance = null; // each test has its own application
        app.history.DatabaseManager.instance = null;
        search(open(4), "linear algebra");
        search(open(5), "linear algebra");
        // Repeating a keyword in one channel raises that row's count to 2 instead of adding a row,
        // while the same keyword in channel 5 is a separate row with count 1.
        search(open(4), "linear algebra"); // the second time in channel 4: counted again

        SearchHistoryDao store = SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, store.getByChannel(4).size());
        assertEquals(2, store.getByChannel(4).get(0).getCount());
        assertEquals(1, store.getByChannel(5).size());
        assertEquals(1, store.getByChannel(5).get(0).getCount());
    }

    @Test
    public void aNewSearchShowsInTheHistoryOfTheSameScreen() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        SearchHistoryDao.instance = null; // each test has its own application
        app.history.DatabaseManager.instance = null;
        BookSearch activity = open(6);
        search(activity, "calculus");
        // Idles again so that work posted by the search has run before the list and its container
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ListView history = activity.findViewById(R.id.lvSearchHistory);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.llSearchHistory).getVisibility());
    }
}
