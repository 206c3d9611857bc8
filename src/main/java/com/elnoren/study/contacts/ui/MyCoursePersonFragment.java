/*
 * Shows a class's member list, filling one shared personList that the adapter reads. The first
 * load and each scroll to the next page go through loadPersons, which fetches a page of JSON on a
 * background job and appends it on the main thread. Searches go through loadSearchResults instead:
 * a loader whose background parse in parseStudentList feeds handleStudentResult, which appends the
 * same way. Both paths share totalCount to decide whether more pages exist, and keyword decides
 * which path a next-page scroll takes. In pick mode a tapped member is resolved to a uid and
 * handed to a contact card, and its OK result finishes the host activity.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.contacts.api.ClassUrls;
import app.contacts.api.TeachingClassApi;
import app.callback2.CallBackHub;
import app.config.DomainConfig;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.learn.repo.ResponseRepository;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.coursebean.ResponseResult;
import com.elnoren.study.contacts.coursebean.StudentClassMember;
import com.elnoren.study.contacts.coursebean.TeacherListData;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import network.ResponseConverter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 班级成员页
 */
public class MyCoursePersonFragment extends DefaultListFragment {

    /**
     * Request codes routed in onActivityResult; REQUEST_ACCOUNT results go to the forward
     * callback, and the others act on the host activity or the adapter.
     */
    public static final int REQUEST_ACCOUNT = 0xFF01;
    public static final int REQUEST_ADD_FRIEND = 0x005;
    public static final int REQUEST_REFRESH = 0x003;
    public static final int REQUEST_SEARCH = 0x001;

    /**
     * Id of the search loader; onCreateLoader, onLoadFinished and loadCompleteListener act only
     * for this id.
     */
    public static final int LOADER_ID_PERSONS = 64258;

    /**
     * Rows asked for per page by both the class list URLs and the search URLs.
     */
    public static final int PAGE_SIZE = 20;
    private static Executor executor = ThreadPools.getExecutor();
    private Clazz clazz;
    private int role;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment; the background job uses it to reach the UI.
     */
    private Handler handler = new Handler();

    private AttentionManager personManager;

    protected SelfHidingFriendAdapter personAdapter;

    /**
     * Backing list handed to personAdapter in onActivityCreated. It is assigned only there, so
     * loads change it in place and notifyDataSetChanged shows the change.
     */
    private List<ContactPersonInfo> personList;

    /**
     * Set on a pick-mode tap and read later by parseUserInfo when the uid arrives, so it names the
     * most recently tapped member.
     */
    private String pendingName = "";  //选中成员的名字

    private List<ContactPersonInfo> selectedPersons;

    /**
     * Teachers collected by addTeachers; entries are only ever added.
     */
    private List<StudentClassMember> teamMembers = new ArrayList<>();
    /**
     * Last page number the search returned. loadSearchResults asks for page + 1, and
     * handleStudentResult resets it to 0 when a page comes back empty.
     */
    private int page = 0;
    /**
     * Total member count from the latest response of either path. loadPersons writes it on the
     * background thread and handleStudentResult on the main thread; paging ends once personList
     * reaches it.
     */
    private int totalCount = 0;

    private ResponseRepository viewModel;

    /**
     * Only search assigns this. Once it is non-empty, next-page scrolls go to loadSearchResults
     * instead of loadPersons.
     */
    private String keyword = "";

    /**
     * Page number reported by the last class list response, written from the background job;
     * loadPersons(false) resets it to 0.
     */
    private int pageIndex;

