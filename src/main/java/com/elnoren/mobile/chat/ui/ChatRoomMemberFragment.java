/*
 * Shows the members of one chat room that match a search keyword. onAttach reads the chatRoomId,
 * type and courseInfo arguments and builds the helpers. onCreateView then runs initView,
 * initAdapter and reloadDisplayMembers in that order, because initView binds the views that
 * initAdapter configures. onQueryChanged searches local contacts on backgroundExecutor and keeps
 * those whose uid is in the room's member list or is its owner, storing them in allMembers.
 * reloadDisplayMembers then copies allMembers into displayMembers, which the adapter renders,
 * sorts them and switches between the empty view and the footer tip.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactPersonDao;
import app.mooc.score.FlowerManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ChatRoomMemberFragment extends BaseSearchFragment implements View.OnClickListener {

    public static final int REQUEST_CODE_MEMBER_DETAIL = 45052;

    /**
     * Request code with which openSearch starts SearchImGroupMemberActivity.
     */
    public static final int REQUEST_CODE_SEARCH_MEMBER = 43777;
    public static final int REQUEST_CODE_SELECT_NEW = 43778;
    /**
     * Request code handed to ValidateFriendActivity.startByUid by validateFriend.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65287;

    /**
     * Static, so every instance of this fragment submits its keyword searches to the same
     * ThreadPools executor.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public Activity activity;
    public LoaderManager loaderManager;
    public String chatRoomId;
    /**
     * The list instance the adapter is built on in initAdapter. reloadDisplayMembers clears and
     * refills it in place and then notifies the adapter, so replacing it with a new list would
     * leave the adapter showing the old one.
     */
    public ArrayList<ContactPersonInfo> displayMembers = new ArrayList<>();
    /**
     * Result of the latest keyword search that still matched the current keyword when it finished;
     * reloadDisplayMembers copies it into displayMembers.
     */
    public ArrayList<ContactPersonInfo> allMembers = new ArrayList<>();

    public AttentionManager contactManager;
    /**
     * Member whose add-friend or open-chat action was last tapped in the adapter.
     */
    public ContactPersonInfo selectedMember;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public SwipeListView listView;
    public GroupMemberAdapter2 adapter ;
    public EMChatRoom chatRoom;
    public int fragmentType;
    public View titleBarView;
    public View loadingView;
    public TextView emptyView;
    public ContactPersonDao chatContactManager;
    /**
     * Replaced by an empty list in onAttach. While it is null or empty, reloadDisplayMembers hands
     * displayMembers to onMembersLoaded.
     */
    public List<UserFlower> flowers = null;
    public FlowerManager2 dataLoader;//贡献值数据加载
    public ChatCourseInfo courseInfo;
    public NBSTraceUnit traceUnit;

    public final void onMembersLoaded(final List<ContactPersonInfo> personInfos) {
    }

    /**
     * Asks for confirmation before removal, naming the member between two string resources by name
     * or, when the name is empty, by nick. Only the positive button calls doDeleteMember; the
     * negative one just dismisses.
     */
    public final void showDeleteDialog(final ContactPersonInfo member) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String name = member.getName();
        if (StringUtils3.isEmpty(name)) {
            name = member.getNick();
        }
        dialog.addMessage(getString(R.string.message_chat_delete_member_tag1) + name
                + getString(R.string.message_chat_delete_member_tag2));
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDeleteMember(member);
            }
        });
        dialog.show();
    }

    /**
     * Same confirmation pattern as showDeleteDialog, but the positive button calls
     * doSelectNewMember. initAdapter opens it on item taps when fragmentType is TYPE_SELECT_NEW.
     */
    public final void showSelectNewDialog(final ContactPersonInfo member) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String name = member.getName();
        if (StringUtils3.isEmpty(name)) {
            name = member.getNick();
        }
        dialog.addMessage(getString(R.string.message_chatinfo_select_new_tag1) + name
                + getString(R.string.message_chatinfo_select_new_tag2));
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doSelectNewMember(member);
            }
        });
        dialog.show();
    }

    /**
     * 对群成员排序：成员类型为4的在前，其次按管理身份，再按成员类型降序
     */
    public final void sortMembers(ArrayList<ContactPersonInfo> list_member) {
        if (null == list_member) {
            return;
        }

        // Example: A has memberType 0 and manager 5, B has memberType 4, and C has memberType 2
        // and manager 0. B goes first by the type 4 rule, and A beats C by the manager 5 rule,
        // giving B, A, C. Collections.sort is stable, so members the comparator calls equal keep
        // their previous order.
        Collections.sort(list_member,
                new Comparator<ContactPersonInfo>() {
                    @Override
                    public int compare(ContactPersonInfo lhs,
                                       ContactPersonInfo rhs) {
                        if (lhs.getMemberType() == 4 && rhs.getMemberType() != 4) {
                            return -1;
                        } else if (rhs.getMemberType() == 4 && lhs.getMemberType() != 4) {
                            return 1;
                        } else if (lhs.getManager() == 5 && rhs.getManager() != 5) {
                            return -1;
                        } else if (rhs.getManager() == 5 && lhs.getManager() != 5) {
                            return 1;
                        }

                        if (lhs.getMemberType() != rhs.getMemberType()) {
                            // Higher memberType goes first: lhs of type 2 against rhs of type 0
                            // returns 0 - 2 = -2, placing the type 2 member ahead.
                            return rhs.getMemberType() - lhs.getMemberType();
                        } else {
                            return 0;
                        }
                    }
                });

    }

    /**
     * With a blank keyword the method returns before touching the list, so the results shown last
     * stay on screen. displayMembers is refilled only when chatRoom is set, so a missing room
     * leads to the empty view.
     */
    public final void reloadDisplayMembers(boolean reLoadMemberFromWeb) {
        if (StringUtils3.isBlank(keyword)) {

            return;
        }
        displayMembers.clear();
        if (chatRoom != null) {
            displayMembers.addAll(allMembers);
            if (flowers == null || flowers.isEmpty()) {
                onMembersLoaded(displayMembers);
            }
        }
        sortMembers(displayMembers);
        adapter.notifyDataSetChanged();
        if (displayMembers.isEmpty()) {
            listView.hideFooterTip();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // The footer tip update is posted on the list with a 50 ms delay instead of running
            // directly, and passes null text, unlike the list_end text set in initAdapter.
            listView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, null);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50);
        }
    }

    @Override
    public void onQueryChanged(final String newKeyword) {
        // The superclass receives the keyword held before this call. The new value is stored right
        // after, and both the background work and the callback compare against it to drop stale
        // searches.
        super.onQueryChanged(keyword);
        keyword = newKeyword;

        // The loading view is shown only before any result has arrived; later searches keep the
        // previous list visible while they run.
        if (allMembers.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        JobFactory.createSimpleJob()
                .submit(new BackgroundWork<List<ContactPersonInfo>>() {
                    @Override
                    public List<ContactPersonInfo> doInBackground() {
                        // 检测是否当前 keyword 是不是已经被修改了。
                        if (!StringUtils3.isEqual(newKeyword, keyword)) {
                            // Returning null tells onComplete to leave the lists unchanged.
                            return null;
                        }
                        List<ContactPersonInfo> results = new ArrayList<>();
                        List<ContactPersonInfo> friends = ContactPersonDao.getInstance(getContext()).searchPersons(newKeyword);
                        if (friends != null && !friends.isEmpty()) {
                            // The owner is appended so that an owner who is also a contact
                            // matches. Each matched uid is removed from the list, so a uid found
                            // twice among the contacts is added once: members [u1, u2, owner] and
                            // contacts [u2, u2, u5] give [u2].
                            List<String> list = chatRoom.getMemberList();
                            list.add(chatRoom.getOwner());
                            int index;
                            for (ContactPersonInfo info : friends) {
                                index = list.indexOf(info.getUid());
                                if (index > -1) {
                                    results.add(info);
                                    list.remove(index);
                                }
                            }
                        }
                        return results;
                    }
                }, backgroundExecutor)
                .enqueue(new TaskCallback<List<ContactPersonInfo>>() {
                    @Override
                    public void onComplete(List<ContactPersonInfo> result) {
                        // When ImageLoader2.isActivityDestroyed reports the context as destroyed,
                        // the result is dropped without touching any view.
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        // The keyword is checked again because it can change between the
                        // background run and this callback. An empty result list still replaces
                        // allMembers.
                        if (result != null && StringUtils3.isEqual(newKeyword, keyword)) {
                            loadingView.setVisibility(View.GONE);
                            allMembers.clear();
                            allMembers.addAll(result);
                            reloadDisplayMembers(false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure only the loading view is hidden; allMembers and the displayed
                        // list stay as they were.
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the profile intent for the uid. When the arguments hold a clazzData parcel, it is
     * forwarded with KEY_FROM set to FROM_GROUP_MEMBER. This reads the clazzData key, not the
     * courseInfo key that fills the field of the same name.
     */
    public void openUserProfile(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid);
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null){
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_GROUP_MEMBER);
            intent.putExtra("clazzData",courseInfo);
        }
        activity.startActivity(intent);
    }

    /**
     * findme is inverted before it is passed on: onAddFriend passes true, so the validate screen
     * gets false, and onOpenChat passes false, so it gets true.
     */
    public final void validateFriend(String fid, boolean findme) {
        //跳转到验证界面
        ValidateFriendActivity.startByUid(activity, REQUEST_CODE_VALIDATE_FRIEND, fid, !findme);
    }

    /**
     * Must run after onAttach, since it sets a callback on the dataLoader created there, and
     * before initAdapter, which configures the views bound here. The adapter null check in the
     * score callback covers updates that arrive before initAdapter has built the adapter.
     */
    public final void initView(View view) {
        titleBarView = view.findViewById(R.id.viewTitleBar);
        titleView = view.findViewById(R.id.tvTitle);
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.gartetor.R.drawable.icon_group_add), null, null, null);
        rightButton.setVisibility(View.GONE);
        listView = view.findViewById(R.id.lvGroupMember);
        listView.setFooterDividersEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.hideFooterTip();
        SearchBar searchBar = (SearchBar) LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBar.setSearchText(R.string.elnoren_finding);
        loadingView = view.findViewById(R.id.viewLoading);
        emptyView = view.findViewById(R.id.noDataTip);
        emptyView.setText(com.gartetor.R.string.common_no_search_result);
        // 有监听时隐藏标题栏，且不添加搜索框
        if (hasListener) {
            titleBarView.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // onClick opens the member search when the clicked view's id is R.id.searchBar.
        searchBar.setOnClickListener(this);
        dataLoader.setCallback(new FlowerManager2.FlowerCallback() {
            @Override
            public void onScoreUpdated() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 加载聊天室并初始化成员列表
     */
    public final void initAdapter() {
        // With an empty chatRoomId, or a room the chat client does not return, a toast is shown
        // and the host activity finishes, so nothing below runs.
        if (!TextUtils.isEmpty(chatRoomId)) {
            chatRoom = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId);
        }
        if (chatRoom == null) {
            CxToast.makeText(activity,"").show();
            activity.finish();
            return;
        }

        if (fragmentType == CommonConstants.TYPE_SELECT_NEW) {
            titleView.setText(R.string.message_chatinfo_select_new);
        } else {
            titleView.setText("");
        }
        leftButton.setVisibility(View.VISIBLE);
        final GroupAuth auth = new GroupAuth();
        if (fragmentType != CommonConstants.TYPE_COURSE_MEMBER) {
            chatRoom.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
        }
        // Course member lists get the adapter variant that also takes dataLoader and courseInfo,
        // with flowers set afterwards. Every other type passes flowers to the constructor and
        // shows the right button.
        if (fragmentType != CommonConstants.TYPE_COURSE_MEMBER) {
            adapter = new GroupMemberAdapter2(activity, displayMembers, auth, flowers);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            adapter = new GroupMemberAdapter2(activity, displayMembers, auth, dataLoader, courseInfo);
            adapter.setUserFlowers(flowers);
        }
        adapter.setFollowStatusManager(contactManager);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                ContactPersonInfo member = (ContactPersonInfo) parent.getItemAtPosition(position);
                // Taps are ignored when the item is null or its memberType is anything but 0, so
                // only members of type 0 react.
                if (member == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (member.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                //重置搜索内容
                clearSelection();
                // 跳转到个人资料
                if (fragmentType == CommonConstants.TYPE_SELECT_NEW) {
                    showSelectNewDialog(member);
                } else {
                    openUserProfile(member.getUid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        adapter.setListener(new GroupMemberAdapter2.GroupMemberListener() {
            @Override
            public void onRemoveMember(ContactPersonInfo member) {
                // The swiped row is closed before the null check, so it closes even when no member
                // is given. Removal itself waits for the confirmation dialog.
                listView.closeItem();
                if (member == null) {
                    return;
                }
                showDeleteDialog(member);
            }

            @Override
            public void onAddFriend(ContactPersonInfo member) {
                selectedMember = member;
                validateFriend(member.getUid(), true);
            }

            @Override
            public void onOpenChat(ContactPersonInfo member) {
                selectedMember = member;
                validateFriend(member.getUid(), false);
            }

            @Override
            public void onDismissTeacher(ContactPersonInfo member) {
            }

            @Override
            public void onMute(ContactPersonInfo member) {
            }

            @Override
            public void onUnmute(ContactPersonInfo member) {
            }

            @Override
            public void onAppointTeacher(ContactPersonInfo member) {
            }
        });

        listView.setAdapter(adapter);
        // Sets the footer to the list_end text; reloadDisplayMembers later hides it when the
        // result is empty.
        listView.updateFooterTip(true, activity.getResources().getString(R.string.list_end));
        if (chatRoom != null) {
            List<String> list = new ArrayList<>(chatRoom.getMemberList());
            list.add(0, chatRoom.getOwner());
            reloadDisplayMembers(false);
        }
    }

    /**
     * open member search
     */
    public final void openSearch() {
        // Forwards this fragment's arguments unchanged, so the search screen gets the same
        // chatRoomId, type and course data.
        Intent searchIntent = new Intent(activity, SearchImGroupMemberActivity.class);
        searchIntent.putExtras(getArguments());
        startActivityForResult(searchIntent, REQUEST_CODE_SEARCH_MEMBER);
    }

    /**
     * Expected arguments are chatRoomId, an int under CommonConstants.KEY_TYPE, and optionally the
     * courseInfo and clazzData parcels. Without arguments, onAttach finishes the host activity.
     */
    public static ChatRoomMemberFragment newInstance(Bundle args) {
        ChatRoomMemberFragment f = new ChatRoomMemberFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttach(Activity activity) {
        // The helpers are created before the argument check, so contactManager is set for
        // onDestroy even when the arguments are missing.
        super.onAttach(activity);
        this.activity = activity;
        contactManager = new AttentionManager(this.activity);
        loaderManager = getLoaderManager();
        chatContactManager = ContactPersonDao.getInstance(activity);
        dataLoader = new FlowerManager2(this.activity, loaderManager);
        flowers = new ArrayList<>();
        Bundle params = getArguments();
        // Missing arguments finish the host activity and leave chatRoomId null. If onCreateView
        // still runs, initAdapter then takes its finish path too.
        if (params == null) {
            getActivity().finish();
            return;
        }
        chatRoomId = params.getString("chatRoomId");
        fragmentType = params.getInt(CommonConstants.KEY_TYPE);
        courseInfo = params.getParcelable("courseInfo");
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The left button calls onBackPressed and then finishes the host activity in every case.
        if (view == leftButton) {
            onBackPressed();
            activity.finish();
        } else if (view.getId() == R.id.searchBar) {
            openSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomMemberFragment", container);
        View v = inflater.inflate(R.layout.fragment_im_group_member, container, false);
        // Order matters: views are bound first, then the room and adapter are set up, then the
        // list is refreshed. The NBS calls around these steps only trace the view creation.
        initView(v);
        initAdapter();
        reloadDisplayMembers(true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomMemberFragment");
        return v;
    }

    @Override
    public void onDestroy() {
        // contactManager is detached before the superclass teardown.
        contactManager.onDetach();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomMemberFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomMemberFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomMemberFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void doDeleteMember(ContactPersonInfo member) {
    }

    public final void doSelectNewMember(ContactPersonInfo member) {
    }

}
