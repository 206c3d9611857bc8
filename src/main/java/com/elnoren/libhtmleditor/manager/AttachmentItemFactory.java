/*
 * Builds the list of toolbar entries offered for adding an attachment, each entry pairing a label
 * string resource with an icon drawable. Callers get the shared factory from getInstance and pass
 * createAttachItems an array of the integer type codes declared here. Each recognised code becomes
 * one ChatToolbarItem, in the order given. Besides the codes themselves, two inputs can hide
 * entries: the showVoice flag and whether the note callback held by CallBackHub reports itself
 * enabled. A null or empty code array yields a fixed default set instead.
 */
package com.elnoren.libhtmleditor.manager;

import app.callback2.CallBackHub;

import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.chat.ChatToolbarItem;

import java.util.ArrayList;
import java.util.List;

public class AttachmentItemFactory {

    /**
     * Holds the shared factory once getInstance has created it; it is public and not final, so
     * other code can also replace or reset it.
     */
    public static AttachmentItemFactory instance;

    /**
     * Creates the factory lazily on the first call and returns the same object afterwards. The
     * factory has no instance fields, so createAttachItems depends only on its arguments, these
     * static codes and the note callback.
     */
    public static AttachmentItemFactory getInstance() {
        if (instance == null) {
            instance = new AttachmentItemFactory();
        }
        return instance;
    }

    /**
     * 照相
     */
    public static int TAKE_PIC = 1;
    /**
     * 笔记
     */
    public static int NOTE = 3; // 笔记
    /**
     * 我
     */
    public static int MY = 4; // 我
    /**
     * 讨论任务
     */
    public static int DISCUSS_MISSION = 5; // 讨论任务
    /**
     * 投票
     */
    public static int VOTE = 6; // 投票
    /**
     * Gets its own label but reuses the QA icon, so the two entries look alike in the toolbar.
     */
    public static int VOTE_QUESTION = 7; // 投票问题
    /**
     * 问答
     */
    public static int QA = 8; // 问答
    /**
     * 直播
     */
    public static int LIVE = 9;
    /**
     * SIGN_IN and PREEMPTIVE_ANSWER produce entries only when they appear in the requested codes;
     * neither is part of the default set.
     */
    public static int SIGN_IN = 10; // 签到
    public static int PREEMPTIVE_ANSWER = 11; // 抢答器
    /**
     * 选人
     */
    public static int SEL_PERSON = 12; // 选人
    /**
     * Codes named only by number, such as 13 and 14, still have branches in createAttachItems, but
     * those branches are empty. Requesting one adds nothing and does not stop later codes from
     * being processed.
     */
    public static int ATTACH_TYPE_13 = 13;
    public static int ATTACH_TYPE_14 = 14;
    /**
     * 评分
     */
    public static int GRADE = 15; // 评分
    /**
     * 分组
     */
    public static int GROUPLIST = 16; // 分组
    public static int ATTACH_TYPE_17 = 17;
    /**
     * 云盘
     */
    public static int YUN_PAN = 18; // 云盘
    public static int ATTACH_TYPE_19 = 19;
    public static int ATTACH_TYPE_20 = 20;
    public static int ATTACH_TYPE_21 = 21;
    /**
     * 语音
     */
    public static int VOICE = 22; // 语音
    public static int ATTACH_TYPE_23 = 23;
    /**
     * 测试任务
     */
    public static int TEST_MISSION = 24; // 测试任务
    /**
     * 考试
     */
    public static int EXAMINATION = 25; // 考试
    /**
     * 视频
     */
    public static int VIDEO = 26; //视频
    public static int ATTACH_TYPE_27 = 27;
    public static int ATTACH_TYPE_28 = 28;
    public static int SELECT_CHAPTER = 29; // 选择章节
    public static int ATTACH_TYPE_30 = 30;
    /**
     * 资料
     */
    public static int DATUM = 31; // 资料
    public static int ATTACH_TYPE_32 = 32;
    /**
     * 文件
     */
    public static int FILE = 33; // 文件
    /**
     * 活动
     */
    public static int MISSIONS = 34;
    /**
     * 公告
     */
    public static int NOTICE = 35;  // 公告
    public static int ATTACH_TYPE_36 = 36;
    /**
     * 链接
     */
    public static int LINKER = 37; // 链接
    public static int ATTACH_TYPE_38 = 38;
    /**
     * 位置
     */
    public static int LOCATION = 39; // 位置
    public static int ATTACH_TYPE_40 = 40;
    public static int ATTACH_TYPE_41 = 41;
    /**
     * 微课
     */
    public static int MICROCOURSE = 42; // 微课
    public static int ATTACH_TYPE_43 = 43;

    /**
     * The labels for TASK_TIMER and STUDENT_FEED_BACK, like YUN_PAN's, come from com.gartetor.R
     * rather than this module's R.
     */
    public static int TASK_TIMER = 44;
    public static int STUDENT_FEED_BACK = 45; // 学生反馈
    public static int VOICE_INPUT = 46;//语音输入

