package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the list that picks notes for a collection: the list fragment, given the caller's arguments and selection, answers the typed queries.
 */
public class MoveHeJiToNoteSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new MoveHeJiToNoteListFragment();
    }
}
