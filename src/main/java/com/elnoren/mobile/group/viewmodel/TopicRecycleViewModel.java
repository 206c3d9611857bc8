/*
 * Exposes recycle-bin operations for topics, replies and resources as LiveData. Each method
 * forwards its url, id or snapshot arguments unchanged to one TopicRepository fetched in the
 * constructor. Every method returns the repository's LiveData directly and keeps no state of its
 * own, so request building and parsing happen in the repository. The history, trash and by-date
 * loaders take a snapShot string that the caller supplies and this class passes through untouched.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.gartetor.to.TData;

import app.group.topic.TopicRepository;

/**
 * 类描述: 话题回收箱
 */

public class TopicRecycleViewModel extends AndroidViewModel {

    /**
     * Public and final; it is assigned once in the constructor and shared by every method below.
     */
    public final TopicRepository recycleRepository;

    public TopicRecycleViewModel(@NonNull Application application) {
        super(application);
        recycleRepository = TopicRepository.getInstance();
    }

    public LiveData<TData<String>> emptyRecycleBin(String bbsid) {
        return recycleRepository.loadBbsSummary(bbsid);
    }

    public LiveData<TData<String>> loadRecycleStatus(String url) {
        return recycleRepository.loadBbsDetail(url);
    }

    public LiveData<TData<String>> countRecycledTopics(String url) {
        return recycleRepository.loadBbsSettings(url);
    }

    /**
     * puids is a single String passed as is; this method neither splits nor validates it.
     */
    public LiveData<TData<String>> restoreTopics(String url, String puids) {
        return recycleRepository.deleteResources(url, puids);
    }

    public LiveData<TData<String>> deleteTopicsPermanently(String url, String puids) {
        return recycleRepository.removeResources(url, puids);
    }

    public LiveData<TData<String>> restoreResources(String url, String resourceId) {
        return recycleRepository.shareResources(url, resourceId);
    }

    public LiveData<TData<String>> deleteResources(String url, String resourceId) {
        return recycleRepository.transferResources(url, resourceId);
    }

    /**
     * Returns a TopicRecycleList, whereas the topic and reply page loaders below return a
     * TopicParseList of Topic.
     */
    public LiveData<TData<TopicRecycleList>> loadRecycleList(String url, String param) {
        return recycleRepository.loadRecycledTopics(url, param);
    }

    public LiveData<TData<TopicParseList<Topic>>> loadRecycledTopicPage(String getTopicUrl, String topicId) {
        return recycleRepository.loadTopics(getTopicUrl, topicId);
    }

    public LiveData<TData<TopicParseList<Topic>>> loadRecycledReplyPage(String getReplyUrl, String replyId) {
        return recycleRepository.loadTopicsPage(getReplyUrl, replyId);
    }

    /**
     * Takes only the topic id, with no url, unlike the other loaders in this class.
     */
    public LiveData<TData<TopicBody>> loadRecycledTopicBody(String topicId) {
        return recycleRepository.loadTopicBody(topicId);
    }


    /**
     * snapShot is forwarded unchanged; this class neither stores nor advances it between calls, so
     * the caller tracks it.
     */
    public LiveData<TData<TopicRecycleList>> loadRecycleHistory(String url, String snapShot) {
        return recycleRepository.loadRecycledTopicsPage(url, snapShot);
    }

    public LiveData<TData<TopicRecycleList>> loadRecycleTrash(String deleteUrl, String snapShot) {
        return recycleRepository.loadRecycledTopicsByTime(deleteUrl, snapShot);
    }

    public LiveData<TData<TopicParseList<Topic>>> loadRecycledTopicsByDate(String bbsAllIncludeRsType, String snapShot) {
        return recycleRepository.loadTopicsByTime(bbsAllIncludeRsType, snapShot);
    }

    /**
     * Both arguments are plain strings: a target url and a params string that the caller builds.
     */
    public LiveData<TData<String>> restoreTopic(String moveFileToFolder, String params) {
        return recycleRepository.moveResourcesToFolder(moveFileToFolder, params);
    }

    public LiveData<TData<String>> purgeTopic(String url, String puids) {
        return recycleRepository.restoreResources(url, puids);
    }

    /**
     * The url and the reply puid go to removeFromFolder, and the result is delivered as TData
     * holding a String.
     */
    public LiveData<TData<String>> purgeReply(String url, String replyPuid) {
        return recycleRepository.removeFromFolder(url, replyPuid);
    }
}
