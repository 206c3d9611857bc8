/*
 * Lets the user pick people from several contact sources and either adds them to a group chat or
 * hands the selection back to the caller. The launching intent supplies a "showItem" bitmask and a
 * pick mode, and initView turns these into header entries. Each entry opens a sub-picker with the
 * current selection. onActivityResult merges what comes back into the single SelPersonInfo, and
 * refreshViews then brings both lists and the confirm button in line with it. Typed phone numbers
 * or emails are checked on every edit by PhoneEmailTextWatcher and added through submitInput.
 * onCreate must set pickMode, the flags, context and searchBar before calling initView.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.res.R;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.ItemPersonMember;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.task.TaskCallback;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.contacts.ContactPersonDao;
import app.callback2.CallBackHub;
import app.launch.FragmentIntents;
import selection.ContactSelectionCache;
import app.book.ThrottleGate;

import java.util.ArrayList;
import java.util.regex.Pattern;

@NBSInstrumented
public class SelPersonActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Holds the same text as ADD_GROUP_MEMBER_SOURCE, which is the value openAllContacts actually
	 * sends as the "from" extra.
	 */
	public final static String FROM_ADD_GROUP_MEMBER="addGroupMember";
	
	/**
	 * Request codes for startActivityForResult, dispatched on in onActivityResult.
	 * REQUEST_SELECT_FRIENDS is used by the all-contacts, organization, phone-contacts, attention
	 * and person-group launchers, so all of their results are merged by the same branch.
	 */
	public final static int REQUEST_SELECT_GROUP=1;
	public final static int REQUEST_SELECT_FRIENDS=2;
	public final static int REQUEST_SEARCH=3;
	public final static int REQUEST_FOLLOWER=4;
	
	/**
	 * Single-bit flags tested against showItemFlags, one for each entry or input kind; for example
	 * FLAG_PHONE_CONTACTS is 1<<2 = 4 and FLAG_GROUP_CHAT is 1<<5 = 32.
	 */
	public final static int FLAG_GROUP=1;
	public final static int FLAG_ORGANIZATION=1<<1;
	public final static int FLAG_PHONE_CONTACTS=1<<2;
	public final static int FLAG_PHONE_INPUT=1<<3;
	public final static int FLAG_EMAIL_INPUT=1<<4;
	public final static int FLAG_GROUP_CHAT=1<<5;
	public final static int FLAG_ROOT_CONTACTS=1<<6;
	/**
	 * FLAG_INPUT is 8|16 = 24, and isItemFlagSet(FLAG_INPUT) is true only when both bits are set.
	 * FLAG_ALL_SOURCES covers bits 0 to 6, which is 127.
	 */
	public final static int FLAG_INPUT=FLAG_PHONE_INPUT|FLAG_EMAIL_INPUT;
	public final static int FLAG_ALL_SOURCES=FLAG_GROUP|FLAG_ORGANIZATION|FLAG_PHONE_CONTACTS|FLAG_INPUT|FLAG_GROUP_CHAT|FLAG_ROOT_CONTACTS;
	/**
	 * These three bits lie outside FLAG_ALL_SOURCES, so they have to be ORed in separately, as
	 * getAllItemFlags does.
	 */
	public final static int FLAG_MY_GROUPS=1<<7;
	public final static int FLAG_MY_ATTENTION=1<<8;
	public final static int FLAG_ATTENTION_MY=1<<9;
	
	//选人上一页来源信息
	public final static String ADD_GROUP_MEMBER_SOURCE="addGroupMember";
	
	/**
	 * Request code used by openPersonPicker. Its result falls back to ContactSelectionCache when
	 * the returned list is missing or empty.
	 */
	public final static int REQUEST_GROUP_CHAT_MEMBER=7;
	
	/**
	 * Bitmask of entries to show. It is read from the "showItem" extra and replaced by
	 * getAllItemFlags() in create-group and add-member modes. Both initView and the input checks
	 * read it through isItemFlagSet.
	 */
	public int showItemFlags=0;

	public TextView titleView;//标题
	public Button leftButton;//左侧按钮
	public Button rightButton;//右侧完成按钮
	public SwipeListView listView;
	public View waitView;
	public TextView loadingView;
	public LinearLayout addMembersLayout;//垂直排布的选项
	
	public LinearLayout hasMemberLayout;//添加成员的容器
	
	public EditText phoneOrEmailInput;//输入手机号或邮箱的输入框
	public EditText nameInput;//输入姓名的输入框
	public ImageView addImageView;//输入框后面的添加按钮
	public TextView inviteView;//邀请按钮
	
	/**
	 * The current selection, shared by memberAdapter and searchPersonAdapter. onCreate may swap in
	 * the caller's parcel before the adapters are built. Every later change is made on this object
	 * and followed by refreshViews.
	 */
	public SelPersonInfo selectedInfo = new SelPersonInfo();
	public Context context;
	public MemberAdapter memberAdapter;
	public SearchBar searchBar;
	/**
	 * Recomputed by PhoneEmailTextWatcher on each edit. submitInput treats the typed text as a
	 * valid person only while this is true, and clears it after adding that person.
	 */
	public boolean inputMatched = false;
	/**
	 * Pick mode from the launching intent. Only MODE_CREATE_GROUP and MODE_ADD_MEMBER change
	 * behaviour; any other value gives the plain return-the-selection flow.
	 */
	public int pickMode = 0;
	
	public ItemPersonMember allPersonMember;//全部联系人
	public ItemPersonMember myGroupMember;//我的圈子
	public ItemPersonMember myAttentionMember;//我的关注
	public ItemPersonMember attentionMyMember;//关注我的
	public ItemPersonMember organizationMember;//组织通讯录
	public ItemPersonMember rootContactsMember;//公司通讯录
	public ItemPersonMember selectGroupMember;//选择群组
	public ItemPersonMember phoneContactsMember;//手机通讯录
	public ItemPersonMember groupChatMember;//群聊
	
	public View addPhoneEmailView;
	
	public SelSearchPersonView searchPersonView;
	public SelPersonAdapter searchPersonAdapter;
	public NBSTraceUnit _nbs_trace;
	
	/**
	 * Brings the views in line with selectedInfo after any change. The member block is shown only
	 * when getPersonList(3, 2) is non-empty, and the search view's selected list only when
	 * getPersonList(11) is non-empty. Both adapters are redrawn, then the confirm button is
	 * recomputed.
	 */
	public final void refreshViews() {
		if (selectedInfo.getPersonList(3, 2).size() > 0) {
			hasMemberLayout.setVisibility(View.VISIBLE);
		} else {
			hasMemberLayout.setVisibility(View.GONE);
		}
		memberAdapter.notifyDataSetChanged();
		
		ArrayList<ContactPersonInfo> listPerson = selectedInfo.getPersonList(11);
		if (listPerson.isEmpty()) {
			searchPersonView.selectedListView.setVisibility(View.GONE);
		} else {
			searchPersonView.selectedListView.setVisibility(View.VISIBLE);
		}
		searchPersonAdapter.notifyDataSetChanged();
		
		updateRightButton();
	}

	/**
	 * Enables the confirm button when selectedInfo has any entry, and always in add-member mode.
	 * The label then shows the count: three selected gives the ok text followed by "(3)". When
	 * disabled, only colour and clickability change, so the previous label text stays.
	 */
	public final void updateRightButton() {
		//完成按钮在没有选中的时候要置成灰色的 当pickMode为添加成员的时候不会置灰
		if((selectedInfo!=null&&selectedInfo.getSize()!=0)||pickMode==CommonConstants.MODE_ADD_MEMBER){
			rightButton.setText(context.getString(com.gartetor.R.string.comment_ok)+ "("+ selectedInfo.getSize() + ")");
			rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
			rightButton.setClickable(true);
		}else{
			rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.gray_999999));
			rightButton.setClickable(false);
		}
	}
	
	/**
	 * Looks up views and builds the list headers from pickMode and showItemFlags. Headers are
	 * added in this order: searchBar (create-group and add-member modes only), then
	 * searchPersonView, then the inflated sel_person_header.
	 */
	public final void initView() {
		titleView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvTitle);
		
		waitView = findViewById(com.elnoren.study.contacts.R.id.pbWait);
		loadingView = (TextView) findViewById(com.gartetor.R.id.tvLoading);
		waitView.setVisibility(View.GONE);
		
		titleView.setText(getString(com.elnoren.study.contacts.R.string.pcenter_notes_group_new_member));
		
		leftButton=(Button)findViewById(com.elnoren.study.contacts.R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

        listView = (SwipeListView) findViewById(com.elnoren.study.contacts.R.id.lvAddMember);
        listView.setSwipeMode(SwipeListView.MODE_LEFT);
        listView.setRefreshEnabled(false);
		
		
		rightButton=(Button) findViewById(com.elnoren.study.contacts.R.id.btnRight);
		rightButton.setText(getString(com.gartetor.R.string.comment_finish));
		rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
		updateRightButton();
		// In create-group mode the button is not made visible here, so its visibility stays as the
		// layout declares it.
		if (pickMode != CommonConstants.MODE_CREATE_GROUP) {
			rightButton.setVisibility(View.VISIBLE);
		}
		rightButton.setOnClickListener(this);

		
		if (pickMode == CommonConstants.MODE_ADD_MEMBER || pickMode == CommonConstants.MODE_CREATE_GROUP) {
			listView.addHeaderView(searchBar);
			searchBar.setOnClickListener(this);
		}
		View listHeader = LayoutInflater.from(this).inflate(com.elnoren.study.contacts.R.layout.sel_person_header, null);
		
		addMembersLayout = (LinearLayout) listHeader.findViewById(com.elnoren.study.contacts.R.id.vg_add_members);
		addPhoneEmailView=listHeader.findViewById(com.elnoren.study.contacts.R.id.ll_add_phone_email);
		inviteView=(TextView)listHeader.findViewById(com.elnoren.study.contacts.R.id.tv_invite);
		
		hasMemberLayout = (LinearLayout) listHeader.findViewById(com.elnoren.study.contacts.R.id.hasMember);
    	hasMemberLayout.setOnTouchListener(null);
    	phoneOrEmailInput=(EditText)listHeader.findViewById(com.elnoren.study.contacts.R.id.phone_or_email);
    	// Each edit recomputes inputMatched, which submitInput depends on.
    	phoneOrEmailInput.addTextChangedListener(new PhoneEmailTextWatcher());
    	nameInput=(EditText)listHeader.findViewById(com.elnoren.study.contacts.R.id.add_name);
		addImageView=(ImageView)listHeader.findViewById(com.elnoren.study.contacts.R.id.img_add);//ADD邀请按钮
		addImageView.setOnClickListener(this);
		inviteView.setOnClickListener(this);
		
		listView.addHeaderView(searchPersonView);
		
		
		listView.addHeaderView(listHeader);
				//我的圈子
    	if ((showItemFlags & FLAG_MY_GROUPS) == FLAG_MY_GROUPS)
		{
			myGroupMember = new ItemPersonMember(this);
			myGroupMember.setLabel(context.getString(com.gartetor.R.string.pcenter_message_my_Persongroup));
			myGroupMember.addMemberView.setOnClickListener(this);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				myGroupMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}
    	
		//添加组织通讯录入口
		if ((showItemFlags & FLAG_ORGANIZATION) == FLAG_ORGANIZATION)
		{
			// The organization entry also needs the DAO to count at least one contact. With zero,
			// organizationMember stays null, and onClick's null check skips it.
			ContactPersonDao dao = ContactPersonDao.getInstance(this);
			int teamCount = dao.countContacts(true);
			if (teamCount != 0) {
				organizationMember = new ItemPersonMember(this);
				organizationMember.setLabel(context.getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));
				organizationMember.addMemberView.setOnClickListener(this);
				addMembersLayout.addView(organizationMember);
				if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
					organizationMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
				}
			}
		}
		
		//公司通讯录
		if ((showItemFlags & FLAG_ROOT_CONTACTS) == FLAG_ROOT_CONTACTS) {
			rootContactsMember=new ItemPersonMember(this);
			rootContactsMember.setLabel(context.getString(com.gartetor.R.string.pcenter_message_root_contacts));
			rootContactsMember.addMemberView.setOnClickListener(this);
			addMembersLayout.addView(rootContactsMember);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				rootContactsMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}
		
		//选择群组入口
		if ((showItemFlags & FLAG_GROUP) == FLAG_GROUP) {
			selectGroupMember = new ItemPersonMember(this);
			selectGroupMember.setLabel(context.getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_SelectGroup));
			selectGroupMember.addMemberView.setOnClickListener(this);
			addMembersLayout.addView(selectGroupMember);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				selectGroupMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}
		//群聊
		if ((showItemFlags & FLAG_GROUP_CHAT) == FLAG_GROUP_CHAT) {
			groupChatMember = new ItemPersonMember(this);
			groupChatMember.setLabel(context.getString(com.gartetor.R.string.pcenter_message_SendWeChat_GropChat));
			groupChatMember.addMemberView.setOnClickListener(this);
			addMembersLayout.addView(groupChatMember);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				groupChatMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}
		//手机通讯录
		if ((showItemFlags & FLAG_PHONE_CONTACTS) == FLAG_PHONE_CONTACTS)
		{
			phoneContactsMember = new ItemPersonMember(this);
			phoneContactsMember.setLabel(context.getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_PhoneContacts));
			phoneContactsMember.addMemberView.setOnClickListener(this);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				phoneContactsMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}	
		if ((showItemFlags & FLAG_MY_ATTENTION) == FLAG_MY_ATTENTION)
		{
			myAttentionMember = new ItemPersonMember(this);
			myAttentionMember.setLabel(context.getString(com.elnoren.study.contacts.R.string.pcenter_message_my_attention));
			myAttentionMember.addMemberView.setOnClickListener(this);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				myAttentionMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}
		if ((showItemFlags & FLAG_ATTENTION_MY) == FLAG_ATTENTION_MY)
		{
			attentionMyMember = new ItemPersonMember(this);
			attentionMyMember.setLabel(context.getString(com.elnoren.study.contacts.R.string.pcenter_message_attention_my));
			attentionMyMember.addMemberView.setOnClickListener(this);
			if (pickMode==CommonConstants.MODE_CREATE_GROUP||pickMode==CommonConstants.MODE_ADD_MEMBER) {
				attentionMyMember.iconView.setImageResource(com.elnoren.study.contacts.R.drawable.book_source_next_level);
			}
		}
		//判断输入手机号码还是输入邮箱
		if (isItemFlagSet(FLAG_PHONE_INPUT) || isItemFlagSet(FLAG_EMAIL_INPUT)){
			addPhoneEmailView.setVisibility(View.VISIBLE);
			if(!isItemFlagSet(FLAG_INPUT)){
				if (isItemFlagSet(FLAG_PHONE_INPUT)) {
					phoneOrEmailInput.setHint(context.getString(com.gartetor.R.string.pcenter_message_SendWeChat_inputphone));
				} else if (isItemFlagSet(FLAG_EMAIL_INPUT)) {
					phoneOrEmailInput.setHint(context.getString(com.gartetor.R.string.pcenter_message_SendWeChat_email));
				}
			}
		} else {
			// Without the input row, the last entry in addMembersLayout ends the header, so its
			// divider line is hidden. With no entries, nothing changes.
			int size = addMembersLayout.getChildCount();
			if(size > 0) {
				ItemPersonMember maxMember = (ItemPersonMember) addMembersLayout
						.getChildAt(size - 1);
				maxMember.lineNext.setVisibility(View.GONE);
			}	
		}
		
		// The plus image and the name field are hidden and the invite text is shown, so tv_invite
		// is the visible trigger for submitInput.
		addImageView.setVisibility(View.GONE);
		inviteView.setVisibility(View.VISIBLE);
		nameInput.setVisibility(View.GONE);
		
    }
		
	/**
	 * 将所选成员添加到群组
	 */
	public final void saveGroupMembers() {
		// Sends the whole selection and the optional "imGroupId" extra (null when the intent has
		// no extras) to the chat callback. onPreExecute shows the wait view; onPostExecute hides
		// it and reads an Integer. A code of 1 sets RESULT_OK and finishes; any other code leaves
		// the screen open with the selection unchanged.
		Bundle bundle = getIntent().getExtras();

        String imGroupId = null;
        if(bundle != null) {
            imGroupId = bundle.getString("imGroupId");
        }

		CallBackHub.getChatCallBack().createGroupChat(this, selectedInfo, imGroupId, false, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        waitView.setVisibility(View.GONE);
                        int retCode = (Integer) result;
                        if (retCode == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        waitView.setVisibility(View.VISIBLE);
                        loadingView.setText(com.gartetor.R.string.common_please_wait);
                    }
                });
}
	
	//打开全部联系人
	public final void openAllContacts(){
		// Opens the all-contacts picker with the current persons and departments. The shared
		// ContactSelectionCache is reset to an empty list first. onActivityResult reads that cache
		// under REQUEST_SELECT_FRIENDS when the result carries no "selectedItems".
		hideKeyboard();
		Intent intent = new Intent(this, AllContactNewFragment.class);
		Bundle bd=new Bundle();
        bd.putBoolean("showDeptList", true);
        bd.putBoolean("showSearchHeader", true);
        bd.remove("dept");
        bd.putInt(CommonConstants.KEY_REQUEST_CODE,CommonConstants.GET_FRIENDS_FROM_NEW_WACHAT);
        bd.putInt("newTeamDept", 2);
        //返回结果前加上来源标记，标记是从创建讨论组还是添加群成员进去的
        bd.putString("from", ADD_GROUP_MEMBER_SOURCE);
		bd.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        bd.putParcelableArrayList("selectedDeptItems", selectedInfo.list_dept);
        bd.putBoolean("onlyChoicePerson", true);
        bd.putInt("chatSign", 2);
        //清空所有选人选择状态
        ArrayList<ContactPersonInfo> listSelectedItems = new ArrayList<ContactPersonInfo>();
        ContactSelectionCache.setSelectedItems(listSelectedItems);
        intent.putExtras(bd);
		FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_SELECT_FRIENDS);
		// Sets the slide-in animation; Android applies it to the activity start made just before
		// this call.
		overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);    	
	}
	
	public final void openFollowerMembers(){
		// Opens the follower list under REQUEST_FOLLOWER with isfollower=1, adding choiceModel in
		// add-member mode. Its persons are later read only from ContactSelectionCache, not from
		// the returned intent.
		Intent intent = new Intent(this, MyAttentionMember2OneFragment.class);
		Bundle bd=getIntent().getExtras();
		if(pickMode==CommonConstants.MODE_ADD_MEMBER){
			bd.putBoolean("choiceModel", true);
		}
        bd.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        bd.putInt("isfollower", 1);
        intent.putExtras(bd);
		FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_FOLLOWER);
		// Records the same analytics event name that the other contact entries use.
		MobclickAgent.onEvent(this, "getIntoContacts");
	}
	
	public final void openAttentionMembers(){
		// Sends the same extras as openFollowerMembers but with isfollower=0 and
		// REQUEST_SELECT_FRIENDS, so its result takes the intent-first path in onActivityResult.
		Intent intent = new Intent(this, AttentionMemberFragment.class);
		Bundle bd=getIntent().getExtras();
		if(pickMode==CommonConstants.MODE_ADD_MEMBER){
			bd.putBoolean("choiceModel", true);
		}
        bd.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        bd.putInt("isfollower", 0);
        intent.putExtras(bd);
		FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_SELECT_FRIENDS);
		MobclickAgent.onEvent(this, "getIntoContacts");
	}
	
	//选择群组
    public final void openGroupPicker(){
    	// Sends both the person and the group selections so the picker can mark existing choices.
    	// The result comes back under REQUEST_SELECT_GROUP, which replaces list_group and updates
    	// the persons.
    	Bundle bundle = getIntent().getExtras();
		//增加所选项
        bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        if(pickMode==CommonConstants.MODE_ADD_MEMBER){
			bundle.putBoolean("onlyChoicePerson", true);
		}
        bundle.putParcelableArrayList("selectedGroupItems", selectedInfo.list_group);
        CallBackHub.getGroupCallBack().openTopicDetail(this,null,bundle, REQUEST_SELECT_GROUP);
        overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
    }
	
    
    //创建群或添加群成员
	public final void openPersonPicker() {
		// Always forwards add-member pick mode, choice mode and person-only choice, whatever this
		// screen's pickMode is, and creates a bundle when the intent has none. The selection goes
		// under "selectedPersonItems", unlike the "selectedItems" key the other launchers use.
		Bundle bd = getIntent().getExtras();
    	if(bd==null){
    		bd=new Bundle();
    	}
		bd.putInt(CommonConstants.KEY_PICK_MODE,CommonConstants.MODE_ADD_MEMBER);
		bd.putBoolean("choiceModel", true);
		bd.putBoolean("onlyChoicePerson", true);
		//增加所选项
        bd.putParcelableArrayList("selectedPersonItems", selectedInfo.list_person);
        CallBackHub.getChatCallBack().openMyChatGroups(this,null,bd, REQUEST_GROUP_CHAT_MEMBER);
	}
	
	public final void openPersonGroups(){
		// The search-header extra is put first, and putExtras then merges the bundle's keys into
		// the same extras. isAddMember is added only in add-member mode.
		Intent intent = new Intent(this, PersonGroupFragment.class);
		Bundle bd=getIntent().getExtras();
        bd.putParcelableArrayList("selectedItems", selectedInfo.list_person);
		if(pickMode==CommonConstants.MODE_ADD_MEMBER){
			bd.putBoolean("isAddMember", true);
		}
		intent.putExtra("showSearchHeader", true);
		intent.putExtras(bd);
		FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_SELECT_FRIENDS);
		MobclickAgent.onEvent(this, "getIntoContacts");
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results that carry data are merged. Cancelled or empty returns leave the
		// selection and the views as they were.
		if(resultCode == RESULT_OK && data != null ){
			// In create-group mode, any sub-picker result except search ends this screen at once
			// with RESULT_OK and no data, without merging anything here.
			if(pickMode==CommonConstants.MODE_CREATE_GROUP&&requestCode!= REQUEST_SEARCH) {
        		setResult(RESULT_OK);
        		finish();
        		return;
			}
			// Replaces the person list with the returned one, falling back to the shared cache.
			// Departments are replaced only when a person list was found.
			if(requestCode == REQUEST_SELECT_FRIENDS ){//全部联系人
				ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
				if(listPerson == null) {
					listPerson = ContactSelectionCache.getSelectedItems(true);
				}
				ArrayList listDept = data.getParcelableArrayListExtra("selectedDeptItems");
				if (listPerson != null) {
					selectedInfo.list_person.clear();
					selectedInfo.setPersonList(listPerson, 11);
					if (listDept != null) {
						selectedInfo.list_dept.clear();
						selectedInfo.list_dept.addAll(listDept);
					}
				}
			} else if (requestCode == REQUEST_GROUP_CHAT_MEMBER) {
				ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
				if(listPerson == null) {
					listPerson = ContactSelectionCache.getSelectedItems(true);
				}
				// An empty returned list is also replaced by the cache contents.
				if (listPerson.size() == 0) {
					listPerson = ContactSelectionCache.getSelectedItems(true);
				}
				if (listPerson != null) {
					selectedInfo.list_person.clear();
					selectedInfo.setPersonList(listPerson, 11);
				}

			} else if (requestCode == REQUEST_FOLLOWER) {
				// Follower results take persons from the cache alone; the intent supplies only
				// departments.
				ArrayList<ContactPersonInfo> listPerson = ContactSelectionCache.getSelectedItems(true);
				ArrayList listDept = data.getParcelableArrayListExtra("selectedDeptItems");
				if (listPerson != null) {
					selectedInfo.list_person.clear();
					selectedInfo.list_person.addAll(listPerson);
					if (listDept != null) {
						selectedInfo.list_dept.clear();
						selectedInfo.list_dept.addAll(listDept);
					}
				}
			}else if(requestCode == REQUEST_SEARCH){
				// Unlike the other branches, list_person is not cleared before setPersonList. The
				// button is re-enabled directly when persons remain, and refreshViews below
				// recomputes it again.
				ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
				ArrayList listDept = data.getParcelableArrayListExtra("selectedDeptItems");
				if (listPerson != null) {
					selectedInfo.setPersonList(listPerson, 11);
					if (listDept != null) {
						selectedInfo.list_dept.clear();
						selectedInfo.list_dept.addAll(listDept);
					}
					if(selectedInfo.list_person.size() > 0) {
						rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
						rightButton.setClickable(true);
					}
				}
			}else if (requestCode == REQUEST_SELECT_GROUP) {
				// Groups are replaced only when returned, and persons go through setPersonList
				// without a prior clear.
				ArrayList listGroup = data.getParcelableArrayListExtra("selectedGroupItems");
				ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
				if(listGroup != null) {
					selectedInfo.list_group.clear();
					selectedInfo.list_group.addAll(listGroup);					
				}
				if (listPerson != null) {
					selectedInfo.setPersonList(listPerson, 11);
				}
			}
			// Runs once after whichever branch handled the result, so both lists and the confirm
			// button match the merged selection.
			refreshViews();
		} 

	}
	
	
	    @Override
	    public void onClick(View v) {
	    	// Every exit path pairs onClickEventEnter with onClickEventExit, including the two
	    	// early returns. Repeated taps on the same view within 500 ms are dropped by
	    	// ThrottleGate.
	    	NBSActionInstrumentation.onClickEventEnter(v);
	    	if(ThrottleGate.isTagThrottled(v,500L)){//两次时间间隔偏短
	    		NBSActionInstrumentation.onClickEventExit();
	    		return;
			}
			int id = v.getId();
	    	// In add-member mode, confirm saves through saveGroupMembers and stays open until the
	    	// callback reports success. In other modes it returns selectedInfo as the
	    	// "selectedItems" parcel and closes.
	    	if(id==com.elnoren.study.contacts.R.id.btnRight) {
	    		if(pickMode==CommonConstants.MODE_ADD_MEMBER) {
	    			saveGroupMembers();
	    		} else {
		    		// 将所选结果返回
		    		Intent intent = new Intent();
		    		intent.putExtra("selectedItems", selectedInfo);
		    		setResult(RESULT_OK, intent);
		    		finish();
	    		}
	    		NBSActionInstrumentation.onClickEventExit();
	    		return;
	    	}

			if(allPersonMember!=null&&(v==allPersonMember.addMemberView)) {
				hideKeyboard();
			} else if(organizationMember!=null&& (v==organizationMember.addMemberView)) {
				// Opens AddGroupMemberActivity with persons, departments, the org-member request
				// code and person-only choice. Its result is merged as REQUEST_SELECT_FRIENDS.
				hideKeyboard();
				Bundle bd=getIntent().getExtras();
				Intent intent=new Intent(this,AddGroupMemberActivity.class);
				bd.putParcelableArrayList("selectedItems", selectedInfo.list_person);
                bd.putParcelableArrayList("selectedDeptItems", selectedInfo.list_dept);
                bd.putInt(CommonConstants.KEY_REQUEST_CODE,CommonConstants.CREATE_GROUP_SELECT_ORG_MEMBER);
                bd.putBoolean("onlyChoicePerson", true);
				intent.putExtras(bd);
				startActivityForResult(intent, REQUEST_SELECT_FRIENDS);
				overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
				MobclickAgent.onEvent(this, "getIntoContacts");
			} else if (rootContactsMember!=null&&(v== rootContactsMember.addMemberView)) {
				openAllContacts();
			} else if (phoneContactsMember!=null&&(v == phoneContactsMember.addMemberView)) {
				// Opens the system contacts picker with the current persons, adding choiceModel in
				// add-member mode. Its result is also merged as REQUEST_SELECT_FRIENDS.
				hideKeyboard();
				Bundle bd=getIntent().getExtras();
				Intent intent = new Intent(this, SystemContactsActivity.class);
				if(pickMode==CommonConstants.MODE_ADD_MEMBER){
					bd.putBoolean("choiceModel", true);
				}
				bd.putParcelableArrayList("selectedItems", selectedInfo.list_person);
				intent.putExtras(bd);
				startActivityForResult(intent, REQUEST_SELECT_FRIENDS);
				overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
			} else if((selectGroupMember!=null)&& (v == selectGroupMember.addMemberView)) { //选择群组入口
				hideKeyboard();
				openGroupPicker();
            } else if((myGroupMember!=null)&&(v == myGroupMember.addMemberView)) {
                //我的圈子
                hideKeyboard();
                openPersonGroups();
            } else if((myAttentionMember!=null)&&(v == myAttentionMember.addMemberView)) {
                //我的关注
                hideKeyboard();
                openFollowerMembers();
            } else if((attentionMyMember!=null)&&(v == attentionMyMember.addMemberView)) {
                //关注我的
                hideKeyboard();
                openAttentionMembers();
            }else if((groupChatMember!=null)&&(v == groupChatMember.addMemberView)) {
                //群聊
                hideKeyboard();
                openPersonPicker();
            } else if (id==com.elnoren.study.contacts.R.id.btnLeft) {
				onBackPressed();
			}else if(id==com.elnoren.study.contacts.R.id.img_add || id==com.elnoren.study.contacts.R.id.tv_invite){//点击+号邀请 
				submitInput();
			}else if(v==searchBar){//搜索
				openSearch();
			}
			NBSActionInstrumentation.onClickEventExit();
	    }	

	    /**
	     * Turns the typed phone number or email into a selected person when the watcher has marked
	     * it valid. Otherwise it explains the problem with a toast.
	     */
	    public final void submitInput() {
            String numStr = phoneOrEmailInput.getText().toString().trim();
            String nameStr = nameInput.getText().toString().trim();
            String msg = "";
            if (inputMatched) {//邀请此人加入群
                ContactPersonInfo person = new ContactPersonInfo();
                person.setName(nameStr);
                // The typed entry gets uid "-1". Its type is 2 when the phone pattern matches and
                // 3 otherwise, because a matched input that fails the phone pattern can only have
                // matched the email pattern.
                person.setUid("-1");
				// Accepts a "1", then one character from the bracketed class, then nine digits:
				// eleven characters in all, for example "13800000000".
				String phone = "^(1[3|4|5|7|8])[\\d]{9}$";
				if (Pattern.matches(phone, numStr)) {
					person.setType(2);
					person.setPhone(numStr);
				} else {
					person.setType(3);
					person.setEmail(numStr);
				}
                // In create-group mode the typed person becomes the whole selection and the group
                // is created at once. Otherwise the person is appended, and the fields are reset
                // for the next entry.
                if (pickMode == CommonConstants.MODE_CREATE_GROUP) {
                    selectedInfo.clear();
                    selectedInfo.addItem(person);
                    saveGroupMembers();
                } else {
                    selectedInfo.addItem(person);
                    refreshViews();
                    phoneOrEmailInput.setText("");
                    nameInput.setText("");
                    nameInput.requestFocus();
                }
                // Reset here too, because in create-group mode the fields keep their text and no
                // watcher event follows to clear the flag.
                inputMatched = false;
            } else {//输入不匹配
                // Error cases are checked in order: empty input; all digits with phone input
                // enabled, judged by length; then an email error if email input is enabled,
                // otherwise a phone error.
                if (numStr.length() == 0) {
                    //输入框为空
                    CxToast.makeText(context, com.elnoren.study.contacts.R.string.message_create_group_name_null).show();
                } else if (Pattern.matches("^[0-9]+$", numStr) && isItemFlagSet(FLAG_PHONE_INPUT)) {
                    //输入的全是数字
                    int digitCount = numStr.length();
                    // For example, "13800" has 5 digits and gets the too-short message formatted
                    // with 5. Exactly 11 digits reach this branch only when the prefix fails the
                    // phone pattern, as with "12345678901".
                    if (digitCount < 11) {
                        msg = String.format(context.getResources().getString(com.elnoren.study.contacts.R.string.message_create_group_phone_less),
                                digitCount);
                    } else if (digitCount > 11) {
                        msg = String.format(context.getResources().getString(com.elnoren.study.contacts.R.string.message_create_group_phone_more),
                                digitCount);
                    } else if (digitCount == 11) {
                        msg = "亲，这个手机号不存在哦╯﹏╰";
                    }
                    CxToast.makeText(context, msg).show();
                } else {
                    // When both input kinds are enabled, text that is not all digits gets the
                    // email message.
                    if (isItemFlagSet(FLAG_EMAIL_INPUT)) {
                        CxToast.makeText(context, com.elnoren.study.contacts.R.string.message_create_group_email_error).show();
                    } else if (isItemFlagSet(FLAG_PHONE_INPUT)) {
                        //输入的不全是数字
                        msg = "亲，手机号出错啦╯﹏╰";
                        CxToast.makeText(context, msg).show();
                    }
                }
            }
        }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        // Order matters in onCreate: the views that initView adds as headers, context, the
	        // flags and pickMode are all set before initView runs. The adapters are built only
	        // after the caller's selection has been adopted.
	        NBSTraceEngine.startTracing(this.getClass().getName());
	    	super.onCreate(savedInstanceState);
	        setContentView(com.elnoren.study.contacts.R.layout.activity_sel_person);
	        // searchBar and searchPersonView must exist before initView adds them as list headers.
	        searchBar = (SearchBar) getLayoutInflater().inflate(com.gartetor.R.layout.search_bar_normal, null);
			searchBar.setSearchText(com.elnoren.study.contacts.R.string.elnoren_finding_hint);
	        searchPersonView=new SelSearchPersonView(this);
	        // initView uses context for string lookups, so it is assigned before that call.
	        context = this;
	        
	        Intent activityIntent = getIntent();
	        //获取所要显示的分组项
			showItemFlags = activityIntent.getIntExtra("showItem", 0);
			getIntent().getExtras().getString("imGroupId");
	        pickMode = activityIntent.getIntExtra(CommonConstants.KEY_PICK_MODE, 0);
			// Create-group and add-member modes ignore the passed flags and show every entry plus
			// both input kinds.
			if (pickMode == CommonConstants.MODE_CREATE_GROUP || pickMode == CommonConstants.MODE_ADD_MEMBER) {
				showItemFlags = getAllItemFlags();
			}
	        initView();
			if (pickMode == CommonConstants.MODE_CREATE_GROUP || pickMode == CommonConstants.MODE_ADD_MEMBER) {
				rightButton.setText(context.getString(com.gartetor.R.string.comment_ok));
	        }
	        String title = activityIntent.getStringExtra("title");
	        // A selection passed by the caller replaces the empty default. This happens after
	        // initView, whose updateRightButton call saw the empty default, and before the
	        // adapters, so both bind to the final object.
	        SelPersonInfo selectedItems = (SelPersonInfo) activityIntent.getParcelableExtra("selectedItems");
	        if (selectedItems != null) {
	        	selectedInfo = selectedItems;
	        }
	        
	        if(!TextUtils.isEmpty(title)) {
	        	titleView.setText(title);
	        }

	        memberAdapter = new MemberAdapter(this, selectedInfo);
	        // Deleting a member removes it from the shared selection, redraws everything and
	        // closes the swiped row.
	        memberAdapter.setListener(new MemberAdapter.OnMemberActionListener() {
				@Override
				public void onDeleteClick(Object object) {
					selectedInfo.removeItem(object);
					refreshViews();
                    listView.closeItem();
				}
			});
	        
	        searchPersonAdapter = new SelPersonAdapter(this, selectedInfo);
	        searchPersonView.selectedListView.setAdapter(searchPersonAdapter);

	        listView.setAdapter(memberAdapter);
	        
	        refreshViews();

			// In add-member mode the button starts gray and unclickable, even though
			// updateRightButton enables it in that mode. The next refreshViews, after any change,
			// enables it again.
			if (pickMode == CommonConstants.MODE_ADD_MEMBER ) {
				rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.account_gray));
				rightButton.setClickable(false);
			}
			NBSAppInstrumentation.activityCreateEndIns();
	    }
	    
	    /**
	     * Keeps inputMatched in step with the phone/email field; only afterTextChanged does any
	     * work.
	     */
	    public class PhoneEmailTextWatcher implements TextWatcher{

			@Override
			public void afterTextChanged(Editable s) {
				String numStr = s.toString().trim();
				// Reset first, so that each edit re-evaluates from scratch and a once-valid value
				// does not stay marked after it is changed.
				inputMatched = false;
				//判断邮箱和手机号是否正确
				if (isItemFlagSet(FLAG_PHONE_INPUT)||isItemFlagSet(FLAG_EMAIL_INPUT)) {
					String format = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";// 邮箱验证
					String phone = "^(1[3|4|5|7|8])[\\d]{9}$";// 手机验证
					if (isItemFlagSet(FLAG_PHONE_INPUT) && Pattern.matches(phone, numStr)) {
						inputMatched = true;
					}
					if (isItemFlagSet(FLAG_EMAIL_INPUT) && Pattern.matches(format, numStr)) {
						inputMatched = true;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
	    }
		
	    /**
		 * 如果FLAG的类型是pickMode的一种，则说明是选人入口，则需要包含所有入口
		 */
		public final int getAllItemFlags() {
			// Evaluates to 1023, bits 0 to 9. GROUP_CHAT and ROOT_CONTACTS are already in
			// FLAG_ALL_SOURCES, so repeating them does not change the value.
			return FLAG_ALL_SOURCES
					| FLAG_MY_ATTENTION
					| FLAG_ATTENTION_MY
					| FLAG_GROUP_CHAT
					| FLAG_MY_GROUPS
					| FLAG_ROOT_CONTACTS;
		}
		
		public final void hideKeyboard() {
			// Hides the soft keyboard for whichever view currently has focus, before a sub-picker
			// opens.
			KeyboardUtils.hideSoftInput(this.getCurrentFocus());
		}
		
		public final boolean isItemFlagSet(int targetItem) {
			// True only when every bit of targetItem is set. For example, flags 8 tested with
			// FLAG_INPUT (24) gives false, while flags 24 gives true.
			return (showItemFlags & targetItem) == targetItem;
		}
		
		public final void openSearch() {
			// Opens the search screen with the list from getPersonList(11) and its size as
			// "selCount", reusing the intent extras or a new bundle. The result is merged under
			// REQUEST_SEARCH, which also runs in create-group mode.
			Intent intent = new Intent(SelPersonActivity.this, AllPersonSearchActivity.class);
			Bundle bundle = getIntent().getExtras();
			if(bundle == null) {
				bundle = new Bundle();
			}
			ArrayList<ContactPersonInfo> listPerson = selectedInfo.getPersonList(11); 
	        bundle.putInt("selCount", listPerson.size());
	        bundle.putParcelableArrayList("selectedItems", listPerson);
	        bundle.putBoolean("showContacts", true);
			bundle.putBoolean("choiceModel", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_SEARCH);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {

			// Reports the touch to gesture instrumentation before normal dispatch, and returns
			// whatever normal dispatch returns.
			NBSGestureInstrument.dispatchTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}
		@Override    
	    public boolean onKeyDown(int keyCode, KeyEvent event)    
	    {    
    	    // Adds nothing to the default key handling.
    	    return super.onKeyDown(keyCode, event);    
	    }

		@Override
		public void onRestart() {
			// Each lifecycle override wraps the superclass call in the instrumentation begin/end
			// or start/stop calls, leaving the activity's own behaviour unchanged.
			NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
			super.onRestart();
			NBSAppInstrumentation.activityRestartEndIns();
		}

		@Override
		public void onResume() {
			NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
			super.onResume();
			NBSAppInstrumentation.activityResumeEndIns();
		}

		@Override
		public void onStart() {
			NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
			super.onStart();
			NBSAppInstrumentation.activityStartEndIns();
		}

		@Override
		public void onStop() {
			NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
			super.onStop();
		}
}
