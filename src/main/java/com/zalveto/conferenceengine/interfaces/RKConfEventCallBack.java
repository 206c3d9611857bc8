package com.zalveto.conferenceengine.interfaces;

import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.conferenceengine.constants.RKConfErrorCode;
import com.zalveto.conferenceengine.entity.ConfUserEntity;
import com.zalveto.conferenceengine.entity.RTCEngineStatsEntity;
import com.zalveto.conferenceengine.entity.RKConfVideoSourceType;
import com.zalveto.conferenceengine.entity.RKConferenceEngineQualityType;

import java.util.List;

/**
 * @className RKConfEventCallBack
 * @describe 会议引擎回调
 */
public interface RKConfEventCallBack {
    /**
     * 重复登陆 弹出提醒被踢出房间
     */
    void onRepeatLogin();

    /**
     * 加入会议回调
     */
    void onJoinedRoom(List<ConfUserEntity> users);

    /**
     * 房间状态回调
     *
     * @param state  状态
     * @param roomId 房间id
     */
    void onRoomStateChange(RKConfConstants.RoomState state, String roomId);

    /**
     * 房间成员状态改变  增加删除
     *
     * @param uid    用户id
     * @param state  用户状态 在线/离线
     * @param roomId 房间id
     */
    void onRoomMemberStateChange(String uid, RKConfConstants.UserState state, String roomId);

    /**
     * 房间出现true error 提示用户
     *
     * @param roomEngineErrorCode
     */
    void onRoomError(RKConfErrorCode roomEngineErrorCode);

    /**
     * 视频状态变化 ，打开关闭摄像头  切换摄像头
     *
     * @param uid 用户id
     * @param mediaType {@link RKConfConstants.RKConferenceEngineMediaType}
     */
    void onVideoStateChanged(String uid, RKConfConstants.RKConferenceEngineMediaType mediaType, RKConfConstants.RKConferenceEngineVideoState videoState);

    /**
     * 音频状态改变 开启/关闭/监测到声音
     *
     * @param uid   用户id
     * @param state {@link RKConfConstants.RKConferenceEngineAudioState}
     */
    void onAudioStateChanged(String uid, RKConfConstants.RKConferenceEngineAudioState state);

    /**
     * 音量发生改变
     *
     * @param uid 用户id
     * @param volume 音量
     */
    void onActiveSpeaker(String uid, int volume);


    /**
     * 网络状态改变回调
     *
     * @param downStreamQuality 下行网络质量
     * @param upStreamQuality   上行网络质量
     * @param uid               用户id
     */
    void onNetworkQuality(String uid, RKConferenceEngineQualityType downStreamQuality, RKConferenceEngineQualityType upStreamQuality);


    /**
     * 视频分辨率改变回调
     *
     * @param uid        用户id
     * @param sourceType 视频类型 本地视频/远端视频（包括摄像头采集/屏幕采集）  {@link RKConfVideoSourceType}
     * @param width      视频宽度
     * @param height     视频高度
     * @param rotation   视频旋转角度
     */
    void onVideoSizeChanged(String uid, RKConfVideoSourceType sourceType, int width, int height, int rotation);

    /**
     * 远端视频截图回调
     * @param uid       被截屏用户id
     * @param sourceType 视频类型 远端视频（包括摄像头采集/屏幕采集）  {@link RKConfVideoSourceType}
     * @param sid        请求截屏的用户id
     * @param filePaths  图片保存路径 （临时）
     * @param width      视频宽度
     * @param height     视频高度
     */
    void onSnapshotTaken(String uid, RKConfVideoSourceType sourceType, String filePaths, int width, int height, int sid);

    /**
     * 音频路由改变，听筒切换扬声器
     * See {@link RKConfConstants.AudioSpeakModel}.
     */
    void onAudioRouteChanged(RKConfConstants.AudioSpeakModel speakModel);

    /**
     * RTC 统计数据
     * @param stats     see {@link RTCEngineStatsEntity}.
     */
    void onRtcStats(RTCEngineStatsEntity stats);

    /**
     * 自定义消息
     * @param uid 用户id
     * @param type 消息类型
     * @param data 消息数据
     */
    void onCustomMessage(String uid, String type, String data);


}
