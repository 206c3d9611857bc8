/*
 * Runs the chat side of the SDK as one lazily made singleton: it sends new and forwarded messages,
 * downloads attachments and thumbnails, creates groups, pulls group lists, members and reminder
 * settings from the server, and deletes chats, messages and their local files. Per-account state
 * (mChatDao, mConfig, the two download task maps, ROOT_DIR) stays null or stale until
 * isBaseSDKInit opens it for the signed-in account, and it is rebuilt when the account changes.
 * Server calls are Request objects with an HttpCallback, handed to ZalveTo.chatRequest or
 * httpCacheSend. Each response is written to mChatDao first, then the caller's
 * ZalveToChatRequestCallBack or the registered listeners are told. Server result codes are
 * translated into the codes given to onFailed, and failed fetches of all groups or of reminder
 * settings retry on a Timer.
 */
package com.calvodor.chat.impl;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.LocalMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatConfigManager;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.SingleChat;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.interfaces.ZalveToChatContactCallBack;
import com.calvodor.chat.interfaces.ZalveToChatGroupCallBack;
import com.calvodor.chat.interfaces.ZalveToChatReceivedMsgCallBack;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calvodor.chat.entity.GMG;
import com.calvodor.chat.entity.MMS;
import com.calvodor.chat.entity.ODR;
import com.calvodor.chat.util.ChatUtils;
import com.calvodor.chat.ZalveToChatBaseMessage.MSG_STATUS;
import java.util.TimerTask;

/**
 * A single instance is shared by the whole process; the account-bound fields below are swapped out
 * by isBaseSDKInit when another user signs in, while the object itself is never replaced.
 */
