/*
 * Walks the country code flow of LoginByCodeActivity. Tapping its code label starts
 * NationalCodeActivity for a result, and that page's search starts NationalCodeSearchActivity.
 * Typing filters the search rows. Picking a row on the list page finishes it with a result, which
 * the test hands back to the sign-in screen itself with receiveResult.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginByCodeActivity;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.study.account.NationalCodeSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The country code list of sign-in by code: its search narrows it, a row picked comes back onto the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class NationalCodeTest {

    @Test
    public void aCodeFoundAndPickedIsTheSignInsCode() throws Exception {
        LoginByCodeActivity login = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        login.findViewById(R.id.tv_national_code).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        NationalCodeActivity codes = Robolectric.buildActivity(NationalCodeActivity.class, pick.intent).setup().get();
        View list = codes.getWindow().getDecorView();
        // Before any search the full list includes this row.
        assertNotNull(FollowTest.withText(list, "China"));

        codes.startSearch();
        NationalCodeSearchActivity search = Robolectric.buildActivity(NationalCodeSearchActivity.class,
                shadowOf(codes).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("sing");
        // The results update after the text changes, so the test waits; the match shows its code,
        // and other countries drop out.
        FollowTest.await(() -> FollowTest.withText(search.getWindow().getDecorView(), "Singapore") != null);
        assertNotNull(FollowTest.withText(search.getWindow().getDecorView(), "+65"));
        assertNull(FollowTest.withText(search.getWindow().getDecorView(), "China"));
        ((EditText) search.findViewById(R.id.et_keyword)).setText("zzz");
        FollowTest.await(() -> FollowTest.withText(search.getWindow().getDecorView(), "Singapore") == null);
        assertNull(FollowTest.withText(search.getWindow().getDecorView(), "+65"));

        // The pick is made on the original list page, not the search page, and that page's result
        // is what returns to sign-in.
        ContactsPickerTest.tap(FollowTest.withText(list, "Singapore"));
        assertTrue(codes.isFinishing());
        // Delivers the list page's result code and intent to sign-in under the request that
        // started the list.
        shadowOf(login).receiveResult(pick.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("+65", ((TextView) login.findViewById(R.id.tv_national_code)).getText().toString());
    }
}
