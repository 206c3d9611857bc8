/*
 * Shows a filter popup over labelList, a list shared with the popup's list adapter, and reports
 * the choice through FilterOptionListener. show either copies the given labels or, when none are
 * given, asks MyCourseManager to refresh courses; the load callback fills courses, rebuilds the
 * duration, type and course labels and refreshes the adapter. A long course list starts shortened
 * and the more callback expands it in place. Reset rebuilds the labels, confirm hands labelList to
 * the listener and dismisses, and the load listener stays registered until
 * unregisterCourseListener runs.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import popup.PopupPositioner;

public class FilterPopup {
    @NonNull
    public Activity activity;
    public View popupView;
    //筛选弹框适配器的数据源
    public List<FilterLabelBean> labelList = new ArrayList<>();
    /**
     * Course to preselect: buildCourseItems checks the course with this id and moves it to the
     * front.
     */
    public String courseId;
    //我的课程列表
    public List<Course> courses = new ArrayList<>();
    //筛选的课程列表
    public List<FilterItemBean> courseFilterItems = new ArrayList<>();

    //筛选弹框所有标签数据的帮助类
    public FilterDataFactory helper;
    public PopupWindow popupWindow;
    //筛选弹框列表
    public ListView listView;
    /**
     * Built over labelList itself, so changes to labelList appear after notifyDataSetChanged.
     */
    public ConferenceUserManager labelAdapter;
    //重置
    public Button resetButton;
    //确定
    public Button positiveButton;
    /**
     * Holds the label from createDurationLabel, placed first in labelList.
     */
    public FilterLabelBean allLabel;
    //类型
    public FilterLabelBean selectedLabel;
    //课程
    public FilterLabelBean courseLabel;
    //动态更新筛选弹框的内容：点击列表加载更多的回调
    public ConferenceUserManager.OnMoreClickListener dataChangedListener = new ConferenceUserManager.OnMoreClickListener() {
        @Override
        public void onMoreClick() {
            // Replaces the shortened list (the first 11 courses plus a more item) with every
            // course, keeping the all item and the items already shown.
            if (courseLabel != null) {
                List<FilterItemBean> newDataList = new ArrayList<>();
                List<FilterItemBean> allItems = buildCourseItems();
                // With 20 courses the shortened list is the all item, 11 courses and the more
                // item, so shown is 12; the first 12 entries are kept, dropping the more item, and
                // allItems from index 11 to 20 adds the other 9 courses. shown - 1 works because
                // the all item shifts courseFilterItems one place against allItems.
                int shown = courseFilterItems.size() - 1;
                newDataList.addAll(courseFilterItems.subList(0, shown));
                newDataList.addAll(allItems.subList(Math.min(shown - 1, allItems.size()), allItems.size()));
                // Only courseLabel gets the new list; courseFilterItems keeps the shortened one.
                courseLabel.setFilterList(newDataList);
                labelAdapter.notifyDataSetChanged();
            }
        }
    };
    //筛选弹框选项回调
    public FilterOptionListener optionListener;
    public MyCourseManager.CourseLoadListener courseListener;

    public FilterPopup(Activity activity, String courseId) {
        this.activity = activity;
        helper = new FilterDataFactory();
        this.courseId = courseId;
    }

    /**
     * onDismiss is delivered in both branches, whether this runs from the window's dismiss
     * listener or is called while the window is hidden.
     */
    public void onPopupDismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (optionListener != null) {
                optionListener.onDismiss();
            }
            // The dismiss listener is cleared first so that dismiss does not call back into this
            // method and deliver onDismiss a second time.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        } else {
            if (optionListener != null) {
                optionListener.onDismiss();
            }
        }
    }

    /**
     * 筛选数据
     *
     * @param filterList
     * @param anchor
     */
    public void show(List<FilterLabelBean> filterList, View anchor) {
        // Each call inflates a new view, window and adapter, replacing the previous ones.
        popupView = LayoutInflater.from(activity).inflate(R.layout.filter_popwindow_view, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = popupView.findViewById(R.id.list_view);
        labelAdapter = new ConferenceUserManager(activity, labelList);
        labelAdapter.setMoreClickListener(dataChangedListener);
        listView.setAdapter(labelAdapter);
        resetButton = popupView.findViewById(R.id.btn_reset);
        positiveButton = popupView.findViewById(R.id.btn_positive);
        popupWindow.setOutsideTouchable(true);
        // Focus plus outside touch let a touch outside close the window, and that dismissal
        // reaches onPopupDismiss through the listener set next.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismiss();
            }
        });
        PopupPositioner.show(popupWindow, anchor);

        positiveButton.setOnClickListener(buttonClickListener);
        resetButton.setOnClickListener(buttonClickListener);
        // filterList must not be null. An empty list starts an asynchronous course load that fills
        // labelList later; otherwise the given labels replace labelList's contents.
        if (filterList.isEmpty()) {
            loadCourseData();
        } else {
            if (!labelList.isEmpty()) {
                labelList.clear();
            }
            labelList.addAll(filterList);
        }

    }

    /**
     * More than 13 courses are cut to the all item, the first 11 and a more item, 13 entries in
     * all; 13 or fewer follow the all item whole, so 5 courses give 6 entries. courseLabel is
     * created only while null, and then wraps courseFilterItems, which is refilled in place; the
     * type and duration labels come anew from helper on every call.
     */
    public final void rebuildLabels() {
        List<FilterItemBean> itemBeanList = buildCourseItems();
        courseFilterItems.clear();
        courseFilterItems.add(createAllItem());
        if (itemBeanList.size() > 13) {
            courseFilterItems.addAll(itemBeanList.subList(0, 11));
            courseFilterItems.add(createMoreItem());
        } else {
            courseFilterItems.addAll(itemBeanList);
        }
        if (courseLabel == null) {
            courseLabel = new FilterLabelBean();
            courseLabel.setName(activity.getResources().getString(R.string.mission_course_label));
            courseLabel.setFold(false);
            courseLabel.setType(1);
            courseLabel.setFilterList(courseFilterItems);
        }
        selectedLabel = helper.createTypeLabel(activity);
        allLabel = helper.createDurationLabel(activity);
        if (!labelList.isEmpty()) {
            labelList.clear();
        }
        labelList.add(allLabel);
        labelList.add(selectedLabel);
        labelList.add(courseLabel);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Clears courses, then keeps in order only resources whose contents are a Course.
     */
    public final void loadCourses(List<Resource> courseList) {
        courses.clear();
        for (Resource resource : courseList) {
            Object contents = resource.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                courses.add(course);
            }
        }
    }

    /**
     * Id "-1" with filter type 1 marks the all-courses entry placed first in the course list.
     */
    public final FilterItemBean createAllItem() {
        FilterItemBean item = new FilterItemBean();
        item.setName(activity.getResources().getString(R.string.mission_lib_task_all));
        item.setChecked(false);
        item.setCourseId("-1");
        item.setFilterType(1);
        return item;
    }

    @NonNull
    public final List<FilterItemBean> buildCourseItems() {
        List<FilterItemBean> beanList = new ArrayList<>();
        for (Course course : courses) {
            FilterItemBean item = new FilterItemBean();
            item.setFilterType(1);
            item.setCourseId(course.id);
            item.setName(course.name);
            //当前课程选中并排在最前
            if (StringUtils3.isEqual(courseId, course.id)) {
                item.setChecked(true);
                beanList.add(0, item);
            } else {
                item.setChecked(false);
                beanList.add(item);
            }
        }
        return beanList;
    }

    /**
     * Filter type 4 is what FilterAdapter draws with the more styling; id "-2" tells it apart from
     * the all item's "-1".
     */
    public final FilterItemBean createMoreItem() {
        FilterItemBean item = new FilterItemBean();
        item.setName(activity.getResources().getString(com.gartetor.R.string.more));
        item.setChecked(false);
        item.setCourseId("-2");
        item.setFilterType(4);
        return item;
    }

    /**
     * False until show has created the window.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * The refresh is requested before the listener is added. The listener is created once and
     * reused; onCoursesLoaded ignores its argument and reads the manager's current course list
     * before rebuilding labels.
     */
    public final void loadCourseData() {
        MyCourseManager.getInstance().refreshCourses(activity);
        if (courseListener == null) {
            courseListener = new MyCourseManager.CourseLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCoursesLoaded(List<Resource> courseList) {
                    loadCourses(MyCourseManager.getInstance().getCourseList());
                    rebuildLabels();
                }
            };
        }
        MyCourseManager.getInstance().addCourseLoadListener(courseListener);
    }

    /**
     * 重置筛选
     */
    public final void clearFilters() {
        // Returns early while no labels exist. Nulling courseLabel makes rebuildLabels build a
        // fresh course label over refilled courseFilterItems, so an expanded list is dropped and
        // only the preselected course is checked again.
        if (labelList.isEmpty()) return;
        labelList.clear();
        courseFilterItems.clear();
        courseLabel = null;
        rebuildLabels();
    }

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btn_reset) {
                clearFilters();
            } else if (id == R.id.btn_positive) {
                // Requires setOptionListener to have been called; the dismiss that follows goes
                // through onPopupDismiss.
                optionListener.onConfirm(labelList);
                popupWindow.dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Stops later course loads from rebuilding this popup's labels; does nothing before
     * loadCourseData has run.
     */
    public void unregisterCourseListener() {
        if (courseListener != null) {
            MyCourseManager.getInstance().removeCourseLoadListener(courseListener);
        }
    }

    /**
     * 筛选弹框选项回调
     */
    public interface FilterOptionListener {
        void onConfirm(List<FilterLabelBean> labels);

        void onDismiss();
    }

    public void setOptionListener(FilterOptionListener onOptionListener) {
        optionListener = onOptionListener;
    }
}