    /**
     * Called on the loader's background thread, before onLoadFinished delivers the same Result on
     * the main thread.
     */
    DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            if (loaderId == LOADER_ID_PERSONS) {
                parseStudentList(result);
            }
        }
    };

    List<FriendFlowerData> flowerList = new ArrayList<>();

    /**
     * 搜索接口
     */
    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        search(query);
    }

    public void search(String queryName) {
        // Blank queries are ignored, which leaves keyword and the list as they were.
        if (StringUtils3.isBlank(queryName)) {
            return;
        }
        keyword = queryName;
        // Search results replace the current rows, and page 0 makes loadSearchResults ask for page
        // 1.
        if (personList != null && personList.size() > 0) {
            personList.clear();
        }
        page = 0;
        loadSearchResults(queryName);
    }

    /**
     * Fetches one page of the class list. With scrollLoad false it restarts at page 1 and shows
     * the full loading view; with true it quietly appends the next page.
     */
    private void loadPersons(boolean scrollLoad) {
        if (scrollLoad) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            if (personList != null && personList.size() > 0) {
                personList.clear();
            }
            pageIndex = 0;
        }

        // Example: pageIndex 0 requests page 1; after a response that reports page 2, the next
        // scroll requests page 3.
        int page;
        if (pageIndex < 1) {
            page = 1;
        } else {
            page = pageIndex + 1;
        }
        final String url;
        // comeFrom 1 picks the student list URL and any other value picks the non-student one;
        // with no class the URL stays empty.
        if (clazz != null) {
            if (clazz.comeFrom == 1) {
                url = ClassUrls.getClassStudentsUrl(clazz.course.id, clazz.id, -1, page, PAGE_SIZE, "0");
            } else {
                url = ClassUrls.getClassNonStudentsUrl(clazz.course.id, clazz.id, -1, page, PAGE_SIZE, "0");
            }
        } else {
            url = "";
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ContactPersonInfo>>() {
                    @Override
                    public List<ContactPersonInfo> doInBackground() {
                        try {
                            String result = HttpHelper.getText(url);
                            // On an empty reply the toast and the hidden reload view are posted to
                            // the main thread through handler. Returning null then makes
                            // onComplete show the empty tip.
                            if (TextUtils.isEmpty(result)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CxToast.makeText(activity, R.string.exception_data_get_error).show();
                                        reloadView.setVisibility(View.GONE);
                                    }
                                });
                                return null;
                            }
                            JSONObject object = new JSONObject(result);
                            int status = object.optInt("result", 0);

                            // A result other than 1 also yields null, which onComplete treats like
                            // an empty page.
                            if (status != 1) {
                                return null;
                            }

                            JSONObject objData = object.optJSONObject("data");
                            List<ContactPersonInfo> dataList = new ArrayList<>();

                            // Written here on the background thread and read by onComplete
                            // afterwards.
                            totalCount = objData.optInt("allCount", 0);
                            JSONArray array = objData.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject objBook = array.optJSONObject(i);
                                    ContactPersonInfo entity = new ContactPersonInfo();
                                    entity.setPuid(objBook.optString("uid"));
                                    entity.setName(objBook.optString("name"));
                                    entity.setPic(objBook.optString("img"));
                                    dataList.add(entity);
                                }
                            }
                            pageIndex = objData.optInt("page", 0);
                            return dataList;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Wrapping the failure in RuntimeException sends parse and network
                            // errors to onError, which shows the reload view.
                            throw new RuntimeException(e);
                        }
                    }
                }
        ).enqueueWithLifecycle(this, new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> listPersonInfo) {
                loadingView.setVisibility(View.GONE);

                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // A null or empty page hides the search bar and shows the empty tip; rows already
                // in personList are kept.
                if (listPersonInfo == null || listPersonInfo.isEmpty()) {
                    noDataTip.hideArrow();
                    noDataTip.setVisibility(View.VISIBLE);
                    noDataTip.setTipText("暂无数据");
                    searchBar.setVisibility(View.GONE);
                    personAdapter.notifyDataSetChanged();
                } else {
                    noDataTip.hideArrow();
                    noDataTip.setVisibility(View.GONE);

                    personList.addAll(listPersonInfo);
                    personAdapter.notifyDataSetChanged();

                    // Example: with totalCount 45 and PAGE_SIZE 20, more data remains after 20 and
                    // after 40 rows, and paging stops at 45.
                    if (personList.size() >= totalCount) {
                        listView.setHasMoreData(false);
                        // Both branches refresh the footer tip after a 50 ms delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.updateFooterTip(true, null);
                            }
                        }, 50);
                    } else {
                        listView.setHasMoreData(true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.updateFooterTip(true, null);
                            }
                        }, 50);
                    }
                }
            }

            @Override
            public void onError(Throwable pThrowable) {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Asks ResponseRepository for the member's record by puid and passes the raw JSON to
     * parseUserInfo. The observer is tied to the view's lifecycle, so it stops with the fragment's
     * view.
     */
    public void requestPersonInfo(final Context context, String puid) {
        // Each call creates a new repository and keeps it in viewModel.
        viewModel = new ResponseRepository();
        final ResponseResult result = new ResponseResult();
        viewModel.fetchResponse(puid)
                .observe(getViewLifecycleOwner(), new Observer<ResponseResult>() {
                    @Override
                    public void onChanged(@Nullable ResponseResult personInfoResponse) {
                        if (personInfoResponse != null) {
                            String json = personInfoResponse.getRawData();
                            parseUserInfo(context, json, result);
                        } else {
                            result.setResult(0);
                            result.setMsg("操作失败");
                        }
                    }
                });
    }

    /**
     * Builds a Retrofit API whose converter turns the body into TeacherListData through
     * parseTeacherList, then requests the class's teachers and students. A result of 1 adds the
     * teachers before the class list is loaded; any other result loads the class list directly.
     */
    private void loadTeachers() {
        TeachingClassApi api = RetrofitProvider
                .createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<TeacherListData>() {
                    @Override
                    public TeacherListData convert(ResponseBody body) throws IOException {
                        String result = body.string();
                        return parseTeacherList(result);
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(TeachingClassApi.class);

        // clazz must be set here; unlike loadPersons, this code does not check it for null.
        api.getClassTeachersAndStudents(clazz.course.id, clazz.id)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TeacherListData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TeacherListData> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            // Null data, which parseTeacherList returns when Gson yields null,
                            // loads nothing and only hides the loading view.
                            if (apiResponse.data != null){
                                if (apiResponse.data.getResult() == 1) {
                                    addTeachers(apiResponse.data);
                                } else {
                                    loadPersons(false);
                                }
                            }

                            loadingView.setVisibility(View.GONE);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * With no data or no teacher list it goes straight to the class list load. Otherwise it
     * appends the teachers as rows under a header row, then loads the class list.
     */
    private void addTeachers(TeacherListData data) {
        if (data == null || (data != null && data.getTeamTeacherData() == null)) {
            loadPersons(false);
            return;
        }

        if (data.getTeamTeacherData() != null) {
            teamMembers.addAll(data.getTeamTeacherData());

            if (teamMembers != null && teamMembers.size() > 0) {
                // A type 19 row carries the teacher count and goes before the teacher rows.
                ContactPersonInfo info = new ContactPersonInfo();
                info.setType(19);
                info.setResCount(teamMembers.size());
                personList.add(info);

                for (int i = 0; i < teamMembers.size(); i++) {
                    ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                    contactPersonInfo.setPuid(teamMembers.get(i).getUserId());
                    contactPersonInfo.setName(teamMembers.get(i).getName());
                    contactPersonInfo.setPic(teamMembers.get(i).getImg());
                    personList.add(contactPersonInfo);
                }
            }

            loadPersons(false);
        }
    }

    /**
     * Reads the uid lookup reply. Result 1 with a non-empty data string opens a contact card for
     * that uid under pendingName; otherwise the status and errorMsg go into result. Parse errors
     * are only printed.
     */
    private void parseUserInfo(Context mContext, String json, ResponseResult result) {
        // Empty JSON marks the result as failed without opening anything.
        if (StringUtils3.isEmpty(json)) {
            result.setResult(0);
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("result");
            result.setResult(status);

            if (status == 1) {
                String uid = object.optString("data", "");
                if (!TextUtils.isEmpty(uid)) {
                    ContactPersonInfo personInfo = new ContactPersonInfo();
                    personInfo.setUid(uid);
                    personInfo.setName(pendingName);
                    addFriend(personInfo);
                }
            } else {
                result.setMsg(object.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the loader's background thread through loadCompleteListener and fills in the Result
     * that handleStudentResult reads on the main thread. When Gson yields null, an empty ListData
     * is stored so the handler can still call getPage and getList on it. A parse exception leaves
     * the Result as it came, except that a status of 1 without data gets an empty ListData.
     */
    private void parseStudentList(final Result result) {
        String data = result.getRawData();
        if (StringUtils3.isBlank(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            final int status = jsonObject.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String dataObject = jsonObject.optString("data");
                // DataParser.type builds the generic ListData of StudentClassMember type, so Gson
                // can parse the data string into it.
                ParameterizedType type = DataParser.type(ListData.class, StudentClassMember.class);
                result.setData((ListData) GsonHolder.gson().fromJson(dataObject, type));
            } else {
                result.setMessage(jsonObject.optString("msg"));
            }
        } catch (Exception e) {
        }
        if (result.getStatus() == 1 && result.getData() == null) {
            result.setData(new ListData<StudentClassMember>());
        }
    }

    /**
     * Runs inside the Retrofit converter. A blank body returns a fresh TeacherListData without
     * calling setResult. Result 1 parses data with Gson and marks it 1, and any other result marks
     * it 0. If Gson yields null, setResult throws, the catch prints the error, and null is
     * returned.
     */
    private TeacherListData parseTeacherList(String data) {
        TeacherListData teacherListData = new TeacherListData();

        if (StringUtils3.isBlank(data)) {
            return teacherListData;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);

            final int status = jsonObject.optInt("result");
            if (status == 1) {
                String dataObject = jsonObject.optString("data");
                teacherListData = GsonHolder.gson().fromJson(dataObject, TeacherListData.class);
                teacherListData.setResult(1);
            } else {
                teacherListData.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return teacherListData;
    }


    /**
     * Opens the contact card for personInfo with the fragment arguments and REQUEST_ADD_FRIEND, so
     * an OK result finishes the host activity. Without arguments it does nothing.
     */
    private void addFriend(final ContactPersonInfo personInfo) {
        final Bundle extras = getArguments();
        if (extras == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, personInfo, extras,
                REQUEST_ADD_FRIEND);
    }

    private void loadSearchResults(String name) {
        // initLoader reuses a live loader with the same id and ignores the new args, so the old
        // loader is destroyed first to make the new URL take effect.
        getLoaderManager().destroyLoader(LOADER_ID_PERSONS);
        int page;
        // Example: page 0 asks for page 1; after handleStudentResult stores page 2, the next
        // scroll asks for page 3.
        if (this.page < 1) {
            page = 1;
        } else {
            page = this.page + 1;
        }
        String url;
        // Here clazz is used without a null check; comeFrom 1 picks the student search URL.
        if (clazz.comeFrom == 1) {
            url = ClassUrls.getClassStudentsHistoryUrl(clazz.id, clazz.course.id, name, -1, page, PAGE_SIZE);
        } else {
            url = ClassUrls.getClassNonStudentsHistoryUrl(clazz.id, clazz.course.id, name, -1, page, PAGE_SIZE);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // Only the first page shows the loading view; later pages load behind the list.
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().initLoader(LOADER_ID_PERSONS, args, new CourseLoaderCallbacks());
    }

    /**
     * Main-thread half of the search. Status 1 turns the members into rows, appends them to
     * personList and updates paging; any other status hides loading and toasts the server message.
     */
    private void handleStudentResult(Result result) {
        if (result.getStatus() == 1) {
            loadingView.setVisibility(View.GONE);
            // When status is 1 and nothing was parsed, parseStudentList stores an empty ListData,
            // so listData is not null here.
            ListData listData = (ListData) result.getData();
            page = listData.getPage();
            totalCount = listData.getAllCount();
            List<StudentClassMember> classMembers = listData.getList();
            List<ContactPersonInfo> personInfoList = new ArrayList();
            if (personInfoList.size() > 0) {
                personInfoList.clear();
            }
            if (classMembers != null && classMembers.size() > 0) {
                for (int k = 0; k < classMembers.size(); k++) {
                    ContactPersonInfo entity = new ContactPersonInfo();
                    entity.setPuid(classMembers.get(k).getUid());
                    entity.setName(classMembers.get(k).getName());
                    entity.setPic(classMembers.get(k).getImg());
                    personInfoList.add(entity);
                }
            }
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            // An empty page resets page to 0, so the next scroll asks for page 1 again; earlier
            // rows stay.
            if (personInfoList.isEmpty()) {
                page = 0;
                noDataTip.hideArrow();
                noDataTip.setVisibility(View.VISIBLE);
                noDataTip.setTipText("暂无数据");
                personAdapter.notifyDataSetChanged();
            } else {
                noDataTip.hideArrow();
                noDataTip.setVisibility(View.GONE);

                personList.addAll(personInfoList);
                personAdapter.notifyDataSetChanged();

                // Same end-of-paging rule as loadPersons, checked against the totalCount this
                // response set.
                if (personList.size() >= totalCount) {
                    listView.setHasMoreData(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.updateFooterTip(true, null);
                        }
                    }, 50);
                } else {
                    listView.setHasMoreData(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.updateFooterTip(true, null);
                        }
                    }, 50);
                }
            }
        } else {
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Reads the class and role from the arguments, which must be present, then wires up the
     * adapter and the listeners. When listener is null it also adds the search bar and starts the
     * first class list load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clazz = getArguments().getParcelable("clazz");
        role = getArguments().getInt(CommonConstants.ROLE_KEY, 0);
        personManager = new AttentionManager(activity);

        // 标题
        if (clazz != null) {
            // Example: a class named A with 30 students shows the title A(30).
            titleBar.titleText.setText(clazz.name + "(" + clazz.studentcount + ")");
        } else {
            titleBar.titleText.setText("班级成员");
        }
        personList = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        // personList must exist before the adapter is built, because the adapter holds that same
        // list.
        personAdapter = new SelfHidingFriendAdapter(activity, personList);
        personAdapter.setFollowStatusManager(personManager);

        personAdapter.setItemListener(
                new ContactListAdapter2.ItemListener() {
                    @Override
                    public void onFriendAction(final ContactPersonInfo personInfo, boolean isCollected) {
                        // Passes the member's puid and the inverse of isCollected.
                        ValidateFriendActivity.startByPuid(activity, 3, personInfo.getPuid(), !isCollected);
                    }
                });

        listView.setAdapter(this.personAdapter);

        listView.onRefreshComplete();

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload clears the selection and loads from the first page again;
                // loadPersons(false) empties personList.
                reloadView.setVisibility(View.GONE);
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    selectedPersons.clear();
                }
                loadPersons(false);
            }
        });

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // The next page loads 50 ms later: through search while keyword is set, otherwise
                // through the class list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(keyword)) {
                            loadSearchResults(keyword);
                        } else {
                            loadPersons(true);
                        }
                    }
                }, 50);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactPersonInfo itemRes = (ContactPersonInfo) parent.getItemAtPosition(position);
                // In pick mode the tap resolves the member's uid and leads to a contact card;
                // otherwise it opens a chat by puid.
                if (role == CommonConstants.ROLE_PICK) {
                    pendingName = itemRes.getName();
                    requestPersonInfo(activity, itemRes.getPuid());
                } else {
                    CallBackHub.getUserProfileCallBack().openChat(getActivity(), null, itemRes.getPuid());
                }
            }
        });

        if (listener == null) {
            addSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyCourseFPersonSearchActivity.class);
                    Bundle extras = MyCoursePersonFragment.this.getArguments();
                    // The search screen gets the same arguments, or an empty bundle when there are
                    // none.
                    intent.putExtras(extras == null ? new Bundle() : extras);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
            //默认使用网络数据
            loadPersons(false);
        }
    }

    /**
     * OK results from search and add-friend finish the host activity: search passes its data back
     * as it came, and add-friend returns an empty Intent. Account results go to the forward
     * callback, and refresh only redraws the adapter. Results that are not OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_ADD_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                if (personAdapter != null) {
                    personAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // personManager was created in onActivityCreated and is detached before the fragment is
        // torn down.
        personManager.onDetach();
        super.onDestroy();
    }

    /**
     * Loader callbacks for the search. The loader is destroyed as soon as it finishes, so the next
     * loadSearchResults starts a new one.
     */
    class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_ID_PERSONS) {
                handleStudentResult(result);
            }
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            Loader<Result> loader = null;
            if (id == LOADER_ID_PERSONS) {
                // DataLoader gets the bundle that holds apiUrl, and loadCompleteListener parses
                // its raw data in the background.
                loader = new DataLoader(getActivity(), args);
                ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }
}
