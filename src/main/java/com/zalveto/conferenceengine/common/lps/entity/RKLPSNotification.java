/*
 * Turns one LPS notification JSON object into an RKLPSNotification whose public fields callers
 * read directly or through the getters. parseMsg copies roomID, opt, uid and status first, then
 * picks notificationType and the strType label from the event name. For MuteAudio and MuteVideo it
 * hands over to setMuteState, which needs status, optUid and beOptUid already filled.
 * networkQuality events also fill networkList from the users array. Any exception during parsing
 * is logged and turned into a null result, so callers get either a filled object or null.
 */
package com.zalveto.conferenceengine.common.lps.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger2;
import model.BookCacheManager;

/**
 * LPS通知消息载体对象
 */
public class RKLPSNotification {

	/**
	 * notificationType:通知消息状态
	 * DEFAULT 预留的默认值（代表未识别的通知消息）
	 * MUTE_AUDIO 静音和解除静音都是同一个通知消息MuteAudio，然后根据status的值来区分
	 * UNMUTE_AUDIO
	 * BEMUTE_AUDIO
	 * BEUNMUTE_AUDIO
	 * MUTE_VIDEO
	 * UNMUTE_VIDEO
	 * BEMUTE_VIDEO
	 * BEUNMUTE_VIDEO
	 * BEKICKOUT
	 * NETWORK_QUALITY
	 */
	public static enum NotificationType {

		/**
		 * Each constant carries a fixed int code. parseMsg never assigns DEFAULT; an unrecognised
		 * event leaves notificationType null instead.
		 */
		DEFAULT(0), 
		MUTE_AUDIO(1), 
		UNMUTE_AUDIO(2), 
		BEMUTE_AUDIO(3), 
		BEUNMUTE_AUDIO(4), 
		MUTE_VIDEO(5), 
		UNMUTE_VIDEO(6), 
		BEMUTE_VIDEO(7), 
		BEUNMUTE_VIDEO(8), 
		BEKICKOUT(9), 
		MUTE_ROOM(10), 
		UNMUTE_ROOM(11), 
		CLOSE_ROOM(12), 
		REPEAT_LOGIN(13), 
		/**
		 * The codes jump from 13 to 20, so ordinal() matches getValue() only up to REPEAT_LOGIN.
		 */
		NETWORK_QUALITY(20);
		
		private int value;
		
		NotificationType(int value) {
			this.value = value;
		}
		
		/**
		 * Linear search over values() that returns null, not DEFAULT, for a code with no constant;
		 * for example parse(15) is null.
		 */
		public static NotificationType parse(int value) {
			for (NotificationType notificationType : NotificationType.values()) {
				if (notificationType.getValue() == value) {
					return notificationType;
				}
			}
			return null;
		}
		
