package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.callback2.CallBackHub;
import chat.listener2.SearchPresenter;
import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener, ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {

    public FragmentActivity activity;
    public View mainView;
    public Button cancelButton;

    public ImageView emptyImage;
    public TextView emptyTextView;
    public View emptyView;

    public View loadingView;

    public ContactChain<ContactsDepartmentInfo> departmentCache;

    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();

    public TextView titleView;

    public int fromType;

    public ContactsPersonList personList;
    public ContactsPersonAdapter adapter;

    public List<ContactsDepartmentInfo> deptList2;

    public PersonsDeptsDao contactCache;

    public ContactPersonDao cacheManager;

    public ViewGroup contentContainer;

    public int contactType;

    public String keyword;

    public int totalCount;

    public int pageIndex = 0;

    public boolean choiceMode;

    public boolean hasLoaded = false;

    public ProgressBar progressBar;

    public int loadType = 1;

    public int sortType = 0;

    public boolean needReload = false;

    public boolean hasCachedData = false;

    public String folderId = "";

    public ContactsDepartmentInfo currentDept;

    public String fullName = "";

    public String contactSource = "";

    public String currentTitle2 = "";

    public int unitUserCount = 0;

    public String queryText = "";

    public BackgroundTaskHandle asyncTaskHelper;

    public ContactAllViewModel allContactViewModel;
    public BuildDeptViewModel deptViewModel;

    public boolean isInitialized = false;

    public final void loadDeptPersons2() {
        // Reset on every call, including the early returns, so a count from a previous department
        // never survives.
        unitUserCount = 0;
        if (currentDept == null) {
            return;
        }

        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew...HideUser=" + currentDept.getHideUser());

        // A department that hides its users skips the network and goes straight through the
        // empty-result path.
        if (currentDept.getHideUser() == 1) {
            onUnitsPostExecute(new ArrayList<>());
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        // One-element array so the background worker can hand an error message out of the
        // anonymous class; it is written only when the server answers with a non-success result.
        final String[] err = new String[1];
        // Filled on the background thread and read in onComplete; it is created fresh on each
        // call, so a second load never mixes pages with the first.
        final List<ContactPersonInfo> listAll = new ArrayList<>();

        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // Re-checks currentDept because this runs later on another thread; if it
                        // is null by then, an empty id is used.
                        String deptId = currentDept != null ? currentDept.getId() : "";
                        boolean complete = false;
                        String lastOffset = "";
                        // Pages through the department by offset. The loop ends when the server
                        // returns an empty offset or marks the last page (lastPage == 1), which
                        // are the only exits that report complete = true. A null response, a null
                        // body or a result other than 1 also stops the loop, but complete stays
                        // false.
                        do {
                            LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew offset=" + lastOffset);
                            retrofit2.Response<TData<TList<ContactPersonInfo>>> res = allContactViewModel.searchPersonsByOffset(folderId, deptId,
                                    ContactPersonFragment.resolveDeptName(ContactPersonFragment.this, ContactPersonFragment.getDeptId(ContactPersonFragment.this)), lastOffset);
                            if (res != null) {
                                TData<TList<ContactPersonInfo>> data = res.body();
                                if (data != null && data.getResult() == 1 && data.getData() != null) {
                                    int lastPage = data.getData().getLastPage();
                                    List<ContactPersonInfo> list = data.getData().getList();
                                    if (list != null) {
                                        listAll.addAll(list);
                                    }
                                    // The next request continues from the offset the server
                                    // returned. For example, page one gives offset "A", page two
                                    // is requested with "A" and gives an empty offset, and the
                                    // loop stops after two requests.
                                    lastOffset = data.getData().getLastValue();
                                    if (TextUtils.isEmpty(lastOffset) || lastPage == 1) {
                                        complete = true;
                                        break;
                                    }
                                } else {
                                    if (data != null) {
                                        LogFacade.createWriter().logger().w("ContactPersonFragment", "getDeptNetworkDataNew do.." + data.getErrorMsg());
                                        err[0] = data.getErrorMsg();
                                    }
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);
                        // Only a non-empty result replaces the cache; when paging ends with
                        // nothing collected, the cached persons of this department are left
                        // untouched.
                        if (!(listAll == null || listAll.isEmpty())) {//此时需要更新一波人变更的缓存
                            LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew listAll=" + listAll.size());
                            // Stale entries are removed before the fresh list is saved. If this
                            // order were reversed, the save would be undone and the cache would
                            // end up empty.
                            cacheManager.deleteUnitPersonsByUnitFid("1", ContactPersonFragment.buildPersonsText(ContactPersonFragment.this), folderId);
                            if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null && currentDept != null) {
                                ContactPersonFragment.getPersonDao(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                            }

                            // Every fetched person is tagged with category 1 and the current
                            // department id, so that the cache save and the dao insert below file
                            // them under this department.
                            for (ContactPersonInfo ci : listAll) {
                                ci.setCata(1);
                                if (currentDept != null) {
                                    ci.setDeptID(currentDept.getId());
                                }
                            }
                            cacheManager.saveUnitPersons(listAll, "1", deptId, folderId);

                            if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null) {
                                ContactPersonFragment.getPersonDao(ContactPersonFragment.this).insertDeptPersons(currentDept, listAll, folderId);
                            }
                        }
                        LogFacade.createWriter().logger().i("ContactPersonFragment", "doInBackground---end=" + complete);
                        return complete;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {

                        personList.refreshComplete();

                        loadingView.setVisibility(View.GONE);

                        LogFacade.createWriter().logger().i("ContactPersonFragment", "onComplete---aBoolean=" + aBoolean + ",choiceModel=" + choiceMode);

                        // A false result means paging stopped early on an error or a null
                        // response. In that case the list is not shown and only the avatar view is
                        // hidden.
                        if (aBoolean) {
                            ContactPersonFragment.setSearchVisible(ContactPersonFragment.this, true);
                            needReload = false;
                            setPersonListData(listAll);
                            if (listAll != null && !listAll.isEmpty()) {
                                LogFacade.createWriter().logger().i("ContactPersonFragment", "onComplete---2---from1=contrast,from2="
                                        + ContactPersonFragment.getOwnerUid(ContactPersonFragment.this) + ",unitUserCount="
                                        + ContactPersonFragment.getFilterMode(ContactPersonFragment.this));

                                if (fromType != CommonConstants.SPECIAL_FROM_TYPE) {
                                    if ("contrast".equals(ContactPersonFragment.getOwnerUid(ContactPersonFragment.this))
                                            && ContactPersonFragment.getFilterMode(ContactPersonFragment.this) == 0) {
                                        ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                                    } else {
                                        ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, true);
                                    }
                                }

                                ContactPersonFragment.setPersonsData(ContactPersonFragment.this, listAll);

                                // Always true here, because the enclosing branch already requires
                                // a non-empty list, so the else branch below is never reached from
                                // this path.
                                if (listAll != null && listAll.size() > 0) {
                                    hasCachedData = false;
                                    ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                    // The count is the persons fetched plus the existing
                                    // department size. For example, 12 persons and 3
                                    // sub-departments gives 15.
                                    ContactPersonFragment.setDeptCount(ContactPersonFragment.this,
                                            listAll.size() + ContactPersonFragment.getDeptSize(ContactPersonFragment.this));
                                    LogFacade.createWriter().logger().i("ContactPersonFragment", "-----------------onComplete---3----------");
                                } else {
                                    if (ContactPersonFragment.getFilterMode(ContactPersonFragment.this) > 0 && hasCachedData) {
                                        ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                        ContactPersonFragment.setDeptCount(ContactPersonFragment.this, ContactPersonFragment.getFilterMode(ContactPersonFragment.this));
                                    }
                                    LogFacade.createWriter().logger().i("ContactPersonFragment", "---4----listAll is empty");
                                }

                            } else {
                                //为空
                                LogFacade.createWriter().logger().i("ContactPersonFragment", "onComplete--1 listAll is empty");
                                // The empty state is shown only when there are no sub-departments
                                // either. Otherwise the departments alone fill the list.
                                deptList2 = adapter.getDepartments();
                                if (deptList2 == null || deptList2.isEmpty()) {
                                    setContentVisible(true);

                                    emptyView.setVisibility(View.GONE);
                                    emptyTextView.setVisibility(View.VISIBLE);
                                }

                                if (ContactPersonFragment.getFilterMode(ContactPersonFragment.this) > 0 && hasCachedData) {
                                    ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                    ContactPersonFragment.setDeptCount(ContactPersonFragment.this, ContactPersonFragment.getFilterMode(ContactPersonFragment.this));
                                }
                            }
                        } else {
                            ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                        }
                        // Outside choice mode the loaded flag is always cleared, overriding
                        // whatever the branch above set.
                        if (!choiceMode) {
                            ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the refresh indicator and loading view are reset here. The list
                        // keeps whatever it showed before.
                        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew onError..." + e.toString());
                        personList.refreshComplete();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    public final String getSelectedUids() {
        StringBuilder sb = new StringBuilder();

        // Without both a source and a folder id there is nothing to query, so an empty string is
        // returned.
        if (TextUtils.isEmpty(contactSource) || TextUtils.isEmpty(folderId)) {
            return sb.toString();
        }

        List<PersonsDeptsInfo> selectedPeples = contactCache.queryByPpath(contactSource, folderId);
        if (selectedPeples != null && selectedPeples.size() > 0) {
            for (int i = 0; i < selectedPeples.size(); i++) {
                PersonsDeptsInfo info = selectedPeples.get(i);
                sb.append(info.getUid() + ",");
            }
        }

        // Drops the trailing comma from the join. For example, uids 5 and 7 build "5,7," and this
        // returns "5,7".
        if (!TextUtils.isEmpty(sb.toString())) {
            String beforeStr = sb.substring(sb.length() - 1, sb.length());
            if (beforeStr.equals(",")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();
    }

    public final void updateTitle() {
        if (sortType == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName);
                currentTitle2 = fullName;
            } else if (currentDept != null) {
                titleView.setText(currentDept.getName());
            }
            // The title text size is adjusted only until the fragment is initialized, so later
            // title changes keep the current size.
            if (!isInitialized) {
                adjustTitleTextSize();
            }
        }
    }

    /**
     * Letter grouping is ignored in pick mode, so a selection list is never regrouped.
     */
    public final void applyGroupByLetter(boolean groupByLetter) {
        // 如果在选择，不能分组显示
        if (!isPickMode()) {
            personList.setGroupByLetter(groupByLetter);
        }
    }

    public void setDepartments(List<ContactsDepartmentInfo> deptList) {
    }

    public class GroupCreateCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public ContactsDepartmentInfo group;

        public GroupCreateCallbacks(ContactsDepartmentInfo group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<String>(activity, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed first, so each create request fires only once and is not
            // redelivered on configuration change.
            ContactPersonFragment.getLoaderManager(ContactPersonFragment.this).destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            // An empty response and a result other than 1 both show the failure toast. A JSON
            // parse error is only printed and shows no toast.
            String datas = data.getJson();
            if (!TextUtils.isEmpty(datas)) {

                try {
                    JSONObject json = new JSONObject(datas);
                    int result = json.optInt("result", 0);
                    if (result == 1) {
                        String circleId = json.getJSONObject("msg").optString("circleid", "");
                        if (!TextUtils.isEmpty(circleId)) {

                            // These static flags are raised only when a circle id comes back, so
                            // the calling screens can see that something was created.
                            BuildNewDeptActivity.changed = true;
                            BuildPersonActivity.addSucceeded = true;

                            Group group = new Group();
                            group.setId(circleId);
                            CallBackHub.getGroupCallBack().openGroup(activity, circleId, "", "");
                        }

                    } else {
                        CxToast.makeText(activity, "一键小组失败").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                CxToast.makeText(activity, "一键小组失败").show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    public final class PersonListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        public PersonListLoaderCallbacks() {
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<ContactPersonInfo>> loader = null;
            switch (id) {
                // Id 69 is the only loader this class builds. Any other id returns null.
                case 69: {
                    loader = new DataListLoader<ContactPersonInfo>(activity, args, ContactPersonInfo.class, false);
                    break;
                }
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            ContactPersonFragment.getLoaderManager(ContactPersonFragment.this).destroyLoader(69);
            // A non-success result is ignored entirely. A successful but empty list falls back to
            // loading friends instead of clearing the cache.
            if (data.getResult() == 1) {
                if (data.getData() != null && data.getData().getList() != null && data.getData().getList().size() > 0) {
                    // The person cache is cleared and then refilled, so it mirrors exactly the
                    // latest non-empty result.
                    ContactPersonFragment.getPersonCache2(ContactPersonFragment.this).clear();
                    ContactPersonFragment.getPersonCache2(ContactPersonFragment.this).addAll(data.getData().getList());

                    ContactPersonFragment.updatePersonCache(ContactPersonFragment.this, data.getData().getList());
                } else {
                    ContactPersonFragment.startFriendLoad(ContactPersonFragment.this);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }

    }

}
