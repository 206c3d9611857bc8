/*
 * Looks up contact person records by id for the signed-in account. It checks the local
 * ContactPersonDao first, then falls back to ContactDataUtil network queries, caching the results
 * in ContactPersonCache and writing them back to the DAO. Single lookups answer through a
 * PersonLoadListener or a LiveData. Bulk loads go through loadUsersFromWeb: ids are merged into
 * the shared pendingUsers list, eligible entries are marked loading and split into batches of up
 * to 1000, and each batch is posted to the main-thread handler as a PersonsLoadTask. A LoadHolder
 * shared by the batches of one call gathers their results until the last batch answers;
 * updateContactPersonInfo then saves them, drops the saved ids from pendingUsers and notifies the
 * TaskListener. Failure counts and times on each PendingUser keep an id from being requested again
 * within RETRY_INTERVAL_MS, and static comparators rank persons by how a search keyword matches
 * their name or full pinyin.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.StringUtils3;

import api.ContactDataUtil;
import app.contacts.ContactPersonDao;
import app.net2.Resource2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One instance is kept per account puid, and the pending list and handler belong to that instance,
 * so switching accounts through getInstance starts with an empty pendingUsers.
 */
public class UserLoadManager extends BaseManager {
    public static final String TAG = "UserLoadManager";
    /**
     * Shared instance returned by getInstance; clearInstance sets it back to null.
     */
    public static UserLoadManager sInstance;
    /**
     * Account puid this instance was created for; getInstance replaces the instance when the
     * current account's puid no longer equals it.
     */
    public String puid;
    
