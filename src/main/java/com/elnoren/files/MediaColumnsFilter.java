/*
 * Predicate deciding whether a MediaColumns entry passes a filter.
 */
package com.elnoren.files;

public interface MediaColumnsFilter {
    boolean accept(MediaColumns mediaColumns);
}
