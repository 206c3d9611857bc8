package app.endpoints;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import app.util4.CommonUtils2;

import java.util.List;
import java.util.Objects;

public class DomainConfig {
    /**
     * Starts as the fixed production suffix. resolveDomain overwrites it whenever a mirror
     * supplies a domain, so its value depends on which lookups ran before.
     */
    public static String domainSuffix = ".eduhub.example";
    /**
     * When false, the group, note, notice, sso and statistic getters return their constants, and
     * the mirror lookups in getMobileLearnUrl, getStudyApiUrl and getXxtClassUrl are skipped.
     */
    public static boolean testMode = false;

    public static final String groupHttpUrl = "http://group.yd.eduhub.example/";
    public static final String groupYdUrl = "https://groupyd.eduhub.example/";
    public static final String groupWebUrl = "https://groupweb.eduhub.example/";
    public static final String noteUrl = "https://noteyd.eduhub.example/";
    public static final String statisticUrl = "https://statisticyd.eduhub.example/";
    public static final String noticeUrl = "https://notice.eduhub.example/";
    public static final String groupYd2Url = "https://groupyd2.eduhub.example/";
    public static final String learnUrl = "https://learn.eduhub.example/";
    public static final String contactsUrl = "https://contactsyd.eduhub.example/";
    public static final String ssoUrl = "https://sso.eduhub.example/";
    public static final String mobileLearnUrl = "https://mobilelearn.eduhub.example/";
    public static final String xxtClassUrl = "https://x.eduhub.example/";
    public static final String studyApiUrl = "http://study-api.eduhub.example/";

    /**
     * Not final. resolveMoocDomain falls back to it when no mirror matches.
     */
    public static String moocUrl = "https://mooc1-api.eduhub.example/";

