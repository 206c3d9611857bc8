/*
 * Fetches reply listings for the group feature: a user's own replies, replies addressed to a user,
 * and a user's long topic list. Each method builds a fresh Retrofit client for the group base URL,
 * creates the GroupApi proxy and returns the LiveData that the API method itself produces, so this
 * class registers no callbacks and holds no state besides its shared instance.
 */
package app.group.topic;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.participate.TopicListLong;
import com.elnoren.mobile.group.participate.ireply.TopicListReply;
import com.elnoren.mobile.group.participate.replyme.TopicListReplyMe;
import com.gartetor.to.TData;

import app.circle.GroupApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class ReplyRepository {
    public static ReplyRepository instance;

    /**
     * Returns the shared instance, creating it on the first call; the second null check under the
     * class lock keeps two first callers from each constructing one.
     */
    public static ReplyRepository getInstance() {
        if (instance == null) {
            synchronized (ReplyRepository.class) {
                if (instance == null) {
                    instance = new ReplyRepository();
                }
            }
        }
        return instance;
    }

    /**
     * All four arguments go to getMyReplys unchanged and in the same order.
     */
    public LiveData<Resource2<TData<TopicListReply>>> loadReplies(String uid, int maxW, String bbsid, String mLastValue) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getMyReplys(uid, maxW, bbsid, mLastValue);
    }

    public LiveData<Resource2<TData<TopicListReplyMe>>> loadRepliesToMe(String puid, String bbsid, long mLastValue) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getReplysToMeWithPoff(puid, bbsid, mLastValue);
    }

    public LiveData<Resource2<TData<TopicListLong>>> loadLongTopics(String puid, String bbsid) {
        return RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getMyTopicListWithPoffLive(puid, bbsid);
    }
}
