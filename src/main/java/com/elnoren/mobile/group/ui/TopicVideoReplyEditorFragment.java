/*
 * Reply editor for a group topic. It reads the group, reply uuids and hint text from its
 * arguments, builds the editor's setup bundle, and builds the add-comment or update-comment URL.
 * The setup bundle is filled either from the reply being edited or from a locally saved draft.
 * Drafts are kept per topic id in TopicReplyCacheDao: saveDraftContent writes or deletes them,
 * putDraftHistory restores them, and a successful reply removes them. readArguments has to run
 * first, because it sets group and replyCacheDao, which nearly every other method dereferences.
 * Attachment actions open web viewers or the red packet fragment under the request codes declared
 * below.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;
import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicVideoReplyEditorFragment extends BaseReplyEditorFragment {
    /**
     * Request codes handed to startActivityForResult or FragmentLauncher by the attachment
     * actions, so each returned result can be matched to the action that opened it.
     */
    public static final int REQUEST_CODE_ATTACHMENT = 0xff23;
    public static final int REQUEST_CODE_WEB_VIEWER = 0xffe8;//签到，一起看
    public static final int REQUEST_CODE_RED_PACKET = 0xffe9;//红包
    public static final int REQUEST_CODE_QUESTION = 0xffa2;//习题

    public static final String COURSE_GROUP_CLASS_INFO_KEY = "courseGroupClassInfo";

    /**
     * Created in readArguments; until then it is null, so the draft methods rely on readArguments
     * having run.
     */
    public TopicReplyCacheDao replyCacheDao;
    /**
     * Only read in putDraftHistory; while it is false, a stored draft that carries a parent id can
     * rebuild parentReply.
     */
    public boolean historyLoaded;
    /**
     * Comes from the "group" parcelable argument; readArguments returns false when it is missing.
     */
    public Group group;
    public CourseGroupClassItem courseGroupClassItem;
    public String hintText;

    public String dataUuid;//每条回复的唯一标识
    /**
     * Sent as the "uuid" parameter only when editing an existing reply; read from the "updateUUID"
     * argument, with an empty default.
     */
    public String updateUuid;
    /**
     * 三级回复(即在2级回复中回复)
     */
    public String replyUuid2;
    // 首次构建请求地址时生成的 uuid
    public UUID uuid;

    /**
     * Arguments are attached only when non-null; a null bundle leaves the fragment without
     * arguments.
     */
    public static TopicVideoReplyEditorFragment newInstance(Bundle args) {
        TopicVideoReplyEditorFragment fragment = new TopicVideoReplyEditorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttachLive() {
        // Opening the topic page first goes through the real-name check in ensureLogin.
        this.ensureLogin();
    }

    @Override
    public void onReplySucceeded(String resultStr) {
        super.onReplySucceeded(resultStr);
        // Only new replies clear the draft; saveDraftContent never saves while editing, so any
        // stored draft belongs to an unfinished new reply and must survive an edit.
        if (!isEditing()) {
            replyCacheDao.deleteByTopicId(group.getId() + "");
        }
    }

    @Override
    public void saveDraftContent(String content, String remindContent, List<AlbumItem> history) {
        // 编辑回复时不保存草稿
        if (isEditing()) return;

        // With no group, a null id or the id "0", there is no topic to key the draft on, so
        // nothing is stored.
        if (null == group || null == group.getId() || group.getId().equals("0"))
            return;

        // Empty text with no images removes the stored draft instead of saving an empty one.
        if (StringUtils3.isEmpty(content) && history.isEmpty()) {
            replyCacheDao.deleteByTopicId(group.getId() + "");
        } else {
            TopicReplyCache draft = replyCacheDao.queryByTopicId(group.getId() + "");
            // The write is skipped when a draft exists whose stored text equals the trimmed new
            // text and whose image list matches, e.g. stored "hello" against new "hello " with the
            // same images.
            boolean needUpdateData = !(draft != null && StringUtils3.isEqual(content.trim(), draft.getContent()) &&
                    isSameImageList(history, parseImagesJson(draft.getImages())));

            if (!needUpdateData) {
                return;
            }

            // Images are kept as Gson JSON of the AlbumItem list; the value stays empty when there
            // are no images or serialization throws, and restoring then yields no images.
            String imageJson = "";
            if (history != null && !history.isEmpty()) {
                try {
                    imageJson = GsonHolder.gson().toJson(history);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TopicReplyCache draftCache = new TopicReplyCache();
            draftCache.setUid(AccountManager.getInstance().getAccount().getUid());
            draftCache.setGroupId(group.getId());
            // Parent id and name are saved only when replying to a reply, so putDraftHistory can
            // later rebuild parentReply from them.
            if (null != parentReply) {
                draftCache.setParentId(parentReply.getId());
                draftCache.setParentName(parentReply.getCreater_name());
            }
            // The topic id is stored as a long, so the group id must be numeric here;
            // Long.parseLong throws otherwise.
            draftCache.setTopicId(Long.parseLong(group.getId()));
            draftCache.setContent(content);
            draftCache.setAtTo(remindContent);
            draftCache.setImages(imageJson);
            replyCacheDao.save(draftCache);
        }
    }

    @Override
    public void setReplyCompletedListener(ReplyCompletedListener replyCompletedListener) {
        super.setReplyCompletedListener(replyCompletedListener);
    }

    @Override
    public void onExaminationAttach() {
        // Nothing happens without a bbsid; the question page URL carries the account puid and the
        // group id, and its result returns under REQUEST_CODE_QUESTION.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(String.format(DomainConfig.MOBILE_LEARN_URL + "testPaper/preAddQuestion" +
                            "?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                    AccountManager.getInstance().getAccount().getPuid(), group.getId()));
            webViewerParams.setUseClientTool(1);
            webViewerParams.setPostFields(buildPostFields());
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", webViewerParams);
            startActivityForResult(intent, REQUEST_CODE_QUESTION);
        }
    }

    @Override
    public void onRedPacketAttached(AttRedPacket redPacket, ReplyResult replyResult, List<Attachment> attachments) {
    }

    @Override
    public void openRedPacket() {
        // The red packet screen gets a RedPaperParam under "attachs" plus the group's member
        // count, so group must be non-null here.
        Bundle bundle = new Bundle();
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("3");
        bundle.putParcelable("attachs", redPaperParam);
        bundle.putInt("memberCount", group.getMem_count());
        bundle.putInt(CommonConstants.RED_PACKET_SOURCE_KEY, CommonConstants.RED_PACKET_SOURCE_TYPE);
        FragmentLauncher.startFragmentForResultFromFragment(TopicVideoReplyEditorFragment.this,
                CreateRedPacketFragment.class, bundle, REQUEST_CODE_RED_PACKET);
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {
    }

    @Override
    public void openSignIn() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String webviewUrl = "";
        // Without a bbsid the URL stays empty, but the viewer is still launched.
        if (group != null && !StringUtils3.isEmpty(group.getBbsid())) {
            webviewUrl = ApiUrls.getSignInUrl(context, 6, group.getBbsid(), group.getId());
        }
        webViewerParams.setUrl(webviewUrl);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
    }


    public final void ensureLogin() {
        // openTopicPage runs only from onSuccess, that is, after the real-name check passes; there
        // is no failure branch here.
        RealNameHelper.checkCertifyWithNotice(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openTopicPage();
            }
        });
    }

    public final void openTopicPage() {
        // While a live floating view is active, only a status toast is shown and no page opens.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(context);
        } else {
            WebViewerParams webViewerParams = new WebViewerParams();
            String URL_TOPIC_PAGE = ApiUrls.getTopicPageUrl(this.context, 1);
            webViewerParams.setUrl(URL_TOPIC_PAGE);
            webViewerParams.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", webViewerParams);
            startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
        }
    }


    public final Object getCourseGroupClassInfo() {
        // Looks up the tag of type 0 for courseGroupClassItem through CourseClassTags.
        return CourseClassTags.getTagByType(courseGroupClassItem, 0);
    }

    public final boolean isCourseGroup(Group group) {
        // True only when deptId is exactly 10000; the group passed in must be non-null.
        return (group.getDeptId() == 10000);
    }

    @Override
    public String getPostUrl() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Generated once per fragment instance and reused on later calls, so every rebuilt
        // add-comment URL carries the same uuid.
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID();
        }
        nvps.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        nvps.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        // String concatenation turns a null into the text "null"; readArguments defaults this to
        // an empty string.
        nvps.add(new BasicNameValuePair("dataUuid", "" + dataUuid));
        // maxW is sent only for a positive resultImageWidth.
        if (resultImageWidth > 0) {
            nvps.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
        }
        // An edit posts to the update URL with updateUuid; a new reply posts to the add URL with
        // the generated uuid, plus replyUuid only for a reply inside a second-level reply.
        if (isEditing()) {
            nvps.add(new BasicNameValuePair("uuid", "" + updateUuid));
            return ApiUrls.getUpdateCommentUrl(nvps);
        } else {
            nvps.add(new BasicNameValuePair("uuid", "" + uuid));
            if (!TextUtils.isEmpty(replyUuid2)) {
                nvps.add(new BasicNameValuePair("replyUuid", "" + replyUuid2));
            }
            return ApiUrls.addCommentUrl(nvps);
        }
    }

    public final void resetState() {
    }

    @Override
    public void applyNewReplyResult(TData<ReplyResult> tRsp,
                                    String content, List<AtToInfo> remindList, List<Attachment> attachments) {

        // A null response does nothing at all: no toast and no result.
        if (tRsp != null) {
            // Result 1 is the success path: clear the draft, toast the server message, then
            // deliver the returned "data".
            if (tRsp.getResult() == 1) {
                // 回复话题或回复后清除话题草稿.
                if (null != replyCacheDao) {
                    if (null != group) {
                        replyCacheDao.deleteByTopicId(group.getId() + "");
                    }
                }

                CxToast.makeText(context, tRsp.getMsg()).show();

                String resultJSON = tRsp.getJson();
                if (!TextUtils.isEmpty(resultJSON)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJSON);
                        // optString gives an empty string when "data" is missing, so callers may
                        // receive an empty reply.
                        String commitJSONStr = jsonObject.optString("data");
                        // For commentType 2 the reply goes to the listener and the host activity
                        // stays open; without a listener it is dropped. Otherwise the host
                        // activity finishes with RESULT_OK and the reply inside an "args" bundle.
                        if (commentType == 2) {
                            if (replyCompletedListener != null) {
                                Bundle arg = new Bundle();
                                arg.putString("reply", commitJSONStr);
                                replyCompletedListener.onReplyCompleted(arg);
                            }
                        } else {
                            Intent intent = new Intent();
                            Bundle arg = new Bundle();
                            arg.putString("reply", commitJSONStr);
                            intent.putExtra("args", arg);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the success toast has already shown and
                        // the activity stays open.
                        e.printStackTrace();
                    }
                }
            } else {
                String errorMsg = "";
                // The server message is preferred; the fixed fallback text is used only when it is
                // empty.
                if (!TextUtils.isEmpty(tRsp.getMsg())) {
                    errorMsg = tRsp.getMsg();
                } else {
                    errorMsg = "评论失败";
                }
                CxToast.makeText(context, errorMsg).show();
            }
        }
    }

    @Override
    public void setupEditorArgs() {
        // normal setting.
        Bundle editorArgs = new Bundle();
        editorArgs.putInt("inputType", inputType);
        editorArgs.putInt("imageMaxCount", imageMaxCount);
        editorArgs.putString("from", "from_group");
        // When editing, the hint names the edited reply's author, and its text and attachments are
        // preloaded into the editor.
        if (isEditing()) {
            editorArgs.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            editorArgs.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                editorArgs.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            // isFromMain and group are set only when editing a top-level reply; a nested edit sets
            // neither key.
            if (null == parentReply) {
                editorArgs.putBoolean("isFromMain", true);
                editorArgs.putParcelable("group", group);
            }

            // Server images become AlbumItems flagged fromServer with the picture media type, so
            // the editor can tell them from newly picked files.
            List<TopicImage> editImgs = editReply.getImg_data();
            if (null != editImgs && !editImgs.isEmpty()) {
                List<AlbumItem> historyImages = new ArrayList<>();
                for (TopicImage editImage : editImgs) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(editImage.getImgUrl());
                    albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    historyImages.add(albumItem);
                }
                editorArgs.putParcelableArrayList("historyImages", (ArrayList<? extends Parcelable>) historyImages);
            }


        } else {
            // The draft is restored first and may set parentReply as a side effect.
            putDraftHistory(editorArgs);
            if (!TextUtils.isEmpty(hintText)) {
                editorArgs.putString("hintText", hintText);
            } else {
                editorArgs.putString("hintText", getString(R.string.something_xuexitong_reply));
            }

            // A set replyUuid2 means a reply inside a second-level reply, so isFromMain is false.
            if (!TextUtils.isEmpty(replyUuid2)) {
                editorArgs.putBoolean("isFromMain", false);
            } else {
                editorArgs.putBoolean("isFromMain", true);
            }
            editorArgs.putParcelable("group", group);
        }
        editorArgs.putInt("canChooseOriginalImg", originalImageOption);
        // Non-course groups get showExam and isManager only when getAddMem() is 1; course groups
        // get the isCourseGroup flag instead.
        if (!isCourseGroup(group)) {
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth != null) {
                if (groupAuth.getAddMem() == 1) {
                    editorArgs.putBoolean("showExam", true);
                    editorArgs.putBoolean("isManager", true);
                }
            }
        } else {//课程群，特殊处理
            editorArgs.putBoolean("isCourseGroup", isCourseGroup(group)); //只有课程群需要
        }
        // Runs last, so the editor receives a bundle with every key already set.
        initReplyEditor(editorArgs);
    }

    @Override
    public boolean readArguments(Bundle arguments) {
        // The base class reads its arguments first; string fields default to empty, and false is
        // returned when the bundle has no group.
        super.readArguments(arguments);
        group = arguments.getParcelable("group");
        dataUuid = arguments.getString("dataUuid", "");
        updateUuid = arguments.getString("updateUUID", "");
        replyCacheDao = new TopicReplyCacheDao(context);
        hintText = arguments.getString("hintText", "");
        replyUuid2 = arguments.getString("replyUuid", "");
        return group != null;

    }

    @Override
    public void putDraftHistory(Bundle editorArgs) {
        // Same guard as saveDraftContent: no group, a null id or id "0" means there is no draft to
        // restore.
        if (null == group || null == group.getId() || group.getId().equals("0")) {
            return;
        }

        TopicReplyCache draft = replyCacheDao.queryByTopicId(group.getId() + "");
        if (null == draft) return;

        // parentReply is rebuilt only when none was given, history is not yet loaded, the draft's
        // topic id matches the group and its parent id is positive. E.g. draft topicId 42 with
        // parentId 7 and group id "42" gives a parentReply with id 7 and the stored name.
        if (null == parentReply && !historyLoaded && (draft.getTopicId() + "").equals(group.getId()) && draft.getParentId() > 0) {
            // Create new TopicReply as parentReply if not exists.
            parentReply = new TopicReply();
            parentReply.setId(draft.getParentId());
            parentReply.setCreater_name(draft.getParentName());
        }

        editorArgs.putString("historyText", draft.getContent());


        // historyImages is added only when the stored JSON parses to a non-empty list.
        List<AlbumItem> imgList = parseImagesJson(draft.getImages());
        if (!imgList.isEmpty()) {
            ArrayList<AlbumItem> historyImages = new ArrayList();
            historyImages.addAll(imgList);
            editorArgs.putParcelableArrayList("historyImages", historyImages);
        }
    }

}
