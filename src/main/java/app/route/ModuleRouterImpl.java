/*
 * Turns requests from the course module into screens of the host app. Most methods fill an Intent,
 * Bundle or Fragment and start it, adding FLAG_ACTIVITY_NEW_TASK when the caller's Context is not
 * an Activity. Others parse JSON handed over by the course module (image lists, notices, live
 * parameters, attachments) with org.json or the shared Gson instance, or read and clear unread
 * state of Hyphenate chat conversations. Web pages go through WebViewerParams, whose load type and
 * toolbar type decide between in-app viewers and the system browser. The class keeps no fields;
 * the only state that outlives a call is the selector callback held by the
 * ResourceSelectionManager singleton.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.aphone.CourseNavigator;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.fanya.aphone.ui.course.StringCallback;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.fanya.ui.FanYaLessonWebActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupMemberFragment;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.config.DomainConfig;

import app.content.GsonHolder;

import app.course.api.CourseUrls;

import app.util4.CommonUtils2;

import attachment2.AttachmentOpener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless, so one instance can serve every caller and its methods may be called in any order.
 */
public class ModuleRouterImpl implements CourseNavigator {

    @Override
    public int getCourseRole(Context context, String chatId) {
        // Returns the unread message count of the chat conversation with this id, not a role; an
        // empty id gives 0 without touching the chat SDK.
        if (StringUtils3.isEmpty(chatId)) {
            return 0;
        }
        // The chat manager can be null before the chat client is ready, so that case also reports
        // 0 instead of throwing.
        if (EMClient.getInstance().chatManager() == null) {
            return 0;
        }
        EMConversation currentConversation = EMClient.getInstance().chatManager().getConversation(chatId);
        // An id the SDK has no conversation for yields null here, which also maps to 0.
        return currentConversation != null ? currentConversation.getUnreadMsgCount() : 0;
    }

