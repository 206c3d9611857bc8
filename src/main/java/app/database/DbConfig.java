/*
 * Acts as the registry of the app's SQLite files. It names nine database files, lists the table
 * classes that belong to each, and fixes one shared schema version. Loading the class runs the
 * static block, which copies DB_VERSION into DatabaseManager.DEFAULT_VERSION. initDatabases pairs
 * each singleton manager with a file name and its table array. The DAO classes in this package
 * look up those same singletons by class, so this pairing decides which file each DAO reads.
 */
package app.database;

import android.content.Context;

import app.db2.UserTable;
import app.unit.UnitTable;
import download.db.DownloadAssistTable;
import database.FetchCallback;
import search.SearchHistoryTable;
import app.resource.db.ResourceTable;
import app.resource.db.ResControlTable;
import app.resource.db.HomeResourceTable;
import flower.standard.FlowerStandardTable;
import app.resource.db.CourseResourceTable;
import app.chat.limit.ChatGroupInfoTable;
import app.resource.db.ResourceLogSchema;
import app.resource.db.SubjectResourceTable;
import app.resource.db.LegacyHomeResourceTable;
import app.resource.db.PptLogSchema;
import app.resource.db.HomeRecommendSchema;
import app.contacts.ContactPersonInfoTable;
import app.contacts.ContactDepartmentTable;
import app.contacts.ContactMultiUnitsTable;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupTable;
import app.contacts.PersonsDeptsTable;
import app.chat.limit.MessageFileInfoTable;
import app.chat.limit.RedPacketStatusTable;
import app.chat.limit.ChatFromInfoTable;
import app.chat.limit.GroupChatInfoTable;
import app.chat.limit.ConversationFolderTable;
import app.chat.limit.ConversationItemTable;
import app.chat.limit.LimitLinkTable;
import notice.db.DraftNoticeInfo;
import notice.db.ListNoticeInfo;
import notice.db.NoticeInfo2;
import notice.db.NoticeFolderList;
import notice.db.NoticeOperInfo2;
import notice.db.NoticeFolderOperInfo2;
import notice.db.NoticePraiseOperInfo2;
import com.elnoren.libhtmleditor.dao.EditorDataSchema;
import com.elnoren.libhtmleditor.dao.EditorDraftSchema;
import com.elnoren.mobile.group.dao.NewTopicTable;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao2;
import com.elnoren.mobile.group.dao.ContactPersonCache;
import com.elnoren.mobile.group.dao.TopInTopicInfoDao;
import com.elnoren.mobile.group.dao.TopicListInfoDao;
import com.elnoren.mobile.group.dao.TopicListBodyInfoDao;
import com.elnoren.mobile.note.dao.DynamicCacheTable;
import com.elnoren.mobile.note.dao.EditRecordTable;
import com.elnoren.mobile.note.dao.FileRelationTable;
import com.elnoren.mobile.note.dao.Note2Dao;
import com.elnoren.mobile.note.dao.NoteBook2Dao;
import com.elnoren.mobile.note.dao.NoteBookDao2;
import com.elnoren.mobile.note.dao.NoteDraftDao2;
import com.elnoren.mobile.note.dao.NoteGroupDao2;
import com.elnoren.mobile.note.dao.NoteHisDao;
import com.elnoren.mobile.note.dao.ThreadLogDao2;
import com.elnoren.mobile.rklive.ChapterTable;
import com.elnoren.mobile.group.dao.GroupMessageTipTable;
import com.elnoren.mobile.rklive.CourseTable;

public class DbConfig {
    /**
     * Single version number for all nine files, because the static block assigns it to the one
     * DatabaseManager.DEFAULT_VERSION field.
     */
    public static final int DB_VERSION = 243;//数据版本
    public static final String MAIN_DB_NAME = "elnoren.db"; // 数据库名称
    public static final String CONTACT_DB_NAME = "elnoren_contact.db"; //contact数据库
    public static final String NOTE_DB_NAME = "elnoren_note.db"; //笔记数据库
    public static final String CHAT_DB_NAME = "elnoren_chat.db"; //chat数据库
    public static final String CONVERSATION_DB_NAME = "elnoren_conversation.db"; //conversation数据库
    public static final String FILE_DB_NAME = "elnoren_file.db"; //file数据库
    public static final String LOG_DB_NAME = "elnoren_log.db"; //log数据库
    public static final String TOPIC_DB_NAME = "elnoren_topic.db"; //topic数据库
    public static final String LIMITELINK_DB_NAME = "elnoren_limitelink.db"; //LimitedLink数据库

    static {
        // Runs once when DbConfig is first loaded. Calling initDatabases loads the class, so the
        // default version is set before any init call made there.
        DatabaseManager.DEFAULT_VERSION = DB_VERSION;
    }

