/*
 * Static helpers that build web addresses by filling values into String.format patterns, most on
 * the DomainConfig.MOOC1_API_URL base and the rest on fixed hosts. Values are inserted as they
 * are, without URL encoding, so an id containing & or a space changes the query.
 */
package app.course.api;

import app.config.DomainConfig;

public final class CourseUrls {

    /**
     * fromType goes through %d, e.g. 3 gives coursetransfer?type=3.
     */
    public static String getCourseTransferUrl(int fromType) {
        return String.format("https://mobile3.eduplatform.example/fanya/coursetransfer?type=%d", fromType);
    }

    public static String getAgreementUrl(String courseId, String clazzId, String cpi) {
        // A null argument is printed by %s as the text null, e.g. a null cpi gives personid=null.
        return String.format(DomainConfig.MOOC1_API_URL + "mycourse/to-agreement?courseid=%s&clazzid=%s&personid=%s", courseId, clazzId, cpi);
    }

    public static String getChatWindowUrl() {
        return DomainConfig.MOOC1_API_URL + "ai-ans/chat/get-chat-window";
    }

    public static String getCertificateDownloadUrl(String courseId, String clazzId, String userId) {
        return String.format(DomainConfig.MOOC1_API_URL + "phone/data/api/certificate-download?courseId=%s&clazzId=%s", courseId,
                clazzId);
    }

    public static String getKnowledgeListUrl(String courseId, String chapterId, String cpi) {
        return String.format(DomainConfig.MOOC1_API_URL + "knowledge/unit/listknowledge?view=json&courseid=%s&unitid=%s&cpi=%s", courseId, chapterId, cpi);
    }

    public static String getShareUrl() {
        return "https://sharewh2.sharesite.example/share/15a12d39-650f-411f-8b1e-946fa7836ffa?t=3";
    }

    public static String getUnitIndexUrl(String courseId) {
        return String.format("https://v1.eduplatform.example/teaching/teachUnitIndex?courseId=%s", courseId);
    }

    /**
     * cpi is placed in the ut parameter.
     */
    public static String getClassDataUrl(String courseId, String classId, String cpi) {
        return String.format(DomainConfig.MOOC1_API_URL + "phone/data?courseId=%s&classId=%s&ut=%s", courseId, classId, cpi);
    }

    /**
     * refreshUnread is formatted with %d into the opration parameter; the other three go through
     * %s.
     */
    public static String getChooseClassUrl(String courseId, String userId, String cpi, int refreshUnread) {
        return String.format("https://mobilelearn.eduplatform.example/widget/chooseClass?courseId=%s&uid=%s&fid=%s&opration=%d",
                courseId, userId, cpi, refreshUnread);
    }

    public static String getSelfScoreDetailUrl(String clazzId, String courseId, String cpi) {
        return String.format(DomainConfig.MOOC1_API_URL + "phone/moocanalysis/selfscoredetail?classId=%s&courseId=%s&cpi=%s", clazzId, courseId, cpi);
    }

}
