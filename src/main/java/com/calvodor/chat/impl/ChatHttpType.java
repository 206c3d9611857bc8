/*
 * Numbers the chat HTTP operations with ints drawn in declaration order from the counter base
 * inherited from Type, so each operation gets a distinct value when the class initialises. These
 * ints are the type a Request carries. HttpCacheSend reads them back from the type column of
 * queued rows.
 */
package com.calvodor.chat.impl;

import com.calvodor.sdkbase.Type;

/**
 * Each value comes from getAndIncrement, so inserting or reordering a constant shifts every later
 * value. Rows already queued in the database would then map to a different operation. The numbers
 * also depend on the value base holds when this class initialises.
 */
class ChatHttpType extends Type
{
	/**
	 * 功能描述：发彩信
	 */
	static final int SEND_MMS = base.getAndIncrement();

	/**
	 * 功能描述：发短信
	 */
	static final int SEND_MESSAGE = base.getAndIncrement();

	/**
	 * 功能描述：发群彩信
	 */
	static final int SEND_GROUP_MMS = base.getAndIncrement();

	/**
	 * 功能描述：发群短信
	 */
	static final int SEND_GROUP_MESSAGE = base.getAndIncrement();

	/**
	 * 功能描述：下载彩信缩略图
	 */
	static final int MMS_DOWN_THUMBIMG = base.getAndIncrement();

	/**
	 * 功能描述：下载彩信文件
	 */
	static final int MMS_DOWN_ATTACH = base.getAndIncrement();

	/**
	 * 功能描述：消息撤销
	 */
	static final int MMS_REVOKE = base.getAndIncrement();

	/**
	 * 功能描述：获取全部群列表
	 */
	static final int GET_ALL_GROUPS_INFO = base.getAndIncrement();

	/**
	 * 功能描述：获取我的群列表
	 */
	static final int GET_MY_GROUPS = base.getAndIncrement();

	/**
	 * 功能描述：获取群信息
	 */
	static final int GET_GROUP_INFO = base.getAndIncrement();

	/**
	 * 功能描述：获取群成员列表
	 */
	static final int GET_GROUP_USERS = base.getAndIncrement();

	/**
	 * 功能描述：申请群
	 */
	static final int APPLY_GROUP = base.getAndIncrement();

	/**
	 * 功能描述：修改群信息
	 */
	static final int MODIFY_GROUP_INFO = base.getAndIncrement();

	/**
	 * 功能描述：修改群邀请权限
	 */
	static final int MODIFY_GROUP_INVITE_AUTH = base.getAndIncrement();

	/**
	 * 功能描述：邀请好友入群
	 */
	static final int INVITE_USERS_TO_GROUP = base.getAndIncrement();

	/**
	 * 功能描述：退群
	 */
	static final int QUIT_GROUP = base.getAndIncrement();

	/**
	 * 功能描述：把成员踢出群
	 */
	static final int KICK_USER_FROM_GROUP = base.getAndIncrement();

	/**
	 * 功能描述：转让群
	 */
	static final int TRANSFER_GROUP = base.getAndIncrement();

	/**
	 * 功能描述：免打扰
	 */
	static final int MASK_MSG_REMIND = base.getAndIncrement();

	/**
	 * 功能描述：设置群提醒
	 */
	static final int SET_MSG_REMIND = base.getAndIncrement();

	/**
	 * 功能描述：获取群提醒
	 */

	static final int GET_MSG_REMIND = base.getAndIncrement();

	/**
	 * 功能描述：推送消息到其他设备端
	 */
	static final int PUSH_MESSAGE = base.getAndIncrement();

	/**
	 * 功能描述：获取历史消息列表
	 */
	static final int QUERY_HISTORY_MESSAGE = base.getAndIncrement();

	public ChatHttpType()
	{
	}
}
