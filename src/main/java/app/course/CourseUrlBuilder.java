package app.course;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.api2.ApiUrls;
import app.book.Md5Util;
import app.config.ApiSwitches;
import app.config.DomainConfig;

public class CourseUrlBuilder {
    public ChapterState dataSource;

    public CourseUrlBuilder(ChapterState dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The digest is the MD5 hex of courseId + puid + salt, and it is sent only with the card URL.
     * A null cardId selects the chapter URL built from the current knowledge id.
     */
    public String buildCardUrl(String cardId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String id = dataSource.getCourseId();

        String raw = id + puid + "YOUR_SIGN_SALT";
        String digest = Md5Util.md5Hex(raw);

        if (cardId == null) {
            return app.api2.ApiUrls.deleteChapterUrl(id, dataSource.getKnowledgeId());
        } else {
            return app.api2.ApiUrls.deleteCardUrl(cardId, id, puid, digest);
        }
    }

    public String buildKnowledgeUrl() {
        StringBuilder sb = new StringBuilder(ApiUrls.gasUrl);
        sb.append("knowledge?id=");
        sb.append(dataSource.getKnowledgeId());
        sb.append("&courseid=");
        sb.append(dataSource.getCourseId());
        sb.append("&fields=");
        // The requested fields decide which members of the returned knowledge are filled.
        sb.append("id,parentnodeid,indexorder,label,layer,name,begintime,createtime,lastmodifytime,status,jobUnfinishedCount,clickcount,openlock,");
        sb.append("card.fields(id,knowledgeid,title,knowledgeTitile,description,cardorder).contentcard(all)");
        sb.append("&view=json");
        if (ApiSwitches.USE_MOOC1_API) {
            // This replaces the first MOOC_BASE_URL.length() characters, so it assumes the URL
            // starts with exactly that base.
            sb.replace(0, DomainConfig.MOOC_BASE_URL.length(), DomainConfig.MOOC1_API_URL);
        }
        return sb.toString();
    }

    public String buildJobNodesUrl() {
        StringBuilder sb = new StringBuilder(DomainConfig.MOOC_BASE_URL);
        sb.append("job/myjobsnodesmap?nodes=");
        sb.append(dataSource.getKnowledgeId());

        // cpi is sent only when a person id is present.
        if (!StringUtils3.isBlank(dataSource.getPersonId())) {
            sb.append("&cpi=");
            sb.append(dataSource.getPersonId());
        }

        sb.append("&userid=");
        sb.append(AccountManager.getInstance().getAccount().getPuid());
        sb.append("&clazzid=");
        sb.append(dataSource.getClazzId());
        sb.append("&courseid=");
        sb.append(dataSource.getCourseId());
        sb.append("&view=json");
        if (ApiSwitches.USE_MOOC1_API) {
            sb.replace(0, DomainConfig.MOOC_BASE_URL.length(), DomainConfig.MOOC1_API_URL);
        }
        return sb.toString();
    }

    /**
     * Returns the empty string without a puid. The argument order must match the placeholders in
     * the submitStudyUrl template.
     */
    public String buildStatusUrl() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            return "";
        }
        String res = String.format(app.api2.ApiUrls.submitStudyUrl(), dataSource.getKnowledgeId(), puid, dataSource.getClazzId(), dataSource.getCourseId(), dataSource.getPersonId());
        if (ApiSwitches.USE_MOOC1_API) {
            // String.replace swaps every occurrence of the base, not only the prefix.
            return res.replace(DomainConfig.MOOC_BASE_URL, DomainConfig.MOOC1_API_URL);
        }
        return res;
    }

    public String buildClazzOrCourseUrl(boolean isStudent) {
        // Only "teacher" adds clazz fields; the watch and review roles do not, even though
        // isTeacherRole accepts them.
        boolean isTeacher = "teacher".equals(dataSource.getComeFrom());

        StringBuilder builder = new StringBuilder(ApiUrls.gasUrl);

        if (isStudent) {
            if (StringUtils3.isBlank(dataSource.getPersonId())) {
                builder.append("clazz?id=");
                builder.append(dataSource.getClazzId());
            } else {
                builder.append("clazz?id=");
                builder.append(dataSource.getClazzId());
                builder.append("&personid=");
                builder.append(dataSource.getPersonId());
            }

            String fields = "id,name,state,isstart,isfiled,chatid,bbsid,studentcount,invitecode,course.fields(" +
                    "id,name,bbsid,imageurl,teacherfactor,mappingcourseid,bulletformat," +
                    "knowledge.fields(id,indexOrder,parentnodeid,label,layer,status,begintime,endtime).type(video))";
            builder.append("&fields=");
            builder.append(fields);
            builder.append("&view=json");
        } else {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            puid = StringUtils3.isEmpty(puid) ? "" : puid;

            if (StringUtils3.isBlank(dataSource.getPersonId())) {
                builder.append("course?id=");
                builder.append(dataSource.getCourseId());
            } else {
                builder.append("course?id=");
                builder.append(dataSource.getCourseId());
                builder.append("&personid=");
                builder.append(dataSource.getPersonId());
            }

            builder.append("&userid=");
            builder.append(puid);

            String fields = "id,bbsid,name,imageurl,teacherfactor,mappingcourseid,role,personid,bulletformat," +
                    (isTeacher ? "clazz.fields(id,name,state,isstart,isfiled,chatid,bbsid,studentcount,invitecode).rankid(2)," : "") +
                    "knowledge.fields(id,indexOrder,parentnodeid,label,layer,status,begintime)" +
                    ".display(1)";
            builder.append("&fields=");
            builder.append(fields);
            builder.append("&view=json");
        }

        // The same prefix swap as in buildKnowledgeUrl, applied to both the student and the course
        // branch.
        if (ApiSwitches.USE_MOOC1_API) {
            builder.replace(0, DomainConfig.MOOC_BASE_URL.length(), DomainConfig.MOOC1_API_URL);
        }

        return builder.toString();
    }

    public String buildCourseExtraUrl() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEmpty(puid)) {
            return "";
        }

        String enc = HttpUtils.getEncode();
        String courseId = dataSource.getCourseId();
        String clazzId = dataSource.getClazzId();
        String knowledgeId = dataSource.getKnowledgeId();
        String personId = dataSource.getPersonId();

        String url = com.elnoren.mobile.ApiUrls.studyLogUrl(puid, courseId, clazzId, knowledgeId, personId, enc);
        // When the switch is on, the setLog URL is returned in place of the studyLog URL.
        if (ApiSwitches.USE_MOOC1_API) {
            return app.api2.ApiUrls.setLogUrl(puid, courseId, clazzId, knowledgeId, personId, enc);
        }

        return url;
    }
}
