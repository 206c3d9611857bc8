/*
 * Opens a tapped resource, app entry or book by choosing a screen, web viewer or launcher from its
 * catalog id, its app id prefix or its content type. openWithLoginCheck and openChatResource first
 * read whether login is needed, from the parsed AppInfo or from the cached control row for the
 * catalog. They then either open at once or hand off to LoginCallback or ChatLoginCallback, which
 * come back through dispatchResource or openResourceWithChat. openResource branches on catalog id
 * and delegates to dispatchApp, openRssChannel, openBook, openYunPan and openCourseTask, while
 * openCourseResource covers only the two course catalogs used from chat. The course branches
 * change the global domain configuration before launching, and enterMarkType and
 * startFragmentListener are instance state that only some branches read.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.BookshelfHelper;
import com.elnoren.core.ChildFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.document.BookWeb;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attention.ui.SharedDataFragment;
import com.elnoren.mobile.bookmark.BookMarkActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.courseschedule.ui.CourseScheduleFragment;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.home.ui.MyApps;
import com.elnoren.mobile.main.home.ui.MyJournals;
import com.elnoren.mobile.main.home.ui.MyLibrary;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.home.ui.MySubjects;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.CommonLogLauncher;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.sign.ui.SignInfoActivity;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.study.home.mainpage2.microread.MicroReadActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.book.BookProtocolBase;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CReader;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ContactPersonFragment;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.util.StringUtils3;
import app.book.BookUtils;
import app.util4.CommonUtils2;
import app.util4.HashUtil;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import app.config.DomainConfig;
import app.cloudlog.HomeTrackEvents;
import host.ActivityLifecycleHost;
import host.FragmentHost;
import app.json.JsonUtils;
import app.resource.db.ResControlDao;
import app.util7.HexUtils;
import web.launcher.WebBridgeManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ResourceOpener {
    /**
     * Stays -1 unless setEnterMarkType is called; any other value makes the note branch of
     * openResource add the enterMarkType and isShowRecommend extras to the note screen intent.
     */
    public int enterMarkType = -1;
    /**
     * Receives the fragments for the SHAREDDATA_TAG and 100000014 catalogs; while it is null,
     * those two catalogs open nothing.
     */
    public ChildFragment.OnStartFragmentInChildListener startFragmentListener;

    /**
     * Gate for opening a resource: it returns at once when the catalog id or key is empty, works
     * out whether login is needed, and ends in openResource either directly or after the account
     * checks. Every Throwable is printed and swallowed, so a failure here just leaves nothing
     * opened.
     */
    public void openWithLoginCheck(Context context, LifecycleOwner owner, Resource resource) {
        try {
            //缺少分类或key时不处理
            if (CommonUtils2.isEmpty(resource.getCataid()) || CommonUtils2.isEmpty(resource.getKey())) return;
            // A state of 1 means login is required; any other value opens without login, including
            // the default 0 when no AppInfo or control row supplies one.
            int state = 0;
            int loginId = 0;
            // Container catalogs take their login rule from the parsed AppInfo; content of any
            // other type keeps state 0 and loginId 0.
            if (ResourceCatalog.isContainerCataId(resource.getCataid())) { //应用单独处理
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof AppInfo) {
                    state = ((AppInfo) content).getNeedLogin();
                    loginId = ((AppInfo) content).getLoginId();
                }
            } else {
                // Other catalogs take their login rule from the control row cached in the local
                // table for this catalog id.
                ResControl resControl = ResControlDao.getInstance(context).findByCataId(resource.getCataid());
                if (resControl != null) {
                    state = resControl.getNeedLogin();
                    loginId = resControl.getLoginId();
                } else { //控制表没有数据则请求控制数据
                    // With no row yet and the controls not loaded, a load is started and this tap
                    // is dropped, so the resource must be opened again once the rows exist. If the
                    // controls are loaded but still hold no row, state stays 0 and the resource
                    // opens without login.
                    if (!ResourceManager.getInstance().isLoadStatus(context)) {
                        showLogin(context);
                        return;
                    }
                }
            }
            if (state == 1) { //需要登录
                if (owner != null) {//必须在界面中
                    // With a lifecycle owner the account manager drives login, and the
                    // LoginCallback it is given later either switches login mode or logs in and
                    // then reaches openResource through LoginRetryCallback.
                    AccountManager.getInstance().loginIfNeeded(owner, new LoginCallback(this, loginId, owner, context, resource));
                } else {
                    // Without an owner the checks run inline in this order: a guest goes to login,
                    // an unbound account switches login mode, and an account bound but not as a
                    // login binding is redirected to login. Only a fully bound account opens the
                    // resource.
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().goToLogin();
                    } else if (!AccountManager.getInstance().hasBoundAccount(loginId)) {//尚未绑定
                        AccountManager.getInstance().switchLoginMode(loginId);
                    } else if (!AccountManager.getInstance().hasLoginBinding(loginId)) { //不是登录绑定
                        AccountManager.getInstance().redirectToLogin(loginId);
                    } else {
                        openResource(context, resource);
                    }
                }
            } else { //不需要登录
                openResource(context, resource);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts a load of the resource control data, using the application context and no
     * callback; it shows nothing itself.
     */
    public final void showLogin(Context context) {
        ResourceManager.getInstance().loadControls(context.getApplicationContext(), null);
    }

    /**
     * Opens an app entry with no referer and no analysis map, so web apps receive their URL
     * unchanged.
     */
    public void openApp(Context context, AppInfo appInfo) {
        dispatchApp(context, appInfo, null, null);
    }

    /**
     * Picks the screen for an app entry by testing its app id against prefixes in order. The first
     * prefix that matches wins, so a new entry must sit above any branch whose prefix is also a
     * prefix of its id. Most prefixes come from string resources and a few are literals, while one
     * branch tests the catalog id instead. Anything unmatched falls through to the generic web
     * viewer at the end. referer and analysisMap reach only the web-viewer branches and the home
     * tracking calls.
     */
    public final void dispatchApp(Context context, AppInfo resource, String referer, Map<String, String> analysisMap) {
        Intent intent = null;
        // Opens one fixed group id rather than anything taken from the app entry.
        if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_xiaozu))) { //小组
            GroupUtils.openGroupById(context, "9144", null, null);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_scan))) { // 条形码
            // The app's description travels to the scanner as the CaptureIsbn extra.
            intent = new Intent(context, CaptureISBNLoading.class);
            intent.putExtra("CaptureIsbn", resource.getDescription());
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context, so every Intent built in this method adds it only when context is not an
            // Activity.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_scholarship))) { //学术发现
            intent = new Intent(context, ResourceChannelActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_my_newspaper))) { //我的报纸
            intent = new Intent(context, NpSubscribeMarketActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_my_video))) { //视频
            intent = new Intent(context, ContentCenterVideoActivity.class);
            // The content-center screens receive a hand-built catalog under the cata extra; the
            // video and audio branches differ in activity, name, resource type and catalog id.
            RssCataInfo rssCataInfo = new RssCataInfo();
            rssCataInfo.setCataName("视频");
            rssCataInfo.setResourceType(3);
            rssCataInfo.setCataId("-3");
            intent.putExtra("cata", rssCataInfo);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_my_audio))) { //有声读物
            intent = new Intent(context, ContentCenterAudioActivity.class);
            RssCataInfo rssCataInfo = new RssCataInfo();
            rssCataInfo.setCataName("有声读物");
            rssCataInfo.setResourceType(4);
            rssCataInfo.setCataId("-4");
            intent.putExtra("cata", rssCataInfo);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_open_course))) { //MOOC
            intent = new Intent(context, OpenCourseActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_tittle_video))) {
            intent = new Intent(context, TittleVideoActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_rss))) { //订阅
            intent = new Intent(context, MyRss.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_subject))) { //专题
            intent = new Intent(context, MySubjects.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_journal))) { //期刊
            intent = new Intent(context, MyJournals.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_app))) {
            intent = new Intent(context, MyApps.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_library))) {
            intent = new Intent(context, MyLibrary.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_cloud_dick))) {
            // These two prefixes only show the unsupported-resource toast.
            CxToast.makeText(context, context.getResources().getString(R.string.string_resource_unsupported_resource)).show();
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_best_library))) {
            CxToast.makeText(context, context.getResources().getString(R.string.string_resource_unsupported_resource)).show();
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_sign))) { //签到
            intent = new Intent(context, SignInfoActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_shucheng))) { //书城
            intent = new Intent(context, BookStoreActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_my_bookshelf))) { //书架
            intent = new Intent(context, BookshelfActivity.class);
            intent.putExtra("title", "书架");
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_res_book_mark))) { //笔记书签
            intent = new Intent(context, BookMarkActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_res_course))) { //我学的课
            CourseLauncher.openCourse(context, 0);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_res_cloud))) {//个人云盘
            // The two cloud-drive prefixes build identical parameters (folders enabled, title not
            // clickable, cloud type 0) and open the drive through the ARouter service.
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(0);
            ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(context, params);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_yunpan))) {//个人云盘
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(0);
            ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(context, params);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_res_down))) {//下载
            // Both this download prefix and the my-download prefix further down open the bookshelf
            // with a null second argument.
            BookshelfActivity.startFromContext(context, null);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_res_myzhuanti))) {//专题
            ResSubjectActivity.launch(context);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_res_tongzhi))) {//通知
            // The notice list gets notice_type 1 in a Bundle plus the notice-list from marker,
            // whereas the res_shoujianxiang branch below passes only the home-resource from
            // marker.
            intent = new Intent(context, NoticeListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("notice_type", 1);
            intent.putExtras(bundle);
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE_LIST);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_wifi_punch_clock))) {//打卡
            // Punch-in receives the entry's unit configuration, which can be null at this point.
            PunchUtils.openWifiPunchWithConfig(context, resource.getWfwUnitConfig());
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_worklogs))) {//工作日志
            CommonLogLauncher.launch(context);
        } else if (idStartsWith(resource.getAppId(), "tongxunlu")) {//联系人
            intent = new Intent(context, ContactsPersonActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), "fatongzhi")) { //发送公告
            intent = new Intent(context, CreateNoticeEditorActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_my_download))) { //我的下载
            BookshelfActivity.startFromContext(context, null);
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_metting_record))) { //会议录音
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_kebiao))) { //课程表/我的课程
            // Each timetable branch passes its own kebiao_role (0, 1 or 4) to openCourseSchedule
            // and records a tracking event only when analysisMap carries the home-page tag.
            openCourseSchedule(context, 0);
            if (HomeTrackEvents.isHomePageTag(analysisMap)) {
                HomeTrackEvents.trackMyCourse();
            }
        } else if (idStartsWith(resource.getAppId(), "teakebiao")) { //老师课程表
            openCourseSchedule(context, 1);
            if (HomeTrackEvents.isHomePageTag(analysisMap)) {
                HomeTrackEvents.trackTeacherTimetable();
            }
        } else if (idStartsWith(resource.getAppId(), "stukebiao")) { //学生课程表
            openCourseSchedule(context, 4);
            if (HomeTrackEvents.isHomePageTag(analysisMap)) {
                HomeTrackEvents.trackStudentTimetable();
            }
        } else if (idStartsWith(resource.getAppId(), context.getString(R.string.site_id_unitcloud))) { //单位云盘
            // The unit cloud uses cloud type 1 and reads fid and title from the unit config; with
            // no config, fid is the empty string and the title falls back to a fixed label.
            WfwUnitConfig wfwUnitConfig = resource.getWfwUnitConfig();
            String fid = wfwUnitConfig == null ? "" : wfwUnitConfig.getWfwfid();
            String cloudName = wfwUnitConfig == null ? "云盘" : wfwUnitConfig.getWfwUnitName();
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(1);
            params.setFid(fid);
            params.setTitle(cloudName);
            ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(context, params);
        } else if (Objects.equals(resource.getCataId(), "100000001")
                || Objects.equals(resource.getCataId(), "100000006")
                || Objects.equals(resource.getCataId(), "100000005")) {
            // useClientTool is fixed to 2 here, and the analysis params are merged into the URL
            // before it is stored.
            WebViewerParams params = new WebViewerParams();
            params.setReferer(referer);
            params.setUseClientTool(2); //完全使用浏览器的工具栏
            params.setUrl(appendAnalysisParams(analysisMap, resource.getUrl()));
            params.setTitle(resource.getName());
            params.setShowCloseBtnOnForwardPage(1);
            HubFragment hubFragment = null;
            // A context that is both a fragment host and a lifecycle host can supply a hub
            // fragment. When it returns one, the page is pushed as a fragment inside it; otherwise
            // a separate viewer activity starts.
            if (context instanceof FragmentHost && context instanceof ActivityLifecycleHost) {
                hubFragment = ((FragmentHost) context).getHubFragment();
            }
            if (hubFragment != null) {
                WebAppViewerFragment fragment = WebAppViewerFragment.newInstance(params);
                hubFragment.addFragment(fragment);
            } else {
                intent = new Intent(context, WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (idStartsWith(resource.getAppId(), "weidushu")) {
            MicroReadActivity.launch(context);
        } else if (idStartsWith(resource.getAppId(), "res_schedule")) { //日程
            ScheduleHelper.openSchedule(context);
        } else if (idStartsWith(resource.getAppId(), "res_note_book")) {  //笔记
            // Notes and contacts open as fragments through FragmentLauncher rather than as
            // activities; the contacts fragment is told it came from the home resource list.
            FragmentLauncher.startFragment(context, NoteListResultFragment.class, new Bundle());
        } else if (idStartsWith(resource.getAppId(), "res_group_list")) { //群组
            intent = new Intent(context, HomeGroupContainerActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (idStartsWith(resource.getAppId(), "res_tongxunlu")) { //通讯录
            Bundle bundle = new Bundle();
            bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_HOME_RESOURCE);
            FragmentLauncher.startFragment(context, ContactPersonFragment.class, bundle);
        } else if (idStartsWith(resource.getAppId(), "res_shoujianxiang")) { //收件箱
            intent = new Intent(context, NoticeListActivity.class);
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_HOME_RESOURCE);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else { //通用应用
            // Generic web app: a useClientTool of 2 selects WebAppCommonViewer and any other value
            // selects WebAppViewerActivity, and the same value is also passed in the params.
            int userClientTool = resource.getUseClientTool();
            if (userClientTool == 2) {
                intent = new Intent(context, WebAppCommonViewer.class);
            } else {
                intent = new Intent(context, WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(referer);
            params.setUseClientTool(userClientTool);
            params.setUrl(appendAnalysisParams(analysisMap, resource.getUrl()));
            params.setTitle(resource.getName());
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Inserts each analysisMap entry as key=value right after the URL path, ahead of any existing
     * query or fragment, in the map's iteration order. Keys and values are not encoded. A null or
     * empty map returns url untouched; otherwise url must be non-null.
     */
    public final String appendAnalysisParams(Map<String, String> analysisMap, String url) {
        if (analysisMap == null || analysisMap.isEmpty()) {
            return url;
        }
        int num = 0;
        StringBuilder sb = new StringBuilder();
        // Example: url a/b?x=1 with {from=home} becomes a/b?from=home&x=1. The split uses the
        // first ?, even when it sits after a #. A bare trailing ? leaves a trailing &, so a?
        // becomes a?from=home&.
        if (url.contains("?")) {
            int index = url.indexOf("?");
            String urlStart = url.substring(0, index);
            String query = url.substring(index + 1);
            sb.append(urlStart);
            for (String key : analysisMap.keySet()) {
                // num only separates the first pair, which gets ?, from the later ones, which get
                // &.
                if (num == 0) {
                    sb.append("?" + key + "=" + analysisMap.get(key));
                } else {
                    sb.append("&" + key + "=" + analysisMap.get(key));
                }
                num++;
            }
            sb.append("&" + query);
        } else if (url.contains("#")){
            int index = url.indexOf("#");
            String urlStart = url.substring(0, index);
            String query = url.substring(index);
            sb.append(urlStart);
            for (String key : analysisMap.keySet()) {
                if (num == 0) {
                    sb.append("?" + key + "=" + analysisMap.get(key));
                } else {
                    sb.append("&" + key + "=" + analysisMap.get(key));
                }
                num++;
            }
            sb.append(query);
        } else {
            // With neither ? nor #, a becomes a?from=home, and a second key adds &k=v.
            sb.append(url);
            for (String key : analysisMap.keySet()) {
                if (num == 0) {
                    sb.append("?" + key + "=" + analysisMap.get(key));
                } else {
                    sb.append("&" + key + "=" + analysisMap.get(key));
                }
                num++;
            }
        }

        return sb.toString();
    }

    /**
     * Starts the course schedule fragment with identify stored as kebiao_role; dispatchApp passes
     * 0, 1 or 4.
     */
    public final void openCourseSchedule(Context context, int identify) {
        Bundle bundle = new Bundle();
        bundle.putInt("kebiao_role", identify);
        FragmentLauncher.startFragment(context, CourseScheduleFragment.class, bundle);
    }

    /**
     * Null-tolerant prefix test: an empty id or an empty prefix never matches, so a missing string
     * resource or app id cannot select a branch.
     */
    public final boolean idStartsWith(String id, String prefix) {
        if (CommonUtils2.isEmpty(id) || CommonUtils2.isEmpty(prefix)) {
            return false;
        }
        return id.startsWith(prefix);
    }

    /**
     * Static bridge that LoginRetryCallback uses to get back into openResource on the given
     * opener.
     */
    public static void dispatchResource(ResourceOpener opener, Context context, Resource resource) {
        opener.openResource(context, resource);
    }

    /**
     * Opens a resource with no login check, choosing the target from its catalog id. Container and
     * media catalogs are tested first through ResourceCatalog, then specific ids, and anything
     * left shows the unsupported toast. recordRecent runs before any branch, so a course is
     * recorded even if opening it then fails. Any Throwable, including a failed cast or parse
     * inside a branch, is printed and swallowed.
     */
    public final void openResource(final Context context, final Resource resource) {
        try {
            recordRecent(context, resource);
            if (ResourceCatalog.isContainerCataId(resource.getCataid())) { //应用单独处理
                // Container catalogs carry an app entry; only an AppInfo result is dispatched, and
                // anything else opens nothing.
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof AppInfo) {
                    dispatchApp(context, (AppInfo) content, resource.getReferer(), resource.getAnalysisMap());
                }
            } else if (ResourceCatalog.isMediaCataId(resource.getCataid())) { //已订阅单独处理
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof RssChannelInfo) {
                    openRssChannel(context, (RssChannelInfo) content, resource);
                }
            } else if (Objects.equals(resource.getCataid(), "100000004")) { //我的书籍
                // When the parsed contents are a BookWeb, the book is built from the raw JSON
                // content parsed again as BookWeb; when they are a cloud-drive entry, it is built
                // from that entry. Other contents leave book null.
                Object resObj = resource.getContents();
                Book book = null;
                if (resObj instanceof BookWeb) {
                    book = toBook(resource, JsonUtils.fromJson(resource.getContent(), BookWeb.class));
                } else if (resObj instanceof YunPan) {
                    book = yunPanToBook((YunPan) resObj);
                }
                openBook(context, book, resource);
            } else if (Objects.equals(resource.getCataid(), "SHAREDDATA_TAG")) { //我收藏的关系
                if (startFragmentListener != null) {
                    SharedDataFragment fragment = SharedDataFragment.newInstance(true);
                    startFragmentListener.replaceFragment(fragment);
                }
            } else if (Objects.equals(resource.getCataid(), "100000014")) {    //我管理的关系
                if (startFragmentListener != null) {
                    FolderInfo folder = ResourceClassBridge.resourceToFolderById(resource);
                    // The folder name and pid taken from the resource seed the fragment that
                    // replaces the current one.
                    ResourceCommend4FolderFragment fragment = ResourceCommend4FolderFragment.newInstance(folder.getFolderName(), folder.getPid());
                    startFragmentListener.replaceFragment(fragment);
                }
            } else if (Objects.equals(resource.getCataid(), "100000013") || Objects.equals(resource.getCataid(), "100000024")) {    //小组
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content != null) {
                    // Group catalogs: a group with isFolder 1 opens its list of groups, and any
                    // other value opens its topic list; null content opens nothing.
                    Group group = (Group) content;
                    if (group.getIsFolder() == 1) {
                        GroupUtils.openGroupList(context, group);
                    } else {
                        GroupUtils.openTopicList(context, group);
                    }
                }
            } else if (Objects.equals(resource.getCataid(), "100000016")) {    //视频
                // The raw content string goes to the player unparsed as videoListString, along
                // with fixed video type, module id and source values.
                Intent intent = new Intent(context, ObdeniaPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("videoType", 1);
                bundle.putBoolean("canTraceAfter", true);
                bundle.putInt("moduleId", 6);
                bundle.putString("from", "webapp");
                bundle.putString("videoListString", resource.getContent());
                intent.putExtras(bundle);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "100000015")) {    //自定义APP
                Object content = ResourceClassBridge.resourceToWeb(resource);
                if (content instanceof ResWeb) {
                    ResWeb resWeb = (ResWeb) content;
                    Intent intent;
                    int toolbarType = resWeb.getToolbarType();
                    if (toolbarType == 2) {
                        intent = new Intent(context, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(context, WebAppViewerActivity.class);
                    }
                    String resUrl = resWeb.getResUrl();
                    // A toolbar URL derived from the web resource replaces the resource's own URL
                    // when it is non-null, and the analysis params are then merged into whichever
                    // URL won.
                    String toolbarUrl = ToolbarUrls.toolbarUrlForWebRes(resWeb);
                    String finalUrl = toolbarUrl != null ? toolbarUrl : resUrl;
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUseClientTool(toolbarType);
                    params.setToolbarType(toolbarType);
                    String newUrl = appendAnalysisParams(resource.getAnalysisMap(), finalUrl);
                    params.setUrl(newUrl);
                    params.setTitle(resWeb.getResTitle());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "100000018")) { //地区
                Object object = resource.getContents();
                if (object instanceof Region) {
                    Intent intent;
                    Region region = (Region) object;
                    // Region pages follow the same toolbar rule as custom apps (2 picks
                    // WebAppCommonViewer), but their URL gets no analysis params.
                    int toolbarType = region.getToolbarType();
                    if (toolbarType == 2) {
                        intent = new Intent(context, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(context, WebAppViewerActivity.class);
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUseClientTool(toolbarType);
                    params.setUrl(region.getAppUrl());
                    params.setTitle(region.getName());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "100000019")
                    || Objects.equals(resource.getCataid(), "100000036")) { //云盘
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                // Both cloud catalogs open through openYunPan, and only when the parsed content is
                // a YunPan.
                if (content instanceof YunPan) {
                    openYunPan(context, (YunPan) content, resource);
                }
            } else if (Objects.equals(resource.getCataid(), "100000020")) { //话题
                // A blank topic id becomes 0; a non-numeric one throws from parseInt and ends in
                // the outer catch, so nothing opens.
                ResTopic topic = (ResTopic) ResourceClassBridge.parseContentByCataid(resource);
                int topicId = 0;
                if (!CommonUtils2.isBlank(topic.getId())) {
                    topicId = Integer.parseInt(topic.getId());
                }
                Intent intent = TopicBodyFragment.buildTopicIntentWithUuid(context, topic.getCircleId(), topic.getBbsid(), topic.getCircleName(), topicId, topic.getUuid());
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "100000021")) { //笔记
                String from = null;
                // The _from_ entry of the analysis map, when non-blank, is forwarded to the note
                // screen as analysisExt.
                if (resource.getAnalysisMap() != null && !resource.getAnalysisMap().isEmpty()) {
                    from = resource.getAnalysisMap().get("_from_");
                }
                ResNote resNote = (ResNote) ResourceClassBridge.parseContentByCataid(resource);
                Intent intent = new Intent(context, ShowNoteActivity.class);
                intent.putExtra("uId", resNote.getCreaterId());
                // The note screen gets the creator id, note cid and cooperate flag from the parsed
                // note.
                intent.putExtra("noteId", resNote.getCid());
                intent.putExtra("isCooperateNoteNew", resNote.isCooperateNote());
                if (enterMarkType != -1) {
                    intent.putExtra("enterMarkType", enterMarkType);
                    intent.putExtra("isShowRecommend",true);
                }
                if (CommonUtils2.isNotBlank(from)) {
                    intent.putExtra("analysisExt", from);
                }
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "100000026")) { //微课
                ResMicroCourse resMicroCourse = (ResMicroCourse) resource.getContents();
                // Null micro-course content returns early, after the recent record has already
                // run.
                if (resMicroCourse == null) {
                    return;
                }
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setReferer(resource.getReferer());
                params.setUseClientTool(2); //完全使用浏览器的工具栏
                params.setUrl(resMicroCourse.getUrl());
                params.setTitle(resMicroCourse.getTitle());
                params.setShowCloseBtnOnForwardPage(1);
                intent.putExtra("webViewerParams", params);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "100000023")) { //笔记本
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content != null) {
                    NoteBook noteBook = (NoteBook) content;
                    Intent intent = new Intent(context, ShareNoteListActivity.class);
                    // Note books open the shared note list keyed by the book's cid and name; null
                    // content opens nothing.
                    intent.putExtra("noteBookCid", noteBook.getCid());
                    intent.putExtra("noteBookName", noteBook.getName());
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "100000002")) { // 课程
                // A key containing tea takes the teacher path, built from a Course; any other key
                // takes the student path, built from a Clazz and its course.
                if (resource.getKey().contains("tea")) { //老师
                    Course course = ResourceClassBridge.resourceToCourse(resource);
                    // The domain setup runs before the course screen starts. A mirror course with
                    // fid 0 or an empty fid uses the current mirror, a mirror course with any
                    // other fid switches to that fid's mirror, and a non-mirror course calls
                    // DomainConfig.setDomains with six nulls.
                    if (course.isMirror == 1) {//镜像
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyMirrorForFid(course.fid);
                        }
                    } else {  //非镜像的课程重置
                        DomainConfig.setDomains(null, null, null, null, null, null);
                    }
                    // A course-square course opens its square URL in the common web viewer with
                    // toolbar type 2 instead of the course activity.
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, TeacherCourseActivity.class);
                        intent.putExtra("course", (Parcelable) course);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                } else {  //同学
                    // The student screen receives the class itself, plus its knowledgeId and
                    // comeFrom values as separate extras.
                    Clazz clazz = ResourceClassBridge.resourceToClazz(resource);
                    Course course = clazz.course;
                    if (course.isMirror == 1) {//镜像
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyMirrorForFid(course.fid);
                        }
                    } else {  //非镜像的课程重置
                        DomainConfig.setDomains(null, null, null, null, null, null);
                    }
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", clazz.knowledgeId);
                        intent.putExtra("from", clazz.comeFrom);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            } else if (Objects.equals(resource.getCataid(), "100000032")) { //课程
                // This catalog always uses the current mirror for a mirror course, whatever its
                // fid, and always opens the teacher course screen.
                Course course = ResourceClassBridge.resourceToClazzWithCourse(resource).course;
                if (course.isMirror == 1) {//镜像
                    DomainSwitcher.applyCurrentMirror();
                } else {  //非镜像的课程重置
                    DomainConfig.setDomains(null, null, null, null, null, null);
                }
                Intent intent = new Intent(context, TeacherCourseActivity.class);
                intent.putExtra("course", (Parcelable) course);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "100000033")) { //课程任务
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof ResCourseTask) {
                    // Course tasks open through openCourseTask, which itself returns on a null
                    // task or blank extra info.
                    openCourseTask(context, (ResCourseTask) content);
                }
            } else if (Objects.equals(resource.getCataid(), "100000027")) { //优课
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                // Excellent courses open their URL in the common viewer with useClientTool 2 and
                // the resource's referer.
                if (content instanceof ExcellentCourse) {
                    ExcellentCourse excellentCourse = (ExcellentCourse) content;
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUrl(excellentCourse.getUrl());
                    params.setUseClientTool(2);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "100000022")) {
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof ResLive) {
                    ResLive resLive = (ResLive) content;
                    // The live content is copied into LiveParams by serializing it to JSON and
                    // parsing that back; a null result opens nothing.
                    String live = JsonUtils.toJson(resLive);
                    LiveParams liveParams = JsonUtils.fromJson(live, LiveParams.class);
                    if (liveParams != null) {
                        // An isYunShi of 1 sends the live to RkLiveLauncher with its title.
                        if (liveParams.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(context, liveParams, liveParams.getLiveTitle());
                        } else {
                            // When the live's status is not 0, its mode type is 1 and its puid,
                            // compared as text, equals the current account's puid, it is not
                            // played. Instead, a dialog on the current foreground activity says
                            // the live is running on another device.
                            if (liveParams.getLivestatus() != 0 && liveParams.getModeType() == 1 && StringUtils3.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                CustomerDialog customerDialog = new CustomerDialog(AppLifecycleManager.getInstance().getCurrentActivity());
                                customerDialog.setTitleText("你正在其他设备开启直播");
                                customerDialog.setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                customerDialog.show();
                            } else {
                                // Otherwise the live plays with its title, or with the viewer name
                                // when the title is blank.
                                LiveLauncher.playLive(context, JsonUtils.toJson(liveParams), CommonUtils2.isBlank(liveParams.getLiveTitle()) ? liveParams.getViewerName() : liveParams.getLiveTitle());
                            }
                        }
                    }
                }
            } else if (Objects.equals(resource.getCataid(), "100000028")) { //通知
                // Notice contents are cast straight to ResNotice; a null notice fails on getTitle
                // and ends in the outer catch.
                ResNotice notice = (ResNotice) resource.getContents();
                Intent intent = new Intent(context, NoticeBodyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("noticetitle", notice.getTitle());
                bundle.putInt("noticeId", notice.getId());
                intent.putExtras(bundle);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "100000031")) { //自定微应用
                InviteCode inviteCode = (InviteCode) resource.getContents();
                // Micro apps open only from an AppCompatActivity context, and only when the invite
                // code is non-null and its dwcode is not 000000.
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity act = (AppCompatActivity) context;
                    if (inviteCode != null && !"000000".equals(inviteCode.getDwcode())) {
                        HomeMicroAppActivity.start(act, inviteCode, false);
                    }
                }
            } else if (Objects.equals(resource.getCataid(), "100000034")) {
                Object object = resource.getContents();
                ResXyCourse course = (ResXyCourse) object;
                // Both of these catalogs open through the web bridge handler with the content's
                // URL and toolbar type.
                WebLink item = new WebLink();
                item.setUrl(course.getResUrl());
                item.setToolbarType(course.getToolbarType());
                WebBridgeManager.getInstance().getHandler().open(context, item);
            } else if (Objects.equals(resource.getCataid(), "100000035")) {
                Object object = resource.getContents();
                ResActive course = (ResActive) object;
                WebLink item = new WebLink();
                item.setUrl(course.getResUrl());
                item.setToolbarType(course.getToolbarType());
                WebBridgeManager.getInstance().getHandler().open(context, item);
            } else {
                CxToast.makeText(context, R.string.string_resource_unsupported_resource).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a cloud-drive entry in the drive home through the ARouter service, after converting it
     * to the drive's file type. The display name becomes the resource's data name when that has
     * non-blank text, otherwise the converted name. Analysis comes from the analysis map when it
     * is non-empty, or else from extInfo.
     */
    public static void openYunPan(Context context, YunPan yunPan, Resource resource) {
        CloudParams params = new CloudParams();
        DalneTiaFile1 dalneTiaFile1 = DalneTiaFileUtils.yunPanToCloudFile(yunPan);
        String name = dalneTiaFile1.getName();
        dalneTiaFile1.setName(CommonUtils2.hasNonBlankText(resource.getDataName()) ? resource.getDataName() : name);

        params.setForbidDownload(resource.getForbidDownload());
        params.setDalneTiaFile(dalneTiaFile1);
        if (resource.getAnalysisMap() != null && !resource.getAnalysisMap().isEmpty()) {
            YunPanAnalysis analysis = new YunPanAnalysis();
            analysis.setBookFrom(resource.getSourceFrom());
            analysis.setExt(resource.getAnalysisMap().get("ext"));
            params.setAnalysisObject(analysis);
            // remove takes canStartClass out of the map returned by getAnalysisMap while reading
            // it; a value that is not an integer is printed and ignored.
            String canStartClass = resource.getAnalysisMap().remove("canStartClass");
            if (!HexUtils.isBlank(canStartClass)) {
                try {
                    params.setCanStartClass(Integer.parseInt(canStartClass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (CommonUtils2.isNotBlank(resource.getExtInfo())) {
            YunPanAnalysis analysis = new YunPanAnalysis();
            analysis.setBookFrom(resource.getSourceFrom());
            analysis.setExt(resource.getExtInfo());
            params.setAnalysisObject(analysis);
        }
        ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTiaHome(context, params);
    }

    /**
     * Opens a course task's page from the JSON in its extra info. The work runs through
     * SafeRunner.runQuietly, so exceptions thrown inside the runnable, such as from malformed
     * JSON, are left to that runner. A null task or blank extra info opens nothing.
     */
    public final void openCourseTask(final Context context, final ResCourseTask courseTask) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (courseTask == null) {
                    return;
                }
                String extraInfo = courseTask.getExtraInfo();
                if (StringUtils3.isBlank(extraInfo)) {
                    return;
                }
                JSONObject jsExtraInfo = new JSONObject(courseTask.getExtraInfo());
                String url = jsExtraInfo.optString("url");
                // toolbarType defaults to 2 when the key is missing, and a missing url becomes the
                // empty string.
                int toolbarType = jsExtraInfo.optInt("toolbarType", 2);
                String content = jsExtraInfo.optString("content");
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(toolbarType);
                // Non-blank content is sent as a single POST field named data.
                if (!StringUtils3.isBlank(content)) {
                    LinkedHashMap<String, String> data = new LinkedHashMap<>();
                    data.put("data", content);
                    params.setPostFields(data);
                }
                params.setUrl(url);
                intent.putExtra("webViewerParams", params);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Opens a subscribed channel according to the resource's catalog id: two kinds of web page, a
     * video series or an audio channel, with the unsupported toast for any other id. The channel
     * uuid identifies the target in every branch.
     */
    public final void openRssChannel(Context context, RssChannelInfo rssChannelInfo, Resource resource) {
        if (resource.getCataid().equals("100000005")) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setReferer(resource.getReferer());
            webViewerParams.setTitle(rssChannelInfo.getChannel());
            // A non-empty appurl is used as it is; otherwise the URL is built from a fixed scribe
            // index address, with the uuid as skey and stype np.
            webViewerParams.setUrl(
                    CommonUtils2.isEmpty(rssChannelInfo.getAppurl()) ?
                            String.format("https://learn.example/webapp/scribe/index?skey=%s&stype=np", rssChannelInfo.getUuid()) :
                            rssChannelInfo.getAppurl());
            // Both channel web pages open in the common viewer with useClientTool 2 and the
            // resource's referer.
            webViewerParams.setUseClientTool(2);
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", webViewerParams);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (resource.getCataid().equals("100000008")) { //订阅号
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setReferer(resource.getReferer());
            webViewerParams.setTitle(rssChannelInfo.getChannel());
            // Subscription channels always use the built address, with stype rss.
            webViewerParams.setUrl(String.format("https://learn.example/webapp/scribe/index?skey=%s&stype=rss", rssChannelInfo.getUuid()));
            webViewerParams.setUseClientTool(2);
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", webViewerParams);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (resource.getCataid().equals("100000011")) { //视频系列
            // The video series gets the channel uuid as its series id and the channel name as its
            // title, and is passed to the player as SeriesInfo.
            VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
            seriesInfo.setSerid(rssChannelInfo.getUuid());
            seriesInfo.setTitle(rssChannelInfo.getChannel());
            Intent intent = new Intent(context, ObdeniaPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SeriesInfo", seriesInfo);
            bundle.putInt("videoType", 1);
            bundle.putString("from", "subscription");
            bundle.putInt("resourceType", 3);
            bundle.putInt("moduleId", 3);
            intent.putExtras(bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (resource.getCataid().equals("100000012")) { //有声读物
            // Audio channels carry the uuid as dxid, along with the channel name.
            AudioChannelInfo channelInfo = new AudioChannelInfo();
            channelInfo.setDxid(rssChannelInfo.getUuid());
            channelInfo.setName(rssChannelInfo.getChannel());
            Intent intent = new Intent(context, AudioPlayerActivity3.class);
            intent.putExtra("audioInfo", channelInfo);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            CxToast.makeText(context, R.string.string_resource_unsupported_resource).show();
        }
    }

    /**
     * Opens a book from the shelf when a shelf copy with the same ssid is fully downloaded.
     * Otherwise it goes by the resource contents. A web book of type epub opens through
     * openBookWeb, any other web book opens its reference URL when non-blank, and a cloud-drive
     * entry opens through openYunPan. book must be non-null, since its ssid is read first.
     */
    public static void openBook(Context context, Book book, Resource resource) {
        Book localBook = BookshelfHelper.getBookFromShelf(context, book.ssid);
        // completed 1 marks a full download; a partial or missing copy falls through to the online
        // paths.
        if (localBook != null && localBook.completed == 1) {
            //已下载
            BookshelfHelper.openBook(context, book);
        } else {
            final Object resObj = resource.getContents();
            if (resObj instanceof BookWeb) {  //网络图书
                BookWeb webBook = (BookWeb) resObj;
                String type = webBook.getType();
                if ("epub".equalsIgnoreCase(type)) {
                    openBookWeb(context, resource, webBook);
                } else {
                    String url = webBook.getReferenceUrl();
                    if (!CommonUtils2.isBlank(url)) {
                        WebAppLauncher.launchWithTitle(context, null, url);
                    }
                }
            } else if (resObj instanceof YunPan) {  //云盘图书
                openYunPan(context, (YunPan) resObj, resource);
            }
        }
    }

    /**
     * Opens a file on disk. Book types 6 through 11 inclusive go to an external app by MIME type
     * and return, even when no MIME type is found. Every other type is converted to a reader book
     * and opened in CReader when that conversion gives a result. Failures are printed and
     * swallowed.
     */
    public static void openLocalBook(Context context, Book book, File file) {
        try {
            int type = book.bookType;
            // Example: type 8 is in range, so a non-empty MIME type from BookUtils opens the file
            // and an empty one opens nothing.
            if (type >= 6 && type <= 11) {
                final String mime = BookUtils.getMimeType(type);
                if (!StringUtils3.isEmpty(mime)) {
                    com.elnoren.mobile.dalnetia.DalneTiaFileUtils.openFileByMimeType(context, file, mime);
                }
                return;
            }
            final CBook openData = BookUtils.toCBookWithFile(context, book, file);
            if (openData != null) {
                CReader.openBook(context, openData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the web book into a Book. When its protocol is a non-blank URL, it opens a local copy
     * or starts a download; otherwise it opens the reference URL in a web viewer when that is
     * non-blank.
     */
    public static void openBookWeb(Context context, Resource resource, BookWeb bookWeb) {
        try {
            Book book = toBook(resource, bookWeb);
            if (CommonUtils2.isNotBlank(book.bookProtocol) && StringUtils3.isUrl(book.bookProtocol)) {
                // The protocol is encoded before the file names are worked out and before the book
                // is handed to a reader or the downloader.
                book.bookProtocol = BookProtocolBase.encodeCoverUrl(book.bookProtocol);
                // The cache file is named ssid plus the extension at Book.exts[bookType]; if that
                // entry were .epub, ssid abc would give abc.epub in the external cache directory.
                final File cacheFile = new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
                final File file = BookUtils.getBookFile(context, book);
                // Lookup order is the cache file, then the regular book file, then the download
                // screen, so a cached copy wins over a downloaded one.
                if (cacheFile.exists()) {
                    //从cache中打开
                    openLocalBook(context, book, cacheFile);
                } else if (file.exists()) { //可读取文件
                    openLocalBook(context, book, file);
                } else {   //无缓存下载
                    BookResourceDownloadActivity.launch(context, book);
                }
            } else {
                String url = bookWeb.getReferenceUrl();
                if (!CommonUtils2.isBlank(url)) {
                    WebAppLauncher.launchWithTitle(context, null, url);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Login-free opener for the two catalogs reachable from chat, with the same course and
     * excellent-course handling as openResource but without recording recent. The chat course info
     * travels only to the teacher course screen, and the student path leaves it out. Other
     * catalogs show the unsupported toast, and any Throwable is printed and swallowed.
     */
    public final void openCourseResource(final Context context, final Resource resource, ChatCourseInfo chatCourseInfo) {
        try {
            if (Objects.equals(resource.getCataid(), "100000002")) { // 课程
                if (resource.getKey().contains("tea")) { //老师
                    Course course = ResourceClassBridge.resourceToCourse(resource);
                    if (course.isMirror == 1) {//镜像
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyMirrorForFid(course.fid);
                        }
                    } else {  //非镜像的课程重置
                        DomainConfig.setDomains(null, null, null, null, null, null);
                    }
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, TeacherCourseActivity.class);
                        intent.putExtra("course", (Parcelable) course);
                        // Only this launch adds the chat course info, as the chatCourseInfo extra.
                        intent.putExtra("chatCourseInfo", chatCourseInfo);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                } else {  //同学
                    Clazz clazz = ResourceClassBridge.resourceToClazz(resource);
                    Course course = clazz.course;
                    if (course.isMirror == 1) {//镜像
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyMirrorForFid(course.fid);
                        }
                    } else {  //非镜像的课程重置
                        DomainConfig.setDomains(null, null, null, null, null, null);
                    }
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        // The student launch carries the same extras as in openResource and no
                        // chat course info.
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", clazz.knowledgeId);
                        intent.putExtra("from", clazz.comeFrom);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            } else if (Objects.equals(resource.getCataid(), "100000027")) { //优课
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof ExcellentCourse) {
                    ExcellentCourse excellentCourse = (ExcellentCourse) content;
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUrl(excellentCourse.getUrl());
                    params.setUseClientTool(2);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else {
                CxToast.makeText(context, R.string.string_resource_unsupported_resource).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat counterpart of openWithLoginCheck: it records the resource first, applies the same
     * login rule lookup and checks, and ends in openCourseResource, either directly or through
     * ChatLoginCallback and ChatLoginRetryCallback. Unlike openWithLoginCheck, it does not return
     * early on an empty catalog id or key.
     */
    public void openChatResource(final Context context, final LifecycleOwner owner, final Resource resource, ChatCourseInfo chatCourseInfo) {
        try {
            recordRecent(context, resource);
            int state = 0;
            int loginId = 0;
            if (ResourceCatalog.isContainerCataId(resource.getCataid())) { //应用单独处理
                Object content = ResourceClassBridge.parseContentByCataid(resource);
                if (content instanceof AppInfo) { //应用
                    state = ((AppInfo) content).getNeedLogin();
                    loginId = ((AppInfo) content).getLoginId();
                }
            } else {
                ResControl resControl = ResControlDao.getInstance(context).findByCataId(resource.getCataid());
                if (resControl != null) {
                    state = resControl.getNeedLogin();
                    loginId = resControl.getLoginId();
                } else { //控制表没有数据则请求控制数据
                    // As in openWithLoginCheck, a missing control row with the controls not yet
                    // loaded starts a load and drops this open.
                    if (!ResourceManager.getInstance().isLoadStatus(context)) {
                        //执行request操作
                        showLogin(context);
                        return;
                    }
                }
            }

            if (state == 1) { //需要登录
                if (owner != null) {//必须在界面中
                    // With an owner, the account manager takes over, and ChatLoginCallback later
                    // either switches login mode or logs in and reopens through
                    // openResourceWithChat.
                    AccountManager.getInstance().loginIfNeeded(owner, new ChatLoginCallback(this, loginId, owner, context, resource, chatCourseInfo));
                } else {
                    // Without an owner, the same inline checks as in openWithLoginCheck decide:
                    // guest, unbound account, then non-login binding; only a fully bound account
                    // opens the resource.
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().goToLogin();
                    } else if (!AccountManager.getInstance().hasBoundAccount(loginId)) {//尚未绑定
                        AccountManager.getInstance().switchLoginMode(loginId);
                    } else if (!AccountManager.getInstance().hasLoginBinding(loginId)) { //不是登录绑定
                        AccountManager.getInstance().redirectToLogin(loginId);
                    } else {
                        openCourseResource(context, resource, chatCourseInfo);
                    }
                }
            } else { //不需要登录
                openCourseResource(context, resource, chatCourseInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value other than -1 makes notes opened by openResource carry it as enterMarkType.
     */
    public void setEnterMarkType(int enterMarkType) {
        this.enterMarkType = enterMarkType;
    }

    /**
     * Only resources in catalog 100000002 are recorded, and the top sign is set to 0 on the
     * caller's own resource object before the async record.
     */
    public final void recordRecent(final Context context, final Resource resource) {
        // 课程先清除置顶标记再记录
        if (Objects.equals(resource.getCataid(), "100000002")) {
            resource.setTopsign(0);
            RecentManager.getInstance().recordResourceAsync(context, resource);
        }
    }

    /**
     * Static bridge that ChatLoginRetryCallback uses to reach openCourseResource on the given
     * opener.
     */
    public static void openResourceWithChat(ResourceOpener opener, Context context, Resource resource, ChatCourseInfo chatCourseInfo) {
        opener.openCourseResource(context, resource, chatCourseInfo);
    }

    /**
     * Returns 0 for a null resource, and 1 once an async record has been requested; the record is
     * handed the application context rather than the caller's.
     */
    public static int addToRecent(Context context, final Resource resource) {
        if (resource == null) {
            return 0;
        }
        final Context appContext = context.getApplicationContext();
        RecentManager.getInstance().recordResourceAsync(appContext, resource);
        return 1;
    }

    public static Book toBook(Resource content, BookWeb item) {
        Book book = new Book();
        String uniqueID = item.getUniqueID();
        String remoteUrl = item.getRemoteUrl();
        String originType = item.getType();
        if (originType != null && originType.contains("/path")) {
            originType = originType.replace("/path", "");
            if (remoteUrl.trim().toLowerCase().startsWith("http://")) {
                remoteUrl = remoteUrl.replaceFirst("http://", "book://");
            } else if (remoteUrl.trim().toLowerCase().startsWith("https://")) {
                remoteUrl = remoteUrl.replaceFirst("https://", "book://");
            }
            if (StringUtils3.isUrl(remoteUrl)) {
                remoteUrl = remoteUrl.replaceFirst("http://", "book://");
            }
        }
        uniqueID = CommonUtils2.isBlank(uniqueID) ? HashUtil.hash(remoteUrl) : uniqueID;
        book.ssid = uniqueID;
        book.title = item.getBookName();
        book.author = item.getAuthor();
        book.publisher = item.getPublisher();
        book.publishdate = item.getPublishdate();
        book.pageNum = item.getPageNum();
        book.startPage = item.getSpecifyPage();
        book.bookProtocol = remoteUrl;
        if (!CommonUtils2.isBlank(remoteUrl) && remoteUrl.toLowerCase().trim().startsWith("http")) {
            book.pdzUrl = remoteUrl;
        }
        book.cover = item.getCoverUrl();
        book.bookType = Book.getBookType("." + originType);
        book.book_source = 4;
        // extras holds the resource's raw content string, serialized again as JSON.
        book.extras = JsonUtils.toJson(content.getContent());
        return book;
    }

    /**
     * Builds a placeholder Book for a cloud-drive entry. The ssid is resid when non-blank,
     * otherwise objectId. The whole entry is kept as JSON in extras, with source 14, type 1, and
     * an empty cover, protocol and pdzUrl.
     */
    public static Book yunPanToBook(YunPan yunPan) {
        Book book = new Book();
        book.setTitle(yunPan.getName());
        book.setSsid(CommonUtils2.isNotBlank(yunPan.getResid()) ? yunPan.getResid() : yunPan.getObjectId());
        book.setCover("");
        book.setBook_source(14);
        book.setExtras(JsonUtils.toJson(yunPan));
        book.setBookType(1);
        book.pdzUrl = "";
        book.bookProtocol = "";
        return book;
    }

    public void setStartFragmentListener(ChildFragment.OnStartFragmentInChildListener listener) {
        this.startFragmentListener = listener;
    }
}
