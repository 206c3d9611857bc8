/*
 * Keeps two boolean flags per account, keyed by the current account's puid, in static concurrent
 * maps shared by the whole process. Each getter reads the flag for whoever is logged in now and
 * returns false when nothing was stored. Each setter overwrites the flag.
 */
package com.elnoren.mobile.live;

import com.elnoren.study.account.AccountManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveStatusStore {

	public final static Map<String,Boolean> statusViews=new ConcurrentHashMap<String,Boolean>();

	public final static Map<String,Boolean> statusSet=new ConcurrentHashMap<String,Boolean>();

	/**
	 * 获取直播对应小卡本地是否认已经置灰
	 */
	public static boolean isStatusSet(){

		boolean result=false;

		String uuid=AccountManager.getInstance().getAccount().getPuid();

		if(statusSet.get(uuid) != null){

			result=statusSet.get(uuid);

		}

		return result;

	}

	public static boolean isAnyStatus(){

		// True if either flag is set for the current account; for example, statusViews false and
		// statusSet true gives true.
		return getStatusValue() || isStatusSet();

	}

	/**
	 * 获取直播对应小卡是否存在
	 */
	public static boolean getStatusValue(){

		boolean result=false;

		String uuid= AccountManager.getInstance().getAccount().getPuid();

		if(statusViews.get(uuid) != null){

			result=statusViews.get(uuid);

		}

		return result;

	}

	/**
	 * 设置已经置灰
	 */
	public static void setStatusSet(final boolean statusSeted){

		statusSet.put(AccountManager.getInstance().getAccount().getPuid(),statusSeted);

	}

	/**
	 * 设置小卡是否存在
	 */
	public static void setStatusValue(final boolean statusValue){

		statusViews.put(AccountManager.getInstance().getAccount().getPuid(),statusValue);

	}

}
