/*
 * Builds comma-separated tag strings for a course or class item from the "classId" and "courseId"
 * prefixes. A classId equal to the exact string "-1" sends each builder down its no-class path,
 * which gives either a courseId tag or an empty string. getTagByType picks a builder from a
 * TagKind value. getDefaultTags just delegates to getClassAndCourseTags, so default tags and
 * class-and-course tags always share one format.
 */
package com.elnoren.mobile.group.topic;

import android.text.TextUtils;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.gartetor.util.StringUtils3;

/**
 * 课程班级tags生成
 */
public class CourseClassTags {
    /**
     * getTagByType 的类型值
     */
    public static class TagKind {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }

    public static class TagMode {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }

    public static class TagPrefix {
        public static final String CLASS_ID_KEY = "classId";
        public static final String CLASS_ID_DEFAULT = CLASS_ID_KEY + "0000001";
        public static final String SEPARATOR = ",";
        public static final String COURSE_ID_KEY = "courseId";
    }

    /**
     * 单个班级 classId，无班级时为 courseId
     */
    public static String getClassTag(CourseGroupClassItem course) {
        // Example: classId "12" gives "classId12". classId "-1" with courseId "7" gives
        // "courseId7". The comparison is on the string, so only the exact text "-1" selects the
        // course fallback.
        String tags = "";
        if (!StringUtils3.isEqual(course.getClassId(), "-1")) {
            tags = TagPrefix.CLASS_ID_KEY + course.getClassId();
        } else {
            tags = TagPrefix.COURSE_ID_KEY + course.getCourseId();
        }
        return tags;
    }

    /**
     * 单个班级 classId
     */
    public static String getClassIdTag(CourseGroupClassItem course) {
        String tag = "";
        // Unlike getClassTag, a classId of "-1" yields an empty string here rather than a course
        // tag, so callers can test the result for emptiness.
        if (!StringUtils3.isEqual(course.getClassId(), "-1")) {
            tag = TagPrefix.CLASS_ID_KEY + course.getClassId();
        }
        return tag;
    }


    /**
     * classId0000001,classId,courseId
     */
    public static String getClassAndCourseTags(CourseGroupClassItem course) {
        if (StringUtils3.isEqual(course.getClassId(), "-1")) {//无class模式
            return "";
        }

        // Example: classId "12" with courseId "7" yields "classId0000001,classId12,courseId7". The
        // fixed CLASS_ID_DEFAULT tag always comes first.
        return TagPrefix.CLASS_ID_DEFAULT + TagPrefix.SEPARATOR +
                TagPrefix.CLASS_ID_KEY + course.getClassId() + TagPrefix.SEPARATOR +
                TagPrefix.COURSE_ID_KEY + course.getCourseId();
    }

    /**
     * classId0000001,others,courseId
     */
    public static String getTagsWithCourse(CourseGroupClassItem course, String others) {
        if (TextUtils.isEmpty(others)) {
            return "";
        }
        // The others string is inserted as given. A null course or an empty courseId still appends
        // the bare prefix, so (null, "classId5") gives "classId0000001,classId5,courseId".
        return TagPrefix.CLASS_ID_DEFAULT + TagPrefix.SEPARATOR + others + TagPrefix.SEPARATOR +
                TagPrefix.COURSE_ID_KEY + (course == null || TextUtils.isEmpty(course.getCourseId()) ? "" : course.getCourseId());
    }


    /**
     * 默认生成规则：
     * classId0000001,classId,courseId
     */
    public static String getDefaultTags(CourseGroupClassItem course) {
        return getClassAndCourseTags(course);
    }

    public static String getTagByType(CourseGroupClassItem course, int type) {
        // A null course returns an empty string before any getter is called.
        if (course == null) {
            return "";
        }
        // ZERO and THREE both give getClassTag's single tag, and ONE and TWO both give the
        // three-part class-and-course list. Any other value returns an empty string.
        if (type == TagKind.ZERO) {
            return getClassTag(course);
        } else if (type == TagKind.TWO) {
            return getDefaultTags(course);
        } else if (type == TagKind.ONE) {
            return getClassAndCourseTags(course);
        } else if (type == TagKind.THREE) {
            return getClassTag(course);
        }
        return "";
    }

}
