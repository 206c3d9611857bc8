/*
 * Search screen that switches one container between a search history fragment and a result
 * fragment as the keyword changes. onCreate reads the initial keyword and the choice flag from the
 * intent extras, binds the views, then initFragments adds both fragments and shows the one
 * matching the keyword. Typing, submitting from the keyboard and picking a history keyword all end
 * in search, which calls switchFragment for visibility and dispatchSearch for the query;
 * submitting and picking also record the keyword through saveToHistory. A result fragment exists
 * only if createResultFragment is overridden, since it returns null here. searchMode, chosen with
 * the option tabs, changes how history and results are shown.
 */
package com.elnoren.mobile.group.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import chat.listener2.SearchParams;
import chat.listener2.SearchResultListener;
import chat.listener2.SearchView;
import search.SearchHistoryDao;

import java.util.List;

public class SwipeBackSearchForGroupModelActivity extends BaseActivity implements TextView.OnEditorActionListener
		,TextWatcher,SearchHistoryFragment.KeywordSelectListener,SearchResultListener,
		KeywordProvider {

	public final static int REQUEST_CODE = 63897;
	/**
	 * Extra key for the initial keyword that onCreate puts into the search box.
	 */
	public final static String KEYWORD = "keyword";

	// 标题栏
	public View toolbar;
	// 左按钮
	public Button backButton;
	// 右按钮
	public Button rightButton;
	// 关键词
	public EditText keywordEdit;
	public ImageView clearButton;

	public View optionContent;
	// 选项
	public TextView nameTab;
	public TextView titleTab;
	public TextView contentTab;

	// 维护关键词数据表
	public SearchHistoryDao presenter;
	// 搜索历史
	public SearchHistoryFragment historyFragment;
	// 搜索结果
	public Fragment resultFragment;

	// 首次显示的关键词
	public String keyword;
	// 正在设置首次关键词
	private boolean settingInitialKeyword;
	// 是否实时查询
	public boolean autoSearch = true;
	// 搜索类型
	public int searchType;
	// 搜索栏目
	public int searchMode;

	public SearchView searchFragment;

	/**
	 * Set from the "choiceModel" extra; when true, the right button is shown and labelled with the
	 * selection count.
	 */
	public Boolean choiceModel = false;

	// 查找关键词在历史记录中的位置，未找到返回-1
	public static int indexOfKeyword(String keyword, List<SearchParams> historyKeyword) {
		// Linear scan in list order using equals on each item's keyword, so every item keyword
		// must be non-null; for keywords ["a","b"] and "b" the result is 1.
		int index = 0;
		for (SearchParams item : historyKeyword) {
			if (item.getKeyword().equals(keyword)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras can be null when the activity starts with none; keyword then stays null and
		// choiceModel stays false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			keyword = extras.getString(KEYWORD);
			choiceModel = extras.getBoolean("choiceModel", false);
		}
		// The keyboard opens with the window only when no initial keyword was passed.
		if (StringUtils3.isEmpty(keyword)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_grou_searcher);
		initView();
		keywordEdit.requestFocus();
		if (!StringUtils3.isEmpty(keyword)) {
			// Setting this text fires afterTextChanged, but the initial keyword flag is set while
			// it runs, so no search starts here.
			settingInitialKeyword = true;
			keywordEdit.setText(keyword);
			settingInitialKeyword = false;
			keywordEdit.setSelection(keywordEdit.length());
		}
		presenter = SearchHistoryDao.getInstance(this);
		// Runs after the box holds the initial text, and uses the keyword field to pick which
		// fragment shows first.
		initFragments();
		if (choiceModel){
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmSelection();
				}
			});
			// Seeds the button label from the "selCount" extra, which defaults to 0.
			applySelectedCount();
		}

		String hint = getSearchHint();
		if (!TextUtils.isEmpty(hint)) {
			keywordEdit.setHint(hint);
		}
	}

	/**
	 * Sends the intent's count through onItemSelected, which ignores it outside choice mode.
	 */
	public final void applySelectedCount() {
		onItemSelected(getIntent().getIntExtra("selCount", 0));
	}
	/**
	 * Clears the shown results; this method does nothing else.
	 */
	public void confirmSelection(){
		if (searchFragment!=null){
			searchFragment.clearResults();
		}
	}
	/**
	 * Count updates arrive here from the result fragment, since initFragments registers this
	 * activity as its listener; they only affect the right button in choice mode.
	 */
	@Override
	public void onItemSelected(int selCount){
		if (!choiceModel) return;
		SubmitButtonUtils.updateSubmitButton(this,rightButton,selCount);
	}

	/**
	 * Null keeps the hint from the layout; any non-empty return replaces it in onCreate.
	 */
	public String getSearchHint(){
		return null;
	};

	public void initFragments() {

		try {

			// May be null, in which case resultFragment also stays null.
			searchFragment = createResultFragment();
			// The same bundle, with searchType added, becomes the arguments of both fragments;
			// searchType is 0 unless set before this runs.
			Bundle bundle = getIntent().getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}

			bundle.putInt("searchType",searchType);

			if (searchFragment != null) {
				searchFragment.setListener(this);
				resultFragment = (Fragment) searchFragment;
				resultFragment.setArguments(bundle);
			}

			// Both fragments go into the same container; switchFragment then hides one of them.
			getSupportFragmentManager().beginTransaction().add(R.id.container, resultFragment).commitAllowingStateLoss();

			historyFragment = new SearchHistoryFragment();
			historyFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commitAllowingStateLoss();

			switchFragment(keyword);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while there is no result fragment; otherwise re-attaches it if it was removed,
	 * before switching visibility and forwarding the keyword.
	 */
	public void search(String keyword) {
		try {
			if (resultFragment == null) {
				return;
			}
			if(!resultFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().add(R.id.container, resultFragment).commitAllowingStateLoss();
			}
			switchFragment(keyword);
			dispatchSearch(keyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the current searchMode: 0 when no tab was chosen, 1 for name, 2 for title, 3 for body
	 * text.
	 */
	public void dispatchSearch(String keyword) {
		if (searchFragment!=null){
			searchFragment.showResult(keyword,searchMode);
		}
	}

	public SearchView createResultFragment() {
		return null;
	}

	/**
	 * Hands the result fragment's arguments back with RESULT_CANCELED; with no arguments, no
	 * result intent is set, but the activity still finishes.
	 */
	public void finishWithResult() {
		if (resultFragment != null && resultFragment.getArguments() != null) {
			Intent intent = new Intent();
			intent.putExtras(resultFragment.getArguments());
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	// 获取搜索关键字
	@Override
	public String getKeyword() {
		// Returns the text untrimmed, unlike submitSearch.
		return keywordEdit.getText().toString();
	}

	// 提交查询事件
	public void submitSearch() {
		// The keyboard is always hidden, then the trimmed text is used: "  abc " is saved and
		// searched as "abc", while blank input does neither.
		ImageLoader2.hideSoftInput(this, keywordEdit);
		String keyword = keywordEdit.getText().toString().trim();
		if (!StringUtils3.isEmpty(keyword)) {
			saveToHistory(keyword);
			search(keyword);
		}
	}

	// 保存关键词到搜索历史
	public void saveToHistory(String keyword) {
		// No-op until initFragments has created the history fragment.
		if (historyFragment != null) {
			historyFragment.submitKeyword(keyword);
		}
	}

	/**
	 * Must run after setContentView, because every findViewById here expects the search layout.
	 */
	public final void initView() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setVisibility(View.VISIBLE);

		backButton = findViewById(R.id.btn_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 返回键处理
				onBackPressed();
			}
		});
		keywordEdit = (EditText) findViewById(R.id.et_keyword);
		keywordEdit.setOnEditorActionListener(this);
		keywordEdit.addTextChangedListener(this);
		rightButton = findViewById(R.id.btn_right);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The empty text fires afterTextChanged, which hides this button and switches back
				// to history.
				keywordEdit.setText("");
			}
		});

		optionContent = findViewById(R.id.ll_option_content);
		nameTab = (TextView) findViewById(R.id.tv_name);
		titleTab = (TextView) findViewById(R.id.tv_title);
		contentTab = (TextView) findViewById(R.id.tv_content);

		nameTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tab sets a nonzero searchMode and a matching hint, then closes the options;
				// with a nonzero mode, closing also hides the history fragment.
				searchMode = 1;
				keywordEdit.setHint("搜索姓名");
				setOptionVisible(false);
			}
		});
		titleTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchMode = 2;
				keywordEdit.setHint("搜索标题");
				setOptionVisible(false);
			}
		});
		contentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				searchMode = 3;
				keywordEdit.setHint("搜索正文");
				setOptionVisible(false);
			}
		});

	}

	/**
	 * The search fragment handles back first; only when it returns false, meaning it did not
	 * consume the press, does the activity finish with its result.
	 */
	@Override
	public void onBackPressed() {
		if (searchFragment!=null){
			if (!searchFragment.onBackPressed()){
				finishWithResult();
			}
		}else {
			finishWithResult();
		}
	}



	/**
	 * Search, Done and Next actions and a released Enter key all submit; true is returned for
	 * every action, so none reaches the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
				actionId == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP &&
				keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			submitSearch();
		}
		return true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// 设置首次关键词时不处理输入变化
		if (settingInitialKeyword) {
			return;
		}
		String keyword = s.toString();
		if (StringUtils3.isBlank(keyword)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		// With autoSearch every edit searches, including the empty text; without it only clearing
		// the box searches, e.g. typing "a" does nothing, while deleting it calls search("") and
		// brings history back.
		if (autoSearch) {
			search(s.toString());
		} else if (StringUtils3.isEmpty(keyword)) {
			search(keyword);
		}
	}

	/**
	 * Setting the text fires afterTextChanged, which already searches when autoSearch is on;
	 * otherwise submitSearch runs the search and saves the keyword once more.
	 */
	@Override
	public void onKeywordSelected(String keyword) {
		saveToHistory(keyword);
		keywordEdit.setText(keyword);
		keywordEdit.setSelection(keywordEdit.length());
		ImageLoader2.hideSoftInput(this, keywordEdit);
		if (!autoSearch) {
			submitSearch();
		}
	}

	public void setAutoSearch(boolean autoSearch) {
		this.autoSearch = autoSearch;
	}

	/**
	 * Hiding the options also hides history when a search mode is set, so that only results or an
	 * empty container remain.
	 */
	public final void setOptionVisible(boolean isShow) {
		if (isShow) {
			optionContent.setVisibility(View.VISIBLE);
		} else {
			optionContent.setVisibility(View.GONE);
			// 是否处理Fragment显示
			if (searchMode != 0) {
				if (historyFragment != null) {
					getSupportFragmentManager().beginTransaction().hide(historyFragment).commitAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * With a mode chosen, results are shown for a non-empty keyword and hidden for an empty one,
	 * and history and options stay hidden; with mode 0, "x" hides history and shows results, while
	 * "" shows history and the option tabs.
	 */
	public void switchFragment(String keyword) {
		if (searchMode != 0) {
			final Fragment ft = resultFragment;
			if (!TextUtils.isEmpty(keyword)) {
				if (resultFragment != null) {
					getSupportFragmentManager().beginTransaction().show(ft).commitAllowingStateLoss();
				}
			} else {
				if (resultFragment != null) {
					getSupportFragmentManager().beginTransaction().hide(ft).commitAllowingStateLoss();
				}
			}
			setOptionVisible(false);
		} else {  // 未选搜索栏目时，按关键词切换搜索记录和搜索结果
			final Fragment showFt = StringUtils3.isEmpty(keyword) ? historyFragment : resultFragment;
			final Fragment hideFt = StringUtils3.isEmpty(keyword) ? resultFragment : historyFragment;
			getSupportFragmentManager().beginTransaction().hide(hideFt).commitAllowingStateLoss();
			getSupportFragmentManager().beginTransaction().show(showFt).commitAllowingStateLoss();
			setOptionVisible(StringUtils3.isEmpty(keyword));
		}
	}

	@Override
	public void finish() {
		// Runs on every finish path, including back and finishWithResult.
		ImageLoader2.hideSoftInput(this, keywordEdit);
		super.finish();
	}

	/**
	 * Gives the search fragment its back handling before a swipe close; its return value is
	 * ignored here.
	 */
	@Override
	public void onSwipeToCloseBefore() {
		if (searchFragment!=null){
			searchFragment.onBackPressed();
		}
	}

	/**
	 * Non-empty text is saved untrimmed, so whitespace-only input is recorded too.
	 */
	@Override
	public void onClosed() {
		final String inputStr = keywordEdit.getText().toString();
		if (!TextUtils.isEmpty(inputStr)) {
			saveToHistory(inputStr);
		}
	}
}
