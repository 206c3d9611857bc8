/*
 * Reports course-screen user actions as analytics events: every public static method makes one
 * call to UserEventRecorder.recordEvent. Each call passes the application object taken from the
 * AppLifecycleManager singleton, a fixed numeric code string, a fixed label and the current
 * wall-clock time in milliseconds. The class holds no fields, so calls share no state and may come
 * in any order. Each label is a hyphen-joined path of screen steps, so one event's label is often
 * the prefix of another's, tying a child action to the screen it starts from. Methods are not kept
 * in numeric order of their codes.
 */
package app.cloudlog;

import app.monitor.UserEventRecorder;
import com.elnoren.library.app.AppLifecycleManager;

/**
 * To add an event, follow the same pattern: the code in the method name, the code literal and the
 * code in the comment above must agree, as they do in each method here. Parent prefixes are copied
 * into each label as literals rather than built, so renaming a parent step means editing every
 * label that starts with it.
 */
public class CourseNavTracker {

    // 5110--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理
    public static void reportEvent5110() {
        // The application is fetched anew from the singleton on each call rather than cached. The
        // time is read at the moment of reporting from System.currentTimeMillis, a wall-clock
        // value, so a change to the device clock shifts recorded times.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5110", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理", System.currentTimeMillis());
    }

    // 5140--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-主题讨论
    public static void reportEvent5140() {
        // Its final segment also ends 5021's label, which sits under a different path, so only the
        // code and the full label tell the two apart.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5140", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-主题讨论", System.currentTimeMillis());
    }

    // 5109--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-课程信息
    public static void reportEvent5109() {
        // One of five children of 5108 (5109 to 5113): each of their labels is 5108's label plus
        // one segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5109", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-课程信息", System.currentTimeMillis());
    }

    // 5139--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-作业/考试
    public static void reportEvent5139() {
        // Child of 5132. Its final segment matches 5119's, which is reached through 5116's path
        // instead.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5139", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-作业/考试", System.currentTimeMillis());
    }

    // 5113--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-再次开课
    public static void reportEvent5113() {
        // Last of the 5108 children; codes 5109 to 5113 are contiguous, though the methods are
        // scattered through the class.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5113", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-再次开课", System.currentTimeMillis());
    }

    // 5009--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案
    public static void reportEvent5009() {
        // Parent of the 5010, 5011, 5065, 5069, 5070 and 5073 events; each of their labels starts
        // with this label.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5009", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案", System.currentTimeMillis());
    }

    // 5111--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-成绩权重设置
    public static void reportEvent5111() {
        // Label is 5108's label with one more segment, so the two must stay in step if the parent
        // label changes.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5111", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-成绩权重设置", System.currentTimeMillis());
    }

    // 5001--课程-我教的课
    public static void reportEvent5001() {
        // One of four two-part labels (5001, 5002, 5003, 5007) that lack the course-list segment
        // carried by most other events here.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5001", "课程-我教的课", System.currentTimeMillis());
    }

    // 5112--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-教学团队管理
    public static void reportEvent5112() {
        // Same prefix as 5109; only the final segment and the code differ.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5112", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-教学团队管理", System.currentTimeMillis());
    }

    // 5115--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-新建班级
    public static void reportEvent5115() {
        // Direct child of 5008, so it is a sibling of 5116 rather than beneath it.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5115", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-新建班级", System.currentTimeMillis());
    }

    // 5087--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-通知
    public static void reportEvent5087() {
        // Its final segment also ends the labels of 5030 and 5133, so that segment alone cannot
        // identify the event.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5087", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-通知", System.currentTimeMillis());
    }

    // 5116--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级
    public static void reportEvent5116() {
        // Parent of 5117, 5119, 5120, 5121 and 5122; 5122 in turn heads 5123, 5124, 5126, 5127 and
        // 5131.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5116", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级", System.currentTimeMillis());
    }

    // 5083--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料
    public static void reportEvent5083() {
        // Parent of 5084, 5085 and 5086, whose labels each add one segment to this one.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5083", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料", System.currentTimeMillis());
    }

    // 5084--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-添加资料
    public static void reportEvent5084() {
        // Label equals 5083's label plus one final segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5084", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-添加资料", System.currentTimeMillis());
    }