    public static int HOMEWORK = 47;

    /**
     * AttachType_48:教学资源库
     */
    public static int TEACH_RES_LIB = 48;

    /**
     * AttachType_49:白板
     */
    public static int WHITE_BOARD = 49;

    public static int PUNCHCARD = 50;       //打卡
    /**
     * Codes 51 and 53 are not tested anywhere in createAttachItems, so they fall through the whole
     * chain and add no entry, the same result as the empty placeholder branches.
     */
    public static int ATTACH_TYPE_51 = 51;
    /**
     * Code 0 and ALBUM (52) share the same icon but use different labels; the default set uses the
     * ALBUM label, not this one.
     */
    public static int PICTURE = 0; //图片
    public static int ALBUM = 52; //图册

    public static int ATTACH_TYPE_53 = 53;

    /**
     * Declared last but tested third in createAttachItems; its branch is empty.
     */
    public static int ATTACH_TYPE_2 = 2;
    /**
     * 根据需求返回附件item列表
     * @param showVoice 是否显示语音
     */
    public List<ChatToolbarItem> createAttachItems(int[] attachTypes, boolean showVoice) {
        // Entries are appended in the order the codes are read, so the toolbar order is the
        // caller's array order, and a code listed twice produces two identical entries. Example:
        // {26, 2, 0, 26} with showVoice false gives video, picture, video, because code 2 matches
        // an empty branch.
        List<ChatToolbarItem> items = new ArrayList<>();
        // Null and zero-length arrays are treated alike: both fall to the default set below rather
        // than returning an empty list.
        if (attachTypes != null && attachTypes.length > 0) {
            for (int i = 0; i < attachTypes.length; i ++) {
                int type = attachTypes[i];
                // Each test compares against a public static field that is not final, so the match
                // uses whatever value the field holds at call time. With the declared values all
                // distinct, at most one branch runs per code.
                if (type == PICTURE) {
                    items.add(new ChatToolbarItem(R.string.attach_picture, com.gartetor.R.drawable.image_icon));
                } else if (type == TAKE_PIC) {
                    items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
                } else if (type == ATTACH_TYPE_2) {
                } else if (type == NOTE) {
                    // The note entry depends on the note callback's state at the time of this
                    // call, so the same input can give a different list once that callback's
                    // enabled state changes.
                    if (CallBackHub.getNoteCallBack().isEnabled()) {
                        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
                    }
                } else if (type == MY) {
                    items.add(new ChatToolbarItem(R.string.attach_my, com.gartetor.R.drawable.item_chat_my));
                } else if (type == DISCUSS_MISSION) {
                    items.add(new ChatToolbarItem(R.string.attach_discuss_mission, com.gartetor.R.drawable.item_chat_topic));
                } else if (type == VOTE) {
                    items.add(new ChatToolbarItem(R.string.attach_vote, com.gartetor.R.drawable.item_chat_vote));
                } else if (type == VOTE_QUESTION) {
                    items.add(new ChatToolbarItem(R.string.attach_vote_question, com.gartetor.R.drawable.item_chat_qa));
                } else if (type == QA) {
                    items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
                } else if (type == LIVE) {
                    items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
                } else if (type == SIGN_IN) {
                    items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
                } else if (type == PREEMPTIVE_ANSWER) {
                    items.add(new ChatToolbarItem(R.string.attach_preemptive_answer, com.gartetor.R.drawable.item_chat_preemptive_answer));
                } else if (type == SEL_PERSON) {
                    items.add(new ChatToolbarItem(R.string.attach_sel_person, com.gartetor.R.drawable.item_chat_sel_person));
                } else if (type == ATTACH_TYPE_13) {
                } else if (type == ATTACH_TYPE_14) {
                } else if (type == GRADE) {
                    items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));
                } else if (type == GROUPLIST) {
                    items.add(new ChatToolbarItem(R.string.attach_grouplist, com.gartetor.R.drawable.item_mission_group));
                } else if (type == ATTACH_TYPE_17) {
                } else if (type == YUN_PAN) {
                    items.add(new ChatToolbarItem(com.gartetor.R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
                } else if (type == ATTACH_TYPE_19) {
                } else if (type == ATTACH_TYPE_20) {
                } else if (type == ATTACH_TYPE_21) {
                } else if (type == VOICE) {
                    // if showVoice is true, should show voice
                    if (showVoice) {
                        // With showVoice false the voice code is dropped silently; VOICE_INPUT
                        // (46) is a separate code and this flag does not affect it.
                        items.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
                    }
                } else if (type == ATTACH_TYPE_23) {
                } else if (type == TEST_MISSION) {
                    items.add(new ChatToolbarItem(R.string.attach_test_mission, com.gartetor.R.drawable.item_chat_test_mission));
                } else if (type == EXAMINATION) {
                    // EXAMINATION reuses TEST_MISSION's icon with its own label.
                    items.add(new ChatToolbarItem(R.string.attach_examination, com.gartetor.R.drawable.item_chat_test_mission));
                } else if (type == VIDEO) {
                    items.add(new ChatToolbarItem(R.string.attach_video, com.gartetor.R.drawable.item_chat_video));
                } else if (type == ATTACH_TYPE_27) {
                } else if (type == ATTACH_TYPE_28) {
                } else if (type == SELECT_CHAPTER) {
                    items.add(new ChatToolbarItem(R.string.attach_select_chapter, com.gartetor.R.drawable.item_chat_knowledge));
                } else if (type == ATTACH_TYPE_30) {
                } else if (type == DATUM) {
                    items.add(new ChatToolbarItem(R.string.attach_datum, com.gartetor.R.drawable.item_chat_datum));
                } else if (type == ATTACH_TYPE_32) {
                } else if (type == FILE) {
                    items.add(new ChatToolbarItem(R.string.attach_file, com.gartetor.R.drawable.item_att_file));
                } else if (type == MISSIONS) {
                    items.add(new ChatToolbarItem(R.string.attach_missions, com.gartetor.R.drawable.item_mission_activies));
                } else if (type == NOTICE) {
                    items.add(new ChatToolbarItem(R.string.attach_notice, com.gartetor.R.drawable.item_notice));
                } else if (type == ATTACH_TYPE_36) {
                } else if (type == LINKER) {
                    items.add(new ChatToolbarItem(R.string.attach_linker, com.gartetor.R.drawable.item_chat_linkers));
                } else if (type == ATTACH_TYPE_38) {
                } else if (type == PUNCHCARD) {
                    items.add(new ChatToolbarItem(R.string.attach_punchcard, com.gartetor.R.drawable.item_topic_punchcard));
                } else if (type == LOCATION) {
                    items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
                } else if (type == ATTACH_TYPE_40) {
                } else if (type == ATTACH_TYPE_41) {
                } else if (type == MICROCOURSE) {
                    items.add(new ChatToolbarItem(R.string.attach_microcourse, com.gartetor.R.drawable.item_chat_weike));
                } else if (type == ATTACH_TYPE_43) {
                } else if (TASK_TIMER == type) {
                    items.add(new ChatToolbarItem(com.gartetor.R.string.att_class_task_timer, com.gartetor.R.drawable.ic_att_task_timer));
                } else if (STUDENT_FEED_BACK == type) {
                    items.add(new ChatToolbarItem(com.gartetor.R.string.attach_student_feed_back, com.gartetor.R.drawable.item_student_feed_back));
                } else if (VOICE_INPUT == type) {
                    items.add(new ChatToolbarItem(R.string.attach_voice_input, com.gartetor.R.drawable.icon_voice_input));
                } else if (HOMEWORK == type) {
                    items.add(new ChatToolbarItem(R.string.attach_homework, com.gartetor.R.drawable.item_att_homework));
                } else if (TEACH_RES_LIB == type) {
                    items.add(new ChatToolbarItem(R.string.course_teach_res_lib, com.gartetor.R.drawable.item_att_teach_res_lib));
                } else if (WHITE_BOARD == type) {
                    items.add(new ChatToolbarItem(R.string.attach_white_board, com.gartetor.R.drawable.item_att_whiteboard));
                } else if (ALBUM == type) {
                    items.add(new ChatToolbarItem(R.string.attach_aubum, com.gartetor.R.drawable.image_icon));
                }
            }
        } else {
            // show all type
            items.add(new ChatToolbarItem(R.string.attach_aubum, com.gartetor.R.drawable.image_icon));
            // In the default set the ALBUM-labelled entry just added comes first, then take
            // picture. Voice follows only when showVoice is true, and note follows "my" only when
            // the note callback is enabled. That gives twelve fixed entries and fourteen at most.
            items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
            if (showVoice) {
                items.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
            }
            items.add(new ChatToolbarItem(R.string.attach_video, com.gartetor.R.drawable.item_chat_video));
            items.add(new ChatToolbarItem(com.gartetor.R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
            items.add(new ChatToolbarItem(R.string.attach_file, com.gartetor.R.drawable.item_att_file));
            items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
            items.add(new ChatToolbarItem(R.string.attach_my, com.gartetor.R.drawable.item_chat_my));
            // Same gate as the NOTE branch above, so note appears in the default set only when the
            // callback reports it enabled.
            if (CallBackHub.getNoteCallBack().isEnabled()) {
                items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
            }
            items.add(new ChatToolbarItem(R.string.attach_grouplist, com.gartetor.R.drawable.item_mission_group));
            items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
            items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
            items.add(new ChatToolbarItem(R.string.attach_linker, com.gartetor.R.drawable.item_chat_linkers));
            items.add(new ChatToolbarItem(R.string.attach_grade, com.gartetor.R.drawable.item_chat_grade));
        }
        // A new list is returned on each call, and it may be empty, for example when every
        // requested code is a placeholder or is gated off.
        return items;
    }
}
