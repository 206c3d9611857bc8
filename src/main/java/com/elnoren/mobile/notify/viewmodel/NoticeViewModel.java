/*
 * Gives notice screens one ViewModel over NoticeRepository: nearly every method passes its
 * arguments straight to a repository call and returns that LiveData untouched, so request
 * behaviour lives in the repository. loadFolders is different: it feeds the long-lived folders
 * field, which getFolders exposes. The two count methods read NoticeDao2 in a batch background job
 * and post the number to a new LiveData. getLocalNotice reads from NoticeInfoLoader instead of the
 * repository.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.persistence.NoticeInfoLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import java.util.List;
import java.util.Map;

import notice.db.NoticeDao2;
import task.BackgroundWork;
import task.JobFactory;

public class NoticeViewModel extends AndroidViewModel {
    public NoticeRepository repository;
    /**
     * This holder outlives single requests: loadFolders attaches each fetch to it, and observers
     * obtained through getFolders keep receiving the latest successful list across reloads.
     */
    public MediatorLiveData<List<Folders>> folders = new MediatorLiveData<>();

    public NoticeViewModel(@NonNull Application application) {
        super(application);
        repository = NoticeRepository.getInstance();
    }

    /**
     * Every filter is a String and is handed on in the same order; the repository decides how
     * empty or null filters are treated.
     */
    public LiveData<Resource2<TData<TNoticeData>>> queryNotices(String lastGetId, String type, String notice_type, String from, String folderId, String read, String kw, String tag) {
        return repository.getNoticeData(lastGetId, type, notice_type, from, folderId, read, kw, tag);
    }

    public LiveData<Resource2<Result<String>>> postData(String data) {
        return repository.postMobileLearnData(data);
    }

    public LiveData<Resource2<TData<NoticeReadResult>>> getReadResult(String noticeId, String sid) {
        return repository.getNoticeReadResult(noticeId, sid);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfo(String noticeId, String sid) {
        return repository.getNoticeInfo(noticeId, sid);
    }

    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getReplyTop(String replyId) {
        return repository.getReplyTop(replyId);
    }

    public LiveData<Resource2<TData<String>>> getTopReplyData(String idCode, String replyId) {
        return repository.checkReplyCode(idCode, replyId);
    }

    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getReplyTopResult(String replyId) {
        return repository.getReplyTopStatus(replyId);
    }

    public LiveData<Resource2<Result<String>>> submitData(String data) {
        return repository.postMobileLearnResult(data);
    }

    /**
     * Routes the caller's map to repository.addNotice, while getNoticeInfoByParams below routes a
     * map to updateNotice instead.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfoByMap(Map<String, String> map) {
        return repository.addNotice(map);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfoByParams(Map<String, String> map) {
        return repository.updateNotice(map);
    }

    /**
     * The send_msg_* flags and the two person-id lists go through as Strings in the order shown,
     * so reordering parameters here silently mismatches them with the repository's.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> updateSendSettings(String noticeId, String send_msg_email, String send_msg_sms, String send_msg_voice,
                                                                     String send_msg_app, String send_msg_wx, String puids, String un_puids) {
        return repository.sendNoticeMessages(noticeId, send_msg_email, send_msg_sms, send_msg_voice, send_msg_app, send_msg_wx, puids, un_puids);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeDetail(String noticeId, String sid) {
        return repository.getSentNotice(noticeId, sid);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> queryNoticeInfo(Map<String, String> map) {
        return repository.queryNotices(map);
    }

    public LiveData<Resource2<TData<String>>> saveFolderRules(String folderId, String rules) {
        return repository.setFolderRules(folderId, rules);
    }

    public LiveData<Resource2<TData<Folders>>> createFolder(String folder_name, String rules) {
        return repository.createFolder(folder_name, rules);
    }

    /**
     * The payload type is the raw TData, so observers get it without a type argument.
     */
    public LiveData<Resource2<TData>> collectNotice(String noticeId, String collect) {
        return repository.collectNotice(noticeId, collect);
    }

    public LiveData<Resource2<TData<PraiseResult>>> praise(String type, String relationId, String isPraise) {
        return repository.praiseRelation(type, relationId, isPraise);
    }

    public LiveData<Resource2<TData<NoticeInfo>>> getNotice(String noticeId, String sid) {
        return repository.getNoticeDetail(noticeId, sid);
    }

    public LiveData<Resource2<TData<String>>> removeFolderFilter(String folderId, String filterId) {
        return repository.applyFolderFilter(folderId, filterId);
    }

    /**
     * Unlike most calls here, the result is wrapped in TMsg rather than TData.
     */
    public LiveData<Resource2<TMsg<String>>> sendNotice(String noticeId, String sendTag) {
        return repository.getSendTagResult(noticeId, sendTag);
    }

    public LiveData<Resource2<TData<PullFilter>>> getPullFilter(String folderId, String lastId) {
        return repository.getPullFilter(folderId, lastId);
    }

    /**
     * Reads through NoticeInfoLoader rather than the repository and takes int ids. It returns a
     * bare NoticeInfo, with no Resource2 loading or error state.
     */
    public LiveData<NoticeInfo> getLocalNotice(int noticeId, int sendTag) {
        return NoticeInfoLoader.getInstance().fetchNotice(noticeId, sendTag);
    }

    public LiveData<Resource2<TDataList<Group>>> getGroupList(int maxW, int mems_magnitude, String kw, int page, int pageSize) {
        return repository.getGroupMembers(maxW, mems_magnitude, kw, page, pageSize);
    }

    /**
     * Same as getNoticeMsgSince with updateTime fixed at 0L.
     */
    public LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeMsg(int sendTag, String id, String sid, String s_noticeId, String maxW) {
        return repository.getNoticeMessage(sendTag, id, sid, s_noticeId, maxW, 0L);
    }

    public LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeMsgSince(int sendTag, String id, String sid, String s_noticeId, String maxW, long updateTime) {
        return repository.getNoticeMessage(sendTag, id, sid, s_noticeId, maxW, updateTime);
    }

    //获取收藏通知数量
    public LiveData<Integer> getUnreadCount(Context context) {
        // Created per call. The background job posts the count here once and nothing posts again,
        // so observers see a single value.
        final MediatorLiveData<Integer> unreadCount = new MediatorLiveData<>();

        JobFactory.createBatchJob().submit(new BackgroundWork<Integer>() {
            @Override
            public Integer doInBackground() {
                // countCollected runs inside doInBackground, which keeps the database read off the
                // main thread.
                int result = NoticeDao2.getInstance(context).countCollected();
                // postValue rather than setValue, because this runs on the background thread; the
                // value is delivered on the main thread.
                unreadCount.postValue(result);
                // The count travels through unreadCount, so the job returns null rather than the
                // number.
                return null;
            }
        }).execute();
        return unreadCount;
    }

    public void loadFolders() {
        LiveData<Resource2<List<Folders>>> resource2LiveData = repository.getFolderList();
        // Each call adds a new repository LiveData as a source of the shared folders holder.
        // Sources from earlier calls detach themselves, so overlapping calls can each deliver a
        // list.
        folders.addSource(resource2LiveData, new Observer<Resource2<List<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Folders>> listResource2) {
                // Loading emissions are skipped, so the source stays attached until a final result
                // arrives.
                if (listResource2.isLoading()) return;
                // Detaching after the first non-loading value makes each loadFolders call deliver
                // at most once, even if the repository LiveData emits again later.
                folders.removeSource(resource2LiveData);
                // Only success replaces the list. On failure, folders keeps whatever it last held,
                // or stays unset if no load has succeeded yet.
                if (listResource2.isSuccess()) {
                    folders.setValue(listResource2.data);
                }
            }
        });
    }

    public LiveData<List<Folders>> getFolders() {
        return folders;
    }

    public LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadInfos(String datas) {
        return repository.getNoticeReadInfos(datas);
    }

    //获取可发送提醒的权限
    public LiveData<Resource2<TData<NoticeSendAuthInfo>>> getSendAuth(String sourceType, String noticeId) {
        return repository.getNoticeSendAuth(sourceType, noticeId);
    }

    //获取可以提醒的目标人员以及相关权限
    public LiveData<Resource2<TData<List<NoticeSendAuthInfo>>>> getSendAuthList(String sourceType, String noticeId, String remindTypes) {
        return repository.getRemindAuth(sourceType, noticeId, remindTypes);
    }

    public LiveData<Integer> getUnreadTotal(Context context) {
        MediatorLiveData<Integer> unreadCount = new MediatorLiveData<>();

        // Same pattern as getUnreadCount, but it counts recycled rows through countRecycled.
        JobFactory.createBatchJob().submit(new BackgroundWork<Integer>() {
            @Override
            public Integer doInBackground() {
                int result = NoticeDao2.getInstance(context).countRecycled();
                unreadCount.postValue(result);
                return null;
            }
        }).execute();
        return unreadCount;
    }

    //获取通知的全部通知人员
    public LiveData<Resource2<TListData<ContactPersonInfo>>> getNoticeMembers(String noticeId, String sid, String kw, String lastId, String pageSize) {
        return repository.getOtherReaders(noticeId, sid, kw, lastId, pageSize);
    }

    //获取点赞用户列表
    public LiveData<Resource2<TDataList<NotePraiseUser>>> getPraiseUsers(String relationId, String lastId, String pageSize, String order, String page) {
        return repository.getPraiseUsers(relationId, lastId, pageSize, order, page);
    }

    //获取阅读人员列表
    public LiveData<Resource2<TDataReaderList>> getReaderList(String noticeId, String s_noticeId, String isread, String kw, String lastId,
                                                              String pageSize, String page) {
        // The seven paging and filter arguments go through in order. isread, lastId and page are
        // Strings, so formatting them is up to the caller.
        return repository.getNoticeReaders(noticeId, s_noticeId, isread, kw, lastId, pageSize, page);
    }

    //获取回复的位置
    public LiveData<Resource2<TData<ReplyPosition>>> getReplyPosition(String noticeId, String replyId) {
        return repository.getReplyPosition(noticeId, replyId);
    }

    //获取回复列表
    public LiveData<Resource2<TDataList<TopicReply>>> getReplies(String noticeId, String sid, String lastValue, String pageSize, String order,
                                                                 String maxW, String from) {
        // lastValue, order, maxW and from are passed straight through; what the cursor and
        // ordering mean is up to the repository.
        return repository.getReplies(noticeId, sid, lastValue, pageSize, order, maxW, from);
    }

    //获取通知（群发消息）的阅读情况（内部人员）
    public LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getNoticePersonnel(String noticeId){
        return repository.getNoticePersonnelDetails(noticeId);
    }
}
