/*
 * Wraps the notice web service for the UI layer. Each request method builds a fresh NoticeApi
 * through RetrofitProvider, sends the current account's puid first, and returns the call as
 * LiveData of Resource2. The puid is read from AccountManager at call time, so an account must
 * exist before any request. Some methods instead subscribe the given LifecycleOwner and Observer
 * themselves and return nothing. Two methods install custom converters: the folder list goes
 * through parseFoldersResponse into parseFolders, and the single-notice fetch parses its envelope
 * by hand. Two calls use a different base URL and the group query uses a third.
 */
package com.elnoren.mobile.notify.persistence;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeApi;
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知 接口仓库
 */
public class NoticeRepository {
    /**
     * Created eagerly when the class loads, and getInstance just returns it.
     */
    public static NoticeRepository instance = new NoticeRepository();

    public static NoticeRepository getInstance() {
        return instance;
    }

    /**
     * Sends the filter arguments in order after the puid, then four fixed values "20", "0", "10"
     * and "30" that callers cannot change.
     */
    public LiveData<Resource2<TData<TNoticeData>>> getNoticeData(String lastGetId,
                                                                 String type,
                                                                 String notice_type,
                                                                 String from,
                                                                 String folderId,
                                                                 String read,
                                                                 String kw,
                                                                 String tag) {
        // A new Retrofit instance and API proxy are built on every call, and nothing is cached
        // between requests.
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.getMyNotices(AccountManager.getInstance().getAccount().getPuid(),
                lastGetId,
                type,
                notice_type,
                from,
                folderId,
                read,
                kw,
                tag,
                "20",
                "0",
                "10",
                "30"
        );
    }

