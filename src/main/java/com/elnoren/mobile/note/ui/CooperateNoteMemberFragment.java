/*
 * Shows the members of a cooperative note in a swipeable list, either as a full screen with a
 * toolbar or, when a search listener is attached, as a keyword search panel. onCreate builds the
 * view model, onCreateView inflates the list layout and a separate search bar, and
 * onActivityCreated reads arguments, wires views and listeners, then starts the first load; setup
 * relies on the view model and on widgets found earlier, so this order matters. The adapter is
 * given the view model's member list, and two LiveData observers redraw the title count, list and
 * empty states after each load or list change. The note creator can add members through a contact
 * picker and remove others through a swipe menu. A successful change sets a flag that
 * setResultIfChanged turns into RESULT_OK for the host activity.
 */
package com.elnoren.mobile.note.ui;

import chat.listener2.SearchPresenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.mobile.note.viewmodel.CooperateNoteMemberViewModel;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddPersonGroupMemberActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

import selection.ContactSelectionCache;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import chat.listener2.SearchResultListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CooperateNoteMemberFragment extends BaseSearchFragment implements BackPressHandler, View.OnClickListener, SearchPresenter {
    /**
     * Request codes for activities started from here. Only REQUEST_CODE_ADD_MEMBER is matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_CONTACT = 0xff02;
    public static final int REQUEST_CODE_PERSON_HOME = 0xff05;
    public static final int REQUEST_CODE_ADD_MEMBER = 0x03EC;//选人界面请求码
    public static final String FLAG_ADD_GROUP_MEMBER = "addGroupMember";//添加组成员flag
    public View loadingView;
    public SwipeRecyclerView memberRecyclerView;
    public CooperateNoteMemberListAdapter adapter;
    public View noListTipView;
    public TextView tvNoDataTip;
    public View searchBarLayout;
    public SearchBar searchBar;
    public View searchContainer;
    public View reloadView;
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public AppCompatTextView titleView;
    public Handler handler = new Handler();
    public CooperateNoteMemberViewModel viewModel;
    public OffsetLinearLayoutManager layoutManager;
    public SmartRefreshLayout refreshLayout;
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    /**
     * Set to true after any successful add or remove. setResultIfChanged reads it to report
     * RESULT_OK to the host activity.
     */
    public boolean membersChanged = false;


    /**
     * The arguments should carry the creator id under "createrPuid" along with the note id.
     * initArguments copies them into the view model once the activity is created.
     */
    public static CooperateNoteMemberFragment newInstance(Bundle args) {
        CooperateNoteMemberFragment fragment = new CooperateNoteMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onViewReady() {

    }

    /**
     * Looks up the toolbar parts and list views in the inflated layout. searchBar must already be
     * set, as onCreateView does, because the search container is found inside the search bar
     * rather than inside view.
     */
    public final void initView(View view) {
        searchContainer = searchBar.findViewById(R.id.container);

        toolbar = view.findViewById(R.id.toolbar);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        titleView = toolbar.getTitleView();
        titleView.setText("");
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction2 = toolbar.getRightAction2();
        reloadView = view.findViewById(R.id.viewReload);
        loadingView = view.findViewById(R.id.viewLoading);
        noListTipView = view.findViewById(R.id.vg_no_list_tip);
        memberRecyclerView = view.findViewById(R.id.rv_members);
        tvNoDataTip = view.findViewById(R.id.tvNoDataTip);
    }

    /**
     * Arguments reach the view model before setupViews, which compares the creator id with the
     * signed-in account and passes it to the adapter. loadMembers runs last so that its observer
     * finds the adapter already built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArguments();
        setupViews();
        loadMembers();
    }

    /**
     * The empty-list text depends on mode: the common no-search-result string while searching,
     * otherwise a no-collaborators message.
     */
    public final void updateNoDataTip() {
        if (hasListener) {
            tvNoDataTip.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            tvNoDataTip.setText("暂无协作人哦");
        }
    }

    /**
     * Search mode is pushed to the view model even when there are no arguments, so it matches
     * hasListener at this point. setListener2 keeps it in step if the listener arrives later.
     */
    public final void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String createrPuid = arguments.getString("createrPuid");
            String noteCid = arguments.getString("");
            viewModel.setCreaterPuid(createrPuid);
            viewModel.setNoteCid(noteCid);
        }
        viewModel.setSearchModel(hasListener);
    }

    /**
     * In search mode an empty keyword skips the request, so the panel stays unchanged until text
     * is entered. The spinner appears only when the list is empty, so a pull-to-refresh keeps
     * existing rows on screen. Each call registers a new observer, tied to the view lifecycle, on
     * the LiveData returned for this request.
     */
    public final void loadMembers() {
        if (hasListener) {
            if (TextUtils.isEmpty(viewModel.getKeyword())) {
                return;
            }
        }

        if (viewModel.isMembersEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);

        viewModel.loadMembers(viewModel.getNoteCid())
                .observe(getViewLifecycleOwner(), new Observer<TData<CooperateNoteMembers>>() {
                    @Override
                    public void onChanged(@Nullable TData<CooperateNoteMembers> tDatas) {
                        loadingView.setVisibility(View.GONE);
                        // Ends the pull-to-refresh animation when this load came from a refresh
                        // gesture.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        // A result of 1 counts as success. Any other value, or a null payload,
                        // shows the reload view, and tapping it retries through onClick.
                        if (tDatas != null && tDatas.getResult() == 1) {
                            reloadView.setVisibility(View.GONE);
                        } else {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        // The title, list and search visibility are refreshed from the view
                        // model's list whether or not the load succeeded, so a failed load still
                        // shows whatever is held.
                        updateTitleCount(viewModel.getMembers().size());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // The search box is visible only when there are members. With none, the
                        // no-list tip is shown instead.
                        if (!viewModel.isMembersEmpty()) {
                            searchContainer.setVisibility(View.VISIBLE);
                        } else {
                            searchContainer.setVisibility(View.GONE);
                            updateNoListTip();
                        }
                    }
                });
    }

    /**
     * Redraws the same parts as the load observer whenever the view model's member LiveData emits,
     * so list changes that don't come through loadMembers still reach the screen.
     */
    public final void observeMembers() {
        viewModel.getMembersLiveData()
                .observe(getViewLifecycleOwner(), new Observer<ArrayList<CooperateNoteMember>>() {
                    @Override
                    public void onChanged(ArrayList<CooperateNoteMember> cooperateNoteMembers) {
                        updateTitleCount(viewModel.getMembers().size());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (!viewModel.isMembersEmpty()) {
                            searchContainer.setVisibility(View.VISIBLE);
                        } else {
                            searchContainer.setVisibility(View.GONE);
                            updateNoListTip();
                        }
                    }
                });
    }

    /**
     * Calls reset on the view model before loading. Pull-to-refresh and every query change go
     * through this path.
     */
    public final void reloadMembers() {
        viewModel.reset();
        loadMembers();
    }

    public final void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadMembers();
            }
        });
        // Tapping a row opens that member's profile, built from the member's puid.
        memberRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CooperateNoteMember member = adapter.getMember(position);
                Intent intent = ProfileIntents.createIntent(getContext(), member.getPuid());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Click handling sits between the instrumentation enter and exit calls. Tapping the reload
        // view retries loadMembers.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == searchBar) {

        } else if (v == reloadView) {
            loadMembers();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured. The view
        // model is scoped to this fragment and must exist before onActivityCreated, which writes
        // the arguments into it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CooperateNoteMemberViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.CooperateNoteMemberFragment", container);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_note_cooperate_member_list, container, false);
        // The search bar is inflated with no parent and isn't added to the returned view here.
        // searchBar is kept so that initView can find its container.
        searchBarLayout = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBar = searchBarLayout.findViewById(R.id.searchBar);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CooperateNoteMemberFragment");
        return view;
    }

    @Override
    public void clearResults() {

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void setListener2(SearchResultListener onSearchListener2) {
        // viewModel is still null if this runs before onCreate. In that case initArguments applies
        // the search mode later from hasListener.
        super.setListener2(onSearchListener2);
        if (viewModel != null) {
            viewModel.setSearchModel(hasListener);
        }
    }

    @Override
    public boolean hasPrevious() {
        // In choice mode, the fragment's own arguments go back to the activity with result code 12
        // before the back-stack check.
        if (viewModel.isChoiceModel()) {
            Intent data = new Intent();
            Bundle bundle = getArguments();
            data.putExtras(bundle);
            getActivity().setResult(12, data);
        }

        FragmentManager fManger = getFragmentManager();
        // Returns true only when the fragment manager has back-stack entries: one entry gives
        // true, zero gives false.
        if (fManger != null && fManger.getBackStackEntryCount() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void updateSubmitButton(Button b, int selCount) {
        super.updateSubmitButton(b, selCount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onQueryChanged(String query) {
        // Each query change stores the keyword and reloads. Clearing the box in search mode still
        // calls reset, but loadMembers then returns before any request.
        super.onQueryChanged(query);
        if (viewModel == null) return;
        viewModel.setKeyword(query);
        reloadMembers();
    }

    /**
     * Starts the contact picker for a result under REQUEST_CODE_ADD_MEMBER. The chosen contacts
     * come back through ContactSelectionCache in onActivityResult, not in the result Intent.
     */
    public final void openMemberPicker() {
        // 调起选人界面
        Intent intent = new Intent(getContext(), AddPersonGroupMemberActivity.class);
        intent.putExtra("falg", 101);
        PersonGroup group = new PersonGroup();
        group.setId(0);
        group.setName("111");
        intent.putExtra("personGroup", group);
        intent.putExtra("addPerson", true);
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);

    }

    /**
     * Sends the picked contacts through the view model and shows the outcome in a toast. A result
     * of 1 sets membersChanged. Otherwise the server's error message is shown when one is present.
     */
    public final void addMembers(ArrayList<ContactPersonInfo> contactList) {

        viewModel.addMembers(contactList)
                .observe(getViewLifecycleOwner(), new Observer<TData<String>>() {
                    @Override
                    public void onChanged(TData<String> result) {
                        if (result != null && result.getResult() == 1) {
                            String msg = "";
                            CxToast.makeText(getContext(), msg).show();
                            membersChanged = true;
                        } else {
                            String msg = result != null && !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "";
                            CxToast.makeText(getContext(), msg).show();
                        }
                    }
                });
    }

    /**
     * Removes a member by note cid and the member's puid. Success and failure are handled the same
     * way as in addMembers.
     */
    public final void removeMember(CooperateNoteMember personInfo) {
        viewModel.removeMember(viewModel.getNoteCid(), personInfo.getPuid())
                .observe(getViewLifecycleOwner(), new Observer<TData<String>>() {
                    @Override
                    public void onChanged(TData<String> result) {
                        if (result != null && result.getResult() == 1) {
                            String msg = "";
                            CxToast.makeText(getContext(), msg).show();
                            membersChanged = true;
                        } else {
                            String msg = result != null && !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "";
                            CxToast.makeText(getContext(), msg).show();
                        }
                    }
                });
    }

    /**
     * Sizes the swipe button to fit its label: the text width measured at 16sp plus 24dp of
     * padding. For example, a label measuring 64px on a screen where 24dp is 72px gives an item
     * 136px wide. The text size is set on every call because menuTextPaint is a shared field.
     */
    public final SwipeMenuItem createMenuItem(String menu, int color) {
        menuTextPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        int width = (int) ((int) menuTextPaint.measureText(menu) + DimensionUtils.dpToPx(getContext(), 24.0F));
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(menu)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The adapter receives the view model's member list, which both observers later refresh with
     * notifyDataSetChanged. It also gets the search mode and the creator id.
     */
    public final void initAdapter() {
        adapter = new CooperateNoteMemberListAdapter(getActivity());
        adapter.setMembers(viewModel.getMembers());
        memberRecyclerView.setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchModel());
        adapter.setCreatePuid(viewModel.getCreaterPuid());
    }


    /**
     * The toolbar is hidden in search mode. The add button shows only when the signed-in account
     * is the note creator, which matches the rule for swipe removal.
     */
    public final void setupViews() {
        toolbar.setOnActionClickListener(actionClickListener);
        toolbar.setVisibility(hasListener ? View.GONE : View.VISIBLE);
        toolbar.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cooperate_note_add_memeber, 0, 0, 0);
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        if (TextUtils.equals(viewModel.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            rightAction.setVisibility(View.VISIBLE);
        } else {
            rightAction.setVisibility(View.GONE);
        }
        rightAction2.setVisibility(View.GONE);

        initListeners();

        // Swipe menus are built per row by swipeMenuCreator, and taps on them go to
        // menuItemClickListener.
        memberRecyclerView.setSwipeItemMenuEnabled(true);
        memberRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        memberRecyclerView.setOnItemMenuClickListener(menuItemClickListener);
        layoutManager = new OffsetLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setFocusableInTouchMode(false);
        memberRecyclerView.setFocusable(false);
        memberRecyclerView.setHasFixedSize(true);
        // All item animations are turned off, so the frequent full notifyDataSetChanged calls
        // redraw rows without fades or moves.
        memberRecyclerView.getItemAnimator().setAddDuration(0);
        memberRecyclerView.getItemAnimator().setChangeDuration(0);
        memberRecyclerView.getItemAnimator().setMoveDuration(0);
        memberRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) memberRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // observeMembers runs last, so its first update finds the adapter and the tip text already
        // set.
        initAdapter();
        updateNoDataTip();
        observeMembers();
    }

    //侧滑按钮创建
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Adds a remove item only when the signed-in user is the creator and the row belongs to
        // neither that user nor the creator. The creator's own row, for example, gets no menu.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewPosition) {
            //创建按钮要根据角色来动态创建，剔除创建者和当前普通人
            CooperateNoteMember member = adapter.getMember(viewPosition);
            if (!TextUtils.equals(member.getPuid(), AccountManager.getInstance().getAccount().getPuid()) && !TextUtils.equals(member.getPuid(), viewModel.getCreaterPuid())) {
                //当前人有权限删除
                if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), viewModel.getCreaterPuid())) {
                    rightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.common_remove), getResources().getColor(R.color.common_delete)));
                }
            }
        }
    };

    //侧滑监听
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Any menu item on a row triggers removal, since the creator above adds only a remove
            // item. The menu closes right after the request is sent, before the result arrives.
            CooperateNoteMember member = adapter.getMember(adapterPosition);
            removeMember(member);

            memberRecyclerView.smoothCloseMenu();
        }
    };

    /**
     * Used only to measure menu labels in createMenuItem.
     */
    public Paint menuTextPaint = new Paint();

    /**
     * Sets RESULT_OK with an empty Intent only when membersChanged is true. Otherwise the
     * activity's result is left as it was.
     */
    public void setResultIfChanged() {
        if (membersChanged) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK,intent);
        }
    }

    /**
     * A count of 3 gives the title "3)". Zero or a negative count clears the title.
     */
    public final void updateTitleCount(int size) {
        if (size <= 0) {
            titleView.setText("");
        } else {
            titleView.setText("" + size + ")");
        }
    }

    /**
     * Shows the no-list tip only while the view model reports no members.
     */
    public final void updateNoListTip() {
        if (!viewModel.isMembersEmpty()) {
            noListTipView.setVisibility(View.GONE);
        } else {
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-member request is handled, and only with RESULT_OK. A null or empty
        // selection from ContactSelectionCache sends nothing.
        switch (requestCode) {
            case REQUEST_CODE_ADD_MEMBER:
                if (resultCode == Activity.RESULT_OK) {
                    //如果选人为空则不处理
                    ArrayList<ContactPersonInfo> contactList = ContactSelectionCache.getContacts(true);
                    if (contactList != null && !contactList.isEmpty()) {
                        addMembers(contactList);
                    }
                }
                break;
        }
    }

    /**
     * The left action closes the host activity and the right action opens the contact picker. The
     * second right action is hidden by setupViews.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CooperateNoteMemberFragment.this.toolbar.getLeftAction()) {
                getActivity().finish();
            } else if (v == CooperateNoteMemberFragment.this.toolbar.getRightAction()) {
                openMemberPicker();
            } else if (v == CooperateNoteMemberFragment.this.toolbar.getRightAction2()) {

            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onStart() {
        // Session start is reported before super.onStart and its end after it, so the
        // instrumentation times the start callback. onResume follows the same pattern.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.note.ui.CooperateNoteMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CooperateNoteMemberFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.CooperateNoteMemberFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CooperateNoteMemberFragment");
    }

    @Override
    public void onPause() {
        // The pause is reported before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

}
