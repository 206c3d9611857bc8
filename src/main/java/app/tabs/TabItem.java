/*
 * Mutable pair of a tab title and the Fragment shown for it; both fields are public and are also
 * exposed through getters and setters.
 */
package app.tabs;

import androidx.fragment.app.Fragment;

public class TabItem {
    public String title;
    public Fragment fragment;

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TabItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    /**
     * Leaves both fields null until they are set.
     */
    public TabItem() {
    }
}
