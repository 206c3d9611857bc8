/*
 * Groups integer constants for result and error codes, connection states and task states.
 */
package app.passport;

public interface StatusCodes {
    interface ErrorCode {
        /**
         * Values repeat across groups (CONNECT_CONNECTED and STATE_RUNNING are both 2), so compare
         * a code only against its own group.
         */
        int RESULT_OK = 1;
        int RESULT_FAILED = -1;

        int ERROR_AUTH = 10001;                 // 账号或密码错误
        int ERROR_TIMEOUT = 10002;              // 请求超时
        int ERROR_SERVER = 10003;               // 服务器错误
    }
    interface ConnectState2 {
        int CONNECT_NONE = 0;                   // 未连接
        int CONNECT_CONNECTING = 1;             // 连接中
        int CONNECT_CONNECTED = 2;              // 已连接
    }

    /* 任务状态*/
    int STATE_NEW = 1;
    int STATE_RUNNING = 2;
    int STATE_PAUSED = 3;
    int STATE_DONE = 4;
    int STATE_FAILED = 5;
}
