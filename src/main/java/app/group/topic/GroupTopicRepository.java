/*
 * Wraps the group-host and forum-host endpoints of GroupApi as LiveData, and adds one local helper
 * that formats the names of users who praised something. Each network method follows the same
 * steps. It reads the current account's id on the calling thread. It builds a GroupApi through
 * RetrofitProvider against one of two base URLs and enqueues the call. It then returns a fresh
 * MediatorLiveData at once, and the Retrofit callback posts the response body into it later, but
 * only for a 2xx status. Failure handling differs by method: four methods post a TData carrying an
 * error message, one posts null, and the rest post nothing. Five methods instead return GroupApi's
 * own Resource2 LiveData unchanged. Apart from the shared singleton, no state carries over between
 * calls.
 */
package app.group.topic;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.circle.GroupApi;
import app.error.ErrorMessages;
import app.net2.RetrofitProvider;
import app.net2.Resource2;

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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupTopicRepository {

    /**
     * Holds the lazily created shared repository. The class declares no other fields, so each
     * request method works only from its arguments and the account read at call time.
     */
    public static GroupTopicRepository instance;

    /**
     * Returns the shared repository and creates it on the first call. The second null check inside
     * the class lock stops a thread that was waiting on the lock from replacing an instance that
     * another thread created meanwhile.
     */
    public static GroupTopicRepository getInstance() {
        if (instance == null) {
            synchronized (GroupTopicRepository.class) {
                if (instance == null) {
                    instance = new GroupTopicRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up group authority for the signed-in account by sending the puid and the caller's
     * queries to GroupApi.getGroupAuthority on the group host. The returned LiveData starts with
     * no value and receives at most one response body, after the request completes with a 2xx
     * status.
     */
    public LiveData<TData<TGroupAuthority<GroupAuthorityBean>>> fetchGroupAuthority(Map<String, Object> queries) {
        // The puid is read now, on the calling thread, so the request belongs to the account
        // signed in at call time even if the account changes before the callback runs.
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        // A MediatorLiveData with no added sources, used only as a holder that the Retrofit
        // callback posts into. Each call gets its own, so two concurrent lookups never share a
        // result object.
        final MediatorLiveData<TData<TGroupAuthority<GroupAuthorityBean>>> result = new MediatorLiveData<>();
        // RetrofitProvider is called on every request with a base URL and the flag true. This
        // group host serves most methods in this class, and the forum host serves the rest.
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getGroupAuthority(puid, queries).enqueue(new Callback<TData<TGroupAuthority<GroupAuthorityBean>>>() {
            @Override
            public void onFailure(Call<TData<TGroupAuthority<GroupAuthorityBean>>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<TData<TGroupAuthority<GroupAuthorityBean>>> call, Response<TData<TGroupAuthority<GroupAuthorityBean>>> response) {
                // In Retrofit, isSuccessful is true only for HTTP codes 200 through 299. A reply
                // such as 404 or 500 takes neither branch, so the LiveData keeps no value at all.
                if (response.isSuccessful()) {
                    // postValue hands the body to the main thread, so it works from whichever
                    // thread Retrofit uses for the callback. If several posts land before the main
                    // thread runs, observers see only the last one. A 2xx reply with no body, such
                    // as 204, posts null.
                    result.postValue(response.body());
                }
            }
        });
        // Returned before the request finishes, so getValue is still null at this point. Callers
        // have to observe the LiveData to receive the body.
        return result;
    }

    /**
     * Requests the label list for one forum board by sending puid, bbsid and a fixed third
     * argument to GroupApi.getLabelList on the forum host. bbsid is passed on exactly as given.
     */
    public LiveData<TData<TopicVideoTagList>> fetchTopicVideoTags(String bbsid) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicVideoTagList>> result = new MediatorLiveData<>();
        // The third argument to getLabelList is always the literal "1", so callers cannot change
        // it through this method and would need another parameter to do so.
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true)
                .create(GroupApi.class).getLabelList(puid, bbsid, "1")
                .enqueue(new Callback<TData<TopicVideoTagList>>() {
                    @Override
                    public void onFailure(Call<TData<TopicVideoTagList>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicVideoTagList>> call, Response<TData<TopicVideoTagList>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Fetches the group manager list from GroupApi.getManagerList on the group host. The call's
     * only argument is the caller's queries map, so whatever the request needs beyond the shared
     * Retrofit setup has to be in that map.
     */
    public LiveData<TData<TopicParseList<GroupManagerList>>> fetchGroupManagers(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicParseList<GroupManagerList>>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getManagerList(queries)
                .enqueue(new Callback<TData<TopicParseList<GroupManagerList>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<GroupManagerList>>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<GroupManagerList>>> call, Response<TData<TopicParseList<GroupManagerList>>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    // Joins at most the first three user names, separated by an ideographic comma.
    public LiveData<String> buildPraiseUserNames(@Nullable PersonGroupDataManager manager, List<PraiseUser> praiseUserList) {
        // Runs entirely on the calling thread and makes no network request. The text is still
        // delivered through postValue, so observers get it only after the main thread's current
        // work finishes, and getValue on the returned object is null until then.
        MediatorLiveData<String> result = new MediatorLiveData<>();
        // Starts empty. An empty list skips the loop entirely, and the posted text is then a
        // single space.
        String names = "";
        // praiseUserList must not be null, because size() is called on it without a check. A null
        // manager, by contrast, is allowed.
        for (int i = 0; i < praiseUserList.size(); i++) {
            // Stops once index 3 is reached, so at most three entries are read and any later users
            // are ignored, however long the list is.
            if (i >= 3) {
                break;
            }
            PraiseUser user = praiseUserList.get(i);
            String name = null;
            // With a manager, the name comes from getRemarkByUidOrDefault, given the uid as text
            // and getUname as the default. The empty-string prefix turns a numeric uid into a
            // String. With a null manager, getUname is used directly.
            if (manager != null) {
                name = manager.getRemarkByUidOrDefault("" + user.getUid(), user.getUname());
            } else {
                name = user.getUname();
            }
            // A null name is skipped without writing a separator, so [A, null, C] yields "A、C".
            // The separator choice below still depends on the index, not on how many names were
            // actually written.
            if (name != null) {
                // A separator follows only indexes 0 and 1, and only when another element comes
                // after them. For [A, B, C, D], i=0 adds "A、", i=1 adds "B、", i=2 fails i<2 and
                // adds "C", and i=3 breaks, giving "A、B、C". For [A, B], i=1 fails i<size-1, giving
                // "A、B".
                if (i < 2 && i < praiseUserList.size() - 1) {
                    names += name + "、";
                } else {
                    names += name;
                }
            }
        }
        // A single space is appended after the names in every case, so two users give "A、B " and
        // an empty list gives " ".
        result.postValue(names + " ");
        return result;
    }

    /**
     * Sends only the caller's queries to GroupApi.getReasonList on the group host and posts a
     * TDataListNew of TopicTagsInfo. No account id is read or sent here, unlike fetchBbsTags,
     * which returns the same type.
     */
    public LiveData<TDataListNew<TopicTagsInfo>> fetchTopicTags(Map<String, Object> queries) {
        final MediatorLiveData<TDataListNew<TopicTagsInfo>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getReasonList(queries)
                .enqueue(new Callback<TDataListNew<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TDataListNew<TopicTagsInfo>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TDataListNew<TopicTagsInfo>> call, Response<TDataListNew<TopicTagsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Fetches remind entries for the current puid from GroupApi.getRemindList on the group host.
     * The reply is parsed into a TopicParseList of RemindListBean wrapped in TData.
     */
    public LiveData<TData<TopicParseList<RemindListBean>>> fetchRemindList(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicParseList<RemindListBean>>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getRemindList(puid, queries)
                .enqueue(new Callback<TData<TopicParseList<RemindListBean>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<RemindListBean>>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<RemindListBean>>> call, Response<TData<TopicParseList<RemindListBean>>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Requests a comment list from GroupApi.getCommentList on the forum host using the current
     * puid. It has the same result type as fetchReplyList, which calls getTopCommentList, so
     * observers cannot tell the two sources apart from the value alone.
     */
    public LiveData<TDataList<ReplyInfoBean>> fetchReplyInfos(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TDataList<ReplyInfoBean>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true)
                .create(GroupApi.class).getCommentList(puid, queries)
                .enqueue(new Callback<TDataList<ReplyInfoBean>>() {
                    @Override
                    public void onFailure(Call<TDataList<ReplyInfoBean>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<ReplyInfoBean>> call, Response<TDataList<ReplyInfoBean>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Loads replies for one topic through GroupApi.getTopicReplys. It passes puid, topicId, uuid
     * and maxW as positional arguments and queries for the rest. topicId is a boxed Long and is
     * passed on without a null check, and maxW goes through unchanged.
     */
    public LiveData<TDataList<TopicReply>> fetchTopicReplies(Long topicId, String uuid, int maxW, Map<String, Object> queries) {
        final MediatorLiveData<TDataList<TopicReply>> result = new MediatorLiveData<>();
        // Here the puid is read inline while the call is built rather than stored in a local
        // first, but it is still read on the calling thread before enqueue.
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getTopicReplys(AccountManager.getInstance().getAccount().getPuid(), topicId, uuid, maxW, queries)
                .enqueue(new Callback<TDataList<TopicReply>>() {
                    @Override
                    public void onFailure(Call<TDataList<TopicReply>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<TopicReply>> call, Response<TDataList<TopicReply>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Loads one topic body addressed either by uuid or by topicId, chosen before the request is
     * built. mContentImgMaxW is sent to GroupApi.getTopic as its own argument, separate from the
     * map.
     */
    public LiveData<TData<TopicBody>> fetchTopicBody(String topicId, String uuid, int mContentImgMaxW, Map<String, Object> queries) {
        MediatorLiveData<TData<TopicBody>> result = new MediatorLiveData<>();
        // TextUtils.isEmpty is true for both null and zero-length text, so a missing uuid selects
        // topicId. For example, a null uuid with topicId "42" adds topicId=42, while uuid "ab"
        // adds uuid=ab and leaves topicId out.
        if (TextUtils.isEmpty(uuid)) {
            // The caller's map is changed in place, so it must be mutable: an unmodifiable map
            // throws UnsupportedOperationException here. Reusing one map across calls can leave
            // both the topicId and uuid keys in it.
            queries.put("topicId", topicId);
        } else {
            queries.put("uuid", uuid);
        }
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getTopic(AccountManager.getInstance().getAccount().getPuid(), mContentImgMaxW, queries)
                .enqueue(new Callback<TData<TopicBody>>() {
                    @Override
                    public void onFailure(Call<TData<TopicBody>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicBody>> call, Response<TData<TopicBody>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Loads replies addressed by uuid through GroupApi.getReplys. Unlike fetchTopicReplies, it
     * takes String-valued queries and no topicId, but it posts the same TDataList of TopicReply.
     */
    public LiveData<TDataList<TopicReply>> fetchUuidReplies(String uuid, int maxW, Map<String, String> queries) {
        final MediatorLiveData<TDataList<TopicReply>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getReplys(AccountManager.getInstance().getAccount().getPuid(), uuid, maxW, queries)
                .enqueue(new Callback<TDataList<TopicReply>>() {
                    @Override
                    public void onFailure(Call<TDataList<TopicReply>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<TopicReply>> call, Response<TDataList<TopicReply>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Fetches every label for a board by sending the current puid and bbsid to
     * GroupApi.getLabelListAll on the group host. fetchTopicVideoTags instead calls getLabelList
     * on the forum host with an extra fixed argument.
     */
    public LiveData<TDataListNew<TopicTagsInfo>> fetchBbsTags(String bbsid) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TDataListNew<TopicTagsInfo>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getLabelListAll(puid, bbsid)
                .enqueue(new Callback<TDataListNew<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TDataListNew<TopicTagsInfo>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TDataListNew<TopicTagsInfo>> call, Response<TDataListNew<TopicTagsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.updateCircleExtend with the current puid and the caller's queries to the
     * group host. The String inside the posted TData is whatever the server puts in that field.
     */
    public LiveData<TData<String>> fetchTopicInfo(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).updateCircleExtend(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Calls GroupApi.addPraise with the topic uuid first and the puid second, the reverse of most
     * methods here, which pass puid first. On a 2xx status the posted value carries a
     * PraiseResult.
     */
    public LiveData<TData<PraiseResult>> praiseTopic(String topicUuid) {
        final MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addPraise(topicUuid, AccountManager.getInstance().getAccount().getPuid())
                .enqueue(new Callback<TData<PraiseResult>>() {
                    @Override
                    public void onFailure(Call<TData<PraiseResult>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<PraiseResult>> call, Response<TData<PraiseResult>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Returns the LiveData that GroupApi.checkCircleActivity produces, unchanged, with no callback
     * or MediatorLiveData in this class. When it emits, and how loading, success and error fill
     * the Resource2 wrapper, depends on that API's Retrofit setup.
     */
    public LiveData<Resource2<TMsg<TData<String>>>> fetchGroupAdMaps(Map<String, String> queries) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).checkCircleActivity(queries);
    }

    /**
     * Sends GroupApi.updateCircle with the current puid and queries to the group host and posts
     * the TData<String> reply on a 2xx status.
     */
    public LiveData<TData<String>> fetchTopicExtra(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).updateCircle(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.updateTopic with the topic uuid and the current puid. A transport failure
     * still produces a value, so observers can tell a failed attempt from one that is still
     * pending.
     */
    public LiveData<TData<TopicEditResult>> updateTopic(String topicUuid, Map<String, Object> queries) {
        final MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        // Appending an empty string turns a null topicUuid into the text "null" instead of passing
        // null to the API.
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .updateTopic(topicUuid + "", AccountManager.getInstance().getAccount().getPuid(), queries)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    // Retrofit calls onFailure for I/O errors and for exceptions while creating
                    // the request or processing the response, not for HTTP error codes. A 4xx or
                    // 5xx reply goes to onResponse, fails isSuccessful and posts nothing.
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                        // A new TData is built for each failure, and only its error message is set
                        // here. Any other fields keep whatever defaults TData gives them.
                        TData<TopicEditResult> data = new TData<>();
                        // ErrorMessages.getMessage turns the Throwable into the text shown to
                        // observers, so the exception itself is not passed on.
                        data.setErrorMsg(ErrorMessages.getMessage(t));
                        result.postValue(data);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Follows the same flow as updateTopic but calls GroupApi.updateCheckRefuseTopic. A transport
     * error here also posts a TData carrying the ErrorMessages text, and a null uuid becomes
     * "null" in the same way.
     */
    public LiveData<TData<TopicEditResult>> updateCheckRefuseTopic(String topicUuid, Map<String, Object> queries) {
        final MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .updateCheckRefuseTopic(topicUuid + "", AccountManager.getInstance().getAccount().getPuid(), queries)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                        TData<TopicEditResult> data = new TData<>();
                        data.setErrorMsg(ErrorMessages.getMessage(t));
                        result.postValue(data);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteReason with the current puid and queries to the group host and posts
     * the TData<String> reply on a 2xx status.
     */
    public LiveData<TData<String>> fetchTopicSetting(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).deleteReason(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Calls GroupApi.updateData with the current puid and queries. It is the only method here
     * whose transport failure posts null, so its observers must treat a null TData as failure
     * rather than look for an error message inside it.
     */
    public LiveData<TData<String>> fetchTopicMeta(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true).create(GroupApi.class).updateData(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        // LiveData dispatches a posted null like any other value, so active
                        // observers are notified and receive null.
                        result.postValue(null);
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addData with the current puid and queries to the group host. It posts the
     * body only for a 2xx status.
     */
    public LiveData<TData<String>> fetchTopicNotice(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addData(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addReason with the current puid and queries to the group host. The posted
     * TData wraps a single TopicTagsInfo, not a list.
     */
    public LiveData<TData<TopicTagsInfo>> fetchTopicTagInfo(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addReason(puid, queries)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {

                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addCheckRemind to the group host. fetchTopicLinks, which calls
     * updateCheckRemind, uses the forum host instead, so the paired requests go to different base
     * URLs.
     */
    public LiveData<TData<String>> fetchTopicCounters(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addCheckRemind(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.updateReason with the current puid and queries to the group host and posts a
     * TData wrapping one TopicTagsInfo.
     */
    public LiveData<TData<TopicTagsInfo>> fetchTopicFeed(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).updateReason(puid, queries)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.updateCheckRemind with the current puid and queries to the forum host, not
     * the group host used by addCheckRemind and deleteCheckRemind.
     */
    public LiveData<TData<String>> fetchTopicLinks(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true)
                .create(GroupApi.class).updateCheckRemind(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteCheckRemind with the current puid and queries to the group host and
     * posts the TData<String> reply.
     */
    public LiveData<TData<String>> fetchTopicInfoList(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true).create(GroupApi.class)
                .deleteCheckRemind(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteDraftList with the current puid and queries to the forum host. The
     * posted value is a plain TData<String>.
     */
    public LiveData<TData<String>> fetchTopicBadges(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true).create(GroupApi.class).deleteDraftList(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addComment with the current puid and queries to the forum host, the same host
     * as the other comment requests in this class.
     */
    public LiveData<TData<String>> fetchTopicHistory(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true)
                .create(GroupApi.class).addComment(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addDraft with the current puid and the caller's queries to the group host.
     * Like updateTopic and createTopic, it posts a TData with an ErrorMessages text on transport
     * failure and the body on a 2xx reply.
     */
    public LiveData<TData<TopicEditResult>> deleteTopic(Map<String, Object> queries) {
        final MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addDraft(AccountManager.getInstance().getAccount().getPuid(), queries)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                        // Each failure gets its own TData, so a later retry through this method
                        // cannot overwrite an earlier failure object.
                        TData<TopicEditResult> data = new TData<>();
                        data.setErrorMsg(ErrorMessages.getMessage(t));
                        result.postValue(data);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.updateLabel with the current puid and queries to the group host and posts one
     * TopicTagsInfo wrapped in TData.
     */
    public LiveData<TData<TopicTagsInfo>> fetchTopicCategories(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true).create(GroupApi.class).updateLabel(puid, queries)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Returns GroupApi.addOrUpdateCircleActivity's LiveData unchanged. Its Resource2 wraps a TMsg
     * around a TData of GroupAdMapBean, and every state it reports comes from that API, not from
     * this class.
     */
    public LiveData<Resource2<TMsg<TData<GroupAdMapBean>>>> fetchAdMapList(Map<String, String> queries) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addOrUpdateCircleActivity(queries);
    }

    /**
     * Sends GroupApi.addLabel with the current puid and queries to the group host and posts one
     * TopicTagsInfo.
     */
    public LiveData<TData<TopicTagsInfo>> fetchTopicSummary(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addLabel(puid, queries)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addTopic with the current puid and the caller's queries. It reports failures
     * the same way as updateTopic, so an observer sees either the server's TopicEditResult or a
     * TData holding only an error message.
     */
    public LiveData<TData<TopicEditResult>> createTopic(Map<String, Object> queries) {
        final MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addTopic(AccountManager.getInstance().getAccount().getPuid(), queries)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                        TData<TopicEditResult> data = new TData<>();
                        data.setErrorMsg(ErrorMessages.getMessage(t));
                        result.postValue(data);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteComment with the current puid and queries to the forum host and posts
     * the TData<String> reply.
     */
    public LiveData<TData<String>> fetchTopicDrafts(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true).create(GroupApi.class).deleteComment(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.setCommentTop with the current puid and queries to the forum host.
     * fetchTopicRecords sends the matching cancelCommentTop request.
     */
    public LiveData<TData<String>> fetchTopicFavorites(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true).create(GroupApi.class).setCommentTop(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Calls GroupApi.cancelPraise with the given uuid and the current puid, posting a PraiseResult
     * on a 2xx status. Its argument order matches praiseTopic, with the uuid first.
     */
    public LiveData<TData<PraiseResult>> praiseReply(String replyUuid) {
        final MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true).create(GroupApi.class)
                .cancelPraise(replyUuid, AccountManager.getInstance().getAccount().getPuid())
                .enqueue(new Callback<TData<PraiseResult>>() {
                    @Override
                    public void onFailure(Call<TData<PraiseResult>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<PraiseResult>> call, Response<TData<PraiseResult>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Returns GroupApi.deleteActivity's LiveData unchanged. Because nothing is enqueued here,
     * whether and when the request runs depends on that API's Retrofit call adapter.
     */
    public LiveData<Resource2<TMsg<TData<String>>>> fetchGroupAdMapsFull(Map<String, String> queries) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).deleteActivity(queries);
    }

    /**
     * Sends GroupApi.cancelCommentTop with the current puid and queries to the forum host, where
     * setCommentTop also goes.
     */
    public LiveData<TData<String>> fetchTopicRecords(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true).create(GroupApi.class).cancelCommentTop(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.insertOrUpdateGroupAuthority to the forum host. fetchGroupAuthority reads
     * authority from the group host, so writes and reads here use different base URLs.
     */
    public LiveData<TData<String>> fetchTopicLikes(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true).create(GroupApi.class).insertOrUpdateGroupAuthority(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.addCommentPraise with the current puid and queries to the group host, whereas
     * most other comment requests go to the forum host.
     */
    public LiveData<TData<String>> fetchTopicComments(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).addCommentPraise(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.cancelCommentPraise with the current puid and queries to the group host, the
     * same host as addCommentPraise.
     */
    public LiveData<TData<String>> fetchTopicShares(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).cancelCommentPraise(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Returns GroupApi.sortCircleActivity's LiveData unchanged. Like the other Resource2 methods,
     * it takes String-valued queries and reads no account id here.
     */
    public LiveData<Resource2<TMsg<TData<String>>>> fetchMsgGroups(Map<String, String> queries) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).sortCircleActivity(queries);
    }

    /**
     * Sends GroupApi.updateExtendItem with the current puid and queries to the group host.
     * fetchCommModules reads the same items through getExtendItem.
     */
    public LiveData<TData<String>> fetchTopicRanks(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).updateExtendItem(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.updateLabelSort with the current puid and queries to the forum host, while
     * addLabel, updateLabel and deleteLabel go to the group host.
     */
    public LiveData<TData<String>> fetchTopicPolls(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true)
                .create(GroupApi.class).updateLabelSort(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteLabel with the current puid and queries to the group host and posts the
     * TData<String> reply.
     */
    public LiveData<TData<String>> fetchTopicOptions(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).deleteLabel(puid, queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteReply for one reply, identified by topicId and replyId, with
     * String-valued queries. The account id it sends is the uid, not the puid.
     */
    public LiveData<TData<String>> fetchReplyStatus(Long topicId, String replyId, Map<String, String> queries) {
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        // String.valueOf on a null Long gives the text "null". This is the only call in the class
        // that sends getUid; every other call that sends an account id uses getPuid.
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteReply(String.valueOf(topicId), replyId, AccountManager.getInstance().getAccount().getUid(), queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.deleteTopic with circleId, topicId and the current puid as positional
     * arguments, plus String-valued queries. It posts the TData<String> reply on a 2xx status.
     */
    public LiveData<TData<String>> fetchCircleTopic(String circleId, String topicId, Map<String, String> queries) {
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteTopic(circleId, topicId, AccountManager.getInstance().getAccount().getPuid(), queries)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.getDraftList with the current puid and queries to the group host. The reply
     * is parsed as a TPageOffTopicList of Topic wrapped in TData.
     */
    public LiveData<TData<TPageOffTopicList<Topic>>> fetchTopicPage(Map<String, Object> queries) {
        final MediatorLiveData<TData<TPageOffTopicList<Topic>>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getDraftList(AccountManager.getInstance().getAccount().getPuid(), queries)
                .enqueue(new Callback<TData<TPageOffTopicList<Topic>>>() {
                    @Override
                    public void onFailure(Call<TData<TPageOffTopicList<Topic>>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TPageOffTopicList<Topic>>> call, Response<TData<TPageOffTopicList<Topic>>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }


    /**
     * Returns GroupApi.getCircleActivityList's LiveData unchanged. Its Resource2 carries a TMsg
     * whose TData holds a GroupAdMapList.
     */
    public LiveData<Resource2<TMsg<TData<GroupAdMapList>>>> fetchAdMapsAll(Map<String, String> queries) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getCircleActivityList(queries);
    }

    /**
     * Sends GroupApi.getTopCommentList with the current puid and queries to the forum host. It
     * posts the same TDataList of ReplyInfoBean type as fetchReplyInfos.
     */
    public LiveData<TDataList<ReplyInfoBean>> fetchReplyList(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TDataList<ReplyInfoBean>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://forum.example/", true)
                .create(GroupApi.class).getTopCommentList(puid, queries)
                .enqueue(new Callback<TDataList<ReplyInfoBean>>() {
                    @Override
                    public void onFailure(Call<TDataList<ReplyInfoBean>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<ReplyInfoBean>> call, Response<TDataList<ReplyInfoBean>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }

    /**
     * Sends GroupApi.getExtendItem with the current puid and queries to the group host. The reply
     * is parsed into a TopicParseList of CommModuleSetupBean and posted only for a 2xx status.
     */
    public LiveData<TData<TopicParseList<CommModuleSetupBean>>> fetchCommModules(Map<String, Object> queries) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicParseList<CommModuleSetupBean>>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class).getExtendItem(puid, queries)
                .enqueue(new Callback<TData<TopicParseList<CommModuleSetupBean>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<CommModuleSetupBean>>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<CommModuleSetupBean>>> call, Response<TData<TopicParseList<CommModuleSetupBean>>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }
                });
        return result;
    }
}
