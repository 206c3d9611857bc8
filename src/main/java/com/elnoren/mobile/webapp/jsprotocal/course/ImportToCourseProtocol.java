/*
 * Lets the user pick one of their courses in a dialog and returns its id to the page. execute
 * ignores its parameters, asks MyCourseManager to refresh the course list and registers
 * resourceListener. When loading finishes, the listener unregisters itself, rebuilds the courses
 * field from the manager's list, keeping only entries that parse to Course, and calls
 * showCourseDialog. That dialog either reports that there is no course or shows a list with OK and
 * cancel buttons; OK sends the adapter's selected course id through triggerCallback. destory
 * removes the listener if the load never finished.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.aphone.ui.course.CourseListAdapter;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@Protocol(name = "CLIENT_IMPORT_TO_COURSE")
public class ImportToCourseProtocol extends BaseJsExecutor {

    /**
     * Created each time the dialog is bound; sendSelectedCourse reads the selection from it.
     */
    public CourseListAdapter adapter;
    /**
     * Shared by the adapter and the empty checks; cleared and refilled on each finished load.
     */
    public List<Course> courses = new ArrayList<>();


    public ImportToCourseProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
    }

    @Override
    public void execute(String params) {
        handleRequest(params);
    }




    public void handleRequest(String params) {
        // Every call refreshes and registers the listener once; it is removed after the load or in destory.
        registerResourceListener();
    }

    public MyCourseManager.CourseLoadListener resourceListener = new MyCourseManager.CourseLoadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCoursesLoaded(List<Resource> resources2) {
            // Removing itself first means a later refresh does not reopen the dialog unless
            // another call registers again.
            MyCourseManager.getInstance().removeCourseLoadListener(this);
            courses.clear();
            // The course list is read from the manager itself, not from the callback argument.
            List<Resource> resources = MyCourseManager.getInstance().getCourseList();
            for (Resource resource : resources) {
                // Entries whose parsed content is not a Course are left out of the list.
                Object contents = ResourceClassBridge.parseContentByCataid(resource);
                if (contents instanceof Course) {
                    courses.add((Course) contents);
                }
            }
            showCourseDialog();
        }
    };

    public final void registerResourceListener() {
        MyCourseManager.getInstance().refreshCourses(activity);
        MyCourseManager.getInstance().addCourseLoadListener(resourceListener);
    }

    /**
     * Opens CreateCourseActivity with folder -1 and the same mode value that CreateCourseProtocol
     * uses.
     */
    public final void startCreateCourse() {
        Intent intent = new Intent(activity, CreateCourseActivity.class);
        intent.putExtra("folderId", "-1");
        intent.putExtra("mode", 30721);
        activity.startActivity(intent);
    }


    public final void bindDialogViews(View view, final CustomerDialog dialog) {
        // Repeats the empty check from showCourseDialog, so an empty list shows the notice instead
        // of an empty picker.
        if (courses.isEmpty()) {
            showNoCourseDialog();
        } else {
            TextView titleView = view.findViewById(R.id.tvTitle);
            titleView.setText("选择课程");

            Button ok = view.findViewById(R.id.btnOk);
            ok.setText("确定");
            // OK sends the selection before closing the dialog; cancel clears the ResourceChooser
            // selection and closes with no callback.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSelectedCourse();
                    dialog.dismiss();
                }
            });
            Button cancel = view.findViewById(R.id.btnCancel);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceChooser.clearSelected();
                    dialog.dismiss();
                }
            });

            com.yanzhenjie.recyclerview.SwipeRecyclerView recyclerView = view.findViewById(R.id.rv_course);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new CourseListAdapter(activity, courses);
            // Tapping a row only flips the checkbox in that row.
            recyclerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    CheckBox checkBox = v.findViewById(R.id.cb_selector);
                    boolean newState = !checkBox.isChecked();
                    checkBox.setChecked(newState);
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public final void sendSelectedCourse() {
        try {
            // Sends nothing when no course is selected; otherwise the page receives {"courseId":
            // id}.
            if (adapter.getSelectedCourse() != null) {
                BaseGearBean course = adapter.getSelectedCourse();
                JSONObject root = new JSONObject();
                root.put("courseId", course.id);
                triggerCallback(root.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNoCourseDialog() {
        // A notice with a single OK button that tells the user to create a course on the home page
        // first.
        if (courses.isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setTitleText("未检测到引用课程，请至首页课程模块新建课程");
            dialog.setPositiveButton("确定", null);
            dialog.show();
        }
    }

    public final void showCourseDialog() {
        // A finishing activity gets no dialog, because the load can finish after the user has
        // left.
        if (activity.isFinishing()) return;
        if (courses.isEmpty()) {
            showNoCourseDialog();
        } else {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setTitle("选择课程");
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.dialog_select_course_content_view, null, false);
            bindDialogViews(view, dialog);
            dialog.setContentView(view);
            dialog.show();
        }
    }


    @Override
    public void destory() {
        // Covers a page that is closed before the load finishes, which would otherwise leave the
        // listener registered with the manager.
        MyCourseManager.getInstance().removeCourseLoadListener(resourceListener);
        super.destory();
    }
}
