package app.util;

import android.app.Activity;

/**
 * Activity辅助类
 */
public class ActivityHelper {
    /**
     * Has an empty body, so calling it changes no state.
     */
    public void onCreate() {

    }

    /**
     * Has an empty body and keeps no reference to the activity passed in.
     */
    public static void bindActivity(Activity activity){
    }
}
