/*
 * Fragment form of the notice reply editor. readArguments takes the notice from TempObjectCache
 * and sets the draft key. setupEditorArgs builds the editor Bundle and passes it to
 * initReplyEditor, getPostUrl builds the add or update URL, and onRedPacketAttached posts a
 * red-packet link for the notice and reply. The live action runs a real-name check through the
 * fragment's context before opening the web viewer.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReplyEditorFragment extends BaseReplyEditorFragment {

    /**
     * Set only by readArguments. It must be non-null before onRedPacketAttached or the add branch
     * of getPostUrl runs.
     */
    public NoticeInfo noticeInfo;

    /**
     * Arguments are attached only when non-null, so passing null leaves the fragment with no
     * arguments Bundle.
     */
    public static NoticeReplyEditorFragment newInstance(Bundle args) {
        NoticeReplyEditorFragment fragment = new NoticeReplyEditorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Static bridge called from the real-name success callback; it forwards to openWebAppViewer.
     */
    public static void refreshAfterLogin(NoticeReplyEditorFragment from) {
        from.openWebAppViewer();
    }

    @Override
    public void onAttachLive() {
        checkLoginAndOpenWeb();
    }

    /**
     * Posts one form field, "redpacketAttach", holding a one-element JSON array whose "attachs"
     * value is RedPaperParam serialized to a JSON string. The attachments argument is not read,
     * and the post has no callback.
     */
    @Override
    public void onRedPacketAttached(AttRedPacket attRedPacket, ReplyResult result, List<Attachment> attachments) {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid("" + noticeInfo.getId());
        redPaperParam.setName(buildNoticeSummary(noticeInfo));
        redPaperParam.setStype("8");
        redPaperParam.setSid3("" + result.getReplyId());
        redPaperParam.setName3(result.getUpdateText());
        JSONArray array = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", attRedPacket.getId());
            jsonObject.put("attachs", GsonHolder.gson().toJson(redPaperParam));
            array.put(jsonObject);
            String updateUrl = ApiUrls.updateAttachsUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("redpacketAttach", array.toString());
            NoteApiCalls.postFormString(NoticeReplyEditorFragment.this, updateUrl, params, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {

    }

    /**
     * 直播
     */
    public final void checkLoginAndOpenWeb() {
        // Uses the fragment's context field; openWebAppViewer runs only from onSuccess.
        RealNameHelper.checkCertifyWithNotice(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                refreshAfterLogin(NoticeReplyEditorFragment.this);
            }
        });
    }

    /**
     * 打开直播页面
     */
    public final void openWebAppViewer() {
        // 判断是否有直播
        if (LiveRoomState.isFloatViewLive()) {
            // If a floating live view is active, only a toast is shown.
            LiveRoomState.showLiveStatusToast(context);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.buildNoteLiveUrl(context, 3));
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65512);
    }

    /**
     * Label priority is title, then content (over 30 characters cut to 28 plus "..."), then an
     * image tag, then an attachment tag, then a default string. With only attachments, "[红包]" is
     * returned only if all of them carry a red packet.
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
     * The uuid is made once per fragment instance and reused on later calls, and only the add
     * branch sends it. The edit branch always sends maxW; the add branch sends it only when
     * resultImageWidth is above 0.
     */
    @Override
    public String getPostUrl() {
        List<NameValuePair> params = new ArrayList<>();
        if (replyUuid == null) {
            replyUuid = UUID.randomUUID();
        }
        //编辑回复时
        if (isEditing()) {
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
                params.add(new BasicNameValuePair("replyId", String.valueOf(parentReply.getId())));
            }

            params.add(new BasicNameValuePair("uuid", replyUuid.toString()));
            return ApiUrls.buildReplyAddUrl(params);
        }
    }

    @Override
    public String getReplyHint() {
        return getString(R.string.topic_review);
    }

    @Override
    public String getNoticeHint() {
        return "";
    }

    @Override
    public void setupEditorArgs() {
        Bundle args = new Bundle();

        //输入方式
        args.putInt("inputType", inputType);
        //资源类型
        args.putInt(CommonConstants.KEY_SOURCE, sourceId);
        //图片最大数量
        args.putInt("imageMaxCount", imageMaxCount);
        //预设输入框内容
        if (isEditing()) {
            // editReply must be non-null whenever isEditing() is true, since it is read here
            // directly.
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                // The raw ArrayList cast requires getAttachment to return an ArrayList at runtime.
                args.putParcelableArrayList("attachments", (ArrayList) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
            }
            List<TopicImage> localImages = editReply.getImg_data();
            if (localImages != null && !localImages.isEmpty()) {
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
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
                args.putString("hintText", getReplyHint());
                args.putBoolean("isFromMain", true);
            } else {
                // The review string plus the parent author's name, with no separator.
                args.putString("hintText", getString(R.string.topic_review) + parentReply.getCreater_name());
            }
            // 本地草稿
            putDraftHistory(args);
        }
        args.putInt("canChooseOriginalImg", originalImageOption);
        initReplyEditor(args);
    }

    /**
     * Reads inputType and canChooseOriginalImg from the given Bundle. The cached notice is removed
     * only when found. When none is found, draftKey stays unset and the method returns false; a
     * notice with id 7 sets draftKey to "notice_7".
     */
    @Override
    public boolean readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        inputType = savedInstanceState.getInt("inputType");
        noticeInfo = (NoticeInfo) TempObjectCache.getInstance().getObject("noticeInfo");
        if (noticeInfo != null) {
            TempObjectCache.getInstance().removeObject("noticeInfo");
        }
        originalImageOption = savedInstanceState.getInt("canChooseOriginalImg");
        // sourceId is fixed to the notice source and later sent under CommonConstants.KEY_SOURCE.
        sourceId = CommonConstants.SOURCE_ID_NOTICE;
        if (noticeInfo != null) {
            draftKey = "notice_" + noticeInfo.getId();
            return true;
        }
        return false;
    }

}
