/*
 * Interface that reports whether a feature is on and what numeric limit applies to it.
 */
package app.callbacks;

public interface FeatureToggle {

    boolean isEnabled();
    /** 获取限制 **/
    int getLimit();

    /**
     * Reports the feature as enabled and its limit as 0.
     */
    class NoopFeatureToggle implements FeatureToggle {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public int getLimit() {
            return 0;
        }
    }

    FeatureToggle DEFAULT = new NoopFeatureToggle();

}
