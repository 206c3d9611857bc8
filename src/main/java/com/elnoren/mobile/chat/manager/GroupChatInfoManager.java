/*
 * Looks up group chat info by chat id in three places: an in-memory map of cache entries, a local
 * DAO, and the server. getGroupChatInfo returns what it finds locally, or otherwise starts an
 * asynchronous fetch and returns null. fetchGroupChatsIntoCache drops entries that already have
 * info, are in flight, or have reached MAX_RETRY. It marks the rest as fetching, puts them in the
 * map, and calls requestGroupChats. When the map was empty before the call, the request asks for
 * every group instead of the listed ids. Server results are matched back onto the requested
 * entries, saved to the DAO, and announced with UpdateGroupChatEvent. Requested entries left
 * unmatched get their retry count raised.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import app.chat.limit.GroupChatInfoDao;
import app.chat.event.UpdateGroupChatEvent;
import app.sso.HttpHelper;
import app.json.JsonUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class GroupChatInfoManager extends BaseManager {
    /**
     * Created on the first getInstance call from the application context and reused afterwards.
     */
    public static GroupChatInfoManager instance;
    /**
     * An entry whose retry count reaches 3 is no longer requested by fetchGroupChatsIntoCache.
     */
    public static final int MAX_RETRY = 3;
    public static Executor EXECUTOR = ThreadPools.getExecutor();

    public GroupChatInfoDao groupChatService;

    public static GroupChatInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatInfoManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Cache entries keyed by chat id. An entry with null info may still be waiting for a fetch.
     */
    public Map<String, GroupChatCacheEntry> cacheMap = new HashMap<>();

    public GroupChatInfoManager(Context context) {
        super(context);
        groupChatService = GroupChatInfoDao.getInstance(context);
    }

    /**
     * Clears the chat from both the DAO and the memory map.
     */
    public void removeGroupChat(String chatId) {
        groupChatService.delete(chatId);
        cacheMap.remove(chatId);
    }
    public GroupChatInfo getGroupChatInfo(String chatId) {
        // An entry created here on a miss is not stored. fetchGroupChatsIntoCache adds it to the
        // map only if it is actually requested.
        GroupChatCacheEntry cacheBean = cacheMap.get(chatId);
        if (cacheBean == null) {
            cacheBean = new GroupChatCacheEntry();
            cacheBean.setChatId(chatId);
        }
        //如果缓存的bean中没有信息，先从数据库查询一次
        if (cacheBean.getInfo() == null) {
            // A DAO hit is returned without being put into the cache entry, so later calls for
            // this id query the DAO again.
            GroupChatInfo groupChatInfo = groupChatService.getById(chatId);
            if (groupChatInfo != null) {
                return groupChatInfo;
            }
        }

        if (cacheBean.getInfo() != null) {
            return cacheBean.getInfo();
        }
        //都没有，那么从服务端请求
        List<GroupChatCacheEntry> bean = new ArrayList<>();
        bean.add(cacheBean);
        // The server result arrives later. Callers get null now and can react to
        // UpdateGroupChatEvent.
        fetchGroupChatsIntoCache(bean);
        return null;
    }

    public final void fetchGroupChatsIntoCache(final List<GroupChatCacheEntry> listCacheBean) {
        if (listCacheBean == null || listCacheBean.isEmpty()) {
            return;
        }
        //正在获取其中一个变量之前，先判断这个cache队列是否为空
        boolean isCacheEmpty = cacheMap.isEmpty();
        // The loop walks backwards so that remove(i) does not shift entries not yet visited. The
        // emptiness check above runs before any put, so the first fetch into an empty map asks for
        // all groups.
        for (int i = listCacheBean.size() - 1; i >= 0; i--) {
            //首先去除已经获取到bean和正在请求中的bean
            GroupChatCacheEntry bean = listCacheBean.get(i);
            // Skipped entries are removed from the list, so only new, idle entries under the retry
            // cap are requested and later counted.
            if (bean.getInfo() != null || bean.isFetching() || bean.getRetryCount() >= MAX_RETRY) {
                //直接移除这个对象
                listCacheBean.remove(i);
                continue;
            }
            //正在进行获取操作
            bean.setFetching(true);
            //把这个实体放进缓存
            cacheMap.put(bean.getChatId(), bean);

        }

        // When fetchAll is true, the request proceeds even if every entry was filtered out.
        requestGroupChats(listCacheBean, isCacheEmpty);

    }

    /**
     * Existing map entries are reused, so their fetching flag and retry count carry over into the
     * filter.
     */
    public void fetchGroupChatsByIds(List<String> listChatId) {
        if (listChatId == null || listChatId.isEmpty()) {
            return;
        }
        List<GroupChatCacheEntry> listCacheBean = new ArrayList<>();
        for (String chatId : listChatId) {
            GroupChatCacheEntry bean = cacheMap.get(chatId);
            if (bean == null) {
                bean = new GroupChatCacheEntry();
                bean.setChatId(chatId);
            }
            listCacheBean.add(bean);
        }
        fetchGroupChatsIntoCache(listCacheBean);
    }

    /**
     * Calls the server directly, bypassing the filter, the fetching flag and the retry cap.
     */
    public final void refreshGroupChats(List<GroupChatCacheEntry> listCacheBean) {
        //刷新服务端圈子
        requestGroupChats(listCacheBean, false);
    }

    public final void requestGroupChats(final List<GroupChatCacheEntry> listCacheBean, final boolean fetchAll) {
        // An empty list is ignored unless every group is being requested.
        if ((listCacheBean == null || listCacheBean.isEmpty()) && !fetchAll) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        final String url;
        if (fetchAll) {
            url = ApiUrls.getCirclesGroupChatUrl(context);
        } else {
            StringBuilder listIds = new StringBuilder();
            for (GroupChatCacheEntry bean : listCacheBean) {
                // Ids are joined with a trailing comma, e.g. "a,b," for chats a and b.
                listIds.append(bean.getChatId()).append(",");
            }
            url = ApiUrls.getCirclesByGroupChatUrl(context);
            params.put("groupChatIds", listIds.toString());
        }

        JobFactory.createRetryJob().submit(new BackgroundWork<TDataList<GroupChatInfo>>() {

            @Override
            public TDataList<GroupChatInfo> doInBackground() {
                try {
                    // A request for all groups goes to a different URL and carries no parameters.
                    String strJson = fetchAll ? HttpHelper.getText(url) : HttpHelper.getTextWithQuery(url, params);
                    return JsonUtils.fromJsonType(strJson, new com.google.gson.reflect.TypeToken<TDataList<GroupChatInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    // Any exception yields null, which skips the success branch below.
                    e.printStackTrace();
                }
                return null;
            }
        }, EXECUTOR).enqueue(new TaskCallback<TDataList<GroupChatInfo>>() {
            @Override
            public void onComplete(TDataList<GroupChatInfo> tDataList) {
                // Only a response whose result is 1 is applied.
                if (tDataList != null && tDataList.getResult() == 1) {
                    List<GroupChatInfo> list = tDataList.getData().getList();
                    // The count is taken before matched items are removed, so the event fires
                    // whenever the server returned any item.
                    int size = list.size();
                    // 把获取到的信息匹配到cacheBean中
                    for (int i = list.size() - 1; i >= 0; i--) {
                        GroupChatInfo info = list.get(i);
                        String groupChatId = info.getGroupChatId();
                        if (TextUtils.isEmpty(groupChatId)) {
                            //群聊id不存在
                            continue;
                        }
                        // A matched entry gets its info, is saved, is cleared of fetching, and is
                        // removed from listCacheBean so it is not counted as a retry. The break is
                        // needed because listCacheBean was just changed.
                        for (int j = 0; j < listCacheBean.size(); j++) {
                            GroupChatCacheEntry bean = listCacheBean.get(j);
                            if (groupChatId.equals(bean.getChatId())) {
                                bean.setInfo(info);
                                //把成员信息写进数据库
                                groupChatService.save(info);
                                //正在请求完毕
                                bean.setFetching(false);
                                //把cache中已经有了的bean删除
                                listCacheBean.remove(j);
                                //把groupList中已经存在了的info删除
                                list.remove(i);
                                break;
                            }
                        }
                    }

                    //剩下的是缓存中原来没有的信息，放进缓存中
                    for (GroupChatInfo info : list) {
                        // Items nobody asked for, such as every group in a fetch-all reply, get
                        // new entries in the map and are saved.
                        GroupChatCacheEntry bean = new GroupChatCacheEntry();
                        bean.setChatId(info.getGroupChatId());
                        bean.setInfo(info);
                        cacheMap.put(bean.getChatId(), bean);
                        //把成员信息写进数据库
                        groupChatService.save(info);
                    }
                    if (size > 0) {
                        EventBus.getDefault().post(new UpdateGroupChatEvent());
                    }
                }
                //其中一个beanId执行完成
                for (GroupChatCacheEntry bean : listCacheBean) {
                    // Every requested entry still here, whether unmatched or left from a failed
                    // response, counts one more try and becomes eligible again until MAX_RETRY.
                    bean.incrementRetryCount();
                    bean.setFetching(false);
                }

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

    }

    /**
     * Per-chat cache state: the fetched info, whether a request is in flight, and how many rounds
     * ended without a match.
     */
    public class GroupChatCacheEntry {
        private String chatId;
        private GroupChatInfo info;
        private boolean fetching;
        private int retryCount;

        public GroupChatCacheEntry() {
        }

        public String getChatId() {
            return chatId;
        }

        public String setChatId(String chatId) {
            this.chatId = chatId;
            return chatId;
        }

        public GroupChatInfo getInfo() {
            return info;
        }

        public GroupChatInfo setInfo(GroupChatInfo info) {
            this.info = info;
            return info;
        }

        public boolean isFetching() {
            return fetching;
        }

        public boolean setFetching(boolean fetching) {
            this.fetching = fetching;
            return fetching;
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Post-increment, so the value returned is the count before this call.
         */
        public int incrementRetryCount() {
            return retryCount++;
        }
    }

    public void updateGroupChatInfo(String groupId, String name, String type) {
        LogFacade.createWriter().log("updateGroupChatInfo...");
        // The record is found by circle id. When the DAO has no record, nothing is updated, not
        // even the memory cache.
        GroupChatInfo groupChatInfo = groupChatService.getByCircleId(groupId);
        if (groupChatInfo != null) {
            groupChatInfo.setCircleName(name);
            groupChatInfo.setLcGroupChatType(type);

            GroupChatCacheEntry cacheEntry = cacheMap.get(groupChatInfo.getGroupChatId());
            if (cacheEntry != null) {
                // The cache entry is pointed at the edited object, so memory and database hold the
                // same name and type.
                cacheEntry.setInfo(groupChatInfo);
            }
            groupChatService.save(groupChatInfo);
        }
    }


}
