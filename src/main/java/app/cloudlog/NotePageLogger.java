/*
 * Records page-visit events for the notes area (notebooks, folders, group management, the
 * special-follow feed and the user's own notes with their forward targets) by passing values to
 * UserEventRecorder.recordEvent. Each static method sends the application obtained from the
 * AppLifecycleManager singleton, a string id, a label and the current time in milliseconds. All
 * but one method hard-code the id and label. logNoteFolderOpenStatusPage first picks its pair from
 * an int status through a switch and then makes the same call. No state is kept, so the methods
 * can be called in any order. Apart from that switch's fallback, no id is used twice.
 */
package app.cloudlog;

import app.monitor.UserEventRecorder;
import com.elnoren.library.app.AppLifecycleManager;

/**
 * 笔记页面及相关子页面云数打点
 */
public class NotePageLogger {

    // ==================== 笔记 - 我的 - 转发相关 ====================

    /**
     * 笔记-我的-转发-更多-课程
     */
    public static void logNoteForwardMoreCoursePage() {
        // These forward-more entries (3025, 3027) sit at the top of the class, while their
        // siblings 3024 and 3026 are defined at the end. The class is not ordered by id, so search
        // by id before adding a new one.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3025", "笔记-我的-转发-更多-课程", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-更多-站内信
     */
    public static void logNoteForwardMoreInboxPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3027", "笔记-我的-转发-更多-站内信", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-笔记
     */
    public static void logNoteForwardNotePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3019", "笔记-我的-转发-笔记", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-通知
     */
    public static void logNoteForwardNoticePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3023", "笔记-我的-转发-通知", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-云盘
     */
    public static void logNoteForwardCloudPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3022", "笔记-我的-转发-云盘", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-赞
     */
    public static void logNoteMineLikesPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3017", "笔记-我的-赞", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-评论
     */
    public static void logNoteMineCommentsPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3016", "笔记-我的-评论", System.currentTimeMillis());
    }

    /**
     * 笔记
     */
    public static void logNotePage() {
        // The top-level notes page uses "3999", which lies outside the 3000–3044 range used by
        // every other method here.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3999", "笔记", System.currentTimeMillis());
    }

    // ==================== 笔记-笔记本 ====================

    /**
     * 笔记-笔记本
     */
    public static void logNotebookListPage() {
        // Notebook pages use ids from 3000 to 3014. The folder-status ids 3004–3007 in that range
        // are supplied by the switch further down, not by fixed methods.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3000", "笔记-笔记本", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-笔记文件夹-共享范围
     */
    public static void logNotebookFolderSharePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3011", "笔记-笔记本-笔记文件夹-共享范围", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-草稿箱
     */
    public static void logNotebookDraftsPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3001", "笔记-笔记本-草稿箱", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-回收站
     */
    public static void logNotebookTrashPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3014", "笔记-笔记本-回收站", System.currentTimeMillis());
    }

    // ==================== 分组管理 ====================

    /**
     * 笔记-分组管理
     */
    public static void logGroupManagementPage() {
        // Group-management pages take 3041–3044. This parent page holds 3041, and the
        // special-follow, create and add-members pages follow in that order of id.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3041", "笔记-分组管理", System.currentTimeMillis());
    }

