package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.service.TodoApi;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.NumberUtils;
import com.gartetor.util.StringUtils3;

/**
 * 描述:日程同步工具类
 */

public class ScheduleSyncHelper {

    /**
     * doType value for a row that matches the server. Every success path writes it, and several
     * loops below touch only rows still at this value.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Base URL for every Retrofit service built here; pullData writes out its own full URL
     * instead.
     */
    private static final String TODO_DOMAIN = "https://todo.example/";

    /**
     * 将分类上传给服务器
     */
    public static void uploadLabel(final Context context, final ScheduleLabelInfo scheduleLabelInfo, final ScheduleSelectionListener listener) {
        // A null label returns without calling the listener.
        if (scheduleLabelInfo == null) {
            return ;
        }
        // The millisecond time and the account feed the signature, and both are sent with it.
        String todo_time = System.currentTimeMillis() + "";
        String todo_account = scheduleLabelInfo.getAccount();
        String todo_enc = RequestSigner.sign(todo_time, todo_account);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Sends the cid, the whole label as JSON, its name, the account and client source 0, plus
        // the signature fields and the user's puid.
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class).addLabel(scheduleLabelInfo.getCid() + "", new Gson().toJson(scheduleLabelInfo), scheduleLabelInfo.getLabelname(), scheduleLabelInfo.getAccount(), 0 + "", todo_enc, todo_time, todo_account, puid).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult serverResult = response.body();
                    // Only result 1 counts. Then data is parsed as a label, its id becomes the
                    // local row's sid and doType returns to 0, and after that the listener gets
                    // the server id. Other results never reach the listener.
                    if (serverResult != null && serverResult.result == 1) {
                        ServerLabelData serverLabelData = JsonUtils.fromJson(serverResult.data, ServerLabelData.class);
                        ScheduleDao.getInstance(context).updateLabelSid(scheduleLabelInfo.getCid(), serverLabelData.getId());
                        ScheduleDao.getInstance(context).updateLabelDoType(scheduleLabelInfo.getCid(), STATE_IDLE);
                        listener.onSelected(serverLabelData.getId());
                    }
                }
            }

            // A failure leaves the row as it was.
            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {

            }
        });
    }

    /**
     * 上传日程到服务器
     *
     * @param context
     * @param scheduleInfo
     */
    public static void uploadSchedule(final Context context, final ScheduleInfo scheduleInfo) {
        // There is no null check here; addSchedule calls this only for rows whose sid is 0.
        String todo_time = System.currentTimeMillis() + "";
        String todo_account = scheduleInfo.getAccount();
        String todo_enc = RequestSigner.sign(todo_time, todo_account);
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class)
                .addTodo(scheduleInfo.getCid() + "", new Gson().toJson(scheduleInfo), 0 + "", scheduleInfo.getAccount(),
                        0 + "", todo_enc, todo_time, todo_account, AccountManager.getInstance().getAccount().getPuid()).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult serverResult = response.body();
                    if (serverResult != null && serverResult.getResult() == 1) {
                        // The data string holds the new server id. It is stored as sid and doType
                        // returns to 0, so later pushes send the row with this id.
                        int id = NumberUtils.toInt(serverResult.getData());
                        ScheduleDao.getInstance(context).updateScheduleSid(scheduleInfo.getCid(), id);
                        ScheduleDao.getInstance(context).updateScheduleDoType(scheduleInfo.getCid(), STATE_IDLE);
                    }
                }
            }

            // On failure the row keeps sid 0 and its doType, so pushSchedules still sends it with
            // id 0 if its doType is 1.
            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {

            }
        });
    }

    /**
     * 删除分类
     *
     * @param context
     * @param scheduleLabelInfo
     */
    public static boolean deleteLabel(final Context context, final ScheduleLabelInfo scheduleLabelInfo) {
        // Every schedule under this label name and account is detached locally (label id 0, empty
        // name) before any server call, so those schedules outlive the label.
        List<ScheduleInfo> scheduleInfos = ScheduleDao.getInstance(context).getSchedulesByLabelName(scheduleLabelInfo.getLabelname(), scheduleLabelInfo.getAccount());
        if (!CollectionUtils.isEmpty(scheduleInfos)) {
            for (int i = 0; i < scheduleInfos.size(); i++) {
                ScheduleDao.getInstance(context).updateScheduleLabel(scheduleInfos.get(i).getCid(), 0, "");
            }
        }
        // The return value is true when the work is finished locally, either removed or left
        // offline, and false when the result depends on the request below.
        int doType = ScheduleDao.getInstance(context).getLabelDoType(scheduleLabelInfo.getCid());
        if (doType == 1 && scheduleLabelInfo.getSid() == 0) { // 此分类只是本地创建，从来没有上传到应用后台
            ScheduleDao.getInstance(context).deleteLabel(scheduleLabelInfo.getCid());
            return true;
        }
        // A label that has a server id and is not at 1 is marked 3. That mark stays if the request
        // below fails or returns something other than 1.
        if (doType != 1 && scheduleLabelInfo.getSid() != 0) {
            ScheduleDao.getInstance(context).updateLabelDoType(scheduleLabelInfo.getCid(), 3);
        }
        // Offline: schedules still at 0 are marked 2 so that their detached label reaches the
        // server later, and the label row is kept.
        if (!CommonUtils2.isNetworkAvailable(context)) {
            if (!CollectionUtils.isEmpty(scheduleInfos)) {
                for (int i = 0; i < scheduleInfos.size(); i++) {
                    if (ScheduleDao.getInstance(context).getScheduleDoType(scheduleInfos.get(i).getCid()) == STATE_IDLE) {
                        // 将由于删除分类而被动修改的日程的dotype改为 被动修改的状态
                        ScheduleDao.getInstance(context).updateScheduleDoType(scheduleInfos.get(i).getCid(), 2);
                    }
                }
            }
            return true;
        }
        // Online: a single request carries the label's server id, the account, the puid, client
        // source 0 and the detached schedules.
        LabelActionParm labelActionParm = new LabelActionParm();
        labelActionParm.setId(scheduleLabelInfo.getSid());
        labelActionParm.setAccount(scheduleLabelInfo.getAccount());
        labelActionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
		labelActionParm.setClientSource(0);
        List<ServerScheduleData> todos = new ArrayList<>();
        if (!CollectionUtils.isEmpty(scheduleInfos)) {
            for (int i = 0; i < scheduleInfos.size(); i++) {
                // Only schedules still at 0 are sent here; rows at any other doType are left out
                // of this request.
                if (ScheduleDao.getInstance(context).getScheduleDoType(scheduleInfos.get(i).getCid()) == STATE_IDLE) {
                    ServerScheduleData serverScheduleData = new ServerScheduleData();
                    serverScheduleData.setId(scheduleInfos.get(i).getSid());
                    // 删除分类时，将日程的分类变为无分类，而不是删除该日程
                    scheduleInfos.get(i).setLableId(0);
                    scheduleInfos.get(i).setLable("");
                    // The content is serialized after the in-memory label fields are cleared, so
                    // it matches the local update made at the top.
                    serverScheduleData.setContent(new Gson().toJson(scheduleInfos.get(i)));
					serverScheduleData.setClientSource(0);
                    serverScheduleData.setIsFinished(scheduleInfos.get(i).getDonestate());
                    todos.add(serverScheduleData);
                }
            }
        }
        labelActionParm.setTodos(todos);
        String todo_time = System.currentTimeMillis() + "";
        String todo_account = scheduleLabelInfo.getAccount();
        String todo_enc = RequestSigner.sign(todo_time, todo_account);
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class).deleteLabel(RequestBody.create(MediaType.parse("text/json; charset=utf-8"), new Gson().toJson(labelActionParm)), todo_enc, todo_time, todo_account).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    // On result 1 the local label row is deleted. The loop writes 0 only over 0,
                    // so those schedules stay idle.
                    if (result != null && result.result == 1) {
                        ScheduleDao.getInstance(context).deleteLabel(scheduleLabelInfo.getCid());
                        if (!CollectionUtils.isEmpty(scheduleInfos)) {
                            for (int i = 0; i < scheduleInfos.size(); i++) {
                                if (ScheduleDao.getInstance(context).getScheduleDoType(scheduleInfos.get(i).getCid()) == STATE_IDLE) {
                                    ScheduleDao.getInstance(context).updateScheduleDoType(scheduleInfos.get(i).getCid(), STATE_IDLE);
                                }
                            }
                        }
                    } else if (result != null && result.result == 0) {
                        // 将由于删除分类而被动修改的日程的dotype改为 被动修改的状态
                        if (!CollectionUtils.isEmpty(scheduleInfos)) {
                            for (int i = 0; i < scheduleInfos.size(); i++) {
                                if (ScheduleDao.getInstance(context).getScheduleDoType(scheduleInfos.get(i).getCid()) == STATE_IDLE) {
                                    ScheduleDao.getInstance(context).updateScheduleDoType(scheduleInfos.get(i).getCid(), 2);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {
                // A network failure marks the idle schedules 2, as the offline branch does, and
                // the label keeps the doType set above.
                if (!CollectionUtils.isEmpty(scheduleInfos)) {
                    for (int i = 0; i < scheduleInfos.size(); i++) {
                        if (ScheduleDao.getInstance(context).getScheduleDoType(scheduleInfos.get(i).getCid()) == STATE_IDLE) {
                            // 将由于删除分类而被动修改的日程的dotype改为 被动修改的状态
                            ScheduleDao.getInstance(context).updateScheduleDoType(scheduleInfos.get(i).getCid(), 2);
                        }
                    }
                }
            }
        });
        // false because the request is still in flight when this returns.
        return false;
    }

    /**
     * 删除日程
     *
     * @param context
     * @param scheduleInfo
     */
    public static void deleteSchedule(final Context context, final ScheduleInfo scheduleInfo) {
        // A null record returns; sid 0 means the server never had the record, so the row is
        // deleted at once.
        if (scheduleInfo == null) {
            return ;
        }
        if (scheduleInfo.getSid() == 0) {
            ScheduleDao.getInstance(context).deleteSchedule(scheduleInfo.getCid());
            return;
        }
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(scheduleInfo.getAccount());
        scheduleActionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        scheduleActionParm.setClientSource(0);
        List<ServerScheduleData> list = new ArrayList<>();
        ServerScheduleData data = new ServerScheduleData();
        data.setId(scheduleInfo.getSid());
        data.setContent(new Gson().toJson(scheduleInfo));
        data.setIsFinished(scheduleInfo.getDonestate());
        list.add(data);
        scheduleActionParm.setTodos(list);
        String todo_time = System.currentTimeMillis() + "";
        String todo_account = scheduleInfo.getAccount();
        String todo_enc = RequestSigner.sign(todo_time, todo_account);
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class)
                .deleteTodo(RequestBody.create(MediaType.parse("text/json; charset=utf-8"), new Gson().toJson(scheduleActionParm)), todo_enc, todo_time, todo_account)
                .enqueue(new Callback<ScheduleServerResult>() {
                    @Override
                    public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                        if (response.isSuccessful()) {
                            ScheduleServerResult result = response.body();
                            // The row is deleted only on result 1. Otherwise it stays, at doType 3
                            // when the call came from removeSchedule.
                            if (result != null && result.result == 1) {
                                ScheduleDao.getInstance(context).deleteSchedule(scheduleInfo.getCid());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {

                    }
                });
    }

    /**
     * 拉取服务器数据
     */
    public static void pullData(final Context context, final String account, final SyncListener listener) {
        // modifyTime is "0" on the first pull for an account; the key is the account followed by a
        // fixed suffix.
        String modifyTime = SharedPrefsUtils.getString6(context, account + "-SchedulePullFlag", "0");
        // Listener callbacks are posted to the main looper, so they run on the main thread
        // whatever thread Retrofit calls back on.
        final Handler handler = new Handler(context.getMainLooper());
        String todo_time = System.currentTimeMillis() + "";
        String todo_enc = RequestSigner.sign(todo_time, account);
        // The query is built by string concatenation and passed to queryTodo as a full URL,
        // carrying the same signature fields as the other calls.
        String url = "https://todo.example/interface/synchrodata/pulldata?" +
                "modifyTime=" + modifyTime +
                "&" + "account=" + account +
                "&" + "todo_enc=" + todo_enc +
                "&" + "todo_time=" + todo_time +
                "&" + "todo_acount=" + account +
                "&" + "puid=" + AccountManager.getInstance().getAccount().getPuid();
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class).queryTodo(url).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    if (result != null && result.getResult() == 1) {
                        String todos = "";
                        String labels = "";
                        String data = result.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("todos")) {
                                todos = jsonObject.getString("todos");
                            }
                            if (jsonObject.has("labels")) {
                                labels = jsonObject.getString("labels");
                            }
                            long pullTime = jsonObject.has("pullTime") ? jsonObject.getLong("pullTime") : 0L;
                            SharedPrefsUtils.putString2(context, account + "-SchedulePullFlag", pullTime + "");
                        } catch (Exception e) {
                        }

                        List<ServerScheduleData> serverScheduleDatas = JsonUtils.fromJsonType(todos, new com.google.gson.reflect.TypeToken<List<ServerScheduleData>>() {
                        }.getType());
                        for (int i = 0; i < serverScheduleDatas.size(); i++) {
                            try {
                                if (!StringUtils3.isEmpty(serverScheduleDatas.get(i).getContent())) {
                                    ScheduleInfo scheduleInfo = new ScheduleInfo();
                                    scheduleInfo = JsonUtils.fromJson(serverScheduleDatas.get(i).getContent(), ScheduleInfo.class);
                                    // The id on the wrapper becomes sid, over whatever sid the
                                    // content JSON held.
                                    scheduleInfo.setSid(serverScheduleDatas.get(i).getId());
                                    boolean contains = ScheduleDao.getInstance(context).hasScheduleWithSid(serverScheduleDatas.get(i).getId());
                                    ScheduleInfo localScheduleInfo = ScheduleDao.getInstance(context).getScheduleBySid(scheduleInfo.getSid());
                                    // Not local and live: inserted through addSchedule (alarm
                                    // armed, no upload since sid is set), then set to 0. Local and
                                    // deleted: alarm cancelled and rows removed by sid. Local and
                                    // live: applied only when the local row is 0 and the server
                                    // says 2. Every other case is ignored, so a server edit over a
                                    // locally edited row (doType 2) keeps the local version.
                                    if (!contains && serverScheduleDatas.get(i).getIsDeleted() == 0) {
                                        ScheduleInfo scheduleLocal = ScheduleAlarmManager.create(context).addSchedule(context, scheduleInfo);
                                        ScheduleDao.getInstance(context).updateScheduleDoType(scheduleLocal.getCid(), STATE_IDLE);
                                    } else if (contains && serverScheduleDatas.get(i).getIsDeleted() == 1) {
                                        ScheduleAlarmManager.create(context).deleteLocal(localScheduleInfo);
                                    } else if (contains && serverScheduleDatas.get(i).getIsDeleted() == 0) {
                                        if (localScheduleInfo.getDoType() == STATE_IDLE && serverScheduleDatas.get(i).getDoType() == 2) {
                                            // 服务器日程是被动修改
                                            scheduleInfo.setCid(localScheduleInfo.getCid());
                                            ScheduleAlarmManager.create(context).refreshAlarm(scheduleInfo);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        List<ServerLabelData> serverLabelDatas = JsonUtils.fromJsonType(labels, new com.google.gson.reflect.TypeToken<List<ServerLabelData>>() {
                        }.getType());
                        for (int i = 0; i < serverLabelDatas.size(); i++) {
                            try {
                                if (!StringUtils3.isEmpty(serverLabelDatas.get(i).getContent())) {
                                    ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo();
                                    scheduleLabelInfo = JsonUtils.fromJson(serverLabelDatas.get(i).getContent(), ScheduleLabelInfo.class);
                                    scheduleLabelInfo.setSid(serverLabelDatas.get(i).getId());
                                    boolean contains = ScheduleDao.getInstance(context).hasLabelByName(account, serverLabelDatas.get(i).getLabelName());
                                    ScheduleLabelInfo localLabel = ScheduleDao.getInstance(context).getLabelByName(serverLabelDatas.get(i).getLabelName(), account);
                                    // Not local and live: inserted at 0. Local and deleted:
                                    // removed together with its schedules. Local and live: the
                                    // local sid becomes the server id, and schedules under that
                                    // name get the new label id.
                                    if (!contains && serverLabelDatas.get(i).getIsDeleted() == 0) {
                                        int cid = ScheduleDao.getInstance(context).insertLabel(scheduleLabelInfo);
                                        ScheduleDao.getInstance(context).updateLabelDoType(cid, STATE_IDLE);
                                    } else if (contains && serverLabelDatas.get(i).getIsDeleted() == 1) {
                                        // A local label at doType 1 is kept even when the server
                                        // has deleted a label of the same name.
                                        if (localLabel.getDoType() != 1) {
                                            ScheduleDao.getInstance(context).deleteLabelWithSchedules(localLabel, account);
                                        }
                                    } else if (contains && serverLabelDatas.get(i).getIsDeleted() == 0) {
                                        // 更新分类sid
                                        ScheduleDao.getInstance(context).updateLabelSidByName(serverLabelDatas.get(i).getLabelName(), account, serverLabelDatas.get(i).getId());
                                        ScheduleDao.getInstance(context).updateScheduleLabelId(serverLabelDatas.get(i).getLabelName(), serverLabelDatas.get(i).getId(), account);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // 拉取日程数据完成
                        handler.post(new Runnable() {
                            // The instrumentation field and the pre/suf calls only bracket the
                            // listener call; onSuccess is the only work done.
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listener.onSuccess();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    } else {
                        // 拉取数据失败
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listener.onFail();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                } else {
                    // An HTTP error goes through onFailure with a null throwable, so a single path
                    // posts onFail.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        listener.onFail();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        });
    }

    /**
     * 推送分类
     */
    public static void pushLabels(final Context context, final String account, final SyncListener listener) {
        // Labels that need syncing are read for this account.
        final Handler handler = new Handler(context.getMainLooper());
        List<ScheduleLabelInfo> scheduleLabelInfos = ScheduleDao.getInstance(context).getLabelsForSync(account);
        // With nothing to push, onSuccess is called at once on the caller's thread, not through
        // the handler.
        if (CollectionUtils.isEmpty(scheduleLabelInfos)) {
            listener.onSuccess();
            return;
        }
        PushLabelActionParm pushLabelActionParm = new PushLabelActionParm();
        pushLabelActionParm.setAccount(account);
        pushLabelActionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        pushLabelActionParm.setClientSource(0);
        if (!CollectionUtils.isEmpty(scheduleLabelInfos)) {
            List<ServerLabelData> serverLabelDatas = new ArrayList<>();
            for (int i = 0; i < scheduleLabelInfos.size(); i++) {
                ServerLabelData data = new ServerLabelData();
                data.setDoType(scheduleLabelInfos.get(i).getDoType());
                data.setcId(scheduleLabelInfos.get(i).getCid());
                // A label at doType 1 is sent with id 0, the rest with their sid; doType itself is
                // sent as well.
                data.setId(scheduleLabelInfos.get(i).getDoType() == 1 ? 0 : scheduleLabelInfos.get(i).getSid());
                data.setContent(new Gson().toJson(scheduleLabelInfos.get(i)));
                // The name is the key the response is matched back by.
                data.setLabelName(scheduleLabelInfos.get(i).getLabelname());
                serverLabelDatas.add(data);
            }
            pushLabelActionParm.setLabels(serverLabelDatas);
        }
        String todo_time = System.currentTimeMillis() + "";
        String todo_enc = RequestSigner.sign(todo_time, account);
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class).pushLabel(RequestBody.create(MediaType.parse("text/json; charset=utf-8"), new Gson().toJson(pushLabelActionParm)), todo_enc, todo_time, account)
                .enqueue(new Callback<ScheduleServerResult>() {
                    @Override
                    public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                        if (response.isSuccessful()) {
                            ScheduleServerResult result = response.body();
                            if (result != null && result.getResult() == 1) {
                                // For each returned label: sid is set by name, doType goes to 0,
                                // and schedules under that name get the server id.
                                List<ServerLabelData> serverLabelDatas = JsonUtils.fromJsonType(result.getData(), new com.google.gson.reflect.TypeToken<List<ServerLabelData>>() {
                                }.getType());
                                for (int i = 0; i < serverLabelDatas.size(); i++) {
                                    ScheduleDao.getInstance(context).updateLabelSidByName(serverLabelDatas.get(i).getLabelName(), account, serverLabelDatas.get(i).getId());
                                    ScheduleDao.getInstance(context).updateLabelDoTypeByName(serverLabelDatas.get(i).getLabelName(), account, 0);
                                    ScheduleDao.getInstance(context).updateScheduleLabelId(serverLabelDatas.get(i).getLabelName(), serverLabelDatas.get(i).getId(), account);
                                }
                                // The purge runs only after a successful push.
                                ScheduleDao.getInstance(context).purgeDeletedLabels(account);
                                handler.post(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        listener.onSuccess();
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });
                                return;
                            }
                        }
                        // A non-success status, a null body or any result other than 1 ends in
                        // onFail.
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listener.onFail();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                });
    }

    /**
     * 推送日程
     *
     * @param context
     * @param account
     */
    public static void pushSchedules(final Context context, final String account, final SyncListener listener) {
        // Unlike the single-record calls, this sends the account's schedules in one request.
        final Handler handler = new Handler(context.getMainLooper());
        List<ScheduleInfo> list = ScheduleDao.getInstance(context).getAllSchedules(account);
        // As in pushLabels, nothing to push still reports success, so the caller can continue.
        if (CollectionUtils.isEmpty(list)) {
            listener.onSuccess();
            return;
        }
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(account);
        scheduleActionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        scheduleActionParm.setClientSource(0);
        List<ServerScheduleData> serverScheduleDatas = new ArrayList<>();
        // Each schedule is sent with its doType, content, cid and done state; doType 1 is sent
        // with id 0, the rest with their sid.
        for (int i = 0; i < list.size(); i++) {
            ServerScheduleData data = new ServerScheduleData();
            data.setDoType(list.get(i).getDoType());
            data.setContent(new Gson().toJson(list.get(i)));
            data.setcId(list.get(i).getCid());
            data.setId(list.get(i).getDoType()==1 ? 0:list.get(i).getSid());
            data.setIsFinished(list.get(i).getDonestate());
            serverScheduleDatas.add(data);
        }
        scheduleActionParm.setTodos(serverScheduleDatas);
        String todo_time = System.currentTimeMillis() + "";
        String todo_enc = RequestSigner.sign(todo_time, account);
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class).pushTodo(RequestBody.create(MediaType.parse("text/json; charset=utf-8"), new Gson().toJson(scheduleActionParm)), todo_enc, todo_time, account)
                .enqueue(new Callback<ScheduleServerResult>() {
                    @Override
                    public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                        if (response.isSuccessful()) {
                            ScheduleServerResult result = response.body();
                            if (result != null && result.getResult() == 1) {
                                List<ServerScheduleData> serverScheduleDatas = JsonUtils.fromJsonType(result.getData(), new com.google.gson.reflect.TypeToken<List<ServerScheduleData>>() {
                                }.getType());
                                // Results are matched back by cid: sid is set and doType goes to
                                // 0. Alarms are not touched here.
                                for (int i = 0; i < serverScheduleDatas.size(); i++) {
                                    ScheduleDao.getInstance(context).updateScheduleSid(serverScheduleDatas.get(i).getcId(), serverScheduleDatas.get(i).getId());
                                    ScheduleDao.getInstance(context).updateScheduleDoType(serverScheduleDatas.get(i).getcId(), 0);
                                }
                                // The purge runs only after a successful push; every other outcome
                                // reports onFail through the handler.
                                ScheduleDao.getInstance(context).purgeDeletedSchedules(account);
                                handler.post(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        listener.onSuccess();
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });
                                return;
                            }
                        }
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listener.onFail();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                });

    }

    /**
     * 修改一条日程
     *
     * @param context
     * @param scheduleInfo
     */
    public static void updateSchedule(final Context context, final ScheduleInfo scheduleInfo) {
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(scheduleInfo.getAccount());
        scheduleActionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        scheduleActionParm.setClientSource(0);
        List<ServerScheduleData> list = new ArrayList<>();
        ServerScheduleData data = new ServerScheduleData();
        data.setId(scheduleInfo.getSid());
        data.setContent(new Gson().toJson(scheduleInfo));
        data.setIsFinished(scheduleInfo.getDonestate());
        list.add(data);
        scheduleActionParm.setTodos(list);
        String todo_time = System.currentTimeMillis() + "";
        String todo_account = scheduleInfo.getAccount();
        String todo_enc = RequestSigner.sign(todo_time, todo_account);
        RetrofitProvider.createTokenRetrofit(TODO_DOMAIN).create(TodoApi.class).editTodo(RequestBody.create(MediaType.parse("text/json; charset=utf-8"), new Gson().toJson(scheduleActionParm)), todo_enc, todo_time, todo_account).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    // On result 1 doType returns to 0; otherwise it keeps what updateAlarm wrote,
                    // and failures change nothing.
                    boolean isSuccess = result != null && result.result == 1;
                    if (isSuccess) {
                        ScheduleDao.getInstance(context).updateScheduleDoType(scheduleInfo.getCid(), 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable throwable) {

            }
        });
    }

}
