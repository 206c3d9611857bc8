/*
 * Searches a course's chapter list for names that contain a keyword and returns the tapped chapter
 * to the host activity. The course arrives as a sticky CourseEvent on the default EventBus, picked
 * up when onCreateView registers. search filters course.chapterList on a background task, and its
 * observer refills the list the adapter holds before refreshList updates the empty tip and the
 * adapter. A click sets RESULT_OK with the chosen Knowledge and finishes the activity, and
 * onDestroy clears sticky events and unregisters.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;

import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import event.CourseEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 章节搜索界面 **/
@NBSInstrumented
public class CourseKnowledgeSearchFragment extends BaseFragment {

    public static final int SOURCE_FIRST = 0;
    public static final int SOURCE_SECOND = 1;

    /**
     * Read from the "from" argument in onCreateView.
     */
    private int fromSource;

    private RecyclerView recyclerView;
    private TextView emptyTipView;
    private KnowledgeSearchAdapter adapter;
    private View loadingView;

    private CourseEvent dataEvent;
    private Course course;
    /**
     * The adapter is built around this same list, so results are written into it in place rather
     * than by assigning a new list.
     */
    private List<Knowledge> knowledgeList = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    /**
     * A blank keyword or a missing course returns before the loading view is shown or any task
     * starts.
     */
    public void search(final String keyword) {
        if (StringUtils3.isBlank(keyword)) return;
        if (course == null) return;
        try {
            loadingView.setVisibility(View.VISIBLE);
            // Filtering runs on a background task, and its result is observed with this fragment
            // as the lifecycle owner.
            AsyncTasks.executeParallel(new BackgroundCallable<List<Knowledge>>() {
                @Override
                public List<Knowledge> doInBackground() throws Throwable {
                    return filterKnowledge(keyword);
                }
            }).execute().observe(this, new Observer<CallData<List<Knowledge>>>() {
                @Override
                public void onChanged(@Nullable CallData<List<Knowledge>> response) {
                    loadingView.setVisibility(View.GONE);
                    if (response == null) {
                        return;
                    }
                    List<Knowledge> list = response.getData();
                    // Each search replaces the previous results instead of adding to them.
                    knowledgeList.clear();
                    knowledgeList.addAll(list);
                    refreshList(keyword);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the task are printed, and the search ends there.
            e.printStackTrace();
        }
    }

    private void refreshList(String keyword) {
        // With no matches, the empty tip is shown and the adapter is still notified, so earlier
        // rows are cleared.
        if (knowledgeList.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        adapter.setKeyword(keyword);
    }

    /**
     * Layer 1 entries and entries with blank names are skipped, and the rest match when their name
     * contains the keyword regardless of case. For example, keyword "Cell" matches "cell
     * structure" because both are lowercased before contains. When chapterList fails the
     * allCollectionsNotEmpty check, the result is empty.
     */
    private List<Knowledge> filterKnowledge(String keyword) {
        List<Knowledge> knowledges = new ArrayList<>();
        if (CommonUtils2.allCollectionsNotEmpty(course.chapterList)) {
            for (Knowledge knowledge : course.chapterList) {
                if (knowledge.layer == 1) {
                    continue;
                }
                if (CommonUtils2.isNotBlank(knowledge.name) && knowledge.name.toLowerCase().contains(keyword.toLowerCase())) {
                    knowledges.add(knowledge);
                }
            }
        }
        return knowledges;
    }

    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_knowledge);
        emptyTipView = (TextView) rootView.findViewById(R.id.tv_empty_list_tip);
        loadingView = rootView.findViewById(R.id.loading);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapter = new KnowledgeSearchAdapter(getActivity(), knowledgeList);
        recyclerView.setAdapter(adapter);
        // Tapping a result hands it back as the "knowledge" extra with RESULT_OK and closes the
        // host activity.
        adapter.setListener(new KnowledgeSearchAdapter.KnowledgeClickListener() {
            @Override
            public void onKnowledgeClick(Knowledge knowledge) {
                Intent intent = new Intent();
                intent.putExtra("knowledge", knowledge);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.CourseKnowledgeSearchFragment", container);
        // Registration comes before dataEvent is read because EventBus delivers an earlier sticky
        // CourseEvent to onDataRecieve during register on the main thread, which sets dataEvent in
        // time for the check below.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromSource = bundle.getInt("from");
        }

        if (dataEvent != null) {
            course = dataEvent.getCourse();
        }

        // Without a course, the host activity is finished, but the view is still inflated and
        // returned.
        if (course == null) {
            getActivity().finish();
        }
        View view = inflater.inflate(R.layout.teacher_knowledge_fragment, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.CourseKnowledgeSearchFragment");
        return view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataRecieve(CourseEvent event) {
        // Null events are ignored, so an earlier event is kept.
        if (event != null) {
            dataEvent = event;
        }
    }

    @Override
    public void onDestroy() {
        // removeAllStickyEvents clears every sticky event on the default bus, of any type, before
        // this fragment unregisters.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each lifecycle override reports to the NBS fragment session around its super call.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass()
                .getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass()
                .getName(), "com.elnoren.fanya.aphone.ui.course.CourseKnowledgeSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass()
                .getName(), "com.elnoren.fanya.aphone.ui.course.CourseKnowledgeSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this
                .getClass().getName(), "com.elnoren.fanya.aphone.ui.course.CourseKnowledgeSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this
                .getClass().getName(), "com.elnoren.fanya.aphone.ui.course.CourseKnowledgeSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