    @Override
    public void openCourseHome(Activity activity, String data) {
        // Expects JSON such as {"showIndex":1,"imageUrls":[{"imageUrl":"..."}]}; blank input opens
        // nothing.
        if (StringUtils3.isBlank(data)) {
            return;
        }
        ArrayList<String> lstFilePath = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(data);
            // optInt gives 0 when showIndex is absent, so the viewer then starts at the first
            // image.
            int showIndex = object.optInt("showIndex");
            JSONArray imgUrls = object.optJSONArray("imageUrls");
            // Thumbnail path segments like "/120_160/" are swapped for the original image
            Pattern smallImgPatt = Pattern.compile("/[0-9]*[0-9]_[0-9]*[0-9]/");
            // A missing imageUrls array, or an entry that is not an object, throws a
            // NullPointerException inside the try; the catch only prints it and no viewer opens.
            for (int i = 0; i < imgUrls.length(); i++) {
                JSONObject jo = imgUrls.optJSONObject(i);
                String img = jo.optString("imageUrl");
                // Only URLs containing "star3" that are not already originals are rewritten, e.g.
                // ".../star3/120_160/a.jpg" becomes ".../star3/origin/a.jpg"; every other URL is
                // kept as given.
                if (img.contains("star3") && !img.contains("/origin/")) {
                    img = smallImgPatt.matcher(img).replaceAll("/origin/");
                }
                lstFilePath.add(img);
            }
            // The viewer opens only when at least one URL was collected.
            if (!lstFilePath.isEmpty()) {
                TopicImageViewerActivity.openUrlsWithCheck(activity, lstFilePath, showIndex, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment createCourseFragment(String bbsid) {
        // Gives the member list a Group that carries only the bbsid; openStudy builds the same
        // arguments for the activity form of this screen.
        Fragment mFragment = new GroupMemberFragment();
        Bundle bundle = new Bundle();
        Group group = new Group();
        group.setBbsid(bbsid);
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("intent_from", 44027);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void openCourseSettings(Context context, final StringCallback callback) {
        // Two fixed type ids are passed as the selector's default filter.
        List<String> defaultFilter = new ArrayList<>();
        defaultFilter.add("100000001");
        defaultFilter.add("100000017");
        // Local-select mode; the int argument 1 is one of the two points where this differs from
        // openSettings, the other being the mode.
        Intent intent = ResourceSelectorFragment.buildIntent(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false, defaultFilter, null, 1, false);
        // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The callback lives in the ResourceSelectionManager singleton and replaces any earlier
        // one. startActivity only queues the launch, so registering it afterwards still happens
        // before the user can pick anything.
        ResourceSelectionManager.getInstance().setSelectorCallback(new ResourceSelectionManager.ResourceSelectorCallback() {
            @Override
            public void onResourcesSelected(List<Resource> selectedResource) {
                // The callback unregisters itself first, so a later selection from another screen
                // does not reach this caller.
                ResourceSelectionManager.getInstance().setSelectorCallback(null);
                // An empty selection ends here and the caller's callback is never invoked.
                if (!selectedResource.isEmpty()) {
                    try {
                        JSONArray root = new JSONArray();
                        for (Resource resource : selectedResource) {
                            JSONObject object = new JSONObject();
                            String key = resource.getKey();
                            // Resources without a key are skipped rather than sent with an empty
                            // id.
                            if (StringUtils3.isEmpty(key)) {
                                continue;
                            }
                            // Strips the "mooc_" prefix, e.g. key "mooc_123" is sent as
                            // {"id":"123"}; keys without the prefix pass through unchanged.
                            if (key.startsWith("mooc_")) {
                                key = key.substring(5);
                            }
                            object.put("id", key);
                            root.put(object);
                        }
                        // The caller receives a JSON array such as [{"id":"123"},{"id":"456"}]; a
                        // JSONException from put is printed and the callback is then not called.
                        callback.onResult(root.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getCurrentUid(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public void openTaskDetail(Context context, String bbsId, String groupId, long topicId) {
        // A Topic and Group carrying only their ids are enough for the topic manager here.
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsId);
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        TopicManager.getInstance().buildTopicIntent(context, topicArgsBean);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        // TopicBodyActivity receives its arguments as a nested Bundle under "args": origin 2,
        // group id, bbs id and topic id.
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", bbsId);
        bundle.putLong("topicId", topicId);
        intent.putExtra("args", bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openClazz(Context context, Clazz clazz, boolean openMission) {
        Intent intent;
        // A class without a chat id opens the large-course message screen; one with a chat id
        // opens the course chat.
        if (StringUtils3.isEmpty(clazz.chatid)) {
            intent = new Intent(context, LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(context, CourseChatActivity.class);
        }
        // The chat info is built from the class first because the group name extra is read from it
        // rather than from clazz.chatid.
        ChatCourseInfo chatCourseInfo = ChatManager.getInstance(context).buildCourseChatInfo(clazz, true);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        intent.putExtra("imGroupName", chatCourseInfo.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_COURSE);
        // Only the large-course screen is started directly; the course chat screen is started
        // through launchCourseChat, which receives the prepared intent.
        if (StringUtils3.isEmpty(clazz.chatid)) {
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            CourseChatActivity.launchCourseChat(context, intent);
        }
    }

    @Override
    public void openChapterList(Activity activity, String url, String title, int requestCode, String params, String conf) {
        // The chapter page opens in the HTML editor fragment with client tool 1, and the caller's
        // params and conf strings travel beside the web params.
        WebViewerParams mParams = new WebViewerParams();
        mParams.setUrl(url);
        mParams.setTitle(title);
        mParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", mParams);
        bundle.putString("params", params);
        bundle.putString("conf", conf);
        // Started for a result so the caller can read the editor's outcome under its own
        // requestCode.
        FragmentLauncher.startFragmentForResultWithSwipe(activity, EditorForHtmlFragment.class, bundle, requestCode, false);
    }

    /**
     * The useToolbar parameter is used as the client tool.
     */
    public WebViewerParams buildWebViewerParams(String title, int useToolbar, String url, int closeable) {
        // Used by openKnowledge, openSearch and openResource so all three fill title, toolbar
        // type, URL and the close-button flag the same way.
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUseClientTool(useToolbar);
        params.setUrl(url);
        params.setShowCloseBtnOnForwardPage(closeable);
        return params;
    }

    public void openWebViewerParams(Activity activity, WebViewerParams params) {
        Intent intent;

        // A non-blank action in the params starts an implicit intent for that action, which
        // Android resolves to whatever component declares it.
        if (params != null && params.getAction() != null && params.getAction().trim().length() > 0) {
            intent = new Intent(params.getAction());
            // Only url, title, favorites type, home actions and extras are copied into the fresh
            // params that travel with the action intent.
            WebViewerParams newWebViewerParams = new WebViewerParams();
            newWebViewerParams.setUrl(params.getUrl());
            newWebViewerParams.setTitle(params.getTitle());
            newWebViewerParams.setFavoritesType(params.getFavoritesType());
            newWebViewerParams.setHomeAction(params.getHomeAction());
            newWebViewerParams.setHomeBroadcastAction(params.getHomeBroadcastAction());
            newWebViewerParams.setExtras(params.getExtras());

            // A negative toolbar type counts as unset and falls back to client tool 2; e.g. -1
            // gives 2 and 1 stays 1.
            if (params.getToolbarType() >= 0) {
                newWebViewerParams.setUseClientTool(params.getToolbarType());
            } else {
                newWebViewerParams.setUseClientTool(2);
            }
            intent.putExtra("webViewerParams", newWebViewerParams);
        } else {
            // Without an action, the toolbar type picks the screen: -1 or 2 open
            // WebAppCommonViewer, any other value such as 1 opens WebAppViewerActivity.
            int useClientTool = params.getToolbarType() >= 0 ? params.getToolbarType() : 2;
            if (useClientTool == 2) {
                intent = new Intent(activity, WebAppCommonViewer.class);
            } else {
                intent = new Intent(activity, WebAppViewerActivity.class);
            }
        }

        // Every page opened this way is flagged as a new web page for the receiving viewer.
        intent.putExtra("isNewWebPage", true);
        // The caller's full params object is stored only when the action branch has not already
        // stored its trimmed copy under the same key.
        if (!intent.hasExtra("webViewerParams")) {
            intent.putExtra("webViewerParams", params);
        }
        // The load type is reset after params may have been put into the intent. Whether the
        // launched screen sees 0 therefore depends on when the intent extras are marshalled, so
        // moving this line changes behaviour.
        params.setLoadType(0);
        activity.startActivity(intent);
        // overridePendingTransition applies to the activity just started, so it has to follow
        // startActivity: slide in from the right, fade the old page out.
        activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    public void openExternalUrl(Activity activity, String url) {
        // ACTION_VIEW leaves the choice of app to the system, usually a browser for http or https
        // URLs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    /**
     * Reverses the forwarding shape built by openKnowledgeDetail: course fields come from the
     * first entry of the setting's course list, class fields from the setting itself.
     */
    public final Clazz toClazz(ForwardSetting setting) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        // Needs a course list with at least one entry; get(0) throws on an empty list, and later
        // entries are ignored.
        ForwardCourse forwardCourse = setting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;

        clazz.id = setting.getId();
        clazz.bbsid = setting.getBbsid();
        clazz.chatid = setting.getChatid();
        clazz.isretire = setting.getIsretire();
        clazz.isstart = setting.isstart();
        clazz.state = setting.getState();
        return clazz;
    }

    @Override
    public void openCourse(Context context, String json) {
        try {
            // Parsing into a JSONObject first makes malformed input fail as a JSONException, which
            // is caught and printed before Gson sees it.
            JSONObject object = new JSONObject(json);
            NoticeInfo ai = GsonHolder.gson().fromJson(object.toString(), NoticeInfo.class);

            Intent intent = new Intent(context, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            // Only the notice id is passed on; the notice screen works from that id alone.
            bundle.putInt("noticeId", ai.getId());
            intent.putExtras(bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openChapters(Activity activity, String params) {
        // Parsed params without a usable URL are dropped before any screen is touched.
        WebViewerParams mParams = WebAppJsonUtils.parseWebAppParams(params);
        if (mParams == null || StringUtils3.isBlank(mParams.getUrl())) {
            return;
        }
        // Load type 1 opens the page inside the app, 2 hands the URL to the system browser, and
        // any other value, such as 0, opens nothing.
        if (mParams.getLoadType() == 1) {
            openWebViewerParams(activity, mParams);
        } else if (mParams.getLoadType() == 2) {
            openExternalUrl(activity, mParams.getUrl());
        }
    }

    @Override
    public void bindPetal(ViewMoocPetal petal, String courseId, String classId, Activity activity) {
    }

    @Override
    public void openFolder(Activity activity, String uId, String noteCid, boolean edit) {
        // A true result from the 1000 ms click throttle drops the call, so a fast double tap opens
        // the note screen once.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        // Needs an Activity, so no new-task flag is added here.
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", uId);
        intent.putExtra("noteId", noteCid);
        intent.putExtra("edit", edit);
        activity.startActivity(intent);
    }

    @Override
    public Fragment createFragmentByTag(String bbsid) {
        // Topic sub-list with origin 2, the same origin value openTaskDetail gives the topic body
        // screen.
        Bundle args = new Bundle();
        Group g = new Group();
        g.setBbsid(bbsid);
        args.putParcelable("groupInfo", g);
        args.putInt("from", 2);
        return TopicSubListFragment.newInstance(args);
    }

    @Override
    public void openClazzList(Context context, String courseid, String courseName, int isMirror, ArrayList<Clazz> classList) {
        // The notice editor is opened in course mode (mFrom 1) with the course id, name, mirror
        // flag and the classes to send to, all inside an "args" Bundle.
        Intent intent = new Intent(context, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseid);
        bundle.putString("courseName", courseName);
        bundle.putInt("mFrom", 1);
        bundle.putInt("isMirror", isMirror);
        bundle.putParcelableArrayList("clazzList", classList);
        intent.putExtra("args", bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openHome(Context context) {
    }

    @Override
    public Fragment getHomeFragment() {
        // A new fragment instance is returned on each call, so callers must not expect to share
        // one.
        return new NoticeListFragment();
    }

    @Override
    public void openCourseWithMode(Context context, Course course, int role, String courseId, String classId) {
        // A null course opens nothing.
        if (course == null) {
            return;
        }
        // The multi-class and single-class paths both build the topic list from the course's
        // bbsid, the role and the full class list.
        if (course.clazzList.size() > 1) {
            Intent intent = GroupUtils.createCourseTopicListIntent(context, null, course.bbsid, null, course, role, 0, course.clazzList);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            Intent intent = GroupUtils.createCourseTopicListIntent(context, null, course.bbsid, null, course, role, 0, course.clazzList);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void openTeacherList(Context context, String chatid) {
        // Marks every message of the chat conversation as read; an empty id or an unknown
        // conversation changes nothing.
        if (StringUtils3.isEmpty(chatid)) {
            return;
        }
        EMConversation currentConversation = EMClient.getInstance().chatManager().getConversation(chatid);
        if (currentConversation != null) {
            currentConversation.markAllMessagesAsRead();
        }
    }

    @Override
    public void openKnowledge(Context context, String title, int usetool, String url, int closeable) {
        // Always opens WebAppViewerActivity, whatever toolbar type is passed; openExam goes
        // through here with closeable 1.
        WebViewerParams mParams = buildWebViewerParams(title, usetool, url, closeable);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", mParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openDiscussion(Activity activity, String json, int status, String title) {
        try {
            JSONObject object = new JSONObject(json);
            // The JSON is read into LiveParams only to choose the player; the raw JSON string is
            // what LiveLauncher receives.
            LiveParams params = GsonHolder.gson().fromJson(object.toString(), LiveParams.class);
            if (params == null) {
                return;
            }
            // IsYunShi equal to 1 selects the RkLive player; otherwise status 4 plays a replay and
            // every other status plays live.
            if (params.getIsYunShi() == 1) {
                RkLiveLauncher.launchLive(activity, params, title);
            } else {
                if (status == 4) {
                    LiveLauncher.playReplay(activity, json, title);
                } else {
                    LiveLauncher.playLive(activity, json, title);
                }
            }
        } catch (Exception e) {
            // Parse errors, Gson errors and launcher exceptions are all caught here and only
            // printed.
            e.printStackTrace();
        }

    }

    @Override
    public void openKnowledgeDetailV2(Context context, Course2 course, Knowledge2 knowledge) {
        // Wraps a knowledge point as a chat attachment of type 17 and opens the forward screen so
        // the user can send it to a chat.
        Attachment mAttachment = new Attachment();
        mAttachment.setAttachmentType(17);

        // The course travels as a one-element course list inside a ForwardSetting, the shape
        // toClazz reads back.
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.getCourseId());
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);

        List<ForwardCourse> data = new ArrayList<>();
        data.add(forwardCourse);
        CourseList mCourseList = new CourseList();
        mCourseList.setData(data);
        ForwardSetting mForwardSetting = new ForwardSetting();
        mForwardSetting.setCourse(mCourseList);
        mForwardSetting.setChapterid(knowledge.id);

        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(mForwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        // Unlike openKnowledgeDetail, the label is prefixed, e.g. label "1.2 " and name "Intro"
        // give "1.2 Intro".
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        List<KnowledgeCard> cardList = knowledge.cardList;
        // Only the first card's id is attached; a knowledge point with no cards gets no card id.
        if (cardList != null && !cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        // E.g. course id 1001 and knowledge id 2002 give
        // "...phone/nodedetailcontroller/visitnodedetail?courseId=1001&knowledgeId=2002" on the
        // MOOC API domain.
        String url = String.format(DomainConfig.MOOC1_API_URL + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.getCourseId(), knowledge.id);
        attCourse.setKnowledgeUrl(url);
        attCourse.setCourseName(course.name);

        mAttachment.setAtt_course(attCourse);

        SourceData data1 = new SourceData();
        data1.setSourceType(9);
        data1.setChatAttachment(mAttachment);
        // Source type 9 marks where the forwarded item came from; the factory opens the picker of
        // the single target.
        ForwardAttachmentFactory.startForwardSingle(context, data1);
    }

    @Override
    public void finishCourse(Activity activity) {
        Intent intent = new Intent(activity, ResCourseFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26929);
        bundle.putBoolean("filterCourse", true);
        intent.putExtras(bundle);
        // The resource course list is launched through FragmentLauncher with toolbar 1, mode 26929
        // and course filtering on; the bundle given to the launcher is what the fragment receives.
        FragmentLauncher.startFragment(activity, ResCourseFragment.class, bundle);
    }

    @Override
    public void openSettings(Context context, final StringCallback callback) {
        List<String> defaultFilter = new ArrayList<>();
        defaultFilter.add("100000001");
        defaultFilter.add("100000017");
        // Same selector launch as openCourseSettings but in the special-chapter mode and with 0 in
        // place of 1 for the int argument.
        Intent intent = ResourceSelectorFragment.buildIntent(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, defaultFilter, null, 0, false);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Registering this callback replaces whatever callback the singleton held before.
        ResourceSelectionManager.getInstance().setSelectorCallback(new ResourceSelectionManager.ResourceSelectorCallback() {
            @Override
            public void onResourcesSelected(List<Resource> selectedResource) {

            }
        });
    }

    @Override
    public void openSearch(Context context, String title, String url, String extras) {
        // The closeable value is fixed at 1 and the client tool at 2.
        WebViewerParams mParams = buildWebViewerParams(title, 2, url, 1);
        mParams.setExtras(extras);
        Intent intent = new Intent(context, FanYaLessonWebActivity.class);
        intent.putExtra("webViewerParams", mParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openResource(Activity activity, String title, int usetool, String url, int requestCode) {
        WebViewerParams mParams = buildWebViewerParams(title, usetool, url, 1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", mParams);
        // Started for a result so the caller receives the page's outcome under requestCode; an
        // Activity is required, hence no new-task flag.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean canOpenCourse(Context context) {
        // Course opening is allowed only when the current account's unit config passes the account
        // manager's validity check.
        return AccountManager.getInstance().isUnitValid(AccountManager.getInstance().getAccount().getUnitConfigInfo());
    }

    @Override
    public void openCourseFromInfo(Context context, String title, int usetool, String url, Course course) {
        // Of the parameters only url is used; the page opens in WebAppCommonViewer with client
        // tool 1.
        WebViewerParams mParams = new WebViewerParams();
        mParams.setUrl(url);
        mParams.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", mParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openSelectionList(Context context, List<String> imgUrls, int showIndex) {
        TopicImageViewerActivity.openUrlsFromContext(context, imgUrls, showIndex);
    }

    @Override
    public void openNotes(Activity activity, String json) {
        try {
            // description may hold the live parameters as a JSON string or as a nested object; the
            // object form is turned back into text so Gson parses both the same way.
            JSONObject object = new JSONObject(json);
            String description = object.optString("description");
            if (StringUtils3.isEmpty(description)) {
                JSONObject attParams = object.optJSONObject("description");
                if (attParams != null) {
                    description = attParams.toString();
                }
            }
            // With no description in either form nothing is launched.
            if (StringUtils3.isEmpty(description)) {
                return;
            }
            LiveParams params = GsonHolder.gson().fromJson(description, LiveParams.class);
            if (params == null) {
                return;
            }
            if (params.getIsYunShi() == 1) {
                RkLiveLauncher.launchLive(activity, params, params.getLiveTitle());
            } else {
                // The live title is shown when present; an empty title falls back to the viewer
                // name.
                LiveLauncher.playLive(activity, description, TextUtils.isEmpty( params.getLiveTitle()) ? params.getViewerName() : params.getLiveTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openExam(Context context, String title, int useToolbar, String url) {
        // Delegates to openKnowledge with the close button enabled (1).
        openKnowledge(context, title, useToolbar, url, 1);
    }

    @Override
    public void openKnowledgeDetail(Context context, Course course, Knowledge knowledge) {
        Attachment mAttachment = new Attachment();
        mAttachment.setAttachmentType(17);

        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);

        List<ForwardCourse> data = new ArrayList<>();
        data.add(forwardCourse);
        CourseList mCourseList = new CourseList();
        mCourseList.setData(data);
        ForwardSetting mForwardSetting = new ForwardSetting();
        mForwardSetting.setCourse(mCourseList);
        mForwardSetting.setChapterid(knowledge.id);

        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(mForwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        // The label here is the knowledge name alone, without the prefix used in
        // openKnowledgeDetailV2.
        attCourse.setKnowledgeLabel(knowledge.name);

        // Same rule as the V2 variant: only the first card's id is attached, and an empty or null
        // list leaves it unset.
        List<Card> cardList = knowledge.cardList;
        if (cardList != null && !cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        String url = String.format(DomainConfig.MOOC1_API_URL + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.id, knowledge.id);
        attCourse.setKnowledgeUrl(url);
        attCourse.setCourseName(course.name);

        mAttachment.setAtt_course(attCourse);

        SourceData data1 = new SourceData();
        data1.setSourceType(9);
        data1.setChatAttachment(mAttachment);
        ForwardAttachmentFactory.startForwardSingle(context, data1);
    }

    @Override
    public void openStudy(Context context, String bbsid) {
        // Activity form of the member list, with the same group and origin 44027 as
        // createCourseFragment, nested under "args".
        Intent intent = new Intent(context, GroupMemberActivity.class);
        Bundle args = new Bundle();
        Group g = new Group();
        g.setBbsid(bbsid);
        args.putParcelable("groupInfo", g);
        args.putInt("intent_from", 44027);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openRequestPage(Activity activity, int requestCode) {
        // Opens the course resource transfer page, built with argument 0, titled from a string
        // resource, and returns its result to the caller under requestCode.
        WebAppLauncher.launchForResult(activity, activity.getString(R.string.import_course_resource_lib), CourseUrls.getCourseTransferUrl(0), requestCode);
    }

    @Override
    public void openLive(Context context, String json, int requestCode) {
        // Gson returns null for empty JSON input, and in that case no attachment is opened;
        // requestCode is not used here.
        Attachment mAttachment = GsonHolder.gson().fromJson(json, Attachment.class);
        if (mAttachment != null) {
            AttachmentOpener.openAttachment(context, mAttachment);
        }
    }
}
