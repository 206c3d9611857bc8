/*
 * Feeds scanned text with an INTELLIGENT_CLASSROOM: prefix and a JSON body to QrCodeScanHandler.
 * The confirm screen is then built from the intent that was started, and the test checks the room
 * name and the network names. The confirm click's answer arrives asynchronously, so the test polls
 * until a CustomerDialog is the latest dialog before checking its text and its button.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.ConfirmScreenActivity;
import com.elnoren.mobile.main.QrCodeScanHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A classroom screen's QR code read by the app's scanner opens the screen's confirm page (its name and networks);
 * Confirm looks for an address of the screen on the phone's own network, and with none (this machine has only
 * loopback, which the check skips) asks to join the screen's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomQrTest {

    @Test
    public void theClassroomsCodeOpensTheConfirmPageAndConfirmAsksForTheScreensWifi() throws Exception {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        // Both network entries carry the loopback address 127.0.0.1.
        new QrCodeScanHandler(scanner).handleScanResult("INTELLIGENT_CLASSROOM:{\"name\":\"Room 204\",\"devicename\":\"Screen\","
                + "\"devicetype\":\"1\",\"data\":[{\"netname\":\"Lab\",\"ip\":\"127.0.0.1\"},{\"netname\":\"Lab 5G\",\"ip\":\"127.0.0.1\"}]}");
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ConfirmScreenActivity.class.getName(), opened.getComponent().getClassName());
        ConfirmScreenActivity confirm = Robolectric.buildActivity(ConfirmScreenActivity.class, opened).setup().get();
        assertEquals("Room 204", ((TextView) confirm.findViewById(R.id.screen_name)).getText().toString());
        // Network names are joined with a newline, in the order of the data array.
        assertEquals("Lab\nLab 5G", ((TextView) confirm.findViewById(R.id.network_name)).getText().toString());

        confirm.findViewById(R.id.confirm_screen).performClick();
        // Each round advances the main looper by 50 ms and sleeps 20 ms of real time so background
        // work can post its result; the loop stops when a CustomerDialog appears or after 60
        // seconds.
        for (long end = System.nanoTime() + 60_000_000_000L; !(ShadowDialog.getLatestDialog() instanceof CustomerDialog) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        CustomerDialog tip = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The dialog's OK button is labelled Settings, and clicking it starts the system Wi-Fi
        // settings.
        assertEquals("Settings", tip.okButton.getText().toString());
        assertEquals("Connect to the same Wi-Fi as the screen", ((TextView) tip.contentLayout.findViewById(R.id.tvMessage)).getText().toString());
        tip.okButton.performClick();
        // Only the intent's action is checked, not a component.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(confirm).getNextStartedActivity().getAction());
    }
}
