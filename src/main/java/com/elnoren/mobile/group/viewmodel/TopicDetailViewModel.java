/*
 * Exposes topic-detail operations to the UI as LiveData by forwarding each call to one
 * GroupTopicRepository obtained when the view model is built. Every method except
 * loadTopicRepliesByTopic returns the repository's LiveData unchanged, so request building,
 * threading and parsing happen in the repository, and callers read results by observing what is
 * returned. loadTopicRepliesByTopic is the only method with its own logic: it writes either a uuid
 * or a topicId entry into the caller's parameter map before delegating. No other state is kept
 * between calls.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.GroupAdMapBean;
import com.elnoren.mobile.group.bean.GroupAdMapList;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.bean.TGroupAuthority;
import com.elnoren.mobile.group.bean.TPageOffTopicList;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import java.util.List;
import java.util.Map;

import app.group.topic.GroupTopicRepository;

public class TopicDetailViewModel extends AndroidViewModel {

    /**
     * Repository behind every method in this class; it is final and set once in the constructor,
     * and being public it can also be reached directly by callers.
     */
    public final GroupTopicRepository repository;

    /**
     * The repository is fetched once here, so all LiveData handed out by this instance comes from
     * the same repository object.
     */
    public TopicDetailViewModel(@NonNull Application application) {
        super(application);
        repository = GroupTopicRepository.getInstance();
    }

    public LiveData<TData<TopicVideoTagList>> loadVideoTags(String bbsid) {
        return repository.fetchTopicVideoTags(bbsid);
    }

    public LiveData<TData<TopicParseList<GroupManagerList>>> loadGroupManagers(Map<String, Object> paramMap) {
        return repository.fetchGroupManagers(paramMap);
    }

    public LiveData<TDataListNew<TopicTagsInfo>> loadTopicTags(Map<String, Object> paramMap) {
        return repository.fetchTopicTags(paramMap);
    }

    public LiveData<TData<TopicParseList<RemindListBean>>> loadRemindList(Map<String, Object> paramMap) {
        return repository.fetchRemindList(paramMap);
    }

    /**
     * Takes both the contact data manager and the praise list and keeps neither; the result
     * arrives as one String LiveData rather than a TData wrapper.
     */
    public LiveData<String> sendPraiseUsers(PersonGroupDataManager mPsnGrpDM, List<PraiseUser> praised) {
        return repository.buildPraiseUserNames(mPsnGrpDM, praised);
    }

    public LiveData<TDataList<ReplyInfoBean>> loadReplyInfos(Map<String, Object> params) {
        return repository.fetchReplyInfos(params);
    }

    /**
     * topicId is a boxed Long and is forwarded as is, together with the uuid, the maximum content
     * image width and the parameter map; nothing here checks any of them.
     */
    public LiveData<TDataList<TopicReply>> loadTopicReplies(Long topicId, String uuid,
                                                            int mContentImgMaxW, Map<String, Object> params) {
        return repository.fetchTopicReplies(topicId, uuid, mContentImgMaxW, params);
    }

    public LiveData<TData<TopicBody>> loadTopicBody(String path, String uuid,
                                                    int mContentImgMaxW, Map<String, Object> params) {
        return repository.fetchTopicBody(path, uuid, mContentImgMaxW, params);
    }

    /**
     * Chooses which identifier the request carries. When StringUtils3.isEmpty reports the uuid
     * empty, the numeric id is added as text under topicId; otherwise the uuid is added under
     * uuid. Only one of the two keys is written on each call. For example, a topic with an empty
     * uuid and id 1024 adds topicId="1024". The caller's map is changed in place, so it must be
     * non-null and mutable, and an existing entry under the chosen key is overwritten.
     */
    public LiveData<TDataList<TopicReply>> loadTopicRepliesByTopic(Topic topic, int weight, Map<String, String> params) {
        String uuid = topic.getUuid();
        if (StringUtils3.isEmpty(uuid)) {
            params.put("topicId", String.valueOf(topic.getId()));
        } else {
            params.put("uuid", uuid);
        }
        // The uuid is forwarded even when it is empty, together with the weight and the map that
        // now holds the chosen identifier.
        return repository.fetchUuidReplies(uuid, weight, params);
    }

    public LiveData<TDataListNew<TopicTagsInfo>> loadBbsTags(String bbsid) {
        return repository.fetchBbsTags(bbsid);
    }

    public LiveData<TData<String>> submitTopicForm(Map<String, Object> params) {
        return repository.fetchTopicInfo(params);
    }

    public LiveData<TData<PraiseResult>> loadPraiseResult(String puid) {
        return repository.praiseTopic(puid);
    }

    /**
     * Unlike most methods here, the result is wrapped in Resource2 and TMsg, so observers check
     * the Resource2 state before reading data; the parameter map is also String-valued.
     */
    public LiveData<Resource2<TMsg<TData<String>>>> postTopicRequest(Map<String, String> params) {
        return repository.fetchGroupAdMaps(params);
    }

    public LiveData<TData<String>> postTopicComment(Map<String, Object> params) {
        return repository.fetchTopicExtra(params);
    }

    public LiveData<TData<TopicEditResult>> editTopic(Map<String, Object> params) {
        return repository.deleteTopic(params);
    }

    public LiveData<TData<TopicEditResult>> editTopicByUuid(String action, Map<String, Object> params) {
        return repository.updateTopic(action, params);
    }

    public LiveData<TData<TopicEditResult>> modifyTopic(String deleteTopicUrl, Map<String, Object> params) {
        return repository.updateCheckRefuseTopic(deleteTopicUrl, params);
    }

    public LiveData<TData<String>> requestTopicSetting(Map<String, Object> params) {
        return repository.fetchTopicSetting(params);
    }

    public LiveData<TData<String>> reportTopic(Map<String, Object> params) {
        return repository.fetchTopicMeta(params);
    }

    public LiveData<TData<String>> collectTopic(Map<String, Object> params) {
        return repository.fetchTopicNotice(params);
    }

    public LiveData<TData<TopicTagsInfo>> loadTopicTagList(Map<String, Object> params) {
        return repository.fetchTopicTagInfo(params);
    }

    public LiveData<TData<String>> setTopicTop(Map<String, Object> params) {
        return repository.fetchTopicCounters(params);
    }

    public LiveData<TData<TopicTagsInfo>> loadHotTopicTags(Map<String, Object> params) {
        return repository.fetchTopicFeed(params);
    }

    public LiveData<TData<String>> setTopicEssence(Map<String, Object> params) {
        return repository.fetchTopicLinks(params);
    }

    public LiveData<TData<String>> checkTopicStatus(Map<String, Object> params) {
        return repository.fetchTopicInfoList(params);
    }

    public LiveData<TData<String>> fetchTopicInfo(Map<String, Object> params) {
        return repository.fetchTopicBadges(params);
    }

    public LiveData<TData<String>> fetchTopicCount(Map<String, Object> params) {
        return repository.fetchTopicHistory(params);
    }

    public LiveData<TData<TopicTagsInfo>> loadTopicSummary(Map<String, Object> params) {
        return repository.fetchTopicCategories(params);
    }

    /**
     * The ad map result is wrapped in Resource2 and TMsg in the same way as postTopicRequest, and
     * it takes a String-valued map.
     */
    public LiveData<Resource2<TMsg<TData<GroupAdMapBean>>>> loadGroupAdMap(Map<String, String> params) {
        return repository.fetchAdMapList(params);
    }

    public LiveData<TData<TopicTagsInfo>> loadTopicMenu(Map<String, Object> params) {
        return repository.fetchTopicSummary(params);
    }

    public LiveData<TData<TopicEditResult>> saveTopicDraft(Map<String, Object> params) {
        return repository.createTopic(params);
    }

    public LiveData<TData<String>> publishTopic(Map<String, Object> params) {
        return repository.fetchTopicDrafts(params);
    }

    public LiveData<TData<String>> uploadTopicImage(Map<String, Object> params) {
        return repository.fetchTopicFavorites(params);
    }

    public LiveData<TData<PraiseResult>> praiseTopic(String praiseurl) {
        return repository.praiseReply(praiseurl);
    }

    /**
     * Another Resource2-wrapped call with String-valued parameters; observers must handle its
     * loading and error states themselves.
     */
    public LiveData<Resource2<TMsg<TData<String>>>> submitTopicAudit(Map<String, String> params) {
        return repository.fetchGroupAdMapsFull(params);
    }

    public LiveData<TData<String>> sendTopicNotice(Map<String, Object> params) {
        return repository.fetchTopicRecords(params);
    }

    public LiveData<TData<String>> shareTopic(Map<String, Object> params) {
        return repository.fetchTopicLikes(params);
    }

    public LiveData<TData<String>> reportReply(Map<String, Object> params) {
        return repository.fetchTopicComments(params);
    }

    public LiveData<TData<String>> forwardTopic(Map<String, Object> params) {
        return repository.fetchTopicShares(params);
    }

    /**
     * Resource2-wrapped like the other String-map methods, so the same state checks apply before
     * the data is read.
     */
    public LiveData<Resource2<TMsg<TData<String>>>> requestTopicPrivacy(Map<String, String> params) {
        return repository.fetchMsgGroups(params);
    }

    public LiveData<TData<String>> moveTopic(Map<String, Object> params) {
        return repository.fetchTopicRanks(params);
    }

    public LiveData<TData<String>> copyTopic(Map<String, Object> params) {
        return repository.fetchTopicPolls(params);
    }

    public LiveData<TData<String>> lockTopic(Map<String, Object> params) {
        return repository.fetchTopicOptions(params);
    }

    /**
     * The url, the version name and the String-valued map all pass through untouched to
     * fetchCircleTopic.
     */
    public LiveData<TData<String>> moveTopicToCircle(String url, String verName, Map<String, String> params) {
        return repository.fetchCircleTopic(url, verName, params);
    }

    /**
     * The boxed topicId is forwarded with the action and the String-valued map; it is not unboxed
     * here, so a null id reaches the repository as is.
     */
    public LiveData<TData<String>> deleteReply(Long topicId, String action, Map<String, String> params) {
        return repository.fetchReplyStatus(topicId, action, params);
    }

    /**
     * Returns a single page of Topic items inside a TPageOffTopicList, wrapped in TData.
     */
    public LiveData<TData<TPageOffTopicList<Topic>>> loadOffTopicPage(Map<String, Object> params) {
        return repository.fetchTopicPage(params);
    }

    public LiveData<Resource2<TMsg<TData<GroupAdMapList>>>> loadGroupAdMapList(Map<String, String> params) {
        return repository.fetchAdMapsAll(params);
    }

    public LiveData<TDataList<ReplyInfoBean>> loadReplyInfoList(Map<String, Object> params) {
        return repository.fetchReplyList(params);
    }

    public LiveData<TData<TopicParseList<CommModuleSetupBean>>> loadCommModuleSetup(Map<String, Object> params) {
        return repository.fetchCommModules(params);
    }

    /**
     * Group authority data arrives as TGroupAuthority nested in TData, and it is returned straight
     * from fetchGroupAuthority.
     */
    public LiveData<TData<TGroupAuthority<GroupAuthorityBean>>> loadGroupAuthority(Map<String, Object> params) {
        return repository.fetchGroupAuthority(params);
    }
}
