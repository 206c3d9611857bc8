/*
 * Combines media-column filters so that a row passes only when every one accepts it; a null or
 * empty array accepts every row.
 */
package com.elnoren.files;

public class AllOfFilter implements MediaColumnsFilter {
    public MediaColumnsFilter[] filters;

    public AllOfFilter(MediaColumnsFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(MediaColumns columns) {
        if (filters == null || filters.length == 0) return true;
        for (MediaColumnsFilter filter : filters) {
            // Stops at the first filter that rejects, so later filters are not called.
            if (!filter.accept(columns)) return false;
        }
        return true;
    }
}
