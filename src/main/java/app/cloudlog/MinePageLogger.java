/*
 * Records page-visit events for the personal area, its account management, its settings and its
 * homepage views by passing fixed values to UserEventRecorder.recordEvent. Every method is static,
 * takes no arguments and makes the same single call with four values: the application object
 * fetched from the AppLifecycleManager singleton, a hard-coded string id, a hard-coded label, and
 * the current time from System.currentTimeMillis(). The class keeps no state, so its methods can
 * be called in any order and any number of times. No two methods here pass the same id.
 */
package app.cloudlog;

import app.monitor.UserEventRecorder;
import com.elnoren.library.app.AppLifecycleManager;

/**
 * 我页面及相关子页面云数打点
 */
public class MinePageLogger {

    /**
     * 设置-消息推送设置
     */
    public static void logPushSettingsPage() {
        // The application is looked up again on each call rather than stored, so this relies on
        // the lifecycle manager having an application to return at that moment. The timestamp is
        // read when the method runs.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7066", "设置-消息推送设置", System.currentTimeMillis());

    }

    /**
     * 设置-修改密码
     */
    public static void logChangePasswordPage() {
        // Ids are passed as strings, not numbers, so "7065" reaches the recorder as text. The
        // methods are not arranged in id order; this one, 7065, comes after 7066.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7065", "设置-修改密码", System.currentTimeMillis());

    }

    /**
     * 我
     */
    public static void logMinePage() {
        // The top-level page uses "4999", which lies outside the 4000–4016 block that the
        // sub-pages below draw from.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4999", "我", System.currentTimeMillis());

    }

    /**
     * 我-账号管理-添加单位（单位验证）
     */
    public static void logAddUnitPage() {
        // The account-management sub-pages take the consecutive ids 4001–4006, and the page they
        // sit under takes 4000.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4005", "我-账号管理-添加单位（单位验证）", System.currentTimeMillis());

    }

    /**
     * 我-账号管理-换头像
     */
    public static void logChangeAvatarPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4001", "我-账号管理-换头像", System.currentTimeMillis());

    }

    /**
     * 我-账号管理-修改描述
     */
    public static void logEditDescriptionPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4003", "我-账号管理-修改描述", System.currentTimeMillis());

    }

    /**
     * 我-账号管理-修改手机号
     */
    public static void logEditPhonePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4004", "我-账号管理-修改手机号", System.currentTimeMillis());

    }

    /**
     * 我-账号管理-修改性别
     */
    public static void logEditGenderPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4002", "我-账号管理-修改性别", System.currentTimeMillis());

    }

    /**
     * 我-账号管理
     */
    public static void logAccountManagementPage() {
        // This is the parent of ids 4001–4006, and its label is the prefix that each of their
        // labels extends.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4000", "我-账号管理", System.currentTimeMillis());

    }

    /**
     * 我-书架
     */
    public static void logBookshelfPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4011", "我-书架", System.currentTimeMillis());

    }

    /**
     * 我-课程
     */
    public static void logCoursePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4010", "我-课程", System.currentTimeMillis());

    }

    /**
     * 我-编辑资料
     */
    public static void logEditProfilePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4016", "我-编辑资料", System.currentTimeMillis());

    }

    /**
     * 我-小组
     */
    public static void logGroupPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4013", "我-小组", System.currentTimeMillis());

    }

    /**
     * 我-账号管理-打开我的邀请码
     */
    public static void logOpenInviteCodePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4006", "我-账号管理-打开我的邀请码", System.currentTimeMillis());

    }

    /**
     * 我-笔记本
     */
    public static void logNotebookPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4014", "我-笔记本", System.currentTimeMillis());

    }

    /**
     * 我-待办事项
     */
    public static void logTodoPage() {
        // The to-do page and its add and delete entries use 4007, 4008 and 4009, following the
        // order of their label paths.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4007", "我-待办事项", System.currentTimeMillis());

    }

    /**
     * 我-待办事项-添加新事项
     */
    public static void logAddTodoPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4008", "我-待办事项-添加新事项", System.currentTimeMillis());

    }

    /**
     * 我-待办事项-删除事项
     */
    public static void logDeleteTodoPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4009", "我-待办事项-删除事项", System.currentTimeMillis());
    }

    /**
     * 我-设置
     */
    public static void logSettingsPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4015", "我-设置", System.currentTimeMillis());
    }

    /**
     * 我-云盘
     */
    public static void logCloudDrivePage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "4012", "我-云盘", System.currentTimeMillis());
    }

    /**
     * 看我的个人主页
     */
    public static void logViewOwnHomepage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2120", "看我的个人主页", System.currentTimeMillis());

    }

    /**
     * 看他人个人主页
     */
    public static void logViewOtherHomepage() {
        // This id, "21201", has five characters, unlike the four-character ids used elsewhere in
        // the class, so ids are not fixed-width.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "21201", "看他人个人主页", System.currentTimeMillis());

    }

    /**
     * 他人个人主页发送私信
     */
    public static void logSendMessageFromHomepage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "2119", "他人个人主页发送私信", System.currentTimeMillis());

    }

    /**
     * 设置-关于
     */
    public static void logAboutPage() {
        // The settings entries share the block 7064–7070, and this one takes the highest value,
        // 7070.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7070", "设置-关于", System.currentTimeMillis());

    }

    /**
     * 设置-账号管理
     */
    public static void logAccountSettingsPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7064", "设置-账号管理", System.currentTimeMillis());

    }

    /**
     * 设置-护眼模式
     */
    public static void logEyeProtectionPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7068", "设置-护眼模式", System.currentTimeMillis());

    }

    /**
     * 设置-帮助中心
     */
    public static void logHelpCenterPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7069", "设置-帮助中心", System.currentTimeMillis());

    }

    /**
     * 设置-语言设置
     */
    public static void logLanguageSettingsPage() {
        // 7067 fills the gap between the push-settings id (7066) and the eye-protection id (7068),
        // which completes the unbroken run 7064–7070.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "7067", "设置-语言设置", System.currentTimeMillis());

    }
}
