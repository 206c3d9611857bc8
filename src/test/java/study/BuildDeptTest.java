/*
 * Checks the contacts pages against the live contacts server: a department made on the
 * new-department page is later read back with the account's custom departments. A second
 * department with the same name is refused with a toast and leaves the count at one. A person is
 * added under a department whose id comes from that server list. Each test resets the account
 * singleton and signs in its own account before it opens any page.
 */
package study;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.android.widget.ToastView;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import app.book.ThrottleGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A team department made on the new-department page, and a person added to it on the new-person page; a department made on the new-department page is kept by the contacts server; OK is off while the name is empty, and a second of its name is refused; a person's wrong phone is refused. */
@RunWith(RobolectricTestRunner.class)
public class BuildDeptTest {

    @Test
    public void aDepartmentIsMadeOnceByItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes createInstanceWith build a new manager, so no account from
        // an earlier test carries over.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        FollowTest.signIn(manager, "study-dana");
        String me = manager.getAccount().getPuid();

        BuildNewDeptActivity page = Robolectric.buildActivity(BuildNewDeptActivity.class).setup().get();
        // With the name box still empty, OK does not take taps.
        assertFalse(page.findViewById(R.id.btnRight).isClickable());
        ((EditText) page.findViewById(R.id.editName)).setText("Teachers");
        page.findViewById(R.id.btnRight).performClick();
        // The page saves asynchronously and finishes itself only after the server accepts the
        // name, so the test waits for that before asserting.
        FollowTest.await(page::isFinishing);
        assertTrue(page.isFinishing());
        assertTrue(BuildNewDeptActivity.changed);
        // get(0) assumes the new department is the first in the account's custom list.
        assertEquals("Teachers", teamDepts(me).get(0).getAsJsonObject().get("name").getAsString());

        BuildNewDeptActivity again = Robolectric.buildActivity(BuildNewDeptActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.editName)).setText("Teachers");
        ThrottleGate.lastTime = 0; // a user's pause: OK takes no tap within half a second of the last
        again.findViewById(R.id.btnRight).performClick();
        // The refusal is shown as a custom toast whose text sits in the widget's toast text view,
        // not as a plain toast.
        FollowTest.await(() -> ShadowToast.showedCustomToast("A department of this name exists", R.id.cx_widget_toast_text_view));
        assertFalse(again.isFinishing());
        // The refused attempt must not have created a second entry on the server.
        assertEquals(1, teamDepts(me).size());
    }

    @Test
    public void aPersonIsAddedToTheDepartmentByNameAndPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        FollowTest.signIn(manager, "study-dirk");
        String me = manager.getAccount().getPuid();
        BuildNewDeptActivity dept = Robolectric.buildActivity(BuildNewDeptActivity.class).setup().get();
        ((EditText) dept.findViewById(R.id.editName)).setText("Tutors");
        dept.findViewById(R.id.btnRight).performClick();
        FollowTest.await(dept::isFinishing);
        // The department's server id is passed as the "pid" extra, which tells the new-person page
        // where to add the person.
        String pid = teamDepts(me).get(0).getAsJsonObject().get("id").getAsString();

        BuildPersonActivity page = Robolectric.buildActivity(BuildPersonActivity.class,
                new Intent(app, BuildPersonActivity.class).putExtra("pid", pid)).setup().get();
        ((EditText) page.findViewById(R.id.et_name)).setText("Kim");
        ((EditText) page.findViewById(R.id.et_mobile)).setText("16812345678");
        page.findViewById(R.id.btnRight).performClick();
        // The first number is refused with the format toast, and the page stays open so the second
        // number can be tried.
        FollowTest.await(() -> ShadowToast.showedCustomToast("手机号码格式不正确", R.id.cx_widget_toast_text_view));
        assertEquals("手机号码格式不正确", ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString());
        ((EditText) page.findViewById(R.id.et_mobile)).setText("13812345678");
        page.findViewById(R.id.btnRight).performClick();
        // With a number the page accepts, the page finishes once the add succeeds.
        FollowTest.await(page::isFinishing);
        assertTrue(BuildPersonActivity.addSucceeded);
        Map<String, String> params = new HashMap<>();
        params.put("puid", me);
        params.put("type", "bycustom");
        // The "bycustom" roster is read back, and the check looks for the quoted phone and name in
        // the raw JSON text. The response is the assertion message, so a failure prints it.
        String people = HttpUtil2.post("https://contactsyd.example/apis/contacts/contactsRosterUsers", params);
        assertTrue(people, people.contains("\"13812345678\"") && people.contains("\"Kim\""));
    }

    /**
     * Posts the puid with type "custom" and returns the data.depts array. If the response lacks
     * data or depts, the test fails with an exception rather than an empty array.
     */
    private static JsonArray teamDepts(String puid) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("type", "custom");
        return JsonParser.parseString(HttpUtil2.post("https://contactsyd.example/apis/contacts/depts", params))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("depts");
    }
}
