package app.course;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示课程当前浏览状态的类
 */
public class ChapterState {
    /**
     * 编辑模式，默认为0
     */
    public int editMode = 0;

    /**
     * 章节讨论显示状态，默认为1
     */
    public int discuss = 1;

    /**
     * 当前章节
     */
    public Knowledge2 knowledge;

    /**
     * 课程
     */
    public Course2 course;

    /**
     * 课程id
     */
    public String courseId;

    public String folderId;

    /**
     * 章节ID
     */
    public String currentKnowledgeId;

    /**
     * 章节在列表中的位置
     */
    public int currentPosition = -1;

    public String comeFrom;

    public String clazzId;

    public String personId;

    public int chapterState = -1;

    /**
     * 章节对应的课程的mirror成员的值
     */
    public int mirror;

    /**
     * {@code true}该章节只能单独查看
     */
    public boolean singleBrowse;

    /** The screen's extra value, passed on to the pages it opens. */
    public String extraValue;

    /** The chapter whose study visit is already logged. */
    public String visitedKnowledgeId;

    /**
     * "review" counts as a teacher role here and also as a student role in isStudentRole, so both
     * checks can be true at once.
     */
    public boolean isTeacherRole() {
        return "teacher".equals(comeFrom)
                || "watch".equals(comeFrom)
                || "review".equals(comeFrom);
    }

    /* setter */

    public void setKnowledge(Knowledge2 knowledge) {
        this.knowledge = knowledge;
    }

