/*
 * Runs the screen for replying to a notice, either adding a new reply or updating an existing one.
 * parseArgs takes the notice out of the shared TempObjectCache and sets the draft key. onCreate
 * opens the per-user draft store, then builds the editor Bundle and passes it to initFragment.
 * getReplyUrl builds the add or update request from the same notice and reply state, and
 * onRedPacketSent posts a link between a red packet, the notice and a ReplyResult. The live action
 * opens the web viewer only after a real-name check succeeds.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.ui.BaseReplyEditorActivity;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知回复
 */
@NBSInstrumented
public class NoticeReplyEditorActivity extends BaseReplyEditorActivity {


    /**
     * Input mode read from the "inputType" extra and copied unchanged into the editor Bundle.
     */
    public int inputType2;
    public NoticeInfo noticeInfo;
    public String typeStr;
    /**
     * Draft store keyed by the current account's uid. It is opened in onCreate before
     * buildEditorArgs, because loadDraftToArgs reads from it.
     */
    public GroupTopicReplyDao replyDraftDao;
    public LoaderManager loaderManager2;
    public View containerView2;
    /**
     * Read from the "canChooseOriginalImg" extra and passed back under the same key at the end of
     * buildEditorArgs.
     */
    public int canChooseOriginalImg2;
    public NBSTraceUnit traceUnit;
    /**
     * Upper bound on images, passed to the editor as "imageMaxCount". It is 9 unless changed
     * before buildEditorArgs runs.
     */
    public int imageMaxCount = 9;

    /**
     * Static entry used by the real-name success callback in loginThenOpenWeb. It only forwards to
     * openWebAppViewer on the given instance.
     */
    public static void redirectAfterLogin(NoticeReplyEditorActivity from) {
        from.openWebAppViewer();
    }

    /**
     * Takes the notice out of TempObjectCache and removes the entry whether or not it was present,
     * so a second call sees null and returns false. Returns true only when a notice was found;
     * draftKey then becomes "notice_" plus its id, so id 42 gives "notice_42". typeStr falls back
     * to "评论" when the extra is absent.
     */
    @Override
    public boolean parseArgs(Bundle intentArgs) {
        super.parseArgs(intentArgs);
        inputType2 = intentArgs.getInt("inputType");
        Object cachedNotice = TempObjectCache.getInstance().getObject("noticeInfo");
        TempObjectCache.getInstance().removeObject("noticeInfo");
        if (cachedNotice != null) {
            noticeInfo = (NoticeInfo) cachedNotice;
        }
        typeStr = intentArgs.getString("typeStr", "评论");
        canChooseOriginalImg2 = intentArgs.getInt("canChooseOriginalImg");
        // The source is fixed to the notice type and later sent to the editor under
        // CommonConstants.KEY_SOURCE.
        sourceType = CommonConstants.SOURCE_TYPE_NOTICE;

        if (noticeInfo != null) {
            draftKey = "notice_" + noticeInfo.getId();
            return true;
        }
        return false;
    }

    @Override
    public String getHintText() {
        return getString(R.string.topic_review);
    }

    @Override
    public String getNoticeText() {
        return "";
    }

    /**
     * The live action is gated: loginThenOpenWeb runs the real-name check first and opens the
     * viewer only from its success callback.
     */
    @Override
    public void insertLive() {
        loginThenOpenWeb();
    }

