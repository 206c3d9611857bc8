/*
 * Feeds the home record page with two LiveData streams: a local list of pinned and recent records
 * with divider and button entries added, and a paged recommendation list fetched from the server.
 * Local loads attach a repository LiveData to recordListLiveData as a source and detach it after
 * its first emission. Recommendation loads do the same on recommendLiveData but skip loading
 * states. The records, cachedKeys and recommendRecords lists keep the last results for lookups
 * such as isCachedKey and isFirstTopRecord. The paging cursor lastValue lives in memory and is
 * written to preferences only by clearSecondRecord, and loadRecommend reads it back on requests
 * that are not load-more.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import records.RecordResourceLogs;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import app.group.topic.GroupManager2;
import app.net2.Resource2;
import app.resource2.ResourceRecordHolder;
import storage.PreferenceStore;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.recent.RecentResourceConverter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.mobile.study.home.mainpage2.recommend.RecommendRepository;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Home 记录页 ViewModel。
 * <p>
 * 该 ViewModel 负责聚合首页“常用”区域和“推荐”区域所需的数据，包括：
 * <ul>
 *     <li>本地最近记录与置顶记录读取</li>
 *     <li>推荐列表拉取、分页定位与缓存</li>
 *     <li>资源互动、转发参数构建与顶级页辅助判断</li>
 * </ul>
 */
public class MainPageRecordViewModel extends AndroidViewModel {
    /**
     * Preference file and key under which clearSecondRecord saves the recommendation cursor and
     * loadRecommend reads it back.
     */
    public static final String RECORD_PREFS_NAME = "cx_home_record";
    public static final String LAST_VALUE_KEY = "recommend_last_value";
    /**
     * Number of local records requested from RecentRecordRepository by both local load methods.
     */
    public static final int DEFAULT_LOAD_COUNT = 3;

    /**
     * 屏幕高度的两倍。
     */
    public final int pageHeight;


    /**
     * 通用区数据承载容器。
     */
    public final MediatorLiveData<List<ResourceLog>> recordListLiveData = new MediatorLiveData<>();

    /**
     * 推荐区分页数据承载容器。
     */
    public final MediatorLiveData<TData<List<ResourceLog>>> recommendLiveData = new MediatorLiveData<>();

    /**
     * 当前通用区记录缓存。
     * <p>
     * 该列表用于本地操作置顶、展示插入分隔项与查询当前记录是否已在列表中。
     */
    public final List<ResourceLog> records = new ArrayList<>();

    /**
     * 推荐区记录缓存。
     */
    public final List<ResourceLog> recommendRecords = new ArrayList<>();

    /**
     * 常用记录的唯一标识列表，格式为 cataid_key。
     */
    public final List<String> cachedKeys = new ArrayList<>();

    /**
     * Page number from the last successful recommendation response. isFirstPage compares it with
     * 1, and loadRecommend resets it to 0 on a first-page refresh.
     */
    public int lastPage;

    /**
     * Server paging cursor from the last successful response. It is sent as the lastValue query
     * parameter only when it is not null.
     */
    public String lastValue;

    /**
     * Second entry of the most recent recommendation page. It is null when that page had fewer
     * than two entries or after clearSecondRecord has used it.
     */
    public ResourceLog secondRecord;

