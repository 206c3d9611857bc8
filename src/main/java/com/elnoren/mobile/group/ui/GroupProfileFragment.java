/*
 * Shows one group's profile and its paged member list, and runs the owner and manager actions on
 * that group. onCreateView reads the mode (`from`) and the Group from the arguments and builds the
 * list in initView. It then either reloads the member footer or applies the given group through
 * updateGroupInfo; the footer's reload listener is what calls loadMembers. Each server action uses
 * the one shared LoaderManager with its own loader id: destroy the old loader, show a loading
 * overlay, init a new loader, and let the callback hide the overlay and destroy the loader again.
 * The `members` list is shared with GroupMemberAdapter2 and changed in place, and results from
 * editors, camera, gallery and crop come back through onActivityResult keyed by request code.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import selection.ContactSelectionCache;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupPlaceholder;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.GroupAuthDefaults;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.DisplayImageOptions2;
import image.ImageLoadingListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import resource.cache.AppStorage;
import event.GroupChangedEvent;
import lb.GroupReloadEvent;
import event.RefreshEvent2;

import app.group.ui.MemberListParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import app.cloudlog.GroupTrackEvents;

import appinfo.AppInfo2;

/**
 * The NBS annotation and the NBSFragmentSession and NBSActionInstrumentation calls around each
 * lifecycle method and click wrap them in begin/end trace markers. Every early return in such a
 * method calls the matching end or exit call first, as onCreateView and the item click listener
 * do, so the markers stay balanced. Keep that pairing when adding new return paths.
 */
@NBSInstrumented
public class GroupProfileFragment extends BaseFragment {

    /**
     * Tag passed to LogFacade when onCreateView logs the `from` and `fromType` values it read.
     */
    public static final String TAG = "GroupProfileFragment";

    /**
     * These labels are mutable statics, so all instances share them. loadLabels overwrites all
     * three from string resources on every onCreateView. buildOptionList puts them into the menu
     * and showOptionsMenu compares clicks against them, so both sides always read the same current
     * values.
     */
    public static String LABEL_DISMISS_GROUP = "解散小组";
    public static String LABEL_MANAGE_GROUP = "小组管理";
    public static String LABEL_ADD_MEMBER = "添加成员";

    /**
     * Request codes are chained by +1 from 61408, giving 61408 for the name editor up to 61419 for
     * the user profile, and each is distinct. They all stay below 65536, which fragment-started
     * activity results need because only the lower 16 bits of a fragment request code are kept. A
     * new code must not collide with this run.
     */
    public static final int REQUEST_EDIT_NAME = 61408;
    public static final int REQUEST_VALIDATE_FRIEND = REQUEST_EDIT_NAME + 1;
    public static final int REQUEST_EDIT_PROFILE = REQUEST_VALIDATE_FRIEND + 1;
    public static final int REQUEST_ADD_MEMBER = REQUEST_EDIT_PROFILE + 1;
    public static final int REQUEST_CAPTURE = REQUEST_ADD_MEMBER + 1;
    public static final int REQUEST_PICK_IMAGE = REQUEST_CAPTURE + 1;
    public static final int REQUEST_CROP = REQUEST_PICK_IMAGE + 1;
    public static final int REQUEST_MEMBER_SEARCH = REQUEST_CROP + 1;
    public static final int REQUEST_CHAT_CREATE = REQUEST_MEMBER_SEARCH + 1;
    public static final int REQUEST_EDIT_INTRODUCE = REQUEST_CHAT_CREATE + 1;
    public static final int REQUEST_NOTICE_EDITOR = REQUEST_EDIT_INTRODUCE + 1;
    public static final int REQUEST_USER_PROFILE = REQUEST_NOTICE_EDITOR + 1; // 跳往个人页面
    /**
     * Loader ids all live in the one LoaderManager held in `loaders`, so each must be unique. The
     * chained groups are 65440 to 65449 (group info up to toggle check), 65456 to 65457 (logo
     * upload, time limit) and 65462 to 65465 (is-show up to group chat). Transfer owner (45054),
     * show activity (61365) and attention (61425) sit apart from those runs.
     */
    public static final int LOADER_TRANSFER_OWNER = 45054;
    public static final int LOADER_GROUP_INFO = 65440;
    public static final int LOADER_MEMBER_LIST = LOADER_GROUP_INFO + 1;
    public static final int LOADER_RESERVED = LOADER_MEMBER_LIST + 1;
    public static final int LOADER_QUIT_GROUP = LOADER_RESERVED + 1;
    public static final int LOADER_DISMISS_GROUP = LOADER_QUIT_GROUP + 1;
    public static final int LOADER_SET_MANAGER = LOADER_DISMISS_GROUP + 1;
    public static final int LOADER_DELETE_MEMBER = LOADER_SET_MANAGER + 1;
    public static final int LOADER_TOGGLE_QRCODE = LOADER_DELETE_MEMBER + 1;
    public static final int LOADER_TOGGLE_MEMBER_VISIBLE = LOADER_TOGGLE_QRCODE + 1;
    public static final int LOADER_TOGGLE_CHECK = LOADER_TOGGLE_MEMBER_VISIBLE + 1;
    public static final int LOADER_UPLOAD_LOGO = 65456;
    public static final int LOADER_UPDATE_TIME_LIMIT = LOADER_UPLOAD_LOGO + 1;
    public static final int LOADER_TOGGLE_SHOW_ACTIVITY = 61365;
    public static final int LOADER_TOGGLE_ATTENTION = 61425;
    public static final int LOADER_TOGGLE_IS_SHOW = 65462;
    public static final int LOADER_TOGGLE_LOCK_ADD = LOADER_TOGGLE_IS_SHOW + 1;
    public static final int LOADER_TOGGLE_SHOW_PIC = LOADER_TOGGLE_LOCK_ADD + 1;
    public static final int LOADER_TOGGLE_GROUP_CHAT = LOADER_TOGGLE_SHOW_PIC + 1;
    /**
     * `from` is compared against MODE_MEMBER_LIST (43681) as well as the literal values 0, 1 and
     * 9. Those four values decide which headers, footers, title, swipe mode and member API the
     * page uses.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_MANAGE = 1;
    public static final int MODE_MEMBER_LIST = 43681; //某群员列表页面
    /**
     * VALUE_ONE is a named 1 for callers that compare flag values.
     */
    public static final int VALUE_ONE = 1;
    /**
     * Upper bound used by addSummaryItems. A member count above 100000, or below zero, blanks the
     * summary row's name instead of printing the number.
     */
    public static final int MAX_MEMBER_COUNT = 100000;
    /**
     * Mode read from the "from" argument, 0 when absent. Mode 0 gets the profile header; mode 1
     * hides the title bar and uses the named member API; mode 9 disables swipe and turns item taps
     * into owner transfer.
     */
    public int from;
    /**
     * Read from "fromType" (default 0). A value of 3 takes the same filtered-list and
     * transfer-on-tap paths as mode 9.
     */
    public int fromType;
    /**
     * Paging state returned with each member page. loadMembers and MemberListLoaderCallbacks treat
     * a blank lastId together with a blank lastJoinTime as "first page". A lastPage of 1 drives
     * updateFooterState's end-of-list branch.
     */
    public int lastPage;
    public String lastJoinTime;
    public String lastId;
    /**
     * lastCount is declared for paging but not written by any method in this class.
     */
    public int lastCount;
    /**
     * Search text from the "searchContent" argument (default empty). It is sent only by the mode 1
     * member request.
     */
    public String searchContent;
    /**
     * The footer is added to the list only outside modes 1 and MODE_MEMBER_LIST, but it is always
     * created. Its reload, initGroupAuth and showState calls therefore work in every mode.
     */
    public FooterGroupProfile footerProfile;
    /**
     * Created only in mode 0, so it stays null elsewhere. refreshGroupAuth checks it before use.
     */
    public HeaderGroupProfile headerProfile;
    public SwipeListView listView;
    public Button btnLeft;
    public TextView titleView;
    public Button btnRight;
    /**
     * Copied from group.getMem_count() in updateGroupInfo and decremented by removeMemberFromList.
     * addSummaryItems prints it in the summary row.
     */
    public int memberCount;
    /**
     * Replaced wholesale by GroupInfoLoaderCallbacks and by the profile editor result. Code that
     * captured the old reference, such as the adapter's setGroup in initView, keeps the earlier
     * object.
     */
    public Group group;
    /**
     * Set in onCreateView for mode 1, otherwise by updateGroupInfo. updateGroupInfo substitutes an
     * empty GroupAuth when the group has none, so after it runs this field is non-null.
     */
    public GroupAuth groupAuth;
    /**
     * Set to true once a quit or dismiss succeeds, just before the host activity is finished.
     */
    public boolean quit;
    /**
     * Set by successful manager changes, member deletions and name edits. The host reads it
     * through isGroupChanged.
     */
    public boolean groupChanged;
    public RelativeLayout noListTipLayout;
    public TextView noDataTip;
    public GroupMemberAdapter2 adapter;
    public View contentView;
    public View loadingView;
    public View loadingView2;
    public View reloadView;
    public ViewTopicListFooter topicListFooter;
    public LoaderManager loaders;
    /**
     * The same list object is handed to GroupMemberAdapter2. It is cleared and refilled in place
     * rather than reassigned, and each change is followed by notifyDataSetChanged.
     */
    public List<GroupMember> members = new ArrayList<>();
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    public Activity hostActivity;
    /**
     * Photo pipeline state spanning activity results. cameraFile receives the camera output,
     * cropFile receives the crop output, and uploadPath is the local path uploadGroupLogo sends.
     */
    public File cameraFile;
    public File cropFile;
    public String uploadPath;
    public AttentionManager contactManager;

    /**
     * Starts empty and is not filled in this class. openContactSelector passes its person list
     * through ContactSelectionCache and its departments through the bundle.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();

    /**
     * Created only by initFlowerManager. Until then findUserFlower returns null, so the adapter
     * gets no flower for any member.
     */
    public FlowerLoader flowerManager;
    public View searchBarView;

    public NBSTraceUnit _nbs_trace;

