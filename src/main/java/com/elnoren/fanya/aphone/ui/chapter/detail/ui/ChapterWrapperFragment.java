package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A page of the chapter pager: it holds the card's ChapterCardFragment and creates it only when
 * the page is first shown, so a chapter's web cards load one at a time.
 */
public class ChapterWrapperFragment extends LazyFragment {

    private static final String ARG_KNOWLEDGE_ID = "knowledgeId";
    private static final String ARG_CARD_ID = "cardId";
    private static final String ARG_CONTAINER_ID = "containerId";

    public FrameLayout container;

    public static ChapterWrapperFragment newInstance(String knowledgeId, String cardId) {
        ChapterWrapperFragment fragment = new ChapterWrapperFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KNOWLEDGE_ID, knowledgeId);
        bundle.putString(ARG_CARD_ID, cardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContenView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        int containerId = getArguments().getInt(ARG_CONTAINER_ID, View.NO_ID);
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
            getArguments().putInt(ARG_CONTAINER_ID, containerId);
        }
        container.setId(containerId);
        return container;
    }

    @Override
    public void onLazyLoad() {
        if (getCardFragment() == null) {
            Bundle args = getArguments();
            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), ChapterCardFragment.newInstance(args.getString(ARG_KNOWLEDGE_ID), args.getString(ARG_CARD_ID)))
                    .commitNowAllowingStateLoss();
        }
    }

    /** The card shown on this page, null until the page was first shown. */
    public Fragment getCardFragment() {
        if (container == null || !isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentById(container.getId());
    }

    /** Drops the card (and its web page) when the pager lets the page go. */
    public void release() {
        Fragment card = getCardFragment();
        if (card != null && !getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager().beginTransaction().remove(card).commitNowAllowingStateLoss();
        }
    }
}