    public MainPageRecordViewModel(@NonNull Application application) {
        super(application);
        // Computed once at construction from the current display and stored in a final field, so
        // later display changes do not affect it; e.g. a 2400-pixel-high screen gives 4800.
        pageHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getHeight() * 2;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * 获取“推荐”列表全部数据
     *
     * @return LiveData<TData < List < ResourceLog>>>
     */
    public LiveData<TData<List<ResourceLog>>> getRecommendLiveData() {
        return recommendLiveData;
    }

    /**
     * 加载“常用”列表
     */
    public void loadLocalRecords() {
        //从数据库查询“常用”列表
        LiveData<ResourceRecordHolder> localLiveData = RecentRecordRepository.getInstance().getRecentSummaryAsync(getApplication(), DEFAULT_LOAD_COUNT);
        // applyLocalRecords removes this source on its first emission, so each call delivers one
        // snapshot and calling again re-queries the database.
        recordListLiveData.addSource(localLiveData, resourceRecordHolder -> applyLocalRecords(localLiveData, resourceRecordHolder));
    }

    /**
     * Runs the same query as loadLocalRecords, but the result goes through buildRecordListWithTop
     * and the records and cachedKeys caches are left untouched.
     */
    public void loadLocalRecordsTop() {
        //从数据库查询"常用"列表
        LiveData<ResourceRecordHolder> localLiveData = RecentRecordRepository.getInstance().getRecentSummaryAsync(getApplication(), DEFAULT_LOAD_COUNT);
        //在列表顶部加入常用分割线
        recordListLiveData.addSource(localLiveData, data -> postLocalRecordsTop(localLiveData, data));
    }

    private void applyLocalRecords(LiveData<ResourceRecordHolder> localLiveData, ResourceRecordHolder resourceRecordHolder) {
        // Detaching first makes this a one-shot listener. The caches are then rebuilt from
        // scratch, and a null holder or null lists leave them empty.
        recordListLiveData.removeSource(localLiveData);
        records.clear();
        cachedKeys.clear();
        if (resourceRecordHolder != null) {
            if (resourceRecordHolder.getRecordList() != null) {
                records.addAll(resourceRecordHolder.getRecordList());
            }
            if (resourceRecordHolder.getCommonUseUniqueIdList() != null) {
                cachedKeys.addAll(resourceRecordHolder.getCommonUseUniqueIdList());
            }
        }
        // postValue can be called from any thread. The posted list is a decorated copy, so records
        // itself never holds divider or button entries.
        recordListLiveData.postValue(buildRecordList(records));
    }

    private void postLocalRecordsTop(LiveData<ResourceRecordHolder> localLiveData, ResourceRecordHolder data) {
        recordListLiveData.removeSource(localLiveData);
        // Only the display list is posted; records and cachedKeys keep their earlier contents.
        recordListLiveData.postValue(buildRecordListWithTop(data.getRecordList()));
    }

    /**
     * 在异步任务中校验推荐列表中的记录。
     *
     * @param resourceLogs 推荐列表中的资源记录
     * @return 列表是否发生变更
     */
    public static Boolean filterRecommendList(List<ResourceLog> resourceLogs) throws Throwable {
        // Runs on the background task started by observeRecommendCheck, and any exception it
        // throws propagates to that task.
        return RecommendRepository.updateJoinStateFromLogs(resourceLogs);
    }

    /**
     * 取出异步任务的布尔结果。
     *
     * @param data 异步任务返回的结果容器
     * @return 结果为 true 时返回 true，否则返回 false
     */
    public static Boolean extractBooleanResult(CallData data) {
        // A null CallData maps to false, so a task that produced no result reads as no change.
        return data != null && (Boolean) data.getData();
    }

    /**
     * 处理推荐请求结果。
     * <p>
     * 该方法消化分页游标、本地缓存增量追加以及第二条记录更新的逻辑。
     *
     * @param netLiveData  网络请求 LiveData
     * @param isLoadMore   是否为加载更多场景
     * @param isChange     是否为刷新（换一批）
     * @param recResource 网络请求结果
     */
    private void handleRecommendResult(LiveData<Resource2<TData<RecommendListData>>> netLiveData, boolean isLoadMore, boolean isChange, Resource2<TData<RecommendListData>> recResource) {
        // Loading emissions are ignored and the source stays attached, so only the first terminal
        // emission is handled.
        if (recResource.isLoading()) {
            return;
        }
        // Removed before processing so this handler runs once per loadRecommend call.
        recommendLiveData.removeSource(netLiveData);
        // On failure, or on a non-1 result, a TData with no result or data set is still
        // posted, so observers always get a terminal value.
        TData<List<ResourceLog>> dataModel = new TData<>();
        // Only a successful response whose result is 1 is treated as data; anything else falls
        // through to the empty dataModel.
        if (recResource.isSuccess()
                && recResource.data != null
                && recResource.data.getResult() == 1) {
            dataModel.setResult(1);
            RecommendListData listData = recResource.data.getData();
            if (listData != null) {
                // 保存服务器分页位置，供下一次请求复用。
                lastPage = listData.getLastPage();
                lastValue = listData.getLastValue();
                // 非加载更多或刷新时，重置推荐区缓存。
                if (isChange || !isLoadMore) {
                    // A refresh takes priority over load-more: when both flags are true the cache
                    // is still cleared, so only a plain load-more appends to the earlier pages.
                    recommendRecords.clear();
                }
                List<Resource> pageRecords = listData.getList();
                if (pageRecords != null) {
                    // Each Resource is wrapped in a new ResourceLog that carries its cataid and
                    // key.
                    List<ResourceLog> resourceLogs = toResourceLogs(pageRecords);
                    recommendRecords.addAll(resourceLogs);
                    // 记录本页第二条推荐，供 clearSecondRecord 保存分页游标。
                    updateSecondRecord(resourceLogs);
                    dataModel.setData(resourceLogs);
                }
                // Observers receive the whole accumulated recommendRecords list.
                dataModel.setData(recommendRecords);
            }
        }

        recommendLiveData.postValue(dataModel);
    }

    public final void updateSecondRecord(List<ResourceLog> resourceLogs) {
        // E.g. a page of [A, B, C] sets secondRecord to B; a page of [A] or an empty page clears
        // it.
        if (resourceLogs.size() >= 2) {
            secondRecord = resourceLogs.get(1);
        } else {
            secondRecord = null;
        }
    }

    /**
     * 对当前推荐数据做异步校验，返回列表是否发生变更
     */
    public LiveData<Boolean> observeRecommendCheck() {
        // Copied so the background task reads a fixed list even if recommendRecords is cleared or
        // appended to while it runs.
        final List<ResourceLog> hldRecommendRecords = new ArrayList<>(recommendRecords);
        // Each call starts a new serial task, and the returned LiveData emits the mapped Boolean
        // once the task's CallData arrives.
        return Transformations.map(
                AsyncTasks.executeSerial(() -> {
                    return filterRecommendList(hldRecommendRecords);
                }).execute(),
                MainPageRecordViewModel::extractBooleanResult
        );
    }

    /**
     * Like the other single-call methods below, this returns repository LiveData unchanged and
     * updates none of this ViewModel's caches, so records, cachedKeys and the posted lists stay as
     * they were until a reload.
     */
    public LiveData<Boolean> updateTopSign(ResourceLog resourceLog, final int top) {
        return RecentRecordRepository.getInstance().setTopSignAsync(getApplication(), resourceLog, top);
    }

    public LiveData<Resource2<String>> requestTopSignUpdate(ResourceLog resourceLog, final int top) {
        return RecordRepository.getInstance().updateTopSign(resourceLog, top);
    }

    public LiveData<Boolean> isCommonUse(ResourceLog resourceLog) {
        return RecentRecordRepository.getInstance().pinRecordAsync(getApplication(), resourceLog);
    }

    /**
     * 点赞或取消点赞
     *
     * @param circleId 资源cid
     * @param isLike   是否点赞 true：点赞 false：取消点赞
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseTopic(String circleId, boolean isLike) {
        // The like requests go through the RecommendRepository in the mainpage.viewmodel package,
        // not the one imported above.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendRepository praiseRepository = com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendRepository.getInstance();
        return isLike ? praiseRepository.submitNotePraise(circleId, puid) : praiseRepository.cancelNotePraise(circleId, puid);
    }

    /**
     * 点赞或者取消点赞
     *
     * @param cid   资源uuid
     * @param isTop 是否点赞
     */
    public LiveData<Resource2<Result>> praiseResource(String cid, boolean isTop) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid is sent as an empty string.
        if (CommonUtils2.isBlank(puid)) {
            puid = "";
        }
        return isTop ? GroupManager2.getInstance().cancelTop(cid, puid) : GroupManager2.getInstance().removeGroup(cid, puid);
    }

