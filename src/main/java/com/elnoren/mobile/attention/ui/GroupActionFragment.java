/*
 * Lists the group activity feed in pages, filling the list, title and loader hooks used by
 * AttentionBaseFragment. loadData picks the next page, builds the request URL and starts a
 * DepDataLoader. ActionListLoaderCallbacks then merges the result into actions and updates the
 * footer, the empty and reload views, and the refreshing flag. page, pageCount, actions and
 * refreshing are shared between loadData and the callbacks. Row clicks from GroupActionAdapter
 * open a profile, a group or a topic screen.
 */
package com.elnoren.mobile.attention.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.GroupAction;
import com.elnoren.mobile.attention.model.GroupActionList;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GroupActionFragment extends AttentionBaseFragment implements View.OnClickListener, GroupActionAdapter.ActionClickListener {

    /**
     * The same id is destroyed before each initLoader call. Otherwise initLoader would reuse the
     * old loader and ignore the new URL.
     */
    public static final int LOADER_ID = 65430;

    public static final int PAGE_SIZE = 20;

	/**
	 * The page number and page count as last reported by the server, not as requested.
	 */
	public int page = 1;
	public int pageCount = 0;
	public List<GroupAction> actions;
	
	public GroupActionAdapter adapter;

    @Override
    public void onAvatarClick(int position) {
        startActivity(ProfileIntents.createIntentWithUid(getContext(), null, position + ""));
    }

    /**
     * The flag is read back in initSubViews to show or hide the title bar.
     */
    public static GroupActionFragment newInstance(boolean showTitle) {
        GroupActionFragment fragment = new GroupActionFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", showTitle);
        fragment.setArguments(args);
        return fragment;
    }


	@Override
	public void initExtra() {
		// The adapter is given this same list and is told of changes through notifyDataSetChanged.
		actions = new ArrayList<GroupAction>();
		adapter = new GroupActionAdapter(activity, actions);
		adapter.setListener(this);
		listView.setAdapter(adapter);
	}

    @Override
    public void initSubViews(View findViewById) {
        listView.setDividerHeight(0);
        boolean isShowTitle = false;
        // A fragment built without arguments hides its title.
        if (getArguments() != null)
        {
            isShowTitle = getArguments().getBoolean("isShowTitle");
        }
        if(isShowTitle){
            titleBarView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.focus_groupAction);
        }else {
            titleBarView.setVisibility(View.GONE);
        }
    }

    @Override
	public void loadData() {
		loaderManager.destroyLoader(LOADER_ID);
		Bundle args = new Bundle();
		// An empty list or a refresh requests page 1. Otherwise, if the server last reported page
		// 3, this requests page 4.
		int page = actions.isEmpty() || refreshing ? 1 : this.page + 1;
		String url = ApiUrls.buildCircleActivityUrl(AccountManager.getInstance().getAccount().getUid(), page, PAGE_SIZE);
		args.putString("url", url);
		// The full-screen loading view appears only for a first load, not for a pull-to-refresh.
		if (page == 1 && !refreshing) {
			loadingView.setVisibility(View.VISIBLE);
		}
		reloadView.setVisibility(View.GONE);
		noListTipView.setVisibility(View.GONE);
		loaderManager.initLoader(LOADER_ID, args, new ActionListLoaderCallbacks());
	}

	@Override
	public void onCircleClick(GroupAction action) {
		GroupUtils.openGroupById(getActivity(), action.getCircle().getId() + "", null, null);
	}

	@Override
	public void onTopicClick(GroupAction action) {
		Group group = new Group();
		group.setId(action.getCircle().getId() + "");
		Topic topic = new Topic();
		topic.setId(action.getTopic().getId());

		// The topic is passed with source 2. The Bundle below repeats groupId, topicId and from=2
		// under the extra "args".
		TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 2);
		TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgs);

        Bundle argsBundle = new Bundle();
        argsBundle.putString("groupId",action.getCircle().getId()+"");
        argsBundle.putLong("topicId",action.getTopic().getId());
        argsBundle.putInt("from",2);
        Intent intent = new Intent(getActivity(), TopicBodyActivity.class);
        intent.putExtra("args",argsBundle);
		getActivity().startActivity(intent);
	}

	public class ActionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupActionList>> {

		
		@Override
		public void onLoadFinished(Loader<TData<GroupActionList>> loader, TData<GroupActionList> result) {
			// Dropped once the result is taken, so the next loadData builds a new loader.
			loaderManager.destroyLoader(LOADER_ID);
			if (result != null) {
				// A result code of 1 is the success branch. Any other code shows an error.
				if (result.getResult() == 1) {
					if (refreshing) {
						// On a refresh, the old rows are cleared before the new first page is
						// added.
						actions.clear();
						adapter.notifyDataSetChanged();
					}
                    if (result.getData() != null) {
                        pageCount = result.getData().getPageCount();
                        // Taking page from the response means the next loadData asks for the page
                        // after the one the server returned.
                        page = result.getData().getPage();
                        if (result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                            actions.addAll(result.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                    }

					// Example: page 2 of 2 shows the list-end text, and page 1 of 3 shows the
					// normal footer. If data was null, the earlier values are compared.
					if (page >= pageCount) {
                        footer.setEndState(getString(R.string.list_end));
					} else {
                        footer.showNormalState();
					}
					// When a successful load leaves the list empty, the tip is shown, with the
					// server message if it has one.
					if(actions == null || actions.isEmpty()){
					    noListTipView.setVisibility(View.VISIBLE);
					    if(!StringUtils3.isEmpty(result.getMsg())){
					        TextView tv_no_data_tip = (TextView) noListTipView.findViewById(R.id.tv_no_data_tip);
					        tv_no_data_tip.setText(result.getMsg());
                        }
                    }
				} else {
                    footer.showNormalState();
					// The reload view appears only when no rows are on screen. The toast uses the
					// server error or a default string.
					if (actions == null || actions.isEmpty()) {
						reloadView.setVisibility(View.VISIBLE);
					}
					String msg = result.getErrorMsg();
					if (StringUtils3.isEmpty(msg)) {
						msg = activity.getString(com.gartetor.R.string.exception_data_get_error);
					}
					CxToast.makeText(activity, msg).show();
				}
			}
			
			// This runs for a null result too, so the loading view is always cleared.
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
			if (!refreshing) {
				listView.hideLoadingFooter();
			}

			// refreshing is reset only here, when the list reports that a pull-to-refresh is in
			// progress.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
				refreshing = false;
			}

		}

		@Override
		public Loader<TData<GroupActionList>> onCreateLoader(int id, Bundle bundle) {
			// The bundle carries the "url" set in loadData, and the response is parsed as
			// GroupActionList.
			DepDataLoader loader  = new DepDataLoader(activity , bundle , GroupActionList.class);
			return loader;
		}

		@Override
		public void onLoaderReset(Loader<TData<GroupActionList>> loader) {
			
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sends the same "getIntoTrend" event that AttentionFragment logs when page 1 is selected.
		MobclickAgent.onEvent(activity, "getIntoTrend");
	}

}
