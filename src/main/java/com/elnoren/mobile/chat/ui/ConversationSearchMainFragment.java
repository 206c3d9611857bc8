/*
 * Fragment form of the conversation search screen. onCreate sets searchType to 60, lets the
 * arguments Bundle override it and the hint, and then calls the superclass onCreate.
 * createPresenter picks the presenter from that type, and notifyPresenterSearch sends it each
 * trimmed keyword. It follows the same hint and routing rules as the activity, but reads fragment
 * arguments instead of intent extras and hides the keyboard on pause.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchForChoiceModelFragment;

import com.elnoren.library.helper.KeyboardUtils;

import chat.listener2.SearchController;
import chat.listener2.SearchPresenter;

public class ConversationSearchMainFragment extends SearchForChoiceModelFragment {

    public String searchHint;

    @Override
    public String getHintText() {
        // A null or empty searchHint falls back to the resource for searchType.
        if (!TextUtils.isEmpty(searchHint)) {
            return searchHint;
        } else {
            return getHintForType(searchType);
        }
    }

    @Override
    public SearchPresenter createPresenter() {
        // 60: search across all conversations
        return searchType == 60 ? new ConversationListFragment() : new ConversationSearchFragment();
    }

    @Override
    public void notifyPresenterSearch(String text) {
        // Controllers receive searchType along with the trimmed text, other presenters only the
        // text, and a null presenter ignores the keyword. text must not be null.
        SearchPresenter presenter = this.presenter;
        if (presenter instanceof SearchController) {
            ((SearchController) presenter).showResult(text.trim(), searchType);
        } else if (presenter != null) {
            presenter.onQueryChanged(text.trim());
        }
    }

    public final String getHintForType(int type) {
        switch (type) {
            case 61:
                return getString(R.string.pcenter_contents_contants);
            case 62:
                return getString(R.string.pcenter_wechat_groupchatname);
            case 63:
                return getString(R.string.message_chat_history);
            case 64:
                return getString(R.string.in_box);
            default:
                return getString(R.string.comment_serarch);
        }
    }

    public final void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 60 for a missing key. A null Bundle leaves searchType at the 60 set
            // in onCreate and searchHint null.
            searchType = arguments.getInt("searchType", 60);
            searchHint = arguments.getString("searchHint");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The type and hint are loaded before super.onCreate, so the superclass sees them while it
        // creates the fragment.
        setAutoSearch(true);
        searchType = 60;
        loadArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // keywordInput is a superclass field; hiding the soft input here stops the keyboard from
        // staying up once the fragment pauses.
        KeyboardUtils.hideSoftInput(keywordInput);
    }
}
