/*
 * Sets up the application's modules at startup by installing callback and provider implementations
 * into static holders and singletons, then registering module classes under string keys. initAll
 * runs the steps in a fixed order on the caller's thread. Work that needs the privacy policy to be
 * accepted and runtime permission to be granted is deferred. initAccount and initBookshelf only
 * call initDelayedAccount and initDownloadTasks after acceptance, and those methods check
 * PermissionHelper before posting to mainHandler with DELAY_MILLIS. restartDelayedInit re-runs the
 * deferred steps. The download move and the temp-file cleanup run on their own threads, so initAll
 * returns before they finish.
 */
package com.elnoren.mobile;

import app.typeadapter.TypeAdapterRegistry;
import app.database.DbConfig;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.analytics.AnalyticsLogger;
import attachment2.AttachmentServiceLocator;
import app.attachment2.AttachmentRouter;
import app.bridge.AttachmentBridgeImpl;
import appinfo.AppInfo2;
import app.callback2.CallBackHub;
import castscreen.ClassCastScreenCallback;
import config.AppConfig;
import app.course2.ClazzManager;
import app.course.api.AppLogger;
import app.course.search.CourseSearchProvider;
import app.favorites.MailFavoriteSource;
import fragments.FragmentResultDispatcher;
import app.loader.LoaderDispatcher;
import modules.ModuleRegistry;
import app.network.UserAgentHelper;
import app.util4.PermissionHelper;
import preload.PreloadManager;
import app.remind.RemindManager;
import app.route.ModuleRouterImpl;
import app.scholar.ScholarshipManager;
import service.ServiceHandlerRegistry;
import servicehandler.ServiceHandlerImpl;
import app.statistics2.StatisticsConfig;
import app.statistics2.StatisticsManager;
import app.file.AppDirectories;
import app.group.TransBgLauncher;
import app.video.db.DownloadThreadDao;
import app.watermark.WatermarkManager;
import app.webviewer.WebAppLauncher;
import app.webcookie.WebViewCookieJar;
import app.zenvario.DeviceIdentity;

import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.mobile.webapp.WebLinkOpener;
import com.elnoren.gallery.GalleryHolder;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.libencrypt.Encrypt;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.chat.VideoTranscodingTask;
import com.elnoren.mobile.dalnetia.DalneTiaFeature;
import com.elnoren.mobile.components.gallery.GalleryHostImpl;
import com.elnoren.mobile.conferencesw.AgoraModule;
import com.elnoren.mobile.courseschedule.CourseScheduleManager;
import com.elnoren.mobile.downloadspecial.utils.DownloadShelfMover;
import com.elnoren.mobile.group.MediaBridge;
import com.elnoren.mobile.librarys.bookshelf.BookshelfOperations;
import com.elnoren.mobile.librarys.common.AppNavigatorImpl;
import com.elnoren.mobile.librarys.common.ChatForwardImpl;
import com.elnoren.mobile.librarys.common.ChatNavigatorImpl;
import com.elnoren.mobile.librarys.common.ClassTopicNavigator;
import com.elnoren.mobile.librarys.common.DalneTiaServiceImpl;
import com.elnoren.mobile.librarys.common.EditorDownloader;
import com.elnoren.mobile.librarys.common.FlowerDialogHelper;
import com.elnoren.mobile.librarys.common.GroupNavigatorImpl;
import com.elnoren.mobile.librarys.common.LayoutParamsProviderImpl;
import com.elnoren.mobile.librarys.common.LiveServiceImpl;
import com.elnoren.mobile.librarys.common.MediaNavigatorImpl;
import com.elnoren.mobile.librarys.common.MineNavigator;
import com.elnoren.mobile.librarys.common.NoteEditorFacade;
import com.elnoren.mobile.librarys.common.NoteImageImpl;
import com.elnoren.mobile.librarys.common.NoteSelectionReader;
import com.elnoren.mobile.librarys.common.RecordControlCallback;
import com.elnoren.mobile.librarys.common.RecordNotificationController;
import com.elnoren.mobile.librarys.common.ReflectFieldProvider;
import com.elnoren.mobile.librarys.common.ResourceNavigator;
import com.elnoren.mobile.librarys.common.ScreenMonitorImpl;
import com.elnoren.mobile.librarys.common.ServiceConfigProvider;
import com.elnoren.mobile.librarys.common.VoiceVedioCallBackImpl;
import com.elnoren.mobile.librarys.common.WebAppNavigator;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.VideoTranscodeTask;
import com.elnoren.mobile.note.util.NoteSyncHelper;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.study.permissions.CPermissions;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.reader.CReader;
import com.elnoren.study.account.AccountCheckAlarm;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginUrlProvider;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import web.launcher.WebBridgeManager;

