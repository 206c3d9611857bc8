/*
 * A mutable static registry of backend base URLs and the cookie domain. Defaults are assigned at
 * class load. setDomains and setDomainsWithMirror overwrite the course, app, mooc, passport and
 * statistics URLs at runtime; each setter appends "/" to a non-empty value and restores its
 * default on an empty one. Fields initialised from other fields hold the value from class load and
 * do not follow later setter changes. Nothing is synchronized.
 */
package app.config;

import com.gartetor.util.StringUtils3;

/**
 * 域名配置类
 * 包含应用的各个后端域名
 */
public class DomainConfig {

    public static String MOOC_BASE_URL = "http://mooc.learnhub.example/";
    public static String STUDY_API_URL = "https://study-api.learnhub.example/";
    public static String ROBOT_URL = "https://robot.learnhub.example/";
    public static String MOOC1_API_URL = "https://mooc1-api.learnhub.example/";
    /**
     * 0 - 普通模式
     * 1 - mirror
     */
    public static int MIRROR_MODE = 0;
    public static String COURSE_DOMAIN = "http://course.app.learnhub.example/";
    public static String PASSPORT2_API_URL = "https://passport2-api.learnhub.example/";
    public static String DETECT_URL = "https://detect.learnhub.example/";
    public static String FYSTAT_URL = "https://fystat-ans.learnhub.example/";
    public static String FANYA_APP_URL = "https://appfy.learnhub.example/";
    public static String MOBILE_LEARN_URL = "https://mobilelearn.learnhub.example/";
    public static String X_URL = "https://x.learnhub.example/";
    public static String V0_URL = "https://v0.learnhub.example/";
    public static String V1_URL = "https://v1.learnhub.example/";
    public static String STUDY_API_ALT_URL = "https://study-api.learnhub.example/";

    /**
     * Recomputed by setMoocDomain from the mooc domain passed in.
     */
    public static String COOKIE_DOMAIN = "learnhub.example";

    public static final String YZ4_URL = "https://yz4.learnhub.example/";
    public static final String WFY_ANS_URL = "https://3wfy-ans.learnhub.example/";
    public static String MOOC2_ANS_URL = "https://mooc2-ans.learnhub.example/";
    public static String STAT2_ANS_URL = "https://stat2-ans.learnhub.example/";
    public static String UC_URL = "https://uc.learnhub.example/";
    public static String S99_URL = "https://s99.media.learnhub.example/";
    public static String IMPORT_EXPORT_URL = "https://mooc-import-export-ans.learnhub.example/";
    public static String HOST_URL_PLACEHOLDER = "https://app.learnhub.example/";
    /**
     * Takes MOOC1_API_URL as it was at class load; a later setMoocDomain does not update this
     * field, and the same holds for the two fields below.
     */
    public static String ANANAS_URL = MOOC1_API_URL;
    public static String CLASS_API_URL = "https://class-api.learnhub.example/";
    public static String COURSE_OFFERED_API_URL = STUDY_API_URL;
    public static String ROBOT_CHAT_URL = ROBOT_URL;
    public static String SCREEN_API_URL = "https://screen.example/";

    public static void setCourseDomain(String course_domain) {
        if (!StringUtils3.isEmpty(course_domain)) {
            COURSE_DOMAIN = course_domain + "/";
        } else {
            COURSE_DOMAIN = "http://course.app.learnhub.example/";
        }
    }

    public static void setDomains(String course_domain, String fanya_app_domin, String mooc_domain, String passport2_domain, String fystat_domain, String study_statistical_domain) {
        setDomainsWithMirror(false, course_domain, fanya_app_domin, mooc_domain, passport2_domain, fystat_domain, study_statistical_domain);
    }

    /**
     * Sets the mirror flag first, then applies each domain setter in turn. FYSTAT_URL is set from
     * study_statistical_domain.
     */
    public static void setDomainsWithMirror(boolean isMirror, String course_domain, String fanya_app_domin, String mooc_domain, String passport2_domain, String fystat_domain, String study_statistical_domain) {
        if(isMirror) {
            MIRROR_MODE = 1;
        } else {
            MIRROR_MODE = 0;
        }
        setCourseDomain(course_domain);
        setFanyaAppDomain(fanya_app_domin);
        setMoocDomain(mooc_domain);
        setPassport2Domain(passport2_domain);
        setStudyStatisticalDomain(study_statistical_domain);
    }

    public static void setFanyaAppDomain(String fanya_app_domain) {
        if (!StringUtils3.isEmpty(fanya_app_domain)) {
            FANYA_APP_URL = fanya_app_domain + "/";
        } else {
            FANYA_APP_URL = "https://appfy.learnhub.example/";
        }
    }

    public static void setMoocDomain(String mooc_domain) {
        if (!StringUtils3.isEmpty(mooc_domain)) {
            MOOC1_API_URL = mooc_domain + "/";
            // The cookie domain is the text after the first dot, so "p.q.r" gives "q.r". With no
            // dot, COOKIE_DOMAIN keeps its previous value.
            int index = mooc_domain.indexOf(".");
            if(index > -1) {
                int idx = index + 1;
                COOKIE_DOMAIN = mooc_domain.substring(idx);
            }
        } else {
            MOOC1_API_URL = "https://mooc1-api.learnhub.example/";
            COOKIE_DOMAIN = "learnhub.example";
        }
    }

    public static void setPassport2Domain(String passport2_domain) {
        if (!StringUtils3.isEmpty(passport2_domain)) {
            PASSPORT2_API_URL = passport2_domain + "/";
        } else {
            PASSPORT2_API_URL = "https://passport2-api.learnhub.example/";
        }
    }

    public static void setStudyStatisticalDomain(String study_statistical_domain) {
        if (!StringUtils3.isEmpty(study_statistical_domain)) {
            FYSTAT_URL = study_statistical_domain + "/";
        } else {
            FYSTAT_URL = "https://fystat-ans.learnhub.example/";
        }
    }
}
