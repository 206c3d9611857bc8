/*
 * Wraps group API calls that list, clear, delete and restore a user's topics, invitations and
 * folders on a board, and that fetch a single recycled resource. Every method first reads the
 * current account's puid, builds a fresh Retrofit client, enqueues one GroupApi call and returns a
 * new MediatorLiveData. That LiveData receives the response body only for a 2xx status. Transport
 * failures and other statuses post nothing, so the LiveData stays without a value and its
 * observers are never called; loadTopicBody is the only method that logs a failure. Each call
 * returns a separate LiveData, so callers observe the one returned for that request.
 */
package app.group.topic;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.circle.GroupApi;
import app.net2.RetrofitProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicRepository {
    public static TopicRepository instance;

    /**
     * Lazily creates the shared instance; the second null check inside the class lock keeps two
     * first callers from each building one.
     */
    public static TopicRepository getInstance() {
        if (instance == null) {
            synchronized (TopicRepository.class) {
                if (instance == null) {
                    instance = new TopicRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends clearTopicAndFolder with the current puid and board bbsid, then posts the server's
     * TData<String> reply.
     */
    public LiveData<TData<String>> loadBbsSummary(String bbsid) {
        // getPuid() is called on whatever getAccount() returns, so an account has to be present
        // before this runs; the same holds for every method below.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A MediatorLiveData without sources works as a plain mutable holder that starts with no
        // value.
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .clearTopicAndFolder(puid, bbsid)
                .enqueue(new Callback<TData<String>>() {
                    // Transport failures post nothing, so an observer waiting on this LiveData
                    // gets no callback for this request.
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        // Only 2xx replies reach observers. postValue can run on any thread, and a
                        // 204 or 205 reply gives a null body, which is posted as is.
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Sends clearRecycleBin with puid and bbsid; the outcome is posted under the same 2xx-only
     * rule as loadBbsSummary.
     */
    public LiveData<TData<String>> loadBbsDetail(String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .clearRecycleBin(puid, bbsid)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Sends clearRecycleInvitation with puid and bbsid and posts the body only for a 2xx reply.
     */
    public LiveData<TData<String>> loadBbsSettings(String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .clearRecycleInvitation(puid, bbsid)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Calls deleteMyCheckingTopic with puid and the resourceIds string, passed unchanged in
     * whatever format the caller built.
     */
    public LiveData<TData<String>> deleteResources(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteMyCheckingTopic(puid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Calls deleteMyCheckRefuseTopic with puid and resourceIds; as in every method here, a failure
     * leaves the LiveData without a value.
     */
    public LiveData<TData<String>> removeResources(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteMyCheckRefuseTopic(puid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Sends deleteResource with puid, bbsid and resourceIds, in that order, and posts the
     * TData<String> reply on a 2xx status.
     */
    public LiveData<TData<String>> shareResources(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteResource(puid, bbsid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Sends deleteMyTopicByBatch with puid, bbsid and resourceIds; the result handling matches
     * shareResources.
     */
    public LiveData<TData<String>> transferResources(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteMyTopicByBatch(puid, bbsid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches a TopicRecycleList through getDelReasonList. lastValue is forwarded unchanged as the
     * third argument, and this class keeps no paging state, so the caller has to track lastValue
     * between calls.
     */
    public LiveData<TData<TopicRecycleList>> loadRecycledTopics(String bbsid, String lastValue) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicRecycleList>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getDelReasonList(puid, bbsid, lastValue)
                .enqueue(new Callback<TData<TopicRecycleList>>() {
                    // No value is posted on failure, so a paging caller that waits for this
                    // LiveData does not learn that the page failed.
                    @Override
                    public void onFailure(Call<TData<TopicRecycleList>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches a TopicParseList of Topic through getMyCheckList with puid, bbsid and the
     * caller-supplied lastValue.
     */
    public LiveData<TData<TopicParseList<Topic>>> loadTopics(String bbsid, String lastValue) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicParseList<Topic>>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getMyCheckList(puid, bbsid, lastValue)
                .enqueue(new Callback<TData<TopicParseList<Topic>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<Topic>>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<Topic>>> call, Response<TData<TopicParseList<Topic>>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches a TopicParseList of Topic through getMyCheckRefuseList; the arguments and posting
     * rule are the same as in loadTopics.
     */
    public LiveData<TData<TopicParseList<Topic>>> loadTopicsPage(String bbsid, String lastValue) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicParseList<Topic>>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getMyCheckRefuseList(puid, bbsid, lastValue)
                .enqueue(new Callback<TData<TopicParseList<Topic>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<Topic>>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<Topic>>> call, Response<TData<TopicParseList<Topic>>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches one TopicBody through getRecycleResource using only puid and resourceId, with no
     * board id.
     */
    public LiveData<TData<TopicBody>> loadTopicBody(String resourceId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicBody>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getRecycleResource(puid, resourceId)
                .enqueue(new Callback<TData<TopicBody>>() {
                    @Override
                    public void onFailure(Call<TData<TopicBody>> call, Throwable t) {
                        // Throwable.toString() gives the exception class name and message. It is
                        // written at debug level under the tag "TopicRecycleRepository", so log
                        // searches need that tag rather than this class's name.
                        String msg = t.toString();
                        LogFacade.createWriter().t().d("TopicRecycleRepository", msg);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicBody>> call, Response<TData<TopicBody>> response) {
                        // On success the body is posted. On a non-2xx reply nothing is posted and
                        // nothing is logged; only transport failures reach the log call above.
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches a TopicRecycleList through getRecycleDataList with puid, bbsid and lastValue; it has
     * the same result type as loadRecycledTopics but calls a different endpoint.
     */
    public LiveData<TData<TopicRecycleList>> loadRecycledTopicsPage(String bbsid, String lastValue) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicRecycleList>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getRecycleDataList(puid, bbsid, lastValue)
                .enqueue(new Callback<TData<TopicRecycleList>>() {
                    @Override
                    public void onFailure(Call<TData<TopicRecycleList>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches a TopicRecycleList through getRecycleInvitationDataList with puid, bbsid and
     * lastValue, and posts only 2xx bodies.
     */
    public LiveData<TData<TopicRecycleList>> loadRecycledTopicsByTime(String bbsid, String lastValue) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicRecycleList>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getRecycleInvitationDataList(puid, bbsid, lastValue)
                .enqueue(new Callback<TData<TopicRecycleList>>() {
                    @Override
                    public void onFailure(Call<TData<TopicRecycleList>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fetches a TopicParseList of Topic through getMyTopicListPaged with puid, bbsid and
     * lastValue.
     */
    public LiveData<TData<TopicParseList<Topic>>> loadTopicsByTime(String bbsid, String lastValue) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<TopicParseList<Topic>>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getMyTopicListPaged(puid, bbsid, lastValue)
                .enqueue(new Callback<TData<TopicParseList<Topic>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<Topic>>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<Topic>>> call, Response<TData<TopicParseList<Topic>>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Calls recoveryTopic with bbsid first and puid second, the reverse of the list and delete
     * calls above, so keep this order when changing the arguments.
     */
    public LiveData<TData<String>> moveResourcesToFolder(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .recoveryTopic(bbsid, puid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Calls recoveryInvitation with bbsid, puid and resourceIds in that order and posts the
     * TData<String> reply on a 2xx status.
     */
    public LiveData<TData<String>> restoreResources(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .recoveryInvitation(bbsid, puid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Calls recoveryTopicFolder, again with bbsid before puid; as elsewhere, a failed call leaves
     * the returned LiveData empty.
     */
    public LiveData<TData<String>> removeFromFolder(String bbsid, String resourceIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .recoveryTopicFolder(bbsid, puid, resourceIds)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }
}
