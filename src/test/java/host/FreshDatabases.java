package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test, as a new process would: the app's database singletons let go of the previous test's application.
 * Each test has its own application and files, and a database a previous test left mid-transaction on one of its
 * threads (its files gone) would hold its connection, so the next test's queries wait for it for ever.
 */
public class FreshDatabases implements TestEnvironmentLifecyclePlugin {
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
            "notice.db.NoticeFolderDao"};

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String singleton : SINGLETONS) {
            String[] name = (singleton + "#instance").split("#");
            try {
                Class.forName(name[0], false, loader).getField(name[1]).set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(singleton, e);
            }
        }
    }
}