    /**
     * Uses a custom converter so that the body becomes a List<Folders> directly rather than a
     * wrapped TData. The raw text passes through parseFoldersResponse to parseFolders.
     */
    public LiveData<Resource2<List<Folders>>> getFolderList() {
        NoticeApi api = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<List<Folders>>() {
                    @Override
                    public List<Folders> convert(ResponseBody responseBody) throws IOException {
                        // ResponseBody.string() consumes the body, so the text can be read only
                        // once here.
                        return parseFoldersResponse(NoticeRepository.this, responseBody.string());
                    }
                })
                .build("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.getFolders(AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Returns the "data" array of a JSON object as folders, or null when the text is empty, the
     * array is missing or parsing fails. For {"data":[]} the result is an empty list. For
     * {"data":{}}, optJSONArray yields null, so the result is null.
     */
    public final List<Folders> parseFolders(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        List<Folders> folders = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                // Gson with a TypeToken keeps the generic List<Folders> type that a plain class
                // literal would lose.
                folders = GsonHolder.gson().fromJson(jsonArray.toString(), new TypeToken<List<Folders>>() {
                }.getType());
            }
        } catch (Exception e) {
            // The error is only printed, and folders is still null here because it is assigned
            // only after Gson succeeds.
            e.printStackTrace();
        }
        return folders;
    }

    /**
     * Uses createTokenRetrofit and passes folderId and lastId to the getFilters endpoint.
     */
    public LiveData<Resource2<TData<PullFilter>>> getPullFilter(String folderId, String lastId) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.getFilters(
                AccountManager.getInstance().getAccount().getPuid(),
                folderId,
                lastId
        );
    }

    /**
     * Returns nothing and subscribes the observer under the owner's lifecycle instead, so results
     * stop arriving once the owner is destroyed.
     */
    public void updateFolderOrders(LifecycleOwner owner, String folderOrders, Observer<Resource2<TData<Folders>>> observer) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        LiveData<Resource2<TData<Folders>>> data = api.reorderFolders(
                AccountManager.getInstance().getAccount().getPuid(),
                folderOrders
        );
        data.observe(owner, observer);
    }

    /**
     * Invokes the deleteNotice endpoint with noticeId and sendTag and returns its TMsg result.
     */
    public LiveData<Resource2<TMsg<String>>> getSendTagResult(String noticeId, String sendTag) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.deleteNotice(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sendTag);
    }

    /**
     * Invokes deleteFolders. Each JSONArray is sent as its JSON text, and a null array is sent as
     * an empty string, so folderUuids ["a","b"] travels as the text ["a","b"]. The observer is
     * then subscribed to the owner's lifecycle.
     */
    public void moveNoticesToFolders(LifecycleOwner owner, JSONArray folderUuids, JSONArray noticeIds, Observer<Resource2<TData<Folders>>> observer) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        LiveData<Resource2<TData<Folders>>> data = api.deleteFolders(
                AccountManager.getInstance().getAccount().getPuid(),
                folderUuids == null ? "" : folderUuids.toString(),
                noticeIds != null ? noticeIds.toString() : ""
        );
        data.observe(owner, observer);
    }

    /**
     * Invokes the deleteFilter endpoint with the folder id and filter id.
     */
    public LiveData<Resource2<TData<String>>> applyFolderFilter(String folderId, String filterId) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.deleteFilter(
                AccountManager.getInstance().getAccount().getPuid(),
                folderId,
                filterId
        );
    }

    /**
     * Invokes deleteOrRecycleNotice with the array's JSON text, or an empty string when it is
     * null, and passes the integer type straight through.
     */
    public LiveData<Resource2<TData<String>>> submitParams(JSONArray params, int type) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.deleteOrRecycleNotice(
                AccountManager.getInstance().getAccount().getPuid(),
                params == null ? "" : params.toString(),
                type
        );
    }

    /**
     * Invokes the cancelNoticeTop endpoint with noticeId and sid, and the reply is typed as
     * TData<NoticeInfo>.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeDetail(String noticeId, String sid) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.cancelNoticeTop(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sid
        );
    }

    /**
     * Invokes addOrCancelPraise, forwarding type, relationId and isPraise unchanged as strings.
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseRelation(String type, String relationId, String isPraise) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.addOrCancelPraise(
                AccountManager.getInstance().getAccount().getPuid(),
                type,
                relationId,
                isPraise
        );
    }

    /**
     * Invokes addOrCancelCollect. The returned TData is raw, so callers get no typed payload.
     */
    public LiveData<Resource2<TData>> collectNotice(String noticeId, String collect) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.addOrCancelCollect(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                collect
        );
    }

    /**
     * Takes one folder uuid and the notice ids already as a string, invokes addNoticeToFolder, and
     * then subscribes the observer to the owner's lifecycle.
     */
    public void moveNoticesToFolder(LifecycleOwner owner, String folder_uuid, String noticeIds, Observer<Resource2<TData<Folders>>> observer) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        LiveData<Resource2<TData<Folders>>> data = api.addNoticeToFolder(
                AccountManager.getInstance().getAccount().getPuid(),
                folder_uuid,
                noticeIds
        );
        data.observe(owner, observer);
    }

    /**
     * Invokes addFolder with the folder name and the rules string, and returns the LiveData
     * without observing it.
     */
    public LiveData<Resource2<TData<Folders>>> createFolder(String folder_name, String rules) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        LiveData<Resource2<TData<Folders>>> data = api.addFolder(
                AccountManager.getInstance().getAccount().getPuid(),
                folder_name,
                rules
        );
        return data;
    }

    /**
     * Invokes addFilter for an existing folder with the rules string.
     */
    public LiveData<Resource2<TData<String>>> setFolderRules(String folderId, String rules) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        LiveData<Resource2<TData<String>>> data = api.addFilter(
                AccountManager.getInstance().getAccount().getPuid(),
                folderId,
                rules
        );
        return data;
    }

    /**
     * Invokes the updateNotice endpoint with the map's entries forwarded as given.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> queryNotices(Map<String, String> map) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.updateNotice(
                AccountManager.getInstance().getAccount().getPuid(),
                map
        );
    }

    /**
     * Invokes updateFolder with the uuid, the name and the top string, then subscribes the
     * observer to the owner's lifecycle.
     */
    public void updateFolder(LifecycleOwner owner, String folder_uuid, String folder_name, String top, Observer<Resource2<TData<Folders>>> observer) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        LiveData<Resource2<TData<Folders>>> data = api.updateFolder(
                AccountManager.getInstance().getAccount().getPuid(),
                folder_uuid,
                folder_name,
                top
        );
        data.observe(owner, observer);
    }

    /**
     * Invokes the setNoticeTop endpoint with noticeId and sid.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getSentNotice(String noticeId, String sid) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.setNoticeTop(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sid
        );
    }

    /**
     * Built with createRetrofit, not a token variant, against a different base URL. It posts the
     * data string to publishActiveNotice and returns a Result rather than a TData.
     */
    public LiveData<Resource2<Result<String>>> postMobileLearnData(String data) {
        NoticeApi api = RetrofitProvider.createRetrofit("https://mobilelearn.service.example/")
                .create(NoticeApi.class);
        return api.publishActiveNotice(
                AccountManager.getInstance().getAccount().getPuid(),
                data
        );
    }

    /**
     * Invokes setReplyTop for one reply id.
     */
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getReplyTopStatus(String replyId) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.setReplyTop(
                AccountManager.getInstance().getAccount().getPuid(),
                replyId
        );
    }

    /**
     * Invokes deleteReply with idCode and replyId.
     */
    public LiveData<Resource2<TData<String>>> checkReplyCode(String idCode, String replyId) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.deleteReply(
                AccountManager.getInstance().getAccount().getPuid(),
                idCode,
                replyId
        );
    }

    /**
     * Invokes cancelReplyTop for one reply id.
     */
    public LiveData<Resource2<TData<NoticeReplyTopResult>>> getReplyTop(String replyId) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.cancelReplyTop(
                AccountManager.getInstance().getAccount().getPuid(),
                replyId
        );
    }

    /**
     * Invokes the recallNotice endpoint with noticeId and sid.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> getNoticeInfo(String noticeId, String sid) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.recallNotice(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sid
        );
    }

    /**
     * Invokes readNotice with noticeId and sid and returns its NoticeReadResult.
     */
    public LiveData<Resource2<TData<NoticeReadResult>>> getNoticeReadResult(String noticeId, String sid) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.readNotice(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sid
        );
    }

    /**
     * Uses the same client setup and base URL as postMobileLearnData, but posts to
     * sendNoticeLegacy.
     */
    public LiveData<Resource2<Result<String>>> postMobileLearnResult(String data) {
        NoticeApi api = RetrofitProvider.createRetrofit("https://mobilelearn.service.example/")
                .create(NoticeApi.class);
        return api.sendNoticeLegacy(
                AccountManager.getInstance().getAccount().getPuid(),
                data
        );
    }

    /**
     * A new random UUID string is generated on each call and sent along with the form map, so
     * every request carries a newly generated value.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> addNotice(Map<String, String> map) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.sendNoticeForm(
                AccountManager.getInstance().getAccount().getPuid(),
                UUID.randomUUID().toString(),
                map
        );
    }

    /**
     * Has the same shape as addNotice, including a fresh random UUID on each call, but sends to
     * sendNoticeAttachment.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> updateNotice(Map<String, String> map) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.sendNoticeAttachment(
                AccountManager.getInstance().getAccount().getPuid(),
                UUID.randomUUID().toString(),
                map
        );
    }

    /**
     * Forwards the five send_msg channel values and the puids and un_puids strings unchanged to
     * sendNoticeRemind.
     */
    public LiveData<Resource2<TData<NoticeInfo>>> sendNoticeMessages(String noticeId,
                                                                     String send_msg_email, String send_msg_sms, String send_msg_voice, String send_msg_app,
                                                                     String send_msg_wx,
                                                                     String puids,
                                                                     String un_puids) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.sendNoticeRemind(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                send_msg_email,
                send_msg_sms,
                send_msg_voice,
                send_msg_app,
                send_msg_wx,
                puids,
                un_puids
        );
    }

    /**
     * Fetches one notice through a custom converter that parses the result, errorMsg and msg
     * envelope by hand into a TMsg<NoticeInfo>. updateTime is sent as its decimal string, so 0
     * becomes "0".
     */
    public LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeMessage(int sendTag,
                                                                  String id,
                                                                  String sid,
                                                                  String s_noticeId,
                                                                  String maxW,
                                                                  long updateTime) {
        NoticeApi noticeApi = RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<TMsg<NoticeInfo>>() {
                    @Override
                    public TMsg<NoticeInfo> convert(ResponseBody value) throws IOException {
                        String result = value.string();
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                TMsg<NoticeInfo> msg = new TMsg<>();
                                // optInt gives 0 and optString gives an empty string when the key
                                // is absent, so a body without "result" never reaches the msg
                                // parsing.
                                int res = jsonObject.optInt("result");
                                msg.setResult(res);
                                msg.setErrorMsg(jsonObject.optString("errorMsg"));
                                // Only a result of 1 reads the msg object. Any other code returns
                                // a TMsg that holds just the code and the error text.
                                if (res == 1) {
                                    JSONObject resultObject = jsonObject.optJSONObject("msg");
                                    if (resultObject != null) {
                                        // When "msg" is missing or is not an object, the TMsg
                                        // keeps no NoticeInfo.
                                        NoticeInfo noticeInfo = GsonHolder.gson().fromJson(resultObject.toString(), NoticeInfo.class);
                                        if (noticeInfo != null) {
                                            // no "isread" field in the response: mark read and red dot as 1
                                            if (!resultObject.has("isread")) {
                                                noticeInfo.setIsread(1);
                                                noticeInfo.setRedDot(1);
                                            }
                                        }
                                        msg.setMsg(noticeInfo);
                                    }
                                }
                                return msg;
                            } catch (JSONException ignored) {
                            }
                        }
                        // Reached when the body is null or not valid JSON, and the converter then
                        // yields null instead of throwing.
                        return null;
                    }
                })
                .build("https://notice.service.example/")
                .create(NoticeApi.class);
        return noticeApi.getNoticeWithUpdateTime(sendTag, AccountManager.getInstance().getAccount().getPuid(), id, sid, s_noticeId, maxW, updateTime + "");
    }

    /**
     * Invokes getNoticeSendAuth for one source type and notice id.
     */
    public LiveData<Resource2<TData<NoticeSendAuthInfo>>> getNoticeSendAuth(String sourceType, String noticeId) {
        NoticeApi noticeApi = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return noticeApi.getNoticeSendAuth(
                AccountManager.getInstance().getAccount().getPuid(),
                sourceType,
                noticeId
        );
    }

    /**
     * The list form adds remindTypes and invokes getNoticeSendAuthList, returning a list of
     * NoticeSendAuthInfo.
     */
    public LiveData<Resource2<TData<List<NoticeSendAuthInfo>>>> getRemindAuth(String sourceType, String noticeId, String remindTypes) {
        NoticeApi noticeApi = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return noticeApi.getNoticeSendAuthList(
                AccountManager.getInstance().getAccount().getPuid(),
                sourceType,
                noticeId,
                remindTypes
        );
    }

    /**
     * Sends datas as a single string to getNoticeReadDetails.
     */
    public LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadInfos(String datas) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.getNoticeReadDetails(AccountManager.getInstance().getAccount().getPuid(), datas);
    }

    /**
     * Invokes getOtherReaders with noticeId, sid, the keyword kw and the lastId and pageSize
     * strings.
     */
    public LiveData<Resource2<TListData<ContactPersonInfo>>> getOtherReaders(String noticeId,
                                                                             String sid,
                                                                             String kw,
                                                                             String lastId,
                                                                             String pageSize) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.getOtherReaders(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sid,
                kw,
                lastId,
                pageSize
        );
    }

    /**
     * Inserts a fixed "0" between the puid and relationId, ahead of the paging arguments.
     */
    public LiveData<Resource2<TDataList<NotePraiseUser>>> getPraiseUsers(String relationId,
                                                                         String lastId,
                                                                         String pageSize,
                                                                         String order,
                                                                         String page) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.getPraiseUsers(
                AccountManager.getInstance().getAccount().getPuid(),
                "0",
                relationId,
                lastId,
                pageSize,
                order,
                page
        );
    }


    /**
     * Invokes getReaders, passing isread, kw and the paging values through as strings.
     */
    public LiveData<Resource2<TDataReaderList>> getNoticeReaders(String noticeId,
                                                                 String s_noticeId,
                                                                 String isread,
                                                                 String kw,
                                                                 String lastId,
                                                                 String pageSize,
                                                                 String page) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.getReaders(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                s_noticeId,
                isread,
                kw,
                lastId,
                pageSize,
                page
        );
    }

    /**
     * Invokes getSendNoticeParams for one notice id.
     */
    public LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getNoticePersonnelDetails(String noticeId) {
        NoticeApi api = RetrofitProvider.createRetrofitMaybeToken("https://notice.service.example/", true)
                .create(NoticeApi.class);
        return api.getSendNoticeParams(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId
        );
    }

    /**
     * Invokes getReplies, passing lastValue, pageSize, order, maxW and from through unchanged.
     */
    public LiveData<Resource2<TDataList<TopicReply>>> getReplies(String noticeId,
                                                                 String sid,
                                                                 String lastValue,
                                                                 String pageSize,
                                                                 String order,
                                                                 String maxW,
                                                                 String from) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.getReplies(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                sid,
                lastValue,
                pageSize,
                order,
                maxW,
                from
        );
    }

    /**
     * Always sends the fixed string "replyTo" as the last argument to getReplyPageNumber.
     */
    public LiveData<Resource2<TData<ReplyPosition>>> getReplyPosition(String noticeId, String replyId) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.service.example/")
                .create(NoticeApi.class);
        return api.getReplyPageNumber(
                AccountManager.getInstance().getAccount().getPuid(),
                noticeId,
                replyId,
                "replyTo"
        );
    }

    /**
     * Uses a third base URL, and maxW, mems_magnitude, page and pageSize go to getManageCircles as
     * ints.
     */
    public LiveData<Resource2<TDataList<Group>>> getGroupMembers(int maxW, int mems_magnitude, String kw,
                                                                 int page, int pageSize) {
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://groupyd.service.example/")
                .create(NoticeApi.class);
        return api.getManageCircles(
                AccountManager.getInstance().getAccount().getPuid(),
                maxW,
                mems_magnitude,
                kw,
                page,
                pageSize
        );
    }

    /** Lets the folder list converter parse the raw response. */
    public static List parseFoldersResponse(NoticeRepository repository, String value) {
        // A static bridge that the converter's anonymous class calls with NoticeRepository.this.
        // It returns the raw List produced by parseFolders.
        return repository.parseFolders(value);
    }

}
