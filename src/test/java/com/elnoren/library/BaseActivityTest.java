/*
 * Exercises BaseActivity through a minimal subclass in three areas: per-screen swipe-back pages,
 * FragmentLauncher opening FragmentContainerActivity with a fragment class and its arguments, and
 * CxToast showing its text. Robolectric records started activities instead of launching them. The
 * test therefore takes the recorded intent and builds the container activity from it by hand.
 */
package com.elnoren.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.swipeback.SwipeBackHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The screens' base: swipe-back pages, hosted fragments, toasts. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The theme is set before super.onCreate, because an AppCompat-based activity needs an
     * AppCompat theme by the time its onCreate runs. A bare TextView gives the screen content
     * without a layout resource.
     */
    public static class Screen extends BaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }
    }

    /**
     * An empty fragment whose class the launcher passes on, so the container has something to
     * instantiate.
     */
    public static class Hosted extends Fragment {
    }

    @Test
    public void eachScreenHasItsSwipeBackPageStackedInOpeningOrder() {
        // The two screens are created one after the other, and the later one's previous page is
        // expected to be the earlier one's.
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        // each screen gets its own swipe-back page, stacked in opening order
        assertSame(SwipeBackHelper.getPage(first), SwipeBackHelper.getPreviousPage(SwipeBackHelper.getPage(second)));
    }

    @Test
    public void launchedFragmentOpensInTheContainerWithItsArguments() {
        Bundle extras = new Bundle();
        extras.putString("id", "42");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        FragmentLauncher.startFragment(screen, Hosted.class, extras);
        // The intent FragmentLauncher started, captured by the shadow rather than run.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class, intent);
        // The theme goes onto the not-yet-created activity so it is in place before setup() drives
        // onCreate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentContainerActivity activity = controller.setup().get();
        assertTrue(activity.fragment instanceof Hosted);
        assertEquals("42", activity.fragment.getArguments().getString("id"));
        assertTrue(activity.fragment.isAdded());

        // The "fragment" extra names a class that does not exist, and the container is expected to
        // finish rather than show anything.
        Intent unknown = new Intent().putExtra("fragment", "no.such.Fragment");
        ActivityController<FragmentContainerActivity> bad = Robolectric.buildActivity(FragmentContainerActivity.class, unknown);
        bad.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        assertTrue(bad.setup().get().isFinishing());
    }

    @Test
    public void toastShowsItsText() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        CxToast.makeText(screen, "saved").show();
        // Passes only if a custom-view toast was shown whose view with that id holds "saved".
        assertTrue(ShadowToast.showedCustomToast("saved", com.elnoren.mobile.R.id.cx_widget_toast_text_view));
    }
}