    /**
     * Out-of-range positions, or a missing course or chapter list, are ignored. When a position is
     * accepted, currentPosition and currentKnowledgeId are updated together so they stay in step.
     */
    public void setPosition(int position) {
        if (position >= 0
                && course != null
                && course.chapterList != null
                && position < course.chapterList.size()) {
            this.currentPosition = position;
            this.currentKnowledgeId = course.getChapterList().get(position).id;
        }
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    /**
     * A null course keeps the previous courseId rather than clearing it.
     */
    public void setCourse(Course2 course) {
        this.course = course;
        if (course != null) {
            this.courseId = course.id;
        }
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public void setKnowledgeId(String id) {
        this.currentKnowledgeId = id;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setSingleBrowse(boolean singleBrowse) {
        this.singleBrowse = singleBrowse;
    }

    /**
     * Returns the first index whose id matches. It returns -1 when the id is empty, there is no
     * chapter list, or nothing matches.
     */
    public int findKnowledgeIndex() {
        if (!StringUtils3.isEmpty(currentKnowledgeId) && hasChapterList()) {
            for (int i = 0; i < course.getChapterList().size(); i++) {
                Knowledge2 knowledge2 = course.getChapterList().get(i);
                if (currentKnowledgeId.equals(knowledge2.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when there is no course. Once a course is set, knowledge must also be non-null,
     * because its id, label and name are read below.
     */
    public List<Attachment> buildForwardAttachments() {
        if (course == null) {
            return null;
        }

        List<Attachment> attList = new ArrayList<>();

        Attachment att = new Attachment();
        att.setAttachmentType(17);

        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.getCourseId());
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);

        List<ForwardCourse> forwardCourses = new ArrayList<>();
        forwardCourses.add(forwardCourse);

        CourseList courseList = new CourseList();
        courseList.setData(forwardCourses);

        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);

        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(forwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        // Only the first card's id is forwarded, and no card id is set when the list is null or
        // empty.
        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        // The URL is the MOOC1 API base followed by the path, for example courseId=12 and
        // knowledgeId=34 give ...visitnodedetail?courseId=12&knowledgeId=34.
        String url = String.format(DomainConfig.MOOC1_API_URL
                + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s",
                course.getCourseId(), knowledge.id);
        attCourse.setKnowledgeUrl(url);
        attCourse.setCourseName(course.name);

        att.setAtt_course(attCourse);
        attList.add(att);
        return attList;
    }

    /* getter */

    public String getBbsId() {
        // The course must be set, otherwise this throws.
        return course.bbsid;
    }

    public Knowledge2 getKnowledge() {
        return knowledge;
    }

    /**
     * The index is not range-checked, so an out-of-range value throws from the list.
     */
    public Knowledge2 getChapterAt(int index) {
        if (hasChapterList()) {
            return course.chapterList.get(index);
        }

        return null;
    }

    /**
     * Skips locked top-level (layer 1) entries by recursing. For example, with cur=2, a locked
     * layer-1 entry at 3 and an open entry at 4, the result is 4. Returns -1 when the end of the
     * list is reached.
     */
    public int getNextChapterPos(int cur) {
        if (hasChapterList() && ((cur + 1) < course.getChapterList().size())) {
            Knowledge2 next = course.getChapterList().get(cur + 1);
            if (next.layer == 1 && next.showStatus == KnowledgeShowStatus.LOCK) {
                return getNextChapterPos(cur + 1);
            }
            return cur + 1;
        }
        return -1;
    }

    public int getPosition() {
        return currentPosition;
    }

    /**
     * Mirror of getNextChapterPos moving backwards, returning -1 once it passes index 0.
     */
    public int getPrevChapterPos(int cur) {
        if (hasChapterList() && ((cur - 1) >= 0)) {
            Knowledge2 pre = course.getChapterList().get(cur - 1);
            if (pre.layer == 1 && pre.showStatus == KnowledgeShowStatus.LOCK) {
                return getPrevChapterPos(cur - 1);
            }
            return cur - 1;
        }
        return -1;
    }

    /**
     * Returns the empty string whenever the position check fails or the entry is null.
     */
    public String getCurrentLabel() {
        if (hasChapterList() && currentPosition >= 0 && currentPosition < course.getChapterList().size()) {
            Knowledge2 next = course.getChapterList().get(currentPosition);
            if (next != null) {
                return next.label;
            }
        }
        return "";
    }

    public int getChapterState() {
        return chapterState;
    }

    /**
     * Never returns null; an unset id becomes the empty string so it can be concatenated into
     * URLs.
     */
    public String getClazzId() {
        return clazzId == null ? "" : clazzId;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    /**
     * The result is inverted: teacher, watch and review roles give "false" and every other value
     * gives "true".
     */
    public String getTeacherFlag() {
        return isTeacherRole() ? "false" : "true";
    }

    public Course2 getCourse() {
        return course;
    }

    public String getCourseId() {
        return courseId == null ? "" : courseId;
    }

    public int getDiscuss() {
        return discuss;
    }

    public int getEditMode() {
        return editMode;
    }

    public String getFolderId() {
        return folderId;
    }

    /**
     * Returns the id of the first entry deeper than layer 1, or "" when there is no course, no
     * list, or no such entry.
     */
    public String getFirstSubChapterId() {
        if (null == course || null == course.chapterList) {
            return "";
        }

        for (Knowledge2 knowledge2 : course.chapterList) {
            if (knowledge2.layer > 1) {
                return knowledge2.id;
            }
        }

        return "";
    }

    public int getMirror() {
        return mirror;
    }

    public String getKnowledgeId() {
        return currentKnowledgeId;
    }

    /**
     * Scans backwards from the end, so this returns the last entry deeper than layer 1, or "" when
     * none exists.
     */
    public String getLastSubChapterId() {
        if (null == course || null == course.chapterList) {
            return "";
        }

        for (int i = course.chapterList.size(); i > 0; i--) {
            Knowledge2 knowledge2 = course.chapterList.get(i - 1);
            if (knowledge2.layer > 1) {
                return knowledge2.id;
            }
        }

        return "";
    }

    public String getPersonId() {
        return personId;
    }

    public boolean hasChapterList() {
        return course != null && course.isChapterListExist();
    }

    public boolean isStudentRole() {
        return "student".equals(comeFrom) || "review".equals(comeFrom);
    }

    public boolean isSingleBrowse() {
        return singleBrowse;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    /** A student must first be found in a class of the course before the course loads as a student's. */
    public boolean needCheckStudentInClazz() {
        return "student".equals(comeFrom);
    }

    /** The person id the loaded course names (the teacher's or student's own), else the one held. */
    public String getCoursePersonId() {
        if (course != null && !StringUtils3.isEmpty(course.personid)) {
            return course.personid;
        }
        return personId;
    }

    public boolean isVisitRecorded() {
        return currentKnowledgeId != null && currentKnowledgeId.equals(visitedKnowledgeId);
    }

    public void setVisitRecorded() {
        visitedKnowledgeId = currentKnowledgeId;
    }
}