import java.io.File;

/**
 * App初始化管理器，统一管理各模块初始化
 *
 * @see AccountManager
 * @see BookshelfManager
 */
public class AppInitializer {

    /**
     * Delay in milliseconds that the deferred account check and download handling wait after being
     * scheduled.
     */
    public static final long DELAY_MILLIS = 3000;
    /**
     * Bound to the main looper, so the delayed runnables run on the UI thread whatever thread
     * schedules them; that is why the download work starts its own thread inside its runnable.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 延迟初始化账户检查（需要权限）
     */
    public static void initDelayedAccount(final Application application) {

        // Without permission this returns and schedules nothing, and nothing here retries;
        // restartDelayedInit is the shown way to try again later.
        if (!PermissionHelper.isGranted(application)) {
            return;
        }

        // Each call posts a new runnable and nothing cancels an earlier one, so calling this twice
        // schedules the check twice.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountCheckAlarm.scheduleCheck(application);
            }
        }, DELAY_MILLIS);

    }

    /**
     * 延迟初始化下载任务（需要权限）
     *
     */
    public static void initDownloadTasks(final Application application) {

        // Same permission gate as initDelayedAccount; when it fails, the move and pause steps are
        // skipped entirely.
        if (!PermissionHelper.isGranted(application)) {
            return;
        }

        // This runnable runs on the main thread 3000 ms later, so the file and download work is
        // handed to a new background thread inside it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 移动下载任务到书架 并 暂停所有下载任务
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadShelfMover shelfMover = DownloadShelfMover.create();
                        // The move runs only when hasMovedToShelf returns true.
                        if (shelfMover.hasMovedToShelf(application)) {
                            shelfMover.moveDownloadsToShelf(application);
                        }
                        // Pausing runs whether or not the move happened.
                        DownloadShelfMover.pauseActiveDownloads(application);
                    }
                }).start();

            }
        }, DELAY_MILLIS);

    }

    /**
     * 初始化所有组件
     */
    public static void initAll(Application application) {

        // Each step below runs synchronously in this order. Only the steps that start threads or
        // post to mainHandler return before their work is done.
        DbConfig.initDatabases(application);
        TypeAdapterRegistry.registerTypeAdapters();
        DeviceIdentity.init(application);
        // initAccount and initBookshelf both check privacy acceptance and may schedule delayed
        // work. initNoteAndSchedule, by contrast, does its work immediately when its checks pass.
        initAccount(application);
        initSocialConfig();
        initBookshelf(application);
        initCourseSync();
        initTempCleanup(application);
        initFanya();
        initWatermark();
        initMessageHandler();
        initLibraryCallbacks(application);
        initAnalytics();
        initReader(application);
        initMainConfig(application);
        initReserved(application);
        initNoteAndSchedule(application);
        initServiceHandler();
        initAttachmentService();
        initSpeechConfig();
        initPreload();
        initPermissions();
        initGallery();

        // Each call fetches the registry singleton again and registers one class under a string
        // key, with null as the third argument.
        ModuleRegistry.getInstance(application).register(VideoTranscodingTask.class, "chat", null);
        ModuleRegistry.getInstance(application).register(DalneTiaFeature.class, "cloud_belrafen", null);
        ModuleRegistry.getInstance(application).register(MediaBridge.class, "group", null);
        ModuleRegistry.getInstance(application).register(VideoTranscodeTask.class, "note", null);
        ModuleRegistry.getInstance(application).register(AgoraModule.class, "classroom", null);
        ModuleRegistry.getInstance(application).register(AppLogger.class, "course", null);

    }

    /**
     * Creates the AccountManager instance with a certification delegate and a login URL provider,
     * adds an account listener, and schedules the delayed account check if the policy was
     * accepted. The casts to AppApplication require the Application passed in to be that subclass,
     * or a ClassCastException is thrown.
     */
    public static void initAccount(Application application) {

        // 注册StudyCertificationDelegate
        AccountManager.createInstanceWith(
                application,
                new StudyCertificationDelegate(application),
                new LoginUrlProvider() {

                    @Override
                    public String getRedirectUrl() {
                        // The redirect URL is read from the application each time getRedirectUrl
                        // is called, not captured once at init.
                        return ((AppApplication) application).getLoginRedirectUrl();
                    }

                });

        AccountManager.getInstance().addAccountListener((AppApplication) application,
                new AccountEventHandler(application));

        // Before acceptance no account check is scheduled; restartDelayedInit can schedule it
        // later.
        if (PrivacyPolicyHelper.isAccepted(application)) { // 同意隐私策略之后，才做如下处理
            initDelayedAccount(application);
        }

    }

    /**
     * Copies the cover-guide values once into static AppConfig fields. Later changes in
     * CoverGuideManager reach AppConfig only if this method runs again.
     */
    public static void initMainConfig(Application application) {
        AppConfig.moduleCoverStatus = CoverGuideManager.getInstance().getModuleCoverStatus(application);
        AppConfig.newNoteCover321Status = CoverGuideManager.getInstance().getNewNoteCover321Status(application);
        AppConfig.newNoteCover322Status = CoverGuideManager.getInstance().getNewNoteCover322Status(application);
        AppConfig.courseBootPage = CoverGuideManager.getInstance().getCourseBootPage(application);
        AppConfig.saveSuKeDialogStatus = CoverGuideManager.getInstance().getSaveSuKeDialogStatus(application);
    }

    public static void initAttachmentService() {
        AttachmentServiceLocator.setServiceProvider(new AttachmentBridgeImpl());
    }

    public static void initBookshelf(Application application) {

        // 注册书架回调
        BookshelfManager.getInstance().setCallback(new BookshelfOperations(application));

        // The download move and pause are scheduled only after acceptance. The bookshelf callback
        // above is installed either way.
        if (PrivacyPolicyHelper.isAccepted(application)) { // 同意隐私策略之后，才做如下处理
            initDownloadTasks(application);
        }
    }

    public static void initMessageHandler() {
        ClazzManager.getInstance().setProvider(new CourseSearchProvider());
    }

    public static void initGallery() {
        GalleryHolder.setLoader(new GalleryHostImpl());
    }

    /**
     * Starts the note sync and the course schedule update check right away, not through
     * mainHandler, and only when both the privacy and the permission checks pass.
     */
    public static void initNoteAndSchedule(Application application) {

        // Either failed check returns without starting anything.
        if (!PrivacyPolicyHelper.isAccepted(application)) { // 同意隐私策略之后，才做如下处理
            return;
        }

        if (!PermissionHelper.isGranted(application)) {
            return;
        }

        NoteSyncHelper.getInstance().syncNoteOnLaunch(application);
        CourseScheduleManager.getInstance(application).postCheckUpdate(1000);
    }

    public static void initWatermark() {
        FragmentResultDispatcher.getInstance().setListener(new TransBgLauncher());
        CWatermark.getInstance().setApi(new WatermarkManager());
    }

    public static void initLibraryCallbacks(Application application) {

        // The native encryption init runs before the callbacks are installed in CallBackHub.
        Encrypt.native_init(application);
        CallBackHub.setChatCallBack(new ChatNavigatorImpl());
        CallBackHub.setGroupCallBack(new GroupNavigatorImpl());
        CallBackHub.setUserProfileCallBack(new MineNavigator());
        CallBackHub.setForwardCallBack(new ChatForwardImpl());
        CallBackHub.setFlowerCallBack(new FlowerDialogHelper());
        CallBackHub.setSubscribeCallBack(new ResourceNavigator());
        CallBackHub.setNoteCallBack(new NoteEditorFacade());
        CallBackHub.setAppCallBack(new LayoutParamsProviderImpl());
        // Resets the stored UPLOADTASKSTATE flag to false on every call to this method.
        SharedPrefsUtils.putValue(application, "UPLOADTASKSTATE", false);
        CallBackHub.setDalneTiaCallBack(new DalneTiaServiceImpl(application));
        CallBackHub.setWebAppCallBack(new WebAppNavigator());
        WebBridgeManager.init(application, new WebLinkOpener());
        CallBackHub.setLiveCallBack(new LiveServiceImpl());
        CallBackHub.setVoiceVedioCallBack(new VoiceVedioCallBackImpl(application));
        CallBackHub.setCourseCallBack(new ClassTopicNavigator());
        CallBackHub.setBottomOperationCallBack(new AppNavigatorImpl());
        CallBackHub.setImageCallBack(new MediaNavigatorImpl());
        CallBackHub.setDownloadCallBack(new EditorDownloader());
        CallBackHub.setAudioRecordCallBack(new RecordControlCallback());
        CallBackHub.setServiceConfigCallBack(new ServiceConfigProvider());
        CallBackHub.setDataHolderCallBack(new NoteSelectionReader());
        CallBackHub.setRecordServiceCallBack(new RecordNotificationController());
        CallBackHub.setImageUploadCallBack(new NoteImageImpl());
        CallBackHub.setNoteAnalysisCallBack(new ScreenMonitorImpl());
        CallBackHub.setReflectCallBack(new ReflectFieldProvider());
        // The ScholarshipManager callback receives the application context through
        // MailFavoriteSource.
        ScholarshipManager.getInstance().setCallback(new MailFavoriteSource(application));

    }

    public static void initReserved(Application application) {

    }

    public static void initFanya() {

        MoocActionManager.getInstance().setCallback(new ModuleRouterImpl());

    }

    /**
     * Re-runs the three deferred steps. Only initNoteAndSchedule checks privacy acceptance itself;
     * the other two check only permission. Each call posts new delayed runnables.
     */
    public static void restartDelayedInit(Application application) {

        initDownloadTasks(application);
        initNoteAndSchedule(application);
        initDelayedAccount(application);

    }

    public static void initPermissions() {
        CPermissions.installCompatDelegate();
    }

    public static void initSocialConfig() {
        // Registers the sharing platform app identifiers and the file provider authority with
        // PlatformConfig.
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQFileProvider("com.gartetor.provider.AppFileProvider");
        // Tells the Tencent SDK that permission has been granted, without checking anything first.
        Tencent.setIsPermissionGranted(true);
    }

    public static void initReader(Application application) {
        CReader.get().init(new ReaderCallbackImpl(application));
        CReader.get().initHTTP(UserAgentHelper.getUserAgent(), new WebViewCookieJar());
        // The reader's DEVELOP flag is true for debug or test builds and false otherwise.
        CReader.DEVELOP = AppInfo2.isDebugBuild() || AppInfo2.isTestBuild();
    }

    public static void initCourseSync() {
        RemindManager.getInstance().setListener(new AttachmentRouter());
    }

    public static void initAnalytics() {
        AnalyticsLogger.getInstance().setListener(new WebAppLauncher());
    }

    public static void initSpeechConfig() {
        StatisticsConfig statisticsConfig = new StatisticsConfig();
        statisticsConfig.setEnabled(true);
        // Appending an empty string turns PRODUCT_ID into the String that setPid takes.
        statisticsConfig.setPid(com.gartetor.util.AppConfig.PRODUCT_ID + "");
        StatisticsManager.init(statisticsConfig);
    }

    public static void initTempCleanup(final Application application) {

        // The loader callbacks are set synchronously; only the file cleanup below runs on the new
        // thread.
        LoaderDispatcher.getInstance().setCallbacks(new ClassCastScreenCallback());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception while resolving or deleting this file is caught here, so the
                    // cleanup below still runs.
                    File failFile = new File(AppDirectories.getExternalCacheSubDirectory(application, "temp").getDirectory(), "a1b2c3d4e5f6g7h8j9k0x");
                    if (failFile.exists()) {
                        failFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Leftover temp files are cleared only when write permission to external storage
                // is granted at the moment this thread runs.
                if (ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //清除残留缓存
                    DownloadThreadDao downloadThreadDao = DownloadThreadDao.getInstance(application);
                    File tempPath = AppDirectories.getExternalCacheSubDirectory(application, "temp").getDirectory();
                    if (tempPath.exists() && tempPath.isDirectory()) {
                        File[] tempFiles = tempPath.listFiles();
                        // listFiles returns null if the path cannot be listed, so the null check
                        // avoids a crash in that case.
                        if (tempFiles != null && tempFiles.length > 0) {
                            for (File file : tempFiles) {
                                try {
                                    if (file.isFile() && file.exists()) {
                                        // The name without its last extension becomes the video id
                                        // whose download-thread rows are deleted, e.g. "abc.mp4"
                                        // gives "abc". A name with no dot makes lastIndexOf return
                                        // -1, so substring throws; the catch skips that file,
                                        // which is then not deleted.
                                        downloadThreadDao.deleteByVideoId(file.getName().substring(0, file.getName().lastIndexOf(".")));
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }).start();

    }

    public static void initServiceHandler() {
        // Installs the handler that ServiceHandlerRegistry hands out.
        ServiceHandlerRegistry.getInstance().setHandler(new ServiceHandlerImpl());
    }

    public static void initPreload() {
        // Only schedules the preload cleanup; it does not run it here.
        PreloadManager.getInstance().scheduleCleanup();
    }

}
