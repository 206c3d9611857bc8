/*
 * Reports whether a screen reader is active by asking the system AccessibilityManager; a null
 * context gives false without any lookup.
 */
package accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityChecker {

    /**
     * 检查是否开启辅助功能（触摸浏览）
     */
    public static boolean isScreenReaderActive(Context context) throws RuntimeException {
        if (null == context) return false;

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isTouchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
        boolean enabled = accessibilityManager.isEnabled();
        // Both flags must hold, so touch exploration alone, or accessibility enabled alone, still
        // returns false.
        return isTouchExplorationEnabled && enabled;
    }
}
