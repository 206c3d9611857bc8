/*
 * Shows a group's administrators in a swipeable list and lets the group's creator add or remove
 * them through server requests run as loaders. onAttach reads the group and the LoaderManager, and
 * onCreateView then runs initView, initList and loadMembers in that order, because each step reads
 * fields the one before sets. loadMembers fills members from the server, and for the creator a
 * null row is appended at the end. A swipe-delete or a member picked in GroupMemberActivity goes
 * through setAdmins, and SetAdminCallback changes members once the server answers. selectedMember
 * carries the member from the request to its callback, and adminChanged decides the result code
 * when the user goes back.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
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
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SetGroupAdminFragment extends DefaultFragment implements View.OnClickListener {
    /**
     * Sent as the type argument of setManagerUrl and handed to SetAdminCallback, which uses it to
     * choose between inserting and removing a row.
     */
    public static final int ADD_ADMIN_TYPE       = 1;  //添加管理员
    public static final int REMOVE_ADMIN_TYPE    = 0;  //取消管理员

    /**
     * Loader ids; each request destroys its id before initLoader, because initLoader on a live id
     * reuses that loader and ignores the new URL bundle.
     */
    public static final int LOADER_MEMBERS      = 45055;
    public static final int LOADER_SET_ADMIN    = 45054;

    /**
     * Request code for the member picker; onActivityResult reacts only to this code with
     * RESULT_OK.
     */
    public static final int REQUEST_ADD_MEMBER  = 49151;

    public Activity activity;
    /**
     * Set after any successful add or remove, and read by the back button to pick RESULT_OK over
     * RESULT_CANCELED.
     */
    public boolean adminChanged = false;

    public Group group;

    public TextView titleView;
    public Button backBtn;
    public Button rightBtn;

    /**
     * Member of the change in flight; SetAdminCallback reads it after the server answers, so it
     * must still point at the same member then, and it is reset to null on success.
     */
    public GroupMember selectedMember;
    public SwipeListView listView;
    public GroupAdminAdapter memberAdapter;
    /**
     * Filled by onActivityResult and by updateAdminLists, separately from members, which backs the
     * list view.
     */
    public List<GroupMember> admins;
    public List<GroupMember> members;
    public List<GroupMember> removedMembers;
    public View vLoading;
    public LoaderManager loaderManager;
    public NBSTraceUnit _nbsTraceUtils;


    /**
     * The args bundle is expected to hold the group under "groupInfo", which onAttach reads.
     */
    public static SetGroupAdminFragment newInstance(Bundle args) {
        SetGroupAdminFragment fragment = new SetGroupAdminFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs activity, group and listView already set, so it runs after onAttach and initView.
     */
    public final void initList(){
        admins = new ArrayList<>();
        removedMembers = new ArrayList<>();
        members = new ArrayList<>();
        memberAdapter = new GroupAdminAdapter(activity,members);
        memberAdapter.setListener(new GroupAdminAdapter.OnAdminOptionListener() {
            @Override
            public void onDelete(int position) {
                // position indexes members directly because the adapter was built on this same
                // list.
                selectedMember = members.get(position);
                setAdmins(selectedMember.getUid(), REMOVE_ADMIN_TYPE);
            }

            @Override
            public void onAddAdmin() {
                // The picker gets the group inside an "args" bundle; its choice comes back in
                // onActivityResult under REQUEST_ADD_MEMBER.
                Intent intent = new Intent(activity, GroupMemberActivity.class);
                Bundle data = new Bundle();
                data.putParcelable("groupInfo", group);
                intent.putExtra("args", data);
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }
        });
        //只有创建者可以添加和删除管理员
        boolean isCreater = group.getCreaterId().equals(AccountManager.getInstance().getAccount().getUid());
        // Non-creators cannot swipe rows open, so onDelete is not reached from their swipes.
        memberAdapter.setCanSlideLeft(isCreater);
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Rows with id -1 open nothing; any other id is used as an index into members to
                // find whose profile to open.
                if (id == -1) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                openPersonInfo(members.get((int) id).getUid());
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * The loading overlay stays visible until MemberListCallback hides it, whether the request
     * succeeds or fails.
     */
    public void loadMembers() {
        loaderManager.destroyLoader(LOADER_MEMBERS);
        ((TextView)vLoading.findViewById(R.id.tvLoading)).setText(R.string.loading_data_please_wait);
        vLoading.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        String puid = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.buildCircleManagersUrl(group.getId(), puid, 1, 40);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_MEMBERS, bundle, new MemberListCallback());
    }

    public class MemberListCallback implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> result) {
            // Destroying the finished loader means the next call with this id starts a new
            // request.
            loaderManager.destroyLoader(LOADER_MEMBERS);
            vLoading.setVisibility(View.GONE);

            // A result of 1 counts as success. An empty or missing list leaves members and the
            // screen unchanged. For example, a creator with three admins ends up with four
            // entries: three members and the trailing null row.
            if (result.getResult() == 1) {
                if (result.getData() != null
                        && result.getData().getList() != null
                        && !result.getData().getList().isEmpty()) {
                    members.clear();
                    members.addAll(result.getData().getList());
                    if (group.getCreaterId().equals(AccountManager.getInstance().getAccount().getUid())) {
                        members.add(null); // the add-admin row (GroupAdminAdapter), for the maker alone
                    }
                    memberAdapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = result.getErrorMsg();
                // A blank server message is replaced by a fixed text, so the toast never shows
                // empty.
                errorMsg = StringUtils3.isEmpty(errorMsg) ? "小组信息获取失败" : errorMsg;
                CxToast.makeText(activity, errorMsg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {

        }

        @Override
        public Loader<TDataList<GroupMember>> onCreateLoader(int arg0, Bundle bundle) {
            // Only LOADER_MEMBERS is served here; any other id gets null.
            if (arg0 == LOADER_MEMBERS) {
                return new DataListLoader(activity, bundle, GroupMember.class, false);
            }
            return null;
        }
    }

    /**
     * 设置管理员
     * @param uids 要设置或取消的管理员uid
     * @param type 如果值为1,表示生成管理员，为0表取消管理员
     */
    public void setAdmins(String uids, final int type) {
        // Clears any earlier set-admin loader so this URL is the one requested; the overlay text
        // shows whether an add or a removal is under way.
        loaderManager.destroyLoader(LOADER_SET_ADMIN);
        if(type==ADD_ADMIN_TYPE){
            ((TextView)vLoading.findViewById(R.id.tvLoading)).setText(R.string.set_admin_add);
        }else{
            ((TextView)vLoading.findViewById(R.id.tvLoading)).setText(R.string.set_admin_del);
        }
        vLoading.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        String puid = AccountManager.getInstance().getAccount().getUid();
        // uids is passed through as given; both callers in this class send a single uid.
        String url = ApiUrls.setManagerUrl(group.getId(), puid, uids, type);
        bundle.putString("url", url);
        // The type goes into the callback as well, because the loader result alone does not say
        // which action was asked for.
        loaderManager.initLoader(LOADER_SET_ADMIN, bundle, new SetAdminCallback(type));
    }

    public class SetAdminCallback implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {

        public int setType; //1为添加管理员，0为取消管理员

        public SetAdminCallback(int type) {
            setType = type;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> result) {
            loaderManager.destroyLoader(LOADER_SET_ADMIN);
            vLoading.setVisibility(View.GONE);

            // On an add, a fresh GroupMember copied from selectedMember with manager set to 1 is
            // inserted at index 0. That keeps it ahead of the null add row, which stays last.
            if (result.getResult() == 1) {
                if(setType==ADD_ADMIN_TYPE){
                    GroupMember addedMember = new GroupMember();
                    addedMember.setUid(selectedMember.getUid());
                    addedMember.setName(selectedMember.getName());
                    addedMember.setPic(selectedMember.getPic());
                    addedMember.setManager(1);
                    members.add(0,addedMember);
                }else{
                    // remove(Object) drops the first entry equal to selectedMember, and closeItem
                    // folds back the swiped row that triggered the delete.
                    members.remove(selectedMember);
                    listView.closeItem();
                }
                memberAdapter.notifyDataSetChanged();
                selectedMember = null;

                // On success the server's own message is shown, not a fixed text.
                CxToast.makeText(activity, result.getMsg()).show();
                adminChanged = true;

            } else {
                String errorMsg = result.getErrorMsg();
                errorMsg = StringUtils3.isEmpty(errorMsg) ? "小组信息获取失败" : errorMsg;
                CxToast.makeText(activity, errorMsg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {

        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int arg0, Bundle bundle) {
            if (arg0 == LOADER_SET_ADMIN) {
                return new DepDataLoader(activity, bundle, GroupMember.class);
            }
            return null;
        }
    }

    //更新增加或删除管理员后对应的数据列表
    public final void updateAdminLists(int type, GroupMember member){
        // Checks admins and removedMembers for an entry whose uid compares == to the member's. An
        // add appends to admins only if no such admin exists. A removal appends to removedMembers
        // only if the member is in neither list. For example, removing uid A twice with both lists
        // empty records A once.
        boolean hasAdded = false;
        boolean hasRemoved = false;
        for (int i = 0; i < admins.size(); i++) {
            if (admins.get(i).getUid()==member.getUid()) {
                hasAdded = true;
                break;
            }
        }
        if (type==ADD_ADMIN_TYPE && !hasAdded) {
            admins.add(member);
        }
        for (int i = 0; i < removedMembers.size(); i++) {
            if (removedMembers.get(i).getUid()==member.getUid()) {
                hasRemoved = true;
                break;
            }
        }
        if (type==REMOVE_ADMIN_TYPE && !hasAdded && !hasRemoved) {
            removedMembers.add(member);
        }
    }

    /**
     * The profile intent is built from the uid alone; the null argument is passed through to
     * ProfileIntents unchanged.
     */
    public void openPersonInfo(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid);
        startActivity(intent);
    }

    /**
     * Looks up every view the other methods use. listView and vLoading must be set here before
     * initList and loadMembers run.
     */
    public final void initView(View view){
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backBtn = view.findViewById(R.id.btnLeft);
        rightBtn = view.findViewById(R.id.btnRight);
        listView = (SwipeListView) view.findViewById(R.id.lvAdmin);
        // Only left swipes open a row, which exposes the delete action for creators.
        listView.setSwipeMode(SwipeListView.MODE_LEFT);
        vLoading = view.findViewById(R.id.vLoading);

        titleView.setText("管理员");
        backBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        listView.setOpenLongClickMod(false);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // selectedMember is set before setAdmins, because SetAdminCallback later copies its uid,
        // name and picture into the new row.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            selectedMember = data.getParcelableExtra("addMember");
            setAdmins(selectedMember.getUid(), ADD_ADMIN_TYPE);
            // The picked member is added to admins as soon as the request starts, before the
            // server confirms it.
            admins.add(selectedMember);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (getArguments() == null) {
            return;
        }
        group = getArguments().getParcelable("groupInfo");
        if (group == null) {
            return;
        }
        loaderManager = getLoaderManager();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the back button is handled. It finishes the host activity with RESULT_OK if at
        // least one change succeeded, and with RESULT_CANCELED otherwise.
        if (v == backBtn){
            if(adminChanged){
                activity.setResult(Activity.RESULT_OK);
            }else{
                activity.setResult(Activity.RESULT_CANCELED);
            }
            activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate so the whole creation is covered.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.group.ui.SetGroupAdminFragment",container);
        // Inflated with a null root, so the layout's root does not take layout parameters from
        // container.
        View layout = inflater.inflate(R.layout.fragment_set_group_admin, null);
        initView(layout);
        initList();
        // The member request starts only after the adapter exists, so onLoadFinished always has
        // memberAdapter to notify.
        loadMembers();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.group.ui.SetGroupAdminFragment");
        return layout;
    }



    @Override
    public void onPause() {
        // The NBS session calls bracket each lifecycle callback, keyed by this class name.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.group.ui.SetGroupAdminFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.group.ui.SetGroupAdminFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.group.ui.SetGroupAdminFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.group.ui.SetGroupAdminFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint goes to the NBS session before the Fragment's own handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
