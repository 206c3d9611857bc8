/*
 * Immutable snapshot of whether the decor view fits system windows and of the status and
 * navigation bar visibilities, kept by ActivityBridge as its stored window state. It is created
 * only through WindowAttrsBuilder, and toBuilder copies every field so a caller can change one and
 * build a new instance. equals and hashCode cover all three fields.
 */
package com.elnoren.android.app;

import java.util.Objects;

public class WindowAttrs {

    public final boolean decorFitsSystemWindows;
    /**
     * Compared with View.VISIBLE by ActivityBridge; any other value means hidden.
     */
    public final int statusBarVisibility;
    public final int navigationBarVisibility;

    /**
     * Primitives copied from the builder, so the instance stays fixed after build.
     */
    public WindowAttrs(WindowAttrsBuilder builder) {
        this.decorFitsSystemWindows = WindowAttrsBuilder.getDecorFitsSystemWindows(builder);
        this.statusBarVisibility = WindowAttrsBuilder.getStatusBarVisibility(builder);
        this.navigationBarVisibility = WindowAttrsBuilder.getNavigationBarVisibility(builder);
    }

    public WindowAttrsBuilder toBuilder() {
        return new WindowAttrsBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowAttrs)) {
            return false;
        }
        WindowAttrs that = (WindowAttrs) o;
        return decorFitsSystemWindows == that.decorFitsSystemWindows &&
                statusBarVisibility == that.statusBarVisibility &&
                navigationBarVisibility == that.navigationBarVisibility;
    }

    @Override
    public int hashCode() {
        return Objects.hash(decorFitsSystemWindows, statusBarVisibility, navigationBarVisibility);
    }

    public static class WindowAttrsBuilder {

        /**
         * A new builder defaults to fitting system windows, and both visibilities start at 0,
         * which is View.VISIBLE, so a default build means visible bars.
         */
        public boolean decorFitsSystemWindows = true;
        public int statusBarVisibility;
        public int navigationBarVisibility;

        public WindowAttrsBuilder() {
        }

        public WindowAttrsBuilder(WindowAttrs params) {
            this.decorFitsSystemWindows = params.decorFitsSystemWindows;
            this.statusBarVisibility = params.statusBarVisibility;
            this.navigationBarVisibility = params.navigationBarVisibility;
        }

        public WindowAttrs build() {
            return new WindowAttrs(this);
        }

        public static boolean getDecorFitsSystemWindows(WindowAttrsBuilder builder) {
            return builder.decorFitsSystemWindows;
        }

        public WindowAttrsBuilder setDecorFitsSystemWindows(boolean decorFitsSystemWindows) {
            this.decorFitsSystemWindows = decorFitsSystemWindows;
            return this;
        }

        public static int getNavigationBarVisibility(WindowAttrsBuilder builder) {
            return builder.navigationBarVisibility;
        }

        public WindowAttrsBuilder setNavigationBarVisibility(int navigationBarVisibility) {
            this.navigationBarVisibility = navigationBarVisibility;
            return this;
        }

        public static int getStatusBarVisibility(WindowAttrsBuilder builder) {
            return builder.statusBarVisibility;
        }

        public WindowAttrsBuilder setStatusBarVisibility(int statusBarVisibility) {
            this.statusBarVisibility = statusBarVisibility;
            return this;
        }
    }
}
