/*
 * Static builders that turn course, class, user and folder ids into request or page URLs with
 * String.format. Some prefix DomainConfig.MOOC1_API_URL and others use a fixed host; none of them
 * makes a request or keeps state. Arguments go in without URL encoding, so reserved characters
 * pass through as they are, and a null argument becomes the text "null".
 */
package api.service;

import app.config.DomainConfig;

public final class CourseUrlsKt {

    /**
     * 课程入口
     */
    public static String portalUrl(String courseId, String classId) {
        // Uses a fixed host, unlike the builders below that read DomainConfig. For example,
        // portalUrl("12", "34") gives a query of courseId=12&clazzId=34.
        return String.format("https://mooc1-api.example/course-ans/courseportal/study/protal?courseId=%s&clazzId=%s", courseId, classId);
    }

    public static String courseInfoUrl(String courseId, String userId, String personid) {
        // The constant is joined to the pattern before formatting, so any % inside it would be
        // read as a format specifier. The path has no leading slash, so the separator must come
        // from the constant.
        return String.format(DomainConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&personid=%s&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)&view=json",
                courseId, userId, personid
        );
    }

    /**
     * 获取部分课程字段信息
     */
    public static String courseFieldsUrl(String coureId, String userId) {
        return String.format(DomainConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&fields=role,personid,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                coureId, userId
        );
    }

    public static String courseDetailUrl(String coureId, String userId, String personid) {
        // Asks for more fields than courseFieldsUrl, among them charge, schools, coursestate and
        // class data with visiblescore, and it also sends personid.
        return String.format(
                DomainConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&personid=%s&fields=role,personid,bbsid,bulletformat,teacherfactor,objectid,id,charge,infocontent,schools,name,mappingcourseid,classscore,imageurl,isfiled,createrid,coursestate,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode,visiblescore).rankid(2),coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                coureId, userId, personid
        );
    }

    /**
     * 教学首页（fid）
     */
    public static String mobileIndexUrl(String fid, int funTag, String folderId) {
        return String.format("https://cv-p.example/teaching/mobileIndex?fid=%s&funTag=%d&folderId=%s", fid, funTag, folderId);
    }

    /**
     * 教学首页（wfid）
     */
    public static String wfidIndexUrl(String fid, int funTag, String folderId) {
        // Same as mobileIndexUrl, except the first value goes under the wfid key instead of fid.
        return String.format("https://cv-p.example/teaching/mobileIndex?wfid=%s&funTag=%d&folderId=%s", fid, funTag, folderId);
    }

    /**
     * 作业库
     */
    public static String workLibUrl(String courseId, String classId, int openMode) {
        // openMode is an int printed through %s, which gives its decimal text, so 2 yields
        // openMode=2.
        return String.format(DomainConfig.MOOC1_API_URL + "work/phone/workLib-list?courseId=%s&classId=%s&openMode=%s", courseId, classId, openMode);
    }

    /**
     * 已退出的课程列表
     */
    public static String dropClazzListUrl() {
        // Has no placeholders, so the string is concatenated rather than formatted.
        return DomainConfig.MOOC1_API_URL + "mycourse/getdropclazzlist?backDataType=1";
    }

    /**
     * 恢复已退出的课程
     */
    public static String recoveryDropClazzUrl(String dropClazzRecordId) {
        return String.format(DomainConfig.MOOC1_API_URL + "visit/recoveryDropClazzRecord?dropClazzRecordId=%s", dropClazzRecordId);
    }

    /**
     * 授权协议
     */
    public static String authorizeUrl(String courseId) {
        return String.format("https://cv-p.example/teaching/toAuthorize?courseId=%s", courseId);
    }

    /**
     * 导入课程页面
     */
    public static String importCoursePageUrl(String courseId) {
        return String.format("https://cv-p.example/teaching/importCoursePage?courseId=%s", courseId);
    }

    public static String knowledgeUrl(String id, String courseid) {
        return String.format(DomainConfig.MOOC1_API_URL + "gas/knowledge?id=%s&courseid=%s&fields=id,name,card.fields(id,description,title,cardorder)",
                id, courseid);
    }

    public static String addPlanUrl(String courseId, String fid) {
        // fid comes second in the parameter list but first in the query, and the arguments are
        // passed in query order.
        return String.format("https://mobilelearn.example/page/ppt/mobile/addPlan?fid=%s&courseId=%s", fid, courseId);
    }

    public static String pptListUrl(String courseId, String clazzId) {
        return String.format("https://mobilelearn.example/widget/teachingPlan/pptListView?courseId=%s&classId=%s", courseId, clazzId);
    }

    public static String searchBoxUrl() {
        return "https://m.example/mobile/searchbox?type=select";
    }

    public static String teachingPlanListUrl(String courseId) {
        // choiceBox is always 1, so the course id is the only part that varies.
        return String.format("https://mobilelearn.example/widget/teachingPlan/teachingPlanListView?courseId=%s&choiceBox=%d", courseId, 1);
    }

    public static String whiteboardUrl(String courseId, String clazzId) {
        return String.format("https://mobilelearn.example/widget/whiteboard/addwb?courseId=%s&classId=%s", courseId, clazzId);
    }

}
