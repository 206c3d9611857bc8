/*
 * Shows one course's chapters as a flat list and, in select mode, lets the user pick chapters to
 * hand back to the caller. onCreateView reads the arguments, then initView builds the toolbar,
 * job-count header and adapter, and only then does loadCourse start the network fetch, because its
 * success path calls refreshChapterList, which needs the adapter and header. The parsed Course
 * replaces the current one, and its chapterList is copied into the chapters list that the adapter
 * also holds. Checkbox changes flow from the adapter into selectedChapters through
 * selectionListener, and the toolbar's right action sends that list to ChapterSelectorManager and
 * finishes the host activity.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.resource.db.CourseResourceDao;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.aphone.ui.course.JobCountHeader;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectAdapter;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import api.service.CourseApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * Fragment holding the course, the chapter list shared with the adapter, and the current
 * selection. EDIT_MODE_* and TOOLBAR_* are the int values passed through the arguments bundle.
 */
@NBSInstrumented
public class CourseChapterFragment extends BaseFragment {
    public static final int EDIT_MODE_NORMAL = 0;
    public static final int EDIT_MODE_SELECT = 1;
    public static final int TOOLBAR_SHOWN = 0;
    public static final int TOOLBAR_HIDDEN = 1;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public TextView emptyTipView;
    public ImageView emptyImageView;
    public View reloadView;
    public View loadingView;
    public CourseChapterListAdapter adapter;
    /**
     * Either EDIT_MODE_NORMAL (taps open a chapter) or EDIT_MODE_SELECT (taps toggle the row's
     * checkbox). It is read from the arguments in onCreateView.
     */
    public int editMode;
    /**
     * Only TOOLBAR_HIDDEN hides the toolbar. Any other value shows it.
     */
    public int showToolbar;
    /**
     * Starts as the copy passed through the arguments and is replaced by the parsed server
     * response after each successful load.
     */
    public Course course;
    public JobCountHeader jobCountHeader;
    public NBSTraceUnit traceUnit;

    /**
     * The same list instance is given to the adapter in initView, so it is only ever cleared and
     * refilled, never reassigned.
     */
    public List<Knowledge> chapters;
    /**
     * Ordered selection delivered by submitSelection. Membership checks use List.contains, so they
     * rely on Knowledge.equals.
     */
    public ArrayList<Knowledge> selectedChapters = new ArrayList<>();

