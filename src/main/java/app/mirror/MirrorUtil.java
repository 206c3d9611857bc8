/*
 * Resolves which mirror settings apply to a unit and turns them into a domain suffix and base URLs
 * for the course API and the cloud disk, falling back to built-in defaults. Units come from the
 * current account's unit config list: getFirstMirror takes the first unit with a mirror, and
 * findMirror takes the unit whose fid matches. getMirrorDomain, getCourseApiBase and
 * resolveYunPanBaseUrl consult mirrors only when isMirror is 1, and they use the first mirror when
 * fid is blank. The cloud disk methods also write the shared PanConfig.yunPanUrl, so its value
 * depends on which of them ran last.
 */
package app.mirror;

import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问镜像相关工具类
 *
 */
public class MirrorUtil {

    /**
     * Returned by getMirrorDomain when no mirror domain applies.
     */
    public static String defaultDomain = "campus.example";

    /**
     * The value that PanConfig.yunPanUrl is reset to.
     */
    public static String defaultYunPanUrl = "https://disk.campus.example/";

    public static boolean hasMirror(String fid) {
        return findMirror(fid) != null;
    }

    /**
     * Scans in list order and returns null for a null or empty list, or when no unit has a mirror.
     */
    public static Mirror getFirstMirror() {
        List<UnitConfigInfo> configInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (configInfos != null && !configInfos.isEmpty()) {
            for (UnitConfigInfo configInfo : configInfos) {
                if (configInfo.getMirror() != null) {
                    return configInfo.getMirror();
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getFirstMirror, but returns that unit's fid as text, or an empty string when no
     * unit qualifies.
     */
    public static String getFirstMirrorFid() {
        List<UnitConfigInfo> configInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (configInfos != null && !configInfos.isEmpty()) {
            for (UnitConfigInfo configInfo : configInfos) {
                if (configInfo.getMirror() != null) {
                    return "" + configInfo.getFid();
                }
            }
        }
        return "";
    }

    /**
     * The first unit whose fid, as text, equals the argument decides the result, even when its
     * mirror is null; the result is null when no unit matches.
     */
    public static Mirror findMirror(String fid) {
        List<UnitConfigInfo> configInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (configInfos != null && !configInfos.isEmpty()) {
            for (UnitConfigInfo configInfo : configInfos) {
                if (StringUtils3.isEqual(fid, "" + configInfo.getFid())) {
                    return configInfo.getMirror();
                }
            }
        }
        return null;
    }

    /**
     * Returns {"fid":…,"YunPanDomain":…}, or "{}" when no mirror is found. A blank fid falls back
     * to the account's own fid, and the lookup goes through DomainSwitcher rather than findMirror.
     */
    public static String buildMirrorJson(String fid) {
        JSONObject mirrorJson = new JSONObject();
        try {
            if (CommonUtils2.isBlank(fid)) {
                fid = AccountManager.getInstance().getAccount().getFid();
            }
            Mirror mirror = DomainSwitcher.findMirror(fid);
            if (mirror == null) {
                return mirrorJson.toString();
            }
            mirrorJson.put("fid", fid);
            mirrorJson.put("YunPanDomain", mirror.getYunPanDomain());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mirrorJson.toString();
    }

    /**
     * With isMirror 1 and a blank fid, this gives the first mirrored unit's domain suffix, or
     * defaultDomain.
     */
    public static String getDefaultMirrorDomain() {
        return getMirrorDomain("", 1);
    }

    public static String getMirrorDomain(String fid, int isMirror) {
        if (isMirror != 1) {
            return defaultDomain;
        }
        Mirror mirror;
        if (CommonUtils2.isBlank(fid)) {
            mirror = getFirstMirror();
        } else {
            mirror = findMirror(fid);
        }
        if (mirror == null) {
            return defaultDomain;
        }
        String mirrorDomain = mirror.getMirrorDomain();
        if (CommonUtils2.isBlank(mirrorDomain)) {
            return defaultDomain;
        }
        // Keeps everything after the first dot, e.g. "m.school.edu" gives "school.edu". The result
        // is returned as is. A domain without a dot gives defaultDomain.
        int pointIndex = mirrorDomain.indexOf(".");
        if (pointIndex > -1) {
            return mirrorDomain.substring(pointIndex + 1);
        }
        return defaultDomain;
    }

    /**
     * Returns the mirror's course domain with "/" appended, so a domain D gives "D/". Otherwise it
     * returns the built-in course API base.
     */
    public static String getCourseApiBase(String fid, int isMirror) {
        if (isMirror != 1) {
            return "https://course-api.campus.example/";
        }
        Mirror mirror;
        if (CommonUtils2.isBlank(fid)) {
            mirror = getFirstMirror();
        } else {
            mirror = findMirror(fid);
        }
        if (mirror == null) {
            return "https://course-api.campus.example/";
        }
        // Built before the blank check, but returned only when the course domain is non-blank.
        String base = mirror.getCourseDomain() + "/";
        if (CommonUtils2.isBlank(mirror.getCourseDomain())) {
            return "https://course-api.campus.example/";
        }
        return base;
    }

    public static String getYunPanBaseUrl(String fid, int isMirror) {
        return resolveYunPanBaseUrl(fid, isMirror, "");
    }

    /**
     * Seeds a blank PanConfig.yunPanUrl with the default, and a non-mirror request resets it to
     * the default. A found mirror yields its YunPanDomain plus "/" without storing it. With no
     * mirror, a non-blank mirrorConfig JSON is parsed; otherwise the current shared value comes
     * back.
     */
    public static String resolveYunPanBaseUrl(String fid, int isMirror, String mirrorConfig) {
        if (CommonUtils2.isBlank(PanConfig.yunPanUrl)) {
            PanConfig.yunPanUrl = defaultYunPanUrl;
        }
        if (isMirror != 1) {
            PanConfig.yunPanUrl = defaultYunPanUrl;
            return PanConfig.yunPanUrl;
        }
        Mirror mirror;
        if (CommonUtils2.isBlank(fid)) {
            mirror = getFirstMirror();
        } else {
            mirror = findMirror(fid);
        }
        if (mirror == null) {
            if (CommonUtils2.hasNonBlankText(mirrorConfig)) {
                // parseYunPanUrl also resets PanConfig.yunPanUrl to the default before it reads
                // the config.
                return parseYunPanUrl(mirrorConfig);
            }
            return PanConfig.yunPanUrl;
        } else {
            if (CommonUtils2.isBlank(mirror.getYunPanDomain())) {
                return PanConfig.yunPanUrl;
            } else {
                return mirror.getYunPanDomain() + "/";
            }
        }
    }

    /**
     * The cloud disk's page for uploading files from a computer, on the unit's mirror cloud when it
     * has one (see resolveYunPanBaseUrl), with no folder and the default limit.
     */
    public static String getPcUploadUrl(String fid, int isMirror, String mirrorConfig) {
        return app.dalnetia.DalneTiaUrls.getDefaultUploadKeyUrlForDomain(resolveYunPanBaseUrl(fid, isMirror, mirrorConfig));
    }

    public static String getDefaultYunPanUrl() {
        return parseYunPanUrl("");
    }

    /**
     * Always resets PanConfig.yunPanUrl to the default first. It then returns the JSON's
     * "YunPanDomain" with "/" appended, so a domain D gives "D/". It returns the default instead
     * when the config is blank, when the field is missing or blank, or when the JSON does not
     * parse.
     */
    public static String parseYunPanUrl(String mirrorConfig) {
        PanConfig.yunPanUrl = defaultYunPanUrl;
        if (CommonUtils2.isBlank(mirrorConfig)) {
            return PanConfig.yunPanUrl;
        }
        try {
            JSONObject object = new JSONObject(mirrorConfig);
            String domain = object.optString("YunPanDomain");
            if (CommonUtils2.isBlank(domain)) {
                return PanConfig.yunPanUrl;
            }
            return domain + "/";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return PanConfig.yunPanUrl;
    }
}
