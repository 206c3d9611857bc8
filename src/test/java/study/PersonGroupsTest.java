/*
 * Checks group creation on the new-group page against the server. After signing a test account in,
 * saving a name finishes the page, and the server's first group then carries that name. Saving the
 * same name again shows the exists toast, keeps the page open and leaves the server with one
 * group. groups reads the list straight from the server endpoint.
 */
package study;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A person group made on the new-group page (My contact groups' +) is kept by the contacts server; a second of its name is refused. */
@RunWith(RobolectricTestRunner.class)
public class PersonGroupsTest {

    @Test
    public void aGroupIsMadeOnceByItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        FollowTest.signIn(manager, "gina");
        String me = manager.getAccount().getPuid();

        ModifyPersonGroupActivity page = Robolectric.buildActivity(ModifyPersonGroupActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.editName)).setText("Classmates");
        page.findViewById(R.id.btnRight).performClick();
        // Saving is asynchronous, so the test waits for the page to finish before it reads the
        // server.
        FollowTest.await(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals("Classmates", groups(me).get(0).getAsJsonObject().get("name").getAsString());

        ModifyPersonGroupActivity again = Robolectric.buildActivity(ModifyPersonGroupActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.editName)).setText("Classmates");
        again.findViewById(R.id.btnRight).performClick();
        // The refusal is a custom toast in the app's toast text view, and the page stays open so
        // the name could be changed.
        FollowTest.await(() -> ShadowToast.showedCustomToast("A group of this name exists", R.id.cx_widget_toast_text_view));
        assertFalse(again.isFinishing());
        // The toast alone does not prove nothing was stored; the count of one shows the server
        // holds no second group.
        assertEquals(1, groups(me).size());
    }

    /**
     * Posts the account's puid and returns data.list as received, one JSON object per group with a
     * name field.
     */
    private static JsonArray groups(String puid) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        return JsonParser.parseString(HttpUtil2.post("https://contactsyd.example/apis/friend/getFriendGroups", params))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
    }
}
