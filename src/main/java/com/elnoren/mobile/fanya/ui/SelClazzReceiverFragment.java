/*
 * Lets the user pick classes of one course, and optionally students within them, then returns the
 * picks to the calling activity. onViewCreated reads the launch arguments, builds the toolbar and
 * list, and loads the course; the course callback then fills the list with copies of its classes.
 * Taps either toggle a class through selectClazz or open a student screen for that class, whose
 * result either updates this screen's selection or is passed straight back to the caller. The
 * selection lives in selectedClazzItems and selectedPersons, and every change is followed by an
 * adapter refresh and updateActionButtons so the confirm count and select-all label stay in step.
 */
package com.elnoren.mobile.fanya.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * 功能:选择班级
 */
@NBSInstrumented
public class SelClazzReceiverFragment extends BaseFragment implements ClazzAdapter.ClazzAdapterListener {
    // 启动模式
    public int mode;
    /**
     * Persons picked on the student screen; filled only from its result in onActivityResult.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Persons passed in by the caller; in MODE_PERSON they are put at the front of the returned
     * person list.
     */
    public ArrayList<ContactPersonInfo> preselectedPersons = new ArrayList<>();
    /**
     * Classes the user has picked. In MODE_PERSON the caller's list is used here directly, so
     * those classes start out selected and can be removed.
     */
    public ArrayList<Clazz> selectedClazzItems = new ArrayList<>();
    /**
     * Outside MODE_PERSON the caller's classes land here and are handed to the adapter as fixed
     * entries, not as selections.
     */
    public ArrayList<Clazz> preselectedClazzItems = new ArrayList<>();
    public String courseId;
    public Course course;
    /**
     * When not empty, only the class with this id is listed.
     */
    public String clazzId = "";//指定获取的班级id
    public ArrayList<Clazz> clazzItems;
    public CToolbar toolbar;
    public ClazzAdapter adapter;
    public TextView emptyView;
    public PullToRefreshAndLoadListView listView;
    public View progressBar;
    public ImageView loadingImage;
    /**
     * Request code for the student screen; its RESULT_SELECTED reply means "back to this list with
     * an updated selection".
     */
    public static final int REQUEST_SELECT_CLAZZ = 11;
    public static final int RESULT_SELECTED = 10;
    public int showCheckAll;//是否显示左侧的全选按钮
    /**
     * A negative value, the default -1, means no limit on the number of classes.
     */
    public int selectMaxCount;//班级 选择的数目
    public String selectMaxCountTips;
    public boolean choiceMode;
    /**
     * Mirrors the select-all label set by updateActionButtons; toggleClazzSelection reads it to
     * decide between selecting and clearing.
     */
    public boolean selectAll;
    public boolean showChoosePerson;//是否显示选人
    public String contrastFrom;//维度来自哪里
    public int maxPerson;//最大人数

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing hook runs before super.onCreate.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment", container);
        // Inflated without a parent, so layout params from the container are not applied.
        View view = inflater.inflate(R.layout.fragment_sel_clazz_receiver, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        ArrayList<ContactPersonInfo> preSelected = bundle.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> classList = bundle.getParcelableArrayList("selectedClazzItems");
        clazzId = bundle.getString("clazzId");
        // Decides whether incoming classes are editable selections or fixed entries, and whether a
        // tap toggles or opens the student screen.
        mode = bundle.getInt(CommonConstants.MODE_KEY);
        courseId = bundle.getString("courseId");
        showCheckAll = bundle.getInt("showCheckAll", 0);//默认显示
        // Default -1 turns the class limit off in selectClazz.
        selectMaxCount = bundle.getInt("selectmaxCount", -1);
        selectMaxCountTips = bundle.getString("selectmaxCountTips", "");
        choiceMode = bundle.getBoolean("choiceMode", false);
        showChoosePerson = bundle.getBoolean("choosePersonisShow", false);
        contrastFrom = bundle.getString("contrastFrom", "");
        maxPerson = bundle.getInt("maxPerson", 0);
        // Copied rather than kept by reference, so later changes to preselectedPersons do not
        // alter the argument list.
        if (preSelected != null) {
            preselectedPersons.addAll(preSelected);
        }
        if (classList != null) {
            if (mode == CommonConstants.MODE_PERSON) {
                selectedClazzItems = classList;
            } else {
                preselectedClazzItems = classList;
            }
        }
        // Views must exist before loadCourse, because its callback fills listView and the toolbar.
        initViews(view);
        loadCourse();
    }

