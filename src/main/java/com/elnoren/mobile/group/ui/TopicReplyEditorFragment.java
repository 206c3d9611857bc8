/*
 * Specialises the base reply editor for replies on a group topic: it reads the group, topic and
 * options from the fragment arguments, builds the editor's argument bundle, and produces the post
 * URL for a new or an edited reply. Draft text and images are kept per topic in a local cache
 * through replyCacheDao; they are restored into the editor before it opens and deleted once a new
 * reply succeeds. When the server answers, applyNewReplyResult turns the result into a TopicReply
 * and hands it to the completion listener inside a Bundle. The draft and argument methods rely on
 * readArguments having already set group, topic and replyCacheDao.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.RedPaperUtils;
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

public class TopicReplyEditorFragment extends BaseReplyEditorFragment {
    /**
     * Shares the value 65315 with TopicSearchActivity.topicSearchRequestCode.
     */
    public static final int editorRequestCode = 65315;
    /**
     * openPage passes the literal 65512 rather than this constant, so its result arrives under
     * this same code.
     */
    public static final int webViewerRequestCode = 65512;
    public static final int redPacketRequestCode = 65513; //分享红包
    public static final int questionRequestCode = 65442; //题目
    public static final String courseGroupClassInfoKey = "courseGroupClassInfo";

    public Topic topic;  //话题
    public Group group;  //所属群
    /**
     * Passed to the editor as anonymousOpenState.
     */
    public boolean anonymousOpen;
    public String clazzId; //群所属班级
    public TopicReplyCacheDao replyCacheDao;
    public IaskInfo iaskInfo;
    public CourseGroupClassItem courseGroupClassItem;
    /**
     * When true, putDraftHistory does not rebuild a reply-to target from the cached draft.
     */
    public boolean isReplyBody;
    /**
     * Created on the first getPostUrl call and then kept, so every later post URL built by this
     * fragment carries the same uuid.
     */
    public UUID requestUuid;

    public static TopicReplyEditorFragment newInstance(Bundle args) {
        TopicReplyEditorFragment fragment = new TopicReplyEditorFragment();
        // With null args no arguments are set, so readArguments gets no bundle and returns false.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttachLive() {
        checkLoginThenOpen();
    }

    /**
     * The page opens only from the success callback; no other outcome is handled here.
     */
    public final void checkLoginThenOpen() {
        RealNameHelper.checkCertifyWithNotice(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                continueAfterLogin(TopicReplyEditorFragment.this);
            }
        });
    }

    /**
     * 在登录校验通过的回调中调用
     */
    public static void continueAfterLogin(TopicReplyEditorFragment fragment) {
        fragment.openPage();
    }

    public final void openPage() {
        // While a floating live view is showing, the user gets a toast and no page opens.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(context);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.buildNoteLiveUrl(context, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65512);
    }

    @Override
    public void onReplySucceeded(String content) {
        super.onReplySucceeded(content);
        // Only a new reply clears the draft; an edit never writes one, because saveDraftContent
        // returns early while editing.
        if (!isEditing() && topic != null) {
            replyCacheDao.deleteByTopicId(String.valueOf(topic.getId()));
        }
    }

    @Override
    public void saveDraftContent(String content, String atTo, List<AlbumItem> albumList) {
        if (isEditing()) { //修改评论不保存草稿
            return;
        }
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        if (topic == null) {
            return;
        }
        if (StringUtils3.isEmpty(content) && albumList.isEmpty()) {
            replyCacheDao.deleteByTopicId(String.valueOf(topic.getId()));
        } else {
            TopicReplyCache replyCache = replyCacheDao.queryByTopicId(String.valueOf(topic.getId()));
            boolean contentChanged = replyCache == null
                    || !StringUtils3.isEqual(content.trim(), replyCache.getContent())
                    || !isSameImageList(albumList, parseImagesJson(replyCache.getImages()));
            if (!contentChanged) {
                return;
            }
            // Stays "" when there are no images or when Gson throws, so the draft keeps its text
            // without images.
            String imagesJson = "";
            if (albumList != null && !albumList.isEmpty()) {
                try {
                    imagesJson = GsonHolder.gson().toJson(albumList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TopicReplyCache newReplyCache = new TopicReplyCache();
            newReplyCache.setUid(AccountManager.getInstance().getAccount().getUid());
            newReplyCache.setGroupId(group.getId());
            // The parent's id and name are stored so putDraftHistory can rebuild the reply-to
            // target later.
            if (parentReply != null) {
                newReplyCache.setParentId(parentReply.getId());
                newReplyCache.setParentName(parentReply.getCreater_name());
            }
            newReplyCache.setTopicId(topic.getId());
            newReplyCache.setContent(content);
            newReplyCache.setAtTo(atTo);
            newReplyCache.setImages(imagesJson);
            replyCacheDao.save(newReplyCache);
        }
    }

    @Override
    public void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String url = "";
        // Without a group or a bbsid the viewer opens with an empty URL.
        if (group != null && !StringUtils3.isEmpty(group.getBbsid())) {
            url = ApiUrls.produceSignViewWithBbsUrl(context, 6, group.getBbsid(), group.getId());
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, TopicReplyEditorFragment.webViewerRequestCode);
    }

    @Override
    public void onExaminationAttach() {
        // Nothing opens unless the group has a bbsid. The URL carries the account puid and the
        // group id.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(String.format(DomainConfig.MOBILE_LEARN_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s", AccountManager.getInstance().getAccount().getPuid(), group.getId()));
            params.setUseClientTool(1);
            params.setPostFields(buildPostFields());
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, TopicReplyEditorFragment.questionRequestCode);
        }
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {

    }

    @Override
    public void onRedPacketAttached(AttRedPacket attRedPacket, ReplyResult result, List<Attachment> attachments) {
        RedPaperUtils.sendReplyRedPapers(group, topic, editReply, attachments);
    }

    @Override
    public void openRedPacket() {
        Bundle args = new Bundle();
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("3");
        args.putParcelable("attachs", redPaperParam);
        // Needs a non-null group, because its member count is read here.
        args.putInt("memberCount", group.getMem_count());
        args.putInt(CommonConstants.MEMBER_COUNT_KEY, CommonConstants.MEMBER_COUNT_VALUE);
        FragmentLauncher.startFragmentForResultFromFragment(this, CreateRedPacketFragment.class, args, redPacketRequestCode);
    }

    public final void onReplyCleared() {
        // do nothing for topic reply
    }

    /**
     * 班级群评论题目标签
     */
    public final Object getCourseGroupClassTag() {
        // Asks for the tag of type 0. getPostUrl sends it as "tag" when a class item is present.
        return CourseClassTags.getTagByType(courseGroupClassItem, 0);
    }

    /**
     * 是否为课程群
     */
    public final boolean isCourseGroup(Group group) {
        // Needs a non-null group.
        return group.getDeptId() == 10000;
    }

    /**
     * 是否有添加成员权限
     */
    public boolean canAddMember() {
        // True only when the group's auth grants addMem equal to 1.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }


    @Override
    public String getPostUrl() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        params.add(new BasicNameValuePair("uuid", "" + requestUuid));
        if (isEditing()) {
            params.add(new BasicNameValuePair("rid", "" + editReply.getId()));
        }
        if (parentReply != null) {
            params.add(new BasicNameValuePair("replyId", "" + parentReply.getId()));
        }
        if (courseGroupClassItem != null) {
            params.add(new BasicNameValuePair("tag", "" + getCourseGroupClassTag()));
        }
        params.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
        String postUrl;
        if (isEditing()) {
            params.add(new BasicNameValuePair("topicId", "" + topic.getId()));
            postUrl = ApiUrls.buildReplyUrlByTopicId(params);
        } else {
            params.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
            if (keyboardVisible2) {
                params.add(new BasicNameValuePair("anonymous", "1"));
            } else {
                params.add(new BasicNameValuePair("anonymous", "0"));
            }
            postUrl = ApiUrls.buildTopicUuidReplyUrl(params);
        }
        return postUrl;
    }

    @Override
    public void applyNewReplyResult(TData<ReplyResult> data, String html, List<AtToInfo> atTo, List<Attachment> attachments) {
        GroupCacheManager.getInstance().clearCache();
        ReplyResult result = data.getData();
        TopicReply reply = new TopicReply();
        reply.setId(result.getReplyId());
        reply.setContent(html);
        reply.setCreate_time(System.currentTimeMillis());
        reply.setImg_data(result.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(result.getContent());
        TopicReplyItem rp = result.getReply();
        if (rp != null) {
            reply.setScore(rp.getScore());
            reply.setUuid("" + rp.getUuid());
            // If the returned creator puid matches the current account, the creator fields come
            // from the account. Otherwise they come from the result, and the reply is marked
            // anonymous.
            if (TextUtils.equals("" + rp.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
                reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
            } else {
                reply.setCreater_id(rp.getCreater_id());
                reply.setCreaterPuid(rp.getCreaterPuid());
                reply.setIsAnonymous(1);
                reply.setCreater_name(rp.getCreaterName());
            }
        }
        // Only a top-level reply gets a photo, a floor and the account's school name. The photo is
        // empty unless the current user created the reply.
        if (parentReply == null) {
            if (rp != null && TextUtils.equals("" + rp.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
            } else {
                reply.setPhoto("");
            }
            reply.setFloor(result.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
            reply.setAtTo(result.getAtTo());
        } else {
            reply.setAtTo(result.getAtTo());
        }
        // If the result's at-to list is missing or empty, the list from the reply item is used
        // instead.
        if (reply.getAtTo() == null || reply.getAtTo().size() == 0) {
            if (rp != null) reply.setAtTo(rp.getAtTo());
        }
        if (attachments != null && !attachments.isEmpty()) {
            Attachment att = attachments.get(0);
            // Red papers are sent only when the first attachment has type 19 and carries a red
            // packet.
            if (att != null && att.getAttachmentType() == 19 && att.getAtt_red_packet() != null)
                RedPaperUtils.sendReplyRedPapers(group, topic, reply, attachments);
        }

        saveDraft();

        Bundle bundle = new Bundle();
        bundle.putInt("resultStatus", 1);
        bundle.putString("resultJson", data.getJson());
        bundle.putParcelable("reply", reply);
        if (replyCompletedListener != null) {
            replyCompletedListener.onReplyCompleted(bundle);
        }
    }

    @Override
    public void setupEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putString("from", "from_group");
        args.putBoolean("anonymousOpenState", anonymousOpen);
        args.putParcelable("editReply", editReply);
        // isRoleStudent is true only when a class item is present and its rule is 0.
        args.putBoolean("isRoleStudent", courseGroupClassItem != null && courseGroupClassItem.getRule() == 0);
        if (isEditing()) {
            String nodeName = String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name());
            args.putString("hintText", nodeName);
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            }
            // Server images become AlbumItems flagged fromServer, each with picture media type.
            List<TopicImage> topicImageList = editReply.getImg_data();
            if (topicImageList != null && !topicImageList.isEmpty()) {
                ArrayList<AlbumItem> albumList = new ArrayList<>();
                for (TopicImage ti : topicImageList) {
                    AlbumItem ai = new AlbumItem();
                    ai.setFromServer(true);
                    ai.setMediaUrl(ti.getImgUrl());
                    ai.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    albumList.add(ai);
                }
                args.putParcelableArrayList("historyImages", albumList);
            }
        } else {
            putDraftHistory(args);
            if (parentReply == null) {
                String reviewExpr = getString(R.string.topic_review);
                String expr;
                // A non-blank placeholder from iaskInfo wins; otherwise the topic_review string is
                // used.
                if (iaskInfo != null) {
                    if (!StringUtils3.isBlank(iaskInfo.getReplyPlaceholder())) {
                        expr = iaskInfo.getReplyPlaceholder();
                    } else {
                        expr = reviewExpr;
                    }
                } else {
                    expr = reviewExpr;
                }
                // A user who cannot add members, in a group whose replyNeedCheck is 1, sees a
                // fixed review-notice hint instead.
                if (!canAddMember() && group != null && group.getReplyNeedCheck() == 1) {
                    args.putString("hintText", "评论由管理员审核可见");
                } else {
                    args.putString("hintText", expr);
                }
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            } else {
                args.putParcelable("group", group);
                String nodeName = getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name();
                args.putString("hintText", nodeName);
            }
        }
        args.putInt("canChooseOriginalImg", originalImageOption);  //原图
        // Needs a non-null group. In groups that are not course groups, addMem 1 turns on the exam
        // and manager flags. Course groups get only the isCourseGroup flag.
        if (!isCourseGroup(group)) {
            GroupAuth auth = group.getGroupAuth();
            if (auth != null && auth.getAddMem() == 1) {
                args.putBoolean("showExam", true);
                args.putBoolean("isManager", true);
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        initReplyEditor(args);
    }

    @Override
    public boolean readArguments(Bundle args) {
        super.readArguments(args);
        if (args != null) {
            isReplyBody = args.getBoolean("replyBody");
            group = args.getParcelable("group");
            topic = args.getParcelable("topic");
            iaskInfo = args.getParcelable("iaskInfo");
            anonymousOpen = args.getBoolean("isAnonymousOpen");
            clazzId = args.getString("clazzId");
            courseGroupClassItem = args.getParcelable(courseGroupClassInfoKey);
        }
        replyCacheDao = new TopicReplyCacheDao(context);
        return group != null && topic != null;
    }

    @Override
    public void putDraftHistory(Bundle args) {
        // Same group-id guard as saveDraftContent, so drafts are never read for group "0".
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        TopicReplyCache replyCache = replyCacheDao.queryByTopicId(String.valueOf(topic.getId()));
        if (replyCache == null) {
            return;
        }
        // The reply-to target is rebuilt only when none is set, isReplyBody is false, the cached
        // topic matches and the cached parent id is positive. The rebuilt parent holds only its id
        // and name.
        if (parentReply == null && !isReplyBody) { //恢复回复某人
            if (replyCache.getTopicId() == topic.getId() && replyCache.getParentId() > 0) {
                parentReply = new TopicReply();
                parentReply.setId(replyCache.getParentId());
                parentReply.setCreater_name(replyCache.getParentName());
            }
        }
        args.putString("historyText", replyCache.getContent());
        List<AlbumItem> albumList = parseImagesJson(replyCache.getImages());
        // Cached images are added only when the parsed list is non-empty.
        if (!albumList.isEmpty()) {
            ArrayList<AlbumItem> historyImages = new ArrayList<>();
            historyImages.addAll(albumList);
            args.putParcelableArrayList("historyImages", historyImages);
        }
    }

}