    /**
     * 按资源 key 请求记录，key 中的 "mooc_" 前缀会被去掉
     *
     * @param resourceKey 资源 key
     */
    public LiveData<Resource2<TData<String>>> fetchRecordByKey(String resourceKey) {
        if (CommonUtils2.isNotBlank(resourceKey)) {
            // String.replace removes every occurrence, not only a leading one; e.g. "mooc_123"
            // becomes "123". Blank keys are passed through untouched.
            resourceKey = resourceKey.replace("mooc_", "");
        }
        return RecordRepository.getInstance().fetchRecommendations(resourceKey, "1");
    }

    /**
     * 传入的记录为第二条推荐时，保存分页游标并清除该记录
     *
     * @param resourceLog 资源记录
     */
    public void clearSecondRecord(ResourceLog resourceLog) {
        // The check compares references, so only the exact ResourceLog instance stored by
        // updateSecondRecord matches; an equal-looking copy does nothing.
        if (secondRecord != null && resourceLog == secondRecord) {
            // 保存分页游标。
            if (CommonUtils2.isNotBlank(lastValue)) {
                // Because the cursor is saved here, the next loadRecommend that is not load-more
                // resumes from it. The one exception is a refresh while on the first page.
                PreferenceStore.open(getApplication(),
                        RECORD_PREFS_NAME).edit().putString(LAST_VALUE_KEY, lastValue).apply();
            }
            // Cleared so the cursor is saved at most once per page.
            secondRecord = null;
        }
    }

