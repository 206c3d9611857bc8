package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the cooperative note list: the list fragment, given the caller's arguments,
 * answers the typed queries.
 */
public class NoteCooperateSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new NoteListCooperateFragment();
    }
}
