/*
 * Immutable answer for one permission, or a joined list from requestCombined. toString leaves out
 * shouldShowRationale.
 */
package permission;

/** The answer for one runtime permission. */
public class PermissionResult {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }

    @Override
    public String toString() {
        return "PermissionResult{name='" + name + "', granted=" + granted + '}';
    }
}
