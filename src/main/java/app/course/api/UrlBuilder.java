/*
 * Assembles request URLs for class membership, course outlines, class details, task messages,
 * cookie endpoints and chapter study logs. Several builders start from DomainConfig.MOOC_BASE_URL
 * and, when FeatureFlags.USE_ALTERNATE_API is on, swap that prefix for DomainConfig.MOOC1_API_URL.
 * getTaskMsgUrl returns a format template instead of a finished URL.
 */
package app.course.api;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.config.FeatureFlags;

public class UrlBuilder {
    /**
     * The personid parameter is left out entirely when personId is empty. Otherwise the same field
     * list is requested with it.
     */
    public static String getClazzPersonUrl(String courseid, String clazzid, String userid, String personId) {
        if (StringUtils3.isEmpty(personId)) {
            return String.format(DomainConfig.MOOC1_API_URL + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime", courseid, clazzid, userid);
        }
        return String.format(DomainConfig.MOOC1_API_URL + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime", courseid, clazzid, userid, personId);
    }

    public static String getCourseUrl(String personId, String courseId) {
        StringBuilder builder = new StringBuilder(DomainConfig.MOOC_BASE_URL);
        builder.append("gas/course?id=");
        builder.append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            builder.append("&personid=");
            builder.append(personId);
        }
        builder.append("&fields=id,name,role,objectid,app,mappingcourseid,bulletformat,imageurl,privately,teacherfactor,expandreadstate,");
        builder.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset),");
        builder.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,begintime).display(1)");
        builder.append("&view=json");
        // builder still begins with MOOC_BASE_URL, so replacing exactly its length swaps only the
        // host prefix and keeps the path and query.
        if (FeatureFlags.USE_ALTERNATE_API) {
            String baseUrl = DomainConfig.MOOC_BASE_URL;
            builder.replace(0, baseUrl.length(), DomainConfig.MOOC1_API_URL);
        }
        return builder.toString();
    }

    public static String getClazzUrl(String clazzId, String personId) {
        StringBuilder builder = new StringBuilder(DomainConfig.MOOC_BASE_URL);
        builder.append("gas/clazz?id=");
        builder.append(clazzId);
        // Unlike getCourseUrl, personid is always added here, with no emptiness check.
        builder.append("&personid=");
        builder.append(personId);
        builder.append("&fields=id,bbsid,classscore,isstart,allowdownload,chatid,name,state,isfiled,visiblescore,hideclazz,begindate,forbidintoclazz,");
        builder.append("coursesetting.fields(id,courseid,hiddencoursecover,coursefacecheck),");
        builder.append("course.fields(id,name,infocontent,objectid,app,bulletformat,mappingcourseid,imageurl,teacherfactor,jobcount,");
        builder.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,jobcount,begintime,endtime,attachment.fields(id,type,objectid,extension).type(video)))");
        builder.append("&view=json");
        if (FeatureFlags.USE_ALTERNATE_API) {
            String baseUrl = DomainConfig.MOOC_BASE_URL;
            builder.replace(0, baseUrl.length(), DomainConfig.MOOC1_API_URL);
        }
        return builder.toString();
    }

    /**
     * The caller fills the %s slots in order: id, userid, type, limit, offset and orderway.
     * Ordering by time is fixed.
     */
    public static String getTaskMsgUrl() {
        return DomainConfig.MOOC1_API_URL + "gas/taskmsg?id=%s&userid=%s&type=%s&limit=%s&offset=%s&order=time&orderway=%s&fields=id,userid,taskrefid,classid,courseid,taskcreatetime,taskopentime,taskendtime,status,type,coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
    }

    public static String getCookieUrl() {
        return "https://passport2.learning-platform.example/api/cookie";
    }

    /**
     * fid is inserted by String.format as given.
     */
    public static String getCookiesUrl(String fid) {
        return String.format("https://passport2.learning-platform.example/api/cookies?fid=%s", fid);
    }

    /**
     * puid is taken from the signed-in account, and the encode value comes from HttpUtils. The
     * default builder is named in full because the imported ApiUrls is the app.api2 class, which
     * the alternate-API flag switches to.
     */
    public static String getChapterUrl(String courseId, String clazzId, String chapterId, String personId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String encode = HttpUtils.getEncode();
        String studyUrl = com.elnoren.mobile.ApiUrls.studyLogUrl(puid, courseId, clazzId, chapterId, personId, encode);
        if (FeatureFlags.USE_ALTERNATE_API) {
            studyUrl = app.api2.ApiUrls.setLogUrl(puid, courseId, clazzId, chapterId, personId, encode);
        }
        return studyUrl;
    }
}
