/*
 * Presents a three-column grid of classes in a dialog, optionally topped by a search bar, and
 * reports the chosen class to an OnClassSelectListener. setClasses rebuilds the shared classes
 * list, putting a synthetic all-classes entry (classId "-1") first when the items are
 * CourseGroupClassItem. The adapter reads that same list for its count and binding. Tapping a cell
 * marks it selected by bId, notifies the listener and dismisses the dialog. The search bar
 * launches CourseGroupClassSearchActivity with the list minus the all-classes entry, and the host
 * activity has to pass the returned Intent to handleSearchResult.
 */
package com.elnoren.mobile.group.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CourseGroupClassSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程话题列表标题栏对话框
 */
public class CourseTopicListTitleBarDialog<T extends BaseTopChooseClassItem> extends Dialog {

    public interface OnClassSelectListener<T> {
        void onClassSelected(T classInfo);
    }

    /**
     * Backing list for the adapter; each entry becomes one grid cell, and null entries are allowed
     * but left unbound.
     */
    public List<T> classes = new ArrayList<>();
    public Context context;
    public RecyclerView recyclerView;
    public ClassListAdapter adapter;
    public OnClassSelectListener classSelectListener;
    /**
     * Read only in onCreate, so showSearch and searchKeyword must be set before the dialog is
     * first shown to take effect.
     */
    public boolean showSearch = true;
    public String searchKeyword;

    public CourseTopicListTitleBarDialog(@NonNull Context context) {
        this(context, 0);
    }

    public CourseTopicListTitleBarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Appends without inserting an all-classes entry and without notifying the adapter; null or
     * empty input is ignored.
     */
    public void addClasses(List<T> classes) {
        if (CommonUtils2.allCollectionsNotEmpty(classes)) {
            this.classes.addAll(classes);
        }
    }

    /**
     * Builds the pseudo-entry that stands for every class. It is marked by bId -1 and classId
     * "-1", and filterOutAllClass recognises it by the classId. Name and bName both come from the
     * all_class string in the application resources, so no dialog context is needed.
     */
    public static CourseGroupClassItem createAllClassItem(String courseId,int role){
        CourseGroupClassItem courseGroupClassItemAllClass = new CourseGroupClassItem();
        courseGroupClassItemAllClass.setName(AppLifecycleManager.getInstance().getApplication()
                .getResources().getString(R.string.all_class));
        courseGroupClassItemAllClass.setbId(-1);
        courseGroupClassItemAllClass.setbName(AppLifecycleManager.getInstance().getApplication()
                .getResources().getString(R.string.all_class));
        courseGroupClassItemAllClass.setCourseId(courseId);
        courseGroupClassItemAllClass.setRule(role);
        courseGroupClassItemAllClass.setClassId("-1");
        return courseGroupClassItemAllClass;
    }

    /**
     * Adds the all-classes entry only when the first incoming item is a CourseGroupClassItem,
     * copying that item's course id and rule. Other item types, a null first item or an empty list
     * add nothing. The entry is appended to this.classes, not to the argument.
     */
    public final void insertAllClassItem(List<T> classes){
        if(classes == null || classes.isEmpty())
            return ;
        T classItem = classes.get(0);
        if(classItem != null && classItem instanceof CourseGroupClassItem){
            CourseGroupClassItem tempClass = (CourseGroupClassItem) classItem;
            CourseGroupClassItem courseGroupClassItemAllClass = createAllClassItem(tempClass.getCourseId(),
                    tempClass.getRule());
            this.classes.add((T) courseGroupClassItemAllClass);
        }
    }

    /**
     * Clearing, then inserting the all-classes entry, then appending the items leaves that entry
     * at position 0, the first grid cell. For example, three CourseGroupClassItem inputs yield
     * four entries. The adapter is not notified here.
     */
    public void setClasses(List<T> classes) {
        this.classes.clear();
        insertAllClassItem(classes);
        if (CommonUtils2.allCollectionsNotEmpty(classes)) {
            this.classes.addAll(classes);
        }
    }

    /**
     * Copies every entry whose classId is not "-1"; null entries and entries that are not
     * CourseGroupClassItem are kept as they are.
     */
    public final ArrayList<T> filterOutAllClass(){
        ArrayList<T> list = new ArrayList<>();
        for(int i = 0;i<classes.size();i++){
            T classItem = classes.get(i);
            if(classItem == null || !(classItem instanceof CourseGroupClassItem)) {
                list.add(classItem);
                continue;
            }
            CourseGroupClassItem courseGroupClassItem = (CourseGroupClassItem) classItem;
            if(StringUtils3.isEqual(courseGroupClassItem.getClassId(),"-1"))
                continue;
            else{
                list.add(classItem);
            }
        }
        return list;
    }

    public static final int DEFAULT_REQUEST_CODE = 36929;

    public int searchRequestCode = DEFAULT_REQUEST_CODE;

    public void setSearchRequestCode(int searchClassRequestCode) {
        this.searchRequestCode = searchClassRequestCode;
    }