    public final void initViews(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.top);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText(R.string.notice_choose_class);

        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
        listView.setRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Clazz clazz = (Clazz) parent.getItemAtPosition(position);
                // In single mode a tap only toggles the class. Otherwise a selected class is
                // toggled off in contrast mode, and in every other case the tap opens that class's
                // students.
                if (mode == CommonConstants.MODE_SINGLE) {
                    onClazzClick(clazz);
                } else {
                    if (isSelected(clazz)) {
                        if (contrastFrom.equals("contrast")) {
                            onClazzClick(clazz);
                        } else {
                            openClazzStudents(clazz);
                        }

                    } else {
                        openClazzStudents(clazz);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        loadingImage = (ImageView) view.findViewById(R.id.ivLoad);
        // A showCheckAll of 1 hides the select-all button; the default 0 shows it, but only while
        // choiceMode is on, as the block below decides.
        if (showCheckAll == 1) {
            toolbar.getLeftAction2().setVisibility(View.GONE);
        } else {
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }
        toolbar.getLeftAction().setVisibility(View.VISIBLE);
        if (choiceMode) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getLeftAction2().setVisibility(showCheckAll == 1 ? View.GONE : View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getLeftAction2().setVisibility(View.GONE);
        }
    }

    public final void loadCourse() {
        // The callback calls loadClazzList even when no course arrives; the list then stays empty
        // and the empty view is shown.
        CourseHelper.loadCourseDetail(getContext(), courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    SelClazzReceiverFragment.this.course = course;
                }
                loadClazzList();
            }
        });
    }

    public final void openClazzStudents(Clazz clazz) {
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        // Reuses this fragment's own argument bundle, so the keys written below also change
        // getArguments() for this fragment.
        Bundle bundle = getArguments();
        bundle.putString("clazzid", clazz.id);
        // Relies on course being set; list rows exist only after a course has been loaded.
        bundle.putString("courseid", course.id);
        bundle.putBoolean("choiceMode", choiceMode);
        if (contrastFrom.equals("contrast")) {
            bundle.putString("contrastFrom", "contrast");
        } else {
            bundle.putString("contrastFrom", "");
        }
        bundle.putParcelableArrayList("selectedItems", preselectedPersons);
        // Sends the current class selection so the student screen can reflect it and hand it back.
        bundle.putSerializable("selectedClazzItems", selectedClazzItems);
        bundle.putInt("showCheckAll", showCheckAll);
        intent.putExtras(bundle);
        intent.putExtra("fragment", HomeworkStudentsFragment.class.getName());
        startActivityForResult(intent, REQUEST_SELECT_CLAZZ);
    }

    public final void loadClazzList() {
        clazzItems = new ArrayList<>();
        if (course != null && course.clazzList != null) {
            for (Clazz item : course.clazzList) {
                // With a clazzId the loop stops at the first class whose id matches, giving at
                // most one row; with an empty clazzId every class of the course is copied.
                if (!StringUtils3.isEmpty(clazzId)) {
                    if (Objects.equals(item.id, clazzId)) {
                        Clazz clazz = copyClazz(item);
                        clazzItems.add(clazz);
                        break;
                    }
                } else {
                    Clazz clazz = copyClazz(item);
                    clazzItems.add(clazz);
                }
            }
        }
        // A new adapter is built each time, sharing the selection lists by reference, so changes
        // made by selectClazz show after notifyDataSetChanged.
        adapter = new ClazzAdapter(clazzItems, getActivity());
        adapter.setListener(this);
        adapter.setShowCheck(choiceMode);
        adapter.setSelectedClazzes(selectedClazzItems);
        adapter.setFixedClazzes(preselectedClazzItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (clazzItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        updateActionButtons();
    }

    /**
     * Builds a new Clazz from the listed fields, so rows and returned selections do not share
     * objects with the course's own list.
     */
    public final Clazz copyClazz(Clazz item) {
        Clazz clazz = new Clazz();
        clazz.bbsid = item.bbsid;
        clazz.name = item.name;
        clazz.state = item.state;
        clazz.begindate = item.begindate;
        clazz.chatid = item.chatid;
        clazz.classscore = item.classscore;
        clazz.comeFrom = item.comeFrom;
        clazz.creatorname = item.creatorname;
        clazz.isretire = item.isretire;
        clazz.hasSign = item.hasSign;
        clazz.isstart = item.isstart;
        clazz.id = item.id;
        clazz.knowledgeId = item.knowledgeId;
        clazz.lastUnreadTime = item.lastUnreadTime;
        clazz.studentcount = item.studentcount;
        clazz.unReadNum = item.unReadNum;
        clazz.showThesis = item.showThesis;
        //补充字段
        clazz.courseid = item.courseid;
        clazz.speakerid = item.speakerid;
        clazz.speakername = item.speakername;
        // Attaches a new, reduced Course holding only name, id, mirror flag, image url and bbsid,
        // when the course is known.
        if (this.course != null) {
            Course course = new Course();
            course.name = this.course.name;
            course.id = this.course.id;
            course.isMirror = this.course.isMirror;
            course.imageurl = this.course.imageurl;
            course.bbsid = this.course.bbsid;
            clazz.course = course;
        }
        return clazz;
    }

    public final void selectClazz(Clazz clazz) {
        // A class already selected, matched by id, is removed and the method returns at once, so
        // deselecting is never blocked by the limit.
        Iterator<Clazz> iter = selectedClazzItems.iterator();
        while (iter.hasNext()) {
            Clazz item = iter.next();
            // Iteration ends right after the list is changed, so removing through the list instead
            // of the iterator does not reach another next() call.
            if (item.id.equals(clazz.id)) {
                selectedClazzItems.remove(item);
                return;
            }
        }
        // With a limit of 2 and two classes selected, picking a third shows selectMaxCountTips and
        // changes nothing.
        if (selectMaxCount >= 0 && selectedClazzItems != null && selectedClazzItems.size() >= selectMaxCount) {
            CxToast.makeText(getActivity(), "" + selectMaxCountTips).show();
            return;
        }

        // In contrast mode a new pick replaces the old one, so at most one class stays selected.
        if (contrastFrom.equals("contrast") && selectedClazzItems != null && selectedClazzItems.size() > 0) {//对比模式只能选一个班级
            selectedClazzItems.clear();
        }

        selectedClazzItems.add(clazz);
    }

    //更新标题栏按钮状态
    public final void updateActionButtons() {
        // Nothing to update until a course has loaded.
        if (course == null) {
            return;
        }
        if (toolbar.getRightAction() != null) {
            // Classes and persons share one count: 2 classes and 3 persons give the confirm label
            // "sure(5)" in blue and enabled; 0 gives a gray, disabled "sure".
            if ((selectedClazzItems.size() + selectedPersons.size()) == 0) {
                toolbar.getRightAction().setText(R.string.sure);
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            } else {
                int count = selectedClazzItems.size() + selectedPersons.size();
                toolbar.getRightAction().setText(getString(R.string.sure) + "(" + count + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
        }
        if (toolbar.getLeftAction2() != null) {
            // An empty class list counts as all selected, so the button then reads
            // cancel-select-all.
            if (isAllSelected()) {
                toolbar.getLeftAction2().setText(com.gartetor.R.string.public_cancel_select_all);
                selectAll = true;
            } else {
                toolbar.getLeftAction2().setText(com.gartetor.R.string.public_select_all);
                selectAll = false;
            }
        }
    }

    public final void toggleClazzSelection(Clazz clazz) {
        // Removes any entry with the same id first, so select-all never adds a duplicate.
        Iterator<Clazz> iter = selectedClazzItems.iterator();
        while (iter.hasNext()) {
            Clazz item = iter.next();
            if (item.id.equals(clazz.id)) {
                selectedClazzItems.remove(item);
                break;
            }
        }
        // selectAll is only changed by updateActionButtons, which runs after the whole loop, so
        // every class in one pass gets the same action: all added, or all removed.
        if (!selectAll) {
            selectedClazzItems.add(clazz);
        }
    }

    /**
     * Compares by id through isSelected; with three rows and two selected this returns false at
     * the first unselected row.
     */
    public final boolean isAllSelected() {
        for (Clazz clazz : clazzItems) {
            if (!isSelected(clazz)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by id, not object identity, because rows and selections are separate copies.
     */
    public final boolean isSelected(Clazz clazz) {
        Iterator<Clazz> iter = selectedClazzItems.iterator();
        while (iter.hasNext()) {
            Clazz item = iter.next();
            if (clazz.id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        @SuppressLint("StringFormatMatches")
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getLeftAction2()) {
                // Toggles every listed class; the max-count and contrast rules of selectClazz do
                // not apply to this path.
                if (course != null && clazzItems != null) {
                    for (Clazz clazz : clazzItems) {
                        toggleClazzSelection(clazz);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateActionButtons();
            } else if (v == toolbar.getRightAction()) {
                if (contrastFrom.equals("contrast")) {
                    int personNumber = 0;
                    // In contrast mode only the first selected class is checked: with maxPerson 50
                    // and a class of 60 students a hint is shown and nothing is returned. With no
                    // class selected the count is 0, which never exceeds maxPerson 0 or more.
                    if (selectedClazzItems != null && selectedClazzItems.size() > 0) {
                        personNumber = selectedClazzItems.get(0).studentcount;
                    }
                    if (personNumber > maxPerson) {
                        CxToast.makeText(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "班级")).show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("selectedClazzItems", selectedClazzItems);
                // Preselected persons are added in front of the picked ones, so the caller gets
                // back the persons it passed plus the new ones.
                if(mode == CommonConstants.MODE_PERSON){
                    selectedPersons.addAll(0,preselectedPersons);
                }
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    };

    @Override
    public void onClazzClick(Clazz clazz) {
        selectClazz(clazz);
        adapter.notifyDataSetChanged();
        updateActionButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CLAZZ) {
            // RESULT_SELECTED means the student screen returned to this list: its lists replace
            // the current selection, and this screen stays open.
            if (resultCode == RESULT_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> classList = data.getParcelableArrayListExtra("selectedClazzItems");
                if(persons!=null){
                    // Lists that come back null leave the matching selection as it was.
                    selectedPersons.clear();
                    selectedPersons.addAll(persons);
                    persons.clear();
                }
                if(classList!=null){
                    selectedClazzItems.clear();
                    selectedClazzItems.addAll(classList);
                    classList.clear();
                }
                adapter.notifyDataSetChanged();
                updateActionButtons();
            } else if (resultCode == Activity.RESULT_OK) {
                if (mode == CommonConstants.MODE_PERSON) {
                    ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                    if (persons != null) {
                        persons.addAll(0, preselectedPersons);
                    }
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
        super.onResume();
        // The adapter is null until the course callback has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Refreshes the confirm count and select-all label on every return to this screen.
        updateActionButtons();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.SelClazzReceiverFragment");
    }
}
