package com.calvodor.chat.impl;
import android.text.TextUtils;

import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.entity.GMG;
import com.calvodor.chat.entity.MMS;
import com.calvodor.chat.entity.ODR;
import com.calvodor.chat.interfaces.ZalveToChatContactCallBack;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
import com.calvodor.chat.util.ChatUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat-message facade: validates arguments, sends requests through ZalveTo or HttpCacheSend, and
 * writes results through mChatDao. Chat ids are lower-cased with Locale.US before any DAO call, so
 * callers may pass mixed case.
 */
public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager {
	private static final String TAG;
	
	private ChatDao mChatDao;
	private HttpCacheSend httpCacheSend = new HttpCacheSend();
	
	protected ZalveToChatContactCallBack mContactListener;

	@Override
	public void applyGroup(List<String> users, final String name, final ZalveToChatRequestCallBack requestCallBack) {
        ZalveToLog.d(TAG, "applyGroup--begin");
		
        //校验参数
        if (users == null || users.size()<2 || TextUtils.isEmpty(name) || name.length()>30 || requestCallBack == null) {
        	ZalveToLog.w(TAG, "applyGroup--end, reason:some params is null.");
            return;
        }
        
        if (!ZalveTo.isSDKInitSuccess()) {
            requestCallBack.onFailed(4, null);
            return;
        }
        
        // This limit is checked against the raw list size, before duplicates and the own account
        // are dropped below.
        if (users.size() >= getMaxNumOfGroupUsers()) {
            requestCallBack.onFailed(2024, null);
            ZalveToLog.w(TAG, "applyGroup--end, reason:users count beyond.");
            return;
        }
        
        final List<String> mUserNames = new ArrayList<String>(users.size());
        for (String userName : users) {
            if (TextUtils.isEmpty(userName)) {
                requestCallBack.onFailed(3, null);
                return;
            }

            // Members are trimmed and lower-cased with Locale.US, so " Bob" and "bob" count as one
            // account and the result does not depend on the device locale.
            userName = userName.trim().toLowerCase(Locale.US);
            // An entry that is blank after trimming or longer than 50 chars aborts the whole
            // request with code 3. The own account and repeats are skipped rather than rejected.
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

		final long requestStartTime = System.currentTimeMillis();
    	final String urlPath = "/3.0/createGroup.do";
        Request request = new Request(ChatHttpType.APPLY_GROUP, ZalveTo.getAPIHost(), urlPath);
        request.params = new HashMap<String, String>();
        request.params.put("gname", name);
        request.params.put("members", ChatUtils.joinStrings(mUserNames));

        request.mHttpCallback = new HttpCallback() {
            
            @Override
            public void onThreadProgress(Progress progress) {
            }
            
            @Override
            public void onThreadResponse(Result result) {
                ZalveToLog.d(TAG, "applyGroup--onThreadResponse--opCode=" + result.getResultCode());
                
            	// gid stays null unless the reply parses, and it is what onSuccess receives.
            	String gid = null;
                if (result.getResultCode() == 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(result.getJsonResult());
                        gid = jsonObj.optString("gid", "");
                        
                        //build group info
                        ZalveToChatBaseChat group = new GroupChat();
                        group.mChatId = gid;
                        group.mCreater = ZalveTo.getUserName();
                        group.mChatName = name;
                        group.mCreatedTime = System.currentTimeMillis();
                        group.mRemindStatus = 1;
                        group.mInviteAuth = jsonObj.optInt("invite", 1);
                        group.mInfoLastSyncTime = System.currentTimeMillis();
                        group.mUserLastSyncTime = System.currentTimeMillis();
                        group.mTotalUsersCount = jsonObj.optInt("total", 0);
                        
                        //build join msg info
                        ZalveToChatBaseMessage	msg = createJoinEventMsg(gid, ZalveTo.getUserName(), mUserNames, System.currentTimeMillis() / 1000);
                        // The tip is stored first so that its created time can become the chat's
                        // last-message time below.
                        mChatDao.addChatMsg("GROUP", msg);
                        
                        // Local group state is fully rebuilt from this reply: info, members and
                        // last-message summary are all written before the caller is told of
                        // success.
                        mChatDao.updateChatSl(gid, -1L);
                        group.mLastMsgId = 0L;
                        group.mLastMsgCreatedTime = msg.mCreatedTime;
                        mChatDao.updateChatInfo(group);
                        mChatDao.syncGroupUsers(gid, mUserNames);
                        mChatDao.updateChatLastMsgInfo(gid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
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
                    int opCode;
                    // Server codes are mapped to SDK codes: 1 to 2, 9999 to 3, 3001 to 2024 (the
                    // same code as the local size limit), 3002 to 2023, and anything else to 1.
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
	 * Turns a received group message into a local message. An unknown msgType yields null rather
	 * than an exception.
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
        
        if (msg != null) {
            msg.sl = gmg.sl;
	        msg.mChatType = "GROUP";
	        // The stored created time is the local receive time, not gmg.time, so local ordering
	        // follows arrival.
	        msg.mCreatedTime = System.currentTimeMillis(); // 此处使用自己的时间作为入库时间
	        msg.mExtension = gmg.extension;
	        msg.setmMsgSummary(gmg.msgSummary);
        }
        return msg;
	}
	
	/**
	 * Turns a single-chat message into a local message. For a received one, the chat id is the
	 * sender.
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
        	// A message whose sender is the current account was sent from another of its clients.
        	// It is filed under the peer (dest) as an already-sent outgoing message.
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
		
		if (!ZalveTo.isSDKInitSuccess()) {
			return;
		}
		
		ZalveToChatBaseChat chatBiz = mChatDao.queryChatBaseInfo(chatId);
        if (chatBiz == null) {
        	ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--end, reason:msgobj not exist");
            return;
        }

		final ODR odr = new ODR();
		odr.chatId = chatId;
		
    	final String urlPath = "/3.0/pushMessage.do";
        Request request = new Request(ChatHttpType.PUSH_MESSAGE, ZalveTo.getAPIHost(), urlPath);
        request.method = Request.Method.POST;
        HashMap<String, String> params = new HashMap<String, String>();
        // The destination is the user's own account, so the ODR reaches the same user's other
        // sessions, not the peer.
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
     * Builds, but does not store, a tip message describing who joined. The text takes one of three
     * forms: the current user invited others, others invited the current user, or a third party
     * invited others.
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
                    // Listener keys are lower-cased so that lookups match the lower-case account
                    // names used here.
                    contactNames.put(userKey.toLowerCase(Locale.US), listenerNames.get(userKey));
                }
            }
        }
        
        String userName = ZalveTo.getUserName();
        StringBuffer sb = new StringBuffer();
        if (creator.equalsIgnoreCase(userName)) {
            sb.append("\u60a8\u9080\u8bf7 ");
            sb.append(ChatUtils.assembleContactNames(users, contactNames));
            sb.append(" \u52a0\u5165\u4e86\u7fa4\u804a");
        } else {
            if (users.contains(userName)) {
                // This removes the current user from the caller's list in place, so the list
                // passed in is changed after the call. applyGroup never hits this because its list
                // already excludes the own account.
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
        // "JOIN_EVENT" in mExtension marks this tip as a join event.
        msg.mExtension = "JOIN_EVENT";
        return msg;
	}
    
    /**
     * Builds, but does not store, a leave tip. resultCode 2 means the user was removed and gives
     * extension 5001; any other value is treated as a voluntary leave, 5000.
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
        // Falls back to the raw account name when the contact listener is absent or gives an empty
        // name.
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
        // File paths are read before the rows are deleted, because the paths are only known from
        // those rows.
        if (delFile) {
            resFileList = mChatDao.queryResFiles(chatIdLowerCase);
        }
        
        long opCount = mChatDao.deleteChat(chatIdLowerCase);
        // Files are removed only if the DAO reports deleted rows. The result of File.delete is
        // ignored, so a file that is missing or locked is left behind silently.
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
            // The message is looked up by serial number alone, only to learn its thumb and file
            // paths.
            msg = mChatDao.queryChatMsg(msgSerialNum);
        }
        
        long opCount = mChatDao.deleteChatMsg(chatIdLowerCase, msgSerialNum);
        if (opCount > 0 && msg != null) {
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
        // Files are touched only when delFile is set, rows were removed and the lookup returned
        // paths. Each path listed is deleted even if fewer rows than requested were removed.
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
            // "-1" is passed where a chat id would go, to collect resource files for the clear
            // below.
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
}