    // 5085--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-批量编辑
    public static void reportEvent5085() {
        // Its final segment matches 5073's, so these two are told apart only by their parents,
        // 5083 and 5009.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5085", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-批量编辑", System.currentTimeMillis());
    }

    // 5086--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-建文件夹
    public static void reportEvent5086() {
        // Same final segment as 5070, again separated only by the parent path.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5086", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-建文件夹", System.currentTimeMillis());
    }

    // 5104--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-统计
    public static void reportEvent5104() {
        // Direct child of 5008 with no child events in this class.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5104", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-统计", System.currentTimeMillis());
    }

    // 5089--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-作业
    public static void reportEvent5089() {
        // Direct child of 5008. Codes under 5008 are not numbered by depth: 5089 is a child of
        // 5008, while 5084 is a grandchild.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5089", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-作业", System.currentTimeMillis());
    }

    // 5007--课程-导入课程
    public static void reportEvent5007() {
        // Two-part label with no child events here.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5007", "课程-导入课程", System.currentTimeMillis());
    }

    // 5003--课程-新建课程
    public static void reportEvent5003() {
        // Parent of 5005 and 5006, whose labels add one segment to this one.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5003", "课程-新建课程", System.currentTimeMillis());
    }

    // 5069--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-新建教案
    public static void reportEvent5069() {
        // Child of 5009. Codes 5069 to 5076 all sit under 5009, with 5071 and 5072 under 5070 and
        // 5074 to 5076 under 5073.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5069", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-新建教案", System.currentTimeMillis());
    }

    // 5073--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑
    public static void reportEvent5073() {
        // Parent of 5074, 5075 and 5076.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5073", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑", System.currentTimeMillis());
    }

    // 5074--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-删除
    public static void reportEvent5074() {
        // Grandchild of 5009 through 5073.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5074", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-删除", System.currentTimeMillis());
    }

    // 5075--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-移动
    public static void reportEvent5075() {
        // Sibling of 5074 and 5076; all three differ only in the final segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5075", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-移动", System.currentTimeMillis());
    }

    // 5076--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-排序
    public static void reportEvent5076() {
        // Last of the 5073 children.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5076", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-排序", System.currentTimeMillis());
    }

    // 5070--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹
    public static void reportEvent5070() {
        // Parent of 5071 and 5072.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5070", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹", System.currentTimeMillis());
    }

    // 5071--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹-私有
    public static void reportEvent5071() {
        // Child of 5070; its sibling 5072 differs only in the final segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5071", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹-私有", System.currentTimeMillis());
    }

    // 5072--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹-共享给本课教学团队
    public static void reportEvent5072() {
        // Grandchild of 5009 through 5070.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5072", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹-共享给本课教学团队", System.currentTimeMillis());
    }

    // 5011--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt
    public static void reportEvent5011() {
        // Parent of 5014, whose descendants include the deepest labels here, eight segments long.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5011", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt", System.currentTimeMillis());
    }

    // 5010--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开教案
    public static void reportEvent5010() {
        // Child of 5009 with no child events here.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5010", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开教案", System.currentTimeMillis());
    }

    // 5065--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加
    public static void reportEvent5065() {
        // Parent of 5066, 5067 and 5068.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5065", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加", System.currentTimeMillis());
    }

    // 5014--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动
    public static void reportEvent5014() {
        // Child of 5011. Beneath it, 5015 adds one segment. The events 5021, 5023, 5030, 5033,
        // 5034, 5035, 5036, 5037, 5039 and 5040 add two, going through one of two intermediate
        // segments that have no event of their own.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5014", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动", System.currentTimeMillis());
    }

    // 5066--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-从云盘选择
    public static void reportEvent5066() {
        // Child of 5065; its siblings are 5067 and 5068.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5066", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-从云盘选择", System.currentTimeMillis());
    }

    // 5023--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-拍摄
    public static void reportEvent5023() {
        // Eight-segment label whose seventh segment is shared with 5021 and 5030 and has no event
        // of its own.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5023", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-拍摄", System.currentTimeMillis());
    }

    // 5067--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-电脑上传
    public static void reportEvent5067() {
        // Sibling of 5066 and 5068 under 5065.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5067", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-电脑上传", System.currentTimeMillis());
    }

