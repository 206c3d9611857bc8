/*
 * Holds one boolean, set at construction and publicly mutable.
 */
package app.show;

/**
 * 控制是否显示
 */

public class ShowFlag {

    public boolean show;

    public ShowFlag(boolean show) {
        this.show = show;
    }
}
