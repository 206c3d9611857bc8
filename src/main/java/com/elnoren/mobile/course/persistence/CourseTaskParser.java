/*
 * Turns JSON response strings into Result objects, and sorts class tasks and attachments into
 * grouped, status-ordered lists for display. Every parse method starts with status 0 and returns
 * that bare Result on empty input (blank input for parseMissionList). Each then reads a status
 * field and a message, with key names that differ per method, and catches parse errors. Task lists
 * flow from parseTaskListData into buildStatusTaskMap, which runs distributeTasksToGroups for
 * statuses 0, 1 and 2 and then fillTaskItemsByStatus for the same statuses, all writing into
 * shared lists. parseMissionList passes its parsed attachments and missions to
 * groupAttachmentsByMission. The class has no fields, so calls share no state.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.json.JsonUtils;
import attachment2.AttachmentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程数据解析器
 */
public class CourseTaskParser {

    /**
     * 按任务分组附件
     *
     * @param attList     所有的附件
     */
    public final List<MissionListData> groupAttachmentsByMission(List<Attachment> attList, List<MissionGroup> missionList) {
        // The output has one entry per mission, in mission order, including missions with no
        // attachments; attachments keep their input order.
        List<MissionListData> list = new ArrayList<>();
        for (MissionGroup missionGroup: missionList
                ) {
            // 添加group
            MissionListData mission = new MissionListData();
            mission.setMissionGroup(missionGroup);

            //筛选出对应的mission
            List<Attachment> missionAttList = new ArrayList<>();
            // Every attachment is checked against every mission, so one goes to each mission whose
            // id equals its plan id, and one with no chat-course object or no matching mission
            // lands in no list.
            for (Attachment att: attList
                    ) {
                AttChatCourse course = att.getAtt_chat_course();

                if (course != null && StringUtils3.isEqual(missionGroup.getId(), course.getPlanId())) {
                    missionAttList.add(att);
                }
            }
            mission.setMissionList(missionAttList);


            list.add(mission);
        }
        return list;
    }

    /**
     * 过滤出对应的类型
     */
    // 循环任务的列表
    public final void fillTaskItemsByStatus(List<ClassTask> tempList, List<ClassTaskItem> statusList, List<ClassTaskItem> groupList,
                                       int tageStatus) {
        //5、转换成ClassTaskItem
        for (ClassTask task : tempList) {
            // With no group items the loop stops at once and leftover tasks are added to no list,
            // which is what happens when no groups were passed to buildStatusTaskMap.
            if (groupList.isEmpty()) {
                break;
            }
            // Every task no group claimed is attached to the first group item: it goes into that
            // TaskGroup's sub-list for this status and is appended to statusList after the grouped
            // entries, with no header of its own.
            ClassTaskItem groupItem = groupList.get(0);
            // Items built by distributeTasksToGroups always have the group type, so this check
            // only matters for lists built another way.
            if (groupItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                if (task.getStatus() == tageStatus) {
                    ClassTaskItem tempTask = new ClassTaskItem();
                    tempTask.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    tempTask.setClassTask(task);
                    statusList.add(tempTask);

                    // 0 goes to the unstarted list, 1 to the started list and any other value to
                    // the ended list, the same split distributeTasksToGroups uses.
                    if (tageStatus == 0) {
                        groupItem.getTaskGroup().getUnStartList().add(tempTask);
                    } else if (tageStatus == 1) {
                        groupItem.getTaskGroup().getStartList().add(tempTask);
                    } else {
                        groupItem.getTaskGroup().getEndList().add(tempTask);
                    }
                    groupItem.setFold(false);
                }
            }
        }
    }


    /**
     * 转换成GroupItem
     */
    public final List<ClassTaskItem> toGroupItems(List<TaskGroup> listGroup) {
        // Unlike the headers from distributeTasksToGroups, these items get no groups list and keep
        // their default fold state.
        List<ClassTaskItem> groupsData = new ArrayList<>();
        for (TaskGroup group: listGroup
             ) {
            ClassTaskItem groupItem = new ClassTaskItem();
            groupItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            groupItem.setTaskGroup(group);
            groupsData.add(groupItem);
        }
        return groupsData;
    }

