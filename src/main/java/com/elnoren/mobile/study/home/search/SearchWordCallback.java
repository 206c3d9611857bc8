/*
 * Receives a word submitted from the suggestion pane.
 */
package com.elnoren.mobile.study.home.search;

public interface SearchWordCallback {

    void onWordSubmitted(String word);
}
