package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands a class's task list from the task screen to the task editing screens (edit, group, move):
 * the list shown, the tasks picked, the course and class, and the task map the list was built
 * from (tasks by status and the task groups, under the keys below). The editing screens set
 * needRefresh when the task screen has to reload.
 */
public class ClassTaskManager {

    /** 未开始 */
    public static final int TASK_KEY = 0;
    /** 进行中 */
    public static final int UNGROUPED_KEY = 1;
    /** 已结束 */
    public static final int MOVE_KEY = 2;
    /** the task groups, as ITEM_TYPE_TASK_GROUP items */
    public static final int TASK_GROUP_KEY = 3;
    public static final int KEY_UN_START = TASK_KEY;
    public static final int KEY_STARTED = UNGROUPED_KEY;
    public static final int KEY_ENDED = MOVE_KEY;
    public static final int KEY_GROUP = TASK_GROUP_KEY;

    private static ClassTaskManager instance;

    private List<ClassTaskItem> classTasks = new ArrayList<>();
    private List<ClassTaskItem> moveList = new ArrayList<>();
    private Map<Integer, List<ClassTaskItem>> taskMap = new HashMap<>();
    private int listType;
    private int editMode;
    private Course course;
    private Clazz clazz;
    private boolean needRefresh;

    public static synchronized ClassTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClassTaskManager();
        }
        return instance;
    }

    public List<ClassTaskItem> getClassTasks() {
        return classTasks;
    }

    public void setClassTasks(List<ClassTaskItem> classTasks) {
        this.classTasks = classTasks == null ? new ArrayList<ClassTaskItem>() : classTasks;
    }

    /** The shown list, group headers and tasks in their order. */
    public List<ClassTaskItem> getGroupedTaskItems() {
        return new ArrayList<>(classTasks);
    }

    public List<ClassTaskItem> getMoveList() {
        return moveList;
    }

    public void setMoveList(List<ClassTaskItem> moveList) {
        this.moveList = moveList;
    }

    public Map<Integer, List<ClassTaskItem>> getTaskMap() {
        return taskMap;
    }

    public void setTaskMap(Map<Integer, List<ClassTaskItem>> taskMap) {
        this.taskMap = taskMap == null ? new HashMap<Integer, List<ClassTaskItem>>() : taskMap;
    }

    public List<TaskGroup> getTaskGroups() {
        List<TaskGroup> groups = new ArrayList<>();
        List<ClassTaskItem> items = taskMap.get(TASK_GROUP_KEY);
        if (items != null) {
            for (ClassTaskItem item : items) {
                groups.add(item.getTaskGroup());
            }
        }
        return groups;
    }

    public void addTaskGroup(TaskGroup group) {
        List<ClassTaskItem> items = taskMap.get(TASK_GROUP_KEY);
        if (items == null) {
            items = new ArrayList<>();
            taskMap.put(TASK_GROUP_KEY, items);
        }
        items.add(groupItem(group));
    }

    /** The groups become first followed by groups, in that order (after a sort or a rename). */
    public void replaceTaskGroups(TaskGroup first, List<TaskGroup> groups) {
        List<ClassTaskItem> items = new ArrayList<>();
        if (first != null) {
            items.add(groupItem(first));
        }
        for (TaskGroup group : groups) {
            items.add(groupItem(group));
        }
        taskMap.put(TASK_GROUP_KEY, items);
    }

    /** The picked tasks (the move list) now belong to group. */
    public void moveTasksToGroup(TaskGroup group) {
        if (moveList == null) {
            return;
        }
        for (ClassTaskItem item : moveList) {
            if (item.getClassTask() != null) {
                item.getClassTask().setPlanId(group.getId());
            }
        }
    }

    private ClassTaskItem groupItem(TaskGroup group) {
        ClassTaskItem item = new ClassTaskItem();
        item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
        item.setTaskGroup(group);
        return item;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void clear() {
        classTasks = new ArrayList<>();
        moveList = new ArrayList<>();
        taskMap = new HashMap<>();
        course = null;
        clazz = null;
        needRefresh = false;
    }
}