    //用户信息本地没有，需要从平台加载
    public static UserLoadManager getInstance(Context context) {
        // The current account is read on every call, so a newly signed-in account gets a fresh
        // manager; TextUtils.equals treats two null puids as equal.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if(sInstance == null || !TextUtils.equals(sInstance.puid,puid)) {
            // The application context is stored so the shared instance does not keep an Activity
            // context.
            sInstance = new UserLoadManager(context.getApplicationContext(),puid);
        }
        return sInstance;
    }

    /**
     * Public, so callers can also build instances that getInstance does not track.
     */
    public UserLoadManager(Context context,String puid) {
        super(context);
        this.puid = puid;
    }

    /**
     * With a limit of 1, a single recorded failure makes takePendingUsersToLoad skip the user
     * until the retry interval has passed.
     */
    public static final int MAX_LOAD_FAILURES = 1;   //失败次数上限
    /**
     * Window after loadFailTime during which the failure count is kept; once more than 60000 ms
     * have passed, the count is reset to 0.
     */
    public static final int RETRY_INTERVAL_MS = 60000; //失败间隔时间，1分钟
    /**
     * Ids waiting to be fetched from the server, deduplicated by uid. takePendingUsersToLoad holds
     * the list's own lock while adding and selecting, and entries are removed only once the DAO
     * reports them saved.
     */
    public List<PendingUser> pendingUsers = Collections.synchronizedList(new ArrayList<>());  //待加载数据
    /**
     * Load state of one pending id. loading is set when the id is handed to a batch and cleared
     * when that batch answers, and the fail fields are updated at the same moment.
     */
    public class PendingUser{
        public String uid;     //用户id
        public boolean loading;    //正在加载中
        /**
         * Milliseconds from System.currentTimeMillis. It is 0 until the first answer, and 0
         * already counts as older than the retry interval.
         */
        public long loadFailTime;  //加载失败时间
        public int loadFailTimes;  //加载失败次数

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public long getLoadFailTime() {
            return loadFailTime;
        }

        public void setLoadFailTime(long loadFailTime) {
            this.loadFailTime = loadFailTime;
        }

        public int getLoadFailTimes() {
            return loadFailTimes;
        }

        public void setLoadFailTimes(int loadFailTimes) {
            this.loadFailTimes = loadFailTimes;
        }
    }

    //根据uid加载用户信息
    public interface PersonLoadListener {
        /**
         * loadPersonByPuid may call onNotFound before onFound for the same request, so
         * implementations should accept both.
         */
        void onFound(ContactPersonInfo person);
        void onNotFound();
    }

    /**
     * Handler on the main looper; the network calls in loadPersonByPuid and PersonsLoadTask are
     * started through it instead of on the job callback that finished the database step.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Looks the id up as a puid in the DAO; only called from the batch job in loadPersonByPuid.
     */
    private ContactPersonInfo findPersonFromDb(String uid) {
        ContactPersonDao personDao = ContactPersonDao.getInstance(context);
        return personDao.getPersonByPuid(uid);
    }

    /**
     * Same puid lookup as findPersonFromDb, used by loadPersonLiveData.
     */
    private ContactPersonInfo findPersonFromDbForLive(String uid) {
        ContactPersonDao personDao = ContactPersonDao.getInstance(context);
        return personDao.getPersonByPuid(uid);
    }

    /**
     * 加载用户信息LiveData
     * @param uid
     */
    public LiveData<ContactPersonInfo> loadPersonLiveData(String uid) {
        // Returned immediately; values arrive later through postValue, which may be called from
        // any thread.
        MediatorLiveData<ContactPersonInfo> mediatorLiveData = new MediatorLiveData<>();

        // An empty uid yields a LiveData that never receives a value.
        if (TextUtils.isEmpty(uid)) {
            return mediatorLiveData;
        }

        //1.数据库
        JobFactory.createBatchJob()
                .submit(() -> findPersonFromDbForLive(uid))
                .enqueue(new TaskCallback<ContactPersonInfo>() {
                    @Override
                    public void onComplete(ContactPersonInfo person) {
                        //数据库找到
                        if(person != null) {
                            // A database hit is posted directly and no network request is made.
                            mediatorLiveData.postValue(person);
                            return;
                        }

                        //3.接口搜索
                        LiveData<Resource2<TDataListNew<ContactPersonInfo>>> liveData = ContactDataUtil.fetchPostPersons(AccountManager.getInstance().getAccount().getPuid(),"", uid);
                        // On a database miss, the server is queried with the current account's
                        // puid and the uid. Its LiveData stays a source only until one non-loading
                        // response arrives.
                        mediatorLiveData.addSource(liveData,
                                new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
                                    @Override
                                    public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> response) {
                                        // Loading states are ignored, so the source stays attached
                                        // until a final response arrives.
                                        if(response.isLoading()) {
                                        } else {
                                            // Removing the source before handling the response
                                            // means later emissions from the same request are not
                                            // observed.
                                            mediatorLiveData.removeSource(liveData);
                                            // A non-success final response posts nothing, and
                                            // neither does onError below, so observers keep
                                            // whatever value they had.
                                            if(response.isSuccess()) {
                                                TDataListNew<ContactPersonInfo> resultList = response.data;
                                                if(resultList == null) {
                                                    // A successful response without a payload posts
                                                    // null.
                                                    mediatorLiveData.postValue(null);
                                                } else if(resultList.getResult() == 1 && resultList.getData() != null && resultList.getData().size() > 0) {
                                                    // Only the first entry of the result list is used.
                                                    ContactPersonInfo personInfo = resultList.getData().get(0);
                                                    if (personInfo != null) {
                                                        // The found person is cached and published first,
                                                        // then marked with cata 8 and saved through the DAO,
                                                        // so the next lookup finds it in the database.
                                                        ContactPersonCache.getInstance().put(personInfo);
                                                        mediatorLiveData.postValue(personInfo);
                                                        personInfo.setCata(8);
                                                        ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(context);
                                                        contactPersonDao.saveOrUpdatePerson(personInfo);
                                                    } else {
                                                        mediatorLiveData.postValue(personInfo);
                                                    }
                                                } else {
                                                    // A result code other than 1, or an empty list,
                                                    // posts null as not found.
                                                    mediatorLiveData.postValue(null);
                                                }
                                            }
                                        }
                                    }
                                });
                    }

                    // Errors from the database job are dropped, and the LiveData receives no value
                    // in that case.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
        return mediatorLiveData;
    }

    /**
     * 加载用户信息
     * @param listener
     */
    public void loadPersonByUid(String event, String uid,final PersonLoadListener listener) {
        // Nothing happens, not even a listener call, for an empty uid or a null listener.
        if(TextUtils.isEmpty(uid) || listener == null) {
            return;
        }

        //1.数据库
        ContactPersonDao personDao = ContactPersonDao.getInstance(context);
        // This lookup is by uid, unlike loadPersonByPuid, and it runs synchronously on the calling
        // thread.
        ContactPersonInfo person = personDao.getPersonByUid(uid);
        //数据库找到
        if(person != null) {
            // A database hit answers at once without touching pendingUsers or the network.
            listener.onFound(person);
            return;
        }

        //2.接口搜索
        List<String> uids = new ArrayList<>();
        // The single id goes through the bulk path, so it shares pendingUsers, batching and the
        // retry window with other loads.
        uids.add(uid);

        // The listener answers only when loadUsersFromWeb calls back, after the batches of that
        // call have answered and the save job completes. If this id is already loading or inside
        // its retry window, it is not requested, and onNotFound follows.
        loadUsersFromWeb(event,uids, new TaskListener() {
            @Override
            public void onPostExecute(Object obj) {
                // obj is the persons list handed to updateContactPersonInfo, or null when nothing
                // was selected or returned.
                List<ContactPersonInfo> contactPersonInfoList = (List<ContactPersonInfo>) obj;
                if (contactPersonInfoList != null) {
                    String myUid = AccountManager.getInstance().getAccount().getUid();
                    // Ids of the form myUid + "/..." are sent to the server as myUid alone, so the
                    // answer is matched against myUid. For example, with myUid 42 the uid 42/7 is
                    // matched against 42, while uid 7 is matched against 7.
                    String expectedUid = uid.startsWith(myUid + "/") ? myUid : uid;
                    // The returned list can hold other ids loaded in the same batches, so the loop
                    // takes the first entry whose uid matches.
                    for (ContactPersonInfo p : contactPersonInfoList) {
                        if (p != null && TextUtils.equals(expectedUid, p.getUid())) {
                            listener.onFound(p);
                            return;
                        }
                    }
                }
                // Reached when the result is null or has no matching entry.
                listener.onNotFound();
            }
        });

    }


    /**
     * 加载用户信息
     * @param listener
     */
    public void loadPersonByPuid(String personPuid,final PersonLoadListener listener) {
        // Nothing happens for an empty puid or a null listener.
        if(TextUtils.isEmpty(personPuid) || listener == null) {
            return;
        }
        LogFacade.createWriter().logger().i(TAG,"loadPersonByPuid = " + personPuid);
        //1.数据库
        JobFactory.createBatchJob()
                .submit(() -> findPersonFromDb(personPuid))
                .enqueue(new TaskCallback<ContactPersonInfo>() {
                    @Override
                    public void onComplete(ContactPersonInfo person) {
                        //数据库找到
                        if(person != null) {
                            // A hit in the database ends the lookup without a network request.
                            listener.onFound(person);
                            return;
                        } else {
                            // onNotFound is reported before the network query starts, so the
                            // listener can later receive onFound for the same call when the server
                            // returns the person.
                            listener.onNotFound();
                            //3.接口搜索
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The query uses the current account's puid and the target
                                    // puid. Only successful responses are handled; any other
                                    // status, loading included, produces no further callback.
                                    ContactDataUtil.loadPostPersons(AccountManager.getInstance().getAccount().getPuid(),"", personPuid,
                                            new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
                                                @Override
                                                public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> response) {
                                                    if(response.isSuccess()) {
                                                        TDataListNew<ContactPersonInfo> resultList = response.data;
                                                        // A successful response can still call onNotFound
                                                        // again: here for a missing payload, and below for a
                                                        // result code other than 1, an empty list or a null
                                                        // first entry.
                                                        if (resultList == null) {
                                                            listener.onNotFound();
                                                        } else if(resultList.getResult() == 1
                                                                && resultList.getData() != null
                                                                && resultList.getData().size() > 0) {
                                                            ContactPersonInfo personInfo =resultList.getData().get(0);
                                                            if (personInfo != null) {
                                                                // As in loadPersonLiveData, the first result is
                                                                // cached and reported before it is tagged cata 8 and
                                                                // saved to the database.
                                                                ContactPersonCache.getInstance().put(personInfo);
                                                                listener.onFound(personInfo);
                                                                personInfo.setCata(8);
                                                                ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(context);
                                                                contactPersonDao.saveOrUpdatePerson(personInfo);
                                                            } else {
                                                                listener.onNotFound();
                                                            }
                                                        } else {
                                                            listener.onNotFound();
                                                        }
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    }

                    // Database errors are dropped, and the listener gets no callback.
                    @Override
                    public void onError(Throwable e) {

                    }
                });


    }

    //loading的任务太多了，每个loadHolder记录加载状态，因为加载任务是分批进行的
    public class LoadHolder {
        /**
         * Raised by loadUsersFromWebBatch as each batch is posted; all batches of one
         * loadUsersFromWeb call share this holder.
         */
        public int requestCount = 0;   //请求次数
        /**
         * Raised by PersonsLoadCallback for each final answer; when it reaches requestCount, the
         * merged persons are saved.
         */
        public int finishedCount = 0;  //请求完成数量
        /**
         * Collects the persons from every batch whose response had result code 1.
         */
        public List<ContactPersonInfo> persons = new ArrayList<>();    //最后附加在一起的persons
    }

    /**
     * 从服务器加载用户信息
     * @param event
     * @param uids
     * @param listener
     */
    public void loadUsersFromWeb(String event, Collection<String> uids, TaskListener listener) {
        LogFacade.createWriter().logger().i(TAG,"loadUsersFromWeb 2 agrs...");

        // A null or empty id collection calls back with null right away.
        if (uids == null || uids.isEmpty()) {
            if(listener != null) {
                listener.onPostExecute(null);
            }
            return;
        }

        // The selection covers every eligible entry in pendingUsers, not just the ids passed in.
        // Ids left from earlier calls whose retry window has passed are requested again here.
        List<PendingUser> listNeedLoad = takePendingUsersToLoad(uids);
        // When every id is already loading or failed within the retry window, the listener gets
        // null and no request is made.
        if (listNeedLoad == null || listNeedLoad.isEmpty()) {
            if(listener != null) {
                listener.onPostExecute(null);
            }
            return;
        }

        // One holder is shared by all batches of this call, so the listener fires once, after the
        // last batch answers.
        LoadHolder loadHolder = new LoadHolder();

        List<PendingUser> listBatch = new ArrayList<>();

        for (PendingUser i : listNeedLoad) {
            listBatch.add(i);
            // Batches hold at most 1000 ids; for example, 2500 selected users give batches of
            // 1000, 1000 and 500 and a requestCount of 3.
            if (listBatch.size() == 1000) {
                loadUsersFromWebBatch(event,listBatch, listener, loadHolder);
                // A new list is started because the posted task keeps the previous one and marks
                // its users after the response.
                listBatch = new ArrayList<>();
            }
        }

        // The remainder below 1000 is sent as the final batch.
        if(!listBatch.isEmpty()) {
            loadUsersFromWebBatch(event,listBatch, listener, loadHolder);
        }
    }

    /**
     * 添加待加载的用户id
     * @param collUserIds
     */
    public final void addPendingUserIds(Collection<String> collUserIds) {

        // Null or empty input is ignored.
        if (collUserIds == null || collUserIds.isEmpty()) {
            return;
        }

        // The label lets the inner scan jump to the next input id as soon as a pending entry with
        // the same uid is found.
        outside:
        for (String uid : collUserIds) {
            // Empty ids are never queued.
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            //容错uid
            for (int i=0; i<pendingUsers.size();i++) {
                PendingUser su = pendingUsers.get(i);
                if (su == null || TextUtils.isEmpty(su.getUid())) {
                    continue;
                }
                // Duplicates are skipped both against existing entries and within the input, since
                // an id added earlier in this loop is already in pendingUsers.
                if (TextUtils.equals(uid,su.getUid())) {
                    continue outside;
                }
            }

            //没有就加入
            PendingUser user = new PendingUser();
            user.setUid(uid);
            // New entries start with loading false and no failures, so they can be selected at
            // once.
            pendingUsers.add(user);
        }
    }

    /**
     * 获取待加载的用户
     * @param collUserIds
     * @return
     */
    public final List<PendingUser> takePendingUsersToLoad(Collection<String> collUserIds) {

        // Returns null, not an empty list, for null or empty input; loadUsersFromWeb treats both
        // results the same way.
        if (collUserIds == null || collUserIds.isEmpty()) {
            return null;
        }

        // Synchronizing on the synchronized list uses the same lock as its own methods. Adding,
        // selecting and setting loading therefore happen as one step, and two concurrent callers
        // cannot take the same user.
        synchronized (pendingUsers) {
            addPendingUserIds(collUserIds);
            List<PendingUser> listToLoad = new ArrayList<>();

            long now = System.currentTimeMillis();
            for (int i=0; i<pendingUsers.size();i++) {
                PendingUser user = pendingUsers.get(i);
                if (user == null) {
                    continue;
                }
                //一分钟之前的时间，加载次数清空
                if (now - user.getLoadFailTime() > RETRY_INTERVAL_MS) {
                    // Example: an entry that answered at time t is skipped at t+30 s, because its
                    // count of 1 is kept and 1 is not below MAX_LOAD_FAILURES; at t+61 s the count
                    // is reset and the entry is selected again.
                    user.setLoadFailTimes(0);
                }

                // An entry is selected only when it is not already in a batch and is below
                // MAX_LOAD_FAILURES. Setting loading here stops later calls from selecting it
                // until its batch answers.
                if (!user.isLoading() && user.getLoadFailTimes() < MAX_LOAD_FAILURES) {
                    listToLoad.add(user);
                    user.setLoading(true);
                }
            }

            return listToLoad;
        }
    }

    /**
     * Runnable posted to the main handler for one batch. It carries the shared LoadHolder, the
     * caller's listener and the batch's PendingUser list, so the callback can finish the
     * bookkeeping.
     */
    private class PersonsLoadTask implements Runnable {
        final UserLoadManager userLoadManager;
        final String event;
        final String uids;
        final LoadHolder loadHolder;
        final TaskListener listener;
        /**
         * The PendingUser list of this batch; the callback casts it back to List<PendingUser>.
         */
        final List listNeedLoad;

        public PersonsLoadTask(final UserLoadManager userLoadManager, final String event, final String uids, final LoadHolder loadHolder, final TaskListener listener, final List listNeedLoad) {
            this.userLoadManager = userLoadManager;
            this.event = event;
            this.uids = uids;
            this.loadHolder = loadHolder;
            this.listener = listener;
            this.listNeedLoad = listNeedLoad;
        }

        @Override
        public void run() {
            // Sends the event and the comma-joined ids; the answer comes back through
            // PersonsLoadCallback.
            ContactDataUtil.loadPostPersons(event,uids,"",new PersonsLoadCallback(this));
        }

        /**
         * Receives the batch response; the first final, non-loading answer counts as this batch
         * finishing.
         */
        private class PersonsLoadCallback implements Observer<Resource2<TDataListNew<ContactPersonInfo>>>{
            private final PersonsLoadTask task;

            public PersonsLoadCallback(final PersonsLoadTask task){
                this.task = task;
            }
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> response) {
                // Loading states are ignored; any other status, success or not, completes the
                // batch.
                if(response.isLoading()){
                }else {
                    LogFacade.createWriter().logger().i(TAG,"getPersonsByPostNew.. onChanged = " + response.status);
                    addAndComplete(response);
                }
            }

            private void addAndComplete(Resource2<TDataListNew<ContactPersonInfo>> response){
                // Counted even when the response carries no data, so a failed batch still lets the
                // shared holder reach requestCount.
                task.loadHolder.finishedCount++;
                TDataListNew<ContactPersonInfo> resultList = response.data;
                if(resultList != null) {
                    // Only result code 1 contributes persons; other codes are logged with the
                    // server's message.
                    if(resultList.getResult() == 1) {
                        List<ContactPersonInfo> personInfos = resultList.getData();
                        if(personInfos != null && !personInfos.isEmpty()) {
                            task.loadHolder.persons.addAll(personInfos);
                        }
                    } else {
                        LogFacade.createWriter().logger().e(TAG,"getPersonsByPostNew error = " + resultList.getErrorMsg());
                    }
                }

                //所有批次都已返回后统一入库
                if(task.loadHolder.finishedCount == task.loadHolder.requestCount) {
                    // Only the batch that answers last saves the merged list with cata 8 and
                    // passes it on to the caller's listener; earlier batches just add their
                    // persons.
                    task.userLoadManager.updateContactPersonInfo(8, task.loadHolder.persons, task.listener);
                }

                // Every user in the batch is released from loading and gets a failure recorded,
                // whatever the outcome. Users that the save later reports as stored are removed
                // from pendingUsers, so only those still pending keep the count and wait out
                // RETRY_INTERVAL_MS.
                for (PendingUser u : (List<PendingUser>) task.listNeedLoad) {
                    u.setLoading(false);
                    u.setLoadFailTimes(u.getLoadFailTimes() + 1);
                    u.setLoadFailTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * The count is raised here before the task is posted, so requestCount covers every batch of
     * the call before any of them is counted as finished.
     */
    public void loadUsersFromWebBatch(String event,List<PendingUser> listNeedLoad, TaskListener listener, LoadHolder loadHolder) {

        LogFacade.createWriter().logger().i(TAG,"loadUsersFromWeb...");

        loadHolder.requestCount++;

        StringBuilder sb = new StringBuilder();

        // The current user's uid decides which ids are collapsed before sending.
        String uid = AccountManager.getInstance().getAccount().getUid();
        //过滤掉空数据正常id
        if(listNeedLoad != null && listNeedLoad.size()>0 ){
            for (PendingUser u : listNeedLoad) {
                // Null entries and empty ids are left out of the request string but stay in the
                // batch list, so they are still marked after the answer.
                if (u == null || TextUtils.isEmpty(u.getUid())) {
                    continue;
                } else {
                    //以当前用户uid加“/”开头的id只传当前用户uid
                    if (u.getUid().startsWith(uid + "/")){
                        sb.append(uid).append(",");
                    }else {
                        sb.append(u.getUid()).append(",");
                    }
                }
            }
        }

        // Ids are joined with a trailing comma. For example, the batch [7, 42/3, 9] with current
        // uid 42 gives "7,42,9,".
        String uids = sb.toString();
        // The request is started from the main looper instead of the caller's thread.
        mainHandler.post(new PersonsLoadTask(this, event, uids, loadHolder, listener,listNeedLoad));
    }

    public void loadUsersFromWebDefault(Collection<String> uids, TaskListener listener) {
        // Same as loadUsersFromWeb with the event "cxdefault".
        loadUsersFromWeb("cxdefault", uids, listener);
    }

    /**
     * 对个人信息排序
     * @param persons
     * @param keyword
     */
    public void sortPersons(List<ContactPersonInfo> persons,String keyword)  {
        // Sorts the list in place. An exception is logged, and the list is left in whatever order
        // was reached before the failure.
        try {
            // Sets a process-wide system property that asks for the legacy merge sort; it stays
            // set after this method returns.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // The first pass orders by full pinyin. Collections.sort is stable, so the second pass
            // keeps that order among persons the keyword comparison ranks equal.
            Collections.sort(persons, (p1,p2) -> compareByFullPinyin(p1,p2));
            Collections.sort(persons, (p1,p2) -> compareByKeyword(keyword,p1,p2));
        } catch (Exception e) {
            LogFacade.createWriter().logger().e(TAG, "sortPerson error = ", e);
        }
    }


    /**
     * Saves the persons with the given cata and then hands the same list to the listener; a null
     * or empty list calls back with null without saving.
     */
    public final void updateContactPersonInfo(int cata,final List<ContactPersonInfo> persons, final TaskListener listener) {
        if (persons == null || persons.isEmpty()) {
            if(listener != null) {
                listener.onPostExecute(null);
            }
            return;
        }

        LogFacade.createWriter().logger().i(TAG,
                "updateContactPersonInfo list.size = " + persons.size());

        //拉下来之后，以缓存数据数据更新到数据库
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // Runs inside a retry job; the DAO reports the saved rows through the callback
                // below.
                ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(context);
                contactPersonDao.saveAllWithCallback(cata,persons, new TaskCallback<List<ContactPersonInfo>>() {
                    @Override
                    public void onComplete(List<ContactPersonInfo> insertSuccessData) {

                        // Without a saved list, nothing is removed from pendingUsers or cached.
                        if (insertSuccessData == null || pendingUsers == null) {
                            return;
                        }

                        LogFacade.createWriter().logger().i(TAG,"insertAll onComplete = " + pendingUsers.size()
                                + ",insertSuccessDa s713=" + insertSuccessData.size());


                        for (ContactPersonInfo insertSuccess : insertSuccessData) {
                            // Each saved person is tagged cata 8, whatever the cata argument,
                            // before it goes into the cache.
                            insertSuccess.setCata(8);
                            for (int i=0; i<pendingUsers.size();i++) {
                                PendingUser su = pendingUsers.get(i);
                                if (su == null) {
                                    continue;
                                }
                                if (TextUtils.equals(insertSuccess.getUid(),su.getUid())) {
                                    // The loop breaks right after removing at index i, so the
                                    // shift of later elements never skips an entry. At most one
                                    // matching pending entry is removed, and the id can then be
                                    // queued again later.
                                    pendingUsers.remove(i);
                                    LogFacade.createWriter().logger().i(TAG,"remove = " + insertSuccess.getUid());
                                    break;
                                }
                            }

                            //重新加入缓存
                            //TODO:这里有点疑问，为什么不一次性加到缓存中
                            ContactPersonCache.getInstance().put(insertSuccess);
                        }

                        LogFacade.createWriter().logger().i(TAG,"insertAll onComplete end = " + pendingUsers.size());
                    }

                    // A failed save leaves the ids in pendingUsers with their recorded failure.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
                return null;
            }
        }).enqueue(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                if(listener != null) {
                    // The listener receives the full list passed in, not only the persons the DAO
                    // reported as saved; if the job reports an error, the listener is not called.
                    listener.onPostExecute(persons);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }


    /**
     * Null names and pinyin are first turned into non-null strings. When the keyword rank is a
     * tie, plain full-pinyin order decides.
     */
    public static int compareByKeyword(String keyword,ContactPersonInfo p1,ContactPersonInfo p2) {
        String name1 = StringUtils3.nonNull(p1.getName());
        String name2 = StringUtils3.nonNull(p2.getName());
        String pinyin1 = StringUtils3.nonNull(p1.getFullpinyin());
        String pinyin2 = StringUtils3.nonNull(p2.getFullpinyin());

        int result = compareMatchRank(keyword,name1,name2,pinyin1,pinyin2);
        if(result == 0) {
            //兜底
            return pinyin1.compareTo(pinyin2);
        }
        return result;
    }

    /**
     * A negative result puts the first person first. The tiers are tried in order: keyword in the
     * raw names, keyword without spaces in names without spaces, then keyword without spaces in
     * pinyin without spaces. Within a tier, a person matching on only one side wins outright. An
     * empty keyword, or no difference found in any tier, gives 0.
     */
    public static int compareMatchRank(String keyword,String name1,String name2,String pinyin1,String pinyin2){
        if(!TextUtils.isEmpty(keyword)) {
            if(name1.contains(keyword)
                    && name2.contains(keyword)) {
                // Both names contain the keyword. For example, keyword "an" with "ann" and "jan"
                // gives index 0 against 1, so "ann" comes first.
                int index1 = name1.indexOf(keyword);
                int index2 = name2.indexOf(keyword);
                //都包含 谁开头即匹配
                if(index1 == 0 && index2 != 0) { //1开头即匹配
                    //将1排在前面
                    return -1;
                } else if(index1 != 0 && index2 == 0) { //2开头即匹配
                    //将2排在前面
                    return 1;
                }else {
                    //从第一个字符开始比较，谁相等谁排在前面
                    if (TextUtils.equals(keyword, name1) && !TextUtils.equals(keyword, name2))
                        return -1;
                    // When both names start with the keyword, or neither does, an exact match wins
                    // ("an" beats "ann"). Otherwise the index difference decides, and two names
                    // that both start with the keyword give 0.
                    if (!TextUtils.equals(keyword, name1) && TextUtils.equals(keyword, name2))
                        return 1;

                    //极端情况两个名名字都匹配;再根据首次匹配的下标进行排序，谁小谁排在前
                    return name1.indexOf(keyword) - name2.indexOf(keyword);
                }
            } else if (name1.contains(keyword)
                    && !name2.contains(keyword)) { // 1包含  //2不包含
                //将1排在前面
                return -1;
            }else if (!name1.contains(keyword)
                    && name2.contains(keyword)) { // 1不包含  //2包含
                //将2排在前面
                return 1;
            } else {
                // The raw keyword is kept for the equality checks against the unstripped names,
                // because the keyword variable is reassigned to its space-free form.
                String rawKeyword = keyword;
                keyword = keyword.replace(" ", "");
                // Names are compared without spaces here; for example, keyword "ab" matches the
                // name "a b" even though it failed the raw check.
                if (name1.replace(" ", "").contains(keyword)
                        && name2.replace(" ", "").contains(keyword)) { //去除姓名空格的keyword的匹配 如“修改名字”（属性名）
                    int index1 = name1.replace(" ", "").indexOf(keyword);
                    int index2 = name2.replace(" ", "").indexOf(keyword);
                    //都包含 谁开头即匹配
                    if(index1 == 0 && index2 != 0) { //1开头即匹配
                        //将1排在前面
                        return -1;
                    } else if(index1 != 0 && index2 == 0) { //2开头即匹配
                        //将2排在前面
                        return 1;
                    }else {
                        //谁相等谁排在前面
                        if (TextUtils.equals(rawKeyword, name1) && !TextUtils.equals(rawKeyword, name2))
                            return -1;
                        // Equality here compares the raw keyword with the raw names, while the
                        // index comparison below uses the stripped forms.
                        if (!TextUtils.equals(rawKeyword, name1) && TextUtils.equals(rawKeyword, name2))
                            return 1;
                        //极端情况两个名名字都匹配;再根据首次匹配的下标进行排序，谁小谁排在前
                        return name1.replace(" ", "").indexOf(keyword) - name2.replace(" ", "").indexOf(keyword);
                    }
                }else if (name1.replace(" ", "").contains(keyword)
                        && !name2.replace(" ", "").contains(keyword)) { // 1包含  //2不包含
                    //将1排在前面
                    return -1;
                }else if (!name1.replace(" ", "").contains(keyword)
                        && name2.replace(" ", "").contains(keyword)) { // 1不包含  //2包含
                    //将2排在前面
                    return 1;
                }else {
                    // Last tier: the pinyin with spaces removed, checked against the stripped
                    // keyword.
                    if (pinyin1.replace(" ", "").contains(keyword)
                            && pinyin2.replace(" ", "").contains(keyword)) { // 1包含  //2包含
                        //同时匹配谁的开头，谁排在前面
                        int index1 = pinyin1.replace(" ", "").indexOf(keyword);
                        int index2 = pinyin2.replace(" ", "").indexOf(keyword);
                        //都包含 谁开头即匹配
                        if(index1 == 0 && index2 != 0) { //1开头即匹配
                            //将1排在前面
                            return -1;
                        } else if(index1 != 0 && index2 == 0) { //2开头即匹配
                            //将2排在前面
                            return 1;
                        }else {
                            // True when the match runs to the end of the stripped pinyin. For
                            // example, "zhang san" stripped to "zhangsan" with keyword "san" gives
                            // index 5, and 5 + 3 = 8 equals the length.
                            boolean isEqual1 = pinyin1.replace(" ", "").length() <= index1 + keyword.length();//1匹配的字符正好是尾部
                            boolean isEqual2 = pinyin2.replace(" ", "").length() <= index2 + keyword.length();//2匹配的字符正好是尾部
                            if (isEqual1 && !isEqual2) { //1正好在尾部匹配，而2没有在尾部匹配
                                //将1排在前面
                                return -1;
                            }else if (!isEqual1 && isEqual2) { //1没有在尾部匹配，而2正好在尾部匹配
                                //将2排在前面
                                return 1;
                            }else {
                                //谁优先匹配就排在前面
                                String[] pinyin1Array = pinyin1.split(" ");
                                String[] pinyin2Array = pinyin2.split(" ");
                                String result1 = "";
                                String result2 = "";
                                // Finds the first space-separated syllable that contains the
                                // keyword. If the keyword only matches across a space, no syllable
                                // contains it; the index then stays 0 and result1 ends as the last
                                // syllable.
                                int firstMatchIndex1 = 0;
                                for (int i = 0; i < pinyin1Array.length; i++) {
                                    result1 = pinyin1Array[i];
                                    if(!TextUtils.isEmpty(result1) && result1.contains(keyword)){
                                        firstMatchIndex1 =i;
                                        break;
                                    }
                                }
                                int firstMatchIndex2 = 0;
                                for (int i = 0; i < pinyin2Array.length; i++) {
                                    result2 = pinyin2Array[i];
                                    if(!TextUtils.isEmpty(result2) && result2.contains(keyword)){
                                        firstMatchIndex2 =i;
                                        break;
                                    }
                                }

                                //再根据首次匹配的下标进行排序，小的优先
                                if (firstMatchIndex1 < firstMatchIndex2) {
                                    // The earlier matching syllable wins; for keyword "san", "li
                                    // san feng" (syllable 1) comes before "li feng san xi"
                                    // (syllable 2).
                                    return -1;
                                }else if (firstMatchIndex1 > firstMatchIndex2) {
                                    return 1;
                                }else { //同一次匹配，完全相等的排在前面
                                    // With the same syllable index and different syllables, the
                                    // one equal to the keyword wins; otherwise the method falls
                                    // through to 0.
                                    if (firstMatchIndex1 == firstMatchIndex2 && !TextUtils.equals(result1,result2)) { //一次匹配
                                        if (TextUtils.equals(result1, keyword) && !TextUtils.equals(result2,keyword))
                                            return -1;
                                        if (!TextUtils.equals(result1, keyword) && TextUtils.equals(result2,keyword))
                                            return 1;
                                    }
                                }
                            }
                        }
                    }else if (pinyin1.replace(" ", "").contains(keyword)
                            && !pinyin2.replace(" ", "").contains(keyword)) {
                        // Only the first pinyin contains the keyword.
                        return -1;
                    }else if (!pinyin1.replace(" ", "").contains(keyword)
                            && pinyin2.replace(" ", "").contains(keyword)) {
                        return 1;
                    }
                }
            }
        }

        // Ties, empty keywords and persons matching nowhere all end here; compareByKeyword then
        // falls back to pinyin order.
        return 0;
    }


    /**
     * Plain String.compareTo on full pinyin, with nulls passed through nonNull first, so the order
     * follows UTF-16 code unit values.
     */
    public static int compareByFullPinyin(ContactPersonInfo p1,ContactPersonInfo p2){
        return StringUtils3.nonNull(p1.getFullpinyin()).compareTo(StringUtils3.nonNull(p2.getFullpinyin()));
    }

    /**
     * The next getInstance call builds a new instance with an empty pendingUsers list.
     */
    public static void clearInstance(){
        sInstance = null;
    }
}
