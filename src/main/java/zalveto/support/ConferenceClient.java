/*
 * Turns conference room operations into HTTP requests handed to HttpRequestSender, then turns each
 * HttpResult into exactly one onSuccess or onFailed call on the caller's callback. Every method
 * takes the same path: it reads ZalveToConferenceEngine.baseUrl when called, appends a fixed path,
 * tags the request with a requesterId, fills the params map and sends it with an anonymous
 * HttpCallback2. Three methods pass the response JSON to onSuccess, and the others pass null. Each
 * method checks its own set of server codes, so the same server code can give a specific error
 * from one call and FAILURE_NO_REASON from another.
 */
package zalveto.support;

import com.zalveto.conferenceengine.ZalveToConferenceEngine;
import com.zalveto.conferenceengine.common.http.RKHttpProgress;
import com.zalveto.conferenceengine.common.http.RKHttpRequest;
import com.zalveto.conferenceengine.constants.RKConfErrorCode;
import com.zalveto.conferenceengine.interfaces.RKConfRequestCallBack;

import org.json.JSONObject;

import app.http3.HttpResult;
import app.util8.HttpRequestSender;
import app.util8.MeetingIdUtils;
import app.http2.HttpCallback2;

/**
 * Thin HTTP wrappers for conference room calls. Each builds a URL from
 * ZalveToConferenceEngine.baseUrl plus a path, and maps server result codes to RKConfErrorCode
 * values. Every callback may be null, in which case the result is dropped silently.
 */
public class ConferenceClient {
    /**
     * The class has no instance fields, so this shared object carries no state between calls; it
     * is public and can be replaced or read directly.
     */
    public static ConferenceClient INSTANCE;

