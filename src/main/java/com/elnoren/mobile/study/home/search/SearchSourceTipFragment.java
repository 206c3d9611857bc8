/*
 * Shows live suggestions for what the user is typing. scheduleSearch stores the word and posts a
 * lookup 300 ms later, and the lookup asks the view model for tips. The view model's LiveData is
 * observed for the life of this fragment's view and feeds each successful list, along with the
 * word, into the adapter. Tapping a suggestion hands that word to the SearchWordCallback set by
 * the parent.
 */
package com.elnoren.mobile.study.home.search;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.net2.Resource2;

import java.util.List;

@NBSInstrumented
public class SearchSourceTipFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SearchSourceTipAdapter adapter;
    private SearchSourceTipViewModel viewModel;

    /**
     * Bound to the looper of the thread that creates the fragment; it runs the delayed lookups.
     */
    private Handler handler80 = new Handler();
    /**
     * Last scheduled word; it is read when the lookup runs and again when results arrive, to set
     * the highlight.
     */
    private String searchWord = "";
    private SearchWordCallback callback;
    /**
     * Reads searchWord when it runs, not when it is posted. It uses viewModel, which is only
     * assigned in onViewCreated.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            viewModel.loadTips(SearchSourceTipFragment.this, searchWord);
        }
    };

    public void scheduleSearch(String searchWord) {
        this.searchWord = searchWord;
        // The runnable is not removed first, so several quick calls post several runs, and each
        // run reads the newest word. The view model forwards only the last request's result.
        // Example: "a" then "ab" within 300 ms both run with "ab".
        handler80.postDelayed(searchRunnable, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment", container);
        View rootView = inflater.inflate(R.layout.layout_source_search_word_tip, null);
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvWord);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchSourceTipAdapter(getContext());
        adapter.setListener(new SearchSourceTipAdapter.ItemClickListener() {
            @Override
            public void onWordClick(String word) {
                if (callback != null) {
                    callback.onWordSubmitted(word);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the same view model and its LiveData come back after the
        // view is re-created.
        viewModel = new ViewModelProvider(this).get(SearchSourceTipViewModel.class);
        // Tied to the view's lifecycle: updates stop when the view is destroyed, and a fresh
        // observer is added with each new view.
        viewModel.getTipsLiveData().observe(this.getViewLifecycleOwner(), new Observer<Resource2<List<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<String>> results) {
                if (results.isSuccess()) {
                    List<String> words = results.data;
                    // Set before setWords, so the rebind that setWords triggers uses the most
                    // recently scheduled word.
                    adapter.setSearchWord(searchWord);
                    adapter.setWords(words);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void setCallback(SearchWordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
