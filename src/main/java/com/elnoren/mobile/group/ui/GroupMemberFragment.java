/*
 * Shows a group's members in a swipeable, paged list and lets the user remove members, appoint or
 * dismiss admins, add members, search, or pick one member to return. onAttach reads the group and
 * display mode from the arguments; onCreateView then wires the views, builds the adapter over the
 * shared members list and requests the first page. Each network action runs through its own loader
 * id; its callback destroys the loader, updates allMembers and calls rebuildMemberList, which
 * sorts a copy into members and refreshes the adapter. Deletions and admin changes, including
 * those reported back by the search screen, build up in deletedMembers and setAdminMembers and are
 * returned to the caller on back press in manage and group-list modes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupPlaceholder;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class GroupMemberFragment extends DefaultFragment implements View.OnClickListener {

    /**
     * Loader ids, one per request type. Each is destroyed before reuse because
     * LoaderManager.initLoader hands back an existing loader with the same id instead of starting
     * a new request with the new url.
     */
    public static final int MEMBER_LIST_LOADER = 0xaffd;
    public static final int DELETE_MEMBER_LOADER = 0xaffc;
    /**
     * Members asked for per page; loadMembers divides the loaded non-admin count by this to choose
     * the next page number.
     */
    public static final int PAGE_SIZE = 40;

    /**
     * Display modes, read from the "intent_from" argument. When that argument is absent the mode
     * stays 0, and tapping a member returns it as the activity result instead of opening a
     * profile.
     */
    public static final int SEARCH_MODE = 0xabfe;
    public static final int MANAGE_MODE = 0xabfc;
    public static final int MEMBER_COUNT_MODE = 0xabfb;
    public static final int GROUP_LIST_MODE = 0xabfa;

    /**
     * Request codes for startActivityForResult, each matched to its own branch in
     * onActivityResult.
     */
    public static final int SEARCH_REQUEST = 0xab01;
    public static final int ADD_MEMBER_REQUEST = 0xab02;
    public static final int VALIDATE_FRIEND_REQUEST = 0xff07;

    public static final int SET_ADMIN_LOADER = 0xaffe;
    /**
     * Mark values passed to confirmSetAdmin, setAdmin and the server url; SetAdminCallback sets
     * the member's manager value to 1 for an add and to 0 otherwise.
     */
    public static final int SET_ADMIN_ADD = 1;
    public static final int SET_ADMIN_REMOVE = 0;

    /**
     * Topic-count values given to the header entry in group-list mode: the first when the group's
     * auth allows adding members, the second when it does not.
     */
    public static final String ADD_MEMBER_TOPIC = "addMember";
    public static final String HIDE_MEMBER_TOPIC = "hideMember";

    public NBSTraceUnit traceUnit;

    public View titleBarView;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public View loadingView;
    public View reloadView;
    public TextView noDataView;
    public SwipeListView memberListView;

    public Activity activity;
    public Group group;

    public LoaderManager loaderManager;

    /**
     * Paging state from the last successful list response; onLoadFinished offers another page only
     * while pageCount is greater than currentPage.
     */
    public int currentPage = 0;
    public int pageCount;
    /**
     * Total count reported by the server; the header entry shows this plus the number of admins
     * from the latest sort.
     */
    public int allCount = 0;
    public String searchContent;
    public int mode = 0;

    public GroupMemberAdapter memberAdapter;

    /**
     * allMembers holds every distinct member loaded so far, in load order and without the header
     * entry. members is the list the adapter shows, refilled in place by rebuildMemberList, so it
     * must stay the same instance that setupListView gave the adapter.
     */
    public List<GroupMember> allMembers;
    public List<GroupMember> members;
    /**
     * Member whose admin change is in progress; SetAdminCallback reads it when the server answers,
     * so it is set before confirmSetAdmin is called.
     */
    public GroupMember selectedMember;
    public FlowerManager flowerManager;

    /**
     * Changes handed back to the caller in onChildBackPressed; both lists are created in
     * setupListView and stay null before it runs.
     */
    public ArrayList<GroupMember> deletedMembers = null;
    public ArrayList<GroupMember> setAdminMembers = null;

    public List<UserFlower> userFlowers = null;

    public boolean loaded = false;
    public int loadedPage;
    /**
     * Number of managers plus the creator found in the most recent sort; loadMembers subtracts it
     * from the loaded count when it works out the page number.
     */
    public int adminCount = 0;

    public static GroupMemberFragment newInstance(Bundle bundle) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The chat flag goes straight through to the validation screen, whose result comes back under
     * VALIDATE_FRIEND_REQUEST.
     */
    public final void startValidateFriend(String uid, boolean chat) {
        ValidateFriendActivity.startByUid(activity, VALIDATE_FRIEND_REQUEST, uid, chat);
    }

    /**
     * Joins the members' puids with commas and no trailing comma, so puids a, b and c give
     * "a,b,c"; a null or empty list gives an empty string.
     */
    public final String joinPuids(List<GroupMember> datas) {
        String puids = "";
        if (datas != null && !datas.isEmpty()) {
            int len = datas.size();
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    puids += datas.get(i).getPuid();
                } else {
                    puids += datas.get(i).getPuid() + ",";
                }
            }

        }
        return puids;
    }

    /**
     * Shows the loading overlay with the delete text and asks the server to remove the member,
     * acting as the signed-in account. The callback keeps the member so that it can update the
     * lists once the result arrives.
     */
    public final void deleteMemberFromGroup(GroupMember groupMember) {
        // Destroyed first so that initLoader starts a fresh request with this member's url rather
        // than reusing the previous delete loader.
        loaderManager.destroyLoader(DELETE_MEMBER_LOADER);
        TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.group_member_del);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.deleteMemberUrl(group.getId(),
                AccountManager.getInstance().getAccount().getUid(),
                groupMember.getUid()));
        loaderManager.initLoader(DELETE_MEMBER_LOADER, bundle, new DeleteMemberCallback(groupMember));
    }

    /**
     * Opens the search screen for this group, and its result comes back under SEARCH_REQUEST. Only
     * manage, member-count and group-list modes pass SEARCH_MODE as its mode; in the other modes
     * no mode is put into the bundle.
     */
    public final void openSearchMember() {
        Intent intent = new Intent(activity, SearchGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        if (mode == MANAGE_MODE || mode == MEMBER_COUNT_MODE || mode == GROUP_LIST_MODE) {
            bundle.putInt("intent_from", SEARCH_MODE);
        }
        intent.putExtra("args", bundle);
        startActivityForResult(intent, SEARCH_REQUEST);
    }

    /**
     * Needs initView to have run first, and must run before loadMembers, because it creates the
     * lists that loadMembers clears and the adapter that rebuildMemberList notifies. In any mode
     * other than member-count and group-list, the title shows the group's member count.
     */
    public final void setupListView() {
        if (mode == MEMBER_COUNT_MODE) {
            titleView.setText(activity.getString(R.string.pcenter_contents_member));
        } else if (mode == GROUP_LIST_MODE) {
            titleView.setText(getString(R.string.grouplist_list_member));
        } else {
            titleView.setText(group.getMem_count() + "");
        }
        leftButton.setVisibility(View.VISIBLE);
        members = new ArrayList<GroupMember>();
        allMembers = new ArrayList<>();
        deletedMembers = new ArrayList<>();
        setAdminMembers = new ArrayList<>();
        userFlowers = new ArrayList<>();
        memberAdapter = new GroupMemberAdapter(activity, members, group.getGroupAuth(), userFlowers);

        // The add button shows only in manage mode when the group's auth has addMem set to 1. With
        // null auth, the button stays hidden as initView left it.
        if (group.getGroupAuth() != null) {
            if (group.getGroupAuth().getAddMem() == 1 && mode == MANAGE_MODE) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The search bar added as a header in initView has no item behind it, so tapping
                // it gives null here.
                GroupMember groupMember = (GroupMember) parent.getItemAtPosition(position);
                if (groupMember == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Only plain members (type 0) react to a tap; the header entry that sortMembers
                // builds has type 2 and is skipped.
                if (groupMember.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (mode == 0) { // opened with no intent_from by the admins page to pick one (SetGroupAdminFragment reads "addMember")
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("addMember", groupMember));
                    activity.finish();
                } else {
                    openUserSpace(groupMember.getUid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        memberAdapter.setListener(new GroupMemberAdapter.OnMemberActionListener() {
            @Override
            public void onAddMemberClick() {
                openAddMemberPage();
            }

            @Override
            public void onDismissManager(GroupMember member) {
                // Closes the swiped-open row before the confirmation dialog appears; the same is
                // done before a removal.
                memberListView.closeItem();
                selectedMember = member;
                confirmSetAdmin(member, SET_ADMIN_REMOVE);
            }

            @Override
            public void onAddFriend(GroupMember member) {
                startValidateFriend(member.getUid(), false);
            }

            @Override
            public void onRemoveMember(GroupMember groupMember) {
                memberListView.closeItem();
                if (groupMember == null) {
                    return;
                }
                confirmDeleteMember(groupMember);
            }

            @Override
            public void onOpenChat(GroupMember member) {
                startValidateFriend(member.getUid(), true);
            }

            @Override
            public void onAppointManager(GroupMember member) {
                memberListView.closeItem();
                selectedMember = member;
                confirmSetAdmin(member, SET_ADMIN_ADD);
            }
        });
        memberListView.setAdapter(memberAdapter);
        memberListView.hideFooterTip();
    }

    /**
     * Reorders the list in place. For example, managers A(1), C(5) and B(1) with common member D
     * become C, A, B, D: the swap moves C to the front and A into C's old place, so managers other
     * than the creator are not kept in their original order. Sets adminCount and, outside search
     * mode, adds a header entry at index 0.
     */
    public final void sortMembers(List<GroupMember> members) {
        // Managers (1) and the creator (5) come before common members, the creator first
        List<GroupMember> memberAdmins = new ArrayList<>();
        List<GroupMember> memberCommons = new ArrayList<>();
        for (GroupMember item : members) {
            if (item.getManager() == 1 || item.getManager() == 5) {
                memberAdmins.add(item);
            } else {
                memberCommons.add(item);
            }
        }
        for (int i = 0; i < memberAdmins.size(); i++) {
            if (memberAdmins.get(i).getManager() == 5) {
                if (i != 0) {
                    Collections.swap(memberAdmins, 0, i);
                }
                break;
            }
        }
        members.clear();
        if (!memberAdmins.isEmpty()) {
            members.addAll(memberAdmins);
        }
        if (!memberCommons.isEmpty()) {
            members.addAll(memberCommons);
        }
        adminCount = memberAdmins.size();
        if (mode != SEARCH_MODE) {
            // Header entry showing the member count and topic info
            GroupMember topicCountEntry = new GroupMember();
            topicCountEntry.setMemberType(2);
            // For example, an allCount of 50 with 3 admins shows 53.
            int memCount = allCount + memberAdmins.size();
            topicCountEntry.setName(activity.getString(R.string.pcenter_contents_member) + "" + memCount +
                    getString(R.string.topiclist_code_people) + "");
            if (mode == GROUP_LIST_MODE) {
                if (group.getGroupAuth() != null) {
                    if (group.getGroupAuth().getAddMem() == 1) {
                        topicCountEntry.setTopicCount(ADD_MEMBER_TOPIC);
                    } else {
                        topicCountEntry.setTopicCount(HIDE_MEMBER_TOPIC);
                    }
                } else {
                    topicCountEntry.setTopicCount("");
                }
            } else {
                // A negative topic count leaves the header's topic text empty.
                if (group.getTopic_Count() < 0) {
                    topicCountEntry.setTopicCount("");
                } else {
                    topicCountEntry.setTopicCount(getString(R.string.topiclist_code_Topics) + "" +
                            group.getTopic_Count() + "");
                }
            }
            // Added last at index 0, so the header comes before the creator.
            members.add(0, topicCountEntry);
        }

    }

    public final void onMembersReady(List<GroupMember> learnMembers) {

    }

    /**
     * Requests the next page, or page 1 again when isClearList empties allMembers first. For
     * example, with 83 members loaded and 3 admins, (83 - 3) / 40 + 1 gives page 3. The clamp
     * matters after a clear: adminCount still holds the old sort's value, and the clamp keeps the
     * page at 1 instead of going to zero or below.
     */
    public final void loadMembers(boolean isClearList) {
        loaderManager.destroyLoader(MEMBER_LIST_LOADER);
        TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.loading_data_please_wait);
        int loadPageNo;
        if (isClearList) {
            allMembers.clear();
        }
        // The page number is based on the loaded members minus the admins
        int size = allMembers.size();
        if (size - adminCount < 0) {
            size = 0;
        } else {
            size = size - adminCount;
        }
        loadPageNo = size / PAGE_SIZE + 1;
        String url;
        // Search mode sends the search text as an extra query; the other modes list every member.
        if (mode == SEARCH_MODE) {
            url = ApiUrls.circleMembersNamedUrl(group.getId(),
                    group.getBbsid(), AccountManager.getInstance().getAccount().getUid(), searchContent,
                    1, loadPageNo, PAGE_SIZE);

        } else {
            url = ApiUrls.circleMembersUrl(group.getId(),
                    group.getBbsid(), AccountManager.getInstance().getAccount().getUid(), 1,
                    loadPageNo, PAGE_SIZE);

        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The full-screen overlay shows only for the first page; later pages rely on the list's
        // own load-more footer.
        if (loadPageNo == 1) {
            loadingView.setVisibility(View.VISIBLE); // loading
            reloadView.setVisibility(View.GONE);
        }
        loaderManager.initLoader(MEMBER_LIST_LOADER, bundle, new MemberListCallback());
    }

    /**
     * Sorts a copy, so allMembers keeps its load order and never receives the header entry. The
     * result is then copied into the same members list the adapter holds.
     */
    public final void rebuildMemberList() {
        List<GroupMember> newMembers = new ArrayList<>();
        newMembers.addAll(allMembers);
        sortMembers(newMembers);     //sorted

        members.clear();
        members.addAll(newMembers); //sorted members to members
        newMembers.clear();

        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Despite its name, puid receives the member's uid from confirmSetAdmin. The mark chooses the
     * loading text, goes into the url, and is passed to SetAdminCallback so that the result can be
     * applied.
     */
    public void setAdmin(String puid, int mark) {
        loaderManager.destroyLoader(SET_ADMIN_LOADER);
        if (mark == SET_ADMIN_ADD) {
            TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
            tvLoading.setText(R.string.set_admin_add);
        } else {
            TextView tvloading = (TextView) loadingView.findViewById(R.id.tvLoading);
            tvloading.setText(R.string.set_admin_del);
        }
        loadingView.setVisibility(View.VISIBLE); // loading
        Bundle bundle = new Bundle();
        String url = ApiUrls.setManagerUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(),
                puid, mark);
        bundle.putString("url", url);
        loaderManager.initLoader(SET_ADMIN_LOADER, bundle, new SetAdminCallback(mark));
    }

    /**
     * Removes from newMembers every entry whose uid is already in allMembers, then appends what is
     * left, so overlapping pages add no duplicates. It changes the caller's list:
     * MemberListCallback then sees a page made only of duplicates as empty and stops offering more
     * pages.
     */
    public final void mergeMembers(List<GroupMember> newMembers) {
        for (GroupMember item : allMembers) {
            String uid = item.getUid();
            for (int i = 0; i < newMembers.size(); i++) {
                if (StringUtils3.isEqual(uid, newMembers.get(i).getUid())) {
                    newMembers.remove(i);
                }
            }
        }
        if (!newMembers.isEmpty()) {
            allMembers.addAll(newMembers);
        }
    }

    /**
     * Names the member, falling back to the nick when the name is empty. Confirming starts the
     * server delete, and cancelling only closes the dialog.
     */
    public final void confirmDeleteMember(final GroupMember groupMember) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String name = groupMember.getName();
        if (StringUtils3.isEmpty(name)) {
            name = groupMember.getNick();
        }
        dialog.addMessage("" + name + "从小组中删除吗(>﹏<)");
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteMemberFromGroup(groupMember);
            }
        });
        dialog.show();
    }

    /**
     * Builds the question for the given mark; any mark other than add or remove leaves the dialog
     * with no message. Confirming sends the member's uid to setAdmin.
     */
    public final void confirmSetAdmin(final GroupMember member, final int mark) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String name = member.getName();
        if (StringUtils3.isEmpty(name)) {
            name = member.getNick();
        }
        if (mark == SET_ADMIN_ADD) {
            dialog.addMessage(getString(R.string.topiclist_code_isSet) + " " + name +
                    " " + getString(R.string.topiclist_code_asadmin));
        } else if (mark == SET_ADMIN_REMOVE) {
            dialog.addMessage(getString(R.string.topiclist_code_isdisSet) + " " + name + " " +
                    getString(R.string.topiclist_code_notasadmin));
        }
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setAdmin(member.getUid(), mark);
            }
        });
        dialog.show();
    }

    /**
     * Opens the add-member screen with this group. Its result under ADD_MEMBER_REQUEST replaces
     * the group and reloads the list from page 1.
     */
    public final void openAddMemberPage() {
        Intent intent = new Intent(activity, GroupAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putParcelable("groupInfo", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, ADD_MEMBER_REQUEST);
    }

    /**
     * Opens the member's profile as a normal activity start, so no result comes back here.
     */
    public void openUserSpace(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, "" + uid);
        getContext().startActivity(intent);
    }

    /**
     * Sets the activity result only in manage and group-list modes, passing the current member
     * count and the collected change lists. The left button calls this before finish, because the
     * result has to be set before the activity closes.
     */
    @Override
    public void onChildBackPressed() {
        if (mode == MANAGE_MODE || mode == GROUP_LIST_MODE) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("member_count", group.getMem_count());
            bundle.putSerializable("delMembers", deletedMembers);
            bundle.putSerializable("setAdminMembers", setAdminMembers);
            data.putExtra("args", bundle);
            activity.setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Finds the views and hides the add button until setupListView decides whether to show it.
     * Outside search mode, the search bar becomes the list header; in search mode, the title bar
     * is hidden instead. Load-more and the reload view both call loadMembers(false), which
     * continues from the current member count.
     */
    public final void initView(View contentView) {
        titleBarView = contentView.findViewById(R.id.viewTitleBar);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        rightButton = (Button) contentView.findViewById(R.id.btnRight);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                com.gartetor.R.drawable.icon_group_add), null, null, null);
        rightButton.setVisibility(View.GONE);

        memberListView = (SwipeListView) contentView.findViewById(R.id.lvGroupMember);
        memberListView.setFooterDividersEnabled(false);
        memberListView.setSwipeMode(SwipeListView.MODE_RIGHT);

        // Inflated with no parent and only used as a list header, which is why onClick recognises
        // it by id.
        SearchBar searchBar = (SearchBar) LayoutInflater.from(activity).inflate(
                com.gartetor.R.layout.search_bar_normal, null);
        searchBar.setSearchText(R.string.elnoren_finding);

        loadingView = contentView.findViewById(R.id.viewLoading);
        reloadView = contentView.findViewById(R.id.viewReload);
        noDataView = (TextView) contentView.findViewById(R.id.noDataTip);

        memberListView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadMembers(false);
            }
        });
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadMembers(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (mode == SEARCH_MODE) {
            titleBarView.setVisibility(View.GONE);
        } else {
            memberListView.addHeaderView(searchBar);
        }
        // All three buttons go through onClick, which tells them apart by reference or by id.
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
    }

    /**
     * A search result tagged SEARCH_MODE is merged into this screen's state; any other successful
     * search result is passed on as this activity's result and the activity finishes. An
     * add-member result is used whatever its result code, as long as it carries a group.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                int reuqCode = data.getIntExtra("request_result_code", 0);
                boolean isMembersChanged = false;
                if (reuqCode == SEARCH_MODE) {
                    Bundle bundle = data.getBundleExtra("args");
                    ArrayList<GroupMember> delMembers = (ArrayList<GroupMember>) bundle
                            .getSerializable("delMembers");
                    ArrayList<GroupMember> adminMembers = (ArrayList<GroupMember>) bundle
                            .getSerializable("setAdminMembers");
                    if (delMembers != null && !delMembers.isEmpty()) {
                        isMembersChanged = true;
                        // Each deleted member found in allMembers is removed and the group count
                        // goes down by one. The break right after the remove stops the for-each
                        // from going on over a list that has just changed.
                        deletedMembers.addAll(delMembers);
                        for (GroupMember serachMember : delMembers) {
                            for (GroupMember member : allMembers) {
                                if (StringUtils3.isEqual(serachMember.getUid(), member.getUid())) {
                                    allMembers.remove(member);
                                    group.setMem_count(group.getMem_count() - 1);
                                    break;
                                }
                            }
                        }
                    }

                    if (adminMembers != null && !adminMembers.isEmpty()) {
                        isMembersChanged = true;

                        // Copies each admin change onto the matching allMembers entries.
                        // setAdminMembers is updated in place when it already holds that uid, and
                        // otherwise gets the member appended.
                        for (GroupMember serachAdminMember : adminMembers) {
                            /** 修改allMember list */
                            for (GroupMember member : allMembers) {
                                if (StringUtils3.isEqual(serachAdminMember.getUid(), member.getUid())) {
                                    member.setManager(serachAdminMember.getManager());
                                }
                            }

                            /** 已在setAdminMembers中则更新管理员状态,否则添加 */
                            boolean isExist = false;
                            for (int i = 0; i < setAdminMembers.size(); i++) {
                                if (StringUtils3.isEqual(serachAdminMember.getUid(),
                                        setAdminMembers.get(i).getUid())) {
                                    isExist = true;
                                    setAdminMembers.get(i).setManager(serachAdminMember.getManager());
                                    break;
                                }
                            }
                            if (!isExist) {
                                setAdminMembers.add(serachAdminMember);
                            }
                        }
                    }
                    // Rebuilds only when the search screen reported a deletion or an admin change.
                    if (isMembersChanged) {
                        rebuildMemberList();
                    }
                } else {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        } else if (requestCode == ADD_MEMBER_REQUEST) {
            if (data == null) {
                return;
            }
            // Without a group in the returned bundle, a toast is shown and the list is left as it
            // is.
            Bundle bundle = data.getBundleExtra("args");
            Group mGroup = null;
            if (bundle != null) {
                mGroup = bundle.getParcelable("groupInfo");
            }
            if (mGroup == null) {
                CxToast.makeText(activity, "").show();
                return;
            }
            // The returned group replaces the current one, and the list reloads from page 1 with
            // allMembers cleared.
            group = mGroup;
            loadMembers(true);
        } else if (requestCode == VALIDATE_FRIEND_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Redraws the rows after a successful friend validation.
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the activity and loader manager for later use. Without arguments, group stays null and
     * mode stays 0. The search text is read only in search mode.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        flowerManager = FlowerManager.getInstance();
        if (getArguments() == null) {
            return;
        }
        group = (Group) getArguments().getParcelable("groupInfo");
        mode = getArguments().getInt("intent_from");
        if (mode == SEARCH_MODE) {
            searchContent = getArguments().getString("searchContent");
        }
    }

    /**
     * The left button sets the result before finishing. The search bar is matched by id because
     * initView keeps it only in a local variable.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            onChildBackPressed();
            activity.finish();
        } else if (v.getId() == R.id.searchBar) {
            openSearchMember();
        } else if (v == rightButton) {
            openAddMemberPage();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs initView, setupListView and loadMembers in that order, because each step needs the
     * views or lists that the one before it created. The surrounding calls are instrumentation
     * hooks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMemberFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_group_member, container, false);
        initView(contentView);
        setupListView();
        loadMembers(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMemberFragment");
        return contentView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMemberFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMemberFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMemberFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Applies the result of an admin change; setType holds the mark that was sent.
     */
    public class SetAdminCallback implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {
        public int setType;

        public SetAdminCallback(int setType) {
            this.setType = setType;
        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == SET_ADMIN_LOADER) {
                return new DepDataLoader<GroupMember>(activity, args, GroupMember.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> data) {
            // The loader is destroyed once its result arrives, so a later setAdmin starts a new
            // request.
            loaderManager.destroyLoader(SET_ADMIN_LOADER);
            loadingView.setVisibility(View.GONE);
            memberListView.closeItem();
            // Result 1 takes the success branch: each allMembers entry matching selectedMember's
            // uid gets manager 1 or 0. The list is re-sorted so the member moves into or out of
            // the admin block, and selectedMember is recorded once for the caller.
            if (data.getResult() == 1) {
                for (GroupMember member : allMembers) {
                    if (StringUtils3.isEqual(selectedMember.getUid(), member.getUid())) {
                        if (setType == SET_ADMIN_ADD) {
                            member.setManager(1);
                        } else {
                            member.setManager(0);
                        }
                    }
                }
                rebuildMemberList();

                if (!setAdminMembers.contains(selectedMember)) {
                    setAdminMembers.add(selectedMember);
                }

                CxToast.makeText(activity, data.getMsg()).show();
            } else {
                String err = data.getErrorMsg();
                if (StringUtils3.isEmpty(err)) {
                    err = "小组信息获取失败";
                }
                CxToast.makeText(activity, err).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {

        }
    }

    /**
     * Handles each page: on success it stores the paging counts, merges the page into allMembers
     * and rebuilds the shown list. On failure it shows the server's error, or a default one.
     */
    public class MemberListCallback implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {

        @Override
        public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == MEMBER_LIST_LOADER) {
                return new DataListLoader<GroupMember>(activity, args, GroupMember.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> data) {
            loaderManager.destroyLoader(MEMBER_LIST_LOADER);
            memberListView.hideFooterTip();
            if (data.getResult() == 1) {
                currentPage = data.getData().getPage();
                pageCount = data.getData().getPageCount();
                allCount = data.getData().getAllCount();
                // In member-count mode the title is updated with the server's total.
                if (mode == MEMBER_COUNT_MODE) {
                    titleView.setText(activity.getString(R.string.pcenter_contents_member) + "(" + data.getData().getAllCount() + "");
                }
                List<GroupMember> learnMembers = data.getData().getList();
                mergeMembers(learnMembers);
                rebuildMemberList();

                onMembersReady(learnMembers);

                // Outside search mode, sortMembers always adds the header entry, so members is
                // empty after a rebuild, and the no-data view shows, only in search mode.
                if (members.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    if (mode == SEARCH_MODE) {
                        noDataView.setText("没有搜索到成员");
                    }
                }

                /** 检索到结果或者没有结果 */
                if (learnMembers.isEmpty()) {
                    memberListView.setHasMoreData(false);
                    memberListView.setHasMoreData(false);
                } else {
                    // For example, after page 2 of 3 another page is offered; after page 3 of 3 it
                    // is not.
                    if (pageCount > currentPage) {
                        memberListView.setHasMoreData(true);
                    } else {
                        memberListView.setHasMoreData(false);
                        memberListView.setHasMoreData(false);
                    }
                }
            } else {
                // The reload view appears only when nothing is listed; otherwise the rows already
                // shown stay in place.
                if (members.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                String err = data.getErrorMsg();
                if (StringUtils3.isEmpty(err)) {
                    err = activity.getString(com.gartetor.R.string.exception_data_get_error);
                }
                CxToast.makeText(activity, err).show();
            }
            // The overlay is hidden on both success and failure.
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {

        }
    }

    /**
     * Applies a delete result for the member it was created with.
     */
    public class DeleteMemberCallback implements LoaderManager.LoaderCallbacks<TData<GroupPlaceholder>> {

        public GroupMember groupMember;

        public DeleteMemberCallback(GroupMember groupMember) {
            this.groupMember = groupMember;
        }

        @Override
        public Loader<TData<GroupPlaceholder>> onCreateLoader(int id, Bundle args) {
            if (id == DELETE_MEMBER_LOADER) {
                return new DepDataLoader<GroupPlaceholder>(activity, args, GroupPlaceholder.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupPlaceholder>> loader, TData<GroupPlaceholder> data) {
            loaderManager.destroyLoader(DELETE_MEMBER_LOADER);
            loadingView.setVisibility(View.GONE);
            // On success, the first allMembers entry with a matching uid is removed, and the
            // count, rebuild and toast happen only when allMembers was not empty. The member is
            // always recorded in deletedMembers and dropped from setAdminMembers, so the caller
            // does not receive an admin change for a removed member.
            if (data.getResult() == 1) {
                if (allMembers != null && !allMembers.isEmpty()) {
                    for (GroupMember serach : allMembers) {
                        if (StringUtils3.isEqual(groupMember.getUid(), serach.getUid())) {
                            allMembers.remove(serach);
                            break;
                        }
                    }
                    group.setMem_count(group.getMem_count() - 1);
                    rebuildMemberList();
                    CxToast.makeText(activity, data.getMsg()).show();
                }
                deletedMembers.add(groupMember);
                if (setAdminMembers.contains(groupMember)) {
                    setAdminMembers.remove(groupMember);
                }
            } else {
                String err = data.getErrorMsg();
                if (StringUtils3.isEmpty(err)) {
                    err = "";
                }
                CxToast.makeText(activity, err).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupPlaceholder>> loader) {

        }
    }
}
