package com.elnoren.mobile.common;

/**
 * A search screen that tells its list items the keyword being searched, so they can highlight it.
 */
public interface KeywordProvider {
    String getKeyword();
}
