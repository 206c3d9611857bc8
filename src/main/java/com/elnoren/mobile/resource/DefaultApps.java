/*
 * Builds fixed Resource entries for built-in apps, each tagged with the app-entry catalog id
 * ResourceCatalog.CATA_APP_ENTRY. Every factory follows the same steps. It creates a Resource and
 * sets its catalog id and key. It then fills a JSONObject with the same catalog id, an appid equal
 * to the key, three flags, an icon path and a display name. Finally it stores that JSON as a
 * string in the content. The methods share no state and can be called in any order. Each returns a
 * new Resource, or null if building the JSON throws, so callers must check for null.
 */
package com.elnoren.mobile.resource;

import com.elnoren.library.app.AppLifecycleManager;

import org.json.JSONObject;

public class DefaultApps {
    /**
     * 云盘
     *
     * @return
     */
    public static Resource createDalneTiaApp() {
        // JSONObject.put in org.json declares JSONException, which is why the whole build sits in
        // a try block. Any failure is printed, and the method falls through to return null.
        try {
            Resource res = new Resource();
            // The catalog id is set both on the Resource and inside the content JSON. The content
            // is only a serialized copy and is not read back here, so keep the two equal when
            // changing either.
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            // The key is also written as the appid in the content.
            // ResourceSubscriber.saveResourceIfAbsent treats a resource with the same owner,
            // catalog id and key as already stored, so this key decides whether a second save is
            // skipped.
            res.setKey("res_cloud");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_cloud");
            // needRegist 0, loginId 0 and needLogin 1 are written as JSON numbers, and the same
            // three values appear in every factory in this class.
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/yunpan.png");
            content.put("appname", "云盘");
            // toString() serializes the JSON once, so changing the content object after this line
            // would not reach the Resource.
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 课程
     *
     * @return
     */
    public static Resource createCourseApp() {
        // Same steps as createDalneTiaApp; only the key, appid, icon path and name differ.
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("res_course");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_course");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/applicationWhite/mycourse.png");
            content.put("appname", "课程");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 小组
     *
     * @return
     */
    public static Resource createGroupListApp() {
        // Same steps as createDalneTiaApp, with its own key, appid, icon path and name.
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("res_group_list");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_group_list");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/xiaozu.png");
            content.put("appname", "小组");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 笔记本
     *
     * @return
     */
    public static Resource createNoteBookApp() {
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("res_note_book");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_note_book");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/bijiben.png");
            content.put("appname", "笔记本");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 待办
     *
     * @return
     */
    public static Resource createScheduleApp() {
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("res_schedule");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_schedule");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/daiban.png");
            content.put("appname", "待办");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 书架
     *
     * @return
     */
    public static Resource createBookshelfApp() {
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            // The key and appid here are tushu, the same value that ResourceCatalog.isBookshelfApp
            // compares with the AppInfo app id.
            res.setKey("tushu");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "tushu");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/shujia.png");
            content.put("appname", "书架");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 收件箱
     *
     * @return
     */
    public static Resource createMailboxApp() {
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("res_shoujianxiang");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_shoujianxiang");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            // Only this entry carries notice_type. It is stored as the string "0" rather than a
            // number, so it appears quoted in the serialized content.
            content.put("notice_type", "0");
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/shoujianxiang.png");
            content.put("appname", "收件箱");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通讯录
     *
     * @return
     */
    public static Resource createContactsApp() {
        try {
            AppLifecycleManager.getInstance().getApplication();
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("res_tongxunlu");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "res_tongxunlu");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "https://static.campus.example/res/images/home/cxjt/app/tongxunlu.png");
            content.put("appname", "通讯录");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 微读书
     *
     * @return
     */
    public static Resource createWeidushuApp() {
        // The icon path here uses plain http and carries a query parameter; both are kept verbatim
        // in the content string.
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("weidushu");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "weidushu");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "http://legacy.campus.example/res/images/home/cxjt/appMarket/weidushu.png?t=20110601");
            content.put("appname", "微读书");
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 知视频
     *
     * @return
     */
    public static Resource createZhishipinApp() {
        try {
            Resource res = new Resource();
            res.setCataid(ResourceCatalog.CATA_APP_ENTRY);
            res.setKey("zhishipin");
            JSONObject content = new JSONObject();
            content.put("cataid", ResourceCatalog.CATA_APP_ENTRY);
            content.put("appid", "zhishipin");
            content.put("needRegist", 0);
            content.put("loginId", 0);
            content.put("needLogin", 1);
            content.put("logopath", "http://legacy.campus.example/res/images/home/cxjt/appMarket/zhishipin.png?t=20110601");
            content.put("appname", "知视频");
            // Only this entry adds appurl, isWebapp and useClientTool on top of the common fields,
            // so it is the one default app whose content includes a page address.
            content.put("appurl", "https://video.campus.example/res/know/app/video/index.html");
            content.put("isWebapp", 1);
            content.put("useClientTool", 2);
            res.setContent(content.toString());
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