    /**
     * Creates the instance on the first call and returns that same object afterwards, unless
     * INSTANCE is reassigned from outside.
     */
    public static ConferenceClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConferenceClient();
        }

        return INSTANCE;
    }

    /**
     * Posts ss and meetingId to room/close. On success the callback gets onSuccess(null), since no
     * response body is passed on.
     */
    public void closeRoom(String ss, String meetingId, final RKConfRequestCallBack callBack) {
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        // %s%s joins the two parts with no separator, so a base of "X/" gives "X/room/close",
        // while a base without a trailing slash runs straight into the path.
        String url = String.format("%s%s", serverUrl, "room/close");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        // A fixed label carried with the request; the labels differ per method and are not derived
        // from the path.
        httpRequest.requesterId = "closeRoom";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                // Success is a plain int comparison with SUCCESS.getCode(); every other code,
                // including 1, takes the failure branch.
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4010 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.KICKEDUSER_CANNOT_JOIN);

                        } else if (4003 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.UN_MEETING_USER);

                        } else if (4002 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            // Any code not listed above, such as 1001 here, is reported as
                            // FAILURE_NO_REASON.
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            // Progress events are dropped; only the final result reaches the caller's callback.
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * Posts ss, meetingId and the target dst to room/member/kickOut, and reports success with a
     * null payload.
     */
    public void kickUser(String ss, String meetingId, String dst,final RKConfRequestCallBack callBack) {
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/member/kickOut");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "kickUser";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        httpRequest.params.put("dst", dst);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4003 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.UN_MEETING_USER);

                        } else if (4002 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * Sends to room/get, with roomId under the key "room" and rcFlag passed on unchanged. On
     * success it hands the server's JSON to the callback.
     */
    public void createRoom(String ss, String roomId, String meetingId, String rcFlag, final RKConfRequestCallBack callBack) {
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/get");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "createRoom";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("room", roomId);
        httpRequest.params.put("meetingId", meetingId);
        httpRequest.params.put("rcFlag", rcFlag);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        // The response object is passed as it is, so the caller reads any room
                        // details out of it.
                        callBack.onSuccess(httpResult.getRespJsonObj());
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4010 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.KICKEDUSER_CANNOT_JOIN);

                        } else if (4002 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * Mutes or unmutes one member's audio, chosen by dst, inside meetingId.
     */
    public void memberAudioMute(String ss, String meetingId, String dst, boolean muted, final RKConfRequestCallBack callBack) {
        // The boolean goes out as text: muted=true sends "1", and false sends "0".
        String muteFlg = (muted) ? "1" : "0";
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/member/audio/mute");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "memberAudioMute";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        httpRequest.params.put("muted", muteFlg); //0表示不静音，1表示静音
        httpRequest.params.put("dst", dst);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4010 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.KICKEDUSER_CANNOT_JOIN);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * Applies the mute flag to the whole meeting. There is no dst parameter, unlike the per-member
     * calls.
     */
    public void roomMute(String ss,String meetingId, boolean muted, final RKConfRequestCallBack callBack) {
        String muteFlg = (muted) ? "1" : "0"; //0表示不静音，1表示静音
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/mute");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "roomMute";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        httpRequest.params.put("muted", muteFlg); //0表示不静音，1表示静音
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4010 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.KICKEDUSER_CANNOT_JOIN);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * Fetches the profile for the given user, sending userId, userName, passWord, the info object
     * and clientKey. clientKey is read from ZalveToConferenceEngine.appKey at call time. On
     * success the server's JSON goes to the callback.
     */
    public void getProfile(String ss, JSONObject userInfo, String userId, String userName, String userPwd, final RKConfRequestCallBack callBack) {
        String clientKey = ZalveToConferenceEngine.appKey;
        String url = String.format("%s%s", ZalveToConferenceEngine.baseUrl, "room/profile/get");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "getProfile";
        // ss is added only when MeetingIdUtils.isEmpty(ss) returns false; otherwise the request
        // carries no ss key at all.
        if (!MeetingIdUtils.isEmpty(ss)) {
            httpRequest.params.put("ss", ss);
        }
        httpRequest.params.put("userId", userId);
        httpRequest.params.put("userName", userName);
        httpRequest.params.put("passWord", userPwd);
        // The JSONObject is put into params as an object, not as a string; how it is encoded is
        // left to RKHttpRequest.
        httpRequest.params.put("info", userInfo);
        httpRequest.params.put("clientKey", clientKey);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (callBack != null) {
                        callBack.onSuccess(httpResult.getRespJsonObj());
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码

                        if (1008 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.CLIENTKEY_AUTH_FAILED);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * isStart picks the endpoint: true posts to room/record/start, and false posts to
     * room/record/stop. Both report success with a null payload.
     */
    public void startOrStopRecord(String ss, boolean isStart, String meetingId, String recordMode, final RKConfRequestCallBack callBack) {
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = (isStart) ? String.format("%s%s", serverUrl, "room/record/start") :
                String.format("%s%s", serverUrl, "room/record/stop");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        // The same label is used for both start and stop, so the requesterId does not tell the two
        // apart.
        httpRequest.requesterId = "startOrStopRecordScreen";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        // recordMode is sent only when stopping; on a start call the argument is ignored. For
        // example, isStart=false with recordMode "m" posts ss, meetingId and recordMode=m to
        // room/record/stop.
        if (!isStart) {
            httpRequest.params.put("recordMode", recordMode);
        }
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4003 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.UN_MEETING_USER);

                        } else if (4002 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else if (1001 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.PARAMS_ERROR);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });

    }

    /**
     * Posts ss and meetingId to room/roomInfo/get and, on success, passes the response JSON to the
     * callback.
     */
    public void getRoomInfo(String ss,String meetingId, final RKConfRequestCallBack callBack) {
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/roomInfo/get");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "roomInfo";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(httpResult.getRespJsonObj());
                    }

                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4003 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.UN_MEETING_USER);

                        } else if (4002 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });

    }

    /**
     * Posts ss, the recipient dst and the text msg to room/message/send. No meetingId is sent, and
     * success carries a null payload.
     */
    public void sendMessage(String ss, String dst, String msg, final RKConfRequestCallBack callBack) {
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/message/send");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "sendMms";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("dst", dst);
        httpRequest.params.put("msg", msg);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (null != callBack) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4003 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.UN_MEETING_USER);

                        } else if (4002 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else if (1001 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.PARAMS_ERROR);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }

    /**
     * Same parameters and codes as memberAudioMute, but posted to the video path; "muted" again
     * carries "1" or "0".
     */
    public void memberVideoMute(String ss, String meetingId, String dst, boolean muted, final RKConfRequestCallBack callBack) {
        String muteFlg = (muted) ? "1" : "0";
        String serverUrl = ZalveToConferenceEngine.baseUrl;
        String url = String.format("%s%s", serverUrl, "room/member/video/mute");
        RKHttpRequest httpRequest = new RKHttpRequest(url);
        httpRequest.requesterId = "memberVideoMute";
        httpRequest.params.put("ss", ss);
        httpRequest.params.put("meetingId", meetingId);
        httpRequest.params.put("muted", muteFlg); //0表示不静音，1表示静音
        httpRequest.params.put("dst", dst);
        HttpRequestSender.processRequest(httpRequest, new HttpCallback2() {
            @Override
            public void onResult(HttpResult httpResult) {
                if (RKConfErrorCode.SUCCESS.getCode() == httpResult.getResultCode()) {
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } else {
                    if (null != callBack) {
                        //根据服务器返回的resultCode映射到SDK错误码
                        if (1007 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.SESSION_UNVALID);

                        } else if (4010 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.KICKEDUSER_CANNOT_JOIN);

                        } else if (1 == httpResult.getResultCode()) {
                            callBack.onFailed(RKConfErrorCode.NO_NETWORK);

                        } else {
                            callBack.onFailed(RKConfErrorCode.FAILURE_NO_REASON);
                        }
                    }
                }

            }

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }
        });
    }
}
