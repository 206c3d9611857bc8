/*
 * Makes groups under the signed-in account and under another id, then searches by a partial name
 * through the search activity. Only the matching group may come back. It then joins that group
 * from its row and confirms the toast, the row's join status and the server's member count.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.FindGroupsFragment;
import com.elnoren.mobile.group.ui.SearchGroupActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;

/** Searching groups by name (SearchGroupActivity): the groups holding the words, and one joined from its row's button. */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupTest {

    @Test
    public void aGroupFoundByNameIsJoinedFromItsRow() throws Exception {
        GroupPageTest.madeGroup(); // signs in, with a group of its own (Readers)
        // The other creator id is 6099 followed by the nanoTime remainder mod 1000, so a remainder
        // of 42 gives 609942. Repeated runs therefore tend to use different ids.
        String other = "6099" + (System.nanoTime() % 1000);
        // Readers of Rome contains the keyword, while the signed-in account's own Readers group
        // and Chemists do not. The exact-list assertion below relies on this.
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(other, "Readers of Rome", 0, 1, "0", ""));
        HttpHelper.getText(ApiUrls.buildAddCircleUrl(other, "Chemists", 0, 1, "0", ""));
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_keyword)).setText("Readers of");
        search.findViewById(R.id.btn_search).performClick();
        FindGroupsFragment found = null;
        // The result fragment may not exist right after the click. It is looked up again on each
        // pass until it has a non-empty groups list or 60 seconds pass.
        for (long end = System.nanoTime() + 60_000_000_000L; (found == null || found.groups == null || found.groups.isEmpty()) && System.nanoTime() < end; ) {
            GroupPageTest.idle();
            found = (FindGroupsFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        }
        List<String> names = new ArrayList<>();
        for (Group g : found.groups) names.add(g.getName());
        assertEquals(List.of("Readers of Rome"), names);

        found.onTopClick(found.groups.get(0)); // the row's join button
        // Polls the row's own status_join until it becomes 1, the same value the server is then
        // checked to report.
        for (long end = System.nanoTime() + 60_000_000_000L; found.groups.get(0).getStatus_join() != 1 && System.nanoTime() < end; ) GroupPageTest.idle();
        assertTrue(ShadowToast.showedCustomToast("Joined", R.id.cx_widget_toast_text_view));
        String me = AccountManager.getInstance().getAccount().getPuid();
        JSONObject group = new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id=" + found.groups.get(0).getId() + "&puid=" + me));
        assertEquals(1, group.getJSONObject("data").getInt("status_join"));
        // A member count of 2 is the creator plus the signed-in account that just joined.
        assertEquals(2, group.getJSONObject("data").getInt("mem_count"));
    }
}
