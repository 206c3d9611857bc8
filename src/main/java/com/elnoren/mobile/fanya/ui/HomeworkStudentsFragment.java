/*
 * Shows a paged list of people for a class or a homework job, and can let the user pick members
 * from it and return them to the calling activity. onActivityCreated reads the arguments and
 * starts the first load. Later pages come through the load-more listener. Choice mode pages class
 * members by offset, non-choice mode pages a job's finished or unfinished list by page number, and
 * when hosted with from == 1 the host drives keyword searches through searchPersons. All three
 * load paths append into the shared persons list, which the adapter renders together with the
 * shared selectedItems and fixedItems lists. Toolbar actions return the selection as an activity
 * result.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.study.contacts.coursebean.StudentClassMember;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.error.ErrorMessages;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import network.ResponseConverter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class HomeworkStudentsFragment extends BaseFragment {

    /**
     * FIRST_PAGE is the lowest page number sent to the server, and PAGE_SIZE is the page length
     * used by all three requests and by the end-of-list tests.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Request code for the search activity, whose OK result is forwarded unchanged to the host in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_PERSON = 8345;

    public NBSTraceUnit traceUnit;
    /**
     * Backing list handed to the adapter, so changes here show up after notifyDataSetChanged;
     * onPagedPersonsLoaded replaces it, together with a new adapter, while reload is set.
     */
    List<ContactPersonInfo> persons = new ArrayList<>();
    private LoadMoreFooter footer;
    private HomeworkStudentsAdapter adapter;
    private StiffSearchBar searchBar;
    private TextView emptyView;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private CToolbar toolbar;
    /**
     * Page number last returned by a search response; searchPersons asks for the page after it
     * unless the keyword changed.
     */
    private int pageIndex;
    private String jobId;
    private String clazzId;
    private String courseId;
    private String knowledgeId;
    /**
     * Last positive allCount reported by the job list; compared with persons.size() to decide
     * whether more pages exist, and used for the tab counts.
     */
    private int totalCount;
    /**
     * Class size from the "students" argument; the opposite tab shows studentCount minus
     * totalCount.
     */
    private int studentCount;
    /**
     * Picks the finished or unfinished job list URL, and decides which host tab receives
     * totalCount.
     */
    private boolean finished;
    /**
     * While true, loadJobPersons requests the first page and onPagedPersonsLoaded rebuilds the
     * list and the adapter; it is cleared after each job page is handled.
     */
    private boolean reload;
    private boolean choiceMode;//是否可选择
    /**
     * A value of 1 hides the select-all action in onActivityCreated.
     */
    private int showCheckAll;
    private ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    /**
     * Filled from the "selectedItems" argument. These members cannot be toggled, are skipped by
     * select-all, and still count toward the all-selected total.
     */
    private ArrayList<ContactPersonInfo> fixedItems = new ArrayList<>();//固定成员
    private ArrayList<Clazz> selectedClazzItems = new ArrayList<>();
    /**
     * The value "contrast" makes taps open profiles instead of toggling, and hides the done
     * action.
     */
    private String contrastFrom;
    private String currentKeyword;
    /**
     * A value of 1 means the host is NoticePersonSearchActivity: no automatic first load,
     * load-more runs the current search, and the host's confirm button is refreshed.
     */
    private int fromType;

    /**
     * The footer is switched to its loading state before the request, which also makes
     * updateLoadMoreState leave the footer alone until the page arrives.
     */
    SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            footer.onLoading();
            if (fromType != 1) {
                loadPersons();
            } else {
                searchPersons(currentKeyword);
            }
        }
    };
    CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // Select-all toggle: the selection is always cleared first, so a press while
            // allSelected is true deselects everyone. Otherwise every non-fixed person loaded so
            // far is added, and members on pages not yet fetched are not included.
            if (actionView == HomeworkStudentsFragment.this.toolbar.getLeftAction2()) {
                if (persons != null) {
                    selectedItems.clear();
                    if (!allSelected) {
                        for (ContactPersonInfo contactPersonInfo : persons) {
                            if (!isFixedItem(contactPersonInfo)) {
                                selectedItems.add(contactPersonInfo);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                refreshToolbar();
            } else if (actionView == HomeworkStudentsFragment.this.toolbar.getLeftAction()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedItems);
                intent.putExtra("selectedClazzItems", selectedClazzItems);
                getActivity().setResult(10, intent);
                getActivity().onBackPressed();
            } else if (actionView == HomeworkStudentsFragment.this.toolbar.getRightAction()) {
                confirmSelection();
            }
        }
    };
    /**
     * Written only by refreshToolbar, so it reflects the state after the last selection change and
     * drives the select-all toggle.
     */
    private boolean allSelected;
    /**
     * Taps on fixed members do nothing in choice mode. Contrast mode opens the profile instead of
     * toggling, and outside choice mode every tap opens the tapped person's profile by puid.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ContactPersonInfo person = (ContactPersonInfo) adapter.getItem(position);
            if (choiceMode) {
                if (isFixedItem(person)) return;//固定选中的不执行切换
                if (contrastFrom.equals("contrast")) {
                    Intent intent = ProfileIntents.createIntent(getContext(), person.getPuid());
                    startActivity(intent);
                    return;
                }
                togglePerson(person);
            } else {
                Intent intent = ProfileIntents.createIntent(getContext(), person.getPuid());
                startActivity(intent);
            }
        }
    };

    private Handler uiHandler = new Handler();

    /**
     * The footer serves both as the list footer and as the load-more view. It is hidden at first
     * and only shown when updateLoadMoreState finds rows beyond the visible range.
     */
    private void initLoadMore() {
        footer = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(footer);
        recyclerView.setLoadMoreView(footer);
        recyclerView.setAutoLoadMore(true);
        footer.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        footer.hideFootView();
    }

    /**
     * 切换选中状态
     */
    private void togglePerson(ContactPersonInfo person) {
        // Matching uses puid rather than object identity, because the same person can arrive as
        // different objects from separate loads.
        boolean contains = false;
        Iterator<ContactPersonInfo> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ContactPersonInfo item = iterator.next();
            if (item.getPuid().equals(person.getPuid())) {
                // The break right after remove is required: advancing the iterator after a direct
                // list remove would throw ConcurrentModificationException.
                selectedItems.remove(item);
                contains = true;
                break;
            }
        }
        if (!contains) {
            selectedItems.add(person);
        }
        adapter.notifyDataSetChanged();
        refreshToolbar();
    }

    /**
     * Same puid toggle as togglePerson, except that a person not yet selected is not added while
     * allSelected is true; removals still happen.
     */
    private void togglePersonUnlessAllSelected(ContactPersonInfo person) {
        boolean contains = false;
        Iterator<ContactPersonInfo> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ContactPersonInfo item = iterator.next();
            if (item.getPuid().equals(person.getPuid())) {
                selectedItems.remove(item);
                contains = true;
                break;
            }
        }
        if (!contains && !allSelected) {
            selectedItems.add(person);
        }
        adapter.notifyDataSetChanged();
        refreshToolbar();
    }

    /**
     * 成员搜索
     */
    private void openPersonSearch() {
        Intent intent = new Intent(getActivity(), NoticePersonSearchActivity.class);
        Bundle arguments = getArguments();
        arguments.putString("clazzid", clazzId);
        arguments.putString("courseid", courseId);
        arguments.putBoolean("choiceMode", choiceMode);
        arguments.putString("contrastFrom", "contrast");
        arguments.putInt("from", 1);
        arguments.putParcelableArrayList("selectedItems", fixedItems);
        arguments.putSerializable("selectedClazzItems", selectedClazzItems);
        intent.putExtras(arguments);
        startActivityForResult(intent, REQUEST_SELECT_PERSON);
    }

    /**
     * Linear scan by puid over fixedItems; an empty fixed list returns false at once.
     */
    public boolean isFixedItem(ContactPersonInfo item) {
        if (null != fixedItems && !fixedItems.isEmpty()) {
            Iterator<ContactPersonInfo> iterator = fixedItems.iterator();
            while (iterator.hasNext()) {
                ContactPersonInfo cur = iterator.next();
                if (cur.getPuid().equals(item.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts only the loaded persons that are fixed, so fixed members on pages not yet fetched are
     * not counted toward the select-all total.
     */
    private int countFixedItems() {
        int count = 0;
        for (ContactPersonInfo cur : persons) {
            if (isFixedItem(cur)) {
                count++;
            }
        }
        return count;
    }

    public List<ContactPersonInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Offset path result. A null list is ignored, leaving the footer state untouched. A page
     * shorter than PAGE_SIZE ends paging: 20 items keep load-more on, 7 items finish it, and only
     * then is the empty view decided.
     */
    private void onPersonsLoaded(List<ContactPersonInfo> personInfos) {
        if (personInfos != null) {
            if (personInfos.size() != 0) {
                for (ContactPersonInfo info : personInfos) {
                    // Each person is stamped with the current class id before being stored.
                    info.setClassId(clazzId);
                }
                persons.addAll(personInfos);
                adapter.notifyDataSetChanged();
                searchBar.show();
            }
            if (personInfos.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                footer.onLoadFinish(false, false);
                if (persons.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                recyclerView.loadMoreFinish(false, true);
                footer.onLoadFinish(false, true);
            }
            updateLoadMoreState();
        }
    }

    /**
     * Search path result. Each StudentClassMember is copied into a ContactPersonInfo, with uid
     * becoming puid and img becoming pic. A response at page 1 or lower replaces the list, so a
     * new keyword starts fresh. Later pages are appended.
     */
    private void onClassMembersLoaded(ListData listData) {
        List<ContactPersonInfo> list = new ArrayList<>();
        if (listData != null) {
            if (listData.getList() != null) {
                List<StudentClassMember> classMemberList = (List<StudentClassMember>) listData.getList();
                for (StudentClassMember cur : classMemberList) {
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setName(cur.getName());
                    info.setPuid(cur.getUid());
                    info.setPic(cur.getImg());
                    list.add(info);
                }
            }
            pageIndex = listData.getPage();
            if (pageIndex <= FIRST_PAGE) {
                persons.clear();
            }
            persons.addAll(list);
            adapter.notifyDataSetChanged();
            // Paging ends once the returned page reaches pageCount, for example page 3 of 3. Page
            // 2 of 3 leaves load-more on.
            if (pageIndex >= listData.getPageCount()) {
                recyclerView.loadMoreFinish(false, false);
                footer.onLoadFinish(false, false);
                if (persons.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                recyclerView.loadMoreFinish(false, true);
                footer.onLoadFinish(false, true);
            }
            updateLoadMoreState();
        }
    }

    private void onPagedPersonsLoaded(TListData<ContactPersonInfo> listData) {
        // A zero or missing count keeps the previous totalCount. If no positive count ever
        // arrived, totalCount stays 0 and the list is treated as complete.
        if (listData.getAllCount() > 0) {
            totalCount = listData.getAllCount();
        }
        if (getActivity() instanceof HomeworkStudentsActivity) {
            HomeworkStudentsActivity parent = (HomeworkStudentsActivity) getActivity();
            // Tab counts with 40 students and totalCount 25: the finished list puts 25 on the left
            // tab and 15 on the right, and the unfinished list puts them the other way round.
            if (finished) {
                parent.setLeftTabCount(totalCount);
                parent.setRightTabCount(studentCount - totalCount);
            } else {
                parent.setRightTabCount(totalCount);
                parent.setLeftTabCount(studentCount - totalCount);
            }
        }
        if (persons == null || reload) {
            persons = new ArrayList<>();
            adapter = new HomeworkStudentsAdapter(getActivity(), persons);
            recyclerView.setAdapter(adapter);
        }
        List<ContactPersonInfo> morePersons = listData.getList();
        if (morePersons != null) {
            for (ContactPersonInfo info : morePersons) {
                info.setClassId(clazzId);
            }
            persons.addAll(morePersons);
            // Avatar URLs are rewritten across the whole list, not only the new page, and URLs
            // already rewritten no longer match the token.
            resizeAvatars();
            adapter.notifyDataSetChanged();
        }

        if (persons.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // More pages exist only while fewer than totalCount persons are loaded; for example, 40
        // loaded of 45 keeps load-more on.
        if (persons.size() >= totalCount) {
            recyclerView.loadMoreFinish(false, false);
            footer.onLoadFinish(false, false);
        } else {
            recyclerView.loadMoreFinish(false, true);
            footer.onLoadFinish(false, true);
        }
        reload = false;
        updateLoadMoreState();
    }

    private void loadClazzPersons() {
        // Offset paging: the next request starts at the number of persons already held, for
        // example 20 after one full page.
        int offset = persons != null ? persons.size() : 0;
        final int capturedSize = offset;
        String url = String.format(com.elnoren.mobile.ApiUrls.clazzPersonsUrl(), clazzId, offset, PAGE_SIZE);
        // After verification the callback calls the method again, which recomputes the offset from
        // the list at that time.
        CourseApi.getInstance().queryContacts(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadClazzPersons();
            }
        }).observe(getViewLifecycleOwner(), new Observer<Resource2<Result<List<ContactPersonInfo>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<ContactPersonInfo>>> response) {
                if (response.isLoading()) {
                    // The full-screen spinner appears only on the first load (offset 0 or 1);
                    // later pages rely on the footer.
                    if (capturedSize <= 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        List<ContactPersonInfo> controlMembers = response.data.getData();
                        onPersonsLoaded(controlMembers);
                    } else if (response.isError()) {
                        CxToast.makeText(getActivity(), ErrorMessages.getMessage(response.throwable)).show();
                    }
                }
            }
        });
    }

    private void loadPersons() {
        if (choiceMode) {
            loadClazzPersons();
        } else {
            loadJobPersons();
        }
    }

    /**
     * Page number derived from the list size: 0 persons gives page 1 and 40 gives page 3, and any
     * remainder adds one more. While reload is set, page 1 is always requested.
     */
    private void loadJobPersons() {
        int page = FIRST_PAGE;
        if (persons != null && !reload) {
            page = persons.size() / PAGE_SIZE + 1;
            if (persons.size() % PAGE_SIZE > 0) {
                page += 1;
            }
        }

        String url;
        if (finished) {
            url = String.format(app.api2.ApiUrls.jobFinishedListUrl(), courseId, clazzId, knowledgeId, jobId, page, PAGE_SIZE);
        } else {
            url = String.format(app.api2.ApiUrls.jobUnfinishedListUrl(), courseId, clazzId, knowledgeId, jobId, page, PAGE_SIZE);
        }

        // The empty view is hidden for the duration of the request; onPagedPersonsLoaded sets it
        // again from the resulting list size.
        emptyView.setVisibility(View.GONE);
        final int capturedPage = page;
        CourseRepository.getInstance().loadContacts(url, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadJobPersons();
            }
        }).observe(getViewLifecycleOwner(), new Observer<Resource2<TListData<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListData<ContactPersonInfo>> response) {
                if (response.isLoading()) {
                    if (capturedPage <= 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        onPagedPersonsLoaded(response.data);
                    } else if (response.isError()) {
                        CxToast.makeText(getActivity(), ErrorMessages.getMessage(response.throwable)).show();
                    }
                }
            }
        });
    }

    private void updateLoadMoreState() {
        // Skips while a page is in flight so the loading footer is not hidden mid-request.
        if (footer.isLoading()) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        // Rows not on screen: with 25 items and positions 0 to 9 visible, 25 - 1 - 9 = 15, so the
        // footer shows; with 8 items all visible (0 to 7), 8 - 1 - 7 = 0 and it hides. -1 means
        // nothing is laid out yet.
        int remainingCount = recyclerView.getAdapter().getItemCount() - 1 - (lastVisiblePos - firstVisiblePos);

        if (remainingCount > 0 && lastVisiblePos != -1) {
            footer.showFootView();
        } else {
            footer.hideFootView();
        }
    }

    /**
     * Returns null for empty text or any parse exception. A result code of 1 gives status 1 with
     * the "data" field parsed by Gson into a ListData of StudentClassMember; any other code gives
     * status 0 with the "msg" text. The raw text is kept on the result.
     */
    private Result<ListData> parseClassMembers(String value) {
        if (StringUtils3.isEmpty(value)) {
            return null;
        }
        Result<ListData> result = new Result<>();
        result.setRawData(value);
        try {
            JSONObject jsonObject = new JSONObject(value);
            int resultCode = jsonObject.optInt("result");
            if (resultCode == 1) {
                String data = jsonObject.optString("data");
                ParameterizedType pt = DataParser.type(ListData.class, StudentClassMember.class);
                ListData<StudentClassMember> listData = GsonHolder.gson().fromJson(data, pt);
                result.setData(listData);
                result.setStatus(1);
                return result;
            } else {
                result.setMessage(jsonObject.optString("msg"));
                result.setStatus(0);
                return result;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 确定
     */
    public void confirmSelection() {
        if (selectedItems.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedItems);
        intent.putExtra("selectedClazzItems", selectedClazzItems);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Done label and state follow the selection: grey and disabled at zero, blue with a count such
     * as "(3)" otherwise.
     */
    private void refreshToolbar() {

        if (toolbar.getRightAction() != null) {
            if(selectedItems.size() == 0){
                toolbar.getRightAction().setText(getString(R.string.comment_done));
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            }else {
                toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + selectedItems.size() + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
            String count = SharedPrefsUtils.getString6(getContext(), "count", "0");
            if (toolbar.getLeftAction2() != null) {
                // The all-selected test compares picks plus loaded fixed members with the "count"
                // preference, which defaults to "0". With count 30, 28 picks and 2 fixed members
                // give 30, so the label switches to cancel.
                if ((selectedItems.size() + countFixedItems()) == Integer.parseInt(count)) {
                    toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_cancel_select_all));
                    allSelected = true;
                } else{
                    toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_select_all));
                    allSelected = false;
                }
            }
        }
        //需要刷新NoticePersonSearchActivity完成按钮
        if (fromType == 1) {
            ((NoticePersonSearchActivity) getActivity()).refreshConfirmButton();
        }
    }

    /**
     * Swaps the 100_100c size token for 60dp converted to pixels; at density 3 that gives
     * psize=180_180c.
     */
    private void resizeAvatars() {
        if (persons == null) return;
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo info = persons.get(i);
            String pic = info.getPic();
            if (pic != null && pic.contains("psize=100_100c")) {
                String newUrl = pic.replace("psize=100_100c", "psize=" + (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 60f) + "_" + (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 60f) + "c");
                info.setPic(newUrl);
            }
        }
    }

    public void searchPersons(final String key) {
        // A new keyword resets pageIndex to 0, so page 1 is requested. Repeating the same keyword
        // requests pageIndex + 1; after page 1 is returned, load-more asks for page 2.
        if (!StringUtils3.isEqual(currentKeyword, key))
            pageIndex = 0;
        currentKeyword = key;
        int page = pageIndex;
        if (page < FIRST_PAGE)
            page = FIRST_PAGE;
        else page += FIRST_PAGE;
        String searchUrl = com.elnoren.mobile.ApiUrls.classDetailSearchUrl(clazzId, courseId, key, -1L, page, PAGE_SIZE, 0);
        // A custom converter reads the raw body text and runs it through parseClassMembers, so the
        // observer receives a Result whose status was already set.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result<ListData>>() {
                    @Override
                    public Result<ListData> convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        return parseClassMembers(rawData);
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .fetchListData(searchUrl).observe(this, new Observer<Resource2<Result<ListData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<ListData>> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null) {
                        Result<ListData> apiResult = apiResponse.data;
                        if (apiResult.getStatus() == 1) {
                            ListData listData = apiResponse.data.getData();
                            onClassMembersLoaded(listData);
                        } else {
                            // Status 0 shows the server message. A null result, from empty or
                            // unparsable text, and a request error both just hide the spinner.
                            CxToast.makeText(getContext(), apiResponse.data.getMessage()).show();
                        }
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has created the views this method uses.
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        choiceMode = bundle.getBoolean("choiceMode");
        ArrayList<ContactPersonInfo> array = bundle.getParcelableArrayList("selectedItems");
        if (array != null) {
            fixedItems.addAll(array);
        }
        // Replaces the list created at the field with whatever the argument holds, which can be
        // null.
        selectedClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        finished = bundle.getBoolean("finished");
        studentCount = bundle.getInt("students");
        courseId = bundle.getString("courseid", "");
        clazzId = bundle.getString("clazzid", "");
        knowledgeId = bundle.getString("knowledgeid", "");
        jobId = bundle.getString("jobid", "");
        fromType = bundle.getInt("from");
        showCheckAll = bundle.getInt("showCheckAll");
        contrastFrom = bundle.getString("contrastFrom", "");

        recyclerView.setOnItemClickListener(itemClickListener);
        // The adapter shares selectedItems and fixedItems with this fragment, so toggles only need
        // notifyDataSetChanged to show. Contrast mode turns off the adapter's choice display even
        // in choice mode.
        adapter = new HomeworkStudentsAdapter(getActivity(), persons);
        if (contrastFrom.equals("contrast")) {
            adapter.setChoiceMode(false);
        } else {
            adapter.setChoiceMode(choiceMode);
        }
        adapter.setSelectedItems(selectedItems);
        adapter.setFixedItems(fixedItems);
        recyclerView.setAdapter(adapter);

        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getLeftAction2().setText("全选");

        // The toolbar with title, done action and optional select-all appears only for choice mode
        // outside the search host. In every other case it is hidden and the search bar stays
        // hidden until a list page loads.
        if (choiceMode && fromType != 1) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            if (contrastFrom.equals("contrast")) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }
            if (showCheckAll == 1) {
                toolbar.getLeftAction2().setVisibility(View.GONE);
            } else {
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);

            }
            toolbar.getTitleView().setText("班级成员");
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setEnabled(false);
        } else {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
            //需要刷新NoticePersonSearchActivity完成按钮
            if (fromType == 1) {
                ((NoticePersonSearchActivity) getActivity()).refreshConfirmButton();
            }
        }
        // In the search host nothing loads until the host calls searchPersons.
        if (fromType != 1) {
            loadPersons();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 26744 runs loadPersons again. An OK result from the search
        // screen is forwarded to the host, which then finishes.
        if (requestCode == 26744 && resultCode == Activity.RESULT_OK) {
            loadPersons();
        } else if (requestCode == REQUEST_SELECT_PERSON && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        // Tracing hooks bracket this and the other lifecycle callbacks below without changing
        // their behaviour.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(arg0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment", container);
        // The layout is inflated without a parent.
        View contentView = inflater.inflate(R.layout.fragment_homework_students, null);
        searchBar = new StiffSearchBar(getContext());
        recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.lvStudents);
        // The footer is set up before the search bar header is added, and the layout manager must
        // be a LinearLayoutManager because updateLoadMoreState casts to it.
        initLoadMore();
        recyclerView.addHeaderView(searchBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every scroll state change re-evaluates whether the footer should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });
        // Tapping the header search bar opens the search screen with the current class context.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openPersonSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toolbar = (CToolbar) contentView.findViewById(R.id.top);
        toolbar.setOnActionClickListener(actionClickListener);
        emptyView = (TextView) contentView.findViewById(R.id.tvNoDataTip);
        emptyView.setText("暂无成员");
        loadingView = contentView.findViewById(R.id.viewLoading);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
        return contentView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint( isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.HomeworkStudentsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }
}
