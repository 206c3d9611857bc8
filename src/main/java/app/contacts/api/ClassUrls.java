/*
 * Builds full GET URLs for class member lists by formatting ids and paging values into query
 * strings after DomainConfig.MOOC1_API_URL. The two history variants also percent-encode a search
 * keyword. Student and non-student variants differ only in the isStudent flag.
 */
package app.contacts.api;

import app.config.DomainConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ClassUrls {

    public static String getClassPersonUrl(String courseId, String classId, long innerGroupId, int pageNum, int pageSize, int getAllStudent, String lastClazzPersonId) {
        // Arguments follow the placeholder order, not the parameter order, so classId comes first.
        // A null lastClazzPersonId is formatted as the text null, and ids are inserted without
        // encoding.
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s",
                classId,
                courseId,
                innerGroupId,
                pageNum,
                pageSize,
                getAllStudent,
                lastClazzPersonId);
    }

    public static String getClassStudentsHistoryUrl(String classId, String courseId, String keyWord, long innerGroupId, int pageNum, int pageSize) {
        try {
            // URLEncoder uses form encoding, so a keyword "a b" becomes "a+b". A null keyword
            // throws NullPointerException, which the catch below does not handle.
            keyWord = URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run; if
            // it did, the keyword would be sent unencoded.
            e.printStackTrace();
        }
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=1",
                classId,
                courseId,
                innerGroupId,
                keyWord,
                pageNum,
                pageSize);
    }

    public static String getClassStudentsUrl(String courseId, String classId, long innerGroupId, int pageNum, int pageSize, String lastClazzPersonId) {
        // Same endpoint as getClassPersonUrl but without getAllStudent, adding isStudent=1 and
        // view=json; the non-student builder below differs only by isStudent=0.
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json",
                classId,
                courseId,
                innerGroupId,
                pageNum,
                pageSize,
                lastClazzPersonId);
    }

    public static String getClassNonStudentsUrl(String courseId, String classId, long innerGroupId, int pageNum, int pageSize, String lastClazzPersonId) {
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=0&view=json",
                classId,
                courseId,
                innerGroupId,
                pageNum,
                pageSize,
                lastClazzPersonId);
    }

    public static String getClassNonStudentsHistoryUrl(String classId, String courseId, String keyWord, long innerGroupId, int pageNum, int pageSize) {
        try {
            keyWord = URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Mirrors getClassStudentsHistoryUrl with isStudent=0, and the encoded keyword again goes
        // into the require parameter.
        return String.format(DomainConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=0",
                classId,
                courseId,
                innerGroupId,
                keyWord,
                pageNum,
                pageSize);
    }
}
