/*
 * Keeps a process-wide cache of follow-state items and fills it from a backend follow-status
 * request. Lookups by puid or uid read the cache. On a miss they return 0 and queue the id, and
 * FlushHandler flushes that queue one second after the last addition through queryPersonStates
 * into queryFollowStates. queryFollowStates skips ids already cached, examines at most 100 ids per
 * call and runs the request on a retry job. On success it appends the returned items to the cache
 * and hands the whole cache to the listener. Local follow changes update the matching cached items
 * and broadcast each one on EventBus.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import app.social.bean.AttentionItemHolder;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class AttentionManager extends BaseManager {

    /** 关注数量超过本值时做缓存清理 **/
    public final static int MAX_CACHE_SIZE = 2000;
    /** 单次批量查询的最大数量 **/
    public final static int MAX_BATCH_SIZE = 100;
    /** 全局唯一的关注缓存 **/
    public static List<AttactionItem> attentionItems = new ArrayList<AttactionItem>();
    
    /** 静态单例和线程池 **/
    public static Executor executor = ThreadPools.getExecutor();
    public static AttentionManager instance;

    /**
     * What code of the delayed flush message; FlushHandler calls flushPendingPersons only for this
     * value.
     */
    public final static int MSG_FLUSH = 1;
    /**
     * Ids queued by the follow-state lookups on a cache miss, kept free of duplicates by
     * isSamePerson and emptied by flushPendingPersons.
     */
    public List<ContactPersonInfo> pendingPersons = new ArrayList<ContactPersonInfo>();
    public TaskListener pendingListener;//延时查询回调
    public Handler handler;

    /**
     * Returns the shared list itself, so callers see later additions; after a trim replaces the
     * field, earlier references keep the old list.
     */
    public static List getAttentionItems() {
        return attentionItems;
    }

    public AttentionManager(Context mContext) {
        super(mContext);
        // Bound to the main looper, so the delayed flush and the query it starts are issued from
        // the main thread.
        handler = new FlushHandler(this,Looper.getMainLooper());
    }
    
    /**
     * Stores the application context rather than the caller's, and later calls ignore the argument
     * once the instance exists.
     */
    public static AttentionManager getInstance(Context mContext){
        if(instance==null){
            instance = new AttentionManager(mContext.getApplicationContext());
        }
        return instance;
    }
    
    public final synchronized void addAttentionItems(List<AttactionItem> items){
        // 如果缓存数据过多，则只保留最后1500条
        if(attentionItems.size() > MAX_CACHE_SIZE){
            // Trimming happens before the add: with 2100 cached items the sublist starts at 2100 -
            // 2000 + 500 = 600 and keeps items 600 to 2099, which is 1500. The new items are then
            // appended, so the list can exceed 2000 until the next call.
            attentionItems = new ArrayList<AttactionItem>(attentionItems.subList(attentionItems.size() - MAX_CACHE_SIZE + MAX_CACHE_SIZE / 4, attentionItems.size()));
        }
        attentionItems.addAll(items);
    }

    /** 
    * 将用户加入待查询列表，延时后批量请求后台查询关注状态
    * @param puid
    * @param uid
    */
    public final void addPendingPerson(String puid, String uid){
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(puid);
        person.setUid(uid);
        
        // An id already waiting is not queued twice and does not restart the delay.
        for (ContactPersonInfo pendingPerson : pendingPersons) {
            if(isSamePerson(person, pendingPerson)){
                return;
            }
        }
        pendingPersons.add(person);
        // Removing the pending message before posting a new one restarts the 1000 ms delay, so a
        // burst of lookups goes out as one batch one second after the last id is queued.
        handler.removeMessages(MSG_FLUSH);
        handler.sendEmptyMessageDelayed(MSG_FLUSH, 1000);
    }
    
    /**
     * Empties the shared list in place, so references obtained from getAttentionItems see it empty
     * too.
     */
    public void clearCache(){
        attentionItems.clear();
    }

    /** 
     *  判断两个联系人是否相同
     * @param uid
     * @param uid2
     * @return
     */
    public final boolean isSamePerson(ContactPersonInfo uid, ContactPersonInfo uid2) {
        
        // The first person's puid decides the key. When it is present, puids are compared;
        // otherwise uids are compared, even if the second person has a puid.
        if(!TextUtils.isEmpty(uid.getPuid())){
            return uid.getPuid().equals(uid2.getPuid());
        }else{
            return uid.getUid().equals(uid2.getUid());
        }
    }

    /** 
    * 根据puid查询用户的关注状态 
    * @param puid
    * @return
     */
    public int getFollowStateByPuid(String puid) {
        // An empty puid returns 0 without queueing a lookup.
        if(TextUtils.isEmpty(puid)){
            return 0;
        }
        for (int i = 0; i < attentionItems.size(); i++) {
            AttactionItem attItem = attentionItems.get(i);
            if(TextUtils.equals(puid, attItem.getPuid())){
                return attItem.getState();
            }
        }
        // On a cache miss, 0 is returned now and the puid is queued. The real state arrives later
        // through pendingListener after the flush.
        addPendingPerson(puid,null);
        return 0;
    }
    
    /** 
    * 根据uid查询用户的关注状态 
    * @param uid
    * @return
     */
    public int getFollowStateByUid(String uid) {
        if(TextUtils.isEmpty(uid)){
            return 0;
        }
        for (int i = 0; i < attentionItems.size(); i++) {
            AttactionItem attItem = attentionItems.get(i);
            if(TextUtils.equals(uid, attItem.getUid())){
                return attItem.getState();
            }
        }
        // Same miss handling as the puid lookup, queued by uid only.
        addPendingPerson(null,uid);
        return 0;
    }
    
    /**
     * Recomputes each item's state in place through updateUserAttactState and returns the same
     * list; null or empty input is returned unchanged.
     */
    public final List refreshItemStates(List<AttactionItem> temp){
        if(temp!=null && !temp.isEmpty()){
            for (AttactionItem item : temp) {
                item.updateUserAttactState();
            }
        }
        return temp;
    }

    /**
     * 查询关注状态。从关注缓存中剔除已经查询过的关注数据，对于puid和uid都为空的，不请求后台。
     * 
     */
    public void queryFollowStates(List<String> listPuid, List<String> listUid, final TaskListener listener) {
        if(listPuid==null && listUid==null){
            return;
        }
        // The listener is kept as pendingListener, so later delayed flushes report to whichever
        // listener was passed last.
        pendingListener = listener;
        // The search runs on a copy of the cache, and each match is removed from the copy. One
        // cached entry therefore covers only one requested id, and a repeated id in the input is
        // requested from the server again.
        List<AttactionItem> temp = new ArrayList<AttactionItem>(attentionItems);
        StringBuilder sbPuid = new StringBuilder();
        StringBuilder sbUid = new StringBuilder();
        int count = 0;//计数
        // 查询puid
        if(listPuid!=null){
            for (String puid : listPuid) {
                // count grows for cached and uncached ids alike and is shared by both loops. With
                // 80 puids and 50 uids, all 80 puids and only the first 20 uids are examined; the
                // rest are dropped.
                if(count>=MAX_BATCH_SIZE){
                    break;
                }
                //先在已查询缓存中查询
                boolean exist = false;
                for (int i = 0; i < temp.size(); i++) {
                    AttactionItem attItem = temp.get(i);
                    if(TextUtils.equals(puid, attItem.getPuid())){
                        exist = true;
                        temp.remove(i);
                        break;
                    }
                }
                if(!exist){
                    // Ids are joined with a trailing comma, for example "a,b," for two uncached
                    // puids.
                    sbPuid.append(puid).append(",");
                }
                count++; 
            }
        }
        // 查询uid
        if(listUid!=null){
            for (String uid : listUid) {
                if(count>=MAX_BATCH_SIZE){
                    break;
                }
                //先在已查询缓存中查询
                boolean exist = false;
                for (int i = 0; i < temp.size(); i++) {
                    AttactionItem attItem = temp.get(i);
                    if(TextUtils.equals(uid, attItem.getUid())){
                        exist = true;
                        temp.remove(i);
                        break;
                    }
                }
                if(!exist){
                    sbUid.append(uid).append(",");
                }
                count++;
            }
        }
        //如果通过前面的查重发现原列表所有数据在缓存中都存在，返回
        if(sbPuid.length()==0 && sbUid.length()==0){
            return;
        }
        // The request URL is built from the signed-in account's uid.
        String url = ApiUrls.getFollowStatusUrl(AccountManager.getInstance().getAccount().getUid());
        final Map<String, String> params = new HashMap<String,String>();
        if (sbPuid.length() > 0) {
            params.put("puids", sbPuid.toString());
        }
        if(sbUid.length()>0){
            params.put("uids", sbUid.toString());
        }

        JobFactory.createRetryJob().submit(new BackgroundWork<AttactionBase>() {
                    @Override
                    public AttactionBase doInBackground() {
                        // These defaults stand for a failed call: result 0 and empty data, which
                        // onComplete turns into a null listener callback.
                        AttactionBase base = new AttactionBase();
                        base.setResult(0);
                        base.setErrorMsg("访问网络出错！！");
                        base.setData(new ArrayList<AttactionItem>());
                        try {
                            // An empty URL returns the defaults without a network call.
                            if (url.isEmpty()) {
                                base.setErrorMsg("url为空");
                                return base;
                            }
                            String resultText = HttpHelper.getTextWithQuery(url, params);
                            if (!StringUtils3.isEmpty(resultText)) {
                                AttactionBase parsed = GsonHolder.gson().fromJson(resultText, AttactionBase.class);
                                // A non-null parse replaces the defaults entirely, including its
                                // own result code. Null data becomes an empty list, so onComplete
                                // can add it without a null check.
                                if (parsed != null) {
                                    List<AttactionItem> temp = parsed.getData();
                                    if(temp!=null && !temp.isEmpty()){
                                        parsed.setData(refreshItemStates(temp));
                                    }else{
                                        parsed.setData(new ArrayList<AttactionItem>());
                                    }
                                    base = parsed;
                                }
                            } else {
                                base.setErrorMsg("服务端返回结果为空!!");
                            }
                        } catch (Exception e) {
                            // An exception leaves base at the defaults, because the parsed value
                            // is assigned only as the last step of the try block.
                            e.printStackTrace();
                        }
                        return base;
                    }
                }).enqueue(new TaskCallback<AttactionBase>() {
                    @Override
                    public void onComplete(AttactionBase pData) {
                        // Only result 1 is cached and reported. Other results reach the listener
                        // as null, the same as onError.
                        if (pData.getResult() == 1) {//操作成功
                            // 缓存关注数据
                            List<AttactionItem> data = pData.getData();
                            // The listener then receives the whole shared cache through
                            // getAttentionItems, not only the items this request returned.
                            addAttentionItems(data);
                            if (listener != null) {
                                listener.onPostExecute(getAttentionItems());
                            }
                        } else if (listener != null) {
                            listener.onPostExecute(null);
                        }
                    }

                    @Override
                    public void onError(Throwable pThrowable) {
                        // A failed job is reported the same way as a result other than 1.
                        if (listener != null) {
                            listener.onPostExecute(null);
                        }
                    }
                });

    }

    public void onDetach() {
    }

    /**
     * Each member contributes its puid when present, otherwise its uid; members with neither are
     * left out.
     */
    public void queryGroupMemberStates(List<GroupMember> listPersonInfo, TaskListener listener) {
        if(listPersonInfo==null){return;}
        List<String> puids = new ArrayList<String>();
        List<String> uids = new ArrayList<String>();
        for (GroupMember _person : listPersonInfo) {
            if (!TextUtils.isEmpty(_person.getPuid())) {
                puids.add(_person.getPuid());
            }else if(!TextUtils.isEmpty(_person.getUid())){
                uids.add(_person.getUid());
            }
        }
        queryFollowStates(puids, uids, listener);
    }
    
    public void queryPersonStates(List<ContactPersonInfo> listPersonInfo, TaskListener listener) {
        if(listPersonInfo==null){return;}
        List<String> puids = new ArrayList<String>();
        List<String> uids = new ArrayList<String>();
        for (ContactPersonInfo _person : listPersonInfo) {
        	// Null entries are skipped; otherwise the same puid-before-uid choice as for group
        	// members applies.
        	if(_person==null){
                continue;
            }
            if (!TextUtils.isEmpty(_person.getPuid())) {
                puids.add(_person.getPuid());
            }else if(!TextUtils.isEmpty(_person.getUid())){
                uids.add(_person.getUid());
            }
        }
        queryFollowStates(puids, uids, listener);
    }
    
    public void queryRewardUserStates(List<RewardListUserBean> listPersonInfo, TaskListener listener) {
        if(listPersonInfo==null){return;}
        List<String> puids = new ArrayList<String>();
        List<String> uids = new ArrayList<String>();
        for (RewardListUserBean r : listPersonInfo) {
            if(!TextUtils.isEmpty(r.getPuid())){
                puids.add(r.getPuid());
            }else if(!TextUtils.isEmpty(r.getUid()+"")){
                uids.add(r.getUid()+"");
            }
        }
        queryFollowStates(puids, uids, listener);
    }

    public void flushPendingPersons(){
        // Snapshot, then clear, so ids queued while this batch is being sent start a new batch.
        List<ContactPersonInfo> temp = new ArrayList<ContactPersonInfo>(pendingPersons);
        if(temp.isEmpty()){
            return;
        }
        pendingPersons.clear();
        // Only the newest 100 are kept. With 130 queued, subList(30, 130) is sent and the oldest
        // 30 are dropped without a query.
        if(temp.size()>MAX_BATCH_SIZE){
            temp = temp.subList(temp.size()-MAX_BATCH_SIZE, temp.size());
        }
        //请求后台查询关注状态
        queryPersonStates(temp,pendingListener);
    }

    /**
     * Sets the followed-by-me flag, recomputes the item's state and posts it in an
     * AttentionItemHolder on the default EventBus, so subscribers can refresh.
     */
    public final void applyFollowChange(AttactionItem item, boolean isAdded) {
        item.setFollowedByMe(isAdded);
        item.updateUserAttactState();
        AttentionItemHolder holder = new AttentionItemHolder(item);
        EventBus.getDefault().post(holder);
    }
    /**
     * Same as applyFollowChange, but also records whether this user follows the current account.
     */
    public final void applyFollowChangeWithFollower(AttactionItem item, boolean isAdded,boolean isFollowed) {
        item.setFollowedByMe(isAdded);
        item.setMyFollower(isFollowed);
        item.updateUserAttactState();
        AttentionItemHolder holder = new AttentionItemHolder(item);
        EventBus.getDefault().post(holder);

    }

    /**
     * Puid is the key when present; uid is used only when puid is empty. Every cached item with
     * that key is changed and posted, so duplicates in the cache each raise an event, and no match
     * means no event.
     */
    public void updateFollowState(String uid, String puid, boolean isAdded) {
        if(!TextUtils.isEmpty(puid)){
            for (AttactionItem item : attentionItems) {
                if(TextUtils.equals(item.getPuid(), puid)){
                    applyFollowChange(item,isAdded);
                }
            }
        }else if(!TextUtils.isEmpty(uid)){
            for (AttactionItem item : attentionItems) {
                if(TextUtils.equals(item.getUid(), uid)){
                    applyFollowChange(item,isAdded);
                }
            }
        }
    }

    /**
     * Matches items the same way as updateFollowState, also setting the follower flag on each one.
     */
    public void updateFollowStateWithFollower(String uid, String puid, boolean isAdded, boolean isFollowed) {
        if(!TextUtils.isEmpty(puid)){
            for (AttactionItem item : attentionItems) {
                if(TextUtils.equals(item.getPuid(), puid)){
                    applyFollowChangeWithFollower(item,isAdded, isFollowed);
                }
            }
        }else if(!TextUtils.isEmpty(uid)){
            for (AttactionItem item : attentionItems) {
                if(TextUtils.equals(item.getUid(), uid)){
                    applyFollowChangeWithFollower(item,isAdded, isFollowed);
                }
            }
        }

    }
}
