package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.BaseHttpRequestType;
import com.calvodor.sdkbase.impl.BaseMessageManager;
import com.calvodor.sdkbase.impl.GetMessage;
import com.calvodor.sdkbase.impl.ZalveToImpl;

import java.util.HashMap;

import org.apache.http.HttpHost;

/**
 * ZalveTo SDK HTTP Kit.
 * 
 */
public class ZalveToHttpKit {
	private final static String HOST_URL = "api.messaging.example"; // HTTP服务地址
	private static final int HOST_PORT = 443; // HTTP端口
	
	private String TAG = getClass().getSimpleName();
	private static ZalveToHttpKit mInstance = null;
	
	private static HttpKit mKit;

	/** HTTP请求终端host */
	private HttpHost apiHost = null;
	
	/** 根主机host */
	private HttpHost rootHost = null;
	/** 上下文实例 */
	private Context mContext;
	
	/**
	 * ZalveToImpl.context must be set before the first getInstance call, because both the HttpKit
	 * and mContext are taken from it here.
	 */
	private ZalveToHttpKit() {
		mKit = HttpKit.getInstance(ZalveToImpl.context);
		this.mContext = ZalveToImpl.context;
		// 初始化连接host
		if (!TextUtils.isEmpty(ZalveToImpl.rootHost)) {
			rootHost = new HttpHost(ZalveToImpl.rootHost, ZalveToImpl.rootPort, "https");
		} else {
			rootHost = new HttpHost(HOST_URL, HOST_PORT, "https");
		}
		
		// 初始化为rootHost
		apiHost = rootHost;
	}

	/** 获取RKCloudHttpKit实例 */
	public static ZalveToHttpKit getInstance() {
		// The instance is created once, so the host is read from ZalveToImpl only on first use;
		// later changes need setRootHost.
		if (null == mInstance) {
			mInstance = new ZalveToHttpKit();
		}

		return mInstance;
	}

	/**
	 * 调用httpClient执行HttpRequestBase类型请求 <br/>
	 * 包括get、post等请求
	 * 
	 * @param httpRequest
	 *            HttpRequestBase类型请求对象
	 * @param requestId
	 *            请求业务id
	 */
	public void realRequest(Request httpRequest, int requestId) {
		if (null == httpRequest.params) {
			httpRequest.params = new HashMap<String, String>();
		}
		// put replaces values, so any "ss" or "ptype" the caller already set is overwritten with
		// the current session and the request id.
		httpRequest.params.put("ss", ZalveToImpl.getSession()); // 添加SS到请求参数
		httpRequest.params.put("ptype", String.valueOf(requestId)); // 添加请求序列号
		mKit.execute(httpRequest);
	}

	/**
	 * 添加请求键值
	 * 
	 * @param httpRequest
	 *            HttpRequestBase类型请求对象
	 * @param requestId
	 *            请求业务id
	 */
	public Result directChatRequest(Request httpRequest, int requestId) {
		if (null == httpRequest.params) {
			httpRequest.params = new HashMap<String, String>();
		}
		// Same parameter rule as realRequest, but the result is returned to the caller instead of
		// going to a callback.
		httpRequest.params.put("ss", ZalveToImpl.getSession()); // 添加SS到请求参数
		httpRequest.params.put("ptype", String.valueOf(requestId)); // 添加请求序列号
		return mKit.directRequest(httpRequest);
	}

	/**
	 * 推送消息 <br/>
	 * 
	 * @param dst
	 *            消息要推送的帐号
	 * @param countryCode
	 *            消息要推送的帐号的国家代码，如：+86
	 * @param msg
	 *            消息内容
	 * @param markedWords
	 *            加注标记
	 * @param httpCallBack
	 *            请求回调HttpCallBack
	 */
	private void pushMessage(String dst, String countryCode, int markedWords, String msg, HttpCallback httpCallBack) {
		// Without config nothing is sent and no callback is invoked.
		if (null == ZalveToImpl.config) {
			return;
		}

		Request httpRequest = new Request(BaseHttpRequestType.BASE_PUSH_MESSAGE,
				getApiHost(), "/3.0/pushMessage.do"); // 实例化HTTP请求对象
		httpRequest.params = new HashMap<String, String>();
		httpRequest.params.put("ss", ZalveToImpl.getSession());
		httpRequest.params.put("dst", dst);
		httpRequest.params.put("msg", msg);
		httpRequest.params.put("type", countryCode);
		// Here "ptype" carries markedWords, not a request id as it does in realRequest.
		httpRequest.params.put("ptype", "" + markedWords);
		// With no callback given, the response goes to BaseMessageManager.
		httpRequest.mHttpCallback = (httpCallBack == null) ? BaseMessageManager.getInstance() : httpCallBack;
		
		mKit.execute(httpRequest);
	}

