/*
 * Runs one Robolectric test of the feedback conversation with an account set directly. A message
 * is sent and must show at once as type 1, then the backend must list it for the uid and the local
 * DAO must hold it with a positive id. A reply is seeded and a second screen opened, which must
 * show the reply as type 2 and the sent message exactly once. shows and count scan the message
 * list's adapter for items of a given type and content.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackActivity;
import com.elnoren.mobile.feedback.FeedbackMessage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import feedback.data.FeedbackMessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The feedback conversation: the user's message reaches the service, the service's answer comes back on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    /**
     * True when count finds at least one matching item.
     */
    private static boolean shows(FeedbackActivity screen, int type, String content) {
        return count(screen, type, content) > 0;
    }

    /**
     * Counts adapter items that are FeedbackMessage with the given type and exactly equal content;
     * items of other classes are skipped, and a null adapter counts 0.
     */
    private static int count(FeedbackActivity screen, int type, String content) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.elvFeedbackMsg)).getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FeedbackMessage && ((FeedbackMessage) item).getMessageType() == type
                    && content.equals(((FeedbackMessage) item).getContent())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aMessageIsSentAndTheServicesAnswerShowsOnTheNextVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        String uid = String.valueOf(64000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setName("Ann Lee");
        account.setFid("1000");
        AccountManager.getInstance().account = account;

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.etFeedbackMsg);
        input.requestFocus(); // the user taps the box to type
        input.setText("The reader closes on page 3");
        screen.findViewById(R.id.btnSendMsg).performClick();
        // Checked straight after the send with no wait, so the message must appear before the
        // service answers.
        assertTrue(shows(screen, 1, "The reader closes on page 3"));
        await(() -> {
            try {
                // A failing request counts as not yet, and the wait tries again.
                return backend("feeds?uid=" + uid).contains("The reader closes on page 3");
            } catch (Exception e) {
                return false;
            }
        });
        // the sent message keeps the id the service gave it, so the next visit's load doesn't add it a second time
        await(() -> new FeedbackMessageDao(app).queryMessages("1000", "Ann Lee").stream().anyMatch(m -> m.getId() > 0));

        // The reply is URL-encoded because it holds spaces and a comma.
        backend("feedbackReply?uid=" + uid + "&content=" + URLEncoder.encode("Thanks, it is mended in 6.2.8", StandardCharsets.UTF_8));
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        await(() -> shows(again, 2, "Thanks, it is mended in 6.2.8"));
        // Exactly 1: a sent message loaded again without its service id would count 2.
        assertEquals(1, count(again, 1, "The reader closes on page 3"));
    }
}
