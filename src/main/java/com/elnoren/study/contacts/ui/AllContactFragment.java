/*
 * Shows a contacts home screen whose content is a fixed block of entry rows placed as a list
 * header, not a loaded person list. loadData and resetList do nothing, and setContentVisible
 * always hides the content container. onCreateView builds the header before the inherited view is
 * created. onActivityCreated attaches the header to personList and hides rows for restricted use.
 * It also hides the organization row until top-level departments exist. Each row's click goes
 * through handleDeptItemClick, which opens another screen with request code 1, and the footer
 * opens the person search.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.callback2.CallBackHub;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AllContactFragment extends ContactPersonFragment {

	public static final String TAG = "AllContactFragment";
	/**
	 * The header built by createHeaderView. Its visibility doubles as the record of whether it is
	 * currently attached to personList.
	 */
	public View headerView3;
	/**
	 * Created inside createHeaderView, so setContentVisible and setNoDataVisible must not run
	 * before onCreateView.
	 */
	public View groupLabelView; // 组织机构标签布局
	public NBSTraceUnit traceUnit;
	
	public DeptItemView myContactsItem;//漫游通讯录
	public DeptItemView phoneContactsItem;//手机通讯录
	public DeptItemView addFriendItem;//添加朋友
	public DeptItemView selectGroupItem;//选择群
	public DeptItemView coursesItem;//我的课程
	public DeptItemView groupChatItem;//群聊
	public DeptItemView organizationItem;//组织机构
	public DeptItemView personGroupItem;
	public DeptItemView myAttentionItem;//我关注的
	public DeptItemView attentionMineItem;//关注我的
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores getActivity() rather than the parameter. getStringRes and the dpToPx calls rely
		// on this field being set here.
		this.activity = getActivity();
	}
	
	@Override
	public void setContentVisible(boolean isShow) {
		// 全部联系人数据直接展示在第一个列表的帖头中，所以不加载内容
		contentContainer.setVisibility(View.GONE);
		// When there is nothing to show, the menu and the organization label are hidden and the
		// empty text is pushed 200dp down. Otherwise only the label comes back.
		if (isShow) {
			btnMenu.setVisibility(View.GONE);
			groupLabelView.setVisibility(View.GONE);
			emptyTextView.setPadding(0, (int)DimensionUtils.dpToPx(activity, 200), 0, 0);
		}else{
			groupLabelView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void resetList() {
		// 全部联系人不加载列表内容
	}

	@Override
	public void setupToolbar() {
		super.setupToolbar();
		titleView.setText(getStringRes(R.string.pcenter_message_Contacts));
	}

	@Override
	public void setNoDataVisible(boolean init) {
		// The init flag is ignored; this only hides the organization label.
		groupLabelView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Only the footer is handled here; every other view goes to the inherited click handling.
		if (v == footerView) {
			// 跳转到自定义的通信录搜索界面
			Intent it = new Intent(getActivity(), AllPersonSearchActivity.class);
			// getArguments returns the fragment's own Bundle, so "showContacts" stays set in this
			// fragment's arguments after the search opens.
			Bundle bundle = getArguments();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putBoolean("showContacts", true);
			it.putExtras(bundle);
			startActivityForResult(it, 1);
		} else {
			super.onClick(v);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public final void openSelectGroup() {
		// Opens group selection with an empty selection list and choiceModel false. It writes
		// these keys into the fragment's own arguments.
		Bundle arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		ArrayList<ContactPersonInfo> seletedItems = new ArrayList<>();
		arguments.putParcelableArrayList("selectedItems", seletedItems);
		arguments.putString("title", getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_SelectGroup));
		arguments.putBoolean("choiceModel", false);
		CallBackHub.getGroupCallBack().openTopicDetail(activity, this,
				arguments,
				1);
	}

	@Override
	public void setPersonListData(List<ContactPersonInfo> contactPersonList) {
		super.setPersonListData(contactPersonList);
		// With sortType 0 the header is shown and attached, and with any other sort it is hidden
		// and removed. The visibility check stops a second add or remove. For example, two calls
		// in a row with sortType 0 attach it once. onActivityCreated attaches it while it is still
		// visible, so the first call with sortType 0 adds nothing.
		if(sortType == 0){
			if(headerView3.getVisibility() == View.GONE){
				headerView3.setVisibility(View.VISIBLE);
				personList.addHeaderView(headerView3);
			}
		}else{
			if(headerView3.getVisibility() == View.VISIBLE){
				headerView3.setVisibility(View.GONE);
				personList.removeHeaderView(headerView3);
			}
		}
	}
	public final void handleDeptItemClick(DeptItemView deptItemView) {
		// Every branch edits the same arguments Bundle, so keys set by one row stay for later
		// clicks. Examples are "isfollower" and "choiceModel".
		Bundle arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		// My contacts and organization open the same fragment. They differ only in the contacts
		// type: My contacts sets CONTACTS_TYPE_MINE, while organization removes the key so the
		// default applies.
		if (deptItemView == myContactsItem) {
			arguments.putBoolean("showDeptList", true);
			arguments.putBoolean("showSearchHeader", true);
			arguments.remove("dept");
			arguments.putInt(CommonConstants.KEY_CONTACTS_TYPE, CommonConstants.CONTACTS_TYPE_MINE);
			FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, arguments, 1);
		} else if(deptItemView == phoneContactsItem) {
			Intent it = new Intent(activity, SystemContactsActivity.class);
			arguments.putBoolean("choiceModel", false);
			it.putExtras(arguments);
			startActivityForResult(it, 1);
		} else if(deptItemView == addFriendItem) {
			//添加朋友

		} else if(deptItemView == selectGroupItem) {
			//选择群
			openSelectGroup();	
		} else if(deptItemView == coursesItem) {
			//我的课程
			FragmentLauncher.startFragment(getContext(), MyCourseFragment.class, null);
		} else if(deptItemView == groupChatItem) {
			//群聊
			CallBackHub.getChatCallBack().openMyChatGroups(activity, this, arguments, 1);
		}else if (deptItemView==organizationItem){
			arguments.putBoolean("showDeptList", true);
			arguments.putBoolean("showSearchHeader", true);
			arguments.remove("dept");
			arguments.remove(CommonConstants.KEY_CONTACTS_TYPE);
			FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, arguments, 1);
		}else if (deptItemView == personGroupItem){
			arguments.putBoolean("showDeptList", true);
			arguments.putBoolean("showSearchHeader", true);
			arguments.remove("dept");
			arguments.remove(CommonConstants.KEY_CONTACTS_TYPE);
			FragmentLauncher.startFragmentForResultFromFragment(this, PersonGroupFragment.class, arguments, 1);
		}else if (deptItemView == myAttentionItem){
			arguments.putInt("isfollower",1);
			FragmentLauncher.startFragmentForResultFromFragment(this, MyAttentionMember2OneFragment.class, arguments, 1);
		}else if (deptItemView == attentionMineItem){
			arguments.putInt("isfollower",0);
			FragmentLauncher.startFragmentForResultFromFragment(this, AttentionMemberFragment.class, arguments, 1);
		}
	}

	public final DeptItemView createDeptItem(LayoutInflater inflater, String
			value) {
		// Inflated without a parent; createHeaderView supplies the layout params when it adds the
		// row.
		DeptItemView dept = (DeptItemView)inflater.inflate(com.elnoren.study.contacts.R.layout.item_contacts_dept, null);
		dept.updateButtons(false,false, false);
		dept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				AllContactFragment.this.handleDeptItemClick((DeptItemView)v);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		ContactsDepartmentInfo department = new ContactsDepartmentInfo();
		// The department info is a label holder with a user count of -1. It only carries the name
		// shown on the row.
		department.setUsercount(-1);
		department.setName(value);
		// Only the row whose label equals the "my person group" string gets the group icon, with
		// 5dp padding.
		if (TextUtils.equals(value,getStringRes(R.string.pcenter_message_my_Persongroup))){
			dept.nameView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.study.contacts.R.drawable.contacts_persongroup,0,0,0);
			dept.nameView.setCompoundDrawablePadding((int)DimensionUtils.dpToPx(activity,5f));
		}
		dept.setDepartmentInfo(department);
		return dept;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		LogFacade.getInstance().getLogger().i("AllContactFragment", "onActivityCreated ...");
		super.onActivityCreated(savedInstanceState);

		// In restricted mode the add-friend and courses rows are hidden.
		if (fromType == CommonConstants.FROM_RESTRICTED) {
			addFriendItem.setVisibility(View.GONE);
			coursesItem.setVisibility(View.GONE);
		}

		personList.addHeaderView(headerView3);
		adapter.setSelectable(false);
		btnMenu.setVisibility(View.GONE);

		// With no top-level departments stored, the organization row is hidden and a unit and
		// department load starts. When the load finishes, the count is queried again and the row
		// is shown only if departments now exist. For example, a count of 0 before the load and 3
		// after makes the row visible.
		if(app.contacts.ContactDepartmentDao.getInstance(activity).queryTopLevel(true).size() == 0){
			organizationItem.setVisibility(View.GONE);
			contactManager.initUnitAndDeptData(new TaskCallback() {
				@Override
				public void onPostExecute(Object result) {
					if (app.contacts.ContactDepartmentDao.getInstance(activity).queryTopLevel(true).size() != 0) {
						organizationItem.setVisibility(View.VISIBLE);
					}
				}
			}, false);
		}
	}

	/**
	 * Creates ten rows but places only some in the container. In display order these are person
	 * group, organization, the organization label, phone contacts, my contacts, followed and
	 * followers. The other rows still exist as fields.
	 */
	public final LinearLayout createHeaderView(LayoutInflater inflater) {
		// 设置全部联系人列表帖头的样式
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		//我的分组
		personGroupItem = createDeptItem(inflater, getStringRes(R.string.pcenter_message_my_Persongroup));
		//我的通讯录
		myContactsItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_MyContacts));
		//手机通讯录
		phoneContactsItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_PhoneContacts));
		//添加朋友
		addFriendItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_contents_addFirend));
		//选择群
		selectGroupItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_SelectGroup));
		//我的课程
		coursesItem = createDeptItem(inflater, getStringRes(R.string.pcenter_message_courses_taken));
		//群聊
		groupChatItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_MyGrouChat));
		organizationItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));
		//我关注的
		myAttentionItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_my_attention));
		//关注我的
		attentionMineItem = createDeptItem(inflater, getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_attention_my));

		// 设置标签布局
		groupLabelView = LayoutInflater.from(activity).inflate(com.elnoren.study.contacts.R.layout.item_dept_group, null);
		((TextView) groupLabelView.findViewById(com.elnoren.study.contacts.R.id.tv_label)).setText(getStringRes(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));

		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(personGroupItem, lps);
		container.addView(organizationItem,lps);
		container.addView(groupLabelView, lps);
		container.addView(phoneContactsItem, lps);
		container.addView(myContactsItem, lps);
		container.addView(myAttentionItem,lps);
		container.addView(attentionMineItem,lps);

		return container;
	}

	@Override
	public String getStringRes(int id) {
		// Reads strings through the stored activity, so it works only after onAttach.
		return activity.getString(id);
	}

	@Override
	public void loadData(int type) {
		// 全部联系人不加载列表内容
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactFragment");
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactFragment");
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

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactFragment", container);
		// The header is built before the inherited view is created, so headerView3 and
		// groupLabelView already exist when onActivityCreated and the visibility methods use them.
		headerView3 = createHeaderView(inflater);
		View root = super.onCreateView(inflater, container, savedInstanceState);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactFragment");
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}
}
