/*
 * Records user-action events for the group screens through UserEventRecorder. Each static method
 * turns an int action code into a fixed pair of event id and event name through an if-else chain.
 * It then reports that pair with the application object from AppLifecycleManager and the current
 * time in milliseconds. The class keeps no state, so the methods can be called in any order. The
 * ids form one numeric series across the methods, from 7000 for the group list up to 7062, with
 * trackCreateFolder taking 7002 between two codes of trackGroupAction.
 */
package app.cloudlog;

import app.monitor.UserEventRecorder;
import com.elnoren.library.app.AppLifecycleManager;

/**
 * 埋点
 */

public class GroupTrackEvents {
    public static final int GROUP_EVENT_BASE = 300;//小组基数

    /**
     * 批量编辑
     */
    public static void trackBatchEdit(int type) {
        // Both strings start empty; a type other than 0, 1 or 2 matches no branch, and the record
        // call below still runs with the empty id and name.
        String eventId = "";
        String eventName = "";

        // Type 0 reports 7013, type 1 reports 7014 and type 2 reports 7015; each id is written out
        // in its branch rather than computed, so adding a code means adding a branch.
        if (type == 0) {
            eventId = "7013";
            eventName = "小组-批量编辑";
        } else if (type == 1) {
            eventId = "7014";
            eventName = "小组-批量编辑-选中小组";
        } else if (type == 2) {
            eventId = "7015";
            eventName = "小组-批量编辑-选中小组-移动";
        }
        // The time is read at the moment of the call, so each report carries the time the action
        // was tracked.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 建文件夹
     */
    public static void trackCreateFolder() {
        // Takes no action code; id 7002 fills the gap between codes 0 and 1 of trackGroupAction.
        String eventId = "7002";
        String eventName = "小组-建文件夹";
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 小组列表打开
     */
    public static void trackGroupList() {
        // Id 7000 is the lowest id of the group series.
        String eventId = "7000";
        String eventName = "小组列表";
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 小组操作
     */
    public static void trackGroupAction(int actType) {
        String eventId = "";
        String eventName = "";
        // Code 0 maps to 7001 and each code n from 1 to 10 maps to 7002 + n, for example 6 gives
        // 7008, because the 7002 slot belongs to trackCreateFolder; codes outside 0 to 10 report
        // empty strings.
        if (actType == 0) {
            eventId = "7001";
            eventName = "小组列表-选中小组-";
        } else if (actType == 1) {
            eventId = "7003";
            eventName = "小组-选中文件夹";
        } else if (actType == 2) {
            eventId = "7004";
            eventName = "小组-选中文件夹-置顶";
        } else if (actType == 3) {
            eventId = "7005";
            eventName = "小组-选中文件夹-取消置顶";
        } else if (actType == 4) {
            eventId = "7006";
            eventName = "小组-选中文件夹-移动";
        } else if (actType == 5) {
            eventId = "7007";
            eventName = "小组-选中文件夹-重命名";
        } else if (actType == 6) {
            eventId = "7008";
            eventName = "小组-选中文件夹-删除";
        } else if (actType == 7) {
            eventId = "7009";
            eventName = "小组-选中小组-置顶";
        } else if (actType == 8) {
            eventId = "7010";
            eventName = "小组-选中小组-取消置顶";
        } else if (actType == 9) {
            eventId = "7011";
            eventName = "小组-选中小组-移动";
        } else if (actType == 10) {
            eventId = "7012";
            eventName = "小组-选中小组-退出";
        }

        // The record call sits outside the chain, so it runs once per call whether or not a code
        // matched.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 新建小组
     */
    public static void trackCreateGroup(int actType) {
        String eventId = "";
        String eventName = "";
        // Codes 0 to 6 map to 7016 + code, for example 4 gives 7020; the series continues right
        // after batch edit's last id 7015.
        if (actType == 0) {
            eventId = "7016";
            eventName = "小组-新建小组";
        } else if (actType == 1) {
            eventId = "7017";
            eventName = "小组-新建小组-小组邀请码";
        } else if (actType == 2) {
            eventId = "7018";
            eventName = "小组-新建小组-添加成员";
        } else if (actType == 3) {
            eventId = "7019";
            eventName = "小组-新建小组-添加成员-组织架构";
        } else if (actType == 4) {
            eventId = "7020";
            eventName = "小组-新建小组-添加成员-组织架构-邀请语发送";
        } else if (actType == 5) {
            eventId = "7021";
            eventName = "小组-新建小组-添加成员-团队";
        } else if (actType == 6) {
            eventId = "7022";
            eventName = "小组-新建小组-添加成员-团队--邀请语发送";
        }
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 打开小组
     */
    public static void trackOpenGroup(int actType) {
        String eventId = "";
        String eventName = "";
        // Codes 0 to 6 map to 7023 + code, so 3 gives 7026, following trackCreateGroup's last id
        // 7022.
        if (actType == 0) {
            eventId = "7023";
            eventName = "小组-打开小组";
        } else if (actType == 1) {
            eventId = "7024";
            eventName = "小组-打开小组-小组详情";
        } else if (actType == 2) {
            eventId = "7025";
            eventName = "小组-打开小组-小组详情-退出";
        } else if (actType == 3) {
            eventId = "7026";
            eventName = "小组-打开小组-话题";
        } else if (actType == 4) {
            eventId = "7027";
            eventName = "小组-打开小组-话题-写话题";
        } else if (actType == 5) {
            eventId = "7028";
            eventName = "小组-打开小组-话题-评论";
        } else if (actType == 6) {
            eventId = "7029";
            eventName = "小组-打开小组-话题-赞";
        }
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 话题转发
     */
    public static void trackTopicForward(int actType) {
        String eventId = "";
        String eventName = "";

        // Sixteen codes, 0 to 15, map to 7030 + code, for example 12 gives 7042; codes 9 to 15
        // have names that extend the name of code 8, so they are sub-options reached from it.
        if (actType == 0) {
            eventId = "7030";
            eventName = "小组-打开小组-话题-转发";
        } else if (actType == 1) {
            eventId = "7031";
            eventName = "小组-打开小组-话题-转发-笔记";
        } else if (actType == 2) {
            eventId = "7032";
            eventName = "小组-打开小组-话题-转发-小组";
        } else if (actType == 3) {
            eventId = "7033";
            eventName = "小组-打开小组-话题-转发-消息";
        } else if (actType == 4) {
            eventId = "7034";
            eventName = "小组-打开小组-话题-转发-云盘";
        } else if (actType == 5) {
            eventId = "7035";
            eventName = "小组-打开小组-话题-转发-QQ";
        } else if (actType == 6) {
            eventId = "7036";
            eventName = "小组-打开小组-话题-转发-微信";
        } else if (actType == 7) {
            eventId = "7037";
            eventName = "小组-打开小组-话题-转发-通知";
        } else if (actType == 8) {
            eventId = "7038";
            eventName = "小组-打开小组-话题-转发-更多";
        } else if (actType == 9) {
            eventId = "7039";
            eventName = "小组-打开小组-话题-转发-更多-站内信函";
        } else if (actType == 10) {
            eventId = "7040";
            eventName = "小组-打开小组-话题-转发-更多-朋友圈";
        } else if (actType == 11) {
            eventId = "7041";
            eventName = "小组-打开小组-话题-转发-更多-通讯录";
        } else if (actType == 12) {
            eventId = "7042";
            eventName = "小组-打开小组-话题-转发-更多-邮箱";
        } else if (actType == 13) {
            eventId = "7043";
            eventName = "小组-打开小组-话题-转发-更多-课程";
        } else if (actType == 14) {
            eventId = "7044";
            eventName = "小组-打开小组-话题-转发-更多-二维码";
        } else if (actType == 15) {
            eventId = "7045";
            eventName = "小组-打开小组-话题-转发-更多-复制链接";
        }

        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());

    }

    /**
     * 话题资料
     */
    public static void trackTopicMaterial(int actType) {
        String eventId = "";
        String eventName = "";
        // Only codes 0 and 1 match, reporting 7046 and 7047; any other code reports empty strings.
        if (actType == 0) {
            eventId = "7046";
            eventName = "小组-打开小组-话题-资料";
        } else if (actType == 1) {
            eventId = "7047";
            eventName = "小组-打开小组-话题-资料-收藏";
        }
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 小组管理
     */
    public static void trackGroupManage(int actType) {
        String eventId = "";
        String eventName = "";
        // Codes 0 to 3 map to 7048 + code, for example 2 gives 7050.
        if (actType == 0) {
            eventId = "7048";
            eventName = "小组-打开小组-小组管理";
        } else if (actType == 1) {
            eventId = "7049";
            eventName = "小组-打开小组-小组管理-小组统计";
        } else if (actType == 2) {
            eventId = "7050";
            eventName = "小组-打开小组-小组管理-小组设置";
        } else if (actType == 3) {
            eventId = "7051";
            eventName = "小组-打开小组-小组管理-添加成员";
        }
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 话题管理
     */
    public static void trackTopicManage(int actType) {
        String eventId = "";
        String eventName = "";
        // Codes 0 to 4 map to 7052 + code, for example 3 gives 7055.
        if (actType == 0) {
            eventId = "7052";
            eventName = "小组-打开小组-话题管理";
        } else if (actType == 1) {
            eventId = "7053";
            eventName = "小组-打开小组-话题管理-建文件夹";
        } else if (actType == 2) {
            eventId = "7054";
            eventName = "小组-打开小组-话题管理-选中话题";
        } else if (actType == 3) {
            eventId = "7055";
            eventName = "小组-打开小组-话题管理-选中话题-删除";
        } else if (actType == 4) {
            eventId = "7056";
            eventName = "小组-打开小组-话题管理-选中话题-移动";
        }
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    /**
     * 话题排序
     */
    public static void trackTopicSort(int actType) {
        String eventId = "";
        String eventName = "";
        // Codes 0 to 5 map to 7057 + code, so code 5 gives 7062, the highest id in this class.
        if (actType == 0) {
            eventId = "7057";
            eventName = "小组-打开小组-话题排序";
        } else if (actType == 1) {
            eventId = "7058";
            eventName = "小组-打开小组-话题排序-默认排序";
        } else if (actType == 2) {
            eventId = "7059";
            eventName = "小组-打开小组-话题排序-按发帖时间";
        } else if (actType == 3) {
            eventId = "7060";
            eventName = "小组-打开小组-话题排序-按点赞数";
        } else if (actType == 4) {
            eventId = "7061";
            eventName = "小组-打开小组-话题排序-按回复数";
        } else if (actType == 5) {
            eventId = "7062";
            eventName = "小组-打开小组-话题排序-取消";
        }

        // As in the other methods, an unmatched code still produces a record call with both
        // strings empty.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }


}
