/*
 * Builds a follow end to end. Zoe's notebook, with openedState 3, and a note in it are put on the
 * notes test server by plain HTTP requests. Ben then follows zoe through ValidateFriendActivity.
 * Home is opened on its Following page and its first channel is searched for the note's title. A
 * click on the title's parent row must start ShowNoteActivity for that note's id.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.AttentionDynamicListFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home's Following (全部) of an account that follows another lists her note of a public book; its row opens it. */
@RunWith(RobolectricTestRunner.class)
public class FollowingFeedTest {

    /** Waits up to a minute, moving the app's clock (the feed's screen keeps asking for frames, which FollowTest.await, not moving it, would run on and on). */
    private static void await(BooleanSupplier done) throws Exception {
        // Gives up after a minute of real time. Each round moves the looper's clock 20 ms and
        // sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * params are name and value pairs: ("puid", zoe, "cid", "ff-book") adds puid and cid to the
     * query. An odd count throws on params[i + 1]. Only a 200 status is checked; the body is
     * ignored.
     */
    private static void get(String url, String... params) throws Exception {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < params.length; i += 2) b.addQueryParameter(params[i], params[i + 1]);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(b.build()).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static View withText(View view, String text) {
        // contentEquals compares the exact text, so "Lenses" does not match a longer title.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Depth-first over children. The instanceof test in the loop condition makes a plain view
        // end the loop at once, and null comes back when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void followingListsAFollowedAccountsPublicNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String zoe = SignIn.as("follow-feed-zoe");
        // The uid is read after zoe's sign-in, because ValidateFriendActivity takes it as friendid
        // once ben is signed in.
        String zoeUid = AccountManager.getInstance().getAccount().getUid();
        get("https://notes.example/apis/note/uploadNotebook", "puid", zoe, "cid", "ff-book", "name", "Maths", "openedState", "3");
        get("https://notes.example/apis/note/uploadNote", "puid", zoe, "from", "ff-note", "notebookCid", "ff-book", "title", "Lenses", "content", "Convex lenses converge light");

        // Switches the signed-in account to ben. Zoe's puid and uid stay in the local variables.
        SignIn.as("follow-feed-ben");
        Intent follow = new Intent(app, ValidateFriendActivity.class).putExtra("friendid", zoeUid);
        ValidateFriendActivity page = Robolectric.buildActivity(ValidateFriendActivity.class, follow).setup().get();
        // The follow page finishing is taken as the follow having gone through.
        await(page::isFinishing);

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome")).setup().visible();
        MainTabActivity tabs = controller.get();
        // The current page is cast to MainPageParentFragment, which holds only while the tabHome
        // tag has opened Home.
        MainPageFragment home = ((MainPageParentFragment) tabs.getCurrentPage()).mainPageFragment;
        home.viewPager.setCurrentItem(2); // Following, its first channel 全部
        // Reads the fragment at the same index the pager was moved to.
        MainPageAttentionFragment following = (MainPageAttentionFragment) home.pagerAdapter.getItem(2);
        // A one-element array lets the lambda keep the row it found.
        View[] row = new View[1];
        // Requires that the channel fragment exists, that the title is in its list, and that the
        // row is shown with a height. Only then does the click hit a laid-out row.
        await(() -> following.pagerAdapter.getFragment(0) instanceof AttentionDynamicListFragment
                && (row[0] = withText(((AttentionDynamicListFragment) following.pagerAdapter.getFragment(0)).recyclerView, "Lenses")) != null
                && row[0].isShown() && row[0].getHeight() > 0);
        ((View) row[0].getParent()).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), opened.getComponent().getClassName());
        // The id is the "from" value the note was uploaded with.
        assertEquals("ff-note", opened.getStringExtra("noteId"));
        controller.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }
}
