/*
 * Checks a ButtonDialog that shows a title from a string resource and a message, and that closes
 * when its OK button is pressed. Also checks ErrorCodes.getErrorMessage. It prefixes known network
 * exceptions with a bracketed code: 1001 for an unknown host and 1002 for a socket timeout. It
 * falls back to a general message for other exceptions and for null, and it switches the
 * unknown-host text when there is no active network.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.elnoren.mobile.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import dialogs.ButtonDialog;
import errors.ErrorCodes;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndErrorsTest {

    @Test
    public void buttonDialogShowsItsTextsAndClosesOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ButtonDialog dialog = new ButtonDialog(activity);
        dialog.setTitle(R.string.check_ap_is_open);
        // Setting the message text makes the message view visible.
        dialog.setMessageText("The screen is not reachable.");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.check_ap_is_open), dialog.titleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
        dialog.okButton.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkErrorsAreToldApartWithTheirCodes() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("[1001]" + context.getString(R.string.cx_exception_unknown_host_exception),
                ErrorCodes.getErrorMessage(context, new UnknownHostException("api.example")));
        assertEquals("[1002]" + context.getString(R.string.cx_exception_socket_timeout_exception),
                ErrorCodes.getErrorMessage(context, new SocketTimeoutException()));
        // An anonymous subclass of IllegalStateException is not one of the known network types, so
        // it gets the general message with no code.
        assertEquals(context.getString(R.string.cx_exception), ErrorCodes.getErrorMessage(context, new IllegalStateException() { }));
        assertEquals(context.getString(R.string.cx_exception), ErrorCodes.getErrorMessage(context, null));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info cleared, the same UnknownHostException reads as network
        // unavailable, still under code 1001.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("[1001]" + context.getString(R.string.cx_exception_unknown_host_exception_network_unavailable),
                ErrorCodes.getErrorMessage(context, new UnknownHostException("api.example")));
    }
}
