/*
 * Keeps the SDK's login state in static fields and connects the app-facing entry points to the
 * HTTP, push and long-connection layers. init validates the account, clears the stored data,
 * records the credentials and registers mCallBack with BaseHttpManager; later profile results
 * arrive in that callback. On a successful profile result the server's JSON fills the session,
 * uid, API host and limits, the values are saved to BaseConfig, the LPS connection starts and
 * messages are fetched. Result code 1 falls back to doOfflineInit, which rebuilds the same state
 * from the saved values. unInit undoes all of this and returns the status to Idle. The limit
 * getters prefer the in-memory value, then the saved value, then a fixed default.
 */
package com.calvodor.sdkbase.impl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.calvodor.android.lps.ConnectState;
import com.calvodor.android.lps.LPS;
import com.calvodor.android.lps.RKPushMessageListener;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.BaseHttpManager;
import com.calvodor.sdkbase.http.ZalveToHttpKit;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.calvodor.sdkbase.interfaces.ZalveToFatalExceptionCallBack;
import com.calvodor.sdkbase.interfaces.ZalveToLogCallBack;
import com.calvodor.sdkbase.interfaces.ZalveToReceivedUserDefinedMsgCallBack;
import com.calvodor.sdkbase.thirdpush.ThirdPartPushManager;
import com.calvodor.sdkbase.util.BaseConfig;
import com.calvodor.sdkbase.util.SystemInfo;
import com.calvodor.sdkbase.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * RKCloud实现类
 * 
 */
public class ZalveToImpl {
	private final static String TAG = ZalveToImpl.class.getSimpleName();
	
	/** ZalveTo(Service:RKBaseCloud)的MsgProtocol **/
	private static final String TYPE = "vnd.android.calvodor.lps/rongkebasecloud";	
	
	/**
	 * Shared key-value store, assigned only in init, so it is null before the first init; most
	 * readers check for that. init and unInit clear it, which drops any saved session from a
	 * previous account.
	 */
	public static BaseConfig config;
	/**
	 * Holds the application context set in init rather than the caller's context, so this static
	 * field does not keep a shorter-lived component alive.
	 */
	public static Context context;
	/**
	 * Singleton fetched in init; it is null before then, which is why getAPIHost, unInit and
	 * setRootHost check for null.
	 */
	public static ZalveToHttpKit zalveToHttpKit;
	/**
	 * In-memory credentials; getUserName and getPwd fall back to the saved copies when these are
	 * empty, for example after unInit has blanked them.
	 */
	private static String userName;
	private static String pwd;
	/** 企业key **/
	private static String enterprisekey;
	/** 用户应用的session信息，用来证明唯一性的操作，比如访问通用HTTP接口 **/
	private static String session;
	
	/**
	 * Set only through setRootHost, and only for a non-empty host with a positive port.
	 */
	public static String rootHost;
	public static int rootPort;
	
	/** 用户应用的uid信息，用来证明唯一性的操作，比如访问通用HTTP接口 **/
	private static String uid;
	/** 初始化回调接口 **/
	private static InitCallBack mInitCallBack;
	/** 按消息类型注册的MessageCallBack **/
	private static HashMap<Integer, ZalveTo.MessageCallBack> messageCallBacks = new HashMap<Integer, ZalveTo.MessageCallBack>();
	/** 用来判断RKCloud是否注册了消息监听 **/
	private static final AtomicBoolean registerMessageListener = new AtomicBoolean(false);
	/** ZalveTo(Service:RKBaseCloud)的LPS **/
	private static final com.calvodor.android.lps.LPS lps = new LPS(TYPE);
	/** RKCloud的初始化状态 **/
	private static volatile InitStatus initStatus = InitStatus.Idle;	
	/** 是否开启Debug模式：用来输出sdk的log **/
	private static boolean debugEnabled = false;
	/** 是否注册了远程日志 **/ 
	private static boolean isRegistedLog = false;
	/** 可创建群的最大数量 **/
	private static int createGroupMaxNum = 0;
	/** 群组最大成员数 **/
	private static int groupUsersMaxNum = 0;
	/** 媒体/彩信附件最大限制，默认2M **/
	private static long mediaMmsMaxSize = 0;
	
	/** 彩信语音文件最大能录制的时长，单位为秒 **/
	private static int audioMmsDurationMaxNum = 0;
	/** 彩信视频文件最大能录制的时长，单位为秒 **/
	private static int videoMmsDurationMaxNum = 0;
	
	/**
	 * Starts at 120, but a profile result overwrites it with "revinter", and a missing field gives
	 * 0. In that case getRevokeMessageTimeout falls back to the saved value and then to 120.
	 */
	private static long revokeMessageTimeout = 120; 
	
	/** 云端获取的支持历史消息信息 **/
	private static boolean isSupportHistoryMessage = false;;
	
	/** 是否已执行过onZalveToFatalException回调 **/
	private static boolean mIsDoFatalCallBack = false;
	
	/**
	 * Supplied by the app. httpResponseOnAccountAbnormal calls it at most once until
	 * mIsDoFatalCallBack is reset by a successful updateProfile result.
	 */
	private static ZalveToFatalExceptionCallBack mAccountFatalCallBack;
	
