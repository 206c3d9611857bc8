/*
 * Relays an extra-info string from a web page to the rest of the app for CLIENT_WEB_EXTRAINFO.
 * execute does not parse or inspect the argument: it posts the raw string on the default EventBus.
 * Then, when both this activity and the activity it reports as previous are MessageHost instances,
 * it sends the same string to that previous activity as message MESSAGE_EXTRA_INFO. Nothing in
 * this class reads the key constants.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.library.app.MessageHost;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.greenrobot.eventbus.EventBus;

/**
 * H5通知app扩展信息
 * CXWEB_DATA_COURSE_VIDEO_WORK    课程-视频-提交作答
 * CXWEB_DATA_COURSE_VIDEO_ANNOTATION  课程-视频-添加注解
 * CXWEB_DATA_ADDRESS  地址库
 * CXWEB_DATA_MEET     会议室
 * CXWEB_DATA_CREAT_COURSE  选择院校创建云课堂成功
 * CXWEB_COURSE_SEMESTER_MANAGE    班级学期管理
 * CX_CLIENT_CLAZZ      通知班级变化
 * CXWEB_DATA_AGORARTMSEND_MESSAGE    通知APP发送消息
 * CXWEB_DATA_AGORARTMGROUP_TALK      通知APP点击“开始群聊”按钮
 * CXWEB_DATA_SET_VIRTURE_BG          通知app显示课程虚拟背景的设置界面
 * CXWEB_DATA_CLASSSPACE 通知APP显示课程空间
 * CX_BINDUNIT    学校设置默认班级
 */

@Protocol(name = "CLIENT_WEB_EXTRAINFO")
public class WebExtraInfoProtocol extends BaseJsExecutor {

    /**
     * Key strings for kinds of extra info. execute never compares against them and always forwards
     * args whole.
     */
    public static final String COURSE_VIDEO_WORK = "CXWEB_DATA_COURSE_VIDEO_WORK";
    public static final String COURSE_VIDEO_ANNOTATION = "CXWEB_DATA_COURSE_VIDEO_ANNOTATION";
    public static final String ADDRESS = "CXWEB_DATA_ADDRESS";
    public static final String MEET = "CXWEB_DATA_MEET";
    public static final String CREATE_COURSE = "CXWEB_DATA_CREAT_COURSE";
    public static final String COURSE_SEMESTER_MANAGE = "CXWEB_COURSE_SEMESTER_MANAGE";
    public static final String CLIENT_CLAZZ = "CX_CLIENT_CLAZZ";
    public static final String AGORA_RTM_SEND_MESSAGE = "CXWEB_DATA_AGORARTMSEND_MESSAGE";
    public static final String AGORA_RTM_GROUP_TALK = "CXWEB_DATA_AGORARTMGROUP_TALK";
    public static final String LIVE_INFO_START = "CXWEB_DATA_LIVEINFO_START";
    public static final String LIVE_INFO_END = "CXWEB_DATA_LIVEINFO_END";
    public static final String SET_VIRTUAL_BG = "CXWEB_DATA_SET_VIRTURE_BG";
    public static final String CLASS_SPACE = "CXWEB_DATA_CLASSSPACE";


    /**
     * The message code passed to the previous activity's sendMessage; the payload sits in the
     * Bundle under the key "value".
     */
    public static final int MESSAGE_EXTRA_INFO = 14720;

    /**
     * This second group of keys does not appear in the class comment's list, and like the first
     * group it is not read here.
     */
    public static final String SELECT_CLOUD_RES = "CX_SELECT_CLOUDRES"; // 我的云盘
    public static final String SELECT_RES_LIB = "CX_SELECT_RESLIB";     // 资源库
    public static final String CLASS_PERSON = "CXWEB_DATA_CLASS_PERSON";
    public static final String BIND_UNIT = "CX_BINDUNIT";
    public static final String RESLIB_PPT = "CXWEB_DATA_TYPE_RESLIB_PPT";
    public static final String RESLIB_RESOURCE = "CXWEB_DATA_TYPE_RESLIB_RESOURCE";
    public static final String RESLIB_CHAPTER = "CXWEB_DATA_TYPE_RESLIB_CHAPTER";
    public static final String ATTACHMENT = "CXWEB_DATA_TYPE_ATTACHMENT";
    public static final String CLASS_CHANGE = "CXWEB_DATA_CLASS_CHANGE";
    public static final String SEARCH_RESOURCE = "CXWEB_DATA_SEARCH_RESOURCE";
    public static final String CHAPTER_CONTENT = "CXWEB_DATA_CHAPTER_CONTENT";
    public static final String TEACHING_PLAN = "CXWEB_DATA_TEACHINGPLAN";
    public static final String RELOAD = "CXWEB_DATA_RELOAD";
    public static final String POPUP_AGREEMENT = "CXWEB_DATA_POPUP_AGREEMENT";
    public static final String CONTINUE_STUDY_VIDEO = "CXWEB_DATA_CONTINUE_STUDY_VIDEO";


    public WebExtraInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        if (StringUtils3.isEmpty(args)) {
            return;
        }
        // Posting happens first and does not depend on the activity type. EventBus subscribers
        // that take a String therefore receive every non-empty argument, even when no previous
        // activity gets the message.
        EventBus.getDefault().post(args);
        Bundle bundle = new Bundle();
        bundle.putString("value", args);
        // If the current activity is not a MessageHost, or the activity before it is not one, the
        // Bundle is built but never sent.
        if (activity instanceof MessageHost) {
            Activity lastActivity = ((MessageHost) activity).previousActivity();
            if (lastActivity instanceof MessageHost) {
                ((MessageHost) lastActivity).sendMessage(MESSAGE_EXTRA_INFO, bundle);
            }
        }
    }
}
