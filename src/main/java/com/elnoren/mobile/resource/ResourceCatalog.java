/*
 * Defines the string catalog ids that classify saved resources, plus lookups and predicates built
 * on them. The ids are plain strings compared with Objects.equals or StringUtils3.isEqual, so
 * callers pass the id exactly as it is stored on a Resource. VISIBLE_CATA_IDS is filled once when
 * the class loads, while CATA_NAMES stays empty until the constructor runs. The resource
 * predicates check the catalog id first and only then parse the content through
 * ResourceClassBridge. As a result, content is parsed only for CATA_COURSE or CATA_APP resources.
 */
package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ResourceCatalog {

    public static final String CATA_APP = "0";

    /**
     * 收藏夹,专题
     */
    public static final String CATA_TOPIC = "100000001";

    /**
     * 收藏夹,课程
     */
    public static final String CATA_COURSE = "100000002";

    /**
     * 收藏夹,图书馆
     */
    public static final String CATA_LIBRARY = "100000003";

    /**
     * 收藏夹,书架
     */
    public static final String CATA_BOOKSHELF = "100000004";

    /**
     * 收藏夹,报纸
     */
    public static final String CATA_NEWSPAPER = "100000005";

    /**
     * 收藏夹,期刊
     */
    public static final String CATA_JOURNAL = "100000006";

    /**
     * 收藏夹,公开课
     */
    public static final String CATA_OPEN_COURSE = "100000007";

    /**
     * 收藏夹,网络阅读
     */
    public static final String CATA_WEB_READING = "100000008";

    /**
     * 收藏夹,APP
     */
    public static final String CATA_APP_ENTRY = "100000009";

    /**
     * 收藏夹,视频
     */
    public static final String CATA_VIDEO = "100000011";

    /**
     * 收藏夹,有声读物
     */
    public static final String CATA_AUDIOBOOK = "100000012";

    /**
     * 收藏夹,小组
     */
    public static final String CATA_GROUP = "100000013";

    public static final String CATA_MATERIAL = "100000014";

    public static final String CATA_LESSON = "100000015";

    public static final String CATA_MEDIA = "100000016";

    public static final String CATA_PODCAST = "100000017";

    public static final String CATA_EBOOK = "100000018";

    /**
     * 收藏夹,云盘
     */
    public static final String CATA_CLOUD_DISK = "100000019";

    public static final String CATA_NOTE = "100000020";

    public static final String CATA_PLAYLIST = "100000021";

    public static final String CATA_SURVEY = "100000022";

    public static final String CATA_EXAM = "100000023";

    public static final String CATA_HOMEWORK = "100000024";

    /**
     * 收藏夹,微课
     */
    public static final String CATA_MICRO_COURSE = "100000026";

    /**
     * 收藏夹,精品课
     */
    public static final String CATA_PREMIUM_COURSE = "100000027";

    public static final String CATA_DOCUMENT = "100000028";

    public static final String CATA_PLAN = "100000031";

    /**
     * 收藏夹,班课
     */
    public static final String CATA_CLASS_COURSE = "100000032";

    /**
     * 收藏夹,活动
     */
    public static final String CATA_ACTIVITY = "100000033";

    public static final String CATA_FORUM = "100000034";

    public static final String CATA_QUESTIONNAIRE = "100000035";

    /**
     * 收藏夹,云盘文件夹
     */
    public static final String CATA_CLOUD_FOLDER = "100000036";

    /**
     * Filled by the static block below when the class loads. It holds 31 of the 33 ids, leaving
     * out CATA_BOOKSHELF and CATA_OPEN_COURSE.
     */
    public static List<String> VISIBLE_CATA_IDS = new ArrayList<String>();

    static {
        // Insertion order is the list order, and it is not numeric: CATA_PLAN is added after
        // CATA_ACTIVITY.
        VISIBLE_CATA_IDS.add(CATA_APP);
        VISIBLE_CATA_IDS.add(CATA_TOPIC);
        VISIBLE_CATA_IDS.add(CATA_COURSE);
        VISIBLE_CATA_IDS.add(CATA_LIBRARY);
        VISIBLE_CATA_IDS.add(CATA_NEWSPAPER);
        VISIBLE_CATA_IDS.add(CATA_JOURNAL);
        VISIBLE_CATA_IDS.add(CATA_WEB_READING);
        VISIBLE_CATA_IDS.add(CATA_APP_ENTRY);
        VISIBLE_CATA_IDS.add(CATA_VIDEO);
        VISIBLE_CATA_IDS.add(CATA_AUDIOBOOK);
        VISIBLE_CATA_IDS.add(CATA_GROUP);
        VISIBLE_CATA_IDS.add(CATA_MATERIAL);
        VISIBLE_CATA_IDS.add(CATA_LESSON);
        VISIBLE_CATA_IDS.add(CATA_MEDIA);
        VISIBLE_CATA_IDS.add(CATA_PODCAST);
        VISIBLE_CATA_IDS.add(CATA_EBOOK);
        VISIBLE_CATA_IDS.add(CATA_CLOUD_DISK);
        VISIBLE_CATA_IDS.add(CATA_NOTE);
        VISIBLE_CATA_IDS.add(CATA_PLAYLIST);
        VISIBLE_CATA_IDS.add(CATA_SURVEY);
        VISIBLE_CATA_IDS.add(CATA_EXAM);
        VISIBLE_CATA_IDS.add(CATA_HOMEWORK);
        VISIBLE_CATA_IDS.add(CATA_MICRO_COURSE);
        VISIBLE_CATA_IDS.add(CATA_PREMIUM_COURSE);
        VISIBLE_CATA_IDS.add(CATA_DOCUMENT);
        VISIBLE_CATA_IDS.add(CATA_CLASS_COURSE);
        VISIBLE_CATA_IDS.add(CATA_ACTIVITY);
        VISIBLE_CATA_IDS.add(CATA_PLAN);
        VISIBLE_CATA_IDS.add(CATA_FORUM);
        VISIBLE_CATA_IDS.add(CATA_QUESTIONNAIRE);
        VISIBLE_CATA_IDS.add(CATA_CLOUD_FOLDER);
    }

    /**
     * Maps 19 ids to display names. Ids with no entry, such as CATA_MATERIAL or CATA_EXAM, return
     * null from get.
     */
    public static Map<String, String> CATA_NAMES = new HashMap<String, String>();

    // 名称表在创建实例时才填充
    public ResourceCatalog() {
        // Each new instance puts the same 19 pairs again, which leaves the map unchanged after the
        // first instance. CATA_APP and CATA_APP_ENTRY share one name.
        CATA_NAMES.put(ResourceCatalog.CATA_APP, "应用");
        CATA_NAMES.put(ResourceCatalog.CATA_TOPIC, "专题");
        CATA_NAMES.put(ResourceCatalog.CATA_COURSE, "课程");
        CATA_NAMES.put(ResourceCatalog.CATA_LIBRARY, "图书馆");
        CATA_NAMES.put(ResourceCatalog.CATA_BOOKSHELF, "书架");
        CATA_NAMES.put(ResourceCatalog.CATA_NEWSPAPER, "报纸");
        CATA_NAMES.put(ResourceCatalog.CATA_JOURNAL, "期刊");
        CATA_NAMES.put(ResourceCatalog.CATA_OPEN_COURSE, "公开课");
        CATA_NAMES.put(ResourceCatalog.CATA_WEB_READING, "网络阅读");
        CATA_NAMES.put(ResourceCatalog.CATA_APP_ENTRY, "应用");
        CATA_NAMES.put(ResourceCatalog.CATA_VIDEO, "视频");
        CATA_NAMES.put(ResourceCatalog.CATA_AUDIOBOOK, "有声读物");
        CATA_NAMES.put(ResourceCatalog.CATA_GROUP, "小组");
        CATA_NAMES.put(ResourceCatalog.CATA_CLOUD_DISK, "云盘");
        CATA_NAMES.put(ResourceCatalog.CATA_MICRO_COURSE, "微课");
        CATA_NAMES.put(ResourceCatalog.CATA_PREMIUM_COURSE, "精品课");
        CATA_NAMES.put(ResourceCatalog.CATA_CLASS_COURSE, "班课");
        CATA_NAMES.put(ResourceCatalog.CATA_ACTIVITY, "活动");
        CATA_NAMES.put(ResourceCatalog.CATA_CLOUD_FOLDER, "云盘文件夹");
    }

    public static final String CATA_TAG_KEY = "CATA_TAG";
    public static final String SHARED_DATA_TAG_KEY = "SHAREDDATA_TAG";

    /**
     * 是否是媒体类的资源
     *
     * @param resource
     * @return
     */
    public static boolean isMediaResource(Resource resource) {
        // Checks the same four ids as isMediaCataId. The resource itself must not be null, but a
        // null catalog id simply yields false through Objects.equals.
        return Objects.equals(resource.getCataid(), CATA_NEWSPAPER)
                || Objects.equals(resource.getCataid(), CATA_WEB_READING)
                || Objects.equals(resource.getCataid(), CATA_VIDEO)
                || Objects.equals(resource.getCataid(), CATA_AUDIOBOOK);
    }

    /**
     * 是否是媒体类资源ID
     *
     * @param cataId
     * @return
     */
    public static boolean isMediaCataId(String cataId) {
        return Objects.equals(cataId, CATA_NEWSPAPER)
                || Objects.equals(cataId, CATA_WEB_READING)
                || Objects.equals(cataId, CATA_VIDEO)
                || Objects.equals(cataId, CATA_AUDIOBOOK);
    }

    /**
     * 是否是容器类资源ID
     *
     * @param cataId 资源分类ID
     * @return 资源分类ID为应用,专题,期刊或图书馆
     */
    public static boolean isContainerCataId(String cataId) {
        // Both app ids, CATA_APP and CATA_APP_ENTRY, count as containers alongside topic, journal
        // and library; a null id returns false.
        return Objects.equals(cataId, CATA_APP)
                || Objects.equals(cataId, CATA_TOPIC)
                || Objects.equals(cataId, CATA_JOURNAL)
                || Objects.equals(cataId, CATA_APP_ENTRY)
                || Objects.equals(cataId, CATA_LIBRARY);
    }

    /**
     * 非课程、非书架的资源，或教师课程、班级课程
     *
     * @param resource
     * @return
     */
    public static boolean isOpenableResource(Resource resource) {
        // A resource is openable when its id is neither course nor bookshelf and it is not the
        // bookshelf app, or when it passes one of the two course checks. For example, a
        // CATA_BOOKSHELF resource fails all three tests and returns false. A CATA_COURSE resource
        // whose key contains tea returns true. A CATA_APP resource whose AppInfo app id is tushu
        // returns false.
        return (!(StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)) && !(StringUtils3.isEqual(resource.getCataid(), CATA_BOOKSHELF)) && !isBookshelfApp(resource))
                || isTeacherCourse(resource) || isCourseClazz(resource);
    }

    /**
     * 是否是教师课程
     *
     * @param resource
     * @return
     */
    public static boolean isTeacherCourse(Resource resource) {
        // This is a substring match anywhere in the key, so any course key containing tea counts.
        // When the catalog id is CATA_COURSE, the key must be non-null.
        return  StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)
                ? resource.getKey().contains("tea")
                : false;
    }

    /**
     * 是否是班级课程
     *
     * @param resource 资源
     * @return 是否是班级课程资源
     */
    public static boolean isCourseClazz(Resource resource) {
        // instanceof is false when the parse yields null or any other type, so only content that
        // parses to a Clazz passes.
        return  StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)
                ? ResourceClassBridge.parseContentByCataid(resource) instanceof Clazz
                : false;
    }

    /**
     * 是否书架
     *
     * @param resource
     * @return
     */
    public static boolean isBookshelfResource(Resource resource) {
        // Applies only the app check, so a resource whose catalog id is CATA_BOOKSHELF returns
        // false here.
        return isBookshelfApp(resource);
    }

    /**
     * 是否是书架应用
     *
     * @param resource
     * @return
     */
    public static boolean isBookshelfApp(Resource resource) {
        // Only CATA_APP resources are parsed. CATA_APP_ENTRY and every other id return false
        // without the content being read.
        if (StringUtils3.isEqual(resource.getCataid(), ResourceCatalog.CATA_APP)) {
            Object object = ResourceClassBridge.parseContentByCataid(resource);
            if (object instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) object;
                // The app id must equal tushu exactly.
                return StringUtils3.isEqual(appInfo.getAppId(), "tushu");
            }
        }
        return false;
    }

}
