/*
 * Shows the members of one contact department or self-built team in an expandable list, loads them
 * through ContactAllViewModel, orders the creator first and mirrors the result into the local
 * person and relation stores. Lifecycle order matters: onAttach sets the host activity and view
 * model, onViewCreated reads the arguments and binds views, and onActivityCreated builds the
 * adapter, works out management rights and starts the load. The creator of a custom team can
 * delete members and open a picker to add more. Static flags on BuildPersonActivity and
 * BuildNewDeptActivity, checked in onResume, tell this page to reload or rename after those
 * screens return. A static selectedPersons list carries the loaded members to the picker through
 * ContactSelectionCache.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.callback2.CallBackHub;
import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.event4.ContextHolder;

import selection.ContactSelectionCache;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonHelper;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.DeptTeamView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 联系人分组详情
 */
@NBSInstrumented
public class BuildTeamDeptQRCodeFragment extends BaseFragment
        implements BackPressHandler, View.OnClickListener,
        ContactsPersonAdapter.ActionListener, DeptTeamView.GroupInfoHeaderListener {

    public final static int MODE_PLAIN = 1;
    /**
     * Value of the "from" argument that forces choice mode in onViewCreated; openContactSelector
     * sends the same value to the picker.
     */
    public final static String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * Result code that onBackPressed sets on the host before finishing it, with an empty Intent.
     */
    public final static int RESULT_TEAM_CANCEL = 11;
    /**
     * Request code matched in onActivityResult; with RESULT_OK the list is only redrawn, not
     * reloaded.
     */
    public final static int REQUEST_ADD_MEMBER = 3;

    /**
     * Bound in bindViews, so it is null until onViewCreated runs; every later setup step
     * dereferences it without a check.
     */
    public ContactsPersonList personList;

    /**
     * Captured in onAttach and used as the Context for the DAOs, adapter, toasts, dialogs and
     * intents; its result and finish() end the page.
     */
    public Activity hostActivity;

    /**
     * Person store: loadMembers deletes the stale rows and saves the fresh ones, and deleteMember
     * removes a member's department link.
     */
    public ContactPersonDao contactManager;
    public ContactManager contactsRepository;
    /**
     * Person-to-department relation store; collectMemberUids reads from it, and loadMembers
     * rewrites the relations after a successful load.
     */
    public PersonsDeptsDao groupMemberService;
    /**通讯录部门**/
    public ContactsDepartmentInfo departmentInfo;
    /**
     * Title bar views bound in bindViews; setupHeaderButtons restyles them when team data is
     * present.
     */
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    /**
     * Replaced by each deleteMember call with the stream for that request, which is then observed
     * on the view lifecycle.
     */
    public LiveData<TMsg<String>> membersLiveData;
    public ImageView loadImage;
    /**
     * Read from arguments; the three pick modes force choice mode, and PAGE_MODE_NO_SWIPE turns
     * swipe off.
     */
    public int pageMode;

    /**
     * Static, so it is shared by every instance; cleared when team data arrives, and when
     * non-empty it is applied to the header in onResume and to the department sent for editing.
     */
    public static String pendingGroupName = "";
    public ContactsPersonAdapter contactsAdapter;
    /**
     * When this is not SOURCE_TYPE_TEAM, a successful load with members shows the right button.
     */
    public int sourceType;
    /**
     * Defaults to 0 when the argument is absent; passed to the adapter as its source style.
     */
    public int teamCode = 0;

    /**
     * Becomes null when the argument is missing, which TextUtils.isEmpty treats as empty;
     * non-empty JSON switches the page to the team layout with a header.
     */
    public String deptJsonData = "";

    /**
     * Created in onAttach, so it already exists when onActivityCreated hands it to the header and
     * loadMembers queries it.
     */
    public ContactAllViewModel contactAllViewModel;

    /**
     * True when the arguments ask for it, when coming from the add-member flow, or in any pick
     * mode; it makes the adapter selectable and disables swipe.
     */
    public boolean choiceModel;

    /**
     * Shown while a load or delete is pending and hidden when its result arrives.
     */
    public View loadingView;
    public CheckBox selectAllBox;
    /**
     * Created once in onActivityCreated but added to the list only when team data exists;
     * updateMemberList and onResume check it for null.
     */
    public DeptTeamView deptTeamHeader;
    public boolean onlyChoicePerson = false;
    /**
     * Stays false until the first successful load; while false, loads show the spinner and
     * failures show their error toast, so later failed reloads stay silent.
     */
    public boolean dataLoaded = false;
    /**当前用户UID**/
    public int myUid;
    /**当前视图模式**/
    public int viewMode = 3;
    /**
     * Set in onActivityCreated; true only for a custom department (getCustom() == 1) whose creator
     * id equals the parsed account uid.
     */
    public boolean canManage = false;//是否允许管理
    /**
     * Static and shared across instances: replaced by the freshly loaded members, handed to the
     * picker through ContactSelectionCache, and cleared when the right button saves.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public int sortMode = 0;

    public NBSTraceUnit nbsTraceUnit;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the container's layout params are not applied; the
        // tracing calls bracket the inflation.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment", container);
        View view =  inflater.inflate(R.layout.fragment_person2,null);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are optional; without them each mode field keeps its default and choice mode
        // stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageMode = bundle.getInt(CommonConstants.KEY_PAGE_MODE);
            sourceType = bundle.getInt(CommonConstants.KEY_SOURCE_TYPE);
            // Reads the "TeamCode" key, defaulting to 0.
            teamCode = bundle.getInt("TeamCode",0);
            deptJsonData = bundle.getString("deptJsonData");

            choiceModel = bundle.getBoolean("choiceModel");
            // The add-member origin and the pick modes both force choice mode, and the forced
            // value is written back so the arguments agree with the field.
            if (FROM_ADD_GROUP_MEMBER.equals(bundle.getString("from"))) {
                choiceModel = true;
                bundle.putBoolean("choiceModel", true);
            } else if (pageMode == CommonConstants.PAGE_MODE_PICK
                    || pageMode == CommonConstants.PAGE_MODE_MULTI_PICK
                    || pageMode == CommonConstants.PAGE_MODE_BATCH_PICK) {
                choiceModel = true;
                bundle.putBoolean("choiceModel", true);
            }
            // Limits selection to persons; default false.
            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);
        }

        // Binding happens here so the views exist before onActivityCreated configures them.
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Switches Arrays and Collections sorting to the legacy merge sort for the whole process,
        // so a comparator that is not strictly consistent does not make TimSort throw during later
        // sorts.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Each store is a per-Context singleton fetched with the host activity.
        contactsRepository = ContactManager.getInstance(hostActivity);
        contactsAdapter = new ContactsPersonAdapter(hostActivity);
        contactManager = ContactPersonDao.getInstance(hostActivity);
        groupMemberService = PersonsDeptsDao.getInstance(hostActivity);

        // Without a "dept" entry departmentInfo stays null, which makes loadMembers return at once
        // and leaves canManage false.
        departmentInfo = getArguments().getParcelable("dept");
        // personList must already be bound; the listener reads contactsAdapter only when a row is
        // clicked.
        setupChildClickListener();

        contactsAdapter.setSelectable(choiceModel);
        contactsAdapter.setOnlyChoicePerson(onlyChoicePerson);
        contactsAdapter.setFrom(pageMode);
        contactsAdapter.setFromMode(sourceType);
        contactsAdapter.setSourceStyle(teamCode);
        contactsAdapter.setPageType(3);

        // Swipe is off in choice mode or PAGE_MODE_NO_SWIPE; otherwise rows swipe from the right.
        personList.setSwipeMode(choiceModel || pageMode == CommonConstants.PAGE_MODE_NO_SWIPE?SwipeExpandableListView.MODE_NONE:SwipeExpandableListView.MODE_RIGHT);
        personList.setOpenLongClickMod(true);
        //获取当前用户UID
        try {
            // A non-numeric uid is caught and leaves myUid at -1 for the creator comparison below.
            myUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        }catch (NumberFormatException ne){
            ne.printStackTrace();
            myUid = -1;
        }
        //自建团队的创建者才可管理
        if (departmentInfo!=null&&departmentInfo.getCustom()==1&&departmentInfo.getCreatorid()==myUid){
            canManage = true;//拥有管理权限
        }else{
            canManage = false;
        }

        // Depends on bindViews having set the buttons and on deptJsonData from onViewCreated.
        setupHeaderButtons();

        personList.setAdapter(contactsAdapter);
        contactsAdapter.setActionListener(this);
        // LiveData does not notify observers on the view lifecycle before it reaches STARTED, so
        // the result is handled after the header set up below is in place.
        loadMembers();
        // All members arrive in one batch with no paging, so more-data is off and the footer tip
        // is hidden.
        personList.setHasMoreData(false);
        personList.hideFooterTip();

        // The null check keeps a single header for this fragment instance.
        if(deptTeamHeader == null) {
            deptTeamHeader = new DeptTeamView(hostActivity);
            deptTeamHeader.setContactAllVewModel(contactAllViewModel);
        }

        if(!TextUtils.isEmpty(deptJsonData)) {
            // Clears the shared name so a value left by an earlier screen is not written onto the
            // new team's header in onResume.
            pendingGroupName = "";
            // A null parse result leaves the header without data, but the header is still attached
            // and listened to.
            CreateDeptData createDeptData = GsonHolder.gson().fromJson(deptJsonData, CreateDeptData.class);
            if (createDeptData != null) deptTeamHeader.setCreateDeptData(createDeptData);
            deptTeamHeader.setGroupInfoHeaderListener(this);
            personList.addHeaderView(deptTeamHeader);
            // Letter grouping is off for team members; showGroups switches it off again on every
            // update.
            personList.setGroupByLetter(false);
        }
    }

    /**
     * Shows both buttons, then in the team layout sets the team title, hides the left button and
     * turns the right one into a text-only OK button.
     */
    public void setupHeaderButtons() {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(deptJsonData)) {
            titleView.setText(getResources().getString(com.gartetor.R.string.pcenter_contents_team));
            leftButton.setVisibility(View.GONE);
            rightButton.setText(com.gartetor.R.string.comment_ok);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Must run before any other setup; it hides select-all, the spinner and the load image, and
     * links the letter index to the list.
     */
    public final void bindViews(View view) {
        selectAllBox = view.findViewById(R.id.btnAllSel);
        selectAllBox.setVisibility(View.GONE);

        personList = view.findViewById(R.id.listView);
        // Colour 0 is transparent, so scrolling does not paint a solid cache colour over the list
        // background.
        personList.setCacheColorHint(0);

        loadingView = view.findViewById(R.id.pbWait);
        loadImage = view.findViewById(R.id.ivLoad);
        LetterBar letterBar = view.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);
        loadingView.setVisibility(View.GONE);
        loadImage.setVisibility(View.GONE);
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Consumes back: sets RESULT_TEAM_CANCEL, finishes the host and returns true so no other back
     * handling runs.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        hostActivity.setResult(RESULT_TEAM_CANCEL, intent);
        hostActivity.finish();
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
        super.onResume();

        // A set add flag forces a full reload; both static flags are then cleared so the next
        // resume does not act on them again.
        if(BuildPersonActivity.addSucceeded && viewMode==3) {
            //重新加载数据
            dataLoaded = false;
            loadMembers();
            BuildNewDeptActivity.changed=false;
            BuildPersonActivity.addSucceeded=false;
        } else {
            // The department-changed flag alone does not reload; it only copies a stored pending
            // name onto the header.
            if(BuildNewDeptActivity.changed && viewMode==3) {
                dataLoaded = false;
                if(deptTeamHeader != null && !TextUtils.isEmpty(pendingGroupName)) {
                    deptTeamHeader.setTvLabGroupNameText(pendingGroupName);
                }
                BuildNewDeptActivity.changed=false;
                BuildPersonActivity.addSucceeded=false;
            }
        }

        // Runs whichever branch was taken; refreshAdapter does not read its argument.
        refreshAdapter(true);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);

        int id = v.getId();
        if (id == R.id.btnLeft) {
            hostActivity.onBackPressed();
        } else if (id == R.id.btnRight) {
            //保存，完成组群创建
            LogFacade.createWriter().getLogger().i("BuildTeamDeptQRCodeFragment", "onClick right...");
            // Clears the shared selection so the next picker starts empty.
            if (!selectedPersons.isEmpty()) {
                selectedPersons.clear();
            }
            CxToast.makeText(hostActivity, getString(com.gartetor.R.string.pcenter_team_new_success)).show();
            // Sets both static flags so the screen shown after this one reloads on resume, then
            // leaves through the host's back handling.
            BuildNewDeptActivity.changed=true;
            BuildPersonActivity.addSucceeded=true;
            hostActivity.onBackPressed();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 刷新数据
     */
    public void refreshAdapter(boolean showGroupMenu) {
        // Returns quietly while either the list or the adapter is not yet created.
        if (personList == null||contactsAdapter==null) {
            return;
        }

        //更新列表
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * 点击成员打开个人主页
     */
   public final void setupChildClickListener() {
       // Every child click is consumed (returns true), but only a person row whose view is a
       // PersonItemView holding data opens a chat.
       personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
           @Override
           public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
               ContactPersonInfo personInfo;
               // The adapter item is only type-checked; the person actually used is read from the
               // row view.
               Object child = contactsAdapter.getChild(groupPosition, childPosition);
               if(child instanceof ContactPersonInfo) {
                   if(v instanceof PersonItemView) {
                       PersonItemView personView = (PersonItemView) v;
                       if (personView != null) {
                           personInfo = personView.getPersonInfo();
                           if(personInfo != null) {
                               // Posts the current Context on the default EventBus just before the
                               // chat is opened.
                               EventBus.getDefault().post(new ContextHolder(getContext()));
                               CallBackHub.getUserProfileCallBack().openChat(hostActivity, personInfo.getUid(), personInfo.getPuid());
                           }
                       }
                   }
               }

               return true;
           }
       });
   }

    /**
     * 通讯录组转换信息
     *
     * */
    public void updateMemberList(List<ContactPersonInfo> mPersons) {


        // With a header present and BuildPersonActivity.hasResult false, the list is swapped for
        // an empty one, so nothing is shown and the count reads "0"; without a header the list is
        // shown as given.
        if(deptTeamHeader != null) {
            if(BuildPersonActivity.hasResult) {
                deptTeamHeader.setIsShowText(true);
            } else {
                deptTeamHeader.setIsShowText(false);
                mPersons = new ArrayList<>();
            }
            // The count is the size after that choice, e.g. 5 loaded members with hasResult false
            // shows "0".
            deptTeamHeader.setTvMemberLableText(mPersons.size()+"");
        }

        // Builds the groups without letter sections (false) and passes both lists to showGroups.
        showGroups(ContactPersonHelper.getInstance().getContactPersonGroups(mPersons, false), mPersons);
    }

    /**
     * 展示列表
     */
    public void showGroups(final List<ContactPersonGroup> group, final List<ContactPersonInfo> persons) {
        // A null group list leaves the current contents as they are; the persons argument is not
        // read here.
        personList.setGroupByLetter(false);
        if (group != null) {

            personList.setList_group(group);
            personList.refreshAdapter();
        }
    }

    public final void loadMembers() {
        // Without a department nothing is requested and the spinner is not shown.
        if (departmentInfo == null) {
            return;
        }
        // The spinner appears only before the first successful load, so reloads happen without it.
        if (!dataLoaded) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Searches the department by id with an empty keyword and handles the reply on the view
        // lifecycle.
        contactAllViewModel.searchDeptPersons(departmentInfo.getId(), "").observe(getViewLifecycleOwner(), new Observer<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable TMsgList<ContactPersonInfo> obj) {
                // Ends the refresh state for every reply, including a null one.
                personList.onRefreshComplete();//刷新完成

                if(obj != null) {
                    // Result 1 is success; any other value goes to the error branch.
                    if(obj.getResult() == 1) {
                        // Display order: the creator of a custom department goes first, every
                        // other member is appended in reply order, and the creator of a non-custom
                        // department is left out of the display list though still saved.
                        List<ContactPersonInfo> specialFriends = new ArrayList<>();
                        /**更新SQLite**/
                        ArrayList<ContactPersonInfo> matchedPersons = new ArrayList<>();

                        if(obj.getMsg()!=null && !obj.getMsg().isEmpty()) {
                            //判断是否有创建者
                            int creatorId = getDepartmentOf(BuildTeamDeptQRCodeFragment.this).getCreatorid();
                            String creatorUid = "" + creatorId;
                            // This local myUid holds the account's dxfid; an empty one becomes
                            // "-2", so members with an empty dxfid are not taken for the current
                            // user and still get show type 2.
                            String myUid = AccountManager.getInstance().getAccount().getDxfid();
                            if(TextUtils.isEmpty(myUid)) myUid = "-2";
                            for(Object e:obj.getMsg()) {
                                if(e instanceof ContactPersonInfo) {
                                    ContactPersonInfo person = (ContactPersonInfo) e;
                                    matchedPersons.add(person);
                                    /**确定显示类型**/
                                    if(creatorUid.equals(person.getUid())) { //置顶创建者
                                        person.setShowType(3);
                                        if(getDepartmentOf(BuildTeamDeptQRCodeFragment.this) != null && getDepartmentOf(BuildTeamDeptQRCodeFragment.this).getCustom() == 1) {
                                            specialFriends.add(0, person);
                                        }
                                    } else {
                                        // Non-creators are marked deletable only when this user
                                        // may manage; the user's own row, matched by dxfid, keeps
                                        // its show type.
                                        boolean isCanDel = canManageOf(BuildTeamDeptQRCodeFragment.this);
                                        if(isCanDel) {
                                            person.setCanDel(true);
                                            if(!myUid.equals(person.getDxfid())) {
                                                person.setShowType(2);
                                            }
                                        }
                                        specialFriends.add(person);
                                    }
                                }
                            }

                            // Local storage changes only when the reply held members; an empty
                            // reply keeps the stored rows.
                            if(!matchedPersons.isEmpty()) {
                                // The uids are read from the old relations before updateRelations
                                // below rewrites them, so the delete removes the previous member
                                // rows for this department.
                                contactManager.deleteUnitPersonsByUnitFid(
                                        "2", getSelectedUidsOf(BuildTeamDeptQRCodeFragment.this), "-1");
                                // The loaded members become the shared selection later handed to
                                // the picker.
                                selectedPersons = matchedPersons;

                                for (ContactPersonInfo personInfo:matchedPersons){
                                    // Each member is tagged with category 2 and this department's
                                    // id before it is saved.
                                    personInfo.setCata(2);
                                    if(getDepartmentOf(BuildTeamDeptQRCodeFragment.this) != null) {
                                        personInfo.setDeptID(getDepartmentOf(BuildTeamDeptQRCodeFragment.this).getId());
                                    }
                                }

                                String deptID = "";
                                if(getDepartmentOf(BuildTeamDeptQRCodeFragment.this) != null) {
                                    deptID = getDepartmentOf(BuildTeamDeptQRCodeFragment.this).getId();
                                }
                                // Saves with the same "2" and "-1" arguments used for the delete
                                // above, so the fresh rows replace the old ones.
                                contactManager.saveUnitPersons(matchedPersons, "2", deptID, "-1");
                                // Rewrites the department's relations to exactly the loaded
                                // members.
                                if(getMemberServiceOf(BuildTeamDeptQRCodeFragment.this) != null) {
                                    getMemberServiceOf(BuildTeamDeptQRCodeFragment.this).updateRelations(getDepartmentOf(BuildTeamDeptQRCodeFragment.this), matchedPersons, "-1");
                                }
                            }

                            // Team-sourced pages leave the right button as it is.
                            if(sourceType != CommonConstants.SOURCE_TYPE_TEAM) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                        }

                        // Runs on every success, so an empty reply clears the list and the count.
                        updateMemberList(specialFriends);
                        setDataLoadedOf(BuildTeamDeptQRCodeFragment.this, true);

                        // The empty state follows the adapter's group count after the update.
                        if(contactsAdapter.getGroupCount() == 0) {
                            setEmptyState(true);
                        } else {
                            setEmptyState(false);
                        }
                    } else {
                        // The failure toast appears only before the first success, so failed
                        // reloads stay silent.
                        if(!isDataLoadedOf(BuildTeamDeptQRCodeFragment.this)) {
                            CxToast.makeText(hostActivity, obj.getErrorMsg()).show();
                        }
                    }
                    // The spinner hides for any non-null reply; a null reply leaves it unchanged.
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Static accessors the anonymous observers use to reach this fragment; they read the live
     * fields, so values reflect the state when the callback runs, not when the request began.
     */
    public static ContactsDepartmentInfo getDepartmentOf(BuildTeamDeptQRCodeFragment fragment) {
        return fragment.departmentInfo;
    }

    public static boolean canManageOf(BuildTeamDeptQRCodeFragment fragment) {
        return fragment.canManage;
    }

    /**
     * Comma-joined uids from the relation store, e.g. "12,34".
     */
    public static String getSelectedUidsOf(BuildTeamDeptQRCodeFragment fragment) {
        return fragment.collectMemberUids();
    }

    public static PersonsDeptsDao getMemberServiceOf(BuildTeamDeptQRCodeFragment fragment) {
        return fragment.groupMemberService;
    }

    public static boolean isDataLoadedOf(BuildTeamDeptQRCodeFragment fragment) {
        return fragment.dataLoaded;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setDataLoadedOf(BuildTeamDeptQRCodeFragment fragment, boolean dataLoaded) {
        return fragment.dataLoaded = dataLoaded;
    }

    public static View getLoadingViewOf(BuildTeamDeptQRCodeFragment fragment) {
        return fragment.loadingView;
    }

    public void setEmptyState(boolean isEmpty) {
    }

    /**
     * Opens the department editor; a stored pending name is copied onto the department first so
     * the editor shows it, then the swipe menu closes.
     */
    @Override
    public void onGroupNameClick() {//去修改
        Intent intent = new Intent();
        intent.setClass(hostActivity, BuildNewDeptActivity.class);

        if(!TextUtils.isEmpty(pendingGroupName) && departmentInfo!=null) {
            departmentInfo.setName(pendingGroupName);
        }
        intent.putExtra("dept",departmentInfo);

        startActivity(intent);
        personList.dismissSwipe();
    }

    @Override
    public void onDeptSelect(DeptItemView deptItemView) {

    }

    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo deptInfo) {

    }

    @Override
    public void onPersonInfoClick(ContactPersonInfo personInfo) {

    }

    @Override
    public void onAddMemberClick() {
        // Both add-member entry points end in openContactSelector.
        onAddMemberClick2();
    }

    @Override
    public void onPersonMoreClick(final ContactPersonInfo personInfo) {
        // Rows not marked deletable only get a toast; otherwise a confirm dialog calls
        // deleteMember on its positive button, and the negative button just closes it.
        if(!personInfo.isCanDel()) {
            CxToast.makeText(hostActivity, "无法删除该联系人").show();
            return;
        }
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.addMessage("确定删除？").setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMember(personInfo);
            }
        }).show();
    }

    @Override
    public void onPersonChecked(ContactPersonInfo obj, boolean checked) {

    }

    @Override
    public void onOpenChatGroup() {

    }

    /**
     * Opens the editor for the clicked department, not this page's own, and closes the swipe menu.
     */
    @Override
    public void onDeptClick(ContactsDepartmentInfo deptInfo) {
        Intent intent = new Intent();
        intent.setClass(hostActivity, BuildNewDeptActivity.class);
        intent.putExtra("dept",deptInfo);
        startActivity(intent);
        personList.dismissSwipe();
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo deptInfo) {

    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo deptInfo) {

    }

    @Override
    public void onPersonItemClick(final ContactPersonInfo personInfo) {

    }

    @Override
    public void onDeptItemClick(final ContactsDepartmentInfo deptInfo) {

    }

    @Override
    public void onFollowClick(ContactPersonInfo personInfo,final boolean bool) {
        // Passes the inverse of the current follow flag.
        ValidateFriendActivity.startByUid(hostActivity,3,personInfo.getUid(),!bool);
    }

    /**
     * Starts the member picker in add-member mode, limited to persons, with this department's id
     * as "pid"; the loaded members go through ContactSelectionCache while the bundle's
     * selectedItems list stays empty.
     */
    public void openContactSelector() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_TEAM);
        bundle.putInt("newTeamDept", 2);
        if(departmentInfo != null) {
            bundle.putString("pid",departmentInfo.getId());
        }
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putInt(CommonConstants.KEY_PAGE_MODE, CommonConstants.PAGE_MODE_ADD_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        //已选成员不经bundle传递
        ContactSelectionCache.setSelectedPersons(selectedPersons);

        // Launched as a plain fragment start, not for a result.
        FragmentLauncher.startFragment(getContext(),AllContactNewFragment2.class,bundle);
    }

    public final void onAddMemberClick2() {
        openContactSelector();
    }

    /**
     * Sends one uid as a JSON array string in the userids parameter, e.g. uid "77" gives ["77"].
     */
    public void deleteMember(final ContactPersonInfo mContactPerson) {
        // Closes the open swipe row before the spinner appears.
        personList.dismissSwipe();//先收起
        loadingView.setVisibility(View.VISIBLE);
        JSONArray userids = new JSONArray();
        userids.put(mContactPerson.getUid());
        Map<String, String> params = new HashMap<>();
        params.put("userids", userids.toString());
        // With no department the request is sent with an empty id.
        membersLiveData = contactAllViewModel.getDeptSettings(departmentInfo != null ? departmentInfo.getId() : "", params);
        membersLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> pStringTMsg) {
                // The spinner hides on any callback, including a null one.
                getLoadingViewOf(BuildTeamDeptQRCodeFragment.this).setVisibility(View.GONE);
                if(pStringTMsg != null) {
                    String msg = null;
                    if (pStringTMsg.getResult() == 1) {
                        msg = pStringTMsg.getMsg();
                        if (TextUtils.isEmpty(msg)) msg = "删除联系人成功";
                        // On success the member's department link is removed locally and the row
                        // dropped from the list's own person list, then updateMemberList rebuilds
                        // the groups and count; if that list is null nothing local changes.
                        List<ContactPersonInfo> list_person = personList.getList_person();
                        if (list_person != null) {
                            if(mContactPerson != null && getDepartmentOf(BuildTeamDeptQRCodeFragment.this)!=null) {
                                contactManager.deleteDeptFriend(mContactPerson.getPuid(),getDepartmentOf(BuildTeamDeptQRCodeFragment.this).getId());
                                list_person.remove(mContactPerson);
                            }
                            updateMemberList(list_person);
                        }
                    }else{
                        // Both outcomes fall back to a fixed message when the server sends an
                        // empty one.
                        msg = pStringTMsg.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) msg = "删除联系人失败";
                    }
                    CxToast.makeText(hostActivity, msg).show();
                }
            }
        });
    }

    /**
     * Returns "" when there is no department or id; otherwise joins every related uid with commas,
     * e.g. uids 5 and 9 give "5,9".
     */
    public final String collectMemberUids() {
        StringBuilder build = new StringBuilder();
        if (departmentInfo == null || TextUtils.isEmpty(departmentInfo.getId())) {
            return build.toString();
        }
        List<PersonsDeptsInfo> personsDepts = groupMemberService.queryByDeptId(departmentInfo.getId());
        if (personsDepts != null && personsDepts.size() > 0) {
            for (int i = 0; i < personsDepts.size(); i++) {
                build.append(personsDepts.get(i).getUid() + ",");
            }
        }
        // The empty case is skipped so substring never runs on a zero-length builder; only one
        // trailing comma is removed.
        if (!TextUtils.isEmpty(build.toString())){
            String lastChar = build.substring(build.length() - 1, build.length());
            if (lastChar.equals(",")) {
                build.deleteCharAt(build.length() - 1);
            }
        }
        return build.toString();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs first in the lifecycle; the view model is scoped to this fragment, so it survives
        // configuration changes along with the fragment.
        hostActivity = getActivity();
        contactAllViewModel = new ViewModelProvider(this).get(ContactAllViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_ADD_MEMBER:
                // Any other request code or result leaves the list as it is.
                if(resultCode == Activity.RESULT_OK) {
                    personList.refreshAdapter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Records the pause in the tracing session before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the tracing session before passing it on.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        // Tracing start is recorded before super.onStart and its end after, so the superclass work
        // falls inside the session.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
    }
}
