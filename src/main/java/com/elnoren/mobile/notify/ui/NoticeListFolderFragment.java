/*
 * Lets the user create a new notice folder or rename an existing one, and manage the folder's
 * filter rules built from chosen people and departments. When a folder comes in through the
 * arguments, its rules are loaded page by page through the view model, with a paging cursor kept
 * in lastValue, and each rule added or removed is sent to the server at once. For a new folder the
 * rules stay in memory and go up with the create request as one JSON array. The confirm button is
 * clickable only when the name is non-empty and, for an existing folder, the name differs from the
 * stored one or the rules changed. A rename that fails or is made offline is still saved locally
 * and recorded for later sync, and every finished create or rename closes the activity with the
 * folder as its result.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net2.Resource2;
import app.util4.CommonUtils2;
import selection.ContactSelectionCache;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFilter;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.ListFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import notice.db.NoticeFolderDao;
import notice.db.NoticeFolderOperDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建和编辑“文件夹”Fragment
 */
public class NoticeListFolderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code sent with the contact picker launch; onActivityResult only handles results that
     * carry this code.
     */
    public static final int REQUEST_SELECT_CONTACTS = 0xff01;

    public NoticeSyncManager folderOperator;
    public NoticeFolderDao folderStore;
    public NoticeFolderOperDao folderSyncManager;
    public EditText nameEdit;
    public View progressBar;
    public Button confirmButton;
    public Button cancelButton;
    public ImageView deleteIcon;
    public Activity activity;
    /**
     * Folder being edited, read from the "noticeFolder" argument. Null means create mode, and most
     * methods branch on this: loading, deleting and saving rules need a non-null folder.
     */
    public Folders folder;
    public NoticeViewModel viewModel;

    public ImageView addIcon;
    /**
     * Paging cursor for loadFilters. Null asks for the first page and makes the next response
     * replace the whole list. After each page it holds the server's last value as a string, and
     * saveRules sets it back to null to force a full reload.
     */
    public String lastValue;
    public SwipeRecyclerView rulesList;
    public ListFooter loadMoreFooter;
    /**
     * Backing list of rulesAdapter: the adapter is built on this same list, so any change here
     * must be followed by a notify call to show up.
     */
    public List<NoticeFilter> filters = new ArrayList<>();
    public MailRulesAdapter rulesAdapter;
    /**
     * Used only to delay footer recalculation by 50 ms after a list change, so RecyclerView has
     * laid out the new items before visible positions are read.
     */
    public Handler handler = new Handler();
    /**
     * Set once rules are added or removed on an existing folder, so updateSaveButton can enable
     * confirm even when the name is unchanged; it is never reset here.
     */
    public boolean dirty;//是否修改了过滤规则的状态

    /**
     * Stores the activity, the singleton DAOs and sync manager, and the view model before any view
     * exists; initView and the network callbacks all depend on these being set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.folderStore = NoticeFolderDao.getInstance(activity);
        this.folderSyncManager = NoticeFolderOperDao.getInstance(this.activity);
        this.folderOperator = NoticeSyncManager.getInstance(this.activity);
        this.viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noticefolder_edit, container, false);
        Bundle args = getArguments();
        if (null != args) {
            // Missing arguments or a missing key leave folder null, which puts the whole screen in
            // create mode.
            folder = args.getParcelable("noticeFolder");
        }
        initView(view);
        return view;
    }

    /**
     * The header holding the name field and the delete and add icons is inflated on its own and
     * attached as a list header, so it scrolls together with the rules below it.
     */
    public final void initView(View view) {
        View header = LayoutInflater.from(activity).inflate(R.layout.notice_folder_edit_header, null);
        TextView titlView = view.findViewById(R.id.tvTitle);
        nameEdit = header.findViewById(R.id.editName);
        nameEdit.requestFocus();
        deleteIcon = header.findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);
        // A folder with a non-empty name switches the title to rename, prefills the name and puts
        // the cursor at its end; a folder without a name keeps the create title but still loads
        // rules.
        if (null != folder && !TextUtils.isEmpty(folder.getFolderName())) {
            titlView.setText(getString(R.string.note_Rename));
            //重命名
            nameEdit.setText(folder.getFolderName());
            nameEdit.setSelection(folder.getFolderName().length());
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            titlView.setText(getString(R.string.menu_group_list_new_folder));
        }
        cancelButton = view.findViewById(R.id.btnLeft);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        TextView textView = view.findViewById(R.id.tvLoading);
        textView.setText("");

        addIcon = header.findViewById(R.id.ivAdd);
        addIcon.setOnClickListener(this);

        rulesList = view.findViewById(R.id.rvRules);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rulesList.setLayoutManager(layoutManager);
        rulesList.setSwipeItemMenuEnabled(false);
        // Load more from the footer only fetches when a folder exists, because a new folder has no
        // rules on the server yet.
        loadMoreFooter = new ListFooter(activity);
        loadMoreFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (folder != null) {
                    loadFilters();
                }
            }
        });
        loadMoreFooter.hide();
        rulesList.addHeaderView(header);
        rulesList.addFooterView(loadMoreFooter);
        // Every scroll state change recomputes whether the footer should show and, once scrolling
        // stops at the bottom, asks the footer to load the next page.
        rulesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateFooterState();
                handleScrollState(newState);
            }
        });
        rulesAdapter = new MailRulesAdapter(activity, filters);
        // Clicking a rule removes it. For an existing folder the removal is also sent to the
        // server and marks the screen dirty; for a new folder it only leaves the in-memory list
        // that createFolder will send.
        rulesAdapter.setItemClickListener(new MailRulesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NoticeFilter filter) {
                if (folder != null) {
                    deleteFilter("" + filter.getId());
                    dirty = true;
                    updateSaveButton();
                }

                filters.remove(filter);
                rulesAdapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFooterState();
                    }
                }, 50);
            }
        });
        rulesList.setAdapter(rulesAdapter);
        // Only an existing folder has rules to fetch; a new folder shows the end state at once
        // since there is nothing to page through.
        if (folder != null) {
            loadFilters();
        } else {
            loadMoreFooter.showEndState();
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String name = s.toString();
                    // Example: pasting 20 characters keeps the first 16 and puts the cursor at 16.
                    // The setText call runs this watcher again with 16 characters, which passes
                    // the check, so it does not loop.
                    if (name.length() > 16) {
                        //超过16个字符，直接截断
                        nameEdit.setText(name.substring(0, 16));
                        nameEdit.setSelection(16);
                        CxToast.makeText(activity, "").show();
                    }
                }
                if (nameEdit.getText().length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
                updateSaveButton();
            }
        });
        // Sets the button state for the initial name, since the watcher only fires on later edits.
        updateSaveButton();
    }

    /**
     * Shows the footer only when the list does not fit on screen: the item count minus one must
     * exceed the span of visible positions. Example: a count of 12 with positions 0 to 6 visible
     * gives 11 > 6, so the footer shows. A last position of -1 means nothing is laid out yet, and
     * the footer is hidden.
     */
    public final void updateFooterState(){
        LinearLayoutManager layoutManager = (LinearLayoutManager) rulesList.getLayoutManager();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int totalCount = rulesList.getAdapter().getItemCount() - 1;
        if (totalCount > lastVisible - firstVisible && lastVisible !=-1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }

    }

    /**
     * 滚动停止且到达列表底部时加载更多
     */
    public final void handleScrollState(int state) {
        // Example: with an item count of 10 and position 9 as the last visible one, the bottom has
        // been reached and the footer's loadMore is triggered; a list still moving or settling is
        // ignored.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rulesList.getLayoutManager();
        int lastedPosition = layoutManager.findLastVisibleItemPosition();
        int totalCount = rulesList.getAdapter().getItemCount() - 1;
        if (state == RecyclerView.SCROLL_STATE_IDLE && totalCount == lastedPosition) {
            loadMoreFooter.loadMore();
        }
    }

    /**
     * Requires folder to be non-null. Each call makes a new request with the current cursor and a
     * new observer tied to the view lifecycle, so the observer stops once the view is destroyed.
     */
    public final void loadFilters() {
        int folderId = folder.getId();
        LiveData<Resource2<TData<PullFilter>>> result = viewModel.getPullFilter("" + folderId, lastValue);
        result.observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PullFilter>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PullFilter>> tDataResource) {
                if (tDataResource.isSuccess() && null != tDataResource.data) {
                    TData<PullFilter> data = tDataResource.data;
                    if (data.getResult() == 1) {
                        PullFilter resultFilter = data.getData();
                        if (null != resultFilter) {
                            // The old rules are cleared only when the first page's response
                            // arrives, not before the request, so they stay visible while it
                            // loads.
                            if (null == lastValue) {
                                //全量刷新，先清除老数据
                                filters.clear();
                            }
                            // A last-page flag of 1 disables the footer's loading, so no further
                            // onLoadMore fetches are made until a reload changes the state.
                            if (resultFilter.getLastPage() == 1) {
                                loadMoreFooter.setLoadEnable(false);
                                loadMoreFooter.showEndState();
                            } else {
                                loadMoreFooter.setLoadEnable(true);
                                loadMoreFooter.showNormalState();
                            }
                            // The cursor is stored even when the page has no items, so the next
                            // call asks for the page after this one.
                            lastValue = "" + resultFilter.getLastValue();
                            List<NoticeFilter> list = resultFilter.getList();
                            if (!CommonUtils2.anyCollectionEmpty(list)) {
                                filters.addAll(list);
                                rulesAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the confirm button's clickable state in step with the name and the dirty flag; it is
     * called after every name edit and every rule change on an existing folder.
     */
    public final void updateSaveButton() {
        if (nameEdit.getText().length() > 0) {
            // Same name as stored and no rule changes means there is nothing to save, so confirm
            // is not clickable.
            if (folder != null && TextUtils.equals(folder.getFolderName(), nameEdit.getText()) && !dirty) {
                confirmButton.setTextColor(Color.parseColor(""));
                confirmButton.setClickable(false);
            } else {
                confirmButton.setTextColor(Color.parseColor(""));
                confirmButton.setClickable(true);
            }
        } else {
            confirmButton.setTextColor(Color.parseColor(""));
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that CommonUtils.isFastClick rejects with a 300 interval are dropped, so a quick
        // second tap cannot send create or rename twice.
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        if (v.equals(cancelButton)) {
            //关闭当前界面
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (v.equals(confirmButton)) {
            if (null != folder) {
                //重命名文件夹
                renameFolder(folder, nameEdit.getText().toString());
            } else {
                String folderName = nameEdit.getText().toString();
                createFolder(folderName);
            }
        } else if (v.equals(deleteIcon)) {
            // Clearing the text fires the watcher, which hides this icon and makes confirm not
            // clickable.
            nameEdit.setText("");
            nameEdit.setSelection(0);
        } else if (v.equals(addIcon)) {
            openContactPicker();
        }
    }

    /**
     * The picker is opened for a result with REQUEST_SELECT_CONTACTS; the people and departments
     * it returns are turned into rules in onActivityResult.
     */
    public final void openContactPicker() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.EXTRA_SCENE, CommonConstants.SCENE_NOTICE_FOLDER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("functionalDept", 1);//多功能部门
        bundle.putInt("fromType", 0);
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, bundle, REQUEST_SELECT_CONTACTS);
    }

    /**
     * Takes a JSON array string of new rules only. After the server accepts it, the cursor is
     * reset and the full list reloaded, so the new rules come back from the server instead of
     * being added locally. This observer is tied to the fragment, not to its view.
     */
    public final void saveRules(String filters) {
        LiveData<Resource2<TData<String>>> result = viewModel.saveFolderRules("" + folder.getId(), filters);
        result.observe(NoticeListFolderFragment.this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                if (tDataResource.isSuccess() && null != tDataResource.data) {
                    TData<String> tData = tDataResource.data;
                    if (tData.getResult() == 1) {
                        lastValue = null;
                        //保存规则成功，刷新规则列表
                        loadFilters();
                    }
                }
            }
        });
    }

    /**
     * Checks the network, then guest status, before sending the name and current in-memory rules;
     * buildFiltersJson gives null when there are none. A result of 1 stores the returned folder
     * locally and closes with RESULT_OK, putting the returned folder in the intent even when it is
     * null. Any other result shows the server's error text and keeps the screen open.
     */
    public final void createFolder(String folderName) {
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            CxToast.makeText(activity, com.gartetor.R.string.message_no_network).show();
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        LiveData<Resource2<TData<Folders>>> result = viewModel.createFolder(folderName, buildFiltersJson(filters));
        result.observe(NoticeListFolderFragment.this, new Observer<Resource2<TData<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> tDataResource) {
                // Responses that arrive after the activity is destroyed are dropped, so no views
                // are touched and finish is not called again.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                if (tDataResource.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (tDataResource.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    TData<Folders> tData = tDataResource.data;
                    if (tData == null) {
                        return;
                    }
                    if (tData.getResult() == 1) {
                        Folders cache = tData.getData();
                        if (cache != null) {
                            folderStore.save(cache);
                            CxToast.makeText(activity, tData.getMsg()).show();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("folders", cache);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        CxToast.makeText(activity, tData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * Guest status is checked before the network here, in the reverse order of createFolder. Being
     * offline, a request error or a result other than 1 all save the name locally with isFailed
     * true; only a result of 1 saves it without a pending record. Every path except the guest case
     * and loading ends in saveFolderName, which closes the screen.
     */
    public final void renameFolder(final Folders folder, final String newName) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            saveFolderName(newName, true);
            return;
        }
        NoticeRepository.getInstance().updateFolder(NoticeListFolderFragment.this, folder.getUuid(), newName, null, new Observer<Resource2<TData<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> tDataResource) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                if (tDataResource.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (tDataResource.isError()) {
                    saveFolderName(newName, true);
                } else if (tDataResource.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    TData<Folders> result = tDataResource.data;
                    if (null != result && result.getResult() == 1) {
                        saveFolderName(newName, false);
                    } else {
                        saveFolderName(newName, true);
                    }

                }

            }
        });


    }

    /**
     * Changes the argument folder in place and saves it to the local folder store, so the returned
     * intent and local storage both carry the new name whether or not the server took it.
     */
    public final void saveFolderName(String folderName, boolean isFailed) {
        folder.setFolderName(folderName);
        folderStore.save(folder);
        //服务端未更新成功时，记录待同步的修改操作
        if (isFailed) {
            // The record is built from the already renamed folder; a null record is skipped and
            // nothing is queued.
            NoticeFolderOperInfo folderInfo = folderOperator.buildFolderOperInfo(folder, 1);
            if (null != folderInfo) {
                folderSyncManager.save(folderInfo);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("folders", folder);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Turns picked people into type 1 rules and picked departments into type 3 rules, skipping any
     * that already match an entry in filters by dataId and type. For an existing folder they go to
     * the server through saveRules and come back by reload; for a new folder they are only added
     * to the local list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CONTACTS && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> personList = null;
            ArrayList<ContactsDepartmentInfo> deptList = null;
            if (null != data) {
                personList = data.getParcelableArrayListExtra("selectedItems");
                deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            }
            // A null or empty person list from the intent falls back to the selection cache;
            // departments have no such fallback.
            if (CommonUtils2.anyCollectionEmpty(personList)) {
                //可能是从联系人缓存中获取人员
                personList = ContactSelectionCache.getSelectedPersons(true);
            }
            List<NoticeFilter> pullFilters = new ArrayList<>();
            if (!CommonUtils2.anyCollectionEmpty(personList)) {
                for (ContactPersonInfo person : personList) {
                    if (!containsFilter(person.getPuid(), 1)) {
                        NoticeFilter filter = new NoticeFilter();
                        filter.setType(1);
                        filter.setDataId(person.getPuid());
                        filter.setName(person.getShowName());
                        filter.setPic(person.getPic());
                        pullFilters.add(filter);
                    }

                }
            }
            if (!CommonUtils2.anyCollectionEmpty(deptList)) {
                //部门规则
                for (ContactsDepartmentInfo dept : deptList) {
                    if (!containsFilter(dept.getId(), 3)) {
                        NoticeFilter filter = new NoticeFilter();
                        filter.setType(3);
                        filter.setDataId(dept.getId());
                        filter.setName(dept.getName());
                        // A department is flagged as multi-function when its open value is 2;
                        // buildFiltersJson adds an extra field for such rules.
                        filter.setFuncDept(dept.getOpen() == 2);
                        pullFilters.add(filter);
                    }

                }
            }
            if (!CommonUtils2.anyCollectionEmpty(pullFilters)) {
                if (folder != null) {
                    saveRules(buildFiltersJson(pullFilters));
                    dirty = true;
                    updateSaveButton();
                } else {
                    // New rules go in at index 0, so the latest picks show at the top above
                    // earlier ones.
                    filters.addAll(0, pullFilters);
                    rulesAdapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFooterState();
                        }
                    }, 50);
                }
            }

        }
    }

    /**
     * 判断是否已存在过滤规则,避免重复添加
     */
    public final boolean containsFilter(String dataId, int type) {
        for (NoticeFilter filter : filters) {
            if (TextUtils.equals(filter.getDataId(), dataId) && filter.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives null for a null or empty list, so createFolder sends no rules. Otherwise each rule
     * becomes an object with type, dataId and name. Example: one person rule gives
     * [{"type":1,"dataId":"p1","name":"Ann"}]. If a JSONException occurs, the loop stops and the
     * array built so far is still returned.
     */
    public final String buildFiltersJson(List<NoticeFilter> pullFilters) {
        JSONArray filterArray = new JSONArray();
        if (CommonUtils2.anyCollectionEmpty(pullFilters)) {
            return null;
        }
        try {
            for (NoticeFilter filter : pullFilters) {
                JSONObject filterJson = new JSONObject();
                filterJson.put("type", filter.getType());
                filterJson.put("dataId", filter.getDataId());
                filterJson.put("name", filter.getName());
                if (filter.isFuncDept()) {
                    filterJson.put("", 1);
                }
                filterArray.put(filterJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filterArray.toString();
    }

    /**
     * Sends the removal of one rule by id for the current folder; the caller has already removed
     * it locally and marked the screen dirty, whatever this request returns.
     */
    public final void deleteFilter(String filterId) {
        LiveData<Resource2<TData<String>>> result = viewModel.removeFolderFilter("" + folder.getId(), filterId);
        result.observe(NoticeListFolderFragment.this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataResource) {
                if (tDataResource.isSuccess() && null != tDataResource.data) {
                    TData<String> tData = tDataResource.data;
                    tData.getResult();
                }
            }
        });
    }
}
