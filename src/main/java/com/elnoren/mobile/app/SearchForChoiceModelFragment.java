/*
 * A search screen with a keyword box over one container that holds two child fragments: search
 * history while the query is empty, and results once it is not. Subclasses supply the results side
 * through createPresenter, which must return a SearchPresenter that is also a Fragment, and
 * queries reach it through onQueryChanged. The arguments give a starting keyword, a choiceModel
 * flag that turns on a confirm button showing the selected count, and selCount. The order of setup
 * matters: onCreate reads the arguments, then onViewCreated binds the views, fills in the keyword,
 * adds both children and picks which one to show.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import com.elnoren.library.helper.KeyboardUtils;

import chat.listener2.SearchController;
import chat.listener2.SearchParams;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

@NBSInstrumented
public class SearchForChoiceModelFragment extends BaseFragment implements TextView.OnEditorActionListener,
        TextWatcher, SearchHistoryFragment.KeywordSelectListener,
        SearchHistoryFragment.RangeSelectListener,
        SearchResultListener,
        KeywordProvider {
    public static final String KEY_KEYWORD = "keyword";
    public static final int REQUEST_CODE = 63897;

    public NBSTraceUnit _nbs_trace;
    public EditText keywordInput;
    public ImageView clearButton;
    public Fragment resultFragment;
    public SearchHistoryFragment historyFragment;

    /**
     * This holds the keyword from the arguments only until the text first differs from it.
     * afterTextChanged then clears it, so later checks treat the box as user-edited.
     */
    public String keyword;
    public Boolean choiceModel = false;
    public View toolbar;
    public View titleBar;
    public Button leftButton;
    public Button rightButton;
    public Button backButton;
    public boolean autoSearch = true;       // 是否自动实时搜索
    public int searchType;
    /**
     * This is the same object as resultFragment when createPresenter returns one.
     */
    public SearchPresenter presenter;      // resultFragment 可能为SearchPresenter

    public SearchForChoiceModelFragment() {
    }

    public void addHistoryKeyword(String keyword) {
        if (historyFragment != null) {
            historyFragment.submitKeyword(keyword);
        }
    }

    @Override
    public void onItemSelected(int count) {
        // Counts are ignored outside choice mode, so the right button is only updated when it is
        // actually shown.
        if (!choiceModel) {
            return;
        }
        SubmitButtonUtils.updateSubmitButton(getContext(), rightButton, count);
    }

    @Override
    public void onRangeSelected(int range) {
        LogFacade.createWriter().write("onSelectRange..range = " + range);
        // The range listener is only registered for SearchController presenters in
        // initChildFragments, so this check matches that wiring.
        if (presenter instanceof SearchController) {
            ((SearchController) presenter).setMaxCount(range);
        }
    }


    @Override
    public String getKeyword() {
        return keywordInput.getText().toString();
    }

    /**
     * A linear scan that returns the position of the first entry whose keyword equals value, or -1
     * if none does. For example, entries "a" and "b" with value "b" give 1.
     */
    public static int indexOfHistoryKeyword(String value, List<SearchParams> historyKeyword) {
        int index = 0;
        for (SearchParams searchParams : historyKeyword) {
            if (searchParams.getKeyword().equals(value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Empty arguments mean onCreate finds no keyword and choiceModel stays false.
     */
    public static SearchForChoiceModelFragment newInstance() {
        Bundle args = new Bundle();
        SearchForChoiceModelFragment fragment = new SearchForChoiceModelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filling in the keyword that came in the arguments neither toggles the clear button nor
        // searches; the first other change drops that keyword.
        if (keyword != null) {
            if (keyword.equals(s.toString())) return;
            keyword = null;
        }
        String current = s.toString();
        // Whitespace-only text counts as blank here, so the clear button stays hidden even though
        // the text is not empty.
        if (StringUtils3.isBlank(current)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        // With auto-search on, every edit searches. With it off, only clearing the box searches,
        // which switches back to history and sends an empty query.
        if (autoSearch) {
            search(s.toString());
        } else {
            if (StringUtils3.isEmpty(current)) {
                search(current);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onKeywordSelected(String selected) {
        addHistoryKeyword(selected);
        // setText fires afterTextChanged, which already searches when auto-search is on. That is
        // why submitSearch is only called here when it is off.
        keywordInput.setText(selected);
        keywordInput.setSelection(keywordInput.length());
        ImageLoader2.hideSoftInput(getContext(), keywordInput);
        if (!autoSearch) {
            submitSearch();
        }
    }

    public void onConfirmSelect() {
        if (presenter != null) {
            presenter.clearResults();
        }
    }

    /**
     * Always returning true consumes every touch on the root view, so touches do not fall through
     * to views beneath this fragment.
     */
    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    public void initChildFragments() {
        try {
            presenter = createPresenter();
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // searchType is written into this fragment's own arguments when they exist, and that
            // same Bundle is then shared by both children.
            bundle.putInt("searchType", searchType);

            if (presenter != null) {
                presenter.setListener2(this);
                resultFragment = (Fragment) presenter;
                resultFragment.setArguments(bundle);
            }

            // The results fragment is added first and history second, in the same container.
            // switchFragment then hides one of them.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, resultFragment)
                    .commitAllowingStateLoss();

            historyFragment = new SearchHistoryFragment();
            if (presenter instanceof SearchController) {
                historyFragment.setRangeSelectListener(this);
            }

            historyFragment.setKeywordSelectListener(this);
            historyFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, historyFragment)
                    .commitAllowingStateLoss();

            // keyword is still the argument value at this point, because the earlier setText
            // matched it, so a non-empty starting keyword opens on results.
            switchFragment(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty hint leaves the hint from the layout in place.
     */
    public String getHintText() {
        return null;
    }

    /**
     * Subclasses override this. A null result leaves resultFragment unset, so search returns
     * early.
     */
    public SearchPresenter createPresenter() {
        return null;
    }

    /**
     * This must run before any code that touches keywordInput, rightButton or clearButton, and
     * onViewCreated calls it first.
     */
    public final void initView(View parent) {
        toolbar = parent.findViewById(R.id.toolbar);
        titleBar = parent.findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);

        leftButton = (Button) parent.findViewById(R.id.btn_left);
        backButton = (Button) parent.findViewById(R.id.btnLeft);
        // Both the back button and the left button route to the activity's back handling.
        backButton.setOnClickListener(this::onBtnLeftClick);
        leftButton.setOnClickListener(this::onBackClick);
        keywordInput = (EditText) parent.findViewById(R.id.et_keyword);
        keywordInput.setOnEditorActionListener(this);
        keywordInput.addTextChangedListener(this);
        rightButton = (Button) parent.findViewById(R.id.btn_right);

        clearButton = (ImageView) parent.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this::onClearClick);
    }


    public void search(String keyword) {
        try {
            if (resultFragment == null) return;
            // The results fragment is added again if it is not attached, before switching and
            // sending the query.
            if (!resultFragment.isAdded()) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.container, resultFragment)
                        .commitAllowingStateLoss();
            }
            switchFragment(keyword);
            notifyPresenterSearch(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishWithResult() {
        // The result is only set when the results fragment has arguments. Either way the screen
        // then closes through onBackPressed.
        if (resultFragment != null && resultFragment.getArguments() != null) {
            Intent data = new Intent();
            data.putExtras(resultFragment.getArguments());
            getActivity().setResult(Activity.RESULT_CANCELED, data);
        }
        getActivity().onBackPressed();
    }

    public final void initSelectCount() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing count defaults to 0, which is passed to onItemSelected and still ignored
            // unless choice mode is on.
            int cnt = bundle.getInt("selCount", 0);
            onItemSelected(cnt);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString(KEY_KEYWORD);
            choiceModel = bundle.getBoolean("choiceModel", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.app.SearchForChoiceModelFragment", container);
        View view = inflater.inflate(R.layout.fragment_search_for_choice_model, container, false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.app.SearchForChoiceModelFragment");
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter only counts on ACTION_UP, so one key press submits once rather than on both down
        // and up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            submitSearch();
            return true;
        }
        // Every editor action is reported as handled, including ones that do not submit.
        return true;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.app.SearchForChoiceModelFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.app.SearchForChoiceModelFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.app.SearchForChoiceModelFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.app.SearchForChoiceModelFragment");
    }

    private void onBtnLeftClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        getActivity().onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onBackClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        getActivity().onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onClearClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        keywordInput.setText("");
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onConfirmClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        onConfirmSelect();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        keywordInput.requestFocus();
        // The keyboard opens only when there is no starting keyword to show.
        if (StringUtils3.isEmpty(keyword)) {
            KeyboardUtils.showSoftInput2(keywordInput);
        } else {
            KeyboardUtils.hideSoftInput(keywordInput);
        }
        if (!StringUtils3.isEmpty(keyword)) {
            // The listener added in initView fires here, but the text equals keyword, so
            // afterTextChanged returns early and sends no query.
            keywordInput.setText(keyword);
            keywordInput.setSelection(keywordInput.length());
        }
        initChildFragments();
        // The confirm button is only shown and wired in choice mode. initSelectCount then sets its
        // starting count.
        if (choiceModel) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this::onConfirmClick);
            initSelectCount();
        }
        String hint = getHintText();
        if (!TextUtils.isEmpty(hint)) {
            keywordInput.setHint(hint);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClosed() {
        String text = keywordInput.getText().toString();
        // Leaving with text in the box saves it to history, but an empty box adds nothing.
        if (!TextUtils.isEmpty(text)) {
            addHistoryKeyword(text);
        }
    }

    public void notifyPresenterSearch(String query) {
        if (presenter != null) {
            presenter.onQueryChanged(query);
        }
    }

    public void submitSearch() {
        ImageLoader2.hideSoftInput(getContext(), keywordInput);
        // Text is trimmed first, so a whitespace-only entry only hides the keyboard.
        String keyword = keywordInput.getText().toString().trim();
        if (!StringUtils3.isEmpty(keyword)) {
            addHistoryKeyword(keyword);
            search(keyword);
        }
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    public void switchFragment(String query) {
        // An empty query shows history and hides results, and a non-empty query does the reverse.
        // The hide and the show are committed as two separate transactions.
        Fragment show = StringUtils3.isEmpty(query) ? historyFragment : resultFragment;
        Fragment hide = StringUtils3.isEmpty(query) ? resultFragment : historyFragment;
        getChildFragmentManager().beginTransaction()
                .hide(hide)
                .commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction()
                .show(show)
                .commitAllowingStateLoss();

    }
}
