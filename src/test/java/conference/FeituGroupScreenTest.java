package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.android.widget.ToastView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituGroupScreenActivity;
import com.elnoren.mobile.webapp.jsprotocal.screencast.FeituShowProtocol;
import com.torsavel.mobile.component.net.UdpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Feitu group screens: the classroom page's CLIENT_STUDENT_FEITU_SHOW call (handed in here as the page makes it) starts
 * the screen search service (UdpService, declared in the manifest) and opens the screen list, whose Connect checks the
 * typed screen address.
 */
@RunWith(RobolectricTestRunner.class)
public class FeituGroupScreenTest {

    @Test
    public void thePageStartsTheSearchAndOpensTheListWhichChecksTheTypedAddress() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new FeituShowProtocol(page, null).execute("{}");
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UdpService.class.getName(), search.getComponent().getClassName());
        assertNotNull(page.getPackageManager().resolveService(search, 0));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(FeituGroupScreenActivity.class.getName(), opened.getComponent().getClassName());
        FeituGroupScreenActivity screens = Robolectric.buildActivity(FeituGroupScreenActivity.class, opened).setup().get();
        screens.findViewById(R.id.screen_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screens.getString(R.string.ic_sel_ip), toastText());
        EditText address = screens.findViewById(R.id.input_ip);
        assertNotNull(address);
        address.setText("10.0.0");
        screens.findViewById(R.id.screen_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screens.getString(R.string.ic_invalid_ip), toastText());
    }

    /** The text the app's toast shows (CxToast: a toast with the app's own ToastView). */
    private static String toastText() {
        return ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