    /**
     * Tables registered with the main file. ChatGroupInfoTable appears here and again in
     * CHAT_DB_TABLES, so it is registered with two files.
     */
    public static Class[] MAIN_DB_TABLES = {
            UserTable.class, UnitTable.class, DownloadAssistTable.class
            , SearchHistoryTable.class,
            ResourceTable.class, ResControlTable.class, HomeResourceTable.class
            , FlowerStandardTable.class, NewTopicTable.class, TopicReplyCacheDao2.class, CourseResourceTable.class,
            ChatGroupInfoTable.class, ResourceLogSchema.class, SubjectResourceTable.class, LegacyHomeResourceTable.class
            , CourseTable.class, ChapterTable.class, DraftNoticeInfo.class, PptLogSchema.class
            , ListNoticeInfo.class, NoticeInfo2.class, NoticeFolderList.class
            , HomeRecommendSchema.class, NoticeOperInfo2.class, NoticeFolderOperInfo2.class, NoticePraiseOperInfo2.class
            , GroupMessageTipTable.class
    };

    /**
     * Given to ChatDatabase by initDatabases. ContactDao reads these tables through that same
     * singleton.
     */
    public static Class[] CONTACT_DB_TABLES = {
            ContactPersonInfoTable.class, ContactDepartmentTable.class, PersonGroupTable.class, PersonInGroupTable.class,
            PersonsDeptsTable.class, ContactMultiUnitsTable.class
    };

    /**
     * Given to NoteDbHelper. NoteDao and its subclasses, such as NoteImageDao, read through that
     * helper.
     */
    public static Class[] NOTE_DB_TABLES = {
            Note2Dao.class, FetchCallback.class,
            NoteBook2Dao.class, NoteBookDao2.class,
            com.elnoren.mobile.note.dao.NoteDao.class, NoteHisDao.class,
            DynamicCacheTable.class,
            EditorDataSchema.class,
            EditRecordTable.class,
            NoteGroupDao2.class,
            NoteDraftDao2.class,
            EditorDraftSchema.class
    };

    /**
     * Given to GroupDatabase, not to a class named for chat. ChatDao reaches these tables through
     * GroupDatabase.
     */
    public static Class[] CHAT_DB_TABLES = {
            ChatGroupInfoTable.class, MessageFileInfoTable.class, RedPacketStatusTable.class,
            ChatFromInfoTable.class, GroupChatInfoTable.class
    };

    /**
     * Given to NoticeDatabase, which ConversationDao also uses.
     */
    public static Class[] CONVERSATION_DB_TABLES = {
            ConversationFolderTable.class, ConversationItemTable.class
    };

    /**
     * Given to NoteDatabase, which FileDao also uses.
     */
    public static Class[] FILE_DB_TABLES = {
            FileRelationTable.class
    };

    /**
     * Given to LogDbHelper, which LogDao also uses.
     */
    public static Class[] LOG_DB_TABLES = {
            ThreadLogDao2.class
    };

    /**
     * Given to TopicDbHelper, which TopicDao also uses.
     */
    public static Class[] TOPIC_DB_TABLES = {
            ContactPersonCache.class, TopInTopicInfoDao.class, TopicListInfoDao.class, TopicListBodyInfoDao.class
    };

    public static Class[] LIMITELINK_DB_TABLES = {
            LimitLinkTable.class
    };

    /**
     * Each line fetches a manager singleton and binds it to one file name and one table array. The
     * helper classes shown here create their instance on first use from the application context,
     * so the Context passed in is not kept.
     */
    public static void initDatabases(Context context) {
        // Uses getInstance2, the same accessor MainDao calls, so the main-file tables and MainDao
        // share one instance.
        DatabaseManager.getInstance2(context).init(DbConfig.MAIN_DB_NAME, MAIN_DB_TABLES);
        GroupDatabase.getInstance(context).init(DbConfig.CHAT_DB_NAME, CHAT_DB_TABLES);
        ChatDatabase.getInstance(context).init(DbConfig.CONTACT_DB_NAME, CONTACT_DB_TABLES);
        NoticeDatabase.getInstance(context).init(DbConfig.CONVERSATION_DB_NAME, CONVERSATION_DB_TABLES);
        NoteDatabase.getInstance(context).init(DbConfig.FILE_DB_NAME, FILE_DB_TABLES);
        LogDbHelper.getInstance(context).init(DbConfig.LOG_DB_NAME, LOG_DB_TABLES);
        NoteDbHelper.getInstance(context).init(DbConfig.NOTE_DB_NAME, NOTE_DB_TABLES);
        TopicDbHelper.getInstance(context).init(DbConfig.TOPIC_DB_NAME, TOPIC_DB_TABLES);
        LimitLinkDbHelper.getInstance(context).init(DbConfig.LIMITELINK_DB_NAME, LIMITELINK_DB_TABLES);
    }
}
