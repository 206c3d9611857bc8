/*
 * Batches lookups of contact person records by uid or puid. A caller gets a LiveData that is
 * answered at once from the in-memory ContactPersonCache, while missing ids are queued in
 * UserLoadQueue and resolved later. A delayed MSG_LOAD_DB message makes UserInfoHandler call
 * loadUserInfosFromDb, which reads the database on a background executor, posts found records to
 * the shared userLiveData and, two seconds later, sends MSG_LOAD_WEB to fetch what is still queued
 * from the network. Each queued bean moves from new to DB-pending to web-pending to web-done, then
 * back to new with its attempt count raised. Per-request observers on userLiveData pick their own
 * ids out of every posted list and detach once they are done or no longer watched.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPersonCache;
import com.gartetor.to.TDataListNew;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import api.ContactDataUtil;
import app.contacts.ContactPersonDao;
import app.net2.Resource2;
import app.social.bean.PersonInfoListHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class UserInfoLoadManager extends BaseManager {
    public static final String TAG = "UserInfoLoadManager";

    /**
     * Lazily created singleton; resetInstance clears it so the next getInstance builds a fresh
     * manager, while references already handed out keep the old one.
     */
    public static UserInfoLoadManager INSTANCE = null;
    /**
     * Bound to the main looper, so every load message, and therefore every DB and web pass start,
     * is handled on the main thread.
     */
    public Handler handler;
    /**
     * Shared stream of freshly loaded records; each DB or web pass posts its list here and every
     * pending request observer scans that list for its own ids.
     */
    public MutableLiveData<List<ContactPersonInfo>> userLiveData;
    public static final int MSG_LOAD_DB = 1;
    public static final int MSG_LOAD_WEB = 2;
    /**
     * With a limit of 1, takeByStatus hands out a bean only while its attempts is 0; one finished
     * web try blocks the bean until CACHE_EXPIRE_MS has passed since its lastUpdateTime, when the
     * count is reset.
     */
    public static final int MAX_ATTEMPTS = 1;
    public static final int CACHE_EXPIRE_MS = 60 * 1000;
    /**
     * Used both as the delay before the first DB pass and as the minimum gap between two DB
     * passes.
     */
    public static final int RETRY_DELAY_MS = 300;
    /**
     * Used both as the delay from the end of a DB pass to the web pass and as the minimum gap
     * between two web passes.
     */
    public static final int WEB_RETRY_DELAY_MS = 2000;
    /**
     * Set only when a DB pass actually has beans to load; a pass that finds nothing leaves it
     * unchanged and so does not delay the next one.
     */
    public long lastDbLoadTime;
    public long lastWebLoadTime;
    public static Executor WEB_EXECUTOR = ThreadPools.getExecutor();
    public static Executor BACKGROUND_EXECUTOR = ThreadPools.getExecutor();

    /**
     * Stores the application context, so the singleton does not keep the caller's Activity or
     * Service alive.
     */
    public static UserInfoLoadManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoLoadManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public static void resetInstance() {
        INSTANCE = null;
    }

    public ContactPersonDao dbHelper;
    public UserLoadQueue loadQueue;

    /**
     * The handler receives this manager, so its messages call back into loadUserInfosFromDb and
     * loadUserInfosFromWeb.
     */
    public UserInfoLoadManager(Context mContext) {
        super(mContext);
        loadQueue = new UserLoadQueue();
        userLiveData = new MutableLiveData<>();
        handler = new UserInfoHandler(this, Looper.getMainLooper());
        dbHelper = ContactPersonDao.getInstance(mContext);
    }

    /**
     * Takes a Message from the platform pool, with what set to msgType and obj set to the event
     * label, which UserInfoHandler reads back as a String.
     */
    public final Message obtainMessage(String event, int msgType) {
        Message message = Message.obtain();
        message.what = msgType;
        message.obj = event;
        return message;
    }

    /**
     * Returns a new LiveData on each call. An empty puid or a cache hit is answered at once. On a
     * miss the caller first gets null, the puid is queued, a DB pass is scheduled and a one-off
     * observer waits for the record.
     */
    public LiveData<ContactPersonInfo> loadPersonByPuid(final String handlerEvent, final String puid) {
        MutableLiveData<ContactPersonInfo> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(puid)) {
            result.postValue(null);
        } else {
            ContactPersonInfo cachePerson = ContactPersonCache.getInstance().findByPuid(puid);
            if (cachePerson != null) {
                result.postValue(cachePerson);
            } else {
                // Observers see null first; a later postValue from the observer below replaces it
                // once the record arrives.
                result.postValue(null);
                loadQueue.addPuidIfAbsent(puid);
                //延迟请求，这样不会每次都执行
                Message message = obtainMessage(handlerEvent, MSG_LOAD_DB);
                // Each miss schedules its own message, but the first pass that runs claims every
                // new bean. Later messages then find nothing new, or they repost themselves when
                // they arrive within RETRY_DELAY_MS of that pass.
                handler.sendMessageDelayed(message, RETRY_DELAY_MS);
                // observeForever must be called on the main thread, so this method must be as
                // well. The observer stays registered until it finds the puid, or until
                // userLiveData delivers a value while the result has no observers.
                userLiveData.observeForever(new Observer<List<ContactPersonInfo>>() {
                    @Override
                    public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                        // hasObservers() turns false once nobody watches the returned LiveData,
                        // for example after a lifecycle observer's owner is destroyed; the
                        // observer then detaches itself instead of staying registered for good.
                        if (result.hasObservers()) {
                            List<ContactPersonInfo> temp = new ArrayList<>(contactPersonInfos);
                            for (int i = 0; i < temp.size(); i++) {
                                ContactPersonInfo info = temp.get(i);
                                if (TextUtils.equals(puid, info.getPuid())) {
                                    result.postValue(info);
                                    userLiveData.removeObserver(this);
                                    return;
                                }
                            }
                        } else {
                            userLiveData.removeObserver(this);
                        }
                    }
                });
            }
        }
        return result;
    }

    /**
     * Same flow as loadPersonByPuid, keyed by uid and the cache's getPerson. The DB message is
     * sent without an obj, so the handler uses its default DB label.
     */
    public LiveData<ContactPersonInfo> loadPersonByUid(final String uid) {
        MutableLiveData<ContactPersonInfo> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(uid)) {
            result.postValue(null);
        } else {
            ContactPersonInfo cachePerson = ContactPersonCache.getInstance().getPerson(uid);
            if (cachePerson != null) {
                result.postValue(cachePerson);
            } else {
                result.postValue(null);
                loadQueue.addUidIfAbsent(uid);
                handler.sendEmptyMessageDelayed(MSG_LOAD_DB, RETRY_DELAY_MS);
                userLiveData.observeForever(new Observer<List<ContactPersonInfo>>() {
                    @Override
                    public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                        if (result.hasObservers()) {
                            List<ContactPersonInfo> temp = new ArrayList<>(contactPersonInfos);
                            for (int i = 0; i < temp.size(); i++) {
                                ContactPersonInfo info = temp.get(i);
                                if (TextUtils.equals(uid, info.getUid())) {
                                    result.postValue(info);
                                    userLiveData.removeObserver(this);
                                    return;
                                }
                            }
                        } else {
                            //当没人监听的时候移除掉监听
                            userLiveData.removeObserver(this);
                        }
                    }
                });
            }
        }
        return result;
    }

    /**
     * Splits the ids into cache hits and misses. Hits are posted together at once if there are
     * any; misses are queued and watched. Example: for [a,b,c] with only b cached, the caller gets
     * [b] now and later lists holding a and/or c as they arrive. With everything cached, no load
     * is scheduled and nothing more is posted.
     */
    public LiveData<List<ContactPersonInfo>> loadPersonsByPuids(Collection<String> collPuids) {
        MutableLiveData<List<ContactPersonInfo>> result = new MutableLiveData<>();
        if (collPuids != null && !collPuids.isEmpty()) {
            List<ContactPersonInfo> resultData = new ArrayList<>();//返回的数据
            List<String> requestPuids = new ArrayList<>(collPuids);//需要从网络读取的数据
            // Walks backwards so that remove(i) does not shift the indices still to be visited;
            // hits are therefore collected in reverse input order.
            for (int i = requestPuids.size() - 1; i >= 0; i--) {
                String uid = requestPuids.get(i);
                ContactPersonInfo cachePerson = ContactPersonCache.getInstance().findByPuid(uid);
                if (cachePerson != null) {
                    requestPuids.remove(i);
                    resultData.add(cachePerson);
                }
            }
            if (!resultData.isEmpty()) {
                result.postValue(resultData);
            }
            // Called even when requestPuids is empty; the queue method returns early in that case.
            loadQueue.addPuidsIfAbsent(requestPuids);
            if (!requestPuids.isEmpty()) {
                handler.sendEmptyMessageDelayed(MSG_LOAD_DB, RETRY_DELAY_MS);
                // requestPuids is captured by the observer and shrinks as ids are found, so each
                // later post delivers only records not yet delivered.
                userLiveData.observeForever(new Observer<List<ContactPersonInfo>>() {
                    @Override
                    public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                        if (result.hasObservers()) {
                            List<ContactPersonInfo> temp = new ArrayList<>(contactPersonInfos);
                            List<ContactPersonInfo> tempData = new ArrayList<>();
                            // Each requested puid is matched to at most one record, which is then
                            // removed from the copy. After requestPuids.remove(i), the i-- keeps
                            // the next id from being skipped. Example: request [a,b] and post
                            // [b,x] give tempData [b] and leave the request as [a], so the
                            // observer stays.
                            for (int i = 0; i < requestPuids.size(); i++) {
                                String uid = requestPuids.get(i);
                                int j = 0;
                                while (j < temp.size()) {
                                    ContactPersonInfo info = temp.get(j);
                                    if (TextUtils.equals(uid, info.getPuid())) {
                                        tempData.add(info);
                                        temp.remove(j);
                                        requestPuids.remove(i);
                                        i--;
                                        break;
                                    }
                                    j++;
                                }
                            }
                            // Each post holds only the newly found records, so a caller wanting
                            // the full set has to merge successive lists, including the cached
                            // first list.
                            if (!tempData.isEmpty()) result.postValue(tempData);
                            // Detaches once every requested id has been delivered; ids that never
                            // arrive keep it attached until the result has no observers at a later
                            // delivery.
                            if (requestPuids.isEmpty()) {
                                userLiveData.removeObserver(this);
                            }
                        } else {
                            //当没人监听的时候移除掉监听
                            userLiveData.removeObserver(this);
                        }
                    }
                });
            }
        }
        return result;
    }

    /**
     * uid counterpart of loadPersonsByPuids. The handlerEvent label travels with the DB message,
     * and the queue is filled before the cache hits are posted.
     */
    public LiveData<List<ContactPersonInfo>> loadPersonsByUids(final String handlerEvent, Collection<String> collUserIds) {
        MutableLiveData<List<ContactPersonInfo>> result = new MutableLiveData<>();
        if (collUserIds != null && !collUserIds.isEmpty()) {
            List<ContactPersonInfo> resultData = new ArrayList<>();//返回的数据
            List<String> requestUids = new ArrayList<>(collUserIds);//需要从网络读取的数据
            for (int i = requestUids.size() - 1; i >= 0; i--) {
                String uid = requestUids.get(i);
                ContactPersonInfo cachePerson = ContactPersonCache.getInstance().getPerson(uid);
                if (cachePerson != null) {
                    requestUids.remove(i);
                    resultData.add(cachePerson);
                }
            }
            loadQueue.addUidsIfAbsent(requestUids);
            if (!resultData.isEmpty()) {
                //先通知之前的信息
                result.postValue(resultData);
            }
            if (!requestUids.isEmpty()) {
                Message message = obtainMessage(handlerEvent, MSG_LOAD_DB);
                handler.sendMessageDelayed(message, RETRY_DELAY_MS);
                userLiveData.observeForever(new Observer<List<ContactPersonInfo>>() {
                    @Override
                    public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                        if (result.hasObservers()) {
                            List<ContactPersonInfo> temp = new ArrayList<>(contactPersonInfos);
                            List<ContactPersonInfo> tempData = new ArrayList<>();
                            // Same one-record-per-id matching as in loadPersonsByPuids, compared
                            // on getUid.
                            for (int i = 0; i < requestUids.size(); i++) {
                                String uid = requestUids.get(i);
                                int j = 0;
                                while (j < temp.size()) {
                                    ContactPersonInfo info = temp.get(j);
                                    if (TextUtils.equals(uid, info.getUid())) {
                                        tempData.add(info);
                                        temp.remove(j);
                                        requestUids.remove(i);
                                        i--;
                                        break;
                                    }
                                    j++;
                                }
                            }
                            if (!tempData.isEmpty()) {
                                result.postValue(tempData);
                            }
                            if (requestUids.isEmpty()) {
                                userLiveData.removeObserver(this);
                            }
                        } else {
                            //当没人监听的时候移除掉监听
                            userLiveData.removeObserver(this);
                        }
                    }
                });
            }
        }
        return result;
    }

    /**
     * The fixed label is logged by the DB and web passes and passed on to
     * ContactDataUtil.loadPostPersons.
     */
    public LiveData<List<ContactPersonInfo>> loadGroupPersons(Collection<String> collUserIds) {
        return loadPersonsByUids("UserInfoLoadManager_groupdetail", collUserIds);
    }

    /**
     * Called from UserInfoHandler on the main thread. A call less than RETRY_DELAY_MS after the
     * last real pass reposts itself RETRY_DELAY_MS later instead of running. Example: last pass at
     * t=1000 and a call at t=1200 gives 200 < 300, so a new message fires at about t=1500.
     */
    public final void loadUserInfosFromDb(String handlerEvent) {
        if (System.currentTimeMillis() - lastDbLoadTime < RETRY_DELAY_MS) {
            Message message = obtainMessage(handlerEvent, MSG_LOAD_DB);
            handler.sendMessageDelayed(message, RETRY_DELAY_MS);
            return;
        }
        // Claims every NEW bean with attempts below MAX_ATTEMPTS and marks it DB_PENDING under the
        // queue lock, so a second pass does not pick the same beans. The returned list is fresh,
        // so removing items from it later does not touch the queue.
        List<UserLoadBean> listNeedLoad = loadQueue.takeByStatus(UserLoadBean.STATUS_NEW, UserLoadBean.STATUS_DB_PENDING);
        if (listNeedLoad != null && !listNeedLoad.isEmpty()) {
            LogFacade.createWriter().t().i(TAG, "loadUserInfosFromDb = " + handlerEvent);
            lastDbLoadTime = System.currentTimeMillis();
            BACKGROUND_EXECUTOR.execute(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    //读取数据库中保存的uid
                    List<UserLoadBean> temp = new ArrayList<>(listNeedLoad);
                    List<String> listUid = new ArrayList<>();
                    // Moves beans that have a uid out of listNeedLoad, so the puid lookup below
                    // sees only puid-only beans; a bean with both ids is looked up by uid alone.
                    for (int i = listNeedLoad.size() - 1; i >= 0; i--) {
                        UserLoadBean bean = listNeedLoad.get(i);
                        if (!TextUtils.isEmpty(bean.uid)) {
                            listUid.add(bean.uid);
                            listNeedLoad.remove(i);
                        }
                    }
                    // Records found by uid are posted at once; a null or empty DAO result skips
                    // the post.
                    List<ContactPersonInfo> listUserInfo = dbHelper.getPersonsByUids(listUid);
                    if (listUserInfo != null && !listUserInfo.isEmpty()) {
                        userLiveData.postValue(listUserInfo);
                    }
                    //读取数据库中保存的puid
                    List<String> listPuid = new ArrayList<>();
                    for (int i = listNeedLoad.size() - 1; i >= 0; i--) {
                        UserLoadBean bean = listNeedLoad.get(i);
                        if (!TextUtils.isEmpty(bean.puid)) {
                            listPuid.add(bean.puid);
                        }
                    }
                    List<ContactPersonInfo> listUserInfoByPuids = dbHelper.getPersonsByPuids(listPuid);
                    if (listUserInfoByPuids != null && !listUserInfoByPuids.isEmpty()) {
                        // The uid results are added again because LiveData.postValue keeps only
                        // the newest pending value. If both posts land before the main thread
                        // dispatches, the first list would otherwise never reach the observers.
                        List<ContactPersonInfo> listPosted = new ArrayList<>(listUserInfoByPuids);
                        if (listUserInfo != null) {
                            listPosted.addAll(listUserInfo);
                        }
                        userLiveData.postValue(listPosted);
                    }
                    // Found records leave the queue here, matched by uid or puid. Their beans are
                    // still set to WEB_PENDING below, but they are no longer in the queue for the
                    // web pass to take.
                    loadQueue.removePersonInfos(listUserInfo);
                    loadQueue.removePersonInfos(listUserInfoByPuids);
                    //2s之后判断要加载的信息是否全部加载完毕再加载网络的
                    for (UserLoadBean user : temp) {
                        user.status = UserLoadBean.STATUS_WEB_PENDING;
                    }
                    Message message = obtainMessage(handlerEvent, MSG_LOAD_WEB);
                    // Sent even when every bean was found; the web pass then finds none of these
                    // beans in the queue.
                    handler.sendMessageDelayed(message, WEB_RETRY_DELAY_MS);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * Throttled like the DB pass, but with WEB_RETRY_DELAY_MS. A call that is due claims the
     * WEB_PENDING beans and marks them WEB_DONE, so a second web pass does not resend them while a
     * request is in flight.
     */
    public final void loadUserInfosFromWeb(String handlerEvent) {
        if (System.currentTimeMillis() - lastWebLoadTime < WEB_RETRY_DELAY_MS) {
            Message message = obtainMessage(handlerEvent, MSG_LOAD_WEB);
            handler.sendMessageDelayed(message, WEB_RETRY_DELAY_MS);
            return;
        }

        List<UserLoadBean> listUserInfo = loadQueue.takeByStatus(UserLoadBean.STATUS_WEB_PENDING, UserLoadBean.STATUS_WEB_DONE);
        if (listUserInfo != null && !listUserInfo.isEmpty()) {
            LogFacade.createWriter().t().i(TAG, "loadUserInfosFromWeb = " + handlerEvent);
            lastWebLoadTime = System.currentTimeMillis();
            List<UserLoadBean> listUid = new ArrayList<>();
            List<UserLoadBean> listPuid = new ArrayList<>();
            // A bean with a uid goes to the uid list even if it also has a puid; a bean with
            // neither id is dropped. Whenever the two lists together reach 1000, that batch is
            // sent and new lists are started. Example: 2500 beans give requests of 1000, 1000 and
            // 500; with exactly 1000 beans the final call gets two empty lists and returns early.
            for (int i = listUserInfo.size() - 1; i >= 0; i--) {
                UserLoadBean bean = listUserInfo.get(i);
                if (!TextUtils.isEmpty(bean.uid)) {
                    listUid.add(bean);
                    if (listUid.size() + listPuid.size() >= 1000) {
                        loadUsersFromWebByUidAndPuid(handlerEvent, listUid, listPuid);
                        listUid = new ArrayList<>();
                        listPuid = new ArrayList<>();
                    }
                } else if (!TextUtils.isEmpty(bean.puid)) {
                    listPuid.add(bean);
                    if (listUid.size() + listPuid.size() >= 1000) {
                        loadUsersFromWebByUidAndPuid(handlerEvent, listUid, listPuid);
                        listUid = new ArrayList<>();
                        listPuid = new ArrayList<>();
                    }
                }
            }
            loadUsersFromWebByUidAndPuid(handlerEvent, listUid, listPuid);
        }
    }

    /**
     * Single-request uid variant. It joins every bean's uid with a trailing comma and writes an
     * empty slot for a missing uid, so uids a and b give "a,b,". On a success with result 1, the
     * records are cached, dequeued and posted, then saved in a batch job that also posts a
     * PersonInfoListHolder on the EventBus.
     */
    public final void loadUsersFromWebByUid(final List<UserLoadBean> listNeedLoad) {
        StringBuilder ucode = new StringBuilder();
        if (listNeedLoad != null && listNeedLoad.size() > 0) {

            for (UserLoadBean user : listNeedLoad) {
                ucode.append(TextUtils.isEmpty(user.uid) ? "" : user.uid);
                ucode.append(",");
            }
        }
        ContactDataUtil.getPostPersons(ucode.toString(), "", (Resource2<TDataListNew<ContactPersonInfo>> response) -> {
            LogFacade.createWriter().t().i(TAG, "loadUsersFromWebByUid..");
            if (response.isSuccess()) {
                TDataListNew<ContactPersonInfo> listData = response.data;
                // Only a body whose getResult() is 1 is treated as data here.
                if (listData != null && listData.getResult() == 1) {
                    List<ContactPersonInfo> listNewDb = listData.getData();
                    if (listNewDb != null && !listNewDb.isEmpty()) {
                        for (ContactPersonInfo person : listNewDb) {
                            person.setCata(8);
                            //使用ContactPersonCache存数据
                            ContactPersonCache.getInstance().put(person);
                        }
                        loadQueue.removePersonInfos(listNewDb);
                        userLiveData.postValue(listNewDb);
                        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
                            @Override
                            public Object doInBackground() {
                                dbHelper.saveAll(8, listNewDb);
                                EventBus.getDefault().post(new PersonInfoListHolder(listNewDb));
                                return null;
                            }
                        }).execute();
                    }
                }
                // The beans go back to NEW with one more attempt, which with MAX_ATTEMPTS of 1
                // keeps them out of takeByStatus until CACHE_EXPIRE_MS after lastUpdateTime. This
                // reset happens only for a success response.
                for (UserLoadBean user : listNeedLoad) {
                    user.status = UserLoadBean.STATUS_NEW;
                    user.attempts++;
                    user.lastUpdateTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * 根据从数据库没有获取的到用户
     *
     * @param listNeedLoadUid  用户的uid数据集合
     * @param listNeedLoadPuid 用户的puid数据集合
     */
    public final void loadUsersFromWebByUidAndPuid(final String handlerEvent, final List<UserLoadBean> listNeedLoadUid,
                                                   final List<UserLoadBean> listNeedLoadPuid) {
        LogFacade.createWriter().t().i(TAG, "loadUsersFromWebByUidAndPuid...");
        // A uid that starts with the logged-in account's uid followed by a slash is sent as that
        // account uid alone; other uids are sent unchanged.
        String loginAccountUid = AccountManager.getInstance().getAccount().getUid();
        String ucode = null;
        if (listNeedLoadUid != null && listNeedLoadUid.size() > 0) {
            StringBuilder builderUid = new StringBuilder();
            for (UserLoadBean user : listNeedLoadUid) {
                if (user == null) continue;
                if (TextUtils.isEmpty(user.uid)) continue;
                if (user.uid.startsWith(loginAccountUid + "/")) {
                    builderUid.append(loginAccountUid);
                    builderUid.append(",");
                    continue;
                }
                builderUid.append(user.uid);
                builderUid.append(",");
            }
            // Ids are joined with a trailing comma, as in "u1,u2,"; each string stays null when
            // its list is null or empty.
            ucode = builderUid.toString();
        }

        String puid = null;
        if (listNeedLoadPuid != null && listNeedLoadPuid.size() > 0) {
            StringBuilder builderPuid = new StringBuilder();
            for (UserLoadBean user : listNeedLoadPuid) {
                if (user == null) continue;
                if (TextUtils.isEmpty(user.puid)) continue;
                builderPuid.append(user.puid);
                builderPuid.append(",");
            }
            puid = builderPuid.toString();
        }
        // When there is nothing to send, no request is made and the beans keep their WEB_DONE
        // status.
        if (TextUtils.isEmpty(ucode) && TextUtils.isEmpty(puid)) {
            LogFacade.createWriter().t().i(TAG, "load data is null");
            return;
        }

        ContactDataUtil.loadPostPersons(handlerEvent, ucode, puid, new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> response) {
                if (response.isSuccess()) {
                    LogFacade.createWriter().t().i(TAG, "getPersonsByPostNew.. onChanged = " + response.status);
                    TDataListNew<ContactPersonInfo> listData = response.data;
                    if (listData != null) {
                        if (listData.getResult() == 1) {
                            List<ContactPersonInfo> listNewDb = listData.getData();
                            if (listNewDb != null && !listNewDb.isEmpty()) {
                                // The save runs in a batch job. Only records the DAO reports as
                                // inserted are cached and dequeued in onComplete, yet the whole
                                // server list is posted to userLiveData in both onComplete and
                                // onError.
                                JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
                                    @Override
                                    public Object doInBackground() {
                                        dbHelper.saveAllWithCallback(8, listNewDb, new TaskCallback<List<ContactPersonInfo>>() {
                                            @Override
                                            public void onComplete(List<ContactPersonInfo> insertSuccessData) {
                                                if (insertSuccessData != null) {
                                                    LogFacade.createWriter().t().i(TAG, "insertAll713 = " + insertSuccessData.size());
                                                    for (ContactPersonInfo person : insertSuccessData) {
                                                        // Each cached record gets the same value 8 that was
                                                        // passed to saveAllWithCallback.
                                                        person.setCata(8);
                                                        //使用ContactPersonCache存数据
                                                        ContactPersonCache.getInstance().put(person);
                                                    }
                                                    loadQueue.removePersonInfos(insertSuccessData);
                                                }
                                                userLiveData.postValue(listNewDb);
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                userLiveData.postValue(listNewDb);
                                            }
                                        });

                                        return null;
                                    }
                                }).execute();
                            }
                        } else {
                            // A body with any other result only logs its error message.
                            LogFacade.createWriter().t().e(TAG, "error = " + listData.getErrorMsg());
                        }
                    }
                } else if (response.isError()) {
                    TDataListNew<ContactPersonInfo> listData = response.data;
                    if (listData != null)
                        LogFacade.createWriter().t().e(TAG, "error = " + listData.getErrorMsg());
                }
                // Status and attempts are reset for a success or an error response, including a
                // success whose result is not 1; any other state reported here leaves the beans as
                // they are.
                if (response.isSuccess() || response.isError()) {
                    //设置状态
                    List<UserLoadBean> temp = new ArrayList<>();
                    if (listNeedLoadUid != null) {
                        temp.addAll(listNeedLoadUid);
                    }
                    if (listNeedLoadPuid != null) {
                        temp.addAll(listNeedLoadPuid);
                    }
                    for (UserLoadBean user : temp) {
                        user.status = UserLoadBean.STATUS_NEW;
                        user.attempts++;
                        user.lastUpdateTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    //加载用户信息的等待队列中的一项
    public static class UserLoadBean {
        /**
         * Status flow: NEW, then DB_PENDING when taken for the DB pass, WEB_PENDING after that
         * pass, WEB_DONE when taken for the web pass, and NEW again after a web response.
         */
        public static final int STATUS_NEW = 0;
        public static final int STATUS_DB_PENDING = 2;
        public static final int STATUS_WEB_PENDING = 3;
        public static final int STATUS_WEB_DONE = 4;
        public String puid;
        public String uid;
        public int status = STATUS_NEW;
        /**
         * Counts finished web tries; takeByStatus resets it to 0 once lastUpdateTime is more than
         * CACHE_EXPIRE_MS old.
         */
        public int attempts;
        /**
         * Stays 0 for a new bean, so its first takeByStatus always treats it as expired.
         */
        public long lastUpdateTime;
    }

    /**
     * Pending id list shared by the request methods, the DB pass on a background thread and the
     * network callbacks. Each method is synchronized on the queue, and items is itself a
     * synchronized list.
     */
    public class UserLoadQueue {
        public List<UserLoadBean> items;

        public UserLoadQueue() {
            items = Collections.synchronizedList(new ArrayList<>());
        }

        /**
         * Skips the add when a bean with the same non-empty puid is already queued in any status;
         * the one caller has already rejected an empty puid.
         */
        public final synchronized void addPuidIfAbsent(String puid) {
            for (int i = 0; i < items.size(); i++) {
                UserLoadBean temp = items.get(i);
                if (temp != null && !TextUtils.isEmpty(temp.puid)
                        && TextUtils.equals(puid, temp.puid)) {
                    return;
                }
            }
            UserLoadBean user = new UserLoadBean();
            user.puid = puid;
            items.add(user);
        }

        /**
         * Skips null or empty ids. Each id is checked against the queue as it grows, so duplicates
         * inside collPuids are also added only once.
         */
        public final synchronized void addPuidsIfAbsent(Collection<String> collPuids) {
            if (collPuids == null || collPuids.isEmpty()) return;
            for (String puid : collPuids) {
                if (TextUtils.isEmpty(puid)) continue;
                boolean isExist = false;
                for (int i = 0; i < items.size(); i++) {
                    UserLoadBean temp = items.get(i);
                    if (temp != null && !TextUtils.isEmpty(temp.puid)
                            && TextUtils.equals(puid, temp.puid)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    UserLoadBean user = new UserLoadBean();
                    user.puid = puid;
                    items.add(user);
                }
            }
        }

        public final synchronized void addUidIfAbsent(String uid) {
            for (int i = 0; i < items.size(); i++) {
                UserLoadBean temp = items.get(i);
                if (temp != null && !TextUtils.isEmpty(temp.uid)
                        && TextUtils.equals(uid, temp.uid)) {
                    return;
                }
            }
            UserLoadBean user = new UserLoadBean();
            user.uid = uid;
            items.add(user);
        }

        public final synchronized void addUidsIfAbsent(Collection<String> collUserIds) {
            if (collUserIds == null || collUserIds.isEmpty()) return;
            for (String uid : collUserIds) {
                if (TextUtils.isEmpty(uid)) continue;
                boolean isExist = false;
                for (int i = 0; i < items.size(); i++) {
                    UserLoadBean temp = items.get(i);
                    if (temp != null && !TextUtils.isEmpty(temp.uid)
                            && TextUtils.equals(uid, temp.uid)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    UserLoadBean user = new UserLoadBean();
                    user.uid = uid;
                    items.add(user);
                }
            }
        }

        public final synchronized void removeBean(UserLoadBean userLoadBean) {
            items.remove(userLoadBean);
        }

        /**
         * Removes only the first bean whose uid equals the argument.
         */
        public final synchronized void removeByUid(String uid) {
            for (int i = 0; i < items.size(); i++) {
                UserLoadBean temp = items.get(i);
                if (TextUtils.equals(temp.uid, uid)) {
                    items.remove(i);
                    return;
                }
            }
        }

        public final synchronized void removeByPuid(String puid) {
            for (int i = 0; i < items.size(); i++) {
                UserLoadBean temp = items.get(i);
                if (TextUtils.equals(temp.puid, puid)) {
                    items.remove(i);
                    return;
                }
            }
        }

        //判断为空指针闪退
        public final synchronized void removePersonInfos(List<ContactPersonInfo> personInfoList) {
            if (personInfoList == null || personInfoList.isEmpty()) return;
            for (int i = 0; i < personInfoList.size(); i++) {
                removeByPerson(personInfoList.get(i));
            }
        }

        /**
         * Removes matching beans during the scan, using i-- so that the element shifting into slot
         * i is checked too. It stops after the second removal, for example one uid bean and one
         * puid bean for the same person.
         */
        public final synchronized void removeByPerson(ContactPersonInfo personInfo) {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                UserLoadBean temp = items.get(i);
                // Matches on uid or puid. Empty ids on the bean are skipped, so a puid-only bean
                // matches on the puid check alone.
                if ((!TextUtils.isEmpty(temp.uid) && TextUtils.equals(temp.uid, personInfo.getUid()))
                        || (!TextUtils.isEmpty(temp.puid) && TextUtils.equals(temp.puid, personInfo.getPuid()))) {
                    items.remove(i);
                    i--;
                    count++;
                    if (count == 2) {
                        return;
                    }
                }
            }
        }

        /**
         * loadType is the status to match and status is the one to set; a negative status leaves
         * the matched beans unchanged. Before matching, any bean whose lastUpdateTime is more than
         * CACHE_EXPIRE_MS old has its attempts reset to 0, so a bean tried at t=0 becomes eligible
         * again after t=60000.
         */
        public final synchronized List<UserLoadBean> takeByStatus(int loadType, int status) {
            List<UserLoadBean> list = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < items.size(); i++) {
                UserLoadBean temp = items.get(i);
                if (temp != null) {
                    if (currentTime - temp.lastUpdateTime > CACHE_EXPIRE_MS) {
                        temp.attempts = 0;
                    }
                    if (temp.status == loadType && temp.attempts < MAX_ATTEMPTS) {
                        list.add(temp);
                        if (status >= 0) {
                            temp.status = status;
                        }
                    }
                }
            }
            return list;
        }
    }

    /**
     * Declares a per-person notification and a final completion notification.
     */
    public interface UserInfoLoadCallback {
        void onPersonLoaded(ContactPersonInfo person);

        void onLoadFinished();
    }
}
