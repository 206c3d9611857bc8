/*
 * Checks searching a group's topics. Two topics are posted to a new group, and the group page's
 * search entry opens TopicSearchActivity. A keyword is typed, and the test polls the search
 * screen's fragments until a TopicSubListFragment lists something. The titles found must be
 * exactly the one holding the keyword.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import study.FollowTest;

/** Searching a group's topics from its page's search bar (TopicSearchActivity): the topics holding the words. */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchTest {

    @Test
    public void theTopicsHoldingTheWordsAreFound() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        GroupPageTest.post(group, "Lab notes");
        ActivityController<TopicListActivity> controller = GroupPageTest.open(group);
        TopicSubListFragment page = controller.get().fragment;
        FollowTest.await(() -> page.topics.size() >= 2);
        // Called directly in place of the tap. Its started intent is read from the shadow and
        // built into the search activity.
        page.openTopicSearch(); // the search bar's tap
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Reading");
        TopicSubListFragment results = null;
        // Up to 60 seconds, each round idles the app and takes the last TopicSubListFragment the
        // manager holds. The loop stops once that fragment has topics. If time runs out with no
        // such fragment, results stays null and the title loop throws.
        for (long end = System.nanoTime() + 60_000_000_000L; (results == null || results.topics.isEmpty()) && System.nanoTime() < end; ) {
            GroupPageTest.idle();
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                if (f instanceof TopicSubListFragment) results = (TopicSubListFragment) f;
            }
        }
        List<String> found = new ArrayList<>();
        for (Topic t : results.topics) found.add(t.getTitle());
        // Exact list equality: Lab notes must be absent and Reading list must appear once.
        assertEquals(List.of("Reading list"), found);
        controller.pause().stop().destroy();
    }
}
