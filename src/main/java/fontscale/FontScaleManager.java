/*
 * A process-wide singleton that rescales font size and display density using values supplied by a
 * callback. Nothing changes until setEnabled(true) is called and a callback is set. A scale of
 * zero or less, including the -1 returned when there is no callback, leaves settings untouched.
 * Above API 24, font scale is applied by returning a new Context from wrapContext. On API 24 and
 * below, applyFontScaleLegacy updates the given Resources in place. adjustDensity records the
 * original density on its first call and then scales or restores it for each activity.
 */
package fontscale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class FontScaleManager {

    /**
     * volatile, so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile FontScaleManager instance;

    public FontScaleCallback callback;

    public boolean enabled;

    public List<Class<? extends Activity>> excludedActivities = new ArrayList<>();

    /**
     * Recorded once by the first adjustDensity call. A value of 0 means it has not been recorded
     * yet.
     */
    public int baseDensityDpi;

    public float baseDensity;

    public static FontScaleManager getInstance() {
        if (instance == null) {
            synchronized (FontScaleManager.class) {
                if (instance == null) {
                    instance = new FontScaleManager();
                }
            }
        }
        return instance;
    }

    public void excludeActivity(Class<? extends Activity> activityClazz) {
        excludedActivities.add(activityClazz);
    }

    public Context wrapContext(Context context) {
        // VERSION_CODES.N is API 24, so this path covers API 25 and up, and the legacy method
        // covers the rest.
        if (enabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            try {
                float scale = resolveFontScale(context);
                if (scale > 0) {
                    Configuration configuration = context.getResources().getConfiguration();
                    configuration.fontScale = scale;
                    return context.createConfigurationContext(configuration);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return context;
    }

    public void applyFontScaleLegacy(Context context, Resources resources) {
        if (enabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            try {
                float scale = resolveFontScale(context);
                if (scale > 0) {
                    Configuration configuration = resources.getConfiguration();
                    configuration.fontScale = scale;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void adjustDensity(Activity activity, Resources resources) {
        // Taken from the application context on the first call and kept as the reference for all
        // later scaling.
        if (baseDensity == 0) {
            DisplayMetrics displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
            baseDensity = displayMetrics.density;
            baseDensityDpi = displayMetrics.densityDpi;
        }
        if (enabled) {
            float scale = resolveDensityScale(activity);
            if (scale > 0) {
                // Excluded activities get the base values written back, instead of keeping
                // whatever density their resources hold.
                if (excludedActivities.contains(activity.getClass())) {
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    dm.density = baseDensity;
                    dm.densityDpi = baseDensityDpi;
                } else {
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    dm.density = baseDensity * scale;
                    // For example, a base of 2.75 with a scale of 1.2 gives density 3.3 and
                    // densityDpi (int)(160 * 3.3) = 528.
                    dm.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * dm.density);
                }
            }
        }
    }

    /**
     * Uses the recorded base density, so it ignores any scaling. Before adjustDensity has run, it
     * reads the application's current density. Example: 10 dp at 2.75 gives ceil(27.5) = 28 px.
     */
    public int dpToPx(Context context, float dp) {
        float scale = baseDensity == 0.0f ? context.getApplicationContext().getResources().getDisplayMetrics().density : baseDensity;
        return (int) Math.ceil(dp * scale);
    }

    public int pxToDp(Context context, int px) {
        float scale = baseDensity == 0.0f ? context.getApplicationContext().getResources().getDisplayMetrics().density : baseDensity;
        // Also rounds up: 28 px at 2.75 gives ceil(10.18) = 11 dp.
        return (int) Math.ceil(px / scale);
    }

    public void setCallback(FontScaleCallback callback) {
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * -1 signals that there is no callback. Callers treat any value of zero or less as "do not
     * change".
     */
    public float resolveDensityScale(Context context) {
        if (callback != null) {
            return callback.getDensityScale(context);
        }
        return -1;
    }

    public float resolveFontScale(Context context) {
        if (callback != null) {
            return callback.getFontScale(context);
        }
        return -1;
    }

    /**
     * Supplies the scales to apply. Returning zero or less for either scale leaves it unchanged.
     */
    public interface FontScaleCallback {

        float getFontScale(Context context);

        float getDensityScale(Context context);
    }
}
