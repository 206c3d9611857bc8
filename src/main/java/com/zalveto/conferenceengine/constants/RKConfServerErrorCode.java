/*
 * Groups integer result codes as public static constants with no behaviour. Small values 0-6
 * report outcomes found on the client side, 1001-1010 report server-level failures such as
 * parameters, authentication and allocation, 4001-4010 report failed conference operations, and
 * 11-14 report API-level conditions.
 */
package com.zalveto.conferenceengine.constants;

public class RKConfServerErrorCode {

    public static final int OK = 0;// 操作成功
    public static final int NO_NETWORK = 1;// 无网络
    public static final int CLIENT_BUILD_REQUEST_FAILED = 2;// client 创建请求失败
    public static final int CLIENT_HTTP_FAILED = 3;// client 执行请求失败
    public static final int CLIENT_HTTP_PROTOCOL_PARSEERROR = 3;// client 请求返回内容解析失败
    public static final int CLIENT_HTTP_RESULT_PARSE_ERROR = 4;// client 网络请求结果解析失败
    public static final int URL_NOT_FOUND = 5;// url没找到
    public static final int ERROR_NO_CONNECT_SERVER = 6;// 网络中断或服务器不存在
    /**
     * Server codes start at 1001, so they never overlap the client values 0-6 or the API values
     * 11-14, and a caller can tell the source from the range alone.
     */
    public static final int SERVER_PARAM_ERROR = 1001;// 参数错误
    public static final int SERVER_SYSTEM_ERROR = 1002;// 系统错误
    public static final int SERVER_ALLOCATE_LPS_FAILED = 1003;// 分配LPS失败
    public static final int SERVER_ALLOCATE_WEBSOCKET_FAILED = 1004;// 分配WEBSOCKET失败
    public static final int SERVER_ALLOCATE_SIGNAL_SERVER_FAILED = 1005;// 获取信令失败
    public static final int SERVER_USER_AUTH_ERROR = 1006;// 用户验证失败
    public static final int SERVER_SESSION_INVALID = 1007;// 会话无效
    public static final int SERVER_SERVER_AUTH_FAIL = 1008;// 信令服务器验证失败
    public static final int SERVER_TOKEN_INVALID = 1009;// Token失效
    public static final int SERVER_SERVERKEY_INVALID = 1010;// Serverkey 无效
    /**
     * The 4000 block covers operations on a meeting and its members; 4010 reports that the local
     * user was removed from the meeting rather than that a request failed.
     */
    public static final int SERVER_USER_NOTEXIST = 4001;// 用户不存在
    public static final int SERVER_CONF_NOT_EXIST = 4002;// 会议不存在
    public static final int SERVER_NOT_CONF_MEMBER = 4003;// 控制目标用户hostId不在会议中
    public static final int SERVER_OP_AUDIO_FAIL = 4004;// 操作打开或关闭用户音频失败
    public static final int SERVER_OP_VIDEO_FAIL = 4005;// 操作打开或关闭用户视频失败
    public static final int SERVER_OP_CONF_MUTE_FAIL = 4006;// 全场静音与取消全场静音失败
    public static final int SERVER_OP_CONF_KICK_FAIL = 4007;// 踢人失败
    public static final int SERVER_OP_CONF_STOP_FAIL = 4008;// 停止会议失败
    public static final int SERVER_SEND_MESSAGE_FAIL = 4009;//发送会议消息失败
    public static final int SERVER_USER_BEKICKED = 4010;//您被踢出会议

    /**
     * These API codes sit between the client range and the server ranges and have no inline
     * description.
     */
    public static final int ERROR_API_TIMEROUT = 11;
    public static final int ERROR_API_WARNING = 12;
    public static final int ERROR_API_VALUE_NULL = 13;
    public static final int ERROR_DOWNLOAD_FAIL = 14;
}
