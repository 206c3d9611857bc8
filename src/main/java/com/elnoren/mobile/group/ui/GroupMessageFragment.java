/*
 * Shows the signed-in account's group request messages and lets the user accept or reject each
 * one. onCreateView builds the list, footer and adapter in initView, then starts the first-page
 * load through reloadMessages. MessageListLoaderCallbacks appends the returned messages to the
 * messages list, which the adapter renders by reference. Adapter actions go through
 * ReviewActionListener to sendResponse, whose ReviewLoaderCallbacks updates the chosen message's
 * check state in place and refreshes the adapter. Each request kind has its own loader id, and
 * that loader is destroyed before each restart so the new URL and callbacks take effect.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.group.GroupMessageManager;
import com.elnoren.mobile.group.ResponseResult;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GroupMessageFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * reloadMessages always asks for page 1 with 20 items; nothing in this class requests a later
	 * page.
	 */
	public static final int FIRST_PAGE = 1;
	public static final int PAGE_SIZE = 20;

	/**
	 * Separate ids keep the list load and the review request apart in one LoaderManager, so
	 * destroying one never cancels the other.
	 */
	public static final int LIST_LOADER_ID = 2;
	public static final int REVIEW_LOADER_ID = 3;

	/**
	 * ReviewLoaderCallbacks maps this code to isCheck 1 on success and -1 to isCheck -1; any other
	 * code leaves the message unchanged.
	 */
	public static final int RESPONSE_ACCEPT = 1;

	public Activity activity;
	public LoaderManager loaderManager;

	public Button backButton;
	public TextView titleView;

	public ListView listView;
	public View loadingView;
	public View reviewLoadingView;
	public View reloadView;

	/**
	 * Created in initView and handed to the adapter by reference, so loader callbacks change this
	 * list and then only call notifyDataSetChanged.
	 */
	public List<GroupMessage> messages;
	public GroupMessageAdapter adapter;
	public List<UserFlower> flowers;

	public FlowerManager flowerManager;

	/**
	 * Read from the "from" argument in onCreateView; stays 0 when no arguments were passed.
	 */
	public int fromSource;

	public ViewTopicListFooter footer;
	/** The Trace assigned to this fragment. */
	public NBSTraceUnit _nbs_trace;


	/**
	 * The bundle becomes the fragment arguments, which onCreateView reads for the "from" key.
	 */
	public static GroupMessageFragment newInstance(Bundle args) {
		GroupMessageFragment fragment = new GroupMessageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Caches the activity, LoaderManager and FlowerManager before any view exists; initView and
	 * both loader callback classes read these fields, so they must be set first.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.loaderManager = getLoaderManager();
		this.flowerManager = FlowerManager.getInstance();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so the whole creation is measured; the other
		// lifecycle overrides below only wrap their super calls with matching session hooks.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		/** Instrumented code start */
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		/** Instrumented code end */
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Guests are sent to login and the host is popped, and returning null means initView never
	 * runs, so every view field stays null. Otherwise the layout is inflated, arguments read and
	 * the first list load started at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       NBSFragmentSession.fragmentOnCreateViewBegin(GroupMessageFragment.this.getClass().getName(),
	        "com.elnoren.mobile.group.ui.GroupMessageFragment", container);
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().goToLogin();
			activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupMessageFragment.this.getClass().getName(),
			"com.elnoren.mobile.group.ui.GroupMessageFragment");
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_group_message, null);
		Bundle args = getArguments();
		if (args != null) {
			fromSource = args.getInt("from");
		}
		initView(view);
		reloadMessages();
       NBSFragmentSession.fragmentOnCreateViewEnd(GroupMessageFragment.this.getClass().getName(),
	    "com.elnoren.mobile.group.ui.GroupMessageFragment");
		return view;
	}

	public final void initView(View view) {
		backButton = (Button) view.findViewById(R.id.btnLeft);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				activity.onBackPressed();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setText(
				getResources().getString(R.string.admin_group_requests));
		titleView.setVisibility(View.VISIBLE);

		listView = (ListView) view.findViewById(R.id.lvMessage);
		messages = new ArrayList<>();
		// 添加底部提示Footer
		footer = new ViewTopicListFooter(activity);
		footer.setPublishHint("没有更多内容了");
		footer.updateFooter(false, true);
		listView.addFooterView(footer);
		flowers = new ArrayList<>();
		adapter = new GroupMessageAdapter(activity, messages, flowers);
		adapter.setListener(new ReviewActionListener());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadingView = view.findViewById(R.id.viewLoading);

		reviewLoadingView = view.findViewById(R.id.viewLoading2);

		// Shown only after a failed list load; tapping it repeats the same first-page request.
		reloadView = view.findViewById(R.id.viewReload);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				reloadMessages(); NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Destroys any earlier list loader so initLoader builds a fresh one with this URL and
	 * callbacks instead of returning the old result. The retry view hides and the spinner shows
	 * until onLoadFinished.
	 */
	public final void reloadMessages() {
		loaderManager.destroyLoader(LIST_LOADER_ID);
		reloadView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		String url = ApiUrls.joinCheckUrl(AccountManager.getInstance().getAccount().getUid(), FIRST_PAGE, PAGE_SIZE);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		loaderManager.initLoader(LIST_LOADER_ID, bundle, new MessageListLoaderCallbacks());
	}

	public final void onMessagesLoaded(List<GroupMessage> groupMessages){

	}

	public class MessageListLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TDataList<GroupMessage>> {

		public MessageListLoaderCallbacks() {
		}

		@Override
		public Loader<TDataList<GroupMessage>> onCreateLoader(int id, Bundle args) {
			// Any other id returns null; these callbacks are only ever registered under
			// LIST_LOADER_ID.
			if(id == LIST_LOADER_ID){
				return new DataListLoader<GroupMessage>(activity, args, GroupMessage.class,false);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TDataList<GroupMessage>> loader,
								   TDataList<GroupMessage> data) {
			loadingView.setVisibility(View.GONE);
			// Destroying the loader here stops the finished result from being delivered again
			// later, and lets the next reloadMessages start a new request.
			loaderManager.destroyLoader(LIST_LOADER_ID);
			// Result 1 means success: the page is appended and the shared count in
			// GroupMessageManager is reset to 0. Any other result shows the retry view and a toast
			// with the server message, or a fixed fallback when that is empty.
			if(data.getResult() == 1){
				messages.addAll(data.getData().getList());
				adapter.notifyDataSetChanged();
				onMessagesLoaded(data.getData().getList());
				
				GroupMessageManager.getInstance().setCount(0);
			}else {
				reloadView.setVisibility(View.VISIBLE);
				String msg = data.getErrorMsg();
				msg = StringUtils3.isEmpty(msg) ? "数据加载失败" : msg;
				CxToast.makeText(activity, msg).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<TDataList<GroupMessage>> loader) { }
	}
	/**
	 * Builds a comma-separated string of distinct user ids, in first-seen order, from messages of
	 * type 0, 2 or 3; other types are skipped. Types 0 and 2 give getInviterPuid and type 3 gives
	 * getReviewerPuid. Example: types 0 (inviter 7), 3 (reviewer 9), 2 (inviter 7) and 1 give
	 * "7,9". Null or empty input returns "".
	 */
	public final String  buildPuidList( List<GroupMessage> msgs){
		String temp = "";
		if(null != msgs && !msgs.isEmpty()){
			int size = msgs.size();
			List<Integer> temp_ = new ArrayList<>();
			for(int i = 0; i < size; i++){
				int currType = msgs.get(i).getType();
				if(currType!= 0 && currType != 2 && currType != 3){
					continue;
				}
				int temService = 0;
				if(currType == 0 || currType == 2){
					temService = msgs.get(i).getInviterPuid();
				} else if(currType == 3){
					temService = msgs.get(i).getReviewerPuid();
				}

				boolean contains = false;
				for(int j = 0; j < temp_.size(); j ++ ){
					// temService is an int, so the Integer from the list is unboxed and compared
					// by value.
					if(temService == temp_.get(j)){
						//相同，puid已经存在列表中
						contains = true;
						break;
					}
				}
				if(!contains){
					temp_.add(temService);
				}
			}
			int s = temp_.size();
			for(int k = 0; k< s; k ++){
				temp += (temp_.get(k)+",");
			}
			// Drops the trailing comma; it is skipped when no id was collected, as happens when
			// every message has another type.
			if(!StringUtils3.isEmpty(temp)){
				temp = temp.substring(0,temp.length() - 1);
			}

		}
		return temp;
	}

	/**
	 * Both adapter actions call the same sendResponse; only the response code supplied by the
	 * adapter tells them apart.
	 */
	public final class ReviewActionListener implements GroupMessageAdapter.GroupMessageListener {

		public ReviewActionListener() {
		}

		@Override
		public void onReject(GroupMessage msg, int response) {
			sendResponse(msg, response);
		}

		@Override
		public void onAgree(GroupMessage msg, int response) {
			sendResponse(msg, response);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		/**Trace Android.widget.adapterview.onItemClick*/
		NBSActionInstrumentation.onItemClickEnter(view,position,this);

		// The position may fall on the footer view, whose item is null, so the item is
		// checked before use.
		GroupMessage msg = (GroupMessage) parent.getItemAtPosition(position);
		// Only type 1 messages whose isCheck is 1 or 2 open their group, passing the circle id as
		// a string; every other row does nothing.
		if (msg != null && msg.getType() == 1 && (msg.getIsCheck() == 1 || msg.getIsCheck() ==2)) {
			GroupUtils.openGroupById(getActivity(), String.valueOf(msg.getCircleId()),  null, null);
		}
		NBSActionInstrumentation.onItemClickExit();
	}


	/**
	 * Holds the message and response the user chose so onLoadFinished can update that same list
	 * item once the server answers.
	 */
	public class ReviewLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

		/** 申请信息*/
		public GroupMessage message;
		/** 审批结果*/
		public int response;

		public ReviewLoaderCallbacks(GroupMessage message, int response) {
			this.message = message;
			this.response = response;
		}

		@Override
		public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle bundle) {
			if (id == REVIEW_LOADER_ID) {
				return new DepDataLoader<ResponseResult>(activity, bundle, ResponseResult.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<ResponseResult>> loader,
								   TData<ResponseResult> data) {
			reviewLoadingView.setVisibility(View.GONE);
			// The loader is destroyed on both outcomes so a later sendResponse starts a new
			// request.
			loaderManager.destroyLoader(REVIEW_LOADER_ID);
			if (data.getResult() == 1) {
				// 根据消息来判断是否接受了 验证
				if (this.response == RESPONSE_ACCEPT) {
					message.setIsCheck(1);
				} else if (this.response == -1) {
					message.setIsCheck(-1);
				}
				// isCheck was set on the same object the adapter holds in messages, so this
				// redraws the row without reloading the list.
				adapter.notifyDataSetChanged();
			} else {
				String msg = data.getErrorMsg();
				msg = StringUtils3.isEmpty(msg) ? "加载失败" : msg;
				CxToast.makeText(activity, msg).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<ResponseResult>> arg0) {
		}
	}

	/**
	 * Only one review can be pending: destroying REVIEW_LOADER_ID first drops an earlier request's
	 * callbacks, so after two quick taps only the later message is updated. The review spinner
	 * stays visible until onLoadFinished.
	 */
	public final void sendResponse(GroupMessage message, int response) {
		loaderManager.destroyLoader(REVIEW_LOADER_ID);
		reviewLoadingView.setVisibility(View.VISIBLE);
		String uid = AccountManager.getInstance().getAccount().getUid();
		String url = ApiUrls.buildResponseUrl(uid, message.getId(), response);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		loaderManager.initLoader(
				REVIEW_LOADER_ID, bundle, new ReviewLoaderCallbacks(message, response));
	}

	@Override
	public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);

		super.onPause();
	}

	@Override
	public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupMessageFragment.this.getClass().getName(),
  	    "com.elnoren.mobile.group.ui.GroupMessageFragment");
		super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(GroupMessageFragment.this.getClass().getName(),
	    "com.elnoren.mobile.group.ui.GroupMessageFragment");

	}

	@Override
	public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
		"com.elnoren.mobile.group.ui.GroupMessageFragment", this);
	 super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
		"com.elnoren.mobile.group.ui.GroupMessageFragment");
	}
}
