package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test, as a new process would start: the app's database singletons let go of the previous test's
 * application (a database a previous test's thread left mid-transaction would hold its connection, and the next
 * test's queries wait for it for ever), and the tap throttles forget the last tap (each test's clock starts anew, so
 * a tap of the previous test's looked like one just made), as does sign-in by code's one-a-minute send (a code sent in a previous test
 * kept the next test's Get code from sending), the note, notice and contacts syncs' managers go with their running flag and tables (a
 * sync whose end was posted to the previous test's main thread never ended), the app's activity tracker goes with
 * its application (it kept the previous test's resumed activity as the current one, which the sign-in flow starts from), the
 * count of live main tabs and jump screens (the splash closed at once, as over a running app, after a test left its main tabs), the downloader (okdownload, whose
 * store's database a previous test's end had closed, so a chapter's download never finished), the audio players' service connection (bound
 * by a previous test whose connection never came, it never bound again), the speech helpers' shared recognizer and synthesizer (made
 * once, with a previous test's listener: the robot's welcome was never spoken again), the course assistant goes with its floating window (a previous
 * test's, over that test's activity), and the class screen cast's state goes
 * (a cast a previous test left on kept a new reply off its topic's list), and so does the group list's manager with its loading flag and account
 * (a previous test's group load still running at its end kept the flag set, so the next test's group screen started no load
 * of its own and never listed that test's groups; its trees stay, emptied at their next use as for a new account, since such a
 * load's result still comes to them); and to the backend stand-in, which outlives the tests,
 * this is a new device: no session is its own until it signs in (its requests that name no account went to the
 * account another test signed in last), nor is the IM client signed in (its conversations were another test's account's).
 * The device's media player (android.media.MediaPlayer, host.ShadowDevicePlayer) reads each source it is given, its
 * descriptors' too, for its length, as a new process's player does. Its main thread's queue starts empty: a previous test's
 * thread that handed its result to the main thread after that test's end left it there, to run on that test's views while
 * this test's application was being made; so a previous test's requests still under way (an OkHttp call's thread, named by
 * its URL until its callback has handed the answer on) are let finish first, for up to five seconds, and their answers go
 * with that queue. Under native graphics, the native runtime's JNI class cache (JniConstants, filled
 * once a process by its first caller, with the JNIEnv that the last caller left in one global) is filled here on the main
 * thread: two app threads that came to it at once (the topic picture preview's two glide-source threads reading their
 * pictures' bounds) filled it with each other's JNIEnv, a class lookup failed and the JVM aborted ("F JniConstants: Class
 * not found: java/nio/FloatBuffer").
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    private static final String[] SINGLETONS = {
            "app.database.DatabaseManager#instance2", "app.database.ChatDatabase#instance3",
            "app.database.LimitLinkDbHelper", "app.database.GroupDatabase", "app.database.NoteDbHelper",
            "app.database.NoticeDatabase", "app.database.LogDbHelper", "app.database.NoteDatabase",
            "app.database.TopicDbHelper", "download.db.DownloadAssistDao", "app.resource.db.CourseResourceDao",
            "app.resource.db.ResourceDao", "app.resource.db.ResControlDao", "app.resource.db.ResourceLogDao",
            "app.resource.db.SubjectResourceDao", "app.resource.db.ResourceSystemAppDao", "app.db3.BrasaBexDao",
            "search.SearchHistoryDao", "flower.standard.FlowerStandardDao",
            "com.elnoren.mobile.group.dao.GroupSearchHistoryDao", "com.elnoren.mobile.group.dao.GroupMessageTipDao",
            "com.elnoren.mobile.group.dao.TopicReplyCacheDao", "com.elnoren.mobile.rklive.RkCourseDao",
            "com.elnoren.mobile.rklive.RkChapterDao", "notice.db.NoticePraiseDao", "notice.db.NoticeFolderOperDao",
            "notice.db.NoticeDao", "notice.db.NoticeOperDao", "notice.db.NoticeDao2", "notice.db.DraftNoticeDao",
            "notice.db.NoticeFolderDao", "com.elnoren.study.screencast.ClassCastScreenManager", "com.android.common.utils.CommonUtils#lastClickTime",
            "com.android.common.utils.CommonUtils#lastClickTimes",
            "app.util4.CommonUtils2#lastClickTime", "com.elnoren.reader.util.ReaderCommonUtils#lastClickTime",
            "com.elnoren.mobile.util.RepeatClickGuard#lastClickTime", "com.elnoren.mobile.note.manager.NoteBookSyncManager",
            "com.elnoren.mobile.note.manager.NoteBookSyncManager#syncing", "com.elnoren.mobile.note.manager.NoteDataManager",
            "com.elnoren.mobile.note.manager.NoteSyncLoader", "com.elnoren.library.app.AppLifecycleManager",
            "com.elnoren.mobile.notify.NoticeSyncManager", "com.elnoren.mobile.main.ui.MainTabActivity#instances",
            "com.elnoren.mobile.activity.JumpActivity#launched",
            "com.elnoren.mobile.office.utils.PunchLocationHelper", "com.elnoren.mobile.study.account.LoginByCodeActivity#lastCodeSentTime",
            "app.book.ThrottleGate#lastTime", "com.elnoren.study.contacts.ContactManager",
            "com.elnoren.study.contacts.ContactManager#syncing", "com.elnoren.study.contacts.manager.UserInfoLoadManager#INSTANCE",
            "com.liulishuo.okdownload.OkDownload#singleton",
            "com.elnoren.android.media.audioplayer.ui.PlaybackServiceConnector",
            "app.speech.SpeechSynthesizerHelper#synthesizer", "app.speech.SpeechRecognizerHelper#recognizer", "com.elnoren.mobile.course.CourseAssistantManager",
            "com.elnoren.mobile.group.branch.GroupManager", "com.elnoren.mobile.group.branch.GroupManager#currentAccount"};

    /** An OkHttp call of a previous test still running: not a web socket's reader, which runs for as long as its socket. */
    private static boolean requestUnderWay() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("OkHttp http") && java.util.Arrays.stream(thread.getValue())
                    .noneMatch(frame -> frame.getClassName().endsWith("RealWebSocket"))) return true;
        }
        return false;
    }

    @Override
    public void onSetupApplicationState() {
        if (org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class) == org.robolectric.annotation.GraphicsMode.Mode.NATIVE) {
            org.robolectric.nativeruntime.DefaultNativeRuntimeLoader.injectAndLoad(); // as Robolectric does next; the copy reads its buffer through JniConstants
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        }
        for (long end = System.nanoTime() + 5_000_000_000L; requestUnderWay() && System.nanoTime() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String singleton : SINGLETONS) {
            String[] name = (singleton + "#instance").split("#");
            try {
                java.lang.reflect.Field field = Class.forName(name[0], false, loader).getDeclaredField(name[1]);
                field.setAccessible(true);
                if (field.getType() == java.util.Map.class) ((java.util.Map<?, ?>) field.get(null)).clear();
                else field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? false : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(singleton, e);
            }
        }
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ShadowDevicePlayer::read);
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform(ShadowDevicePlayer::copy);
        try {
            Object im = Class.forName("com.hyphenate.chat.EMClient", true, loader).getMethod("getInstance").invoke(null);
            im.getClass().getMethod("logout", boolean.class).invoke(im, false);
            java.lang.reflect.Field device = Class.forName("server.Account", false, ClassLoader.getSystemClassLoader()).getDeclaredField("newestSession");
            device.setAccessible(true);
            device.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