    /**
     * 将任务清单归到对应的组里去
     */
    public final void distributeTasksToGroups(List<TaskGroup> listGroup, List<ClassTask> results,
                                         List<ClassTask> tempList, List<ClassTaskItem> groupList, List<ClassTaskItem> statusList, int tageStatus) {
        // Runs once per status; each group gets a new header item, and only on the status 0 pass
        // is that header also put into groupList, so groupList ends with one header per group from
        // that pass. Headers from the status 1 and 2 passes are separate objects found only in
        // their status lists.
        for (TaskGroup group: listGroup
        ) {
            //4、各种类型
            ClassTaskItem groupItem = new ClassTaskItem();
            groupItem.setGroups(listGroup);
            groupItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            groupItem.setTaskGroup(group);
            if (tageStatus == 0) {
                groupList.add(groupItem);
            }
            // 取出对应的asklist
            for (ClassTask task : results) {
                // An item is built for every task and group pair, but only matched ones are kept.
                ClassTaskItem tempTask = new ClassTaskItem();
                tempTask.setGroups(listGroup);
                tempTask.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                tempTask.setClassTask(task);
                //8、开始进入最后的筛选

                if (task.getPlanId() == group.getId()) {

                    if (task.getStatus() == tageStatus) {
                        if (tageStatus == 0) {
                            group.getUnStartList().add(tempTask);
                            groupItem.setFold(false);
                        } else if (tageStatus == 1) {
                            group.getStartList().add(tempTask);
                            groupItem.setFold(false);
                        } else {
                            group.getEndList().add(tempTask);
                            groupItem.setFold(false);
                        }
                        // The header is added once, just before the group's first task of this
                        // status; a group with no task of this status gets no header in
                        // statusList.
                        if (!statusList.contains(groupItem)) {
                            statusList.add(groupItem);
                        }
                        statusList.add(tempTask);
                        // Removing from tempList, a separate copy, does not disturb the loop over
                        // results; after all passes tempList holds only the tasks no group took.
                        tempList.remove(task);
                    }

                }

            }
        }
    }

    /**
     * 筛选出对应状态的任务
     */
    public final List<ClassTaskItem> filterTaskItemsByStatus(int tag, List<ClassTask> results) {
        // Keeps the order of results and adds no group headers.
        List<ClassTaskItem> list = new ArrayList<>();
        for (ClassTask body : results) {
            if (body.getStatus() == tag) {
                ClassTaskItem classTaskItem = new ClassTaskItem();
                classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                classTaskItem.setClassTask(body);
                list.add(classTaskItem);
            }
        }
        return list;
    }


