/*
 * Defines SDK results as shared RKConfErrorCode constants, each pairing an int code with a Chinese
 * message. Codes fall into ranges: 0 to 7 for general outcomes, 1001 to 1004 for client key,
 * session and SDK init, 1101 to 1104 for rooms and 1201 to 1203 for users. 2101 to 2302 cover
 * publishing audio, camera and screen share, and 3101 to 3303 cover subscribing to those streams.
 * Callers compare results with isSame, which looks only at the code, and use modifyDescription to
 * get a custom message without touching a constant.
 */
package com.zalveto.conferenceengine.constants;

/**
 * 错误码
 * 定义错误码相关定义以及错误信息等定义
 */
public class RKConfErrorCode {

	/**
	 * SUCCESS is the only code 0. No two constants here share a code, so isSame against a constant
	 * identifies exactly one case.
	 */
	public static final RKConfErrorCode SUCCESS = new RKConfErrorCode(0, "操作成功。");
	
	/**
	 * 操作失败
	 */
	public static final RKConfErrorCode FAILURE_NO_REASON = new RKConfErrorCode(1, "操作失败。"); 
	
	/**
	 * 网络不可用
	 */
	public static final RKConfErrorCode NO_NETWORK = new RKConfErrorCode(2, "当前无网络。"); 
	
	/**
	 * 参数错误
	 */
	public static final RKConfErrorCode PARAMS_ERROR = new RKConfErrorCode(3, "参数错误。"); 

	/**
	 * 接口功能暂不支持
	 */
	public static final RKConfErrorCode NOT_IMPLEMENTED = new RKConfErrorCode(4, "接口功能暂未实现，暂不支持。"); 

	/**
	 * 解析结果异常
	 */
	public static final RKConfErrorCode PARSE_RESULT_FAILED = new RKConfErrorCode(5, "解析请求的响应结果失败。");

	/**
	 * 请求正在执行中
	 */
	public static final RKConfErrorCode REQUEST_IN_PROGRESS = new RKConfErrorCode(6, "请求正在进行中。");

	/**
	 * 禁止对自己的操作
	 */
	public static final RKConfErrorCode FORBID_OPERATION_YOURSELF = new RKConfErrorCode(7, "禁止自己操作自己。");
	
	//分组0x3E9
	/**
	 * ClientKey校验失败
	 */
	public static final RKConfErrorCode CLIENTKEY_AUTH_FAILED = new RKConfErrorCode(1001, "Client Key认证失败。");
	
	/**
	 * Session无效
	 */
	public static final RKConfErrorCode SESSION_UNVALID = new RKConfErrorCode(1002, "无效session。");
	
	/**
	 * SDK已经初始化了
	 */
	public static final RKConfErrorCode SDK_HAS_INIT = new RKConfErrorCode(1003, "SDK已经初始化。");
	
	/**
	 * SDK还未初始化
	 */
	public static final RKConfErrorCode SDK_NOT_INIT = new RKConfErrorCode(1004, "SDK还未初始化。");
	
	//分组0x44D
	/**
	 * 会议ID不存在
	 */
	public static final RKConfErrorCode ROOM_NOT_EXIST = new RKConfErrorCode(1101, "会议室不存在。");
	
	/**
	 * 加入会议室失败
	 */
	public static final RKConfErrorCode JOIN_ROOM_FAILED = new RKConfErrorCode(1102, "加入会议室失败。");
	
	/**
	 * 会议未开始
	 */
	public static final RKConfErrorCode MEETING_UNSTARTED = new RKConfErrorCode(1103, "会议未开始。");
	
	/**
	 * 已经存在正在进行中的会议
	 */
	public static final RKConfErrorCode MEETING_ONGOING_HASEXIST = new RKConfErrorCode(1104, "已经存在正在进行中的会议。");
	
	//分组0x4B1
	/**
	 * UID不存在
	 */
	public static final RKConfErrorCode USER_NOT_EXIST = new RKConfErrorCode(1201, "用户不存在。");
	
	/**
	 * 非会议成员
	 */
	public static final RKConfErrorCode UN_MEETING_USER = new RKConfErrorCode(1202, "非会议成员。");
	
	/**
	 * 被移除会议室成员，无权加入会议室
	 */
	public static final RKConfErrorCode KICKEDUSER_CANNOT_JOIN = new RKConfErrorCode(1203, "被踢成员无法加入会议室。");
	
	//分组0x835
	/**
	 * 音频取消静音操作失败
	 */
	public static final RKConfErrorCode AUDIO_UNMUTE_FAILED = new RKConfErrorCode(2101, "解除静音失败。");
	
	
	/**
	 * 音频静音操作失败
	 */
	public static final RKConfErrorCode AUDIO_MUTE_FAILED = new RKConfErrorCode(2102, "静音失败。");
	
	/**
	 * 被操作者未发布音频时禁止该操作
	 */
	public static final RKConfErrorCode AUDIO_UNPUBLISH_FORBID_OPERATION = new RKConfErrorCode(2103, "被操作者未发布音频时禁止该操作。");
	
