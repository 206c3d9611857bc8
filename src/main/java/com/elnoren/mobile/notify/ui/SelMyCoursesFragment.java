/*
 * Lists the user's courses so that a notice sender can open one course and pick receivers from its
 * classes. onViewCreated reads the current selection and flags from the arguments, builds the
 * views, starts a course fetch through MyCourseManager and registers resourceListener. On a
 * non-empty result, that listener refills the courses list behind CourseAdapter from
 * ChatCourseManager. Tapping a course opens SelClazzReceiverActivity for a result, and an OK
 * result is passed through unchanged as the host activity's result before the host finishes. The
 * right button returns the selection as it stands, and the left one backs out.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.util4.CommonUtils2;

/**
 * [选择我的课程]
 */
@NBSInstrumented
public class SelMyCoursesFragment extends BaseFragment implements View.OnClickListener, CourseAdapter.CourseClickListener {
    public static final int requestCodeReceiver = 10;
    /**
     * Request code for the class picker opened by openCourse; onActivityResult acts only on
     * results that carry this code.
     */
    public static final int requestCodeChoice = 11;
    /**
     * Starts empty and is replaced by the caller's "selectedItems" list when one is given; it is
     * returned by the right button and forwarded to the class picker.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    /**
     * Read from the arguments (default 0) and only forwarded to the class picker; it has no effect
     * on this screen.
     */
    public int showCheckAll;
    /**
     * Read from the "choiceModel" argument and forwarded to the class picker under the
     * "choiceMode" key.
     */
    public boolean choiceMode;
    public boolean choosePersonShow;
    public CourseAdapter adapter;
    public int argSourceType;
    public View waitView;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public ImageView loadImageView;
    public PullToRefreshAndLoadListView listView;
    /**
     * Backing list for the adapter; resourceListener clears and refills this same instance in
     * place before notifying the adapter, so the field is never reassigned.
     */
    public List<Course> courses = new ArrayList<>();
    /**
     * Kept from onAttach because resourceListener needs a context for ChatCourseManager when
     * results arrive.
     */
    public Activity hostActivity;
    public NBSTraceUnit traceUnit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is dereferenced without a check, so the fragment must be created with an
        // arguments Bundle.
        Bundle bundle = getArguments();
        ArrayList<ContactPersonInfo> tempPersons = bundle.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> tempSelectClazzes = bundle.getParcelableArrayList("selectedClazzItems");
        showCheckAll = bundle.getInt("showCheckAll", 0);
        choiceMode = bundle.getBoolean("choiceModel", false);
        choosePersonShow = bundle.getBoolean("choosePersonisShow", false);
        // Read but not used anywhere else in this class.
        argSourceType = bundle.getInt(CommonConstants.KEY_SOURCE_TYPE);

        // The selections are replaced only when the caller sent them; otherwise the empty lists
        // from the field initializers remain.
        if (tempPersons != null) {
            selectedPersons = tempPersons;
        }

        if (tempSelectClazzes != null) {
            selectedClazzes = tempSelectClazzes;
        }
        initViews(view);

        // The fetch is tied to the view lifecycle owner; its results are delivered to
        // resourceListener, which is registered on the next line.
        MyCourseManager.getInstance().fetchCourses(getContext(), getViewLifecycleOwner());
        MyCourseManager.getInstance().addCourseDetailListener(resourceListener);

        // The adapter is built over the still-empty courses list; rows appear once
        // resourceListener fills it.
        adapter = new CourseAdapter(courses);
        adapter.setItemListener(this);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment", container);
        View view = inflater.inflate(R.layout.fragment_sel_mycourseist, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.SelMyCoursesFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SelMyCoursesFragment");
    }

    @Override
    public void onClick(View vClicked) {
        NBSActionInstrumentation.onClickEventEnter(vClicked);
        if (vClicked == leftButton) {
            getActivity().onBackPressed();
        } else if (vClicked == rightButton) {
            Intent data = new Intent();
            // The extra keys match the ones read in onViewCreated, so a caller can feed the
            // returned lists straight back in when reopening the screen.
            data.putExtra("selectedClazzItems", selectedClazzes);
            data.putParcelableArrayListExtra("selectedItems", selectedPersons);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void initViews(View view) {
        //标题栏
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        // 课程标签
        String courseText = "课程";
        titleView.setText(courseText);

        listView = view.findViewById(R.id.listView);
        // Pull-to-refresh is turned off, so the list never triggers a reload itself; courses come
        // only from the fetch started in onViewCreated.
        listView.setRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                NBSActionInstrumentation.onItemClickEnter(v, pos, this);
                // The row is looked up through the list view rather than by indexing courses, so
                // the position is resolved through the list's own adapter mapping.
                Course course = (Course) p.getItemAtPosition(pos);
                openCourse(course);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        waitView = view.findViewById(R.id.pbWait);
        // The wait indicator is hidden at setup and is not shown again anywhere in this class.
        waitView.setVisibility(View.GONE);
        loadImageView = (ImageView) view.findViewById(R.id.ivLoad);
        loadImageView.setOnClickListener(this);

        //左侧按钮
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 选择课程
    public final void openCourse(Course course) {
        if (course == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SelClazzReceiverActivity.class);
        // The fragment's own arguments Bundle is reused, so the caller's other extras carry over;
        // the puts below also overwrite those entries in getArguments itself.
        Bundle bd = getArguments();
        bd.putString("courseId", course.id);
        bd.putParcelableArrayList("selectedItems", selectedPersons);
        bd.putSerializable("selectedClazzItems", selectedClazzes);
        bd.putInt("showCheckAll", showCheckAll);
        bd.putBoolean("choiceMode", choiceMode);
        bd.putBoolean("choosePersonisShow", choosePersonShow);
        intent.putExtras(bd);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // rather than only to the host.
        startActivityForResult(intent, requestCodeChoice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the class picker becomes the host's result unchanged and ends the
        // host, returning the selection to the original caller in one step. A cancelled result
        // leaves the course list open with the previous selection.
        if (requestCode == requestCodeChoice && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onCourseClicked(Course course) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Registered with MyCourseManager in onViewCreated; the course rows come from
     * ChatCourseManager, not from the resource list passed to onSuccess.
     */
    public MyCourseManager.CourseDetailListener resourceListener =new MyCourseManager.CourseDetailListener() {

        @Override
        public void onSuccess(List<Resource> resourceList, String url, Result result) {
            // Courses are appended only when the fetch returns at least one resource; the list is
            // cleared first, so a second success does not add the same courses again.
            if (!CommonUtils2.anyCollectionEmpty(resourceList)){
                // Chat data is refreshed before getCoursesCopy, so the copy reflects that refresh.
                ChatCourseManager.getInstance(hostActivity).refreshChatData("");
                List<Course> courseList=ChatCourseManager.getInstance(hostActivity).getCoursesCopy();
                courses.clear();
                courses.addAll(courseList);
                adapter.notifyDataSetChanged();
            }
        }
        @Override
        public void onFailure(String errorMsg) {

        }
        @Override
        public void onStart() {

        }
    };
}