    /**
     * 解析联系人列表
     */
    public Result<List<ContactPersonInfo>> parseContactPersons(String rawData) {
        Result<List<ContactPersonInfo>> result = new Result<>();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                // Only the first element of data is read; if it is missing, or has no person
                // object or no data array, this throws a NullPointerException, which the
                // catch below handles, leaving status 0.
                JSONObject jsonTeach = array.optJSONObject(0).optJSONObject("person");
                // 保存数量
                String count = jsonTeach.optString("count");
                // The count is stored before the person list is read, so it stays saved even if
                // reading the list then fails and status remains 0.
                SharedPrefsUtils.putString2(AppLifecycleManager.getInstance().getApplication(), "count", count);

                //转换成数组
                JSONArray arrayPerson = jsonTeach.optJSONArray("data");
                // Each person maps username to name, userid to puid and avatarurl to pic; missing
                // fields become empty strings.
                List<ContactPersonInfo> list = new ArrayList<>();
                for (int i = 0; i < arrayPerson.length(); i++) {
                    JSONObject objPerson = arrayPerson.optJSONObject(i);
                    ContactPersonInfo personInfo = new ContactPersonInfo();
                    personInfo.setName(objPerson.optString("username"));

                    personInfo.setPuid(objPerson.optString("userid"));
                    personInfo.setPic(objPerson.optString("avatarurl"));

                    list.add(personInfo);
                }
                // Status 1 with data is reached only after the whole list is read; a missing
                // top-level data array returns status 0 with no data.
                result.setStatus(1);
                result.setData(list);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 解析小组
     */
    public Result parseTaskGroup(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("status");
            // This parser takes its message from messages, not message. On status 1 it also
            // returns a TaskGroup; for example {"status":1,"name":"G","id":5} gives a group named
            // G with id 5.
            if (status == 1) {
                String msg = jsonObject.optString("messages");
                String name = jsonObject.optString("name");
                long id = jsonObject.optLong("id");
                TaskGroup taskGroup = new TaskGroup();
                taskGroup.setName(name);
                taskGroup.setId(id);

                result.setStatus(status);
                result.setMessage(msg);
                result.setData(taskGroup);
            } else {
                String msg = jsonObject.optString("messages");
                result.setStatus(status);
                result.setMessage(msg);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 解析status与message
     */
    public Result parseStatusMessage(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            // Both fields are copied without checks: a missing status reads as 0 and a missing
            // message as an empty string.
            int status = object.optInt("status");
            String msg = object.optString("message");
            result.setStatus(status);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public Result parseResultMessage(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("status");
            // The result field is read as text, so when it is absent the data is an empty string,
            // not null.
            String temp = object.optString("result");


            String msg = object.optString("message");
            result.setStatus(status);
            result.setMessage(msg);
            result.setData(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public Result parseCourseTopicLabels(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            // Success here is signalled by result, not status, with msg on success and errorMsg on
            // failure.
            int resultcode = object.optInt("result");
            if (resultcode == 1) {
                String msg = object.optString("msg");
                result.setMessage(msg);
                result.setStatus(resultcode);
                String data  = object.optString("data");
               // The data object's JSON text is mapped onto GroupRecentData by JsonUtils.
               CourseTopicLabel.GroupRecentData groupRecentData =  JsonUtils.fromJson(data, CourseTopicLabel.GroupRecentData.class);
               result.setData(groupRecentData);
            } else {
                String msg = object.optString("errorMsg");
                result.setMessage(msg);
                result.setStatus(0);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 解析云盘对象
     */

    public Result parseCloudObject(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;

        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);

            JSONArray data = jsonObject.optJSONArray("data");

            // Only the first element of data is used and later ones are ignored; a missing or
            // empty array leaves status 0 and no data.
            if (data != null && data.length() > 0) {
                // toString on a JSONObject element gives its JSON text, which Gson maps onto
                // CloudObject.
                String rowObject = data.get(0).toString();
                CloudObject cloudObject = GsonHolder.gson().fromJson(rowObject, CloudObject.class);
                result.setData(cloudObject);
                result.setStatus(1);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     *  解析任务及附件列表
     */
    public Result<List<MissionListData>> parseMissionList(String rawData) {
        Result<List<MissionListData>> result = new Result<>();
        result.setStatus(0);
        // isBlank also turns away whitespace-only text, where the other parsers check only for
        // empty text.
        if (StringUtils3.isBlank(rawData)) {
            return result;
        }
        try {
            JSONObject objectData = new JSONObject(rawData);
            // Status is copied as given; the attachment array is read from the message key and the
            // missions from taskList.
            int status = objectData.optInt("status");

            JSONArray attData = objectData.optJSONArray("message");
            JSONArray missionData = objectData.optJSONArray("taskList");

            List<Attachment> attList = new ArrayList<>();
            List<MissionGroup> missionList = new ArrayList<>();

            if (attData != null) {
                attList = AttachmentParser.parseAttachmentList(attData.toString());
            }

            // A non-object element makes getJSONObject throw, which ends the whole parse with
            // status 0 and no data.
            if (missionData != null) {
                for (int i = 0; i < missionData.length(); i++) {
                    JSONObject object = missionData.getJSONObject(i);

                    MissionGroup missionGroup = GsonHolder.gson().fromJson(object.toString(), MissionGroup.class);

                    missionList.add(missionGroup);
                }
            }
            // A missing array leaves an empty list, so the data is an empty list when there are no
            // missions, or missions with empty attachment lists when there are no attachments.
            List<MissionListData> list = groupAttachmentsByMission(attList, missionList);

            result.setStatus(status);
            result.setData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 解析只需要从status与message
     */
    public Result parseStatusMessages(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("status");

            // Reads messages, where parseStatusMessage and parseStatusText read message alongside
            // the same status field.
            String message = object.optString("messages");
            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 解析课程任务
     */
    public Result parseClassTask(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }

        try {
            JSONObject object = new JSONObject(rawData);
            // Success is result equal to 1; any other value gives status 0 with the errorMsg text.
            int state = object.optInt("result");
            if (state == 1) {

                // Status is set to 1 before data is read; if data is missing, content.toString()
                // throws and the catch resets status to 0.
                result.setStatus(1);
                JSONObject content = object.optJSONObject("data");

                ClassTask classTask = GsonHolder.gson().fromJson(content.toString(), ClassTask.class);

                result.setData(classTask);
                result.setStatus(1);


            } else {
                String errorMsg  = object.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        }catch (Exception e) {
            // Because every exception lands here, including Gson failures, any error ends with
            // status 0 and no data.
            result.setStatus(0);
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 解析status与message
     */
    public Result parseStatusText(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            // Reads the same fields as parseStatusMessage: status and message.
            int status = object.optInt("status");
            String msg = object.optString("message");
            result.setStatus(status);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 解析任务列表
     */
    public Result parseTaskListData(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(rawData)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int resultCode = jsonObject.optInt("result");
            if (resultCode == 1) {
                String msg = jsonObject.optString("msg");
                // 1、重新给result赋值
                result.setRawData(rawData);
                result.setMessage(msg);
                result.setStatus(1);

                //开始解析课程
                JSONArray listGroup = jsonObject.optJSONArray("planList");

                JSONArray taskListArray = jsonObject.optJSONArray("data");

                //  所有传回来的任务列表
                List<ClassTask> tasks = new ArrayList<>();
                // 小组的列表
                List<TaskGroup> taskGroups = new ArrayList<>();
                // A missing data or planList leaves an empty list; with no groups,
                // buildStatusTaskMap returns four empty lists, because unclaimed tasks are filed
                // only through the first group.
                if (taskListArray != null)
                    tasks = GsonHolder.gson().fromJson(taskListArray.toString(),
                            new com.google.gson.reflect.TypeToken<List<ClassTask>>() {
                            }.getType());
                if (listGroup != null) {
                    taskGroups = GsonHolder.gson().fromJson(listGroup.toString(),
                            new com.google.gson.reflect.TypeToken<List<TaskGroup>>() {
                            }.getType());
                }

                // 解析并且创建完成
                Map<Integer, List<ClassTaskItem>> map = buildStatusTaskMap(tasks, taskGroups);

                result.setData(map);
            } else {
                String msg = jsonObject.optString("errorMsg");
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按状态归类任务
     * @param results 任务数组
     * @param listGroup 小组数组
     */
    public final Map<Integer, List<ClassTaskItem>> buildStatusTaskMap(List<ClassTask> results, List<TaskGroup> listGroup) {
        //3、进行根据asklist和Groups的筛选
        List<ClassTask> tempList = new ArrayList<>();
        // The copy lets distributeTasksToGroups remove claimed tasks from tempList while it loops
        // over results.
        tempList.addAll(results);
        //4 、走不同的状态【未开始 、 进行中 、 已结束】

        List<ClassTaskItem> notStart = new ArrayList<>();
        List<ClassTaskItem> running = new ArrayList<>();
        List<ClassTaskItem> finished = new ArrayList<>();
        List<ClassTaskItem> taskGroupList = new ArrayList<>();
        Map<Integer, List<ClassTaskItem>> map = new HashMap<>();

        // The status 0 pass must run first because only it fills taskGroupList, which
        // fillTaskItemsByStatus reads. All three passes run before any fill pass, so tempList then
        // holds only unclaimed tasks.
        distributeTasksToGroups(listGroup, results, tempList, taskGroupList, notStart, 0);
        distributeTasksToGroups(listGroup, results, tempList, taskGroupList, running, 1);
        distributeTasksToGroups(listGroup, results, tempList, taskGroupList, finished, 2);

        // Example: groups 10 and 20 with tasks A (plan 10, status 0), B (plan 20, status 1) and C
        // (plan 99, status 0). After the passes, notStart is [header 10, A], running is [header
        // 20, B] and tempList is [C]. This fill then appends C to notStart and to group 10's
        // unstarted list.
        fillTaskItemsByStatus(tempList, notStart, taskGroupList, 0);
        fillTaskItemsByStatus(tempList, running, taskGroupList, 1);
        fillTaskItemsByStatus(tempList, finished, taskGroupList, 2);

        //7、將Map放入
        map.put(ClassTaskManager.TASK_KEY, notStart);
        map.put(ClassTaskManager.UNGROUPED_KEY, running);
        map.put(ClassTaskManager.MOVE_KEY, finished);
        map.put(ClassTaskManager.TASK_GROUP_KEY, taskGroupList);
        return map;
    }

}