	/**
	 * 当前处于取消订阅全部音频模式，发布音频失败
	 */
	public static final RKConfErrorCode AUDIO_UNPUBLISH_FAILED_HAS_ONGOING_CALL = new RKConfErrorCode(2104, "当前处于取消订阅全部音频模式，发布音频失败。");
	
	//分组0x899
	/**
	 * 开启视频操作失败
	 */
	public static final RKConfErrorCode CAMERA_OPEN_FAILED = new RKConfErrorCode(2201, "开启视频失败。");
	
	/**
	 * 关闭视频操作失败
	 */
	public static final RKConfErrorCode CAMERA_CLOSE_FAILED = new RKConfErrorCode(2202, "关闭视频失败。");
	
	/**
	 * 切换摄像头操作失败
	 */
	public static final RKConfErrorCode CAMERA_CHANGE_FAILED = new RKConfErrorCode(2203, "切换摄像头失败。");
	
	/**
	 * 被操作者未发布视频时禁止该操作
	 */
	public static final RKConfErrorCode CAMERA_UNPUBLISH_FORBID_OPERATION = new RKConfErrorCode(2204, "被操作者未发布视频时禁止该操作。");
	
	
	
	//分组0x8FD
	/**
	 * 发布共享屏幕失败
	 */
	public static final RKConfErrorCode SHARE_START_FAILED = new RKConfErrorCode(2301, "开启屏幕共享失败。");
	
	/**
	 * 关闭共享屏幕失败
	 */
	public static final RKConfErrorCode SHARE_CLOSE_FAILED = new RKConfErrorCode(2302, "关闭屏幕共享失败。");
	
	
	//分组0xC1D
	/**
	 * 语音订阅失败
	 */
	public static final RKConfErrorCode AUDIO_SUBSCRIBE_OPEN_FAILED = new RKConfErrorCode(3101, "订阅音频流失败。"); 

	/**
	 * 取消语音订阅失败
	 */
	public static final RKConfErrorCode AUDIO_SUBSCRIBE_CANCEL_FAILED = new RKConfErrorCode(3102, "取消订阅音频流失败。"); 

	/**
	 * 禁止自己订阅自己的语音流。
	 */
	public static final RKConfErrorCode AUDIO_SUBSCRIBE_FORBID_YOURSELF = new RKConfErrorCode(3103, "禁止自己订阅自己的音频流。"); 

	//分组0xC81
	/**
	 * 视频订阅失败
	 */
	public static final RKConfErrorCode CAMERA_SUBSCRIBE_OPEN_FAILED = new RKConfErrorCode(3201, "订阅视频流失败。"); 

	/**
	 * 取消视频订阅失败
	 */
	public static final RKConfErrorCode CAMERA_SUBSCRIBE_CANCEL_FAILED = new RKConfErrorCode(3202, "取消订阅视频流失败。"); 

	/**
	 * 禁止自己订阅自己的视频流。
	 */
	public static final RKConfErrorCode CAMERA_SUBSCRIBE_FORBID_YOURSELF = new RKConfErrorCode(3203, "禁止自己订阅自己的视频流。"); 
	
	/**
	 * 切换大小流失败
	 */
	public static final RKConfErrorCode SWITCH_VIDEO_STREAM_TYPE = new RKConfErrorCode(3204, "切换大小流失败。");
	
	//分组0xCE5
	/**
	 * 桌面共享订阅失败
	 */
	public static final RKConfErrorCode SHARE_SUBSCRIBE_OPEN_FAILED = new RKConfErrorCode(3301, "订阅屏幕共享流失败。"); 

	/**
	 * 取消桌面共享订阅失败
	 */
	public static final RKConfErrorCode SHARE_SUBSCRIBE_CANCEL_FAILED = new RKConfErrorCode(3302, "取消订阅屏幕共享流失败。"); 

	/**
	 * 禁止自己订阅自己的共享流。
	 */
	public static final RKConfErrorCode SHARE_SUBSCRIBE_FORBID_YOURSELF = new RKConfErrorCode(3303, "禁止自己订阅自己的桌面共享流。"); 
	
	/**
	 * 信息码
	 */
	private int code;
	
	/**
	 * 信息描述
	 */
	private String description;

	/**
	 * The constructor is public, so codes outside this list can be created. Nothing checks that a
	 * code is unique or that a description is non-null.
	 */
	public RKConfErrorCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Matches on code alone. A copy from modifyDescription, or any new RKConfErrorCode(1102, ...),
	 * counts as the same as JOIN_ROOM_FAILED, and null gives false. equals is not overridden, so
	 * == and equals still compare identity.
	 */
	public boolean isSame(RKConfErrorCode errorCode) {
		if(null == errorCode) {
			return false;
		}
		
		if(errorCode.getCode() == this.code){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a new object with the same code and leaves this one unchanged, so the result still
	 * passes isSame against the constant it came from.
	 */
	public RKConfErrorCode modifyDescription(String description) {
		return new RKConfErrorCode(this.code, description);
	}

	/**
	 * Changes this instance in place. The static constants are single shared objects, so calling
	 * this on one changes it for every holder, and isSame then compares against the new code.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Changes the message in place, with the same shared-object effect as setCode.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String toString() {
		return String.format("RKConfErrorCode{code=%d, description=%s}", code, description);
	}
}