    /**
     * Returns the mirror of the first unit config whose fid, turned into a string with + "",
     * equals the given fid, so a numeric fid 42 matches "42". Returns null for a null or empty
     * list or when nothing matches.
     */
    public static Mirror findMirror(String fid) {
        List<UnitConfigInfo> unitConfigInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (null != unitConfigInfos && !unitConfigInfos.isEmpty()) {
            for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                if (Objects.equals(fid, unitConfigInfo.getFid() + "")) {
                    return unitConfigInfo.getMirror();
                }
            }
        }
        return null;
    }

    public static String getCurrentDomain() {
        String fid = AccountManager.getInstance().getAccount().getFid();
        return resolveDomain(fid, 1);
    }

    /**
     * A mirrorStrategy other than 1 returns the stored suffix untouched. With 1, a blank fid falls
     * back to the account's own fid, and a missing mirror also returns the stored suffix.
     */
    public static String resolveDomain(String fid, int mirrorStrategy) {
        if (mirrorStrategy != 1) return domainSuffix;
        Mirror mirror = findMirror(CommonUtils2.isBlank(fid) ? AccountManager.getInstance().getAccount().getFid() : fid);
        if (null == mirror)return domainSuffix;
        // the configured mirror domain takes precedence over the one derived from the mooc domain
        String mirrorDomain = mirror.getMirrorDomain();
        if (CommonUtils2.isNotBlank(mirrorDomain)) {
            domainSuffix = mirrorDomain;
            return mirrorDomain;
        }
        // Cuts the mooc domain at its first dot, so "a.b.c" gives index 1 and the suffix ".b.c".
        // With no dot, the stored suffix is returned unchanged.
        String moocDomain = mirror.getMoocDomain();
        int index;
        if ((index = moocDomain.indexOf(".")) > -1) {
            domainSuffix = moocDomain.substring(index);
        }
        return domainSuffix;
    }

    public static void setTestMode(boolean testMode) {
        DomainConfig.testMode = testMode;
    }

    public static String getGroupWebUrl() {
        if (testMode) {
            return "https://groupweb" + getCurrentDomain() + "/";
        } else {
            return groupWebUrl;
        }
    }

    public static String getGroupYdUrl() {
        if (testMode) {
            return "https://groupyd" + getCurrentDomain() + "/";
        } else {
            return groupYdUrl;
        }
    }

    public static String getGroupYd2Url() {
        if (testMode) {
            return "https://groupyd2" + getCurrentDomain() + "/";
        } else {
            return groupYd2Url;
        }
    }

    /**
     * In test mode this yields the same https groupyd URL as getGroupYdUrl. Otherwise it returns
     * the http group constant.
     */
    public static String getGroupUrl() {
        if (testMode) {
            return "https://groupyd" + getCurrentDomain() + "/";
        } else {
            return groupHttpUrl;
        }
    }

    /**
     * The learn and contacts URLs ignore testMode and always return their constants.
     */
    public static String getLearnUrl() {
        return learnUrl;
    }

    /**
     * The mirror's mobilelearn domain is returned as the whole base URL, with no prefix or
     * trailing slash added. If test mode is off, no mirror matches, or the domain is blank, the
     * constant is returned.
     */
    public static String getMobileLearnUrl(String fid) {
        if (testMode) {
            Mirror mirror = findMirror(CommonUtils2.isBlank(fid) ? AccountManager.getInstance().getAccount().getFid() : fid);

            if (mirror != null) {
                String mobilelearnDomain = mirror.getMobilelearnDomain();
                if (CommonUtils2.isNotBlank(mobilelearnDomain)) {
                    return mobilelearnDomain;
                }
            }
        }
        return mobileLearnUrl;
    }

    public static String getContactsUrl() {
        return contactsUrl;
    }

    public static String getNoteUrl() {
        if (testMode) {
            return "https://noteyd" + getCurrentDomain() + "/";
        } else {
            return noteUrl;
        }
    }

    public static String getNoticeUrl() {
        if (testMode) {
            return "https://notice" + getCurrentDomain() + "/";
        } else {
            return noticeUrl;
        }
    }

    public static String getSsoUrl() {
        if (testMode) {
            return "https://sso" + getCurrentDomain() + "/";
        } else {
            return ssoUrl;
        }
    }

    public static String getStatisticUrl() {
        if (testMode) {
            return "https://statisticyd" + getCurrentDomain() + "/";
        } else {
            return statisticUrl;
        }
    }

    /**
     * Follows the same pattern as getMobileLearnUrl, using the mirror's study api domain.
     */
    public static String getStudyApiUrl(String fid) {
        if (testMode) {
            Mirror mirror = findMirror(CommonUtils2.isBlank(fid) ? AccountManager.getInstance().getAccount().getFid() : fid);

            if (mirror != null) {
                String studyApiDomain = mirror.getStudyApiDomain();
                if (CommonUtils2.isNotBlank(studyApiDomain)) {
                    return studyApiDomain;
                }
            }
        }
        return studyApiUrl;
    }

    /**
     * Follows the same pattern for the xxt class domain. ScreenCastUrls builds every one of its
     * URLs on this result.
     */
    public static String getXxtClassUrl(String fid) {
        if (testMode) {
            Mirror mirror = findMirror(CommonUtils2.isBlank(fid) ? AccountManager.getInstance().getAccount().getFid() : fid);

            if (mirror != null) {
                String xxtClassDomain = mirror.getXxtClassDomain();
                if (CommonUtils2.isNotBlank(xxtClassDomain)) {
                    return xxtClassDomain;
                }
            }
        }
        return xxtClassUrl;
    }

    /**
     * Uses the account's fid with strategy 1, whatever testMode is. The result is the mirror's
     * mooc domain, or moocUrl when no mirror matches.
     */
    public static String getMoocUrl() {
        String fid = AccountManager.getInstance().getAccount().getFid();
        return resolveMoocDomain(fid, 1);
    }

    /**
     * Unlike resolveDomain, this never writes domainSuffix. With strategy 1 the mirror's mooc
     * domain is returned as stored. Any other strategy returns the bare suffix, not a full URL.
     */
    public static String resolveMoocDomain(String fid, int mirrorStrategy) {
        if (mirrorStrategy == 1) {
            Mirror mirror = findMirror(CommonUtils2.isBlank(fid) ? AccountManager.getInstance().getAccount().getFid() : fid);
            if (null == mirror) return moocUrl;
            return mirror.getMoocDomain();
        }
        return domainSuffix;
    }
}
