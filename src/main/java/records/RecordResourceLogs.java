/*
 * Builds and classifies ResourceLog entries that stand for non-content rows in a record list: a
 * banner, an edit button, two more buttons and four kinds of section divider. Each factory sets
 * one of the cataid constants, sometimes with a key or a params payload, and each predicate
 * compares a log's cataid with those constants by equals. Because the checks run on the constant,
 * a null cataid matches nothing and never throws.
 */
package records;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.BannerBean;

import java.util.List;

public class RecordResourceLogs {

    /**
     * Classification is by exact string equality, so each cataid constant must stay distinct from
     * the others.
     */
    public static final String BANNER_CATA_ID = "id_record_banner"; //Banner栏
    public static final String BUTTON_EDIT_CATA_ID = "id_record_button_edit"; //编辑（完成）按钮
    public static final String BUTTON_MORE_CATA_ID = "id_record_button_more"; //更多按钮

    /**
     * Both more buttons share one cataid and differ only in this key.
     */
    public static final String BUTTON_MORE_COMMON_KEY = "key_record_button_more_common";
    public static final String BUTTON_MORE_RECENT_KEY = "key_record_button_more_recent";

    public static final String DIVIDER_RECOMMEND_CATA_ID = "id_record_divider_record_recommend";
    public static final String DIVIDER_COMMON_CATA_ID = "id_record_divider_common";
    public static final String DIVIDER_RECORD_GROUP_CATA_ID = "id_record_divider_record_group";
    public static final String DIVIDER_RECENT_CATA_ID = "id_record_divider_recent";

    /**
     * The log itself must be non-null; a log whose cataid is null is not a divider.
     */
    public static boolean isAnyDivider(ResourceLog log){
        final String cateId = log.getCataid();
        return isCommonDividerId(cateId)
                || isRecentDividerId(cateId)
                || isRecommendDividerId(cateId)
                || isRecordGroupDividerId(cateId);
    }

    public static boolean isEditOrMoreButton(ResourceLog log) {
        final String cateId = log.getCataid();
        return isEditButtonId(cateId) || isMoreButtonId(cateId);
    }

    /**
     * Banners also count as unclassified, since neither the divider check nor the button check
     * covers the banner id.
     */
    public static boolean isUnclassified(ResourceLog log) {
        return !isAnyDivider(log) && !isEditOrMoreButton(log);
    }


    public static ResourceLog createRecommendDividerLog(){
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.DIVIDER_RECOMMEND_CATA_ID);
        return log;
    }

    public static ResourceLog createRecentDividerLog(){
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.DIVIDER_RECENT_CATA_ID);
        // The recent divider always carries Boolean.TRUE as params, while the record group divider
        // carries its hasGroup flag and the common and recommend dividers carry none.
        log.setParams(Boolean.TRUE);
        return log;
    }

    public static ResourceLog createRecordGroupDividerLog(boolean hasGroup) {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.DIVIDER_RECORD_GROUP_CATA_ID);
        // The boolean is autoboxed, so params holds a Boolean just as in the recent divider.
        log.setParams(hasGroup);
        return log;
    }

    public static ResourceLog createCommonDividerLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.DIVIDER_COMMON_CATA_ID);
        return log;
    }

    public static ResourceLog createMoreCommonButtonLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.BUTTON_MORE_CATA_ID);
        // Both more buttons pass isMoreButtonId, so callers must read the key to tell the common
        // one from the recent one.
        log.setKey(RecordResourceLogs.BUTTON_MORE_COMMON_KEY);
        return log;
    }

    public static ResourceLog createMoreRecentButtonLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.BUTTON_MORE_CATA_ID);
        log.setKey(RecordResourceLogs.BUTTON_MORE_RECENT_KEY);
        return log;
    }

    public static ResourceLog createEditButtonLog() {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.BUTTON_EDIT_CATA_ID);
        return log;
    }

    public static ResourceLog createBannerLog(List<BannerBean> bannerList) {
        ResourceLog log = new ResourceLog();
        log.setCataid(RecordResourceLogs.BANNER_CATA_ID);
        // The banner list travels as the log's params for whoever renders the banner row.
        log.setParams(bannerList);
        return log;
    }

    public static boolean isBanner(ResourceLog log) {
        return isBannerId(log.getCataid());
    }

    public static boolean isBannerId(String cateId) {
        // Calling equals on the constant makes a null id return false.
        return BANNER_CATA_ID.equals(cateId);
    }

    public static boolean isEditButtonId(String cateId) {
        return BUTTON_EDIT_CATA_ID.equals(cateId);
    }

    public static boolean isMoreButtonId(String cateId) {
        return BUTTON_MORE_CATA_ID.equals(cateId);
    }

    public static boolean isRecommendDividerId(String cateId) {
        return DIVIDER_RECOMMEND_CATA_ID.equals(cateId);
    }

    public static boolean isCommonDividerId(String cateId) {
        return DIVIDER_COMMON_CATA_ID.equals(cateId);
    }

    public static boolean isRecordGroupDividerId(String cateId) {
        return DIVIDER_RECORD_GROUP_CATA_ID.equals(cateId);
    }

    public static boolean isRecentDividerId(String cateId) {
        return DIVIDER_RECENT_CATA_ID.equals(cateId);
    }

}