		public int getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			// Prints only the numeric code, so NETWORK_QUALITY shows as NotificationType{value=20}
			// without its constant name.
			return String.format("NotificationType{value=%d}", value);
		}
	}
	/**
	 * NotificationType ：通知消息状态
	 */
	public NotificationType notificationType;
	

	/**
	 * notificationName ： 通知消息的事件名称
	 */
	public String notificationName;

	/**
	 * roomId ： 会议组ID
	 */
	public String roomId;

	/**
	 * opt ：操作者ID
	 */
	public String optUid;
	
	/**
	 * 被操作者ID
	 */
	public String beOptUid;
	
	/**
	 * 房间状态通知，启静音，关闭房间
	 */
	public boolean isRoomStateNotification = false;
	
	/**
	 * 通知消息状态
	 */
	public int status; 
	
	/**
	 * 通知的子类型，大类是同一种类型，都是启静音的通知，可以用此属性来判断该通知是开启,取消静音，还是被设置，取消被静音
	 */
	public String strType; 
	
	/**
	 * 通知消息接收者的UID。
	 */
	public String receiver;

	/**
	 * 网络质量通知
	 */
	public List<BookCacheManager> networkList = new ArrayList<BookCacheManager>();
	
	/**
	 * 原始数据
	 */
	public JSONObject rawJson;

	/**
	 * The fields keep their Java defaults until parseMsg fills them: status is 0, notificationType
	 * and the strings are null, and networkList is an empty list.
	 */
	public RKLPSNotification() {
	}

	/**
	 * 解析LPS通知的数据
	 */
	public static RKLPSNotification parseMsg(String receiver, JSONObject datas) {
		RKLPSNotification rkNotification = new RKLPSNotification();
		// The JSON is stored by reference, so later changes to datas also show through rawJson.
		rkNotification.rawJson = datas;
		rkNotification.receiver = receiver;
		try {
			/** 解析数据 */
			// 获取Event
			String event = datas.getString("event");
			// org.json getString throws on a missing key, and the catch turns that into null; this
			// check adds the empty-value case. A null datas also ends in the catch.
			if (null == event || "".equals(event)) {
				Logger2.log(6, "RKLPSNotification", "parseMsgData--msgdata format error, it doesn't contains event field or event value is empty. " );
				return null;
			}
			rkNotification.notificationName = event;
			if (datas.has("roomID")) {
				rkNotification.roomId = datas.getString("roomID");
			}
			if (datas.has("opt")) {
				rkNotification.optUid = datas.getString("opt");
			}
			if (datas.has("uid")) {
				rkNotification.beOptUid = datas.getString("uid");
			}
			// 处理服务器传来的status参数
			if (datas.has("status")) {
				// Without a status field it stays 0, and any value other than 1 (0, 2, …) is read
				// below as the off case: unmute, or room unmute.
				rkNotification.status = datas.getInt("status");
			}
			// Event names are matched ignoring case. An event that matches none of the branches
			// still returns an object, with notificationType and strType left null.
			if (event.equalsIgnoreCase("networkQuality")) {
				rkNotification.notificationType = NotificationType.NETWORK_QUALITY;
				// 处理上下行
				if (datas.has("users")) {
					JSONArray jsonArray = datas.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each users entry must have uid, tx and rx. One bad entry makes the whole
						// call return null, and entries already added are dropped with it.
						BookCacheManager bookCacheInfo = new BookCacheManager(jsonObject.getString("uid"),
								jsonObject.getInt("tx"), jsonObject.getInt("rx"));
						rkNotification.networkList.add(bookCacheInfo);
					}
				}
			} else if (event.equalsIgnoreCase("RepeatLogin")) {
				rkNotification.notificationType = NotificationType.REPEAT_LOGIN;
				rkNotification.strType = "repeatLogin";
				// 多端登录通知
			} else if (event.equalsIgnoreCase("MuteAudio")) {
				// Relies on status, optUid and beOptUid having been set above. If a MuteAudio
				// message has no opt field, optUid stays null, the equals call in setMuteState
				// throws, and the catch returns null.
				rkNotification.setMuteState(true);
				// 音频静音通知
			} else if (event.equalsIgnoreCase("MuteVideo")) {
				rkNotification.setMuteState(false);
				// 视频静音通知
			} else if (event.equalsIgnoreCase("MuteRoom")) {
				// Only MuteRoom and CloseRoom mark a room-state notification. Status 1 gives
				// MUTE_ROOM; any other status gives UNMUTE_ROOM.
				rkNotification.isRoomStateNotification = true;
				if (1 == rkNotification.status) {
					rkNotification.notificationType = NotificationType.MUTE_ROOM;
					rkNotification.strType = "roomMute";
				} else {
					rkNotification.notificationType = NotificationType.UNMUTE_ROOM;
					rkNotification.strType = "roomUnMute";
				}
				// 会议室静音通知
			} else if (event.equalsIgnoreCase("CloseRoom")) {
				rkNotification.notificationType = NotificationType.CLOSE_ROOM;
				rkNotification.strType = "roomClose";
				rkNotification.isRoomStateNotification = true;
				// 会议室关闭通知
			} else if (event.equalsIgnoreCase("KickOut")) {
				rkNotification.notificationType = NotificationType.BEKICKOUT;
				rkNotification.strType = "kickout";
				// 踢人通知
			}
		} catch (Exception e) {
			Logger2.logWithThrowable(6, "RKLPSNotification", "parseMsgData--parse data exception. ", e);
			return null;
		}
		return rkNotification;
	}

	/**
	 * Picks one of eight types from three inputs: whether status is 1, whether the operator is
	 * also the target (optUid equals beOptUid), and audio or video. For example, status 1, opt A,
	 * uid B and isAudio true give BEMUTE_AUDIO with "audioBeMute". A missing uid leaves beOptUid
	 * null, which counts as another user's action.
	 */
	public final void setMuteState(boolean isAudio) {
		if (1 == status) { // 开启静音
			if(optUid.equals(beOptUid)){  //自己的消息
				if (isAudio) {
					notificationType = NotificationType.MUTE_AUDIO;
					strType = "audioMute";
				} else {
					notificationType = NotificationType.MUTE_VIDEO;
					strType = "videoMute";
				}
			}else{// 属于收的消息
				if (isAudio) {
					notificationType = NotificationType.BEMUTE_AUDIO;
					strType = "audioBeMute";
				} else {
					notificationType = NotificationType.BEMUTE_VIDEO;
					strType = "videoBeMute";
				}
			}
		} else {
			if(optUid.equals(beOptUid)){  //自己的消息
				if (isAudio) {
					notificationType = NotificationType.UNMUTE_AUDIO;
					strType = "audioUnMute";
				} else {
					notificationType = NotificationType.UNMUTE_VIDEO;
					strType = "videoUnMute";
				}
			}else{// 属于收的消息
				if (isAudio) {
					notificationType = NotificationType.BEUNMUTE_AUDIO;
					strType = "audioBeUnMute";
				} else {
					notificationType = NotificationType.BEUNMUTE_VIDEO;
					strType = "videoBeUnMute";
				}
			}
		}
	}

	public String getBeOptUid() {
		return beOptUid;
	}
	
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Returns the list field itself, so additions made through it change this notification.
	 */
	public List<BookCacheManager> getNetworkList() {
		return networkList;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public String getOptUid() {
		return optUid;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getRoomId() {
		return roomId;
	}

	public boolean isRoomStateNotification() {
		return isRoomStateNotification;
	}

	@Override
	public String toString() {
		// networkList is printed through each element's own toString.
		StringBuffer buffer = new StringBuffer("RKLPSNotification{");
		buffer.append("notificationType=").append(notificationType).append(", notificationName='").append(notificationName);
		buffer.append('\'').append(", roomId='").append(roomId).append('\'').append(", optUid='").append(optUid).append('\'');
		buffer.append(", beOptUid='").append(beOptUid).append('\'').append(", isRoomStateNotification=").append(isRoomStateNotification);
		buffer.append(", status=").append(status).append(", strType='").append(strType).append('\'');
		buffer.append(", receiver='").append(receiver).append('\'').append(", networkList=").append(networkList).append('}');
		return buffer.toString();
	}
}
