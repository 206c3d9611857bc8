/*
 * Shows the contacts home list: unit rows, "attention" and chat group entries, and search/build
 * footers around an inherited person list, and routes clicks to the right picker or list screen.
 * onCreateView creates the header container, footer and label views. onActivityCreated then reads
 * the arguments (isChooseOrganization, selPersonInfo, fromPick), builds the attention/chat footer
 * and starts loadUnits. loadUnits fetches units on a background job, rebuilds headerContainer with
 * one row per unit, and then runs a callback that re-attaches headers to personList. A unit row
 * click goes through handleUnitClick and the pick-mode allow config to dispatchUnitClick, which
 * opens one of three screens for result with request code 1.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.AllowConfig;
import com.elnoren.study.contacts.bean.ContactTabConfig;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.bean.OrgAuthDefaults;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.R;
import com.gartetor.task.TaskListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import analytics.Analytics;
import app.callback2.CallBackHub;
import config.AppConfig;
import selection.ContactSelectionCache;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.book.ThrottleGate;
import app.contacts.ContactMultipleUnitsDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Much of the state used here comes from ContactPersonFragment (personList, btnMenu, choiceMode,
 * headerCount, countB, countC, mFrom). The views created in onCreateView must exist before
 * onActivityCreated and the unit-load callbacks touch them.
 */
@NBSInstrumented
public class AllContactNewFragment extends ContactPersonFragment {

	public static final String TAG = "AllContactNewFragment";

	/**
	 * Request code only for the chat group picker opened by openChatGroupPicker. onActivityResult
	 * relays a successful result with this code to the host activity; every other screen here is
	 * started with request code 1.
	 */
	public static final int REQUEST_CODE_PICK = 7;

	//加入群组
	public DeptItemHomeView chatGroupItem;
	//单位
	public List<MultipleUnitsInfo> multipleUnits;
	/**
	 * Vertical layout holding one row per unit. Each loadUnits completion clears and refills it.
	 * It is attached as a list header only on page 0 and, after setLoadState, only when units
	 * exist.
	 */
	public ViewGroup headerContainer;
	/**
	 * Starts hidden. It is added as a list footer only outside choice mode, and its click opens
	 * openBuildDept.
	 */
	public View searchFooterView;
	/**
	 * Static, so the flag is shared by every instance. onResume consumes it once: it calls
	 * setNoDataVisible(true) and then clears the flag.
	 */
	public static boolean needRefresh = false;
	/**
	 * Built in onActivityCreated by buildHeaderLayout(false) and holds the attention and chat
	 * group entries. It is attached as a footer only when contactType is 1.
	 */
	public View footerLayout;
	/**
	 * Starts hidden. setGroupHeaderVisible shows it unless headerCount is 3, and addGroupHeader
	 * attaches it only when headerCount is not 3 and showTeam is set.
	 */
	public View groupHeaderView;
	public DeptItemHomeView attentionItem;
	public DeptItemHomeView attentionMyItem;
	/**
	 * Label row above the unit rows, and unitLabel is its tv_label. onActivityCreated adds it as a
	 * header only when the unit load returned at least one unit.
	 */
	public View deptGroupHeader;
	public TextView unitLabel;
	/**
	 * Set by each loadUnits completion. When it is true, the empty-state text stays hidden even
	 * with no departments, because unit rows still fill the list.
	 */
	public boolean hasUnits = false;
	/**
	 * Read from the "isChooseOrganization" argument. Together with choiceMode and countB == 1, it
	 * gives unit rows a selectable checkbox in createUnitView.
	 */
	public boolean chooseOrganization = false;
	/**
	 * Read from the "fromPick" argument, default 0. With 0, unit clicks open the contacts list
	 * directly. With 1 or 2, loadUnits reads notice or mail units, and clicks consult the pick
	 * allow config.
	 */
	public int pickMode;
	/**
	 * Time in ms of the last loadUnits call that was accepted. A call within 2000 ms of it is
	 * dropped together with its LoginAction. For example, a call at t=0 followed by one at t=1500
	 * means the second callback never runs.
	 */
	public long lastInitTime;
	public NBSTraceUnit traceUnit;

	public AllContactNewFragment() {
	}