    public LiveData<Resource2<String>> removeRecord(ResourceLog resourceLog) {
        return RecordRepository.getInstance().updateResource(resourceLog);
    }

    public LiveData<Resource2<String>> fetchRecordText(ResourceLog resourceLog) {
        return RecordRepository.getInstance().queryRecord(resourceLog);
    }

    public LiveData<Boolean> checkRecordFlag(ResourceLog resourceLog) {
        return RecentRecordRepository.getInstance().deleteRecordAsync(getApplication(), resourceLog);
    }

    /**
     * @param resourceLog 资源记录
     * @return 存储层返回的操作结果
     */
    public LiveData<Integer> getRecordState(ResourceLog resourceLog) {
        return RecentRecordRepository.getInstance().addToTopAsync(getApplication(), resourceLog);
    }

    /**
     * 用当前缓存的常用记录重新生成展示列表。
     */
    public void refreshRecords() {
        List<ResourceLog> list = buildRecordList(records);
        // setValue must run on the main thread, unlike the postValue used in applyLocalRecords.
        recordListLiveData.setValue(list);
    }

    /**
     * Returns a decorated copy and leaves records unchanged. Entries with topSign 0 count as
     * recent. The recent divider goes before the last count entries, so the layout is correct only
     * when those entries form the tail.
     */
    public final List<ResourceLog> buildRecordList(List<ResourceLog> records) {
        if (records == null || records.isEmpty()) {
            return new ArrayList<>();
        }
        List<ResourceLog> list = new ArrayList<>(records);
        int count = 0;
        for (ResourceLog resourceLog : list) {
            if (resourceLog.getTopSign() == 0) {
                count++;
            }
        }
        int insertPoint = -1;
        if (count > 0) {
            insertPoint = list.size() - count;
            list.add(insertPoint, RecordResourceLogs.createRecentDividerLog());
            list.add(RecordResourceLogs.createMoreRecentButtonLog());
        }
        // Example: [T1, T2, R1], with R1 the only topSign-0 entry, gives count 1 and insertPoint
        // 2. The result is [T1, T2, more-common, recent-divider, R1, more-recent]. When every
        // entry has topSign 0, insertPoint is 0 and no more-common button is added. When none has,
        // insertPoint stays -1 and the button is appended at the end.
        if (insertPoint > 0) {
            list.add(insertPoint, RecordResourceLogs.createMoreCommonButtonLog());
        } else if (insertPoint == -1 && list.size() > 0) {
            list.add(RecordResourceLogs.createMoreCommonButtonLog());
        }
        // Added for every non-empty input; an empty input returned early with no dividers at all.
        list.add(RecordResourceLogs.createRecommendDividerLog());//推荐分割线
        if (isSingleTabOnly()) {
            list.add(0, RecordResourceLogs.createCommonDividerLog());//新增常用分割线
        }
        return list;
    }

    /**
     * Unlike buildRecordList, a null or empty input is returned as is, and the common divider is
     * prepended before the insert index is computed.
     */
    public final List<ResourceLog> buildRecordListWithTop(List<ResourceLog> records) {
        if (records == null || records.isEmpty()) {
            return records;
        }
        List<ResourceLog> list = new ArrayList<>(records);
        int count = 0;
        for (ResourceLog resourceLog : list) {
            if (resourceLog.getTopSign() == 0) {
                count++;
            }
        }
        list.add(0, RecordResourceLogs.createCommonDividerLog());//新增常用分割线
        int insertPoint = -1;
        if (count > 0) {
            // Because the common divider is already in place, insertPoint is at least 1 whenever
            // count is positive, so the more-common button is always inserted. E.g. [T1, R1]
            // becomes [common, T1, more-common, recent, R1, more-recent] before the group divider.
            insertPoint = list.size() - count;
            list.add(insertPoint, RecordResourceLogs.createRecentDividerLog());
            list.add(RecordResourceLogs.createMoreRecentButtonLog());
        }
        if (insertPoint > 0) {
            list.add(insertPoint, RecordResourceLogs.createMoreCommonButtonLog());
        } else if (insertPoint == -1 && list.size() > 0) {
            list.add(RecordResourceLogs.createMoreCommonButtonLog());
        }

        // Ends with a record-group divider instead of the recommend divider used by
        // buildRecordList.
        list.add(RecordResourceLogs.createRecordGroupDividerLog(true));
        return list;
    }