    /**
     * Links the red packet to the reply just posted: sid/name describe the notice and sid3/name3
     * describe the reply. noticeInfo must be non-null here, which parseArgs only guarantees
     * when it returned true.
     */
    @Override
    public void onRedPacketSent(AttRedPacket attRedPacket, ReplyResult result) {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid("" + noticeInfo.getId());
        // The name comes from buildNoticeSummary, so a notice without a title is named by its
        // shortened content or by a placeholder tag.
        redPaperParam.setName(buildNoticeSummary(noticeInfo));
        redPaperParam.setStype("8");
        redPaperParam.setSid3("" + result.getReplyId());
        redPaperParam.setName3(result.getUpdateText());
        // The request carries one form field, "redpacketAttach", holding a one-element array
        // shaped like [{"id":<packet id>,"attachs":"<RedPaperParam as JSON text>"}]. Here attachs
        // is a JSON string inside the object, not a nested object.
        JSONArray array = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", attRedPacket.getId());
            jsonObject.put("attachs", GsonHolder.gson().toJson(redPaperParam));
            array.put(jsonObject);
            String updateUrl = ApiUrls.updateAttachsUrl();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("redpacketAttach", array.toString());
            // Sent with a null callback, so nothing here reacts to the server's answer.
            NoteApiCalls.postFormString(this, updateUrl, params, null);
        } catch (JSONException e) {
            // A JSONException from put() stops the method before the post is made; the exception
            // is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachmentsSent(List<Attachment> attachments) {

    }