	/**
	 * 确认收到消息 <br/>
	 * 
	 * 向服务器确认收到了相应的消息。
	 * 
	 * @param msgId
	 *            消息编号
	 */
	public void ackMessage(long msgId) {
		Request httpRequest = new Request(BaseHttpRequestType.BASE_ACK_MESSAGE,
				getApiHost(), "/3.0/ackMessage.do");
		httpRequest.params = new HashMap<String, String>();
		httpRequest.params.put("ss", ZalveToImpl.getSession());
		httpRequest.params.put("sl", String.valueOf(msgId));
		// Acknowledgement responses are always handled by BaseMessageManager.
		httpRequest.mHttpCallback = BaseMessageManager.getInstance();
		mKit.execute(httpRequest);
	}

	/**
	 * 接收消息 <br/>
	 * 
	 * 接收消息，如果有未确认的消息，会携带之前的消息编号
	 */
	public void getMessage() {
		// Both checks return without sending and without any callback, leaving only a log line.
		if (null == ZalveToImpl.config) {
			ZalveToLog.w(TAG, "getMessage do nothing, because config was null.");
			return;
		}

		if (null == getApiHost()) {
			ZalveToLog.w(TAG, "getMessage do nothing, because apiHost was null.");
			return;
		}

		// 读出当前已接收的最大消息id
		long maxMsgId = ZalveToImpl.config.getLong("key_max_message_id", 0);
		// The batch size comes from GetMessage and is sent as "l".
		int limit = GetMessage.getInstance(mContext).getCountOfGetMessage();
		Request httpRequest = new Request(BaseHttpRequestType.BASE_GET_MESSAGE,
				getApiHost(), "/3.0/getMessage.do");
		httpRequest.params = new HashMap<String, String>();
		httpRequest.params.put("ss", ZalveToImpl.getSession());
		httpRequest.params.put("sl", String.valueOf(maxMsgId));
		httpRequest.params.put("l", String.valueOf(limit));
		// The requester id and MESSAGE type mark this as the message-fetch request, and it is sent
		// through getMessageExecute rather than execute.
		httpRequest.requesterId = "ZALVETO_GET_MESSAGE";
		httpRequest.requestType = Request.RequestType.MESSAGE; // 指明这个是GetMessage请求
		httpRequest.mHttpCallback = BaseMessageManager.getInstance();
		mKit.getMessageExecute(httpRequest);
	}