    public LiveData<List<ResourceLog>> getRecordListLiveData() {
        return recordListLiveData;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    /**
     * 判断 cataid_key 是否在常用记录标识列表中。
     */
    public boolean isCachedKey(String resourceId, String recordKey) {
        // E.g. resourceId "12" and recordKey "abc" look up "12_abc"; a null argument becomes the
        // text "null".
        final String key = resourceId + "_" + recordKey;
        // Within this class, cachedKeys is filled only by applyLocalRecords, so this reflects the
        // last loadLocalRecords result.
        return cachedKeys.contains(key);
    }

    /**
     * 判断置顶记录是否为常用区中的第一条置顶记录。
     */
    public boolean isFirstTopRecord(ResourceLog resourceLog) {
        // Only entries with topSign 1 can match. The first such entry in records is compared by
        // cataid and key rather than by reference, so a separate copy of the same record also
        // matches.
        if (resourceLog.getTopSign() != 1) {
            return false;
        }
        ResourceLog firstTop = null;
        for (ResourceLog log : records) {
            if (log.getTopSign() == 1) {
                firstTop = log;
                break;
            }
        }
        return firstTop != null
                && Objects.equals(firstTop.getCataid(), resourceLog.getCataid())
                && Objects.equals(firstTop.getKey(), resourceLog.getKey());
    }

    /**
     * 将附件转换为资源记录。
     *
     * @param attachment 附件
     * @param orgType    附件来源类型
     * @return 资源记录，转换失败时为空
     */
    @Nullable
    public ResourceLog toResourceLog(Attachment attachment, int orgType) {
        try {
            Resource resource;
            // Type 25 attachments use a converter chosen by orgType: 1 and 2 each select their own
            // converter. Any other orgType, like any other attachment type, uses fromAttachment.
            if (attachment.getAttachmentType() == 25) {
                if (orgType == 1) {
                    resource = RecentResourceConverter.weidushuResource(attachment.getAtt_web());
                } else if (orgType == 2) {
                    resource = RecentResourceConverter.zhishipinResource(attachment.getAtt_web());
                } else {
                    resource = RecentResourceConverter.fromAttachment(attachment);
                }
            } else {
                resource = RecentResourceConverter.fromAttachment(attachment);
            }
            if (resource != null) {
                return RecentManager.buildResourceLog(getApplication(), resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isFirstPage() {
        // lastPage is 0 before any successful load and after a first-page refresh, so this is
        // false in both cases.
        return lastPage == 1;
    }

    @NonNull
    public final List<ResourceLog> toResourceLogs(List<Resource> fromList) {
        List<ResourceLog> resources = new ArrayList<>();
        for (Resource resource : fromList) {
            ResourceLog resourceLog = new ResourceLog();
            resourceLog.setCataid(resource.getCataid());
            resourceLog.setKey(resource.getKey());
            resourceLog.setResource(resource);
            resources.add(resourceLog);
        }
        return resources;
    }

    /**
     * Builds forward data only for recommendation posts and notes; any other contents type yields
     * null. Both branches copy fields into a fresh model, wrap each image URL in an image object
     * and tag the result with source type 9.
     */
    public SourceData toSourceData(Resource resource) {
        // 这里是主页推荐列表里的贴子数据
        if (resource.getContents() instanceof RecommendTopic) {
            RecommendTopic rtopic = (RecommendTopic) resource.getContents();
            Topic topic = new Topic();
            topic.setGroup(rtopic.getGroup());
            topic.setBbsid(rtopic.getBbsid());
            topic.setUuid(rtopic.getUuid());
            topic.setTitle(rtopic.getTitle());
            topic.setContent(rtopic.getContent());
            topic.setAttachment(rtopic.getAttachment());
            topic.setCreate_puid(rtopic.getCreaterPuid());
            topic.setCreaterName(rtopic.getCreaterName());
            topic.setShareUrl(rtopic.getShareUrl());
            // The image list is set only when the recommendation carries one.
            if (rtopic.getImgs() != null) {
                List<TopicImage> imgs = new ArrayList<>();
                for (String imgUrl : rtopic.getImgs()) {
                    TopicImage img = new TopicImage();
                    img.setImgUrl(imgUrl);
                    imgs.add(img);
                }
                topic.setContent_imgs(imgs);
            }
            com.elnoren.mobile.attachment.Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            return sourceData;
        } else if (resource.getContents() instanceof RecommendNote) {
            // 这里是主页推荐列表里的笔记数据
            RecommendNote rnoteinfo = (RecommendNote) resource.getContents();
            NoteInfo noteInfo = new NoteInfo();
            noteInfo.setCid(rnoteinfo.getCid());
            noteInfo.setTitle(rnoteinfo.getTitle());
            noteInfo.setContent(rnoteinfo.getContent());
            if (rnoteinfo.getAttachment() != null) {
                // The attachment list is copied, so the NoteInfo does not share the
                // recommendation's list.
                noteInfo.setAttachment(new ArrayList<>(rnoteinfo.getAttachment()));
            }
            noteInfo.setCreaterId(rnoteinfo.getCreaterId());
            noteInfo.setCreaterPuid(rnoteinfo.getCreaterId());
            noteInfo.setCreaterName(rnoteinfo.getCreaterName());
            noteInfo.setIsRtf(rnoteinfo.getIsRtf());
            if (rnoteinfo.getImgs() != null) {
                ArrayList imgs = new ArrayList<>();
                for (String imgUrl : rnoteinfo.getImgs()) {
                    TopicImage img = new NoteImage();
                    img.setImgUrl(imgUrl);
                    imgs.add(img);
                }
                noteInfo.setImgs(imgs);
            }
            com.elnoren.mobile.attachment.Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(getApplication(), noteInfo);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            return sourceData;
        } else {
            return null;
        }
    }

    /**
     * isChange requests a fresh batch, isLoadMore appends to the current pages, and isFirst sets
     * the top flag sent to the server.
     */
    public void loadRecommend(boolean isChange, boolean isLoadMore, boolean isFirst) {
        //如果是刷新或者是加载首页时，请求数据，从SharedPreferences取lastValue
        if (!isLoadMore) {
            // 首页刷新时要丢弃旧的 lastValue；其他场景则恢复本地记录的分页游标。
            if (isChange && isFirstPage()) {
                lastValue = null;
                lastPage = 0;
            } else {
                // Reading from preferences replaces any in-memory cursor. The stored value exists
                // only if clearSecondRecord saved one; otherwise it is null and the request omits
                // lastValue.
                lastValue = PreferenceStore.open(getApplication(),
                        RECORD_PREFS_NAME).getString(LAST_VALUE_KEY, null);
            }
        }

        final String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("puid", puid);
        queryParams.put("pageSize", "20");
        queryParams.put("ignoreField", "extendParam");
        if (lastValue != null) {
            queryParams.put("lastValue", lastValue);
        }
        queryParams.put("tag", "1");
        queryParams.put("flush", isChange ? "1" : "0");
        queryParams.put("top", isFirst ? "1" : "0");
        LiveData<Resource2<TData<RecommendListData>>> netLiveData = RecommendRepository.getInstance().fetchRecommendList(queryParams);
        // The lambda captures this call's flags and source, so overlapping calls each deliver
        // their own result to recommendLiveData, in whatever order the requests finish.
        recommendLiveData.addSource(netLiveData, resourceResource -> handleRecommendResult(netLiveData, isLoadMore, isChange, resourceResource));
    }

    //判断可见 tab 是否只有记录页一个
    public final boolean isSingleTabOnly() {
        List<MainPageTab> visibleTabs = new ArrayList<>();
        // 1. 只有主页配置中显示的 tab 才参与判断；
        // 2. 微服务项不参与主页展示；
        // 3. 如果没有任何可见 tab，则根据邀请码情况补一个默认 tab。
        MainPageConfig config = MainPageConfigManager.getConfig();
        if (config != null && config.list != null) {
            for (MainPageTab tab : config.list) {
                if (tab != null
                        && tab.getDisplay() == 1
                        && !MainPageConfigManager.isMicroServiceTab(tab)) {
                    visibleTabs.add(tab);
                }
            }
        }
        if (visibleTabs.isEmpty()) {
            if (InviteCodeHelper.hasInviteCode()) {
                visibleTabs.add(MainPageConfigManager.createMainTab(1));
            } else {
                visibleTabs.add(MainPageConfigManager.createRecordTab(1));
            }
        }
        // Reads the config from MainPageConfigManager rather than any ViewModel copy, and unlike
        // MainPageViewModel.getVisibleTabs it does not reset tab flags. With an empty config, the
        // single fallback tab decides the result.
        return visibleTabs.size() == 1
                && MainPageConfigManager.isRecordTab(visibleTabs.get(0));
    }
}