    // 5034--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-章节
    public static void reportEvent5034() {
        // Shares its seventh segment with 5033, 5035, 5036, 5037, 5039 and 5040.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5034", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-章节", System.currentTimeMillis());
    }

    // 5068--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-教学资源库
    public static void reportEvent5068() {
        // Last of the 5065 children.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5068", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-教学资源库", System.currentTimeMillis());
    }

    // 5021--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-主题讨论
    public static void reportEvent5021() {
        // Its final segment repeats 5140's, which lies on the 5132 path instead.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5021", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-主题讨论", System.currentTimeMillis());
    }

    // 5008--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课
    public static void reportEvent5008() {
        // Every event coded 5009 through 5131 in this class has a label starting with this one.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5008", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课", System.currentTimeMillis());
    }

    // 5037--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-云盘
    public static void reportEvent5037() {
        // Same seventh segment as 5034's group.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5037", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-云盘", System.currentTimeMillis());
    }

    // 5077--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节
    public static void reportEvent5077() {
        // Parent of 5078 through 5082.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5077", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节", System.currentTimeMillis());
    }

    // 5035--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-图片
    public static void reportEvent5035() {
        // Sibling of 5036 under the same seventh segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5035", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-图片", System.currentTimeMillis());
    }

    // 5078--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-新建单元
    public static void reportEvent5078() {
        // Child of 5077. Codes 5078 to 5082 are contiguous but appear out of order in the class.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5078", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-新建单元", System.currentTimeMillis());
    }

    // 5015--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动库
    public static void reportEvent5015() {
        // Seven segments long, one shorter than its descendants-of-5014 siblings that go through
        // an intermediate segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5015", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动库", System.currentTimeMillis());
    }

    // 5080--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-导出
    public static void reportEvent5080() {
        // Child of 5077.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5080", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-导出", System.currentTimeMillis());
    }

    // 5040--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-网页链接
    public static void reportEvent5040() {
        // Same parent path as the 5033 to 5039 events.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5040", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-网页链接", System.currentTimeMillis());
    }

    // 5079--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-导入
    public static void reportEvent5079() {
        // Child of 5077, sitting between 5078 and 5080 only by code.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5079", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-导入", System.currentTimeMillis());
    }

    // 5039--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-笔记
    public static void reportEvent5039() {
        // Sibling of 5040 under the same seventh segment.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5039", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-笔记", System.currentTimeMillis());
    }

    // 5082--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-设置
    public static void reportEvent5082() {
        // Child of 5077.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5082", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-设置", System.currentTimeMillis());
    }

    // 5030--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-通知
    public static void reportEvent5030() {
        // Its final segment repeats the endings of 5087 and 5133.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5030", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-通知", System.currentTimeMillis());
    }

    // 5081--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-排序
    public static void reportEvent5081() {
        // Child of 5077.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5081", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-排序", System.currentTimeMillis());
    }

    // 5033--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-资料
    public static void reportEvent5033() {
        // Shares its seventh segment with 5034 through 5040.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5033", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-资料", System.currentTimeMillis());
    }

    // 5121--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-点+
    public static void reportEvent5121() {
        // Child of 5116. The label's final segment carries a plus sign, kept verbatim as part of
        // the literal.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5121", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-点+", System.currentTimeMillis());
    }

    // 5036--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-视频
    public static void reportEvent5036() {
        // Eight-segment label under the same seventh segment as 5033.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5036", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-视频", System.currentTimeMillis());
    }

    // 5117--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-讨论
    public static void reportEvent5117() {
        // Its final segment repeats the endings of 5101 and 5138, each under a different parent.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5117", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-讨论", System.currentTimeMillis());
    }

    // 5006--课程-新建课程-用示范教学包建课
    public static void reportEvent5006() {
        // Child of 5003 and sibling of 5005.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5006", "课程-新建课程-用示范教学包建课", System.currentTimeMillis());
    }

    // 5120--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-投屏
    public static void reportEvent5120() {
        // Child of 5116.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5120", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-投屏", System.currentTimeMillis());
    }

    // 5142--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-章节
    public static void reportEvent5142() {
        // Parent of 5143. Like every event from 5132 to 5150, it branches from the course list
        // without a single parent event for that branch, unlike 5008 for the other branch.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5142", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-章节", System.currentTimeMillis());
    }