	/**
	 * 获得服务器用户注册信息，包括自己的userName and password
	 * 
	 * @param key
	 *            应用关键字
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param pkgnm
	 *            包名
	 * @param os
	 *            安卓系统
	 * @param osv
	 *            系统版本
	 * @param sdkver
	 *            SDK版本
	 * @param mf
	 *            设备厂商
	 * @param md
	 *            设备型号
	 * @param cap
	 *            设备指纹
	 */
	public void getMyProfile(String key, String username, String password,
			String pkgnm, String os, String osv, String sdkver, String mf,
			String md, String cap) {
		// Profile requests always go to rootHost, not apiHost.
		Request httpRequest = new Request(
				BaseHttpRequestType.BASE_GET_PROFILE, rootHost,
				"/3.0/getProfile.do");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("key", key); // 设置appKey到参数键值对
		params.put("username", username); // 设置用户名到参数键值对
		params.put("pwd", password); // 设置密码到参数键值对
		params.put("pkgnm", pkgnm); // 设置包名到参数键值对
		params.put("os", os); // 设置操作系统到参数键值对
		params.put("osv", osv); // 设置操作系统版本到参数键值对
		params.put("sdkver", sdkver); // 设置sdk版本到参数键值对
		params.put("mf", mf); // 设厂家到参数键值对
		params.put("md", md); // 设备型号到参数键值对
		params.put("cap", cap); // 设备指纹到参数键值对

		// obj carries the user name and password separately from the form parameters, so the
		// response handler can read them without parsing params.
		HashMap<String, String> objParams = new HashMap<String, String>();
		objParams.put("userName", username);
		objParams.put("pwd", password);
		httpRequest.obj = objParams;

		httpRequest.params = params;
		httpRequest.mHttpCallback = BaseHttpManager.getInstance();
		mKit.execute(httpRequest);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param ss
	 *            会话id
	 * @param key
	 *            应用关键字
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param pkgnm
	 *            包名
	 * @param os
	 *            操作系统
	 * @param osv
	 *            操作系统版本
	 * @param sdkver
	 *            SDK版本
	 * @param mf
	 *            设备厂商
	 * @param md
	 *            手机型号
	 * @param cap
	 *            设备指纹
	 * @param mid
	 *            mid
	 */
	public void updateMyProfile(String ss, String key, String username,
			String password, String pkgnm, String os, String osv,
			String sdkver, String mf, String md, String cap, String mid) {
		// Update reuses the getProfile.do path; only the request type BASE_UPDATE_PROFILE tells it
		// apart from getMyProfile.
		Request httpRequest = new Request(
				BaseHttpRequestType.BASE_UPDATE_PROFILE, rootHost,
				"/3.0/getProfile.do");

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("ss", ss); // 设置会话id到参数键值对
		params.put("key", key); // 设置appKey到参数键值对
		params.put("username", username); // 设置用户名到参数键值对
		params.put("pwd", password); // 设置密码到参数键值对
		params.put("pkgnm", pkgnm); // 设置包名到参数键值对
		params.put("os", os); // 设置操作系统到参数键值对
		params.put("osv", osv); // 设置操作系统版本到参数键值对
		params.put("sdkver", sdkver); // 设置sdk版本到参数键值对
		params.put("mf", mf); // 设厂家到参数键值对
		params.put("md", md); // 设备型号到参数键值对
		params.put("cap", cap); // 设备指纹到参数键值对

		HashMap<String, String> objParams = new HashMap<String, String>();
		// mid is sent and kept in obj only when it is non-empty; otherwise neither map has a "mid"
		// key.
		if (!TextUtils.isEmpty(mid)) {
			params.put("mid", mid);
			objParams.put("mid", mid); // 设置mid到参数键值对
		}
		objParams.put("userName", username);
		objParams.put("pwd", password);
		httpRequest.obj = objParams;

		httpRequest.params = params;
		httpRequest.mHttpCallback = BaseHttpManager.getInstance();
		mKit.execute(httpRequest);
	}

	/** 获得HTTP请求终端host */
	public HttpHost getApiHost() {
		return apiHost;
	}

	/**
	 * 设置HTTP终端host
	 * 
	 * @param apiHost
	 *            主机名字
	 */
	public void setApiHost(String apiHost) {
	}

	/**
	 * 设置根主机
	 * 
	 * @param hostName
	 *            主机host
	 * @param port
	 *            主机端口
	 */
	public void setRootHost(String hostName, int port) {
		// Changing the root host also resets apiHost to it, so later message requests use the new
		// host.
		this.rootHost = new HttpHost(hostName, port, "https");
		this.apiHost = rootHost;
	}

	/**
	 * 销毁
	 */
	public void destroyClient() {
		// Clears queued requests in HttpKit; the singleton and its hosts stay as they are.
		mKit.clearHttpRequest();
	}

	/**
	 * 发送自定义信息
	 * 
	 * @param userName
	 *            获取用户名
	 * @param content
	 *            内容
	 * @param key
	 *            消息key
	 * @param callBack
	 *            回调
	 */
	public void sendUserDefinedMsg(String userName, String content, String key, final ZalveToImpl.ZalveToSendUserMsgCallBack callBack) {
		Request httpReq = new Request(BaseHttpRequestType.BASE_SEND_USER_MESSAGE, getApiHost(), "/3.0/sendUserMsg.do");
		
		httpReq.params = new HashMap<String, String>();
		// The sender is the current user from ZalveToImpl; the userName argument is the
		// destination.
		httpReq.params.put("username", ZalveToImpl.getUserName());
		httpReq.params.put("dst", userName);
		httpReq.params.put("key", key);
		httpReq.params.put("content", content);
		
		httpReq.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(final Result res) {
				// Only result code 0 counts as success; the callback gets null as its payload.
				if (res.getResultCode() == 0) { // 发送成功
					if (callBack != null) {
						callBack.onSuccess(null);
					}
				} else { // 发送失败
					// Server result 1007 is reported to the caller as 1002; every other non-zero
					// result becomes the generic code 1.
					int errCode = (res.getResultCode() == 1007) ? 1002 : 1;
					if (callBack != null) {
						callBack.onFailed(errCode);
					}
				}
			}
			
			@Override
			public void onThreadProgress(final Progress progress) {
				// Progress is passed through only when a callback was given.
				if (callBack != null) {
					callBack.onThreadProgress(progress);
				}
			}
		};
		mKit.execute(httpReq);
	}
}
