/*
 * Builds signed HTTP requests for the home recommendation feed, channel lists, resource info and
 * note praise, and adjusts feed responses against local data before they reach the UI. Most fetch
 * methods format a parameter string, append a salt constant, hash it with HashUtil, and send that
 * hash with the same parameters to a HomeApi endpoint that returns LiveData. A fetched
 * RecommendResponse can then go through processResponseAsync. On an IO thread it marks columns the
 * user already has, marks praised notes from the local praise table, drops resources in
 * non-visible categories, and posts the result. savePraiseItem and removeRecommend write that
 * praise table, so they decide what later marking sees.
 */
package com.elnoren.mobile.study.home.mainpage.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.api3.HomeApi;
import app.content.GsonHolder;
import app.error.ErrorMessages;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.resource.db.ResourceDao;
import app.util4.CommonUtils2;
import app.util4.HashUtil;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCatalog;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.bean.TagInfo;
import com.elnoren.mobile.study.home.mainpage.db.HomeDatabase;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * Holds no instance fields, so the single shared instance can serve every caller and thread
 * without coordination beyond getInstance.
 */
public class RecommendRepository {

    /**
     * Sent as the source parameter, and also written literally as source=XXT in several format
     * strings below, so both must stay equal for signatures to match.
     */
    public static final String SOURCE = "XXT";
    /**
     * Appended to most signing strings before hashing; only fetchResourceInfo and
     * fetchBatchResourceInfo use KEY_SUFFIX instead.
     */
    public static final String SIGN_SUFFIX = "YOUR_SIGN_SALT";

    /**
     * The %d slots take ints and the %s slots take strings, which is why callers pass the
     * timestamp as timestamp + "" rather than as a long.
     */
    public static final String CHANNEL_QUERY_FORMAT = "channel=%d&index=%d&page=%d&refresh=%d&source=XXT&timestamp=%s&uid=%s";
    public static final String TIMESTAMP_UID_FORMAT = "timestamp=%s&uid=%s";
    public static final String ID_TYPE_UID_FORMAT = "id=%s&type=%d&uid=%s";
    public static final String KEY_SUFFIX = "YOUR_KEY_SALT";
    public static final String SOURCE_TIMESTAMP_UID_FORMAT = "source=XXT&timestamp=%s&uid=%s";
    /**
     * Keys are in alphabetical order, like the other signing formats, so the hashed text follows
     * one fixed key order.
     */
    public static final String CHANNEL_PAGE_FORMAT = "channelId=%d&page=%d&size=%d&sort=%s&source=XXT&timestamp=%s&uid=%s";
    /**
     * Unlike the other feed formats, this one carries no timestamp slot, so fetchRecommendPage
     * signs without a time value.
     */
    public static final String PAGE_SIZE_FORMAT = "page=%d&size=%d&source=XXT&uid=%s";