    /**
     * The bundle keys written here are the ones onCreateView reads. The course is passed through
     * CourseHelper.copyCourse before it is parceled.
     */
    public static CourseChapterFragment newInstance(Course course, int editMode, int showToolbar) {
        CourseChapterFragment fragment = new CourseChapterFragment();
        Bundle args = new Bundle();
        args.putInt("editMode", editMode);
        args.putParcelable("course", CourseHelper.copyCourse(course));
        args.putInt("showToolbar", showToolbar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is created here so it already exists when initView hands it to the adapter.
     */
    public CourseChapterFragment() {
        chapters = new ArrayList<>();
    }

    /**
     * Refills the shared list in place so the adapter sees the new rows without being recreated. A
     * course jobcount of 0 hides the header. For example, a jobcount of 5 shows the header with 5.
     */
    public final void refreshChapterList() {
        chapters.clear();
        chapters.addAll(course.chapterList);
        adapter.setEditMode(editMode);
        adapter.setBulletFormat(course.bulletformat);
        if (course.jobcount == 0) {
            jobCountHeader.hideContent();
        } else {
            jobCountHeader.showContent();
            jobCountHeader.setJobCount(course.jobcount);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Must run after the arguments are read, because it uses course.name and showToolbar. The
     * job-count header starts hidden until refreshChapterList has a count to show.
     */
    public final void initView(View view) {
        emptyTipView = (TextView) view.findViewById(R.id.tv_select_no_file_tip);
        emptyImageView = (ImageView) view.findViewById(R.id.ivEmpty);
        reloadView = view.findViewById(R.id.reload_view);
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.rv_chapter);
        toolbar = view.findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(course.name);
        if (showToolbar == TOOLBAR_HIDDEN) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            // When the toolbar is visible, the confirm action is set up regardless of editMode.
            updateToolbarActions();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        jobCountHeader = new JobCountHeader(getContext());
        jobCountHeader.hideContent();
        // The header is added before the adapter is set on the SwipeRecyclerView.
        recyclerView.addHeaderView(jobCountHeader);
        adapter = new CourseChapterListAdapter(getContext(), chapters);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The listener must be in place before the first bind, because the adapter calls it for
        // every row it binds.
        adapter.setSelectionListener(selectionListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment", container);
        View parentView = inflater.inflate(R.layout.fragment_course_chapter, container, false);
        // Without arguments, editMode and showToolbar stay 0 (normal, shown) and course stays as
        // it was.
        if (getArguments() != null) {
            editMode = getArguments().getInt("editMode", EDIT_MODE_NORMAL);
            showToolbar = getArguments().getInt("showToolbar", TOOLBAR_SHOWN);
            course = getArguments().getParcelable("course");
        }
        initView(parentView);
        // The list shows nothing from the copied course until this fetch succeeds and
        // refreshChapterList runs.
        loadCourse();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment");
        return parentView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.fanya.aphone.ui.chapter.CourseChapterFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fetches the course and its knowledge tree as a JSON string and drives the loading, reload
     * and list views from the Resource2 state. The request includes personid only when the local
     * DAO has a teacher person id for this account and course. For example, with course id 42 and
     * no stored person id, the url is the API base plus gas/course?id=42&fields=...&view=json.
     */
    public final void loadCourse() {
        CourseResourceDao dao = CourseResourceDao.getInstance(getContext());
        String personId = dao.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        String url;
        if (StringUtils3.isBlank(personId)) {
            url = String.format(DomainConfig.MOOC1_API_URL + "gas/course?id=%s&fields=id,name,personid,bbsid,bulletformat,mappingcourseid,imageurl," +
                    "teacherfactor,unfinishedJobcount,jobcount,knowledge." +
                    "fields(id,name,indexOrder,parentnodeid,layer,label,unfinishedJobcount,jobcount,card.fields(id,title,cardorder,knowledgeid))&view=json", course.id);

        } else {
            url = String.format(DomainConfig.MOOC1_API_URL + "gas/course?id=%s&personid=%s&fields=id,name,personid,bbsid,bulletformat,mappingcourseid,imageurl," +
                    "teacherfactor,unfinishedJobcount,jobcount,knowledge." +
                    "fields(id,name,indexOrder,parentnodeid,layer,label,unfinishedJobcount,jobcount,card.fields(id,title,cardorder,knowledgeid))&view=json", course.id, personId);
        }
        CourseApi cacheManager = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        LiveData<Resource2<String>> dataLD = cacheManager.fetchUrlString(url);
        // The observer is bound to the view lifecycle owner, so callbacks stop once the fragment's
        // view is destroyed.
        dataLD.observe(getViewLifecycleOwner(), new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                    String html = apiResponse.data;
                    Course parsed = parseCourseJson(html);
                    // When parsing yields null (empty body, no data entries or a JSONException),
                    // the previous course and list are kept.
                    if (parsed != null) {
                        course = parsed;
                        refreshChapterList();
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);
                    // The reload view stays visible until a later load succeeds. Tapping it simply
                    // starts loadCourse again.
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            loadCourse();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        });

    }

    /**
     * In select mode the tap only flips the row's checkbox, whose change listener set by the
     * adapter calls selectionListener.onItemChecked, which updates selectedChapters.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (editMode == EDIT_MODE_NORMAL) {
                Knowledge knowledge = adapter.getItem(position);
                openChapterDetail(knowledge);
            } else {
                CheckBox checkBox = view.findViewById(R.id.cb_selector);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
                adapter.notifyDataSetChanged();
                updateToolbarActions();
            }
        }
    };

    /**
     * Bridges the adapter's checkboxes to selectedChapters. Checking a layer-1 node also checks
     * all of its descendants, and unchecking it removes them.
     */
    public CourseChapterSelectAdapter.OnItemSelectedListener selectionListener = new CourseChapterSelectAdapter.OnItemSelectedListener() {
        @Override
        public boolean isItemChecked(Knowledge knowledge) {
            return selectedChapters.contains(knowledge);
        }

        @Override
        public void onItemChecked(boolean checked, Knowledge knowledge) {
            if (checked) {
                selectedChapters.add(knowledge);
                if (knowledge.layer == 1) {
                    if (!selectedChapters.isEmpty()) {
                        selectChildren(knowledge);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (knowledge.layer == 1) {
                    // Descendants are removed before the node itself. Both go either way, since
                    // deselectChildren does not consult the parent's membership.
                    deselectChildren(knowledge);
                }
                selectedChapters.remove(knowledge);
            }
            adapter.notifyDataSetChanged();
            updateToolbarActions();
        }
    };

    /**
     * Hands the course and the selection to the ChapterSelectorManager singleton, then ends the
     * host activity with RESULT_OK.
     */
    public final void submitSelection() {
        ChapterSelectorManager.getInstance().deliverSelection(course, selectedChapters);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Actions are matched by view identity against the fragment's own toolbar, not the
            // toolbar argument.
            if (v == CourseChapterFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == CourseChapterFragment.this.toolbar.getRightAction()) {
                submitSelection();
            }
        }
    };

    /**
     * Depth-first walk of childList. Removing and then re-adding moves each descendant to the end
     * of the list and keeps one copy. For example, checking A, whose child B has child C, leaves
     * the order A, B, C.
     */
    public final void selectChildren(Knowledge parent) {
        for (Knowledge child : parent.childList) {
            // remove first so each child is kept only once
            selectedChapters.remove(child);
            selectedChapters.add(child);
            if (!child.childList.isEmpty()) {
                selectChildren(child);
            }
        }
    }

    /**
     * Same depth-first walk as selectChildren, removing every descendant at any depth.
     */
    public final void deselectChildren(Knowledge parent) {
        for (Knowledge child : parent.childList) {
            selectedChapters.remove(child);
            if (!child.childList.isEmpty()) {
                deselectChildren(child);
            }
        }
    }


    /**
     * Layer-1 rows are section headings and open nothing. Other rows start ChapterDetailActivity
     * with the knowledge id, course id, a fixed comefrom value and the mirror flag.
     */
    public final void openChapterDetail(Knowledge knowledge) {
        if (knowledge.layer == 1) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("comefrom", "watch");
        intent.putExtra("isMirror", course.isMirror);
        startActivity(intent);
    }

    /**
     * Expects a top-level object whose "data" array holds the course as its first element. Later
     * elements are ignored. Missing string fields become empty strings and missing ints become 0
     * through optString and optInt.
     */
    public final Course parseCourseJson(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        Course course = null;
        try {
            // Malformed top-level JSON throws JSONException here, which is caught below so the
            // method returns null.
            JSONObject resObject = new JSONObject(json);
            JSONArray data = resObject.optJSONArray("data");
            if (data != null && data.length() > 0) {
                JSONObject courseObject = (JSONObject) data.get(0);
                course = new Course();
                // isMirror is not part of the response, so it is carried over from the current
                // course.
                course.isMirror = this.course.isMirror;
                course.id = courseObject.optString("id");
                course.role = courseObject.optInt("role");
                course.bbsid = courseObject.optString("bbsid");
                course.name = courseObject.optString("name");
                course.description = courseObject.optString("description");
                course.imageurl = courseObject.optString("imageurl");
                course.infocontent = courseObject.optString("infocontent");
                course.teacherfactor = courseObject.optString("teacherfactor");
                course.bulletformat = courseObject.optString("bulletformat");
                course.mappingcourseid = courseObject.optInt("mappingcourseid");
                course.jobcount = courseObject.optInt("jobcount");
                course.personid = courseObject.optString("personid");
                JSONObject jsonObject = courseObject.optJSONObject("knowledge");
                if (jsonObject != null) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    // The knowledge list is parsed with Gson into Knowledge objects. If
                    // "knowledge" is absent, chapterList keeps whatever the new Course starts
                    // with.
                    List<Knowledge> temp = GsonHolder.gson().fromJson(array.toString(), new TypeToken<List<Knowledge>>() {
                    }.getType());
                    course.chapterList = new ArrayList<>();
                    course.chapterList.addAll(temp);
                }
            }

            if (course != null) {
                course.sortKnowledge();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }


    /**
     * Besides the empty image, this toggles the quote action on the host when it is a
     * CoursePreparationListActivity: disabled with no chapters, enabled otherwise.
     */
    public void updateEmptyView() {
        if (chapters.isEmpty()) {
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).setQuoteEnabled(false);
            }
            emptyImageView.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).setQuoteEnabled(true);
            }
            emptyImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the confirm action's state from selectedChapters. With nothing selected it is
     * disabled and grey. With 3 selected it reads the positive label followed by "(3)" and is
     * enabled in blue.
     */
    public final void updateToolbarActions() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        if (selectedChapters.isEmpty()) {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));

        } else {
            toolbar.getRightAction().setText(getResources().getString(R.string.positive) + "(" + selectedChapters.size() + ")");
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }
}
