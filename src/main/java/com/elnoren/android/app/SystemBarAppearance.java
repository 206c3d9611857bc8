/*
 * Immutable snapshot of the status and navigation bar colors and of whether their icons are light;
 * it is created and changed only through the nested builder. toBuilder copies all four fields into
 * a mutable builder, so a caller can change one field and build a new instance. ActivityBridge
 * uses this both to copy a snapshot and to commit a single field. equals and hashCode cover all
 * four fields, so snapshots holding the same values compare equal whatever their identity.
 */
package com.elnoren.android.app;

import java.util.Objects;

public class SystemBarAppearance {

    /**
     * ARGB color int; a default builder leaves it 0, fully transparent.
     */
    public final int statusBarColor;
    public final int navigationBarColor;
    /**
     * true asks for dark icons suited to a light bar background.
     */
    public final boolean lightStatusBar;
    public final boolean lightNavigationBar;

    /**
     * Values are primitives copied out of the builder, so later builder changes do not affect the
     * built instance.
     */
    public SystemBarAppearance(SystemBarAppearanceBuilder builder) {
        this.statusBarColor = SystemBarAppearanceBuilder.getStatusBarColor(builder);
        this.navigationBarColor = SystemBarAppearanceBuilder.getNavigationBarColor(builder);
        this.lightStatusBar = SystemBarAppearanceBuilder.getLightStatusBar(builder);
        this.lightNavigationBar = SystemBarAppearanceBuilder.getLightNavigationBar(builder);
    }

    public SystemBarAppearanceBuilder toBuilder() {
        return new SystemBarAppearanceBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SystemBarAppearance)) {
            return false;
        }
        SystemBarAppearance that = (SystemBarAppearance) o;
        return statusBarColor == that.statusBarColor &&
                navigationBarColor == that.navigationBarColor &&
                lightStatusBar == that.lightStatusBar &&
                lightNavigationBar == that.lightNavigationBar;
    }

    @Override
    public int hashCode() {
        return Objects.hash(statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar);
    }

    /**
     * Mutable companion with chained setters; a new builder starts with both colors 0 and both
     * light flags false.
     */
    public static class SystemBarAppearanceBuilder {

        public int statusBarColor;
        public int navigationBarColor;
        public boolean lightStatusBar;
        public boolean lightNavigationBar;

        public SystemBarAppearanceBuilder() {
        }

        public SystemBarAppearanceBuilder(SystemBarAppearance appearance) {
            this.statusBarColor = appearance.statusBarColor;
            this.navigationBarColor = appearance.navigationBarColor;
            this.lightStatusBar = appearance.lightStatusBar;
            this.lightNavigationBar = appearance.lightNavigationBar;
        }

        public SystemBarAppearance build() {
            return new SystemBarAppearance(this);
        }

        /**
         * The static accessors exist for the outer constructor and read the public field directly.
         */
        public static boolean getLightNavigationBar(SystemBarAppearanceBuilder builder) {
            return builder.lightNavigationBar;
        }

        public SystemBarAppearanceBuilder setLightNavigationBar(boolean lightNavigationBar) {
            this.lightNavigationBar = lightNavigationBar;
            return this;
        }

        public static boolean getLightStatusBar(SystemBarAppearanceBuilder builder) {
            return builder.lightStatusBar;
        }

        public SystemBarAppearanceBuilder setLightStatusBar(boolean lightStatusBar) {
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        public static int getNavigationBarColor(SystemBarAppearanceBuilder builder) {
            return builder.navigationBarColor;
        }

        public SystemBarAppearanceBuilder setNavigationBarColor(int navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        public static int getStatusBarColor(SystemBarAppearanceBuilder builder) {
            return builder.statusBarColor;
        }

        public SystemBarAppearanceBuilder setStatusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }
    }

}
