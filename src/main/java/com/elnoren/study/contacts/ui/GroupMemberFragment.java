/*
 * Shows a group's member list as a pull-to-refresh, paged list and, in choice mode, lets the user
 * pick members and hand the picks back to the calling activity. onAttach captures the activity,
 * loader manager and account uid, and onCreateView inflates the views. onActivityCreated reads the
 * arguments, builds the adapter and triggers the first page through requestMemberList. Each page
 * arrives in MemberLoaderCallbacks, is merged into members, and is rebuilt into contacts, the list
 * the adapter renders. The selectedPersons list is shared with the adapter, so selection changes
 * are made to that list in place and then shown with notifyDataSetChanged.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.ui.GroupMemberSearchActivity;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2.ItemListener;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.R;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView.LoadNextPageListener;
import com.gartetor.widget.PullToRefreshListView.RefreshListener;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.callback2.CallBackHub;
import event.UpdateMyFriendEvent;
import selection.ContactSelectionCache;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 讨论组成员列表
 * **/
@NBSInstrumented
public class GroupMemberFragment extends BaseFragment implements
		BackPressHandler,
		ItemListener,
		OnClickListener,
		OnItemClickListener,
		SearchPresenter{

	/**
	 * Source of the screen, read from ARG_FROM; onItemClick and submitSelection pick their branch
	 * by it.
	 */
	public int fromMode;
	public int mode;
	public Group group;
	public String groupId;
	/**
	 * Sort order sent with every member request; onActivityCreated maps a missing or zero argument
	 * to 1.
	 */
	public int order = 1;
	public String groupTitle;
	public TextView tvLoading;
	/**
	 * Total member count and page count from the last successful response; they decide whether the
	 * list offers another page.
	 */
	public int allCount, pageCount;
	public View vReload, searchBarView, topView;
	public ViewGroup vgNoListTip;
	public String uid;

	public TextView tvNoDataTip;
	public boolean choiceModel = false;
	/**
	 * Current selection; the adapter holds this same list, so it is changed in place rather than
	 * replaced after setup.
	 */
	public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
	public ArrayList<Group> selectedGroups = new ArrayList<Group>();
	public List<FriendFlowerData> flowers = new ArrayList<>();
	public boolean isFromAtTo = false;
	public String contrastFrom;
	public boolean showChoosePerson;
	public CheckBox selectAllCheckBox;
	public NBSTraceUnit traceUnit;
	
	public static Executor EXECUTOR = ThreadPools.getExecutor();
	public static int REQUEST_CODE_EXTRA = 2046;
	/** 验证朋友 **/
	public static final int REQUEST_VALIDATE_FRIEND = 3;
	public static final int REQUEST_SEARCH = 69;
	
	public static final int REQUEST_PERSON_DETAIL = 5;
	public static final int RESULT_SELECTED = 11;
	public static final int REQUEST_CHAT = 0xff01;
	public static final int RESULT_CHAT = 0xff00;
	public static final int REQUEST_CHAT_ALT = 0xff02;
	public static int REQUEST_PERSON_INFO = 66;
	/**
	 * Page size for member requests, also used in page-number arithmetic.
	 */
	public static final int COUNT_OF_PER_PAGE = 40;
	
	/**
	 * Raw members merged from every page loaded so far; contacts is rebuilt from it after each
	 * page.
	 */
	public List<GroupMember> members;
	public List<ContactPersonInfo> contacts;
	public ContactListAdapter2 adapter;
	public SwipeListView listView;
	public String keyword;
	public Button leftButton, rightButton;
	public TextView titleView;
	public View loadingView;
	
	public LoaderManager loaderManager;
	public static final int LOADER_MEMBERS = 21;
	public FragmentActivity activity;
	public AttentionManager memberPresenter;
	public SearchResultListener selectionListener;
	/**
	 * Persons already selected when the screen opened; they cannot be toggled off and are left out
	 * of the count shown on the submit button.
	 */
	public ArrayList<ContactPersonInfo> initialSelectedPersons = new ArrayList<>();
	/**
	 * Sizes a list to show every row by measuring each child unconstrained. For example, 3 rows of
	 * 50px with a 2px divider give a height of 150 + 2*2 = 154, but the method returns 150 because
	 * dividers are not included in the returned sum.
	 */
	public static int setListViewHeightByChildren(ListView listView) {
	    Adapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) return 0;
	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
	                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	    return totalHeight;
	}
	/**
	 * Reports the number of newly chosen persons, either to the search listener or to the submit
	 * button. For example, 5 selected with 2 fixed initial persons reports 3; with no groups and a
	 * count of 0 nothing is subtracted.
	 */
	public final void updateRightButton(ArrayList<Group> selectedGroups
			, int selectedCount, Button btnRight){
		if(selectedGroups.size() >0||selectedCount>0){
			if(null != initialSelectedPersons&&initialSelectedPersons.size()>0){
				selectedCount -= initialSelectedPersons.size();
			}
		}
		if (null != selectionListener){
			selectionListener.onItemSelected(
					selectedCount);
		}else{
			SubmitButtonUtils.updateSubmitButton(activity, btnRight, selectedCount);
		}
	}
	public Handler handler = new Handler();

	/**
	 * Opens the group's topic through the group callback; a null group does nothing.
	 */
	public static void openGroupChat(Context context, Group group) {
		if (group == null) {
			return;
		}
		CallBackHub.getGroupCallBack().openBbsTopic(context, group.getId(), group.getBbsid(),
				group.getName());
	}

	/**
	 * Flips one person's selection and checkbox. A person whose puid matches a fixed initial
	 * selection returns before anything changes. Otherwise a match on a non-empty uid or puid
	 * removes that entry, and no match adds the person. The loop breaks right after remove, so the
	 * for-each iterator is never advanced after the list changed.
	 */
	public final void toggleSelectPerson(ContactPersonInfo contactInfo, FriendItemView itemView) {
        if(null != initialSelectedPersons&&initialSelectedPersons.size()>0){
        	for (int i = 0; i < initialSelectedPersons.size(); i++) {
				if(contactInfo.getPuid().equals(initialSelectedPersons.get(i).getPuid())){
					return;
				}
			}
        }
		boolean isIn = false;
		for (ContactPersonInfo item : selectedPersons) {
			if ((!StringUtils3.isEmpty(item.getUid()) && item.getUid().equals(contactInfo.getUid()))
					|| (!StringUtils3.isEmpty(item.getPuid()) && item.getPuid().equals(contactInfo.getPuid()))) {
				selectedPersons.remove(item);
				isIn = true;
				break;
			}
		}
		if (!isIn) {
			selectedPersons.add(contactInfo);
		}

		// The checkbox drawable is swapped together with the checked state so the row shows the
		// new state without waiting for the adapter to rebind.
		if (itemView.checkBox.isChecked()) {
			itemView.checkBox.setChecked(false);
			itemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
		} else {
			itemView.checkBox.setChecked(true);
			itemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
		}

		updateSelectCount();
	}

	/**
	 * Copies only uid, name, pic, puid and school name; other member fields are not carried over.
	 * Returns null for a null member.
	 */
	public final ContactPersonInfo toContactPersonInfo(GroupMember member) {
		if (member == null) {
			return null;
		}
		ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
		contactPersonInfo.setUid(member.getUid());
		contactPersonInfo.setName(member.getName());
		contactPersonInfo.setPic(member.getPic());
		contactPersonInfo.setPuid(member.getPuid());
		contactPersonInfo.setSchoolname(member.getSchoolname());
		return contactPersonInfo;
	}

	/**
	 * Sets the title, the list listeners and the right button for either choice mode or group-chat
	 * mode. It calls updateSelectCount, so rightButton and the selection lists must already be
	 * set.
	 */
	public final void setupViews() {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		if (!TextUtils.isEmpty(groupTitle)) {
			if(group != null) {
			        // A member count of 150000 shows as "Title(10w+)"; 250 shows as "Title(250)".
			        if(group.getMem_count() > 100000) { //超过10万
                        titleView.setText(groupTitle+"(10w+)");
                    } else {
                        titleView.setText(groupTitle+"("+group.getMem_count()+")");
                    }
			} else {
				titleView.setText(groupTitle);
			}
		} else {
			titleView.setText(activity.getString(com.elnoren.study.contacts.R.string.pcenter_message_addfirend_MemberList));
		}

		listView.setRefreshEnabled(true);
		listView.setHasMoreData(true);
		listView.setHasMoreData(false);
		loadingView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh swaps in a new empty contacts list, so requestMemberList computes page
				// 1. onLoadFinished later rebinds the adapter to this new list because it is
				// empty.
				loadingMore = false;
				contacts= new ArrayList<ContactPersonInfo>();
				requestMemberList();
			}			
		});

		listView.setLoadNextPageListener(new LoadNextPageListener() {

			@Override
			public void onLoadNextPage() {
				// The flag tells onLoadFinished to show a failed next-page load in the footer
				// instead of a toast.
				loadingMore = true;
				requestMemberList();
			}

		});
		// In choice mode the right button submits; it is hidden when contrastFrom is "contrast",
		// and its label and count come from updateSelectCount.
		if (choiceModel) {
			boolean isFromChat = getActivity() instanceof GroupMemberSearchActivity;
			if ("contrast".equals(contrastFrom)) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);
			}
			rightButton.setOnClickListener(this);
			updateSelectCount();
		} else {
			// Outside choice mode, the right button appears only for group chats that have a title
			// and opens the group's topic.
			if (mode == CommonConstants.MODE_GROUP_CHAT
					&& !TextUtils.isEmpty(groupTitle)) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(com.elnoren.study.contacts.R.string.message_enter_group_hint);
				rightButton.setOnClickListener(this);
			}
		}
	}

	/**
	 * Works on a copy, so the caller's list is untouched. Contacts that carry flower data are
	 * dropped from the copy, and flowers is cleared only if at least one contact remains, meaning
	 * at least one has no flower data.
	 */
	public void clearFlowerData(List<ContactPersonInfo> list ){
		 ArrayList<ContactPersonInfo> cpiLsits = new ArrayList<>(list);
		for (int i = 0; i < cpiLsits.size(); i++) {
			if(cpiLsits.get(i).getUserFlowerData()!=null){
				cpiLsits.remove(i);
				i--;
			}
		}
		if(cpiLsits.isEmpty()){
			return;
		}
		flowers.clear();
	}
	public boolean loadingMore = false;
	/**
	 * Starts a loader for the next page of members. The existing loader is destroyed first because
	 * initLoader with the same id would reuse the old loader and its old url instead of using the
	 * new bundle.
	 */
	public final void requestMemberList() {
		if (!isAdded()) {
			return;
		}
		loaderManager.destroyLoader(LOADER_MEMBERS);
		// When a search listener is attached, this fragment only serves searches, so a blank
		// keyword requests nothing.
		if(selectionListener!=null){
			if(StringUtils3.isBlank(keyword)){
				return;
			}
		}
		// The next page is one past the number of full pages already held. For example, 0 contacts
		// gives page 1, 40 gives page 2, and 55 also gives page 2.
		int nextPage = (contacts.size() + COUNT_OF_PER_PAGE) / COUNT_OF_PER_PAGE;
		String url;
		String bbsId = group==null || TextUtils.isEmpty(group.getBbsid())? "":group.getBbsid();
		// A blank keyword lists all members; otherwise the keyword goes into the named-search url
		// with the same paging values.
		if (StringUtils3.isBlank(keyword)) {
			url = ApiUrls.circleMembersUrl(groupId, bbsId,
					uid, order, nextPage,
					COUNT_OF_PER_PAGE);
		} else {
			url = ApiUrls.circleMembersNamedUrl(
					groupId, bbsId, uid, keyword,
					order, nextPage, COUNT_OF_PER_PAGE);
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		loaderManager.initLoader(LOADER_MEMBERS, bundle, new MemberLoaderCallbacks());
	}

	@Override
	public void onQueryChanged(String query) {
		keyword = query;
		if (!StringUtils3.isBlank(keyword)) {
			if (members != null && members.size() > 0) {
				members.clear();
			}
			vgNoListTip.setVisibility(View.GONE);
			topView.setVisibility(View.GONE);
			if (contacts != null && contacts.size() > 0) {
				contacts.clear();
			}
			adapter.notifyDataSetChanged();
			requestMemberList();
		}
	}

	/**
	 * Builds the member loader from the url bundle and applies each result to the list, the footer
	 * and the empty or error views.
	 */
	public class MemberLoaderCallbacks implements
			LoaderCallbacks<TDataList<GroupMember>> {

		@Override
		public Loader<TDataList<GroupMember>> onCreateLoader(int loaderId,
				Bundle args) {
			// Only the member loader id is handled; any other id returns null.
			if (loaderId == LOADER_MEMBERS) {
				return new DataListLoader<GroupMember>(getActivity(), args,
						GroupMember.class, false);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TDataList<GroupMember>> loader,
				TDataList<GroupMember> result) {
			// The loader is destroyed on delivery so the next initLoader creates a fresh one and
			// this result is not delivered again.
			loaderManager.destroyLoader(LOADER_MEMBERS);
			listView.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			// A result code of 1 is the success branch; everything else goes to the error handling
			// below.
			if (result.getResult() == 1) {
				allCount = result.getData().getAllCount();
				pageCount = result.getData().getPageCount();
				// An empty contacts list may be a new instance created by a refresh, so the
				// adapter is pointed at it again before rows are added.
				if (contacts.isEmpty()) {
					adapter.setDataList(contacts);
				}

				// mergeMembers both filters the page and appends it to members; contacts is then
				// rebuilt from the full members list.
				mergeMembers(result.getData().getList());
				if (!members.isEmpty()) {
					refreshContactList();
				}

				if (members.isEmpty()) {
					tvNoDataTip.setText(getString(StringUtils3
							.isBlank(keyword) ? R.string.common_no_data
							: R.string.common_no_search_result));
					vgNoListTip.setVisibility(View.VISIBLE);
				} else {
					// 有下一页
					if (members.size() >= allCount) {
						listView.setHasMoreData(false);
					} else {
						// Rounds up to the number of pages held. For example, 80 members give 2
						// and 81 give 3; with pageCount 3 and 2 pages held, another page is
						// offered.
						int pageNo = (members.size() + COUNT_OF_PER_PAGE - 1)
								/ COUNT_OF_PER_PAGE;
						if (pageCount > pageNo) {
							listView.setHasMoreData(true);
						} else {
							listView.setHasMoreData(false);
						}
					}
				}
				if(!contacts.isEmpty()){
					clearFlowerData(contacts);
				}
				// This check on contacts runs after the members-based check and sets the final
				// has-more state. Both branches update the footer after a 50ms delay.
				if (contacts.size() >= allCount) {
					listView.setHasMoreData(false);
					handler.postDelayed(new Runnable() {
						public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

				        @Override
				        public void run() {
				        	NBSRunnableInstrumentation.preRunMethod(this);
				        	listView.updateFooterTip(
				                    true, null);
				        	NBSRunnableInstrumentation.sufRunMethod(this);
				        }
				    }, 50);
				} else {
					listView.setHasMoreData(true);
					handler.postDelayed(new Runnable() {
						public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

				        @Override
				        public void run() {
				        	NBSRunnableInstrumentation.preRunMethod(this);
				        	listView.updateFooterTip(
				                    true, null);
				        	NBSRunnableInstrumentation.sufRunMethod(this);
				        }
				    }, 50);
				}
			} else {
				String errorMsg = result.getErrorMsg();
				// A failed next-page load that already has rows shows the error in the footer and
				// returns, with no toast and no reload view. A failed first load falls back to a
				// generic message when the server gives none.
				if (!contacts.isEmpty() && loadingMore) {
					listView.updateFooterTip(
							true, errorMsg);
					return;
				} else {
					if (StringUtils3.isEmpty(errorMsg)) {
						errorMsg = getActivity().getString(R.string.exception_data_get_error);
					}
				}
				CxToast.makeText(getActivity(),errorMsg).show();
				vReload.setVisibility(View.VISIBLE);
				// The reload view shows the loading view again and repeats the same request;
				// contacts is unchanged, so the same page number is computed.
				vReload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						loadingView.setVisibility(View.VISIBLE);
						vReload.setVisibility(View.GONE);
						requestMemberList();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes from loadedMembers, which is modified in place, every entry whose uid equals the uid
	 * of a member already held, then appends what remains to members.
	 */
	public final void mergeMembers(List<GroupMember> loadedMembers) {
		for (GroupMember group : members) {
			String uid = group.getUid();
			for (int i = 0; i < loadedMembers.size(); i++) {
				if (StringUtils3.isEqual(uid, loadedMembers
						.get(i).getUid())) {
					loadedMembers.remove(i);
				}
			}
		}
		if (!loadedMembers.isEmpty()) {
			members.addAll(loadedMembers);
		}
	}

	/**
	 * Opens the contact card through the forward callback and passes this fragment's arguments
	 * along. Without arguments it does nothing.
	 */
	public final void openPersonDetail(ContactPersonInfo info) {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

		CallBackHub.getForwardCallBack().openContactCard(
				getActivity(), this, info, args,
				REQUEST_PERSON_DETAIL);
	}

	/**
	 * Opens member search with the current selection and flags. The fragment arguments are added
	 * last, so any key they share with the extras set above replaces those values.
	 */
	public final void openGroupMemberSearch() {
		Intent intent = new Intent(getActivity(), GroupMemberSearchActivity.class);
		Bundle args = getArguments();
		intent.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
		intent.putParcelableArrayListExtra("selectedItems",
				selectedPersons);
		intent.putExtra("isFromAtTo", isFromAtTo);
		intent.putExtra("groupId", groupId);
		intent.putExtra("choiceModel", choiceModel);
		intent.putExtra("choosePersonisShow", showChoosePerson);
		// The selection count sent to search is groups plus persons. For example, 1 group and 3
		// persons send 4.
		int selCount = selectedGroups.size() + selectedPersons.size();
		intent.putExtra("selCount", selCount);
		intent.putExtras(args);
		startActivityForResult(intent, REQUEST_SEARCH);
		getActivity().overridePendingTransition(android.R.anim.fade_in, 0);
	}

	/**
	 * Select-all replaces the selection with every loaded contact, and unchecking empties it. The
	 * adapter and the submit count are then refreshed.
	 */
	public final void setupSelectAllListener() {
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked) {
					selectedPersons.clear();
					selectedPersons.addAll(contacts);
					updateSelectAllText(true);
				} else {
					selectedPersons.clear();
					updateSelectAllText(false);
				}
				adapter.notifyDataSetChanged();
				updateSelectCount();
			}
		});
	}

	public final void updateSelectAllText(boolean selectAll) {
    	if (selectAll) {
    		selectAllCheckBox.setText(getString(R.string.public_cancel_select_all));
    	} else {
    		selectAllCheckBox.setText(getString(R.string.public_select_all));
    	}
    }

	/**
	 * Returns the selected persons as AtToInfo entries (uid, name, puid) under "atToList" and
	 * closes the activity.
	 */
	public final void finishWithAtToList() {
		Intent intent = new Intent();
		ArrayList<AtToInfo> atToList = new ArrayList<AtToInfo>();
		for (ContactPersonInfo info :
				selectedPersons) {
			atToList.add(new AtToInfo(info.getUid(), info.getName(), info.getPuid()));
		}
		intent.putExtra("atToList", atToList);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Only acts in choice mode. An at-to flow with at least one pick returns the at-to list.
	 * FROM_CHOOSE_MEMBERS returns persons and groups in the intent. Any other source stores
	 * persons in ContactSelectionCache and puts only groups in the intent.
	 */
	public final void submitSelection() {
		if (choiceModel) {
			if (isFromAtTo && selectedPersons.size() > 0) {
				finishWithAtToList();
			} else {
				if(fromMode == CommonConstants.FROM_CHOOSE_MEMBERS) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
					intent.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}else {
					Intent intent = new Intent();
					ContactSelectionCache.save(selectedPersons);
					intent.putParcelableArrayListExtra("selectedGroupItems",selectedGroups);
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Skips the update outside choice mode or before the right button exists.
	 */
	public final void updateSelectCount() {
		if (choiceModel&&null != rightButton) {
			updateRightButton(selectedGroups,
					selectedPersons.size(), rightButton);
		}
	}

	/**
	 * Rebuilds contacts in place from all members, so the adapter keeps the same list. It redraws
	 * once immediately and again when the asynchronous person-state query finishes.
	 */
	public final void refreshContactList() {
		contacts.clear();
		for (GroupMember member : members) {
			ContactPersonInfo contactPersonInfo = toContactPersonInfo(member);
			if (contactPersonInfo != null) {
				contacts.add(contactPersonInfo);
			}
		}
		adapter.notifyDataSetChanged();
		memberPresenter.queryPersonStates(contacts, new TaskCallback() {
			@Override
			public void onPostExecute(Object result) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onFriendAction(ContactPersonInfo contactPersonInfo, boolean isAdd) {
		ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND,
				contactPersonInfo.getUid(), !isAdd);
	}

	@Override
	public void setListener2(SearchResultListener listener) {
		if (null != listener) {
			this.selectionListener = listener;
		}
	}

	@Override
	public boolean hasPrevious(){
		return true;
	}
	/**
	 * 初始化控件
	 */
	public final void initView(View contentView) {
		leftButton = (Button) contentView.findViewById(com.elnoren.study.contacts.R.id.btnLeft);
		rightButton = (Button) contentView.findViewById(com.elnoren.study.contacts.R.id.btnRight);
		titleView = (TextView) contentView.findViewById(com.elnoren.study.contacts.R.id.tvTitle);
		loadingView = contentView.findViewById(com.elnoren.study.contacts.R.id.viewLoading);
		tvLoading = (TextView) contentView.findViewById(R.id.tvLoading);
		vgNoListTip = (ViewGroup) contentView.findViewById(com.elnoren.study.contacts.R.id.vg_no_list_tip);
		tvNoDataTip = (TextView) contentView.findViewById(com.elnoren.study.contacts.R.id.tv_no_data_tip);
		listView = (SwipeListView) contentView.findViewById(com.elnoren.study.contacts.R.id.listView);
		vReload = contentView.findViewById(com.elnoren.study.contacts.R.id.viewReload);
		topView= contentView.findViewById(com.elnoren.study.contacts.R.id.top);
	}
	/**
	 * Reads the arguments, builds the adapter around contacts and the selection lists, and then
	 * calls setupViews and requestMemberList in that order. The order matters because setupViews
	 * needs the adapter and requestMemberList needs contacts.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		members = new ArrayList<GroupMember>();
		contacts = new ArrayList<ContactPersonInfo>();
		Bundle args = getArguments();
		if (args != null) {
			fromMode = args.getInt(CommonConstants.ARG_FROM, 0);
			mode = args.getInt(
					CommonConstants.ARG_MODE, 0);
			group = (Group)args.getParcelable("group");
			groupId = args.getString("groupId", "");
			groupTitle = args.getString(
					"groupTitle", "");
			choiceModel = args.getBoolean("choiceModel",
					false);
			isFromAtTo = args.getBoolean("isFromAtTo", false);
			contrastFrom = args.getString("contrastFrom", "");
			showChoosePerson = args.getBoolean("choosePersonisShow", false);
			// A missing "order" argument reads as 0, which is mapped to the default of 1.
			order = args.getInt("order");
			if(order == 0) {
				order = 1;
			}
            ArrayList<ContactPersonInfo> selectedPersonsArg = args.getParcelableArrayList("selectedItems");
			ArrayList<Group> selectedGroupsArg = args.getParcelableArrayList("selectedGroupItems");
            // selectedPersons becomes the argument list itself, while initialSelectedPersons takes
            // a separate copy of its entries, so later toggles do not change the fixed set.
            if (null != selectedPersonsArg) {
                selectedPersons = selectedPersonsArg;
				initialSelectedPersons.addAll(selectedPersonsArg);
            }
			if (null != selectedGroupsArg) {
				selectedGroups = selectedGroupsArg;
			}
		}

		// With a search listener attached, the top area is hidden and no search header is added;
		// otherwise the search bar becomes the list's header row.
		if(null != selectionListener){
			topView.setVisibility(View.GONE);
		}else{
			listView.addHeaderView(searchBarView);
		}
		searchBarView.setOnClickListener(this);
		adapter = new ContactListAdapter2(getActivity(), contacts);
		adapter.setFollowStatusManager(memberPresenter);
		adapter.setItemListener((ItemListener) this);
		adapter.setChoiceMode(choiceModel);
		adapter.setContrastFrom(contrastFrom);
		adapter.setSelectedPersons(selectedPersons);
		adapter.setSelectedFixedPersons(initialSelectedPersons);
		adapter.setSource(fromMode);
		listView.setAdapter(adapter);
		loadingView.setVisibility(View.VISIBLE);
		setupViews();
		requestMemberList();
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VALIDATE_FRIEND) {
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_PERSON_INFO) {
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_SEARCH) {
			// Search returns its selection under RESULT_SELECTED. The lists are copied into the
			// existing ones because the adapter holds selectedPersons; the returned lists are
			// cleared after copying.
			if (resultCode == RESULT_SELECTED && null != data) {
				ArrayList<ContactPersonInfo> selectedPerson = data.getParcelableArrayListExtra("selectedItems");
				ArrayList<Group> selectedGroup = data.getParcelableArrayListExtra("selectedGroupItems");
				if (null !=selectedPerson) {
					selectedPersons.clear();
					selectedPersons.addAll(selectedPerson);
					selectedPerson.clear();
				}
				if (null !=selectedGroup) {
					selectedGroups.clear();
					selectedGroups.addAll(selectedGroup);
					selectedGroup.clear();
				}
				adapter.notifyDataSetChanged();
				updateSelectCount();
			} else if(resultCode==Activity.RESULT_OK){
				activity.setResult(Activity.RESULT_OK,data);
				activity.finish();
			}
		} else if (requestCode == REQUEST_PERSON_DETAIL) {
			// When the detail screen returns OK, this activity closes with an empty OK result.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();

			}
		}else if(requestCode == REQUEST_CHAT && resultCode == Activity.RESULT_OK){
			CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		loaderManager = getLoaderManager();
		uid = AccountManager.getInstance().getAccount().getUid();
	}

	@Override
	public boolean onBackPressed() {
		if (!choiceModel) {
			getActivity().finish();
		} else {
			Intent intent = new Intent();
			getActivity().setResult(RESULT_SELECTED, intent);
			getActivity().finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v == leftButton) {
			onBackPressed();
		} else if (v == rightButton){
            if(choiceModel) {
                submitSelection();
            } else if(mode == CommonConstants.MODE_GROUP_CHAT) {
				openGroupChat(getActivity(), group);
			}
		} else if (v == searchBarView) {
			openGroupMemberSearch();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			/*instrumented*/
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.GroupMemberFragment",container);
		searchBarView=inflater.inflate(R.layout.search_bar_normal, null);
		View contentView = inflater.inflate(com.elnoren.study.contacts.R.layout.fragment_group_member_list, null);
		memberPresenter = new AttentionManager(activity);
		initView(contentView);
		/*instrumented*/
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.GroupMemberFragment");
		return contentView;
	}

	@Override
	public void onDestroy() {
		// Detaches the presenter before the fragment is destroyed, which ends its ties to this
		// screen.
		memberPresenter.onDetach();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			/* instrumented */
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		ContactPersonInfo info = (ContactPersonInfo) parent.getItemAtPosition(position);
		// In choice mode a tap toggles selection, but only when the row is a FriendItemView.
		if (choiceModel) {
			if (view instanceof FriendItemView) {
				FriendItemView itemView = (FriendItemView) view;
				toggleSelectPerson(info, itemView);
			}
		} else {
			// 跳转到人员信息
			if (fromMode == CommonConstants.FROM_VIEW_ONLY ||
					fromMode == CommonConstants.FROM_FORWARD) {
				if (fromMode == CommonConstants.FROM_FORWARD) {
					openPersonDetail(info);
				}
			} else {
				CallBackHub.getUserProfileCallBack().openChatForResult(getActivity(), this, info.getUid(), null, REQUEST_PERSON_INFO);
			}
		}
		/* instrumented */
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onPause() {
		/*instrumented*/
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
		super.onPause();
	}

	@Override
	public void onResume() {
		/*instrumented*/
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.GroupMemberFragment");
		super.onResume();
		/*instrumented*/ 
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.GroupMemberFragment");
	}
	
	@Override
	public void onStart() {
		/*instrumented*/
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.study.contacts.ui.GroupMemberFragment",this);
		super.onStart();
		// The fragment is registered for events only between onStart and onStop, so
		// updateFriendInfo runs only while it is started.
		EventBus.getDefault().register(this);
		/*instrumented*/
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.GroupMemberFragment");
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void clearResults() {

		submitSelection();
	}
	@Subscribe
	public void updateFriendInfo(UpdateMyFriendEvent updateMyFriendEvent) {
		BaseAdapter currentAdapter = adapter;
		if (currentAdapter != null) {
			currentAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		   /*instrumented*/
	    NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
	    super.setUserVisibleHint(isVisibleToUser);
	}
}
