package host;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * An activity's focused view on the Robolectric host: Robolectric's activity answers getCurrentFocus() only with a view
 * a test handed it (setCurrentFocus), so a field the app itself gave focus (requestFocus, as New group does for the
 * name after it opens) was not seen, and the app's keyboard hiding failed on it. It now answers as a device does, with
 * the view focused in the activity's window (a view handed in first). Taken by all tests (robolectric.properties).
 */
@Implements(Activity.class)
public class ShadowWindowFocus extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected View getCurrentFocus() {
        View handedIn = super.getCurrentFocus();
        if (handedIn != null || real.getWindow() == null) {
            return handedIn;
        }
        return real.getWindow().getCurrentFocus();
    }
}
