/*
 * Keeps the course team members for a class assignment screen, tracks which of them are selected,
 * and turns the selection into a request. loadItems fills items once and computes selectableCount,
 * which isAllSelected relies on, so it should finish before the selection methods are used.
 * selectedItems is edited by selectByUserIds and toggleSelectAll and read by fetchAssignees
 * through buildTeacherIds, which also reorders it to match items.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.persistence.CourseTeamRepository;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ClazzAssignSelectViewModel extends AndroidViewModel {
    public MediatorLiveData<List<CourseManageItem>> itemsLiveData = new MediatorLiveData<>();
    public List<CourseManageItem> items = new ArrayList<>();
    public List<CourseManageItem> selectedItems = new ArrayList<>();
    /**
     * Set only in loadItems, so it stays 0 until items load and an empty selection then counts as
     * all selected.
     */
    public int selectableCount;

    public ClazzAssignSelectViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Items of type 17922 or 17923 are skipped, matching the items toggleSelectAll never selects;
     * for example, five items with one of type 17922 give 4.
     */
    public final int countSelectable() {
        int count = 0;
        for (CourseManageItem item : items) {
            int type = item.getType();
            if (type == 17922 || type == 17923) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * 指派
     */
    public LiveData<Resource2<Result>> fetchAssignees(String clazzid) {
        String teacherIds = buildTeacherIds();
        // The flag is 1 whenever at least one teacher id was built, and 0 for an empty selection,
        // in which case an empty id string is sent.
        boolean assignAll = StringUtils3.isEmpty(teacherIds) ? false : true;
        return CourseRepository.getInstance().loadAssignClazzes(0, clazzid, assignAll ? 1 : 0, teacherIds);
    }

    public void loadItems(String courseId, LifecycleOwner owner, VerificationCallback callback) {
        LiveData<List<CourseManageItem>> liveData = CourseTeamRepository.getInstance(AppLifecycleManager.getInstance().getApplication())
                .fetchTeamManage(courseId, owner, callback);
        itemsLiveData.addSource(liveData, new Observer<List<CourseManageItem>>() {
            @Override
            public void onChanged(@Nullable List<CourseManageItem> apiResponse) {
                // Detaches after the first value, so each loadItems call handles one response; a
                // null list posts null and leaves items as they were.
                itemsLiveData.removeSource(liveData);
                if (apiResponse != null) {
                    items.clear();
                    items.addAll(apiResponse);
                    selectableCount = countSelectable();
                    itemsLiveData.setValue(items);
                } else {
                    itemsLiveData.setValue(null);
                }
            }
        });
    }

    public final String buildTeacherIds() {
        String teacherIds = "";
        if (selectedItems.isEmpty()) {
            return teacherIds;
        }
        // Rebuilds the selection in the order of items, dropping selected entries no longer in
        // items. selectedItems becomes this new list, so a reference taken earlier from
        // getSelectedItems stops tracking the selection.
        List<CourseManageItem> items = new ArrayList<>();
        for (CourseManageItem item : this.items) {
            if (selectedItems.contains(item)) {
                items.add(item);
            }
        }
        selectedItems = items;

        StringBuilder builder = new StringBuilder();
        for (CourseManageItem manageItem : selectedItems) {
            builder.append(manageItem.getCourseTeacher().getPersonId()).append(",");
        }
        // Person ids 7 and 9 build "7,9," with its last comma at index 3, so the result is "7,9".
        int lastIndexOf = builder.lastIndexOf(",");
        if (lastIndexOf > 0) {
            teacherIds = builder.substring(0, lastIndexOf);
        } else {
            teacherIds = builder.toString();
            try {
                teacherIds = URLEncoder.encode(teacherIds, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return teacherIds;
    }

    public List<CourseManageItem> getSelectedItems() {
        return selectedItems;
    }

    public List<CourseManageItem> getItems() {
        return items;
    }

    public LiveData<List<CourseManageItem>> getItemsLiveData() {
        return itemsLiveData;
    }

    public void selectByUserIds(List<String> userIds) {
        // A null or empty list leaves the current selection untouched; otherwise the selection is
        // replaced by the items whose teacher has a non-empty user id found in the list.
        if (userIds != null && !userIds.isEmpty()) {
            selectedItems.clear();
            for (CourseManageItem item : items) {
                if (item.getCourseTeacher() != null) {
                    String userId = item.getCourseTeacher().getUserId();
                    if (!StringUtils3.isEmpty(userId)) {
                        if (userIds.contains(userId)) {
                            selectedItems.add(item);
                        }
                    }
                }
            }
        }
    }

    public void toggleSelectAll() {
        // Clears when everything selectable is already selected, otherwise selects every item
        // except those of type 17922 and 17923.
        if (isAllSelected()) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            for (CourseManageItem item : items) {
                int type = item.getType();
                if (type == 17922 || type == 17923) {
                    continue;
                }
                selectedItems.add(item);
            }
        }
    }

    public boolean isAllSelected() {
        return selectedItems.size() == selectableCount;
    }
}
