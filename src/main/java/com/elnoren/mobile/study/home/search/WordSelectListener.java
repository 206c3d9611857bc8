/*
 * Receives a word picked in either search pane.
 */
package com.elnoren.mobile.study.home.search;

public interface WordSelectListener {

    void onWordSelected(String word);
}
