/*
 * Builds the recommendation feed request and the two statistics reports, and turns the feed's JSON
 * into typed items. Both report methods send the user's puid, a fixed category id and a signature.
 * The signature is the payload, category id, uid and key joined and passed through HashUtil.hash.
 * fetchRecommendList installs a converter that sends each response body through
 * parseRecommendList. That method decodes each Resource's content string into a RecommendTopic or
 * RecommendNote, builds its media items and attachment keys, and drops entries that are blank or
 * of other categories. The static join-state helpers compare each topic's bbsid with the groups
 * known to GroupManager.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend;

import androidx.lifecycle.LiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.to.TData;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.HttpClientBuilder;
import network.ResponseConverter;

import app.util4.CommonUtils2;
import app.util4.HashUtil;

import app.api3.HomeApi;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class RecommendRepository {
    public static final String SECRET_KEY = "YOUR_SIGN_KEY";
    public volatile static RecommendRepository INSTANCE;

    /**
     * Creates the single instance lazily. The volatile field and the second null check inside the
     * lock make concurrent first calls share one object.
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

    /**
     * The signature covers the payload first, then category id, uid and key, so any change in that
     * order changes the hash sent as k.
     */
    public LiveData<Resource2<String>> reportView(String specific) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String cataId = "-999";
        // request signature
        String k = specific + cataId + uid + SECRET_KEY;
        k = HashUtil.hash(k);

        return RetrofitProvider.createRetrofit("https://stats.example/")
                .create(HomeApi.class)
                .getRecommendByTab(uid, cataId, specific, k);
    }

    /**
     * Uses the same signing scheme as reportView, with the comma-joined key_cataid list as
     * payload. It returns an unstarted Call, which RecommendAnalyzer.reportRids enqueues.
     */
    public Call<String> reportRecommends(String rids) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String cataId = "-999";
        String k = rids + cataId + uid + SECRET_KEY;
        k = HashUtil.hash(k);
        return RetrofitProvider.createRetrofit("https://stats.example/")
                .create(HomeApi.class)
                .getRecommendsByTab(uid, cataId, rids, k);
    }

    /**
     * The custom converter makes Retrofit parse each response body with parseRecommendList, so the
     * items in the LiveData already carry typed contents.
     */
    public LiveData<Resource2<TData<RecommendListData>>> fetchRecommendList(Map<String, String> p) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TData<RecommendListData>>() {
                    @Override
                    public TData<RecommendListData> convert(ResponseBody body) throws IOException {
                        return parseRecommendList(body.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://app-api.example/")
                .create(HomeApi.class)
                .getNoteTopicList(p);
    }

    /**
     * Rewrites the decoded list in place. Entries with blank content are removed, cataid 100000020
     * becomes a RecommendTopic, 100000021 becomes a RecommendNote, and every other cataid is
     * removed. Each surviving Resource therefore holds one of these two types in its contents.
     */
    public final TData<RecommendListData> parseRecommendList(String result) {
        TData<RecommendListData> resultList;
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
        // nested RecommendListData inside TData.
        Type tt = new TypeToken<TData<RecommendListData>>() {
        }.getType();
        resultList = GsonHolder.gson().fromJson(result, tt);
        if (resultList.getData() != null && resultList.getData().getList() != null) {
            Iterator<Resource> iterator = resultList.getData().getList().iterator();
            while (iterator.hasNext()) {
                Resource r = iterator.next();
                if (CommonUtils2.isBlank(r.getContent())) {
                    iterator.remove();
                    continue;
                }
                if (Objects.equals(r.getCataid(), "100000020")) {
                    RecommendTopic recommendTopic =
                            GsonHolder.gson().fromJson(r.getContent(), RecommendTopic.class);
                    // buildImageItems removes type-29 attachments from the topic's list, so
                    // resolveResourceKeys below sees only the remaining ones; swapping the two
                    // calls would change which attachment is first.
                    recommendTopic.setImageItems(buildImageItems(recommendTopic.getImgs(),
                            recommendTopic.getAttachment()));
                    String[] attKeys = resolveResourceKeys(recommendTopic.getAttachment(),
                            recommendTopic.getAtSourceType());
                    // The keys are used only when exactly two come back: index 0 becomes the
                    // catalog id and index 1 the resource key. Otherwise both fields stay null.
                    if (attKeys != null && attKeys.length == 2) {
                        recommendTopic.setAttResCataId(attKeys[0]);
                        recommendTopic.setAttResKey(attKeys[1]);
                    }

                    // The bbsid stored on this Group is what updateJoinState later compares
                    // against the user's groups.
                    Group group = new Group();
                    group.setId(recommendTopic.getCircleId());
                    group.setName(recommendTopic.getCircleName());
                    group.setBbsid(recommendTopic.getBbsid());
                    recommendTopic.setGroup(group);
                    r.setContents(recommendTopic);
                } else if (Objects.equals(r.getCataid(), "100000021")) {//笔记
                    RecommendNote recommendNote =
                            GsonHolder.gson().fromJson(r.getContent(), RecommendNote.class);
                    recommendNote.setImageItems(buildImageItems(recommendNote.getImgs(),
                            recommendNote.getAttachment()));
                    // Copies the page-level counters into every note, since a note's own JSON does
                    // not fill these transient fields.
                    recommendNote.setwCardNumber(resultList.getData().getwCardNumber());
                    recommendNote.setwContributorNumber(resultList.getData().getwContributorNumber());
                    recommendNote.setzCardNumber(resultList.getData().getzCardNumber());
                    recommendNote.setzContributorNumber(resultList.getData().getzContributorNumber());
                    String[] attKeys = resolveResourceKeys(recommendNote.getAttachment(),
                            recommendNote.getAtSourceType());
                    if (attKeys != null && attKeys.length == 2) {
                        recommendNote.setAttResCataId(attKeys[0]);
                        recommendNote.setAttResKey(attKeys[1]);
                    }
                    r.setContents(recommendNote);
                } else {
                    iterator.remove();
                }
            }
        }
        return resultList;
    }

    /**
     * Returns video items first, in attachment order, and then one image item per url. For
     * example, one type-29 attachment with cover c and imgs [x, y] gives [video c, image x, image
     * y]. Every type-29 attachment is removed from the passed list, even one without video data,
     * which adds no item.
     */
    public final List<ImageItem> buildImageItems(List<String> imgs, List<Attachment> attachments) {
        List<ImageItem> items = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            Iterator<Attachment> iterator = attachments.iterator();
            while (iterator.hasNext()) {
                Attachment a = iterator.next();
                // 视频附件转为视频项，并从附件列表中移除
                if (a.getAttachmentType() == 29) {
                    if(a.getAtt_video()!=null){
                        items.add(ImageItem.newVideo(a.getAtt_video().getCoverUrl(), a));
                    }
                    iterator.remove();
                }
            }

        }
        if (imgs != null) {
            for (String s : imgs) {
                items.add(ImageItem.newImage(s));
            }
        }
        return items;
    }

    /**
     * Looks only at the first attachment. If its type is 25, atSourceType 1 or 2 picks the
     * matching fixed pair from RecentResourceConverter, and any other value uses the attachment's
     * own ids. Every other attachment type uses the attachment's ids. A null or empty list returns
     * null.
     */
    public final String[] resolveResourceKeys(List<Attachment> attachments, int atSourceType) {
        String[] attKeys = null;
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment1 = attachments.get(0);
            if (attachment1.getAttachmentType() == 25) {
                if (atSourceType == 1) {
                    attKeys = com.elnoren.mobile.recent.RecentResourceConverter.weidushuIds();
                } else if (atSourceType == 2) {
                    attKeys = com.elnoren.mobile.recent.RecentResourceConverter.zhishipinIds();
                } else {
                    attKeys = com.elnoren.mobile.recent.RecentResourceConverter.attachmentIds(attachment1);
                }
            } else {
                attKeys = com.elnoren.mobile.recent.RecentResourceConverter.attachmentIds(attachment1);
            }
        }

        return attKeys;
    }

    /**
     * Sets joinState to 1 for each topic whose bbsid matches one of the user's groups, and to 0
     * otherwise; non-topic items are skipped. Returns true if at least one topic's stored value
     * differed from its new one. The group list is read once per call.
     */
    public static boolean updateJoinState(List<Resource> resources) {
        boolean ischange = false;
        if (resources != null && !resources.isEmpty()) {
            List<Group> groups =
                    GroupManager.getInstance(AppLifecycleManager.getInstance().getApplication()).getAllGroups();
            for (Resource r : resources) {
                if (!(r.getContents() instanceof RecommendTopic)) {
                    continue;
                }
                RecommendTopic recommendTopic = (RecommendTopic) r.getContents();
                boolean contain = containsBbsid(groups, recommendTopic.getBbsid());
                if (recommendTopic.getJoinState() != (contain ? 1 : 0)) {
                    ischange = true;
                }
                recommendTopic.setJoinState(contain ? 1 : 0);
            }
        }
        return ischange;
    }

    /**
     * Collects the non-null resources from the logs and passes them to updateJoinState; null or
     * empty input returns false.
     */
    public static boolean updateJoinStateFromLogs(List<ResourceLog> logList) {
        if (logList != null && !logList.isEmpty()) {
            List<Resource> gathers1 = new ArrayList<>();
            for (ResourceLog l : logList) {
                if (l.getResource() != null) {
                    gathers1.add(l.getResource());
                }
            }

            return updateJoinState(gathers1);
        } else {
            return false;
        }
    }

    /**
     * A linear scan with Objects.equals, so a null bbsid matches a group whose bbsid is also null;
     * the groups list itself must not be null.
     */
    public static boolean containsBbsid(List<Group> groups, String bbsid) {
        for (Group g : groups) {
            if (Objects.equals(g.getBbsid(), bbsid)) {
                return true;
            }
        }
        return false;
    }
}
