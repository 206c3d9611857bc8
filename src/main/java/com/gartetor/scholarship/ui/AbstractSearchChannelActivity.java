/*
 * A base search screen with a text field, voice, clear and search controls, and one child fragment
 * in R.id.fragmentContainer, which starts as the search history list for the channel passed in the
 * launching intent. A search from the button, the field's icon or the keyboard reads the field and
 * hides the keyboard. It hands the keyword to the current fragment when that fragment implements
 * KeywordListener, then writes the keyword back through fillKeyword. The history fragment loads,
 * reorders, inserts and deletes records for its channel through SearchHistoryDao, and sends tapped
 * keywords back to the host via SearchCallback. Subclasses supply only the hint; the helper
 * methods start another screen and then finish this one with the field text as the result.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.LinkedList;
import java.util.List;

import app.history.SearchHistoryDao;
import app.scholar.ChannelConfig;

/**
 * 搜索Activity, 用Fragment方式展示搜索历史列表和搜索频道
 *
 */
@NBSInstrumented
public abstract class AbstractSearchChannelActivity extends DefaultFragmentActivity implements OnClickListener,
		OnEditorActionListener, SearchCallback {

	public static final int MAX_CHANNEL_SIX = 6;
	public static final int MAX_CHANNEL_SEVEN = 7;
	public static final int MAX_CHANNEL_EIGHT = 8;
	public static final int MAX_CHANNEL_NINE = 9;
	public static final int MAX_CHANNEL_TEN = 10;
	public static final int MAX_CHANNEL_ELEVEN = 11;

	/**
	 * Used both as the incoming intent extra that onResume reads and as the result extra that
	 * finishWithResult writes.
	 */
	public static final String KEY_SEARCH_KEY_WORD = "searchKeyWord";

	/**
	 * onActivityResult matches this code to recognise the speech screen's reply.
	 */
	public static final int REQUEST_CODE_SPEECH = 100;

	/**默认频道*/
	public static final int DEFAULT_CHANNEL = ChannelConfig.channelIds[0];
	/**
	 * Like DEFAULT_CHANNEL, these read ChannelConfig.channelIds by fixed index when the class is
	 * initialised, so the array needs at least six entries or class initialisation throws.
	 */
	public static final int CHANNEL_TWO = ChannelConfig.channelIds[1];
	public static final int CHANNEL_THREE = ChannelConfig.channelIds[2];
	public static final int CHANNEL_FOUR = ChannelConfig.channelIds[3];
	public static final int CHANNEL_FIVE = ChannelConfig.channelIds[4];
	public static final int CHANNEL_SIX = ChannelConfig.channelIds[5];

	
	public static final String TAG = AbstractSearchChannelActivity.class.getSimpleName();

	/** 语音搜索 */
	public ImageView speakIcon;
	/** 搜索输入框 */
	public EditText searchEditText;
	/** 搜索输入框上的搜索图标 */
	public ImageView searchIcon;
	/** 搜索输入框上的删除图标 */
	public ImageView deleteIcon;
	/** 放大镜搜索按钮 */
	public Button searchButton;

	/**
	 * Last keyword searched or returned by speech input; onResume puts it back into the field when
	 * it is not empty.
	 */
	public String keyWord;
	/** 构建搜索历史Fragment的参数 */
	public int channel;

	/** 当前正在显示的子Fragment, 可能是频道列表或搜索历史列表 */
	public Fragment currentFragment;

	/**
	 * Reads the channel field at call time, so it must run after onCreate has set channel from the
	 * intent.
	 */
	public final Fragment newHistoryFragment() {
		return SearchHistoryFragment.newInstance(channel);
	}

	/** 用来处理键盘 */
	public final void hideSoftInput() {
		// Uses the search field's window token, so initView must already have run.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 切换频道列表和搜索历史列表
	 */
	public void switchFragment(Fragment newFragment) {
		// Removal and addition are two separate transactions. currentFragment is updated at once,
		// so later instanceof checks see the new fragment even before the transactions run.
		FragmentManager fm = getSupportFragmentManager();
		if (currentFragment != null) {
			fm.beginTransaction().remove(currentFragment).commit();
		}
		currentFragment = newFragment;
		fm.beginTransaction().add(R.id.fragmentContainer, currentFragment).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the speech request is handled. The spoken text fills the field and keyWord but does
		// not start a search.
		if (requestCode == REQUEST_CODE_SPEECH) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String keyword = data.getStringExtra("result");
					keyWord = keyword;
					searchEditText.setText(keyWord);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Dispatches by view id. A tap on the field switches to history only when history is not
		// already showing, so a second history fragment is not stacked on top of the first.
		int vId = v.getId();
		if (vId == R.id.ivSearch) {
			doSearch();
		} else if (vId == R.id.ivDelete) {
			searchEditText.setText("");
		} else if (vId == R.id.ivSpeak) {
			Intent speechIntent = new Intent(this, SpeechActivity.class);
			startActivityForResult(speechIntent, REQUEST_CODE_SPEECH);
		} else if (vId == R.id.btnSearch) {
			doSearch();
		} else if (vId == R.id.etSearch) {
			LogFacade.createWriter().i(TAG, "onClick etSearch");
			if (!(currentFragment instanceof SearchHistoryFragment)) {
				switchFragment(newHistoryFragment());
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: views exist only after setContentView, listeners need initView, and
		// channel must be read before newHistoryFragment. Any fragment already in the container is
		// taken as current, so switchFragment removes it before adding fresh history.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel);
		initView();
		searchEditText.setOnEditorActionListener(this);
		searchEditText.setOnClickListener(this);
		speakIcon.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		channel = getIntent().getIntExtra("channel", DEFAULT_CHANNEL);
		currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// 设置搜索提示
		searchEditText.setHint(getSearchHint());
		// 显示搜索历史
		switchFragment(newHistoryFragment());
	}

	/** 根据search页不同的类型，设置不同的搜索提示 */
	public abstract String getSearchHint();

	/**
	 * 回车搜索
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Searches on the IME search, done or next actions, or on a hardware Enter key-up. It
		// returns true in every case, so the key-down of Enter is consumed without searching and
		// the search runs once, on key-up.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			doSearch();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityUtils.onResume(this);

		// The intent extra is applied first and a non-empty keyWord then overrides it. For
		// example, extra "math" and keyWord "physics" leave "physics" in the field, with the
		// cursor moved to the end.
		String key = getIntent().getStringExtra(KEY_SEARCH_KEY_WORD);
		if (!StringUtils3.isEmpty(key)) {
			searchEditText.setText(key);
		}

		if (!StringUtils3.isEmpty(keyWord)) {
			if (null != searchEditText) {
				searchEditText.setText(keyWord);
			}
		}
		searchEditText.setSelection(searchEditText.getText().length());
	}

	public final void initView() {
		speakIcon = (ImageView) findViewById(R.id.ivSpeak);
		searchEditText = (EditText) findViewById(R.id.etSearch);
		deleteIcon = (ImageView) findViewById(R.id.ivDelete);
		searchIcon = (ImageView) findViewById(R.id.ivSearch);
		searchButton = (Button) findViewById(R.id.btnSearch);
	}

	public final void doSearch() {
		// Empty input only hides the keyboard. Non-empty input becomes keyWord and reaches the
		// current fragment, so history records it. fillKeyword then rewrites the field, moves the
		// cursor to the end and hides the keyboard again.
		String input = searchEditText.getText().toString();
		hideSoftInput();
		if (input != null && !input.equals("")) {
			this.keyWord = input;
			if (currentFragment != null && currentFragment instanceof KeywordListener) {
				((KeywordListener) currentFragment).onKeywordChanged(input);
			}
			fillKeyword(input);
		}
	}

	public void finishWithResult(boolean needCallback) {
		// The result is always RESULT_OK and carries the field's current text plus the isFinish
		// flag chosen by the caller.
		Intent intent = new Intent();
		intent.putExtra(KEY_SEARCH_KEY_WORD, searchEditText.getText().toString());
		intent.putExtra("isFinish", needCallback);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Tags the intent with the search path, starts the target screen, then finishes this one with
	 * isFinish set to true.
	 */
	public void startSearchPathActivity(Intent intent, String searchPath) {
		intent.putExtra("searchPath", searchPath);
		startActivity(intent);
		finishWithResult(true);
	}
	
	public void startChannelSearch(Intent intent, String keyword, int channel) {
		// The channel sent is the channel parameter. The keyword
		// goes under the same key that onResume reads.
		intent.putExtra("channel", channel);
		intent.putExtra("searchKeyWord", keyword);
		startActivity(intent);
		finishWithResult(true);
	}

	@Override
	public void fillKeyword(String keyword) {
		searchEditText.setText(keyword);
		searchEditText.setSelection(keyword.length());
		
		hideSoftInput();
	}

	/**
	 * Lists the search history of one channel. onAttach takes the host as callback, onCreateView
	 * finds the views, and onActivityCreated opens the store and loads the records, so the list
	 * and the store are usable only after that step.
	 */
	@NBSInstrumented
	public static class SearchHistoryFragment extends Fragment implements OnClickListener, OnItemClickListener,
			HistoryAdapter.DeleteListener, KeywordListener {
		public Button clearButton;
		public View historyLayout;

		public static Fragment newInstance(int channel) {
			return new SearchHistoryFragment(channel);
		}

		/** 传递过来并用来表示用户当前所在的频道 */
		public int channel;

		/**
		 * The same list object backs historyAdapter, so every change here must be followed by
		 * notifyDataSetChanged to show on screen.
		 */
		public List<SearchHistory> historyRecords;
		public SearchHistoryDao historyStore;
		public ListView historyList;
		public HistoryAdapter historyAdapter;
		public SearchCallback searchCallback;
		public FragmentActivity hostActivity;

		public SearchHistoryFragment(int channel) {
			this.channel = channel;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
					"com.gartetor.scholarship.ui.AbstractSearchChannelActivity$SearchHistoryFragment", container);
			// Inflated with attachToRoot false, because the fragment manager attaches the returned
			// view to the container.
			View view = inflater.inflate(R.layout.fragment_clear_histroy, container, false);
			historyList = (ListView) view.findViewById(R.id.lvSearchHistory);
			historyLayout = view.findViewById(R.id.llSearchHistory);
			clearButton = (Button) view.findViewById(R.id.btnClearHistory);
			NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
					"com.gartetor.scholarship.ui.AbstractSearchChannelActivity$SearchHistoryFragment");
			return view;
		}

		@Override
		public void onKeywordChanged(String keyword) {
			// historyRecords and historyStore are set in onActivityCreated, so this relies on that
			// step having run.
			int i = indexOfKeyword(keyword, historyRecords);
			SearchHistory record = null;
			// Only a keyword already in the loaded list is moved to the front, counted and updated
			// in the store. A new keyword is inserted into the store and added to the front of
			// historyRecords.
			if (i > -1 && i < historyRecords.size()) {
				// Example: records [a, b, c] and keyword "b" give i = 1. b is removed, its count
				// goes up by one, its time is set to now, and the list becomes [b, a, c]. A
				// keyword "d" gives -1 and becomes [d, a, b, c] with a count of 1.
				record = historyRecords.remove(i);
				record.setCount(record.getCount() + 1);
				record.setTime(System.currentTimeMillis());
				historyRecords.add(0, record);
				historyStore.update(record);
			} else {
				record = new SearchHistory();
				record.setChannel(channel);
				record.setCount(1);
				record.setTime(System.currentTimeMillis());
				record.setKeyword(keyword);
				historyStore.insert(record);
				historyRecords.add(0, record);
				historyLayout.setVisibility(View.VISIBLE);
			}
			historyAdapter.notifyDataSetChanged();
		}

		public final int indexOfKeyword(String keyword, List<SearchHistory> histories) {
			// Linear, case-sensitive scan returning the first exact match, or -1 for an absent
			// keyword or an empty list. Each stored keyword must be non-null, since equals is
			// called on it.
			int i = 0;
			for (SearchHistory record : histories) {
				if (record.getKeyword().equals(keyword)) {
					return i;
				}
				i++;
			}
			return -1;
		}

		public final void loadHistory(List<SearchHistory> list) {
			// Appends the store's records for this channel in the order the store returns them. It
			// does not clear the list first, and a null result leaves the list unchanged.
			List<SearchHistory> records = historyStore.getByChannel(channel);
			if (records != null) {
				list.addAll(records);
			}
		}

		public NBSTraceUnit _nbs_trace;

		/**
		 * The framework creates fragments through this no-argument constructor when restoring
		 * them; on that path channel keeps its default of 0.
		 */
		public SearchHistoryFragment() {
		}

		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			hostActivity = getActivity();
			clearButton.setOnClickListener(this);
			// The store is obtained before loadHistory needs it, and the adapter wraps the very
			// list that was just filled.
			historyStore = SearchHistoryDao.getInstance(getActivity().getApplicationContext());
			historyRecords = new LinkedList<SearchHistory>();
			loadHistory(historyRecords);
			historyAdapter = new HistoryAdapter(hostActivity, historyRecords);
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(this);
			historyAdapter.setDeleteListener(this);
			// The history block is hidden when there are no records. It is shown again after a
			// later insert.
			if (historyRecords.size() == 0) {
				historyLayout.setVisibility(View.GONE);
			} else {
				historyLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Only a host that implements SearchCallback is used. Otherwise the failure is logged,
			// searchCallback stays null, and item taps do nothing.
			if (activity instanceof SearchCallback) {
				searchCallback = (SearchCallback) activity;
			} else {
				LogFacade.createWriter().log("activity must implements DoSearchCallback: " + searchCallback);
			}
		}

		@Override
		public void onHistoryRemoved(SearchHistory history) {
			// The in-memory list drops the given object, while the store deletes by the record's
			// own channel and keyword. The null checks let this run even before onActivityCreated.
			if (historyRecords != null) {
				historyRecords.remove(history);
				historyAdapter.notifyDataSetChanged();
			}
			if (historyStore != null) {
				historyStore.deleteByChannelAndKeyword(history.getChannel(), history.getKeyword());
			}
		}

		@Override
		public void onPause() {
			// This and the lifecycle overrides below only wrap the superclass call with
			// instrumentation hooks.
			NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
			super.onPause();
		}

		@Override
		public void onResume() {
			NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
					"com.gartetor.scholarship.ui.AbstractSearchChannelActivity$SearchHistoryFragment");
			super.onResume();
			NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
					"com.gartetor.scholarship.ui.AbstractSearchChannelActivity$SearchHistoryFragment");
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
			super.setUserVisibleHint(isVisibleToUser);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			NBSTraceEngine.startTracingInFragment(getClass().getName());
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onStart() {
			NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
					"com.gartetor.scholarship.ui.AbstractSearchChannelActivity$SearchHistoryFragment", this);
			super.onStart();
			NBSFragmentSession.fragmentStartEnd(getClass().getName(),
					"com.gartetor.scholarship.ui.AbstractSearchChannelActivity$SearchHistoryFragment");
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// position indexes historyRecords directly; this holds because the adapter shows that
			// same list. A tap only fills the field through the callback and does not run a
			// search, so the history order is left as it is.
			SearchHistory record = historyRecords.get(position);
			if (searchCallback != null) {
				searchCallback.fillKeyword(record.getKeyword());
			}
			NBSActionInstrumentation.onItemClickExit();
		}

		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view);
			int vId = view.getId();
			if (vId == R.id.btnClearHistory) {
				// Clears both the in-memory list and every stored record for this channel, then
				// hides the history block until a later insert.
				historyRecords.clear();
				historyStore.deleteByChannel(channel);
				historyAdapter.notifyDataSetChanged();
				historyLayout.setVisibility(View.GONE);
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}

	/**
	 * Implemented by child fragments that want each submitted keyword; doSearch calls it only on
	 * the fragment currently shown.
	 */
	public interface KeywordListener {
		void onKeywordChanged(String keyword);
	}

}
