/*
 * Builds request URLs for a course's detail and its class list, both sent to the course endpoint
 * under DomainConfig.MOOC1_API_URL. Each method looks up the stored person id for the signed-in
 * account and the course, adds it only when present, then adds the caller's puid as the user id
 * and a field selection. The detail URL asks for many course, settings and class fields. The class
 * URL asks only for class fields.
 */
package app.course.api;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import app.config.DomainConfig;
import app.resource.db.CourseResourceDao;

public class CourseListUrls {
    public static String getCourseDetailUrl(Context context, String courseId, String puid) {
        // The person id comes from the local resource store and is keyed by the current account's
        // uid, not by the puid parameter, which is used only for the userid query value.
        String personId = CourseResourceDao.getInstance(context).findPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        StringBuilder builder = new StringBuilder(DomainConfig.MOOC1_API_URL);
        builder.append("gas/course?id=");
        builder.append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            builder.append("&personid=");
            builder.append(personId);
        }
        builder.append("&userid=").append(puid).append("&fields=id,name,role,objectid,app,mappingcourseid,imageurl,bbsid,app,teacherfactor,schools,personid,").append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset),").append("clazz.fields(id,name,chatid,bbsid,studentcount,invitecode,visiblescore).rankid(2)").append("&view=json");
        return builder.toString();
    }

    public static String getCourseClazzUrl(Context context, String courseId, String puid) {
        String personId = CourseResourceDao.getInstance(context).findPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        StringBuilder builder = new StringBuilder(DomainConfig.MOOC1_API_URL);
        builder.append("gas/course?id=");
        builder.append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            builder.append("&personid=");
            builder.append(personId);
        }
        // The field list repeats the class selection from getCourseDetailUrl without visiblescore,
        // so a change to the class fields there has to be made here too.
        builder.append("&userid=").append(puid).append("&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)").append("&view=json");
        return builder.toString();
    }
}