public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager {

	private static final String TAG = ZalveToChatMessageManagerImpl.class.getSimpleName();

	
	/**
	 * Only written to the log, once on each getInstance call.
	 */
	private static final String SDK_VERSION = "2.0.2";

	
	/**
	 * Set on the first getInstance call that finds a context, then returned by every later call.
	 */
	private static ZalveToChatMessageManagerImpl mInstance = null;


	/**
	 * Taken from ZalveTo when the singleton is built; isBaseSDKInit reports false while it is
	 * null, so nothing account-bound is opened without it.
	 */
	private Context mContext;

	
	/**
	 * Folder name placed under the app's external files dir (or internal files dir) to form
	 * ROOT_DIR, and also the first part of TEMP_DIR.
	 */
	static final String SDK_ROOT_DIR = "com.calvodor.foundation.sdk";
//sdk根目录名称
    private static String ROOT_DIR;
 
    /**
     * One database per account: the signed-in user name is appended, so account "u1" gets the
     * database named by this prefix followed by "u1".
     */
    private static final String DATABASE_NAME_PREFIX = "zalveto_chatsdk_db_";

    
    /**
     * A relative path built from SDK_ROOT_DIR plus "/temp/"; it is not resolved against ROOT_DIR.
     */
    public static final String TEMP_DIR = String.format("%s/temp/", SDK_ROOT_DIR);

	
	/**
	 * Subfolder names used under ROOT_DIR/<account>/; getMediaDir picks the audio, video or image
	 * one by message class and DIR_FILE_FLAG for every other class.
	 */
	public static final String DIR_AUDIO_FLAG = "audios";

	public static final String DIR_VIDEO_FLAG = "videos";

	public static final String DIR_IMAGE_FLAG = "images";

	public static final String DIR_FILE_FLAG = "files";

	public static final String DIR_BG_FLAG = "bgs";

	// 消息中正文最大允许编码后的长度
    public static final int MMS_SEND_CONTENT_MAX_LENGTH = 1024;

    // 消息中扩展字段最大编码允许后的长度
    public static final int MMS_EXTENSION_MAX_LENGTH = 1024;

	
    /**
     * Null until isBaseSDKInit runs with a signed-in account; replaced by a new DAO on an account
     * change, so code paths that skip isBaseSDKInit see whichever account was opened last.
     */
    private ChatDao mChatDao;
 // 执行聊天相关操作的DAO
    private ZalveToChatConfigManager mConfig;
 //client配置信息
    
    public static final int SYNC_GROUP_INFO_OR_USERS_INTERVAL = 600000;
 // 查询群信息或成员信息的时间间隔（10分钟）
    private static final int DOWNING_FAILED_INTERVAL_TIME = 120000;
 // 2分钟
    
    private static final int MSGSERIALNUM_MAXLENGTH = 100;
 // 消息序列号的最大长度
    private static final int CREATE_GROUP_GROUPNAME_MAX_LENGTH = 30;
 // 在创建群时群名的最大长度
    private static final int ACCOUNT_MAXLENGTH = 50;
 // 账号的最大长度
    
    // SDK监听器
    protected ZalveToChatReceivedMsgCallBack mReceivedMsgListener;
 // 消息状态监听器
    protected ZalveToChatContactCallBack mContactListener;
 // 联系人监听器
    protected ZalveToChatGroupCallBack mGroupListener;
 // 群监听器
    
    protected Map<String, Long> mDownThumbMsgs;
 // 下载缩略图的任务消息
    protected Map<String, Long> mDownMedaiMsgs;
 // 下载多媒体消息的任务
    
    protected static List<String> mRecordGroupIds = null;
 // 最新群消息提醒列表
    
    private Timer mSetMsgRemindTimer;
 // 设置消息提醒的timer
    private static final int SET_MSG_REMIND_MAX_COUNT = 10;

    private int mSetMsgRemindCount = 0;

    
    private static final int GET_ALL_GROUPS_INFO_MAX_COUNT =  10;
 // 获取所有群信息的次数限制
    private Timer mGetAllGroupInfoTimer;
 // 获取所有群信息的timer
    private int mGetAllGroupsInfoCount = 0;
 // 全量获取所有群的次数
    
    private static final int GET_MSG_REMIND_MAX_COUNT = 10;
//当前群消息提醒 最大尝试次数 
    private Timer mGetMsgRemindTimer;

    /**
     * Raised by each getMsgRemindReTry call; once it passes 10 no further retry is scheduled, and
     * it only grows there.
     */
    private int mGetMsgRemindCount = 0;

    
    /**
     * Started against the account database in isBaseSDKInit; clearOtherPlatformNewMMSCounts hands
     * its request to it instead of calling ZalveTo.chatRequest directly.
     */
    private HttpCacheSend httpCacheSend = new HttpCacheSend();

    
    /**
     * Account whose data is currently open; isBaseSDKInit compares it with the signed-in name, and
     * getMediaDir uses it as the per-account folder name.
     */
    private String mLastUserAccount;
 // 本次登入帐号     
    
	public static ZalveToChatMessageManagerImpl getInstance() {		
	    ZalveToLog.i(TAG, "getInstance --sdk version = " + SDK_VERSION);
	    
		// Without an SDK context no instance is made and null is returned, so callers must check
		// the result.
		if(ZalveTo.getContext() == null) {
			ZalveToLog.w(TAG, "getInstance--context forbid to null.");
			return null;
		} else if(mInstance == null) {
			// Made only once; later calls return this object even if the context has changed
			// since.
			mInstance = new ZalveToChatMessageManagerImpl();			
		}
		return mInstance;
	}

	
	private ZalveToChatMessageManagerImpl() {
	    // Only the context is kept here; database, settings and task maps wait for isBaseSDKInit,
	    // because the signed-in account is not known yet.
	    mContext = ZalveTo.getContext();
	}

	
	   
    /**
     * Stores the message (or re-marks it on a resend), picks the endpoint from chat type and
     * message class, fills in the form and uploads, then queues the request; the response sets
     * SEND_SENDED or SEND_FAILED in the database and translates the server code for
     * requestCallBack. requestCallBack must be non-null, and mChatDao must already be open.
     */
    private void realSendMsg(final ZalveToChatBaseMessage msgObj, final boolean isResend, final ZalveToChatRequestCallBack requestCallBack) {
    	ZalveToLog.d(TAG, "realSendMsg--begin");
    	    	
    	// Tip and local messages exist only on this device; they are refused with 2004 before any
    	// row is written.
    	if(msgObj instanceof TipMessage || msgObj instanceof LocalMessage) { // 不支持提示类型和本地消息类型
    		requestCallBack.onFailed(2004, null);
    		ZalveToLog.w(TAG, "sendChatMsg--end, reason:unsupport type of send msg.");
    		return;
    	}
    	    	
    	// A chat with no stored row is treated as a single chat, so the first message to a new
    	// contact creates a SINGLE chat.
    	ZalveToChatBaseChat chatBaseInfo = mChatDao.queryChatBaseInfo(msgObj.mChatId);
    	final String chatType = (chatBaseInfo == null ? "SINGLE" : chatBaseInfo.getChatType());
    	
    	//插入消息
    	if(isResend) {    				
    		// A resend keeps its existing row; updateChatMsgStatus with updateTime also writes
    		// msg_time, so the 2-minute send timeout in updateDowningOrSendingMsg counts from the
    		// resend, not the first try.
    		msgObj.mMsgTime = System.currentTimeMillis()/1000; // 保存发送时间（秒）
	    	msgObj.mStatus = ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDING;
    		updateChatMsgStatus(msgObj.mMsgSerialNum, ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDING, true);
    	} else {
    		// A new message is inserted before the upload starts, so it is visible as sending
    		// while the request is in flight.
    		mChatDao.addChatMsg(chatType, msgObj);
    	}
    	
    	// Used only to log how long the server took to answer.
    	final long sendStartTime = System.currentTimeMillis();
    	
    	Request request = null;
    	// Endpoint table: text and custom messages go to sendMessage or sendGroupMessage; image,
    	// audio, video and file messages go to the sendMms or sendGroupMms variant.
    	if ("SINGLE".equals(chatType)) { // 私聊
    		if(msgObj instanceof TextMessage || msgObj instanceof CustomMessage) {
    			request = new Request(ChatHttpType.SEND_MESSAGE, ZalveTo.getAPIHost(), "/3.0/sendMessage.do");
        	} else if(msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof VideoMessage || msgObj instanceof FileMessage) {
        		request = new Request(ChatHttpType.SEND_MMS, ZalveTo.getAPIHost(), "/3.0/sendMms.do");
        	}    		
    	} else if("GROUP".equals(chatType)) { // 群聊
    		if(msgObj instanceof TextMessage || msgObj instanceof CustomMessage) {
    			request = new Request(ChatHttpType.SEND_GROUP_MESSAGE, ZalveTo.getAPIHost(), "/3.0/sendGroupMessage.do");
        	} else if(msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof VideoMessage || msgObj instanceof FileMessage) {
        		request = new Request(ChatHttpType.SEND_GROUP_MMS, ZalveTo.getAPIHost(), "/3.0/sendGroupMms.do");
        	}    		
    	}
    	
    	request.params = new HashMap<String, String>();
    	request.files = new HashMap<String, File>();
    	    	    	
    	String displayName = ZalveTo.notificationDisplayName();
    	// The sender display name is always sent, as an empty string when none is set.
    	request.params.put("srcname", TextUtils.isEmpty(displayName) ? "" : displayName);
    	
    	// Groups are addressed by gid, and text messages also carry their at-user list as
    	// "remind"; single chats are addressed by "dest" with the peer id.
    	if ("GROUP".equals(chatType)) {
    		request.params.put("gid", msgObj.mChatId);
    		if (msgObj instanceof TextMessage) {
        		String atUser = ((TextMessage)msgObj).getAtUser();
        		request.params.put("remind", atUser);
        	}
    	} else {
    		request.params.put("dest", msgObj.mChatId);
    	}

    	// Lower-casing with Locale.US keeps the mime value the same on every device language.
    	request.params.put("mime", msgObj.getType().toLowerCase(Locale.US));
        // The client serial number travels with the message so the server copy and the local row
        // share one id.
        request.params.put("id", msgObj.mMsgSerialNum);
        request.params.put("ext", TextUtils.isEmpty(msgObj.mExtension) ? "" : msgObj.mExtension);
        // Absent extension and summary are sent as empty strings, never left out.
        request.params.put("msgsum", TextUtils.isEmpty(msgObj.getmMsgSummary()) ? "" : msgObj.getmMsgSummary());
    	    	
    	// Text and custom messages put their body in "text"; media messages upload the file from
    	// mFilePath under the "file" part instead.
    	if(msgObj instanceof TextMessage || msgObj instanceof CustomMessage) {
        	request.params.put("text", msgObj.mContent);
    	} else if(msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof FileMessage) {   		
    		request.params.put("filename", msgObj.mFileName);
    		request.params.put("size", String.valueOf(msgObj.mFileSize));
    		request.files.put("file", new File(msgObj.mFilePath)); // 添加文件
    	} else if(msgObj instanceof VideoMessage) {
    		// Videos upload their thumbnail from mThumbPath as a second part next to the video
    		// file.
    		request.params.put("filename", msgObj.mFileName);
    		request.params.put("size", String.valueOf(msgObj.mFileSize));
    		request.files.put("file", new File(msgObj.mFilePath)); // 添加文件
    		request.files.put("thumbnail", new File(msgObj.mThumbPath)); // 添加缩略图
    	}
    	
    	// Duration is sent only for audio and video messages.
    	if(msgObj instanceof AudioMessage || msgObj instanceof VideoMessage) {
    		request.params.put("duration", String.valueOf(msgObj.mDuration));
    	}
    	
    	request.mHttpCallback = new HttpCallback() {
    		public void onThreadResponse(Result result) {
    			ZalveToLog.d(TAG, "realSendMsg()--onThreadResponse--opCode=" + result.getResultCode());
    			
    			final int code = result.getResultCode();
    			// For a single chat, 1006 clears the chat's local data and fails with 5; for a
    			// group chat it skips the status update and falls through to the generic mapping
    			// below, which gives onFailed(1).
    			if(1006 == code) {
    				if ("SINGLE".equals(chatType)) {
    					mChatDao.clearChatAllInfos(msgObj.mChatId);
						requestCallBack.onFailed(5, null);
						return;
    				}
    			} else if(3006 == code) {
    			    mChatDao.clearChatAllInfos(msgObj.mChatId);
                    requestCallBack.onFailed(2022, null);
                    return;
    			} else if(3004 == code) {
    			    mChatDao.clearChatAllInfos(msgObj.mChatId);
                    requestCallBack.onFailed(2021, null);
                    return;
    			} else {
				    // Every other code updates the row: 0 marks it SEND_SENDED, any other marks it
				    // SEND_FAILED.
				    ContentValues values = new ContentValues();
    				if (0 == result.getResultCode()) {
    				    try {
                            // The server file id is stored as file_id, 0 when missing; if the body
                            // is not JSON the row is still marked SEND_SENDED, just without a file
                            // id.
                            long fileId = new JSONObject(result.getJsonResult()).optLong("fileid", 0);
                            values.put("file_id", fileId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
				        
	    				values.put("status", ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDED.name());
	    			} else {
	    				values.put("status", ZalveToChatBaseMessage.MSG_STATUS.SEND_FAILED.name());
	    			}
	    			mChatDao.updateChatMsg(msgObj.mMsgSerialNum, values);
    			}
    			
				// Codes that reach here map as 0 to onSuccess, 1 to 2, 2001 to 2003, 9999 to 3,
				// and anything else to 1; for example a server 2001 gives onFailed(2003).
				int result2UserCode = 1;
    			if (result.getResultCode() == 0) {
    				requestCallBack.onSuccess(null);
    			} else {
    				if (code == 1) {
    					result2UserCode = 2;
    				} else if (code == 2001) {
    					result2UserCode = 2003;
    				} else if (code == 9999) {
    					result2UserCode = 3;
    				} else {
    					result2UserCode = 1;
    				}
    				
    				requestCallBack.onFailed(result2UserCode, null);
    			}
    			
    			ZalveToLog.d(TAG, String.format("realSendMsg--response time=%dms", System.currentTimeMillis() - sendStartTime));
    		};

    		// Upload progress is capped at 99, so the caller sees 100% only through onSuccess or
    		// onFailed.
    		public void onThreadProgress(Progress progress) {
    			// 进度最多报到99
    			int startProress = progress.value >= 100 ? 99 : progress.value;
    			
    			requestCallBack.onProgress(startProress);
    		};
    	};
    	
    	// The request is queued; this method returns before any callback runs.
    	ZalveTo.chatRequest(request);
    	ZalveToLog.d(TAG, "realSendMsg--end");
    }

    
    /**
     * Fetches the group's member accounts, stores them without the signed-in account, stamps
     * users_last_synctime and tells the group listener when the stored list changed; 3004 means
     * the group is gone and removes it locally.
     */
    private void syncGroupUsers(final String groupId) {
    	ZalveToLog.d(TAG, "syncGroupUsers--begin");
    	
    	final long syncGroupUsersStartTime = System.currentTimeMillis();
    	
    	Request request = new Request(ChatHttpType.GET_GROUP_USERS, ZalveTo.getAPIHost(), "/3.0/getGroupMemberInfo.do");
        request.params = new HashMap<String, String>();
        request.params.put("gid", groupId);
                	
        request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, "syncGroupUsers--onThreadResponse--opCode=" + result.getResultCode());
		        
		        String currGroupId = groupId;
		        if (0 == result.getResultCode()) {
                    
		            // If the group was deleted locally while the request was out, the answer is
		            // dropped so the group is not recreated.
		            if (!mChatDao.isExistGroupChat(currGroupId)) {
		                // 本地已删除该群
		                return;
		            }
		            
                    List<String> userNos = new ArrayList<String>();
                    JSONObject groupUsersJson;
                    try {
                        groupUsersJson = new JSONObject(result.getJsonResult());
                        
                        // Members come as a plain "result" array of account strings; a missing
                        // array or a parse error leaves the list empty or partly read.
                        JSONArray jsonArray = groupUsersJson.optJSONArray("result");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String curUserNo = jsonArray.getString(i);
                                userNos.add(curUserNo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    // An empty list never reaches the DAO, so an unreadable answer leaves the
                    // stored members as they were.
                    if(userNos.size() > 0)  { 
                        // The signed-in account is removed once; the stored member list holds only
                        // other users.
                        if (userNos.contains(ZalveTo.getUserName())) {
                            userNos.remove(ZalveTo.getUserName());
                        }
                        
                        // The sync time and listener events happen only when the DAO reports
                        // changed rows, so an unchanged member list fires nothing.
                        if(mChatDao.syncGroupUsers(currGroupId, userNos) > 0) {
                            ContentValues values = new ContentValues();
                            values.put("users_last_synctime", System.currentTimeMillis());
                            mChatDao.updateChatInfo(currGroupId, values);
                            
                            if (mGroupListener != null) {
                                // 执行事件监听器
                                mGroupListener.onGroupInfoChanged(currGroupId);
                                // All three listener calls fire on a change; the 6 is passed
                                // through as is.
                                mGroupListener.onGroupInfoChanged(currGroupId, 6);
                                mGroupListener.onGroupUsersChanged(currGroupId);
                            }
                        }
                    }
        		} else if(3004 == result.getResultCode()){
    			    // 3004 drops the group's chat, messages and members locally, and the listener
    			    // gets onGroupRemoved with reason 0.
    			    mChatDao.clearChatAllInfos(currGroupId);
    				// 执行事件监听器
    				if (mGroupListener != null) {
    					mGroupListener.onGroupRemoved(currGroupId, 0);
    				}
    			}
		        
		        ZalveToLog.d(TAG, String.format("syncGroupUsers--response time=%dms", System.currentTimeMillis() - syncGroupUsersStartTime));
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
			}
		};
		
		ZalveTo.chatRequest(request);
		ZalveToLog.d(TAG, "syncGroupUsers--end");
    }

    
    /**
     * 更新下载中或发送中的消息，判断消息是否超时
     */
    private List<ZalveToChatBaseMessage> updateDowningOrSendingMsg(List<ZalveToChatBaseMessage> checkMsgs) {
        // One clock reading serves the whole list, so every message is judged against the same
        // moment.
        final long startTime = System.currentTimeMillis();
        
    	// The result holds every input message in input order; only statuses change, in place, on
    	// the same objects.
    	List<ZalveToChatBaseMessage> showMessages = new ArrayList<ZalveToChatBaseMessage>(checkMsgs.size());
    	
    	for (ZalveToChatBaseMessage msgObj : checkMsgs) {
    	    switch (msgObj.mStatus) {
    	        // mMsgTime is in seconds, so it is scaled to ms; e.g. sent at 1000 s and checked
    	        // at 1,120,000 ms gives 120,000 ms, which reaches the limit and turns the message
    	        // SEND_FAILED.
    	        case SEND_SENDING: // 检查发送中的消息
    	            // 超时时间已过，显示为失败， 并更新数据库中的状态，否则应该继续保持在sending状态
    	            if (startTime - msgObj.mMsgTime*1000 >= DOWNING_FAILED_INTERVAL_TIME) {
                        // The database is updated without touching msg_time, and
                        // updateChatMsgStatus tells the message listener.
                        updateChatMsgStatus(msgObj.mMsgSerialNum, ZalveToChatBaseMessage.MSG_STATUS.SEND_FAILED, false);
                        msgObj.mStatus = ZalveToChatBaseMessage.MSG_STATUS.SEND_FAILED;
    	            }
    	            break;
    	        // A downloading message with no entry in mDownMedaiMsgs has no running download
    	        // (the entry is removed when the download thread ends, and the map is new after an
    	        // account change), so it fails at once.
    	        case RECEIVE_DOWNING:// 检查下载中的多媒体消息
    	            // 读取当前下载消息记录的时间戳
    	            long downingLastTime = 0;
                    Long downingTime = mDownMedaiMsgs.get(msgObj.mMsgSerialNum);
                    if (downingTime != null) {
                        downingLastTime = downingTime;
                    }
                    
                    // 超时时间已过，显示为失败， 并更新数据库中的状态，否则保持现有状态
                    if (downingLastTime <= 0 || startTime - downingLastTime >= DOWNING_FAILED_INTERVAL_TIME) {
                        updateChatMsgStatus(msgObj.mMsgSerialNum, ZalveToChatBaseMessage.MSG_STATUS.RECEIVE_DOWNFAILED, false);
                        msgObj.mStatus = ZalveToChatBaseMessage.MSG_STATUS.RECEIVE_DOWNFAILED;
                        // The stale entry is dropped so a new downMediaFile call is not refused as
                        // a duplicate.
                        mDownMedaiMsgs.remove(msgObj.mMsgSerialNum); // 移除超时的任务
                    }
                    break;
                default:
                    break;
            }
    	    
            // 检查图片消息的缩略图和视频消息的缩略图  如果不存在需要发起下载
            if ((msgObj instanceof ImageMessage || msgObj instanceof VideoMessage) && !mDownThumbMsgs.containsKey(msgObj.mMsgSerialNum)) {
            	// Missing thumbnails of image and video messages are fetched in the background
            	// with no callback; realDownMediaMMS itself refuses when there is no file id or a
            	// download is already running.
            	if (TextUtils.isEmpty(msgObj.mThumbPath)) {// 下载缩略图
                    realDownMediaMMS(msgObj, true, null);
            	} else {
            		File thumbnailFile = new File(msgObj.mThumbPath);
                    if (!thumbnailFile.exists()) {// 下载缩略图
                        realDownMediaMMS(msgObj, true, null);
                    }
            	}
            }
            
            // 最终添加到消息列表
            showMessages.add(msgObj);
    	}
    	
    	ZalveToLog.d(TAG, String.format("updateDowningOrSendingMsg--time=%dms", System.currentTimeMillis() - startTime));
    	
    	return showMessages;
    }

    
    /**
     * SDK内部调用方法
     * 更新数据库中的消息，更新成功时通知监听器
     */
    private long updateMsg(ZalveToChatBaseMessage msgObj) {
    	// Returns the DAO's changed-row count; the listener fires only when at least one row
    	// changed.
    	long result = mChatDao.updateChatMsg(msgObj);
    	if (result > 0 && mReceivedMsgListener != null) {
    		mReceivedMsgListener.onMsgHasChanged(msgObj.getMsgSerialNum());
    	}
    	return result;
    }

    
    /**
     * <p>添加本地消息（非聊天过程中的消息）</p>
     * <p>注意：</p>
     * <li>会话不存在时，由chatClassObj决定会话类型(单聊or群聊)</li>
     * 
     * @param msgObj LocalMessage类型的消息
     * @param chatClassObj 会话场景
     * @return SDK未初始化或参数无效时返回0，否则返回添加消息的结果
     */
    @Override
    public long addLocalMsg(LocalMessage msgObj, Class<? extends ZalveToChatBaseChat> chatClassObj) {
    	// Returns 0 when the SDK or account data is not ready or an argument is missing, without
    	// writing anything.
    	long result = 0;
    	if (!isBaseSDKInit() || msgObj == null || TextUtils.isEmpty(msgObj.mChatId) || chatClassObj == null) {
    		return result;
    	}
    	ZalveToLog.i(TAG, "addLocalMsg -- msgObj = " + msgObj + ", chatClassObj = " + chatClassObj);
    	
    	String chatType = null;
    	ZalveToChatBaseChat chatObj = mChatDao.queryChatBaseInfo(msgObj.mChatId);
    	
    	// A stored chat keeps its own type; chatClassObj only matters when no chat row exists yet.
    	if (chatObj != null) {
    		chatType = chatObj.getChatType();
    		
    		// A group whose details were never fetched (mInfoLastSyncTime 0 or less) gets an async
    		// syncGroupInfo; the message is added without waiting for it.
    		if (chatObj instanceof GroupChat && chatObj.mInfoLastSyncTime <= 0) {
    			// 同步群最新信息
    			syncGroupInfo(msgObj.getChatId());
    		}
    	} else {
    	    // A new chat becomes SINGLE or GROUP by class; for any other class chatType stays null
    	    // and is passed to addChatMsg as is.
    	    if (SingleChat.class.equals(chatClassObj)) {
                chatType = "SINGLE";
            } else if (GroupChat.class.equals(chatClassObj)) {
                chatType = "GROUP";
                
                // 同步群最新信息
                syncGroupInfo(msgObj.getChatId());
            }
    	}
    	
    	result = mChatDao.addChatMsg(chatType, msgObj);
    	return result;
    }


	/**
	 * Creates a group on the server with the given name and the cleaned member list. On success it
	 * stores the group, a join tip message, the members and the last-message info locally, then
	 * calls onSuccess with the gid. Bad arguments (under 2 users, empty name or a name over 30
	 * characters, no callback) return without any callback.
	 */
	@Override
	public void applyGroup(List<String> users, final String name, final ZalveToChatRequestCallBack requestCallBack) {
        ZalveToLog.d(TAG, "applyGroup--begin");
		
        //校验参数
        if (users == null || users.size()<2 || TextUtils.isEmpty(name) || name.length()>30 || requestCallBack == null) {
        	ZalveToLog.w(TAG, "applyGroup--end, reason:some params is null.");
            return;
        }
        
        // Checks only the base SDK state, so the account data is not opened here; the response
        // handler writes through whatever mChatDao holds.
        if (!ZalveTo.isSDKInitSuccess()) {
            requestCallBack.onFailed(4, null);
            return;
        }
        
        // The limit is checked on the raw list, before trimming, de-duplication and removal of the
        // own account; e.g. with a maximum of 100, a list of 100 entries fails with 2024.
        if (users.size() >= getMaxNumOfGroupUsers()) {
            requestCallBack.onFailed(2024, null);
            ZalveToLog.w(TAG, "applyGroup--end, reason:users count beyond.");
            return;
        }
        
        final List<String> mUserNames = new ArrayList<String>(users.size());
        // Each name is trimmed and lower-cased; an empty name, or one over 50 characters after
        // trimming, fails the whole call with 3, while the own account and repeats are silently
        // skipped. For example [" B", "b", own] becomes ["b"].
        for (String userName : users) {
            if (TextUtils.isEmpty(userName)) {
                requestCallBack.onFailed(3, null);
                return;
            }

            userName = userName.trim().toLowerCase(Locale.US);
            if (userName.length() > 0 && userName.length() <= 50) {
                // 自己的账号和重复账号不加入成员列表
                if (!userName.equals(ZalveTo.getUserName()) && !mUserNames.contains(userName)) {
                	mUserNames.add(userName);
                } else {
                    ZalveToLog.w(TAG, "applyGroup--userName not add members account = " + userName);
                }
            } else {
                requestCallBack.onFailed(3, null);
                ZalveToLog.w(TAG, "applyGroup--end, reason:accounts is empty or repeat, or contain yourself account.");
                return;
            }
        }

		// Only used to log the response time.
		final long requestStartTime = System.currentTimeMillis();
    	final String urlPath = "/3.0/createGroup.do";
        Request request = new Request(ChatHttpType.APPLY_GROUP, ZalveTo.getAPIHost(), urlPath);
        request.params = new HashMap<String, String>();
        request.params.put("gname", name);
        // Members are sent as one string built by ChatUtils.joinStrings from the cleaned list.
        request.params.put("members", ChatUtils.joinStrings(mUserNames));

        request.mHttpCallback = new HttpCallback() {
            
            @Override
            public void onThreadProgress(Progress progress) {
            }
            
            @Override
            public void onThreadResponse(Result result) {
                ZalveToLog.d(TAG, "applyGroup--onThreadResponse--opCode=" + result.getResultCode());
                
            	String gid = null;
                if (result.getResultCode() == 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(result.getJsonResult());
                        // gid is "" when the answer has none; it stays null if the body is not
                        // JSON at all.
                        gid = jsonObj.optString("gid", "");
                        
                        //build group info
                        ZalveToChatBaseChat group = new GroupChat();
                        group.mChatId = gid;
                        group.mCreater = ZalveTo.getUserName();
                        group.mChatName = name;
                        group.mCreatedTime = System.currentTimeMillis();
                        // New groups start with reminders on, invite rights from the answer
                        // (default 1), and both sync times at now, so addLocalMsg will not trigger
                        // a sync for them.
                        group.mRemindStatus = 1;
                        group.mInviteAuth = jsonObj.optInt("invite", 1);
                        group.mInfoLastSyncTime = System.currentTimeMillis();
                        group.mUserLastSyncTime = System.currentTimeMillis();
                        group.mTotalUsersCount = jsonObj.optInt("total", 0);
                        
                        //build join msg info
                        ZalveToChatBaseMessage	msg = createJoinEventMsg(gid, ZalveTo.getUserName(), mUserNames, System.currentTimeMillis() / 1000);
                        mChatDao.addChatMsg("GROUP", msg);
                        
                        mChatDao.updateChatSl(gid, -1L);
                        // The join tip is recorded as the chat's latest message before the chat
                        // row is saved, and the last-message info is recomputed after the members
                        // are stored.
                        group.mLastMsgId = 0L;
                        group.mLastMsgCreatedTime = msg.mCreatedTime;
                        mChatDao.updateChatInfo(group);
                        mChatDao.syncGroupUsers(gid, mUserNames);
                        mChatDao.updateChatLastMsgInfo(gid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                // A 0 result always reaches onSuccess, even when parsing above threw; gid is then
                // "" or null.
                if (result.getResultCode() == 0) {
                    requestCallBack.onSuccess(gid);
                } else if (3003 == result.getResultCode()) {
		        	try {
		        		JSONObject jsonObj = new JSONObject(result.getJsonResult());
		        		String repeatName = jsonObj.optString("fail", "");
						requestCallBack.onFailed(5, repeatName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        } else {
                    // Other codes map as 1 to 2, 9999 to 3, 3001 to 2024, 3002 to 2023, and
                    // anything else to 1.
                    int opCode;
                    switch (result.getResultCode()) {
                        case 1:
                            opCode = 2;
                            break;
                        case 9999:
                            opCode = 3;
                            break;
                        case 3001:
                            opCode = 2024;
                            break;
                        case 3002:
                        	opCode = 2023;
                            break;
                        default:
                            opCode = 1;
                            break;
                    }
                    
                    requestCallBack.onFailed(opCode, null);
                }
                
                ZalveToLog.d(TAG, String.format("applyGroup--response time=%dms", (System.currentTimeMillis() - requestStartTime)));
            }
        };
        
        ZalveTo.chatRequest(request);
        ZalveToLog.d(TAG, "applyGroup--end");
	}

	
	/**
	 * Turns a received group message record into the matching message class by msgType; an unknown
	 * type, or a null record, gives null.
	 */
	public ZalveToChatBaseMessage buildReceivedGMG(GMG gmg) {
	    if (gmg == null) {
	        return null;
	    }
	    
	    ZalveToChatBaseMessage msg = null;
        if ("TEXT".equals(gmg.msgType)) {
            msg = TextMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.content, gmg.atUser, gmg.time);
        } else if ("IMAGE".equals(gmg.msgType)) {
            msg = ImageMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.fileName, gmg.fileSize, gmg.time, gmg.imgWidth, gmg.imgHeight);
        } else if ("AUDIO".equals(gmg.msgType)) {
            msg = AudioMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.fileName, gmg.fileSize, gmg.duration, gmg.time);
        } else if ("VIDEO".equals(gmg.msgType)) {
            msg = VideoMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.thumbFileId, gmg.fileName, gmg.fileSize, gmg.duration, gmg.time);
        } else if ("FILE".equals(gmg.msgType)) {
            msg = FileMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.fileName, gmg.fileSize, gmg.time);
        } else if ("CUSTOM".equals(gmg.msgType)) {
        	msg = CustomMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.content, gmg.time);
        }
        
        // The server time stays as the message time while mCreatedTime is the local storing time;
        // sl, extension and summary are copied over.
        if (msg != null) {
            msg.sl = gmg.sl;
	        msg.mChatType = "GROUP";
	        msg.mCreatedTime = System.currentTimeMillis(); // 此处使用自己的时间作为入库时间
	        msg.mExtension = gmg.extension;
	        msg.setmMsgSummary(gmg.msgSummary);
        }
        return msg;
	}

	
	/**
	 * Turns a received single-chat record into a message; the chat id is the sender, and text
	 * messages get an empty at-user value.
	 */
	public ZalveToChatBaseMessage buildReceivedMMS(MMS mms) {
	    if (mms == null) {
	        return null;
	    }
	    
	    ZalveToChatBaseMessage msg = null;
        if ("TEXT".equals(mms.msgType)) {
            msg = TextMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.content, "", mms.time);
        } else if ("IMAGE".equals(mms.msgType)) {
            msg = ImageMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.fileName, mms.fileSize, mms.time, mms.imgWidth, mms.imgHeight);
        } else if ("AUDIO".equals(mms.msgType)) {
            msg = AudioMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.fileName, mms.fileSize, mms.duration, mms.time);
        } else if ("VIDEO".equals(mms.msgType)) {
            msg = VideoMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.thumbFileId, mms.fileName, mms.fileSize, mms.duration, mms.time);
        } else if ("FILE".equals(mms.msgType)) {
            msg = FileMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.fileName, mms.fileSize, mms.time);
        } else if ("CUSTOM".equals(mms.msgType)) {
        	msg = CustomMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.content, mms.time);
        }
        
        if (msg != null) {
        	// A message sent by the signed-in account from another device is filed under the peer
        	// (dest), marked as outgoing and already sent.
        	if (mms.sender.equals(ZalveTo.getUserName())) {
        	    msg.mChatId = mms.dest;
                msg.mDirection = ZalveToChatBaseMessage.MSG_DIRECTION.SEND;
                msg.setStatus(ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDED);
	        }
	        
            msg.sl = mms.sl;
        	msg.mChatType = "SINGLE";
        	msg.mCreatedTime = System.currentTimeMillis();// 此处使用自己的时间作为入库时间
	        msg.mExtension = mms.extension;
	        msg.setmMsgSummary(mms.msgSummary);
        }
        return msg;
	}

	
	@Override
	public void clearOtherPlatformNewMMSCounts(final String chatId) {
		ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--begin");
		
		if (TextUtils.isEmpty(chatId)) {
			ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--end, reason:some params is null.");
			return;
		}
		
		if (!isBaseSDKInit()) {
			return;
		}
		
		ZalveToChatBaseChat chatBiz = mChatDao.queryChatBaseInfo(chatId);
        if (chatBiz == null) {
        	ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--end, reason:msgobj not exist");
            return;
        }

		// The ODR carries only the chat id; its JSON form and type become the "text" and "type"
		// fields of the push.
		final ODR odr = new ODR();
		odr.chatId = chatId;
		
    	final String urlPath = "/3.0/pushMessage.do";
        Request request = new Request(ChatHttpType.PUSH_MESSAGE, ZalveTo.getAPIHost(), urlPath);
        request.method = Request.Method.POST;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dest", ZalveTo.getUserName());
        params.put("text", odr.getJson());
        params.put("type", odr.getType());
        request.params = params;
        
        request.mHttpCallback = new HttpCallback() {
            
            @Override
            public void onThreadProgress(Progress progress) {
            }
            
            @Override
            public void onThreadResponse(Result result) {
            	ZalveToLog.d(TAG, String.format("clearOtherPlatformNewMMSCounts--result=%s, json=%s", result.getResultCode(), odr.getJson()));
            }
        };
        // This goes through httpCacheSend rather than ZalveTo.chatRequest. The callback only logs,
        // so a failure is not reported to anyone.
        httpCacheSend.sendRequest(request);
	}


    /**
     * Builds the join tip message text from the creator and the invited users. It takes one of
     * three forms: the creator is the signed-in user, the signed-in user is among the invited, or
     * a third party invited others. Display names come from the contact listener when one is set,
     * and ChatUtils otherwise falls back on the given names.
     */
    public ZalveToChatBaseMessage createJoinEventMsg(String chatId, String creator, List<String> users, long time) {
        // 获取联系人显示名称
        Map<String, String> contactNames = new HashMap<String, String>();
        if (mContactListener != null) {
        	List<String> contactUsers = new ArrayList<String>();
        	contactUsers.add(creator);
        	contactUsers.addAll(users);
        	Map<String, String> listenerNames = mContactListener.getContactNames(contactUsers);
            if (listenerNames != null && listenerNames.size() > 0) {
                for (String userKey : listenerNames.keySet()) {
                    // Keys are lower-cased so lookups by lower-cased account names find the
                    // listener's names.
                    contactNames.put(userKey.toLowerCase(Locale.US), listenerNames.get(userKey));
                }
            }
        }
        
        String userName = ZalveTo.getUserName();
        StringBuffer sb = new StringBuffer();
        // The creator test ignores case, but the membership test below is case-sensitive.
        if (creator.equalsIgnoreCase(userName)) {
            sb.append("\u60a8\u9080\u8bf7 ");
            sb.append(ChatUtils.assembleContactNames(users, contactNames));
            sb.append(" \u52a0\u5165\u4e86\u7fa4\u804a");
        } else {
            if (users.contains(userName)) {
                // The own account is removed from the caller's list itself, so the caller sees it
                // shortened afterwards.
                users.remove(userName);
                sb.append(ChatUtils.getContactName(creator, contactNames)).append(" \u9080\u8bf7\u60a8");
                if (users.size() > 0) {
                    sb.append(",");
                    sb.append(ChatUtils.assembleContactNames(users, contactNames));
                }
                sb.append(" \u52a0\u5165\u4e86\u7fa4\u804a");
            } else {
                sb.append(ChatUtils.getContactName(creator, contactNames)).append(" \u9080\u8bf7 ");
                sb.append(ChatUtils.assembleContactNames(users, contactNames));
                sb.append(" \u52a0\u5165\u4e86\u7fa4\u804a");
            }
        }
        
        ZalveToChatBaseMessage msg = TipMessage.buildMsg(chatId, sb.toString(), time);
        // The "JOIN_EVENT" extension lets readers tell this tip apart from other tip messages.
        msg.mExtension = "JOIN_EVENT";
        return msg;
	}

    
    /**
     * Builds a leave tip: resultCode 2 gets extension 5001 with one suffix text, any other code
     * gets 5000 with the other; e.g. resultCode 2 gives mExtension "5001". The contact listener's
     * name is used when it gives one, else the raw account.
     */
    public ZalveToChatBaseMessage createLeaveEventMsg(int resultCode, String chatId, String user, long time) {
        // 获取联系人显示名称
        String userInfoName = null;
        if (mContactListener != null) {
            userInfoName = mContactListener.getContactName(user); 
        }
        
        String tranUser;
        int extensionType;
        if (resultCode == 2) {
        	extensionType = 5001;
        	tranUser = " \u88ab\u8bf7\u51fa\u7fa4";
        } else {
        	extensionType = 5000;
        	tranUser = " \u9000\u51fa\u7fa4\u804a";
        }
        tranUser = (TextUtils.isEmpty(userInfoName) ? user : userInfoName ) + tranUser;

        ZalveToChatBaseMessage msg = TipMessage.buildMsg(chatId, tranUser, time);
        msg.mExtension = String.valueOf(extensionType);
        return msg;
    }

    
    @Override
	public long deleteChat(String chatId, boolean delFile) {
        if (!isBaseSDKInit()) {
            return 0;
        }
        
        if (TextUtils.isEmpty(chatId)) {
        	ZalveToLog.w(TAG, "deleteChat--param is error.");
			return 0;
		}

        ZalveToLog.i(TAG, "deleteChat -- chatId = " + chatId + ", delFile = " + delFile);
            
        String chatIdLowerCase = chatId.toLowerCase(Locale.US);
        List<String> resFileList = null;
        if (delFile) {
            resFileList = mChatDao.queryResFiles(chatIdLowerCase);
        }
        
        long opCount = mChatDao.deleteChat(chatIdLowerCase);
        if (opCount > 0 && resFileList != null) {
            for (String filePath : resFileList) {
                File resFile = new File(filePath);
                resFile.delete();
            }
        }
        
        return opCount;
	}


	@Override
	public long deleteChatMsg(String chatId, String msgSerialNum, boolean delFile) {
        if (!isBaseSDKInit()) {
            return 0;
        }
        
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgSerialNum)) {
        	ZalveToLog.w(TAG, "deleteChatMsg--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "deleteChatMsg -- chatId = " + chatId + ", msgSerialNum = " + msgSerialNum + ", delFile = " + delFile);

        String chatIdLowerCase = chatId.toLowerCase(Locale.US);

        ZalveToChatBaseMessage msg = null;
        if (delFile) {
            msg = mChatDao.queryChatMsg(msgSerialNum);
        }
        
        long opCount = mChatDao.deleteChatMsg(chatIdLowerCase, msgSerialNum);
        if (opCount > 0 && msg != null) {
            // Both the thumbnail and the main file are deleted, each only when a path was stored.
            if (!TextUtils.isEmpty(msg.mThumbPath)) {
            	(new File(msg.mThumbPath)).delete();
            }

            if (!TextUtils.isEmpty(msg.mFilePath)) {
            	(new File(msg.mFilePath)).delete();
        	}
        }
        
        return opCount;
    }


    @Override
    public long deleteChatMsgs(String chatId, List<String> msgSerialNums, boolean delFile) {
        if (!isBaseSDKInit()) {
            return 0;
        }
        
        if (TextUtils.isEmpty(chatId) || msgSerialNums == null || msgSerialNums.size() == 0) {
			ZalveToLog.w(TAG, "deleteChatMsgs--param is error.");
			return 0;
		}

        ZalveToLog.i(TAG, "deleteChatMsgs -- chatId = " + chatId + ", msgSerialNums = " + msgSerialNums + ", delFile = " + delFile);
        
        String chatIdLowerCase = chatId.toLowerCase(Locale.US);
        List<String> resFileList = null;
        if (delFile) {
        	resFileList = mChatDao.queryResFiles(chatIdLowerCase, msgSerialNums);
        }

        long opCount = mChatDao.deleteChatMsgs(chatIdLowerCase, msgSerialNums);
        if (opCount > 0 && delFile && resFileList != null) {
            for (String filePath : resFileList) {
                File resFile = new File(filePath);
                resFile.delete();
            }
        }

        return opCount;
    }


    @Override
    public long deleteAllMsgsInChat(String chatId, boolean delFile) {
        if (!isBaseSDKInit()) {
            return 0;
        }
        
        if (TextUtils.isEmpty(chatId)) {
			ZalveToLog.w(TAG, "deleteAllMsgsInChat--param is error.");
			return 0;
		}

        ZalveToLog.i(TAG, "deleteAllMsgsInChat -- chatId = " + chatId + ", delFile = " + delFile);
        
        String chatIdLowerCase = chatId.toLowerCase(Locale.US);
        
        // Only used for the timing log.
        final long requestStartTime = System.currentTimeMillis();
        
        List<String> resFileList = null;
        if (delFile) {
            resFileList = mChatDao.queryResFiles(chatIdLowerCase);
        }
        
        long opCount = mChatDao.deleteAllMsgsInChat(chatIdLowerCase);
        if (opCount > 0 && resFileList != null) {
            for (String filePath : resFileList) {
                File resFile = new File(filePath);
                resFile.delete();
            }
        }
        
        ZalveToLog.d(TAG, String.format("deleteAllMsgsInChat--delete count=%d, time=%dms", opCount, (System.currentTimeMillis() - requestStartTime)));
        return opCount;
	}

	 
    @Override
	public long clearChatsAndMsgs(boolean delFile) {
        if (!isBaseSDKInit()) {
            return 0;
        }
        
        ZalveToLog.i(TAG, "clearChatsAndMsgs -- delFile = " + delFile);
        
        final long requestStartTime = System.currentTimeMillis();
        
        List<String> resFileList = null;
        if (delFile) {
            resFileList = mChatDao.queryResFiles("-1");
        }
        
        long opCount = mChatDao.clearChatsDataOfUser();
        if (opCount > 0 && resFileList != null) {
            for (String filePath : resFileList) {
                File resFile = new File(filePath);
                resFile.delete();
            }
        }
        ZalveToLog.d(TAG, String.format("clearChatsAndMsgs--time=%dms", (System.currentTimeMillis() - requestStartTime)));
        return opCount;
	}


	@Override
	public void downMediaFile(String msgId, ZalveToChatRequestCallBack callback) {
		ZalveToLog.d(TAG, "downMediaFile--begin");
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || null == callback) {
			ZalveToLog.w(TAG, "downMediaFile--end, reason:some params is null.");
			return;
		}

		if (!isBaseSDKInit()) {
			callback.onFailed(4, null);
			return;
		}
		
		// A download of the same message started under 2 minutes ago is refused with 10; an older
		// entry is dropped, e.g. one started 3 minutes ago no longer blocks a new try.
		final Long oldDownOp = mDownMedaiMsgs.get(msgId);
		final long oldDownOpDate = oldDownOp != null ? oldDownOp : 0;
		if (oldDownOpDate > 0 && System.currentTimeMillis() - oldDownOpDate < 2 * 60 * 1000) {
			callback.onFailed(10, null);
			return;
		} else {
			mDownMedaiMsgs.remove(msgId);
		}
		
		// 查询消息是否存在
		ZalveToChatBaseMessage chatMsg = TextUtils.isEmpty(msgId) ? null : mChatDao.queryChatMsg(msgId);

		// 判断下载的消息是否存在，如果不存在则回调错误信息
		if (null == chatMsg) {
			// 2001 means no local message has this serial number.
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "downMediaFile--end, reason:mms is not exist.");
			return;
		}

		// Stays null when no status change is needed, so nothing is written.
		MSG_STATUS newStatus = null;
		// 开始下载消息的附件
		final boolean isSuc = realDownMediaMMS(chatMsg, false, callback) > 0;
		// isSuc means the download thread started, not that it finished. A read message keeps
		// READED either way, and a status already equal to the new one is not rewritten.
		if (isSuc) {
			if (MSG_STATUS.READED != chatMsg.mStatus && MSG_STATUS.RECEIVE_DOWNING != chatMsg.mStatus) {
				newStatus = MSG_STATUS.RECEIVE_DOWNING;
			}
		} else {
			if (MSG_STATUS.READED != chatMsg.mStatus && MSG_STATUS.RECEIVE_DOWNFAILED != chatMsg.mStatus) {
				newStatus = MSG_STATUS.RECEIVE_DOWNFAILED;
			}
		}
		
		if (newStatus != null) {
			// Written without a time change; updateChatMsgStatus tells the message listener.
			updateChatMsgStatus(msgId, newStatus, false);
		}
		
		ZalveToLog.d(TAG, "downMediaFile--end");
	}


	@Override
	public void downThumbImage(String msgId, ZalveToChatRequestCallBack callback) {
		ZalveToLog.d(TAG, "downThumbImage--begin");
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || null == callback) {
			ZalveToLog.w(TAG, "downThumbImage--end, reason:some params is null.");
			return;
		}

		if (!isBaseSDKInit()) {
			callback.onFailed(4, null);
			return;
		}
		
		final Long oldDownOp = mDownThumbMsgs.get(msgId);
		final long oldDownOpDate = oldDownOp != null ? oldDownOp : 0;
		if (oldDownOpDate > 0 && System.currentTimeMillis() - oldDownOpDate < 2 * 60 * 1000) {
			callback.onFailed(10, null);
			return;
		} else {
			mDownThumbMsgs.remove(msgId);
		}

		// 查询消息是否存在
		ZalveToChatBaseMessage chatMsg = TextUtils.isEmpty(msgId) ? null : mChatDao.queryChatMsg(msgId);
		if (null == chatMsg) { // 本地不存在，回调错误信息
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "downThumbImage--end, reason:mms is not exist.");
			return;
		}

		// 开始下载消息的缩略图
		realDownMediaMMS(chatMsg, true, callback);
		ZalveToLog.d(TAG, "downThumbImage--end");
	}


	@Override
	public void forwardChatMsg(String msgId, String chatId, ZalveToChatRequestCallBack callback) {
		ZalveToLog.d(TAG, "forwardChatMsg--begin");
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || TextUtils.isEmpty(chatId) || chatId.length() > 50 || null == callback) {
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:some params is null.");
			return;
		}

		// The target id is lower-cased only after the 50-character check on the original value.
		chatId = chatId.toLowerCase(Locale.US);

		if (!isBaseSDKInit()) { // SDK 没初始化，需要返回失败
			callback.onFailed(4, null);
			ZalveToLog.d(TAG, "forwardChatMsg--end"); 
			return;
		}

		// 查询消息是否存在
		ZalveToChatBaseMessage msg = mChatDao.queryChatMsg(msgId);

		// 判断消息是否存在
		if (null == msg || msg instanceof TipMessage || msg instanceof LocalMessage) { // 消息不存在或不可转发，则回调错误信息
			// Missing messages and tip or local messages, which cannot be forwarded, fail with 3.
			callback.onFailed(3, null);
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:param is error.");
			return;
		}

		// A media message can only be forwarded while its local file still exists; otherwise it
		// fails with 2001.
		if ((msg instanceof ImageMessage || msg instanceof AudioMessage || msg instanceof VideoMessage || msg instanceof FileMessage) 
				&& !(new File(msg.mFilePath).exists())) {
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:msg's media file has not exist.");
			return;
		} 

		// Media messages are rebuilt from the local file path, while text and custom messages are
		// rebuilt from their content.
		ZalveToChatBaseMessage chatMsg = null;
		if (msg instanceof TextMessage) { // 文本消息
			chatMsg = TextMessage.buildMsg(chatId, msg.mContent);
		} else if (msg instanceof ImageMessage) {
			chatMsg = ImageMessage.buildForwardMsg(chatId, msg.mFilePath);
		} else if (msg instanceof AudioMessage) { // 语音
			chatMsg = AudioMessage.buildForwardMsg(chatId, msg.mFilePath);
		} else if (msg instanceof VideoMessage) { // 视频
			chatMsg = VideoMessage.buildForwardMsg(chatId, msg.mFilePath);
		} else if (msg instanceof FileMessage) { // 文件
			chatMsg = FileMessage.buildForwardMsg(chatId, msg.mFilePath);
		} else if (msg instanceof CustomMessage) { // 自定义消息
			chatMsg = CustomMessage.buildMsg(chatId, msg.mContent);
		}
		
		if (null != chatMsg) {
			// 设置消息的扩展参数和文件名称
			chatMsg.mExtension = msg.mExtension;
			// The original extension and file name are copied so the forwarded copy matches the
			// original.
			chatMsg.mFileName = msg.mFileName;

			realSendMsg(chatMsg, false, callback);	
		}

		ZalveToLog.d(TAG, "forwardChatMsg--end");
	}


	/**
	 * Fetches every group of the account with its members; on success it stores each group's
	 * members, saves the groups in one batch, cancels any pending retry and tells the group
	 * listener. Any non-zero code schedules a retry while the SDK is still initialized.
	 */
	public void getAllGroupInfos() {
		if (!ZalveTo.isSDKInitSuccess()) { // 如果RKCLOUD 没初始化，则不再发送请求
			ZalveToLog.d(TAG, "......................getAllGroupInfos--sdk uninit so return.................");
			return;
		}
		
		ZalveToLog.d(TAG, "getAllGroupInfos--begin");
		final long startTime = System.currentTimeMillis();
		Request request = new Request(ChatHttpType.GET_ALL_GROUPS_INFO, ZalveTo.getAPIHost(), "/3.0/getAllGroupsInfo.do");
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, "getAllGroupInfos--onThreadResponse--opCode=" + result.getResultCode());
				if (result.getResultCode() == 0) {
					List<ZalveToChatBaseChat> groupChats = null;
					try {
						JSONObject json = new JSONObject(result.getJsonResult());
						// A missing "result" array throws into the catch below; groups read before
						// an error are still saved, and groupChats stays null when none were read.
						JSONArray jsonArray = json.getJSONArray("result");
						final int array_len = jsonArray.length();
						if (array_len > 0) { // 返回的群组列表大于0
							groupChats = new ArrayList<ZalveToChatBaseChat>(array_len);
							for (int i = 0; i < array_len; i++) {
								json = new JSONObject(jsonArray.get(i).toString());
								GroupChat chat = new GroupChat();
								chat.mChatId = json.optString("gid", "");
								chat.mChatName = json.optString("gname", "");
								chat.mCreater = json.optString("owner", "");
								// "created" is in seconds and is stored in ms; when absent, the
								// local time is used.
								chat.mCreatedTime = (json.has("created")) ? json.getLong("created") * 1000 : System.currentTimeMillis();
								chat.mTotalUsersCount = json.optInt("total", 0);
								chat.mInviteAuth = json.optInt("invite", 1);
								chat.mGroupDescription = json.optString("descri", "");
								chat.mInfoLastSyncTime = System.currentTimeMillis();
								JSONArray memberArray = json.optJSONArray("members");
								List<String> groupUsers = new ArrayList<String>();
								if (null != memberArray) {
									int len = memberArray.length();
									for (int j = 0; j < len; j++) {
										json = new JSONObject(memberArray.get(j).toString());
										groupUsers.add(json.getString("uname"));
										// 如果是当前用户，则需要获取当前用户对群组提醒状态
										if (json.getString("uname").equals(ZalveTo.getUserName())) {
											// mask 0 means reminders on: mask 0 gives
											// mRemindStatus 1, any other mask gives 0. Groups that
											// don't list the signed-in account keep GroupChat's
											// default.
											int type = json.optInt("mask", 0);
											chat.mRemindStatus = 0 == type ? 1 : 0;
										}
									}
								}
								// The signed-in account is not stored as a member of its own
								// groups.
								if (groupUsers.size() > 0 && groupUsers.contains(ZalveTo.getUserName())) {
									groupUsers.remove(ZalveTo.getUserName());
								}
								// Members are stored inside the loop, group by group, before the
								// groups themselves are batch-saved.
								mChatDao.syncGroupUsers(chat.mChatId, groupUsers);
								groupChats.add(chat);
							}
						}
					} catch (Exception e) {
						ZalveToLog.w(TAG, "getAllGroupInfos--onThreadResponse--error info=" + e.getMessage());
						e.getStackTrace();
					}
					
					// A success cancels any retry still waiting, so a late timer does not fetch
					// again.
					if (null != mGetAllGroupInfoTimer) {
						mGetAllGroupInfoTimer.cancel();
					}
					
					mGetAllGroupInfoTimer = null;
					mChatDao.batchAddGroups(groupChats);
					if (mGroupListener != null) {
						mGroupListener.onAllGroupInfoSynComplete();
					}
				} else {
					if (ZalveTo.isSDKInitSuccess()) {// 重试获取所有群组信息
						getAllGroupsInfoReTry();
					}
				}
				long loginTime = System.currentTimeMillis() - startTime;
				ZalveToLog.d(TAG, String.format("getAllGroupInfos--response time=%dms", loginTime));
			}

			@Override
			public void onThreadProgress(Progress progress) {}

		};
		ZalveTo.chatRequest(request);
		ZalveToLog.d(TAG, "getAllGroupInfos--end");
	}

	/**
	 * Schedules another getAllGroupInfos. The delay is 20 s when the count is a multiple of 4,
	 * else (count % 4) × 5 s, so counts 1 to 10 wait 5, 10, 15, 20, 5, 10, 15, 20, 5 and 10 s. The
	 * 11th and later calls do nothing, since the counter only grows here.
	 */
	public void getAllGroupsInfoReTry() {
		mGetAllGroupsInfoCount += 1;  
		if (mGetAllGroupsInfoCount > 10) {
			return;
		}
		long timerSecond = mGetAllGroupsInfoCount % 4 == 0 ? 20000 : (mGetAllGroupsInfoCount % 4) * 5 * 1000;
		// Cancelling the old timer keeps at most one retry pending.
		if (null != mGetAllGroupInfoTimer) {
			mGetAllGroupInfoTimer.cancel();
		}
		
		mGetAllGroupInfoTimer = null;
		mGetAllGroupInfoTimer = new Timer();
		// The retry runs on the Timer's own thread, not on the caller's.
		mGetAllGroupInfoTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getAllGroupInfos();	
			}
		}, timerSecond);
	}


	@Override
	public int getAllUnReadMsgsCount() {
		if(!isBaseSDKInit()) {
			return 0;
		}
		
		long time = System.currentTimeMillis();
		int totalCount = mChatDao.queryAllUnReadCount();
		long loginTime = System.currentTimeMillis() - time;
		ZalveToLog.d(TAG, String.format("getAllUnReadMsgsCount--time=%dms", loginTime));
		return totalCount;
	}


	@Override
	public int getAudioMaxDuration() {
		return ZalveTo.getAudioMmsMaxDuration();
	}


	@Override
	public String getDraft(String chatId) {
		if (!isBaseSDKInit()) {
			return null;
		}
		
		if (TextUtils.isEmpty(chatId)) {
			ZalveToLog.w(TAG, "getDraft--param is error.");
			return null;
		}
		
		ZalveToLog.i(TAG, "getDraft -- chatId = " + chatId);
		return mChatDao.getDraftContent(chatId.toLowerCase(Locale.US));
	}


	@Override
	public int getExtensionMaxLength() {
		// Same value as MMS_EXTENSION_MAX_LENGTH, written as a literal.
		return 1024;
	}

	
	@Override
	public long getLeastMsgIdOfUnreadMsgs(String chatId, int unreadCount) {
		if (!isBaseSDKInit()) {
			return 0;
		}
		
		if (TextUtils.isEmpty(chatId) || unreadCount <= 0) {
			ZalveToLog.w(TAG, "getLeastMsgIdOfUnreadMsgs--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "getLeastMsgIdOfUnreadMsgs -- chatId = " + chatId + ", unreadcnt = " + unreadCount);
		return mChatDao.getLeastMsgIdOfUnreadMsgs(chatId.toLowerCase(Locale.US), unreadCount);
	}

	
	@Override
	public int getMaxNumOfCreateGroups() {
		return ZalveTo.getMaxNumOfCreateGroups();
	}

	
	@Override
	public int getMaxNumOfGroupUsers() {
		return ZalveTo.getMaxNumOfGroupUsers();
	}


	@Override
	public long getMediaMmsMaxSize() {
		return ZalveTo.getMediaMmsMaxSize();
	}


	/**
	 * Smallest message time in the list; an empty list gives Long.MAX_VALUE. For example times 30,
	 * 10 and 20 give 10.
	 */
	public long getMinMsgTime(List<ZalveToChatBaseMessage> msgs) {
		long minTime = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : msgs) {
			if (msg.getMsgTime() < minTime) {
				minTime = msg.getMsgTime();
			}
		}

		return minTime;
	}


	/**
	 * Smallest positive sl; values of 0 or less are skipped, and Long.MAX_VALUE is returned when
	 * none is positive. For example 0, 7 and 3 give 3.
	 */
	public long getMinSl(List<ZalveToChatBaseMessage> msgs) {
		long minSl = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : msgs) {
			if (msg.sl > 0 && msg.sl < minSl) {
				minSl = msg.sl;
			}
		}

		return minSl;
	}

	/**
	 * Loads the account's reminder settings into mConfig. Each flag is true when the server value
	 * is 1, and a missing value counts as 1, so missing settings mean on. Success cancels a
	 * pending retry, and any non-zero code schedules one.
	 */
	public void getMsgRemind() {
		ZalveToLog.d(TAG, "getMsgRemind--begin");
        if (!isBaseSDKInit()) {
            ZalveToLog.d(TAG, "getMsgRemind--end");
            return;
        }
        
		final long startTime = System.currentTimeMillis();
		Request request = new Request(ChatHttpType.GET_MSG_REMIND, ZalveTo.getAPIHost(), "/3.0/getMsgRemind.do");
		request.params = new HashMap<>();
		request.files = new HashMap<>();
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, "getMsgRemind()--onThreadResponse--opCode=" + result.getResultCode());
				if (result.getResultCode() == 0) {
					try {
						JSONObject json = new JSONObject(result.getJsonResult());
						// A missing "result" object throws before any setting is written, yet the
						// retry timer is still cancelled because the code is 0.
						JSONObject resultJson = json.getJSONObject("result");
						
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.enable", 1 == resultJson.optInt("notifytype", 1));
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.sound", 1 == resultJson.optInt("soundtype", 1));
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.vibration", 1 == resultJson.optInt("vibra", 1));
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.msgcontent", 1 == resultJson.optInt("msgsumtype", 1));
						// A missing "soundname" is stored as an empty string.
						mConfig.setMsgRemindString("chat.newmsg.notice.sound.uri", resultJson.optString("soundname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (null != mGetMsgRemindTimer) {
						mGetMsgRemindTimer.cancel();
					}
					
					mGetMsgRemindTimer = null;
				} else {
					getMsgRemindReTry();
				}
				ZalveToLog.d(TAG, String.format("getMsgRemind--response time=%dms", System.currentTimeMillis() - startTime));
			}

			@Override
			public void onThreadProgress(Progress progress) {}

		};
		ZalveTo.chatRequest(request);
		ZalveToLog.d(TAG, "getMsgRemind--end");
	}


	/**
	 * Same schedule as getAllGroupsInfoReTry, with its own counter and timer: 5, 10, 15, 20 s
	 * repeating, at most 10 retries.
	 */
	public void getMsgRemindReTry() {
		mGetMsgRemindCount+=1;
		if(mGetMsgRemindCount > 10) {
			return;
		}
		
		long timerSecond = mGetMsgRemindCount % 4 == 0 ? 20000 : (mGetMsgRemindCount % 4) * 5 * 1000;
		if (null != mGetMsgRemindTimer) {
			mGetMsgRemindTimer.cancel();
		}
		
		mGetMsgRemindTimer = null;
		mGetMsgRemindTimer = new Timer();
		mGetMsgRemindTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getMsgRemind();	
			}
		}, timerSecond);
	}

	
	/**
	 * Fetches the account's groups without members and batch-saves them with reminders on; the
	 * last-sync time is stamped after any 0 answer, even one with no groups or a parse error, and
	 * failures are not retried.
	 */
	public void getMyGroupsInfo() {
		ZalveToLog.d(TAG, "getMyGroupsInfo--begin");
		final long startTime = System.currentTimeMillis();
		Request request = new Request(ChatHttpType.GET_MY_GROUPS, ZalveTo.getAPIHost(), "/3.0/getMyGroups.do");
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, "getMyGroupsInfo--onThreadResponse--opCode=" + result.getResultCode());
				if (result.getResultCode() == 0) {
					List<ZalveToChatBaseChat> groupChats = null;
					try {
						JSONObject json = new JSONObject(result.getJsonResult());
						JSONArray jsonArray = json.getJSONArray("result");
						final int array_len = jsonArray.length();
						if (array_len > 0) {
							groupChats = new ArrayList<ZalveToChatBaseChat>(array_len);
							for (int i = 0; i < array_len; i++) {
								json = new JSONObject(jsonArray.get(i).toString());
								GroupChat chat = new GroupChat();
								chat.mChatId = json.optString("gid", "");
								chat.mChatName = json.optString("gname", "");
								chat.mCreater = json.optString("owner", "");
								chat.mCreatedTime = (json.has("created")) ? json.getLong("created") * 1000 : System.currentTimeMillis();
								chat.mTotalUsersCount = json.optInt("total", 0);
								chat.mInviteAuth = json.optInt("invite", 1);
								chat.mInfoLastSyncTime = System.currentTimeMillis();
								chat.mRemindStatus = 1;
								groupChats.add(chat);
							}
						}
					} catch (Exception e) {
						ZalveToLog.w(TAG, "getMyGroupsInfo--onThreadResponse--error info=" + e.getMessage());
						e.getStackTrace();
					}
					
					mChatDao.batchAddGroups(groupChats);
					mConfig.setSyncMyGroupsLastTime();
				}
				long loginTime = System.currentTimeMillis() - startTime;
				ZalveToLog.d(TAG, String.format("getMyGroupsInfo--response time=%dms", loginTime));
			}

			@Override
			public void onThreadProgress(Progress progress) {}

		};
		ZalveTo.chatRequest(request);
		ZalveToLog.d(TAG, "getMyGroupsInfo--end");
	}


    /**
     * True when the SDK is signed in and the signed-in account's chat data is open. The account's
     * database, settings and download task maps are opened here on first use and reopened when
     * another account has signed in since, so each account keeps its own chats.
     */
    private boolean isBaseSDKInit() {
        if (!ZalveTo.isSDKInitSuccess() || mContext == null) {
            return false;
        }
        // The account name is compared exactly as ZalveTo returns it, so a change in case counts
        // as another account.
        String userName = ZalveTo.getUserName();
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        synchronized (this) {
            // Held under the instance lock so two callers cannot both rebuild the account data at
            // once; reopening happens only when nothing is open or the account differs.
            if (mChatDao == null || !userName.equals(mLastUserAccount)) {
                ZalveToLog.i(TAG, "isBaseSDKInit--open chat data of account " + userName);
                mChatDao = new ChatDao(mContext, DATABASE_NAME_PREFIX + userName);
                mConfig = ZalveToChatConfigManager.getInstance(mContext);
                // New maps, so download timestamps of the previous account neither block nor time
                // out this account's messages.
                mDownThumbMsgs = new java.util.concurrent.ConcurrentHashMap<String, Long>();
                mDownMedaiMsgs = new java.util.concurrent.ConcurrentHashMap<String, Long>();
                File external = mContext.getExternalFilesDir(null);
                // ROOT_DIR is static and prefers external app storage, falling back to internal
                // storage when getExternalFilesDir gives null, for example when storage is not
                // mounted.
                ROOT_DIR = new File(external != null ? external : mContext.getFilesDir(), SDK_ROOT_DIR).getAbsolutePath();
                httpCacheSend.start(mChatDao.getDatabase());
                // Recorded last, so if anything above throws, the next call tries to open the
                // account again.
                mLastUserAccount = userName;
            }
        }
        return true;
    }

    /**
     * Stores a new status of the message; with updateTime its time is set to now (in seconds), as
     * for a resend. The message listener is told when the row changed.
     */
    private long updateChatMsgStatus(String msgSerialNum, MSG_STATUS status, boolean updateTime) {
        ContentValues values = new ContentValues();
        // Stored by enum name, e.g. SEND_FAILED becomes "SEND_FAILED".
        values.put("status", status.name());
        if (updateTime) {
            values.put("msg_time", System.currentTimeMillis() / 1000);
        }
        long result = mChatDao.updateChatMsg(msgSerialNum, values);
        if (result > 0 && mReceivedMsgListener != null) {
            mReceivedMsgListener.onMsgHasChanged(msgSerialNum);
        }
        return result;
    }

    /** Folder of the account's downloaded files of one kind (DIR_IMAGE_FLAG, ...), made when missing. */
    private File getMediaDir(ZalveToChatBaseMessage msgObj) {
        // Any class other than image, audio or video, file messages included, goes to the "files"
        // folder.
        String flag = DIR_FILE_FLAG;
        if (msgObj instanceof ImageMessage) {
            flag = DIR_IMAGE_FLAG;
        } else if (msgObj instanceof AudioMessage) {
            flag = DIR_AUDIO_FLAG;
        } else if (msgObj instanceof VideoMessage) {
            flag = DIR_VIDEO_FLAG;
        }
        // Layout is ROOT_DIR/<account>/<flag>; e.g. an image for account u1 lands in
        // ROOT_DIR/u1/images. The result of mkdirs is not checked.
        File dir = new File(new File(ROOT_DIR, mLastUserAccount), flag);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Starts downloading the message's file, or with isThumb its thumbnail (the video's own
     * thumbnail file, or the scaled image), on a background thread. The start time is kept in
     * mDownThumbMsgs or mDownMedaiMsgs until it ends, which is what the 2-minute checks read. When
     * done, the local path (and for the file, RECEIVE_DOWNED unless already read) is stored, the
     * message listener is told, and callback (which may be null) gets the path. Returns 1 when the
     * download started, 0 when it could not.
     */
    private long realDownMediaMMS(final ZalveToChatBaseMessage msgObj, final boolean isThumb, final ZalveToChatRequestCallBack callback) {
        // Thumbnails and full files are tracked in separate maps, so a thumbnail download never
        // blocks the file download of the same message.
        final Map<String, Long> tasks = isThumb ? mDownThumbMsgs : mDownMedaiMsgs;
        final String serialNum = msgObj.mMsgSerialNum;
        // Video thumbnails have their own file id; image thumbnails reuse the file id and ask for
        // the small version through thumb=1.
        final long fileId = (isThumb && msgObj instanceof VideoMessage) ? msgObj.mThumbFileId : msgObj.mFileId;
        // Refused with callback code 3 when the maps are not open, there is no positive file id,
        // no API host is set, or this message already has a download of the same kind running.
        if (tasks == null || fileId <= 0 || ZalveTo.getAPIHost() == null || tasks.containsKey(serialNum)) {
            ZalveToLog.w(TAG, "realDownMediaMMS--not started, serial=" + serialNum + ", fileId=" + fileId);
            if (callback != null) {
                callback.onFailed(3, null);
            }
            return 0;
        }

        // Thumbnails are saved as thumb_<serial>.jpg; files as <serial>_<name> with \ / : * ? " <
        // > | replaced by "_", e.g. serial 42 and "a/b?.txt" give "42_a_b_.txt", or "42_file" when
        // there is no name.
        String name = isThumb ? "thumb_" + serialNum + ".jpg"
                : serialNum + "_" + (TextUtils.isEmpty(msgObj.mFileName) ? "file" : msgObj.mFileName.replaceAll("[\\\\/:*?\"<>|]", "_"));
        final File target = new File(getMediaDir(msgObj), name);
        final HashMap<String, String> params = new HashMap<String, String>();
        // The current session and request type authorize the download; id and fid pick the message
        // and the stored file.
        params.put("ss", com.calvodor.sdkbase.impl.ZalveToImpl.getSession());
        params.put("ptype", String.valueOf(ZalveTo.REQUEST_TYPE_CHAT));
        params.put("id", serialNum);
        params.put("fid", String.valueOf(fileId));
        params.put("thumb", isThumb ? "1" : "0");
        final String url = "https://" + ZalveTo.getAPIHost().toHostString() + (isThumb ? ChatHttpApi.MMS_DOWN_THUMBIMG_URL : ChatHttpApi.MMS_DOWN_ATTACH_URL);

        // Recorded before the thread starts, so a second call made during the download finds the
        // entry and is refused.
        tasks.put(serialNum, System.currentTimeMillis());
        new Thread("ZalveToDownMms") {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Only full-file downloads report progress; thumbnails pass no callback to
                    // downloadTo.
                    ok = downloadTo(url, params, target, isThumb ? null : callback);
                } finally {
                    // The entry is removed even when downloadTo throws, so a crashed download does
                    // not block retries.
                    tasks.remove(serialNum);
                }
                if (ok) {
                    ContentValues values = new ContentValues();
                    if (isThumb) {
                        values.put("thumb_path", target.getAbsolutePath());
                    } else {
                        values.put("file_path", target.getAbsolutePath());
                        // Uses the status the message had when the download started; a read
                        // message is never set back to RECEIVE_DOWNED.
                        if (msgObj.mStatus != MSG_STATUS.READED) {
                            values.put("status", MSG_STATUS.RECEIVE_DOWNED.name());
                        }
                    }
                    if (mChatDao.updateChatMsg(serialNum, values) > 0 && mReceivedMsgListener != null) {
                        mReceivedMsgListener.onMsgHasChanged(serialNum);
                    }
                    if (callback != null) {
                        callback.onSuccess(target.getAbsolutePath());
                    }
                } else {
                    // A failed thumbnail leaves the status alone; a failed file download marks the
                    // message RECEIVE_DOWNFAILED unless it was read.
                    if (!isThumb && msgObj.mStatus != MSG_STATUS.READED) {
                        updateChatMsgStatus(serialNum, MSG_STATUS.RECEIVE_DOWNFAILED, false);
                    }
                    if (callback != null) {
                        callback.onFailed(1, null);
                    }
                }
            }
        }.start();
        // 1 only means the thread was started; the outcome arrives later through callback.
        return 1;
    }

    /**
     * Posts params to url and writes the answer to target (through a temporary file, so a broken
     * download leaves no partial file). A JSON answer is the server's error report and counts as a
     * failure. Progress up to 99 goes to callback when the length is known.
     */
    private boolean downloadTo(String url, Map<String, String> params, File target, ZalveToChatRequestCallBack callback) {
        java.net.HttpURLConnection conn = null;
        // The temp file sits next to target with ".tmp" added, so the rename stays in one folder.
        File temp = new File(target.getAbsolutePath() + ".tmp");
        try {
            // The body is form-url-encoded in UTF-8, and a null value is sent as an empty string.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // Connecting may take 10 s and each read may wait 30 s before an IOException ends the
            // download.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The request body is fully written and closed before the response is read.
            java.io.OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            String contentType = conn.getContentType();
            // Anything but HTTP 200, or a JSON content type, means the server sent no file.
            if (conn.getResponseCode() != 200 || (contentType != null && contentType.contains("json"))) {
                ZalveToLog.w(TAG, "downloadTo--failed, http=" + conn.getResponseCode() + ", type=" + contentType);
                return false;
            }
            // -1 when the server sends no length, in which case no progress is reported.
            long total = conn.getContentLength();
            java.io.InputStream in = conn.getInputStream();
            java.io.FileOutputStream fos = new java.io.FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                    done += n;
                    if (callback != null && total > 0) {
                        // Percent is capped at 99 and only changes are reported; e.g. total 2000
                        // and 1500 bytes done give 75, and the last chunk gives 99, not 100.
                        int percent = (int) Math.min(99, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent);
                        }
                    }
                }
            } finally {
                fos.close();
                in.close();
            }
            // The download succeeds only if the rename works; a failed rename returns false and
            // leaves the temp file for the finally block.
            return temp.renameTo(target);
        } catch (java.io.IOException e) {
            ZalveToLog.w(TAG, "downloadTo--error info=" + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Removes the temp file after any failure; after a good rename it no longer exists.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Fetches the group's details and stores them. When the member list is older than
     * SYNC_GROUP_INFO_OR_USERS_INTERVAL it is fetched too. Code 3004 (group gone) removes the group
     * locally and tells the group listener.
     */
    private void syncGroupInfo(final String groupId) {
        ZalveToLog.d(TAG, "syncGroupInfo--begin");
        if (TextUtils.isEmpty(groupId) || !ZalveTo.isSDKInitSuccess()) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        Request request = new Request(ChatHttpType.GET_GROUP_INFO, ZalveTo.getAPIHost(), ChatHttpApi.GET_GROUP_INFO_URL);
        request.params = new HashMap<String, String>();
        request.params.put("gid", groupId);
        request.mHttpCallback = new HttpCallback() {

            @Override
            public void onThreadResponse(Result result) {
                ZalveToLog.d(TAG, "syncGroupInfo--onThreadResponse--opCode=" + result.getResultCode());
                if (0 == result.getResultCode()) {
                    // The stored row is read first so the remind status and the last member sync
                    // time survive the update.
                    ZalveToChatBaseChat old = mChatDao.queryChatBaseInfo(groupId);
                    try {
                        JSONObject json = new JSONObject(result.getJsonResult());
                        JSONObject info = json.optJSONObject("result");
                        // The details are accepted either inside a "result" object or at the top
                        // level of the answer.
                        if (info == null) {
                            info = json;
                        }
                        GroupChat chat = new GroupChat();
                        chat.mChatId = groupId;
                        chat.mChatName = info.optString("gname", "");
                        chat.mCreater = info.optString("owner", "");
                        chat.mCreatedTime = info.has("created") ? info.getLong("created") * 1000 : System.currentTimeMillis();
                        chat.mTotalUsersCount = info.optInt("total", 0);
                        chat.mInviteAuth = info.optInt("invite", 1);
                        chat.mGroupDescription = info.optString("descri", "");
                        // An existing group keeps its remind setting; a group new to this device
                        // starts with reminders on.
                        chat.mRemindStatus = old != null ? old.mRemindStatus : 1;
                        chat.mInfoLastSyncTime = System.currentTimeMillis();
                        // The listener hears only when the update actually changed a row.
                        if (mChatDao.updateChatInfo(chat) > 0 && mGroupListener != null) {
                            mGroupListener.onGroupInfoChanged(groupId);
                        }
                    } catch (JSONException e) {
                        ZalveToLog.w(TAG, "syncGroupInfo--error info=" + e.getMessage());
                    }
                    // Members are fetched for an unknown group or when the last member sync is 10
                    // minutes old or older; e.g. a sync 5 minutes ago skips it. This check runs
                    // even if parsing the details failed.
                    if (old == null || System.currentTimeMillis() - old.mUserLastSyncTime >= SYNC_GROUP_INFO_OR_USERS_INTERVAL) {
                        syncGroupUsers(groupId);
                    }
                } else if (3004 == result.getResultCode()) {
                    // The group no longer exists on the server, so its local chat data goes and
                    // the listener gets reason 0.
                    mChatDao.clearChatAllInfos(groupId);
                    if (mGroupListener != null) {
                        mGroupListener.onGroupRemoved(groupId, 0);
                    }
                }
                ZalveToLog.d(TAG, String.format("syncGroupInfo--response time=%dms", System.currentTimeMillis() - startTime));
            }

            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        ZalveTo.chatRequest(request);
        ZalveToLog.d(TAG, "syncGroupInfo--end");
    }
}