    // 5122--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生
    public static void reportEvent5122() {
        // Parent of 5123, 5124, 5126, 5127 and 5131; 5125 sits one level further down, under 5124.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5122", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生", System.currentTimeMillis());
    }

    // 5143--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-章节-进入具体章节
    public static void reportEvent5143() {
        // Only child of 5142 here.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5143", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-章节-进入具体章节", System.currentTimeMillis());
    }

    // 5131--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-群聊
    public static void reportEvent5131() {
        // Child of 5122 whose code lies apart from its siblings 5123 to 5127.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5131", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-群聊", System.currentTimeMillis());
    }

    // 5144--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多
    public static void reportEvent5144() {
        // Parent of 5145 through 5150.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5144", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多", System.currentTimeMillis());
    }

    // 5127--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-添加学生
    public static void reportEvent5127() {
        // Child of 5122.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5127", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-添加学生", System.currentTimeMillis());
    }

    // 5147--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-班级群聊
    public static void reportEvent5147() {
        // Child of 5144.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5147", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-班级群聊", System.currentTimeMillis());
    }

    // 5123--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级名称
    public static void reportEvent5123() {
        // Child of 5122.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5123", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级名称", System.currentTimeMillis());
    }

    // 5146--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-班级成员
    public static void reportEvent5146() {
        // Child of 5144.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5146", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-班级成员", System.currentTimeMillis());
    }

    // 5124--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级二维码
    public static void reportEvent5124() {
        // Parent of 5125.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5124", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级二维码", System.currentTimeMillis());
    }

    // 5148--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-错题集
    public static void reportEvent5148() {
        // Child of 5144.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5148", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-错题集", System.currentTimeMillis());
    }

    // 5125--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级二维码-转发
    public static void reportEvent5125() {
        // Seven segments long: the three of 5008, then one segment each for 5116, 5122, 5124 and
        // this event.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5125", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级二维码-转发", System.currentTimeMillis());
    }

    // 5145--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-资料
    public static void reportEvent5145() {
        // Child of 5144.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5145", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-资料", System.currentTimeMillis());
    }

    // 5126--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级设置
    public static void reportEvent5126() {
        // Child of 5122.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5126", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级设置", System.currentTimeMillis());
    }

    // 5150--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-课堂笔记
    public static void reportEvent5150() {
        // Child of 5144 and the highest code in the class.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5150", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-课堂笔记", System.currentTimeMillis());
    }

    // 5119--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-作业/考试
    public static void reportEvent5119() {
        // Its final segment matches 5139's on the other branch.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5119", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-作业/考试", System.currentTimeMillis());
    }

    // 5149--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-学习记录
    public static void reportEvent5149() {
        // Child of 5144.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5149", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-学习记录", System.currentTimeMillis());
    }

    // 5005--课程-新建课程-上传封面
    public static void reportEvent5005() {
        // Child of 5003.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5005", "课程-新建课程-上传封面", System.currentTimeMillis());
    }

    // 5002--课程-我学的课
    public static void reportEvent5002() {
        // Two-part label, like 5001.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5002", "课程-我学的课", System.currentTimeMillis());
    }

    // 5101--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-讨论
    public static void reportEvent5101() {
        // Direct child of 5008, with the same final segment as 5117 and 5138.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5101", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-讨论", System.currentTimeMillis());
    }

    // 5132--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务
    public static void reportEvent5132() {
        // Parent of 5133, 5138, 5139 and 5140.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5132", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务", System.currentTimeMillis());
    }

    // 5095--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-考试
    public static void reportEvent5095() {
        // Direct child of 5008.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5095", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-考试", System.currentTimeMillis());
    }

    // 5138--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-讨论
    public static void reportEvent5138() {
        // Child of 5132.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5138", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-讨论", System.currentTimeMillis());
    }

    // 5108--课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理
    public static void reportEvent5108() {
        // Parent of 5109 to 5113.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5108", "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理", System.currentTimeMillis());
    }

    // 5133--课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-通知
    public static void reportEvent5133() {
        // Last method in the class, though not the highest code; that is 5150.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "5133", "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-通知", System.currentTimeMillis());
    }

}
