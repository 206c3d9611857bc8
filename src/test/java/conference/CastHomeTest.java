/*
 * Builds MainActivityNew under Robolectric and reads its funcItems, selectDeviceDialog and
 * dialogTitleView fields directly. Every text is compared with the app's string resources, not
 * with literal wording.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnoren.mobile.R;
import com.torsavel.mobile.ui.activity.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen-cast home: with no receiver connected, a function asks for one (toast and the receiver chooser, titled). */
@RunWith(RobolectricTestRunner.class)
public class CastHomeTest {

    @Test
    public void aFunctionWithNoReceiverOpensTheChooser() {
        MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        assertEquals(home.getString(R.string.tip_disconnect_device), ((TextView) home.findViewById(R.id.tv_device_name)).getText().toString());
        // The handler is called directly with the photo entry from funcItems, not through a view
        // click.
        home.onFuncModeClick(home.funcItems.get(MainActivityNew.FUNC_PHOTO));
        assertEquals(home.getString(R.string.device_unsearched), ShadowToast.getTextOfLatestToast());
        // ShadowToast keeps the latest toast text, so both the toast and the open dialog can be
        // checked after a single call.
        assertTrue(home.selectDeviceDialog.isShowing());
        assertEquals(home.getString(R.string.window_dialog_title), home.selectDeviceDialog.dialogTitleView.getText().toString());
    }
}