    /**
     * Arguments must carry a "group" parcelable. onCreateView closes the page with a toast when
     * the bundle or the group is missing.
     */
    public static GroupProfileFragment newInstance(Bundle params) {
        GroupProfileFragment fragment = new GroupProfileFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caches the activity and loader manager at attach time. Every loader and dialog in the
        // class goes through these two fields.
        hostActivity = getActivity();
        loaders = getLoaderManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null after a toast and onBackPressed when there are no arguments or no group.
     * Otherwise the order is: labels, arguments, views, EventBus registration, first load, then
     * listeners. initView relies on `group` and `from` already being read.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupProfileFragment", container);
        Bundle args = getArguments();
        // Runs before the argument checks, so the static labels are refreshed even when the page
        // closes at once.
        loadLabels();
        if (args == null) {
            CxToast.makeText(hostActivity, "获取小组信息失败").show();
            hostActivity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.ui.GroupProfileFragment");
            return null;
        }
        from = args.getInt("from");
        fromType = args.getInt("fromType", 0);
        searchContent = args.getString("searchContent", "");
        group = args.getParcelable("group");
        LogFacade.createWriter().logger().i(TAG, "mFrom = " + from + " , mFromType = " + fromType);
        if (group == null) {
            CxToast.makeText(hostActivity, "获取小组信息失败").show();
            hostActivity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.ui.GroupProfileFragment");
            return null;
        }
        // Mode 1 takes its GroupAuth straight from the passed group, because it skips
        // updateGroupInfo and goes directly to footerProfile.reload.
        if (from == 1) {
            groupAuth = group.getGroupAuth();
            pageSize = 20;
        } else if (from == 9) {
            pageSize = 20;
        }
        View v = inflater.inflate(R.layout.fragment_group_profile, container, false);
        contactManager = new AttentionManager(hostActivity);
        initView(v);
        // Registration is paired with the unregister in onDestroy. Without the unregister,
        // EventBus would keep this fragment alive and keep delivering refresh and reload events to
        // it.
        EventBus.getDefault().register(this);
        // Mode 1 only reloads the member list. Other modes run updateGroupInfo with the passed
        // group, which fills groupAuth and memberCount and then calls footerProfile.reload. The
        // `group == null` branch cannot run here, because a null group already returned above.
        if (from == 1) {
            footerProfile.reload();
        } else if (group == null) {
            refreshGroupInfo(false);
        } else {
            updateGroupInfo(false);
        }
        // Wired last because the topic footer and the list both exist only after initView.
        setupListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupProfileFragment");
        return v;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupProfileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupProfileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupProfileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupProfileFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Receives the swipe-menu actions from GroupMemberAdapter2. Delete, appoint and dismiss go
     * through confirmation dialogs, while the others open screens directly.
     */
    public class MemberActionListener implements GroupMemberAdapter2.MemberOptionListener {

        public MemberActionListener() {
        }

        @Override
        public void onRefresh() {
            openRankPage();
        }

        @Override
        public void onSendMessage(GroupMember member) {
            // Passes true to ValidateFriendActivity; onAddFriend passes false for the same uid.
            openValidateFriend(member.getUid(), true);
        }

        @Override
        public void onDelete(GroupMember member) {
            confirmDeleteMember(member);
        }

        @Override
        public void onDismissAppoint(GroupMember member) {
            // A type of 0 removes the manager role and 1 grants it. Both confirmSetManager and
            // ManagerSetLoaderCallbacks branch on that value.
            confirmSetManager(member, 0);
        }

        @Override
        public void onModifyName(GroupMember member) {
            if (member == null) return;
            // Closes the open swipe row before leaving, so the row is not still slid open when the
            // user comes back.
            if (listView != null) {
                listView.closeItem();
            }
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", group);
            args.putString("puid", member.getPuid());
            GroupManagePowerAllotActivity.launch(hostActivity, args);
        }

        @Override
        public void onAddFriend(GroupMember member) {
            openValidateFriend(member.getUid(), false);
        }

        @Override
        public void onAppoint(GroupMember member) {
            confirmSetManager(member, 1);
        }

        @Override
        public UserFlower getUserFlower(GroupMember member) {
            String puid = member.getPuid();
            // Members without a puid get no flower lookup.
            if (StringUtils3.isEmpty(puid)) return null;

            return findUserFlower(puid);
        }
    }

    /**
     * Any RefreshEvent2 posted on the default bus reloads the group info with the full-screen
     * loading view. It runs on the posting thread, EventBus's default mode, and refreshGroupInfo
     * touches views, so posts are expected on the main thread.
     */
    @Subscribe
    public void onRefreshData(RefreshEvent2 refreshEvent) {
        refreshGroupInfo(false);
    }


    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {

        public ToolbarClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The left button acts as back and the right button opens the notice editor.
            // updateAddButton later replaces the right button's listener in MODE_MEMBER_LIST.
            NBSActionInstrumentation.onClickEventEnter(view);
            int viewId = view.getId();
            if (viewId == R.id.btnLeft) {
                hostActivity.onBackPressed();
            } else if (viewId == R.id.btnRight) {
                openNoticeEditor();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 添加成员 按钮
     */
    private void onAddButtonClick(View v) {
        // Bound to btnRight through a method reference in updateAddButton. It opens the same
        // contact selector as the header's add-member entry.
        NBSActionInstrumentation.onClickEventEnter(v);
        openContactSelector();
        NBSActionInstrumentation.onClickEventExit();
    }


    public final void requestDeleteMember(GroupMember member) {
        // Destroying first matters: initLoader with an id that already has a loader reuses that
        // loader and its old arguments. This pattern recurs in every request method of the class.
        loaders.destroyLoader(LOADER_DELETE_MEMBER);
        loadingView2.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.delCmemsUrl(
                group.getId(), AccountManager.getInstance().getAccount().getUid(), member.getUid()));
        loaders.initLoader(LOADER_DELETE_MEMBER, args, new MemberInfoLoaderCallbacks(member));
    }

    public final void requestShowActivity() {
        // Flips the flag: 1 becomes 0 and any other value becomes 1. For example,
        // getShowActivity() of 0 sends 1.
        int showActivity = group.getShowActivity() == 1 ? 0 : 1;
        String apiUrl = ApiUrls.showCircleActivityUrl(group.getId(),
                AccountManager.getInstance().getAccount().getUid(), showActivity);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_SHOW_ACTIVITY);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_SHOW_ACTIVITY, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_SHOW_ACTIVITY));
    }

    public final void addSummaryItems(List<GroupMember> data) {
        // The member-list mode has no summary row. Mode 1 is also excluded, so only modes 0 and 9
        // could get one, and the caller already skips mode 9.
        if (GroupProfileFragment.this.from == MODE_MEMBER_LIST) {
            return;
        }
        if (GroupProfileFragment.this.from != 1) {
            // Adds nothing for an empty page, so an empty group shows no summary row. The row is
            // appended right after members.clear(), which makes it the first entry.
            if (!data.isEmpty()) {
                GroupMember topMan = new GroupMember();
                // memberType 2 marks this row as synthetic. The item click listener ignores any
                // entry whose memberType is not 0, so tapping the row does nothing.
                topMan.setMemberType(2);
                // For memberCount 35 the name reads as the member label, then "(35", the people
                // label and ")". A count of -1 or 100001 gives an empty name.
                if (memberCount > MAX_MEMBER_COUNT || memberCount < 0) {
                    topMan.setName("");
                } else {
                    topMan.setName(hostActivity.getString(R.string.pcenter_contents_member)
                            + "(" + memberCount
                            + getString(R.string.topiclist_code_people) + ")");
                }

                // A topic count of zero or less leaves the topic text empty instead of showing
                // "(0)".
                if (group.getTopic_Count() <= 0) {
                    topMan.setTopicCount("");
                } else {
                    topMan.setTopicCount(getString(R.string.topiclist_code_Topics) + "("
                            + group.getTopic_Count() + ")");
                }
                members.add(topMan);
            }
        }
    }

    public final void toggleShowActivity() {
        requestShowActivity();
    }

    public final void openValidateFriend(String toUID, boolean type) {
        ValidateFriendActivity.startByUid(hostActivity, REQUEST_VALIDATE_FRIEND, toUID, type);
    }

    public final void toggleLockAdd() {
        // Same flip rule as the other toggles: a current lockAdd of 1 sends 0, anything else sends
        // 1.
        int showActivity = group.getLockAdd() == 1 ? 0 : 1;
        String bbsid = "";
        // bbsid falls back to "" when the group has none. The same fallback appears in every
        // bbsid-based request below.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.updateCircleLockAddUrl(bbsid, group.getId(), showActivity);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_LOCK_ADD);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_LOCK_ADD, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_LOCK_ADD));
    }

    public void openContactSelector() {
        // Records management action 3 before opening the selector.
        GroupTrackEvents.trackGroupManage(3);
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        // Removing a key from a newly created bundle does nothing. The line only states that no
        // department is preselected.
        args.remove("dept");
        args.putInt(CommonConstants.KEY_FROM_TYPE, CommonConstants.VALUE_FROM_TYPE);
        args.putInt("newTeamDept", 2);// 添加成员
        args.putBoolean("choiceModel", true);

        // selectedList
        args.putParcelableArrayList("selectedItems", new ArrayList<>());
        // 特殊处理缓存对象
        ContactSelectionCache.setPersons(selectedPersons.list_person);

        // selected dept
        args.putParcelableArrayList("selectedDeptItems",
                selectedPersons.getDepartmentList(true));
        // Person-only choice is the inverse of GroupAuthDefaults.allowRemove.
        args.putBoolean("onlyChoicePerson", !GroupAuthDefaults.allowRemove);
        args.putInt("fromNotice", 1);
        args.putInt("fromType", 0);
        args.putInt("fromAddGroupMember", 1);
        args.putParcelable("group", group);
        // Current member puids are passed so the selector knows who is already in the group.
        // toContactList copies only the puid of each entry.
        args.putParcelableArrayList("groupPuidList", toContactList(members));
        // The result returns under REQUEST_ADD_MEMBER, and onActivityResult calls resetList on
        // RESULT_OK.
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, args, REQUEST_ADD_MEMBER);
    }

    public final void updateOptionsButton() {
        // buildOptionList reads groupAuth directly, so this needs groupAuth to be set first.
        List<String> options = buildOptionList();
        if (options.isEmpty()) {
            btnRight.setVisibility(View.GONE);
        } else {
            Drawable drawMenu = getResources().getDrawable(R.drawable.home_menu_left);
            btnRight.setCompoundDrawablesWithIntrinsicBounds(drawMenu, null, null, null);
            btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * 创建底部布局
     */
    public final FooterGroupProfile createFooterProfile() {
        // The footer's reload callback is the entry point to loadMembers for modes 0 and 9. Its
        // quit callback opens the same quit dialog as the options menu.
        FooterGroupProfile profileFooter = new FooterGroupProfile(hostActivity);
        profileFooter.setOptionListener(new FooterGroupProfile.FooterActionListener() {
            @Override
            public void onReload() {
                loadMembers();
            }

            @Override
            public void onQuit() {
                showQuitDialog();
            }
        });
        // Modes 1 and 9 hide the footer's quit view. Mode 1 never adds the footer to the list at
        // all.
        if (from == 1 || from == 9) {
            profileFooter.hideQuitView();
        }
        return profileFooter;
    }

    public final void toggleAttention() {
        // A current attention of 1 sends 0, otherwise 1. The second destroyLoader call repeats the
        // first with no effect.
        int attention = group.getAttention() == 1 ? 0 : 1;
        loaders.destroyLoader(LOADER_TOGGLE_ATTENTION);
        String apiUrl = ApiUrls.attentionCircleUrl(group.getId(),
                AccountManager.getInstance().getAccount().getUid(), attention);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_ATTENTION);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_ATTENTION, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_ATTENTION));
    }

    public final HeaderGroupProfile createHeaderProfile() {
        // Maps each header callback to a fragment action. The switch callbacks ignore isSwitchOn
        // and flip the group's stored field instead, so the value sent always comes from `group`
        // and not from the switch.
        HeaderGroupProfile headerProfile = new HeaderGroupProfile(hostActivity);
        headerProfile.setOnChangedListener(new HeaderGroupProfile.ProfileListener() {

            @Override
            public void onQrCodeVisibleChanged(boolean isSwitchOn) {
                toggleMemberVisible();
            }

            @Override
            public void onShowPicChanged(boolean isSwitchOn) {
                toggleShowPic();
            }

            @Override
            public void onGroupChatSwitchChanged(boolean isSwitchOn) {
                toggleShowGroupChat();
            }

            @Override
            public void onCircleClick() {
                openProfileEditor();
            }

            @Override
            public void onScanHintClick() {
                Intent intent = new Intent(hostActivity, GroupScanInstructionsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCodeClick() {
                showGroupQrcode();
            }

            @Override
            public void onValidateChanged(boolean isSwitchOn) {
                toggleCheck();
            }

            @Override
            public void onGroupDynamicChanged(boolean isSwitchOn) {
                toggleShowActivity();
            }

            @Override
            public void onIntroductClick() {
                openModifyIntroduce();
            }

            @Override
            public void onGroupChatClick() {
                openChatCreator();
            }

            @Override
            public void onAvatarClick() {
                showAvatarOptions();
            }

            @Override
            public void onNotifyClick() {
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                List<Group> groups = new ArrayList<>();
                groups.add(group);
                selPersonInfo.list_group.addAll(groups);
                Intent intent = new Intent(hostActivity, CreateNoticeEditorActivity.class);
                intent.putExtra("selPersonInfo", selPersonInfo);
                intent.putExtra("canChangeReceiver", false);
                intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.VALUE_SOURCE);
                intent.putExtra("tag", "circleId" + group.getId());
                startActivityForResult(intent, REQUEST_NOTICE_EDITOR);
            }

            @Override
            public void onLockAddChanged(boolean isSwitchOn) {
                toggleLockAdd();
            }

            @Override
            public void onRankClick() {
                openRankPage();
            }

            @Override
            public void onAddMemberClick() {
                openContactSelector();
            }

            @Override
            public void onTopicFolderClick() {
                openTopicSetting();
            }

            @Override
            public void onTopicCheckClick() {
                openTopicCheckList();
            }

            @Override
            public void onDeadlineSet(long timestamp) {
                updateTimeLimit(timestamp);
            }

            @Override
            public void onNameClick() {
                Bundle args = new Bundle();
                args.putParcelable("group", group);
                Intent intent = new Intent(hostActivity, GroupNameEditActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }

            @Override
            public void onTagClick() {
                Bundle args = new Bundle();
                FragmentLauncher.startFragment(hostActivity, TopicTagsInfoFragment.class, args);
            }

            @Override
            public void onInstructionsClick() {
                shareGroup();
            }

            @Override
            public void onShareClick() {

            }

            @Override
            public void onExposeChanged(boolean isChecked) {
                toggleIsShow();
            }

            @Override
            public void onAttentionChanged(boolean isChecked) {
                toggleAttention();
            }

            @Override
            public void onInviteCodeSwitchChanged(boolean isSwitchOn) {
                showQrcodeDialog();
            }
        });
        return headerProfile;
    }


    public final void toggleShowGroupChat() {
        int showGroupChat = group.getShowGroupChat() == 1 ? 0 : 1;

        // Needs the account puid. An empty puid shows a toast and returns before the loading
        // overlay is shown or a loader starts.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            CxToast.makeText(hostActivity, R.string.puid_null).show();
            return;
        }

        String apiUrl = ApiUrls.updateCircleExtendUrl(puid, group.getId(), group.getBbsid(), showGroupChat);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_GROUP_CHAT);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_GROUP_CHAT, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_GROUP_CHAT));
    }

    public final void shareGroup() {
        // isAdded guards against starting the forward screen after the fragment has been detached.
        if (isAdded()) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(7);
            sourceData.setGroup(group);
            ForwardAttachmentFactory.startForwardSingle(hostActivity, sourceData);
        }
    }

    public final void openRankPage() {
        GroupTrackEvents.trackGroupManage(1);
        // A blank rank URL makes this a no-op apart from the tracking call.
        String rankUrl = group.getRankUrl();
        if (!StringUtils3.isBlank(rankUrl)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(rankUrl);
            // The URL goes to WebAppViewerActivity with setUseClientTool(0).
            params.setUseClientTool(0);
            Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            hostActivity.startActivity(intent);
        }
    }

    public final void openProfileEditor() {
        GroupTrackEvents.trackGroupManage(2);
        // GroupManageActivity returns under REQUEST_EDIT_PROFILE, and onActivityResult uses
        // "reloadStatus" to choose between a full refresh and a header/footer update.
        Intent intent = new Intent(hostActivity, GroupManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);
    }

    /**
     * 跳转个人页面
     */
    public void openUserProfile(String toUID, String toPuid) {
        // When the profile screen returns, under any result code, the adapter is redrawn so follow
        // state shown in rows can update.
        startActivityForResult(ProfileIntents.createIntentWithUid(getContext(), toPuid, toUID), REQUEST_USER_PROFILE);
    }

    public final void showOptionsMenu() {
        // Builds the menu from the same list updateOptionsButton checks.
        List<String> options = buildOptionList();

        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(hostActivity, options);
        menu.showAtAnchor(btnRight, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String item) {
                menu.dismiss();
                // ListPopupMenu items are matched by their label text, so these statics must hold the same
                // strings that buildOptionList put into the menu.
                if (StringUtils3.isEqual(item, LABEL_DISMISS_GROUP)) {
                    // Goes through showQuitDialog, which dismisses or quits depending on
                    // groupAuth.getDismiss().
                    showQuitDialog();
                } else if (StringUtils3.isEqual(item, LABEL_MANAGE_GROUP)) {
                    Intent intent = new Intent(hostActivity, GroupManageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("group", group);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_EDIT_PROFILE);
                } else if (StringUtils3.isEqual(item, LABEL_ADD_MEMBER)) {
                    // GroupAddMemberActivity reports back under REQUEST_ADD_MEMBER, the same code
                    // as the contact selector, so both reset the list on success.
                    openAddMember();
                }
            }
        });
    }

    public final void quitGroup() {
        // btnRight stays disabled until QuitGroupLoaderCallbacks re-enables it, which blocks a
        // second tap while the request runs.
        loaders.destroyLoader(LOADER_QUIT_GROUP);
        loadingView2.setVisibility(View.VISIBLE);
        btnRight.setEnabled(false);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.quitCircleByIdUrl(AccountManager.getInstance().getAccount().getUid(),
                group.getId(), group.getBbsid()));
        loaders.initLoader(LOADER_QUIT_GROUP, args, new QuitGroupLoaderCallbacks());
    }

    public final void dismissGroup() {
        loaders.destroyLoader(LOADER_DISMISS_GROUP);
        loadingView2.setVisibility(View.VISIBLE);
        btnRight.setEnabled(false);
        Bundle args = new Bundle();
        // Dismissal sends the account puid, while quitting sends the uid together with group id
        // and bbsid.
        args.putString("url",
                ApiUrls.dismissCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        loaders.initLoader(LOADER_DISMISS_GROUP, args, new DismissGroupLoaderCallbacks());
    }

    /**
     * Builds the list in a fixed order: headers, footers, then setAdapter. Header and footer views
     * are added before the adapter is set, which older ListView versions require. The local
     * groupAuth shadows the field and is used only to pick the title.
     */
    public final void initView(View content) {
        contentView = content.findViewById(R.id.viewContainer);

        btnLeft = content.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new ToolbarClickListener());
        titleView = (TextView) content.findViewById(R.id.tvTitle);
        noListTipLayout = (RelativeLayout) content.findViewById(R.id.rl_no_list_tip);
        noDataTip = content.findViewById(R.id.tv_no_data_tip);
        GroupAuth groupAuth = group.getGroupAuth();
        // Title choice: mode 9 and MODE_MEMBER_LIST have fixed titles. Other modes pick one title
        // when addMem is 1 and another when it is not 1 or the group has no GroupAuth.
        if (GroupProfileFragment.this.from == 9) {
            titleView.setText(R.string.pcenter_title_group_topic_groupzr);
        } else if (GroupProfileFragment.this.from == MODE_MEMBER_LIST) {
            pageSize = 20;
            titleView.setText(R.string.grouplist_list_member);
        } else {
            if (groupAuth != null) {
                if (groupAuth.getAddMem() == 1) {
                    titleView.setText(getActivity().getResources().getString(R.string.pcenter_notes_groupinfo));
                } else {
                    titleView.setText(R.string.pcenter_notes_group_topic_groupinfo);
                }
            } else {
                titleView.setText(R.string.pcenter_notes_group_topic_groupinfo);
            }
        }
        // Mode 1 hides the whole title bar, so the back and right buttons are not visible there.
        if (from == 1) {
            View viewTitleBar = content.findViewById(R.id.viewTitleBar);
            viewTitleBar.setVisibility(View.GONE);
        }
        btnRight = content.findViewById(R.id.btnRight);

        // At this point groupAuth is set only in mode 1. Outside that mode the button stays hidden
        // until updateAddButton runs again from updateGroupInfo or the group-info callback.
        updateAddButton();
        listView = (SwipeListView) content.findViewById(R.id.lvGroupProfile);
        topicListFooter = new ViewTopicListFooter(getActivity());
        topicListFooter.updateFooter(false, false);

        // Only mode 0 gets the profile header with switches and editors. Headers stack in
        // insertion order, so the search bar sits below it.
        if (from == 0) {
            headerProfile = createHeaderProfile();
            listView.addHeaderView(headerProfile);
        }
        if (from == 0 || from == 9 || from == MODE_MEMBER_LIST) {
            searchBarView = LayoutInflater.from(hostActivity).inflate(com.gartetor.R.layout.search_bar_normal, null);
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    Intent intent = new Intent(getActivity(), GroupMemberSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("group", group);
                    // From mode 9 the search screen gets fromType 3, the same value that makes
                    // this page filter members and treat taps as owner transfer. The search is
                    // always told from 1.
                    if (from == 9) {
                        bundle.putInt("fromType", 3);//小组选择人
                    }
                    bundle.putInt("from", 1);
                    intent.putExtra("args", bundle);
                    startActivityForResult(intent, REQUEST_MEMBER_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Setting the hint text needs the concrete SearchBar type. It is applied only in
            // MODE_MEMBER_LIST.
            if (searchBarView instanceof SearchBar) {
                if (from == MODE_MEMBER_LIST)
                    ((SearchBar) searchBarView).setSearchText("搜索成员");
            }
            listView.addHeaderView(searchBarView);
        }
        // Mode 9 turns off swiping, so the manager swipe actions cannot be reached while choosing
        // a new owner.
        if (from == 9) {
            listView.setSwipeMode(SwipeListView.MODE_NONE);
        } else {
            listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        loadingView = content.findViewById(R.id.viewLoading);
        loadingView2 = content.findViewById(R.id.viewLoading2);
        reloadView = content.findViewById(R.id.viewReload);

        footerProfile = createFooterProfile();
        // The profile footer is skipped in modes 1 and MODE_MEMBER_LIST, which use topicListFooter
        // with a list-end hint instead.
        if (from != 1 && from != MODE_MEMBER_LIST) {
            listView.addFooterView(footerProfile);
        }
        // The adapter gets the field groupAuth, which is null here outside mode 1 until
        // updateGroupInfo calls setGroupAuth.
        adapter = new GroupMemberAdapter2(hostActivity, members, this.groupAuth);
        adapter.setFollowStatusManager(contactManager);
        adapter.setOptionListener(new MemberActionListener());
        adapter.setGroup(group);
        if (from == MODE_MEMBER_LIST || from == 1) {
            topicListFooter.setPublishHint(hostActivity.getResources().getString(R.string.list_end));
            listView.addFooterView(topicListFooter);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Rapid repeat taps are dropped before any lookup.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // getItemAtPosition accounts for header views, so the position maps to the right
                // member. A header tap can give null, which returns below.
                GroupMember member = (GroupMember) parent.getItemAtPosition(position);
                if (member == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Only real members (memberType 0) react. The summary row (memberType 2) is
                // skipped.
                if (member.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Outside mode 9 and fromType 3 a tap opens the member's profile. In those two
                // cases it asks for confirmation and then transfers group ownership to the tapped
                // member's puid.
                if (from != 9 && fromType != 3) {
                    openUserProfile(member.getUid(), member.getPuid());
                } else {
                    String message = getString(R.string.sure_choose_new_created, member.getName());
                    final CustomerDialog dialog = new CustomerDialog(getActivity());
                    dialog.addMessage(message);
                    dialog.setPositiveButton(getString(R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    transferOwner(group.getBbsid(), member.getPuid());
                                }
                            });
                    dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
                NBSActionInstrumentation.onItemClickExit();
            }

        });
    }

    public final void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    public final void refreshGroupAuth() {
        // Pushes the current group into the footer and, in mode 0, into the header. Header
        // switches then show the server values again, which is how a cancelled qrcode dialog
        // resets its switch.
        footerProfile.initGroupAuth(group, GroupProfileFragment.this.from);
        if (headerProfile != null) {
            headerProfile.setGroup(group, false);
        }
        if (groupAuth != null) {
            // The returned value is not used.
            groupAuth.getShowActivityManage();
        }
    }

    public final void updateFooterState() {
        // Modes MEMBER_LIST and 1 use the topic footer: lastPage 1 calls updateFooter(false,
        // false), otherwise (true, false). Other modes use the profile footer: lastPage 1 shows
        // state 2 for an empty list or state 3 otherwise, and any other lastPage shows state 0.
        if (GroupProfileFragment.this.from == MODE_MEMBER_LIST || GroupProfileFragment.this.from == 1) {
            if (lastPage == 1) {
                topicListFooter.updateFooter(false, false);
            } else {
                topicListFooter.updateFooter(true, false);
            }
        } else {
            if (lastPage == 1) {
                if (members.isEmpty()) {
                    footerProfile.showState(2);
                } else {
                    footerProfile.showState(3);
                }
            } else {
                footerProfile.showState(0);
            }
        }
    }

    public final void loadLabels() {
        // Runs on every onCreateView and replaces the static defaults with resource strings.
        LABEL_DISMISS_GROUP = getString(R.string.topiclist_code_dismissGroup);
        LABEL_MANAGE_GROUP = getString(R.string.topiclist_code_Groupinfo);
        LABEL_ADD_MEMBER = getString(R.string.pcenter_notes_group_new_member);
    }

    /**
     * isLoadingView picks the overlay: true uses loadingView2, which action callbacks already
     * show, and false uses the full loadingView. The same flag reaches updateGroupInfo as isToast.
     * True then merges showActivity into GroupManager instead of reloading the member list.
     */
    public void refreshGroupInfo(boolean isLoadingView) {
        loaders.destroyLoader(LOADER_GROUP_INFO);
        // Hides any earlier retry view and drops its listener, so a pending failure cannot trigger
        // a second reload.
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        if (isLoadingView) {
            loadingView2.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        // The request carries group id, bbsid, the account puid and a fixed 256 as the last
        // argument.
        args.putString("url", ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256));
        loaders.initLoader(LOADER_GROUP_INFO, args, new GroupInfoLoaderCallbacks(isLoadingView));
    }

    /**
     * Page size used in loadMembers' page arithmetic. Every assignment in this class sets it to
     * 20.
     */
    public int pageSize = 20;

    public final void loadMembers() {
        loaders.destroyLoader(LOADER_MEMBER_LIST);
        // The page number is derived from how many entries are already loaded. 0 entries gives
        // page 1. 21 entries (summary row plus 20 members) gives 21/20+1 = 2. 41 entries gives
        // page 3.
        int page = members.size() / pageSize + 1;
        // Page 1 clears both cursors. MemberListLoaderCallbacks then sees blank cursors and treats
        // the result as a first page, clearing the list before adding.
        if (page == 1) {
            lastId = "";
            lastJoinTime = "";
        }
        String apiUrl = "";
        // Mode 1 uses the named-member API, which also carries searchContent. Every other mode
        // uses circleMembers2Url with the same cursors.
        if (from == 1) {
            apiUrl = ApiUrls.circleMembers2NamedUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(),
                    searchContent, lastJoinTime, lastId, page, pageSize);
        } else
            apiUrl = ApiUrls.circleMembers2Url(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(),
                    lastJoinTime, lastId, page, pageSize);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.initLoader(LOADER_MEMBER_LIST, args, new MemberListLoaderCallbacks());
    }

    public final void initFlowerManager() {
        // Created once and kept. When the loader has nothing to fetch, the adapter is redrawn so
        // rows show without flowers.
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(hostActivity, loaders);
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final void setupListeners() {
        // The topic footer's load-more callback fetches the next page through loadMembers.
        topicListFooter.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                loadMembers();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading starts only when scrolling stops with the last item visible, the footer
                // is in state 0 and load-more is enabled. Each condition is needed so the same
                // bottom is not requested twice.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 判断是否滚动到底部
                    if (topicListFooter.getState() == 0
                            && topicListFooter.isLoadMoreEnabled()) {
                        topicListFooter.startLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While load-more is off, the second footer flag is true only when the list has
                // more items than fit on screen.
                if (!topicListFooter.isLoadMoreEnabled()) {
                    if ((totalItemCount > visibleItemCount)) {
                        topicListFooter.updateFooter(false, true);
                    } else {
                        topicListFooter.updateFooter(false, false);
                    }
                }
            }
        });
    }

    /**
     * Clears paging and rows, then asks the footer to reload. Used after members are added or a
     * search reports changes.
     */
    public final void resetList() {
        lastJoinTime = "";
        lastId = "";
        members.clear();
        adapter.notifyDataSetChanged();
        footerProfile.reload();
    }

    /**
     * Turns one member page into list rows. Parsing already happened in the background through
     * loadCompleteListener, so getData() holds a MemberData by the time this runs.
     */
    public class MemberListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public MemberListLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_MEMBER_LIST) {
                DataLoader loader = new DataLoader(hostActivity, args);
                loader.setOnCompleteListener(loadCompleteListener);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed at once so the finished loader is not kept and does not deliver this page
            // again.
            loaders.destroyLoader(LOADER_MEMBER_LIST);
            if (topicListFooter != null) {
                topicListFooter.reset();
            }

            if (result.getStatus() == 1) {
                MemberData<GroupMember> memberData = (MemberData<GroupMember>) result.getData();
                if (memberData == null) {
                    // A missing payload is treated as an empty page, so the code below still
                    // updates cursors and footer state.
                    memberData = new MemberData<>();
                }

                // Blank cursors mean this is the first page: clear old rows first, then let
                // addSummaryItems add the summary row ahead of the new members.
                if (StringUtils3.isBlank(lastId) && StringUtils3.isBlank(lastJoinTime)) {
                    members.clear();
                    if (GroupProfileFragment.this.from != 9) {
                        addSummaryItems(memberData.getList());
                    }
                }
                // Mode 9 and fromType 3 drop members whose manager value is 5 before adding. Other
                // modes add the page as is.
                if (GroupProfileFragment.this.from != 9 && fromType != 3) {
                    members.addAll(memberData.getList());
                } else {
                    List<GroupMember> memberList = new ArrayList<>();
                    List<GroupMember> dataList = memberData.getList();
                    if (dataList != null) {
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).getManager() != 5) {
                                memberList.add(dataList.get(i));
                            }
                        }
                    }
                    members.addAll(memberList);
                }

                // Cursors come from the response and drive the next loadMembers call.
                lastId = memberData.getLastId();
                lastPage = memberData.getLastPage();
                lastJoinTime = memberData.getLastJoinTime();
                // An empty mode 1 list removes the profile footer and shows the empty tip. It
                // returns without notifyAdapterChanged or updateFooterState.
                if (GroupProfileFragment.this.from == 1) {
                    if (members.size() <= 0) {
                        if (GroupProfileFragment.this.footerProfile != null) {
                            listView.removeFooterView(GroupProfileFragment.this.footerProfile);
                        }
                        noListTipLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        noListTipLayout.setVisibility(View.GONE);
                    }
                } else if (GroupProfileFragment.this.from == 9 || fromType == 3) {
                    // An empty list in the owner-transfer modes also removes the search header and
                    // swaps in its own empty-tip text.
                    if (members.size() <= 0) {
                        if (searchBarView != null && listView != null) {
                            listView.removeHeaderView(searchBarView);
                        }
                        if (GroupProfileFragment.this.footerProfile != null) {
                            listView.removeFooterView(GroupProfileFragment.this.footerProfile);
                        }
                        noListTipLayout.setVisibility(View.VISIBLE);
                        noDataTip.setText(getString(R.string.no_share_person_tip));
                        return;
                    } else {
                        noListTipLayout.setVisibility(View.GONE);
                    }
                }
                notifyAdapterChanged();
                updateFooterState();
                // pageSize is set back to 20 after each successful page.
                pageSize = 20;
            } else {
                String errorMsg = result.getMessage();
                CxToast.makeText(hostActivity, errorMsg).show();
                // On failure the profile footer goes back to state 0 even in modes where that
                // footer is not attached.
                footerProfile.showState(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Runs on the loader's background thread before onLoadFinished. It parses only
     * LOADER_MEMBER_LIST results into GroupMember data and leaves other ids untouched.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_MEMBER_LIST) {
                MemberListParser.parseMemberList(context, result, GroupMember.class);
            }
        }
    };

    public final void confirmSetManager(final GroupMember member, final int type) {
        final CustomerDialog dialog = new CustomerDialog(hostActivity);
        // Falls back to the nickname when the member has no name. confirmDeleteMember uses the
        // same fallback.
        String uname = member.getName();
        if (StringUtils3.isEmpty(uname)) {
            uname = member.getNick();
        }
        // The message is built from two resources around the name; type 1 picks the appoint
        // wording and 0 the dismiss wording.
        if (type == 1) {
            dialog.addMessage(getString(R.string.topiclist_code_isSet) + " " + uname + " " + getString(R.string.topiclist_code_asadmin));
        } else if (type == 0) {
            dialog.addMessage(getString(R.string.topiclist_code_isdisSet) + " " + uname + " " + getString(R.string.topiclist_code_notasadmin));
        }
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling also closes the swipe row that opened this dialog.
                listView.closeItem();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The confirm button does not close the dialog itself; it sends the request.
                // ManagerSetLoaderCallbacks later closes the swipe row on success.
                setMemberManager(member, type);
            }
        });

        dialog.show();
    }

    public final void confirmDeleteMember(final GroupMember member) {
        final CustomerDialog dialog = new CustomerDialog(hostActivity);

        String uname = member.getName();
        if (StringUtils3.isEmpty(uname)) {
            uname = member.getNick();
        }
        // String.format inserts the member's display name into the delete prompt resource.
        dialog.addMessage(String.format(getString(R.string.group_info_delte_memeber), uname));

        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.grouplist_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestDeleteMember(member);
            }
        });

        dialog.show();
    }

    public final void showGroupQrcode() {
        // Without a qrcode image the tap does nothing.
        if (StringUtils3.isEmpty(group.getQrcode_img())) {
            return;
        }
        InviteQrCodeDialog qrCodeDialog = new InviteQrCodeDialog(hostActivity);
        qrCodeDialog.setGroup(group);
        // A new dialog is created on each call, so this check only guards that one instance.
        if (!qrCodeDialog.isShowing()) {
            qrCodeDialog.show();
        }
    }

    /**
     * Reached from the footer's quit action and from the dismiss menu entry. Confirming dismisses
     * the group when groupAuth.getDismiss() is 1 and quits it otherwise, including when groupAuth
     * is null.
     */
    public final void showQuitDialog() {
        GroupTrackEvents.trackOpenGroup(2);
        final CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.addMessage(R.string.topiclist_quite);

        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getString(R.string.grouplist_Quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (groupAuth != null && groupAuth.getDismiss() == 1) {
                    dismissGroup();
                } else {
                    quitGroup();
                }
            }
        });
        dialog.show();
    }

    public void setMemberManager(GroupMember member, int type) {
        loaders.destroyLoader(LOADER_SET_MANAGER);
        // Uses the full loadingView with its background alpha set to 12 out of 255. mutate() gives
        // this view its own drawable state, so the alpha change does not reach other views that
        // share the background.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getBackground().mutate().setAlpha(12);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.setManagerUrl(
                group.getId(), AccountManager.getInstance().getAccount().getUid(), member.getUid(), type));
        loaders.initLoader(LOADER_SET_MANAGER, args, new ManagerSetLoaderCallbacks(member, type));
    }

    public final UserFlower findUserFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        // Returns null until initFlowerManager has run.
        return flowerManager.findFlower(puid);
    }


    /**
     * Holds the member and type from the request so the response can be applied to the local list.
     */
    public class ManagerSetLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {
        public GroupMember member;
        public int type;

        public ManagerSetLoaderCallbacks(GroupMember member, int type) {
            this.member = member;
            this.type = type;
        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SET_MANAGER) {
                return new DepDataLoader<>(hostActivity, args, GroupMember.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> result) {
            // The overlay is hidden and the loader destroyed before the result is read, so both
            // happen on failure too.
            loadingView.setVisibility(View.GONE);
            loaders.destroyLoader(LOADER_SET_MANAGER);
            if (result.getResult() == 1) {
                groupChanged = true;
                listView.closeItem();
                // Only the first row with a matching uid is updated. Both the passed member and
                // the list entry are set, because they can be different objects with the same uid.
                for (GroupMember m : members) {
                    if (StringUtils3.isEqual(m.getUid(), member.getUid())) {
                        if (type == 1) {
                            member.setManager(1);
                            m.setManager(1);
                        } else {
                            member.setManager(0);
                            m.setManager(0);
                        }
                        // Re-sorting moves the changed member into its new place: higher manager
                        // values first, then the latest join time.
                        sortMembers();
                        notifyAdapterChanged();
                        break;
                    }
                }
            } else {
                String errorMessage = result.getErrorMsg();
                CxToast.makeText(hostActivity, errorMessage).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {

        }
    }

    public class MemberInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupPlaceholder>> {
        /**
         * Holds the member being deleted so the success path knows which row to remove.
         */
        public GroupMember member;

        public MemberInfoLoaderCallbacks(GroupMember member) {
            this.member = member;
        }

        @Override
        public Loader<TData<GroupPlaceholder>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_MEMBER) {
                return new DepDataLoader<>(hostActivity, args, GroupPlaceholder.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupPlaceholder>> loader, TData<GroupPlaceholder> result) {
            loadingView2.setVisibility(View.GONE);
            loaders.destroyLoader(LOADER_DELETE_MEMBER);
            if (result.getResult() == 1) {
                groupChanged = true;
                listView.closeItem();
                // Removes the row by uid rather than by identity, so a member from another list
                // instance still matches.
                removeMemberFromList(member);
            } else {
                String errorMessage = result.getErrorMsg();
                CxToast.makeText(hostActivity, errorMessage).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupPlaceholder>> loader) {

        }
    }

    public final void removeMemberFromList(GroupMember member) {
        // Removes only the first row whose uid matches, and decrements memberCount only when a row
        // was removed. Footer state is then refreshed for the smaller list.
        Iterator<GroupMember> it = members.iterator();
        while (it.hasNext()) {
            GroupMember m = it.next();
            if (StringUtils3.isEqual(m.getUid(), member.getUid())) {
                it.remove();
                memberCount--;
                break;
            }
        }
        notifyAdapterChanged();
        updateFooterState();
    }

    public class QuitGroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public QuitGroupLoaderCallbacks() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_QUIT_GROUP) {
                return new DepDataLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            // Cleanup comes first: the loader is destroyed, the overlay hidden and btnRight
            // re-enabled before the result is checked.
            loaders.destroyLoader(LOADER_QUIT_GROUP);
            loadingView2.setVisibility(View.GONE);
            btnRight.setEnabled(true);
            if (result.getResult() == 1) {
                // Tells listeners of the two local broadcast actions that membership changed, then
                // drops the group from GroupManager, posts GroupChangedEvent and reloads groups
                // from the server.
                sendSupermarketBroadcast();
                sendMapBroadcast();
                quit = true;
                GroupManager.getInstance(hostActivity).removeGroup(hostActivity, group);
                EventBus.getDefault().post(new GroupChangedEvent(group));
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.REFRESH);
                // Updates the local copy to "not joined" with one fewer member. For example, a
                // mem_count of 10 becomes 9.
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);
                CxToast.makeText(hostActivity, result.getMsg()).show();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The host activity finishes with RESULT_OK and data.isQuit set to true, so its
                // caller can tell a quit from other results.
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String errorMessage = result.getErrorMsg();
                // An empty server message falls back to the quit error resource.
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = hostActivity.getString(R.string.message_quit_group_error);
                }
                CxToast.makeText(hostActivity, errorMessage).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    public class DismissGroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DismissGroupLoaderCallbacks() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DISMISS_GROUP) {
                return new DepDataLoader<>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaders.destroyLoader(LOADER_DISMISS_GROUP);
            loadingView2.setVisibility(View.GONE);
            btnRight.setEnabled(true);
            if (result.getResult() == 1) {
                // Same success path as quitting, except that no GroupChangedEvent is posted here
                // and no server reload of the group list starts.
                sendSupermarketBroadcast();
                sendMapBroadcast();
                quit = true;
                GroupManager.getInstance(hostActivity).removeGroup(hostActivity, group);
                group.setStatus_join(0);
                group.setMem_count(group.getMem_count() - 1);
                CxToast.makeText(hostActivity, result.getMsg()).show();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String errorMessage = result.getErrorMsg();
                // An empty server message falls back to the dismiss error resource.
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = hostActivity.getString(R.string.message_dismiss_group_error);
                }
                CxToast.makeText(hostActivity, errorMessage).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    public final List<String> buildOptionList() {
        // Entries follow groupAuth: add-member when addMem is 1, dismiss when dismiss is 1, in
        // that order. With neither flag set the list is empty.
        List<String> options = new ArrayList<>();
        if (groupAuth.getAddMem() == 1) {
            options.add(LABEL_ADD_MEMBER);
        }
        if (groupAuth.getDismiss() == 1) {
            options.add(LABEL_DISMISS_GROUP);
        }
        return options;
    }

    public final void updateGroupInfo(boolean isToast) {
        // An empty GroupAuth is stored on the group when it has none, so later groupAuth reads in
        // this class find an object.
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
            group.setGroupAuth(groupAuth);
        }

        adapter.setGroupAuth(group.getGroupAuth());

        // memberCount is taken from the current group before refreshGroupAuth pushes the group
        // into header and footer.
        memberCount = group.getMem_count();

        refreshGroupAuth();

        // isToast false reloads the member list through the footer. True leaves the list alone and
        // only merges the new showActivity value into the cached copy held by GroupManager.
        if (!isToast) {
            footerProfile.reload();
        } else {
            GroupManager.getInstance(hostActivity).mergeGroup(hostActivity, group, new GroupManager.GroupMergeCallback() {
                @Override
                public boolean merge(Group before, Group after) {
                    if (before != null) {
                        before.setShowActivity(after.getShowActivity());
                        return true;
                    }
                    return false;
                }
            });
        }
        // Re-run here because groupAuth has only now been set for modes other than 1.
        updateAddButton();
    }

    public final void showQrcodeDialog() {
        // Turning the code on (current value 0) needs no confirmation. Turning it off shows a
        // non-cancelable dialog.
        if (group.getShowQrcode() == 0) {
            toggleShowQrcode();
        } else {
            final CustomerDialog dialog = new CustomerDialog(hostActivity);
            dialog.addMessage(getString(R.string.topiclist_turnoffcode) + "\n" + getString(
                    R.string.topiclist_code_enable) + "\n" + getString(R.string.topiclist_code_noRepler));

            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.comment_closed),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            toggleShowQrcode();
                        }
                    });

            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Cancelling re-applies the unchanged group to header and footer,
                            // which sets the switch back to its earlier state.
                            refreshGroupAuth();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Both broadcasts go through LocalBroadcastManager, so only receivers in this app that listen
     * for these exact action strings get them.
     */
    public final void sendSupermarketBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public final void sendMapBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public final void toggleShowQrcode() {
        // A current showQrcode of 1 sends 0, otherwise 1.
        int showQrcode = group.getShowQrcode() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.buildCircleUpdateUrl(bbsid, group.getId(), showQrcode);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_QRCODE);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_QRCODE, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_QRCODE));
    }

    public final void toggleShowPic() {
        // Needs the account puid like toggleShowGroupChat. A missing puid shows a toast and
        // returns without starting a request.
        int showPic = group.getShowPic() == 1 ? 0 : 1;

        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            CxToast.makeText(hostActivity, R.string.puid_null).show();
            return;
        }

        String apiUrl = ApiUrls.buildCircleExtendUrl(puid, group.getId(), group.getBbsid(), showPic);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_SHOW_PIC);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_SHOW_PIC, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_SHOW_PIC));
    }


    public final void toggleIsShow() {
        // Written the other way round from its siblings: 0 sends 1 and any other value sends 0.
        // For 0 and 1 this matches the others, but a stored 2 sends 0 here where toggleShowQrcode
        // would send 1.
        int showQrcode = group.getIsShow() == 0 ? 1 : 0;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.updateCircleShowUrl(bbsid, group.getId(), showQrcode);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_IS_SHOW);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_IS_SHOW, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_IS_SHOW));
    }

    public final void toggleMemberVisible() {
        // A current memberVisible of 1 sends 0, otherwise 1.
        int memberVisible = group.getMemberVisible() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.buildCircleVisibleUrl(bbsid, group.getId(), memberVisible);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_MEMBER_VISIBLE);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_MEMBER_VISIBLE, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_MEMBER_VISIBLE));
    }

    public final void toggleCheck() {
        // A current isCheck of 1 sends 0, otherwise 1.
        int isCheck = group.getIsCheck() == 1 ? 0 : 1;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.buildCircleCheckUrl(bbsid, group.getId(), isCheck);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_TOGGLE_CHECK);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_TOGGLE_CHECK, args,
                new GroupOperationLoaderCallbacks(LOADER_TOGGLE_CHECK));
    }


    /**
     * Unlike the toggles there is no flip: the timestamp from the header goes into the request as
     * given.
     */
    public final void updateTimeLimit(long timestamp) {
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.buildCircleExpireUrl(bbsid, group.getId(), timestamp);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaders.destroyLoader(LOADER_UPDATE_TIME_LIMIT);
        loadingView2.setVisibility(View.VISIBLE);
        loaders.initLoader(LOADER_UPDATE_TIME_LIMIT, args,
                new GroupOperationLoaderCallbacks(LOADER_UPDATE_TIME_LIMIT));
    }

    public final void showAvatarOptions() {
        // Users with modifyName 1 get the take, pick, preview and cancel popup. Everyone else goes
        // straight to previewAvatar.
        if (groupAuth.getModifyName() == 1) {
            View avatarView = LayoutInflater.from(hostActivity).inflate(R.layout.pw_group_avatar_options, null);
            // Both sizes are MATCH_PARENT, so the popup covers the screen. Tapping the
            // container outside the buttons dismisses it.
            final PopupWindow popupWindow = new PopupWindow(avatarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A transparent background drawable goes with the focusable popup. The full-screen
            // container click closes it when tapped outside the buttons.
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
            avatarView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            // The popup is registered with PopupManager in addition to being shown.
            PopupManager.getInstance().addPopup(popupWindow);

            TextView btnTakePhoto = (TextView) avatarView.findViewById(R.id.btnTakePhoto);
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    requestPhotoCapture();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            TextView btnSelectImage = (TextView) avatarView.findViewById(R.id.btnSelectImage);
            btnSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    pickImage();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            LinearLayout llPreview = (LinearLayout) avatarView.findViewById(R.id.llPreview);
            // The preview row is shown only when the group has a logo. previewAvatar does the same
            // null check.
            if (group.getLogo_img() == null) {
                llPreview.setVisibility(View.GONE);
            } else {
                llPreview.setVisibility(View.VISIBLE);
                TextView btnPreview = (TextView) llPreview.findViewById(R.id.btnPreview);
                btnPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        popupWindow.dismiss();
                        previewAvatar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            TextView btnCancel = (TextView) avatarView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            previewAvatar();
        }
    }

    public final void previewAvatar() {
        // Without a logo there is nothing to show, so this returns. Otherwise the small image URL
        // (litimg) is opened.
        if (group.getLogo_img() == null) {
            return;
        }
        Intent viewAvatar = new Intent(hostActivity, UserAvatarViewerActivity.class);
        Bundle args = new Bundle();
        args.putString("imageUrl", group.getLogo_img().getLitimg());
        viewAvatar.putExtra("args", args);
        startActivity(viewAvatar);
    }

    public final void requestPhotoCapture() {
        // Needs both storage read and camera permission. If either is missing it asks the activity
        // for both with request code 0 and returns without starting the camera.
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(hostActivity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, 0);
        } else {
            String cacheImageDir = ImageCropHelper.getImageCacheDir();
            // The capture file is named by the current time in milliseconds. Its parent directory
            // is created if missing, so the camera app can write there.
            cameraFile = new File(cacheImageDir, System.currentTimeMillis() + ".jpg");
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }
            // FileProvider turns the file into a content Uri. The authority, application id plus
            // ".appFileProvider", must match the provider declared for the app.
            Uri uri = FileProvider.getUriForFile(getContext(), AppInfo2.getApplicationId() + ".appFileProvider", cameraFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("orientation", 0);
            // The photo is written to cameraFile instead of being returned in the result intent.
            // The REQUEST_CAPTURE branch therefore checks the file rather than the data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, REQUEST_CAPTURE);
        }
    }

    public final void pickImage() {
        // The gallery answer comes back under REQUEST_PICK_IMAGE as a content Uri in
        // data.getData().
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_PICK_IMAGE);
    }

    public final String getCacheImageDir() {
        // Crop output goes under the app storage "images" directory, which is created when
        // missing.
        File sd = AppStorage.getInstance().getDirectory2("images");
        if (!sd.exists()) {
            sd.mkdirs();
        }
        return sd.toString();
    }


    /**
     * Crop size limits in pixels. 1024 is the largest square output and 180 the smallest; the
     * gallery branch chooses a size between them.
     */
    public static final int MAX_IMAGE_SIZE = 1024;
    public static final int MIN_IMAGE_SIZE = 180;

    public final void cropImage(String url, int size, int requestCode) {
        String cacheImageDir = getCacheImageDir();
        // A null directory shows the no-storage toast and no crop starts.
        if (cacheImageDir == null) {
            CxToast.makeText(hostActivity, getString(R.string.no_sdcard)).show();
            return;
        }
        cropFile = new File(cacheImageDir, System.currentTimeMillis() + ".jpg");
        // Uses the camera app's crop action with a 1:1 aspect and a size by size output, JPEG
        // format and face detection off.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(Uri.parse(url), "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", size);
        cropIntent.putExtra("outputY", size);
        cropIntent.putExtra("scale", true);
        // return-data false with EXTRA_OUTPUT makes the cropper write to cropFile. The
        // REQUEST_CROP branch reads that file and not the result intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        startActivityForResult(cropIntent, requestCode);
    }

    public final void updateAddButton() {
        // Only MODE_MEMBER_LIST gets an add button. It shows when adding is not limited
        // (limitAddMember not 1) and the user may modify the name or add members. The method never
        // hides the button again.
        if (from == MODE_MEMBER_LIST) {
            if (group != null && group.getLimitAddMember() != 1 && (groupAuth != null && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1))) {
                btnRight.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setOnClickListener(this::onAddButtonClick);
            }
        }
    }

    /**
     * Builds a GroupImage from a logo URL whose query string carries its size. The value of the
     * first parameter sets the width and that of the second the height; both default to 1024.
     * Example: "...?a=300&b=200" reads a width of 300 and a height of 200.
     */
    public final GroupImage parseLogoImage(String logo) {
        if (StringUtils3.isEmpty(logo)) {
            return null;
        }

        GroupImage image = new GroupImage();
        // The substring keeps the "?" itself, so the first key becomes "?a". Only the part after
        // "=" is read, so position decides meaning. A URL without "?" gives [""], so both sizes
        // stay 1024.
        String param = logo.lastIndexOf("?") < 0 ? "" : logo.substring(logo.lastIndexOf("?"));
        String[] params = param.split("&");
        int width = 1024;
        int height = 1024;
        if (params.length > 0) {
            String[] arr0 = params[0].split("=");
            if (arr0 != null && arr0.length > 1) {
                String v = arr0[1];
                if (!StringUtils3.isEmpty(v)) {
                    // A non-numeric value makes parseInt throw NumberFormatException. In the
                    // upload callback that lands in its catch block, which only hides the overlay.
                    width = Integer.parseInt(v);
                }
            }
        }
        if (params.length > 1) {
            String[] arr1 = params[1].split("=");
            if (arr1 != null && arr1.length > 1) {
                String v = arr1[1];
                if (!StringUtils3.isEmpty(v)) {
                    height = Integer.parseInt(v);
                }
            }
        }

        // The same URL and size are used for both the full image and the small image.
        image.setImgUrl(logo);
        image.setWidth(width);
        image.setHeight(height);
        image.setLitimg(logo);
        image.setLitWidth(width);
        image.setLitHeight(height);
        return image;
    }

    public final void uploadGroupLogo() {
        // Expects uploadPath to be set already; the REQUEST_CROP branch sets it just before
        // calling this.
        loaders.destroyLoader(LOADER_UPLOAD_LOGO);
        loadingView2.setVisibility(View.VISIBLE);
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String apiUrl = ApiUrls.uploadCircleLogoUrl(bbsid, group.getId());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);

        // The cropped file is sent under the form key "file". GroupOperationLoaderCallbacks puts
        // the map into the loader args as "filesMap".
        HashMap<String, File> filesMap = new HashMap<String, File>();
        filesMap.put("file", new File(uploadPath));

        loaders.initLoader(LOADER_UPLOAD_LOGO, args, new GroupOperationLoaderCallbacks(LOADER_UPLOAD_LOGO, filesMap));
    }

    /**
     * One callback class serves every toggle, the time limit and the logo upload. loaderId is the
     * one given at request time, and filesMap is set only for the upload.
     */
    public class GroupOperationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public int loaderId;
        public HashMap<String, File> filesMap;

        public GroupOperationLoaderCallbacks(int loaderId) {
            this.loaderId = loaderId;
        }

        public GroupOperationLoaderCallbacks(int loaderId, HashMap<String, File> map) {
            this.loaderId = loaderId;
            this.filesMap = map;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Every toggle id gets a plain DataLoader. An unknown id returns null, so a new toggle
            // must be added to this list too.
            if (id == LOADER_TOGGLE_QRCODE ||
                    id == LOADER_TOGGLE_MEMBER_VISIBLE ||
                    id == LOADER_TOGGLE_CHECK ||
                    id == LOADER_UPDATE_TIME_LIMIT ||
                    id == LOADER_TOGGLE_SHOW_ACTIVITY ||
                    id == LOADER_TOGGLE_ATTENTION ||
                    id == LOADER_TOGGLE_LOCK_ADD ||
                    id == LOADER_TOGGLE_IS_SHOW ||
                    id == LOADER_TOGGLE_SHOW_PIC ||
                    id == LOADER_TOGGLE_GROUP_CHAT) {
                return new DataLoader(hostActivity, args);
            } else if (id == LOADER_UPLOAD_LOGO) {
                // Only the upload adds the file map to the loader arguments.
                args.putSerializable("filesMap", filesMap);
                return new DataLoader(hostActivity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroys by the stored loaderId, which for a single request is the same id as
            // loader.getId().
            loaders.destroyLoader(loaderId);
            // The raw JSON is read directly: result 1 means success with "msg", and anything else
            // shows "errorMsg". An empty body shows the loader's own message.
            if (!StringUtils3.isEmpty(result.getRawData())) {
                try {
                    JSONObject json = new JSONObject(result.getRawData());
                    if (json.optInt("result") == 1) {
                        String msg = json.optString("msg");
                        CxToast.makeText(hostActivity, msg).show();
                        // Changing the show-activity flag also refreshes the group list held by
                        // GroupManager.
                        if (loader.getId() == LOADER_TOGGLE_SHOW_ACTIVITY) {
                            if (group.getAttention() == 1) {
                                GroupManager.getInstance(hostActivity).refresh(hostActivity);
                            } else {
                                GroupManager.getInstance(hostActivity).refresh(hostActivity);
                            }
                        }
                        // For toggles the overlay stays up and refreshGroupInfo(true) reloads the
                        // group. Its callback hides the overlay and, through updateGroupInfo with
                        // isToast true, updates header and footer without reloading members.
                        if (loaderId != LOADER_UPLOAD_LOGO) {
                            refreshGroupInfo(true);
                        } else {
                            loadingView2.setVisibility(View.GONE);
                            JSONObject data = json.optJSONObject("data");
                            // getString throws when "logo" is missing. A missing "data" object
                            // fails on the line above. The catch below handles both.
                            String logo = data.getString("logo");
                            GroupImage image = parseLogoImage(logo);
                            if (image != null) {
                                group.setLogo_img(image);
                                // The new logo is also merged into GroupManager's cached group, so
                                // other screens using that cache see it.
                                GroupManager.getInstance(hostActivity).mergeGroup(hostActivity, group, new GroupManager.GroupMergeCallback() {
                                    @Override
                                    public boolean merge(Group before, Group after) {
                                        if (before != null) {
                                            before.setLogo_img(after.getLogo_img());
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    } else {
                        String errorMessage = json.optString("errorMsg");
                        CxToast.makeText(hostActivity, errorMessage).show();
                        loadingView2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parse or data error is printed and the overlay hidden. No toast is shown
                    // in this case.
                    e.printStackTrace();
                    loadingView2.setVisibility(View.GONE);
                }

            } else {
                String errorMessage = result.getMessage();
                CxToast.makeText(hostActivity, errorMessage).show();
                loadingView2.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code gets its own branch. Most need RESULT_OK and a "data" bundle extra,
        // but the camera and crop branches check for their output file or a non-null intent
        // instead.
        if (requestCode == REQUEST_EDIT_NAME) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group result = bundle.getParcelable("group");
                    if (result != null) {
                        groupChanged = true;
                        // Only the name is merged into the cached group in GroupManager. The local
                        // group then copies name, introduce and logo from the result.
                        GroupManager.getInstance(hostActivity).mergeGroup(hostActivity, result, new GroupManager.GroupMergeCallback() {
                            @Override
                            public boolean merge(Group before, Group after) {
                                if (before != null) {
                                    before.setName(after.getName());
                                    return true;
                                }
                                return false;
                            }
                        });
                        group.setName(result.getName());
                        group.setIntroduce(result.getIntroduce());
                        group.setLogo_img(result.getLogo_img());
                    }
                }
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_EDIT_PROFILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    // reloadStatus true refreshes from the server with the light overlay. False
                    // keeps the returned group and only re-applies it to header and footer.
                    boolean reloadStatus = bundle.getBoolean("reloadStatus");
                    Group result = bundle.getParcelable("group");
                    if (result != null) {
                        group = result;
                    }
                    if (reloadStatus) {
                        refreshGroupInfo(true);
                    } else {
                        refreshGroupAuth();
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                refreshGroupInfo(false);
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                resetList();
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // The result code is not checked. A file that exists is treated as a finished capture
            // and cropped at the 1024 maximum.
            if (cameraFile != null && cameraFile.exists()) {
                Uri uri = Uri.fromFile(cameraFile);
                cropImage(uri.toString(), MAX_IMAGE_SIZE, REQUEST_CROP);
            }
        } else if (requestCode == REQUEST_CROP) {
            // The crop result is read from cropFile; the intent is only checked for null.
            if (data == null) {
                return;
            }
            String imagePath;
            Uri imageUri = Uri.fromFile(cropFile);
            if (imageUri != null) {
                String url = imageUri.toString();
                if (url.startsWith("content://")) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    ContentResolver cr = hostActivity.getContentResolver();
                    Cursor cursor = cr.query(Uri.parse(url), filePathColumn, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                            cursor.moveToFirst();
                            imagePath = cursor.getString(columnIndex);
                        } else {
                            imagePath = url;
                        }
                        cursor.close();
                    } else {
                        imagePath = url;
                    }
                } else if (url.startsWith("file://")) {
                    imagePath = url.substring(7);
                } else {
                    imagePath = url;
                }

                // A blank path shows the upload error toast and nothing is sent.
                if (imagePath == null || imagePath.trim().equals("")) {
                    CxToast.makeText(hostActivity, hostActivity.getString(R.string.message_upload_group_photo_error)).show();
                    return;
                }

                uploadPath = imagePath;
                File uploadFile = new File(uploadPath);
                uploadGroupLogo();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (data == null) {
                return;
            }
            Uri fromFile = data.getData();
            if (fromFile == null) {
                return;
            }
            final String uri = fromFile.toString();
            // The picked image is loaded with memory and disk caching off, only to measure it
            // before cropping.
            DisplayImageOptions2 options = new DisplayImageOptions2.Builder().setCacheInMemory(false).setCacheOnDisk(false).build();
            imageLoader.loadImage(uri, options, new ImageLoadingListener2() {
                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        int w = loadedImage.getWidth();
                        int h = loadedImage.getHeight();
                        // Both sides of 1024 or more give 1024. Otherwise the shorter side is
                        // used, but never below 180. For example, 800×600 gives 600, 150×2000
                        // gives 180 and 1200×1100 gives 1024.
                        int size = MAX_IMAGE_SIZE;
                        if (w < MAX_IMAGE_SIZE || h < MAX_IMAGE_SIZE) {
                            int minSize = w > h ? h : w;
                            if (minSize < MIN_IMAGE_SIZE) {
                                size = MIN_IMAGE_SIZE;
                            } else {
                                size = minSize;
                            }
                        }
                        // The measured bitmap is recycled here because the crop works from the Uri
                        // and not from this bitmap.
                        loadedImage.recycle();
                        cropImage(imageUri, size, REQUEST_CROP);
                    }
                }
            });
        } else if (requestCode == REQUEST_MEMBER_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    // A search that changed members resets and reloads the list. Otherwise only
                    // the rows are redrawn.
                    if (bundle.getBoolean("dataChanged")) {
                        resetList();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_CHAT_CREATE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle data1 = data.getBundleExtra("data");
                if (data1 == null) {
                    return;
                }
                // An empty chat id leaves the group unchanged.
                String groupChatId = data1.getString("groupChatId");
                if (StringUtils3.isEmpty(groupChatId)) {
                    return;
                }
                group.setGroupChatId(groupChatId);
            }
        } else if (requestCode == REQUEST_EDIT_INTRODUCE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group result = bundle.getParcelable("group");
                    if (result != null) {
                        // Only introduce is merged into GroupManager's cached group and copied
                        // into the local one.
                        GroupManager.getInstance(hostActivity).mergeGroup(hostActivity, result, new GroupManager.GroupMergeCallback() {
                            @Override
                            public boolean merge(Group before, Group after) {
                                if (before != null) {
                                    before.setIntroduce(after.getIntroduce());
                                    return true;
                                }
                                return false;
                            }
                        });
                        group.setIntroduce(result.getIntroduce());
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                // After a notice is sent the host finishes with dataChanged true and the current
                // group.
                Intent intent = new Intent();
                Bundle args = new Bundle();
                args.putBoolean("dataChanged", true);
                args.putParcelable("group", group);
                intent.putExtra("data", args);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_USER_PROFILE) {
            // Redrawn after any return from a profile page, whatever the result code.
            notifyAdapterChanged();
        }
    }

    public final ArrayList<ContactPersonInfo> toContactList(List<GroupMember> data) {
        // Only the puid is copied into each ContactPersonInfo. Order and size follow `data`.
        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
        for (GroupMember m : data) {
            ContactPersonInfo p = new ContactPersonInfo();
            p.setPuid(m.getPuid());

            persons.add(p);
        }
        return persons;
    }

    /**
     * 打开添加群成员界面
     */
    public final void openAddMember() {
        // Opens the member adder with from 2 and the group under "groupInfo". Its result shares
        // REQUEST_ADD_MEMBER with the contact selector.
        Intent intent = new Intent(hostActivity, GroupAddMemberActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 2);
        args.putParcelable("groupInfo", group);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }


    public final void openModifyIntroduce() {
        // The editor's result comes back under REQUEST_EDIT_INTRODUCE.
        Intent intent = new Intent(hostActivity, GroupModifyIntroduceActivey.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_INTRODUCE);
    }

    public final void openChatCreator() {
        // The group is the only entry in the selection. chatCreateFrom 1 is passed to the creator,
        // and a returned groupChatId is stored on the group.
        SelPersonInfo info = new SelPersonInfo();
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        info.list_group.addAll(groups);
        Intent intent = new Intent(hostActivity, CreateChatOrAddMemberActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("selPersonInfo", info);
        args.putInt("chatCreateFrom", 1);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_CHAT_CREATE);
    }

    public final void openTopicSetting() {
        // Started without a result, so this page does not refresh when topic settings change.
        Intent intent = new Intent(hostActivity, GroupTopicSettingActivity.class);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    public final void openTopicCheckList() {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        TopicCheckListActivity.launch(hostActivity, args);
    }

    /**
     * Read by the host to pass back the group as edited on this page.
     */
    public Group getCurrentGroup() {
        return group;
    }

    public boolean isGroupChanged() {
        return groupChanged;
    }

    public final List<String> getMemberPuids() {
        // One puid per entry in `members`, in list order.
        List<String> list = new ArrayList<>();
        for (GroupMember member : members) {
            list.add(member.getPuid());
        }
        return list;
    }

    /**
     * Uses the group's bbsid and the chosen member's puid. Success finishes the host with
     * RESULT_OK.
     */
    public void transferOwner(String bbsid, String newCreaterPuid) {
        loaders.destroyLoader(LOADER_TRANSFER_OWNER);
        loadingView2.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.setCreaterUrl(bbsid, newCreaterPuid));
        loaders.initLoader(LOADER_TRANSFER_OWNER, args, new TransferOwnerLoaderCallbacks());
    }

    public class TransferOwnerLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {

        public TransferOwnerLoaderCallbacks() {
        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TRANSFER_OWNER) {
                return new DepDataLoader<>(hostActivity, args, GroupMember.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> result) {
            loaders.destroyLoader(LOADER_TRANSFER_OWNER);
            loadingView2.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                CxToast.makeText(hostActivity, result.getMsg()).show();
                // A TopicFolder with id 0 is sent to TopicFolderManager before the page closes.
                TopicFolder folder = new TopicFolder();
                folder.setId(0);
                TopicFolderManager.getInstance().notifyFolderChanged(folder);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                String errorMessage = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    // An empty server message falls back to the fixed failure text.
                    errorMessage = "小组信息获取失败";
                }
                CxToast.makeText(hostActivity, errorMessage).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {
        }
    }

    public final void openNoticeEditor() {
        SelPersonInfo info = new SelPersonInfo();
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        info.list_group.addAll(groups);
        // Same receiver setup as the header's notify entry. The tag is "circleId" followed by the
        // group id.
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", info);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.VALUE_SOURCE);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_NOTICE_EDITOR);
    }

    @Subscribe
    public void notifyReload(GroupReloadEvent event) {
        // Events can arrive while the fragment is not added, when views and resources are not
        // available, so those are ignored.
        if (!isAdded()) {
            return;
        }
        // Clears paging and rows first. The group refresh that follows ends in
        // updateGroupInfo(false), which reloads the members through the footer.
        pageSize = 20;
        lastJoinTime = "";
        lastId = "";
        members.clear();
        adapter.notifyDataSetChanged();
        refreshGroupInfo(false);
    }

    public class GroupInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Group>> {

        /**
         * Passed on to updateGroupInfo as isToast on success, and reused by the retry listener on
         * failure.
         */
        public boolean refreshSelf;

        public GroupInfoLoaderCallbacks(boolean refreshSelf) {
            this.refreshSelf = refreshSelf;
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_GROUP_INFO) {
                return new DepDataLoader<>(hostActivity, args, Group.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> result) {
            // Both overlays are hidden because the request may have shown either one.
            loadingView.setVisibility(View.GONE);
            loadingView2.setVisibility(View.GONE);
            loaders.destroyLoader(LOADER_GROUP_INFO);
            if (result.getResult() == 1) {
                // The server copy replaces the local group.
                group = result.getData();
                updateGroupInfo(refreshSelf);
            } else {
                // On failure a retry view appears, and its click repeats the request with the same
                // flag.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        refreshGroupInfo(refreshSelf);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String errorMessage = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "小组信息获取失败";
                }
                CxToast.makeText(hostActivity, errorMessage).show();
            }
            // Runs on success and failure, so the add button matches whatever groupAuth is
            // current.
            updateAddButton();
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }
    }

    public final void sortMembers() {
        Comparator<GroupMember> mComparator = new Comparator<GroupMember>() {
            @Override
            public int compare(GroupMember lhs, GroupMember rhs) {
                // Equal or identical entries compare as 0, and null entries sort after non-null
                // ones.
                if (Objects.equals(lhs, rhs)) {
                    return 0;
                }

                if (lhs == null && rhs != null) {
                    return 1;
                }

                if (lhs != null && rhs == null) {
                    return -1;
                }

                // Higher manager values come first, and within the same value later join times
                // come first. For (1, t100), (0, t300), (0, t200) the order is exactly that.
                int cmp = Integer.compare(rhs.getManager(), lhs.getManager());
                if (cmp == 0) {
                    return Long.compare(rhs.getJoinTime(), lhs.getJoinTime());
                }
                return cmp;
            }
        };

        Collections.sort(members, mComparator);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility to the NBS session before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // contactManager is detached before the fragment goes away. The EventBus unregister pairs
        // with the register in onCreateView.
        if (contactManager != null) {
            contactManager.onDetach();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