	/**
	 * Wraps handleUnitClick in click instrumentation. The cast holds because createUnitView
	 * registers this listener on the DeptItemView it inflates.
	 */
	private void onUnitClicked(MultipleUnitsInfo unitsInfo, View view) {
		NBSActionInstrumentation.onClickEventEnter(view);
		handleUnitClick((DeptItemView) view, unitsInfo.getFid(), unitsInfo.getType());
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void setPersonListData(List<ContactPersonInfo> list) {
		super.setPersonListData(list);
		// The unit header container belongs only to the first page. Leaving page 0 hides it and
		// detaches it; returning shows it and attaches it again.
		if (pageIndex == 0) {
			if (headerContainer.getVisibility() == View.GONE) {
				headerContainer.setVisibility(View.VISIBLE);
				ViewGroup group = headerContainer;
				if (group != null) {
					// Removing before adding keeps personList from holding the same header twice.
					personList.removeHeaderView(group);
				}
				personList.addHeaderView(headerContainer);
			}
		} else if (headerContainer.getVisibility() == View.VISIBLE) {
			headerContainer.setVisibility(View.GONE);
			personList.removeHeaderView(headerContainer);
		}
	}

	@Override
	public void setContentVisible(boolean visible) {
		// The content container is hidden on every call. When visible is true, the menu button is
		// hidden if choice mode has confirm disabled; otherwise updateContactEntry decides, and
		// outside choice mode the button also gets the group-add icon.
		contentContainer.setVisibility(View.GONE);
		if (visible) {
			if (choiceMode) {
				if (confirmDisabled) {
					btnMenu.setVisibility(View.GONE);
				} else {
					updateContactEntry();
				}
			} else {
				updateContactEntry();
				btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
			}
		}
	}

	@Override
	public void onDeptsLoaded(List<ContactsDepartmentInfo> list_depts) {
		super.onDeptsLoaded(list_depts);
		if (!isAdded()) {
			return;
		}
		// A group or person created in those activities, while loadType is 1, triggers
		// setLoadState(1), which also reloads the unit rows.
		if ((BuildNewDeptActivity.changed || BuildPersonActivity.addSucceeded) && loadType == 1) {//有新群创建，需要刷新人员信息
			setLoadState(1);
		}
		// With no departments, the content container shows the no-team text, hidden if unit rows
		// exist.
		if (list_depts != null && list_depts.size() > 0) {// 刷新到数据非空
			setGroupHeaderVisible(true);
		} else {
			contentContainer.setBackground(null);
			contentContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			groupHeaderView.setVisibility(View.GONE);
			String emptyText = getString(com.elnoren.study.contacts.R.string.no_team_and_notPerson);
			emptyTextView.setText(emptyText);
			if (hasUnits) {
				emptyTextView.setVisibility(View.GONE);
			} else {
				emptyTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setupToolbar() {
		super.setupToolbar();
		if (choiceMode) {
			// A headerCount of 3 marks the join-team flow and selects its title; any other count
			// in choice mode uses the add-member title.
			if (headerCount == 3) {
				titleView.setText(getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_root_jointeam));
			} else {
				titleView.setText(getStringRes(com.elnoren.study.contacts.R.string.myfriend_addmember));
			}
		} else {
			titleView.setText(getStringRes(R.string.pcenter_message_Contacts));
		}
	}

	@Override
	public void setNoDataVisible(boolean noData) {
		// The loading view is made visible before every delegation. This includes the call in the
		// contact-load callback, which comes right after that callback hides the view.
		loadingView.setVisibility(View.VISIBLE);
		super.setNoDataVisible(noData);
	}

	@Override
	public void resetList() {
		super.resetList();
	}

	@Override
	public void loadData(int pFromType) {
		super.loadData(pFromType);
	}

	@Override
	public String getStringRes(int resId) {
		// Uses the activity cached in onAttach, so it is only valid once the fragment is attached.
		return activity.getString(resId);
	}

	/**
	 * Turns each selected chat group into a ConversationInfo of type 2 to preselect it. Flags are
	 * set from chooseChatGroup, checkedCount and mFrom. The chat callback then opens the group
	 * list with REQUEST_CODE_PICK, and onActivityResult handles the answer. The Intent serves only
	 * to collect extras.
	 */
	public final void openChatGroupPicker() {
		Intent data = new Intent();
		ArrayList<ConversationInfo> list = new ArrayList<>();
		for (AttChatGroup chatGroup : selPersonInfo.list_chat_group) {
			ConversationInfo conversationInfo = new ConversationInfo();
			conversationInfo.setId(chatGroup.getGroupId());
			conversationInfo.setTitle(chatGroup.getGroupName());
			conversationInfo.setType(2);
			list.add(conversationInfo);
		}
		if (chooseChatGroup == 1) {
			data.putExtra("choiceModel", true);
		} else {
			data.putExtra("choiceModel", false);
		}
		if (checkedCount == 1) {
			data.putExtra("choosePersonisShow", true);
		} else {
			data.putExtra("choosePersonisShow", false);
		}
		if (mFrom == CommonConstants.MODE_ONLY_PERSON) {
			data.putExtra("onlyChoicePerson", true);
		} else {
			data.putExtra("onlyChoicePerson", false);
		}
		data.putExtra("showSelectAll", true);
		data.putExtra("selectedItems", list);
		data.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
		data.putExtra(CommonConstants.KEY_ACTION, CommonConstants.ACTION_SELECT);
		CallBackHub.getChatCallBack().openMyChatGroups(activity, this, data.getExtras(), REQUEST_CODE_PICK);
	}

	public final void addFooterLayout() {
		// Removing before adding keeps a single copy when this runs again after a reload. Only
		// contactType 1 shows this footer.
		if (footerLayout != null && contactType == 1) {
			personList.removeFooterView(footerLayout);
			personList.addFooterView(footerLayout);
		}
	}

	public final void addGroupHeader() {
		if (groupHeaderView != null && headerCount != 3 && showTeam) {
			personList.removeHeaderView(groupHeaderView);
			personList.addHeaderView(groupHeaderView);
		}
	}

	/**
	 * Tells the three entries from buildHeaderLayout apart by identity. A view matching none of
	 * them does nothing. Fast repeat clicks are dropped by the 500 ms throttle before any work is
	 * done.
	 */
	public final void handleHeaderClick(DeptItemHomeView v) {
		if (ThrottleGate.isThrottled(500)) {
			return;//点击太快
		}
		Bundle extras = getArguments();

		// The arguments are copied so that the keys put or removed below do not change this
		// fragment's arguments.
		if (extras == null) {
			extras = new Bundle();
		} else {
			extras = new Bundle(extras);
		}
		if (v == chatGroupItem) {//群组点击
			openChatGroupPicker();
		} else if (v == attentionItem) {
			// The follower screen gets isfollower 1 and swipe disabled. The select mode key is
			// removed so that screen does not inherit it; the attentionMyItem branch below keeps
			// it.
			extras.putInt("isfollower", 1);
			extras.putBoolean("forbidSwripe", true);
			if (checkedCount == 1) {
				extras.putBoolean("choiceModel", true);
			} else {
				extras.putBoolean("choiceModel", false);
			}
			extras.remove(CommonConstants.KEY_SELECT_MODE);//去掉选择模式
			FragmentLauncher.startFragmentForResultFromFragment(AllContactNewFragment.this, MyAttentionMember2OneFragment.class, extras, 1);

			Analytics.trackFollowerOpen();
		} else if (v == attentionMyItem) {
			extras.putInt("isfollower", 0);
			if (checkedCount == 1) {
				extras.putBoolean("choiceModel", true);
			} else {
				extras.putBoolean("choiceModel", false);
			}
			FragmentLauncher.startFragmentForResultFromFragment(AllContactNewFragment.this, AttentionMemberFragment.class, extras, 1);

			Analytics.trackAttentionOpen();
		}
	}

	/**
	 * A fid of "-1" opens the full person list without fid_mu. Any other fid is routed by
	 * pickMode. For example, with pickMode 1, fid "100" and an allow config of contacts 1,
	 * structure 0 and type "1", dispatchUnitClick calls openContactsList.
	 */
	public final void handleUnitClick(DeptItemView v, String fid, String type) {
		if (ThrottleGate.isThrottled(500)) {
			return;//点击太快
		}

		if (fid.equals("-1")) {
			Bundle extras = getArguments();
			if (extras == null) {
				extras = new Bundle();
			} else {
				extras = new Bundle(extras);
			}
			extras.putBoolean("showDeptList", true);
			extras.putBoolean("showSearchHeader", true);
			extras.remove("dept");
			extras.remove(CommonConstants.KEY_SELECT_MODE);//去掉选择模式
			extras.remove("newTeamDept");
			// The current selection goes into ContactSelectionCache before the list fragment
			// starts.
			ContactSelectionCache.save(selectedPersons);
			FragmentLauncher.startFragmentForResultFromFragment(AllContactNewFragment.this, ContactPersonFragment.class, extras, 1);
		} else {
			LogFacade.createWriter().info(TAG, "clickHeaderItem fromPick =" + pickMode + ",fid=" + fid + ",type=" + type);
			if (pickMode == 0) {
				openContactsList(v, fid);
			} else {
				// When no allow config exists for this fid and mode, the plain contacts list opens
				// as a fallback.
				AllowConfig allowConfig = PickConfigManager.getInstance(getContext()).getAllowConfig2(fid, pickMode);
				if (allowConfig != null) {
					dispatchUnitClick(allowConfig.getContacts(), allowConfig.getStructure(), v, fid, type);
				} else {
					openContactsList(v, fid);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		LogFacade.createWriter().getLogger().info(TAG, "onActivityCreated ...");
		super.onActivityCreated(savedInstanceState);
		// The arguments are read before loadUnits is started, so the background work sees the
		// final pickMode.
		Bundle extras = getArguments();
		if (extras != null) {
			chooseOrganization = extras.getBoolean("isChooseOrganization", false);
			Parcelable selPersonInfo = extras.getParcelable("selPersonInfo");
			pickMode = extras.getInt("fromPick", 0);
			if (selPersonInfo != null) {
				this.selPersonInfo = (SelPersonInfo) selPersonInfo;
			}
		}

		// Also creates chatGroupItem, attentionItem and attentionMyItem. This must come before
		// addFooterLayout below, which needs footerLayout set.
		footerLayout = buildHeaderLayout(LayoutInflater.from(getContext()), false);

		unitLabel.setText(getString(com.elnoren.study.contacts.R.string.contact_unit));

		// Units are not loaded at all when both countB and countC are 1.
		if (!(countB == 1 && countC == 1)) {
			// Runs after the asynchronous unit load, so the footers added below are attached
			// first. The headers are added in this order: unit label (only if units exist), unit
			// container (always re-added), then group header.
			loadUnits(new LoginAction() {
				@Override
				public void run() {
					if (null != multipleUnits && multipleUnits.size() > 0) {
						personList.addHeaderView(deptGroupHeader);
					}

					if (null != headerContainer) {
						personList.removeHeaderView(headerContainer);
					}

					personList.addHeaderView(headerContainer);

					addGroupHeader();
				}
			});
		}
		adapter.setSelectable(false);

		btnMenu.setVisibility(View.GONE);
		// onPreExecute shows the loading view. onPostExecute hides it and calls setLoadState(1),
		// whose unit reload is dropped if it falls within 2 s of the one started above.
		contactManager.loadContactData(new TaskListener() {
			@Override
			public void onPostExecute(Object results) {
				loadingView.setVisibility(View.GONE);
				setLoadState(1);
				setNoDataVisible(true);
			}

			@Override
			public void onPreExecute() {
				TaskListener.super.onPreExecute();
				loadingView.setVisibility(View.VISIBLE);
			}
		});
		// The listener is set in every mode, but the footer is only added outside choice mode, so
		// only there can it be clicked.
		searchFooterView.setOnClickListener(this);//给全员添加底部搜索监听
		if (choiceMode) {
			btnMenu.setVisibility(View.GONE);

		} else {
			personList.addFooterView(searchFooterView);
		}

		addFooterLayout();
		personList.refreshAdapter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogFacade.createWriter().getLogger().info(TAG, "onActivityResult = " + resultCode);
		// Only a successful chat group pick with data is relayed. The result gets requestSign 1
		// and goes to the host activity, which then finishes without a transition animation. Other
		// results are left to the superclass.
		if (requestCode == REQUEST_CODE_PICK && resultCode == Activity.RESULT_OK && data != null) {
			data.putExtra("requestSign", 1);
			activity.setResult(Activity.RESULT_OK, data);
			activity.overridePendingTransition(0, 0);
			activity.finish();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached for getStringRes, createHeaderLayout, buildHeaderLayout and onActivityResult.
		activity = getActivity();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v == footerView) {
			Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);

			Bundle extras = getArguments();
			if (extras == null) {
				extras = new Bundle();
			}
			ContactSelectionCache.save(selectedPersons);
			extras.putBoolean("showContacts", true);
			// showJoinTeam carries headerCount, so a value of 3 marks the join-team flow for the
			// search screen.
			extras.putInt("showJoinTeam", headerCount);
			extras.putInt("fromPick", this.pickMode);
			intent.putExtras(extras);
			startActivityForResult(intent, 1);
		} else if (v == searchFooterView) {
			// The search footer and the right toolbar button do the same thing: clear
			// hasSearchResult and open openBuildDept.
			hasSearchResult = false;
			openBuildDept();
		} else if (v.getId() == com.elnoren.study.contacts.R.id.btnRight) {//添加
			hasSearchResult = false;
			openBuildDept();
		} else {
			super.onClick(v);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.study.contacts.ui.AllContactNewFragment", container);
		// These views are created here, before onActivityCreated attaches them to personList and
		// sets unitLabel's text.
		headerContainer = createHeaderLayout();
		ContactChain<ContactsDepartmentInfo> deptCache = this.departmentCache;
		// Any departments cached from an earlier view are cleared, so a recreated view starts
		// empty.
		if (deptCache != null && deptCache.size() > 0) {
			this.departmentCache.clear();
		}
		searchFooterView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_deptfooter_view, null);
		searchFooterView.setVisibility(View.GONE);
		groupHeaderView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_deptfooter_2view, null);
		groupHeaderView.setVisibility(View.GONE);
		deptGroupHeader = LayoutInflater.from(activity).inflate(com.elnoren.study.contacts.R.layout.item_dept_group, null);
		unitLabel = (TextView) deptGroupHeader.findViewById(com.elnoren.study.contacts.R.id.tv_label);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.study.contacts.ui.AllContactNewFragment");
		return view;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.study.contacts.ui.AllContactNewFragment");
		super.onResume();
		// Consumes the static flag set elsewhere. It is cleared after one use, so only the first
		// resumed instance reacts.
		if (needRefresh) {
			setNoDataVisible(true);
			needRefresh = false;
		}
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.study.contacts.ui.AllContactNewFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
				"com.elnoren.study.contacts.ui.AllContactNewFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.study.contacts.ui.AllContactNewFragment");
	}

	/**
	 * 根据权限配置打开相应的页面。
	 *
	 * @param type 1为群入口 2为组织架构入口 3为两者
	 */
	public final void dispatchUnitClick(int configContact, int configStructure, DeptItemView view, String fid, String type) {//1：有权限

		// Fid "1385" always opens the contacts list, whatever the permissions. Otherwise type "1"
		// needs configContact 1 and type "2" needs configStructure 1. Type "3" opens the person
		// picker when both are 1, else whichever one is allowed. For example, type "3" with
		// contact 0 and structure 1 opens the organization picker; with no permission or another
		// type, nothing opens.
		if (TextUtils.equals(fid, "1385")) {
			openContactsList(view, fid);
			return;
		}

		LogFacade.createWriter().getLogger().info(TAG, "clickHeaderItem configContact-" + configContact + ",configStructure-" + configStructure);
		if (TextUtils.equals(type, "1") && configContact == 1) {
			openContactsList(view, fid);
		} else if (TextUtils.equals(type, "2") && configStructure == 1) {
			openOrganizationPicker(view, fid);
		} else if (TextUtils.equals(type, "3")) {
			if (configContact == 1 && configStructure == 1) {
				openPickPerson(view, fid);
			} else if (configContact == 1) {
				openContactsList(view, fid);
			} else if (configStructure == 1) {
				openOrganizationPicker(view, fid);
			}
		}
	}

	@Override
	public void setLoadState(int pFromType) {
		// The units reload only while attached. This callback, unlike the one in
		// onActivityCreated, re-adds headerContainer only when units exist and also re-attaches
		// the footer.
		super.setLoadState(pFromType);
		if (!isAdded()) {
			LogFacade.createWriter().getLogger().error(TAG, "drawHeadView eee= " + "isAdded");
			return;
		}

		if (!(countB == 1 && countC == 1)) {
			loadUnits(new LoginAction() {
				@Override
				public void run() {
					if (null != headerContainer) {
						personList.removeHeaderView(headerContainer);
					}

					if (null != multipleUnits && multipleUnits.size() > 0) {
						personList.addHeaderView(headerContainer);
					}

					addGroupHeader();
					addFooterLayout();
				}
			});
		}
	}

	public final void updateContactEntry() {
		// The menu button is hidden in default mode or when addGroupMemberMode is 11. Otherwise it
		// is shown in choice mode, and outside choice mode only when AppConfig.hasContactEntry is
		// set.
		if (mFrom == CommonConstants.MODE_DEFAULT || addGroupMemberMode == 11) {
			btnMenu.setVisibility(View.GONE);
		} else {
			if (choiceMode) {
				btnMenu.setVisibility(View.VISIBLE);
			} else {
				if (AppConfig.hasContactEntry) {
					btnMenu.setVisibility(View.VISIBLE);
				} else {
					btnMenu.setVisibility(View.GONE);
				}
			}
		}
	}

	public final DeptItemHomeView createHeaderItem(final String text) {
		DeptItemHomeView view = (DeptItemHomeView) LayoutInflater.from(getContext()).inflate(com.elnoren.study.contacts.R.layout.item_contacts_new_allmode, null);
		view.updateMargins(false, false, false);
		// The click goes to handleHeaderClick, which finds the entry by comparing it with the
		// three header item fields.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				AllContactNewFragment.this.handleHeaderClick((DeptItemHomeView) v);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		ContactsDepartmentInfo info = new ContactsDepartmentInfo();
		info.setUsercount(-1);
		info.setName(text);
		view.setDepartmentInfo(info);
		return view;
	}

	public final DeptItemView createUnitView(final MultipleUnitsInfo unitsInfo) {
		if (unitsInfo == null) {
			// Null input gives null, and loadUnits skips such rows.
			return null;
		}
		final DeptItemView itemView = (DeptItemView) LayoutInflater.from(getContext()).inflate(com.elnoren.study.contacts.R.layout.item_contacts_dept_team, null);
		itemView.updateButtons(false, false, false);
		itemView.setOnClickListener(view -> onUnitClicked(unitsInfo, view));


		ContactsDepartmentInfo info = new ContactsDepartmentInfo();
		info.setUsercount(-1);
		info.setName(unitsInfo.getName());
		// Only an organization pick in choice mode with countB == 1 gets a selectable row. Its
		// info carries the unit fid as both id and fid and is flagged as a unit, and a checkbox
		// click passes the row to onDeptSelect.
		if (chooseOrganization && choiceMode && countB == 1) {
			info.setId(unitsInfo.getFid());
			info.setFid(unitsInfo.getFid());
			info.setName(unitsInfo.getName());
			info.setUnit(true);
			itemView.setSelect(true);
			itemView.setDepartmentInfo(info);
			itemView.checkBox.setClickable(true);
			itemView.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					AllContactNewFragment.this.onDeptSelect(itemView);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		itemView.setDepartmentInfo(info);

		return itemView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	public final LinearLayout createHeaderLayout() {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		return linearLayout;
	}

	public final LinearLayout buildHeaderLayout(LayoutInflater inflater, boolean addUnit) {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// New items are created on every call and overwrite the fields, so handleHeaderClick only
		// recognises the items from the latest call.
		chatGroupItem = createHeaderItem(getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_MyGrouChatme));
		attentionItem = createHeaderItem(getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_my_attention));
		attentionMyItem = createHeaderItem(getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_attention_my));


		View viewTitle = inflater.inflate(com.elnoren.study.contacts.R.layout.item_dept_group, null);
		TextView tv_label = (TextView) viewTitle.findViewById(com.elnoren.study.contacts.R.id.tv_label);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// With addUnit true, the layout comes back empty. Otherwise the items added follow the
		// flags. For example, listPosition 1, deptCount 0 and contactType 1 give: attention title,
		// attention item, chat group label, chat group item.
		if (!addUnit) {//添加关注或者 群组
			tv_label.setText(getStringRes(com.elnoren.study.contacts.R.string.contacts_home_attention));
			if (listPosition == 1 || deptCount == 1) {
				linearLayout.addView(viewTitle, params);
			}
			if (listPosition == 1) {
				linearLayout.addView(attentionItem, params);
			}

			if (deptCount == 1) {
				linearLayout.addView(attentionMyItem, params);
			}


			View viewChatGroup = LayoutInflater.from(activity).inflate(com.elnoren.study.contacts.R.layout.item_dept_chat_group, null);
			ViewGroup.MarginLayoutParams paramsMargins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Gives the chat group item a 20 dp bottom margin, converted to pixels and truncated
			// to int.
			paramsMargins.setMargins(0, 0, 0, (int) DimensionUtils.dpToPx(activity, 20));
			if (contactType == 1) {
				linearLayout.addView(viewChatGroup, params);
				linearLayout.addView(chatGroupItem, paramsMargins);
			}
		}

		return linearLayout;
	}

	//加载单位列表
	public final void loadUnits(final LoginAction action) {

		// 2 秒内的重复调用直接忽略
		if (System.currentTimeMillis() - lastInitTime < 2000) {
			// Compares against the last accepted call. A dropped call neither reloads the units
			// nor runs its action.
			return;
		}

		lastInitTime = System.currentTimeMillis();

		LogFacade.createWriter().getLogger().info(TAG, "initViewGroup");
		JobFactory.createBatchJob().submit(new BackgroundWork<List<MultipleUnitsInfo>>() {
			@Override
			public List<MultipleUnitsInfo> doInBackground() {
				List<MultipleUnitsInfo> unitsInfoList;
				// Unit source by pickMode: 1 reads the notice units, 2 the mail units, and any
				// other value reads every stored unit, except that headerCount 3 gives an empty
				// list and so no unit rows.
				if (pickMode == 1) {//发送通知
					unitsInfoList = PickConfigManager.getInstance(getContext()).getNoticeShowUnits();
				} else if (pickMode == 2) {//我的邮件
					unitsInfoList = PickConfigManager.getInstance(getContext()).getMailShowUnits();
				} else {
					if (headerCount == 3) {
						unitsInfoList = new ArrayList<>();
					} else {
						unitsInfoList = ContactMultipleUnitsDao.getInstance(getContext()).getAll();
					}

				}
				if (unitsInfoList != null) {
					LogFacade.createWriter().getLogger().info(TAG, "fromPick =" + pickMode + ",unitsInfoList=" + unitsInfoList.size());
				}
				return unitsInfoList;
			}
		}).enqueueWithLifecycle(AllContactNewFragment.this, new TaskCallback<List<MultipleUnitsInfo>>() {
			@Override
			public void onComplete(List<MultipleUnitsInfo> result) {
				// The list may be null here. In that case hasUnits is false and no unit rows are
				// added.
				multipleUnits = result;
				hasUnits = false;
				// 移除旧的view
				headerContainer.removeAllViews();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (multipleUnits != null && multipleUnits.size() > 0) {
					hasUnits = true;
					for (int i = 0; i < multipleUnits.size(); i++) {
						MultipleUnitsInfo unitsInfo = multipleUnits.get(i);
						if (unitsInfo == null) {
							continue;
						}
						DeptItemView uiItem = createUnitView(unitsInfo);
						if (uiItem == null) {
							continue;
						}
						// A unit whose fid matches a common receiver id gets the checked drawable.
						// The scan stops at the first match.
						if (commonReceivers != null && !commonReceivers.isEmpty()) {
							for (CommonReceiver commonReceiver : commonReceivers) {
								if (TextUtils.equals(commonReceiver.getId(), unitsInfo.getFid())) {
									uiItem.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
									break;
								}
							}
						}
						headerContainer.addView(uiItem, params);
					}
				}
				// The action runs even for an empty or null result, so header attachment always
				// sees the updated multipleUnits and hasUnits.
				if (action != null) {
					action.run();
				}

			}

			// On an error, the header rows, multipleUnits and hasUnits stay as they were, and the
			// action is not run.
			@Override
			public void onError(Throwable e) {

			}
		});
	}

	public final void openContactsList(DeptItemView v, String fid) {
		// Copies the arguments, turns on the dept list and search header, and drops the inherited
		// dept, select mode and newTeamDept keys. It passes the row's title, fid_mu and fromPick,
		// stores the selection, then opens the person list for result with code 1.
		Bundle extras = getArguments();
		if (extras == null) {
			extras = new Bundle();
		} else {
			extras = new Bundle(extras);
		}
		extras.putBoolean("showDeptList", true);
		extras.putBoolean("showSearchHeader", true);
		extras.remove("dept");
		extras.remove(CommonConstants.KEY_SELECT_MODE);//去掉选择模式
		extras.remove("newTeamDept");
		extras.putString("topTitle", v.nameView.getText().toString());
		extras.putString("fid_mu", fid);
		extras.putInt("fromPick", pickMode);
		ContactSelectionCache.save(selectedPersons);
		FragmentLauncher.startFragmentForResultFromFragment(AllContactNewFragment.this, ContactPersonFragment.class, extras, 1);
	}

	public final void openOrganizationPicker(DeptItemView v, String fid) {
		// Starts from a fresh bundle instead of the arguments, so nothing is inherited. Group
		// select mode is set, and the cached selection comes from selPersonInfo rather than
		// selectedPersons.
		Bundle extras = new Bundle();
		extras.putBoolean("showDeptList", true);
		extras.putBoolean("showSearchHeader", true);
		extras.remove("dept");
		extras.putInt(CommonConstants.KEY_SELECT_MODE, CommonConstants.SELECT_MODE_GROUP);
		extras.putInt("newTeamDept", 2);
		extras.putString("from", "addGroupMember");
		extras.putParcelableArrayList("selectedItems", new ArrayList<ConversationInfo>());
		ContactSelectionCache.save(selPersonInfo.getPersonList(0));
		extras.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
		// In person-only mode, onlyChoicePerson is true and functionalDept is 0; in every other
		// mode, they are false and 1.
		if (this.mFrom == CommonConstants.MODE_ONLY_PERSON) {
			extras.putBoolean("onlyChoicePerson", true);
			extras.putInt("functionalDept", 0);
		} else {
			extras.putBoolean("onlyChoicePerson", false);
			extras.putInt("functionalDept", 1);
		}
		extras.putInt("fromType", 0);
		extras.putInt("fromNotice", 1);
		extras.putInt("fromNoticeRouting", 0);
		extras.putParcelable("selPersonInfo", this.selPersonInfo);
		extras.putParcelableArrayList("selectedCommonReceiver", this.selPersonInfo.list_common);//公共接收人
		extras.putInt("mFrom", this.mFrom);
		extras.putInt("from_customized", ChooseContactsPersonnelActivity.maxSelectCount);

		// Depends on pickMode: 1 uses ContactTabConfig.dirty, 2 uses
		// OrgAuthDefaults.allowEmptySelect, and any other mode gives false.
		boolean isChooseOrganization = false;
		if (pickMode == 1) {
			isChooseOrganization = ContactTabConfig.dirty;
		} else if (pickMode == 2) {
			isChooseOrganization = OrgAuthDefaults.allowEmptySelect;
		}
		extras.putBoolean("isChooseOrganization", isChooseOrganization);
		extras.putString("topTitle", v.nameView.getText().toString());
		extras.putString("fid_mu", fid);
		extras.putString("serviceId", serviceId);
		extras.putInt("fromPick", this.pickMode);
		FragmentLauncher.startFragmentForResultFromFragment(AllContactNewFragment.this, ChooseAllContactPersonnelFragment.class, extras, 1);
	}

	/**
	 * 打开成员选择页面
	 */
	public final void openPickPerson(DeptItemView v, String fid) {
		LogFacade.createWriter().getLogger().info(TAG, "configContactAndStruct && configStructure...");
		// The arguments are copied, so showDeptList and the other inherited keys pass through
		// unless removed below. The current selPersonInfo is handed to the picker.
		Bundle extras = getArguments();
		if (extras == null) {
			extras = new Bundle();
		} else {
			extras = new Bundle(extras);
		}
		extras.remove("dept");
		extras.remove(CommonConstants.KEY_SELECT_MODE);//去掉选择模式
		extras.remove("newTeamDept");
		extras.putString("topTitle", v.nameView.getText().toString());
		extras.putString("fid_mu", fid);
		extras.putParcelable("selPersonInfo", this.selPersonInfo);
		extras.putInt("fromPick", pickMode);
		FragmentLauncher.startFragmentForResultFromFragment(AllContactNewFragment.this, PickPersonFragment.class, extras, 1);
	}

	@Override
	public void setDepartments(List<ContactsDepartmentInfo> departments) {
		super.setDepartments(departments);

		// Same empty handling as onDeptsLoaded. A non-empty list also hides the empty text, which
		// onDeptsLoaded does not do.
		if (departments != null && departments.size() > 0) {// 刷新到数据非空
			setGroupHeaderVisible(true);
			emptyTextView.setVisibility(View.GONE);
		} else {
			contentContainer.setBackground(null);
			contentContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			groupHeaderView.setVisibility(View.GONE);


			if (hasUnits) {
				emptyTextView.setVisibility(View.GONE);
			} else {
				emptyTextView.setVisibility(View.VISIBLE);
			}


			String emptyText = getString(com.elnoren.study.contacts.R.string.no_team_and_notPerson);
			emptyTextView.setText(emptyText);
		}
	}

	public final void setGroupHeaderVisible(boolean visible) {
		// headerCount 3 (join-team flow) always hides the group header, whatever visible says.
		if (headerCount == 3) {
			groupHeaderView.setVisibility(View.GONE);
		} else {
			if (visible) {
				groupHeaderView.setVisibility(View.VISIBLE);
			} else {
				groupHeaderView.setVisibility(View.GONE);
			}
		}
	}

}
