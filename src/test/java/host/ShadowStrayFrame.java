package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.ViewTreeObserver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A window's global layout on the Robolectric host: a window a finished test left can still be laid out while the next
 * test is being set up (a late answer of its background work posted to the main thread after Robolectric cleared it),
 * before that test's application exists, and its layout listeners (the activities' keyboard watchers read the visible
 * frame) then failed the next test with Robolectric's NullPointerException. Such a layout tells no listener; any other
 * as on a device. Taken by all tests (robolectric.properties).
 */
@Implements(ViewTreeObserver.class)
public class ShadowStrayFrame {

    @RealObject
    private ViewTreeObserver real;

    @Implementation
    protected void dispatchOnGlobalLayout() {
        if (RuntimeEnvironment.getApplication() == null) {
            return;
        }
        reflector(ObserverReflector.class, real).dispatchOnGlobalLayout();
    }

    @ForType(ViewTreeObserver.class)
    interface ObserverReflector {
        @Direct
        void dispatchOnGlobalLayout();
    }
}
