/*
 * Holds the current system-bar appearance and window attributes of one AppCompatActivity, applies
 * requested changes to its Window and notifies listeners. A caller passes a complete new
 * SystemBarAppearance or WindowAttrs to updateSystemBarAppearance or updateWindowAttrs. Each part
 * that differs goes through its apply method, and the stored snapshot is rebuilt only for parts
 * whose apply returned true. Listeners are called once if the snapshot changed. Each listener is
 * tied to a LifecycleOwner and dropped when that owner is destroyed.
 */
package com.elnoren.android.app;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.library.app.AppLifecycleManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 该定制基于 {@link AppCompatActivity} 的定制进行
 */

public class ActivityBridge {

    /**
     * LinkedHashSet keeps registration order for dispatch and ignores a second add of the same
     * listener object; being public, it can also be edited directly, bypassing lifecycle removal.
     */
    public final Set<WindowAttrsListener> windowAttrsListeners = new LinkedHashSet<>();
    public final Set<AppearanceListener> appearanceListeners = new LinkedHashSet<>();
    public final AppCompatActivity activity;
    /**
     * Last snapshot actually applied to the window; it is replaced as a whole, never changed in
     * place, because the value class has only final fields.
     */
    public WindowAttrs windowAttrs;
    public SystemBarAppearance systemBarAppearance;

    public ActivityBridge(@NonNull AppCompatActivity activity,
                          @NonNull WindowAttrs windowAttrs,
                          @NonNull SystemBarAppearance systemBarAppearance) {
        this.activity = activity;
        this.windowAttrs = windowAttrs;
        this.systemBarAppearance = systemBarAppearance;
    }

    /**
     * Returns an equal copy built through the builder, so callers get a fresh instance rather than
     * the stored one.
     */
    @NonNull
    public SystemBarAppearance getSystemBarAppearance() {
        return this.systemBarAppearance.toBuilder().build();
    }

    @NonNull
    public WindowAttrs getWindowAttrs() {
        return this.windowAttrs.toBuilder().build();
    }

    /**
     * Registering against a DESTROYED owner is a no-op, because its ON_DESTROY has already passed
     * and the listener would never be removed.
     */
    public void addAppearanceListener(@NonNull LifecycleOwner owner,
                                      @NonNull AppearanceListener listener) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        this.appearanceListeners.add(listener);

