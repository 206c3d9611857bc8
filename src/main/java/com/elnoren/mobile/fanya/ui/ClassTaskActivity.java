/*
 * Shows one class's task list in a ClassTaskFragment and, for teachers, a panel of tasks to
 * publish that the add button shows and hides. onCreate takes course and class beans or ids from
 * the intent; with both beans and a filled class list it shows the tasks at once, otherwise it
 * loads the course detail through CourseHelper and resolves the class with findClazz first.
 * showTasks puts in the fragment and builds the panel from ClassTaskViewModel, and panelItems is
 * the one list that the span lookup, the adapter and the click handlers all index. Back closes the
 * panel first and only then sets a result and finishes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.view.SelectTaskAdapter;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A class's tasks (学习任务): hosts ClassTaskFragment for the class and course, and for teachers the
 * panel of tasks to publish (ClassTaskViewModel's task lists; its web tools open in the web viewer).
 * Opened with "clazz"/"course" beans (and "courseAuthority", "hasAssociate", "from"), or with ids
 * only, when the course is loaded first and the class is found in its class list.
 * Back answers RESULT_CANCELED with the "course"; RESULT_CODE_STAY when it never had one, so the
 * opener stays as it was.
 */
public class ClassTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by onBackPressed when no course was ever known; its value 2 is neither RESULT_OK (-1)
     * nor RESULT_CANCELED (0), so the opener can tell it apart.
     */
    public static final int RESULT_CODE_STAY = 2;

    public Course course;
    public Clazz clazz;
    public CourseAuthority courseAuthority;
    public boolean hasAssociate;
    public int from;
    public String personId;
    public ClassTaskFragment taskFragment;
    public ClassTaskViewModel viewModel;
    public TextView titleView;
    public TextView addTaskView;
    public RecyclerView panelView;
    /**
     * Final, and only refilled in place by setPanelItems, because the span lookup made in onCreate
     * reads positions from this very instance.
     */
    public final List<TaskItem> panelItems = new ArrayList<>();

    /**
     * The intent carries ids and from only, with no beans, so onCreate always goes through the
     * course detail load.
     */
    public static void startWithIds(Context context, String clazzId, String courseId, int from) {
        context.startActivity(createIntent(context, clazzId, courseId, from));
    }

    /**
     * courseName is shown as the title only until showTasks replaces it with the loaded names.
     */
    public static void startWithCourseName(Context context, String clazzId, String courseId, String courseName, int from) {
        Intent intent = createIntent(context, clazzId, courseId, from);
        intent.putExtra("courseName", courseName);
        context.startActivity(intent);
    }

    /**
     * showTasks copies personId into the course only when the course has no personid of its own.
     */
    public static void startWithPerson(Context context, String personId, String clazzId, String courseId, int from) {
        Intent intent = createIntent(context, clazzId, courseId, from);
        intent.putExtra("personId", personId);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, String clazzId, String courseId, int from) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("clazzid", clazzId);
        intent.putExtra("courseid", courseId);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_task);
        titleView = findViewById(R.id.tv_title);
        addTaskView = findViewById(R.id.tv_add_task);
        panelView = findViewById(R.id.rv_task_panel);
        findViewById(R.id.iv_back).setOnClickListener(this);
        addTaskView.setOnClickListener(this);
        // tools four to a row, labels across it (as SelectTaskPopup lays out the same panel)
        GridLayoutManager grid = new GridLayoutManager(this, 4);
        // Tasks and common-panel tools take one of the four spans each, and every label takes all
        // four. For example, the types [LABEL_1, TASK, TASK, TASK, TASK, TASK] lay out as a label
        // row, a row of four tasks, and one task on a third row.
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = panelItems.get(position).getType();
                return type == TaskItem.ItemType.ITEM_TASK.ordinal() || type == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal() ? 1 : 4;
            }
        });
        panelView.setLayoutManager(grid);
        viewModel = new ViewModelProvider(this).get(ClassTaskViewModel.class);

        Intent intent = getIntent();
        course = intent.getParcelableExtra("course");
        clazz = intent.getParcelableExtra("clazz");
        courseAuthority = intent.getParcelableExtra("courseAuthority");
        hasAssociate = intent.getBooleanExtra("hasAssociate", false);
        // Defaults to 0 when the extra is absent; it is passed on to the fragment in showTasks.
        from = intent.getIntExtra("from", 0);
        personId = intent.getStringExtra("personId");
        // An id taken from a bean wins over the id extra, so the bean's id is used even when both
        // are given.
        String courseId = course != null ? course.id : intent.getStringExtra("courseid");
        String clazzId = clazz != null ? clazz.id : intent.getStringExtra("clazzid");
        // Without both ids nothing can be loaded, so the screen closes before any view or fragment
        // is filled.
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(clazzId)) {
            finish();
            return;
        }
        titleView.setText(intent.getStringExtra("courseName"));
        // The fast path needs a non-empty class list as well; beans without one still go through
        // the detail load, so findClazz has a list to search.
        if (course != null && clazz != null && course.clazzList != null && !course.clazzList.isEmpty()) {
            showTasks();
            return;
        }
        // The observer gets the loaded course or null. A null result only closes the screen when
        // no course bean came in; otherwise the bean is kept and the tasks are shown from it.
        CourseHelper.loadCourseDetail(this, courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(Course result) {
                if (result == null) {
                    if (course == null) {
                        finish();
                        return;
                    }
                } else {
                    course = result;
                }
                // Swaps the passed bean for the course's own copy of the class when the list has
                // it.
                clazz = findClazz(course, clazzId, clazz);
                showTasks();
            }
        });
    }

    /** The course's own copy of the class, or one holding only the id when the list lacks it. */
    public static Clazz findClazz(Course course, String clazzId, Clazz fallback) {
        // Returns the first non-null entry whose id equals clazzId, then the fallback, then a new
        // Clazz with only the id set. For example, with no match and a null fallback for id "12",
        // it returns a Clazz whose name is null, so showTasks titles the page with the course name
        // alone.
        if (course.clazzList != null) {
            for (Clazz item : course.clazzList) {
                if (item != null && TextUtils.equals(item.id, clazzId)) {
                    return item;
                }
            }
        }
        if (fallback != null) {
            return fallback;
        }
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        return clazz;
    }

    public void showTasks() {
        // The load callback can arrive after the activity has begun finishing; touching views or
        // committing a fragment then is skipped.
        if (isFinishing()) {
            return;
        }
        // With a class name of "A" under the course "Math", the title reads "Math · A"; with an
        // empty class name it reads just "Math".
        titleView.setText(TextUtils.isEmpty(clazz.name) ? course.name : course.name + " · " + clazz.name);
        if (!TextUtils.isEmpty(personId) && TextUtils.isEmpty(course.personid)) {
            course.personid = personId;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        taskFragment = ClassTaskFragment.newInstance(bundle);
        taskFragment.setCourse(course);
        taskFragment.setClazz(clazz);
        // replace keeps one fragment in the container if showTasks runs again, and
        // commitAllowingStateLoss lets the commit run from the async callback even after the state
        // has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_task_container, taskFragment).commitAllowingStateLoss();
        refreshTaskPanel();
    }

    /** Reloads the class's task list. */
    public void refreshTasks() {
        // Does nothing until showTasks has added the fragment.
        if (taskFragment != null && taskFragment.isAdded()) {
            taskFragment.loadTasks(false);
        }
    }

    /** Rebuilds the panel of tasks to publish for the current course, class and authority. */
    public void refreshTaskPanel() {
        if (course == null || clazz == null) {
            return;
        }
        // role 1 lecturer, 2 co-teacher, 3 assistant: they publish tasks; students only see them
        boolean teacher = courseAuthority != null || hasAssociate || (course.role >= 1 && course.role <= 3);
        addTaskView.setVisibility(teacher ? View.VISIBLE : View.GONE);
        // hasAssociate takes precedence over courseAuthority when choosing which short list the
        // view model builds.
        setPanelItems(hasAssociate ? viewModel.buildAssociateTaskList(course, clazz, true)
                : viewModel.buildTaskList(course, clazz, courseAuthority));
    }

    private void setPanelItems(List<TaskItem> items) {
        panelItems.clear();
        panelItems.addAll(items);
        // Each call makes a new adapter with a new listener; onMoreClick calls setPanelItems
        // again, so the longer list replaces the short one in the same panelItems instance.
        SelectTaskAdapter adapter = new SelectTaskAdapter(this, panelItems);
        adapter.setOnOptionClickListener(new SelectTaskAdapter.OptionClickListener() {
            @Override
            public void onMoreClick() {
                setPanelItems(hasAssociate ? viewModel.buildExtendedTaskList(course, clazz, true)
                        : viewModel.buildFullTaskList(course, clazz, courseAuthority));
            }

            @Override
            public void onItemClick(int pos) {
                // pos indexes panelItems, the same list the adapter was given.
                onTaskItemClick(panelItems.get(pos));
            }

            @Override
            public void onLabelIconClick() {
                // the label's icon leads to the page its tool info names (the task library), if any
                for (TaskItem item : panelItems) {
                    // Only the first ITEM_LABEL_1 entry that carries a tool info is opened; labels
                    // without info are passed over.
                    if (item.getType() == TaskItem.ItemType.ITEM_LABEL_1.ordinal() && item.getInfo() != null) {
                        openWebTool(item);
                        return;
                    }
                }
            }
        });
        panelView.setAdapter(adapter);
    }

    /** Web tools open their page with the course, class and user filled in; Notice writes one to the class. */
    public void onTaskItemClick(TaskItem item) {
        // Dispatch goes by the item's title matching a ToolType name; any other title does nothing
        // here.
        if (TextUtils.equals(item.getTitle(), ToolType.cx_web.name())) {
            openWebTool(item);
        } else if (TextUtils.equals(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            openNoticeEditor();
        }
    }

    /** The notice editor with the class as its receivers (as ClassCurriculumTaskActivity opens it). */
    public void openNoticeEditor() {
        // Hides the panel before leaving, so it is closed when the user comes back.
        panelView.setVisibility(View.GONE);
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        // The receiver list holds only this class.
        ArrayList<Clazz> clazzList = new ArrayList<>();
        clazzList.add(clazz);
        bundle.putSerializable("clazzList", clazzList);
        bundle.putString("courseid", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", clazz.id);
        bundle.putInt("isMirror", course.isMirror);
        bundle.putString("fid", course.fid);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public void openWebTool(TaskItem item) {
        // Without an info or a url the click is ignored and the panel stays open.
        if (item.getInfo() == null || TextUtils.isEmpty(item.getInfo().getUrl())) {
            return;
        }
        panelView.setVisibility(View.GONE);
        // Each placeholder is replaced wherever it appears. For example, with course id "100" and
        // class id "7", the text "c={courseId}&k={classId}" becomes "c=100&k=7".
        String url = item.getInfo().getUrl().replace("{courseId}", course.id).replace("{classId}", clazz.id)
                .replace("{puid}", AccountManager.getInstance().getAccount().getPuid());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(item.getInfo().getTitle());
        // A toolbar type of 0 gives useClientTool 0, and any other type gives 1.
        params.setUseClientTool(item.getInfo().getToolbarType() == 0 ? 0 : 1);
        params.setToolbarType(item.getInfo().getToolbarType());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_add_task) {
            // The add button only toggles the panel; its items are already built by
            // refreshTaskPanel.
            panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open panel takes the first back press, so a second press is needed to leave.
        if (panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.GONE);
            return;
        }
        // course stays null if back is pressed before the detail load returns for an ids-only
        // start.
        if (course == null) {
            setResult(RESULT_CODE_STAY);
        } else {
            Intent data = new Intent();
            // The cast selects the Parcelable overload of putExtra for the course.
            data.putExtra("course", (Parcelable) course);
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
