/*
 * Keeps the local draft-notice store in step with the server in both directions. fetchDrafts pulls
 * pages of drafts by update-time cursor, and saveDraftPage writes them into DraftNoticeDao and
 * chains to the next page. After the last page it queues local drafts for upload. Uploads run one
 * at a time, guarded by isUploading and uploadQueue: uploadNoticeDraft starts a chain that runs
 * convertRtfImages, then NoticeUploadCallback (voice and video attachments), then
 * uploadNoticeImages, then ContentCheckCallback, and finally uploadNoticeData or deleteNotice.
 * Each step that ends a draft's turn clears the flag and takes the next uuid. The parameter
 * builders translate between stored NoticeInfo fields and the server's upload and list formats.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.notify.bean.NoticeDraft;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.TListDraft;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import app.database.NoteImageDao;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.notice.NoticeParamUtils;
import app.util4.CommonUtils2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import notice.db.DraftNoticeDao;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import resource.cache.CacheFileUtil;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//解析草稿数据，然后再解析保存数据库
//调用解析后的数据发送接口，再通过返回值判断保存到本地
@NBSInstrumented
public class NoticeDraftManager {
    /**
     * Created on the constructing thread and used to post fetchDrafts and uploadNoticeDraft back
     * onto that thread's looper from background jobs and upload listeners.
     */
    public Handler handler;
    public final static String TAG = "NoticeDraftManager";
    /**
     * Pixel limit applied to the shorter side of an image, both when choosing a decode sample size
     * and when scaling the decoded bitmap.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    /**
     * Character limit for the image URL JSON and the attachment string; ContentCheckCallback drops
     * a draft that exceeds it.
     */
    public static final int MAX_CONTENT_LENGTH = 65535;
    /**
     * The account puid is appended, so each account keeps its own paging cursor, stored as a
     * string.
     */
    public final static String LAST_UPDATE_TIME_PREFIX = "notice_draft_last_update_time_";
    /**
     * The account puid is appended; this key holds a long that saveDraftPage writes only while
     * syncing the first page.
     */
    public final static String TAG_TIME_PREFIX = "notice_draft_tag_time_";
    public DraftNoticeDao noticeStore;
    public Context context;
    /**
     * Set by fetchDrafts before its request and cleared by DraftListObserver or saveDraftPage;
     * while it is true, fetchDrafts returns at once.
     */
    public boolean isSyncing = false;
    /**
     * The single upload slot: uploadNoticeDraft claims it before any asynchronous step, and a
     * draft arriving while it is set waits in uploadQueue.
     */
    public boolean isUploading = false;
    public boolean flag = false;
    /**
     * Uuids waiting for the upload slot, taken head-first; uploadNoticeDraft never adds a uuid
     * that is already present.
     */
    public List<String> uploadQueue = new ArrayList<>();
    public static NoticeDraftManager instance;

    /**
     * Created lazily from the application context, so the shared instance holds no reference to
     * the caller's own context.
     */
    public static NoticeDraftManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDraftManager(context.getApplicationContext());
        }
        return instance;
    }

    public NoticeDraftManager(Context context) {
        this.context = context;
        handler = new Handler();
        noticeStore = DraftNoticeDao.getInstance(context);
    }

    /**
     * 获取图片的角度
     *
     * @param fileAbsolutePath 文件绝对路径
     * @return 旋转角度
     */
    public static int getExifRotation(String fileAbsolutePath) {
        // Normal orientation, a missing file and a read failure all leave 0.
        int rotationAngle = 0;
        File file = new File(fileAbsolutePath);
        try {
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(fileAbsolutePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three rotation tags map to an angle; every other orientation value,
                // including the mirrored ones, gives 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationAngle;
    }

    /**
     * Calls the deleteNoticeDraft endpoint with opType 0 plus any sourceType or tag, and forwards
     * each response to the given observer when it is not null.
     */
    public void observeNoticeDrafts(
            Context mContext,
            String sourceType,
            String tag,
            Observer<Resource2<TData<String>>> observer) {
        LiveData<Resource2<TData<String>>> live = RetrofitProvider.createTokenRetrofit
                ("https://notice.example/").create(NoticeSyncApi.class).deleteNoticeDraft(
                buildDraftQueryParams(sourceType, tag));
        // mContext must be a LifecycleOwner, because the cast throws ClassCastException otherwise;
        // the observation ends with that owner's lifecycle.
        live.observe((LifecycleOwner) mContext, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataResource2) {
                if (observer != null) {
                    observer.onChanged(tDataResource2);
                }
            }
        });
    }

    /**
     * Returns the deleteNoticeDraftScheduled call for the current account's puid and the given
     * uuid, leaving observation to the caller.
     */
    public LiveData<Resource2<TData<String>>> queryNotice(String uuid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<TData<String>>> live = RetrofitProvider.createTokenRetrofit
                ("https://notice.example/").create(NoticeSyncApi.class).deleteNoticeDraftScheduled(
                puid, uuid);
        return live;
    }

    public void fetchDrafts() {
        // A sync already in flight turns this into a no-op, so two overlapping page chains cannot
        // start.
        if (isSyncing) return;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        isSyncing = true;
        long lastUpdateTime = 0L;
        try {
            // A missing or empty stored value keeps the cursor at 0, which asks the server for the
            // full list and lets saveDraftPage record the tag time.
            String lastUpdateTimeStr = SharedPrefsUtils.getString6(context,
                    LAST_UPDATE_TIME_PREFIX + puid, "");
            if (!StringUtils3.isEmpty(lastUpdateTimeStr)) {
                lastUpdateTime = Long.parseLong(lastUpdateTimeStr);
            }
        } catch (Exception e) {
            // An unparsable cursor is deleted, so this request and later ones start again from 0.
            SharedPrefsUtils.remove(context, LAST_UPDATE_TIME_PREFIX + puid);
        }

        LiveData<Resource2<TData<TListDraft>>> live = RetrofitProvider.createTokenRetrofit("https://notice.example/").create(NoticeSyncApi.class)
                .getNoticeDrafts(
                        buildDraftListParams(lastUpdateTime));
        // The observer is attached with observeForever because this runs without a lifecycle
        // owner; it carries the cursor and puid used here.
        live.observeForever(new DraftListObserver(this, lastUpdateTime, puid));
    }

    /**
     * Runs on a background job through SyncDraftTask and stores one page. It returns the server's
     * lastPage flag (1 on the final page), or 0 when the page has no data.
     */
    public final int saveDraftPage(TData<TListDraft> data, long lastUpdateTime, String puid) {
        TListDraft list = data.getData();
        if (list != null) {
            // The server's tag time is saved only on a first-page request (cursor 0) and only when
            // it is positive; buildDraftListParams sends it back on later requests.
            if (lastUpdateTime == 0) {
                long tag = list.getsTagTime();
                if (tag > 0) {
                    SharedPrefsUtils.putValue(context,
                            TAG_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(),
                            tag);
                }
            }
            int lastPage = list.getLastPage();
            String lastUpdateTimestamp = list.getLastValue();
            List<NoticeDraft> drafts = list.getList();
            if (drafts != null && !drafts.isEmpty()) {
                for (NoticeDraft draft : drafts) {
                    // A draft without a uuid cannot be matched to a local row, so it is skipped.
                    if (StringUtils3.isEmpty(draft.getUuid())) continue;
                    // A server-side deletion removes the local copy, if one exists, and writes
                    // nothing.
                    if (draft.getDeleted() == 1) {
                        // delete local if exists
                        if (noticeStore.exist(draft.getUuid()))
                            noticeStore.deleteByUuId(draft.getUuid());
                        continue;
                    }
                    // A local row already marked deleted (getDelete() == 1) is not overwritten, so
                    // the pending local deletion survives and uploadNoticeDraft can still send it.
                    NoticeInfo old = noticeStore.getByUuId(draft.getUuid());
                    NoticeInfo noticeInfo = draftToNoticeInfo(draft);
                    if (old != null) {
                        if (old.getDelete() != 1) {
                            noticeStore.save(noticeInfo);
                        }
                    } else {
                        noticeStore.save(noticeInfo);
                    }
                }
            }
            // Cleared here as well, so the fetchDrafts call posted below is not blocked by its own
            // guard.
            isSyncing = false;
            // The cursor advances only when the server returned a value, so an empty lastValue
            // repeats the same cursor on the next request.
            if (!StringUtils3.isEmpty(lastUpdateTimestamp)) {
                SharedPrefsUtils.putString2(context, LAST_UPDATE_TIME_PREFIX + puid, lastUpdateTimestamp);
            }
            // 如果还没遍历完，那就接着获取下页
            if (lastPage != 1) {
                // Any lastPage other than 1 posts the next fetch to the handler's thread instead
                // of calling it from this background thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchDrafts();
                    }
                });
            } else {
                // else fetch all normal list and upload
                List<NoticeInfo> noticeInfos = noticeStore.queryNormalSaved();
                // After the final page, each record returned by queryNormalSaved is handed to
                // uploadNoticeDraft, which runs the first one and queues the others.
                if (noticeInfos != null && !noticeInfos.isEmpty()) {
                    for (NoticeInfo noticeInfo : noticeInfos) {
                        uploadNoticeDraft(noticeInfo.getUu_id());
                    }
                }
            }
            // SyncCompleteCallback reports the sync as finished only when this value is 1.
            return lastPage;
        }
        return 0;
    }

    /**
     * Builds a local NoticeInfo from a server draft, marked as synced (isSync 1) and decoding
     * noticeDraftParamVo into letter mode, comment flag, remind settings and notice type.
     */
    public final NoticeInfo draftToNoticeInfo(NoticeDraft draft) {
        if (draft == null) return null;
        NoticeInfo newold = new NoticeInfo();
        newold.setUu_id(draft.getUuid());
        newold.setId(draft.getNoticeId());
        newold.setIdCode(draft.getNoticeIdCode());
        newold.setLogo(draft.getLogo());
        newold.setTitle(draft.getTitle());
        newold.setContent(draft.getContent());
        newold.setSendTime(draft.getSendTime());
        // The draft's puid must be decimal integer text, or NumberFormatException propagates out
        // of this method.
        newold.setCreaterPuid(Integer.parseInt(draft.getPuid()));
        newold.setInsertTime(draft.getUpdateTime());
        // The creator name comes from the signed-in account, not from the draft.
        newold.setCreaterName(AccountManager.getInstance().getAccount().getName());
        newold.setAttachment(draft.getAttachment());
        newold.setSourceType(draft.getSourceType());
        newold.setTag(draft.getTag());
        try {
            // The first reply becomes the root and carries the rest; for example, [r1, r2, r3]
            // stores r1 with reply list [r2, r3]. This removes r1 from the draft's own list.
            ArrayList<NoticeInfo> replay = draft.getReply();
            if (replay != null && replay.size() > 0) {
                NoticeInfo reply = replay.remove(0);
                reply.setReply(replay);
                String replyJson = JsonUtils.toJson(reply);
                newold.setReplyStr(replyJson);
            }
        } catch (Exception e) {
        }
        // The main recipients are parsed once and used twice: as stored JSON, and as the joined
        // display names.
        SelPersonInfo room = parseReceivers(draft.getToreceiver());
        newold.setSelPersonInfo(GsonHolder.gson().toJson(room));
        newold.setToNameStr(joinReceiverNames(room.getSelDataInfo()));
        newold.setSelPersonInfoCs(GsonHolder.gson().toJson(parseReceivers(draft.getTocc())));
        newold.setImgStr(toTopicImageJson(draft.getContent_imgs()));
        // draft_type 0 and isNormalSave 0 keep the record eligible for uploadNoticeDraft, which
        // skips rows with isNormalSave 1.
        newold.setDraft_type(0);
        newold.setIsNormalSave(0);
        newold.setIsRtf(draft.getIsRtf());
        newold.setRtf_content(draft.getRtf_content());
        newold.setIsSync(1);
        // With no parameter JSON, course name, letter mode, comment flag, remind info and notice
        // type all stay unset.
        String noticeDraftParam = draft.getNoticeDraftParamVo();
        if (!StringUtils3.isEmpty(noticeDraftParam)) {
            try {
                JSONObject params = new JSONObject(noticeDraftParam);
                newold.setCourse_name(params.optString("course_name"));

                // The nested noticeSubmeterExtend object takes precedence; the top-level
                // letterMode and allowComments keys are read only when it is absent.
                JSONObject noticeSubmeterExtend = params.optJSONObject("noticeSubmeterExtend");
                if (noticeSubmeterExtend != null) {
                    // Defaults come from optInt; for example,
                    // {"noticeSubmeterExtend":{"allowComments":1}} gives letterMode "1" and
                    // allowComments 1.
                    newold.setLetterMode("" + noticeSubmeterExtend.optInt("letterMode", 1));
                    newold.setAllowComments((noticeSubmeterExtend.optInt("allowComments", 0)));
                } else {
                    // The -1 default tells a missing key apart from a real 0, so a missing
                    // letterMode becomes "1" and a missing allowComments becomes 0.
                    int letterMode = params.optInt("letterMode", -1);
                    if (letterMode > -1) {
                        newold.setLetterMode("" + params.optInt("letterMode"));
                    } else {
                        newold.setLetterMode("1");
                    }
                    int allowComments = params.optInt("allowComments", -1);
                    if (allowComments > -1) {
                        newold.setAllowComments((params.optInt("allowComments")));
                    } else {
                        newold.setAllowComments(0);
                    }
                }

                JSONObject receiveNe = params.optJSONObject("receiveNe");
                // The remind info is always serialized and stored, even when both receiveNe and
                // sendNe are absent, in which case it holds the NoticeRemindInfo defaults.
                NoticeRemindInfo remindInfo = new NoticeRemindInfo();
                if (receiveNe != null) {
                    remindInfo.setSend_msg_email(receiveNe.optInt("send_msg_email"));
                    remindInfo.setSend_email_time(receiveNe.optLong("send_email_time"));
                    remindInfo.setSend_msg_sms(receiveNe.optInt("send_msg_sms"));
                    remindInfo.setSend_msg_time(receiveNe.optLong("send_msg_time"));
                    remindInfo.setSend_msg_voice(receiveNe.optInt("send_msg_voice"));
                    remindInfo.setSend_voice_time(receiveNe.optLong("send_voice_time"));
                    remindInfo.setSend_msg_app(receiveNe.optInt("send_msg_app"));
                    remindInfo.setSend_app_time(receiveNe.optLong("send_app_time"));
                    remindInfo.setSend_msg_wx(receiveNe.optInt("send_msg_wx"));
                    remindInfo.setSend_wx_time(receiveNe.optLong("send_wx_time"));
                }

                // The sender's own settings use the same key names as receiveNe but fill the _self
                // fields.
                JSONObject sendNe = params.optJSONObject("sendNe");
                if (sendNe != null) {
                    remindInfo.setSend_msg_email_self(sendNe.optInt("send_msg_email"));
                    remindInfo.setSend_email_time_self(sendNe.optLong("send_email_time"));
                    remindInfo.setSend_msg_sms_self(sendNe.optInt("send_msg_sms"));
                    remindInfo.setSend_msg_time_self(sendNe.optLong("send_msg_time"));
                    remindInfo.setSend_msg_voice_self(sendNe.optInt("send_msg_voice"));
                    remindInfo.setSend_voice_time_self(sendNe.optLong("send_voice_time"));
                    remindInfo.setSend_msg_app_self(sendNe.optInt("send_msg_app"));
                    remindInfo.setSend_app_time_self(sendNe.optLong("send_app_time"));
                    remindInfo.setSend_msg_wx_self(sendNe.optInt("send_msg_wx"));
                    remindInfo.setSend_wx_time_self(sendNe.optLong("send_wx_time"));
                }

                String remindInfoJson = JsonUtils.toJson(remindInfo);
                newold.setRemindInfo(remindInfoJson);

                // This reverses the mapping in buildParamJson: "1", "12" and "2" give type "0",
                // "13" and "21" give "1", and "22" gives "2". Any other operType leaves
                // type_notice unset.
                String operType = params.optString("operType");
                if (!StringUtils3.isEmpty(operType)) {
                    if (StringUtils3.isEqual("1", operType)) {
                        newold.setType_notice("0");
                    } else if (StringUtils3.isEqual("12", operType)) {
                        newold.setType_notice("0");
                    } else if (StringUtils3.isEqual("13", operType)) {
                        newold.setType_notice("1");
                    } else if (StringUtils3.isEqual("2", operType)) {
                        newold.setType_notice("0");
                    } else if (StringUtils3.isEqual("21", operType)) {
                        newold.setType_notice("1");
                    } else if (StringUtils3.isEqual("22", operType)) {
                        newold.setType_notice("2");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON keeps whatever fields were set before the failing call.
                e.printStackTrace();
            }
        }
        return newold;
    }

    /**
     * 1.上传草稿
     *
     * @param uuid
     */
    public void uploadNoticeDraft(String uuid) {
        // Entry point of the serial upload chain. It takes a draft uuid, or queues it while
        // another draft holds the slot, and then sends the draft's content or its deletion to the
        // server.
        LogFacade.createWriter().getLogger().i(
                TAG, "uploadNoticeDraft abc-" + uuid + ",isUpload-" + isUploading);
        // An empty uuid starts the next queued uuid instead; the upload flag is left as it is.
        if (StringUtils3.isEmpty(uuid)) {
            if (!uploadQueue.isEmpty()) {
                String remove = uploadQueue.remove(0);
                uploadNoticeDraft(remove);
            }
            LogFacade.createWriter().getLogger().w(TAG, "uploadNoticeDraft return 1-");
            return;
        }

        // Busy: the uuid waits in the queue and is started by whichever step later frees the slot.
        if (isUploading) {
            if (!uploadQueue.contains(uuid)) {
                uploadQueue.add(uuid);
            }
            LogFacade.createWriter().getLogger().w(TAG, "uploadNoticeDraft return 2-");
            return;
        }
        NoticeInfo noticeInfo = noticeStore.getByUuId(uuid);
        // A missing row, or one with isNormalSave 1, is never uploaded; the slot is freed and the
        // queue advances.
        if (null == noticeInfo || noticeInfo.getIsNormalSave() == 1) {
            isUploading = false;
            if (!uploadQueue.isEmpty()) {
                String remove = uploadQueue.remove(0);
                uploadNoticeDraft(remove);
            }
            LogFacade.createWriter().getLogger().w(TAG, "uploadNoticeDraft return 3-");
            return;
        }
        // The slot is claimed before the asynchronous steps, so calls made during conversion and
        // upload go to the queue.
        isUploading = true;
        // first convert html rtf
        if (noticeInfo.getDelete() == 0) {
            // Rows not marked deleted go through rich-text conversion and then
            // NoticeUploadCallback; rows marked deleted send a delete request instead.
            convertRtfImages(noticeInfo, new NoticeUploadCallback(this, noticeInfo));
        } else {
            LogFacade.createWriter().getLogger().i(TAG,
                    "uploadNoticeDraft deleteData ---");
            // The delete request is posted so that deleteNotice, and its LiveData observation,
            // start on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deleteNoticeFor(NoticeDraftManager.this, noticeInfo);
                }
            });
        }
    }

    /**
     * This and the static helpers below let the package's callback and listener classes reach the
     * manager's store, flags, queue and private steps through one argument.
     */
    public static int doSyncPage(NoticeDraftManager manager, TData<TListDraft> data, long lastUpdateTime, String puid) {
        return manager.saveDraftPage(data, lastUpdateTime, puid);
    }

    public static void uploadImagesFor(NoticeDraftManager manager, NoticeInfo noticeInfo, TaskCallback<Boolean> noticeInfoTaskCallback) {
        manager.uploadNoticeImages(noticeInfo, noticeInfoTaskCallback);
    }

    public static void deleteNoticeFor(NoticeDraftManager manager, NoticeInfo noticeInfo) {
        manager.deleteNotice(noticeInfo);
    }

    public static DraftNoticeDao getNoticeStore(NoticeDraftManager manager) {
        return manager.noticeStore;
    }

    public static boolean setSyncing(NoticeDraftManager manager, boolean syncing) {
        manager.isSyncing = syncing;
        return syncing;
    }

    public static boolean setUploading(NoticeDraftManager manager, boolean uploading) {
        manager.isUploading = uploading;
        return uploading;
    }

    public static List getUploadQueue(NoticeDraftManager manager) {
        return manager.uploadQueue;
    }

    public static void applyVoiceResultFor(NoticeDraftManager manager, NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        manager.applyVoiceUploadResult(noticeInfo, uploadAttachment);
    }

    public static void markVoiceUploadedFor(NoticeDraftManager manager, NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        manager.markVoiceUploaded(noticeInfo, uploadAttachment);
    }

    public static void applyVideoResultFor(NoticeDraftManager manager, NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        manager.applyVideoUploadResult(noticeInfo, uploadAttachment);
    }

    public static void markVideoUploadedFor(NoticeDraftManager manager, NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        manager.markVideoUploaded(noticeInfo, uploadAttachment);
    }

    public static void uploadNoticeDataFor(NoticeDraftManager manager, NoticeInfo noticeInfo, String filesUrl, String attachmentJson, String rtfContent) {
        manager.uploadNoticeData(noticeInfo, filesUrl, attachmentJson, rtfContent);
    }

    public static Context getContext(NoticeDraftManager manager) {
        return manager.context;
    }

    /**
     * Sends the assembled draft to the upload endpoint. On success it marks the row synced, or
     * retries once without a send time when a scheduled send is refused.
     */
    public final void uploadNoticeData(NoticeInfo noticeInfo, String files_url, String attachment_json, String rtf_content) {
        LogFacade.createWriter().getLogger().i(TAG, "uploadData --");
        LiveData<Resource2<TData<String>>> live = RetrofitProvider.createTokenRetrofit("https://notice.example/").create(NoticeSyncApi.class).uploadNoticeDraft(
                buildUploadParams(noticeInfo, files_url, attachment_json, rtf_content));
        live.observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tResource2) {
                // Any success response, whether the result code is 1, 0 or something else, ends
                // with the slot freed and the next uuid started, except for the scheduled-send
                // retry below.
                if (tResource2.isSuccess()) {
                    TData<String> result = tResource2.data;
                    if (null != result) {
                        LogFacade.createWriter().getLogger().i(
                                TAG, " result " + result.getResult() + " Uu_id== " + noticeInfo.getUu_id() + " sendTime ==  " + noticeInfo.getSendTime());
                        // 保存到本地
                        if (result.getResult() == 1) {
                            // 更新数据库中的状态
                            noticeInfo.setIsSync(1);
                            getNoticeStore(NoticeDraftManager.this).save(noticeInfo);
                        } else if (result.getResult() == 0) {
                            // When result 0 comes back for a scheduled draft, the server message
                            // is shown, sendTime is cleared and the same parameters are sent
                            // again. The return keeps the slot claimed, so the retry's own
                            // observer frees it.
                            if (noticeInfo.getSendTime() > 0) {
                                // 取消定时
                                CxToast.makeText(getContext(NoticeDraftManager.this),
                                        result.getErrorMsg()).show();
                                noticeInfo.setSendTime(0L);
                                uploadNoticeDataFor(NoticeDraftManager.this, noticeInfo, files_url, attachment_json, rtf_content);
                                return;
                            }
                        }
                    }
                    setUploading(NoticeDraftManager.this, false);
                    if (!getUploadQueue(NoticeDraftManager.this).isEmpty()) {
                        String remove = (String) getUploadQueue(NoticeDraftManager.this).remove(0);
                        uploadNoticeDraft(remove);
                    }
                } else if (tResource2.isError()) {
                    setUploading(NoticeDraftManager.this, false);
                    LogFacade.createWriter().getLogger().w(TAG, "uploadData isError--");
                }
            }
        });
    }

    /**
     * Uploads, on a retry job, every image in the rich-text content that has no cloud URL yet, and
     * reports TRUE only when none of the attempted uploads failed.
     */
    public final void uploadNoticeImages(NoticeInfo noticeInfo, TaskCallback<Boolean> callback) {
        //上传保存文中的图片
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContentItems items = new ContentItems(getContext(NoticeDraftManager.this));
                items.setContentText(noticeInfo.getRtf_content());
                List<NoteImage> noteImages = items.getNoteImages();
                boolean uploadSuccess = true;
                // No images, or a row marked deleted, counts as success without any upload.
                if (noteImages.isEmpty()) return Boolean.TRUE; // no image, just skip
                if (noticeInfo.getDelete() == 1) return uploadSuccess;
                List<NoteImage> uploadImages = new ArrayList<>();
                if (noteImages != null && noteImages.size() > 0) {
                    for (NoteImage image : noteImages) {
                        // Images that already have a URL were uploaded earlier and are not sent
                        // again.
                        if (StringUtils3.isEmpty(image.getImgUrl())) {
                            uploadImages.add(image);
                        }
                    }
                }
                if (uploadImages.isEmpty()) return Boolean.TRUE;
                while (uploadImages.size() > 0) {
                    NoteImage imageInfo = uploadImages.remove(0);
                    // An image with no local path, or whose file no longer exists, is skipped
                    // without marking failure.
                    if (StringUtils3.isEmpty(imageInfo.getLocalPath())) {
                        continue;
                    }
                    try {
                        File existFile = new File(imageInfo.getLocalPath());
                        if (!existFile.exists()) {
                            continue;
                        }
                        // Images not flagged to upload in original quality are compressed first
                        // when larger than 200 * 1024 = 204800 bytes; smaller files are sent as
                        // they are.
                        if (!imageInfo.isUploadOriginal()) {
                            if (existFile.length() > 200 * 1024) {
                                String filePath = ImageUtils.compressImageFile(imageInfo.getLocalPath());
                                // An empty compressed path skips the image without marking
                                // failure, while a returned path whose file is missing counts as
                                // failure.
                                if (TextUtils.isEmpty(filePath)) {
                                    continue;
                                }
                                File file = new File(filePath);
                                if (file.exists()) {
                                    imageInfo.setLocalPath(filePath);
                                } else {
                                    uploadSuccess = false;
                                    continue;
                                }
                            }
                        }
                        // An empty URL from the cloud upload marks failure, but the loop
                        // continues, so the remaining images are still tried.
                        String imgCloudUrl = ImageUploadUtil.uploadEditorImg2Cloud(getContext(NoticeDraftManager.this), imageInfo, null);
                        if (TextUtils.isEmpty(imgCloudUrl)) {
                            uploadSuccess = false;
                        }
                    } catch (Exception e) {
                        // Any exception for one image marks failure and moves on to the next
                        // image.
                        e.printStackTrace();
                        uploadSuccess = false;
                    }
                }
                return uploadSuccess;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (null != callback) {
                    LogFacade.createWriter().getLogger().i(TAG, "uploadNoticeImage onComplete aBoolean---" + aBoolean);
                    callback.onComplete(aBoolean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A job error is reported as false, so ContentCheckCallback takes its failure
                // branch.
                if (null != callback) {
                    LogFacade.createWriter().getLogger().i(TAG, "uploadNoticeImage onError---");
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Scales so that the shorter side is at most 1920 pixels; for example, a 3000x4000 portrait is
     * scaled by width to 1920. Null input returns null.
     */
    public final Bitmap limitBitmapSize(Bitmap photoBM) {
        if (photoBM == null) {
            return null;
        }
        int width = photoBM.getWidth();
        int height = photoBM.getHeight();
        // 如果是长图
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                photoBM = ImageSizeUtil.scaleByHeight(photoBM, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                photoBM = ImageSizeUtil.scaleByWidth(photoBM, MAX_IMAGE_SIZE);
            }
        }
        return photoBM;
    }

    /**
     * Decodes the file with a sample size taken from the shorter side divided by 1920;
     * limitBitmapSize then trims the remainder.
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass returns no bitmap and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int widthSample = 1;
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                // Integer division: a shorter side of 3000 gives 3000 / 1920 = 1 (full size), and
                // 4000 gives 2, so only shorter sides of 3840 or more are subsampled.
                widthSample = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                widthSample = width / MAX_IMAGE_SIZE;
            }
        }
        // Without resetting this, the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = widthSample;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
        return bitmap;
    }

    /**
     * Runs CommonHtmlEditorManager.prepareHtmlImages over the draft's rich text on a retry job,
     * then passes the result to the callback; null marks failure.
     */
    public final void convertRtfImages(NoticeInfo noticeInfo, TaskCallback<NoticeInfo> callback) {
        JobFactory.createRetryJob().submit(new BackgroundWork<NoticeInfo>() {
            @Override
            public NoticeInfo doInBackground() {
                // Drafts without rich text pass through unchanged and count as success.
                if (StringUtils3.isEmpty(noticeInfo.getRtf_content())) {
                    return noticeInfo;
                }
                // parse html content first
                String html = CommonHtmlEditorManager.getInstance(getContext(NoticeDraftManager.this)).
                        prepareHtmlImages(noticeInfo.getRtf_content());
                if (!StringUtils3.isEmpty(html)) {
                    // The same instance is updated in place, so NoticeUploadCallback.notice and
                    // later steps see the prepared HTML.
                    noticeInfo.setRtf_content(html);
                    return noticeInfo;
                }
                // An empty result from the editor makes NoticeUploadCallback drop the draft and
                // advance the queue.
                return null;
            }

        }).enqueue(new TaskCallback<NoticeInfo>() {
            @Override
            public void onComplete(NoticeInfo noticeInfo1) {
                if (null != callback) {
                    LogFacade.createWriter().getLogger().i(TAG, "convertImage onComplete-");
                    callback.onComplete(noticeInfo1);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Job errors are delivered as a null result, so they take the same path as a
                // failed conversion.
                if (null != callback) {
                    LogFacade.createWriter().getLogger().i(TAG, "convertImage onError-");
                    callback.onComplete(null);
                }
            }
        });
    }

    public final SelPersonInfo parseReceivers(String receiverJson) {
        // Gson yields null for null or empty input, which skips the loop and returns an empty
        // SelPersonInfo.
        ArrayList<NoticePersonnelInfo> noticePersonnelInfos = GsonHolder.gson().fromJson(
                receiverJson,
                new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                }.getType());
        SelPersonInfo personInfos = new SelPersonInfo();
        if (CommonUtils2.allCollectionsNotEmpty(noticePersonnelInfos)) {
            for (NoticePersonnelInfo personnelInfo : noticePersonnelInfos) {
                int type = personnelInfo.getType();
                String name = personnelInfo.getName();
                String puid = personnelInfo.getPuid();
                String circleId = personnelInfo.getCircleId();
                String deptId = personnelInfo.getDeptId();
                String clazzId = personnelInfo.getClazzId();
                String pic = personnelInfo.getPic();
                String chatId = personnelInfo.getChatId();
                int opt = personnelInfo.getOpt();
                String id = personnelInfo.getId();
                String ext = personnelInfo.getExt();

                // Type codes choose the target list: 1 person by puid, 2 group by circleId, 3
                // department, 4 class, and 6 chat group; any other type becomes a CommonReceiver
                // that keeps its type, id, ext and opt.
                if (type == 1) {
                    ContactPersonInfo friend = new ContactPersonInfo();
                    friend.setName(name);
                    friend.setPuid(puid);
                    friend.setPic(pic);

                    personInfos.list_person.add(friend);
                } else if (type == 2) {
                    Group group = new Group();
                    group.setName(name);
                    group.setId(circleId);
                    GroupImage image = new GroupImage();
                    image.setLitimg(pic);
                    group.setLogo_img(image);

                    personInfos.list_group.add(group);
                } else if (type == 3) {
                    ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
                    dept.setName(name);
                    dept.setId(deptId);

                    personInfos.list_dept.add(dept);
                } else if (type == 4) {
                    Clazz clazz = new Clazz();
                    clazz.name = name;
                    clazz.id = clazzId;

                    personInfos.list_clazz.add(clazz);
                } else if (type == 6) {
                    AttChatGroup chatGroup = new AttChatGroup();
                    chatGroup.setGroupName(name);
                    chatGroup.setGroupId(chatId);

                    personInfos.list_chat_group.add(chatGroup);
                } else {
                    CommonReceiver commonReceiver = new CommonReceiver();
                    commonReceiver.setId(id);
                    commonReceiver.setName(name);
                    commonReceiver.setType(type);
                    commonReceiver.setExt(ext);
                    commonReceiver.setOpt(opt);

                    personInfos.list_common.add(commonReceiver);
                }
            }
        }
        return personInfos;
    }

    /**
     * Joins the display names with "、"; for example, a person "Li" and a group "G1" give "Li、G1".
     * Items of any other class add nothing.
     */
    public final String joinReceiverNames(SelDataInfo room) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < room.size(); i++) {
            Parcelable item = room.get(i).getObj();
            if (item instanceof ContactPersonInfo) {
                ContactPersonInfo friend = (ContactPersonInfo) item;
                String name = friend.getName();
                str.append(name).append("、");
            } else if (item instanceof Group) {
                Group group = (Group) item;
                String name = group.getName();
                str.append(name).append("、");
            } else if (item instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo dept = (ContactsDepartmentInfo) item;
                String name = dept.getName();
                str.append(name).append("、");
            } else if (item instanceof Clazz) {
                Clazz clazz = (Clazz) item;
                String name = clazz.name;
                str.append(name).append("、");
            } else if (item instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) item;
                String name = chatGroup.getGroupName();
                str.append(name).append("、");
            }
        }
        // Drops the separator left after the last name; an empty selection returns "".
        if (str.length() > 0) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    public final String receiversToJson(String receiverJson) {
        SelPersonInfo receiver = JsonUtils.fromJson(receiverJson, SelPersonInfo.class);
        // Recipient JSON that does not parse into a SelPersonInfo is sent as an empty string.
        if (receiver == null) {
            return "";
        }
        return NoticeParamUtils.toUploadReceiversJson(receiver);
    }


    // ----------------------------- Param Builders ----------------------------------
    public final HashMap<String, String> buildDraftListParams(long updateTime) {
        // Builds one page request: the account puid, a page size of 100, the update-time cursor
        // and, when stored, the tag time from the first-page sync.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("pageSize", "100");
        params.put("updateTime", updateTime + "");
        long tag = SharedPrefsUtils.getLong2(context,
                TAG_TIME_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        if (tag > 0) {
            params.put("tagTime", tag + "");
        }
        return params;
    }

    /**
     * opType 0 is always sent; sourceType and tag are added only when they are not empty.
     */
    public final HashMap<String, String> buildDraftQueryParams(
            String sourceType, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("opType", "0");
        if (!StringUtils3.isEmpty(sourceType)) {
            params.put("sourceType", "" + sourceType);
        }
        if (!StringUtils3.isEmpty(tag)) {
            params.put("tag", "" + tag);
        }
        return params;
    }

    /**
     * Collects the upload request fields from the stored NoticeInfo and the values prepared by
     * ContentCheckCallback. Optional fields are left out when empty, while puid, recipients,
     * isRtf, source_type, noticeDraftParamVo and opType are always present.
     */
    public final HashMap<String, String> buildUploadParams(NoticeInfo noticeInfo, String files_url, String attachment_json, String rtf_content) {
        HashMap<String, String> params = new HashMap<>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        params.put("puid", puid);
        if (!StringUtils3.isEmpty(noticeInfo.getUu_id())) {
            params.put("uuid", noticeInfo.getUu_id() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getIssuingId())) {
            params.put("issuingPuid", noticeInfo.getIssuingId() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getIdCode())) {
            params.put("noticeIdCode", noticeInfo.getIdCode() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getTitle())) {
            params.put("title", noticeInfo.getTitle() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getContent())) {
            params.put("content", noticeInfo.getContent() + "");
        }
        // Recipients and carbon-copy recipients are always sent, as "" when their stored JSON
        // cannot be read.
        params.put("toreceiver", receiversToJson(noticeInfo.getSelPersonInfo()) + "");
        params.put("tocc", receiversToJson(noticeInfo.getSelPersonInfoCs()) + "");
        if (!StringUtils3.isEmpty(attachment_json)) {
            params.put("attachment", attachment_json + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getImgStr())) {
            // The stored image JSON becomes a semicolon list; for example, two images with URLs u1
            // and u2 become "u1;u2;".
            params.put("imgs",
                    imageUrlsFromJson(noticeInfo.getImgStr()) + "");
        }
        params.put("isRtf", noticeInfo.getIsRtf() + "");
        if (!StringUtils3.isEmpty(rtf_content)) {
            params.put("rtf_content", rtf_content + "");
        }
        params.put("source_type", noticeInfo.getSourceType() + "");
        //判断填充noticeDraftParamVo参数
        String noticeDraftParamVo = buildParamJson(noticeInfo);
        params.put("noticeDraftParamVo", noticeDraftParamVo);

        if (noticeInfo.getSendTime() > 0) {
            params.put("sendTime", "" + noticeInfo.getSendTime());
        }
        // Only the idCode of the stored reply root is sent, as replyFloor.
        NoticeInfo noticeInfoReplay = JsonUtils.fromJsonType(noticeInfo.getReplyStr(),
                new TypeToken<NoticeInfo>() {
                }.getType());
        if (null != noticeInfoReplay) {
            if (!StringUtils3.isEmpty(noticeInfoReplay.getIdCode())) {
                params.put("replyFloor", "" + noticeInfoReplay.getIdCode());
            }
        }

        if (!StringUtils3.isEmpty(noticeInfo.getTag())) {
            params.put("tag", "" + noticeInfo.getTag());
        }

        // For type "1" the notice id is also sent, and noticeIdCode is written again with the same
        // value.
        if (StringUtils3.isEqual(noticeInfo.getType_notice(), "1")) {
            params.put("noticeId", "" + noticeInfo.getId());
            if (!StringUtils3.isEmpty(noticeInfo.getIdCode())) {
                params.put("noticeIdCode", "" + noticeInfo.getIdCode());
            }
        }
        //opType:(String)草稿操作类型 0:新增 1:删除
        params.put("opType", "0");
        return params;
    }

    /**
     * Encodes course id and name, letter mode, comment flag, remind settings, operType and send
     * time into the JSON that draftToNoticeInfo decodes.
     */
    public final String buildParamJson(NoticeInfo noticeInfo) {
        JSONObject paramObj = new JSONObject();
        JSONObject extendObj = new JSONObject();
        try {
            String tag = noticeInfo.getTag();
            if (!StringUtils3.isEmpty(tag)) {
                // The course id is the text after the prefix; for example, "courseId123" gives
                // "123" and "fyjxcourseId45" gives "45".
                if (tag.startsWith("fyjxcourseId")) {
                    paramObj.put("course_id", "" + tag.substring(12));
                } else if (tag.startsWith("courseId")) {
                    paramObj.put("course_id", "" + tag.substring(8));
                }
            }

            if (!StringUtils3.isEmpty(noticeInfo.getCourse_name())) {
                paramObj.put("course_name", "" + noticeInfo.getCourse_name());
            }

            if (!StringUtils3.isEmpty(noticeInfo.getLetterMode())) {
                extendObj.put("letterMode", "" + noticeInfo.getLetterMode());
            }

            // allowComments is always written, so noticeSubmeterExtend is never an empty object.
            extendObj.put("allowComments", "" + noticeInfo.getAllowComments());
            // Without stored remind info, neither receiveNe nor sendNe is included.
            NoticeRemindInfo remindInfo = JsonUtils.fromJson(
                    noticeInfo.getRemindInfo(), NoticeRemindInfo.class);
            if (null != remindInfo) {
                // 下面是remindInfo的属性
                JSONObject notify = new JSONObject();
                notify.put("send_msg_email", "" + remindInfo.getSend_msg_email());
                notify.put("send_email_time", "" + remindInfo.getSend_email_time() + "");
                notify.put("send_msg_sms", "" + remindInfo.getSend_msg_sms());
                notify.put("send_msg_time", "" + remindInfo.getSend_msg_time());
                notify.put("send_msg_voice", "" + remindInfo.getSend_msg_voice());
                notify.put("send_voice_time", "" + remindInfo.getSend_voice_time());
                notify.put("send_msg_app", "" + remindInfo.getSend_msg_app());
                notify.put("send_app_time", "" + remindInfo.getSend_app_time());
                notify.put("send_msg_wx", "" + remindInfo.getSend_msg_wx());
                notify.put("send_wx_time", "" + remindInfo.getSend_wx_time());
                paramObj.put("receiveNe", notify);

                JSONObject notifySelf = new JSONObject();
                notifySelf.put("send_msg_email", "" + remindInfo.getSend_msg_email_self());
                notifySelf.put("send_email_time", "" + remindInfo.getSend_email_time_self());
                notifySelf.put("send_msg_sms", "" + remindInfo.getSend_msg_sms_self());
                notifySelf.put("send_msg_time", "" + remindInfo.getSend_msg_time_self());
                notifySelf.put("send_msg_voice", "" + remindInfo.getSend_msg_voice_self());
                notifySelf.put("send_voice_time", "" + remindInfo.getSend_voice_time_self());
                notifySelf.put("send_msg_app", "" + remindInfo.getSend_msg_app_self());
                notifySelf.put("send_app_time", "" + remindInfo.getSend_app_time_self());
                notifySelf.put("send_msg_wx", "" + remindInfo.getSend_msg_wx_self());
                notifySelf.put("send_wx_time", "" + remindInfo.getSend_wx_time_self());
                paramObj.put("sendNe", notifySelf);
            }

            // operType 由来源类型和通知类型决定
            if (noticeInfo.getSourceType() == 1000) {
                // operType depends on source type and notice type: for 1000, type 1→"21", 2→"22",
                // else "2"; for 14, type 1→"13", else "12"; otherwise type 1→"13", else "1". Draft
                // type "1" with source 1000 therefore round-trips through "21".
                if (StringUtils3.isEqual("1", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "21");
                } else if (StringUtils3.isEqual("2", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "22");
                } else {
                    paramObj.put("operType", "2");
                }
            } else if (noticeInfo.getSourceType() == 14) {
                if (StringUtils3.isEqual("1", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "13");
                } else {
                    paramObj.put("operType", "12");
                }
            } else {
                if (StringUtils3.isEqual("1", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "13");
                } else {
                    paramObj.put("operType", "1");
                }
            }

            if (noticeInfo.getSendTime() > 0) {
                // Unlike the other values here, sendTime is written as a number.
                paramObj.put("sendTime", noticeInfo.getSendTime());
            }
            paramObj.put("noticeSubmeterExtend", extendObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the partly built object is still returned.
        return paramObj.toString();
    }

    public final HashMap<String, String> buildDeleteParams(NoticeInfo noticeInfo) {
        HashMap<String, String> params = new HashMap<>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        params.put("puid", puid);
        // A single draft is deleted per request, though the key is plural.
        params.put("uuids", noticeInfo.getUu_id() + "");
        //opType:(String)草稿操作类型 1:删除
        params.put("opType", "1");
        return params;
    }

    /**
     * Sends the delete request for one draft and removes the local row only when the server
     * returns result 1.
     */
    public final void deleteNotice(NoticeInfo noticeInfo) {
        LiveData<Resource2<TData<String>>> live = RetrofitProvider.createTokenRetrofit
                ("https://notice.example/").create(NoticeSyncApi.class).deleteNoticeDraft(
                buildDeleteParams(noticeInfo));
        live.observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tResource2) {
                if (tResource2.isSuccess()) {
                    TData<String> result = tResource2.data;
                    if (result != null) {
                        // Any other result keeps the local row, still marked deleted.
                        if (result.getResult() == 1) {
                            getNoticeStore(NoticeDraftManager.this).deleteByUuId(noticeInfo.getUu_id());
                        }
                    }
                    // Each success response frees the slot and starts the next queued uuid; an
                    // error only frees the slot.
                    setUploading(NoticeDraftManager.this, false);
                    if (!getUploadQueue(NoticeDraftManager.this).isEmpty()) {
                        String remove = (String) getUploadQueue(NoticeDraftManager.this).remove(0);
                        uploadNoticeDraft(remove);
                    }
                } else if (tResource2.isError()) {
                    setUploading(NoticeDraftManager.this, false);
                }
            }
        });
    }

    // ===============================================================
    //
    //                        UTILITIES
    //
    // ===============================================================
    /**
     * 读取、缩放、按EXIF旋转并压缩图片，生成上传用的请求体
     */
    public final ContentBody createImageBody(String fileName, String filePath) {
        Bitmap bitmap;
        try {
            // Prepares an image upload body in five steps: sampled decode, size limit, EXIF
            // rotation, compression, and wrapping in a ByteArrayBody; any step that yields nothing
            // returns null.
            bitmap = decodeSampledBitmap(filePath);
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding returns null instead of propagating the error.
            LogFacade.createWriter().e("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        Bitmap scaledBitmap = limitBitmapSize(bitmap);
        if (scaledBitmap == null) {
            return null;
        }
        // Rotation is applied after scaling, so the bitmap being rotated is at most 1920 pixels on
        // its shorter side.
        int rotation = getExifRotation(filePath);
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            // The rotated copy is a new bitmap, so the scaled one is recycled at once to free its
            // pixels.
            scaledBitmap.recycle();
            scaledBitmap = rotatedBitmap;
        }
        ByteArrayOutputStream bos = compressBitmap(scaledBitmap, filePath);
        ByteArrayBody body = new ByteArrayBody(bos.toByteArray(), fileName);
        // The bytes have already been copied into the body, so the bitmap can be recycled before
        // returning.
        scaledBitmap.recycle();
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return body;
    }

    public final ByteArrayOutputStream compressBitmap(Bitmap photoBM, String filePath) {
        String imgType = getImageExtension(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();// 用于转换为二进制流
        // Only PNG sources stay PNG; JPEG, an unknown type and everything else are encoded as JPEG
        // at quality 80.
        if (TextUtils.equals(imgType, "png")) {
            photoBM.compress(Bitmap.CompressFormat.PNG, 80, bos);
        } else if (TextUtils.equals(imgType, "jpeg")) {
            photoBM.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } else {
            photoBM.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        }
        return bos;
    }

    public final String getImageExtension(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(imagePath, options);
        String imgType = options.outMimeType;
        // Returns "" when the file cannot be decoded or has no MIME type.
        if (TextUtils.isEmpty(imgType)) {
            return "";
        }
        // Strips the first six characters of the MIME type; for example, "image/jpeg" gives
        // "jpeg".
        return imgType.substring(6, imgType.length());
    }

    public final String imageUrlsFromJson(String imageJson) {
        if (StringUtils3.isEmpty(imageJson)) return "";
        List<TopicImage> topicImageList = JsonUtils.fromJsonType(imageJson,
                new TypeToken<List<TopicImage>>() {
                }.getType());
        if (CommonUtils2.isEmpty(imageJson)) {
            return "";
        }
        StringBuilder imgUrl = new StringBuilder();
        // Every URL is followed by ";", including the last one; for example, [u1, u2] gives
        // "u1;u2;".
        for (TopicImage image : topicImageList) {
            imgUrl.append(image.getImgUrl()).append(";");
        }
        return imgUrl.toString();
    }

    public final String toTopicImageJson(String topicList) {
        if (StringUtils3.isEmpty(topicList)) return null;
        // String.split drops trailing empty strings, so "u1;u2;" gives two images and reverses
        // imageUrlsFromJson.
        String[] images = topicList.split(";");
        // Returns null instead of an empty JSON list when CommonUtils2.anyEmpty reports true for
        // the split parts.
        if (CommonUtils2.anyEmpty(images)) return null;
        List<TopicImage> imgList = new ArrayList<>();
        for (String img : images) {
            TopicImage imgObj = new TopicImage();
            imgObj.setImgUrl(img);
            imgObj.setLitimg(img);
            imgList.add(imgObj);
        }
        String imageJson = JsonUtils.toJson(imgList);
        return imageJson;
    }

    /**
     * 将服务端图片与本地记录合并，本地文件不可用时重新指定缓存路径
     */
    public final void saveNoteImage(final NoteImage serverNoteImage) {
        // Images without a code are ignored. With a local record, a changed URL keeps the local
        // path with the server data, while an unchanged URL keeps the local record. If the
        // resulting path is not an existing file, the image's cache path is set and saved.
        NoteImage noteImage = serverNoteImage;
        if (noteImage != null && !StringUtils3.isEmpty(noteImage.getCode())) {
            NoteImage localImage = NoteImageDao.getInstance(context).getById(noteImage.getCode());
            if (localImage != null) {
                if (!StringUtils3.isEqual(noteImage.getImgUrl(), localImage.getImgUrl())) {
                    noteImage.setLocalPath(localImage.getLocalPath());
                    NoteImageDao.getInstance(context).save(noteImage);
                } else {
                    noteImage = localImage;
                }
                String localPath = noteImage.getLocalPath();
                if (!StringUtils3.isEmpty(localPath) && new File(localPath).isFile()) {
                    return;
                }
            }
            noteImage.setLocalPath(CacheFileUtil.getImagePath(noteImage.getImgUrl()));
            NoteImageDao.getInstance(context).save(noteImage);
        }
    }

    /**
     * Parses each array element into a NoteImage and merges it through saveNoteImage; null or
     * empty arrays do nothing.
     */
    public final void saveNoteImages(JSONArray imageArray) {
        if (imageArray != null && imageArray.length() != 0) {
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject imageObj = imageArray.optJSONObject(i);
                saveNoteImage(GsonHolder.gson().fromJson(imageObj.toString(), NoteImage.class));
            }
        }
    }

    // ===============================================================
    //
    //                        ATTACHMENTS
    //
    // ===============================================================
    public final void markVideoUploaded(NoticeInfo info, UploadAttachment uploadAttachment) {
        // The record is reloaded from the store, so the change is made on the saved copy rather
        // than on the instance held by the upload chain.
        NoticeInfo noticeInfo = noticeStore.getByUuId(info.getUu_id());
        if (noticeInfo == null) return;
        ArrayList<Attachment> list_attachment =
                noticeInfo.getList_attachment();
        if (list_attachment == null || list_attachment.isEmpty()) return;
        for (Attachment attachment : list_attachment) {
            // Type 29 holds a video; the upload is matched to the first video attachment with the
            // same file path.
            if (attachment.getAttachmentType() == 29) {
                AttVideo att_video1 = attachment.getAtt_video();
                AttVideo att_video2 = uploadAttachment.getAttachment().getAtt_video();
                if (att_video1 == null) continue;
                if (StringUtils3.isEqual(att_video1.getFile_path(),
                        att_video2.getFile_path())) {
                    // Status 2 makes NoticeUploadCallback skip this video when the draft is
                    // uploaded again.
                    att_video1.setStatus(2);
                    noticeInfo.setList_attachment(list_attachment);
                    noticeStore.save(noticeInfo);
                    // Posting uploadNoticeDraft re-runs the whole chain for this draft; it waits
                    // in the queue if the slot is busy.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadNoticeDraft(noticeInfo.getUu_id());
                        }
                    });
                    break;
                }
            }
        }
    }

    public final void applyVideoUploadResult(NoticeInfo info, UploadAttachment uploadAttachment) {
        NoticeInfo noticeInfo = noticeStore.getByUuId(info.getUu_id());
        if (noticeInfo == null) return;
        // Unlike markVideoUploaded, this also returns when the record's attachment string is null.
        if (noticeInfo.getAttachment() == null) return;
        ArrayList<Attachment> list_attachment =
                noticeInfo.getList_attachment();
        if (list_attachment == null || list_attachment.isEmpty()) return;
        for (Attachment attachment : list_attachment) {
            if (attachment.getAttachmentType() == 29) {
                AttVideo att_video1 = attachment.getAtt_video();
                AttVideo att_video2 = uploadAttachment.getAttachment().getAtt_video();
                if (att_video1 == null) continue;
                if (StringUtils3.isEqual(attachment.getAtt_video().getFile_path(),
                        att_video2.getFile_path())) {
                    // The server ids replace the local ones, and the local path and URL are
                    // cleared. A non-empty objectId2 then makes NoticeUploadCallback treat the
                    // video as uploaded.
                    att_video1.setResid(att_video2.getResid());
                    att_video1.setUrl(null);
                    att_video1.setObjectId(null);
                    att_video1.setObjectId2(att_video2.getObjectId2());
                    att_video1.setFile_path(null);
                    att_video1.setCoverUrl(att_video2.getCoverUrl());
                    att_video1.setFileLength(att_video2.getFileLength());
                    att_video1.setVideoLength(att_video2.getVideoLength());
                    att_video1.setCreateTime(att_video2.getCreateTime());
                    attachment.setAtt_video(att_video1);
                    noticeInfo.setList_attachment(list_attachment);
                    noticeStore.save(noticeInfo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadNoticeDraft(noticeInfo.getUu_id());
                        }
                    });
                    break;
                }
            }
        }
    }

    public final void markVoiceUploaded(NoticeInfo info, UploadAttachment uploadAttachment) {
        // Same flow as markVideoUploaded for voice attachments (type 26), matched by local path.
        NoticeInfo noticeInfo = noticeStore.getByUuId(info.getUu_id());
        if (noticeInfo == null) return;
        ArrayList<Attachment> list_attachment =
                noticeInfo.getList_attachment();
        if (list_attachment == null || list_attachment.isEmpty()) return;
        for (Attachment attachment : list_attachment) {
            if (attachment.getAttachmentType() == 26) {
                AttVoice att_voice1 = attachment.getAtt_voice();
                AttVoice att_voice2 = uploadAttachment.getAttachment().getAtt_voice();
                if (att_voice1 == null) continue;
                if (StringUtils3.isEqual(attachment.getAtt_voice().getLocal_Path(),
                        att_voice2.getLocal_Path())) {
                    // Status 2 makes NoticeUploadCallback skip this voice clip when the draft is
                    // uploaded again.
                    attachment.getAtt_voice().setStatus(2);
                    noticeInfo.setList_attachment(list_attachment);
                    noticeStore.save(noticeInfo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadNoticeDraft(noticeInfo.getUu_id());
                        }
                    });
                    break;
                }
            }

        }
    }

    public final void applyVoiceUploadResult(NoticeInfo info, UploadAttachment uploadAttachment) {
        // Same flow as applyVideoUploadResult for voice attachments (type 26), matched by local
        // path.
        NoticeInfo noticeInfo = noticeStore.getByUuId(info.getUu_id());
        if (noticeInfo == null) return;
        ArrayList<Attachment> list_attachment =
                noticeInfo.getList_attachment();
        if (list_attachment == null || list_attachment.isEmpty()) return;
        for (Attachment attachment : list_attachment) {
            if (attachment.getAttachmentType() == 26) {
                AttVoice att_voice1 = attachment.getAtt_voice();
                AttVoice att_voice2 = uploadAttachment.getAttachment().getAtt_voice();
                if (att_voice1 == null) continue;
                if (StringUtils3.isEqual(attachment.getAtt_voice().getLocal_Path(),
                        att_voice2.getLocal_Path())) {
                    // objectId2 and type come from the upload, and the local path is cleared, so
                    // the clip is skipped on the next pass.
                    att_voice1.setUrl(null);
                    att_voice1.setObjectId(null);
                    att_voice1.setObjectId2(att_voice2.getObjectId2());
                    att_voice1.setType(att_voice2.getType());
                    att_voice1.setLocal_Path(null);
                    attachment.setAtt_voice(att_voice1);
                    noticeInfo.setList_attachment(list_attachment);
                    noticeStore.save(noticeInfo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadNoticeDraft(noticeInfo.getUu_id());
                        }
                    });
                    break;
                }
            }

        }
    }
}
