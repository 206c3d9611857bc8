/*
 * Looks up and stores course info per uid, with ChatCourseCache in front of ChatFromInfoDao rows
 * whose dataInfo field holds the info as JSON. getCourseInfo tries the cache first, then the DAO,
 * and caches what it finds. When no row exists it caches an empty object instead. saveCourseInfo
 * compares the new info with what getCourseInfo returns and writes to both the cache and the DAO
 * only when the class id or class name differs.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.CommonConstants;

import app.chat.limit.ChatFromInfoDao;
import app.content.GsonHolder;

public class ChatCourseRepository extends BaseManager {
    public static ChatCourseRepository instance;

    public ChatCourseRepository(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton that keeps the application context, so an Activity passed in is
     * not retained.
     */
    public synchronized static ChatCourseRepository getInstance(Context context) {
        if (null == instance) {
            instance = new ChatCourseRepository(context.getApplicationContext());
        }
        return instance;
    }

    public ChatCourseInfo getCourseInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // A cache hit skips the database entirely, including entries that are empty placeholders.
        ChatCourseInfo chatCourseInfo = ChatCourseCache.getInstance().get(uid);
        if (chatCourseInfo == null) {
            ChatFromInfo fromInfo = ChatFromInfoDao.getInstance(context).getByUid(uid);
            if (fromInfo == null) {
                // With no stored row, an empty object is cached, so later lookups for this uid
                // skip the DAO; its null classid makes this call return null.
                chatCourseInfo = new ChatCourseInfo();
            } else {
                chatCourseInfo = GsonHolder.gson().fromJson(fromInfo.getDataInfo(), ChatCourseInfo.class);
            }
            ChatCourseCache.getInstance().put(uid, chatCourseInfo);
        }
        // A null classid means "no course", so callers get null rather than an empty object.
        if (chatCourseInfo.classid == null) {
            return null;
        }
        return chatCourseInfo;
    }

    public void saveCourseInfo(String uid, String puid, ChatCourseInfo chatCourseInfo) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Going through getCourseInfo also fills the cache. If nothing usable is stored, ci is
        // null and the save always goes ahead.
        ChatCourseInfo ci = getCourseInfo(uid);
        if (ci != null
                && TextUtils.equals(ci.getClassid(), chatCourseInfo.getClassid())
                && TextUtils.equals(ci.getClazzName(), chatCourseInfo.getClazzName())) {
            return;
        }
        // The cache is updated before the row is written, so readers in this process see the new
        // value at once.
        ChatCourseCache.getInstance().put(uid, chatCourseInfo);
        ChatFromInfo fromInfo = new ChatFromInfo();
        fromInfo.setUid(uid);
        fromInfo.setPuid(puid);
        fromInfo.setType(CommonConstants.TYPE_COURSE);
        // The whole object is stored as JSON, which getCourseInfo parses back with the same Gson
        // instance.
        fromInfo.setDataInfo(GsonHolder.gson().toJson(chatCourseInfo));
        ChatFromInfoDao.getInstance(context).save(fromInfo);
    }
}
