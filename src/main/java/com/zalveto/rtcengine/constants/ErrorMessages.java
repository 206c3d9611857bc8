/*
 * Maps numeric status codes to Chinese error descriptions: a static block fills one shared map
 * once, when the class loads, and getMessage looks codes up in it.
 */
package com.zalveto.rtcengine.constants;

import java.util.HashMap;

/**
 * 错误返回码描述
 */
public class ErrorMessages {

    /**
     * The map is public and mutable, so entries added or removed elsewhere also change what
     * getMessage returns.
     */
    public static HashMap<Integer, String> messages = new HashMap<>();

    static {
        //通用
        messages.put(500, "系统错误");
        messages.put(501, "链接中断");

        //业务
        messages.put(503, "加入会议失败");
        messages.put(504, "发布音频流失败");
        messages.put(505, "发布视频流失败");
        messages.put(506, "发布桌面共享流失败");

        messages.put(507, "取消发布音频流失败");
        messages.put(508, "取消发布视频流失败");
        messages.put(509, "取消发布桌面共享流失败");

        messages.put(510, "订阅音频流失败");
        messages.put(511, "订阅视频流失败");
        messages.put(512, "订阅桌面共享流失败");

        messages.put(513, "取消订阅音频流失败");
        messages.put(514, "取消订阅视频流失败");
        messages.put(515, "取消订阅桌面共享流失败");

        messages.put(516, "摄像头切换失败");
        messages.put(517, "restart ice 失败");
        messages.put(518, "发送端媒体共享异常");
        messages.put(519, "接收端媒体共享异常");
        messages.put(520, "切换大小流失败");
    }

    /**
     * Returns null for any code with no entry, such as 502 or anything outside 500–520.
     */
    public static String getMessage(int status) {
        return messages.get(status);
    }

}
