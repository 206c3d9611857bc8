package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the recycle bin: the recycle-bin list, given the caller's arguments (selection count, choice mode), answers the typed queries.
 */
public class NoteRubbishSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new NoteListRubbishFragment();
    }
}