        // The observer stays on the owner's lifecycle after it fires; removing a listener that
        // removeAppearanceListener already dropped just does nothing.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (owner1,
                                                                   event) -> removeAppearanceListenerOnDestroy(listener,
                owner1,
                event));

        // Replays the current appearance at once, but through dispatchAppearance, so every
        // registered listener receives it again, not only the new one.
        if (this.systemBarAppearance != null) {
            dispatchAppearance(this.systemBarAppearance);
        }
    }

    /**
     * Lifecycle callback that drops the listener on ON_DESTROY and ignores every other event.
     */
    private void removeAppearanceListenerOnDestroy(AppearanceListener listener,
                                                   LifecycleOwner owner,
                                                   Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.appearanceListeners.remove(listener);
        }
    }

    /**
     * Same contract as addAppearanceListener, for window attributes.
     */
    public void addWindowAttrsListener(@NonNull LifecycleOwner owner,
                                       @NonNull WindowAttrsListener listener) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        this.windowAttrsListeners.add(listener);

        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source,
                                       @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    windowAttrsListeners.remove(listener);
                }
            }
        });

        // As with appearance, this replay reaches all registered window-attribute listeners.
        if (this.windowAttrs != null) {
            dispatchWindowAttrs(this.windowAttrs);
        }
    }

    public void removeAppearanceListener(@NonNull AppearanceListener listener) {
        this.appearanceListeners.remove(listener);
    }

    public void removeWindowAttrsListener(@NonNull WindowAttrsListener listener) {
        this.windowAttrsListeners.remove(listener);
    }

    /**
     * Returns at once when the new value equals the stored one field by field.
     */
    public void updateSystemBarAppearance(@NonNull SystemBarAppearance newbies) {
        if (this.systemBarAppearance.equals(newbies)) {
            return;
        }

        // Snapshot taken before any apply step, so the final check can tell whether anything was
        // committed.
        SystemBarAppearance oldies = this.systemBarAppearance.toBuilder().build();

        // Despite the local name, this holds the requested new status bar color; it is applied
        // only if it differs from the stored one.
        int oldStatusBarColor = newbies.statusBarColor;

        if (oldStatusBarColor != this.systemBarAppearance.statusBarColor) {
            // The stored snapshot changes only when the apply method returns true; a false result
            // keeps the old value, so a later call with the same request tries again.
            if (applyStatusBarColor(oldStatusBarColor)) {
                this.systemBarAppearance = this.systemBarAppearance.toBuilder()
                        .setStatusBarColor(newbies.statusBarColor)
                        .build();
            }
        }

        int oldNavigationBarColor = newbies.navigationBarColor;

        if (oldNavigationBarColor != this.systemBarAppearance.navigationBarColor) {
            if (applyNavigationBarColor(oldNavigationBarColor)) {
                this.systemBarAppearance = this.systemBarAppearance.toBuilder()
                        .setNavigationBarColor(newbies.navigationBarColor)
                        .build();
            }
        }

        boolean lightStatusBar = newbies.lightStatusBar;
        boolean lightNavigationBar = newbies.lightNavigationBar;

        // The two icon flags are applied together, so a change to either one reapplies both.
        if (lightStatusBar != this.systemBarAppearance.lightStatusBar
                || lightNavigationBar != this.systemBarAppearance.lightNavigationBar) {

            if (applyLightSystemBarIcons(lightStatusBar, lightNavigationBar)) {
                this.systemBarAppearance = this.systemBarAppearance.toBuilder()
                        .setLightStatusBar(newbies.lightStatusBar)
                        .setLightNavigationBar(newbies.lightNavigationBar)
                        .build();
            }
        }

        // One dispatch per call. Example: if the request differs only in navigationBarColor, only
        // applyNavigationBarColor runs, the snapshot takes the new color, and listeners are called
        // once.
        if (!this.systemBarAppearance.equals(oldies)) {
            dispatchAppearance(this.systemBarAppearance);
        }
    }

    /**
     * Same diff, apply, commit and dispatch sequence as updateSystemBarAppearance, covering decor
     * fitting, then status bar visibility, then navigation bar visibility.
     */
    public void updateWindowAttrs(@NonNull WindowAttrs attrs) {
        if (this.windowAttrs.equals(attrs)) {
            return;
        }

        WindowAttrs oldies = this.windowAttrs.toBuilder().build();

        boolean decorFitsSystemWindows = attrs.decorFitsSystemWindows;

        if (decorFitsSystemWindows != this.windowAttrs.decorFitsSystemWindows) {
            if (applyDecorFitsSystemWindows(decorFitsSystemWindows)) {
                this.windowAttrs = this.windowAttrs.toBuilder()
                        .setDecorFitsSystemWindows(attrs.decorFitsSystemWindows)
                        .build();
            }
        }

        int statusBarVisibility = attrs.statusBarVisibility;

        if (statusBarVisibility != this.windowAttrs.statusBarVisibility) {
            if (applyStatusBarVisibility(statusBarVisibility)) {
                this.windowAttrs = this.windowAttrs.toBuilder()
                        .setStatusBarVisibility(attrs.statusBarVisibility)
                        .build();
            }
        }

        int navigationBarVisibility = attrs.navigationBarVisibility;

        if (navigationBarVisibility != this.windowAttrs.navigationBarVisibility) {
            if (applyNavigationBarVisibility(navigationBarVisibility)) {
                this.windowAttrs = this.windowAttrs.toBuilder()
                        .setNavigationBarVisibility(attrs.navigationBarVisibility)
                        .build();
            }
        }

        if (!this.windowAttrs.equals(oldies)) {
            dispatchWindowAttrs(this.windowAttrs);
        }
    }

    /**
     * A listener must not add or remove listeners on this bridge inside its callback; the live set
     * is being iterated and would throw ConcurrentModificationException.
     */
    public final void dispatchAppearance(@NonNull SystemBarAppearance appearance) {
        for (AppearanceListener listener : this.appearanceListeners) {
            listener.onAppearanceChanged(appearance);
        }
    }

    public final void dispatchWindowAttrs(@NonNull WindowAttrs attrs) {
        for (WindowAttrsListener listener : this.windowAttrsListeners) {
            listener.onWindowAttrsChanged(attrs);
        }
    }

    /**
     * Fitting the decor pairs with the DEFAULT cutout mode; not fitting pairs with SHORT_EDGES so
     * edge-to-edge content can also extend into a cutout on the short edges. Cutout modes exist
     * only from API 28, hence the guard.
     */
    public boolean applyDecorFitsSystemWindows(boolean decorFitsSystemWindows) {
        Window window = activity.getWindow();
        if (decorFitsSystemWindows) {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
                // The mode is set on the params object, and setAttributes is needed to push the
                // changed params to the window.
                window.setAttributes(lp);
            }
            WindowCompat.setDecorFitsSystemWindows(window, true);
        } else {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                window.setAttributes(lp);
            }
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }

        return true;
    }

    /**
     * On API 26 and later the insets controller sets both flags. On 23 to 25 only the status bar
     * bit of the system UI visibility is set or cleared, with the other bits kept, so
     * lightNavigationBar has no effect there; below 23 nothing changes. Returns true in every
     * case.
     */
    public boolean applyLightSystemBarIcons(boolean lightStatusBar, boolean lightNavigationBar) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 26) {
            WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(
                    window, window.getDecorView());
            controllerCompat.setAppearanceLightStatusBars(lightStatusBar);
            controllerCompat.setAppearanceLightNavigationBars(lightNavigationBar);
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (lightStatusBar) {
                window.getDecorView().setSystemUiVisibility(window.getDecorView()
                        .getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(window.getDecorView()
                        .getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        return true;
    }

    public boolean applyNavigationBarColor(int navigationBarColor) {
        Window window = activity.getWindow();
        // The window must draw its own bar backgrounds for the color set next to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(navigationBarColor);
        return true;
    }

    /**
     * Only View.VISIBLE shows the bar; every other value, INVISIBLE and GONE included, hides it.
     */
    public boolean applyNavigationBarVisibility(int visibility) {
        if (View.VISIBLE == visibility) {
            showNavigationBar();
        } else {
            hideNavigationBar();
        }
        return true;
    }

    /**
     * The stored appearance keeps the requested color; the eye-protection tint is mixed only into
     * the color actually painted.
     */
    public boolean applyStatusBarColor(int statusBarColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // When protection is on, the protection level is treated as a color laid over the bar
        // color. Example: 0x80000000 over 0xFFFFFFFF gives 0xFF7F7F7F, a mid grey.
        window.setStatusBarColor(AppLifecycleManager.getInstance().isProtectionEnabled() ?
                ColorUtils.compositeColors(AppLifecycleManager.getInstance()
                                .getProtectionLevel(),
                        statusBarColor) : statusBarColor);

        return true;
    }

    public boolean applyStatusBarVisibility(int visibility) {
        if (View.VISIBLE == visibility) {
            showStatusBar();
        } else {
            hideStatusBar();
        }
        return true;
    }

    /**
     * The four show and hide helpers go through WindowInsetsControllerCompat, so one code path
     * serves all API levels.
     */
    public final void hideNavigationBar() {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(
                window, window.getDecorView());
        controllerCompat.hide(WindowInsetsCompat.Type.navigationBars());
    }

    public final void showNavigationBar() {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(
                window, window.getDecorView());
        controllerCompat.show(WindowInsetsCompat.Type.navigationBars());
    }

    public final void hideStatusBar() {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(
                window, window.getDecorView());
        controllerCompat.hide(WindowInsetsCompat.Type.statusBars());
    }

    public final void showStatusBar() {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(
                window, window.getDecorView());
        controllerCompat.show(WindowInsetsCompat.Type.statusBars());
    }
}
