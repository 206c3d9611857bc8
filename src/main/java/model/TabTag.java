package model;

/**
 * Wraps one tab tag string in an object, with no check for null.
 */
public class TabTag {
    public String tabTag;

    public TabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    public String getTabTag() {
        return tabTag;
    }
}
