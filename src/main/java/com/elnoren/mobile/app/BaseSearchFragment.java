package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.util.SubmitButtonUtils;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import search.SearchListener;

/**
 * A list fragment that can also serve as the result list of a search screen. The search screen
 * hands it a {@link SearchResultListener} (then {@link #hasListener} is true) and its keywords
 * through {@link #onSearch(String)}; a {@link SearchListener} set by the screen is told the
 * selected count instead of the fragment's own submit button.
 */
public class BaseSearchFragment extends BaseFragment implements SearchPresenter {

    public Activity activity;
    public SearchResultListener listener;
    public boolean hasListener;
    public SearchListener searchListener;
    public String keyword;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void setListener2(SearchResultListener listener) {
        this.listener = listener;
        this.hasListener = listener != null;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void onSearch(String keyword) {
        this.keyword = keyword;
    }

    /** The search screen's keywords (SearchPresenter): kept as onSearch keeps them. */
    @Override
    public void onQueryChanged(String keyword) {
        onSearch(keyword);
    }

    /** The search screen cleared its keywords; a list with results of its own clears them. */
    @Override
    public void clearResults() {
    }

    /**
     * Shows the selected count on the submit button, or tells the search screen when there is one (its
     * SearchResultListener takes the count as onItemSelected, as SwipeBackSearchForChoiceModelActivity shows it).
     */
    public void updateSubmitButton(Button submitButton, int selectedCount) {
        if (searchListener != null) {
            searchListener.onSelectedCountChanged(selectedCount);
        } else if (listener != null) {
            listener.onItemSelected(selectedCount);
        } else if (submitButton != null) {
            SubmitButtonUtils.updateSubmitButton(getActivity(), submitButton, selectedCount);
        } else if (listener != null) {
            listener.onItemSelected(selectedCount);
        }
    }

    public void updateSubmitActionView(ActionView submitView, int selectedCount) {
        if (searchListener != null) {
            searchListener.onSelectedCountChanged(selectedCount);
        } else if (submitView != null) {
            SubmitButtonUtils.updateSubmitActionView(getActivity(), submitView, selectedCount);
        } else if (listener != null) {
            listener.onItemSelected(selectedCount);
        }
    }

    /** Lets the fragment take the back press first; false when it has nothing to step back from. */
    public boolean onBackPressed() {
        return false;
    }

    /** Ends the search with what has been chosen: the search screen closes its result list. */
    public void clearSelection() {
        if (listener != null) {
            listener.onClosed();
        }
    }
}
