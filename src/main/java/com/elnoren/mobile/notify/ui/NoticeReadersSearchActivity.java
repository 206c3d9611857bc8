package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches a notice's readers or non-readers by name.
 */
public class NoticeReadersSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // "read" picks the list searched: the readers, or those who have not read the notice; the
        // notice itself comes through TempObjectCache under "notice".
        if (args.getBoolean("read")) {
            NoticeReadersFragment fragment = new NoticeReadersFragment();
            fragment.setArguments(args);
            return fragment;
        }
        NoticeUnReadersFragment fragment = new NoticeUnReadersFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
