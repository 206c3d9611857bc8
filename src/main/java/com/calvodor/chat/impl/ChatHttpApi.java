/*
 * Collects the relative request paths of the chat HTTP API. Each constant joins the shared version
 * prefix to one endpoint name, covering one-to-one and group messaging, media download,
 * revocation, group management, reminders, pushing and history queries. The interface is
 * package-private, so only classes in this package can see the paths.
 */
package com.calvodor.chat.impl;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written below change
 * nothing. Changing API_PATH moves every endpoint to another version at once. Thumbnail download
 * and attachment download resolve to the same getMms.do path.
 */
interface ChatHttpApi
{
	/**
	 * 功能描述： API版本号
	 */
	static final String API_PATH = "/3.0/";

	/**
	 * 功能描述：发送消息
	 */
	static final String SEND_MESSAGE_URL = API_PATH + "sendMessage.do";

	/**
	 * 功能描述：发送群消息
	 */
	static final String SEND_GROUP_MESSAGE_URL = API_PATH + "sendGroupMessage.do";

	/**
	 * 功能描述：发送富媒体消息
	 */
	static final String SEND_MMS_URL = API_PATH + "sendMms.do";

	/**
	 * 功能描述：发送群富媒体消息
	 */
	static final String SEND_GROUP_MMS_URL = API_PATH + "sendGroupMms.do";

	/**
	 * 功能描述：富媒体缩略图文件下载
	 */
	static final String MMS_DOWN_THUMBIMG_URL = API_PATH + "getMms.do";

	/**
	 * 功能描述：富媒体附件文件下载
	 */
	static final String MMS_DOWN_ATTACH_URL = API_PATH + "getMms.do";

	/**
	 * 功能描述：消息撤销
	 */
	static final String MMS_REVOKE_URL = API_PATH + "revokeMessage.do";

	/**
	 * 功能描述：获取所有的群列表信息
	 */
	static final String GET_ALL_GROUPS_INFO_URL = API_PATH + "getAllGroupsInfo.do";

	/**
	 * 功能描述：获取加入的群信息列表
	 */
	static final String GET_MY_GROUPS_URL = API_PATH + "getMyGroups.do";

	/**
	 * 功能描述：获取群信息
	 */
	static final String GET_GROUP_INFO_URL = API_PATH + "getGroupInfo.do";

	/**
	 * 功能描述：获取群成员信息列表
	 */
	static final String GET_GROUP_USERS_URL = API_PATH + "getGroupMemberInfo.do";

	/**
	 * 功能描述：申请群
	 */
	static final String APPLY_GROUP_URL = API_PATH + "createGroup.do";

	/**
	 * 功能描述：修改群信息
	 */
	static final String MODIFY_GROUP_INFO_URL = API_PATH + "updateGroupInfo.do";

	/**
	 * 功能描述：修改群权限状态
	 */

	static final String MODIFY_GROUP_INVITE_AUTH_URL = API_PATH + "operatorGroupAuthority.do";

	/**
	 * 功能描述：邀请人员入群
	 */
	static final String INVITE_USERS_TO_GROUP_URL = API_PATH + "inviteGroup.do";

	/**
	 * 功能描述：离开群
	 */
	static final String QUIT_GROUP_URL = API_PATH + "leaveGroup.do";

	/**
	 * 功能描述：踢出群
	 */
	static final String KICK_USER_FROM_GROUP_URL = API_PATH + "kickFromGroup.do";

	/**
	 * 功能描述：转让群
	 */
	static final String TRANSFER_GROUP_URL = API_PATH + "transferGroup.do";

	/**
	 * 功能描述：免打扰
	 */
	static final String MASK_MSG_REMIND_URL = API_PATH + "maskMsgRemind.do";

	/**
	 * 功能描述：推送消息到设备端
	 */
	static final String PUSH_MESSAGE = API_PATH + "pushMessage.do";

	/**
	 * 功能描述：查询历史消息
	 */
	static final String QUERY_HISTORY_MESSAGE = API_PATH + "getHisMessage.do";

	/**
	 * 功能描述：设置群提醒
	 */
	static final String SET_MSG_REMIND_URL = API_PATH + "setMsgRemind.do";

	/**
	 * 功能描述：获取群提醒
	 */
	static final String GET_MSG_REMIND_URL = API_PATH + "getMsgRemind.do";
}