    /**
     * Sends the filtered list under the "classInfos" extra, so the search screen never receives
     * the all-classes entry. When context is not an Activity nothing is launched; otherwise the
     * result arrives in that activity's onActivityResult under searchRequestCode.
     */
    public final void startSearchActivity() {
        ArrayList<T> classInfos = filterOutAllClass();
        Intent intent = new Intent(getContext(), CourseGroupClassSearchActivity.class);
        intent.putParcelableArrayListExtra("classInfos", classInfos);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, searchRequestCode);
        }
    }

    public void setSearchKeyword(String searchKeyWord) {
        this.searchKeyword = searchKeyWord;
    }

    /**
     * Reads the "selectClass" parcelable extra; a null Intent, a missing extra or no listener ends
     * silently. The item goes to the listener without touching the selection flags held in
     * classes.
     */
    public void handleSearchResult(Intent data) {
        if (data != null) {
            T classInfo = data.getParcelableExtra("selectClass");
            if(classInfo != null) {
                if(classSelectListener != null)
                    classSelectListener.onClassSelected(classInfo);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_topiclist);
        setupStatusBar();
        recyclerView = findViewById(R.id.gvClass);
        // Three cells per row. When showSearch is on, the search bar is added to the adapter as a
        // header view ahead of the class cells.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // These three areas all dismiss the dialog, so a tap outside the grid cells closes it.
        findViewById(R.id.topBarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseTopicListTitleBarDialog.this.dismiss();
            }
        });
        findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseTopicListTitleBarDialog.this.dismiss();
            }
        });
        findViewById(R.id.llContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseTopicListTitleBarDialog.this.dismiss();
            }
        });
        adapter = new ClassListAdapter();

        if (showSearch) {
            View footer = LayoutInflater.from(context).inflate(com.gartetor.R.layout.search_bar_normal, null);
            SearchBar searchBar = footer.findViewById(R.id.searchBar);
            // A non-empty keyword is shown in the bar; otherwise the search hint string is shown.
            if (!StringUtils3.isEmpty(searchKeyword)) {
                searchBar.setSearchText(searchKeyword);
            } else {
                searchBar.setSearchText(R.string.class_group_search_hint);
            }
            searchBar.setCenterContainerMargin((int) DimensionUtils.dpToPx(context, 10),
                    (int) DimensionUtils.dpToPx(context, 4),
                    (int) DimensionUtils.dpToPx(context, 9),
                    (int) DimensionUtils.dpToPx(context, 4));
            // A click anywhere on the inflated bar opens the search screen instead of taking text
            // input in the dialog.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearchActivity();
                }
            });
            adapter.addHeaderView(footer);
        }

        recyclerView.setAdapter(adapter);
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    /**
     * When the app-level protection flag is on, white is blended with the protection level;
     * otherwise a plain white status bar style is applied.
     */
    public final void setupStatusBar() {
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), Color.WHITE, true);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public class ClassListAdapter extends BaseArrayRecyclerViewAdapter {

        @Override
        public int getContentCount() {
            return classes.size();
        }

        @Override
        public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_select_class, null);
            return new SelectClassViewHolder(root);
        }

        @Override
        public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            final T classInfo = classes.get(position);
            // A null entry is skipped without setting text, colour or a click listener.
            if (classInfo == null) {
                return;
            }

            SelectClassViewHolder holder = ((SelectClassViewHolder) viewHolder);
            TextView nameView = holder.nameView;
            nameView.setText(classInfo.getbName());
            // Selected entries are drawn in blue and others in dark grey; the flag is set by
            // selectItem.
            if (classInfo.isSelect()) {
                nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            } else {
                nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            // Order in the click: selection flags are updated first, then the listener is told,
            // then the dialog closes.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(classInfo);
                    if (classSelectListener != null) {
                        classSelectListener.onClassSelected(classInfo);
                    }
                    CourseTopicListTitleBarDialog.this.dismiss();
                }
            });
        }

        @Override
        public int getContentItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever classes is rebuilt.
            return position;
        }
    }

    /**
     * Marks as selected every entry whose bId equals the given one and clears the flag on all
     * others, so choosing the all-classes entry (bId -1) deselects each real class. Null entries
     * are skipped. An empty list or a null argument leaves all flags unchanged.
     */
    public void selectItem(T classInfo) {
        if (classes.isEmpty() || classInfo == null) {
            return;
        }

        for(T clazz : classes) {
            if (clazz == null) {
                continue;
            }
            if (clazz.getbId() == classInfo.getbId()) {
                clazz.setSelect(true);
            } else {
                clazz.setSelect(false);
            }
        }
    }

    public void setOnClassSelectListener(OnClassSelectListener classSelectListener) {
        this.classSelectListener = classSelectListener;
    }

    /**
     * Holds the tvName text view of one item_top_select_class cell.
     */
    public static class SelectClassViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public View itemView;
        public SelectClassViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tvName);
        }
    }
}