    /**
     * Page size used in both the signature and the request of fetchChannelPage; the two must carry
     * the same number.
     */
    public static final int SMALL_PAGE_SIZE = 10;
    public static final int LARGE_PAGE_SIZE = 15;

    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully constructed
     * object.
     */
    public static volatile RecommendRepository INSTANCE = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static RecommendRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (RecommendRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecommendRepository();
                }
            }
        }
        return INSTANCE;
    }

    public LiveData<Resource2<RecommendResponse>> fetchRecommendRefresh(String uid, int page, int refresh, int index, int channel) {
        long timestamp = System.currentTimeMillis();
        // The keys in the signed string are in alphabetical order and must match the query the
        // server rebuilds. With channel=3, index=0, page=1, refresh=1, timestamp 1000 and uid "u1"
        // the string is "channel=3&index=0&page=1&refresh=1&source=XXT&timestamp=1000&uid=u1".
        String sign = String.format(CHANNEL_QUERY_FORMAT, channel, index, page, refresh, timestamp + "", uid);
        // The signature is the hash of the query plus the salt; the timestamp in the string is the
        // same value sent as a parameter.
        String signEnc = HashUtil.hash(sign + SIGN_SUFFIX);
        // A Retrofit instance and API proxy are built on every call, and nothing here caches them.
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .getHomeRecommend(uid, page, refresh, SOURCE, timestamp, index, channel, signEnc);
    }

    public LiveData<Resource2<RecommendResponse>> fetchChannelPage(String uid, int page, int channel, String sort) {
        long timestamp = System.currentTimeMillis();
        // With channel=5, page=2, sort "hot", timestamp 1000 and uid "u1", the text is
        // "channelId=5&page=2&size=10&sort=hot&source=XXT&timestamp=1000&uid=u1" before
        // SIGN_SUFFIX is appended.
        String sign = String.format(CHANNEL_PAGE_FORMAT, channel, page, SMALL_PAGE_SIZE, sort, timestamp + "", uid);
        String signEnc = HashUtil.hash(sign + SIGN_SUFFIX);
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .getChannelResources(uid, page, SMALL_PAGE_SIZE, channel, sort, SOURCE, timestamp, signEnc);
    }

    public LiveData<Resource2<RecommendResponse>> fetchRecommendPage(int page, String uid) {
        // With page 3 and uid "u1", the text is "page=3&size=15&source=XXT&uid=u1", so the same
        // page for the same user always yields the same signature.
        String sign = String.format(PAGE_SIZE_FORMAT, page, LARGE_PAGE_SIZE, uid);
        String signEnc = HashUtil.hash(sign + SIGN_SUFFIX);
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .getRecommendHistory(page, LARGE_PAGE_SIZE, SOURCE, uid, signEnc);
    }

    public LiveData<Resource2<String>> fetchResourceInfo(String uid, String resourceId, int channel) {
        // Plain concatenation with no separators: resourceId "r9", channel 3 and uid "u1" give
        // "r93u1" before KEY_SUFFIX is added.
        String sign = resourceId + channel + uid;
        String signEnc = HashUtil.hash(sign + KEY_SUFFIX);
        return RetrofitProvider.createRetrofit("https://info-service.example/")
                .create(HomeApi.class)
                .getRecommendByRid(uid, resourceId, channel, signEnc);
    }

    public LiveData<Resource2<String>> fetchBatchResourceInfo(String uid, String resourceIds, int channel) {
        // resourceIds is hashed exactly as given, so the server must receive the identical joined
        // string.
        String sign = resourceIds + channel + uid;
        String signEnc = HashUtil.hash(sign + KEY_SUFFIX);
        return RetrofitProvider.createRetrofit("https://info-service.example/")
                .create(HomeApi.class)
                .getRecommendsByRids(uid, resourceIds, channel, signEnc);
    }

    /**
     * Returns the LiveData at once; the value arrives later through postValue, which may be called
     * from the IO thread used here.
     */
    public LiveData<Resource2<RecommendResponse>> processResponseAsync(final Resource2<RecommendResponse> resource2) {
        final MutableLiveData<Resource2<RecommendResponse>> liveData = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<Resource2<RecommendResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<RecommendResponse>> emitter) throws Exception {
                processResponse(resource2, emitter);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Resource2<RecommendResponse>>() {
            @Override
            public void accept(Resource2<RecommendResponse> responseResource) throws Exception {
                liveData.postValue(responseResource);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On any error the same response object is posted, so observers still get data.
                // Marking that finished before the failure stays applied, because processResponse
                // edits that object in place.
                liveData.postValue(resource2);
            }
        });
        return liveData;
    }

    /**
     * The do/while(false) lets each failed guard break out to the single onNext, so the input is
     * emitted exactly once whether it was annotated or left unchanged.
     */
    private void processResponse(Resource2<RecommendResponse> resource2, ObservableEmitter<Resource2<RecommendResponse>> e) throws Exception {
        do {
            // A failed request, a missing body or a false status flag leaves the response
            // untouched.
            if (resource2 == null || !resource2.isSuccess() || resource2.data == null || !resource2.data.isStatus()) {
                break;
            }
            List<RecommendData> recommendDataList = resource2.data.getData();
            if (recommendDataList == null || recommendDataList.size() <= 0) {
                break;
            }
            // The praise rows are read once for the current account's puid and reused for every
            // note in the list, rather than queried per item.
            String uid = AccountManager.getInstance().getAccount().getPuid();
            /*
             * 判断笔记是否点赞
             */
            List<PraiseItem> praiseItemList = HomeDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPraiseDao().getByPuid(uid);
            for (RecommendData recommendData : recommendDataList) {
                // Column items are dispatched by column type. Only RESOURCE items whose resource
                // type is NOTE get praise marking, and other types pass through unmarked.
                if ("CLOUMN".equals(recommendData.getDataType())) {
                    if ("SPECIAL_REC".equals(recommendData.getColumnType())) {
                        markResourceColumns(recommendData.getData());
                    } else if ("GROUP_REC".equals(recommendData.getColumnType())) {
                        markGroupColumns(recommendData.getData());
                    }
                } else if ("RESOURCE".equals(recommendData.getDataType()) && "NOTE".equals(recommendData.getResourceType())) {
                    markPraised(praiseItemList, recommendData);
                }
            }
            // Filtering runs after marking, so removed resource items were already processed but
            // are not emitted.
            filterBlockedResources(recommendDataList);
        } while (false);
        e.onNext(resource2);
    }

    /**
     * Marks a group column as owned when its embedded group JSON has the same bbsid as a group
     * stored locally.
     */
    public final void markGroupColumns(List<ColumnData> columnDataList) {
        try {
            if (columnDataList == null || columnDataList.isEmpty()) {
                return;
            }
            GroupManager groupManager = GroupManager.getInstance(AppLifecycleManager.getInstance().getApplication());
            List<Group> localGroupList = groupManager.getAllGroups();
            for (ColumnData columnData : columnDataList) {
                Resource resource = columnData.getResource();
                // Columns without a resource or with blank content cannot be parsed into a group
                // and stay unmarked.
                if (resource == null || CommonUtils2.isBlank(resource.getContent())) {
                    continue;
                }
                // The resource content is parsed as a Group JSON object; a parse failure throws
                // out of the loop to the catch, leaving later columns unmarked.
                Group group = GsonHolder.gson().fromJson(resource.getContent(), new TypeToken<Group>(){}.getType());
                for (Group localGroup : localGroupList) {
                    // Each parsed group is compared against every local group until the first
                    // bbsid match.
                    if (group != null && localGroup.getBbsid().equals(group.getBbsid())) {
                        columnData.setStatus(ColumnData.STATUS_YES);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed, so callers never see an exception from this method.
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes. The first attaches a TagInfo copied from each resource's cataid and
     * key, and the second marks columns whose pair is found among locally stored resources.
     */
    public final void markResourceColumns(List<ColumnData> columnDataList) {
        if (columnDataList == null) {
            return;
        }
        try {
            List<Resource> resourceList = new ArrayList<>();
            for (ColumnData columnData : columnDataList) {
                Resource resource = columnData.getResource();
                if (resource != null) {
                    resourceList.add(resource);
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.setCataid(resource.getCataid());
                    tagInfo.setKey(resource.getKey());
                    columnData.setTagInfo(tagInfo);
                }
            }
            // When no column has a resource, the database query is skipped.
            if (resourceList.isEmpty()) {
                return;
            }
            String uid = AccountManager.getInstance().getAccount().getUid();
            // Queries with the account uid, while praise lookups in processResponse use the puid.
            List<Resource> localResourceList = ResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication()).queryExisting(uid, resourceList);
            for (ColumnData columnData : columnDataList) {
                // Columns whose tag lacks a cataid or key cannot be matched and stay unmarked.
                if (columnData.getTagInfo().getCataid() == null || columnData.getTagInfo().getKey() == null) {
                    continue;
                }
                for (Resource localResource : localResourceList) {
                    // A column counts as stored only if both cataid and key match the same local
                    // resource.
                    if (StringUtils3.isEqual(localResource.getCataid(), columnData.getTagInfo().getCataid())
                            && StringUtils3.isEqual(localResource.getKey(), columnData.getTagInfo().getKey())) {
                        columnData.setStatus(ColumnData.STATUS_YES);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 只保留分类在可见列表中的资源
     */
    public void filterBlockedResources(List<RecommendData> recommendDataList) {
        List<String> alwaysShowCataIds = ResourceCatalog.VISIBLE_CATA_IDS;
        // The iterator's remove deletes items while looping; calling remove on the list itself
        // here would throw ConcurrentModificationException.
        Iterator<RecommendData> iterator = recommendDataList.iterator();
        while (iterator.hasNext()) {
            RecommendData recommendData = iterator.next();
            // Only RESOURCE items are checked, so column items are always kept. A resource is kept
            // only if its cataid appears in VISIBLE_CATA_IDS.
            if ("RESOURCE".equals(recommendData.getDataType())) {
                Resource resource = recommendData.getResource();
                boolean alwaysShow = false;
                for (String cataId : alwaysShowCataIds) {
                    if (cataId.equals(resource.getCataid())) {
                        alwaysShow = true;
                        break;
                    }
                }
                if (!alwaysShow) {
                    iterator.remove();
                }
            }
        }
    }

    /*
     * 判断笔记是否点赞
     */
    public final void markPraised(List<PraiseItem> praiseItemList, RecommendData recommendData) {
        do {
            // An empty or missing praise list leaves the item as it was; this method only ever
            // sets praised and never clears it.
            if (praiseItemList == null || praiseItemList.isEmpty()) {
                break;
            }
            for (PraiseItem praiseItem : praiseItemList) {
                // The first praise row whose recommendId equals the item's id marks it and ends
                // the search.
                if (praiseItem.getRecommendId() == recommendData.getId()) {
                    recommendData.setIsPraise(RecommendData.PRAISE_YES);
                    break;
                }
            }
        } while (false);
    }

    /**
     * fromCallable defers the insert until subscription, so it runs on whatever scheduler the
     * caller subscribes on. It emits true on success, and a DAO exception goes to onError.
     */
    public Observable<Boolean> savePraiseItem(final Context context, final PraiseItem data) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HomeDatabase db = HomeDatabase.getInstance(context);
                db.getPraiseDao().insert(data);
                return true;
            }
        });
    }

    /**
     * Deletes the praise row for this puid and recommendId, so the next processResponse no longer
     * marks that item as praised.
     */
    public Observable<Boolean> removeRecommend(final Context context, final String uid, final int recommendId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HomeDatabase db = HomeDatabase.getInstance(context);
                db.getPraiseDao().deleteByPuidAndRecommendId(uid, recommendId);
                return true;
            }});
    }

    public LiveData<Resource2<ResponseData<ChannelTypes>>> fetchChannelTypes(String uid) {
        long timestamp = System.currentTimeMillis();
        // Here the salt is appended before hashing rather than inside the hash call, which gives
        // the same hashed text as the other methods.
        String sign = String.format(SOURCE_TIMESTAMP_UID_FORMAT, timestamp + "", uid) + SIGN_SUFFIX;
        String signEnc = HashUtil.hash(sign);
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .getChannelTree(uid, SOURCE, timestamp, signEnc);
    }

    /**
     * Signed the same way as fetchChannelTypes but calls the channel list endpoint.
     */
    public LiveData<Resource2<ResponseData<ChannelData>>> fetchChannelData(String uid) {
        long timestamp = System.currentTimeMillis();
        String sign = String.format(SOURCE_TIMESTAMP_UID_FORMAT, timestamp + "", uid) + SIGN_SUFFIX;
        String signEnc = HashUtil.hash(sign);
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .getChannelList(uid, SOURCE, timestamp, signEnc);
    }

    /**
     * Unlike the recommend-service calls, the praise requests carry no signature, only the note id
     * and uid.
     */
    public LiveData<Resource2<TData<PraiseResult>>> submitNotePraise(String noteId, String uid) {
        return RetrofitProvider.createRetrofit("https://memo-service.example/")
                .create(HomeApi.class)
                .addNotePraise(noteId, uid);
    }

    public LiveData<Resource2<TData<PraiseResult>>> cancelNotePraise(String noteId, String uid) {
        return RetrofitProvider.createRetrofit("https://memo-service.example/")
                .create(HomeApi.class)
                .cancelNotePraise(noteId, uid);
    }

    public LiveData<Resource2<ResponseData<RefreshData>>> fetchRefreshData(String uid) {
        long timestamp = System.currentTimeMillis();
        // Signs only timestamp and uid, with no source key, matching the parameters sent to
        // getRecommendByTimestamp.
        String sign = String.format(TIMESTAMP_UID_FORMAT, timestamp + "", uid) + SIGN_SUFFIX;
        String signEnc = HashUtil.hash(sign);
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .getRecommendByTimestamp(uid, timestamp, signEnc);
    }

    public LiveData<Resource2<ResponseData>> fetchRecommendDetail(String uid, int type, String dataId) {
        // With dataId "d7", type 2 and uid "u1", the text is "id=d7&type=2&uid=u1"; the request
        // goes to the disinterestRecommend endpoint.
        String sign = String.format(ID_TYPE_UID_FORMAT, dataId, type, uid);
        String signEnc = HashUtil.hash(sign + SIGN_SUFFIX);
        return RetrofitProvider.createRetrofit("https://recommend-service.example/")
                .create(HomeApi.class)
                .disinterestRecommend(uid, type, dataId, signEnc);
    }

    /**
     * Uses a hand-written converter instead of the default one, turning the server's status and
     * msg fields into a TData result.
     */
    public LiveData<Resource2<TData<String>>> submitChannelSelection(String source, String uid, String channels) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<TData<String>>() {
            @Override
            public TData<String> convert(ResponseBody responseBody) throws IOException {
                TData<String> dataModel = new TData<>();
                // string() reads the whole body, so it is read once here and the text reused for
                // parsing.
                String resultString = responseBody.string();
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    // optBoolean returns false and optString returns an empty string when the key
                    // is missing, so a body without status is treated as a failure.
                    boolean isStatus = jsonObject.optBoolean("status");
                    String msg = jsonObject.optString("msg");
                    if (isStatus) {
                        dataModel.setResult(1);
                    } else {
                        dataModel.setErrorMsg(msg);
                    }
                } catch (JSONException e) {
                    // Invalid JSON is returned as an error message rather than thrown, so the
                    // observer still receives a TData.
                    dataModel.setErrorMsg(ErrorMessages.getMessage(e));
                }
                return dataModel;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://recommend-service.example/")
        .create(HomeApi.class)
        .setChannelSort(source, uid, channels);
    }
}