	/**
	 * Used when the server cannot be reached. With no saved session, the status returns to Idle
	 * and the init callback gets onFail(1). Otherwise the saved fields are restored, with defaults
	 * of 50 groups, 500 members and 2097152 bytes when keys are absent, success is reported and
	 * the long connection is restarted.
	 */
	private static void doOfflineInit() {
	    ZalveToLog.d(TAG, "doOfflineInit--begin");
	    String localSession = config.getString("key_user_session", "");
		if(TextUtils.isEmpty(localSession)) {
		    initStatus = InitStatus.Idle;
		    sendMessage(MSG_WHAT_ZALVETO_INIT, 1);
		} else {
		    // 解析域名信息
		    zalveToHttpKit.setApiHost(config.getString("key_api_host", ""));
		    
	        userName = config.getString("key_user_name", "");
	        pwd = config.getString("key_user_pwd", "");
	        uid = config.getString("key_user_uid", "");
	        // The flag is saved as the integer "suphis" value, so only 1 is read back as true.
	        isSupportHistoryMessage = config.getInt("key_is_support_history", 0) == 1 ? true : false;
	        session = localSession;
	        String lpsHost = config.getString("key_user_lps", "");
	        
	        createGroupMaxNum = config.getInt("key_user_group_max", 50);
	        groupUsersMaxNum = config.getInt("key_user_attend_max", 500);
	        mediaMmsMaxSize = config.getLong("key_mediafile_size_max", 2097152L);

	        ZalveToLog.d(TAG, "doOfflineInit--offline init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);
	        
	        // The status is set before the callback runs, so a callback that calls
	        // isSDKInitSuccess already sees true.
	        initStatus = InitStatus.Sucess;
	        sendMessage(MSG_WHAT_ZALVETO_INIT, 0);
		    
		    // The saved LPS value must be "host:port": splitting "a:8080" gives the host "a" and
		    // the port string "8080" for the two calls below.
		    String[] lpsServers = lpsHost.split(":");
		    // lps.init must run before startLPS; both get the same uid, host, port and session.
		    lps.init(context, uid, lpsServers[0], lpsServers[1], session, uid);
		    lps.startLPS(uid, lpsServers[0], lpsServers[1], session, uid);
		}
		ZalveToLog.d(TAG, "doOfflineInit--end");
    }

	/** 获取API Host，可能为空 **/
	public static HttpHost getAPIHost(){
		// Returns null until init has created the HTTP kit.
		if(zalveToHttpKit != null){
			return zalveToHttpKit.getApiHost();
		}
		return null;
	}

	/** 获取语音彩信录制的最大时长 **/
	public static int getAudioMmsMaxDuration() {
	    // The profile sets a fixed 60 here. Without it, the saved value is used, and a missing or
	    // non-positive saved value becomes 60.
	    if(audioMmsDurationMaxNum > 0) {
	        return audioMmsDurationMaxNum;
	    }
		
		int audioMmsDurationMax = 0;
		// config is null before init, in which case the default below applies.
		if(config != null) {
		    audioMmsDurationMax = config.getInt("key_duration_audiomms_max", 0);
		}
		
        audioMmsDurationMax = (audioMmsDurationMax <= 0 ? 60 : audioMmsDurationMax);
		return audioMmsDurationMax;
	}
	/** 当前用户是否开启Debug模式 **/ 
	public static boolean getDebugMode(){
		return debugEnabled;
	}
	
	/** 获取可创建群的最大数量 **/
	public static int getMaxNumOfCreateGroups() {
	    // Same lookup order as the other limits: profile value, then saved value, then 50. For
	    // example, a profile "groupmax" of 0 with nothing saved gives 50.
	    if(createGroupMaxNum > 0) {
	        return createGroupMaxNum;
	    }
	    
	    int createGroupMax = 0;
        if(config != null) {
            createGroupMax = config.getInt("key_user_group_max", 0);
        }
        
        createGroupMax = (createGroupMax <= 0 ? 50 : createGroupMax);
        return createGroupMax;
	}
	
	/** 群组最大成员数限制 **/
	public static int getMaxNumOfGroupUsers() {
	    // The final default here is 100; doOfflineInit instead falls back to 500 when it restores
	    // the field from a missing key.
	    if(groupUsersMaxNum > 0) {
	        return groupUsersMaxNum;
	    }
	    
	    int groupUserMax = 0;
        if(config != null) {
            groupUserMax = config.getInt("key_user_attend_max", 0);
        }
        
        groupUserMax = (groupUserMax <= 0 ? 100 : groupUserMax);
        return groupUserMax;
	}
	
	/** 获取媒体彩信最大限制 **/
    public static long getMediaMmsMaxSize() {
        if(mediaMmsMaxSize > 0) {
            return mediaMmsMaxSize;
        }
        
        long mmsMaxSize = 0;
        if(config != null) {
            mmsMaxSize = config.getLong("key_mediafile_size_max", 0);
        }
        
        // 2097152 bytes is 2 × 1024 × 1024, the 2 MB default given in the field comment.
        mmsMaxSize = (mmsMaxSize <= 0 ? 2097152L : mmsMaxSize);
        return mmsMaxSize;
    }

    /**
     * Returns the live map itself, so whatever a caller changes in it changes dispatch for every
     * message type.
     */
    public static HashMap<Integer, ZalveTo.MessageCallBack> getMessageCallBacks() {
        return messageCallBacks;
    }
    
    /** 登陆时getProfile成功成后要进行的处理逻辑 **/
    private static void getProfileSuccessDo(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getJsonResult());
            zalveToHttpKit.setApiHost(jsonObject.getString("api"));
            session = jsonObject.getString("ss");
            uid = jsonObject.getString("uid");
            
            // optInt and optLong default to 0, which the getters treat as "not set" and so move on
            // to the saved value or the fixed default.
            createGroupMaxNum = jsonObject.optInt("groupmax", 0);
            groupUsersMaxNum = jsonObject.optInt("attendeemax", 0);
            // The value is read as an int and widened into the long field, so sizes above
            // Integer.MAX_VALUE cannot come from this field.
            mediaMmsMaxSize = jsonObject.optInt("mmsmax", 0);
            revokeMessageTimeout = jsonObject.optLong("revinter", 0L);
            isSupportHistoryMessage = (jsonObject.optInt("suphis") == 0 ? false : true);
            
            // 暂时使用固定值
            audioMmsDurationMaxNum = 60;
            videoMmsDurationMaxNum = 10;
            
            // Relies on the request having attached a HashMap with "userName" and "pwd" keys as
            // result.obj; the cast is unchecked.
            HashMap<String, String> loginValues = (HashMap<String, String>)result.obj;
            userName = loginValues.get("userName");
            pwd = loginValues.get("pwd");
            // This local name hides the static lps field, which is why the connection calls below
            // use ZalveToImpl.lps.
            String lps = jsonObject.getString("lps");
            // Every value is saved here so that doOfflineInit can rebuild the same state when a
            // later profile request gets result code 1.
            config.put("key_is_support_history", jsonObject.optInt("suphis", 0));
            config.put("key_user_session", session);
            config.put("key_api_host", jsonObject.getString("api"));
            config.put("key_user_name", userName);
            config.put("key_user_pwd", pwd);
            config.put("key_user_uid", uid);
            config.put("key_user_lps", lps);
            config.put("key_user_group_max", createGroupMaxNum);
            config.put("key_user_attend_max", groupUsersMaxNum);
            config.put("key_mediafile_size_max", mediaMmsMaxSize);
            config.put("key_duration_audiomms_max", audioMmsDurationMaxNum);
            config.put("key_duration_videomms_max", videoMmsDurationMaxNum);
            
            // Success is reported before the long connection starts and before messages are
            // fetched.
            initStatus = InitStatus.Sucess;
            sendMessage(MSG_WHAT_ZALVETO_INIT, 0);
            
            
            String[] lpsServers = lps.split(":");
            ZalveToImpl.lps.init(context, uid, lpsServers[0], lpsServers[1], session, uid);
            ZalveToImpl.lps.startLPS(uid, lpsServers[0], lpsServers[1], session, uid);
            
            ZalveToLog.d(TAG, "init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);

            // 获取离线消息
            zalveToHttpKit.getMessage();
            
            // 登录或自动登录成功后执行推送相关方法
            ThirdPartPushManager.getPush().requestToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取PWD
     * 
     * @return 内存中没有密码时返回本地存储的密码
     */
    public static String getPwd() {
        // Falls back to the saved password when the field is empty, for example before any profile
        // result in this process.
        return (TextUtils.isEmpty(pwd) ? config.getString("key_user_pwd", "") : pwd);
    }
	
	/** 注册SDK时上报的SDK模块类型 **/
	private static TreeSet<Integer> zalveToModelTypes = new TreeSet<Integer>();
	static {
	    // The module types 0 to 3 are reported during registration. The TreeSet keeps them in
	    // ascending order, so the joined string always lists them the same way.
	    zalveToModelTypes.add(0);
	    zalveToModelTypes.add(1);
	    zalveToModelTypes.add(2);
	    zalveToModelTypes.add(3);
	}
	
	private static String getZalveToTypeString() {
	    zalveToModelTypes.comparator();
	    // Joins the sorted types with "," into the sdktype value sent with profile updates.
	    return Tools.join(zalveToModelTypes.toArray(), ",");
    }
	

    /** 获取撤回消息的设置有效时长 **/
    public static long getRevokeMessageTimeout() {
        // Same lookup order as the other limits, with 120 as the last default. The local variable
        // below hides the field of the same name.
        if(revokeMessageTimeout > 0) {
            return revokeMessageTimeout;
        }
        
        long revokeMessageTimeout = 0;
        if(config != null) {
            revokeMessageTimeout = config.getLong("key_revoke_message_timeout", 0);
        }
        
        revokeMessageTimeout = (revokeMessageTimeout <= 0 ? 120L : revokeMessageTimeout);
        return revokeMessageTimeout;
    }

    /** 用户登陆成功后，服务器返回的session信息 */
    public static String getSession() {
        return session;
    }

	/** 用户登陆成功后，服务器返回的UID信息 */
	public static String getUid() {
		return uid;
	}

    /**
     * 获取Username
     * 
     * @return 内存中没有用户名时返回本地存储的用户名
     */
    public static String getUserName() {
        return (TextUtils.isEmpty(userName) ? config.getString("key_user_name", "") : userName);
    }

    /** 获取支持的视频彩信录制的最大时长 **/
    public static int getVideoMmsMaxDuration() {
        if(videoMmsDurationMaxNum > 0) {
            return videoMmsDurationMaxNum;
        }
        
        int videoMmsDurationMax = 0;
        if(config != null) {
            videoMmsDurationMax = config.getInt("key_duration_videomms_max", 0);
        }
        
        videoMmsDurationMax = (videoMmsDurationMax <= 0 ? 10 : videoMmsDurationMax);
        return videoMmsDurationMax;
    }
	
	/**
	 * Clears the whole session before telling the app. Code 1011 (an LPS auth failure or an
	 * updateProfile 1011) is reported as 1, and any other code, such as 1010, as 2. A second call
	 * before the flag is reset only logs a warning.
	 */
	public static synchronized void httpResponseOnAccountAbnormal(int result) {
		// 执行反注册动作/删除动作
		unInit();

		if(null != mAccountFatalCallBack) {
			// 执行应用那边提供的回调函数
            if (!mIsDoFatalCallBack) {
                mAccountFatalCallBack.onZalveToFatalException(result == 1011 ? 1
                        : 2);
                mIsDoFatalCallBack = true;
            } else {
                ZalveToLog.w(TAG, "session error is callback");
            }
		}
	}
	
	/**
	 * Lower-cases and trims the user name, ignores calls from non-main processes and while another
	 * init is in progress, and confirms success at once when the same account is already
	 * initialized. A different account first triggers unInit. Because of synchronized, concurrent
	 * callers run one at a time.
	 */
	public static synchronized void init(Context context, String userName, String pwd, InitCallBack callBack) {
        if (context != null) {
            // Stores only the application context, which is also handed to the logger and to LPS.
            ZalveToImpl.context = context.getApplicationContext();
            com.calvodor.sdkbase.ZalveToLog.setContext(context.getApplicationContext());
            com.calvodor.android.lps.LPS.setContext(context.getApplicationContext());
        }

        ZalveToLog.d(TAG, "-----------------init sdk--begin------------------------sdk_ver : " + SDK_VERSION + " userName:" + userName);
        // Any missing argument gives onFail(3); with a null callback nothing is reported, and only
        // a warning is logged.
        if (context == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || callBack == null) {
            if (callBack != null) {
                callBack.onFail(3);
            }
            ZalveToLog.w(TAG, "init sdk--some params are empty.");
        } else {
            // Locale.US keeps lower-casing independent of the device language. For example, "
            // Alice " becomes "alice" before it is compared and saved.
            userName = userName.toLowerCase(Locale.US).trim();
            

            // Runs only in the process named after the package, so secondary processes of the app
            // do not start a second session.
            if (!shouldInit(ZalveToImpl.context)) {
                ZalveToLog.w(TAG, "init sdk--Application on start by Other service, ingore. ");
                return;
            }
            // 如果状态是进行中，那么直接返回
            else if (initStatus == InitStatus.Progress) {
                ZalveToLog.w(TAG, "init sdk--ZalveTo is Progressing, so return.");
                return;
            }
            // 曾经初始化成功过
            else if (initStatus == InitStatus.Sucess) {
                String oldAccount = "";
                if (null != config) {
                    oldAccount = config.getString("key_user_name", "");
                }
                ZalveToLog.w(TAG, "init sdk--ZalveTo has been initialized old account :" + oldAccount);
                // 用户没有变更过(不分大小写),直接返回初始化成功
                if (oldAccount.equalsIgnoreCase(userName)) {
                    callBack.onSuccess();
                    ZalveToLog.w(TAG, "init sdk--ZalveTo has been success, so return.");
                    return;
                }
                // 用户变更了,则重新进行初始化
                else {
                    ZalveToLog.d(TAG,
                            "init sdk--username changed, so exeute unInit function, and name before: " + oldAccount + ", after: "
                                    + userName);
                    // unInit sets the status back to Idle and clears the saved data, so the steps
                    // below start from scratch.
                    unInit();
                }
            }

            ZalveToLog.d(TAG, "-----------------init sdk--begin[2]------------------------");
            ZalveToLog.d(TAG, "init sdk--context=" + ZalveToImpl.context);

            // 保存初始化回调
            mInitCallBack = callBack;

            // 获取config单例
            config = BaseConfig.getInstance();
            // 清空数据
            config.clear();

            // 初使化RKCloudHttpKit
            zalveToHttpKit = ZalveToHttpKit.getInstance();
            
            // 初始化BaseMessageManager
            BaseMessageManager.getInstance();

            String pkg = SystemInfo.getPackage(context);
            String osName = SystemInfo.getOsName();
            String osVersion = SystemInfo.getOsVersion();
            String manufacturerStr = SystemInfo.getManufacturer();
            String deviceModelStr = SystemInfo.getDeviceModel();
            String sdktype = getZalveToTypeString();
            // The password is written as a fixed mask so it never reaches the log.
            ZalveToLog.d(TAG, String.format("init sdk--userName=%s pwd=%s package=%s OsName=%s OsVersion=%s "
                    + "Manufacturer=%s DeviceModel=%s ZalveToType=%s", 
                    userName, "******", pkg, osName, osVersion, manufacturerStr, deviceModelStr, sdktype));

            // 开启登录中
            initStatus = InitStatus.Progress;

            // From here on, profile results from BaseHttpManager are handled by mCallBack.
            BaseHttpManager.getInstance().setCallBack(mCallBack);
            // 保存用户名和密码
            config.put("key_user_name", userName);
            config.put("key_user_pwd", pwd);
            // The name is read back from config, so the field holds exactly what was saved.
            ZalveToImpl.userName = config.getString("key_user_name", "");

            // Success is reported synchronously here, without waiting for any server reply.
            initStatus = InitStatus.Sucess;
            ZalveToLog.d(TAG, "-----------------init sdk success --end------------------------");
            mInitCallBack.onSuccess();
        }
    }

	/** RKCloud是否初始化成功 **/
	public static boolean isSDKInitSuccess() {
		return (initStatus == InitStatus.Sucess);
	}

	public static boolean isSupportHistoryMessage() {
		ZalveToLog.v(TAG, "isSupportHistoryMessage : " + isSupportHistoryMessage);
		return isSupportHistoryMessage;
	}
	
	public static String notificationDisplayName(){
		// Null both before init and when no name is set.
		return (config != null ? config.getString("key_notification_name",null) : null);
	}
	
	 /**
     * 接收到token
     *
     * @param token 推送token
     */
    public static void onReceiveToken(String token) {
        // Ignores empty tokens and calls made before init. A token equal to the last registered
        // one changes nothing. A new token is saved, and if the SDK is initialized it is sent to
        // the server at once with the device details and the push service is started.
        ZalveToLog.i(TAG, "recive token : " + token);

        if (!TextUtils.isEmpty(token)) {
            if (null == config) {
                ZalveToLog.w(TAG, "recive token : " + token + ", but config was null.");
                return;
            }

            String lastToken = config.getString("key_last_xiaomi_registerid", "");
            if (!token.equals(lastToken)) {
                // Saved as the "new" id; an updateProfile success that reports a different id
                // later sends it again.
                ZalveToImpl.config.put("key_new_xiaomi_registerid", String.valueOf(token));

                if (initStatus == InitStatus.Sucess) {
                    String pkg = SystemInfo.getPackage(context);
                    String osName = SystemInfo.getOsName();
                    String osVersion = SystemInfo.getOsVersion();
                    String manufacturerStr = SystemInfo.getManufacturer();
                    String deviceModelStr = SystemInfo.getDeviceModel();

                    String sdktype = getZalveToTypeString();
                    ZalveToImpl.zalveToHttpKit.updateMyProfile(ZalveToImpl.session, ZalveToImpl.enterprisekey, userName, pwd,
                            pkg, osName, osVersion, SDK_VERSION, manufacturerStr, deviceModelStr, sdktype, token);
                    
                    ThirdPartPushManager.getPush().startPush();
                }
            }
        }

    }

	/**
	 * Reported in the init log and in every updateMyProfile call.
	 */
	private final static String SDK_VERSION = "3.2.6.1";

	/**
	 * The isRegistedLog flag ensures the receiver is registered at most once and is unregistered
	 * only when it is registered; Android throws IllegalArgumentException when unregistering a
	 * receiver that is not registered.
	 */
	private static synchronized void registerLogReciver(boolean isOpenLog){
		if( isOpenLog ){
			if(isRegistedLog){
				return;
			}
			isRegistedLog = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(BROADRECEIVER_ACTION_LOG);
			context.registerReceiver(internalBroadReceiver, filter);
		} else {
			if(!isRegistedLog){
				return;
			}
			isRegistedLog = false;
			context.unregisterReceiver(internalBroadReceiver);
		}
	}
	
	/**
	 * Registers the LPS listener for this TYPE only once. The AtomicBoolean is checked and set
	 * inside a block synchronized on that same object, so two threads cannot both register.
	 */
	private static void registerMessageListener(){
		synchronized (registerMessageListener) {
			if(registerMessageListener.get()){
				return;
			}
			registerMessageListener.set(true);
			LPS.registerNPSMessageListener(TYPE, new RKPushMessageListener() {
				@Override
				public void onReciveMessage(String type,final String message) {
                    ZalveToLog.d(TAG, "onReciveMessage---begin---received type = " + type + ", message = " + message);
					// Messages that arrive before init succeeds, or after unInit, are dropped.
					if (!isSDKInitSuccess()) {
						ZalveToLog.w(TAG, "onReciveMessage type = " + type + ", but sdk not init sucess so do nothing.");
						return;
					}
					// "NMN" triggers a message fetch over HTTP; any other payload goes straight to
					// BaseMessageManager.
					if(message.equals("NMN")){
		                if(isSDKInitSuccess()){
		                    ZalveToLog.d(TAG, "onReciveMessage--received NMN, and call getMmessage()");
		                    zalveToHttpKit.getMessage();
		                }else{
		                    ZalveToLog.w(TAG, "onReciveMessage--received NMN, but ZalveTo is uninit, so ingore.");
		                }
		                return;
					} else {
					    
					    BaseMessageManager.getInstance().onReceivedMessage(message);
					}
					ZalveToLog.d(TAG, "onReciveMessage---end---received  type = " + type + ", message = " + message);
				}
				
				@Override
				public void onReciveAuthResult(String type, boolean success) {
                    ZalveToLog.i(TAG, "onReciveAuthResult result : " + success);

					// 判断认证是否成功
					if (!success) {
						// 账号异常操作
						httpResponseOnAccountAbnormal(1011);
					}
				}
				
				@Override
				public void onConnectionChange(String type, com.calvodor.android.lps.ConnectState state) {
				    ZalveToLog.i(TAG, "onConnectionChange state : " + state);
					// Each time the connection is re-established, messages are fetched to catch
					// anything missed while disconnected.
					if(ConnectState.CONNECTED == state){
						if(!isSDKInitSuccess()){
							ZalveToLog.w(TAG,"onConnectionChange notify, but not init; so  just return.");
							return;
						}
						zalveToHttpKit.getMessage();
					}
				}
			});
		}
	}
	
	/**
	 * Only the init message type is handled: result 0 calls onSuccess and any other value is
	 * passed to onFail. Nothing happens when no init callback is stored.
	 */
	private static void sendMessage(int what,int result){
		if( what == MSG_WHAT_ZALVETO_INIT ){
			if ( mInitCallBack != null ){
				if ( result == 0 ){
					mInitCallBack.onSuccess();
				} else {
					mInitCallBack.onFail(result);
				}
			}
		}
	}
	
	
	/**
	 * Applies the same debug flag to the LPS layer and to the SDK logger.
	 */
	public static void setDebugMode(final boolean isShow){
		debugEnabled = isShow;
		LPS.setDebug(isShow);
		com.calvodor.sdkbase.ZalveToLog.setDebug(isShow);
	}
	
	
	public static void setHuaweiPushAppId(String huaweiAppId) {
	    ThirdPartPushManager.setHuaweiAppId(huaweiAppId);
	}
	
	/**
	 * Each mask type holds one callback; a new one replaces the old one, and null removes the
	 * registration.
	 */
	public static void setMessageCallBack(int msgMaskType,ZalveTo.MessageCallBack messageCallBack) {
	    if(null == messageCallBack) {
	        messageCallBacks.remove(msgMaskType);
	    }else {
	        messageCallBacks.put(msgMaskType, messageCallBack);
	    }
	}
	
	public static void setMiPushAppIdAndAppKey(String miPushAppId, String miPushAppKey) {
	    ThirdPartPushManager.setMiPushAppIdAndAppKey(miPushAppId, miPushAppKey);
	}
	
	/**
	 * Has no effect before init because config is null; an empty name removes the saved value.
	 */
	public static void setNotificationDisplayName(String notificationDisplayName){
        if (null != config) {
            if (TextUtils.isEmpty(notificationDisplayName)) {
				config.remove("key_notification_name");
			}else{
				config.put("key_notification_name", notificationDisplayName);
			}
        }
	}

    /**
     * 设置全局回调接口
     * 
     * @param callBack
     */
    public static void setOnZalveToFatalExceptionCallBack(ZalveToFatalExceptionCallBack callBack) {
        mAccountFatalCallBack = callBack;
    }

    /**
     * 设置用户自定义消息回调
     * 
     * @param callback 消息回调
     */
	public static void setOnZalveToReceivedUserDefinedMsgCallBack(ZalveToReceivedUserDefinedMsgCallBack callback) {
		BaseHttpManager.getInstance().setOnZalveToReceivedUserDefinedMsgCallBack(callback);
	}

    public static void setZalveToLogCallBack(ZalveToLogCallBack callBack) {
        ZalveToLog.setZalveToLogCallBack(callBack);
	}

    /**
     * 设置接入接入点域名、端口
     * 
     * @param rootHost
     * @param rootPort
     */
	public static void setRootHost(String rootHost,int rootPort){
		// Invalid host or port values are ignored. Valid ones are stored even before init, but are
		// passed to the HTTP kit only when it already exists.
		if (rootHost != null && !rootHost.equals("") && rootPort > 0) {
		    ZalveToImpl.rootHost = rootHost;
		    ZalveToImpl.rootPort = rootPort;
			if (null != zalveToHttpKit) {
				zalveToHttpKit.setRootHost(rootHost, rootPort);
			}
		}
	}
	/**
	 * Reads the push id and session before anything is cleared, then stops push and logs the push
	 * id out on the server when the session, push id and API host are all known. These steps run
	 * even when the status is already Idle; the teardown below does not.
	 */
	public static void unInit(){
	    // 在反注册前得到token和session，因为之后会清空config
        String pushId = "";
        // This local variable hides the field, which is why the reset at the end writes
        // ZalveToImpl.session.
        String session = null;
		if(null != config) {
		    pushId = config.getString("key_last_xiaomi_registerid", "");
			session = config.getString("key_user_session", "");
		}
		
		// 停止SDK内部的推送对象
		ThirdPartPushManager.getPush().stopPush(pushId);
		
		HttpHost apiHost = null;
		if(null != zalveToHttpKit) {
		    apiHost = zalveToHttpKit.getApiHost();
		}
		if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(pushId) && apiHost != null) {
		    ZalveToLog.i(TAG, "logout third push.");
		    LogoutManager.getInstance().logout(context, apiHost.getHostName(), apiHost.getPort(), pushId, session);
		}
		
		// 判断SDK是否已经反注册，如果已经反注册，直接返回
	    if(initStatus == InitStatus.Idle) {
            ZalveToLog.w(TAG, "-----------------sdk unInit----but status was idle-------------------");
            return;
        }
		
		// 重置SDK状态
		initStatus = InitStatus.Idle;
		
		ZalveToLog.w(TAG, "-----------------sdk unInit-----------------------");
		// 清空config数据
		if(config != null){
			config.clear();
		}
		// 销毁http client
		if(null != zalveToHttpKit) {
			zalveToHttpKit.destroyClient();
		}
		lps.unInit();
		// 取消注册日志广播
		if (null != context && null != internalBroadReceiver) {
			// Goes through registerLogReciver so that the receiver is unregistered only when it is
			// registered.
			registerLogReciver(false);
		}
		
		// 重置用户信息
        ZalveToImpl.session = "";
        userName = "";
        pwd = "";
        uid = "";
    
    }

    /**
     * Idle before init, after unInit and after a rejected profile; Progress during init; Sucess
     * once init or a profile result succeeds.
     */
    public enum InitStatus {
		/** 初始化SDK的状态 **/
		Idle,Progress,Fail,Sucess;
	}
	
	/**
	 * Callback for sending a user message: progress reports the size sent so far, success carries
	 * the result object and failure carries an error code.
	 */
	public interface ZalveToSendUserMsgCallBack {
	    /**
	     * 发送进度回调，返回实际传输到服务器的size
	     * 
	     * @param progress
	     */
	    public void onThreadProgress(Progress progress);
	    
	    /**
	     * 发送成功回调
	     * @param result 回调数据
	     */
	    public void onSuccess(Object result);
	    
	    /**
	     * 发送失败回调
	     * @param result 错误代码
	     */
	    public void onFailed(int result);
	}
	
	/**
	 * Action and extra keys of the broadcast that carries log lines into ZalveToLog.
	 */
	static final String BROADRECEIVER_ACTION_LOG = "action_remote_log";
	static final String BROADRECEIVER_ACTION_LOG_KEY_LEVEL = "remote_log_key_level";
	static final String BROADRECEIVER_ACTION_LOG_KEY_TAG = "remote_log_key_tag";
	static final String BROADRECEIVER_ACTION_LOG_KEY_CONTENT = "remote_log_key_content";
	/**
	 * Passes the level, tag and content of each log broadcast to ZalveToLog.log; the level
	 * defaults to 3 when the extra is missing.
	 */
	private static BroadcastReceiver internalBroadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( BROADRECEIVER_ACTION_LOG.equals(action) ){
				ZalveToLog.log(intent.getIntExtra(BROADRECEIVER_ACTION_LOG_KEY_LEVEL, 3),
						intent.getStringExtra(BROADRECEIVER_ACTION_LOG_KEY_TAG),
						intent.getStringExtra(BROADRECEIVER_ACTION_LOG_KEY_CONTENT));
			}
			
		}
	};
	
	/**
	 * 处理getProfile和updateProfile请求的结果
	 */
	private static BaseHttpManager.CallBack mCallBack = new BaseHttpManager.CallBack() {
		// Handles both getProfile and updateProfile results. The log receiver is registered on
		// every result, and its flag ignores repeat registrations.
		@Override
		public void doCallBack(com.calvodor.sdkbase.Result result) {
			ZalveToLog.d(TAG, "-----------------base:result[getProfile]--begin------------------------");
			ZalveToLog.d(TAG, "base:result[getProfile]--opCode=" + result.getResultCode());
			
			registerLogReciver(true);

			if (BaseHttpRequestType.BASE_GET_PROFILE == result.getType()) {
			    // 开户成功
                if (result.getResultCode() == 0) {
                    // The fatal-callback flag is cleared after the profile succeeds, so a later
                    // account error can notify the app again.
                    getProfileSuccessDo(result);
                    mIsDoFatalCallBack = false;
                } 
                // 暂时无法连接，使用本地信息初始化
                else if (result.getResultCode() == 1) {
                    // Code 1 means the server could not be reached, so the session is rebuilt from
                    // saved values instead of failing.
                    doOfflineInit();
                }
                // 其它错误信息，需要重新init
                else {
                    // Any other code clears the name and status and maps the server code to an app
                    // code: 1003 gives 1001, 1010 gives 1003, 1999 gives 1004, and anything else
                    // gives 1.
                    userName = "";
                    initStatus = InitStatus.Idle;
                    int errorCode = 1;
                    switch (result.getResultCode()) {
                    case 1003:
                        errorCode = 1001;
                        break;
                    case 1010:
                        errorCode = 1003;
                        break;
                    case 1999:
                        errorCode = 1004;
                        break;
                    default:
                        break;
                    }
                    sendMessage(MSG_WHAT_ZALVETO_INIT, errorCode);
                }
			} else if (BaseHttpRequestType.BASE_UPDATE_PROFILE == result.getType()) {
			    // 更新profile成功后，需要重置重要参数
                if (result.getResultCode() == 0) {
                    // Repeats the getProfile success steps but does not call the init callback or
                    // request a push token. In addition, it records the push id the server
                    // returned.
                    try {
                        JSONObject jsonObject = new JSONObject(result.getJsonResult());
                        zalveToHttpKit.setApiHost(jsonObject.getString("api"));
                        session = jsonObject.getString("ss");
                        uid = jsonObject.getString("uid");
                        
                        createGroupMaxNum = jsonObject.optInt("groupmax", 0);
                        groupUsersMaxNum = jsonObject.optInt("attendeemax", 0);
                        mediaMmsMaxSize = jsonObject.optInt("mmsmax", 0);
                        revokeMessageTimeout = jsonObject.optLong("revinter", 0L);
                        isSupportHistoryMessage = (jsonObject.optInt("suphis") == 0 ? false : true);
                        
                        // 暂时使用固定值
                        audioMmsDurationMaxNum = 60;
                        videoMmsDurationMaxNum = 10;
                        
                        HashMap<String, String> loginValues = (HashMap<String, String>)result.obj;
                        userName = loginValues.get("userName");
                        pwd = loginValues.get("pwd");
                        
                        // 保存当前account的third push id
                        String mId = loginValues.get("mid");
                        // The returned id becomes the last registered push id, which
                        // onReceiveToken compares new tokens against and unInit logs out.
                        if(!TextUtils.isEmpty(mId)) {
                            config.put("key_last_xiaomi_registerid", String.valueOf(mId));
                            LogoutManager.getInstance().clearCache(context, mId);
                        }
                        String lps = jsonObject.getString("lps");
                        config.put("key_is_support_history", jsonObject.optInt("suphis", 0));
                        config.put("key_user_session", session);
                        config.put("key_api_host", jsonObject.getString("api"));
                        config.put("key_user_name", userName);
                        config.put("key_user_pwd", pwd);
                        config.put("key_user_uid", uid);
                        config.put("key_user_lps", lps);
                        config.put("key_user_group_max", createGroupMaxNum);
                        config.put("key_user_attend_max", groupUsersMaxNum);
                        config.put("key_mediafile_size_max", mediaMmsMaxSize);
                        config.put("key_duration_audiomms_max", audioMmsDurationMaxNum);
                        config.put("key_duration_videomms_max", videoMmsDurationMaxNum);
                        
                        initStatus = InitStatus.Sucess;
                        String[] lpsServers = lps.split(":");
                        ZalveToImpl.lps.init(ZalveToImpl.context, ZalveToImpl.uid, lpsServers[0], lpsServers[1], ZalveToImpl.session, ZalveToImpl.uid);
                        ZalveToImpl.lps.startLPS(ZalveToImpl.uid, lpsServers[0], lpsServers[1], ZalveToImpl.session, ZalveToImpl.uid);
                        
                        ZalveToLog.d(TAG, "init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);

                        // 本地信息更新完成后拉取消息
                        zalveToHttpKit.getMessage();
                        
                        mIsDoFatalCallBack = false;
                        
                        // 新的推送id与当前不同时更新到云端
                        String psuhId = config.getString("key_new_xiaomi_registerid", "");
                        // When the id saved by onReceiveToken is non-empty and differs from the
                        // one just confirmed, it is sent in another update.
                        if (!TextUtils.isEmpty(psuhId) && !psuhId.equals(mId)) {
                            String pkg = SystemInfo.getPackage(context);
                            String osName = SystemInfo.getOsName();
                            String osVersion = SystemInfo.getOsVersion();
                            String manufacturerStr = SystemInfo.getManufacturer();
                            String deviceModelStr = SystemInfo.getDeviceModel();
                            String sdktype = getZalveToTypeString();
                            
                            ZalveToImpl.zalveToHttpKit.updateMyProfile(ZalveToImpl.session, ZalveToImpl.enterprisekey, userName, pwd,
                                    pkg, osName, osVersion, SDK_VERSION, manufacturerStr, deviceModelStr, sdktype, psuhId);
                        } 
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if((1011 == result.getResultCode())) {
                    httpResponseOnAccountAbnormal(1011);
                } else if(1010 == result.getResultCode()){
                    httpResponseOnAccountAbnormal(1010);
                }
			}
			ZalveToLog.d(TAG, "-----------------base:result[getProfile]--end------------------------");
		}

		
	};

	
	/**
	 * The only message type that sendMessage handles.
	 */
	private static final int MSG_WHAT_ZALVETO_INIT = 0x1;

    /**
     * Returns true only when this pid is listed with a process name equal to the package name,
     * which is the app's default process; a process named "pkg:remote" returns false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
