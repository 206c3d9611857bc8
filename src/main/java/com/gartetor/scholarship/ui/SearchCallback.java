package com.gartetor.scholarship.ui;

/** The search screen: told the keyword to put into its input (a history row was tapped). */
public interface SearchCallback {
    void fillKeyword(String keyword);
}
