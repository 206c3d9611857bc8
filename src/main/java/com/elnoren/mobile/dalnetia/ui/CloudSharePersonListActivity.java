/*
 * Shows the members of a shared cloud folder, pages them in from the server, and lets users with a
 * nonzero role add, remove, promote or demote members. onCreate reads the folder, mirror settings
 * and role from the launching intent, calls initView to wire the list, toolbar and swipe menus,
 * and then starts the first page load through loadMoreListener. Each server call builds its own
 * Retrofit client from mirrorConfig and observes the returned Resource2 for the activity's
 * lifecycle, toggling loadingView on its loading, success and error states. The persons list is
 * shared with the adapter and is changed in place before each notifyDataSetChanged. pageIndex and
 * totalCount carry the paging state and the member cap between calls.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import selection.ContactSelectionCache;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudSharePersonListActivity extends BaseActivity {
    /**
     * Request code for the contact picker; an OK result sends the newly picked people, minus
     * current members, to addMembers.
     */
    public static final int REQUEST_CODE_CONTACTS = 9;
    /**
     * Request code for the ValidateFriendActivity screen; an OK result only redraws the list.
     */
    public static final int REQUEST_CODE_SELECT_PERSON = 153;
    /**
     * Page size sent to the server; a page shorter than this ends paging in
     * handleSharePersonsResult.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Page to request next, starting at 1. It advances only after a full page arrives, and while
     * it is 1 a result replaces the list and the loading view is shown.
     */
    public int pageIndex = 1;
    /**
     * Member total taken from the last page response, then raised by addMembers and lowered by
     * handleRemoveResult; addMembers checks it against the 1000-member cap.
     */
    public int totalCount = 0;
    /**
     * Role of the current user: 0 hides the plus action and gives no swipe menus, 1 allows
     * deleting members whose manager value is 0, and 2 also allows toggling manager. onCreate
     * forces 2 when the account owns the folder.
     */
    public int role;
    public CToolbar toolbar;
    public TextView emptyTipView;
    public View reloadView, loadingView;
    public SwipeRecyclerView personList;
    public LoadMoreFooter loadMoreFooter;
    public SharePersonsAdapter adapter;
    /**
     * The same list instance the adapter renders, so list positions index straight into it. It is
     * never reassigned, which the ArrayList cast in openContactPicker relies on.
     */
    public List<ContactPersonInfo> persons = new ArrayList<>();
    /**
     * Folder taken from the intent; onCreate finishes the activity when it is missing, and the
     * share ids for every request come from its share info.
     */
    public DalneTiaFile1 folder;
    /**
     * Supplies the fid, mirror flag and config that choose each request's base URL and
     * MirrorTokenInterceptor.
     */
    public MirrorConfig mirrorConfig;
    /**
     * Created on the first page result by initFlowerLoader; until then findUserFlower returns
     * null.
     */
    public FlowerLoader userFlowerLoader;
    public NBSTraceUnit _nbs_trace;

    /**
     * The left action goes back. The right action, shown only when role is nonzero, opens the
     * contact picker to add members.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == CloudSharePersonListActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == CloudSharePersonListActivity.this.toolbar.getRightAction()) {
                openContactPicker();
            }
        }
    };

    /**
     * A tap opens the validate-friend screen, and a long press opens the same screen with
     * showDelete true.
     */
    public SharePersonsAdapter.OnOptionListener adapterListener = new SharePersonsAdapter.OnOptionListener() {
        @Override
        public void onPersonClick(ContactPersonInfo person) {
            openValidateFriend(person.getPuid(), false);
        }

        @Override
        public void onPersonLongClick(ContactPersonInfo person) {
            openValidateFriend(person.getPuid(), true);
        }

        @Override
        public UserFlower getFlower(ContactPersonInfo person) {
            return findUserFlower(person);
        }
    };

    /**
     * Drives both the first load from onCreate and later scroll-triggered loads. It switches the
     * footer into its loading state before requesting the page at pageIndex.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadSharePersonsPage();
        }
    };


    /**
     * Opens the profile of the tapped member, using the adapter position as an index into persons.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            ContactPersonInfo sharePerson = persons.get(position);
            openPersonProfile(sharePerson);
        }
    };

    /**
     * Builds the right-swipe menu for each row from the viewer's role and the member's manager
     * value. Rows with manager 2 never get a menu. With role 1, only rows with manager 0 get a
     * Delete item. With role 2, a row with manager 1 gets a cancel-manager item and then Delete,
     * and any other value gets set-manager and then Delete. The order matters because
     * menuClickListener maps item index 0 and 1 to these actions.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            ContactPersonInfo member = persons.get(position);
            if (role != 0) {
                if (member.getManager() == 2) {
                    return;
                }
                if (role == 1) {
                    if (member.getManager() == 0) {
                        //仅对普通成员生效
                        SwipeMenuItem deleteMenu = createMenuItem(getString(R.string.common_delete), getResources().getColor(com.elnoren.mobile.R.color.common_delete));
                        swipeRightMenu.addMenuItem(deleteMenu);
                    }
                } else if (role == 2) {
                    if (member.getManager() == 1) {
                        SwipeMenuItem setCommonMenu = createMenuItem(getString(com.elnoren.mobile.R.string.cancel_manager), getResources().getColor(com.elnoren.mobile.R.color.blue_3f9cfa));
                        swipeRightMenu.addMenuItem(setCommonMenu);
                    } else {
                        SwipeMenuItem setElderMenu = createMenuItem(getString(com.elnoren.mobile.R.string.set_manager), getResources().getColor(com.elnoren.mobile.R.color.blue_3f9cfa));
                        swipeRightMenu.addMenuItem(setElderMenu);
                    }
                    SwipeMenuItem deleteMenu = createMenuItem(getString(R.string.common_delete), getResources().getColor(com.elnoren.mobile.R.color.common_delete));
                    swipeRightMenu.addMenuItem(deleteMenu);
                }
            }
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, int menuPosition) {

            // Taps that CommonUtils.isFastClick reports as too quick are dropped, so one gesture
            // cannot send two role updates or open two dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ContactPersonInfo member = persons.get(menuPosition);
            // menuPosition is the row and getPosition is the item within that row's menu; only
            // role 2 menus have two items.
            int menuIndex = swipeMenuBridge.getPosition();
            if (role == 2) {
                if (menuIndex == 0) {
                    // 0代表设置管理员或取消管理员
                    ContactPersonInfo roleUpdate = new ContactPersonInfo();
                    roleUpdate.setPuid(member.getPuid());
                    // Sends the opposite value: a member with manager 1 is sent 0, and any other
                    // value is sent 1. The local row changes only after the server confirms, in
                    // updateLocalManager.
                    roleUpdate.setManager(member.getManager() == 1 ? 0 : 1);
                    updateRoles(roleUpdate);
                } else if (menuIndex == 1) {
                    // 1代表移除成员
                    showRemoveMemberDialog(member);
                }
            } else {
                // 移除成员
                showRemoveMemberDialog(member);
            }


            // The menu closes after every handled tap, including when only the confirmation dialog
            // was opened.
            swipeMenuBridge.closeMenu();
        }
    };


    /**
     * Shared between calls only to measure label widths; createMenuItem resets its text size each
     * time.
     */
    public Paint paint = new Paint();

    /**
     * Sizes each swipe button to fit its label: text width measured at 16sp plus 24dp of padding.
     * For example, a label measuring 100px at 16sp on a device where 24dp is 72px gives a 172px
     * button. Height -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
     */
    public final SwipeMenuItem createMenuItem(String text, int color) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16));
        int btnWidth = (int) ((int) paint.measureText(text) + DimensionUtils.dpToPx(this, 24));
        return new SwipeMenuItem(this).setBackgroundColor(color)
                .setText(text).setTextColor(Color.WHITE)
                .setTextSize(16).setWidth(btnWidth).setHeight(-1);

    }

    /**
     * Reloads only when the clicked view is reload_view, wrapped in the click-tracing enter and
     * exit calls.
     */
    public View.OnClickListener reloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == com.elnoren.mobile.R.id.reload_view) {
                reloadFirstPage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Hands each touch to gesture instrumentation before normal dispatch; the return value is the
     * framework's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the intent, checks that a folder is present, settles the role, builds the views and
     * then triggers the first page. Tracing starts before super.onCreate, and the end call is made
     * on both exit paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_cloud_share_person_list);
        //获取共享人列表的参数
        folder = getIntent().getParcelableExtra("folder");
        mirrorConfig = getIntent().getParcelableExtra("mirrorConfig");
        // Without a mirror config, one is built from the account's fid with flag 0 and an empty
        // config, so the later requests have non-null values to pass.
        if (mirrorConfig == null) {
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        }
        role = getIntent().getIntExtra("role", 0);
        // Nothing can be listed without a folder, so the activity closes before any view lookup;
        // the instrumentation end call still runs before returning.
        if (folder == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Ownership wins over the role extra: an account whose puid equals the folder's puid is
        // treated as role 2, whatever the intent passed.
        if (Objects.equals(AccountManager.getInstance().getAccount().getPuid(), folder.getPuid())) {
            role = 2;
        }
        initView();
        // Starts loading page 1 the same way a scroll would, so the footer shows its loading
        // state.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Shows the empty hint only when persons has no rows; callers invoke it after each change to
     * the list.
     */
    public final void updateEmptyTip() {
        if (persons.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views and attaches the load-more footer before the adapter. The adapter gets
     * the shared persons list, and the plus action is set last from the role.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(com.elnoren.mobile.R.id.toolBar);
        toolbar.getTitleView().setText(com.elnoren.mobile.R.string.share_person_list);
        toolbar.setOnActionClickListener(toolbarActionListener);
        emptyTipView = (TextView) findViewById(com.elnoren.mobile.R.id.tv_empty_tip);
        reloadView = findViewById(com.elnoren.mobile.R.id.reload_view);
        loadingView = findViewById(com.elnoren.mobile.R.id.loading_view);
        personList = (SwipeRecyclerView) findViewById(com.elnoren.mobile.R.id.rv_person);
        personList.setLayoutManager(new LinearLayoutManager(this));
        initLoadMore();
        personList.setSwipeMenuCreator(swipeMenuCreator);
        personList.setOnItemMenuClickListener(menuClickListener);
        personList.setOnItemClickListener(itemClickListener);
        adapter = new SharePersonsAdapter(this, persons, 0);
        adapter.setOnOptionListener(adapterListener);
        personList.setAdapter(adapter);
        // Whenever scrolling changes state, the footer is shown or hidden again to match the
        // visible range.
        personList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });
        updateRightActionState();
    }

    /**
     * The plus icon appears for any nonzero role; loadUserRole calls this again after it changes
     * role.
     */
    public final void updateRightActionState() {
        if (role != 0) {
            toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    /**
     * While more pages remain, the footer is left as it is. Otherwise it is shown only when the
     * data rows exceed the visible span and the last visible position is past 1. For example, 20
     * rows with positions 0 to 9 visible gives 20 > 9 and 9 > 1, so the footer shows; 3 rows with
     * 0 to 2 visible gives 3 > 2 but 2 > 1, so it shows too.
     */
    public final void updateLoadMoreState() {
        if ((loadMoreFooter.hasMore()) || loadMoreFooter.hasMore()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) personList.getLayoutManager();
        int lastItemIndex = layoutManager.findLastVisibleItemPosition();
        int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
        int footViewCount = personList.getFooterCount();
        int headViewCount = personList.getHeaderCount();
        // Counts only data rows, removing header and footer views from the adapter's item count.
        int count = personList.getAdapter().getItemCount() - footViewCount - headViewCount;
        if (count > lastItemIndex - firstItemIndex && lastItemIndex > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Both branches need RESULT_OK. Returning from the validate-friend screen only redraws, while
     * returning from the contact picker turns the picked people into an add request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_PERSON) {
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_CONTACTS && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> newPersons = new ArrayList<>();
            if (newPersons.isEmpty()) {
                // The picker's selection, seeded in openContactPicker with the current members, is
                // read back here.
                List<ContactPersonInfo> selectedPersons = ContactSelectionCache.getSelectedPersons(true);
                // Removes anyone already shared by puid. For example, members A and B with a
                // selection of A and C leave only C to add.
                for (ContactPersonInfo sharePerson : persons) {
                    Iterator<ContactPersonInfo> iterator = selectedPersons.iterator();
                    while (iterator.hasNext()) {
                        ContactPersonInfo contactPersonInfo = iterator.next();
                        if (Objects.equals(sharePerson.getPuid(), contactPersonInfo.getPuid())) {
                            iterator.remove();
                        }
                    }
                }
                newPersons.clear();
                newPersons.addAll(selectedPersons);
                addMembers(newPersons);
            }

        }
    }

    /**
     * Requests the page that pageIndex currently points to.
     */
    public final void reloadFirstPage() {
        loadSharePersonsPage();
    }

    /**
     * Sends the new members to the server as one JSON batch and, once the body reports success,
     * appends them locally and raises totalCount.
     */
    public final void addMembers(ArrayList<ContactPersonInfo> newPersons) {
        // A folder without share info has no share id to join, so nothing is sent.
        if (folder == null || folder.getShareInfo() == null) {
            return;
        }
        // The check counts the new batch too, so the list cannot grow past 1000 in one batch.
        if (totalCount + newPersons.size() > 1000) {
            // For example, 995 members plus a batch of 6 makes 1001, so the toast is shown and no
            // request is made.
            CxToast.makeText(this, "共享成员数量不能超过1000人").show();
            return;
        }
        RetrofitProvider.createRetrofitBuilder().
                addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).
                build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).
                create(DalneTiaApi.class).joinShareFolder(AccountManager.getInstance().getAccount().getPuid(), folder.getShareInfo().getShareid(), buildRoleUpdateArray(newPersons)).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                // The loading view covers the whole request. Errors only hide it, without a
                // message.
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    CloudBaseResponse response = apiResponse.data;
                    if (response != null && response.getResult()) {
                        // Local rows and the count change only when the response body reports
                        // success; a failed body leaves the list unchanged with no message.
                        totalCount += newPersons.size();
                        persons.addAll(newPersons);
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();
                    }

                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Serializes each person as an object with userId from the puid and roleVal from the manager
     * value. For example, one person with puid "7" and manager 0 gives
     * [{"userId":"7","roleVal":0}].
     */
    public final String buildRoleUpdateArray(ArrayList<ContactPersonInfo> newPersons) {
        JSONArray asJsonArray = new JSONArray();
        try {
            for (ContactPersonInfo person : newPersons) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", person.getPuid());
                jsonObject.put("roleVal", person.getManager());
                asJsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return asJsonArray.toString();
    }

    /**
     * One footer serves as both the list's footer view and its load-more view, and the list and
     * the footer share one listener. It starts hidden until updateLoadMoreState shows it.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        personList.addFooterView(loadMoreFooter);
        personList.setLoadMoreView(loadMoreFooter);
        personList.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        personList.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Opens the profile screen for the member's puid.
     */
    public final void openPersonProfile(ContactPersonInfo sharePerson) {
        Intent intent = ProfileIntents.createIntent(this, sharePerson.getPuid());
        startActivity(intent);
    }

    /**
     * Fetches one page of share members and passes a successful, non-null body to
     * handleSharePersonsResult. That method decides whether to replace or append the rows and
     * whether to advance pageIndex.
     */
    public final void loadSharePersonsPage() {
        // The page number is captured when the request is built, so the request asks for the page
        // current at that moment.
        int pageToLoad = pageIndex;
        String fid = "";
        // The share id comes from the share info's rw object; if the share info or rw is missing,
        // an empty id is sent.
        if (folder != null && folder.getShareInfo() != null && folder.getShareInfo().getRw() != null) {
            fid = folder.getShareInfo().getRw().getShareid();
        }
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).
                setJsonConverter(new ResponseConverter<SharePersonListResponse>() {
                    @Override
                    public SharePersonListResponse convert(okhttp3.ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonHolder.gson().fromJson(json, SharePersonListResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class).listShareUsers(AccountManager.getInstance().getAccount().getPuid(), fid, pageToLoad, PAGE_SIZE, 1).observe(this, new Observer<Resource2<SharePersonListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SharePersonListResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    // The full-screen loading view appears only for page 1; later pages rely on
                    // the footer's loading state.
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    SharePersonListResponse response = apiResponse.data;
                    if (response != null) {
                        handleSharePersonsResult(response);
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up users by a comma-joined puid list against a fixed base URL and feeds the result
     * through the same handler as paging, so pageIndex also decides here whether the list is
     * replaced.
     */
    public final void loadSharePersonsByPuids(List<SharePerson> sharePersons) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).
                setJsonConverter(new ResponseConverter<SharePersonListResponse>() {
                    @Override
                    public SharePersonListResponse convert(okhttp3.ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonHolder.gson().fromJson(json, SharePersonListResponse.class);
                    }
                }).build("https://learn.example/").create(DalneTiaApi.class).
                getUserByPuid(joinPuidList(sharePersons)).observe(this, new Observer<Resource2<SharePersonListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SharePersonListResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    SharePersonListResponse response = apiResponse.data;
                    if (response != null) {
                        handleSharePersonsResult(response);
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the current user's role in the share and refreshes the toolbar action.
     */
    public final void loadUserRole() {
        if (folder != null && folder.getShareInfo() != null) {
            RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CloudUserAuthResponse>() {
                @Override
                public CloudUserAuthResponse convert(okhttp3.ResponseBody responseBody) throws IOException {
                    return JsonUtils.fromJson(responseBody.string(), CloudUserAuthResponse.class);
                }
            }).addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class).getShareFolderUserRole(AccountManager.getInstance().getAccount().getPuid(), folder.getShareInfo().getShareid())
                    .observe(this, new Observer<Resource2<CloudUserAuthResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudUserAuthResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        CloudUserAuthResponse response = apiResponse.data;
                        // The toolbar is refreshed for any non-null body, but role changes only
                        // when the body carries data, so a body without data keeps the old role.
                        if (response != null) {
                            CloudUserAuthResponse.Data data = response.getData();
                            if (data != null) {
                                role = data.getRole();
                            }
                            updateRightActionState();
                        }
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Joins the puids with commas and no trailing separator. For example, puids a, b and c give
     * "a,b,c", and an empty list gives "".
     */
    public final String joinPuidList(List<SharePerson> sharePersons) {
        StringBuilder puids = new StringBuilder();
        for (int i = 0; i < sharePersons.size(); i++) {
            if (i == sharePersons.size() - 1) {
                puids.append("" + sharePersons.get(i).getPuid());
            } else {
                puids.append(sharePersons.get(i).getPuid() + ",");
            }
        }
        return puids.toString();
    }

    /**
     * Applies a page response. On success, totalCount is replaced with the server total, page 1
     * replaces the rows and later pages append, and the page size decides whether paging
     * continues. On failure, the server message is shown and the list is left unchanged.
     */
    public final void handleSharePersonsResult(SharePersonListResponse response) {
        if (response.getResult()) {
            List<SharePerson> sharePersons = response.getData();
            // Rows are converted before any clearing, so a conversion failure leaves the old list
            // intact.
            List<ContactPersonInfo> currentPersons = convertToContactInfos(sharePersons);
            totalCount = response.getTotalCount();
            if (pageIndex == 1) {
                persons.clear();
            }
            // A short page ends paging. For example, 20 rows on page 1 move pageIndex to 2 and
            // keep load-more on; 7 rows on page 2 then stop it with pageIndex left at 2. A final
            // page of exactly 20 leads to one more request that returns fewer rows.
            if (sharePersons.size() < PAGE_SIZE) {
                personList.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                personList.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            persons.addAll(currentPersons);
            // Makes sure the flower loader exists before the adapter redraws, so rows can look up
            // flowers through findUserFlower.
            initFlowerLoader();
            adapter.notifyDataSetChanged();
            updateEmptyTip();

        } else {
            CxToast.makeText(this, response.getMsg()).show();
        }
    }

    /**
     * Copies name, photo and puid from each member's userInfo into a fresh ContactPersonInfo.
     */
    public final List<ContactPersonInfo> convertToContactInfos(List<SharePerson> sharePersons) {
        List<ContactPersonInfo> contactInfos = new ArrayList<>();
        for (SharePerson sharePerson : sharePersons) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setName(sharePerson.getUserInfo().getRealname());
            info.setPic(sharePerson.getUserInfo().getPhoto());
            info.setPuid(sharePerson.getUserInfo().getPuid());
            // The server's role value is stored as the manager value, which the swipe menus and
            // role updates then read.
            info.setManager(sharePerson.getRole());
            contactInfos.add(info);
        }
        return contactInfos;
    }

    /**
     * Sends one member's new manager value to the server; folder and its share info must be
     * non-null, because both are read directly. On success, the change is mirrored locally through
     * updateLocalManager.
     */
    public final void updateRoles(ContactPersonInfo member) {

        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
        parameterMap.put("resid", folder.getResid());
        parameterMap.put("shareid", folder.getShareInfo().getShareid());
        parameterMap.put("puidRoleArray", buildRoleUpdateParams(member));
        RetrofitProvider.createRetrofitBuilder().
                addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).
                build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class).editShareFolderInfo(parameterMap).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // The local list is updated only when the body reports success, and the
                    // server message is shown either way.
                    if (apiResponse.data != null) {
                        if (apiResponse.data.getResult()) {
                            updateLocalManager(member);
                        }
                        CxToast.makeText(CloudSharePersonListActivity.this, apiResponse.data.getMsg()).show();
                    }

                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Wraps a single update in an array. For example, puid "7" with manager 1 gives
     * [{"type":"update","userId":"7","roleVal":1}]. It returns the JSON text, or an empty array's
     * text if building fails before the put.
     */
    public final Object buildRoleUpdateParams(ContactPersonInfo member) {
        JSONArray asJsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "update");
            jsonObject.put("userId", member.getPuid());
            jsonObject.put("roleVal", member.getManager());
            asJsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return asJsonArray.toString();
    }

    /**
     * Updates only the first row with a matching puid and redraws even when no row matched.
     */
    public final void updateLocalManager(ContactPersonInfo member) {
        for (ContactPersonInfo person : persons) {
            if (Objects.equals(member.getPuid(), person.getPuid())) {
                person.setManager(member.getManager());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before removal. Cancel only dismisses the dialog, and confirm starts
     * deleteMember with the same member.
     */
    public final void showRemoveMemberDialog(final ContactPersonInfo member) {
        CustomerDialog dlg = new CustomerDialog(this);
        dlg.addMessage(getString(com.elnoren.mobile.R.string.share_info_delte_memeber));
        dlg.setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.setPositiveButton(getString(com.elnoren.mobile.R.string.comment_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMember(member);
            }
        });
        dlg.show();
    }

    /**
     * Asks the server to remove one member from the share, using the same share-id derivation as
     * paging; an empty id is sent if it is missing.
     */
    public final void deleteMember(ContactPersonInfo member) {
        String fid = "";
        if (folder != null && folder.getShareInfo() != null && folder.getShareInfo().getRw() != null) {
            fid = folder.getShareInfo().getRw().getShareid();
        }
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(okhttp3.ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonHolder.gson().fromJson(json, CloudBaseResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class).deleteShareUsers(AccountManager.getInstance().getAccount().getPuid(), fid, member.getPuid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            // The full-screen loading view appears only while pageIndex is 1,
                            // matching the paging calls.
                            if (pageIndex == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            CloudBaseResponse response = apiResponse.data;
                            if (response != null) {
                                handleRemoveResult(response, member);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success, removes the first row with the same puid, lowers totalCount by one and redraws.
     * The empty hint is refreshed whether or not the server agreed.
     */
    public final void handleRemoveResult(CloudBaseResponse data, ContactPersonInfo sharePerson) {
        if (data.getResult()) {
            Iterator<ContactPersonInfo> iterator = persons.iterator();
            while (iterator.hasNext()) {
                ContactPersonInfo person = iterator.next();
                if (StringUtils3.isEqual(sharePerson.getPuid(), person.getPuid())) {
                    iterator.remove();
                    break;
                }
            }
            totalCount--;
            adapter.notifyDataSetChanged();
        }
        updateEmptyTip();
    }

    /**
     * Uses REQUEST_CODE_SELECT_PERSON so that an OK result on return redraws the list.
     */
    public final void openValidateFriend(String puid, boolean showDelete) {
        ValidateFriendActivity.startByPuid(this, REQUEST_CODE_SELECT_PERSON, puid, showDelete);
    }

    /**
     * Opens the contact picker in multi-select, person-only mode, reusing the activity's intent
     * extras plus picker flags. The current members are stored as the selection, and
     * onActivityResult later filters them back out.
     */
    public final void openContactPicker() {

        Bundle bundle = getIntent().getExtras();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_CLOUD_DISK_SHARE);
        bundle.putString("from", "addGroupMember");
        bundle.putInt(CommonConstants.KEY_SHOW_MODE, CommonConstants.SHOW_MODE_DEFAULT);
        bundle.putInt("newTeamDept", 2);
        bundle.putInt("fromNote", 6);

        bundle.putBoolean("showDeptList", true);
        bundle.putString("pageTitle", "共享给");
        bundle.putBoolean("showSearchHeader", true);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        // The cast holds because persons is always the ArrayList created with the field.
        ContactSelectionCache.setSelectedPersons((ArrayList<ContactPersonInfo>) persons);
        FragmentLauncher.startFragmentForResultWithSwipe(
                this, AllContactNewFragment2.class, bundle, REQUEST_CODE_CONTACTS, false);
    }

    /**
     * Creates the flower loader once and, when it reports nothing to load, redraws the list. The
     * puid list built afterwards is filled from persons on each call.
     */
    public void initFlowerLoader() {
        if (userFlowerLoader == null) {
            userFlowerLoader = new FlowerLoader(this, getSupportLoaderManager());
            userFlowerLoader.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> puids = new ArrayList<>();
        if (persons != null) {
            List<String> puids2 = collectPuids();
            puids.addAll(puids2);
        }
    }

    /**
     * Returns the puids of all current rows in list order.
     */
    public final List<String> collectPuids() {
        List<String> puids = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            puids.add(person.getPuid());
        }
        return puids;
    }

    /**
     * Returns null before the loader exists; otherwise it looks up the flower for the member's
     * puid.
     */
    public final UserFlower findUserFlower(ContactPersonInfo person) {
        if (userFlowerLoader == null) {
            return null;
        }
        String puid = person.getPuid();
        return userFlowerLoader.findFlower(puid);
    }

    /**
     * Adds no key handling of its own.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restart tracing begin and end calls wrap the framework callback.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

  /**
   * Resume tracing begin and end calls wrap the framework callback.
   */
  @Override
  public void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
    super.onResume();
    NBSAppInstrumentation.activityResumeEndIns();
  }

    /**
     * Reports the start to the application state monitor before the framework callback and ends
     * the start trace after it.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Reports the stop to the application state monitor before the framework callback.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
