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

public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager {
	private static final String TAG = ZalveToChatMessageManagerImpl.class.getSimpleName();
	
	private static final String SDK_VERSION = "2.0.2";
	
	private static ZalveToChatMessageManagerImpl mInstance = null;

	private Context mContext;
	
	static final String SDK_ROOT_DIR = "com.calvodor.foundation.sdk";//sdk根目录名称
    private static String ROOT_DIR; 
    private static final String DATABASE_NAME_PREFIX = "zalveto_chatsdk_db_";
    
    public static final String TEMP_DIR = String.format("%s/temp/", SDK_ROOT_DIR);
	
	public static final String DIR_AUDIO_FLAG = "audios";
	public static final String DIR_VIDEO_FLAG = "videos";
	public static final String DIR_IMAGE_FLAG = "images";
	public static final String DIR_FILE_FLAG = "files";
	public static final String DIR_BG_FLAG = "bgs";
	// 消息中正文最大允许编码后的长度
    public static final int MMS_SEND_CONTENT_MAX_LENGTH = 1024;
    // 消息中扩展字段最大编码允许后的长度
    public static final int MMS_EXTENSION_MAX_LENGTH = 1024;
	
    private ChatDao mChatDao; // 执行聊天相关操作的DAO
    private ZalveToChatConfigManager mConfig; //client配置信息
    
    public static final int SYNC_GROUP_INFO_OR_USERS_INTERVAL = 600000; // 查询群信息或成员信息的时间间隔（10分钟）
    private static final int DOWNING_FAILED_INTERVAL_TIME = 120000; // 2分钟
    
    private static final int MSGSERIALNUM_MAXLENGTH = 100; // 消息序列号的最大长度
    private static final int CREATE_GROUP_GROUPNAME_MAX_LENGTH = 30; // 在创建群时群名的最大长度
    private static final int ACCOUNT_MAXLENGTH = 50; // 账号的最大长度
    
    // SDK监听器
    protected ZalveToChatReceivedMsgCallBack mReceivedMsgListener; // 消息状态监听器
    protected ZalveToChatContactCallBack mContactListener; // 联系人监听器
    protected ZalveToChatGroupCallBack mGroupListener; // 群监听器
    
    protected Map<String, Long> mDownThumbMsgs; // 下载缩略图的任务消息
    protected Map<String, Long> mDownMedaiMsgs; // 下载多媒体消息的任务
    
    protected static List<String> mRecordGroupIds = null; // 最新群消息提醒列表
    
    private Timer mSetMsgRemindTimer; // 设置消息提醒的timer
    private static final int SET_MSG_REMIND_MAX_COUNT = 10;
    private int mSetMsgRemindCount = 0;
    
    private static final int GET_ALL_GROUPS_INFO_MAX_COUNT =  10; // 获取所有群信息的次数限制
    private Timer mGetAllGroupInfoTimer; // 获取所有群信息的timer
    private int mGetAllGroupsInfoCount = 0; // 全量获取所有群的次数
    
    private static final int GET_MSG_REMIND_MAX_COUNT = 10;//当前群消息提醒 最大尝试次数 
    private Timer mGetMsgRemindTimer;
    private int mGetMsgRemindCount = 0;
    
    private HttpCacheSend httpCacheSend = new HttpCacheSend();
    
    private String mLastUserAccount; // 本次登入帐号     
    
	public static ZalveToChatMessageManagerImpl getInstance() {		
	    ZalveToLog.i(TAG, "getInstance --sdk version = " + SDK_VERSION);
	    
		if(ZalveTo.getContext() == null) {
			ZalveToLog.w(TAG, "getInstance--context forbid to null.");
			return null;
		} else if(mInstance == null) {
			mInstance = new ZalveToChatMessageManagerImpl();			
		}
		return mInstance;
	}
	
	private ZalveToChatMessageManagerImpl() {
	    mContext = ZalveTo.getContext();
	}
	
	   
    /**
     * Sends a new message or re-sends a stored one. The outcome is reported through
     * requestCallBack, so the caller must pass a non-null callback; it is called even on the
     * unsupported-type path.
     */
    private void realSendMsg(final ZalveToChatBaseMessage msgObj, final boolean isResend, final ZalveToChatRequestCallBack requestCallBack) {
    	ZalveToLog.d(TAG, "realSendMsg--begin");
    	    	
    	if(msgObj instanceof TipMessage || msgObj instanceof LocalMessage) { // 不支持提示类型和本地消息类型
    		requestCallBack.onFailed(2004, null);
    		ZalveToLog.w(TAG, "sendChatMsg--end, reason:unsupport type of send msg.");
    		return;
    	}
    	    	
    	ZalveToChatBaseChat chatBaseInfo = mChatDao.queryChatBaseInfo(msgObj.mChatId);
    	// With no stored chat, the message is sent as a one-to-one chat.
    	final String chatType = (chatBaseInfo == null ? "SINGLE" : chatBaseInfo.getChatType());
    	
    	//插入消息
    	if(isResend) {    				
    		// On resend the row already exists, so only its time and status are reset; a new
    		// message is inserted first so that the response callback has a row to update by
    		// serial number. The time is stored in seconds, which the timeout check in
    		// updateDowningOrSendingMsg multiplies back by 1000.
    		msgObj.mMsgTime = System.currentTimeMillis()/1000; // 保存发送时间（秒）
	    	msgObj.mStatus = ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDING;
    		updateChatMsgStatus(msgObj.mMsgSerialNum, ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDING, true);
    	} else {
    		mChatDao.addChatMsg(chatType, msgObj);
    	}
    	
    	final long sendStartTime = System.currentTimeMillis();
    	
    	// request stays null when chatType is neither "SINGLE" nor "GROUP", or when the message
    	// class matches none of the branches. The params assignment below then throws a
    	// NullPointerException.
    	Request request = null;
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
    	request.params.put("srcname", TextUtils.isEmpty(displayName) ? "" : displayName);
    	
    	if ("GROUP".equals(chatType)) {
    		request.params.put("gid", msgObj.mChatId);
    		if (msgObj instanceof TextMessage) {
        		String atUser = ((TextMessage)msgObj).getAtUser();
        		// Only text messages in a group carry the remind list. Custom messages and media
        		// are sent without it.
        		request.params.put("remind", atUser);
        	}
    	} else {
    		request.params.put("dest", msgObj.mChatId);
    	}

    	// The mime value is the message type lower-cased with Locale.US, so the result does not
    	// depend on the device locale.
    	request.params.put("mime", msgObj.getType().toLowerCase(Locale.US));
        request.params.put("id", msgObj.mMsgSerialNum);
        request.params.put("ext", TextUtils.isEmpty(msgObj.mExtension) ? "" : msgObj.mExtension);
        request.params.put("msgsum", TextUtils.isEmpty(msgObj.getmMsgSummary()) ? "" : msgObj.getmMsgSummary());
    	    	
    	if(msgObj instanceof TextMessage || msgObj instanceof CustomMessage) {
        	request.params.put("text", msgObj.mContent);
    	} else if(msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof FileMessage) {   		
    		request.params.put("filename", msgObj.mFileName);
    		request.params.put("size", String.valueOf(msgObj.mFileSize));
    		// Image, audio and file messages upload only the file. Video messages also upload a
    		// thumbnail, so both mFilePath and mThumbPath must point to files.
    		request.files.put("file", new File(msgObj.mFilePath)); // 添加文件
    	} else if(msgObj instanceof VideoMessage) {
    		request.params.put("filename", msgObj.mFileName);
    		request.params.put("size", String.valueOf(msgObj.mFileSize));
    		request.files.put("file", new File(msgObj.mFilePath)); // 添加文件
    		request.files.put("thumbnail", new File(msgObj.mThumbPath)); // 添加缩略图
    	}
    	
    	if(msgObj instanceof AudioMessage || msgObj instanceof VideoMessage) {
    		request.params.put("duration", String.valueOf(msgObj.mDuration));
    	}
    	
    	request.mHttpCallback = new HttpCallback() {
    		public void onThreadResponse(Result result) {
    			ZalveToLog.d(TAG, "realSendMsg()--onThreadResponse--opCode=" + result.getResultCode());
    			
    			final int code = result.getResultCode();
    			// Code 1006 clears the chat only for one-to-one chats. For a group it falls
    			// through without any stored status update and is reported to the caller as
    			// failure code 1.
    			if(1006 == code) {
    				if ("SINGLE".equals(chatType)) {
    					mChatDao.clearChatAllInfos(msgObj.mChatId);
						requestCallBack.onFailed(5, null);
						return;
    				}
    			} else if(3006 == code) {
    			    // Codes 3006 and 3004 remove all local data for the chat, including the
    			    // message just inserted. So no status update is written and the caller gets
    			    // 2022 or 2021.
    			    mChatDao.clearChatAllInfos(msgObj.mChatId);
                    requestCallBack.onFailed(2022, null);
                    return;
    			} else if(3004 == code) {
    			    mChatDao.clearChatAllInfos(msgObj.mChatId);
                    requestCallBack.onFailed(2021, null);
                    return;
    			} else {
				    ContentValues values = new ContentValues();
    				if (0 == result.getResultCode()) {
    				    try {
                            // The file id is read only on success. A malformed body skips file_id
                            // but still marks the message as sent. A missing key stores 0.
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
    			
				// Server codes are mapped to caller codes: 1 becomes 2, 2001 becomes 2003, 9999
				// becomes 3, and any other non-zero code becomes 1.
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

    		public void onThreadProgress(Progress progress) {
    			// 进度最多报到99
    			int startProress = progress.value >= 100 ? 99 : progress.value;
    			
    			requestCallBack.onProgress(startProress);
    		};
    	};
    	
    	ZalveTo.chatRequest(request);
    	ZalveToLog.d(TAG, "realSendMsg--end");
    }
    
    /**
     * Fetches the group's member list and replaces the stored members. Listeners are only notified
     * when the DAO reports a change.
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
                    
		            // If the group was deleted locally while the request was in flight, the
		            // response is dropped so the group is not recreated.
		            if (!mChatDao.isExistGroupChat(currGroupId)) {
		                // 本地已删除该群
		                return;
		            }
		            
                    List<String> userNos = new ArrayList<String>();
                    JSONObject groupUsersJson;
                    try {
                        groupUsersJson = new JSONObject(result.getJsonResult());
                        
                        JSONArray jsonArray = groupUsersJson.optJSONArray("result");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A bad element aborts the loop. Members read before it are kept,
                                // and any that follow are lost.
                                String curUserNo = jsonArray.getString(i);
                                userNos.add(curUserNo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    // An empty or unparsable member list leaves the stored members and the sync
                    // time untouched.
                    if(userNos.size() > 0)  { 
                        if (userNos.contains(ZalveTo.getUserName())) {
                            // The logged-in account is kept out of the stored member list. remove
                            // takes out only its first occurrence.
                            userNos.remove(ZalveTo.getUserName());
                        }
                        
                        if(mChatDao.syncGroupUsers(currGroupId, userNos) > 0) {
                            ContentValues values = new ContentValues();
                            // users_last_synctime is stored in milliseconds, unlike message times,
                            // which are in seconds.
                            values.put("users_last_synctime", System.currentTimeMillis());
                            mChatDao.updateChatInfo(currGroupId, values);
                            
                            if (mGroupListener != null) {
                                // 执行事件监听器
                                mGroupListener.onGroupInfoChanged(currGroupId);
                                mGroupListener.onGroupInfoChanged(currGroupId, 6);
                                mGroupListener.onGroupUsersChanged(currGroupId);
                            }
                        }
                    }
        		} else if(3004 == result.getResultCode()){
    			    // Code 3004 removes the group locally and reports it to the listener with
    			    // reason 0.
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
        final long startTime = System.currentTimeMillis();
        
    	List<ZalveToChatBaseMessage> showMessages = new ArrayList<ZalveToChatBaseMessage>(checkMsgs.size());
    	
    	for (ZalveToChatBaseMessage msgObj : checkMsgs) {
    	    switch (msgObj.mStatus) {
    	        case SEND_SENDING: // 检查发送中的消息
    	            // 超时时间已过，显示为失败， 并更新数据库中的状态，否则应该继续保持在sending状态
    	            if (startTime - msgObj.mMsgTime*1000 >= DOWNING_FAILED_INTERVAL_TIME) {
                        updateChatMsgStatus(msgObj.mMsgSerialNum, ZalveToChatBaseMessage.MSG_STATUS.SEND_FAILED, false);
                        msgObj.mStatus = ZalveToChatBaseMessage.MSG_STATUS.SEND_FAILED;
    	            }
    	            break;
    	        case RECEIVE_DOWNING:// 检查下载中的多媒体消息
    	            // 读取当前下载消息记录的时间戳
    	            long downingLastTime = 0;
                    if (mDownMedaiMsgs.containsKey(msgObj.mMsgSerialNum)) {
                        downingLastTime = mDownMedaiMsgs.get(msgObj.mMsgSerialNum);
                    }
                    
                    // 超时时间已过，显示为失败， 并更新数据库中的状态，否则保持现有状态
                    if (downingLastTime <= 0 || startTime - downingLastTime >= DOWNING_FAILED_INTERVAL_TIME) {
                        updateChatMsgStatus(msgObj.mMsgSerialNum, ZalveToChatBaseMessage.MSG_STATUS.RECEIVE_DOWNFAILED, false);
                        msgObj.mStatus = ZalveToChatBaseMessage.MSG_STATUS.RECEIVE_DOWNFAILED;
                        mDownMedaiMsgs.remove(msgObj.mMsgSerialNum); // 移除超时的任务
                    }
                    break;
                default:
                    break;
            }
    	    
            // 检查图片消息的缩略图和视频消息的缩略图  如果不存在需要发起下载
            if ((msgObj instanceof ImageMessage || msgObj instanceof VideoMessage) && !mDownThumbMsgs.containsKey(msgObj.mMsgSerialNum)) {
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
    	// Listeners are notified only when at least one row changed.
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
    	long result = 0;
    	// Returns 0 without touching storage when the SDK is not initialised, msgObj is null, it
    	// has no chat id, or the chat class is null.
    	if (!isBaseSDKInit() || msgObj == null || TextUtils.isEmpty(msgObj.mChatId) || chatClassObj == null) {
    		return result;
    	}
    	ZalveToLog.i(TAG, "addLocalMsg -- msgObj = " + msgObj + ", chatClassObj = " + chatClassObj);
    	
    	String chatType = null;
    	ZalveToChatBaseChat chatObj = mChatDao.queryChatBaseInfo(msgObj.mChatId);
    	
    	if (chatObj != null) {
    		chatType = chatObj.getChatType();
    		
    		// An existing group chat whose info has never been synced (time 0 or less) triggers a
    		// group info sync. The message is still added straight away.
    		if (chatObj instanceof GroupChat && chatObj.mInfoLastSyncTime <= 0) {
    			// 同步群最新信息
    			syncGroupInfo(msgObj.getChatId());
    		}
    	} else {
    	    // For a new chat the type comes from chatClassObj. Any class other than SingleChat or
    	    // GroupChat leaves chatType null, and it is passed to addChatMsg as is.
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
}