    /**
     * Builds the editor Bundle and hands it to initFragment. When isSendingAllowed() is true, the
     * hint, text and images come from editReply, so editReply must be set then. Otherwise the hint
     * depends on whether a parent reply exists, and the saved draft fills historyText and
     * historyImages.
     */
    private void buildEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType2);
        args.putInt(CommonConstants.KEY_SOURCE, sourceType);
        args.putInt("imageMaxCount", imageMaxCount);
        if (isSendingAllowed()) {
            // topic_reply_note_edit is a format string filled with the name of the reply's author.
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            // isFromMain is set only when there is no parent reply, in both branches.
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
            }
            List<TopicImage> localImages = editReply.getImg_data();
            if (localImages != null && !localImages.isEmpty()) {
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
                // Each existing image is marked as coming from the server and is referenced by
                // URL. Drafts differ: there, plain paths become local files.
                for (TopicImage topicImage : localImages) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(topicImage.getImgUrl());
                    historyImages.add(albumItem);
                }
                args.putParcelableArrayList("historyImages", historyImages);
            }
        } else {
            if (parentReply == null) {
                args.putString("hintText", getHintText());
                args.putBoolean("isFromMain", true);
            } else {
                // The hint is the review string with the parent author's name appended directly,
                // with no separator.
                args.putString("hintText", getString(R.string.topic_review) + parentReply.getCreater_name());
            }
            // 本地草稿
            loadDraftToArgs(args);
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg2);
        initFragment(args);
    }

    /**
     * 加载本地草稿内容到args
     * @param args 编辑器参数
     */
    private void loadDraftToArgs(Bundle args) {
        // With a blank key there is no draft lookup, and the Bundle gets no history fields.
        if (StringUtils3.isBlank(draftKey)) {
            return;
        }

        Map<String, String> draftMap = replyDraftDao.findReply(draftKey);
        if (draftMap != null) {
            // historyText is set whenever a draft row exists, even if its images fail to parse
            // below.
            args.putString("historyText", draftMap.get("replyContent"));

            String images = draftMap.get("images");
            if (!StringUtils3.isEmpty(images)) {
                // 如果draftMap中有图片内容，先将图片内容反序列化得到List<String> urls，
                // 之后将urls逐一转为AlbumItem添加到localImages中，供args加载
                try {
                    ArrayList<AlbumItem> localImages = new ArrayList<>();

                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> urls = GsonHolder.gson().fromJson(images, type);
                    // A list holding a URL, an empty string and a file path yields two items: the
                    // URL as a server image and the path as a local one. The empty entry is
                    // skipped.
                    if (urls != null && !urls.isEmpty()) {
                        for (String url : urls) {
                            if (StringUtils3.isEmpty(url)) {
                                continue;
                            }
                            AlbumItem albumItem = new AlbumItem();
                            if (StringUtils3.isUrl(url)) { // 服务器图片
                                albumItem.setFromServer(true);
                                albumItem.setMediaUrl(url);
                            } else { // 本地图片
                                albumItem.setMediaPath(url);
                            }
                            localImages.add(albumItem);
                        }
                        // historyImages stays unset when no usable entry remained.
                        if (!localImages.isEmpty()) {
                            args.putParcelableArrayList("historyImages", localImages);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure drops only the images; the text already put in the Bundle
                    // stays.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The uuid is created once and kept in requestUuid, so later calls on this instance reuse the
     * same value. The isSendingAllowed() branch targets the update URL with editReply's id and
     * always adds maxW, even when it is 0. The other branch targets the add URL with the notice's
     * id code. It adds maxW only when positive, flagInfo only when non-empty, and replyId only
     * when a parent reply exists.
     */
    @Override
    public String getReplyUrl() {
        List<NameValuePair> params = new ArrayList<>();
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        //编辑回复时
        if (isSendingAllowed()) {
            params.add(new BasicNameValuePair("replyId", "" + editReply.getId()));
            params.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getAccount().getUid())));
            params.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
            return ApiUrls.replyUpdateUrl(params);
        } else {
            //回复公告
            params.add(new BasicNameValuePair("sid", noticeInfo.getIdCode()));
            params.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getAccount().getUid())));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
            if (resultImageWidth > 0) {
                params.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
            }
            if (!StringUtils3.isEmpty(flagInfo)) {
                params.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            if (parentReply != null) {
                // Here replyId names the parent reply being answered, while in the update branch
                // the same key names the reply being changed.
                params.add(new BasicNameValuePair("replyId", String.valueOf(parentReply.getId())));
            }

            // Only the add request carries the uuid.
            params.add(new BasicNameValuePair("uuid", requestUuid.toString()));
            return ApiUrls.buildReplyAddUrl(params);
        }
    }

    /**
     * 直播
     */
    public final void loginThenOpenWeb() {
        // The check runs with this activity; the viewer opens only if onSuccess is called.
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                redirectAfterLogin(NoticeReplyEditorActivity.this);
            }
        });
    }

    /**
     * 打开直播页面
     */
    public final void openWebAppViewer() {
        // 判断是否有直播
        if (LiveRoomState.isFloatViewLive()) {
            // When the floating live view is active, a status toast is shown instead of a new
            // viewer.
            LiveRoomState.showLiveStatusToast(this);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // The live URL is built with the fixed argument 3, and the viewer is set to use client
        // tools.
        params.setUrl(ApiUrls.buildNoteLiveUrl(this, 3));
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Request code 65512 tags this viewer's result when it returns to the activity.
        startActivityForResult(intent, 65512);
    }

    /**
     * Picks a short label in priority order: title, then content, then an image tag, then an
     * attachment tag, then a default string. Content longer than 30 characters is cut to its first
     * 28 plus "...": 31 characters give 28 plus "...", while 30 characters are returned whole.
     */
    public final String buildNoticeSummary(NoticeInfo notice) {
        String title = notice.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(notice.getContent())) {
            if (notice.getContent().length() > 30) {
                return notice.getContent().substring(0, 28) + "...";
            } else {
                return notice.getContent();
            }
        } else if (notice.getImgs() != null && notice.getImgs().size() > 0) {
            return "[图片]";
        } else if (notice.getList_attachment() != null && !notice.getList_attachment().isEmpty()) {
            // Returns "[附件]" at the first attachment without a red packet, and "[红包]" only when
            // every attachment carries one. Two red-packet attachments plus one plain file give
            // "[附件]".
            for (Attachment attachment : notice.getList_attachment()) {
                if (attachment.getAtt_red_packet() == null) {//不能找到一个非红包的附件，那么就当做是红包来处理
                    return "[附件]";
                }
            }
            return "[红包]";
        } else {
            return getString(R.string.something_xuexitong_notices);
        }
    }

    /**
     * The base onCreate runs first. replyDraftDao is then set before buildEditorArgs, since that
     * method's draft branch reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        loaderManager2 = getSupportLoaderManager();
        containerView2 = findViewById(R.id.container);

        replyDraftDao = GroupTopicReplyDao.getInstance(this, AccountManager.getInstance().getAccount().getUid());
        buildEditorArgs();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the following lifecycle and touch overrides only wrap the base calls with tracing
     * hooks, keeping each base call between its begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
