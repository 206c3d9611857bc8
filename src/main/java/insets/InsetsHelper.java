/*
 * Per-screen insets and swipe-back state live in two static maps keyed by the host object, each
 * value a LiveData created on first request. apply installs a window-insets listener on a view
 * that writes the system-bar insets into the host's LiveData, so screens observe that LiveData
 * rather than reading insets themselves. The many one-line methods are aliases that all reach
 * getInsetsLiveData or apply.
 */
package insets;

import android.graphics.Rect;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the insets of each screen (activity or fragment): a view bound with {@link #apply} reports
 * the system bar insets it receives to the screen's LiveData.
 */
public class InsetsHelper {
    /**
     * Weak keys let an entry go once its host is collected, so screens are never held here.
     */
    private static final Map<Object, MutableLiveData<InsetsProvider.Insets2>> insets = new WeakHashMap<>();
    private static final Map<Object, MutableLiveData<Boolean>> swipeBack = new WeakHashMap<>();

    /**
     * Synchronized, so two threads asking for a new host still share one LiveData; every later
     * call returns that same object.
     */
    public static synchronized MutableLiveData<InsetsProvider.Insets2> getInsetsLiveData(Object host) {
        MutableLiveData<InsetsProvider.Insets2> data = insets.get(host);
        if (data == null) {
            data = new MutableLiveData<>();
            insets.put(host, data);
        }
        return data;
    }

    /**
     * All four return the same object as getInsetsLiveData.
     */
    public static LiveData<InsetsProvider.Insets2> getInsets(Object host) { return getInsetsLiveData(host); }
    public static LiveData<InsetsProvider.Insets2> observe(Object host) { return getInsetsLiveData(host); }
    public static LiveData<InsetsProvider.Insets2> observeInsets(Object host) { return getInsetsLiveData(host); }
    public static LiveData<InsetsProvider.Insets2> createWindowInsets(Object host) { return getInsetsLiveData(host); }

    /** The view's window insets go to the host from now on. */
    public static void apply(final Object host, View view) {
        if (view == null) {
            return;
        }
        // ViewCompat keeps one such listener per view, so binding the view again replaces the
        // earlier host.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // setValue must run on the main thread, where insets are dispatched; a new Insets2 is
            // posted on every dispatch, even if unchanged.
            getInsetsLiveData(host).setValue(new InsetsProvider.Insets2(new Rect(bars.left, bars.top, bars.right, bars.bottom)));
            // The insets are returned unconsumed, so the view's children still receive them.
            return windowInsets;
        });
        // Asks for a fresh dispatch, so a value arrives even if the window already applied its
        // insets.
        ViewCompat.requestApplyInsets(view);
    }

    public static void applyInsets(Object host, View view) { apply(host, view); }
    public static void applyInsetsTo(Object host, View view) { apply(host, view); }
    public static void applyWindowInsets(Object host, View view) { apply(host, view); }
    public static void bindInsetsView(Object host, View view) { apply(host, view); }
    public static void attachDecorView(Object host, View view) { apply(host, view); }

    /** Whether swiping back is set up for the host. */
    public static synchronized MutableLiveData<Boolean> getSwipeBackState(Object host) {
        MutableLiveData<Boolean> data = swipeBack.get(host);
        if (data == null) {
            // A host that never called initSwipeBack reads false.
            data = new MutableLiveData<>(false);
            swipeBack.put(host, data);
        }
        return data;
    }

    public static void initSwipeBack(Object host, View target) {
        // A null target sets false, so a later call can turn swiping back off again.
        getSwipeBackState(host).setValue(target != null);
    }
}
