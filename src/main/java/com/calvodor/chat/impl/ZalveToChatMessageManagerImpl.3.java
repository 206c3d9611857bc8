package com.calvodor.chat.impl;
import android.text.TextUtils;

import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.LocalMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatBaseMessage.MSG_STATUS;
import com.calvodor.chat.ZalveToChatConfigManager;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.interfaces.ZalveToChatGroupCallBack;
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
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理
 */
public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager {

	private static final String TAG;

	// database helper
	private ChatDao mChatDao;

	private ZalveToChatConfigManager mConfig;
	protected Map<String, Long> mDownMedaiMsgs;
	protected Map<String, Long> mDownThumbMsgs;
	
	// 群组数据变化监听器
	protected ZalveToChatGroupCallBack mGroupListener;

	@Override
	public void downMediaFile(String msgId, ZalveToChatRequestCallBack callback) {
		ZalveToLog.d(TAG, "downMediaFile--begin");
		// Invalid input returns silently without invoking the callback, since there may be no
		// callback to report to.
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || null == callback) {
			ZalveToLog.w(TAG, "downMediaFile--end, reason:some params is null.");
			return;
		}

		if (!ZalveTo.isSDKInitSuccess()) {
			callback.onFailed(4, null);
			return;
		}
		
		// A missing entry reads as 0, which counts as no earlier download.
		final long oldDownOpDate = mDownMedaiMsgs.containsKey(msgId) ? mDownMedaiMsgs.get(msgId) : 0;
		// Throttle: a repeated download of the same message within 2 minutes (120000 ms) of the
		// recorded time fails with code 10. An older or absent entry is dropped so the new request
		// can proceed.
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
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "downMediaFile--end, reason:mms is not exist.");
			return;
		}

		MSG_STATUS newStatus = null;
		// 开始下载消息的附件
		final boolean isSuc = realDownMediaMMS(chatMsg, false, callback) > 0;
		if (isSuc) {
			// Read messages keep their status; otherwise the status is set to downloading only if
			// it is not already that, to avoid a redundant update.
			if (MSG_STATUS.READED != chatMsg.mStatus && MSG_STATUS.RECEIVE_DOWNING != chatMsg.mStatus) {
				newStatus = MSG_STATUS.RECEIVE_DOWNING;
			}
		} else {
			// On failure the status becomes download-failed, again leaving read messages and
			// already-failed ones unchanged.
			if (MSG_STATUS.READED != chatMsg.mStatus && MSG_STATUS.RECEIVE_DOWNFAILED != chatMsg.mStatus) {
				newStatus = MSG_STATUS.RECEIVE_DOWNFAILED;
			}
		}
		
		if (newStatus != null) {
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

		if (!ZalveTo.isSDKInitSuccess()) {
			callback.onFailed(4, null);
			return;
		}
		
		final long oldDownOpDate = mDownThumbMsgs.containsKey(msgId) ? mDownThumbMsgs.get(msgId) : 0;
		// Same 2-minute throttle as downMediaFile, kept in its own map so thumbnail and full-file
		// downloads do not block each other.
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

		// Chat ids are stored in lower case, so the target is normalised before building the new
		// message; Locale.US keeps the result independent of the device locale.
		chatId = chatId.toLowerCase(Locale.US);

		if (!ZalveTo.isSDKInitSuccess()) { // SDK 没初始化，需要返回失败
			callback.onFailed(4, null);
			ZalveToLog.d(TAG, "forwardChatMsg--end"); 
			return;
		}

		// 查询消息是否存在
		ZalveToChatBaseMessage msg = mChatDao.queryChatMsg(msgId);

		// 判断消息是否存在
		if (null == msg || msg instanceof TipMessage || msg instanceof LocalMessage) { // 消息不存在或不可转发，则回调错误信息
			callback.onFailed(3, null);
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:param is error.");
			return;
		}

		// Media messages can only be forwarded while their local file still exists; otherwise code
		// 2001 is returned.
		if ((msg instanceof ImageMessage || msg instanceof AudioMessage || msg instanceof VideoMessage || msg instanceof FileMessage) 
				&& !(new File(msg.mFilePath).exists())) {
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:msg's media file has not exist.");
			return;
		} 

		// Message types not matched below leave chatMsg null, and then nothing is sent and the
		// callback is never called.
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
			chatMsg.mFileName = msg.mFileName;

			realSendMsg(chatMsg, false, callback);	
		}

		ZalveToLog.d(TAG, "forwardChatMsg--end");
	}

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
								// The server sends seconds; multiplying by 1000 gives
								// milliseconds, e.g. 1500000000 becomes 1500000000000. Without the
								// field, the local current time is used.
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
											int type = json.optInt("mask", 0);
											// A mask of 0 maps to remind status 1 and any other
											// value to 0.
											chat.mRemindStatus = 0 == type ? 1 : 0;
										}
									}
								}
								// The current user is removed from the member list before syncing,
								// so stored group users hold only the other members.
								if (groupUsers.size() > 0 && groupUsers.contains(ZalveTo.getUserName())) {
									groupUsers.remove(ZalveTo.getUserName());
								}
								// Members are synced per group inside the loop, so a parse error
								// part way through leaves earlier groups' members already written.
								mChatDao.syncGroupUsers(chat.mChatId, groupUsers);
								groupChats.add(chat);
							}
						}
					} catch (Exception e) {
						ZalveToLog.w(TAG, "getAllGroupInfos--onThreadResponse--error info=" + e.getMessage());
						e.getStackTrace();
					}
					
					// On success any pending retry timer is stopped and cleared.
					if (null != mGetAllGroupInfoTimer) {
						mGetAllGroupInfoTimer.cancel();
					}
					
					mGetAllGroupInfoTimer = null;
					mChatDao.batchAddGroups(groupChats);
					mGroupListener.onAllGroupInfoSynComplete();
				} else {
					// A failed request is retried only while the SDK is still initialised, so no
					// retries are scheduled after it shuts down.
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

	private int mGetAllGroupsInfoCount = 0;
	private Timer mGetAllGroupInfoTimer;
	public void getAllGroupsInfoReTry() {
		mGetAllGroupsInfoCount += 1;  
		// After the tenth failed attempt no further retry is scheduled; the counter is never reset
		// in this class, so later failures also stop here.
		if (mGetAllGroupsInfoCount > 10) {
			return;
		}
		// Retry delay from the attempt count: remainder 1, 2, 3 gives 5 s, 10 s, 15 s; multiples
		// of 4 give 20 s. Attempts 1 to 10 give 5, 10, 15, 20, 5, 10, 15, 20, 5, 10 seconds.
		long timerSecond = mGetAllGroupsInfoCount % 4 == 0 ? 20000 : (mGetAllGroupsInfoCount % 4) * 5 * 1000;
		// Cancel any pending timer first so only one delayed retry of getAllGroupInfos is
		// outstanding at a time.
		if (null != mGetAllGroupInfoTimer) {
			mGetAllGroupInfoTimer.cancel();
		}
		
		mGetAllGroupInfoTimer = null;
		mGetAllGroupInfoTimer = new Timer();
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
		// The extension limit is fixed at 1024.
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

	public long getMinMsgTime(List<ZalveToChatBaseMessage> msgs) {
		// An empty list returns Long.MAX_VALUE.
		long minTime = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : msgs) {
			if (msg.getMsgTime() < minTime) {
				minTime = msg.getMsgTime();
			}
		}

		return minTime;
	}

	public long getMinSl(List<ZalveToChatBaseMessage> msgs) {
		long minSl = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : msgs) {
			// Non-positive sl values are skipped; if none is positive, Long.MAX_VALUE is returned.
			if (msg.sl > 0 && msg.sl < minSl) {
				minSl = msg.sl;
			}
		}

		return minSl;
	}

	private int mGetMsgRemindCount = 0;
	private Timer mGetMsgRemindTimer;
	public void getMsgRemind() {
		ZalveToLog.d(TAG, "getMsgRemind--begin");
        if (!ZalveTo.isSDKInitSuccess()) {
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
						JSONObject resultJson = json.getJSONObject("result");
						
						// Each remind flag defaults to enabled when the server omits it; only a
						// value of exactly 1 counts as enabled.
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.enable", 1 == resultJson.optInt("notifytype", 1));
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.sound", 1 == resultJson.optInt("soundtype", 1));
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.vibration", 1 == resultJson.optInt("vibra", 1));
						mConfig.setMsgRemindBoolean("chat.newmsg.notice.msgcontent", 1 == resultJson.optInt("msgsumtype", 1));
						mConfig.setMsgRemindString("chat.newmsg.notice.sound.uri", resultJson.optString("soundname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (null != mGetMsgRemindTimer) {
						mGetMsgRemindTimer.cancel();
					}
					
					mGetMsgRemindTimer = null;
				} else {
					// Unlike getAllGroupInfos, this retries on any failure without checking SDK
					// initialisation; the check at the start of getMsgRemind then stops a
					// scheduled retry.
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

	public void getMsgRemindReTry() {
		mGetMsgRemindCount+=1;
		// The counter only grows, so once past 10 this request is never retried again.
		if(mGetMsgRemindCount > 10) {
			return;
		}
		
		// Same backoff as the group retry: 5 s, 10 s, 15 s, then 20 s on every fourth attempt, for
		// at most 10 attempts.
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
								// Groups from this list are always stored with remind status 1,
								// because this response carries no per-user mask.
								chat.mRemindStatus = 1;
								groupChats.add(chat);
							}
						}
					} catch (Exception e) {
						ZalveToLog.w(TAG, "getMyGroupsInfo--onThreadResponse--error info=" + e.getMessage());
						e.getStackTrace();
					}
					
					mChatDao.batchAddGroups(groupChats);
					// The sync time is recorded after any successful response, even if parsing
					// failed and no groups were stored.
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
}
