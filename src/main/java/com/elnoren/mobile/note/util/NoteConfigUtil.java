/*
 * Answers account-based feature checks. Two methods test whether the current account's unit
 * configs contain a given fid, either a fixed one or one the caller supplies. isNewNoteEnabled
 * decides whether the new note feature is on, using promotion data stored on the device.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.activity.NoteConfig;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.mobile.activity.SplashPromotionStore;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.List;

public class NoteConfigUtil {
	/**
	 * 是否是指定单位id的制定权限
	 * @return
	 */
	public static boolean isSpecialUnit(){
		List<UnitConfigInfo> infos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
		if(infos==null){
			return false;
		}
		for(UnitConfigInfo info:infos){
			if(info!=null){
				// Matches one fixed fid value; a null config list or a null entry never matches.
				if(1385==info.getFid()){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 是否是指定单位id的制定权限
	 * @return
	 */
	public static boolean isInUnitConfig(String fid){
		List<UnitConfigInfo> infos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
		if(infos==null){
			return false;
		}
		for(UnitConfigInfo info:infos){
			if(info!=null){
				// The int fid is turned into a string before comparing, so a caller's "0123" would
				// not match fid 123.
				if(TextUtils.equals(info.getFid()+"",fid)){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * 是否启用新的笔记本和笔记
	 * @return
	 */
	public static boolean isNewNoteEnabled(Context context){
		PromotionData promotionData = SplashPromotionStore.loadPromotionData(context);
		boolean isOpenNewNote = false;
		if (promotionData != null) {
			NoteConfig noteConfig = promotionData.getNoteConfig();
			// On only when useNewNote is 1. If newNoteFids is non-empty, the account fid must also
			// be listed; for example, "10,20" with fid "20" gives true, and "10" with fid "20"
			// gives false.
			if (noteConfig != null && noteConfig.getUseNewNote() == 1) {
				isOpenNewNote = true;
				String newNoteFids = noteConfig.getNewNoteFids();
				if (!TextUtils.isEmpty(newNoteFids)) {// 如果wfs返回新笔记的配置中没有使用fid做区分，则默认是新笔记，否则判断fid不在新笔记fid集合中则不是新笔记
					String[] newNoteFidArray = null;
					if (newNoteFids.contains(",")) {
						newNoteFidArray = newNoteFids.split(",");
					} else {
						newNoteFidArray = new String[]{newNoteFids};
					}
					// A value such as "," splits into an empty array, which skips the fid check
					// and leaves the feature on.
					if (newNoteFidArray.length > 0) {
						isOpenNewNote = false;
						for (String new_note_item_fid : newNoteFidArray) {
							if (TextUtils.equals(new_note_item_fid, AccountManager.getInstance().getAccount().getFid())) {
								isOpenNewNote = true;
								break;
							}
						}
					}
				}
			}
		}
		return isOpenNewNote;
	}

}
