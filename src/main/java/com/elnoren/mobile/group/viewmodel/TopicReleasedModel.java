/*
 * Loads a user's topic-participation lists from ReplyRepository. Each list is returned as LiveData
 * wrapping Resource2, so observers can tell loading, success and error apart. The three loaders
 * differ only in their paging input: loadReleasedTopics takes a type and a lastValue string,
 * loadRepliedTopics takes a lastUpdate long, and loadLongTopics takes no paging value.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.participate.TopicListLong;
import com.elnoren.mobile.group.participate.ireply.TopicListReply;
import com.elnoren.mobile.group.participate.replyme.TopicListReplyMe;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.net2.Resource2;

import app.group.topic.ReplyRepository;

public class TopicReleasedModel extends AndroidViewModel {

    public final ReplyRepository releasedRepository;

    public MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();

    public TopicReleasedModel(@NonNull Application application) {
        super(application);
        releasedRepository = ReplyRepository.getInstance();
    }

    /**
     * lastValue is forwarded as given. This class keeps no paging position, so the caller supplies
     * the value for each page.
     */
    public LiveData<Resource2<TData<TopicListReply>>> loadReleasedTopics(String uid, int type, String groupId, String lastValue) {
        return releasedRepository.loadReplies(uid, type, groupId, lastValue);
    }

    public LiveData<Resource2<TData<TopicListReplyMe>>> loadRepliedTopics(String uid, String groupId, long lastUpdate) {
        return releasedRepository.loadRepliesToMe(uid, groupId, lastUpdate);
    }

    public LiveData<Resource2<TData<TopicListLong>>> loadLongTopics(String uid, String groupId) {
        return releasedRepository.loadLongTopics(uid, groupId);
    }
}
