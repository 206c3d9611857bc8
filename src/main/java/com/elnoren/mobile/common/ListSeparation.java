package com.elnoren.mobile.common;

/**
 * A section header row of a mixed list (a search result list of several kinds): its id tells the
 * section, its title is shown.
 */
public class ListSeparation {

    private final int id;
    private final String title;

    public ListSeparation(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