    /**
     * 分组管理-新建分组-添加人员
     */
    public static void logAddGroupMembersPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3044", "分组管理-新建分组-添加人员", System.currentTimeMillis());
    }

    /**
     * 分组管理-特别关注
     */
    public static void logGroupSpecialFollowPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3042", "分组管理-特别关注", System.currentTimeMillis());
    }

    /**
     * 分组管理-新建分组
     */
    public static void logCreateGroupPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3043", "分组管理-新建分组", System.currentTimeMillis());
    }

    /**
     * 笔记 - 笔记本 - 写笔记 - 建文件夹 - XX
     * openStatus 0:私有 1:共享给好友 2:共享给（指定人可见） 3:公开
     */
    public static void logNoteFolderOpenStatusPage(int openStatus) {
        // Both locals are assigned in every branch, including default. That lets Java's
        // definite-assignment rule accept reading them at the call below; removing the default
        // would stop the class compiling.
        String pageId;
        String pageName;

        // The ids are not in status order: status 1 yields "3006" while status 3 yields "3005".
        // The mapping therefore cannot be computed from the status and has to be spelled out case
        // by case.
        switch (openStatus) {
            case 0:
                pageId = "3004";
                pageName = "笔记-笔记本-写笔记-建文件夹-私有";
                break;
            case 1:
                pageId = "3006";
                pageName = "笔记-笔记本-写笔记-建文件夹-共享给好友";
                break;
            case 2:
                pageId = "3007";
                pageName = "笔记-笔记本-写笔记-建文件夹-共享给（指定人可见）";
                break;
            case 3:
                pageId = "3005";
                pageName = "笔记-笔记本-写笔记-建文件夹-公开";
                break;
            // Any other value, such as -1 or 4, falls back to the status-0 pair ("3004"). An
            // unknown status is therefore recorded exactly like a private folder and cannot be
            // told apart from it.
            default:
                pageId = "3004";
                pageName = "笔记-笔记本-写笔记-建文件夹-私有";
                break;
        }

        // This is the same call as in the fixed-value methods, only with the chosen pair. The
        // timestamp is taken here, after the switch.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), pageId, pageName, System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-批量编辑
     */
    public static void logNoteBatchEditPage() {
        // Batch edit at notebook level (3010) and batch edit at folder level (3012, two methods
        // down) have separate ids, so each screen has to call its own method.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3010", "笔记-笔记本-批量编辑", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-笔记文件夹-批量编辑
     */
    public static void logNoteFolderBatchEditPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3012", "笔记-笔记本-笔记文件夹-批量编辑", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-写笔记
     */
    public static void logWriteNotePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3002", "笔记-笔记本-写笔记", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-写笔记-建文件夹-共享范围
     */
    public static void logWriteNoteShareScopePage() {
        // Ids for the write-note flow run from 3002 to 3009. The create-folder status pages
        // 3004–3007 in that run come from the switch above rather than from fixed methods.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3003", "笔记-笔记本-写笔记-建文件夹-共享范围", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-笔记文件夹-一键专题
     */
    public static void logNoteFolderOneKeyTopicPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3013", "笔记-笔记本-笔记文件夹-一键专题", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-写笔记-笔记编辑
     */
    public static void logNoteEditPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3008", "笔记-笔记本-写笔记-笔记编辑", System.currentTimeMillis());
    }

    /**
     * 笔记-笔记本-写笔记-笔记编辑-完成
     */
    public static void logNoteEditDonePage() {
        // The edit-done event (3009) is separate from opening the editor (3008). Calling both
        // methods makes two recordEvent calls, each with its own timestamp.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3009", "笔记-笔记本-写笔记-笔记编辑-完成", System.currentTimeMillis());
    }

    // ==================== 笔记-特别关注 ====================

    /**
     * 笔记-特别关注
     */
    public static void logSpecialFollowNotePage() {
        // Each special-follow id equals the matching own-notes id plus 13. For example, comments
        // go from 3016 to 3029, and forward-more-inbox goes from 3027 to 3040. The pattern holds
        // for all thirteen pairs, but it is not computed; every value is written out by hand.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3028", "笔记-特别关注", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发
     */
    public static void logSpecialFollowForwardPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3031", "笔记-特别关注-转发", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-消息
     */
    public static void logSpecialFollowForwardMessagePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3034", "笔记-特别关注-转发-消息", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-小组
     */
    public static void logSpecialFollowForwardGroupPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3033", "笔记-特别关注-转发-小组", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-更多
     */
    public static void logSpecialFollowForwardMorePage() {
        // The "more" page (3037) comes just before its contacts, course and inbox sub-targets
        // (3038–3040), though those methods are defined here in the order 3039, 3038, 3040.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3037", "笔记-特别关注-转发-更多", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-更多-通讯录
     */
    public static void logSpecialFollowForwardMoreContactsPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3039", "笔记-特别关注-转发-更多-通讯录", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-更多-课程
     */
    public static void logSpecialFollowForwardMoreCoursePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3038", "笔记-特别关注-转发-更多-课程", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-更多-站内信
     */
    public static void logSpecialFollowForwardMoreInboxPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3040", "笔记-特别关注-转发-更多-站内信", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-笔记
     */
    public static void logSpecialFollowForwardNotePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3032", "笔记-特别关注-转发-笔记", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-通知
     */
    public static void logSpecialFollowForwardNoticePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3036", "笔记-特别关注-转发-通知", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-转发-云盘
     */
    public static void logSpecialFollowForwardCloudPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3035", "笔记-特别关注-转发-云盘", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-赞
     */
    public static void logSpecialFollowLikesPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3030", "笔记-特别关注-赞", System.currentTimeMillis());
    }

    /**
     * 笔记-特别关注-评论
     */
    public static void logSpecialFollowCommentsPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3029", "笔记-特别关注-评论", System.currentTimeMillis());
    }

    // ==================== 笔记-我的 ====================

    /**
     * 笔记-我的
     */
    public static void logNoteMinePage() {
        // This is the own-notes parent page (3015). Its sub-pages 3016–3027 are split between the
        // top of the class and the methods below.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3015", "笔记-我的", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发
     */
    public static void logNoteMineForwardPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3018", "笔记-我的-转发", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-消息
     */
    public static void logNoteMineForwardMessagePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3021", "笔记-我的-转发-消息", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-小组
     */
    public static void logNoteMineForwardGroupPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3020", "笔记-我的-转发-小组", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-更多
     */
    public static void logNoteMineForwardMorePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3024", "笔记-我的-转发-更多", System.currentTimeMillis());
    }

    /**
     * 笔记-我的-转发-更多-通讯录
     */
    public static void logNoteMineForwardMoreContactsPage() {
        // 3026 matches the special-follow contacts id 3039 by the same offset of 13.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "3026", "笔记-我的-转发-更多-通讯录", System.currentTimeMillis());
    }
}
